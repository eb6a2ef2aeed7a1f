/*
 * Handles a failed load caused by no connection: it shows a fixed message in both the slider and
 * the error view, swaps the progress indicator for the refresh control, and switches to the error
 * view with the target view and section taken from the message.
 */
package com.cyvotia.app702455.feed.handler;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.activity.BaseActivity;
import com.cyvotia.app702455.message.IMessageHandler;

public class FeedConnectionErrorMessageHandler implements IMessageHandler {
    @Override
    public void handleMessage(BaseActivity activity, Message message) {
        TextView txt = (TextView) activity.findViewById(R.id.slider_text);
        TextView error = (TextView) activity.findViewById(R.id.error_text);

        // Bundle.getInt returns 0 when the bundle has no "view" key, so a message without it
        // passes view id 0 on.
        int viewId = message.getData().getInt("view");
        String section = message.getData().getString("section");

        // Fixed text, not derived from the result code, unlike FeedErrorMessageHandler.
        String resultDescription = "No Internet Connection";
        error.setText(resultDescription);
        txt.setText(resultDescription);

        View imgRefresh = activity.findViewById(R.id.slider_refresh);
        View progress = activity.findViewById(R.id.slider_progress);
        // The layout must contain these views; a null from findViewById would throw here.
        progress.setVisibility(View.GONE);

        imgRefresh.setVisibility(View.VISIBLE);
        SystemManager.getInstance().getViewSystem().showView(R.id.errorview, viewId, section);
    }

}
