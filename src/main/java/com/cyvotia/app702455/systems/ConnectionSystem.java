/*
 * Holds the connection state: on creation it is AIRPLANE_MODE when airplane mode is on and
 * CONNECTED otherwise, and setConnectionState lets other code change it afterwards.
 */
package com.cyvotia.app702455.systems;

import android.content.Context;

import com.cyvotia.app702455.util.ConnectionUtils;

public class ConnectionSystem extends BaseSystem {

    public enum State {
        CONNECTED,
        AIRPLANE_MODE
    }
    
    /**
     * Starts as CONNECTED, so a read before onCreate reports connected.
     */
    private State connectionState = State.CONNECTED;
    
    
    @Override
    protected synchronized boolean doOnCreate(Context ctx) throws Exception {
        if (ConnectionUtils.isAirplaneModeOn(ctx)){
            this.connectionState = State.AIRPLANE_MODE;
        } else {
            this.connectionState = State.CONNECTED;
        }
        
        
        return true;
    }

    
    public final State getConnectionState() {
        return connectionState;
    }
    
    public final void setConnectionState(State connectionState) {
        this.connectionState = connectionState;
    }
}
