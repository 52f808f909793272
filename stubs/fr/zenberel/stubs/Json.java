// Part of the stand-in for the content server (the real one cannot be had): its JSON reader.
package fr.zenberel.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON with the JDK alone: objects as maps, arrays as lists, numbers as doubles.
 */
final class Json {
    private final String text;
    private int at;

    Json(String text) {
        this.text = text;
    }

    /**
     * The JSON object the file holds.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> read(File file) throws IOException {
        return (Map<String, Object>) new Json(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).value();
    }

    Object value() {
        skipSpaces();
        char c = text.charAt(at);
        if (c == '{' || c == '[') {
            Map<String, Object> object = new HashMap<>();
            List<Object> array = new ArrayList<>();
            for (at++, skipSpaces(); text.charAt(at) != (c == '{' ? '}' : ']'); skipSpaces()) {
                if (c == '{') {
                    String key = (String) value();
                    skipSpaces();
                    // Takes the one character after the key as the colon without checking it,
                    // where a standard JSON parser rejects any other separator.
                    at++;
                    object.put(key, value());
                } else {
                    array.add(value());
                }
                skipSpaces();
                if (text.charAt(at) == ',') {
                    at++;
                }
            }
            at++;
            return c == '{' ? object : array;
        }
        if (c == '"') {
            StringBuilder string = new StringBuilder();
            for (at++; text.charAt(at) != '"'; at++) {
                char ch = text.charAt(at);
                if (ch == '\\') {
                    ch = text.charAt(++at);
                    if (ch == 'u') {
                        ch = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16);
                        at += 4;
                    } else if ("bfnrt".indexOf(ch) >= 0) {
                        ch = "\b\f\n\r\t".charAt("bfnrt".indexOf(ch));
                    }
                }
                string.append(ch);
            }
            at++;
            return string.toString();
        }
        int from = at;
        while (at < text.length() && ",}] \t\r\n".indexOf(text.charAt(at)) < 0) {
            at++;
        }
        String word = text.substring(from, at);
        // Double.valueOf also takes words that JSON does not allow, such as NaN, Infinity or 1d,
        // where a standard JSON parser fails on them.
        return "true".equals(word) ? Boolean.TRUE : "false".equals(word) ? Boolean.FALSE
                : "null".equals(word) ? null : (Object) Double.valueOf(word);
    }

    private void skipSpaces() {
        while (Character.isWhitespace(text.charAt(at))) {
            at++;
        }
    }
}
