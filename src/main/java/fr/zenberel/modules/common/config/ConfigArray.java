package fr.zenberel.modules.common.config;

import fr.zenberel.modules.common.LocalizedString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Typed access to one object of the app config.
 */
public class ConfigArray {

    protected final JSONObject json;

    public ConfigArray(JSONObject json) {
        this.json = json;
    }

    /**
     * org.json's opt methods also accept values written as strings, such as "true" or "12". Values
     * that can't be converted give the default.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return json.optBoolean(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return json.optLong(key, defaultValue);
    }

    public double getDouble(String key, double defaultValue) {
        return json.optDouble(key, defaultValue);
    }

    public int getInteger(String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    /**
     * The value as a string, or null when the key is absent or null.
     */
    public String getString(String key) {
        // isNull is checked first, because optString would turn an absent key into an empty
        // string.
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * A text given either as a plain string or as an object of texts by language; null when
     * absent.
     */
    public LocalizedString getLocalizedString(String key) {
        Object value = json.opt(key);
        if (value instanceof JSONObject) {
            JSONObject texts = (JSONObject) value;
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> languages = texts.keys(); languages.hasNext(); ) {
                String language = languages.next();
                // Values that are not strings are kept as their text: 3 becomes "3".
                map.put(language, texts.optString(language));
            }
            return new LocalizedString(map);
        }
        // A number, boolean or array becomes one English text of its JSON form: 12 becomes "12".
        return value == null || value == JSONObject.NULL ? null : new LocalizedString(value.toString());
    }

    public ConfigArray getMap(String key) {
        // A value that is not an object also gives null.
        JSONObject value = json.optJSONObject(key);
        return value == null ? null : new ConfigArray(value);
    }

    /**
     * The objects of an array, or null when the key is absent.
     */
    public List<ConfigArray> getArray(String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<ConfigArray> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Elements that are not objects are skipped, so the list can be shorter than the
            // array. An empty array gives an empty list, not null.
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                items.add(new ConfigArray(item));
            }
        }
        return items;
    }
}
