/*
 * Turns a JSON stream into plain Java values and keeps the raw model text in shared preferences so
 * the base class can reload it. parseValue tries each JSON shape in turn. When JsonReader throws
 * IllegalStateException on a mismatched token, it moves on to the next shape: array to List,
 * object to LinkedHashMap or a reflectively built instance, then boolean, then null, then text
 * that becomes a Calendar, a Date or stays a String. One registry map is created per parseStream
 * call and passed through every recursive call. Entries declared under a "registry" key can then
 * be used by later "object-type" and "registry-ref" keys in the same stream.
 */
package co.com.fentator.commons.model;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import co.com.fentator.commons.reflect.ReflectionHelper;
import co.com.fentator.commons.util.Log;
import co.com.fentator.commons.util.PreferencesHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonModelManager extends RemoteModelManager {

    /**
     * Both formats are shared by every instance and are not thread-safe, so each parse locks on
     * the format it uses. Both use the default locale and time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Has no initializer because the base constructor already calls loadBytes, which creates this
     * through getPrefsStore before this class's fields are set up; by then the inherited context
     * is already assigned.
     */
    private PreferencesStore prefsStore;

    public JsonModelManager(Context context, String group, String name) throws IOException {
        super(context, group, name);
    }

    private PreferencesStore getPrefsStore() {
        if (prefsStore == null) {
            prefsStore = new PreferencesStore();
        }
        return prefsStore;
    }

    @Override
    public void storeBytes(byte[] bytes) {
        getPrefsStore().storeModel(new String(bytes));
    }

    @Override
    public byte[] loadBytes() {
        // Null when nothing has been stored yet, which makes the base constructor fall back to the
        // bundled asset of the same name.
        String model = getPrefsStore().getStoredModel(group, fileName);

        if (model == null) {
            return null;
        }

        return model.getBytes();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object parseStream(InputStream stream) throws IOException {
        // Closing the reader in finally also closes the given stream.
        JsonReader reader = new JsonReader(new InputStreamReader(stream));

        try {
            Map<String, Object> registry = new LinkedHashMap<String, Object>();

            return parseValue(reader, registry);

        } finally {
            reader.close();
        }
    }

    /**
     * The reader must be positioned before a value. A failed attempt throws before consuming the
     * token, so the next attempt can still read it. Numbers have no branch of their own and reach
     * nextString as text.
     */
    private static Object parseValue(JsonReader reader, Map<String, Object> registry) throws IOException {
        Object value;

        try {
            value = parseArray(reader, registry);

        } catch (IllegalStateException notAnArray) {
            Log.debug("JsonModelManager", "Could not read as objects array");

            try {
                value = parseObject(reader, registry);

            } catch (IllegalStateException notAnObject) {
                Log.debug("JsonModelManager", "Could not read as object");

                try {
                    value = reader.nextBoolean();

                } catch (Exception notABoolean) {
                    Log.debug("JsonModelManager", "Could not read as boolean");

                    // nextString refuses a JSON null, so null is consumed and returned here before
                    // the text branches.
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();

                        return null;
                    }

                    String stringValue = reader.nextString();
                    Calendar date = null;
                    ParsePosition position = new ParsePosition(0);

                    // When nothing matches, parse returns null and setTime throws, which lands in
                    // the catch below. For example, "2021-03-04 10:20:30" is consumed to its end
                    // and gives a Calendar, while "2021-03-04" fails here and goes on to the
                    // date-only format.
                    try {
                        date = Calendar.getInstance();

                        synchronized (dateTimeFormat) {
                            date.setTime(dateTimeFormat.parse(stringValue, position));
                        }

                        // a text that merely begins with a date stays a text
                        if (position.getIndex() == stringValue.length()) {
                            return date;
                        }

                    } catch (Exception notADateTime) {
                        Log.debug("JsonModelManager", "Could not read as Date and Time");
                    }

                    try {
                        Date dateOnly;
                        // A fresh position is needed because a partial match above may have moved
                        // it. "2021-03-04" becomes a Date, while "2021-03-04 tail" only parses ten
                        // characters and so stays a String.
                        position = new ParsePosition(0);

                        synchronized (dateFormat) {
                            dateOnly = dateFormat.parse(stringValue, position);
                        }

                        if (dateOnly != null && position.getIndex() == stringValue.length()) {
                            return dateOnly;
                        }

                    } catch (Exception notADate) {
                        Log.debug("JsonModelManager", "Could not read as Date");
                    }

                    value = stringValue;
                }
            }
        }

        return value;
    }

    @SuppressWarnings("unchecked")
    private static Object parseObject(JsonReader reader, Map<String, Object> registry) throws IOException {
        // Keys are handled in stream order, so "object-type" has to come before the fields meant
        // for the instance. Keys read earlier go into the map, and that map is not returned once
        // an instance exists. An object holding only a "registry" key yields null.
        reader.beginObject();

        Map<String, Object> map = null;
        Object returnValue = null;
        ReflectionHelper reflectionHelper = null;

        while (reader.hasNext()) {
            Object value;
            String key = reader.nextName();

            if (!key.equals("registry")) {
                // nextString consumes the value here, so continue skips the parseValue call below.
                // The name is tried first as a class name and then as a registry alias for one,
                // and the class needs an accessible no-argument constructor.
                if (key.equals("object-type")) {
                    String objectType = reader.nextString();

                    try {
                        returnValue = Class.forName(objectType).newInstance();
                        reflectionHelper = new ReflectionHelper(returnValue);

                        continue;

                    } catch (Exception e) {
                        String objectClassFromRegistry = (String) registry.get(objectType);

                        try {
                            returnValue = Class.forName(objectClassFromRegistry).newInstance();
                            reflectionHelper = new ReflectionHelper(returnValue);

                            continue;

                        } catch (Exception notInRegistry) {
                            throw new IllegalArgumentException(
                                    "Cannot create instance for " + objectType + " neither " + objectClassFromRegistry);
                        }
                    }
                }

                if (returnValue == null && map == null) {
                    map = new LinkedHashMap<String, Object>();
                }
            }

            value = parseValue(reader, registry);

            // The value must be a JSON object without object-type so that it parses to a map.
            // Merging it into the shared registry makes its entries visible only to keys and
            // objects parsed after this one.
            if (key.equals("registry")) {
                Map<String, Object> valueMap = (Map<String, Object>) value;

                registry.putAll(valueMap);

            } else if (key.equals("registry-ref")) {
                // The whole object becomes the registry entry it names; a name with no entry gives
                // null.
                returnValue = registry.get(value);

            } else {

                if (value instanceof Map) {
                    Map<String, Object> valueAsMap = (Map<String, Object>) value;

                    if (valueAsMap.get("registry-ref") != null) {
                        value = registry.get(valueAsMap.get("registry-ref"));
                    }
                }

                // Assignment failures, including type mismatches, are only logged, so one bad
                // field does not stop the parse.
                if (reflectionHelper != null) {
                    try {
                        reflectionHelper.setField(key, value);
                    } catch (Exception e) {
                        Log.error("Cannot set field " + key + " with value " + value + ". " + e.getMessage());
                    }
                } else {
                    map.put(key, value);
                }
            }
        }

        reader.endObject();

        return returnValue == null ? map : returnValue;
    }

    private static List<Object> parseArray(JsonReader reader, Map<String, Object> registry) throws IOException {
        // If the next token is not an array, this throws IllegalStateException without consuming
        // anything, and parseValue uses that to try the next shape.
        reader.beginArray();

        List<Object> list = new ArrayList<Object>();

        while (reader.hasNext()) {
            list.add(parseValue(reader, registry));
        }

        reader.endArray();

        return list;
    }

    /**
     * Keeps each model's text under "<group>.<fileName>.json.model". Reads take the group and name
     * as arguments, while writes use this manager's own.
     */
    private class PreferencesStore extends PreferencesHelper {

        protected PreferencesStore() {
            super(JsonModelManager.this.context);
        }

        public String getStoredModel(String group, String name) {
            return prefs.getString(group + "." + name + ".json.model", null);
        }

        public void storeModel(String model) {
            setCfgString(group + "." + fileName + ".json.model", model);
        }
    }
}
