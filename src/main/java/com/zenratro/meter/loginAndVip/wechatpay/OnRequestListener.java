package com.zenratro.meter.loginAndVip.wechatpay;

/**
 * 微信支付结果：code 为 0 表示支付成功，否则 message 是失败说明。
 */
public interface OnRequestListener {
    /**
     * code is a BaseResp errCode: ERR_OK, ERR_USER_CANCEL or another failure.
     */
    void onCallback(int code, String message);
}
