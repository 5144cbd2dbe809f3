/*
 * Holds one VIP product's fields, all as strings with plain getters and setters and no checks.
 * Both prices are strings, so any arithmetic or comparison needs the caller to parse them first,
 * and an unparsable value is not rejected here. Three constant labels name the membership kinds,
 * but nothing in this class compares productName or any other field against them.
 */
package com.zenratro.meter.loginAndVip.model;

/**
 * VIP商品类
 */
public class VipGoodsModel {

    /**
     * Display labels for membership kinds; matching them against a product field is left to
     * callers.
     */
    public static final String YEAR_VIP = "年度会员";
    public static final String FOREVER_VIP = "永久会员";
    public static final String MONTH_VIP = "月度会员";

    private String appName;
    /**
     * Kept separate from productKey; the two are set independently and nothing ties their values
     * together.
     */
    private String key;
    private String productKey; //商品key
    private String productName; //商品名称
    private String productOriginalPrice; // 商品原价
    /**
     * Like productOriginalPrice, stored as a string, so "12.0" and "12" are different values here.
     */
    private String productPrice; //商品价格
    private String productState; // 商品状态

    public String getAppName() {
        return appName;
    }

    public String getKey() {
        return key;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductOriginalPrice() {
        return productOriginalPrice;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductState() {
        return productState;
    }

    /**
     * Each setter stores the argument as given, null included.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductOriginalPrice(String productOriginalPrice) {
        this.productOriginalPrice = productOriginalPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductState(String productState) {
        this.productState = productState;
    }
}
