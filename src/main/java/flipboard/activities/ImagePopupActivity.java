/*
 * Shows one image as a zoomable popup that grows from the spot where it appeared on the previous
 * screen. onCreate reads the image URL, source rectangle and background colour from the intent. It
 * then waits for the first pre-draw, when the root layout has its size, before building the popup
 * container around an image view. The container opens once the image has loaded. Its state changes
 * fade the chrome overlay in and out, and on closing they remove the container and finish the
 * activity without a transition. Back presses start the close animation instead of finishing
 * directly.
 */
package flipboard.activities;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.ButterKnife;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLToast;
import flipboard.io.BitmapManager;
import flipboard.io.BitmapManager$Handle;
import flipboard.io.Download;
import flipboard.io.Download$Status;
import flipboard.service.FlipboardManager;

public class ImagePopupActivity extends FlipboardActivity {
    ViewGroup rootLayout;
    ImagePopupActivity$PopupViewContainer popupContainer;
    public ViewGroup chrome;
    String imageUrl;
    Rect sourceRect;
    int backgroundColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        // A recreated activity finishes instead of rebuilding the popup.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        setContentView(R.layout.image_popup);
        ButterKnife.inject(this);

        this.useDefaultTransition = false;

        imageUrl = getIntent().getStringExtra("extra_image_url");
        sourceRect = getIntent().getParcelableExtra("extra_image_rect");
        // Defaults to white; the same colour fills both the image view background and the source
        // rectangle.
        backgroundColor = getIntent().getIntExtra("extra_background_color", Color.WHITE);

        if (imageUrl == null) {
            finish();
        }

        if (sourceRect == null) {
            finish();
        }
        rootLayout = (ViewGroup) findViewById(R.id.root_layout);
        // The container reads the parent's width and height in its constructor, so it is built in
        // the first pre-draw, after layout has measured the root.
        rootLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed right away so the popup is created only once.
                rootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                final ImagePopupActivity activity = ImagePopupActivity.this;
                FLImageView imageView = new FLImageView(activity);
                imageView.setImage(activity.imageUrl);
                imageView.setBackgroundColor(activity.backgroundColor);
                activity.popupContainer = new ImagePopupActivity$PopupViewContainer(activity.rootLayout, imageView, activity.sourceRect, activity.backgroundColor);
                activity.rootLayout.addView(activity.popupContainer, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                activity.popupContainer.listener = new ImagePopupActivity$PopupViewContainer$OnStateChangedListener() {
                    @Override
                    public final void onStateChanged(ImagePopupActivity$PopupViewContainer container, int state) {
                        switch (state) {
                            case ImagePopupActivity$PopupViewContainer.STATE_OPEN:
                                chrome.animate().setDuration(150).alpha(1);
                                break;
                            case ImagePopupActivity$PopupViewContainer.STATE_CLOSING:
                                chrome.animate().setDuration(150).alpha(0);
                                break;
                            case ImagePopupActivity$PopupViewContainer.STATE_CLOSED:
                                activity.rootLayout.removeView(container);
                                activity.popupContainer = null;
                                // Finishing only after the close animation, with
                                // overridePendingTransition(0, 0), gives the exit no window
                                // animation.
                                activity.finish();
                                activity.overridePendingTransition(0, 0);
                                break;
                        }
                    }
                };

                imageView.setListener(new FLImageView.Listener() {
                    @Override
                    public final void onImageLoaded(BitmapManager$Handle bitmap) {
                        // open starts view animations, so it is posted to the UI thread.
                        FlipboardManager.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.popupContainer.open();
                            }
                        });
                    }

                    @Override
                    public final void onImageFailed() {
                        FLToast.showError(activity, activity.getString(R.string.zoom_image_not_loaded));
                        FlipboardManager.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }

                    @Override
                    public final void onDownloadStatus(Download$Status status) {
                    }
                });
                return true;
            }
        });
        // Chrome starts transparent and fades in only when the popup reports STATE_OPEN.
        chrome.setAlpha(0);
    }

    /**
     * Closes the popup if one exists; the activity finishes when STATE_CLOSED arrives.
     */
    public final void dismiss() {
        if (popupContainer != null) {
            popupContainer.close();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while there is no popup or while it is opening or closing; only a
        // fully shown popup is dismissed.
        boolean shown = this.popupContainer != null && this.popupContainer.shown;
        boolean animating = this.popupContainer != null &&
                this.popupContainer.animating;
        if (shown && !animating) {
            dismiss();
        }
    }
}
