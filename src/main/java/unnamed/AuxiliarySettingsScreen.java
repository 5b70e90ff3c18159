/*
 * Holds a settings menu for automatic battle: pickup colour, life and mana thresholds with one
 * item each, a repair toggle and five skill slots. Keys and taps move a row cursor and a
 * sub-position, or open lists and item or skill screens whose choices come back through
 * setSelectedValue, setSlot and setItem. The confirm key sends the settings as one packet and
 * raises BattleController.awaitingReply, which blocks input until handleResponse clears it. On
 * success the chosen skill slots are passed to the battle controller and the menu closes. A static
 * helper also turns a found path into one-byte step codes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;

public class AuxiliarySettingsScreen {
	private byte mode;
	private String title;
	/**
	 * Selected row, 0 to 4 in drawing order: colour, life, mana, repair, skills.
	 */
	private int cursor;
	/**
	 * Position within the row: 0 or 1 on rows 1 and 2 (threshold, item) and 0 to 4 on row 4 (skill
	 * slot).
	 */
	private int subIndex;
	/**
	 * Item chosen for the life row; its cellX is sent in place of 0 when set.
	 */
	private ListCell slotOne;
	private ListCell slotTwo;
	private Image skillBlankImage;
	private Image selectBlankImage;

	// autohost fields
	private boolean repairEnabled;
	/**
	 * Five skill slots filled through setItem; they are not sent in the packet but handed to
	 * startAutoHost once the server accepts.
	 */
	private ComboEntry[] slots;

	private int colorIndex;
	/**
	 * Short names drawn in row 0; colorLabels below are the numbered entries offered in the pick
	 * list, both indexed by colorIndex.
	 */
	private String[] colorNames;
	private String[] colorLabels;
	/**
	 * Indexes into percentNames; index i stands for (i + 1) * 10 percent, so 0 is 10% and 8 is
	 * 90%.
	 */
	private int lifePercentIndex;
	private int manaPercentIndex;
	private String[] percentNames;
	private String[] percentLabels;

	public AuxiliarySettingsScreen(byte value) {
		mode = 1;
		slotOne = null;
		slotTwo = null;
		colorIndex = 0;
		colorNames = new String[] { "Белый", "Зеленый", "Синий", "Апельсин", "Пурпурный" };
		colorLabels = new String[] { "(1) Белый", "(2) зеленый", "(3) синий", "(4) Оранжевая", "(5) Purple" };
		lifePercentIndex = 0;
		manaPercentIndex = 0;
		percentNames = new String[] { "10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%" };
		percentLabels = new String[] { "(1)10%", "(2)20%", "(3)30%", "(4)40%", "(5)50%", "(6)60%", "(7)70%",
				"(8)80%", "(9)90%" };
		// mode is forced to 1 whatever the argument is, so the case-1 setup below always runs.
		mode = 1;
		switch (mode) {
			case 1:
				title = "Вспомогательные установки";
				slots = new ComboEntry[5];
				skillBlankImage = ImageStore.loadDrawing("/image/skillblank.png");
				selectBlankImage = ImageStore.loadDrawing("/image/selectblank-4.png");
				break;
		}
		GameScreen.getInstance().changeState((byte) 78);
	}

	/**
	 * Ignores every key while a reply is awaited; otherwise the right soft key stops auto-host and
	 * closes, arrow-style keys move the cursor, digit keys jump to a row, and the select keys open
	 * a picker or toggle repair.
	 */
	public final void handleKey(int keyCode) {
		if (BattleController.awaitingReply) {
			return;
		}
		switch (mode) {
			case 1:
				GameScreen instance = GameScreen.getInstance();
				switch (keyCode) {
					case -7:
						instance.battle.stopAutoHost();
						closeMenu();
						return;
					case -4:
						if (cursor == 1 || cursor == 2) {
							// Rows 1 and 2 have two positions, so both horizontal keys toggle
							// between threshold (0) and item (1).
							subIndex = (subIndex + 1) % 2;
							return;
						} else if (cursor == 4) {
							subIndex = (subIndex + 1) % 5;
							return;
						} else {
							return;
						}
					case -3:
						if (cursor == 1 || cursor == 2) {
							subIndex = (subIndex + 1) % 2;
							return;
						} else if (cursor == 4) {
							// Adding 4 modulo 5 steps back one slot with wrap: from slot 0 it goes
							// to slot 4.
							subIndex = (subIndex + 4) % 5;
							return;
						} else {
							return;
						}
					case -2:
						if (cursor < 4) {
							// The cursor stops at row 4 going down and at row 0 going up; entering
							// row 0 or 3 resets subIndex because those rows have one position.
							cursor++;
							if (cursor == 0 || cursor == 3) {
								subIndex = 0;
								return;
							}
							return;
						}
						return;
					case -1:
						if (cursor > 0) {
							cursor--;
							if (cursor == 0 || cursor == 3) {
								subIndex = 0;
								return;
							}
							return;
						}
						return;
					case 49:
					case 50:
					case 51:
					case 52:
					case 53:
						// Key codes 49 to 53 are the digit keys 1 to 5, giving rows 0 to 4.
						cursor = keyCode - 49;
						if (cursor == 0 || cursor == 3) {
							subIndex = 0;
							return;
						}
						return;
					case -6:
						// Raised before sending so further keys are dropped and drawMenu shows the
						// waiting overlay until handleResponse runs.
						BattleController.awaitingReply = true;
						Packet N;
						(N = GameController.newPacket(10619)).writeInt((int) instance.battle.cooldownEnd);
						if (slotOne == null) {
							N.writeInt(0);
						} else {
							N.writeInt(slotOne.cellX);
						}
						// Threshold is sent as a whole percentage: index 2 gives (2 + 1) * 10 =
						// 30.
						N.writeByte((byte) ((lifePercentIndex + 1) * 10));
						if (slotTwo == null) {
							N.writeInt(0);
						} else {
							N.writeInt(slotTwo.cellX);
						}
						N.writeByte((byte) ((manaPercentIndex + 1) * 10));
						// Colour is sent 1-based, so index 0 goes out as 1.
						N.writeByte((byte) (colorIndex + 1));
						N.writeByte(repairEnabled ? (byte) 1 : (byte) 0);
						instance.game.send(N);
						return;
					case -5:
						switch (cursor) {
							case 0:
								// The list result comes back through setSelectedValue, which
								// routes it by cursor, so the cursor must not change while the
								// list is open.
								instance.overlay.show(colorLabels, (byte) 45, true, true);
								return;
							case 1:
								if (subIndex == 0) {
									instance.overlay.show(percentLabels, (byte) 45, true, true);
									return;
								}
								// The item screen mode differs per row (2 for life, 3 for mana);
								// the chosen item is expected back through setSlot.
								GameScreen.getInstance().itemScreen = new ItemScreen((byte) 2);
								GameScreen.getInstance().changeState((byte) 34);
								return;
							case 2:
								if (subIndex == 0) {
									instance.overlay.show(percentLabels, (byte) 45, true, true);
									return;
								}
								GameScreen.getInstance().itemScreen = new ItemScreen((byte) 3);
								GameScreen.getInstance().changeState((byte) 34);
								return;
							case 3:
								repairEnabled = !repairEnabled;
								return;
							case 4:
								// Skill data is requested only when no panel exists yet; either
								// way the state switches to the skill screen.
								if (instance.skillPanel == null) {
									BattleController.awaitingReply = true;
									instance.skillPanel = new SkillPanel(1);
									instance.game.send(GameController.newPacket(10409));
								}
								instance.changeState((byte) 33);
								return;
						}
				}
		}
	}

	/**
	 * Paints background, title, body panel, the five setting rows, the skill slot strip, the
	 * cursor frame and the soft key labels, then the waiting overlay if a reply is pending.
	 */
	public final void drawMenu(Graphics g) {
		int w = GameScreen.getScreenWidth();
		g.setColor(5995907);
		g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
		Draw.drawTitle(title, 0, 0, g);
		int headerH = 0 + ImageStore.titleBlank.getHeight();
		int footerH = ImageStore.menuWord2.getHeight() + 6;
		Draw.drawPanel(0, headerH, w, GameScreen.getScreenHeight() - headerH - footerH, ImageStore.messageBlank, 0,
				0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
		switch (mode) {
			case 1:
				final Graphics gfx = g;
				int x = 8;
				int y = ImageStore.titleBlank.getHeight() + 10;
				if (GameScreen.largeScreen) {
					y += 10;
					x += 10;
				}

				GameScreen gsMain = GameScreen.getInstance();
				// netHost is true only on the first draw with pointer support, when the hit
				// rectangles are created; later draws reuse them.
				boolean netHost = false;
				// k counts hit rectangles in drawing order, giving 11 in all: 0 colour, 1 and 2
				// life, 3 and 4 mana, 5 repair, 6 to 10 skill slots, matching the mapping in
				// handlePointer.
				int k = 0;
				if (gsMain.netButtons == null && GameScreen.hasPointerEvents) {
					gsMain.netButtons = new int[11][4];
					netHost = true;
				}

				gfx.setColor(0);
				// строка 1
				gfx.drawString("1. Автоматическое пикап", x, y, 20);
				Draw.drawHighlight(x + Layout.font.stringWidth("1. Автоматическое пикап"), y,
						Layout.font.stringWidth("Белый"), Layout.lineHeight - 2, gfx);
				if (netHost) {
					gsMain.netButtons[0][0] = x + Layout.font.stringWidth("1. Автоматическое пикап");
					gsMain.netButtons[0][1] = y;
					gsMain.netButtons[0][2] = Layout.font.stringWidth("Белый");
					gsMain.netButtons[k++][3] = Layout.lineHeight - 2;
				}
				gfx.setColor(Layout.colors[colorIndex]);
				gfx.drawString(colorNames[colorIndex], x + Layout.font.stringWidth("1. Автоматическое пикап"), y, 20);
				gfx.setColor(0);
				gfx.drawString("Приведенные выше пункты",
						x + Layout.font.stringWidth("1. Автоматически выбрать белый"), y, 20);
				y += Layout.lineHeight;

				// строка 2
				gfx.drawString("2. Жизни ниже, чем", x, y, 20);
				Draw.drawHighlight(x + Layout.font.stringWidth("2. Жизни ниже, чем"), y, Layout.font.stringWidth("20%"),
						Layout.lineHeight - 2, gfx);
				if (netHost) {
					gsMain.netButtons[1][0] = x + Layout.font.stringWidth("2. Жизни ниже, чем");
					gsMain.netButtons[1][1] = y;
					gsMain.netButtons[1][2] = Layout.font.stringWidth("20%");
					gsMain.netButtons[k++][3] = Layout.lineHeight - 2;
				}
				gfx.setColor(255);
				gfx.drawString(percentNames[lifePercentIndex], x + Layout.font.stringWidth("2. Жизни ниже, чем"), y, 20);
				gfx.setColor(0);
				gfx.drawString("Автоматическая", x + Layout.font.stringWidth("2. Жизнь ниже 20%"), y, 20);
				gfx.drawImage(slotOne == null ? skillBlankImage : slotOne.icon, x
						+ Layout.font.stringWidth("2. Жизни составляет менее 20% от автоматического применения"), y,
						20);
				if (netHost) {
					gsMain.netButtons[k][0] = x
							+ Layout.font.stringWidth("2. Жизни составляет менее 20% от автоматического применения");
					gsMain.netButtons[k][1] = y;
					gsMain.netButtons[k][2] = skillBlankImage.getWidth();
					gsMain.netButtons[k++][3] = skillBlankImage.getHeight();
				}
				y += Layout.lineHeight;

				// строка 3
				gfx.drawString("3. Mana значение ниже", x, y, 20);
				Draw.drawHighlight(x + Layout.font.stringWidth("3. Mana значение ниже"), y, Layout.font.stringWidth("50%"),
						Layout.lineHeight - 2, gfx);
				if (netHost) {
					gsMain.netButtons[k][0] = x + Layout.font.stringWidth("3. Mana значение ниже");
					gsMain.netButtons[k][1] = y;
					gsMain.netButtons[k][2] = Layout.font.stringWidth("20%");
					gsMain.netButtons[k++][3] = Layout.lineHeight - 2;
				}
				gfx.setColor(255);
				gfx.drawString(percentNames[manaPercentIndex], x + Layout.font.stringWidth("3. Mana значение ниже"), y,
						20);
				gfx.setColor(0);
				gfx.drawString("Автоматическая", x + Layout.font.stringWidth("3. Волшебный стоимостью менее 50%"), y, 20);
				gfx.drawImage(slotTwo == null ? skillBlankImage : slotTwo.icon,
						x + Layout.font.stringWidth("3. Волшебный стоимостью менее 50% автоматически использовать"), y,
						20);
				if (netHost) {
					gsMain.netButtons[k][0] = x
							+ Layout.font.stringWidth("3. Волшебный стоимостью менее 50% автоматически использовать");
					gsMain.netButtons[k][1] = y;
					gsMain.netButtons[k][2] = skillBlankImage.getWidth();
					gsMain.netButtons[k++][3] = skillBlankImage.getHeight();
				}
				y += Layout.lineHeight;

				// строка 4
				gfx.drawString("4.", x, y, 20);
				gfx.drawImage(repairEnabled ? selectBlankImage : skillBlankImage, x + Layout.font.stringWidth("4."), y, 20);
				if (netHost) {
					gsMain.netButtons[k][0] = x + Layout.font.stringWidth("4.");
					gsMain.netButtons[k][1] = y;
					gsMain.netButtons[k][2] = skillBlankImage.getWidth();
					gsMain.netButtons[k++][3] = skillBlankImage.getHeight();
				}
				gfx.drawString("Tiangong молота автоматически восстанавливать",
						x + Layout.font.stringWidth("4.") + 16, y, 20);
				y += Layout.lineHeight;

				// строка 5
				gfx.drawString("5. Автоматически использовать навыки", x, y, 20);
				y += Layout.lineHeight;
				int iconSize = 16;
				// Centres five 16-pixel icons plus four gaps; the gap is 3 or 5, so the strip is
				// 92 or 100 wide. On a 240-wide small screen baseX = (240 - 80 - 12) >> 1 = 74,
				// and slot s starts at 74 + 19 * s.
				int baseX = (GameScreen.getScreenWidth() - 80 - (GameScreen.largeScreen ? 20 : 12)) >> 1;
				for (int s = 0; s < 5; s++) {
					if (slots[s] == null) {
						gfx.drawImage(skillBlankImage,
								baseX + (iconSize + (GameScreen.largeScreen ? 5 : 3)) * s,
								y, 20);
					} else {
						// Frames of 16 or more come from the shared sheet faces[3] at column
						// frame % 16; lower frames come from the player's job sheet. Example:
						// frame 18 is drawn from x = 32 of the shared sheet.
						int frame = slots[s].id
								- GameScreen.getInstance().battle.attackCount;
						if (frame >= 16) {
							Draw.drawRegion(
									baseX
											+ (iconSize + (GameScreen.largeScreen ? 5 : 3)) * s,
									y, ImageStore.faces[3],
									iconSize * (frame % 16), 0, iconSize, iconSize, gfx);
						} else {
							Draw.drawRegion(
									baseX
											+ (iconSize + (GameScreen.largeScreen ? 5 : 3)) * s,
									y,
									ImageStore.faces[GameScreen
											.getInstance().player.job],
									frame * iconSize, 0, iconSize, iconSize, gfx);
						}
					}
					if (netHost) {
						gsMain.netButtons[k][0] = baseX + (iconSize + (GameScreen.largeScreen ? 5 : 3)) * s;
						gsMain.netButtons[k][1] = y;
						gsMain.netButtons[k][2] = skillBlankImage.getWidth();
						gsMain.netButtons[k++][3] = skillBlankImage.getHeight();
					}
				}
				// The skill-row frame follows subIndex only, drawn 2 pixels outside a 16-pixel
				// icon.
				if (cursor == 4) {
					Draw.drawSelection(
							baseX + (iconSize + (GameScreen.largeScreen ? 5 : 3)) * subIndex - 2, y
									- 2,
							19, 19, gfx);
				}

				int cursorX = 8;
				int cursorY = ImageStore.titleBlank.getHeight() + 10;
				if (GameScreen.largeScreen) {
					cursorX += 10;
					cursorY += 10;
				}

				// Row frames reuse the same origin as the rows, offset by one line height per
				// cursor step.
				cursorY += Layout.lineHeight * cursor;
				switch (cursor) {
					case 0:
						Draw.drawSelection(cursorX + Layout.font.stringWidth("1. Автоматическое пикап") - 2,
								cursorY - 2, Layout.font.stringWidth("Белый") + 4, Layout.lineHeight, gfx);
						break;
					case 1:
					case 2:
						// Rows 1 (life) and 2 (mana) place the frame after their own labels.
						if (subIndex == 0) {
							Draw.drawSelection(cursorX + Layout.font.stringWidth(cursor == 1 ? "2. Жизни ниже, чем" : "3. Mana значение ниже") - 2, cursorY - 2,
									Layout.font.stringWidth("Белый") + 4, Layout.lineHeight, gfx);
						} else {
							Draw.drawSelection(cursorX
									+ Layout.font.stringWidth(cursor == 1 ? "2. Жизни составляет менее 20% от автоматического применения"
											: "3. Волшебный стоимостью менее 50% автоматически использовать") - 2,
									cursorY - 2, 19, 19, gfx);
						}
						break;
					case 3:
						Draw.drawSelection(cursorX + Layout.font.stringWidth("4.") - 2, cursorY - 2, 19, 19, gfx);
						break;
				}

				Draw.drawOutlined("Изменение (ОК)", GameScreen.getScreenWidth() >> 1,
						GameScreen.getScreenHeight() - Layout.lineHeight + 2, 11023619, 16777215,
						17,
						gfx);
				Draw.drawSoftKeys("Автоматическая Борьба", "Отмена", gfx);
		}
		// Drawn after everything else so the overlay sits on top of the menu.
		if (BattleController.awaitingReply) {
			Draw.drawWaiting(null, g);
		}
	}

	/**
	 * A tap on the bottom centre, within two character widths of the middle, acts as the select
	 * key; otherwise the first hit rectangle picks its row and position, and a second tap on the
	 * already selected one acts as the select key.
	 */
	public final void handlePointer(int mx, int my) {
		GameScreen gs = GameScreen.getInstance();
		if (my > GameScreen.getScreenHeight() - Layout.lineHeight + 2
				&& mx > (GameScreen.getScreenWidth() >> 1) - (Layout.charWidth << 1)
				&& mx < (GameScreen.getScreenWidth() >> 1) + (Layout.charWidth << 1)) {
			GameScreen.getInstance().keyPressed(-5);
			return;
		}
		// netButtons stays null until drawMenu has run with pointer support, so taps before then
		// only reach the bottom-centre check.
		for (int i = 0; gs.netButtons != null && i < gs.netButtons.length; i++) {
			if (Draw.inRect(mx, my, gs.netButtons[i][0], gs.netButtons[i][1], gs.netButtons[i][2],
					gs.netButtons[i][3])) {
				int ncur = 0;
				int nsub = 0;
				if (i == 0) {
					ncur = 0;
					nsub = 0;
				} else if (i >= 1 && i <= 2) {
					ncur = 1;
					nsub = i - 1;
				} else if (i >= 3 && i <= 4) {
					ncur = 2;
					nsub = i - 3;
				} else if (i == 5) {
					ncur = 3;
					nsub = 0;
				} else {
					// Indexes 6 to 10 are the skill slots: a tap on index 8 selects row 4, slot 2.
					ncur = 4;
					nsub = i - 6;
				}
				if (ncur == cursor && nsub == subIndex) {
					GameScreen.getInstance().keyPressed(-5);
					return;
				}
				cursor = ncur;
				subIndex = nsub;
				return;
			}
		}
	}

	/**
	 * Clears the waiting flag first; a non-negative short means the settings were accepted and is
	 * passed on with the skill slots, and a negative one shows an error box.
	 */
	public final void handleResponse(Packet N) {
		BattleController.awaitingReply = false;
		GameScreen instance = GameScreen.getInstance();
		short ret;
		if ((ret = N.readShort()) >= 0) {
			instance.battle.startAutoHost(slots, ret);
			closeMenu();
			return;
		}
		switch (ret) {
			case -4:
				instance.messageBox.show(null,
						"Предметы, используя ошибки: Вы еще не купили реквизит Tico молотком",
						(byte) 11);
				return;
			case -3:
				instance.messageBox.show(null,
						"Использование неправильного пункта: Автоматически управляемые реквизит не увенчались успехом.",
						(byte) 11);
				return;
			case -2:
				instance.messageBox.show(null,
						"Предметы, используя ошибку: Автоматически управляемые реквизит типа не правильно.",
						(byte) 11);
				return;
			case -1:
				instance.messageBox.show(null,
						"Предметы, используя ошибку: автоматический управляемый реквизит не существует.",
						(byte) 11);
				return;
			// Unlisted negative codes are appended to the text, so -7 shows the message followed
			// by -7.
			default:
				StringBuffer append = new StringBuffer(
						"Предметы, используя ошибки: Ошибка Type =")
								.append(ret);
				instance.messageBox.show(null, append.toString(), (byte) 11);
				return;
		}
	}

	/**
	 * Copies the item's stat and image into a new cell (cellX, icon); null clears the slot, which is then sent
	 * as 0.
	 */
	public final void setSlot(boolean isFirst, Item2 item) {
		if (isFirst) {
			if (item == null) {
				slotOne = null;
				return;
			}
			slotOne = new ListCell();
			slotOne.cellX = item.stat;
			slotOne.icon = item.image;
			return;
		} else {
			if (item == null) {
				slotTwo = null;
				return;
			}
			slotTwo = new ListCell();
			slotTwo.cellX = item.stat;
			slotTwo.icon = item.image;
		}
	}

	/**
	 * Stores into the slot currently under subIndex, so it relies on the cursor having been on row
	 * 4, where subIndex is 0 to 4.
	 */
	public final void setItem(ComboEntry item) {
		slots[subIndex] = item;
	}

	/**
	 * Switches the screen state away, drops the extra screen reference and clears the mail screen.
	 */
	private static void closeMenu() {
		GameScreen.getInstance().changeState((byte) 30);
		GameScreen.getInstance().extraScreen = null;
		GameScreen.getInstance().clearMailScreen();
	}

	/**
	 * Receives the index picked in the list opened from row 0, 1 or 2 and stores it for that row;
	 * other rows only print a debug line.
	 */
	public final void setSelectedValue(int v) {
		switch (cursor) {
			case 0:
				colorIndex = v;
				return;
			case 1:
				lifePercentIndex = v;
				return;
			case 2:
				manaPercentIndex = v;
				return;
			default:
				System.out.println("------------- selectItemType ?--------------");
				return;
		}
	}

	/**
	 * Runs PathFinder from (cx, cy) to (tx, ty) and turns each step between consecutive points
	 * into a code: 0 for smaller y, 1 for larger y, 2 for smaller x, 3 for larger x. No path gives
	 * an empty array.
	 */
	public static byte[] computeMoveCodes(byte[][] walk, byte[] blocked, int cx, int cy, int tx, int ty) {
		PathFinder pathfind;
		Vector points = (pathfind = new PathFinder(walk, blocked)).findPath(cx, cy, tx, ty);
		Vector codes = new Vector();
		if (points == null) {
			return new byte[0];
		}
		int size = points.size();
		// Each pass compares the first two points and then removes the first, so n points give n -
		// 1 codes; for (5,5), (4,5), (4,6) the result is 2, 1.
		for (int step = 0; step < size - 1; step++) {
			Point p1 = (Point) points.elementAt(0);
			Point p2 = (Point) points.elementAt(1);
			int ax = p1.posX, ay = p1.posY, bx = p2.posX, by = p2.posY;
			int code = 0;
			if (ay == by) {
				if (ax > bx) {
					code = 2;
				} else if (ax < bx) {
					code = 3;
				}
			}
			if (ax == bx) {
				if (ay > by) {
					code = 0;
				} else if (ay < by) {
					code = 1;
				}
			}
			codes.addElement(new Byte((byte) code));
			points.removeElementAt(0);
		}
		// The Vector of Byte objects is copied into a primitive array of the same length.
		final byte[] out = new byte[size = codes.size()];
		for (int i = 0; i < size; i++) {
			out[i] = ((Byte) codes.elementAt(i)).byteValue();
		}

		return out;
	}

	public AuxiliarySettingsScreen() {

	}
}
