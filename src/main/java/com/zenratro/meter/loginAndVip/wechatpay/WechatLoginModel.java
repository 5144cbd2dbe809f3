package com.zenratro.meter.loginAndVip.wechatpay;

/**
 * 微信 oauth2/access_token 的应答，字段名与接口一致。
 */
public class WechatLoginModel {

    /**
     * Public fields named as the JSON keys, so a parser fills them directly.
     */
    public String openid;
    public String access_token;
}
