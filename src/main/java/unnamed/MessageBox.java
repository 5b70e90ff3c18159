/*
 * Shows one modal dialog at a time, centered on the screen, with optional heading lines, a wrapped
 * message or a selectable list, and OK/cancel labels. Any request that arrives while a box is
 * visible is queued, and close() replays the oldest one. The type byte picks the labels in
 * layout(), the action handleKey() takes, and timed auto-closing in paint(). layout() resets the
 * touch map, and the next paint() rebuilds it if the screen has pointer events. handlePointer()
 * turns taps into key presses sent through GameScreen, and a countdown box sends its yes/no answer
 * in packet 11030.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameLogic;
import cn.jalbevik.spacetime.control.GameScreen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MessageBox - Displays a centered dialog box with title, message, and OK/Cancel buttons.
 */
public final class MessageBox {

    /**
     * -1 until the first show call sets it; it chooses the labels, the key action and the
     * auto-close rule.
     */
    private byte type = -1;
    private boolean visible = false;
    /**
     * Heading lines drawn above the body; null means the box has no heading.
     */
    private String[] messageLines = null;
    /**
     * Body rows: either the wrapped message or the caller's list. close() sets it to null, so it
     * is non-null exactly while a box is visible.
     */
    private String[] items = null;
    private int boxX, boxY, boxWidth, boxHeight;
    /**
     * Number of body rows that fit in the box, computed by layout().
     */
    private int visibleCount = 0;
    /**
     * selected is the absolute item index; scrollOffset is the row the selection occupies inside
     * the visible window, so the first drawn item is selected - scrollOffset.
     */
    private int selected, scrollOffset;
    /**
     * Counts paint calls since layout(); the auto-closing types compare it to their frame limit.
     */
    private int tick = 0;
    private String okLabel, cancelLabel;
    private boolean isList = false;
    /**
     * Touch rectangles {x, y, w, h}: slot 0 OK, slot 1 cancel, slots 2 and 3 the upper and lower
     * halves of the scroll bar, then one slot per visible row.
     */
    private int[][] hitAreas = null;
    /**
     * FIFO queue of PendingBox requests that arrived while a box was visible.
     */
    private Vector pending = new Vector();
    /**
     * Echoed back to the server by sendChoice() so the reply matches its request.
     */
    private byte requestType = 0;
    /**
     * Answer sent when the countdown runs out; paint() also draws it in red.
     */
    private boolean defaultYes = true;
    /**
     * 0 means no countdown; getRemainingSeconds() returns -1 in that case.
     */
    private long startTime = 0;
    private long endTime = 0;

    public MessageBox() {
        // Width is five sixths of the screen, e.g. 240 - 40 = 200, and boxX = (240 - 200) / 2 = 20
        // centers it. Every instance shares the static background image field.
        boxWidth = GameScreen.getScreenWidth() - (GameScreen.getScreenWidth() / 6);
        boxX = (GameScreen.getScreenWidth() - boxWidth) >> 1;
        ImageStore.messageBlank2 = ImageStore.loadDrawing("/image/messageblank2.png");
    }

    public final boolean isVisible() { return this.visible; }
    public final byte getType() { return this.type; }

    /** Show a simple message box */
    public final void show(String title, String message, byte type) {
        // The current box stays on screen, and this one is stored so that close() can show it
        // later.
        if (this.visible) {
            this.pending.addElement(new PendingBox(title, message, type));
            return;
        }
        // A heading gets the wider wrap width because paint() draws multi-line headings at boxX +
        // 7, leaving 7 pixels on each side.
        if (title != null)
            messageLines = Draw.wrapText(title, boxWidth - 14, Layout.font);
        else
            messageLines = null;

        // Body text is wrapped 30 pixels narrower than the box and drawn at boxX + 15.
        items = Draw.wrapText(message, boxWidth - 30, Layout.font);
        this.type = type;
        isList = false;
        layout();
    }

    /** Show a list-style message box */
    public final void showList(String title, String[] items, byte type) {
        if (this.visible) {
            this.pending.addElement(new PendingBox(title, items, type));
            return;
        }
        // List headings wrap at the same narrow width as the body.
        if (title != null)
            messageLines = Draw.wrapText(title, boxWidth - 30, Layout.font);
        else
            messageLines = null;

        // The caller's array is kept as given and read on every paint.
        this.items = items;
        this.type = type;
        isList = true;
        layout();
    }

    /** Show a dialog with an optional countdown */
    public final void showReport(byte requestType, int timeoutSeconds, String message, String okButton, String cancelButton, boolean defaultValue, byte type) {
        if (this.visible) {
            pending.addElement(new PendingBox(requestType, timeoutSeconds, message, okButton, cancelButton, defaultValue, type));
            return;
        }
        // The heading here only reserves one line of height and shows the start value. When the
        // type is 52, paint() draws the same prefix with the live remaining seconds instead.
        if (timeoutSeconds != 0) {
            messageLines = Draw.wrapText("\u041E\u0431\u0440\u0430\u0442\u043D\u044B\u0439 \u043E\u0442\u0441\u0447\u0435\u0442:" + timeoutSeconds, boxWidth - 14, Layout.font);
            startTime = System.currentTimeMillis();
            endTime = System.currentTimeMillis() + (long)(timeoutSeconds * 1000);
        } else {
            messageLines = null;
            startTime = 0L;
            endTime = 0L;
        }
        // Everything after layout() in this method sees the reset selection and the cleared touch
        // map.
        items = Draw.wrapText(message, boxWidth - 30, Layout.font);
        this.type = type;
        isList = false;
        this.requestType = requestType;
        this.defaultYes = defaultValue;
        layout();
        // Assigned after layout() because layout() overwrites both labels from the type table;
        // this order lets the caller's labels win.
        okLabel = okButton;
        cancelLabel = cancelButton;
    }

    /** Send choice response to server */
    private void sendChoice(boolean choice) {
        // Payload is the request type byte followed by the yes/no boolean.
        Packet packet = GameController.newPacket(11030);
        packet.writeByte(requestType);
        packet.writeBoolean(choice);
        GameScreen.getInstance().game.send(packet);
    }

    /** Get remaining seconds for countdown display */
    private int getRemainingSeconds() {
        // Returns whole seconds rounded down. For example, 2500 ms left gives 2, and anything
        // under 1000 ms gives 0, which is the value paint() treats as expiry.
        if (startTime == 0L) return -1;
        if (System.currentTimeMillis() > endTime) return 0;
        return (int)(endTime - System.currentTimeMillis()) / 1000;
    }

    /** Calculate box layout and pick the button labels for the type */
    private void layout() {
        // Setting this to null makes the next paint() rebuild the touch map for the new geometry.
        hitAreas = null;
        // items must be non-null here. Height is 20 pixels of padding plus one line per body row
        // and heading line, capped at three quarters of the screen height.
        boxHeight = 20 + Layout.lineHeight * items.length;
        if (messageLines != null)
            boxHeight += Layout.lineHeight * messageLines.length;
        boxHeight = Math.min(boxHeight, GameScreen.getScreenHeight() - (GameScreen.getScreenHeight() >> 2));
        boxY = (GameScreen.getScreenHeight() - boxHeight) >> 1;
        // For example, with lineHeight 16, a 320-pixel screen, 20 items and 1 heading line, the
        // height 356 is capped at 240, and (240 - 20) / 16 - 1 gives 12 visible rows, so a scroll
        // bar appears.
        visibleCount = (boxHeight - 20) / Layout.lineHeight;
        if (messageLines != null)
            visibleCount -= messageLines.length;
        // Resetting the counters here makes every replayed pending box start at the top with a
        // fresh auto-close timer.
        visible = true;
        tick = 0;
        scrollOffset = 0;
        selected = 0;

        switch (type) {
            case 2: case 8: case 9: case 12: case 13:
            case 20: case 21: case 22: case 28: case 36:
            case 37: case 38: case 39: case 40: case 41:
            case 42: case 43: case 44: case 46: case 48:
            case 49: case 50: case 51:
                okLabel = "OK"; cancelLabel = "\u041D\u0430\u0437\u0430\u0434"; break;
            case 23: case 25:
                okLabel = "\u0421\u043E\u0433\u043B\u0430\u0441\u0435\u043D"; cancelLabel = "\u041E\u0442\u043A\u0430\u0437\u0430\u0442\u044C\u0441\u044F"; break;
            case 27:
                okLabel = "\u041F\u043E\u043B\u0443\u0447\u0438\u0442\u0435"; cancelLabel = "\u041D\u0430\u0437\u0430\u0434"; break;
            case 32:
                okLabel = "OK"; cancelLabel = "\u041F\u0440\u043E\u043F\u0443\u0441\u0442\u0438\u0442\u044C"; break;
            case 45: case 53:
                okLabel = "\u0414\u0430"; cancelLabel = "\u041D\u0435\u0442"; break;
            // With no labels, paint() draws no button row and does not enlarge the box.
            default:
                okLabel = null; cancelLabel = null; break;
        }
    }

    /** Handle a key press */
    public final void handleKey(int key) {
        GameScreen gs = GameScreen.getInstance();
        // While a box is shown items is non-null, so keys -1 and -2 are always used for scrolling
        // here and never reach the type switch.
        if (items != null && key == -1) {
            // scrollOffset falls with the selection until the selection reaches the top row of the
            // window. After that the window itself scrolls.
            if (selected > 0) { selected--; if (scrollOffset > 0) scrollOffset--; }
            return;
        }
        if (items != null && key == -2) {
            // For example, with visibleCount 3 and 5 items, four presses leave selected at 4 and
            // scrollOffset at 2, so the window shows items 2 to 4.
            if (selected < items.length - 1) { selected++; if (scrollOffset < visibleCount - 1) scrollOffset++; }
            return;
        }

        // Keys -5 and -6 act as confirm and -7 as cancel, matching the keys that handlePointer()
        // sends for the OK and cancel taps.
        switch (type) {
            case 1:
                // Any of the three keys tears down the current battle, installs a new RoleScreen
                // and resets the start-up flags. It also loads the logo if it is not loaded yet,
                // then moves the game to state 7.
                if (key == -5 || key == -6 || key == -7) {
                    GameLogic game = gs.game;
                    if (game.game.battle != null) game.game.battle.requestLeave();
                    game.game.battle = null;
                    game.game.screen = new RoleScreen();
                    game.resetState();
                    game.game.logoDone = false;
                    game.game.networkReady = false;
                    game.game.exitRequested = false;
                    if (game.game.logoSprite == null && game.game.resourceLoader != null) {
                        game.game.logoSprite = game.game.resourceLoader.load("/action/logo.d");
                        game.game.logoImage = ImageStore.loadDrawing("/image/logo.png");
                    }
                    game.game.changeState((byte)7);
                    close();
                }
                return;

            case 2:
                try {
                    // Confirm opens the game's link, and cancel quits the MIDlet. Exceptions from
                    // either are printed and the box stays open.
                    if (key == -5 || key == -6) { gs.game.openLink(); }
                    else if (key == -7) { GameLogic game2 = gs.game; GameController.getMidlet().quit(); }
                } catch (Exception ex) { ex.printStackTrace(); }
                return;

            case 3: // Account registration form
                // Confirm opens the input form with mode 1, and cancel returns to state 2.
                if (key == -5 || key == -6) {
                    gs.game.ui.configure("\u0420\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044F \u0430\u043A\u043A\u0430\u0443\u043D\u0442\u0430", (byte)1, null);
                    close();
                } else if (key == -7) { gs.changeState((byte)2); close(); }
                return;

            case 4: // Login form
                if (key == -5 || key == -6) {
                    gs.game.ui.configure("\u0412\u043E\u0439\u0442\u0438", (byte)2, null);
                    close();
                } else if (key == -7) { gs.changeState((byte)2); close(); }
                return;

            // Acts on any key except -1 and -2, because those are taken by the scrolling code
            // above.
            case 6:
                gs.changeState((byte)4);
                close();
                return;

            case 7:
                gs.changeState((byte)6);
                close();
                return;

            case 8:
                if (key == -5 || key == -6) { gs.screen.sendSelectRole(); close(); }
                else if (key == -7) { close(); }
                return;

            case 9: // Asks whether to visit the official site
                if (key == -5 || key == -6) {
                    // The box is still visible at this point, so show() only queues the new box.
                    // close() then removes it from the queue and displays it straight away.
                    show(null, "\u041B\u0438 \u0434\u043E\u0441\u0442\u0443\u043F \u043A \u043E\u0444\u0438\u0446\u0438\u0430\u043B\u044C\u043D\u043E\u043C\u0443 \u0441\u0430\u0439\u0442\u0443 \u043E \u043F\u043E\u0441\u043B\u0435\u0434\u043D\u0438\u0445 \u0441\u043E\u0431\u044B\u0442\u0438\u044F\u0445 \u0432 \u0438\u0433\u0440\u0435?", (byte)45);
                    close();
                } else if (key == -7) { close(); }
                return;

            case 10:
                gs.changeState((byte)5);
                close();
                return;

            case 11:
            case 19:
            case 47: // Server time
                // These types only display information; any of the three keys dismisses them.
                if (key == -5 || key == -6 || key == -7) close();
                return;

            // Confirm asks for the skill data with packet 10411, and cancel just closes.
            case 12:
                // awaitingReply is set before the request goes out.
                // [guess] getSkillPanel() builds the SkillPanel that reads the 20411 reply, if none exists.
                if (key == -5 || key == -6) { gs.getSkillPanel(); BattleController.awaitingReply = true; Packet packet = GameController.newPacket(10411); GameScreen.getInstance().game.send(packet); close(); }
                else if (key == -7) { close(); }
                return;

            case 13:
                if (key == -5 || key == -6) { gs.itemScreen.sendRemove(); close(); }
                else if (key == -7) { close(); }
                return;

            case 14:
                // Any of the three keys sets the battle's active2 flag before closing.
                if (key == -5 || key == -6 || key == -7) { gs.battle.active2 = true; close(); }
                return;

            case 15:
                // The box closes before the pending sends are retried; paint() does the same when
                // this type closes itself.
                if (key == -5 || key == -6 || key == -7) {
                    close();
                    if (gs.coverScreen != null) gs.coverScreen.resendPending();
                }
                return;

            case 18:
                if (key == -5 || key == -6 || key == -7) {
                    close();
                    gs.getArenaScreen();
                    Refresher.refresh();
                }
                return;

            case 20:
                if (key == -5 || key == -6) { gs.getArenaScreen().select(selected); close(); }
                else if (key == -7) { close(); }
                return;

            case 21:
                if (key == -5 || key == -6) { gs.getArenaScreen().confirm(); close(); }
                else if (key == -7) { close(); }
                return;

            case 22:
                // The packet body depends on the shop menu row: row 2 sends 0 and the item id, row
                // 3 sends 1, row 4 sends 2, and any other row sends the packet with no body.
                if (key == -5 || key == -6) {
                    Packet packet = GameController.newPacket(10905);
                    if (gs.shopMenu.selected == 2) { packet.writeByte((byte)0); packet.writeLong(gs.shopMenu.items[gs.shopMenu.itemIndex].id); }
                    else if (gs.shopMenu.selected == 3) { packet.writeByte((byte)1); }
                    else if (gs.shopMenu.selected == 4) { packet.writeByte((byte)2); }
                    gs.game.send(packet);
                    BattleController.awaitingReply = true;
                    close();
                } else { if (gs.shopMenu.selected == 3) { gs.changeState((byte)43); gs.shopMenu.cursorCol = 0; gs.shopMenu.cursorRow = 0; } else if (gs.shopMenu.selected == 2) { gs.changeState((byte)44); } close(); }
                return;

            case 23:
                // Both answers send packet 10909 with the deal status; 1 means accept and 0 means
                // refuse. Any key other than confirm counts as a refusal, which also returns to
                // state 30 and drops the deal screen.
                if (key == -5 || key == -6) {
                    Packet packet = GameController.newPacket(10909);
                    packet.writeByte((byte)1); packet.writeInt(gs.getDealScreen().dealStatus);
                    gs.game.send(packet); close();
                } else {
                    Packet packet = GameController.newPacket(10909);
                    packet.writeByte((byte)0); packet.writeInt(gs.getDealScreen().dealStatus);
                    gs.game.send(packet);
                    gs.changeState((byte)30); gs.dealScreen = null; close();
                }
                return;

            case 24:
                // Any of the three keys leaves the deal for state 30.
                if (key == -5 || key == -6 || key == -7) { gs.changeState((byte)30); gs.dealScreen = null; close(); }
                return;

            case 25:
                if (key == -5 || key == -6 || key == -7) {
                    // A reply is sent only if a last message exists; the box closes either way.
                    if (MessageQueue.lastMessage != null) {
                        Packet packet = GameController.newPacket(10819);
                        // The message timestamp is cast to an int before it is written.
                        packet.writeInt((int) MessageQueue.lastMessage.timestamp);
                        // Byte 0 accepts and also clears the battle selection, and byte 1
                        // declines.
                        if (key == -5 || key == -6) { packet.writeByte((byte)0); gs.battle.clearSelection(); } else { packet.writeByte((byte)1); }
                        gs.game.send(packet);
                    }
                    close();
                }
                return;

            case 27:
                // Confirm sends packet 10810, marks a reply as expected and switches to state 51.
                if (key == -5 || key == -6) { Packet packet = GameController.newPacket(10810); gs.game.send(packet); BattleController.awaitingReply = true; gs.changeState((byte)51); close(); } else { if (key == -7) { close(); } }
                return;

            case 28:
                if (key == -5 || key == -6) { Packet packet = GameController.newPacket(2015); gs.game.send(packet); close(); }
                else if (key == -7) { gs.changeState((byte)2); close(); }
                return;

            case 30:
                gs.battle.requestLeave();
                close();
                return;

            case 31: case 32: // Open the selected link, or continue without it
                close();
                // The box is closed first, so a message shown from this branch is not queued
                // behind the current one.
                RoleScreen roleScreen = gs.screen;
                // messageIndex counts from 1, hence the - 1 when indexing links.
                if (gs.equipItems != null && roleScreen.messageIndex <= gs.equipItems.length) {
                    String url = gs.equipItems[roleScreen.messageIndex - 1].getLink();
                    // A link that is null, empty, or the text "null" in any letter case skips
                    // straight to the next message.
                    if (url == null || url.length() < 1 || url.toLowerCase().equals("null")) {
                        roleScreen.showNextMessage();
                        return;
                    }
                    if (key == -5 || key == -6) {
                        try {
                            gs.game.openPlatformUrl(url);
                        } catch (Exception ex) {
                            // If the platform cannot open the URL, a type 11 notice is shown
                            // instead; any of the three keys dismisses it.
                            gs.messageBox.show(null, "\u041E\u0442\u043A\u0440\u043E\u0439\u0442\u0435 \u043E\u043A\u043D\u043E \u0441\u0432\u043E\u0435\u0433\u043E \u0431\u0440\u0430\u0443\u0437\u0435\u0440\u0430, \u043F\u043E\u0436\u0430\u043B\u0443\u0439\u0441\u0442\u0430, \u043F\u0440\u043E\u0432\u0435\u0440\u044C\u0442\u0435 \u043D\u0430\u0441\u0442\u0440\u043E\u0439\u043A\u0438 \u0441\u0435\u0442\u0438!", (byte)11);
                        }
                    } else {
                        roleScreen.showNextMessage();
                    }
                }
                return;

            case 34:
                close();
                return;

            case 35:
                if (key == -5 || key == -6) { gs.getMallScreen().resetTimer(); close(); }
                else if (key == -7) { close(); }
                return;

            case 36:
                if (key == -5 || key == -6) {
                    Packet packet = GameController.newPacket(10903);
                    packet.writeLong(gs.shopMenu.items[gs.shopMenu.itemIndex].id); packet.writeByte((byte)1);
                    GameScreen.getInstance().game.send(packet);
                    BattleController.awaitingReply = true; close();
                } else if (key == -7) { close(); }
                return;

            case 37:
                if (key == -5 || key == -6) {
                    // The amount comes from the shop input panel, is parsed as a decimal integer
                    // after trimming, and is sent as one byte after the item id.
                    String inputText = gs.shopMenu.getInputPanel().input;
                    Packet packet = GameController.newPacket(10903);
                    packet.writeLong(gs.shopMenu.items[gs.shopMenu.itemIndex].id);
                    packet.writeByte((byte)Integer.parseInt(inputText.trim()));
                    GameScreen.getInstance().game.send(packet);
                    BattleController.awaitingReply = true; close();
                } else if (key == -7) { close(); }
                return;

            case 38:
                if (key == -5 || key == -6) { gs.getClanScreen().confirmLeave(); close(); }
                else if (key == -7) { close(); }
                return;

            case 39:
                if (key == -5 || key == -6) { gs.getUpgradeScreen().sendUpgrade(); close(); }
                else if (key == -7) { close(); }
                return;

            case 40:
                if (key == -5 || key == -6) { gs.tradeScreen.handleKeyAll(); close(); }
                else if (key == -7) { close(); }
                return;

            case 41:
                if (key == -5 || key == -6) { gs.warehouseScreen.requestDiscard(); close(); }
                else if (key == -7) { close(); }
                return;

            case 42:
                if (key == -5 || key == -6) { gs.itemScreen.applyAmount(1); close(); }
                else if (key == -7) { close(); }
                return;

            case 43:
                if (key == -5 || key == -6) {
                    Packet packet = GameController.newPacket(10914);
                    packet.writeLong(gs.auctionScreen.shelfItems[gs.auctionScreen.selectedIndex].itemId);
                    GameScreen.getInstance().game.send(packet);
                    BattleController.awaitingReply = true; close();
                } else if (key == -7) { close(); }
                return;

            case 44:
                // Only confirm sends the request, but the box closes on any key that reaches this
                // case.
                if (key == -5 || key == -6) { gs.getCraftScreen().sendMount(); }
                close();
                return;

            case 45:
                // The answer is stored in gs.ready, and the MIDlet quits whichever answer was
                // given.
                if (key == -5 || key == -6) { gs.ready = true; }
                else { gs.ready = false; }
                close();
                try {
                    GameLogic game3 = gs.game;
                    // The save timestamp is set to zero just before quitting.
                    game3.save.timestamp = 0L;
                    GameController.getMidlet().quit();
                } catch (Exception ex) { ex.printStackTrace(); }
                return;

            case 46: // Server select
                // selected is the absolute index of the chosen list row.
                if (key == -5 || key == -6) { RoleScreen.connectToArea(selected); close(); }
                else if (key == -7) { close(); }
                return;

            case 48: // Change password
                if (key == -5 || key == -6) { gs.game.ui.configure("\u0418\u0437\u043C\u0435\u043D\u0435\u043D\u0438\u0435 \u043F\u0430\u0440\u043E\u043B\u044F", (byte)12, null); close(); }
                else if (key == -7) { close(); }
                return;

            case 49:
                if (key == -5 || key == -6) { gs.itemScreen.sendFeedChoice(selected); close(); }
                else if (key == -7) { close(); }
                return;

            case 50: // Change role name
                if (key == -5 || key == -6) { gs.game.ui.configure("\u0418\u0437\u043C\u0435\u043D\u0438\u0442\u044C \u0438\u043C\u044F \u0440\u043E\u043B\u0438", (byte)13, null); close(); }
                else if (key == -7) { close(); }
                return;

            case 51:
                if (key == -5 || key == -6) { gs.getAuctionScreen().submitAuction(); close(); }
                else if (key == -7) { close(); }
                return;

            case 52: // Countdown choice
                if (key == -5 || key == -6) { sendChoice(true); close(); }
                else if (key == -7) { sendChoice(false); close(); }
                return;

            case 53: // Toggle setting
                // Flips save flag 8 and recomputes the screen size from it.
                if (key == -5 || key == -6) { gs.game.save.flags[8] = !gs.game.save.flags[8]; gs.updateScreenSize(); close(); }
                else if (key == -7) { close(); }
                return;

            case 54:
                if (key == -5 || key == -6 || key == -7) {
                    // close() runs only if quit() returns without throwing.
                    try { GameLogic game4 = gs.game; GameController.getMidlet().quit(); close(); }
                    catch (Exception ex2) { ex2.printStackTrace(); }
                }
                return;

            default:
                // Types with no case here, such as 5 or 16, go back to state 2 on any key that
                // reaches the switch.
                gs.changeState((byte)2);
                close();
                return;
        }
    }

    /** Render the message box */
    public final void paint(Graphics g) {
        if (!this.visible) return;

        boolean hasButtons = false;
        // The touch map is built only on the first paint after layout(), and only if the screen
        // has pointer events. Rectangles are recorded only during that paint, because hasButtons
        // is false on every later frame.
        if (hitAreas == null && GameScreen.hasPointerEvents) {
            hitAreas = new int[4 + visibleCount][4];
            hasButtons = true;
        }

        // A box with a button row is one line taller, and both labels are drawn inside that extra
        // line.
        if (okLabel == null && cancelLabel == null) {
            g.setClip(boxX, boxY, boxWidth, boxHeight);
            Draw.drawPanel(boxX, boxY, boxWidth, boxHeight, ImageStore.messageBlank2, 0, 0, ImageStore.messageBlank2.getWidth(), ImageStore.messageBlank2.getHeight(), g);
        } else {
            g.setClip(boxX, boxY, boxWidth, boxHeight + Layout.lineHeight);
            Draw.drawPanel(boxX, boxY, boxWidth, boxHeight + Layout.lineHeight, ImageStore.messageBlank2, 0, 0, ImageStore.messageBlank2.getWidth(), ImageStore.messageBlank2.getHeight(), g);
        }

        int y = 10;
        if (messageLines != null) {
            // Headings are red for plain messages and dark for lists.
            if (!isList) g.setColor(0xFF0000);
            else g.setColor(0x090909);

            // The countdown replaces the heading and moves y down by the single line that
            // showReport() reserved.
            if (type == 52) {
                g.drawString("\u041E\u0431\u0440\u0430\u0442\u043D\u044B\u0439 \u043E\u0442\u0441\u0447\u0435\u0442:" + getRemainingSeconds(), GameScreen.getScreenWidth() >> 1, boxY + 10, Graphics.HCENTER | Graphics.TOP);
                y = 10 + Layout.lineHeight;
            } else {
                for (int i = 0; i < messageLines.length; i++) {
                    // A single heading line is centered, and a longer heading is left-aligned at a
                    // 7-pixel margin.
                    if (messageLines.length == 1)
                        g.drawString(messageLines[i], GameScreen.getScreenWidth() >> 1, boxY + y, Graphics.HCENTER | Graphics.TOP);
                    else
                        g.drawString(messageLines[i], boxX + 7, boxY + y, Graphics.LEFT | Graphics.TOP);
                    y += Layout.lineHeight;
                }
            }
        }

        if (type == 47) {
            g.setColor(0x090909);
            long currentTime = System.currentTimeMillis() / 1000L;
            // Splits the epoch seconds into hours, minutes and seconds, adding 8 to the hour
            // modulo 24. For example, 72065 seconds gives hour (8 + 20) % 24 = 4, 1 minute and 5
            // seconds, drawn as 4:01:05.
            byte hours = (byte)((8 + currentTime % 86400L / 3600L) % 24L);
            byte minutes = (byte)(currentTime % 3600L / 60L);
            byte seconds = (byte)(currentTime % 60L);
            String timeStr = hours + ":";
            if (minutes < 10) timeStr += "0";
            timeStr += minutes + ":";
            if (seconds < 10) timeStr += "0";
            timeStr += seconds;
            g.drawString(timeStr, GameScreen.getScreenWidth() >> 1, boxY + y, Graphics.HCENTER | Graphics.TOP);
        } else {
            // The selected item is drawn scrollOffset rows below the first visible item.
            int startIdx = selected - scrollOffset;
            if (startIdx < 0) startIdx = 0;

            g.setColor(0x090909);
            // Rows stop at the window size or at the end of the list, whichever comes first.
            for (int i = startIdx; i < startIdx + visibleCount && i < items.length; i++) {
                int savedColor = g.getColor();
                if (isList && i == selected) {
                    Draw.drawHighlight(boxX + 21, boxY + y, boxWidth - 30, Layout.lineHeight - 2, g);
                    Draw.drawPointer(boxX + 6, boxY + y + 3, g);
                }
                g.setColor(savedColor);
                Draw.drawText(items[i], boxX + (isList ? 24 : 15), boxY + y, savedColor, g);

                // layout() leaves selected and scrollOffset at 0, so on the paint that builds the
                // map i starts at 0 and stays below visibleCount, which keeps i + 4 inside the
                // array.
                if (hasButtons) {
                    hitAreas[i + 4][0] = boxX + 21;
                    hitAreas[i + 4][1] = boxY + y;
                    hitAreas[i + 4][2] = boxWidth - 30;
                    hitAreas[i + 4][3] = Layout.lineHeight - 2;
                }
                y += Layout.lineHeight;
            }

            // The scroll bar appears only when the items do not all fit; each half of it becomes a
            // touch slot for up or down.
            if (visibleCount < items.length) {
                Draw.drawScrollBar(boxX + boxWidth - 8, boxY + 8, 7, boxHeight - 16, selected, items.length, g);
                if (hasButtons) {
                    hitAreas[2][0] = boxX + boxWidth - 8; hitAreas[2][1] = boxY + 8;
                    hitAreas[2][2] = 7; hitAreas[2][3] = boxHeight - 16 >> 1;
                    hitAreas[3][0] = boxX + boxWidth - 8; hitAreas[3][1] = boxY + 8 + (boxHeight - 16 >> 1);
                    hitAreas[3][2] = 7; hitAreas[3][3] = boxHeight - 16 >> 1;
                }
            }
        }

        // In a countdown box the default answer is drawn in red, and the other label is drawn in
        // black.
        if (type == 52) {
            if (defaultYes) g.setColor(0xFF0000);
            else g.setColor(0);
        } else { g.setColor(0); }

        if (okLabel != null) {
            g.drawString(okLabel, boxX + 8, boxY + boxHeight - 5, Graphics.LEFT | Graphics.TOP);
            if (hasButtons) {
                hitAreas[0][0] = boxX + 8; hitAreas[0][1] = boxY + boxHeight - 5;
                // Both button touch areas are two character widths wide, whatever the label
                // length.
                hitAreas[0][2] = Layout.charWidth << 1; hitAreas[0][3] = Layout.lineHeight;
            }
        }

        if (type == 52) {
            if (!defaultYes) g.setColor(0xFF0000);
            else g.setColor(0);
        } else { g.setColor(0); }

        if (cancelLabel != null) {
            // The cancel label is right-aligned by estimating its width as its length times a
            // fixed character width.
            g.drawString(cancelLabel, boxX + boxWidth - 8 - cancelLabel.length() * Layout.charWidth, boxY + boxHeight - 5, Graphics.LEFT | Graphics.TOP);
            if (hasButtons) {
                hitAreas[1][0] = boxX + boxWidth - 8 - cancelLabel.length() * Layout.charWidth;
                hitAreas[1][1] = boxY + boxHeight - 5;
                hitAreas[1][2] = Layout.charWidth << 1; hitAreas[1][3] = Layout.lineHeight;
            }
        }

        // Restores the full-screen clip so that later drawing is not confined to the box.
        g.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());

        switch (type) {
            case 15: // auto close after 20 frames
                // tick is tested before it is incremented, so the box closes on the 22nd paint
                // after layout(), running the same follow-up as the key handler for this type.
                if (tick++ > 20) {
                    close();
                    if (GameScreen.getInstance().coverScreen != null) GameScreen.getInstance().coverScreen.resendPending();
                }
                break;
            case 18: // auto close after 20 frames
                if (tick++ > 20) {
                    close();
                    GameScreen.getInstance().getArenaScreen();
                    Refresher.refresh();
                }
                break;
            case 19: // auto close after 20 frames
                if (tick++ > 20) { close(); }
                break;
            case 30:
            case 34: // auto close after 50 frames
                // With the 50-frame limit, the box leaves the battle and closes on the 52nd paint.
                if (tick++ > 50) { GameScreen.getInstance().battle.requestLeave(); close(); }
                break;
            case 52: // countdown expired: send the default choice
                // The timeout sends the default answer exactly as a key press would.
                if (getRemainingSeconds() == 0) { sendChoice(defaultYes); close(); }
                break;
        }
    }

    /** Handle pointer/touch input */
    public final void handlePointer(int px, int py) {
        if (hitAreas == null) return;
        // A linear search keeps the first slot that contains the point. If nothing matches, the
        // index ends equal to the array length and is handled by the default branch.
        int matchedIndex = 0;
        while (true) {
            // no hit leaves matchedIndex past the last area
            if (matchedIndex >= hitAreas.length) break;
            if (Draw.inRect(px, py, hitAreas[matchedIndex][0], hitAreas[matchedIndex][1], hitAreas[matchedIndex][2], hitAreas[matchedIndex][3])) break;
            matchedIndex++;
        }
        switch (matchedIndex) {
            // Taps are sent through GameScreen.keyPressed rather than handleKey(), so they follow
            // the same route as physical keys.
            case 0: GameScreen.getInstance().keyPressed(-6); break;
            case 1: GameScreen.getInstance().keyPressed(-7); break;
            case 2: GameScreen.getInstance().keyPressed(-1); break;
            case 3: GameScreen.getInstance().keyPressed(-2); break;
            default:
                if (isList) {
                    if (matchedIndex < hitAreas.length) {
                        // This turns the slot into a window row. That row is compared with
                        // scrollOffset, the row that holds the selection. For example, with
                        // scrollOffset 1, tapping row 3 sends two down presses, and tapping row 1
                        // sends confirm.
                        matchedIndex -= 4;
                        int scrollTarget = scrollOffset;
                        if (matchedIndex < scrollTarget) {
                            for (int j = 0; j < scrollTarget - matchedIndex; j++) GameScreen.getInstance().keyPressed(-1);
                        } else if (matchedIndex > scrollTarget) {
                            for (int j = 0; j < matchedIndex - scrollTarget; j++) GameScreen.getInstance().keyPressed(-2);
                        } else {
                            GameScreen.getInstance().keyPressed(-5);
                        }
                    }
                } else if (okLabel == null && cancelLabel == null) {
                    GameScreen.getInstance().keyPressed(-5);
                }
                break;
        }
    }

    /** Close this message box and show the next pending one */
    private void close() {
        // Hiding the box first lets the replayed request below display immediately instead of
        // going back into the queue.
        items = null;
        visible = false;
        if (pending.size() > 0) {
            PendingBox pb = (PendingBox) pending.elementAt(0);
            pending.removeElementAt(0);
            // kind chooses which of the three show methods rebuilds the stored request, with the
            // same arguments it was queued with.
            if (pb.kind == 0) {
                show(pb.firstText, pb.secondText, pb.type);
            } else if (pb.kind == 1) {
                showList(pb.firstText, pb.lines, pb.type);
            } else if (pb.kind == 2) {
                showReport(pb.requestType, pb.timeout, pb.firstText, pb.secondText, pb.thirdText, pb.defaultYes, pb.type);
            } else {
                System.out.println("------MessageBox-fuck-close-------");
            }
        }
    }
}
