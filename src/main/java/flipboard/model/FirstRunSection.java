/*
 * Plain JSON holder. position is kept as a string, and preselected is false unless set.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * A section offered on first launch; preselected ones start out chosen.
 */
public class FirstRunSection extends JsonSerializable {
    public String remoteid;
    public String title;
    public String description;
    public String imageURL;
    public String feedType;
    public String position;
    public boolean preselected;
}
