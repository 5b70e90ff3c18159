/*
 * Runs a screen for punching sockets into equipment. requestShop asks the server for the player's
 * items, loadItems parses the reply, and paintScreen draws a paged item grid beside a cross of six
 * slots: one for a socketed equipment piece and five for catalysts. Keys and taps move a cursor
 * between the grid and the slots. Menu actions in handleItemAction and handleCatalyserAction move
 * items between grid and slots and recompute the success percentage; sendUpgrade sends the chosen
 * ids and showPunchResult applies the server's outcome code. BattleController.awaitingReply is set
 * while a request is out, and it blocks key and pointer input until a reply handler clears it.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UpgradeScreen {
	private GameScreen screen = GameScreen.getInstance();

	/**
	 * Captured once at construction. It chooses between a 5-column by 6-row grid of 30 cells and a
	 * 4 by 4 grid of 16, and it sets every size and offset used in paintScreen.
	 */
	private boolean wideLayout = GameScreen.largeScreen;
	private int pageIndex = 0;
	/**
	 * loadItems sets this to items.length / cellsPerPage + 1, so 20 items on the small grid give 2
	 * pages and an empty list gives 1. Key 35 uses it as the modulus when cycling pages, so it
	 * must not be 0.
	 */
	private int pageCount = 1;
	/**
	 * Grid cursor column, with startRow below as its row, counted in cells on the current page.
	 * Key handling wraps both within the grid size, and pointer taps set them from the touch
	 * table.
	 */
	private int startCol = 0;
	private int startRow = 0;
	/**
	 * Absolute row-major index into items under the grid cursor: startRow * gridCols + startCol +
	 * pageIndex * cells. Only paintScreen recomputes it, and only while the grid has focus, so
	 * handlers that read it see the value from the last paint.
	 */
	private int selectIndexX = 0;

	// slot 0 holds the equipment to punch, slots 1-5 hold the catalysts
	private int[][] slotPositions = new int[6][2];

	/**
	 * The focused slot while focusedOnSlot is true. Slot 0 is the middle, 1 is above it, 2 and 3
	 * are left and right, and 4 and 5 are lower-left and lower-right, matching the positions set
	 * in paintScreen.
	 */
	private int slotIndex;

	/**
	 * Sprite sheet for the slot frames: the 20-pixel region at x 0 frames the equipment slot, and
	 * the region at x 40 frames each catalyst slot.
	 */
	private Image iconImage;

	private boolean focusedOnSlot = false;

	/**
	 * Percentage drawn on screen. updateSuccessChance rebuilds it from the placed items, and
	 * applyEquipped resets it to the equipment's own chance.
	 */
	private int successChance;

	/**
	 * An equipment piece's chance is this value divided by its level plus one.
	 */
	private byte baseChance;

	/**
	 * Read in loadItems and lowered locally by the equipment's cost on a successful punch;
	 * showCost compares the cost against it.
	 */
	private int coins;

	/**
	 * Cost multiplier: a socketed equipment piece costs (level + 1) squared times this value.
	 */
	private int baseCost;

	/**
	 * Every item the server sent, in packet order. Items placed into slots stay in this array but
	 * are hidden by clearing available, and removal from a slot finds them again by id.
	 */
	private Item2[] items;

	/**
	 * The equipment in slot 0. It is the same object as its entry in items, so level, chance and
	 * cost changes made on success show in both places.
	 */
	private Item2 catalyster;

	/**
	 * Catalysts in slots 1 to 5, where entry i belongs to slot i + 1. It is null until the first
	 * placement, grows by one entry per placement up to 5, and may hold null gaps after removals.
	 */
	private Item2[] catalysers;

	/**
	 * Scratch copy used only while catalysers is grown by one entry.
	 */
	private Item2[] someItems;

	public UpgradeScreen() {
		this.iconImage = ImageStore.loadDrawing("/image/stiletto_studded.png");
	}

	/**
	 * Switches the screen state and sends request 12001 carrying a single zero byte. It sets
	 * awaitingReply last, so input stays blocked until loadItems clears it.
	 */
	public final void requestShop() {
		BattleController.awaitingReply = false;
		this.screen.changeState((byte) 68);
		final Packet pkt = GameController.newPacket(12001);
		pkt.writeByte((byte) 0);
		GameScreen.getInstance().game.send(pkt);
		BattleController.awaitingReply = true;
	}

	/**
	 * Reads a header of base chance byte, coin int, item count byte and base cost int. Each item
	 * then gives a type byte, id long, count byte, icon byte, type-dependent fields and a
	 * description string last. Fields carry no tags, so this read order must match the packet
	 * exactly.
	 */
	public final void loadItems(final Packet packet) {
		this.baseChance = packet.readByte();
		this.coins = packet.readInt();
		final byte itemCount = packet.readByte();
		this.baseCost = packet.readInt();
		this.items = new Item2[itemCount];
		for(int i = 0; i < itemCount; ++i) {
			final Item2 item = new Item2();
			item.type = packet.readByte();
			item.id = packet.readLong();
			item.count = packet.readByte();
			item.iconId = packet.readByte();
			// The icon byte is masked with 255 so file names run from 0 to 255; a byte of -1 loads
			// 255.png.
			item.image = ImageStore.loadDrawing(new StringBuffer().append("/image/item/").append(item.iconId & 255).append(".png").toString());
			// Type 0 is equipment with a level and a socket flag. With base chance 60 and base
			// cost 100, level 2 gives chance 60 / 3 = 20 and, if socketed, cost 3 * 3 * 100 = 900.
			// Type 2 carries a power byte that updateSuccessChance adds.
			if(item.type == 0) {
				item.level = packet.readByte();
				System.out.println(new StringBuffer().append("start:").append(item.level).toString());
				item.hasSocket = packet.readBoolean();
				if(item.hasSocket) {
					item.cost = (item.level + 1) * (item.level + 1) * this.baseCost;
				}

				item.chance = (byte) (this.baseChance / (item.level + 1));
			} else if(item.type == 2) {
				item.power = packet.readByte();
			}

			item.description = packet.readString();
			// Every item starts visible; placing it into a slot hides it again.
			item.available = true;
			this.items[i] = item;
		}

		final Item2[] items = this.items;
		// Each reload returns to the first page.
		this.pageIndex = 0;
		if(!this.wideLayout) {
			this.pageCount = items.length / 16 + 1;
		} else {
			this.pageCount = items.length / 30 + 1;
		}

		BattleController.awaitingReply = false;
	}

	/**
	 * Shows a message for result codes 0 to 6 and ignores any other code. Code 2 pays the
	 * equipment's cost from coins, raises its level and recomputes chance and cost with the
	 * loadItems formulas. With base chance 60, level 2 rising to 3 gives chance 15 and a cost of
	 * 16 times the base cost. Codes 2 and 4 then call applyEquipped; every code clears the wait
	 * flag.
	 */
	public final void showPunchResult(final Packet packet) {
		final byte num = packet.readByte();
		if(num != 0) {
			if(num != 1) {
				if(num != 2) {
					if(num != 3) {
						if(num != 4) {
							if(num != 5) {
								if(num == 6) {
									this.screen.messageBox.show((String) null, "Вы не можете использовать не-перфорированной каталитического продукции!", (byte) 19);
								}
							} else {
								this.screen.messageBox.show((String) null, "Рейтинг игрока не удовлетворяет объем использования катализатора!", (byte) 19);
							}
						} else {
							this.screen.messageBox.show((String) null, "Мне жаль, штамповка провал, пожалуйста, перейдите Punch!", (byte) 19);
							this.applyEquipped();
						}
					} else {
						this.screen.messageBox.show((String) null, "Номер пункта бурение все были использованы, не могут Punch!", (byte) 19);
					}
				} else {
					this.screen.messageBox.show((String) null, "Поздравляем, бурение успех!", (byte) 19);
					this.coins -= this.catalyster.cost;
					++this.catalyster.level;
					// The level must be raised before chance and cost are derived from it.
					this.catalyster.chance = (byte) (this.baseChance / (this.catalyster.level + 1));
					this.catalyster.cost = (this.catalyster.level + 1) * (this.catalyster.level + 1) * this.baseCost;
					this.applyEquipped();
				}
			} else {
				this.screen.messageBox.show((String) null, "Не имеет пункт", (byte) 19);
			}
		} else {
			this.screen.messageBox.show((String) null, "Отсутствие денежных средств, необходимых Punch", (byte) 19);
		}

		BattleController.awaitingReply = false;
	}

	/**
	 * Resets the shown percentage to the equipment's chance alone and drops every catalyst slot.
	 * catalyster must not be null here.
	 */
	private void applyEquipped() {
		this.successChance = this.catalyster.chance;
		this.catalysers = null;
	}

	/**
	 * Replaces a description with the packet's string. A focused slot updates the slot-0
	 * equipment; otherwise it updates the grid item at selectIndexX. It then clears the wait flag.
	 */
	public final void updateItemPrice(final Packet packet) {
		if(this.focusedOnSlot) {
			this.catalyster.description = packet.readString();
		} else {
			this.items[this.selectIndexX].description = packet.readString();
		}

		BattleController.awaitingReply = false;
	}

	/**
	 * Paints in this order, later pieces over earlier ones: background, title and three panels,
	 * then slots, grid, icons, description, cursor, percentage, page counter, soft keys and wait
	 * overlay. It also records the slot positions. On the first paint with pointer support, it
	 * builds the touch table in screen.netButtons.
	 */
	public final void paintScreen(Graphics graphics) {
		graphics.setColor(5995907);
		graphics.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
		Draw.drawTitle("Punch", 0, 0, graphics);
		final int yOffset = ImageStore.titleBlank.getHeight();
		final int halfWidth = GameScreen.getScreenWidth() / 2;
		final int panelHeight = GameScreen.getScreenHeight() - yOffset - (ImageStore.menuWord2.getHeight() + 6);
		// Height of the two top panels: 144 plus the line height on the wide layout, 96 plus it
		// otherwise.
		final int topHeight = this.wideLayout ? 116 + Layout.lineHeight + 4 + 24 : 74 + Layout.lineHeight + 2 + 20;
		Draw.drawPanel(0, yOffset, halfWidth, topHeight, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), graphics);
		Draw.drawPanel(halfWidth + 0, yOffset, halfWidth, topHeight, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), graphics);
		Draw.drawPanel(0, yOffset + topHeight, GameScreen.getScreenWidth(), panelHeight - topHeight, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), graphics);

		final int gridRows = this.wideLayout ? 6 : 4;
		final int gridCols = this.wideLayout ? 5 : 4;

		boolean initButtons = false;
		// The table is built only while it is null, so its rectangles come from the first paint.
		// Entries 0 to cells - 1 are grid cells and the last six are slots, giving 22 entries on
		// the small grid and 36 on the wide one.
		if(this.screen.netButtons == null && GameScreen.hasPointerEvents) {
			this.screen.netButtons = new int[gridRows * gridCols + 6][4];
			initButtons = true;
		}

		// Slot 0 is a 20-pixel square centred in the panel height less one text line. The other
		// five sit around it at offsets that spread 10 pixels further on the wide layout.
		this.slotPositions[0][0] = halfWidth / 2 - 10;
		this.slotPositions[0][1] = yOffset + (topHeight - Layout.lineHeight) / 2 - 10;
		Draw.drawRegion(this.slotPositions[0][0], this.slotPositions[0][1], this.iconImage, 0, 0, 20, 20, graphics);
		if(this.catalyster != null) {
			// The equipment icon is inset 2 pixels in its frame; catalyst icons are inset 1.
			Draw.drawRegion(this.slotPositions[0][0] + 2, this.slotPositions[0][1] + 2, this.catalyster.image, 0, 0, this.catalyster.image.getWidth(), this.catalyster.image.getHeight(), graphics);
		}

		this.slotPositions[1][0] = halfWidth / 2 - 10;
		this.slotPositions[1][1] = this.wideLayout ? yOffset + (topHeight - Layout.lineHeight) / 2 - 50 : yOffset + (topHeight - Layout.lineHeight) / 2 - 40;
		Draw.drawRegion(this.slotPositions[1][0], this.slotPositions[1][1], this.iconImage, 40, 0, 20, 20, graphics);
		this.slotPositions[2][0] = this.wideLayout ? halfWidth / 2 - 45 : halfWidth / 2 - 35;
		this.slotPositions[2][1] = yOffset + (topHeight - Layout.lineHeight) / 2 - 20;
		Draw.drawRegion(this.slotPositions[2][0], this.slotPositions[2][1], this.iconImage, 40, 0, 20, 20, graphics);
		this.slotPositions[3][0] = this.wideLayout ? halfWidth / 2 + 25 : halfWidth / 2 + 15;
		this.slotPositions[3][1] = yOffset + (topHeight - Layout.lineHeight) / 2 - 20;
		Draw.drawRegion(this.slotPositions[3][0], this.slotPositions[3][1], this.iconImage, 40, 0, 20, 20, graphics);
		this.slotPositions[4][0] = halfWidth / 2 - 25;
		this.slotPositions[4][1] = this.wideLayout ? yOffset + (topHeight - Layout.lineHeight) / 2 + 25 : yOffset + (topHeight - Layout.lineHeight) / 2 + 15;
		Draw.drawRegion(this.slotPositions[4][0], this.slotPositions[4][1], this.iconImage, 40, 0, 20, 20, graphics);
		this.slotPositions[5][0] = halfWidth / 2 + 5;
		this.slotPositions[5][1] = this.wideLayout ? yOffset + (topHeight - Layout.lineHeight) / 2 + 25 : yOffset + (topHeight - Layout.lineHeight) / 2 + 15;
		Draw.drawRegion(this.slotPositions[5][0], this.slotPositions[5][1], this.iconImage, 40, 0, 20, 20, graphics);

		// Catalyst entry i is drawn in slot i + 1, and a null gap leaves an empty frame.
		for(int slot = 0; this.catalysers != null && slot < this.catalysers.length; ++slot) {
			if(this.catalysers[slot] != null) {
				Draw.drawRegion(this.slotPositions[slot + 1][0] + 1, this.slotPositions[slot + 1][1] + 1, this.catalysers[slot].image, 0, 0, this.catalysers[slot].image.getWidth(), this.catalysers[slot].image.getHeight(), graphics);
			}
		}

		// the six slot buttons follow the grid cells in the touch table
		if(initButtons) {
			// Entries cells to cells + 5 map to slots 0 to 5, each a 20 by 20 rectangle.
			for(int button = gridRows * gridCols; button < gridRows * gridCols + 6; ++button) {
				this.screen.netButtons[button][0] = this.slotPositions[button - gridRows * gridCols][0];
				this.screen.netButtons[button][1] = this.slotPositions[button - gridRows * gridCols][1];
				this.screen.netButtons[button][2] = 20;
				this.screen.netButtons[button][3] = 20;
			}
		}

		// Columns start at ((halfWidth * 3 - gridCols * step) >> 1) plus a small inset; the shift
		// applies to the whole difference because subtraction binds tighter. On a 176-pixel screen
		// with the small layout, (264 - 80) >> 1 = 92, plus 3 puts column 0 at x 95 and column 3
		// at 95 + 3 * 19 = 152.
		for(int col = 0; col < gridCols; ++col) {
			for(int row = 0; row < gridRows; ++row) {
				Draw.drawRegion(col * (this.wideLayout ? 21 : 19) + (halfWidth * 3 - gridCols * (this.wideLayout ? 24 : 20) >> 1) + (this.wideLayout ? 8 : 3), yOffset + row * (this.wideLayout ? 24 : 20) + (this.wideLayout ? 10 : 7) + (this.wideLayout ? -1 : 10), ImageStore.itemBlank, 0, 0, this.wideLayout ? 20 : 18, this.wideLayout ? 20 : 18, graphics);
				if(initButtons) {
					// Touch entries are stored column-major at col * gridRows + row, and
					// onPointerPressed undoes this with i / gridRows and i % gridRows.
					this.screen.netButtons[col * gridRows + row][0] = col * (this.wideLayout ? 21 : 19) + (halfWidth * 3 - gridCols * (this.wideLayout ? 24 : 20) >> 1) + (this.wideLayout ? 8 : 3);
					this.screen.netButtons[col * gridRows + row][1] = yOffset + row * (this.wideLayout ? 24 : 20) + (this.wideLayout ? 10 : 7) + (this.wideLayout ? -1 : 10);
					this.screen.netButtons[col * gridRows + row][2] = this.wideLayout ? 20 : 18;
					this.screen.netButtons[col * gridRows + row][3] = this.wideLayout ? 20 : 18;
				}
			}
		}

		// Items on a page are placed row-major: the column is index % gridCols and the row is the
		// index within the page divided by gridCols. On the 4 by 4 grid, index 21 on page 1 lands
		// in row 1, column 1.
		final int firstIndex = this.pageIndex * (this.wideLayout ? 30 : 16);

		for(int index = firstIndex; this.items != null && index < this.items.length && index < firstIndex + (this.wideLayout ? 30 : 16); ++index) {
			if(this.items[index] != null && this.items[index].available) {
				final int xPos = index % gridCols;
				final Item2 entry = this.items[index];
				final int yPos = index % (gridCols * gridRows) / gridCols;
				Draw.drawRegion(xPos * (this.wideLayout ? 21 : 19) + (halfWidth * 3 - gridCols * (this.wideLayout ? 24 : 20) >> 1) + (this.wideLayout ? 10 : 4), yOffset + yPos * (this.wideLayout ? 24 : 20) + (this.wideLayout ? 10 : 7) + (this.wideLayout ? 1 : 11), entry.image, 0, 0, entry.image.getWidth(), entry.image.getHeight(), graphics);
				// A count of 1 draws no digits, and counts 2 to 9 draw only the units glyph.
				if(this.items[index].count > 1) {
					if(this.items[index].count > 9) {
						// no02 holds 5-pixel glyphs. A count of 23 draws the tens digit
						// from x 10 and the units digit from x 15, and a count of 1 draws nothing.
						Draw.drawRegion(xPos * (this.wideLayout ? 21 : 19) + (halfWidth * 3 - gridCols * (this.wideLayout ? 24 : 20) >> 1) + (this.wideLayout ? 9 : 4) + this.items[index].image.getWidth() - 10, yOffset + yPos * (this.wideLayout ? 24 : 20) + (this.wideLayout ? 10 : 7) + this.items[index].image.getHeight() - ImageStore.no02.getHeight() + (this.wideLayout ? 0 : 11), ImageStore.no02, 5 * (this.items[index].count / 10), 0, 5, ImageStore.no02.getHeight(), graphics);
					}

					Draw.drawRegion(xPos * (this.wideLayout ? 21 : 19) + (halfWidth * 3 - gridCols * (this.wideLayout ? 24 : 20) >> 1) + (this.wideLayout ? 9 : 4) + this.items[index].image.getWidth() - 5, yOffset + yPos * (this.wideLayout ? 24 : 20) + (this.wideLayout ? 10 : 7) + this.items[index].image.getHeight() - ImageStore.no02.getHeight() + (this.wideLayout ? 0 : 11), ImageStore.no02, 5 * (this.items[index].count % 10), 0, 5, ImageStore.no02.getHeight(), graphics);
				}
			}
		}

		// The lower panel shows the description of the focused slot's item or of the grid item
		// under the cursor; a hidden or missing entry shows nothing.
		if(this.focusedOnSlot) {
			if(this.slotIndex == 0) {
				if(this.catalyster != null) {
					graphics.setColor(1326079);
					Draw.drawWrappedText(this.catalyster.description, 0 + (this.wideLayout ? 14 : 9), yOffset + topHeight + (this.wideLayout ? 10 : 8), GameScreen.getScreenWidth() - ((this.wideLayout ? 14 : 9) << 1), panelHeight - topHeight - ((this.wideLayout ? 10 : 8) << 1), graphics);
				}
			} else if(this.catalysers != null && this.slotIndex - 1 < this.catalysers.length && this.catalysers[this.slotIndex - 1] != null) {
				graphics.setColor(1326079);
				Draw.drawWrappedText(this.catalysers[this.slotIndex - 1].description, 0 + (this.wideLayout ? 14 : 9), yOffset + topHeight + (this.wideLayout ? 10 : 8), GameScreen.getScreenWidth() - ((this.wideLayout ? 14 : 9) << 1), panelHeight - topHeight - ((this.wideLayout ? 10 : 8) << 1), graphics);
			}
		} else if(this.items != null) {
			// selectIndexX is refreshed here, so later actions read the cell that was last
			// painted.
			this.selectIndexX = this.startRow * gridCols + this.startCol + this.pageIndex * (gridCols * gridRows);
			if(this.selectIndexX < this.items.length && this.items[this.selectIndexX] != null && this.items[this.selectIndexX].available) {
				graphics.setColor(1326079);
				Draw.drawWrappedText(this.items[this.selectIndexX].description, 0 + (this.wideLayout ? 14 : 9), yOffset + topHeight + (this.wideLayout ? 10 : 8), GameScreen.getScreenWidth() - ((this.wideLayout ? 14 : 9) << 1), panelHeight - topHeight - ((this.wideLayout ? 10 : 8) << 1), graphics);
			}
		}

		if(this.focusedOnSlot) {
			Draw.drawSelection(this.slotPositions[this.slotIndex][0], this.slotPositions[this.slotIndex][1], this.wideLayout ? 20 : 18, this.wideLayout ? 20 : 18, graphics);
		} else {
			Draw.drawSelection(this.startCol * (this.wideLayout ? 21 : 19) + (halfWidth * 3 - gridCols * (this.wideLayout ? 24 : 20) >> 1) + (this.wideLayout ? 8 : 3), yOffset + this.startRow * (this.wideLayout ? 24 : 20) + (this.wideLayout ? 10 : 7) + (this.wideLayout ? -1 : 10), this.wideLayout ? 20 : 18, this.wideLayout ? 20 : 18, graphics);
		}

		graphics.setColor(1326079);
		graphics.drawString(new StringBuffer().append("Успех").append(this.successChance).append("%").toString(), halfWidth / 2, yOffset + topHeight - (this.wideLayout ? 23 : 21), 17);
		// The counter draws the current page, then the no01 glyph at x 80 or 60, which is glyph 10
		// at the 8- or 6-pixel width, then the page count.
		Draw.drawNumber(this.pageIndex + 1, GameScreen.getScreenWidth() - 18 - ((this.wideLayout ? 8 : 6) << 1), yOffset + topHeight - (this.wideLayout ? 18 : 15), ImageStore.no01, this.wideLayout ? 8 : 6, graphics, 20);
		Draw.drawRegion(GameScreen.getScreenWidth() - 18 - (this.wideLayout ? 8 : 6), yOffset + topHeight - (this.wideLayout ? 18 : 15), ImageStore.no01, this.wideLayout ? 80 : 60, 0, this.wideLayout ? 8 : 6, this.wideLayout ? 12 : 9, graphics);
		Draw.drawNumber(this.pageCount, GameScreen.getScreenWidth() - 18, yOffset + topHeight - (this.wideLayout ? 18 : 15), ImageStore.no01, this.wideLayout ? 8 : 6, graphics, 20);
		Draw.drawSoftKeys("Меню", "Назад", graphics);
		// Two bar icons appear when something punchable is selected: an available equipment grid
		// item, or a filled slot 0 with focus. onPointerPressed and key 42 test the same
		// condition.
		if(!this.focusedOnSlot && this.items != null && this.selectIndexX < this.items.length && this.items[this.selectIndexX] != null && this.items[this.selectIndexX].type == 0 && this.items[this.selectIndexX].available || this.catalyster != null && this.slotIndex == 0 && this.focusedOnSlot) {
			Draw.drawBarIcon(GameScreen.getScreenWidth() >> 1, 8, 24, graphics);
			Draw.drawBarIcon(GameScreen.getScreenWidth() >> 1, 5, 20, graphics);
		} else {
			Draw.drawBarIcon(GameScreen.getScreenWidth() / 2, 5, 17, graphics);
		}

		if(BattleController.awaitingReply) {
			Draw.drawWaiting((String) null, graphics);
		}

	}

	/**
	 * Ignored while a reply is awaited. When the punch condition holds, taps on Layout.buttons 0
	 * and 2 act as keys 42 and 35; otherwise button 1 acts as key 35. Other taps are matched
	 * against the touch table: a first tap moves focus to a cell or slot, and a second tap on the
	 * same one opens the menu as key -6 does.
	 */
	public final void onPointerPressed(int pointerX, int pointerY) {
		if(!BattleController.awaitingReply) {
			if(!this.focusedOnSlot && this.items != null && this.selectIndexX < this.items.length && this.items[this.selectIndexX] != null && this.items[this.selectIndexX].type == 0 && this.items[this.selectIndexX].available || this.catalyster != null && this.slotIndex == 0 && this.focusedOnSlot) {
				if(Draw.inRect(pointerX, pointerY, Layout.buttons[0][0], Layout.buttons[0][1], Layout.buttons[0][2], Layout.buttons[0][3])) {
					this.handleKeyAction(42);
					return;
				}

				if(Draw.inRect(pointerX, pointerY, Layout.buttons[2][0], Layout.buttons[2][1], Layout.buttons[2][2], Layout.buttons[2][3])) {
					this.handleKeyAction(35);
					return;
				}
			} else if(Draw.inRect(pointerX, pointerY, Layout.buttons[1][0], Layout.buttons[1][1], Layout.buttons[1][2], Layout.buttons[1][3])) {
				this.handleKeyAction(35);
				return;
			}

			for(int i = 0; i < this.screen.netButtons.length; ++i) {
				if(Draw.inRect(pointerX, pointerY, this.screen.netButtons[i][0], this.screen.netButtons[i][1], this.screen.netButtons[i][2], this.screen.netButtons[i][3])) {
					if(i >= this.screen.netButtons.length - 6) {
						this.focusedOnSlot = true;
						// The last six entries are slots: slot = 6 - (length - i), so i = length -
						// 6 gives slot 0 and i = length - 1 gives slot 5.
						if(this.slotIndex == 6 - (this.screen.netButtons.length - i)) {
							this.handleKeyAction(-6);
							return;
						}

						this.slotIndex = 6 - (this.screen.netButtons.length - i);
						return;
					}

					this.focusedOnSlot = false;
					// Grid entries were stored column-major, so dividing by the row count (4 or 6)
					// gives the column and the remainder gives the row.
					if(this.startCol == i / (!this.wideLayout ? 4 : 6) && this.startRow == i % (!this.wideLayout ? 4 : 6)) {
						this.handleKeyAction(-6);
						return;
					}

					this.startCol = i / (!this.wideLayout ? 4 : 6);
					this.startRow = i % (!this.wideLayout ? 4 : 6);
					return;
				}
			}

		}
	}

	/**
	 * Handles keys only while no reply is pending. -7 leaves the screen and drops
	 * screen.upgradeScreen. -6 and -5 open a two-item menu, with id 27 for a slot and 26 for the
	 * grid. -1 to -4 move the cursor, 35 (ASCII '#') cycles pages, and 42 (ASCII '*') sends
	 * request 10717 with the selected item's id.
	 */
	public final void handleKeyAction(final int keyCode) {
		if(!BattleController.awaitingReply) {
			final Packet pkt;
			switch(keyCode) {
			case -7:
				this.screen.changeState((byte) 30);
				this.screen.upgradeScreen = null;
				return;
			case -6:
			case -5:
				if(this.focusedOnSlot) {
					GameScreen.getInstance().overlay.show(new String[]{"(1) Удалить", "(2) перфорированный"}, (byte) 27, false, true);
				} else {
					GameScreen.getInstance().overlay.show(new String[]{"(1), размещенные на", "(2) перфорированный"}, (byte) 26, false, true);
				}

				return;
			// -4 raises the grid column with wrap-around. Among slots, 0 goes to 3, 2 to 0 and 4
			// to 5, while slots 1, 3 and 5 return focus to the grid's top-left cell.
			case -4:
				if(this.focusedOnSlot) {
					if(this.slotIndex == 0) {
						this.slotIndex = 3;
						return;
					}

					if(this.slotIndex == 1) {
						this.focusedOnSlot = false;
						this.startCol = 0;
						this.startRow = 0;
						return;
					}

					if(this.slotIndex == 2) {
						this.slotIndex = 0;
						return;
					}

					if(this.slotIndex == 3) {
						this.focusedOnSlot = false;
						this.startCol = 0;
						this.startRow = 0;
						return;
					}

					if(this.slotIndex == 4) {
						this.slotIndex = 5;
						return;
					}

					if(this.slotIndex == 5) {
						this.focusedOnSlot = false;
						this.startCol = 0;
						this.startRow = 0;
						return;
					}
				} else {
					this.startCol = (this.startCol + 1) % (!this.wideLayout ? 4 : 5);
				}

				return;
			// -3 lowers the grid column, and from column 0 focus jumps to slot 3. Among slots, 0
			// goes to 2, 3 to 0 and 5 to 4, while 1, 2 and 4 stay put.
			case -3:
				if(this.focusedOnSlot) {
					if(this.slotIndex == 0) {
						this.slotIndex = 2;
						return;
					}

					if(this.slotIndex == 3) {
						this.slotIndex = 0;
						return;
					}

					if(this.slotIndex == 5) {
						this.slotIndex = 4;
						return;
					}
				} else if(this.startCol == 0) {
					this.focusedOnSlot = true;
					this.slotIndex = 3;
				} else {
					this.startCol = (this.startCol + (!this.wideLayout ? 4 : 5) - 1) % (!this.wideLayout ? 4 : 5);
				}

				return;
			// -2 raises the grid row with wrap-around. Among slots, 1 goes to 0, 0 and 2 go to 4,
			// and 3 goes to 5, while 4 and 5 stay put.
			case -2:
				if(this.focusedOnSlot) {
					if(this.slotIndex == 0) {
						this.slotIndex = 4;
						return;
					}

					if(this.slotIndex == 1) {
						this.slotIndex = 0;
						return;
					}

					if(this.slotIndex == 2) {
						this.slotIndex = 4;
						return;
					}

					if(this.slotIndex == 3) {
						this.slotIndex = 5;
						return;
					}
				} else {
					this.startRow = (this.startRow + 1) % (!this.wideLayout ? 4 : 6);
				}

				return;
			// -1 lowers the grid row, adding the row count before the remainder so row 0 wraps to
			// the last row. Among slots, 0, 2 and 3 go to 1, and 4 and 5 go to 0.
			case -1:
				if(this.focusedOnSlot) {
					if(this.slotIndex == 0) {
						this.slotIndex = 1;
						return;
					}

					if(this.slotIndex == 2) {
						this.slotIndex = 1;
						return;
					}

					if(this.slotIndex == 3) {
						this.slotIndex = 1;
						return;
					}

					if(this.slotIndex == 4) {
						this.slotIndex = 0;
						return;
					}

					if(this.slotIndex == 5) {
						this.slotIndex = 0;
						return;
					}
				} else {
					this.startRow = (this.startRow + (!this.wideLayout ? 4 : 6) - 1) % (!this.wideLayout ? 4 : 6);
				}

				return;
			case 35:
				this.pageIndex = (this.pageIndex + 1) % this.pageCount;
				return;
			case 42:
				// Leaves unless the punch condition from paintScreen holds. The id sent is the
				// slot-0 equipment when a slot has focus, otherwise the grid item at selectIndexX.
				if(!(!this.focusedOnSlot && this.items != null && this.selectIndexX < this.items.length && this.items[this.selectIndexX] != null && this.items[this.selectIndexX].type == 0 && this.items[this.selectIndexX].available) && (this.catalyster == null || this.slotIndex != 0 || !this.focusedOnSlot)) {
					return;
				}

				pkt = GameController.newPacket(10717);
				if(this.focusedOnSlot) {
					pkt.writeLong(this.catalyster.id);
				} else {
					pkt.writeLong(this.items[this.selectIndexX].id);
				}

				GameScreen.getInstance().game.send(pkt);
				BattleController.awaitingReply = true;
				return;
			default:
				return;
			}
		}
	}

	/**
	 * Menu action on the grid item at selectIndexX: 0 places it into a slot and 1 shows the cost.
	 * Equipment is placed only if socketed and slot 0 is empty, and its whole entry is hidden. A
	 * catalyst moves one unit of its stack into a catalyst slot. Each attempt on a valid visible
	 * item, placed or refused, ends by recomputing the chance.
	 */
	public final void handleItemAction(final int actionId) {
		switch(actionId) {
		case 0:
			if(this.items != null && this.selectIndexX < this.items.length && this.items[this.selectIndexX] != null) {
				if(!this.items[this.selectIndexX].available) {
					return;
				}

				if(this.items[this.selectIndexX].type == 0) {
					if(this.items[this.selectIndexX].hasSocket) {
						if(this.catalyster == null) {
							this.catalyster = new Item2();
							this.catalyster = this.items[this.selectIndexX];
							this.items[this.selectIndexX].available = false;
						} else {
							this.screen.messageBox.show((String) null, "Буровое оборудование можно поместить только", (byte) 19);
						}
					} else {
						this.screen.messageBox.show((String) null, "Оборудования без сверления или нет бурение", (byte) 19);
					}
				} else if(this.items[this.selectIndexX].type == 2) {
					if(this.catalysers == null) {
						this.catalysers = new Item2[1];
						this.catalysers[0] = this.items[this.selectIndexX];
						this.takeSelectedItem();
					} else if(this.catalysers.length >= 5) {
						final Item2[] slots = this.catalysers;
						int slot = 0;
						boolean hasEmptySlot;

						while(true) {
							if(slot >= slots.length) {
								hasEmptySlot = false;
								break;
							}

							if(slots[slot] == null) {
								hasEmptySlot = true;
								break;
							}

							++slot;
						}

						if(hasEmptySlot) {
							for(slot = 0; slot < this.catalysers.length; ++slot) {
								if(this.catalysers[slot] == null) {
									this.catalysers[slot] = this.items[this.selectIndexX];
									this.takeSelectedItem();
									break;
								}
							}
						} else {
							this.screen.messageBox.show((String) null, "Катализатор можно поместить только 5 пунктов", (byte) 19);
						}
					} else {
						// Copies out and back into an array one entry longer, so a list of 2
						// becomes 3 with the new catalyst at index 2, shown in slot 3.
						this.someItems = new Item2[this.catalysers.length];
						copyItems(this.catalysers, this.someItems);
						this.catalysers = new Item2[this.someItems.length + 1];
						copyItems(this.someItems, this.catalysers);
						this.catalysers[this.someItems.length] = this.items[this.selectIndexX];
						this.takeSelectedItem();
					}
				}

				this.updateSuccessChance();
				return;
			}

			break;
		case 1:
			this.showCost();
			break;
		default:
			break;
		}
	}

	/**
	 * Adds the equipment's chance to every placed catalyst's power, capped at 100. Chance 20 with
	 * powers 30, 40 and 25 gives 115, shown as 100.
	 */
	private void updateSuccessChance() {
		int chance = 0;
		if(this.catalyster != null) {
			chance = 0 + this.catalyster.chance;
		}

		if(this.catalysers != null) {
			for(int i = 0; i < this.catalysers.length; ++i) {
				if(this.catalysers[i] != null) {
					chance += this.catalysers[i].power;
				}
			}
		}

		if(chance > 100) {
			chance = 100;
		}

		this.successChance = chance;
	}

	/**
	 * Does nothing without equipment in slot 0. If the cost exceeds coins, a kind-19 message
	 * reports the cost; otherwise a kind-39 message shows it.
	 */
	private void showCost() {
		if(this.catalyster != null) {
			if(this.catalyster.cost > this.coins) {
				this.screen.messageBox.show((String) null, new StringBuffer().append("Бурение расходов не хватит! Нужна золотая").append(this.catalyster.cost).toString(), (byte) 19);
				return;
			}

			this.screen.messageBox.show((String) null, new StringBuffer().append("Бурение расходы:").append(this.catalyster.cost).toString(), (byte) 39);
		}
	}

	/**
	 * Menu action on the focused slot: 0 takes its item out and 1 shows the cost. A removed item
	 * goes back to items by matching id, and the slot becomes empty; an empty slot shows a message
	 * instead. The chance is recomputed either way.
	 */
	public final void handleCatalyserAction(final int actionId) {
		switch(actionId) {
		case 0:
			if(this.slotIndex == 0) {
				if(this.catalyster != null) {
					final long id = this.catalyster.id;
					final Item2[] list = this.items;

					for(int i = 0; i < list.length; ++i) {
						if(list[i] != null && list[i].id == id) {
							list[i].available = true;
							break;
						}
					}

					this.catalyster = null;
				} else {
					this.screen.messageBox.show((String) null, "Не размещайте оборудование в приведенном выше Punch", (byte) 19);
				}
			} else if(this.catalysers != null && this.slotIndex - 1 < this.catalysers.length && this.catalysers[this.slotIndex - 1] != null) {
				final Item2[] list = this.items;
				final long id = this.catalysers[this.slotIndex - 1].id;

				for(int i = 0; i < list.length; ++i) {
					if(list[i] != null && list[i].id == id) {
						// takeSelectedItem hides a stack's last unit without lowering its count,
						// so a hidden entry is restored by showing it, while a visible stack gets
						// its unit back as count + 1.
						if(list[i].available) {
							list[i].count++;
						} else {
							list[i].available = true;
						}
						break;
					}
				}

				// The slot is cleared rather than removed, so the array keeps its length and
				// handleItemAction can refill the gap.
				this.catalysers[this.slotIndex - 1] = null;
			} else {
				this.screen.messageBox.show((String) null, "Не ставьте катализатором в приведенном выше Punch", (byte) 19);
			}

			this.updateSuccessChance();
			return;
		case 1:
			this.showCost();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends request 12002 with the equipment id, a byte counting the filled catalyst slots, then
	 * one id per filled slot in slot order. Gaps are skipped, so the count matches the ids that
	 * follow. Without equipment in slot 0, it only shows a message.
	 */
	public final void sendUpgrade() {
		if(this.catalyster != null) {
			final Packet pkt = GameController.newPacket(12002);
			pkt.writeLong(this.catalyster.id);
			if(this.catalysers != null && countItems(this.catalysers) != 0) {
				pkt.writeByte((byte) countItems(this.catalysers));

				for(int i = 0; i < this.catalysers.length; ++i) {
					if(this.catalysers[i] != null) {
						pkt.writeLong(this.catalysers[i].id);
					}
				}
			} else {
				pkt.writeByte((byte) 0);
			}

			GameScreen.getInstance().game.send(pkt);
			BattleController.awaitingReply = true;
			return;
		}

		this.screen.messageBox.show((String) null, "Пожалуйста, поставьте пунктов, которые необходимо Punch", (byte) 19);
	}

	/**
	 * Copies references index by index, so target must be at least as long as source.
	 */
	private static void copyItems(final Item2[] source, final Item2[] target) {
		for(int i = 0; i < source.length; ++i) {
			target[i] = source[i];
		}

	}

	/**
	 * Counts non-null entries, which is the number of catalysts actually placed.
	 */
	private static int countItems(final Item2[] list) {
		int count = 0;

		for(int i = 0; i < list.length; ++i) {
			if(list[i] != null) {
				++count;
			}
		}

		return count;
	}

	// uses up one of the selected stack, hiding it once the last one is taken
	private void takeSelectedItem() {
		if(this.items[this.selectIndexX].count > 1) {
			this.items[this.selectIndexX].count--;
			return;
		}

		this.items[this.selectIndexX].available = false;
	}
}
