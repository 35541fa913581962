/*
 * JSON record of one metric: type, display name, text value and raw integer.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

public class Metric extends JsonSerializable {
    public String type;
    public String displayName;
    public String value;
    public int raw;
}
