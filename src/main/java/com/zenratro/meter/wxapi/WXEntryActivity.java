package com.zenratro.meter.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zenratro.meter.util.WechatAuth;

/**
 * 微信登录回调页：把授权结果交回 WechatAuth 的回调后关闭。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatAuth auth = WechatAuth.getInstance();
        // Without WechatAuth.register there is no callback to answer, so the page just closes.
        if (auth == null) {
            finish();
            return;
        }
        // false means the intent was not a WeChat result, so there is nothing to wait for.
        if (!auth.getApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Taken before the type check, so any response clears the waiting callback.
        WechatAuth.WechatAuthCallback callback = WechatAuth.getInstance().takeCallback();
        // Responses other than SendAuth close the page without a callback.
        if (callback != null && resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                callback.onSuccess(((SendAuth.Resp) resp).code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                callback.onCancel();
            } else {
                callback.onFailure();
            }
        }
        finish();
    }
}
