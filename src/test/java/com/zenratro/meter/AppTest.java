package com.zenratro.meter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.meter.entity.DecibelsModel;
import com.zenratro.meter.util.NetworkConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Helpers for the tests: the server stand-in, the main looper, the screen's texts, dialogs and toasts. */
public final class AppTest {

    /**
     * Static, so one server serves every test in the run and keeps whatever configs earlier tests
     * put on it.
     */
    public static StubServer server;

    /** Starts the server stand-in once and points the app's server setting at it. */
    public static StubServer server() {
        // Port 0 lets the system pick a free port; the server is started only on the first call
        // and reused after.
        if (server == null) {
            server = new StubServer(0);
            server.start();
        }
        // Set on every call, not just the first, so a test that pointed the app at another server
        // gets this one back.
        NetworkConfig.baseUrl = "http://127.0.0.1:" + server.getPort() + "/";
        return server;
    }

    /** Runs the main looper, moving its clock on, until the condition holds (at most 10 s of real time). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is real time because idleFor only moves the looper's own clock. Each pass
        // moves that clock 100 ms but sleeps 10 ms, so the looper clock can run far ahead of real
        // time.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The sleep gives background threads, such as network calls, real time to finish.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown unchecked so callers and lambdas need no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns its intent. */
    public static Intent waitForStarted(Activity activity) {
        // A one-element array, because the lambda can only capture effectively final locals. Each
        // getNextStartedActivity call takes the intent off the queue, so it must be kept the
        // moment it is found.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The texts shown on the activity's screen, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts shown in the view and the views in it, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Invisible and gone views are skipped together with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are collected; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The texts of the latest dialog (none before a dialog is shown). */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? List.of() : texts(dialog.getWindow().getDecorView());
    }

    /** Waits for the latest dialog to show the tip. */
    public static void waitForTip(String tip) {
        waitFor(() -> dialogTexts().contains(tip));
    }

    /** The text of the latest toast (ToastUtils shows it in a view of its own). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast was shown; the toast view's texts are joined with single spaces.
        return toast == null ? null : String.join(" ", texts(toast.getView()));
    }

    public static void click(Activity activity, int id) {
        // Unlike the text version below, this does not idle the looper afterwards.
        activity.findViewById(id).performClick();
    }

    /** Clicks the view under root that shows exactly this text, then runs what the click posted. */
    public static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches case-insensitively on containment, so the exact-match
        // filter is needed. Every match is assumed to be a TextView, and get() throws if none
        // matches.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.stream().filter(v -> ((TextView) v).getText().toString().equals(text)).findFirst().get().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button of the latest dialog that shows this text. */
    public static void clickInDialog(String text) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Opens the activity that the intent names, checking that it is of this type. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checked first, so a wrong intent fails here with both class names instead of opening the
        // wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The saved records, newest first. */
    public static List<DecibelsModel> records() {
        // Descending id, so get(0) is the latest saved record.
        return LitePal.order("id desc").find(DecibelsModel.class);
    }

    /** Prints the activity's name and texts, and writes its screen to target/screens/<name>.png. */
    public static List<String> show(Activity activity) {
        List<String> texts = texts(activity);
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name + ": " + String.join(" | ", texts));
        View decor = activity.getWindow().getDecorView();
        // Before layout the decor is 0 by 0, and createBitmap throws on a zero size, so then only
        // the texts are printed.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // One file per activity class: showing the same screen again overwrites it.
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return texts;
    }

    /** The microphone: its peak amplitude is the test's, and a recorder writes a small clip when it stops. */
    @Implements(MediaRecorder.class)
    public static class Mic extends ShadowMediaRecorder {
        /**
         * Fixed bytes, written so that a recording file exists at the recorder's output path.
         */
        public static final byte[] CLIP = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        /**
         * Static and never reset: each test sets it before measuring, and it stays for later
         * recorders and tests.
         */
        public static int amplitude;

        @Implementation
        protected int getMaxAmplitude() {
            return amplitude;
        }

        @Implementation
        protected void stop() {
            // The shadow's own stop runs first, then the clip is written. Without the write, no
            // file would appear at the output path.
            super.stop();
            try {
                Files.write(Paths.get(getOutputPath()), CLIP);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private AppTest() {
    }
}
