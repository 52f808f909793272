/*
 * Null-tolerant string tests and comparisons. standardize, which lowercases and strips accents,
 * underlies the accent-insensitive search and the sort order, while contains and equals work on
 * the raw text.
 */
package fr.zenberel.modules.common.utils;

import android.net.Uri;
import android.text.Spanned;
import android.util.Patterns;

import androidx.core.text.HtmlCompat;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern MARKS = Pattern.compile("\\p{M}");

    public static boolean hasLength(CharSequence text) {
        return text != null && text.length() > 0;
    }

    public static boolean isEmpty(CharSequence text) {
        return !hasLength(text);
    }

    /**
     * Lower case, without accents: the form searches compare.
     */
    public static String standardize(String text) {
        if (text == null) {
            return null;
        }
        // NFD splits an accented letter into a base letter plus a combining mark, and MARKS
        // (Unicode category M) then deletes the marks: "Été" becomes "ete".
        return MARKS.matcher(Normalizer.normalize(text, Normalizer.Form.NFD)).replaceAll("").toLowerCase(Locale.ROOT);
    }

    public static boolean containsIgnoreCaseAndAccents(String text, String pattern) {
        return text != null && pattern != null && standardize(text).contains(standardize(pattern));
    }

    public static boolean contains(String text, String pattern) {
        // Uses the default locale's case rules and keeps accents, unlike
        // containsIgnoreCaseAndAccents.
        return text != null && pattern != null && text.toLowerCase().contains(pattern.toLowerCase());
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Alphabetical order ignoring case and accents; null comes first.
     */
    public static int compare(String a, String b) {
        if (a == null || b == null) {
            // Puts null before any text: (null, "a") gives -1, ("a", null) gives 1, and two nulls
            // give 0.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return standardize(a).compareTo(standardize(b));
    }

    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static boolean isValidMail(String mail) {
        // The length check comes first because the matcher throws on null.
        return hasLength(mail) && Patterns.EMAIL_ADDRESS.matcher(mail).matches();
    }

    /**
     * The url with what a URI cannot hold (spaces, accents...) percent-encoded.
     */
    public static String getTransformedUri(String url) {
        // The listed characters are left as they are, so an already valid url and its existing
        // %-escapes pass through unchanged, while "a b" becomes "a%20b".
        return Uri.encode(url, ":/?#[]@!$&'()*+,;=-._~%");
    }
}
