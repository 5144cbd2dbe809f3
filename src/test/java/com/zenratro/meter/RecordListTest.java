package com.zenratro.meter;

import static com.zenratro.meter.AppTest.clickInDialog;
import static com.zenratro.meter.AppTest.records;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenratro.meter.activity.MainActivity;
import com.zenratro.meter.activity.MeasureResultActivity;
import com.zenratro.meter.activity.RecordVideoResultActivity;
import com.zenratro.meter.activity.TakePictureResultActivity;
import com.zenratro.meter.entity.DecibelsModel;
import com.zenratro.meter.measure.RecordListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The 记录 tab of MainActivity: records saved through the app's model, opened by type, lost files deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecordListTest {

    private MainActivity main;
    private RecyclerView list;

    /**
     * Each field ends with the type, so a row's text names its record. For example, type 2 shows
     * 上海市2, 32, 52 and 72.
     */
    private static DecibelsModel save(int type, String time, String path, List<Float> dbList) {
        DecibelsModel model = new DecibelsModel();
        model.setType(type);
        model.setTime(time);
        model.setLocation("上海市" + type);
        model.setMin("3" + type);
        model.setAvg("5" + type);
        model.setMax("7" + type);
        model.setDb("6" + type);
        model.setFilePath(path);
        model.setDbList(dbList);
        // The save is asserted, so a failed insert stops the test here instead of showing up later
        // as a missing row.
        assertTrue(model.save());
        return model;
    }

    private static String file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // A record whose file exists opens its screen. recordWithLostFileOffersDeletion uses a
        // path with no file to get the delete dialog instead.
        Files.write(file.toPath(), new byte[2048]);
        return file.getAbsolutePath();
    }

    private void openTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecordListFragment fragment = null;
        // The fragment is found by type. If MainActivity has no RecordListFragment, the next line
        // throws.
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecordListFragment) {
                fragment = (RecordListFragment) f;
            }
        }
        // The list is taken from the fragment's own view, not from the activity.
        list = fragment.getView().findViewById(R.id.recycler_view);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" ", AppTest.texts(list.getChildAt(i))));
        }
        return rows;
    }

    @Test
    public void listsNewestFirstAndOpensEachByType() throws Exception {
        DecibelsModel audio = save(0, "2024-05-01 10:00", file("a.aac"), null);
        DecibelsModel video = save(1, "2024-05-02 10:00", file("v.mp4"), Arrays.asList(40f, 55.5f));
        DecibelsModel photo = save(2, "2024-05-03 10:00", file("p.jpg"), null);
        openTab();
        AppTest.waitFor(() -> list.getChildCount() == 3);
        // Rows are newest first by time: the photo (05-03), then the video, then the audio.
        assertEquals(Arrays.asList(
                "2024-05-03 10:00 上海市2 最小  32 平均  52 最大  72",
                "2024-05-02 10:00 上海市1 最小  31 平均  51 最大  71",
                "2024-05-01 10:00 上海市0 最小  30 平均  50 最大  70"), rows());
        // Only the video row shows the play icon.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_play).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_play).getVisibility());

        // The arrays follow row order. A photo opens TakePictureResultActivity, a video opens
        // RecordVideoResultActivity, and audio opens MeasureResultActivity.
        Class<?>[] screens = {TakePictureResultActivity.class, RecordVideoResultActivity.class, MeasureResultActivity.class};
        DecibelsModel[] records = {photo, video, audio};
        for (int i = 0; i < 3; i++) {
            list.getChildAt(i).performClick();
            Intent next = AppTest.waitForStarted(main);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            DecibelsModel opened = next.getParcelableExtra("MODEL");
            assertEquals(records[i].getId(), opened.getId());
            assertEquals(records[i].getFilePath(), opened.getFilePath());
            // Every record opened from the list is sent with IS_DELETE true.
            assertTrue(next.getBooleanExtra("IS_DELETE", false));
            // Only the video carries its readings as DB_LIST.
            if (i == 1) {
                assertArrayEquals(new float[]{40f, 55.5f}, next.getFloatArrayExtra("DB_LIST"), 0f);
            }
        }
    }

    @Test
    public void recordWithLostFileOffersDeletion() throws Exception {
        save(0, "2024-05-01 10:00", file("kept.aac"), null);
        // The lost record is the newest, so it is row 0.
        save(2, "2024-05-04 10:00", "/nowhere/lost.jpg", null);
        openTab();
        AppTest.waitFor(() -> list.getChildCount() == 2);

        list.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppTest.dialogTexts().toString().contains("此数据的文件已经丢失或者损坏。是否删除该条记录？"));
        // Cancel leaves both the row and the stored record in place.
        clickInDialog("取消");
        AppTest.waitFor(() -> !dialog.isShowing());
        assertEquals(2, list.getChildCount());
        assertEquals(2, records().size());

        list.getChildAt(0).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        clickInDialog("确认");
        // Confirm removes the row and the stored record, and then shows "删除成功".
        AppTest.waitFor(() -> list.getChildCount() == 1);
        assertFalse(again.isShowing());
        AppTest.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("删除成功", AppTest.toast());
        assertTrue(rows().get(0).startsWith("2024-05-01 10:00"));
        assertEquals(1, records().size());
    }
}
