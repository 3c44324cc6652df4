/*
 * init stores the activity and server base URL that services and popups read statically, then
 * builds InitConfigService, whose constructor starts the config fetch. showAd forwards to
 * AdManager.
 */
package com.valrera.android.xsbusi;

import android.app.Activity;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.manager.AdManager;
import com.valrera.android.xsbusi.service.InitConfigService;

public class XSAdSdk {

    public interface VideoRewardCallback {
        void onAdCD();

        void onAdError();

        void onAdOver();

        void onAdOver(String list);

        void onAdPlay();
    }

    private static Activity activity;

    private static String serverUrl;

    public static void init(Activity activity, String serverUrl) {
        XSAdSdk.activity = activity;
        XSAdSdk.serverUrl = serverUrl;
        // Must follow both assignments, since the fetch URL is read now; a second init reuses the
        // cached service and sends nothing unless ServiceManager was cleared.
        ServiceManager.getService(InitConfigService.class);
    }

    public static Activity getActivity() {
        return activity;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void showAd(AdData adData, VideoRewardCallback callback) {
        AdManager.showAd(adData, callback);
    }
}
