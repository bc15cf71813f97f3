/*
 * Shared int values: a LIMIT of 15 and three distinct codes, 1, 2 and 3, that keep the picture,
 * crop and photo requests apart.
 */
package com.bravafen.fyh.model;

public class Constants {

    public static final int LIMIT = 15;

    /**
     * 获取图片code
     */
    public static final int PICTURE_LOCAL_CODE = 0x1;

    /**
     * 剪切图片code
     */
    public static final int PHOTO_CUT_CODE = 0x2;

    /**
     * 拍照code
     */
    public static final int TAKE_PHOTO_CODE = 0x3;

}
