package com.cyvotia.app702455.feed.handler;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.activity.BaseActivity;
import com.cyvotia.app702455.cache.Result;
import com.cyvotia.app702455.message.IMessageHandler;

/**
 * Handles a load error reported through onError: it shows a description of the result code in the
 * error view, a fixed headline in the slider, restores the refresh control in place of the
 * progress indicator, and opens the error view for the target view and section.
 */
public class FeedErrorMessageHandler implements IMessageHandler {
    @Override
    public void handleMessage(BaseActivity activity, Message message) {
        TextView txt = (TextView) activity.findViewById(R.id.slider_text);
        TextView error = (TextView) activity.findViewById(R.id.error_text);

        // A missing "result" key reads as 0, and that 0 is what gets described.
        int errorId = message.getData().getInt("result");
        int viewId = message.getData().getInt("view");
        String section = message.getData().getString("section");

        // The description is worked out again from the code; the "text" entry the callback also
        // sends is not read.
        String resultDescription = Result.getResultDescription(activity, errorId);
        error.setText(resultDescription);
        txt.setText("Aw Snap!");

        View imgRefresh = activity.findViewById(R.id.slider_refresh);
        View progress = activity.findViewById(R.id.slider_progress);
        progress.setVisibility(View.GONE);

        imgRefresh.setVisibility(View.VISIBLE);
        SystemManager.getInstance().getViewSystem().showView(R.id.errorview, viewId, section);
    }

}
