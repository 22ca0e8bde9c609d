/*
 * Checks the lyric site models that LyricsModelLoader ends up holding, how a plain LyricsSite
 * turns artist and title into page URLs and shapes the fetched page, and how the RaaLyrics model
 * posts a page's form back. Before each test the serial AsyncTask queue is drained, so the model
 * load that the application starts has finished and site() sees its models. Tests that need other
 * pages start a StandInHttpServer on a temporary folder and make it the proxy. They put the saved
 * http.proxyPort back in finally, so later requests reach the class-wide server again.
 */
package co.com.fentator.lyrics3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.AsyncTask;
import android.util.JsonReader;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import co.com.fentator.lyrics.model.LyricsSite;
import co.com.fentator.stubs.DeviceSetup;
import co.com.fentator.stubs.StandInHttpServer;

/** The site models loaded at start and how each kind of site finds and shapes lyrics (stand-in sites). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LyricsSitesTest {
    /**
     * Path of the remote model file below the temporary root, laid out as host folder then path,
     * like the x.example page further down, so the model server answers the address the loader
     * asks for.
     */
    private static final String REMOTE_MODELS = "raw.githubusercontent.com/example-user/app-resources/master/"
            + "best-music-player/lrc-models-3.json";

    /**
     * Requests to the example hosts go through this server as the HTTP proxy, which is how models
     * with made-up hosts get their pages.
     */
    @BeforeClass
    public static void server() throws Exception {
        // Pointed at again: a class run in another Robolectric sandbox points it at its own server.
        DeviceSetup.startServer().useAsProxy();
    }

    /** The Application's model load has run (AsyncTask.execute runs tasks in order). */
    @Before
    public void startLoadDone() throws Exception {
        // The latch's runnable is queued behind every task already on the serial executor, so once
        // it runs those have finished.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The 30-second bound turns a stuck load into a failure instead of a hang.
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    /**
     * Takes the first model with that name; an AssertionError that names the model makes a missing
     * one plain in the report.
     */
    private static LyricsSite site(String name) {
        for (LyricsSite site : LyricsModelLoader.getModels()) {
            if (site.getName().equals(name)) {
                return site;
            }
        }
        throw new AssertionError("no model " + name);
    }

    /**
     * Each entry is "name:ClassName", so one comparison checks both the order of the models and
     * which subclass each one was read into.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (LyricsSite site : LyricsModelLoader.getModels()) {
            names.add(site.getName() + ":" + site.getClass().getSimpleName());
        }
        return names;
    }

    @Test
    public void modelsComeFromTheRemoteAddressElseFromTheAsset() throws Exception {
        // At start the remote address answers 404 here, so the bundled asset is read.
        assertEquals(Arrays.asList("LyricsDirect:LyricsSite", "LyricsSearch:LyricsSite", "RaaLyrics:RaaLyricsSite",
                "VLyrics:VLyricsSite"), names());

        // A model server that has the file: its models replace the others.
        File root = Files.createTempDirectory("models").toFile();
        // The file goes to the same path under the new server's root that the loader requests.
        File remote = new File(root, REMOTE_MODELS);
        remote.getParentFile().mkdirs();
        // A single model with only a name and a url-pattern, which is read as a plain LyricsSite.
        Files.write(remote.toPath(), "[{\"name\":\"Other\",\"url-pattern\":\"http://other.example/TITLE\"}]".getBytes("UTF-8"));
        StandInHttpServer modelServer = new StandInHttpServer(root);
        // useAsProxy changes this property, so it is saved here and restored in finally.
        String port = System.getProperty("http.proxyPort");
        // AsyncTask work now runs on the calling thread, so loadModels has finished when names()
        // reads the list.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            modelServer.useAsProxy();
            LyricsModelLoader.loadModels(RuntimeEnvironment.getApplication());
            // The one remote model replaces all four loaded at start instead of being added to
            // them.
            assertEquals(Collections.singletonList("Other:LyricsSite"), names());
        } finally {
            System.setProperty("http.proxyPort", port);
            modelServer.stop();
        }
    }

    @Test
    public void urlReplacementsSearchLinksAndResultShaping() throws Exception {
        // Direct page: each field goes through its transformers into the pattern; html-to-text turns
        // <br> into line ends and drops the other tags, and remove drops the credit line.
        LyricsSite direct = site("LyricsDirect");
        // "Los Faros" and "Silent Tide" come out lower-cased with the space as '-', giving
        // los-faros/silent-tide in the pattern.
        List<String> urls = direct.findLyricUrls("Los Faros", "Silent Tide");
        assertEquals(Collections.singletonList("http://lyrics-direct.example/lyrics/los-faros/silent-tide.html"), urls);
        assertEquals("[00:04.00]Slow tide, slow tide\n[00:09.00]Nothing left to say\n[00:14.00]The sea keeps every secret\n"
                + "[00:19.00]And gives the sand away\n", direct.fetchContent(urls.get(0)));

        // Search page: an absolute link is kept and a relative one resolved against the page's folder.
        LyricsSite search = site("LyricsSearch");
        // Both links come from the search results page, in page order; the second is the relative
        // one, resolved into the songs folder.
        urls = search.findLyricUrls("Los Faros", "Silent Tide");
        assertEquals(Arrays.asList("http://lyrics-search.example/songs/silent-tide.html",
                "http://lyrics-search.example/songs/silent-tide-live.html"), urls);
        // Fetching the second (live) result shows the search model's own shaping, with no
        // timestamps and no final line end.
        assertEquals("Slow tide, slow tide (live)\nNothing left to say", search.fetchContent(urls.get(1)));
        try {
            // The direct model's result pattern applied to a search result page: no match gives an
            // IOException rather than empty lyrics.
            direct.fetchContent(urls.get(0));
            fail("a page without the result pattern must fail");
        } catch (IOException expected) {
            assertEquals("ERROR: Pattern doesn't match", expected.getMessage());
        }
        // readModel parses one JSON object on its own; an album replacement is accepted here and
        // refused only when URLs are built.
        LyricsSite byAlbum = LyricsModelLoader.readModel(new JsonReader(new StringReader("{\"name\":\"X\","
                + "\"url-pattern\":\"http://x.example/ALBUM\",\"url-replacements\":[{\"text\":\"ALBUM\",\"song-field\":\"album\"}]}")));
        try {
            byAlbum.findLyricUrls("Los Faros", "Silent Tide");
            fail("only artist and title can be replaced");
        } catch (IllegalArgumentException expected) {
            assertEquals("Invalid replacement argument album", expected.getMessage());
        }

        // A '$' in a field is kept; a root-relative link goes to the server, one to another site stays.
        File root = Files.createTempDirectory("site").toFile();
        // The title "s$1" becomes the file name, so the page is found only if '$1' reaches the URL
        // as literal text and not as a group reference.
        File page = new File(root, "x.example/a/s$1");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "<a href='/b.html'><a href='https://y.example/c'>".getBytes("UTF-8"));
        // A nameless model whose query-extractor-pattern takes group 1 of each href match as a
        // link.
        LyricsSite x = LyricsModelLoader.readModel(new JsonReader(new StringReader("{\"url-pattern\":\"http://x.example/a/TITLE\","
                + "\"query-extractor-pattern\":\"href='([^']+)'\",\"url-replacements\":[{\"text\":\"TITLE\",\"song-field\":\"title\"}]}")));
        StandInHttpServer site = new StandInHttpServer(root);
        String port = System.getProperty("http.proxyPort");
        try {
            site.useAsProxy();
            // The artist is unused since only TITLE is replaced; "/b.html" takes the page's host,
            // and the https link is returned unchanged.
            assertEquals(Arrays.asList("http://x.example/b.html", "https://y.example/c"), x.findLyricUrls("", "s$1"));
        } finally {
            System.setProperty("http.proxyPort", port);
            site.stop();
        }
    }

    @Test
    public void raaLyricsPostsThePageFormBack() throws Exception {
        LyricsSite raa = site("RaaLyrics");
        List<String> urls = raa.findLyricUrls("Los Faros", "Silent Tide");
        // Artist and title are form-encoded into the query, with each space as '+'.
        assertEquals(Collections.singletonList("http://raa-lyrics.example/lyrics.aspx?artist=Los+Faros&title=Silent+Tide"), urls);

        assertEquals("Slow tide, slow tide\nNothing left to say\nThe sea keeps every secret\nAnd gives the sand away",
                raa.fetchContent(urls.get(0)));
        String post = null;
        // Keeps the last POST to the RaaLyrics host, so an earlier request from another test does
        // not hide this one.
        for (String request : DeviceSetup.getServer().getRequests()) {
            post = request.startsWith("POST http://raa-lyrics.example/") ? request : post;
        }
        // The page's hidden fields and the simple-view target, posted to the page without its query.
        assertTrue(post, post.startsWith("POST http://raa-lyrics.example/lyrics.aspx [") && post.endsWith("] 200"));
        // The '$' signs in the event target's name are sent form-encoded as %24.
        for (String field : Arrays.asList("__VIEWSTATE=vs-silent-tide", "__VIEWSTATEGENERATOR=CA0B0334",
                "__EVENTVALIDATION=ev-silent-tide", "__EVENTTARGET=ctl00%24ContentPlaceHolder1%24btnlyricssimple")) {
            assertTrue(post, post.contains(field));
        }
        try {
            // A page that lacks the hidden form fields makes the RaaLyrics model throw an
            // IllegalArgumentException, not an IOException.
            raa.fetchContent("http://lyrics-direct.example/lyrics/los-faros/silent-tide.html");
            fail("a page without the form must fail");
        } catch (IllegalArgumentException expected) {
            assertEquals("Could not find value.", expected.getMessage());
        }
    }
}
