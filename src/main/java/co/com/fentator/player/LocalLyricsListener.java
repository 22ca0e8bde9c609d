package co.com.fentator.player;

/**
 * Save and delete outcomes with the lyric file's path (null when a save fails).
 */
public interface LocalLyricsListener {

    public void onLyricAdded(boolean success, String path);

    public void onLyricRemoved(boolean success, String path);
}
