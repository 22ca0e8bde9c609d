/*
 * Callbacks MusicPlayer fires on song, play-state, time and lyrics changes.
 */
package co.com.fentator.player;

import co.com.fentator.lyrics.SongInfo;

public interface PlayerListener {
    public void onSongChanged(SongInfo oldSongInfo, SongInfo newSongInfo);

    public void onPlayStatusChanged();

    public void onTimeChanged();

    public void onLyricsChanged();
}
