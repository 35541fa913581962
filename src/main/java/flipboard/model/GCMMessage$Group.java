/*
 * Plain JSON holder: type is a free string and actor an Author.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * The "group" extra of a push message: what happened (type) and who did it (actor).
 */
public class GCMMessage$Group extends JsonSerializable {
    public String type;
    public Author actor;
}
