package com.socialize.ui;

import android.app.Activity;
import android.content.Context;

import com.socialize.entity.Entity;

/**
 * Stand-in for the Socialize service's SocializeEntityLoader: what the app implements so that a
 * shared entity can be opened again.
 */
public interface SocializeEntityLoader {
    /**
     * Whether loadEntity can open this entity.
     */
    boolean canLoad(Context context, Entity entity);

    /**
     * Opens the entity from the given activity.
     */
    void loadEntity(Activity context, Entity entity);
}
