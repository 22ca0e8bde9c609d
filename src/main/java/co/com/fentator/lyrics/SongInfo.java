/*
 * Wraps a MediaTrack to expose a song's title, artist, album, source path and duration. It also
 * holds two mutable per-song lists: local lyric file paths filled by LyricsLocator.loadLyricPaths,
 * and remote lyric URLs cached by downloadLyrics. Setters write straight into the wrapped track.
 */
package co.com.fentator.lyrics;

import co.com.fentator.music.MediaTrack;

import java.util.ArrayList;
import java.util.List;

public class SongInfo {

    private MediaTrack metadata;
    /**
     * Handed out by reference and edited in place by callers; the field itself is never replaced.
     */
    private List<String> lyricPaths = new ArrayList<>();
    /**
     * Null means no download search has run yet, while an empty list means one ran and found
     * nothing.
     */
    private List<String> downloadedLyrics;

    public SongInfo(MediaTrack metadata){
        this.metadata = metadata;
    }

    /**
     * Builds metadata for a song absent from the library; path fills the source key as well as
     * both album-art keys.
     */
    public SongInfo(String artist, String album, String title, double durationSeconds, String path){
        metadata = new MediaTrack();
        metadata.putString("__SOURCE__", path);
        metadata.putString("android.media.metadata.ALBUM", album);
        metadata.putString("android.media.metadata.ARTIST", artist);
        // Stored in milliseconds, as the library's tracks are, so 215.7 is stored as 215700.
        metadata.putLong("android.media.metadata.DURATION", (long)(durationSeconds*1000));
        metadata.putString("android.media.metadata.ALBUM_ART_URI", path);
        metadata.putString("android.media.metadata.ALBUM_ART_CACHED", "-1:"+path);
        metadata.putString("android.media.metadata.TITLE", title);
    }

    public void setArtist(String artistName) {
        metadata.putString("android.media.metadata.ARTIST", artistName);
    }

    public void setTitle(String titleName) {
        metadata.putString("android.media.metadata.TITLE", titleName);
    }

    public String getTitle(){
        return metadata.getString("android.media.metadata.TITLE");
    }

    public String getDisplayName(){
        String text = getArtist();
        // Produces Title (Artist), or just the title when the artist is null or blank.
        text = getTitle()+( text != null && !text.trim().isEmpty() ? " ("+text+")" : "" );
        return text;
    }

    public String getArtist(){
        return metadata.getString("android.media.metadata.ARTIST");
    }

    public String getAlbum(){
        return metadata.getString("android.media.metadata.ALBUM");
    }

    public String getPath(){
        return metadata.getString("__SOURCE__");
    }

    public double getDurationSeconds(){
        // The stored milliseconds are divided as longs before widening to double, so 215700
        // returns 215.0.
        return metadata.getLong("android.media.metadata.DURATION")/1000;
    }

    public List<String> getLyricPaths() {
        return lyricPaths;
    }

    public List<String> getDownloadedLyrics() {
        return downloadedLyrics;
    }

    public void setDownloadedLyrics(List<String> downloadedLyrics) {
        this.downloadedLyrics = downloadedLyrics;
    }

    @Override
    public String toString(){
        return getTitle();
    }
}
