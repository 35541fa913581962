/*
 * Activity that only hosts an InlineFlipUIController. onCreate reads the item's id and link, the
 * section and where the request came from, then shows the controller. onDismiss finishes the
 * screen.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import flipboard.gui.InlineFlipUIController;
import flipboard.gui.InlineFlipUIController$OnDismissListener;
import flipboard.service.Section;
import flipboard.usage.UsageEvent$FlipItemNavFrom;

/**
 * Flips the item of the "flipboard.extra.reference" extras (its id and link) into one of the
 * user's magazines, from outside a section (the widget); the screen closes with the flip overlay.
 */
public class FlipItActivity extends FlipboardActivity implements InlineFlipUIController$OnDismissListener {
    InlineFlipUIController flipController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String itemId = intent.getStringExtra("flipboard.extra.reference");
        String link = intent.getStringExtra("flipboard.extra.reference.link");
        // Either the id or the link is enough. With neither there is nothing to flip, and the
        // screen closes at once.
        if (itemId == null && link == null) {
            finish();
            return;
        }
        setContentView(new FrameLayout(this));
        Section section = manager.user.findSection(intent.getStringExtra("extra_section_id"));
        // Defaults to widget. The loop replaces it with the constant whose name equals the extra
        // exactly, so an unknown or differently cased name keeps widget.
        UsageEvent$FlipItemNavFrom navFrom = UsageEvent$FlipItemNavFrom.widget;
        String from = intent.getStringExtra("flipboard.extra.navigating.from");
        if (from != null) {
            for (UsageEvent$FlipItemNavFrom value : UsageEvent$FlipItemNavFrom.values()) {
                if (value.name().equals(from)) {
                    navFrom = value;
                }
            }
        }
        flipController = new InlineFlipUIController(this, section, null, itemId, link, navFrom);
        // Set before show, so a dismissal can reach onDismiss.
        flipController.dismissListener = this;
        flipController.show();
    }

    @Override
    public void onDismiss() {
        finish();
    }
}
