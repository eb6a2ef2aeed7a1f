/*
 * Chooses an external storage manager by platform level: ExternalStorageManagerAPI8 on Froyo (API
 * 8) and later, ExternalStorageManager before it. The manager is built once, kept across repeated
 * creates, and cleared on destroy, so getManager returns null after destroy until the next create.
 */
package com.cyvotia.app702455.systems;

import android.content.Context;
import android.os.Build;

import com.cyvotia.app702455.storage.ExternalStorageManager;
import com.cyvotia.app702455.storage.ExternalStorageManagerAPI8;
import com.cyvotia.app702455.storage.IStorageManager;

public class StorageSystem extends BaseSystem {
    private IStorageManager manager;

    @Override
    protected boolean doOnCreate(Context context) throws Exception {
        if(manager == null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                manager = new ExternalStorageManagerAPI8();
            }
            else {
                manager = new ExternalStorageManager();
            }
        }
        return true;
    }

    @Override
    protected void doOnDestroy(Context context) throws Exception {
        this.manager = null;
    }

    public IStorageManager getManager() {
        return manager;
    }
}
