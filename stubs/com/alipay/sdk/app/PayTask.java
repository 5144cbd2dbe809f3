// Plain billing stand-in for Alipay's com.alipay.sdk.app.PayTask (not served): no Alipay here, so every payment
// answers cancelled (resultStatus 6001), unless a test's own code sets testAnswerPaid; then it answers paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** For tests only: true makes payV2 answer paid. Off by default, so the app's purchase check holds. */
    public static volatile boolean testAnswerPaid = false;

    /** Alipay's own screens would show over the activity; nothing is shown here. */
    public PayTask(Activity activity) {
    }

    /** Pays the signed order string; runs off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", testAnswerPaid ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", testAnswerPaid ? "" : "用户取消");
        return result;
    }
}
