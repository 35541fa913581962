/*
 * Declares no fields, so Jackson binds none of its JSON.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

public class ConfigSetting$GeoCountryCode extends JsonSerializable {
}
