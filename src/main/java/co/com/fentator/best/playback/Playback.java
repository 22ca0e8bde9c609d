package co.com.fentator.best.playback;

import android.support.v4.media.session.MediaSessionCompat;

/**
 * Something that plays the queue's tracks: the device itself (LocalPlayback) or a Cast device
 * (CastPlaybackAdapter). PlaybackManager drives one at a time and can switch between them.
 * States are PlaybackStateCompat.STATE_* values and positions are in milliseconds.
 */
public interface Playback {

    /**
     * Begins taking commands; called once the playback becomes the active one.
     */
    void start();

    /**
     * Stops playing and keeps the position reached. The callback hears the new state only when
     * notifyListeners is set.
     */
    void stop(boolean notifyListeners);

    int getState();

    /**
     * Whether the playback can take commands and report its position.
     */
    boolean isConnected();

    boolean isPlaying();

    long getCurrentStreamPosition();

    /**
     * Sets the position that the next play or pause of the current track starts from.
     */
    void setCurrentStreamPosition(long position);

    /**
     * Stores the position the player has reached, so that getCurrentStreamPosition still gives it
     * once the player is gone.
     */
    void syncPosition();

    /**
     * Plays the item, resuming it when it is the current one.
     */
    void play(MediaSessionCompat.QueueItem item);

    void pause();

    void seekTo(long position);

    void setCurrentMediaId(String mediaId);

    String getCurrentMediaId();

    void setCallback(Callback callback);

    interface Callback {
        /**
         * The current track played to its end.
         */
        void onCompletion();

        void onPlaybackStatusChanged(int state);

        void onError(String error);

        /**
         * The player moved to another track by itself.
         */
        void setCurrentMediaId(String mediaId);
    }
}
