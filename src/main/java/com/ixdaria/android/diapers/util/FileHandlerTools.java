/*
 * The app's folders on external storage: alarm tunes, patient photos and recordings.
 */
package com.ixdaria.android.diapers.util;

import android.os.Environment;

import java.io.File;

/**
 * Builds the app's folder paths under the external storage root, all fixed at class load, and
 * creates a folder when asked. mkdirs also creates missing parents, so creating patientImgFolder
 * creates SmartDiapers as well.
 */
public class FileHandlerTools {
    public static final String ItemFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SmartDiapers";
    public static final String musicFolder = ItemFolder + "/music";
    public static final String patientImgFolder = ItemFolder + "/patientImg";
    public static final String RecordFolder = ItemFolder + "/record";

    // 文件夹不存在则创建
    public static void foundFolder(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }
}
