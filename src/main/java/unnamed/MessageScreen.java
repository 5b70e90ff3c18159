/*
 * Runs a server-driven dialogue screen. onResponse parses a reply into a flat MenuItem array: body
 * text lines come first with id -1, and each option is wrapped into lines that share a group
 * number. paint draws visibleRows of them and, on touch devices, rebuilds one tap rectangle per
 * option group. Key and touch handlers move the selection and send choices back as packet 10101
 * carrying the player id, an option id and a string. Key input is ignored while
 * BattleController.awaitingReply is set or items is null.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;

public final class MessageScreen {
    /**
     * Index in items of the highlighted line; select and the star key act on it.
     */
    private int selectedIndex;
    /**
     * Screen row, from 0 to visibleRows - 1, where the selected line is drawn; paint starts at
     * selectedIndex - scrollOffset + extraLines.
     */
    private int scrollOffset;
    /**
     * Index of the first option line, which is also that option's group number; it equals the body
     * line count when options exist and is 0 when none do.
     */
    private int groupStart;
    /**
     * Extra rows the view is pushed down so that a multi-line option selected on the bottom row
     * shows in full.
     */
    private int extraLines;
    private String header;
    private String body;
    private MenuItem[] items;
    /**
     * Choice id from the last dialogue; -1 makes Back close the screen, and any other value is
     * sent as the Back reply.
     */
    private byte replyId = -1;
    /**
     * The choice that opened the current dialogue; resendPending repeats it.
     */
    private byte targetId = 0;
    private byte lastId = 0;
    /**
     * Rows that fit in the message panel, computed on the first dialogue and then kept.
     */
    private int visibleRows = 0;
    /**
     * Index into netButtons of the selected option's rectangle, set while painting.
     */
    private int focusedGroup = 0;
    /**
     * Only a type 3 response sets this; every response clears it first.
     */
    private boolean sendPending;

    public final void onKeyAction(int key) {
        if (BattleController.awaitingReply || items == null) {
            return;
        }
        switch (key) {
            case -1: // UP
                if (selectedIndex > 0) {
                    if (selectedIndex == groupStart) {
                        // At the first option, Up first scrolls hidden body lines into view, e.g.
                        // selectedIndex 3, scrollOffset 1 and five rows give scrollOffset 2. Once
                        // selectedIndex equals scrollOffset the body is fully shown and Up does
                        // nothing.
                        if (selectedIndex - scrollOffset == 0) {
                            break;
                        }
                        if (selectedIndex - scrollOffset > 0 && scrollOffset < visibleRows - 1) {
                            scrollOffset++;
                            break;
                        }
                    }
                    // Inside the body, Up pages: the selection jumps to the line above the top row
                    // (or stays at 0), and that line becomes row 0.
                    if (selectedIndex <= groupStart && scrollOffset > 0) {
                        selectedIndex -= scrollOffset;
                        if (selectedIndex > 0) {
                            selectedIndex--;
                        }
                        scrollOffset = 0;
                        break;
                    }
                    selectedIndex--;
                    if (scrollOffset > 0) {
                        scrollOffset--;
                    }
                    // Clearing the tap rectangles makes the next paint rebuild them for the new
                    // window.
                    GameScreen.getInstance().netButtons = null;
                }
                break;
            case -2: // DOWN
                if (selectedIndex < items.length - 1) {
                    // Down moves only from a body line or from an option outside the last group;
                    // otherwise the selection stays put.
                    boolean detailedItem = items[selectedIndex].id == -1;
                    if (!detailedItem) {
                        for (int i = selectedIndex + 1; i < items.length; i++) {
                            if (items[selectedIndex].group != items[i].group) {
                                detailedItem = true;
                                break;
                            }
                        }
                    }
                    if (detailedItem) {
                        // In the body, Down pages by the rows left below the selection but stops
                        // at the first option. E.g. five rows, selectedIndex 0, scrollOffset 0 and
                        // groupStart 8 give selectedIndex 4 on row 4.
                        if (selectedIndex < groupStart && scrollOffset < visibleRows - 1) {
                            if (selectedIndex + (visibleRows - 1 - scrollOffset) < groupStart) {
                                selectedIndex += visibleRows - 1 - scrollOffset;
                                scrollOffset = visibleRows - 1;
                            } else {
                                scrollOffset += groupStart - selectedIndex;
                                selectedIndex = groupStart;
                            }
                            break;
                        } else {
                            selectedIndex++;
                            if (scrollOffset < visibleRows - 1) {
                                scrollOffset++;
                            }
                        }
                    }
                    GameScreen.getInstance().netButtons = null;
                }
                break;
            case -7: // back
                // Unlike sendReply this keeps items, so the old list stays drawn while the answer
                // is awaited.
                if (replyId == -1) {
                    closeMessages();
                } else {
                    GameScreen screen = GameScreen.getInstance();
                    Packet packet = GameController.newPacket(10101);
                    packet.writeInt(screen.battle.playerId);
                    packet.writeByte(replyId);
                    packet.writeString("");
                    screen.game.send(packet);
                    lastId = replyId;
                    BattleController.awaitingReply = true;
                }
                break;
            case -6: // select
            case -5:
                // Only option lines carry an id of 0 or more; body lines use -1.
                if (selectedIndex >= 0 && selectedIndex < items.length && items[selectedIndex].id >= 0) {
                    sendReply(items[selectedIndex], "");
                }
                break;
            case 42: // *
                // The star key works only when the option's status has an action label, and it
                // sends "*" as the text.
                if ((selectedIndex >= 0 && selectedIndex < items.length)
                        && (items[selectedIndex].id >= 0)
                        && (getActionLabel(selectedStatus()) != null)) {
                    sendReply(items[selectedIndex], "*");
                }
                break;
            case 49: // number keys 1-9 pick an option group
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                // Key 1 maps to group groupStart, the first option; the scan finds that group's
                // first line and sends its id.
                int group = key - 49 + groupStart;
                if (group >= 0 && group < items.length) {
                    for (int i = group; i < items.length; i++) {
                        if (items[i].group == group) {
                            if (items[i].id >= 0) {
                                sendReply(items[i], "");
                            }
                            break;
                        }
                    }
                    GameScreen.getInstance().netButtons = null;
                }
                break;
        }
        // Repeating Up while the selection sits on a continuation line leaves it on the first line
        // of an option group; the recursion stops at index 0 or at a group boundary.
        if (key == -1) {
            extraLines = 0;
            if (selectedIndex > 0 && items[selectedIndex].group == items[selectedIndex - 1].group) {
                onKeyAction(key);
            }
        }
        if (key == -2) {
            extraLines = 0;
            if (selectedIndex > 0 && selectedIndex < items.length - 1
                    && items[selectedIndex].group == items[selectedIndex - 1].group) {
                onKeyAction(key);
            }
            // On the bottom row, a three-line option sets extraLines to 2, which moves the window
            // two rows so all its lines are visible.
            if (scrollOffset == visibleRows - 1 && items[selectedIndex].lineCount > 1) {
                extraLines = items[selectedIndex].lineCount - 1;
            }
        }
    }

    /**
     * Sends the option id and text as packet 10101, then clears items so input stops and paint
     * shows the waiting indicator until onResponse builds a new list. A null item closes the
     * screen instead.
     */
    private void sendReply(MenuItem item, String str) {
        if (item == null) {
            closeMessages();
            return;
        }
        GameScreen screen = GameScreen.getInstance();
        Packet packet = GameController.newPacket(10101);
        packet.writeInt(screen.battle.playerId);
        packet.writeByte(item.id);
        packet.writeString(str);
        screen.game.send(packet);
        lastId = item.id;
        items = null;
        BattleController.awaitingReply = true;
    }

    /**
     * The action button acts as the star key. A tap on another option's rectangle replays one Up
     * or Down press per group of distance, because each press moves a whole group. A tap on the
     * focused option presses select.
     */
    public final void onTouch(int px, int py) {
        if (Draw.inRect(px, py,
                Layout.buttons[1][0], Layout.buttons[1][1],
                Layout.buttons[1][2], Layout.buttons[1][3])) {
            onKeyAction(42);
            return;
        }
        GameScreen screen = GameScreen.getInstance();
        for (int i = 0; i < screen.netButtons.length; i++) {
            if (Draw.inRect(px, py,
                    screen.netButtons[i][0], screen.netButtons[i][1],
                    screen.netButtons[i][2], screen.netButtons[i][3])) {
                if (i < focusedGroup) {
                    for (int u = 0; u < focusedGroup - i; u++) {
                        GameScreen.getInstance().keyPressed(-1);
                    }
                    return;
                } else if (i > focusedGroup) {
                    for (int u = 0; u < i - focusedGroup; u++) {
                        GameScreen.getInstance().keyPressed(-2);
                    }
                    return;
                } else {
                    GameScreen.getInstance().keyPressed(-5);
                }
                return;
            }
        }
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        int width = GameScreen.getScreenWidth();
        int y = 0;
        byte rowH = Layout.lineHeight;
        Draw.drawPanel(0, y, width, rowH, ImageStore.menuBlank,
                0, 0, (ImageStore.menuBlank).getWidth(), (ImageStore.menuBlank).getHeight(), graphics);
        if (header != null && !header.equals("")) {
            graphics.setColor(6099336);
            graphics.drawString(header, 8, 0 + 1, Graphics.LEFT | Graphics.TOP);
        }
        y += rowH;
        // Panel height is the screen minus the header row and the soft-key strip; onResponse
        // divides the same amount by lineHeight to get visibleRows.
        int ho = GameScreen.getScreenHeight() - y - ((ImageStore.menuWord2).getHeight() + 6);
        Draw.drawPanel(0, y, width, ho, ImageStore.messageBlank,
                0, 0, (ImageStore.messageBlank).getWidth(), (ImageStore.messageBlank).getHeight(), graphics);
        graphics.setColor(0);
        y += 6;
        int firstIndex;
        // E.g. selectedIndex 6, scrollOffset 4 and extraLines 2 start the window at item 4;
        // negative results clamp to 0.
        if ((firstIndex = selectedIndex - scrollOffset + extraLines) < 0) {
            firstIndex = 0;
        }
        GameScreen screen = GameScreen.getInstance();
        int netItemIndex = 0;
        boolean flag = false;
        // On touch screens the rectangles are rebuilt only after something has cleared them. This
        // pass counts the distinct option groups in the window to size the array, and the drawing
        // loop then fills one rectangle per group at its first visible line.
        if (screen.netButtons == null) {
            if (GameScreen.hasPointerEvents) {
                flag = true;
                netItemIndex = 0;
                byte i = -1;
                for (int item = firstIndex; items != null && item < firstIndex + visibleRows && item < items.length; item++) {
                    if (item >= groupStart && items[item].id != -1) {
                        if (i != items[item].group) {
                            netItemIndex++;
                        }
                        i = items[item].group;
                    }
                }
                screen.netButtons = new int[netItemIndex][4];
                netItemIndex = 0;
                focusedGroup = 0;
            }
        }
        byte group = -1;
        for (int u = firstIndex; items != null && u < firstIndex + visibleRows && u < items.length; u++) {
            if (items[u].id != -1) {
                if (u == selectedIndex) {
                    // The highlight covers all of the option's wrapped lines.
                    Draw.drawHighlight(21, y, width - 30,
                            Layout.lineHeight * items[u].lineCount - 2, graphics);
                    Draw.drawPointer(6, y + 3, graphics);
                    graphics.setColor(0);
                }
                if (u >= groupStart && flag && group != items[u].group) {
                    if (u == selectedIndex) {
                        focusedGroup = netItemIndex;
                    }
                    screen.netButtons[netItemIndex][0] = 21;
                    screen.netButtons[netItemIndex][1] = y;
                    screen.netButtons[netItemIndex][2] = width - 30;
                    screen.netButtons[netItemIndex][3] = Layout.lineHeight * items[u].lineCount - 2;
                    group = items[u].group;
                    netItemIndex++;
                }
            }
            // Body lines sit at x 10, while option lines are indented to 25 beside the pointer.
            if (items[u].id == -1) {
                Draw.drawText(items[u].text, 10, y, 0, graphics);
            } else {
                Draw.drawText(items[u].text, 25, y, 0, graphics);
            }
            String statusStr;
            // Only an option's last line has a status, so the label is drawn once, right-aligned.
            if ((statusStr = getStatusText(items[u].status)) != null) {
                graphics.drawString(statusStr, width - 12 - Layout.font.stringWidth(statusStr),
                        y, Graphics.LEFT | Graphics.TOP);
            }
            y += Layout.lineHeight;
        }
        if (items != null && visibleRows < items.length) {
            // The bar shows the selected group out of the group count, which is the last group
            // plus one.
            Draw.drawScrollBar(0 + width - 8, Layout.lineHeight + 8, 7, ho - 16,
                    items[selectedIndex].group, items[items.length - 1].group + 1, graphics);
        }
        if (items != null && selectedIndex >= 0 && selectedIndex < items.length
                && items[selectedIndex].id >= 0 && getActionLabel(selectedStatus()) != null) {
            Draw.drawOutlined(getActionLabel(selectedStatus()), width >> 1,
                    GameScreen.getScreenHeight() - Layout.lineHeight + 2, 11023619, 16777215, 17, graphics);
        }
        if (items == null) {
            Draw.drawWaiting(null, graphics);
        }
        // The left soft key is offered only while an option line is selected.
        if (items != null && selectedIndex >= 0 && selectedIndex < items.length
                && items[selectedIndex].id >= 0) {
            Draw.drawSoftKeys("OK", "\u041d\u0430\u0437\u0430\u0434", graphics);
        } else {
            Draw.drawSoftKeys(null, "\u041d\u0430\u0437\u0430\u0434", graphics);
        }
    }

    public final void onResponse(Packet vector) {
        // Any response ends the wait, so key input resumes.
        BattleController.awaitingReply = false;
        byte type = (vector).readByte();
        boolean hasInline;
        // An optional inline message is shown before the type is handled.
        if (hasInline = (vector).readBoolean()) {
            GameScreen.getInstance().messageBox.show(null, (vector).readString(), (byte) 15);
        }
        sendPending = false;
        switch (type) {
            case 3:
                sendPending = true;
                // A type 3 reply resends the stored choice at once, unless an inline message was
                // shown; in that case resendPending has to be called later.
                if (!hasInline) {
                    resendPending();
                }
                break;
            case 2:
                items = null;
                closeMessages();
                break;
            case 1:
                MenuItem menuItem;
                // Remembers which choice led here so that a resend repeats it; the packet then
                // carries replyId, header, body and the option count.
                targetId = lastId;
                replyId = (vector).readByte();
                header = (vector).readString();
                body = (vector).readString();
                // Body lines are added to this option count below; because the sum is stored in a
                // byte, it wraps above 127.
                byte extraItems = (vector).readByte();
                GameScreen screen = GameScreen.getInstance();
                // With no options and no Back reply, the body is shown as an alert and the screen
                // closes.
                if (extraItems == 0 && replyId == -1) {
                    screen.battle.showAlert(screen.battle.player.name, body);
                    closeMessages();
                    return;
                }
                // State 40 is the one closeMessages leaves when the dialogue ends.
                screen.changeState((byte) 40);
                if (visibleRows == 0) {
                    visibleRows = (GameScreen.getScreenHeight() - Layout.lineHeight - ((ImageStore.menuWord2).getHeight() + 6)) / Layout.lineHeight;
                }
                String[] bodyLines = null;
                if (body != null && !body.equals("")) {
                    bodyLines = Draw.wrapText(body, GameScreen.getScreenWidth() - 20,
                            Layout.font);
                    extraItems += bodyLines.length;
                }
                Vector menuItems = new Vector();
                groupStart = -1;
                // Indexes below the body line count become body lines. Each later index reads one
                // option as text, id and status, in that order, and wraps it into lines that share
                // group ii.
                for (int ii = 0; ii < extraItems; ii++) {
                    if (bodyLines != null && ii < bodyLines.length) {
                        menuItem = new MenuItem();
                        menuItem.text = bodyLines[ii];
                        menuItem.id = -1;
                        menuItem.status = -1;
                        menuItem.group = (byte) ii;
                        menuItems.addElement(menuItem);
                        continue;
                    }
                    if (groupStart == -1) {
                        groupStart = ii;
                    }
                    String text = (vector).readString();
                    byte id = (vector).readByte();
                    byte status = (vector).readByte();
                    String[] lines = Draw.wrapText(text, GameScreen.getScreenWidth() - 35,
                            Layout.font);
                    for (int i2 = 0; i2 < lines.length; i2++) {
                        menuItem = new MenuItem();
                        menuItem.text = lines[i2];
                        menuItem.id = id;
                        // Only the last line keeps the status, which both paint and selectedStatus
                        // depend on.
                        if (i2 < lines.length - 1) {
                            menuItem.status = -1;
                        } else {
                            menuItem.status = status;
                        }
                        menuItem.lineCount = (byte) lines.length;
                        menuItem.group = (byte) ii;
                        menuItems.addElement(menuItem);
                    }
                }
                items = new MenuItem[menuItems.size()];
                for (int i = 0; i < menuItems.size(); i++) {
                    items[i] = (MenuItem) menuItems.elementAt(i);
                }
                if (groupStart == -1) {
                    groupStart = 0;
                }
                selectedIndex = scrollOffset = Math.min(groupStart, visibleRows - 1);
                extraLines = 0;
                break;
        }
    }

    /**
     * Does nothing unless the last response was type 3; otherwise it sends targetId with empty
     * text and waits, as sendReply does.
     */
    public final void resendPending() {
        if (sendPending) {
            GameScreen screen = GameScreen.getInstance();
            Packet packet = GameController.newPacket(10101);
            (packet).writeInt(screen.battle.playerId);
            (packet).writeByte(targetId);
            (packet).writeString("");
            screen.game.send(packet);
            items = null;
            BattleController.awaitingReply = true;
        }
    }

    /**
     * Leaves state 40 for 30 only while still in 40, and always drops coverScreen.
     */
    private static void closeMessages() {
        GameScreen screen = GameScreen.getInstance();
        if (GameScreen.getState() == 40) {
            screen.changeState((byte) 30);
        }
        screen.coverScreen = null;
    }

    /**
     * Maps statuses 0 to 2 to labels; any other value returns null, and paint then draws no label.
     */
    private static String getStatusText(byte status) {
        switch (status) {
            case 0:
                return "(\u041a\u043e\u0442\u043e\u0440\u0430\u044f \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u0434\u043e\u0441\u0442\u0443\u043f\u043d\u0430)";
            case 1:
                return "(\u0417\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u043e)";
            case 2:
                return "(Unfinished)";
            default:
                return null;
        }
    }

    /**
     * Only statuses 0 and 2 have an action; null disables the star key and the bottom label.
     */
    private static String getActionLabel(byte action) {
        switch (action) {
            case 0:
                return "\u041f\u0440\u0438\u043d\u044f\u0442\u044c (*)";
            case 2:
                return "Give Up (*)";
        }
        return null;
    }

    /**
     * Status of the selected option, taken from the last line of its group.
     */
    private byte selectedStatus() {
        // E.g. an option on items 4 to 6 selected at 4 returns items[6].status; callers check
        // items before calling.
        int last = selectedIndex;
        while (last + 1 < items.length && items[last + 1].group == items[selectedIndex].group) {
            last++;
        }
        return items[last].status;
    }
}
