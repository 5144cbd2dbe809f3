/*
 * Screen that lets the signed-in user change their password. initViews titles the top bar, wires
 * its back button to finish and the submit button to validateAndSubmit. validateAndSubmit checks
 * the three password fields in order and calls update only when all pass; update posts the encoded
 * old and new passwords with the current username to api/updatePsw and, on code 200, saves the
 * returned user with the new encoded password and closes the screen. Views are fetched through
 * findCachedView, which memoizes findViewById results in viewCache.
 */
package com.zenratro.meter.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenratro.meter.R;
import com.zenratro.meter.ViewIds;
import com.zenratro.meter.base.BaseActivity;
import com.zenratro.meter.loginAndVip.model.ApiModel;
import com.zenratro.meter.loginAndVip.model.User;
import com.zenratro.meter.util.PasswordEncoder;
import com.zenratro.meter.util.UserManager;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import java.util.HashMap;
import java.util.Objects;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 修改密码界面
 */
public final class ChangePasswordActivity extends BaseActivity {

    /**
     * Created lazily on the first findCachedView call; keys are view ids, values the found views.
     */
    private HashMap viewCache;

    /**
     * 校验、提交
     */
    private final void validateAndSubmit() {
        // Checks run in a fixed order and stop at the first failure, so only one tip shows: empty
        // old password, empty new password, new password too short, then mismatch with the
        // confirmation.
        String oldPassword = ((EditText) this.findCachedView(ViewIds.etPassword)).getText().toString();
        boolean firstValid = oldPassword.length() != 0;
        if (firstValid) {
            String newPassword = ((EditText) this.findCachedView(ViewIds.etPassword1)).getText().toString();
            boolean secondValid = newPassword.length() != 0;
            if (secondValid) {
                // Only reached for a non-empty new password; for example "12345" has length 5 and
                // gets the too-short tip, while "123456" passes on to the confirmation check.
                if (newPassword.length() < 6) {
                    showTip(findCachedView(ViewIds.topBar), "新密码的长度不能少于6个字符");
                    return;
                }
                String confirmPassword = ((EditText) this.findCachedView(ViewIds.etPassword2)).getText().toString();
                // Exact string match; "123456" against "123457" fails and shows the mismatch tip
                // without any request.
                if (Objects.equals(confirmPassword, newPassword)) {
                    update(oldPassword, newPassword);
                    return;
                }
                showTip(findCachedView(ViewIds.topBar), "密码不一致");
                return;
            }
            showTip(findCachedView(ViewIds.topBar), "请输入新密码");
            return;
        }
        showTip(findCachedView(ViewIds.topBar), "请输入旧密码");
    }

    /**
     * 请求接口修改密码
     *
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     */
    private final void update(String oldPassword, String newPassword) {
        // Both callbacks below call hideLoading, so the dialog closes on success, server error and
        // network failure alike.
        showLoading("请稍后...");
        // Encoded once and reused in the success callback, so the saved user stores exactly what
        // was sent as newPsw.
        String encodedNew = PasswordEncoder.encode(newPassword);
        RxHttpFormParam request = RxHttp.postForm("api/updatePsw");
        request.add("appid", "YOUR_APP_ID");
        // The username comes from the saved current user, so this screen relies on a user already
        // having been stored by login.
        User curUser = UserManager.getInstance().getCurUser();
        request.add("username", curUser.getUsername());
        // The old password is encoded the same way as the new one, so the server compares encoded
        // values.
        request.add("oldPsw", PasswordEncoder.encode(oldPassword));
        request.add("newPsw", encodedNew);
        // RxLife.toMain delivers the callbacks on the main thread and ties the subscription to
        // this activity, which lets them touch views and call finish.
        request.asClass(ApiModel.class).to(RxLife.toMain(this))
                .subscribe(new io.reactivex.rxjava3.functions.Consumer<ApiModel>() {
                    @Override
                    public final void accept(ApiModel apiModel) {
                        ChangePasswordActivity.this.hideLoading();
                        // Only code 200 counts as success; any other code falls through to the
                        // message tip below.
                        if (apiModel.getCode() == 200) {
                            Toast toast = Toast.makeText(ChangePasswordActivity.this, "密码修改成功",
                                    Toast.LENGTH_SHORT);
                            toast.show();
                            User user = apiModel.getObj();
                            // The returned user's password is replaced with the encoded new
                            // password before saving, so the stored credentials match the change
                            // just made.
                            user.setPassword(encodedNew);
                            UserManager.getInstance().saveUser(user);
                            // Closing here means a failed attempt keeps the screen open with the
                            // fields intact for another try.
                            ChangePasswordActivity.this.finish();
                            return;
                        }
                        // An empty or null server message is replaced by a generic network tip so
                        // the user always sees some text.
                        if (TextUtils.isEmpty(apiModel.getMsg())) {
                            ChangePasswordActivity.this.showTip(findCachedView(ViewIds.topBar), "网络异常，请重试！");
                        } else {
                            ChangePasswordActivity.this.showTip(findCachedView(ViewIds.topBar)
                                    , apiModel.getMsg());
                        }
                    }
                }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        // Transport or parsing failures land here; the loading dialog is still
                        // dismissed before the tip.
                        ChangePasswordActivity.this.hideLoading();
                        ChangePasswordActivity.this.showTip(findCachedView(ViewIds.topBar), "密码修改失败");
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_change_password;
    }

    @Override
    protected void initViews() {
        // 页面 topbar 处理
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar)).setTitle("修改密码");
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar))
                .addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
                .setOnClickListener(new View.OnClickListener() {
                    // The left top-bar button simply closes the screen without saving anything.
                    @Override
                    public final void onClick(View it) {
                        finish();
                    }
                });
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar)).setBottomDividerAlpha(0);

        ((QMUIAlphaImageButton) this.findCachedView(ViewIds.submitButton))
                .setOnClickListener(new View.OnClickListener() {
                    // Submit runs validation first; no request is made unless every check passes.
                    @Override
                    public final void onClick(View it) {
                        validateAndSubmit();
                    }
                });
    }

    /**
     * Looks up a view once and reuses it: the first call for an id runs findViewById and stores
     * the result, later calls return the stored view. A lookup that returns null is stored too,
     * but since get then yields null again, that id is looked up anew on each call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        View view2;
        if (view == null) {
            view2 = this.findViewById(i);
            this.viewCache.put(i, view2);
        } else {
            view2 = view;
        }
        return (View)view2;
    }
}
