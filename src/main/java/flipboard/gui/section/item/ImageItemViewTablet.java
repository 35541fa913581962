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

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.AttributionSmall;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A picture or video item on a tablet: the whole image on a dark page, with the title and
 * attribution below it.
 */
public class ImageItemViewTablet extends FrameLayout implements ItemView {
    FLImageView imageView;
    TextView titleView;
    AttributionSmall attributionView;
    private FeedItem item;

    public ImageItemViewTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(Color.BLACK);
        imageView = (FLImageView) findViewById(R.id.item_image_container);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout caption = new LinearLayout(getContext());
        caption.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        caption.setPadding(padding, padding, padding, padding);
        caption.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.WHITE);
        titleView.setMaxLines(2);
        caption.addView(titleView);
        attributionView = new AttributionSmall(getContext());
        attributionView.setInverted(true);
        caption.addView(attributionView);
        addView(caption, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        this.item = item;
        imageView.setTag(item);
        imageView.setImage(item.getImage());
        String title = ItemDisplayUtil.getDisplayTitle(item);
        titleView.setText(title);
        titleView.setVisibility(title != null ? View.VISIBLE : View.GONE);
        attributionView.setItem(section, item);
        attributionView.setInverted(true);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
