/*
 * Shows a paged grid of stored items, 8 columns by 3 rows per page, for one of two modes, plus a
 * money slot under the grid, and exchanges packets with the server for each action. The
 * constructor and every request set the shared BattleController.awaitingReply flag, and each input
 * handler returns early while it is set. The load and result handlers parse replies, change the
 * local item array and amounts, and clear the flag. paint works out selectedIndex from the cursor
 * and page and fills the hit-rectangle tables that onPointerPressed reads, so a paint has to
 * happen before pointer input is handled. Keys move the cursor, change the page or open menus, and
 * the chosen entries come back through handleMenuCommand, handleActionCommand, showInputPrompt and
 * handleSpecialCommand.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WarehouseScreen {
   /**
    * Shared singleton used for state changes, the message box, the overlay menus and the network
    * connection.
    */
   GameScreen controller = GameScreen.getInstance();
   /**
    * Created lazily by getMenu. Read it through getMenu, which never returns null.
    */
   private NumberInputDialog menu = null;
   /**
    * Copied once when the screen is built. It picks between two sets of pixel sizes in paint, for
    * example a cell pitch of 27 instead of 20 and a slot size of 20 instead of 18.
    */
   private boolean wide = GameScreen.largeScreen;
   /**
    * True while the selection is on the money slot below the grid rather than on a grid cell. Down
    * from the last row sets it, and up clears it.
    */
   private boolean actionMode = false;
   /**
    * True while the amount popup is open. All key and pointer input then goes to handleTextInput.
    */
   private boolean inputMode = false;
   /**
    * Zero-based page. Key 35 cycles it modulo pageCount, so pageCount must stay at least 1.
    */
   private int pageIndex = 0;
   private int pageCount = 1;
   /**
    * Cursor inside the current page: column 0..7 and row 0..2.
    */
   private int cursorCol = 0;
   private int cursorRow = 0;
   /**
    * Recomputed in paint as row*8 + col + page*24. For example page 1, row 2, column 3 gives
    * 16+3+24 = 43. Handlers that run between paints use the last painted value.
    */
   private int selectedIndex = 0;
   /**
    * Popup labels drawn beside amounts[0] and amounts[1]; the index matches amounts.
    */
   private final String[] actionLabels = new String[]{"\u0421\u043a\u043b\u0430\u0434:", "\u0420\u044e\u043a\u0437\u0430\u043a:"};
   /**
    * Set by showInputPrompt. handleTextInput compares it with equals to choose which packet to
    * send.
    */
   private String promptText;
   /**
    * Digits typed in the popup, at most 9. The limit keeps Integer.parseInt below 2147483647,
    * since the largest value is 999999999.
    */
   private String inputText = "";
   /**
    * Drawn in the money slot. Its height also sets the slot's vertical position in paint.
    */
   private Image placeholderImage;
   /**
    * Slots in grid order. Removed entries become null instead of shifting, so the other items keep
    * their cells.
    */
   private Item2[] items;
   /**
    * amounts[0] is drawn beside the money slot and both appear in the popup. amounts[1] is set
    * only by loadWarehouse and by a successful popup transfer.
    */
   private int[] amounts = new int[2];
   /**
    * Last count sent by sendQuantity. onSellResult uses it to reduce the stack.
    */
   private int quantity;
   /**
    * Thirteen popup rectangles of {x, y, width, height}, filled in paint and read by
    * onPointerPressed.
    */
   private int[][] inputRegions;
   /**
    * Digit strip for the on-screen keypad, 11 pixels per digit. It is loaded only when pointer
    * events are available.
    */
   private Image damageImage;
   /**
    * 0 or 1 as passed to the constructor. It chooses the request, the title, the soft keys and the
    * menus.
    */
   private byte mode = -1;
   /**
    * Read first by loadBackpack. In mode 1 it decides which menu the fire key opens and whether
    * the left soft key is labelled.
    */
   private long role = 0L;
   /**
    * Value sent by handleSpecialCommand option 0. applyPendingAmount adds it to amounts[0].
    */
   private int pendingAmount = 0;

   /**
    * Loads the placeholder icon, requests the item list for the given mode,
    * waits for the reply and switches to state 76. With pointer events the
    * digit image for the amount input is loaded too.
    *
    * @param mode 0 for the warehouse, 1 for the other storage
    */
   public WarehouseScreen(byte mode) {
      this.mode = mode;
      // Needed before any paint, because its height positions the money slot.
      this.placeholderImage = ImageStore.loadDrawing("/image/item/0.png");
      // A nonzero mode sends the battle's endClock value with the request; mode 0 sends the
      // request with no body.
      if(this.mode != 0) {
         Packet pack;
         (pack = GameController.newPacket(10477)).writeInt(this.controller.battle.endClock);
         this.controller.game.send(pack);
      } else {
         Packet packet = GameController.newPacket(10719);
         GameScreen.getInstance().game.send(packet);
      }

      // Set before the state change so that paint shows the waiting overlay and input is ignored
      // until loadWarehouse or loadBackpack clears it.
      BattleController.awaitingReply = true;
      this.controller.changeState((byte)76);
      // The digit strip is only used by the touch keypad that paint draws inside the popup.
      if(GameScreen.hasPointerEvents) {
         this.damageImage = ImageStore.loadDrawing("/image/damage2.png");
      }

   }

   /**
    * Creates the dialog on first use and then returns the same instance on every call.
    */
   public final NumberInputDialog getMenu() {
      if(this.menu == null) {
         this.menu = new NumberInputDialog();
      }

      return this.menu;
   }

   /**
    * Reads the warehouse list: [byte page count] [byte item count], then per item
    * [long id] [byte count] [byte icon] [string description] [byte kind; kind 2 adds boolean marked],
    * then [int amounts[0]] [int amounts[1]]. Each icon is loaded from "/image/item/" + icon + ".png".
    *
    * @param packet the packet to parse
    */
   public final void loadWarehouse(Packet packet) {
      // In this layout the server sends the page count directly, unlike loadBackpack, which works
      // it out. pageIndex is not reset here.
      this.pageCount = packet.readByte();
      // Masking with 255 reads the count as 0..255. A raw byte above 127 would otherwise be
      // negative, and creating the array would throw NegativeArraySizeException.
      int count = packet.readByte() & 255;
      this.items = new Item2[count];

      for(int idx = 0; idx < count; ++idx) {
         Item2 item;
         (item = new Item2()).id = packet.readLong();
         item.count = packet.readByte();
         item.iconId = packet.readByte();
         // The icon byte is masked to form the file name, so a stored -1 loads
         // "/image/item/255.png" rather than a negative name.
         item.image = ImageStore.loadDrawing(new StringBuffer("/image/item/").append(item.iconId & 255).append(".png").toString());
         item.description = packet.readString();
         // Every item carries kind. The marked flag follows only when kind is 2, so this read
         // order must match the sender exactly.
         item.kind = packet.readByte();
         if(item.kind == 2) {
            item.marked = packet.readBoolean();
         }

         this.items[idx] = item;
      }

      // Both amounts follow the last item record.
      this.amounts[0] = packet.readInt();
      this.amounts[1] = packet.readInt();
      // Clearing the flag hides the waiting overlay and lets input through again.
      BattleController.awaitingReply = false;
   }

   /**
    * Reads the storage list: [long role] [byte item count], then per item
    * [long id] [byte count] [byte icon] [string description] [byte kind], then [int amounts[0]].
    * The page count is the item count over 24 slots, rounded up, at least 1.
    *
    * @param packet the packet to parse
    */
   public final void loadBackpack(Packet packet) {
      // In this layout the role comes before the item count.
      this.role = packet.readLong();
      int count = packet.readByte() & 255;
      this.items = new Item2[count];

      for(int idx = 0; idx < count; ++idx) {
         Item2 item;
         (item = new Item2()).id = packet.readLong();
         item.count = packet.readByte();
         item.iconId = packet.readByte();
         item.image = ImageStore.loadDrawing(new StringBuffer("/image/item/").append(item.iconId & 255).append(".png").toString());
         item.description = packet.readString();
         item.kind = packet.readByte();
         this.items[idx] = item;
      }

      // Only amounts[0] is sent here; amounts[1] keeps its earlier value.
      this.amounts[0] = packet.readInt();
      Item2[] list = this.items;
      WarehouseScreen self = this;
      // A fresh list always starts on the first page.
      this.pageIndex = 0;
      // Ceiling of count/24. For example 25 items give 1 plus 1 for the remainder, so 2 pages. 0
      // items give 0, which is raised to 1 so that the modulo in key 35 never divides by zero.
      self.pageCount = list.length / 24;
      if(list.length % 24 > 0) {
         self.pageCount++;
      }

      if(self.pageCount == 0) {
         self.pageCount = 1;
      }

      BattleController.awaitingReply = false;
   }

   /**
    * Adds the last value recorded by handleSpecialCommand. Each call adds it again, because
    * pendingAmount is not cleared here.
    */
   public final void applyPendingAmount() {
      this.amounts[0] += this.pendingAmount;
   }

   /**
    * Shows the expansion result; a success adds a page.
    *
    * @param packet upgrade result packet
    */
   public final void onExpandResult(Packet packet) {
      byte result;
      // 0 is success and 1 to 3 each show their own message. Any other code shows nothing but
      // still clears the wait flag.
      if((result = packet.readByte()) == 0) {
         this.controller.messageBox.show((String)null, "\u0420\u0430\u0441\u0448\u0438\u0440\u0435\u043d\u0438\u0435 \u0443\u0441\u043f\u0435\u0448\u043d\u043e!", (byte)19);
         // Only the local count grows; no new list is requested.
         this.pageCount++;
      } else if(result == 1) {
         this.controller.messageBox.show((String)null, "\u0421\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442 \u043d\u0438\u043a\u0430\u043a\u043e\u0433\u043e \u0440\u0430\u0441\u0448\u0438\u0440\u0435\u043d\u0438\u044f \u043f\u043e\u0442\u0440\u0435\u0431\u0438\u0442\u0435\u043b\u044c\u0441\u043a\u043e\u0433\u043e \u0442\u043e\u0432\u0430\u0440\u0430!", (byte)19);
      } else if(result == 2) {
         this.controller.messageBox.show((String)null, "\u0420\u0430\u0441\u0448\u0438\u0440\u0435\u043d\u0438\u0435 Failed!", (byte)19);
      } else if(result == 3) {
         this.controller.messageBox.show((String)null, "\u0420\u0430\u0441\u0448\u0438\u0440\u0435\u043d\u0438\u0435 \u0443\u0436\u0435 \u0434\u043e\u0441\u0442\u0438\u0433\u043b\u0438 \u043c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u043e\u0433\u043e \u0447\u0438\u0441\u043b\u0430 \u0441\u0442\u0440\u0430\u043d\u0438\u0446! \u041d\u0435 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u043f\u0440\u043e\u0434\u043b\u0435\u043d\u0430!", (byte)19);
      }

      BattleController.awaitingReply = false;
   }

   /**
    * Shows the result of a transfer into the warehouse; a success requests the list again.
    *
    * @param packet buy result packet
    */
   public final void onBuyResult(Packet packet) {
      byte result;
      // Codes 0 to 4 show a message and then clear the flag below. Only code 5 returns early.
      if((result = packet.readByte()) == 0) {
         this.controller.messageBox.show((String)null, "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e!", (byte)19);
      } else if(result == 1) {
         this.controller.messageBox.show((String)null, "\u041c\u0435\u043d\u044c\u0448\u0435, \u0447\u0435\u043c \u043a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u043f\u0443\u043d\u043a\u0442\u043e\u0432!", (byte)19);
      } else if(result == 2) {
         this.controller.messageBox.show((String)null, "\u041e\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0438\u0435 \u0434\u0435\u043d\u0435\u0433!", (byte)19);
      } else if(result == 3) {
         this.controller.messageBox.show((String)null, "\u0421\u043a\u043b\u0430\u0434 \u043f\u0443\u043d\u043a\u0442\u043e\u0432 \u043f\u043e\u043b\u043d\u043e\u0439!", (byte)19);
      } else if(result == 4) {
         this.controller.messageBox.show((String)null, "\u0421\u041a\u041b\u0410\u0414 \u043f\u043e\u043b\u043d\u0430\u044f \u0434\u0435\u043d\u0435\u0433!", (byte)19);
      } else if(result == 5) {
         this.controller.messageBox.show((String)null, "\u041e\u043f\u0435\u0440\u0430\u0446\u0438\u044f \u0443\u0441\u043f\u0435\u0448\u043d\u043e!", (byte)19);
         WarehouseScreen self = this;
         // On success, state 76 is entered again and the full list is requested again, the same
         // way the constructor does for mode 0.
         this.controller.changeState((byte)76);
         Packet reply = GameController.newPacket(10719);
         GameScreen.getInstance().game.send(reply);
         BattleController.awaitingReply = true;
         // The typed amount is used up, so the next popup starts empty.
         self.inputText = "";
         return; // the flag stays set until loadWarehouse clears it
      }

      BattleController.awaitingReply = false;
   }

   /**
    * Shows the result of a transfer into the backpack. A success moves the entered money
    * from amounts[0] to amounts[1], or takes the moved count of the selected item out of the grid.
    *
    * @param packet sell result packet
    */
   public final void onSellResult(Packet packet) {
      // Codes 0 to 4 only show a message. Code 5 also updates local data, chosen by whether the
      // money slot or a grid item was the target.
      byte result;
      if((result = packet.readByte()) == 0) {
         this.controller.messageBox.show((String)null, "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e!", (byte)19);
      } else if(result == 1) {
         this.controller.messageBox.show((String)null, "\u041c\u0435\u043d\u044c\u0448\u0435, \u0447\u0435\u043c \u043a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u043f\u0443\u043d\u043a\u0442\u043e\u0432!", (byte)19);
      } else if(result == 2) {
         this.controller.messageBox.show((String)null, "\u041e\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0438\u0435 \u0434\u0435\u043d\u0435\u0433!", (byte)19);
      } else if(result == 3) {
         this.controller.messageBox.show((String)null, "\u041f\u0443\u043d\u043a\u0442\u044b \u0440\u044e\u043a\u0437\u0430\u043a \u043f\u043e\u043b\u043d\u043e\u0439!", (byte)19);
      } else if(result == 4) {
         this.controller.messageBox.show((String)null, "\u0420\u044e\u043a\u0437\u0430\u043a \u0441 \u0434\u0435\u043d\u044c\u0433\u0430\u043c\u0438!", (byte)19);
      } else if(result == 5) {
         this.controller.messageBox.show((String)null, "\u041e\u043f\u0435\u0440\u0430\u0446\u0438\u044f \u0443\u0441\u043f\u0435\u0448\u043d\u043e!", (byte)19);
         // The money path parses inputText again. handleTextInput leaves the digits in place after
         // confirming, so the amount sent is still there.
         if(this.actionMode) {
            // For example amounts {500, 100} with input "120" become {380, 220}.
            this.amounts[0] -= Integer.parseInt(this.inputText.trim());
            this.amounts[1] += Integer.parseInt(this.inputText.trim());
            this.inputText = "";
         } else if(this.items[this.selectedIndex].count > 1) {
            Item2[] list = this.items;
            long itemId = this.items[this.selectedIndex].id;
            int qty = this.quantity;
            long key = itemId;
            Item2[] slots = list;

            // The search is by id, and only the first slot that matches is changed.
            for(int idx = 0; idx < slots.length; ++idx) {
               if(slots[idx] != null && slots[idx].id == key) {
                  if(slots[idx].count > qty) {
                     slots[idx].count -= qty;
                  } else {
                     slots[idx] = null;
                  }
                  break;
               }
            }
         } else {
            // A single item is removed by id rather than by position.
            removeItem(this.items, this.items[this.selectedIndex].id);
         }
      }

      BattleController.awaitingReply = false;
   }

   /**
    * Only code 0 (message) and code 5 (message and removal of the selected item by id) have an
    * effect; every code clears the wait flag.
    */
   public final void onDiscardResult(Packet packet) {
      byte result;
      if((result = packet.readByte()) == 0) {
         this.controller.messageBox.show((String)null, "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e!", (byte)19);
      } else if(result == 5) {
         this.controller.messageBox.show((String)null, "\u041e\u043f\u0435\u0440\u0430\u0446\u0438\u044f \u0443\u0441\u043f\u0435\u0448\u043d\u043e!", (byte)19);
         removeItem(this.items, this.items[this.selectedIndex].id);
      }

      BattleController.awaitingReply = false;
   }

   /**
    * Sets the first slot whose id matches to null. If nothing matches, the array is left
    * unchanged.
    */
   private static void removeItem(Item2[] slots, long itemId) {
      for(int idx = 0; idx < slots.length; ++idx) {
         if(slots[idx] != null && slots[idx].id == itemId) {
            slots[idx] = null;
            return;
         }
      }

   }

   /**
    * Replaces the selected item's description with the one in the packet.
    *
    * @param packet the description packet
    */
   public final void updateItemDescription(Packet packet) {
      // Writes into whatever slot is selected now. Input is blocked while the reply is awaited, so
      // the cursor cannot have moved in the meantime.
      this.items[this.selectedIndex].description = packet.readString();
      BattleController.awaitingReply = false;
   }

   /**
    * Draw warehouse/backpack grid, item slots, counts, and bottom buttons,
    * plus the amount input popup when it is open.
    *
    * @param g graphics context
    */
   public final void paint(Graphics g) {
      // Clears the whole screen with the background colour before the panels are drawn.
      g.setColor(5995907);
      g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
      if(this.mode == 0) {
         Draw.drawTitle("\u0421\u043a\u043b\u0430\u0434", 0, 0, g);
      } else if(this.mode == 1) {
         Draw.drawTitle("\u041f\u043e\u043c\u043e\u0449\u044c \u0431\u0438\u0431\u043b\u0438\u043e\u0442\u0435\u043a\u0430", 0, 0, g);
      }

      // Everything below is laid out from the bottom of the title bar.
      int height = ImageStore.titleBlank.getHeight();
      int screenW = GameScreen.getScreenWidth();
      // panelH is the space between the title and the soft-key bar at the bottom. The grid panel
      // takes gridH of it and the description panel takes the rest.
      int panelH = GameScreen.getScreenHeight() - height - (ImageStore.menuWord2.getHeight() + 6);
      int gridH = this.wide?116 + Layout.lineHeight + 4 + 24:74 + Layout.lineHeight + 2 + 20;
      Draw.drawPanel(0, height, screenW, gridH, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
      Draw.drawPanel(0, height + gridH, screenW, panelH - gridH, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
      // The hit table for the 24 cells plus the money slot is built only on a paint where the
      // controller's table is still null. Later paints reuse it.
      int fillHits = 0;
      if(this.controller.netButtons == null && GameScreen.hasPointerEvents) {
         this.controller.netButtons = new int[25][4];
         fillHits = 1;
      }

      int col;
      for(col = 0; col < 8; ++col) {
         for(int row = 0; row < 3; ++row) {
            // x is col*pitch plus the centering offset (screenW - 8*pitch) >> 1. For example a
            // narrow screen 176 wide gives (176-160)>>1 = 8, so column 3 starts at 68.
            Draw.drawRegion(col * (this.wide?27:20) + (screenW - 8 * (this.wide?27:20) >> 1), height + row * (this.wide?24:20) + (this.wide?10:7), ImageStore.itemBlank, 0, 0, this.wide?20:18, this.wide?20:18, g);
            if(fillHits != 0) {
               // Hit entries are column-major (col*3 + row), unlike items, which are row-major.
               // For example column 5, row 2 is entry 17, and onPointerPressed decodes it with /3
               // and %3.
               this.controller.netButtons[col * 3 + row][0] = col * (this.wide?27:20) + (screenW - 8 * (this.wide?27:20) >> 1);
               this.controller.netButtons[col * 3 + row][1] = height + row * (this.wide?24:20) + (this.wide?10:7);
               this.controller.netButtons[col * 3 + row][2] = this.wide?20:18;
               this.controller.netButtons[col * 3 + row][3] = this.wide?20:18;
            }
         }
      }

      int page = this.pageIndex;
      boolean wideFlag = this.wide;

      int slotBase;
      // Draws slots page*24 to page*24+23, stopping early at the end of the array. Null slots
      // leave the cell empty.
      for(int slot = slotBase = page * 24; this.items != null && slot < this.items.length; ++slot) {
         boolean wideSlot = this.wide;
         if(slot >= slotBase + 24) {
            break;
         }

         if(this.items[slot] != null) {
            // For example slot 43 gives column 43%8 = 3 and row (43%24)/8 = 19/8 = 2.
            int cellCol = slot % 8;
            int cellRow = slot % 24 / 8;
            Draw.drawRegion(cellCol * (this.wide?27:20) + (screenW - 8 * (this.wide?27:20) >> 1) + 1 + (this.wide?2:0), height + cellRow * (this.wide?24:20) + (this.wide?10:7) + (this.wide?2:0), this.items[slot].image, 0, 0, this.items[slot].image.getWidth(), this.items[slot].image.getHeight(), g);
            if(this.items[slot].marked) {
               // The marked overlay uses only the left half of the image.
               Draw.drawRegion(cellCol * (this.wide?27:20) + (screenW - 8 * (this.wide?27:20) >> 1) + 1 + (this.wide?2:0), height + cellRow * (this.wide?24:20) + (this.wide?10:7) + (this.wide?2:0), ImageStore.redItem, 0, 0, ImageStore.redItem.getWidth() >> 1, ImageStore.redItem.getHeight(), g);
            }

            // The count is drawn from a digit strip 5 pixels per digit, and only when above 1. For
            // example 37 draws the tens glyph at offset 15 and the units glyph at offset 35,
            // right-aligned in the cell.
            if(this.items[slot].count > 1) {
               if(this.items[slot].count > 9) {
                  Draw.drawRegion(cellCol * (this.wide?27:20) + (screenW - 8 * (this.wide?27:20) >> 1) + 1 + this.items[slot].image.getWidth() - 10 + (this.wide?2:0), height + cellRow * (this.wide?24:20) + (this.wide?10:7) + this.items[slot].image.getHeight() - ImageStore.no02.getHeight() + (this.wide?2:0), ImageStore.no02, 5 * (this.items[slot].count / 10), 0, 5, ImageStore.no02.getHeight(), g);
               }

               Draw.drawRegion(cellCol * (this.wide?27:20) + (screenW - 8 * (this.wide?27:20) >> 1) + 1 + this.items[slot].image.getWidth() - 5 + (this.wide?2:0), height + cellRow * (this.wide?24:20) + (this.wide?10:7) + this.items[slot].image.getHeight() - ImageStore.no02.getHeight() + (this.wide?2:0), ImageStore.no02, 5 * (this.items[slot].count % 10), 0, 5, ImageStore.no02.getHeight(), g);
            }
         }
      }

      if(this.items != null) {
         // This is where selectedIndex gets its value for all the handlers.
         this.selectedIndex = (this.cursorRow << 3) + this.cursorCol + this.pageIndex * 24;
         // The cursor can point past the array or at an empty slot, so the description is drawn
         // only for a real item.
         if(this.selectedIndex < this.items.length && this.items[this.selectedIndex] != null) {
            g.setColor(1326079);
            Draw.drawWrappedText(this.items[this.selectedIndex].description, 0 + (this.wide?14:9), height + gridH + (this.wide?10:8), screenW - ((this.wide?14:9) << 1), panelH - gridH - ((this.wide?10:8) << 1), g);
         }
      }

      // The money slot sits at the left edge of the grid, inside the bottom of the grid panel.
      Draw.drawRegion(screenW - 8 * (this.wide?27:20) >> 1, height + gridH - this.placeholderImage.getHeight() - (this.wide?13:10), ImageStore.itemBlank, 0, 0, this.wide?20:18, this.wide?20:18, g);
      // Entry 24 is the last one, which onPointerPressed treats as the money slot.
      if(fillHits != 0) {
         this.controller.netButtons[24][0] = screenW - 8 * (this.wide?27:20) >> 1;
         this.controller.netButtons[24][1] = height + gridH - this.placeholderImage.getHeight() - (this.wide?13:10);
         this.controller.netButtons[24][2] = this.wide?20:18;
         this.controller.netButtons[24][3] = this.wide?20:18;
      }

      Draw.drawRegion((screenW - 8 * (this.wide?27:20) >> 1) + (this.wide?2:1), height + gridH - this.placeholderImage.getHeight() - (this.wide?13:10) + (this.wide?2:1), this.placeholderImage, 0, 0, this.wide?20:18, this.wide?20:18, g);
      Draw.drawNumber(this.amounts[0], ImageStore.itemBlank.getWidth() + 3 + screenW - 8 * (this.wide?27:20) >> 1, height + gridH - this.placeholderImage.getHeight() - (this.wide?8:5), ImageStore.no01, this.wide?8:6, g, 20);
      // The selection frame is drawn on the cursor cell, or on the money slot while actionMode is
      // set.
      if(!this.actionMode) {
         Draw.drawSelection(this.cursorCol * (this.wide?27:20) + (screenW - 8 * (this.wide?27:20) >> 1), height + this.cursorRow * (this.wide?24:20) + (this.wide?10:7) - 1, this.wide?20:18, this.wide?20:18, g);
      } else {
         Draw.drawSelection(screenW - 8 * (this.wide?27:20) >> 1, height + gridH - this.placeholderImage.getHeight() - (this.wide?13:10), this.wide?20:18, this.wide?20:18, g);
      }

      // Page indicator to the right, below the grid: the current page (one-based), the glyph at
      // strip offset 80 or 60 (column 10 of the strip at width 8 or 6), then the page total.
      int btnX = 7 * (this.wide?27:20) + (screenW - 8 * (this.wide?27:20) >> 1) + (this.wide?12:8);
      int btnY = height + 3 * (this.wide?24:20) + (this.wide?10:7);
      Draw.drawNumber(this.pageIndex + 1, btnX - ((this.wide?8:6) << 1), btnY, ImageStore.no01, this.wide?8:6, g, 20);
      Draw.drawRegion(btnX - (this.wide?8:6), btnY, ImageStore.no01, this.wide?80:60, 0, this.wide?8:6, this.wide?12:9, g);
      Draw.drawNumber(this.pageCount, btnX, btnY, ImageStore.no01, this.wide?8:6, g, 20);
      // In mode 1 a role above 2 leaves the left key unlabelled. This matches onKeyPressed, where
      // such a role with the grid selected opens no menu.
      if(this.mode != 0) {
         if(this.mode == 1) {
            if(this.role > 2L) {
               Draw.drawSoftKeys((String)null, "\u041d\u0430\u0437\u0430\u0434", g);
            } else {
               Draw.drawSoftKeys("\u041c\u0435\u043d\u044e", "\u041d\u0430\u0437\u0430\u0434", g);
            }
         }
      } else {
         Draw.drawSoftKeys("\u041c\u0435\u043d\u044e", "\u041d\u0430\u0437\u0430\u0434", g);
      }

      // Kind-2 items get two extra bar icons. onPointerPressed likewise uses Layout.buttons 0 and
      // 2 for them, and button 1 otherwise.
      if(this.items != null && this.selectedIndex < this.items.length && this.items[this.selectedIndex] != null && this.items[this.selectedIndex].kind == 2) {
         Draw.drawBarIcon(GameScreen.getScreenWidth() >> 1, 8, 24, g);
         Draw.drawBarIcon(GameScreen.getScreenWidth() >> 1, 5, 20, g);
      } else {
         Draw.drawBarIcon(GameScreen.getScreenWidth() / 2, 5, 17, g);
      }

      if(this.inputMode) {
         Graphics popupGraphics = g;
         WarehouseScreen self = this;
         int sw = GameScreen.getScreenWidth();
         int sh = GameScreen.getScreenHeight();
         // The popup width follows the prompt's text width plus 20, the height is five lines plus
         // 10, and the popup is centred on the screen.
         int boxW = Layout.font.stringWidth(self.promptText) + 20;
         int boxH = Layout.lineHeight * 5 + 10;
         int boxX = (sw - boxW) / 2;
         int boxY = (sh - boxH) / 2;
         Draw.drawPanel(boxX, boxY, boxW, boxH, ImageStore.messageBlank2, 0, 0, ImageStore.messageBlank2.getWidth(), ImageStore.messageBlank2.getHeight(), popupGraphics);
         boxY += 8;

         // One row for each of amounts[0] and amounts[1], each with its label from actionLabels.
         for(int line = 0; line < 2; ++line) {
            popupGraphics.setColor(0);
            popupGraphics.drawString(self.actionLabels[line], boxX + 7, boxY, 20);
            Draw.drawNumber(self.amounts[line], boxX + 10 + Layout.font.stringWidth(self.actionLabels[line]), boxY + 4, ImageStore.no01, self.wide?8:6, popupGraphics, 20);
            boxY += Layout.lineHeight;
         }

         popupGraphics.drawString(self.promptText, boxX + 7, boxY, 20);
         int inputY = boxY + Layout.lineHeight;
         Draw.drawHighlight(boxX + 7, inputY, boxW - 15, Layout.lineHeight - 3, popupGraphics);
         popupGraphics.setColor(0);
         // The "|" cursor shows on even frames only, so it blinks.
         if(GameScreen.frame % 2 == 0) {
            popupGraphics.drawString(new StringBuffer(String.valueOf(self.inputText.trim())).append("|").toString(), boxX + 8, inputY, 20);
         } else {
            popupGraphics.drawString(self.inputText.trim(), boxX + 8, inputY, 20);
         }

         int okY = inputY + Layout.lineHeight;
         popupGraphics.setColor(1326079);
         popupGraphics.drawString("OK", boxX + 8, okY, 20);
         Draw.drawIconAt(boxX + boxW / 2, okY + 2, 4, 17, popupGraphics);
         popupGraphics.drawString("\u041d\u0430\u0437\u0430\u0434", boxX + boxW - 10, okY, 24);
         // The popup hit regions are refilled on every paint, since the popup width follows the
         // prompt. Index 0 is OK, 1 is the arrow, 2 is back, and 3..12 are the digits 0..9.
         // onPointerPressed relies on this order.
         if(self.inputRegions == null && GameScreen.hasPointerEvents) {
            // Allocated once and then refilled on every paint below.
            self.inputRegions = new int[13][4];
         }

         if(GameScreen.hasPointerEvents) {
            self.inputRegions[0][0] = boxX + 8;
            self.inputRegions[0][1] = okY;
            self.inputRegions[0][2] = Layout.font.stringWidth("OK");
            self.inputRegions[0][3] = Layout.lineHeight;
            self.inputRegions[1][0] = boxX + boxW / 2 - (Layout.buttonWidth >> 1);
            self.inputRegions[1][1] = okY + 2;
            self.inputRegions[1][2] = Layout.buttonWidth;
            self.inputRegions[1][3] = ImageStore.deleteTaskIcon.getHeight();
            self.inputRegions[2][0] = boxX + boxW - 10 - Layout.font.stringWidth("\u041d\u0430\u0437\u0430\u0434");
            self.inputRegions[2][1] = okY;
            self.inputRegions[2][2] = Layout.font.stringWidth("\u041d\u0430\u0437\u0430\u0434");
            self.inputRegions[2][3] = Layout.lineHeight;
         }

         if(GameScreen.hasPointerEvents) {
            // The keypad strip is 150 pixels wide and 27 high, centred above the soft-key bar.
            // Keys are 11 pixels wide at a pitch of 14, so key 9 starts at left+131 and ends at
            // 142, inside the strip.
            int boxLeft = GameScreen.getScreenWidth() - 150 >> 1;
            int boxTop = GameScreen.getScreenHeight() - ImageStore.menuWord2.getHeight() - 6 - 5 - 27;
            Draw.drawPanel(boxLeft, boxTop, 150, 27, ImageStore.menuBlank, 0, 0, ImageStore.menuBlank.getWidth(), ImageStore.menuBlank.getHeight(), popupGraphics);

            for(col = 0; col < 10; ++col) {
               Draw.drawRegion(boxLeft + col * 3 + col * 11 + 5, boxTop + 5, self.damageImage, col * 11, 0, 11, 16, popupGraphics);
               self.inputRegions[col + 3][0] = boxLeft + col * 3 + col * 11 + 5;
               self.inputRegions[col + 3][1] = boxTop + 5;
               self.inputRegions[col + 3][2] = 11;
               self.inputRegions[col + 3][3] = 16;
            }
         }
      }

      // The menu is drawn after the popup so it lies on top. The waiting overlay is drawn last of
      // all.
      if(this.getMenu().isVisible()) {
         this.getMenu().paint(g);
      }

      if(BattleController.awaitingReply) {
         Draw.drawWaiting((String)null, g);
      }

   }

   /**
    * "Handle pointer presses for warehouse/backpack; mapped entries invoke onKeyPressed."<br>
    *
    * @param x screen x coordinate
    * @param y screen y coordinate
    */
   public final void onPointerPressed(int x, int y) {
      // No touch input is accepted while a reply is awaited.
      if(BattleController.awaitingReply) {
         return;
      }

      // An open menu takes the press and nothing behind it reacts.
      if(this.getMenu().isVisible()) {
         this.getMenu().handlePointer(x, y);
         return;
      }

      if(!this.inputMode) {
         // The soft-key areas are checked first and mapped to key codes, so they behave the same
         // as hardware keys.
         if(this.items != null && this.selectedIndex < this.items.length && this.items[this.selectedIndex] != null && this.items[this.selectedIndex].kind == 2) {
            if(Draw.inRect(x, y, Layout.buttons[0][0], Layout.buttons[0][1], Layout.buttons[0][2], Layout.buttons[0][3])) {
               this.onKeyPressed(42);
               return;
            }

            if(Draw.inRect(x, y, Layout.buttons[2][0], Layout.buttons[2][1], Layout.buttons[2][2], Layout.buttons[2][3])) {
               this.onKeyPressed(35);
               return;
            }
         } else if(Draw.inRect(x, y, Layout.buttons[1][0], Layout.buttons[1][1], Layout.buttons[1][2], Layout.buttons[1][3])) {
            this.onKeyPressed(35);
            return;
         }

         // Relies on paint having filled netButtons. Every entry is tested, and the loop does not
         // stop at the first hit.
         for(int button = 0; button < this.controller.netButtons.length; ++button) {
            if(Draw.inRect(x, y, this.controller.netButtons[button][0], this.controller.netButtons[button][1], this.controller.netButtons[button][2], this.controller.netButtons[button][3])) {
               // On the money slot, the first tap selects it and a second tap acts as the fire
               // key.
               if(button == this.controller.netButtons.length - 1) {
                  if(!this.actionMode) {
                     this.actionMode = true;
                  } else {
                     this.onKeyPressed(-6);
                  }
               } else {
                  this.actionMode = false;
                  // Tapping the cell that is already selected acts as fire; tapping any other cell
                  // only moves the cursor there.
                  if(this.cursorCol == button / 3 && this.cursorRow == button % 3) {
                     this.onKeyPressed(-6);
                  } else {
                     this.cursorCol = button / 3;
                     this.cursorRow = button % 3;
                  }
               }
            }
         }

      } else {
         int py = y;
         int px = x;
         WarehouseScreen self = this;

         // Popup entries map to keys: 0 to -6 (confirm), 1 to 35 (delete), 2 to -7 (cancel), and
         // entries 3..12 to key codes 48..57, which is entry + 45.
         for(int idx = 0; idx < self.inputRegions.length; ++idx) {
            if(Draw.inRect(px, py, self.inputRegions[idx][0], self.inputRegions[idx][1], self.inputRegions[idx][2], self.inputRegions[idx][3])) {
               switch(idx) {
               case 0:
                  self.handleTextInput(-6);
                  break;
               case 1:
                  self.handleTextInput(35);
                  break;
               case 2:
                  self.handleTextInput(-7);
                  break;
               case 3:
                  self.handleTextInput(48);
                  break;
               case 4:
                  self.handleTextInput(49);
                  break;
               case 5:
                  self.handleTextInput(50);
                  break;
               case 6:
                  self.handleTextInput(51);
                  break;
               case 7:
                  self.handleTextInput(52);
                  break;
               case 8:
                  self.handleTextInput(53);
                  break;
               case 9:
                  self.handleTextInput(54);
                  break;
               case 10:
                  self.handleTextInput(55);
                  break;
               case 11:
                  self.handleTextInput(56);
                  break;
               case 12:
                  self.handleTextInput(57);
               }
            }
         }

      }
   }

   /**
    * Handles keys on the item grid and opens the menu for the current mode;
    * while the amount input is open, keys go to it instead.
    *
    * @param key the key code that was pressed
    */
   public final void onKeyPressed(int key) {
      if(BattleController.awaitingReply) {
         return;
      }

      if(this.getMenu().isVisible()) {
         this.getMenu().handleKey(key);
         return;
      }

      if(!this.inputMode) {
         switch(key) {
         // Back leaves for state 30 and clears the controller's reference to this screen.
         case -7: {
            WarehouseScreen self = this;
            this.controller.changeState((byte)30);
            self.controller.warehouseScreen = null;
            return;
         }
         // Both fire codes open a menu chosen by the mode, the money slot and the selection. Each
         // menu carries its own byte id for the later choice.
         case -6:
         case -5:
            Packet pack;
            // Mode 0: the money slot gives menu 37, a selected item gives menu 43, and an empty
            // cell gives the two-entry menu 35.
            if(this.mode == 0) {
               if(this.actionMode) {
                  String[] options = new String[]{"(1) \u0438\u0437", "(2) \u0432", "(3) \u0420\u0430\u0441\u0448\u0438\u0440\u0435\u043d\u0438\u0435"};
                  this.controller.overlay.show(options, (byte)37, false, true);
               } else if(this.items != null && this.selectedIndex < this.items.length && this.items[this.selectedIndex] != null) {
                  String[] options = new String[]{"(1) \u0438\u0437", "(2) \u043e\u0442\u0431\u0440\u0430\u0441\u044b\u0432\u0430\u044e\u0442\u0441\u044f", "(3) \u0420\u0430\u0441\u0448\u0438\u0440\u0435\u043d\u0438\u0435"};
                  this.controller.overlay.show(options, (byte)43, false, true);
               } else {
                  String[] options = new String[]{"(1) \u0432", "(2) \u0420\u0430\u0441\u0448\u0438\u0440\u0435\u043d\u0438\u0435"};
                  this.controller.overlay.show(options, (byte)35, false, true);
               }
            } else if(this.mode == 1) {
               WarehouseScreen self = this;
               // Mode 1: the money slot with a role of 2 or less gives menu 42. Otherwise role 1
               // gets three entries and role 2 gets two on menu 44, and any other role is only
               // logged.
               if(self.actionMode && self.role <= 2L) {
                  String[] options = new String[]{"(1) \u0434\u043e\u043d\u043e\u0440\u0441\u0442\u0432\u043e", "(2) \u0437\u0430\u0438\u043c\u0441\u0442\u0432\u043e\u0432\u0430\u043d\u0438\u0435"};
                  self.controller.overlay.show(options, (byte)42, false, true);
               } else if(self.role == 1L) {
                  String[] options = new String[]{"(1) \u043f\u043e\u043a\u0443\u043f\u043a\u0430", "(2) \u0432\u0437\u043d\u043e\u0441\u044b", "(3) \u043e\u0442\u0431\u0440\u0430\u0441\u044b\u0432\u0430\u044e\u0442\u0441\u044f"};
                  self.controller.overlay.show(options, (byte)44, false, true);
               } else if(self.role == 2L) {
                  String[] options = new String[]{"(1) \u043f\u043e\u043a\u0443\u043f\u043a\u0430", "(2) \u0432\u0437\u043d\u043e\u0441\u044b"};
                  self.controller.overlay.show(options, (byte)44, false, true);
               } else {
                  System.out.println(new StringBuffer("----doKey_Fire_Faciton?----").append(self.role).toString());
               }
            }
            break;
         case -4:
            // Right wraps from column 7 to 0. Left adds 7 before the modulo, so column 0 goes to 7
            // without a negative remainder.
            this.cursorCol = (this.cursorCol + 1) % (this.wide?8:8);
            return;
         case -3:
            this.cursorCol = (this.cursorCol + (this.wide?8:8) - 1) % (this.wide?8:8);
            return;
         case -2:
            // Down from the last row moves into the money slot instead of wrapping, and cursorRow
            // stays at 2. Up from the slot returns to the same cell.
            if(this.cursorRow == (this.wide?2:2)) {
               this.actionMode = true;
               return;
            }

            this.cursorRow = (this.cursorRow + 1) % (this.wide?3:3);
            return;
         case -1:
            if(this.actionMode) {
               this.actionMode = false;
               return;
            }

            this.cursorRow = (this.cursorRow + (this.wide?3:3) - 1) % (this.wide?3:3);
            return;
         case 35:
            // Pages cycle: with 3 pages, page index 2 goes to 0. The cursor returns to the
            // top-left cell.
            this.pageIndex = (this.pageIndex + 1) % this.pageCount;
            this.cursorCol = 0;
            this.cursorRow = 0;
            return;
         case 42:
            // Requests details for a kind-2 item once; the requested flag blocks a repeat. Mode 1
            // puts the role before the item id. The case then falls into default, which only
            // breaks.
            if(this.items != null && this.selectedIndex < this.items.length && this.items[this.selectedIndex] != null && this.items[this.selectedIndex].kind == 2 && !this.items[this.selectedIndex].requested) {
               pack = null;
               if(this.mode == 0) {
                  pack = GameController.newPacket(11017);
               } else if(this.mode == 1) {
                  (pack = GameController.newPacket(10724)).writeLong(this.role);
               }

               pack.writeLong(this.items[this.selectedIndex].id);
               GameScreen.getInstance().game.send(pack);
               BattleController.awaitingReply = true;
               this.items[this.selectedIndex].requested = true;
            }
         default:
            break;
         }

      } else {
         // While the popup is open, every key is passed to it.
         this.handleTextInput(key);
      }
   }

   /**
    * Replaces the selected item's description with the one in the packet.
    *
    * @param packet the description packet
    */
   public final void updateItemLabel(Packet packet) {
      this.items[this.selectedIndex].description = packet.readString();
      BattleController.awaitingReply = false;
   }

   /**
    * Runs the warehouse item menu: 0 takes the selected item out (asking for a count
    * when it holds more than one), 1 asks to confirm discarding it, 2 requests an expansion.
    *
    * @param option the menu entry selected by the user
    */
   public final void handleMenuCommand(int option) {
      Packet packet;
      switch(option) {
      case 0:
         // A stack opens a number dialog with id 11; sendQuantity later sends the count. A single
         // item is sent at once as [byte 0][long id][byte 1], the same layout sendQuantity uses.
         if(this.items[this.selectedIndex].count > 1) {
            this.getMenu().showWithNumber("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u043e\u043c\u0435\u0440 \u0438\u0437", (byte)11, false, 1);
         } else {
            (packet = GameController.newPacket(10721)).writeByte((byte)0);
            packet.writeLong(this.items[this.selectedIndex].id);
            packet.writeByte((byte)1);
            GameScreen.getInstance().game.send(packet);
            BattleController.awaitingReply = true;
         }
         break;
      case 1:
         // Only asks for confirmation, with box id 41; the discard request itself is sent by
         // requestDiscard.
         this.controller.messageBox.show((String)null, "\u041e\u041a, \u0447\u0442\u043e\u0431\u044b \u043e\u0442\u043a\u0430\u0437\u0430\u0442\u044c\u0441\u044f \u043e\u0442 \u0442\u043e\u0432\u0430\u0440\u043e\u0432?", (byte)41);
         break;
      case 2:
         // The expansion request carries no body.
         packet = GameController.newPacket(10723);
         GameScreen.getInstance().game.send(packet);
         BattleController.awaitingReply = true;
      }

   }

   /**
    * Sends the selected item's id. selectedIndex must still point at that item, and
    * onDiscardResult removes it by the same index.
    */
   public final void requestDiscard() {
      Packet packet;
      (packet = GameController.newPacket(10722)).writeLong(this.items[this.selectedIndex].id);
      GameScreen.getInstance().game.send(packet);
      BattleController.awaitingReply = true;
   }

   /**
    * Sends the quantity entered in the dialog to take the selected item out of the warehouse.
    */
   public final void sendQuantity() {
      // Integer.parseInt throws on an empty or non-numeric entry. The count goes out as one byte,
      // so only 0..127 keep their value; 200, for example, would be sent as -56.
      this.quantity = Integer.parseInt(this.getMenu().input.trim());
      Packet packet;
      (packet = GameController.newPacket(10721)).writeByte((byte)0);
      packet.writeLong(this.items[this.selectedIndex].id);
      packet.writeByte((byte)this.quantity);
      GameScreen.getInstance().game.send(packet);
      BattleController.awaitingReply = true;
   }

   /**
    * Opens the amount input popup for option 0 or 1; option 2 expands the money slot.
    *
    * @param option input prompt option
    */
   public final void showInputPrompt(int option) {
      switch(option) {
      case 0:
         // Both prompts set the exact string that handleTextInput matches. inputText is not reset
         // here, so it keeps whatever an earlier popup left in it.
         this.inputMode = true;
         this.promptText = "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0441\u0443\u043c\u043c\u0443, \u043a\u043e\u0442\u043e\u0440\u0443\u044e \u0442\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044f \u0443\u0434\u0430\u043b\u0438\u0442\u044c";
         return;
      case 1:
         this.inputMode = true;
         this.promptText = "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u043d\u0443\u044e \u0441\u0443\u043c\u043c\u0443";
         return;
      case 2:
         // "(3) Расширение" of the money slot expands like the same entry of menus 35 and 43.
         this.handleMenuCommand(2);
      default:
      }
   }

   /**
    * Sends a purchase request for the given count of the selected item;
    * counts above what the item holds are rejected with a message.
    *
    * @param command the count entered by the user
    */
   public final void sendSellAmount(byte command) {
      // Counts below 1 are ignored without a message.
      if(command < 1) {
         return;
      }

      // A count larger than the stack only shows a message and logs "count/stack".
      if(command > this.items[this.selectedIndex].count) {
         this.controller.messageBox.show((String)null, "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u043e\u043c\u0435\u0440 \u043d\u0435\u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u043e, \u043d\u0435 \u0442\u0430\u043a \u0443\u0436 \u043c\u043d\u043e\u0433\u043e \u043f\u0440\u043e\u0434\u0443\u043a\u0442\u043e\u0432 \u0434\u0435\u043b\u0430\u0442\u044c.", (byte)11);
         System.out.println(new StringBuffer(String.valueOf(command)).append("/").append(this.items[this.selectedIndex].count).toString());
      } else {
         Packet packet;
         (packet = GameController.newPacket(10902)).writeShort((short)-1);
         packet.writeLong(this.items[this.selectedIndex].id);
         packet.writeByte(command);
         GameScreen.getInstance().game.send(packet);
         BattleController.awaitingReply = true;
      }
   }

   /**
    * Code 4 is success: it reads the new amounts[0] and the item id, then the new count only if
    * that item is found; a count of 0 empties the slot. If no slot matches, the count byte stays
    * unread and no message appears.
    */
   public final void onBuyResponse(Packet packet) {
      byte result;
      if((result = packet.readByte()) == 4) {
         this.amounts[0] = packet.readInt();
         long targetId = packet.readLong();

         for(int idx = 0; idx < this.items.length; ++idx) {
            if(this.items[idx] != null && this.items[idx].id == targetId) {
               this.items[idx].count = packet.readByte();
               if(this.items[idx].count == 0) {
                  this.items[idx] = null;
               }

               this.controller.messageBox.show((String)null, "\u041f\u043e\u043a\u0443\u043f\u043a\u0438 \u0443\u0441\u043f\u0435\u0448\u043d\u044b\u0445", (byte)19);
               break;
            }
         }
      } else if(result == 3) {
         this.controller.messageBox.show((String)null, "\u0423 \u0432\u0430\u0441 \u043d\u0435\u0442 \u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u0434\u0435\u043d\u0435\u0433, \u0447\u0442\u043e\u0431\u044b", (byte)11);
      } else if(result == 2) {
         this.controller.messageBox.show((String)null, "\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e\u0435 \u043a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u0442\u043e\u0432\u0430\u0440\u043e\u0432", (byte)11);
      } else if(result == 1) {
         this.controller.messageBox.show((String)null, "\u0411\u0435\u0437 \u044d\u0442\u043e\u0433\u043e \u043f\u0440\u043e\u0434\u0443\u043a\u0442\u0430", (byte)11);
      } else if(result == 0) {
         this.controller.messageBox.show((String)null, "\u0411\u0435\u0437 \u044d\u0442\u043e\u0433\u043e \u043c\u0430\u0433\u0430\u0437\u0438\u043d\u0430", (byte)11);
      } else if(result == 5) {
         this.controller.messageBox.show((String)null, "\u0412\u044b \u043d\u0435 \u043c\u043e\u0433\u043b\u0438 \u043a\u0443\u043f\u0438\u0442\u044c \u0443\u0447\u0430\u0441\u0442\u043e\u043a \u044f\u0432\u043b\u044f\u0435\u0442\u0441\u044f \u043f\u043e\u043b\u043d\u044b\u043c", (byte)11);
      } else if(result == 6) {
         // Code 6 appends a short number read from the packet to its message.
         String text = new StringBuffer("\u041c\u0435\u043d\u0435\u0435, \u0447\u0435\u043c \u0441\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c \u0432\u0430\u0448\u0435\u0433\u043e \u0432\u043a\u043b\u0430\u0434\u0430, \u043d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e:").append(packet.readShort()).toString();
         this.controller.messageBox.show((String)null, text, (byte)11);
      }

      BattleController.awaitingReply = false;
   }

   /**
    * Option 0 buys exactly one of a kind-2 item directly and asks for a count (dialog id 12)
    * otherwise. Option 1 opens an item screen in state 34. Option 2 sends the selected item's id.
    */
   public final void handleActionCommand(int action) {
      switch(action) {
      case 0:
         if(this.items != null && this.selectedIndex < this.items.length && this.items[this.selectedIndex] != null) {
            if(this.items[this.selectedIndex].kind == 2) {
               this.sendSellAmount((byte)1);
            } else {
               this.getMenu().show("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u043e\u043c\u0435\u0440 \u043a\u0443\u043f\u0438\u0442\u044c", (byte)12, false);
            }
         }
         break;
      case 1:
         GameScreen.getInstance().itemScreen = new ItemScreen((byte)7);
         GameScreen.getInstance().changeState((byte)34);
         break;
      case 2:
         if(this.items != null && this.selectedIndex < this.items.length && this.items[this.selectedIndex] != null) {
            Packet packet;
            (packet = GameController.newPacket(10482)).writeLong(this.items[this.selectedIndex].id);
            GameScreen.getInstance().game.send(packet);
            BattleController.awaitingReply = true;
         }
      }

   }

   /**
    * On false, only a message is shown. On true, the slot is cleared only if the selected slot
    * still holds the returned id.
    */
   public final void onRemoveResult(Packet packet) {
      if(!packet.readBoolean()) {
         this.controller.messageBox.show((String)null, "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e, \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u043f\u043e\u043f\u044b\u0442\u043a\u0443 \u043f\u043e\u0437\u0436\u0435!", (byte)19);
      } else {
         long targetId = packet.readLong();
         if(this.selectedIndex < this.items.length && this.items[this.selectedIndex] != null && this.items[this.selectedIndex].id == targetId) {
            this.items[this.selectedIndex] = null;
         }
      }

      BattleController.awaitingReply = false;
   }

   /**
    * Option 0 sends [byte 1][long value] and records the value for applyPendingAmount. It does not
    * set awaitingReply, so the screen stays interactive. Option 1 only shows a notice.
    */
   public final void handleSpecialCommand(int option, int value) {
      Packet packet;
      switch(option) {
      case 0:
         (packet = GameController.newPacket(10478)).writeByte((byte)1);
         packet.writeLong((long)value);
         this.controller.game.send(packet);
         this.pendingAmount = value;
         break;
      case 1:
         this.controller.messageBox.show((String)null, "\u041e\u0441\u043e\u0431\u0435\u043d\u043d\u043e\u0441\u0442\u0438 \u0435\u0449\u0435 \u043d\u0435 \u043e\u0442\u043a\u0440\u044b\u0442, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u043f\u043e\u043f\u044b\u0442\u043a\u0443 \u043f\u043e\u0437\u0436\u0435!", (byte)19);
      }

   }

   /**
    * Edits the amount typed in the input popup: digits append (at most 9, no leading zero),
    * -8 or 35 deletes, -7 cancels, -6 or -5 sends the amount for the current prompt.
    *
    * @param key raw keypress code
    */
   private void handleTextInput(int key) {
      switch(key) {
      // Deletes the last character. For example "120" becomes "12", and an empty entry stays
      // empty.
      case -8:
      case 35:
         int length;
         if((length = this.inputText.trim().length()) > 0) {
            this.inputText = this.inputText.substring(0, length - 1);
         }
         break;
      case -7:
         // Cancel closes the popup and discards the digits.
         this.inputMode = false;
         this.inputText = "";
         return;
      case -6:
      case -5:
         // The prompt text chooses the packet, so it must match the string set in showInputPrompt
         // exactly. Confirming needs at least one digit: an empty amount only shows a reminder.
         if(this.inputText.trim().length() == 0) {
            this.controller.messageBox.show((String)null, "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0446\u0438\u0444\u0440\u044b!", (byte)19);
            return;
         }
         // Each prompt has its own packet id (10720 or 10721), and both carry [byte 1][int
         // amount]. inputText is kept so that onSellResult can read the amount.
         if(this.promptText.equals("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u043d\u0443\u044e \u0441\u0443\u043c\u043c\u0443")) {
            Packet packet;
            (packet = GameController.newPacket(10720)).writeByte((byte)1);
            packet.writeInt(Integer.parseInt(this.inputText.trim()));
            GameScreen.getInstance().game.send(packet);
            BattleController.awaitingReply = true;
         } else if(this.promptText.equals("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0441\u0443\u043c\u043c\u0443, \u043a\u043e\u0442\u043e\u0440\u0443\u044e \u0442\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044f \u0443\u0434\u0430\u043b\u0438\u0442\u044c")) {
            Packet packet;
            (packet = GameController.newPacket(10721)).writeByte((byte)1);
            packet.writeInt(Integer.parseInt(this.inputText.trim()));
            GameScreen.getInstance().game.send(packet);
            BattleController.awaitingReply = true;
         }

         // The popup closes after confirming, whether or not the prompt matched.
         this.inputMode = false;
         return;
      case 48:
         // A zero is appended only if the result parses above zero, which refuses a leading zero.
         // For example "" + "0" gives 0 and is refused, while "5" becomes "50".
         if(this.inputText.trim().length() < 9 && Integer.parseInt(new StringBuffer(String.valueOf(this.inputText.trim())).append("0").toString()) > 0) {
            this.inputText = new StringBuffer(String.valueOf(this.inputText.trim())).append("0").toString();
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
         // Key codes 49..57 append digits 1..9, computed as key - 48.
         if(this.inputText.trim().length() < 9) {
            this.inputText = new StringBuffer(String.valueOf(this.inputText.trim())).append(key - 48).toString();
         }
      }

   }
}
