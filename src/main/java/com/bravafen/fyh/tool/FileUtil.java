package com.bravafen.fyh.tool;

public class FileUtil {

    /**
     * The extension after the last dot of the file name, without the dot: "jpg" for
     * "/sdcard/a.jpg". Empty when the path is null or the name has no dot.
     */
    public static String getFileFormat(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
