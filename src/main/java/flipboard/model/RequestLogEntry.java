/*
 * Records one network request for the debug log; its fields are filled as the request proceeds,
 * and clear() returns the entry to its start state for reuse. responseSizeBytes is an AtomicLong
 * in a final field, so it is reset in place rather than replaced. toString renders the entry as
 * text, showing the parsed reply only when there is one.
 */
package flipboard.model;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One network request kept in the debug request log, with the parsed reply of API requests.
 */
public class RequestLogEntry {
    public String url;
    public String httpMethod;
    public int statusCode;
    public long startTimeUTC;
    public final AtomicLong responseSizeBytes = new AtomicLong();
    /**
     * Collects the reply bytes of an API request until the reply is parsed into response.
     */
    public ByteArrayOutputStream receivedBytesStream;
    public FLObject response;

    /**
     * Resets the entry so it can be reused for another request.
     */
    public void clear() {
        url = null;
        httpMethod = null;
        statusCode = 0;
        startTimeUTC = 0;
        // Reset in place because the field is final; anyone holding the same AtomicLong sees zero.
        responseSizeBytes.set(0);
        receivedBytesStream = null;
        response = null;
    }

    /**
     * API requests are the ones to the API server's versioned paths, e.g.
     * http://host/v1/users/updateFeed/...
     */
    public boolean isFlipboardApiRequest() {
        if (url == null) {
            return false;
        }
        int schemeEnd = url.indexOf("://");
        int pathStart = url.indexOf('/', schemeEnd >= 0 ? schemeEnd + 3 : 0);
        return pathStart >= 0 && url.startsWith("/v1/", pathStart);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A null method is shown as GET.
        sb.append(httpMethod != null ? httpMethod : "GET").append(' ').append(url)
                .append("\nstatus: ").append(statusCode)
                .append("\nstarted: ").append(startTimeUTC)
                .append("\nresponse bytes: ").append(responseSizeBytes.get());
        if (response != null) {
            sb.append("\nresponse: ").append(response);
        }
        return sb.toString();
    }
}
