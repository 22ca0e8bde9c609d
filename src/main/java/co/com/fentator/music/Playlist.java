package co.com.fentator.music;

/**
 * A playlist known to the library: a saved ".playlist" file (id and name are the file name
 * without the extension) or one of the device's playlists (id is its media store id).
 */
public class Playlist {

    public final String id;
    public final String name;

    public Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
