/*
 * Wraps a response body stream so that each byte read adds to the manager's transfer total and,
 * when request logging is on, to the log entry matched to this request. Socket timeouts during a
 * read are retried until timeoutMillis is used up or the manager reports the network disconnected.
 * Any IOException that occurs while disconnected is rethrown as NoNetworkException. Creating the
 * stream increments the manager's open-connection count, and the first close decrements it. Close
 * also parses the captured bytes into the log entry's response. It cancels the request if the
 * stream was not read to its end.
 */
package flipboard.io;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.json.JsonIterator;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.RequestLogEntry;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the input stream of a response to count the bytes read and record them in the request log.
 */
class NetworkManager$NetworkInputStream extends FilterInputStream {
    final NetworkManager manager;
    final Response response;
    final RequestLogEntry logEntry;

    boolean endOfStream;
    final long timeoutMillis;
    boolean closed;

    NetworkManager$NetworkInputStream(NetworkManager manager, Response response, InputStream stream, long timeoutMillis) {
        super(stream);
        this.manager = manager;
        this.response = response;
        this.timeoutMillis = timeoutMillis;
        // Paired with the decrement in close; the closed flag keeps that decrement to a single one
        // per stream.
        manager.openConnections.incrementAndGet();

        if (FlipboardManager.instance.requestLogEnabled) {
            // Removing the entry hands it to this stream alone; it is null when the request was
            // never logged.
            logEntry = manager.entriesByRequest.remove(response.request());
        } else {
            logEntry = null;
        }
    }

    @Override
    public int read() throws IOException {
        // Fails at once when the manager already reports no network, before touching the
        // underlying stream.
        if (!manager.connected) {
            throw new NetworkManager$NoNetworkException();
        }

        try {
            int timeoutCount = 0;
            while (true) {
                try {
                    int b = super.read();
                    // Only real bytes are counted; -1 means end of stream and is recorded in
                    // endOfStream instead.
                    if (b >= 0) {
                        manager.totalBytesTransferred += 1;
                        if (logEntry != null) {
                            logEntry.responseSizeBytes.incrementAndGet();
                            if (logEntry.receivedBytesStream != null) {
                                logEntry.receivedBytesStream.write(b);
                            }
                        }
                    }
                    if (b < 0) {
                        endOfStream = true;
                    }
                    return b;
                } catch (SocketTimeoutException socketTimeout) {
                    // With timeoutMillis 20000, the first timeout gives 0 >= 20000, which is
                    // false, so the read is retried; the second gives 20000 >= 20000 and is
                    // thrown. A 40000 limit allows three attempts.
                    if ((timeoutCount * 20000L >= timeoutMillis) || !manager.connected) {
                        throw socketTimeout;
                    }
                    // retry until the timeout is used up or the network disconnects
                    timeoutCount += 1;
                }
            }
        } catch (IOException e) {
            // This also catches the rethrown timeout, so a timeout that happens after the network
            // dropped is reported as NoNetworkException.
            if (!manager.connected) {
                throw new NetworkManager$NoNetworkException();
            }
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        if (!manager.connected) {
            throw new NetworkManager$NoNetworkException();
        }

        try {
            int timeoutCount = 0;
            while (true) {
                try {
                    int bytes = super.read(buffer, offset, count);
                    // A read of zero bytes, such as one with count 0, adds nothing, and only -1
                    // marks the end.
                    if (bytes > 0) {
                        manager.totalBytesTransferred += bytes;
                        if (logEntry != null) {
                            logEntry.responseSizeBytes.addAndGet(bytes);
                            if (logEntry.receivedBytesStream != null) {
                                logEntry.receivedBytesStream.write(buffer, offset, bytes);
                            }
                        }
                    }
                    if (bytes < 0) {
                        endOfStream = true;
                    }
                    return bytes;
                } catch (SocketTimeoutException socketTimeout) {
                    if ((timeoutCount * 20000L >= timeoutMillis) || !manager.connected) {
                        throw socketTimeout;
                    }
                    // retry until the timeout is used up or the network disconnects
                    timeoutCount += 1;
                }
            }
        } catch (IOException e) {
            if (!manager.connected) {
                throw new NetworkManager$NoNetworkException();
            }
            throw e;
        }
    }


    @Override
    public void close() throws IOException {
        // Guards the count decrement and log parsing from running twice, while super.close below
        // still runs on every call.
        if (!closed) {
            if (manager.openConnections.decrementAndGet() == 0) {
                // When the last open stream closes, the manager gets a chance to mark itself idle.
                manager.checkIdle();
            }

            closed = true;
            // only API request responses are recorded
            if (logEntry != null && logEntry.receivedBytesStream != null) {
                try {
                    // Responses for "updateFeed" URLs are parsed object by object and stored as a
                    // list under "streamed"; all other responses are parsed as one FLObject.
                    if (logEntry.url.contains("updateFeed")) {
                        JsonIterator iterator = JsonSerializationWrapper.iterateBytes(logEntry.receivedBytesStream.toByteArray(), FLObject.class);
                        try {
                            List<Object> items = new ArrayList<Object>();
                            while (iterator.hasNext()) {
                                Object item = iterator.next();
                                items.add(item);
                            }
                            logEntry.response = new FLObject();
                            logEntry.response.set("streamed", items);
                        } catch (OutOfMemoryError oom) {
                            Log.main.warning("Out of memory parsing network request response for debugging, %s",oom);
                            oom.printStackTrace();
                            logEntry.response = new FLObject();
                            logEntry.response.set("client-side error", "out of memory while parsing for this log entry");
                        } finally {
                            iterator.close();
                        }
                    } else {
                        FLObject responseObject = JsonSerializationWrapper.fromBytes(logEntry.receivedBytesStream.toByteArray(), FLObject.class);
                        logEntry.response = responseObject;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logEntry.response = new FLObject();
                    logEntry.response.set("client-side error", e.getMessage());
                } finally {
                    // The captured bytes are dropped once parsed, whether or not parsing worked.
                    logEntry.receivedBytesStream = null;
                }
            }
        }

        try {
            super.close();
            // endOfStream is set only when a read returned -1, so a stream closed early has its
            // call cancelled through the HTTP client by the request's tag.
            if (!endOfStream) {
                NetworkManager.LOG.info("end of file not reached, aborting connection: %s", response.request().urlString());
                // abort the request when its stream was not read to the end

                OkHttpClient c = manager.httpClient;
                Request r = response.request();
                c.cancel(r.tag());
            }
        } catch (IOException e) {
            if (!manager.connected) {
                throw new NetworkManager$NoNetworkException();
            }
            throw e;
        } catch (Throwable t) {
            // other errors while closing are ignored
        }
    }
}
