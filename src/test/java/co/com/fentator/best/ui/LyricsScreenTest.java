/*
 * Drives the lyrics view of the full-screen player under Robolectric and checks what each lyric
 * row draws. The screen is reached as a user reaches it, from the launcher's All music list. The
 * static helpers are public so other tests can reuse them. prepare rebinds PlayerSettings and
 * waits for the music library, open taps through the launcher and builds the player it starts, and
 * rows and highlighted read back each row's text and highlight. Tests write or delete lyric files
 * beside a track before opening it, so the player finds them when the screen opens. The settings
 * singleton is cleared after each test so that a later test binds fresh settings.
 */
package co.com.fentator.best.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.media.session.MediaControllerCompat;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import co.com.fentator.best.R;
import co.com.fentator.lyrics2.PlayerSettings;
import co.com.fentator.music.MusicProvider;
import co.com.fentator.player.MusicPlayer;
import co.com.fentator.stubs.DeviceSetup;

/** The lyrics shown with the music on the player screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
public class LyricsScreenTest {

    /**
     * DeviceSetup's server is started once for the class, before any test calls prepare.
     */
    @BeforeClass
    public static void server() throws Exception {
        DeviceSetup.startServer();
    }

    /**
     * PlayerSettings outlives a test's Application: as in a new process, it is bound to this one's
     * preferences, and the test waits for the library to be read.
     */
    public static DeviceSetup prepare() throws Exception {
        // Without clearing the singleton first, init could leave settings bound to an earlier
        // test's Application.
        end();
        PlayerSettings.init(RuntimeEnvironment.getApplication());
        DeviceSetup device = DeviceSetup.prepare();
        AtomicBoolean read = new AtomicBoolean();
        // The refresh reports only through its callback, so a flag carries the result back to this
        // thread.
        MusicProvider.getInstance(device.app).refresh(ok -> read.set(ok));
        // Polls at most 50 times with 200 ms of settling each, about 10 s in all, and stops as
        // soon as the refresh reports true.
        for (int i = 0; i < 50 && !read.get(); i++) {
            DeviceSetup.settle(Duration.ofMillis(200));
        }
        // Fails both when the refresh reported false and when it never reported in time.
        assertTrue(read.get());
        return device;
    }

    @After
    public void release() {
        end();
    }

    /** Leaves the settings this test changed to no later test: its Application binds new ones. */
    public static void end() {
        ReflectionHelpers.setStaticField(PlayerSettings.class, "instance", null);
    }

    /** Taps the song in All music and opens the player screen that the tap starts. */
    public static FullScreenPlayerActivity open(DeviceSetup device, String title) {
        NowPlayingActivity launcher = device.openLauncher().get();
        // The taps run in order: the All music row opens that list, then the song's row starts it.
        for (String row : new String[]{"All music", title}) {
            ListView list = launcher.findViewById(R.id.list_view);
            // The search has no bound, so the row must be in the adapter or getView is asked for
            // an index past its end.
            int i = 0;
            while (!row.equals(text(list.getAdapter().getView(i, null, list), R.id.title))) {
                i++;
            }
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            DeviceSetup.settle();
        }
        // The tap only records the started intent, because Robolectric launches no activity
        // itself, so the player is built from that intent here.
        FullScreenPlayerActivity player = Robolectric.buildActivity(FullScreenPlayerActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        DeviceSetup.settle();
        // Service intents are delivered only after the player is set up and settled.
        device.deliverServiceIntents();
        return player;
    }

    public static void tap(View view) {
        // Settling after the click lets the work the click posts run before the caller checks
        // anything.
        view.performClick();
        DeviceSetup.settle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View row(FullScreenPlayerActivity player, int i) {
        // A fresh row view is built from the adapter rather than read from the list's children, so
        // rows scrolled off screen can be read too.
        ListView list = player.findViewById(R.id.lyrics_content);
        return list.getAdapter().getView(i, null, list);
    }

    /** Each line shown: its text, then " || " and the translation column when that is shown. */
    public static List<String> rows(FullScreenPlayerActivity player) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((ListView) player.findViewById(R.id.lyrics_content)).getCount(); i++) {
            View row = row(player, i);
            // The translation column counts only when VISIBLE, so an untranslated row yields its
            // plain text.
            boolean translated = row.findViewById(R.id.lyrics_translation).getVisibility() == View.VISIBLE;
            rows.add(text(row, R.id.lyrics_native) + (translated ? " || " + text(row, R.id.lyrics_translation) : ""));
        }
        return rows;
    }

    /** The rows drawn in the highlighted style. */
    private static List<Integer> highlighted(FullScreenPlayerActivity player) {
        // The highlight colour is read from the style itself, so the check follows the style if
        // its colour changes.
        int color = new TextAppearanceSpan(player, R.style.LyricsText_Highlighted).getTextColor().getDefaultColor();
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < rows(player).size(); i++) {
            Spanned text = (Spanned) ((TextView) row(player, i).findViewById(R.id.lyrics_native)).getText();
            // Every span with that colour adds the row's index, so a row appears once per matching
            // span.
            for (TextAppearanceSpan span : text.getSpans(0, text.length(), TextAppearanceSpan.class)) {
                if (span.getTextColor().getDefaultColor() == color) {
                    rows.add(i);
                }
            }
        }
        return rows;
    }

    private static long position(FullScreenPlayerActivity player) {
        return MediaControllerCompat.getMediaController(player).getPlaybackState().getPosition();
    }

    private static File file(DeviceSetup device, String song, String name) {
        // Lyric files sit in the same folder as the track's audio file.
        return new File(new File(device.track(song).path).getParentFile(), name);
    }

    /** The current line is highlighted as the time moves and kept in view; a tap seeks there. */
    @Test
    public void syncedLyricsFollowTheMusicAndATapSeeks() throws Exception {
        DeviceSetup device = prepare();
        StringBuilder lrc = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            lrc.append(String.format("[00:%02d.00]Line %d\n", i + 10, i));
        }
        Files.write(file(device, "Silent Tide", "Silent Tide.lrc").toPath(), lrc.toString().getBytes("UTF-8"));
        FullScreenPlayerActivity player = open(device, "Silent Tide");
        tap(player.findViewById(R.id.play_pause));
        assertEquals(40, rows(player).size());
        // Before the first line's time, no row is highlighted.
        assertTrue(highlighted(player).isEmpty());

        SeekBar seekBar = player.findViewById(R.id.seekBar1);
        seekBar.setProgress(12500);
        DeviceSetup.settle();
        assertEquals(List.of(2), highlighted(player));
        seekBar.setProgress(40000);
        DeviceSetup.settle();
        assertEquals(List.of(30), highlighted(player));
        ListView list = player.findViewById(R.id.lyrics_content);
        // The list has scrolled so that row 30 is in view and row 20 is above the top.
        assertTrue(list.getFirstVisiblePosition() > 20 && list.getLastVisiblePosition() >= 30);

        // Child 0 is the first visible row, and tapping it must highlight that row and seek to 10
        // + line seconds, for example row 25 to 35000 ms.
        int line = list.getFirstVisiblePosition();
        tap(list.getChildAt(0).findViewById(R.id.lyrics_native));
        assertEquals(List.of(line), highlighted(player));
        assertEquals((line + 10) * 1000, position(player));
    }

    /** A tapped line is highlighted at once and playback goes to its own time. */
    @Test
    public void aTappedLineIsWherePlaybackGoes() throws Exception {
        FullScreenPlayerActivity player = open(prepare(), "First Light");
        tap(player.findViewById(R.id.play_pause));
        int line = rows(player).indexOf("A kettle starts to sing");
        ListView list = player.findViewById(R.id.lyrics_content);
        // List children are only the rows on screen, so the child index is the row index minus the
        // first visible position.
        list.getChildAt(line - list.getFirstVisiblePosition()).findViewById(R.id.lyrics_native).performClick();
        // This is checked before settling because the highlight moves at the tap itself, not when
        // playback reports the new position.
        assertEquals(List.of(line), highlighted(player));
        DeviceSetup.settle();
        // 9500 ms is the time of this line in First Light's lyric file.
        assertEquals(9500, position(player));
        assertEquals(List.of(line), highlighted(player));
    }

    /** A song with two lyric files counts them on the button, which moves to the next. */
    @Test
    public void severalFilesShowACounterThatMovesToTheNext() throws Exception {
        FullScreenPlayerActivity player = open(prepare(), "Marea");
        TextView counter = player.findViewById(R.id.lyrics_show_next);
        // The counter shows position over total, padded with a space on each side.
        assertEquals(" 1/2 ", counter.getText().toString());
        List<String> first = rows(player);
        tap(counter);
        assertEquals(" 2/2 ", counter.getText().toString());
        assertNotEquals(first, rows(player));
        // A second tap wraps back to the first file and shows its rows again.
        tap(counter);
        assertEquals(" 1/2 ", counter.getText().toString());
        assertEquals(first, rows(player));
    }

    /** A song without a lyric file shows the placeholder (auto download off). */
    @Test
    public void noLyricFileShowsThePlaceholder() throws Exception {
        DeviceSetup device = prepare();
        // The setting is changed before the screen opens, so it is in force when the player looks
        // for lyrics.
        PlayerSettings.getInstance().setCfgBool("setting.auto.download.on", false);
        FullScreenPlayerActivity player = open(device, "Silent Tide");
        assertEquals(List.of("No local lyrics found."), rows(player));
        // The placeholder comes with an error state on the player's lyrics, unlike the empty file
        // tested below.
        assertTrue(MusicPlayer.getInstance().getLyrics().isError());
    }

    /**
     * Tried as a new user would: an empty lyric file shows no line and no error; a file without
     * times shows its plain lines, none highlighted, and a tap on one does not seek.
     */
    @Test
    public void emptyOrUntimedFilesShowAsPlainText() throws Exception {
        DeviceSetup device = prepare();
        // A zero-byte lyric file is written.
        Files.write(file(device, "Silent Tide", "Silent Tide.lrc").toPath(), new byte[0]);
        FullScreenPlayerActivity player = open(device, "Silent Tide");
        assertTrue(rows(player).isEmpty());
        // An empty file gives no rows and no error state.
        assertFalse(MusicPlayer.getInstance().getLyrics().isError());

        player = open(device, "Luz de Faro");
        tap(player.findViewById(R.id.play_pause));
        assertEquals("Luz de faro, canción del mar", rows(player).get(0));
        assertTrue(highlighted(player).isEmpty());
        // The position is taken before the tap, so an unchanged position afterwards means the tap
        // did not seek.
        long position = position(player);
        tap(row(player, 2).findViewById(R.id.lyrics_native));
        assertEquals(position, position(player));
    }

    /**
     * Translations show in their own column; edit-time mode shows each line whole; the
     * translate button reads the lyric again into two columns.
     */
    @Test
    public void translationsShowInTheirColumn() throws Exception {
        DeviceSetup device = prepare();
        // Deleting marea.1.lrc leaves Marea with a single file, and it carries translations.
        Files.delete(file(device, "Marea", "marea.1.lrc").toPath());
        FullScreenPlayerActivity player = open(device, "Marea");
        assertEquals("Sube la marea || The tide comes in", rows(player).get(0));
        tap(player.findViewById(R.id.lyrics_hide_show_tools));
        tap(player.findViewById(R.id.lyrics_edit_time));
        // In edit-time mode the translation is joined into the native text with " | ", and the
        // translation column is hidden.
        assertEquals("Sube la marea | The tide comes in", rows(player).get(0));
        tap(player.findViewById(R.id.lyrics_hide_show_tools));
        tap(player.findViewById(R.id.lyrics_translate));
        // After translate, row 1 is shown in two columns again.
        assertEquals("Baja la marea || The tide goes out", rows(player).get(1));
    }

    /** A pinch scales the text, clamped, and stores it; the screen stays on while synced lyrics play. */
    @Test
    public void pinchZoomAndKeepScreenOn() throws Exception {
        FullScreenPlayerActivity player = open(prepare(), "First Light");
        ListView list = player.findViewById(R.id.lyrics_content);
        // The song starts playing on open with synced lyrics, so the list keeps the screen on.
        assertTrue(list.getKeepScreenOn());
        int move = MotionEvent.ACTION_MOVE;
        // OR-ing 0x100 puts pointer index 1 into the action's index bits, so the second finger is
        // the one going down and, at the end, up.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 0x100, move, move, move, MotionEvent.ACTION_POINTER_UP | 0x100};
        // Finger distance grows from 100 to 750 px, a 7.5-fold spread, yet the stored factor below
        // is 2.5, so the scale is clamped.
        int[] spans = {100, 100, 250, 500, 750, 750};
        for (int i = 0; i < actions.length; i++) {
            // The first event carries one finger and every later one carries two.
            list.dispatchTouchEvent(pinch(actions[i], i == 0 ? 1 : 2, spans[i]));
            // The painter takes one step of scale per 100 ms.
            DeviceSetup.settle(Duration.ofMillis(150));
            // Real time passes as well as settled time, so each event leaves more than one 100 ms
            // step whichever clock the painter reads.
            Thread.sleep(150);
        }
        DeviceSetup.settle();
        // The scale is stored in PlayerSettings and applied to row text as a RelativeSizeSpan of
        // the same factor.
        assertEquals(2.5f, PlayerSettings.getInstance().getScaleFactor(), 1e-6);
        Spanned text = (Spanned) ((TextView) row(player, 0).findViewById(R.id.lyrics_native)).getText();
        assertEquals(2.5f, text.getSpans(0, text.length(), RelativeSizeSpan.class)[0].getSizeChange(), 1e-6);

        tap(player.findViewById(R.id.play_pause));
        // Pausing clears keep-screen-on.
        assertFalse(list.getKeepScreenOn());
        PlayerSettings.getInstance().setCfgBool("setting.keep.screen.on", false);
        tap(player.findViewById(R.id.play_pause));
        // With the setting off, playing again leaves the screen free to turn off.
        assertFalse(list.getKeepScreenOn());
    }

    /**
     * Builds an event whose pointers sit at y 100, centred on x 200 and span pixels apart; for
     * span 100, x is 150 and 250, or only 150 with one finger.
     */
    private static MotionEvent pinch(int action, int fingers, int span) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 200 + (i == 0 ? -span : span) / 2f;
            at[i].y = 100;
        }
        // Down time and event time are both set to now, in the uptime clock that touch events use.
        long now = android.os.SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
