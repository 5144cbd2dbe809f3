/*
 * Runs on the UI thread with a WeChat result. Code 0 goes on to the server membership update for
 * the stored order number, with loading still shown. Any other code hides loading and passes the
 * returned message to showTip with the top bar.
 */
package com.zenratro.meter.loginAndVip.ui;

import com.zenratro.meter.ViewIds;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

final class WechatPayResultTask implements Runnable {
    final WechatPayCallback callback;
    final int code;
    final String message;

    WechatPayResultTask(WechatPayCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        if (code == 0) {
            VipActivity.submitVipUpdate(callback.activity, callback.orderNo);
        } else {
            VipActivity.dismissLoading(callback.activity);
            VipActivity activity = callback.activity;
            VipActivity.displayErrorTip(activity, (QMUITopBarLayout) activity.findCachedView(ViewIds.topBar), message);
        }
    }
}
