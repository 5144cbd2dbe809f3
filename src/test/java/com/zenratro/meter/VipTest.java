package com.zenratro.meter;

import static com.zenratro.meter.AppTest.click;
import static com.zenratro.meter.AppTest.clickInDialog;
import static com.zenratro.meter.AppTest.waitForTip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.zenratro.meter.ads.AdConfig;
import com.zenratro.meter.loginAndVip.model.ApiModel;
import com.zenratro.meter.loginAndVip.model.User;
import com.zenratro.meter.loginAndVip.ui.VipActivity;
import com.zenratro.meter.util.NetworkConfig;
import com.zenratro.meter.util.PasswordEncoder;
import com.zenratro.meter.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** VIP prices, plans, payment and the server update (the upsell dialog: MeasureTest's gate). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VipTest {

    @Before
    public void setUp() {
        // Each test starts with a fresh server. Some tests point baseUrl at port 1 and rely on
        // this to undo it.
        AppTest.server();
    }

    @After
    public void tearDown() {
        // Both flags are static and outlive a test. By default an Alipay payment answers "not
        // paid".
        PayTask.testAnswerPaid = false;
        AdConfig.vipUnlocked = false;
    }

    /** A user saved as logged in; registered on the server unless onServer is false. */
    private static User login(boolean onServer) throws Exception {
        // nanoTime gives a new name on every call, so registering never meets an existing user.
        // The loop below logs in twice.
        String name = "vip" + System.nanoTime();
        // This is the same encoding the app stores. alipayPaidMakesVipOnServer checks that the
        // password survives the server update.
        String pwd = PasswordEncoder.encode("123456");
        User user = new User();
        if (onServer) {
            FormBody form = new FormBody.Builder().add("appid", "YOUR_APP_ID").add("username", name)
                    .add("pwd", pwd).add("loginType", "1").build();
            Request request = new Request.Builder().url(NetworkConfig.baseUrl + "api/doRegister").post(form).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                // The user object comes from the register answer. The name and password are set
                // afterwards on both paths.
                user = new Gson().fromJson(response.body().string(), ApiModel.class).getObj();
            }
        }
        user.setUsername(name);
        user.setPassword(pwd);
        UserManager.getInstance().saveUser(user);
        return user;
    }

    /** VipActivity as MineFragment starts it, once its prices are shown. */
    private static VipActivity open() {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class,
                new Intent(App.getContext(), VipActivity.class)).setup().get();
        // The open-VIP text starts with "¥" only once the prices have arrived.
        AppTest.waitFor(() -> text(vip, R.id.openVip).startsWith("¥"));
        return vip;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPricesAndSwitchesPlans() {
        VipActivity vip = open();
        AppTest.show(vip);
        assertEquals("永久会员", text(vip, R.id.name1));
        // Plan 1 is selected at the start, so the button shows its price.
        assertEquals("¥68", text(vip, R.id.price1));
        assertEquals("¥198", text(vip, R.id.originalPrice1));
        assertEquals("¥38", text(vip, R.id.price2));
        assertEquals("月度会员", text(vip, R.id.name3));
        assertEquals("¥12", text(vip, R.id.price3));
        assertEquals("¥68  开通VIP", text(vip, R.id.openVip));

        click(vip, R.id.vipLayout2);
        assertEquals("¥38  开通VIP", text(vip, R.id.openVip));
        assertTrue(vip.findViewById(R.id.vipLayout2).isSelected());
        assertFalse(vip.findViewById(R.id.vipLayout1).isSelected());
        click(vip, R.id.vipLayout3);
        assertEquals("¥12  开通VIP", text(vip, R.id.openVip));
    }

    @Test
    public void priceLoadFailureOffersRetry() {
        // Nothing answers on port 1 here, so the price load fails and the retry dialog appears.
        NetworkConfig.baseUrl = "http://127.0.0.1:1/";
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        waitForTip("会员数据加载失败");
        // The server is back before Retry is pressed, so the second load succeeds.
        AppTest.server();
        clickInDialog("重试");
        AppTest.waitFor(() -> text(vip, R.id.openVip).equals("¥68  开通VIP"));
    }

    @Test
    public void alreadyVipIsTold() throws Exception {
        // The VIP flag is set only locally. The screen checks it before any payment starts.
        User user = login(false);
        user.setIsVip(1);
        UserManager.getInstance().saveUser(user);
        VipActivity vip = open();
        click(vip, R.id.openVip);
        waitForTip("您已经是会员了");
        assertFalse(vip.isFinishing());
    }

    @Test
    public void alipayUnpaidIsCancelled() throws Exception {
        login(true);
        VipActivity vip = open();
        // This chooses Alipay. Without this click the payment goes through WeChat, as
        // wechatPayWithoutWechatFails shows.
        click(vip, R.id.payAli);
        click(vip, R.id.openVip);
        // PayTask.testAnswerPaid is false, so the payment comes back unpaid and nothing changes.
        waitForTip("支付取消");
        assertFalse(vip.isFinishing());
        assertFalse(UserManager.getInstance().isVip());
        assertFalse(AdConfig.vipUnlocked);
    }

    @Test
    public void alipayPaidMakesVipOnServer() throws Exception {
        login(true);
        PayTask.testAnswerPaid = true;
        VipActivity vip = open();
        // Plan 2 gives vipType "1". Plan 3 gives "2", as the last test shows.
        click(vip, R.id.vipLayout2);
        click(vip, R.id.payAli);
        click(vip, R.id.openVip);
        AppTest.waitFor(vip::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
        assertEquals("会员开通成功", ShadowToast.getTextOfLatestToast());
        User user = UserManager.getInstance().getCurUser();
        assertEquals(1, user.getIsVip());
        assertEquals("1", user.getVipType());
        assertNotNull(user.getVipDeadline());
        assertFalse(user.isOpenVipFaild());
        assertEquals(PasswordEncoder.encode("123456"), user.getPassword());
        assertTrue(AdConfig.vipUnlocked);
    }

    @Test
    public void wechatPayWithoutWechatFails() throws Exception {
        login(true);
        VipActivity vip = open();
        click(vip, R.id.openVip);
        waitForTip("未安装微信，无法支付");
        assertFalse(vip.isFinishing());
        assertFalse(UserManager.getInstance().isVip());
    }

    @Test
    public void serverUpdateFailingThreeTimesMarksVipLocally() throws Exception {
        PayTask.testAnswerPaid = true;
        // the server refuses a user it does not know; then no server answers at all
        for (boolean refused : new boolean[] {true, false}) {
            login(!refused);
            VipActivity vip = open();
            click(vip, R.id.vipLayout3);
            click(vip, R.id.payAli);
            if (!refused) {
                // This is set after open(), so the prices still load from the live server.
                NetworkConfig.baseUrl = "http://127.0.0.1:1/";
            }
            long start = SystemClock.uptimeMillis();
            click(vip, R.id.openVip);
            AppTest.waitFor(vip::isFinishing);
            // The three failed tries take at least 3000 ms in all, so they are not made back to
            // back.
            assertTrue(SystemClock.uptimeMillis() - start >= 3000);
            assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
            User user = UserManager.getInstance().getCurUser();
            assertEquals(1, user.getIsVip());
            assertEquals("2", user.getVipType());
            // The user is made VIP locally, marked as failed on the server, and keeps the order
            // number.
            assertTrue(user.isOpenVipFaild());
            assertNotNull(user.getOrderNo());
            // The server is restored for the next pass and for the next test.
            AppTest.server();
        }
    }
}
