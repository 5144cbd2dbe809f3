// Plain stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): no network, no ads.
// Init always succeeds; splash, banner and full-screen loads answer "no ad" (onError) on the main
// thread; a reward video loads and, when shown, reports that it was watched (onRewardVerify true).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {

    /** The SDK's "no ad to show" error code. */
    static final int NO_AD = 20001;

    private static boolean initSuccess;

    private TTAdSdk() {
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    /** Initialises at once and answers success. */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        initSuccess = true;
        callback.success();
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return new AdManager();
    }

    private static final class AdManager implements TTAdManager {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new AdNative();
        }
    }

    /** Answers each load on the main thread, after the load call has returned, as the SDK does. */
    private static final class AdNative implements TTAdNative {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
            handler.post(() -> listener.onError(NO_AD, "no ad"));
        }

        @Override
        public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
            handler.post(() -> {
                listener.onRewardVideoAdLoad(new RewardVideoAd());
                listener.onRewardVideoCached();
            });
        }

        @Override
        public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            handler.post(() -> listener.onError(NO_AD, "no ad"));
        }

        @Override
        public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
            handler.post(() -> listener.onError(NO_AD, "no ad"));
        }
    }

    /** A reward video with nothing to play: showing it reports shown, completed, rewarded and closed. */
    private static final class RewardVideoAd implements TTRewardVideoAd {
        private RewardAdInteractionListener listener;

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onRewardVerify(true, 1, "", 0, "");
            listener.onAdClose();
        }
    }
}
