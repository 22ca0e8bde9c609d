package co.com.fentator.best.ui;

import android.app.Activity;

import co.com.fentator.best.R;
import co.com.fentator.commons.util.TipSheet;

/**
 * The player screen's tips, shown once: play/pause, shuffle, add to playlist and the lyrics.
 */
public class PlayerTutorial extends TipSheet {

    public PlayerTutorial(Activity activity) {
        super(activity);
        // The three arrays are parallel: one index is one tip.
        setTargetIds(new int[]{R.id.play_pause, R.id.shuffle, R.id.addToPlaylist, R.id.lyrics_content});
        setTitleIds(new int[]{R.string.tutorial_player_play_pause, R.string.tutorial_player_shuffle, R.string.tutorial_player_add_to_playlist, R.string.tutorial_lyrics_title});
        setDescriptionIds(new int[]{R.string.tutorial_player_play_pause_description, R.string.tutorial_player_shuffle_description, R.string.tutorial_player_add_to_playlist_description, R.string.tutorial_lyrics_description});
        setThemeId(R.style.TutorialTheme);
        setNextTextId(R.string.tutorial_next);
        setCloseTextId(R.string.tutorial_close);
    }
}
