/*
 * Two string fields bound by name from JSON; either stays null when it is absent.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * The author or curator of a magazine, section or notification.
 */
public class Author extends JsonSerializable {
    public String userid;
    public String name;
}
