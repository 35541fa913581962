package flipboard.widget;

import flipboard.json.TypeDescriptor;

import java.util.List;

// type of the stored list of used item ids
class FlipboardWidgetManager$3 extends TypeDescriptor<List<String>> {
    /**
     * Held only because the descriptor is created with a manager; it is not used here.
     */
    final FlipboardWidgetManager manager;

    FlipboardWidgetManager$3(FlipboardWidgetManager flipboardWidgetManager) {
        super();
        this.manager = flipboardWidgetManager;
    }
}
