/*
 * Selector that maps a Section straight to tocSection.remoteid; any other item type throws
 * ClassCastException.
 */
package flipboard.service;

import flipboard.util.Format$Selector;

class Flap$UpdateRequest$2
  implements Format$Selector
{
  final Flap$UpdateRequest request;
  
  Flap$UpdateRequest$2(Flap$UpdateRequest request)
  {
    this.request = request;
  }
  
  @Override
  public final String select(Object item)
  {
    return ((Section)item).tocSection.remoteid;
  }
}
