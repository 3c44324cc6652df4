// Stand-in for the TrackingIO analytics service: it sends nothing and only logs each key event.
package com.valrera.android.sdk.manager;

import android.util.Log;

public class TrackingIOHelper {

    public static void reportKeyEvent(int level) {
        Log.i("TrackingIOHelper", "key event level=" + level);
    }
}
