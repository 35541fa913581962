/*
 * Declares no fields or methods beyond what JsonSerializable gives it.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

public class RecentImage extends JsonSerializable {
}
