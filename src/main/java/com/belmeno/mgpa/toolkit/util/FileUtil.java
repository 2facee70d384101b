/*
 * True when the folder already exists as a directory or mkdirs creates it; null gives false.
 */
package com.belmeno.mgpa.toolkit.util;

import java.io.File;

public class FileUtil {

    public static boolean createOrExistsDir(File dir) {
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }
}
