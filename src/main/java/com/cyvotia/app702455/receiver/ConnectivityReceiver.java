/*
 * On each broadcast it receives, sets the shared ConnectionSystem state from the airplane-mode
 * setting alone: AIRPLANE_MODE when ConnectionUtils reports it on, and CONNECTED otherwise. The
 * intent's contents are never read, so any broadcast with airplane mode off yields CONNECTED,
 * whatever the network is doing.
 */
package com.cyvotia.app702455.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.systems.ConnectionSystem;
import com.cyvotia.app702455.systems.LogSystem;
import com.cyvotia.app702455.util.ConnectionUtils;

public class ConnectivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectionSystem connectionSystem = SystemManager.getInstance().getConnectionSystem();

		boolean airplaneOn = ConnectionUtils.isAirplaneModeOn(context);

		if(airplaneOn) {
			LogSystem.getLogger().info("Airplane mode on");
			connectionSystem.setConnectionState(ConnectionSystem.State.AIRPLANE_MODE);
		} else {
			connectionSystem.setConnectionState(ConnectionSystem.State.CONNECTED);
		}
	}

}
