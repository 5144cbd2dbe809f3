// Plain billing stand-in for Alipay's com.alipay.sdk.app.PayTask (not served): no Alipay here, so every payment
// answers cancelled (resultStatus 6001), unless a test's own code sets testAnswerPaid; then it answers paid (9000)
// with the order's out_trade_no and total_amount in the result.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** For tests only: true makes payV2 answer paid. Off by default, so the app's purchase check holds. */
    public static volatile boolean testAnswerPaid = false;

    /** Alipay's own screens would show over the activity; nothing is shown here. */
    public PayTask(Activity activity) {
    }

    /** Pays the signed order string (key=urlencoded-value pairs joined by '&'); runs off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (!testAnswerPaid) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消");
            return result;
        }
        result.put("resultStatus", "9000");
        result.put("result", paidResult(orderInfo));
        result.put("memo", "");
        return result;
    }

    /** The app-pay response JSON, with the order's app_id, out_trade_no and total_amount. */
    private static String paidResult(String orderInfo) {
        try {
            Map<String, String> params = new HashMap<>();
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            JSONObject response = new JSONObject();
            response.put("code", "10000");
            response.put("msg", "Success");
            response.put("app_id", params.get("app_id"));
            String bizContent = params.get("biz_content");
            if (bizContent != null) {
                JSONObject biz = new JSONObject(bizContent);
                response.put("out_trade_no", biz.optString("out_trade_no"));
                response.put("total_amount", biz.optString("total_amount"));
            }
            JSONObject answer = new JSONObject();
            answer.put("alipay_trade_app_pay_response", response);
            answer.put("sign_type", "RSA2");
            return answer.toString();
        } catch (JSONException | UnsupportedEncodingException e) {
            return "";
        }
    }
}
