package com.rd.veuisdk.utils;

import com.rd.veuisdk.SdkEntry;

import java.io.File;

/**
 * Names for the kit's temporary files, under the folder the host gave SdkEntry.initialize (under
 * java.io.tmpdir/veuisdk when the kit was not initialised).
 */
public class FileNameUtils {
    /** prefix + "_" + time + "." + ext; a name already given is not repeated. */
    public static synchronized String getTempFilePath(String prefix, String ext) {
        File dir = SdkEntry.getResourcePath() != null ? new File(SdkEntry.getResourcePath())
                : new File(System.getProperty("java.io.tmpdir"), "veuisdk");
        dir.mkdirs();
        long time = System.currentTimeMillis();
        File f;
        while ((f = new File(dir, prefix + "_" + time + "." + ext)).exists()) {
            time++;
        }
        return f.getAbsolutePath();
    }
}
