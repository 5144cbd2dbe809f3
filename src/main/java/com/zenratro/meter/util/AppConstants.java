/*
 * Shared mutable defaults: a duration range of 1 to 60, an icon drawable and a minimum preview
 * size.
 */
package com.zenratro.meter.util;

import com.zenratro.meter.R;

public class AppConstants {

    public static int maxDuration = 60;
    public static int minDuration = 1;

    public static int iconRes = R.drawable.ic_icon_cat;

    public static int minPreviewSize = 1000;
}
