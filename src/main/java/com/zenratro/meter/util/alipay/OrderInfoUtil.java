package com.zenratro.meter.util.alipay;

import android.util.Base64;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 支付宝 App 支付的订单串：参数、URL 编码的查询串和 RSA/RSA2 签名。
 */
public class OrderInfoUtil {

    /**
     * 订单参数；packageName 作为订单描述（body）。
     */
    public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2, String packageName,
                                                         String totalAmount, String subject, String outTradeNo) {
        // LinkedHashMap keeps this order in the biz_content JSON; the outer map order does not
        // matter since join sorts keys.
        Map<String, String> bizContent = new LinkedHashMap<>();
        bizContent.put("timeout_express", "30m");
        bizContent.put("product_code", "QUICK_MSECURITY_PAY");
        bizContent.put("total_amount", totalAmount);
        bizContent.put("subject", subject);
        bizContent.put("body", packageName);
        bizContent.put("out_trade_no", outTradeNo);

        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("biz_content", new Gson().toJson(bizContent));
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // Formatted in the device's time zone.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        params.put("version", "1.0");
        return params;
    }

    /**
     * 按键名排序、值 URL 编码的查询串。
     */
    public static String buildOrderParam(Map<String, String> map) {
        return join(map, true);
    }

    /**
     * "sign=..."：对未编码的排序串签名后 URL 编码；密钥无效时签名为空。
     */
    public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) {
        String sign = "";
        try {
            // rsaKey is Base64 of a PKCS#8 key.
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
            signature.initSign(key);
            // Signs the unencoded string: a value "1 2" is signed as "1 2" but sent as "1+2".
            signature.update(join(map, false).getBytes("UTF-8"));
            // NO_WRAP keeps line breaks out; URL encoding lets the signature ride as a query
            // value.
            sign = URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any failure the result is just "sign=".
        return "sign=" + sign;
    }

    private static String join(Map<String, String> map, boolean encode) {
        List<String> keys = new ArrayList<>(map.keySet());
        // Sorted by plain string order.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = map.get(key);
            if (encode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            sb.append(key).append('=').append(value);
        }
        return sb.toString();
    }
}
