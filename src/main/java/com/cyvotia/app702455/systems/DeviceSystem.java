/*
 * Captures the default display's metrics and the Context's Resources once at creation and returns
 * them through getters; both are null until doOnCreate runs.
 */
package com.cyvotia.app702455.systems;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DeviceSystem extends BaseSystem {

    private DisplayMetrics displayMetrics;
    private Resources resources;
    
    @Override
    protected boolean doOnCreate(Context ctx) throws Exception {
        
        
        //set up display metrics
        displayMetrics = new DisplayMetrics();
        
        WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay(); 
        // Fills the metrics object in place; the values are a one-time snapshot, since nothing
        // here refreshes them after creation.
        display.getMetrics(displayMetrics);
        
        // Kept from the Context passed to onCreate, so it reflects that Context's configuration.
        resources = ctx.getResources();

        return true;
    }
    

    public final DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }
    
    public final Resources getResources(){
        return this.resources;
    }
}
