package com.zenratro.meter.loginAndVip.model;

import java.util.List;

/**
 * VIP price answer: a code (200 is success) and the plans.
 */
public class VipConfigModel {

    /**
     * Filled from the response body; the class has no setters.
     */
    private int code;
    private List<VipGoodsModel> obj;

    public int getCode() {
        return code;
    }

    public List<VipGoodsModel> getObj() {
        return obj;
    }
}
