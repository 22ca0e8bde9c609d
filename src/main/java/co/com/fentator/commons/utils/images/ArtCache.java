package co.com.fentator.commons.utils.images;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import co.com.fentator.commons.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads album art in the background and keeps the newest in memory. A key is a content or file
 * URI, a file path, or an "albumId:path" cache key. For a path the art embedded in the audio file
 * is used (or the file itself when it is an image); for "albumId:path" the embedded art, else the
 * media store's art of that album. Each result comes as a bitmap and a small icon of it; listeners
 * are called on the main thread.
 */
public class ArtCache {

    private static final String TAG = "ArtCache";

    private static final int MAX_ART_SIZE = 800;
    private static final int MAX_ICON_SIZE = 128;

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    private static final Pattern CACHE_KEY = Pattern.compile("^(-?\\d+):(.+)$");

    private static ArtCache instance;

    /**
     * Per key, the art and its icon.
     */
    private final LruCache<String, Bitmap[]> cache;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile ContentResolver contentResolver;

    /**
     * Hears one fetch.
     */
    public interface FetchListener {
        /**
         * bitmap and icon are null when the key has no art.
         */
        void onFetched(String artUrl, Bitmap bitmap, Bitmap icon);

        void onError(String artUrl, Exception e);
    }

    private ArtCache() {
        // An eighth of the memory the app may use, in kilobytes.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);

        cache = new LruCache<String, Bitmap[]>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap[] value) {
                return (value[0].getByteCount() + value[1].getByteCount()) / 1024;
            }
        };
    }

    public static synchronized ArtCache getInstance() {
        if (instance == null) {
            instance = new ArtCache();
        }

        return instance;
    }

    /**
     * Gives the cache the app's content resolver, which content URIs and album art are read
     * through. Until then they load no art.
     */
    public static void init(Context context) {
        getInstance().contentResolver = context.getApplicationContext().getContentResolver();
    }

    /**
     * The art kept for the key, or null.
     */
    public Bitmap getCachedImage(String uri) {
        Bitmap[] entry = uri != null ? cache.get(uri) : null;
        return entry != null ? entry[0] : null;
    }

    /**
     * Answers at once from memory, else loads in the background.
     */
    public void fetch(final String uri, final FetchListener listener) {
        Bitmap[] entry = uri != null ? cache.get(uri) : null;

        if (entry != null) {
            listener.onFetched(uri, entry[0], entry[1]);
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap[] loaded = load(uri);

                    if (loaded != null) {
                        cache.put(uri, loaded);
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFetched(uri, loaded != null ? loaded[0] : null, loaded != null ? loaded[1] : null);
                        }
                    });

                } catch (final Exception e) {
                    Log.debug(TAG, "Could not load art for " + uri + ". " + e.getMessage());

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(uri, e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the first key; the listener decides whether to go on with the others. No key
     * answers with no art.
     */
    public void fetch(String[] uris, FetchListener listener) {
        if (uris.length == 0) {
            listener.onFetched(null, null, null);
            return;
        }

        fetch(uris[0], listener);
    }

    /**
     * Null when the key has no art.
     */
    private Bitmap[] load(String key) throws IOException {
        Bitmap art;
        Matcher cacheKey = CACHE_KEY.matcher(key);

        if (cacheKey.matches()) {
            long albumId = Long.parseLong(cacheKey.group(1));
            art = loadFromPath(cacheKey.group(2));

            if (art == null && albumId >= 0) {
                art = loadFromContent(ContentUris.withAppendedId(ALBUM_ART_URI, albumId));
            }
        } else {
            Uri uri = Uri.parse(key);

            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                    || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme())) {
                art = loadFromContent(uri);
            } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                art = loadFromPath(uri.getPath());
            } else {
                art = loadFromPath(key);
            }
        }

        if (art == null) {
            return null;
        }

        return new Bitmap[]{art, scale(art, MAX_ICON_SIZE)};
    }

    /**
     * The art embedded in an audio file, or the file itself when it is an image.
     */
    private static Bitmap loadFromPath(String path) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        byte[] picture = null;

        try {
            retriever.setDataSource(path);
            picture = retriever.getEmbeddedPicture();
        } catch (RuntimeException e) {
            // Not a media file the retriever reads; it may still be an image.
        } finally {
            retriever.release();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();

        if (picture != null) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize(options);
            return BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
        }

        if (!new File(path).isFile()) {
            return null;
        }

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        if (options.outWidth <= 0) {
            return null;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize(options);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Null when the provider has no such image.
     */
    private Bitmap loadFromContent(Uri uri) throws IOException {
        if (contentResolver == null) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream in;

        try {
            in = contentResolver.openInputStream(uri);
        } catch (FileNotFoundException e) {
            return null;
        }

        if (in == null) {
            return null;
        }

        try {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }

        in = contentResolver.openInputStream(uri);

        try {
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize(options);
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static int sampleSize(BitmapFactory.Options bounds) {
        int sample = 1;

        while (bounds.outWidth / (sample * 2) >= MAX_ART_SIZE || bounds.outHeight / (sample * 2) >= MAX_ART_SIZE) {
            sample *= 2;
        }

        return sample;
    }

    private static Bitmap scale(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (width <= maxSize && height <= maxSize) {
            return bitmap;
        }

        float ratio = Math.min((float) maxSize / width, (float) maxSize / height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio)), true);
    }
}
