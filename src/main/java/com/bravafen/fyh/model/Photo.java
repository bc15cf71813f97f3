package com.bravafen.fyh.model;

import android.graphics.Bitmap;

/**
 * A tile of the upload grid: type is 0 for a photo and 1 for the add tile (see UploadActivity).
 */
public class Photo {

    public int type;
    public Bitmap photo;
}
