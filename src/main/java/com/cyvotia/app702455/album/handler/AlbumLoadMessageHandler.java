/*
 * Shows an album image once a load message arrives: it fetches the cached entry for url, puts its
 * drawable and the caption into the views and switches the ViewFlipper to the image child, or to
 * the error child when no usable image exists. The drawable it shows is kept in a field so dispose
 * can recycle its bitmap later.
 */
package com.cyvotia.app702455.album.handler;

import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.activity.BaseActivity;
import com.cyvotia.app702455.image.cache.ImageCacheRef;
import com.cyvotia.app702455.message.IMessageHandler;
import com.cyvotia.app702455.systems.LogSystem;
import com.cyvotia.app702455.ui.SafeBitmapDrawable;

public class AlbumLoadMessageHandler implements IMessageHandler {

  private ViewFlipper flipper;
  private ImageView imageView;
  private TextView captionView;
  private String url;
  private String caption;

  /**
   * This handler's own image, so dispose recycles only the image that this screen shows.
   */
  private SafeBitmapDrawable image;

  private static final int VIEW_IMAGE = 1;
  private static final int VIEW_ERROR = 2;

  public AlbumLoadMessageHandler (ViewFlipper flipper, ImageView imageView, TextView captionView, String url, String caption) {
    this.flipper = flipper;
    this.imageView = imageView;
    this.captionView = captionView;
    this.url = url;
    this.caption = caption;
  }

  /**
   * The message itself is not read; every call looks url up in the cache again.
   */
  public void handleMessage (BaseActivity activity, Message msg) {
    LogSystem.getLogger().info("Image ["+url+"] loaded");
    int showViewId = VIEW_IMAGE;

    ImageCacheRef imageCacheRef = SystemManager.getInstance().getCacheSystem().getImageCache().get(url);
    // When the cache has no entry, there is no image and the error child is shown.
    if (imageCacheRef != null) {
      image = imageCacheRef.getImage(activity);
    }

    // A recycled bitmap cannot be drawn, so it is handled like a missing image.
    if (image != null && !image.isRecycled()) {
      imageView.setImageDrawable(image);
      if (captionView != null) {
        captionView.setText(caption);
      }
    }
    else {
      LogSystem.getLogger().error("No valid reference for image ["+url+"]");
      showViewId = VIEW_ERROR;
    }
    flipper.setDisplayedChild(showViewId);
  }

  public void dispose () {
    if (image != null) {
      // Frees the bitmap's pixel memory and then asks the VM for a collection; the drawable itself
      // stays referenced.
      image.getBitmap().recycle();
      System.gc();
    }
  }

}
