/*
 * Runs the client side of an auction market: a two-entry main menu, a category list, a paged goods
 * grid with a listing form and a buy dialog, and a row list of the player's own listings. Draw
 * methods paint the current view and, the first time a touch table is null, record the rectangles
 * that the pointer handlers later test. Key and pointer handlers move cursors and send numbered
 * request packets; each send sets BattleController.awaitingReply, and the read methods parse
 * replies into items or shelfItems, show a message and clear the flag. Many handlers ignore input
 * while the flag is set. The selected entry index is recomputed while drawing, so handlers and
 * replies act on the entry under the cursor as of the last painted frame.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps all auction state in one instance; handleMainMenuKey's back key clears the controller's
 * reference to it, so nothing here survives leaving the main menu.
 */
public final class AuctionScreen {

	/**
	 * Shared screen controller used for message boxes, state changes, the player id, the battle
	 * image and the netButtons touch table.
	 */
	private GameScreen controller=GameScreen.getInstance();

	/**
	 * Created lazily by getInput; while it is visible, handleKey and handlePointer forward every
	 * event to it instead of to this screen.
	 */
	private NumberInputDialog input = null;

	/**
	 * Entry 0 leads to the own-goods flow (listing form, dialogOpen), entry 1 to the market flow
	 * (buy dialog, itemDialogOpen); drawing, keys and readPriceUpdate all branch on this index.
	 */
	private final String[] menuItems = { "Один из моих полках", "2 Taobao" };
	/**
	 * Stays within 0..menuItems.length - 1 through handleMainMenuKey and handleMenuPointer.
	 */
	private int menuIndex = 0;

	/**
	 * Its length bounds categoryIndex and sizes the touch table that drawCategories builds.
	 */
	private final String[] categories = { "Оружие", "2 Оборудование",
			"3 украшения", "4 пунктам" };

	/**
	 * Sent as one byte with request 10916; values 0 and 1 also change the entry layout that
	 * readAuctionItems parses.
	 */
	private int categoryIndex = 0;

	/**
	 * Digit sprite strip for the touch keypad, 11 pixels per digit; it is loaded only on pointer
	 * devices, the same condition under which the keypad is drawn.
	 */
	private Image damageImage;

	/**
	 * Row cursor of the shelf list; drawShelf combines it with pageOffset to get selectedIndex.
	 */
	private int selectedRow = 0;

	/**
	 * True while the listing form is open in the own-goods flow; keys then go to handleFormKey.
	 * readPurchaseResult closes it whatever the result code.
	 */
	private boolean dialogOpen = false;

	/**
	 * True while the buy dialog is open in the market flow; keys then go to handleAuctionKey, and
	 * a result code of 1 in readAuctionBidResult closes it.
	 */
	private boolean itemDialogOpen = false;

	/**
	 * Form rows: indices 0 to 2 are the text fields quantityText, priceText and startPriceText;
	 * indices 3 to 5 are duration options mapped one to one onto durationFlags.
	 */
	private final String[] formLabels = { "Сумма", "| Купить сейчас",
			"Стартовая цена", "1 час", "8 часов", "12 часа" };

	/**
	 * Focused form row, kept in 0..5 by keys -1 and -2; values above 2 address
	 * durationFlags[fieldIndex - 3].
	 */
	private int fieldIndex = 0;

	/**
	 * Overlay drawn on the duration option whose flag is set.
	 */
	private Image selectBlankImage;
	/**
	 * Exactly one flag is true: opening the form resets to the first, and handleFormKey clears all
	 * three before setting the new choice. submitAuction turns the first true flag into the byte
	 * 1, 8 or 12.
	 */
	private boolean[] durationFlags = new boolean[] { true, false, false };

	/**
	 * Copied from the selected entry when the form opens, so submitAuction sends them whatever
	 * selectedIndex holds later.
	 */
	private long itemId = 0L;
	private byte itemType;
	/**
	 * Form texts are stored trimmed and contain digits only; an empty string marks a blank field,
	 * which submitAuction sends as 0 for the two prices.
	 */
	private String quantityText = "";
	private String priceText = "";
	private String startPriceText = "";
	/**
	 * -1 until handleShelfKey runs; 0 marks a direct purchase through the buy dialog, 1 a bid
	 * typed into the number input. Only 0 removes the entry when a result code of 1 arrives.
	 */
	private byte actionType = -1;
	/**
	 * Read once from GameScreen.largeScreen; selects a 9x4 grid with a 24-pixel pitch and 20-pixel
	 * cells instead of 8x3 with a 20-pixel pitch and 18-pixel cells, plus matching offsets
	 * throughout.
	 */
	private boolean wideLayout;

	/**
	 * Zero-based page on screen; key 35 advances it modulo pageCount, so every path that sets
	 * pageCount keeps it at least 1.
	 */
	private int pageOffset;
	private int pageCount;
	/**
	 * Grid cursor; the arrow keys wrap both values within the column and row counts of the current
	 * layout.
	 */
	private int cursorColumn;
	private int cursorRow;
	/**
	 * Recomputed by drawAuction and drawShelf from cursor and page; it can exceed the array
	 * length, which the guarded uses test before indexing.
	 */
	public int selectedIndex;

	/**
	 * Entries of the grid, replaced whole by readShopItems or readAuctionItems. A slot becomes
	 * null when its count reaches zero or it is bought, and the back key in handleKey clears the
	 * whole array.
	 */
	AuctionItem[] items = null;

	/**
	 * The player's own listings, filled by readShelfItems; a successful removal nulls the slot.
	 */
	AuctionItem[] shelfItems = new AuctionItem[20];

	/**
	 * Funds read at the start of readShopItems, shown next to the own-goods title and compared
	 * with the storage fee in submitSale.
	 */
	private int coins;

	/**
	 * Form rectangles: six rows, then OK, the delete icon and back. They are filled on the first
	 * form draw while the array is null and never updated afterwards.
	 */
	private int[][] formHitBoxes;

	/**
	 * OK and back rectangles of the buy dialog, built once on its first draw.
	 */
	private int[][] dialogHitBoxes;

	/**
	 * One rectangle per keypad digit, indexed by the digit itself.
	 */
	private int[][] keypadHitBoxes;

	/**
	 * Lazy accessor; every use goes through here, so the dialog exists only after the first
	 * visibility check.
	 */
	public final NumberInputDialog getInput() {
		if (input == null) {
			input = new NumberInputDialog();
		}
		return input;
	}

	/**
	 * Starts on page 1 of 1 with both cursors and the selection at zero, and an empty 20-slot
	 * shelf array that readShelfItems replaces.
	 */
	public AuctionScreen() {
		wideLayout = GameScreen.largeScreen;
		pageOffset = 0;
		pageCount = 1;
		cursorColumn = 0;
		cursorRow = 0;
		selectedIndex = 0;
		shelfItems = new AuctionItem[20];
		coins = 0;
		selectBlankImage = ImageStore
				.loadDrawing("/image/selectblank-4.png");
		// The keypad sprite is needed only where drawAuction draws the keypad, which is behind the
		// same check.
		if (GameScreen.hasPointerEvents) {
			damageImage =ImageStore.loadDrawing("/image/damage2.png");
		}
	}

	/**
	 * Returns to the first page and sets the count to length / per-page + 1, with 24 per page on
	 * the narrow grid and 36 on the wide one. For 30 entries on the narrow grid: 30 / 24 + 1 = 2
	 * pages; an empty array still gives 1, so the page keys never divide by zero.
	 */
	private void resetPaging(AuctionItem[] entries) {
		pageOffset = 0;
		pageCount = 1;
		if (!wideLayout) {
			pageCount = entries.length / 24 + 1;
		} else {
			pageCount = entries.length / 36 + 1;
		}
	}

	/**
	 * Parses the player's sellable goods: funds, a byte count, then per entry the id, count, image
	 * id, description, kind and unit price, plus a damaged flag only for kind 2. The reads follow
	 * the wire order exactly, because the packet carries no field tags.
	 */
	public final void readShopItems(Packet packet) {
		coins = packet.readInt();
		// The count is a signed byte, so one reply holds at most 127 entries.
		byte count = packet.readByte();
		items = new AuctionItem[count];
		int i = 0;
		while (i < count) {
			AuctionItem item = new AuctionItem();
			item.itemId = packet.readLong();
			item.count = packet.readByte();
			item.imageId = packet.readByte();
			item.description = packet.readString();
			// The & 0xFF reads the image id as unsigned, so a byte of -1 loads file 255 rather
			// than a negative name.
			item.image = ImageStore.loadDrawing(new StringBuffer().append("/image/item/")
					.append(item.imageId & 0xFF).append(".png").toString());
			item.kind = packet.readByte();
			item.unitPrice = packet.readInt();
			if (item.kind == 2) {
				item.damaged = packet.readBoolean();
			}
			items[i] = item;
			++i;
		}
		resetPaging(items);
		// Clearing the flag re-enables the handlers that return early while a reply is awaited.
		BattleController.awaitingReply = false;
	}

	/**
	 * Shows a message for result codes 0 to 3. Only code 1 also carries data: an id, then, for
	 * every entry with that id, a new int count. A count of zero empties the slot.
	 */
	public final void readPurchaseResult(Packet packet) {
		byte resultCode = packet.readByte();
		if (resultCode == 0) {
			controller.messageBox.show(null,
					"Полка Ошибка: Не удается найти потребления товаров!",
					(byte) 19);
		} else if (resultCode == 1) {
			controller.messageBox.show(null, "Пункт был добавлен в наш успех!",
					(byte) 19);
			long purchasedId = packet.readLong();
			int i = 0;
			while (i < items.length) {
				if (items[i] != null && items[i].itemId == purchasedId) {
					// One int is read for each matching entry, and the cast keeps only the low 8
					// bits: a count of 300 would be stored as 44.
					items[i].count = (byte) packet.readInt();
					if (items[i].count == 0) {
						items[i] = null;
					}
				}
				++i;
			}
		} else if (resultCode == 2) {
			controller.messageBox
					.show(null,
							"Полка Failed: Taobao склад заполнен, пожалуйста, будьте терпеливы!",
							(byte) 19);
		} else if (resultCode == 3) {
			controller.messageBox
					.show(null,
							"Полка Ошибка: не хватает средств, чтобы оплатить услуги по хранению на аукцион!",
							(byte) 19);
		}
		// The wait flag clears and the form closes for every result code, failures included.
		BattleController.awaitingReply = false;
		dialogOpen = false;
	}

	/**
	 * Parses the player's listings: a short count, then per entry the id, description, image id,
	 * count, stock, kind, price and remaining value. This field order differs from the other
	 * readers, and drawShelf shows stock, price and remaining value as its three columns.
	 */
	public final void readShelfItems(Packet packet) {
		short count = packet.readShort();
		shelfItems = new AuctionItem[count];
		int i = 0;
		while (i < count) {
			AuctionItem item = new AuctionItem();
			item.itemId = packet.readLong();
			item.description = packet.readString();
			item.imageId = packet.readByte();
			item.count = packet.readByte();
			item.image = ImageStore.loadDrawing(new StringBuffer().append("/image/item/")
					.append(item.imageId & 0xFF).append(".png").toString());
			item.stock = packet.readShort();
			item.kind = packet.readByte();
			item.price = packet.readInt();
			item.remaining = packet.readByte();
			shelfItems[i] = item;
			++i;
		}
		pageOffset = 0;
		// The page count is fixed here at 5 on the narrow layout and 4 on the wide one, not
		// derived from count.
		pageCount = wideLayout ? 4 : 5;
		BattleController.awaitingReply = false;
	}

	/**
	 * On result code 1 it removes the first listing whose id equals that of
	 * shelfItems[selectedIndex], so the cursor must still be on the removed row when the reply
	 * arrives. Codes 0 and 2 only show a message.
	 */
	public final void readShelfRemoveResult(Packet packet) {
		byte resultCode = packet.readByte();
		if (resultCode == 0) {
			controller.messageBox
					.show(null,
							"Готовые компании, не удалось найти потребления товаров",
							(byte) 19);
		} else if (resultCode == 1) {
			controller.messageBox.show(null, "Успех шельфа", (byte) 19);
			// selectedIndex must address a non-null slot here, or the dereference fails.
			long removedId = shelfItems[selectedIndex].itemId;
			AuctionScreen screen = this;
			int i = 0;
			while (i < screen.shelfItems.length) {
				if (screen.shelfItems[i] != null
						&& screen.shelfItems[i].itemId == removedId) {
					screen.shelfItems[i] = null;
					break;
				}
				++i;
			}
		} else if (resultCode == 2) {
			controller.messageBox
					.show(null, "Полка Failed, рюкзак", (byte) 19);
		}
		BattleController.awaitingReply = false;
	}

	/**
	 * Parses market listings for categoryIndex. Entries in categories 0 and 1 become kind 2, which
	 * enables the two-part bottom bar, its pointer buttons and sendBuyRequest; the other
	 * categories give kind 0.
	 */
	public final void readAuctionItems(Packet packet) {
		short count = packet.readShort();
		items = new AuctionItem[count];
		int i = 0;
		while (i < count) {
			AuctionItem item = new AuctionItem();
			item.itemId = packet.readLong();
			// Entries in the first two categories carry an extra 1-based colour byte before the
			// name. It is stored 0-based and later indexes Layout.colors.
			if (categoryIndex == 0 || categoryIndex == 1) {
				item.colorIndex = (byte) (packet.readByte() - 1);
				item.kind = 2;
			} else {
				item.kind = 0;
			}
			item.name = packet.readString();
			item.imageId = packet.readByte();
			item.image = ImageStore.loadDrawing(new StringBuffer().append("/image/item/").append(item.imageId & 0xFF).append(".png").toString());
			item.count = packet.readByte();
			// price is shown in the buy dialog and sent by handleAuctionKey; unitPrice plus one
			// prefills the bid prompt in handleShelfKey.
			item.price = packet.readInt();
			item.unitPrice = packet.readInt();
			item.description = packet.readString();
			// Each entry keeps its own highest bidder. handleShelfKey compares the selected one's
			// with the player id.
			item.highestBidder = packet.readLong();
			items[i] = item;
			++i;
		}
		// The shared items array and page state are reused, so switching category always starts on
		// page 1.
		resetPaging(items);
		BattleController.awaitingReply = false;
	}

	/**
	 * Codes 0 and 2 to 5 only show a message and leave the dialog open. Code 1 closes it and, when
	 * actionType is 0, removes the first entry whose id equals the selected one.
	 */
	public final void readAuctionBidResult(Packet packet) {
		byte resultCode = packet.readByte();
		if (resultCode == 0) {
			controller.messageBox.show(null, "Аукцион не удается!", (byte) 19);
		} else if (resultCode == 1) {
			controller.messageBox.show(null, "Аукцион успех!", (byte) 19);
			if (actionType == 0) {
				// selectedIndex is used unchecked, so it must still point at the bought entry.
				long itemId = items[selectedIndex].itemId;
				AuctionScreen screen = this;
				int i = 0;
				while (i < screen.items.length) {
					if (screen.items[i] != null
							&& screen.items[i].itemId ==itemId) {
						screen.items[i] = null;
						break;
					}
					++i;
				}
			}
			itemDialogOpen = false;
		} else if (resultCode == 2) {
			controller.messageBox
					.show(null, "Не хватает средств на рюкзаке аукцион!",
							(byte) 19);
		} else if (resultCode == 3) {
			controller.messageBox
					.show(null,
							"Не могут купить свои собственные пункты полках магазинов!",
							(byte) 19);
		} else if (resultCode == 4) {
			controller.messageBox
					.show(null,
							"Не может быть меньше, чем самая высокая аукционная цена",
							(byte) 19);
		} else if (resultCode == 5) {
			controller.messageBox
					.show(null,
							"Этот пункт не может ставка аукциона, аукционная цена может быть только один!",
							(byte) 19);
		}
		BattleController.awaitingReply = false;
	}

	/**
	 * Replaces the selected market entry's description with server text; selectedIndex must still
	 * address a non-null entry.
	 */
	public final void readItemPrice(Packet packet) {
		items[selectedIndex].description = packet.readString();
		BattleController.awaitingReply = false;
	}

	/**
	 * Writes the received text into the selected entry of the list that the current flow shows:
	 * shelfItems for menu 0, items for menu 1. For any other menuIndex nothing is read from the
	 * packet.
	 */
	public final void readPriceUpdate(Packet packet) {
		if (menuIndex == 0) {
			shelfItems[selectedIndex].description = packet.readString();
		} else if (menuIndex == 1) {
			items[selectedIndex].description = packet.readString();
		}
		BattleController.awaitingReply = false;
	}

	/**
	 * Input for the buy dialog. Confirm sends request 10917 with the entry id, a zero byte and the
	 * listed price, then waits while the dialog stays open. Back changes to state 62 and closes
	 * the dialog at once.
	 */
	private void handleAuctionKey(int key) {
		if (BattleController.awaitingReply) {
			return;
		}
		switch (key) {
		case -6:
		case -5:
			Packet packet = GameController.newPacket(10917);
			packet.writeLong(items[selectedIndex].itemId);
			packet.writeByte((byte) 0);
			packet.writeInt(items[selectedIndex].price);
			GameScreen.getInstance().game.send(packet);
			BattleController.awaitingReply = true;
			break;
		case -7:
			controller.changeState((byte) 62);
			itemDialogOpen = false;
			break;
		}
	}

	/**
	 * Edits the listing form: -6 and -5 pick a duration or submit, -8 and 35 delete the last
	 * character of the focused text field, -1 and -2 move focus, 48 to 57 (the MIDP codes of keys
	 * '0' to '9') append a digit, and -7 closes the form.
	 */
	private void handleFormKey(int key) {
		if (BattleController.awaitingReply) {
			return;
		}
		switch (key) {
		case -6:
		case -5:
			// On a duration row the first press makes that option the only one selected; pressing
			// the already selected option submits, as any press on a text field does.
			if (fieldIndex > 2) {
				if (!durationFlags[fieldIndex - 3]) {
					int i = 0;
					while (i < 3) {
						durationFlags[i] = false;
						++i;
					}
					durationFlags[fieldIndex - 3] = true;
				} else {
					submitSale();
				}
			} else {
				submitSale();
			}
			break;
		case -8:
		case 35:
			if (fieldIndex == 0) {
				// The length is taken from the trimmed text; the fields are stored trimmed, so
				// cutting the original string at that length drops its last character.
				int length = quantityText.trim().length();
				if (length > 0) {
					quantityText = quantityText.substring(0, length - 1);
				}
			} else if (fieldIndex == 1) {
				int length = priceText.trim().length();
				if (length > 0) {
					priceText = priceText.substring(0, length - 1);
				}
			} else if (fieldIndex == 2) {
				int length = startPriceText.trim().length();
				if (length > 0) {
					startPriceText = startPriceText.substring(0, length - 1);
				}
			}
			break;
		case -7:
			controller.changeState((byte) 62);
			dialogOpen = false;
			break;
		case -2:
			if (fieldIndex < formLabels.length - 1) {
				fieldIndex++;
			}
			break;
		case -1:
			if (fieldIndex > 0) {
				fieldIndex--;
			}
			break;
		case 48:
			// A zero is appended to the quantity only if the result stays at or below 99 and is
			// above zero, which refuses a leading zero: blank plus '0' parses as 0. Example: '9'
			// becomes '90', but '10' would give 100 and is ignored.
			if (fieldIndex == 0) {
				if ((Integer.parseInt(new StringBuffer().append(quantityText.trim())
						.append(key - 48).toString()) <= 99)
						&& (Integer.parseInt(new StringBuffer().append(
								quantityText.trim()).append("0").toString()) > 0)) {
					quantityText =
							new StringBuffer().append(quantityText.trim())
									.append("0").toString();
				}
			} else if (fieldIndex == 1) {
				// For the two prices a zero is refused only as the first character. The
				// 9-character cap keeps every value at or below 999,999,999, inside the int range
				// of parseInt.
				if (priceText.trim().length() < 9
						&& (Integer.parseInt(new StringBuffer().append(priceText.trim())
								.append("0").toString()) > 0)) {
					priceText = new StringBuffer().append(priceText.trim())
							.append("0").toString();
				}
			} else if (fieldIndex == 2) {
				if (startPriceText.trim().length() < 9
						&& (Integer.parseInt(new StringBuffer().append(
								startPriceText.trim()).append("0").toString()) > 0)) {
					startPriceText = new StringBuffer().append(
							startPriceText.trim()).append("0").toString();
				}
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
		case 57:
			// Digits 1 to 9 are accepted for the quantity only while the new number stays at or
			// below 99: '9' plus '9' gives 99 and is kept, '12' plus '3' gives 123 and is ignored.
			if (fieldIndex == 0) {
				if (Integer.parseInt(new StringBuffer().append(quantityText.trim())
						.append(key - 48).toString()) <= 99) {
					quantityText =
							new StringBuffer().append(quantityText.trim()).append(
									key - 48).toString();
				}
			} else if (fieldIndex == 1) {
				// Prices have only the length cap, so they can reach nine digits.
				if (priceText.trim().length() < 9) {
					priceText = new StringBuffer().append(priceText.trim())
							.append(key - 48).toString();
				}
			} else if (fieldIndex == 2) {
				if (startPriceText.trim().length() < 9) {
					startPriceText = new StringBuffer().append(
							startPriceText.trim()).append(key - 48).toString();
				}
			}
			break;
		}
	}

	/**
	 * Validates the form in a fixed order and stops at the first failure with a message: quantity
	 * present, quantity not above the entry's count, at least one price present, a buy-now price
	 * not below quantity times unit price and not zero, and a start price not below that same
	 * market value. It then computes the fee and either reports lacking funds or shows a message
	 * of type 51 quoting the fee; it sends nothing itself.
	 */
	private void submitSale() {
		if (quantityText != null && quantityText.equals("")) {
			controller.messageBox.show(null,
					"Количество предметов, не может быть пустым!", (byte) 19);
			return;
		}
		// Byte.parseByte suffices because keyboard entry caps the quantity at 99.
		if (Byte.parseByte(quantityText.trim()) > items[selectedIndex].count) {
			controller.messageBox
					.show(null, new StringBuffer()
							.append("Количество не более, чем первоначальная сумма")
							.append(items[selectedIndex].count).append("!")
							.toString(), (byte) 19);
			return;
		}
		if (priceText != null && priceText.equals("")
				&& startPriceText != null && startPriceText.equals("")) {
			controller.messageBox
					.show(null,
							"Цена и начало ставка цены не могут быть пустыми!",
							(byte) 19);
			return;
		}
		// Example: quantity 3 and unit price 40 give a market value of 120, so a price of 100 is
		// rejected and 120 accepted.
		if (priceText != null
				&& !priceText.equals("")
				&& Integer.parseInt(priceText.trim()) < Byte
						.parseByte(quantityText.trim())
						* items[selectedIndex].unitPrice) {
			controller.messageBox.show(null,
					new StringBuffer()
							.append("По цене не ниже рыночной стоимости")
							.append(Byte.parseByte(quantityText.trim())
									* items[selectedIndex].unitPrice)
							.append("!").toString(), (byte) 19);
			return;
		}
		// A zero price gets past the market-value check only when quantity times unit price is 0
		// or less.
		if (priceText != null && !priceText.equals("")
				&& Integer.parseInt(priceText.trim()) == 0) {
			controller.messageBox.show(null, "Цена не может быть нулевым",
					(byte) 19);
			return;
		}
		if (startPriceText != null
				&& !startPriceText.equals("")
				&&
				Integer.parseInt(
						startPriceText.trim()) < Byte.parseByte(
								quantityText.trim()) * items[selectedIndex].unitPrice) {
			controller.messageBox
					.show(null, new StringBuffer()
							.append("Стартовая цена не может быть меньше, чем рыночная цена")
							.append(Byte.parseByte(quantityText.trim())
									* items[selectedIndex].unitPrice)
							.append("!").toString(), (byte) 19);
			return;
		}
		// storage fee: 2% of the market value, at least 1
		int fee =
				Byte.parseByte(quantityText.trim())
						* items[selectedIndex].unitPrice / 50;
		// Example: 3 × 40 = 120 and 120 / 50 = 2; 1 × 30 = 30 gives 0 by integer division and is
		// raised to 1.
		if (fee == 0) {
			fee = 1;
		}
		// The fee is compared with coins as read by the last readShopItems call.
		if (fee > coins) {
			controller.messageBox
					.show(null,
							"Рюкзак не хватает средств, чтобы оплатить расходы на хранение товаров полки!",
							(byte) 19);
		} else {
			controller.messageBox
					.show(null,
							new StringBuffer()
									.append("Обязательный оплатить услуги по хранению был добавлен в наш пунктам")
									.append(fee).append("Будь полках?")
									.toString(), (byte) 51);
		}
	}

	/**
	 * Sends request 10913 with the stored id, the quantity byte, the buy-now and start prices, a
	 * duration byte and the kind, in that order, then waits. A blank price goes out as 0.
	 * quantityText must hold a number, or Byte.parseByte throws before anything is sent.
	 */
	public final void submitAuction() {
		Packet packet = GameController.newPacket(10913);
		packet.writeLong(itemId);
		packet.writeByte(Byte.parseByte(quantityText.trim()));
		if (priceText == null || !priceText.equals("")) {
			packet.writeInt(Integer.parseInt(priceText.trim()));
		} else {
			packet.writeInt(0);
		}
		if (startPriceText == null || !startPriceText.equals("")) {
			packet.writeInt(Integer.parseInt(startPriceText.trim()));
		} else {
			packet.writeInt(0);
		}
		// The flags are tested in order, so the first true one decides the byte.
		if (durationFlags[0]) {
			packet.writeByte((byte) 1);
		} else if (durationFlags[1]) {
			packet.writeByte((byte) 8);
		} else if (durationFlags[2]) {
			packet.writeByte((byte) 12);
		}
		packet.writeByte(itemType);
		GameScreen.getInstance().game.send(packet);
		BattleController.awaitingReply = true;
	}

	/**
	 * Paints the goods grid for both flows: background, grid and description panels, empty cells,
	 * icons with damage and count overlays, the selected entry's description, cursor, page
	 * indicator and bottom bar, then the title of the current flow and, if open, the listing form
	 * or the buy dialog. It also recomputes selectedIndex and fills touch tables that are still
	 * null.
	 */
	public final void drawAuction(Graphics graphics) {
		graphics.setColor(5995907);
		graphics.fillRect(0, 0, GameScreen.getScreenWidth(),
				GameScreen.getScreenHeight());

		int topY = ImageStore.titleBlank.getHeight();
		int regionWidth = GameScreen.getScreenWidth();
		// The area below the title image and above the soft-key bar (its image height plus 6) is
		// split into the grid panel and the description panel.
		int regionHeight =
				GameScreen.getScreenHeight() - topY
						- (ImageStore.menuWord2.getHeight() + 6);

		// Grid panel height: narrow 74 + lineHeight + 22, wide 116 + lineHeight + 28; with
		// lineHeight 16 that gives 112 and 160.
		int gridHeight =
				wideLayout ? 116 + Layout.lineHeight + 4 + 24 : 74
						+ Layout.lineHeight + 2 + 20;

		Draw.drawPanel(0, topY, regionWidth, gridHeight,
				ImageStore.messageBlank, 0, 0,
				ImageStore.messageBlank.getWidth(),
				ImageStore.messageBlank.getHeight(), graphics);
		Draw.drawPanel(0, topY + gridHeight, regionWidth, regionHeight
				- gridHeight, ImageStore.messageBlank, 0, 0,
				ImageStore.messageBlank.getWidth(),
				ImageStore.messageBlank.getHeight(), graphics);

		int columns = wideLayout ? 9 : 8;
		int rows = wideLayout ? 4 : 3;
		boolean needInit = false;
		// netButtons lives on the controller and is shared with the shelf and menu views; it is
		// built here only when null, so its layout is that of the first view drawn after it was
		// cleared.
		if (controller.netButtons == null && GameScreen.hasPointerEvents) {
			controller.netButtons =
					new int[columns * rows][4];
			needInit = true;
		}

		int col;
		int row;
		for (col = 0; col < columns; ++col) {
			for (row = 0; row < rows; ++row) {
				// Cells are centred with an x offset of (width − columns × pitch) / 2. On a
				// 176-pixel screen the narrow grid gives (176 − 160) / 2 = 8, so column 3 starts
				// at x 68.
				Draw.drawRegion(col * (wideLayout ? 24 : 20)
						+ (regionWidth - columns * (wideLayout ? 24 : 20) >> 1),
						topY + row * (wideLayout ? 24 : 20)
								+ (wideLayout ? 10 : 7), ImageStore.itemBlank, 0, 0,
						wideLayout ? 20 : 18, wideLayout ? 20 : 18, graphics);
				if (needInit) {
					// Touch entries are stored column-major at col * rows + row; handlePointer
					// recovers the cell with i / rows and i % rows.
					controller.netButtons[col * rows + row][0] =
							col * (wideLayout ? 24 : 20)
									+ (regionWidth - columns
											* (wideLayout ? 24 : 20) >> 1);
					controller.netButtons[col * rows + row][1] = topY + row
							* (wideLayout ? 24 : 20)
							+ (wideLayout ? 10 : 7);
					controller.netButtons[col * rows + row][2] =
							wideLayout ? 20 : 18;
					controller.netButtons[col * rows + row][3] =
							wideLayout ? 20 : 18;
				}
			}
		}

		int itemColumns = wideLayout ? 9 : 8;
		int itemRows = wideLayout ? 4 : 3;
		// Entries fill a page row by row: on the narrow grid, index 27 on page 1 lands at column
		// 27 % 8 = 3 and row (27 % 24) / 8 = 0.
		int itemStart = pageOffset * itemColumns * itemRows;
		for (int i = itemStart; items != null && i < items.length
				&& i < itemStart + itemColumns * itemRows; ++i) {
			if (items[i] == null) {
				continue;
			}
			col = i % itemColumns;
			row = i % (itemColumns * itemRows) / itemColumns;
			Draw.drawRegion(col * (wideLayout ? 24 : 20)
					+ (regionWidth - itemColumns * (wideLayout ? 24 : 20) >> 1)
					+ 1
					+ (wideLayout ? 2 : 0),
					topY + row * (wideLayout ? 24 : 20)
							+ (wideLayout ? 10 : 7)
							+ (wideLayout ? 2 : 0), items[i].image, 0,
					0, items[i].image.getWidth(),
					items[i].image.getHeight(), graphics);
			// Damaged entries get the left half of the redItem image over their icon.
			if (items[i].damaged) {
				Draw.drawRegion(col * (wideLayout ? 24 : 20)
						+ (regionWidth
								- itemColumns * (wideLayout ? 24 : 20) >> 1) + 1
						+ (wideLayout ? 2 : 0),
						topY + row * (wideLayout ? 24 : 20)
								+ (wideLayout ? 10 : 7)
								+ (wideLayout ? 2 : 0), ImageStore.redItem, 0, 0,
						ImageStore.redItem.getWidth() >> 1,
						ImageStore.redItem.getHeight(), graphics);
			}
			// Counts are drawn with 5-pixel digit cells of no02 taken at x = 5 × digit, the tens
			// digit 10 pixels and the units digit 5 pixels left of the icon's right edge. A count
			// of 23 uses the cells at x 10 and x 15; counts of 0 or 1 draw nothing.
			if (items[i].count > 1) {
				if (items[i].count > 9) {
					Draw.drawRegion(col
							* (wideLayout ? 24 : 20)
							+ (regionWidth
									- itemColumns
									* (wideLayout ? 24 : 20) >> 1)
							+ 1
							+ items[i].image.getWidth() - 10
							+ (wideLayout ? 2 : 0), topY + row
							* (wideLayout ? 24 : 20) + (wideLayout ? 10 : 7)
							+ items[i].image.getHeight()
							- ImageStore.no02.getHeight()
							+ (wideLayout ? 2 : 0), ImageStore.no02, 5
							* (items[i].count / 10), 0, 5,
							ImageStore.no02.getHeight(), graphics);
				}
				Draw.drawRegion(col
						* (wideLayout ? 24 : 20)
						+ (regionWidth
								- itemColumns * (wideLayout ? 24 : 20) >> 1)
						+ 1
						+ items[i].image.getWidth()
						- 5
						+ (wideLayout ? 2 : 0), topY + row
						* (wideLayout ? 24 : 20) + (wideLayout ? 10 : 7)
						+ items[i].image.getHeight()
						- ImageStore.no02.getHeight()
						+ (wideLayout ? 2 : 0), ImageStore.no02, 5
						* (items[i].count % 10), 0, 5,
						ImageStore.no02.getHeight(), graphics);
			}
		}

		if (items != null) {
			// Same row-major formula as the drawing loop: narrow grid, page 1, row 0, column 3
			// gives 0 × 8 + 3 + 24 = 27.
			selectedIndex =
					cursorRow * columns + cursorColumn + pageOffset
							* (columns * rows);
			// The description panel stays empty when the cursor is past the end or on an emptied
			// slot.
			if (selectedIndex < items.length && items[selectedIndex] != null) {
				graphics.setColor(1326079);
				Draw.drawWrappedText(items[selectedIndex].description,
						0 + (wideLayout ? 14 : 9), topY + gridHeight
								+ (wideLayout ? 10 : 8), regionWidth
								- ((wideLayout ? 14 : 9) << 1), regionHeight
								- gridHeight - ((wideLayout ? 10 : 8) << 1),
						graphics);
			}
		}

		Draw.drawHighlight(cursorColumn * (wideLayout ? 24 : 20)
				+ (regionWidth - columns * (wideLayout ? 24 : 20) >> 1), topY
				+ cursorRow * (wideLayout ? 24 : 20)
				+ (wideLayout ? 10 : 7) - 1, wideLayout ? 20 : 18,
				wideLayout ? 20 : 18, graphics);

		// Right-aligned page indicator: the 1-based current page, then the no01 glyph cell at x 80
		// or 60 (the eleventh cell for 8- or 6-pixel glyphs), then the page count.
		Draw.drawNumber(pageOffset + 1, regionWidth - 18 - ((wideLayout ? 8 : 6) << 1),
				topY + gridHeight - (wideLayout ? 18 : 15), ImageStore.no01,
				wideLayout ? 8 : 6, graphics, 20);
		Draw.drawRegion(regionWidth - 18 - (wideLayout ? 8 : 6),
				topY + gridHeight - (wideLayout ? 18 : 15), ImageStore.no01,
				wideLayout ? 80 : 60, 0, wideLayout ? 8 : 6,
				wideLayout ? 12 : 9, graphics);
		Draw.drawNumber(pageCount, regionWidth - 18, topY + gridHeight
				- (wideLayout ? 18 : 15), ImageStore.no01,
				wideLayout ? 8 : 6, graphics, 20);

		// Kind-2 entries get a two-part bar, others a single icon; handlePointer applies the same
		// test to choose Layout.buttons 0 and 2 or button 1.
		if (items != null && selectedIndex < items.length
				&& items[selectedIndex] != null
				&& items[selectedIndex].kind == 2) {
			Draw.drawBarIcon(GameScreen.getScreenWidth() >> 1, 8, 24,
					graphics);
			Draw.drawBarIcon(GameScreen.getScreenWidth() >> 1, 5, 20,
					graphics);
		} else {
			Draw.drawBarIcon(GameScreen.getScreenWidth() >> 1, 5, 17,
					graphics);
		}
		if (BattleController.awaitingReply) {
			Draw.drawWaiting(null, graphics);
		}

		if (menuIndex == 0) {
			// The own-goods title also shows the coin total, right-aligned to x 150 on the wide
			// layout and 113 on the narrow one, with the money icon 2 pixels to its left.
			Draw.drawTitle("Rack Bag", 0, 0, graphics);
			Draw.drawRegion((wideLayout ? 150 : 113)
					- ImageStore.moneyIcon.getWidth() - 2,
					(wideLayout ? 15 : 12), ImageStore.moneyIcon, 0, 0,
					ImageStore.moneyIcon.getWidth(),
					ImageStore.moneyIcon.getHeight(), graphics);
			Draw.drawNumber(coins, wideLayout ? 150 : 113,
					(wideLayout ? 15 : 12), ImageStore.no01, wideLayout ? 8 : 6, graphics, 20);
			Draw.drawSoftKeys("OK",
					"Назад",
					graphics);
			if (dialogOpen) {
				Graphics g = graphics;
				AuctionScreen screen = this;
				int screenWidth = GameScreen.getScreenWidth();
				int screenHeight = GameScreen.getScreenHeight();

				// Tall enough for the six rows plus the button row at lineHeight − 2 each:
				// lineHeight 16 gives 17 + 14 × 7 = 115.
				int panelHeight =
						17 + (Layout.lineHeight - 2) * 7;
				int panelX = (screenWidth - 140) / 2;
				int panelY = (screenHeight - panelHeight) / 2 - 20;
				Draw.drawPanel(panelX, panelY, 140, panelHeight,
						ImageStore.messageBlank2, 0, 0,
						ImageStore.messageBlank2.getWidth(),
						ImageStore.messageBlank2.getHeight(), g);

				int currentY = panelY + 12;
				boolean hitsNeedInit = false;
				// Nine boxes: one per row, then OK, the delete icon and back, in the order
				// handlePointer tests them.
				if (screen.formHitBoxes == null && GameScreen.hasPointerEvents) {
					screen.formHitBoxes =
							new int[screen.formLabels.length + 3][4];
					hitsNeedInit = true;
				}

				int i = 0;
				while (i < screen.formLabels.length) {
					// Text rows: label at panelX + 22, value box 40 pixels further right and 68
					// wide. The touch box starts at the label, so it covers the label and most of
					// the value box.
					if (i < 3) {
						g.setColor(0);
						g.drawString(screen.formLabels[i], panelX + 6 + 16,
								currentY, 20);
						Draw.drawHighlight(panelX + 6 + 16 + 40, currentY, 68,
								Layout.lineHeight - 3, g);
						if (hitsNeedInit) {
							screen.formHitBoxes[i][0] = panelX + 6 + 16;
							screen.formHitBoxes[i][1] = currentY;
							screen.formHitBoxes[i][2] = 68;
							screen.formHitBoxes[i][3] = Layout.lineHeight
									- 3;
						}
						g.setColor(0);
						if (i == 0) {
							g.drawString(screen.quantityText.trim(),
									panelX + 6 + 16 + 40 + 1, currentY, 20);
						} else if (i == 1) {
							g.drawString(screen.priceText.trim(), panelX + 6
									+ 16 + 40 + 1, currentY, 20);
						} else if (i == 2) {
							g.drawString(screen.startPriceText.trim(), panelX
									+ 6 + 16 + 40 + 1, currentY, 20);
						}
					} else {
						// Duration rows draw the battle controller's image as a check box and lay
						// the select image over it when the row's flag is set.
						Draw.drawRegion(panelX + 6 + 16, currentY,
								screen.controller.battle.image, 0, 0,
								screen.controller.battle.image.getWidth(),
								screen.controller.battle.image.getHeight(), g);
						if (hitsNeedInit) {
							screen.formHitBoxes[i][0] = panelX + 6 + 16;
							screen.formHitBoxes[i][1] = currentY;
							screen.formHitBoxes[i][2] =
									screen.controller.battle.image.getWidth();
							screen.formHitBoxes[i][3] =
									screen.controller.battle.image.getHeight();
						}
						if (screen.durationFlags[i - 3]) {
							Draw.drawRegion(panelX + 6 + 16, currentY,
									screen.selectBlankImage, 0, 0,
									screen.selectBlankImage.getWidth(),
									screen.selectBlankImage.getHeight(), g);
						}
						g.setColor(0);
						g.drawString(screen.formLabels[i], panelX + 6 + 16
								+ screen.controller.battle.image.getWidth() + 2, currentY, 20);
					}
					if (i == screen.fieldIndex) {
						Draw.drawPointer(panelX + 6, currentY, g);
						g.setColor(0);
						// On even frames the focused text field is drawn again with a trailing '|'
						// over the plain text, which makes the cursor blink.
						if (GameScreen.frame % 2 == 0) {
							if (screen.fieldIndex == 0) {
								g.drawString(
										new StringBuffer().append(
												screen.quantityText.trim()).append("|").toString(),
										panelX + 6 + 16 + 40 + 1, currentY,
										20);
							} else if (screen.fieldIndex == 1) {
								g.drawString(
										new StringBuffer().append(
												screen.priceText.trim()).append("|").toString(),
										panelX + 6 + 16 + 40 + 1, currentY,
										20);
							} else if (screen.fieldIndex == 2) {
								g.drawString(
										new StringBuffer().append(
												screen.startPriceText.trim())
												.append("|").toString(), panelX + 6
												+ 16 + 40 + 1, currentY, 20);
							}
						}
					}
					currentY += Layout.lineHeight - 2;
					++i;
				}

				g.setColor(1326079);
				g.drawString("OK",
						panelX + 8, currentY,
						20);
				Draw.drawIconAt(
						panelX + 70, currentY, 4, 17, g);
				g.drawString(
						"Назад",
						panelX + 140 - 10, currentY, 24);
				if (hitsNeedInit) {
					screen.formHitBoxes[screen.formLabels.length][0] =
							panelX + 8;
					screen.formHitBoxes[screen.formLabels.length][1] =
							currentY;
					screen.formHitBoxes[screen.formLabels.length][2] = Layout.font.stringWidth("OK");
					screen.formHitBoxes[screen.formLabels.length][3] = Layout.lineHeight;
					// The delete box is centred on panelX + 70 with Layout.buttonWidth as its
					// width and deleteTaskIcon's height.
					screen.formHitBoxes[screen.formLabels.length + 1][0] = panelX
							+ 70 - (Layout.buttonWidth >> 1);
					screen.formHitBoxes[screen.formLabels.length + 1][1] =
							currentY;
					screen.formHitBoxes[screen.formLabels.length + 1][2] =
							Layout.buttonWidth;
					screen.formHitBoxes[screen.formLabels.length + 1][3] =
							ImageStore.deleteTaskIcon.getHeight();
					screen.formHitBoxes[screen.formLabels.length + 2][0] = panelX
							+ 140 - 10
							- Layout.font.stringWidth("Назад");
					screen.formHitBoxes[screen.formLabels.length + 2][1] =
							currentY;
					screen.formHitBoxes[screen.formLabels.length + 2][2] = Layout.font.stringWidth("Назад");
					screen.formHitBoxes[screen.formLabels.length + 2][3] = Layout.lineHeight;
				}

				// on-screen digit keypad for touch devices
				if (GameScreen.hasPointerEvents) {
					boolean keypadNeedInit = false;
					if (screen.keypadHitBoxes == null) {
						screen.keypadHitBoxes = new int[10][4];
						keypadNeedInit = true;
					}
					// A 150-pixel keypad strip, centred and placed 5 pixels above the soft-key
					// bar. Digits step 14 pixels (11 wide plus a 3-pixel gap) from x + 5, so digit
					// 9 ends at 5 + 126 + 11 = 142, inside the strip.
					int keypadX =
							GameScreen.getScreenWidth() - 150 >> 1;
							int keypadY =
									GameScreen.getScreenHeight()
									- ImageStore.menuWord2.getHeight() - 6 -5
								- 27;
					Draw.drawPanel(keypadX, keypadY, 150, 27,
							ImageStore.menuBlank, 0, 0,
							ImageStore.menuBlank.getWidth(),
							ImageStore.menuBlank.getHeight(), g);
					int digit = 0;
					while (digit < 10) {
						Draw.drawRegion(keypadX + digit * 3 + digit * 11 + 5, keypadY + 5, screen.damageImage, digit * 11, 0, 11, 16, g);
						if (keypadNeedInit) {
							screen.keypadHitBoxes[digit][0] =
									keypadX + digit * 3 + digit * 11
											+ 5;
							screen.keypadHitBoxes[digit][1] =
									keypadY + 5;
							screen.keypadHitBoxes[digit][2] =
									11;
							screen.keypadHitBoxes[digit][3] =
									16;
						}
						++digit;
					}
				}

				if (BattleController.awaitingReply) {
					Draw.drawWaiting(null, g);
				}
				return;
			}
		} else if (menuIndex == 1) {
			Draw.drawTitle("Taobao", 0, 0, graphics);
			Draw.drawSoftKeys("Меню",
					"Назад",
					graphics);
			if (itemDialogOpen) {
				Graphics g = graphics;
				AuctionScreen screen = this;
				int screenWidth = GameScreen.getScreenWidth();
				int screenHeight = GameScreen.getScreenHeight();

				// Fixed 140x72 panel centred on screen; the buttons sit 20 pixels above its bottom
				// edge.
				int panelWidth = 140;
				int panelHeight = 72;
				int panelX = (screenWidth - panelWidth) / 2;
				int panelY = (screenHeight - panelHeight) / 2;
				Draw.drawPanel(panelX, panelY, panelWidth, panelHeight,
						ImageStore.messageBlank, 0, 0,
						ImageStore.messageBlank.getWidth(),
						ImageStore.messageBlank.getHeight(), g);

				Draw.drawRegion(panelX + 10, panelY + 10,
						screen.items[screen.selectedIndex].image, 0, 0,
						screen.items[screen.selectedIndex].image.getWidth(),
						screen.items[screen.selectedIndex].image.getHeight(), g);

				int leftTextY = panelY + 10;
				g.setColor(Layout.colors[screen.items[screen.selectedIndex].colorIndex]);
				g.drawString(
						screen.items[screen.selectedIndex].name,
						panelX + 10
								+ screen.items[screen.selectedIndex].image.getWidth() + 5, leftTextY, 20);
				// The price line goes below the icon, so a taller icon pushes it down.
				g.setColor(592137);
				g.drawString(
						new StringBuffer().append("1 Цена:")
								.append(screen.items[screen.selectedIndex].price)
								.append("Золото").toString(),
						panelX + 10,
						leftTextY
								+ screen.items[screen.selectedIndex].image.getHeight() + 5, 20);

				int buttonY = panelY + panelHeight - 20;
				g.setColor(1326079);
				g.drawString(
						"OK",
						panelX + 15, buttonY,
						20);
				g.drawString(
						"Назад",
						panelX + panelWidth - 15, buttonY,
						24);

				// Built once, for the first dialog position; the panel size is fixed, so the boxes
				// stay valid as long as the screen size does.
				if (screen.dialogHitBoxes == null && GameScreen.hasPointerEvents) {
					screen.dialogHitBoxes = new int[2][4];
					screen.dialogHitBoxes[0][0] = panelX + 15;
					screen.dialogHitBoxes[0][1] = buttonY;
					screen.dialogHitBoxes[0][2] = Layout.font.stringWidth("OK");
					screen.dialogHitBoxes[0][3] = Layout.lineHeight;
					screen.dialogHitBoxes[1][0] = panelX + panelWidth - 15
							- Layout.font.stringWidth("Назад");
					screen.dialogHitBoxes[1][1] = buttonY;
					screen.dialogHitBoxes[1][2] = Layout.font.stringWidth("Назад");
					screen.dialogHitBoxes[1][3] = Layout.lineHeight;
				}
				if (BattleController.awaitingReply) {
					Draw.drawWaiting(null, g);
				}
			}
			if (getInput().isVisible()) {
				getInput().paint(graphics);
			}
		}
	}

	/**
	 * Routes a touch to the number input when it is visible, otherwise to the form, the buy dialog
	 * or the grid. On the form, touching an unfocused row focuses it and touching the focused row
	 * acts as confirm; the last three boxes map to confirm, delete (35) and back.
	 */
	public final void handlePointer(int x, int y) {
		if (BattleController.awaitingReply) {
			return;
		}
		if (!getInput().isVisible()) {
			if (dialogOpen) {
				int py = y;
				int px = x;
				AuctionScreen screen = this;
				int i = 0;
				while (i < screen.formHitBoxes.length) {
					if (Draw.inRect(px, py, screen.formHitBoxes[i][0],
							screen.formHitBoxes[i][1], screen.formHitBoxes[i][2],
							screen.formHitBoxes[i][3])) {
						if (i < screen.formHitBoxes.length - 3) {
							if (screen.fieldIndex == i) {
								screen.handleFormKey(-6);
							} else {
								screen.fieldIndex = i;
							}
						} else if (i == screen.formHitBoxes.length - 3) {
							screen.handleFormKey(-6);
						} else if (i == screen.formHitBoxes.length - 2) {
							screen.handleFormKey(35);
						} else if (i == screen.formHitBoxes.length - 1) {
							screen.handleFormKey(-7);
						}
						break;
					}
					++i;
				}
				i = 0;
				// The keypad loop runs after the form loop whether or not a form box was hit;
				// keypad digit i becomes key 48 + i.
				while (screen.keypadHitBoxes != null
						&& i < screen.keypadHitBoxes.length) {
					if (!Draw.inRect(px, py,
							screen.keypadHitBoxes[i][0], screen.keypadHitBoxes[i][1],
							screen.keypadHitBoxes[i][2], screen.keypadHitBoxes[i][3])) {
						++i;
					} else {
						switch (i) {
						case 0:
							screen.handleFormKey(48);
							break;
						case 1:
							screen.handleFormKey(49);
							break;
						case 2:
							screen.handleFormKey(50);
							break;
						case 3:
							screen.handleFormKey(51);
							break;
						case 4:
							screen.handleFormKey(52);
							break;
						case 5:
							screen.handleFormKey(53);
							break;
						case 6:
							screen.handleFormKey(54);
							break;
						case 7:
							screen.handleFormKey(55);
							break;
						case 8:
							screen.handleFormKey(56);
							break;
						case 9:
							screen.handleFormKey(57);
							break;
						default:
							break;
						}
						break;
					}
				}
			} else if (itemDialogOpen) {
				int py = y;
				int px = x;
				AuctionScreen screen = this;
				if (!BattleController.awaitingReply) {
					int i = 0;
					while (i < screen.dialogHitBoxes.length) {
						if (Draw.inRect(px, py, screen.dialogHitBoxes[i][0],
								screen.dialogHitBoxes[i][1], screen.dialogHitBoxes[i][2],
								screen.dialogHitBoxes[i][3])) {
							if (i == 0) {
								screen.handleAuctionKey(-6);
							} else if (i == 1) {
								screen.handleAuctionKey(-7);
							}
							break;
						}
						++i;
					}
				}
			} else {
				// The bottom-bar buttons are tested first and return at once, so a touch on them
				// never reaches the grid cells.
				if (items != null && selectedIndex < items.length
						&& items[selectedIndex] != null
						&& items[selectedIndex].kind == 2) {
					if (Draw.inRect(x, y,
							Layout.buttons[0][0], Layout.buttons[0][1],
							Layout.buttons[0][2], Layout.buttons[0][3])) {
						handleKey(42);
						return;
					}
					if (Draw.inRect(x, y,
							Layout.buttons[2][0], Layout.buttons[2][1],
							Layout.buttons[2][2], Layout.buttons[2][3])) {
						handleKey(35);
						return;
					}
				} else if (Draw.inRect(x, y,
						Layout.buttons[1][0], Layout.buttons[1][1],
						Layout.buttons[1][2], Layout.buttons[1][3])) {
					handleKey(35);
					return;
				}
				int i = 0;
				// Tapping the cell under the cursor confirms; tapping any other cell only moves
				// the cursor. Narrow example: i = 7 gives column 7 / 3 = 2 and row 7 % 3 = 1.
				while (i < controller.netButtons.length) {
					if (Draw.inRect(x, y, controller.netButtons[i][0],
							controller.netButtons[i][1], controller.netButtons[i][2],
							controller.netButtons[i][3])) {
						if (cursorColumn == i / (wideLayout ? 4 : 3)
								&& cursorRow == i % (wideLayout ? 4 : 3)) {
							handleKey(-6);
						} else {
							cursorColumn = i / (wideLayout ? 4 : 3);
							cursorRow = i % (wideLayout ? 4 : 3);
						}
						break;
					}
					++i;
				}
			}
		} else {
			getInput().handlePointer(x, y);
		}
	}

	/**
	 * Key input for the grid when no dialog or number input is open: confirm, four wrapping arrow
	 * keys, 35 to turn pages, 42 to send a request for the selected entry, and -7 to leave.
	 */
	public final void handleKey(int key) {
		if (BattleController.awaitingReply) {
			return;
		}
		if (!getInput().isVisible()) {
			if (dialogOpen) {
				handleFormKey(key);
			} else if (itemDialogOpen) {
				handleAuctionKey(key);
			} else {
				switch (key) {
				case -6:
				case -5:
					if (menuIndex == 0) {
						// Damaged entries cannot be listed; a message asks for repair and the form
						// stays closed.
						if (selectedIndex < items.length
								&& items[selectedIndex] != null
								&& items[selectedIndex].damaged) {
							controller.messageBox
									.show(null,
											"Пожалуйста, ремонт поврежденного имущества после аукциона закончена",
											(byte) 19);
							return;
						}
						if (selectedIndex < items.length
								&& items[selectedIndex] != null) {
							// The form opens prefilled with the full count, its market value as
							// the buy-now price, a blank start price and the first duration: count
							// 5 at unit price 20 gives price text '100'.
							dialogOpen = true;
							itemId = items[selectedIndex].itemId;
							itemType = items[selectedIndex].kind;
							quantityText =
									new StringBuffer().append(
											items[selectedIndex].count)
											.toString();
							priceText =
									new StringBuffer().append(
											items[selectedIndex].count
													* items[selectedIndex].unitPrice).toString();
							startPriceText = "";
							durationFlags[0] = true;
							durationFlags[1] = false;
							durationFlags[2] = false;
						}
					} else if (menuIndex == 1) {
						if (selectedIndex < items.length
								&& items[selectedIndex] != null) {
							// In the market flow confirm shows a two-choice overlay of type 30
							// instead of acting at once.
							GameScreen.getInstance().overlay.show(
									new String[] { "(1) цены",
											"(2) аукцион" }, (byte) 30,
									false, true);
						}
					}
					break;
				case -4:
					// Left and right wrap around: moving left from column 0 on the narrow grid
					// gives (0 + 8 − 1) % 8 = 7.
					cursorColumn =
							(cursorColumn + 1)
									% (wideLayout ? 9 : 8);
					break;
				case -3:
					cursorColumn =
							(cursorColumn + (wideLayout ? 9 : 8) - 1)
									% (wideLayout ? 9 : 8);
					break;
				case -2:
					cursorRow =
							(cursorRow + 1)
									% (wideLayout ? 4 : 3);
					break;
				case -1:
					cursorRow =
							(cursorRow + (wideLayout ? 4 : 3) - 1)
									% (wideLayout ? 4 : 3);
					break;
				case 35:
					// Turning past the last page returns to page 0.
					pageOffset = (pageOffset + 1) % pageCount;
					break;
				case 42:
					if (menuIndex == 0) {
						// Own-goods flow: request 10717 goes out once per kind-2 entry, because
						// purchaseSent stays set until the list is replaced by a new reply.
						AuctionItem[] arr = items;
						AuctionScreen screen = this;
						if (selectedIndex < arr.length
								&& arr[screen.selectedIndex] != null
								&&
								arr[screen.selectedIndex].kind == 2
								&& !arr[
										screen.selectedIndex
									].purchaseSent) {
							Packet packet = GameController.newPacket(10717);
							packet.writeLong(
									arr[screen.selectedIndex].itemId);
							GameScreen.getInstance().game.send(packet);
							BattleController.awaitingReply = true;
							arr[screen.selectedIndex].purchaseSent = true;
						}
					} else if (menuIndex == 1) {
						sendBuyRequest(items);
					}
					break;
				case -7:
					if (menuIndex == 0) {
						// Leaving the own-goods grid re-requests the list with 10912 and enters
						// state 60, the same step as confirming menu entry 0 in handleMainMenuKey.
						Packet packet = GameController.newPacket(10912);
						GameScreen.getInstance().game.send(packet);
						BattleController.awaitingReply = true;
						controller.changeState((byte) 60);
					} else if (menuIndex == 1) {
						controller.changeState((byte) 61);
					}
					// The grid is dropped on leaving, so the next view starts from a fresh reply.
					items = null;
					break;
				}
			}
		} else {
			getInput().handleKey(key);
		}
	}

	/**
	 * Acts on choice 0 or 1 for the selected market entry: 0 opens the buy dialog for a direct
	 * purchase, 1 opens the number input for a bid, prefilled with unitPrice + 1. It does not
	 * check awaitingReply.
	 */
	public final void handleShelfKey(int key) {
		switch (key) {
		case 0:
			actionType = 0;
			itemDialogOpen = true;
			break;
		case 1:
			actionType = 1;
			// A player already holding the highest bid gets a message, and no prompt opens.
			if (items[selectedIndex].highestBidder == controller.player.id) {
				controller.messageBox
						.show(null,
								"Вы уже, предложившему наивысшую цену, вы не можете продолжать ставку!",
								(byte) 19);
				break;
			}
			getInput().showWithNumber("Пожалуйста, введите цена:",
					(byte) 4, true, items[selectedIndex].unitPrice +
					1);
			break;
		}
	}

	/**
	 * Touch input for the shelf list. The bottom-bar buttons map to keys 42 and 35 for kind-2 rows
	 * and to 35 otherwise, as in handlePointer. Tapping the highlighted row confirms it; tapping
	 * another row selects it.
	 */
	public final void handleShelfPointer(int x, int y) {
		if (BattleController.awaitingReply) {
			return;
		}
		if (shelfItems != null && selectedIndex < shelfItems.length
				&&
				shelfItems[selectedIndex] != null &&
				shelfItems[selectedIndex].kind == 2) {
			if (Draw.inRect(x, y,
					Layout.buttons[0][0], Layout.buttons[0][1],
					Layout.buttons[0][2], Layout.buttons[0][3])) {
				handleCategoryKey(42);
				return;
			}
			if (Draw.inRect(x, y,
					Layout.buttons[2][0], Layout.buttons[2][1],
					Layout.buttons[2][2], Layout.buttons[2][3])) {
				handleCategoryKey(35);
				return;
			}
		} else if (Draw.inRect(x, y,
				Layout.buttons[1][0], Layout.buttons[1][1],
				Layout.buttons[1][2], Layout.buttons[1][3])) {
			handleCategoryKey(35);
			return;
		}
		int i = 0;
		while (i < controller.netButtons.length) {
			if (Draw.inRect(x, y, controller.netButtons[i][0],
					controller.netButtons[i][1], controller.netButtons[i][2],
					controller.netButtons[i][3])) {
				if (selectedRow == i) {
					handleCategoryKey(-6);
				} else {
					selectedRow = i;
				}
				break;
			}
			++i;
		}
	}

	/**
	 * Key handler for the shelf list. Confirm on an occupied row asks first with a message of type
	 * 43; on an empty row it sends request 10915, enters state 62 and resets the grid cursor. Back
	 * returns to state 59, and 42 sends a buy request for the selected listing.
	 */
	public final void handleCategoryKey(int key) {
		if (BattleController.awaitingReply) {
			return;
		}
		switch (key) {
		case -6:
		case -5:
			if (selectedIndex < shelfItems.length
					&& shelfItems[selectedIndex] != null) {
				controller.messageBox
						.show(null,
								"Пункты 2 баллов будет вычитаться из стоимости престижа шельфа, и стоит ли продолжать?",
								(byte) 43);
				return;
			}
			Packet packet = GameController.newPacket(10915);
			GameScreen.getInstance().game.send(packet);
			BattleController.awaitingReply = true;
			controller.changeState((byte) 62);
			cursorColumn = 0;
			cursorRow = 0;
			break;
		case -7:
			controller.changeState((byte) 59);
			break;
		case -2:
			// The row cursor moves down only while it is below 4 on the wide layout and 3 on the
			// narrow one.
			if (selectedRow < (wideLayout ? 4 : 3)) {
				selectedRow++;
			}
			break;
		case -1:
			if (selectedRow > 0) {
				selectedRow--;
			}
			break;
		case 35:
			// Same cyclic paging as the grid, using the fixed count set by readShelfItems.
			pageOffset = (pageOffset + 1) % pageCount;
			break;
		case 42:
			sendBuyRequest(shelfItems);
			break;
		}
	}

	/**
	 * Shared by both lists: request 10918 goes out with the selected id only for a kind-2 entry
	 * not yet requested, and the entry is then marked so a repeated press sends nothing.
	 */
	private void sendBuyRequest(AuctionItem[] entries) {
		if (selectedIndex < entries.length && entries[selectedIndex] != null
				&& entries[selectedIndex].kind == 2
				&& !entries[selectedIndex].purchaseSent) {
			Packet packet = GameController.newPacket(10918);
			packet.writeLong(entries[selectedIndex].itemId);
			GameScreen.getInstance().game.send(packet);
			BattleController.awaitingReply = true;
			entries[selectedIndex].purchaseSent = true;
		}
	}

	/**
	 * Paints the player's listings as rows with icon, stock, price and remaining value, the
	 * selected listing's description, the page indicator and soft keys whose left label depends on
	 * whether the selected row holds a listing. It also recomputes selectedIndex and fills
	 * netButtons with one box per row if still null.
	 */
	public final void drawShelf(Graphics graphics) {
		graphics.setColor(5995907);
		graphics.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen
				.getScreenHeight());
		Draw.drawTitle("Моя шельфа", 0, 0, graphics);

		int topY = ImageStore.titleBlank.getHeight();
		int regionWidth = GameScreen.getScreenWidth();
		int regionHeight =
				GameScreen.getScreenHeight() - topY
						- (ImageStore.menuWord2.getHeight() + 6);

		int gridHeight =
				wideLayout ? 116 + Layout.lineHeight + 4 + 24 : 74
						+ Layout.lineHeight + 2 + 20;

		Draw.drawPanel(0, topY, regionWidth, gridHeight,
				ImageStore.messageBlank, 0, 0,
				ImageStore.messageBlank.getWidth(),
				ImageStore.messageBlank.getHeight(), graphics);
		Draw.drawPanel(0, topY + gridHeight, regionWidth, regionHeight
				- gridHeight, ImageStore.messageBlank, 0, 0,
				ImageStore.messageBlank.getWidth(),
				ImageStore.messageBlank.getHeight(), graphics);

		graphics.setColor(592137);
		// Column headers sit at one fifth (+5), three fifths (centred, anchor 17) and four fifths
		// (+5) of the width; at 176 pixels that is x 40, 105 and 145.
		graphics.drawString("Просмотры",
				regionWidth / 5 + 5, topY + 3, 20);
		graphics.drawString("Высокий", regionWidth / 5 * 3,
				topY + 3, 17);
		graphics.drawString("Время",
				(regionWidth / 5 << 2) + 5, topY + 3,
				20);

		boolean needInit = false;
		if (controller.netButtons == null && GameScreen.hasPointerEvents) {
			controller.netButtons =
					new int[wideLayout ? 5 : 4][4];
			needInit = true;
		}

		// Empty row cells are drawn 17 pixels below the header line with the grid pitch, so row i
		// starts at topY + 19 + i × pitch.
		for (int i = 0; i < (wideLayout ? 5 : 4); ++i) {
			Draw.drawRegion(10, topY + 2 + 17
					+ i * (wideLayout ? 24 : 20), ImageStore.itemBlank,
					0, 0, wideLayout ? 20 : 18, wideLayout ? 20 : 18, graphics);
			if (needInit) {
				controller.netButtons[i][0] = 10;
				controller.netButtons[i][1] = topY + 2 + 17 + i
						* (wideLayout ? 24 : 20);
				controller.netButtons[i][2] = wideLayout ? 20 : 18;
				controller.netButtons[i][3] = wideLayout ? 20 : 18;
			}
			if (i == selectedRow) {
				Draw.drawHighlight(10, topY + 2 + 17 + i
						* (wideLayout ? 24 : 20),
						wideLayout ? 20 : 18, wideLayout ? 20 : 18, graphics);
			}
		}

		int itemRows = wideLayout ? 5 : 4;
		int itemStart = pageOffset * itemRows;
		for (int i = itemStart; shelfItems != null && i < shelfItems.length
				&& i < itemStart + itemRows; ++i) {
			if (shelfItems[i] == null) {
				continue;
			}
			int row = i % itemRows;
			// Icons are cut at a fixed 18x18 from the image's top-left corner.
			Draw.drawRegion(
					10
							+ (wideLayout ? 2 : 1), topY + 2
							+ 17 + row
							* (wideLayout ? 24 : 20) + (wideLayout ? 2 : 1), shelfItems[i].image, 0,
					0, 18, 18, graphics);
			if (shelfItems[i].count > 1) {
				if (shelfItems[i].count > 9) {
					Draw.drawRegion(
							10
									+ (wideLayout ? 2 : 1)
									+ (shelfItems[i].image.getWidth() - 10), topY + 2
									+ 17 + row
									* (wideLayout ? 24 : 20)
									+ (wideLayout ? 2 : 1)
									+ (shelfItems[i].image.getHeight() - ImageStore.no02
											.getHeight()), ImageStore.no02,
							5 * (shelfItems[i].count / 10), 0, 5,
							ImageStore.no02.getHeight(), graphics);
				}
				Draw.drawRegion(
						10
								+ (wideLayout ? 2 : 1)
								+ (shelfItems[i].image.getWidth() - 5), topY + 2
								+ 17 + row
								* (wideLayout ? 24 : 20)
								+ (wideLayout ? 2 : 1)
								+ (shelfItems[i].image.getHeight() - ImageStore.no02
										.getHeight()), ImageStore.no02, 5
										* (shelfItems[i].count % 10),
						0, 5, ImageStore.no02.getHeight(), graphics);
			}
			graphics.setColor(1326079);
			graphics.drawString(
					new StringBuffer()
							.append(shelfItems[i].stock)
							.toString(),
					regionWidth / 5 + 5, topY + 2 + 17 + row
							* (wideLayout ? 24 : 20), 20);
			graphics.drawString(new StringBuffer()
					.append(shelfItems[i].price).append("Золото").toString(),
					regionWidth / 5 * 3, topY + 2 + 17 + row
							* (wideLayout ? 24 : 20), 17);
			graphics.drawString(
					new StringBuffer()
							.append(shelfItems[i].remaining)
							.toString(),
					(regionWidth / 5 << 2) + 5, topY + 2 + 17 + row
							* (wideLayout ? 24 : 20), 20);
		}

		if (shelfItems != null) {
			// Narrow example: row 2 on page 1 gives 2 + 1 × 4 = 6.
			selectedIndex =
					selectedRow + pageOffset * (wideLayout ? 5 : 4);
			if (selectedIndex < shelfItems.length
					&& shelfItems[selectedIndex] != null) {
				graphics.setColor(1326079);
				Draw.drawWrappedText(shelfItems[selectedIndex].description,
						0 + (wideLayout ? 14 : 9), topY + gridHeight
								+ (wideLayout ? 10 : 8), regionWidth
								- ((wideLayout ? 14 : 9) << 1), regionHeight
								- gridHeight - ((wideLayout ? 10 : 8) << 1),
						graphics);
			}
		}

		Draw.drawNumber(pageOffset + 1, regionWidth - 18 - ((wideLayout ? 8 : 6) << 1),
				topY + gridHeight - (wideLayout ? 18 : 15), ImageStore.no01,
				wideLayout ? 8 : 6, graphics, 20);
		Draw.drawRegion(regionWidth - 18 - (wideLayout ? 8 : 6),
				topY + gridHeight - (wideLayout ? 18 : 15), ImageStore.no01,
				wideLayout ? 80 : 60, 0, wideLayout ? 8 : 6,
				wideLayout ? 12 : 9, graphics);
		Draw.drawNumber(pageCount, regionWidth - 18, topY + gridHeight
				- (wideLayout ? 18 : 15), ImageStore.no01,
				wideLayout ? 8 : 6, graphics, 20);
		// The soft-key label follows the same occupancy test as confirm in handleCategoryKey:
		// remove for a filled row, add for an empty one.
		if (selectedIndex < shelfItems.length
				&& shelfItems[selectedIndex] != null) {
			Draw.drawSoftKeys(
					"Удалить",
					"Назад",
					graphics);
		} else {
			Draw.drawSoftKeys("Добавить",
					"Назад",
					graphics);
		}
		if (shelfItems != null && selectedIndex < shelfItems.length
				&& shelfItems[selectedIndex] != null
				&& shelfItems[selectedIndex].kind == 2) {
			Draw.drawBarIcon(GameScreen.getScreenWidth() >> 1, 8, 24,
					graphics);
			Draw.drawBarIcon(GameScreen.getScreenWidth() >> 1, 5, 20,
					graphics);
		} else {
			Draw.drawBarIcon(GameScreen.getScreenWidth()/2, 5, 17,
					graphics);
		}
		if (BattleController.awaitingReply) {
			Draw.drawWaiting(null, graphics);
		}
	}

	/**
	 * Tapping the selected category confirms it through handleMenuKey(-6); any other tap only
	 * selects. It reads netButtons as the category layout that drawCategories builds.
	 */
	public final void handleCategoryPointer(int x, int y) {
		int i = 0;
		while (i < categories.length) {
			if (Draw.inRect(x, y, controller.netButtons[i][0],
					controller.netButtons[i][1], controller.netButtons[i][2],
					controller.netButtons[i][3])) {
				if (categoryIndex == i) {
					handleMenuKey(-6);
				} else {
					categoryIndex = i;
				}
				break;
			}
			++i;
		}
	}

	/**
	 * Category list keys: confirm sends request 10916 with the category byte, enters state 62 and
	 * puts the grid cursor at the origin; back returns to state 59; -1 and -2 move within the
	 * list.
	 */
	public final void handleMenuKey(int key) {
		switch (key) {
		case -6:
		case -5:
			Packet packet = GameController.newPacket(10916);
			packet.writeByte((byte) categoryIndex);
			GameScreen.getInstance().game.send(packet);
			BattleController.awaitingReply = true;
			controller.changeState((byte) 62);
			cursorColumn = 0;
			cursorRow = 0;
			break;
		case -7:
			controller.changeState((byte) 59);
			break;
		case -2:
			if (categoryIndex < categories.length - 1) {
				categoryIndex++;
			}
			break;
		case -1:
			if (categoryIndex > 0) {
				categoryIndex--;
			}
			break;
		// Keys 49 to 52 ('1' to '4') jump straight to a category without confirming it.
		case 49:
			categoryIndex = 0;
			break;
		case 50:
			categoryIndex = 1;
			break;
		case 51:
			categoryIndex = 2;
			break;
		case 52:
			categoryIndex = 3;
			break;
		}
	}

	/**
	 * Draws the title bar and the category list with highlight and pointer on the current entry,
	 * building netButtons with one box per category if it is still null.
	 */
	public final void drawCategories(Graphics graphics) {
		graphics.setColor(5995907);
		graphics.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen
				.getScreenHeight());

		int regionWidth = GameScreen.getScreenWidth();
		int titleHeight = Layout.lineHeight;
		int contentHeight =
				GameScreen.getScreenHeight() - titleHeight - (ImageStore.menuWord2.getHeight() + 6);

		Draw.drawPanel(0, 0, regionWidth, titleHeight,
				ImageStore.menuBlank, 0, 0,
				ImageStore.menuBlank.getWidth(),
				ImageStore.menuBlank.getHeight(), graphics);

		graphics.setColor(592137);
		graphics.drawString("Аукционист",
				7, 2, 20);

		Draw.drawPanel(0, titleHeight, regionWidth, contentHeight,
				ImageStore.messageBlank, 0, 0,
				ImageStore.messageBlank.getWidth(),
				ImageStore.messageBlank.getHeight(), graphics);

		boolean needInit = false;
		if (this.controller.netButtons == null && GameScreen.hasPointerEvents) {
			this.controller.netButtons =
					new int[categories.length][4];
			needInit = true;
		}

		int currentY = titleHeight + 12;
		// Highlights are lineHeight − 2 tall while rows step by lineHeight − 3, so neighbouring
		// touch boxes overlap by one pixel and the first box in the table wins.
		for (int i = 0; i < categories.length; ++i) {
			if (i == this.categoryIndex) {
				Draw.drawHighlight(21, currentY, regionWidth
						- 30, Layout.lineHeight - 2, graphics);
				Draw.drawPointer(6, currentY
						+ 3, graphics);
			}
			graphics.setColor(0);
			graphics.drawString(categories[i], 22,
					currentY, 20);
			if (needInit) {
				this.controller.netButtons[i][0] = 21;
				this.controller.netButtons[i][1] =
						currentY;
				this.controller.netButtons[i][2] = regionWidth
						- 30;
				this.controller.netButtons[i][3] = Layout.lineHeight - 2;
			}
			currentY += Layout.lineHeight - 3;
		}

		Draw.drawSoftKeys("Продолжить",  "Назад", graphics);
	}

	/**
	 * Same layout as drawCategories, for the two main menu entries.
	 */
	public final void drawMainMenu(Graphics graphics) {
		graphics.setColor(5995907);
		graphics.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen
				.getScreenHeight());

		int regionWidth = GameScreen.getScreenWidth();
		int titleHeight = Layout.lineHeight;
		int contentHeight =
				GameScreen.getScreenHeight() - titleHeight - (ImageStore.menuWord2.getHeight() + 6);

		Draw.drawPanel(0, 0, regionWidth, titleHeight,
				ImageStore.menuBlank, 0, 0,
				ImageStore.menuBlank.getWidth(),
				ImageStore.menuBlank.getHeight(), graphics);

		graphics.setColor(592137);
		graphics.drawString("Аукционист",
				7, 2, 20);

		Draw.drawPanel(0, titleHeight, regionWidth, contentHeight,
				ImageStore.messageBlank, 0, 0,
				ImageStore.messageBlank.getWidth(),
				ImageStore.messageBlank.getHeight(), graphics);

		boolean needInit = false;
		if (this.controller.netButtons == null && GameScreen.hasPointerEvents) {
			this.controller.netButtons =
					new int[menuItems.length][4];
			needInit = true;
		}

		int currentY = titleHeight + 12;
		for (int i = 0; i < menuItems.length; ++i) {
			if (i == menuIndex) {
				Draw.drawHighlight(21, currentY, regionWidth - 30,
						Layout.lineHeight - 2, graphics);
				Draw.drawPointer(6, currentY + 3,
						graphics);
			}
			graphics.setColor(0);
			graphics.drawString(menuItems[i], 22,
					currentY, 20);
			if (needInit) {
				this.controller.netButtons[i][0] = 21;
				this.controller.netButtons[i][1] =
						currentY;
				this.controller.netButtons[i][2] = regionWidth
						- 30;
				this.controller.netButtons[i][3] = Layout.lineHeight - 2;
			}
			currentY += Layout.lineHeight - 3;
		}

		Draw.drawSoftKeys("Продолжить",
				"Назад",
				graphics);
	}

	/**
	 * Tapping the selected entry confirms it through handleMainMenuKey(-6); any other tap only
	 * selects it.
	 */
	public final void handleMenuPointer(int x, int y) {
		int i = 0;
		while (i < menuItems.length) {
			if (Draw.inRect(x, y, controller.netButtons[i][0],
					controller.netButtons[i][1], controller.netButtons[i][2],
					controller.netButtons[i][3])) {
				if (menuIndex == i) {
					handleMainMenuKey(-6);
				} else {
					menuIndex = i;
				}
				break;
			}
			++i;
		}
	}

	/**
	 * Entry 0 requests the player's goods with 10912, waits and enters state 60; entry 1 enters
	 * state 61 with no request. Back returns to state 30 and clears the controller's reference to
	 * this screen.
	 */
	public final void handleMainMenuKey(int key) {
		switch (key) {
		case -6:
		case -5:
			if (menuIndex == 0) {
				Packet packet = GameController.newPacket(10912);
				GameScreen.getInstance().game.send(packet);
				BattleController.awaitingReply = true;
				controller.changeState((byte) 60);
			} else if (menuIndex == 1) {
				controller.changeState((byte) 61);
			}
			break;
		case -7:
			controller.changeState((byte) 30);
			controller.auctionScreen = null;
			break;
		case -2:
			if (menuIndex < menuItems.length - 1) {
				menuIndex++;
			}
			break;
		case -1:
			if (menuIndex > 0) {
				menuIndex--;
			}
			break;
		// Keys 49 and 50 ('1' and '2') select an entry without confirming it.
		case 49:
			menuIndex = 0;
			break;
		case 50:
			menuIndex = 1;
			break;
		}
	}
}
