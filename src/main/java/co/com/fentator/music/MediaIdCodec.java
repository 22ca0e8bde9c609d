package co.com.fentator.music;

import android.app.Activity;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;

/**
 * Helpers to build and parse hierarchical media ids.
 */
public class MediaIdCodec {
    public static String[] categoryKeys = new String[] {
        MediaMetadataCompat.METADATA_KEY_GENRE,
        MediaMetadataCompat.METADATA_KEY_ARTIST,
        MediaMetadataCompat.METADATA_KEY_ALBUM,
        "android.media.metadata.PLAY_LIST",
        "android.media.metadata.FOLDERS"
    };

    /**
     * Neither separator may appear inside a category, which encode enforces.
     */
    private static final String CATEGORY_SEPARATOR = "///";
    private static final String LEAF_SEPARATOR = "|||";

    /**
     * Create a String mediaId from category strings, using a known – MediaMetadataCompat key.
     *
     * @param mediaId can be null since it should be the leaf of the mediaId hierarchy.
     */
    public static String encode(String mediaId, String... categories) {
        // For example, encode("42", "genre", "Rock") gives 'genre///Rock|||42', and encode(null,
        // "genre") gives 'genre'.
        StringBuilder sb = new StringBuilder();

        if (categories != null) {
            for (int i = 0; i < categories.length; i++) {
                if (!isValidCategory(categories[i])) {
                    throw new IllegalArgumentException("Invalid category: " + categories[i]);
                }
                sb.append(categories[i]);
                if (i < categories.length - 1) {
                    sb.append(CATEGORY_SEPARATOR);
                }
            }
        }

        // The leaf is not checked, because getPayload returns everything after the first '|||'.
        if (mediaId != null) {
            sb.append(LEAF_SEPARATOR).append(mediaId);
        }

        return sb.toString();
    }

    /**
     * Check if the category is valid.
     *
     * @return true if the category is deemed valid
     */
    private static boolean isValidCategory(String category) {
        // A null category passes and is written as the text 'null'.
        return category == null || (category.indexOf(CATEGORY_SEPARATOR) <0  &&
                category.indexOf(LEAF_SEPARATOR) < 0 );
    }

    /**
     * Extracts the leaf from the full String mediaId, or null if there is none.
     */
    public static String getPayload(String mediaId) {
        int pos = mediaId.indexOf(LEAF_SEPARATOR);
        if (pos >= 0) {
            return mediaId.substring(pos + LEAF_SEPARATOR.length());
        }

        return null;
    }

    /**
     * Extracts categories from the full String mediaId and returns it as an array.
     *
     * @return the categories
     */
    public static String[] getCategories(String mediaId) {
        String categoriesOnly;

        int pos = mediaId.indexOf(LEAF_SEPARATOR);

        if (pos >= 0) {
            categoriesOnly = mediaId.substring(0, pos);
        } else {
            categoriesOnly = mediaId;
        }

        // '///' has no regex metacharacters, so it splits literally. 'genre///Rock|||42' gives
        // [genre, Rock], and an empty id gives one empty string.
        return categoriesOnly.split(CATEGORY_SEPARATOR);
    }

    /**
     * Returns the second category when the mediaId has exactly two, otherwise null.
     */
    public static String getSecondCategory(String mediaId) {
        String[] categories = getCategories(mediaId);

        if (categories.length == 2) {
            return categories[1];
        }

        return null;
    }

    /**
     * Whether the mediaId has no leaf, only categories.
     *
     * @return true if LEAF_SEPARATOR was not detected
     */
    public static boolean hasNoPayload(String mediaId) {
        return mediaId.indexOf(LEAF_SEPARATOR) < 0;
    }

    public static boolean isCurrentItem(Activity context, MediaBrowserCompat.MediaItem item) {

        MediaControllerCompat controllerCompat = MediaControllerCompat.getMediaController(context);

        if (controllerCompat != null && controllerCompat.getMetadata() != null) {
            String currentMediaId = controllerCompat.getMetadata().getDescription().getMediaId();
            String newMediaId = getPayload(item.getDescription().getMediaId());

            // An item id without a leaf gives null here, so it never matches.
            if (currentMediaId != null && TextUtils.equals(currentMediaId, newMediaId)) {
                return true;
            }
        }

        return false;
    }
}
