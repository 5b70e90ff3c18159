/*
 * Runs a two-stage prepaid-card top-up screen. The first stage is a list of entries read from a
 * packet; the second is a form where the player types a card number, a password and, in one mode,
 * another account, then picks a denomination from a popup. loadEntries fills the list and enters
 * state 74. Confirming an entry sends packet 10922 with its kind. loadOptions then reads
 * denominations, builds the labels for the current mode and enters state 72. The key and pointer
 * handlers share cursor, fieldIndex and the input strings with the paint methods. Touch
 * hit-testing reads controller.netButtons and optionBounds, which are filled by whichever paint
 * call allocated them. The mode is picked by comparing controller.battle.statusText with two fixed
 * strings, and all input is dropped while BattleController.awaitingReply is set.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import cn.jalbevik.spacetime.control.InputForm;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CardResultScreen {

    // ===== 字段 =====
    private GameScreen controller;
    /**
     * entries and kinds are parallel arrays indexed by cursor. Both stay null until loadEntries
     * runs, and handleKey and paintFields index kinds[cursor] without a null check.
     */
    private String[] entries;      // 结果条目列表
    private byte[] kinds;          // 对应类型（<=30 与其他使用不同的输入界面）
    private int cursor;            // 当前选中项
    /**
     * This is the cursor's row offset inside the visible window, not the first drawn entry.
     * paintEntries starts drawing at cursor - scrollTop.
     */
    private int scrollTop;         // 可见区域首行
    /**
     * Measured once from the content panel height on the first paintEntries call, then kept.
     */
    private int visibleRows;       // 可见行数（-1 表示未初始化）

    private String title;          // 输入界面顶部标题（选中条目名）
    private String[] fieldLabels;  // 输入区的字段标签
    /**
     * Odd values 1, 3, 5 and 7 address value rows: field n (counting from 0) is row 2n+1, and the
     * even row above it holds its label.
     */
    private int fieldIndex;        // 当前聚焦的字段索引
    public String accountNumber;   // 对方账户
    private String cardNumber;     // 卡号
    private String password;       // 卡密码
    /**
     * Holds the decimal text of a short read in loadOptions, so the submit path can parse it back
     * with Short.parseShort. Empty means no denomination has been confirmed yet.
     */
    private String amount;         // 所选面额
    private String[] notes;        // 提示文本（换行）

    // 弹窗相关
    private boolean showingPopup;  // 是否显示“选项弹窗”
    private String[] options;      // 弹窗候选（面额）
    /**
     * Parallel to options. loadOptions marks only the first entry, and handleOptionKey keeps
     * exactly one entry marked.
     */
    private boolean[] checked;     // 弹窗候选选中状态
    /**
     * Icon for a checked option. Unchecked options use controller.battle.icon instead.
     */
    private Image radioOn;         // 选中单选图标
    private int optionIndex;       // 弹窗内部选中的选项索引
    /**
     * A strip of ten 11-pixel-wide tiles, where region i is drawn for keypad tile i. It is loaded
     * only on pointer platforms because only they draw the keypad.
     */
    private Image damageIcon;      // 数字键图片条
    /**
     * Each row is {x, y, w, h}. Indexes 0 to n-1 are the options, n is OK and n+1 is Cancel. null
     * means paintOptions rebuilds the rows on its next call.
     */
    private int[][] optionBounds;  // 弹窗内各可点击区域的命中框

    // ===== 构造 =====
    public CardResultScreen() {
        controller = GameScreen.getInstance();
        entries = null;
        kinds = null;
        cursor = 0;
        scrollTop = 0;
        // -1 means the row count has not been measured yet; paintEntries replaces it.
        visibleRows = -1;
        title = "";
        fieldLabels = null;
        // Focus starts on the first value row, which is field 0.
        fieldIndex = 1;
        accountNumber = "";
        cardNumber = "";
        password = "";
        amount = "";
        notes = null;

        showingPopup = false;
        options = null;
        checked = null;
        radioOn = ImageStore.loadDrawing("/image/selectblank-4.png");
        optionIndex = 0;

        // 触控平台额外资源
        if (GameScreen.hasPointerEvents) {
            damageIcon = ImageStore.loadDrawing("/image/damage2.png");
        }
    }

    // ===== 输入/交互（键盘与触控共用）=====
    public final void handleKey(int keyCode) {
        // Every key is dropped while a server reply is pending.
        if (BattleController.awaitingReply) return;

        if (showingPopup) {
            // 弹窗中的按键由弹窗逻辑处理
            handleOptionKey(keyCode);
            return;
        }

        // Kinds up to 30 use the full card form. Larger kinds only use the denomination popup
        // together with confirm, submit and back.
        if (kinds[cursor] <= 30) {
            // -------- 类型 <= 30 --------
            switch (keyCode) {
                // In own-account mode the denomination is row 5 (the third field). In
                // other-account mode, row 1 opens the text input form for the other account and
                // row 7 (the fourth field) opens the popup. Confirm on any other row does nothing.
                case -5: { // 确认键：打开面额弹窗或输入对方账户
                    if (controller.battle.statusText.equals("Результат этой учетной записи")) {
                        if (fieldIndex == 5) {
                            showingPopup = true; // 面额字段弹出面额选择
                            return;
                        }
                    } else if (controller.battle.statusText.equals("Результаты для других")) {
                        if (fieldIndex == 1) {
                            InputForm f = controller.game.ui;
                            f.configure("Другой счет", (byte) 15, null);
                        }
                        if (fieldIndex == 7) {
                            showingPopup = true; // 面额字段弹出面额选择
                        }
                    }
                    return;
                }
                case -6: { // 左软键：提交
                    // Checks run in this order: other account (only in other-account mode), card
                    // number, password, denomination. The first empty value shows a message and
                    // aborts without sending.
                    if (controller.battle.statusText.equals("Результаты для других")
                        && (accountNumber == null || accountNumber.equals(""))) {
                        controller.messageBox.show(null,
                            "К сожалению, вы не войдете в другой аккаунт, введите правильный счет друг друга!",
                            (byte) 19);
                        return;
                    }
                    if (cardNumber == null || cardNumber.equals("")) {
                        controller.messageBox.show(null,
                            "К сожалению, Вы не вводите номер карты, пожалуйста, введите правильный номер карты!",
                            (byte) 19);
                        return;
                    }
                    if (password == null || password.equals("")) {
                        controller.messageBox.show(null,
                            "К сожалению, вы не входите карточки паролей, пожалуйста, введите правильный пароль карты!",
                            (byte) 19);
                        return;
                    }
                    if (amount == null || amount.equals("")) {
                        controller.messageBox.show(null,
                            "К сожалению, вы не выбрать номинал карты предоплаты, пожалуйста, правильно выбрать предоплаченной Номинал карты!",
                            (byte) 19);
                        return;
                    }
                    // 构造请求包
                    Packet pkt = GameController.newPacket(10923);
                    pkt.writeByte(kinds[cursor]);
                    if (controller.battle.statusText.equals("Результат этой учетной записи")) {
                        pkt.writeBoolean(true);
                    } else if (controller.battle.statusText.equals("Результаты для других")) {
                        pkt.writeBoolean(false);
                        pkt.writeString(accountNumber.trim());
                    }
                    // amount always comes from String.valueOf of a short in loadOptions, so
                    // parsing it back stays within the short range.
                    pkt.writeShort(Short.parseShort(amount));
                    pkt.writeString(cardNumber);
                    // 口令经 Encryptor 处理后发送
                    pkt.writeString(new cn.jalbevik.mgup.client.Encryptor().encrypt(password));
                    GameScreen.getInstance().game.send(pkt);
                    // reset switches to state 30 and does not clear the entered strings.
                    reset();
                    return;
                }
                case -7: { // 右软键：返回
                    // Goes back to state 74, the list state that loadEntries uses. It also wipes
                    // every input and the focus, so the next form starts empty on the first value
                    // row.
                    controller.changeState((byte) 74);
                    accountNumber = "";
                    cardNumber = "";
                    password = "";
                    amount = "";
                    fieldIndex = 1;
                    return;
                }
                case -2: { // 下：导航输入域
                    // Focus moves two rows at a time so it stays on value rows. The upper bound is
                    // 2 × labels − 1: three labels allow rows 1, 3 and 5, and four labels allow up
                    // to row 7.
                    if (fieldIndex < (fieldLabels.length << 1) - 1) {
                        fieldIndex += 2;
                    }
                    return;
                }
                case -1: { // 上：导航输入域
                    if (fieldIndex > 1) {
                        fieldIndex -= 2;
                    }
                    return;
                }
                case -8:
                // Removes the last character of the focused card or password field, using the same
                // row mapping as digit entry. An empty field is left unchanged; the length is
                // taken after trimming.
                case 35: { // 退格
                    if (controller.battle.statusText.equals("Результат этой учетной записи")) {
                        if (fieldIndex == 1) {
                            int len = cardNumber.trim().length();
                            if (len > 0) cardNumber = cardNumber.substring(0, len - 1);
                        } else if (fieldIndex == 3) {
                            int len = password.trim().length();
                            if (len > 0) password = password.substring(0, len - 1);
                        }
                    } else if (controller.battle.statusText.equals("Результаты для других")) {
                        if (fieldIndex == 3) {
                            int len = cardNumber.trim().length();
                            if (len > 0) cardNumber = cardNumber.substring(0, len - 1);
                        } else if (fieldIndex == 5) {
                            int len = password.trim().length();
                            if (len > 0) password = password.substring(0, len - 1);
                        }
                    }
                    return;
                }
                // Codes 48 to 57 append their digit: 53 − 48 = 5 is concatenated as "5".
                // Own-account mode sends rows 1 and 3 to card number and password. Other-account
                // mode shifts them to rows 3 and 5, because row 1 is the account, which takes no
                // digits here.
                case 48: case 49: case 50: case 51: case 52:
                case 53: case 54: case 55: case 56: case 57: { // 数字输入
                    if (controller.battle.statusText.equals("Результат этой учетной записи")) {
                        if (fieldIndex == 1) {
                            cardNumber = cardNumber + (keyCode - 48);
                        } else if (fieldIndex == 3) {
                            password = password + (keyCode - 48);
                        }
                    } else if (controller.battle.statusText.equals("Результаты для других")) {
                        if (fieldIndex == 3) {
                            cardNumber = cardNumber + (keyCode - 48);
                        } else if (fieldIndex == 5) {
                            password = password + (keyCode - 48);
                        }
                    }
                    return;
                }
                default:
                    return;
            }
        }

        // -------- 类型 > 30 --------
        switch (keyCode) {
            case -5: { // 打开面额弹窗
                showingPopup = true;
                return;
            }
            case -6: { // 左软键：检查是否已选面额
                // With no confirmed denomination, the same message as the form branch is shown.
                if (amount == null || amount.equals("")) {
                    controller.messageBox.show(null,
                        "К сожалению, вы не выбрать номинал карты предоплаты, пожалуйста, правильно выбрать предоплаченной Номинал карты!",
                        (byte) 19);
                    return;
                }
                break;
            }
            case -7: { // 返回
                // Goes back to the list state. Only amount is cleared, because this branch ignores
                // digit keys and never fills the text fields.
                controller.changeState((byte) 74);
                amount = "";
                // Like the other branch, this resets focus to the first value row.
                fieldIndex = 1;
                break;
            }
            default:
                break;
        }
    }

    // 触控点击入口（与键盘同等语义）
    public final void handlePointer(int x, int y) {
        if (BattleController.awaitingReply) return;

        // While the popup is open, taps are tested only against optionBounds and the first
        // matching rectangle wins. Indexes n and n+1 reuse the OK and Cancel key paths; any other
        // index only moves the highlight. Picking an unchecked option by touch therefore still
        // needs OK twice.
        if (showingPopup) {
            for (int i = 0; i < optionBounds.length; i++) {
                if (Draw.inRect(x, y,
                        optionBounds[i][0], optionBounds[i][1], optionBounds[i][2], optionBounds[i][3])) {
                    if (i == options.length)      handleOptionKey(-6); // OK
                    else if (i == options.length + 1) handleOptionKey(-7); // Cancel
                    else                          optionIndex = i;     // 点选单个选项
                    return;
                }
            }
            return;
        }

        // 点击 buttons[1] 视为确认键 -5
        if (Draw.inRect(x, y,
                Layout.buttons[1][0], Layout.buttons[1][1], Layout.buttons[1][2], Layout.buttons[1][3])) {
            handleKey(-5);
        }
        // 点击输入域或数字键盘
        for (int i = 0; i < controller.netButtons.length; i++) {
            if (Draw.inRect(x, y,
                    controller.netButtons[i][0], controller.netButtons[i][1],
                    controller.netButtons[i][2], controller.netButtons[i][3])) {
                if (i < controller.netButtons.length - 10) {
                    fieldIndex = 1 + (i << 1); // 每个字段占两行，值行对应标签行的下一行
                } else {
                    // 数字键盘：把最后10个按钮映射为按键码 48..57（'0'..'9'）
                    int code = 57 - ((controller.netButtons.length - i) - 1);
                    handleKey(code);
                }
                return;
            }
        }
    }

    // ===== 选项弹窗内部交互 =====
    private void handleOptionKey(int keyCode) {
        if (BattleController.awaitingReply) return;
        // Confirm works in two steps. On an unchecked option, the first press makes it the only
        // checked one and keeps the popup open; a press on the checked option copies it into
        // amount and closes the popup. For example, with options 10, 20 and 50 and the highlight
        // on 50, one OK checks 50 and a second OK sets amount to "50".
        switch (keyCode) {
            case -6: // OK
            case -5: {
                if (checked[optionIndex]) {
                    amount = options[optionIndex];   // 已选中：写入面额并关闭弹窗
                } else {
                    // 未选中：先单选该项
                    for (int i = 0; i < options.length; i++) checked[i] = false;
                    checked[optionIndex] = true;
                    return;
                }
                // 退出弹窗
                break;
            }
            // Cancel closes without touching amount or the checked marks, so the previous mark is
            // still shown the next time the popup opens.
            case -7: // Cancel
                break;
            case -2: { // 下移高亮
                if (optionIndex < options.length - 1) optionIndex++;
                return;
            }
            case -1: { // 上移高亮
                if (optionIndex > 0) optionIndex--;
                return;
            }
            default:
                return;
        }
        // 关闭弹窗时重置状态
        showingPopup = false;
        // Clearing the bounds makes paintOptions record fresh hit boxes the next time the popup
        // opens. optionIndex returns to the first option even if the checked mark is elsewhere.
        optionBounds = null;   // 下次绘制重建命中框
        optionIndex = 0;
    }

    // ===== 结果列表处理 =====
    public final void loadEntries(Packet data) {
        // 服务端返回：每条 entry 包含“名称(string) + 类型(byte)”
        int count = (data.readByte() & 255) / 2;
        // The leading byte is read unsigned and halved to get the count; for example, 8 gives 4
        // entries. Each entry is then a string followed by its kind byte.
        entries = new String[count];
        kinds = new byte[count];
        for (int i = 0; i < count; i++) {
            entries[i] = data.readString();
            kinds[i] = data.readByte();
        }
        // Enters the list state and clears the wait flag so input is handled again.
        controller.changeState((byte) 74);
        BattleController.awaitingReply = false;
    }

    // 读取面额候选并准备输入界面
    public final void loadOptions(Packet data) {
        // The count is read as a signed byte. Each option is a short written out in decimal. Only
        // the first option starts checked, so the popup opens with a default mark while amount
        // stays empty until confirmed.
        byte count = data.readByte();
        options = new String[count];
        checked = new boolean[count];
        for (byte i = 0; i < count; i++) {
            options[i] = String.valueOf(data.readShort());
            // 默认选中第一项
            if (i == 0) {
                checked[i] = true;
            } else {
                checked[i] = false;
            }
        }
        // The title, labels and notes all depend on the entry under the cursor and the current
        // mode. They are built before state 72 because paintFields reads fieldLabels.length and
        // notes.length without null checks. If statusText matches neither mode, fieldLabels keeps
        // its previous value.
        title = entries[cursor];
        if (controller.battle.statusText.equals("Результат этой учетной записи")) {
            fieldLabels = new String[3];
            fieldLabels[0] = "Номер:";
            fieldLabels[1] = "2 пароль:";
            fieldLabels[2] = "3 Выберите конфессий предоплаченной карты:";
        } else if (controller.battle.statusText.equals("Результаты для других")) {
            fieldLabels = new String[4];
            fieldLabels[0] = "Еще один счет:";
            fieldLabels[1] = "2 Номер карты:";
            fieldLabels[2] = "3 Пароль:";
            fieldLabels[3] = "4 Выберите конфессий предоплаченной карты:";
        }
        if (kinds[cursor] <= 30) {
            // The note is wrapped once here to screen width minus 15, so paintFields only loops
            // over the finished lines.
            notes = Draw.wrapText("Примечание: Пожалуйста, правильный выбор деноминация предоплаченной карте, если вы выберите неправильный, перезаряжаемые карточки на слом, счет на сумму, не должна увеличиваться.",
                    GameScreen.getScreenWidth() - 15, Layout.font);
        } else {
            notes = Draw.wrapText("Примечание: Результаты WAP режима коэффициент составляет половину предоплаченных карт.",
                    GameScreen.getScreenWidth() - 15, Layout.font);
        }
        controller.changeState((byte) 72);
        BattleController.awaitingReply = false;
    }

    /**
     * Draws the list: a title bar showing statusText, a content panel, up to visibleRows entries
     * starting at cursor - scrollTop, a scroll bar when there are more entries than rows, then the
     * soft keys and the wait overlay on top.
     */
    public final void paintEntries(Graphics g) {
        g.setColor(0x5b7d83);
        g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());

        // 顶栏
        int y = 0, w = GameScreen.getScreenWidth();
        Draw.drawPanel(0, 0, w, Layout.lineHeight, ImageStore.menuBlank, 0, 0,
                ImageStore.menuBlank.getWidth(), ImageStore.menuBlank.getHeight(), g);
        g.setColor(0x090909);
        g.drawString(controller.battle.statusText, 7, 2, 20);
        y += Layout.lineHeight;

        // 内容区
        int h = GameScreen.getScreenHeight() - y - (ImageStore.menuWord2.getHeight() + 6);
        Draw.drawPanel(0, y, w, h, ImageStore.messageBlank, 0, 0,
                ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);

        if (visibleRows == -1) {
            // Measured only once. For example, h = 200 with lineHeight 21 gives 200 / 20 = 10
            // rows, while the rows themselves are stepped by lineHeight − 3.
            visibleRows = h / (Layout.lineHeight - 1);
        }

        // For example, cursor 7 with scrollTop 4 draws from entry 3, which puts the cursor on the
        // fifth drawn row.
        int draw = cursor - scrollTop;
        if (draw < 0) draw = 0;

        boolean pointerOn = GameScreen.hasPointerEvents;
        // Hit boxes are recorded only on the frame that allocates netButtons, indexed by entry
        // number. pointerOn is forced to false otherwise, so later frames leave the stored boxes
        // unchanged.
        if (controller.netButtons == null && pointerOn) {
            controller.netButtons = new int[entries.length][4];
            pointerOn = true;
        } else {
            pointerOn = false;
        }

        int lineY = y + 12;
        for (int i = draw; i < draw + visibleRows && entries != null && i < entries.length; i++) {
            if (i == cursor) {
                // 绘制高亮区域
                Draw.drawHighlight(21, lineY, w - 30, Layout.lineHeight - 2, g);
                Draw.drawPointer(6, lineY + 3, g);
            }
            g.setColor(0x000000);
            g.drawString((i + 1) + "." + entries[i], 22, lineY, 20);

            if (pointerOn) {
                controller.netButtons[i][0] = 21;
                controller.netButtons[i][1] = lineY;
                controller.netButtons[i][2] = w - 30;
                controller.netButtons[i][3] = Layout.lineHeight - 2;
            }
            lineY += Layout.lineHeight - 3;
        }

        if (entries != null && visibleRows < entries.length) {
            // The scroll bar sits 8 pixels from the right edge and uses cursor against the total
            // count, not the window position.
            Draw.drawScrollBar(w + 0 - 8, Layout.lineHeight + 8, 7, h - 15, cursor, entries.length, g);
        }

        Draw.drawSoftKeys("OK", "Назад", g);
        if (BattleController.awaitingReply) Draw.drawWaiting(null, g);
    }

    // 触控点击结果列表
    public final void handleEntryTap(int x, int y) {
        if (BattleController.awaitingReply) return;

        // Compares the tapped entry index with scrollTop and replays that many up (-1) or down
        // (-2) presses through GameScreen.keyPressed. An equal index replays confirm (-5). For
        // example, scrollTop 2 and a tap on index 5 send three downs.
        for (int i = 0; i < controller.netButtons.length; i++) {
            if (Draw.inRect(x, y,
                    controller.netButtons[i][0], controller.netButtons[i][1],
                    controller.netButtons[i][2], controller.netButtons[i][3])) {

                if (i < scrollTop) {
                    for (int k = 0; k < scrollTop - i; k++) {
                        GameScreen.getInstance().keyPressed(-1);
                    }
                    return;
                }
                if (i > scrollTop) {
                    for (int k = 0; k < i - scrollTop; k++) {
                        GameScreen.getInstance().keyPressed(-2);
                    }
                    return;
                }
                // 与 scrollTop 相同，视为“确认”
                GameScreen.getInstance().keyPressed(-5);
                return;
            }
        }
    }

    // 结果列表键盘处理
    public final void handleEntryKey(int keyCode) {
        switch (keyCode) {
            // Both confirm keys request the selected entry's kind with packet 10922. The wait flag
            // is not set in this method.
            case -5:
            case -6: { // 请求详情/确认
                Packet pkt = GameController.newPacket(10922);
                pkt.writeByte(kinds[cursor]);
                GameScreen.getInstance().game.send(pkt);
                return;
            }
            case -7: // 返回
                reset();
                return;
            case -2: { // 下：导航
                // Down moves the cursor and raises scrollTop until it reaches visibleRows − 1;
                // after that the window slides. For example, with visibleRows 5, moving from 0 to
                // 6 leaves scrollTop at 4 and the window starting at entry 2.
                if (cursor < entries.length - 1) {
                    cursor++;
                    if (scrollTop < visibleRows - 1) scrollTop++;
                }
                return;
            }
            case -1: { // 上：导航
                // Up lowers scrollTop along with the cursor, so the window start stays where it is
                // until scrollTop reaches 0. For example, cursor 6 with scrollTop 4 goes to cursor
                // 5 with scrollTop 3, and drawing still starts at entry 2.
                if (cursor > 0) {
                    cursor--;
                    if (scrollTop > 0) scrollTop--;
                }
                return;
            }
            default:
                return;
        }
    }

    // 切换状态并释放当前界面引用
    private void reset() {
        // Leaves to state 30 and drops controller.achievementScreen. Both submit and Back from the
        // list come here.
        controller.changeState((byte) 30);
        controller.achievementScreen = null;
    }

    // ===== 绘制：字段输入界面 =====
    public final void paintFields(Graphics g) {
        g.setColor(0x5b7d83);
        g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());

        // 顶栏
        int w = GameScreen.getScreenWidth();
        int top = Layout.lineHeight;
        Draw.drawPanel(0, 0, w, top, ImageStore.menuBlank, 0, 0,
                ImageStore.menuBlank.getWidth(), ImageStore.menuBlank.getHeight(), g);
        g.setColor(0x090909);
        g.drawString(title, 7, 2, 20);

        int y = top;
        int bodyH = GameScreen.getScreenHeight() - y - (ImageStore.menuWord2.getHeight() + 6);
        Draw.drawPanel(0, y, w, bodyH, ImageStore.messageBlank, 0, 0,
                ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);

        boolean recordButtons = false;
        // Sized fieldLabels.length for the value rows plus 10 for the keypad tiles. This matches
        // the index mapping in handlePointer.
        if (controller.netButtons == null && GameScreen.hasPointerEvents) {
            controller.netButtons = new int[fieldLabels.length + 10][4];
            recordButtons = true;
        }

        // Own-account layout: label and value rows alternate every 17 pixels and value boxes are
        // lineHeight − 3 tall. The loop index i equals fieldIndex on the focused value row.
        if (kinds[cursor] <= 30
            && controller.battle.statusText.equals("Результат этой учетной записи")) {
            // -------- 本账户：字段界面（较高的输入框）--------
            int lineY = y + 8;
            for (int i = 0; i < (fieldLabels.length << 1); i++) {
                g.setColor(0x000000);
                if (i % 2 == 0) {
                    // 偶数行：字段标签
                    g.drawString(fieldLabels[i / 2], 22, lineY, 20);
                } else {
                    // 奇数行：输入框外观
                    Draw.drawHighlight(22, lineY, w - 32, Layout.lineHeight - 3, g);
                    if (recordButtons) {
                        controller.netButtons[i / 2][0] = 22;
                        controller.netButtons[i / 2][1] = lineY;
                        controller.netButtons[i / 2][2] = w - 32;
                        controller.netButtons[i / 2][3] = Layout.lineHeight - 3;
                    }
                    g.setColor(0x000000);
                    if (i == 1)      g.drawString(cardNumber.trim(), 24, lineY, 20);
                    else if (i == 3) g.drawString(password.trim(), 24, lineY, 20);
                    else if (i == 5) g.drawString(amount.trim(), 24, lineY, 20);
                }

                // 当前选中输入框的高亮与闪烁光标
                if (i == fieldIndex) {
                    Draw.drawPointer(6, lineY, g);
                    g.setColor(0x000000);
                    // On every fourth frame the focused card or password row is redrawn with a
                    // trailing bar. The denomination row never gets a bar because it takes no
                    // typing.
                    if (GameScreen.frame % 4 == 0) {
                        if      (fieldIndex == 1) g.drawString(cardNumber.trim() + "|", 24, lineY, 20);
                        else if (fieldIndex == 3) g.drawString(password.trim() + "|", 24, lineY, 20);
                    }
                }
                lineY += 17;
            }

            // 提示说明（红色）
            g.setColor(0xff0000);
            lineY += 5;
            for (int j = 0; j < notes.length; j++) {
                g.drawString(notes[j], 7, lineY + j * 17 + 5, 20);
            }

            // 面额字段聚焦时绘制标记
            if (fieldIndex == 5) Draw.drawBarIcon(GameScreen.getScreenWidth() / 2, 3, 17, g);

        } else if (kinds[cursor] <= 30
                   && controller.battle.statusText.equals("Результаты для других")) {
            // -------- 他人账户：字段界面（较矮的输入框）--------
            int lineY = y + 6;
            // Other-account layout uses 15-pixel rows and boxes lineHeight − 5 tall for four
            // fields. Value rows 1, 3, 5 and 7 show account, card, password and denomination.
            for (int i = 0; i < (fieldLabels.length << 1); i++) {
                g.setColor(0x000000);
                if (i % 2 == 0) {
                    g.drawString(fieldLabels[i / 2], 22, lineY, 20);
                } else {
                    Draw.drawHighlight(22, lineY, w - 32, Layout.lineHeight - 5, g);
                    if (recordButtons) {
                        controller.netButtons[i / 2][0] = 22;
                        controller.netButtons[i / 2][1] = lineY;
                        controller.netButtons[i / 2][2] = w - 32;
                        controller.netButtons[i / 2][3] = Layout.lineHeight - 5;
                    }
                    g.setColor(0x000000);
                    if      (i == 1) g.drawString(accountNumber.trim(), 24, lineY, 20);
                    else if (i == 3) g.drawString(cardNumber.trim(), 24, lineY, 20);
                    else if (i == 5) g.drawString(password.trim(), 24, lineY, 20);
                    else if (i == 7) g.drawString(amount.trim(), 24, lineY, 20);
                }

                if (i == fieldIndex) {
                    Draw.drawPointer(6, lineY, g);
                    g.setColor(0x000000);
                    if (GameScreen.frame % 4 == 0) {
                        if      (fieldIndex == 1) g.drawString(accountNumber.trim() + "|", 24, lineY, 20);
                        else if (fieldIndex == 3) g.drawString(cardNumber.trim() + "|", 24, lineY, 20);
                        else if (fieldIndex == 5) g.drawString(password.trim() + "|", 24, lineY, 20);
                    }
                }
                lineY += 15;
            }
            g.setColor(0xff0000);
            // Here the notes begin 5 pixels above the running offset, where the own-account layout
            // starts them 5 pixels below.
            lineY -= 5;
            for (int j = 0; j < notes.length; j++) {
                g.drawString(notes[j], 7, lineY + j * 17 + 5, 20);
            }
            // The icon marks the rows where confirm opens something: row 1 opens the account input
            // form and row 7 opens the popup.
            if (fieldIndex == 1 || fieldIndex == 7) {
                Draw.drawBarIcon(GameScreen.getScreenWidth() / 2, 3, 17, g);
            }
        }

        // 触控平台：底部绘制数字键盘（十个数字图块）
        if (GameScreen.hasPointerEvents) {
            // The keypad panel is 150 pixels wide and 27 tall, centred horizontally, 5 pixels
            // above the soft key band. Tile i is drawn at sx + 14i + 5, so the ten 11-pixel tiles
            // end at 5 + 9 × 14 + 11 = 142, inside the width.
            int rowW = 150;
            int sx = (GameScreen.getScreenWidth() - rowW) >> 1;
            int sy = GameScreen.getScreenHeight()
                     - ImageStore.menuWord2.getHeight() - 6 - 5 - 27;

            Draw.drawPanel(sx, sy, rowW, 27, ImageStore.menuBlank, 0, 0,
                    ImageStore.menuBlank.getWidth(), ImageStore.menuBlank.getHeight(), g);

            for (int i = 0; i < 10; i++) {
                int dx = sx + i * 3 + i * 11 + 5;
                Draw.drawRegion(dx, sy + 5, damageIcon, i * 11, 0, 11, 16, g);
                if (recordButtons) {
                    // Keypad boxes fill the last ten slots, fieldLabels.length + i, after the
                    // field rows.
                    controller.netButtons[i + fieldLabels.length][0] = sx + i * 3 + i * 11 + 5;
                    controller.netButtons[i + fieldLabels.length][1] = sy + 5;
                    controller.netButtons[i + fieldLabels.length][2] = 11;
                    controller.netButtons[i + fieldLabels.length][3] = 16;
                }
            }
        }

        // 软键文案
        Draw.drawSoftKeys("Результаты", "Назад", g);

        // 弹窗与遮罩
        if (showingPopup) paintOptions(g);
        // The wait overlay is drawn last so it covers the popup too.
        if (BattleController.awaitingReply) Draw.drawWaiting(null, g);
    }

    // ===== 绘制：选项弹窗（面额）=====
    private void paintOptions(Graphics g) {
        // The popup is 120 wide and 40 + 20n tall, centred on screen; 3 options on a 240×320
        // screen give height 100 at (60, 110). The rows inside step by 19, not 20.
        int w = 120;
        int h = 40 + options.length * 20;
        int ox = (GameScreen.getScreenWidth()  - w) / 2;
        int oy = (GameScreen.getScreenHeight() - h) / 2;

        Draw.drawPanel(ox, oy, w, h, ImageStore.messageBlank2, 0, 0,
                ImageStore.messageBlank2.getWidth(), ImageStore.messageBlank2.getHeight(), g);

        boolean recordBounds = false;
        // Bounds are recorded only while optionBounds is null, which is the first paint after each
        // close. They follow the popup's position at that moment.
        if (optionBounds == null && GameScreen.hasPointerEvents) {
            optionBounds = new int[options.length + 2][4];
            recordBounds = true;
        }

        int lineY = oy + 12;
        for (int i = 0; i < options.length; i++) {
            if (checked[i]) {
                // 显示单选选中图标
                Draw.drawRegion(ox + 6 + 16, lineY, radioOn, 0, 0,
                        radioOn.getWidth(), radioOn.getHeight(), g);
            } else {
                // 显示未选中图标
                Draw.drawRegion(ox + 6 + 16, lineY, controller.battle.icon, 0, 0,
                        controller.battle.icon.getWidth(), controller.battle.icon.getHeight(), g);
            }
            g.setColor(0x000000);
            g.drawString(options[i], ox + 6 + 16 + 20, lineY, 20);

            if (recordBounds) {
                optionBounds[i][0] = ox + 6 + 16; // x
                optionBounds[i][1] = lineY;       // y
                // The hit width is the radio image width plus the option text width, measured from
                // the radio's left edge.
                optionBounds[i][2] = radioOn.getWidth() + Layout.font.stringWidth(options[i]); // w
                optionBounds[i][3] = Layout.lineHeight; // h
            }
            if (i == optionIndex) Draw.drawPointer(ox + 6, lineY, g);
            lineY += 19;
        }

        // 确定/取消按钮
        g.setColor(0x143bff);
        lineY += 10;
        g.drawString("OK", ox + 10, lineY, 20);
        // In MIDP Graphics, anchor 20 is TOP|LEFT and 24 is TOP|RIGHT. The cancel label is
        // therefore right-aligned at ox + w − 10, and its hit box starts at that edge minus the
        // label's width.
        g.drawString("Отмена", ox + w - 10, lineY, 24);

        if (recordBounds) {
            optionBounds[options.length][0] = ox + 10; // OK
            optionBounds[options.length][1] = lineY;
            optionBounds[options.length][2] = Layout.font.stringWidth("OK");
            optionBounds[options.length][3] = Layout.lineHeight;

            optionBounds[options.length + 1][0] = ox + w - 10 - Layout.font.stringWidth("Отмена");
            optionBounds[options.length + 1][1] = lineY;
            optionBounds[options.length + 1][2] = Layout.font.stringWidth("Отмена");
            optionBounds[options.length + 1][3] = Layout.lineHeight;
        }
    }
}
