/*
 * Encodes characters as UTF-8 and writes the bytes straight to a wrapped OutputStream, with no
 * buffering of its own. Every append and write overload sends each char through write(int), which
 * picks a one-, two-, three- or four-byte encoding, while flush and close simply pass through to
 * the wrapped stream.
 */
package flipboard.io;

import flipboard.util.Format;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class UTF8StreamWriter extends Writer {
    final OutputStream out;

    public UTF8StreamWriter(OutputStream out) {
        this.out = out;
    }

    @Override
    public Writer append(char c) throws IOException {
        write(c);
        return this;
    }

    @Override
    public Writer append(CharSequence charSequence) throws IOException {
        return append(charSequence, 0, charSequence.length());
    }

    @Override
    public Writer append(CharSequence charSequence, int start, int end) throws IOException {
        for (int i = start; i < end; i++) {
            write(charSequence.charAt(i));
        }
        return this;
    }

    @Override
    public void write(char[] chars) throws IOException {
        write(chars, 0, chars.length);
    }

    @Override
    public void write(char[] chars, int offset, int length) throws IOException {
        // Counts length down before each char, so a zero or negative length writes nothing.
        while (--length >= 0) {
            write(chars[offset]);
            offset++;
        }
    }

    @Override
    public void write(String s) throws IOException {
        write(s, 0, s.length());
    }

    @Override
    public void write(String s, int offset, int length) throws IOException {
        while (--length >= 0) {
            write(s.charAt(offset));
            offset++;
        }
    }

    @Override
    public void write(int c) throws IOException {
        if (c < 128) {
            out.write((byte) c);
        } else if (c < 2048) {
            // Two bytes for values below 0x800: 0xE9 gives 0xE9>>6 = 3 plus 0xC0 = 0xC3, then 0x29
            // plus 0x80 = 0xA9.
            out.write((byte) ((c >> 6) + 0xC0));
            out.write((byte) ((c & 0x3F) + 0x80));
        } else {
            // surrogates and code points above 0x2FFFF are replaced with U+FFFD
            boolean valid = c < 0xD800 || c > 0xDFFF && c <= 0x2FFFF;
            if (!valid) c = 0xFFFD;
            // Three bytes: 0x20AC gives E2 82 AC. A replaced value (0xFFFD) always lands in this
            // branch.
            if (c < 0x10000) {
                out.write((byte) ((c >> 12) + 0xE0));
                out.write((byte) (((c >> 6) & 0x3F) + 0x80));
                out.write((byte) ((c & 0x3F) + 0x80));
            } else {
                // Four bytes, reached only for values 0x10000 through 0x2FFFF, since anything
                // larger was replaced above.
                out.write((byte) ((c >> 18) + 0xF0));
                out.write((byte) (((c >> 12) & 0x3F) + 0x80));
                out.write((byte) (((c >> 6) & 0x3F) + 0x80));
                out.write((byte) ((c & 0x3F) + 0x80));
            }
        }
    }

    /**
     * Formats with the project's Format helper, then encodes the resulting string like any other
     * write.
     */
    public final void writeFormatted(String format, Object... args) throws IOException {
        write(Format.format(format, args));
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        // Closes the wrapped stream as well.
        out.close();
    }
}
