/*
 * A Retrofit client that rebuilds each Retrofit request as an OkHttp request from NetworkManager
 * and runs it with Flap.executeRequest. The OkHttp reply is then wrapped back into a Retrofit
 * Response. The reply body stays an open stream for Retrofit's converter to read.
 */
package flipboard.service;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import flipboard.io.NetworkManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Sends Retrofit requests through NetworkManager, like every other Flap request, and hands the
 * unpacked reply body back to Retrofit.
 */
class FlapClient$NetworkClient implements Client {
    @Override
    public Response execute(retrofit.client.Request request) throws IOException {
        Request.Builder builder = NetworkManager.instance.newRequestBuilder().url(request.getUrl());
        // Headers are copied with header(), which replaces any value of the same name that the
        // builder already set.
        for (Header header : request.getHeaders()) {
            builder.header(header.getName(), header.getValue());
        }
        TypedOutput body = request.getBody();
        RequestBody requestBody = null;
        if (body != null) {
            // The Retrofit body is buffered fully in memory and sent with its own mime type.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            body.writeTo(out);
            requestBody = RequestBody.create(MediaType.parse(body.mimeType()), out.toByteArray());
        }
        // For requests without a body, such as GET, the body passed is null.
        builder.method(request.getMethod(), requestBody);
        final com.squareup.okhttp.Response response = Flap.executeRequest(builder.build(), false);
        List<Header> headers = new ArrayList<Header>();
        // Each value of a repeated header becomes its own Header.
        for (String name : response.headers().names()) {
            for (String value : response.headers(name)) {
                headers.add(new Header(name, value));
            }
        }
        // The body stream is not read here; the converter reads it and closes it.
        final InputStream stream = NetworkManager.instance.wrapResponseStream(response);
        final String contentType = response.header("Content-Type");
        TypedInput responseBody = new TypedInput() {
            @Override
            public String mimeType() {
                return contentType;
            }

            @Override
            public long length() {
                // The length is reported as -1, meaning unknown, since the size of the wrapped
                // stream is not known in advance.
                return -1;
            }

            @Override
            public InputStream in() {
                return stream;
            }
        };
        // The reply is returned whatever its status code, and Retrofit decides what counts as an
        // error.
        return new Response(request.getUrl(), response.code(), response.message(), headers, responseBody);
    }
}
