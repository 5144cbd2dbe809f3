/*
 * Applies the same retry-then-fallback as VipUpdateCallback, but for an update request that failed
 * with an exception, so there is no success branch. While retryCount is above zero, each error
 * decrements it and reposts the update one second later. At zero, the current user is marked VIP
 * with the selected tier and order number and passed to finishVipOpen.
 */
package com.zenratro.meter.loginAndVip.ui;

import com.zenratro.meter.ViewIds;
import com.zenratro.meter.loginAndVip.model.User;
import com.zenratro.meter.util.UserManager;
import com.zenratro.meter.util.VipTypeUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import io.reactivex.rxjava3.functions.Consumer;

final class VipUpdateErrorCallback<T> implements Consumer<Throwable> {
    final VipActivity activity;

    final String orderNo;

    VipUpdateErrorCallback(VipActivity activity, String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    @Override
    public final void accept(Throwable err) {
        VipActivity.dismissLoading(activity);
        if (VipActivity.getRetryCount(activity) > 0) {
            // retry the server update a second later
            VipActivity owner = activity;
            // The counter lives on the activity and is shared with VipUpdateCallback, so bad
            // replies and errors draw from the same budget.
            VipActivity.setRetryCount(owner, VipActivity.getRetryCount(owner) - 1);
            ((QMUITopBarLayout) activity.findCachedView(ViewIds.topBar)).postDelayed(new VipUpdateErrorRetryTask(this), 1000L);
        } else {
            // retries used up: mark the current user as VIP locally
            VipActivity.dismissLoading(activity);
            UserManager userManager = UserManager.getInstance();
            User user = userManager.getCurUser();
            user.setIsVip(1);
            user.setVipType(VipTypeUtil.toVipType(VipActivity.getCurVipType(activity)));
            user.setOrderNo(orderNo);
            user.setOpenVipFaild(true);
            VipActivity.finishVipOpen(activity, user);
        }

    }
}
