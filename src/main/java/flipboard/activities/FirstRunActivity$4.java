/*
 * Link span for the terms boilerplate that opens its URL in DetailActivityStayOnRotation for
 * result, and sets actionSucceeded so the activity's exit event reports success.
 */
package flipboard.activities;

import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

final class FirstRunActivity$4 extends URLSpan {
    FirstRunActivity$4(String url) {
        super(url);
    }

    @Override
    public final void onClick(View view) {
        FirstRunActivity.actionSucceeded = true;
        ((FlipboardActivity) view.getContext()).startActivityForResult(new Intent(view.getContext(), DetailActivityStayOnRotation.class).putExtra("detail_open_url", getURL()), 101);
    }
}
