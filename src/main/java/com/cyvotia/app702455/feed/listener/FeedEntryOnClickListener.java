/*
 * Opens WebViewActivity when a feed row is tapped. It sends the adapter's feed URL and, when the
 * tapped entry exists, that entry's URL and title.
 */
package com.cyvotia.app702455.feed.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvotia.app702455.activity.WebViewActivity;
import com.cyvotia.app702455.feed.FeedAdapter;
import com.cyvotia.app702455.feed.components.Entity;

public class FeedEntryOnClickListener implements AdapterView.OnItemClickListener {

	private Context context;
	
	
	public FeedEntryOnClickListener(Context context) {
		super();
		this.context = context;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The cast fails with ClassCastException unless the list's adapter is a FeedAdapter.
		FeedAdapter adapter = (FeedAdapter) parent.getAdapter();
		
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", adapter.getUrl());
		Entity feedEntry = adapter.getFeed().get(position);
		// A null entry still opens the activity, but only the feed URL extra is sent.
		if(feedEntry != null) {
			intent.putExtra("entry_url", feedEntry.getUrl());
			intent.putExtra("caption", feedEntry.getTitle());
		}
		context.startActivity(intent);
	}

	
}
