/*
 * A popup list of text options that a screen opens with show(), draws each frame with paint(), and
 * drives with key codes through onKey() or with touches through pointerInMenu(). show() sizes the
 * box from the widest item and the screen height and fixes how many rows fit. From then on,
 * selectedIndex and scrollOffset track the highlighted item and its row within the visible window.
 * On confirm, the menuType given to show() picks which game screen receives the selected index,
 * and isItemEnabled greys out and refuses some items for a few menu types. Pointer hit boxes are
 * built by the first paint after show(), so pointerInMenu relies on a paint having happened first.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionMenu {
    /**
     * Stays -1 until show(); it selects both the dispatch branch in onKey and the enabling rules
     * in isItemEnabled.
     */
    private byte menuType = -1;
    private boolean visible = false;
    private boolean centered;
    private String[] items = null;
    private int menuX, menuY, menuW, menuH;
    /**
     * The number of items that fit in the box, fixed by show(); it is never more than
     * items.length.
     */
    private int visibRows = 0;
    /**
     * scrollOffset is the row of the highlight inside the visible window (0 to visibRows-1), so
     * the first visible item is selectedIndex - scrollOffset.
     */
    private int selectedIndex, scrollOffset;
    private byte rowHeight;
    /**
     * Starts at 0, so the first use of item 2 in menu type 17 is never blocked by the three-minute
     * rule.
     */
    private long opmenu_lastsucceedTime;
    /**
     * The highlight bar drawn behind the selected row, loaded once per menu object.
     */
    private Image mnuSelect;
    // 0: area above the rows, 1: area below the rows, then one box per visible row
    private int[][] hitBoxes = null;

    public OptionMenu() {
        mnuSelect = ImageStore.loadDrawing("/image/menu-select.png");
    }

    public final boolean isVisible() {
        return visible;
    }

    public final byte getMenuType() {
        return menuType;
    }

    /**
     * paint returns early when not visible, so it never reads the cleared items array.
     */
    public final void hide() {
        this.items = null;
        visible = false;
    }

    /**
     * isMessageMenu centers the box on screen and otherwise anchors it bottom left; centered only
     * sets text alignment. hitBoxes is reset so the next paint rebuilds them for this layout.
     */
    public final void show(String[] itemArr, byte menuType, boolean isMessageMenu, boolean centered) {
        this.rowHeight = Layout.lineHeight;
        // If every row plus the 6-pixel border would not fit in the screen height minus 10, small
        // screens shrink rows by 3 pixels. For example, lineHeight 16 with 20 items gives 326,
        // which is more than 320-10, so a small screen uses 13.
        if (rowHeight * itemArr.length + 6 > GameScreen.getScreenHeight() - 10)
            rowHeight = (byte) (GameScreen.largeScreen ? rowHeight : rowHeight - 3);
        this.hitBoxes = null;
        this.centered = centered;
        this.menuType = menuType;
        this.items = itemArr;
        visible = true;
        menuW = 0;
        // The width is the widest item plus 16 pixels (5 left padding, 5 right, 6 border), but
        // never below 73 on large screens or 58 on small ones.
        for (int i = 0; i < items.length; i++)
            menuW = Math.max(menuW, Layout.font.stringWidth(items[i]));
        menuW += 5 + 5 + 6;
        menuW = Math.max(menuW, GameScreen.largeScreen ? 73 : 58);
        if (isMessageMenu) {
            // centered on the screen
            menuH = Math.min(rowHeight * items.length, GameScreen.getScreenHeight() - 20);
            visibRows = menuH / rowHeight;
            menuH = 6 + visibRows * rowHeight;
            menuX = (GameScreen.getScreenWidth() - menuW) >> 1;
            menuY = (GameScreen.getScreenHeight() - menuH) >> 1;
        } else {
            // anchored to the bottom left corner
            menuH = Math.min(rowHeight * items.length, GameScreen.getScreenHeight() - 10);
            visibRows = menuH / rowHeight;
            menuH = 6 + visibRows * rowHeight;
            menuX = 0;
            menuY = GameScreen.getScreenHeight() - menuH;
        }
        // With more than two rows, the middle row is preselected and the highlight sits on that
        // same row, so item 0 is still the first visible one. For example, visibRows 5 gives
        // selectedIndex 2 and scrollOffset 2.
        if (visibRows > 2) {
            scrollOffset = selectedIndex = visibRows >> 1;
        } else {
            scrollOffset = selectedIndex = 0;
        }
    }

    /**
     * -7 closes the menu, -6 and -5 confirm, -1 and -2 move, and the digit keys and '#' jump
     * straight to an item. Confirming a disabled item does nothing and leaves the menu open.
     */
    public final void onKey(int keyCode) {
        switch (keyCode) {
        case -7:
            hide();
            return;
        case -6:
        case -5:
            // The menu is hidden before dispatch, but selectedIndex keeps its value, so each
            // handler and the type 17 timestamp below still read it.
            if (isItemEnabled(selectedIndex)) {
                hide();
                GameScreen g = GameScreen.getInstance();
                // Each menuType hands selectedIndex to one screen or controller. Type 24 and any
                // type above 50 reach default and only close the menu.
                switch (menuType) {
                case 0:
                    g.battle.selectCommand(selectedIndex);
                    break;
                case 1:
                    // Clears the held key, as keyReleased does.
                    g.lastKey = Integer.MAX_VALUE;
                    // When a server reply is still awaited, confirming only closes the menu.
                    if (!BattleController.awaitingReply) {
                        GameScreen screen = GameScreen.getInstance();
                        switch (selectedIndex) {
                        case 0:
                            // Item 0 switches to state 35 and drops the bag and mail screens. Item
                            // 1 asks for confirmation through messageBox with type 12.
                            screen.changeState((byte) 35);
                            screen.clearBagScreen();
                            screen.clearMailScreen();
                            break;
                        case 1:
                            screen.messageBox.show(null,
                                    "\u0412\u044b \u0443\u0432\u0435\u0440\u0435\u043d\u044b, \u0447\u0442\u043e \u0445\u043e\u0442\u0438\u0442\u0435 \u0440\u0435\u043a\u0443\u043b\u044c\u0442\u0438\u0432\u0430\u0446\u0438\u0438 \u0432\u0441\u0435 \u043d\u0430\u0432\u044b\u043a\u0438?",
                                    (byte) 12);
                            break;
                        default:
                            System.out.println("\n\n\n\noh fuck,what is the type is ? menu_Key");
                            break;
                        }
                    }
                    break;
                case 2:
                    g.battle.selectAutoAction(selectedIndex);
                    break;
                case 3:
                    g.battle.selectSkill(selectedIndex);
                    break;
                // Item 0 shows a message of type 11, and item 1 returns to state 35 and drops
                // itemScreen. Any other index only closes the menu.
                case 4: {
                    ItemScreen is = g.itemScreen;
                    switch (selectedIndex) {
                    case 0:
                        is.game.messageBox.show(null,
                                "\u0424\u0443\u043d\u043a\u0446\u0438\u043e\u043d\u0430\u043b\u044c\u043d\u0430\u044f \u043f\u043e\u043a\u0430 \u043e\u0442\u043a\u0440\u044b\u0442\u044b\u043c.",
                                (byte) 11);
                        break;
                    case 1:
                        is.game.changeState((byte) 35);
                        is.game.itemScreen = null;
                        break;
                    }
                }
                    break;
                case 5:
                    g.itemScreen.handleMenuA(selectedIndex);
                    break;
                case 6:
                    g.itemScreen.handleMenuD(selectedIndex);
                    break;
                case 7:
                    g.itemScreen.handleMenuE(selectedIndex);
                    break;
                // As in type 4, but item 0 asks for confirmation through messageBox with type 13
                // and a title.
                case 8: {
                    ItemScreen is = g.itemScreen;
                    switch (selectedIndex) {
                    case 0:
                        is.game.messageBox.show("\u041f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0435",
                                "\u0412\u044b \u0443\u0432\u0435\u0440\u0435\u043d\u044b, \u0447\u0442\u043e \u0445\u043e\u0442\u0438\u0442\u0435 \u043e\u0442\u043a\u0430\u0437\u0430\u0442\u044c\u0441\u044f \u043e\u0442 \u044d\u0442\u043e\u0433\u043e \u043f\u0443\u043d\u043a\u0442\u0430?",
                                (byte) 13);
                        break;
                    case 1:
                        is.game.changeState((byte) 35);
                        is.game.itemScreen = null;
                        break;
                    }
                }
                    break;
                case 9:
                    g.chatPanel.runMenuAction(selectedIndex);
                    break;
                case 10:
                    g.battle.selectItem(selectedIndex, 1);
                    break;
                case 11:
                    g.profileScreen.runMainAction(selectedIndex);
                    break;
                case 12:
                    g.chatPanel.sendTemplate(selectedIndex);
                    break;
                case 13:
                    g.getDungeonScreen().runMenuAction(selectedIndex);
                    break;
                case 14:
                    g.getFriendListScreen().performAction(selectedIndex);
                    break;
                case 15:
                    g.tradeScreen.handleEntryAction(selectedIndex);
                    break;
                case 16:
                    g.battle.selectUpgrade(selectedIndex);
                    break;
                case 17:
                    g.getDialogScreen().performAction(selectedIndex);
                    // Only item 2 is timestamped, and isItemEnabled refuses it again for 180000
                    // ms.
                    if (selectedIndex == 2)
                        opmenu_lastsucceedTime = System.currentTimeMillis();
                    break;
                case 18:
                    g.getMailScreen().onMenuCommand(selectedIndex);
                    break;
                case 19:
                    g.getGuildScreen().handleMasterMenu(selectedIndex);
                    break;
                case 20:
                    g.getGuildScreen().handleApprenticeMenu(selectedIndex);
                    break;
                // Both items send a request packet and set awaitingReply, then change state: item
                // 0 goes to 47 with a new PlayerListPanel of mode 4, and item 1 goes to 52.
                case 21:
                    switch (selectedIndex) {
                    case 0: {
                        Packet p = GameController.newPacket(10215);
                        GameScreen.getInstance().game.send(p);
                        BattleController.awaitingReply = true;
                        GameScreen.getInstance().tradeScreen = new PlayerListPanel((byte) 4);
                        GameScreen.getInstance().changeState((byte) 47);
                    }
                        break;
                    case 1: {
                        Packet p = GameController.newPacket(10446);
                        GameScreen.getInstance().game.send(p);
                        GameScreen.getInstance().changeState((byte) 52);
                        BattleController.awaitingReply = true;
                    }
                        break;
                    }
                    break;
                case 22:
                    g.profileScreen.runFriendAction(selectedIndex);
                    break;
                case 23:
                    g.profileScreen.runMailAction(selectedIndex);
                    break;
                case 25:
                    g.battle.selectItem(selectedIndex, 2);
                    break;
                case 26:
                    g.getUpgradeScreen().handleItemAction(selectedIndex);
                    break;
                case 27:
                    g.getUpgradeScreen().handleCatalyserAction(selectedIndex);
                    break;
                case 28:
                    g.getRewardScreen().executeAction(selectedIndex);
                    break;
                case 29:
                    g.getRewardScreen().executeAltAction(selectedIndex);
                    break;
                case 30:
                    g.auctionScreen.handleShelfKey(selectedIndex);
                    break;
                case 31:
                    g.getCraftScreen().placeItem(selectedIndex);
                    break;
                case 32:
                    g.getCraftScreen().useSlot(selectedIndex);
                    break;
                case 33:
                    g.battle.selectRunOption(selectedIndex);
                    break;
                // Items 0 to 3 open the clan screen in modes 1 to 4. Item 4 first sends packet
                // 10475 and sets awaitingReply, then opens mode 5.
                case 34: {
                    ClanScreen cs = g.getClanScreen();
                    switch (selectedIndex) {
                    case 0:
                        cs.open((byte) 1);
                        break;
                    case 1:
                        cs.open((byte) 2);
                        break;
                    case 2:
                        cs.open((byte) 3);
                        break;
                    case 3:
                        cs.open((byte) 4);
                        break;
                    case 4: {
                        Packet p = GameController.newPacket(10475);
                        GameScreen.getInstance().game.send(p);
                        BattleController.awaitingReply = true;
                        cs.open((byte) 5);
                    }
                        break;
                    case 5:
                        // [guess] Creating a gang (InputForm mode 9, 10459, reply 20459) has no
                        // other opener; isItemEnabled already allows items past the fifth.
                        g.game.ui.configure("\u0421\u043e\u0437\u0434\u0430\u0442\u044c \u0431\u0430\u043d\u0434\u0443", (byte) 9, null);
                        break;
                    }
                }
                    break;
                // Item 0 opens an ItemScreen of mode 6 on the warehouse controller and switches to
                // state 34. Item 1 only sends packet 10723 and waits for the reply.
                case 35: {
                    WarehouseScreen ws = g.warehouseScreen;
                    switch (selectedIndex) {
                    case 0:
                        ws.controller.itemScreen = new ItemScreen((byte) 6);
                        ws.controller.changeState((byte) 34);
                        break;
                    case 1: {
                        Packet p = GameController.newPacket(10723);
                        GameScreen.getInstance().game.send(p);
                        BattleController.awaitingReply = true;
                    }
                        break;
                    }
                }
                    break;
                case 36:
                    g.getClanScreen().onCommand(selectedIndex);
                    break;
                case 37:
                    g.warehouseScreen.showInputPrompt(selectedIndex);
                    break;
                case 38:
                    g.getClanScreen().onMemberCommand(selectedIndex);
                    break;
                case 39:
                    g.getClanScreen().onManageCommand(selectedIndex);
                    break;
                case 40:
                    g.tradeScreen.handleEyeAction(selectedIndex);
                    break;
                case 41:
                    g.tradeScreen.handleFriendAction(selectedIndex);
                    break;
                // Both items open a prompt on the warehouse's own menu, in mode 8 or 9.
                case 42: {
                    WarehouseScreen ws = g.warehouseScreen;
                    switch (selectedIndex) {
                    case 0: {
                        ws.getMenu().show("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u043e\u043c\u0435\u0440 \u0434\u0435\u043d\u0435\u0436\u043d\u044b\u0435 \u043f\u043e\u0436\u0435\u0440\u0442\u0432\u043e\u0432\u0430\u043d\u0438\u044f",
                                (byte) 8, true);
                    }
                        break;
                    case 1: {
                        ws.getMenu().show("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u043e\u043c\u0435\u0440 \u043a\u0440\u0435\u0434\u0438\u0442\u043d\u043e\u0439 \u0434\u0435\u043d\u044c\u0433\u0438",
                                (byte) 9, true);
                    }
                        break;
                    }
                }
                    break;
                case 43:
                    g.warehouseScreen.handleMenuCommand(selectedIndex);
                    break;
                case 44:
                    g.warehouseScreen.handleActionCommand(selectedIndex);
                    break;
                case 45:
                    g.extraScreen.setSelectedValue(selectedIndex);
                    break;
                case 46:
                    g.itemScreen.handleMenuB(selectedIndex);
                    break;
                case 47:
                    g.itemScreen.handleMenuC(selectedIndex);
                    break;
                case 48:
                    g.getMailScreen().handleSoftKey(selectedIndex);
                    break;
                case 49:
                    g.tradeScreen.handleRequestAction(selectedIndex);
                    break;
                case 50:
                    g.tradeScreen.handleMenuAction(selectedIndex);
                    break;
                default:
                    break;
                }
            }
            break;
        // The highlight moves down a row until it reaches the last visible row, and after that the
        // list scrolls instead. For example, with visibRows 4, scrollOffset 3 and selectedIndex 5,
        // the next press gives selectedIndex 6 and keeps scrollOffset 3, so items 3 to 6 are
        // shown.
        case -2: // down
            if (selectedIndex < items.length - 1) {
                selectedIndex++;
                if (scrollOffset < visibRows - 1)
                    scrollOffset++;
            }
            break;
        // The mirror of down: the highlight climbs to row 0, then the list scrolls back.
        case -1: // up
            if (selectedIndex > 0) {
                selectedIndex--;
                if (scrollOffset > 0)
                    scrollOffset--;
            }
            break;
        // Only the length is checked here; the recursive confirm then applies isItemEnabled. The
        // return skips the outer break.
        case 35: // '#' selects the eleventh item
            if (10 < items.length) {
                selectedIndex = 10;
                onKey(-5);
                return;
            }
            break;
        case 48: // '0' selects the tenth item
            if (9 < items.length) {
                selectedIndex = 9;
                onKey(-5);
                return;
            }
            break;
        case 49:
        case 50:
        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        // '1' (49) maps to index 0 and '9' to index 8. Only enabled items are taken, so a digit
        // for a disabled item leaves the selection unchanged.
        case 57: { // '1'..'9' select the matching item
            int index = keyCode - 48 - 1;
            if (index < items.length && index >= 0 && isItemEnabled(index)) {
                selectedIndex = index;
                onKey(-5);
                return;
            }
        }
            break;
        default:
            break;
        }
    }

    /**
     * i ends as the first hit box that contains the point, or as hitBoxes.length if none does. Box
     * 0, above the rows, acts as up and box 1, below them, acts as down. Each tap is replayed as
     * key presses through GameScreen.keyPressed.
     */
    public final void pointerInMenu(int pressPointerX, int pressPointerY) {
        int i = 0;
        while (i < hitBoxes.length
                && !Draw.inRect(pressPointerX, pressPointerY, hitBoxes[i][0], hitBoxes[i][1], hitBoxes[i][2], hitBoxes[i][3])) {
            i++;
        }
        switch (i) {
        case 0:
            GameScreen.getInstance().keyPressed(-1);
            return;
        case 1:
            GameScreen.getInstance().keyPressed(-2);
            return;
        default:
            if (i < hitBoxes.length) {
                // Row boxes start at index 2. A tap on another row presses up or down once per row
                // of distance, which only moves the highlight; only a tap on the highlighted row
                // confirms. For example, with scrollOffset 2, tapping row 0 presses up twice.
                int point = i - 2;
                int offset = this.scrollOffset;
                if (point < offset) {
                    for (int m_pressPointerKey = 0; m_pressPointerKey < (offset - point); m_pressPointerKey++) {
                        GameScreen.getInstance().keyPressed(-1);
                    }
                    return;
                }
                if (point > offset) {
                    for (int m_pressPointerKey = 0; m_pressPointerKey < (point - offset); m_pressPointerKey++) {
                        GameScreen.getInstance().keyPressed(-2);
                    }
                    return;
                }
                GameScreen.getInstance().keyPressed(-5);
                return;
            }
            // pressed outside of the menu
            GameScreen.getInstance().keyPressed(-7);
            return;
        }
    }

    /**
     * Only types 0, 13, 17, 34 and 39 restrict items, and every other type allows each index.
     * Cases not matched below fall through to false.
     */
    private boolean isItemEnabled(int index) {
        if (menuType != 0 && menuType != 13 && menuType != 17 && menuType != 34 && menuType != 39) {
            return true;
        }
        GameScreen g = GameScreen.getInstance();
        // In battle, while busy, only items 1, 3, 6 and 10 are allowed. When not busy, but with a
        // target or with the player in state 3 or 4, only items 0, 2, 3, 6, 8 and 10 are allowed.
        if (menuType == 0) {
            if (g.battle.isBusy()) {
                if (index == 1 || index == 3 || index == 6 || index == 10)
                    return true;
            } else {
                if (g.battle.target == null && g.player.state != 4 && g.player.state != 3) {
                    // With no target and the player state not 3 or 4, every item is allowed except
                    // item 0 on a special map.
                    if (g.session.isSpecialMap() && index == 0)
                        return false;
                    return true;
                }
                if (index == 6 || index == 2 || index == 3 || index == 8 || index == 0 || index == 10)
                    return true;
            }
        }
        // When online, every item is allowed, and when offline only items 0, 1, 3, 4, 6 and 7 are.
        // If clientServer is null, this type reaches the final false for every item.
        if (menuType == 13 && g.getDungeonScreen().clientServer != null) {
            if (g.getDungeonScreen().clientServer.online) {
                return true;
            }
            if (index == 0 || index == 1 || index == 3 || index == 4 || index == 6 || index == 7)
                return true;
        }
        if (menuType == 17) {
            // the third option is available only once every three minutes
            if (index == 2 && System.currentTimeMillis() - opmenu_lastsucceedTime < 180000L) {
                return false;
            }
            return true;
        }
        if (menuType == 34) {
            switch (index) {
            case 0:
            case 2:
                // Items 0 and 2 need busy (in a gang), item 3 needs a rank (mode) above 0, item 4
                // needs visible, and item 1 and any higher index are always allowed.
                if (g.profileScreen.busy) {
                    return true;
                }
                break;
            case 1:
                return true;
            case 3:
                if (g.profileScreen.mode > 0) {
                    return true;
                }
                break;
            case 4:
                if (g.profileScreen.visible) {
                    return true;
                }
                break;
            default:
                return true;
            }
        }
        // Items 2 and 4 need mode exactly 1, and every other item needs mode above 0.
        if (menuType == 39) {
            switch (index) {
            case 2:
            case 4:
                if (g.profileScreen.mode == 1) {
                    return true;
                }
                break;
            default:
                if (g.profileScreen.mode > 0) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Draws the box, then the visible rows (blue when enabled, grey when not). The highlight bar
     * then goes on top with the selected text in white, followed by scroll arrows when not all
     * items fit.
     */
    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }
        boolean isFirstPaint = false;
        // Hit boxes exist only on devices with pointer events: one box above the rows, one below,
        // and one per visible row.
        if (hitBoxes == null && GameScreen.hasPointerEvents) {
            hitBoxes = new int[2 + visibRows][4];
            isFirstPaint = true;
        }

        Draw.drawPanel(menuX, menuY, menuW, menuH,
                ImageStore.menuBlank,
                0, 0,
                ImageStore.menuBlank.getWidth(), ImageStore.menuBlank.getHeight(), g);

        int textCenterX = centered ? (menuX + (menuW >> 1)) : menuX + 5;
        // menuH is 6 plus whole rows, so menuH % rowHeight is 6 whenever rows are taller than 6
        // pixels. Half of it puts a 3-pixel margin above the first row.
        int textY = menuY + (menuH % rowHeight) / 2;
        if (isFirstPaint) {
            hitBoxes[0][0] = menuX;
            hitBoxes[0][1] = menuY;
            hitBoxes[0][2] = menuW;
            hitBoxes[0][3] = (menuH % rowHeight) / 2;
            hitBoxes[1][0] = menuX;
            // The bottom box is as tall as the top margin and ends at the bottom edge of the box.
            hitBoxes[1][1] = menuY + (menuH - hitBoxes[0][3]);
            hitBoxes[1][2] = menuW;
            hitBoxes[1][3] = hitBoxes[0][3];
        }
        // The loop draws at most visibRows items, starting from the first visible one.
        int first = selectedIndex - scrollOffset;
        if (first < 0) {
            first = 0;
        }
        for (int i = first; i < first + visibRows && i < items.length; i++) {
            // The boxes are filled only on the first paint after show(), when first is still 0, so
            // box k+2 covers row k.
            if (isFirstPaint) {
                hitBoxes[i + 2][0] = menuX;
                hitBoxes[i + 2][1] = textY;
                hitBoxes[i + 2][2] = menuW;
                hitBoxes[i + 2][3] = rowHeight;
            }
            // The selected row's text is drawn here in whatever color is current, then covered by
            // the highlight bar and the white redraw below.
            if (i != selectedIndex) {
                if (isItemEnabled(i))
                    g.setColor(0x143BFF);
                else
                    g.setColor(0x5D5D5D);
            }
            g.drawString(items[i], textCenterX, textY, (centered) ? (Graphics.HCENTER | Graphics.TOP) : (Graphics.LEFT | Graphics.TOP));
            textY += rowHeight;
        }

        // The highlight goes to the top margin plus scrollOffset rows, and its text is drawn one
        // pixel lower.
        textY = menuY + (menuH % rowHeight) / 2 + scrollOffset * rowHeight;
        Draw.drawPanel(menuX, textY, menuW, rowHeight, mnuSelect,
                0, 0,
                mnuSelect.getWidth(), mnuSelect.getHeight(), g);
        g.setColor(0xFFFFFF);
        g.drawString(items[selectedIndex], textCenterX, textY + (1), (centered) ? (Graphics.HCENTER | Graphics.TOP) : (Graphics.LEFT | Graphics.TOP));
        // Arrows appear only when the list is longer than the box. Up is hidden on item 0 and down
        // on the last item.
        if (visibRows < items.length) {
            if (selectedIndex != 0) {
                // up arrow
                int arrowY = menuY + 3;
                g.setColor(0x2EF6FF);
                // Three lines widen into an up arrow, shifted up by the frame index so it bobs as
                // frames advance.
                int offset = GameScreen.getInstance().getFrameIndex();
                for (int row = 0; row < 3; row++) {
                    g.drawLine(textCenterX - (row + 1), arrowY + row - offset, textCenterX + (row + 1), arrowY + row - offset);
                }
            }
            if (selectedIndex < items.length - 1) {
                // down arrow
                int arrowY = menuY + menuH - 6;
                g.setColor(0x2EF6FF);
                // Three lines narrow into a down arrow, shifted down by the frame index, which
                // mirrors the up arrow's motion.
                int offset = GameScreen.getInstance().getFrameIndex();
                for (int row = 0; row < 3; row++) {
                    g.drawLine(textCenterX - 3 + row, arrowY + row + offset, textCenterX + 3 - row, arrowY + row + offset);
                }
            }
        }
    }

}
