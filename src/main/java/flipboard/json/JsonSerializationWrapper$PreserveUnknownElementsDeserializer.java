/*
 * A Jackson deserializer that reads the whole JSON value into a tree first and binds that tree to
 * the target class with a separate mapper. It then hands the object and the tree to
 * UnknownElements.collect, so keys the class does not bind end up in the "_more" maps. Reading the
 * tree once lets the same JSON serve both for binding and for finding the leftover keys.
 */
package flipboard.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

/**
 * Reads a model object by its fields and keeps the JSON elements it has no field for in its "_more"
 * map (and likewise for the models it holds), so that writing it again loses nothing.
 */
public class JsonSerializationWrapper$PreserveUnknownElementsDeserializer<T> extends StdDeserializer<T> {
    /**
     * Must not have this deserializer registered for type; otherwise treeToValue would call back
     * into deserialize without end.
     */
    private final ObjectMapper elementMapper;
    private final Class<T> type;
    private final JsonSerializationWrapper$UnknownElements unknownElements;

    public JsonSerializationWrapper$PreserveUnknownElementsDeserializer(ObjectMapper elementMapper, Class<T> type) {
        super(type);
        this.elementMapper = elementMapper;
        this.type = type;
        this.unknownElements = new JsonSerializationWrapper$UnknownElements(elementMapper);
    }

    @Override
    public T deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        // Consumes the whole value from the parser, so the parser ends up past the end of this
        // object.
        JsonNode tree = elementMapper.readTree(parser);
        T value = elementMapper.treeToValue(tree, type);
        // collect runs after binding because it needs the bound object, and its nested model
        // objects, to receive the leftover keys.
        unknownElements.collect(value, tree);
        return value;
    }
}
