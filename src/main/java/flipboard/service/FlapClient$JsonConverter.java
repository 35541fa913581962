/*
 * A Retrofit converter that parses replies into the declared type with JsonSerializationWrapper
 * and writes request bodies as UTF-8 JSON.
 */
package flipboard.service;

import flipboard.json.JsonSerializationWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Reads and writes Retrofit bodies with the app's JSON mapper, so the models parse as they do for
 * the other Flap requests.
 */
class FlapClient$JsonConverter implements Converter {
    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        Object result;
        try {
            InputStream in = body.in();
            try {
                result = JsonSerializationWrapper.fromStreamType(in, type);
            } finally {
                // The stream is closed even when parsing throws.
                in.close();
            }
        } catch (IOException e) {
            // Read failures are wrapped, so Retrofit reports them as conversion errors.
            throw new ConversionException(e);
        }
        // A reply that parses to null is rejected, so callers never receive a null body.
        if (result == null) {
            throw new ConversionException("Unexpected null response from flap");
        }
        return result;
    }

    @Override
    public TypedOutput toBody(Object object) {
        return new TypedByteArray("application/json; charset=UTF-8", JsonSerializationWrapper.toBytes(object));
    }
}
