/*
 * Holds a single image URL string and has no behaviour.
 */
package com.bravafen.fyh.model;

public class Image {

    public String imageUrl;
}
