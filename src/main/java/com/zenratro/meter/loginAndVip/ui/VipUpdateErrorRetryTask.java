/*
 * Runnable posted after an update error. It reruns updateVipOnServer with the activity and order
 * number held by the error callback.
 */
package com.zenratro.meter.loginAndVip.ui;

final class VipUpdateErrorRetryTask implements Runnable {
    final VipUpdateErrorCallback callback;

    VipUpdateErrorRetryTask(VipUpdateErrorCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        VipUpdateErrorCallback owner = this.callback;
        VipActivity.submitVipUpdate(owner.activity, owner.orderNo);
    }
}
