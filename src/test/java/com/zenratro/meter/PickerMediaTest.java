package com.zenratro.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenratro.meter.activity.PickerMediaActivity;
import com.zenratro.meter.entity.MediaModel;
import com.zenratro.meter.entity.PickerMediaParameter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The media picker over a media store given by the test (a provider for the media authority). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PickerMediaTest {

    /** Rows per store table (images, video, audio): _data, mime_type, _size, width, height, duration. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * This is static because Robolectric creates the provider itself. Tests fill it through
         * row(), and tearDown empties it.
         */
        static final Map<String, List<Object[]>> TABLES = new HashMap<>();
        /**
         * The order matches the arrays built in row(). query() looks each projected column up here
         * by name.
         */
        static final List<String> COLUMNS = Arrays.asList("_data", "mime_type", "_size", "width", "height", "duration");

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Segment 1 of a media store uri is the table. For example, external/images/media
            // gives "images". An unknown table yields an empty cursor.
            for (Object[] row : TABLES.getOrDefault(uri.getPathSegments().get(1), List.of())) {
                // Selection args are matched against mime_type only, and the selection text is
                // ignored. An empty args array lets every row through.
                if (args.length > 0 && !Arrays.asList(args).contains(row[1])) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Every projected column must be one of COLUMNS. Otherwise indexOf returns -1
                    // and the lookup throws.
                    values[i] = row[COLUMNS.indexOf(projection[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ActivityController<PickerMediaActivity> controller;
    private PickerMediaActivity activity;

    @Before
    public void setUp() {
        // The provider is registered under the media authority before each test, so the activity's
        // store queries reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        // The static tables outlive a test, so they are cleared here.
        MediaStoreProvider.TABLES.clear();
    }

    /** A row whose file exists with the given size (bytes), or is missing when size is negative. */
    private static Object[] row(String table, String name, String mime, int size, long duration) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // A negative size writes no file, but the row still reports Math.abs(size). For example,
        // -4096 lists 4096 bytes for a file that does not exist.
        if (size >= 0) {
            Files.write(file.toPath(), new byte[size]);
        }
        Object[] row = {file.getAbsolutePath(), mime, Math.abs(size), 640, 480, duration};
        MediaStoreProvider.TABLES.computeIfAbsent(table, t -> new ArrayList<>()).add(row);
        return row;
    }

    private void open(PickerMediaParameter parameter, ArrayList<MediaModel> chosen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickerMediaActivity.class)
                .putExtra(PickerMediaParameter.PICKER_MEDIA, parameter);
        // These models arrive as the already-selected items.
        if (chosen != null) {
            intent.putParcelableArrayListExtra(PickerMediaParameter.PICKER_MEDIA_DATA, chosen);
        }
        controller = Robolectric.buildActivity(PickerMediaActivity.class, intent).setup();
        activity = controller.get();
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.recycler_picker_media);
    }

    private void waitForCells(int count) {
        AppTest.waitFor(() -> grid().getVisibility() == View.VISIBLE && grid().getChildCount() == count);
    }

    private boolean marked(int cell) {
        return grid().getChildAt(cell).findViewById(R.id.view_selected).getVisibility() == View.VISIBLE;
    }

    private void confirm() {
        activity.findViewById(R.id.top_bar_right_text).performClick();
        // The main looper is run so the tip dialog or the finish has happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertTip(String text) {
        // The tip text doubles as the failure message.
        assertTrue(text, ShadowDialog.getLatestDialog().isShowing() && AppTest.dialogTexts().contains(text));
    }

    @Test
    public void picksImagesAndReturnsTheChoice() throws Exception {
        Object[] big = row("images", "big.jpg", "image/jpeg", 4096, 0);
        row("images", "small.jpg", "image/jpeg", 1024, 0);
        row("images", "gone.jpg", "image/jpeg", -4096, 0);
        Object[] png = row("images", "second.png", "image/png", 2048, 0);
        MediaModel chosen = new MediaModel();
        chosen.setPath((String) png[0]);
        open(new PickerMediaParameter().picture().min(1).max(3), new ArrayList<>(List.of(chosen)));

        // Only big.jpg and second.png show as cells. The missing file is dropped, and so is the
        // 1024-byte image, while the 2048-byte and 4096-byte images stay. Cell 1 is the
        // preselected PNG.
        waitForCells(2);
        assertTrue(marked(1));
        grid().getChildAt(0).performClick();
        AppTest.waitFor(() -> marked(0));
        confirm();

        assertTrue(activity.isFinishing());
        assertEquals(PickerMediaParameter.RESULT_OK, shadowOf(activity).getResultCode());
        @SuppressWarnings("unchecked")
        List<MediaModel> result = (List<MediaModel>) shadowOf(activity).getResultIntent()
                .getSerializableExtra(PickerMediaParameter.PICKER_MEDIA);
        assertEquals(2, result.size());
        // The result follows selection order: the preselected PNG first, then the image tapped
        // here.
        assertEquals(png[0], result.get(0).getPath());
        assertEquals(big[0], result.get(1).getPath());
        assertEquals("big.jpg", result.get(1).getName());
        assertEquals(4096, result.get(1).getSizeV());
        assertEquals(640, result.get(1).getWidth());
    }

    @Test
    public void tipsForNoneTooManyAndTooFew() throws Exception {
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            row("images", name, "image/jpeg", 2048, 0);
        }
        // min and max are both 2, so one choice is too few and three are too many.
        open(new PickerMediaParameter().picture().min(2).max(2), null);
        waitForCells(3);

        confirm();
        assertTip("请选择图片");
        // The third tap is refused with a tip, and cell 2 stays unmarked.
        for (int cell = 0; cell < 3; cell++) {
            grid().getChildAt(cell).performClick();
        }
        AppTest.waitFor(() -> marked(1));
        assertTip("最多2张图片");
        assertFalse(marked(2));

        // Tapping a marked cell unmarks it, which leaves one choice, below the minimum.
        grid().getChildAt(1).performClick();
        AppTest.waitFor(() -> !marked(1));
        confirm();
        assertTip("最少2张图片");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void videosAndAudioKeepClipsOfASecondOrMore() throws Exception {
        // Durations are in milliseconds. 65_000 shows as "01:05". 999 and 0 are under one second
        // and are dropped, leaving one cell.
        row("video", "long.mp4", "video/mp4", 4096, 65_000);
        row("video", "blink.mp4", "video/mp4", 4096, 999);
        row("video", "zero.mp4", "video/mp4", 4096, 0);
        open(new PickerMediaParameter().video(), null);
        waitForCells(1);
        assertTrue(AppTest.texts(activity).contains("01:05"));

        open(new PickerMediaParameter().audio(), null);
        AppTest.waitFor(() -> AppTest.texts(activity).contains("暂无音频"));
        // The list loads when the screen opens, so the screen is opened again after the row is
        // added. 1000 ms, exactly one second, is kept.
        row("audio", "song.mp3", "audio/mpeg", 4096, 1000);
        open(new PickerMediaParameter().audio(), null);
        waitForCells(1);
        assertTrue(AppTest.texts(activity).contains("00:01"));
    }

    @Test
    public void deniedStorageShowsTheMessageAndSettings() throws Exception {
        row("images", "big.jpg", "image/jpeg", 4096, 0);
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        int uid = RuntimeEnvironment.getApplication().getApplicationInfo().uid;
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // MODE_IGNORED for the all-files-access op counts as storage not granted.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, pkg, AppOpsManager.MODE_IGNORED);
        open(new PickerMediaParameter().picture(), null);

        assertTrue(AppTest.texts(activity).contains("未授予访问存储权限，无法访问本地图片！"));
        // Without access, the screen goes straight to the all-files settings page. The "去授权"
        // button in the empty view opens it again.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                AppTest.waitForStarted(activity).getAction());
        AppTest.click(activity.findViewById(R.id.empty_view), "去授权");
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                AppTest.waitForStarted(activity).getAction());

        // granted on the settings page: coming back loads the list
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, pkg, AppOpsManager.MODE_ALLOWED);
        // Access is checked again on resume, so returning from settings loads the list.
        controller.pause().resume();
        waitForCells(1);
    }
}
