package flipboard.json;

/**
 * Base of the model classes read from and written to JSON by JsonSerializationWrapper; their public
 * fields are bound by name.
 */
public class JsonSerializable {
}
