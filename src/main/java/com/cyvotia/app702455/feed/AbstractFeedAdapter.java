/*
 * List adapter that turns feed entries into rows; it leaves row layout and field binding to
 * subclasses and handles pictures itself. getView reuses recycled rows through a ViewHolder kept
 * in the view's tag, calls updateViewHolder, and then looks up the entry's thumbnail or image in
 * the shared image cache. When neither is usable, it asks the cache to fetch them with the
 * adapter's callback. The URL is recorded in requests so that each one is asked for only once
 * until reset. The reload flags are read and set under the adapter's lock.
 */
package com.cyvotia.app702455.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.event.ICallback;
import com.cyvotia.app702455.feed.components.Entity;
import com.cyvotia.app702455.feed.components.Feed;
import com.cyvotia.app702455.image.cache.ImageCacheRef;
import com.cyvotia.app702455.systems.LogSystem;
import com.cyvotia.app702455.ui.ViewHolder;
import com.cyvotia.app702455.util.StringUtils;
import com.cyvotia.app702455.util.Vector2D;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public abstract class AbstractFeedAdapter<C extends ICallback<ImageCacheRef>>
		extends BaseAdapter {

    private List<Entity> entries;
    private Feed feed;
    
    private LayoutInflater inflater;
    protected Context context;
    private String url;
    private C callback;
    private boolean canReload = true;
    private boolean pendingReload = false;
    /**
     * URLs already asked of the image cache, so a row scrolled back into view does not request the
     * same image again. The whole set is cleared by reset, and a single URL is dropped when its
     * cached bitmap turns out to be recycled.
     */
    private Set<String> requests = null;

    public AbstractFeedAdapter(Context context, C callback) {
        inflater = LayoutInflater.from(context);
        this.callback = callback;
        requests = new TreeSet<String>();
        this.context = context;
    }

    public final List<Entity> getEntries() {
        return entries;
    }

    public final void setEntries(List<Entity> entries) {
        this.entries = entries;
    }

    public int getCount() {
        // A null entry list counts as empty, so the list shows no rows until setEntries is called.
        return entries == null? 0 : entries.size();
    }

    public Object getItem(int position) {
        return entries == null? null : entries.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Only forgets which URLs were requested, so later getView calls may request them again. The
     * entries and the reload flags stay as they are.
     */
    public void reset() {
    	LogSystem.getLogger().info("Adapter reset");
        if (requests != null) {
            requests.clear();
        }
    }

	public View getView(int position, View convertView, ViewGroup parent) {
        Entity entry = entries.get(position);
        ViewHolder holder;

        // A new row is inflated, its holder is filled by the subclass, and the image view stays
        // hidden until a usable image is found. A recycled row already carries its holder in its
        // tag.
        if (convertView == null) {
            convertView = createView(inflater);

            holder = new ViewHolder();
            initViewHolder(convertView, holder);

            holder.imageView = getImageView(convertView);
            holder.imageView.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.entry = entry;
        // A failure in the subclass's binding is reported and the row is still returned, so one
        // bad entry does not break the whole list.
        try {
        	updateViewHolder(convertView, holder, entry);
        } catch (Exception ex) {
        	ErrorHandler.handleException (ex);
        }

        String thumbUrl = entry.getThumbnailUrl();
        String imageUrl = entry.getImageUrl();
        ImageCacheRef thumb = null;
        if (!StringUtils.isNull(thumbUrl)) {
            LogSystem.getLogger().debug( "Feed entry has thumbnail [" + thumbUrl + "]");
            thumb = getImageForList (thumbUrl);
        }
        // The full image is a fallback, used only when no usable thumbnail came back, for example
        // because the thumbnail is too small or not yet cached.
        if ((thumb == null) && !StringUtils.isNull(imageUrl)) {
            LogSystem.getLogger().debug("Feed entry has image [" + imageUrl + "]");
            thumb = getImageForList (imageUrl);
        }
        // Cleared before binding so that a recycled row never shows the previous entry's picture.
        holder.imageView.setImageBitmap(null);
        holder.imageView.setVisibility(View.GONE);

        if (thumb != null) {
            holder.imageView.setImageDrawable(thumb.getThumbnail());
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            // When nothing usable was found, both URLs may be requested; the contains checks keep
            // each one to a single request.
            if (!StringUtils.isEmpty(thumbUrl) && !requests.contains(thumbUrl)) {
                LogSystem.getLogger().debug("No image for [" + thumbUrl + "]. Requesting...");
                requests.add(thumbUrl);
                SystemManager.getInstance().getCacheSystem().getImageCache().get(thumbUrl, callback);
            }
            if (!StringUtils.isEmpty(imageUrl) && !requests.contains(imageUrl)) {
                LogSystem.getLogger().debug("No image for [" + imageUrl + "]. Requesting...");
                requests.add(imageUrl);
                SystemManager.getInstance().getCacheSystem().getImageCache().get(imageUrl, callback);
            }
        }
        return convertView;
        
    }

	/**
	 * Returns the cached image for url only if its bitmap is not recycled and the image is big
	 * enough; otherwise it returns null, which makes getView fall back to the other URL or request
	 * a fetch. Dropping a recycled URL from requests lets the next getView request it again.
	 */
	protected ImageCacheRef getImageForList (String url) {
		ImageCacheRef thumb = SystemManager.getInstance ().getCacheSystem ().getImageCache ().get (url);
		boolean okToDisplay = true;
		// a recycled bitmap can't be shown, so forget the request and load it again
		if (thumb != null && thumb.getThumbnail() != null && thumb.getThumbnail().isRecycled()) {
			requests.remove(url);
			okToDisplay = false;
			thumb = null;
		}
		// don't display images that are too small
		if (okToDisplay && thumb != null) {
			Vector2D vector = thumb.getOriginalDimensions();
			int widthPlusHeight = vector.x + vector.y;
			// The test is on width plus height, not on area. For example, a 40x50 image sums to 90
			// and is skipped, while a 60x50 image sums to 110 and is shown.
			okToDisplay =  (widthPlusHeight >= 100);
			if (!okToDisplay) {
				LogSystem.getLogger().debug("image is too small [" + widthPlusHeight + "], ");
				thumb = null;
			}
		}
		return thumb;
	}

    /**
     * Subclass hooks. createView inflates a row, getImageView finds its picture view,
     * initViewHolder runs once for each new row, and updateViewHolder runs every time an entry is
     * bound.
     */
    public abstract View createView(LayoutInflater inflater);
    public abstract ImageView getImageView(View convertView);
    public abstract void initViewHolder(View convertView, ViewHolder holder);
    public abstract void updateViewHolder(View convertView, ViewHolder holder,
            Entity entry);

    public final synchronized boolean isCanReload() {
        return canReload;
    }

    /**
     * Only subclasses can change canReload, while anyone can read it.
     */
    protected final synchronized void setCanReload(boolean canReload) {
        this.canReload = canReload;
    }
    
    /**
     * The pending-reload flag is only stored here, under the same lock as canReload.
     */
    public synchronized void markReloadPending() {
    	pendingReload = true;
    }
    
    public synchronized void clearReloadPending() {
    	pendingReload = false;
    }
    
    public synchronized boolean isPendingReload() {
    	return pendingReload;
    }

	public final Feed getFeed() {
		return feed;
	}

	public final void setFeed(Feed feed) {
		this.feed = feed;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}
      
}
