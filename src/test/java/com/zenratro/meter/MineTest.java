package com.zenratro.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenratro.meter.activity.AboutUsActivity;
import com.zenratro.meter.activity.FeedbackActivity;
import com.zenratro.meter.activity.MainActivity;
import com.zenratro.meter.activity.PrivacyActivity;
import com.zenratro.meter.loginAndVip.model.User;
import com.zenratro.meter.loginAndVip.model.UserEvent;
import com.zenratro.meter.loginAndVip.ui.RegisterActivity;
import com.zenratro.meter.loginAndVip.ui.UserActivity;
import com.zenratro.meter.loginAndVip.ui.VipActivity;
import com.zenratro.meter.manager.CustomerService;
import com.zenratro.meter.util.NetworkConfig;
import com.zenratro.meter.util.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

/** The 我的 tab and the screens only it reaches: policy pages, about us, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * AppTest.server() runs again after every test, so a baseUrl left pointing at a closed port
     * does not carry over into the next test.
     */
    @After
    public void reset() {
        // mineTabEntries saves a logged-in user, and the other tests expect to start logged out
        // ("未登录").
        UserManager.getInstance().logout();
        AppTest.server();
    }

    // Taps the row and returns the Intent it starts
    private static Intent tap(MainActivity main, int row) {
        main.findViewById(row).performClick();
        return AppTest.waitForStarted(main);
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void mineTabEntries() {
        // While logged out, both the account row and the VIP row lead to RegisterActivity. After
        // login they lead to different screens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppTest.texts(main).contains("未登录"));
        assertOpens(RegisterActivity.class, tap(main, R.id.tv_account));
        assertOpens(RegisterActivity.class, tap(main, R.id.tv_vip));
        assertOpens(FeedbackActivity.class, tap(main, R.id.tv_feedback));
        assertOpens(AboutUsActivity.class, tap(main, R.id.tv_about_us));
        // The same PrivacyActivity serves both pages. The "kind" extra chooses the page: 0 is the
        // user agreement and 1 is the privacy policy. The -1 default makes a missing extra fail
        // the assert.
        Intent agreement = tap(main, R.id.tv_user_agreement);
        assertOpens(PrivacyActivity.class, agreement);
        assertEquals(0, agreement.getIntExtra("kind", -1));
        assertEquals(1, tap(main, R.id.tv_privacy_policy).getIntExtra("kind", -1));

        User user = new User();
        user.setUsername("mine_user1");
        user.setLoginType("1");
        UserManager.getInstance().saveUser(user);
        // The tab only refreshes when it receives UserEvent, so saving the user alone would leave
        // "未登录" showing.
        EventBus.getDefault().post(new UserEvent());
        AppTest.waitFor(() -> AppTest.texts(main).contains("mine_user1"));
        assertOpens(UserActivity.class, tap(main, R.id.tv_account));
        assertOpens(VipActivity.class, tap(main, R.id.tv_vip));
    }

    private static Activity policy(int kind) {
        // start() needs an Activity to start from. The Intent it fires is read back from the
        // application and replayed, so the page gets exactly the extras that start() set.
        PrivacyActivity.Companion.start(Robolectric.buildActivity(Activity.class).get(), kind);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
    }

    @Test
    public void policyPageLoadsItsTextOrSaysItFailed() throws Exception {
        AppTest.server();
        Activity privacy = policy(1);
        AppTest.waitFor(() -> AppTest.texts(privacy).stream().anyMatch(t -> t.startsWith("隐私政策\n\n1. 麦克风")));

        // Port 0 asks for any free port. The socket is closed when the try block ends, so
        // connections to that port are refused and the load fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            NetworkConfig.baseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        Activity failed = policy(0);
        AppTest.waitFor(() -> AppTest.texts(failed).contains("网络异常，请稍后重试"));
    }

    @Test
    public void aboutUsShowsTheQqNumber() {
        CustomerService.init();
        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertTrue(AppTest.texts(about).containsAll(List.of("V1.4", "客服QQ: 800800800")));
    }

    @Test
    public void feedbackThanksAndCloses() {
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Submit is pressed with nothing typed, and it still thanks the user and closes the
        // screen.
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("谢谢您的宝贵建议~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }
}
