/*
 * Runs a refining screen: loadItems fills the item list, money and price factor from a server
 * reply. The player moves a cursor over a paged item grid or over the left panel's equipment slot
 * and four catalyst slots, and placeItem and useSlot move items between grid and slots while
 * recomputeRate keeps the shown success percentage current. showConfirm checks the price against
 * money, sendMount sends the equipment and catalyst ids, and applyResult changes the item's level,
 * chance and cost from the reply code. Requests set BattleController.awaitingReply and the reply
 * handlers clear it. paint also computes slot positions, selSlot and the touch rectangles that the
 * input handlers read.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen has a left panel with one equipment slot and four catalyst slots around it, and an
 * item grid on the right. Server replies clear BattleController.awaitingReply, and input is ignored
 * while it is set.
 */
public final class RefineryScreen {

    /**
     * Shared game singleton; its netButtons array holds the touch rectangles that paint builds and
     * onPointer hit-tests.
     */
    private GameScreen gameControl = GameScreen.getInstance();
    private boolean wideLayout;
    private Image slotImage;
    private int pageIndex;
    private int pageCount;
    private int selCol;
    private int selRow;
    /**
     * Absolute index into items of the grid cursor (row-major, page offset included); paint
     * recomputes it, so input handlers see the value from the last paint.
     */
    private int selSlot;
    /**
     * Screen positions of the five left-panel slots: index 0 is the equipment slot, 1 to 4 are the
     * catalyst slots (upper-left, upper-right, lower-left, lower-right); paint fills them.
     */
    private int[][] slotPos;
    private Image starImage;
    /**
     * True when the cursor is in the left panel (focusIndex applies); false when it is on the grid
     * (selCol and selRow apply).
     */
    private boolean inPanel;
    /**
     * Percentage shown as the success rate: the equipment's chance plus the catalysts' power,
     * capped at 100 by recomputeRate.
     */
    private int successRate;
    private int money, priceFactor;
    /**
     * catalysts holds at most four entries and may contain null holes left by useSlot; entry i is
     * drawn in slot i + 1. tempItems is scratch space used while catalysts grows.
     */
    private Item2[] items, catalysts, tempItems;
    /**
     * The equipment placed in the centre slot; it is the same object as its entry in items, so
     * level changes show in both.
     */
    private Item2 selectedItem;
    /**
     * Which panel slot has focus, 0 to 4, matching the slotPos indices.
     */
    private int focusIndex;

    /**
     * Starts on page 0 of 1 with the cursor at the grid's top-left; the equipment and catalyst
     * slots start empty.
     */
    public RefineryScreen() {
        this.wideLayout = GameScreen.largeScreen;
        this.pageIndex = 0;
        this.pageCount = 1;
        this.selCol = 0;
        this.selRow = 0;
        this.selSlot = 0;
        this.slotPos = new int[5][2];
        this.inPanel = false;
        slotImage = ImageStore.loadDrawing("/image/stiletto_studded.png");
        starImage = ImageStore.loadDrawing("/image/littlestar.png");
    }

    /**
     * Sends request 12001 with a single byte, switches the game state, and blocks input until a
     * reply handler such as loadItems clears awaitingReply.
     */
    public final void requestRefine() {
        BattleController.awaitingReply = false;
        gameControl.changeState((byte) 71);
        Packet packet;
        (packet = GameController.newPacket(12001)).writeByte((byte) 2);
        GameScreen.getInstance().game.send(packet);
        BattleController.awaitingReply = true;
    }

    /**
     * Decodes the item list reply: one ignored byte, money, item count, price factor, then per
     * item its type, id, stack count, icon and description. Equipment (type 0) also carries a
     * level and a socket flag, and catalysts (type 2) a power byte. Cost is set only for socketed
     * equipment: level 2 with a price factor of 100 gives 3 * 3 * 100 = 900.
     */
    public final void loadItems(Packet packet) {
        packet.readByte();
        this.money = packet.readInt();
        byte itemCount = packet.readByte();
        this.priceFactor = packet.readInt();
        this.items = new Item2[itemCount];

        for (int index = 0; index < itemCount; ++index) {
            Item2 item;
            (item = new Item2()).type = packet.readByte();
            item.id = packet.readLong();
            item.count = packet.readByte();
            item.iconId = packet.readByte();
            // The icon byte is masked with 255 so icons above 127 read as unsigned file numbers
            // instead of negative ones.
            item.image = ImageStore.loadDrawing(new StringBuffer().append("/image/item/").append(item.iconId & 255).append(".png").toString());
            if (item.type == 0) {
                item.level = packet.readByte();
                item.hasSocket = packet.readBoolean();
                if (item.hasSocket) {
                    item.cost = (item.level + 1) * (item.level + 1) * this.priceFactor;
                }

                item.chance = levelToChance(item.level);
            } else if (item.type == 2) {
                item.power = packet.readByte();
            }

            item.description = packet.readString();
            item.available = true;
            this.items[index] = item;
        }

        // A page holds 16 cells on the narrow layout and 30 on the wide one; 20 items on the
        // narrow layout give 20 / 16 + 1 = 2 pages. pageCount is always at least 1, which keeps
        // the modulo in onAction's page step valid.
        this.pageIndex = 0;
        if (!this.wideLayout) {
            this.pageCount = this.items.length / 16 + 1;
        } else {
            this.pageCount = this.items.length / 30 + 1;
        }

        BattleController.awaitingReply = false;
    }

    /**
     * Base success chance per equipment level: 20, 10, 5, 2 and 1 for levels 0 to 4, and 0 for any
     * other level, including the top level 5.
     */
    private static byte levelToChance(byte level) {
        if (level == 0) {
            return 20;
        } else if (level == 1) {
            return 10;
        } else if (level == 2) {
            return 5;
        } else if (level == 3) {
            return 2;
        } else {
            return (byte) (level == 4 ? 1 : 0);
        }
    }

    /**
     * Handles the refine reply code; codes other than 2 and 3 only show a message. Codes 2 and 3
     * read selectedItem, so it must still be set when the reply arrives.
     */
    public final void applyResult(Packet packet) {
        byte result;
        if ((result = packet.readByte()) == 0) {
            this.gameControl.messageBox.show((String) null, "Необходимо нефтепереработка нехватки денег", (byte) 19);
        } else if (result == 1) {
            this.gameControl.messageBox.show((String) null, "Не имеет пункт", (byte) 19);
        } else if (result == 2) {
            this.gameControl.messageBox.show((String) null, "Мне жаль, переработка не удается, пожалуйста, пытаются держать!", (byte) 19);
            // On code 2, level 4 drops to 0, level 3 drops to 2 and level 5 drops to 4, while
            // levels 0 to 2 stay unchanged. Chance and cost are then recomputed: a level 4 item
            // drops to level 0 with chance 20 and cost 1 * priceFactor.
            if (this.selectedItem.level == 4) {
                this.selectedItem.level = 0;
            } else if (this.selectedItem.level > 2) {
                --this.selectedItem.level;
            }

            this.selectedItem.chance = levelToChance(this.selectedItem.level);
            this.selectedItem.cost = (this.selectedItem.level + 1) * (this.selectedItem.level + 1) * this.priceFactor;
            // The catalysts are discarded and not returned to the grid, so they count as spent on
            // both failure and success.
            this.clearCatalysts();
        } else if (result == 3) {
            this.gameControl.messageBox.show((String) null, "Поздравляю Вас, уточнению пункта!", (byte) 19);
            // The price paid is the one quoted for the current level, so it is taken before the raise.
            this.money -= this.selectedItem.cost;
            // Level 5 is the top level and is never raised; below it, for example, level 2 with a
            // factor of 100 becomes level 3 with chance 2 and cost 1600.
            if (this.selectedItem.level != 5) {
                ++this.selectedItem.level;
                this.selectedItem.chance = levelToChance(this.selectedItem.level);
                this.selectedItem.cost = (this.selectedItem.level + 1) * (this.selectedItem.level + 1) * this.priceFactor;
            }

            this.clearCatalysts();
        } else if (result == 4) {
            this.gameControl.messageBox.show((String) null, "Оборудования достиг вершины, нет необходимости продолжать работу по уточнению!", (byte) 19);
        } else if (result == 5) {
            this.gameControl.messageBox.show((String) null, "Не можете использовать не нефтеперерабатывающей катализаторы!", (byte) 19);
        } else if (result == 6) {
            this.gameControl.messageBox.show((String) null, "Рейтинг игрока не удовлетворяет объем использования катализатора!", (byte) 19);
        } else if (result == 7) {
            this.gameControl.messageBox.show((String) null, "Незаконные операции, не имеет каталитических материалов!", (byte) 19);
        }

        BattleController.awaitingReply = false;
    }

    /**
     * Empties all catalyst slots and resets the shown rate to the equipment's own chance, since no
     * catalysts remain. selectedItem must be non-null.
     */
    private void clearCatalysts() {
        this.catalysts = null;
        this.successRate = this.selectedItem.chance;
    }

    /**
     * Stores a description reply in the same place onAction's key 42 took the id from: the panel
     * equipment when inPanel, otherwise the grid item at selSlot.
     */
    public final void setDescription(Packet packet) {
        if (this.inPanel) {
            this.selectedItem.description = packet.readString();
        } else {
            this.items[this.selSlot].description = packet.readString();
        }

        BattleController.awaitingReply = false;
    }

    /**
     * Draws the screen and, as side effects, sets slotPos, selSlot and, on the first paint with
     * pointer support, gameControl.netButtons.
     */
    public final void paint(Graphics g) {
        g.setColor(5995907);
        g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        Draw.drawTitle("Нефтепереработка", 0, 0, g);
        int titleHeight = ImageStore.titleBlank.getHeight();
        int halfWidth = GameScreen.getScreenWidth() / 2;
        // Height available between the title bar and the soft-key row; the lower panel gets
        // whatever is left below the top panels.
        int contentHeight = GameScreen.getScreenHeight() - titleHeight - (ImageStore.menuWord2.getHeight() + 6);
        int topHeight = Layout.lineHeight;
        if (this.wideLayout) {
            // Wide top panels are lineHeight + 144 tall, and narrow ones lineHeight + 96.
            topHeight += 116;
            topHeight += 4;
            topHeight += 24;
        } else {
            topHeight += 74;
            topHeight += 2;
            topHeight += 20;
        }

        Draw.drawPanel(0, titleHeight, halfWidth, topHeight, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
        Draw.drawPanel(halfWidth + 0, titleHeight, halfWidth, topHeight, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
        Draw.drawPanel(0, titleHeight + topHeight, GameScreen.getScreenWidth(), contentHeight - topHeight, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
        if (this.inPanel) {
            if (this.selectedItem != null && this.focusIndex == 0) {
                // Draws one star per level at the top right, spaced 14 pixels apart (12 wide plus
                // a 2-pixel gap).
                for (int star = 0; star < this.selectedItem.level; ++star) {
                    Draw.drawRegion(GameScreen.getScreenWidth() - 20 - 56 + (star * 12 + (star << 1)), titleHeight / 2, this.starImage, 9, 0, 12, 11, g);
                }
            }
        } else if (this.items != null && this.selSlot < this.items.length && this.items[this.selSlot] != null && this.items[this.selSlot].available) {
            for (int star = 0; star < this.items[this.selSlot].level; ++star) {
                Draw.drawRegion(GameScreen.getScreenWidth() - 20 - 56 + (star * 12 + (star << 1)), titleHeight / 2, this.starImage, 9, 0, 12, 11, g);
            }
        }

        // Grid size: 5 columns by 6 rows (30 cells) wide, 4 by 4 (16 cells) narrow, matching the
        // page sizes used in loadItems and below.
        byte gridRows = (byte) (this.wideLayout ? 6 : 4);
        byte gridCols = (byte) (this.wideLayout ? 5 : 4);
        boolean initTouch = false;
        // touch areas: one per grid cell, followed by the five refine slots
        if (this.gameControl.netButtons == null && GameScreen.hasPointerEvents) {
            this.gameControl.netButtons = new int[gridRows * gridCols + 5][4];
            initTouch = true;
        }

        // The equipment slot sits at the centre of the left panel. On the narrow layout the
        // catalyst slots are 25 pixels to its left or right and 30 above or below; on the wide
        // layout the offsets are 30 and 35.
        this.slotPos[0][0] = halfWidth / 2 - 10;
        this.slotPos[0][1] = titleHeight + (topHeight - Layout.lineHeight) / 2 - 10;
        Draw.drawRegion(this.slotPos[0][0], this.slotPos[0][1], this.slotImage, 0, 0, 20, 20, g);
        if (this.selectedItem != null) {
            Draw.drawRegion(this.slotPos[0][0] + 2, this.slotPos[0][1] + 2, this.selectedItem.image, 0, 0, this.selectedItem.image.getWidth(), this.selectedItem.image.getHeight(), g);
        }

        this.slotPos[1][0] = this.wideLayout ? halfWidth / 2 - 40 : halfWidth / 2 - 35;
        this.slotPos[1][1] = this.wideLayout ? titleHeight + (topHeight - Layout.lineHeight) / 2 - 45 : titleHeight + (topHeight - Layout.lineHeight) / 2 - 40;
        Draw.drawRegion(this.slotPos[1][0], this.slotPos[1][1], this.slotImage, 40, 0, 20, 20, g);
        this.slotPos[2][0] = this.wideLayout ? halfWidth / 2 + 20 : halfWidth / 2 + 15;
        this.slotPos[2][1] = this.wideLayout ? titleHeight + (topHeight - Layout.lineHeight) / 2 - 45 : titleHeight + (topHeight - Layout.lineHeight) / 2 - 40;
        Draw.drawRegion(this.slotPos[2][0], this.slotPos[2][1], this.slotImage, 40, 0, 20, 20, g);
        this.slotPos[3][0] = this.wideLayout ? halfWidth / 2 - 40 : halfWidth / 2 - 35;
        this.slotPos[3][1] = this.wideLayout ? titleHeight + (topHeight - Layout.lineHeight) / 2 + 25 : titleHeight + (topHeight - Layout.lineHeight) / 2 + 20;
        Draw.drawRegion(this.slotPos[3][0], this.slotPos[3][1], this.slotImage, 40, 0, 20, 20, g);
        this.slotPos[4][0] = this.wideLayout ? halfWidth / 2 + 20 : halfWidth / 2 + 15;
        this.slotPos[4][1] = this.wideLayout ? titleHeight + (topHeight - Layout.lineHeight) / 2 + 25 : titleHeight + (topHeight - Layout.lineHeight) / 2 + 20;
        Draw.drawRegion(this.slotPos[4][0], this.slotPos[4][1], this.slotImage, 40, 0, 20, 20, g);

        // Catalyst i is drawn in slot i + 1, which is why focusIndex - 1 indexes catalysts
        // elsewhere.
        for (int slot = 0; this.catalysts != null && slot < this.catalysts.length; ++slot) {
            if (this.catalysts[slot] != null) {
                Draw.drawRegion(this.slotPos[slot + 1][0] + 1, this.slotPos[slot + 1][1] + 1, this.catalysts[slot].image, 0, 0, this.catalysts[slot].image.getWidth(), this.catalysts[slot].image.getHeight(), g);
            }
        }

        // Runs after all five slotPos entries are set in this paint, so the touch rectangles copy
        // current positions. Touch entry cells + k covers panel slot k.
        if (initTouch) {
            for (int slot = gridRows * gridCols; slot < gridRows * gridCols + 5; ++slot) {
                this.gameControl.netButtons[slot][0] = this.slotPos[slot - gridRows * gridCols][0];
                this.gameControl.netButtons[slot][1] = this.slotPos[slot - gridRows * gridCols][1];
                this.gameControl.netButtons[slot][2] = 20;
                this.gameControl.netButtons[slot][3] = 20;
            }
        }

        int cellX = 0;
        int cellY = 0;

        // Loops column-major, so cell (col, row) gets touch entry col * gridRows + row; onPointer
        // divides and takes the remainder by gridRows to recover the column and row.
        for (int col = 0; col < gridCols; ++col) {
            for (int row = 0; row < gridRows; ++row) {
                // The grid is centred on the middle of the right half: (3 * halfWidth - grid
                // width) / 2. With a 240-pixel screen on the narrow layout this is (360 - 80) >> 1
                // = 140, plus 3 gives 143.
                int x = cellX + (halfWidth * 3 - gridCols * (this.wideLayout ? 24 : 20) >> 1) + (this.wideLayout ? 8 : 3);
                int y = titleHeight + cellY + (this.wideLayout ? 10 : 7) + (this.wideLayout ? -1 : 10);
                if (!BattleController.awaitingReply) {
                    Draw.drawRegion(x, y, ImageStore.itemBlank, 0, 0, this.wideLayout ? 20 : 18, this.wideLayout ? 20 : 18, g);
                }

                if (initTouch) {
                    this.gameControl.netButtons[col * gridRows + row][0] = col * (this.wideLayout ? 21 : 19) + (halfWidth * 3 - gridCols * (this.wideLayout ? 24 : 20) >> 1) + (this.wideLayout ? 8 : 3);
                    this.gameControl.netButtons[col * gridRows + row][1] = titleHeight + row * (this.wideLayout ? 24 : 20) + (this.wideLayout ? 10 : 7) + (this.wideLayout ? -1 : 10);
                    this.gameControl.netButtons[col * gridRows + row][2] = this.wideLayout ? 20 : 18;
                    this.gameControl.netButtons[col * gridRows + row][3] = this.wideLayout ? 20 : 18;
                }

                cellY += this.wideLayout ? 24 : 20;
            }

            cellX += this.wideLayout ? 21 : 19;
            cellY = 0;
        }

        // Only the current page's slice of items is drawn; items are placed row-major, so index 6
        // on the narrow layout lands at column 2, row 1.
        int pageStart = this.pageIndex * (this.wideLayout ? 30 : 16);
        int index = pageStart;

        while (this.items != null && index < this.items.length && index < pageStart + (this.wideLayout ? 30 : 16)) {
            if (this.items[index] != null && this.items[index].available) {
                int col = index % gridCols;
                int row = index % (gridCols * gridRows) / gridCols;
                Draw.drawRegion(col * (this.wideLayout ? 21 : 19) + (halfWidth * 3 - gridCols * (this.wideLayout ? 24 : 20) >> 1) + (this.wideLayout ? 10 : 4), titleHeight + row * (this.wideLayout ? 24 : 20) + (this.wideLayout ? 10 : 7) + (this.wideLayout ? 1 : 11), this.items[index].image, 0, 0, this.items[index].image.getWidth(), this.items[index].image.getHeight(), g);
                // Stack counts above 1 are drawn from a digit strip 5 pixels per digit; for a
                // count of 12, the tens digit comes from offset 5 and the units digit from offset
                // 10.
                if (this.items[index].count > 1) {
                    if (this.items[index].count > 9) {
                        Draw.drawRegion(col * (this.wideLayout ? 21 : 19) + (halfWidth * 3 - gridCols * (this.wideLayout ? 24 : 20) >> 1) + (this.wideLayout ? 9 : 4) + this.items[index].image.getWidth() - 10, titleHeight + row * (this.wideLayout ? 24 : 20) + (this.wideLayout ? 10 : 7) + this.items[index].image.getHeight() - ImageStore.no02.getHeight() + (this.wideLayout ? 0 : 11), ImageStore.no02, 5 * (this.items[index].count / 10), 0, 5, ImageStore.no02.getHeight(), g);
                    }

                    Draw.drawRegion(col * (this.wideLayout ? 21 : 19) + (halfWidth * 3 - gridCols * (this.wideLayout ? 24 : 20) >> 1) + (this.wideLayout ? 9 : 4) + this.items[index].image.getWidth() - 5, titleHeight + row * (this.wideLayout ? 24 : 20) + (this.wideLayout ? 10 : 7) + this.items[index].image.getHeight() - ImageStore.no02.getHeight() + (this.wideLayout ? 0 : 11), ImageStore.no02, 5 * (this.items[index].count % 10), 0, 5, ImageStore.no02.getHeight(), g);
                }
            }

            ++index;
        }

        if (this.inPanel) {
            if (this.focusIndex == 0) {
                if (this.selectedItem != null) {
                    g.setColor(1326079);
                    Draw.drawWrappedText(this.selectedItem.description, 0 + (this.wideLayout ? 14 : 9), titleHeight + topHeight + (this.wideLayout ? 10 : 8), GameScreen.getScreenWidth() - ((this.wideLayout ? 14 : 9) << 1), contentHeight - topHeight - ((this.wideLayout ? 10 : 8) << 1), g);
                }
            } else if (this.catalysts != null && this.focusIndex - 1 < this.catalysts.length && this.catalysts[this.focusIndex - 1] != null) {
                g.setColor(1326079);
                Draw.drawWrappedText(this.catalysts[this.focusIndex - 1].description, 0 + (this.wideLayout ? 14 : 9), titleHeight + topHeight + (this.wideLayout ? 10 : 8), GameScreen.getScreenWidth() - ((this.wideLayout ? 14 : 9) << 1), contentHeight - topHeight - ((this.wideLayout ? 10 : 8) << 1), g);
            }
        } else if (this.items != null) {
            // selSlot is refreshed here from the cursor and page, so the stars above and the input
            // handlers use the value computed in the latest paint.
            this.selSlot = this.selRow * gridCols + this.selCol + this.pageIndex * (gridCols * gridRows);
            if (this.selSlot < this.items.length && this.items[this.selSlot] != null && this.items[this.selSlot].available) {
                g.setColor(1326079);
                Draw.drawWrappedText(this.items[this.selSlot].description, 0 + (this.wideLayout ? 14 : 9), titleHeight + topHeight + (this.wideLayout ? 10 : 8), GameScreen.getScreenWidth() - ((this.wideLayout ? 14 : 9) << 1), contentHeight - topHeight - ((this.wideLayout ? 10 : 8) << 1), g);
            }
        }

        if (this.inPanel) {
            Draw.drawSelection(this.slotPos[this.focusIndex][0], this.slotPos[this.focusIndex][1], this.wideLayout ? 20 : 18, this.wideLayout ? 20 : 18, g);
        } else {
            Draw.drawSelection(this.selCol * (this.wideLayout ? 21 : 19) + (halfWidth * 3 - gridCols * (this.wideLayout ? 24 : 20) >> 1) + (this.wideLayout ? 8 : 3), titleHeight + this.selRow * (this.wideLayout ? 24 : 20) + (this.wideLayout ? 10 : 7) + (this.wideLayout ? -1 : 10), this.wideLayout ? 20 : 18, this.wideLayout ? 20 : 18, g);
        }

        g.setColor(1326079);
        // Anchor 17 is Graphics.HCENTER | TOP, which centres the text over the left panel.
        g.drawString(new StringBuffer().append("Успех").append(this.successRate).append("%").toString(), halfWidth / 2, titleHeight + topHeight - (this.wideLayout ? 23 : 21), 17);
        // Draws "page/pages" at the right edge; the middle glyph is the eleventh cell of the digit
        // strip, at 10 digit widths (80 or 60 pixels).
        Draw.drawNumber(this.pageIndex + 1, GameScreen.getScreenWidth() - (18 + ((this.wideLayout ? 8 : 6) << 1)), titleHeight + topHeight - (this.wideLayout ? 18 : 15), ImageStore.no01, this.wideLayout ? 8 : 6, g, 20);
        Draw.drawRegion(GameScreen.getScreenWidth() - (18 + (this.wideLayout ? 8 : 6)), titleHeight + topHeight - (this.wideLayout ? 18 : 15), ImageStore.no01, this.wideLayout ? 80 : 60, 0, this.wideLayout ? 8 : 6, this.wideLayout ? 12 : 9, g);
        Draw.drawNumber(this.pageCount, GameScreen.getScreenWidth() - 18, titleHeight + topHeight - (this.wideLayout ? 18 : 15), ImageStore.no01, this.wideLayout ? 8 : 6, g, 20);
        Draw.drawSoftKeys("Меню", "Назад", g);
        // The two-icon bar appears when socketable-or-not equipment is selected, either on the
        // grid or in the centre slot; onPointer checks the same condition to pick its soft-button
        // layout.
        if ((this.items != null && this.selSlot < this.items.length && this.items[this.selSlot] != null && this.items[this.selSlot].type == 0 && this.items[this.selSlot].available) || (this.selectedItem != null && this.focusIndex == 0 && this.inPanel)) {
            Draw.drawBarIcon(GameScreen.getScreenWidth() >> 1, 8, 24, g);
            Draw.drawBarIcon(GameScreen.getScreenWidth() >> 1, 5, 20, g);
        } else {
            Draw.drawBarIcon(GameScreen.getScreenWidth() / 2, 5, 17, g);
        }

        if (BattleController.awaitingReply) {
            Draw.drawWaiting((String) null, g);
        }
    }

    /**
     * Maps a tap to an action. Bar buttons are checked first, using the same condition as paint's
     * icon choice; then netButtons, which paint must already have created. Tapping the cell or
     * slot that already has focus opens the menu like key -6, while any other tap only moves the
     * focus there.
     */
    public final void onPointer(int x, int y) {
        if (BattleController.awaitingReply) {
            return;
        } else {
            int button;
            if ((this.items != null && this.selSlot < this.items.length && this.items[this.selSlot] != null && this.items[this.selSlot].type == 0 && this.items[this.selSlot].available) || (this.selectedItem != null && this.focusIndex == 0 && this.inPanel)) {
                if (Draw.inRect(x, y, Layout.buttons[0][0], Layout.buttons[0][1], Layout.buttons[0][2], Layout.buttons[0][3])) {
                    this.onAction(42);
                    return;
                }

                if (Draw.inRect(x, y, Layout.buttons[2][0], Layout.buttons[2][1], Layout.buttons[2][2], Layout.buttons[2][3])) {
                    this.onAction(35);
                    return;
                }
            } else if (Draw.inRect(x, y, Layout.buttons[1][0], Layout.buttons[1][1], Layout.buttons[1][2], Layout.buttons[1][3])) {
                this.onAction(35);
                return;
            }

            for (button = 0; button < this.gameControl.netButtons.length; ++button) {
                if (Draw.inRect(x, y, this.gameControl.netButtons[button][0], this.gameControl.netButtons[button][1], this.gameControl.netButtons[button][2], this.gameControl.netButtons[button][3])) {
                    // The last five touch entries are the panel slots; earlier ones are grid
                    // cells.
                    if (button < this.gameControl.netButtons.length - 5) {
                        this.inPanel = false;
                        if (this.selCol == button / (this.wideLayout ? 6 : 4) && this.selRow == button % (this.wideLayout ? 6 : 4)) {
                            this.onAction(-6);
                            return;
                        }

                        this.selCol = button / (this.wideLayout ? 6 : 4);
                        this.selRow = button % (this.wideLayout ? 6 : 4);
                        return;
                    }

                    this.inPanel = true;
                    // Converts a touch entry to a panel slot: with 35 entries, touch entry 32
                    // gives 5 - 3 = 2, the upper-right catalyst slot.
                    if (this.focusIndex == 5 - (this.gameControl.netButtons.length - button)) {
                        this.onAction(-6);
                        return;
                    }

                    this.focusIndex = 5 - (this.gameControl.netButtons.length - button);
                    return;
                }
            }

        }
    }

    /**
     * Handles keys while no reply is pending: -7 leaves the screen, -6 and -5 open a two-entry
     * menu, -1 to -4 move the cursor up, down, left and right, 35 turns the page and 42 asks for
     * the selected equipment's description. Unhandled cases fall out of the switch and do nothing.
     */
    public final void onAction(int key) {
        if (BattleController.awaitingReply) {
            return;
        } else {
            switch (key) {
                case -7:
                    this.gameControl.changeState((byte) 30);
                    this.gameControl.craftScreen = null;
                    return;
                case -6:
                case -5:
                    // The panel menu is raised with id 32 and the grid menu with id 31.
                    if (this.inPanel) {
                        String[] options = new String[]{"(1) Удалить", "(2) Нефтепереработка"};
                        GameScreen.getInstance().overlay.show(options, (byte) 32, false, true);
                        return;
                    }

                    String[] options = new String[]{"(1), размещенные на", "(2) Нефтепереработка"};
                    GameScreen.getInstance().overlay.show(options, (byte) 31, false, true);
                    return;
                case -4:
                    // Moving right in the panel: upper-left goes to upper-right, lower-left to
                    // lower-right, and the centre or any right-hand slot leaves for the grid's
                    // top-left cell.
                    if (this.inPanel) {
                        if (this.focusIndex == 0) {
                            this.inPanel = false;
                            this.selCol = 0;
                            this.selRow = 0;
                            return;
                        }

                        if (this.focusIndex == 1) {
                            this.focusIndex = 2;
                            return;
                        }

                        if (this.focusIndex == 2) {
                            this.inPanel = false;
                            this.selCol = 0;
                            this.selRow = 0;
                            return;
                        }

                        if (this.focusIndex == 3) {
                            this.focusIndex = 4;
                            return;
                        }

                        if (this.focusIndex == 4) {
                            this.inPanel = false;
                            this.selCol = 0;
                            this.selRow = 0;
                            return;
                        }
                        break;
                    }

                    // Moving right on the grid wraps from the last column back to column 0.
                    this.selCol = (this.selCol + 1) % (this.wideLayout ? 5 : 4);
                    return;
                case -3:
                    if (this.inPanel) {
                        if (this.focusIndex == 2) {
                            this.focusIndex = 1;
                            return;
                        }

                        if (this.focusIndex == 4) {
                            this.focusIndex = 3;
                            return;
                        }
                        break;
                    } else {
                        // Moving left from column 0 enters the panel on the equipment slot; in the
                        // other columns the modulo form simply decrements.
                        if (this.selCol == 0) {
                            this.inPanel = true;
                            this.focusIndex = 0;
                            return;
                        }

                        this.selCol = (this.selCol + (this.wideLayout ? 5 : 4) - 1) % (this.wideLayout ? 5 : 4);
                        return;
                    }
                case -2:
                    if (this.inPanel) {
                        // Moving down from the centre goes to the lower-left catalyst and from
                        // either upper slot back to the centre; the lower slots do not move.
                        if (this.focusIndex == 0) {
                            this.focusIndex = 3;
                            return;
                        }

                        if (this.focusIndex == 1) {
                            this.focusIndex = 0;
                            return;
                        }

                        if (this.focusIndex == 2) {
                            this.focusIndex = 0;
                            return;
                        }
                        break;
                    } else {
                        // Grid rows wrap in both directions, 4 rows narrow and 6 wide.
                        this.selRow = (this.selRow + 1) % (this.wideLayout ? 6 : 4);
                        return;
                    }
                case -1:
                    if (this.inPanel) {
                        // Moving up from the centre goes to the upper-left catalyst and from
                        // either lower slot back to the centre; the upper slots do not move.
                        if (this.focusIndex == 0) {
                            this.focusIndex = 1;
                            return;
                        }

                        if (this.focusIndex == 3) {
                            this.focusIndex = 0;
                            return;
                        }

                        if (this.focusIndex == 4) {
                            this.focusIndex = 0;
                            return;
                        }
                        break;
                    } else {
                        this.selRow = (this.selRow + (this.wideLayout ? 6 : 4) - 1) % (this.wideLayout ? 6 : 4);
                        return;
                    }
                case 35:
                    this.pageIndex = (this.pageIndex + 1) % this.pageCount;
                    return;
                case 42:
                    // Sends request 10717 for the selected equipment's id only when equipment is
                    // selected, on the grid or in the centre slot; setDescription stores the
                    // reply.
                    if ((this.items != null && this.selSlot < this.items.length && this.items[this.selSlot] != null && this.items[this.selSlot].type == 0 && this.items[this.selSlot].available) || (this.selectedItem != null && this.focusIndex == 0 && this.inPanel)) {
                        Packet packet = GameController.newPacket(10717);
                        if (this.inPanel) {
                            packet.writeLong(this.selectedItem.id);
                        } else {
                            packet.writeLong(this.items[this.selSlot].id);
                        }

                        GameScreen.getInstance().game.send(packet);
                        BattleController.awaitingReply = true;
                        return;
                    }
            }

        }
    }

    /**
     * Handles the panel menu: option 0 empties the focused slot back into the grid and recomputes
     * the rate, and option 1 goes to showConfirm.
     */
    public final void useSlot(int option) {
        switch (option) {
            case 0:
                if (this.focusIndex == 0) {
                    if (this.selectedItem != null) {
                        long itemId = this.selectedItem.id;
                        Item2[] allItems = this.items;

                        // The equipment is found in items by id and made available again; its
                        // stack count is not touched.
                        for (int index = 0; index < allItems.length; ++index) {
                            if (allItems[index] != null && allItems[index].id == itemId) {
                                allItems[index].available = true;
                                break;
                            }
                        }

                        this.selectedItem = null;
                    } else {
                        this.gameControl.messageBox.show((String) null, "Не размещайте оборудование на переработку выше", (byte) 19);
                    }
                } else if (this.catalysts != null && this.focusIndex - 1 < this.catalysts.length && this.catalysts[this.focusIndex - 1] != null) {
                    long itemId = this.catalysts[this.focusIndex - 1].id;
                    Item2[] allItems = this.items;

                    for (int index = 0; index < allItems.length; ++index) {
                        if (allItems[index] != null && allItems[index].id == itemId) {
                            // A catalyst stack still available had been decremented when placed,
                            // so its count goes back up; a stack made unavailable (its last unit)
                            // is only made available again, its count still 1.
                            if (allItems[index].available) {
                                ++allItems[index].count;
                            } else {
                                allItems[index].available = true;
                            }
                            break;
                        }
                    }

                    // The slot becomes a null hole, and the array keeps its length; placeItem
                    // fills such holes only once the array has four entries.
                    this.catalysts[this.focusIndex - 1] = null;
                } else {
                    this.gameControl.messageBox.show((String) null, "Не ставьте катализатором в приведенном выше Punch", (byte) 19);
                }

                this.recomputeRate();
                return;
            case 1:
                this.showConfirm();
            default:
        }
    }

    /**
     * Handles the grid menu: option 0 moves the item at selSlot into the panel and option 1 goes
     * to showConfirm. Unavailable items are ignored, type 2 items go to a catalyst slot and type 0
     * items to the equipment slot; other types do nothing.
     */
    public final void placeItem(int option) {
        switch (option) {
            case 0:
                if (this.items != null && this.selSlot < this.items.length && this.items[this.selSlot] != null) {
                    if (!this.items[this.selSlot].available) {
                        return;
                    }

                    MessageBox messageBox;
                    if (this.items[this.selSlot].type != 0) {
                        if (this.items[this.selSlot].type == 2) {
                            // The catalyst array grows one entry at a time: from length 2 it is
                            // copied through tempItems into a length-3 array and the new catalyst
                            // takes index 2, which is slot 3 (lower-left).
                            if (this.catalysts == null) {
                                this.catalysts = new Item2[1];
                                this.catalysts[0] = this.items[this.selSlot];
                                this.consumeAfterPlace();
                                return;
                            }

                            if (this.catalysts.length < 4) {
                                this.tempItems = new Item2[this.catalysts.length];
                                copyArray(this.catalysts, this.tempItems);
                                this.catalysts = new Item2[this.tempItems.length + 1];
                                copyArray(this.tempItems, this.catalysts);
                                this.catalysts[this.tempItems.length] = this.items[this.selSlot];
                                this.consumeAfterPlace();
                                return;
                            }

                            // At four entries the array no longer grows, so the first null hole is
                            // reused; with no hole the limit message is shown.
                            boolean hasFreeSlot = false;
                            for (int slot = 0; slot < this.catalysts.length; ++slot) {
                                if (this.catalysts[slot] == null) {
                                    hasFreeSlot = true;
                                    break;
                                }
                            }

                            if (hasFreeSlot) {
                                for (int slot = 0; slot < this.catalysts.length; ++slot) {
                                    if (this.catalysts[slot] == null) {
                                        this.catalysts[slot] = this.items[this.selSlot];
                                        this.consumeAfterPlace();
                                        return;
                                    }
                                }

                                return;
                            }

                            messageBox = this.gameControl.messageBox;
                            messageBox.show((String) null, "Катализатор можно поместить только 4 пунктам", (byte) 19);
                            return;
                        }
                        break;
                    }

                    // Only socketed equipment can be refined, and only one piece at a time.
                    if (!this.items[this.selSlot].hasSocket) {
                        messageBox = this.gameControl.messageBox;
                        messageBox.show((String) null, "Оборудования или не может быть уточнена без переработки", (byte) 19);
                        return;
                    }

                    if (this.selectedItem != null) {
                        messageBox = this.gameControl.messageBox;
                        messageBox.show((String) null, "Нефтепереработка оборудования можно поместить только", (byte) 19);
                        return;
                    }

                    this.selectedItem = new Item2();
                    this.selectedItem = this.items[this.selSlot];
                    // The item is marked unavailable before consumeAfterPlace, so the grid hides
                    // it even when its count is above 1.
                    this.items[this.selSlot].available = false;
                    this.consumeAfterPlace();
                    return;
                }
                break;
            case 1:
                this.showConfirm();
                return;
            default:
        }
    }

    /**
     * Adds the equipment's chance and each placed catalyst's power, capped at 100: chance 10 with
     * catalysts of power 30 and 25 gives 65.
     */
    private void recomputeRate() {
        int rate = 0;
        if (this.selectedItem != null) {
            rate += this.selectedItem.chance;
        }

        if (this.catalysts != null) {
            for (int slot = 0; slot < this.catalysts.length; ++slot) {
                if (this.catalysts[slot] != null) {
                    rate += this.catalysts[slot].power;
                }
            }
        }

        if (rate > 100) {
            rate = 100;
        }

        this.successRate = rate;
    }

    /**
     * Checks the refine cost against the money from loadItems: if the cost is higher it shows a
     * shortfall message with the cost, otherwise a message with id 44 quoting the cost. Without
     * equipment in the centre slot it only asks for some.
     */
    private void showConfirm() {
        MessageBox messageBox;
        if (this.selectedItem != null) {
            if (this.selectedItem.cost > this.money) {
                messageBox = this.gameControl.messageBox;
                String text = new StringBuffer().append("Нефтепереработка расходов не хватит! Нужна золотая").append(this.selectedItem.cost).toString();
                messageBox.show((String) null, text, (byte) 19);
                return;
            }

            messageBox = this.gameControl.messageBox;
            String text = new StringBuffer().append("Уточнение пункта будет тратить золото").append(this.selectedItem.cost).append("Следует ли продолжать?").toString();
            messageBox.show((String) null, text, (byte) 44);
            return;
        }

        messageBox = this.gameControl.messageBox;
        messageBox.show((String) null, "Просьба поставить оборудование нуждается в доработке", (byte) 19);
    }

    /**
     * Builds request 12005: the equipment id, the number of non-null catalysts, then their ids in
     * slot order. selectedItem must be set; awaitingReply stays set until applyResult clears it.
     */
    public final void sendMount() {
        Packet packet;
        (packet = GameController.newPacket(12005)).writeLong(this.selectedItem.id);
        if (this.catalysts != null && countCatalysts(this.catalysts) != 0) {
            packet.writeByte((byte) countCatalysts(this.catalysts));

            for (int slot = 0; slot < this.catalysts.length; ++slot) {
                if (this.catalysts[slot] != null) {
                    packet.writeLong(this.catalysts[slot].id);
                }
            }
        } else {
            packet.writeByte((byte) 0);
        }

        GameScreen.getInstance().game.send(packet);
        BattleController.awaitingReply = true;
    }

    /**
     * Counts the non-null entries of slots, which must not be null itself.
     */
    private static int countCatalysts(Item2[] slots) {
        int count = 0;

        for (int index = 0; index < slots.length; ++index) {
            if (slots[index] != null) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Runs right after an item from selSlot enters a slot, so selSlot must still point at it: a
     * stack loses one unit, and its last unit makes the entry unavailable.
     */
    private void consumeAfterPlace() {
        this.recomputeRate();
        if (this.items[this.selSlot].count > 1) {
            --this.items[this.selSlot].count;
        } else {
            this.items[this.selSlot].available = false;
        }

    }

    /**
     * Copies source.length entries in order; target must be at least as long as source.
     */
    private static void copyArray(Item2[] source, Item2[] target) {
        for (int index = 0; index < source.length; ++index) {
            target[index] = source[index];
        }

    }
}
