/*
 * Handles the server's reply to the membership update sent after payment. A 200 reply takes the
 * returned user, gives it the stored password and passes it to finishVipOpen. Any other code
 * retries after one second while retryCount is above zero. Otherwise it marks the current user as
 * a member locally and finishes with that user.
 */
package com.zenratro.meter.loginAndVip.ui;

import com.zenratro.meter.ViewIds;
import com.zenratro.meter.loginAndVip.model.ApiModel;
import com.zenratro.meter.loginAndVip.model.User;
import com.zenratro.meter.util.UserManager;
import com.zenratro.meter.util.VipTypeUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import io.reactivex.rxjava3.functions.Consumer;

final class VipUpdateCallback<T> implements Consumer<ApiModel> {
    final VipActivity activity;

    final String orderNo;

    VipUpdateCallback(VipActivity activity, String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    @Override
    public final void accept(ApiModel apiModel) {
        // Loading is hidden even before a retry, so later attempts run without the indicator.
        VipActivity.dismissLoading(activity);
        User user;
        if (apiModel.getCode() == 200) {
            user = apiModel.getObj();
            UserManager userManager = UserManager.getInstance();
            User curUser = userManager.getCurUser();
            // Copies the stored password into the returned user before that user replaces the
            // current one.
            user.setPassword(curUser.getPassword());
        } else if (VipActivity.getRetryCount(this.activity) > 0) {
            // retry the server update a second later
            int currentRetry = VipActivity.getRetryCount(activity);
            VipActivity.setRetryCount(activity, currentRetry - 1);
            QMUITopBarLayout topBar = (QMUITopBarLayout) activity.findCachedView(ViewIds.topBar);
            topBar.postDelayed(new VipUpdateRetryTask(this), 1000L);
            return;
        } else {
            // retries used up: mark the current user as VIP locally
            VipActivity.dismissLoading(activity);
            UserManager userManager = UserManager.getInstance();
            user = userManager.getCurUser();
            user.setIsVip(1);
            user.setVipType(VipTypeUtil.toVipType(VipActivity.getCurVipType(activity)));
            user.setOrderNo(this.orderNo);
            user.setOpenVipFaild(true);
        }
        VipActivity.finishVipOpen(this.activity, user);

    }
}
