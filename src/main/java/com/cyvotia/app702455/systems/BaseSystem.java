/*
 * Base lifecycle for app systems. onCreate and onDestroy are final and guard the subclass hooks
 * with the created flag, so repeated calls run each hook once per cycle; the other callbacks are
 * empty defaults.
 */
package com.cyvotia.app702455.systems;

import android.content.Context;

public abstract class BaseSystem implements IAppSystem {

    boolean created = false;

    @Override
    public final void onCreate(Context ctx) throws Exception {
        if (!created){
            // If doOnCreate returns false or throws, created stays false, so a later onCreate runs
            // it again.
            this.created = doOnCreate(ctx);
        }
    }

    @Override
    public final void onDestroy(Context ctx) throws Exception {
        if (created){
            // Cleared before the hook runs, so a throwing doOnDestroy still counts as destroyed.
            created = false;
            doOnDestroy(ctx);
        }
    }
    
    @Override
    public void onStart(Context ctx) throws Exception {}

    @Override
    public void onStop(Context ctx) throws Exception {}

    @Override
    public void onPause(Context ctx) throws Exception {}

    @Override
    public void onResume(Context ctx) throws Exception {}
    
    @Override
    public boolean isAutoInit() {
        return true;
    }

    protected void doOnDestroy(Context ctx) throws Exception {}

    protected abstract boolean doOnCreate(Context ctx) throws Exception;
}
