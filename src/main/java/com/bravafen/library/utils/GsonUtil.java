/*
 * Parses JSON into an instance of cls with Gson; malformed JSON is logged under cls's simple name
 * and returns null.
 */
package com.bravafen.library.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class GsonUtil {

    public static <T> T parse(String jsonString, Class<T> cls) {
        try {
            return new Gson().fromJson(jsonString, cls);
        } catch (JsonSyntaxException e) {
            LogUtil.error(cls, e.getMessage());
            return null;
        }
    }
}
