package com.zenratro.meter.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信授权登录：发出 SendAuth 请求，结果由 wxapi.WXEntryActivity 交回回调。
 */
public class WechatAuth {

    private static WechatAuth instance;

    private final IWXAPI api;
    private WechatAuthCallback callback;

    private WechatAuth(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
        api.registerApp(appId);
    }

    /**
     * Must run before getInstance is used; WXEntryActivity just closes when no instance exists.
     * Replacing it drops any waiting callback.
     */
    public static void register(Context context, String appId) {
        instance = new WechatAuth(context, appId);
    }

    public static WechatAuth getInstance() {
        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }

    public void authorize(WechatAuthCallback callback) {
        // 未安装微信时无法授权
        if (!api.isWXAppInstalled()) {
            callback.onFailure();
            return;
        }
        // Stored before sendReq so the response finds it; a second authorize replaces the first
        // callback.
        this.callback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        api.sendReq(req);
    }

    /**
     * Hands the waiting callback to WXEntryActivity once; null when none is waiting.
     */
    public WechatAuthCallback takeCallback() {
        WechatAuthCallback pending = callback;
        // Cleared so one response reaches the callback once.
        callback = null;
        return pending;
    }

    public interface WechatAuthCallback {
        void onSuccess(String code);

        void onFailure();

        void onCancel();
    }
}
