/*
 * A plain model bound from JSON by field name; currentEdition is false whenever the JSON leaves it
 * out.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * A content edition (language and locale) that the user can switch to.
 */
public class ConfigEdition extends JsonSerializable {
    public String displayName;
    public String language;
    public String locale;
    public boolean currentEdition;
}
