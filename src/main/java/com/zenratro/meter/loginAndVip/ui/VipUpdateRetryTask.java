/*
 * Runnable posted after a non-200 update reply. It reruns updateVipOnServer with the activity and
 * order number held by that callback.
 */
package com.zenratro.meter.loginAndVip.ui;

final class VipUpdateRetryTask implements Runnable {
    final VipUpdateCallback callback;

    VipUpdateRetryTask(VipUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        VipUpdateCallback owner = this.callback;
        VipActivity.submitVipUpdate(owner.activity, owner.orderNo);
    }
}
