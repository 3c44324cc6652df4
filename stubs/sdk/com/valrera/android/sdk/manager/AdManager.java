// Stand-in for the ad service: it shows no ad, logs each ad it is asked to show and reports it played and over.
package com.valrera.android.sdk.manager;

import android.util.Log;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.XSAdSdk;

public class AdManager {

    public static void showAd(AdData adData, XSAdSdk.VideoRewardCallback callback) {
        Log.i("AdManager", "show ad type=" + adData.getType() + " id=" + adData.getId() + " source=" + adData.getSource());
        callback.onAdPlay();
        callback.onAdOver();
    }
}
