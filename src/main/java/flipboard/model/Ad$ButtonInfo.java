/*
 * A plain model bound from JSON by field name; both fields stay null when the JSON leaves them
 * out.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * The action button of an ad: its label and where it leads.
 */
public class Ad$ButtonInfo extends JsonSerializable {
    public String text;
    public String url;
}
