package co.com.fentator.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.res.Resources;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaMetadataCompat;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.com.fentator.best.UAMPApplication;
import co.com.fentator.stubs.DeviceSetup;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MusicProviderTest {
    private static final String ARTIST = MediaMetadataCompat.METADATA_KEY_ARTIST;
    private static final String ALBUM = MediaMetadataCompat.METADATA_KEY_ALBUM;
    private static final String GENRE = MediaMetadataCompat.METADATA_KEY_GENRE;
    private static final String FOLDERS = "android.media.metadata.FOLDERS";
    private static final String PLAY_LIST = "android.media.metadata.PLAY_LIST";

    @BeforeClass
    public static void server() throws Exception {
        DeviceSetup.startServer();
    }

    /** The library singletons outlive a test; a new process starts without them. */
    @Before
    public void freshProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{UAMPApplication.class, MusicProvider.class, LocalMediaSource.class}) {
            Field field = type.getDeclaredField(type == UAMPApplication.class ? "musicProvider" : "instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertTrue("waited 10 s in vain", condition.getAsBoolean());
    }

    /** retrieveMedia, or refresh, and the success the callback gives. */
    private static boolean read(MusicProvider provider, boolean refresh) throws InterruptedException {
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
        for (MediaTrack track : tracks) {
            titles.add(track.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        }
        return titles;
    }

    /** The children of a browse node as "title | subtitle". */
    private static List<String> browse(MusicProvider provider, String parentId, Resources resources) {
        List<String> rows = new ArrayList<>();
        for (MediaItem item : provider.getMediaItems(parentId, resources)) {
            rows.add(item.getDescription().getTitle() + (item.isBrowsable() ? " | " + item.getDescription().getSubtitle() : ""));
        }
        return rows;
    }

    @Test
    public void groupsSongsByArtistAlbumGenreAndFolderWithCountsAndSplitsGenres() throws Exception {
        File media = Files.createTempDirectory("media").toFile();
        Files.write(new File(media, "tracks.txt").toPath(), ("Alpha | Ana | One | Rock/Pop, Jazz | 60000 | a.mp3\n"
                + "Beta | Bob | One | Jazz | 60000 | sub/b.mp3\n"
                + "Gamma | Bob | Two |  | 60000 | sub/c.mp3\n"
                + "Short | Bob | Two | Jazz | 1000 | d.mp3\n").getBytes("UTF-8"));
        DeviceSetup device = DeviceSetup.prepare(media);
        Resources resources = device.app.getResources();
        MusicProvider provider = MusicProvider.getInstance(device.app);
        assertTrue(read(provider, false));

        // Songs under 30 s are no music.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(provider.getTracks()));
        assertEquals(Arrays.asList("Ana | 1 songs", "Bob | 2 songs"), browse(provider, ARTIST, resources));
        assertEquals(Arrays.asList("One | 2 songs", "Two | 1 songs"), browse(provider, ALBUM, resources));
        // "Rock/Pop" is two genres; a song in none is "unknown".
        assertEquals(Arrays.asList("Jazz | 2 songs", "Pop | 1 songs", "Rock | 1 songs", "unknown | 1 songs"),
                browse(provider, GENRE, resources));
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(provider.getItems(GENRE, "Jazz")));
        assertEquals(Arrays.asList("Alpha"), titles(provider.getItems(GENRE, "Rock")));
        String music = new File(device.track("Alpha").path).getParent();
        assertEquals(Arrays.asList("Music | " + new File(music).getParent(), "sub | " + music), browse(provider, FOLDERS, resources));
        assertEquals(2, provider.getItemCount(FOLDERS, music + "/sub"));

        List<MediaItem> songs = provider.getMediaItems(MediaIdCodec.encode(null, GENRE, "Jazz"), resources);
        assertEquals(MediaIdCodec.encode(String.valueOf(device.track("Beta").id), GENRE, "Jazz"), songs.get(1).getMediaId());
        assertTrue(songs.get(1).isPlayable());
        // A song's id, or an unknown one, has no children.
        assertEquals(0, provider.getMediaItems(songs.get(1).getMediaId(), resources).size());
        assertEquals(0, provider.getMediaItems(MediaIdCodec.encode(null, ARTIST, "Nobody"), resources).size());
    }

    @Test
    public void isTheOneLibraryReadFromItsCacheFileAndRefreshedFromTheMediaStore() throws Exception {
        DeviceSetup device = DeviceSetup.prepare();
        Resources resources = device.app.getResources();
        MusicProvider provider = UAMPApplication.getMusicProvider(device.app);
        assertSame(provider, MusicProvider.getInstance(device.app));
        assertTrue(read(provider, false));
        assertTrue(provider.isInitialized());
        assertEquals(Arrays.asList("First Light", "Luz de Faro", "Marea", "River Road", "Silent Tide"), titles(provider.getTracks()));
        assertTrue(new File(device.app.getFilesDir(), "media.cache").isFile());
        assertEquals(6, provider.getMediaItems("__ROOT__", resources).size());
        assertEquals(5, provider.getMediaItems(MediaMetadataCompat.METADATA_KEY_TITLE, resources).size());
        assertEquals(3, provider.getItemCount(ARTIST, "Los Faros"));
        // The device's playlist, in play order.
        assertEquals(Arrays.asList("Road Trip"), provider.getPlaylistNames());
        assertEquals(Arrays.asList("River Road", "Marea", "First Light"), titles(provider.getItems(PLAY_LIST, "Road Trip")));

        // The media scanner finds a song: a new process reads the cache file, a refresh the media store.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.AudioColumns.DATA, new File(device.app.getFilesDir(), "nueva.mp3").getPath());
        values.put(MediaStore.Audio.AudioColumns.TITLE, "Nueva");
        values.put(MediaStore.Audio.AudioColumns.DURATION, 90000);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
        device.app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        freshProcess();
        MusicProvider next = MusicProvider.getInstance(device.app);
        assertTrue(read(next, false));
        assertEquals(5, next.getTracks().size());
        assertTrue(read(next, true));
        assertEquals(6, next.getTracks().size());
        assertTrue(titles(next.getTracks()).contains("Nueva"));
        // The refresh wrote the cache file again.
        freshProcess();
        MusicProvider third = MusicProvider.getInstance(device.app);
        assertTrue(read(third, false));
        assertEquals(6, third.getTracks().size());
    }
}
