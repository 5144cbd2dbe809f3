/*
 * Holds a server response with a numeric code, a message, two int flags and a string map, each
 * read and written through plain getters and setters that do no checking.
 */
package com.zenratro.meter.loginAndVip.model;

import java.util.Map;

/**
 * 广告开关类
 */
public class AdConfigModel {

    /**
     * Constants for the code field; nothing in this class compares code against them, so setCode
     * accepts any int.
     */
    public static final int SUCCESSCODE = 200;
    public static final int ERRORCODE = 0;
    public static final int USEREXISTCODE = 1;

    private int closeAd;
    private int vacation;
    private int code;
    private String msg;

    /**
     * Stays null until setObj is called; getObj hands back the stored map itself, so changes made
     * through it show up in this object.
     */
    private Map<String,String> obj;

    public int getCloseAd() {
        return closeAd;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public int getVacation() {
        return vacation;
    }

    public void setCloseAd(int closeAd) {
        this.closeAd = closeAd;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj(Map<String, String> obj) {
        this.obj = obj;
    }

    public void setVacation(int vacation) {
        this.vacation = vacation;
    }
}
