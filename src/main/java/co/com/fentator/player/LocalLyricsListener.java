package co.com.fentator.player;

/**
 * Save and delete outcomes. MusicPlayer treats the string as the lyric path.
 */
public interface LocalLyricsListener {

    public void onLyricAdded(boolean success, String message);

    public void onLyricRemoved(boolean success, String message);
}
