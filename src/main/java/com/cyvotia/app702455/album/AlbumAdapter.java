/*
 * Builds album grid cells as bare ImageViews sized to the configured thumbnail width and height,
 * which the constructor scales by the display density once. The holder methods do nothing, and
 * getImageView returns the cell itself, since every cell is an ImageView.
 */
package com.cyvotia.app702455.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.album.callback.AlbumLoadCallBack;
import com.cyvotia.app702455.feed.AbstractFeedAdapter;
import com.cyvotia.app702455.feed.components.Entity;
import com.cyvotia.app702455.ui.ViewHolder;

/**
 * Adapter for Album
 */
public class AlbumAdapter extends AbstractFeedAdapter<AlbumLoadCallBack> {

  /**
   * Base size read from the system config with 64 as the default; the constructor then replaces
   * both values with density-scaled pixels.
   */
  int thumbWidth = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("image.thumbnail.width", 64);
  int thumbHeight = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("image.thumbnail.height", 64);

  public AlbumAdapter (Context context, AlbumLoadCallBack callBack) {
    super(context, callBack);

    //scale the thumbnail size by the display density
    float density = SystemManager.getInstance().getDeviceSystem().getDisplayMetrics().density;
    // The cast truncates: at density 1.5 the default 64 becomes 96, and at 1.33 it becomes 85.
    thumbWidth = (int) (thumbWidth*density);
    thumbHeight = (int) (thumbHeight*density);

      
  }

  public View createView (LayoutInflater inflater) {
    ImageView view = new ImageView(context);
    view.setLayoutParams(new AbsListView.LayoutParams(thumbWidth, thumbHeight));
    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
    view.setPadding(5,5,5,5);
    return view;
  }

  public void initViewHolder (View view, ViewHolder viewHolder) { }

  public void updateViewHolder (View view, ViewHolder viewHolder, Entity entry) {

  }

  public ImageView getImageView (View view) {
    return (ImageView)view;
  }

}
