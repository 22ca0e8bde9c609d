package co.com.fentator.commons.utils.startup;

import android.content.Context;

import co.com.fentator.commons.util.AppInfo;
import co.com.fentator.commons.utils.images.ArtCache;

/**
 * Prepares what the app needs before its first screen.
 */
public class SessionBootstrap {

    private SessionBootstrap() {
    }

    /**
     * Sets the app directory, where lyrics are looked for and saved, and gives the art cache the
     * content resolver it reads album art through.
     */
    public static void init(Context context) {
        AppInfo.initAppDirectory(context);
        ArtCache.init(context);
    }
}
