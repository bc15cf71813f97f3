package com.bravafen.fyh.tool;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

public class ImageUtils {

    /**
     * Decodes the image file down to fit within width x height, keeping its proportions.
     * Returns null when the file does not decode.
     */
    public static Bitmap loadImgThumbnail(String filePath, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
        if (bitmap == null || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
            return bitmap;
        }
        return scaleToFit(bitmap, Math.min((float) width / bitmap.getWidth(),
                (float) height / bitmap.getHeight()));
    }

    static Bitmap scaleToFit(Bitmap bitmap, float scale) {
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * The file path of a file:// Uri, or of a scheme-less Uri under external storage. Empty for
     * any other Uri (content:// ones go through getAbsoluteImagePath).
     */
    public static String getAbsolutePathFromNoStandardUri(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return "";
        }
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            return uri.getPath();
        }
        String external = Environment.getExternalStorageDirectory().getPath();
        if (scheme == null && uri.getPath().startsWith(external)) {
            return uri.getPath();
        }
        return "";
    }

    /**
     * The MediaStore data path of a content:// image Uri, or empty when it cannot be resolved.
     */
    public static String getAbsoluteImagePath(Activity context, Uri uri) {
        String path = "";
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (data != null) {
                    path = data;
                }
            }
            cursor.close();
        }
        return path;
    }
}
