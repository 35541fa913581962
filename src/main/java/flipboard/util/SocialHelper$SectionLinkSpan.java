/*
 * Clickable span that SocialHelper's setLinkedText lays over a section link's title. A tap builds
 * a Section from the link and opens it through SocialHelper.openSection, passing the source info
 * along.
 */
package flipboard.util;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import flipboard.model.FeedSectionLink;
import flipboard.service.Section;

/**
 * A link in a text to the section a FeedSectionLink names, drawn in the link's colour (and bold
 * when the link asks for it) without an underline.
 */
class SocialHelper$SectionLinkSpan extends ClickableSpan {
    final FeedSectionLink link;
    final Bundle sourceInfo;

    SocialHelper$SectionLinkSpan(FeedSectionLink link, Bundle sourceInfo) {
        this.link = link;
        this.sourceInfo = sourceInfo;
    }

    @Override
    public void onClick(View widget) {
        // Copied on each tap because every span set from one text shares the same sourceInfo
        // Bundle; a missing one becomes an empty Bundle.
        Bundle info = sourceInfo != null ? new Bundle(sourceInfo) : new Bundle();
        SocialHelper.openSection(new Section(link), widget.getContext(), info);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.setUnderlineText(false);
        // Zero keeps the colour the superclass took from the text's link colour.
        if (link.linkColor != 0) {
            paint.setColor(link.linkColor);
        }
        if (link.bold) {
            paint.setFakeBoldText(true);
        }
    }
}
