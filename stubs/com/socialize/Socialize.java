package com.socialize;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Socialize service's lifecycle hooks: each one writes the activity it was told
 * about to the Android log.
 */
public final class Socialize {
    private static final String TAG = "Socialize";

    public static void onCreate(Activity context, Bundle savedInstanceState) {
        Log.i(TAG, "onCreate " + context);
    }

    public static void onPause(Activity context) {
        Log.i(TAG, "onPause " + context);
    }

    public static void onResume(Activity context) {
        Log.i(TAG, "onResume " + context);
    }

    public static void onDestroy(Activity context) {
        Log.i(TAG, "onDestroy " + context);
    }
}
