package com.zenratro.meter.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.zenratro.meter.R;
import com.zenratro.meter.ads.AdActivity;
import com.zenratro.meter.ads.AdConfig;
import com.zenratro.meter.ads.AdManager2;
import com.zenratro.meter.ads.ScreenUtils;
import com.zenratro.meter.base.BaseActivity;
import com.zenratro.meter.manager.CustomerService;
import com.zenratro.meter.util.UserManager;
import com.zenratro.meter.loginAndVip.model.AdConfigModel;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class LauncherActivity extends BaseActivity {


    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initViews() {
        // When the app is relaunched while a task already exists, this launcher finishes at once,
        // so a second splash is not stacked on top.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        CustomerService.init();
        UserManager.getInstance().refresh();
        // When an app id other than "1" and a reward code id are already set, the config for that
        // app id is fetched. Otherwise the fallback config is fetched, and that also fills in the
        // ad ids.
        if(!"1".equals(AdConfig.getAppId())&&! TextUtils.isEmpty(AdConfig.getRewardCodeId())){
            loadAdConfig();
        }else{
            loadFallbackConfig();
        }

    }
    /**
     * Shared by both config loaders. Counting starts at 1 and onError stops retrying once it is
     * above 2, so a load is tried at most three times before the splash flow starts anyway.
     */
    private int retryCount=1;


    private void loadAdConfig(){
        RxHttpFormParam param = RxHttp.postForm("api/queryConfigByKey");
        param.add("key", AdConfig.getAppId());
        param.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new io.reactivex.rxjava3.observers.DisposableObserver<AdConfigModel>() {

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(AdConfigModel baseJavaBean) {
                // Ads are off when the remote status is "0" and the entry for this channel equals
                // "1.4". Otherwise, huawei and vivo use closeAd when it is not -1, and every other
                // case compares the channel entry with "1.4".
                if (baseJavaBean.getCode() == 200) {
                    Map<String, String> obj = baseJavaBean.getObj();
                    if (obj != null) {
                        String statusInRemote = obj.get("status");
                        if ("0".equals(statusInRemote) && "1.4".equalsIgnoreCase(obj.get(getString(R.string.channel)))) {
                            AdConfig.vipUnlocked =true;
                        }else{
                            String channelName=getString(R.string.channel);
                            if(baseJavaBean.getCloseAd()!=-1&&("huawei".equals(channelName)||"vivo".equals(channelName))){
                                AdConfig.vipUnlocked =baseJavaBean.getCloseAd()==1;
                            }else {
                                AdConfig.vipUnlocked ="1.4".equalsIgnoreCase(obj.get(getString(R.string.channel)));
                            }
                        }
                        // The vacation value picks the ad interval: 0 gives 2 minutes, 1 gives 1
                        // minute and 2 gives 30 seconds. Any other value leaves the interval as it
                        // was. A status of "0" forces 2 minutes and resets the flag to 0.
                        AdConfig.sessionFlag=baseJavaBean.getVacation();
                        if ("0".equals(statusInRemote)) {
                            AdActivity.adIntervalMillis=2 * 60 * 1000L;
                            AdConfig.sessionFlag=0;
                        }else{
                            if(AdConfig.sessionFlag==0){
                                AdActivity.adIntervalMillis=2 * 60 * 1000L;
                            }else if(AdConfig.sessionFlag==1){
                                AdActivity.adIntervalMillis=60 * 1000L;
                            }else if(AdConfig.sessionFlag==2){
                                AdActivity.adIntervalMillis=30 * 1000L;
                            }
                        }

                    }else{
                        AdConfig.vipUnlocked =baseJavaBean.getCloseAd()==1;
                    }
                }else{
                    // A code other than 200 or an empty obj falls back to closeAd alone, so only
                    // closeAd == 1 turns ads off.
                    AdConfig.vipUnlocked =baseJavaBean.getCloseAd()==1;
                }
                // The splash flow always starts after a success, whatever the result, so the user
                // is never left on this screen.
                startSplashFlow();
            }

            @Override
            public void onError(Throwable th) {
                // After the retries run out, the flow goes on with whatever values AdConfig
                // already holds.
                if(retryCount>2){
                    startSplashFlow();
                }else{
                    retryCount++;
                    loadAdConfig();
                }

            }

        });
    }

    /**
     * Umeng is fully initialized only on the path that shows ads.
     */
    private void initUmeng() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY",getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);//统计方式
    }

    @Override
    public void finish() {
        super.finish();
        // A zero transition avoids an animation flash between the splash and the next screen.
        overridePendingTransition(0, 0);
    }

    private void initAdAndShowSplash() {
        if (!AdConfig.vipUnlocked) {
            initUmeng();
            Log.i("广告TAG", "开始初始化");
            // The ad SDK may already be initialized from an earlier launch in the same process. In
            // that case the init step is skipped.
            if (TTAdSdk.isInitSuccess()) {
                Log.i("广告TAG", "初始化成功1");
                loadSplashAd();
            } else {
                    AdManager2.init(new TTAdSdk.InitCallback() {
                        @Override
                        public void fail(int i, String s) {
                            Log.i("广告TAG", "初始化失败");
                            // A failed init turns ads off for the session and goes straight to the
                            // main screen.
                            AdConfig.vipUnlocked = true;
                            goToMain();
                        }

                        @Override
                        public void success() {
                            Log.i("广告TAG", "初始化成功");
                            loadSplashAd();
                        }
                    });
            }

        } else {
            goToMain();
        }

    }

    /**
     * Opens the main screen and closes this one. Several splash callbacks can reach this method.
     */
    private void goToMain() {
        startActivity(new Intent(mContext, MainActivity.class));
        finish();
    }

    private boolean compactSplash=false;

    /**
     * Fetches the config under the package name and copies the ad ids out of it. The map keys do
     * not match the setters they feed, so both sides must be kept in step with the server. After
     * that it decides vipUnlocked and the interval in the same way as loadAdConfig.
     */
    private void loadFallbackConfig(){
        RxHttpFormParam param = RxHttp.postForm("api/queryConfigByKey");
        param.add("key", "com.zenratro.meter");
        param.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new io.reactivex.rxjava3.observers.DisposableObserver<AdConfigModel>() {

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(AdConfigModel baseJavaBean) {
                if (baseJavaBean.getCode() == 200) {
                    Map<String, String> obj = baseJavaBean.getObj();
                    if (obj != null) {
                        AdConfig.setAppId(obj.get("appName"));
                        AdConfig.setRewardCodeId(obj.get("huawei"));
                        AdConfig.setChannel(obj.get("vivo"));
                        AdConfig.setInterstitialCodeId(obj.get("xiaomi"));
                        AdConfig.setBannerCodeId(obj.get("oppo"));
                        String channelName=getString(R.string.channel);
                        if(baseJavaBean.getCloseAd()!=-1&&("huawei".equals(channelName)||"vivo".equals(channelName))){
                            AdConfig.vipUnlocked =baseJavaBean.getCloseAd()==1;
                        }else {
                            AdConfig.vipUnlocked ="1.4".equalsIgnoreCase(obj.get(getString(R.string.channel)));
                        }
                        AdConfig.sessionFlag=baseJavaBean.getVacation();
                        if ("0".equals(obj.get("status"))) {
                            AdActivity.adIntervalMillis=2 * 60 * 1000L;
                            AdConfig.sessionFlag=0;
                        }else{
                            if(AdConfig.sessionFlag==0){
                                AdActivity.adIntervalMillis=2 * 60 * 1000L;
                            }else if(AdConfig.sessionFlag==1){
                                AdActivity.adIntervalMillis=60 * 1000L;
                            }else if(AdConfig.sessionFlag==2){
                                AdActivity.adIntervalMillis=30 * 1000L;
                            }
                        }

                    } else {
                        AdConfig.vipUnlocked =baseJavaBean.getCloseAd()==1;
                    }
                } else {
                    AdConfig.vipUnlocked =baseJavaBean.getCloseAd()==1;
                }
                startSplashFlow();
            }

            @Override
            public void onError(Throwable th) {
                if(retryCount>2){
                    startSplashFlow();
                }else{
                    retryCount++;
                    loadFallbackConfig();
                }

            }
        });
    }



    private void startSplashFlow() {
        // Without a reward code id no splash can be requested, so ads are treated as off.
        if(TextUtils.isEmpty(AdConfig.getRewardCodeId())){
            AdConfig.vipUnlocked = true;
        }
        // The 500 ms delay runs before the ad init or the jump to the main screen. It posts to the
        // main looper, so that work runs on the UI thread.
        new Handler(getMainLooper()).postDelayed(
                () -> initAdAndShowSplash(), 500);
    }

    private void loadSplashAd() {
        float expressViewWidth = ScreenUtils.getWidthDp(this);
        int width=ScreenUtils.getWidthPx(this);

        int defHeight=ScreenUtils.getHeightPx(this);
        float expressViewHeight = ScreenUtils.getHeightDp(this,defHeight);
        // compactSplash is always false here. When it is true, both sizes shrink to four fifths,
        // for example 2000 px becomes 1600 px, which leaves room below the ad.
        if(compactSplash){
            expressViewHeight = expressViewHeight * 4f / 5f;
            defHeight=(int)(defHeight * 4f / 5f);
        }
        TTAdManager adManager = AdManager2.getAdManager();
        // The final argument, 3000, is the splash load timeout in milliseconds. When it runs out,
        // onTimeout opens the main screen.
        TTAdNative adNative = adManager.createAdNative(this);
        adNative.loadSplashAd(new AdSlot.Builder()
                .setCodeId(AdConfig.getRewardCodeId())
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(width, defHeight)
                .build(), new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", String.valueOf(message));
                goToMain();
            }

            @Override
            public void onTimeout() {
                goToMain();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("广告TAG", "开屏广告请求成功");
                // A null ad returns without opening the main screen, so nothing here moves the
                // user on.
                if (ad == null) {
                    return;
                }
                View splashView = ad.getSplashView();
                // The ad is shown only when the view and container exist and the activity is not
                // finishing. Otherwise the user goes straight to the main screen.
                if (splashView != null && mSplashContainer != null && !isFinishing()) {
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(splashView);
                    mSplashContainer.setVisibility(View.VISIBLE);
                    // When ads are off, the splash is still shown, but it is made to not respond
                    // to taps.
                    if(AdConfig.vipUnlocked){
                        mSplashContainer.setClickable(false);
                        mSplashContainer.setEnabled(false);
                        splashView.setClickable(false);
                        splashView.setEnabled(false);
                    }
                } else {
                    goToMain();
                }
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("广告TAG", "onAdSkip");
                        goToMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("广告TAG", "onAdTimeOver");
                        goToMain();
                    }
                });
                // 4: the ad's interaction is an app download
                if (ad.getInteractionType() == 4) {

                    ad.setDownloadListener(new TTAppDownloadListener() {
                        // The hasShow flag is set only once and is not read anywhere else in this
                        // listener.
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }


                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        }


                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }
                    });
                }
            }


        }, 3000);
    }



    @Override
    protected void onDestroy() {
      // Removes the splash view so the container no longer holds the ad view after this activity
      // is destroyed.
      if(mSplashContainer!=null){
          mSplashContainer.removeAllViews();
      }
      super.onDestroy();
    }
}
