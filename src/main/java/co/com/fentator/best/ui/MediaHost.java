package co.com.fentator.best.ui;

import android.support.v4.media.MediaBrowserCompat;

/**
 * A screen that holds the connection to MusicService, which its fragments browse through.
 */
public interface MediaHost {

    MediaBrowserCompat getMediaBrowser();
}
