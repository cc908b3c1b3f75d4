package com.huawei.welook.pc.view.utils;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public class FileUtil {
    /**
     * Make a folder with its parents.
     *
     * @param path folder
     * @return whether the folder exists afterwards
     */
    public static boolean createDirs(String path) {
        File dir = new File(path);
        // mkdirs returns false when the folder already exists, so isDirectory turns that case into
        // true.
        return dir.mkdirs() || dir.isDirectory();
    }

    /**
     * Whether the folder exists and a file can be written in it.
     *
     * @param dir folder
     * @return result
     */
    public static boolean canWrite(File dir) {
        if (!dir.isDirectory()) {
            return false;
        }
        try {
            File probe = File.createTempFile("write", ".tmp", dir);
            // A probe that was written but could not be deleted also gives false.
            return probe.delete();
        } catch (IOException | SecurityException exception) {
            return false;
        }
    }
}
