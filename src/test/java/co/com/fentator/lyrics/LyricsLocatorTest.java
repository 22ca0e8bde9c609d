/*
 * Tests lyric handling through LyricsLocator and MusicPlayer: finding lyric files, reading them in
 * several encodings, saving under unique names, restoring the last song, and keeping the download
 * index in range. Each test starts from LyricsScreenTest.prepare and is paired with
 * LyricsScreenTest.end afterwards. The locator and player are taken from their getInstance
 * methods. play() finds a library song by its file path, makes it the current song and returns the
 * lyrics the player then holds.
 */
package co.com.fentator.lyrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.com.fentator.best.ui.LyricsScreenTest;
import co.com.fentator.lyrics2.PlayerSettings;
import co.com.fentator.player.LocalLyricsListener;
import co.com.fentator.player.MusicPlayer;
import co.com.fentator.stubs.DeviceSetup;

/** Lyric files found, read and saved, through LyricsLocator and MusicPlayer as PlaybackState joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LyricsLocatorTest {
    private DeviceSetup device;
    private LyricsLocator locator;
    private MusicPlayer player;

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class, before any test's prepare.
        DeviceSetup.startServer();
    }

    @After
    public void release() {
        // Runs after each test, pairing the prepare call in start().
        LyricsScreenTest.end();
    }

    @Before
    public void start() throws Exception {
        device = LyricsScreenTest.prepare();
        locator = LyricsLocator.getInstance(device.app);
        player = MusicPlayer.getInstance();
    }

    private Lyrics play(String title) {
        // findByPath turns the track's file path into the library's SongInfo that changeSong
        // expects.
        player.changeSong(locator.findByPath(device.track(title).path));
        return player.getLyrics();
    }

    private static String utf8(byte[] data) {
        // Decodes as UTF-8, the form convertToUtf8 produces.
        return new String(data, StandardCharsets.UTF_8);
    }

    /** UTF-16 with a byte-order mark, Latin-1 and UTF-8 files all read right. */
    @Test
    public void eachEncodingReadsRight() {
        // River Road's file is read through one encoding, Luz de Faro's through another; accented
        // letters check that each was decoded right.
        assertEquals("Past the café on the river road", play("River Road").getLineText(0));
        Lyrics luz = play("Luz de Faro");
        assertEquals(Arrays.asList("Luz de faro, canción del mar", "Mañana vuelvo a la orilla"),
                Arrays.asList(luz.getLineText(0), luz.getLineText(2)));
        assertEquals("Its bell a little bright", play("First Light").getLineText(6));

        byte[] text = "Café ñ".getBytes(StandardCharsets.UTF_8);
        // UTF-16 with a byte-order mark becomes UTF-8, and the mark is kept as U+FEFF in the
        // output.
        assertEquals("\uFEFFCafé ñ", utf8(LyricsLocator.convertToUtf8("\uFEFFCafé ñ".getBytes(StandardCharsets.UTF_16BE))));
        // Bytes that are already UTF-8 come back equal.
        assertArrayEquals(text, LyricsLocator.convertToUtf8(text));
        // Latin-1 bytes are converted, so é and ñ decode right.
        assertEquals("Café ñ", utf8(LyricsLocator.convertToUtf8("Café ñ".getBytes(StandardCharsets.ISO_8859_1))));
        // A single byte with no text to convert comes back as it was.
        assertArrayEquals(new byte[]{-2}, LyricsLocator.convertToUtf8(new byte[]{-2}));
        // A file that does not exist reads as an empty string.
        assertEquals("", LyricsLocator.readLyricsText("/no/such.lrc"));
    }

    /**
     * The search: the lyrics folder, then the song's; a name starts with the title or
     * the base name and a dot, in any case, and holds "lrc" or ends in "txt".
     */
    @Test
    public void findsLyricFilesByTitleOrBaseName() throws Exception {
        File dir = Files.createTempDirectory("songs").toFile();
        // "Blue Skyline.lrc" and "track012.lrc" have no dot right after the title or base name;
        // "track01.mp3" and "track01.doc" neither hold "lrc" nor end in "txt"; so only the other
        // four names count.
        for (String name : new String[]{"Blue Sky.lrc", "TRACK01.1.LRC", "track01.txt", "track01.lrc.bak",
                "Blue Skyline.lrc", "track01.mp3", "track01.doc", "track012.lrc"}) {
            new File(dir, name).createNewFile();
        }
        File folder = locator.getLyricsDirectory("Ana", "Sky");
        // The lyrics folder is created here, since the test cannot assume it exists.
        folder.mkdirs();
        new File(folder, "blue sky.txt").createNewFile();

        SongInfo song = new SongInfo("Ana", "Sky", "Blue Sky", 0, dir + "/track01.mp3");
        locator.loadLyricPaths(song);
        List<String> paths = song.getLyricPaths();
        // The lyrics folder is searched first, so its match leads the list, found in spite of the
        // lower-case name.
        assertEquals(new File(folder, "blue sky.txt").getPath(), paths.get(0));
        // Sorted, because the order of matches inside the song's folder is not asserted.
        assertEquals(Arrays.asList("Blue Sky.lrc", "TRACK01.1.LRC", "track01.lrc.bak", "track01.txt"),
                paths.stream().skip(1).map(path -> new File(path).getName()).sorted().collect(Collectors.toList()));

        // Without a path only the lyrics folder is searched; names leaving it give the folder itself.
        SongInfo noPath = new SongInfo("Ana", "Sky", "Blue Sky", 0, null);
        locator.loadLyricPaths(noPath);
        // Only the lyrics folder's match is found.
        assertEquals(paths.subList(0, 1), noPath.getLyricPaths());
        // ".." as artist and album gives the same folder as empty names do.
        assertEquals(locator.getLyricsDirectory("", ""), locator.getLyricsDirectory("..", ".."));
    }

    /**
     * A new file beside the song takes the first free name (.lrc, .1.lrc...);
     * a given path is written over; a song folder that cannot be written leaves it to the lyrics folder.
     */
    @Test
    public void savesUnderAUniqueName() throws Exception {
        File dir = Files.createTempDirectory("songs").toFile();
        File first = new File(dir, "track01.lrc");
        first.createNewFile();
        // With .lrc and .1.lrc taken, the next free name is .2.lrc.
        new File(dir, "track01.1.lrc").createNewFile();
        Lyrics lyrics = new Lyrics("[00:01.00]One\n");
        // Marked modified so the assertion after saving shows that saving clears the flag.
        lyrics.setModified(true);
        SongInfo song = new SongInfo("Ana", "Sky", "Blue Sky", 0, dir + "/track01.mp3");

        assertEquals(new File(dir, "track01.2.lrc").getPath(), save(lyrics, null, song));
        assertEquals("[00:01.00]One\n", utf8(Files.readAllBytes(new File(dir, "track01.2.lrc").toPath())));
        assertFalse(lyrics.isModified());
        // A given path is written over, not renamed.
        assertEquals(first.getPath(), save(lyrics, first.getPath(), song));
        assertEquals("[00:01.00]One\n", utf8(Files.readAllBytes(first.toPath())));

        // The song's folder is really a file, so nothing can be written there and the save goes to
        // the lyrics folder, named after the title.
        SongInfo unwritable = new SongInfo("Ana", "Sea", "Blue Sky", 0, first + "/track01.mp3");
        assertEquals(new File(locator.getLyricsDirectory("Ana", "Sea"), "Blue Sky.lrc").getPath(), save(lyrics, null, unwritable));
    }

    private String save(Lyrics lyrics, String path, SongInfo song) throws InterruptedException {
        // The listener may be called on another thread, so the latch waits for it.
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous listener hand back its result.
        final String[] saved = new String[1];
        locator.saveLyrics(lyrics, path, new LocalLyricsListener() {
            @Override
            public void onLyricAdded(boolean success, String savedPath) {
                // A failed save is returned as null.
                saved[0] = success ? savedPath : null;
                done.countDown();
            }

            @Override
            public void onLyricRemoved(boolean success, String removedPath) {
            }
        }, song);
        // Fails if no callback arrives within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return saved[0];
    }

    /** restoreLastSong gives the stored song back from both stored forms. */
    @Test
    public void restoresTheLastSongFromBothForms() {
        play("Marea");
        // assertSame shows the restored song is the library's own instance, not a copy.
        assertSame(player.getCurrentSong(), MusicPlayer.restoreLastSong(device.app));
        // The playing song stored as a plain path is the second stored form.
        PlayerSettings.getInstance().setPlayingSong(device.track("River Road").path);
        assertSame(locator.findByPath(device.track("River Road").path), MusicPlayer.restoreLastSong(device.app));

        // A song no longer in the library keeps its fields, ':' included, and its path.
        MusicPlayer.saveLastSong(new SongInfo("AC:DC", "", "Gone", 0, "/m/gone.mp3"));
        SongInfo gone = MusicPlayer.restoreLastSong(device.app);
        assertEquals(Arrays.asList("AC:DC", "Gone", "/m/gone.mp3"), Arrays.asList(gone.getArtist(), gone.getTitle(), gone.getPath()));
        // A song not in the library takes the duration it is asked with: 215 seconds here.
        assertEquals(215.0, locator.findSong("Gone", "", "AC:DC", 215).getDurationSeconds(), 0);
        // A stored value made only of separators restores no song.
        PlayerSettings.getInstance().setPlayingSong("::");
        assertNull(MusicPlayer.restoreLastSong(device.app));
    }

    /** The download index points into the downloaded lyrics and stays inside them. */
    @Test
    public void downloadIndexStaysInsideTheDownloadedLyrics() {
        play("Marea");
        player.setDownloadIndex(3);
        // With no downloaded lyrics the index stays -1, whatever is asked.
        assertEquals(-1, player.getDownloadIndex());
        player.getCurrentSong().setDownloadedLyrics(Arrays.asList("http://a", "http://b"));
        // With two downloaded entries, 5 is limited to 1, the last valid index.
        player.setDownloadIndex(5);
        assertEquals(1, player.getDownloadIndex());
    }
}
