package com.cyvotia.app702455.ui;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotia.app702455.feed.components.Entity;

/**
 * Holds the views of one list row, kept in the row's tag so recycled rows skip the lookups.
 * The adapters fill only the fields that their layout has.
 */
public class ViewHolder {
	public ViewGroup row;
	public TextView title;
	public TextView summary;
	public TextView authorName;
	public TextView pubDate;
	public ImageView audioIcon;
	public ImageView geoIcon;
	public ImageView movieIcon;
	public ImageView imageView;
	public Entity entry;
}
