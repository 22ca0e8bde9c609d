package co.com.fentator.lyrics3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import co.com.fentator.best.R;
import co.com.fentator.best.ui.FullScreenPlayerActivity;
import co.com.fentator.best.ui.NowPlayingActivity;
import co.com.fentator.commons.adds.ActivityAdsLoader;
import co.com.fentator.lyrics2.PlayerSettings;
import co.com.fentator.music.MusicProvider;
import co.com.fentator.player.MusicPlayer;
import co.com.fentator.stubs.DeviceSetup;

/**
 * Downloading lyrics from the player screen's toolbar, against the stand-in lyric sites, which
 * have "Silent Tide" (no lyric file on the device) on four pages: the direct site, two results
 * of the search site, and RaaLyrics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LyricsDownloadTest {
    private DeviceSetup device;
    private FullScreenPlayerActivity player;

    @BeforeClass
    public static void server() throws Exception {
        DeviceSetup.startServer();
    }

    /** Background work queued so far has run (AsyncTask runs it in order), then the screen's. */
    private static void finishDownloads() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        DeviceSetup.settle();
    }

    private static void tapRow(Activity activity, String title) {
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                DeviceSetup.settle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** PlayerSettings keeps the first test's preferences (static), so settings go through it. */
    private static void settings(boolean autoDownload, boolean autoSave, int credits) {
        PlayerSettings.getInstance().setCfgBool("setting.auto.download.on", autoDownload);
        PlayerSettings.getInstance().setCfgBool("setting.auto.save.on", autoSave);
        PlayerSettings.getInstance().setAvailableDownloads(credits);
    }

    @After
    public void defaultSettings() {
        settings(true, false, PlayerSettings.getInstance().getDefaultDownloads());
    }

    /** Launcher, All music, the song. MusicProvider is static too: a refresh reads this test's files. */
    private void play(String title) throws Exception {
        device = DeviceSetup.prepare();
        boolean[] read = {false};
        MusicProvider.getInstance(device.app).refresh(success -> read[0] = true);
        for (int i = 0; i < 100 && !read[0]; i++) {
            DeviceSetup.settle(Duration.ofMillis(300));
        }
        assertTrue(read[0]);
        NowPlayingActivity launcher = device.openLauncher().get();
        finishDownloads();
        tapRow(launcher, "All music");
        tapRow(launcher, title);
        device.deliverServiceIntents();
        Intent intent = shadowOf(device.app).getNextStartedActivity();
        player = Robolectric.buildActivity(FullScreenPlayerActivity.class, intent).setup().get();
        DeviceSetup.settle();
        device.deliverServiceIntents();
        finishDownloads();
    }

    private Button downloadButton() {
        return (Button) player.findViewById(R.id.lyrics_download_next);
    }

    /** Opens the tools panel and presses the download button, as a user does. */
    private void pressDownload() throws Exception {
        player.findViewById(R.id.lyrics_hide_show_tools).performClick();
        downloadButton().performClick();
        finishDownloads();
    }

    private static String lyrics() {
        return MusicPlayer.getInstance().getLyrics().getText();
    }

    private static AlertDialog shownDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void pressingDownloadLoadsEachResultInTurn() throws Exception {
        settings(false, false, 10);
        play("Silent Tide");
        assertEquals("No local lyrics found.\n", lyrics());
        assertEquals("Download", downloadButton().getText().toString());

        pressDownload();
        assertTrue(lyrics(), lyrics().startsWith("[00:04.00]Slow tide, slow tide\n[00:09.00]Nothing left to say\n"));
        assertEquals("1/4", downloadButton().getText().toString().trim());

        pressDownload();
        assertTrue(lyrics(), lyrics().startsWith("[00:05.00]Slow tide, slow tide\n"));
        assertEquals("2/4", downloadButton().getText().toString().trim());
    }

    @Test
    public void aSongWithoutLyricsSearchesByItselfAndAutoSaveWritesTheFile() throws Exception {
        settings(true, true, 10);
        play("Silent Tide");

        // The .lrc file beside the song, read back as the song's lyric.
        File saved = new File(new File(device.track("Silent Tide").path).getParentFile(), "silent_tide.lrc");
        String text = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
        assertTrue(text, text.startsWith("[00:04.00]Slow tide, slow tide\n"));
        assertEquals(text, lyrics());
        assertEquals(0, MusicPlayer.getInstance().getLyricPosition());
        assertEquals(9, PlayerSettings.getInstance().getAvailableDownloads());
    }

    @Test
    public void eachDownloadUsesACreditAndAtZeroOnlyARewardOrBuyingGoesOn() throws Exception {
        settings(false, false, 1);
        play("Silent Tide");
        pressDownload();
        assertEquals(0, PlayerSettings.getInstance().getAvailableDownloads());
        String first = lyrics();

        // No credit: the dialog offers the video, buying, or cancel, and nothing is downloaded.
        pressDownload();
        AlertDialog dialog = shownDialog();
        assertEquals(player.getString(R.string.video_reward_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DeviceSetup.settle();
        finishDownloads();
        ActivityAdsLoader ads = ReflectionHelpers.getField(player, "adsLoader");
        assertTrue(ads.getCalls().contains("checkAndShowVideoReward"));
        // The ad network stand-in never rewards by itself.
        assertEquals(0, PlayerSettings.getInstance().getAvailableDownloads());
        assertEquals(first, lyrics());

        // A watched video gives the credits back and the download goes on, using one.
        ads.deliverVideoReward();
        finishDownloads();
        assertEquals(9, PlayerSettings.getInstance().getAvailableDownloads());
        assertTrue(lyrics(), lyrics().startsWith("[00:05.00]Slow tide, slow tide\n"));

        // Buying opens the paid app's store page; cancel only closes.
        PlayerSettings.getInstance().setAvailableDownloads(0);
        pressDownload();
        shownDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        DeviceSetup.settle();
        Intent store = shadowOf(device.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=co.com.fentator.best", store.getDataString());
        pressDownload();
        shownDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        DeviceSetup.settle();
        assertNull(shadowOf(device.app).getNextStartedActivity());
        assertEquals(0, PlayerSettings.getInstance().getAvailableDownloads());
    }

    @Test
    public void resultsForASongThatChangedMeanwhileAreDropped() throws Exception {
        settings(false, false, 10);
        play("Silent Tide");
        // Hold the background work until the song has changed.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        player.findViewById(R.id.lyrics_hide_show_tools).performClick();
        downloadButton().performClick();
        // Silent Tide is the last song of All music: back to River Road, which has a lyric file.
        player.findViewById(R.id.prev).performClick();
        DeviceSetup.settle();
        device.deliverServiceIntents();
        DeviceSetup.settle();
        assertEquals("River Road", MusicPlayer.getInstance().getCurrentSong().getTitle());
        String riverRoad = lyrics();
        hold.countDown();
        finishDownloads();
        assertEquals(riverRoad, lyrics());
        assertNull(MusicPlayer.getInstance().getCurrentSong().getDownloadedLyrics());
    }

    @Test
    public void aLongPressSearchesOtherWordsAndFindingNothingSaysSoWhileTheSongPlays() throws Exception {
        settings(false, false, 10);
        play("Silent Tide");
        assertTrue(MusicPlayer.getInstance().isPlaying());

        // The search dialog, filled with the song's artist and title.
        downloadButton().performLongClick();
        AlertDialog dialog = shownDialog();
        EditText artist = (EditText) dialog.findViewById(R.id.download_dialog_artist);
        EditText song = (EditText) dialog.findViewById(R.id.download_dialog_song);
        assertEquals("Los Faros / Silent Tide", artist.getText() + " / " + song.getText());
        artist.setText("Nobody");
        song.setText("Nothing");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DeviceSetup.settle();
        finishDownloads();

        // The direct and RaaLyrics pages are not there, and the search site has no result page.
        assertEquals("Error downloading lyrics for Nothing (Nobody)\n", lyrics());
        assertTrue(MusicPlayer.getInstance().isPlaying());
        assertEquals("Silent Tide", ((TextView) player.findViewById(R.id.line1)).getText().toString());
    }
}
