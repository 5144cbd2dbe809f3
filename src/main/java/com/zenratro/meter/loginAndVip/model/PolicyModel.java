/*
 * Response holder with public fields: a code, a message, and a nested Obj that carries a single
 * string, privContent.
 */
package com.zenratro.meter.loginAndVip.model;

public class PolicyModel {

    public static final int SUCCESSCODE = 200;
    public static final int ERRORCODE = 0;
    public static final int USEREXISTCODE = 1;

    public int code;
    public String msg;
    /**
     * Null until something assigns it, so privContent cannot be read before obj is set.
     */
    public Obj obj;

    public static class Obj {

        public String privContent;
    }
}
