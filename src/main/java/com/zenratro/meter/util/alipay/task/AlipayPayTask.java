package com.zenratro.meter.util.alipay.task;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.zenratro.meter.util.alipay.AlipayResultCallback;

import java.util.Map;

/**
 * 在子线程调起支付宝支付，结果回到主线程交给回调。
 */
public class AlipayPayTask {

    private final Activity activity;
    private String orderInfo;
    private AlipayResultCallback callback;
    private boolean showLoading;

    public AlipayPayTask(Activity activity) {
        this.activity = activity;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setCallback(AlipayResultCallback callback) {
        this.callback = callback;
    }

    // 支付宝收银台是否显示加载框
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void start() {
        new Thread(() -> {
            // payV2 blocks until the cashier returns, so it must not run on the main thread.
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, showLoading);
            // callback and orderInfo must be set before start; the activity must outlive the
            // payment.
            activity.runOnUiThread(() -> callback.onResult(result.get("resultStatus"), result.get("result"), result.get("memo")));
        }).start();
    }
}
