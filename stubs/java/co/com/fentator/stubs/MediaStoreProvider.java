// Stand-in for the device's media database (MediaStore, authority "media"), which Robolectric does
// not have. It keeps real SQLite tables for audio, genres and their members, playlists and their
// members, and answers the queries LocalMediaSource makes and the album art ArtCache reads. Runs
// and tests register it and fill it from a folder of tracks (see stubs/media/tracks.txt).
package co.com.fentator.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int GENRES = 3;
    private static final int GENRE_MEMBERS = 4;
    private static final int PLAYLISTS = 5;
    private static final int PLAYLIST_MEMBERS = 6;
    private static final int ALBUM_ART = 7;

    /**
     * The volume segment ("external", "external_primary") is not checked: there is one volume.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "*/audio/media", AUDIO);
        MATCHER.addURI(AUTHORITY, "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/genres", GENRES);
        MATCHER.addURI(AUTHORITY, "*/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI(AUTHORITY, "*/audio/albumart/#", ALBUM_ART);
    }

    private static final String AUDIO_COLUMNS = "a._data, a.title, a.artist, a.artist_id, a.album, a.album_id,"
            + " a.duration, a.track, a.year, a._size, a.is_music";

    private SQLiteOpenHelper helper;

    /**
     * One track as tracks.txt lists it, with the path and id it got in the database.
     */
    public static class Track {
        public long id;
        public String title;
        public String artist;
        public String album;
        public List<String> genres = new ArrayList<>();
        public long duration;
        public String path;
    }

    @Override
    public boolean onCreate() {
        // A null name keeps the database in memory, so each provider starts empty.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                        + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, duration INTEGER,"
                        + " track INTEGER, year INTEGER, _size INTEGER, is_music INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE audio_genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
                db.execSQL("CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
                        + " genre_id INTEGER)");
                db.execSQL("CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
                db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
                        + " playlist_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE VIEW audio_genres_members AS SELECT m._id, m.audio_id, m.genre_id, " + AUDIO_COLUMNS
                        + " FROM audio_genres_map m JOIN audio a ON a._id = m.audio_id");
                db.execSQL("CREATE VIEW audio_playlists_members AS SELECT m._id, m.audio_id, m.playlist_id, m.play_order, "
                        + AUDIO_COLUMNS + " FROM audio_playlists_map m JOIN audio a ON a._id = m.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        String key = null;

        switch (MATCHER.match(uri)) {
            case AUDIO:
                table = "audio";
                break;
            case AUDIO_ID:
                table = "audio";
                key = "_id";
                break;
            case GENRES:
                table = "audio_genres";
                break;
            case GENRE_MEMBERS:
                table = "audio_genres_members";
                key = "genre_id";
                break;
            case PLAYLISTS:
                table = "audio_playlists";
                break;
            case PLAYLIST_MEMBERS:
                table = "audio_playlists_members";
                key = "playlist_id";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (key != null) {
            // The id in the URI narrows the rows, passed as a parameter like the caller's values.
            selection = key + " = ?" + (selection != null ? " AND (" + selection + ")" : "");
            selectionArgs = prepend(idFrom(uri), selectionArgs);
        }

        return helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table;
        values = new ContentValues(values);

        switch (MATCHER.match(uri)) {
            case AUDIO:
                table = "audio";
                break;
            case GENRES:
                table = "audio_genres";
                break;
            case GENRE_MEMBERS:
                table = "audio_genres_map";
                values.put(MediaStore.Audio.Genres.Members.GENRE_ID, Long.parseLong(idFrom(uri)));
                break;
            case PLAYLISTS:
                table = "audio_playlists";
                break;
            case PLAYLIST_MEMBERS:
                table = "audio_playlists_map";
                values.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, Long.parseLong(idFrom(uri)));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        long id = helper.getWritableDatabase().insert(table, null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws here, whereas the device's media database accepts updates to rows
        // through its content URIs when the app has the needed permissions.
        throw new UnsupportedOperationException("The app does not update the media database");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Every delete throws here, whereas the device's media database removes the rows a delete
        // names when the app has the needed permissions.
        throw new UnsupportedOperationException("The app does not delete from the media database");
    }

    /**
     * An album's art (".../audio/albumart/<album id>"): the cover.png beside one of its tracks, as
     * the device's media scanner finds an album's image in its folder. Without one it throws
     * FileNotFoundException, as the device's media database does for an album without art.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) == ALBUM_ART) {
            Cursor tracks = helper.getReadableDatabase().query("audio", new String[]{"_data"}, "album_id = ?",
                    new String[]{uri.getLastPathSegment()}, null, null, null);
            try {
                while (tracks.moveToNext()) {
                    File cover = new File(new File(tracks.getString(0)).getParentFile(), "cover.png");
                    if (cover.isFile()) {
                        return ParcelFileDescriptor.open(cover, ParcelFileDescriptor.MODE_READ_ONLY);
                    }
                }
            } finally {
                tracks.close();
            }
        }
        throw new FileNotFoundException("No album art for " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // This gives null for every URI, whereas the device's media database reports a MIME type
        // for its URIs, such as vnd.android.cursor.dir/audio for the list of audio rows.
        return null;
    }

    /**
     * The id segment: the one after "genres" or "playlists", or the last one for a single track.
     */
    private static String idFrom(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return MATCHER.match(uri) == AUDIO_ID ? uri.getLastPathSegment() : segments.get(3);
    }

    private static String[] prepend(String first, String[] rest) {
        int length = rest == null ? 0 : rest.length;
        String[] all = new String[length + 1];
        all[0] = first;
        if (rest != null) {
            System.arraycopy(rest, 0, all, 1, length);
        }
        return all;
    }

    /**
     * Loads the tracks that folder/tracks.txt lists (and the playlists of folder/playlists.txt, if
     * there is one) through the registered provider, as the device's media scanner would. Each
     * track's path is its file in that folder. Lines are "title | artist | album | genres |
     * duration ms | file", genres separated by commas; "#" starts a comment. The track number is
     * the track's place in its album, album and artist ids follow first appearance.
     */
    public static List<Track> fill(Context context, File folder) throws IOException {
        List<Track> tracks = new ArrayList<>();
        Map<String, Long> genreIds = new HashMap<>();
        Map<String, Long> albumIds = new HashMap<>();
        Map<String, Long> artistIds = new HashMap<>();
        Map<String, Integer> albumTracks = new HashMap<>();
        Map<String, Long> idsByFile = new HashMap<>();

        for (String[] fields : readLines(new File(folder, "tracks.txt"))) {
            Track track = new Track();
            track.title = fields[0];
            track.artist = fields[1];
            track.album = fields[2];
            for (String genre : fields[3].split(",")) {
                if (genre.trim().length() > 0) {
                    track.genres.add(genre.trim());
                }
            }
            track.duration = Long.parseLong(fields[4]);
            File file = new File(folder, fields[5]);
            track.path = file.getAbsolutePath();

            if (!albumIds.containsKey(track.album)) {
                albumIds.put(track.album, (long) albumIds.size() + 1);
            }
            if (!artistIds.containsKey(track.artist)) {
                artistIds.put(track.artist, (long) artistIds.size() + 1);
            }
            Integer number = albumTracks.get(track.album);
            number = number == null ? 1 : number + 1;
            albumTracks.put(track.album, number);

            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.AudioColumns.DATA, track.path);
            values.put(MediaStore.Audio.AudioColumns.TITLE, track.title);
            values.put(MediaStore.Audio.AudioColumns.ARTIST, track.artist);
            values.put(MediaStore.Audio.AudioColumns.ARTIST_ID, artistIds.get(track.artist));
            values.put(MediaStore.Audio.AudioColumns.ALBUM, track.album);
            values.put(MediaStore.Audio.AudioColumns.ALBUM_ID, albumIds.get(track.album));
            values.put(MediaStore.Audio.AudioColumns.DURATION, track.duration);
            values.put(MediaStore.Audio.AudioColumns.TRACK, number);
            values.put(MediaStore.Audio.AudioColumns.SIZE, file.length());
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
            Uri inserted = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            track.id = ContentUris.parseId(inserted);
            idsByFile.put(fields[5], track.id);

            for (String genre : track.genres) {
                Long genreId = genreIds.get(genre);
                if (genreId == null) {
                    ContentValues genreValues = new ContentValues();
                    genreValues.put(MediaStore.Audio.GenresColumns.NAME, genre);
                    genreId = ContentUris.parseId(context.getContentResolver().insert(
                            MediaStore.Audio.Genres.getContentUri("external"), genreValues));
                    genreIds.put(genre, genreId);
                }
                ContentValues member = new ContentValues();
                member.put(MediaStore.Audio.Genres.Members.AUDIO_ID, track.id);
                context.getContentResolver().insert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), member);
            }
            tracks.add(track);
        }

        File playlists = new File(folder, "playlists.txt");
        if (playlists.exists()) {
            // Lines are "name | file | file ...", the files in play order.
            for (String[] fields : readLines(playlists)) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Playlists.NAME, fields[0]);
                long playlistId = ContentUris.parseId(context.getContentResolver().insert(
                        MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
                for (int i = 1; i < fields.length; i++) {
                    ContentValues member = new ContentValues();
                    member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, idsByFile.get(fields[i]));
                    member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
                    context.getContentResolver().insert(
                            MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), member);
                }
            }
        }

        return tracks;
    }

    /**
     * The non-blank, non-comment lines of a UTF-8 file, split on "|" and trimmed.
     */
    private static List<String[]> readLines(File file) throws IOException {
        List<String[]> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() == 0 || line.trim().startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\\|");
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = fields[i].trim();
                }
                lines.add(fields);
            }
        } finally {
            reader.close();
        }
        return lines;
    }
}
