package flipboard.gui.item;

import butterknife.ButterKnife.Finder;

public class PaginatedMagazineTile$$ViewInjector {
    public static void inject(Finder finder, final flipboard.gui.item.PaginatedMagazineTile target, Object source) {
        // Title, subtitle and cover border are required views; the others may be absent from the
        // layout and stay null, which the tile checks for.
        target.titleView = (flipboard.gui.FLTextView) finder.a(source, 2131492912, "field 'titleView'");
        target.subTitleView = (flipboard.gui.FLTextView) finder.a(source, 2131493446, "field 'subTitleView'");
        target.sponsorLabel = (flipboard.gui.FLLabelTextView) finder.a(source, 2131493514);
        target.whiteBorderView = finder.a(source, 2131493447, "field 'whiteBorderView'");
        target.descriptionView = (flipboard.gui.FLTextView) finder.a(source, 2131493452);
        target.followButton = (flipboard.gui.FollowButton) finder.a(source, 2131493274);
    }

    /**
     * Clears every injected view so the tile holds no views after reset.
     */
    public static void reset(flipboard.gui.item.PaginatedMagazineTile target) {
        target.titleView = null;
        target.subTitleView = null;
        target.sponsorLabel = null;
        target.whiteBorderView = null;
        target.descriptionView = null;
        target.followButton = null;
    }
}
