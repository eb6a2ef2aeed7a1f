/*
 * Binds feed entries to the feed_entry row layout for the shared adapter. initViewHolder looks up
 * the row's child views once for each new row and sets starting text colours from the theme. For
 * each entry shown, updateViewHolder sets the title, summary, author and date, and shows or hides
 * the audio, video and location icons according to whether the entry has that data. Every child
 * view is null-checked, so the row layout may leave any of them out.
 */
package com.cyvotia.app702455.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.config.AppConfig;
import com.cyvotia.app702455.feed.components.Entity;
import com.cyvotia.app702455.image.callback.ThumbnailLoadCallBack;
import com.cyvotia.app702455.ui.ViewHolder;
import com.cyvotia.app702455.util.DateUtils;
import com.cyvotia.app702455.util.StringUtils;

public class FeedAdapter extends AbstractFeedAdapter<ThumbnailLoadCallBack> {

	public FeedAdapter(Context ctx, ThumbnailLoadCallBack cb) {
		super(ctx, cb);
	}

	@Override
	public View createView(LayoutInflater inflater) {
		// Inflated without a parent, so the row root's layout params are not resolved against the
		// list.
		return inflater.inflate(R.layout.feed_entry, null);
	}
	@Override
	public ImageView getImageView(View convertView) {
		return (ImageView) convertView.findViewById(R.id.entryIcon);
	}

	@Override
	public void initViewHolder(View convertView, ViewHolder holder) {
		holder.row = (ViewGroup) convertView.findViewById(R.id.list_row);
		holder.title = (TextView) convertView.findViewById(R.id.entryTitle);
		holder.summary = (TextView) convertView.findViewById(R.id.entryDescription);
		holder.authorName = (TextView)convertView.findViewById(R.id.authorName);
		holder.pubDate = (TextView)convertView.findViewById(R.id.pubDate);
		holder.audioIcon =(ImageView) convertView.findViewById(R.id.entryAudioIcon);
		holder.geoIcon = (ImageView) convertView.findViewById(R.id.entryGeoIcon);
		holder.movieIcon = (ImageView) convertView.findViewById(R.id.entryMovieIcon);
		
		// Title and summary colours come from the app theme, while the date uses a fixed light
		// gray resource.
		if(holder.summary != null) holder.summary.setTextColor(SystemManager.getInstance().getConfigSystem().getAppConfig().getTheme().getDescriptionColor());
		if(holder.title != null) holder.title.setTextColor(SystemManager.getInstance().getConfigSystem().getAppConfig().getTheme().getDescriptionTitleColor());
		if(holder.pubDate != null) holder.pubDate.setTextColor(context.getResources().getColor(R.color.lightgray));
	}

	@Override
	public void updateViewHolder(View convertView, ViewHolder holder, Entity entry) {
		String audioUrl = entry.getPlayableAudioUrl();
		String movieUrl = entry.getPlayableVideoUrl();
		// Only the latitude decides whether the location icon is shown.
		String geoPoint = entry.getGeoPointLat();
		AppConfig appConfig = SystemManager.getInstance().getConfigSystem().getAppConfig();

		if (holder.movieIcon != null) {
			if (!StringUtils.isNull(movieUrl)) {
				holder.movieIcon.setVisibility(View.VISIBLE);
			} else {
				holder.movieIcon.setVisibility(View.GONE);
			}
		}   
		if (holder.audioIcon != null) {
			if (!StringUtils.isNull(audioUrl)) {
				holder.audioIcon.setVisibility(View.VISIBLE);
			} else {
				holder.audioIcon.setVisibility(View.GONE);
			}
		}
		
		if (holder.geoIcon != null) {
			if (!StringUtils.isNull(geoPoint)) {
				holder.geoIcon.setVisibility(View.VISIBLE);
			} else {
				holder.geoIcon.setVisibility(View.GONE);
			}
		}

		if (holder.title != null) {
			holder.title.setText(entry.getTitle());
			// Colours are set again on every bind, so a theme changed after the row was created
			// still shows up when the row is reused.
			holder.title.setTextColor(appConfig.getTheme().getDescriptionTitleColor());
		}

		if (holder.summary != null) {
			holder.summary.setText(entry.getSummary());
			holder.summary.setTextColor(appConfig.getTheme().getDescriptionColor());
		}

		if (holder.authorName != null) {
			// The author and date views are hidden when their value is missing, so a recycled row
			// does not keep the previous entry's text.
			if (!StringUtils.isNull(entry.getAuthorName())) {
				holder.authorName.setVisibility(View.VISIBLE);
				holder.authorName.setTextColor(appConfig.getTheme().getDescriptionTitleColor());
				holder.authorName.setText(entry.getAuthorName());
			} else {
				holder.authorName.setVisibility(View.GONE);
			}
		}
		if (holder.pubDate != null) {
			if (entry.getPubdate() != null) {
				holder.pubDate.setVisibility(View.VISIBLE);
				holder.pubDate.setText(DateUtils.FEED_ENTRY_FORMATTER.format(entry.getPubdate()));
			} else {
				holder.pubDate.setVisibility(View.GONE);
			}
		}
	}
}
