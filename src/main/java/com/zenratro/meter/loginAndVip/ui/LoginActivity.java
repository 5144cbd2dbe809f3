/*
 * Login screen. loginBtnClick dispatches taps by which view was hit: it toggles password
 * visibility, toggles the agreement checkbox, opens the protocol or privacy page, or starts
 * validateInput. validateInput requires a non-empty account, a non-empty password and a selected
 * agreement box before calling login, which posts the account, encoded password and package name
 * to api/dologin. On code 200 the returned user is saved with the encoded password, a UserEvent is
 * posted, VipActivity may be opened, and the activity finishes with RESULT_OK. fromBuy, read from
 * the launching intent, decides whether a non-VIP user goes on to VipActivity.
 */
package com.zenratro.meter.loginAndVip.ui;

import android.app.Application;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.meter.App;
import com.zenratro.meter.R;
import com.zenratro.meter.ViewIds;
import com.zenratro.meter.activity.PrivacyActivity;
import com.zenratro.meter.base.BaseActivity;
import com.zenratro.meter.loginAndVip.model.ApiModel;
import com.zenratro.meter.loginAndVip.model.User;
import com.zenratro.meter.loginAndVip.model.UserEvent;
import com.zenratro.meter.util.PasswordEncoder;
import com.zenratro.meter.util.UserManager;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import kotlin.Pair;

import java.util.HashMap;
import java.util.Objects;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 登录界面
 */
public final class LoginActivity extends BaseActivity {

    /**
     * Set from the "isBuy" intent extra in initViews and read only after a successful login.
     */
    private boolean fromBuy;
    /**
     * Created lazily by findCachedView; maps view ids to found views.
     */
    private HashMap viewCache;

    /**
     * 校验、登录
     */
    private void validateInput() {
        // Checks stop at the first failure in this order: empty account, empty password, then
        // unchecked agreement, so only one tip shows at a time.
        String account = ((EditText) findCachedView(ViewIds.etAccount)).getText().toString();
        boolean accountValid = account.length() != 0;
        View ll;
        String msg;
        if (accountValid) {
            String password = ((EditText) findCachedView(ViewIds.etPassword)).getText().toString();
            boolean passwordValid = password.length() != 0;
            if (passwordValid) {
                View agreeView = (View) findCachedView(ViewIds.agree);
                // The agreement state is the ImageView's selected flag, which loginBtnClick flips
                // each time the agreement row is tapped.
                if (((ImageView) agreeView).isSelected()) {
                    login(account, password);
                    return;
                }
                ll = findCachedView(ViewIds.agreeLayout);
                msg = "请阅读并勾选用户协议";
            } else {
                ll = findCachedView(ViewIds.agreeLayout);
                msg = "请输入密码";
            }
        } else {
            ll = findCachedView(ViewIds.agreeLayout);
            msg = "请输入账号";
        }
        // Every validation tip is anchored to the agreement row, whichever check failed.
        showTip(ll, msg);
    }

    /**
     * 登录
     *
     * @param account 账号
     * @param password 密码
     */
    private void login(String account, String password) {
        // Each callback below calls hideLoading, so the dialog closes on every outcome.
        showLoading("正在登录...");
        // Encoded once and reused on success, so the saved user keeps exactly the value that was
        // sent as pwd.
        String encodedPassword = PasswordEncoder.encode(password);
        RxHttpFormParam requestParam = RxHttp.postForm("api/dologin");
        requestParam.add("appid", "YOUR_APP_ID");
        requestParam.add("username", account);
        requestParam.add("pwd", encodedPassword);
        Application application = App.getContext();
        // The app's own package name is sent with every login request.
        requestParam.add("packageName", application.getPackageName());
        // RxLife.toMain runs the callbacks on the main thread and binds them to this activity's
        // lifecycle, so they can update views and finish.
        requestParam.asClass(ApiModel.class).to(RxLife.toMain(this))
                .subscribe(new io.reactivex.rxjava3.functions.Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                hideLoading();
                int code = apiModel.getCode();
                // Only 200 is success; other codes show the server message or a generic tip and
                // keep the screen open.
                if (code == 200) {
                    Toast toast = Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT);
                    toast.show();
                    User user = apiModel.getObj();
                    // The returned user gets the encoded password before it is saved, so later
                    // calls such as the password change send matching credentials.
                    user.setPassword(encodedPassword);
                    UserManager.getInstance().saveUser(user);
                    // Posted after saveUser, so any subscriber that reads the current user sees
                    // the one just saved.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                    // Opens the VIP page only when this login came from a purchase flow and the
                    // user is not yet VIP; for example fromBuy true with isVip 1 skips it and just
                    // finishes.
                    if (fromBuy && user.getIsVip() == 0) {
                        // 是从购买 跳转过来的，跳转到会员购买界面
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(LoginActivity.this, VipActivity.class, new Pair[0]);
                    }
                    // Set on every successful login, whether or not the VIP page was opened, so
                    // the caller can tell a login happened.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // An empty or null message is replaced by a generic network tip.
                    if (TextUtils.isEmpty(apiModel.getMsg())) {
                        View agreeLayout = (View) findCachedView(ViewIds.agreeLayout);
                        showTip(agreeLayout, "网络异常，请重试！");
                    } else {
                        View agreeLayout = (View) findCachedView(ViewIds.agreeLayout);
                        showTip(agreeLayout, apiModel.getMsg());
                    }
                }
            }
        }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        // Network or parse failures end here; the dialog is dismissed before the
                        // tip.
                        hideLoading();
                        View agreeLayout = (View) findCachedView(ViewIds.agreeLayout);
                        showTip(agreeLayout, "登录失败");
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    protected void initViews() {
        // 页面 topbar 处理
         QMUITopBarLayout topBar = (QMUITopBarLayout) findCachedView(ViewIds.topBar);
        topBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        finish();
                    }
                });
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setBottomDividerAlpha(0);
        // Defaults to false when the extra is absent, so an ordinary login never opens the VIP
        // page.
        fromBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // Lets the user leave this screen by swiping back, in addition to the top-bar back button.
        return true;
    }

    /**
     * Same memoizing lookup as in the password screen: first call per id runs findViewById and
     * stores it, later calls reuse it; a null result is looked up again next time.
     */
    public View findCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        View view2;
        if (view == null) {
            view2 = this.findViewById(i);
            viewCache.put(i, view2);
        } else {
            view2 = view;
        }
        return (View) view2;
    }

    /**
     * Dispatches by comparing the tapped view with cached views; a view matching none of them does
     * nothing.
     */
    public final void loginBtnClick(View v) {
        ImageButton ibTransport;
        EditText edt;
        TransformationMethod method;
        if (Objects.equals(v, (QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp))) {
            ibTransport = (ImageButton) findCachedView(ViewIds.passwordOp);
            // Flips the selected flag, which then drives both the icon and whether the password is
            // shown.
            ibTransport.setSelected(!((QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp)).isSelected());
            ibTransport = (ImageButton) findCachedView(ViewIds.passwordOp);
            // Selected means visible: HideReturnsTransformationMethod shows the text, while
            // PasswordTransformationMethod masks it.
            if (ibTransport.isSelected()) {
                ((QMUIAlphaImageButton) this.findCachedView(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                edt = (EditText) findCachedView(ViewIds.etPassword);
                method = HideReturnsTransformationMethod.getInstance();
            } else {
                ((QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                edt = (EditText) findCachedView(ViewIds.etPassword);
                method = PasswordTransformationMethod.getInstance();
            }
            // After switching the method, the cursor is set to the end of the text so typing
            // continues after the last character.
            edt.setTransformationMethod(method);
            ((EditText) findCachedView(ViewIds.etPassword)).setSelection(((EditText) findCachedView(ViewIds.etPassword)).length());
        } else if (Objects.equals(v, (QMUIAlphaImageButton) findCachedView(ViewIds.loginButton))) {
            // Login runs only through validation, so the request is never sent with an empty field
            // or an unchecked agreement.
            validateInput();
        } else if (Objects.equals(v, (LinearLayout) findCachedView(ViewIds.agreeLayout))) {
            ((ImageView) findCachedView(ViewIds.agree)).setSelected(!((ImageView) findCachedView(ViewIds.agree)).isSelected());
            // The icon is chosen from the new selected state so the checkbox image always matches
            // what validateInput will read.
            boolean selected = ((ImageView) findCachedView(ViewIds.agree)).isSelected();
            ((ImageView) findCachedView(ViewIds.agree))
                    .setImageResource(selected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (Objects.equals(v, (TextView) findCachedView(ViewIds.protocolText))) {
            // The protocol text opens PrivacyActivity with 0 and the privacy text with 1; those
            // two values are the only difference between the branches.
            PrivacyActivity.Companion.start(this, 0);
        } else if (Objects.equals(v, (TextView) findCachedView(ViewIds.privacyText))) {
            PrivacyActivity.Companion.start(this, 1);
        }
    }
}
