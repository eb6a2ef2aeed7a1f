package com.cyvotia.app702455.feed;

import android.widget.AbsListView;

/**
 * Holds the adapter's reloads back while the list scrolls. Once the list comes to rest reloads
 * are allowed again, and a reload marked pending meanwhile is applied.
 */
public class FeedListScrollListener implements AbsListView.OnScrollListener {

    private AbstractFeedAdapter<?> adapter;

    public FeedListScrollListener(AbstractFeedAdapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            adapter.setCanReload(true);
            if (adapter.isPendingReload()) {
                adapter.clearReloadPending();
                adapter.notifyDataSetChanged();
            }
        } else {
            adapter.setCanReload(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the scroll state matters.
    }
}
