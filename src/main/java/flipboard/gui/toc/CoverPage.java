/*
 * Cover page view filled by init, which looks its children up by id and so must run after they
 * exist. The title gets the app name and the date line gets today's date in the device's long
 * format. The image gets the picture of the first item in the user's cover stories section that
 * has one.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The app's own cover page at the start of the home feed: the app's name and today's date over
 * the picture of the first cover story that has one.
 */
public class CoverPage extends FLRelativeLayout {

    FLImageView imageView;
    FLTextView titleView;
    FLTextView dateView;

    public CoverPage(Context context) {
        super(context);
    }

    public CoverPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call looks the views up again and re-reads the section, so calling it again refreshes
     * the date and the picture.
     */
    public void init() {
        imageView = (FLImageView) findViewById(R.id.cover_page_image);
        titleView = (FLTextView) findViewById(R.id.cover_page_title);
        dateView = (FLTextView) findViewById(R.id.cover_page_date);
        titleView.setText(getResources().getString(R.string.app_name));
        dateView.setText(DateFormat.getDateInstance(DateFormat.LONG).format(new Date()));
        Section coverStories = FlipboardManager.instance.user.coverStoriesSection;
        // A missing section, or a section with no items, leaves the image view as it was.
        List<FeedItem> items = coverStories != null ? coverStories.items : null;
        if (items != null) {
            for (FeedItem item : items) {
                // hasImage alone is not relied on; getImage must also return a value. If no item
                // passes both checks, the image view is left unchanged.
                if (item.hasImage() && item.getImage() != null) {
                    imageView.setImage(item.getImage());
                    break;
                }
            }
        }
    }
}
