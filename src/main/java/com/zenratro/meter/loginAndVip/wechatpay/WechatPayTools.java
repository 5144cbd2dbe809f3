package com.zenratro.meter.loginAndVip.wechatpay;

import android.content.Context;
import android.util.Xml;

import com.blankj.utilcode.util.EncryptUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 微信支付：统一下单拿到 prepay_id，再由微信客户端支付；结果经 wxapi.WXPayEntryActivity 交回监听。
 */
public class WechatPayTools {

    private static final String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";

    /**
     * Static, so only one payment can be pending; a second call replaces the first listener.
     */
    private static IWXAPI api;
    private static OnRequestListener pendingListener;

    public static void wechatPayUnifyOrder(Context context, String appId, String mchId, String apiKey,
                                           WechatModel wechatModel, OnRequestListener listener) {
        // Recreated on each call; WXPayEntryActivity reads it through getApi to handle the result.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
        api.registerApp(appId);
        // 未安装微信时无法支付，按未支付处理
        if (!api.isWXAppInstalled()) {
            // Here the listener runs on the caller's thread; failures below report on the worker
            // thread.
            listener.onCallback(BaseResp.ErrCode.ERR_COMM, "未安装微信，无法支付");
            return;
        }
        // Set before the thread starts so that a result arriving through WXPayEntryActivity finds
        // it.
        pendingListener = listener;
        // The order request blocks on the network, so it runs off the caller's thread.
        new Thread(() -> {
            try {
                String prepayId = unifyOrder(appId, mchId, apiKey, wechatModel);
                // false means WeChat was not launched, so no result will come back; reported as a
                // failure now.
                if (!api.sendReq(buildPayReq(appId, mchId, apiKey, prepayId))) {
                    onPayResult(BaseResp.ErrCode.ERR_COMM);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any network, parse or order error ends as ERR_COMM with 支付失败.
                onPayResult(BaseResp.ErrCode.ERR_COMM);
            }
        }).start();
    }

    public static IWXAPI getApi() {
        return api;
    }

    /**
     * Hands a payment's errCode to the waiting listener once.
     */
    public static void onPayResult(int errCode) {
        // Taken and cleared first, so a late or repeated result cannot call the listener twice;
        // with no listener it is dropped.
        OnRequestListener listener = pendingListener;
        pendingListener = null;
        if (listener == null) {
            return;
        }
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            listener.onCallback(errCode, "支付成功");
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onCallback(errCode, "支付取消");
        } else {
            listener.onCallback(errCode, "支付失败");
        }
    }

    private static String unifyOrder(String appId, String mchId, String apiKey, WechatModel wechatModel) throws Exception {
        // TreeMap keeps keys sorted as sign needs; sign itself is added only after it is computed.
        Map<String, String> params = new TreeMap<>();
        params.put("appid", appId);
        params.put("mch_id", mchId);
        params.put("nonce_str", nonceStr());
        params.put("body", wechatModel.getBody());
        params.put("attach", wechatModel.getAttach());
        params.put("out_trade_no", wechatModel.getOutTradeNo());
        params.put("total_fee", wechatModel.getTotalFee());
        params.put("spbill_create_ip", "127.0.0.1");
        params.put("notify_url", wechatModel.getNotifyUrl());
        params.put("trade_type", "APP");
        params.put("sign", sign(params, apiKey));

        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // CDATA lets values holding < or & go through without escaping.
            xml.append('<').append(entry.getKey()).append("><![CDATA[").append(entry.getValue())
                    .append("]]></").append(entry.getKey()).append('>');
        }
        xml.append("</xml>");

        Request request = new Request.Builder()
                .url(UNIFIED_ORDER_URL)
                .post(RequestBody.create(xml.toString(), MediaType.get("text/xml; charset=utf-8")))
                .build();
        // try-with-resources closes the response body.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            Map<String, String> result = parseXml(response.body().string());
            // Both return_code and result_code must be SUCCESS; otherwise the thrown IOException
            // ends as ERR_COMM.
            if (!"SUCCESS".equals(result.get("return_code")) || !"SUCCESS".equals(result.get("result_code"))) {
                throw new IOException("unifiedorder: " + result.get("return_msg") + " " + result.get("err_code_des"));
            }
            return result.get("prepay_id");
        }
    }

    private static PayReq buildPayReq(String appId, String mchId, String apiKey, String prepayId) {
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = mchId;
        req.prepayId = prepayId;
        // Fixed value for APP payment, signed under the key "package".
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr();
        // Seconds, not milliseconds: 1234567 ms gives "1234".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

        // A second signature over the client's own keys and a fresh nonce, not the order's.
        Map<String, String> params = new TreeMap<>();
        params.put("appid", req.appId);
        params.put("partnerid", req.partnerId);
        params.put("prepayid", req.prepayId);
        params.put("package", req.packageValue);
        params.put("noncestr", req.nonceStr);
        params.put("timestamp", req.timeStamp);
        req.sign = sign(params, apiKey);
        return req;
    }

    // 参数按键名排序，拼上 key 后取 MD5 大写
    private static String sign(Map<String, String> sortedParams, String apiKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            // Null and empty values are left out, e.g. {appid=a, attach=, body=b} signs
            // "appid=a&body=b&key=K".
            if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        sb.append("key=").append(apiKey);
        return EncryptUtils.encryptMD5ToString(sb.toString());
    }

    private static String nonceStr() {
        // 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Map<String, String> parseXml(String xml) throws Exception {
        Map<String, String> result = new HashMap<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            // The root <xml> is skipped; each child's text goes in a flat map, and a repeated tag
            // keeps the last value.
            if (event == XmlPullParser.START_TAG && !"xml".equals(parser.getName())) {
                result.put(parser.getName(), parser.nextText());
            }
            event = parser.next();
        }
        return result;
    }
}
