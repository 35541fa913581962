/*
 * Shows one feed item in detail on tablets: its image fitted without scaling and with a fade, its
 * title, a description from ItemDisplayUtil, and a play button for video items. onFinishInflate
 * looks up and configures the child views, so setItem must come after inflation.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Bitmap;
import flipboard.app.R;
import flipboard.io.BitmapManager$Handle;
import android.util.AttributeSet;
import android.widget.ImageButton;

import flipboard.gui.FLImageView;
import flipboard.gui.FLImageView.Align;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextIntf;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;

public class ImageDetailTabletView extends FLRelativeLayout implements DetailView {

    FLImageView imageView;
    String title;
    private FLTextIntf titleView;
    private ImageButton playButton;
    private FLTextIntf descriptionView;
    private FeedItem item;

    public ImageDetailTabletView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Fills every child view from the item; the image view and, for videos, the play button are
     * tagged with it.
     */
    public void setItem(FeedItem feedItem) {
        item = feedItem;
        // The title is null when either the item or its title is null.
        title = feedItem != null && feedItem.title != null ? feedItem.title : null;
        imageView.setImage(feedItem.getImage());
        titleView.setText(title);

        imageView.setTag(feedItem);
        descriptionView.setText(ItemDisplayUtil.getItemDescription(feedItem));

        if(feedItem.type.equals("video")) {
            // The play button is only ever made visible here, and only for an item whose type is
            // video.
            playButton.setVisibility(VISIBLE);
            playButton.setTag(feedItem);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imageView = (FLImageView) findViewById(R.id.image_item_view);
        imageView.setListener(new FLImageView.Listener() {
            @Override
            public void onImageLoaded(BitmapManager$Handle bitmap) {
            }

            @Override
            public void onImageFailed() {
            }

        });

        // The image fades in, keeps its size unscaled, and fits inside the view.
        imageView.setFade(true);
        imageView.setScaling(false);
        imageView.setAlign(Align.FIT);

        titleView = (FLTextIntf) findViewById(R.id.section_tablet_toolbar_title);
        descriptionView = (FLTextIntf) findViewById(R.id.image_item_description_view);
        playButton = (ImageButton) findViewById(R.id.video_play_button);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
