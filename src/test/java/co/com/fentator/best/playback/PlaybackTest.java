/*
 * Drives playback end to end on a Robolectric device: rows are tapped in the launcher, the player
 * screen is built from the intent the tap started, and intents sent to services are delivered by
 * hand after each step. The static helpers start, close, play, tap, controller, state, text, queue
 * and drag take the device and the list of opened controllers as arguments, so CastTest uses them
 * too. setUp starts a fresh device and tearDown closes every opened screen before destroying the
 * service. The tests then check the media session's state, queue, metadata and actions, the
 * MusicPlayer singleton, the notification, the broadcasts and the service's stop delay.
 */
package co.com.fentator.best.playback;

import static android.support.v4.media.session.PlaybackStateCompat.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import co.com.fentator.best.MusicService;
import co.com.fentator.best.R;
import co.com.fentator.best.UAMPApplication;
import co.com.fentator.best.player.PlaybackState;
import co.com.fentator.best.ui.FullScreenPlayerActivity;
import co.com.fentator.best.utils.AutoExtras;
import co.com.fentator.best.utils.MediaExtras;
import co.com.fentator.lyrics.SongInfo;
import co.com.fentator.lyrics2.PlayerSettings;
import co.com.fentator.player.MusicPlayer;
import co.com.fentator.player.PlayerListener;
import co.com.fentator.stubs.DeviceSetup;

/** Playing music, from a tap in the list through the player and MusicService. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PlaybackTest {
    /**
     * Controllers of every activity this test opened, in order; play and reopen append one and
     * return the last.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();
    DeviceSetup device;
    FullScreenPlayerActivity player;

    @BeforeClass
    public static void server() throws Exception {
        DeviceSetup.startServer();
    }

    @Before
    public void setUp() throws Exception {
        device = start(false);
    }

    /** A player screen left open would move the shared MusicPlayer's time from its own thread. */
    @After
    public void tearDown() {
        close(opened, device);
    }

    /** The library singleton, read by an earlier test from that test's files, is read again. */
    static DeviceSetup start(boolean shuffle) throws Exception {
        // Shuffle lives in the PlayerSettings singleton, which keeps it across tests, so every
        // start sets it before the device is prepared.
        PlayerSettings.getInstance().setShuffle(shuffle);
        DeviceSetup device = DeviceSetup.prepare();
        UAMPApplication.getMusicProvider(device.app).refresh(null);
        DeviceSetup.settle();
        return device;
    }

    static void close(List<ActivityController<?>> opened, DeviceSetup device) {
        // Each screen goes through pause, stop and destroy in lifecycle order. The list is cleared
        // so that a later close does not destroy them again.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
        // The service is destroyed only after the screens that were bound to it.
        device.service.destroy();
    }

    /** Taps "All music", then the song, and opens the player screen the tap starts. */
    static FullScreenPlayerActivity play(DeviceSetup device, List<ActivityController<?>> opened, String title) {
        opened.add(device.openLauncher());
        // Both taps go to the launcher just opened: after All music, its list shows the songs, and
        // the title is looked up there.
        tapRow(opened.get(opened.size() - 1).get(), "All music");
        tapRow(opened.get(opened.size() - 1).get(), title);
        // The song tap starts the player screen with an intent; that intent is taken from the
        // application's started activities and set up as a real activity.
        opened.add(Robolectric.buildActivity(FullScreenPlayerActivity.class, shadowOf(device.app).getNextStartedActivity()).setup());
        DeviceSetup.settle();
        // Intents sent to services while settling are delivered here, so the service has acted
        // before the screen is returned.
        device.deliverServiceIntents();
        return (FullScreenPlayerActivity) opened.get(opened.size() - 1).get();
    }

    FullScreenPlayerActivity play(String title) {
        return play(device, opened, title);
    }

    static void tapRow(Activity activity, String title) {
        ListView list = activity.findViewById(R.id.list_view);
        // Each row is built fresh from the adapter and the first whose title matches is clicked;
        // if none matches, AssertionError fails the test with the title.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                DeviceSetup.settle();
                return;
            }
        }
        throw new AssertionError("No row " + title);
    }

    /**
     * A click that reaches the service is done only after settling and delivering the service
     * intents it sent.
     */
    static void tap(DeviceSetup device, Activity activity, int id) {
        activity.findViewById(id).performClick();
        DeviceSetup.settle();
        device.deliverServiceIntents();
    }

    static MediaControllerCompat controller(Activity activity) {
        return MediaControllerCompat.getMediaController(activity);
    }

    /**
     * A controller bound straight to the service's session token, so a test can drive and read the
     * session with no player screen open.
     */
    MediaControllerCompat session() throws Exception {
        return new MediaControllerCompat(device.app, device.service.get().getSessionToken());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int state(Activity activity) {
        return controller(activity).getPlaybackState().getState();
    }

    static String title(MediaControllerCompat controller) {
        return controller.getMetadata().getDescription().getTitle().toString();
    }

    static List<String> queue(MediaControllerCompat controller) {
        List<String> titles = new ArrayList<>();
        for (MediaSessionCompat.QueueItem item : controller.getQueue()) {
            titles.add(item.getDescription().getTitle().toString());
        }
        return titles;
    }

    /** Drags the seek bar's thumb to that fraction of its track and lets go; gives the progress. */
    static int drag(SeekBar bar, float fraction) {
        // With paddings 0 and width 1000, a fraction of 0.5 gives x = 500; down and up land at the
        // same x, 50 ms apart, and the progress is read after release.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 1, 0));
        return bar.getProgress();
    }

    void command(String action, String extra, Object value) {
        Intent intent = new Intent(device.app, MusicService.class).setAction(action);
        // A KeyEvent value is sent as a media button extra; any other value is cast to String, as
        // for the CMD_NAME commands.
        device.service.withIntent(value instanceof KeyEvent ? intent.putExtra(extra, (KeyEvent) value)
                : intent.putExtra(extra, (String) value)).startCommand(0, 2);
        DeviceSetup.settle();
        device.deliverServiceIntents();
    }

    /** Pauses, lets a tick of the player's real-time timer that began before end, then seeks. */
    void pauseAndSeek(long position) throws InterruptedException {
        tap(device, player, R.id.play_pause);
        Thread.sleep(300);
        controller(player).getTransportControls().seekTo(position);
        DeviceSetup.settle();
    }

    /**
     * With allowed = ACTION_PLAY and refused = ACTION_PAUSE, the check passes only if the play bit
     * is set and the pause bit is clear; bits in neither mask are not checked.
     */
    static void assertActions(MediaControllerCompat controller, long allowed, long refused) {
        long actions = controller.getPlaybackState().getActions();
        assertEquals(allowed, actions & allowed);
        assertEquals(0, actions & refused);
    }

    /**
     * A player screen opened with no song in the session asks it to prepare: in a new
     * process after a song was played, that song shows, paused, with its lyrics, and Play plays it.
     */
    @Test
    public void prepareBringsTheLastSongBackPaused() throws Exception {
        play("First Light");
        // Closing destroys the service and start prepares a new device. The song played is kept by
        // PlayerSettings, which is what the prepare in reopen restores.
        close(opened, device);
        device = start(false);

        player = reopen();
        assertEquals("First Light", title(controller(player)));
        assertEquals("First Light", text(player, R.id.line1));
        assertFalse(state(player) == STATE_PLAYING);
        // The restored song's lyrics are loaded into MusicPlayer, and they are synced.
        assertTrue(MusicPlayer.getInstance().getLyrics().isSynced());
        tap(device, player, R.id.play_pause);
        assertEquals(STATE_PLAYING, state(player));
        assertEquals("First Light", title(session()));
    }

    FullScreenPlayerActivity reopen() {
        // The bare intent carries no media description, so the screen has no song and asks the
        // session to prepare.
        opened.add(Robolectric.buildActivity(FullScreenPlayerActivity.class, new Intent(device.app, FullScreenPlayerActivity.class)).setup());
        DeviceSetup.settle();
        return (FullScreenPlayerActivity) opened.get(opened.size() - 1).get();
    }

    @Test
    public void tappingASongPlaysItsListInThePlayer() {
        player = play("River Road");
        MediaDescriptionCompat shown = player.getIntent().getParcelableExtra("co.com.fentator.best.CURRENT_MEDIA_DESCRIPTION");
        assertEquals("River Road", shown.getTitle().toString());
        // With shuffle off, the queue is the whole list in list order, with River Road at index 3
        // rather than first.
        assertEquals(Arrays.asList("First Light", "Luz de Faro", "Marea", "River Road", "Silent Tide"), queue(controller(player)));
        assertEquals("River Road", title(controller(player)));
        assertEquals(STATE_PLAYING, state(player));
        // 03:34 is 214 seconds, the same duration that changesAreBroadcastToOtherApps reads as
        // 214000 ms.
        assertEquals("River Road Ana Lua 03:34", text(player, R.id.line1) + " " + text(player, R.id.line2) + " " + text(player, R.id.endText));
        assertEquals(R.drawable.uamp_ic_pause_white_48dp,
                shadowOf(((ImageView) player.findViewById(R.id.play_pause)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playPauseSkipSeekAndShuffleActOnTheSession() {
        player = play("River Road");
        SeekBar bar = player.findViewById(R.id.seekBar1);
        tap(device, player, R.id.play_pause);
        assertEquals(STATE_PAUSED, state(player));
        tap(device, player, R.id.play_pause);
        assertEquals(STATE_PLAYING, state(player));
        int before = bar.getProgress();
        // Six seconds of looper time must move the seek bar on while playing.
        DeviceSetup.settle(Duration.ofSeconds(6));
        assertTrue(bar.getProgress() > before);

        int sought = drag(bar, 0.5f);
        DeviceSetup.settle(Duration.ofMillis(300));
        long position = controller(player).getPlaybackState().getPosition();
        // Half of a 214000 ms track is about 107000, so sought > 100000 shows that the drag
        // reached the middle. The position may run on by under a second during the 300 ms settle.
        assertTrue(sought > 100000 && position >= sought && position < sought + 1000);

        tap(device, player, R.id.next);
        assertEquals("Silent Tide", text(player, R.id.line1));
        // Silent Tide is last in the queue, so next is hidden.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.next).getVisibility());
        tap(device, player, R.id.prev);
        assertEquals("River Road", text(player, R.id.line1));

        List<String> listOrder = queue(controller(player));
        tap(device, player, R.id.shuffle);
        assertTrue(PlayerSettings.getInstance().isShuffle());
        // Shuffling keeps the current song first and the same set of songs; turning it off
        // restores the exact list order.
        assertEquals("River Road", queue(controller(player)).get(0));
        assertEquals(new HashSet<>(listOrder), new HashSet<>(queue(controller(player))));
        tap(device, player, R.id.shuffle);
        assertFalse(PlayerSettings.getInstance().isShuffle());
        assertEquals(listOrder, queue(controller(player)));
    }

    @Test
    public void theMusicPlayerFollowsTheSession() throws Exception {
        // What the player holds each time it is told the play state changed, and its time ticks.
        final List<String> told = new ArrayList<>();
        // An array lets the anonymous listener count ticks while the test resets and reads the
        // count.
        final int[] ticks = new int[1];
        MusicPlayer.getInstance().addListener(new PlayerListener() {
            public void onTimeChanged() {
                ticks[0]++;
            }

            public void onPlayStatusChanged() {
                MusicPlayer mp = MusicPlayer.getInstance();
                told.add(mp.getCurrentSong().getTitle() + (mp.isPlaying() ? " playing at " : " paused at ") + mp.getCurrentTime());
            }

            public void onSongChanged(SongInfo oldSong, SongInfo newSong) {
            }

            public void onLyricsChanged() {
            }
        });
        player = play("River Road");
        PlaybackState mp = (PlaybackState) MusicPlayer.getInstance();
        assertTrue(told.get(told.size() - 1).startsWith("River Road playing at "));
        pauseAndSeek(42700);
        // MusicPlayer reports time in seconds, so the seek to 42700 ms reads as 42.7.
        assertEquals("River Road paused at 42.7", told.get(told.size() - 1));
        ticks[0] = 0;
        double time = mp.getCurrentTime();
        // One tick is run directly: while paused it leaves the time unchanged and tells no
        // listener.
        mp.createTimerTask().run();
        assertEquals(time, mp.getCurrentTime(), 0);
        assertEquals(0, ticks[0]);
        tap(device, player, R.id.play_pause);
        time = mp.getCurrentTime();
        mp.createTimerTask().run();
        // While playing, one tick moves the time on by at least 0.25 s and reaches onTimeChanged.
        assertTrue(mp.getCurrentTime() >= time + 0.25 && ticks[0] > 0);

        // Without a file path the song is found by title, album and artist.
        mp.setDescription(new MediaDescriptionCompat.Builder().setMediaId("x").setTitle("Marea")
                .setDescription("Costa").setSubtitle("Los Faros").build());
        assertEquals("Marea", mp.getCurrentSong().getTitle());
    }

    @Test
    public void aNotificationControlsPlaybackWhilePlaying() throws Exception {
        player = play("River Road");
        MusicService service = device.service.get();
        // While playing, the service is in the foreground with a notification offering Previous,
        // Pause and Next.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertFalse(shadowOf(service).isForegroundStopped());
        List<String> labels = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            labels.add(action.title.toString());
        }
        assertEquals(Arrays.asList("Previous", "Pause", "Next"), labels);

        // Its pause button reaches the session as a media button, through the media-button receiver.
        notification.actions[1].actionIntent.send();
        DeviceSetup.settle();
        device.deliverServiceIntents();
        DeviceSetup.settle();
        assertEquals(STATE_PAUSED, state(player));
        // Pausing takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());

        // A media-play key-down sent to the service as ACTION_MEDIA_BUTTON resumes playback, and a
        // CMD_PAUSE command pauses it again.
        command(Intent.ACTION_MEDIA_BUTTON, Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        assertEquals(STATE_PLAYING, state(player));
        command("co.com.fentator.best.ACTION_CMD", "CMD_NAME", "CMD_PAUSE");
        assertEquals(STATE_PAUSED, state(player));
        controller(player).getTransportControls().stop();
        DeviceSetup.settle();
        assertEquals(STATE_STOPPED, state(player));
        // Stopping removes the notification, leaving none.
        assertEquals(0, shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void changesAreBroadcastToOtherApps() throws Exception {
        player = play("River Road");
        Intent meta = lastBroadcast("com.android.music.metachanged");
        assertEquals("Ana Lua Morning Songs River Road", meta.getStringExtra("artist") + " "
                + meta.getStringExtra("album") + " " + meta.getStringExtra("track"));
        // The duration is in milliseconds: 214000 is the 03:34 shown on the player.
        assertEquals(214000L, meta.getLongExtra("duration", 0));
        assertEquals(device.app.getString(R.string.app_name), meta.getStringExtra("app"));
        pauseAndSeek(42700);
        Intent state = lastBroadcast("com.android.music.playstatechanged");
        assertFalse(state.getBooleanExtra("playing", true));
        // Broadcast positions are in milliseconds, unlike the 42.7 seconds MusicPlayer reports.
        assertEquals(42700L, state.getLongExtra("position", -1));
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        // Every broadcast is scanned and the last one with the action is kept; null if none was
        // sent.
        for (Intent intent : shadowOf(device.app).getBroadcastIntents()) {
            found = action.equals(intent.getAction()) ? intent : found;
        }
        return found;
    }

    @Test
    public void theServiceStopsAfterTheDelayUnlessPlayingAndKeepsItsExtras() {
        player = play("River Road");
        MusicService service = device.service.get();
        // The test takes the stop delay to be Integer.MAX_VALUE ms. Pausing starts the delay, play
        // is tapped 60000 ms before it ends, and 120000 ms more passes its end without a stop. A
        // second pause and a full delay then stop the service.
        long delay = Integer.MAX_VALUE;
        tap(device, player, R.id.play_pause);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay - 60000));
        tap(device, player, R.id.play_pause);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120000));
        assertFalse(shadowOf(service).isStoppedBySelf());
        tap(device, player, R.id.play_pause);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay));
        assertTrue(shadowOf(service).isStoppedBySelf());

        // A car media status broadcast sets isConnectedToCar, read by reflection, to true for
        // media_connected and false for media_disconnected.
        for (String status : new String[]{"media_connected", "media_disconnected"}) {
            device.app.sendBroadcast(new Intent("com.google.android.gms.car.media.STATUS").putExtra("media_connection_status", status));
            DeviceSetup.settle();
            assertEquals(status.equals("media_connected"), ReflectionHelpers.getField(service, "isConnectedToCar"));
        }
        Bundle extras = controller(player).getExtras();
        assertTrue(extras.getBoolean(MediaExtras.RESERVE_QUEUE_SLOT) && extras.getBoolean(MediaExtras.RESERVE_NEXT_SLOT));
        assertTrue(extras.getBoolean(AutoExtras.RESERVE_PREVIOUS_SLOT) && extras.getBoolean(AutoExtras.USE_THEME_BACKGROUND));
        assertTrue(MediaExtras.isRegistered(device.app.getPackageName()) && AutoExtras.isRegistered(device.app.getPackageName()));
        // An unknown package gets the empty root and is not registered for the extras.
        assertEquals("__EMPTY_ROOT__", service.onGetRoot("com.example.stranger", 4321, null).getRootId());
        assertFalse(MediaExtras.isRegistered("com.example.stranger"));
    }

    /** The shadowed MediaPlayer ends each track at the duration the harness registered. */
    @Test
    public void aTrackPlaysToItsDurationThenTheQueueMovesOnAndStopsAtItsEnd() {
        player = play("Marea");
        // 176000 ms is enough to play Marea out, and the queue moves on to River Road, still
        // playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(176000));
        DeviceSetup.settle();
        assertEquals("River Road", text(player, R.id.line1));
        assertEquals(STATE_PLAYING, state(player));
        controller(player).getTransportControls().skipToNext();
        // After skipping to Silent Tide, the last in the queue, letting it play out leaves it
        // shown with the session stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(143000));
        DeviceSetup.settle();
        assertEquals("Silent Tide", text(player, R.id.line1));
        assertEquals(STATE_STOPPED, state(player));
    }

    @Test
    public void theQueueIsTheListPickedFromShuffledWithThePickedSongFirstWhenStored() throws Exception {
        close(opened, device);
        device = start(true);
        MediaControllerCompat session = session();
        // The media id holds a category path for the artist and, after the separator, the picked
        // track's id. The queue becomes that artist's songs, with the picked song first because
        // shuffle is on.
        session.getTransportControls().playFromMediaId("android.media.metadata.ARTIST///Los Faros|||" + device.track("Marea").id, null);
        DeviceSetup.settle();
        assertEquals("Songs of Los Faros", session.getQueueTitle().toString());
        assertEquals("Marea", queue(session).get(0));
        assertEquals(new HashSet<>(Arrays.asList("Luz de Faro", "Marea", "Silent Tide")), new HashSet<>(queue(session)));
        // Turning shuffle off restores list order and keeps Marea as the current song.
        session.getTransportControls().setShuffleMode(SHUFFLE_MODE_NONE);
        DeviceSetup.settle();
        assertEquals(Arrays.asList("Luz de Faro", "Marea", "Silent Tide"), queue(session));
        assertEquals("Marea", title(session));
    }

    @Test
    public void theActionsFollowTheStateAndSkippingStopsAtBothEnds() throws Exception {
        MediaControllerCompat session = session();
        MediaControllerCompat.TransportControls controls = session.getTransportControls();
        // Before anything plays, only play is offered.
        assertActions(session, ACTION_PLAY, ACTION_PAUSE | ACTION_SEEK_TO | ACTION_STOP | ACTION_SKIP_TO_QUEUE_ITEM
                | ACTION_SKIP_TO_NEXT | ACTION_SKIP_TO_PREVIOUS);
        controls.playFromMediaId("android.media.metadata.TITLE|||" + device.track("First Light").id, null);
        DeviceSetup.settle();
        // On the first song of the queue, previous is not offered and play is replaced by pause.
        assertActions(session, ACTION_PAUSE | ACTION_SEEK_TO | ACTION_STOP | ACTION_SKIP_TO_QUEUE_ITEM | ACTION_SKIP_TO_NEXT,
                ACTION_PLAY | ACTION_SKIP_TO_PREVIOUS);
        // Previous on the first song stays on it; once paused, play is offered and pause is not.
        controls.skipToPrevious();
        controls.pause();
        DeviceSetup.settle();
        assertEquals("First Light", title(session));
        assertActions(session, ACTION_PLAY, ACTION_PAUSE);

        // Item 4 is Silent Tide, the last of five. Next and the out-of-range item 99 leave it
        // current and playing, and next is no longer offered.
        controls.skipToQueueItem(4);
        controls.skipToNext();
        controls.skipToQueueItem(99);
        DeviceSetup.settle();
        assertEquals("Silent Tide", title(session));
        assertEquals(STATE_PLAYING, session.getPlaybackState().getState());
        assertActions(session, ACTION_SKIP_TO_PREVIOUS, ACTION_SKIP_TO_NEXT);

        // A song whose file cannot be read gives the error state, and play stays offered.
        ShadowMediaPlayer.addException(DataSource.toDataSource(device.track("Marea").path), new IOException("Cannot read marea.mp3"));
        controls.skipToQueueItem(2);
        DeviceSetup.settle();
        assertEquals(STATE_ERROR, session.getPlaybackState().getState());
        assertEquals("Cannot read marea.mp3", session.getPlaybackState().getErrorMessage().toString());
        assertActions(session, ACTION_PLAY, ACTION_PAUSE);
    }

    /** While playing, the player shows the last position reported plus the time since, at its speed. */
    @Test
    public void thePlayerEstimatesThePositionSinceTheLastReport() throws Exception {
        player = play("River Road");
        SeekBar bar = player.findViewById(R.id.seekBar1);
        // 12345 ms of looper time moves the reported position well away from zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12345));
        PlaybackStateCompat state = controller(player).getPlaybackState();
        long start = state.getPosition() - state.getLastPositionUpdateTime();
        // The progress is reset to 0 so that the loop can tell when the screen's next tick has set
        // it.
        bar.setProgress(0);
        long from = start + SystemClock.elapsedRealtime();
        // The screen's ticks come from a thread of its own, every 300 ms of real time.
        for (int wait = 0; wait < 100 && bar.getProgress() == 0; wait++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The tick's progress must lie between the projected position before the wait and after
        // it.
        assertTrue(bar.getProgress() >= from && bar.getProgress() <= start + SystemClock.elapsedRealtime());
    }

    /**
     * Tried as a new user would: play on the player before any song was ever played (prepare
     * restores none), next on the last.
     */
    @Test
    public void playWithAnEmptyQueueAndNextOnTheLastSongDoNotCrash() {
        // With no playing song saved, prepare restores nothing, so play on the reopened screen
        // finds an empty queue.
        PlayerSettings.getInstance().setPlayingSong(null);
        tap(device, reopen(), R.id.play_pause);
        // opened.get(0) is the screen opened by reopen, whose session stays in STATE_NONE with no
        // notification attached.
        assertEquals(STATE_NONE, state(opened.get(0).get()));
        assertFalse(shadowOf(device.service.get()).isLastForegroundNotificationAttached());

        player = play("Silent Tide");
        // Next on the last song leaves Silent Tide current and playing.
        command(Intent.ACTION_MEDIA_BUTTON, Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        assertEquals(STATE_PLAYING, state(player));
        assertEquals("Silent Tide", text(player, R.id.line1));
    }
}
