/*
 * Implements an inlay (mosaic) screen: the player moves items from an inventory grid into six
 * panel slots, sees a success percentage, and sends inlay, split and info requests to the server.
 * open() sends a request and sets BattleController.awaitingReply. onItemList fills the inventory.
 * paint draws the screen and recomputes the selected index and touch areas. handleKey and
 * handlePointer move focus between the grid and the slots and open option menus. executeAction and
 * executeAltAction move items in and out of slots and send packets. The on* reply handlers update
 * local state and clear the shared awaitingReply flag, which blocks input and shows a waiting
 * indicator while it is set.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MosaicScreen {
	private GameScreen gameScreen = GameScreen.getInstance();

	/**
	 * Copied once at construction. When true, it selects a 5-column by 6-row page of 30 cells and
	 * the larger pixel offsets; otherwise a 4 by 4 page of 16 cells.
	 */
	private boolean largeScreen = GameScreen.largeScreen;

	/**
	 * Current page, cycled from 0 to pageCount - 1 by key 35.
	 */
	private int pageIndex = 0;

	private int pageCount = 1;

	/**
	 * Column of the grid cursor within the current page; selectedY is its row.
	 */
	private int selectedX = 0;

	private int selectedY = 0;

	/**
	 * Index into items under the grid cursor. paint rewrites it from selectedY * columns +
	 * selectedX + pageIndex * cells, so executeAction, handleKey and onItemInfo use the value from
	 * the last paint. Example on a large screen: page 1, x 2, y 3 gives 15 + 2 + 30 = 47.
	 */
	private int selectedFlat = 0;

	/**
	 * Top-left x,y of the six panel slots, indexed like panelSlot. paint rewrites them each frame;
	 * they feed the selection frame and the touch areas.
	 */
	private int[][] itemBoxes = new int[6][2];

	// 0 = equipment slot, 1 = stone slot, 2..5 = catalyst slots
	private int panelSlot;

	/**
	 * Strip of 20x20 slot frames: source x 0 for the equipment slot, 20 for the stone slot, 40 for
	 * each catalyst slot.
	 */
	private Image iconAtlas;

	/**
	 * True when focus is on a panel slot (panelSlot), false when it is on the grid cursor.
	 */
	private boolean inPanel = false;

	private int successRate;

	/**
	 * Server-supplied base percentage. Each equipment item's chance is baseRate / (level + 1).
	 */
	private byte baseRate;

	/**
	 * Server-reported gold. Reduced locally after a successful inlay so sendCraft can check costs
	 * without a new list.
	 */
	private int gold;

	/**
	 * Multiplier for inlay cost: (level + 1) squared times costFactor.
	 */
	private int costFactor;

	/**
	 * Inventory from the last item list. Placed items are hidden with available = false or have
	 * their count decremented; they are not removed, so indexes stay stable.
	 */
	private Item2[] items;

	/**
	 * Refers to the same object as its grid entry, so level and cost changes made after a success
	 * also show in the grid.
	 */
	private Item2 baseItem;

	private Item2 stoneItem;

	/**
	 * Catalyst slots. The array grows one entry at a time up to four; null entries are slots
	 * emptied by removal.
	 */
	private Item2[] mosaicItems;

	/**
	 * Scratch copy used only while mosaicItems is being lengthened.
	 */
	private Item2[] mosaicBuffer;

	public MosaicScreen() {
		this.iconAtlas = ImageStore.loadDrawing("/image/stiletto_studded.png");
	}

	/**
	 * Clears the flag, switches the screen state, then sends the list request. Setting the flag
	 * again after sending blocks input until onItemList clears it.
	 */
	public final void open() {
		BattleController.awaitingReply = false;
		this.gameScreen.changeState((byte) 69);
		Packet packet = GameController.newPacket(12001);
		packet.writeByte((byte) 1);
		GameScreen.getInstance().game.send(packet);
		BattleController.awaitingReply = true;
	}

	/**
	 * Reads in the fixed wire order: base rate, gold, item count, cost factor, then each item.
	 * Changing the order desynchronises every later read.
	 */
	public final void onItemList(Packet packet) {
		this.baseRate = packet.readByte();
		this.gold = packet.readInt();
		byte itemCount = packet.readByte();
		this.costFactor = packet.readInt();
		this.items = new Item2[itemCount];

		for (int index = 0; index < itemCount; ++index) {
			Item2 item = new Item2();
			item.type = packet.readByte();
			item.id = packet.readLong();
			item.count = packet.readByte();
			item.iconId = packet.readByte();
			// iconId & 0xff turns a negative byte into 128..255, so every icon id maps to a
			// non-negative file number.
			item.image = ImageStore.loadDrawing(new StringBuffer("/image/item/").append(item.iconId & 0xff).append(".png").toString());
			// Type 0 (equipment) carries a level and a socket flag. Type 2 carries a power byte.
			// Other types go straight to the description.
			if (item.type == 0) {
				item.level = packet.readByte();
				item.hasSocket = packet.readBoolean();
				if (item.hasSocket) {
					// Only socketed equipment gets a cost. Example: level 2 with costFactor 100
					// gives 3 * 3 * 100 = 900.
					item.cost = (item.level + 1) * (item.level + 1) * this.costFactor;
				}

				// Integer division. Example: baseRate 60 at level 2 gives 20.
				item.chance = (byte) (this.baseRate / (item.level + 1));
			} else if (item.type == 2) {
				item.power = packet.readByte();
			}

			item.description = packet.readString();
			item.available = true;
			this.items[index] = item;
		}

		Item2[] list = this.items;
		this.pageIndex = 0;
		// Pages of 16 or 30 cells. Example: 20 items on a small screen gives 20 / 16 + 1 = 2
		// pages. pageIndex is reset so it cannot point past a shorter new list.
		if (!this.largeScreen) {
			this.pageCount = list.length / 16 + 1;
		} else {
			this.pageCount = list.length / 30 + 1;
		}

		BattleController.awaitingReply = false;
	}

	/**
	 * Shows a message for each result code. On code 3 (success) it deducts the cost, raises the
	 * level, recomputes chance and cost from the new level, and clears the stone and catalysts.
	 * Example with costFactor 100: level 1 costs 400, then becomes level 2 with chance baseRate /
	 * 3 and cost 900. Code 5 also clears the stone and catalysts. Any code not listed only clears
	 * the flag.
	 */
	public final void onMosaicResult(Packet packet) {
		byte result;
		if ((result = packet.readByte()) == 0) {
			this.gameScreen.messageBox.show((String) null, "Необходимо мозаика отсутствия денег!", (byte) 19);
		} else if (result == 2) {
			this.gameScreen.messageBox.show((String) null, "Все отверстия были завершены мозаику.", (byte) 19);
		} else if (result == 3) {
			this.gameScreen.messageBox.show((String) null, "Поздравляем, мозаику успеха.", (byte) 19);
			this.gold -= this.baseItem.cost;
			this.baseItem.level++;
			this.baseItem.chance = (byte) (this.baseRate / (this.baseItem.level + 1));
			this.baseItem.cost = (this.baseItem.level + 1) * (this.baseItem.level + 1) * this.costFactor;
			this.resetInlay();
		} else if (result == 4) {
			this.gameScreen.messageBox.show((String) null, "Есть никаких дополнительных отверстий могут быть инкрустированы, пожалуйста, Punch!", (byte) 19);
		} else if (result == 5) {
			this.gameScreen.messageBox.show((String) null, "Мне очень жаль, инкрустированные неудачу, драгоценными камнями повреждены, пожалуйста, стараться.", (byte) 19);
			this.resetInlay();
		} else if (result == 6) {
			this.gameScreen.messageBox.show((String) null, "Рейтинг игрока не удовлетворяет объем использования катализатора!", (byte) 19);
		} else if (result == 7) {
			this.gameScreen.messageBox.show((String) null, "Вы не можете использовать не встроенный катализатор!", (byte) 19);
		} else if (result == 8) {
			this.gameScreen.messageBox.show((String) null, "Мозаика инкрустированные статей и оборудования категории не соответствуют!", (byte) 19);
		} else if (result == 9) {
			this.gameScreen.messageBox.show("Не удалось выполнить операцию", "Недостаточный уровень оборудования для использования мозаики продукции!", (byte) 19);
		}

		BattleController.awaitingReply = false;
	}

	/**
	 * Drops the stone and catalyst references without making their grid entries available again.
	 * Needs a non-null baseItem; both callers follow a craft, which sendCraft only sends when
	 * baseItem is set. successRate falls back to the bare equipment chance because no catalysts
	 * remain.
	 */
	private void resetInlay() {
		this.stoneItem = null;
		this.mosaicItems = null;
		this.successRate = this.baseItem.chance;
	}

	/**
	 * Only shows the outcome message. No local items, gold or slots change here.
	 */
	public final void onSplitResult(Packet packet) {
		byte result;
		if ((result = packet.readByte()) == 0) {
			this.gameScreen.messageBox.show((String) null, "Отсутствие денежных средств, необходимых пунш.", (byte) 19);
		} else if (result == 1) {
			this.gameScreen.messageBox.show((String) null, "Отсутствие этого пункта.", (byte) 19);
		} else if (result == 2) {
			this.gameScreen.messageBox.show((String) null, "Сплит провал.", (byte) 19);
		} else if (result == 3) {
			this.gameScreen.messageBox.show((String) null, "Сплит успех.", (byte) 19);
		} else if (result == 4) {
			this.gameScreen.messageBox.show((String) null, "Оборудование не инкрустированные пунктов.", (byte) 19);
		}

		BattleController.awaitingReply = false;
	}

	/**
	 * The target is chosen by the focus at the moment the reply arrives: the equipment slot's item
	 * when inPanel, otherwise the grid item at selectedFlat.
	 */
	public final void onItemInfo(Packet packet) {
		if (this.inPanel) {
			this.baseItem.description = packet.readString();
		} else {
			this.items[this.selectedFlat].description = packet.readString();
		}

		BattleController.awaitingReply = false;
	}

	/**
	 * Layout: a title, two half-width upper panels (slots on the left, grid on the right), and a
	 * lower panel for the description of the focused item.
	 */
	public final void paint(Graphics g) {
		g.setColor(5995907);
		g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
		Draw.drawTitle("Мозаика", 0, 0, g);
		int top = ImageStore.titleBlank.getHeight();
		int halfWidth = GameScreen.getScreenWidth() / 2;
		int bodyHeight = GameScreen.getScreenHeight() - top - (ImageStore.menuWord2.getHeight() + 6);
		// Height of the upper panels. Example on a large screen with lineHeight 12: 116 + 12 + 4 +
		// 24 = 156.
		int upperHeight = this.largeScreen ? 116 + Layout.lineHeight + 4 + 24 : 74 + Layout.lineHeight + 2 + 20;
		Draw.drawPanel(0, top, halfWidth, upperHeight, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
		Draw.drawPanel(0 + halfWidth, top, halfWidth, upperHeight, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
		Draw.drawPanel(0, top + upperHeight, GameScreen.getScreenWidth(), bodyHeight - upperHeight, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
		int rows = this.largeScreen ? 6 : 4;
		int columns = this.largeScreen ? 5 : 4;
		boolean newButtons = false;
		// Touch areas are built once, on the first paint when pointer events exist and none are
		// set. Entries 0 to rows*columns - 1 are grid cells and the last six are panel slots.
		// Later paints do not move them.
		if (this.gameScreen.netButtons == null && GameScreen.hasPointerEvents) {
			// grid cells first, then the six panel slots
			this.gameScreen.netButtons = new int[rows * columns + 6][4];
			newButtons = true;
		}

		// Equipment and stone slots sit left and right of the centre of the left half, in the
		// middle row. Slots 2 to 5 form the corners above and below them.
		this.itemBoxes[0][0] = this.largeScreen ? halfWidth / 2 - 25 : halfWidth / 2 - 21;
		this.itemBoxes[0][1] = top + (upperHeight - Layout.lineHeight) / 2 - 10;
		Draw.drawRegion(this.itemBoxes[0][0], this.itemBoxes[0][1], this.iconAtlas, 0, 0, 20, 20, g);
		if (this.baseItem != null) {
			// Item icons are drawn 2 px inside the 20 px frame.
			Draw.drawRegion(this.itemBoxes[0][0] + 2, this.itemBoxes[0][1] + 2, this.baseItem.image, 0, 0, this.baseItem.image.getWidth(), this.baseItem.image.getHeight(), g);
		}

		this.itemBoxes[1][0] = this.largeScreen ? halfWidth / 2 + 5 : halfWidth / 2 + 1;
		this.itemBoxes[1][1] = top + (upperHeight - Layout.lineHeight) / 2 - 10;
		Draw.drawRegion(this.itemBoxes[1][0], this.itemBoxes[1][1], this.iconAtlas, 20, 0, 20, 20, g);
		if (this.stoneItem != null) {
			Draw.drawRegion(this.itemBoxes[1][0] + 2, this.itemBoxes[1][1] + 2, this.stoneItem.image, 0, 0, this.stoneItem.image.getWidth(), this.stoneItem.image.getHeight(), g);
		}

		this.itemBoxes[2][0] = this.largeScreen ? halfWidth / 2 - 36 : halfWidth / 2 - 31;
		this.itemBoxes[2][1] = this.largeScreen ? top + (upperHeight - Layout.lineHeight) / 2 - 50 : top + (upperHeight - Layout.lineHeight) / 2 - 40;
		Draw.drawRegion(this.itemBoxes[2][0], this.itemBoxes[2][1], this.iconAtlas, 40, 0, 20, 20, g);
		this.itemBoxes[3][0] = this.largeScreen ? halfWidth / 2 + 16 : halfWidth / 2 + 11;
		this.itemBoxes[3][1] = this.largeScreen ? top + (upperHeight - Layout.lineHeight) / 2 - 50 : top + (upperHeight - Layout.lineHeight) / 2 - 40;
		Draw.drawRegion(this.itemBoxes[3][0], this.itemBoxes[3][1], this.iconAtlas, 40, 0, 20, 20, g);
		this.itemBoxes[4][0] = this.largeScreen ? halfWidth / 2 - 36 : halfWidth / 2 - 31;
		this.itemBoxes[4][1] = this.largeScreen ? top + (upperHeight - Layout.lineHeight) / 2 + 30 : top + (upperHeight - Layout.lineHeight) / 2 + 20;
		Draw.drawRegion(this.itemBoxes[4][0], this.itemBoxes[4][1], this.iconAtlas, 40, 0, 20, 20, g);
		this.itemBoxes[5][0] = this.largeScreen ? halfWidth / 2 + 16 : halfWidth / 2 + 11;
		this.itemBoxes[5][1] = this.largeScreen ? top + (upperHeight - Layout.lineHeight) / 2 + 30 : top + (upperHeight - Layout.lineHeight) / 2 + 20;
		Draw.drawRegion(this.itemBoxes[5][0], this.itemBoxes[5][1], this.iconAtlas, 40, 0, 20, 20, g);

		// Catalyst entry i is drawn in slot box i + 2. Null entries leave the empty frame showing.
		for (int slot = 0; this.mosaicItems != null && slot < this.mosaicItems.length; ++slot) {
			if (this.mosaicItems[slot] != null) {
				Draw.drawRegion(this.itemBoxes[slot + 2][0] + 1, this.itemBoxes[slot + 2][1] + 1, this.mosaicItems[slot].image, 0, 0, this.mosaicItems[slot].image.getWidth(), this.mosaicItems[slot].image.getHeight(), g);
			}
		}

		if (newButtons) {
			for (int button = rows * columns; button < rows * columns + 6; ++button) {
				this.gameScreen.netButtons[button][0] = this.itemBoxes[button - rows * columns][0];
				this.gameScreen.netButtons[button][1] = this.itemBoxes[button - rows * columns][1];
				this.gameScreen.netButtons[button][2] = 20;
				this.gameScreen.netButtons[button][3] = 20;
			}
		}

		int cellX = 0;
		int cellY = 0;

		for (int column = 0; column < columns; ++column) {
			for (int row = 0; row < rows; ++row) {
				// Because additive operators bind tighter than >>, the grid's left edge is
				// (halfWidth * 3 - columns * pitch) / 2. Example: width 240, large screen: (360 -
				// 120) >> 1 = 120, plus 8 gives x 128.
				int x = cellX + (halfWidth * 3 - columns * (this.largeScreen ? 24 : 20) >> 1) + (this.largeScreen ? 8 : 3);
				int y = top + cellY + (this.largeScreen ? 10 : 7) + (this.largeScreen ? -1 : 10);
				// Empty cell backgrounds are skipped while a reply is pending.
				if (!BattleController.awaitingReply) {
					Draw.drawRegion(x, y, ImageStore.itemBlank, 0, 0, this.largeScreen ? 20 : 18, this.largeScreen ? 20 : 18, g);
				}

				if (newButtons) {
					// Button index is column-major: column * rows + row. handlePointer decodes it
					// the same way.
					this.gameScreen.netButtons[column * rows + row][0] = column * (this.largeScreen ? 21 : 19) + (halfWidth * 3 - columns * (this.largeScreen ? 24 : 20) >> 1) + (this.largeScreen ? 8 : 3);
					this.gameScreen.netButtons[column * rows + row][1] = top + row * (this.largeScreen ? 24 : 20) + (this.largeScreen ? 10 : 7) + (this.largeScreen ? -1 : 10);
					this.gameScreen.netButtons[column * rows + row][2] = this.largeScreen ? 20 : 18;
					this.gameScreen.netButtons[column * rows + row][3] = this.largeScreen ? 20 : 18;
				}

				cellY += this.largeScreen ? 24 : 20;
			}

			cellX += this.largeScreen ? 21 : 19;
			cellY = 0;
		}

		// Each page shows items pageStart to pageStart + cells - 1. An item's cell is index %
		// columns and index % (columns * rows) / columns. Example on a large screen: index 37 goes
		// to column 2, row (37 % 30) / 5 = 1.
		int pageStart = this.pageIndex * (this.largeScreen ? 30 : 16);
		for (int index = pageStart; this.items != null && index < this.items.length && index < pageStart + (this.largeScreen ? 30 : 16); ++index) {
			if (this.items[index] != null && this.items[index].available) {
				int column = index % columns;
				int row = index % (columns * rows) / columns;
				Draw.drawRegion(column * (this.largeScreen ? 21 : 19) + (halfWidth * 3 - columns * (this.largeScreen ? 24 : 20) >> 1) + (this.largeScreen ? 10 : 4), top + row * (this.largeScreen ? 24 : 20) + (this.largeScreen ? 10 : 7) + (this.largeScreen ? 1 : 11), this.items[index].image, 0, 0, this.items[index].image.getWidth(), this.items[index].image.getHeight(), g);
				// Stack counts above 1 get a digit badge from the no02 strip at 5 px per digit.
				// The tens digit is drawn only above 9. Example: count 23 draws source x 10, then
				// source x 15.
				if (this.items[index].count > 1) {
					if (this.items[index].count > 9) {
						Draw.drawRegion((column * (this.largeScreen ? 21 : 19) + (halfWidth * 3 - columns * (this.largeScreen ? 24 : 20) >> 1)) + (this.largeScreen ? 9 : 4) + this.items[index].image.getWidth() - 10, top + row * (this.largeScreen ? 24 : 20) + (this.largeScreen ? 10 : 7) + this.items[index].image.getHeight() - ImageStore.no02.getHeight() + (this.largeScreen ? 0 : 11), ImageStore.no02, 5 * (this.items[index].count / 10), 0, 5, ImageStore.no02.getHeight(), g);
					}

					Draw.drawRegion((column * (this.largeScreen ? 21 : 19) + (halfWidth * 3 - columns * (this.largeScreen ? 24 : 20) >> 1)) + (this.largeScreen ? 9 : 4) + this.items[index].image.getWidth() - 5, top + row * (this.largeScreen ? 24 : 20) + (this.largeScreen ? 10 : 7) + this.items[index].image.getHeight() - ImageStore.no02.getHeight() + (this.largeScreen ? 0 : 11), ImageStore.no02, 5 * (this.items[index].count % 10), 0, 5, ImageStore.no02.getHeight(), g);
				}
			}
		}

		if (this.inPanel) {
			if (this.panelSlot == 0) {
				if (this.baseItem != null) {
					g.setColor(1326079);
					Draw.drawWrappedText(this.baseItem.description, 0 + (this.largeScreen ? 14 : 9), top + upperHeight + (this.largeScreen ? 10 : 8), GameScreen.getScreenWidth() - ((this.largeScreen ? 14 : 9) << 1), bodyHeight - upperHeight - ((this.largeScreen ? 10 : 8) << 1), g);
				}
			} else if (this.panelSlot == 1) {
				if (this.stoneItem != null) {
					g.setColor(1326079);
					Draw.drawWrappedText(this.stoneItem.description, 0 + (this.largeScreen ? 14 : 9), top + upperHeight + (this.largeScreen ? 10 : 8), GameScreen.getScreenWidth() - ((this.largeScreen ? 14 : 9) << 1), bodyHeight - upperHeight - ((this.largeScreen ? 10 : 8) << 1), g);
				}
			} else if (this.mosaicItems != null && this.panelSlot - 2 < this.mosaicItems.length && this.mosaicItems[this.panelSlot - 2] != null) {
				g.setColor(1326079);
				Draw.drawWrappedText(this.mosaicItems[this.panelSlot - 2].description, 0 + (this.largeScreen ? 14 : 9), top + upperHeight + (this.largeScreen ? 10 : 8), GameScreen.getScreenWidth() - ((this.largeScreen ? 14 : 9) << 1), bodyHeight - upperHeight - ((this.largeScreen ? 10 : 8) << 1), g);
			}
		} else if (this.items != null) {
			// selectedFlat is recomputed here every frame. Other methods depend on this.
			this.selectedFlat = this.selectedY * columns + this.selectedX + this.pageIndex * (columns * rows);
			if (this.selectedFlat < this.items.length && this.items[this.selectedFlat] != null && this.items[this.selectedFlat].available) {
				g.setColor(1326079);
				Draw.drawWrappedText(this.items[this.selectedFlat].description, 0 + (this.largeScreen ? 14 : 9), top + upperHeight + (this.largeScreen ? 10 : 8), GameScreen.getScreenWidth() - ((this.largeScreen ? 14 : 9) << 1), bodyHeight - upperHeight - ((this.largeScreen ? 10 : 8) << 1), g);
			}
		}

		if (this.inPanel) {
			Draw.drawSelection(this.itemBoxes[this.panelSlot][0], this.itemBoxes[this.panelSlot][1], this.largeScreen ? 20 : 18, this.largeScreen ? 20 : 18, g);
		} else {
			Draw.drawSelection(this.selectedX * (this.largeScreen ? 21 : 19) + (halfWidth * 3 - columns * (this.largeScreen ? 24 : 20) >> 1) + (this.largeScreen ? 8 : 3), top + this.selectedY * (this.largeScreen ? 24 : 20) + (this.largeScreen ? 10 : 7) + (this.largeScreen ? -1 : 10), this.largeScreen ? 20 : 18, this.largeScreen ? 20 : 18, g);
		}

		g.setColor(1326079);
		// Anchor 17 is Graphics.HCENTER | Graphics.TOP, so the percentage is centred over the left
		// panel.
		g.drawString(new StringBuffer("Успех").append(this.successRate).append("%").toString(), halfWidth / 2, top + upperHeight - (this.largeScreen ? 23 : 21), 17);
		// Page indicator: current page, a glyph from the no01 strip, then the total.
		Draw.drawNumber(this.pageIndex + 1, GameScreen.getScreenWidth() - 18 - ((this.largeScreen ? 8 : 6) << 1), top + upperHeight - (this.largeScreen ? 18 : 15), ImageStore.no01, this.largeScreen ? 8 : 6, g, 20);
		Draw.drawRegion(GameScreen.getScreenWidth() - 18 - (this.largeScreen ? 8 : 6), top + upperHeight - (this.largeScreen ? 18 : 15), ImageStore.no01, this.largeScreen ? 80 : 60, 0, this.largeScreen ? 8 : 6, this.largeScreen ? 12 : 9, g);
		Draw.drawNumber(this.pageCount, GameScreen.getScreenWidth() - 18, top + upperHeight - (this.largeScreen ? 18 : 15), ImageStore.no01, this.largeScreen ? 8 : 6, g, 20);
		Draw.drawSoftKeys("Меню", "Назад", g);
		// Upgrade condition: an available type-0 grid item is under the cursor, or the equipment
		// slot is focused and filled. It shows extra bar icons. The same test gates the touch
		// buttons in handlePointer and key 42 in handleKey, so all three must stay in sync.
		if (!this.inPanel && this.items != null && this.selectedFlat < this.items.length && this.items[this.selectedFlat] != null && this.items[this.selectedFlat].type == 0 && this.items[this.selectedFlat].available || this.baseItem != null && this.panelSlot == 0 && this.inPanel) {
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
	 * Ignored while a reply is pending. Soft-key areas are tested before the grid and slot areas.
	 * The loop uses netButtons, so paint must have built them first.
	 */
	public final void handlePointer(int x, int y) {
		if (!BattleController.awaitingReply) {
			if (!this.inPanel && this.items != null && this.selectedFlat < this.items.length && this.items[this.selectedFlat] != null && this.items[this.selectedFlat].type == 0 && this.items[this.selectedFlat].available || this.baseItem != null && this.panelSlot == 0 && this.inPanel) {
				if (Draw.inRect(x, y, Layout.buttons[0][0], Layout.buttons[0][1], Layout.buttons[0][2], Layout.buttons[0][3])) {
					this.handleKey(42);
					return;
				}

				if (Draw.inRect(x, y, Layout.buttons[2][0], Layout.buttons[2][1], Layout.buttons[2][2], Layout.buttons[2][3])) {
					this.handleKey(35);
					return;
				}
			} else if (Draw.inRect(x, y, Layout.buttons[1][0], Layout.buttons[1][1], Layout.buttons[1][2], Layout.buttons[1][3])) {
				this.handleKey(35);
				return;
			}

			for (int button = 0; button < this.gameScreen.netButtons.length; ++button) {
				if (Draw.inRect(x, y, this.gameScreen.netButtons[button][0], this.gameScreen.netButtons[button][1], this.gameScreen.netButtons[button][2], this.gameScreen.netButtons[button][3])) {
					// The last six buttons are panel slots. The slot is 6 - (length - button).
					// Example on a small screen: length 22, button 20 gives slot 4.
					if (button >= this.gameScreen.netButtons.length - 6) {
						this.inPanel = true;
						// Tapping the slot that already has focus acts like the select key and
						// opens the menu. The first tap only moves focus.
						if (this.panelSlot == 6 - (this.gameScreen.netButtons.length - button)) {
							this.handleKey(-6);
							return;
						}

						this.panelSlot = 6 - (this.gameScreen.netButtons.length - button);
						return;
					}

					this.inPanel = false;
					// Decodes the column-major index. Example on a small screen: button 9 gives x
					// 9 / 4 = 2, y 9 % 4 = 1.
					if (this.selectedX == button / (this.largeScreen ? 6 : 4) && this.selectedY == button % (this.largeScreen ? 6 : 4)) {
						this.handleKey(-6);
						return;
					}

					this.selectedX = button / (this.largeScreen ? 6 : 4);
					this.selectedY = button % (this.largeScreen ? 6 : 4);
					return;
				}
			}

		}
	}

	/**
	 * Does nothing while awaitingReply is set. -7 leaves the screen and drops rewardScreen. -6 and
	 * -5 open one of two three-option menus, chosen by focus. -1 to -4 move the cursor. 35 cycles
	 * pages. 42 sends an equipment request.
	 */
	public final void handleKey(int key) {
		if (!BattleController.awaitingReply) {
			switch (key) {
				case -7:
					this.gameScreen.changeState((byte) 30);
					this.gameScreen.rewardScreen = null;
					return;
				case -6:
				case -5:
					if (this.inPanel) {
						String[] panelOptions = new String[]{"(1) Удалить", "(2) мозаика", "(3) дробление"};
						GameScreen.getInstance().overlay.show(panelOptions, (byte) 29, false, true);
						return;
					}

					String[] gridOptions = new String[]{"(1), размещенные на", "(2) мозаика", "(3) дробление"};
					GameScreen.getInstance().overlay.show(gridOptions, (byte) 28, false, true);
					return;
				case -4:
					// In the panel, this key moves a left slot (0, 2, 4) to its right neighbour.
					// From a right slot (1, 3, 5) it leaves the panel to grid cell 0,0.
					if (this.inPanel) {
						if (this.panelSlot == 0) {
							this.panelSlot = 1;
							return;
						}

						if (this.panelSlot == 1) {
							this.inPanel = false;
							this.selectedX = 0;
							this.selectedY = 0;
							return;
						}

						if (this.panelSlot == 2) {
							this.panelSlot = 3;
							return;
						}

						if (this.panelSlot == 3) {
							this.inPanel = false;
							this.selectedX = 0;
							this.selectedY = 0;
							return;
						}

						if (this.panelSlot == 4) {
							this.panelSlot = 5;
							return;
						}

						if (this.panelSlot == 5) {
							this.inPanel = false;
							this.selectedX = 0;
							this.selectedY = 0;
							return;
						}
					} else {
						// Wraps across columns. Example on a small screen: x 3 becomes 0.
						this.selectedX = (this.selectedX + 1) % (this.largeScreen ? 5 : 4);
					}

					return;
				case -3:
					if (this.inPanel) {
						if (this.panelSlot == 1) {
							this.panelSlot = 0;
							return;
						}

						if (this.panelSlot == 3) {
							this.panelSlot = 2;
							return;
						}

						if (this.panelSlot == 5) {
							this.panelSlot = 4;
							return;
						}
					} else if (this.selectedX == 0) {
						this.inPanel = true;
						this.panelSlot = 1;
						return;
					} else {
						// Adding columns - 1 before the modulo steps back one column without
						// producing a negative value.
						this.selectedX = (this.selectedX + (this.largeScreen ? 5 : 4) - 1) % (this.largeScreen ? 5 : 4);
					}

					return;
				case -2:
					// Panel moves for this key: 0 to 4, 1 to 5, 2 to 0, 3 to 1. Slots 4 and 5 stay
					// where they are.
					if (this.inPanel) {
						if (this.panelSlot == 0) {
							this.panelSlot = 4;
							return;
						}

						if (this.panelSlot == 1) {
							this.panelSlot = 5;
							return;
						}

						if (this.panelSlot == 2) {
							this.panelSlot = 0;
							return;
						}

						if (this.panelSlot == 3) {
							this.panelSlot = 1;
							return;
						}
					} else {
						this.selectedY = (this.selectedY + 1) % (this.largeScreen ? 6 : 4);
					}

					return;
				case -1:
					// Panel moves for this key: 0 to 2, 1 to 3, 4 to 0, 5 to 1. Slots 2 and 3 stay
					// where they are.
					if (this.inPanel) {
						if (this.panelSlot == 0) {
							this.panelSlot = 2;
							return;
						}

						if (this.panelSlot == 1) {
							this.panelSlot = 3;
							return;
						}

						if (this.panelSlot == 4) {
							this.panelSlot = 0;
							return;
						}

						if (this.panelSlot == 5) {
							this.panelSlot = 1;
							return;
						}
					} else {
						// Wraps upward. Example on a large screen: y 0 becomes (0 + 5) % 6 = 5.
						this.selectedY = (this.selectedY + (this.largeScreen ? 6 : 4) - 1) % (this.largeScreen ? 6 : 4);
					}

					return;
				default:
					return;
				case 35:
					// pageCount is at least 1, so the modulo is always defined.
					this.pageIndex = (this.pageIndex + 1) % this.pageCount;
					return;
				case 42:
					if (!this.inPanel && this.items != null && this.selectedFlat < this.items.length && this.items[this.selectedFlat] != null && this.items[this.selectedFlat].type == 0 && this.items[this.selectedFlat].available || this.baseItem != null && this.panelSlot == 0 && this.inPanel) {
						Packet packet = GameController.newPacket(10717);
						// Sends the id of the focused equipment: the slot's item in the panel,
						// otherwise the grid item.
						if (this.inPanel) {
							packet.writeLong(this.baseItem.id);
						} else {
							packet.writeLong(this.items[this.selectedFlat].id);
						}

						GameScreen.getInstance().game.send(packet);
						BattleController.awaitingReply = true;
						return;
					}
			}

		}
	}

	/**
	 * Menu actions. Case 0 places the grid item under the cursor into a slot chosen by its type.
	 * Case 1 requests an inlay. Case 2 requests a split.
	 */
	public final void executeAction(int action) {
		switch (action) {
			case 0:
				// Hidden entries (already placed) are ignored.
				if (this.items != null && this.selectedFlat < this.items.length && this.items[this.selectedFlat] != null && !this.items[this.selectedFlat].available) {
					return;
				}

				if (this.items != null && this.selectedFlat < this.items.length && this.items[this.selectedFlat] != null) {
					if (this.items[this.selectedFlat].type == 0) {
						// Only socketed equipment is accepted, and only into an empty equipment
						// slot. The whole entry is then hidden, whatever its count.
						if (this.items[this.selectedFlat].hasSocket) {
							if (this.baseItem == null) {
								this.baseItem = new Item2();
								this.baseItem = this.items[this.selectedFlat];
								this.items[this.selectedFlat].available = false;
							} else {
								this.gameScreen.messageBox.show((String) null, "Оборудование можно поместить только мозаика", (byte) 19);
							}
						} else {
							this.gameScreen.messageBox.show((String) null, "Не имеют оборудования или не может быть инкрустированы мозаикой", (byte) 19);
						}
					} else if (this.items[this.selectedFlat].type == 1) {
						if (this.stoneItem == null) {
							// The new Item2 is replaced at once, so the slot shares the grid
							// entry's object. One unit of a stack is taken; a single item is
							// hidden.
							this.stoneItem = new Item2();
							this.stoneItem = this.items[this.selectedFlat];
							if (this.items[this.selectedFlat].count > 1) {
								--this.items[this.selectedFlat].count;
							} else {
								this.items[this.selectedFlat].available = false;
							}
						} else {
							this.gameScreen.messageBox.show((String) null, "Мозаика камней можно поместить только", (byte) 19);
						}
					} else if (this.items[this.selectedFlat].type == 2) {
						// Catalyst slots grow from 1 to 4 entries, one per placement. Once there
						// are four, a new catalyst fills the first null entry left by a removal,
						// or is refused if none exists. Example: after four placements and
						// removing slot 1, the next one goes to index 1.
						if (this.mosaicItems == null) {
							this.mosaicItems = new Item2[1];
							this.mosaicItems[0] = this.items[this.selectedFlat];
							this.consumeItem();
						} else if (this.mosaicItems.length >= 4) {
							Item2[] slots = this.mosaicItems;
							int slot = 0;

							boolean hasFreeSlot;
							while (true) {
								if (slot >= slots.length) {
									hasFreeSlot = false;
									break;
								}

								if (slots[slot] == null) {
									hasFreeSlot = true;
									break;
								}

								++slot;
							}

							if (hasFreeSlot) {
								for (slot = 0; slot < this.mosaicItems.length; ++slot) {
									if (this.mosaicItems[slot] == null) {
										this.mosaicItems[slot] = this.items[this.selectedFlat];
										this.consumeItem();
										break;
									}
								}
							} else {
								this.gameScreen.messageBox.show((String) null, "Катализатор можно поместить только 4 пунктам", (byte) 19);
							}
						} else {
							// Lengthens the array by one through mosaicBuffer and appends the item
							// at the old length.
							this.mosaicBuffer = new Item2[this.mosaicItems.length];
							copyItems(this.mosaicItems, this.mosaicBuffer);
							this.mosaicItems = new Item2[this.mosaicBuffer.length + 1];
							copyItems(this.mosaicBuffer, this.mosaicItems);
							this.mosaicItems[this.mosaicBuffer.length] = this.items[this.selectedFlat];
							this.consumeItem();
						}
					}

					// Runs after any placement attempt, including refused ones.
					this.recalcSuccessRate();
					return;
				}
				break;
			case 1:
				this.sendCraft();
				return;
			case 2:
				this.sendUpgrade();
			default:
		}
	}

	/**
	 * Menu actions from the panel. Case 0 empties the focused slot back into the grid. Cases 1 and
	 * 2 match executeAction.
	 */
	public final void executeAltAction(int action) {
		switch (action) {
			case 0:
				if (this.panelSlot == 0) {
					if (this.baseItem != null) {
						long baseUid = this.baseItem.id;
						Item2[] list = this.items;

						// Re-shows the equipment's grid entry, matched by id.
						for (int index = 0; index < list.length; ++index) {
							if (list[index] != null && list[index].id == baseUid) {
								list[index].available = true;
								break;
							}
						}

						this.baseItem = null;
					} else {
						this.gameScreen.messageBox.show((String) null, "Не кладите оборудования, установленного на вершине", (byte) 19);
					}
				} else if (this.panelSlot == 1) {
					if (this.stoneItem != null) {
						restoreItem(this.items, this.stoneItem.id);
						this.stoneItem = null;
					} else {
						this.gameScreen.messageBox.show((String) null, "Не ставьте камней инкрустированы в приведенном выше", (byte) 19);
					}
				} else if (this.mosaicItems != null && this.panelSlot - 2 < this.mosaicItems.length && this.mosaicItems[this.panelSlot - 2] != null) {
					restoreItem(this.items, this.mosaicItems[this.panelSlot - 2].id);
					// The entry becomes null but the array keeps its length, so later catalysts
					// can fill this slot again.
					this.mosaicItems[this.panelSlot - 2] = null;
				} else {
					this.gameScreen.messageBox.show((String) null, "Не ставьте катализатором в приведенном выше мозаика", (byte) 19);
				}

				this.recalcSuccessRate();
				return;
			case 1:
				this.sendCraft();
				return;
			case 2:
				this.sendUpgrade();
			default:
		}
	}

	/**
	 * Sums the equipment chance and the power of each catalyst, capped at 100. Example: chance 20
	 * plus powers 30, 40 and 25 gives 115, which is shown as 100. With no equipment, only catalyst
	 * power counts.
	 */
	private void recalcSuccessRate() {
		int rate = 0;
		if (this.baseItem != null) {
			rate = 0 + this.baseItem.chance;
		}

		if (this.mosaicItems != null) {
			for (int slot = 0; slot < this.mosaicItems.length; ++slot) {
				if (this.mosaicItems[slot] != null) {
					rate += this.mosaicItems[slot].power;
				}
			}
		}

		if (rate > 100) {
			rate = 100;
		}
		this.successRate = rate;
	}

	/**
	 * Requires placed equipment. Sets the waiting flag after sending.
	 */
	private void sendUpgrade() {
		if (this.baseItem != null) {
			Packet packet = GameController.newPacket(12004);
			packet.writeLong(this.baseItem.id);
			GameScreen.getInstance().game.send(packet);
			BattleController.awaitingReply = true;
		} else {
			this.gameScreen.messageBox.show((String) null, "Пожалуйста, поставьте пунктов, которые необходимо мозаика", (byte) 19);
		}

	}

	/**
	 * Requires both equipment and stone, and refuses locally when the known gold is below the
	 * equipment's cost. Packet layout: equipment id, stone id, a catalyst count byte, then the ids
	 * of the non-null catalysts in slot order. The count equals the number of ids written.
	 */
	private void sendCraft() {
		if (this.baseItem != null && this.stoneItem != null) {
			if (this.baseItem.cost > this.gold) {
				this.gameScreen.messageBox.show((String) null, new StringBuffer("Мозаика не хватало! Нужна золотая").append(this.baseItem.cost).toString(), (byte) 19);
				return;
			}

			Packet packet = GameController.newPacket(12003);
			packet.writeLong(this.baseItem.id);
			packet.writeLong(this.stoneItem.id);
			if (this.mosaicItems != null && countItems(this.mosaicItems) != 0) {
				packet.writeByte((byte) countItems(this.mosaicItems));

				for (int slot = 0; slot < this.mosaicItems.length; ++slot) {
					if (this.mosaicItems[slot] != null) {
						packet.writeLong(this.mosaicItems[slot].id);
					}
				}
			} else {
				packet.writeByte((byte) 0);
			}

			GameScreen.getInstance().game.send(packet);
			BattleController.awaitingReply = true;
		} else {
			this.gameScreen.messageBox.show((String) null, "Пожалуйста, поставьте элементы необходимы и инкрустированных драгоценными камнями", (byte) 19);
		}

	}

	/**
	 * Counts non-null entries; gaps from removed catalysts are skipped.
	 */
	private static int countItems(Item2[] list) {
		int count = 0;

		for (int index = 0; index < list.length; ++index) {
			if (list[index] != null) {
				++count;
			}
		}

		return count;
	}

	/**
	 * Returns one unit to the first entry with a matching id. A still-visible entry gains one
	 * count; a hidden entry is shown again with its count unchanged.
	 */
	private static void restoreItem(Item2[] list, long uid) {
		for (int index = 0; index < list.length; ++index) {
			if (list[index] != null && list[index].id == uid) {
				if (list[index].available) {
					++list[index].count;
				} else {
					list[index].available = true;
				}
				break;
			}
		}

	}

	/**
	 * Shallow copy. target must be at least as long as source.
	 */
	private static void copyItems(Item2[] source, Item2[] target) {
		for (int index = 0; index < source.length; ++index) {
			target[index] = source[index];
		}

	}

	/**
	 * Works on the current selectedFlat, so callers must copy the item into a slot first. A stack
	 * loses one unit; the last unit is hidden instead.
	 */
	private void consumeItem() {
		if (this.items[this.selectedFlat].count > 1) {
			--this.items[this.selectedFlat].count;
		} else {
			this.items[this.selectedFlat].available = false;
		}

	}
}
