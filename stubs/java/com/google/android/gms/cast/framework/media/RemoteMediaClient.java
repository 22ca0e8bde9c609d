// Stand-in for com.google.android.gms.cast.framework.media.RemoteMediaClient (play-services-cast-
// framework, not served here). It plays the part of the media player on the Cast device: it keeps
// what the sender loaded, plays, pauses and seeks it, moves the position on with the clock while
// playing, goes idle (finished) at the end of the track, and reports each change to the registered
// callbacks on the main thread, later, as status messages from a device arrive. Once its session
// has ended it no longer hears commands or reports anything.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteMediaClient {

    /**
     * Status messages from the device.
     */
    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }
    }

    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    /**
     * Position in ms at playbackStartTime; while playing the current position is computed from it.
     */
    private long position;
    private long playbackStartTime;
    private boolean attached = true;

    private final Runnable trackEnd = new Runnable() {
        @Override
        public void run() {
            position = mediaInfo.getStreamDuration();
            playerState = MediaStatus.PLAYER_STATE_IDLE;
            idleReason = MediaStatus.IDLE_REASON_FINISHED;
            reportStatus(false);
        }
    };

    public RemoteMediaClient() {
    }

    public void registerCallback(Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * Loads the track on the device at playPosition (ms), playing it at once when autoplay is set.
     */
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        if (!attached) {
            return;
        }
        this.mediaInfo = mediaInfo;
        this.position = Math.max(0L, playPosition);
        this.idleReason = MediaStatus.IDLE_REASON_NONE;
        setPlaying(autoplay);
        reportStatus(true);
    }

    public void play() {
        if (!attached || !hasMediaSession()) {
            return;
        }
        position = getApproximateStreamPosition();
        setPlaying(true);
        reportStatus(false);
    }

    public void pause() {
        if (!attached || !hasMediaSession()) {
            return;
        }
        position = getApproximateStreamPosition();
        setPlaying(false);
        reportStatus(false);
    }

    /**
     * Moves to position (ms), keeping the play/pause state.
     */
    public void seek(long position) {
        if (!attached || !hasMediaSession()) {
            return;
        }
        this.position = Math.max(0L, position);
        setPlaying(playerState == MediaStatus.PLAYER_STATE_PLAYING);
        reportStatus(false);
    }

    /**
     * Ends the media session on the device; the player goes idle (cancelled).
     */
    public void stop() {
        if (!attached || !hasMediaSession()) {
            return;
        }
        position = getApproximateStreamPosition();
        handler.removeCallbacks(trackEnd);
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        idleReason = MediaStatus.IDLE_REASON_CANCELED;
        reportStatus(false);
    }

    /**
     * The position (ms) estimated from the last status and the time passed since.
     */
    public long getApproximateStreamPosition() {
        if (playerState != MediaStatus.PLAYER_STATE_PLAYING) {
            return position;
        }
        long now = position + (SystemClock.elapsedRealtime() - playbackStartTime);
        long duration = mediaInfo.getStreamDuration();
        return duration >= 0 ? Math.min(now, duration) : now;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /**
     * True while a track is loaded and not ended.
     */
    public boolean hasMediaSession() {
        return mediaInfo != null && playerState != MediaStatus.PLAYER_STATE_IDLE;
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    /**
     * Called by CastSession when the session ends (not a member of the real class). With
     * stopCasting the device stops playing.
     */
    public void detach(boolean stopCasting) {
        if (stopCasting && hasMediaSession()) {
            position = getApproximateStreamPosition();
            playerState = MediaStatus.PLAYER_STATE_IDLE;
            idleReason = MediaStatus.IDLE_REASON_INTERRUPTED;
        }
        handler.removeCallbacks(trackEnd);
        attached = false;
    }

    private void setPlaying(boolean playing) {
        handler.removeCallbacks(trackEnd);
        playerState = playing ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        playbackStartTime = SystemClock.elapsedRealtime();
        long duration = mediaInfo.getStreamDuration();
        if (playing && duration >= 0) {
            handler.postDelayed(trackEnd, Math.max(0L, duration - position));
        }
    }

    private void reportStatus(final boolean metadataChanged) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!attached) {
                    return;
                }
                for (Callback callback : callbacks) {
                    if (metadataChanged) {
                        callback.onMetadataUpdated();
                    }
                    callback.onStatusUpdated();
                }
            }
        });
    }
}
