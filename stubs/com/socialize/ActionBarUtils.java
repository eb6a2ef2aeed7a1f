package com.socialize;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.socialize.entity.Entity;
import com.socialize.ui.actionbar.ActionBarOptions;

/**
 * Stand-in for the Socialize service's ActionBarUtils: puts a plain bar naming the entity above
 * the given layout.
 */
public final class ActionBarUtils {

    /**
     * Inflates the layout and returns it under a bar that shows the entity's display name. The
     * listener, when given, is told of taps on the bar.
     */
    public static View showActionBar(Activity parent, int layoutId, Entity entity,
            ActionBarOptions options, View.OnClickListener listener) {
        LinearLayout layout = new LinearLayout(parent);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView bar = new TextView(parent);
        bar.setText(entity.getDisplayName());
        bar.setPadding(8, 8, 8, 8);
        bar.setBackgroundColor(Color.LTGRAY);
        bar.setOnClickListener(listener);
        layout.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View content = LayoutInflater.from(parent).inflate(layoutId, null);
        if (options.isAddScrollView()) {
            ScrollView scrollView = new ScrollView(parent);
            scrollView.addView(content);
            content = scrollView;
        }
        // The layout takes all the height below the bar.
        layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        return layout;
    }
}
