/*
 * Tests for Lyrics, which turns LRC-style text into lines with times and writes it back. The tests
 * cover how tags, untimed lines and bad tags are read, lookup of the line playing at a time, and "
 * | " translations. They also cover the getText round trip, edits that shift, fit, stamp or clear
 * times, line edits, and merges that return text without changing the lyrics. Each test builds its
 * own Lyrics, so no state passes between them, apart from the static constants used.
 */
package co.com.fentator.lyrics;

import org.junit.Test;

import co.com.fentator.app.lyrics.LyricLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LyricsTest {
    /**
     * Three timed lines at 1.0, 5.5 and 10.0 s; the second has a translation and the third has
     * text in parentheses.
     */
    private static final String LRC = "[00:01.00]One\n[00:05.50]Two | Dos\n[00:10.00]Three (ooh)\n";

    @Test
    public void parsesSeveralTagsBadTagsAndUntimedLines() {
        // The second line carries two tags, so it gives two entries. The 01:03:25 form is read as
        // 1 min, 3 s and 25 hundredths.
        Lyrics lyrics = new Lyrics("[ar:Someone]\n[00:20.00][00:02.5]Chorus\nafter chorus\n[00:xx.00]Bad\n[01:03:25]Late");

        // Six lines in time order: the ar tag kept as text, Chorus at 2.5, after chorus, the Bad
        // line, Chorus again at 20.0, and Late at 63.25.
        assertEquals(6, lyrics.getLineCount());
        assertEquals("[ar:Someone]", lyrics.getLineText(0));
        assertEquals(2.5, lyrics.getLineTime(1), 1e-9);
        assertEquals("Chorus", lyrics.getLineText(1));
        // Untimed lines stay after the last time read before them.
        assertEquals("after chorus", lyrics.getLineText(2));
        assertEquals("[00:xx.00]Bad", lyrics.getLineText(3));
        assertEquals(20.0, lyrics.getLineTime(4), 1e-9);
        assertEquals("Chorus", lyrics.getLineText(4));
        assertEquals(63.25, lyrics.getLineTime(5), 1e-9);
        // One valid tag is enough for the lyrics to count as synced, even with untimed lines among
        // them.
        assertTrue(lyrics.isSynced());
        assertFalse(lyrics.isError());
        assertFalse(lyrics.isModified());
    }

    @Test
    public void findsTheLineAtATime() {
        Lyrics lyrics = new Lyrics(LRC);

        // At 0.5 s, before the first time (1.0), no line is playing, so the index is -1 and the
        // text is empty.
        assertEquals(-1, lyrics.findLineIndex(0.5));
        assertEquals("", lyrics.getLineText(0.5));
        // A line starts playing at its own time exactly. A time of 7 lies between 5.5 and 10.0,
        // and any later time stays on the last line.
        assertEquals(0, lyrics.findLineIndex(1.0));
        assertEquals(1, lyrics.findLineIndex(7));
        assertEquals("Two | Dos", lyrics.getLineText(7.0));
        assertEquals(2, lyrics.findLineIndex(100));
        assertEquals(1.0, lyrics.getFirstLineTime(), 1e-9);
        // Index 3 is one past the last line, so its time is the last time plus the default
        // duration: 10.0 + DEFAULT_LINE_DURATION.
        assertEquals(10.0 + Lyrics.DEFAULT_LINE_DURATION, lyrics.getLineTime(3), 1e-9);
    }

    @Test
    public void translationsAndRoundTrip() {
        Lyrics lyrics = new Lyrics(LRC);
        LyricLine line = lyrics.getLines().get(1);

        assertTrue(lyrics.hasTranslations());
        // "Two | Dos" is split at the separator into the text "Two" and the translation "Dos".
        // getText(true) joins them again.
        assertEquals("Two", line.getTranslatedText(false));
        assertEquals("Dos", line.getTranslation());
        assertEquals("Two | Dos", line.getText(true));
        assertEquals("Two", line.getText(false));
        // A line with no separator has an empty translation, not null.
        assertEquals("", lyrics.getLines().get(0).getTranslation());
        assertTrue(Lyrics.SECONDARY_PATTERN.matcher(lyrics.getLineText(2)).find());

        // Reading and writing back gives the same text when each line has one tag and the lines
        // are in time order.
        assertEquals(LRC, lyrics.getText());
        Lyrics several = new Lyrics("x\n[00:09.00][00:03.00]Hey\n");
        // The two-tag line is written as two lines, sorted by time. The untimed first line stays
        // first, and a second round trip changes nothing.
        assertEquals("x\n[00:03.00]Hey\n[00:09.00]Hey\n", several.getText());
        assertEquals(several.getText(), new Lyrics(several.getText()).getText());
    }

    @Test
    public void plainEmptyAndErrorLyricsDoNotCrash() {
        // Covers empty text, a lone newline and plain lines with no tags. None of these is synced
        // or has content, and every lookup and edit below must return quietly.
        for (String text : new String[]{"", "\n", "just words\nmore words\n"}) {
            Lyrics lyrics = new Lyrics(text);
            assertFalse(lyrics.isSynced());
            assertFalse(lyrics.hasContent());
            assertEquals(-1, lyrics.findLineIndex(10));
            assertEquals("", lyrics.getLineText(10.0));
            assertEquals(0, lyrics.getLineTime(0), 1e-9);
            assertEquals(text.trim(), lyrics.getText().trim());
            lyrics.updateLine(0, "", false);
            lyrics.shiftTimes(Lyrics.SYNC_STEP, false);
            lyrics.setFirstLine(3, false);
            lyrics.setLastLine(9, false);
        }
        // Empty text gives no lines at all.
        assertEquals(0, new Lyrics("").getLineCount());

        Lyrics error = new Lyrics("No local lyrics found.", true);
        assertTrue(error.isError());
        assertFalse(error.hasContent());
        assertEquals("No local lyrics found.", error.getLineText(0));
    }

    @Test
    public void timeEdits() {
        Lyrics lyrics = new Lyrics(LRC);
        // SYNC_STEP moves every time by 0.5 s here: 1.00 goes to 0.50, 5.50 to 5.00 and 10.00 to
        // 9.50.
        lyrics.shiftTimes(-Lyrics.SYNC_STEP, false);
        assertEquals("[00:00.50]One\n[00:05.00]Two | Dos\n[00:09.50]Three (ooh)\n", lyrics.getText());
        assertTrue(lyrics.isModified());
        // Shifting 0.5 by -1 would give -0.5, but the time stops at 0.
        lyrics.shiftTimes(-1, false);
        assertEquals(0.0, lyrics.getLineTime(0), 1e-9);

        lyrics = new Lyrics(LRC);
        // The first line moves from 1 to 3 and every other time moves by the same +2, so the gaps
        // stay as they were.
        lyrics.setFirstLine(3, false);
        assertEquals("[00:03.00]One\n[00:07.50]Two | Dos\n[00:12.00]Three (ooh)\n", lyrics.getText());
        // The first line stays at 3 and the span is stretched: (21 - 3) / (12 - 3) = 2, so 7.5
        // becomes 3 + 4.5 * 2 = 12.
        lyrics.setLastLine(21, false);
        assertEquals("[00:03.00]One\n[00:12.00]Two | Dos\n[00:21.00]Three (ooh)\n", lyrics.getText());

        lyrics = new Lyrics("One\nTwo\n");
        lyrics.stampLine(lyrics.findLineIndex(2) + 1, 2, true);
        lyrics.stampLine(lyrics.findLineIndex(4) + 1, 4, true);
        lyrics.stampLine(lyrics.findLineIndex(6) + 1, 6, true);
        assertEquals("[00:02.00]One\n[00:04.00]Two\n[00:06.00]\n", lyrics.getText());
        assertTrue(lyrics.hasContent());

        // At 4.5 the line playing is Two (4.0). Its time and every later time are cleared, and the
        // added empty line stays as an untimed empty line.
        lyrics.clearTimesFrom(4.5);
        assertEquals("[00:02.00]One\nTwo\n\n", lyrics.getText());
    }

    @Test
    public void lineEdits() {
        Lyrics lyrics = new Lyrics("[00:01.00]La\n[00:02.00]Mid\n[00:03.00]La\n");
        lyrics.updateLine(0, "Lo", false);
        assertEquals("[00:01.00]Lo\n[00:02.00]Mid\n[00:03.00]La\n", lyrics.getText());
        lyrics.updateLine(2, "Lu", true);
        lyrics.updateLine(0, "Lu", true);
        assertEquals("[00:01.00]Lu\n[00:02.00]Mid\n[00:03.00]Lu\n", lyrics.getText());
        // Both lines now read "Lu", so one call empties both.
        lyrics.updateLine(2, "", true);
        assertEquals("[00:01.00]\n[00:02.00]Mid\n[00:03.00]\n", lyrics.getText());

        // The line playing at 2.5 is Mid (2.0), so that is the line deleted.
        lyrics.deleteLineAt(2.5);
        assertEquals("[00:01.00]\n[00:03.00]\n", lyrics.getText());
        // At 0, before the first time, the first line is the one deleted.
        lyrics.deleteLineAt(0);
        assertEquals("[00:03.00]\n", lyrics.getText());

        lyrics.replaceText("New\n");
        assertEquals("New\n", lyrics.getText());
        lyrics.setModified(false);
        assertFalse(lyrics.isModified());
        // Being temporary is enough to report the lyrics as modified, even right after
        // setModified(false).
        lyrics.setTemporary(true);
        assertTrue(lyrics.isModified());
    }

    @Test
    public void merges() {
        Lyrics lyrics = new Lyrics("[00:01.00]One\n[00:02.00]Two\n");

        // The new lines take the old times by position. The new text's own tag is dropped, and
        // lines beyond the old count stay untimed.
        assertEquals("[00:01.00]Uno\n[00:02.00]Dos\nTres\n", lyrics.mergeKeepTimes("[00:09.00]Uno\nDos\nTres"));
        // With fewer new lines, the old lines past them are dropped.
        assertEquals("[00:01.00]Uno\n", lyrics.mergeKeepTimes("Uno"));
        // Each new line is appended to the old text as a " | " translation. An empty new line
        // leaves "Two" as it was, and an extra line is appended untimed.
        assertEquals("[00:01.00]One | Uno\n[00:02.00]Two\nTres\n", lyrics.mergeJoined("Uno\n\nTres"));
        assertTrue(new Lyrics(lyrics.mergeJoined("Uno")).hasTranslations());
        // Empty input gives empty text when keeping times, and the unchanged text when joining.
        assertEquals("", lyrics.mergeKeepTimes(""));
        assertEquals(lyrics.getText(), lyrics.mergeJoined(""));
        // Merges only return text; the lyrics themselves are not marked modified.
        assertFalse(lyrics.isModified());
    }

    @Test
    public void setLastLineShiftsWhenItCannotStretch() {
        // A single timed line has no span to stretch, so it is moved to 30 and the untimed B stays
        // untimed.
        Lyrics single = new Lyrics("[00:10.00]A\nB\n");
        single.setLastLine(30, false);
        assertEquals("[00:30.00]A\nB\n", single.getText());
        // A target of 5 lies before the first time, 10, so every time moves by -15 instead. A
        // would go to -5, but stops at 0.
        Lyrics early = new Lyrics("[00:10.00]A\n[00:20.00]B\n");
        early.setLastLine(5, false);
        assertEquals("[00:00.00]A\n[00:05.00]B\n", early.getText());
    }
}
