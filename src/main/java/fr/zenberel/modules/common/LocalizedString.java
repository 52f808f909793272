/*
 * Holds one text in several languages, keyed by language code, and picks one when read: the device
 * language first, then English, then whichever entry the map yields first. It crosses a Parcel as
 * the serialized map, which CREATOR reads back into a new instance.
 */
package fr.zenberel.modules.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A text of the app config, given in one or several languages.
 */
public class LocalizedString implements Parcelable, Serializable {

    static final String DEFAULT_LANGUAGE = "en";

    private final HashMap<String, String> values;

    public LocalizedString(String value) {
        // A single text is filed under English, so get() finds it through the English fallback on
        // any device.
        values = new HashMap<>();
        values.put(DEFAULT_LANGUAGE, value);
    }

    public LocalizedString(Map<String, String> values) {
        // The map is copied, so later changes to the caller's map do not reach this text.
        this.values = new HashMap<>(values);
    }

    /**
     * The text in the device language, else in English, else in any language given.
     */
    public String get() {
        String value = values.get(Locale.getDefault().getLanguage());
        if (value == null) {
            value = values.get(DEFAULT_LANGUAGE);
        }
        // An empty map makes get() return null.
        if (value == null && !values.isEmpty()) {
            // HashMap order is not fixed, so which language comes back here is not fixed either.
            value = values.values().iterator().next();
        }
        return value;
    }

    @Override
    public String toString() {
        return get();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(values);
    }

    @SuppressWarnings("unchecked")
    public static final Creator<LocalizedString> CREATOR = new Creator<LocalizedString>() {
        @Override
        public LocalizedString createFromParcel(Parcel source) {
            return new LocalizedString((Map<String, String>) source.readSerializable());
        }

        @Override
        public LocalizedString[] newArray(int size) {
            return new LocalizedString[size];
        }
    };
}
