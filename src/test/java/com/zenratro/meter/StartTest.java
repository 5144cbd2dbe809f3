package com.zenratro.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.zenratro.meter.activity.LauncherActivity;
import com.zenratro.meter.activity.MainActivity;
import com.zenratro.meter.ads.AdActivity;
import com.zenratro.meter.ads.AdConfig;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The start, as Android runs it: App, then LauncherActivity with the server stand-in (the first start's config), until
 * MainActivity shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void startsToTheMainScreen() {
        // The server must be up before the launcher, because the first start fetches its config
        // from it.
        AppTest.server();
        // the first start's config (under the package name) sets these again
        AdConfig.vipUnlocked = true;
        // These values are set opposite to the ones the config gives, so the asserts below show
        // that the config really set them.
        AdActivity.adIntervalMillis = 1;
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AppTest.show(launcher);
        Intent next = AppTest.waitForStarted(launcher);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(List.of("1001", "887000101", "official", "947000102", "947000103"),
                List.of(AdConfig.getAppId(), AdConfig.getRewardCodeId(), AdConfig.getChannel(),
                        AdConfig.getInterstitialCodeId(), AdConfig.getBannerCodeId()));
        // the channel huawei follows closeAd 0 (ads on); vacation 0 is 2 minutes
        assertFalse(AdConfig.vipUnlocked);
        // 2 * 60 * 1000 = 120000 ms.
        assertEquals(2 * 60 * 1000L, AdActivity.adIntervalMillis);

        // MainActivity is built from the Intent the launcher fired, so it gets whatever extras the
        // launcher set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        List<String> texts = AppTest.show(main);
        QMUITabSegment tabs = main.findViewById(ViewIds.tab_segment);
        // There are three tabs, and 我的 is index 2.
        assertEquals(3, tabs.getTabCount());
        assertEquals("我的", tabs.getTab(2).getText().toString());
        ViewPager pager = main.findViewById(ViewIds.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // all three pages are made at once: the measure button, the empty record list and the 我的 rows
        assertTrue(texts.toString(), texts.containsAll(List.of("开始/停止测量", "暂无记录", "意见反馈")));
    }
}
