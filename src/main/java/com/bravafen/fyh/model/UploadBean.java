/*
 * Plain holder of an uploaded file's url, hash, integer size and dimensions, and a double seconds
 * value.
 */
package com.bravafen.fyh.model;

public class UploadBean {

    public String url;
    public String hash;
    public int size;
    public int width;
    public int height;
    public double seconds;
}
