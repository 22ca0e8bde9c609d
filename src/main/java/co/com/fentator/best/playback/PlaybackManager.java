package co.com.fentator.best.playback;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import co.com.fentator.best.utils.LogUtils;
import co.com.fentator.commons.util.Log;
import co.com.fentator.lyrics.SongInfo;
import co.com.fentator.lyrics2.PlayerSettings;
import co.com.fentator.music.MediaTrack;
import co.com.fentator.music.MusicProvider;
import co.com.fentator.player.MusicPlayer;

/**
 * Carries out what the media session asks (play, pause, skip, seek, shuffle, playlist edits) on
 * the queue and the active playback, and reports the resulting state to the service.
 */
public class PlaybackManager {
    private static final String TAG = LogUtils.makeLogTag(PlaybackManager.class);

    private static final String ACTION_ADD_TO_PLAYLIST = "co.com.fentator.best.ADD_TO_PLAYLIST";
    private static final String ACTION_REMOVE_FROM_PLAYLIST = "co.com.fentator.best.REMOVE_FROM_PLAYLIST";
    private static final String ACTION_REMOVE_PLAYLISTS = "co.com.fentator.best.REMOVE_PLAYLISTS";
    private static final String EXTRA_PLAYLIST_NAME = "co.com.fentator.best.PLAYLIST_NAME";
    private static final String EXTRA_IDS = "co.com.fentator.best.IDS";

    private final Context context;
    private final PlaybackCallback serviceCallback;
    private final MusicProvider musicProvider;
    private final QueueManager queueManager;
    private final MediaSessionCallback mediaSessionCallback = new MediaSessionCallback();
    private Playback playback;

    private final Playback.Callback playbackCallback = new Playback.Callback() {
        @Override
        public void onCompletion() {
            // At the end of the queue playback stops.
            if (queueManager.skipQueuePosition(1)) {
                playCurrent();
                queueManager.updateMetadata();
            } else {
                handleStopRequest(null);
            }
        }

        @Override
        public void onPlaybackStatusChanged(int state) {
            updatePlaybackState(null);
        }

        @Override
        public void onError(String error) {
            updatePlaybackState(error);
        }

        @Override
        public void setCurrentMediaId(String mediaId) {
            queueManager.setQueueFromMusic(mediaId);
        }
    };

    public PlaybackManager(Context context, PlaybackCallback serviceCallback, Resources resources, MusicProvider musicProvider, QueueManager queueManager, Playback playback) {
        this.context = context;
        this.serviceCallback = serviceCallback;
        this.musicProvider = musicProvider;
        this.queueManager = queueManager;
        this.playback = playback;
        this.playback.setCallback(playbackCallback);
    }

    public Playback getPlayback() {
        return playback;
    }

    public MediaSessionCompat.Callback getMediaSessionCallback() {
        return mediaSessionCallback;
    }

    /**
     * Plays the queue's current item, if there is one.
     */
    public void playCurrent() {
        Log.debug(TAG, "playCurrent: state=" + playback.getState());
        MediaSessionCompat.QueueItem currentMusic = queueManager.getCurrentMusic();
        if (currentMusic != null) {
            serviceCallback.onPlaybackStarted();
            playback.play(currentMusic);
        }
    }

    public void pause() {
        int state = playback.getState();
        Log.debug(TAG, "pause: state=" + state);
        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING) {
            // The service leaves the foreground first; the paused state then shows the
            // notification again, no longer in the foreground.
            serviceCallback.onPlaybackStopped();
            playback.pause();
        }
    }

    /**
     * Stops playback; a non-null error is shown as the error state.
     */
    public void handleStopRequest(String withError) {
        Log.debug(TAG, "handleStopRequest: state=" + playback.getState() + " error=" + withError);
        playback.stop(true);
        serviceCallback.onPlaybackStopped();
        updatePlaybackState(withError);
    }

    /**
     * Sends the playback's state, position and the actions it allows to the service. A non-null
     * error gives STATE_ERROR with that message.
     */
    public void updatePlaybackState(String error) {
        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        if (playback.isConnected()) {
            position = playback.getCurrentStreamPosition();
        }
        int state = playback.getState();
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions(state));
        if (error != null) {
            stateBuilder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, error);
            state = PlaybackStateCompat.STATE_ERROR;
        }
        // Clients estimate the position from here: position + (now - update time) * speed while
        // playing.
        stateBuilder.setState(state, position, 1.0f, SystemClock.elapsedRealtime());
        MediaSessionCompat.QueueItem currentMusic = queueManager.getCurrentMusic();
        if (currentMusic != null) {
            stateBuilder.setActiveQueueItemId(currentMusic.getQueueId());
        }
        serviceCallback.onPlaybackStateChanged(stateBuilder.build());
        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED) {
            serviceCallback.onNotificationNeeded();
        }
    }

    /**
     * Play or pause by state; seeking, stopping and picking a queue item need a current item;
     * skipping needs a neighbour in the queue.
     */
    private long getAvailableActions(int state) {
        long actions = PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_SET_SHUFFLE_MODE;
        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING) {
            actions |= PlaybackStateCompat.ACTION_PAUSE;
        } else {
            actions |= PlaybackStateCompat.ACTION_PLAY;
        }
        if (queueManager.getCurrentMusic() != null) {
            actions |= PlaybackStateCompat.ACTION_SEEK_TO
                    | PlaybackStateCompat.ACTION_STOP
                    | PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM;
        }
        if (queueManager.hasPrevious()) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        if (queueManager.hasNext()) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        return actions;
    }

    /**
     * Moves playback to another player (local or Cast), carrying over the track and position, and
     * stops the old one. A playing track goes on playing on the new one when resume is set, and is
     * paused there otherwise.
     */
    public void switchToPlayback(Playback newPlayback, boolean resume) {
        int oldState = playback.getState();
        long position = playback.getCurrentStreamPosition();
        String currentMediaId = playback.getCurrentMediaId();
        Log.debug(TAG, "switchToPlayback: oldState=" + oldState + " position=" + position + " resume=" + resume);
        playback.stop(false);
        newPlayback.setCallback(playbackCallback);
        newPlayback.setCurrentMediaId(currentMediaId);
        newPlayback.setCurrentStreamPosition(position < 0 ? 0 : position);
        newPlayback.start();
        playback = newPlayback;
        switch (oldState) {
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_CONNECTING:
            case PlaybackStateCompat.STATE_PAUSED:
                playback.pause();
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                MediaSessionCompat.QueueItem currentMusic = queueManager.getCurrentMusic();
                if (resume && currentMusic != null) {
                    playback.play(currentMusic);
                } else {
                    playback.pause();
                }
                break;
            default:
                // Nothing was playing: the new playback only waits for commands.
                break;
        }
    }

    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            Log.debug(TAG, "onPlay");
            // With an empty queue there is nothing to play.
            playCurrent();
        }

        /**
         * With an empty queue, the last song played comes back as the current item, with its
         * metadata, not playing. Without a stored song, or one no longer in the library, nothing
         * changes.
         */
        @Override
        public void onPrepare() {
            Log.debug(TAG, "onPrepare");
            // A song picked while the library loads stays current.
            musicProvider.retrieveMedia(new MusicProvider.RetrieveCallback() {
                @Override
                public void onMediaRetrieved(boolean success) {
                    SongInfo song = MusicPlayer.restoreLastSong(context);
                    if (song == null || song.getPath() == null || queueManager.getCurrentMusic() != null) {
                        return;
                    }
                    for (MediaTrack track : musicProvider.getTracks()) {
                        if (song.getPath().equals(track.getString("__SOURCE__"))) {
                            queueManager.setQueueFromMusic(track.getMediaDescription().getMediaId());
                            updatePlaybackState(null);
                            return;
                        }
                    }
                }
            });
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            Log.debug(TAG, "onPlayFromMediaId " + mediaId);
            queueManager.setQueueFromMusic(mediaId);
            playCurrent();
        }

        @Override
        public void onSkipToQueueItem(long queueId) {
            Log.debug(TAG, "onSkipToQueueItem " + queueId);
            // The listener's onQueueIndexChanged starts the item.
            if (queueManager.setCurrentQueueItem(queueId)) {
                queueManager.updateMetadata();
            }
        }

        @Override
        public void onPause() {
            Log.debug(TAG, "onPause");
            pause();
        }

        @Override
        public void onStop() {
            Log.debug(TAG, "onStop");
            handleStopRequest(null);
        }

        @Override
        public void onSkipToNext() {
            Log.debug(TAG, "onSkipToNext");
            // On the last item nothing changes.
            if (queueManager.skipQueuePosition(1)) {
                playCurrent();
                queueManager.updateMetadata();
            }
        }

        @Override
        public void onSkipToPrevious() {
            Log.debug(TAG, "onSkipToPrevious");
            if (queueManager.skipQueuePosition(-1)) {
                playCurrent();
                queueManager.updateMetadata();
            }
        }

        @Override
        public void onSeekTo(long position) {
            Log.debug(TAG, "onSeekTo " + position);
            playback.seekTo(position);
        }

        @Override
        public void onSetShuffleMode(int shuffleMode) {
            Log.debug(TAG, "onSetShuffleMode " + shuffleMode);
            boolean shuffle = shuffleMode == PlaybackStateCompat.SHUFFLE_MODE_ALL;
            PlayerSettings.getInstance().setShuffle(shuffle);
            queueManager.setShuffleMode(shuffle);
            updatePlaybackState(null);
        }

        /**
         * Playlist edits sent by the browse list and the player: the extras carry the playlist
         * name and the songs' media URIs, or the names of the playlists to delete.
         */
        @Override
        public void onCustomAction(String action, Bundle extras) {
            Log.debug(TAG, "onCustomAction " + action);
            if (ACTION_ADD_TO_PLAYLIST.equals(action)) {
                musicProvider.addToPlaylist(extras.getString(EXTRA_PLAYLIST_NAME), extras.getStringArrayList(EXTRA_IDS));
            } else if (ACTION_REMOVE_FROM_PLAYLIST.equals(action)) {
                musicProvider.removeFromPlaylist(extras.getString(EXTRA_PLAYLIST_NAME), extras.getStringArrayList(EXTRA_IDS));
            } else if (ACTION_REMOVE_PLAYLISTS.equals(action)) {
                musicProvider.removePlaylists(extras.getStringArrayList(EXTRA_IDS));
            } else {
                Log.warn(TAG, "Unsupported action: " + action);
            }
        }
    }

    /**
     * What the service does when playback starts, stops or changes.
     */
    public interface PlaybackCallback {
        void onPlaybackStarted();

        void onPlaybackStopped();

        void onNotificationNeeded();

        void onPlaybackStateChanged(PlaybackStateCompat newState);
    }
}
