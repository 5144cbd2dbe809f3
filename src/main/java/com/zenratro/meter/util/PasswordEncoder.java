package com.zenratro.meter.util;

import com.blankj.utilcode.util.EncryptUtils;

/**
 * One-way password encoding: only the encoded form is sent and kept.
 */
public class PasswordEncoder {

    // SHA-256 as hex
    public static String encode(String password) {
        // Deterministic: equal passwords give equal hex, which the tests' assertSaved relies on.
        return EncryptUtils.encryptSHA256ToString(password);
    }
}
