/*
 * Implemented by ContentDrawerListItemAdapter, which redraws all its rows on each call.
 */
package flipboard.gui;

/**
 * Adapter of an EditableListView: told when the list enters or leaves edit mode, so rows can show
 * their edit handles.
 */
public interface EditableAdapter {
    void setEditing(boolean editing);
}
