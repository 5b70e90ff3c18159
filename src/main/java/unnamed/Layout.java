package unnamed;

import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Font;

/**
 * Screen-size dependent metrics shared by every screen. update() recomputes them from
 * GameScreen's (clamped) screen size; it runs once before ImageStore.loadAll (GameScreen
 * constructor), again after it, and on every full-screen toggle, so members that depend on
 * images are filled only once those images are loaded.
 */
public final class Layout {
	/** UI font; GameScreen falls back to the default font when charWidth comes out below 12. */
	public static Font font;
	/** Height of one text row: font height + 3. */
	public static byte lineHeight;
	/** Width of one sample glyph; labels are estimated as length * charWidth. */
	public static byte charWidth;
	/** The sample-glyph width GameScreen tests for its font fallback (same measurement). */
	public static byte wordWidth;
	/**
	 * Palette: [0..4] item qualities white, green, blue, orange, purple (AuxiliarySettingsScreen's
	 * names), [6] plain text/offline colour; "Я&lt;n&gt;...Ψ" in strings picks colors[n]
	 * (Draw.drawText). The values beyond the five named qualities are not given by the code.
	 */
	public static int[] colors = { 0xFFFFFF, 0x2AFF00, 0x6C87F9, 0xFF9900, 0xF54AFF, 0xE02222, 0xFFCC00, 0x00FFFF,
			0x000000, 0xFF6600 };
	/** {x, y, w, h} of the left [0] and right [1] soft-key labels; taps there act as -6 / -7. */
	public static int[][] softKeyAreas = new int[2][4];
	/**
	 * {x, y, w, h} touch rects of the bar icons, recorded by Draw.drawBarIcon: [0] icon left of x
	 * (anchor 24), [1] centred icon (anchor 17), [2] icon right of x (anchor 20).
	 */
	public static int[][] buttons = new int[3][4];
	/** {sx, sy, w, h} regions of ImageStore.littleStar (indices up to 14 are used). */
	public static int[][] spriteRects = new int[15][4];
	/** Width of one icon of the bar-icon strip (ImageStore.deleteTaskIcon). */
	public static int buttonWidth;

	public static void update() {
		int width = GameScreen.getScreenWidth();
		int height = GameScreen.getScreenHeight();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, GameScreen.largeScreen ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
		lineHeight = (byte) (font.getHeight() + 3);
		// One glyph, as GameScreen measures it for the fallback.
		charWidth = (byte) font.stringWidth("С");
		wordWidth = charWidth;
		// The soft-key bar is menuWord2's height + 6 (the bottom reserve every screen leaves);
		// before the images are loaded a text row stands in.
		int barHeight = (ImageStore.menuWord2 != null ? ImageStore.menuWord2.getHeight() : lineHeight) + 6;
		softKeyAreas[0][0] = 0;
		softKeyAreas[0][1] = height - barHeight;
		softKeyAreas[0][2] = width / 3;
		softKeyAreas[0][3] = barHeight;
		softKeyAreas[1][0] = width - width / 3;
		softKeyAreas[1][1] = height - barHeight;
		softKeyAreas[1][2] = width / 3;
		softKeyAreas[1][3] = barHeight;
		if (ImageStore.deleteTaskIcon != null) {
			// [guess] the strip is a row of square cells, as tall as the strip
			// (WarehouseScreen hit box: buttonWidth wide, deleteTaskIcon.getHeight() high).
			buttonWidth = ImageStore.deleteTaskIcon.getHeight();
		}
		if (ImageStore.littleStar != null) {
			// [guess] littleStar is a row of 15 equal cells; the code names only indices 0..14.
			int cell = ImageStore.littleStar.getWidth() / spriteRects.length;
			for (int i = 0; i < spriteRects.length; i++) {
				spriteRects[i][0] = i * cell;
				spriteRects[i][1] = 0;
				spriteRects[i][2] = cell;
				spriteRects[i][3] = ImageStore.littleStar.getHeight();
			}
		}
	}
}
