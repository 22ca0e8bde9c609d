/*
 * Matches track metadata against the device music library to produce SongInfo objects, finds lyric
 * files for a song on disk, and reads, writes, deletes and downloads lyric text. findSong narrows
 * the library's tracks through successive title, album and artist filters, while findByPath
 * matches the source path exactly. Both hand tracks to songFor, whose static cache keeps one
 * SongInfo per source path. loadLyricPaths fills a SongInfo's lyric path list from the
 * per-artist/album lyrics directory and from the song's own folder. buildLyricPaths and
 * uniqueLyricPath choose .lrc targets that do not collide with existing files for saveLyrics.
 * Save, delete and download run on AsyncTask background threads and report through listener
 * callbacks.
 */
package co.com.fentator.lyrics;

import android.content.Context;
import android.os.AsyncTask;

import co.com.fentator.commons.permissions.PermissionUtils;
import co.com.fentator.commons.util.Log;
import co.com.fentator.commons.util.AppInfo;
import co.com.fentator.player.DownloadListener;
import co.com.fentator.player.LocalLyricsListener;
import co.com.fentator.lyrics3.LyricsModelLoader;
import co.com.fentator.lyrics.model.LyricsSite;
import co.com.fentator.music.MediaTrack;
import co.com.fentator.music.MusicProvider;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Searches for music in the device. Provides utility method to access to the lyrics. */
public class LyricsLocator {
    private static String TAG = "MediaLocator";

    private static LyricsLocator instance;

    /**
     * Keyed by a track's __SOURCE__ value and never cleared in this class, so repeated lookups of
     * the same track return the same SongInfo, together with its lyric path list and its cached
     * download URLs.
     */
    private static Map<String,SongInfo> songCache = new HashMap<>();
    private Context context;

    private MusicProvider library;
    /**
     * Milliseconds of the last library load or refresh; findSong uses it to start at most one
     * refresh per five-minute window.
     */
    private long lastRefresh = 0;

    /**
     * Private so that only getInstance creates it; the library load starts here only when
     * PermissionUtils.isGranted passes for code 1, otherwise no load is started.
     */
    private LyricsLocator(Context context){
        this.context = context;
        library = MusicProvider.getInstance(context);
        lastRefresh = System.currentTimeMillis();
        if ( PermissionUtils.isGranted(context,1)) {
            library.retrieveMedia(null);
        }

    }

    /**
     * Linear scan over all tracks; returns the cached SongInfo of the first track whose __SOURCE__
     * equals path exactly, or null for a null path or no match.
     */
    public SongInfo findByPath(final String path) {
        if ( path==null )
            return null;

        Log.debug(TAG, "Looking for a song; path: "+path);

        for (MediaTrack item: library.getTracks()){
            String itemPath = item.getString("__SOURCE__");
            if ( itemPath != null && itemPath.equals(path) )
                return songFor(item);
        }
        return null;
    }

    /**
     * Narrows the tracks step by step and returns as soon as exactly one remains: by
     * case-insensitive exact title, then album, then artist, each filter skipped when its argument
     * is null or empty. For example, with three tracks titled Intro, two on album A and one on
     * album B, asking for album B leaves one track, which is returned.
     */
    public SongInfo findSong(final String title, final String album, final String artist, final double durationSeconds) {
        Log.debug(TAG, "Looking for a song; name: "+title+"; album: "+album+"; artist: "+artist);

        SongInfo song = null;

        Collection<MediaTrack> allItems = library.getTracks();

        Collection<MediaTrack> items = filterByTitle(allItems, title);
        Log.info(TAG, "Found " + items.size() +"/"+ allItems.size() + " for " + title);
        // A single title match ends the search before album and artist are compared, even if those
        // would disagree.
        if ( items.size() == 1 ) {
            return toSongs(items).get(0);
        }

        // An empty result is passed on; the later filters keep it empty, so control falls through
        // to the no-match branch.
        items = filterByAlbum(items, album);
        Log.info(TAG, "Found " + items.size() + " for " + album);
        if ( items.size() == 1 )
            return toSongs(items).get(0);

        items = filterByArtist(items, artist);
        Log.info(TAG, "Found " + items.size() + " for " + artist);
        if ( items.size() == 1 )
            return toSongs(items).get(0);

        // The title filter is applied once more to whatever remains; with two or more survivors
        // the first in the collection's iteration order is returned.
        items = filterByTitle(items, title);
        Log.info(TAG, "Found " + items.size() + " by /" + title + ".*");
        if ( items.size() > 0 ) {
            Log.debug(TAG, "Found " + items.toString() + "; returning first");
            return toSongs(items).get(0);
        }

        // Runs only when more than 300000 ms (five minutes) have passed. lastRefresh is updated
        // before the permission check, so a run of failed lookups triggers at most one refresh per
        // window, even when permission is missing.
        if (( lastRefresh +300000 < System.currentTimeMillis())){
            Log.info(TAG, "No song was found, maybe it's a new one and we need to refresh cache?");
            lastRefresh = System.currentTimeMillis();
            if ( PermissionUtils.isGranted(context,1)) {
                library.refresh(null);
            }
        }

        // Null artist and album become empty strings, and path is null. This SongInfo is therefore
        // not put in songCache, and loadLyricPaths will search only the lyrics directory for it.
        song = new SongInfo(artist!=null?artist:"", album!=null?album:"", title, durationSeconds, null);
        Log.debug(TAG, "No song Found.");
        return song;
    }

    /**
     * Keeps tracks whose title equals the given one after lower-casing both sides. A null or empty
     * title returns the input collection itself rather than a filtered list.
     */
    private static Collection<MediaTrack> filterByTitle(final Collection<MediaTrack> items, final String title){
        Collection<MediaTrack> output = items;
        if ( title!=null && !title.equals("")) {
            List<MediaTrack> temp = new ArrayList<>();
            String titleLower = title.toLowerCase();
            for (MediaTrack item : items) {
                if (item.getString("android.media.metadata.TITLE").toLowerCase().equals(titleLower) ) {
                    temp.add(item);
                }
            }
            output = temp;
        }

        return output;
    }

    /**
     * Same rule as filterByTitle, applied to the album key.
     */
    private static Collection<MediaTrack> filterByAlbum(final Collection<MediaTrack> items, final String album){
        Collection<MediaTrack> output = items;
        if ( album!=null && !album.equals("")) {
            List<MediaTrack> temp = new ArrayList<>();
            String albumLower = album.toLowerCase();
            for (MediaTrack item : items) {
                String mediaAlbum = item.getString("android.media.metadata.ALBUM");
                if ( mediaAlbum.toLowerCase().equals(albumLower) ) {
                    temp.add(item);
                }
            }
            output = temp;
        }

        return output;
    }

    /**
     * Same rule as filterByTitle, applied to the artist key.
     */
    private static Collection<MediaTrack> filterByArtist(final Collection<MediaTrack> items, final String artist){
        Collection<MediaTrack> output = items;
        if ( artist!=null && !artist.equals("")) {
            List<MediaTrack> temp = new ArrayList<>();
            String artistLower = artist.toLowerCase();
            for (MediaTrack item : items) {
                String mediaArtist = item.getString("android.media.metadata.ARTIST");
                if ( mediaArtist.toLowerCase().equals(artistLower) ) {
                    temp.add(item);
                }
            }
            output = temp;
        }

        return output;
    }

    /**
     * Replaces the song's lyric path list with matching files, lyrics-directory hits first and
     * files beside the song second. A file matches when its name starts with the title or with the
     * song file's base name followed by a dot. For /music/a/01 Song.mp3 titled Song, the base name
     * is 01 Song, so both 01 song.lrc and song.txt qualify. Without a path, the title serves as
     * both prefixes.
     */
    public void loadLyricPaths(final SongInfo songInfo) {
        Log.info(TAG, "Loading lyric paths to "+songInfo.getTitle()+" from "+songInfo.getPath());

        // Considers the title could be different than path
        String title = songInfo.getTitle();
        String baseName = title;
        File songDir = null;
        String path = songInfo.getPath();

        if ( path != null ) {
            baseName = getBaseName(path, false);
            String dirPath = getParentDir(path);
            songDir = new File(dirPath);
        }

        List<String> list = songInfo.getLyricPaths();

        // Cleared in place because callers hold this same list through getLyricPaths.
        list.clear();

        File lyricsDir = getLyricsDirectory(songInfo.getArtist(),songInfo.getAlbum());
        list.addAll(findLyricFiles(lyricsDir,title,baseName));

        if ( songDir != null ) {
            list.addAll(findLyricFiles(songDir,title,baseName));
        }

    }

    /**
     * Builds <app dir>/lyrics/<artist>/<album>. If the canonical result escapes the lyrics base,
     * for example when the artist is .., the base directory itself is returned. A null artist or
     * album becomes the text null in the path.
     */
    public File getLyricsDirectory(String artist, String album) {
        String baseDir = AppInfo.getAppDirectory()+File.separator+"lyrics";
        String path = baseDir+File.separator+artist+File.separator+album;
        if ( !isInsideDir(baseDir, path) ) {
            path = baseDir;
        }

        return new File(path);
    }

    /**
     * Compares canonical paths so .. segments and symbolic links are resolved first. A separator
     * is appended before the prefix test so that /x/lyrics2 does not count as inside /x/lyrics. An
     * IOException during resolution counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns everything before the last /. An empty string is returned when there is no slash or
     * the only slash is at index 0: a/b/c.mp3 gives a/b, and /song.mp3 gives an empty string.
     */
    public static String getParentDir(String path){
        String parentDir = "";
        int i = path.lastIndexOf('/');
        if ( i > 0 ) {
            parentDir = path.substring(0, i);
        }
        return parentDir;
    }

    /**
     * Takes the part after the last /. When hasExt is false, it also cuts from the last dot
     * onward: dir/My.Song.mp3 gives My.Song, while a name without a dot is returned whole.
     */
    public static String getBaseName(String path, boolean hasExt){
        int s = path.lastIndexOf('/');
        if ( s<0 ) {
            s = -1;
        }
        int e;
        path = path.substring(s+1);
        if ( hasExt ) {
            e = path.length();
        }
        else {
            e = path.lastIndexOf('.');
        }
        if ( e<0 ) {
            e = path.length();
        }
        return path.substring(0, e);
    }

    /**
     * Returns absolute paths of matching files, or an empty list when the directory is missing or
     * listFiles returns null, as it does for a non-directory or an I/O error. Titles are compared
     * lower-cased, so the match ignores case.
     */
    private static List<String> findLyricFiles(File dir, String title, String baseName) {
        Log.info(TAG, "Looking for lyrics in "+dir.getPath()+"; filter (" + title + " or " + baseName + ")");
        if ( ! dir.exists() ){
            return Collections.emptyList();
        }

        // Accepted prefixes
        final String acceptedPrefix = title.toLowerCase()+".";
        final String baseNameAcceptedPrefix = baseName.toLowerCase()+".";

        // Searches all files that starts with the given title or base name
        File[] lyricsFiles = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                filename = filename.toLowerCase();
                boolean hasPrefix = (filename.startsWith(acceptedPrefix) || filename.startsWith(baseNameAcceptedPrefix));
                // The lrc check uses contains rather than endsWith, so the numbered names that
                // uniqueLyricPath creates, such as song.2.lrc, are also found.
                boolean hasExt = filename.contains("lrc") || filename.endsWith("txt");
                return hasPrefix && hasExt;
            }
        });

        // Convert the files to a list of paths
        if ( lyricsFiles == null )
            return Collections.emptyList();

        List<String> output = new ArrayList<String>(lyricsFiles.length);
        for(File f: lyricsFiles){
            String path = f.getAbsolutePath();
            output.add(path);
        }

        Log.info(TAG, "Found " + output.size() +" lyrics");
        return output;
    }

    /**
     * Loads the whole file and normalizes it to UTF-8 bytes with convertToUtf8. It then rebuilds
     * the text line by line, so every line, including the last, ends with \n and CR LF endings
     * become LF. Any failure opening or reading the file yields an empty string instead of an
     * exception.
     */
    public static String readLyricsText(String path){
        Log.info(TAG, "Loading lyric content from "+path);
        byte[] data = null;
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(path, "r");
            data = new byte[(int)f.length()];
            f.read(data);
            data = convertToUtf8(data);
        } catch (Exception e){
            data = new byte[0];
        } finally {
            try {
                if ( f!=null )
                    f.close();
            } catch (IOException e) {
            }
        }
        String line;
        StringBuffer out = new StringBuffer();
        // InputStreamReader uses the platform default charset, which on Android is UTF-8 and so
        // matches the bytes produced by convertToUtf8.
        BufferedReader r = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
        try {
            while ((line = r.readLine()) != null) {
                out.append(line);
                out.append('\n');
            }
        } catch (IOException e){

        }
        return out.toString();
    }

    /**
     * Picks the source charset from the first two bytes: -2,-1 is treated as UTF-16BE and -1,-2 as
     * UTF-16LE. Otherwise the bytes are decoded as UTF-8, and if that produces any U+FFFD
     * replacement character they are decoded again as ISO-8859-1. For example, a lone byte E9 is
     * invalid UTF-8, so it is read as Latin-1 é and returned as C3 A9. Arrays shorter than two
     * bytes throw inside the try, and data is returned unchanged.
     */
    public static byte[] convertToUtf8(byte[] data){
        String name = "UTF-8";
        try {
            if ( data[0]== -2 && data[1]== -1) {
                name = "UTF-16BE";
                data = new String(data, name).getBytes("UTF-8");
            } else if ( data[0]== -1 && data[1]== -2) {
                name = "UTF-16LE";
                data = new String(data, name).getBytes("UTF-8");
            } else {
                String temp = new String(data, name);
                if ( temp.contains("\uFFFD") ){
                    temp = new String(data, "ISO-8859-1");
                    data = temp.getBytes("UTF-8");
                }
                else {
                    data = temp.getBytes("UTF-8");
                }
            }
        } catch (Exception e) {

        }
        Log.info(TAG, "Encoding: "+name);
        return data;
    }


    /**
     * Returns a list of paths for writing lyrics. Iterates over possible files
     * until an available path is found.
     */
    private List<String> buildLyricPaths(String path, SongInfo songInfo){
        List<String> paths = new ArrayList<String>();
        // Called before getLyricsDirectory, which builds its path from AppInfo.getAppDirectory.
        AppInfo.initAppDirectory(context);
        String rootPath = getLyricsDirectory(songInfo.getArtist(),songInfo.getAlbum()).getAbsolutePath();
        // An explicit path is tried first and used exactly as given, without the uniqueness step.
        if ( path != null )
            paths.add(path);

        boolean titlePath = false;
        // With no explicit path, the song file's path is used. Without either, the fallback is
        // <lyrics dir>/<title>, flagged so that it is kept only if it stays inside the lyrics
        // directory.
        if ( path ==null ) {
            path = songInfo.getPath();
            if ( path == null ) {
                path = rootPath+"/"+songInfo.getTitle();
                titlePath = true;
            }
        }

        // Swaps the extension for .lrc and numbers the name if it is taken: /music/Song.mp3
        // becomes /music/Song.lrc, or /music/Song.1.lrc if that file already exists.
        path = uniqueLyricPath(path);
        if ( !titlePath || isInsideDir(rootPath, path) )
            paths.add(path);

        // Final candidate in the lyrics directory, named after the title, which saveLyrics uses
        // when writing beside the song fails. A title that resolves outside the directory, such as
        // one containing .. segments, is left out.
        path = rootPath+"/"+songInfo.getTitle();
        path = uniqueLyricPath(path);
        if ( isInsideDir(rootPath, path) )
            paths.add(path);

        return paths;
    }

    /**
     * Keeps the directory and base name and forces a .lrc extension; if that file exists, it tries
     * .1.lrc, .2.lrc and so on until a free name is found. A path with no / has an empty
     * directory, so the result starts with the separator.
     */
    private static String uniqueLyricPath(String path) {
        String parentDir = getParentDir(path);
        String baseName = getBaseName(path,false);
        int i = 0;
        path = parentDir+File.separator+baseName+".lrc";
        if ( new File(path).exists() ) {
            do {
                i++;
                path = parentDir+File.separator+baseName+"."+i+".lrc";
            } while(new File(path).exists());
        }
        return path;
    }


    /**
     * Candidate paths are computed on the calling thread, then a background task writes the text
     * to each in order until one succeeds. The first success clears the modified flag and reports
     * onLyricAdded(true, path). If every write throws IOException, the listener gets
     * onLyricAdded(false, null). Callbacks run on the background thread.
     */
    public void saveLyrics(final Lyrics lyrics, String path, final LocalLyricsListener listener, final SongInfo songInfo) {
        final List<String> paths = buildLyricPaths(path, songInfo);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String textData = lyrics.getText();
                boolean saved = false;
                String path = null;
                for( String myPath: paths ) {

                    Log.info(TAG, "Saving lyric content in " + myPath);
                    try {
                        writeText(textData, myPath);
                        saved = true;
                        lyrics.setModified(false);
                        path = myPath;
                        listener.onLyricAdded(true, path);
                        break;
                    } catch (IOException e) {
                        Log.error(TAG, "Error saving to " + myPath + ". " + e.getMessage());
                    }
                }
                if ( !saved )
                    listener.onLyricAdded(false, null);

                return textData;
            }
        }.execute();
    }

    /**
     * Reports the boolean result of File.delete, which is false for a missing file; if an
     * exception is thrown, it is logged and the listener is called with false. Runs on a
     * background thread.
     */
    public static void deleteLyrics(final String path, final LocalLyricsListener listener) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                Log.info(TAG, "Saving lyric content in "+path);
                File file = new File(path);
                try {
                    listener.onLyricRemoved(file.delete(), path);
                }
                catch(Exception e){
                    Log.exception(TAG, "Error deleting lyrics", e);
                    listener.onLyricRemoved(false, path);
                }
                return path;
            }
        }.execute();
    }



    /**
     * Creates missing parent directories without checking the result of mkdirs. If they could not
     * be made, the FileOutputStream constructor throws the IOException that lets saveLyrics move
     * on to its next path. The text is written over any existing content using the platform
     * default charset.
     */
    private static void writeText(String myData, String path) throws IOException{
        File file = new File(path);
        File parentDir = new File(getParentDir(path));
        if (! parentDir.exists() ) {
            Log.info(TAG, "Creating directory: " + parentDir);
            parentDir.mkdirs();
        }
        FileOutputStream f = new FileOutputStream(file);
        try {
            f.write(myData.getBytes());
        } finally {
            try {
                f.close();
            } catch (Exception e) {

            }

        }
    }

    /**
     * In the background, collects candidate URLs from every LyricsSite model, caching them on the
     * SongInfo, then tries them starting at startIndex. Each URL is fetched by every model whose
     * matchesUrl accepts it, until one returns non-empty text. The listener receives the text as
     * UTF-8 bytes, whether the download succeeded, and the index actually used.
     */
    public static void downloadLyrics(final SongInfo songInfo, final int startIndex, final String artist, final String title, final DownloadListener listener) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String textData = null;
                boolean downloaded = false;
                int i = startIndex;

                // Sanitize name, removes leading dots
                String cleanTitle = title.replaceAll("^\\.*","");
                // Stripping leading dots first matters because getBaseName cuts at the last dot:
                // .hidden alone would become an empty name, while Song.mp3 searches as Song.
                String name = getBaseName(cleanTitle, false);

                // A list cached by an earlier call is reused, so removals made below persist
                // across calls, and an empty cached list is not searched again.
                List<String> urls = songInfo.getDownloadedLyrics();
                if ( urls == null ) {
                    urls = new ArrayList<>();
                    for (LyricsSite model : LyricsModelLoader.getModels()){
                        try {
                            List<String> current = model.findLyricUrls(artist, name);
                            if ( current!=null ) {
                                Log.info(TAG, model.getName() + ": lyrics returned " + current.size());
                                urls.addAll(current);
                            }
                        } catch (Exception e){
                            Log.error(TAG, "Error getting urls for downloader ");
                        }
                    }
                    songInfo.setDownloadedLyrics(urls);
                }

                if ( urls.size() == 0 ){
                    textData = "Not remote lyrics found for "+name;
                } else {
                    while (!downloaded && urls.size() > 0) {
                        // Clamps the index to the list: startIndex 5 with three URLs tries index
                        // 2, and as removals shrink the list, the index moves down with it.
                        if (i > urls.size() - 1)
                            i = urls.size() - 1;

                        String url = urls.get(i);
                        Log.info(TAG, "Downloading lyrics from url " + i);
                        boolean found = false;
                        for (LyricsSite model : LyricsModelLoader.getModels()) {
                            boolean matches = model.matchesUrl(url);
                            if (matches) {
                                try {
                                    textData = model.fetchContent(url);
                                    if (textData != null && textData.length() > 0) {
                                        found = true;
                                        break;
                                    }
                                } catch (Exception e) {
                                    // The error text is kept but found stays false, so the URL is
                                    // dropped. This message reaches the listener unless a later
                                    // fetch overwrites textData.
                                    Log.error(TAG, "Error reading from url " + i);
                                    textData = "Error downloading lyrics for " + title + " (" + artist + ")";
                                }
                            }
                        }

                        downloaded = found;
                        if ( !found ) {
                            // A URL for which no model returned text is removed, and the loop
                            // retries at the re-clamped index until something downloads or the
                            // list is empty.
                            urls.remove(url);
                        }
                    }
                }

                // A null left by the last fetch becomes empty text so that getBytes can be called.
                if ( textData == null )
                    textData = "";

                // Sends the content to the listener
                listener.onDownloaded(artist, title, downloaded, convertToUtf8(textData.getBytes()), i);
                return textData;
            }
        }.execute();
    }

    /**
     * Synchronized lazy singleton: the first caller's Context is kept for the life of the
     * instance, and later Context arguments are ignored.
     */
    public static synchronized LyricsLocator getInstance(Context context) {
        if(instance == null)
            instance = new LyricsLocator(context);

        return instance;
    }

    /**
     * Every lookup goes through here, so one SongInfo is shared per __SOURCE__ value, and lyric
     * paths or download URLs stored on it are seen by later finds. Tracks with a null source share
     * the null key, which HashMap allows.
     */
    private static SongInfo songFor(final MediaTrack item){
        String path = item.getString("__SOURCE__");
        SongInfo info = songCache.get(path);
        if ( info == null ) {
            info = new SongInfo(item);
            songCache.put(path, info);
        }
        return info;
    }

    /**
     * Preserves the collection's iteration order, so callers taking element 0 get the first
     * surviving track.
     */
    private static List<SongInfo> toSongs(Collection<MediaTrack> items) {
        List<SongInfo> songs = new ArrayList<>();
        for (MediaTrack item : items ){
            songs.add( songFor(item));
        }
        return songs;
    }

}
