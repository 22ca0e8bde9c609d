package co.com.fentator.music;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

import co.com.fentator.best.R;
import co.com.fentator.commons.permissions.PermissionUtils;
import co.com.fentator.commons.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The one music library of the app. It reads the songs and playlists through LocalMediaSource in
 * the background, groups the songs by artist, album, genre and folder, and answers the browse
 * requests of MusicService with media ids built by MediaIdCodec.
 */
public class MusicProvider {

    private static final String TAG = "MusicProvider";

    /**
     * The root id MusicService.onGetRoot gives to allowed callers.
     */
    private static final String ROOT_ID = "__ROOT__";
    private static final String PLAYLIST_KEY = "android.media.metadata.PLAY_LIST";
    private static final String FOLDERS_KEY = "android.media.metadata.FOLDERS";
    /**
     * LocalMediaSource joins the genres of a song with this.
     */
    private static final String GENRE_SEPARATOR = " --- ";
    private static final String CACHE_FILE = "media.cache";
    private static final String PLAYLIST_EXTENSION = ".playlist";

    /**
     * Names in alphabetical order, ignoring case; names that differ only in case stay apart.
     */
    private static final Comparator<String> NAME_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            int result = a.compareToIgnoreCase(b);
            return result != 0 ? result : a.compareTo(b);
        }
    };

    private static MusicProvider instance;

    public interface RetrieveCallback {
        void onMediaRetrieved(boolean success);
    }

    private final Context context;
    private final PlaylistStore store;

    private volatile boolean initialized = false;
    /**
     * In the order LocalMediaSource gives them (by title).
     */
    private volatile List<MediaTrack> tracks = Collections.emptyList();
    private volatile Map<String, MediaTrack> tracksByPath = Collections.emptyMap();
    /**
     * Category key (artist, album, genre, folders) to each of its values, in name order, to the
     * songs under that value.
     */
    private volatile Map<String, Map<String, List<MediaTrack>>> categories = Collections.emptyMap();
    /**
     * Playlist name to the playlist to read, saved files first and then the device's.
     */
    private volatile Map<String, Playlist> playlists = Collections.emptyMap();
    /**
     * Playlist name to its track paths, in play order.
     */
    private volatile Map<String, List<String>> playlistSources = Collections.emptyMap();
    /**
     * The playlist songs were last added to, or null.
     */
    private volatile String currentPlaylistName;

    /**
     * Keeps the application context, so any context may be passed.
     */
    public static synchronized MusicProvider getInstance(Context context) {
        if (instance == null) {
            instance = new MusicProvider(context.getApplicationContext());
        }
        return instance;
    }

    private MusicProvider(Context context) {
        this.context = context;
        this.store = LocalMediaSource.getInstance(context);
    }

    /**
     * Reads the library once, in the background; LocalMediaSource answers from its cache file
     * when it has one. The callback, which may be null, runs on the main thread. When the library
     * is already read it is called at once.
     */
    public void retrieveMedia(RetrieveCallback callback) {
        if (initialized) {
            if (callback != null) {
                callback.onMediaRetrieved(true);
            }
            return;
        }
        load(false, callback);
    }

    /**
     * Reads the library again from the device's media database, not from the cache file.
     */
    public void refresh(RetrieveCallback callback) {
        load(true, callback);
    }

    public boolean isInitialized() {
        return initialized;
    }

    private void load(final boolean fresh, final RetrieveCallback callback) {
        // Not the serial executor, so a lyrics download that runs there does not hold the library
        // back; readLibrary is synchronized, so reads still run one at a time.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return readLibrary(fresh);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (callback != null) {
                    callback.onMediaRetrieved(success);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Without the permission to read the device's audio nothing is read. On failure the songs
     * read before are kept.
     */
    private synchronized boolean readLibrary(boolean fresh) {
        if (initialized && !fresh) {
            return true;
        }
        if (!PermissionUtils.isGranted(context, 1)) {
            Log.info(TAG, "No permission to read the music library");
            return false;
        }
        try {
            if (fresh) {
                // The cache file sits in the data dir beside the playlist files, so the store's
                // delete removes it, and iterating queries the media store again.
                store.deletePlaylistFile(CACHE_FILE);
            }
            List<MediaTrack> songs = new ArrayList<>();
            Map<String, MediaTrack> byPath = new HashMap<>();
            Map<String, Map<String, List<MediaTrack>>> byCategory = new HashMap<>();
            byCategory.put(MediaMetadataCompat.METADATA_KEY_ARTIST, new TreeMap<String, List<MediaTrack>>(NAME_ORDER));
            byCategory.put(MediaMetadataCompat.METADATA_KEY_ALBUM, new TreeMap<String, List<MediaTrack>>(NAME_ORDER));
            byCategory.put(MediaMetadataCompat.METADATA_KEY_GENRE, new TreeMap<String, List<MediaTrack>>(NAME_ORDER));
            byCategory.put(FOLDERS_KEY, new TreeMap<String, List<MediaTrack>>(NAME_ORDER));

            for (MediaTrack track : store) {
                songs.add(track);
                String path = track.getString("__SOURCE__");
                addToCategory(byCategory, MediaMetadataCompat.METADATA_KEY_ARTIST,
                        track.getString(MediaMetadataCompat.METADATA_KEY_ARTIST), track);
                addToCategory(byCategory, MediaMetadataCompat.METADATA_KEY_ALBUM,
                        track.getString(MediaMetadataCompat.METADATA_KEY_ALBUM), track);
                // 'Rock --- Pop' lists the song under Rock and under Pop.
                String genres = track.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
                if (genres != null) {
                    for (String genre : genres.split(GENRE_SEPARATOR)) {
                        addToCategory(byCategory, MediaMetadataCompat.METADATA_KEY_GENRE, genre.trim(), track);
                    }
                }
                if (path != null) {
                    byPath.put(path, track);
                    addToCategory(byCategory, FOLDERS_KEY, new File(path).getParent(), track);
                }
            }

            tracks = Collections.unmodifiableList(songs);
            tracksByPath = byPath;
            categories = byCategory;
            readPlaylists();
            initialized = true;
            Log.info(TAG, "Music library read: " + songs.size() + " songs");
            return true;
        } catch (Exception e) {
            Log.error(TAG, "Could not read the music library", e);
            return false;
        }
    }

    /**
     * Empty and null values are left out, and a song goes once under each value.
     */
    private static void addToCategory(Map<String, Map<String, List<MediaTrack>>> byCategory,
                                      String categoryKey, String value, MediaTrack track) {
        if (value == null || value.isEmpty()) {
            return;
        }
        Map<String, List<MediaTrack>> values = byCategory.get(categoryKey);
        List<MediaTrack> songs = values.get(value);
        if (songs == null) {
            songs = new ArrayList<>();
            values.put(value, songs);
        }
        if (songs.isEmpty() || songs.get(songs.size() - 1) != track) {
            songs.add(track);
        }
    }

    /**
     * A device playlist named like a saved one keeps the saved one's place; it is the one read,
     * because getPlaylistSources reads a non-empty saved file first and else the device's members.
     */
    private void readPlaylists() {
        Map<String, Playlist> byName = new LinkedHashMap<>();
        for (Playlist playlist : store.getPlaylists()) {
            byName.put(playlist.name, playlist);
        }
        Map<String, List<String>> sources = new HashMap<>();
        for (Playlist playlist : byName.values()) {
            sources.put(playlist.name, store.getPlaylistSources(playlist));
        }
        playlists = byName;
        playlistSources = sources;
    }

    /**
     * Every song of the library.
     */
    public Collection<MediaTrack> getTracks() {
        return tracks;
    }

    /**
     * The songs under one value of a category, for example (METADATA_KEY_ARTIST, "Queen"); for
     * playlists the value is the playlist name and the songs come in play order.
     */
    public List<MediaTrack> getItems(String categoryKey, String value) {
        List<MediaTrack> result = new ArrayList<>();
        if (PLAYLIST_KEY.equals(categoryKey)) {
            List<String> sources = playlistSources.get(value);
            if (sources != null) {
                Map<String, MediaTrack> byPath = tracksByPath;
                // Paths that are not in the library are skipped.
                for (String path : sources) {
                    MediaTrack track = byPath.get(path);
                    if (track != null) {
                        result.add(track);
                    }
                }
            }
        } else {
            Map<String, List<MediaTrack>> values = categories.get(categoryKey);
            if (values != null && values.get(value) != null) {
                result.addAll(values.get(value));
            }
        }
        return result;
    }

    public int getItemCount(String categoryKey, String value) {
        return getItems(categoryKey, value).size();
    }

    /**
     * The children of a browse node. The root lists the categories; "All music"
     * (METADATA_KEY_TITLE) lists every song; another category lists its values, for example
     * 'android.media.metadata.ARTIST///Queen'; a value lists its songs, for example
     * 'android.media.metadata.ARTIST///Queen|||42'. Any other id has no children.
     */
    public List<MediaItem> getMediaItems(String parentMediaId, Resources resources) {
        List<MediaItem> items = new ArrayList<>();
        if (ROOT_ID.equals(parentMediaId)) {
            items.add(createCategoryItem(MediaMetadataCompat.METADATA_KEY_TITLE, resources.getString(R.string.drawer_allmusic_title)));
            items.add(createCategoryItem(MediaMetadataCompat.METADATA_KEY_ARTIST, resources.getString(R.string.browse_artists)));
            items.add(createCategoryItem(MediaMetadataCompat.METADATA_KEY_ALBUM, resources.getString(R.string.browse_albums)));
            items.add(createCategoryItem(MediaMetadataCompat.METADATA_KEY_GENRE, resources.getString(R.string.browse_genres)));
            items.add(createCategoryItem(FOLDERS_KEY, resources.getString(R.string.browse_folders)));
            items.add(createCategoryItem(PLAYLIST_KEY, resources.getString(R.string.drawer_playlists_title)));
            return items;
        }
        if (parentMediaId == null || !MediaIdCodec.hasNoPayload(parentMediaId)) {
            return items;
        }
        String[] path = MediaIdCodec.getCategories(parentMediaId);
        if (path.length == 1 && MediaMetadataCompat.METADATA_KEY_TITLE.equals(path[0])) {
            for (MediaTrack track : tracks) {
                items.add(createPlayableItem(track, path));
            }
        } else if (path.length == 1) {
            for (String value : getValues(path[0])) {
                items.add(createBrowsableItem(path[0], value, resources));
            }
        } else if (path.length == 2) {
            for (MediaTrack track : getItems(path[0], path[1])) {
                items.add(createPlayableItem(track, path));
            }
        }
        return items;
    }

    private Collection<String> getValues(String categoryKey) {
        if (PLAYLIST_KEY.equals(categoryKey)) {
            return playlists.keySet();
        }
        Map<String, List<MediaTrack>> values = categories.get(categoryKey);
        return values != null ? values.keySet() : Collections.<String>emptyList();
    }

    private static MediaItem createCategoryItem(String categoryKey, String title) {
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(MediaIdCodec.encode(null, categoryKey))
                .setTitle(title)
                .build();
        return new MediaItem(description, MediaItem.FLAG_BROWSABLE);
    }

    /**
     * A folder shows its name and its parent path, as MediaItemView does: '/sdcard/Music/Rock'
     * gives 'Rock' and '/sdcard/Music'. Other values show their name and song count.
     */
    private MediaItem createBrowsableItem(String categoryKey, String value, Resources resources) {
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                .setMediaId(MediaIdCodec.encode(null, categoryKey, value));
        if (FOLDERS_KEY.equals(categoryKey)) {
            int slash = value.lastIndexOf('/');
            builder.setTitle(value.substring(slash + 1))
                    .setSubtitle(value.substring(0, slash));
        } else {
            builder.setTitle(value)
                    .setSubtitle(String.format(resources.getString(R.string.songs_count),
                            getItemCount(categoryKey, value)));
        }
        return new MediaItem(builder.build(), MediaItem.FLAG_BROWSABLE);
    }

    private static MediaItem createPlayableItem(MediaTrack track, String[] categories) {
        String mediaId = MediaIdCodec.encode(track.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID), categories);
        return new MediaItem(track.getMediaDescription(mediaId), MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Every playlist name, saved and the device's; a new list each call, which the caller may
     * change.
     */
    public List<String> getPlaylistNames() {
        return new ArrayList<>(playlists.keySet());
    }

    /**
     * The names the add-to-playlist dialog leaves out. None is: a saved playlist and a device
     * playlist both take new songs (a device playlist is then kept as a saved file of its name).
     */
    public List<String> getEditablePlaylistNames() {
        return new ArrayList<>();
    }

    /**
     * The playlist songs were last added to in this run, or null.
     */
    public String getCurrentPlaylistName() {
        return currentPlaylistName;
    }

    /**
     * Appends the track paths that the playlist does not hold yet and saves it as the file
     * name + ".playlist"; a new name creates the playlist.
     */
    public void addToPlaylist(String name, List<String> mediaUris) {
        List<String> sources = new ArrayList<>(readPlaylistSources(name));
        for (String uri : mediaUris) {
            if (!sources.contains(uri)) {
                sources.add(uri);
            }
        }
        store.savePlaylistFile(sources, name + PLAYLIST_EXTENSION);
        currentPlaylistName = name;
        readPlaylists();
    }

    /**
     * Removes the track paths from the playlist and saves it as the file name + ".playlist".
     */
    public void removeFromPlaylist(String name, List<String> mediaUris) {
        List<String> sources = new ArrayList<>(readPlaylistSources(name));
        sources.removeAll(mediaUris);
        store.savePlaylistFile(sources, name + PLAYLIST_EXTENSION);
        readPlaylists();
    }

    /**
     * Deletes the saved playlist files. The device's own playlists are not changed, so one that
     * had the same name is listed again.
     */
    public void removePlaylists(List<String> names) {
        for (String name : names) {
            store.deletePlaylistFile(name + PLAYLIST_EXTENSION);
        }
        if (names.contains(currentPlaylistName)) {
            currentPlaylistName = null;
        }
        readPlaylists();
    }

    /**
     * Read from the store each time, so a change never starts from a stale list. An unknown name
     * reads as its saved file, if there is one.
     */
    private List<String> readPlaylistSources(String name) {
        Playlist playlist = playlists.get(name);
        return store.getPlaylistSources(playlist != null ? playlist : new Playlist(name, name));
    }
}
