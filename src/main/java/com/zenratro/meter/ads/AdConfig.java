package com.zenratro.meter.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenratro.meter.App;

/**
 * Ad ids kept across starts, and the ad switches of this session.
 */
public class AdConfig {

    // true: no ads (set by the config, a failed ad init, or a VIP purchase)
    public static boolean vipUnlocked;
    // the config's vacation value, which picks the full-screen ad interval
    public static int sessionFlag;

    private static SharedPreferences prefs() {
        // All values live in one private "ad_config" file. The static switches above are not
        // stored and start over with each process.
        return App.getContext().getSharedPreferences("ad_config", Context.MODE_PRIVATE);
    }

    private static String get(String key, String def) {
        return prefs().getString(key, def);
    }

    private static void set(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        prefs().edit().putString(key, value).apply();
    }

    // "1" means no app id has been stored yet
    public static String getAppId() {
        return get("appId", "1");
    }

    public static void setAppId(String appId) {
        set("appId", appId);
    }

    public static String getRewardCodeId() {
        // Until an id is stored, these getters return an empty string.
        return get("rewardCodeId", "");
    }

    public static void setRewardCodeId(String rewardCodeId) {
        set("rewardCodeId", rewardCodeId);
    }

    public static String getChannel() {
        return get("channel", "");
    }

    public static void setChannel(String channel) {
        set("channel", channel);
    }

    public static String getInterstitialCodeId() {
        return get("interstitialCodeId", "");
    }

    public static void setInterstitialCodeId(String interstitialCodeId) {
        set("interstitialCodeId", interstitialCodeId);
    }

    public static String getBannerCodeId() {
        return get("bannerCodeId", "");
    }

    public static void setBannerCodeId(String bannerCodeId) {
        set("bannerCodeId", bannerCodeId);
    }
}
