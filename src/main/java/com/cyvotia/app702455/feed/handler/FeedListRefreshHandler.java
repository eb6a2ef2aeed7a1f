package com.cyvotia.app702455.feed.handler;

import android.os.Message;

import com.cyvotia.app702455.activity.BaseActivity;
import com.cyvotia.app702455.feed.AbstractFeedAdapter;
import com.cyvotia.app702455.message.IMessageHandler;

/**
 * Forwards a refresh message to one adapter: the list is redrawn now if the adapter allows
 * reloads, and otherwise the adapter is only marked as having a reload pending.
 */
public class FeedListRefreshHandler implements IMessageHandler {
    private AbstractFeedAdapter<?> adapter;

    public FeedListRefreshHandler(AbstractFeedAdapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(BaseActivity activity, Message message) {
        if (adapter.isCanReload()) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.markReloadPending();
        }
    }

}
