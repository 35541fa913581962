/*
 * A success flag and error fields come with the result; T is fixed by the caller's type argument.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * A server reply carrying one result object of type T.
 */
public class FlapObjectResult<T> extends JsonSerializable {
    public boolean success;
    public String errormessage;
    public int errorcode;
    public T result;
}
