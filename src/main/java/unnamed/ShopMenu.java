/*
 * Runs a shop screen in two stages: a short action menu and a paged grid of item icons with a text
 * panel under it. Server replies enter through the load and handle methods, which read packet
 * fields in a fixed order into items, balance, title and the menu arrays, then clear
 * BattleController.awaitingReply. paintMenu and paintShop draw from those fields, and the key and
 * pointer handlers turn input into cursor moves or outgoing packets. The selected menu row stays
 * in force while the grid is open and decides the grid size, the confirm action and the
 * repair-cost label. paintShop recomputes itemIndex from cursor and page on each paint, the grid
 * handlers act on that stored value, and pointer hit areas go into the shared game.netButtons
 * array only while it is null.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shop menu and item grid. It parses server replies into the fields below and turns keys and taps
 * into requests. Every request sets BattleController.awaitingReply, and every reply handler clears it.
 */
public final class ShopMenu
{
    /**
     * Screen singleton, assigned once; it supplies messageBox, changeState, the netButtons
     * hit-area table and the shopMenu reference that closeShop clears.
     */
    cn.jalbevik.spacetime.control.GameScreen game = cn.jalbevik.spacetime.control.GameScreen.getInstance();

    /**
     * Created on first use by getInputPanel; go through that getter, as the field stays null until
     * then.
     */
    private NumberInputDialog inputPanel = null;

    /**
     * Five default rows for the standard menu, indexed by selected and by the number keys 49 to
     * 53. loadItemList replaces the whole array with server names, and from then on its length
     * bounds the up/down wraparound and the rows paintMenu draws.
     */
    private String[] menuItems = {"\u041a\u0443\u043f\u0438\u0442\u044c",
            "2 \u043f\u0440\u043e\u0434\u0430\u0435\u0442\u0441\u044f",
            "3-\u043a\u0443\u0441\u043e\u043a \u0440\u0435\u043c\u043e\u043d\u0442\u0430",
            "4 \u043a\u0443\u0437\u043e\u0432\u043d\u043e\u0433\u043e \u0440\u0435\u043c\u043e\u043d\u0442\u0430",
            "5 \u0412\u0441\u0435 \u0440\u0435\u043c\u043e\u043d\u0442\u043d\u044b\u0435"};

    /**
     * Index of the highlighted menu row. It outlives the menu: paintShop, handleShopKey and
     * handleShopPointer pick the grid size and confirm action from it, and handleRepairCost picks
     * its label from it.
     */
    public int selected = 0;

    /**
     * Copied once when the object is built, so a later change to GameScreen.largeScreen does not
     * reach this instance; true selects 24-pixel cells, 9 columns and the larger text offsets
     * throughout.
     */
    private boolean wide = cn.jalbevik.spacetime.control.GameScreen.largeScreen;
    /**
     * Zero-based grid page. Changed by key 35, wrapping modulo pageCount, and reset to 0 by the
     * back key.
     */
    private int page = 0;
    /**
     * Number of grid pages, at least 1. Only loadStock recomputes it, so after loadItems it keeps
     * its previous value.
     */
    private int pageCount = 1;

    /**
     * Cursor column within the visible page, kept in 0..columns-1 by the modulo steps in
     * handleShopKey and by taps.
     */
    public int cursorCol = 0;

    /**
     * Cursor row within the visible page, kept in 0..rows-1 the same way.
     */
    public int cursorRow = 0;

    /**
     * Absolute index into items under the cursor, rewritten by paintShop as cursorRow * columns +
     * cursorCol + page * columns * rows; on a wide grid with page 1, row 2, column 3 that is 18 +
     * 3 + 45 = 66. It can point past the end of items, so readers check the bound first.
     */
    public int itemIndex = 0;

    /**
     * Read by loadShopInfo. A value in 1000..1999 skips the menu, draws a text title bar with the
     * littleStar balance sprite and uses its own grid rows. It is also written into requests
     * 10901, 10902 and 11016.
     */
    public short shopType;

    private String title;

    /**
     * Overwritten by loadItems, loadStock, a purchase result 4, a sell result 3 and a repair
     * result 3; drawn next to the money or star icon.
     */
    private int balance;

    /**
     * Null while a list is awaited: paintShop then shows the waiting overlay and handleShopKey
     * ignores keys. Slots are set to null when an item's count reaches 0, so the array can hold
     * gaps and readers check each slot for null.
     */
    Item2[] items = null;

    /**
     * Set to true only by loadItemList; it routes handleKey to the itemIds path, swaps the
     * paintMenu header and picks the purchase-result 3 message.
     */
    private boolean useAltCurrency = false;

    /**
     * Parallel to menuItems after loadItemList: itemIds[i] is the short sent in request 10906 when
     * row i is confirmed.
     */
    private short[] itemIds = null;

    /**
     * Creates the dialog on the first call and returns that same instance afterwards, so painting,
     * keys and taps all see one visible state.
     */
    public final NumberInputDialog getInputPanel()

    {
        if(this.inputPanel == null)
        {
            this.inputPanel = new NumberInputDialog();
        }

        return this.inputPanel;
    }

    /**
     * Reads a byte count, then for each entry a short id followed by its display string, filling
     * itemIds and menuItems in step so one index addresses both. It then switches the menu to the
     * itemIds mode and enters state 43.
     */
    public final void loadItemList(cn.jalbevik.mgup.client.Packet packet)

    {
        byte count = packet.readByte();
        this.itemIds = new short[count];
        this.menuItems = new String[count];

        for(byte index = 0; index < count; ++index)
        {
            // 物品ID
            this.itemIds[index] = packet.readShort();
            // 物品名称
            this.menuItems[index] = packet.readString();
        }

        this.useAltCurrency = true;
        // The old selected may lie past the end of the new, possibly shorter, list, so it restarts
        // at the first row.
        this.selected = 0;
        this.game.changeState((byte)43);
        BattleController.awaitingReply = false;
    }

    /**
     * Reads the shop type and title. For a type in 1000..1999 it skips the menu and calls
     * sendSelectedAction with selected 0, which enters state 44 and sends request 10901; type 1500
     * opens the grid at once, while type 5 enters state 43 and shows the menu.
     */
    public final void loadShopInfo(cn.jalbevik.mgup.client.Packet packet)

    {
        // 选择项
        this.selected = 0;
        
        // 商店类型
        this.shopType = packet.readShort();
        
        this.title = packet.readString();

        if(this.shopType >= 1000 && this.shopType < 2000)
        {
            this.sendSelectedAction();
        }
        else
        {
            this.game.changeState((byte)43);
        }

        BattleController.awaitingReply = false;
    }

    /**
     * Reads the balance, then an unsigned item count, then per item a long id, byte kind, byte
     * count, display text, icon byte and type byte, in that wire order. Each icon image is loaded
     * as it is read. kind 0 makes the confirm key send at once without a number prompt, and type 2
     * enables the key-42 request.
     */
    public final void loadItems(cn.jalbevik.mgup.client.Packet packet)

    {
        this.items = null;
        // 余额
        this.balance = packet.readInt();
        
        // Masking with 255 reads the count as unsigned, so a byte of -56 gives 200 items instead
        // of a negative array size.
        int count = packet.readByte() & 255;
        this.items = new Item2[count];

        for(int index = 0; index < count; ++index)
        {
            Item2 item;
            (item = new Item2()).id = packet.readLong();
            item.kind = packet.readByte();
            item.count = packet.readByte();
            item.text = packet.readString();
            item.iconId = packet.readByte();
            // The icon byte is masked the same way, so -1 loads "/image/item/255.png".
            item.image = ImageStore.loadDrawing(new StringBuffer("/image/item/").append(item.iconId & 255).append(".png").toString());
            item.type = packet.readByte();
            this.items[index] = item;
        }

        BattleController.awaitingReply = false;
    }

    /**
     * The first byte is a result code. Code 4 carries the new balance, the item id and its
     * remaining count; codes 0, 1, 2, 3, 5 and 6 each show a message of kind 11, and code 6
     * appends a short read from the packet. Any other code shows nothing, yet the wait flag is
     * still cleared.
     */
    public final void handlePurchaseResult(cn.jalbevik.mgup.client.Packet packet)

    {
        byte result;
        if((result = packet.readByte()) == 4)
        {
            // 余额
            this.balance = packet.readInt();
            // 物品ID
            long itemId = packet.readLong();

            // The item is found by id with a linear search. An item whose count reaches 0 becomes
            // a null slot rather than being removed, so the other items keep their grid positions
            // and itemIndex still names the same cell.
            for(int index = 0; index < this.items.length; ++index)
            {
                if(this.items[index] != null && this.items[index].id == itemId)
                {
                    // 物品数量
                    this.items[index].count = packet.readByte();

                    if(this.items[index].count == 0)
                    {
                        this.items[index] = null;
                    }

                    // The success message, kind 19, appears only when the id matches a listed
                    // item.
                    this.game.messageBox.show(null, "\u041f\u043e\u043a\u0443\u043f\u043a\u0438 \u0443\u0441\u043f\u0435\u0448\u043d\u044b\u0445", (byte)19);
                    break;
                }
            }
        }
        else if(result == 3)
        {
            // Code 3 has two texts, chosen by whether the menu came from loadItemList.
            if(this.useAltCurrency)
            {
                this.game.messageBox.show(null, "\u0412\u0430\u043c \u043d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442 \u0432\u0440\u0435\u043c\u0435\u043d\u0438 \u0438 \u043f\u0440\u043e\u0441\u0442\u0440\u0430\u043d\u0441\u0442\u0432\u0435 \u0432\u0430\u043b\u044e\u0442\u044b", (byte)11);
            }
            else
            {
                this.game.messageBox.show(null, "\u0412\u0430\u043c \u043d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442 \u0434\u0435\u043d\u0435\u0433!", (byte)11);
            }
        }
        else if(result == 2)
        {
            this.game.messageBox.show(null, "\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e\u0435 \u043a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u0442\u043e\u0432\u0430\u0440\u043e\u0432", (byte)11);
        }
        else if(result == 1)
        {
            this.game.messageBox.show(null, "\u0411\u0435\u0437 \u044d\u0442\u043e\u0433\u043e \u043f\u0440\u043e\u0434\u0443\u043a\u0442\u0430", (byte)11);
        }
        else if(result == 0)
        {
            this.game.messageBox.show(null, "\u0411\u0435\u0437 \u044d\u0442\u043e\u0433\u043e \u043c\u0430\u0433\u0430\u0437\u0438\u043d\u0430", (byte)11);
        }
        else if(result == 5)
        {
            this.game.messageBox.show(null, "\u0412\u044b \u043d\u0435 \u043c\u043e\u0433\u043b\u0438 \u043a\u0443\u043f\u0438\u0442\u044c \u0443\u0447\u0430\u0441\u0442\u043e\u043a \u044f\u0432\u043b\u044f\u0435\u0442\u0441\u044f \u043f\u043e\u043b\u043d\u044b\u043c.", (byte)11);
        }
        else if(result == 6)
        {
            this.game.messageBox.show(null, new StringBuffer("\u041c\u0435\u043d\u0435\u0435, \u0447\u0435\u043c \u0441\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c \u0432\u0430\u0448\u0435\u0433\u043e \u0432\u043a\u043b\u0430\u0434\u0430, \u043d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e:").append(packet.readShort()).toString(), (byte)11);
        }

        BattleController.awaitingReply = false;
    }

    /**
     * Reads four sections, each a category byte and an unsigned count followed by records whose
     * layout depends on the section: the first holds equipped, text, icon, marked and repairable;
     * the second stat, flag, count, text and icon; the last two count, text and icon. Every record
     * is built with its section's category, all are gathered in order into one array, their images
     * are loaded, and pageCount is derived from the total.
     */
    public final void loadStock(cn.jalbevik.mgup.client.Packet packet)

    {
        this.items = null;
        Vector list = new Vector();
        // 余额
        this.balance = packet.readInt();
        
        byte category = packet.readByte();
        
        int count = packet.readByte() & 255;

        int index;
        Item2 item;
        for(index = 0; index < count; ++index)
        {
            (item = new Item2(category)).id = packet.readLong();
            // Any nonzero byte means equipped; paintShop then draws the badge, and the sell path
            // shows a message instead of acting for a single equipped item.
            item.equipped = packet.readByte() != 0;
            item.text = packet.readString();
            item.iconId = packet.readByte();
            item.marked = packet.readBoolean();
            item.repairable = packet.readBoolean();
            list.addElement(item);
        }

        // The category byte is read again per section, so each section may carry a different
        // value.
        category = packet.readByte();
        
        count = packet.readByte() & 255;

        for(index = 0; index < count; ++index)
        {
            (item = new Item2(category)).id = packet.readLong();
            item.stat = packet.readInt();
            item.flag = packet.readBoolean();
            item.count = packet.readByte();
            item.text = packet.readString();
            item.iconId = packet.readByte();
            list.addElement(item);
        }

        category = packet.readByte();
        count = packet.readByte() & 255;

        for(index = 0; index < count; ++index)
        {
            (item = new Item2(category)).id = packet.readLong();
            item.count = packet.readByte();
            item.text = packet.readString();
            item.iconId = packet.readByte();
            list.addElement(item);
        }

        category = packet.readByte();
        
        count = packet.readByte() & 255;

        for(index = 0; index < count; ++index)
        {
            (item = new Item2(category)).id = packet.readLong();
            item.count = packet.readByte();
            item.text = packet.readString();
            item.iconId = packet.readByte();
            list.addElement(item);
        }

        // A Vector gathers the sections because the total is known only after the last count; the
        // array is then filled in the same order, so grid position follows wire order.
        int size = list.size();
        this.items = new Item2[size];

        for(index = 0; index < size; ++index)
        {
            (item = (Item2)list.elementAt(index)).image = 
            
                ImageStore.loadDrawing(
                
                new StringBuffer(
                "/image/item/"
                
                ).append(item.iconId & 255)
                
                .append(".png")
                
                .toString());
            
            this.items[index] = item;
        }

        // 24 and 45 are the cell counts of the grid when selected is not 0 (8 x 3 narrow, 9 x 5
        // wide). With 30 items on a narrow screen, 30 / 24 + 1 gives 2 pages.
        if(!this.wide)
        {
            this.pageCount = this.items.length / 24 + 1;
        }
        else
        {
            this.pageCount = this.items.length / 45 + 1;
        }

        BattleController.awaitingReply = false;
    }

    /**
     * The first byte is a result code. Code 3 carries the item id, its remaining count and then
     * the new balance, and the balance is read only when the id matches a listed item. Code 2
     * shows a titled message and codes 1 and 0 plain ones, all of kind 11.
     */
    public final void handleSellResult(cn.jalbevik.mgup.client.Packet packet)

    {
        byte result;
        if((result = packet.readByte()) == 3)
        {
            // 物品ID
            long itemId = packet.readLong();

            for(int index = 0; index < this.items.length; ++index)
            {
                if(this.items[index] != null && this.items[index].id == itemId)
                {
                    // 物品数量
                    this.items[index].count = packet.readByte();

                    // As with a purchase, a count of 0 leaves a null gap so the other items keep
                    // their cells.
                    if(this.items[index].count == 0)
                    {
                        this.items[index] = null;
                    }

                    // 余额
                    this.balance = packet.readInt();
                    break;
                }
            }
        }
        else if(result == 2)
        {
            this.game.messageBox.show("\u041a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u043d\u0435\u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u043e", "\u041e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u0442\u043e\u043b\u044c\u043a\u043e \u043d\u043e\u043c\u0435\u0440 \u043e\u0434\u0438\u043d", (byte)0x0B);
        }
        else if(result == 1)
        {
            this.game.messageBox.show(null, "\u041d\u0435 \u0432 \u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u044b\u0445 \u043a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u0430\u0445, \u043c\u043e\u0433\u0443\u0442 \u0431\u044b\u0442\u044c \u043f\u0440\u043e\u0434\u0430\u043d\u044b", (byte)11);
        }
        else if(result == 0)
        {
            this.game.messageBox.show(null, "\u041d\u0435 \u0438\u043c\u0435\u0435\u0442 \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442", (byte)11);
        }

        BattleController.awaitingReply = false;
    }

    /**
     * Code 1 carries an int cost, shown as message kind 22 with one of three labels picked by the
     * selected menu row 2, 3 or 4. Codes 0, 4 and 5 show fixed messages of kind 11.
     */
    public final void handleRepairCost(cn.jalbevik.mgup.client.Packet packet)

    {
        byte result;
        if((result = packet.readByte()) == 1)
        {
            if(this.selected == 2)
            {
                this.game.messageBox.show(null, new StringBuffer("\u041e\u0434\u043d\u043e\u043c\u0435\u0441\u0442\u043d\u044b\u0435 \u0441\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c \u0440\u0435\u043c\u043e\u043d\u0442\u0430:").append(packet.readInt()).toString(), (byte)22);
            }
            else if(this.selected == 3)
            {
                this.game.messageBox.show(null, new StringBuffer("\u0420\u0430\u0441\u0445\u043e\u0434\u044b \u043d\u0430 \u0440\u0435\u043c\u043e\u043d\u0442 \u043a\u0443\u0437\u043e\u0432\u0430:").append(packet.readInt()).toString(), (byte)22);
            }
            else if(this.selected == 4)
            {
                this.game.messageBox.show(null, new StringBuffer("\u0412\u0441\u0435 \u0440\u0430\u0441\u0445\u043e\u0434\u044b \u043d\u0430 \u0440\u0435\u043c\u043e\u043d\u0442:").append(packet.readInt()).toString(), (byte)22);
            }
        }
        else if(result == 0)
        {
            this.game.messageBox.show(null, "\u041d\u0435 \u0438\u043c\u0435\u0435\u0442 \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442", (byte)11);
        }
        else if(result == 4)
        {
            this.game.messageBox.show(null, "\u0418 \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435 \u0432 \u0438\u0441\u043f\u0440\u0430\u0432\u043d\u043e\u043c \u0441\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u0438, \u043d\u0435 \u0442\u0440\u0435\u0431\u0443\u0435\u0442", (byte)11);
        }
        else if(result == 5)
        {
            this.game.messageBox.show(null, "\u0413\u043e\u0440\u044b \u043d\u0435 \u043c\u043e\u0433\u0443\u0442 \u0431\u044b\u0442\u044c \u043e\u0442\u0440\u0435\u043c\u043e\u043d\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u044b.", (byte)11);
        }

        BattleController.awaitingReply = false;
    }

    /**
     * Code 3 carries the new balance and a flag byte; only when that flag is 0 do an item id and
     * new text follow, and the matching item is updated. The success message appears for either
     * flag value, and codes 2, 0 and 5 show messages of kind 11.
     */
    public final void handleRepairResult(cn.jalbevik.mgup.client.Packet packet)

    {
        byte result;
        if((result = packet.readByte()) == 3)
        {
            // 余额
            this.balance = packet.readInt();
            
            if(packet.readByte() == 0)
            {
                long itemId = packet.readLong();

                for(int index = 0; index < this.items.length; ++index)
                {
                    if(this.items[index] != null && this.items[index].id == itemId)
                    {
                        this.items[index].text = packet.readString();

                        // Clearing marked removes the red overlay in paintShop, and clearing
                        // repairable makes the repair key show a message instead of sending
                        // another repair request.
                        if(this.items[index].marked)
                        {
                            this.items[index].marked = false;
                        }

                        if(this.items[index].repairable)
                        {
                            this.items[index].repairable = false;
                        }
                        break;
                    }
                }
            }
            
            this.game.messageBox.show(null, "\u0420\u0435\u043c\u043e\u043d\u0442 \u0443\u0441\u043f\u0435\u0445\u0430", (byte)19);
        }
        else if(result == 2)
        {
            this.game.messageBox.show(null, "\u041d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442 \u0434\u0435\u043d\u0435\u0433 \u043d\u0430", (byte)11);
        }
        else if(result == 0)
        {
            this.game.messageBox.show(null, "\u041d\u0435\u0442 \u0442\u0430\u043a\u043e\u0433\u043e \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442\u0430", (byte)11);
        }
        else if(result == 5)
        {
            this.game.messageBox.show(null, "\u0413\u043e\u0440\u044b \u043d\u0435 \u043c\u043e\u0433\u0443\u0442 \u0431\u044b\u0442\u044c \u043e\u0442\u0440\u0435\u043c\u043e\u043d\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u044b.", (byte)11);
        }

        BattleController.awaitingReply = false;
    }

    /**
     * Stores the text into the item at itemIndex without a bound or null check, so it relies on
     * items being set and itemIndex still naming the item the reply concerns. While awaitingReply
     * is set, the grid key and pointer handlers ignore input, so cursor, page and thus itemIndex
     * stay put until this reply.
     */
    public final void updateItemName(cn.jalbevik.mgup.client.Packet packet)
 {
        this.items[this.itemIndex].text = packet.readString();
        BattleController.awaitingReply = false;
    }

    /**
     * Fills the background, draws a header, a body panel above the soft-key strip and one text row
     * per menuItems entry with the selected row highlighted. In the itemIds mode the header is a
     * plain bar with fixed text instead of the shop title.
     */
    public final void paintMenu(Graphics graphics)

    {
        int screenWidth = cn.jalbevik.spacetime.control.GameScreen.getScreenWidth();
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, cn.jalbevik.spacetime.control.GameScreen.getScreenWidth(), cn.jalbevik.spacetime.control.GameScreen.getScreenHeight());
        int y;
        if(this.useAltCurrency)
        {
            Draw.drawPanel(0, 0, cn.jalbevik.spacetime.control.GameScreen.getScreenWidth(), ImageStore.titleBlank.getHeight(), ImageStore.menuBlank, 0, 0, ImageStore.menuBlank.getWidth(), ImageStore.menuBlank.getHeight(), graphics);
            if(this.wide)
            {
                // Font.getFont(32, 0, 16) asks for FACE_MONOSPACE, STYLE_PLAIN and SIZE_LARGE;
                // Layout.font is restored right after the string is drawn.
                graphics.setFont(Font.getFont(32, 0, 16));
            }

            graphics.setColor(0);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so the text's top-left corner
            // sits at the given point.
            graphics.drawString("\u041c\u043e\u043b\u043b", this.wide ? 10 : 7, this.wide ? 5 : 2, 20);
            graphics.setFont(Layout.font);
        }
        else
        {
            Draw.drawTitle(this.title, 0, 0, graphics);
        }
        
        y = 0 + ImageStore.titleBlank.getHeight();
        // The panel height leaves room at the bottom for the soft-key strip, the height of
        // menuWord2 plus 6 pixels.
        Draw.drawPanel(0, y, screenWidth, cn.jalbevik.spacetime.control.GameScreen.getScreenHeight() - y - (ImageStore.menuWord2.getHeight() + 6), ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), graphics);
        y += 12;
        boolean recordButtons = false;
        // Hit rectangles are stored only when netButtons is null and the device reports pointer
        // events, so they are captured on the first such paint; handlePointer reads one entry per
        // menu row from this table.
        if(this.game.netButtons == null && cn.jalbevik.spacetime.control.GameScreen.hasPointerEvents)
        {
            this.game.netButtons = new int[this.menuItems.length][4];
            recordButtons = true;
        }

        for(int index = 0; index < this.menuItems.length; ++index)
        {
            if(index == this.selected)
            {
                Draw.drawHighlight(21, y, screenWidth - 30, Layout.lineHeight - 2, graphics);
                Draw.drawPointer(6, y + 3, graphics);
            }

            graphics.setColor(0);
            graphics.drawString(this.menuItems[index], 22, y, 20);

            if(recordButtons)
            {
                this.game.netButtons[index][0] = 21;
                this.game.netButtons[index][1] = y;
                this.game.netButtons[index][2] = screenWidth - 30;
                this.game.netButtons[index][3] = Layout.lineHeight - 2;
            }

            // Rows step by lineHeight - 3 while the highlight is lineHeight - 2 high, so
            // neighbouring highlights overlap by one pixel; with lineHeight 20 rows sit 17 pixels
            // apart.
            y += Layout.lineHeight - 3;
        }

        Draw.drawSoftKeys("\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434", graphics);
    }

    /**
     * A tap on the already selected row acts like key -6 and runs that row's action; a tap on
     * another row only moves the selection, so acting by touch takes two taps.
     */
    public final void handlePointer(int x, int y)

    {
        for(int index = 0; index < this.menuItems.length; ++index)
        {
            if(Draw.inRect(x, y, this.game.netButtons[index][0], this.game.netButtons[index][1], this.game.netButtons[index][2], this.game.netButtons[index][3]))
            {
                if(this.selected == index)
                {
                    this.handleKey(-6);
                    return;
                }

                this.selected = index;
                return;
            }
        }
    }

    /**
     * Works in two modes. After loadItemList, -7 closes, -6 or -5 sends request 10906 with the
     * selected row's id, and -2 and -1 step down and up with wraparound. Otherwise the same keys
     * close, run sendSelectedAction and move, and keys 49 to 53, the digits 1 to 5, pick row 0 to
     * 4 and run it at once.
     */
    public final void handleKey(int keyCode)

    {
        if(this.useAltCurrency)
        {
            switch(keyCode)
            {
                case -7:
                this.closeShop();
                break;

                case -6:
                case -5:
                // An empty list sends nothing, since itemIds[selected] would not exist.
                if(this.itemIds.length > 0)
                {
                    cn.jalbevik.mgup.client.Packet packet;
                    // 商店指令
                    (packet = cn.jalbevik.mgup.client.GameController.newPacket(10906)).writeShort(this.itemIds[this.selected]);
                    cn.jalbevik.spacetime.control.GameScreen.getInstance().game.send(packet);
                    BattleController.awaitingReply = true;
                    return;
                }
                return;

                // Wraps from the last row to the first; with five rows, selected 4 becomes 0.
                case -2:
                // 下
                if(this.selected == this.menuItems.length - 1)
                {
                    this.selected = 0;
                    return;
                }

                ++this.selected;
                return;

                // Wraps from the first row to the last; with five rows, selected 0 becomes 4.
                case -1:
                // 上
                if(this.selected == 0)
                {
                    this.selected = this.menuItems.length - 1;
                    return;
                }

                --this.selected;
            }

            return;
        }

        switch(keyCode)
        {
            case -7:
            this.closeShop();
            break;

            case -6:
            case -5:
            this.sendSelectedAction();
            return;

            case -2:
            if(this.selected == this.menuItems.length - 1)
            {
                this.selected = 0;
                return;
            }

            ++this.selected;
            return;

            case -1:
            if(this.selected == 0)
            {
                this.selected = this.menuItems.length - 1;
                return;
            }

            --this.selected;
            return;

            // Each digit key sets selected before sending, so the request and the grid that
            // follows use that row as if it had been highlighted and confirmed.
            case 49:
            this.selected = 0;
            this.sendSelectedAction();
            return;

            case 50:
            this.selected = 1;
            this.sendSelectedAction();
            return;

            case 51:
            this.selected = 2;
            this.sendSelectedAction();
            return;

            case 52:
            this.selected = 3;
            this.sendSelectedAction();
            return;

            case 53:
            this.selected = 4;
            this.sendSelectedAction();
            return;
        }
    }

    /**
     * Rows 3 and 4 send request 10904 with byte 1 or 2 and stay on the menu. Rows 0, 1 and 2 first
     * switch to state 44, then ask for the list: row 0 with request 10901 carrying shopType, rows
     * 1 and 2 with request 10907 carrying the row number.
     */
    private void sendSelectedAction()
    {
        cn.jalbevik.mgup.client.Packet packet;
        if(this.selected == 3)
        {
            // 商店指令
            (packet = cn.jalbevik.mgup.client.GameController.newPacket(10904)).writeByte((byte)1);
            cn.jalbevik.spacetime.control.GameScreen.getInstance().game.send(packet);
            BattleController.awaitingReply = true;
            return;
        }

        if(this.selected == 4)
        {
            // 商店指令
            (packet = cn.jalbevik.mgup.client.GameController.newPacket(10904)).writeByte((byte)2);
            cn.jalbevik.spacetime.control.GameScreen.getInstance().game.send(packet);
            BattleController.awaitingReply = true;
            return;
        }

        // The state changes before the request goes out; items is null at that point on first
        // opening and after the grid's back key, so paintShop shows the waiting overlay until a
        // list arrives.
        this.game.changeState((byte)44);

        if(this.selected == 0)
        {
            // 商店指令
            (packet = cn.jalbevik.mgup.client.GameController.newPacket(10901)).writeShort(this.shopType);
            cn.jalbevik.spacetime.control.GameScreen.getInstance().game.send(packet);
            BattleController.awaitingReply = true;
            return;
        }

        if(this.selected == 1 || this.selected == 2)
        {
            // 商店指令
            (packet = cn.jalbevik.mgup.client.GameController.newPacket(10907)).writeByte((byte)this.selected);
            cn.jalbevik.spacetime.control.GameScreen.getInstance().game.send(packet);
            BattleController.awaitingReply = true;
        }
    }

    /**
     * Draws the grid screen: header and balance, a grid panel and a text panel, the page counter,
     * slot backgrounds, the cursor, each visible item with its badges, the current item's text,
     * and on top the waiting overlay and the input panel. It also stores itemIndex and, while
     * netButtons is null, the slot hit rectangles.
     */
    public final void paintShop(Graphics graphics)

    {
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, cn.jalbevik.spacetime.control.GameScreen.getScreenWidth(), cn.jalbevik.spacetime.control.GameScreen.getScreenHeight());
        // The 1000..1999 shop range draws a plain bar with the title text and later the littleStar
        // sprite beside the balance; other shops use Draw.drawTitle and moneyIcon.
        if(this.shopType >= 1000 && this.shopType < 2000)
        {
            Draw.drawPanel(0, 0, cn.jalbevik.spacetime.control.GameScreen.getScreenWidth(), ImageStore.titleBlank.getHeight(), ImageStore.menuBlank, 0, 0, ImageStore.menuBlank.getWidth(), ImageStore.menuBlank.getHeight(), graphics);
            if(this.wide)
            {
                graphics.setFont(Font.getFont(32, 0, 16));
            }

            graphics.setColor(0);
            graphics.drawString(this.title, this.wide ? 10 : 7, this.wide ? 5 : 2, 20);
            graphics.setFont(Layout.font);
        }
        else
        {
            Draw.drawTitle(this.title, 0, 0, graphics);
        }

        if(this.shopType >= 1000 && this.shopType < 2000)
        {
            // The balance number starts at x 150 or 113, and its icon ends 2 pixels before it, so
            // the icon's x is that value minus the icon width minus 2.
            Draw.drawRegion((this.wide ? 150 : 113) - ImageStore.moneyIcon.getWidth() - 2, this.wide ? 13 : 6, ImageStore.littleStar, Layout.spriteRects[14][0], Layout.spriteRects[14][1], Layout.spriteRects[14][2], Layout.spriteRects[14][3], graphics);
            Draw.drawNumber(this.balance, this.wide ? 150 : 113, this.wide ? 13 : 8, ImageStore.no01, this.wide ? 8 : 6, graphics, 20);
        }
        else
        {
            Draw.drawRegion((this.wide ? 150 : 113) - ImageStore.moneyIcon.getWidth() - 2, this.wide ? 17 : 12, ImageStore.moneyIcon, 0, 0, ImageStore.moneyIcon.getWidth(), ImageStore.moneyIcon.getHeight(), graphics);
            Draw.drawNumber(this.balance, this.wide ? 150 : 113, this.wide ? 16 : 12, ImageStore.no01, this.wide ? 8 : 6, graphics, 20);
        }

        int top = ImageStore.titleBlank.getHeight();
        int screenWidth = cn.jalbevik.spacetime.control.GameScreen.getScreenWidth();
        int panelHeight = cn.jalbevik.spacetime.control.GameScreen.getScreenHeight() - top - (ImageStore.menuWord2.getHeight() + 6);
        // The character literals count as ints, 116 and 74. With lineHeight 16 the wide grid panel
        // is 116 + 16 + 4 + 24 = 160 pixels high; with lineHeight 12 the narrow one is 74 + 12 + 2
        // + 20 = 108.
        int gridHeight = this.wide ? '\u0074' + Layout.lineHeight + 4 + 24 : 'J' + Layout.lineHeight + 2 + 20;
        Draw.drawPanel(0, top, screenWidth, gridHeight, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), graphics);
        // The text panel fills the rest of the body below the grid panel, down to the soft-key
        // strip.
        Draw.drawPanel(0, top + gridHeight, screenWidth, panelHeight - gridHeight, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), graphics);
        int columns;
        int rows;
        // Grid sizes: row 0 gives 9 or 8 columns with 5 or 4 rows in the 1000..1999 range and 5
        // rows otherwise; other rows give 5 or 3 rows. handleShopKey and handleShopPointer repeat
        // this table, and all three must agree for cursor wrap and tap decoding to match what is
        // drawn.
        if(this.selected == 0)
        {
            if(this.shopType >= 1000 && this.shopType < 2000)
            {
                columns = this.wide ? 9 : 8;
                rows = this.wide ? 5 : 4;
                Draw.drawSoftKeys("\u041f\u043e\u043a\u0443\u043f\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434", graphics);
            }
            else
            {
                columns = this.wide ? 9 : 8;
                rows = 5;
                Draw.drawSoftKeys("\u041f\u043e\u043a\u0443\u043f\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434", graphics);
            }
        }
        else
        {
            columns = this.wide ? 9 : 8;
            rows = this.wide ? 5 : 3;
            if(this.selected == 1)
            {
                Draw.drawSoftKeys("\u0421\u043f\u0440\u043e\u0441\u0438\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434", graphics);
            }

            if(this.selected == 2 || this.selected == 3)
            {
                Draw.drawSoftKeys("\u0420\u0435\u043c\u043e\u043d\u0442", "\u041d\u0430\u0437\u0430\u0434", graphics);
            }
        }

        // The counter sits just below the last grid row and reads page + 1, a separator region
        // from no01, then pageCount; with 3 narrow rows it is drawn at top + 60 + 7.
        Draw.drawNumber(this.page + 1, this.wide ? 198 : 146, top + rows * (this.wide ? 24 : 20) + (this.wide ? 10 : 7), ImageStore.no01, this.wide ? 8 : 6, graphics, 20);
        Draw.drawRegion(this.wide ? 206 : 152, top + rows * (this.wide ? 24 : 20) + (this.wide ? 10 : 7), ImageStore.no01, this.wide ? 80 : 60, 0, this.wide ? 8 : 6, this.wide ? 12 : 9, graphics);
        Draw.drawNumber(this.pageCount, this.wide ? 214 : 158, top + rows * (this.wide ? 24 : 20) + (this.wide ? 10 : 7), ImageStore.no01, this.wide ? 8 : 6, graphics, 20);
        
        // Bar icon 17 is drawn when there is no current item or its type is not 2; a type-2 item
        // gets icons 20 and 24 instead, matching the items for which key 42 sends a request.
        if(this.items == null || this.itemIndex >= this.items.length || this.items[this.itemIndex] == null || this.items[this.itemIndex].type != 2)
        {
            Draw.drawBarIcon(cn.jalbevik.spacetime.control.GameScreen.getScreenWidth() / 2, 5, 17, graphics);
        }
        else
        {
            Draw.drawBarIcon(cn.jalbevik.spacetime.control.GameScreen.getScreenWidth() / 2, 5, 20, graphics);
            Draw.drawBarIcon(cn.jalbevik.spacetime.control.GameScreen.getScreenWidth() / 2, 8, 24, graphics);
        }
        
        boolean recordButtons = false;
        if(this.game.netButtons == null && cn.jalbevik.spacetime.control.GameScreen.hasPointerEvents)
        {
            // One entry per cell, stored column by column at index col * rows + row;
            // handleShopPointer turns an index back with index / rows and index % rows. With 3
            // rows, column 2 row 1 is stored at 7, and 7 / 3 = 2, 7 % 3 = 1.
            this.game.netButtons = new int[rows * columns][4];
            recordButtons = true;
        }

        for(int col = 0; col < columns; ++col)
        {
            for(int row = 0; row < rows; ++row)
            {
                // Cells are centred: half the leftover width is added to each column's offset. On
                // a 176-pixel narrow screen with 8 columns of 20, (176 - 160) >> 1 = 8, so column
                // 2 starts at 48.
                int slotX = col * (this.wide ? 24 : 20) + (screenWidth - columns * (this.wide ? 24 : 20) >> 1);
                int slotY = top + row * (this.wide ? 24 : 20) + (this.wide ? 10 : 7);
                if(this.items != null)
                {
                    // Slot backgrounds are skipped while items is null, but the hit rectangles are
                    // still recorded.
                    Draw.drawRegion(slotX, slotY, ImageStore.itemBlank, 0, 0, this.wide ? 20 : 18, this.wide ? 20 : 18, graphics);
                }

                if(recordButtons)
                {
                    this.game.netButtons[col * rows + row][0] = slotX;
                    this.game.netButtons[col * rows + row][1] = slotY;
                    this.game.netButtons[col * rows + row][2] = this.wide ? 20 : 18;
                    this.game.netButtons[col * rows + row][3] = this.wide ? 20 : 18;
                }
            }
        }

        // The highlight is drawn one pixel above the slot's top edge.
        Draw.drawHighlight(this.cursorCol * (this.wide ? 24 : 20) + (screenWidth - columns * (this.wide ? 24 : 20) >> 1), top + this.cursorRow * (this.wide ? 24 : 20) + (this.wide ? 10 : 7) - 1, this.wide ? 20 : 18, this.wide ? 20 : 18, graphics);

        // Visits only the current page's slots, from page * cells up to the smaller of
        // items.length and the next page's start. Within a page slots run row by row, matching
        // itemIndex: with 8 columns and 5 rows, slot 53 is on page 1 at column 53 % 8 = 5, row 53
        // % 40 / 8 = 1, and row 1, column 5, page 1 gives itemIndex 8 + 5 + 40 = 53.
        for(int slot = this.page * columns * rows; this.items != null && slot < this.items.length && slot < this.page * columns * rows + columns * rows; ++slot)
        {
            if(this.items[slot] != null)
            {
                int column = slot % columns;
                int row = slot % (columns * rows) / columns;
                // Icons sit 1 pixel right of the slot, plus 2 pixels right and down on wide
                // screens, inside the slot background.
                Draw.drawRegion(column * (this.wide ? 24 : 20) + (screenWidth - columns * (this.wide ? 24 : 20) >> 1) + 1 + (this.wide ? 2 : 0), top + row * (this.wide ? 24 : 20) + (this.wide ? 10 : 7) + (this.wide ? 2 : 0), this.items[slot].image, 0, 0, this.items[slot].image.getWidth(), this.items[slot].image.getHeight(), graphics);
                if(this.items[slot].marked)
                {
                    // Only the left half of redItem is drawn as the marked overlay.
                    Draw.drawRegion(column * (this.wide ? 24 : 20) + (screenWidth - columns * (this.wide ? 24 : 20) >> 1) + 1 + (this.wide ? 2 : 0), top + row * (this.wide ? 24 : 20) + (this.wide ? 10 : 7) + (this.wide ? 2 : 0), ImageStore.redItem, 0, 0, ImageStore.redItem.getWidth() >> 1, ImageStore.redItem.getHeight(), graphics);
                }

                // Counts above 1 are drawn as 5-pixel digits cut from no02 at x = 5 * digit, at
                // the icon's bottom right; 23 draws its tens digit from x 10, 10 pixels left of
                // the icon's right edge, and its ones digit from x 15, 5 pixels left.
                if(this.items[slot].count > 1)
                {
                    if(this.items[slot].count > 9)
                    {
                        Draw.drawRegion(column * (this.wide ? 24 : 20) + (screenWidth - columns * (this.wide ? 24 : 20) >> 1) + 1 + this.items[slot].image.getWidth() - 10 + (this.wide ? 2 : 0), top + row * (this.wide ? 24 : 20) + (this.wide ? 10 : 7) + this.items[slot].image.getHeight() - ImageStore.no02.getHeight() + (this.wide ? 2 : 0), ImageStore.no02, 5 * (this.items[slot].count / 10), 0, 5, ImageStore.no02.getHeight(), graphics);
                    }

                    Draw.drawRegion(column * (this.wide ? 24 : 20) + (screenWidth - columns * (this.wide ? 24 : 20) >> 1) + 1 + this.items[slot].image.getWidth() - 5 + (this.wide ? 2 : 0), top + row * (this.wide ? 24 : 20) + (this.wide ? 10 : 7) + this.items[slot].image.getHeight() - ImageStore.no02.getHeight() + (this.wide ? 2 : 0), ImageStore.no02, 5 * (this.items[slot].count % 10), 0, 5, ImageStore.no02.getHeight(), graphics);
                }

                if(this.items[slot].equipped)
                {
                    // Equipped items get the no02 region at x 65 in the icon's bottom-left corner.
                    Draw.drawRegion(column * (this.wide ? 24 : 20) + (screenWidth - columns * (this.wide ? 24 : 20) >> 1) + 1 + (this.wide ? 2 : 0), top + row * (this.wide ? 24 : 20) + (this.wide ? 10 : 7) + this.items[slot].image.getHeight() - ImageStore.no02.getHeight() + (this.wide ? 2 : 0), ImageStore.no02, 65, 0, 5, ImageStore.no02.getHeight(), graphics);
                }
            }
        }

        if(this.items != null)
        {
            // Recomputed on each paint while items is set, since a page turn shifts it without
            // moving the cursor; handleShopKey, handleShopPointer and updateItemName read this
            // stored value.
            this.itemIndex = this.cursorRow * columns + this.cursorCol + this.page * (columns * rows);
            if(this.itemIndex < this.items.length && this.items[this.itemIndex] != null)
            {
                graphics.setColor(1326079);
                // The text wraps inside the lower panel with side margins of 14 or 9 pixels and
                // top and bottom margins of 10 or 8.
                Draw.drawWrappedText(this.items[this.itemIndex].text, 0 + (this.wide ? 14 : 9), top + gridHeight + (this.wide ? 10 : 8), screenWidth - ((this.wide ? 14 : 9) << 1), panelHeight - gridHeight - ((this.wide ? 10 : 8) << 1), graphics);
            }
        }

        // Covers the grid while a list or a reply is awaited; handleShopKey ignores keys under the
        // same conditions.
        if(this.items == null || BattleController.awaitingReply)
        {
            Draw.drawWaiting(null, graphics);
        }

        // The input panel is painted last so it lies over the grid and the waiting overlay.
        if(this.getInputPanel().isVisible())
        {
            this.getInputPanel().paint(graphics);
        }

    }

    /**
     * Ignores keys while items is null or a reply is awaited, and passes every key to the input
     * panel while it is visible. Otherwise -7 leaves, -6 or -5 confirms the item at itemIndex
     * according to the selected menu row, -4 and -3 move the column, -2 and -1 move the row, 35
     * turns the page and 42 sends a one-time request for a type-2 item.
     */
    public final void handleShopKey(int keyCode)

    {
        if(this.items == null || BattleController.awaitingReply)
        {
            return;
        }
        
        // Same table as paintShop, needed here for the wrap moduli.
        int columns;
        int rows;
        if(this.selected == 0)
        {
            if(this.shopType >= 1000 && this.shopType < 2000)
            {
                columns = this.wide ? 9 : 8;
                rows = this.wide ? 5 : 4;
            }
            else
            {
                columns = this.wide ? 9 : 8;
                rows = 5;
            }
        }
        else
        {
            columns = this.wide ? 9 : 8;
            rows = this.wide ? 5 : 3;
        }

        if(!this.getInputPanel().isVisible())
        {
            switch(keyCode)
            {
                case -7:
                // A 1000..1999 shop skipped the menu, so back closes it. Other shops return to
                // state 43 and clear items, cursor and page, so the next grid opens at page 0,
                // cell 0, behind the waiting overlay.
                if(this.shopType >= 1000 && this.shopType < 2000)
                {
                    this.closeShop();
                    return;
                }

                this.game.changeState((byte)43);
                
                this.items = null;
                this.cursorCol = 0;
                this.cursorRow = 0;
                this.page = 0;
                return;

                case -6:
                case -5:
                if(this.selected == 0)
                {
                    // An empty cell or one past the end of the list makes confirm do nothing.
                    if(this.itemIndex < this.items.length && this.items[this.itemIndex] != null)
                    {
                        // kind 0 sends request 10902 at once with the shop type, the item id and a
                        // byte 1; other kinds open the input panel for a number instead, passing 1
                        // as the last argument.
                        if(this.items[this.itemIndex].kind == 0)
                        {
                            cn.jalbevik.mgup.client.Packet packet;
                            // 商店指令
                            (packet = cn.jalbevik.mgup.client.GameController.newPacket(10902)).writeShort(this.shopType);
                            packet.writeLong(this.items[this.itemIndex].id);
                            packet.writeByte((byte)1);
                            cn.jalbevik.spacetime.control.GameScreen.getInstance().game.send(packet);
                            BattleController.awaitingReply = true;
                            return;
                        }

                        // 输入
                        this.getInputPanel().showWithNumber("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u043e\u043c\u0435\u0440 \u043a\u0443\u043f\u0438\u0442\u044c", (byte)1, false, 1);
                        return;
                    }

                    return;
                }

                if(this.selected == 1)
                {
                    if(this.itemIndex < this.items.length && this.items[this.itemIndex] != null)
                    {
                        // A count of 0 or 1 gets a message instead of a number prompt: kind 11 for
                        // an equipped item, kind 36 otherwise. Larger counts open the input panel
                        // with the item's count as the last argument.
                        if(this.items[this.itemIndex].count <= 1)
                        {
                            if(this.items[this.itemIndex].equipped)
                            {
                                this.game.messageBox.show(null, "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u043f\u0440\u043e\u0434\u0430\u0442\u044c \u043c\u043e\u0435 \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435", (byte)11);
                                return;
                            }

                            this.game.messageBox.show(null, "\u041e\u041a \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0442\u0435\u043b\u044c\u043d\u043e \u0445\u043e\u0442\u044f\u0442 \u043f\u0440\u043e\u0434\u0430\u0432\u0430\u0442\u044c \u0442\u043e\u0432\u0430\u0440\u044b?", (byte)36);
                            return;
                        }

                        // 输入
                        this.getInputPanel().showWithNumber("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u043e\u043c\u0435\u0440 \u043f\u0440\u043e\u0434\u0430\u043b\u0438", (byte)1, false, this.items[this.itemIndex].count);
                        return;
                    }

                    return;
                }

                if(this.selected == 2)
                {
                    if(this.itemIndex < this.items.length && this.items[this.itemIndex] != null)
                    {
                        // Only items flagged repairable send request 10904 with byte 0 and the
                        // item id; the rest get a message.
                        if(this.items[this.itemIndex].repairable)
                        {
                            cn.jalbevik.mgup.client.Packet packet;
                            // 商店指令
                            (packet = cn.jalbevik.mgup.client.GameController.newPacket(10904)).writeByte((byte)0);
                            packet.writeLong(this.items[this.itemIndex].id);
                            cn.jalbevik.spacetime.control.GameScreen.getInstance().game.send(packet);
                            BattleController.awaitingReply = true;
                            return;
                        }

                        this.game.messageBox.show(null, "\u042d\u0442\u043e\u0442 \u043f\u0443\u043d\u043a\u0442 \u043d\u0435 \u043f\u043e\u0432\u0440\u0435\u0436\u0434\u0435\u043d \u0438 \u043d\u0435 \u043d\u0443\u0436\u0434\u0430\u044e\u0442\u0441\u044f \u0432 \u0440\u0435\u043c\u043e\u043d\u0442\u0435", (byte)11);
                        return;
                    }

                    return;
                }
                // Any other selected row does nothing on confirm.
                return;

                case -4:
                this.cursorCol = (this.cursorCol + 1) % columns;
                return;

                // Adding columns - 1 before the modulo keeps the result non-negative, so with 8
                // columns, column 0 moves left to 7.
                case -3:
                this.cursorCol = (this.cursorCol + columns - 1) % columns;
                return;

                // The branches on selected and shopType all take the same step, since rows was
                // already chosen above; down from the last row returns to row 0.
                case -2:
                if(this.selected == 0)
                {
                    if(this.shopType >= 1000 && this.shopType < 2000)
                    {
                        this.cursorRow = (this.cursorRow + 1) % rows;
                        return;
                    }

                    this.cursorRow = (this.cursorRow + 1) % rows;
                    return;
                }

                this.cursorRow = (this.cursorRow + 1) % rows;
                return;

                case -1:
                if(this.selected == 0)
                {
                    if(this.shopType >= 1000 && this.shopType < 2000)
                    {
                        this.cursorRow = (this.cursorRow + rows - 1) % rows;
                        return;
                    }

                    this.cursorRow = (this.cursorRow + rows - 1) % rows;
                    return;
                }

                this.cursorRow = (this.cursorRow + rows - 1) % rows;
                return;

                case 35:
                
                // The cursor is kept as is, so the new itemIndex may fall past the end of items on
                // a short last page, which its readers check. With pageCount 1 the page stays 0.
                this.page = (this.page + 1) % this.pageCount;
                return;

                case 42:
                // Sends only for a type-2 item not yet asked about, and setting requested after
                // sending makes later presses on that item do nothing. Row 0 sends 11016 with the
                // shop type before the id, other rows 10717 with the id alone.
                if(this.items == null || this.itemIndex >= this.items.length || this.items[this.itemIndex] == null || this.items[this.itemIndex].type != 2 || this.items[this.itemIndex].requested)
                {
                    return;
                }
                
                cn.jalbevik.mgup.client.Packet request;
                if(this.selected == 0)
                {
                    (request = cn.jalbevik.mgup.client.GameController.newPacket(11016)).writeShort(this.shopType);
                }
                else
                {
                    request = cn.jalbevik.mgup.client.GameController.newPacket(10717);
                }

                request.writeLong(this.items[this.itemIndex].id);
                cn.jalbevik.spacetime.control.GameScreen.getInstance().game.send(request);
                BattleController.awaitingReply = true;
                this.items[this.itemIndex].requested = true;
                break;

                default:
                break;
            }

            return;
        }

        // While the input panel is visible it takes every key, including -7.
        this.getInputPanel().handleKey(keyCode);
    }

    /**
     * Ignores taps while a reply is awaited and hands them to the input panel while it is visible.
     * Otherwise it checks the Layout.buttons areas first, then the grid cells in netButtons: a tap
     * on the cursor cell confirms through key -6, a tap on another cell moves the cursor there.
     */
    public final void handleShopPointer(int x, int y)
    {
        if(BattleController.awaitingReply)
        {
            return;
        }
        else if(this.getInputPanel().isVisible())
        {
            this.getInputPanel().handlePointer(x, y);
            return;
        }

        if(this.selected == 0)
        {
            // Which Layout.buttons entry maps to key 42 or key 35 depends on the mode and on whether the
            // current item has type 2.
            if(this.items != null && this.itemIndex < this.items.length && this.items[this.itemIndex] != null && this.items[this.itemIndex].type == 2 && Draw.inRect(x, y, Layout.buttons[1][0], Layout.buttons[1][1], Layout.buttons[1][2], Layout.buttons[1][3]))
            {
                this.handleShopKey(42);
                return;
            }
        }
        else if(this.items != null && this.itemIndex < this.items.length && this.items[this.itemIndex] != null && this.items[this.itemIndex].type == 2)
        {
            if(Draw.inRect(x, y, Layout.buttons[0][0], Layout.buttons[0][1], Layout.buttons[0][2], Layout.buttons[0][3]))
            {
                this.handleShopKey(42);
                return;
            }

            if(Draw.inRect(x, y, Layout.buttons[2][0], Layout.buttons[2][1], Layout.buttons[2][2], Layout.buttons[2][3]))
            {
                this.handleShopKey(35);
                return;
            }
        }
        else if(Draw.inRect(x, y, Layout.buttons[1][0], Layout.buttons[1][1], Layout.buttons[1][2], Layout.buttons[1][3]))
        {
            this.handleShopKey(35);
            return;
        }

        // Reached when no button area matched; each entry's index is decoded back to column and
        // row with the same rows value paintShop used to store it.
        for(int index = 0; index < this.game.netButtons.length; ++index)
        {
            if(Draw.inRect(x, y, this.game.netButtons[index][0], this.game.netButtons[index][1], this.game.netButtons[index][2], this.game.netButtons[index][3]))
            {
                int col;
                int row;
                if(this.selected == 0)
                {
                    if(this.shopType >= 1000 && this.shopType < 2000)
                    {
                        // A narrow 1000..1999 shop has 4 rows, so index 9 is column 9 / 4 = 2, row
                        // 9 % 4 = 1.
                        col = index / (this.wide ? 5 : 4);
                        row = index % (this.wide ? 5 : 4);
                    }
                    else
                    {
                        col = index / 5;
                        row = index % 5;
                    }
                }
                else
                {
                    col = index / (this.wide ? 5 : 3);
                    row = index % (this.wide ? 5 : 3);
                }

                // A tap on the cell already under the cursor acts like the confirm key, so by
                // touch one tap selects and a second confirms.
                if(this.cursorCol == col && this.cursorRow == row)
                {
                    this.handleShopKey(-6);
                    return;
                }

                this.cursorCol = col;
                this.cursorRow = row;
                return;
            }
        }
    }

    /**
     * Enters state 30 and clears the game's shopMenu reference.
     */
    private void closeShop()
    {
        this.game.changeState((byte)30);
        this.game.shopMenu = null;
    }
}
