/*
 * Keeps one JSON-backed model in memory and refreshes it from a server in the background. The
 * constructor loads bytes stored by the subclass, or the bundled asset of the same name when there
 * are none. Each getData call then checks whether the model is old enough and whether a shared
 * index of update dates says the server copy is newer. If both hold, it starts a download. A
 * download is parsed before it is stored and its time recorded, and listeners hear of every load
 * and every parse failure.
 */
package co.com.fentator.commons.model;

import android.content.Context;
import android.os.AsyncTask;

import co.com.fentator.commons.R;
import co.com.fentator.commons.util.HttpDownloader;
import co.com.fentator.commons.util.Log;
import co.com.fentator.commons.util.PreferencesHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class RemoteModelManager {

    protected String group;
    protected String fileName;
    protected Context context;

    private ModelPreferences modelPrefs;
    /**
     * Volatile, so getData sees a model swapped in by the background task without taking the lock
     * that loadStream holds.
     */
    private volatile Object data;
    private List<ModelListener> listeners = new ArrayList<RemoteModelManager.ModelListener>();
    private int maxAgeMinutes = (int) TimeUnit.HOURS.toMinutes(4);
    private int minRetryMinutes = (int) TimeUnit.HOURS.toMinutes(1);
    /**
     * Kept in memory only and starts at zero, so the first check after construction passes the
     * retry gate.
     */
    private long lastUpdateAttempt;
    static JsonModelManager sharedIndex;

    private class ModelPreferences extends PreferencesHelper {

        protected ModelPreferences() {
            super(RemoteModelManager.this.context);
        }

        public void saveLastUpdated() {
            setCfgLong(group + "." + fileName + ".last.updated", System.currentTimeMillis());
        }

        public long getLastUpdated() {
            return prefs.getLong(group + "." + fileName + ".last.updated", 0);
        }
    }

    private class UpdateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.debug("RemoteModelManager", "Updating " + fileName + " model for " + group);

            try {
                // The base URL resource is concatenated directly, so it has to end with a
                // separator.
                String fullUrl = RemoteModelManager.getBaseUrl(modelPrefs.getContext()) + group + "/" + fileName;
                byte[] bytes = null;

                // Allows up to four attempts: failures at retryCount 0 to 2 are logged and
                // retried, and the failure at retryCount 3 is rethrown to the outer catch.
                for (int retryCount = 0; bytes == null; retryCount++) {
                    try {
                        URL url = new URL(fullUrl);
                        bytes = HttpDownloader.download(url, 9000);

                    } catch (Exception e) {
                        if (retryCount > 2) {
                            throw e;
                        }

                        Log.debug("RemoteModelManager", "Need to retry " + fileName + " for " + group + ". " + e.getClass().getName());
                    }
                }

                ByteArrayInputStream is = new ByteArrayInputStream(bytes);

                // Parsing comes before storeBytes, so a download that fails to parse never
                // replaces the stored model, and the last-updated time is saved only after a
                // successful parse.
                loadStream(is, true);

                storeBytes(bytes);

                Log.debug("RemoteModelManager", "Updated " + fileName + " model for " + group);

            } catch (Exception e) {
                Log.debug("RemoteModelManager", "Error getting " + fileName + " for " + group + ". " + e.getClass().getName());
            }

            return null;
        }
    }

    /**
     * The abstract loadBytes and parseStream run here, before the subclass constructor body.
     * Loading with false keeps last-updated at its stored value, which is zero on first run, so a
     * model loaded only from the asset counts as old.
     */
    public RemoteModelManager(Context context, String group, String name) throws IOException {
        this.group = group;
        this.fileName = name;
        this.context = context;
        this.modelPrefs = new ModelPreferences();

        byte[] bytes = loadBytes();
        InputStream is = null;

        if (bytes == null) {
            is = context.getAssets().open(name);

        } else {
            is = new ByteArrayInputStream(bytes);
        }

        loadStream(is, false);
    }

    public void setMaxAgeMinutes(int maxAgeMinutes) {
        this.maxAgeMinutes = maxAgeMinutes;
    }

    public void setMinRetryMinutes(int minRetryMinutes) {
        this.minRetryMinutes = minRetryMinutes;
    }

    public Object getData() {
        refreshIfStale();

        return data;
    }

    private void refreshIfStale() {
        initSharedIndex(context);

        // Both gates must pass. For example, with the defaults of 240 and 60 minutes, a model
        // saved five hours ago with no attempt in the last hour goes on, while one saved three
        // hours ago stops here.
        if ((System.currentTimeMillis() - modelPrefs.getLastUpdated() >= TimeUnit.MINUTES.toMillis(maxAgeMinutes)
                && System.currentTimeMillis() - lastUpdateAttempt >= TimeUnit.MINUTES.toMillis(minRetryMinutes))) {

            // Set before sharedIndex.getData runs. When this manager is the index itself, the
            // nested refreshIfStale then fails the retry gate instead of re-entering this block.
            lastUpdateAttempt = System.currentTimeMillis();

            @SuppressWarnings("unchecked")
            LinkedHashMap<String, Object> indexMap = sharedIndex == null ? null : (LinkedHashMap<String, Object>) sharedIndex.getData();
            // an index that could not be read names no file, so each is treated as outdated
            Object indexed = indexMap == null ? null : indexMap.get(fileName);

            Calendar indexLastUpdated;

            // the index has no entry for itself, so it is always treated as outdated
            if (fileName.equals("updates-index.json")) {
                indexLastUpdated = Calendar.getInstance();
            } else if (indexed instanceof Date) {
                // a date without a time is read as a Date
                indexLastUpdated = Calendar.getInstance();
                indexLastUpdated.setTime((Date) indexed);
            } else {
                // Date-time entries arrive as Calendar, the type JsonModelManager produces for
                // them.
                indexLastUpdated = (Calendar) indexed;
            }

            // For example, a model saved at 09:00 with an index entry of 11:00 is older, so a
            // download starts; a model saved at 12:00 waits until the gates reopen.
            if (indexLastUpdated == null || (modelPrefs.getLastUpdated() < indexLastUpdated.getTimeInMillis())) {
                fetchFromServer();
            }
        }
    }

    public void fetchFromServer() {
        new UpdateTask().execute();
    }

    public static synchronized void initSharedIndex(Context context) {
        // If creation fails the index stays null, so the next call tries again.
        if (sharedIndex == null) {
            try {
                sharedIndex = new JsonModelManager(context, "versions", "updates-index.json");
                sharedIndex.setMaxAgeMinutes((int) TimeUnit.HOURS.toMinutes(1));

            } catch (IOException e) {
                Log.error("RemoteModelManager", "Could not get updatesIndex");
            }
        }
    }

    public static String getBaseUrl(Context context) {
        return context.getString(R.string.remote_model_base_url);
    }

    /**
     * Synchronized, so the constructor load and a background load never parse into data at the
     * same time. The exception is rethrown after listeners are told.
     */
    private synchronized void loadStream(InputStream is, boolean updateLastUpdated) throws IOException {
        try {
            data = parseStream(is);

            if (updateLastUpdated) {
                modelPrefs.saveLastUpdated();
            }

            notifyUpdated();

        } catch (Exception e) {
            notifyFailed();

            throw e;
        }
    }

    public abstract void storeBytes(byte[] bytes);

    public abstract byte[] loadBytes();

    public abstract Object parseStream(InputStream is) throws IOException;

    public interface ModelListener {
        public void onUpdated();

        public void onFailed();
    }

    /**
     * Runs on whichever thread did the load, which for a download is the background thread. A
     * failing listener is logged and the rest are still called.
     */
    private void notifyUpdated() {
        for (ModelListener listener : listeners) {
            try {
                listener.onUpdated();

            } catch (Exception e) {
                Log.warn("RemoteModelManager", "An error ocurred notifying one of the listeners");
            }
        }
    }

    private void notifyFailed() {
        for (ModelListener listener : listeners) {
            try {
                listener.onFailed();

            } catch (Exception e) {
                Log.warn("RemoteModelManager", "An error ocurred notifying one of the listeners");
            }
        }
    }
}
