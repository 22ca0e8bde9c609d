package co.com.fentator.music;

import android.net.Uri;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One song's metadata, keyed by the MediaMetadataCompat key strings plus the custom keys
 * "__SOURCE__" (the file path) and "android.media.metadata.ALBUM_ART_CACHED" ("albumId:path").
 * Lists of it are written to the library cache file, so it is Serializable.
 */
public class MediaTrack implements Serializable {

    private static final long serialVersionUID = 1L;

    private final HashMap<String, String> strings = new HashMap<>();
    private final HashMap<String, Long> longs = new HashMap<>();

    public MediaTrack() {
    }

    public void putString(String key, String value) {
        strings.put(key, value);
    }

    public void putLong(String key, long value) {
        longs.put(key, value);
    }

    /**
     * Null when the key was never put.
     */
    public String getString(String key) {
        return strings.get(key);
    }

    /**
     * 0 when the key was never put, as MediaMetadataCompat.getLong gives.
     */
    public long getLong(String key) {
        Long value = longs.get(key);
        return value != null ? value : 0L;
    }

    /**
     * Every key, with the file path also as METADATA_KEY_MEDIA_URI. The media id stays the plain
     * track id, the payload that MediaIdCodec.isCurrentItem compares with a row's id.
     */
    public MediaMetadataCompat toMetadata() {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        for (Map.Entry<String, String> entry : strings.entrySet()) {
            builder.putString(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Long> entry : longs.entrySet()) {
            builder.putLong(entry.getKey(), entry.getValue());
        }
        if (!strings.containsKey(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, getString("__SOURCE__"));
        }
        return builder.build();
    }

    /**
     * The song as a row shows it, with the id it has under "All music", for example
     * 'android.media.metadata.TITLE|||42'.
     */
    public MediaDescriptionCompat getMediaDescription() {
        return getMediaDescription(MediaIdCodec.encode(getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID),
                MediaMetadataCompat.METADATA_KEY_TITLE));
    }

    /**
     * Title, artist as subtitle, album as description, the art URI as icon and the file path as
     * media URI, under the given media id.
     */
    MediaDescriptionCompat getMediaDescription(String mediaId) {
        return new MediaDescriptionCompat.Builder()
                .setMediaId(mediaId)
                .setTitle(getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                .setSubtitle(getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                .setDescription(getString(MediaMetadataCompat.METADATA_KEY_ALBUM))
                .setIconUri(toUri(getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)))
                .setMediaUri(toUri(getString("__SOURCE__")))
                .build();
    }

    private static Uri toUri(String value) {
        return value != null ? Uri.parse(value) : null;
    }

    @Override
    public String toString() {
        return getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }
}
