package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics service's FlurryAgent: each call writes what it is given to the
 * Android log instead of sending it.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void setContinueSessionMillis(long millis) {
        Log.i(TAG, "setContinueSessionMillis " + millis);
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "onStartSession " + context + " key [" + apiKey + "]");
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession " + context);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "logEvent " + eventId + " " + parameters);
    }

    public static void onError(String errorId, String message, String errorClass) {
        Log.i(TAG, "onError " + errorId + " [" + errorClass + "] " + message);
    }
}
