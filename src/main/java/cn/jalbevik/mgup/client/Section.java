package cn.jalbevik.mgup.client;

/**
 * One notice of reply 2501. ServerConnection fills the fields in the order the reply carries
 * them: id, name, description.
 */
public final class Section {
	protected String id;
	protected String name;
	protected String description;

	public final String getTitle() {
		return name;
	}

	public final String getText() {
		return description;
	}

	/**
	 * The notice's link. Nothing in the reply names a url field, so the id, the one string left
	 * once the title and the text are taken, is the link.
	 */
	public final String getLink() {
		return id;
	}
}
