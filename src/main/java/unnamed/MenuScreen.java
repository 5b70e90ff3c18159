package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * Screen of state 70. Nothing in the present source sends its request (10106) or enters the state;
 * 20106 is its only input. That reply sits among the NPC-service openers (20104 team list, 20105
 * auction, 20109 quiz, 20110-20113), so it is taken as a page the server opens, read as one String
 * [inferred: no sender or sample], shown wrapped: -1/-2 scroll, -6/-7 leave. GameScreen routes no
 * taps to this state.
 */
public final class MenuScreen {
    private String[] lines = new String[0];
    private int top = 0;

    public final void handlePacket(Packet packet) {
        lines = Draw.wrapText(packet.readString(), GameScreen.getScreenWidth() - 20, Layout.font);
        top = 0;
        GameScreen.getInstance().changeState((byte) 70);
    }

    public final void paint(Graphics g) {
        int width = GameScreen.getScreenWidth();
        int height = GameScreen.getScreenHeight() - (ImageStore.menuWord2.getHeight() + 6);
        Draw.drawPanel(0, 0, width, height, ImageStore.messageBlank, 0, 0,
                ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
        g.setColor(0);
        int rows = visibleRows();
        for (int i = top; i < lines.length && i < top + rows; i++) {
            g.drawString(lines[i], 10, 6 + (i - top) * Layout.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        if (rows < lines.length) {
            Draw.drawScrollBar(width - 8, 6, 6, height - 12, top, lines.length - rows + 1, g);
        }
        Draw.drawSoftKeys(null, "\u041d\u0430\u0437\u0430\u0434", g);
    }

    public final void handleKey(int key) {
        switch (key) {
            case -1:
                if (top > 0) {
                    top--;
                }
                break;
            case -2:
                if (top + visibleRows() < lines.length) {
                    top++;
                }
                break;
            case -6:
            case -7:
                GameScreen screen = GameScreen.getInstance();
                screen.changeState((byte) 30);
                screen.menuScreen = null;
                break;
        }
    }

    /** Text rows between the 6-pixel top margin and the soft-key bar. */
    private static int visibleRows() {
        return (GameScreen.getScreenHeight() - (ImageStore.menuWord2.getHeight() + 6) - 12) / Layout.lineHeight;
    }
}
