/*
 * Search and edit helpers for char sequences, built around one indexOf. indexOf hands
 * case-sensitive search in a String to String.indexOf and otherwise scans candidate positions
 * itself; removeDashes and removePrefix call it to find each separator, while isBlank and
 * startsWithText stand alone.
 */
package unnamed;

import java.util.Objects;

/** String search and replace helpers. */
public abstract class StringUtils extends TextBase {

    public static final int indexOf(CharSequence text, String other, int startIndex, boolean ignoreCase) {
        // Returns the first position at or after startIndex where other matches, or -1; a negative
        // startIndex is treated as 0.
        if (ignoreCase || !(text instanceof String)) {
            int start = startIndex < 0 ? 0 : startIndex;
            // scan every position from start to the end of text
            IntRange range = new IntRange(start, text.length(), 1);
            boolean isString = text instanceof String;
            int last = range.last;
            if (isString) {
                if (start <= last) {
                    while (true) {
                        boolean matches;
                        if (!ignoreCase) {
                            // regionMatches returns false rather than throwing when the window
                            // would run past the end of text, so positions near the end simply
                            // fail.
                            matches = other.regionMatches(0, (String) text, start, other.length());
                        } else {
                            matches = other.regionMatches(ignoreCase, 0, (String) text, start, other.length());
                        }
                        if (matches) return start;
                        if (start == last) break;
                        start++;
                    }
                }
            } else if (start <= last) {
                while (true) {
                    int length = other.length();
                    compare: {
                        // A position only matches when all of other fits inside text from start;
                        // otherwise it is skipped without comparing characters.
                        if (start >= 0 && other.length() - length >= 0 && start <= text.length() - length) {
                            for (int i = 0; i < length; i++) {
                                char expected = other.charAt(i);
                                char actual = text.charAt(start + i);
                                if (expected != actual) {
                                    if (!ignoreCase) break compare;
                                    // Case-insensitive chars match if their upper cases agree or
                                    // the lower cases of those upper cases do, e.g. 'a' and 'A'
                                    // both become 'A'.
                                    char upperExpected = Character.toUpperCase(expected);
                                    char upperActual = Character.toUpperCase(actual);
                                    if (upperExpected != upperActual &&
                                            Character.toLowerCase(upperExpected) != Character.toLowerCase(upperActual)) break compare;
                                }
                            }
                            return start;
                        }
                    }
                    if (start == last) break;
                    start++;
                }
            }
            return -1;
        } else return ((String)text).indexOf(other, startIndex);
    }

    /**
     * Returns true for an empty sequence; a char counts as blank if it is whitespace or a Unicode
     * space char, so a no-break space (U+00A0), which isWhitespace rejects, still counts.
     */
    public static boolean isBlank(CharSequence text) {
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) return false;
            else i++;
        }
        return true;
    }

    /** @param deviceID the value to remove dashes from
     * @return deviceID with dashes removed*/
    public static String removeDashes(String deviceID) {
        String lim = "-";
        boolean ignoreCase = false;
        int inPartialBounds = indexOf((CharSequence)deviceID, lim, 0, ignoreCase);
        // Without any dash the input is returned as is.
        if (inPartialBounds < 0) return deviceID;

        int currentIndex = 0;
        int bufferLength = deviceID.length() - 1;
        if (bufferLength < 0) throw new OutOfMemoryError();

        StringBuilder result = new StringBuilder(bufferLength);
        // Each pass appends the text before the current dash and moves past it; for "a-b-c" it
        // appends "a", then "b", finds no further dash, then appends the tail "c", giving "abc".
        while (true) {
            result = result.append((CharSequence) deviceID, currentIndex, inPartialBounds).append("");
            currentIndex = inPartialBounds + 1;
            if (inPartialBounds < deviceID.length()) {
                inPartialBounds = indexOf((CharSequence)deviceID, lim, inPartialBounds + 1, ignoreCase);
                if (inPartialBounds > 0) continue;
            }
            return result.append((CharSequence) deviceID, currentIndex, deviceID.length()).toString();
        }
    }

    /** @param input string to inspect
     * @param prefix desired prefix
     * @return true if input starts with prefix*/
    public static boolean startsWithText(String input, String prefix) {
        // A null input throws NullPointerException instead of returning false.
        Objects.requireNonNull(input);
        return input.startsWith(prefix);
    }

    /** @param input string to search
     * @param prefix text to look for
     * @return the part of input after the first occurrence of prefix, or input if it does not occur*/
    public static String removePrefix(String input, String prefix) {
        int ix = indexOf(input, prefix, 0, false);
        // For input "ab:cd" and prefix ":" the match is at 2, so the result is "cd"; the match
        // need not be at the start.
        return (ix == -1) ? input : input.substring(ix + prefix.length(), input.length());
    }

}
