/*
 * Runs a registration screen where a user either signs up with an account and password or signs in
 * through WeChat, then stores the returned user and closes. Clicks arrive in registerBtnClick,
 * which toggles password visibility or the agreement checkbox, opens policy pages, or starts
 * checkRegisterForm (then doRegister) or startWechatAuth. The WeChat path is an asynchronous
 * chain: the authorization code is exchanged for an access token, the token fetches the profile,
 * and the profile is registered with the openid as username and password, falling back to
 * loginWithPassword when the server answers code 1. Each successful path saves the user with its
 * encoded password through UserManager, posts a UserEvent, opens VipActivity when isBuy is set and
 * the user is not VIP, and finishes. Views are looked up through findViewCached, which memoizes
 * findViewById results in viewCache.
 */
package com.zenratro.meter.loginAndVip.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.zenratro.meter.App;
import com.zenratro.meter.R;
import com.zenratro.meter.ViewIds;
import com.zenratro.meter.activity.PrivacyActivity;
import com.zenratro.meter.base.BaseActivity;
import com.zenratro.meter.util.PasswordEncoder;
import com.zenratro.meter.util.UserManager;
import com.zenratro.meter.util.WechatAuth;
import com.zenratro.meter.loginAndVip.model.ApiModel;
import com.zenratro.meter.loginAndVip.model.User;
import com.zenratro.meter.loginAndVip.model.UserEvent;
import com.zenratro.meter.loginAndVip.wechatpay.WechatLoginModel;
import com.zenratro.meter.loginAndVip.wechatpay.WechatUserInfo;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import io.reactivex.rxjava3.functions.Consumer;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;
import kotlin.Pair;
import kotlin.TuplesKt;
import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 描述: 注册页面
 */
public final class RegisterActivity extends BaseActivity {

    /**
     * Single shared instance whose start method is the target of the static launch helper.
     */
    public static final Companion companion = new Companion();

    /**
     * Read from the launching intent in initViews and false when absent. It is forwarded to
     * LoginActivity and, after any successful sign-up or login, decides whether a user with
     * getIsVip() of 0 is sent on to VipActivity.
     */
    private boolean isBuy;


    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_register;
    }

    @Override
    protected boolean isTransparentBar() {
        return true;
    }

    /**
     * Builds the top bar (back button, right text button that opens LoginActivity), prepares the
     * result launcher that closes this screen, registers the WeChat API handle and reads the isBuy
     * extra.
     */
    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public final void onClick(View it) {
                RegisterActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setBottomDividerAlpha(0);
        
        // registerForActivityResult must be called before the activity reaches STARTED, so the
        // launcher is created here during setup and captured by the click listener below rather
        // than created on click.
        final ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {

            @Override
            public final void onActivityResult(ActivityResult it) {
                // RESULT_OK from LoginActivity closes this screen as well; any other result, such
                // as a back press, leaves the user here.
                if (it.getResultCode() == RESULT_OK) {
                    RegisterActivity.this.finish();
                }
            }
        });
        
        Button btnRight = ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addRightTextButton("密码登录", R.id.top_bar_right_text);
        btnRight.setTextColor(Color.parseColor("#AEAEAE"));
        
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public final void onClick(View it) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                // isBuy is read when the button is clicked, so the value assigned at the end of
                // initViews is already in place; it is passed under the same "isBuy" key this
                // screen reads.
                intent.putExtra("isBuy", RegisterActivity.this.isBuy);
                launcher.launch(intent);
            }
        });
        
        // The handle is created and registered with the app id only locally; startWechatAuth
        // registers separately through WechatAuth.
        IWXAPI wechatLogin = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wechatLogin.registerApp("YOUR_WECHAT_APP_ID");
        
        isBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    /**
     * Dispatches by comparing v by identity with each cached view; this works because
     * findViewCached hands back the same instance for an id once it has been found. A view that
     * matches none of the branches is ignored.
     */
    public final void registerBtnClick(View v) {
        if (v == (QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp)) {
            // 显示或隐藏密码 1
            QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp);
            // Flips the toggle; selected means the password is shown as plain text and the icon
            // switches to the "show" image.
            passwordOp.setSelected(!((QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp)).isSelected());
            QMUIAlphaImageButton passwordOp2 = (QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp);
            if (passwordOp2.isSelected()) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                EditText editText = (EditText) findViewCached(ViewIds.et_password);
                editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                EditText editText2 = (EditText) findViewCached(ViewIds.et_password);
                editText2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            EditText et_password = (EditText) findViewCached(ViewIds.et_password);
            // Changing the transformation method can move the cursor, so it is put back after the
            // last character; for "abc123" the selection becomes 6.
            et_password.setSelection(((EditText) findViewCached(ViewIds.et_password)).length());
        } else if (v == (QMUIAlphaImageButton) findViewCached(ViewIds.password1Op)) {
            // 显示或隐藏密码 2
            QMUIAlphaImageButton password1Op = (QMUIAlphaImageButton) findViewCached(ViewIds.password1Op);
            // Same toggle as above, applied to the confirmation field and its own button.
            password1Op.setSelected(!((QMUIAlphaImageButton) findViewCached(ViewIds.password1Op)).isSelected());
            QMUIAlphaImageButton password1Op2 = (QMUIAlphaImageButton) findViewCached(ViewIds.password1Op);
            if (password1Op2.isSelected()) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_show);
                EditText editText3 = (EditText) findViewCached(ViewIds.et_password1);
                editText3.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_hide);
                EditText editText4 = (EditText) findViewCached(ViewIds.et_password1);
                editText4.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            EditText et_password1 = (EditText) findViewCached(ViewIds.et_password1);
            et_password1.setSelection(((EditText) findViewCached(ViewIds.et_password1)).length());
        } else if (v == (QMUIAlphaImageButton) findViewCached(ViewIds.register)) {
            // 注册
            checkRegisterForm();
        } else if (v == (QMUIAlphaImageButton) findViewCached(ViewIds.wechatLogin)) {
            // 微信登录
            startWechatAuth();
        } else if (v == (LinearLayout) findViewCached(ViewIds.agreeLayout)) {
            ImageView agree = (ImageView) findViewCached(ViewIds.agree);
            ImageView agree2 = (ImageView) findViewCached(ViewIds.agree);
            // The new checkbox state is the opposite of the current one; both checkRegisterForm
            // and startWechatAuth read this selected flag as the agreement being accepted.
            agree.setSelected(!agree2.isSelected());
            ImageView agree3 = (ImageView) findViewCached(ViewIds.agree);
            boolean selected = agree3.isSelected();
            ((ImageView) findViewCached(ViewIds.agree)).setImageResource(selected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (v == (TextView) findViewCached(ViewIds.userAgreement)) {
            // Opens PrivacyActivity with 0 for the user-agreement view and 1 for the
            // privacy-policy view below.
            PrivacyActivity.Companion.start(this, 0);
        } else if (v == (TextView) findViewCached(ViewIds.privacyPolicy)) {
            PrivacyActivity.Companion.start(this, 1);
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure with a tip under the agreement
     * row: empty account, account shorter than 6, empty password, password shorter than 6,
     * confirmation mismatch, unchecked agreement. Nothing is trimmed, so spaces count toward
     * length. For example, account "abc12" has length 5 and fails at the second check before the
     * password is read.
     */
    private final void checkRegisterForm() {
        EditText et_account = (EditText) findViewCached(ViewIds.et_account);
        String mobile = et_account.getText().toString();
        // Becomes 1 only when the agreement checkbox is selected; 0 leads to the agreement tip
        // instead of registration.
        int i = 0;

        if (mobile.length() == 0) {
            showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "请输入账号");
            return;
        }
        if (mobile.length() < 6) {
            showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "账号的长度不能少于6个字符");
            return;
        }
        EditText et_password = (EditText) findViewCached(ViewIds.et_password);
        String password = et_password.getText().toString();
        if (password.length() == 0) {
            showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "请输入密码");
            return;
        }
        if(password.length() < 6 ){
            showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "密码的长度不能少于6个字符");
            return;
        }
        EditText et_password1 = (EditText) findViewCached(ViewIds.et_password1);
        // Exact string comparison with the confirmation field, so "abc123" against "abc123 "
        // counts as a mismatch.
        if (!password.equals(et_password1.getText().toString())) {
            showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "密码不一致");
            return;
        }
        ImageView agree = (ImageView) findViewCached(ViewIds.agree);
        if (agree.isSelected()) {
            i = 1;
        }
        if (i != 0) {
            doRegister(mobile, password);
        } else {
            showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "请阅读并勾选用户协议");
        }
    }

    /**
     * Refuses to start authorization until the agreement checkbox is selected; otherwise registers
     * with WechatAuth and hands its success code to requestWechatAccessToken, showing a tip on
     * failure or cancel.
     */
    private final void startWechatAuth() {
        ImageView agree = (ImageView) findViewCached(ViewIds.agree);
        if (!agree.isSelected()) {
            showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "请阅读并勾选用户协议");
            return;
        }
        WechatAuth.register(this, "YOUR_WECHAT_APP_ID");
        WechatAuth.getInstance().authorize(new WechatAuth.WechatAuthCallback() {

            @Override // com.zenratro.meter.util.WechatAuth.WechatAuthCallback
            public void onFailure() {
                showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "登录失败");
            }

            @Override // com.zenratro.meter.util.WechatAuth.WechatAuthCallback
            public void onCancel() {
                showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "用户取消");
            }

            @Override
            public void onSuccess(String code) {
                // The authorization code is exchanged for an access token and openid next; no
                // loading indicator is shown until that call begins.
                RegisterActivity.this.requestWechatAccessToken(code);
            }
        });
    }

    /**
     * Static entry point that delegates to Companion.start, which ignores a null context.
     */
    public static final void launch(Context context, boolean isBuy) {
        companion.start(context, isBuy);
    }

    /**
     * Shows a loading indicator that stays up through the following profile and register calls;
     * only error branches along the chain hide it. RxLife.toMain delivers results on the main
     * thread and ties the subscription to this activity's lifecycle.
     */
    private final void requestWechatAccessToken(String code) {
        showLoading("正在登录...");
        String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code);
        RxHttp.get(url).asClass(WechatLoginModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatLoginModel>() {
            @Override
            public final void accept(WechatLoginModel response) {
                String openid = response.openid;
                String access_token = response.access_token;
                // The access token and openid feed the profile request; loading is deliberately
                // left visible.
                requestWechatUserInfo(openid, access_token);
            }
        }, new Consumer<Throwable>() {

            @Override
            public final void accept(Throwable it) {
                hideLoading();
                showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "登录失败，请重试");
            }
        });
    }

    /**
     * Fetches the WeChat profile; a non-empty errcode in the body is treated like a network
     * failure, while a null or empty errcode lets registration proceed.
     */
    private final void requestWechatUserInfo(String openid, String accessToken) {
        String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN", accessToken, openid);
        RxHttp.get(url).asClass(WechatUserInfo.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatUserInfo>() {
            @Override
            public final void accept(WechatUserInfo response) {
                CharSequence errcode = response.errcode;
                if (errcode != null && errcode.length() != 0) {
                    hideLoading();
                    showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "登录失败，请重试");
                    return;
                }
                // Registration continues with the loading indicator still showing;
                // doWechatRegister or loginWithPassword hides it.
                doWechatRegister(response);
            }
        }, new Consumer<Throwable>() {

            @Override
            public final void accept(Throwable it) {
                hideLoading();
                showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "登录失败，请重试");
            }
        });
    }

    /**
     * Reached only from doWechatRegister when the account already exists. Posts username, encoded
     * password, app id and package name to the login endpoint, and on code 200 stores the user
     * exactly as the register paths do.
     */
    private final void loginWithPassword(String openid, String password) {
        final String encodePassword = PasswordEncoder.encode(password);
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", openid);
        request.add("pwd", encodePassword);
        
        Application context = App.getContext();
        
        // The application package name is sent with every auth request in this class.
        request.add("packageName", context.getPackageName());
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {

            @Override
            public final void accept(ApiModel apiModel) {
                hideLoading();
                if (apiModel.getCode() == 200) {
                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    // The stored password is the same encoded value that was sent as pwd, not the
                    // plain text.
                    user.setPassword(encodePassword);
                    UserManager.getInstance().saveUser(user);
                    // Posted only after saveUser, so any subscriber handling the event sees the
                    // stored user.
                    EventBus.getDefault().post(new UserEvent());
                    if (isBuy && user.getIsVip() == 0) {
                        RegisterActivity registerActivity = RegisterActivity.this;
                        AnkoInternals.internalStartActivity(registerActivity, VipActivity.class, new Pair[0]);
                    }
                    // The screen closes even when VipActivity is opened, so going back from that
                    // screen does not return here.
                    RegisterActivity.this.finish();
                    return;
                }
                
                // A null or empty server message falls back to the generic network tip.
                if (TextUtils.isEmpty(apiModel.getMsg())) {
                    showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
                } else {
                    showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), apiModel.getMsg());
                }
            }
        }, new Consumer<Throwable>() {

            @Override
            public final void accept(Throwable it) {
                hideLoading();
                showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "登录失败");
            }
        });
    }

    /**
     * Registers a WeChat user with loginType "2", the openid as username and its encoded form as
     * password, plus the nickname. Code 200 completes sign-in, code 1 means the account exists and
     * switches to loginWithPassword, and any other code shows the server message or a fallback.
     */
    private final void doWechatRegister(final WechatUserInfo userInfo) {
        final String encodePassword = PasswordEncoder.encode(userInfo.openid);
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", userInfo.openid);
        request.add("pwd", encodePassword);
        request.add("loginType", "2");
        request.add("nickName", userInfo.nickname);
        
        Application context = App.getContext();
        
        request.add("packageName", context.getPackageName());
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {

            @Override
            public final void accept(ApiModel apiModel) {
                // hideLoading is called per branch rather than first, because the code-1 branch
                // keeps the indicator up for loginWithPassword, which hides it itself.
                if (apiModel.getCode() == 200) {
                    hideLoading();
                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    user.setPassword(encodePassword);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (isBuy && user.getIsVip() == 0) {
                        RegisterActivity registerActivity = RegisterActivity.this;
                        AnkoInternals.internalStartActivity(registerActivity, VipActivity.class, new Pair[0]);
                    }
                    RegisterActivity.this.finish();
                } else if (apiModel.getCode() == 1) {
                    // 账号已存在时改为登录
                    String str = userInfo.openid;
                    // The openid is passed as the password too, matching the pwd sent at
                    // registration, so loginWithPassword encodes it to the same value.
                    String str2 = userInfo.openid;
                    loginWithPassword(str, str2);
                } else {
                    hideLoading();
                    if (TextUtils.isEmpty(apiModel.getMsg())) {
                        showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
                    } else {
                        showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), apiModel.getMsg());
                    }
                }
            }
        }, new Consumer<Throwable>() {

            @Override
            public final void accept(Throwable it) {
                hideLoading();
                showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
            }
        });
    }

    /**
     * Registers an account with loginType "1" and the encoded password. Unlike the WeChat path,
     * code 1 only reports that the account exists and does not fall back to login.
     */
    private final void doRegister(String mobile, String password) {
        showLoading("请稍后...");
        final String encodePassword = PasswordEncoder.encode(password);
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", mobile);
        request.add("pwd", encodePassword);
        request.add("loginType", "1");
        
        Application context = App.getContext();
        
        request.add("packageName", context.getPackageName());
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {

            @Override
            public final void accept(ApiModel apiModel) {
                // Hidden first because every outcome below ends this request.
                hideLoading();
                if (apiModel.getCode() == 200) {
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    user.setPassword(encodePassword);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (isBuy && user.getIsVip() == 0) {
                        RegisterActivity registerActivity = RegisterActivity.this;
                        AnkoInternals.internalStartActivity(registerActivity, VipActivity.class, new Pair[0]);
                    }
                    RegisterActivity.this.finish();
                } else if (apiModel.getCode() == 1) {
                    showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "账号已存在");
                } else if (!TextUtils.isEmpty(apiModel.getMsg())) {
                    showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), apiModel.getMsg());
                } else {
                    showTip((LinearLayout) findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
                }
            }
        }, new Consumer<Throwable>() {

            @Override
            public final void accept(Throwable it) {
                hideLoading();
                showTip( (LinearLayout) findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
            }
        });
    }

    /**
     * Private constructor, so the companion field holds the only instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public final void start(Context context, boolean isBuy) {
            if (context != null) {
                // Starts RegisterActivity with the "isBuy" extra that initViews reads back.
                AnkoInternals.internalStartActivity(context, RegisterActivity.class, new Pair[]{TuplesKt.to("isBuy", Boolean.valueOf(isBuy))});
            }
        }
    }

    
    /**
     * Raw map from boxed view id to View, created on first use in findViewCached.
     */
    private HashMap viewCache;

    /**
     * Returns the view for id, calling findViewById only when the cache has no non-null entry. A
     * null result is stored too, but since get then returns null again, the next call for that id
     * repeats findViewById instead of reusing the miss.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        
        // The int id is autoboxed to Integer, which equals the key used by put below, so repeated
        // lookups hit the same entry.
        View view = (View)this.viewCache.get(id);

        if (null == view) {
            view = this.findViewById(id);

            this.viewCache.put(id, view);
        }
        return view;
    }
    
}
