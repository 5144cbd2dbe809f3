package com.zenratro.meter.util.alipay;

/**
 * 支付宝支付结果：resultStatus（9000 成功，6001 取消）、result、memo。
 */
public interface AlipayResultCallback {
    /**
     * AlipayPayTask calls this on the main thread; status is compared as a string.
     */
    void onResult(String status, String result, String extInfo);
}
