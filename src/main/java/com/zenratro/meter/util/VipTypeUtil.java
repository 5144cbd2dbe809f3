package com.zenratro.meter.util;

import com.zenratro.meter.loginAndVip.model.VipGoodsModel;

/**
 * Plan names and the server's VIP type codes: "0" 永久会员, "1" 年度会员, "2" 月度会员.
 */
public class VipTypeUtil {

    public static String toVipType(String name) {
        if (VipGoodsModel.FOREVER_VIP.equals(name)) {
            return "0";
        } else if (VipGoodsModel.YEAR_VIP.equals(name)) {
            return "1";
        } else if (VipGoodsModel.MONTH_VIP.equals(name)) {
            return "2";
        }
        // Unknown names give "", as getVipTypeName gives "" for unknown codes; the two invert each
        // other for the three plans.
        return "";
    }

    public static String getVipTypeName(String code) {
        if ("0".equals(code)) {
            return VipGoodsModel.FOREVER_VIP;
        } else if ("1".equals(code)) {
            return VipGoodsModel.YEAR_VIP;
        } else if ("2".equals(code)) {
            return VipGoodsModel.MONTH_VIP;
        }
        return "";
    }
}
