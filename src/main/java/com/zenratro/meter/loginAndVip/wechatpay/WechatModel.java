package com.zenratro.meter.loginAndVip.wechatpay;

/**
 * 微信统一下单的订单信息。
 */
public class WechatModel {

    private final String outTradeNo; // 商户订单号
    /**
     * A string in fen, e.g. "1800" for 18.00 yuan, sent unchanged as total_fee.
     */
    private final String totalFee; // 金额，单位分
    private final String body; // 商品描述
    private final String attach; // 附加数据（包名）
    private final String notifyUrl; // 支付结果通知地址

    /**
     * Immutable; every value goes into the unified order exactly as given.
     */
    public WechatModel(String outTradeNo, String totalFee, String body, String attach, String notifyUrl) {
        this.outTradeNo = outTradeNo;
        this.totalFee = totalFee;
        this.body = body;
        this.attach = attach;
        this.notifyUrl = notifyUrl;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public String getBody() {
        return body;
    }

    public String getAttach() {
        return attach;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }
}
