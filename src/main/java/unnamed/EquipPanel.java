/*
 * Shows another player's equipment. loadData parses a server reply into player details, a list of
 * worn items and an avatar. paint draws nine slot frames, the avatar, the item icons, the details
 * and the tooltip of the selected slot, while handleKey and handlePointer move that selection. The
 * selection is two fields, a column tab from 1 to 4 and a row subTab from 1 to 3, and paint turns
 * each valid pair into one frame and one item slotIndex. paint also fills GameScreen.netButtons
 * with the slot hit boxes, which handlePointer reads back, and both input handlers do nothing
 * while BattleController.awaitingReply is set.
 */
package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps one viewed player at a time: each reply with result 1 replaces info, items and player,
 * while tab and subTab keep their values from one reply to the next.
 */
public final class EquipPanel {
	/**
	 * <strong>Fields</strong>
	 */
	private byte resultCode; // result code of the last reply
	/**
	 * paint treats this image as nine 20×20 frames side by side, picking each by a source x that
	 * is a multiple of a ninth of its width, and also derives slot positions from its width and
	 * height, so every paint needs it loaded.
	 */
	private Image blankImage; // image of the equipment blank
	/**
	 * Null until a reply lists at least one item; entries keep the order they were read in, and
	 * several may share a slotIndex.
	 */
	private ItemSlot2[] items; // items worn
	/**
	 * The valid selections are (1,1), (1,2), (1,3), (2,1), (2,3), (3,1), (3,2), (3,3) and (4,3);
	 * handleKey moves only among them and handlePointer sets only them, and any other pair draws
	 * no highlight.
	 */
	private int tab; // column of the selected slot
	private int subTab; // row of the selected slot
	/**
	 * paint counts this down to zero while drawing icons, so after any paint it reads 0; code that
	 * needs the real count uses items.length.
	 */
	private int itemCount; // number of items worn, also used as a counter while painting
	private PlayerInfo info; // player information
	/**
	 * Either the actor found in GameScreen.session.actors, which the rest of the game also holds,
	 * or a CharacterData built in loadData from info and the item levels.
	 */
	private CharacterData player; // unit shown as the avatar
	/**
	 * Creates the panel and loads the equipment blank image.
	 */
	public EquipPanel() {
		// The start selection, tab 1 and subTab 1, is the upper left frame, which shows the item
		// with slotIndex 2.
		blankImage = null;
		items = null;
		tab = 1;
		subTab = 1;
		itemCount = 0;

		info = null;
		player = null;

		blankImage = ImageStore.loadDrawing("/image/equipblank.png");
	}
	/**
	 * <em>Load From Packet</em>
	 * 
	 * <p>
	 * Loads data for the screen from the packet.
	 * </p>
	 * 
	 * @param packet packet with data
	 */
	public final void loadData(Packet packet) {
		// The reply is read strictly in order: result byte, then for result 1 the id as a short,
		// name, rank, job, guild, kind, an item count byte and per item slotIndex, level, quantity
		// and tooltip; reading any field out of turn shifts every later one.
		resultCode = packet.readByte();
		switch (resultCode) {
			case 0: {
				// Result 0 means the player can't be viewed: the message is shown and the panel
				// exits through the same state change and cleanup, in the same order, that key -7
				// uses.
				GameScreen.getInstance().messageBox.show(null,
						"Просмотр информации об игроках, не удалось: с другой стороны не в сети",
						(byte) 19);
				GameScreen.getInstance().changeState((byte) 30);
				GameScreen.getInstance().clearInventoryScreen();
			} break;
			case 1: {
				// read player info
				items = null;
				// info is rebuilt for every successful reply, and with items cleared just above,
				// nothing from a previously viewed player's details or items survives it.
				info = new PlayerInfo();
				info.id = packet.readShort();
				info.name = packet.readString();
				info.rank = packet.readByte();
				info.job = packet.readByte();
				info.guild = packet.readString();
				info.kind = packet.readByte();
				// get item count
				itemCount = packet.readByte();
				// Unlike level and quantity, the count isn't masked with 0xff, so a byte above
				// 0x7F gives a negative count, which like 0 leaves items null and no icons drawn.
				if (itemCount > 0) {
					items = new ItemSlot2[itemCount];
					// read items worn
					for (int i = 0; i < items.length; i++) {
						items[i] = new ItemSlot2();
						// Stored as read; paint and the appearance loop below only act on 1 to 9,
						// so other values are kept but never drawn or selected.
						items[i].slotIndex = packet.readByte();
						// Masked to 0..255, so a byte 0xFF gives level 255 rather than -1; for
						// some slots this level becomes the avatar's appearance id below.
						items[i].level = (short) (packet.readByte() & 0xff);
						items[i].quantity = packet.readByte() & 0xff;
						// The icon path is built from the unsigned quantity byte: 7 loads
						// "/image/item/7.png", 0xC8 loads "/image/item/200.png".
						items[i].icon = ImageStore.loadDrawing(new StringBuffer
								("/image/item/").append(items[i].quantity).append(".png").toString());
						// The tooltip is the last field of each item; it is shown in the lower
						// panel when the item's slot is selected.
						items[i].tooltip = packet.readString();
					}
				}
				// find the player
				player = (CharacterData)GameScreen.getInstance().
								session.actors.get(new StringBuffer
								(String.valueOf(info.id)).toString());
				// Actors are keyed by the id as a decimal string, so id 42 is tried first as "42"
				// and then as "-42".
				if (player == null) {
					// try the key with a minus prefix
					player = (CharacterData)GameScreen.getInstance().
									session.actors.get(new StringBuffer
									("-").append(info.id).toString());
				}
				// With no actor in the session a new CharacterData is built from the reply; only
				// slots 1, 2, 3, 5 and 9 feed its appearance, while the other slots only show
				// icons and tooltips.
				if (player == null) {
					player = new CharacterData();
					player.name = info.name;
					player.rank = info.rank;
					player.kind = info.kind;
					player.job = info.job;
					// items may be null here, hence the null test in the loop condition; when two
					// items share a slot the later one in the list sets the id.
					for (int i = 0; items != null && i < items.length; i++) {
						switch (items[i].slotIndex) {
							case 1: {
								// The ids take the item's level, not its quantity, which only
								// chooses the icon file.
								player.weaponId = items[i].level;
							} break;
							case 2: {
								player.headId = items[i].level;
							} break;
							case 3: {
								player.armorId = items[i].level;
							} break;
							case 5: {
								player.shoulderId = items[i].level;
							} break;
							case 9: {
								player.mountId = items[i].level;
							} break;
						}
					}
					// allocate the animation tables
					player.bodySprites = new Animation[3][4];
					player.armorSprites = new Animation[3][4];
					player.headSprites = new Animation[3][4];
					player.shoulderSprites = new Animation[3][4];
					player.weaponSprites = new Animation[3][4];
					player.effectSprites = new Animation[4];
					player.mountSprites = new Animation[3][4];

					// Called only after every table above is allocated; an actor found in the
					// session skips this whole block and is drawn with its own equipment, not the
					// one in the reply.
					player.initSprites(); // initialize animations
				}
			} break;
		}
		// stop waiting for info
		BattleController.awaitingReply = false;
	}
	/**
	 * <em>Paint</em>
	 * 
	 * <p>
	 * Paints the equipment viewing screen on the canvas.
	 * </p>
	 * 
	 * @param g where to paint the equipment viewing screen
	 */
	public final void paint(Graphics g) {
		// grab a direct reference to the GameScreen object
		final GameScreen gs = GameScreen.getInstance();
		// tall switches the upper panel to two columns and changes nearly every slot coordinate,
		// so both branches of each conditional must be kept in step with the matching hit box,
		// icon case and highlight.
		final boolean tall = GameScreen.largeScreen;

		// paint the background
		g.setColor(0x5B7D83);
		g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
		// paint the title
		Draw.drawTitle("Просмотр", 0, 0, g);
		// top is both the title bar height and the y where the upper panel starts.
		final int top = ImageStore.titleBlank.getHeight(); // height of the title bar
		final int width = GameScreen.getScreenWidth(); // screen width
		// height of the area between the title bar and the soft key bar
		final int bottom = GameScreen.getScreenHeight() - top - (ImageStore.menuWord2.getHeight() + 6);
		// offset is 5/8 of bottom: with bottom 200 it is 100 + 25 = 125 pixels for the slots and
		// details, leaving 75 for the tooltip panel.
		final int offset = (bottom >> 1) + (bottom >> 3); // height of the upper panel
		// paint the upper panel, split in two halves when the screen is tall
		if (tall) {
			// On tall screens the slots and avatar sit in the left half and the details in the
			// right half, each in its own panel.
			Draw.drawPanel(0, top, width >> 1, offset, ImageStore.messageBlank,
						   0, 0, ImageStore.messageBlank.getWidth(),
						   ImageStore.messageBlank.getHeight(), g);
			Draw.drawPanel(width >> 1, top, width >> 1, offset, ImageStore.messageBlank,
						   0, 0, ImageStore.messageBlank.getWidth(),
						   ImageStore.messageBlank.getHeight(), g);
		} else {
			// On small screens one full-width panel holds slots and details together.
			Draw.drawPanel(0, top, width, offset, ImageStore.messageBlank,
						   0, 0, ImageStore.messageBlank.getWidth(),
						   ImageStore.messageBlank.getHeight(), g);
		}
		// paint the lower panel that holds the tooltip
		Draw.drawPanel(0, top + offset, width, bottom - offset, ImageStore.messageBlank,
					   0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
		// paint the soft key
		Draw.drawSoftKeys(null, "Назад", g);
		boolean init = false; // should we initialize the button array?
		// Hit boxes are built only on the first paint that finds netButtons null on a pointer
		// device; later paints leave them untouched, so the boxes keep the coordinates of that
		// first paint.
		if (gs.netButtons == null && GameScreen.hasPointerEvents) {
			// Index order matters: handlePointer maps 0 to 8 to top middle, upper left, upper
			// right, middle left, middle right, lower left, second lower, third lower and lower
			// right.
			gs.netButtons = new int[9][4]; // one hit box per slot
			init = true;
		}

		// everything here changes when the screen is tall
		final int left = (width >> 2) - (ImageStore.messageBlank.getWidth() >> 2) + 3; // horizontal offset for slot icons
		// vertical offset for slot icons
		final int topY = tall ? offset - blankImage.getHeight() * 5 + 2 * ImageStore.titleBlank.getHeight() >> 1 : ImageStore.titleBlank.getHeight() + 8;

		// draw the top middle slot
		Draw.drawRegion(tall ? (width >> 2) - 10 : left, tall ? topY - 20 - 2 : topY, blankImage, 0, 0, 20, 20, g);
		// Each hit box repeats the draw coordinates just above, so moving a slot means changing
		// both expressions as well as its icon case and its highlight.
		if (init) {
			// In the tall case topY is (offset - 5 × blank height + 2 × title height) >> 1 because
			// the shift binds last; with offset 125, blank height 20 and title height 20 that is
			// (125 - 100 + 40) >> 1 = 32, putting this frame at y 32 - 22 = 10.
			gs.netButtons[0][0] = tall ? (width >> 2) - 10 : left;
			gs.netButtons[0][1] = tall ? topY - 20 - 2 : topY;
			gs.netButtons[0][2] = 20;
			gs.netButtons[0][3] = 20;
		}
		// draw the upper left slot
		Draw.drawRegion(tall ? (width >> 3) - 20 - 2 : left - (blankImage.getWidth() / 20) - (blankImage.getWidth() / 9) - 3,
					   tall ? topY - 12 : topY + (blankImage.getHeight() >> 1) + 1, blankImage, (blankImage.getWidth() / 9) * 5, 0, 20, 20, g);
		// Each frame takes a different ninth of blankImage: this one from 5/9 of its width, the
		// top middle one from 0, and the rest from 2/9, 3/9, 4/9, 1/9, 7/9, 6/9 and 8/9 in drawing
		// order.
		if (init) {
			gs.netButtons[1][0] = tall ? (width >> 3) - 20 - 2 : left - (blankImage.getWidth() / 20) - (blankImage.getWidth() / 9) - 3;
			gs.netButtons[1][1] = tall ? topY - 12 : topY + (blankImage.getHeight() >> 1) + 1;
			gs.netButtons[1][2] = 20;
			gs.netButtons[1][3] = 20;
		}
		// draw the upper right slot
		Draw.drawRegion(tall ? (width >> 3) + 2 + (width >> 2) - 5 + 2 : left + (blankImage.getWidth() / 20) + (blankImage.getWidth() / 9) + 4,
					   tall ? topY - 12 : topY + (blankImage.getHeight() >> 1), blankImage, (blankImage.getWidth() / 9) << 1, 0, 20, 20, g);
		if (init) {
			gs.netButtons[2][0] = tall ? (width >> 3) + 2 + (width >> 2) - 5 + 2 : left + (blankImage.getWidth() / 20) + (blankImage.getWidth() / 9) + 4;
			gs.netButtons[2][1] = tall ? topY - 12 : topY + (blankImage.getHeight() >> 1);
			gs.netButtons[2][2] = 20;
			gs.netButtons[2][3] = 20;
		}
		// draw the middle left slot
		Draw.drawRegion(tall ? (width >> 3) - 20 - 2 : left - (blankImage.getWidth() / 20) - (blankImage.getWidth() / 9) - 3,
					   tall ? topY + 20 : topY + blankImage.getHeight() + (blankImage.getHeight() >> 1) + 5 + 1,
					   blankImage, (blankImage.getWidth() / 9) * 3, 0, 20, 20, g);
		if (init) {
			gs.netButtons[3][0] = tall ? (width >> 3) - 20 - 2 : left - (blankImage.getWidth() / 20) - (blankImage.getWidth() / 9) - 3;
			gs.netButtons[3][1] = tall ? topY + 20 : topY + blankImage.getHeight() + (blankImage.getHeight() >> 1) + 5 + 1;
			gs.netButtons[3][2] = 20;
			gs.netButtons[3][3] = 20;
		}
		// draw the middle right slot
		Draw.drawRegion(tall ? (width >> 3) + 2 + (width >> 2) - 5 + 2 : left + (blankImage.getWidth() / 20) + (blankImage.getWidth() / 9) + 4,
					   tall ? topY + 20 : topY + blankImage.getHeight() + (blankImage.getHeight() >> 1) + 5,
						   blankImage, (blankImage.getWidth() / 9) << 2, 0, 20, 20, g);
		if (init) {
			gs.netButtons[4][0] = tall ? (width >> 3) + 2 + (width >> 2) - 5 + 2 : left + (blankImage.getWidth() / 20) + (blankImage.getWidth() / 9) + 4;
			gs.netButtons[4][1] = tall ? topY + 20 : topY + blankImage.getHeight() + (blankImage.getHeight() >> 1) + 5;
			gs.netButtons[4][2] = 20;
			gs.netButtons[4][3] = 20;
		}
		// draw the lower left slot
		Draw.drawRegion(tall ? (width >> 3) - 20 - 2 : left - (blankImage.getWidth() / 20) - (blankImage.getWidth() / 9) - 3,
						   tall ? topY + (blankImage.getHeight() << 2) + 10 :
						   topY + (blankImage.getHeight() * 3) + (blankImage.getHeight() >> 1) + 5,
						   blankImage, blankImage.getWidth() / 9, 0, 20, 20, g);
		// The four lower frames share one y: on tall screens topY + 4 blank heights + 10, on small
		// ones topY + 3.5 blank heights + 5.
		if (init) {
			gs.netButtons[5][0] = tall ? (width >> 3) - 20 - 2 : left - (blankImage.getWidth() / 20) - (blankImage.getWidth() / 9) - 3;
			gs.netButtons[5][1] = tall ? topY + (blankImage.getHeight() << 2) + 10
					: topY + (blankImage.getHeight() * 3) + (blankImage.getHeight() >> 1) + 5;
			gs.netButtons[5][2] = 20;
			gs.netButtons[5][3] = 20;
		}
		// draw the second lower slot
		Draw.drawRegion(tall ? (width >> 3) + 4 : left + (blankImage.getWidth() / 20) - (blankImage.getWidth() / 9),
					   tall ? topY + (blankImage.getHeight() << 2) + 10 :
					   topY + (blankImage.getHeight() * 3) + (blankImage.getHeight() >> 1) + 5,
						   blankImage, (blankImage.getWidth() / 9) * 7, 0, 20, 20, g);
		if (init) {
			gs.netButtons[6][0] = tall ? (width >> 3) + 4 : left + (blankImage.getWidth() / 20) - (blankImage.getWidth() / 9);
			gs.netButtons[6][1] = tall ? topY + (blankImage.getHeight() << 2) + 10
					: topY + (blankImage.getHeight() * 3) + (blankImage.getHeight() >> 1) + 5;
			gs.netButtons[6][2] = 20;
			gs.netButtons[6][3] = 20;
		}
		// draw the third lower slot
		Draw.drawRegion(tall ? (width >> 3) + 2 + (width >> 2) - 5 - 24 : left + (blankImage.getWidth() / 20),
					   tall ? topY + (blankImage.getHeight() << 2) + 10 :
					   topY + (blankImage.getHeight() * 3) + (blankImage.getHeight() >> 1) + 5,
						   blankImage, (blankImage.getWidth() / 9) * 6, 0, 20, 20, g);
		if (init) {
			gs.netButtons[7][0] = tall ? (width >> 3) + 2 + (width >> 2) - 5 - 24 : left + (blankImage.getWidth() / 20);
			gs.netButtons[7][1] = tall ? topY + (blankImage.getHeight() << 2) + 10 
					: topY + (blankImage.getHeight() * 3) + (blankImage.getHeight() >> 1) + 5;
			gs.netButtons[7][2] = 20;
			gs.netButtons[7][3] = 20;
		}
		// draw the lower right slot
		Draw.drawRegion(tall ? (width >> 3) + 2 + (width >> 2) - 5 + 2 : left + (blankImage.getWidth() / 20) + (blankImage.getWidth() / 9) + 4,
					   tall ? topY + (blankImage.getHeight() << 2) + 10 :
					   topY + (blankImage.getHeight() * 3) + (blankImage.getHeight() >> 1) + 5,
						   blankImage, (blankImage.getWidth() / 9) << 3, 0, 20, 20, g);
		if (init) {
			gs.netButtons[8][0] = tall ? (width >> 3) + 2 + (width >> 2) - 5 + 2 : left + (blankImage.getWidth() / 20) + (blankImage.getWidth() / 9) + 4;
			gs.netButtons[8][1] = tall ? topY + (blankImage.getHeight() << 2) + 10 
					: topY + (blankImage.getHeight() * 3) + (blankImage.getHeight() >> 1) + 5;
			gs.netButtons[8][2] = 20;
			gs.netButtons[8][3] = 20;
		}
		// draw background for display of character's appearance
		Draw.drawPanel(tall ? (width >> 3) + 2 : left - (blankImage.getWidth() >> 4),
					   topY + (tall ? 0 : blankImage.getHeight()), tall ? (width >> 2) - 5 : blankImage.getWidth() >> 2, (blankImage.getHeight() * (tall ? 4 : 3)) - (tall ? 0 : 8), ImageStore.menuBlank,
					   0, 0, ImageStore.menuBlank.getWidth(), ImageStore.menuBlank.getHeight(), g);
		// display the avatar
		final int px = tall ? width >> 2 : left + (blankImage.getWidth() >> 4);
		// The avatar is drawn over the frames and its background panel but before icons, text and
		// highlight, which therefore paint on top of it.
		final int py = topY + (blankImage.getHeight() * 3) + (blankImage.getHeight() >> 1) - 5;
		// player stays null until the first successful reply, so the avatar area is empty before
		// that.
		if (player != null) {
			Draw.drawCharacter(player, px, py, g);
		}

		// ww and hh equal left and topY, so each icon below lands 2 pixels inside its slot's
		// frame, drawn 18×18 on small screens and 20×20 on tall ones.
		final int ww = left;
		final int hh = topY;
		final Graphics gg = g;
		final boolean largeScreen = GameScreen.largeScreen;
		final int screenWidth = GameScreen.getScreenWidth();
		// draw the icons of the worn items
		itemCount = (items != null ? items.length : 0);
		// slotIndex picks the frame: 1 middle left, 2 upper left, 3 top middle, 4 upper right, 5
		// middle right, 6 second lower, 7 third lower, 8 lower left, 9 lower right; items are
		// drawn from last to first, so among items sharing a slot the earliest in the list ends on
		// top.
		while (itemCount > 0) {
			switch (items[itemCount - 1].slotIndex) {
				case 1: {
					Draw.drawRegion(largeScreen ? (screenWidth >> 3) - 20 - 2 + 2 : ww - (blankImage.getWidth() / 20) - (blankImage.getWidth() / 9) - 3 + 2,
								   largeScreen ? hh + 20 + 2 : hh + blankImage.getHeight() + (blankImage.getHeight() >> 1) + 5 + 1 + 2,
								   items[itemCount - 1].icon, 0, 0, largeScreen ? 20 : 18, largeScreen ? 20 : 18, gg);
				} break;
				case 2: {
					Draw.drawRegion(largeScreen ? (screenWidth >> 3) - 20 - 2 + 2 : ww - (blankImage.getWidth() / 20) - (blankImage.getWidth() / 9) - 3 + 2,
								   largeScreen ? hh - 12 + 2 : hh + (blankImage.getHeight() >> 1) + 1 + 2, items[itemCount - 1].icon, 0, 0,
								   largeScreen ? 20 : 18, largeScreen ? 20 : 18, gg);
				} break;
				case 3: {
					Draw.drawRegion(largeScreen ? (screenWidth >> 2) - 10 + 2 : ww + 2, largeScreen ? hh - 20 : hh + 2,
								   items[itemCount - 1].icon, 0, 0, largeScreen ? 20 : 18, largeScreen ? 20 : 18, gg);
				} break;
				case 4: {
					Draw.drawRegion(largeScreen ? (screenWidth >> 3) + 2 + (screenWidth >> 2) - 5 + 2 + 2 : ww + (blankImage.getWidth() / 20) + (blankImage.getWidth() / 9) + 4 + 2,
								   largeScreen ? hh - 12 + 2 : hh + (blankImage.getHeight() >> 1) + 2, items[itemCount - 1].icon, 0, 0,
								   largeScreen ? 20 : 18, largeScreen ? 20 : 18, gg);
				} break;
				case 5: {
					Draw.drawRegion(largeScreen ? (screenWidth >> 3) + 2 + (screenWidth >> 2) - 5 + 2 + 2 : ww + (blankImage.getWidth() / 20) + (blankImage.getWidth() / 9) + 4 + 2,
								   largeScreen ? hh + 20 + 2 : hh + blankImage.getHeight() + (blankImage.getHeight() >> 1) + 5 + 2,
								   items[itemCount - 1].icon, 0, 0, largeScreen ? 20 : 18, largeScreen ? 20 : 18, gg);
				} break;
				case 6: {
					Draw.drawRegion(largeScreen ? (screenWidth >> 3) + 4 + 2 : ww + (blankImage.getWidth() / 20) - (blankImage.getWidth() / 9) + 2,
							largeScreen ? hh + (blankImage.getHeight() << 2) + 10 + 2 :
							hh + (blankImage.getHeight() * 3) + (blankImage.getHeight() >> 1) + 5 + 2, items[itemCount - 1].icon, 0, 0, largeScreen ? 20 : 18, largeScreen ? 20 : 18, gg);
				} break;
				case 7: {
					Draw.drawRegion(largeScreen ? (screenWidth >> 3) + 2 +
							(screenWidth >> 2) - 5 - 24 + 2 : ww + (blankImage.getWidth() / 20) + 2,
							largeScreen ? hh + (blankImage.getHeight() << 2) + 10 + 2
							: hh + (blankImage.getHeight() * 3) + (blankImage.getHeight() >> 1) + 5 + 2, items[itemCount - 1].icon, 0, 0,
								largeScreen ? 20 : 18, largeScreen ? 20 : 18, gg);
				} break;
				case 8: {
					Draw.drawRegion(largeScreen ? (screenWidth >> 3) - 20 - 2 + 2 : ww - (blankImage.getWidth() / 20) - (blankImage.getWidth() / 9) - 3 + 2,
								   largeScreen ? hh + (blankImage.getHeight() << 2) + 10 + 2 :
								   hh + (blankImage.getHeight() * 3) + (blankImage.getHeight() >> 1) + 5 + 2,
								   items[itemCount - 1].icon, 0, 0, largeScreen ? 20 : 18, largeScreen ? 20 : 18, gg);
				} break;
				case 9: {
					Draw.drawRegion(largeScreen ? (screenWidth >> 3) + 2 +
							(screenWidth >> 2) - 5 + 2 + 2 : ww + (blankImage.getWidth() / 20) + (blankImage.getWidth() / 9) + 4 + 2,
							largeScreen ? hh + (blankImage.getHeight() << 2) + 10 + 2 :
							hh + (blankImage.getHeight() * 3) + (blankImage.getHeight() >> 1) + 5 + 2, items[itemCount - 1].icon, 0, 0,
								largeScreen ? 20 : 18, largeScreen ? 20 : 18, gg);
				} break;
			}
			itemCount--;
		}
		// draw text descriptions for the player
		g.setColor(0x5D1188);
		// Labels share one x column, and each value starts 10 pixels right of the screen middle
		// plus its label's width, so it follows the label whatever the font.
		g.drawString("Прозвище:", (width >> 1) + (tall ? 9 : 7),
				tall ? topY - 12 : topY - 4 + (Layout.lineHeight >> 1) + 4,
				Graphics.TOP | Graphics.LEFT);
		// On tall screens each label sits one row higher than on small ones, e.g. Rank uses the y
		// the nickname has on small screens; << binds after +, so with lineHeight 16 the
		// small-screen offset is ((8 + 4) << 1) + 10 = 34 below topY - 4.
		g.drawString("Rank:", (width >> 1) + (tall ? 9 : 7),
				tall ? topY - 4 + (Layout.lineHeight >> 1) + 4 : topY - 4 + ((Layout.lineHeight >> 1) + 4 << 1) + 10,
				Graphics.TOP | Graphics.LEFT);
		g.drawString("Род занятий:", (width >> 1) + (tall ? 9 : 7),
				tall ? topY - 4 + ((Layout.lineHeight >> 1) + 4 << 1) + 10 : topY - 4 + ((Layout.lineHeight >> 1) + 4) * 3 + 20,
				Graphics.TOP | Graphics.LEFT);
		g.drawString("Ган:", (width >> 1) + (tall ? 9 : 7),
				tall ? topY - 4 + ((Layout.lineHeight >> 1) + 4) * 3 + 20 : topY - 4 + ((Layout.lineHeight >> 1) + 4) * 6,
				Graphics.TOP | Graphics.LEFT);
		// Values are drawn only after a successful reply; the job byte indexes gs.jobNames
		// directly.
		if (info != null) {
			g.drawString(info.name, (width >> 1) + 10 + Layout.font.stringWidth("Прозвище:"),
					tall ? topY - 12 : topY - 4 + (Layout.lineHeight >> 1) + 4,
					Graphics.TOP | Graphics.LEFT);
			g.drawString(Integer.toString(info.rank), (width >> 1) + 10 + Layout.font.stringWidth("Rank:"),
					tall ? topY - 4 + (Layout.lineHeight >> 1) + 4 : topY - 4 + ((Layout.lineHeight >> 1) + 4 << 1) + 10,
					Graphics.TOP | Graphics.LEFT);
			g.drawString(gs.jobNames[info.job], (width >> 1) + 10 + Layout.font.stringWidth("Род занятий:"),
					tall ? topY - 4 + ((Layout.lineHeight >> 1) + 4 << 1) + 10 : topY - 4 + ((Layout.lineHeight >> 1) + 4) * 3 + 20,
					Graphics.TOP | Graphics.LEFT);
			g.drawString(info.guild, (width >> 1) + 10 + Layout.font.stringWidth("Ган:"),
					tall ? topY - 4 + ((Layout.lineHeight >> 1) + 4) * 3 + 20 : topY - 4 + ((Layout.lineHeight >> 1) + 4) * 6,
					Graphics.TOP | Graphics.LEFT);
		}

		// count is the real number of items, since itemCount was run down to 0 by the icon loop.
		final int count = (items != null ? items.length : 0);
		// now draw the highlight box around the selected slot and the tooltip of its item
		switch (tab) {
			// Column 1 is the left side: rows 1, 2 and 3 are the upper left, middle left and lower
			// left frames, holding slots 2, 1 and 8.
			case 1: {
				switch (subTab) {
					case 1: {
						// Highlights use the frame's own x and y and are 19 pixels wide on small
						// screens against 20 on tall ones.
						Draw.drawHighlight(tall ? (width >> 3) - 20 - 2 : left - (blankImage.getWidth() / 20) - (blankImage.getWidth() / 9) - 3,
								   tall ? topY - 12 : topY + (blankImage.getHeight() >> 1) + 1, tall ? 20 : 19, 20, g);
						for (int i = 0; i < count; i++) {
							if (items[i].slotIndex == 2) {
								// The tooltip wraps inside the lower panel, starting 9 or 14
								// pixels in and 8 or 10 pixels below its top edge, width - 20 wide
								// and 20 pixels shorter than the panel.
								Draw.drawWrappedText(items[i].tooltip, (tall ? 14 : 9), top + offset + (tall ? 10 : 8),
										width - 20, bottom - offset - 20, g);
							}
						}
					} break;
					case 2: {
						Draw.drawHighlight(tall ? (width >> 3) - 20 - 2 : left - (blankImage.getWidth() / 20) - (blankImage.getWidth() / 9) - 3,
								   tall ? topY + 20 : topY + (blankImage.getHeight()) +
								   (blankImage.getHeight() >> 1) + 5 + 1, tall ? 20 : 19, 20, g);
						for (int i = 0; i < count; i++) {
							if (items[i].slotIndex == 1) {
								Draw.drawWrappedText(items[i].tooltip, (tall ? 14 : 9), top + offset + (tall ? 10 : 8),
										width - 20, bottom - offset - 20, g);
							}
						}
					} break;
					case 3: {
						Draw.drawHighlight(tall ? (width >> 3) - 20 - 2 : left - (blankImage.getWidth() / 20) - (blankImage.getWidth() / 9) - 3,
								   tall ? topY + (blankImage.getHeight() << 2) + 10 :
								   topY + (blankImage.getHeight() * 3) + (blankImage.getHeight() >> 1) + 5, tall ? 20 : 19, 20, g);
						for (int i = 0; i < count; i++) {
							if (items[i].slotIndex == 8) {
								Draw.drawWrappedText(items[i].tooltip, (tall ? 14 : 9), top + offset + (tall ? 10 : 8),
										width - 20, bottom - offset - 20, g);
							}
						}
					}
				}
			} break;
			// Column 2 has rows 1 and 3 only: the top middle frame for slot 3 and the second lower
			// frame for slot 6; row 2 has no case and draws nothing.
			case 2: {
				switch (subTab) {
					case 1: {
						Draw.drawHighlight(tall ? (width >> 2) - 10 : left, tall ? topY - 20 - 2 : topY, tall ? 20 : 19, 20, g);
						for (int i = 0; i < count; i++) {
							if (items[i].slotIndex == 3) {
								Draw.drawWrappedText(items[i].tooltip, (tall ? 14 : 9), top + offset + (tall ? 10 : 8),
										width - 20, bottom - offset - 20, g);
							}
						}
					} break;
					case 3: {
						Draw.drawHighlight(tall ? (width >> 3) + 4 : left + (blankImage.getWidth() / 20) - (blankImage.getWidth() / 9),
								   tall ? topY + (blankImage.getHeight() << 2) + 10 :
								   topY + (blankImage.getHeight() * 3) + (blankImage.getHeight() >> 1) + 5, tall ? 20 : 19, 20, g);
						for (int i = 0; i < count; i++) {
							if (items[i].slotIndex == 6) {
								Draw.drawWrappedText(items[i].tooltip, (tall ? 14 : 9), top + offset + (tall ? 10 : 8),
										width - 20, bottom - offset - 20, g);
							}
						}
					}
				}
			} break;
			// Column 3 covers the upper right, middle right and third lower frames, for slots 4, 5
			// and 7.
			case 3: {
				switch (subTab) {
					case 1: {
						Draw.drawHighlight(tall ? (width >> 3) + 2 + (width >> 2) - 5 + 2 : left + (blankImage.getWidth() / 20) +
									   (blankImage.getWidth() / 9) + 4, tall ? topY - 12 : topY + (blankImage.getHeight() >> 1), tall ? 20 : 19, 20, g);
						for (int i = 0; i < count; i++) {
							if (items[i].slotIndex == 4) {
								Draw.drawWrappedText(items[i].tooltip, (tall ? 14 : 9), top + offset + (tall ? 10 : 8),
										width - 20, bottom - offset - 20, g);
							}
						}
					} break;
					case 2: {
						Draw.drawHighlight(tall ? (width >> 3) + 2 + (width >> 2) - 5 + 2 : left + (blankImage.getWidth() / 20) +
									   (blankImage.getWidth() / 9) + 4, tall ? topY + 20 :
									   topY + (blankImage.getHeight()) + (blankImage.getHeight() >> 1) + 5, tall ? 20 : 19, 20, g);
						for (int i = 0; i < count; i++) {
							if (items[i].slotIndex == 5) {
								Draw.drawWrappedText(items[i].tooltip, (tall ? 14 : 9), top + offset + (tall ? 10 : 8),
										width - 20, bottom - offset - 20, g);
							}
						}
					} break;
					case 3: {
						Draw.drawHighlight(tall ? (width >> 3) + 2 + (width >> 2) - 5 - 24 : left + (blankImage.getWidth() / 20),
									   tall ? topY + (blankImage.getHeight() << 2) + 10 :
									   topY + (blankImage.getHeight() * 3) + (blankImage.getHeight() >> 1) + 5, tall ? 20 : 19, 20, g);
						for (int i = 0; i < count; i++) {
							if (items[i].slotIndex == 7) {
								Draw.drawWrappedText(items[i].tooltip, (tall ? 14 : 9), top + offset + (tall ? 10 : 8),
										width - 20, bottom - offset - 20, g);
							}
						}
					}
				}
			} break;
			// Column 4 is only the lower right frame, slot 9; rows 1 and 2 draw nothing.
			case 4: {
				switch (subTab) {
					case 3: {
						Draw.drawHighlight(tall ? (width >> 3) + 2 + (width >> 2) - 5 + 2 : left + (blankImage.getWidth() / 20) +
									   (blankImage.getWidth() / 9) + 4, tall ? topY + (blankImage.getHeight() << 2) + 10 :
									   topY + (blankImage.getHeight() * 3) + (blankImage.getHeight() >> 1) + 5, tall ? 20 : 19, 20, g);
						for (int i = 0; i < count; i++) {
							if (items[i].slotIndex == 9) {
								Draw.drawWrappedText(items[i].tooltip, (tall ? 14 : 9), top + offset + (tall ? 10 : 8),
										width - 20, bottom - offset - 20, g);
							}
						}
					} break;
				}
			}
		}
		// draw the busy panel while waiting for a reply
		if (BattleController.awaitingReply) {
			// Drawn last so the busy panel covers everything else while a reply is pending.
			Draw.drawWaiting(null, g);
		}
	}
	/**
	 * <em>Handle Pointer</em>
	 * 
	 * <p>
	 * Handles pointer events on the equipment viewing screen.
	 * </p>
	 * 
	 * @param x x-coordinate of pointer event
	 * @param y y-coordinate of pointer event
	 */
	public final void handlePointer(int x, int y) {
		// Touches are ignored while a reply is pending, just like keys.
		if (BattleController.awaitingReply)
			return;

		final GameScreen gs = GameScreen.getInstance(); // direct reference to GameScreen object
		// Reads the boxes paint stored, so it expects netButtons to have been built by an earlier
		// paint on a pointer device.
		for (int i = 0; i < gs.netButtons.length; i++) {
			// perform a hit test
			if (Draw.inRect(x, y, gs.netButtons[i][0], gs.netButtons[i][1], gs.netButtons[i][2], gs.netButtons[i][3])) {
				// interpret the press in regards to where it occurred
				switch (i) {
					// Box index to (tab, subTab) is the inverse of paint's highlight mapping, e.g.
					// box 0, the top middle frame, selects (2, 1).
					case 0: {
						tab = 2;
						subTab = 1;
					} break;
					case 1: {
						tab = 1;
						subTab = 1;
					} break;
					case 2: {
						tab = 3;
						subTab = 1;
					} break;
					case 3: {
						tab = 1;
						subTab = 2;
					} break;
					case 4: {
						tab = 3;
						subTab = 2;
					} break;
					case 5: {
						tab = 1;
						subTab = 3;
					} break;
					case 6: {
						tab = 2;
						subTab = 3;
					} break;
					case 7: {
						tab = 3;
						subTab = 3;
					} break;
					case 8: {
						tab = 4;
						subTab = 3;
					}
				}
				// Stops at the first box hit, so where boxes overlap the lower index wins; a touch
				// outside every box keeps the current selection.
				break;
			}
		}
	}
	/**
	 * <em>Handle Key</em>
	 * 
	 * <p>
	 * Handles keypresses on the equipment viewing screen.
	 * </p>
	 * 
	 * @param key a key code
	 */
	public final void handleKey(int key) {
		// ignore input while waiting for a reply
		if (BattleController.awaitingReply)
			return;

		// -7 leaves the screen, -6 and -5 are accepted but do nothing, and -4, -3, -2 and -1 move
		// the selection right, left, down and up; from any of the nine valid pairs every move
		// either lands on another valid pair or stays put.
		switch (key) {
			case -7: {
				// leave this screen
				GameScreen.getInstance().changeState((byte) 30);
				// clear all of the data associated with this panel
				GameScreen.getInstance().clearInventoryScreen();
			} break;
			case -6: {

			} break;
			case -5: {

			} break;
			// Right: (1,2) jumps to (3,2) over the missing middle of column 2, (3,3) goes to
			// (4,3), and (3,1), (3,2) and (4,3) stay where they are.
			case -4: {
				if (tab < 4) {
					if (subTab == 3 && tab != 4) {
						tab += 1;
					} else if (subTab == 1 && tab < 3) {
						tab += 1; // tab4 has no top box
					} else if (subTab == 2 && tab < 3) { // tab2 has no middle box
						tab += 2;
					}
				}
			} break;
			// Left: row 2 jumps from column 3 straight to column 1, (4,3) returns to (3,3), and
			// column 1 stays.
			case -3: {
				if (tab > 1) { // no tab to the left of this one?
					if (subTab != 2) {
						tab -= 1;
					} else {
						tab -= 2; // tab2 has no middle box
					}
				}
			} break;
			// Down: (3,2) moves to (4,3), (3,1) goes to (3,2), column 2 jumps from row 1 to row 3,
			// and row 3 never moves further down.
			case -2: {
				if (subTab < 3) {
					if (tab == 3 && subTab == 2) {
						subTab += 1;
						tab += 1;
					} else if (tab != 2) {
						subTab += 1;
					} else
						subTab += 2; // tab2 has no middle box
				}
			} break;
			// Up: (4,3) goes to (3,2), column 2 jumps from row 3 to row 1, and row 1 stays.
			case -1: {
				if (subTab > 1) { // no upper subtab to this one?
					if (subTab == 3 && tab == 4) {
						subTab -= 1;
						tab -= 1; // tab4 has only a bottom box
					} else if (tab != 2) {
						subTab -= 1;
					} else {
						subTab -= 2; // tab2 has no middle box
					}
				}
			}
		}
	}
}
