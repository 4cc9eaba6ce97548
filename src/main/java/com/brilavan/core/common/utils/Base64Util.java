package com.brilavan.core.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Util {
    /** Base64 of the UTF-8 bytes, on one line. */
    public static String encode(String text) {
        // Uses the standard alphabet with padding, e.g. "a" gives "YQ==".
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
