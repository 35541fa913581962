/*
 * A type token: its generic superclass keeps the full result type, so the parser can build a
 * result holding Images keyed by string.
 */
package flipboard.service;

import flipboard.json.TypeDescriptor;
import flipboard.model.FlapObjectResult;
import flipboard.model.Image;

import java.util.Map;

/**
 * The subclass keeps the generic result type of sectionCover available for parsing.
 */
class Flap$ImageRequest$1 extends TypeDescriptor<FlapObjectResult<Map<String, Image>>> {

    /**
     * The request that created this descriptor.
     */
    final Flap$ImageRequest request;

    Flap$ImageRequest$1(Flap$ImageRequest request) {
        this.request = request;
    }
}
