/*
 * Has no fields, so Jackson binds no property of its JSON.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

public class AlsoFlippedResult extends JsonSerializable {
}
