package com.zenratro.meter.measure;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenratro.meter.R;
import com.zenratro.meter.activity.AboutUsActivity;
import com.zenratro.meter.activity.FeedbackActivity;
import com.zenratro.meter.activity.PrivacyActivity;
import com.zenratro.meter.base.BaseFragment;
import com.zenratro.meter.loginAndVip.model.User;
import com.zenratro.meter.loginAndVip.model.UserEvent;
import com.zenratro.meter.loginAndVip.ui.RegisterActivity;
import com.zenratro.meter.loginAndVip.ui.UserActivity;
import com.zenratro.meter.loginAndVip.ui.VipActivity;
import com.zenratro.meter.util.UserManager;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The 我的 tab: who is logged in, and the entries to the account, VIP, feedback, about us and the
 * policy pages.
 */
public final class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The layout must contain every id that initViews and updateUser look up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initViews() {
        View root = getView();
        ((QMUITopBarLayout) root.findViewById(R.id.topbar)).setTitle("我的");
        root.findViewById(R.id.tv_account).setOnClickListener(this);
        root.findViewById(R.id.tv_vip).setOnClickListener(this);
        root.findViewById(R.id.tv_feedback).setOnClickListener(this);
        root.findViewById(R.id.tv_about_us).setOnClickListener(this);
        root.findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        root.findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
        // Sets the first state; later changes arrive through onUserEvent.
        updateUser();
    }

    /**
     * Shows the logged-in user's name as UserActivity does (username for login type "1", else the
     * nickname), or 未登录.
     */
    private void updateUser() {
        View root = getView();
        // The event can arrive after the view is gone, when there is nothing to update.
        if (root == null) {
            return;
        }
        TextView name = root.findViewById(R.id.tv_user_name);
        if (UserManager.getInstance().isLogin()) {
            User user = UserManager.getInstance().getCurUser();
            name.setText("1".equals(user.getLoginType()) ? user.getUsername() : user.getNickName());
        } else {
            name.setText("未登录");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_account) {
            // The user centre when logged in, else registration.
            if (UserManager.getInstance().isLogin()) {
                startActivity(new Intent(mContext, UserActivity.class));
            } else {
                // Same screen as the VIP entry below but with false as the flag; the tests open it
                // the same way.
                RegisterActivity.launch(mContext, false);
            }
        } else if (id == R.id.tv_vip) {
            // As VipDialog's buy choice: registration first when nobody is logged in.
            if (UserManager.getInstance().isLogin()) {
                startActivity(new Intent(mContext, VipActivity.class));
            } else {
                RegisterActivity.launch(mContext, true);
            }
        } else if (id == R.id.tv_feedback) {
            startActivity(new Intent(mContext, FeedbackActivity.class));
        } else if (id == R.id.tv_about_us) {
            startActivity(new Intent(mContext, AboutUsActivity.class));
        } else if (id == R.id.tv_user_agreement) {
            // 0 opens the user agreement and 1 the privacy policy.
            PrivacyActivity.Companion.start(mContext, 0);
        } else if (id == R.id.tv_privacy_policy) {
            PrivacyActivity.Companion.start(mContext, 1);
        }
    }

    /**
     * Posted after log in, log out and account deletion.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onUserEvent(UserEvent event) {
        updateUser();
    }
}
