package com.cyvotia.app702455.feed.handler;

import android.os.Message;
import android.view.View;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.activity.BaseActivity;
import com.cyvotia.app702455.message.IMessageHandler;
import com.cyvotia.app702455.util.DialogUtils;

/**
 * Reports a failed reload in a dialog instead of changing views: it swaps the progress indicator
 * for the refresh control and shows the "text" entry, which onError fills with the result
 * description.
 */
public class FeedReloadErrorMessageHandler implements IMessageHandler {
    @Override
    public void handleMessage(BaseActivity activity, Message message) {
        View imgRefresh = activity.findViewById(R.id.slider_refresh);
        View progress = activity.findViewById(R.id.slider_progress);
        progress.setVisibility(View.GONE);

        imgRefresh.setVisibility(View.VISIBLE);
        String msg = message.getData().getString("text");
        DialogUtils.errorDialog(activity, msg);
    }

}
