// Plain stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): no network, no ads.
// Loads of full-screen videos answer "no ad", so no such ad is ever made.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {

    void showFullScreenVideoAd(Activity activity);
}
