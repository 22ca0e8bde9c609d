package co.com.fentator.lyrics.transformers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The transformer rules the lyric site models rest on, each with its parameters. (html-to-text
 * needs the platform and is proven through the models, in LyricsSitesTest.)
 */
public class TextFiltersTest {

    private static TextFilter filter(TextFilter filter, String... params) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        filter.setParams(map);
        return filter;
    }

    @Test
    public void caseAndEncodeShapeUrlParts() {
        assertEquals("LOS FAROS", filter(new UpperCaseFilter()).apply("Los Faros"));
        assertEquals("los faros", filter(new LowerCaseFilter()).apply("Los Faros"));
        // Spaces become '+', and the characters that end a path or a query part are escaped.
        assertEquals("AC%2FDC+%26+Co%3F", filter(new UrlEncodeFilter()).apply("AC/DC & Co?"));
    }

    @Test
    public void replaceTakesARegexAndGroupReferences() {
        assertEquals("los-faros-", filter(new RegexReplaceFilter(), "original", "[^a-z0-9]+", "replace", "-").apply("los  faros!"));
        assertEquals("Faros, Los", filter(new RegexReplaceFilter(), "original", "(\\w+) (\\w+)", "replace", "$2, $1").apply("Los Faros"));
    }

    @Test
    public void substringIsFromInclusiveToExclusiveAndNeedsBoth() {
        assertEquals("Tide", filter(new SubstringFilter(), "from", "7", "to", "11").apply("Silent Tide"));
        try {
            filter(new SubstringFilter(), "from", "7").apply("Silent Tide");
            fail("a missing bound must throw");
        } catch (NumberFormatException expected) {
            // The model is wrong; the site's lookup fails and the download goes on to the next.
        }
    }

    @Test
    public void removeDropsMarkedLinesAndRegexGroups() {
        String page = "one\n<ad>\nbuy now\n</ad>\ntwo\nSubmitted by a visitor\nthree";
        // From the 'from' line through the 'to' line; every line comes back ended by a newline.
        assertEquals("one\ntwo\nSubmitted by a visitor\nthree\n",
                filter(new LineRemovalFilter(), "from", "<ad>", "to", "</ad>").apply(page));
        // One marker alone drops nothing.
        assertEquals(page, filter(new LineRemovalFilter(), "from", "<ad>").apply(page));
        // Group 1 of each match is removed, wherever its text occurs.
        assertEquals("one\n<ad>\nbuy now\n</ad>\ntwo\n\nthree",
                filter(new LineRemovalFilter(), "regex", "(Submitted by[^\\n]*)").apply(page));
        // A match whose group takes no part removes nothing.
        assertEquals("one\n<ad>\nbuy now\n</ad>\ntwo\n\nthree",
                filter(new LineRemovalFilter(), "regex", "<ad>|(Submitted by[^\\n]*)").apply(page));
    }
}
