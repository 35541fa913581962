/*
 * The default implementation of ContentDrawerListItem. getTitle and getName both read the title
 * field, so setName also changes what getTitle returns. Rows are enabled and not editable unless a
 * subclass overrides this, and getItemType is left abstract.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

/**
 * A plain content drawer row with a title and a description, no service and no children.
 */
public abstract class ContentDrawerListItemBase extends JsonSerializable implements ContentDrawerListItem {
    public String title;
    public String description;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getName() {
        return title;
    }

    /**
     * Writes title, the only field behind both getName and getTitle. Subclasses that override
     * getName, such as ConfigService, do not reflect it.
     */
    public void setName(String name) {
        this.title = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getService() {
        return null;
    }

    @Override
    public List<ContentDrawerListItem> getChildren() {
        return null;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean canEdit() {
        return false;
    }
}
