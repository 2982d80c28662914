package ru.quatero.leader.providers;

import android.database.Cursor;

import java.util.Collection;

/**
 * Helpers shared by the entities and providers of this package: picking the column of the
 * desired language, reading cursor columns by name and building IN clauses.
 */
final class ProviderUtils {

    private ProviderUtils() {
    }

    /**
     * Language codes are compared without case: "en" and "EN" both select the English columns.
     */
    static boolean isEnglish(String lang) {
        return "en".equalsIgnoreCase(lang);
    }

    /**
     * The English value for "en", the base value for any other language. An empty choice falls
     * back to the other language, and the result is never null.
     */
    static String localized(String lang, String base, String en) {
        String first = isEnglish(lang) ? en : base;
        String second = isEnglish(lang) ? base : en;
        if (first != null && !first.isEmpty()) {
            return first;
        }
        return second != null ? second : "";
    }

    static String getString(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    static long getLong(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }

    static int getInt(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    static boolean getBoolean(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column)) == 1;
    }

    /**
     * Returns "(?,?,?)" with one placeholder per value.
     */
    static String placeholders(Collection<?> values) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < values.size(); i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(")").toString();
    }

    /**
     * The lower-cased text, without HTML tags, that search columns hold and that LIKE patterns are matched against,
     * since SQLite's LIKE ignores case only for ASCII letters.
     */
    static String searchText(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                sb.append(part.replaceAll("<[^>]*>", " ").toLowerCase()).append(' ');
            }
        }
        return sb.toString();
    }

    /**
     * A LIKE pattern for the user's text, or null when there is nothing to search for.
     */
    static String likePattern(String search) {
        if (search == null || search.trim().isEmpty()) {
            return null;
        }
        return "%" + search.trim().toLowerCase() + "%";
    }
}
