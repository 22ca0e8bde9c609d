package co.com.fentator.best.player;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import co.com.fentator.commons.util.Log;
import co.com.fentator.lyrics.Lyrics;
import co.com.fentator.lyrics.LyricsLocator;
import co.com.fentator.lyrics.SongInfo;
import co.com.fentator.player.MusicPlayer;

import java.util.TimerTask;

/**
 * The app's MusicPlayer: it follows the media session, taking the song from each new description
 * and the play state and position from each playback state, and moves the time on between
 * updates while playing.
 */
public class PlaybackState extends MusicPlayer {
    private static final String TAG = "PlaybackState";

    public PlaybackState() {
        super();
    }

    /**
     * Runs every Lyrics.UPDATE_INTERVAL_SECONDS. This is called from the MusicPlayer constructor,
     * before this class's fields are set, so the task reads them only when it runs.
     */
    @Override
    public TimerTask createTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                if (isPlaying()) {
                    setCurrentTime(getCurrentTime() + Lyrics.UPDATE_INTERVAL_SECONDS);
                    notifyTimeChanged();
                }
            }
        };
    }

    /**
     * Finds the described track in the library, by its path (the media URI) or else by title,
     * album (description) and artist (subtitle), and makes it the current song when it is another
     * one.
     */
    public void setDescription(MediaDescriptionCompat description) {
        LyricsLocator locator = LyricsLocator.getInstance(context);
        SongInfo song = null;
        if (description.getMediaUri() != null) {
            song = locator.findByPath(description.getMediaUri().toString());
        }
        if (song == null) {
            song = locator.findSong(text(description.getTitle()), text(description.getDescription()),
                    text(description.getSubtitle()), 0.0);
        }
        Log.debug(TAG, "setDescription: " + description.getTitle() + " is " + song.getPath());
        if (song != getCurrentSong()) {
            changeSong(song);
        }
    }

    /**
     * Playing only in STATE_PLAYING; the time is the state's position in seconds when it is known.
     */
    public void setPlaybackState(PlaybackStateCompat state) {
        playing = state.getState() == PlaybackStateCompat.STATE_PLAYING;
        if (state.getPosition() >= 0) {
            setCurrentTime(state.getPosition() / 1000.0);
        }
    }

    private static String text(CharSequence text) {
        return text == null ? null : text.toString();
    }
}
