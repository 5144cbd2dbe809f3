package com.zenratro.meter.ads;

import android.content.Context;

/**
 * Screen sizes for the ad slots.
 */
public class ScreenUtils {

    public static float getWidthDp(Context context) {
        // For example, 1080 px at density 3.0 gives 360 dp.
        return getWidthPx(context) / context.getResources().getDisplayMetrics().density;
    }

    public static int getWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getHeightDp(Context context, int px) {
        // The height in px is passed in, so a caller can convert any height, not just the
        // screen's.
        return px / context.getResources().getDisplayMetrics().density;
    }
}
