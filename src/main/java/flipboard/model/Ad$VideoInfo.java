/*
 * Declares no fields of its own, so Jackson binds none of its JSON keys.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

public class Ad$VideoInfo extends JsonSerializable {
}
