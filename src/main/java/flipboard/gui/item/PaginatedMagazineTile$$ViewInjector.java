/*
 * Connects PaginatedMagazineTile's public view fields to child views found by resource id, and
 * clears them again. inject fills every field, and reset sets each one back to null. The title,
 * subtitle and white border are required, while the sponsor label, description and follow button
 * may be absent.
 */
package flipboard.gui.item;

import butterknife.ButterKnife;

import butterknife.ButterKnife.Finder;

import flipboard.app.R;

public class PaginatedMagazineTile$$ViewInjector implements ButterKnife.Injector<flipboard.gui.item.PaginatedMagazineTile> {
    /**
     * In ButterKnife, findRequiredView throws when the id is missing, and the quoted field name
     * goes into that error message. findOptionalView returns null instead, which is why the tile
     * null-checks those three fields.
     */
    public void inject(Finder finder, final flipboard.gui.item.PaginatedMagazineTile target, Object source) {
        target.titleView = (flipboard.gui.FLTextView) finder.findRequiredView(source, R.id.title, "field 'titleView'");
        target.subTitleView = (flipboard.gui.FLTextView) finder.findRequiredView(source, R.id.tile_subtitle, "field 'subTitleView'");
        target.sponsorLabel = (flipboard.gui.FLLabelTextView) finder.findOptionalView(source, R.id.tile_sponsor_label, "field 'sponsorLabel'");
        target.whiteBorderView = finder.findRequiredView(source, R.id.tile_white_border, "field 'whiteBorderView'");
        target.descriptionView = (flipboard.gui.FLTextView) finder.findOptionalView(source, R.id.tile_description, "field 'descriptionView'");
        target.followButton = (flipboard.gui.FollowButton) finder.findOptionalView(source, R.id.follow_button, "field 'followButton'");
    }

    /**
     * Nulling every field drops the tile's references to its child views; the tile must not be
     * measured or bound again until inject runs.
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
