/*
 * Reply listing magazines, with a success flag and an error message.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

public class MagazineListResult extends JsonSerializable {
    public boolean success;
    public String errormessage;
    public List<Magazine> magazines;
}
