/*
 * Download session that is sent until marked: destroy stores a "sent" key and saves, and after
 * that shouldSend returns false.
 */
package com.cyvotia.app702455.session;

import android.content.Context;

public class NewDownload extends Session {

	public NewDownload() {
		super("download", SessionType.DOWNLOAD);
	}	
	
	@Override
	public boolean destroy(Context context) throws Exception {
		data.put("sent", "true");
		save(context);
		return false;
	}
	
	@Override
	public boolean shouldSend(){
		return !data.containsKey("sent");
	}

}
