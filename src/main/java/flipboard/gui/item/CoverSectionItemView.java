/*
 * Adds a contributors line to the section cover, as the second child of the cover's textBox.
 * bindItem keeps the section, so update can rebuild the line at any later time from
 * section.contributors.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import flipboard.gui.section.scrolling.header.SectionCover;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * The cover page of a magazine or section: the section cover, plus the names of the magazine's
 * contributors, kept up to date through update().
 */
public class CoverSectionItemView extends SectionCover {
    final TextView contributorsView;
    /**
     * Null until bindItem; update shows no names before then.
     */
    private Section section;

    public CoverSectionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contributorsView = new TextView(context);
        contributorsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        contributorsView.setTextColor(Color.LTGRAY);
        contributorsView.setVisibility(View.GONE);
        textBox.addView(contributorsView, 1);
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        this.section = section;
        super.bindItem(section, item);
        update();
    }

    /**
     * Shows the section's contributors again, after they changed.
     */
    public void update() {
        StringBuilder names = new StringBuilder();
        if (section != null && section.contributors != null) {
            for (Commentary contributor : section.contributors) {
                // The display name is preferred and the username is the fallback. Contributors
                // with neither are skipped.
                String name = contributor.authorDisplayName != null ? contributor.authorDisplayName : contributor.authorUsername;
                if (name != null) {
                    // Names are joined with a comma and a space, so two names give "first,
                    // second".
                    names.append(names.length() > 0 ? ", " : "").append(name);
                }
            }
        }
        contributorsView.setText(names);
        // Hidden when there are no names, so an empty line takes no space.
        contributorsView.setVisibility(names.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
