/*
 * Receives the WeChat unified-order result and moves it onto the UI thread with runOnUiThread.
 * There, WechatPayResultTask acts on it using the order number kept here.
 */
package com.zenratro.meter.loginAndVip.ui;

import com.zenratro.meter.loginAndVip.wechatpay.OnRequestListener;

final class WechatPayCallback implements OnRequestListener {
    final VipActivity activity;

    final String orderNo;

    WechatPayCallback(VipActivity activity, String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    @Override
    public final void onCallback(final int code, final String message) {
        this.activity.runOnUiThread(new WechatPayResultTask(this, code, message));
    }

}
