package com.zenratro.meter.loginAndVip.model;

/**
 * Account API answer: a code (200 is success), a message and the user.
 */
public class ApiModel {

    /**
     * Filled from the response body; the class has no setters.
     */
    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}
