/*
 * Holds one slot's short id, its animation frame and a locked flag.
 */
package unnamed;

final class ItemSlot {

	short id;

	Animation frame;
	boolean locked;
}
