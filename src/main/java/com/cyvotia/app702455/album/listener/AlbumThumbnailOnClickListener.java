/*
 * Opens AlbumImageActivity for a tapped thumbnail, passing the feed url, the entry's image url and
 * its title as the caption.
 */
package com.cyvotia.app702455.album.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvotia.app702455.activity.AlbumImageActivity;
import com.cyvotia.app702455.album.AlbumAdapter;
import com.cyvotia.app702455.feed.components.Entity;

/**
 * Listener for thumbnails being clicked
 */
public class AlbumThumbnailOnClickListener implements AdapterView.OnItemClickListener {

  private Context context;

  public AlbumThumbnailOnClickListener (Context context) {
    this.context = context;
  }

  public void onItemClick (AdapterView<?> parent, View v, int position, long id) {
    // The list must be backed by an AlbumAdapter, and position indexes its entry list directly.
    AlbumAdapter adapter = (AlbumAdapter)parent.getAdapter();
    Entity feedEntry = adapter.getEntries().get(position);

    Intent intent = new Intent(context, AlbumImageActivity.class);
    // The keys feed_url, url and caption carry these values to the opened activity.
    intent.putExtra("feed_url", adapter.getUrl());
    intent.putExtra("url", feedEntry.getImageUrl());
    intent.putExtra("caption", feedEntry.getTitle());
    context.startActivity(intent);

  }

}
