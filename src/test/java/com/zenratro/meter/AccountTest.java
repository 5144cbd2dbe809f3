package com.zenratro.meter;

import static com.zenratro.meter.AppTest.click;
import static com.zenratro.meter.AppTest.clickInDialog;
import static com.zenratro.meter.AppTest.dialogTexts;
import static com.zenratro.meter.AppTest.open;
import static com.zenratro.meter.AppTest.waitForTip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenratro.meter.loginAndVip.model.User;
import com.zenratro.meter.loginAndVip.ui.ChangePasswordActivity;
import com.zenratro.meter.loginAndVip.ui.LoginActivity;
import com.zenratro.meter.loginAndVip.ui.RegisterActivity;
import com.zenratro.meter.loginAndVip.ui.UserActivity;
import com.zenratro.meter.util.PasswordEncoder;
import com.zenratro.meter.util.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Register, log in, WeChat log in, change password, the user centre. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Counter plus nanoTime keeps names unique across tests, since a reused name fails with 账号已存在.
     */
    private static int count;

    @Before
    public void setUp() {
        AppTest.server();
    }

    private static String newName() {
        return "user" + System.nanoTime() + "x" + count++;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The register screen as the 我的 tab opens it. */
    private static RegisterActivity openRegister() {
        // A bare activity only to capture the intent that launch starts.
        Activity from = Robolectric.buildActivity(Activity.class).get();
        RegisterActivity.launch(from, false);
        return open(RegisterActivity.class, shadowOf(from).getNextStartedActivity());
    }

    private static void fillRegister(Activity register, String name, String password, String again) {
        type(register, R.id.et_account, name);
        type(register, R.id.et_password, password);
        type(register, R.id.et_password1, again);
        click(register, R.id.register);
    }

    private static void register(String name, String password) {
        RegisterActivity register = openRegister();
        // The agreement must be ticked first, or registering stops at 请阅读并勾选用户协议.
        click(register, R.id.agreeLayout);
        fillRegister(register, name, password, password);
        AppTest.waitFor(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
    }

    private static void assertSaved(String name, String password) {
        User user = UserManager.getInstance().getCurUser();
        assertEquals(name, user.getUsername());
        // The stored password is the encoded form, never the plain text.
        assertEquals(PasswordEncoder.encode(password), user.getPassword());
    }

    private static UserActivity openUserCentre() {
        return open(UserActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
    }

    @Test
    public void registerUserCentreLogOutAndLogIn() {
        String name = newName();
        register(name, "secret1");
        assertSaved(name, "secret1");

        UserActivity centre = openUserCentre();
        List<String> shown = AppTest.texts(centre);
        // A new account shows no membership, the ordinary level and a zero count.
        assertTrue(shown.toString(), shown.containsAll(List.of(name, "未开通会员", "普通用户", "0", "修改密码", "开通会员")));
        click(centre, R.id.logout);
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isLogin());
        assertTrue(centre.isFinishing());

        RegisterActivity register = openRegister();
        click(register.getWindow().getDecorView(), "密码登录");
        // Register starts login for a result; feeding that result back below must close register
        // too.
        Intent toLogin = shadowOf(register).getNextStartedActivityForResult().intent;
        LoginActivity login = open(LoginActivity.class, toLogin);
        type(login, R.id.etAccount, name);
        type(login, R.id.etPassword, "secret2");
        click(login, R.id.agreeLayout);
        click(login, R.id.loginButton);
        // A wrong password leaves nobody logged in.
        waitForTip("账号或密码错误");
        assertFalse(UserManager.getInstance().isLogin());

        type(login, R.id.etPassword, "secret1");
        click(login, R.id.loginButton);
        AppTest.waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertSaved(name, "secret1");
        shadowOf(register).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerFormChecksAndTakenAccount() {
        String name = newName();
        register(name, "secret1");
        UserManager.getInstance().logout();

        RegisterActivity register = openRegister();
        String[][] cases = {
                {"", "secret1", "secret1", "请输入账号"},
                {"abcde", "secret1", "secret1", "账号的长度不能少于6个字符"},
                {name, "abcde", "abcde", "密码的长度不能少于6个字符"},
                {name, "secret1", "secret2", "密码不一致"},
                {name, "secret1", "secret1", "请阅读并勾选用户协议"},
        };
        for (String[] c : cases) {
            fillRegister(register, c[0], c[1], c[2]);
            assertTrue(c[3] + " " + dialogTexts(), dialogTexts().contains(c[3]));
        }
        click(register, R.id.agreeLayout);
        // The name was registered above, so the server refuses it and the screen stays open.
        fillRegister(register, name, "secret1", "secret1");
        waitForTip("账号已存在");
        assertFalse(register.isFinishing());
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void changePasswordThenDeleteAccount() {
        String name = newName();
        register(name, "secret1");
        UserActivity centre = openUserCentre();
        click(centre, R.id.changePassword);
        ChangePasswordActivity change = open(ChangePasswordActivity.class, shadowOf(centre).getNextStartedActivity());
        // "wrong11" passes the length check, so only the server's check of the original password
        // rejects it.
        type(change, R.id.etPassword, "wrong11");
        type(change, R.id.etPassword1, "secret2");
        type(change, R.id.etPassword2, "secret2");
        click(change, R.id.submitButton);
        waitForTip("原密码错误");
        // The failed change leaves the stored password as it was.
        assertSaved(name, "secret1");

        type(change, R.id.etPassword, "secret1");
        click(change, R.id.submitButton);
        AppTest.waitFor(change::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertSaved(name, "secret2");

        // the server takes the deletion only with the changed password
        click(centre, R.id.unsubscribe);
        clickInDialog("注销");
        AppTest.waitFor(centre::isFinishing);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void wechatLogInWithoutWechatFails() {
        RegisterActivity register = openRegister();
        click(register, R.id.wechatLogin);
        // The agreement is checked before WeChat is tried.
        assertTrue(dialogTexts().contains("请阅读并勾选用户协议"));
        click(register, R.id.agreeLayout);
        click(register, R.id.wechatLogin);
        // No WeChat app exists under the test, so authorize fails at once with 登录失败.
        waitForTip("登录失败");
        assertFalse(register.isFinishing());
        assertFalse(UserManager.getInstance().isLogin());
    }
}
