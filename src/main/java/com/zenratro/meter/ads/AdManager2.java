package com.zenratro.meter.ads;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.zenratro.meter.App;

/**
 * Starts the ad SDK with the stored app id and hands out its manager.
 */
public class AdManager2 {

    public static void init(TTAdSdk.InitCallback callback) {
        Context context = App.getContext();
        // The app name is the manifest label.
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(AdConfig.getAppId())
                .appName(appName)
                .build(), callback);
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }
}
