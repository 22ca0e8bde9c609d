/*
 * Robolectric tests of the lyrics toolbar in FullScreenPlayerActivity, on a 360 × 640 dp screen.
 * The tests use LyricsScreenTest's prepare, open, rows, tap and end helpers. Each test opens First
 * Light and taps play/pause, moves the seek bar to pick a time, then taps toolbar buttons. It
 * checks the Lyrics that the MusicPlayer singleton holds, which layout rows are visible, and the
 * dialogs, toasts, clipboard and saved file. LyricsScreenTest.end runs after every test to release
 * what the screen set up.
 */
package co.com.fentator.lyrics.toolbar;

import static co.com.fentator.best.ui.LyricsScreenTest.open;
import static co.com.fentator.best.ui.LyricsScreenTest.prepare;
import static co.com.fentator.best.ui.LyricsScreenTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import co.com.fentator.best.R;
import co.com.fentator.best.ui.FullScreenPlayerActivity;
import co.com.fentator.best.ui.LyricsScreenTest;
import co.com.fentator.lyrics.Lyrics;
import co.com.fentator.lyrics2.PlayerSettings;
import co.com.fentator.player.MusicPlayer;
import co.com.fentator.stubs.DeviceSetup;

/** The lyrics toolbar of the player screen, on First Light paused at a chosen time. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
public class LyricsToolbarTest {
    /**
     * The order is kept, so shown() returns the visible ids in this order and can be compared with
     * Arrays.asList.
     */
    private static final int[] LAYOUTS = {R.id.layout_tools, R.id.layout_time_tools, R.id.layout_line_tools,
            R.id.layout_insert_time, R.id.edit_time_button_layout, R.id.lyrics_show_next};

    private DeviceSetup device;
    private FullScreenPlayerActivity player;
    /**
     * The Robolectric system clipboard, which copy fills and paste reads.
     */
    private ClipboardManager clipboard;

    @BeforeClass
    public static void server() throws Exception {
        DeviceSetup.startServer();
    }

    @After
    public void release() {
        LyricsScreenTest.end();
    }

    @Before
    public void start() throws Exception {
        device = prepare();
        clipboard = (ClipboardManager) device.app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void play() {
        player = open(device, "First Light");
        tap(R.id.play_pause);
    }

    private void tap(int... ids) {
        // Ids are tapped in the order given, so a call can open the panel and then press a button
        // inside it.
        for (int id : ids) {
            LyricsScreenTest.tap(player.findViewById(id));
        }
    }

    /** Moves the seek bar, which sets the player's time. */
    private void at(int seconds) {
        ((SeekBar) player.findViewById(R.id.seekBar1)).setProgress(seconds * 1000);
        DeviceSetup.settle();
    }

    private static Lyrics lyrics() {
        // Read from the MusicPlayer singleton on every call, rather than kept from the start.
        return MusicPlayer.getInstance().getLyrics();
    }

    /** Which of LAYOUTS the toolbar shows. */
    private List<Integer> shown() {
        List<Integer> shown = new ArrayList<>();
        for (int id : LAYOUTS) {
            if (player.findViewById(id).getVisibility() == View.VISIBLE) {
                shown.add(id);
            }
        }
        return shown;
    }

    private static AlertDialog dialog() {
        // The most recent dialog shown, whichever action opened it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(int button) {
        dialog().getButton(button).performClick();
        DeviceSetup.settle();
    }

    private static void choose(int item) {
        shadowOf(dialog()).clickOnItem(item);
        DeviceSetup.settle();
    }

    /** The toast an action shows (ToastHelper drops toasts within 2 s of the last). */
    private static String toast(Runnable action) {
        // Setting the last toast time to 0 places it far in the past, so the action's toast is not
        // dropped.
        ReflectionHelpers.setStaticField(ToastHelper.class, "lastToastTime", 0L);
        action.run();
        return ShadowToast.getTextOfLatestToast();
    }

    private void paste(String text) {
        // Paste is inside the panel, so the panel is opened first.
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
        tap(R.id.lyrics_hide_show_tools, R.id.lyrics_paste);
    }

    /** The toggle opens and closes the panel, only with a song; the tutorial shows once. */
    @Test
    public void toggleOpensThePanelAndTheTutorialOnce() {
        // With no song open, the toggle does nothing and the panel stays hidden.
        player = Robolectric.buildActivity(FullScreenPlayerActivity.class).setup().get();
        tap(R.id.lyrics_hide_show_tools);
        assertFalse(player.findViewById(R.id.edit_tools).isShown());
        play();
        View panel = player.findViewById(R.id.edit_tools);
        assertFalse(panel.isShown());
        tap(R.id.lyrics_hide_show_tools);
        assertTrue(panel.isShown());
        // The first opening shows the tutorial dialog.
        assertEquals("Download and delete", shadowOf(dialog()).getTitle().toString());
        // Opening the panel again later adds no dialog, as the count check below shows.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(R.id.lyrics_hide_show_tools);
        assertFalse(panel.isShown());
        tap(R.id.lyrics_hide_show_tools);
        assertTrue(panel.isShown());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Lyrics not loaded yet: the refresh goes on and hides the line counter.
        Lyrics loaded = lyrics();
        MusicPlayer.getInstance().setLyrics(null);
        ((LyricsToolbar) ReflectionHelpers.getField(player, "lyricsToolbar")).refreshViews();
        assertEquals(View.GONE, player.findViewById(R.id.lyrics_show_next).getVisibility());
        // The lyrics are put back, so that teardown sees the player as it was.
        MusicPlayer.getInstance().setLyrics(loaded);
    }

    /** Sync mode shows its row only; it moves every time by SYNC_STEP and fits the first and last line. */
    @Test
    public void syncModeMovesAndFitsTheTimes() {
        play();
        at(20);
        tap(R.id.lyrics_hide_show_tools, R.id.lyrics_sync);
        assertEquals(Arrays.asList(R.id.layout_tools, R.id.layout_time_tools, R.id.edit_time_button_layout), shown());
        // The backward button adds SYNC_STEP: the first line goes from 5.0 to 5.5, and the toast
        // reports +0.5 s.
        assertEquals("Times moved by 0.5 s", toast(() -> tap(R.id.lyrics_sync_backward)));
        assertEquals(5.5, lyrics().getLineTime(0), 1e-9);
        assertEquals("Times moved by -0.5 s", toast(() -> tap(R.id.lyrics_sync_forward)));
        // Two forward taps take 5.5 back to 5.0 and then to 4.5.
        tap(R.id.lyrics_sync_forward);
        assertEquals(4.5, lyrics().getLineTime(0), 1e-9);

        assertEquals("First line set at 20.0 s", toast(() -> tap(R.id.lyrics_set_first_line)));
        assertEquals(Arrays.asList(20.0, 57.0), Arrays.asList(lyrics().getLineTime(0), lyrics().getLineTime(7)));
        at(95);
        assertEquals("Last line set at 95.0 s", toast(() -> tap(R.id.lyrics_set_last_line)));
        assertEquals(Arrays.asList(20.0, 95.0), Arrays.asList(lyrics().getLineTime(0), lyrics().getLineTime(7)));
    }

    /**
     * The line playing is replaced (every equal line, or this one,
     * with empty text too) or deleted; each change is drawn at once and keeps the line tools open,
     * while a reload from the file closes them; the player deletes the line at the time it is given.
     */
    @Test
    public void editLineModeReplacesAndDeletesLines() {
        play();
        at(15);
        tap(R.id.lyrics_hide_show_tools, R.id.lyrics_edit_lines);
        // Line mode shows the button row together with the line tools.
        assertEquals(Arrays.asList(R.id.layout_tools, R.id.layout_line_tools, R.id.edit_time_button_layout), shown());
        tap(R.id.lyrics_edit_line_2);
        TextView field = (TextView) dialog().findViewById(R.id.edit_lyrics_dialog_line);
        assertEquals("First light, first light", field.getText().toString());
        field.setText("Dawn");
        // The negative button replaces every line equal to this one: row 7 and the list's row 2
        // both read Dawn.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Dawn", rows(player).get(7));
        ListView list = (ListView) player.findViewById(R.id.lyrics_content);
        // The list's own child view already shows the new text, without a reload.
        assertEquals("Dawn", ((TextView) list.getChildAt(2).findViewById(R.id.lyrics_native)).getText().toString());

        at(19);
        tap(R.id.lyrics_edit_line_2);
        ((TextView) dialog().findViewById(R.id.edit_lyrics_dialog_line)).setText("");
        // The neutral button changes only the line playing at 19 s, which is row 3, and an empty
        // text is accepted.
        answer(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("Dawn", "", "And so am I"), rows(player).subList(2, 5));
        // Deleting removes that empty row, and the line tools stay open.
        tap(R.id.lyrics_delete_line);
        assertEquals(Arrays.asList("Dawn", "And so am I"), rows(player).subList(2, 4));
        assertEquals(Arrays.asList(R.id.layout_tools, R.id.layout_line_tools, R.id.edit_time_button_layout), shown());

        // The reload brings row 2 back from the file and closes the panel rows.
        tap(R.id.lyrics_hide_show_tools, R.id.lyrics_translate);
        assertEquals("First light, first light", rows(player).get(2));
        assertEquals(Arrays.asList(R.id.edit_time_button_layout, R.id.lyrics_show_next), shown());
        // The player deletes the line playing at 5 s, the first one, so the second line moves up
        // to index 0.
        MusicPlayer.getInstance().deleteLineAt(5);
        assertEquals("A kettle starts to sing", lyrics().getLineText(0));
    }

    /** Edit-time mode hides its own button row, clears the times from the line playing on and stamps them. */
    @Test
    public void editTimeModeClearsAndStampsTimes() {
        play();
        at(10);
        tap(R.id.lyrics_hide_show_tools, R.id.lyrics_edit_time);
        // Edit-time mode shows its insert row without the button row.
        assertEquals(Arrays.asList(R.id.layout_tools, R.id.layout_insert_time), shown());
        tap(R.id.lyrics_clear_time);
        assertEquals(0, lyrics().findLineIndex(100));
        // Each stamp goes to the line after the last timed one: 10 s to the kettle line, then 12 s
        // to the next. The line after that stays untimed.
        tap(R.id.set_line_time_button);
        at(12);
        tap(R.id.set_line_time_button);
        assertEquals(Arrays.asList("[00:05.00]The window turns to gold", "[00:10.00]A kettle starts to sing",
                "[00:12.00]First light, first light", "The street is waking slow"),
                Arrays.asList(lyrics().getText().split("\n")).subList(0, 4));
    }

    /**
     * Copy puts the lyrics on the clipboard; paste offers its choices;
     * lyrics without timed text take the text at once; an empty clipboard, or one without text,
     * pastes nothing.
     */
    @Test
    public void copyAndPaste() {
        play();
        // The paste button is hidden until the panel is opened.
        assertFalse(player.findViewById(R.id.lyrics_paste).getVisibility() == View.VISIBLE);
        tap(R.id.lyrics_hide_show_tools);
        assertEquals("Lyrics of First Light copied to the clipboard.", toast(() -> tap(R.id.lyrics_copy)));
        assertEquals(lyrics().getText(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(player.findViewById(R.id.lyrics_paste2).getVisibility() == View.VISIBLE);
        assertFalse(player.findViewById(R.id.lyrics_show_next).getVisibility() == View.VISIBLE);

        paste("Uno\nDos");
        // The first choice keeps the old times by position, 5.00 and 9.50, and drops the lines
        // past the pasted ones.
        choose(0);
        assertEquals("[00:05.00]Uno\n[00:09.50]Dos\n", lyrics().getText());
        tap(R.id.lyrics_hide_show_tools, R.id.lyrics_translate);
        assertEquals(Arrays.asList("Uno", "Dos"), rows(player));

        at(0);
        // Clearing at 0 removes every time, so the lyrics no longer hold any timed text.
        tap(R.id.lyrics_hide_show_tools, R.id.lyrics_edit_time, R.id.lyrics_clear_time);
        AlertDialog before = dialog();
        paste("[00:03.00]Tres");
        // With no timed text, the paste takes the text at once and opens no new dialog.
        assertEquals(before, dialog());
        assertEquals(Arrays.asList("Tres"), rows(player));

        // Choosing to keep times with an empty clipboard text leaves no rows.
        paste("");
        choose(0);
        assertTrue(rows(player).isEmpty());
        // A clipboard that holds only a URI, and then an empty one, both leave the rows empty.
        clipboard.setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://media/external/images/1")));
        tap(R.id.lyrics_hide_show_tools, R.id.lyrics_paste);
        clipboard.clearPrimaryClip();
        tap(R.id.lyrics_hide_show_tools, R.id.lyrics_paste);
        assertTrue(rows(player).isEmpty());
    }

    /** Save writes a file beside the song, read back as the current lyric; delete asks, removes it, shows the next; pasted lyrics have no file to delete. */
    @Test
    public void saveWritesAFileAndDeleteRemovesIt() throws Exception {
        // Auto download is turned off for this test.
        PlayerSettings.getInstance().setCfgBool("setting.auto.download.on", false);
        play();
        paste("[00:01.00]Hola");
        // The second choice leaves the lyrics as the pasted text, as the saved file shows. Pasted
        // lyrics have no file, so delete is hidden.
        choose(1);
        assertFalse(player.findViewById(R.id.lyrics_delete).getVisibility() == View.VISIBLE);
        MusicPlayer.getInstance().deleteCurrentLyric();
        tap(R.id.lyrics_hide_show_tools);
        assertEquals("Lyrics saved.", toast(() -> tap(R.id.lyrics_save)));
        // The file is written in the song's folder as first_light.lrc.
        File saved = new File(new File(device.track("First Light").path).getParentFile(), "first_light.lrc");
        assertEquals("[00:01.00]Hola\n", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        // The counter shows two lyrics now found for the song, with the saved one current.
        assertEquals(" 2/2 ", ((TextView) player.findViewById(R.id.lyrics_show_next)).getText().toString());

        tap(R.id.lyrics_delete);
        assertEquals("Delete this lyric file?", shadowOf(dialog()).getMessage().toString());
        // Confirming removes the file, and the next lyric takes its place, with its first row
        // shown.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(saved.exists());
        assertEquals("The window turns to gold", rows(player).get(0));
    }
}
