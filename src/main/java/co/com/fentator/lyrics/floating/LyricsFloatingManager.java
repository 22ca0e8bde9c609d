/*
 * Floating window manager for lyrics. init stores a new manager in the inherited instance field,
 * and showing a component also registers it with the music player when it is a player listener.
 */
package co.com.fentator.lyrics.floating;

import android.content.Context;

import co.com.fentator.commons.floating.FloatingWindowManager;
import co.com.fentator.player.MusicPlayer;
import co.com.fentator.player.PlayerListener;

public class LyricsFloatingManager extends FloatingWindowManager {
    protected LyricsFloatingManager(Context context) {
        super(context);
    }

    public static void init(Context context) {
        instance = new LyricsFloatingManager(context);
    }

    public void showComponent() {
        super.showComponent();
        if (getComponent() != null && (getComponent() instanceof PlayerListener)) {
            MusicPlayer.getInstance().addListener((PlayerListener) getComponent());
        }
    }
}
