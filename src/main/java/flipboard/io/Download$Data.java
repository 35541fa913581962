/*
 * Immutable record of a finished download. After a fetch it holds the bytes written and the
 * Content-Type header; for a file found already cached it holds the file's length and a null
 * content type.
 */
package flipboard.io;

import java.io.File;

/**
 * The result of a download: the cache file holding the data, its length and content type (null when
 * unknown).
 */
public class Download$Data {
    public final File file;
    public final long length;
    public final String contentType;

    public Download$Data(File file, long length, String contentType) {
        this.file = file;
        this.length = length;
        this.contentType = contentType;
    }

    @Override
    public String toString() {
        return "data[" + file + "," + length + "," + contentType + "]";
    }
}
