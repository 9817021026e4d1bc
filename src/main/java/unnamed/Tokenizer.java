/*
 * Splits text on any character in a delimiter set, either dropping the delimiters or, with
 * returnDelims, returning each one as a one-character token. hasMoreTokens finds where the next
 * token starts and stores it, and nextToken reuses that start and then clears it. The usual
 * hasMoreTokens/nextToken loop therefore scans the delimiters only once.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Splits a string into tokens separated by delimiter characters.
 */
public final class Tokenizer implements Enumeration {

    private String text;
    private String delimiters;
    private boolean returnDelims;
    private int position = 0;
    private int length;
    private boolean cacheUsed = false;
    private int cachedStart = -1;

    public Tokenizer(String text, String delimiters, boolean returnDelims) {
        this.text = text;
        this.length = text.length();
        this.delimiters = delimiters;
        this.returnDelims = returnDelims;
    }

    public Tokenizer(String text, String delimiters) {
        this(text, delimiters, false);
    }

    /**
     * Skips leading delimiters starting at startPos.
     */
    private int skipDelimiters(int startPos) {
        // A null delimiter set throws here, on the first token request rather than in the
        // constructor.
        if (delimiters == null) {
            throw new NullPointerException();
        }

        int position = startPos;
        // With returnDelims no skipping happens, so 'a,,b' split on ',' gives a, ',', ',', b
        // instead of a, b.
        while (!returnDelims && position < length) {
            char ch = text.charAt(position);
            if (delimiters.indexOf(ch) < 0) {
                break;
            }
            position++;
        }
        return position;
    }

    /**
     * Returns the end position of the token starting at startPos.
     */
    private int scanToken(int startPos) {

        int position = startPos;
        while (position < length) {
            char ch = text.charAt(position);
            if (delimiters.indexOf(ch) >= 0) {
                break;
            }
            position++;
        }

        // A token that starts on a delimiter would be empty, so that single delimiter becomes the
        // token.
        if (returnDelims && (startPos == position)) {
            char ch = text.charAt(position);
            if (delimiters.indexOf(ch) >= 0) {
                position++;
            }
        }

        return position;
    }

    public final boolean hasMoreTokens() {
        /*
         * Store the start of the next token for the following nextToken() call.
         */
        cachedStart = skipDelimiters(position);
        return cachedStart < length;
    }

    public final String nextToken() {
        /*
         * Use the start computed in hasMoreTokens() if available.
         */

        position = (cachedStart < 0) || cacheUsed ? skipDelimiters(position) : cachedStart;

        /*
         * Reset these anyway
         */
        cacheUsed = false;
        cachedStart = -1;

        // Reached when only delimiters or nothing remain; hasMoreTokens returns false in the same
        // state.
        if (position >= length) {
            throw new NoSuchElementException();
        }

        int start = position;
        position = scanToken(position);
        return text.substring(start, position);

    }

    public final boolean hasMoreElements() {
        return hasMoreTokens();
    }

    public final Object nextElement() {
        return nextToken();
    }
}
