package unnamed;

import cn.jalbevik.spacetime.control.GameScreen;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared drawing operations of every screen. Anchors are the MIDP Graphics anchors
 * (17 = TOP | HCENTER, 20 = TOP | LEFT, 24 = TOP | RIGHT, 36 = BOTTOM | LEFT). Clips are restored
 * after drawing; colours are left as the last operation set them.
 */
public final class Draw {

	/** Colour of the selection frame (the same as ChatPanel's selected row). */
	private static final int SELECTION_COLOR = 0x668D95;

	/**
	 * Blits the region (sx, sy, w, h) of img at (x, y).
	 */
	public static void drawRegion(int x, int y, Image img, int sx, int sy, int w, int h, Graphics g) {
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.drawImage(img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * Fills the box (x, y, w, h) with copies of the image area (sx, sy, sw, sh), left to right and
	 * top to bottom, cut at the box edges (MIDP cannot scale).
	 */
	public static void drawPanel(int x, int y, int w, int h, Image img, int sx, int sy, int sw, int sh, Graphics g) {
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		for (int ty = y; ty < y + h; ty += sh) {
			for (int tx = x; tx < x + w; tx += sw) {
				g.setClip(cx, cy, cw, ch);
				g.clipRect(x, y, w, h);
				g.clipRect(tx, ty, sw, sh);
				g.drawImage(img, tx - sx, ty - sy, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(cx, cy, cw, ch);
	}

	public static boolean inRect(int px, int py, int x, int y, int w, int h) {
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	/**
	 * Breaks s into lines no wider than width: at the last space that fits, otherwise between
	 * characters; '\n' always breaks. Returns at least one line.
	 */
	public static String[] wrapText(String s, int width, Font f) {
		Vector lines = new Vector();
		int start = 0;
		int len = s.length();
		while (start < len) {
			int end = start;
			int lastSpace = -1;
			int lineWidth = 0;
			while (end < len) {
				char c = s.charAt(end);
				if (c == '\n') {
					break;
				}
				lineWidth += f.charWidth(c);
				if (lineWidth > width && end > start) {
					break;
				}
				if (c == ' ') {
					lastSpace = end;
				}
				end++;
			}
			if (end < len && s.charAt(end) != '\n' && lastSpace > start) {
				end = lastSpace;
			}
			lines.addElement(s.substring(start, end));
			start = end;
			if (start < len && (s.charAt(start) == '\n' || s.charAt(start) == ' ')) {
				start++;
			}
		}
		if (lines.size() == 0) {
			lines.addElement("");
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Bottom bar (ImageStore.menuWord2, height + 6) with the soft-key labels; null draws no label.
	 */
	public static void drawSoftKeys(String left, String right, Graphics g) {
		int width = GameScreen.getScreenWidth();
		int barHeight = ImageStore.menuWord2.getHeight() + 6;
		int top = GameScreen.getScreenHeight() - barHeight;
		g.setColor(0);
		g.fillRect(0, top, width, barHeight);
		drawPanel(0, top + 3, width, ImageStore.menuWord2.getHeight(), ImageStore.menuWord2, 0, 0,
				ImageStore.menuWord2.getWidth(), ImageStore.menuWord2.getHeight(), g);
		g.setColor(0xFFFFFF);
		int textY = top + ((barHeight - Layout.font.getHeight()) >> 1);
		if (left != null) {
			g.drawString(left, 3, textY, Graphics.TOP | Graphics.LEFT);
		}
		if (right != null) {
			g.drawString(right, width - 3, textY, Graphics.TOP | Graphics.RIGHT);
		}
	}

	/**
	 * Title bar (ImageStore.titleBlank across the screen from (x, y)) with the text centred.
	 */
	public static void drawTitle(String text, int x, int y, Graphics g) {
		int height = ImageStore.titleBlank.getHeight();
		drawPanel(x, y, GameScreen.getScreenWidth() - x, height, ImageStore.titleBlank, 0, 0,
				ImageStore.titleBlank.getWidth(), height, g);
		g.setColor(0xFFFFFF);
		g.drawString(text, (x + GameScreen.getScreenWidth()) >> 1, y + ((height - Layout.font.getHeight()) >> 1),
				Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Icon number icon of the bar-icon strip on the bottom bar; its rect is kept in Layout.buttons
	 * ([1] centred, [2] right of x, [0] left of x) for the screens' tap tests.
	 */
	public static void drawBarIcon(int x, int icon, int anchor, Graphics g) {
		int y = GameScreen.getScreenHeight() - ImageStore.deleteTaskIcon.getHeight() - 3;
		int left = drawIconAt(x, y, icon, anchor, g);
		int[] rect = Layout.buttons[(anchor & Graphics.HCENTER) != 0 ? 1 : (anchor & Graphics.RIGHT) != 0 ? 0 : 2];
		rect[0] = left;
		rect[1] = y;
		rect[2] = Layout.buttonWidth;
		rect[3] = ImageStore.deleteTaskIcon.getHeight();
	}

	/**
	 * Icon number icon of the bar-icon strip at (x, y); returns its left edge.
	 */
	public static int drawIconAt(int x, int y, int icon, int anchor, Graphics g) {
		int w = Layout.buttonWidth;
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= w >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
		}
		drawRegion(x, y, ImageStore.deleteTaskIcon, icon * w, 0, w, ImageStore.deleteTaskIcon.getHeight(), g);
		return x;
	}

	/** The list pointer (ImageStore.arrowIcon) with its top-left corner at (x, y). */
	public static void drawPointer(int x, int y, Graphics g) {
		g.drawImage(ImageStore.arrowIcon, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Selection bar (ImageStore.selectBlank) behind a text row. */
	public static void drawHighlight(int x, int y, int w, int h, Graphics g) {
		drawPanel(x, y, w, h, ImageStore.selectBlank, 0, 0, ImageStore.selectBlank.getWidth(),
				ImageStore.selectBlank.getHeight(), g);
	}

	/** Two-pixel frame around a cell or row. */
	public static void drawSelection(int x, int y, int w, int h, Graphics g) {
		g.setColor(SELECTION_COLOR);
		g.drawRect(x, y, w - 1, h - 1);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
	}

	/**
	 * Busy overlay: the loading animation (GameScreen.loadingSprite on ImageStore.loadingIcon),
	 * looping, in the screen centre, with msg under it when given.
	 */
	public static void drawWaiting(String msg, Graphics g) {
		int cx = GameScreen.getScreenWidth() >> 1;
		int cy = GameScreen.getScreenHeight() >> 1;
		Animation sprite = GameScreen.loadingSprite;
		// The sprite is null when /action/loading_s.d is missing (AnimationParser.load).
		if (sprite != null) {
			if (sprite.isFinished()) {
				sprite.rewind();
			}
			sprite.drawFrameWith(cx, cy, ImageStore.loadingIcon, g);
		}
		if (msg != null) {
			g.setColor(0xFFFFFF);
			g.drawString(msg, cx, cy + 4, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/** Vertical scroll bar: track (x, y, w, h) with a thumb for item pos of total. */
	public static void drawScrollBar(int x, int y, int w, int h, int pos, int total, Graphics g) {
		g.setColor(0x333333);
		g.fillRect(x, y, w, h);
		if (total < 1) {
			total = 1;
		}
		int thumb = Math.max(h / total, w);
		int top = total > 1 ? (h - thumb) * Math.min(pos, total - 1) / (total - 1) : 0;
		g.setColor(0xCCCCCC);
		g.fillRect(x + 1, y + top, w - 2, thumb);
	}

	/**
	 * v in decimal from a strip of the ten digits 0..9, each digitW wide.
	 */
	public static void drawNumber(int v, int x, int y, Image digits, int digitW, Graphics g, int anchor) {
		byte[] d = toDigits(Math.abs(v));
		int width = d.length * digitW;
		int height = digits.getHeight();
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= width >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= height;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y -= height >> 1;
		}
		for (int i = 0; i < d.length; i++) {
			drawRegion(x + i * digitW, y, digits, d[i] * digitW, 0, digitW, height, g);
		}
	}

	/** s in color with a one-pixel border in outline. */
	public static void drawOutlined(String s, int x, int y, int color, int outline, int anchor, Graphics g) {
		g.setColor(outline);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * One line from (x, y) in color. "Я" and a digit n switch to Layout.colors[n] until "Ψ".
	 */
	public static void drawText(String s, int x, int y, int color, Graphics g) {
		g.setColor(color);
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c == '\u042f' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1))) || c == '\u03a8') {
				String part = s.substring(start, i);
				g.drawString(part, x, y, Graphics.TOP | Graphics.LEFT);
				x += Layout.font.stringWidth(part);
				if (c == '\u03a8') {
					g.setColor(color);
					start = i + 1;
				} else {
					g.setColor(Layout.colors[s.charAt(i + 1) - '0']);
					start = i + 2;
					i++;
				}
			}
		}
		g.drawString(s.substring(start), x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** s wrapped to w in the current colour, as many lines as fit in h. */
	public static void drawWrappedText(String s, int x, int y, int w, int h, Graphics g) {
		String[] lines = wrapText(s, w, Layout.font);
		int color = g.getColor();
		for (int i = 0; i < lines.length && (i + 1) * Layout.lineHeight <= h; i++) {
			drawText(lines[i], x, y + i * Layout.lineHeight, color, g);
		}
	}

	/** One line cut at width w, in the current colour. */
	public static void drawClippedText(String s, int x, int y, int w, Graphics g) {
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, Layout.lineHeight);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * One line in width w; a longer line scrolls left by two pixels a frame, holds at its end and
	 * starts over.
	 */
	public static void drawScrollingText(String s, int x, int y, int w, Graphics g) {
		int overflow = Layout.font.stringWidth(s) - w;
		int shift = 0;
		if (overflow > 0) {
			shift = Math.min((GameScreen.frame << 1) % (overflow + (Layout.lineHeight << 2)), overflow);
		}
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, Layout.lineHeight);
		g.drawString(s, x - shift, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * A role's sprites standing still (first frame, nothing advances), in the order RoleScreen
	 * draws the selected role: waist on layer 1 behind, body, left hand, ornament, head, other
	 * waist, right hand.
	 */
	public static void drawCharacter(CharacterData c, int x, int y, Graphics g) {
		boolean waistBehind = c.waistSprite != null && c.waistSprite.frameCount() > 0
				&& c.waistSprite.getFrame(0).getKind() == 1;
		if (waistBehind) {
			drawStill(c.waistSprite, x, y, g);
		}
		drawStill(c.bodySprite, x, y, g);
		drawStill(c.leftHandSprite, x, y, g);
		drawStill(c.ornamentSprite, x, y, g);
		drawStill(c.headSprite, x, y, g);
		if (!waistBehind) {
			drawStill(c.waistSprite, x, y, g);
		}
		drawStill(c.rightHandSprite, x, y, g);
	}

	private static void drawStill(Animation a, int x, int y, Graphics g) {
		if (a != null && a.frameCount() > 0) {
			a.drawFrameAt(0, x, y, ImageStore.cachedImages, g);
		}
	}

	/** Loading bar of width w at (x, y), filled v / max. */
	public static void drawProgressBar(int x, int y, int w, int v, int max, Graphics g) {
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, w - 1, 7);
		g.setColor(0x2AFF00);
		g.fillRect(x + 2, y + 2, (w - 4) * Math.max(0, Math.min(v, max)) / max, 4);
	}

	/** Integer square root (rounded down). */
	public static int isqrt(int v) {
		int root = 0;
		for (int bit = 1 << 15; bit > 0; bit >>= 1) {
			int next = root | bit;
			if (next <= 46340 && next * next <= v) {
				root = next;
			}
		}
		return root;
	}

	/** Decimal digits of v (v >= 0), most significant first; 0 gives {0}. */
	public static byte[] toDigits(int v) {
		String s = String.valueOf(v);
		byte[] d = new byte[s.length()];
		for (int i = 0; i < d.length; i++) {
			d[i] = (byte) (s.charAt(i) - '0');
		}
		return d;
	}
}
