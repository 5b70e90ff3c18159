/*
 * Runs the in-game mail screen, which has two views chosen by type: 1 is the inbox list
 * (paintList, handleListKey) and 0 is a single mail (paint, handleKey), composed when mail is null
 * and read when it is not. Requests are built with GameController.newPacket and sent through
 * game.send. Replies come back through parseMailList and handleResponse, and those clear
 * BattleController.awaitingReply, which blocks list keys and shows a waiting indicator. Touch
 * areas live in the shared GameScreen.netButtons: paint rebuilds them only when the field is null,
 * so each view switch sets it to null first.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance serves both views. Recipient, subject, body, gold and items are shared between
 * composing and reading, so opening a mail overwrites whatever a draft held.
 */
public final class MailScreen {
    /**
     * Shown after the header label in the single-mail view. It goes into the outgoing packet only
     * when addressMode is nonzero.
     */
    private String recipient = null;
    private String subject = null;
    /**
     * Written in place of recipient when addressMode is 0. It comes from textData[2] through
     * Long.parseLong, which throws NumberFormatException on text that is not a number.
     */
    private long replyId = 0;
    /**
     * The default text is not empty, so it passes the send check in onMenuCommand even if the user
     * never edits it.
     */
    public String body = "Пожалуйста, введите содержание вы хотите послать";
    /**
     * 0 sends replyId and any other value sends the recipient string. Nothing in this class
     * changes it from 0.
     */
    public byte addressMode = 0;

    /**
     * Slot 0 is the gold field and 1..5 are attachment slots items[0..4]. The left and right keys
     * keep it within 0..5.
     */
    private int cursorPosition = 0;
    /**
     * Index in items of the attachment last requested in handleSoftKey, or -1 for none. Result
     * code 5 in handleResponse clears that slot and resets this to -1.
     */
    private int requestedSlot = -1;
    /**
     * Created on the first OK press on the gold slot. While it is visible it takes every key and
     * pointer event in the compose view.
     */
    private NumberInputDialog dialog = null;
    /**
     * While composing, this is the gold attached to the outgoing mail; while reading, it is the
     * gold the opened mail carries.
     */
    public long gold=0;

    /**
     * Five attachment slots, indexed by cursorPosition - 1. A null slot is empty, and gaps are
     * allowed because sending counts and skips nulls.
     */
    public Item2 items[] = new Item2[5];
    /**
     * Null until the first list reply arrives. A deleted entry is set to null in place rather than
     * removed, so indexes keep matching selection.
     */
    private MailItem mails[] = null;
    /**
     * selection is the absolute index into mails. selection2 is its row on the visible page, from
     * 0 to itemsPerPage - 1, so the first row shown is selection - selection2.
     */
    private int selection,selection2;
    /**
     * Cells 16x16 at x 0x60 and 0x70 of this sheet mark a mail's status in the list.
     */
    private Image sprite = null;
    /**
     * Number of list rows that fit on one page. It is computed once, in the constructor.
     */
    private int itemsPerPage = 0;
    /**
     * Result code byte most recently read by handleResponse.
     */
    private byte userSelection;

    /**
     * 1 selects the list handlers and 0 the single-mail handlers, in paint and in handleKey.
     */
    private byte type = 1;
    /**
     * Non-null while a received mail is open. It switches the header label, routes keys to
     * handleAttachKey, and makes the slot label come from text instead of description.
     */
    private MailItem mail = null;

    /**
     * Starts in the list view with no mails. The list stays empty until parseMailList runs.
     */
    public MailScreen() {
        sprite = ImageStore.loadDrawing("/image/arrow5.png");

        // Each row is as tall as the larger of the slot frame image and one text line, so both
        // fit.
        int rowHeight = Math.max(ImageStore.itemBlank.getHeight(),Layout.lineHeight);
        // Panel height minus the header row and margins, divided into whole rows. Example: screen
        // 320, menuWord2 20, title 30, lineHeight 16, row 18 gives (320-20-6-30-16-10)/18 = 238/18
        // = 13 rows.
        itemsPerPage = (GameScreen.getScreenHeight()
                - ImageStore.menuWord2.getHeight()
                - 6 - ImageStore.titleBlank.getHeight() -
                Layout.lineHeight - 10) / rowHeight;
        type = 1;
        // Null forces the next paint to build touch areas for the list layout.
        GameScreen.getInstance().netButtons = null;
    }

    /**
     * Switches to the compose view with an empty draft. A null textData keeps the current
     * recipient, subject and replyId. The body text is not reset here.
     */
    public final void initCompose(String[] textData) {
        if (textData != null) {
            // Fields are set first; the cursor, gold and slot reset below then apply to both the
            // null and the non-null case.
            setMailFields(textData);
        }
        this.type = 0;

        GameScreen.getInstance().netButtons = null;
        // The cursor returns to the gold slot, gold drops to zero and all five slots are emptied,
        // so attachments from an opened mail do not carry into the draft.
        cursorPosition = 0;
        this.gold = 0;
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = null;
        }
    }

    /**
     * Sets recipient, subject and reply id only and shows the compose view; the text edit form
     * (InputForm mode 6) uses it so the gold and attachments already added stay.
     */
    public final void setMailFields(String[] textData) {
        // textData needs at least three entries, with [1] the subject and [2] a number.
        this.type = 0;
        this.recipient = textData[0];
        this.subject = textData[1];
        this.replyId = Long.parseLong(textData[2]);
    }

    /**
     * code is the index of the chosen compose menu entry: 0 send, 1 edit the text, 2 add an
     * attachment, 3 remove the attachment under the cursor. handleKey also calls code 2 directly
     * for an OK press on an attachment slot.
     */
    public final void onMenuCommand(int code) {
        GameScreen g = GameScreen.getInstance();
        // While the battle holds a saved state, every code is refused with a message and nothing
        // else happens.
        if (g.battle.hasSavedState()) {
            g.messageBox.show("Теплые советы",
                "Сказки не разрешается использовать эту функцию!",
                (byte)11);
        }else {
            switch (code) {
                case 0:
                    // Recipient, subject and body are checked in that order. Only the first empty
                    // one is reported, and nothing is sent until all three hold text.
                    if (this.recipient == null || this.recipient == "" || this.recipient.equals("")) {
                        g.messageBox.show("Теплые советы",
                            "Пожалуйста, заполните получателя",
                            (byte)19);
                    }else if (this.subject == null || this.subject == "" || this.subject.equals("")) {
                        g.messageBox.show("Теплые советы",
                            "Пожалуйста, заполните заголовка электронной почты",
                            (byte)19);
                    }else if (this.body == null || this.body == "" || this.body.equals("")) {
                        g.messageBox.show("Теплые советы",
                            "Пожалуйста, заполните содержания электронной почты",
                            (byte)19);
                    }else {
                        // Packet layout: address mode byte, then a long replyId (mode 0) or the
                        // recipient string, a fixed zero byte, subject, body, and finally the
                        // attachment flag with its optional block.
                        Packet packet = GameController.newPacket(10808);
                        packet.writeByte(this.addressMode);
                        if (this.addressMode == 0) {
                            packet.writeLong(this.replyId);
                        }else {
                            packet.writeString(this.recipient);
                        }
                        packet.writeByte((byte)0);
                        packet.writeString(this.subject);
                        packet.writeString(this.body);

                        // without gold and attachments the attachment block is left out
                        boolean hasItems = true;
                        // The scan runs only when there is no gold. It breaks at the first filled
                        // slot, leaving hasItems true, and sets false only on reaching the last
                        // slot with every slot empty. Example: gold 0 with slots {null, null, X,
                        // null, null} stops at index 2 and stays true.
                        if (this.gold <= 0) {
                            for (int i = 0; i < this.items.length; i++) {
                                if (this.items[i] == null) {
                                    if (i == this.items.length - 1) {
                                        hasItems = false;
                                        break;
                                    }
                                }else {
                                    break;
                                }
                            }
                        }

                        // Attachment block: true, the gold long, a count byte, then for each
                        // filled slot in slot order its id as a long and its count as an int. The
                        // count is at most 5, so it fits the byte.
                        if (hasItems) {
                            packet.writeBoolean(true);
                            packet.writeLong(this.gold);

                            int count = 0;
                            for (int i = 0; i < this.items.length; i++) {
                                if (this.items[i] != null) {
                                    count++;
                                }
                            }

                            packet.writeByte((byte)count);
                            for (int i = 0; i < this.items.length; i++) {
                                if (this.items[i] != null) {
                                    packet.writeLong(this.items[i].id);
                                    packet.writeInt(this.items[i].count);
                                }
                            }
                        } else {
                            packet.writeBoolean(false);
                        }
                        // Sending leaves the view, the fields and awaitingReply unchanged.
                        g.game.send(packet);
                    }
                    break;
                case 1:
                    // The form receives the recipient, the reply id as text and the subject, in
                    // that order.
                    String[] values = new String[3];
                    values[0] = this.recipient;
                    values[1] = Long.toString(this.replyId);
                    values[2] = this.subject;
                    g.game.ui.configure("Содержание сообщения", (byte)6, values);
                    break;
                case 2:
                    // The selection is cleared before the item screen opens.
                    g.battle.clearSelection();
                    g.itemScreen = new ItemScreen((byte)5);
                    g.changeState((byte)34);
                    break;
                case 3:
                    // Position 0 is the gold field, so only positions 1..5 remove anything.
                    // Removing from a slot that is already empty just stores null again.
                    if (this.cursorPosition <= 0 || this.cursorPosition > 5) {
                        g.messageBox.show("Теплые советы",
                                "Пожалуйста, выберите соответствующее оборудование, а затем удалить привязанность ",
                                (byte)19);
                    } else {
                        this.items[this.cursorPosition - 1] = null;
                    }
                    break;
            }
        }
    }

    /**
     * The first byte is a result code. Code 3 shows a message and stores a zero-length list, so
     * the list paints no rows but is not null. Code 4 shows a warning and then reads the list
     * exactly like code 5. Any other code leaves mails as it was. Every path clears awaitingReply
     * and the touch areas.
     */
    public final void parseMailList(Packet packet) {
        byte response = packet.readByte();
        switch (response) {
            case 3:
                GameScreen.getInstance().messageBox.show("Теплые советы",
                        "Есть не почтовый ящик.",
                        (byte)11);
                this.mails = new MailItem[0];
                break;
            case 4:
                GameScreen.getInstance().messageBox.show("Теплые советы",
                        "Слишком много сообщений \"Входящие\", некоторые сообщения не может быть прочитан, пожалуйста, удалите бесполезной информацией.",
                        (byte)11);
                // falls through: the list still follows
            case 5:
                // The count is read as unsigned, 0..255; for example byte -56 gives 200.
                int count = packet.readByte() & 0xFF;
                this.mails = null;
                this.mails = new MailItem[count];
                // Each entry is read in a fixed order: id long, sender string, status byte, title
                // string, flag byte.
                for (int i = 0; i < this.mails.length; i++) {
                    this.mails[i] = new MailItem();
                    this.mails[i].mailId = packet.readLong();
                    this.mails[i].sender = packet.readString();
                    this.mails[i].status = packet.readByte();
                    this.mails[i].title = packet.readString();
                    this.mails[i].flag = packet.readByte();
                }
                break;
        }
        // Clearing this lets handleListKey act again and stops paint drawing the waiting
        // indicator.
        BattleController.awaitingReply = false;
        // The list length may have changed, so the touch rows are rebuilt on the next paint.
        GameScreen.getInstance().netButtons = null;
    }

    /**
     * Draws the background, title, panel and column headers, then the scroll bar and up to
     * itemsPerPage rows starting at selection - selection2. The touch rows are filled only on the
     * paint that follows a reset of netButtons, and only on devices with pointer events.
     */
    private void paintList(Graphics g) {
        g.setColor(0x5B7D83);
        g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());

        int titleHeight = ImageStore.titleBlank.getHeight();
        int width = GameScreen.getScreenWidth();
        // Panel height is the screen height minus the soft key bar image, a 6 pixel gap and the
        // title.
        int height = GameScreen.getScreenHeight()
                - ImageStore.menuWord2.getHeight()
                - 6 - titleHeight;

        Draw.drawTitle("Mail", 0, 0, g);
        Draw.drawPanel(0, titleHeight, width, height,
                ImageStore.messageBlank, 0, 0,
                ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
        Draw.drawSoftKeys("Просмотр", "Назад", g);

        Draw.drawBarIcon(width >> 1, 4, 0x11, g);
        int y = titleHeight + 5;
        g.setColor(0xEE);

        // The sender column starts at three quarters of the width. For example, width 240 gives
        // 120 + 60 = 180, and titles are clipped to the range from x 50 to 170.
        int nameColWidth = width >> 1;
        int subj = 0 + nameColWidth + (nameColWidth >> 1);
        // Anchor 0x14 is TOP | LEFT in MIDP Graphics (16 + 4).
        g.drawString("Название", 50, y, 0x14);
        g.drawString("От", subj, y, 0x14);
        y += Layout.lineHeight;

        if (this.mails != null) {
            if (this.mails != null) {
                Draw.drawScrollBar(width + 0 - 8,
                        ImageStore.titleBlank.getHeight() + 8,
                        7, height - 16,
                        this.selection, this.mails.length, g);
            }
            GameScreen ui = GameScreen.getInstance();
            boolean initButtons = false;
            if (ui.netButtons == null && GameScreen.hasPointerEvents) {
                // There is one touch rectangle per page row, indexed by row rather than by mail
                // index. Rows beyond the end of a short list stay all zeros.
                ui.netButtons = new int[this.itemsPerPage][4];
                initButtons = true;
            }

            int rh = Math.max(ImageStore.itemBlank.getHeight(), Layout.lineHeight);
            g.setColor(0);

            // Example: selection 15 and selection2 12 give start 3, so rows show mails 3 to 15 on
            // a 13-row page.
            int start = this.selection - this.selection2;
            if (start < 0) {
                start = 0;
            }

            // The loop stops at the page size or at the end of the list, whichever comes first.
            for (int i = start; i < start + this.itemsPerPage && i < this.mails.length; i++) {
                if (i == this.selection) {
                    Draw.drawHighlight(21, y, width - 30, rh - 2, g);
                    Draw.drawPointer(6, y + 3, g);
                    g.setColor(0);
                }

                if (initButtons) {
                    ui.netButtons[i - start][0] = 21;
                    ui.netButtons[i - start][1] = y;
                    ui.netButtons[i - start][2] = width - 30;
                    ui.netButtons[i - start][3] = rh;
                }

                // The empty frame is drawn even for a deleted (null) entry, so the row keeps its
                // place. Icons and text are drawn only for entries that are still present.
                Draw.drawRegion(28, y, ImageStore.itemBlank, 0, 0, 18, 18, g);
                if (this.mails[i] != null) {
                    // Status 0 uses the cell at x 0x60 and any other status the cell at 0x70.
                    // handleListKey sets status to 1 when a mail is opened.
                    if (this.mails[i].status == 0) {
                        Draw.drawRegion(29, y + 1, sprite, 0x60, 0x00, 16, 16, g);
                    } else {
                        Draw.drawRegion(29, y + 1, sprite, 0x70, 0x00, 16, 16, g);
                    }
                    // A positive flag adds sprite rect 12 at the top right of the 18 pixel frame,
                    // with its x set to 45 minus the rect width.
                    if (this.mails[i].flag > 0) {
                        Draw.drawRegion(45 - Layout.spriteRects[12][2], y + 1, ImageStore.littleStar,
                                Layout.spriteRects[12][0], Layout.spriteRects[12][1],
                                Layout.spriteRects[12][2], Layout.spriteRects[12][3], g);
                    }
                    // Sprite rect 13 is placed near the bottom of the frame. Its vertical offset
                    // uses the height of rect 12.
                    if (this.mails[i].isGmMail()) {
                        Draw.drawRegion(45 - Layout.spriteRects[13][2], y + 17 - Layout.spriteRects[12][3],
                                ImageStore.littleStar,
                                Layout.spriteRects[13][0], Layout.spriteRects[13][1],
                                Layout.spriteRects[13][2], Layout.spriteRects[13][3], g);
                    }

                    // Each column is clipped to its own width so a long title or sender does not
                    // run into the next column. The clip is reset to the full screen afterwards.
                    g.setClip(50, y, subj - 50 - 10, rh);
                    g.drawString(this.mails[i].title, 50, y, 0x14);
                    g.setClip(subj, y, width - 10 - subj, rh);
                    g.drawString(this.mails[i].sender, subj, y, 0x14);
                    g.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
                }

                y += rh;
            }
        }
    }

    /**
     * Keys are ignored while a reply is awaited. Key -2 moves to the next entry and -1 to the
     * previous; selection2 follows until it reaches a page edge and then stays, so the page
     * scrolls instead. Example with 13 rows per page: at selection 12 and selection2 12, -2 gives
     * selection 13 with selection2 still 12, so the view starts at 1.
     */
    private void handleListKey(int key) {
        if (BattleController.awaitingReply) {
            return;
        }
        switch (key) {
            default:
                return;
            case -2:
                if (this.mails != null) {
                    if (this.selection < this.mails.length - 1) {
                        this.selection++;
                        if (this.selection2 < this.itemsPerPage - 1) {
                            this.selection2++;
                            return;
                        }
                        return;
                    }
                }
                return;
            case -1:
                if (this.selection > 0) {
                    this.selection--;
                    if (this.selection2 > 0) {
                        this.selection2--;
                        return;
                    }
                    return;
                }
                return;
            // Key 35 sends request 10813 with the selected mail's id. It nulls the entry locally
            // at once without compacting the list, then waits for the reply, which handleResponse
            // handles as event 1.
            case 35:
                if (this.mails != null && this.selection < this.mails.length && this.mails[this.selection] != null) {
                    Packet p = GameController.newPacket(10813);
                    p.writeLong(this.mails[this.selection].mailId);
                    GameScreen.getInstance().game.send(p);
                    this.mails[this.selection] = null;
                    BattleController.awaitingReply = true;
                    return;
                }
                return;
            // Slots are emptied before request 10812 is sent, so the attachments read into them by
            // handleResponse event 0 do not mix with an earlier draft. That handler reads
            // mails[selection], so selection must not move before the reply arrives; setting
            // awaitingReply blocks list keys to keep it in place.
            case -5:
            case -6:
                if (this.mails != null && this.selection < this.mails.length && this.mails[this.selection] != null) {
                    int i = 0;
                    while (true) {
                        if (i >= 5) {
                            Packet p = GameController.newPacket(10812);
                            p.writeLong(this.mails[this.selection].mailId);
                            GameScreen.getInstance().game.send(p);
                            this.mails[this.selection].status = 1;
                            BattleController.awaitingReply = true;
                            return;
                        }
                        this.items[i] = null;
                        ++i;
                    }
                }
                return;
            // Only key -7 leaves the switch and reaches the screen change below; every other case
            // returns first.
            case -7:
        }
        GameScreen.getInstance().changeState((byte) 30);
        GameScreen.getInstance().clearTaskScreen();
    }

    /**
     * event tells which request this reply answers, and the first byte is its result code. Event 0
     * carries an opened mail, event 1 a delete result and event 2 an attachment result. Every path
     * clears awaitingReply at the end.
     */
    public final void handleResponse(Packet packet, byte event) {
        GameScreen g = GameScreen.getInstance();
        switch (event) {
            case 0:
                this.userSelection = packet.readByte();
                switch (this.userSelection) {
                    case 2:
                        g.messageBox.show("Теплые советы",
                                "Сообщение не существует",
                                (byte)19);
                        break;
                    case 3:
                        // Only code 3 carries mail data. The id and subject come from the list
                        // entry at selection, and the rest is read in this order: sender string,
                        // senderId long, body string, attachment boolean.
                        this.mail = new MailItem();
                        this.mail.mailId = this.mails[this.selection].mailId;
                        this.mail.sender = packet.readString();
                        this.mail.senderId = packet.readLong();
                        this.mail.body = packet.readString();
                        this.mail.flag = (byte)(packet.readBoolean() ? 1 : 0);
                        // The data is copied into the compose fields because the single-mail view
                        // paints those. recipient holds the sender and shows after the "От:"
                        // label.
                        this.body = this.mail.body;
                        this.recipient = this.mail.sender;
                        this.subject = this.mails[this.selection].title;
                        // Gold is reset so that a mail without attachments shows 0.
                        this.gold = 0;
                        if (this.mail.flag == 1) {
                            this.gold = packet.readLong();
                            // All itemCount entries are read so the packet position stays in step,
                            // but only the first five are stored. The icon path uses the unsigned
                            // value of iconId; for example -3 gives 253.
                            byte itemCount = packet.readByte();

                            for (int i = 0; i < itemCount; i++) {
                                Item2 item = new Item2();
                                item.id = packet.readLong();
                                item.text = packet.readString();
                                item.iconId = packet.readByte();
                                if (i < this.items.length) {
                                    item.image =
                                            ImageStore.loadDrawing("/image/item/" + (item.iconId & 255) + ".png");
                                    this.items[i] = item;
                                }
                            }
                        }

                        // type 0 with mail non-null selects the read view; the null netButtons
                        // makes paint build its nine areas.
                        this.type = 0;
                        GameScreen.getInstance().netButtons = null;
                }
                break;
            case 1:
                this.userSelection = packet.readByte();
                switch (this.userSelection) {
                    case 2:
                        g.messageBox.show("Теплые советы",
                                "Сообщение не существует",
                                (byte)19);
                        break;
                    case 7:
                        g.messageBox.show("Теплые советы",
                                "Удалить письмо успеха",
                                (byte)19);
                }
                break;
            case 2:
                this.userSelection = packet.readByte();
                switch (this.userSelection) {
                    case 0:
                        g.messageBox.show("Теплые советы",
                                "Нет вложение в сообщение электронной почты",
                                (byte)19);
                        break;
                    case 2:
                        g.messageBox.show("Теплые советы",
                                "Сообщение не существует",
                                (byte)19);
                        break;
                    case 4:
                        g.messageBox.show("Теплые советы",
                                "Тян Цзя денег успешной",
                                (byte)19);
                        // Local gold drops to 0, so a second attempt to take it is refused by the
                        // gold <= 0 check in handleSoftKey.
                        this.gold = 0;
                        break;
                    case 5:
                        g.messageBox.show("Теплые советы",
                                "Получить электронную успех вложения",
                                (byte)19);
                        // Clears the slot whose attachment was last requested.
                        if (this.mail != null && this.requestedSlot >= 0 && this.items[this.requestedSlot] != null) {
                            this.items[this.requestedSlot] = null;
                            this.requestedSlot = -1;
                            break;
                        }
                        break;
                    case 6:
                        g.messageBox.show("Теплые советы",
                                "Крепление опоры не существует",
                                (byte)19);
                        break;
                    case 8:
                        g.messageBox.show("Теплые советы",
                                "Рюкзак является полным и не может принимать вложения",
                                (byte)19);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        BattleController.awaitingReply = false;
    }

    /**
     * Handles keys in the read view. -7 goes back to the list at the top and drops the open mail.
     * -5 and -6 open a three-entry menu whose order matches handleSoftKey cases 0, 1 and 2. -4 and
     * -3 move the cursor across gold and the five slots.
     */
    private void handleAttachKey(int key) {
        switch (key) {
            case -7:
                this.type = 1;
                // The list restarts at its first entry on the first page. The touch areas are
                // cleared for the list layout.
                this.selection2 = 0;
                this.selection = 0;
                GameScreen.getInstance().netButtons = null;
                this.mail = null;
                break;
            case -5:
            case -6:
                GameScreen.getInstance().overlay.show(
                        new String[]{"(1) Ответить", "(2), чтобы извлечь вложения", "(3) Удалить"},
                        (byte)48, false, false);
                break;
            case -4:
                if (this.cursorPosition < 5) {
                    this.cursorPosition++;
                }
                break;
            case -3:
                if (this.cursorPosition > 0) {
                    this.cursorPosition--;
                }
        }
    }

    /**
     * ax is the chosen entry of the read-view menu. Case 0 replies: for GM mail it opens form 7
     * and leaves; a senderId of 0 means there is no author to reply to; otherwise it starts a
     * draft with a "Re:" subject and senderId as replyId. Case 1 takes the attachment under the
     * cursor, and case 2 deletes the open mail.
     */
    public final void handleSoftKey(int ax) {
        GameScreen g = GameScreen.getInstance();
        switch (ax) {
            case 0:
                // mail is used without a null check, so this call expects the read view to be
                // open.
                if (this.mail.isGmMail()) {
                    g.game.ui.configure("Звоните ГМ", (byte)7, null);
                    GameScreen.getInstance().changeState((byte)30);
                    GameScreen.getInstance().clearTaskScreen();
                } else if(this.mail.senderId == 0){
                    g.messageBox.show(null,
                        "Вы не можете ответить на это сообщение: Не удается найти соответствующее автора.",
                        (byte)11);
                }else {
                    // The order matches setMailFields: [1] is the subject and [2] the reply id.
                    // Example: subject "Hi" and senderId 42 give a draft titled "Re:Hi" with
                    // replyId 42.
                    String[] values = new String[3];
                    values[0] = recipient;
                    values[1] = "Re:" + this.subject;
                    values[2] = Long.toString(this.mail.senderId);
                    // initCompose empties gold and slots before mail is set to null, which turns
                    // the view into the compose view.
                    this.initCompose(values);
                    this.mail = null;
                }
                break;
            case 1:
                switch (this.cursorPosition) {
                    case 0:
                        // Gold is requested with kind byte 0 and the full local amount. Nothing is
                        // sent when the gold is 0 or when no mail is open.
                        if (this.gold <= 0) {
                            g.messageBox.show(null,
                                    "Деньги могут быть извлечены с номером 0!",
                                    (byte)19);
                            break;
                        } else if (mail != null) {
                            Packet p = GameController.newPacket(10811);
                            p.writeLong(this.mail.mailId);
                            p.writeByte((byte)0);
                            p.writeLong(this.gold);
                            g.game.send(p);
                            break;
                        } else {
                            break;
                        }
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // An item is requested with kind byte 1 and its id. requestedSlot
                        // remembers the slot so that result code 5 in handleResponse can empty it.
                        if (mail == null || this.items[this.cursorPosition - 1] == null) {
                            break;
                        } else {
                            Packet p = GameController.newPacket(10811);
                            p.writeLong(this.mail.mailId);
                            p.writeByte((byte)1);
                            p.writeLong(this.items[this.cursorPosition - 1].id);
                            this.requestedSlot = this.cursorPosition - 1;
                            g.game.send(p);
                        }
                }
                break;
            case 2:
                // Key 35 deletes the mail at selection, which still points at the opened mail. Key
                // -7 then returns to the list.
                this.handleListKey(35);
                this.handleAttachKey(-7);
        }
    }

    /**
     * Type 0 draws the single-mail view and type 1 the list. In both, a waiting indicator is drawn
     * on top while a reply is awaited.
     */
    public final void paint(Graphics g) {
        switch (this.type) {
            case 0:
                boolean highRes = GameScreen.largeScreen;

                g.setColor(0x5B7D83);
                g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());

                int titleHeight = ImageStore.titleBlank.getHeight();
                int width = GameScreen.getScreenWidth();
                int height = GameScreen.getScreenHeight()
                        - ImageStore.menuWord2.getHeight()
                        - 6 - titleHeight;

                boolean initNetButtons = false;
                GameScreen gs = GameScreen.getInstance();
                if (gs.netButtons == null && GameScreen.hasPointerEvents) {
                    // Nine touch areas: 0 the recipient row, 1 the subject row, 2 the body box, 3
                    // the gold icon and 4..8 the slots 1..5. handlePointer subtracts 3, so area 3
                    // + k selects cursor position k.
                    gs.netButtons = new int[9][4];
                    initNetButtons = true;
                }

                Draw.drawTitle("Содержание письма", 0, 0, g);
                Draw.drawPanel(0, titleHeight, width, height,
                    ImageStore.messageBlank, 0, 0,
                    ImageStore.messageBlank.getWidth(),
                    ImageStore.messageBlank.getHeight(), g);

                g.setColor(0xEE);
                // The margin is 20 on large screens and 15 otherwise. The same expression is
                // repeated inline in the layout below.
                int textMargin = 0 + (highRes ? 20 : 15);

                if (this.mail == null) {
                    g.drawString("Кому:", textMargin, titleHeight + 8, 0x14);
                } else {
                    g.drawString("От:", textMargin, titleHeight + 8, 0x14);
                }
                g.drawString("Название:", textMargin, titleHeight + 8 + Layout.lineHeight, 0x14);

                if (initNetButtons) {
                    gs.netButtons[0][0] = textMargin;
                    gs.netButtons[0][1] = titleHeight + 8;
                    gs.netButtons[0][2] = GameScreen.getScreenWidth();
                    gs.netButtons[0][3] = Layout.lineHeight;
                    gs.netButtons[1][0] = textMargin;
                    gs.netButtons[1][1] = titleHeight + 8 + Layout.lineHeight;
                    gs.netButtons[1][2] = GameScreen.getScreenWidth();
                    gs.netButtons[1][3] = Layout.lineHeight;
                }

                if (this.recipient != null) {
                    g.drawString(this.recipient, textMargin + Layout.font.stringWidth("Кому:"), titleHeight + 8, 0x14);
                }

                if (this.subject != null) {
                    // The subject offset always uses the width of the "Кому:" label, so the
                    // subject lines up with the recipient even when the header reads "От:".
                    int labelWidth = Layout.font.stringWidth("Кому:");
                    g.setClip(0 + (highRes ? 20 : 15) + labelWidth,
                            titleHeight + 8 + Layout.lineHeight,
                            width - 10 - (0 + (highRes ? 20 : 15) + labelWidth),
                            Layout.lineHeight);
                    g.drawString(this.subject,
                            0 + (highRes ? 20 : 15) + labelWidth,
                            titleHeight + 8 + Layout.lineHeight,
                            0x14);
                    g.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
                }

                // The body box starts two lines below the header row, and its height is the panel
                // height minus five lines plus 3.
                Draw.drawHighlight(0 + (highRes ? 20 : 15),
                        titleHeight + 8 + (Layout.lineHeight << 1),
                        width - (highRes ? 30 : 20) - 10,
                        height - Layout.lineHeight * 5 + 3,
                        g);

                if (initNetButtons) {
                    gs.netButtons[2][0] = 0 + (highRes ? 20 : 15);
                    gs.netButtons[2][1] = titleHeight + 8 + (Layout.lineHeight << 1);
                    gs.netButtons[2][2] = width - (highRes ? 30 : 20) - 10;
                    gs.netButtons[2][3] = height - Layout.lineHeight * 5 + 3;
                }

                if (this.body != null) {
                    g.setColor(0xEE);
                    Draw.drawWrappedText(this.body,
                            0 + (highRes ? 20 : 15) + 6,
                            titleHeight + 8 + (Layout.lineHeight << 1) + 6,
                            width - (highRes ? 30 : 20) - 10 - 12,
                            height - Layout.lineHeight * 5 + 3 - 12,
                            g);
                }

                // The attachment row's y comes from the screen height. Example on a small screen
                // with height 320, title 30 and lineHeight 16: 320 - 6 - 30 - 20 - 16 + 3 = 251.
                g.drawString("Вложение:",
                        0 + (highRes ? 20 : 15),
                        GameScreen.getScreenHeight() - 6 - titleHeight -
                                (highRes ? 15 : 20) - Layout.lineHeight + 3,
                        0x14);

                Draw.drawRegion(0 + (highRes ? 20 : 15) +
                                Layout.font.stringWidth("Вложение:"),
                        GameScreen.getScreenHeight() - 6 - titleHeight -
                                (highRes ? 15 : 20) - Layout.lineHeight + 8,
                        ImageStore.moneyIcon, 0, 0,
                        highRes ? 20 : 18, highRes ? 20 : 18, g);

                if (initNetButtons) {
                    gs.netButtons[3][0] = 0 + (highRes ? 20 : 15) + Layout.font.stringWidth("Вложение:");
                    gs.netButtons[3][1] = GameScreen.getScreenHeight() - 6 - titleHeight -
                            (highRes ? 15 : 20) - Layout.lineHeight + 8;
                    gs.netButtons[3][2] = (highRes ? 20 : 18);
                    gs.netButtons[3][3] = (highRes ? 20 : 18);
                }

                // Slots are spaced half a frame width apart, and the fifth ends one margin from
                // the right. Example: width 240, margin 15, frame 36 gives half 18 and x positions
                // 135, 153, 171, 189 and 207.
                for (int i = 1; i <= 5; i++) {
                    Draw.drawRegion(width - (0 + (highRes ? 20 : 15)) -
                                    (ImageStore.itemBlank.getWidth() >> 1) * 5 +
                                    (ImageStore.itemBlank.getWidth() >> 1) * (i - 1),
                            GameScreen.getScreenHeight() - 6 - titleHeight -
                                    (highRes ? 15 : 20) - Layout.lineHeight + 3,
                            ImageStore.itemBlank, 0, 0,
                            highRes ? 20 : 18, highRes ? 20 : 18, g);

                    if (initNetButtons) {
                        gs.netButtons[3 + i][0] = width - (0 + (highRes ? 20 : 15)) -
                                (ImageStore.itemBlank.getWidth() >> 1) * 5 +
                                (ImageStore.itemBlank.getWidth() >> 1) * (i - 1);
                        gs.netButtons[3 + i][1] = GameScreen.getScreenHeight() - 6 - titleHeight -
                                (highRes ? 15 : 20) - Layout.lineHeight + 3;
                        gs.netButtons[3 + i][2] = (highRes ? 20 : 18);
                        gs.netButtons[3 + i][3] = (highRes ? 20 : 18);
                    }
                }

                // Each item image sits 2 pixels inside the frame of slot i, where i counts from 0.
                for (int i = 0; i < this.items.length; i++) {
                    if (this.items[i] != null) {
                        g.drawImage(this.items[i].image, width - (0 + (highRes ? 20 : 15)) -
                                        (ImageStore.itemBlank.getWidth() >> 1) * 5 +
                                        (ImageStore.itemBlank.getWidth() >> 1) * i +
                                        2,
                                GameScreen.getScreenHeight() - 6 - titleHeight -
                                        (highRes ? 15 : 20) - Layout.lineHeight + 3 + 2, 0x14);
                    }
                }

                // The slot under the cursor is highlighted, and a label is drawn one line lower:
                // the gold amount for position 0, or the item's label for positions 1..5.
                switch (this.cursorPosition) {
                    case 0:
                        Draw.drawHighlight(0 + (highRes ? 20 : 15) +
                                        Layout.font.stringWidth("Вложение:") - 5,
                                GameScreen.getScreenHeight() - 6 - titleHeight -
                                        (highRes ? 15 : 20) - Layout.lineHeight + 3,
                                highRes ? 20 : 18, highRes ? 20 : 18, g);
                        g.drawString(this.gold + "Золото",
                                0 + (highRes ? 20 : 15) +
                                        Layout.font.stringWidth("Вложение:"),
                                GameScreen.getScreenHeight() - 6 - titleHeight -
                                        (highRes ? 15 : 20) + 3,
                                0x14);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        int ix = width - (0 + (highRes ? 20 : 15)) -
                                (ImageStore.itemBlank.getWidth() >> 1) * 5 +
                                (ImageStore.itemBlank.getWidth() >> 1) *
                                        (this.cursorPosition - 1);
                        Draw.drawHighlight(ix,
                                GameScreen.getScreenHeight() - 6 - titleHeight -
                                        (highRes ? 15 : 20) - Layout.lineHeight + 3,
                                highRes ? 20 : 18, highRes ? 20 : 18, g);

                        if (this.items[this.cursorPosition - 1] != null) {
                            String label;
                            // A draft item's label is cut out of its description, while an item
                            // from an opened mail uses the text sent by the server.
                            if (this.mail == null) {
                                // the label is the text between the "Я" marker (plus two) and "Ψ"
                                int end = this.items[this.cursorPosition - 1].description.indexOf("Ψ");
                                if (end > 0) {
                                    int start = this.items[this.cursorPosition - 1].description.indexOf("Я") + 2;
                                    label = this.items[this.cursorPosition - 1].description.substring(start, end);
                                } else {
                                    label = "Нет описания";
                                }
                            } else {
                                label = this.items[this.cursorPosition - 1].text;
                            }
                            g.drawString(label, ix,
                                    GameScreen.getScreenHeight() - 6 - titleHeight -
                                            (highRes ? 15 : 20) + 3,
                                    0x14);
                        }
                }

                // The number dialog is drawn after the view so it sits on top.
                if (this.dialog != null && this.dialog.isVisible()) {
                    this.dialog.paint(g);
                }

                Draw.drawSoftKeys("Меню", "Назад", g);
                break;
            case 1:
                this.paintList(g);
        }
        if (BattleController.awaitingReply) {
            Draw.drawWaiting(null, g);
        }
    }

    /**
     * In the compose view a visible dialog takes the key first. Otherwise -7 leaves the screen, -6
     * opens the four-entry menu whose order matches onMenuCommand codes 0..3, -5 opens the gold
     * dialog on position 0 or adds an attachment on any other position, and -4 and -3 move the
     * cursor. The read view and the list delegate to their own handlers.
     */
    public final void handleKey(int key) {
        switch (this.type) {
            case 0:
                if (this.mail == null) {
                    if(this.dialog != null && this.dialog.isVisible()) {
                        this.dialog.handleKey(key);
                        break;
                    } else {
                        switch (key) {
                            case -7:
                                GameScreen.getInstance().changeState((byte)30);
                                GameScreen.getInstance().clearTaskScreen();
                                break;
                            case -6:
                                GameScreen.getInstance().overlay.show(
                                        new String[]{"(1) Отправить электронную почту",
                                                "(2) редакционного содержания",
                                                "(3) добавить аксессуары",
                                                "(4) Снять аксессуары"},
                                        (byte)18, false, true);
                                break;
                            case -5:
                                if (this.cursorPosition == 0) {
                                    if (this.dialog == null) {
                                        this.dialog = new NumberInputDialog();
                                    }

                                    this.dialog.show(
                                            "Пожалуйста, введите номер",
                                            (byte)6, true);
                                } else {
                                    this.onMenuCommand(2);
                                }
                                break;
                            case -4:
                                if (this.cursorPosition < 5) {
                                    this.cursorPosition++;
                                }
                                break;
                            case -3:
                                if (this.cursorPosition > 0) {
                                    this.cursorPosition--;
                                }
                        }
                    }
                }else {
                    this.handleAttachKey(key);
                }
                break;
            case 1:
                this.handleListKey(key);
                break;
        }
    }

    /**
     * A visible dialog takes the tap first. In the single-mail view, hitting area 0, 1 or 2 opens
     * the text form, but only while composing. A hit on area 3 or higher selects cursor position i
     * - 3, and a second tap on the same position sends key -5 as if OK were pressed. Example:
     * tapping area 5 selects slot 2.
     */
    public final void handlePointer(int px, int py) {
        if(this.dialog != null && this.dialog.isVisible()) {
                this.dialog.handlePointer(px, py);
        }else {
            GameScreen n = GameScreen.getInstance();
            switch (this.type) {
                case 0:
                    int i = 0;
                    // If no touch areas have been built yet, the loop does not run and the tap
                    // does nothing.
                    while (n.netButtons != null) {
                        if (i >= n.netButtons.length) {
                            return;
                        }

                        if (Draw.inRect(px, py,
                                n.netButtons[i][0], n.netButtons[i][1],
                                n.netButtons[i][2], n.netButtons[i][3])) {
                            // the first three areas open the text form, the rest select gold or an attachment slot
                            if (i < 3) {
                                if(this.mail == null) {
                                    String[] data = new String[3];
                                    data[0] = this.recipient;
                                    data[1] = Long.toString(this.replyId);
                                    data[2] = this.subject;
                                    GameScreen.getInstance().game.ui.configure(
                                            "Содержание сообщения", (byte)6, data);
                                }
                                break;
                            }else {
                                // i is reused as the cursor position. The break below leaves the
                                // loop right away, so the scan does not continue.
                                i -= 3;
                                if(this.cursorPosition == i) {
                                    GameScreen.getInstance().keyPressed(-5);
                                }else {
                                    this.cursorPosition = i;
                                }
                                break;
                            }
                        }
                        i++;
                    }
                    break;
                case 1:
                    // A tap in the bottom strip within two character widths of the centre is sent
                    // as key 35. Example: width 240 and charWidth 6 accept x from 109 to 131.
                    if(py > GameScreen.getScreenHeight() -
                            Layout.lineHeight + 2
                            && px > (GameScreen.getScreenWidth() >> 1) -
                            (Layout.charWidth << 1)
                            && px < (GameScreen.getScreenWidth() >> 1) +
                            (Layout.charWidth << 1)) {
                            GameScreen.getInstance().keyPressed(35);
                        } else {

                        // A tap on a list row becomes the -1 or -2 key presses needed to move from
                        // row selection2 to that row, so selection and scrolling are updated
                        // exactly as with keys. A tap on the current row sends -5. Example:
                        // selection2 4 and a tap on row 1 give three -1 presses.
                        i = 0;
                        while(n.netButtons != null &&
                                i < n.netButtons.length) {
                            if(Draw.inRect(px, py,
                                n.netButtons[i][0],
                                n.netButtons[i][1],
                                n.netButtons[i][2],
                                n.netButtons[i][3])) {
                                int j;
                                if(i < this.selection2) {
                                    for(j = 0; j < this.selection2 - i; j++) {
                                        GameScreen.getInstance().keyPressed(-1);
                                    }
                                }else if(i > this.selection2) {
                                    for(j = 0; j < i - this.selection2; j++) {
                                        GameScreen.getInstance().keyPressed(-2);
                                    }
                                }else {
                                    GameScreen.getInstance().keyPressed(-5);
                                }
                                break;
                            }
                            ++i;
                        }
                    }
            }
        }
    }
}
