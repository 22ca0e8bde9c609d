/*
 * Receives the adapter position of the lyric row the user tapped.
 */
package co.com.fentator.lyrics2;

public interface LyricLineListener {
    public void onLineClicked(int lineIndex);
}
