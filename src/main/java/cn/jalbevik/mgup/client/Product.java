package cn.jalbevik.mgup.client;

/**
 * One server line of reply 2508. ServerConnection fills the fields in the order the reply
 * carries them: id, title, count, value, flag.
 */
public final class Product {
	protected long id;
	protected String title;
	protected String count;
	protected int value;
	protected byte flag;

	/** The host that reply 2514 reconnects to. */
	public final String getTitle() {
		return title;
	}

	/** The port that reply 2514 reconnects to. */
	public final String getCount() {
		return count;
	}

	/** 0 when the line cannot be chosen. */
	public final byte getWapMode() {
		return flag;
	}

	/** The load level, 1 to 6: new, idle, OK, busy, full, maintenance. */
	public final int getStatus() {
		return value;
	}
}
