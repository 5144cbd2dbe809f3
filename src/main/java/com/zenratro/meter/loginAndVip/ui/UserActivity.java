/*
 * Shows the current user's profile and membership state and handles the actions on that screen.
 * initViews sets up the top bar and registers the VIP launcher, then fills both sections from
 * UserManager's current user. userBtnClick compares the clicked view with cached views to open
 * password change or the VIP screen, log out, or delete the account. Logout and a successful
 * deletion both clear the session in UserManager, post a UserEvent on the default EventBus and
 * close the screen. Every view lookup goes through findCachedView, which keeps a per-activity map
 * from id to view.
 */
package com.zenratro.meter.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.zenratro.meter.R;
import com.zenratro.meter.ViewIds;
import com.zenratro.meter.base.BaseActivity;
import com.zenratro.meter.util.UserManager;
import com.zenratro.meter.util.VipTypeUtil;
import com.zenratro.meter.loginAndVip.model.AdConfigModel;
import com.zenratro.meter.loginAndVip.model.User;
import com.zenratro.meter.loginAndVip.model.UserEvent;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.rxjava.rxlife.RxLife;

import kotlin.Pair;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import org.greenrobot.eventbus.EventBus;

public final class UserActivity extends BaseActivity {
    /**
     * Registered in initViews, because the result API needs registration before the activity
     * starts; userBtnClick therefore checks it for null rather than registering on demand.
     */
    private ActivityResultLauncher<Intent> vipLauncher;
    /**
     * Created lazily by findCachedView and maps a boxed view id to the view found for it.
     */
    private HashMap viewCache;
    
    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_userinfo;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("个人中心");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftImageButton(
                R.mipmap.login_back, R.id.top_bar_left_image
        ).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        // Refresh the VIP section when the VIP screen returns RESULT_OK
        this.vipLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult result) {
                // Any other result, including back, leaves the VIP section as it was.
                if (result.getResultCode() == RESULT_OK) {
                    updateVipInfo();
                }
            }
        });
        // Both sections read the current user again here, and the launcher callback calls
        // updateVipInfo again after the VIP screen returns RESULT_OK.
        updateUserInfo();
        updateVipInfo();
    }

    /**
     * Login type "1" shows the username in both fields and offers password change, while any other
     * type shows the nickname and hides that row. The result of getCurUser is used without a null
     * check, so a current user must exist.
     */
    private final void updateUserInfo() {
        User user = UserManager.getInstance().getCurUser();
        if ("1".equals(user.getLoginType())) {
            TextView username = (TextView) findCachedView(ViewIds.username);
            username.setText(user.getUsername());
            TextView nick = (TextView) findCachedView(ViewIds.nick);
            nick.setText(user.getUsername());
            RelativeLayout changePassword = (RelativeLayout) findCachedView(ViewIds.changePassword);
            changePassword.setVisibility(View.VISIBLE);
            return;
        }
        TextView username2 = (TextView) findCachedView(ViewIds.username);
        username2.setText(user.getNickName());
        TextView nick2 = (TextView) findCachedView(ViewIds.nick);
        nick2.setText(user.getNickName());
        RelativeLayout changePassword2 = (RelativeLayout) findCachedView(ViewIds.changePassword);
        changePassword2.setVisibility(View.GONE);
    }

    /**
     * A VIP gets the renew button hidden and the type name shown. Type "0" shows an unlimited
     * label, an empty vipDay hides the day row, and any other vipDay is shown as given. A non-VIP
     * sees the renew button, a non-member state, the plain user type and zero days.
     */
    private final void updateVipInfo() {
        User user = UserManager.getInstance().getCurUser();
        if (UserManager.getInstance().isVip()) {
            TextView continueVip = (TextView) findCachedView(ViewIds.continueVip);
            continueVip.setVisibility(View.GONE);
            TextView vipState = (TextView) findCachedView(ViewIds.vipState);
            vipState.setText("已开通会员");
            TextView vipType = (TextView) findCachedView(ViewIds.vipType);
            vipType.setText(VipTypeUtil.getVipTypeName(user.getVipType()));
            // In this branch the day row's visibility is not touched, so it keeps whatever the
            // layout or an earlier call set.
            if ("0".equals(user.getVipType())) {
                TextView vipAvailableDays = (TextView) findCachedView(ViewIds.vipAvailableDays);
                vipAvailableDays.setText("长期");
                return;
            } else if (TextUtils.isEmpty(user.getVipDay())) {
                RelativeLayout limitDayLayout = (RelativeLayout) findCachedView(ViewIds.limitDayLayout);
                limitDayLayout.setVisibility(View.GONE);
                return;
            } else {
                RelativeLayout limitDayLayout2 = (RelativeLayout) findCachedView(ViewIds.limitDayLayout);
                limitDayLayout2.setVisibility(View.VISIBLE);
                TextView vipAvailableDays2 = (TextView) findCachedView(ViewIds.vipAvailableDays);
                vipAvailableDays2.setText(user.getVipDay());
                return;
            }
        } else {
            TextView continueVip2 = (TextView) findCachedView(ViewIds.continueVip);
            continueVip2.setVisibility(View.VISIBLE);
            TextView vipState2 = (TextView) findCachedView(ViewIds.vipState);
            vipState2.setText("未开通会员");
            TextView vipType2 = (TextView) findCachedView(ViewIds.vipType);
            vipType2.setText("普通用户");
            TextView vipAvailableDays3 = (TextView) findCachedView(ViewIds.vipAvailableDays);
            vipAvailableDays3.setText("0");
        }
    }

    /**
     * Checks the clicked view against each cached view in turn and acts on the first match only; a
     * view that matches none of the four does nothing.
     */
    public final void userBtnClick(View view) {
        RelativeLayout changePassword = (RelativeLayout) findCachedView(ViewIds.changePassword);
        if (view.equals(changePassword)) {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, ChangePasswordActivity.class, new Pair[0]);
            return;
        }
        TextView continueVip = (TextView) findCachedView(ViewIds.continueVip);
        if (view.equals(continueVip)) {
            // Copied to a local before the null check, so a click that arrives before initViews
            // has registered the launcher is ignored.
            ActivityResultLauncher<Intent> launcher = this.vipLauncher;
            if (launcher != null) {
                launcher.launch(new Intent(this, VipActivity.class));
                return;
            }
            return;
        }
        TextView logout = (TextView) findCachedView(ViewIds.logout);
        if (view.equals(logout)) {
            // The session is cleared before the UserEvent is posted, so subscribers that read
            // UserManager see the logged-out state.
            UserManager.getInstance().logout();
            EventBus.getDefault().post(new UserEvent());
            Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        TextView unsubscribe = (TextView) findCachedView(ViewIds.unsubscribe);
        if (view.equals(unsubscribe)) {
            showDeleteAccountDialog();
        }
    }

    /**
     * Asks for confirmation with the deletion warning as the title. Cancel only dismisses the
     * dialog, while the confirm action dismisses it first and then calls deleteAccount.
     */
    private final void showDeleteAccountDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(mContext);
        builder.setTitle("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。");
        builder.addAction("取消", UserActivity.DismissDialogListener.INSTANCE);
        builder.addAction("注销", new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                deleteAccount();
            }
        });
        builder.show();
    }

    private final void deleteAccount() {
        // Every outcome below calls hideLoading, so the loading state ends on both success and
        // failure.
        showLoading("");
        // Sends a form with the current username, the app id and the stored password.
        RxHttpFormParam delete = RxHttp.postForm("api/delAccount");
        User user = UserManager.getInstance().getCurUser();
        delete.add("username", user.getUsername());
        delete.add("appid", "YOUR_APP_ID");
        delete.add("password", user.getPassword());
        // RxLife.toMain delivers both callbacks on the main thread and ties the subscription to
        // this activity's lifecycle, so the callbacks can touch views and call finish.
        delete.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(
                new io.reactivex.rxjava3.functions.Consumer<AdConfigModel>() {
                    @Override
                    public final void accept(AdConfigModel apiModel) {
                        hideLoading();
                        // Only a response code of 200 counts as success. Any other code is handled
                        // like a network error: the user stays logged in and a retry tip appears
                        // on the top bar.
                        if (apiModel.getCode() == 200) {
                            UserManager.getInstance().logout();
                            EventBus.getDefault().post(new UserEvent());
                            Toast toast = Toast.makeText(UserActivity.this, "注销成功", Toast.LENGTH_SHORT);
                            toast.show();
                            UserActivity.this.finish();
                            return;
                        }
                        showTip((QMUITopBarLayout) findCachedView(
                                ViewIds.topBar), "注销失败，请重试"
                        );
                    }
                },
                new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        hideLoading();
                        showTip((QMUITopBarLayout) findCachedView(
                                ViewIds.topBar), "注销失败，请重试"
                        );
                    }
                }
        );
    }

    // Action listener that only closes the dialog
    static final class DismissDialogListener implements com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener {
        /**
         * A single shared instance is used for every cancel action, since the listener keeps no
         * state.
         */
        public static final DismissDialogListener INSTANCE = new DismissDialogListener();

        @Override
        public final void onClick(QMUIDialog dialog, int index) {
            dialog.dismiss();
        }
    }

    // Looks up a view once and caches it by id
    public View findCachedView(int i) {
        // A missing view is also stored as null, but reading null back makes the next call search
        // with findViewById again.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View cache = (View) this.viewCache.get(Integer.valueOf(i));
        if (cache == null) {
            cache = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), cache);
        }
        return cache;
    }
}
