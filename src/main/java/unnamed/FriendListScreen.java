/*
 * Holds a friend list received from the server, draws it as a scrollable table and turns keys,
 * touches and menu picks into requests about the selected friend. applyUpdate fills or shrinks the
 * friends array from reply packets. drawList renders the window of rows starting at selected minus
 * scrollOffset and, when pointer input exists, records row hit boxes in screen.netButtons.
 * handleKey and handleTouch move the selection and open the action menu, whose picks reach
 * performAction, which sends packets carrying the friend's savedAt. handleCommand and handleClick
 * serve a second mode, flagged by profileScreen.refreshNeeded, that picks a friend as a message
 * recipient; the shared BattleController.awaitingReply flag blocks all input between a request and
 * its reply.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

public final class FriendListScreen {
	/**
	 * Stays null until a list packet arrives; after a delete the array is rebuilt one shorter, and
	 * each entry's savedAt is the identifier sent in every request.
	 */
	private SaveRecord[] friends = null;
	private int selected;
	/**
	 * Row of the selection inside the visible window, kept between 0 and visibleRows - 1, so the
	 * first drawn row is selected - scrollOffset.
	 */
	private int scrollOffset;
	/**
	 * -1 means not yet measured; drawList computes it once on its first call.
	 */
	private int visibleRows = -1;
	private Packet packet = null;
	/**
	 * Static, so onResult can store the last result code read from a reply.
	 */
	private static byte action;

	/**
	 * Reads one result byte and shows the matching message box; a code other than 0, 1 or 2 is
	 * stored but shows nothing.
	 */
	public static void onResult(Packet packet) {
		switch (action = packet.readByte()) {
			case 0: // the role does not exist
				GameScreen.getInstance().messageBox.show(
					"Добавить другу успеха",
					"Роль не существует",
					(byte) 19);
				break;

			case 1: // already a friend
				GameScreen.getInstance().messageBox.show(
					"Добавить другу успеха",
					"Были добавлены в качестве друга, и нет необходимости повторить операцию",
					(byte) 19);
				break;

			case 2: // added as a friend successfully!
				GameScreen.getInstance().messageBox.show(
					"Добавить другу успеха",
					"Добавить другу успеха",
					(byte) 19);
				break;
		}
	}

	/**
	 * Action 1 is the reply to a delete request and action 2 a whole new list; each path clears
	 * awaitingReply so input is accepted again.
	 */
	public final void applyUpdate(Packet packet, int action) {
		int i, j;
		long stamp;
		SaveRecord[] temp;

		switch (action) {
			case 1: // delete friend
				switch (FriendListScreen.action = packet.readByte()) {
					case 0: // fail
						MessageBox mb = GameScreen.getInstance().messageBox;
						mb.show("Добавить другу успеха",
							"Чтобы удалить роль несуществующими", (byte) 19);
						BattleController.awaitingReply = false;
						return;

					case 1: // delete successfully
						// Only the first non-null entry whose savedAt matches is nulled.
						stamp = packet.readLong();
						for (i = 0; this.friends != null && i < this.friends.length; i++) {
							if (this.friends[i] != null && this.friends[i].savedAt == stamp) {
								this.friends[i] = null;
								break;
							}
						}
						// Compacts the array, keeping order: [A, B, C] with B removed becomes [A,
						// C].
						temp = new SaveRecord[friends.length - 1];
						j = 0;
						for (i = 0; i < friends.length; i++) {
							if (friends[i] != null) {
								temp[j] = friends[i];
								j++;
							}
						}
						friends = temp;
						// The bottom row gone, the selection moves up to the last remaining row.
						if (selected > 0 && selected >= friends.length) {
							selected--;
							if (scrollOffset > 0)
								scrollOffset--;
						}

						// Dropping the hit boxes makes drawList rebuild them for the shorter list.
						GameScreen.getInstance().netButtons = null;
						mb = GameScreen.getInstance().messageBox;
						mb.show("Добавить другу успеха",
							"Удалить роль успешной", (byte) 19);
						BattleController.awaitingReply = false;
						return;

					default:
						BattleController.awaitingReply = false;
						return;
				}

			case 2: // friend list
				// A new list resets the selection and window to the top row.
				friends = new SaveRecord[packet.readShort()];
				selected = 0;
				scrollOffset = 0;
				for (i = 0; i < friends.length; i++) {
					friends[i] = new SaveRecord();
					// Field order per record must match the packet: an unused long, savedAt, name,
					// slotIndex, score, then completed.
					packet.readLong();
					friends[i].savedAt = packet.readLong();
					friends[i].playerName = packet.readString();
					friends[i].slotIndex = packet.readByte();
					friends[i].score = packet.readShort();
					friends[i].completed = packet.readBoolean();
				}
				break;
		}

		BattleController.awaitingReply = false;
	}

	/**
	 * The cases follow the order of the entries in the menu that handleKey builds, from 0 upward.
	 */
	public final void performAction(int cmd) {
		GameScreen screen;
		screen = GameScreen.getInstance();
		switch (cmd) {
			case 0: // Open
				if (friends[selected] != null) {
					// Only entries with completed set may be opened; drawList colours those rows
					// differently.
					if (!friends[selected].completed) {
						screen.messageBox.show(null,
								"К сожалению, можно только просматривать информацию игроки онлайн.",
								(byte) 19);
						return;
					}

					packet = GameController.newPacket(10443);
					packet.writeLong(friends[selected].savedAt);
					screen.game.send(packet);
					screen.changeState((byte) 48);
					screen.clearRankScreen();
					// Blocks input until the reply clears the flag.
					BattleController.awaitingReply = true;
				}
				return;

			case 1: // Chat
				if (friends[selected] != null) {
					// The chat screen gets the value 2, the friend's savedAt as text and the
					// friend's name.
					String[] parm = new String[3];
					parm[0] = Integer.toString(2);
					parm[1] = String.valueOf(friends[selected].savedAt);
					parm[2] = friends[selected].playerName;
					screen.game.ui.configure(
							"Режим чата",
							(byte) 8,
							parm);
				}
				return;

			case 2: // Team
				packet = GameController.newPacket(10426);
				packet.writeLong(friends[selected].savedAt);
				screen.game.send(packet);
				return;

			case 3: // Gang
				packet = GameController.newPacket(10464);
				packet.writeLong(friends[selected].savedAt);
				screen.game.send(packet);
				return;

			case 4: // E-mail
				if (friends[selected] == null) {
					screen.messageBox.show("Добавить другу успеха",
						"Пожалуйста, выберите объект почтового сообщения",
						(byte) 19);
				} else if (friends[selected].savedAt == screen.player.id) {
					screen.messageBox.show("Добавить другу успеха",
						"Вы не можете дать вашей электронной почты",
						(byte) 19);
				} else {
					// Here the array holds name, subject, then id; handleCommand puts the id at
					// index 1 and the subject at index 2.
					String[] title = new String[3];
					title[0] = friends[selected].playerName;
					title[1] = new StringBuffer("Получение друзья [")
						.append(screen.player.name)
						.append("] Письмо").toString();
					title[2] = Long.toString(friends[selected].savedAt);
					screen.getMailScreen().initCompose(title);
					screen.changeState((byte) 51);
					screen.clearRankScreen();
				}
				return;

			case 5: // Delete
				if (friends[selected] != null) {
					packet = GameController.newPacket(10421);
					packet.writeLong(friends[selected].savedAt);
					screen.game.send(packet);
					// The reply returns through applyUpdate action 1, which removes the row.
					BattleController.awaitingReply = true;
				}
				return;

			case 6: // Hayashi
				packet = GameController.newPacket(10447);
				packet.writeLong(friends[selected].savedAt);
				screen.game.send(packet);
				screen.changeState((byte) 30);
				screen.clearRankScreen();
				return;

			case 7: // Shou tuo
				packet = GameController.newPacket(10448);
				packet.writeLong(friends[selected].savedAt);
				screen.game.send(packet);
				screen.changeState((byte) 30);
				screen.clearRankScreen();
				return;

			case 8: // Teleport
				if (friends[selected] != null && friends[selected].completed) {
					screen.requestTimeJump(friends[selected].savedAt);
				} else {
					screen.messageBox.show(null,
						"К сожалению, только для игроков онлайн это сделать.",
						(byte) 19);
				}
				return;
		}
	}

	/**
	 * Box i is the i-th visible row, and scrollOffset is the selected row's place in the window,
	 * so the touch becomes that many key codes: with scrollOffset 2, touching row 0 sends -1
	 * twice, and touching the selected row sends -6 to open the menu.
	 */
	public final void handleTouch(int px, int py) {
		int i;
		if (BattleController.awaitingReply)
			return;
		GameScreen screen;
		screen = GameScreen.getInstance();
		for (i = 0; i < screen.netButtons.length; i++) {
			if (Draw.inRect(px, py, screen.netButtons[i][0], screen.netButtons[i][1], screen.netButtons[i][2], screen.netButtons[i][3])) {
				// key presses move scrollOffset, so keep the value from before
				int offset = scrollOffset;
				if (i < offset) {
					for (int step = 0; step < offset - i; step++)
						GameScreen.getInstance().keyPressed(-1);
				} else if (i > offset) {
					for (int step = 0; step < i - offset; step++)
						GameScreen.getInstance().keyPressed(-2);
				} else
					GameScreen.getInstance().keyPressed(-6);
				return;
			}
		}
	}

	/**
	 * Down advances scrollOffset until the window's last row; after that only selected grows, so
	 * the window scrolls. With visibleRows 5, scrollOffset stops at 4.
	 */
	public final void handleKey(int key) {
		if (BattleController.awaitingReply)
			return;
		switch (key) {
			case -7: // Back
				GameScreen.getInstance().changeState((byte) 30);
				GameScreen.getInstance().clearRankScreen();
				return;

			case -2:
				if (friends != null && selected < friends.length - 1) {
					selected++;
					if (scrollOffset < visibleRows - 1)
						scrollOffset++;
				}
				return;

			case -1:
				if (selected > 0) {
					selected--;
					if (scrollOffset > 0)
						scrollOffset--;
				}
				return;

			case -6: // Left soft key
			case -5: // Fire
				if (friends == null || friends.length < 1)
					return;
				// Nine entries when the selected friend has completed set, else eight without the
				// last one; the menu opens with kind 14.
				String[] texts = null;
				if (friends[selected] != null && friends[selected].completed) {
					texts = new String[]{
							"(1) Открыть",
							"(2) Чат",
							"(3) Команда",
							"(4) в банде",
							"(5) Электронная почта",
							"(6) удаление",
							"(7) Hayashi",
							"(8) Shou Ту",
							"(9) Телепорт",
					};
				} else {
					texts = new String[]{
							"(1) Открыть",
							"(2) Чат",
							"(3) Команда",
							"(4) в банде",
							"(5) Электронная почта",
							"(6) удаление",
							"(7) Hayashi",
							"(8) Shou Ту",
					};
				}
				GameScreen.getInstance().overlay.show(
						texts,
						(byte) 14,
						false, true);
				return;
		}
	}

	/**
	 * Works like handleTouch but calls handleCommand directly, for the recipient-picking mode.
	 */
	public final void handleClick(int px, int py) {
		int i, step;
		if (BattleController.awaitingReply)
			return;
		GameScreen screen;
		screen = GameScreen.getInstance();
		for (i = 0; i < screen.netButtons.length; i++) {
			if (Draw.inRect(px, py, screen.netButtons[i][0], screen.netButtons[i][1], screen.netButtons[i][2], screen.netButtons[i][3])) {
				// handleCommand moves scrollOffset, so keep the value from before
				int offset = scrollOffset;
				if (i < offset) {
					for (step = 0; step < offset - i; step++)
						handleCommand(-1);
				} else if (i > offset) {
					for (step = 0; step < i - offset; step++)
						handleCommand(-2);
				} else
					handleCommand(-6);
				return;
			}
		}
	}

	/**
	 * Fire or the left soft key takes the selected friend as the recipient of a message, hands the
	 * data to the UI with kind 6 and leaves the mode.
	 */
	public final void handleCommand(int cmd) {
		if (BattleController.awaitingReply)
			return;
		switch (cmd) {
			case -5: // Fire
			case -6: // Left soft key
			{
				if (friends == null || friends.length < 1)
					return;
				if (friends[selected] == null) {
					GameScreen.getInstance().messageBox.show("Добавить другу успеха",
						"Пожалуйста, выберите объект почтового сообщения",
						(byte) 19);
					return;
				}
				if (friends[selected].savedAt == GameScreen.getInstance().player.id) {
					GameScreen.getInstance().messageBox.show("Добавить другу успеха",
						"Вы не можете дать вашей электронной почты",
						(byte) 19);
					return;
				}
				String[] title = new String[3];
				title[0] = friends[selected].playerName;
				title[1] = Long.toString(friends[selected].savedAt);
				title[2] = new StringBuffer("Получение друзья [")
					.append(GameScreen.getInstance().player.name)
					.append("] Письмо").toString();
				GameScreen.getInstance().game.ui.configure(
					"Содержание сообщения",
					(byte) 6,
					title);
				// The pick ends select mode, as Back does.
				GameScreen.getInstance().profileScreen.refreshNeeded = false;
				GameScreen.getInstance().changeState((byte) 30);
				GameScreen.getInstance().clearRankScreen();
			}
			return;

			case -2: // Down key
				if (friends != null && selected < friends.length - 1) {
					selected++;
					if (scrollOffset < visibleRows - 1)
						scrollOffset++;
				}
				return;

			case -1: // Up key
				if (selected > 0) {
					selected--;
					if (scrollOffset > 0)
						scrollOffset--;
				}
				return;

			case -7: // Back
				GameScreen.getInstance().profileScreen.refreshNeeded = false;
				GameScreen.getInstance().changeState((byte) 30);
				GameScreen.getInstance().clearRankScreen();
				return;
		}
	}

	public final void drawList(Graphics g) {
		GameScreen screen;
		screen = GameScreen.getInstance();
		boolean isLarge = screen.largeScreen;
		int height, x, wordHeight;
		g.setColor(0x5B7D83);
		g.fillRect(0, 0, GameScreen.getScreenWidth(),
				GameScreen.getScreenHeight());
		height = ImageStore.titleBlank.getHeight();
		wordHeight = ImageStore.menuWord2.getHeight();
		int width = GameScreen.getScreenWidth(), listHeight;
		// The list area is the screen height minus the title, the soft-key strip and a 6-pixel
		// gap.
		listHeight =
				GameScreen.getScreenHeight() - wordHeight - 6 - height;
		int screenWidth = width;
		Draw.drawTitle("Друзья", 0, 0, g);
		Draw.drawPanel(0, height, screenWidth, listHeight, ImageStore.messageBlank,
				0, 0, ImageStore.messageBlank.getWidth(),
				ImageStore.messageBlank.getHeight(), g);
		x = 0;
		x += isLarge ? 35 : 25;
		// Columns are placed from the right edge using the header widths, so the headers fit.
		int x1 = screenWidth - Layout.font
				.stringWidth("Пол Благоприятности") - 20, x2;
		x2 = screenWidth - Layout.font.stringWidth("Благоприятности") - 10;
		g.setColor(0);
		g.drawString("Ник", x, height + 4, 20);
		g.drawString("Пол", x1, height + 4, 20);
		g.drawString("Благоприятности", x2, height + 4, 20);
		int y = height + Layout.lineHeight;
		// For example, listHeight 200 and lineHeight 21 give 200 / 20 - 1 = 9 rows.
		if (visibleRows == -1)
			visibleRows =
					listHeight / (Layout.lineHeight - 1) - 1;
		int first = selected - scrollOffset;
		if (first < 0)
			first = 0;
		boolean needHitBoxes;
		needHitBoxes = false;
		// Hit boxes are built only once per null netButtons and only with pointer input; each is
		// stored at index i - first, so box 0 is the top visible row.
		if (screen.netButtons == null &&
				GameScreen.hasPointerEvents &&
				friends != null) {
			needHitBoxes = true;
			screen.netButtons = new int[friends.length][4];
		}
		for (int i = first; friends != null && i < (first + visibleRows)
				&& i < friends.length; i++) {
			// Null entries are skipped without advancing y.
			if (friends[i] == null)
				continue;
			if (i == selected) {
				Draw.drawSelection(21, y, width - 30, Layout.lineHeight - 2,
						g);
				Draw.drawPointer(6, y + 3, g);
			}
			g.setColor(friends[i].completed ? 0x5D1188 : Layout.colors[6]);
			// The name is clipped to end before the second column, then the clip is restored to
			// the whole screen.
			g.setClip(x, y, x1 - x, Layout.lineHeight);
			g.drawString(friends[i].playerName, x, y, 20);
			g.setClip(0, 0, GameScreen.getScreenWidth(),
					GameScreen.getScreenHeight());
			// slotIndex 0 selects the first label; any other value selects the second.
			g.drawString(friends[i].slotIndex == 0 ? "Женщина" : "Мужчина",
					x1, y, 20);
			g.drawString(Integer.toString(friends[i].score), x2, y, 20);
			if (needHitBoxes) {
				screen.netButtons[i - first][0] = 21;
				screen.netButtons[i - first][1] = y;
				screen.netButtons[i - first][2] = width - 30;
				screen.netButtons[i - first][3] = Layout.lineHeight - 2;
			}
			y += Layout.lineHeight;
		}
		if (friends != null) {
			Draw.drawScrollBar(0 + screenWidth - 8, ImageStore.titleBlank.getHeight() + 8, 7, listHeight - 16,
					selected, friends.length, g);
		}
		// The left soft-key label tells the recipient-picking mode apart from the menu mode.
		if (GameScreen.getInstance().profileScreen.refreshNeeded) {
			Draw.drawSoftKeys("Выбирать", "Назад", g);
		} else {
			Draw.drawSoftKeys("Меню", "Назад", g);
		}
		// Drawn last so the waiting overlay covers the list while a reply is pending.
		if (BattleController.awaitingReply)
			Draw.drawWaiting(null, g);
	}
}
