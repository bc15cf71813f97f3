package com.bravafen.library.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * Writes bitmap to dirPath/fileName and returns the file's absolute path, or null when there is
     * no bitmap or writing fails. A null dirPath means the app's cache directory. The format
     * follows the file name (".png" gives PNG, anything else JPEG); quality (0-100) only matters
     * for JPEG. An existing file is replaced when overwrite is true and returned untouched
     * otherwise.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, int quality, String dirPath,
            String fileName, boolean overwrite) {
        if (bitmap == null) {
            return null;
        }
        File dir = dirPath != null ? new File(dirPath) : context.getCacheDir();
        dir.mkdirs();
        File file = new File(dir, fileName);
        if (file.exists() && !overwrite) {
            return file.getAbsolutePath();
        }
        Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, quality, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.error(ImageUtil.class, e.toString());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtil.error(ImageUtil.class, e.toString());
                }
            }
        }
    }
}
