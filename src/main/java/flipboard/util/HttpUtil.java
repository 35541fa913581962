/*
 * String helpers for URLs and script text: form-encoding of query values, percent-encoding of
 * whole URLs that keeps their structure, JavaScript string escaping and host extraction. Each
 * returns null or an empty string for null input instead of throwing.
 */
package flipboard.util;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helpers for building URLs and query strings.
 */
public class HttpUtil {
    /**
     * Encodes a query-string value as UTF-8 application/x-www-form-urlencoded text. Null becomes "".
     */
    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Spaces become "+" and reserved characters are escaped, e.g. "a b&c" becomes
            // "a+b%26c"; UTF-8 is always available, so the catch only rethrows unchecked.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The same encoding as urlEncode.
     */
    public static String encode(String value) {
        return urlEncode(value);
    }

    /**
     * Makes a URL valid: characters that may not stand in a URL (spaces, non-ASCII, quotes ...) are
     * percent-encoded as UTF-8, while its structure (":/?#[]@!$&'()*+,;=") and existing escapes stay.
     */
    public static String encodeUrl(String url) {
        // "%" is in the allowed set, so existing escapes like "%20" are not escaped twice; a path
        // "/a b/" becomes "/a%20b/".
        return url == null ? null : Uri.encode(url, ":/?#[]@!$&'()*+,;=%");
    }

    /**
     * Escapes text for a single- or double-quoted JavaScript string: backslashes, quotes and line
     * breaks are escaped.
     */
    public static String escape(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                // The line and paragraph separators end a string literal in older JavaScript
                // engines just as a raw newline does, so they are escaped too.
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The host name of a URL, or null when it has none.
     */
    public static String getHost(String url) {
        if (url == null) {
            return null;
        }
        // A relative URL, or an opaque one such as "mailto:x", has no host, so this gives null.
        return Uri.parse(url).getHost();
    }
}
