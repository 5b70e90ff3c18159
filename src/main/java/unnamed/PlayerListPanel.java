/*
 * Holds a list of character entries filled from one of several server replies, draws it as a
 * scrolling list whose title, columns and menus depend on the panel mode, and turns key and
 * pointer input into overlay menus and outgoing packets about the selected entry. The reader
 * methods replace entries and clear the shared BattleController.awaitingReply flag, while the
 * request senders and some menu actions set it. paintList and the input handlers check that flag,
 * so the list shows a waiting indicator and ignores keys and taps until a reply arrives. paintList
 * also computes visibleRows on the first paint and builds the touch hit-box table that
 * handlePointer later reads. Every action reads entries[selectedIndex], so a list must have been
 * read and a row selected before any menu handler runs.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import cn.jalbevik.spacetime.control.InputForm;
import javax.microedition.lcdui.Graphics;

public final class PlayerListPanel {
    // current panel type
    private byte mode;

    // shared game screen
    private GameScreen gameControl;

    // panel data
    CharacterData[] entries;
    /**
     * Absolute index into entries of the highlighted row; every packet and menu action targets
     * entries[selectedIndex].
     */
    private int selectedIndex;
    /**
     * Slot of the selected row inside the visible window, kept between 0 and visibleRows - 1 by
     * the key handler; drawing starts at selectedIndex - scrollOffset, so selectedIndex 7 with
     * scrollOffset 3 starts the window at entry 4.
     */
    private int scrollOffset;
    /**
     * -1 means not yet computed; the first paintList call fills it from the panel height and later
     * paints reuse it.
     */
    private int visibleRows;
    /**
     * Last packet built by a handler that stores it; the private helpers build their packets in
     * locals instead.
     */
    private Packet pendingPacket;

    /************************************************************************
     * Constructor
     ***********************************************************************/

    public PlayerListPanel(byte type) {
        this.gameControl = GameScreen.getInstance();
        this.entries = null;
        this.visibleRows = -1;
        this.pendingPacket = null;
        this.mode = -1;
        this.mode = type;
    }

    /************************************************************************
     * Network packet handlers
     ***********************************************************************/

    /**
     * Reads a list of entries with score, online flag and note.
     */
    public final void readRankList(Packet packet) {
        // Fields must be read in the server's order: long id, string name, short score, boolean
        // online, string note, repeated count times. Clearing awaitingReply at the end in both
        // branches removes the waiting indicator and re-enables input.
        short count = packet.readShort();
        if (count > 0) {
            this.entries = new CharacterData[count];
            for (short i = 0; i < count; i++) {
                this.entries[i] = new CharacterData();
                this.entries[i].id = packet.readLong();
                this.entries[i].name = packet.readString();
                this.entries[i].score = packet.readShort();
                this.entries[i].online = packet.readBoolean();
                this.entries[i].note = packet.readString();
            }
        } else {
            this.gameControl.messageBox.show(null, "Нет данных!", (byte) 19);
        }
        BattleController.awaitingReply = false;
    }

    /**
     * Reads a list of entries with level and score, then switches to state 47.
     */
    public final void readFriendList(Packet packet) {
        // The count is a signed byte here, so a list can hold at most 127 entries; any other
        // readers use a short count.
        byte count = packet.readByte();
        if (count > 0) {
            this.entries = new CharacterData[count];
            for (byte i = 0; i < count; i++) {
                this.entries[i] = new CharacterData();
                this.entries[i].id = packet.readLong();
                this.entries[i].name = packet.readString();
                // Level comes before score in this layout, unlike the rank reader, which carries
                // no level at all.
                this.entries[i].level = packet.readByte();
                this.entries[i].score = packet.readShort();
            }
        } else {
            this.gameControl.messageBox.show(null, "Нет данных!", (byte) 19);
        }
        BattleController.awaitingReply = false;
        // Switches to screen state 47 whether or not any entries were received.
        this.gameControl.changeState((byte) 47);
    }

    /**
     * Shows a value received for the selected entry.
     */
    public final void handleErrorCode(Packet packet) {
        // Uses the name of the currently selected entry, so entries must already be loaded and
        // selectedIndex in range when this reply arrives.
        int errorCode = packet.readInt();
        // Builds the message as name, fixed text and the received int, with no separators;
        // String.valueOf turns a null name into the text "null".
        String msg = String.valueOf(this.entries[this.selectedIndex].name) + "Игроки значения греха" + errorCode;
        this.gameControl.messageBox.show(null, msg, (byte) 11);
        BattleController.awaitingReply = false;
    }

    /**
     * Reads a list of entries with sex, level and online flag.
     */
    public final void readEnemyList(Packet packet) {
        // Same wire layout as readBlacklist: long id, string name, byte gender, byte level,
        // boolean online.
        short count = packet.readShort();
        if (count > 0) {
            this.entries = new CharacterData[count];
            for (int i = 0; i < this.entries.length; i++) {
                this.entries[i] = new CharacterData();
                this.entries[i].id = packet.readLong();
                this.entries[i].name = packet.readString();
                this.entries[i].gender = packet.readByte();
                this.entries[i].level = packet.readByte();
                this.entries[i].online = packet.readBoolean();
            }
        } else {
            this.gameControl.messageBox.show(null, "Нет данных!", (byte) 19);
        }
        BattleController.awaitingReply = false;
    }

    /**
     * Reads a list of entries with sex, level and online flag.
     */
    public final void readBlacklist(Packet packet) {
        short count = packet.readShort();
        if (count > 0) {
            this.entries = new CharacterData[count];
            for (int i = 0; i < this.entries.length; i++) {
                this.entries[i] = new CharacterData();
                this.entries[i].id = packet.readLong();
                this.entries[i].name = packet.readString();
                this.entries[i].gender = packet.readByte();
                this.entries[i].level = packet.readByte();
                this.entries[i].online = packet.readBoolean();
            }
        } else {
            this.gameControl.messageBox.show(null, "Нет данных!", (byte) 19);
        }
        BattleController.awaitingReply = false;
    }

    /**
     * Shows the result of an Eye In The Sky request.
     */
    public final void handleEyeResult(Packet packet) {
        // Only codes 0 and 2 through 6 show a message; code 1 or any other value shows nothing but
        // still clears the waiting flag.
        byte resultCode = packet.readByte();
        if (resultCode == 0) {
            this.gameControl.messageBox.show(null, "Успешное использование глаза в небо!", (byte) 19);
        } else if (resultCode == 2) {
            this.gameControl.messageBox.show(null, "Враг не онлайн!", (byte) 19);
        } else if (resultCode == 3) {
            this.gameControl.messageBox.show(null, "Враг не существует!", (byte) 19);
        } else if (resultCode == 4) {
            this.gameControl.messageBox.show(null, "Существует не глаза в небе потребительские товары!", (byte) 19);
        } else if (resultCode == 5) {
            this.gameControl.messageBox.show(null, "Карта не может использовать Eye In The Sky функцию!", (byte) 19);
        } else if (resultCode == 6) {
            this.gameControl.messageBox.show(null, "Карта, где противник не может использовать глаза в небо, чтобы достичь!", (byte) 19);
        }
        BattleController.awaitingReply = false;
    }

    /**
     * Handles the reply to a removal request; on success the selected
     * entry is removed from the list.
     */
    public final void handleRoleUpdate(Packet packet) {
        // Reply byte 0 only shows a message, 1 also removes the entry, and any other value does
        // nothing beyond clearing the waiting flag.
        switch (packet.readByte()) {
            case 0: {
                this.gameControl.messageBox.show("Теплые советы", "Чтобы удалить роль несуществующими", (byte) 19);
                break;
            }
            case 1: {
                this.gameControl.messageBox.show("Теплые советы", "Удалить роль успешной", (byte) 19);
                // Takes the id from the current selection, so the selection must still point at
                // the entry the request was sent for. Only the first slot with that id is nulled.
                long targetId = this.entries[this.selectedIndex].id;
                PlayerListPanel self = this;
                for (int i = 0; i < self.entries.length; i++) {
                    if (self.entries[i] != null && self.entries[i].id == targetId) {
                        self.entries[i] = null;
                        break;
                    }
                }
                // Compacts the array in two passes, first counting non-null slots and then copying
                // them in order; for example [A, B, C] with B nulled becomes [A, null, C], counts
                // 2, and ends as [A, C].
                CharacterData[] oldArr = this.entries;
                int idx = 0;
                CharacterData[] references = oldArr;
                int nonNullCount = 0;
                for (int b = 0; b < references.length; b++) {
                    if (references[b] != null) {
                        nonNullCount++;
                    }
                }
                CharacterData[] newArr = new CharacterData[nonNullCount];
                for (int i2 = 0; i2 < oldArr.length; i2++) {
                    if (oldArr[i2] != null) {
                        newArr[idx] = oldArr[i2];
                        idx++;
                    }
                }
                // selectedIndex is left unchanged, so it now addresses the entry that followed the
                // removed one, or one past the end when the last entry was removed; the guarded
                // menu handlers return early on that bound.
                this.entries = newArr;
                break;
            }
        }
        BattleController.awaitingReply = false;
    }

    /************************************************************************
     * Drawing
     ***********************************************************************/

    /**
     * Draws the list panel.
     */
    public final void paintList(Graphics g) {
        // Colours are packed 0xRRGGBB ints.
        g.setColor(5995907);
        g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        int panelX = 0;
        int panelY = ImageStore.titleBlank.getHeight();
        int panelW = GameScreen.getScreenWidth();
        // The panel runs from below the title bar to above the soft-key row plus a 6 px gap; with
        // a 320 px screen, a 30 px title and a 20 px soft-key image, panelH = 320 - 30 - 26 = 264.
        int panelH = GameScreen.getScreenHeight() - panelY - (ImageStore.menuWord2.getHeight() + 6);
        if (this.mode == 0) {
            Draw.drawTitle("Закрыть", 0, 0, g);
        } else if (this.mode == 1) {
            Draw.drawTitle("Enemy", 0, 0, g);
        } else if (this.mode == 2) {
            Draw.drawTitle("Blacklist", 0, 0, g);
        } else if (this.mode == 3) {
            Draw.drawTitle("Wicked Список", 0, 0, g);
        } else if (this.mode == 4) {
            Draw.drawTitle("Пар", 0, 0, g);
        }
        Draw.drawPanel(panelX, panelY, panelW, panelH, ImageStore.messageBlank,
            0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
        // The header row sits 5 px inside the panel. Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT in
        // MIDP Graphics, so some columns are placed by their right edge.
        int cursorY = panelY + 5;
        g.setColor(0);
        if (this.mode == 3) {
            g.drawString("Ранг", 25, cursorY, 20);
            g.drawString("Имя", 25 + Layout.font.stringWidth("Ранг") + 10, cursorY, 20);
            g.drawString("Соотношение Sin", GameScreen.getScreenWidth() - 80, cursorY, 20);
            g.drawString("Ранг", GameScreen.getScreenWidth() - 40, cursorY, 20);
        } else if (this.mode == 4) {
            g.drawString("Ник", 25, cursorY, 20);
            g.drawString("Привязанность степени", GameScreen.getScreenWidth() - 25 - Layout.font.stringWidth("Пространства"), cursorY, 24);
            g.drawString("Пространства", GameScreen.getScreenWidth() - 15, cursorY, 24);
        } else {
            g.drawString("Ник", 25, cursorY, 20);
            g.drawString("Пол", GameScreen.getScreenWidth() - 20 - Layout.font.stringWidth("Гендерных иерархий"), cursorY, 20);
            g.drawString("Ранг", GameScreen.getScreenWidth() - 15, cursorY, 24);
        }
        // Data rows start one line height below the header.
        int rowY = cursorY + Layout.lineHeight;
        if (this.mode == 3) {
            Draw.drawSoftKeys("Телепорт", "Назад", g);
        } else {
            Draw.drawSoftKeys("Меню", "Назад", g);
        }
        // Computed once and cached. With panelH 264 and lineHeight 18 it is (264 - 10) / 17 - 1 =
        // 14 - 1 = 13 rows.
        if (this.visibleRows == -1) {
            this.visibleRows = (panelH - 10) / (Layout.lineHeight - 1) - 1;
        }
        // The window starts scrollOffset rows above the selection and is clamped at 0 so the loop
        // never indexes below the array.
        int startIdx = this.selectedIndex - this.scrollOffset;
        if (startIdx < 0) {
            startIdx = 0;
        }
        boolean hitboxBuilt = false;
        // The hit-box table is created only when none exists, the device reports pointer events
        // and a list is loaded. It gets one row per entry, but boxes are written only in the paint
        // that created it, so they record where rows sat at that moment.
        if (this.gameControl.netButtons == null
            && GameScreen.hasPointerEvents
            && this.entries != null) {
            this.gameControl.netButtons = new int[this.entries.length][4];
            hitboxBuilt = true;
        }
        // Draws at most visibleRows entries. A null slot is skipped without advancing rowY, so the
        // next entry takes its place on screen.
        for (int i = startIdx; this.entries != null && i < startIdx + this.visibleRows && i < this.entries.length; i++) {
            if (this.entries[i] != null) {
                // The highlight rectangle has the same x, y, width and height as the hit box
                // stored below for this row.
                if (i == this.selectedIndex) {
                    Draw.drawHighlight(21, rowY, panelW - 30, Layout.lineHeight - 2, g);
                    Draw.drawPointer(6, rowY + 3, g);
                }
                g.setColor(6099336);
                if (this.mode == 3) {
                    // Shows a 1-based rank, so entry 0 is drawn as 1.
                    g.drawString(String.valueOf(i + 1), 25, rowY, 20);
                    g.drawString(this.entries[i].name, 25 + Layout.font.stringWidth("Ранг"), rowY, 20);
                    g.drawString(String.valueOf(this.entries[i].score), GameScreen.getScreenWidth() - 60, rowY, 20);
                    g.drawString(String.valueOf(this.entries[i].level), GameScreen.getScreenWidth() - 30, rowY, 20);
                } else if (this.mode == 4) {
                    // Mode 4 greys offline entries using Layout.colors[6]; modes 1 and 2 do the
                    // same below, and other modes keep the normal colour.
                    g.setColor(this.entries[i].online ? 6099336 : Layout.colors[6]);
                    g.drawString(this.entries[i].name, 25, rowY, 20);
                    g.drawString(String.valueOf(this.entries[i].score),
                        GameScreen.getScreenWidth() - 25 - Layout.font.stringWidth("Пространства"), rowY, 24);
                    g.drawString(this.entries[i].note, GameScreen.getScreenWidth() - 15, rowY, 24);
                } else {
                    if (this.mode == 1 || this.mode == 2) {
                        g.setColor(this.entries[i].online ? 6099336 : Layout.colors[6]);
                    }
                    g.drawString(this.entries[i].name, 25, rowY, 20);
                    // Gender value 1 picks the first label and any other value the second.
                    g.drawString(this.entries[i].gender == 1 ? "Мужчина" : "Женщина",
                        GameScreen.getScreenWidth() - 15 - Layout.font.stringWidth("Sex Sex"), rowY, 20);
                    g.drawString(Integer.toString(this.entries[i].level), GameScreen.getScreenWidth() - 20, rowY, 24);
                }
                if (hitboxBuilt) {
                    this.gameControl.netButtons[i][0] = 21;
                    this.gameControl.netButtons[i][1] = rowY;
                    this.gameControl.netButtons[i][2] = panelW - 30;
                    this.gameControl.netButtons[i][3] = Layout.lineHeight - 2;
                }
                rowY += Layout.lineHeight;
            }
        }
        if (this.entries != null) {
            // The scroll bar reflects selectedIndex against the total entry count, not the window
            // position.
            Draw.drawScrollBar(panelX + panelW - 8, ImageStore.titleBlank.getHeight() + 8, 7, panelH - 16,
                this.selectedIndex, this.entries.length, g);
        }
        // Drawn last so the waiting indicator covers the list while a reply is pending.
        if (BattleController.awaitingReply) {
            Draw.drawWaiting(null, g);
        }
    }

    /************************************************************************
     * Input handling
     ***********************************************************************/

    /**
     * Maps a tap on a row to the matching key presses.
     */
    public final void handlePointer(int x, int y) {
        // Taps are ignored while a reply is pending, the same as keys.
        if (BattleController.awaitingReply) {
            return;
        }
        // The first box that contains the tap wins, and the method returns after handling it.
        for (int i = 0; i < this.gameControl.netButtons.length; i++) {
            if (Draw.inRect(x, y,
                this.gameControl.netButtons[i][0], this.gameControl.netButtons[i][1],
                this.gameControl.netButtons[i][2], this.gameControl.netButtons[i][3])) {
                // The tapped table row is compared with the selection's window slot and turned
                // into synthetic presses through the screen's keyPressed. With scrollOffset 2, a
                // tap on row 5 sends three -2 presses, a tap on row 0 sends two -1 presses, and a
                // tap on row 2 sends one -5 select press.
                int offset = this.scrollOffset;
                if (i < offset) {
                    for (int steps = 0; steps < offset - i; steps++) {
                        GameScreen.getInstance().keyPressed(-1);
                    }
                } else if (i > offset) {
                    for (int steps = 0; steps < i - offset; steps++) {
                        GameScreen.getInstance().keyPressed(-2);
                    }
                } else {
                    GameScreen.getInstance().keyPressed(-5);
                }
                return;
            }
        }
    }

    /**
     * Handles key input.
     */
    public final void handleKey(int key) {
        // No key is handled while a reply is pending.
        if (BattleController.awaitingReply) {
            return;
        }
        int num;
        switch (key) {
            case -1:
                // -1 moves the selection up. scrollOffset drops with it until it reaches 0, after
                // which the highlight stays in the top slot and the window scrolls up instead.
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                    if (this.scrollOffset > 0) {
                        this.scrollOffset--;
                    }
                }
                return;
            case -2:
                // -2 moves the selection down, stopping at the last entry. scrollOffset grows up
                // to visibleRows - 1; with 13 visible rows, the 13th press moves the selection to
                // 13 while the offset stays 12, so the window starts at entry 1.
                if (this.entries != null && this.selectedIndex < this.entries.length - 1) {
                    this.selectedIndex++;
                    if (this.scrollOffset < this.visibleRows - 1) {
                        this.scrollOffset++;
                    }
                }
                return;
            case -5:
            case -6: // left soft key
                // Select and the left soft key open a menu that depends on the mode. Mode 0 opens
                // its menu even when no list is loaded, while modes 1, 2 and 4 need entries to be
                // present.
                if (this.mode == 0) {
                    GameScreen screen = GameScreen.getInstance();
                    screen.overlay.show(new String[]{
                            "(1) Открыть",
                            "(2) Чат",
                            "(3) Друзья",
                            "(4) Группа",
                            "(5) в банде",
                            "(6) Qiecuo",
                            "(7) Торговля",
                            "(8) Hayashi",
                            "(9) Шоу Ту"
                    }, (byte) 15, false, true);
                } else if (this.mode == 1) {
                    if (this.entries != null) {
                        GameScreen screen = GameScreen.getInstance();
                        screen.overlay.show(new String[]{
                                "(1) Глаз в небе",
                                "(2) Jiaozhen",
                                "(3) Удалить"
                        }, (byte) 40, false, true);
                    }
                } else if (this.mode == 2) {
                    if (this.entries != null) {
                        GameScreen screen = GameScreen.getInstance();
                        screen.overlay.show(new String[]{
                                "(1) Открыть",
                                "(2) отменить",
                                "(3) жалобы"
                        }, (byte) 41, false, true);
                    }
                } else if (this.mode == 3) {
                    if (this.entries != null) {
                        // Mode 3 opens no menu and instead calls requestTimeJump with the selected
                        // entry's id.
                        GameScreen.getInstance().requestTimeJump(this.entries[this.selectedIndex].id);
                    }
                } else if (this.mode == 4 && this.entries != null) {
                    GameScreen screen = GameScreen.getInstance();
                    screen.overlay.show(new String[]{
                            "(1) Открыть",
                            "(2) Электронная почта",
                            "(3) в банде",
                            "(4) Телепорт",
                            "(5) Группа",
                            "(6) Чат",
                            "(7) Hayashi",
                            "(8) Shou Ту"
                    }, (byte) 50, false, true);
                }
                return;
            case -7: // right soft key
                // The right soft key clears the trade screen and returns to state 30 in every
                // mode.
                GameScreen.getInstance().clearTradeScreen();
                GameScreen.getInstance().changeState((byte) 30);
                return;
            case 48: // "0"
                // Key 48 jumps to the tenth row, but only in mode 3 with exactly ten entries;
                // scrollOffset is not adjusted.
                if (this.mode == 3 && this.entries != null && this.entries.length == 10) {
                    this.selectedIndex = 9;
                }
                return;
            default:
                num = key;
                break;
        }
        // digit keys 1-9 select a row directly in mode 3
        if (num >= 49 && num <= 57 && this.mode == 3) {
            // Digit keys map to zero-based rows, so 49 selects row 0 and 57 selects row 8;
            // out-of-range digits are ignored and scrollOffset is left as is.
            int idx = key - 48 - 1;
            System.out.println("num:" + idx);
            if (this.entries != null && idx < this.entries.length) {
                this.selectedIndex = idx;
            }
        }
    }

    /**
     * Handles actions from the option menu.
     */
    public final void handleMenuAction(int action) {
        // Does nothing when no list is loaded, the selection is past the end, or the selected slot
        // is null.
        if (this.entries == null
            || this.selectedIndex >= this.entries.length
            || this.entries[this.selectedIndex] == null) {
            return;
        }
        switch (action) {
            case 0:
                sendFriendRequest();
                break;
            case 1:
                String[] inviteData = new String[3];
                // The compose data holds the recipient name, a subject line built around the
                // player's own name, and the recipient id as decimal text.
                inviteData[0] = this.entries[this.selectedIndex].name;
                inviteData[1] = "Получение друзья [" + this.gameControl.player.name + "] Письмо";
                inviteData[2] = Long.toString(this.entries[this.selectedIndex].id);
                this.gameControl.getMailScreen().initCompose(inviteData);
                // The screen switches to state 51 before the trade screen is cleared.
                this.gameControl.changeState((byte) 51);
                this.gameControl.clearTradeScreen();
                break;
            case 2:
                sendBlockAction();
                break;
            case 3:
                GameScreen.getInstance().requestTimeJump(this.entries[this.selectedIndex].id);
                break;
            case 4:
                sendInviteAction();
                break;
            case 5:
                openChat();
                break;
            case 6:
                sendKickAction();
                break;
            case 7:
                sendLeaveAction();
                break;
        }
    }

    /**
     * Handles a two-option menu choice for the selected entry.
     */
    public final void handleRequestAction(int action) {
        // Has no bounds check, so entries must be loaded and the selection valid. Action 0 sends
        // request 10211 and waits for the reply; action 1 calls requestTimeJump with the selected
        // id.
        if (action == 0) {
            this.pendingPacket = GameController.newPacket(10211);
            this.pendingPacket.writeLong(this.entries[this.selectedIndex].id);
            GameScreen.getInstance().game.send(this.pendingPacket);
            BattleController.awaitingReply = true;
        } else if (action == 1) {
            GameScreen.getInstance().requestTimeJump(this.entries[this.selectedIndex].id);
        }
    }

    /**
     * Handles option menu actions for the selected entry.
     */
    public final void handleEyeAction(int action) {
        switch (action) {
            case 0:
                if (this.entries == null
                    || this.selectedIndex >= this.entries.length
                    || this.entries[this.selectedIndex] == null) {
                    return;
                }
                // This case only shows a confirmation box with id 40 and sends no packet.
                this.gameControl.messageBox.show("Теплые советы", "Решение о применении глаза в небо, чтобы отправить?", (byte) 40);
                break;
            case 1:
                if (this.entries != null
                    && this.selectedIndex < this.entries.length
                    && this.entries[this.selectedIndex] != null) {
                    openChat();
                }
                break;
            case 2:
                if (this.entries != null
                    && this.selectedIndex < this.entries.length
                    && this.entries[this.selectedIndex] != null) {
                    // Sends request 10484 with the selected id and blocks input until the reply
                    // arrives.
                    this.pendingPacket = GameController.newPacket(10484);
                    this.pendingPacket.writeLong(this.entries[this.selectedIndex].id);
                    GameScreen.getInstance().game.send(this.pendingPacket);
                    BattleController.awaitingReply = true;
                }
                break;
        }
    }

    /**
     * Sends request 10485 for the selected entry.
     */
    public final void handleKeyAll() {
        // Has no bounds check, so entries must be loaded and the selection valid before this is
        // called.
        this.pendingPacket = GameController.newPacket(10485);
        this.pendingPacket.writeLong(this.entries[this.selectedIndex].id);
        GameScreen.getInstance().game.send(this.pendingPacket);
        BattleController.awaitingReply = true;
    }

    /**
     * Handles option menu actions for the selected entry.
     */
    public final void handleFriendAction(int action) {
        switch (action) {
            case 0:
                if (this.entries == null
                    || this.selectedIndex >= this.entries.length
                    || this.entries[this.selectedIndex] == null) {
                    return;
                }
                sendFriendRequest();
                break;
            case 1:
                if (this.entries == null
                    || this.selectedIndex >= this.entries.length
                    || this.entries[this.selectedIndex] == null) {
                    return;
                }
                // Sends request 10423 with the selected id and waits for the reply.
                this.pendingPacket = GameController.newPacket(10423);
                this.pendingPacket.writeLong(this.entries[this.selectedIndex].id);
                GameScreen.getInstance().game.send(this.pendingPacket);
                BattleController.awaitingReply = true;
                break;
            case 2:
            {
                // Opens the shared input form in kind 7 with no payload; no entry needs to be
                // selected.
                InputForm form = this.gameControl.game.ui;
                form.configure("Звоните ГМ", (byte) 7, null);
                break;
            }
        }
    }

    /**
     * Handles actions from the member list menu.
     * Every action except the first is refused when the selected entry is the player.
     */
    public final void handleEntryAction(int action) {
        // Does nothing when no list is loaded, the selection is past the end, or the selected slot
        // is null.
        if (this.entries == null
            || this.selectedIndex >= this.entries.length
            || this.entries[this.selectedIndex] == null) {
            return;
        }
        // An entry with the player's own id is the player, and every action except 0 is refused
        // for it.
        if (action > 0 && this.entries[this.selectedIndex].id == this.gameControl.player.id) {
            this.gameControl.messageBox.show(null, "Не может выполнять эту операцию самостоятельно.", (byte) 19);
            return;
        }
        switch (action) {
            case 0:
                sendFriendRequest();
                break;
            case 1:
                openChat();
                break;
            case 2:
                // Identifies the target by name rather than id, preceded by a byte of 1, and does
                // not set the waiting flag.
                this.pendingPacket = GameController.newPacket(10417);
                this.pendingPacket.writeByte((byte) 1);
                this.pendingPacket.writeString(this.entries[this.selectedIndex].name);
                this.gameControl.game.send(this.pendingPacket);
                break;
            case 3:
                sendInviteAction();
                break;
            case 4:
                sendBlockAction();
                break;
            case 5:
                // Sends 10616 with the selected id and leaves to state 30 at once, without waiting
                // for a reply.
                this.pendingPacket = GameController.newPacket(10616);
                this.pendingPacket.writeLong(this.entries[this.selectedIndex].id);
                this.gameControl.game.send(this.pendingPacket);
                this.gameControl.changeState((byte) 30);
                this.gameControl.clearTradeScreen();
                break;
            case 6:
                this.pendingPacket = GameController.newPacket(10908);
                this.pendingPacket.writeLong(this.entries[this.selectedIndex].id);
                this.gameControl.game.send(this.pendingPacket);
                // Sets the battle caption to fixed text around the target's name before leaving to
                // state 30.
                this.gameControl.battle.setCaption(
                    "Игроки были" + this.entries[this.selectedIndex].name + "Выпускается в");
                this.gameControl.changeState((byte) 30);
                this.gameControl.clearTradeScreen();
                break;
            case 7:
                sendKickAction();
                break;
            case 8:
                sendLeaveAction();
                break;
        }
    }

    /************************************************************************
     * Helper methods
     ***********************************************************************/

    private void sendFriendRequest() {
        // Sets the waiting flag before switching to state 48, so the waiting indicator is active
        // when the next screen draws.
        Packet packet = GameController.newPacket(10443);
        packet.writeLong(this.entries[this.selectedIndex].id);
        this.gameControl.game.send(packet);
        BattleController.awaitingReply = true;
        this.gameControl.changeState((byte) 48);
        this.gameControl.clearTradeScreen();
    }

    private void openChat() {
        // Packs the chat payload as ["2", id as text, name] and opens the shared input form in
        // kind 8.
        String[] dlgData = new String[3];
        dlgData[0] = Integer.toString(2);
        dlgData[1] = String.valueOf(this.entries[this.selectedIndex].id);
        dlgData[2] = this.entries[this.selectedIndex].name;
        this.gameControl.game.ui.configure("Режим чата...", (byte) 8, dlgData);
    }

    private void sendInviteAction() {
        // Sends only the selected id and sets no waiting flag, so input stays live;
        // sendBlockAction follows the same pattern.
        Packet packet = GameController.newPacket(10426);
        packet.writeLong(this.entries[this.selectedIndex].id);
        this.gameControl.game.send(packet);
    }

    private void sendBlockAction() {
        Packet packet = GameController.newPacket(10464);
        packet.writeLong(this.entries[this.selectedIndex].id);
        this.gameControl.game.send(packet);
    }

    private void sendKickAction() {
        // Sends the selected id, then returns to state 30 and clears the trade screen without
        // waiting for a reply; sendLeaveAction does the same with request 10448.
        Packet packet = GameController.newPacket(10447);
        packet.writeLong(this.entries[this.selectedIndex].id);
        this.gameControl.game.send(packet);
        this.gameControl.changeState((byte) 30);
        this.gameControl.clearTradeScreen();
    }

    private void sendLeaveAction() {
        Packet packet = GameController.newPacket(10448);
        packet.writeLong(this.entries[this.selectedIndex].id);
        this.gameControl.game.send(packet);
        this.gameControl.changeState((byte) 30);
        this.gameControl.clearTradeScreen();
    }
}
