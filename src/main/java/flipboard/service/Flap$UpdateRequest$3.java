/*
 * Copies display settings from a fetched item's section onto a TocSection and onto the section
 * held by a Flap$SectionInfo, and returns whether anything tracked changed. showLogotypeImage and
 * enumerated are always compared. title, noContentDisplayStyle, feedType and brick count as
 * changes only when the incoming value is non-null (non-empty for the style) and differs. Every
 * value is copied regardless, so a null incoming title clears a stored "News" without reporting a
 * change.
 */
package flipboard.service;

import flipboard.model.FeedItem;
import flipboard.model.TocSection;
import flipboard.util.JavaUtil;

class Flap$UpdateRequest$3
  implements User.StateChanger
{
  final Flap$UpdateRequest request;
  final TocSection section;
  final FeedItem item;
  final Flap$SectionInfo info;
  
  Flap$UpdateRequest$3(Flap$UpdateRequest request, TocSection section, FeedItem item, Flap$SectionInfo info)
  {
    this.request = request;
    this.section = section;
    this.item = item;
    this.info = info;
  }
  
  @Override
  public final boolean change()
  {
    boolean logotypeChanged = this.section.showLogotypeImage != this.item.section.showLogotypeImage;
    this.section.showLogotypeImage = this.item.section.showLogotypeImage;
    boolean changed = this.section.enumerated != this.item.section.enumerated | logotypeChanged;
    this.section.enumerated = this.item.section.enumerated;
    if (this.item.section.title != null) {
      changed = !this.item.section.title.equals(this.section.title) | changed;
    }
    this.section.title = this.item.section.title;
    if (!JavaUtil.isEmpty(this.item.section.noContentDisplayStyle)) {
      // The style is compared with and stored as extraTag on info.section, not on the TocSection.
      changed |= !this.item.section.noContentDisplayStyle.equals(this.info.section.extraTag);
    }
    this.info.section.extraTag = this.item.section.noContentDisplayStyle;
    if (this.item.section.feedType != null) {
      changed |= !this.item.section.feedType.equals(this.section.feedType);
    }
    this.section.feedType = this.item.section.feedType;
    if (this.item.section.brick != null) {
      changed |= !this.item.section.brick.equals(this.section.brick);
    }
    this.section.brick = this.item.section.brick;
    return changed;
  }
}
