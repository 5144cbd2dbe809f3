package com.zenratro.meter.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.zenratro.meter.base.BaseActivity;

import java.util.List;

/**
 * Base of the screens with ads: a banner on request and a full-screen ad on resume once the
 * interval has passed.
 */
public abstract class AdActivity extends AppCompatActivity {

    // minimum time between two full-screen ads; LauncherActivity sets it from the config
    public static long adIntervalMillis = 2 * 60 * 1000L;
    // when the last full-screen or reward ad was shown
    public static long lastFullScreenAdTime;

    protected Activity mContext;

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initData() {
    }

    protected void refreshPage() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        // initView runs after setContentView, so its findViewById calls find the layout.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshPage();
        // lastFullScreenAdTime starts at 0, so the first resume passes. With the 2-minute default,
        // a resume 90 s after the last ad shows none; at 120 s or later one loads.
        if (adsOn() && System.currentTimeMillis() - lastFullScreenAdTime >= adIntervalMillis) {
            showFullScreenAd();
        }
    }

    // vipUnlocked true means no ads
    private static boolean adsOn() {
        return !AdConfig.vipUnlocked;
    }

    public void showBannerAd(final ViewGroup container) {
        if (!adsOn()) {
            return;
        }
        float width = ScreenUtils.getWidthDp(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getBannerCodeId())
                .setExpressViewAcceptedSize(width, width * 90 / 600)
                .build();
        AdManager2.getAdManager().createAdNative(this).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result leaves the container as it was.
                if (ads.isEmpty()) {
                    return;
                }
                TTNativeExpressAd ad = ads.get(0);
                // Any earlier banner is removed, so banners from repeated loads don't stack.
                container.removeAllViews();
                container.addView(ad.getExpressAdView());
                ad.render();
            }
        });
    }

    private void showFullScreenAd() {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getInterstitialCodeId())
                .setExpressViewAcceptedSize(ScreenUtils.getWidthDp(this), ScreenUtils.getHeightDp(this, ScreenUtils.getHeightPx(this)))
                .build();
        AdManager2.getAdManager().createAdNative(this).loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if (ad == null) {
                    return;
                }
                // The time is stamped only when an ad has loaded, so a failed load does not
                // restart the interval.
                lastFullScreenAdTime = System.currentTimeMillis();
                ad.showFullScreenVideoAd(AdActivity.this);
            }

            @Override
            public void onFullScreenVideoCached() {
            }
        });
    }

    public void showTip(View anchor, String msg) {
        BaseActivity.showTipDialog(this, anchor, msg);
    }
}
