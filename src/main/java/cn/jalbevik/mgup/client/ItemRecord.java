package cn.jalbevik.mgup.client;

/**
 * This class is wrapper class for ItemRecords which is used in Record event.
 */
public final class ItemRecord {
	/**
	 * Filled in by ServerConnection when it parses reply 2506.
	 */
	protected long itemId;
	protected String itemName;

	public final long getItemId() {
		return itemId;
	}

	public final String getItemName() {
		return itemName;
	}
}
