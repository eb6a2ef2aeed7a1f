package com.cyvotia.app702455.systems;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.cyvotia.app702455.R;

import java.util.Map;
import java.util.TreeMap;

public class ViewSystem extends BaseSystem {
    /**
     * View ids that are children of the main ViewFlipper, or nested deeper in it.
     */
    public static final int ALBUM = R.id.albumview;
    public static final int FEED = R.id.feedview;
    public static final int FEED_ERROR = R.id.errorview;
    public static final int LOADING = R.id.loaderview;

    private static final Map<String, Integer> sectionMap;

    /**
     * Negative values outside the resource id range; in this code they appear only as results of
     * getViewForType.
     */
    public static final int PHONEGAP = -100;
    public static final int MESSAGE_POSTAGE = -101;

    private ViewFlipper flipper;
    private Activity context;

    static {
        sectionMap = new TreeMap<String, Integer>();
        sectionMap.put("album", ViewSystem.ALBUM);
        sectionMap.put("rss", ViewSystem.FEED);
        sectionMap.put("message", MESSAGE_POSTAGE);
        sectionMap.put("html", PHONEGAP);
    }

    public ViewSystem() {
    }

    /**
     * Requires an Activity context whose layout has the main flipper; otherwise returns false, and
     * a non-Activity context leaves the context field unset.
     */
    @Override
    protected boolean doOnCreate(Context context) throws Exception {
        boolean result = false;
        if(context instanceof Activity) {
            this.context = (Activity)context;
            flipper = (ViewFlipper)this.context.findViewById(R.id.main_content_flipper);
            if(flipper != null) {
                flipper.setInAnimation(context, android.R.anim.fade_in);
                flipper.setOutAnimation(context, android.R.anim.fade_out);
            }
            result = (flipper != null);
        }
        return result;
    }

    public final View showView(int viewID) {
        // The explicit null array reaches the varargs overload as args == null, so the child's
        // existing tag is kept; a bare showView(id) call would produce an empty array and
        // overwrite it.
        return showView(viewID, (Object[]) null);
    }

    /**
     * findViewById searches the flipper's whole subtree, but indexOfChild matches only direct
     * children and returns -1 otherwise; the tag set is the whole args array.
     */
    public final View showView(int viewId, Object... args) {
        assertFlipper();
        View child = getView(viewId);
        if(args != null) {
            child.setTag(args);
        }
        int childIndex = flipper.indexOfChild(child);
        LogSystem.getLogger().info("Showing view "+viewId+" at index "+childIndex);
        flipper.setDisplayedChild(childIndex);
        return child;
    }

    public final View getView(int viewId) {
        // Re-resolves a flipper that was missing when the system was created.
        assertFlipper();
        return flipper.findViewById(viewId);
    }

    /**
     * For example "album" yields ALBUM and "html" PHONEGAP, while null or an unmapped type such as
     * "video" yields FEED.
     */
    public final int getViewForType(String type) {
        if(type != null && sectionMap.containsKey(type)) {
            return sectionMap.get(type);
        }
        return ViewSystem.FEED;
    }

    public final ViewFlipper getFlipper() {
        return flipper;
    }

    /**
     * Retries the lookup only when doOnCreate stored an Activity; a flipper that is still absent
     * leaves the field null.
     */
    private final void assertFlipper() {
        if(flipper == null && context != null) {
            flipper = (ViewFlipper)context.findViewById(R.id.main_content_flipper);
        }
    }
}
