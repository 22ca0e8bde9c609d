/*
 * Loads the device's music library from Android's MediaStore into MediaTrack objects, caches it
 * with Java serialization, and lists playlists from serialized files and the OS playlist table.
 * iterator() first tries "media.cache"; only when that is missing or unreadable does it run
 * loadGenres to fill the genre maps, then queryAudio, whose songFromCursor reads those maps
 * through buildGenreName. The song cache and playlist files share the folder cacheFile resolves,
 * and one static instance keeps the first Context given.
 */
package co.com.fentator.music;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;

import co.com.fentator.commons.util.FileSystem;
import co.com.fentator.commons.util.Log;
import co.com.fentator.commons.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalMediaSource implements PlaylistStore {

    private static LocalMediaSource instance = null;

    /**
     * Creates the shared instance on first call; later calls ignore their context argument and
     * return the instance built with the first one.
     */
    public static LocalMediaSource getInstance(Context context) {

        if (instance == null)
            instance = new LocalMediaSource(context);

        return instance;
    }

    /**
     * Keeps only rows flagged as music and longer than 30000 ms, so clips of 30 seconds or less
     * never reach the library.
     */
    private static String musicSelection = MediaStore.Audio.Media.IS_MUSIC
            + " != 0 AND " + MediaStore.Audio.Media.DURATION + " > 30000";

    /**
     * songFromCursor reads these by index (0 id, 3 DATA path, 9 album id), so reordering or
     * inserting a column shifts every lookup.
     */
    private static final String[] SONG_COLUMNS = new String[]{
            BaseColumns._ID, // 0
            MediaStore.Audio.AudioColumns.TITLE, // 1
            MediaStore.Audio.AudioColumns.ARTIST, // 2
            MediaStore.Audio.AudioColumns.DATA, // 3
            MediaStore.Audio.AudioColumns.ALBUM, // 4
            MediaStore.Audio.AudioColumns.DURATION, // 5
            MediaStore.Audio.AudioColumns.TRACK, // 6
            MediaStore.Audio.AudioColumns.YEAR, // 7
            MediaStore.Audio.AudioColumns.SIZE, // 8
            MediaStore.Audio.AudioColumns.ALBUM_ID, //9
    };

    private static final String[] GENRE_MEMBER_COLUMNS = new String[]{
            MediaStore.Audio.Genres.Members.AUDIO_ID,
            MediaStore.Audio.Genres.Members.GENRE_ID
    };

    private static String[] genreColumns = new String[]{
            MediaStore.Audio.GenresColumns.NAME,
            BaseColumns._ID
    };

    /**
     * getPlaylists reads index 0 as the playlist id and index 1 as its name.
     */
    private static final String[] PLAYLIST_COLUMNS = new String[]{
            BaseColumns._ID,
            MediaStore.Audio.Playlists.NAME
    };

    private Map<Long, String> genreNames = new HashMap<>();
    /**
     * Genre id to member audio ids; loadGenres adds a list for every key of genreNames, which
     * buildGenreName relies on when it calls get without a null check.
     */
    private Map<Long, List<String>> genreMembers = new HashMap<>();
    /**
     * getPlaylistSources reads index 3, the DATA file path, from each member row.
     */
    String[] playlistItemColumns = new String[]{
            MediaStore.Audio.Playlists.Members.AUDIO_ID,
            MediaStore.Audio.Media.TITLE, // 1
            MediaStore.Audio.Media.ARTIST, // 2
            MediaStore.Audio.Media.DATA, // 3
            MediaStore.Audio.Media.ALBUM, // 4
            MediaStore.Audio.Media.DURATION, // 5
            MediaStore.Audio.Media.TRACK, // 6
            MediaStore.Audio.Media.YEAR, // 7
            MediaStore.Audio.Media.SIZE, // 8
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Playlists.Members.PLAY_ORDER,
            MediaStore.Audio.Playlists.Members.IS_MUSIC
    };

    private Context context;

    private LocalMediaSource(Context c) {
        context = c;
    }

    /**
     * Returns null when the file is missing or cannot be deserialized; the cast is unchecked, so
     * element types are not verified here.
     */
    public List<MediaTrack> loadSongList(String path) {
        return (List<MediaTrack>) readListFile(path);
    }


    /**
     * Deserializes a list from the data directory; any failure, from a missing file to a wrong
     * class, is logged and gives null instead of an exception.
     */
    private List<?> readListFile(String path) {
        Log.info("LocalMediaSource", "Loading from disk");

        FileInputStream fIn = null;
        ObjectInputStream objIn = null;
        List<?> list = null;

        try {
            fIn = new FileInputStream(cacheFile(path));
            objIn = new ObjectInputStream(fIn);
            list = (ArrayList<?>) objIn.readObject();

            Log.info("LocalMediaSource", "Loaded ok");
        } catch (Exception e) {
            Log.info("LocalMediaSource", "Error getting library from disk", e);
        } finally {
            try {
                fIn.close();
            } catch (Exception e) {
            }
        }

        return list;
    }

    public void saveSongs(List<MediaTrack> list, String fileName) {

        writeListFile(list, fileName);
    }

    @Override
    public void savePlaylistFile(List<String> list, String playlistName) {
        writeListFile(list, playlistName);
    }

    /**
     * Serializes the list into the data directory, replacing any file of that name; elements must
     * be serializable, and failures are only logged, so callers cannot tell a save failed.
     */
    private void writeListFile(List<?> list, String fileName) {
        Log.info("LocalMediaSource", "Saving to disk");

        FileOutputStream fOut = null;
        ObjectOutputStream objOut = null;

        try {
            fOut = new FileOutputStream(cacheFile(fileName));
            objOut = new ObjectOutputStream(fOut);
            objOut.writeObject(list);
            Log.info("LocalMediaSource", "Saved OK");
        } catch (Exception e) {
            Log.error("LocalMediaSource", "Error saving library to disk.", e);
        } finally {
            try {
                fOut.close();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void deletePlaylistFile(String playlistName) {

        // playlistName is used as the whole file name; a missing file is skipped and the result of
        // delete is not checked.
        File playlist = new File(cacheFile(playlistName));
        if (playlist.exists()) {
            playlist.delete();
        }
    }

    /**
     * Joins the app data directory with the bare file name, so the song cache and every playlist
     * file live in one folder.
     */
    private String cacheFile(String filename) {
        return StorageUtils.getPath(StorageUtils.getDataDir(context)) + File.separator + filename;
    }

    /**
     * Returns the songs cached on disk; if there is no cache, builds the genre maps,
     * queries the media store and caches the result.
     *
     * @return an iterator over the list of songs in the library.
     */
    @Override
    public Iterator<MediaTrack> iterator() {

        Log.info("LocalMediaSource", "Loading songs from library");

        // A readable cache is returned without touching MediaStore, so library changes show up
        // only once "media.cache" is gone or unreadable.
        List<MediaTrack> songs = loadSongList("media.cache");

        if (songs != null) {
            return songs.iterator();
        } else {
            songs = new ArrayList<>();
        }

        try {
            // Must precede queryAudio: buildGenreName, reached from songFromCursor, reads the maps
            // this fills.
            loadGenres();

            songs.addAll(queryAudio(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));

            Log.info("LocalMediaSource", "Songs loaded");

            // Save errors are caught inside writeListFile, so the songs are still returned when
            // caching fails.
            saveSongs(songs, "media.cache");

        } catch (Exception e) {
            // Query failures become unchecked exceptions, so callers iterating the library get no
            // partial list.
            throw new RuntimeException("Could not retrieve music list", e);
        }

        return songs.iterator();
    }

    /**
     * Sorted by title with localized collation; a null cursor or empty result gives an empty list,
     * and the cursor is closed even if building a track throws.
     */
    private ArrayList<MediaTrack> queryAudio(Uri uri) {
        ArrayList<MediaTrack> results = new ArrayList<MediaTrack>();
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(uri, SONG_COLUMNS,
                    musicSelection, null, MediaStore.Audio.AudioColumns.TITLE + " COLLATE LOCALIZED ASC");

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        results.add(songFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return results;
    }

    /**
     * Trims, then turns each slash, plus and semicolon into the same " --- " separator
     * buildGenreName joins with, e.g. "Rock/Pop " becomes "Rock --- Pop".
     */
    private String sanitizeTitle(String originalTitle) {
        return originalTitle.trim().replace("/", " --- ").replace("+", " --- ").replace(";", " --- ");
    }

    private MediaTrack songFromCursor(Cursor cursor) {
        String title = cursor.getString(1);
        String album = cursor.getString(4);
        String artist = cursor.getString(2);
        String uri = cursor.getString(3);
        // The album art URI comes from the same DATA column as the file path.
        String albumArtUri = cursor.getString(3);
        long trackNum = cursor.getLong(6);
        long duration = cursor.getLong(5);
        String songId = cursor.getString(0);
        long albumId = cursor.getLong(9);

        String genreName = buildGenreName(songId);

        MediaTrack song = new MediaTrack();
        song.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, songId);
        song.putString("__SOURCE__", uri);
        song.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album);
        song.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
        song.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
        song.putString(MediaMetadataCompat.METADATA_KEY_GENRE, genreName);
        song.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, albumArtUri);
        // Joins album id and path with a colon, e.g. album id 12 and "/m/a.mp3" give
        // "12:/m/a.mp3".
        song.putString("android.media.metadata.ALBUM_ART_CACHED", albumId + ":" + uri);
        song.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        song.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, trackNum);
        // The track count is not queried and is always stored as 0.
        song.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 0);
        return song;
    }

    /**
     * Clearing both maps first stops a repeated call from keeping genres removed since the last
     * load.
     */
    private void loadGenres() {
        genreNames.clear();
        genreMembers.clear();

        Uri uri = MediaStore.Audio.Genres.getContentUri("external");

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, genreColumns, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                long id = cursor.getLong(1);
                genreNames.put(id, name);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Cursor membersCursor = null;

        for (Long genreId : genreNames.keySet()) {
            List<String> list = genreMembers.get(genreId);

            // The maps were just cleared and keySet holds each id once, so this branch creates the
            // list every time.
            if (list == null) {
                list = new ArrayList<>();
                genreMembers.put(genreId, list);
            }

            uri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);

            try {
                membersCursor = context.getContentResolver().query(uri, GENRE_MEMBER_COLUMNS, null, null, null);

                if (membersCursor != null) {
                    if (membersCursor.moveToFirst()) {
                        do {
                            list.add(membersCursor.getString(0));
                        } while (membersCursor.moveToNext());
                    }
                }
            } finally {
                if (membersCursor != null) {
                    membersCursor.close();
                }
            }
        }
    }

    /**
     * Each genre containing songId appends " --- " plus its sanitized name and sets partsLen to 5,
     * so substring drops the leading separator: Rock and Pop give " --- Rock --- Pop", then "Rock
     * --- Pop", in HashMap order. With no match, sb holds "unknown" and partsLen stays 0.
     */
    private String buildGenreName(String songId) {
        StringBuffer sb = new StringBuffer();

        int partsLen = 0;

        for (Long genreId : genreNames.keySet()) {
            if (genreMembers.get(genreId).contains(songId)) {
                sb.append(" --- ");
                sb.append(sanitizeTitle(genreNames.get(genreId)));

                partsLen = " --- ".length();
            }
        }

        if (sb.length() == 0) {
            sb.append("unknown");
        }

        return sb.substring(partsLen);
    }

    /**
     * Fetches the playlists saved on disk and those known to the OS.
     */
    @Override
    public List<Playlist> getPlaylists() {

        // File playlists are collected first, then OS playlists are appended to the same list.
        String playlistFolder = StorageUtils.getPath(StorageUtils.getDataDir(context));

        Log.info("LocalMediaSource", "Loading playlists from " + playlistFolder);

        List<Playlist> playlists = new ArrayList<>();

        List<FileSystem.Entry> playlistFiles = FileSystem.listFiles(context, playlistFolder, ".*playlist");

        for (FileSystem.Entry playlistFile : playlistFiles) {
            // Id and name are both the file name without ".playlist", e.g. "road.playlist" gives
            // "road"; OS playlists use their numeric _ID as id instead.
            String id = playlistFile.getName().replace(".playlist", "");
            playlists.add(new Playlist(id, id));
        }

        Log.info("LocalMediaSource", "Loading playlists from OS");

        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(uri, PLAYLIST_COLUMNS, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        playlists.add(new Playlist(cursor.getString(0), cursor.getString(1)));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // A failed OS query is only logged; file playlists found above are still returned.
            Log.warn("LocalMediaSource", "Error loading playlists.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.info("LocalMediaSource", "Playlists loaded");

        return playlists;
    }

    @Override
    public List<String> getPlaylistSources(Playlist playlist) {

        // The playlist name picks the file; a missing, unreadable or empty file falls through to
        // the OS playlist lookup.
        List<?> playlistItems = readListFile(playlist.name + ".playlist");

        if (playlistItems != null && playlistItems.size() > 0) {
            Log.info("LocalMediaSource", "Loaded Lyra playlists items for " + playlist.name);
            return (List<String>) playlistItems;
        }

        long playlistId = 0;
        Cursor cursor = null;
        List<String> playlistItemsFromSystem = new ArrayList<>();

        try {
            // Only OS playlists have numeric ids; a file playlist id such as "road" fails to parse
            // and yields an empty list.
            playlistId = Long.parseLong(playlist.id);
        } catch (Exception e) {
            return Collections.emptyList();
        }

        Log.info("LocalMediaSource", "Loading OS playlists items for " + playlistId);

        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

        try {
            cursor = context.getContentResolver().query(uri, playlistItemColumns, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);

            if (cursor != null) {
                // On an empty cursor isAfterLast is already true, so the loop adds nothing.
                cursor.moveToFirst();

                // add each song to list
                while (!cursor.isAfterLast()) {
                    playlistItemsFromSystem.add(cursor.getString(3));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.error("LocalMediaSource", "Error loading playlist items", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // If the query fails midway, the paths added before the failure are still returned.
        return playlistItemsFromSystem;
    }
}
