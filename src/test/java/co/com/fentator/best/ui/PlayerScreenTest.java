/*
 * Tests the full-screen player screen around the lyrics: its toolbar menu, the rating dialog, the
 * settings that change the background, the one-time tips, where the background art comes from, and
 * the calls it makes to its ads loader. Each test opens a song through the launcher as a user
 * would. openPlayer keeps the ActivityController and its activity in fields, so the helpers can
 * pause, resume or read that same screen. Menu actions go through the toolbar found in the view
 * tree, and dialogs are read back as the latest one Robolectric has shown. start rebinds the
 * process-wide settings and reloads the library before each test.
 */
package co.com.fentator.best.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import co.com.fentator.best.R;
import co.com.fentator.commons.adds.ActivityAdsLoader;
import co.com.fentator.commons.utils.images.ArtCache;
import co.com.fentator.lyrics2.PlayerSettings;
import co.com.fentator.music.MusicProvider;
import co.com.fentator.player.MusicPlayer;
import co.com.fentator.stubs.DeviceSetup;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h800dp")
public class PlayerScreenTest {

    /**
     * These are set anew by start and openPlayer for each test, so openPlayer must run before
     * menu, click, settings or asks use them.
     */
    private DeviceSetup device;
    private ActivityController<FullScreenPlayerActivity> controller;
    private FullScreenPlayerActivity player;

    @BeforeClass
    public static void server() throws Exception {
        // DeviceSetup's server is started once for the class, before any test's start.
        DeviceSetup.startServer();
    }

    /**
     * PlayerSettings and MusicProvider are process-wide singletons that outlive this test's
     * Application: the settings are bound again to its preferences (as a new process would), and
     * the library is read again from its media database.
     */
    @Before
    public void start() throws Exception {
        // Cleared first, so init binds to this test's Application rather than an earlier one's.
        ReflectionHelpers.setStaticField(PlayerSettings.class, "instance", null);
        PlayerSettings.init(RuntimeEnvironment.getApplication());
        device = DeviceSetup.prepare();
        final AtomicBoolean read = new AtomicBoolean();
        MusicProvider.getInstance(device.app).refresh(ok -> read.set(ok));
        // Polls at most 50 times with 200 ms each, about 10 s, and fails below on a false or
        // missing report.
        for (int i = 0; i < 50 && !read.get(); i++) {
            DeviceSetup.settle(Duration.ofMillis(200));
        }
        assertTrue(read.get());
    }

    /** The menu and its titles: the browsing items are hidden, the media bar item toggles. */
    @Test
    public void menuTogglesTheMediaBarAndAsksToRate() {
        openPlayer("Marea");
        Menu menu = menu();
        // The browsing items are present in the menu but not visible on this screen.
        assertFalse(menu.findItem(R.id.action_search).isVisible());
        assertFalse(menu.findItem(R.id.action_add).isVisible());
        assertFalse(menu.findItem(R.id.action_remove).isVisible());
        View controls = player.findViewById(R.id.controllers);
        assertEquals("Hide media bar", menu.findItem(R.id.action_hide_show_mediabar).getTitle().toString());
        // Each click flips both the bar's visibility and the item's title.
        click(R.id.action_hide_show_mediabar);
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals("Show media bar", menu.findItem(R.id.action_hide_show_mediabar).getTitle().toString());
        click(R.id.action_hide_show_mediabar);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals("Hide media bar", menu.findItem(R.id.action_hide_show_mediabar).getTitle().toString());

        click(R.id.action_rate_me);
        AlertDialog rating = dialog("Rate the app");
        // The positive button leads to the store.
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DeviceSetup.settle();
        Intent store = shadowOf(device.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent is a view of this app's market page, built from its package name.
        assertEquals("market://details?id=" + device.app.getPackageName(), store.getDataString());
    }

    /** Tried as a new user would: "Later", or back, closes the rating dialog and nothing else. */
    @Test
    public void dismissingTheRatingDialogLeavesThePlayerAsItWas() {
        openPlayer("Marea");
        int state = MediaControllerCompat.getMediaController(player).getPlaybackState().getState();
        // Opening a song through the launcher leaves it playing.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state);
        click(R.id.action_rate_me);
        // The negative button is the "Later" choice.
        dialog("Rate the app").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        DeviceSetup.settle();
        click(R.id.action_rate_me);
        AlertDialog rating = dialog("Rate the app");
        // The second dialog is left with back instead of a button.
        rating.onBackPressed();
        DeviceSetup.settle();

        assertFalse(rating.isShowing());
        // Neither way out starts any activity.
        assertNull(shadowOf(device.app).getNextStartedActivity());
        assertFalse(player.isFinishing());
        assertEquals(View.VISIBLE, player.findViewById(R.id.controllers).getVisibility());
        assertEquals("Marea", ((TextView) player.findViewById(R.id.line1)).getText().toString());
        // Playback is in the same state as before either dialog.
        assertEquals(state, MediaControllerCompat.getMediaController(player).getPlaybackState().getState());
        assertEquals("Hide media bar", menu().findItem(R.id.action_hide_show_mediabar).getTitle().toString());
    }

    /** The settings screen's switches change the player's background. */
    @Test
    public void settingsChangeTheBackground() {
        openPlayer("Marea");
        View shadow = player.findViewById(R.id.image_shadow_layout);
        assertNotNull(background(player));
        // The default shadow is the transparent gradient.
        assertEquals(R.drawable.gradient_fullscreen_trasparent, shadowOf(shadow.getBackground()).getCreatedFromResId());

        // One flip of the background image switch removes the image.
        settings(R.id.setting_background_image);
        assertNull(background(player));
        // The switch keeps its state between visits, so flipping it again restores the image,
        // while the dark shadow switch swaps in the semi-transparent gradient.
        settings(R.id.setting_background_image, R.id.setting_dark_shadow);
        assertNotNull(background(player));
        assertEquals(R.drawable.gradient_fullscreen_semitrasparent, shadowOf(shadow.getBackground()).getCreatedFromResId());
    }

    /** The tips show on the first resume only, one after the other. */
    @Test
    public void tutorialShowsOnce() {
        openPlayer("Marea");
        String[] tips = {"Play and pause", "Shuffle", "Add to a playlist", "Lyrics"};
        for (int i = 0; i < tips.length; i++) {
            AlertDialog tip = dialog(tips[i]);
            // Only the last tip has no visible positive button, so it is closed with the negative
            // one.
            assertEquals(i < tips.length - 1, tip.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
            tip.getButton(i < tips.length - 1 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            DeviceSetup.settle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Pausing and resuming the same activity must not show the tips again.
        controller.pause().resume();
        DeviceSetup.settle();
        // A new activity built from the same intent must not show them either.
        Robolectric.buildActivity(FullScreenPlayerActivity.class, controller.getIntent()).setup();
        DeviceSetup.settle();
        int shown = 0;
        // All shown dialogs are counted, and exactly one titled with the first tip means neither
        // the resume nor the new activity repeated them.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown += dialog instanceof AlertDialog && tips[0].equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())) ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    /** The art comes from the cache, else the description's bitmap, else a fetch. */
    @Test
    public void backgroundTakesCachedArtThenTheDescriptionsBitmap() {
        openPlayer("Marea");
        String art = device.track("Marea").path;
        // Opening the player has already cached the art under the track's path.
        Bitmap fetched = ArtCache.getInstance().getCachedImage(art);
        assertNotNull(fetched);
        assertEquals(fetched, background(player));

        Bitmap own = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A cached entry for the icon URI wins over the description's own bitmap.
        assertEquals(fetched, background(create(art, own)));
        // With no cache entry for this path, the description's bitmap is used.
        assertEquals(own, background(create("/nowhere/art.png", own)));
    }

    /**
     * The ads and the interstitial rule: the ad hooks run in order and show nothing; an
     * interstitial is asked for past the first synced line plus five lines with translations
     * hidden, and granted once per song change.
     */
    @Test
    public void adsRunInOrderAndInterstitialsFollowTheRule() {
        openPlayer("Marea");
        // The loader is read from the player's adsLoader field, and getCalls is its log of method
        // names in call order.
        ActivityAdsLoader ads = ReflectionHelpers.getField(player, "adsLoader");
        assertEquals(Arrays.asList("execute", "checkAndShowBanner", "onResume"), ads.getCalls().subList(0, 3));
        // The ad hooks run, but nothing is added to the ad container.
        assertEquals(0, ((ViewGroup) player.findViewById(R.id.adView)).getChildCount());
        player.findViewById(R.id.play_pause).performClick();
        DeviceSetup.settle();
        // Marea began before the player listened: no song change seen, so nothing is granted.
        assertEquals(1, asks(ads, 30000));
        assertEquals(0, ads.getInterstitialRequests());

        // Banner checks are counted before the song changes.
        int banners = Collections.frequency(ads.getCalls(), "checkAndShowBanner");
        player.findViewById(R.id.next).performClick();
        DeviceSetup.settle();
        player.findViewById(R.id.play_pause).performClick();
        DeviceSetup.settle();
        assertEquals("River Road", MusicPlayer.getInstance().getCurrentSong().getTitle());
        // The song change checks the banner again.
        assertTrue(Collections.frequency(ads.getCalls(), "checkAndShowBanner") > banners);
        // River Road's first line is at 3 s: asked past 23 s only, granted once.
        assertEquals(0, asks(ads, 22000));
        // 22 s is before the threshold and 24 s is past it, and 25 s asks again.
        assertEquals(1, asks(ads, 24000));
        assertEquals(1, asks(ads, 25000));
        // Both asks past the threshold produce a single request.
        assertEquals(1, ads.getInterstitialRequests());
        MusicPlayer.getInstance().setShowTranslations(true);
        // With translations shown, the player does not ask.
        assertEquals(0, asks(ads, 26000));

        controller.pause().stop().destroy();
        List<String> calls = ads.getCalls();
        // Teardown ends the log with onPause then onDestroy, so stop adds no call of its own.
        assertEquals(Arrays.asList("onPause", "onDestroy"), calls.subList(calls.size() - 2, calls.size()));
    }

    /** How many interstitials the player asks for when the seek bar moves to the position. */
    private int asks(ActivityAdsLoader ads, int position) {
        // No settle follows the move, so only asks made during setProgress itself are counted.
        int before = Collections.frequency(ads.getCalls(), "checkAndShowInterstitial");
        ((SeekBar) player.findViewById(R.id.seekBar1)).setProgress(position);
        return Collections.frequency(ads.getCalls(), "checkAndShowInterstitial") - before;
    }

    /** A player created (not yet started) for a description with this art URI and bitmap. */
    private FullScreenPlayerActivity create(String iconUri, Bitmap bitmap) {
        // Only the icon URI and bitmap vary between calls.
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder().setMediaId("x")
                .setTitle("Marea").setIconUri(Uri.parse(iconUri)).setIconBitmap(bitmap).build();
        Intent intent = new Intent(device.app, FullScreenPlayerActivity.class)
                .putExtra(NowPlayingActivity.EXTRA_CURRENT_MEDIA_DESCRIPTION, description);
        // The activity is only created, and the background is read from that state.
        return Robolectric.buildActivity(FullScreenPlayerActivity.class, intent).create().get();
    }

    private static Bitmap background(FullScreenPlayerActivity activity) {
        Drawable drawable = ((ImageView) activity.findViewById(R.id.background_image)).getDrawable();
        // Returns null when no drawable is set, as after the background image switch is turned
        // off.
        return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
    }

    /** Opens the settings from the player, flips these switches and goes back, as a user does. */
    private void settings(int... switches) {
        click(R.id.action_settings);
        Intent intent = shadowOf(device.app).getNextStartedActivity();
        assertEquals(SettingsActivity.class, device.activityFor(intent));
        // The order is pause, build the settings screen, then stop: the player pauses before the
        // new screen resumes and stops after it.
        controller.pause();
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        controller.stop();
        for (int id : switches) {
            screen.get().findViewById(id).performClick();
        }
        // Back then teardown closes the settings screen before the player restarts and resumes, so
        // the player resumes with the changed settings.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        controller.restart().resume();
        DeviceSetup.settle();
    }

    private Menu menu() {
        // Settling first lets any posted menu changes apply before the search.
        DeviceSetup.settle();
        // Every Toolbar in the window is searched, and the one whose menu holds the settings item
        // is returned.
        for (Toolbar toolbar : toolbars(player.getWindow().getDecorView(), new ArrayList<Toolbar>())) {
            if (toolbar.getMenu().findItem(R.id.action_settings) != null) {
                return toolbar.getMenu();
            }
        }
        throw new AssertionError("No menu");
    }

    private static List<Toolbar> toolbars(View view, List<Toolbar> found) {
        if (view instanceof Toolbar) {
            found.add((Toolbar) view);
        }
        // A pre-order, depth-first walk that adds toolbars in the order they appear in the tree.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            toolbars(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private void click(int id) {
        // The item is run through the menu, as a selection of it would be.
        menu().performIdentifierAction(id, 0);
        DeviceSetup.settle();
    }

    private static AlertDialog dialog(String title) {
        // Only the most recent dialog is checked, and it must be showing with exactly this title.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
        return dialog;
    }

    private void openPlayer(String title) {
        NowPlayingActivity launcher = device.openLauncher().get();
        tapRow(launcher, "All music");
        tapRow(launcher, title);
        // The tap on the song only records the intent, so the player is built from it here.
        Intent intent = shadowOf(device.app).getNextStartedActivity();
        controller = Robolectric.buildActivity(FullScreenPlayerActivity.class, intent).setup();
        player = controller.get();
        DeviceSetup.settle();
        // Service intents are delivered after the player is set up and settled.
        device.deliverServiceIntents();
    }

    private static void tapRow(NowPlayingActivity activity, String title) {
        ListView list = activity.findViewById(R.id.list_view);
        // Unlike LyricsScreenTest.open, the search is bounded by the adapter's count and fails
        // with the title when no row matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                list.performItemClick(row, i, i);
                DeviceSetup.settle();
                return;
            }
        }
        throw new AssertionError("No row " + title);
    }
}
