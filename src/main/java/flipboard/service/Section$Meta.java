package flipboard.service;

import flipboard.json.JsonSerializable;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.model.SidebarGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Section data persisted as JSON next to the descriptor. The modified flag is transient, so it is
 * never stored.
 */
public class Section$Meta extends JsonSerializable {

    /**
     * Text to show if the section has no items.
     */
    public String noItemsText;

    public String partnerId;

    public String ecommerceCheckoutURL;

    public String campaignTarget;

    public Image profileBackgroundImage;

    public FeedSectionLink profileSectionLink;

    public boolean isPlaceHolder;

    /**
     * The sidebar groups of the section.
     */
    public List<SidebarGroup> sidebarGroups = new ArrayList<>(4);

    /**
     * True if the meta data needs to be saved.
     */
    transient boolean modified;

}
