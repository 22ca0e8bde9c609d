/*
 * Loads the list of LyricsSite configurations from JSON and publishes it for readers of getModels.
 * loadModels runs on a background AsyncTask and tries a remote copy first. If anything in that
 * attempt throws, it falls back to the copy bundled in the app's assets. Parsing walks the JSON
 * with a streaming JsonReader: an array of site objects, each holding URL-replacement and
 * transformer arrays, with unknown keys skipped. The parsed list replaces the cache only after the
 * whole document has been read.
 */
package co.com.fentator.lyrics3;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;

import co.com.fentator.lyrics.model.LyricsSite;
import co.com.fentator.lyrics.model.UrlReplacement;
import co.com.fentator.lyrics.transformers.HtmlToTextFilter;
import co.com.fentator.lyrics.transformers.LineRemovalFilter;
import co.com.fentator.lyrics.transformers.LowerCaseFilter;
import co.com.fentator.lyrics.transformers.RegexReplaceFilter;
import co.com.fentator.lyrics.transformers.SubstringFilter;
import co.com.fentator.lyrics.transformers.TextFilter;
import co.com.fentator.lyrics.transformers.UpperCaseFilter;
import co.com.fentator.lyrics.transformers.UrlEncodeFilter;
import co.com.fentator.commons.util.HttpDownloader;
import co.com.fentator.commons.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LyricsModelLoader {
    /**
     * Volatile so a list swapped in by the background thread is seen by other threads. It stays
     * empty until the first successful load and is replaced as a whole, never edited.
     */
    private static volatile List<LyricsSite> cachedModels = new ArrayList<LyricsSite>();

    /**
     * Returns at once and the models arrive later, so a getModels call right after this may still
     * see the old or empty list.
     */
    public static void loadModels(final Context context) {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    URL url =
                            new URL("https://raw.githubusercontent.com/example-user/app-resources/master/best-music-player/"
                                    + "lrc-models-3.json");
                    String modelStr = HttpDownloader.download(url);
                    // A download or parse failure here, of any exception type, leads to the asset
                    // fallback.
                    readModels(new StringReader(modelStr));
                } catch (Exception e) {
                    // Fall back to the models bundled with the app
                    try {
                        InputStream content = context.getAssets().open("lrc-models-3.json");
                        // If this also fails, the cache keeps whatever it held before, and only a
                        // log entry records the failure.
                        readModels(new InputStreamReader(content));
                    } catch (Exception e1) {
                        Log.e("DownloadManager", "Error loading downloaders model");
                    }
                }
                return null;
            }
        };
        asyncTask.execute();
    }

    /**
     * Synchronized so two loads cannot interleave. Building into tmpModels and assigning only at
     * the end means a parse error leaves the earlier list in place.
     */
    private static synchronized void readModels(Reader reader) throws IOException {
        JsonReader jsonReader = new JsonReader(reader);
        List<LyricsSite> tmpModels = new ArrayList<LyricsSite>();
        try {
            tmpModels.addAll(readModelList(jsonReader));
        } finally {
            // Closing the JsonReader also closes the reader it wraps, including the asset stream.
            jsonReader.close();
        }
        cachedModels = tmpModels;
    }

    public static List<LyricsSite> getModels() {
        return cachedModels;
    }

    private static List<LyricsSite> readModelList(JsonReader reader) throws IOException {
        List<LyricsSite> models = new ArrayList<LyricsSite>();
        reader.beginArray();
        while (reader.hasNext()) {
            models.add(readModel(reader));
        }
        reader.endArray();
        return models;
    }

    /**
     * Reads one site object. The "name" value picks the class: the two names checked below map to
     * VLyricsSite and RaaLyricsSite, and any other name to a plain LyricsSite.
     */
    public static LyricsSite readModel(JsonReader reader) throws IOException {
        LyricsSite downloader = new LyricsSite();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (key.equals("name")) {
                String name = reader.nextString();
                if (name.equals("VLyrics")) {
                    // Replacing the object drops everything already set on the earlier instance.
                    // For these two names, the "name" key must therefore come before the other
                    // fields in the JSON.
                    downloader = new VLyricsSite();
                } else if (name.equals("RaaLyrics")) {
                    downloader = new RaaLyricsSite();
                }
                downloader.setName(name);
            } else if (key.equals("url-pattern")) {
                downloader.setUrlPattern(reader.nextString());
            } else if (key.equals("url-replacements")) {
                // Added to the site's existing list, so a repeated key appends entries rather than
                // replacing them.
                downloader.getUrlReplacements().addAll(readUrlReplacements(reader));
            } else if (key.equals("result-pattern")) {
                downloader.setResultPattern(reader.nextString());
            } else if (key.equals("query-extractor-pattern")) {
                downloader.setQueryExtractorPattern(reader.nextString());
            } else if (key.equals("result-transformers")) {
                downloader.getResultTransformers().addAll(readTransformers(reader));
            } else {
                // Keys this reader does not know are skipped whole, including any nested arrays
                // and objects.
                reader.skipValue();
            }
        }
        reader.endObject();
        return downloader;
    }

    private static List<UrlReplacement> readUrlReplacements(JsonReader reader)
            throws IOException {
        List<UrlReplacement> replacements = new ArrayList<UrlReplacement>();
        reader.beginArray();
        while (reader.hasNext()) {
            replacements.add(readUrlReplacement(reader));
        }
        reader.endArray();
        return replacements;
    }

    private static UrlReplacement readUrlReplacement(JsonReader reader)
            throws IOException {
        UrlReplacement replacement = new UrlReplacement();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (key.equals("text")) {
                replacement.setText(reader.nextString());
            } else if (key.equals("song-field")) {
                replacement.setSongField(reader.nextString());
            } else if (key.equals("transformers")) {
                replacement.getTransformers().addAll(readTransformers(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return replacement;
    }

    private static List<TextFilter> readTransformers(JsonReader reader)
            throws IOException {
        List<TextFilter> transformers = new ArrayList<TextFilter>();
        reader.beginArray();
        while (reader.hasNext()) {
            TextFilter transformer = readTransformer(reader);
            // A type this version does not know is skipped.
            if (transformer != null) {
                transformers.add(transformer);
            }
        }
        reader.endArray();
        return transformers;
    }

    /**
     * Builds one transformer from an object such as {"type":"replace", ...}. Every key other than
     * "type" is read with nextString into params, so those values must be strings or numbers.
     */
    private static TextFilter readTransformer(JsonReader reader)
            throws IOException {
        TextFilter transformer = null;
        Map<String, String> params = new HashMap<String, String>();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (key.equals("type")) {
                String type = reader.nextString();
                // An unrecognised type leaves transformer null. Its params are then dropped, and
                // readTransformers leaves it out.
                switch (type) {
                    case "upper":
                        transformer = new UpperCaseFilter();
                        break;
                    case "lower":
                        transformer = new LowerCaseFilter();
                        break;
                    case "encode":
                        transformer = new UrlEncodeFilter();
                        break;
                    case "replace":
                        transformer = new RegexReplaceFilter();
                        break;
                    case "substring":
                        transformer = new SubstringFilter();
                        break;
                    case "html-to-text":
                        transformer = new HtmlToTextFilter();
                        break;
                    case "remove":
                        transformer = new LineRemovalFilter();
                        break;
                }
            } else {
                String value = reader.nextString();
                params.put(key, value);
            }
        }
        // Params are handed over only after the whole object is read, so "type" may appear before
        // or after its parameters.
        if (transformer != null) {
            transformer.setParams(params);
        }
        reader.endObject();
        return transformer;
    }

}
