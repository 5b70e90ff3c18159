package unnamed;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import cn.jalbevik.spacetime.control.InputForm;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The team screen: shows the team roster with the loot distribution
 * options, the shared item pack and the member picker used to hand an
 * item from the pack to a member.
 *
 * <p>Sub-modes, driven by the {@code databaseMode} and
 * {@code commandMode} flags:
 * <ul>
 *   <li>{@code databaseMode} &mdash; browsing the shared item pack.</li>
 *   <li>{@code commandMode} &mdash; picking the member who receives the
 *       selected item.</li>
 *   <li>neither flag set &mdash; the main roster panel with the
 *       distribution buttons below the list.</li>
 * </ul>
 * </p>
 *
 * <p>The class also handles the team network packets.</p>
 */
public final class TeamPanel {
    /** Loot distribution mode from the last roster packet (1 or 2). */
    private int clanRank = 1;
    /** Roster entry of the local player. */
    public ServerInfo clientServer = null;
    /** Button background image. */
    private Image costImage = null;
    /** Pack icon shown on the shared pack button. */
    private Image clanIcon = null;
    /** Marker drawn on the active distribution mode. */
    private Image buttonBg = null;
    /** Selected roster row. */
    private int rosterCursor = 0;
    /** Position of the roster cursor inside the visible rows. */
    private int rosterScroll = 0;
    /** Cursor into the button stack below the roster. */
    private int actionIndex = 1;
    /** {@code true} while keys move between the buttons instead of the roster rows. */
    private boolean rosterFocus = false;
    /** {@code true} while the shared item pack is shown. */
    private boolean databaseMode = false;
    /** Scratch parameters handed to {@link InputForm#configure}. */
    private String[] inputArgs = new String[3];
    /** Result code of the last server message. */
    private byte reason;
    /** Packet being assembled to send to the server. */
    private Packet packet = null;
    /** Member id read from the last team packet. */
    private long serverId;
    /**
     * Scratch array used while a roster member is removed: it is built
     * one element shorter than the roster, then swapped in as the new
     * roster.
     */
    private ServerInfo[] trimmedRoster = null;
    /** Entries of the shared item pack. */
    private ListItem[] items = null;
    /** {@code true} while a member is picked to receive an item from the pack. */
    private boolean commandMode = false;
    /** Selected item row. */
    private int itemCursor = 0;
    /** Position of the item cursor inside the visible rows. */
    private int itemScroll = 0;
    /**
     * Number of list rows that fit in the current view, or -1 when not yet computed; paint fills
     * it lazily with a different formula per view, which is why every view switch in onKeyPressed
     * sets it back to -1.
     */
    private int visibleRows = -1;
    /** Item row hit boxes of the shared pack. */
    private int[][] chatButtons = null;
    /** Member row hit boxes of the member picker. */
    private int[][] followButtons = null;

    /**
     * Loads the three fixed images once; paint uses their widths for text offsets and hit boxes,
     * so they must be loaded before the first paint.
     */
    public TeamPanel() {
        costImage = ImageStore.loadDrawing("/image/skillblank.png");
        clanIcon = ImageStore.loadDrawing("/image/bag.png");
        buttonBg = ImageStore.loadDrawing("/image/selectblank-4.png");
    }

    /**
     * Reads the content of the shared item pack.
     */
    public final void processClanPacket(Packet packet) {
        // The first byte is a result code: 0 only shows a message box and reads nothing more, 1 is
        // followed by the pack contents, and any other value is ignored.
        reason = packet.readByte();
        GameScreen game = GameScreen.getInstance();
        switch (reason) {
            case 0: {
                game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                        "\u0412\u044b \u043d\u0435 \u0434\u043e\u043b\u0436\u043d\u044b \u0432\u0441\u0442\u0443\u043f\u0430\u0442\u044c \u0432 \u043b\u044e\u0431\u0443\u044e \u043a\u043e\u043c\u0430\u043d\u0434\u0443",
                        (byte) 19);
                break;
            }
            case 1: {
                // Clears the old pack and its hit boxes and resets the cursor, scroll and row
                // count, so a new pack always opens at its first row and paint rebuilds
                // chatButtons for the new length.
                items = null;
                chatButtons = null;
                itemCursor = 0;
                itemScroll = 0;
                visibleRows = -1;
                int itemCount;
                // The count byte is masked with 0xff, so it is read as 0 to 255 rather than as a
                // signed byte; with a count of 0, items stays null and paint shows the waiting
                // indicator or nothing.
                if ((itemCount = packet.readByte() & 0xff) > 0) {
                    items = new ListItem[itemCount];
                }
                for (int i = 0; i < itemCount; i++) {
                    items[i] = new ListItem();
                    byte kind;
                    // The kind byte decides which fields follow in the stream: kind 2 carries a
                    // command index and a quantity, kind 3 a gauge, kind 4 both a quantity and a
                    // gauge. The three layouts must match the server's field order exactly or
                    // every later entry is read from the wrong offset.
                    switch (kind = packet.readByte()) {
                        case 2:
                            items[i].kind = kind;
                            items[i].itemId = packet.readLong();
                            items[i].name = packet.readString();
                            items[i].imageId = packet.readByte();
                            items[i].commandIndex = packet.readByte();
                            items[i].quantity = packet.readByte();
                            // The image id is masked to 0 to 255 before it is turned into a file
                            // name, so a byte such as -1 selects image 255 instead of a negative
                            // path.
                            items[i].image =
                                    ImageStore.loadDrawing("/image/item/" + (items[i].imageId & 255) + ".png");
                            break;
                        case 3:
                            items[i].kind = kind;
                            items[i].itemId = packet.readLong();
                            items[i].name = packet.readString();
                            items[i].imageId = packet.readByte();
                            items[i].gauge = packet.readByte();
                            items[i].image =
                                    ImageStore.loadDrawing("/image/item/" + (items[i].imageId & 255) + ".png");
                            break;
                        case 4:
                            items[i].kind = kind;
                            items[i].itemId = packet.readLong();
                            items[i].name = packet.readString();
                            items[i].imageId = packet.readByte();
                            items[i].quantity = packet.readByte();
                            items[i].gauge = packet.readByte();
                            items[i].image =
                                    ImageStore.loadDrawing("/image/item/" + (items[i].imageId & 255) + ".png");
                            break;
                        // Any other kind leaves a blank ListItem with default fields and reads no
                        // further bytes for that entry.
                        default:
                            break;
                    }
                }
                break;
            }
            default:
                break;
        }
        // Cleared for every result code, including failures, so the input handlers and paint stop
        // waiting whatever the server answered.
        BattleController.awaitingReply = false;
    }

    /**
     * Dispatches a team update by its sub code: 0 distribution change, 1 captain transfer result,
     * 2 captain announcement, 3 kick result, 4 local player kicked, 5 another member kicked, 6
     * item hand-out result, 7 a message with a server string, 8 leave result, 9 a member left, 10
     * forced break-up. Codes 0, 1, 3, 6 and 8 carry a result byte that is stored in reason; other
     * codes read ids or strings directly.
     */
    public final void updateClan(Packet packet, byte sub) {
        GameScreen game = GameScreen.getInstance();
        switch (sub) {
            case 0:
                reason = packet.readByte();
                switch (reason) {
                    case 0: {
                        game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                                "\u0412\u044b \u043d\u0435 \u0434\u043e\u043b\u0436\u043d\u044b \u043e\u0431\u044a\u0435\u0434\u0438\u043d\u0438\u0442\u044c\u0441\u044f",
                                (byte) 19);
                        break;
                    }
                    case 1: {
                        game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                                "\u0412\u044b \u043d\u0435 \u043a\u0430\u043f\u0438\u0442\u0430\u043d, \u0443 \u0432\u0430\u0441 \u043d\u0435\u0442 \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u044f",
                                (byte) 19);
                        break;
                    }
                    case 2: {
                        game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                                "\u0420\u0430\u0441\u043f\u0440\u0435\u0434\u0435\u043b\u0435\u043d\u0438\u0435 \u0431\u044b\u043b\u0430 \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0430",
                                (byte) 19);
                        // The new distribution mode is read only on this success path and only
                        // after the message box is shown; paint then moves the mode marker and
                        // shows or hides the pack button according to clanRank.
                        clanRank = packet.readByte();
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 1:
                reason = packet.readByte();
                switch (reason) {
                    case 0: {
                        game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                                "\u0412\u044b \u043d\u0435 \u0434\u043e\u043b\u0436\u043d\u044b \u0432\u0441\u0442\u0443\u043f\u0430\u0442\u044c \u0432 \u043b\u044e\u0431\u0443\u044e \u043a\u043e\u043c\u0430\u043d\u0434\u0443",
                                (byte) 19);
                        break;
                    }
                    case 1: {
                        game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                                "\u0412\u044b \u043d\u0435 \u043a\u0430\u043f\u0438\u0442\u0430\u043d, \u0443 \u0432\u0430\u0441 \u043d\u0435\u0442 \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u044f",
                                (byte) 19);
                        break;
                    }
                    case 2: {
                        game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                                "\u041a\u043e\u043c\u0430\u043d\u0434\u044b \u043d\u0435 \u0438\u043c\u0435\u044e\u0442 \u044d\u0442\u043e\u0433\u043e \u043e\u0434\u043d\u043e\u0433\u043e",
                                (byte) 19);
                        break;
                    }
                    case 3: {
                        /* captaincy handed to the selected member */
                        game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                                "\u0423\u0441\u043f\u0435\u0448\u043d\u0430\u044f \u043f\u0435\u0440\u0435\u0434\u0430\u0447\u0430 \u043a\u0430\u043f\u0438\u0442\u0430\u043d\u0430 \u0412\u0430\u043a\u0430\u043d\u0441\u0438\u0438",
                                (byte) 19);
                        // Only one entry may carry the captain flag, so every flag is cleared
                        // first and then the row under rosterCursor is marked. This relies on the
                        // cursor still resting on the chosen member when the reply arrives; moving
                        // it in between would mark the wrong row.
                        for (int idx = 0; idx < game.teamRoster.length; idx++) {
                            game.teamRoster[idx].online = false;
                        }
                        game.teamRoster[rosterCursor].online = true;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 2:
                /* a new captain was announced */
                serverId = packet.readLong();
                // The id is always consumed so the stream stays aligned, but the flags change only
                // when a roster exists and the screen is in state 42. The loop clears every flag
                // and sets the one whose sessionTime equals the announced id; if none matches, no
                // row keeps the captain star.
                if (game.teamRoster != null && GameScreen.getState() == 42) {
                    for (int idx = 0; idx < game.teamRoster.length; idx++) {
                        game.teamRoster[idx].online = false;
                        if (game.teamRoster[idx].sessionTime == serverId) {
                            game.teamRoster[idx].online = true;
                        }
                    }
                }
                break;
            case 3:
                reason = packet.readByte();
                switch (reason) {
                    case 0: {
                        game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                                "\u0412\u044b \u043d\u0435 \u0434\u043e\u043b\u0436\u043d\u044b \u0432\u0441\u0442\u0443\u043f\u0430\u0442\u044c \u0432 \u043b\u044e\u0431\u0443\u044e \u043a\u043e\u043c\u0430\u043d\u0434\u0443",
                                (byte) 19);
                        break;
                    }
                    case 1: {
                        game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                                "\u0412\u044b \u043d\u0435 \u043a\u0430\u043f\u0438\u0442\u0430\u043d, \u0443 \u0432\u0430\u0441 \u043d\u0435\u0442 \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u044f",
                                (byte) 19);
                        break;
                    }
                    case 2: {
                        game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                                "\u041a\u043e\u043c\u0430\u043d\u0434\u044b \u043d\u0435 \u0438\u043c\u0435\u044e\u0442 \u044d\u0442\u043e\u0433\u043e \u043e\u0434\u043d\u043e\u0433\u043e",
                                (byte) 19);
                        break;
                    }
                    case 3: {
                        /* member kicked out by the local player */
                        game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                                "\u0418\u0433\u0440\u043e\u043a \u0423\u0441\u043f\u0435\u0448\u043d\u043e \u0432\u044b\u0433\u043d\u0430\u043b\u0438 \u0438\u0437",
                                (byte) 19);
                        // The kicked member's id follows the result byte only on this success
                        // path.
                        serverId = packet.readLong();
                        removeMember(serverId);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 4:
                /* the local player was kicked out */
                game.battle.setCaption("\u0412\u044b \u0432\u044b\u0433\u043d\u0430\u043b\u0438 \u0438\u0437 \u0440\u044f\u0434\u043e\u0432 \u043a\u0430\u043f\u0438\u0442\u0430\u043d\u0430");
                // Drops the whole roster and the cached local entry, then leaves this screen
                // through state 30, so nothing later reads a stale roster.
                game.teamRoster = null;
                clientServer = null;
                trimmedRoster = null;
                game.changeState((byte) 30);
                break;
            case 5:
                // The message is shown only in state 42, but the member id is read and removed in
                // every state so the stream and the roster stay in step.
                if (GameScreen.getState() == 42) {
                    game.messageBox.show(null,
                            "\u041d\u0435\u043a\u043e\u0442\u043e\u0440\u044b\u0435 \u043b\u044e\u0434\u0438 \u0431\u044b\u043b\u0438 \u0432\u044b\u0433\u043d\u0430\u043b\u0438 \u0438\u0437 \u043a\u043e\u043c\u0430\u043d\u0434\u044b \u043a\u0430\u043f\u0438\u0442\u0430\u043d\u0430",
                            (byte) 19);
                }
                /* another member has been kicked out */
                serverId = packet.readLong();
                removeMember(serverId);
                break;
            case 6:
                reason = packet.readByte();
                switch (reason) {
                    case 0: {
                        game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                                "\u0412\u044b \u043d\u0435 \u0434\u043e\u043b\u0436\u043d\u044b \u0432\u0441\u0442\u0443\u043f\u0430\u0442\u044c \u0432 \u043b\u044e\u0431\u0443\u044e \u043a\u043e\u043c\u0430\u043d\u0434\u0443",
                                (byte) 19);
                        break;
                    }
                    case 1: {
                        game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                                "\u0412\u044b \u043d\u0435 \u043a\u0430\u043f\u0438\u0442\u0430\u043d, \u0443 \u0432\u0430\u0441 \u043d\u0435\u0442 \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u044f",
                                (byte) 19);
                        break;
                    }
                    case 2: {
                        game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                                "\u042d\u0442\u0430 \u043e\u043f\u043e\u0440\u0430 \u043d\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442",
                                (byte) 19);
                        break;
                    }
                    case 3: {
                        game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                                "\u041a\u043e\u043c\u0430\u043d\u0434\u044b \u043d\u0435 \u0438\u043c\u0435\u044e\u0442 \u044d\u0442\u043e\u0433\u043e \u043e\u0434\u043d\u043e\u0433\u043e",
                                (byte) 19);
                        break;
                    }
                    case 4: {
                        /* item has been handed out: remove it from the pack */
                        long itemId = packet.readLong();
                        // Nulls only the first entry with the matching id, leaving a gap that the
                        // compaction below closes.
                        for (int idx = 0; items != null && idx < items.length; idx++) {
                            if (items[idx] != null && items[idx].itemId == itemId) {
                                items[idx] = null;
                                break;
                            }
                        }
                        // Copies the non-null entries in order into an array one element shorter.
                        // Example: pack [A, B, C] with B handed out becomes [A, C], with C now at
                        // index 1. itemCursor is not moved here, so it may now point at the entry
                        // that followed the removed one.
                        ListItem[] oldItems = items;
                        int right = 0;
                        ListItem[] newItems = new ListItem[oldItems.length - 1];
                        for (int idx = 0; idx < oldItems.length; idx++) {
                            if (oldItems[idx] != null) {
                                newItems[right] = oldItems[idx];
                                right++;
                            }
                        }
                        items = newItems;
                        // Hit boxes were recorded for the old layout, so they are dropped and
                        // rebuilt on the next paint.
                        chatButtons = null;
                        game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                                "\u0423\u0441\u043f\u0435\u0445 \u0440\u0430\u0441\u043f\u0440\u0435\u0434\u0435\u043b\u0435\u043d\u0438\u0435",
                                (byte) 19);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 7: {
                // The text is a fixed prefix followed by a string read from the packet, shown in a
                // message box.
                String msg = new StringBuffer("\u0412\u044b \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u0435 \u043a\u0430\u043f\u0438\u0442\u0430\u043d \u043f\u0440\u0438\u0441\u0432\u043e\u0435\u043d\u043d\u044b\u0445 \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442")
                        .append(packet.readString()).toString();
                game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", msg, (byte) 19);
                break;
            }
            case 8:
                reason = packet.readByte();
                switch (reason) {
                    case 0: {
                        game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                                "\u0412\u044b \u043d\u0435 \u0434\u043e\u043b\u0436\u043d\u044b \u0432\u0441\u0442\u0443\u043f\u0430\u0442\u044c \u0432 \u043b\u044e\u0431\u0443\u044e \u043a\u043e\u043c\u0430\u043d\u0434\u0443",
                                (byte) 19);
                        break;
                    }
                    case 1: {
                        /* left the team */
                        game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                                "\u041e\u0441\u0442\u0430\u0432\u043b\u044f\u044f \u043a\u043e\u043c\u0430\u043d\u0434\u0430 \u0443\u0441\u043f\u0435\u0448\u043d\u043e",
                                (byte) 19);
                        // Same teardown as sub code 4: roster, local entry and scratch array are
                        // cleared before the state change.
                        game.teamRoster = null;
                        clientServer = null;
                        trimmedRoster = null;
                        game.changeState((byte) 30);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 9: {
                /* a member left; the second id is the new captain */
                game.battle.setCaption("\u041d\u0435\u043a\u043e\u0442\u043e\u0440\u044b\u0435 \u043b\u044e\u0434\u0438 \u043e\u0441\u0442\u0430\u0432\u043b\u044f\u044e\u0442 \u043a\u043e\u043c\u0430\u043d\u0434\u0443");
                // The leaving member's id comes first and is removed before the captain id is
                // read; removeMember may set the roster to null, which the null check in the loop
                // below handles. Unlike sub code 2, existing captain flags are not cleared, the
                // matching entry is only set.
                removeMember(packet.readLong());
                long captainId = packet.readLong();
                for (int idx = 0; game.teamRoster != null && idx < game.teamRoster.length; idx++) {
                    if (game.teamRoster[idx].sessionTime == captainId) {
                        game.teamRoster[idx].online = true;
                    }
                }
                break;
            }
            case 10:
                /* the group was forced to break up */
                game.battle.setCaption("\u0413\u0440\u0443\u043f\u043f\u0430 \u0431\u044b\u043b\u0430 \u0432\u044b\u043d\u0443\u0436\u0434\u0435\u043d\u0430 \u0440\u0430\u0441\u043f\u0443\u0441\u0442\u0438\u0442\u044c");
                // Forced break-up uses the same teardown as sub codes 4 and 8.
                game.teamRoster = null;
                clientServer = null;
                trimmedRoster = null;
                game.changeState((byte) 30);
                break;
            default:
                break;
        }
        BattleController.awaitingReply = false;
    }

    /**
     * Reads the team roster sent by the server.
     */
    public final void readServerInfo(Packet packet) {
        // Result 1 carries the distribution mode, a signed member count and then one record per
        // member; any other result reads nothing more.
        byte result = packet.readByte();
        GameScreen game = GameScreen.getInstance();
        switch (result) {
            case 0: {
                game.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                        "\u0412\u044b \u043d\u0435 \u0434\u043e\u043b\u0436\u043d\u044b \u0432\u0441\u0442\u0443\u043f\u0430\u0442\u044c \u0432 \u043b\u044e\u0431\u0443\u044e \u043a\u043e\u043c\u0430\u043d\u0434\u0443",
                        (byte) 19);
                break;
            }
            case 1: {
                clanRank = packet.readByte();
                // The count is a signed byte. A count of 0 or less leaves teamRoster null and
                // skips the loop.
                byte memberCount = packet.readByte();
                // The old roster is dropped before the new one is built, so a failed or empty
                // reply never leaves entries from an earlier team.
                game.teamRoster = null;
                if (memberCount > 0) {
                    game.teamRoster = new ServerInfo[memberCount];
                }
                for (int cycle = 0; cycle < memberCount; cycle++) {
                    game.teamRoster[cycle] = new ServerInfo();
                    // Each member record is read as long, short, string, byte, byte, short, short,
                    // short, short, byte, boolean, byte, string; the order must match the
                    // server's, because a single misread field shifts every later member.
                    game.teamRoster[cycle].sessionTime = packet.readLong();
                    game.teamRoster[cycle].serverId = packet.readShort();
                    game.teamRoster[cycle].host = packet.readString();
                    game.teamRoster[cycle].region = packet.readByte();
                    game.teamRoster[cycle].status = packet.readByte();
                    game.teamRoster[cycle].port = packet.readShort();
                    game.teamRoster[cycle].maxPlayers = packet.readShort();
                    game.teamRoster[cycle].playerCount = packet.readShort();
                    game.teamRoster[cycle].ping = packet.readShort();
                    game.teamRoster[cycle].flags = packet.readByte();
                    game.teamRoster[cycle].online = packet.readBoolean();
                    game.teamRoster[cycle].mode = packet.readByte();
                    game.teamRoster[cycle].motd = packet.readString();
                    // Records the local player's entry; moveLeaderFirst below repeats this lookup
                    // and also moves the entry to index 0.
                    if (game.teamRoster[cycle].sessionTime == GameScreen.getInstance().player.id) {
                        clientServer = game.teamRoster[cycle];
                    }
                }
                // The local player is moved to index 0. Paint relies on this when it greys the
                // first button from teamRoster[0].online.
                moveLeaderFirst();
                break;
            }
            default:
                break;
        }
        // The button cursor starts on the active distribution mode: clanRank 1 selects the first
        // button and 2 the second. This runs for every result code, using the previous clanRank
        // when the reply carried none.
        actionIndex = clanRank;
        BattleController.awaitingReply = false;
    }

    /**
     * Reports the result of a team invitation to the player.
     */
    public static void receiveInvitation(Packet packet) {
        // Static, so it touches no panel state, and unlike the other packet readers it does not
        // clear BattleController.awaitingReply. Results 0 to 5, 10 and 11 open a message box; 6 to
        // 9 set the battle caption instead, and 7 to 9 first read a member name from the packet,
        // framed by two fixed characters before the fixed text. Any other result reads nothing
        // more.
        byte result;
        switch (result = packet.readByte()) {
            case 0: {
                GameScreen.getInstance().messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                        "\u041e\u043d\u0438 \u043d\u0435 \u043b\u0438\u043d\u0438\u044f", (byte) 19);
                return;
            }
            case 1: {
                GameScreen.getInstance().messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                        "\u0414\u0440\u0443\u0433\u0430\u044f \u0441\u0442\u043e\u0440\u043e\u043d\u0430 \u0432\u0441\u0442\u0443\u043f\u0438\u043b\u0430 \u0432 \u0440\u044f\u0434\u044b \u0434\u0440\u0443\u0433\u043e\u0439",
                        (byte) 19);
                return;
            }
            case 2: {
                GameScreen.getInstance().messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                        "\u0423\u0441\u043f\u0435\u0448\u043d\u044b\u0439 \u0437\u0430\u043f\u0440\u043e\u0441 \u0438 \u0436\u0434\u0430\u0442\u044c \u0434\u0440\u0443\u0433\u043e\u0433\u043e \u043e\u0442\u0432\u0435\u0442\u0430",
                        (byte) 19);
                return;
            }
            case 3: {
                GameScreen.getInstance().messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                        "\u0417\u0430\u044f\u0432\u0438\u0442\u0435\u043b\u044c \u0432\u0441\u0442\u0443\u043f\u0438\u043b \u0432 \u0440\u044f\u0434\u044b \u0434\u0440\u0443\u0433\u043e\u0439",
                        (byte) 19);
                return;
            }
            case 4: {
                GameScreen.getInstance().messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                        "\u041a\u043e\u043c\u0430\u043d\u0434\u0430 \u0437\u0430\u044f\u0432\u0438\u0442\u0435\u043b\u044c \u0438\u043c\u0435\u0435\u0442 \u043f\u043e\u043b\u043d\u043e\u043f\u0440\u0430\u0432\u043d\u043e\u0433\u043e \u0447\u043b\u0435\u043d\u0430",
                        (byte) 19);
                return;
            }
            case 5: {
                GameScreen.getInstance().messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                        "\u0412\u044b \u0443\u0441\u043f\u0435\u0448\u043d\u043e \u043e\u0442\u043a\u0430\u0437\u0430\u043b\u0438\u0441\u044c \u043e\u0442 \u043f\u0440\u0438\u0433\u043b\u0430\u0448\u0435\u043d\u0438\u044f \u0432\u0441\u0442\u0443\u043f\u0438\u0442\u044c \u0432 \u0433\u0440\u0443\u043f\u043f\u0443",
                        (byte) 19);
                return;
            }
            case 6:
                GameScreen.getInstance().battle
                        .setCaption("\u0423\u0441\u043f\u0435\u0448\u043d\u043e\u0435 \u0432\u0441\u0442\u0443\u043f\u0438\u043b \u0432 \u0440\u044f\u0434\u044b");
                return;
            case 7:
                // The name string is read only for results 7, 8 and 9, so only those packets may
                // carry one.
                GameScreen.getInstance().battle
                        .setCaption(new StringBuffer("\u3010").append(packet.readString()).append("\u3011")
                                .append("\u0414\u043e\u043b\u0433\u043e\u0435 \u0432\u0440\u0435\u043c\u044f \u043d\u0435 \u043e\u0442\u0432\u0435\u0442\u0438\u043b\u0430 \u043d\u0430 \u043f\u0440\u0438\u0433\u043b\u0430\u0448\u0435\u043d\u0438\u0435 \u0432 \u043a\u043e\u043c\u0430\u043d\u0434\u0443 \u0432\u0432\u0435\u0440\u0445")
                                .toString());
                return;
            case 8:
                GameScreen.getInstance().battle
                        .setCaption(new StringBuffer("\u3010").append(packet.readString()).append("\u3011")
                                .append("\u0412\u0441\u0442\u0443\u043f\u0438\u043b \u0432 \u0440\u044f\u0434\u044b").toString());
                return;
            case 9:
                GameScreen.getInstance().battle
                        .setCaption(new StringBuffer("\u3010").append(packet.readString()).append("\u3011")
                                .append("\u041e\u0442\u043a\u0430\u0437\u0430\u043b\u0441\u044f \u0432\u0441\u0442\u0443\u043f\u0438\u0442\u044c \u0432 \u0440\u044f\u0434\u044b")
                                .toString());
                return;
            case 10: {
                GameScreen.getInstance().messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                        "\u0412\u044b \u043d\u0435 \u043a\u0430\u043f\u0438\u0442\u0430\u043d, \u043d\u0435 \u0438\u043c\u0435\u0435\u0442 \u043f\u0440\u0430\u0432\u0430 \u043f\u0440\u0438\u0433\u043b\u0430\u0448\u0430\u0442\u044c \u0434\u0440\u0443\u0433\u0438\u0445 \u043b\u044e\u0434\u0435\u0439 \u0432 \u043a\u043e\u043c\u0430\u043d\u0434\u0435",
                        (byte) 19);
                return;
            }
            case 11: {
                GameScreen.getInstance().messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                        "\u041a\u043e\u043c\u0430\u043d\u0434\u0430 \u0431\u043e\u043b\u044c\u0448\u0435 \u043d\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442",
                        (byte) 19);
                // Result 11 ends with break rather than return, but nothing follows the switch, so
                // the effect is the same.
                break;
            }
            default:
                break;
        }
    }

    /**
     * Removes the member whose id is {@code id} from the team roster
     * and refreshes the panel.
     */
    private void removeMember(long id) {
        // Nothing happens when there is no roster. Otherwise the roster is rebuilt one element
        // shorter, the panel cursors are reset and the local entry is moved back to the front.
        if (GameScreen.getInstance().teamRoster != null) {
            // The scratch array is one element shorter than the roster. While no match has been
            // found, entries are copied straight across at the same index; on a match the rest are
            // copied shifted back one place.
            trimmedRoster = new ServerInfo[GameScreen.getInstance().teamRoster.length - 1];
            for (int idx = 0; idx < GameScreen.getInstance().teamRoster.length; idx++) {
                // Example: roster [A, B, C, D] with C removed. Indexes 0 and 1 copy A and B, index
                // 2 matches, the inner loop copies D into slot 2, and the roster becomes [A, B,
                // D].
                if (GameScreen.getInstance().teamRoster[idx].sessionTime == id) {
                    /* shift the rest of the list back */
                    for (int temp = idx + 1; temp < GameScreen.getInstance().teamRoster.length; temp++) {
                        trimmedRoster[temp - 1] = GameScreen.getInstance().teamRoster[temp];
                    }
                    GameScreen.getInstance().teamRoster = trimmedRoster;
                    trimmedRoster = null;
                    clientServer = null;
                    break;
                }
                // The bound check keeps the straight copy inside the shorter array; the last
                // roster index has no slot of its own and is only copied by the shift on a match.
                if (idx < trimmedRoster.length) {
                    trimmedRoster[idx] = GameScreen.getInstance().teamRoster[idx];
                }
            }
            // A roster left with one entry or none is dropped altogether; for example, removing
            // one member of a pair leaves teamRoster null and this panel with no list to draw.
            if (GameScreen.getInstance().teamRoster.length <= 1) {
                GameScreen.getInstance().teamRoster = null;
            }
            // Cursors and picker hit boxes are reset because the old indexes may now point past
            // the end or at a different member.
            rosterCursor = 0;
            rosterScroll = 0;
            followButtons = null;
            moveLeaderFirst();
        }
    }

    /**
     * Remembers the local player's roster entry and moves it to the
     * front of the roster.
     */
    private void moveLeaderFirst() {
        // Skips an empty or missing roster; otherwise it records the local player's entry in
        // clientServer and keeps it at index 0, which paint relies on for the first button's
        // colour.
        GameScreen game = GameScreen.getInstance();
        if (game.teamRoster == null || game.teamRoster.length == 0) {
            return;
        }
        // When the local entry is already first, it is only recorded and nothing moves.
        if (game.teamRoster[0].sessionTime == game.player.id) {
            clientServer = game.teamRoster[0];
        }
        if (game.teamRoster.length > 0 && game.teamRoster[0].sessionTime != game.player.id) {
            for (int idx = 0; idx < game.teamRoster.length; idx++) {
                if (game.teamRoster[idx].sessionTime == game.player.id) {
                    clientServer = game.teamRoster[idx];
                    // Shifts every entry before the local one right by one place, then puts the
                    // local entry at index 0, so the other members keep their relative order.
                    // Example: [B, C, A] with A local becomes [A, B, C].
                    for (int temp = idx; temp > 0; temp--) {
                        game.teamRoster[temp] = game.teamRoster[temp - 1];
                    }
                    game.teamRoster[0] = clientServer;
                    return;
                }
            }
        }
    }

    /**
     * Draws the pack view when databaseMode is set, the member picker when commandMode is set, and
     * otherwise the roster panel. Each branch also records touch hit boxes the first time their
     * array is null, and the roster branch ends with the waiting indicator on top.
     */
    public final void paint(Graphics g) {
        GameScreen game = GameScreen.getInstance();
        boolean largeDisplay = GameScreen.largeScreen;

        /* set background color */
        g.setColor(0x5B7D83);
        // Clears the whole screen so nothing from the previous view remains under the panels.
        g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());

        int bannerHeight = ImageStore.titleBlank.getHeight();
        int rowWidth = GameScreen.getScreenWidth();
        int screenHeight;
        // screenHeight is the height left between the title banner and the soft-key bar, the bar
        // counted as menuWord2's height plus 6. half is one half plus one eighth of it; for
        // example, with 240 pixels left, half is 120 + 30 = 150, and the roster panel gets that
        // plus 15 or 25.
        int half = ((screenHeight = GameScreen.getScreenHeight() - bannerHeight
                - (ImageStore.menuWord2.getHeight() + 6)) >> 1) + (screenHeight >> 3);

        /* shared item pack */
        if (databaseMode) {
            Draw.drawTitle("\u041e\u0431\u0449\u0435\u0441\u0442\u0432\u0435\u043d\u043d\u044b\u0439 \u043f\u0430\u043a\u0435\u0442\u044b",
                    0, 0, g);
            Draw.drawPanel(0, bannerHeight, rowWidth, screenHeight, ImageStore.messageBlank, 0, 0,
                    ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
            g.setColor(0);
            g.drawString("\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435", (largeDisplay ? 35 : 25), bannerHeight + 4,
                    Graphics.TOP | Graphics.LEFT);
            g.drawString("\u041f\u0440\u043e\u0444\u0435\u0441\u0441\u0438\u043e\u043d\u0430\u043b\u044c\u043d\u044b\u0439",
                    (largeDisplay ? 30 : 15) + (rowWidth >> 1), bannerHeight + 4, Graphics.TOP | Graphics.LEFT);
            g.drawString("\u0420\u0430\u043d\u0433", (largeDisplay ? 30 : 15) + (rowWidth >> 1) + (rowWidth >> 2) - 5,
                    bannerHeight + 4, Graphics.TOP | Graphics.LEFT);
            // When the local entry exists, its captain flag decides which left soft-key label is
            // shown.
            if (clientServer != null && clientServer.online) {
                Draw.drawSoftKeys("\u0420\u0430\u0441\u043f\u0440\u0435\u0434\u0435\u043b\u0435\u043d\u0438\u0435",
                        "\u041d\u0430\u0437\u0430\u0434", g);
            } else {
                Draw.drawSoftKeys("\u041f\u0440\u043e\u0441\u043c\u043e\u0442\u0440", "\u041d\u0430\u0437\u0430\u0434", g);
            }
            // In the pack view the row count is the panel height divided by a row pitch of
            // lineHeight - 1, minus one row for the header. Example: 240 pixels and lineHeight 21
            // give 240 / 20 - 1 = 11 rows.
            if (visibleRows == -1) {
                visibleRows = (GameScreen.getScreenHeight() - bannerHeight - (ImageStore.menuWord2.getHeight() + 6))
                        / (Layout.lineHeight - 1) - 1;
            }
            // The first drawn entry is the cursor minus its position inside the window, so with
            // itemCursor 6 and itemScroll 4 the list starts at entry 2; it is clamped at 0.
            int first;
            if ((first = itemCursor - itemScroll) < 0) {
                first = 0;
            }
            boolean recordButtons = false;
            // Hit boxes are recorded only once per pack, only on devices with pointer events, and
            // only when there are items; processClanPacket and the hand-out reply null chatButtons
            // so they are recorded again.
            if (chatButtons == null && GameScreen.hasPointerEvents && items != null) {
                chatButtons = new int[visibleRows][4];
                recordButtons = true;
            }
            int rowY = bannerHeight + Layout.lineHeight;
            if (items != null) {
                // The loop stops after visibleRows entries or at the end of the pack, and null
                // entries are skipped without advancing rowY.
                for (int id = first; id < first + visibleRows && id < items.length; id++) {
                    if (items[id] != null) {
                        if (id == itemCursor) {
                            Draw.drawHighlight(21, rowY, rowWidth - 30, Layout.lineHeight - 2, g);
                            Draw.drawPointer(6, rowY + 3, g);
                        }
                        // Each box spans the highlight strip of its row: x 21, width screen width
                        // minus 30, height lineHeight minus 2.
                        if (recordButtons) {
                            chatButtons[id][0] = 21;
                            chatButtons[id][1] = rowY;
                            chatButtons[id][2] = rowWidth - 30;
                            chatButtons[id][3] = Layout.lineHeight - 2;
                        }
                        g.setColor(0x5D1188);
                        // Kind 2 rows show a name from jobNames indexed by commandIndex and the
                        // quantity; kinds 3 and 4 draw the gauge as digits cut from the no02
                        // strip, and kind 4 does not draw its quantity.
                        switch (items[id].kind) {
                            case 2:
                                g.drawImage(items[id].image, (largeDisplay ? 35 : 25), rowY, Graphics.TOP | Graphics.LEFT);
                                g.drawString(items[id].name, (largeDisplay ? 35 : 25) + costImage.getWidth(), rowY,
                                        Graphics.TOP | Graphics.LEFT);
                                g.drawString(GameScreen.getInstance().jobNames[items[id].commandIndex],
                                        (largeDisplay ? 30 : 15) + (rowWidth >> 1), rowY, Graphics.TOP | Graphics.LEFT);
                                g.drawString(Integer.toString(items[id].quantity),
                                        (largeDisplay ? 30 : 15) + (rowWidth >> 1) + (rowWidth >> 2), rowY,
                                        Graphics.TOP | Graphics.LEFT);
                                break;
                            case 3:
                                g.drawImage(items[id].image, (largeDisplay ? 35 : 25), rowY, Graphics.TOP | Graphics.LEFT);
                                g.drawString(items[id].name, (largeDisplay ? 35 : 25) + costImage.getWidth(), rowY,
                                        Graphics.TOP | Graphics.LEFT);
                                /* two digit gauge */
                                if (items[id].gauge > 9) {
                                    // Digits are 5 pixels wide in the no02 strip, so a digit d is
                                    // cut from x = 5 * d. Example: gauge 27 draws the tens digit
                                    // from x 10 here and the units digit from x 35 below; a gauge
                                    // of 9 or less draws only the units digit.
                                    Draw.drawRegion((largeDisplay ? 35 : 25) + 8, rowY + 7, ImageStore.no02,
                                            5 * (items[id].gauge / 10), 0, 5, ImageStore.no02.getHeight(), g);
                                }
                                // The units digit sits 2 pixels right of and 1 pixel below the
                                // tens digit.
                                Draw.drawRegion((largeDisplay ? 35 : 25) + 10, rowY + 8, ImageStore.no02,
                                        5 * (items[id].gauge % 10), 0, 5, ImageStore.no02.getHeight(), g);
                                break;
                            case 4:
                                g.drawImage(items[id].image, (largeDisplay ? 35 : 25), rowY, Graphics.TOP | Graphics.LEFT);
                                g.drawString(items[id].name, (largeDisplay ? 35 : 25) + costImage.getWidth(), rowY,
                                        Graphics.TOP | Graphics.LEFT);
                                if (items[id].gauge > 9) {
                                    Draw.drawRegion((largeDisplay ? 35 : 25) + 8, rowY + 7, ImageStore.no02,
                                            5 * (items[id].gauge / 10), 0, 5, ImageStore.no02.getHeight(), g);
                                }
                                Draw.drawRegion((largeDisplay ? 35 : 25) + 10, rowY + 8, ImageStore.no02,
                                        5 * (items[id].gauge % 10), 0, 5, ImageStore.no02.getHeight(), g);
                                break;
                            default:
                                break;
                        }
                        // Rows advance by lineHeight - 3, which is a smaller pitch than the
                        // lineHeight - 1 used to compute visibleRows.
                        rowY += Layout.lineHeight - 3;
                    }
                }
            } else if (BattleController.awaitingReply) {
                /* "Loading..." component */
                Draw.drawWaiting(null, g);
            }
            // The scroll bar appears only when the pack holds more entries than fit in the window.
            if (items != null && visibleRows < items.length) {
                Draw.drawScrollBar(rowWidth - 8, ImageStore.titleBlank.getHeight() + 8, 7, screenHeight - 17,
                        itemCursor, items.length, g);
            }
            return;
        }

        /* member picker for handing out an item */
        if (commandMode) {
            // The picker reuses the roster's columns but draws every member without scrolling;
            // rows sit at lineHeight * (index + 1) below the header.
            Draw.drawTitle("\u041a\u043e\u043c\u0430\u043d\u0434\u043d\u044b\u0435", 0, 0, g);
            Draw.drawPanel(0, bannerHeight, rowWidth, screenHeight, ImageStore.messageBlank, 0, 0,
                    ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
            g.setColor(0);
            g.drawString("\u041d\u0438\u043a", (largeDisplay ? 35 : 25), bannerHeight + 4, Graphics.TOP | Graphics.LEFT);
            g.drawString("\u041f\u0440\u043e\u0444\u0435\u0441\u0441\u0438\u043e\u043d\u0430\u043b\u044c\u043d\u044b\u0439",
                    (largeDisplay ? 30 : 15) + (rowWidth >> 1), bannerHeight + 4, Graphics.TOP | Graphics.LEFT);
            g.drawString("\u0420\u0430\u043d\u0433", (largeDisplay ? 30 : 15) + (rowWidth >> 1) + (rowWidth >> 2),
                    bannerHeight + 4, Graphics.TOP | Graphics.LEFT);
            // The soft-key label depends on clientServer's captain flag, and clientServer is read
            // here without a null check.
            if (clientServer.online) {
                Draw.drawSoftKeys("\u0412\u044b\u0431\u0438\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434", g);
            } else {
                Draw.drawSoftKeys("\u041f\u0440\u043e\u0441\u043c\u043e\u0442\u0440", "\u041d\u0430\u0437\u0430\u0434", g);
            }
            boolean recordButtons = false;
            // Picker hit boxes are built once per roster length; removeMember nulls followButtons
            // so they are rebuilt after a member leaves.
            if (followButtons == null && GameScreen.hasPointerEvents && game.teamRoster != null) {
                followButtons = new int[game.teamRoster.length][4];
                recordButtons = true;
            }
            // The highlight is placed from rosterCursor directly, since the picker has no scroll
            // offset.
            Draw.drawHighlight((largeDisplay ? 30 : 20), bannerHeight + 4 + Layout.lineHeight * (rosterCursor + 1),
                    rowWidth - (largeDisplay ? 30 : 20) - 10, largeDisplay ? 20 : 16, g);
            Draw.drawPointer((largeDisplay ? 30 : 20) - 15, bannerHeight + 4 + Layout.lineHeight * (rosterCursor + 1), g);
            // The loop also draws the host name, a job name from jobNames indexed by the member's
            // flags field, and the mode number, in the same columns as the main view.
            for (int id = 0; id < game.teamRoster.length; id++) {
                /* the local player is drawn in another color */
                if (game.teamRoster[id].sessionTime == game.player.id) {
                    g.setColor(0x9DEE);
                } else {
                    g.setColor(0x5D1188);
                }
                /* star beside the captain */
                if (game.teamRoster[id].online) {
                    // The star is placed 5 pixels past the end of the host name, measured with
                    // Layout.font, so it follows names of any length.
                    Draw.drawRegion((largeDisplay ? 40 : 30) + Layout.font.stringWidth(game.teamRoster[id].host),
                            bannerHeight + 4 + Layout.lineHeight * (id + 1) + 4, ImageStore.littleStar,
                            Layout.spriteRects[0][0], Layout.spriteRects[0][1], Layout.spriteRects[0][2],
                            Layout.spriteRects[0][3], g);
                }
                g.drawString(game.teamRoster[id].host, (largeDisplay ? 35 : 25),
                        bannerHeight + 4 + Layout.lineHeight * (id + 1), Graphics.TOP | Graphics.LEFT);
                g.drawString(GameScreen.getInstance().jobNames[game.teamRoster[id].flags],
                        (largeDisplay ? 30 : 15) + (rowWidth >> 1), bannerHeight + 4 + Layout.lineHeight * (id + 1),
                        Graphics.TOP | Graphics.LEFT);
                g.drawString(Integer.toString(game.teamRoster[id].mode),
                        (largeDisplay ? 30 : 15) + (rowWidth >> 1) + (rowWidth >> 2),
                        bannerHeight + 4 + Layout.lineHeight * (id + 1), Graphics.TOP | Graphics.LEFT);
                // Boxes start 15 pixels left of the text so the pointer glyph is also part of the
                // tap area.
                if (recordButtons) {
                    followButtons[id][0] = (largeDisplay ? 30 : 20) - 15;
                    followButtons[id][1] = bannerHeight + 4 + Layout.lineHeight * (id + 1);
                    followButtons[id][2] = rowWidth - 30;
                    followButtons[id][3] = Layout.lineHeight - 2;
                }
            }
            return;
        }

        /* main roster panel: roster on top, distribution buttons below */
        int topHeight = half + (largeDisplay ? 25 : 15);
        Draw.drawTitle("\u041a\u043e\u043c\u0430\u043d\u0434\u043d\u044b\u0435", 0, 0, g);
        // The upper panel holds the roster and is topHeight tall; the lower panel fills the rest
        // of screenHeight and holds the three buttons.
        Draw.drawPanel(0, bannerHeight, rowWidth, topHeight, ImageStore.messageBlank, 0, 0,
                ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
        Draw.drawPanel(0, bannerHeight + topHeight, rowWidth, screenHeight - topHeight, ImageStore.messageBlank, 0, 0,
                ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
        Draw.drawSoftKeys("\u041c\u0435\u043d\u044e", "\u041d\u0430\u0437\u0430\u0434", g);
        g.setColor(0);
        g.drawString("\u041d\u0438\u043a", (largeDisplay ? 35 : 25), bannerHeight + 4, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u041f\u0440\u043e\u0444\u0435\u0441\u0441\u0438\u043e\u043d\u0430\u043b\u044c\u043d\u044b\u0439",
                (largeDisplay ? 30 : 15) + (rowWidth >> 1), bannerHeight + 4, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u0420\u0430\u043d\u0433", (largeDisplay ? 30 : 15) + (rowWidth >> 1) + (rowWidth >> 2) - 5,
                bannerHeight + 4, Graphics.TOP | Graphics.LEFT);
        if (game.teamRoster != null) {
            // With rosterFocus set, the cursor is on the buttons, so the highlight goes on the
            // button that actionIndex names and the map line below is not drawn.
            if (rosterFocus) {
                /* highlight the selected button */
                switch (actionIndex) {
                    case 1:
                        // Shift binds more loosely than minus, so screenHeight - topHeight >> 2 is
                        // (screenHeight - topHeight) / 4. Example: 240 and 165 leave 75, putting
                        // the first button 18 pixels into the lower panel and the second and third
                        // at 37.
                        Draw.drawHighlight((largeDisplay ? 35 : 25),
                                bannerHeight + topHeight + (screenHeight - topHeight >> 2),
                                buttonBg.getWidth() + (Layout.charWidth << 2), 16, g);
                        Draw.drawPointer((largeDisplay ? 35 : 25) - 15,
                                bannerHeight + topHeight + (screenHeight - topHeight >> 2), g);
                        break;
                    case 2:
                        Draw.drawHighlight((largeDisplay ? 35 : 25),
                                bannerHeight + topHeight + (screenHeight - topHeight >> 1),
                                buttonBg.getWidth() + (Layout.charWidth << 2), 16, g);
                        Draw.drawPointer((largeDisplay ? 35 : 25) - 15,
                                bannerHeight + topHeight + (screenHeight - topHeight >> 1), g);
                        break;
                    case 3:
                        // Button 3 sits in the right half, on the same line as button 2.
                        Draw.drawHighlight((largeDisplay ? 0 : 15) + (rowWidth >> 1),
                                bannerHeight + topHeight + (screenHeight - topHeight >> 1),
                                buttonBg.getWidth() + (Layout.charWidth << 2), 16, g);
                        Draw.drawPointer((largeDisplay ? 0 : 15) + (rowWidth >> 1) - 15,
                                bannerHeight + topHeight + (screenHeight - topHeight >> 1), g);
                        break;
                    default:
                        break;
                }
            } else {
                /* map of the selected member */
                int boxY = bannerHeight + topHeight - Layout.lineHeight;
                // The strip is one text line tall and sits in the last line of the roster panel,
                // just above the buttons.
                int boxHeight = Layout.lineHeight - 5;
                int boxColor = 0xFFFF48;
                int boxWidth = rowWidth - 20;
                g.setColor(boxColor);
                // Width and height are reduced by one so fillRect and drawRect cover the same area
                // and the two lighter edge lines line up with it.
                boxWidth--;
                boxHeight--;
                g.fillRect(12, boxY, boxWidth, boxHeight);
                g.setColor(boxColor);
                g.drawRect(12, boxY, boxWidth, boxHeight);
                g.setColor(0xE4E0B8);
                g.drawLine(12, boxY, 12, boxY + boxHeight);
                g.drawLine(12, boxY + boxHeight, boxWidth + 12, boxY + boxHeight);
                g.setColor(0);
                g.drawString("\u041a\u0430\u0440\u0442\u0430:", 15, bannerHeight + topHeight - Layout.lineHeight,
                        Graphics.TOP | Graphics.LEFT);
                g.setColor(0xEC0000);
                // Shows the motd string of the member under the roster cursor after the fixed
                // label, so moving the cursor changes this line.
                g.drawString(game.teamRoster[rosterCursor].motd,
                        15 + Layout.font.stringWidth("\u041a\u0430\u0440\u0442\u0430:"),
                        bannerHeight + topHeight - Layout.lineHeight, Graphics.TOP | Graphics.LEFT);
            }
            // In the roster view the row count is the upper panel height over a pitch of
            // lineHeight - 1, minus two rows for the header and the map line. Example: topHeight
            // 165 and lineHeight 21 give 165 / 20 - 2 = 6 rows.
            if (visibleRows == -1) {
                visibleRows = topHeight / (Layout.lineHeight - 1) - 2;
            }
            int first;
            if ((first = rosterCursor - rosterScroll) < 0) {
                first = 0;
            }
            boolean recordButtons = false;
            // netButtons lives on GameScreen and is recorded only when null; it holds one box per
            // member followed by three button boxes, so its length is fixed by the roster length
            // at the time it is recorded.
            if (game.netButtons == null && GameScreen.hasPointerEvents) {
                /* one box per member plus the three buttons */
                game.netButtons = new int[game.teamRoster.length + 3][4];
                recordButtons = true;
            }
            // Roster rows start one line below the header, 4 pixels down from the banner like the
            // column titles.
            int rowY = bannerHeight + 4 + Layout.lineHeight;
            // The roster null check inside the loop condition guards each row, and the loop draws
            // at most visibleRows members starting from the first visible index.
            for (int id = first; id < first + visibleRows && game.teamRoster != null
                    && id < game.teamRoster.length; id++) {
                if (id == rosterCursor && !rosterFocus) {
                    Draw.drawHighlight((largeDisplay ? 30 : 20), rowY, rowWidth - (largeDisplay ? 30 : 20) - 10,
                            largeDisplay ? 20 : 16, g);
                    Draw.drawPointer((largeDisplay ? 30 : 20) - 15, rowY, g);
                }
                if (game.teamRoster[id].sessionTime == game.player.id) {
                    g.setColor(0x9DEE);
                } else {
                    g.setColor(0x5D1188);
                }
                g.drawString(game.teamRoster[id].host, (largeDisplay ? 35 : 25), rowY, Graphics.TOP | Graphics.LEFT);
                g.drawString(GameScreen.getInstance().jobNames[game.teamRoster[id].flags],
                        (largeDisplay ? 30 : 15) + (rowWidth >> 1), rowY, Graphics.TOP | Graphics.LEFT);
                g.drawString(Integer.toString(game.teamRoster[id].mode),
                        (largeDisplay ? 30 : 15) + (rowWidth >> 1) + (rowWidth >> 2), rowY, Graphics.TOP | Graphics.LEFT);
                if (game.teamRoster[id].online) {
                    Draw.drawRegion((largeDisplay ? 40 : 30) + Layout.font.stringWidth(game.teamRoster[id].host),
                            rowY + 4, ImageStore.littleStar, Layout.spriteRects[0][0], Layout.spriteRects[0][1],
                            Layout.spriteRects[0][2], Layout.spriteRects[0][3], g);
                }
                if (recordButtons) {
                    // Roster row boxes run from the text column to the right edge and are a full
                    // lineHeight tall, so adjacent rows touch without gaps.
                    game.netButtons[id][0] = (largeDisplay ? 35 : 25);
                    game.netButtons[id][1] = rowY;
                    game.netButtons[id][2] = rowWidth - (largeDisplay ? 35 : 25);
                    game.netButtons[id][3] = Layout.lineHeight;
                }
                rowY += Layout.lineHeight;
            }
            // As in the pack view, the scroll bar appears only when the roster is longer than the
            // window.
            if (game.teamRoster != null && visibleRows < game.teamRoster.length) {
                Draw.drawScrollBar(rowWidth - 8, bannerHeight + 8, 7, topHeight - 17, rosterCursor,
                        game.teamRoster.length, g);
            }

            /* first button */
            if (game.teamRoster[0].online) {
                g.setColor(0x5D1188);
            } else {
                g.setColor(0x7E7E7E);
            }
            // The first button's text colour was set just above from the captain flag of entry 0,
            // which moveLeaderFirst keeps as the local player.
            g.drawImage(costImage, (largeDisplay ? 35 : 25), bannerHeight + topHeight + (screenHeight - topHeight >> 2),
                    Graphics.TOP | Graphics.LEFT);
            g.drawString("\u8f6e\u6d41\u62fe\u53d6", (largeDisplay ? 35 : 25) + costImage.getWidth(),
                    bannerHeight + topHeight + (screenHeight - topHeight >> 2), Graphics.TOP | Graphics.LEFT);
            if (recordButtons) {
                // Button boxes follow the member boxes: index length is button 1, length + 1
                // button 2, length + 2 the pack button. onPointerPressed turns these back into
                // actionIndex 1, 2 and 3.
                game.netButtons[game.teamRoster.length][0] = (largeDisplay ? 35 : 25);
                game.netButtons[game.teamRoster.length][1] = bannerHeight + topHeight + (screenHeight - topHeight >> 2);
                // The width is measured from a fixed string that is not the one drawn above, so
                // the box width comes from that string.
                game.netButtons[game.teamRoster.length][2] = costImage.getWidth()
                        + Layout.font.stringWidth("\u0411\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u044b\u0435 \u043f\u0438\u043a\u0430\u043f");
                game.netButtons[game.teamRoster.length][3] = Layout.lineHeight;
            }

            /* second button */
            g.drawImage(costImage, (largeDisplay ? 35 : 25), bannerHeight + topHeight + (screenHeight - topHeight >> 1),
                    Graphics.TOP | Graphics.LEFT);
            g.drawString("\u041a\u0430\u043f\u0438\u0442\u0430\u043d \u0440\u0430\u0441\u043f\u0440\u0435\u0434\u0435\u043b\u0435\u043d\u0438\u0435",
                    (largeDisplay ? 35 : 25) + costImage.getWidth(),
                    bannerHeight + topHeight + (screenHeight - topHeight >> 1), Graphics.TOP | Graphics.LEFT);
            if (recordButtons) {
                game.netButtons[game.teamRoster.length + 1][0] = (largeDisplay ? 35 : 25);
                game.netButtons[game.teamRoster.length + 1][1] = bannerHeight + topHeight + (screenHeight - topHeight >> 1);
                game.netButtons[game.teamRoster.length + 1][2] = costImage.getWidth()
                        + Layout.font.stringWidth("\u041a\u0430\u043f\u0438\u0442\u0430\u043d \u0440\u0430\u0441\u043f\u0440\u0435\u0434\u0435\u043b\u0435\u043d\u0438\u0435");
                game.netButtons[game.teamRoster.length + 1][3] = Layout.lineHeight;
            }

            /* shared pack button, only with captain distribution */
            if (clanRank == 2) {
                // The pack button overlays the bag icon on the button background and is drawn only
                // in distribution mode 2.
                g.drawImage(costImage, (largeDisplay ? 0 : 15) + (rowWidth >> 1),
                        bannerHeight + topHeight + (screenHeight - topHeight >> 1), Graphics.TOP | Graphics.LEFT);
                g.drawImage(clanIcon, (largeDisplay ? 0 : 15) + (rowWidth >> 1),
                        bannerHeight + topHeight + (screenHeight - topHeight >> 1), Graphics.TOP | Graphics.LEFT);
                g.setColor(0x5D1188);
                g.drawString("\u041e\u0431\u0449\u0435\u0441\u0442\u0432\u0435\u043d\u043d\u044b\u0439 \u043f\u0430\u043a\u0435\u0442\u044b",
                        (largeDisplay ? 0 : 15) + (rowWidth >> 1) + costImage.getWidth(),
                        bannerHeight + topHeight + (screenHeight - topHeight >> 1), Graphics.TOP | Graphics.LEFT);
            }
            // The pack box is recorded in every mode; onPointerPressed ignores a tap on it unless
            // clanRank is 2.
            if (recordButtons) {
                game.netButtons[game.teamRoster.length + 2][0] = (largeDisplay ? 0 : 15) + (rowWidth >> 1);
                game.netButtons[game.teamRoster.length + 2][1] = bannerHeight + topHeight + (screenHeight - topHeight >> 1);
                game.netButtons[game.teamRoster.length + 2][2] = costImage.getWidth()
                        + Layout.font.stringWidth("\u041e\u0431\u0449\u0435\u0441\u0442\u0432\u0435\u043d\u043d\u044b\u0439 \u043f\u0430\u043a\u0435\u0442\u044b");
                game.netButtons[game.teamRoster.length + 2][3] = Layout.lineHeight;
            }

            /* mark the active distribution mode */
            switch (clanRank) {
                case 1:
                    // The marker image is drawn over the button of the active mode, over button 1
                    // for mode 1 and button 2 for mode 2; other values draw no marker.
                    g.drawImage(buttonBg, (largeDisplay ? 35 : 25),
                            bannerHeight + topHeight + (screenHeight - topHeight >> 2), Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    g.drawImage(buttonBg, (largeDisplay ? 35 : 25),
                            bannerHeight + topHeight + (screenHeight - topHeight >> 1), Graphics.TOP | Graphics.LEFT);
                    break;
                default:
                    break;
            }
        }

        /* Loading... component */
        if (BattleController.awaitingReply) {
            // Drawn last so the waiting indicator covers the panels while a reply is pending.
            Draw.drawWaiting(null, g);
        }
    }

    /**
     * Keys for the member picker: it moves rosterCursor through the roster, sends the hand-out
     * request, or returns to the pack. Nothing is done while a reply is pending.
     */
    private void handleCommandKey(int keyCode) {
        if (BattleController.awaitingReply) {
            return;
        }
        switch (keyCode) {
            // Returns to the pack without sending anything and without resetting visibleRows, so
            // the pack keeps the row count it had.
            case -7:
                commandMode = false;
                databaseMode = true;
                return;
            case -6:
                /* hand the selected item to the selected member */
                if (items == null || itemCursor >= items.length) {
                    return;
                }
                // Request 10440 carries the selected item's id and the selected member's
                // sessionTime; the result comes back through updateClan sub code 6, whose success
                // path removes the item from the pack.
                packet = GameController.newPacket(10440);
                packet.writeLong(items[itemCursor].itemId);
                packet.writeLong(GameScreen.getInstance().teamRoster[rosterCursor].sessionTime);
                GameScreen.getInstance().game.send(packet);
                BattleController.awaitingReply = true;
                commandMode = false;
                itemCursor = 0;
                itemScroll = 0;
                databaseMode = true;
                return;
            case -5:
                return;
            case -2:
                // Moves within the roster without a scroll offset and stops at the last member;
                // the picker draws every row, so no scrolling is needed.
                if (rosterCursor < GameScreen.getInstance().teamRoster.length - 1) {
                    rosterCursor++;
                }
                break;
            case -1:
                if (rosterCursor > 0) {
                    rosterCursor--;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles touch taps: maps the tap to the row / button hit boxes
     * recorded while painting this screen.
     */
    public final void onPointerPressed(int x, int y) {
        // Maps a tap to the hit boxes recorded by paint for the current view; taps are ignored
        // while a reply is pending.
        if (BattleController.awaitingReply) {
            return;
        }
        if (databaseMode) {
            for (int hitIdx = 0; chatButtons != null && hitIdx < chatButtons.length; hitIdx++) {
                if (Draw.inRect(x, y, chatButtons[hitIdx][0], chatButtons[hitIdx][1], chatButtons[hitIdx][2],
                        chatButtons[hitIdx][3])) {
                    // The tapped box index is compared with itemScroll, and one up or down key
                    // code is replayed through GameScreen.keyPressed per row of difference; a tap
                    // where they are equal replays the select code -5.
                    int scroll = itemScroll;
                    if (hitIdx < scroll) {
                        for (int step = 0; step < scroll - hitIdx; step++) {
                            GameScreen.getInstance().keyPressed(-1);
                        }
                        return;
                    }
                    if (hitIdx > scroll) {
                        for (int step = 0; step < hitIdx - scroll; step++) {
                            GameScreen.getInstance().keyPressed(-2);
                        }
                        return;
                    }
                    // -5 in the pack view enters the member picker for a captain.
                    GameScreen.getInstance().keyPressed(-5);
                    return;
                }
            }
            return;
        }
        if (commandMode) {
            if (!BattleController.awaitingReply) {
                for (int hitIdx = 0; followButtons != null && hitIdx < followButtons.length; hitIdx++) {
                    if (Draw.inRect(x, y, followButtons[hitIdx][0], followButtons[hitIdx][1],
                            followButtons[hitIdx][2], followButtons[hitIdx][3])) {
                        // The first tap on a row only selects it; a second tap on the same row
                        // confirms, which sends the hand-out request as if -6 had been pressed.
                        if (rosterCursor == hitIdx) {
                            handleCommandKey(-6);
                            return;
                        }
                        rosterCursor = hitIdx;
                        return;
                    }
                }
                return;
            }
            return;
        }
        GameScreen menu = GameScreen.getInstance();
        int hitIdx = 0;
        // Boxes that do not contain the tap are skipped; the first one that does is handled and
        // ends the loop.
        while (menu.netButtons != null && hitIdx < menu.netButtons.length) {
            if (!Draw.inRect(x, y, menu.netButtons[hitIdx][0], menu.netButtons[hitIdx][1],
                    menu.netButtons[hitIdx][2], menu.netButtons[hitIdx][3])) {
                hitIdx++;
                continue;
            }
            /* a roster row was hit */
            if (hitIdx < menu.teamRoster.length) {
                rosterFocus = false;
                // As in the pack view, the difference between the tapped row index and
                // rosterScroll is replayed as that many up or down key codes, and equality replays
                // -5.
                int scroll = rosterScroll;
                if (hitIdx < scroll) {
                    for (int step = 0; step < scroll - hitIdx; step++) {
                        GameScreen.getInstance().keyPressed(-1);
                    }
                    return;
                }
                if (hitIdx > scroll) {
                    for (int step = 0; step < hitIdx - scroll; step++) {
                        GameScreen.getInstance().keyPressed(-2);
                    }
                    return;
                }
                GameScreen.getInstance().keyPressed(-5);
                return;
            }
            /* one of the buttons below the roster was hit */
            rosterFocus = true;
            // Box index minus roster length plus 1 gives the button number. Example: with 4
            // members, box 5 is button 2. Tapping the button that is already selected runs it at
            // once through onKeyPressed(-5).
            if (actionIndex == hitIdx - menu.teamRoster.length + 1) {
                onKeyPressed(-5);
                return;
            }
            // Buttons 1 and 2 can always be selected by tap; the last box, the pack button, is
            // selectable only below when clanRank is 2.
            if (hitIdx != menu.netButtons.length - 1) {
                actionIndex = hitIdx - menu.teamRoster.length + 1;
                return;
            }
            if (clanRank == 2) {
                actionIndex = hitIdx - menu.teamRoster.length + 1;
                return;
            }
            // A tap on the pack button outside mode 2 has already moved focus to the buttons but
            // leaves actionIndex unchanged.
            break;
        }
    }

    /**
     * Routes keys by view: the pack view and the roster view are handled here, and the picker is
     * delegated to handleCommandKey. Nothing is done while a reply is pending.
     */
    public final void onKeyPressed(int keyCode) {
        if (BattleController.awaitingReply) {
            return;
        }
        if (databaseMode) {
            switch (keyCode) {
                case -7:
                    // Leaving the pack returns to the roster view with the roster cursor at the
                    // top and the row count set to be recomputed for the roster panel.
                    databaseMode = false;
                    rosterCursor = 0;
                    rosterScroll = 0;
                    visibleRows = -1;
                    return;
                case -6:
                case -5:
                    /* only the captain may hand out items */
                    if (clientServer.online) {
                        commandMode = true;
                        databaseMode = false;
                    }
                    // Only a captain enters the picker; for anyone else the roster cursor is still
                    // reset but the pack stays open. clientServer is read without a null check.
                    rosterCursor = 0;
                    rosterScroll = 0;
                    visibleRows = -1;
                    return;
                case -2:
                    if (items != null && itemCursor < items.length - 1) {
                        itemCursor++;
                        // itemScroll is capped at visibleRows - 1 so the highlighted row stays in
                        // the window. Example: with 5 visible rows, six down presses leave
                        // itemCursor 6 and itemScroll 4, so paint starts at entry 2.
                        if (itemScroll < visibleRows - 1) {
                            itemScroll++;
                        }
                    }
                    break;
                case -1:
                    if (itemCursor > 0) {
                        itemCursor--;
                        // Moving up lowers the scroll offset until the cursor reaches the top row
                        // of the window; after that the window itself moves.
                        if (itemScroll > 0) {
                            itemScroll--;
                            return;
                        }
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        if (commandMode) {
            handleCommandKey(keyCode);
            return;
        }
        switch (keyCode) {
            case -7:
                // Closes the team screen through state 30 and clears the dungeon screen.
                GameScreen.getInstance().changeState((byte) 30);
                GameScreen.getInstance().clearDungeonScreen();
                return;
            case -6: {
                String[] menu = {"(1) \u041e\u0442\u043a\u0440\u044b\u0442\u044c", "(2) \u0427\u0430\u0442",
                        "(3) \u043a\u0430\u043f\u0438\u0442\u0430\u043d",
                        "(4) \u0414\u0440\u0443\u0437\u044c\u044f",
                        "(5), \u043e\u0441\u0442\u0430\u0432\u043b\u044f\u044f \u043a\u043e\u043c\u0430\u043d\u0434\u0443",
                        "(6) Kick",
                        "(7) \u042d\u043b\u0435\u043a\u0442\u0440\u043e\u043d\u043d\u0430\u044f \u043f\u043e\u0447\u0442\u0430",
                        "(8) \u0432 \u0431\u0430\u043d\u0434\u0435",
                        "(9) \u0422\u0435\u043b\u0435\u043f\u043e\u0440\u0442"};
                // Opens an overlay menu with nine fixed entries under id 13; runMenuAction takes
                // the index of an entry in this list.
                GameScreen.getInstance().overlay.show(menu, (byte) 13, false, true);
                return;
            }
            case -5:
                /* open the shared pack */
                if (rosterFocus && actionIndex == 3) {
                    // Button 3 opens the pack: request 10439 asks for its contents, and
                    // processClanPacket fills items and clears the waiting flag. visibleRows is
                    // reset so the pack computes its own row count.
                    packet = GameController.newPacket(10439);
                    GameScreen.getInstance().game.send(packet);
                    BattleController.awaitingReply = true;
                    databaseMode = true;
                    visibleRows = -1;
                    return;
                }
                /* the captain changes the distribution mode */
                if (rosterFocus && clientServer.online) {
                    // A captain on button 1 or 2 requests that distribution mode; the byte sent is
                    // actionIndex itself, and the reply comes through updateClan sub code 0. A
                    // member who is not captain gets no request.
                    packet = GameController.newPacket(10442);
                    packet.writeByte((byte) actionIndex);
                    GameScreen.getInstance().game.send(packet);
                    BattleController.awaitingReply = true;
                    return;
                }
                break;
            case -4:
                if (rosterFocus) {
                    // Moving right goes from 0 to 1, or from 2 to 3 only when the pack button
                    // exists in mode 2; from 1 or 3 it does nothing.
                    if (actionIndex == 0) {
                        actionIndex++;
                        return;
                    }
                    // Button 3 is drawn only in mode 2, so the cursor may only reach it then.
                    if (actionIndex == 2 && clanRank == 2) {
                        actionIndex++;
                    }
                }
                break;
            case -3:
                // Moving left only goes from the pack button back to button 2.
                if (rosterFocus && actionIndex == 3) {
                    actionIndex--;
                    return;
                }
                break;
            case -2:
                if (rosterFocus) {
                    // From button 1, down goes to button 2; down from button 2 or 3 does nothing.
                    if (actionIndex == 1) {
                        actionIndex = 2;
                        return;
                    }
                    break;
                }
                if (GameScreen.getInstance().teamRoster != null) {
                    // Moving down within the roster raises the scroll offset up to visibleRows -
                    // 1; down from the last member moves focus to button 1.
                    if (rosterCursor < GameScreen.getInstance().teamRoster.length - 1) {
                        rosterCursor++;
                        if (rosterScroll < visibleRows - 1) {
                            rosterScroll++;
                            return;
                        }
                        break;
                    }
                    /* past the last row: move to the buttons */
                    rosterFocus = true;
                    actionIndex = 1;
                    return;
                }
                break;
            case -1:
                if (rosterFocus) {
                    if (actionIndex == 2) {
                        actionIndex = 1;
                        return;
                    }
                    // Up from button 2 goes to button 1; up from button 1 or 3 returns focus to
                    // the roster at the row the cursor was left on.
                    rosterFocus = false;
                    return;
                }
                // Up within the roster lowers the scroll offset until it reaches 0, after which
                // the window moves with the cursor.
                if (GameScreen.getInstance().teamRoster != null && rosterCursor > 0) {
                    rosterCursor--;
                    if (rosterScroll > 0) {
                        rosterScroll--;
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs the entry picked in the team options menu for the selected
     * roster member.
     */
    public final void runMenuAction(int actionIndex) {
        // The parameter is the menu entry index and hides the actionIndex field, so the member is
        // always addressed through this.rosterCursor. Most entries need a roster and focus on the
        // list rather than the buttons; only entry 0 sets the waiting flag.
        GameScreen game = GameScreen.getInstance();
        switch (actionIndex) {
            /* Open */
            case 0:
                // Request 10443 carries the selected member's sessionTime, and the screen moves to
                // state 48 before any reply arrives.
                if (game.teamRoster != null && !rosterFocus) {
                    packet = GameController.newPacket(10443);
                    packet.writeLong(game.teamRoster[this.rosterCursor].sessionTime);
                    game.game.send(packet);
                    game.changeState((byte) 48);
                    BattleController.awaitingReply = true;
                    game.clearDungeonScreen();
                    return;
                }
                break;
            /* Chat */
            case 1:
                if (game.teamRoster != null && !rosterFocus
                        && game.teamRoster[this.rosterCursor].sessionTime != GameScreen.getInstance().player.id) {
                    // The input form gets three strings: the number 2, the member's sessionTime
                    // and the member's host name; the local player cannot open this for
                    // themselves.
                    inputArgs[0] = Integer.toString(2);
                    inputArgs[1] = String.valueOf(game.teamRoster[this.rosterCursor].sessionTime);
                    inputArgs[2] = game.teamRoster[this.rosterCursor].host;
                    InputForm form = GameScreen.getInstance().game.ui;
                    form.configure("\u0420\u0435\u0436\u0438\u043c \u0447\u0430\u0442\u0430", (byte) 8, inputArgs);
                    return;
                }
                break;
            /* Captain */
            case 2:
                if (game.teamRoster != null && !rosterFocus) {
                    // Request 10431 names the selected member; the reply handler, updateClan sub
                    // code 1, marks the captain from rosterCursor, so the cursor must stay on this
                    // member until it arrives.
                    packet = GameController.newPacket(10431);
                    packet.writeLong(game.teamRoster[this.rosterCursor].sessionTime);
                    GameScreen.getInstance().game.send(packet);
                    return;
                }
                break;
            /* Friends */
            case 3:
                if (game.teamRoster != null && !rosterFocus) {
                    if (game.teamRoster[this.rosterCursor].sessionTime == GameScreen.getInstance().player.id) {
                        GameScreen.getInstance().messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                                "\u0412\u044b \u043d\u0435 \u043c\u043e\u0436\u0435\u0442\u0435 \u0434\u043e\u0431\u0430\u0432\u043b\u044f\u0442\u044c \u0441\u0435\u0431\u044f \u0432 \u043a\u0430\u0447\u0435\u0441\u0442\u0432\u0435 \u0434\u0440\u0443\u0437\u0435\u0439",
                                (byte) 19);
                        return;
                    }
                    // Request 10417 carries a byte 1 and the member's host name, not the id; the
                    // local player is refused before anything is sent.
                    packet = GameController.newPacket(10417);
                    packet.writeByte((byte) 1);
                    packet.writeString(game.teamRoster[this.rosterCursor].host);
                    GameScreen.getInstance().game.send(packet);
                    return;
                }
                break;
            /* Leave the team */
            case 4:
                // Leaving needs no roster or selection, so the request 10433 is sent without any
                // checks; updateClan sub code 8 handles the reply.
                packet = GameController.newPacket(10433);
                GameScreen.getInstance().game.send(packet);
                return;
            /* Kick */
            case 5:
                if (game.teamRoster != null && !rosterFocus) {
                    if (game.teamRoster[this.rosterCursor].sessionTime == GameScreen.getInstance().player.id) {
                        GameScreen.getInstance().messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                                "\u0412\u044b \u043d\u0435 \u043c\u043e\u0436\u0435\u0442\u0435 \u043d\u0430\u0434\u0440\u0430\u0442\u044c \u0432\u0430\u043c",
                                (byte) 19);
                        return;
                    }
                    // Request 10436 names the member by sessionTime; the local player is refused
                    // first. The reply comes through updateClan sub code 3.
                    packet = GameController.newPacket(10436);
                    packet.writeLong(game.teamRoster[this.rosterCursor].sessionTime);
                    GameScreen.getInstance().game.send(packet);
                    return;
                }
                break;
            /* Mail */
            case 6: {
                // Unlike the other entries, mail does not check rosterFocus, so it uses whichever
                // row the cursor was left on.
                if (game.teamRoster == null || game.teamRoster[this.rosterCursor] == null) {
                    GameScreen.getInstance().messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                            "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043e\u0431\u044a\u0435\u043a\u0442 \u043f\u043e\u0447\u0442\u043e\u0432\u043e\u0433\u043e \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f",
                            (byte) 19);
                    return;
                }
                if (game.teamRoster[this.rosterCursor].sessionTime == GameScreen.getInstance().player.id) {
                    GameScreen.getInstance().messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b",
                            "\u0412\u044b \u043d\u0435 \u043c\u043e\u0436\u0435\u0442\u0435 \u0434\u0430\u0442\u044c \u0432\u0430\u0448\u0435\u0439 \u044d\u043b\u0435\u043a\u0442\u0440\u043e\u043d\u043d\u043e\u0439 \u043f\u043e\u0447\u0442\u044b",
                            (byte) 19);
                    return;
                }
                /* recipient name, subject and recipient id */
                String[] args = new String[3];
                args[0] = game.teamRoster[this.rosterCursor].host;
                // The subject is a fixed text with the local player's name between brackets; the
                // three strings are handed to the mail screen before the state changes to 51.
                args[1] = new StringBuffer("\u041f\u043e\u0441\u0442\u0443\u043f\u0438\u043b\u043e \u043d\u0430\u043f\u0430\u0440\u043d\u0438\u043a\u0430 [")
                        .append(GameScreen.getInstance().player.name)
                        .append("] \u041f\u0438\u0441\u044c\u043c\u043e").toString();
                args[2] = Long.toString(game.teamRoster[this.rosterCursor].sessionTime);
                GameScreen.getInstance().getMailScreen().initCompose(args);
                GameScreen.getInstance().changeState((byte) 51);
                GameScreen.getInstance().clearDungeonScreen();
                return;
            }
            /* In the band */
            case 7:
                if (game.teamRoster == null) {
                    break;
                }
                // Request 10464 names the selected member and is sent without a rosterFocus check
                // or a waiting flag.
                packet = GameController.newPacket(10464);
                packet.writeLong(game.teamRoster[this.rosterCursor].sessionTime);
                game.game.send(packet);
                return;
            /* Teleport */
            case 8:
                if (game.teamRoster != null && game.teamRoster[this.rosterCursor] != null) {
                    // Hands the member's sessionTime to GameScreen.requestTimeJump; nothing is
                    // sent from this panel.
                    game.requestTimeJump(game.teamRoster[this.rosterCursor].sessionTime);
                }
                break;
            default:
                break;
        }
    }
}
