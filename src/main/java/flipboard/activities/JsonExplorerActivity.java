/*
 * Finds a feed item in one of the user's sections and round-trips it through JSON, so it becomes
 * plain maps, lists and values. append then prints that tree into a monospaced, selectable text
 * view that scrolls both ways. When the section or the item cannot be found, a one-line message is
 * shown in place of the JSON.
 */
package flipboard.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import java.util.List;
import java.util.Map;

/**
 * Developer tool: the JSON of the item "feedItemId" of the section "sectionId", indented.
 */
public class JsonExplorerActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Section section = manager.user.findSection(getIntent().getStringExtra("sectionId"));
        String itemId = getIntent().getStringExtra("feedItemId");
        // A missing section or id skips the lookup, so both give the "No item" text; a missing id
        // prints as "No item null".
        FeedItem item = section != null && itemId != null ? section.findItemById(itemId) : null;
        String text;
        if (item == null) {
            text = "No item " + itemId;
        } else {
            // Serialising and parsing back turns the FeedItem into FLObject maps and lists that
            // append can walk without knowing the model classes.
            FLObject json = JsonSerializationWrapper.fromJsonString(JsonSerializationWrapper.toJsonString(item), FLObject.class);
            StringBuilder out = new StringBuilder();
            append(out, json, 0);
            text = out.toString();
        }
        TextView view = new TextView(this);
        view.setTypeface(Typeface.MONOSPACE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setTextIsSelectable(true);
        view.setText(text);
        // The horizontal scroller inside the vertical one lets long lines run unwrapped while the
        // whole text still scrolls down.
        HorizontalScrollView horizontal = new HorizontalScrollView(this);
        horizontal.addView(view);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(horizontal);
        setContentView(scroll);
        setTitle("JSON " + itemId);
    }

    /**
     * Appends a JSON value, objects and arrays one member a line, indented by depth.
     */
    static void append(StringBuilder out, Object value, int depth) {
        // Recursion follows the nesting: {"a": [1]} at depth 0 prints as "{", then "  "a": [",
        // then "    1", then "  ]", then "}". Strings get quotes, and any other value is printed
        // as-is, so a null prints as null.
        if (value instanceof Map) {
            out.append("{\n");
            // Members come out in the map's own iteration order.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                indent(out, depth + 1).append('"').append(entry.getKey()).append("\": ");
                append(out, entry.getValue(), depth + 1);
                out.append('\n');
            }
            indent(out, depth).append('}');
        } else if (value instanceof List) {
            out.append("[\n");
            for (Object element : (List<?>) value) {
                indent(out, depth + 1);
                append(out, element, depth + 1);
                out.append('\n');
            }
            indent(out, depth).append(']');
        } else if (value instanceof String) {
            out.append('"').append(value).append('"');
        } else {
            out.append(value);
        }
    }

    /**
     * Two spaces per level, so depth 3 adds six spaces; it returns the builder so calls can be
     * chained.
     */
    private static StringBuilder indent(StringBuilder out, int depth) {
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        return out;
    }
}
