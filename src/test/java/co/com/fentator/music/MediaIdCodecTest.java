/*
 * Checks how MediaIdCodec builds media ids and reads them back: categories joined by "///", then
 * "|||" and the payload, with getters for the categories, the payload and the second category.
 */
package co.com.fentator.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MediaIdCodecTest {
    /**
     * Category key whose values are folder paths, so they hold slashes.
     */
    private static final String FOLDERS = "android.media.metadata.FOLDERS";

    @Test
    public void buildsAndParsesCategoriesAndLeaf() {
        // With a null payload the id is just the categories, and no "|||" is added.
        assertEquals("genre", MediaIdCodec.encode(null, "genre"));
        String id = MediaIdCodec.encode("42", "genre", "Rock");
        assertEquals("genre///Rock|||42", id);
        assertArrayEquals(new String[]{"genre", "Rock"}, MediaIdCodec.getCategories(id));
        assertEquals("42", MediaIdCodec.getPayload(id));
        assertEquals("Rock", MediaIdCodec.getSecondCategory(id));
        assertFalse(MediaIdCodec.hasNoPayload(id));

        assertTrue(MediaIdCodec.hasNoPayload("genre///Rock"));
        assertNull(MediaIdCodec.getPayload("genre///Rock"));
        assertNull(MediaIdCodec.getSecondCategory("genre"));
        // With one category or three, getSecondCategory gives null; only the two-category id above
        // gives one.
        assertNull(MediaIdCodec.getSecondCategory(MediaIdCodec.encode(null, "a", "b", "c")));

        // A folder path keeps its slashes, also one starting the value.
        String folder = MediaIdCodec.encode("7", FOLDERS, "/sdcard/Music/Los Faros");
        // The leading '/' of the path is not read as part of a "///" separator, so the path stays
        // one category.
        assertArrayEquals(new String[]{FOLDERS, "/sdcard/Music/Los Faros"}, MediaIdCodec.getCategories(folder));
        assertEquals("7", MediaIdCodec.getPayload(folder));
        // The leaf is everything after the first leaf separator.
        assertEquals("a|||b", MediaIdCodec.getPayload(MediaIdCodec.encode("a|||b", "genre")));

        // A category may hold neither separator.
        for (String category : new String[]{"Rock///Pop", "Rock|||Pop"}) {
            try {
                // Each category holds a separator, so encode throws instead of building an id that
                // would parse differently.
                MediaIdCodec.encode("1", "genre", category);
                fail(category);
            } catch (IllegalArgumentException expected) {
                // Refused.
            }
        }
    }
}
