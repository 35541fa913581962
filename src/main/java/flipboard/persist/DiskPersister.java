package flipboard.persist;

import flipboard.json.FlipboardSerializer;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.SharedJavaUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

/**
 * A directory of serialised objects, one file per key. A value is written to a temporary file that
 * then replaces the old file, so a reader never sees half a value.
 */
public class DiskPersister {
    static final Log log = Log.getLog("persist");

    public final File directory;
    private final FlipboardSerializer serializer;

    public DiskPersister(File directory, FlipboardSerializer serializer) {
        this.directory = directory;
        this.serializer = serializer;
        // The return value is ignored; put calls mkdirs again in case the directory has since been
        // removed.
        directory.mkdirs();
    }

    /**
     * The file of a key: the key URL-encoded, or its hash when that is too long for a file name.
     */
    File fileFor(String key) {
        String name;
        try {
            name = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // Example: key "a b/c" encodes to "a+b%2Fc". A name longer than 120 characters is replaced
        // by JavaUtil.hash of the raw key.
        if (name.length() > 120) {
            name = JavaUtil.hash(key);
        }
        return new File(directory, name);
    }

    /**
     * Stores the value under the key, replacing what was there. Returns false when it could not be
     * written.
     */
    public synchronized boolean put(String key, Object value) {
        directory.mkdirs();
        File file = fileFor(key);
        // The temp name comes from the target name, so each key has one temp file, and the delete
        // below removes it after a failed write.
        File temp = new File(directory, file.getName() + ".tmp");
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(temp));
            serializer.serialize(value, out);
            out.close();
            // Cleared after a successful close so the finally block does not close the stream a
            // second time.
            out = null;
            if (!temp.renameTo(file)) {
                throw new IOException("cannot rename " + temp + " to " + file);
            }
            return true;
        } catch (IOException e) {
            log.warning("failed to store %s: %s", key, e);
            // Removes the partial temp file. The value already stored under the key is left as it
            // was.
            temp.delete();
            return false;
        } finally {
            SharedJavaUtil.closeQuietly(out);
        }
    }

    /**
     * The value stored under the key, read as the type; null when there is none or it cannot be read.
     */
    public synchronized Object get(String key, Type type) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            return serializer.deserialize(in, type);
        } catch (IOException e) {
            log.warning("failed to read %s: %s", key, e);
            return null;
        } finally {
            SharedJavaUtil.closeQuietly(in);
        }
    }

    /**
     * Deletes the value stored under the key; returns true when there was one.
     */
    public synchronized boolean remove(String key) {
        return fileFor(key).delete();
    }
}
