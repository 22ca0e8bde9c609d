/*
 * Checks how MusicProvider groups the device's songs into artist, album, genre and folder
 * categories with song counts, and how its library moves between the media store and the
 * media.cache file. Before each test newProcess() starts over, so the provider reads its data
 * again, as after a restart. read() waits for the retrieve or refresh callback and returns its
 * success flag. titles() and browse() turn the results into strings for comparison: browse() gives
 * "title | subtitle" rows.
 */
package co.com.fentator.music;

import static co.com.fentator.best.ui.BrowseTest.addSong;
import static co.com.fentator.best.ui.BrowseTest.newProcess;
import static co.com.fentator.best.ui.BrowseTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaMetadataCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.com.fentator.best.UAMPApplication;
import co.com.fentator.best.ui.BrowseTest;
import co.com.fentator.stubs.DeviceSetup;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MusicProviderTest {
    private static final String GENRE = MediaMetadataCompat.METADATA_KEY_GENRE;
    /**
     * Category key for folders; its rows are folder names with the parent path as subtitle.
     */
    private static final String FOLDERS = "android.media.metadata.FOLDERS";

    @BeforeClass
    public static void server() throws Exception {
        DeviceSetup.startServer();
    }

    @Before
    public void freshProcess() throws Exception {
        newProcess();
    }

    /** retrieveMedia, or refresh, and the success its callback gives. */
    private static boolean read(MusicProvider provider, boolean refresh) throws InterruptedException {
        // A boxed null means the callback has not run yet; until() polls for the answer.
        Boolean[] success = {null};
        MusicProvider.RetrieveCallback callback = ok -> success[0] = ok;
        if (refresh) {
            provider.refresh(callback);
        } else {
            provider.retrieveMedia(callback);
        }
        until(() -> success[0] != null);
        return success[0];
    }

    private static List<String> titles(Collection<MediaTrack> tracks) {
        List<String> titles = new ArrayList<>();
        tracks.forEach(track -> titles.add(track.getString(MediaMetadataCompat.METADATA_KEY_TITLE)));
        return titles;
    }

    /** The children of a category as "title | subtitle". */
    private static List<String> browse(MusicProvider provider, String category, Resources resources) {
        List<String> rows = new ArrayList<>();
        for (MediaItem item : provider.getMediaItems(category, resources)) {
            rows.add(item.getDescription().getTitle() + " | " + item.getDescription().getSubtitle());
        }
        return rows;
    }

    @Test
    public void groupsSongsByArtistAlbumGenreAndFolderWithCountsAndSplitsGenres() throws Exception {
        // Each line is title | artist | album | genre | length in ms | path; "Short" lasts 1000 ms
        // and Gamma's genre is empty.
        DeviceSetup device = DeviceSetup.prepare(BrowseTest.media("Alpha | Ana | One | Rock/Pop, Jazz | 60000 | a.mp3\n"
                + "Beta | Bob | One | Jazz | 60000 | sub/b.mp3\n"
                + "Gamma | Bob | Two |  | 60000 | sub/c.mp3\n"
                + "Short | Bob | Two | Jazz | 1000 | d.mp3\n"));
        Resources resources = device.app.getResources();
        MusicProvider provider = MusicProvider.getInstance(device.app);
        assertTrue(read(provider, false));

        // Songs under 30 s are no music.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(provider.getTracks()));
        // Bob counts 2, not 3, because "Short" was dropped before grouping.
        assertEquals(Arrays.asList("Ana | 1 songs", "Bob | 2 songs"), browse(provider, MediaMetadataCompat.METADATA_KEY_ARTIST, resources));
        // Album One holds Alpha and Beta; Two holds only Gamma, "Short" again left out.
        assertEquals(Arrays.asList("One | 2 songs", "Two | 1 songs"), browse(provider, MediaMetadataCompat.METADATA_KEY_ALBUM, resources));
        // "Rock/Pop" is two genres; a song in none is "unknown".
        assertEquals(Arrays.asList("Jazz | 2 songs", "Pop | 1 songs", "Rock | 1 songs", "unknown | 1 songs"),
                browse(provider, GENRE, resources));
        // Jazz holds Alpha, through its second genre, and Beta.
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(provider.getItems(GENRE, "Jazz")));
        // music is the folder of a.mp3, whose own name is Music; b.mp3 and c.mp3 lie in its "sub"
        // folder.
        String music = new File(device.track("Alpha").path).getParent();
        assertEquals(Arrays.asList("Music | " + new File(music).getParent(), "sub | " + music), browse(provider, FOLDERS, resources));
        // The folder's full path is the category value; Beta and Gamma give 2.
        assertEquals(2, provider.getItemCount(FOLDERS, music + "/sub"));

        // A genre id with no payload lists that genre's songs as playable items.
        List<MediaItem> songs = provider.getMediaItems(MediaIdCodec.encode(null, GENRE, "Jazz"), resources);
        // The second Jazz item is Beta, whose id carries its track id as the payload under the
        // same categories.
        assertEquals(MediaIdCodec.encode(String.valueOf(device.track("Beta").id), GENRE, "Jazz"), songs.get(1).getMediaId());
        // A song's id has no children.
        assertEquals(0, provider.getMediaItems(songs.get(1).getMediaId(), resources).size());
    }

    @Test
    public void isTheOneLibraryReadFromItsCacheFileAndRefreshedFromTheMediaStore() throws Exception {
        DeviceSetup device = DeviceSetup.prepare();
        // The application's getter and getInstance return the same object, so both share one
        // library.
        MusicProvider provider = UAMPApplication.getMusicProvider(device.app);
        assertSame(provider, MusicProvider.getInstance(device.app));
        assertTrue(read(provider, false));
        assertTrue(provider.isInitialized());
        assertEquals(Arrays.asList("First Light", "Luz de Faro", "Marea", "River Road", "Silent Tide"), titles(provider.getTracks()));
        // After a successful read the library has been written to media.cache in the app's files
        // folder.
        assertTrue(new File(device.app.getFilesDir(), "media.cache").isFile());
        assertEquals(Arrays.asList("Road Trip"), provider.getPlaylistNames());

        // After the media scanner finds a song, a new process reads the cache file, a refresh the
        // media store, and the refreshed cache file is what the next process reads.
        addSong(device.app, "Nueva", new File(device.app.getFilesDir(), "nueva.mp3"));
        newProcess();
        MusicProvider next = MusicProvider.getInstance(device.app);
        // The new process reads media.cache, which predates Nueva, so the count stays 5.
        assertTrue(read(next, false));
        assertEquals(5, next.getTracks().size());
        // A refresh reads the media store, where Nueva now appears, and rewrites the cache.
        assertTrue(read(next, true));
        assertTrue(titles(next.getTracks()).contains("Nueva"));
        newProcess();
        MusicProvider third = MusicProvider.getInstance(device.app);
        assertTrue(read(third, false));
        // The third process reads the rewritten cache and sees 6 songs without a refresh.
        assertEquals(6, third.getTracks().size());
    }
}
