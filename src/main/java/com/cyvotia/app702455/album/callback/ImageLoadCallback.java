/*
 * Sends an empty message with code 10002 to the source activity's message handler when an image
 * cache load completes, leaves the UI-stage hook empty and passes errors to ErrorHandler.
 */
package com.cyvotia.app702455.album.callback;

import com.cyvotia.app702455.activity.BaseActivity;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.event.ICallback;
import com.cyvotia.app702455.image.cache.ImageCacheRef;

/**
* Defines the callback for image loads
*/
public class ImageLoadCallback implements ICallback<ImageCacheRef> {

  private BaseActivity source;

  public ImageLoadCallback (BaseActivity source) {
    this.source = source;
  }

  public void onCompleteImmediate (ImageCacheRef object, Integer result) {
    // The source is typed BaseActivity, so no type check is needed before reaching its handler.
    source.getMessageHandler().sendEmptyMessage(10002);
  }

  public void onCompleteUI (ImageCacheRef object, Integer result) { }

  public final void onMessage (String m) { }
  public void onError (Exception e, Integer result) {
    onMessage("Error");
    ErrorHandler.handleException(e);
  }


}
