/*
 * Checks that resuming the full-screen player offers exactly one poll: the first whose date window
 * includes today and which has no stored answer. The poll model is written into default
 * preferences as stored JSON before the activity is built, and answers are kept under a key per
 * poll id. Picking an option stores it, shows a thanks toast and closes the dialog. A later resume
 * then shows no further dialog.
 */
package co.com.fentator.commons.polls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.com.fentator.best.ui.FullScreenPlayerActivity;
import co.com.fentator.stubs.DeviceSetup;

/**
 * The player's resume asks PollsManager for a poll; DeviceSetup starts each test as a new process,
 * so PollsManager builds its model first, from the copy it stores.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PollsManagerTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class, before any test prepares its device.
        DeviceSetup.startServer();
    }

    /**
     * Builds one poll's JSON with two options; a null end leaves out the "end" key, so the poll
     * has no end date.
     */
    private static String poll(String id, String start, String end) {
        return "{\"id\": \"" + id + "\", \"question\": \"" + id + "?\", \"options\": [\"A\", \"B\"], \"start\": \"" + start + "\""
                + (end == null ? "" : ", \"end\": \"" + end + "\"") + "}";
    }

    @Test
    public void resumeShowsTheFirstOpenUnansweredPollOnce() throws Exception {
        DeviceSetup device = DeviceSetup.prepare();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Today and yesterday come from the same instant, so the windows stay correct whenever the
        // test runs.
        long now = System.currentTimeMillis();
        String today = day.format(new Date(now));
        String yesterday = day.format(new Date(now - TimeUnit.DAYS.toMillis(1)));
        // An ended poll, an answered one without an end, and one whose window is today alone.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(device.app);
        // "ended" closed yesterday and "answered" already has answer "A", so "today" is the only
        // poll left to show.
        prefs.edit().putString("polls.polls.json.json.model",
                        "[" + poll("ended", "2020-01-01", yesterday) + ", " + poll("answered", "2020-01-01", null) + ", "
                                + poll("today", today, today) + "]")
                .putString("poll.answered.answer", "A").commit();

        // The first resume shows the player's tutorial instead.
        ActivityController<FullScreenPlayerActivity> player = Robolectric.buildActivity(FullScreenPlayerActivity.class).setup();
        DeviceSetup.settle();
        // The second resume is the one that asks for a poll.
        player.pause().resume();
        DeviceSetup.settle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("today?", shadowOf(dialog).getTitle().toString());
        // Item 1 is option "B", stored under "poll.today.answer".
        shadowOf(dialog).clickOnItem(1);
        DeviceSetup.settle();
        assertEquals("B", prefs.getString("poll.today.answer", null));
        assertEquals("Thanks for your answer!", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // Dialogs shown so far; the same count after another resume means the answered poll is not
        // offered again.
        int shown = ShadowDialog.getShownDialogs().size();
        player.pause().resume();
        DeviceSetup.settle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
