/*
 * Selector that maps a Flap$SectionInfo to section.tocSection.remoteid; any other item type throws
 * ClassCastException.
 */
package flipboard.service;

import flipboard.util.Format$Selector;

class Flap$UpdateRequest$1
  implements Format$Selector
{
  final Flap$UpdateRequest request;
  
  Flap$UpdateRequest$1(Flap$UpdateRequest request)
  {
    this.request = request;
  }
  
  @Override
  public final String select(Object item)
  {
    return ((Flap$SectionInfo)item).section.tocSection.remoteid;
  }
}
