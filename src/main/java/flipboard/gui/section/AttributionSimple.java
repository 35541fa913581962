/*
 * Shows a small attribution with the author name and the creation date, and opens the primary item
 * when tapped. The constructor inflates the layout and keeps the author and date views in views,
 * which onLayout hands to layoutViews from the origin. onMeasure sizes the date first so the
 * author gets the width that remains. bind sets the texts, the date's visibility and the click
 * listener; setInverted only swaps the background.
 */
package flipboard.gui.section;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;
import flipboard.usage.UsageEvent$SectionNavFrom;
import flipboard.util.JavaUtil;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.List;

/*
 * Attribution view that can display an author name label, a date label, and other arbitrary views.
 */
public class AttributionSimple extends AttributionBase {

    private FLLabelTextView dateLabel;
    private FLTextView authorText;

    private List<View> views;

    private int primaryColor;
    private int secondaryColor;
    private int lightTextColor;
    private int darkTextColor;

    public AttributionSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Holds the author and then the date, the order in which layoutViews receives them.
        views = new ArrayList<>(3);
        inflate(context, R.layout.attribution_simple, this);

        authorText = (FLTextView) findViewById(R.id.attribution_author);
        views.add(authorText);

        dateLabel = (FLLabelTextView) findViewById(R.id.attribution_date);
        views.add(dateLabel);

        Resources res = getResources();
        primaryColor = res.getColor(R.color.primary);
        secondaryColor = res.getColor(R.color.secondary);
        lightTextColor = res.getColor(R.color.text_gray);
        darkTextColor = res.getColor(R.color.text_dark);
    }

    /**
     * Height is the taller of the two children; width is the date, a gap and the author summed,
     * unless the spec mode is EXACTLY, when the full size is taken.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;

        if (dateLabel.getVisibility() != GONE) {
            dateLabel.measure(MeasureSpec.makeMeasureSpec(w + width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
            width += gap + width + dateLabel.getMeasuredWidth();
            height = Math.max(height, dateLabel.getMeasuredHeight());
        }
        // The author gets the width left after the date and gap, e.g. 300 wide with date 60 and
        // gap 4 leaves 236.
        authorText.measure(MeasureSpec.makeMeasureSpec(w - width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
        width += authorText.getMeasuredWidth();
        height = Math.max(height, authorText.getMeasuredHeight());

        int wMode = MeasureSpec.getMode(widthMeasureSpec);

        if (wMode == MeasureSpec.EXACTLY) {
            width = w;
        }

        setMeasuredDimension(width, height);
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutViews(0, 0, views);
    }

    /**
     * The click listener is replaced on each bind and captures this bind's section and primary
     * item; it does nothing when either is null.
     */
    @Override public final void bind(final Section section, FeedItem albumItem) {
        this.setTag(albumItem);
        final FeedItem primaryItem = albumItem.getPrimaryItem();

        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (section != null && primaryItem != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("source", UsageEvent$SectionNavFrom.layout.toString());
                    bundle.putString("originSectionIdentifier", section.tocSection.remoteid);
                    SocialHelper.openItem(getContext(), section, primaryItem, bundle);
                }
            }
        });

        FeedSectionLink authorSectionLink = albumItem.getAuthorSectionLink();
        // If we have an authorLink, use that as the avatar and name
        if (albumItem == primaryItem && authorSectionLink != null) {
            authorText.setText(authorSectionLink.title);
        } else {
            // Without a matching author link, the primary item's author display name is shown.
            authorText.setText(primaryItem.getAuthorDisplayName());
        }

        if (albumItem.hideTimelineDate) {
            dateLabel.setVisibility(View.GONE);
        } else {
            // dateCreated is in seconds and becomes milliseconds as a long before formatting.
            dateLabel.setText(JavaUtil.formatDate(getContext(), albumItem.dateCreated * 1000L).toString());
            dateLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override public final void showHints() {
    }

    /**
     * Only the background changes; the inverted flag is not stored and no colors are updated.
     */
    @Override public void setInverted(boolean inverted) {
        setBackgroundResource(inverted ? R.drawable.attribution_background : R.drawable.attribution_background_white);
    }
}
