/*
 * A type token: its generic superclass keeps the full map type, so the JSON parser can build a map
 * of lists of DefaultSectionInfo.
 */
package flipboard.service;

import flipboard.json.TypeDescriptor;
import flipboard.model.DefaultSectionInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * The subclass keeps the generic map type of firstLaunchFeedDirect.json available for parsing.
 */
class Flap$DefaultSectionsRequest$1 extends TypeDescriptor<Map<String, ArrayList<DefaultSectionInfo>>> {

    /**
     * The request that created this descriptor.
     */
    final Flap$DefaultSectionsRequest request;

    Flap$DefaultSectionsRequest$1(Flap$DefaultSectionsRequest request) {
        this.request = request;
    }
}
