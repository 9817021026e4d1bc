/*
 * Loads one language resource from /resources/ plus languageCode on first use and keeps its
 * entries in a Vector, indexed in file order; setLanguage swaps the file and reloads at once.
 * Entries are the text between braces, and text between a pair of '#' marks is skipped.
 * getLanguages parses /resources/languages the same way, without comment handling, and caches the
 * result.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads the localized string resources.
 */
public final class Strings {

    private static Vector strings;

    private static String[] languages = null;

    private static String languageCode = "english";

    /**
     * Gets a particular string by index.
     *
     * @param index index number
     * @return the string
     */
    public static String getString(int index) {
        if(strings == null) {
            loadStrings();
        }

        // An index past the end gives an empty string instead of an exception.
        if(index >= strings.size()) {
            return "";
        }

        return (String) strings.elementAt(index);
    }

    /**
     * Loads the current language file.
     */
    private static void loadStrings() {

        String temp = "";
        InputStream src = new Object().getClass().getResourceAsStream("/resources/" + languageCode);

        byte buffer[] = new byte[256];
        int i = 0;
        try {
            // Reads 256 bytes at a time and decodes each chunk on its own with the platform
            // default encoding.
            while ((i = src.read(buffer)) > 0) {
                temp = temp + (new String(buffer, 0, i));
            }
        } catch (IOException exception) {
        }

        boolean comment = false;
        boolean open = false;
        strings = new Vector();
        int ini = 0;
        String str = null;

        for(int i2 = 0; i2 < temp.length(); i2++) {

            // Every '#' flips comment mode, so '# note # {Play}{Help}' yields Play at index 0 and
            // Help at index 1.
            if (temp.charAt(i2) == '#') {
                comment = !comment;
            }

            if (!comment) {

                // A '{' inside an open entry is kept as part of its text, and the entry ends at
                // the first '}' after the opening brace, so '{}' stores an empty string.
                if ((temp.charAt(i2) == '{') && (open == false)) {
                    open = true;
                    ini = i2;
                }

                if ((temp.charAt(i2) == '}') && (open == true)) {
                    open = false;
                    str = temp.substring(ini + 1, i2);
                    strings.addElement(str);
                }
            }
        }
    }

    /**
     * Sets the current language.
     *
     * @param language language code
     */
    public static void setLanguage(String language) {
        languageCode = language;
        loadStrings();
    }

    /**
     * Gets available languages (resources).
     *
     * @return available languages
     */
    public static String[] getLanguages() {
        // Parsed only once; later calls return the same array.
        if(languages != null) {
            return languages;
        }

        String temp = "";
        InputStream src = new Object().getClass().getResourceAsStream("/resources/languages");

        byte buffer[] = new byte[256];
        int i = 0;
        try {
            while ((i = src.read(buffer)) > 0) {
                temp = temp + (new String(buffer, 0, i));
            }
        } catch (IOException exception) {
        }

        boolean open = false;
        int ini = 0;
        String str = null;
        languages = new String[0];

        for(int i2 = 0; i2 < temp.length(); i2++) {
            if ((temp.charAt(i2) == '{') && (open == false)) {
                open = true;
                ini = i2;
            }

            if ((temp.charAt(i2) == '}') && (open == true)) {
                open = false;
                str = temp.substring(ini + 1, i2);

                // The array grows by one slot per entry, copying the earlier entries into it.
                String[] newList = new String[languages.length + 1];
                System.arraycopy(languages, 0, newList, 0, languages.length);
                newList[languages.length] = str;
                languages = newList;
            }
        }

        return languages;
    }
}
