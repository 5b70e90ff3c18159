package unnamed;

/**
 * One frame of an Animation. imageIndex picks the sheet from the Image[] table the frame is drawn
 * with; the frame is shown duration + 1 draws. kind marks special frames (SpriteMover, RoleScreen):
 * 1 drawn behind the body, 2 loop when it is the last frame, 5/6 hide/show the owner, 7 revive.
 */
public final class Weapon {
	public short imageIndex;
	public byte duration;
	public byte kind;
	public FramePart[] parts;

	public final byte getKind() {
		return this.kind;
	}
}
