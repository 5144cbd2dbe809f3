package com.zenratro.meter;

import android.app.Application;
import android.content.Context;

import com.zenratro.meter.util.FileUtils;
import com.zenratro.meter.util.NetworkConfig;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.umeng.commonsdk.UMConfigure;

import com.hjq.permissions.XXPermissions;

import java.io.File;

import org.litepal.LitePal;

public class App extends Application {


    private static App instance;


    /**
     * Returns the instance set in onCreate. It is null before onCreate runs.
     */
    public static App getContext() {
        return instance;
    }


    /**
     * The Audio folder under the cache path. It is created on each call, so callers can write into
     * it right away.
     */
    public String getAudioPath() {

        String audioPath = getCachePath() + "/Audio";
        FileUtils.makeDirs(audioPath);
        return audioPath;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs before onCreate, so instance is still null here.
        androidx.multidex.MultiDex.install(this);
    }


    public String getImagePath() {

        String imagePath = getCachePath() + "/Image";
        FileUtils.makeDirs(imagePath);
        return imagePath;
    }

    /**
     * Uses the external cache folder when it exists. If it is absent or missing, such as when no
     * external storage is mounted, the internal cache folder is used instead.
     */
    public String getCachePath() {
        File cacheDir = getExternalCacheDir();
        String cachePath;
        if (cacheDir == null || !cacheDir.exists()) {
            cachePath = getCacheDir().getAbsolutePath();
        } else {
            cachePath = cacheDir.getAbsolutePath();
        }
        return cachePath;
    }

    public String getTempPath() {
        String audioPath = getCachePath() + "/temp";
        FileUtils.makeDirs(audioPath);
        return audioPath;
    }


    public String getVideoPath() {
        String videoPath = getCachePath() + "/Video";
        FileUtils.makeDirs(videoPath);
        return videoPath;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so that the setup calls below and any code they trigger can reach getContext.
        instance = this;
        XXPermissions.setScopedStorage(true);
        QMUISwipeBackActivityManager.init(this);

        NetworkConfig.init(this);

        LitePal.initialize(this);
        // Only the pre-init step runs at startup. The full Umeng init happens later in
        // LauncherActivity, and only when ads are shown.
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", getString(R.string.channel));
    }

}
