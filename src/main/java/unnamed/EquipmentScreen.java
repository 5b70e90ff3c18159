/*
 * Runs the equipment screen of a J2ME client. loadItems and loadShopList take server replies,
 * drawScreen renders them, and handleKey and handlePointer turn input into requests. The screen
 * has two modes keyed on include: while it is null the player moves among nine slot buttons, and
 * once a list reply arrives the keys walk that list two columns wide. Requests 10414 and 10415 set
 * BattleController.awaitingReply, which blocks both input handlers until loadShopList or
 * onUpgradeResult clears it. drawScreen must run before handlePointer, because it fills the shared
 * GameScreen.netButtons and itemB hit boxes that pointer handling reads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;

public final class EquipmentScreen {

	/**
	 * Sheet for the nine slot buttons. On small screens its width and height also drive every
	 * button and icon offset.
	 */
	private Image equipBlank 		= null;
	
	/**
	 * tab and subTab together pick the slot. getItemType turns the pair into the slot code sent to
	 * the server, and the starting pair (1, 1) maps to code 2.
	 */
	private int tab					= 1;
	private int subTab				= 1;
	
	/**
	 * Equipped items from loadItems, each placed by draw on the button that shows its slotIndex.
	 * Null when the reply holds no records.
	 */
	private ItemSlot2[] items			= null;
	/**
	 * Used as a countdown by both loadItems and draw, so it is 0 after each of them. Use
	 * items.length for the real count.
	 */
	private int itemCount			= 0;
	/**
	 * Entries of the slot list, and null in slot mode. drawScreen, handleKey and the soft key
	 * label all branch on it, and setting it back to null returns the screen to the slot buttons.
	 */
	private ItemSlot2[] include 	= null;
	private int includeCount		= 0;
	/**
	 * Per list entry, seven stat rows of {sign, old value, new value}. A row the reply did not
	 * fill stays {0, 0, 0}, so old equals new and drawScreen skips it.
	 */
	private int[][][] effects		= null;
	
	/**
	 * Index within the visible page, not within the list, so the entry is include[listScroll +
	 * currentSelection]. Even values sit in the left column and odd values in the right.
	 */
	private int currentSelection	= 0;
	/**
	 * Moves only in steps of two, so each entry keeps its column while the list scrolls.
	 */
	private int listScroll			= 0; // first visible entry of the list
	
	/**
	 * Top-left corner {x, y} of each visible list slot, two per row. loadShopList allocates it and
	 * layoutPositions refills it on every list frame.
	 */
	private int pos[][]				= null;
	/**
	 * Pointer hit boxes {x, y, width, height} indexed by visible slot. They are built once per
	 * list and dropped whenever include is cleared.
	 */
	private int itemB[][]			= null;
	
	/**
	 * Seven stat values from the tail of the loadItems reply, drawn beside the seven labels in
	 * this order.
	 */
	private int enStat				= 0;
	private int endStat				= 0;
	private int arStat				= 0;
	private int aStat				= 0;
	private int beStat				= 0;
	private int aeStat				= 0;
	private int diStat				= 0;
	
	/**
	 * Index of the slot button tapped last, or -1. Tapping that same button again acts as the fire
	 * key.
	 */
	private int tabCheck			= -1;
	
	public EquipmentScreen() {
		equipBlank = ImageStore.loadDrawing("/image/equipblank.png");
	}
	
	/**
	 * Reads a count byte, then per item a byte slot code, a long, a byte used as icon number and a
	 * tooltip string, and finally seven shorts for the stats. Every field is read in sequence from
	 * the same packet, so the record layout has to match the sender exactly.
	 */
	public final void loadItems(Packet i) {
		itemCount = i.readByte();
		if ( ((int)(itemCount) ) == 0) {
			items = null;
		} else {
			items = new ItemSlot2[itemCount];
		}
		// Fills the array from its last cell down, so the order is reversed: with 3 records the
		// first one read goes to index 2 and the last to index 0.
		while (itemCount > 0) {
			
			items[itemCount-1] = new ItemSlot2();
			
			items[itemCount-1].slotIndex = (i.readByte() & 0xFF); // slot type
			items[itemCount-1].expireTime = i.readLong();
			items[itemCount-1].quantity = (i.readByte() & 0xFF);
			
			// The third field picks the icon file; for example, a value of 12 loads
			// /image/item/12.png.
			items[itemCount-1].icon = ImageStore.loadDrawing("/image/item/"+items[itemCount-1].quantity+".png");
			
			items[itemCount-1].tooltip = i.readString();
			
			// An absent or empty tooltip is replaced, so the tooltip area in drawScreen never gets
			// null text.
			if (items[itemCount-1].tooltip == null || "".equals(items[itemCount-1].tooltip) || "" == items[itemCount-1].tooltip) {
				items[itemCount-1].tooltip = "Без";
			}
			
			itemCount--;
		}
		
		// The stat shorts follow the last item record. With a count of 0 they come straight after
		// the count byte.
		enStat = i.readShort();
		endStat = i.readShort();
		arStat = i.readShort();
		aStat = i.readShort();
		beStat = i.readShort();
		aeStat = i.readShort();
		diStat = i.readShort();
		
	}
	
	/**
	 * The reply is read only on success. The success message depends on whether entry 0 (unequip)
	 * was chosen. A slot code follows with the new look: slot 1 carries the weapon and effect ids,
	 * slots 2, 3, 5 and 9 the head, armour, shoulder and mount id, any other slot nothing; the
	 * player's sprites are then rebuilt. Afterwards the screen returns to slot mode and the server
	 * is asked to refresh.
	 */
	public final void onUpgradeResult(Packet p) {
		final GameScreen ins = GameScreen.getInstance();
		
		if (p.readBoolean() == true) {
			// Entry 0 is where the id 0 entry appears.
			if (listScroll + currentSelection == 0) {
				GameScreen.getInstance().messageBox.show(null, "Успешно Выгружен", (byte) 19);
			} else {
				GameScreen.getInstance().messageBox.show(null, "Оборудование успешным", (byte) 19);
			}
			switch (p.readByte()) {
			case 1: ins.player.weaponId = p.readShort();
				ins.player.effectId = p.readShort();
			break;
			case 2: ins.player.headId = p.readShort();
			break;
			case 3: ins.player.armorId = p.readShort();
			break;
			case 5: ins.player.shoulderId = p.readShort();
			break;
			case 9: ins.player.mountId = p.readShort();
			break;
			}
			// Sprites are rebuilt only after all id fields are set, so the drawn character shows
			// the new look. A slot code outside 1, 2, 3, 5 and 9 reads no ids but still rebuilds
			// the sprites.
			ins.player.initSprites();
			// Request a refresh from the server
			Packet i = GameController.newPacket(10413);
			ins.game.send(i);
			// itemB is cleared together with include, so the next list builds hit boxes sized for
			// its own length.
			include = null;
			itemB = null;
		}
		// Clears the wait set when the equip request was sent, also when it was refused.
		BattleController.awaitingReply = false;
	}
	
	/**
	 * Reads the list for the slot chosen with request 10414: a count byte, then per entry a long
	 * id, a byte icon number, a name, a rarity byte and a set of stat changes. It also allocates
	 * pos and effects, so list drawing depends on this reply having arrived.
	 */
	public final void loadShopList(Packet p) {
		
		// Two positions per visible row: 8 on large screens, which have 4 rows, and 6 on small
		// ones, which have 3.
		pos = new int[((GameScreen.largeScreen) ? 4 : 3) << 1][2];
		
		includeCount = p.readByte(); // Grab item count size
		// A count of 0 gives an empty array, not null. The screen then stays in list mode and
		// draws no list, and the fire key shows the message box instead of sending a request.
		include = new ItemSlot2[includeCount];
		effects = new int[includeCount][7][3]; // [][Stat][Sign, Old, New]
		
		for (int i = 0; i < includeCount; i++) {
			
			include[i] = new ItemSlot2();
			// Copy infos of item into slot
			include[i].slotIndex = getItemType() & 0xFF; // ItemType
			include[i].expireTime = p.readLong(); // item id, 0 for the empty entry
			include[i].quantity = p.readByte() & 0xFF; // image id
			// An id of 0 gets no icon. drawScreen shows that entry as the text "Без" when it sits
			// in the first visible slot, and the fire key treats it as the clear-slot path.
			if (include[i].expireTime == 0) {
				include[i].icon = null;
			} else {
				include[i].icon = (ImageStore.loadDrawing("/image/item/"+include[i].quantity+".png"));	
			}
			
			// get the item's name
			include[i].name = p.readString();
			include[i].quality = p.readByte(); // rarity
			
			// stat changes the item would bring
			final byte iCount = p.readByte(); // number of effects on the item
			// Each stat record is a type byte followed by a sign byte and two shorts. Types 0 to 6
			// pick the stat row, which lines up with the seven labels in drawScreen. A type
			// repeated within one entry overwrites the earlier values.
			for (int c = 0; c < iCount; c++) {
				switch (p.readByte() & 0xFF) {
				case 0:
					effects[i][0][0] = p.readByte(); // sign, selects the digit image
					effects[i][0][1] = p.readShort(); // Effect Old Value
					effects[i][0][2] = p.readShort(); // Effect New Value
				break;
				case 1:
					effects[i][1][0] = p.readByte();
					effects[i][1][1] = p.readShort();
					effects[i][1][2] = p.readShort();
				break;
				case 2: 
					effects[i][2][0] = p.readByte();
					effects[i][2][1] = p.readShort();
					effects[i][2][2] = p.readShort();
				break;
				case 3:
					effects[i][3][0] = p.readByte();
					effects[i][3][1] = p.readShort();
					effects[i][3][2] = p.readShort();
				break;
				case 4:
					effects[i][4][0] = p.readByte();
					effects[i][4][1] = p.readShort();
					effects[i][4][2] = p.readShort();
				break;
				case 5:
					effects[i][5][0] = p.readByte();
					effects[i][5][1] = p.readShort();
					effects[i][5][2] = p.readShort();
				break;
				case 6:
					effects[i][6][0] = p.readByte();
					effects[i][6][1] = p.readShort();
					effects[i][6][2] = p.readShort();
				break;
				}
			}	
		}
		
		// Clearing the flag here lets input resume and removes the waiting marker drawn at the end
		// of drawScreen.
		BattleController.awaitingReply = false;
	}

	/**
	 * Fills pos for the visible grid. Even indexes go to the left column at x 20 and odd ones to
	 * the right column at width / 2 + 10. For example, on a small screen with top 100 and height
	 * 90, the row height is 30, so slots 0 and 1 get y 130, slots 2 and 3 get y 160, and slots 4
	 * and 5 get y 190.
	 */
	private void layoutPositions(int left, int top, int width, int height) {
		for(int i = 0; i < ((GameScreen.largeScreen) ? 4 : 3)<<1; i++) {
			if (i%2 == 0) {
				pos[i][0] = 20;
				// Row height is height / 4 on large screens and height / 3 otherwise. The (i / 2)
				// + 1 factor starts the first row one row height below top.
				pos[i][1] = top + ((((GameScreen.largeScreen) ? height >> 2 : height/3) * ((i/2)+1)));
			} else {
				// Each right slot copies the y of the left slot just before it, so the loop has to
				// run in index order.
				pos[i][0] = ((width + 20) >> 1);
				pos[i][1] = pos[i-1][1];
			}
		}
	}
	
	/**
	 * Draws each equipped item's icon over the button that shows the same slot code. Codes 1 to 9
	 * go to buttons 3, 1, 0, 2, 4, 6, 7, 5 and 8 of drawScreen, shifted about 2 pixels inward, in
	 * a 20 pixel square on large screens and 18 on small ones. An item whose slotIndex is outside
	 * 1 to 9 is not drawn.
	 */
	private void draw(Graphics g, int x, int y) {
		final boolean large = GameScreen.largeScreen;
		final int screenWidth = GameScreen.getScreenWidth();
		// Counts down from the array length. items is null when loadItems received no records.
		itemCount = (items != null) ? items.length : 0;
		while (itemCount > 0) {
			switch (items[itemCount-1].slotIndex) {
			case 1:
				Draw.drawRegion(((large) ? (screenWidth >> 3) - 20 - 2 + (2) : x - (equipBlank.getWidth() / 20) - (equipBlank.getWidth() / 9) - 2 - 1 + (2)) , ((large) ? y + 20 + 2 : y + equipBlank.getHeight() + (equipBlank.getHeight()>>1) + 5 + 1 + (2)), items[itemCount-1].icon, 0, 0, (large) ? 20 : 18, (large) ? 20 : 18, g);
			break;
			case 2:
				Draw.drawRegion(((large) ? (screenWidth >> 3) - 20 - 2 + (2) : x - (equipBlank.getWidth() / 20) - (equipBlank.getWidth() / 9) - 2 - 1 + (2)), ((large) ? y - 12 + (2) : y + (equipBlank.getHeight()>>1) + 1 + (2)), items[itemCount-1].icon, 0, 0, (large) ? 20 : 18, (large) ? 20 : 18, g);
			break;
			case 3:
				Draw.drawRegion(((large) ? (screenWidth >> 2) - 10 + (2) : x + (2)), ((large) ? y - 20 : y + (2)), items[itemCount-1].icon, 0, 0, (large) ? 20 : 18, (large) ? 20 : 18, g);
			break;
			case 4:
				Draw.drawRegion(((large) ? (screenWidth >> 3) + (2) + (screenWidth >> 2) - 5 + (2) + (2) : x + (equipBlank.getWidth() / 20) + (equipBlank.getWidth() / 9) + 4 + (2)), ((large) ? y - 12 + (2) : y + (equipBlank.getHeight()>>1) + (2)), items[itemCount-1].icon, 0, 0, (large) ? 20 : 18, (large) ? 20 : 18, g);
			break;
			case 5:
				Draw.drawRegion(((large) ? (screenWidth >> 3) + (2) + (screenWidth >> 2) - 5 + (2) + (2) : x + (equipBlank.getWidth() / 20) + (equipBlank.getWidth() / 9) + 4 + (2)), ((large) ? y + 20 + (2) : y + equipBlank.getHeight() + (equipBlank.getHeight()>>1) + 5 + (2)), items[itemCount-1].icon, 0, 0, (large) ? 20 : 18, (large) ? 20 : 18, g);
			break;
			case 6:
				Draw.drawRegion(((large) ? (screenWidth >> 3) + (4) + (2) : x + (equipBlank.getWidth() / 20) - (equipBlank.getWidth() / 9) + 1 + (1)), ((large) ? y + (equipBlank.getHeight()<<2) + 10 + (2) : y + (equipBlank.getHeight() * 3) + (equipBlank.getHeight()>>1) + 5 + (2)), items[itemCount-1].icon, 0, 0, (large) ? 20 : 18, (large) ? 20 : 18, g);
			break;
			case 7:
				Draw.drawRegion(((large) ? (screenWidth >> 3) + (2) + (screenWidth >> 2) - 5 - 24 + (2) : x + (equipBlank.getWidth() / 20) + (1) + (1)), ((large) ? y + (equipBlank.getHeight()<<2) + 10 + (2) : y + (equipBlank.getHeight() * 3) + (equipBlank.getHeight()>>1) + 5 + (2)), items[itemCount-1].icon, 0, 0, (large) ? 20 : 18, (large) ? 20 : 18, g);
			break;
			case 8:
				Draw.drawRegion(((large) ? (screenWidth >> 3) - 20 - 2 + (2) : x - (equipBlank.getWidth() / 20) - (equipBlank.getWidth() / 9) - 2 - 1 + (2)), ((large) ? y + (equipBlank.getHeight()<<2) + 10 + (2) : y + (equipBlank.getHeight() * 3) + (equipBlank.getHeight()>>1) + 5 + (2)), items[itemCount-1].icon, 0, 0, (large) ? 20 : 18, (large) ? 20 : 18, g);
			break;
			case 9:
				Draw.drawRegion(((large) ? (screenWidth >> 3) + (2) + (screenWidth >> 2) - 5 + (2) + (2) : x + (equipBlank.getWidth() / 20) + (equipBlank.getWidth() / 9) + 4 + (2)), ((large) ? y + (equipBlank.getHeight()<<2) + 10 + (2) : y + (equipBlank.getHeight() * 3) + (equipBlank.getHeight()>>1) + 5 + (2)), items[itemCount-1].icon, 0, 0, (large) ? 20 : 18, (large) ? 20 : 18, g);
			break;
			}
			itemCount--;
		}
	}
	
	/**
	 * Paints one frame in layers. First come background and panels, soft keys, the nine slot
	 * buttons, the character, equipped icons, and stat labels and values. Next come the highlight
	 * and tooltip of the chosen slot, then in list mode the entry grid and the stat changes of the
	 * selected entry. Last come the overlay and the waiting marker. Later layers paint over
	 * earlier ones.
	 */
	public final void drawScreen(final Graphics g) {
		
		final GameScreen ins = GameScreen.getInstance();
		final boolean large 		= GameScreen.largeScreen;
		
		// Base Drawing
		g.setColor(5995907);
		g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
		Draw.drawTitle("Оборудование", 0, 0, g);
		
		final int titleHeight 	= ImageStore.titleBlank.getHeight();
		final int wi = GameScreen.getScreenWidth();
		// Usable height is the screen minus the title image and the soft key bar (menuWord2 height
		// plus 6).
		final int he = GameScreen.getScreenHeight() - (titleHeight) - (ImageStore.menuWord2.getHeight() + 6);
		
		// The top area is he / 2 + he / 8, about five eighths of he. For example, he 200 gives 100
		// + 25 = 125, leaving 75 for the lower panel that holds tooltips and the list.
		int subHe = he >> 1;
		subHe += (he >> 3);
		// Draw some boxes
		if (large) {
		Draw.drawPanel(0, titleHeight, wi >> 1, subHe, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight() , g);
		Draw.drawPanel(wi >> 1, titleHeight, wi >> 1, subHe, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight() , g);
		} else {
		Draw.drawPanel(0, titleHeight, wi, subHe, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight() , g);
		}
		Draw.drawPanel(0, titleHeight + subHe, wi, he - subHe, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight() , g);
		
		// The left soft key is hidden while the battle overlay is open, and otherwise its label
		// depends on the mode.
		if (ins.battle.isOpen() == true) {
			Draw.drawSoftKeys(null, "Назад", g);
		} else if (include == null) {
			Draw.drawSoftKeys("Аналог", "Назад", g);
		} else {
			Draw.drawSoftKeys("Оборудование", "Назад", g);
		}
		
		boolean load = false;
		
		// Button boxes live on the GameScreen instance and are allocated once, only when pointer
		// input exists. The load flag makes this frame the only one that records coordinates, so
		// the boxes keep the layout of that first frame.
		if (ins.netButtons == null && GameScreen.hasPointerEvents) {
			ins.netButtons = new int[9][4];
			load = true;
		}
		
		// x anchors the small-screen layout. Large screens place the buttons from wi / 8 and wi /
		// 4 instead.
		final int x = (wi >> 2) - (ImageStore.messageBlank.getWidth() >> 2) + (3);
		// Since - binds tighter than >>, the large value is (subHe - (5 * h - 2 * title)) >> 1.
		// For example, with subHe 125, sheet height 20 and title height 20: 125 - (100 - 40) = 65,
		// halved to 32.
		int y = ((large) ? subHe - ((equipBlank.getHeight() * 5) - 2 * ImageStore.titleBlank.getHeight()) >> 1 : ImageStore.titleBlank.getHeight() + 8);
		
		// Draw buttons
		Draw.drawRegion(((large) ? (wi >> 2) - 10 : x), ((large) ? y - 20 - (2) : y), equipBlank, 0, 0, 20, 20, g);
		// Each box repeats the coordinates just used for drawing, with a fixed 20 by 20 size. Box
		// 0 is the button that handlePointer maps to (2, 1), which is slot code 3.
		if (load) {	
			ins.netButtons[0][0] = ((large) ? (wi >> 2) - 10 : x);
			ins.netButtons[0][1] = ((large) ? y - 20 - (2) : y);
			ins.netButtons[0][2] = 20;
			ins.netButtons[0][3] = 20;
		}
		// Each of the nine buttons takes its picture from a 20 pixel cell of equipBlank whose
		// source x is a different multiple, 0 to 8, of a ninth of the sheet width.
		Draw.drawRegion(((large) ? (wi >> 3) - 20 - 2 : x - (equipBlank.getWidth() / 20) - (equipBlank.getWidth() / 9) - 2 - 1), ((large) ? y - 12 : y + (equipBlank.getHeight()>>1) + 1), equipBlank, (equipBlank.getWidth() / 9) * 5, 0, 20, 20, g);
		if (load) {	
			ins.netButtons[1][0] = ((large) ? (wi >> 3) - 20 - 2 : x - (equipBlank.getWidth() / 20) - (equipBlank.getWidth() / 9) - 2 - 1);
			ins.netButtons[1][1] = ((large) ? y - 12 : y + (equipBlank.getHeight()>>1) + 1);
			ins.netButtons[1][2] = 20;
			ins.netButtons[1][3] = 20;
		}
		Draw.drawRegion(((large) ? (wi >> 3) + (2) + (wi >> 2) - 5 + (2) : x + (equipBlank.getWidth() / 20) + (equipBlank.getWidth() / 9) + 4), ((large) ? y - 12 : y + (equipBlank.getHeight()>>1)), equipBlank, (equipBlank.getWidth() / 9) * 2, 0, 20, 20, g);
		if (load) {	
			ins.netButtons[2][0] = ((large) ? (wi >> 3) + (2) + (wi >> 2) - 5 + (2) : x + (equipBlank.getWidth() / 20) + (equipBlank.getWidth() / 9) + 4);
			ins.netButtons[2][1] = ((large) ? y - 12 : y + (equipBlank.getHeight()>>1));
			ins.netButtons[2][2] = 20;
			ins.netButtons[2][3] = 20;
		}
		Draw.drawRegion(((large) ? (wi >> 3) - 20 - 2 : x - (equipBlank.getWidth() / 20) - (equipBlank.getWidth() / 9) - 2 - 1), ((large) ? y + 20 : y + (equipBlank.getHeight()) + (equipBlank.getHeight()>>1) + 5 + 1), equipBlank, (equipBlank.getWidth() / 9) * 3, 0, 20, 20, g);
		if (load) {
			ins.netButtons[3][0] = ((large) ? (wi >> 3) - 20 - 2 : x - (equipBlank.getWidth() / 20) - (equipBlank.getWidth() / 9) - 2 - 1);
			ins.netButtons[3][1] = ((large) ? y + 20 : y + (equipBlank.getHeight()) + (equipBlank.getHeight()>>1) + 5 + 1);
			ins.netButtons[3][2] = 20;
			ins.netButtons[3][3] = 20;
		}
		Draw.drawRegion(((large) ? (wi >> 3) + (2) + (wi >> 2) - 5 + (2) : x + (equipBlank.getWidth() / 20) + (equipBlank.getWidth() / 9) + 4), ((large) ? y + 20 : y + (equipBlank.getHeight()) + (equipBlank.getHeight()>>1) + 5), equipBlank, (equipBlank.getWidth() / 9) * 4, 0, 20, 20, g);
		if (load) {
			ins.netButtons[4][0] = ((large) ? (wi >> 3) + (2) + (wi >> 2) - 5 + (2) : x + (equipBlank.getWidth() / 20) + (equipBlank.getWidth() / 9) + 4);
			ins.netButtons[4][1] = ((large) ? y + 20 : y + (equipBlank.getHeight()) + (equipBlank.getHeight()>>1) + 5);
			ins.netButtons[4][2] = 20;
			ins.netButtons[4][3] = 20;
		}
		Draw.drawRegion(((large) ? (wi >> 3) - 20 - 2 : x - (equipBlank.getWidth() / 20) - (equipBlank.getWidth() / 9) - 2 - 1), ((large) ? y + (equipBlank.getHeight()<<2) + 10 : y + (equipBlank.getHeight() * 3) + (equipBlank.getHeight()>>1) + 5), equipBlank, (equipBlank.getWidth() / 9), 0, 20, 20, g);
		if (load) {
			ins.netButtons[5][0] = ((large) ? (wi >> 3) - 20 - 2 : x - (equipBlank.getWidth() / 20) - (equipBlank.getWidth() / 9) - 2 - 1);
			ins.netButtons[5][1] = ((large) ? y + (equipBlank.getHeight()<<2) + 10 : y + (equipBlank.getHeight() * 3) + (equipBlank.getHeight()>>1) + 5);
			ins.netButtons[5][2] = 20;
			ins.netButtons[5][3] = 20;
		}
		Draw.drawRegion(((large) ? (wi >> 3) + (4) : x + (equipBlank.getWidth() / 20) - (equipBlank.getWidth() / 9)), ((large) ? y + (equipBlank.getHeight()<<2) + 10 : y + (equipBlank.getHeight() * 3) + (equipBlank.getHeight()>>1) + 5), equipBlank, (equipBlank.getWidth()/9) * 7, 0, 20, 20, g);
		if (load) {
			ins.netButtons[6][0] = ((large) ? (wi >> 3) + (4) : x + (equipBlank.getWidth() / 20) - (equipBlank.getWidth() / 9));
			ins.netButtons[6][1] = ((large) ? y + (equipBlank.getHeight()<<2) + 10 : y + (equipBlank.getHeight() * 3) + (equipBlank.getHeight()>>1) + 5);
			ins.netButtons[6][2] = 20;
			ins.netButtons[6][3] = 20;
		}
		Draw.drawRegion(((large) ? (wi >> 3) + (2) + (wi >> 2) - 5 - 24 :x + (equipBlank.getWidth() / 20)), ((large) ? y + (equipBlank.getHeight()<<2) + 10 : y + (equipBlank.getHeight() * 3) + (equipBlank.getHeight()>>1) + 5), equipBlank, (equipBlank.getWidth() / 9) * 6, 0, 20, 20, g);
		if (load) {
			ins.netButtons[7][0] = ((large) ? (wi >> 3) + (2) + (wi >> 2) - 5 - 24 :x + (equipBlank.getWidth() / 20));
			ins.netButtons[7][1] = ((large) ? y + (equipBlank.getHeight()<<2) + 10 : y + (equipBlank.getHeight() * 3) + (equipBlank.getHeight()>>1) + 5);
			ins.netButtons[7][2] = 20;
			ins.netButtons[7][3] = 20;
		}
		Draw.drawRegion(((large) ? (wi >> 3) + (2) + (wi >> 2) - 5 + (2) : x + (equipBlank.getWidth() / 20) + (equipBlank.getWidth() / 9) + 4), ((large) ? y + (equipBlank.getHeight()<<2) + 10 : y + (equipBlank.getHeight() * 3) + (equipBlank.getHeight()>>1) + 5), equipBlank, (equipBlank.getWidth() / 9) * 8, 0, 20, 20, g);
		if (load) {
			ins.netButtons[8][0] = ((large) ? (wi >> 3) + (2) + (wi >> 2) - 5 + (2) : x + (equipBlank.getWidth() / 20) + (equipBlank.getWidth() / 9) + 4);
			ins.netButtons[8][1] = ((large) ? y + (equipBlank.getHeight()<<2) + 10 : y + (equipBlank.getHeight() * 3) + (equipBlank.getHeight()>>1) + 5);
			ins.netButtons[8][2] = 20;
			ins.netButtons[8][3] = 20;
		}
		
		// Draw player
		Draw.drawPanel(((large) ? (wi >> 3) + (2) : x - (equipBlank.getWidth()>>4)), y + ((large) ? 0 : equipBlank.getHeight()) , ((large) ? (wi >> 2) - 5 : equipBlank.getWidth() >> 2), equipBlank.getHeight() * ((large) ? 4 : 3) - ((large) ? 0 : 8), ImageStore.menuBlank, 0, 0, ImageStore.menuBlank.getWidth(), ImageStore.menuBlank.getHeight(), g);
		Draw.drawCharacter(ins.player, ((large) ? wi >> 2 : x + (equipBlank.getWidth()>>4)), y + (equipBlank.getHeight() * 3) + (equipBlank.getHeight()>>1) - 5, g);
		
		// Draw equipped item icons
		draw(g, x, y);
		
		// Label colour for the stat names. setRarityColor changes it later for list names.
		g.setColor(6099336);
		// Draw stat names
		g.drawString("Комплекс нападение", (wi>>1) + ((large) ? 7 : 5), ((large) ? titleHeight + 12 : y + (-4)), Graphics.LEFT | Graphics.TOP);
		g.drawString("Антивещество", (wi>>1) + ((large) ? 7 : 5), ((large) ? titleHeight + 12 + (subHe/8) : y + (-4 + ((Layout.lineHeight>>1) + 4))), Graphics.LEFT | Graphics.TOP);
		g.drawString("Мо Гун", (wi>>1) + ((large) ? 7 : 5), ((large) ? titleHeight + 12 + (subHe/8)*2 : y + (-4 + ((Layout.lineHeight>>1) + 4)*2)), Graphics.LEFT | Graphics.TOP);
		g.drawString("Mofang", (wi>>1) + ((large) ? 7 : 5), ((large) ? titleHeight + 12 + (subHe/8)*3 : y + (-4 + ((Layout.lineHeight>>1) + 4)*3)), Graphics.LEFT | Graphics.TOP);
		g.drawString("Ударять", (wi>>1) + ((large) ? 7 : 5), ((large) ? titleHeight + 12 + (subHe/8)*4 : y + (-4 + ((Layout.lineHeight>>1) + 4)*4)), Graphics.LEFT | Graphics.TOP);
		g.drawString("Dodge", (wi>>1) + ((large) ? 7 : 5), ((large) ? titleHeight + 12 + (subHe/8)*5 : y + (-4 + ((Layout.lineHeight>>1) + 4)*5)), Graphics.LEFT | Graphics.TOP);
		g.drawString("Дуть", (wi>>1) + ((large) ? 7 : 5), ((large) ? titleHeight + 12 + (subHe/8)*6 : y + (-4 + ((Layout.lineHeight>>1) + 4)*6)), Graphics.LEFT | Graphics.TOP);
		
		// Draw stats
		Draw.drawNumber(enStat, (wi>>1) + 6 + (Layout.charWidth << 1) + ((large) ? 2 : 0), ((large) ? titleHeight + 12 + 2 : y + (-4 + 3)), ImageStore.no01, ((large) ? 8 : 6), g, Graphics.LEFT | Graphics.TOP);
		Draw.drawNumber(endStat, (wi>>1) + 6 + (Layout.charWidth << 1) + ((large) ? 2 : 0), ((large) ? titleHeight + 12 + 2 + (subHe/8) : y + (-4 + ((Layout.lineHeight>>1) + 4) + 3)), ImageStore.no01, ((large) ? 8 : 6), g, Graphics.LEFT | Graphics.TOP);
		Draw.drawNumber(arStat,(wi>>1) + 6 + (Layout.charWidth << 1) + ((large) ? 2 : 0), ((large) ? titleHeight + 12 + 2 + (subHe/8)*2 : y + (-4 + ((Layout.lineHeight>>1) + 4)*2 + 3)), ImageStore.no01, ((large) ? 8 : 6), g, Graphics.LEFT | Graphics.TOP);
		Draw.drawNumber(aStat,(wi>>1) + 6 + (Layout.charWidth << 1) + ((large) ? 2 : 0), ((large) ? titleHeight + 12 + 2 + (subHe/8)*3 : y + (-4 + ((Layout.lineHeight>>1) + 4)*3 + 3)), ImageStore.no01, ((large) ? 8 : 6), g, Graphics.LEFT | Graphics.TOP);
		Draw.drawNumber(beStat, (wi>>1) + 6 + (Layout.charWidth << 1) + ((large) ? 2 : 0), ((large) ? titleHeight + 12 + 2 + (subHe/8)*4 : y + (-4 + ((Layout.lineHeight>>1) + 4)*4 + 3)), ImageStore.no01, ((large) ? 8 : 6), g, Graphics.LEFT | Graphics.TOP);
		Draw.drawNumber(aeStat, (wi>>1) + 6 + (Layout.charWidth << 1) + ((large) ? 2 : 0), ((large) ? titleHeight + 12 + 2 + (subHe/8)*5 : y + (-4 + ((Layout.lineHeight>>1) + 4)*5 + 3)), ImageStore.no01, ((large) ? 8 : 6), g, Graphics.LEFT | Graphics.TOP);
		Draw.drawNumber(diStat, (wi>>1) + 6 + (Layout.charWidth << 1) + ((large) ? 2 : 0), ((large) ? titleHeight + 12 + 2 + (subHe/8)*6 : y + (-4 + ((Layout.lineHeight>>1) + 4)*6 + 3)), ImageStore.no01, ((large) ? 8 : 6), g, Graphics.LEFT | Graphics.TOP);
		
		final int count = (items != null) ? items.length : 0;
		
		// Draw selections
		switch (tab) {
		// Outlines the button of the current (tab, subTab) pair, which is the same button
		// handlePointer maps to that pair. In slot mode it also prints the tooltip of the equipped
		// item whose slotIndex equals getItemType for the pair.
		case 1: // First tab
			switch (subTab) {
			case 1:
				Draw.drawSelection(((large) ? (wi >> 3) - 20 - 2 : x - (equipBlank.getWidth() / 20) - (equipBlank.getWidth() / 9) - 2 - 1), ((large) ? y - 12 : y + (equipBlank.getHeight()>>1) + 1), ((large) ? 20 : 19), 20, g);
				// Every equipped item with the matching code prints at the same spot, so a second
				// one would draw over the first.
				for (int i = 0; i < count; i++) {
					if (items[i].slotIndex == 2 && include == null) {
						Draw.drawWrappedText(items[i].tooltip, 0 + ((large) ? 14 : 9), titleHeight + subHe + ((large) ? 10 : 8), wi - 20, he - subHe - 20, g);
					}
				}
			break;
			case 2:
				Draw.drawSelection(((large) ? (wi >> 3) - 20 - 2 : x - (equipBlank.getWidth() / 20) - (equipBlank.getWidth() / 9) - 2 - 1), ((large) ? y + 20 : y + equipBlank.getHeight() + (equipBlank.getHeight()>>1) + 5 + 1), ((large) ? 20 : 19), 20, g);
				for (int i = 0; i < count; i++) {
					if (items[i].slotIndex == 1 && include == null) {
						Draw.drawWrappedText(items[i].tooltip, 0 + ((large) ? 14 : 9), titleHeight + subHe + ((large) ? 10 : 8), wi - 20, he - subHe - 20, g);
					}
				}
			break;
			case 3:
				Draw.drawSelection(((large) ? (wi >> 3) - 20 - 2 : x - (equipBlank.getWidth() / 20) - (equipBlank.getWidth() / 9) - 2 - 1), ((large) ? y + (equipBlank.getHeight()<<2) + 10 : y + (equipBlank.getHeight() * 3) + (equipBlank.getHeight()>>1) + 5), ((large) ? 20 : 19), 20, g);
				for (int i = 0; i < count; i++) {
					if (items[i].slotIndex == 8 && include == null) {
						Draw.drawWrappedText(items[i].tooltip, 0 + ((large) ? 14 : 9), titleHeight + subHe + ((large) ? 10 : 8), wi - 20, he - subHe - 20, g);
					}
				}
			break;
			}
		break;
		case 2: // Second tab
			switch (subTab) {
			case 1:
				Draw.drawSelection(((large) ? (wi >> 2) - 10 : x), ((large) ? y - 20 - (2) : y), ((large) ? 20 : 19), 20, g);
				for (int i = 0; i < count; i++) {
					if (items[i].slotIndex == 3 && include == null) {
						Draw.drawWrappedText(items[i].tooltip, 0 + ((large) ? 14 : 9), titleHeight + subHe + ((large) ? 10 : 8), wi - 20, he - subHe - 20, g);
					}
				}
			break;
			case 3:
				Draw.drawSelection(((large) ? (wi >> 3) + 4 : x + (equipBlank.getWidth() / 20) - (equipBlank.getWidth() / 9)), ((large) ? y + (equipBlank.getHeight()<<2) + 10 : y + (equipBlank.getHeight() * 3) + (equipBlank.getHeight()>>1) + 5), ((large) ? 20 : 19), 20, g);
				for (int i = 0; i < count; i++) {
					if (items[i].slotIndex == 6 && include == null) {
						Draw.drawWrappedText(items[i].tooltip, 0 + ((large) ? 14 : 9), titleHeight + subHe + ((large) ? 10 : 8), wi - 20, he - subHe - 20, g);
					}
				}
			break;
			}
		break;
		case 3: // third tab
			switch (subTab) {
			case 1:
				Draw.drawSelection(((large) ? (wi >> 3) + (2) + (wi >> 2) - 5 + (2) : x + (equipBlank.getWidth() / 20) + (equipBlank.getWidth() / 9) + 4), ((large) ? y - 12 : y + (equipBlank.getHeight()>>1)), ((large) ? 20 : 19), 20, g);
				for (int i = 0; i < count; i++) {
					if (items[i].slotIndex == 4 && include == null) {
						Draw.drawWrappedText(items[i].tooltip, 0 + ((large) ? 14 : 9), titleHeight + subHe + ((large) ? 10 : 8), wi - 20, he - subHe - 20, g);
					}
				}
			break;
			case 2:
				Draw.drawSelection(((large) ? (wi >> 3) + (2) + (wi >> 2) - 5 + (2) : x + (equipBlank.getWidth() / 20) + (equipBlank.getWidth() / 9) + 4), ((large) ? y + 20 : y + (equipBlank.getHeight()) + (equipBlank.getHeight()>>1) + 5), ((large) ? 20 : 19), 20, g);
				for (int i = 0; i < count; i++) {
					if (items[i].slotIndex == 5 && include == null) {
						Draw.drawWrappedText(items[i].tooltip, 0 + ((large) ? 14 : 9), titleHeight + subHe + ((large) ? 10 : 8), wi - 20, he - subHe - 20, g);
					}
				}
			break;
			case 3:
				Draw.drawSelection(((large) ? (wi >> 3) + (2) + (wi >> 2) - 5 - 24 : x + (equipBlank.getWidth() / 20)), ((large) ? y + (equipBlank.getHeight()<<2) + 10 : y + (equipBlank.getHeight() * 3) + (equipBlank.getHeight()>>1) + 5), ((large) ? 20 : 19), 20, g);
				for (int i = 0; i < count; i++) {
					if (items[i].slotIndex == 7 && include == null) {
						Draw.drawWrappedText(items[i].tooltip, 0 + ((large) ? 14 : 9), titleHeight + subHe + ((large) ? 10 : 8), wi - 20, he - subHe - 20, g);
					}
				}
			break;
			}
		break;
		case 4: // fourth tab
			switch (subTab) {
			case 3:
				Draw.drawSelection(((large) ? (wi >> 3) + (2) + (wi >> 2) - 5 + (2) : x + (equipBlank.getWidth() / 20) + (equipBlank.getWidth() / 9) + 4), ((large) ? y + (equipBlank.getHeight()<<2) + 10 : y + (equipBlank.getHeight() * 3) + (equipBlank.getHeight()>>1) + 5), ((large) ? 20 : 19), 20, g);
				for (int i = 0; i < count; i++) {
					if (items[i].slotIndex == 9 && include == null) {
						Draw.drawWrappedText(items[i].tooltip, 0 + ((large) ? 14 : 9), titleHeight + subHe + ((large) ? 10 : 8), wi - 20, he - subHe - 20, g);
					}
				}
			break;
			}
		break;
		}
		
		boolean loadBoxes = false;
		
		// Hit boxes are made on the first list frame only, and are indexed by visible slot rather
		// than by entry.
		if (itemB == null && GameScreen.hasPointerEvents && include != null) {
			itemB = new int[include.length][4];
			loadBoxes = true;
		}
		// Equipment list
		if (include != null && include.length > 0) {
			// Positions are recomputed every frame from the lower panel bounds, starting 12 pixels
			// above its top.
			layoutPositions(20, titleHeight + subHe - 12, wi, he - subHe - 10);
			final int rows = ((GameScreen.largeScreen) ? 4 : 3);
			// The list fits without scrolling
			int rowCount = 0;
			// rowCount is the list length halved and rounded up. For example, 5 entries need 3
			// rows, which fits a small screen's 3 rows and takes this branch; 7 entries need 4
			// rows and take the scrolling branch.
			if ((rowCount = ((include.length >> 1) + (((include.length % 2) > 0) ? 1 : 0))) <= rows && include.length != 0) {
				for (int i = 0; i < include.length; i++) {
					// An id 0 entry in the first slot has no icon, so it is drawn as text only,
					// with a hit box around just the text.
					if (i == 0 && include[i].expireTime == 0) {
						g.drawString("Без", pos[i][0] + ((large) ? 20 : 15), pos[i][1], Graphics.LEFT | Graphics.TOP);
						if (loadBoxes) {
							itemB[i][0] = pos[i][0] + ((large) ? 20 : 15);
							itemB[i][1] = pos[i][1];
							itemB[i][2] = Layout.font.stringWidth("Без");
							itemB[i][3] = Layout.lineHeight;
						}
					} else {
						Draw.drawRegion(pos[i][0], pos[i][1], include[i].icon, 0, 0, include[i].icon.getWidth(), include[i].icon.getHeight(), g);
						setRarityColor(g, include[i].quality);
						g.drawString(include[i].name, pos[i][0] + ((large) ? 20 : 15), pos[i][1], Graphics.LEFT | Graphics.TOP);
						if (loadBoxes) {
							itemB[i][0] = pos[i][0];
							itemB[i][1] = pos[i][1];
							// Box width runs from the icon's left edge to the end of the name.
							itemB[i][2] = pos[i][0] + ((large) ? 20 : 15) + Layout.font.stringWidth(include[i].name) - pos[i][0];
							itemB[i][3] = include[i].icon.getHeight();
						}
					}
				}
			} else if (rowCount > rows && include.length != 0) { // the list is big! -- scroll
				// Draws a full page of 2 * rows slots starting at entry listScroll, skipping slots
				// past the end of the list.
				for (int i = 0; i < ((GameScreen.largeScreen) ? 4 : 3)<<1; i++) {
					if (i == 0 && include[listScroll + i].expireTime == 0) {
						g.drawString("Без", pos[i][0] + ((large) ? 20 : 15), pos[i][1], Graphics.LEFT | Graphics.TOP);
						if (loadBoxes) {
							itemB[i][0] = pos[i][0] + ((large) ? 20 : 15);
							itemB[i][1] = pos[i][1];
							itemB[i][2] = Layout.font.stringWidth("Без");
							itemB[i][3] = Layout.lineHeight;
						}
					} else if (listScroll + i < include.length) {
						Draw.drawRegion(pos[i][0], pos[i][1], include[listScroll + i].icon, 0, 0, include[listScroll + i].icon.getWidth(), include[listScroll + i].icon.getHeight(), g);
						setRarityColor(g, include[listScroll+i].quality);
						g.drawString(include[listScroll+i].name, pos[i][0] + ((large) ? 20 : 15), pos[i][1], Graphics.LEFT | Graphics.TOP);
						if (loadBoxes) {
							itemB[i][0] = pos[i][0];
							itemB[i][1] = pos[i][1];
							itemB[i][2] = pos[i][0] + ((large) ? 20 : 15) + Layout.font.stringWidth(include[i].name) - pos[i][0];
							itemB[i][3] = include[i].icon.getHeight();
						}
					}
				}
				// Draw the scroll bar
				Draw.drawScrollBar(wi - 13, titleHeight + subHe + 7, 6, he - subHe - 14, listScroll+currentSelection, include.length, g);
			}
			// Draw selected
			Draw.drawPointer(pos[currentSelection][0] - 15, pos[currentSelection][1] + (2), g);
			// Draw stat changes of the selected entry
			for (int i = 0; i < 7; i++) {
				// For each stat row whose value would change, shows the new value in the same row
				// as its label, between two fixed cells of the no05 image. The number uses no05
				// when the sign byte is positive and no06 otherwise.
				if (effects[listScroll + currentSelection][i][1] != effects[listScroll + currentSelection][i][2]) {
					switch (i) {
					case 0:
						Draw.drawRegion((wi >> 1) + (Layout.charWidth << 2) - ImageStore.no05.getWidth() / 12 + ((large) ? 7 : 0) + 10, ((large) ? titleHeight + 12 + 2 : y), ImageStore.no05, (ImageStore.no05.getWidth() / 12) * 11 + (2), 0, (ImageStore.no05.getWidth() / 12) + (1), ImageStore.no05.getHeight(), g);
						Draw.drawNumber(effects[listScroll + currentSelection][i][2], (wi >> 1) + (Layout.charWidth << 2) + ((large) ? 9 : 0) + 10, ((large) ? titleHeight + 12 + 2 : y), (effects[listScroll + currentSelection][i][0] > 0) ? ImageStore.no05 : ImageStore.no06, (large) ? 8 : 6, g, Graphics.LEFT | Graphics.TOP);
					 	// The closing cell is placed after the new value by measuring the value's
					 	// text width with the font, so it moves with the digit count; for example,
					 	// 150 shifts it three characters right of where 0 would put it.
					 	Draw.drawRegion((wi >> 1) + (Layout.charWidth << 2) + (ImageStore.no05.getWidth() / 12 << 1) + Layout.font.stringWidth(Integer.toString(effects[listScroll + currentSelection][i][2])) - ((large) ? 0 : 10) + 7, ((large) ? titleHeight + 12 + 2 : y), (effects[listScroll + currentSelection][i][0] > 0) ? ImageStore.no05 : ImageStore.no06, (ImageStore.no05.getWidth() / 12) * 10, 0, (ImageStore.no05.getWidth() / 12) + (1), ImageStore.no05.getHeight(), g);
					break;
					case 1:
						Draw.drawRegion((wi >> 1) + (Layout.charWidth << 2) - ImageStore.no05.getWidth() / 12 + ((large) ? 7 : 0) + 10, ((large) ? titleHeight + 12 + 2 + (subHe/8) : y + ((Layout.lineHeight>>1) + 4)), ImageStore.no05, (ImageStore.no05.getWidth() / 12) * 11 + (2), 0, (ImageStore.no05.getWidth() / 12) + (1), ImageStore.no05.getHeight(), g);
						Draw.drawNumber(effects[listScroll + currentSelection][i][2], (wi >> 1) + (Layout.charWidth << 2) + ((large) ? 9 : 0) + 10, ((large) ? titleHeight + 12 + 2 + (subHe/8) : y + ((Layout.lineHeight>>1) + 4)), (effects[listScroll + currentSelection][i][0] > 0) ? ImageStore.no05 : ImageStore.no06, (large) ? 8 : 6, g, Graphics.LEFT | Graphics.TOP);
					 	Draw.drawRegion((wi >> 1) + (Layout.charWidth << 2) + (ImageStore.no05.getWidth() / 12 << 1) + Layout.font.stringWidth(Integer.toString(effects[listScroll + currentSelection][i][2])) - ((large) ? 0 : 10) + 7, ((large) ? titleHeight + 12 + 2 + (subHe/8) : y + ((Layout.lineHeight>>1) + 4)), (effects[listScroll + currentSelection][i][0] > 0) ? ImageStore.no05 : ImageStore.no06, (ImageStore.no05.getWidth() / 12) * 10, 0, (ImageStore.no05.getWidth() / 12), ImageStore.no05.getHeight(), g);
					break;
					case 2:
						Draw.drawRegion((wi >> 1) + (Layout.charWidth << 2) - ImageStore.no05.getWidth() / 12 + ((large) ? 7 : 0) + 10, ((large) ? titleHeight + 12 + 2 + (subHe/8)*2 : y + ((Layout.lineHeight>>1) + 4)*2), ImageStore.no05, (ImageStore.no05.getWidth() / 12) * 11 + (2), 0, (ImageStore.no05.getWidth() / 12) + (1), ImageStore.no05.getHeight(), g);
						Draw.drawNumber(effects[listScroll + currentSelection][i][2], (wi >> 1) + (Layout.charWidth << 2) + ((large) ? 9 : 0) + 10, ((large) ? titleHeight + 12 + 2 + (subHe/8)*2 : y + ((Layout.lineHeight>>1) + 4)*2), (effects[listScroll + currentSelection][i][0] > 0) ? ImageStore.no05 : ImageStore.no06, (large) ? 8 : 6, g, Graphics.LEFT | Graphics.TOP);
					 	Draw.drawRegion((wi >> 1) + (Layout.charWidth << 2) + (ImageStore.no05.getWidth() / 12 << 1) + Layout.font.stringWidth(Integer.toString(effects[listScroll + currentSelection][i][2])) - ((large) ? 0 : 10) + 7, ((large) ? titleHeight + 12 + 2 + (subHe/8)*2 : y + ((Layout.lineHeight>>1) + 4)*2), (effects[listScroll + currentSelection][i][0] > 0) ? ImageStore.no05 : ImageStore.no06, (ImageStore.no05.getWidth() / 12) * 10, 0, (ImageStore.no05.getWidth() / 12), ImageStore.no05.getHeight(), g);
					break;
					case 3:
						Draw.drawRegion((wi >> 1) + (Layout.charWidth << 2) - ImageStore.no05.getWidth() / 12 + ((large) ? 7 : 0) + 10, ((large) ? titleHeight + 12 + 2 + (subHe/8)*3 : y + ((Layout.lineHeight>>1) + 4)*3), ImageStore.no05, (ImageStore.no05.getWidth() / 12) * 11 + (2), 0, (ImageStore.no05.getWidth() / 12) + (1), ImageStore.no05.getHeight(), g);
						Draw.drawNumber(effects[listScroll + currentSelection][i][2], (wi >> 1) + (Layout.charWidth << 2) + ((large) ? 9 : 0) + 10, ((large) ? titleHeight + 12 + 2 + (subHe/8)*3 : y + ((Layout.lineHeight>>1) + 4)*3), (effects[listScroll + currentSelection][i][0] > 0) ? ImageStore.no05 : ImageStore.no06, (large) ? 8 : 6, g, Graphics.LEFT | Graphics.TOP);
					 	Draw.drawRegion((wi >> 1) + (Layout.charWidth << 2) + (ImageStore.no05.getWidth() / 12 << 1) + Layout.font.stringWidth(Integer.toString(effects[listScroll + currentSelection][i][2])) - ((large) ? 0 : 10) + 7, ((large) ? titleHeight + 12 + 2 + (subHe/8)*3 : y + ((Layout.lineHeight>>1) + 4)*3), (effects[listScroll + currentSelection][i][0] > 0) ? ImageStore.no05 : ImageStore.no06, (ImageStore.no05.getWidth() / 12) * 10, 0, (ImageStore.no05.getWidth() / 12), ImageStore.no05.getHeight(), g);
					break;
					case 4:
						Draw.drawRegion((wi >> 1) + (Layout.charWidth << 2) - ImageStore.no05.getWidth() / 12 + ((large) ? 7 : 0) + 10, ((large) ? titleHeight + 12 + 2 + (subHe/8)*4 : y + ((Layout.lineHeight>>1) + 4)*4), ImageStore.no05, (ImageStore.no05.getWidth() / 12) * 11 + (2), 0, (ImageStore.no05.getWidth() / 12) + (1), ImageStore.no05.getHeight(), g);
						Draw.drawNumber(effects[listScroll + currentSelection][i][2], (wi >> 1) + (Layout.charWidth << 2) + ((large) ? 9 : 0) + 10, ((large) ? titleHeight + 12 + 2 + (subHe/8)*4 : y + ((Layout.lineHeight>>1) + 4)*4), (effects[listScroll + currentSelection][i][0] > 0) ? ImageStore.no05 : ImageStore.no06, (large) ? 8 : 6, g, Graphics.LEFT | Graphics.TOP);
					 	Draw.drawRegion((wi >> 1) + (Layout.charWidth << 2) + (ImageStore.no05.getWidth() / 12 << 1) + Layout.font.stringWidth(Integer.toString(effects[listScroll + currentSelection][i][2])) - ((large) ? 0 : 10) + 7, ((large) ? titleHeight + 12 + 2 + (subHe/8)*4 : y + ((Layout.lineHeight>>1) +4)*4), (effects[listScroll + currentSelection][i][0] > 0) ? ImageStore.no05 : ImageStore.no06, (ImageStore.no05.getWidth() / 12) * 10, 0, (ImageStore.no05.getWidth() / 12), ImageStore.no05.getHeight(), g);
					break;
					case 5:
						Draw.drawRegion((wi >> 1) + (Layout.charWidth << 2) - ImageStore.no05.getWidth() / 12 + ((large) ? 7 : 0) + 10, ((large) ? titleHeight + 12 + 2 + (subHe/8)*5 : y + ((Layout.lineHeight>>1) + 4)*5), ImageStore.no05, (ImageStore.no05.getWidth() / 12) * 11 + (2), 0, (ImageStore.no05.getWidth() / 12) + (1), ImageStore.no05.getHeight(), g);
						Draw.drawNumber(effects[listScroll + currentSelection][i][2], (wi >> 1) + (Layout.charWidth << 2) + ((large) ? 9 : 0) + 10, ((large) ? titleHeight + 12 + 2 + (subHe/8)*5 : y + ((Layout.lineHeight>>1) + 4)*5), (effects[listScroll + currentSelection][i][0] > 0) ? ImageStore.no05 : ImageStore.no06, (large) ? 8 : 6, g, Graphics.LEFT | Graphics.TOP);
					 	Draw.drawRegion((wi >> 1) + (Layout.charWidth << 2) + (ImageStore.no05.getWidth() / 12 << 1) + Layout.font.stringWidth(Integer.toString(effects[listScroll + currentSelection][i][2])) - ((large) ? 0 : 10) + 7, ((large) ? titleHeight + 12 + 2 + (subHe/8)*5 : y + ((Layout.lineHeight>>1) + 4)*5), (effects[listScroll + currentSelection][i][0] > 0) ? ImageStore.no05 : ImageStore.no06, (ImageStore.no05.getWidth() / 12) * 10, 0, (ImageStore.no05.getWidth() / 12), ImageStore.no05.getHeight(), g);
					break;
					case 6:
						Draw.drawRegion((wi >> 1) + (Layout.charWidth << 2) - ImageStore.no05.getWidth() / 12 + ((large) ? 7 : 0) + 10, ((large) ? titleHeight + 12 + 2 + (subHe/8)*6 : y + ((Layout.lineHeight>>1) + 4)*6), ImageStore.no05, (ImageStore.no05.getWidth() / 12) * 11 + (2), 0, (ImageStore.no05.getWidth() / 12) + (1), ImageStore.no05.getHeight(), g);
						Draw.drawNumber(effects[listScroll + currentSelection][i][2], (wi >> 1) + (Layout.charWidth << 2) + ((large) ? 9 : 0) + 10, ((large) ? titleHeight + 12 + 2 + (subHe/8)*6 : y + ((Layout.lineHeight>>1) + 4)*6), (effects[listScroll + currentSelection][i][0] > 0) ? ImageStore.no05 : ImageStore.no06, (large) ? 8 : 6, g, Graphics.LEFT | Graphics.TOP);
					 	Draw.drawRegion((wi >> 1) + (Layout.charWidth << 2) + (ImageStore.no05.getWidth() / 12 << 1) + Layout.font.stringWidth(Integer.toString(effects[listScroll + currentSelection][i][2])) - ((large) ? 0 : 10) + 7, ((large) ? titleHeight + 12 + 2 + (subHe/8)*6 : y + ((Layout.lineHeight>>1) + 4)*6), (effects[listScroll + currentSelection][i][0] > 0) ? ImageStore.no05 : ImageStore.no06, (ImageStore.no05.getWidth() / 12) * 10, 0, (ImageStore.no05.getWidth() / 12), ImageStore.no05.getHeight(), g);
					break;
					}
				}
			}
		}
		
		// Draw the overlay
		ins.battle.drawProgress(g);
		
		// While a request is outstanding, the waiting marker goes on top of everything else.
		if (BattleController.awaitingReply) {
			Draw.drawWaiting(null, g);
		}
	}
	
	/**
	 * Handles a tap at (x, y). A tap on a slot button selects that slot, and a second tap on the
	 * same button sends the fire key, which requests the list or equips. Buttons are tested first;
	 * a tap on a list entry moves the selection there only when no button was hit.
	 */
	public final void handlePointer(int x, int y) {
		// Taps are dropped while a reply is outstanding, as in handleKey.
		if (BattleController.awaitingReply) {
			return;
		}
		final GameScreen ins = GameScreen.getInstance();
		
		boolean action = true;
		
		// For button on the page
		for (int i = 0; i < ins.netButtons.length; i++) {
			// Reads the boxes drawScreen recorded, so a frame must have been drawn with pointer
			// input before any tap arrives.
			if (Draw.inRect(x, y, ins.netButtons[i][0], ins.netButtons[i][1], ins.netButtons[i][2], ins.netButtons[i][3]) == true) {
				switch (i) {
				case 0:
					// tabCheck is set only here, so key moves do not change which button counts as
					// the last tapped.
					if (i == tabCheck) {
						handleKey(-6);
					} else {
					tab = 2;
					subTab = 1;
					tabCheck = 0;
					}
				break;
				case 1:
					if (i == tabCheck) {
						handleKey(-6);
					} else {
					tab = 1;
					subTab = 1;
					tabCheck = 1;
					}
				break;
				case 2:
					if (i == tabCheck) {
						handleKey(-6);
					} else {
					tab = 3;
					subTab = 1;
					tabCheck = 2;
					}
				break;
				case 3:
					if (i == tabCheck) {
						handleKey(-6);
					} else {
					tab = 1;
					subTab = 2;
					tabCheck = 3;
					}
				break;
				case 4:
					if (i == tabCheck) {
						handleKey(-6);
					} else {
					tab = 3;
					subTab = 2;
					tabCheck = 4;
					}
				break;
				case 5:
					if (i == tabCheck) {
						handleKey(-6);
					} else {
					tab = 1;
					subTab = 3;
					tabCheck = 5;
					}
				break;
				case 6:
					if (i == tabCheck) {
						handleKey(-6);
					} else  {
					tab = 2;
					subTab = 3;
					tabCheck = 6;
					}
				break;
				case 7:
					if (i == tabCheck) {
						handleKey(-6);
					} else {
					tab = 3;
					subTab = 3;
					tabCheck = 7;
					}
				break;
				case 8:
					if (i == tabCheck) {
						handleKey(-6);
					} else {
					tab = 4;
					subTab = 3;
					tabCheck = 8;
					}
				break;
				}
				// A button hit ends the search and keeps the list loop below from running.
				action = false;
				break;
			}
		}
		
		// Iterate through item list if any
		for (int i = 0; action && itemB != null && i < itemB.length; i++) {
			// The listScroll check skips slots past the end of a short last page.
			if (listScroll + i < include.length && Draw.inRect(x, y, itemB[i][0], itemB[i][1], itemB[i][2], itemB[i][3])) {
				// Select the item
				currentSelection = i;
				return;
			}
		}
	}
	
	/**
	 * Key codes -1 to -4 move, -5 and -6 fire, and -7 goes back. Moves act on the slot buttons
	 * while include is null and on the list otherwise.
	 */
	public final void handleKey(int p) {
		if (BattleController.awaitingReply) {
			return;
		}
		final GameScreen ins = GameScreen.getInstance();
		switch (p) {
		case -3: // left
			// In slot mode, subTab 2 exists only under tabs 1 and 3, so left from (3, 2) jumps two
			// tabs to (1, 2). Other rows step one tab, for example (4, 3) to (3, 3).
			if (this.tab > 1 && include == null) {
				if (subTab != 2) {
					tab--;
				} else {
					tab -= 2;
				}
			} else if (include != null) {
				// scrolling left
				if ((currentSelection % 2) > 0) {
					currentSelection--;
				}
			}
		break;
		case -4: // right
			// Slot mode right mirrors left: (1, 2) jumps to (3, 2), row 1 stops at tab 3, and row
			// 3 runs up to tab 4. Checked move by move, every key keeps (tab, subTab) among the
			// nine pairs that getItemType maps.
			if (this.tab <= 3 && include == null) {
				if (subTab == 3 && this.tab != 4) {
					tab++;
				} else if (subTab == 1 && this.tab < 3) {
					tab++;
				} else if (subTab == 2 && this.tab < 3) {
					tab += 2;
				}
			} else if (include != null) {
				// Right moves from the left column only when a next entry exists, so in an
				// odd-length list the last entry has no right neighbour.
				if (currentSelection % 2 == 0 && listScroll + currentSelection < (include.length-1)) {
					currentSelection++;
				}
			}
		break;
		case -1: // up
			// Slot mode up: (4, 3) goes to (3, 2), tab 2 skips its missing subTab 2 by stepping
			// from 3 to 1, and other tabs step one row.
			if (this.subTab > 1 && include == null) {
				if (subTab == 3 && this.tab == 4) { // tab[4] (stop subTabs at 3)
					subTab--;
					tab--;
				} else if (this.tab != 2) {
					subTab--;
				} else {
					subTab -= 2;
				}
			} else if (include != null) {
				// scrolling UP
				switch (listScroll/2) {
				case 0: // first element
					if (currentSelection >= 2) {
						currentSelection -= 2;
					}
				break;
				case 1: // any other element
				default:
					if (currentSelection >= 2) {
						currentSelection -= 2;
					} else {
						listScroll -= 2;
					}
				break;
				}
			}
		break;
		case -2: // down
			// Slot mode down: (3, 2) goes to (4, 3), tab 2 steps from row 1 to row 3, and other
			// tabs step one row, stopping at row 3.
			if (this.subTab < 3 && include == null) {
				if (this.tab == 3 && subTab == 2) {
					subTab++;
					tab++;
				} else if (this.tab != 2) {
					subTab++;
				} else {
					subTab += 2;
				}
			} else if (include != null) {
				// Case 0 is chosen when the page already reaches the last entry, meaning page size
				// (8 or 6) plus listScroll minus 1 is at least length - 1. For example, on a small
				// screen with 10 entries and listScroll 0, 5 is less than 9, so case 1 applies and
				// the list can scroll.
				switch (((((GameScreen.largeScreen) ? 8 : 6) + listScroll) - 1 >= include.length -1) ? 0 : 1) {
				case 0: // NO scrolling needed
					// Base selection
					if (listScroll + currentSelection + 2 <= include.length-1) {
						currentSelection += 2;
					}
				break;
				case 1: // Scrolling needed
				default:
					// With more entries below, a selection in row 3 or lower (index 4 and up)
					// scrolls the list one row and keeps its slot. For example, with listScroll 0,
					// selection 4 and 10 entries, entry 6 exists, so listScroll becomes 2 and the
					// selected entry is 6. A selection in rows 1 or 2 just moves down a row.
					if (listScroll + currentSelection + 2 <= include.length-1 && currentSelection >= 4) {
						// Scroll down
						listScroll += 2;
					} else if (listScroll + currentSelection + 2 <= include.length-1) {
						// Incremement selector (no scroll)
						currentSelection += 2;
					}
				break;
				}
			}
		break;
		case -5:
		case -6:
			// Fire does nothing while the battle overlay is open.
			if (ins.battle.isOpen() == false) {
				if (include == null) {
					// Request the entries for the selected slot
					Packet p2 = GameController.newPacket(10414);
					p2.writeByte(getItemType());
					ins.game.send(p2);
					// Selection and scroll are reset before the reply so the new list opens at its
					// top. The wait flag blocks input until loadShopList clears it.
					currentSelection = 0;
					listScroll = 0; // reset to top
					BattleController.awaitingReply = true;
				} else if (include.length <= 0) {
					final GameScreen ins1 = GameScreen.getInstance();
					ins1.messageBox.show("Советы", "Вы не должны этого типа оборудования, перейдите на Mall купить", (byte) 11);
				} else {
					// An entry with id 0 asks to clear the slot. The request is sent only if an
					// equipped item carries the current slot code; with no such item, nothing is
					// sent.
					if (include[listScroll + currentSelection].expireTime == 0) {
						// Only when an item of this slot is equipped
						final int count = (items != null) ?  items.length : 0;
						if (items == null) {
							return;
						}
						for (int i = 0; i < count; i++) {
							// The first equipped item with the slot code sends 10415 with that
							// code and id 0, then returns. Reaching the last item without a match
							// returns without sending.
							if (items[i].slotIndex == getItemType()) {
								Packet p2 = GameController.newPacket(10415);
								p2.writeByte(getItemType());
								p2.writeLong(include[listScroll + currentSelection].expireTime);
								GameScreen.getInstance().game.send(p2);
								BattleController.awaitingReply = true;
								return;
							} else if (i == (count-1) && items[i].slotIndex != getItemType()) {
								return;
							}
						}
					}
					
					// Slot 9 entries open the overlay, or with hasSpecial send 11014, and neither
					// sets the wait flag.
					if(include[currentSelection].slotIndex == 9) {
						ins.battle.ride(include[listScroll + currentSelection].expireTime);
					} else {
						// Equip the selected entry
						Packet p2 = GameController.newPacket(10415);
						// Request layout is the slot code byte followed by the entry id as a long.
						// The clear request above uses the same layout with id 0.
						p2.writeByte(getItemType());
						p2.writeLong(include[listScroll+currentSelection].expireTime);
						GameScreen.getInstance().game.send(p2);
							BattleController.awaitingReply = true;
					}
				}
			}
		break;
		case -7:
			if (include != null) {
				// Itemization list is active - return to action list
				include = null;
				itemB = null;
				return;
			}
			// Outside list mode, back leaves the screen by switching to state code 30, and the
			// event screen reference is dropped.
			ins.changeState((byte) 30);
			ins.eventScreen = null;
		break;
		}
	}
	
	/**
	 * Maps the (tab, subTab) pair to a slot code: (1,1) 2, (1,2) 1, (1,3) 8, (2,1) 3, (2,3) 6,
	 * (3,1) 4, (3,2) 5, (3,3) 7, (4,3) 9. The key and tap handlers only ever set these nine pairs,
	 * starting from (1,1), so the shown code never reaches the 0 fallback.
	 */
	private byte getItemType() {
		if (tab == 1 && subTab == 1) {
			return 2;
		}
		if (tab == 1 && subTab == 2) {
			return 1;
		}
		if (tab == 1 && subTab == 3) {
			return 8;
		}
		if (tab == 2 && subTab == 1) {
			return 3;
		}
		if (tab == 2 && subTab == 3) {
			return 6;
		}
		if (tab == 3 && subTab == 1) {
			return 4;
		}
		if (tab == 3 && subTab == 2) {
			return 5;
		}
		if (tab == 3 && subTab == 3) {
			return 7;
		}
		if (tab == 4 && subTab == 3) {
			return 9;
		}
		return 0; // no slot
	}
	
	/**
	 * Sets the list name colour from the rarity byte. Values outside 1 to 5 leave the colour
	 * unchanged, so the name is drawn in whatever colour was set last.
	 */
	private static void setRarityColor(Graphics g, byte p) {
		switch (p) {
		case 1: // white
			g.setColor(16777215);
		break;
		case 2: // green
			g.setColor(49943);
		break;
		case 3: // blue
			g.setColor(40430);
		break;
		case 4: // orange
			g.setColor(16479744);
		break;
		case 5: // violet
			g.setColor(11403519);
		break;
		
		}
	}
}
