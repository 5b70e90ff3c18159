/*
 * Holds one slot's index, expiry, quantity and the item's display data.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ItemSlot2
{
	int    slotIndex;
	long   expireTime;
	int    quantity;
	
	String name;
	byte   quality;
	Image  icon;
	String tooltip;
	short  level;
	
}
