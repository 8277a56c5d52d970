/*
 * Holds a live snapshot of assistant text and reduces raw model output to the part that can be
 * shown while it streams. With native tools, text that starts like JSON or a code fence is hidden
 * completely and anything else is shown as is. Otherwise the text is scanned as loose JSON, and
 * only the decoded string value of a top-level "message" key is returned. readString decodes
 * escapes and returns the position of the closing quote, so the scan can resume after each string.
 */
package com.cytadex.ponderer.ai;

/// One live assistant text snapshot.
public record AiOutputUpdate(int turn, int attempt, String text) {
    /**
     * In the scanning branch, depth counts the brackets opened so far, so only keys directly
     * inside the outermost object or array are matched. For example, {"message":"hi"} meets the
     * key at depth 1 and returns "hi", while {"a":{"message":"x"}} meets it at depth 2 and returns
     * "". Brackets inside strings never change depth because readString consumes the whole string.
     */
    static String visibleText(String text, boolean nativeTools) {
        if (nativeTools) {
            String trimmed = text.stripLeading();
            return trimmed.startsWith("{") || trimmed.startsWith("[") || trimmed.startsWith("```") ? "" : text;
        }
        int depth = 0;
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c == '{' || c == '[') {
                ++depth;
            } else if (c == '}' || c == ']') {
                --depth;
            } else if (c == '"') {
                StringBuilder key = new StringBuilder();
                // i lands on the closing quote, or at or past the end when the string is
                // unterminated, and the loop's ++i then steps past the quote.
                i = readString(text, i + 1, key);
                if (i >= text.length()) {
                    // An unterminated string means the text is incomplete, so nothing is shown
                    // yet.
                    return "";
                }
                if (depth != 1 || !"message".contentEquals(key)) {
                    continue;
                }
                int index = i + 1;
                while (index < text.length() && Character.isWhitespace(text.charAt(index))) {
                    ++index;
                }
                // A string that is not followed by a colon is a value rather than a key, so
                // scanning continues.
                if (index >= text.length() || text.charAt(index++) != ':') {
                    continue;
                }
                while (index < text.length() && Character.isWhitespace(text.charAt(index))) {
                    ++index;
                }
                // Only a string value is returned, and a non-string value lets scanning continue.
                // The value may still be unterminated while streaming, in which case the decoded
                // part received so far is returned.
                if (index < text.length() && text.charAt(index) == '"') {
                    key.setLength(0);
                    readString(text, index + 1, key);
                    return key.toString();
                }
            }
        }
        return "";
    }

    private static int readString(String source, int index, StringBuilder target) {
        while (index < source.length()) {
            char c = source.charAt(index);
            if (c == '"') {
                return index;
            }
            if (c != '\\') {
                target.append(c);
                ++index;
                continue;
            }
            if (++index >= source.length()) {
                return index;
            }
            switch (c = source.charAt(index)) {
                case '"', '\\', '/' -> target.append(c);
                // \b and \f are dropped rather than appended.
                case 'b', 'f' -> {
                }
                case 'n' -> target.append('\n');
                case 'r' -> target.append('\r');
                case 't' -> target.append('\t');
                case 'u' -> {
                    // Four hex digits must follow the u, so index + 4 must still be a valid index.
                    if (index + 4 >= source.length()) {
                        return source.length();
                    }
                    try {
                        target.append((char) Integer.parseInt(source.substring(index + 1, index + 5), 16));
                        index += 4;
                    } catch (NumberFormatException ignored) {
                        return source.length();
                    }
                }
                default -> {
                    return source.length();
                }
            }
            ++index;
        }
        return index;
    }
}
