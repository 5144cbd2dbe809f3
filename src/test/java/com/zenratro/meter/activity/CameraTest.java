package com.zenratro.meter.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static com.zenratro.meter.AppTest.clickInDialog;
import static com.zenratro.meter.AppTest.open;
import static com.zenratro.meter.AppTest.records;
import static com.zenratro.meter.AppTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.location.Location;
import android.location.LocationManager;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenratro.meter.App;
import com.zenratro.meter.AppTest;
import com.zenratro.meter.R;
import com.zenratro.meter.entity.DecibelsModel;
import com.zenratro.meter.util.AppConstants;
import com.zenratro.meter.util.AudioRecorder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * The camera screen and its photo and video results, with Robolectric's camera
 * shadows as the device. LEGACY graphics: its ImageReader hands the capture's frame on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {AppTest.Mic.class, CameraTest.Device.class, CameraTest.Session.class, CameraTest.Jpeg.class})
public class CameraTest {

    private static final String PLACE = "北京市朝阳区建国路88号";
    // The image is built once. The Jpeg shadow hands it out as every captured frame, and
    // assertKept compares the saved photo with it byte for byte.
    private static final byte[] JPEG = jpeg();

    /** A null handler means the calling thread's looper, as on a device; the shadow needs one. */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl")
    public static class Device extends ShadowCameraDeviceImpl {
        @Implementation
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
                                            Handler handler) throws CameraAccessException {
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    /** A still capture puts a frame into each target of its request. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class Session extends ShadowCameraCaptureSessionImpl {
        /**
         * This is static so the test can read the flash mode of the last still request.
         */
        static CaptureRequest still;

        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            still = request;
            for (Surface target : request.getTargets()) {
                // Locking and posting a canvas puts one frame on each target, which is what the
                // ImageReader waits for.
                target.unlockCanvasAndPost(target.lockCanvas(null));
            }
            return 1;
        }
    }

    /** The frame's one plane holds the JPEG. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Jpeg extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            // A JPEG plane has no row or pixel layout, so both strides are 0 and the buffer is the
            // whole file.
            return new Image.Plane[]{new Image.Plane() {
                public int getRowStride() {
                    return 0;
                }

                public int getPixelStride() {
                    return 0;
                }

                public ByteBuffer getBuffer() {
                    // A new wrap on every call, so each reader starts at position 0.
                    return ByteBuffer.wrap(JPEG);
                }
            }};
        }
    }

    private Application app;
    private ActivityController<MainActivity> main;
    private ActivityController<Camera2RecordActivity> cameraScreen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Permissions are granted up front so no request dialog interrupts a screen.
        // withoutTheCameraPermissionTheFlashStaysOff takes CAMERA back.
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        Size size = new Size(1280, 720);
        // Two cameras let the switch button work. aSingleCameraTakesPhotos removes camera "1".
        for (String id : new String[]{"0", "1"}) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            // 0x21 is the internal format of JPEG
            shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                    StreamConfigurationMapBuilder.newBuilder().addOutputSize(size).addOutputSize(0x21, size).build());
            shadowOf(cameras).addCamera(id, characteristics);
        }
        // As the asserts use it, an amplitude of 1000 reads 60, 100 reads 40 and 10 reads 20.
        AppTest.Mic.amplitude = 1000;
        // the meter's smoothing is shared by all screens: settle it at 60 dB, what 1000 gives
        for (int i = 0; i < 100; i++) {
            AudioRecorder.updateReference(60);
        }
    }

    @After
    public void tearDown() {
        // Tests that never open MainActivity leave main null. Otherwise it is destroyed so its
        // meter stops before the next test.
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void cameraFromTheMeasureTabShowsTheLiveReadings() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setTime(1);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity home = openMain();
        // The location view is enabled once the fix is in, and only then is the camera button
        // pressed.
        AppTest.waitFor(() -> home.findViewById(R.id.tv_location).isEnabled());
        home.findViewById(R.id.ib_camera).performClick();
        // The camera button first shows a dialog, and its showAd button goes on to the camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.showAd).performClick();
        Camera2RecordActivity camera = openCamera(AppTest.waitForStarted(home));
        AppTest.waitFor(() -> texts(camera).containsAll(List.of("60", "min：60", "max：60")));
        AppTest.Mic.amplitude = 10;
        // min follows the drop to 20, while max keeps 60.
        AppTest.waitFor(() -> texts(camera).containsAll(List.of("20", "min：20", "max：60")));

        // once the screen is gone, its meter no longer moves the level that all screens share
        cameraScreen.pause().stop().destroy();
        for (int i = 0; i < 100; i++) {
            AudioRecorder.updateReference(60);
        }
        // Anything the destroyed screen still had scheduled gets one second to run, and the shared
        // level must stay at 60.
        idle(Duration.ofSeconds(1));
        assertEquals(60, Math.round(AudioRecorder.volumeReference));
    }

    @Test
    public void photoFromTheCameraIsKeptAsARecord() throws IOException {
        MainActivity home = openMain();
        Camera2RecordActivity camera = openCamera();
        // The torch is switched on and then the camera is switched. The still request below must
        // still ask for FLASH_MODE_TORCH.
        camera.findViewById(R.id.iv_lightOn).performClick();
        camera.findViewById(R.id.iv_switchCamera).performClick();
        // This gives the switched camera time to reopen before the photo mode and the shutter.
        idle(Duration.ofMillis(100));
        camera.findViewById(R.id.tv_photo).performClick();
        camera.findViewById(R.id.ib_camera).performClick();
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) Session.still.get(CaptureRequest.FLASH_MODE));
        TakePictureResultActivity result = open(TakePictureResultActivity.class, AppTest.waitForStarted(camera));
        assertTrue(texts(result).containsAll(List.of(PLACE, "60")));

        result.findViewById(R.id.top_bar_right_text).performClick();
        assertTrue(result.isFinishing());
        DecibelsModel kept = records().get(0);
        // Type 2 is a photo. db, min and max are all 60 from the steady microphone.
        assertEquals(List.of(2, PLACE, "60", "60", "60"),
                List.of(kept.getType(), kept.getLocation(), kept.getDb(), kept.getMin(), kept.getMax()));
        // The photo is saved in the image directory with exactly the captured JPEG, and the media
        // scanner is told about it.
        assertKept(kept.getFilePath(), App.getContext().getImagePath(), JPEG);
        AppTest.waitFor(() -> texts(home).contains(PLACE));

        // back on the camera screen, which keeps its surface, the meter follows the microphone
        // again and the camera takes photos again
        cameraScreen.pause().stop().restart().resume();
        AppTest.Mic.amplitude = 100;
        AppTest.waitFor(() -> texts(camera).contains("40"));
        camera.findViewById(R.id.ib_camera).performClick();
        open(TakePictureResultActivity.class, AppTest.waitForStarted(camera));
    }

    @Test
    public void aSingleCameraTakesPhotos() {
        shadowOf(app.getSystemService(CameraManager.class)).removeCamera("1");
        Camera2RecordActivity camera = openCamera();
        camera.findViewById(R.id.tv_photo).performClick();
        camera.findViewById(R.id.ib_camera).performClick();
        open(TakePictureResultActivity.class, AppTest.waitForStarted(camera));
    }

    @Test
    public void withoutTheCameraPermissionTheFlashStaysOff() {
        shadowOf(app).denyPermissions(CAMERA);
        View flash = openCamera().findViewById(R.id.iv_lightOn);
        flash.performClick();
        assertFalse(flash.isSelected());
    }

    @Test
    public void videoFromTheCameraIsKeptWithItsReadings() throws IOException {
        MainActivity home = openMain();
        Camera2RecordActivity camera = openCamera();
        View shutter = camera.findViewById(R.id.ib_camera);
        shutter.performClick();
        // "2s" shows the recording is two seconds in.
        AppTest.waitFor(() -> texts(camera).contains("2s"));
        // the photo tab, chosen while recording, takes no photo: the shutter stops the video
        camera.findViewById(R.id.tv_photo).performClick();
        shutter.performClick();
        RecordVideoResultActivity result = open(RecordVideoResultActivity.class, AppTest.waitForStarted(camera));
        assertTrue(texts(result).containsAll(List.of(PLACE, "60")));

        result.findViewById(R.id.top_bar_right_text).performClick();
        assertTrue(result.isFinishing());
        DecibelsModel kept = records().get(0);
        assertEquals(List.of(1, PLACE, "60"), List.of(kept.getType(), kept.getLocation(), kept.getMax()));
        // At least two seconds of recording give ten or more readings, and each one rounds to 60.
        assertTrue(kept.getDbList().size() >= 10);
        for (float db : kept.getDbList()) {
            assertEquals(60, Math.round(db));
        }
        // The saved video holds exactly AppTest.Mic.CLIP.
        assertKept(kept.getFilePath(), App.getContext().getVideoPath(), AppTest.Mic.CLIP);
        AppTest.waitFor(() -> texts(home).contains(PLACE));
    }

    @Test
    public void tooShortVideoIsRefusedAndTheLimitStopsOne() {
        Camera2RecordActivity camera = openCamera();
        View shutter = camera.findViewById(R.id.ib_camera);
        // The first press starts recording, and the third press below is the one the toast
        // answers.
        shutter.performClick();
        // a second stop press before the first is answered starts nothing new
        shutter.performClick();
        shutter.performClick();
        AppTest.waitFor(() -> "录制时间过短".equals(ShadowToast.getTextOfLatestToast()));
        // A refused stop opens no result screen.
        assertNull(shadowOf(camera).getNextStartedActivity());
        // it goes on recording, and a press once past the minimum stops it
        AppTest.waitFor(() -> texts(camera).contains("2s"));
        shutter.performClick();
        // The stop is answered on the looper, so it is given 500 ms before the check.
        idle(Duration.ofMillis(500));
        assertVideoResult(camera);

        shutter.performClick();
        // One second short of maxDuration, nothing has opened yet. Two seconds more passes the
        // limit, so the video stops by itself.
        idle(Duration.ofSeconds(AppConstants.maxDuration - 1));
        assertNull(shadowOf(camera).getNextStartedActivity());
        idle(Duration.ofSeconds(2));
        assertVideoResult(camera);
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static void assertVideoResult(Activity camera) {
        Intent next = shadowOf(camera).getNextStartedActivity();
        // When nothing started, null is compared, so the failure shows the expected class name.
        assertEquals(RecordVideoResultActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void videoOpenedFromTheListIsDeleted() throws IOException {
        File clip = new File(App.getContext().getVideoPath(), "clip.mp4");
        Files.write(clip.toPath(), AppTest.Mic.CLIP);
        DecibelsModel record = new DecibelsModel();
        record.setType(1);
        record.setFilePath(clip.getPath());
        record.setLocation(PLACE);
        record.setMax("71");
        record.setDbList(List.of(70f, 71f));
        record.save();
        MainActivity home = openMain();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // This waits until the first row is bound before tapping it.
        AppTest.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        RecordVideoResultActivity result = open(RecordVideoResultActivity.class, AppTest.waitForStarted(home));
        assertTrue(texts(result).containsAll(List.of(PLACE, "71")));

        result.findViewById(1).performClick();
        clickInDialog("确认");
        assertTrue(result.isFinishing());
        // Confirming deletes the video file and its record, and the list then shows "暂无记录".
        assertFalse(clip.exists());
        assertTrue(records().isEmpty());
        AppTest.waitFor(() -> texts(home).contains("暂无记录"));
    }

    private MainActivity openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    private Camera2RecordActivity openCamera() {
        return openCamera(new Intent(app, Camera2RecordActivity.class).putExtra("LOCATION", PLACE));
    }

    /** Opens the screen, then gives its TextureView a surface, which Robolectric's drawing never makes. */
    private Camera2RecordActivity openCamera(Intent intent) {
        // This checks that the Intent, whether from MainActivity or built here, really targets the
        // camera screen.
        assertEquals(Camera2RecordActivity.class.getName(), intent.getComponent().getClassName());
        cameraScreen = Robolectric.buildActivity(Camera2RecordActivity.class, intent).setup();
        Camera2RecordActivity camera = cameraScreen.get();
        newSurface(camera);
        // A reading of 60 shows the screen's meter is running.
        AppTest.waitFor(() -> texts(camera).contains("60"));
        return camera;
    }

    /** A surface for the TextureView, as a device gives it when the screen first shows. */
    private static void newSurface(Camera2RecordActivity camera) {
        TextureView view = camera.findViewById(R.id.textureView);
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        // The size is portrait, width 720 and height 1280, which is the 1280x720 stream size
        // turned.
        camera.onSurfaceTextureAvailable(texture, 720, 1280);
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // A 4x3 image. Only its bytes being a valid JPEG matters.
            ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "jpg", out);
        } catch (IOException e) {
            // jpeg() runs in a static initializer, which cannot throw a checked IOException.
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    private static void assertKept(String path, String dir, byte[] content) throws IOException {
        assertEquals(dir, new File(path).getParent());
        assertArrayEquals(content, Files.readAllBytes(Paths.get(path)));
        // The saved path must have been passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }
}
