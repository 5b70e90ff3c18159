package unnamed;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * Screen of state 41 (GameScreen.getArenaScreen). Nothing in the present source enters the state
 * or shows MessageBox 18, 20 or 21, so this keeps to what those callers imply [inferred]: 20201
 * fills a list, read as byte n and n Strings (the list shape of the neighbouring replies); the
 * static refresh(), run when box 18 closes, asks for it again with 10201 (reply = request +
 * 10000); select(int) takes the row chosen in list box 20; confirm() (box 21) leaves the screen.
 */
public final class Refresher {
    private String[] rows = new String[0];
    private int selected = 0;
    private int top = 0;

    public static void refresh() {
        GameScreen.getInstance().game.send(GameController.newPacket(10201));
        BattleController.awaitingReply = true;
    }

    public final void handlePacket(Packet packet) {
        rows = new String[packet.readByte() & 0xFF];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = packet.readString();
        }
        selected = 0;
        top = 0;
        BattleController.awaitingReply = false;
        GameScreen.getInstance().changeState((byte) 41);
    }

    public final void select(int index) {
        if (index >= 0 && index < rows.length) {
            selected = index;
            // The window follows the selection.
            if (selected < top) {
                top = selected;
            } else if (selected >= top + visibleRows()) {
                top = selected - visibleRows() + 1;
            }
        }
    }

    public final void confirm() {
        GameScreen screen = GameScreen.getInstance();
        screen.changeState((byte) 30);
        screen.clearArenaScreen();
    }

    public final void paint(Graphics g) {
        int width = GameScreen.getScreenWidth();
        int height = GameScreen.getScreenHeight() - (ImageStore.menuWord2.getHeight() + 6);
        Draw.drawPanel(0, 0, width, height, ImageStore.messageBlank, 0, 0,
                ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
        int rowsShown = visibleRows();
        for (int i = top; i < rows.length && i < top + rowsShown; i++) {
            int y = 6 + (i - top) * Layout.lineHeight;
            if (i == selected) {
                Draw.drawHighlight(21, y, width - 30, Layout.lineHeight - 2, g);
                Draw.drawPointer(6, y + 3, g);
            }
            g.setColor(0);
            g.drawString(rows[i], 25, y, Graphics.TOP | Graphics.LEFT);
        }
        if (rowsShown < rows.length) {
            Draw.drawScrollBar(width - 8, 6, 6, height - 12, selected, rows.length, g);
        }
        Draw.drawSoftKeys("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434", g);
        if (BattleController.awaitingReply) {
            Draw.drawWaiting(null, g);
        }
    }

    public final void handleKey(int key) {
        if (BattleController.awaitingReply) {
            return;
        }
        switch (key) {
            case -1:
                select(selected - 1);
                break;
            case -2:
                select(selected + 1);
                break;
            case -5:
            case -6:
                refresh();
                break;
            case -7:
                confirm();
                break;
        }
    }

    /** A tap on a row selects it; the soft keys arrive as -6/-7 from GameScreen. */
    public final void handlePointer(int x, int y) {
        int row = top + (y - 6) / Layout.lineHeight;
        if (y >= 6 && row < top + visibleRows()) {
            select(row);
        }
    }

    /** Rows between the 6-pixel top margin and the soft-key bar. */
    private static int visibleRows() {
        return (GameScreen.getScreenHeight() - (ImageStore.menuWord2.getHeight() + 6) - 12) / Layout.lineHeight;
    }
}
