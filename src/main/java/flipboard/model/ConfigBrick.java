/*
 * A JSON model type that adds no fields or methods to JsonSerializable.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

public class ConfigBrick extends JsonSerializable {
}
