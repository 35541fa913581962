/*
 * The write-side counterpart of the deserializer: it turns the model into a tree with a separate
 * mapper and lets UnknownElements.restore add the "_more" entries the tree lacks. It then writes
 * the finished tree to the generator. It handles JsonSerializable and all of its subclasses.
 */
package flipboard.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes a model object with its fields, plus the JSON elements kept in its "_more" map (and in
 * those of the models it holds) when it was read.
 */
public class JsonSerializationWrapper$PreserveUnknownElementsSerializer extends StdSerializer<JsonSerializable> {
    private final ObjectMapper elementMapper;
    private final JsonSerializationWrapper$UnknownElements unknownElements;

    public JsonSerializationWrapper$PreserveUnknownElementsSerializer(ObjectMapper elementMapper) {
        super(JsonSerializable.class);
        this.elementMapper = elementMapper;
        this.unknownElements = new JsonSerializationWrapper$UnknownElements(elementMapper);
    }

    @Override
    public void serialize(JsonSerializable value, JsonGenerator generator, SerializerProvider provider) throws IOException {
        // valueToTree must not route back into this serializer, or it would recurse without end,
        // so elementMapper must not have it registered.
        JsonNode tree = elementMapper.valueToTree(value);
        // restore changes the tree in place. A bound field wins over a "_more" entry of the same
        // name.
        unknownElements.restore(value, tree);
        elementMapper.writeTree(generator, tree);
    }
}
