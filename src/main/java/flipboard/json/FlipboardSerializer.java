/*
 * Passes objects and streams straight to the static stream methods of JsonSerializationWrapper and
 * holds no state of its own. What happens to the streams and to malformed data is decided there,
 * so one instance can be shared by any number of callers.
 */
package flipboard.json;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

/**
 * Writes objects as JSON and reads them back as a given type, for the objects kept on disk.
 */
public class FlipboardSerializer {
    public void serialize(Object object, OutputStream out) {
        JsonSerializationWrapper.writeToStream(object, out);
    }

    /**
     * Returns null when the data cannot be read as the type. The stream is left open.
     */
    public <T> T deserialize(InputStream in, Type type) {
        return JsonSerializationWrapper.fromStreamType(in, type);
    }
}
