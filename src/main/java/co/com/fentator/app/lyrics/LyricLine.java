package co.com.fentator.app.lyrics;

import java.util.regex.Matcher;

import co.com.fentator.lyrics.Lyrics;

/**
 * One lyric line: its time in seconds (NO_TIME when it has no time tag) and its text as written
 * after the tags, which may end in a translation marked by Lyrics.TRANSLATION_PATTERN
 * ("Hello | Hola").
 */
public class LyricLine {
    public static final double NO_TIME = -1;

    private double time;
    private String text;

    public LyricLine(double time, String text) {
        this.time = time;
        this.text = text;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public boolean isTimed() {
        return time >= 0;
    }

    /**
     * The text as written, translation included.
     */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * With translations shown the whole text, translation included; otherwise the text without it.
     */
    public String getText(boolean showTranslations) {
        return showTranslations ? text : getTranslatedText(false);
    }

    /**
     * With translations shown the translation, otherwise the original text. A line without a
     * translation gives its text either way.
     */
    public String getTranslatedText(boolean showTranslations) {
        Matcher matcher = Lyrics.TRANSLATION_PATTERN.matcher(text);
        if (!matcher.find()) {
            return text;
        }
        return showTranslations ? matcher.group(1).trim() : text.substring(0, matcher.start()).trim();
    }

    /**
     * The translation, or an empty string when the line has none.
     */
    public String getTranslation() {
        Matcher matcher = Lyrics.TRANSLATION_PATTERN.matcher(text);
        return matcher.find() ? matcher.group(1).trim() : "";
    }
}
