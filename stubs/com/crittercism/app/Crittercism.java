package com.crittercism.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the Crittercism crash report service: each call writes what it is given to the
 * Android log instead of sending it.
 */
public final class Crittercism {
    private static final String TAG = "Crittercism";

    public static void init(Context context, String appId, String key, String secret) {
        Log.i(TAG, "init " + context + " id [" + appId + "] key [" + key + "] secret [" + secret + "]");
    }

    public static void setMetadata(JSONObject data) {
        Log.i(TAG, "setMetadata " + data);
    }
}
