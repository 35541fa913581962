/*
 * Renders a feed item that links to a section: a cover image, the title, an optional author and
 * description, a follow button for the detail section link, attribution, and an ItemActionBar.
 * bindItem fills all of these from one FeedItem and makes a tap anywhere on the view open the
 * detail section. The attribution, follow button and action bar are all set to inverted.
 * setIsFullBleed sets the top padding of the content container.
 */
package flipboard.gui.section.scrolling;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$SectionNavFrom;
import flipboard.util.ActivityUtil;
import flipboard.util.Format;

public class SectionLinkItemView extends FrameLayout implements ItemView {
    public FLImageView image;
    public FLTextView name;
    public FLTextView author;
    public FLTextView description;
    public FollowButton followButton;
    public ItemActionBar itemActionBar;
    public AttributionServiceInfo attributionService;
	public FrameLayout contentContainer;
	/**
	 * Set on each bindItem and returned by getItem.
	 */
	private FeedItem item;
	private boolean fullBleed;

    public SectionLinkItemView(Context context) {
        super(context);
    }

    public SectionLinkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionLinkItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    @Override
    public final void bindItem(final Section section, final FeedItem item) {
		this.item = item;
        image.setImage(item.getCoverImage());
        attributionService.bind(section, item);
        attributionService.setInverted(true);
        name.setText(item.title);
        // A null author name hides the line instead of formatting it into by_author_format.
        if (item.authorDisplayName != null) {
            author.setText(Format.format(getResources().getString(R.string.by_author_format), item.authorDisplayName));
            author.setVisibility(View.VISIBLE);
        } else {
            author.setVisibility(View.GONE);
        }

        final FeedSectionLink sectionLink = item.getDetailSectionLink();
        // An item with no section, or whose section has no description, hides the description
        // line.
        String itemDescription = item.section == null ? null : item.section.description;
        if (itemDescription != null) {
            description.setText(itemDescription);
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }
        followButton.centerIcon();
        followButton.setInverted(true);
        followButton.setSectionLink(sectionLink);
        // The listener calls getDetailSectionLink again at click time instead of using
        // sectionLink. Rebinding replaces any earlier listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.openSection((FlipboardActivity) getContext(),
                        new Section(item.getDetailSectionLink()), UsageEvent$SectionNavFrom.layout.name());
            }
        });

        // setInverted runs before bind. Before the first bind it recolors only the topic and
        // activity text, and bind's own updateButtons then tints the buttons in the inverted
        // style.
        itemActionBar.setInverted(true);
        itemActionBar.bind(section, item);
    }

	@Override
	public FeedItem getItem() {
		return item;
	}

	public void setIsFullBleed(boolean fullBleed) {
		this.fullBleed = fullBleed;
		// Top padding is added only for full-bleed layouts on phones. Any other case sets it back
		// to 0, so setIsFullBleed(false) clears padding set earlier.
		int paddingTop = 0;
		if (this.fullBleed && FlipboardApplication.instance.isPhone()) {
			paddingTop = getResources().getDimensionPixelSize(R.dimen.section_link_full_bleed_padding_top);
		}

		contentContainer.setPadding(0, paddingTop, 0, 0);
	}
}
