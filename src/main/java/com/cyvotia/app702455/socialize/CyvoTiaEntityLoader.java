/*
 * Socialize entity loader that treats an entity's metadata as a feed URL and its key as an entry
 * URL. canLoad accepts an entity only when the feed store knows that feed and holds that entry.
 * loadEntity opens WebViewActivity with both URLs and with the display name as the caption.
 */
package com.cyvotia.app702455.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.activity.WebViewActivity;
import com.cyvotia.app702455.feed.IFeedStore;
import com.cyvotia.app702455.feed.components.Feed;
import com.socialize.entity.Entity;
import com.socialize.ui.SocializeEntityLoader;
import com.socialize.util.StringUtils;

public class CyvoTiaEntityLoader implements SocializeEntityLoader {

	@Override
	public boolean canLoad(Context context, Entity entity) {
		
		boolean result = false;
		
		// Empty or missing metadata leaves no feed to look up, so the result stays false.
		if(!StringUtils.isEmpty(entity.getMetaData())) {
			
			IFeedStore feedStore = SystemManager.getInstance().getFeedSystem().getFeedStore();
			Feed feed = feedStore.getFeedShallow(entity.getMetaData());
			if(feed != null) {

				if(feedStore.getFeedEntry(feed.getUrl(), entity.getKey()) != null) {
					result = true;
				}
			}
		}
		
		return result;
	}

	@Override
	public void loadEntity(Activity context, Entity entity) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", entity.getMetaData());
		intent.putExtra("entry_url", entity.getKey());
		intent.putExtra("caption", entity.getDisplayName());
		
		context.startActivity(intent);
	}
}
