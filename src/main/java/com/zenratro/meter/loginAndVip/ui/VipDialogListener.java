/*
 * Callbacks for VipDialog: access when already VIP, or an ad request.
 */
package com.zenratro.meter.loginAndVip.ui;

public interface VipDialogListener {
    void onVipGranted();

    void onShowAd();
}
