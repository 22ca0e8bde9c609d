/*
 * Base for a floating lyrics window that follows the shared music player. While it is shown, it is
 * registered as a player listener, and every song, time, play-status or lyrics event redraws the
 * text through the subclass's updateLyricsText. Play-status and lyrics events also reset the
 * overlay scroll and recompute whether the content view keeps the screen on. onShow registers the
 * component and replays the current song, and onHide unregisters it.
 */
package co.com.fentator.lyrics.floating;

import android.app.Service;
import android.view.View;
import android.view.WindowManager;

import co.com.fentator.commons.floating.FloatingComponent;
import co.com.fentator.commons.util.Log;
import co.com.fentator.lyrics2.LyricsPainter;
import co.com.fentator.lyrics2.PlayerSettings;
import co.com.fentator.lyrics.Lyrics;
import co.com.fentator.lyrics.SongInfo;
import co.com.fentator.player.MusicPlayer;
import co.com.fentator.player.PlayerListener;

public abstract class LyricsFloatingComponent extends FloatingComponent implements PlayerListener {
    private static String TAG = "AbstractLyricsFloatingComponent";
    protected LyricsPainter lyricsOverlay;

    abstract View getContentView();

    public abstract void onViewReady();

    abstract void updateLyricsText();

    public void createFloatView(Service service) {
        Log.d(TAG, "createFloatView");
        // The painter is created before the window is built and before onViewReady runs, so
        // subclasses can use it from then on.
        this.lyricsOverlay = new LyricsPainter(this.handler, service);
        super.createFloatView(service);
        onViewReady();
    }

    public void onShow() {
        MusicPlayer player = MusicPlayer.getInstance();
        player.addListener(this);
        if (player.getCurrentSong() != null) {
            // Passing the current song as both from and to replays a song change, so the text is
            // drawn at once rather than on the next event.
            onSongChanged(player.getCurrentSong(), player.getCurrentSong());
        }
        // A hidden window heard no play-status or lyrics change, so keep-screen-on is set anew.
        updateKeepScreenOn();
    }

    public void onHide() {
        MusicPlayer.getInstance().removeListener(this);
    }

    public void updateKeepScreenOn() {
        MusicPlayer player = MusicPlayer.getInstance();
        boolean playing = player.isPlaying();
        Lyrics lyrics = player.getLyrics();
        PlayerSettings settings = PlayerSettings.getInstance();
        // The screen stays on only while synced lyrics are playing with the setting enabled; a
        // pause, missing lyrics or unsynced lyrics turn it off.
        boolean keepOn = playing && lyrics != null && lyrics.isSynced() && settings.isKeepScreenOn();
        getContentView().setKeepScreenOn(keepOn);
    }

    public void onSongChanged(SongInfo from, SongInfo to) {
        Log.d(TAG, "Received songChanged event");
        updateLyricsText();
    }

    public void onPlayStatusChanged() {
        Log.d(TAG, "playStatusChanged");
        updateLyricsText();
        this.lyricsOverlay.resetScroll();
        updateKeepScreenOn();
    }

    public void onTimeChanged() {
        Log.v(TAG, "timeChanged");
        updateLyricsText();
    }

    public void onLyricsChanged() {
        Log.d(TAG, "lyricsChanged");
        onPlayStatusChanged();
    }

    protected WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = super.createLayoutParams();
        params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        return params;
    }
}
