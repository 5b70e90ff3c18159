package unnamed;

/**
 * One piece of an animation frame: the region (srcX, srcY, width, height) of the frame's sheet,
 * drawn at (offsetX, offsetY) from the anchor point (an actor's feet).
 */
public final class FramePart {
	public short offsetX;
	public short offsetY;
	public short srcX;
	public short srcY;
	public short width;
	public short height;
}
