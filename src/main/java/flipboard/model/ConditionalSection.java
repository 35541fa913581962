/*
 * A JSON model type that declares no fields or methods beyond JsonSerializable.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

public class ConditionalSection extends JsonSerializable {
}
