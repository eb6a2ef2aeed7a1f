/*
 * Routes Android Message objects to handlers chosen by their what code. doOnCreate builds one feed
 * adapter and one album adapter, each with its own load callback, and registers a handler under
 * each fixed code. handleMessage then looks up msg.what and delegates to the activity-aware
 * handler. Until doOnCreate has run, handlers is null and every message is reported as unhandled.
 */
package com.cyvotia.app702455.systems;

import android.content.Context;
import android.os.Message;

import com.cyvotia.app702455.activity.BaseActivity;
import com.cyvotia.app702455.album.AlbumAdapter;
import com.cyvotia.app702455.album.callback.AlbumLoadCallBack;
import com.cyvotia.app702455.feed.FeedAdapter;
import com.cyvotia.app702455.feed.handler.FeedConnectionErrorMessageHandler;
import com.cyvotia.app702455.feed.handler.FeedErrorMessageHandler;
import com.cyvotia.app702455.feed.handler.FeedListRefreshHandler;
import com.cyvotia.app702455.feed.handler.FeedLoadMessageHandler;
import com.cyvotia.app702455.feed.handler.FeedReloadErrorMessageHandler;
import com.cyvotia.app702455.image.callback.ThumbnailLoadCallBack;
import com.cyvotia.app702455.message.IMessageHandler;

import java.util.Map;
import java.util.TreeMap;

public class MessageSystem extends BaseSystem {
    private Map<Integer, IMessageHandler> handlers;

    @Override
    protected boolean doOnCreate(Context context) throws Exception {
        // TreeMap keyed by the message what code; registering the same code twice keeps only the
        // later handler.
        handlers = new TreeMap<Integer, IMessageHandler>();
        ThumbnailLoadCallBack callback = new ThumbnailLoadCallBack(context);
        AlbumLoadCallBack albumCB = new AlbumLoadCallBack(context);
        FeedAdapter adapter = new FeedAdapter(context, callback);
        AlbumAdapter albumAdapter = new AlbumAdapter(context, albumCB);
        // Codes 10001/10004 share the feed adapter and 10003/10005 share the album adapter, so
        // load and refresh handlers act on the same adapter instance; 10002 has no entry.
        handlers.put(10001, new FeedLoadMessageHandler(context, adapter, ViewSystem.FEED));
        handlers.put(10003, new FeedLoadMessageHandler(context, albumAdapter, ViewSystem.ALBUM));
        handlers.put(10004, new FeedListRefreshHandler(adapter));
        handlers.put(10005, new FeedListRefreshHandler(albumAdapter));
        handlers.put(10006, new FeedErrorMessageHandler());
        handlers.put(10007, new FeedReloadErrorMessageHandler());
        handlers.put(10008, new FeedConnectionErrorMessageHandler());
        return true;
    }

    /**
     * Returns true only when a handler exists for msg.what and was called, false otherwise;
     * exceptions from the handler propagate to the caller.
     */
    public final boolean handleMessage(BaseActivity activity, Message msg) {
        if(handlers != null) {
            IMessageHandler handler = handlers.get(msg.what);
            if(handler != null) {
                handler.handleMessage(activity, msg);
                return true;
            }
        }
        return false;
    }
}
