package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * Scrolling notice strip of push 21008. GameScreen paints it last while visible and routes no keys
 * or taps to it, so it hides itself once the text has run off the left edge. The body is read as
 * one String, the shape of the other notice pushes (20818, 21007) [inferred: no sender or sample].
 */
public final class InfoOverlay {
    public static boolean visible = false;
    /** Pixels the text has moved left; GameScreen.getTipScreen resets it for a new overlay. */
    public static int scroll = 0;
    private String text = "";

    public final void handlePacket(Packet packet) {
        String line = packet.readString();
        // A notice that arrives while another still scrolls runs behind it on the same strip.
        text = visible ? new StringBuffer(text).append("    ").append(line).toString() : line;
        visible = true;
    }

    public final void paint(Graphics g) {
        int width = GameScreen.getScreenWidth();
        Draw.drawPanel(0, 0, width, Layout.lineHeight, ImageStore.menuBlank, 0, 0,
                ImageStore.menuBlank.getWidth(), ImageStore.menuBlank.getHeight(), g);
        g.setColor(0xFFCC00);
        g.drawString(text, width - scroll, (Layout.lineHeight - Layout.font.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
        scroll += GameScreen.largeScreen ? 3 : 2;
        if (scroll > width + Layout.font.stringWidth(text)) {
            visible = false;
        }
    }
}
