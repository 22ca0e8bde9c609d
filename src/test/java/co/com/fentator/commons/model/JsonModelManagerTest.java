package co.com.fentator.commons.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import co.com.fentator.stubs.DeviceSetup;

/**
 * JsonModelManager and RemoteModelManager: the bundled model, the JSON it reads, and the refresh
 * from the model server (the stand-in serves stubs/sites/raw.githubusercontent.com/...). Updates
 * run at once on the calling thread instead of in the background, so each step is seen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class JsonModelManagerTest {
    private static final String SERVER = "http://raw.githubusercontent.com/example-user/app-resources/master/";

    /** An object type whose id hides the superclass's. */
    public static class Entry {
        String id;
        private String secret;
    }

    public static class Question extends Entry {
        String id;
        String text;
        Date start;
    }

    private Application app;
    private SharedPreferences prefs;

    @BeforeClass
    public static void server() throws Exception {
        // Pointed at again: a class run in another Robolectric sandbox points it at its own server.
        DeviceSetup.startServer().useAsProxy();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The newest copy kept in preferences, as the model stores a fetched one. */
    private void stored(String group, String name, String json, long lastUpdated) {
        prefs.edit().putString(group + "." + name + ".json.model", json)
                .putLong(group + "." + name + ".last.updated", lastUpdated).commit();
    }

    private static int requests(String path) {
        int count = 0;
        for (String request : DeviceSetup.getServer().getRequests()) {
            if (request.startsWith("GET " + SERVER + path + " ")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void firstUseReadsTheBundledAsset() throws Exception {
        List<?> polls = (List<?>) new JsonModelManager(app, "polls", "polls.json").getData();

        Map<?, ?> poll = (Map<?, ?>) polls.get(0);
        assertEquals("lyrics-source", poll.get("id"));
        assertEquals(3, ((List<?>) poll.get("options")).size());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2030-12-31"), poll.get("end"));
    }

    @Test
    public void eachValueKindTheRegistryAndTypedObjects() throws Exception {
        stored("tests", "kinds.json", "{\"registry\": {\"Question\": \"" + Question.class.getName() + "\", \"yes\": true},"
                + " \"text\": \"plain\", \"number\": 12.5, \"flag\": false, \"day\": \"2025-03-04\","
                + " \"moment\": \"2025-03-04 05:06:07\", \"list\": [1, \"two\", [\"three\"], null], \"ref\": {\"registry-ref\": \"yes\"},"
                + " \"note\": \"2025-03-04 is the day\","
                + " \"question\": {\"object-type\": \"Question\", \"id\": \"q1\", \"text\": \"Why?\", \"secret\": \"s\", \"start\": \"soon\"},"
                + " \"named\": {\"object-type\": \"" + Question.class.getName() + "\", \"start\": \"2025-01-02\"}}", System.currentTimeMillis());
        Map<?, ?> model = (Map<?, ?>) new JsonModelManager(app, "tests", "kinds.json").getData();

        // Numbers are read as their text; the registry itself is no entry of the model.
        assertEquals(10, model.size());
        assertEquals("plain", model.get("text"));
        assertEquals("12.5", model.get("number"));
        assertEquals(false, model.get("flag"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2025-03-04"), model.get("day"));
        Calendar moment = (Calendar) model.get("moment");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2025-03-04 05:06:07"), moment.getTime());
        assertEquals(Arrays.asList("1", "two", Collections.singletonList("three"), null), model.get("list"));
        assertEquals("2025-03-04 is the day", model.get("note"));
        assertEquals(true, model.get("ref"));

        // "object-type" through the registry: the subclass's id takes the value, a private field of
        // the superclass is set too, and a value the field cannot take leaves it as it was.
        Question question = (Question) model.get("question");
        assertEquals("q1", question.id);
        assertNull(((Entry) question).id);
        assertEquals("s", ((Entry) question).secret);
        assertEquals("Why?", question.text);
        assertNull(question.start);
        // "object-type" naming the class itself.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2025-01-02"), ((Question) model.get("named")).start);
    }

    @Test
    public void aNewerCopyIsFetchedWhenTheIndexAndTheMaxAgeSaySo() throws Exception {
        // The updates index (asset) dates polls.json 2025-01-01 00:00:00; the server has ["new"].
        long indexDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2025-01-01 00:00:00").getTime();

        // Newer than the index, older than the max age (4 hours): nothing is fetched.
        stored("tests", "polls.json", "[\"old\"]", indexDate + 1000);
        new JsonModelManager(app, "tests", "polls.json").getData();
        // Older than the index but younger than the model's max age: nothing is fetched.
        stored("tests", "polls.json", "[\"old\"]", indexDate - 1000);
        JsonModelManager model = new JsonModelManager(app, "tests", "polls.json");
        model.setMaxAgeMinutes(Integer.MAX_VALUE);
        assertEquals(Collections.singletonList("old"), model.getData());
        assertEquals(0, requests("tests/polls.json"));

        // Older than both: the new copy is fetched, kept in preferences with its time, and the next
        // construction starts from it.
        model.setMaxAgeMinutes(60);
        long before = System.currentTimeMillis();
        assertEquals(Collections.singletonList("new"), model.getData());
        assertEquals(1, requests("tests/polls.json"));
        assertEquals("[\"new\"]\n", prefs.getString("tests.polls.json.json.model", null));
        assertTrue(prefs.getLong("tests.polls.json.last.updated", 0) >= before);
        assertEquals(Collections.singletonList("new"), new JsonModelManager(app, "tests", "polls.json").getData());

        // An index dating it without a time, then one that cannot be read (as if naming no file).
        RemoteModelManager.sharedIndex = null;
        stored("versions", "updates-index.json", "{\"polls.json\": \"2025-01-01\"}", before);
        stored("tests", "polls.json", "[\"old\"]", indexDate + 1000);
        assertEquals(Collections.singletonList("old"), new JsonModelManager(app, "tests", "polls.json").getData());
        RemoteModelManager.sharedIndex = null;
        stored("versions", "updates-index.json", "{", before);
        assertEquals(Collections.singletonList("new"), new JsonModelManager(app, "tests", "polls.json").getData());
        assertEquals(2, requests("tests/polls.json"));
    }

    @Test
    public void aFailingFetchKeepsTheDataAndWaitsTheRetryTime() throws Exception {
        // Not in the index, so always outdated once past its max age; the server does not have it.
        stored("tests", "gone.json", "[\"kept\"]", 0);
        JsonModelManager model = new JsonModelManager(app, "tests", "gone.json");

        assertEquals(Collections.singletonList("kept"), model.getData());
        // The first try and three more.
        assertEquals(4, requests("tests/gone.json"));
        assertEquals(Collections.singletonList("kept"), model.getData());
        assertEquals(4, requests("tests/gone.json"));

        model.setMinRetryMinutes(0);
        model.getData();
        assertEquals(8, requests("tests/gone.json"));
        assertEquals(0, prefs.getLong("tests.gone.json.last.updated", -1));
    }

    @Test
    public void anObjectTypeThatNamesNoClassFailsWithTheCodesMessage() throws Exception {
        stored("tests", "broken.json", "{\"object-type\": \"no.such.Type\"}", System.currentTimeMillis());
        try {
            new JsonModelManager(app, "tests", "broken.json");
            fail("the model must not load");
        } catch (IllegalArgumentException expected) {
            assertEquals("Cannot create instance for no.such.Type neither null", expected.getMessage());
        }

        // Served so by the model server, the copy is dropped and the old data kept.
        stored("tests", "broken.json", "[\"kept\"]", 0);
        JsonModelManager model = new JsonModelManager(app, "tests", "broken.json");
        assertEquals(Collections.singletonList("kept"), model.getData());
        assertEquals(1, requests("tests/broken.json"));
        assertEquals("[\"kept\"]", prefs.getString("tests.broken.json.json.model", null));
    }
}
