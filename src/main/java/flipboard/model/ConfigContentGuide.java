/*
 * The top-level model of the content guide; each ConfigFolder in sections holds its own list of
 * ConfigSection rows.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

/**
 * contentGuide.json: the folders of the content guide and the editions offered.
 */
public class ConfigContentGuide extends JsonSerializable {
    public List<ConfigFolder> sections;
    public List<ConfigEdition> editions;
}
