/*
 * TypeDescriptor subclass whose type argument, List<SectionPageTemplate>, tells the JSON reader in
 * loadLayouts what to build from section_layouts.json.
 */
package flipboard.app;

import flipboard.json.TypeDescriptor;
import flipboard.model.SectionPageTemplate;

import java.util.List;

class FlipboardApplication$2 extends TypeDescriptor<List<SectionPageTemplate>> {
    final FlipboardApplication application;

    FlipboardApplication$2(FlipboardApplication application) {
        super();
        this.application = application;
    }
}
