/*
 * Splits the query once, in the constructor, into ordered name-value pairs, which the getters scan
 * linearly on each call. A repeated name keeps every value.
 */
package app.loader;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Reads a URL query string such as "chapterID=3&targetForms=Te&targetForms=Past". A leading '?'
 * is skipped, and names and values are URL-decoded.
 */
public final class QueryParser {
    private ArrayList<String[]> pairs = new ArrayList<String[]>();

    public QueryParser(String query) {
        try {
            for (String pair : query.replaceFirst("^\\?", "").split("&")) {
                int equals = pair.indexOf('=');
                // Pieces without '=' or with an empty name are dropped, so "a&=b&c=" keeps only c,
                // with an empty value.
                if (equals > 0)
                    pairs.add(new String[] { URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8") });
            }
        } catch (Exception e) {
            // Decoding failures, such as a bad percent escape, become an unchecked exception that
            // names the query.
            throw new RuntimeException("Could not read the query " + query + ": " + e.getMessage());
        }
    }

    // The first value given for name, or null when there is none
    public String getParameter(String name) {
        String[] values = getParameters(name);
        return values.length > 0 ? values[0] : null;
    }

    // Every value given for name, in order; empty when there is none
    public String[] getParameters(String name) {
        ArrayList<String> values = new ArrayList<String>();
        for (String[] pair : pairs)
            if (pair[0].equals(name))
                values.add(pair[1]);
        return values.toArray(new String[0]);
    }
}
