/*
 * Renders the first page of a profile section in three stacked layers: the background picture, a
 * dark shade over it, and a centered text box. The text box holds the avatar, the name and the
 * description. bindItem fills these from the section's meta, taking the profile link first and
 * falling back to the section itself. The static profileMetrics gathers every metric in the
 * section's sidebar groups. Other views, such as the profile summary and the cover, reuse it.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.gui.FLImageView;
import flipboard.gui.item.ItemView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Metric;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * The first page of a profile section: the profile's background picture with its avatar, name and
 * description over it.
 */
public class ProfileBioItemView extends FrameLayout implements ItemView {
    protected FLImageView backgroundView;
    protected FLImageView avatarView;
    protected TextView nameView;
    protected TextView descriptionView;
    protected LinearLayout textBox;
    private FeedItem item;

    public ProfileBioItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.DKGRAY);
        backgroundView = new FLImageView(context);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        View shade = new View(context);
        // A black shade at about 40% opacity (0x66) keeps the white text readable over any
        // background picture.
        shade.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        addView(shade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textBox = new LinearLayout(context);
        textBox.setOrientation(LinearLayout.VERTICAL);
        textBox.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (16 * density);
        textBox.setPadding(padding, padding, padding, padding);
        avatarView = new FLImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The avatar is a fixed 80 dp square, so at density 2 it is 160×160 px.
        int avatarSize = (int) (80 * density);
        textBox.addView(avatarView, new LinearLayout.LayoutParams(avatarSize, avatarSize));
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        nameView.setTextColor(Color.WHITE);
        nameView.setGravity(Gravity.CENTER);
        textBox.addView(nameView);
        descriptionView = new TextView(context);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        descriptionView.setTextColor(Color.WHITE);
        descriptionView.setGravity(Gravity.CENTER);
        textBox.addView(descriptionView);
        // Centered in the FrameLayout and added last, so it draws above both the picture and the
        // shade.
        addView(textBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * The metrics the profile's sidebar groups carry (followers, magazines ...).
     */
    protected static List<Metric> profileMetrics(Section section) {
        List<Metric> metrics = new ArrayList<>();
        // A null section, a null meta or a null group list each give an empty list instead of
        // failing.
        if (section != null && section.meta != null && section.meta.sidebarGroups != null) {
            for (SidebarGroup group : section.meta.sidebarGroups) {
                if (group.metrics != null) {
                    // Metrics are concatenated in group order and then in order within each group,
                    // and duplicates are kept.
                    metrics.addAll(group.metrics);
                }
            }
        }
        return metrics;
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        this.item = item;
        FeedSectionLink profile = section.meta != null ? section.meta.profileSectionLink : null;
        // When the meta has no background image, setImage is not called, so the background view
        // keeps whatever an earlier bind set.
        if (section.meta != null && section.meta.profileBackgroundImage != null) {
            backgroundView.setImage(section.meta.profileBackgroundImage);
        }
        // Uses the profile link's image when there is a link, and otherwise the image of the
        // section's tocSection. A null result hides the avatar.
        String avatar = profile != null ? profile.getImage() : section.tocSection.getImage();
        if (avatar != null) {
            avatarView.setImage(avatar);
            avatarView.setVisibility(View.VISIBLE);
        } else {
            avatarView.setVisibility(View.GONE);
        }
        // Uses the profile title when both the link and its title exist, and otherwise the
        // section's display title.
        nameView.setText(profile != null && profile.title != null ? profile.title : section.getDisplayTitle());
        // Uses the description, falls back to the subhead, and gives null when there is no profile
        // link. A null result hides the description line.
        String description = profile != null ? (profile.description != null ? profile.description : profile.subhead) : null;
        descriptionView.setText(description);
        descriptionView.setVisibility(description != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
