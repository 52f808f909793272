package fr.zenberel.modules.common.utils;

import java.text.Normalizer;
import java.util.Locale;

public class StringUtils {

    public static boolean hasLength(CharSequence text) {
        return text != null && text.length() > 0;
    }

    /**
     * Lower case, without accents: the form searches compare.
     */
    public static String standardize(String text) {
        if (text == null) {
            return null;
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    public static boolean containsIgnoreCaseAndAccents(String text, String pattern) {
        return text != null && pattern != null && standardize(text).contains(standardize(pattern));
    }
}
