/*
 * Holds the playing song, its playback time and the lyrics shown for it, and notifies the
 * registered listeners of each change. Subclasses provide the timer task that the constructor
 * schedules, and they set the playing flag and current time. changeSong saves the song, looks up
 * its lyric paths, notifies listeners and loads the first path. Lyrics come from a file at
 * lyricPosition, from pasted or downloaded text, or from a placeholder. Saves and deletes go
 * through LyricsLocator, with this player as the callback, and reload afterwards. One global
 * player is shared through setInstance and getInstance.
 */
package co.com.fentator.player;

import android.content.Context;

import co.com.fentator.commons.util.Log;
import co.com.fentator.lyrics.Lyrics;
import co.com.fentator.lyrics.LyricsLocator;
import co.com.fentator.lyrics.SongInfo;
import co.com.fentator.lyrics2.PlayerSettings;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class MusicPlayer implements LocalLyricsListener {
    private static String TAG = "GMMusicPlayer";

    private static MusicPlayer instance;

    /**
     * Iteration works on a snapshot, so a listener can add or remove listeners while being
     * notified.
     */
    protected List<PlayerListener> listeners;
    private SongInfo currentSong;
    protected boolean playing;
    private double currentTime;
    private Lyrics lyrics;
    /**
     * Index into the current song's lyric paths for the loaded lyrics. It is -1 for lyrics from
     * text or the placeholder, and save, delete and reload branch on it.
     */
    private int lyricPosition;
    protected Context context;
    private boolean showTranslations;
    private Timer timer;

    protected int downloadIndex;

    /**
     * Starts the timer immediately, with a period of UPDATE_INTERVAL_SECONDS times 1000 ms.
     * createTimerTask runs before the subclass's field initialisers, and a null task leaves
     * nothing scheduled.
     */
    protected MusicPlayer() {
        Log.info(TAG, "Constructor");

        listeners = new CopyOnWriteArrayList<>();
        downloadIndex = -1;
        timer = new Timer();
        TimerTask timerTask = createTimerTask();
        if (timerTask != null) {
            timer.scheduleAtFixedRate(timerTask, 0, (long) (Lyrics.UPDATE_INTERVAL_SECONDS * 1000));
            Log.debug(TAG, "Scheduled timeChange notifier");
        }
    }

    public abstract TimerTask createTimerTask();

    public void setContext(Context context) {
        this.context = context;
    }

    public SongInfo getCurrentSong() {
        return currentSong;
    }

    /**
     * setContext must have been called and newSong must be non-null, since loadLyricsAt needs
     * both. Listeners first hear of the song change, then of the lyrics loaded from path 0.
     */
    public void changeSong(SongInfo newSong) {
        SongInfo old = currentSong;
        currentSong = newSong;
        saveLastSong(currentSong);
        LyricsLocator.getInstance(context).loadLyricPaths(newSong);
        downloadIndex = -1;
        notifySongChanged(old, newSong);
        loadLyricsAt(0);
    }

    public boolean isPlaying() {
        return playing;
    }

    public double getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(double currentTime) {
        this.currentTime = currentTime;
    }

    public Lyrics getLyrics() {
        return lyrics;
    }

    public void setLyrics(Lyrics lyrics) {
        this.lyrics = lyrics;
    }

    public void deleteLineAt(double newTime) {
        if (lyrics == null) {
            return;
        }
        lyrics.deleteLineAt(newTime);
        setShowTranslations(showTranslations);
        notifyLyricsChanged();
    }

    public void stampLine(double timeStamp) {
        if (lyrics == null) {
            return;
        }
        int index = lyrics.findLineIndex(currentTime) + 1;
        lyrics.stampLine(index, timeStamp, getShowTranslations());
    }

    public void clearTimes() {
        if (lyrics == null) {
            return;
        }
        lyrics.clearTimesFrom(currentTime);
        setShowTranslations(showTranslations);
    }

    public int getLyricPosition() {
        return lyricPosition;
    }

    public int getDownloadIndex() {
        return downloadIndex;
    }

    /**
     * Clamps to the last index of the downloaded lyrics. For example, with 5 of them a request of 9
     * stores 4. With none, or an empty list, it stores -1. Values below -1 are kept as given.
     */
    public void setDownloadIndex(int downloadIndex) {
        List<String> downloaded = currentSong.getDownloadedLyrics();
        if (downloaded == null) {
            downloadIndex = -1;
        } else if (downloadIndex > downloaded.size() - 1) {
            downloadIndex = downloaded.size() - 1;
        }

        this.downloadIndex = downloadIndex;
    }

    public boolean getShowTranslations() {
        return showTranslations;
    }

    /**
     * Has no effect while no lyrics are loaded, so the previous flag stays.
     */
    public void setShowTranslations(boolean showTranslation) {
        if (lyrics == null) {
            return;
        }
        showTranslations = showTranslation;
    }

    /**
     * Keeps at most one listener per runtime class name, and the newest one wins. For example,
     * with [A1, B, A2], adding A3 leaves [B, A3].
     */
    public void addListener(PlayerListener listener) {
        String nameToAdd = listener.getClass().getName();
        Log.info(TAG, "Adding MusicPlayerListener " + nameToAdd);

        // remove first any existing class with the same name

        for (int i = 0; i < listeners.size(); i++) {
            PlayerListener curListener = listeners.get(i);
            String name = curListener.getClass().getName();
            if (name.equals(nameToAdd)) {
                // Decrementing i re-checks the index that the following element shifted into.
                listeners.remove(i--);
            }
        }

        listeners.add(listener);
    }

    public void removeListener(PlayerListener listener) {
        Log.info(TAG, "Removing MusicPlayerListener " + listener.getClass().getName());
        listeners.remove(listener);
    }

    public void notifySongChanged(SongInfo oldSongInfo, SongInfo newSongInfo) {
        Log.info(TAG, "Firing songChanged to listeners: " + listeners.size());
        setShowTranslations(false);
        for (PlayerListener listener : listeners) {
            listener.onSongChanged(oldSongInfo, newSongInfo);
        }
    }

    /**
     * Stored as ":artist:album:title:path", with colons inside fields replaced and null fields
     * stored empty. For example, artist "A:B", a null album, title "T" and path "/x" give
     * ":A&twopoints;B::T:/x".
     */
    public static void saveLastSong(SongInfo playerSong) {
        if (playerSong == null) {
            return;
        }
        String songToSave = ":" + escape(playerSong.getArtist()) + ":" + escape(playerSong.getAlbum()) + ":" + escape(playerSong.getTitle()) + ":" + escape(playerSong.getPath());

        Log.info(TAG, "Saving last playing song " + songToSave);
        PlayerSettings.getInstance().setPlayingSong(songToSave);
    }

    private static String escape(String s) {
        if (s == null) return "";
        return s.replace(":", "&twopoints;");
    }

    private static String unescape(String s) {
        if (s == null) return "";
        return s.replace("&twopoints;", ":");
    }

    public static SongInfo restoreLastSong(Context context) {
        String lastSaved = PlayerSettings.getInstance().getPlayingSong();
        if (lastSaved == null) {
            return null;
        }
        Log.info(TAG, "Restoring from " + lastSaved);

        if (lastSaved.startsWith(":")) {
            // The leading colon yields an empty first element, so indexes 1 to 4 hold artist,
            // album, title and path. split drops trailing empty strings. For example, ":A::T:"
            // splits to length 4 with no path element, and ":A:::" splits to length 2, which
            // returns null.
            String[] split = lastSaved.split(":");

            if (split.length >= 4) {
                // ":" delimited artist, album, title and optional path

                SongInfo song = LyricsLocator.getInstance(context).findSong(unescape(split[3]), unescape(split[2]), unescape(split[1]), 0.0);
                // The stored path is applied only when one was saved and the found song has none.
                if (split.length == 5 && song.getPath() == null) {
                    song = new SongInfo(song.getArtist(), song.getAlbum(), song.getTitle(), song.getDurationSeconds(), unescape(split[4]));
                }

                return song;
            } else {
                return null;
            }
        } else {
            // stored as a path
            return LyricsLocator.getInstance(context).findByPath(lastSaved);
        }
    }

    public void notifyPlayStatusChanged() {
        Log.debug(TAG, "Firing playStatusChanged to listeners: " + listeners.size());
        for (PlayerListener listener : listeners) {
            listener.onPlayStatusChanged();
        }
    }

    /**
     * Does nothing without lyrics or a song. While playing, each tick also saves the position in
     * seconds and the wall-clock time.
     */
    public void notifyTimeChanged() {
        Log.verbose(TAG, "Internal Time changed: " + currentTime);

        if (lyrics == null) {
            return;
        }

        if (currentSong == null) {
            return;
        }

        Log.verbose(TAG, "Firing timeChanged to listeners: " + listeners.size());

        if (playing) {
            PlayerSettings settings = PlayerSettings.getInstance();
            settings.setLastPlayingTime((float) currentTime);
            settings.setLastPlayingTimeDate(System.currentTimeMillis());
        }

        for (PlayerListener listener : listeners) {
            listener.onTimeChanged();
        }

    }

    /**
     * @return true if current song has multiple lyrics to show
     */
    public boolean hasMultipleLyrics() {
        return currentSong != null && currentSong.getLyricPaths().size() > 1;
    }

    /**
     * Load next lyrics for current song
     */
    public void loadNextLyric() {
        // Cycles through the paths. For example, with 3 paths and position 2, it loads 0; from -1
        // it loads 0.
        int position = nextIndex(currentSong.getLyricPaths().size(), lyricPosition);
        Log.info(TAG, "Loading next local lyric from " + position);

        loadLyricsAt(position);
    }

    /**
     * Load current lyric again. Lyrics not read from a file (pasted or downloaded, position -1)
     * have no file to read, so the listeners only hear of them again.
     */
    public void loadCurrentLyric() {
        Log.info(TAG, "Loading current local lyric from position " + lyricPosition);
        if (lyricPosition == -1) {
            notifyLyricsChanged();
            return;
        }
        loadLyricsAt(lyricPosition);
    }

    /**
     * Load lyrics directly from given text
     */
    public void loadLyricsText(String text, boolean temporary) {
        if (context == null) {
            throw new IllegalStateException("Not binded to any context");
        }
        Lyrics newLyrics = new Lyrics(text);
        newLyrics.setTemporary(temporary);
        setLyrics(newLyrics);
        lyricPosition = -1;
        notifyLyricsChanged();
    }

    /**
     * Load lyrics from given position
     */
    protected void loadLyricsAt(int position) {
        Log.info(TAG, "Loading lyrics from position " + position);
        if (context == null) {
            throw new IllegalStateException("Not binded to any context");
        }

        // With no paths, a placeholder lyric is shown and lyricPosition becomes -1.
        if (currentSong.getLyricPaths().size() <= 0) {
            Log.info(TAG, "No local lyrics found.");
            setLyrics(new Lyrics("No local lyrics found.", true));
            lyricPosition = -1;
            notifyLyricsChanged();
            return;
        }

        // position must be a valid index into the paths.
        String path = currentSong.getLyricPaths().get(position);

        String lyricText = LyricsLocator.readLyricsText(path);
        setLyrics(new Lyrics(lyricText));
        lyricPosition = position;

        notifyLyricsChanged();
    }

    /**
     * For example, a size of 3 and position 2 give 0, and a size of 0 always gives 0.
     */
    public int nextIndex(int size, int position) {
        if (size == 0) return 0;
        return (position + 1) % size;
    }

    public void checkLyrics() {
        if (getLyrics() == null) {
            return;
        }
    }

    /**
     * Notify changes to listeners
     */
    public void notifyLyricsChanged() {
        Log.verbose(TAG, "Firing lyricsChanged to listeners: " + listeners.size());
        for (PlayerListener listener : listeners) {
            listener.onLyricsChanged();
        }
    }

    /**
     * Lyrics from text pass a null path, leaving the choice to the locator. The outcome arrives in
     * onLyricAdded.
     */
    public void saveLyrics() {
        String path = null;
        if (lyricPosition != -1) {
            path = currentSong.getLyricPaths().get(lyricPosition);
        }

        LyricsLocator.getInstance(context).saveLyrics(getLyrics(), path, this, currentSong);
    }

    @Override
    public void onLyricAdded(boolean success, String path) {
        if (success) {
            if (!currentSong.getLyricPaths().contains(path)) {
                currentSong.getLyricPaths().add(path);
            }
            int index = lyricPosition;
            if (index == -1) {
                index = currentSong.getLyricPaths().size() - 1;
            }
            loadLyricsAt(index);
        }
    }

    /**
     * Only lyrics loaded from a file can be deleted. The outcome arrives in onLyricRemoved.
     */
    public void deleteCurrentLyric() {
        int index = lyricPosition;
        if (index == -1) {
            return;
        }
        LyricsLocator.deleteLyrics(currentSong.getLyricPaths().get(index), this);
    }

    @Override
    public void onLyricRemoved(boolean success, String path) {
        if (success) {
            // Removing shifts later paths down, so the next index is taken from the same slot. For
            // example, [a,b,c] at 1 becomes [a,c] and loads index 1, and at 2 it wraps to 0. If no
            // paths remain, loadLyricsAt shows the placeholder.
            int index = lyricPosition;
            currentSong.getLyricPaths().remove(index);
            index = nextIndex(currentSong.getLyricPaths().size(), index - 1);
            loadLyricsAt(index);
        }
    }

    /**
     * Both accessors synchronize on the class, so a player set on one thread is seen by
     * getInstance on others.
     */
    public static synchronized void setInstance(MusicPlayer player) {
        MusicPlayer.instance = player;
    }

    public static synchronized MusicPlayer getInstance() {
        return instance;
    }
}
