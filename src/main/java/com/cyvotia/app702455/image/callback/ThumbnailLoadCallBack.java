/*
 * Receives ImageCacheRef load events. It does nothing on UI completion or on a message, and passes
 * errors to ErrorHandler. When a load completes immediately and the context is a BaseActivity, it
 * posts empty message 10004 to that activity's message handler.
 */
package com.cyvotia.app702455.image.callback;

import android.content.Context;

import com.cyvotia.app702455.activity.BaseActivity;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.event.ICallback;
import com.cyvotia.app702455.image.cache.ImageCacheRef;

public class ThumbnailLoadCallBack implements ICallback<ImageCacheRef> {
    private Context source;

    public ThumbnailLoadCallBack(Context source) {
        this.source = source;
    }


    // assume we only care about completion
    @Override
    public void onCompleteUI(ImageCacheRef object, Integer result) {
    }

    @Override
    public final void onMessage(String message) {
    }

    @Override
    public void onError(Exception e, Integer result) {
        onMessage("Error");
        ErrorHandler.handleException(e);
    }

    @Override
    public void onCompleteImmediate(ImageCacheRef object, Integer resultCode) {
        // Any other Context type gets no notification.
        if (source instanceof BaseActivity) {
            // notify the activity that the thumbnail is ready
            ((BaseActivity)source).getMessageHandler().sendEmptyMessage(10004);
        }
    }
}
