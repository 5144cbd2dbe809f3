package com.zenratro.meter.loginAndVip.wechatpay;

/**
 * 微信 sns/userinfo 的应答；errcode 非空表示失败。
 */
public class WechatUserInfo {

    public String openid;
    public String nickname;
    public String errcode;
}
