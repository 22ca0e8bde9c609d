/*
 * Plays the queue on the Cast device of the session that is current when the adapter is built,
 * through that session's remote media client. Commands become remote loads, plays, pauses and
 * seeks. Each track is sent with its media id in the custom data, so later status reports can be
 * matched back to the queue. Status callbacks are registered lazily by listen() on the first
 * command and removed by stop(), and they set the state and position. The last position read is
 * kept, so a later load, or a switch to another playback, can resume where the device was.
 */
package co.com.fentator.best.playback;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import co.com.fentator.best.utils.LogUtils;
import co.com.fentator.commons.util.Log;
import co.com.fentator.music.MediaTrack;
import co.com.fentator.music.MusicProvider;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the queue on the device of the current Cast session: it loads the track there at the
 * position reached, sends play, pause and seek, and takes the state and position from the
 * device's status reports.
 */
public class CastPlaybackAdapter implements Playback {
    private static final String TAG = LogUtils.makeLogTag(CastPlaybackAdapter.class);

    /**
     * Key of the track's full media id in the custom data sent with each track.
     */
    private static final String ITEM_ID = "itemId";

    private final MusicProvider musicProvider;
    private final CastSession castSession;
    /**
     * Taken once from the session; every command and status read goes through it.
     */
    private final RemoteMediaClient remoteMediaClient;
    private Callback callback;
    /**
     * Whether remoteCallback is registered, so listen() registers it at most once until stop()
     * clears it.
     */
    private boolean listening;

    /**
     * Set here by play and stop, otherwise derived from the device's status reports; STATE_NONE
     * until the first of these.
     */
    private int state = PlaybackStateCompat.STATE_NONE;
    /**
     * Milliseconds. It is the position for the next load, and it is what getCurrentStreamPosition
     * gives when the device has no media session.
     */
    private long currentPosition;
    private String currentMediaId;

    /**
     * Status reports drive the state, and metadata reports let the queue follow a track that was
     * changed on the device.
     */
    private final RemoteMediaClient.Callback remoteCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            Log.debug(TAG, "onStatusUpdated");
            updatePlaybackState();
        }

        @Override
        public void onMetadataUpdated() {
            Log.debug(TAG, "onMetadataUpdated");
            setMetadataFromRemote();
        }
    };

    public CastPlaybackAdapter(MusicProvider musicProvider, Context context) {
        this.musicProvider = musicProvider;
        // The session current at construction is kept for the adapter's lifetime; if it ends,
        // isConnected turns false.
        this.castSession = CastContext.getSharedInstance(context.getApplicationContext()).getSessionManager().getCurrentCastSession();
        this.remoteMediaClient = castSession.getRemoteMediaClient();
    }

    @Override
    public void start() {
        // Only registers for status reports; nothing is loaded until play, pause or seek.
        listen();
    }

    @Override
    public void stop(boolean notifyListeners) {
        if (isConnected() && remoteMediaClient.hasMediaSession()) {
            // The position is read before stopping, so the track can resume there on another
            // playback.
            currentPosition = remoteMediaClient.getApproximateStreamPosition();
            remoteMediaClient.stop();
        }
        // Unregistered even when disconnected, so a later listen() registers the callback afresh.
        remoteMediaClient.unregisterCallback(remoteCallback);
        listening = false;
        state = PlaybackStateCompat.STATE_STOPPED;
        if (notifyListeners && callback != null) {
            callback.onPlaybackStatusChanged(state);
        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isConnected() {
        return castSession.isConnected();
    }

    @Override
    public boolean isPlaying() {
        return isConnected() && remoteMediaClient.isPlaying();
    }

    /**
     * The device's position while it has the track loaded; otherwise the last one read or set.
     */
    @Override
    public long getCurrentStreamPosition() {
        if (isConnected() && remoteMediaClient.hasMediaSession()) {
            return remoteMediaClient.getApproximateStreamPosition();
        }
        return currentPosition;
    }

    @Override
    public void setCurrentStreamPosition(long position) {
        currentPosition = position;
    }

    @Override
    public void syncPosition() {
        // Freezes the device's position into currentPosition, which is what remains once the
        // device session is gone.
        currentPosition = getCurrentStreamPosition();
    }

    @Override
    public void play(MediaSessionCompat.QueueItem item) {
        String mediaId = item.getDescription().getMediaId();
        listen();
        // Reported as buffering at once; the device's status reports then move it to playing.
        state = PlaybackStateCompat.STATE_BUFFERING;
        // Resumes on the device only when the same track is both current here and loaded there,
        // matched through the custom data. Otherwise the track is loaded anew: from
        // currentPosition for the current track, from 0 for another.
        if (mediaId.equals(currentMediaId) && remoteMediaClient.hasMediaSession() && mediaId.equals(remoteItemId())) {
            remoteMediaClient.play();
        } else {
            loadMedia(mediaId, true);
        }
        callback.onPlaybackStatusChanged(state);
    }

    @Override
    public void pause() {
        listen();
        // With nothing loaded on the device, pausing loads the current track paused at the stored
        // position. A switch from local playback in the paused state relies on this to bring that
        // track onto the device.
        if (remoteMediaClient.hasMediaSession()) {
            remoteMediaClient.pause();
            currentPosition = remoteMediaClient.getApproximateStreamPosition();
        } else if (currentMediaId != null) {
            loadMedia(currentMediaId, false);
        }
    }

    @Override
    public void seekTo(long position) {
        currentPosition = position;
        // Without a loaded track the new position is stored, and the current track is loaded
        // there, paused.
        if (remoteMediaClient.hasMediaSession()) {
            remoteMediaClient.seek(position);
        } else if (currentMediaId != null) {
            listen();
            loadMedia(currentMediaId, false);
        }
    }

    @Override
    public void setCurrentMediaId(String mediaId) {
        currentMediaId = mediaId;
    }

    @Override
    public String getCurrentMediaId() {
        return currentMediaId;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void listen() {
        if (!listening) {
            remoteMediaClient.registerCallback(remoteCallback);
            listening = true;
        }
    }

    /**
     * Loads the track on the device at the current position (from 0 for another track).
     */
    private void loadMedia(String mediaId, boolean autoPlay) {
        // An unknown id is reported as an error and nothing is sent.
        MediaTrack track = QueueManager.findTrack(musicProvider, mediaId);
        if (track == null) {
            callback.onError("No track for " + mediaId);
            return;
        }
        // Another track starts from 0, while the same track keeps the stored position. For
        // example, a resume after a switch at 95000 ms loads the track at 95000.
        if (!TextUtils.equals(mediaId, currentMediaId)) {
            currentMediaId = mediaId;
            currentPosition = 0;
        }
        JSONObject customData = new JSONObject();
        try {
            // The full media id travels with the track, so that remoteItemId() can read it back
            // from the device's media info.
            customData.put(ITEM_ID, mediaId);
        } catch (JSONException e) {
            callback.onError(e.getMessage());
            return;
        }
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        // Title, artist and album are copied from the library track into the Cast metadata.
        metadata.putString(MediaMetadata.KEY_TITLE, track.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        metadata.putString(MediaMetadata.KEY_ARTIST, track.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        metadata.putString(MediaMetadata.KEY_ALBUM_TITLE, track.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        // The track's source string is the content id the device loads, declared as buffered
        // audio/mpeg with the library's duration.
        MediaInfo media = new MediaInfo.Builder(track.getString("__SOURCE__"))
                .setContentType("audio/mpeg")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(metadata)
                .setStreamDuration(track.getLong(MediaMetadataCompat.METADATA_KEY_DURATION))
                .setCustomData(customData)
                .build();
        Log.debug(TAG, "Loading " + mediaId + " at " + currentPosition + ", autoPlay=" + autoPlay);
        // With autoPlay false the track waits on the device, paused at currentPosition.
        remoteMediaClient.load(media, autoPlay, currentPosition);
    }

    /**
     * The full media id of the track loaded on the device, or null.
     */
    private String remoteItemId() {
        MediaInfo media = remoteMediaClient.getMediaInfo();
        if (media == null || media.getCustomData() == null) {
            return null;
        }
        // optString with a null fallback gives null when the key is missing.
        return media.getCustomData().optString(ITEM_ID, null);
    }

    /**
     * When the device plays another track than ours (changed there), the queue follows it.
     */
    private void setMetadataFromRemote() {
        String remoteMediaId = remoteItemId();
        // Only a known, different id moves the queue; callback.setCurrentMediaId makes
        // PlaybackManager rebuild the queue from that track.
        if (remoteMediaId != null && !TextUtils.equals(remoteMediaId, currentMediaId)) {
            currentMediaId = remoteMediaId;
            if (callback != null) {
                callback.setCurrentMediaId(remoteMediaId);
            }
        }
        // Also refreshes the stored position from the device.
        currentPosition = getCurrentStreamPosition();
    }

    private void updatePlaybackState() {
        int playerState = remoteMediaClient.getPlayerState();
        Log.debug(TAG, "Device player state " + playerState + ", idle reason " + remoteMediaClient.getIdleReason());
        switch (playerState) {
            case MediaStatus.PLAYER_STATE_IDLE:
                // Idle for any other reason changes nothing here. Only a finished track counts as
                // completion, which lets PlaybackManager move to the next item.
                if (remoteMediaClient.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {
                    // Playing the track again starts from the beginning.
                    currentPosition = 0;
                    callback.onCompletion();
                }
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                state = PlaybackStateCompat.STATE_BUFFERING;
                callback.onPlaybackStatusChanged(state);
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                state = PlaybackStateCompat.STATE_PLAYING;
                // Playing and paused reports may come after a track change on the device, so the
                // queue is synced before the state goes out.
                setMetadataFromRemote();
                callback.onPlaybackStatusChanged(state);
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                state = PlaybackStateCompat.STATE_PAUSED;
                setMetadataFromRemote();
                callback.onPlaybackStatusChanged(state);
                break;
            // Other player states are ignored.
            default:
                break;
        }
    }
}
