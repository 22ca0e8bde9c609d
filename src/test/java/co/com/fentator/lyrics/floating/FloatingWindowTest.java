/*
 * Robolectric tests of the floating lyrics window. Each test goes from the launcher, through song
 * rows, to the full screen player and back out. start sets the overlay permission and the shared
 * settings, then prepares the device and opens the launcher. play taps rows and builds the player
 * from the intent the app starts. leave and back run the player's stop and start, which show and
 * hide the window. window() finds the overlay among the WindowManager's views, and line() reads
 * the text of the singleton manager's component. Every controller opened is kept in a list, so
 * that end can close it.
 */
package co.com.fentator.lyrics.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import co.com.fentator.R;
import co.com.fentator.best.UAMPApplication;
import co.com.fentator.best.ui.FullScreenPlayerActivity;
import co.com.fentator.best.ui.NowPlayingActivity;
import co.com.fentator.commons.floating.FloatingWindowManager;
import co.com.fentator.lyrics.Lyrics;
import co.com.fentator.lyrics2.PlayerSettings;
import co.com.fentator.stubs.DeviceSetup;

/**
 * The floating lyrics window, from the start with the overlay permission granted as a user would:
 * MusicService sets it up, the player screen's stop shows it and its start hides it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FloatingWindowTest {
    /**
     * DeviceSetup's server is started once for the whole class, before any test prepares a device.
     */
    @BeforeClass
    public static void server() throws Exception {
        DeviceSetup.startServer();
    }

    /**
     * The menu item's id comes from co.com.fentator.best.R, while the window's own view ids come
     * from co.com.fentator.R.
     */
    private static final int WINDOW_ITEM = co.com.fentator.best.R.id.action_change_window_status;

    /**
     * Holds the launcher and every player built, so that end closes all of them, even after a
     * failed assertion.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private DeviceSetup device;
    private ActivityController<NowPlayingActivity> launcher;
    /**
     * Set by the test that destroys the service itself, so that end does not destroy it a second
     * time.
     */
    private boolean serviceEnded;

    /**
     * The overlay permission is granted (or not) before MusicService is created. PlayerSettings
     * and the library outlive a test (the first Application's preferences, an earlier test's
     * files), so the settings used here are put back and the library is read again.
     */
    private void start(boolean overlay) throws Exception {
        ShadowSettings.setCanDrawOverlays(overlay);
        PlayerSettings.getInstance().setShuffle(false);
        // Two tests switch these settings off partway through, so each start turns them back on.
        PlayerSettings.getInstance().setCfgBool("auto.show.component", true);
        PlayerSettings.getInstance().setCfgBool("setting.keep.screen.on", true);
        device = DeviceSetup.prepare();
        UAMPApplication.getMusicProvider(device.app).refresh(null);
        DeviceSetup.settle();
        launcher = device.openLauncher();
        opened.add(launcher);
    }

    /** Screens left open would go on moving the shared player's time from their own thread. */
    @After
    public void end() {
        // timeOffset is static and one test sets it to 10. It is reset here so that a failed
        // assertion cannot carry it into the next test.
        Lyrics.timeOffset = 0;
        for (ActivityController<?> controller : opened) {
            controller.close();
        }
        if (!serviceEnded) {
            device.service.destroy();
        }
    }

    private void tapRow(String title) {
        ListView list = (ListView) launcher.get().findViewById(co.com.fentator.best.R.id.list_view);
        // Only the rows laid out as children are searched. If the title is not among them, the
        // test fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(co.com.fentator.best.R.id.title);
            if (title.equals(text.getText().toString())) {
                // The child index i is passed as the adapter position. The two agree while the
                // list shows its first row at the top.
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                DeviceSetup.settle();
                // Intents sent to the service during the click are handed to it before the caller
                // goes on.
                device.deliverServiceIntents();
                return;
            }
        }
        fail("no row " + title);
    }

    /** Taps All music and the song, and opens the player the app starts over the launcher. */
    private ActivityController<FullScreenPlayerActivity> play(String title) {
        tapRow("All music");
        tapRow(title);
        // The started intent is the one the app launched when the song row was tapped.
        return open(shadowOf(device.app).getNextStartedActivity());
    }

    private ActivityController<FullScreenPlayerActivity> open(Intent intent) {
        // The launcher is paused before the player is built and stopped after it, the order
        // Android follows when one activity covers another.
        assertEquals(FullScreenPlayerActivity.class, device.activityFor(intent));
        launcher.pause();
        ActivityController<FullScreenPlayerActivity> player = Robolectric.buildActivity(FullScreenPlayerActivity.class, intent).setup();
        opened.add(player);
        launcher.stop();
        DeviceSetup.settle();
        return player;
    }

    private static void leave(ActivityController<FullScreenPlayerActivity> player) {
        // The player's stop is what shows the window. idle is used instead of settle, so the
        // song's position does not move.
        player.pause().stop();
        idle();
    }

    private static void back(ActivityController<FullScreenPlayerActivity> player) {
        // restart and then resume bring the player back to the front, which hides the window.
        player.restart().resume();
        idle();
    }

    /**
     * Runs what is due on the main thread without moving the device's clock, which the song's
     * position follows.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MediaControllerCompat.TransportControls controls(ActivityController<FullScreenPlayerActivity> player) {
        return MediaControllerCompat.getMediaController(player.get()).getTransportControls();
    }

    /** The floating window in the WindowManager, or null. */
    private View window() {
        WindowManager wm = (WindowManager) device.app.getSystemService(Context.WINDOW_SERVICE);
        View found = null;
        // The shadow lists every view added to the WindowManager. Only the view holding the
        // floating icon counts, and a second match fails the test.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(R.id.floating_component_image) != null) {
                assertNull("one window", found);
                found = view;
            }
        }
        return found;
    }

    private static SimpleLyricsComponent component() {
        // The service sets up the manager, and its component is cast to SimpleLyricsComponent,
        // whose content view is a TextView.
        return (SimpleLyricsComponent) FloatingWindowManager.getInstance().getComponent();
    }

    /** The component's line, shown or not. */
    private static String line() {
        return ((TextView) component().getContentView()).getText().toString();
    }

    private static Menu menu(FullScreenPlayerActivity player) {
        return toolbar(player.getWindow().getDecorView()).getMenu();
    }

    private static Toolbar toolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        // The loop condition checks instanceof on every pass, so a view that is not a group
        // returns null without a cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Toolbar found = toolbar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger down at (x, y), moved to (toX, toY) and lifted after the given time. */
    private static void touch(View view, float x, float y, float toX, float toY, long heldMs) {
        // All three events share the down time as their start. The move is stamped at half of
        // heldMs and the lift at the full heldMs, and they are sent straight to the view.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + heldMs / 2, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + heldMs, MotionEvent.ACTION_UP, toX, toY, 0));
        DeviceSetup.settle();
    }

    @Test
    public void theServiceSetsItUpAndItShowsTheLineWhenThePlayerStops() throws Exception {
        start(true);
        // With the permission granted, the service has put LyricsFloatingManager in place and its
        // component already has a view.
        assertTrue(FloatingWindowManager.getInstance() instanceof LyricsFloatingManager);
        assertNotNull(component().getContentView());

        ActivityController<FullScreenPlayerActivity> player = play("First Light");
        controls(player).seekTo(24000);
        idle();
        // While the player is in front, no window is added, even as the song plays.
        assertNull(window());

        leave(player);
        View window = window();
        assertNotNull(window);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        // Only the two flags are masked out of params.flags, so other flags the window may carry
        // do not affect the check.
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                params.flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED));
        assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
        float density = device.app.getResources().getDisplayMetrics().density;
        // The offsets are 7 dp and 20 dp, turned into pixels with the density and rounded.
        assertEquals(Math.round(7 * density), params.x);
        assertEquals(Math.round(20 * density), params.y);
        assertEquals("And so am I", line());

        back(player);
        assertNull(window());
    }

    @Test
    public void theLineFollowsTheLyricsState() throws Exception {
        start(true);
        ActivityController<FullScreenPlayerActivity> player = play("First Light");
        leave(player);
        // The window is already showing, so the seek is what it reacts to.
        controls(player).seekTo(0);
        idle();
        // Before the first line: the song's name. Synced and playing: the screen stays on.
        assertEquals("First Light (Ana Lua)", line());
        assertTrue(component().getContentView().getKeepScreenOn());

        controls(player).seekTo(24000);
        idle();
        assertEquals("And so am I", line());
        // With an offset of 10, the 24 s seek reads as a later time. The line shown is the one the
        // plain clock only reaches after 32 s.
        Lyrics.timeOffset = 10;
        controls(player).seekTo(24000);
        idle();
        assertEquals("A bicycle goes by", line());
        Lyrics.timeOffset = 0;

        // Playing on, the player's clock moves the time, and the line follows it.
        controls(player).seekTo(32000);
        idle();
        assertEquals("And so am I", line());
        // The player's clock runs on its own thread in real time. This loop polls for at most 100
        // × 100 ms, about 10 s, idling the main thread after each sleep.
        for (int i = 0; i < 100 && !line().equals("A bicycle goes by"); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("A bicycle goes by", line());

        // Paused, the line goes blank and the screen is no longer kept on.
        controls(player).pause();
        idle();
        assertEquals("", line());
        assertFalse(component().getContentView().getKeepScreenOn());

        // With the setting off, the screen is not kept on even while synced lyrics are playing.
        PlayerSettings.getInstance().setCfgBool("setting.keep.screen.on", false);
        controls(player).play();
        controls(player).seekTo(24000);
        idle();
        assertEquals("And so am I", line());
        assertFalse(component().getContentView().getKeepScreenOn());
        PlayerSettings.getInstance().setCfgBool("setting.keep.screen.on", true);

        // The next songs in All music: lyrics without times, then synced ones.
        controls(player).skipToNext();
        idle();
        // Lyrics without times show the title with a note, and they do not keep the screen on.
        assertEquals("Luz de Faro (Lyrics without times)", line());
        assertFalse(component().getContentView().getKeepScreenOn());

        // Hidden, the window hears no player: the line stays as it was.
        back(player);
        controls(player).skipToNext();
        idle();
        assertEquals("Luz de Faro (Lyrics without times)", line());
        leave(player);
        // When shown again, the window picks up the song that is now current, which is synced,
        // before its first line.
        assertEquals("Marea (Los Faros)", line());
        assertTrue(component().getContentView().getKeepScreenOn());

        // A song without lyrics: the title with the note.
        controls(player).skipToNext();
        // Two skips reach the song that has no lyrics.
        controls(player).skipToNext();
        idle();
        assertEquals("Silent Tide (No lyrics available)", line());
    }

    @Test
    public void withAutoShowOffLeavingThePlayerDismissesIt() throws Exception {
        start(true);
        ActivityController<FullScreenPlayerActivity> player = play("First Light");
        // The setting is switched off while the player is in front, and only leaving it is
        // checked.
        PlayerSettings.getInstance().setCfgBool("auto.show.component", false);
        leave(player);
        assertNull(window());

        // Leaving by back dismisses it too, auto show on or off.
        PlayerSettings.getInstance().setCfgBool("auto.show.component", true);
        back(player);
        // Back is pressed on the restored player, and then it is stopped.
        player.get().onBackPressed();
        leave(player);
        assertNull(window());
    }

    @Test
    public void theMenuItemSwitchesToTheWindowAndClosesThePlayer() throws Exception {
        start(true);
        ActivityController<FullScreenPlayerActivity> player = play("First Light");
        assertTrue(menu(player.get()).findItem(WINDOW_ITEM).isVisible());

        // The switch holds even with auto show off.
        PlayerSettings.getInstance().setCfgBool("auto.show.component", false);
        // The action is handled, which finishes the player and adds the window at once, with auto
        // show off.
        assertTrue(menu(player.get()).performIdentifierAction(WINDOW_ITEM, 0));
        assertTrue(player.get().isFinishing());
        assertNotNull(window());
        player.pause().stop();
        DeviceSetup.settle();
        // Stopping the finished player does not take the window away.
        assertNotNull(window());
    }

    @Test
    public void tappingOpensThePlayerDraggingMovesClosingRearmsAndTheServiceEndRemovesIt() throws Exception {
        start(true);
        ActivityController<FullScreenPlayerActivity> player = play("First Light");
        leave(player);
        // The window's current position is recorded, so that the drag below can be measured from
        // it.
        View icon = window().findViewById(R.id.floating_component_image);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window().getLayoutParams();
        int x = params.x;
        int y = params.y;

        // A drag of (100, 50) on the icon moves the window by the same amount and does not open
        // the player.
        touch(icon, 10, 10, 110, 60, 100);
        assertEquals(x + 100, ((WindowManager.LayoutParams) window().getLayoutParams()).x);
        assertEquals(y + 50, ((WindowManager.LayoutParams) window().getLayoutParams()).y);
        assertNull(shadowOf(device.app).getNextStartedActivity());

        // A short touch on the line content starts the player's intent. Building that player hides
        // the window.
        touch(window().findViewById(R.id.lyrics_content), 10, 10, 10, 10, 50);
        Intent intent = shadowOf(device.app).getNextStartedActivity();
        assertEquals(FullScreenPlayerActivity.class, device.activityFor(intent));
        ActivityController<FullScreenPlayerActivity> reopened = Robolectric.buildActivity(FullScreenPlayerActivity.class, intent).setup();
        this.opened.add(reopened);
        DeviceSetup.settle();
        assertNull(window());
        leave(reopened);

        // A long press closes it: the service hears it and the window is built again, in its place.
        View closed = window();
        // The press is held past the long-press timeout, and the window is removed.
        touch(closed.findViewById(R.id.floating_component_image), 10, 10, 10, 10, ViewConfiguration.getLongPressTimeout() + 100);
        assertNull(window());
        back(reopened);
        leave(reopened);
        // Leaving the player again adds a new view, which keeps the dragged x position.
        assertNotSame(closed, window());
        assertEquals(x + 100, ((WindowManager.LayoutParams) window().getLayoutParams()).x);

        // Destroying the service removes the window. serviceEnded tells end not to destroy it
        // again.
        device.service.destroy();
        serviceEnded = true;
        assertNull(window());
    }

    @Test
    public void withoutThePermissionNothingIsSetUp() throws Exception {
        start(false);
        // Without the overlay permission, no component is set up.
        assertNull(FloatingWindowManager.getInstance().getComponent());
        ActivityController<FullScreenPlayerActivity> player = play("First Light");
        // The switch item is hidden, and leaving the player adds no window.
        assertFalse(menu(player.get()).findItem(WINDOW_ITEM).isVisible());
        leave(player);
        assertNull(window());
    }

    @Test
    public void switchingWithNoSongPlayingShowsNothing() throws Exception {
        start(true);
        // The player is opened from a plain intent, with no song tapped.
        ActivityController<FullScreenPlayerActivity> player = open(new Intent(device.app, FullScreenPlayerActivity.class));
        assertTrue(menu(player.get()).performIdentifierAction(WINDOW_ITEM, 0));
        player.pause().stop();
        DeviceSetup.settle();
        assertNotNull(window());
        // The window still shows, with an empty line, since nothing is playing.
        assertEquals("", line());
    }
}
