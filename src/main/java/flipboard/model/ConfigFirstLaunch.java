/*
 * Three lists of FirstRunSection bound by field name, so the capitalized field names must match
 * the JSON keys exactly.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

/**
 * The first launch configuration: the sections to pick from and the ones followed by default.
 */
public class ConfigFirstLaunch extends JsonSerializable {
    public List<FirstRunSection> SectionsToChooseFrom;
    public List<FirstRunSection> DefaultSections;
    public List<FirstRunSection> TopicPickerDefaultSections;
}
