/*
 * Builds a page-sized ad from three stacked children. A cropped image fills the frame, and a
 * centred play icon shows only when video info is set. An action button near the bottom shows only
 * when the ad has button text. Taps do nothing until bind has stored an ad asset. The page and the
 * button share one click handler, which tells them apart by the view tapped.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import flipboard.gui.FLImageView;
import flipboard.model.Ad$Asset;
import flipboard.model.Ad$VideoInfo;
import flipboard.service.FLAdManager;
import flipboard.service.FLAdManager$AdAsset;

/**
 * A full-page ad: the ad's image at the size of the page, with its button if it has one. A tap
 * reports the click and opens the ad's link.
 */
public class AdItemView extends FrameLayout implements View.OnClickListener {
    final FLImageView imageView;
    final ImageView playView;
    final Button actionButton;
    FLAdManager$AdAsset adAsset;
    Ad$VideoInfo videoInfo;

    public AdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        imageView = new FLImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playView = new ImageView(context);
        playView.setImageResource(android.R.drawable.ic_media_play);
        playView.setVisibility(View.GONE);
        addView(playView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        actionButton = new Button(context);
        actionButton.setVisibility(View.GONE);
        // 16 dp converted to pixels; for example 32 px at density 2.
        int margin = (int) (16 * getResources().getDisplayMetrics().density);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        buttonParams.bottomMargin = margin;
        addView(actionButton, buttonParams);
        setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    /**
     * Shows the ad's asset on a page of the given size.
     */
    public void bind(FLAdManager$AdAsset adAsset, int width, int height) {
        this.adAsset = adAsset;
        Ad$Asset content = adAsset.content;
        setMinimumWidth(width);
        setMinimumHeight(height);
        // With no content or no URL, the image already set is left as it is.
        if (content != null && content.url != null) {
            imageView.setImageSize(content.width, content.height);
            imageView.setImage(content.url);
        }
        // The button is hidden again when the new ad has no button text, since the view may be
        // bound more than once.
        if (adAsset.ad.button_info != null && adAsset.ad.button_info.text != null) {
            actionButton.setText(adAsset.ad.button_info.text);
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    public void setVideoInfo(Ad$VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        playView.setVisibility(videoInfo != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Taps before bind are ignored.
        if (adAsset == null) {
            return;
        }
        Ad$Asset content = adAsset.content;
        // The click is reported before the link opens, and even when there is no link to open.
        FLAdManager.trackClick(content != null ? content.click_value : null, adAsset.ad.click_tracking_urls);
        // A tap on the button opens the button's URL when it has one. Any other tap, or a button
        // without a URL, falls back to the content's click URL.
        String url = view == actionButton && adAsset.ad.button_info != null && adAsset.ad.button_info.url != null
                ? adAsset.ad.button_info.url : content != null ? content.click_url : null;
        if (url != null) {
            // ACTION_VIEW lets the system choose the app that handles the URL.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
