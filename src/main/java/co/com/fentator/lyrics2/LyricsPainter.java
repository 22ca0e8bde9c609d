/*
 * Shows the current player's lyrics in a ListView, one row per line. It highlights the line at the
 * player's time and scrolls so that line stays near the middle of the visible rows. Work reaches
 * the UI thread through the activity or, failing that, the handler given at construction. attach
 * must run before any scrolling happens, and setStyles supplies the spans each row is drawn with.
 * A pinch changes the text scale, which is saved in PlayerSettings. Any touch pauses automatic
 * scrolling for 1.5 s. lastScrollLine is shared by drawing, scrolling and touch handling to decide
 * when rows are rebound and scrolled again.
 */
package co.com.fentator.lyrics2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.com.fentator.commons.util.Log;
import co.com.fentator.lyrics.Lyrics;
import co.com.fentator.app.lyrics.LyricLine;
import co.com.fentator.player.MusicPlayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricsPainter {
    private LyricsAdapter adapter;
    private ListView listView;

    private TextAppearanceSpan normalStyle;
    private TextAppearanceSpan currentStyle;
    private TextAppearanceSpan nextStyle;
    private int shadowColor;

    /**
     * Index of the line last scrolled to. Reload, reset, attach and touch set it to -2 so the next
     * smoothScroll sees a change and scrolls again; from -2, a smooth scroll is kept only if the
     * current line is -1.
     */
    private int lastScrollLine;
    /**
     * Text size multiplier. attach loads it from settings, onScale keeps it within 0.5 to 2.5, and
     * onScaleEnd saves it.
     */
    private float scaleFactor;
    /**
     * Time of the last accepted scale step, used to accept at most one step per 100 ms.
     */
    private long lastScaleTime;
    /**
     * When set, it both inflates rows and runs runnables via runOnUiThread, and it takes
     * precedence over handler and context.
     */
    private Activity activity;
    private Context context;
    private Handler handler;

    private int layoutResId;
    private int lineTextId;
    private int translationTextId;
    private ScaleGestureDetector scaleDetector;
    /**
     * Wall-clock millis until which smoothScroll does nothing. Each touch moves it to 1500 ms
     * ahead.
     */
    private long scrollPausedUntil;
    private LyricLineListener lineClickListener;

    public LyricsPainter(Activity activity) {
        this.adapter = new LyricsAdapter();

        this.lastScrollLine = -2;

        this.activity = activity;
    }

    /**
     * Runnables are posted to the handler, and rows are inflated with the context.
     */
    public LyricsPainter(Handler handler, Context context) {
        this.adapter = new LyricsAdapter();

        this.lastScrollLine = -2;

        this.handler = handler;
        this.context = context;
    }

    /**
     * Takes the player's lyrics object again and forces a non-smooth scroll. It then posts a
     * refresh that redraws and updates keep-screen-on.
     */
    public void reloadLyrics() {
        if (MusicPlayer.getInstance() == null) {
            return;
        }
        lastScrollLine = -2;
        adapter.setLyrics(MusicPlayer.getInstance().getLyrics());
        adapter.notifyDataSetChanged();
        smoothScroll(false);
        runOnUi(refreshRunnable);
    }

    public void scheduleRedraw() {
        if (MusicPlayer.getInstance() == null) {
            return;
        }
        runOnUi(redrawRunnable);
    }

    public void resetScroll() {
        if (MusicPlayer.getInstance() == null) {
            return;
        }
        runOnUi(resetRunnable);
    }

    /**
     * Requires MusicPlayer and PlayerSettings instances, because both are dereferenced here. Each
     * row inflates layoutResId, and lineTextId and translationTextId must be TextViews inside it.
     */
    public void attach(ListView listView, int layoutResId, int lineTextId, int translationTextId, final View.OnClickListener clickListener, LyricLineListener lineClickListener) {
        this.lineClickListener = lineClickListener;
        this.scaleFactor = PlayerSettings.getInstance().getScaleFactor();

        this.layoutResId = layoutResId;
        this.lineTextId = lineTextId;
        this.translationTextId = translationTextId;
        this.listView = listView;

        this.scaleDetector = new ScaleGestureDetector(listView.getContext(), scaleListener);

        this.lastScrollLine = -2;
        this.adapter.setLyrics(MusicPlayer.getInstance().getLyrics());
        this.listView.setSmoothScrollbarEnabled(true);
        this.listView.setAdapter(adapter);

        listView.setOnTouchListener(new LyricsTouchListener(clickListener));
    }

    public void setStyles(TextAppearanceSpan normalStyle, TextAppearanceSpan currentStyle, TextAppearanceSpan nextStyle, int shadowColor) {
        Log.debug("LyricsPainter", "Changing Styles");

        this.normalStyle = normalStyle;
        this.currentStyle = currentStyle;
        this.nextStyle = nextStyle;
        this.shadowColor = shadowColor;
    }

    /**
     * If neither an activity nor a handler was given, the runnable is dropped.
     */
    private void runOnUi(Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * Rebinds all rows only when something visible may have changed. It always tries a smooth
     * scroll afterward, and smoothScroll decides whether to move.
     */
    private void redraw() {
        if (adapter != null) {
            MusicPlayer player = MusicPlayer.getInstance();
            if (player == null) {
                return;
            }
            Lyrics lyrics = player.getLyrics();
            if (lyrics == null) {
                return;
            }

            int currentLine = lyrics.findLineIndex(player.getCurrentTime());
            // lastScrollLine is updated by the smoothScroll below. A new line therefore causes one
            // rebind, and later ticks on the same line skip it unless translations are shown or
            // the lyrics were modified.
            if (lastScrollLine != currentLine || player.getShowTranslations() || player.getLyrics().isModified()) {
                adapter.notifyDataSetChanged();
            }
        }

        smoothScroll(true);
    }

    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            PlayerSettings.getInstance().setScaleFactor(scaleFactor);
            redraw();
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            lastScaleTime = System.currentTimeMillis();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            long currTime = System.currentTimeMillis();

            // Steps within 100 ms return false. The detector then keeps accumulating the gesture,
            // so the skipped movement is applied on the next accepted step.
            if (currTime < lastScaleTime + 100) {
                return false;
            }

            lastScaleTime = currTime;

            float newScale = scaleFactor * detector.getScaleFactor();
            // For example, 1.2 times a gesture of 2.5 gives 3.0, which is stored as 2.5. Likewise,
            // 0.6 times 0.5 gives 0.3, which becomes 0.5.
            scaleFactor = Math.max(0.5f, Math.min(newScale, 2.5f));

            redraw();
            return true;
        }
    };

    /**
     * Treats every event as user activity and feeds it to the pinch detector. A release close to
     * the press counts as a tap on the whole list.
     */
    private class LyricsTouchListener implements View.OnTouchListener {
        private float startX;
        private float startY;

        private View.OnClickListener clickListener;

        LyricsTouchListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.debug("LyricsPainter", "lyricsText onTouch");

            onUserTouch();

            scaleDetector.onTouchEvent(event);

            float currX = event.getRawX();
            float currY = event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // A tap needs less than 15 px of movement on both axes. For example, a press
                    // at (100,200) and release at (110,214) is a tap, while a release at (116,200)
                    // is not.
                    if (Math.abs(currX - startX) < 15 && Math.abs(currY - startY) < 15) {
                        if (clickListener != null) {
                            clickListener.onClick(listView);
                        } else {
                            // With no click listener, returning false leaves the release to the
                            // ListView itself.
                            return false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    startX = currX;
                    startY = currY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Returning false lets the ListView handle move events, so it can still scroll
                    // by drag.
                    return false;
            }
            return true;
        }
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            redraw();
            updateKeepScreenOn();
        }
    };

    private Runnable redrawRunnable = new Runnable() {
        @Override
        public void run() {
            redraw();
        }
    };

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            lastScrollLine = -2;
            // smoothScroll takes the current line as drawn, so the rows are drawn again with it.
            adapter.notifyDataSetChanged();
            smoothScroll(false);
            updateKeepScreenOn();
        }
    };

    /**
     * The 1 px scroll is issued only when no pause is running. Each touch extends the pause to
     * 1500 ms from now. Resetting lastScrollLine makes the list jump back to the current line once
     * the pause ends.
     */
    public void onUserTouch() {
        if (System.currentTimeMillis() > scrollPausedUntil) {
            listView.smoothScrollBy(0, 1);
        }
        lastScrollLine = -2;
        scrollPausedUntil = System.currentTimeMillis() + 1500;
    }

    /**
     * Its row count follows the lyrics passed to setLyrics. getView takes the current line,
     * translation flags and line text from the player's lyrics at bind time.
     */
    private class LyricsAdapter extends BaseAdapter {
        private Lyrics lyrics;

        @Override
        public Object getItem(int position) {
            return getLine(position);
        }

        public void setLyrics(Lyrics lyrics) {
            this.lyrics = lyrics;
        }

        @Override
        public int getCount() {
            return lyrics == null ? 0 : lyrics.getLineCount();
        }

        public LyricLine getLine(int position) {
            if (lyrics == null) {
                return null;
            }

            int fixPosition = position > getCount() - 1 ? getCount() - 1 : position;
            return lyrics.getLines().get(fixPosition);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row is cast to LinearLayout. A new row wraps the inflated layout in a
         * LinearLayout, so the view IDs are found the same way either way.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout container;

            if (convertView != null) {
                container = (LinearLayout) convertView;
            } else {
                Context actualContext;
                if (activity == null) {
                    actualContext = context;
                } else {
                    actualContext = activity;
                }

                container = new LinearLayout(actualContext);
                LayoutInflater li = (LayoutInflater) actualContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                li.inflate(layoutResId, container, true);
            }

            // A new listener is made on each bind, so a recycled row reports the position it
            // currently shows.
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lineClickListener != null) {
                        lineClickListener.onLineClicked(position);
                    }
                }
            };

            TextView lineView = container.findViewById(lineTextId);
            lineView.setOnClickListener(onClick);

            LyricLine line = getLine(position);
            MusicPlayer player = MusicPlayer.getInstance();
            int currentLine = player.getLyrics().findLineIndex(player.getCurrentTime());

            boolean hasTrans = player.getLyrics().hasTranslations();
            boolean showTrans = player.getShowTranslations();

            // When translations exist but are not shown, rows are drawn at 0.6 of the scale. For
            // example, a scale of 1.5 gives 0.9.
            float scaleFactor = LyricsPainter.this.scaleFactor * (hasTrans && !showTrans ? .6f : 1);

            SpannableString text = new SpannableString(hasTrans && !showTrans ? line.getTranslatedText(showTrans) : line.getText(showTrans));

            if (position == currentLine) {
                setSpan(currentStyle, text, 0, text.length());
            } else {
                if (position == currentLine + 1 && showTrans) {
                    setSpan(nextStyle, text, 0, text.length());
                } else {
                    setSpan(normalStyle, text, 0, text.length());
                }
            }

            // In translation mode, the parts matching the translation pattern are reduced and the
            // text is left-aligned. Otherwise it is centred, unless the two-column branch below
            // right-aligns it.
            if (showTrans) {
                spanTranslation(text, 0, text.length());
                lineView.setGravity(Gravity.START | Gravity.LEFT);
            } else {
                lineView.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            // Added after the style span, so the relative size applies on top of the style's text
            // size.
            setSpan(new RelativeSizeSpan(scaleFactor), text, 0, text.length());

            // A shadowColor of 0 leaves the shadow layer unchanged.
            if (shadowColor != 0) {
                lineView.setShadowLayer(10f, 1f, 1f, shadowColor);
            }

            TextView translationView = container.findViewById(translationTextId);
            // Two-column mode puts the line on the right and shows the translation in the second
            // view. The translation gets the same scale and the current or normal style, but never
            // nextStyle.
            if (hasTrans && !showTrans) {
                SpannableString translationText = new SpannableString(line.getTranslation());

                lineView.setGravity(Gravity.END | Gravity.RIGHT);

                translationView.setVisibility(View.VISIBLE);

                if (position == currentLine) {
                    setSpan(currentStyle, translationText, 0, translationText.length());
                } else {
                    setSpan(normalStyle, translationText, 0, translationText.length());
                }
                setSpan(new RelativeSizeSpan(scaleFactor), translationText, 0, translationText.length());

                translationView.setOnClickListener(onClick);

                lineView.setText(text);
                translationView.setText(translationText);

                if (shadowColor != 0) {
                    translationView.setShadowLayer(10f, 1f, 1f, shadowColor);
                }
            } else {
                // GONE also removes the translation view's space from the row.
                translationView.setVisibility(View.GONE);
                lineView.setText(text);
            }

            return container;
        }
    }

    private static void setSpan(Object span, SpannableString text, int start, int end) {
        text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Matched translation segments get normal weight at half size, but only while the player shows
     * translations.
     */
    private void spanTranslation(SpannableString text, int start, int end) {
        if (!MusicPlayer.getInstance().getShowTranslations()) {
            return;
        }
        applySpans(text, start, end, Lyrics.TRANSLATION_PATTERN, Typeface.NORMAL, .5f);
    }

    /**
     * Matched secondary segments are italic at 0.8 size.
     */
    public static void spanSecondary(SpannableString text, int start, int end) {
        applySpans(text, start, end, Lyrics.SECONDARY_PATTERN, Typeface.ITALIC, .8f);
    }

    /**
     * Each match from start onward is styled from its start to one character past its end. The end
     * is capped at the text length. The search stops at the first match beginning at or after end.
     */
    private static void applySpans(SpannableString text, int start, int end, Pattern pattern, int style, float scale) {
        Log.debug("LyricsPainter", "Spanning translations from " + start + " to " + end + ". Text: " + text);

        Matcher matcher = pattern.matcher(text);

        while (matcher.find(start)) {
            int matchStart = matcher.start();

            if (matchStart >= end) {
                break;
            }

            // For example, in a 20-character text, a match from 5 to 10 is styled from 5 to 11,
            // and the next search starts at 11. A match ending at 20 would give 21, which is
            // reduced to 20.
            start = matcher.end() + 1;
            if (start > text.length()) {
                start--;
            }

            Log.debug("LyricsPainter", " from " + matchStart + " to " + start);
            setSpan(new StyleSpan(style), text, matchStart, start);
            setSpan(new RelativeSizeSpan(scale), text, matchStart, start);
        }

        Log.debug("LyricsPainter", "Finished spanning");
    }

    /**
     * Scrolls only when a list is attached, no pause is active, and the lyrics are synced. It also
     * skips if the current line equals the last one scrolled to.
     */
    private void smoothScroll(boolean smooth) {
        if (listView == null) {
            return;
        }

        if (System.currentTimeMillis() <= scrollPausedUntil) {
            Log.debug("LyricsPainter", "Scrolling paused for " + (System.currentTimeMillis() - scrollPausedUntil) + " ms more.");
            return;
        }

        MusicPlayer player = MusicPlayer.getInstance();
        Lyrics lyrics = player.getLyrics();
        if (lyrics == null) {
            return;
        }

        if (!lyrics.isSynced()) {
            return;
        }

        int currentLine = lyrics.findLineIndex(player.getCurrentTime());

        if (lastScrollLine == currentLine) {
            Log.debug("LyricsPainter", "Skipping scrolling.");
            return;
        }

        // The scroll is smooth only when requested and the line advanced by exactly one. For
        // example, going from 4 to 5 is smooth, while going from 4 to 7 jumps.
        smooth = smooth && (currentLine == 1 + lastScrollLine);

        lastScrollLine = currentLine;

        if (player.getShowTranslations()) {
            // With translations shown, the line placed at the centre is shifted one row further
            // down.
            currentLine++;
        }
        int scrollLine = currentLine - (listView.getLastVisiblePosition() - listView.getFirstVisiblePosition()) / 2 + 1;
        if (scrollLine < 0) {
            scrollLine = 0;
        }
        if (smooth) {
            double durationMillis = lastScrollLine <= 0 ? 0 : 1000 * (lyrics.getLineTime(lastScrollLine + 1) - lyrics.getLineTime(lastScrollLine));
            int smoothDuration = (int) durationMillis;

            Log.debug("LyricsPainter", "Smooth Scrolling to " + scrollLine + " in " + smoothDuration);
            listView.smoothScrollToPositionFromTop(scrollLine, 0, smoothDuration);
        } else {
            Log.debug("LyricsPainter", "Simple Scrolling to " + scrollLine);
            // A duration of 1 ms makes the jump effectively immediate.
            listView.smoothScrollToPositionFromTop(scrollLine, 0, 1);
        }
    }

    /**
     * The screen is kept on only while playing synced lyrics with the setting enabled, which
     * defaults to true. Any exception from the list call is ignored.
     */
    private void updateKeepScreenOn() {
        MusicPlayer player = MusicPlayer.getInstance();
        boolean playing = player.isPlaying();
        Lyrics lyrics = player.getLyrics();
        PlayerSettings settings = PlayerSettings.getInstance();
        boolean keepOn = (playing && lyrics != null && lyrics.isSynced() && settings.isKeepScreenOn());

        try {
            listView.setKeepScreenOn(keepOn);
        } catch (Exception e) {
            // ignores
        }
    }
}
