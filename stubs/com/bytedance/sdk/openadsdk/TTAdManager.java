// Plain stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): no network, no ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
