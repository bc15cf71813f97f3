package com.bravafen.fyh.tool;

public class StringUtils {

    /**
     * True for null and for strings of only whitespace.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
