/*
 * Carries the section id and page id that a detail-view snapshot request is aimed at.
 */
package flipboard.gui.section;

public class SectionFragment$DetailAcititySnapshotMessage {
	String sectionId;
	String pageId;

	public SectionFragment$DetailAcititySnapshotMessage(String sectionId, String pageId) {
		this.sectionId = sectionId;
		this.pageId = pageId;
	}
}
