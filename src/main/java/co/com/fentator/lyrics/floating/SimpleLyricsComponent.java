/*
 * Single-line floating lyrics view whose layout, view and message resource ids come from a
 * Builder. The icon and the lyrics text get the inherited touch listener. On each player event the
 * text is rebuilt on the handler's thread: it is empty while paused, shows the current synced
 * line, the song's display name before the first line, or the title with a no-lyrics or no-times
 * note.
 */
package co.com.fentator.lyrics.floating;

import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import co.com.fentator.R;
import co.com.fentator.lyrics2.LyricsPainter;
import co.com.fentator.lyrics.Lyrics;
import co.com.fentator.lyrics.SongInfo;
import co.com.fentator.player.MusicPlayer;

public class SimpleLyricsComponent extends LyricsFloatingComponent {
    public Builder builder;

    /**
     * Holds resource ids with defaults. build hands this same builder to the new component, which
     * reads it later, so changing the builder afterwards affects that component.
     */
    public static class Builder {
        private int iconId = R.id.floating_component_image;
        private int layoutId = R.layout.floating_lyrics_component;
        private int lyricsContentId = R.id.lyrics_content;
        private int noLyricsMessageId = R.string.no_lyrics_available;
        private int noTimesMessageId = R.string.no_times_available;

        public SimpleLyricsComponent build() {
            SimpleLyricsComponent comp = new SimpleLyricsComponent();
            comp.builder = this;
            return comp;
        }
    }

    protected SimpleLyricsComponent() {
    }

    public View createView(LayoutInflater inflater) {
        return inflater.inflate(this.builder.layoutId, null);
    }

    public void setupViews() {
        ImageView image = this.rootView.findViewById(this.builder.iconId);
        if (image != null) {
            attachTouchListener(image);
        }
        TextView textView = this.rootView.findViewById(this.builder.lyricsContentId);
        if (textView != null) {
            attachTouchListener(textView);
        }
    }

    public void applyLayoutParams(WindowManager.LayoutParams params) {
        super.applyLayoutParams(params);
        // no position yet: place at the default offset
        if (params.x == 0) {
            setPosition(params, 7, 20);
        }
    }

    void updateLyricsText() {
        // The work is posted to the handler so the view is only touched on that handler's thread,
        // whichever thread delivered the player event.
        this.handler.post(new Runnable() {
            public void run() {
                MusicPlayer player = MusicPlayer.getInstance();
                // Lyrics.timeOffset shifts the lookup time: with a player time of 10.0 and an
                // offset of 0.5, the line active at 10.5 is chosen.
                double time = player.getCurrentTime() + Lyrics.timeOffset;
                Lyrics lyr = player.getLyrics();
                SongInfo song = player.getCurrentSong();
                // Without lyrics or a current song, the text is left as it was.
                if (lyr != null && song != null) {
                    TextView textView = rootView.findViewById(builder.lyricsContentId);
                    if (!player.isPlaying()) {
                        textView.setText("");
                        return;
                    }
                    String current;
                    if (lyr.isError()) {
                        current = song.getTitle() + " (" + textView.getContext().getString(builder.noLyricsMessageId) + ")";
                    } else if (lyr.isSynced()) {
                        int pos = lyr.findLineIndex(time);
                        // A negative index means no synced line applies yet at this time, so the
                        // song's display name is shown instead.
                        if (pos < 0) {
                            current = song.getDisplayName();
                        } else {
                            current = lyr.getLineText(time);
                        }
                    } else {
                        current = song.getTitle() + " (" + textView.getContext().getString(builder.noTimesMessageId) + ")";
                    }
                    SpannableString t = new SpannableString(current);
                    // The whole string gets the painter's secondary style.
                    LyricsPainter.spanSecondary(t, 0, t.length());
                    textView.setText(t);
                }
            }
        });
    }

    View getContentView() {
        return this.rootView.findViewById(this.builder.lyricsContentId);
    }

    public void onViewReady() {
    }
}
