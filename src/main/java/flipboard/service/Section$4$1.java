/*
 * Type descriptor given to listFromJsonString so the contributors JSON string is parsed as a list
 * of Commentary.
 */
package flipboard.service;

import flipboard.json.TypeDescriptor;
import flipboard.model.Commentary;

import java.util.List;

class Section$4$1 extends TypeDescriptor<List<Commentary>> {

    final Section$4 outer;

    Section$4$1(Section$4 outer) {
        this.outer = outer;
    }
}
