/*
 * Runs one player-to-player trade session, turning server packets into screen state and keys or
 * taps into requests. Incoming updates arrive through onTradeUpdate, onShopList, onItemNameUpdate,
 * onDealReply and onGoodsDelivered. Outgoing requests are mostly opcode 10910, with a leading
 * subtype byte: 2 add item, 3 remove item, 4 set money, 5 confirm, 6 withdraw confirmation, 7
 * close. The trade grid runs in state 46 and the backpack list in state 50, and a finished or
 * cancelled deal goes to state 30 and drops control.dealScreen. The static
 * BattleController.awaitingReply flag and the hit rectangles in control.netButtons are shared with
 * the rest of the client, and handlers ignore input while the flag is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;

/**
 * This is the player-to-player trade screen. Each side has a 3 x 2 grid of offered items plus a
 * money slot. drawShop and onShopKey show the player's backpack list for choosing what to offer.
 * Each request sets BattleController.awaitingReply, and the matching reply handler clears it.
 */
public final class DealScreen {
	/**
	 * Singleton screen controller that supplies messageBox, changeState, overlay, player,
	 * netButtons and the dealScreen reference this class clears when a deal ends.
	 */
	private cn.jalbevik.spacetime.control.GameScreen control = cn.jalbevik.spacetime.control.GameScreen.getInstance();
	/**
	 * Created lazily by getInputBox. The same box serves money entry (mode 2) and quantity entry
	 * (mode 3), and its input text is parsed again later by submitCount, buyShopItem and the money
	 * reply.
	 */
	private NumberInputDialog inputBox = null;
	/**
	 * Picks between two sets of pixel constants throughout, for example a 20 px slot with 30 px
	 * column pitch when wide versus 18 px with 25 px pitch when narrow.
	 */
	private boolean wideScreen = cn.jalbevik.spacetime.control.GameScreen.largeScreen;
	/**
	 * Zero-based backpack page. pageCount is recomputed in onShopList from the list length.
	 */
	private int page = 0;
	private int pageCount = 1;
	/**
	 * The same cursor is used for the trade grid (columns 0-2, rows 0-1, row 2 for the money slot)
	 * and for the backpack grid (up to 9 columns and 5 rows), so it is reset when leaving the
	 * backpack.
	 */
	private int cursorCol = 0; // 光标所在列
	private int cursorRow = 0; // 光标所在行
	/**
	 * Recomputed inside the draw methods rather than in the key handlers, so the actions read the
	 * index from the last painted frame. In the backpack it includes the page offset.
	 */
	private int selectedIndex = 0;
	/**
	 * True while the cursor sits on the partner's half, which only shows descriptions and offers
	 * no actions.
	 */
	private boolean onSecondTab = false;
	/**
	 * Partner-side cursor. It starts at column 2, and moving right from own column 2 enters it at
	 * column 0.
	 */
	private int secondCol = 2;
	private int secondRow = 0;
	private int secondIndex = 0;
	/**
	 * Drawn behind a half of the top panel to mark that side as confirmed.
	 */
	private Image pressedBg;
	private Image emptySlotImage; // item/0.png
	private int offerAmount = 0; // 自己交出的价格
	private boolean cancelMode = false; // true = 自己已确认交易，显示取消按钮
	private boolean readyFlag = false; // true = 对方已确认交易
	/**
	 * Slot targeted by the last remove request, so the success reply can find which offered item
	 * to drop.
	 */
	private int removeIndex = 0;
	/**
	 * Set when the session opens (update type 1) and written into every request this class sends
	 * for the deal.
	 */
	private long dealId;
	/**
	 * Written by onGoodsDelivered from the packet's leading short.
	 */
	public short dealStatus;
	private String partnerName = "";
	private int partnerAmount = 0;
	/**
	 * Null except while a backpack listing is loaded. onShopKey ignores all keys while it is null.
	 */
	private Item2[] shopItems = null;
	/**
	 * Slot index is row * 3 + column. For example, column 2, row 1 is index 5.
	 */
	private Item2[] myItems = new Item2[6]; // 3 slots x 2 rows
	private Item2[] partnerItems = new Item2[6];
	private int balance; // 金币数量

	/**
	 * Both images are loaded once here and reused on every frame.
	 */
	public DealScreen() {
		pressedBg = ImageStore.loadDrawing("/image/messageblank3.png");
		emptySlotImage = ImageStore.loadDrawing("/image/item/0.png");
	}

	/**
	 * Later callers always get the same box, so its text survives between showing it and handling
	 * the reply.
	 */
	private NumberInputDialog getInputBox() {
		if (inputBox == null) {
			inputBox = new NumberInputDialog();
		}
		return inputBox;
	}

	/**
	 * Result codes 1 to 4 each show one style-11 message, and any other value shows nothing.
	 * Unlike the other handlers, this one leaves awaitingReply untouched.
	 */
	public final void onDealReply(Packet packet) {
		byte result;
		if ((result = packet.readByte()) == 1) {
			control.messageBox.show((String) null, "Группа друзей далеко друг от друга и не в состоянии решить", (byte) 11);
			return;
		}
		if (result == 2) {
			control.messageBox.show((String) null, "Друзей было с конвейера не могут справиться", (byte) 11);
			return;
		}
		if (result == 3) {
			control.messageBox.show((String) null, "Друзей отказываются заниматься с вами", (byte) 11);
			return;
		}
		if (result == 4) {
			control.messageBox.show((String) null, "Другой сделки ...", (byte) 11);
		}
	}

	/**
	 * The name read here goes into a local that shadows the field, so the trade partner shown on
	 * screen does not change.
	 */
	public final void onGoodsDelivered(Packet packet) {
		dealStatus = packet.readShort();
		String partnerName = packet.readString();
		String msg = new StringBuffer("Я3").append(partnerName).append("Ψ отправлено на Ваш торговый").toString();
		control.messageBox.show((String) null, msg, (byte) 23);
	}

	/**
	 * Every packet starts with an update type and a status byte. Status 1 pushes a change made by
	 * the server or the partner. Status 0 answers this client's own request and carries one more
	 * error byte, with 0 meaning success.
	 */
	public final void onTradeUpdate(Packet packet) {
		byte updateType = packet.readByte();
		byte status = packet.readByte();
		if (status == 1) {
			if (updateType == 1) {
				dealId = packet.readLong();
				partnerName = packet.readString();
				// Opening resets both confirmation flags, so a new session starts with neither
				// side marked ready, and hides any visible overlay.
				control.changeState((byte) 46);
				cancelMode = false;
				readyFlag = false;
				if (control.overlay.isVisible()) {
					control.overlay.hide();
				}
			} else if (updateType == 2) {
				// 添加伙伴物品
				for (int i = 0; i < partnerItems.length; i++) {
					if (partnerItems[i] == null) {
						partnerItems[i] = new Item2();
						partnerItems[i].id = packet.readLong();
						partnerItems[i].count = packet.readByte();
						partnerItems[i].iconId = packet.readByte();
						partnerItems[i].text = packet.readString();
						// The icon byte is masked to 0-255 before building the path, so a stored
						// byte of -56 loads /image/item/200.png.
						partnerItems[i].image = ImageStore.loadDrawing(
								new StringBuffer("/image/item/").append(partnerItems[i].iconId & 0xFF).append(".png")
										.toString());
						break;
					}
				}
				// A change to the partner's offer shows this side as unconfirmed again.
				cancelMode = false;
			} else if (updateType == 3) {
				// 移除伙伴物品
				long removeId = packet.readLong();
				byte removeCount = packet.readByte();
				for (int i = 0; i < partnerItems.length; i++) {
					// The match needs both id and count, so a stack with the same id but a
					// different count stays in place.
					if (partnerItems[i] != null && partnerItems[i].id == removeId && partnerItems[i].count == removeCount) {
						partnerItems[i] = null;
						break;
					}
				}
				cancelMode = false;
			} else if (updateType == 4) {
				// 设置伙伴金额
				partnerAmount = packet.readInt();
				cancelMode = false;
			} else if (updateType == 5) {
				// 伙伴已Ready
				readyFlag = true;
			} else if (updateType == 6) {
				// 伙伴取消Ready
				readyFlag = false;
			} else if (updateType == 7) {
				// 伙伴取消交易
				control.changeState((byte) 30);
				// Ending the deal, by partner cancel or by success, returns to state 30 and drops
				// dealScreen.
				control.dealScreen = null;
				control.messageBox.show((String) null, "Другой участник отменить сделку", (byte) 11);
			} else if (updateType == 8) {
				// 交易成功
				control.changeState((byte) 30);
				control.dealScreen = null;
				control.messageBox.show((String) null, "Торговая успеха", (byte) 19);
			}
		} else if (status == 0) {
			byte errCode = packet.readByte();
			if (updateType == 2) { // 添加物品结果
				if (errCode == 0) {
					// On success the client goes back from the backpack state 50 to the trade grid
					// and resets the cursor to the first slot. That reset is needed because
					// backpack coordinates can exceed the 3 x 2 grid.
					control.changeState((byte) 46);
					cursorCol = 0;
					cursorRow = 0;
				} else if (errCode == 1) {
					control.messageBox.show((String) null, "В статье не существует", (byte) 11);
				} else if (errCode == 2) {
					control.messageBox.show((String) null, "Меньше, чем количество пунктов", (byte) 11);
				} else if (errCode == 3) {
					control.messageBox.show((String) null, "Не удалось добавить пункты", (byte) 11);
				}
				if (errCode != 0) {
					// The item was put into the offer grid before the reply; a refused one comes out.
					removeOfferedItem(shopItems[selectedIndex].id);
				}
				readyFlag = false;
			} else if (updateType == 3) { // 删除物品结果
				if (errCode == 0) {
					// Drops the first offered slot holding that id, using the slot remembered when
					// the request was sent.
					removeOfferedItem(myItems[removeIndex].id);
				} else if (errCode == 1) {
					control.messageBox.show((String) null, "В статье не существует", (byte) 11);
				} else if (errCode == 2) {
					control.messageBox.show((String) null, "Удаление не выполнено", (byte) 11);
				}
				readyFlag = false;
			} else if (updateType == 4) { // 设置金额结果
				if (errCode == 0) {
					// The amount only becomes this side's offer once the server accepts it. The
					// box text is parsed again here, so it must still hold the submitted number.
					offerAmount = Integer.parseInt(getInputBox().input.trim());
				} else if (errCode == 1) {
					control.messageBox.show((String) null, "Недостаточной", (byte) 11);
				} else if (errCode == 2) {
					control.messageBox.show((String) null, "Неправильная установка деньги", (byte) 11);
				}
				readyFlag = false;
			} else if (updateType == 5) { // 准备完成结果
				if (errCode == 0) {
					// Success turns the left softkey into Отмена, so Fire now withdraws the
					// confirmation.
					cancelMode = true; // ready成功，显示取消按钮
				} else if (errCode == 1) {
					control.messageBox.show((String) null, "Отсутствие подтверждения операции", (byte) 11);
				} else if (errCode == 2) {
					control.messageBox.show((String) null, "Сделка не соответствует пунктам", (byte) 11);
					// Errors 2 to 4 close the deal. cancelDeal sets awaitingReply again, and the
					// return keeps that flag set until the close reply arrives.
					cancelDeal();
					return;
				} else if (errCode == 3) {
					control.messageBox.show((String) null, "Их собственный рюкзак заполнен, не сделка!", (byte) 11);
					cancelDeal();
					return;
				} else if (errCode == 4) {
					control.messageBox.show((String) null, "Друг друга рюкзак заполнен, не сделка!", (byte) 11);
					cancelDeal();
					return;
				}
			} else if (updateType == 6) { // 取消准备结果
				if (errCode == 0) {
					cancelMode = false;
				} else if (errCode == 1) {
					control.messageBox.show((String) null, "Отмена подтверждение Transaction Failed", (byte) 11);
				}
			} else if (updateType == 7) { // 关闭交易界面
				// Reply to this side's own close request, sent by cancelDeal.
				control.changeState((byte) 30);
				control.dealScreen = null;
			}
		}
		// Apart from a refused confirm, which waits for the close reply, busy is cleared after every
		// reply, including unknown types or codes, so the next request is never blocked by a missing branch.
		BattleController.awaitingReply = false;
	}

	public final void onShopList(Packet packet) {
		shopItems = null;
		// The packet holds the balance, a signed count byte, and then for each item its id, count,
		// icon byte, description and kind byte, in that order.
		balance = packet.readInt();
		byte count = packet.readByte();
		// Any earlier list is replaced whole. Because the count is a signed byte, the list can
		// hold at most 127 entries.
		shopItems = new Item2[count];
		for (int i = 0; i < count; i++) {
			Item2 item = new Item2();
			item.id = packet.readLong();
			item.count = packet.readByte();
			item.iconId = packet.readByte();
			item.text = packet.readString();
			item.image = ImageStore.loadDrawing(
					new StringBuffer("/image/item/").append(item.iconId & 0xFF).append(".png").toString());
			item.kind = packet.readByte();
			shopItems[i] = item;
		}
		pageCount = 1;
		page = 0;
		// Page sizes match the grids in drawShop: 8 x 3 = 24 cells narrow and 9 x 5 = 45 wide. For
		// example, 30 items narrow gives 2 pages and 50 items gives 3. The wide layout stops at 2
		// pages.
		if (!wideScreen) {
			if (shopItems.length > 24) { pageCount = 2; }
			if (shopItems.length > 48) { pageCount = 3; }
		} else {
			if (shopItems.length > 45) { pageCount = 2; }
		}
		BattleController.awaitingReply = false;
	}

	public final void onItemNameUpdate(Packet packet) {
		// Replaces the description of the backpack entry under the cursor, so selectedIndex must
		// not change while the request is pending.
		shopItems[selectedIndex].text = packet.readString();
		BattleController.awaitingReply = false;
	}

	public final void drawTrade(Graphics g) {
		g.setColor(0x5B7D83);
		g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
		Draw.drawTitle("Сделка", 0, 0, g);

		int titleH = ImageStore.titleBlank.getHeight();
		int halfWidth = GameScreen.getScreenWidth() / 2;
		int gridY = GameScreen.getScreenHeight() - titleH - (ImageStore.menuWord2.getHeight() + 6);
		// Height of the top panel holding both offers. Narrow, this is 96 + Layout.lineHeight.
		int moneyY = wideScreen ? 116 + Layout.lineHeight + 4 + 24 : 74 + Layout.lineHeight + 2 + 20;

		// Panels
		if (cancelMode) {
			Draw.drawPanel(0, titleH, halfWidth, moneyY, pressedBg, 0, 0,
					ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
		} else {
			Draw.drawPanel(0, titleH, halfWidth, moneyY, ImageStore.messageBlank,
					0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
		}
		// Each half of the top panel shows its own confirmation: the left half follows cancelMode
		// and the right half follows readyFlag.
		if (readyFlag) {
			Draw.drawPanel(0 + halfWidth, titleH, halfWidth, moneyY,
					pressedBg, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
		} else {
			Draw.drawPanel(0 + halfWidth, titleH, halfWidth, moneyY,
					ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(),
					ImageStore.messageBlank.getHeight(), g);
		}
		Draw.drawPanel(0, titleH + moneyY,
				GameScreen.getScreenWidth(), gridY - moneyY,
				ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);

		g.setColor(0x090909); // names
		g.drawString(control.player.name, 8, titleH + 7, 20);
		g.drawString(partnerName, halfWidth + 8, titleH + 7, 20);

		// Item grid for trade
		int col = wideScreen ? 24 : 20;
		// Left margin inside each half. For example, halfWidth 88 with 20 px columns gives (88 -
		// 60) / 3 = 9.
		int gridX = (halfWidth - 3 * col) / 3;
		int baseY = titleH + moneyY - ImageStore.moneyIcon.getHeight();
		// Hit rectangles are built only on the first frame after netButtons was cleared, and only
		// on touch devices. Later frames reuse them as they are.
		boolean isFirst = control.netButtons == null && GameScreen.hasPointerEvents;
		if (isFirst) {
			control.netButtons = new int[14][4];
		}

		for (int side = 0; side < 2; side++) {
			// 6 item slots each side
			for (int c = 0; c < 3; c++) {
				for (int r = 0; r < 2; r++) {
					int slotX = c * (wideScreen ? 30 : 25) + gridX + side * halfWidth;
					int slotY = titleH + Layout.lineHeight + r * (wideScreen ? 24 : 20) + (wideScreen ? 20 : 15);
					Draw.drawRegion(slotX, slotY, ImageStore.itemBlank, 0, 0, wideScreen ? 20 : 18,
							wideScreen ? 20 : 18, g);
					if (isFirst) {
						// Rectangles are numbered side * 7 + column * 2 + row, with index 6 of
						// each side being the money slot. Own slots are 0-6 and the partner's are
						// 7-13, so partner column 1, row 1 is 7 + 2 + 1 = 10. onTouch inverts this
						// with / 2 and % 2.
						control.netButtons[side * 7 + c * 2 + r][0] = slotX;
						control.netButtons[side * 7 + c * 2 + r][1] = slotY;
						control.netButtons[side * 7 + c * 2 + r][2] = wideScreen ? 20 : 18;
						control.netButtons[side * 7 + c * 2 + r][3] = wideScreen ? 20 : 18;
					}
				}
			}
			// Money slot
			int moneySlotX = gridX + side * halfWidth;
			int moneySlotY = baseY - ImageStore.itemBlank.getHeight() - 10;
			Draw.drawRegion(moneySlotX, moneySlotY, ImageStore.itemBlank, 0, 0, wideScreen ? 20 : 18,
					wideScreen ? 20 : 18, g);
			Draw.drawRegion(moneySlotX + (wideScreen ? 2 : 0), moneySlotY + (wideScreen ? 2 : 0), emptySlotImage, 0, 0,
					wideScreen ? 20 : 18, wideScreen ? 20 : 18, g);
			if (isFirst) {
				control.netButtons[side * 7 + 6][0] = moneySlotX;
				control.netButtons[side * 7 + 6][1] = moneySlotY;
				control.netButtons[side * 7 + 6][2] = wideScreen ? 20 : 18;
				control.netButtons[side * 7 + 6][3] = wideScreen ? 20 : 18;
			}
			// Money icon
			Draw.drawRegion(8 + side * halfWidth, baseY - 8, ImageStore.moneyIcon, 0, 0,
					ImageStore.moneyIcon.getWidth(), ImageStore.moneyIcon.getHeight(), g);
		}

		// My money amount
		Draw.drawNumber(offerAmount, 8 + ImageStore.moneyIcon.getWidth(), baseY - 8,
				ImageStore.no01, wideScreen ? 8 : 6, g, 20);
		// Partner money amount
		Draw.drawNumber(partnerAmount, 8 + ImageStore.moneyIcon.getWidth() + halfWidth, baseY - 8,
				ImageStore.no01, wideScreen ? 8 : 6, g, 20);

		// Draw my items
		for (int c = 0; c < 3; c++) {
			for (int r = 0; r < 2; r++) {
				// Item arrays are laid out row-major (c + r * 3), unlike the column-major
				// rectangle numbering above.
				int idx = c + r * 3;
				if (myItems[idx] != null) {
					int ix = c * (wideScreen ? 30 : 25) + gridX + (wideScreen ? 2 : 0);
					int iy = titleH + Layout.lineHeight + r * (wideScreen ? 24 : 20) + (wideScreen ? 20 : 15)
							+ (wideScreen ? 2 : 0);
					Draw.drawRegion(ix, iy, myItems[idx].image, 0, 0,
							myItems[idx].image.getWidth(), myItems[idx].image.getHeight(), g);
					// Counts are drawn from the no02 digit strip at 5 px per glyph. A count of 23
					// takes the tens glyph from x 10 and the ones glyph from x 15. A count of 1
					// shows no number.
					if (myItems[idx].count > 1) {
						if (myItems[idx].count > 9) {
							Draw.drawRegion(c * (wideScreen ? 30 : 25) + gridX + myItems[idx].image.getWidth() - 10,
									titleH + Layout.lineHeight + r * (wideScreen ? 24 : 20) + (wideScreen ? 20 : 15)
											+ myItems[idx].image.getHeight() - ImageStore.no02.getHeight(),
									ImageStore.no02, 5 * (myItems[idx].count / 10), 0, 5,
									ImageStore.no02.getHeight(), g);
						}
						Draw.drawRegion(c * (wideScreen ? 30 : 25) + gridX + myItems[idx].image.getWidth() - 5,
								titleH + Layout.lineHeight + r * (wideScreen ? 24 : 20) + (wideScreen ? 20 : 15)
										+ myItems[idx].image.getHeight() - ImageStore.no02.getHeight(),
								ImageStore.no02, 5 * (myItems[idx].count % 10), 0, 5,
								ImageStore.no02.getHeight(), g);
					}
				}
			}
		}

		// Draw partner items
		for (int c = 0; c < 3; c++) {
			for (int r = 0; r < 2; r++) {
				int idx = c + r * 3;
				if (partnerItems[idx] != null) {
					int ix = c * (wideScreen ? 30 : 25) + gridX + halfWidth + (wideScreen ? 2 : 0);
					int iy = titleH + Layout.lineHeight + r * (wideScreen ? 24 : 20) + (wideScreen ? 20 : 15)
							+ (wideScreen ? 2 : 0);
					Draw.drawRegion(ix, iy, partnerItems[idx].image, 0, 0,
							wideScreen ? 20 : 18, wideScreen ? 20 : 18, g);
					if (partnerItems[idx].count > 1) {
						if (partnerItems[idx].count > 9) {
							Draw.drawRegion(c * (wideScreen ? 30 : 25) + gridX + partnerItems[idx].image.getWidth() - 10 + halfWidth,
									titleH + Layout.lineHeight + r * (wideScreen ? 24 : 20) + (wideScreen ? 20 : 15)
											+ partnerItems[idx].image.getHeight() - ImageStore.no02.getHeight(),
									ImageStore.no02, 5 * (partnerItems[idx].count / 10), 0, 5,
									ImageStore.no02.getHeight(), g);
						}
						Draw.drawRegion(c * (wideScreen ? 30 : 25) + gridX + partnerItems[idx].image.getWidth() - 5 + halfWidth,
								titleH + Layout.lineHeight + r * (wideScreen ? 24 : 20) + (wideScreen ? 20 : 15)
										+ partnerItems[idx].image.getHeight() - ImageStore.no02.getHeight(),
								ImageStore.no02, 5 * (partnerItems[idx].count % 10), 0, 5,
								ImageStore.no02.getHeight(), g);
					}
				}
			}
		}

		// Item description
		if (!onSecondTab) {
			if (myItems != null) {
				// On the money row this gives 6 to 8, past the six-slot array, so the bound check
				// draws no description there.
				selectedIndex = cursorRow * 3 + cursorCol;
				if (selectedIndex < myItems.length && myItems[selectedIndex] != null) {
					g.setColor(0x143BFF);
					Draw.drawWrappedText(myItems[selectedIndex].text, 0 + (wideScreen ? 14 : 9), titleH + moneyY + (wideScreen ? 10 : 8),
							halfWidth - ((wideScreen ? 14 : 9) << 1) << 1,
							gridY - moneyY - ((wideScreen ? 10 : 8) << 1), g);
				}
			}
		} else {
			if (partnerItems != null) {
				secondIndex = secondRow * 3 + secondCol;
				if (secondIndex < partnerItems.length && partnerItems[secondIndex] != null) {
					g.setColor(0x143BFF);
					Draw.drawWrappedText(partnerItems[secondIndex].text, 0 + (wideScreen ? 14 : 9),
							titleH + moneyY + (wideScreen ? 10 : 8),
							halfWidth - ((wideScreen ? 14 : 9) << 1) << 1,
							gridY - moneyY - ((wideScreen ? 10 : 8) << 1), g);
				}
			}
		}

		// Highlight cursor
		if (onSecondTab) {
			Draw.drawSelection(secondCol * (wideScreen ? 30 : 25) + gridX + halfWidth,
					titleH + Layout.lineHeight + secondRow * (wideScreen ? 24 : 20) + (wideScreen ? 20 : 15),
					wideScreen ? 20 : 18, wideScreen ? 20 : 18, g);
		} else {
			if (cursorRow == 2) { // money row
				Draw.drawSelection(gridX, baseY - ImageStore.itemBlank.getHeight() - 10,
						wideScreen ? 20 : 18, wideScreen ? 20 : 18, g);
			} else {
				Draw.drawSelection(cursorCol * (wideScreen ? 30 : 25) + gridX,
						titleH + Layout.lineHeight + cursorRow * (wideScreen ? 24 : 20) + (wideScreen ? 20 : 15),
						wideScreen ? 20 : 18, wideScreen ? 20 : 18, g);
			}
		}

		selectedIndex = cursorRow * 3 + cursorCol;
		// The order of the checks matters: the money row is tested before myItems is indexed, so
		// indexes 6-8 never reach the array.
		if (cancelMode) {
			Draw.drawSoftKeys("Отмена", "Выйти", g);
		} else {
			if (onSecondTab) {
				Draw.drawSoftKeys((String) null, "Выйти", g);
			} else if (cursorRow == 2) {
				Draw.drawSoftKeys("Золото", "Выйти", g);
			} else if (myItems[selectedIndex] != null) {
				Draw.drawSoftKeys("Удалить", "Выйти", g);
			} else if (myItems[selectedIndex] == null) {
				Draw.drawSoftKeys("Добавить", "Выйти", g);
			}
		}

		Draw.drawBarIcon(halfWidth, 6, 17, g);
		// The waiting marker and then the input box are drawn last, so they cover the grid.
		if (BattleController.awaitingReply) {
			Draw.drawWaiting(null, g);
		}
		if (getInputBox().isVisible()) {
			getInputBox().paint(g);
		}
	}

	public final void onTouch(int x, int y) {
		// Taps are dropped while any request is outstanding, so only one request is in flight at a
		// time.
		if (BattleController.awaitingReply) {
			return;
		}
		// The button 1 rectangle acts as the '#' key, which sends the confirmation.
		if (Draw.inRect(x, y, Layout.buttons[1][0], Layout.buttons[1][1],
				Layout.buttons[1][2], Layout.buttons[1][3])) {
			onKeyAction(35);
			return;
		}
		for (int i = 0; i < control.netButtons.length; i++) {
			if (Draw.inRect(x, y, control.netButtons[i][0], control.netButtons[i][1],
					control.netButtons[i][2], control.netButtons[i][3])) {
				// A tap on own slots selects the slot first, and a second tap on the already
				// selected slot acts like the left softkey. The money slot only moves the cursor
				// to row 2 and keeps the column.
				if (i < 7) {
					onSecondTab = false;
					if (i == 6) {
						cursorRow = 2;
						return;
					}
					if (cursorCol == i / 2 && cursorRow == i % 2) {
						onKeyAction(-6);
						return;
					}
					cursorCol = i / 2;
					cursorRow = i % 2;
					return;
				} else {
					onSecondTab = true;
					// The partner's money slot is selected as row 2, column 0, which the
					// description code treats as empty.
					if (i == 13) {
						secondRow = 2;
						secondCol = 0;
						return;
					}
					secondCol = (i - 7) / 2;
					secondRow = (i - 7) % 2;
					return;
				}
			}
		}
	}

	public final void onKeyAction(int key) {
		if (BattleController.awaitingReply) {
			return;
		}
		// While the number box is open, every key goes to it instead of moving the cursor.
		if (!getInputBox().isVisible()) {
			switch (key) {
				case -1: // Up
					if (!onSecondTab) {
						// On the own side, Up cycles rows 0 → 2 → 1 → 0 and Down cycles 0 → 1 → 2
						// → 1, because (2 + 1) % 2 is 1. The partner side only toggles rows 0 and
						// 1.
						if (cursorRow == 0) {
							cursorRow = 2;
						} else {
							cursorRow = (cursorRow + 1) % 2;
						}
					} else {
						secondRow = (secondRow + 1) % 2;
					}
					break;
				case -2: // Down
					if (!onSecondTab) {
						if (cursorRow == 1) {
							cursorRow = 2;
						} else {
							cursorRow = (cursorRow + 1) % 2;
						}
					} else {
						secondRow = (secondRow + 1) % 2;
					}
					break;
				case -3: // Left
					if (onSecondTab && secondCol == 0) {
						onSecondTab = false;
						secondCol = 2;
					} else if (onSecondTab) {
						// Adding 3 before subtracting 1 keeps the modulo result non-negative, so
						// column 0 wraps to 2. Left from partner column 0 moves back to the own
						// side.
						secondCol = (secondCol + 3 - 1) % 3;
					} else {
						cursorCol = (cursorCol + 3 - 1) % 3;
					}
					break;
				case -4: // Right
					// Right from own column 2 crosses to the partner half and resets the own
					// column to 0.
					if (!onSecondTab && cursorCol == 2) {
						onSecondTab = true;
						secondCol = 0;
						cursorCol = 0;
					} else if (onSecondTab) {
						secondCol = (secondCol + 1) % 3;
					} else {
						cursorCol = (cursorCol + 1) % 3;
					}
					break;
				case -5: // Fire / OK
				case -6: // Left softkey
					// While confirmed, Fire sends subtype 6 to withdraw the confirmation. The
					// reply with code 0 clears cancelMode.
					if (cancelMode) {
						Packet pkt = GameController.newPacket(10910);
						pkt.writeByte((byte) 6);
						pkt.writeLong(dealId);
						cn.jalbevik.spacetime.control.GameScreen.getInstance().game.send(pkt);
						BattleController.awaitingReply = true;
					} else if (!onSecondTab) {
						if (cursorRow == 2) {
							// Money input
							getInputBox().show("Пожалуйста, введите количество монет", (byte) 2, true);
						} else if (selectedIndex < myItems.length && myItems[selectedIndex] != null) {
							// Remove item
							Packet pkt = GameController.newPacket(10910);
							pkt.writeByte((byte) 3);
							pkt.writeLong(dealId);
							pkt.writeLong(myItems[selectedIndex].id);
							pkt.writeByte(myItems[selectedIndex].count);
							// Remembers which slot is being removed for the success reply.
							removeIndex = selectedIndex;
							cn.jalbevik.spacetime.control.GameScreen.getInstance().game.send(pkt);
							BattleController.awaitingReply = true;
						} else if (selectedIndex < myItems.length && myItems[selectedIndex] == null) {
							// Add item
							Packet pkt = GameController.newPacket(10911);
							pkt.writeLong(dealId);
							cn.jalbevik.spacetime.control.GameScreen.getInstance().game.send(pkt);
							control.changeState((byte) 50);
							BattleController.awaitingReply = true;
						}
					}
					break;
				case -7: // Right softkey
					// Right softkey always asks to close the deal, even while confirmed.
					cancelDeal();
					break;
				case 35: { // 35 = '#' key
					// The confirmation carries the money offered, a slot count, and then one
					// id/count pair for each filled slot. An empty offer sends count 0 with no
					// pairs.
					Packet pkt = GameController.newPacket(10910);
					pkt.writeByte((byte) 5);
					pkt.writeLong(dealId);
					pkt.writeInt(offerAmount);
					if (countItems(myItems) != 0) {
						pkt.writeByte(countItems(myItems));
						for (int i = 0; i < myItems.length; i++) {
							if (myItems[i] != null) {
								pkt.writeLong(myItems[i].id);
								pkt.writeByte(myItems[i].count);
								System.out.println(new StringBuffer("id:").append(myItems[i].id)
										.append(" count:").append(myItems[i].count).toString());
							}
						}
					} else {
						pkt.writeByte((byte) 0);
					}
					cn.jalbevik.spacetime.control.GameScreen.getInstance().game.send(pkt);
					BattleController.awaitingReply = true;
					break;
				}
			}
		} else {
			getInputBox().handleKey(key);
		}
	}

	/**
	 * Returns 0 to 6 for the six-slot offer arrays, so a byte cannot overflow.
	 */
	private static byte countItems(Item2[] items) {
		byte n = 0;
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				n++;
			}
		}
		return n;
	}

	public final void drawShop(Graphics g) {
		g.setColor(0x5B7D83);
		g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
		Draw.drawTitle("Рюкзак", 0, 0, g);

		// Balance
		Draw.drawRegion((wideScreen ? 150 : 113) - ImageStore.moneyIcon.getWidth() - 2, wideScreen ? 15 : 12,
				ImageStore.moneyIcon, 0, 0,
				ImageStore.moneyIcon.getWidth(), ImageStore.moneyIcon.getHeight(), g);
		Draw.drawNumber(balance, wideScreen ? 150 : 113, wideScreen ? 15 : 12, ImageStore.no01,
				wideScreen ? 8 : 6, g, 20);

		int titleH = ImageStore.titleBlank.getHeight();
		// Despite its name, this holds the full screen width, since the backpack uses the whole
		// screen.
		int halfScreen = GameScreen.getScreenWidth();
		int gridY = GameScreen.getScreenHeight() - titleH - (ImageStore.menuWord2.getHeight() + 6);
		int moneyY = wideScreen ? 116 + Layout.lineHeight + 4 + 24 : 74 + Layout.lineHeight + 2 + 20;

		// Background panels
		Draw.drawPanel(0, titleH, halfScreen, moneyY,
				ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
		Draw.drawPanel(0, titleH + moneyY,
				halfScreen, gridY - moneyY,
				ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);

		// Grid
		int cols = wideScreen ? 9 : 8;
		int rows = wideScreen ? 5 : 3;
		boolean isFirst = control.netButtons == null && GameScreen.hasPointerEvents;
		if (isFirst) {
			control.netButtons = new int[cols * rows][4];
		}
		for (int c = 0; c < cols; c++) {
			for (int r = 0; r < rows; r++) {
				// The grid is centred horizontally. For example, a narrow screen 176 px wide gives
				// (176 - 8 * 20) >> 1 = 8 px margin.
				Draw.drawRegion(c * (wideScreen ? 24 : 20) + (halfScreen - cols * (wideScreen ? 24 : 20) >> 1),
						titleH + r * (wideScreen ? 24 : 20) + (wideScreen ? 10 : 7),
						ImageStore.itemBlank, 0, 0, wideScreen ? 20 : 18, wideScreen ? 20 : 18, g);
				if (isFirst) {
					// Backpack rectangles are numbered column-major as c * rows + r. onShopTouch
					// converts a hit back with / rows and % rows.
					control.netButtons[c * rows + r][0] = c * (wideScreen ? 24 : 20) + (halfScreen - cols * (wideScreen ? 24 : 20) >> 1);
					control.netButtons[c * rows + r][1] = titleH + r * (wideScreen ? 24 : 20) + (wideScreen ? 10 : 7);
					control.netButtons[c * rows + r][2] = wideScreen ? 20 : 18;
					control.netButtons[c * rows + r][3] = wideScreen ? 20 : 18;
				}
			}
		}

		// Cursor
		Draw.drawSelection(cursorCol * (wideScreen ? 24 : 20) + (halfScreen - cols * (wideScreen ? 24 : 20) >> 1),
				titleH + cursorRow * (wideScreen ? 24 : 20) + (wideScreen ? 10 : 7) - 1,
				wideScreen ? 20 : 18, wideScreen ? 20 : 18, g);

		// Page indicator
		Draw.drawNumber(page + 1, wideScreen ? 198 : 146, titleH + rows * (wideScreen ? 24 : 20) + (wideScreen ? 10 : 7),
				ImageStore.no01, wideScreen ? 8 : 6, g, 20);
		Draw.drawRegion(wideScreen ? 206 : 152, titleH + rows * (wideScreen ? 24 : 20) + (wideScreen ? 10 : 7),
				ImageStore.no01, wideScreen ? 80 : 60, 0, wideScreen ? 8 : 6, wideScreen ? 12 : 9, g);
		Draw.drawNumber(pageCount, wideScreen ? 214 : 158, titleH + rows * (wideScreen ? 24 : 20) + (wideScreen ? 10 : 7),
				ImageStore.no01, wideScreen ? 8 : 6, g, 20);

		// Draw items
		int startIdx = page * (wideScreen ? 45 : 24);
		// Only the current page's slice is drawn, and the loop stops at the end of the list on the
		// last page.
		for (int i = startIdx; shopItems != null && i < shopItems.length && i < startIdx + (wideScreen ? 45 : 24); i++) {
			if (shopItems[i] != null) {
				int col_i = i % cols;
				// Maps a list index to its cell on its page. Narrow index 30 is on page 1 at
				// column 30 % 8 = 6, row (30 % 24) / 8 = 0.
				int row_i = i % (cols * rows) / cols;
				int ix = col_i * (wideScreen ? 24 : 20) + (halfScreen - cols * (wideScreen ? 24 : 20) >> 1) + 1
						+ (wideScreen ? 2 : 0);
				int iy = titleH + row_i * (wideScreen ? 24 : 20) + (wideScreen ? 10 : 7)
						+ (wideScreen ? 2 : 0);
				Draw.drawRegion(ix, iy, shopItems[i].image, 0, 0,
						shopItems[i].image.getWidth(), shopItems[i].image.getHeight(), g);
				if (shopItems[i].count > 1) {
					if (shopItems[i].count > 9) {
						Draw.drawRegion(col_i * (wideScreen ? 24 : 20) + (halfScreen - cols * (wideScreen ? 24 : 20) >> 1) + 1
								+ shopItems[i].image.getWidth() - 10 + (wideScreen ? 2 : 0),
								row_i * (wideScreen ? 24 : 20) + (wideScreen ? 10 : 7) + titleH
										+ shopItems[i].image.getHeight() - ImageStore.no02.getHeight() + (wideScreen ? 2 : 0),
								ImageStore.no02, 5 * (shopItems[i].count / 10), 0, 5,
								ImageStore.no02.getHeight(), g);
					}
					Draw.drawRegion(col_i * (wideScreen ? 24 : 20) + (halfScreen - cols * (wideScreen ? 24 : 20) >> 1) + 1
							+ shopItems[i].image.getWidth() - 5 + (wideScreen ? 2 : 0),
							row_i * (wideScreen ? 24 : 20) + (wideScreen ? 10 : 7) + titleH
									+ shopItems[i].image.getHeight() - ImageStore.no02.getHeight() + (wideScreen ? 2 : 0),
							ImageStore.no02, 5 * (shopItems[i].count % 10), 0, 5,
							ImageStore.no02.getHeight(), g);
				}
			}
		}

		// Item description
		if (shopItems != null) {
			// Adds the page offset. Cells past the end of the list give an index beyond the array,
			// and the bound check then skips the description.
			selectedIndex = cursorRow * cols + cursorCol + page * (cols * rows);
			if (selectedIndex < shopItems.length && shopItems[selectedIndex] != null) {
				g.setColor(0x143BFF);
				Draw.drawWrappedText(shopItems[selectedIndex].text, 0 + (wideScreen ? 14 : 9),
						titleH + moneyY + (wideScreen ? 10 : 8),
						halfScreen - ((wideScreen ? 14 : 9) << 1),
						gridY - moneyY - ((wideScreen ? 10 : 8) << 1), g);
			}
		}

		Draw.drawSoftKeys("OK", "Назад", g);

		// Extra buttons for items of kind 2
		if (shopItems != null && selectedIndex < shopItems.length
				&& shopItems[selectedIndex] != null && shopItems[selectedIndex].kind == 2) {
			Draw.drawBarIcon(GameScreen.getScreenWidth() >> 1, 8, 24, g);
			Draw.drawBarIcon(GameScreen.getScreenWidth() >> 1, 5, 20, g);
		} else {
			Draw.drawBarIcon(GameScreen.getScreenWidth() >> 1, 5, 17, g);
		}

		if (BattleController.awaitingReply) {
			Draw.drawWaiting(null, g);
		}
		if (getInputBox().isVisible()) {
			getInputBox().paint(g);
		}
	}

	public final void onShopTouch(int x, int y) {
		if (BattleController.awaitingReply) return;
		// An open number box takes the pointer first.
		if (getInputBox().isVisible()) {
			getInputBox().handlePointer(x, y);
			return;
		}
		int screenX = x;
		int screenY = y;
		if (shopItems != null && selectedIndex < shopItems.length
				&& shopItems[selectedIndex] != null && shopItems[selectedIndex].kind == 2) {
			// For kind 2 entries, button 0 acts as '*' and button 2 as '#'. Otherwise button 1
			// turns the page.
			if (Draw.inRect(screenX, screenY, Layout.buttons[0][0], Layout.buttons[0][1],
					Layout.buttons[0][2], Layout.buttons[0][3])) {
				onShopKey(42);
				return;
			}
			if (Draw.inRect(screenX, screenY, Layout.buttons[2][0], Layout.buttons[2][1],
					Layout.buttons[2][2], Layout.buttons[2][3])) {
				onShopKey(35);
				return;
			}
		} else if (Draw.inRect(screenX, screenY, Layout.buttons[1][0], Layout.buttons[1][1],
				Layout.buttons[1][2], Layout.buttons[1][3])) {
			onShopKey(35);
			return;
		}
		for (int i = 0; i < control.netButtons.length; i++) {
			if (Draw.inRect(screenX, screenY, control.netButtons[i][0], control.netButtons[i][1],
					control.netButtons[i][2], control.netButtons[i][3])) {
				// As on the trade grid, a tap selects a cell and a second tap on the same cell
				// activates it.
				if (cursorCol == i / (wideScreen ? 5 : 3) && cursorRow == i % (wideScreen ? 5 : 3)) {
					onShopKey(-6);
					return;
				}
				cursorCol = i / (wideScreen ? 5 : 3);
				cursorRow = i % (wideScreen ? 5 : 3);
				return;
			}
		}
	}

	public final void onShopKey(int key) {
		if (shopItems == null || BattleController.awaitingReply) {
			return;
		}
		if (!getInputBox().isVisible()) {
			switch (key) {
				case -1: // Up
					cursorRow = (cursorRow + (wideScreen ? 5 : 3) - 1) % (wideScreen ? 5 : 3);
					break;
				case -2: // Down
					cursorRow = (cursorRow + 1) % (wideScreen ? 5 : 3);
					break;
				case -3: // Left
					cursorCol = (cursorCol + (wideScreen ? 9 : 8) - 1) % (wideScreen ? 9 : 8);
					break;
				case -4: // Right
					cursorCol = (cursorCol + 1) % (wideScreen ? 9 : 8);
					break;
				case -5: // Fire / OK
				case -6: // Left softkey
					// A stack of more than one opens the quantity box (mode 3), which buyShopItem
					// checks. A single item is sent and placed straight into the offer grid, and
					// the refusal reply takes it back out.
					if (selectedIndex < shopItems.length && shopItems[selectedIndex] != null) {
						if (shopItems[selectedIndex].count > 1) {
							// Show quantity input
							getInputBox().show("Пожалуйста, введите количество сделок", (byte) 3, false);
						} else {
							// Offer single item
							Packet pkt = GameController.newPacket(10910);
							pkt.writeByte((byte) 2);
							pkt.writeLong(dealId);
							pkt.writeLong(shopItems[selectedIndex].id);
							pkt.writeByte((byte) 1);
							cn.jalbevik.spacetime.control.GameScreen.getInstance().game.send(pkt);
							addOfferedItem(1, shopItems[selectedIndex]);
							BattleController.awaitingReply = true;
						}
					}
					break;
				case -7: // Right softkey — back
					// Clearing the list and the cursor is needed on the way back, because
					// drawTrade indexes myItems with the cursor and backpack coordinates such as
					// column 7 would fall outside it.
					control.changeState((byte) 46);
					shopItems = null;
					cursorCol = 0;
					cursorRow = 0;
					break;
				case 35: // 35 = '#' — next page
					// The page wraps to 0 after the last one. The cursor is kept, so it may land
					// on an empty cell of a shorter page.
					page = (page + 1) % pageCount;
					break;
				case 42: // 42 = '*'
					// Only entries of kind 2 or 3 send opcode 10717 with their id. Other kinds
					// ignore '*'.
					if (shopItems != null && selectedIndex < shopItems.length
							&& shopItems[selectedIndex] != null
							&& (shopItems[selectedIndex].kind == 2 || shopItems[selectedIndex].kind == 3)) {
						Packet pkt = GameController.newPacket(10717);
						pkt.writeLong(shopItems[selectedIndex].id);
						cn.jalbevik.spacetime.control.GameScreen.getInstance().game.send(pkt);
						BattleController.awaitingReply = true;
					}
					break;
			}
		} else {
			getInputBox().handleKey(key);
		}
	}

	/**
	 * Clears only the first slot holding the id, so a second slot with the same id stays.
	 */
	private void removeOfferedItem(long id) {
		for (int i = 0; i < myItems.length; i++) {
			if (myItems[i] != null && myItems[i].id == id) {
				myItems[i] = null;
				return;
			}
		}
	}

	/**
	 * Stores the backpack's own Item2 object in the offer grid and overwrites its count, so that
	 * entry shows the offered count from then on. When all six slots are full, nothing is stored.
	 */
	private void addOfferedItem(int count, Item2 item) {
		for (int i = 0; i < myItems.length; i++) {
			if (myItems[i] == null) {
				myItems[i] = item;
				myItems[i].count = (byte) count;
				myItems[i].image = ImageStore.loadDrawing(
						new StringBuffer("/image/item/").append(myItems[i].iconId & 0xFF).append(".png").toString());
				return;
			}
		}
	}

	public final void buyShopItem() {
		// Asking for more than the stack holds shows a message and sends nothing. Text that is not
		// a number makes Integer.parseInt throw NumberFormatException.
		if (Integer.parseInt(getInputBox().input.trim()) > shopItems[selectedIndex].count) {
			control.messageBox.show((String) null, "Меньше, чем количество пунктов", (byte) 11);
		} else {
			Packet pkt = GameController.newPacket(10910);
			pkt.writeByte((byte) 2);
			pkt.writeLong(dealId);
			pkt.writeLong(shopItems[selectedIndex].id);
			// The quantity is cast to a byte. It has already been checked against the stack's
			// count, which is itself a byte.
			pkt.writeByte((byte) Integer.parseInt(getInputBox().input.trim()));
			cn.jalbevik.spacetime.control.GameScreen.getInstance().game.send(pkt);
			BattleController.awaitingReply = true;
			// The item is placed before any reply arrives. A refusal in onTradeUpdate removes it
			// again.
			addOfferedItem(Integer.parseInt(getInputBox().input.trim()), shopItems[selectedIndex]);
			System.out.println("abcdefg");
		}
	}

	public final void submitCount() {
		Packet pkt = GameController.newPacket(10910);
		pkt.writeByte((byte) 4);
		pkt.writeLong(dealId);
		// Only the request is sent here. offerAmount changes when the success reply arrives.
		pkt.writeInt(Integer.parseInt(getInputBox().input.trim()));
		cn.jalbevik.spacetime.control.GameScreen.getInstance().game.send(pkt);
		BattleController.awaitingReply = true;
	}

	private void cancelDeal() {
		Packet pkt = GameController.newPacket(10910);
		// The session ends on the reply of update type 7, which switches to state 30 and drops
		// dealScreen.
		pkt.writeByte((byte) 7);
		pkt.writeLong(dealId);
		cn.jalbevik.spacetime.control.GameScreen.getInstance().game.send(pkt);
		BattleController.awaitingReply = true;
	}
}
