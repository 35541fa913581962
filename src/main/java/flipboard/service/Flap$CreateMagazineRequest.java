/*
 * Creates a magazine through the curator API and leaves fetching and reporting the JSON reply to
 * Flap.fetchJson. Each configure method sets the fields and then enqueues.
 */
package flipboard.service;

public class Flap$CreateMagazineRequest extends Flap$FlapRequest {
	@Override
	protected final void performRequest() {
		String url = this.flap.buildUrl("/v1/curator/createMagazine", this.user, new Object[]{"magazineVisibility", this.visibility, "title", this.title, "description", this.description, "magazineCategory", this.category, "link", this.link});
		Flap.fetchJson(this.observer, url);
	}

	Flap$JSONResultObserver observer;
	private String title;
	private String description;
	private String visibility;
	private String category;
	private String link;
	final Flap flap;

	public Flap$CreateMagazineRequest(Flap flap, User user) {
		super(flap, user);
		this.flap = flap;
	}

	public final Flap$CreateMagazineRequest configure(String title, String description, String visibility, Flap$JSONResultObserver observer) {
		this.title = title;
		this.description = description;
		this.visibility = visibility;
		this.observer = observer;
		// Both configure paths clear category, so these paths always send magazineCategory as
		// null; this one does not assign link.
		this.category = null;
		super.enqueue();
		return this;
	}

	public final Flap$CreateMagazineRequest configureWithLink(String title, String visibility, String link, Flap$JSONResultObserver observer) {
		this.title = title;
		// The link variant sends no description.
		this.description = null;
		this.visibility = visibility;
		this.observer = observer;
		this.category = null;
		this.link = link;
		super.enqueue();
		return this;
	}
}
