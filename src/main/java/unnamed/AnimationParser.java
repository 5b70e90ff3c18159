package unnamed;

import cn.jalbevik.spacetime.control.GameScreen;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads animations (the jar's /action/*.d files and the animation blobs in server packets; both
 * carry the same bytes). Format, big-endian like every Packet field:
 *
 * <pre>
 * u8 frameCount
 * frameCount x {
 *     s16 imageIndex   sheet index into the Image[] the frame is drawn with (Weapon.imageIndex)
 *     u8  duration     the frame is shown duration + 1 draws (Weapon.duration)
 *     u8  kind         special-frame mark (Weapon.kind): 1 behind body, 2 loop, 5/6 hide/show, 7 revive
 *     u8  partCount
 *     partCount x { s16 offX, s16 offY, s16 srcX, s16 srcY, s16 w, s16 h }   (FramePart)
 * }
 * </pre>
 *
 * No sample file or writer exists in the project; the layout follows the model (Animation, Weapon,
 * FramePart) and the project's other sprite records ({offX, offY, srcX, srcY, w, h} shorts,
 * GameScreen.readImageInfo). Resources and servers must write this layout.
 */
public final class AnimationParser {

	/**
	 * @return the animation in the jar resource at path (exact case), or null when it is missing
	 */
	public final Animation load(String path) {
		byte[] data = GameScreen.resourceStore.read(path);
		if (data == null) {
			return null;
		}
		return parse(data);
	}

	/**
	 * @return the parsed animation; null data (an empty blob) gives an animation with no frames
	 */
	public static Animation parse(byte[] data) {
		Animation animation = new Animation();
		animation.frames = new Weapon[0];
		if (data == null) {
			return animation;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			Weapon[] frames = new Weapon[in.readUnsignedByte()];
			for (int i = 0; i < frames.length; i++) {
				Weapon frame = new Weapon();
				frame.imageIndex = in.readShort();
				frame.duration = (byte) in.readUnsignedByte();
				frame.kind = (byte) in.readUnsignedByte();
				frame.parts = new FramePart[in.readUnsignedByte()];
				for (int j = 0; j < frame.parts.length; j++) {
					FramePart part = new FramePart();
					part.offsetX = in.readShort();
					part.offsetY = in.readShort();
					part.srcX = in.readShort();
					part.srcY = in.readShort();
					part.width = in.readShort();
					part.height = in.readShort();
					frame.parts[j] = part;
				}
				frames[i] = frame;
			}
			animation.frames = frames;
		} catch (IOException ex) {
			// Truncated data: the animation keeps no frames.
			ex.printStackTrace();
		}
		return animation;
	}
}
