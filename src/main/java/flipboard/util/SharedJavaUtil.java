/*
 * Null-tolerant I/O helpers that swallow failures: one closes a stream, the other removes a file
 * tree depth first.
 */
package flipboard.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Java helpers shared with the other modules of the app.
 */
public class SharedJavaUtil {
    /**
     * Closes the stream, ignoring null and any IOException.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /**
     * Deletes a file, or a directory with everything in it. Returns true when it is gone.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null) {
            return false;
        }
        // listFiles gives null for a plain file or an unreadable directory, so those go straight
        // to the delete. A child that cannot be deleted leaves the parent non-empty, and the
        // parent's delete then fails.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Also true when delete fails only because the file was already gone.
        return file.delete() || !file.exists();
    }
}
