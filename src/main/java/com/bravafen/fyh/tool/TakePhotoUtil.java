package com.bravafen.fyh.tool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import com.bravafen.fyh.model.Constants;

import java.io.File;

/**
 * Result handling for TakePhotoDialog: a picked or taken picture is cropped to a square, and the
 * crop answers under Constants.PHOTO_CUT_CODE with the bitmap in its "data" extra.
 */
public class TakePhotoUtil {

    private static final int CROP_SIZE = 200;

    /** Gallery result (request code 1): crops the picked image. */
    public static void resultForLocalPicture(Intent data, Activity activity) {
        if (data != null && data.getData() != null) {
            startCrop(data.getData(), activity);
        }
    }

    /** Camera result (request code 3): crops temp.jpg, which the camera wrote. */
    public static void resultForTakePicture(Activity activity) {
        File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        startCrop(Uri.fromFile(file), activity);
    }

    /**
     * Crop result: the cropped bitmap, scaled down to at most size pixels on its longer side, or
     * null when the result has none. When imageView is not null it also shows the bitmap.
     */
    public static Bitmap resultForCutPicture(Intent data, ImageView imageView, int size) {
        Bundle extras = data == null ? null : data.getExtras();
        Bitmap bitmap = extras == null ? null : (Bitmap) extras.getParcelable("data");
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > size) {
            bitmap = ImageUtils.scaleToFit(bitmap, (float) size / longer);
        }
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
        return bitmap;
    }

    private static void startCrop(Uri uri, Activity activity) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, Constants.PHOTO_CUT_CODE);
    }
}
