/*
 * A square tile that draws one section in the table-of-contents grid. onFinishInflate binds the
 * tile's children and builds the spinner runnables. setSection registers the tile as the section's
 * observer and draws it, either as a sign-in tile for a placeholder service or with a title, an
 * image or item text, and a spinner. notify then shows or hides the spinner as the section's
 * update messages arrive, and detaching stops those messages.
 */
package flipboard.gui.personal;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;
import flipboard.util.ColorFilterUtil;
import flipboard.util.Observer;

public class TocGridTile extends FrameLayout implements Observer {

    private Section section;
    public FLTextView title;
    public FLImageView image;
    public FLStaticTextView message;
    public View gradient;
    public FLBusyView spinner;
    private Runnable progressRunnable;
    private Runnable endRunnable;
    /**
     * Height is the width times this ratio, so at 1.0 the tile is square.
     */
    private float heightRatio = 1.0f;

    /**
     * A drawable resource id that updateView uses for non-placeholder tiles; the adapter sets it
     * before calling setSection.
     */
    public int placeholder;

    public TocGridTile(Context context) {
        super(context);
    }

    public TocGridTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TocGridTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding happens here because the children exist only once inflation has finished.
        ButterKnife.inject(this);
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                spinner.setVisibility(VISIBLE);
            }
        };
        endRunnable = new Runnable() {
            @Override
            public void run() {
                spinner.setVisibility(GONE);
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the spinner drawable is tinted white.
            spinner.getIndeterminateDrawable().setColorFilter(ColorFilterUtil.createColorFilter(Color.WHITE));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A width of 300 gives a height of 300, forced with EXACTLY whatever height the parent
        // offered.
        int height = (int) (width * heightRatio);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (gradient != null) {
            int titleHeight = title.getMeasuredHeight();
            // The gradient covers twice the title's height when that fits. A 40 px title on a 300
            // px tile gives 80 px, while a 200 px title would need 400, so the gradient fills the
            // full 300.
            if (titleHeight * 2 <= height) {
                gradient.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(titleHeight * 2, View.MeasureSpec.EXACTLY));
            } else {
                gradient.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            }
            int color = getResources().getColor(R.color.white_70);
            // A new gradient drawable is set on every measure pass.
            gradient.setBackgroundDrawable(ItemDisplayUtil.createGradientDrawable(color));
        }
    }

    public void setSection(Section section) {
        this.section = section;
        section.addObserver(this);
        updateView();
    }

    final void updateView() {
        if (section.meta.isPlaceHolder) {
            image.setPlaceholder(null);
            // The config service is looked up by the section's remoteid, converted to a string.
            ConfigService service = FlipboardManager.instance.getConfigService(String.valueOf(section.tocSection.remoteid));
            int imageBackgroundColor;
            if (service.tocServiceTileColor != null) {
                // The configured color is hex without a leading #, which is added before parsing.
                imageBackgroundColor = Color.parseColor("#" + service.tocServiceTileColor);
            } else {
                imageBackgroundColor = getResources().getColor(R.color.toc_service_tile_default);
            }
            setBackgroundColor(imageBackgroundColor);
            String signInMessage = service.tocSignInText();
            if (signInMessage == null) {
                // Falls back to the generic sign-in message when the service has none.
                signInMessage = FlipboardApplication.instance.getResources().getString(R.string.toc_mag_sign_in_message);
            }
            message.setText(signInMessage);
            title.setText(section.getDisplayTitle());
        } else {
            // Clears any service color left from a placeholder section on a recycled tile, and
            // enables the tile again.
            setBackgroundDrawable(null);
            setTag(section);
            AndroidUtil.setEnabled(this, true, 0);
            title.setText(section.getDisplayTitle());
            message.setText(null);
            image.setPlaceholder(getResources().getDrawable(placeholder));
            FeedItem tile = section.tocItem;
            // An item with an image shows that image, and one without shows its title as the
            // message; when there is no item, the placeholder stays.
            if (tile != null) {
                if (tile.hasImage()) {
                    image.setImage(tile.getImage());
                } else {
                    message.setText(ItemDisplayUtil.getDisplayTitle(tile));
                }
            }
            // The spinner shows whether an update is running when the tile is drawn; notify keeps
            // it current afterwards.
            if (section.inProgress.get()) {
                spinner.setVisibility(VISIBLE);
            } else {
                spinner.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // Stops section messages while the tile is detached.
        section.removeObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        section.removeObserver(this);
    }

    @Override
    public void notify(Object sender, Object message, Object arg) {
        // The cast assumes every message sent by the section is a Section.Message.
        Section.Message sectionMessage = (Section.Message) message;
        if (sectionMessage == Section.Message.END_UPDATE
                || sectionMessage == Section.Message.EXCEPTION
                || sectionMessage == Section.Message.RELOGIN) {
            // Any of these ends the update, so the spinner is hidden; IN_PROGRESS shows it again
            // for true and hides it for false (the update's last message).
            FlipboardManager.instance.runOnUiThread(endRunnable);
        } else if (sectionMessage == Section.Message.IN_PROGRESS) {
            // Spinner changes are posted to the UI thread as the runnables built in
            // onFinishInflate.
            FlipboardManager.instance.runOnUiThread(Boolean.TRUE.equals(arg) ? progressRunnable : endRunnable);
        }
    }
}
