/*
 * Turns the generic section Observer into a single callback: notify drops its extra argument and
 * passes onSectionUpdate the message together with the negation of section.isSaved(). notify is
 * final, so subclasses cannot replace this mapping.
 */
package flipboard.service;

import flipboard.util.Observer;

/**
 * Observer of a section that is told each message together with whether the section is new,
 * that is not stored among the user's sections.
 */
public abstract class Section$SectionListener implements Observer<Section, Section.Message, Object> {
    public abstract void onSectionUpdate(Section section, boolean newSection, Section.Message message);

    @Override
    public final void notify(Section section, Section.Message message, Object arg) {
        onSectionUpdate(section, !section.isSaved(), message);
    }
}
