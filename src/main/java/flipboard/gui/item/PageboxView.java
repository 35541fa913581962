/*
 * An item view that can also be given a sidebar group to show as a pagebox.
 */
package flipboard.gui.item;

import flipboard.model.SidebarGroup;

/**
 * An item view that shows a pagebox, a sidebar group placed inline as a page of the section.
 */
public interface PageboxView extends ItemView {
    void setPagebox(SidebarGroup sidebarGroup);
}
