/*
 * Builds a scrolling page for one item. If the item has no text but has a source link, the page is
 * just a web view of that link. Otherwise it stacks the image, title, author and text, with each
 * optional part added only when present.
 */
package flipboard.activities;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import flipboard.gui.FLImageView;
import flipboard.gui.FLWebView;
import flipboard.gui.item.DetailView;
import flipboard.model.FeedItem;

/**
 * The page of an item that has no flipmag article: its image, title, author and text; an item
 * with only a link shows the linked page.
 */
class DetailActivity$ItemPage extends ScrollView implements DetailView {
    final FeedItem item;

    DetailActivity$ItemPage(DetailActivity activity, FeedItem item) {
        super(activity);
        this.item = item;
        // The text used is the first non-null of text, strippedExcerptText and excerptText.
        String text = item.text != null ? item.text : item.strippedExcerptText != null ? item.strippedExcerptText : item.excerptText;
        // An item with no text of any kind but with a source URL shows only the web page, and
        // returns before the title is added.
        if (text == null && item.sourceURL != null) {
            FLWebView webView = new FLWebView(activity);
            webView.loadUrl(item.sourceURL);
            addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return;
        }
        // Sizes are in density-independent units; at density 2.0, padding is 16 × 2 = 32 pixels
        // and the image is 400 pixels high.
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        String imageUrl = item.getImageUrl();
        if (imageUrl != null) {
            FLImageView image = new FLImageView(activity);
            image.setImage(imageUrl);
            // The image always takes the full width and a fixed 200dp height, whatever its own
            // shape.
            content.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (200 * density)));
        }
        TextView title = new TextView(activity);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setText(item.getTitle());
        content.addView(title);
        if (item.authorDisplayName != null) {
            TextView author = new TextView(activity);
            author.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            author.setText(item.authorDisplayName);
            content.addView(author);
        }
        // When the item has neither text nor a source URL, the page shows just the title, plus the
        // image and author when present.
        if (text != null) {
            TextView body = new TextView(activity);
            body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            body.setPadding(0, padding, 0, 0);
            body.setText(text);
            content.addView(body);
        }
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
