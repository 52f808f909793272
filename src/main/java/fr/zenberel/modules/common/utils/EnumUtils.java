package fr.zenberel.modules.common.utils;

public class EnumUtils {

    /**
     * The value whose key is the given one, or null when none matches (or the key is null).
     */
    public static <T extends EnumFromWS> T fromKey(T[] values, String key) {
        return fromKey(values, key, null);
    }

    /**
     * The first match in array order, compared case-sensitively. A null key or no match gives
     * defaultValue.
     */
    public static <T extends EnumFromWS> T fromKey(T[] values, String key, T defaultValue) {
        if (key != null) {
            for (T value : values) {
                if (key.equals(value.getKey())) {
                    return value;
                }
            }
        }
        return defaultValue;
    }
}
