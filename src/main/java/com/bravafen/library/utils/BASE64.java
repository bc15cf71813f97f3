package com.bravafen.library.utils;

import android.util.Base64;

public class BASE64 {

    /**
     * Returns the Base64 text of data as bytes, on one line.
     */
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
