/*
 * Lists teams read from a packet and lets the player join one. loadTeams fills the list; paint
 * draws the name, rank and number columns for a window of rows, the selected team's map in a band
 * below them and a scroll bar; handleKey moves the cursor, sends a join request or leaves the
 * screen; handleResult turns a result code into a message.
 */
package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

public final class TeamListScreen {

    private GameScreen game = GameScreen.getInstance();
    private TeamEntry[] teams;
    private final String[] headers = {"Капитан", "Ранг", "Номер"};
    /**
     * cursor indexes teams; scroll is the cursor's row inside the visible window, 0 to visibleRows
     * - 1, so the first drawn row is cursor - scroll.
     */
    private int cursor = 0;
    private int scroll = 0;
    /**
     * Worked out on the first paint and kept after that: e.g. a 200-pixel body and lineHeight 16
     * give 190 / 15 - 1 = 11 rows.
     */
    private int visibleRows = -1;

    public final void paint(Graphics g) {
        g.setColor(0x5B7D83);
        g.fillRect(-1, -1, GameScreen.getScreenWidth() + 1, GameScreen.getScreenHeight() + 1);
        g.setColor(0x090909);
        Draw.drawTitle("Команда", 0, 0, g);
        int titleHeight = ImageStore.titleBlank.getHeight();
        int width = GameScreen.getScreenWidth();
        int height = GameScreen.getScreenHeight() - titleHeight - ImageStore.menuWord2.getHeight() - 6;
        if (visibleRows == -1) {
            visibleRows = ((height - 10) / (Layout.lineHeight - 1)) - 1;
        }
        Draw.drawPanel(0, titleHeight, width, height, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
        int yOffset = titleHeight + 12;
        g.drawString(headers[0], 22, yOffset, (Graphics.LEFT | Graphics.TOP));
        // Rank starts at three fifths of the width and number at four fifths: on a 240-pixel
        // screen, 144 and 192.
        g.drawString(headers[1], GameScreen.getScreenWidth() - (GameScreen.getScreenWidth() << 1) / 5, yOffset, (Graphics.LEFT | Graphics.TOP));
        g.drawString(headers[2], GameScreen.getScreenWidth() - GameScreen.getScreenWidth() / 5, yOffset, (Graphics.LEFT | Graphics.TOP));
        yOffset += Layout.lineHeight - 3;
        int startIndex = cursor - scroll;
        if (startIndex < 0) {
            startIndex = 0;
        }
        // Draws at most visibleRows rows, so the cursor row at scroll visibleRows - 1 is shown; a
        // null team list draws none.
        for (int i = startIndex; i < (startIndex + visibleRows) && teams != null && i < teams.length; i++) {
            if (i == cursor) {
                Draw.drawHighlight(21, yOffset, width - 30, Layout.lineHeight - 2, g);
                Draw.drawPointer(6, yOffset + 3, g);
            }
            g.setColor(0x5D1188);
            // Names are clipped three characters short of the rank column so they do not run into
            // it.
            Draw.drawClippedText(teams[i].name, 22, yOffset, GameScreen.getScreenWidth() * 3 / 5 - Layout.charWidth * 3, g);
            g.drawString(teams[i].rank, GameScreen.getScreenWidth() - (GameScreen.getScreenWidth() << 1) / 5, yOffset, (Graphics.LEFT | Graphics.TOP));
            g.drawString(teams[i].number, GameScreen.getScreenWidth() - GameScreen.getScreenWidth() / 5, yOffset, (Graphics.LEFT | Graphics.TOP));
            yOffset += Layout.lineHeight - 3;
        }
        if (teams != null && teams.length > cursor) {
            g.setColor(255, 255, 0);
            // The map band sits in the row slot just after the last visible row: its y equals
            // titleHeight + 12 plus (visibleRows + 1) row heights of lineHeight - 3.
            g.fillRect(21, ImageStore.titleBlank.getHeight() + Layout.lineHeight + 9 + (visibleRows) * (Layout.lineHeight - 3), width - 30, Layout.lineHeight - 3);
            g.setColor(0);
            g.drawString("Карта:", 22, ImageStore.titleBlank.getHeight() + Layout.lineHeight + 9 + (visibleRows) * (Layout.lineHeight - 3), (Graphics.LEFT | Graphics.TOP));
            g.setColor(255, 0, 0);
            g.drawString(teams[cursor].map, 22 + Layout.charWidth * 5, ImageStore.titleBlank.getHeight() + Layout.lineHeight + 9 + (visibleRows) * (Layout.lineHeight - 3), (Graphics.LEFT | Graphics.TOP));
            if (visibleRows < teams.length) {
                Draw.drawScrollBar(width + 0 - 8, ImageStore.titleBlank.getHeight() + 8, 7, height - 16, cursor, teams.length, g);
            }
        }
        Draw.drawSoftKeys("Присоединяться", "Назад", g);
    }

    public final void handleKey(int keyCode) {
        switch (keyCode) {
            // Keys 1 and 2 jump straight to the first or second row; scroll is left unchanged.
            case 49:
                cursor = 0;
                return;

            case 50:
                cursor = 1;
                return;

            // left soft key or fire: join the selected team
            case -6:
            case -5:
                // A join is sent only when a team exists under the cursor, as packet 10457
                // carrying its id; otherwise a message box is shown.
                if (teams != null && teams.length > cursor && teams[cursor] != null) {
                    cn.jalbevik.mgup.client.Packet pack = cn.jalbevik.mgup.client.GameController.newPacket(10457);
                    pack.writeLong(teams[cursor].id);
                    game.game.send(pack);
                } else {
                    game.messageBox.show(null, "Ни одна из команд могут быть добавлены", (byte) 19);
                }
                return;

            // right soft key: back
            case -7:
                game.changeState((byte) 30);
                game.rankingScreen = null;
                return;

            case -1:
                if (teams != null && cursor > 0) {
                    cursor--;
                    // Moving up shifts the cursor inside the window first; the window only scrolls
                    // once scroll reaches 0.
                    if (scroll > 0) {
                        scroll--;
                    }
                }
                return;

            case -2:
                if (teams != null && cursor < (teams.length - 1)) {
                    cursor++;
                    // Moving down works the same in reverse: with 5 visible rows scroll stops at
                    // 4, so at cursor 7 rows 3 to 7 are drawn.
                    if (scroll < (visibleRows - 1)) {
                        scroll++;
                    }
                }
                return;
        }
    }

    public final void loadTeams(Packet pack) {
        // The first byte is the team count; 0 or less leaves the list null, which paint and
        // handleKey treat as empty, and shows a notice.
        byte b = pack.readByte();
        System.out.println("Номер команды" + b);
        teams = null;
        if (b > 0) {
            teams = new TeamEntry[b];
            for (int i = 0; i < teams.length; i++) {
                // Each record is read in order as a long id, a name, a rank byte, a number byte
                // and a map name; rank and number are kept as text for drawing.
                teams[i] = new TeamEntry();
                teams[i].id = pack.readLong();
                teams[i].name = pack.readString();
                teams[i].rank = "" + pack.readByte();
                teams[i].number = "" + pack.readByte();
                teams[i].map = pack.readString();
            }
        } else {
            GameScreen.getInstance().messageBox.show("Теплые советы", "Есть нет контингента", (byte) 19);
        }
    }

    public final void handleResult(Packet pack) {
        // Codes 0 to 3 each show their own message box; any other code is only printed to the
        // console.
        switch (pack.readByte()) {
            case 0:
                game.messageBox.show(null, "У вас уже есть ряды", (byte) 19);
                break;

            case 1:
                game.messageBox.show(null, "Не только в рядах", (byte) 19);
                break;

            case 2:
                game.messageBox.show(null, "Эта команда была полностью укомплектована в", (byte) 19);
                break;

            case 3:
                game.messageBox.show(null, "Применить, чтобы присоединиться к успешной, пожалуйста, дождитесь ответа", (byte) 19);
                break;

            default:
                System.out.println("Неизвестный результат типа возврата");
                return;
        }
    }
}
