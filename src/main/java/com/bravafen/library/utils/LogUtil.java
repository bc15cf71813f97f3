package com.bravafen.library.utils;

import android.util.Log;

public class LogUtil {

    /**
     * Logs at error level, tagged with the simple name of cls. A null message is logged as "null".
     */
    public static void error(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), String.valueOf(msg));
    }
}
