package com.ts365.service;

import android.os.Environment;

import java.io.File;

public class AudioDownLoadUtil {
    static String appPath = "data/ts365/";
    static String sDFilePath = "android/" + appPath + "app_downLoadFile";
    // The app's own data folder (its package is com.ts365), the one it may write without a card.
    static String unSDFilePath = Environment.getDataDirectory() + "/data/com.ts365/app_downLoadFile";

    /**
     * Returns the download directory and creates it if absent. With mounted external storage it is
     * <storage root>/android/data/ts365/app_downLoadFile, otherwise
     * <data folder>/data/com.ts365/app_downLoadFile.
     */
    public static String getDownLoaderPath() {
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sDFile = Environment.getExternalStorageDirectory();
            file = new File(sDFile.getAbsolutePath() + "/" + sDFilePath);
            if (!file.exists())
                file.mkdirs();
        } else {
            file = new File(unSDFilePath);
            if (!file.exists())
                file.mkdirs();
        }
        return file.getPath();
    }

    /**
     * fileId is used as a file name inside the download directory, and each call re-checks storage
     * state.
     */
    public static boolean isFileExist(String fileId) {
        File file = new File(getDownLoaderPath() + "/" + fileId);
        return file.exists();
    }

    public static void deleteFile(String fileId) {
        File file = new File(getDownLoaderPath() + "/" + fileId);
        if (file.exists())
            file.delete();
    }

}
