package com.rd.veuisdk.utils;

import java.io.File;

/**
 * Names for the kit's temporary files, under java.io.tmpdir/veuisdk.
 */
public class FileNameUtils {
    /** prefix + "_" + time + "." + ext; a name already given is not repeated. */
    public static synchronized String getTempFilePath(String prefix, String ext) {
        File dir = new File(System.getProperty("java.io.tmpdir"), "veuisdk");
        dir.mkdirs();
        long time = System.currentTimeMillis();
        File f;
        while ((f = new File(dir, prefix + "_" + time + "." + ext)).exists()) {
            time++;
        }
        return f.getAbsolutePath();
    }
}
