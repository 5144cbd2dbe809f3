/*
 * Shows a live Camera2 preview on a TextureView, takes JPEG photos or records MP4 video, and
 * overlays a running decibel reading with its minimum, average and maximum. Once the surface
 * exists, setUpCameraOutputs picks sizes and builds the image reader and recorder, openCamera
 * opens a device, and its onOpened callback builds the preview session. Starting a video swaps in
 * a session that also feeds MediaRecorder. A main-looper handler polls the level every 100 ms,
 * from the AudioRecorder meter while it runs and otherwise from MediaRecorder. Each photo or video
 * is packed with the shown readings into a DecibelsModel for a result screen.
 */
package com.zenratro.meter.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.zenratro.meter.App;
import com.zenratro.meter.R;
import com.zenratro.meter.ads.AdActivity;
import com.zenratro.meter.entity.DecibelsModel;
import com.zenratro.meter.util.AppConstants;
import com.zenratro.meter.util.AudioRecorder;
import com.zenratro.meter.util.CameraSizes;
import com.zenratro.meter.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Camera2RecordActivity extends AdActivity implements TextureView.SurfaceTextureListener {

    private static final String TAG = "Camera2RecordActivity";

    private TextureView textureView;
    private TextView tvRecordTime;
    private TextView tvDb;
    private TextView tvMin;
    private TextView tvAvg;
    private TextView tvMax;
    private TextView tvLocation;
    private TextView tvTime;
    private ImageView ibCamera;
    private ImageView ivSwitchCamera;
    private ImageView ivLightOn;

    /**
     * Filled by setUpCameraOutputs from the camera id list. backCameraId stays null until that
     * succeeds once, and reopenCamera checks for that before doing anything.
     */
    private String frontCameraId;
    private String backCameraId;
    /**
     * Size of the TextureView surface as reported in onSurfaceTextureAvailable; switchCamera and
     * reopenCamera reuse it to re-run setUpCameraOutputs.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * 预览相机
     */
    private CameraDevice cameraDevice;
    /**
     * 预览请求的构造器
     */
    private CaptureRequest.Builder previewRequestBuilder;
    /**
     * 预览请求
     */
    private CaptureRequest previewRequest;
    /**
     * 相机的捕获会话
     */
    private CameraCaptureSession captureSession;
    /**
     * 预览的尺寸
     */
    private Size previewSize;
    /**
     * 照相的尺寸
     */
    private Size captureSize;
    /**
     * Starts as a handler on cameraThread. setUpImageReader replaces it with a no-argument Handler
     * bound to the looper of the thread that calls it, which also receives the photo-saved
     * message. The repeating requests, the record timer and the deferred stop all post to
     * whichever handler is current.
     */
    private Handler backgroundHandler;
    private HandlerThread cameraThread;

    /**
     * JPEG reader at captureSize that holds at most two images. Its surface is part of the preview
     * session so takePicture can target it. It is recreated on every setUpCameraOutputs and closed
     * in releaseResources.
     */
    private ImageReader imageReader;
    /**
     * Maps the display rotation to the JPEG_ORIENTATION that takePicture requests; a display at
     * ROTATION_90 gives 0 and one at ROTATION_0 gives 90. The front camera always uses the
     * ROTATION_180 entry, 270.
     */
    private static final SparseIntArray ORIENTATION_MAP = new SparseIntArray();
    static {
        ORIENTATION_MAP.append(Surface.ROTATION_0, 90);
        ORIENTATION_MAP.append(Surface.ROTATION_90, 0);
        ORIENTATION_MAP.append(Surface.ROTATION_180, 270);
        ORIENTATION_MAP.append(Surface.ROTATION_270, 180);
    }

    /**
     * Created fresh by setUpCameraOutputs after the old one is released, reset and configured by
     * setUpMediaRecorder for each video, and released and nulled in releaseResources.
     */
    private MediaRecorder mediaRecorder;
    /**
     * 照相、摄影切换
     */
    private boolean photoMode = false;

    /**
     * Limits in seconds for a video: the timer stops a recording once the count passes
     * MAX_RECORD_SECONDS, and stopRecording refuses while the count is MIN_RECORD_SECONDS or less.
     */
    private static final int MAX_RECORD_SECONDS = AppConstants.maxDuration;
    private static final int MIN_RECORD_SECONDS = AppConstants.minDuration;


    /**
     * 切换摄像头
     */
    private boolean frontCameraActive = false;

    /**
     * 开启、关闭闪光灯
     */
    private boolean flashOn = false;

    /**
     * 视频录制
     */
    private boolean recording = false;
    /**
     * Set false when the recorder starts and true only after stopRecording has stopped it without
     * an exception.
     */
    private boolean recordStopped = false;

    /**
     * 拍照的图片路径
     */
    private String photoPath;
    /**
     * 视频的路径
     */
    private String videoPath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera2_record;
    }

    /**
     * Views come first because initBackgroundThread registers the surface listener on textureView.
     * The location label takes the LOCATION extra, and the sound meter starts here because
     * soundMeterRunning begins false.
     */
    @Override
    protected void initData() {
        initViews();
        initBackgroundThread();
        tvLocation.setText(getIntent().getStringExtra("LOCATION"));
        toggleSoundMeter();
        showBannerAd(findViewById(R.id.bannerView));
    }

    /**
     * Builds the record for a result screen from the strings the overlay currently shows, not from
     * the float fields. The poll loop writes labels such as "min：42"; cutting the prefix with its
     * full-width colon leaves "42". At the shown call sites type is 1 for a video and 2 for a
     * photo.
     */
    private DecibelsModel buildDecibelsModel(String path, int type) {
        DecibelsModel decibelsModel = new DecibelsModel();
        decibelsModel.setAvg(tvAvg.getText().toString().replace("avg：", ""));
        decibelsModel.setMin(tvMin.getText().toString().replace("min：", ""));
        decibelsModel.setMax(tvMax.getText().toString().replace("max：", ""));
        decibelsModel.setTime(tvTime.getText().toString());
        decibelsModel.setType(type);
        decibelsModel.setDb(tvDb.getText().toString());
        decibelsModel.setFilePath(path);
        decibelsModel.setLocation(tvLocation.getText().toString());
        return decibelsModel;
    }

    /**
     * The thread must be started before its looper can back a handler. The surface listener is set
     * last because onSurfaceTextureAvailable leads to setUpImageReader, which needs
     * backgroundHandler.
     */
    private void initBackgroundThread() {
        cameraThread = new HandlerThread("CameraThread");
        cameraThread.start();
        backgroundHandler = new Handler(cameraThread.getLooper());
        textureView.setSurfaceTextureListener(this);
    }

    /**
     * Binds the views, routes all four buttons to onViewClick, wires the video and photo tabs, and
     * moves the flash button below the status bar.
     */
    private void initViews() {
        textureView = findViewById(R.id.textureView);
        tvRecordTime = findViewById(R.id.tv_record_time);
        ibCamera = findViewById(R.id.ib_camera);
        ivSwitchCamera = findViewById(R.id.iv_switchCamera);
        ivLightOn = findViewById(R.id.iv_lightOn);
        ImageView ivClose = findViewById(R.id.iv_close);

        ivSwitchCamera.setOnClickListener(clickListener);
        ivLightOn.setOnClickListener(clickListener);
        ivClose.setOnClickListener(clickListener);
        ibCamera.setOnClickListener(clickListener);

        final TextView tvVideo = findViewById(R.id.tv_video);
        final TextView tvPhoto = findViewById(R.id.tv_photo);

        tvVideo.setOnClickListener(v -> onVideoTabClicked(tvVideo, tvPhoto, v));
        tvPhoto.setOnClickListener(v -> onPhotoTabClicked(tvVideo, tvPhoto, v));

        tvDb = findViewById(R.id.tv_db);
        tvMin = findViewById(R.id.tv_min);
        tvAvg = findViewById(R.id.tv_avg);
        tvMax = findViewById(R.id.tv_max);
        tvLocation = findViewById(R.id.tv_location);
        tvTime = findViewById(R.id.tv_time);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivLightOn.getLayoutParams();
        // The flash button is pushed down by the status bar height plus 8 dp.
        layoutParams.topMargin = com.qmuiteam.qmui.util.QMUIStatusBarHelper.getStatusbarHeight(mContext) + com.blankj.utilcode.util.SizeUtils.dp2px(8.0F);
        ivLightOn.setLayoutParams(layoutParams);
    }

    /**
     * Only switches the mode flag and the tab colours. The open session is left as it is; the mode
     * takes effect at the next shutter press.
     */
    private void onVideoTabClicked(TextView tvVideo, TextView tvPhoto, View v) {
        photoMode = false;
        tvVideo.setTextColor(ColorUtils.getColor(R.color.white));
        tvPhoto.setTextColor(ColorUtils.getColor(R.color.color_757575));
    }

    private void onPhotoTabClicked(TextView tvVideo, TextView tvPhoto, View v) {
        photoMode = true;
        tvVideo.setTextColor(ColorUtils.getColor(R.color.color_757575));
        tvPhoto.setTextColor(ColorUtils.getColor(R.color.white));
    }

    /**
     * Target of the deferred stop posted by the shutter. Once a stop has gone through,
     * recordStopped is true and a second queued stop does nothing.
     */
    private void stopRecordingIfNeeded() {
        if (!recordStopped) {
            stopRecording();
        }
    }

    /**
     * One listener shared by the switch, flash, close and shutter buttons; onViewClick tells them
     * apart by view id.
     */
    View.OnClickListener clickListener = v -> onViewClick(v);

    private void onViewClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_switchCamera) {
            switchCamera();
        } else if (viewId == R.id.iv_lightOn) {
            toggleFlash();
        } else if (viewId == R.id.iv_close) {
            finish();
        } else if (viewId == R.id.ib_camera) {
            // While a video records, the shutter stops it in either mode: the photo reader is
            // not part of the recording session.
            if (photoMode && !recording) {
                takePicture();
            } else {
                if (recording) {
                    // The stop is deferred 200 ms and skipped if stopRecording has already
                    // finished. recording stays set until stopRecording ends the recording, so a
                    // second press meanwhile asks for the stop again and starts nothing.
                    backgroundHandler.postDelayed(() -> stopRecordingIfNeeded(), 200);
                }else{
                    // toggleSoundMeter flips the meter, so here it turns a running meter off and
                    // the poll loop then reads levels from mediaRecorder. The session is
                    // configured asynchronously, so startMediaRecorder runs before onConfigured
                    // has set the repeating request.
                    toggleSoundMeter();
                    createVideoPreviewSession();
                    recording = true;
                    startMediaRecorder();
                }

            }
        }
    }

    /**
     * Callbacks for openCamera. Because openCamera passes a null handler, they arrive on the
     * looper of the thread that called it.
     */
    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // The device is stored before createPreviewSession, which returns early while
            // cameraDevice is null.
            cameraDevice = camera;
            createPreviewSession();
            if (textureView != null) {
                configureTransform(textureView.getWidth(), textureView.getHeight());
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // On loss or error the device is closed and the field cleared, so the preview, video
            // and photo methods return early at their null check.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int i) {
            camera.close();
            cameraDevice = null;
        }
    };

    /**
     * 保存拍摄的照片
     */
    private void onImageAvailable(ImageReader reader) {
        // Runs on the handler given to the reader. A JPEG image has a single plane holding the
        // whole compressed file, so plane 0's remaining bytes are copied out and written unchanged
        // to a timestamped .jpg in the temp directory.
        FileOutputStream fileOutputStream = null;
        Image image = reader.acquireNextImage();
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        final int remaining = buffer.remaining();
        byte[] bytes = new byte[remaining];
        buffer.get(bytes);
        photoPath = App.getContext().getTempPath() + "/" + System.currentTimeMillis() + ".jpg";
        try {
            fileOutputStream = new FileOutputStream(photoPath);
            fileOutputStream.write(bytes, 0, remaining);
            // Message 0 is handled by the handler built in setUpImageReader, which reads the
            // photoPath field rather than msg.obj. It is sent only when the write did not throw.
            Message message = new Message();
            message.what = 0;
            message.obj = photoPath;
            backgroundHandler.sendMessage(message);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Closing the image frees its slot. The reader holds at most two, and acquireNextImage
        // throws once both are held.
        image.close();
    }

    /**
     * Ticks on backgroundHandler. startMediaRecorder posts it with no delay, so the label reads 1s
     * at once. With MAX_RECORD_SECONDS at 60, the tick that reaches 61 calls stopRecording and
     * does not post itself again.
     */
    Runnable recordTimerTask = new Runnable() {
        @Override
        public void run() {
            recordSeconds++;
            tvRecordTime.setVisibility(View.VISIBLE);
            tvRecordTime.setText(String.format(Locale.CHINA, "%ss", recordSeconds));
            if (recordSeconds > MAX_RECORD_SECONDS) {
                stopRecording();
            } else {
                backgroundHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Seconds counted by recordTimerTask for the current recording. stopRecording resets it to 0
     * whether the stop succeeds or throws, but not when it refuses a short recording.
     */
    private int recordSeconds;

    /**
     * Flips the torch on the builder of the current session, either the preview one or the
     * recording one. It then reissues the repeating request so the change shows at once.
     */
    public void toggleFlash() {
        // Without a session, e.g. without the camera permission, there is no torch to switch.
        if (previewRequestBuilder == null) {
            return;
        }
        if (flashOn) {
            ivLightOn.setSelected(false);
            flashOn = false;
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        } else {
            ivLightOn.setSelected(true);
            flashOn = true;
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        }
        try {
            if (captureSession != null) {
                previewRequest = previewRequestBuilder.build();
                captureSession.setRepeatingRequest(previewRequest, null, backgroundHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first point at which the preview surface exists. The sizes and outputs depend on its
     * size, and the camera at backCameraId is opened.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        setUpCameraOutputs(width, height);
        openCamera(backCameraId);
    }

    /**
     * Replaces the current session with one built from the record template that sends each frame
     * to both the TextureView and the MediaRecorder input surface. The recorder must be prepared
     * before getSurface is called, so setUpMediaRecorder runs first. The torch state is carried
     * over from flashOn.
     */
    private void createVideoPreviewSession() {
        if (cameraDevice == null || !textureView.isAvailable() || previewSize == null) {
            return;
        }
        try {
            closePreviewSession();
            Log.e(TAG, "prepareMediaRecorder");
            setUpMediaRecorder();
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            // The buffer size sets the resolution of the frames the camera writes into the
            // TextureView.
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            List<Surface> surfaces = new ArrayList<>();

            // 相机界面
            Surface previewSurface = new Surface(surfaceTexture);
            surfaces.add(previewSurface);
            previewRequestBuilder.addTarget(previewSurface);

            // 录制的界面
            Surface recorderSurface = mediaRecorder.getSurface();
            surfaces.add(recorderSurface);
            previewRequestBuilder.addTarget(recorderSurface);

            if (flashOn) {
                previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            } else {
                previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            }
            // A null handler delivers these callbacks on the calling thread's looper. Only
            // onConfigured stores the session, so captureSession stays null until then.
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    try {
                        previewRequest = previewRequestBuilder.build();
                        captureSession = session;
                        captureSession.setRepeatingRequest(previewRequest, null, backgroundHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "捕获的异常2" + e.toString());
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Toast.makeText(Camera2RecordActivity.this, "onConfigureFailed", Toast.LENGTH_SHORT).show();
                }
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures the recorder for one video. MediaRecorder needs the sources set before the
     * profile or output format, the output file after the format, and prepare last. Any failure is
     * printed and leaves the recorder unprepared.
     */
    private void setUpMediaRecorder() {
        try {
            Log.e(TAG, "setUpMediaRecorder");
            mediaRecorder.reset();
            // 设置声音源
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置视频源
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

            // Profiles are tried in the order 480P, 720P, QVGA, then CIF. For 480P and 720P the
            // bit rate is replaced by the preview area; a 1280 × 720 preview gives 921,600 bit/s.
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                profile.videoBitRate = previewSize.getWidth() * previewSize.getHeight();
                mediaRecorder.setProfile(profile);
                mediaRecorder.setPreviewDisplay(new Surface(textureView.getSurfaceTexture()));
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                profile.videoBitRate = previewSize.getWidth() * previewSize.getHeight();
                mediaRecorder.setProfile(profile);
                mediaRecorder.setPreviewDisplay(new Surface(textureView.getSurfaceTexture()));
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA)) {
                mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA));
                mediaRecorder.setPreviewDisplay(new Surface(textureView.getSurfaceTexture()));
            } else if (!CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF)) {
                // 设置输出格式
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

                // 设置视频编码
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

                // 设置声音编码
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

                mediaRecorder.setVideoEncodingBitRate(10000000);
                mediaRecorder.setVideoFrameRate(30);

                // These calls replace the two above, so the settings in force are 2,500,000 bit/s
                // at 20 frames per second.
                mediaRecorder.setVideoEncodingBitRate(2500000);
                mediaRecorder.setVideoFrameRate(20);
                mediaRecorder.setVideoSize(previewSize.getWidth(), previewSize.getHeight());
            } else {
                mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_CIF));
                mediaRecorder.setPreviewDisplay(new Surface(textureView.getSurfaceTexture()));
            }

            // Each recording gets a new timestamped file, and stopRecording treats an empty path
            // as no recording set up.
            videoPath = App.getContext().getTempPath() + "/" + System.currentTimeMillis() + ".mp4";
            mediaRecorder.setOutputFile(videoPath);

            // The rotation hint stored in the file is 270 degrees for the front camera and 90 for
            // the back.
            if (frontCameraActive) {
                mediaRecorder.setOrientationHint(270);
            } else {
                mediaRecorder.setOrientationHint(90);
            }
            mediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the camera ids, picks preview and JPEG sizes for the active camera, fits the preview
     * transform, and rebuilds the image reader and MediaRecorder. A failure, such as an empty id
     * list failing at index 0, is caught and printed and leaves the earlier fields in place. On
     * the first call previewSize then stays null and the session methods return early.
     */
    private void setUpCameraOutputs(int width, int height) {
        CameraManager cameraManager = (CameraManager) getSystemService(Activity.CAMERA_SERVICE);
        try {
            // Index 0 is taken as the back camera and index 1 as the front. A device listing a
            // single camera uses it for both.
            String[] cameraIds = cameraManager.getCameraIdList();
            backCameraId = cameraIds[0];
            frontCameraId = cameraIds[Math.min(1, cameraIds.length - 1)];
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(!frontCameraActive ? backCameraId : frontCameraId);
            StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            previewSize = CameraSizes.chooseSize(map.getOutputSizes(SurfaceTexture.class), width, height, AppConstants.minPreviewSize);
            // Picks the largest JPEG size by area; 4000 × 3000 (12,000,000 pixels) wins over 1920
            // × 1080 (2,073,600).
            captureSize = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), (lhs, rhs) ->
                    Long.signum(lhs.getWidth() * lhs.getHeight() - rhs.getHeight() * rhs.getWidth()));
            configureTransform(width, height);
            setUpImageReader();

            // The reader and recorder of an earlier set-up (camera switch, end of a video) are
            // let go before new ones are made.
            if (mediaRecorder != null) {
                mediaRecorder.release();
            }
            mediaRecorder = new MediaRecorder();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is attached with the handler that is current at this moment. backgroundHandler
     * is then replaced by a handler on the calling thread's looper, and that handler opens the
     * photo result screen on message 0.
     */
    private void setUpImageReader() {
        if (imageReader != null) {
            imageReader.close();
        }
        imageReader = ImageReader.newInstance(captureSize.getWidth(), captureSize.getHeight(), ImageFormat.JPEG, 2);
        imageReader.setOnImageAvailableListener(reader -> onImageAvailable(reader), backgroundHandler);
        backgroundHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    // Photo results use type 2 and read photoPath, the path of the JPEG written
                    // most recently.
                    DecibelsModel decibelsModel = buildDecibelsModel(photoPath, 2);
                    TakePictureResultActivity.Companion.startActivity(mContext, decibelsModel, false);
                }
            }
        };
    }

    /**
     * Hides the switch button, shows the recording shutter icon, starts the recorder and the
     * seconds timer, and marks the recording as not stopped. If start throws, the steps after it
     * are skipped.
     */
    private void startMediaRecorder() {
        Log.e(TAG, "startMediaRecorder");
        try {
            ivSwitchCamera.setVisibility(View.GONE);
            ibCamera.setImageResource(R.mipmap.ic_camera_1);
            mediaRecorder.start();
            backgroundHandler.postDelayed(recordTimerTask, 0);
            recordStopped = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * currentAmplitude starts at 10,000, which is 80 dB under 20·log10, and keeps its last value
     * whenever no source gives a new one. minDb and maxDb use 0 to mean not yet set. dbSamples
     * keeps every accepted reading for the average and for the video result.
     */
    private final AudioRecorder soundMeter = new AudioRecorder();
    private boolean soundMeterRunning = false;
    private float currentAmplitude = 10_000;
    private float minDb = 0;
    private float maxDb = 0;
    private List<Float> dbSamples = new ArrayList<>();

    /**
     * Stops a running meter and deletes its file; otherwise it starts the meter on a new .amr file
     * in the temp directory. Callers rely on this flip: it turns the meter on at entry, off when a
     * video starts, and on again after the video ends.
     */
    private void toggleSoundMeter() {
        if (soundMeterRunning) {
            soundMeterRunning = false;
            soundMeter.stop();
            soundMeter.delete();
        } else {
            startSoundMeter(FileUtils.createFile(App.getContext().getTempPath() + "/" + System.currentTimeMillis() + ".amr"));
        }
    }

    /**
     * Marks the meter as running and queues a poll tick only when start reports success. A false
     * result or an exception leaves soundMeterRunning false.
     */
    private void startSoundMeter(File recordFile) {
        try {
            soundMeter.setOutputFile(recordFile);
            if (soundMeter.start()) {
                soundMeterHandler.sendEmptyMessageDelayed(4097, 100);
                soundMeterRunning = true;
            } else {
                ToastUtils.showLong("分贝检测启动失败，请退出后重试");
            }
        } catch (Exception e) {
            ToastUtils.showLong("录音机已被占用或录音权限被禁止");
            e.printStackTrace();
        }
    }

    /**
     * Poll loop on the main looper, so it can set the text views directly. Each tick reads an
     * amplitude, converts it to decibels, refreshes the current, min, max, average and time
     * labels, and queues the next tick 100 ms later.
     */
    private final Handler soundMeterHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Another tick is already queued, so this one ends without rescheduling. If repeated
            // starts have created two chains, they merge into one here.
            if (hasMessages(4097)) {
                return;
            }
            if (soundMeterRunning) {
                currentAmplitude = soundMeter.getAmplitude();
            } else {
                // With the meter off, the level comes from mediaRecorder.getMaxAmplitude, the peak
                // since the previous call. While the recorder is null, the last amplitude is used
                // again.
                if (mediaRecorder != null) {
                    currentAmplitude = mediaRecorder.getMaxAmplitude();
                }
            }
            // Only amplitudes strictly between 0 and 1,000,000 are used, which keeps log10 finite.
            // An amplitude of 1,000 gives 20 × 3 = 60 dB. After updateReference, the value used is
            // read back from AudioRecorder.volumeReference.
            if (currentAmplitude > 0 && currentAmplitude < 1_000_000) {
                AudioRecorder.updateReference((float) (20 * Math.log10(currentAmplitude)));
                if (minDb == 0 || minDb > AudioRecorder.volumeReference) {
                    minDb = AudioRecorder.volumeReference;
                    tvMin.setText(String.format(Locale.CHINA, "min：%s", Math.round(minDb)));
                }

                if (maxDb == 0 || maxDb < AudioRecorder.volumeReference) {
                    maxDb = AudioRecorder.volumeReference;
                    tvMax.setText(String.format(Locale.CHINA, "max：%s", Math.round(maxDb)));
                }

                dbSamples.add(AudioRecorder.volumeReference);
                float sum = 0;
                for (Float dbSample : dbSamples) {
                    sum += dbSample;
                }
                // The sum is truncated before an integer division: samples 60.7 and 61.6 sum to
                // 122.3, which truncates to 122 and divides by 2 to give 61.
                int avg = ((int)sum) / dbSamples.size();
                tvAvg.setText(String.format(Locale.CHINA, "avg：%s", avg));
                tvDb.setText(String.valueOf(Math.round(AudioRecorder.volumeReference)));
                tvTime.setText(TimeUtils.millis2String(System.currentTimeMillis()));
            }
            sendEmptyMessageDelayed(4097, 100);
        }
    };

    /**
     * Does nothing when no video path has been set up. Otherwise it cancels the timer, stops and
     * resets the recorder, restores the controls, and opens the result screen with the readings.
     */
    private void stopRecording() {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        // A recording of MIN_RECORD_SECONDS or less is not stopped. The method returns with
        // recordStopped and recording still set, so the timer keeps counting and a later press
        // or the limit can stop it.
        if (recordSeconds <= MIN_RECORD_SECONDS) {
            Toast.makeText(this, "录制时间过短", Toast.LENGTH_LONG).show();
            return;
        }
        recording = false;
        try {
            // 停止计时器
            backgroundHandler.removeCallbacks(recordTimerTask);
            mediaRecorder.stop();
            mediaRecorder.reset();
            recordStopped = true;
            ivSwitchCamera.setVisibility(View.VISIBLE);
            ibCamera.setImageResource(R.mipmap.ic_camera);

            DecibelsModel decibelsModel = buildDecibelsModel(videoPath, 1);
            // The samples go over as a float array holding every reading in dbSamples, which the
            // shown code never clears.
            RecordVideoResultActivity.Companion.startActivity(mContext, decibelsModel, kotlin.collections.CollectionsKt.toFloatArray(dbSamples), false);

            // Reopening builds a preview session in place of the recording one, and
            // toggleSoundMeter then restarts the meter that was turned off when the video began.
            resetCamera();
            toggleSoundMeter();
        } catch (Exception e) {
            // MediaRecorder.stop throws when no valid data was recorded. This branch only reopens
            // the camera, so recordStopped stays false and the meter stays off.
            resetCamera();
        }
        recordSeconds = 0;
    }

    /**
     * Acts only after setUpCameraOutputs has found the camera ids once. It closes the device,
     * rebuilds the outputs for the stored view size and opens the camera at backCameraId; onOpened
     * then builds the preview session.
     */
    public void reopenCamera() {
        if (!TextUtils.isEmpty(backCameraId)) {
            if (cameraDevice != null) {
                cameraDevice.close();
            }
            setUpCameraOutputs(viewWidth, viewHeight);
            openCamera(backCameraId);
        }
    }

    /**
     * Used after a video: reopens the camera and hides the seconds label.
     */
    public void resetCamera() {
        reopenCamera();
        tvRecordTime.setVisibility(View.GONE);
    }

    // 创建预览会话
    public void createPreviewSession() {
        // Returns early until the device, the surface and the preview size all exist. The session
        // holds both the TextureView surface and the reader surface, but the repeating request
        // targets only the TextureView; takePicture later sends a capture to the reader.
        if (cameraDevice == null || !textureView.isAvailable() || previewSize == null) {
            return;
        }
        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
        if (surfaceTexture == null) {
            return;
        }
        try {
            closePreviewSession();
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            Surface surface = new Surface(surfaceTexture);
            previewRequestBuilder.addTarget(surface);
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    try {
                        previewRequest = previewRequestBuilder.build();
                        captureSession = session;
                        captureSession.setRepeatingRequest(previewRequest, null, backgroundHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                }
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "捕获的异常" + e.toString());
        }
    }

    /**
     * frontCameraActive is flipped before setUpCameraOutputs so the sizes come from the camera
     * about to be opened. When only one camera is listed, both ids match and the same device is
     * reopened.
     */
    public void switchCamera() {
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }

        String currentId;
        if (frontCameraActive) {
            frontCameraActive = false;
            setUpCameraOutputs(viewWidth, viewHeight);
            currentId = backCameraId;
        } else {
            frontCameraActive = true;
            setUpCameraOutputs(viewWidth, viewHeight);
            currentId = frontCameraId;
        }
        openCamera(currentId);
    }

    /**
     * Returns silently when the CAMERA permission is missing, so no session or builder exists
     * then. Otherwise the open is asynchronous and its result reaches cameraStateCallback.
     */
    private void openCamera(String cameraId) {
        CameraManager cameraManager = (CameraManager) getSystemService(Activity.CAMERA_SERVICE);
        try {
            int permission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            cameraManager.openCamera(cameraId, cameraStateCallback,null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // The camera, reader, recorder and pending handler work are released on every stop;
        // onRestart opens the camera again.
        releaseResources();
        soundMeter.stop();
        soundMeter.delete();
        soundMeterRunning = false;
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The meter and the camera stopped with the screen run again when the screen shows
        // again. The TextureView keeps its surface, so no new onSurfaceTextureAvailable comes.
        toggleSoundMeter();
        reopenCamera();
    }

    @Override
    protected void onDestroy() {
        // The meter's poll loop and the camera thread end with the screen.
        soundMeterHandler.removeCallbacksAndMessages(null);
        // quitSafely lets messages that are already due run before the thread's looper stops.
        cameraThread.quitSafely();
        super.onDestroy();
    }

    /**
     * Closes the session, device and reader, releases the recorder, and nulls each one. It then
     * clears every pending runnable and message on backgroundHandler, the record timer included.
     * Each step checks for null, so a second call has no further effect.
     */
    public void releaseResources() {
        try {
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }

            if(backgroundHandler != null) {
                backgroundHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString() + " releaseResources()");
        }
    }


    /**
     * Returning false tells TextureView not to release the SurfaceTexture when its surface is
     * destroyed.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Refits the preview transform to the new surface size.
        configureTransform(width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * 关闭预览会话
     */
    private void closePreviewSession() {
        // A session is closed before a new one is created on the same device. Nulling it makes
        // toggleFlash skip the repeating request until the next session is configured.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
    }

    /**
     * 拍照
     */
    private void takePicture() {
        // Sends one still capture to the image reader. The repeating preview is stopped first and
        // restarted by unlockFocus when the capture completes, and the JPEG reaches
        // onImageAvailable through the reader's listener.
        if (cameraDevice == null || !textureView.isAvailable() || previewSize == null) {
            return;
        }
        try {
            final CaptureRequest.Builder captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            captureRequestBuilder.addTarget(imageReader.getSurface());
            if (frontCameraActive) {
                captureRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATION_MAP.get(Surface.ROTATION_180));
            } else {
                captureRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATION_MAP.get(rotation));
            }
            // 对焦
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            // 闪光灯
            if (flashOn) {
                captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            } else {
                captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            }
            CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    unlockFocus();
                }
            };
            captureSession.stopRepeating();
            captureSession.capture(captureRequestBuilder.build(), captureCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解锁焦点
     */
    private void unlockFocus() {
        try {
            // The cancel trigger and torch-off are set on the builder only, so they apply to the
            // next request built from it, such as the one toggleFlash builds.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            // The repeating request is the previewRequest built when the session was configured
            // or the torch was last switched.
            captureSession.setRepeatingRequest(previewRequest, null, backgroundHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a landscape display changes the matrix; in portrait the identity matrix is set. The
     * buffer rect is swapped to height × width, centred on the view, mapped with FILL, scaled to
     * cover the view and rotated by 90 × (rotation − 2) degrees. ROTATION_90 (value 1) rotates by
     * −90 and ROTATION_270 (value 3) by 90. A 1920 × 1080 view with a 1920 × 1080 preview gives a
     * scale of max(1080/1080, 1920/1920) = 1.
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        if (textureView == null || previewSize == null) {
            return;
        }
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRectF = new RectF(0, 0, viewWidth, viewHeight);
        RectF textureRectF = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRectF.centerX();
        float centerY = viewRectF.centerY();
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            textureRectF.offset(centerX - textureRectF.centerX(), centerY - textureRectF.centerY());
            matrix.setRectToRect(viewRectF, textureRectF, Matrix.ScaleToFit.FILL);
            float scale = Math.max((float) viewHeight / previewSize.getHeight(), (float) viewWidth / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        }
        textureView.setTransform(matrix);
    }
}
