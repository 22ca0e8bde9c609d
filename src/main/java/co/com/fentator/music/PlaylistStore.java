package co.com.fentator.music;

import java.util.List;

/**
 * Where the library comes from: iterating gives every song, and the store keeps the playlists.
 */
public interface PlaylistStore extends Iterable<MediaTrack> {

    /**
     * Writes the track paths as the file named playlistName, replacing any earlier one.
     */
    void savePlaylistFile(List<String> list, String playlistName);

    void deletePlaylistFile(String playlistName);

    List<Playlist> getPlaylists();

    /**
     * The track paths of the playlist, in play order.
     */
    List<String> getPlaylistSources(Playlist playlist);
}
