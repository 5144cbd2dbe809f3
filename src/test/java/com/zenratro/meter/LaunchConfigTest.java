package com.zenratro.meter;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.zenratro.meter.activity.LauncherActivity;
import com.zenratro.meter.activity.MainActivity;
import com.zenratro.meter.ads.AdActivity;
import com.zenratro.meter.ads.AdConfig;
import com.zenratro.meter.util.NetworkConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** The later starts' config rules (LauncherActivity's loadAdConfig), the channel being huawei; the first start: StartTest. */
@RunWith(RobolectricTestRunner.class)
public class LaunchConfigTest {

    private static final long MINUTE = 60 * 1000L;

    @After
    public void reset() {
        // These are static, so they are reset to their defaults for the next test. server() also
        // restores baseUrl after a test pointed it elsewhere.
        AdConfig.vipUnlocked = false;
        AdConfig.sessionFlag = 0;
        AdActivity.adIntervalMillis = 2 * MINUTE;
        AppTest.server();
    }

    // A later start: the stored app id's config, put on the server under that id; ads off and the interval as given
    private static void startWithConfig(String appId, String config, boolean adsOffBefore) {
        if (config != null) {
            // With no config put, the server answers non-200 for this id.
            AppTest.server().putConfig(appId, config);
        }
        AdConfig.setAppId(appId);
        AdConfig.setRewardCodeId("887000101");
        // The prior ads-off state is set both ways across cases, to show the config overrides it.
        AdConfig.vipUnlocked = adsOffBefore;
        // 1 ms is a marker value: if the config sets no interval, it stays 1.
        AdActivity.adIntervalMillis = 1;
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Loading counts as done only once MainActivity is started, so the checks after this see
        // the final config.
        assertEquals(MainActivity.class.getName(), AppTest.waitForStarted(launcher).getComponent().getClassName());
    }

    private static void assertAds(boolean off, long interval) {
        assertEquals("ads off", off, AdConfig.vipUnlocked);
        assertEquals(interval, AdActivity.adIntervalMillis);
    }

    @Test
    public void laterStartsFollowTheAppIdConfig() {
        // status "0" with this channel at "1.4": no ads whatever closeAd says, 2 minutes whatever vacation says
        startWithConfig("t-status0", "{closeAd:0,vacation:2,obj:{status:'0',huawei:'1.4'}}", false);
        assertAds(true, 2 * MINUTE);
        assertEquals(0, AdConfig.sessionFlag);
        // huawei: closeAd (not -1) wins over the channel entry; vacation 1 is a minute
        startWithConfig("t-close0", "{closeAd:0,vacation:1,obj:{status:'1',huawei:'1.4'}}", true);
        assertAds(false, MINUTE);
        // closeAd -1: the channel entry "1.4" turns ads off; vacation 2 is 30 seconds
        startWithConfig("t-close-1", "{closeAd:-1,vacation:2,obj:{status:'1',huawei:'1.4'}}", false);
        assertAds(true, MINUTE / 2);
        // a non-200 answer (no such config): closeAd alone, absent, so ads on; the interval stays
        startWithConfig("t-none", null, true);
        assertAds(false, 1);
    }

    @Test
    public void threeFailedTriesStillOpenTheMainScreen() throws Exception {
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AtomicInteger tries = new AtomicInteger();
        failing.createContext("/", exchange -> {
            tries.incrementAndGet();
            // A length of -1 sends the 500 with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            // Set directly, bypassing server(); reset() points it back afterwards.
            NetworkConfig.baseUrl = "http://127.0.0.1:" + failing.getAddress().getPort() + "/";
            startWithConfig("1001", null, false);
            // Exactly three requests: the launcher stops retrying after three failures and still
            // opens the main screen.
            assertEquals(3, tries.get());
            assertAds(false, 1);
        } finally {
            // Stopped in finally, with no grace delay, so the port is freed even when an assertion
            // fails.
            failing.stop(0);
        }
    }
}
