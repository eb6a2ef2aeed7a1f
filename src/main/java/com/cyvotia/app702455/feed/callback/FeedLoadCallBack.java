/*
 * Turns the outcome of a feed load into Android Messages posted to the owning activity's message
 * handler, so the UI work runs in message handlers and not in this callback. A completed load
 * sends one message with the url, section and view ids under a code picked from the result, and on
 * success a second status message carrying the section or feed title. onMessage forwards plain
 * status text under that same status code. onError sends a status text, passes the exception to
 * ErrorHandler, then sends the caller's error code with a result description. cancel() stops
 * onCompleteImmediate and onMessage from posting anything further.
 */
package com.cyvotia.app702455.feed.callback;

import android.os.Bundle;
import android.os.Message;

import com.cyvotia.app702455.activity.BaseActivity;
import com.cyvotia.app702455.cache.Result;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.event.ICallback;
import com.cyvotia.app702455.feed.components.Feed;
import com.cyvotia.app702455.systems.LogSystem;
import com.cyvotia.app702455.util.StringUtils;

public class FeedLoadCallBack implements ICallback<Feed> {
    /**
     * Set only by cancel() and never cleared, so a cancelled callback stays silent for its whole
     * life.
     */
    private boolean cancelled = false;
    private BaseActivity source;
    /**
     * Two view ids copied into outgoing bundles and two message codes chosen by the caller:
     * loadedMessage for a successful load and errorMessage for onError.
     */
    private int listViewId, sectionViewId, loadedMessage, errorMessage;
    private String url, section;
    private boolean recordHistory;

    public FeedLoadCallBack(BaseActivity source, String url, String section, int listViewId, int sectionViewId, int loadedMessage,
            int errorMessage, boolean recordHistory) {
        this.source = source;
        this.section = section;
        this.url = url;
        this.listViewId = listViewId;
        this.sectionViewId = sectionViewId;
        this.loadedMessage = loadedMessage;
        this.errorMessage = errorMessage;
        this.recordHistory = recordHistory;
    }

    /**
     * Checked in onCompleteImmediate and onMessage only, so a load that finishes after cancel()
     * posts no result or status message.
     */
    public final void cancel() {
        this.cancelled = true;
    }

    @Override
    public void onCompleteImmediate(Feed object, Integer result) {
        if (!cancelled) {
            // 10006 is the default and 10008 is used for RESULT_FAIL_NO_CONNECTION, which fails the
            // success test below and keeps 10008.
            int msg = 10006;
            if (result == Result.RESULT_FAIL_NO_CONNECTION)
                msg = 10008;
            // a successful load has only the 0x01000000 bit of the 0x11000000 mask set
            if ((result & Result.MASK) == Result.SUCCESS) {
                msg = loadedMessage;
            } else {
                LogSystem.getLogger().warn("Feed load failed with error [" + Result.decode(result) + "]");
            }

            // The keys url, view and section_view are read by FeedLoadMessageHandler, and view and
            // section by FeedConnectionErrorMessageHandler, so renaming a key here breaks those
            // handlers.
            Bundle data = new Bundle();
            data.putString("url", url);
            data.putString("section", section);
            data.putInt("view", listViewId);
            data.putInt("section_view", sectionViewId);
            data.putInt("result", result);

            Message message = new Message();
            message.setData(data);
            message.what = msg;
            source.getMessageHandler().sendMessage(message);
            // The feed object is read only on this branch, so a failed load with a null feed never
            // reaches getFeedTitleText.
            if ((result & Result.MASK) == Result.SUCCESS) {
                // show the feed title as status text
                Bundle statusData = new Bundle();
                statusData.putString("text", getFeedTitleText(object));
                Message statusMessage = new Message();
                statusMessage.setData(statusData);
                // Uses the same code as onMessage, so both paths reach the same status-text
                // handler.
                statusMessage.what = 10099;
                source.getMessageHandler().sendMessage(statusMessage);
            }

        }
    }

    @Override
    public void onCompleteUI(Feed object, Integer result) {
    }

    @Override
    public void onMessage(String message) {
        if (!cancelled) {
            Bundle statusData = new Bundle();
            statusData.putString("text", message);
            Message statusMessage = new Message();
            statusMessage.setData(statusData);
            statusMessage.what = 10099;
            source.getMessageHandler().sendMessage(statusMessage);
        }
    }

    @Override
    public void onError(Exception e, Integer result) {
        onMessage("Error");
        ErrorHandler.handleException(e);
        Message msg = new Message();
        msg.what = errorMessage;
        Bundle data = new Bundle();
        // FeedReloadErrorMessageHandler shows this text in a dialog, while FeedErrorMessageHandler
        // ignores it and works out its own description from result.
        data.putString("text", Result.getResultDescription(source, result));
        data.putInt("result", result);
        // The error view's tag names the view and section to go to from its button.
        data.putInt("view", listViewId);
        data.putString("section", section);
        msg.setData(data);
        source.getMessageHandler().sendMessage(msg);
    }

    /**
     * A non-empty section wins: section "Sports" gives "Sports" whatever the feed is titled, and
     * an empty section falls back to feed.getTitle().
     */
    private String getFeedTitleText(Feed feed) {
        String text;
        if (!StringUtils.isEmpty(section))
            text = section;
        else
            text = feed.getTitle();
        return text;
    }

}
