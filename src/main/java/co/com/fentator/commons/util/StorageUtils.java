package co.com.fentator.commons.util;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its own data files (the media cache and the playlist files).
 */
public class StorageUtils {

    private StorageUtils() {
    }

    public static File getDataDir(Context context) {
        return context.getFilesDir();
    }

    public static String getPath(File dir) {
        return dir.getAbsolutePath();
    }
}
