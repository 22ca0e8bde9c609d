/*
 * Builds the tip sheets that explain the lyrics tools. The constructor sets parallel arrays of
 * target view, title and description ids, one entry per tip, plus the theme and button labels. The
 * three static factories each build a sheet for one toolbar. showAllTutorials shows the main
 * sheet, then the sync, line and insert-time sheets, in that call order.
 */
package co.com.fentator.lyrics.toolbar;

import android.app.Activity;

import co.com.fentator.R;
import co.com.fentator.commons.util.TipSheet;

public class LyricsTutorial extends TipSheet {
    public static TipSheet createInsertTimeTutorial(Activity activity) {
        return create(activity, R.id.layout_insert_time, R.string.tutorial_lyricstools_settimestoolbar, R.string.tutorial_lyricstools_settimestoolbar_description, R.style.TutorialTheme, R.string.tutorial_next, R.string.tutorial_close);
    }

    public static TipSheet createLineToolbarTutorial(Activity activity) {
        return create(activity, R.id.layout_line_tools, R.string.tutorial_lyricstools_edittexttoolbar, R.string.tutorial_lyricstools_edittexttoolbar_description, R.style.TutorialTheme, R.string.tutorial_next, R.string.tutorial_close);
    }

    public static TipSheet createSyncToolbarTutorial(Activity activity) {
        return create(activity, R.id.layout_time_tools, R.string.tutorial_lyricstools_synctoolbar, R.string.tutorial_lyricstools_synctoolbar_description, R.style.TutorialTheme, R.string.tutorial_next, R.string.tutorial_close);
    }

    public static void showAllTutorials(Activity activity) {
        // Each sheet's show is called in turn; how the sheets appear one after another is left to
        // TipSheet.
        new LyricsTutorial(activity).show();
        createSyncToolbarTutorial(activity).show();
        createLineToolbarTutorial(activity).show();
        createInsertTimeTutorial(activity).show();
    }

    public LyricsTutorial(Activity activity) {
        super(activity);
        // The target, title and description arrays are matched by index, so an entry must be added
        // or removed at the same position in all three.
        setTargetIds(new int[]{R.id.lyrics_download_delete_layout, R.id.lyrics_copy_paste_layout, R.id.lyrics_tols_enable_layout, R.id.lyrics_show_next, R.id.lyrics_content_tutorial});
        setTitleIds(new int[]{R.string.tutorial_lyricstools_download_delete, R.string.tutorial_lyricstools_copy_paste, R.string.tutorial_lyricstools_edittoolbars, R.string.tutorial_lyricstools_next, R.string.tutorial_lyrics_title});
        setDescriptionIds(new int[]{R.string.tutorial_lyricstools_download_delete_description, R.string.tutorial_lyricstools_copy_paste_description, R.string.tutorial_lyricstools_edittoolbars_description, R.string.tutorial_lyricstools_next_description, R.string.tutorial_lyrics_description});
        setThemeId(R.style.TutorialTheme);
        setNextTextId(R.string.tutorial_next);
        setCloseTextId(R.string.tutorial_close);
    }
}
