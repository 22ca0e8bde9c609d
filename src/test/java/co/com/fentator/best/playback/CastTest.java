/*
 * Tests moving playback between the phone and a Cast device through the Cast framework's session
 * manager, reusing the static helpers of PlaybackTest to start a device, play a song and tap
 * buttons. A test starts a device, plays through the launcher, then starts or ends a session and
 * checks the remote media client, the session's playback state, the CAST_NAME extra and the
 * player's third line. Each DeviceSetup a test makes is kept in devices, because one test starts
 * two. tearDown ends the session, closes each device and switches the framework's availability off
 * last.
 */
package co.com.fentator.best.playback;

import static android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING;
import static co.com.fentator.best.playback.PlaybackTest.controller;
import static co.com.fentator.best.playback.PlaybackTest.state;
import static co.com.fentator.best.playback.PlaybackTest.tap;
import static co.com.fentator.best.playback.PlaybackTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.media.MediaRouter;
import android.widget.SeekBar;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import co.com.fentator.best.MusicService;
import co.com.fentator.best.R;
import co.com.fentator.best.ui.FullScreenPlayerActivity;
import co.com.fentator.stubs.DeviceSetup;

/** Casting to a Cast device: sessions start and end as the Cast framework reports them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CastTest {
    /**
     * Controllers of every screen opened by play in this test, whichever device opened them; they
     * are closed in tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Every device started in this test, so tearDown can close each one;
     * withoutPlayServicesOrOnATelevisionNothingIsSetUp adds two.
     */
    private final List<DeviceSetup> devices = new ArrayList<>();
    /**
     * The one Cast device the tests connect to; a new test instance makes a new one, so marking it
     * unreachable affects only that test.
     */
    private final CastDevice tv = new CastDevice("tv-1", "Living Room TV");
    private DeviceSetup device;
    private FullScreenPlayerActivity player;

    @BeforeClass
    public static void server() throws Exception {
        DeviceSetup.startServer();
    }

    /** The Cast framework outlives the test: its session ends and each service leaves it. */
    @After
    public void tearDown() {
        // Going through sessions() makes the framework available before the session is ended.
        sessions().endSessionByDevice();
        for (DeviceSetup setup : devices) {
            PlaybackTest.close(opened, setup);
        }
        CastContext.setAvailable(false);
    }

    /** As on a phone: Play services with the Cast framework, or only the framework's stand-in. */
    private void start(boolean playServices) throws Exception {
        if (playServices) {
            DeviceSetup.installPlayServices();
        }
        CastContext.setAvailable(true);
        // start(false) turns shuffle off, so the queue follows list order and next from River Road
        // gives Silent Tide.
        device = PlaybackTest.start(false);
        devices.add(device);
    }

    /**
     * Availability is set on every call, so the shared instance can be fetched from tearDown as
     * well as from the tests.
     */
    private SessionManager sessions() {
        CastContext.setAvailable(true);
        return CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
    }

    private RemoteMediaClient remote() {
        return sessions().getCurrentCastSession().getRemoteMediaClient();
    }

    /**
     * The device name the service puts in the session extras; assertLocal expects it to be null
     * while playing locally.
     */
    private String castName() {
        return controller(player).getExtras().getString("co.com.fentator.best.CAST_NAME");
    }

    /**
     * Local playback means the given state, no cast name in the extras, and the expected text on
     * the third line.
     */
    private void assertLocal(int state, String line3) {
        assertEquals(state, state(player));
        assertNull(castName());
        assertEquals(line3, text(player, R.id.line3));
    }

    @Test
    public void startingASessionMovesPlaybackToTheDeviceAtTheSamePosition() throws Exception {
        start(true);
        // The framework took the options of the provider that the manifest names.
        assertEquals("CC1AD845", CastContext.getSharedInstance(device.app).getCastOptions().getReceiverApplicationId());
        player = PlaybackTest.play(device, opened, "River Road");
        DeviceSetup.settle(Duration.ofSeconds(10));
        PlaybackStateCompat local = controller(player).getPlaybackState();
        // start is the session time at which the position would have been zero: a position of
        // 10000 reported at update time 50000 gives -40000, so at elapsedRealtime 60000 the
        // expected position is 20000.
        long start = local.getPosition() - local.getLastPositionUpdateTime();
        // from is the expected position just before the session starts; the upper bound is
        // computed after, so the device must pick up within that window.
        long from = start + SystemClock.elapsedRealtime();

        sessions().startSession(tv);
        long reached = remote().getApproximateStreamPosition();
        assertTrue(reached >= from && reached <= start + SystemClock.elapsedRealtime());
        assertEquals(device.track("River Road").path, remote().getMediaInfo().getContentId());
        assertTrue(remote().isPlaying());
        DeviceSetup.settle();
        assertEquals(STATE_PLAYING, state(player));
        assertEquals("Living Room TV", castName());
        assertEquals("Casting to Living Room TV", text(player, R.id.line3));
        // While casting, the media router is handed the service's session token; the
        // end-of-session test checks it is cleared.
        assertEquals(device.service.get().getSessionToken(), MediaRouter.getInstance(device.app).getMediaSessionToken());
    }

    @Test
    public void playPauseSeekAndNextActOnTheDevice() throws Exception {
        start(true);
        player = PlaybackTest.play(device, opened, "River Road");
        sessions().startSession(tv);
        DeviceSetup.settle();
        tap(device, player, R.id.play_pause);
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, remote().getPlayerState());
        assertEquals(STATE_PAUSED, state(player));
        tap(device, player, R.id.play_pause);
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, remote().getPlayerState());
        assertEquals(STATE_PLAYING, state(player));

        // Only the main looper is idled, with no time advanced, so the remote position must be
        // within a second of the progress the drag left.
        int sought = PlaybackTest.drag((SeekBar) player.findViewById(R.id.seekBar1), 0.5f);
        shadowOf(Looper.getMainLooper()).idle();
        long position = remote().getApproximateStreamPosition();
        assertTrue(position >= sought && position < sought + 1000);

        // Next on the device loads Silent Tide's path into the remote client and keeps it playing.
        tap(device, player, R.id.next);
        assertEquals(device.track("Silent Tide").path, remote().getMediaInfo().getContentId());
        assertTrue(remote().isPlaying());
        assertEquals("Silent Tide", text(player, R.id.line1));
    }

    @Test
    public void endingTheSessionGoesBackToLocalPlaybackPausedWhereTheDeviceWas() throws Exception {
        start(true);
        player = PlaybackTest.play(device, opened, "River Road");
        sessions().startSession(tv);
        // Twenty seconds of casting let the device position move on from where local playback was.
        DeviceSetup.settle(Duration.ofSeconds(20));
        // This client is kept after the session ends; its approximate position then gives the
        // upper bound for where local playback resumes.
        RemoteMediaClient remote = remote();
        long from = remote.getApproximateStreamPosition();
        sessions().endSessionByDevice();
        DeviceSetup.settle();
        assertLocal(STATE_PAUSED, "");
        // Where the device was when the session ended (its client keeps where it stopped).
        long reached = controller(player).getPlaybackState().getPosition();
        // Local playback resumes paused, at a position between the device's position before and
        // after the session ended.
        assertTrue(reached >= from && reached <= remote.getApproximateStreamPosition());
        assertNull(MediaRouter.getInstance(device.app).getMediaSessionToken());
        tap(device, player, R.id.play_pause);
        assertEquals(STATE_PLAYING, state(player));
        // Play starts from where the device stopped, not from the start of the song.
        assertTrue(controller(player).getPlaybackState().getPosition() >= reached);

        sessions().startSession(tv);
        DeviceSetup.settle(Duration.ofSeconds(5));
        remote = remote();
        from = remote.getApproximateStreamPosition();
        // This time the service is told to stop casting through its ACTION_CMD intent, rather than
        // the device ending the session.
        device.service.withIntent(new Intent(device.app, MusicService.class).setAction("co.com.fentator.best.ACTION_CMD")
                .putExtra("CMD_NAME", "CMD_STOP_CASTING")).startCommand(0, 9);
        DeviceSetup.settle();
        assertNull(sessions().getCurrentCastSession());
        assertLocal(STATE_PAUSED, "");
        reached = controller(player).getPlaybackState().getPosition();
        assertTrue(reached >= from && reached <= remote.getApproximateStreamPosition());
    }

    @Test
    public void withoutPlayServicesOrOnATelevisionNothingIsSetUp() throws Exception {
        // Without Play services, a session started by the framework leaves playback local and
        // playing.
        start(false);
        player = PlaybackTest.play(device, opened, "River Road");
        sessions().startSession(tv);
        DeviceSetup.settle();
        assertLocal(STATE_PLAYING, "");
        sessions().endSessionByDevice();

        // In television mode, even with Play services installed, a session changes nothing for the
        // second device.
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        start(true);
        player = PlaybackTest.play(device, opened, "Marea");
        sessions().startSession(tv);
        DeviceSetup.settle();
        assertLocal(STATE_PLAYING, "");
        assertEquals("Marea", text(player, R.id.line1));
    }

    @Test
    public void switchingKeepsNothingPlayingAndPausedAsTheyWere() throws Exception {
        start(true);
        sessions().startSession(tv);
        DeviceSetup.settle();
        // A session started with nothing played loads no media on the device.
        assertNull(remote().getMediaInfo());
        sessions().endSessionByDevice();

        player = PlaybackTest.play(device, opened, "River Road");
        // Pausing and seeking to 60000 before the switch checks that the device starts paused at
        // exactly that position.
        tap(device, player, R.id.play_pause);
        controller(player).getTransportControls().seekTo(60000);
        DeviceSetup.settle();
        sessions().startSession(tv);
        DeviceSetup.settle();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, remote().getPlayerState());
        assertEquals(60000, remote().getApproximateStreamPosition());
        assertEquals(STATE_PAUSED, state(player));
        // Play then acts on the device, which now holds River Road.
        tap(device, player, R.id.play_pause);
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, remote().getPlayerState());
        assertEquals(device.track("River Road").path, remote().getMediaInfo().getContentId());
    }

    /** Tried as a new user would: the device picked has gone off the network. */
    @Test
    public void aSessionThatFailsToStartLeavesLocalPlaybackAsItWas() throws Exception {
        start(true);
        player = PlaybackTest.play(device, opened, "River Road");
        PlaybackStateCompat before = controller(player).getPlaybackState();
        // The device is marked unreachable, so the session never starts and getCurrentCastSession
        // stays null.
        tv.setReachable(false);
        sessions().startSession(tv);
        DeviceSetup.settle();
        assertNull(sessions().getCurrentCastSession());
        assertLocal(STATE_PLAYING, "");
        // The same timeline, neither restarted nor moved (the session reports the position moved on).
        PlaybackStateCompat after = controller(player).getPlaybackState();
        // Position minus update time stays the same, so the song was neither restarted nor moved
        // by the failed attempt.
        assertEquals(before.getPosition() - before.getLastPositionUpdateTime(), after.getPosition() - after.getLastPositionUpdateTime());
        assertEquals("River Road", text(player, R.id.line1));
    }
}
