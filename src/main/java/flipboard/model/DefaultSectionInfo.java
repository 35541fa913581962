/*
 * Three string fields bound by name; all stay null when the JSON leaves them out.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * A section followed by default for a locale.
 */
public class DefaultSectionInfo extends JsonSerializable {
    public String remoteid;
    public String title;
    public String imageURL;
}
