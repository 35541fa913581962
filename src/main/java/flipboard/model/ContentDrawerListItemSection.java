/*
 * An abstract section row that adds the section fields and reports its own service field. Its rows
 * report canEdit true, and getItemType is left to subclasses.
 */
package flipboard.model;

/**
 * A content drawer row that opens a section.
 */
public abstract class ContentDrawerListItemSection extends ContentDrawerListItemBase {
    public String remoteid;
    public String unreadRemoteid;
    public String sectionTitle;
    public String service;
    public String icon;
    public String imageURL;
    /**
     * Starts with an underscore because private is a reserved word in Java.
     */
    public boolean _private;
    public boolean showLogotypeImage;
    public boolean enumerated;

    @Override
    public String getService() {
        return service;
    }

    @Override
    public boolean canEdit() {
        return true;
    }
}
