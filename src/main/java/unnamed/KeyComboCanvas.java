/*
 * Shows a shortcut setup screen with two views, and lets the player fill shortcut cells from a
 * list of skills and bag items. The slot view shows two rows of eight cells and a row of five. The
 * list view shows pages of combo entries and items to put into the chosen cell. handleKey and
 * handlePointer move the cursor: section and slot in the slot view, row and column in the list
 * view. paint draws the active view and, on pointer devices, refills screen.netButtons with touch
 * rectangles whenever it is null. Opening the list before any data has arrived sends a request and
 * sets BattleController.awaitingReply. Keys are ignored until loadData fills combos and items and
 * clears the flag.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class KeyComboCanvas {
    /**
     * Slot-view row: 0 and 1 are the eight-cell rows, 2 is the five-cell row. It is also the first
     * index into statusGrid and battle.grid when a selection is applied.
     */
    private int section;
    /**
     * Cell within the section: 0-7 for sections 0 and 1, 0-4 for section 2.
     */
    private int slot;
    /**
     * List-view row: 0-1 are the two rows of combo entries, 2-3 the two rows of items.
     */
    private int row;
    private int column;
    /**
     * Strip used for the five-cell row: its first 28 (large: 36) pixels are drawn as the row
     * label, and a 7 (large: 9) pixel piece after that is drawn between cells.
     */
    private Image hintImage = null;
    private boolean listView = false;
    /**
     * Filled by loadData with the server's skills followed by six built-in entries that have
     * negative ids.
     */
    private ComboEntry[] combos = null;
    private ListCell[] items = null;
    /**
     * Zero-based page shown in the item rows; each page holds two rows, that is 2 * slotsPerRow
     * cells.
     */
    private int itemOffset = 0;
    private int itemPages = 1;
    private int comboOffset = 0;
    private int comboPages = 1;
    /**
     * Set in the constructor to 9 on large screens, else 8. It sizes list pages, the index
     * arithmetic and the list-view touch table.
     */
    private int slotsPerRow = 0;

    public KeyComboCanvas() {
        this.hintImage = ImageStore.loadDrawing("/image/no04.png");
        this.slotsPerRow = GameScreen.largeScreen ? 9 : 8;
    }

    public final void handleKey(int key) {
        // Every key is dropped while a request is pending, so the cursor cannot move and a second
        // request cannot be sent before loadData runs.
        if (BattleController.awaitingReply) {
            return;
        }
        GameScreen screen = GameScreen.getInstance();
        switch (key) {
            // Key 35 (the '#' character code) only acts in the list view. It advances the page of
            // whichever list the cursor is in, wrapping around: with 3 pages, offset 2 becomes 0.
            // With one page or none it does nothing. Row and column are kept, so on a short last
            // page they may point past the end; paint and applySelection check the index before
            // using it.
            case 35: {
                if (!this.listView) break;
                if (this.row < 2) {
                    if (this.comboPages <= 1) break;
                    this.comboOffset = (this.comboOffset + 1) % this.comboPages;
                    break;
                }
                if (this.itemPages <= 1) break;
                this.itemOffset = (this.itemOffset + 1) % this.itemPages;
                break;
            }
            case -1: {
                if (!this.listView) {
                    // Adding 2 mod 3 steps one section back without a negative remainder: 0
                    // becomes 2. Slot is reset on entering section 2 because that row has only
                    // five cells and the old slot could be up to 7.
                    this.section = (this.section + 2) % 3;
                    if (this.section == 2) {
                        this.slot = 0;
                        break;
                    }
                    break;
                }
                // Adding 3 mod 4 moves up one row with wrap: row 0 goes to row 3, the second item
                // row.
                this.row = (this.row + 3) % 4;
                break;
            }
            case -2: {
                if (!this.listView) {
                    this.section = (this.section + 1) % 3;
                    if (this.section == 2) {
                        this.slot = 0;
                        break;
                    }
                    break;
                }
                this.row = (this.row + 1) % 4;
                break;
            }
            case -3: {
                if (!this.listView) {
                    if (this.section == 2) {
                        // Adding n-1 mod n moves one cell left with wrap, so slot 0 becomes 4 in
                        // the five-cell row and 7 in the others.
                        this.slot = (this.slot + 4) % 5;
                    } else {
                        this.slot = (this.slot + 7) % 8;
                    }
                    break;
                }
                // Same left wrap on the list grid: with 9 per row, column 0 becomes (0 + 8) % 9 =
                // 8.
                this.column = (this.column + this.slotsPerRow - 1) % this.slotsPerRow;
                break;
            }
            case -4: {
                if (!this.listView) {
                    if (this.section == 2) {
                        this.slot = (this.slot + 1) % 5;
                    } else {
                        this.slot = (this.slot + 1) % 8;
                    }
                    break;
                }
                this.column = (this.column + 1) % this.slotsPerRow;
                break;
            }
            case -5: {
                if (!this.listView) {
                    // The request is sent only while items is still null. After loadData items is
                    // an array, even an empty one, so the list data is fetched once for the life
                    // of this object.
                    if (this.items == null) {
                        Packet packet = GameController.newPacket(10412);
                        screen.game.send(packet);
                        BattleController.awaitingReply = true;
                    }
                    this.row = 0;
                    this.listView = true;
                    // The two views use different touch tables (21 entries against 4 *
                    // slotsPerRow), so clearing netButtons makes the next paint rebuild it for the
                    // new layout.
                    screen.netButtons = null;
                    break;
                }
                // In the list view both -5 and -6 apply the highlighted entry to the chosen cell
                // before returning to the slot view. The -7 case below returns without applying.
                this.applySelection();
                this.listView = false;
                screen.netButtons = null;
                break;
            }
            case -6: {
                if (!this.listView) {
                    // In the slot view -6 and -7 leave this screen: the state changes to 30 and
                    // the bag screen is cleared.
                    screen.changeState((byte)30);
                    screen.clearBagScreen();
                    break;
                }
                this.applySelection();
                this.listView = false;
                screen.netButtons = null;
                break;
            }
            case -7: {
                if (!this.listView) {
                    screen.changeState((byte)30);
                    screen.clearBagScreen();
                    break;
                }
                this.listView = false;
                screen.netButtons = null;
            }
        }
    }

    public final void paint(Graphics g) {
        boolean large = GameScreen.largeScreen;
        GameScreen screen = GameScreen.getInstance();
        int bg = 5995907;
        g.setColor(bg);
        g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        int canvasWidth = GameScreen.getScreenWidth();
        String title = "\u042f\u0440\u043b\u044b\u043a\u0438"; // Ярлыки
        Draw.drawTitle(title, 0, 0, g);
        int titleHeight = ImageStore.titleBlank.getHeight();
        // Top panel height: two text lines plus 80, 40 more on large screens, and 4 more in the
        // small-screen list view. The second panel runs from there down to just above the soft-key
        // bar (menuWord2 height + 6).
        int mainBuckleHeight = Layout.lineHeight * 2 + 80;
        if (large) {
            mainBuckleHeight += 40;
        }
        if (this.listView && !large) {
            mainBuckleHeight += 4;
        }
        Draw.drawPanel(0, titleHeight, canvasWidth, mainBuckleHeight, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
        Draw.drawPanel(0, titleHeight + mainBuckleHeight, canvasWidth, GameScreen.getScreenHeight() - (titleHeight + mainBuckleHeight) - (ImageStore.menuWord2.getHeight() + 6), ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
        if (!this.listView) {
            boolean bl = false;
            // Touch rectangles are recorded only on the paint right after netButtons was cleared,
            // and only on pointer devices; bl marks that pass. Entries 0-7 are the first row, 8-15
            // the second and 16-20 the five-cell row, so handlePointer's i / 8 and i % 8 give back
            // section and slot.
            if (screen.netButtons == null && GameScreen.hasPointerEvents) {
                screen.netButtons = new int[0x15][4];
                bl = true;
            }
            int startY = titleHeight + (large ? 13 : 6);
            int barHeight = 20;
            int barGap = Layout.lineHeight + 20;
            barGap += large ? 13 : 0;
            int startX = large ? 30 : 12;
            int modeWidth = GameScreen.getScreenWidth() - (startX << 1);
            // Spreads eight 20-pixel cells (160 pixels) over the width inside the margins with
            // seven gaps. For a width of 240 and a margin of 12, modeWidth is 216 and modeGap is
            // (216 - 160) / 7 = 8. The small-screen shift of startX below comes after this, so it
            // moves the row without changing the gap.
            int modeGap = (modeWidth - 160) / 7;
            if (!large) {
                startX -= 2;
            }
            g.setColor(1326079);
            g.drawString("\u0420\u0435\u0436\u0438\u043c 1", startX, startY, 20); // Режим 1
            g.drawString("\u0420\u0435\u0436\u0438\u043c 2", startX, startY + barGap, 20); // Режим 2
            g.setColor(11023619);
            String hint = "\u041f\u0440\u0435\u0441\u0441\u0430 '9 '\u043a\u043b\u044e\u0447 \u0434\u043b\u044f \u043f\u0435\u0440\u0435\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f \u0440\u0435\u0436\u0438\u043c\u0430 1 \u0438 2 \u0440\u0435\u0436\u0438\u043c\u0435"; // Пресса '9 'ключ для переключения режима 1 и 2 режиме
            g.drawString(hint, GameScreen.getScreenWidth() >> 1, startY + Layout.lineHeight + barGap + (large ? 30 : 25), 17);
            // Moves the cells one line down so they sit under the mode labels.
            startY += Layout.lineHeight;
            for (int i = 0; i < 8; ++i) {
                Draw.drawHighlight(startX, startY, barHeight, barHeight, g);
                screen.battle.drawCell(0, i, startX + 2, startY + 2, g);
                Draw.drawHighlight(startX, startY + barGap, barHeight, barHeight, g);
                screen.battle.drawCell(1, i, startX + 2, startY + barGap + 2, g);
                if (bl) {
                    screen.netButtons[i][0] = startX;
                    screen.netButtons[i][1] = startY;
                    screen.netButtons[i][2] = barHeight;
                    screen.netButtons[i][3] = barHeight;
                    screen.netButtons[i + 8][0] = startX;
                    screen.netButtons[i + 8][1] = startY + barGap;
                    screen.netButtons[i + 8][2] = barHeight;
                    screen.netButtons[i + 8][3] = barHeight;
                }
                // Each cell is tagged with the (i+1)-th 5-pixel-wide region of no02, drawn in its
                // lower right corner, for both rows.
                Draw.drawRegion(startX + 15, startY + 13, ImageStore.no02, 5 * (i + 1), 0, 5, ImageStore.no02.getHeight(), g);
                Draw.drawRegion(startX + 15, startY + barGap + 13, ImageStore.no02, 5 * (i + 1), 0, 5, ImageStore.no02.getHeight(), g);
                startX += modeGap + barHeight;
            }
            if (this.section != 2) {
                // The loop leaves startX one step past the last cell, so stepping back (8 - slot)
                // steps reaches the selected cell: slot 0 goes back 8 steps to the first cell. The
                // row is chosen by adding barGap once per section.
                Draw.drawSelection(startX - (modeGap + barHeight) * (8 - this.slot), startY + barGap * this.section, barHeight, barHeight, g);
            }
            hint = "'*' \u041a\u043b\u044e\u0447\u0435\u0432\u044b\u0435 \u043a\u043e\u043c\u0431\u043e"; // '*' Ключевые комбо
            // startY is reassigned inside the call to the same base as the top panel height plus
            // 58 (large) or 5, so the hint and the five-cell row below it follow the panel edge.
            Draw.drawOutlined(hint, GameScreen.getScreenWidth() >> 1, startY = titleHeight + Layout.lineHeight * 2 + 80 + (large ? 58 : 5), 11023619, 16777215, 17, g);
            barGap = Layout.lineHeight;
            startY += large ? barGap + 5 : barGap;
            // barHeight and barGap are reused with new meanings: the left margin of the five-cell
            // row (20 or 8) and the space around each separator (3 or 0).
            barHeight = large ? 20 : 8;
            barGap = large ? 3 : 0;
            Draw.drawRegion(barHeight, startY + 4, this.hintImage, 0, 0, large ? 36 : 28, this.hintImage.getHeight(), g);
            startX = barHeight + (barGap + (large ? 36 : 28));
            for (int i = 0; i < 5; ++i) {
                System.out.println("fuck");
                Draw.drawHighlight(startX, startY, 20, 20, g);
                screen.battle.drawCell(2, i, startX + 2, startY + 2, g);
                if (bl) {
                    screen.netButtons[i + 16][0] = startX;
                    screen.netButtons[i + 16][1] = startY;
                    screen.netButtons[i + 16][2] = 20;
                    screen.netButtons[i + 16][3] = 20;
                }
                if (i == 4) continue;
                // The separator is drawn after startX moves past the cell and its gap, and it is
                // skipped after the fifth cell. So when the loop ends, startX is the x of the
                // fifth cell.
                Draw.drawRegion(startX += 20 + barGap, startY + 4, this.hintImage, large ? 36 : 28, 0, large ? 9 : 7, this.hintImage.getHeight(), g);
                startX += barGap + (large ? 9 : 7);
            }
            if (this.section == 2) {
                // Each earlier cell lies one cell, two gaps and one separator further left: slot 4
                // takes zero steps back, and slot 0 takes four.
                Draw.drawSelection(startX - (20 + (barGap << 1) + (large ? 9 : 7)) * (4 - this.slot), startY, 20, 20, g);
            }
            // The settings prompt is hidden only when the cursor is in section 1 on slot 1, 3, 4,
            // 5 or 7. It shows in every other case.
            if ((this.section != 1 || this.slot != 1 && this.slot != 7 && this.slot != 3 && this.slot != 4 && this.slot != 5)) {
                hint = "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 (\u041e\u041a)"; // Настройки (ОК)
                Draw.drawOutlined(hint, GameScreen.getScreenWidth() >> 1, GameScreen.getScreenHeight() - Layout.lineHeight + 2, 11023619, 16777215, 17, g);
            }
        } else {
            int itemGap = 40;
            g.setColor(1326079);
            int startY = titleHeight + (large ? 13 : 4);
            int listGap = itemGap + Layout.lineHeight + (large ? 6 : 3);
            int leadX = large ? 20 : 12;
            int slotSize = 20;
            int slotWidth = GameScreen.getScreenWidth() - (leadX << 1);
            // Spreads slotsPerRow 20-pixel cells across the inner width. With width 240, margin 12
            // and 8 per row: (216 - 160) / 7 = 8.
            int slotGap = (slotWidth - this.slotsPerRow * slotSize) / (this.slotsPerRow - 1);
            if (!large) {
                leadX -= 2;
                listGap -= 6;
            }
            g.drawString("\u041d\u0430\u0432\u044b\u043a\u0438", leadX, startY, 20); // Навыки
            // Shows the current page as offset + 1 over the page count, to the right of each
            // list's label.
            this.drawScrollBar(leadX + 5 + (Layout.charWidth << 1), startY + 2, this.comboOffset, this.comboPages, large, g);
            g.drawString("\u0420\u044e\u043a\u0437\u0430\u043a", leadX, startY + listGap, 20); // Рюкзак
            this.drawScrollBar(leadX + 5 + (Layout.charWidth << 1), startY + 2 + listGap, this.itemOffset, this.itemPages, large, g);
            startY += Layout.lineHeight;
            startY = large ? startY : startY - 4;
            boolean bl = false;
            if (screen.netButtons == null && GameScreen.hasPointerEvents) {
                // The list-view touch table has four rows of slotsPerRow entries in row order, so
                // handlePointer gets row = i / slotsPerRow and column = i % slotsPerRow.
                screen.netButtons = new int[this.slotsPerRow << 2][4];
                bl = true;
            }
            for (int i = 0; i < this.slotsPerRow; ++i) {
                // Cell index is column + row * slotsPerRow + offset * 2 * slotsPerRow. With 8 per
                // row, page 1, second row, column 3: 3 + 8 + 16 = 27.
                this.drawComboSlot(leadX, startY, i + this.comboOffset * (this.slotsPerRow << 1), g);
                this.drawComboSlot(leadX, startY + (large ? 23 : 22), i + this.slotsPerRow + this.comboOffset * (this.slotsPerRow << 1), g);
                this.drawItemSlot(leadX, startY + listGap, i + this.itemOffset * (this.slotsPerRow << 1), g);
                this.drawItemSlot(leadX, startY + listGap + (large ? 23 : 22), i + this.slotsPerRow + this.itemOffset * (this.slotsPerRow << 1), g);
                if (bl) {
                    screen.netButtons[i][0] = leadX;
                    screen.netButtons[i][1] = startY;
                    screen.netButtons[i][2] = 20;
                    screen.netButtons[i][3] = 20;
                    screen.netButtons[i + this.slotsPerRow][0] = leadX;
                    screen.netButtons[i + this.slotsPerRow][1] = startY + (large ? 23 : 22);
                    screen.netButtons[i + this.slotsPerRow][2] = 20;
                    screen.netButtons[i + this.slotsPerRow][3] = 20;
                    screen.netButtons[i + (this.slotsPerRow << 1)][0] = leadX;
                    screen.netButtons[i + (this.slotsPerRow << 1)][1] = startY + listGap;
                    screen.netButtons[i + (this.slotsPerRow << 1)][2] = 20;
                    screen.netButtons[i + (this.slotsPerRow << 1)][3] = 20;
                    screen.netButtons[i + this.slotsPerRow * 3][0] = leadX;
                    screen.netButtons[i + this.slotsPerRow * 3][1] = startY + listGap + (large ? 23 : 22);
                    screen.netButtons[i + this.slotsPerRow * 3][2] = 20;
                    screen.netButtons[i + this.slotsPerRow * 3][3] = 20;
                }
                leadX += slotGap + 20;
            }
            if (this.row < 2) {
                // The loop leaves leadX one step past the last column, so the selection is found
                // by stepping back (slotsPerRow - column) steps, as in the slot view.
                Draw.drawSelection(leadX - (slotGap + 20) * (this.slotsPerRow - this.column), startY + (large ? 23 : 22) * this.row, 20, 20, g);
            } else {
                // Rows 2 and 3 sit below the items label, so listGap is added before the row step.
                startY += listGap + (large ? 23 : 22) * (this.row - 2);
                Draw.drawSelection(leadX - (slotGap + 20) * (this.slotsPerRow - this.column), startY, 20, 20, g);
            }
            leadX = large ? 20 : 12;
            int textY = titleHeight + Layout.lineHeight * 2 + 80 + (large ? 45 : 10);
            int maxTextHeight = GameScreen.getScreenHeight() - textY - (ImageStore.menuWord2.getHeight() + 6) - 5;
            String description = null;
            if (this.row < 2) {
                // Same index as applySelection. The bounds check covers a part-filled last page
                // and the time before loadData, while the arrays are still null.
                int idx = this.column + this.row * this.slotsPerRow + this.comboOffset * (this.slotsPerRow << 1);
                if (this.combos != null && idx < this.combos.length) {
                    // The description shown for a built-in entry is one of the six fixed labels
                    // set in loadData.
                    description = this.combos[idx].label;
                }
            } else {
                int idx = this.column + (this.row - 2) * this.slotsPerRow + this.itemOffset * (this.slotsPerRow << 1);
                if (this.items != null && idx < this.items.length) {
                    description = this.items[idx].label;
                }
            }
            if (description != null) {
                g.setColor(0);
                Draw.drawWrappedText(description, leadX, textY, GameScreen.getScreenWidth() - (leadX << 1), maxTextHeight, g);
            }
            int centerX = GameScreen.getScreenWidth() >> 1;
            Draw.drawBarIcon(centerX, 5, 17, g);
        }
        String softkeyLeft = "OK";
        String softkeyRight = "\u041d\u0430\u0437\u0430\u0434"; // Назад
        Draw.drawSoftKeys(softkeyLeft, softkeyRight, g);
        if (BattleController.awaitingReply) {
            Draw.drawWaiting(null, g);
        }
    }

    /**
     * Draws offset + 1, a separator glyph taken ten glyph widths into no01, and the total, with
     * glyphs 6 pixels wide (8 on large screens). A total below 1 is raised to 1, so an empty list
     * shows page 1 of 1 instead of a zero.
     */
    private static void drawScrollBar(int x, int y, int offset, int total, boolean large, Graphics g) {
        y += large ? 0 : 2;
        if (total < 1) {
            total = 1;
        }
        Draw.drawNumber(offset + 1, x, y, ImageStore.no01, large ? 8 : 6, g, 20);
        Draw.drawRegion(x += large ? 8 : 6, y, ImageStore.no01, large ? 80 : 60, 0, large ? 8 : 6, large ? 12 : 9, g);
        x += large ? 8 : 6;
        Draw.drawNumber(total, x, y, ImageStore.no01, large ? 8 : 6, g, 20);
    }

    /**
     * Always draws the frame; the icon is drawn only when idx names an existing entry.
     */
    private void drawComboSlot(int x, int y, int idx, Graphics g) {
        Draw.drawHighlight(x, y, 20, 20, g);
        if (this.combos == null || idx >= this.combos.length) {
            return;
        }
        if (this.combos[idx].id < 0) {
            int type;
            // Built-in entries map id -1..-6 to type 0..5. Types 0-4 take the 16-pixel column type
            // * 16 of arrowImg, and type 5 takes column 16 * (5 + 3) = 128.
            if ((type = -1 * this.combos[idx].id - 1) < 5) {
                Draw.drawRegion(x + 2, y + 2, GameScreen.getInstance().battle.arrowImg, type * 16, 0, 16, 16, g);
            } else {
                Draw.drawRegion(x + 2, y + 2, GameScreen.getInstance().battle.arrowImg, 16 * (type + 3), 0, 16, 16, g);
            }
            return;
        }
        int id = this.combos[idx].id;
        int factionId;
        // Skill ids are offset by battle.attackCount. Results of 16 or more index faces[3] modulo
        // 16, and smaller ones index the face strip for the player's job. With attackCount 4, id
        // 22 gives 18, which is column 2 of faces[3].
        if ((factionId = id - GameScreen.getInstance().battle.attackCount) >= 16) {
            Draw.drawRegion(x + 2, y + 2, ImageStore.faces[3], 16 * (factionId % 16), 0, 16, 16, g);
        } else {
            Draw.drawRegion(x + 2, y + 2, ImageStore.faces[GameScreen.getInstance().player.job], factionId * 16, 0, 16, 16, g);
        }
    }

    private void drawItemSlot(int x, int y, int idx, Graphics g) {
        Draw.drawHighlight(x, y, 20, 20, g);
        if (this.items != null && idx < this.items.length) {
            g.drawImage(this.items[idx].icon, x + 2, y + 2, 20);
        }
    }

    /**
     * Writes the list entry under the cursor into the cell picked in the slot view,
     * [section][slot]. An index past the end of the list empties the cell (0).
     */
    private void applySelection() {
        GameScreen screen = GameScreen.getInstance();
        if (this.row < 2) {
            int idx = this.column + this.row * this.slotsPerRow + this.comboOffset * (this.slotsPerRow << 1);
            if (this.combos == null || idx >= this.combos.length) {
                screen.statusGrid[this.section][this.slot] = 0;
            } else if (this.combos[idx].id < 0) {
                if (this.section < 2) {
                    screen.statusGrid[this.section][this.slot] = this.combos[idx].id;
                } else {
                    String msg = "\u041c\u043e\u0431\u0438\u043b\u044c\u043d\u0430\u044f \u0438 \u0440\u0435\u0433\u0443\u043b\u044f\u0440\u043d\u044b\u0445 \u043d\u0430\u043f\u0430\u0434\u0435\u043d\u0438\u0439 \u043d\u0435 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d \u043a\u043e\u043c\u0431\u043e!"; // Мобильная и регулярных нападений не может быть установлен комбо!
                    screen.messageBox.show(null, msg, (byte)11);
                    return;
                }
            } else {
                // Skill ids are stored as -(id + 10), so id 3 becomes -13. A non-negative id
                // always yields -10 or less, which keeps skills apart from the built-in values
                // -1..-6 and from 0 for empty.
                screen.statusGrid[this.section][this.slot] = -(this.combos[idx].id + 10);
            }
        } else {
            int idx = this.column + (this.row - 2) * this.slotsPerRow + this.itemOffset * (this.slotsPerRow << 1);
            if (this.items == null || idx >= this.items.length) {
                screen.statusGrid[this.section][this.slot] = 0;
                // Clearing an item cell empties both grids, so battle.grid never keeps an item
                // whose status entry was reset.
                screen.battle.grid[this.section][this.slot] = null;
            } else {
                // Entries with cellX 1500 are the extra entries appended by loadData. Only one may
                // sit in the two eight-cell rows: the scan skips the target cell itself and
                // refuses if another such cell holds one. The five-cell row is not scanned.
                if (this.items[idx].cellX == 1500) {
                    for (int i = 0; i < 2; ++i) {
                        for (int j = 0; j < 8; ++j) {
                            if (screen.statusGrid[i][j] != this.items[idx].cellX || this.section == i && this.slot == j) continue;
                            String msg = "\u041d\u0435 \u043c\u043e\u0436\u0435\u0442 \u043e\u0434\u043d\u043e\u0432\u0440\u0435\u043c\u0435\u043d\u043d\u043e \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u043d\u0435\u0441\u043a\u043e\u043b\u044c\u043a\u043e \u043c\u043e\u043d\u0442\u0438\u0440\u0443\u0435\u0442 \u0441\u043e\u0447\u0435\u0442\u0430\u043d\u0438\u044f \u043a\u043b\u0430\u0432\u0438\u0448!"; // Не может одновременно установить несколько монтирует сочетания клавиш!
                            screen.messageBox.show(null, msg, (byte)11);
                            return;
                        }
                        System.out.println();
                    }
                }
                // Item cells store the item's cellX in statusGrid and the ListCell itself in
                // battle.grid.
                screen.statusGrid[this.section][this.slot] = this.items[idx].cellX;
                screen.battle.grid[this.section][this.slot] = this.items[idx];
                // The item id is kept only after both grids are updated. Returns taken earlier
                // keep nothing. It is stored as the role's slot value next to its shortcut grid.
                screen.game.save.setSlotValue(this.items[idx].id);
            }
        }
    }

    /**
     * Reads the reply in a fixed order that must match the sender. First comes a combo count and
     * one index into battle.skills per combo. Next come an item count and, for each item, an int
     * cellX, an unsigned byte used as the icon number, a short scaled by 100, a label and a kind.
     * Last comes a count of extra entries, each a long id and a label.
     */
    public final void loadData(Packet packet) {
        GameScreen screen = GameScreen.getInstance();
        byte comboCount = packet.readByte();
        this.combos = new ComboEntry[comboCount + 6];
        this.comboOffset = 0;
        // Pages are the ceiling of length / (2 * slotsPerRow). With 8 per row, 10 skills plus 6
        // built-ins give 16 entries, one page; 11 skills give 17 entries, two pages.
        this.comboPages = this.combos.length / (this.slotsPerRow << 1);
        if (this.combos.length % (this.slotsPerRow << 1) > 0) {
            ++this.comboPages;
        }
        String[] sectionNames = new String[]{
            "\u041f\u0435\u0440\u0435\u043c\u0435\u0441\u0442\u0438\u0442\u044c \u0432\u0432\u0435\u0440\u0445 \u0440\u043e\u043b\u044c",
            "\u0412\u043d\u0438\u0437 \u0440\u043e\u043b\u044c",
            "\u0421\u0434\u0432\u0438\u0433 \u0432\u043b\u0435\u0432\u043e \u0440\u043e\u043b\u0438",
            "\u041f\u0435\u0440\u0435\u0445\u043e\u0434 \u043a \u0440\u043e\u043b\u0438 \u043f\u0440\u0430\u0432\u0430",
            "\u0420\u043e\u043b\u044c \u043e\u0431\u0449\u0438\u0445 \u0430\u0442\u0430\u043a",
            "\u0420\u043e\u043b\u0438 \u0440\u0430\u0437\u043b\u0438\u0447\u043d\u044b\u0445 \u0441\u043f\u0435\u0446\u0438\u0430\u043b\u0438\u0441\u0442\u043e\u0432"
        };
        // The six built-in entries follow the skills, with ids -1 to -6 in the order of
        // sectionNames; drawComboSlot and applySelection recognise them by that sign.
        int sectionIndex = 0;
        for (int i = 0; i < this.combos.length; ++i) {
            if (i < comboCount) {
                this.combos[i] = screen.battle.skills[packet.readByte()];
                continue;
            }
            this.combos[i] = new ComboEntry();
            this.combos[i].id = (byte) -(sectionIndex + 1);
            this.combos[i].label = sectionNames[sectionIndex++];
        }
        byte itemCount = packet.readByte();
        this.items = new ListCell[itemCount];
        this.itemOffset = 0;
        // Same ceiling as for combos. Zero items give zero pages, which drawScrollBar shows as 1
        // and the '#' key treats as a single page.
        this.itemPages = this.items.length / (this.slotsPerRow << 1);
        if (this.items.length % (this.slotsPerRow << 1) > 0) {
            ++this.itemPages;
        }
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i] = new ListCell();
            this.items[i].cellX = packet.readInt();
            this.items[i].cellY = packet.readByte() & 0xFF;
            this.items[i].cellCount = packet.readShort() * 100;
            this.items[i].label = packet.readString();
            this.items[i].kind = packet.readByte();
            // The icon path is built from the unsigned byte, /image/item/<n>.png.
            this.items[i].icon = ImageStore.loadDrawing(new StringBuffer("/image/item/").append(this.items[i].cellY).append(".png").toString());
        }
        byte additional;
        if ((additional = packet.readByte()) > 0) {
            // The array is grown by copying the existing items to the front, so the extra entries
            // take indexes start to start + additional - 1.
            ListCell[] expanded = new ListCell[this.items.length + additional];
            int start = this.items.length;
            for (int i = 0; i < this.items.length; ++i) {
                expanded[i] = this.items[i];
            }
            this.items = expanded;
            for (int i = 0; i < additional; ++i) {
                this.items[start + i] = new ListCell();
                this.items[start + i].id = packet.readLong();
                // cellX 1500 marks these entries for the single-use check in applySelection. They
                // all share icon 99 and kind 4 and carry their long id, which applySelection
                // saves.
                this.items[start + i].cellX = 1500;
                this.items[start + i].cellY = 99;
                this.items[start + i].label = packet.readString();
                this.items[start + i].kind = 4;
                this.items[start + i].icon = ImageStore.loadDrawing(new StringBuffer("/image/item/").append(this.items[start + i].cellY).append(".png").toString());
            }
        }
        // Cleared last, after both arrays are complete, so handleKey and paint never see a
        // half-loaded list.
        BattleController.awaitingReply = false;
    }

    public final void handlePointer(int x, int y) {
        GameScreen screen = GameScreen.getInstance();
        int softkeyY = GameScreen.getScreenHeight() - Layout.lineHeight + 2;
        int centerX = GameScreen.getScreenWidth() >> 1;
        int padding = Layout.charWidth;
        // A tap in the bottom strip within two character widths of the centre acts as key -5 in
        // the slot view and as key 35 (next page) in the list view.
        if (y > softkeyY && x > centerX - (padding << 1) && x < centerX + (padding << 1)) {
            if (!this.listView) {
                GameScreen.getInstance().keyPressed(-5);
            } else {
                GameScreen.getInstance().keyPressed(35);
            }
        } else {
            // The first rectangle containing the point wins. Tapping the cell that is already
            // selected acts as key -5; tapping any other cell only moves the selection.
            for (int i = 0; screen.netButtons != null && i < screen.netButtons.length; ++i) {
                if (!Draw.inRect(x, y, screen.netButtons[i][0], screen.netButtons[i][1], screen.netButtons[i][2], screen.netButtons[i][3])) continue;
                if (!this.listView) {
                    // Entries 16-20 give section 2 and slots 0-4, matching the order in which
                    // paint recorded the five-cell row.
                    int sec = i / 8;
                    int slot = i % 8;
                    if (sec == this.section && slot == this.slot) {
                        GameScreen.getInstance().keyPressed(-5);
                        return;
                    }
                    this.section = sec;
                    this.slot = slot;
                    return;
                }
                int r = i / this.slotsPerRow;
                int c = i % this.slotsPerRow;
                if (r == this.row && c == this.column) {
                    GameScreen.getInstance().keyPressed(-5);
                    return;
                }
                this.row = r;
                this.column = c;
                return;
            }
        }
    }
}
