package com.zenratro.meter.ads;

import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zenratro.meter.base.BaseActivity;
import com.zenratro.meter.base.BaseFragment;
import com.zenratro.meter.loginAndVip.ui.VipDialog;
import com.zenratro.meter.loginAndVip.ui.VipDialogListener;

/**
 * A fragment whose actions pass a gate first: a VIP goes straight through; anyone else gets
 * VipDialog, to watch a reward video or to buy VIP.
 */
public abstract class AdGateActivity extends BaseFragment {

    protected void requestAudioPermission() {
        // Both entry points open the same gate.
        openGate();
    }

    protected void requestCameraPermission() {
        openGate();
    }

    // called once the gate is passed
    protected void onGateOpened() {
    }

    public void showTip(View anchor, String msg) {
        BaseActivity.showTipDialog(mActivity, anchor, msg);
    }

    private void openGate() {
        // VipDialog calls onVipGranted at once for a VIP; with ads off it offers buying only
        VipDialog.showVipDialog(mActivity, new VipDialogListener() {
            @Override
            public void onVipGranted() {
                onGateOpened();
            }

            @Override
            public void onShowAd() {
                playRewardAd();
            }
        }, AdConfig.vipUnlocked);
    }

    private void playRewardAd() {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getRewardCodeId())
                .setExpressViewAcceptedSize(ScreenUtils.getWidthDp(mActivity), ScreenUtils.getHeightDp(mActivity, ScreenUtils.getHeightPx(mActivity)))
                .build();
        AdManager2.getAdManager().createAdNative(mActivity).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load failure leaves the gate closed; the tip is anchored to this fragment's
                // view.
                showTip(getView(), "广告加载失败，请稍后重试");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The listener is set before showing, so the reward callback can reach it.
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        // the gate opens only when the reward is given
                        if (rewardVerify) {
                            onGateOpened();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                ad.showRewardVideoAd(mActivity);
            }

            @Override
            public void onRewardVideoCached() {
            }
        });
    }
}
