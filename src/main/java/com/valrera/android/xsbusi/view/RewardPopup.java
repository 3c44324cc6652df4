/*
 * Shows an OK-only dialog with the amount on the activity passed to XSAdSdk.init; runOnUiThread
 * lets callers on any thread use it, and init must come first.
 */
package com.valrera.android.xsbusi.view;

import android.app.Activity;
import android.app.AlertDialog;

import com.valrera.android.xsbusi.XSAdSdk;

public class RewardPopup {

    public static void showRewardPopup(int source, final int amount) {
        final Activity activity = XSAdSdk.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setMessage("恭喜获得 " + amount).setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }
}
