package com.zenratro.meter;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.RECORD_AUDIO;
import static com.zenratro.meter.AppTest.clickInDialog;
import static com.zenratro.meter.AppTest.records;
import static com.zenratro.meter.AppTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenratro.meter.activity.MainActivity;
import com.zenratro.meter.activity.MeasureResultActivity;
import com.zenratro.meter.ads.AdActivity;
import com.zenratro.meter.ads.AdConfig;
import com.zenratro.meter.entity.DecibelsModel;
import com.zenratro.meter.loginAndVip.model.User;
import com.zenratro.meter.loginAndVip.ui.RegisterActivity;
import com.zenratro.meter.loginAndVip.ui.VipActivity;
import com.zenratro.meter.loginAndVip.ui.VipDialog;
import com.zenratro.meter.measure.MeasureFragment;
import com.zenratro.meter.util.AudioRecorder;
import com.zenratro.meter.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Measure from the 测量 button to the saved record, and the result screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {AppTest.Mic.class, MeasureTest.Place.class})
public class MeasureTest {

    /** The geocoder: one address for any place. */
    @Implements(Geocoder.class)
    public static class Place {
        /**
         * Reported as present so the app asks this geocoder for the address.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("北京市");
            address.setSubLocality("海淀区");
            address.setThoroughfare("中关村大街");
            address.setSubThoroughfare("27号");
            return List.of(address);
        }
    }

    // The framework's permission-request extra; the results extra is the same key with NAMES
    // replaced by RESULTS.
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String ADDRESS = "北京市海淀区中关村大街27号";
    private App app;
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private MeasureFragment page;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        // the meter's smoothed level is shared by every screen and test: start each test from 20 dB
        ReflectionHelpers.setStaticField(AudioRecorder.class, "referenceSmooth", 20f);
    }

    @After
    public void tearDown() {
        // Static fields outlive the test, so they are put back here.
        AdConfig.vipUnlocked = false;
        AdActivity.lastFullScreenAdTime = 0;
    }

    private void login(int isVip) {
        User user = new User();
        user.setUsername("measure-user");
        user.setIsVip(isVip);
        UserManager.getInstance().saveUser(user);
    }

    private void located() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(39.98);
        location.setLongitude(116.31);
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    private void open() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        // Assumes the measure page is the first fragment.
        page = (MeasureFragment) main.getSupportFragmentManager().getFragments().get(0);
        // Runs what the screen posted while starting.
        shadowOf(main.getMainLooper()).idle();
    }

    private View view(int id) {
        return page.requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean measuring() {
        // The measure button's drawable level is 2 only while measuring.
        return ((ImageView) view(R.id.ib_measure)).getDrawable().getLevel() == 2;
    }

    /** Answers the oldest permission request as the system does. */
    private void answer(boolean grant) {
        ShadowActivity.IntentForResult forResult;
        // Skips started activities that are not permission requests. It must be called after a
        // request is made, or the queue runs dry.
        do {
            forResult = shadowOf(main).getNextStartedActivityForResult();
        } while (!forResult.intent.hasExtra(NAMES));
        String[] names = forResult.intent.getStringArrayExtra(NAMES);
        int[] results = new int[names.length];
        // 0 and -1 are PackageManager's PERMISSION_GRANTED and PERMISSION_DENIED.
        Arrays.fill(results, grant ? 0 : -1);
        if (grant) {
            // Also granted in the shadow, so later permission checks agree with this answer.
            shadowOf(app).grantPermissions(names);
        }
        // The "@android:requestPermissions:" target routes the result to the activity's permission
        // callback.
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", forResult.requestCode,
                Activity.RESULT_OK, new Intent().putExtra(NAMES, names).putExtra(NAMES.replace("NAMES", "RESULTS"), results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A VIP with every permission, at a place with an address, on the measure tab. */
    private void ready() {
        login(1);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, RECORD_AUDIO);
        located();
        open();
        // The address is filled in asynchronously; the tests start from a located page.
        AppTest.waitFor(() -> text(R.id.tv_location).equals(ADDRESS));
    }

    private MeasureResultActivity result(DecibelsModel model, boolean isDelete) {
        // Never set up: it only captures the intent that startActivity builds.
        Activity from = Robolectric.buildActivity(Activity.class).get();
        MeasureResultActivity.startActivity(from, model, isDelete);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return AppTest.open(MeasureResultActivity.class, intent);
    }

    /** The top bar's right button (id 1). */
    private static View deleteButton(View view) {
        if (view instanceof ImageButton && view.getId() == 1) {
            return view;
        }
        // The loop guard also ends the search at views that are not groups. The first match in
        // depth-first order is returned; null if there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = deleteButton(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void measureSavesTheRecordAndOpensTheResult() {
        ready();
        AppTest.Mic.amplitude = 1059; // 60.5 dB
        view(R.id.ib_measure).performClick();
        AppTest.waitFor(() -> text(R.id.tv_value).equals("60"));
        assertTrue(measuring());
        AppTest.show(main);
        assertEquals("28", text(R.id.tv_min));
        assertEquals("60", text(R.id.tv_max));
        // Allows 1 degree either way.
        assertEquals(90f, view(R.id.iv_pointer).getRotation(), 1f);
        view(R.id.ib_measure).performClick();

        Intent next = AppTest.waitForStarted(main);
        assertFalse(measuring());
        // The max shown drops back to 0 once measuring stops.
        assertEquals("0", text(R.id.tv_max));
        DecibelsModel saved = records().get(0);
        // Min and max are stored as strings and type as an int, and each is compared with equals.
        assertEquals(Arrays.asList("28", "60", 0, ADDRESS),
                Arrays.asList(saved.getMin(), saved.getMax(), saved.getType(), saved.getLocation()));
        // The file exists because Mic writes its clip on stop.
        assertTrue(new File(saved.getFilePath()).exists());

        MeasureResultActivity result = Robolectric.buildActivity(MeasureResultActivity.class, next).setup().get();
        List<String> texts = AppTest.show(result);
        assertTrue(texts.toString(), texts.containsAll(List.of(ADDRESS, "28", saved.getAvg(), "60")));
        // opened after measuring, the screen offers no delete
        deleteButton(result.getWindow().getDecorView()).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void leavingWhileMeasuringStopsTheMeter() {
        ready();
        AppTest.Mic.amplitude = 1059;
        view(R.id.ib_measure).performClick();
        AppTest.waitFor(() -> text(R.id.tv_value).equals("60"));
        // Destroyed mid-measurement. If the meter kept running, its readings at amplitude 1059
        // would pull the shared level away from the 20 fed below.
        screen.pause().stop().destroy();
        for (int i = 0; i < 100; i++) {
            AudioRecorder.updateReference(20);
        }
        // A second of looper time gives any reading still scheduled its chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(20, Math.round(AudioRecorder.volumeReference));
    }

    @Test
    public void theGateOffersBuyingOrAnAdToANonVip() {
        located();
        open();
        AdConfig.vipUnlocked = true; // ads off: buying only
        view(R.id.ib_measure).performClick();
        VipDialog dialog = (VipDialog) ShadowDialog.getLatestDialog();
        // GONE, not merely invisible.
        assertEquals(View.GONE, dialog.findViewById(R.id.showAd).getVisibility());
        dialog.findViewById(R.id.buy).performClick();
        // Not logged in, buying leads to registration.
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        login(0); // logged in: buying opens the VIP screen
        view(R.id.ib_measure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buy).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The gate alone never starts the meter.
        assertFalse(measuring());

        AdConfig.vipUnlocked = false;
        view(R.id.ib_measure).performClick();
        dialog = (VipDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.showAd).performClick();
        assertFalse(dialog.isShowing());
        // Watching the ad leads on to the permission requests, location first.
        AppTest.waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        answer(true); // location
        AppTest.waitFor(() -> text(R.id.tv_location).equals(ADDRESS));
        answer(true); // microphone
        AppTest.Mic.amplitude = 1059;
        AppTest.waitFor(() -> text(R.id.tv_value).equals("60"));
        assertTrue(measuring());
        // one video, one measurement: the stop needs no second gate
        view(R.id.ib_measure).performClick();
        Intent next = AppTest.waitForStarted(main);
        assertEquals(MeasureResultActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(measuring());
        assertEquals(ADDRESS, records().get(0).getLocation());
    }

    @Test
    public void aFailedFixStopsTheMeasurement() {
        login(1);
        open();
        view(R.id.ib_measure).performClick();
        // Lets the permission request be made before it is answered.
        shadowOf(Looper.getMainLooper()).idle();
        answer(false);
        // Cleared, so the next started activity is the one the dialog's button opens.
        shadowOf(main).clearNextStartedActivities();
        clickInDialog("是");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // allowed, but the device has no location
        view(R.id.ib_measure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No location was simulated, so the fix fails.
        answer(true);
        assertEquals("定位失败", text(R.id.tv_location));
        assertFalse(measuring());

        // the permission is taken back while the fix is asked for
        located();
        view(R.id.ib_measure).performClick();
        // Runs only the first queued task, so the permission can be revoked between the request
        // and the fix.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("定位失败", text(R.id.tv_location));
        // The toast appears asynchronously.
        AppTest.waitFor(() -> "定位失败！请在设置中打开定位开关".equals(toast()));
        assertFalse(measuring());
    }

    @Test
    public void theSummaryBandChangesAtItsEdges() {
        String[] bands = {"极静，几乎感觉不到", "安静，轻声交谈", "一般，普通室内说话", "吵闹，大声说话", "很吵，损伤神经细胞", "极吵，损伤听力"};
        // Pairs sit on each side of a band edge, so band = (i + 1) / 2. For example, i 1 and 2 (20
        // and 39) are band 1, and i 9 and 10 (90 and 119) are band 5. The bands are: under 20,
        // 20–39, 40–59, 60–69, 70–89, and 90 up.
        int[] edges = {19, 20, 39, 40, 59, 60, 69, 70, 89, 90, 119};
        for (int i = 0; i < edges.length; i++) {
            int band = (i + 1) / 2;
            DecibelsModel model = new DecibelsModel();
            model.setAvg(String.valueOf(edges[i]));
            MeasureResultActivity screen = result(model, false);
            assertEquals("平均分贝：" + edges[i] + "  " + bands[band], ((TextView) screen.findViewById(R.id.tv_db_text)).getText().toString());
            // Icons are numbered from 1, so band 0 uses ic_db_icon_1.
            int icon = app.getResources().getIdentifier("ic_db_icon_" + (band + 1), "mipmap", app.getPackageName());
            assertEquals("avg " + edges[i], icon, shadowOf(((ImageView) screen.findViewById(R.id.iv_db_icon)).getDrawable()).getCreatedFromResId());
        }
    }

    /** Waits, with the clock standing, for the player's timer thread to show the position. */
    private static void waitForTime(TextView now, String shown) throws InterruptedException {
        for (int i = 0; i < 1000 && !now.getText().toString().equals(shown); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(shown, now.getText().toString());
    }

    @Test
    public void theResultPlaysTheRecording() throws Exception {
        DecibelsModel model = new DecibelsModel();
        model.setAvg("50");
        model.setFilePath(new File(app.getCacheDir(), "2.amr").getPath());
        // 3000 ms long with no preparation delay, so the end time shows 00:03.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(model.getFilePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MeasureResultActivity screen = result(model, false);
        TextView now = screen.findViewById(R.id.tv_current_time);
        SeekBar bar = screen.findViewById(R.id.seek_bar);
        ImageButton play = screen.findViewById(R.id.ib_play);
        // 1200 ms of looper time into playback, which shows as 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals("00:03", ((TextView) screen.findViewById(R.id.tv_end_time)).getText().toString());
        assertTrue(bar.isEnabled());
        waitForTime(now, "00:01");
        // Playing shows the pause icon.
        assertEquals(R.mipmap.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        play.performClick();
        assertEquals(R.mipmap.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Paused, so three seconds of looper time leave the position at 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitForTime(now, "00:01");
        assertTrue(bar.isEnabled());

        play.performClick();
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        // 2500 ms shows as 00:02.
        bar.setProgress(2500);
        seek.onStopTrackingTouch(bar);
        waitForTime(now, "00:02");

        // Playing past 3000 ms resets the time to 00:00 and disables the bar.
        AppTest.waitFor(() -> !bar.isEnabled() && now.getText().toString().equals("00:00"));
    }

    @Test
    public void theResultFromTheListDeletesTheRecordAndItsFile() throws Exception {
        File file = new File(app.getCacheDir(), "1.amr");
        // The file did not exist before, so the exists check at the end depends on the delete.
        assertTrue(file.createNewFile());
        DecibelsModel model = new DecibelsModel();
        model.setAvg("50");
        model.setFilePath(file.getPath());
        // Saved first, so there is one record to delete.
        model.save();
        MeasureResultActivity screen = result(model, true);
        deleteButton(screen.getWindow().getDecorView()).performClick();
        clickInDialog("取消");
        // Cancelling leaves the record in place.
        assertEquals(1, records().size());

        deleteButton(screen.getWindow().getDecorView()).performClick();
        clickInDialog("确认");
        AppTest.waitFor(() -> "删除成功".equals(toast()));
        assertTrue(records().isEmpty());
        assertFalse(file.exists());
        // After deleting, the screen closes itself.
        assertTrue(screen.isFinishing());
    }
}
