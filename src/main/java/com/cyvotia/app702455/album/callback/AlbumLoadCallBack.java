/*
 * Reacts to a finished image cache load by sending an empty message with code 10005 to the source
 * activity's message handler. The UI-stage hook is empty and errors go to ErrorHandler.
 */
package com.cyvotia.app702455.album.callback;

import android.content.Context;

import com.cyvotia.app702455.activity.BaseActivity;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.event.ICallback;
import com.cyvotia.app702455.image.cache.ImageCacheRef;

/**
 * Defines the callback for album thumbnail loads
 */
public class AlbumLoadCallBack implements ICallback<ImageCacheRef> {

  private Context source;

  public AlbumLoadCallBack (Context source) {
    this.source = source;
  }

  public void onCompleteImmediate (ImageCacheRef object, Integer result) {
    // A source Context that is not a BaseActivity gets no notice of the load.
    if (source instanceof BaseActivity) {
      BaseActivity activity = (BaseActivity)source;
      activity.getMessageHandler().sendEmptyMessage(10005);
    }
  }

  public void onCompleteUI (ImageCacheRef object, Integer result) { }

  public final void onMessage (String message) { }
  public void onError (Exception e, Integer result) {
    onMessage("Error");
    ErrorHandler.handleException(e);
  }

}
