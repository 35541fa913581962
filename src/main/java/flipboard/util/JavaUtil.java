/*
 * Stateless helpers used across the app: bounds and null-tolerant checks, zlib compression, UTF-8
 * decoding and SHA-1 hex hashing, and text formatting of sizes, dates, elapsed times and titles.
 * All are static and keep no state beyond the shared UTF-8 charset; the date and elapsed-time
 * helpers take their wording from the app's resources through the given Context.
 */
package flipboard.util;

import android.content.Context;
import android.text.format.DateUtils;

import flipboard.app.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Locale;
import java.util.zip.Deflater;

/**
 * Small helpers for strings, numbers, bytes and dates.
 */
public class JavaUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static float clamp(float value, float min, float max) {
        // Expects min <= max; e.g. clamp(12, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0.
        return value < min ? min : (value > max ? max : value);
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /**
     * True when both are null or a.equals(b).
     */
    public static boolean isEqual(Object a, Object b) {
        // Two nulls are equal; a null and a non-null never are.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean objectsEqual(Object a, Object b) {
        return isEqual(a, b);
    }

    /**
     * Compresses the bytes with zlib deflate (the "deflate" content encoding).
     */
    public static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        try {
            deflater.setInput(data);
            // finish() before the loop marks the input complete; without it finished() never turns
            // true and the loop would not end.
            deflater.finish();
            // Starts at half the input size, at least 64 bytes; the stream grows if the output is
            // larger.
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, data.length / 2));
            byte[] buffer = new byte[4096];
            while (!deflater.finished()) {
                int n = deflater.deflate(buffer);
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // end() releases the deflater's native memory even when compression throws.
            deflater.end();
        }
    }

    /**
     * Decodes UTF-8 bytes; null stays null.
     */
    public static String bytesToString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, UTF8);
    }

    /**
     * A size for people to read: "512 B", "3.4 KB", "12.0 MB", "1.5 GB".
     */
    public static String formatBytes(long bytes) {
        // Negative sizes also take this branch, e.g. "-5 B".
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // Divides by 1024 until under 1024 or at TB: 1536 gives 1.5 with KB, and a value beyond
        // 1024 TB stays in TB, such as "2048.0 TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * An exact byte count with grouping, e.g. "1,234,567 bytes".
     */
    public static String formatByteCount(long bytes) {
        return String.format(Locale.US, "%,d bytes", bytes);
    }

    /**
     * The date (and year when it is not this year) of a time in milliseconds, in the user's locale.
     */
    public static CharSequence formatDate(Context context, long timeMillis) {
        return DateUtils.formatDateTime(context, timeMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * How long ago a time in milliseconds was, without "ago" (the callers add it), e.g. "5 min",
     * "2 hr" or "3 days".
     */
    public static CharSequence getTimeSince(Context context, long timeMillis) {
        long now = System.currentTimeMillis();
        // A time in the future counts as now, so the elapsed time is never negative.
        if (timeMillis > now) {
            timeMillis = now;
        }
        // Whole minutes, rounded down: 90 minutes shows as 1 hour and 1500 minutes as 1 day.
        long minutes = (now - timeMillis) / DateUtils.MINUTE_IN_MILLIS;
        if (minutes < 60) {
            return context.getString(R.string.time_since_minutes, minutes);
        } else if (minutes < 24 * 60) {
            return context.getString(R.string.time_since_hours, minutes / 60);
        }
        long days = minutes / (24 * 60);
        // The day count picks the plural form for the user's language and also fills the text.
        return context.getResources().getQuantityString(R.plurals.time_since_days, (int) days, days);
    }

    /**
     * The SHA-1 digest of the UTF-8 text, as lower-case hex.
     */
    public static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = digest.digest(text.getBytes(UTF8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xf drops the sign of the byte: -85 (0xAB) gives nibbles 10 and 11,
                // written "ab".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Upper-cases the first letter of every word.
     */
    public static String toTitle(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            sb.append(wordStart ? Character.toTitleCase(c) : c);
            // Only a character after whitespace starts a word, so "o'neil-smith" becomes
            // "O'neil-smith"; other letters are left as they are, not lowered.
            wordStart = Character.isWhitespace(c);
        }
        return sb.toString();
    }

    /**
     * Cuts text longer than maxLength to maxLength characters, the last of them an ellipsis.
     */
    public static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        if (maxLength <= 0) {
            return "";
        }
        // The ellipsis takes one of the maxLength characters: truncate("abcdef", 4) gives "abc…",
        // and maxLength 1 gives only "…".
        return text.substring(0, maxLength - 1) + "\u2026";
    }
}
