/*
 * Starts AudioService on creation and keeps the intent and Context so stopAudioService can stop
 * that same service later.
 */
package com.cyvotia.app702455.systems;

import android.content.Context;
import android.content.Intent;

import com.cyvotia.app702455.media.audio.AudioService;

public class AudioSystem extends BaseSystem {

    private Context context;
    private Intent audioServiceIntent = null;

    @Override
    protected boolean doOnCreate(Context ctx) throws Exception {
      
        this.audioServiceIntent = new Intent(ctx, AudioService.class);
        ctx.startService(this.audioServiceIntent);
        this.context = ctx;

        return true;
    }

    public final void stopAudioService(){
        // Context is set only after the service start succeeds, so stopping before onCreate does
        // nothing.
        if (this.context != null) {
            context.stopService(this.audioServiceIntent);
        }
    }
}
