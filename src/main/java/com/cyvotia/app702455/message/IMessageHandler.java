package com.cyvotia.app702455.message;

import android.os.Message;

import com.cyvotia.app702455.activity.BaseActivity;

/**
 * Handles one kind of thread message (by Message.what) for the activity that received it.
 */
public interface IMessageHandler {
	public void handleMessage(BaseActivity activity, Message message);
}
