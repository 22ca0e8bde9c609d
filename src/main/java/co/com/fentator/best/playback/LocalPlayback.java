/*
 * Plays the queue on this device with one platform MediaPlayer at a time, built anew for each new
 * track from the track's source string and prepared asynchronously. While the player prepares,
 * play, pause and seek only set flags and positions. onPrepared and onSeekComplete then apply
 * them: they seek to the stored position, then either start or report paused, following
 * playWhenReady. Audio focus is requested on each play and given up on stop, and any focus loss
 * while playing or buffering pauses playback. Completion releases the player and hands the end of
 * the track to the callback.
 */
package co.com.fentator.best.playback;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import co.com.fentator.best.utils.LogUtils;
import co.com.fentator.commons.util.Log;
import co.com.fentator.music.MediaTrack;
import co.com.fentator.music.MusicProvider;

import java.io.IOException;

/**
 * Plays the tracks on this device with the platform MediaPlayer, from the file path the library
 * holds for each track. It asks for audio focus when it starts playing and pauses when focus is
 * lost.
 */
public class LocalPlayback implements Playback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {
    private static final String TAG = LogUtils.makeLogTag(LocalPlayback.class);

    /**
     * The application context is kept and used for the player's wake lock.
     */
    private final Context context;
    private final MusicProvider musicProvider;
    private final AudioManager audioManager;
    private Callback callback;

    /**
     * Null when no track is loaded; it is replaced for each new track.
     */
    private MediaPlayer mediaPlayer;
    /**
     * True only between onPrepared and the next release; until then, starting and seeking are
     * deferred to the listeners.
     */
    private boolean prepared;
    /**
     * Whether the player should be playing once it is ready (prepared, or done seeking).
     */
    private boolean playWhenReady;
    private int state = PlaybackStateCompat.STATE_NONE;
    /**
     * Milliseconds. It holds the position to apply after preparing, the target during a seek, and
     * the last known position when there is no player.
     */
    private long currentPosition;
    private String currentMediaId;

    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.debug(TAG, "onAudioFocusChange " + focusChange);
            // Negative changes are losses, whether permanent, transient or ducking, and each one
            // pauses. Regaining focus does not resume.
            if (focusChange < 0 && (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING)) {
                pause();
            }
        }
    };

    public LocalPlayback(Context context, MusicProvider musicProvider) {
        this.context = context.getApplicationContext();
        this.musicProvider = musicProvider;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void start() {
        // The platform player needs no connection.
    }

    @Override
    public void stop(boolean notifyListeners) {
        // Taken before the release, while the player can still report it.
        currentPosition = getCurrentStreamPosition();
        playWhenReady = false;
        state = PlaybackStateCompat.STATE_STOPPED;
        releasePlayer();
        audioManager.abandonAudioFocus(focusListener);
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
        // Always true, so PlaybackManager always reads this playback's position.
        return true;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /**
     * While a seek is under way this is the position sought.
     */
    @Override
    public long getCurrentStreamPosition() {
        // BUFFERING covers preparing and seeking, when currentPosition holds the target, so that
        // value is given instead of the player's.
        if (mediaPlayer != null && prepared && state != PlaybackStateCompat.STATE_BUFFERING) {
            return mediaPlayer.getCurrentPosition();
        }
        return currentPosition;
    }

    @Override
    public void setCurrentStreamPosition(long position) {
        currentPosition = position;
    }

    @Override
    public void syncPosition() {
        currentPosition = getCurrentStreamPosition();
    }

    @Override
    public void play(MediaSessionCompat.QueueItem item) {
        String mediaId = item.getDescription().getMediaId();
        // TextUtils.equals treats two nulls as equal.
        boolean mediaChanged = !TextUtils.equals(mediaId, currentMediaId);
        if (mediaChanged) {
            // A new track starts from 0, while the same track keeps its position, such as one set
            // by a switch from Cast.
            currentPosition = 0;
            currentMediaId = mediaId;
        }
        // Without focus nothing plays and an error state is reported, while the track and position
        // stay set.
        if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            callback.onError("Audio focus was not granted");
            return;
        }
        playWhenReady = true;
        // The same track with an existing player builds no new player.
        if (!mediaChanged && mediaPlayer != null) {
            // The same track resumes; a player still preparing starts once prepared.
            if (prepared) {
                startPlayer();
            } else {
                state = PlaybackStateCompat.STATE_BUFFERING;
                callback.onPlaybackStatusChanged(state);
            }
            return;
        }
        MediaTrack track = QueueManager.findTrack(musicProvider, mediaId);
        if (track == null) {
            callback.onError("No track for " + mediaId);
            return;
        }
        String source = track.getString("__SOURCE__");
        Log.debug(TAG, "play: preparing " + source);
        // The previous track's player is released before the new one is built.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        // The partial wake lock keeps the CPU running while the player plays.
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        try {
            mediaPlayer.setDataSource(source);
            // Preparation ends in onPrepared, and until then the state is BUFFERING.
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            Log.error(TAG, "Cannot play " + source, e);
            releasePlayer();
            state = PlaybackStateCompat.STATE_STOPPED;
            callback.onError(e.getMessage());
            return;
        }
        state = PlaybackStateCompat.STATE_BUFFERING;
        callback.onPlaybackStatusChanged(state);
    }

    @Override
    public void pause() {
        playWhenReady = false;
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        // Stored so that a later play, or a switch to Cast, resumes from here.
        currentPosition = getCurrentStreamPosition();
        state = PlaybackStateCompat.STATE_PAUSED;
        callback.onPlaybackStatusChanged(state);
    }

    @Override
    public void seekTo(long position) {
        // Stored first, so that onPrepared applies it when the player is not ready yet.
        currentPosition = position;
        // Without a ready player the position is applied once it is prepared.
        if (mediaPlayer != null && prepared) {
            // Playing turns to BUFFERING until onSeekComplete starts the player again, while a
            // paused player stays paused.
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                state = PlaybackStateCompat.STATE_BUFFERING;
            }
            mediaPlayer.seekTo((int) position);
            callback.onPlaybackStatusChanged(state);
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

    @Override
    public void onPrepared(MediaPlayer player) {
        Log.debug(TAG, "onPrepared");
        prepared = true;
        // A stored position that differs from the player's start means a seek first. For example,
        // with currentPosition at 42000 after a switch from Cast, the player seeks to 42000 and
        // onSeekComplete then decides whether to start.
        if (currentPosition != player.getCurrentPosition()) {
            // onSeekComplete starts it when asked to play.
            player.seekTo((int) currentPosition);
        } else if (playWhenReady) {
            startPlayer();
        } else {
            // Prepared for a pause, for example after a switch from a paused playback.
            state = PlaybackStateCompat.STATE_PAUSED;
            callback.onPlaybackStatusChanged(state);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        Log.debug(TAG, "onSeekComplete at " + player.getCurrentPosition());
        // The player's actual position replaces the requested one.
        currentPosition = player.getCurrentPosition();
        if (playWhenReady) {
            startPlayer();
        } else {
            state = PlaybackStateCompat.STATE_PAUSED;
            callback.onPlaybackStatusChanged(state);
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        Log.debug(TAG, "onCompletion");
        // The track is done: playing it again starts from the beginning.
        releasePlayer();
        // Reset so that playing this track again starts at 0.
        currentPosition = 0;
        playWhenReady = false;
        state = PlaybackStateCompat.STATE_STOPPED;
        callback.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.warn(TAG, "MediaPlayer error: what=" + what + ", extra=" + extra);
        // PlaybackManager shows this message as STATE_ERROR.
        callback.onError("MediaPlayer error " + what + " (" + extra + ")");
        // Handled, so no completion follows.
        return true;
    }

    /**
     * Only called on a prepared player.
     */
    private void startPlayer() {
        mediaPlayer.start();
        state = PlaybackStateCompat.STATE_PLAYING;
        callback.onPlaybackStatusChanged(state);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // The player is reset before it is released, and both prepared and the reference are
            // cleared, so the next play builds a fresh player.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }
}
