/*
 * Walks the pattern once, copying plain text and parsing each % directive by hand into flags,
 * width, precision and conversion. Standard conversions go one spec at a time to String.format
 * with the next argument. %E and %t are handled here, and %% and %n take no argument. The argument
 * index advances for every argument-taking spec whether or not an argument exists, so extra
 * arguments are ignored and missing ones print as null. join and joinFormatted build the lists
 * that collection arguments become.
 */
package flipboard.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.IllegalFormatException;

/**
 * The project's %-formatter. It takes the java.util.Formatter conversions (%s, %d, %,d, %02d, %.1f ...)
 * and two of its own: %E formats a Throwable argument with its stack trace (%3E keeps 3 frames), and %t
 * inserts the stack trace of the calling thread without taking an argument. A missing argument is
 * written as "null", a collection as its items joined with ", ", and an argument that does not fit its
 * conversion is written with String.valueOf.
 */
public class Format {
    /**
     * Flag characters accepted after %, in any order and number.
     */
    private static final String FLAGS = "-#+ 0,(";

    public static String format(String format, Object... args) {
        if (format == null) {
            return null;
        }
        // With no % there is nothing to substitute, so the pattern itself is returned.
        if (format.indexOf('%') < 0) {
            return format;
        }
        StringBuilder out = new StringBuilder(format.length() + 32);
        int argIndex = 0;
        int length = format.length();
        int i = 0;
        while (i < length) {
            char c = format.charAt(i);
            // A % that is the last character is copied as is.
            if (c != '%' || i + 1 >= length) {
                out.append(c);
                i++;
                continue;
            }
            int start = i;
            int j = i + 1;
            while (j < length && FLAGS.indexOf(format.charAt(j)) >= 0) {
                j++;
            }
            int widthStart = j;
            while (j < length && Character.isDigit(format.charAt(j))) {
                j++;
            }
            // The width also serves as the frame count for %E and %t, so "%3E" gives "3".
            String width = format.substring(widthStart, j);
            if (j < length && format.charAt(j) == '.') {
                j++;
                while (j < length && Character.isDigit(format.charAt(j))) {
                    j++;
                }
            }
            // A directive cut off before its conversion, such as a trailing "%-5", is copied as
            // written, and formatting stops.
            if (j >= length) {
                out.append(format, start, length);
                break;
            }
            char conversion = format.charAt(j);
            // spec is the whole directive, such as "%,d", so String.format sees exactly one
            // conversion with one argument.
            String spec = format.substring(start, j + 1);
            i = j + 1;
            switch (conversion) {
                case '%':
                    out.append('%');
                    break;
                case 'n':
                    out.append('\n');
                    break;
                case 't':
                    // The new Throwable's trace starts at format itself. Skipping 2 leaves out
                    // that frame and the one that called format, so the listing starts one level
                    // higher.
                    appendStackTrace(out, new Throwable().getStackTrace(), 2, width.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(width));
                    break;
                case 'E': {
                    Object arg = argIndex < args.length ? args[argIndex] : null;
                    argIndex++;
                    int frames = width.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(width);
                    if (arg instanceof Throwable) {
                        Throwable t = (Throwable) arg;
                        // Without a width, the full printStackTrace text is used, causes included,
                        // trimmed of its trailing newline. With a width, only the throwable's
                        // toString and that many of its own frames are written.
                        if (frames == Integer.MAX_VALUE) {
                            StringWriter sw = new StringWriter();
                            t.printStackTrace(new PrintWriter(sw));
                            out.append(sw.toString().trim());
                        } else {
                            out.append(t.toString());
                            appendStackTrace(out, t.getStackTrace(), 0, frames);
                        }
                    } else {
                        // A missing argument, or one that is not a Throwable, is written as
                        // String.valueOf, so null gives "null".
                        out.append(String.valueOf(arg));
                    }
                    break;
                }
                default: {
                    Object arg = argIndex < args.length ? args[argIndex] : null;
                    argIndex++;
                    if (arg instanceof Collection) {
                        // A collection is joined before formatting, so the list [1, 2] under %s
                        // prints "1, 2".
                        arg = join(", ", (Collection<?>) arg);
                    }
                    try {
                        out.append(String.format(spec, arg));
                    } catch (IllegalFormatException e) {
                        out.append(String.valueOf(arg));
                    }
                }
            }
        }
        return out.toString();
    }

    private static void appendStackTrace(StringBuilder out, StackTraceElement[] trace, int skip, int frames) {
        // With skip 2 and frames 3, trace[2] to trace[4] are written, each on its own "at" line,
        // or fewer when the trace is shorter.
        for (int k = skip; k < trace.length && k - skip < frames; k++) {
            out.append("\n\tat ").append(trace[k]);
        }
    }

    /**
     * Joins the items' String.valueOf with the separator.
     */
    public static String join(String separator, Collection<?> items) {
        StringBuilder out = new StringBuilder();
        // The flag puts the separator only between items, so a single item gets none and an empty
        // collection gives an empty result.
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                out.append(separator);
            }
            first = false;
            out.append(item);
        }
        return out.toString();
    }

    /**
     * Joins the text the selector picks for each item with the separator.
     */
    public static String joinFormatted(String separator, Collection<?> items, Format$Selector selector) {
        StringBuilder out = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            // The separator goes only between items, as in join.
            if (!first) {
                out.append(separator);
            }
            first = false;
            out.append(selector.select(item));
        }
        return out.toString();
    }
}
