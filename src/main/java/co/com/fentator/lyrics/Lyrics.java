package co.com.fentator.lyrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import co.com.fentator.app.lyrics.LyricLine;

/**
 * Lyrics read from LRC text. Each "[mm:ss.xx]" tag at the start of a line gives one timed line
 * (a line may carry several), timed lines are sorted by time and lines without a tag are kept
 * after the line they followed. A tag that does not read as a time stays part of the text.
 * A translation follows a "|" on the same line ("Hello | Hola"); secondary text, such as backing
 * vocals, is written in parentheses.
 */
public class Lyrics {
    /**
     * Period of the player's time notifications.
     */
    public static final double UPDATE_INTERVAL_SECONDS = 0.25;
    /**
     * Seconds added to the playing time when the floating window looks up its line.
     */
    public static double timeOffset = 0;
    /**
     * Seconds a line is assumed to last when no later time says otherwise.
     */
    public static final double DEFAULT_LINE_DURATION = 4.0;
    /**
     * Seconds the sync buttons move every time.
     */
    public static final double SYNC_STEP = 0.5;
    /**
     * The translation at the end of a line, from its "|" separator; group 1 is the translation.
     */
    public static final Pattern TRANSLATION_PATTERN = Pattern.compile("\\|(.*)");
    /**
     * Secondary text in parentheses. The match stops before the closing parenthesis because the
     * painter's spans run one character past the match.
     */
    public static final Pattern SECONDARY_PATTERN = Pattern.compile("\\([^)]*");

    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):([0-5]?\\d(?:[.:]\\d+)?)\\]");

    private final List<LyricLine> lines = new ArrayList<>();
    private final boolean error;
    private boolean modified;

    public Lyrics(String text) {
        this(text, false);
    }

    /**
     * @param error true for a placeholder, such as a message that no lyrics were found
     */
    public Lyrics(String text, boolean error) {
        this.error = error;
        parse(text);
    }

    private void parse(String text) {
        if (text.isEmpty()) {
            return;
        }
        final List<LyricLine> parsed = new ArrayList<>();
        // An untimed line sorts with the last time read before it.
        final List<Double> keys = new ArrayList<>();
        double key = LyricLine.NO_TIME;
        // A byte-order mark that the file's decoding kept is not part of the first line.
        for (String row : text.replaceFirst("^\uFEFF", "").split("\r\n|\n|\r")) {
            Matcher matcher = TIME_TAG.matcher(row);
            int end = 0;
            List<Double> times = new ArrayList<>();
            while (matcher.region(end, row.length()).lookingAt()) {
                times.add(Integer.parseInt(matcher.group(1)) * 60 + Double.parseDouble(matcher.group(2).replace(':', '.')));
                end = matcher.end();
            }
            if (times.isEmpty()) {
                parsed.add(new LyricLine(LyricLine.NO_TIME, row));
                keys.add(key);
            }
            for (double time : times) {
                parsed.add(new LyricLine(time, row.substring(end)));
                keys.add(time);
                key = time;
            }
        }
        Integer[] order = new Integer[parsed.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        // Arrays.sort on objects is stable, so equal keys keep the order of the text.
        Arrays.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Double.compare(keys.get(a), keys.get(b));
            }
        });
        for (int i : order) {
            lines.add(parsed.get(i));
        }
    }

    private static String format(double time, String text) {
        if (time < 0) {
            return text;
        }
        long hundredths = Math.round(time * 100);
        return String.format(Locale.US, "[%02d:%02d.%02d]%s", hundredths / 6000, hundredths / 100 % 60, hundredths % 100, text);
    }

    public boolean isError() {
        return error;
    }

    /**
     * True when at least one line has a time.
     */
    public boolean isSynced() {
        for (LyricLine line : lines) {
            if (line.isTimed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a timed line has text, so the lyrics need no timing before they can follow the
     * music.
     */
    public boolean hasContent() {
        for (LyricLine line : lines) {
            if (line.isTimed() && !line.getText().trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasTranslations() {
        for (LyricLine line : lines) {
            if (TRANSLATION_PATTERN.matcher(line.getText()).find()) {
                return true;
            }
        }
        return false;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Temporary lyrics, such as pasted text, are not in a file yet, so they count as modified.
     */
    public void setTemporary(boolean temporary) {
        modified = temporary;
    }

    public List<LyricLine> getLines() {
        return lines;
    }

    public int getLineCount() {
        return lines.size();
    }

    /**
     * Index of the last timed line at or before the time; -1 before the first timed line.
     */
    public int findLineIndex(double time) {
        int index = -1;
        for (int i = 0; i < lines.size(); i++) {
            LyricLine line = lines.get(i);
            if (!line.isTimed()) {
                continue;
            }
            if (line.getTime() > time) {
                break;
            }
            index = i;
        }
        return index;
    }

    /**
     * The text of the line, or an empty string past the lines.
     */
    public String getLineText(int index) {
        return index >= 0 && index < lines.size() ? lines.get(index).getText() : "";
    }

    /**
     * The text of the line at the time, or an empty string before the first timed line.
     */
    public String getLineText(double time) {
        return getLineText(findLineIndex(time));
    }

    /**
     * The line's time. A line without one, or an index past the last line, takes the closest
     * earlier time plus DEFAULT_LINE_DURATION (0 when no earlier line has a time).
     */
    public double getLineTime(int index) {
        if (index >= 0 && index < lines.size() && lines.get(index).isTimed()) {
            return lines.get(index).getTime();
        }
        for (int i = Math.min(index, lines.size()) - 1; i >= 0; i--) {
            if (lines.get(i).isTimed()) {
                return lines.get(i).getTime() + DEFAULT_LINE_DURATION;
            }
        }
        return 0;
    }

    /**
     * Time of the first timed line, 0 without one.
     */
    public double getFirstLineTime() {
        for (LyricLine line : lines) {
            if (line.isTimed()) {
                return line.getTime();
            }
        }
        return 0;
    }

    private double getLastLineTime() {
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).isTimed()) {
                return lines.get(i).getTime();
            }
        }
        return 0;
    }

    /**
     * The lyrics as LRC text, one line each, so that parsing it again gives the same lines.
     */
    public String getText() {
        StringBuilder out = new StringBuilder();
        for (LyricLine line : lines) {
            out.append(format(line.getTime(), line.getText())).append('\n');
        }
        return out.toString();
    }

    /**
     * Deletes the line playing at the time (the first line before any time). The player's deleteLineAt
     * passes the delete-line button here.
     */
    public void deleteLineAt(double time) {
        int index = Math.max(0, findLineIndex(time));
        if (index < lines.size()) {
            lines.remove(index);
            modified = true;
        }
    }

    /**
     * Stamps the time on the line at the index; past the last line a new empty line carries it.
     * The lines render both display modes themselves, so showTranslations changes nothing here.
     */
    public void stampLine(int index, double time, boolean showTranslations) {
        if (index < lines.size()) {
            lines.get(index).setTime(time);
        } else {
            lines.add(new LyricLine(time, ""));
        }
        modified = true;
    }

    /**
     * Clears the times of the line playing at the time and of every later line, so stamping goes
     * on from there (all times before the first timed line).
     */
    public void clearTimesFrom(double time) {
        for (int i = Math.max(0, findLineIndex(time)); i < lines.size(); i++) {
            lines.get(i).setTime(LyricLine.NO_TIME);
        }
        modified = true;
    }

    /**
     * Sets the text of the line at the index; with all, of every line whose text equals it.
     */
    public void updateLine(int index, String text, boolean all) {
        if (index < 0 || index >= lines.size()) {
            return;
        }
        String old = lines.get(index).getText();
        for (int i = 0; i < lines.size(); i++) {
            if (i == index || (all && lines.get(i).getText().equals(old))) {
                lines.get(i).setText(text);
            }
        }
        modified = true;
    }

    /**
     * Adds the amount to every time; times stop at 0.
     */
    public void shiftTimes(double amount, boolean showTranslations) {
        for (LyricLine line : lines) {
            if (line.isTimed()) {
                line.setTime(Math.max(0, line.getTime() + amount));
            }
        }
        modified = true;
    }

    /**
     * Shifts every time so that the first timed line starts at the time.
     */
    public void setFirstLine(double time, boolean showTranslations) {
        shiftTimes(time - getFirstLineTime(), showTranslations);
    }

    /**
     * Stretches the times linearly so that the first timed line keeps its time and the last one
     * starts at the time. With a single time, or a time not after the first, it shifts instead.
     */
    public void setLastLine(double time, boolean showTranslations) {
        double first = getFirstLineTime();
        double last = getLastLineTime();
        if (last <= first || time <= first) {
            shiftTimes(time - last, showTranslations);
            return;
        }
        double scale = (time - first) / (last - first);
        for (LyricLine line : lines) {
            if (line.isTimed()) {
                line.setTime(first + (line.getTime() - first) * scale);
            }
        }
        modified = true;
    }

    /**
     * Replaces all lines with those read from the text.
     */
    public void replaceText(String text) {
        lines.clear();
        parse(text);
        modified = true;
    }

    /**
     * The pasted lines with the times of these lines, line by line, as LRC text. Pasted lines
     * past the last of these lines stay untimed.
     */
    public String mergeKeepTimes(String pasted) {
        List<LyricLine> newLines = new Lyrics(pasted).getLines();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < newLines.size(); i++) {
            double time = i < lines.size() ? lines.get(i).getTime() : LyricLine.NO_TIME;
            out.append(format(time, newLines.get(i).getText())).append('\n');
        }
        return out.toString();
    }

    /**
     * These lines, line by line, with the pasted lines as their translations, as LRC text. A
     * blank pasted line leaves its line as it is; pasted lines past the last line are added
     * untimed.
     */
    public String mergeJoined(String pasted) {
        List<LyricLine> newLines = new Lyrics(pasted).getLines();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < Math.max(lines.size(), newLines.size()); i++) {
            String added = i < newLines.size() ? newLines.get(i).getText().trim() : "";
            if (i >= lines.size()) {
                out.append(added);
            } else {
                LyricLine line = lines.get(i);
                String text = added.isEmpty() ? line.getText() : line.getTranslatedText(false) + " | " + added;
                out.append(format(line.getTime(), text));
            }
            out.append('\n');
        }
        return out.toString();
    }
}
