package co.com.fentator.commons.util;

import android.content.Context;

import java.io.File;

/**
 * The app's own directory, where lyrics are kept under lyrics/&lt;artist&gt;/&lt;album&gt;, and the
 * app's name.
 */
public class AppInfo {

    private static String appDirectory;

    private AppInfo() {
    }

    /**
     * Null until initAppDirectory has run.
     */
    public static String getAppDirectory() {
        return appDirectory;
    }

    /**
     * Uses the app's folder on the shared storage, or its internal files folder when there is
     * none, and creates it if missing.
     */
    public static void initAppDirectory(Context context) {
        File dir = context.getExternalFilesDir(null);

        if (dir == null) {
            dir = context.getFilesDir();
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }

        appDirectory = dir.getAbsolutePath();
    }

    /**
     * The label the app shows in the launcher.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
