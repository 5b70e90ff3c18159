/*
 * Shows a paged grid of the player's items plus one extra row of slot entries, and turns cursor
 * moves and selections into server requests whose meaning depends on the mode byte given at
 * construction. The constructor asks for the list, readInventory fills items and slots, and
 * drawScreen paints the grid, the cursor, the item text or effect list, and the soft keys.
 * handleKey and handlePointer dispatch by mode; the apply and read methods take the replies. The
 * static BattleController.awaitingReply flag is set after each request and cleared by the reply
 * handlers. While it is set, input is ignored and a waiting indicator is drawn. Most actions
 * address the item at slotIndex(), so the cursor must stay on that item until its reply is
 * handled.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;

/**
 * One instance per opening of the screen. It is held in game.itemScreen, and the methods drop it
 * by nulling that field when they leave for another state.
 */
public final class ItemScreen {
    /**
     * Flattened grid contents in packet order, null until readInventory runs. Removing an item
     * nulls its cell instead of shifting the array, so every other item keeps its index and its
     * place on the grid.
     */
    private Item2[] items = null;
    /**
     * Entries of the extra row under the grid, indexed by cursorCol while the cursor is on that
     * row. Columns past its length show and select nothing.
     */
    private Item2[] slots = null;
    /**
     * Filled by readEffects. An entry stays null when its id byte is outside 0 to 6, and drawing
     * then skips the name but still draws the numbers.
     */
    private String[] effectNames = null;
    /**
     * Three values per effect: [0] is an unsigned byte that picks the digit strip for the second
     * number (0 selects no06, anything else no05), and [1] and [2] are the two shorts drawn after
     * the name.
     */
    private short[][] effectValues = null;
    /**
     * Set by readEffects when at least one effect arrives. While it is true, the effect list
     * replaces the cursor item's text in the lower panel.
     */
    private boolean showEffects = false;
    // Chooses between the two layout sizes used throughout drawing and navigation
    private boolean largeScreen = GameScreen.largeScreen;
    /**
     * First field of the inventory packet, drawn at the top right.
     */
    private int gold = 0;
    private int page = 0;
    /**
     * Stays 1 until a non-empty list arrives. From then on it is 2 on a large screen and 3 on a
     * small one, both giving 72 cells, whatever the list size.
     */
    private int pageCount = 1;
    private int cursorCol = 0;
    /**
     * Runs one past the grid's last row. The value equal to the grid's row count means the extra
     * row (see onExtraRow).
     */
    private int cursorRow = 0;
    /**
     * Created only for modes 1, 5, 6 and 7. Every use in the other modes is guarded by a null
     * check.
     */
    private NumberInputDialog textInput = null;
    /**
     * Public amount read by addToSlot as the quantity to put into a mail slot. It is compared
     * against the cursor item's count there.
     */
    public int busy = 0;
    private byte mode = 0;
    GameScreen game;
    /**
     * Ids of the options offered by readFeedOptions, kept so sendFeedChoice can turn a list index
     * back into an id. It is reset to null after one choice.
     */
    private long[] pendingIds = null;

    /**
     * Modes 6 and 7 send request bytes 0 and 1, the same bytes that modes 0 and 1 send. The server
     * therefore sees only the list type, while this screen keeps the finer mode for keys and
     * labels. Setting awaitingReply last keeps input blocked and the waiting indicator up until
     * readInventory clears it.
     */
    public ItemScreen(byte mode) {
        this.game = GameScreen.getInstance();
        this.mode = mode;
        switch (this.mode) {
            case 1:
            case 5:
            case 6:
            case 7:
                this.textInput = new NumberInputDialog();
                break;
        }
        Packet pkt = GameController.newPacket(10709);
        switch (this.mode) {
            case 6:
                pkt.writeByte((byte) 0);
                break;
            case 7:
                pkt.writeByte((byte) 1);
                break;
            default:
                pkt.writeByte(this.mode);
                break;
        }
        this.game.game.send(pkt);
        BattleController.awaitingReply = true;
    }

    public final void applyResult(Packet pkt) {
        byte type;
        // Type 0 replaces this screen with a fresh mode 8 screen, which sends its own list
        // request and ignores input until that list is in. Type 1 reports a follow-up result for
        // the item under the cursor.
        if ((type = pkt.readByte()) == 0) {
            this.game.itemScreen = null;
            this.game.itemScreen = new ItemScreen((byte) 8);
            return;
        } else if (type == 1) {
            byte sub;
            // Sub 0 empties the cursor cell, so the cursor must still be on the item the request
            // was about. Sub 1 only shows a message, and any other sub byte changes nothing but
            // the flag below.
            if ((sub = pkt.readByte()) == 0) {
                this.game.messageBox.show("\u0423\u0441\u043f\u0435\u0448\u043d\u0430\u044f \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044f", "\u0421\u0432\u044f\u0437\u0430\u043d\u043d\u044b\u0435 \u043f\u0443\u043d\u043a\u0442\u043e\u0432 \u0431\u044b\u043b \u043e\u0442\u043c\u0435\u043d\u0435\u043d!", (byte) 19);
                this.items[slotIndex()] = null;
            } else if (sub == 1) {
                this.game.messageBox.show("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e", "\u041d\u0435 \u043e\u0442\u043c\u0435\u043d\u044b \u043f\u0440\u0438\u0432\u044f\u0437\u043a\u0438 \u043f\u0443\u043d\u043a\u0442\u043e\u0432!", (byte) 19);
            }
        }
        // Reached for type 1 and for any unknown type. Type 0 returns above without clearing, so
        // the flag set by the new screen's constructor stays in force.
        BattleController.awaitingReply = false;
    }

    /**
     * Appends one group to the shared list. The group is a kind byte and a count byte, then per
     * item a long id, a count byte, a string and an icon byte. The count is a signed byte, so a
     * group can hold at most 127 items; a value above 127 reads as negative and the loop adds
     * nothing.
     */
    private static void readItemList(Packet pkt, Vector list) {
        byte kind = pkt.readByte();
        byte count = pkt.readByte();
        for (int i = 0; i < count; i++) {
            Item2 item = new Item2(kind);
            item.id = pkt.readLong();
            item.count = pkt.readByte();
            item.text = pkt.readString();
            item.iconId = pkt.readByte();
            list.addElement(item);
        }
    }

    /**
     * Replaces the extra-row entries. Each record is a long id, an int stat and a string, and
     * every entry is given kind 8. A negative count byte makes the array allocation throw, as Java
     * does for negative sizes.
     */
    private void readSlotList(Packet pkt) {
        byte count = pkt.readByte();
        this.slots = new Item2[count];
        for (int i = 0; i < count; i++) {
            Item2 item = new Item2((byte) 8);
            item.id = pkt.readLong();
            item.stat = pkt.readInt();
            item.text = pkt.readString();
            this.slots[i] = item;
        }
    }

    /**
     * Takes new text only when the cursor item exists and is kind 2, the same kind for which key
     * 42 sends a detail request. Otherwise the string is left unread in the packet. The flag is
     * cleared in both cases, so input resumes either way.
     */
    public final void applyUpdate(Packet pkt) {
        if (this.items != null && slotIndex() < this.items.length && this.items[slotIndex()] != null && this.items[slotIndex()].kind == 2) {
            this.items[slotIndex()].text = pkt.readString();
        }
        BattleController.awaitingReply = false;
    }

    /**
     * The packet is read strictly in sequence: gold, then an equipment group, then a group with
     * stat, flag and stack count, then three groups in readItemList's layout, then the extra row.
     * Changing the order of any read shifts every later field. Items in the first group always get
     * count 1, so drawScreen never draws a stack number for them.
     */
    public final void readInventory(Packet pkt) {
        Vector list = new Vector();
        this.gold = pkt.readInt();
        byte kind = pkt.readByte();
        byte count = pkt.readByte();
        for (int i = 0; i < count; i++) {
            Item2 item = new Item2(kind);
            item.id = pkt.readLong();
            item.equipped = pkt.readByte() != 0;
            item.text = pkt.readString();
            item.iconId = pkt.readByte();
            item.marked = pkt.readBoolean();
            item.category = pkt.readByte();
            item.count = 1;
            list.addElement(item);
        }
        // The second group carries its own kind byte, so its items may differ in kind from the
        // first group's.
        byte kind2 = pkt.readByte();
        byte count2 = pkt.readByte();
        for (int i = 0; i < count2; i++) {
            Item2 item = new Item2(kind2);
            item.id = pkt.readLong();
            item.stat = pkt.readInt();
            item.flag = pkt.readBoolean();
            item.count = pkt.readByte();
            item.text = pkt.readString();
            item.iconId = pkt.readByte();
            list.addElement(item);
        }
        readItemList(pkt, list);
        readItemList(pkt, list);
        readItemList(pkt, list);
        readSlotList(pkt);
        // The grid is built only after all five groups are in the list, so grid index order is
        // group order, then order within each group.
        buildItemList(list);
        BattleController.awaitingReply = false;
    }

    private void buildItemList(Vector list) {
        // A non-empty list sets the page count by screen size alone. For example, 10 items on a
        // small screen still give 3 pages, the last two empty. An empty list keeps the earlier
        // value, which is 1 on a fresh screen.
        if (list.size() != 0) {
            this.pageCount = this.largeScreen ? 2 : 3;
        }
        this.items = new Item2[list.size()];
        for (int i = 0; i < list.size(); i++) {
            Item2 item = (Item2) list.elementAt(i);
            // The icon byte is masked to 0 to 255 before building the path, so byte -1 loads
            // "/image/item/255.png" rather than a file with a minus sign.
            item.image = ImageStore.loadDrawing(new StringBuffer().append("/image/item/").append(item.iconId & 0xFF).append(".png").toString());
            this.items[i] = item;
        }
    }

    public final void readEffects(Packet pkt) {
        byte count;
        // Counts -1 to -4 leave the previous effect arrays and flag untouched. A count of 0 gives
        // empty arrays and leaves showEffects as it was.
        switch (count = pkt.readByte()) {
            case -1: break;
            case -2: break;
            case -3: break;
            case -4: break;
            default:
                this.effectNames = new String[count];
                this.effectValues = new short[count][3];
                for (int i = 0; i < count; i++) {
                    byte id;
                    switch (id = pkt.readByte()) {
                        case 0:
                            this.effectNames[i] = "\u041a\u043e\u043c\u043f\u043b\u0435\u043a\u0441 \u043d\u0430\u043f\u0430\u0434\u0435\u043d\u0438\u0435";
                            break;
                        case 1:
                            this.effectNames[i] = "\u0410\u043d\u0442\u0438\u0432\u0435\u0449\u0435\u0441\u0442\u0432\u043e";
                            break;
                        case 2:
                            this.effectNames[i] = "\u0424\u0440\u0430\u043d\u0446\u0438\u044f \u043d\u0430\u043f\u0430\u0434\u0435\u043d\u0438\u0435";
                            break;
                        case 3:
                            this.effectNames[i] = "Anti-\u0424\u0440\u0430\u043d\u0446\u0438\u044f";
                            break;
                        case 4:
                            this.effectNames[i] = "\u0423\u0434\u0430\u0440\u044f\u0442\u044c";
                            break;
                        case 5:
                            this.effectNames[i] = "Dodge";
                            break;
                        case 6:
                            this.effectNames[i] = "Crit";
                            break;
                    }
                    // Every entry is read in full even when its id has no name, so an unknown id
                    // does not shift the fields of the entries after it.
                    this.effectValues[i][0] = (short) (pkt.readByte() & 255);
                    this.effectValues[i][1] = (short) pkt.readShort();
                    this.effectValues[i][2] = (short) pkt.readShort();
                }
                // Only a positive count turns the list on. drawScreen turns it off again once the
                // overlay is hidden.
                if (count > 0) {
                    this.showEffects = true;
                }
                break;
        }
    }

    public final void applyAction(Packet pkt) {
        // The reply is a type byte and an action byte. A positive type reports a failure, and zero
        // or negative reports success for the given action.
        byte type = pkt.readByte();
        byte action = pkt.readByte();
        // Cleared before any branch, so every return path below, including the silent ones, leaves
        // input enabled again.
        BattleController.awaitingReply = false;
        // On failure the action byte picks a group of messages and the type picks one message
        // within it. Box id 42 goes only with action 3 type 8, the case confirmed through
        // applyAmount.
        if (type > 0) {
            if (action == 0) {
                this.game.messageBox.show("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e", "\u041e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435 \u0443\u0436\u0435 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0435\u0442\u0441\u044f", (byte) 11);
                return;
            } else if (action == 1) {
                if (type == 1) {
                    this.game.messageBox.show("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e", "\u0412\u0430\u0448\u0430 \u043a\u0430\u0440\u044c\u0435\u0440\u0430 \u043d\u0435 \u043c\u043e\u0433\u0443\u0442 \u0431\u044b\u0442\u044c \u043e\u0441\u043d\u0430\u0449\u0435\u043d\u044b \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442\u043e\u043c.", (byte) 11);
                    return;
                } else if (type == 2) {
                    this.game.messageBox.show("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e", "\u0412\u0430\u0448\u0435 \u043e\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0438\u0435 \u043a\u043b\u0430\u0441\u0441\u0430.", (byte) 11);
                    return;
                } else if (type == 3) {
                    this.game.messageBox.show("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e", "\u0414\u043e\u043b\u0433\u043e\u0432\u0435\u0447\u043d\u043e\u0441\u0442\u044c \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u044f \u0440\u0430\u0432\u0435\u043d 0.", (byte) 11);
                    return;
                } else if (type == 4) {
                    this.game.messageBox.show("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e", "\u041e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435 \u0431\u044b\u043b\u043e \u043d\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442.", (byte) 11);
                    return;
                } else if (type == 5) {
                    this.game.messageBox.show("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e", "\u041e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435 \u0438\u0441\u0442\u0435\u043a.", (byte) 11);
                    return;
                } else if (type == 6) {
                    this.game.messageBox.show("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e", "\u042d\u0442\u043e\u0442 \u043f\u0443\u043d\u043a\u0442 \u043d\u0435 \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d.", (byte) 11);
                    return;
                }
            } else if (action == 2) {
                if (type == 1) {
                    this.game.messageBox.show("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e", "\u042d\u0442\u043e\u0442 \u043f\u0443\u043d\u043a\u0442 \u043d\u0435 \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d.", (byte) 11);
                    return;
                } else if (type == 2) {
                    this.game.messageBox.show("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e", "\u041e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435, \u043d\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442.", (byte) 11);
                    return;
                }
            } else if (action == 3) {
                if (type == 1) {
                    this.game.messageBox.show("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e", "\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u0435 \u043e\u0431\u044a\u0435\u043a\u0442\u0430 \u043e\u0448\u0438\u0431\u043a\u0438.", (byte) 11);
                    return;
                } else if (type == 2) {
                    this.game.messageBox.show("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e", "\u0412\u0440\u0435\u043c\u044f \u043e\u0445\u043b\u0430\u0436\u0434\u0435\u043d\u0438\u044f \u043f\u043e\u043a\u0430 \u0435\u0449\u0435 \u043d\u0435 \u0434\u043e\u0441\u0442\u0438\u0433\u043d\u0443\u0442\u043e.", (byte) 11);
                    return;
                } else if (type == 3) {
                    this.game.messageBox.show("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e", "\u042d\u0442\u043e\u0442 \u044d\u043b\u0435\u043c\u0435\u043d\u0442 \u043d\u0435 \u043c\u043e\u0436\u0435\u0442 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c\u0441\u044f \u043d\u0435\u043f\u043e\u0441\u0440\u0435\u0434\u0441\u0442\u0432\u0435\u043d\u043d\u043e.", (byte) 11);
                    return;
                } else if (type == 4) {
                    this.game.messageBox.show("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e", "\u041f\u0443\u043d\u043a\u0442\u044b \u0431\u044b\u043b\u0438 \u043f\u0443\u0441\u0442\u044b.", (byte) 11);
                    return;
                } else if (type == 5) {
                    this.game.messageBox.show("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e", "\u042d\u0442\u043e\u0442 \u043f\u0443\u043d\u043a\u0442 \u0438\u0441\u0442\u0435\u043a.", (byte) 11);
                    return;
                } else if (type == 6) {
                    this.game.messageBox.show("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e", "\u041f\u0443\u043d\u043a\u0442 \u043d\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442.", (byte) 11);
                    return;
                } else if (type == 7) {
                    // The only failure that changes screens. It opens an AuxiliarySettingsScreen
                    // and drops this screen instead of showing a message.
                    this.game.extraScreen = new AuxiliarySettingsScreen((byte) 1);
                    this.game.itemScreen = null;
                    return;
                } else if (type == 8) {
                    this.game.messageBox.show("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e", "\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u0435 \u0442\u043e\u0432\u0430\u0440\u043e\u0432 \u0431\u0443\u0434\u0435\u0442 \u043e\u0445\u0432\u0430\u0442\u044b\u0432\u0430\u0442\u044c \u043f\u043e\u0441\u043b\u0435\u0434\u0441\u0442\u0432\u0438\u044f \u043e\u0440\u0438\u0433\u0438\u043d\u0430\u043b\u044c\u043d\u044b\u0445 \u0441\u0442\u0430\u0442\u0435\u0439, \u0445\u043e\u0442\u0438\u0442\u0435 \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c?", (byte) 42);
                    return;
                } else if (type == 12) {
                    this.game.messageBox.show("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e", "\u0412\u0430\u0448\u0430 \u043e\u0446\u0435\u043d\u043a\u0430 \u043d\u0435 \u0434\u0435\u043b\u0430\u0435\u0442, \u043d\u0435 \u043c\u043e\u0436\u0435\u0442 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c \u044d\u0442\u043e\u0442 \u043f\u0443\u043d\u043a\u0442.", (byte) 11);
                    return;
                } else if (type == 13) {
                    // Types 13 and 14 under action 3 end quietly, with no message and no change to
                    // the grid.
                    return;
                } else if (type == 14) {
                    return;
                }
            }
            // Fallback for pairs not matched above. For example, type 9 with action 3 shows a
            // message that ends in "9/3".
            String msg = new StringBuffer().append("\u0422\u0438\u043f \u043e\u0448\u0438\u0431\u043a\u0438:").append((int) type).append("/").append((int) action).toString();
            this.game.messageBox.show("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044e", msg, (byte) 11);
            return;
        }
        // Success paths act on the cell under the cursor (actions 0, 2 and 3) or look items up by
        // id (action 1). Action 0 removes the cursor item outright, whatever its count.
        if (action == 0) {
            this.items[slotIndex()] = null;
        } else if (action == 1) {
            long unequipped;
            // An id of 0 means no item was displaced. Otherwise that item loses its equipped mark
            // before the new one gains it.
            if ((unequipped = pkt.readLong()) != 0L) {
                setEquipped(unequipped, false);
            }
            long equipped = pkt.readLong();
            byte effectType = pkt.readByte();
            short value = pkt.readShort();
            // The wire form depends on effectType. Only slot 1 carries a second short, so it must
            // be read before the slot switch. Reading it for other slots would eat the start of
            // whatever follows.
            short value2 = 0;
            if (effectType == 1) {
                value2 = pkt.readShort();
            }
            // setEquipped clears the other category-9 marks itself when the new item is category
            // 9, so this line also covers the case where no displaced id was sent.
            setEquipped(equipped, true);
            // Slot numbers 1, 2, 3, 5 and 9 each map to one player appearance field. Any other
            // number changes only the equipped marks, though the sprites are still rebuilt.
            switch (effectType) {
                case 1:
                    this.game.player.weaponId = value;
                    this.game.player.effectId = value2;
                    break;
                case 2:
                    this.game.player.headId = value;
                    break;
                case 3:
                    this.game.player.armorId = value;
                    break;
                case 5:
                    this.game.player.shoulderId = value;
                    break;
                case 9:
                    this.game.player.mountId = value;
                    break;
            }
            this.game.player.initSprites();
        } else if (action == 2) {
            // Unequipping reads the slot byte and the id the slot falls back to. The mark is
            // cleared on the cursor cell, not looked up by id, and slot 1 also resets effectId to
            // 0.
            byte slot = pkt.readByte();
            short at = pkt.readShort();
            this.items[slotIndex()].equipped = false;
            switch (slot) {
                case 1:
                    this.game.player.weaponId = at;
                    this.game.player.effectId = (short) 0;
                    break;
                case 2:
                    this.game.player.headId = at;
                    break;
                case 3:
                    this.game.player.armorId = at;
                    break;
                case 5:
                    this.game.player.shoulderId = at;
                    break;
                case 9:
                    this.game.player.mountId = at;
                    break;
            }
            this.game.player.initSprites();
        } else if (action == 3) {
            // The recovery block is read first because it comes first in the packet. Then one unit
            // of the stack is used up, unless type is -1. For example, count 2 becomes 1, and
            // count 1 becomes 0 and the cell is emptied.
            readRecovery(this.game, pkt);
            if (type != -1) {
                this.items[slotIndex()].count--;
                if (this.items[slotIndex()].count == 0) {
                    this.items[slotIndex()] = null;
                }
            }
        }
    }

    /**
     * A use's [boolean; short hp, short mp]; the shortcut's use in the world (BattleController) reads
     * it too.
     */
    static void readRecovery(GameScreen game, Packet pkt) {
        // A false flag means no amounts follow, and nothing more is read. HP and MP are each
        // capped at their maximum after the addition; only the upper bound is checked.
        if (pkt.readBoolean()) {
            game.player.curHp += pkt.readShort();
            if (game.player.curHp > game.player.maxHp) {
                game.player.curHp = game.player.maxHp;
            }
            game.player.mp += pkt.readShort();
            if (game.player.mp > game.player.maxMp) {
                game.player.mp = game.player.maxMp;
            }
        }
    }

    public final void drawScreen(Graphics g) {
        // The effect list lives only while the overlay is up. On the first frame after it closes,
        // the flag drops and the cursor item's text comes back.
        if (this.showEffects && !this.game.overlay.isVisible()) {
            this.showEffects = false;
        }
        g.setColor(5995907);
        g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        Draw.drawTitle("\u0420\u044e\u043a\u0437\u0430\u043a", 0, 0, g);
        // The money icon is placed just left of the gold number. The number is drawn from x 150 or
        // 113 with anchor 20 (TOP|LEFT in Graphics), and the icon ends 2 pixels before that point.
        Draw.drawRegion((this.largeScreen ? 150 : 113) - ImageStore.moneyIcon.getWidth() - 2, this.largeScreen ? 15 : 12, ImageStore.moneyIcon, 0, 0, ImageStore.moneyIcon.getWidth(), ImageStore.moneyIcon.getHeight(), g);
        Draw.drawNumber(this.gold, this.largeScreen ? 150 : 113, this.largeScreen ? 15 : 12, ImageStore.no01, this.largeScreen ? 8 : 6, g, 20);
        // h2 is the title band height. y2 is the height left for both panels above the bottom word
        // image and its 6-pixel margin.
        int h2 = ImageStore.titleBlank.getHeight();
        int w = GameScreen.getScreenWidth();
        int y2 = (GameScreen.getScreenHeight() - h2) - (ImageStore.menuWord2.getHeight() + 6);
        // The upper panel's height is a top margin, the grid rows, and the same margin again:
        // 10+96+10=116 on a large screen (4 rows of 24) and 7+60+7=74 on a small one (3 rows of
        // 20). After that come one text line, a gap of 4 or 2, and one cell pitch for the extra
        // row.
        int h3 = this.largeScreen ? 116 + Layout.lineHeight + 4 + 24 : 74 + Layout.lineHeight + 2 + 20;
        Draw.drawPanel(0, h2, w, h3, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
        Draw.drawPanel(0, h2 + h3, w, y2 - h3, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
        boolean initHit = false;
        int cols = this.largeScreen ? 9 : 8;
        int rows = this.largeScreen ? 4 : 3;
        // Hit rectangles are filled only when the shared array is null and the device sends
        // pointer events. They are stored column-major at index rows*c+r. For example, on a large
        // screen column 2, row 1 gets index 9, which handlePointer turns back into 9/4=2 and
        // 9%4=1.
        if (this.game.netButtons == null && GameScreen.hasPointerEvents) {
            initHit = true;
            this.game.netButtons = new int[cols * rows][4];
        }
        for (int c = 0; c < cols; c++) {
            for (int r = 0; r < rows; r++) {
                // Columns are centred: the width left after cols*pitch is halved. On a
                // 240-pixel-wide large screen that is (240-216)>>1=12, so column 0 starts at x 12
                // and column 8 at x 204.
                int bx = (this.largeScreen ? 24 : 20) * c + ((w - (cols * (this.largeScreen ? 24 : 20))) >> 1);
                int by = ((this.largeScreen ? 24 : 20) * r) + h2 + (this.largeScreen ? 10 : 7);
                Draw.drawRegion(bx, by, ImageStore.itemBlank, 0, 0, this.largeScreen ? 20 : 18, this.largeScreen ? 20 : 18, g);
                if (initHit) {
                    this.game.netButtons[(rows * c) + r][0] = bx;
                    this.game.netButtons[(rows * c) + r][1] = by;
                    this.game.netButtons[(rows * c) + r][2] = this.largeScreen ? 20 : 18;
                    this.game.netButtons[(rows * c) + r][3] = this.largeScreen ? 20 : 18;
                }
            }
        }
        // Only the current page's slice of items is drawn: 36 indices per page on a large screen,
        // 24 on a small one. The loop also stops at the end of the array.
        int first = this.page * (this.largeScreen ? 36 : 24);
        for (int i = first; this.items != null && i < this.items.length && i < first + (this.largeScreen ? 36 : 24); i++) {
            if (this.items[i] != null) {
                // Grid indices are row-major, unlike the hit rectangles. On a small screen index
                // 29 gives column 29%8=5 and row (29%24)/8=0. That is the same cell where
                // slotIndex(row 0, column 5, page 1) finds 24+5=29.
                Draw.drawRegion(((i % cols) * (this.largeScreen ? 24 : 20)) + ((w - (cols * (this.largeScreen ? 24 : 20))) >> 1) + 1 + (this.largeScreen ? 2 : 0), ((((i % (cols * rows)) / cols) * (this.largeScreen ? 24 : 20)) + h2 + (this.largeScreen ? 10 : 7)) + (this.largeScreen ? 2 : 0), this.items[i].image, 0, 0, this.items[i].image.getWidth(), this.items[i].image.getHeight(), g);
                // Marked items get the left half of the redItem image over their icon.
                if (this.items[i].marked) {
                    Draw.drawRegion(((i % cols) * (this.largeScreen ? 24 : 20)) + ((w - (cols * (this.largeScreen ? 24 : 20))) >> 1) + 1 + (this.largeScreen ? 2 : 0), ((((i % (cols * rows)) / cols) * (this.largeScreen ? 24 : 20)) + h2 + (this.largeScreen ? 10 : 7)) + (this.largeScreen ? 2 : 0), ImageStore.redItem, 0, 0, ImageStore.redItem.getWidth() >> 1, ImageStore.redItem.getHeight(), g);
                }
                // Stack counts use 5-pixel digit frames from no02, drawn at the icon's bottom
                // right. For count 23 the tens digit 2 comes from source x 10, drawn 10 pixels
                // from the icon's right edge. The units digit 3 comes from x 15, drawn 5 pixels
                // from that edge. A count of 1 draws nothing.
                if (this.items[i].count > 1) {
                    if (this.items[i].count > 9) {
                        Draw.drawRegion(((i % cols) * (this.largeScreen ? 24 : 20)) + ((w - (cols * (this.largeScreen ? 24 : 20))) >> 1) + 1 + (this.items[i].image.getWidth() - 10) + (this.largeScreen ? 2 : 0), ((((i % (cols * rows)) / cols) * (this.largeScreen ? 24 : 20)) + h2 + (this.largeScreen ? 10 : 7)) + (this.items[i].image.getHeight() - ImageStore.no02.getHeight()) + (this.largeScreen ? 2 : 0), ImageStore.no02, 5 * (this.items[i].count / 10), 0, 5, ImageStore.no02.getHeight(), g);
                    }
                    Draw.drawRegion(((i % cols) * (this.largeScreen ? 24 : 20)) + ((w - (cols * (this.largeScreen ? 24 : 20))) >> 1) + 1 + (this.items[i].image.getWidth() - 5) + (this.largeScreen ? 2 : 0), ((((i % (cols * rows)) / cols) * (this.largeScreen ? 24 : 20)) + h2 + (this.largeScreen ? 10 : 7)) + (this.items[i].image.getHeight() - ImageStore.no02.getHeight()) + (this.largeScreen ? 2 : 0), ImageStore.no02, 5 * (this.items[i].count % 10), 0, 5, ImageStore.no02.getHeight(), g);
                }
                // Equipped items get the frame at source x 65 of the same strip, at the icon's
                // bottom left.
                if (this.items[i].equipped) {
                    Draw.drawRegion(((i % cols) * (this.largeScreen ? 24 : 20)) + ((w - (cols * (this.largeScreen ? 24 : 20))) >> 1) + 1 + (this.largeScreen ? 2 : 0), ((((i % (cols * rows)) / cols) * (this.largeScreen ? 24 : 20)) + h2 + (this.largeScreen ? 10 : 7)) + (this.items[i].image.getHeight() - ImageStore.no02.getHeight()) + (this.largeScreen ? 2 : 0), ImageStore.no02, 65, 0, 5, ImageStore.no02.getHeight(), g);
                }
            }
        }
        // The page indicator reads page+1, a separator, then pageCount. The separator is taken at
        // source x 80 or 60 of no01, ten digit widths (8 or 6) into the strip.
        Draw.drawNumber(this.page + 1, this.largeScreen ? 198 : 146, h2 + (rows * (this.largeScreen ? 24 : 20)) + (this.largeScreen ? 10 : 7), ImageStore.no01, this.largeScreen ? 8 : 6, g, 20);
        Draw.drawRegion(this.largeScreen ? 206 : 152, h2 + (rows * (this.largeScreen ? 24 : 20)) + (this.largeScreen ? 10 : 7), ImageStore.no01, this.largeScreen ? 80 : 60, 0, this.largeScreen ? 8 : 6, this.largeScreen ? 12 : 9, g);
        Draw.drawNumber(this.pageCount, this.largeScreen ? 214 : 158, h2 + (rows * (this.largeScreen ? 24 : 20)) + (this.largeScreen ? 10 : 7), ImageStore.no01, this.largeScreen ? 8 : 6, g, 20);
        // Anchor 17 is TOP|HCENTER, so the label is centred on the screen on the same line as the
        // page indicator.
        Draw.drawOutlined("\u042e\u0432\u0435\u043b\u0438\u0440\u043d\u044b\u0439 \u0414\u043e\u043c \u0413\u043e\u0440\u044f\u0447\u0430\u044f Elite \u043f\u0443\u043d\u043a\u0442\u0430\u043c", w >> 1, h2 + (rows * (this.largeScreen ? 24 : 20)) + (this.largeScreen ? 10 : 7), 11023619, 16777215, 17, g);
        // Extra-row cells use the second frame of itemBlank, starting at source x 20 or 18. They
        // sit one text line plus a gap below the grid's last row.
        for (int c2 = 0; c2 < cols; c2++) {
            Draw.drawRegion(((this.largeScreen ? 24 : 20) * c2) + ((w - (cols * (this.largeScreen ? 24 : 20))) >> 1), h2 + (rows * (this.largeScreen ? 24 : 20)) + (this.largeScreen ? 10 : 7) + Layout.lineHeight + (this.largeScreen ? 4 : 2), ImageStore.itemBlank, this.largeScreen ? 20 : 18, 0, this.largeScreen ? 20 : 18, this.largeScreen ? 20 : 18, g);
        }
        // The highlight and the lower panel follow the cursor. On the extra row they show the slot
        // entry for that column. On the grid they show the cursor item's text, which is held back
        // while the effect list is shown.
        if (onExtraRow()) {
            Draw.drawHighlight(((this.largeScreen ? 24 : 20) * this.cursorCol) + ((w - (cols * (this.largeScreen ? 24 : 20))) >> 1), ((h2 + (rows * (this.largeScreen ? 24 : 20))) + (this.largeScreen ? 10 : 7) + Layout.lineHeight + (this.largeScreen ? 4 : 2)) - 1, this.largeScreen ? 20 : 18, this.largeScreen ? 20 : 18, g);
            if (this.slots != null && this.cursorCol < this.slots.length) {
                g.setColor(1326079);
                Draw.drawWrappedText(this.slots[this.cursorCol].text, 0 + (this.largeScreen ? 14 : 9), h2 + h3 + (this.largeScreen ? 10 : 8), w - ((this.largeScreen ? 14 : 9) << 1), y2 - h3 - ((this.largeScreen ? 10 : 8) << 1), g);
            }
        } else {
            Draw.drawHighlight(((this.largeScreen ? 24 : 20) * this.cursorCol) + ((w - (cols * (this.largeScreen ? 24 : 20))) >> 1), ((h2 + (this.largeScreen ? 24 : 20) * this.cursorRow) + (this.largeScreen ? 10 : 7)) - 1, this.largeScreen ? 20 : 18, this.largeScreen ? 20 : 18, g);
            if (this.items != null && !this.showEffects && slotIndex() < this.items.length && this.items[slotIndex()] != null) {
                g.setColor(1326079);
                Draw.drawWrappedText(this.items[slotIndex()].text, 0 + (this.largeScreen ? 14 : 9), h2 + h3 + (this.largeScreen ? 10 : 8), w - ((this.largeScreen ? 14 : 9) << 1), y2 - h3 - ((this.largeScreen ? 10 : 8) << 1), g);
            }
        }
        // Effects are laid out two per line: even indices at the left margin, odd ones from
        // mid-screen, line i2/2. For example, index 3 lands in the right half of the second line.
        if (this.showEffects) {
            for (int i2 = 0; i2 < this.effectNames.length; i2++) {
                int x = i2 % 2 == 0 ? 0 + (this.largeScreen ? 14 : 9) : w >> 1;
                g.setColor(6099336);
                if (this.effectNames[i2] != null) {
                    g.drawString(this.effectNames[i2], x, ((h2 + h3) + (this.largeScreen ? 10 : 8)) + ((i2 / 2) * (Layout.lineHeight + (this.largeScreen ? 4 : 2))), 20);
                }
                Draw.drawNumber(this.effectValues[i2][1], x + (Layout.charWidth << 1) + 2, ((h2 + h3) + (this.largeScreen ? 10 : 8)) + ((i2 / 2) * (Layout.lineHeight + (this.largeScreen ? 4 : 2))) + (this.largeScreen ? 4 : 5), ImageStore.no01, this.largeScreen ? 8 : 6, g, 20);
                Draw.drawRegion((x + (Layout.charWidth << 1)) + 2 + (this.largeScreen ? 24 : 18), ((h2 + h3) + (this.largeScreen ? 10 : 8)) + ((i2 / 2) * (Layout.lineHeight + (this.largeScreen ? 4 : 2))) + (this.largeScreen ? 4 : 5), ImageStore.no05, this.largeScreen ? 90 : 67, 0, this.largeScreen ? 10 : 18, this.largeScreen ? 12 : 9, g);
                // The first value picks the strip for the second number and its trailing frame: 0
                // selects no06 and anything else no05. The first number always uses no01.
                if (this.effectValues[i2][0] == 0) {
                    Draw.drawNumber(this.effectValues[i2][2], (x + (Layout.charWidth << 1)) + 2 + (this.largeScreen ? 24 : 18) + (this.largeScreen ? 10 : 8), ((h2 + h3) + (this.largeScreen ? 10 : 8)) + ((i2 / 2) * (Layout.lineHeight + (this.largeScreen ? 4 : 2))) + (this.largeScreen ? 4 : 5), ImageStore.no06, this.largeScreen ? 8 : 6, g, 20);
                    Draw.drawRegion(((x + (Layout.charWidth << 1)) + 2 + (this.largeScreen ? 24 : 18)) + (this.largeScreen ? 10 : 8) + (this.largeScreen ? 24 : 18), ((h2 + h3) + (this.largeScreen ? 10 : 8)) + ((i2 / 2) * (Layout.lineHeight + (this.largeScreen ? 4 : 2))) + (this.largeScreen ? 4 : 5), ImageStore.no06, this.largeScreen ? 80 : 60, 0, this.largeScreen ? 10 : 18, this.largeScreen ? 12 : 9, g);
                } else {
                    Draw.drawNumber(this.effectValues[i2][2], (x + (Layout.charWidth << 1)) + 2 + (this.largeScreen ? 24 : 18) + (this.largeScreen ? 10 : 8), ((h2 + h3) + (this.largeScreen ? 10 : 8)) + ((i2 / 2) * (Layout.lineHeight + (this.largeScreen ? 4 : 2))) + (this.largeScreen ? 4 : 5), ImageStore.no05, this.largeScreen ? 8 : 6, g, 20);
                    Draw.drawRegion(((x + (Layout.charWidth << 1)) + 2 + (this.largeScreen ? 24 : 18)) + (this.largeScreen ? 10 : 8) + (this.largeScreen ? 24 : 18), ((h2 + h3) + (this.largeScreen ? 10 : 8)) + ((i2 / 2) * (Layout.lineHeight + (this.largeScreen ? 4 : 2))) + (this.largeScreen ? 4 : 5), ImageStore.no05, this.largeScreen ? 80 : 60, 0, this.largeScreen ? 10 : 18, this.largeScreen ? 12 : 9, g);
                }
            }
        }
        // Bar icons match what the pointer handler accepts. An empty cell or a non-kind-2 item
        // shows one icon, and a kind-2 item shows two. Nothing is drawn while the overlay is up or
        // before the list arrives.
        if (!this.game.overlay.isVisible() && this.items != null) {
            if (slotIndex() >= this.items.length || this.items[slotIndex()] == null) {
                Draw.drawBarIcon(GameScreen.getScreenWidth() >> 1, 5, 17, g);
            } else if (this.items[slotIndex()].kind == 2) {
                Draw.drawBarIcon(GameScreen.getScreenWidth() >> 1, 8, 24, g);
                Draw.drawBarIcon(GameScreen.getScreenWidth() >> 1, 5, 20, g);
            } else {
                Draw.drawBarIcon(GameScreen.getScreenWidth() >> 1, 5, 17, g);
            }
        }
        // Only the left soft key label changes with mode (0, 6, 8 or all others). The right one is
        // the same in every mode.
        if (this.mode == 0) {
            Draw.drawSoftKeys("\u041c\u0435\u043d\u044e", "\u041d\u0430\u0437\u0430\u0434", g);
        } else if (this.mode == 6) {
            Draw.drawSoftKeys("\u0414\u0435\u043f", "\u041d\u0430\u0437\u0430\u0434", g);
        } else if (this.mode == 8) {
            Draw.drawSoftKeys("OK", "\u041d\u0430\u0437\u0430\u0434", g);
        } else {
            Draw.drawSoftKeys("\u0412\u044b\u0431\u0438\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434", g);
        }
        // Covers both the wait for the first list and any later request still waiting for its
        // reply.
        if (this.items == null || BattleController.awaitingReply) {
            Draw.drawWaiting((String) null, g);
        }
        if (this.textInput != null && this.textInput.isVisible()) {
            this.textInput.paint(g);
        }
        this.game.battle.drawProgress(g);
    }

    public final void sendSacrifice(int amount) {
        // Asking for more than the stack holds shows a message and sends nothing. The amount is
        // not otherwise range-checked here, and it is cast to a byte on the wire.
        if (amount > this.items[slotIndex()].count) {
            this.game.messageBox.show((String) null, "\u0412\u0445\u043e\u0434\u043d\u043e\u0439 \u043d\u0435\u0432\u0435\u0440\u043d\u043e: \u0415\u0441\u0442\u044c \u0442\u0430\u043a \u043c\u043d\u043e\u0433\u043e \u0432\u044b \u043c\u043e\u0436\u0435\u0442\u0435 \u043f\u043e\u0436\u0435\u0440\u0442\u0432\u043e\u0432\u0430\u0442\u044c \u0435\u0435.", (byte) 19);
            return;
        }
        // The request is a zero byte, the item id and the amount. The screen is dropped right away
        // and the player is sent to state 75 from mode 1 or to state 30 otherwise, before any
        // reply arrives.
        Packet pkt = GameController.newPacket(10478);
        pkt.writeByte((byte) 0);
        pkt.writeLong(this.items[slotIndex()].id);
        pkt.writeByte((byte) amount);
        this.game.game.send(pkt);
        this.game.itemScreen = null;
        if (this.mode == 1) {
            this.game.changeState((byte) 75);
        } else {
            this.game.changeState((byte) 30);
            this.game.warehouseScreen = null;
        }
        BattleController.awaitingReply = true;
    }

    public final void sendDeposit() {
        Packet pkt = GameController.newPacket(10720);
        pkt.writeByte((byte) 0);
        pkt.writeLong(this.items[slotIndex()].id);
        // The typed text is trimmed and parsed as an int, then narrowed to a byte. Text that is
        // not a number makes Integer.parseInt throw, and a value such as 200 goes out as -56. Mode
        // 6 sends the same layout with amount 1 when the stack holds a single item.
        pkt.writeByte((byte) Integer.parseInt(this.textInput.input.trim()));
        this.game.game.send(pkt);
        BattleController.awaitingReply = true;
    }

    public final void handlePointer(int x, int y) {
        // Taps are dropped while a request is pending, and they go to the number dialog while it
        // is open, mirroring handleKey.
        if (BattleController.awaitingReply) {
            return;
        }
        if (this.textInput != null && this.textInput.isVisible()) {
            this.textInput.handlePointer(x, y);
            return;
        } else if (this.items == null || slotIndex() >= this.items.length || this.items[slotIndex()] == null || this.items[slotIndex()].kind != 2) {
            if (Draw.inRect(x, y, Layout.buttons[1][0], Layout.buttons[1][1], Layout.buttons[1][2], Layout.buttons[1][3])) {
                handleKey(35);
                return;
            }
        } else if (Draw.inRect(x, y, Layout.buttons[0][0], Layout.buttons[0][1], Layout.buttons[0][2], Layout.buttons[0][3])) {
            handleKey(42);
            return;
        } else if (Draw.inRect(x, y, Layout.buttons[2][0], Layout.buttons[2][1], Layout.buttons[2][2], Layout.buttons[2][3])) {
            handleKey(35);
            return;
        }
        // The hit rectangles cover only the main grid, so the extra row is reached by keys alone.
        // A tap outside every rectangle changes nothing.
        for (int i = 0; i < this.game.netButtons.length; i++) {
            if (Draw.inRect(x, y, this.game.netButtons[i][0], this.game.netButtons[i][1], this.game.netButtons[i][2], this.game.netButtons[i][3])) {
                // A first tap on a cell moves the cursor there. A second tap on the same cell acts
                // as the select key -6.
                if (this.cursorCol == i / (this.largeScreen ? 4 : 3) && this.cursorRow == i % (this.largeScreen ? 4 : 3)) {
                    handleKey(-6);
                    return;
                } else {
                    this.cursorCol = i / (this.largeScreen ? 4 : 3);
                    this.cursorRow = i % (this.largeScreen ? 4 : 3);
                    return;
                }
            }
        }
    }

    public final void handleKey(int keyCode) {
        Packet pkt;
        // Every key is ignored while a request is pending, so a reply always finds the cursor
        // where the request was made.
        if (BattleController.awaitingReply) {
            return;
        }
        if (this.textInput != null && this.textInput.isVisible()) {
            this.textInput.handleKey(keyCode);
            return;
        }
        // Keys -5, -6 and -7 act by mode; in every mode, -5 and -6 select and -7 goes back. The
        // arrows (-1 to -4), 42 and 35 are handled the same way in every mode.
        if (keyCode == -5 || keyCode == -6 || keyCode == -7) {
            switch (this.mode) {
                case 0:
                    switch (keyCode) {
                        case -7:
                            this.game.itemScreen = null;
                            this.game.changeState((byte) 30);
                            break;
                        case -6:
                        case -5:
                            // On the grid, the menu offered depends on kind, flag, equipped state
                            // and category. Kind-2 items also send 10710 with their id when the
                            // menu opens, while other kinds only open a menu. An empty cell does
                            // nothing.
                            if (!onExtraRow()) {
                                if (this.items != null && slotIndex() < this.items.length && this.items[slotIndex()] != null) {
                                    if (this.items[slotIndex()].kind != 2) {
                                        if (this.items[slotIndex()].kind == 3) {
                                            // Kind 3 items whose flag from the second inventory
                                            // group is set get a three-entry menu (overlay id 7).
                                            // Every other non-kind-2 item gets the two-entry menu
                                            // with id 8.
                                            if (this.items[slotIndex()].flag) {
                                                this.game.overlay.show(new String[]{"(1) \u043e\u0442\u0431\u0440\u0430\u0441\u044b\u0432\u0430\u044e\u0442\u0441\u044f", "(2) \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u0435", "(3) \u0411\u044b\u0441\u0442\u0440\u044b\u0439 \u043d\u0430\u0431\u043e\u0440"}, (byte) 7, false, false);
                                            } else {
                                                this.game.overlay.show(new String[]{"(1) \u043e\u0442\u0431\u0440\u0430\u0441\u044b\u0432\u0430\u044e\u0442\u0441\u044f", "(2) \u0411\u044b\u0441\u0442\u0440\u0430\u044f \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430"}, (byte) 8, false, false);
                                            }
                                        } else {
                                            this.game.overlay.show(new String[]{"(1) \u043e\u0442\u0431\u0440\u0430\u0441\u044b\u0432\u0430\u044e\u0442\u0441\u044f", "(2) \u0411\u044b\u0441\u0442\u0440\u0430\u044f \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430"}, (byte) 8, false, false);
                                        }
                                    } else if (this.items[slotIndex()].equipped) {
                                        // Equipped category-9 items get menu 46. Its second label
                                        // depends on player.hasSpecial, though the id stays the
                                        // same.
                                        if (this.items[slotIndex()].category == 9) {
                                            if (this.game.player.hasSpecial) {
                                                this.game.overlay.show(new String[]{"(1) \u0440\u0430\u0437\u0433\u0440\u0443\u0437\u043a\u0430", "(2) \u043f\u0440\u0435\u043a\u0440\u0430\u0442\u0438\u0442\u044c", "(3) \u043a\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u044f", "(4) \u0411\u044b\u0441\u0442\u0440\u044b\u0439 \u043d\u0430\u0431\u043e\u0440"}, (byte) 46, false, false);
                                            } else {
                                                this.game.overlay.show(new String[]{"(1) \u0440\u0430\u0437\u0433\u0440\u0443\u0437\u043a\u0430", "(2) \u043d\u0430\u0447\u0430\u043b\u043e", "(3) \u043a\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u044f", "(4) \u0411\u044b\u0441\u0442\u0440\u044b\u0439 \u043d\u0430\u0431\u043e\u0440"}, (byte) 46, false, false);
                                            }
                                        } else {
                                            this.game.overlay.show(new String[]{"(1) \u0440\u0430\u0437\u0433\u0440\u0443\u0437\u043a\u0430", "(2) \u0411\u044b\u0441\u0442\u0440\u0430\u044f \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430"}, (byte) 5, false, false);
                                        }
                                        pkt = GameController.newPacket(10710);
                                        pkt.writeLong(this.items[slotIndex()].id);
                                        this.game.game.send(pkt);
                                    } else {
                                        if (this.items[slotIndex()].category == 9) {
                                            this.game.overlay.show(new String[]{"(1) \u043a\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u044f", "(2) \u043e\u0442\u0431\u0440\u0430\u0441\u044b\u0432\u0430\u044e\u0442\u0441\u044f", "(3) \u0435\u0437\u0434\u0430", "(4) \u0411\u044b\u0441\u0442\u0440\u044b\u0439 \u043d\u0430\u0431\u043e\u0440"}, (byte) 47, false, false);
                                        } else {
                                            this.game.overlay.show(new String[]{"(1) \u043e\u0442\u0431\u0440\u0430\u0441\u044b\u0432\u0430\u044e\u0442\u0441\u044f", "(2) \u041e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435", "(3) \u0411\u044b\u0441\u0442\u0440\u044b\u0439 \u043d\u0430\u0431\u043e\u0440"}, (byte) 6, false, false);
                                        }
                                        pkt = GameController.newPacket(10710);
                                        pkt.writeLong(this.items[slotIndex()].id);
                                        this.game.game.send(pkt);
                                    }
                                }
                            } else {
                                // On the extra row, a menu opens only when that column holds a
                                // slot entry.
                                if (this.slots != null && this.cursorCol < this.slots.length) {
                                    this.game.overlay.show(new String[]{"(1) \u043f\u043e\u043a\u0443\u043f\u043a\u0430", "(2) \u0411\u044b\u0441\u0442\u0440\u0430\u044f \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430"}, (byte) 4, false, false);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                case 6:
                    // In mode 6, going back sends 10719 and waits for its reply after switching to
                    // state 76. The screen itself is not dropped here.
                    switch (keyCode) {
                        case -7:
                            this.game.changeState((byte) 76);
                            pkt = GameController.newPacket(10719);
                            this.game.game.send(pkt);
                            BattleController.awaitingReply = true;
                            break;
                        case -6:
                        case -5:
                            // Equipped items are refused with a message. Stacks open the number
                            // dialog preset to 1. A single item is sent at once with amount 1.
                            if (!onExtraRow() && slotIndex() < this.items.length && this.items[slotIndex()] != null) {
                                if (this.items[slotIndex()].equipped) {
                                    this.game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u041d\u0435 \u043c\u043e\u0436\u0435\u0442\u0435 \u0432\u044b\u0431\u0440\u0430\u0442\u044c \u043e\u0440\u0433\u0430\u043d \u0431\u044b\u043b \u043e\u0441\u043d\u0430\u0449\u0435\u043d \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0443\u0434\u0430\u043b\u0438\u0442\u0435.", (byte) 19);
                                    break;
                                } else if (this.items[slotIndex()].count > 1) {
                                    this.textInput.showWithNumber("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u043e\u043c\u0435\u0440 \u0432", (byte) 10, false, 1);
                                    break;
                                } else {
                                    pkt = GameController.newPacket(10720);
                                    pkt.writeByte((byte) 0);
                                    pkt.writeLong(this.items[slotIndex()].id);
                                    pkt.writeByte((byte) 1);
                                    this.game.game.send(pkt);
                                    BattleController.awaitingReply = true;
                                    break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                case 1:
                case 7:
                    // Modes 1 and 7 share their handling. Only the back key's target state
                    // differs: 75 for mode 1 and 76 for mode 7.
                    switch (keyCode) {
                        case -7:
                            this.game.itemScreen = null;
                            if (this.mode == 1) {
                                this.game.changeState((byte) 75);
                                break;
                            } else {
                                this.game.changeState((byte) 76);
                                break;
                            }
                        case -6:
                        case -5:
                            // Equipped items are refused. A single item goes straight to
                            // sendSacrifice(1), while a stack first asks for an amount through the
                            // dialog.
                            if (!onExtraRow() && slotIndex() < this.items.length && this.items[slotIndex()] != null) {
                                if (this.items[slotIndex()].equipped) {
                                    this.game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u041d\u0435 \u043c\u043e\u0436\u0435\u0442\u0435 \u0432\u044b\u0431\u0440\u0430\u0442\u044c \u043e\u0440\u0433\u0430\u043d \u0431\u044b\u043b \u043e\u0441\u043d\u0430\u0449\u0435\u043d \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0443\u0434\u0430\u043b\u0438\u0442\u0435.", (byte) 19);
                                    break;
                                } else if (this.items[slotIndex()].count > 1) {
                                    this.textInput.show("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0447\u0438\u0441\u043b\u043e \u043f\u043e\u0436\u0435\u0440\u0442\u0432\u043e\u0432\u0430\u043d\u0438\u0439", (byte) 13, true);
                                    break;
                                } else {
                                    sendSacrifice(1);
                                    break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                case 2:
                case 3:
                    // In modes 2 and 3 each of the three soft keys closes the screen to state 78.
                    // Only the select keys first hand the cursor item, or null for an empty cell,
                    // to extraScreen.setSlot, with true marking mode 2.
                    switch (keyCode) {
                        case -6:
                        case -5:
                            if (slotIndex() >= this.items.length || this.items[slotIndex()] == null) {
                                this.game.extraScreen.setSlot(this.mode == 2, null);
                            } else {
                                this.game.extraScreen.setSlot(this.mode == 2, this.items[slotIndex()]);
                            }
                        default:
                            break;
                    }
                    this.game.itemScreen = null;
                    this.game.changeState((byte) 78);
                    return;
                case 5:
                    switch (keyCode) {
                        case -7:
                            this.game.itemScreen = null;
                            this.game.changeState((byte) 51);
                            break;
                        case -6:
                        case -5:
                            // Mode 5 moves one item into the first free slot of the mail screen.
                            // Kinds other than 2, 3 and 4 and equipped items are refused with a
                            // message, and an item whose id is already in a mail slot is refused
                            // too.
                            if (this.items != null && !onExtraRow() && slotIndex() < this.items.length && this.items[slotIndex()] != null) {
                                if (this.items[slotIndex()].kind != 2 && this.items[slotIndex()].kind != 3 && this.items[slotIndex()].kind != 4) {
                                    this.game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u041c\u043e\u0436\u043d\u043e \u0432\u044b\u0431\u0440\u0430\u0442\u044c \u0442\u043e\u043b\u044c\u043a\u043e \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435, \u0440\u0430\u0441\u0445\u043e\u0434\u043d\u044b\u0435 \u043c\u0430\u0442\u0435\u0440\u0438\u0430\u043b\u044b \u0438\u043b\u0438 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f \u043f\u0440\u043e\u0434\u0443\u043a\u0442\u0430 \u0432 \u043a\u0430\u0447\u0435\u0441\u0442\u0432\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f.", (byte) 19);
                                    break;
                                } else if (this.items[slotIndex()].equipped) {
                                    this.game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u041d\u0435 \u043c\u043e\u0436\u0435\u0442\u0435 \u0432\u044b\u0431\u0440\u0430\u0442\u044c \u043e\u0440\u0433\u0430\u043d \u0431\u044b\u043b \u043e\u0441\u043d\u0430\u0449\u0435\u043d \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0443\u0434\u0430\u043b\u0438\u0442\u0435.", (byte) 19);
                                    break;
                                } else {
                                    boolean inUse = false;
                                    for (int k = 0; k < this.game.getMailScreen().items.length; k++) {
                                        if (this.game.getMailScreen().items[k] != null && this.game.getMailScreen().items[k].id == this.items[slotIndex()].id) {
                                            this.game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u0412\u044b \u0434\u043e\u043b\u0436\u043d\u044b \u044d\u0442\u0438 \u0447\u0430\u0441\u0442\u0438 \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442\u0430 \u0432\u043d\u0443\u0442\u0440\u0438 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f", (byte) 19);
                                            inUse = true;
                                            break;
                                        }
                                    }
                                    if (!inUse) {
                                        // A stack first asks for an amount, and the screen stays
                                        // open. Only single items are placed directly below.
                                        if (this.items[slotIndex()].count > 1) {
                                            this.textInput.show("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u043e\u043c\u0435\u0440", (byte) 7, true);
                                            break;
                                        }
                                        int k = 0;
                                        while (k < this.game.getMailScreen().items.length) {
                                            if (this.game.getMailScreen().items[k] != null) {
                                                // When every mail slot is filled, the message is
                                                // shown on reaching the last one. The loop then ends
                                                // without placing anything, and the screen still
                                                // closes to state 51.
                                                if (this.game.getMailScreen().items[k] != null && k == this.game.getMailScreen().items.length - 1) {
                                                    this.game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u0431\u044b\u043b \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d \u0447\u0435\u0440\u0435\u0437", (byte) 19);
                                                }
                                                k++;
                                            } else {
                                                this.game.getMailScreen().items[k] = this.items[slotIndex()];
                                                // The mail slot holds the same object as the grid
                                                // cell, so this description is also set on the item
                                                // in this screen. Text with a "$" after index 0
                                                // gives the part from two characters past "^" to one
                                                // before "$". For example, "A^ Sword $" gives
                                                // "Sword". Other text gets a fixed placeholder.
                                                if (this.game.getMailScreen().items[k].description == null || this.game.getMailScreen().items[k].description == "" || this.game.getMailScreen().items[k].description.equals("")) {
                                                    if (this.game.getMailScreen().items[k].text.indexOf("$") <= 0) {
                                                        this.game.getMailScreen().items[k].description = "\u041d\u0435\u0442 \u043e\u043f\u0438\u0441\u0430\u043d\u0438\u044f";
                                                    } else {
                                                        this.game.getMailScreen().items[k].description = this.game.getMailScreen().items[k].text.substring(this.game.getMailScreen().items[k].text.indexOf("^") + 2, this.game.getMailScreen().items[k].text.indexOf("$") - 1);
                                                    }
                                                }
                                                // The extra message fires when the item lands in the
                                                // second mail slot.
                                                if (k == 1) {
                                                    this.game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u041d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u043d\u0435\u0441\u043a\u043e\u043b\u044c\u043a\u043e \u0432\u043b\u043e\u0436\u0435\u043d\u0438\u0439 \u044d\u043b\u0435\u043a\u0442\u0440\u043e\u043d\u043d\u043e\u0439 \u043f\u043e\u0447\u0442\u044b \u0440\u0430\u0441\u0448\u0438\u0440\u0435\u043d\u0438\u0435 \u0432\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442\u043e\u043c.", (byte) 19);
                                                }
                                                break;
                                            }
                                        }
                                        this.game.itemScreen = null;
                                        this.game.changeState((byte) 51);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                case 8:
                    // Mode 8 is the screen opened by applyResult type 0. Selecting an item sends
                    // 10725 with the id stored in battle.deadline2, which handleMenuE sets to the
                    // used item's id, followed by the chosen item's id.
                    switch (keyCode) {
                        case -7:
                            this.game.itemScreen = null;
                            this.game.changeState((byte) 30);
                            break;
                        case -6:
                        case -5:
                            if (!onExtraRow() && slotIndex() < this.items.length && this.items[slotIndex()] != null) {
                                Packet pkt2 = GameController.newPacket(10725);
                                pkt2.writeLong(GameScreen.getInstance().battle.deadline2);
                                pkt2.writeLong(this.items[slotIndex()].id);
                                GameScreen.getInstance().game.send(pkt2);
                                BattleController.awaitingReply = true;
                                return;
                            }
                            break;
                        default:
                            break;
                    }
            }
        } else if (keyCode == -4) {
            // Column moves wrap within 9 or 8 columns. Row moves wrap over one more value than the
            // grid has rows, so the extra row is part of the cycle. For example, on a small screen
            // up from row 0 gives (0+4-1)%4=3, the extra row.
            this.cursorCol = (this.cursorCol + 1) % (this.largeScreen ? 9 : 8);
        } else if (keyCode == -3) {
            this.cursorCol = ((this.cursorCol + (this.largeScreen ? 9 : 8)) - 1) % (this.largeScreen ? 9 : 8);
        } else if (keyCode == -2) {
            this.cursorRow = (this.cursorRow + 1) % (this.largeScreen ? 5 : 4);
        } else if (keyCode == -1) {
            this.cursorRow = ((this.cursorRow + (this.largeScreen ? 5 : 4)) - 1) % (this.largeScreen ? 5 : 4);
        } else if (keyCode == 42) {
            // Details are asked for only once per kind-2 item: the requested mark stops a second
            // request for the same item for as long as this screen lives.
            if (slotIndex() < this.items.length && this.items[slotIndex()] != null && this.items[slotIndex()].kind == 2 && !this.items[slotIndex()].requested) {
                pkt = GameController.newPacket(10717);
                pkt.writeLong(this.items[slotIndex()].id);
                this.game.game.send(pkt);
                BattleController.awaitingReply = true;
                this.items[slotIndex()].requested = true;
            }
        } else if (keyCode == 35) {
            // Turning the page wraps past the last page and puts the cursor back at the top-left
            // cell. With pageCount 1 the page stays 0.
            this.page = (this.page + 1) % this.pageCount;
            this.cursorCol = 0;
            this.cursorRow = 0;
        }
    }

    public final void addToSlot() {
        int i = 0;
        // Scans for the first empty mail slot. When all are full, it shows a message at the last
        // slot and then leaves the screen to state 51 without placing anything.
        while (i < this.game.getMailScreen().items.length) {
            if (this.game.getMailScreen().items[i] != null) {
                if (this.game.getMailScreen().items[i] != null && i == this.game.getMailScreen().items.length - 1) {
                    this.game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u0431\u044b\u043b \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d \u0447\u0435\u0440\u0435\u0437", (byte) 19);
                }
                i++;
            } else {
                this.game.getMailScreen().items[i] = this.items[slotIndex()];
                // An amount within the stack is placed, and it overwrites the count of the shared
                // object, so the grid cell shows the new count too. For example, a stack of 5 with
                // busy 3 becomes 3 in both places. A larger amount undoes the placement, shows a
                // message, and keeps this screen open.
                if (this.busy <= this.items[slotIndex()].count) {
                    this.game.getMailScreen().items[i].count = (byte) this.busy;
                    if (this.game.getMailScreen().items[i].description == null || this.game.getMailScreen().items[i].description == "" || this.game.getMailScreen().items[i].description.equals("")) {
                        if (this.game.getMailScreen().items[i].text.indexOf("$") <= 0) {
                            this.game.getMailScreen().items[i].description = "\u041d\u0435\u0442 \u043e\u043f\u0438\u0441\u0430\u043d\u0438\u044f";
                        } else {
                            this.game.getMailScreen().items[i].description = this.game.getMailScreen().items[i].text.substring(this.game.getMailScreen().items[i].text.indexOf("^") + 2, this.game.getMailScreen().items[i].text.indexOf("$") - 1);
                        }
                    }
                    break;
                } else {
                    this.game.getMailScreen().items[i] = null;
                    this.game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u0412\u044b \u0432\u0432\u043e\u0434\u0438\u0442\u0435 \u043d\u043e\u043c\u0435\u0440 \u0431\u043e\u043b\u044c\u0448\u0435, \u0447\u0435\u043c \u0441\u0443\u043c\u043c\u0430, \u0443 \u0432\u0430\u0441 \u0435\u0441\u0442\u044c", (byte) 19);
                    return;
                }
            }
        }
        this.game.itemScreen = null;
        this.game.changeState((byte) 51);
    }

    /**
     * Box 42 (a use reply of type 8: the item would override an active effect) confirms with
     * applyAmount(1). The use request of handleMenuE is sent again for the cursor item.
     * [guess] The confirmation is appended as one more byte: the sources hold no wire form for it.
     */
    public final void applyAmount(int confirm) {
        // The packet is handleMenuE's use request plus the confirm byte. Unlike handleMenuE, it
        // does not refresh the ids stored on the battle controller.
        Packet pkt = GameController.newPacket(10711);
        pkt.writeLong(this.items[slotIndex()].id);
        pkt.writeByte((byte) 3);
        pkt.writeByte((byte) confirm);
        this.game.game.send(pkt);
        BattleController.awaitingReply = true;
    }

    public final void sendRemove() {
        // The battle selection is cleared before the request goes out. The request itself is 10711
        // with sub byte 0; the menus send the same code with sub bytes 1, 2 and 3.
        this.game.battle.clearSelection();
        Packet pkt = GameController.newPacket(10711);
        pkt.writeLong(this.items[slotIndex()].id);
        pkt.writeByte((byte) 0);
        this.game.game.send(pkt);
        BattleController.awaitingReply = true;
    }

    public final void handleMenuA(int index) {
        // Entry 0 sends 10711 with sub byte 2 and waits. Entry 1 goes to state 35 and drops this
        // screen; the state is changed before the screen reference is dropped.
        switch (index) {
            case 0: {
                Packet pkt = GameController.newPacket(10711);
                pkt.writeLong(this.items[slotIndex()].id);
                pkt.writeByte((byte) 2);
                this.game.game.send(pkt);
                BattleController.awaitingReply = true;
                return;
            }
            case 1:
                this.game.changeState((byte) 35);
                this.game.itemScreen = null;
                break;
            default:
                break;
        }
    }

    public final void handleMenuB(int index) {
        // Entries 0 and 3 work as in handleMenuA. Entry 1 passes the item id to battle.ride
        // without waiting for a reply, and entry 2 sends 11018 with the id and waits.
        switch (index) {
            case 0: {
                Packet pkt = GameController.newPacket(10711);
                pkt.writeLong(this.items[slotIndex()].id);
                pkt.writeByte((byte) 2);
                this.game.game.send(pkt);
                BattleController.awaitingReply = true;
                return;
            }
            case 1:
                this.game.battle.ride(this.items[slotIndex()].id);
                return;
            case 2: {
                Packet pkt = GameController.newPacket(11018);
                pkt.writeLong(this.items[slotIndex()].id);
                this.game.game.send(pkt);
                BattleController.awaitingReply = true;
                return;
            }
            case 3:
                this.game.changeState((byte) 35);
                this.game.itemScreen = null;
                break;
            default:
                break;
        }
    }

    public final void applyCookResult(Packet pkt) {
        BattleController.awaitingReply = false;
        // The flag is cleared before the switch, and handleKey returns at once while it is set.
        // Case 0 therefore needs this order for its handleKey(42) call to go through.
        switch (pkt.readByte()) {
            case 0: {
                this.game.messageBox.show((String) null, "\u041a\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u044f \u0413\u043e\u0440\u0430 \u0443\u0441\u043f\u0435\u0448\u043d\u043e!", (byte) 19);
                long id = pkt.readLong();
                // The id named in the reply is looked up, not the cursor cell. Only the first
                // match loses one unit, and it is emptied at zero or below.
                for (int i = 0; i < this.items.length; i++) {
                    if (this.items[i] != null && this.items[i].id == id) {
                        this.items[i].count--;
                        if (this.items[i].count <= 0) {
                            this.items[i] = null;
                        }
                        break;
                    }
                }
                // Goes through the detail-request path for the cursor item. It sends only if that
                // item is kind 2 and has not been requested before on this screen.
                handleKey(42);
                return;
            }
            case 1: {
                this.game.messageBox.show("\u041a\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u044f \u043f\u0440\u043e\u0432\u0430\u043b", "\u0423 \u0432\u0430\u0441 \u043d\u0435\u0442 \u0441\u043e\u043e\u0442\u0432\u0435\u0442\u0441\u0442\u0432\u0443\u044e\u0449\u0435\u0433\u043e \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442\u0430 \u043a\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u044f.", (byte) 11);
                return;
            }
            case 2: {
                this.game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u0413\u043e\u0440\u044b \u043f\u0440\u043e\u0447\u043d\u043e\u0441\u0442\u044c \u043f\u043e\u043b\u043d\u043e\u043c \u043e\u0431\u044a\u0435\u043c\u0435, \u0431\u0435\u0437 \u043f\u0438\u0442\u0430\u043d\u0438\u044f.", (byte) 11);
                return;
            }
            case 3: {
                this.game.messageBox.show("\u041a\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u044f \u043f\u0440\u043e\u0432\u0430\u043b", "\u0412\u0430\u0448\u0438 \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442\u044b \u043a\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u044f \u0438\u0441\u0442\u0435\u043a.", (byte) 11);
                return;
            }
            case 4: {
                this.game.messageBox.show("\u041a\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u044f \u043f\u0440\u043e\u0432\u0430\u043b", "\u0413\u043e\u0440\u044b \u0443\u0440\u043e\u0432\u043d\u0438 \u043d\u0435\u0441\u043e\u0432\u043c\u0435\u0441\u0442\u0438\u043c\u044b \u0441 \u043f\u0438\u0442\u0430\u043d\u0438\u0435\u043c \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442\u043e\u043c.", (byte) 11);
                return;
            }
            default: {
                this.game.messageBox.show((String) null, "\u041f\u0440\u0438 \u043a\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u0438 \u043b\u043e\u0448\u0430\u0434\u0438 \u043d\u0435\u043d\u043e\u0440\u043c\u0430\u043b\u044c\u043d\u044b\u043c, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u043f\u043e\u043f\u044b\u0442\u043a\u0443 \u043f\u043e\u0437\u0436\u0435.", (byte) 11);
                return;
            }
        }
    }

    public final void readFeedOptions(Packet pkt) {
        // Each option is a long id, a name and a byte shown in brackets as unsigned. For example,
        // name "X" with byte -3 is listed as "X(253)". The list box id 49 comes back with the
        // chosen index for sendFeedChoice.
        byte count = pkt.readByte();
        this.pendingIds = new long[count];
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            this.pendingIds[i] = pkt.readLong();
            String name = pkt.readString();
            labels[i] = new StringBuffer().append(name).append("(").append(pkt.readByte() & 255).append(")").toString();
        }
        this.game.messageBox.showList("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043a\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u044f \u0413\u043e\u0440\u044b:", labels, (byte) 49);
    }

    public final void sendFeedChoice(int index) {
        // Sends the cursor item's id and the chosen option's id. The index must be within the last
        // list read. awaitingReply is not set here.
        Packet pkt = GameController.newPacket(10499);
        pkt.writeLong(this.items[slotIndex()].id);
        pkt.writeLong(this.pendingIds[index]);
        this.game.game.send(pkt);
        this.pendingIds = null;
    }

    public final void handleMenuC(int index) {
        // Entry 0 sends 11018 and waits. Entry 1 only opens confirmation box 13. Entry 2 starts
        // battle progress for the item without a request from here. Entry 3 leaves to state 35.
        switch (index) {
            case 0: {
                Packet pkt = GameController.newPacket(11018);
                pkt.writeLong(this.items[slotIndex()].id);
                this.game.game.send(pkt);
                BattleController.awaitingReply = true;
                return;
            }
            case 1: {
                this.game.messageBox.show("\u041f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0435", "\u0412\u044b \u0443\u0432\u0435\u0440\u0435\u043d\u044b, \u0447\u0442\u043e \u0445\u043e\u0442\u0438\u0442\u0435 \u043e\u0442\u043a\u0430\u0437\u0430\u0442\u044c\u0441\u044f \u043e\u0442 \u044d\u0442\u043e\u0433\u043e \u043f\u0443\u043d\u043a\u0442\u0430?", (byte) 13);
                return;
            }
            case 2:
                this.game.battle.startProgress(this.items[slotIndex()].id);
                return;
            case 3:
                this.game.changeState((byte) 35);
                this.game.itemScreen = null;
                break;
            default:
                break;
        }
    }

    public final void setEquipped(long itemId, boolean equip) {
        // Only the first item with the given id changes. An unknown id, or a null list, changes
        // nothing. Marking an item unequipped, or equipping one of another category, touches that
        // item alone.
        for (int i = 0; this.items != null && i < this.items.length; i++) {
            if (this.items[i] != null && this.items[i].id == itemId) {
                // Only one item of category 9 can be equipped at a time
                if (equip && this.items[i].category == 9) {
                    // The loop also clears the target item itself, which is then set again just
                    // below.
                    for (int k = 0; k < this.items.length; k++) {
                        if (this.items[k] != null && this.items[k].category == 9) {
                            this.items[k].equipped = false;
                        }
                    }
                }
                this.items[i].equipped = equip;
                return;
            }
        }
    }

    public final void handleMenuD(int index) {
        // Entry 0 asks for confirmation with box 13, entry 1 sends 10711 with sub byte 1 and
        // waits, and entry 2 leaves to state 35.
        switch (index) {
            case 0: {
                this.game.messageBox.show("\u041f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0435", "\u0412\u044b \u0443\u0432\u0435\u0440\u0435\u043d\u044b, \u0447\u0442\u043e \u0445\u043e\u0442\u0438\u0442\u0435 \u043e\u0442\u043a\u0430\u0437\u0430\u0442\u044c\u0441\u044f \u043e\u0442 \u044d\u0442\u043e\u0433\u043e \u043f\u0443\u043d\u043a\u0442\u0430?", (byte) 13);
                return;
            }
            case 1: {
                Packet pkt = GameController.newPacket(10711);
                pkt.writeLong(this.items[slotIndex()].id);
                pkt.writeByte((byte) 1);
                this.game.game.send(pkt);
                BattleController.awaitingReply = true;
                return;
            }
            case 2:
                this.game.changeState((byte) 35);
                this.game.itemScreen = null;
                break;
            default:
                break;
        }
    }

    public final void handleMenuE(int index) {
        switch (index) {
            case 0: {
                this.game.messageBox.show("\u041f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0435", "\u0412\u044b \u0443\u0432\u0435\u0440\u0435\u043d\u044b, \u0447\u0442\u043e \u0445\u043e\u0442\u0438\u0442\u0435 \u043e\u0442\u043a\u0430\u0437\u0430\u0442\u044c\u0441\u044f \u043e\u0442 \u044d\u0442\u043e\u0433\u043e \u043f\u0443\u043d\u043a\u0442\u0430?", (byte) 13);
                return;
            }
            case 1: {
                // Use request: 10711 with sub byte 3. Both battle fields are set to the used
                // item's id. deadline2 is what a later mode-8 selection sends first, so the use
                // must come before that selection.
                Packet pkt = GameController.newPacket(10711);
                pkt.writeLong(this.items[slotIndex()].id);
                pkt.writeByte((byte) 3);
                this.game.game.send(pkt);
                BattleController.awaitingReply = true;
                this.game.battle.cooldownEnd = this.items[slotIndex()].id;
                this.game.battle.deadline2 = this.items[slotIndex()].id;
                return;
            }
            case 2:
                this.game.changeState((byte) 35);
                this.game.itemScreen = null;
                break;
            default:
                break;
        }
    }

    // Index into items for the cursor cell on the current page
    private int slotIndex() {
        // On a large screen, row 2, column 3, page 1 gives 18+3+36=57. On a small screen the same
        // cell gives 16+3+24=43, with the shift by 3 standing for 8 columns per row.
        return this.largeScreen ? (this.cursorRow * 9) + this.cursorCol + (this.page * 36) : (this.cursorRow << 3) + this.cursorCol + (this.page * 24);
    }

    /**
     * The row below the grid (row 4 on a large screen, 3 on a small one); slotIndex does not
     * point at an item there.
     */
    private boolean onExtraRow() {
        // The row value equal to the grid's row count (4 or 3) is the extra row; rows 0 up to that
        // count minus one are grid rows.
        return this.largeScreen ? this.cursorRow == 4 : this.cursorRow == 3;
    }
}
