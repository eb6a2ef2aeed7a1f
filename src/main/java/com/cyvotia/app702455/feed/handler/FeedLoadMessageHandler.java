/*
 * Shows a freshly loaded feed in a list view. The message carries only the url and view ids, so
 * the Feed itself is fetched from the feed store by url. The handler restores the refresh control,
 * attaches a new scroll listener, hands the feed and its entries to the adapter, resets and
 * redraws it, and sets it on the list. A non-negative viewId makes it switch to that view, or to
 * the error view when the store has no such feed.
 */
package com.cyvotia.app702455.feed.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.activity.BaseActivity;
import com.cyvotia.app702455.feed.AbstractFeedAdapter;
import com.cyvotia.app702455.feed.FeedListScrollListener;
import com.cyvotia.app702455.feed.components.Entity;
import com.cyvotia.app702455.feed.components.Feed;
import com.cyvotia.app702455.message.IMessageHandler;
import com.cyvotia.app702455.systems.LogSystem;

import java.util.List;

public class FeedLoadMessageHandler implements IMessageHandler {

    /**
     * Replaced by a new listener on each message, so one listener stays attached per load.
     */
    private FeedListScrollListener listener;
    /**
     * A negative value turns off view switching in both branches.
     */
    private int viewId;
    private AbstractFeedAdapter<?> feedAdapter;

    public FeedLoadMessageHandler(Context context, AbstractFeedAdapter<?> feedAdapter, int view) {
        this.feedAdapter = feedAdapter;
        this.viewId = view;
    }

    @Override
    public void handleMessage(BaseActivity activity, Message message) {
        Bundle data = message.getData();

        String url = data.getString("url");
        int listViewId = data.getInt("view");
        int sectionViewId = data.getInt("section_view");

        LogSystem.getLogger().info("Feed [" + url + "] loaded");

        // The "view" id must name an AbsListView and "section_view" must name an existing view, or
        // the cast or the child lookups fail.
        AbsListView view = ((AbsListView) activity.findViewById(listViewId));
        View sectionView = activity.findViewById(sectionViewId);
        View imgRefresh = sectionView.findViewById(R.id.slider_refresh);
        // The refresh and progress children are optional inside the section view, so each one is
        // null-checked.
        if (imgRefresh != null) {
            imgRefresh.setVisibility(View.VISIBLE);
        }
        View sliderProgress = sectionView.findViewById(R.id.slider_progress);
        if (sliderProgress != null) {
            sliderProgress.setVisibility(View.GONE);
        }

        Feed feed = SystemManager.getInstance().getFeedSystem().getFeedStore().getFeed(url);
        listener = new FeedListScrollListener(feedAdapter);

        view.setOnScrollListener(listener);

        if (feed != null) {
            feedAdapter.setFeed(feed);
            feedAdapter.setUrl(url);

            List<Entity> entries = feed.getEntries();
            // An empty or null entry list is only logged, and the adapter still receives it and is
            // redrawn.
            if (entries == null || entries.size() == 0) {
                LogSystem.getLogger().warn("No entries for feed [" + url + "]");
            }

            feedAdapter.setEntries(entries);
            // The adapter is reset before being told its data changed, so the redraw starts from
            // the new entries.
            feedAdapter.reset();
            feedAdapter.notifyDataSetChanged();

            view.setAdapter(feedAdapter);

            if (viewId >= 0)
                SystemManager.getInstance().getViewSystem().showView(viewId);
        } else {
            LogSystem.getLogger().error("No reference for feed [" + url + "]");
            // Unlike the error handlers, this switch passes no target view or section to the error
            // view.
            if (viewId >= 0)
                SystemManager.getInstance().getViewSystem().showView(R.id.errorview);
        }
    }
}
