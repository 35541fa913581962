/*
 * Edits a magazine's visibility, title, description and, optionally, its category through the
 * curator API, then leaves fetching and reporting the reply to Flap.fetchJson.
 */
package flipboard.service;

public class Flap$EditMagazineRequest extends Flap$FlapRequest {
	@Override
	protected final void performRequest() {
		String url;
		// Keys and values are repeated parameters matched by position. With a category, both lists
		// run visibility, title, description, category. Without one, category is left out of both
		// so the pairs stay aligned.
		if (this.category != null) {
			url = this.flap.buildUrl("/v1/curator/editMagazine", this.user, new Object[]{"target", this.target, "key", "magazineVisibility", "key", "title", "key", "description", "key", "magazineCategory", "value", this.visibility, "value", this.title, "value", this.description, "value", this.category});
		} else {
			url = this.flap.buildUrl("/v1/curator/editMagazine", this.user, new Object[]{"target", this.target, "key", "magazineVisibility", "key", "title", "key", "description", "value", this.visibility, "value", this.title, "value", this.description});
		}

		Flap.fetchJson(this.observer, url);
	}

	Flap$JSONResultObserver observer;
	private String target;
	private String visibility;
	private String title;
	private String description;
	private String category;
	final Flap flap;

	public Flap$EditMagazineRequest(Flap flap, User user) {
		super(flap, user);
		this.flap = flap;
	}

	/**
	 * A null category drops the category pair entirely rather than sending an empty value.
	 */
	public final Flap$EditMagazineRequest configure(String target, String visibility, String title, String description, String category, Flap$JSONResultObserver observer) {
		this.target = target;
		this.visibility = visibility;
		this.title = title;
		this.description = description;
		this.observer = observer;
		this.category = category;
		super.enqueue();
		return this;
	}
}
