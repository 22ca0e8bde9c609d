// Stand-in for android.support.v7.media.MediaRouter (support library mediarouter-v7, not served
// here). It holds only what MusicService calls: the process-wide router and the media session
// that routes are attached to, which it records so that tests can read it back.
package android.support.v7.media;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

public final class MediaRouter {
    private static MediaRouter instance;

    private MediaSessionCompat mediaSession;

    private MediaRouter() {
    }

    /**
     * One router per process, as with the real library.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    /**
     * Attaches the session whose playback the routes control; null detaches it.
     */
    public void setMediaSessionCompat(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    /**
     * The token of the attached session, or null when none is attached.
     */
    public MediaSessionCompat.Token getMediaSessionToken() {
        return mediaSession == null ? null : mediaSession.getSessionToken();
    }
}
