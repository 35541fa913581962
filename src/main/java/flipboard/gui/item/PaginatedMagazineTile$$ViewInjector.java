package flipboard.gui.item;

import butterknife.ButterKnife;

import butterknife.ButterKnife.Finder;

public class PaginatedMagazineTile$$ViewInjector implements ButterKnife.Injector<flipboard.gui.item.PaginatedMagazineTile> {
    public void inject(Finder finder, final flipboard.gui.item.PaginatedMagazineTile target, Object source) {
        // Title, subtitle and cover border are required views; the others may be absent from the
        // layout and stay null, which the tile checks for.
        target.titleView = (flipboard.gui.FLTextView) finder.findRequiredView(source, 2131492912, "field 'titleView'");
        target.subTitleView = (flipboard.gui.FLTextView) finder.findRequiredView(source, 2131493446, "field 'subTitleView'");
        target.sponsorLabel = (flipboard.gui.FLLabelTextView) finder.findOptionalView(source, 2131493514, "field 'sponsorLabel'");
        target.whiteBorderView = finder.findRequiredView(source, 2131493447, "field 'whiteBorderView'");
        target.descriptionView = (flipboard.gui.FLTextView) finder.findOptionalView(source, 2131493452, "field 'descriptionView'");
        target.followButton = (flipboard.gui.FollowButton) finder.findOptionalView(source, 2131493274, "field 'followButton'");
    }

    /**
     * Clears every injected view so the tile holds no views after reset.
     */
    public void reset(flipboard.gui.item.PaginatedMagazineTile target) {
        target.titleView = null;
        target.subTitleView = null;
        target.sponsorLabel = null;
        target.whiteBorderView = null;
        target.descriptionView = null;
        target.followButton = null;
    }
}
