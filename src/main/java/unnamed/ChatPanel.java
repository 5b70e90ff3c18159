package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;

/**
 * The in-game chat panel.
 *
 * Owns the per-channel message vectors for the tab strip:
 *   0 all, 1 recent, 2 whisper, 3 team, 4 help, 5 system.
 */
public final class ChatPanel {

    /* ---- tab state ---- */
    private int currentTab = 0;
    private String[] tabNames = null;
    private Vector[] tabMessages = null;
    /**
     * Index of the selected line within the current tab's vector.
     */
    private int selectedIndex;
    /**
     * Screen slot (0..visibleRows-1) where the selected line is drawn.
     */
    private int scrollOffset;
    private int visibleRows = -1;

    /* ---- input-vs-refresh timing ---- */
    private long lastInputTime = 0L;
    /** Prefix put before each channel's messages. */
    private static String[] channelPrefixes = {
        "[\u041c\u0438\u0440]",                  // [Мир]
        "[\u0417\u0430\u043a\u0440\u044b\u0442\u044c \u0427\u0430\u0442]", // [Закрыть Чат]
        "[Whisper]", "[\u041a\u043e\u043c\u0430\u043d\u0434\u0430 ]",       // [Команда ]
        "[\u041a\u043b\u0430\u043d]", "[\u0421\u0438\u0441\u0442\u0435\u043c\u0430]"
    };

    /**
     * Action menu shown for the selected chat line.
     */
    private static final String[] contextMenuItems = {
        "(1) \u043b\u0438\u0447\u043d\u043e\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435",
        "(2) \u043a\u0430\u043d\u0430\u043b\u044b, \u0447\u0442\u043e\u0431\u044b \u0433\u043e\u0432\u043e\u0440\u0438\u0442\u044c",
        "(3) \u041f\u0440\u043e\u0441\u043c\u043e\u0442\u0440 \u044d\u0442\u043e\u0433\u043e \u0447\u0435\u043b\u043e\u0432\u0435\u043a\u0430",
        "(4) \u043f\u0440\u0438\u0433\u043b\u0430\u0448\u0435\u043d\u0438\u0435 \u0432 \u043a\u043e\u043c\u0430\u043d\u0434\u0443 \u0432\u0432\u0435\u0440\u0445",
        "(5) \u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0432 \u0434\u0440\u0443\u0437\u044c\u044f",
        "(6) \u0434\u043b\u044f \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438 \u044d\u043b\u0435\u043a\u0442\u0440\u043e\u043d\u043d\u043e\u0439 \u043f\u043e\u0447\u0442\u044b",
        "(7) \u0411\u044b\u0441\u0442\u0440\u0430\u044f \u0440\u0435\u0447\u044c",
        "(8) \u044d\u043a\u0440\u0430\u043d\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435 \u044d\u0442\u043e\u0433\u043e \u0447\u0435\u043b\u043e\u0432\u0435\u043a\u0430"
    };

    /** Quick-speech lines; the first three characters are the list number. */
    private final String[] tutorialLines = {
        "(1) \u041f\u0440\u0438\u0432\u0435\u0442, \u0432\u0441\u0435\u043c! \u042f \u043d\u043e\u0432\u0438\u0447\u043e\u043a, \u0438 \u043f\u0440\u0435\u0434\u043b\u0430\u0433\u0430\u0435\u0442 \u0431\u043e\u043b\u044c\u0448\u0435 \u0432\u043d\u0438\u043c\u0430\u043d\u0438\u044f!",      // Привет, всем! Я новичок, и предлагает больше внимания!
        "(2), \u0447\u0442\u043e\u0431\u044b \u0441\u043f\u0440\u0430\u0432\u0438\u0442\u0441\u044f \u0441 \u044d\u0442\u043e\u0439 \u0437\u0430\u0434\u0430\u0447\u0435\u0439 \u043a\u043e\u043c\u0430\u043d\u0434\u0430 \u043f\u0440\u043e\u0441\u044c\u0431\u0430 \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u043c\u0435\u043d\u044f!",   // чтобы справится с этой задачей команда просьба добавить меня!
        "(3) \u042f \u0445\u043e\u0442\u0435\u043b \u0431\u044b, \u0447\u0442\u043e\u0431\u044b \u0443\u0447\u0435\u043d\u0438\u043a, \u0434\u0435\u043b\u0430\u0442\u044c \u0434\u043e\u0431\u0440\u043e \u043f\u043e\u0436\u0430\u043b\u043e\u0432\u0430\u0442\u044c \u0432 \u043c\u043e\u0439 \u0433\u043e\u0441\u043f\u043e\u0434\u0438\u043d \u0443\u0447\u0438\u0442\u0435\u043b\u044c!", // Я хотел бы, чтобы ученик, делать добро пожаловать в мой господин учитель!
        "(4) \u043f\u0440\u043e\u0447\u043d\u043e\u0441\u0442\u044c \u0436\u0435\u0441\u0442\u043a\u043e\u0439 \u0431\u0430\u043d\u0434\u044b, \u0434\u043e\u0431\u0440\u043e \u043f\u043e\u0436\u0430\u043b\u043e\u0432\u0430\u0442\u044c \u043a \u043d\u0430\u043c!",       // прочность жесткой банды, добро пожаловать к нам!
        "(5), \u043a\u043e\u0442\u043e\u0440\u044b\u0435 \u0434\u043e\u043b\u0436\u043d\u044b \u0431\u044b\u0442\u044c \u043f\u0440\u043e\u0432\u0435\u0434\u0435\u043d\u044b, \u0438 \u044f \u0438\u0434\u0435\u044f\u043c\u0438, \u043e\u043f\u044b\u0442\u043e\u043c \u0438, \u043d\u0435\u0441\u043c\u043e\u0442\u0440\u044f \u043d\u0430 \u0424\u043e\u043d\u0433 \u041c\u0430 \u043f\u0440\u0438\u0448\u0435\u043b!", // которые должны быть проведены, и я идеями, опытом и, несмотря на Фонг Ма пришел!
        "(6) \u041d\u0435 \u0437\u0430\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0442\u044c\u0441\u044f \u043d\u0430 \u041a\u043e\u0441\u0442\u0430-\u0420\u0438\u043a\u0438, \u041a\u043e\u0441\u0442\u0430-\u0420\u0438\u043a\u0438 \u043f\u0440\u043e\u0441\u0442\u043e \u043b\u0435\u0433\u0435\u043d\u0434\u0430!", // Не задерживаться на Коста-Рики, Коста-Рики просто легенда!
        "(7) \u041a\u0430\u0431\u043e-\u0438\u0433\u0440\u0430 \u043d\u0435 \u0438\u0433\u0440\u0430, \u044d\u0442\u043e \u043e\u0434\u0438\u043d\u043e\u043a\u0438\u0439!",                                                           // Кабо-игра не игра, это одинокий!
        "(8) \u044f \u043a\u043e\u043f\u0430\u0442\u044c \u043c\u044f\u0442\u043b\u0438\u043a, \u0432\u044b \u043a\u043e\u0433\u0434\u0430 \u0434\u0435\u043d\u044c!",                                                          // я копать мятлик, вы когда день!
        "(9) \u0412 \u044d\u0442\u043e\u043c \u0433\u043e\u0434\u0443, \u0434\u0430\u0436\u0435 \u043c\u043e\u0440\u043a\u043e\u0432\u044c \u0438 \u043d\u0430\u0434\u0435\u0436\u043d\u044b \u0432!",                                                          // В этом году, даже морковь и надежны в!
        "(0) Off My X, \u0438 \u044f \u0438\u0433\u0440\u0430\u043b \u0438\u0437 \u0441\u043e\u0435\u0432\u043e\u0433\u043e \u0441\u043e\u0443\u0441\u0430!"                                                    // Off My X, и я играл из соевого соуса!
    };

    public ChatPanel() {
        // There are six tabs. The index is the channel number, and it also indexes channelPrefixes
        // and tabNames.
        tabMessages = new Vector[6];
        tabMessages[0] = new Vector();
        tabMessages[1] = new Vector();
        tabMessages[2] = new Vector();
        tabMessages[3] = new Vector();
        tabMessages[4] = new Vector();
        tabMessages[5] = new Vector();
        // Integer division gives the number of whole rows that fit. Example: height 320, menuWord2
        // height 20, rowHeight 20: (320-20-6-20-15)/20 = 12.
        visibleRows = (GameScreen.getScreenHeight() - ImageStore.menuWord2.getHeight() - 6 - Layout.lineHeight - 15) / Layout.lineHeight;
        int tabWidth = GameScreen.getScreenWidth() / 6;
        // Each tab gets a sixth of the screen width. If that is narrower than this label, the
        // short label set is used.
        if (tabWidth < Layout.font.stringWidth("\u0421\u0438\u0441\u0442\u0435\u043c\u0430")) { // Система
            // short tab labels
            tabNames = new String[]{
                "\u0412\u0441\u0435\u043e\u0431\u044a\u0435\u043c\u043b\u044e\u0449\u0430\u044f", // Всеобъемлющая
                "\u0417\u0430\u043a\u0440\u044b\u0442\u044c",   // Закрыть
                "\u0427\u0430\u0441\u0442\u043d\u044b\u0435",   // Частные
                "\u041a\u043e\u043c\u0430\u043d\u0434\u0430",    // Команда
                "\u041f\u043e\u043c\u043e\u0449\u044c",       // Помощь
                "\u0414\u0435\u043f\u0430\u0440\u0442\u0430\u043c\u0435\u043d\u0442" // Департамент
            };
        } else {
            tabNames = new String[]{
                "\u0412\u0441\u0435\u043e\u0431\u044a\u0435\u043c\u043b\u044e\u0449\u0430\u044f", // Всеобъемлющая
                "\u041f\u043e\u0441\u043b\u0435\u0434\u043d\u0438\u0445 \u0447\u0430\u0442\u043e\u0432", // Последних чатов
                "Whisper",
                "\u041a\u043e\u043c\u0430\u043d\u0434\u0430 \u0447\u0430\u0442\u0435",  // Команда чате
                "\u041f\u043e\u043c\u043e\u0449\u044c \u0447\u0430\u0442\u0435",      // Помощь чате
                "\u0421\u0438\u0441\u0442\u0435\u043c\u0430"                // Система
            };
        }
    }

    /**
     * Discards every stored chat message in all tabs.
     */
    public final void clearAllMessages() {
        // Only the vectors are emptied. selectedIndex and scrollOffset keep their values until the
        // next clampSelection.
        for (int tab = 0; tab < tabMessages.length; ++tab) {
            tabMessages[tab].removeAllElements();
        }
    }

    /**
     * Returns true if more than eight seconds have passed since the last recorded input
     */
    private boolean isInputTimedOut() {
        // lastInputTime starts at 0, so the panel counts as idle until the first key that records
        // input.
        if (System.currentTimeMillis() - lastInputTime > 8000) {
            return true;
        }
        return false;
    }

    /**
     * Moves the selection to the newest line and switches to the chat screen state.
     */
    public final void activate() {
        // The selection is reset before the state change, so the screen opens on the newest line.
        clampSelection();
        GameScreen.getInstance().changeState((byte) 38);
    }

    /**
     * Net call: deserialize the message batch for one channel out of an incoming packet.
     * Each entry is read as {long userId, String sender, String message}; system messages
     * (channel 5) carry no id and are displayed under the id 0.
     */
    public final void readMessages(int channel, Packet packet) {
        long id;
        // The entry count is a short, so a batch holds at most 32767 entries; zero or a negative
        // count adds nothing. Fields are read in packet order, so the id, sender and message reads
        // must not be reordered.
        int count = packet.readShort();
        for (int n = 0; n < count; ++n) {
            // Channel 5 entries carry no id field, so nothing is read for it here. Reading a long
            // anyway would shift every later field in the batch. Such lines are stored under id 0.
            id = (channel == 5 ? 0 : packet.readLong());
            String sender = packet.readString();
            String display = null;
            if (sender != null && sender.length() > 0) {
                // The message string is read inside this expression, exactly once per entry in
                // either branch. The line reads "prefix[sender]:message"; sendTemplate builds its
                // local echo in the same shape.
                display = new StringBuffer(String.valueOf(channelPrefixes[channel])).append("[").append(sender).append("]:").append(packet.readString()).toString();
            } else {
                // A null or empty sender drops the bracketed name, giving "prefix:message".
                display = new StringBuffer(String.valueOf(channelPrefixes[channel])).append(":").append(packet.readString()).toString();
            }
            addMessage(id, sender, display, channel);
        }
    }

    // ---- Net handlers: send-result error codes.
    public static void showSendError(Packet packet) {
        GameScreen screen = GameScreen.getInstance();
        switch (packet.readByte()) {
            // Code 1 means success, so no message box is shown.
            case 1: { // no error
                return;
            }
            case 2: {
                screen.messageBox.show("\u0421\u0431\u043e\u0439 \u043f\u0440\u0438 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0435", "\u041e\u043d\u0438 \u043d\u0435 \u0432 \u0441\u0435\u0442\u0438.", (byte) 11); // Сбой при отправке / Они не в сети.
                return;
            }
            case 3: {
                screen.messageBox.show("\u0421\u0431\u043e\u0439 \u043f\u0440\u0438 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0435", "\u0412\u044b \u043d\u0435 \u0434\u043e\u043b\u0436\u043d\u044b \u043f\u0440\u0438\u0441\u043e\u0435\u0434\u0438\u043d\u0438\u0442\u044c\u0441\u044f \u043a \u043b\u044e\u0431\u043e\u0439 \u043a\u043e\u043c\u0430\u043d\u0434\u0435.", (byte) 11); // Сбой при отправке / Вы не должны присоединиться к любой команде.
                return;
            }
            case 4: {
                screen.messageBox.show("\u0421\u0431\u043e\u0439 \u043f\u0440\u0438 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0435", "\u0412\u044b \u043d\u0435 \u0434\u043e\u043b\u0436\u043d\u044b \u0432\u0441\u0442\u0443\u043f\u0430\u0442\u044c \u043d\u0438 \u0432 \u043a\u0430\u043a\u0443\u044e \u0431\u0430\u043d\u0434\u0443.", (byte) 11); // Сбой при отправке / Вы не должны вступать ни в какую банду.
                return;
            }
            default: { // unknown result code
                return;
            }
        }
    }

    // ---- Net handlers: shield result codes.
    public static void showShieldError(Packet packet) {
        GameScreen screen = GameScreen.getInstance();
        switch (packet.readByte()) {
            case 0: {
                screen.messageBox.show(null, "Shield \u0438\u0433\u0440\u043e\u043a\u0438 \u043d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c: \u0440\u043e\u043b\u044c \u043d\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442.", (byte) 11); // Shield игроки не удалось: роль не существует.
                return;
            }
            case 1: {
                screen.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u0412\u044b \u0431\u044b\u043b\u0438 \u043e\u0441\u0443\u0449\u0435\u0441\u0442\u0432\u043b\u0435\u043d\u044b \u044d\u0442\u0438\u043c \u043b\u0438\u0446\u043e\u043c \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u0438 \u0449\u0438\u0442\u0430.", (byte) 11); // Теплые советы / Вы были осуществлены этим лицом операции щита.
                return;
            }
            case 2: {
                screen.messageBox.show("Shield \u0443\u0441\u043f\u0435\u0445\u0430", "\u0412\u044b \u0434\u043e\u0431\u0430\u0432\u0438\u043b\u0438 \u044d\u0442\u043e\u0433\u043e \u0447\u0435\u043b\u043e\u0432\u0435\u043a\u0430 \u0432 \u0447\u0435\u0440\u043d\u044b\u0439 \u0441\u043f\u0438\u0441\u043e\u043a!", (byte) 11); // Shield успеха / Вы добавили этого человека в черный список!
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Key -7 switches to state 30; the soft keys open the action menu; Left/Right cycle tabs;
     * Up/Down move the row selection; 0 opens the chat input for the current tab
     * (or a whisper to the selected sender on the whisper tab).
     */
    public final void handleKey(int key) {
        // While a reply is awaited (set by the view action in runMenuAction), keys are ignored.
        if (BattleController.awaitingReply) {
            return;
        }
        GameScreen screen = GameScreen.getInstance();
        switch (key) {
            case -7: {
                screen.changeState((byte) 30);
                return;
            }
            case -6:
            case -5: {
                screen.overlay.show(contextMenuItems, (byte) 9, false, true);
                // Opening the menu counts as input, which delays trimming and the jump to the
                // newest line.
                lastInputTime = System.currentTimeMillis();
                return;
            }
            case -4: {
                // Tabs wrap around; Left adds length-1 rather than subtracting, so 0 goes to 5
                // without a negative remainder.
                currentTab = (currentTab + 1) % tabNames.length;
                clampSelection();
                return;
            }
            case -3: {
                currentTab = (currentTab + tabNames.length - 1) % tabNames.length;
                clampSelection();
                return;
            }
            case -2: {
                lastInputTime = System.currentTimeMillis();
                if (selectedIndex < tabMessages[currentTab].size() - 1) {
                    ++selectedIndex;
                    // The slot moves down until the last visible row. After that the selection
                    // keeps advancing and the list scrolls under it.
                    if (scrollOffset < visibleRows - 1) {
                        ++scrollOffset;
                        return;
                    }
                }
                break;
            }
            case -1: {
                lastInputTime = System.currentTimeMillis();
                if (selectedIndex > 0) {
                    --selectedIndex;
                    // The slot moves up until the top row. After that the list scrolls.
                    if (scrollOffset > 0) {
                        --scrollOffset;
                        return;
                    }
                }
                break;
            }
            case 48: {
                runMenuAction(1);
                break;
            }
        }
    }

    /**
     * Snaps the row selection to the last line of the current tab and adjusts the scroll
     * offset to match.
     */
    private void clampSelection() {
        // On an empty tab this gives -1, which is raised to 0. The menu actions therefore test
        // selectedIndex against size().
        selectedIndex = tabMessages[currentTab].size() - 1;
        selectedIndex = Math.max(0, selectedIndex);
        // The selected newest line goes in the lowest slot that fits. Example: 30 lines with 12
        // visible rows gives selectedIndex 29, slot 11.
        scrollOffset = Math.min(selectedIndex, visibleRows - 1);
    }

    /**
     * Renders the tab strip, the row scroll-bar, and the visible message rows, delegating
     * each row to drawMessage.
     */
    public final void paint(Graphics graphics) {
        GameScreen screen = GameScreen.getInstance();
        graphics.setColor(0x5b7d83);
        graphics.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        int top = Layout.lineHeight;
        int width = GameScreen.getScreenWidth();
        int height = GameScreen.getScreenHeight() - ImageStore.menuWord2.getHeight() - 6 - top;
        boolean cacheTouch = false;
        // The hit rectangles are built once, on the first paint on a pointer device. The first
        // tabNames.length entries are tab headers and the rest are visibleRows row slots.
        // handlePointer depends on this layout.
        if (screen.netButtons == null && GameScreen.hasPointerEvents) {
            screen.netButtons = new int[visibleRows + tabNames.length][4];
            cacheTouch = true;
        }
        Draw.drawPanel(0, 0, width, Layout.lineHeight, ImageStore.menuBlank, 0, 0, ImageStore.menuBlank.getWidth(), ImageStore.menuBlank.getHeight(), graphics);
        int tabSpan = GameScreen.getScreenWidth() / tabNames.length;
        for (int tabIndex = 0; tabIndex < tabNames.length; ++tabIndex) {
            if (tabIndex == currentTab) {
                Draw.drawPanel(0 + tabSpan * tabIndex, 0, tabSpan, Layout.lineHeight, ImageStore.menuSelect, 0, 0, ImageStore.menuSelect.getWidth(), ImageStore.menuSelect.getHeight(), graphics);
                graphics.setColor(0xffffff);
                // Anchor 17 is HCENTER | TOP, so x is the centre of the tab slot.
                graphics.drawString(tabNames[tabIndex], 0 + tabSpan * tabIndex + (tabSpan >> 1), 2, 17);
            } else {
                graphics.setColor(0x143bff);
                graphics.drawString(tabNames[tabIndex], 0 + tabSpan * tabIndex + (tabSpan >> 1), 2, 17);
            }
            if (cacheTouch) {
                // A tab's hit rectangle covers only its centred label width, not the whole
                // tabSpan.
                screen.netButtons[tabIndex][0] = 0 + tabSpan * tabIndex + (tabSpan >> 1) - (Layout.font.stringWidth(tabNames[tabIndex]) >> 1);
                screen.netButtons[tabIndex][1] = 0;
                screen.netButtons[tabIndex][2] = Layout.font.stringWidth(tabNames[tabIndex]);
                screen.netButtons[tabIndex][3] = Layout.lineHeight;
            }
        }
        Draw.drawPanel(0, top, width, height, ImageStore.messageBlank4, 0, 0, ImageStore.messageBlank4.getWidth(), ImageStore.messageBlank4.getHeight(), graphics);
        Draw.drawSoftKeys("\u041c\u0435\u043d\u044e", "\u041d\u0430\u0437\u0430\u0434", graphics); // Меню / Назад
        Draw.drawBarIcon(width >> 1, 7, 17, graphics);
        int rowIndex = selectedIndex;
        int count = tabMessages[currentTab].size();
        if (count > 0) {
            GameScreen screen2;
            if ((screen2 = GameScreen.getInstance()).dpadRect == null && GameScreen.hasPointerEvents) {
                screen2.dpadRect = new int[]{width - 8, top + 8, 7, height - 16};
            }
            int trackHeight = height - 16;
            // This clamps the thumb position if the selection is past the end of the tab.
            if (rowIndex >= count) {
                rowIndex = count - 1;
            }
            graphics.setClip(width - 8, top + 8, 7, trackHeight);
            graphics.setColor(0);
            graphics.fillRect(width - 8, top + 8, 6, trackHeight - 1);
            graphics.setColor(6720917);
            graphics.drawRect(width - 8, top + 8, 6, trackHeight - 1);
            graphics.setColor(6720917);
            graphics.drawLine(width - 8, top + 8, width - 8, top + 8 + trackHeight - 1);
            graphics.drawLine(width - 8, top + 8 + trackHeight - 1, width - 8 + 6, top + 8 + trackHeight - 1);
            // The thumb sits inside the track border.
            int innerHeight = trackHeight - 2;
            int thumbHeight;
            // The thumb scales with the line count. Example: trackHeight 200 gives innerHeight
            // 198; 30 lines give a thumb of 6. With 300 lines it would be 0, so it is raised to 1.
            if ((thumbHeight = innerHeight / count) < 1) {
                thumbHeight = 1;
            }
            int thumbTop;
            // The last line pins the thumb to the bottom of the track; otherwise integer rounding
            // could leave a gap. Example: 30 lines, thumb 6, row 29 would sit at offset 174;
            // pinned, it sits at 198 - 6 = 192.
            if (rowIndex != count - 1) {
                thumbTop = top + 8 + 1 + thumbHeight * rowIndex;
            } else {
                thumbTop = top + 8 + 1 + innerHeight - thumbHeight;
            }
            graphics.setColor(6720917);
            graphics.drawLine(width - 7 + 1, thumbTop, width - 7 + 1, thumbTop + thumbHeight);
            graphics.setColor(6720917);
            graphics.drawLine(width - 7 + 2, thumbTop, width - 7 + 2, thumbTop + thumbHeight);
            graphics.setColor(6720917);
            graphics.drawLine(width - 7 + 3, thumbTop, width - 7 + 3, thumbTop + thumbHeight);
            graphics.setColor(0);
            graphics.drawRect(width - 7, thumbTop, 5, thumbHeight);
            // This restores the full-screen clip set for the scroll bar.
            graphics.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        }
        int firstRow;
        // scrollOffset is the selection's slot on screen, so the first drawn row is selectedIndex
        // minus that slot. Example: selectedIndex 29, scrollOffset 11 gives first row 18.
        if ((firstRow = selectedIndex - scrollOffset) < 0) {
            firstRow = 0;
        }
        // Rows start 10px below the tab strip.
        top += 10; // screen Y of the first message row
        if (cacheTouch) {
            for (int rowSlot = 0; rowSlot < visibleRows; ++rowSlot) {
                // Row slots start 6px in and are 2px shorter than a row, matching the selection
                // box drawn below.
                screen.netButtons[rowSlot + tabNames.length][0] = 6;
                screen.netButtons[rowSlot + tabNames.length][1] = top + Layout.lineHeight * rowSlot;
                screen.netButtons[rowSlot + tabNames.length][2] = width - 16;
                screen.netButtons[rowSlot + tabNames.length][3] = Layout.lineHeight - 2;
            }
        }
        // Draw the visible message rows, highlighting the selected one.
        int rowIndex2 = firstRow;
        // The loop stops at visibleRows lines or at the end of the tab, whichever comes first.
        while (rowIndex2 < firstRow + visibleRows && rowIndex2 < tabMessages[currentTab].size()) {
            int col4 = graphics.getColor();
            if (rowIndex2 == selectedIndex) {
                graphics.setColor(6720917);
                graphics.drawRect(5, top + 1, width - 14, Layout.lineHeight - 2);
                graphics.drawRect(4, top + 2, width - 13, Layout.lineHeight - 2);
                graphics.setColor(0);
                graphics.fillRect(6, top, width - 14, Layout.lineHeight - 2);
            }
            MailRecord mail = (MailRecord) tabMessages[currentTab].elementAt(rowIndex2);
            // The colour set here only shows on lines containing the 'μ' marker, because
            // drawMessage draws those char by char in the current graphics colour. Other lines use
            // the colour argument instead.
            if (rowIndex2 == firstRow || mail.text.indexOf(0x42f) >= 0 || mail.text.indexOf(0x3a8) <= 0) { // Я / Ψ
                graphics.setColor(colorForType(mail.type));
            } else {
                graphics.setColor(col4);
            }
            drawMessage(mail, 8, top, colorForType(mail.type), graphics);
            top += Layout.lineHeight;
            ++rowIndex2;
        }
    }

    /**
     * Maps a message/channel type to its display color.
     */
    private static int colorForType(int type) {
        switch (type) {
            case 0: return 0xe2a0a1;      // pink (all)
            case 1: return 0xffffff;      // white
            case 2: return 0xf54aff;      // magenta (whisper)
            case 3: return 0x6c87f9;      // blue (team)
            case 4: return 0x2aff00;      // green
            case 5: return 0xffff48;      // yellow (system)
            case 10: return 0xe02222;     // red
            // Type 11 takes its colour from the shared Layout palette.
            case 11: return Layout.colors[6];
            default: return 0xe02222;
        }
    }

    /**
     * Pointer: a tab header selects that tab; a message row moves the selection there
     * (by synthesized Up/Down presses) or, if it is already selected, opens the action menu;
     * button 1 acts like key 0.
     */
    public final void handlePointer(int x, int y) {
        if (BattleController.awaitingReply) {
            return;
        }
        GameScreen screen = GameScreen.getInstance();
        // Button 1 acts as key 48 (the '0' key), which opens chat input.
        if (Draw.inRect(x, y, Layout.buttons[1][0], Layout.buttons[1][1], Layout.buttons[1][2], Layout.buttons[1][3])) {
            handleKey(48);
            return;
        }
        for (int buttonIndex = 0; buttonIndex < screen.netButtons.length; ++buttonIndex) {
            if (Draw.inRect(x, y, screen.netButtons[buttonIndex][0], screen.netButtons[buttonIndex][1], screen.netButtons[buttonIndex][2], screen.netButtons[buttonIndex][3])) {
                // Tapping the tab that is already current does nothing and leaves the loop.
                if (buttonIndex < tabNames.length) {
                    if (currentTab != buttonIndex) {
                        currentTab = buttonIndex;
                        clampSelection();
                        return;
                    }
                } else {
                    // buttonIndex2 is the tapped on-screen slot. It is compared with scrollOffset,
                    // the selected line's slot.
                    int buttonIndex2 = buttonIndex - tabNames.length;
                    if (buttonIndex2 < scrollOffset) {
                        // Each synthesized Up press moves the selection one line. Example:
                        // selection in slot 5, tap on slot 2 gives three presses.
                        for (int scrollIndex = 0; scrollIndex < scrollOffset - buttonIndex2; ++scrollIndex) {
                            GameScreen.getInstance().keyPressed(-1);
                        }
                        return;
                    }
                    if (buttonIndex2 > scrollOffset) {
                        for (int scrollIndex2 = 0; scrollIndex2 < buttonIndex2 - scrollOffset; ++scrollIndex2) {
                            GameScreen.getInstance().keyPressed(-2);
                        }
                        return;
                    }
                    // A tap on the already-selected slot sends key -6, which handleKey maps to the
                    // action menu.
                    if (selectedIndex < tabMessages[currentTab].size()) {
                        GameScreen.getInstance().keyPressed(-6);
                        return;
                    }
                }
                break;
            }
        }
    }

    /**
     * Passes {@code text} to the battle log, wraps it to the screen width and builds a
     * MailRecord per non-empty line (sender id, sender, text, type).
     *
     * Each record is added to its channel's tab (unless the channel is 0) and to tab 0 (all).
     * Before adding, a channel tab holding more than 50 lines is cut back to 50 when it holds
     * more than 100, or when input has been idle for 8s and the overlay is hidden; tab 0 is
     * cut the same way with thresholds of 100/150.
     * After insertion, the selection jumps to the newest line under the same idle condition.
     */
    public final void addMessage(long id, String sender, String text, int channel) {
        GameScreen.getInstance().battle.addMessage(colorForType(channel), text);
        String[] rendered;
        int lineCount = (rendered = Draw.wrapText(text, GameScreen.getScreenWidth() - 16, Layout.font)).length;
        for (int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
            // Wrapped lines that are null or empty are skipped. Text that wraps to nothing still
            // reaches the battle log but adds no record.
            if (rendered[lineIndex] != null && rendered[lineIndex].length() > 0) {
                MailRecord record = new MailRecord();
                // The expiry field holds the sender's id. runMenuAction compares it with the
                // player's id and sends it as the target of its requests.
                record.expiry = id;
                record.sender = sender;
                record.text = rendered[lineIndex];
                record.type = (byte) channel;
                // Records for channel 0 are added only here below, so they don't appear twice in
                // tab 0.
                if (channel != 0) {
                    // The channel tab is trimmed back to its 50 newest lines once it passes 50,
                    // but only if it is over 100 or input has been idle 8s with the overlay
                    // hidden. Removing from the front shifts which line selectedIndex points at,
                    // so while the user is active the tab may grow up to the hard cap of 100
                    // first. Example: at 101 lines, 51 are dropped and the new record makes 51.
                    if (tabMessages[channel].size() > 50 && (tabMessages[channel].size() > 100 || isInputTimedOut() && !GameScreen.getInstance().overlay.isVisible())) {
                        // get rid of overflow if we can
                        int dropCount = tabMessages[channel].size() - 50;
                        for (int dropIndex = 0; dropIndex < dropCount; ++dropIndex) {
                            tabMessages[channel].removeElementAt(0);
                        }
                    }
                    tabMessages[channel].addElement(record);
                }
                // Tab 0 follows the same rule with a floor of 100 and a hard cap of 150. It holds
                // the same record objects as the channel tabs, so trimming one tab leaves the
                // other intact.
                if (tabMessages[0].size() > 100 && (tabMessages[0].size() > 150 || isInputTimedOut() && !GameScreen.getInstance().overlay.isVisible())) {
                    int dropCount = tabMessages[0].size() - 100;
                    for (int dropIndex2 = 0; dropIndex2 < dropCount; ++dropIndex2) {
                        tabMessages[0].removeElementAt(0);
                    }
                }
                tabMessages[0].addElement(record);
            }
        }
        // The selection only jumps to the newest line when idle and the overlay is hidden, so a
        // line the user is browsing or acting on stays selected.
        if (isInputTimedOut() && !GameScreen.getInstance().overlay.isVisible()) {
            clampSelection();
        }
    }

    /**
     * Performs the chosen action-menu entry on the selected message.
     */
    public final void runMenuAction(int action) {
        GameScreen screen = GameScreen.getInstance();
        switch (action) {
            case 0: {
                // This only triggers when the tab is empty, since clampSelection keeps
                // selectedIndex in range otherwise.
                if (selectedIndex >= tabMessages[currentTab].size()) {
                    screen.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0447\u0430\u0441\u0442\u043d\u044b\u0439 \u043e\u0431\u044a\u0435\u043a\u0442 \u0427\u0430\u0442.", (byte) 11); // Теплые советы / Пожалуйста, выберите частный объект Чат.
                    return;
                }
                MailRecord record;
                // Lines sent by the player carry the player's id, so self-whispers are refused.
                if ((record = (MailRecord) tabMessages[currentTab].elementAt(selectedIndex)).expiry == screen.player.id) {
                    screen.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u0412\u044b \u043d\u0435 \u043c\u043e\u0436\u0435\u0442\u0435 \u0448\u0435\u043f\u043e\u0442\u043e\u043c \u0441 \u0441\u0430\u043c\u0438\u043c \u0441\u043e\u0431\u043e\u0439.", (byte) 11); // Теплые советы / Вы не можете шепотом с самим собой.
                    return;
                }
                // The input form args are the whisper channel 2, the target id as a decimal
                // string, and the target name.
                String[] args = {Integer.toString((int) (byte) 2), String.valueOf(record.expiry), record.sender};
                screen.game.ui.configure("\u0420\u0435\u0436\u0438\u043c \u0447\u0430\u0442\u0430", (byte) 8, args);
                return;
            }
            case 1: {
                // On the whisper tab, key 0 starts a whisper to the selected line's sender instead
                // of a channel message.
                if (currentTab == 2) {
                    runMenuAction(0);
                    return;
                }
                // Only the channel is set; the target id and name stay null for non-whisper chat.
                String[] args = new String[3];
                args[0] = Integer.toString((int) currentTab);
                screen.game.ui.configure("\u0420\u0435\u0436\u0438\u043c \u0447\u0430\u0442\u0430", (byte) 8, args);
                return;
            }
            case 2: {
                if (selectedIndex >= tabMessages[currentTab].size()) {
                    screen.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u041f\u0440\u043e\u0441\u043c\u043e\u0442\u0440 \u043e\u0431\u044a\u0435\u043a\u0442\u043e\u0432.", (byte) 11);
                    return;
                }
                MailRecord record = (MailRecord) tabMessages[currentTab].elementAt(selectedIndex);
                Packet packet;
                (packet = GameController.newPacket(10443)).writeLong(record.expiry);
                screen.game.send(packet);
                screen.changeState((byte) 48);
                // This blocks handleKey and handlePointer in this panel until the flag is cleared
                // elsewhere.
                BattleController.awaitingReply = true;
                return;
            }
            case 3: {
                if (selectedIndex >= tabMessages[currentTab].size()) {
                    screen.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043f\u0440\u0438\u0433\u043b\u0430\u0448\u0435\u043d\u0438\u0435 \u043e\u0431\u044a\u0435\u043a\u0442.", (byte) 11);
                    return;
                }
                MailRecord record;
                if ((record = (MailRecord) tabMessages[currentTab].elementAt(selectedIndex)).expiry == screen.player.id) {
                    screen.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u0412\u044b \u043d\u0435 \u043c\u043e\u0436\u0435\u0442\u0435 \u043e\u043f\u0440\u0435\u0434\u0435\u043b\u0438\u0442\u044c\u0441\u044f \u0441\u043e \u0441\u0432\u043e\u0435\u0439 \u043a\u043e\u043c\u0430\u043d\u0434\u043e\u0439.", (byte) 11); // Теплые советы / Вы не можете определиться со своей командой.
                    return;
                }
                Packet packet;
                (packet = GameController.newPacket(10426)).writeLong(record.expiry);
                screen.game.send(packet);
                return;
            }
            case 4: {
                if (selectedIndex >= tabMessages[currentTab].size()) {
                    screen.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u043e\u0431\u044a\u0435\u043a\u0442.", (byte) 11); // Добавить объект.
                    return;
                }
                MailRecord record;
                if ((record = (MailRecord) tabMessages[currentTab].elementAt(selectedIndex)).expiry == screen.player.id) {
                    screen.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u0412\u044b \u043d\u0435 \u043c\u043e\u0436\u0435\u0442\u0435 \u0434\u043e\u0431\u0430\u0432\u043b\u044f\u0442\u044c \u0441\u0435\u0431\u044f \u0432 \u043a\u0430\u0447\u0435\u0441\u0442\u0432\u0435 \u0434\u0440\u0443\u0437\u0435\u0439.", (byte) 11); // Теплые советы / Вы не можете добавлять себя в качестве друзей.
                    return;
                }
                Packet packet;
                (packet = GameController.newPacket(10417)).writeByte((byte) 1);
                packet.writeString(record.sender);
                screen.game.send(packet);
                return;
            }
            case 5: {
                // Mail is refused while the battle has a saved state; this check comes before the
                // selection check.
                if (screen.battle.hasSavedState()) {
                    screen.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u0421\u043a\u0430\u0437\u043a\u0438 \u043d\u0435 \u0440\u0430\u0437\u0440\u0435\u0448\u0430\u0435\u0442\u0441\u044f \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c \u044d\u0442\u0443 \u0444\u0443\u043d\u043a\u0446\u0438\u044e!", (byte) 11); // Сказки не разрешается использовать эту функцию!
                    return;
                }
                if (selectedIndex >= tabMessages[currentTab].size()) {
                    screen.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043e\u0431\u044a\u0435\u043a\u0442 \u043f\u043e\u0447\u0442\u043e\u0432\u043e\u0433\u043e \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f.", (byte) 11); // объект почтового сообщения.
                    return;
                }
                MailRecord record;
                if ((record = (MailRecord) tabMessages[currentTab].elementAt(selectedIndex)).expiry == screen.player.id) {
                    screen.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u0412\u044b \u043d\u0435 \u043c\u043e\u0436\u0435\u0442\u0435 \u0434\u0430\u0442\u044c \u0432\u0430\u0448\u0443 \u044d\u043b\u0435\u043a\u0442\u0440\u043e\u043d\u043d\u0443\u044e \u043f\u043e\u0447\u0442\u0443.", (byte) 11); // Теплые советы / Вы не можете дать вашу электронную почту.
                    return;
                }
                String[] parts = new String[3];
                parts[0] = record.sender;
                // Tabs 5 and above match no case and leave parts[1] null.
                switch (currentTab) {
                    case 0:
                    case 1:
                    case 2: {
                        parts[1] = new StringBuffer("\u041f\u043e\u0441\u0442\u0443\u043f\u0438\u043b\u043e").append(screen.player.name).append("\u041f\u0438\u0441\u044c\u043c\u0430").toString(); // Поступило / Письма
                        break;
                    }
                    case 3: {
                        parts[1] = "\u0427\u043b\u0435\u043d\u044b \u043a\u043e\u043c\u0430\u043d\u0434\u044b \u043f\u043e\u043b\u0443\u0447\u0438\u043b\u0438 \u043f\u0438\u0441\u044c\u043c\u043e \u043e\u0442"; // Члены команды получили письмо от
                        break;
                    }
                    case 4: {
                        parts[1] = "\u041f\u043e\u043b\u0443\u0447\u0438\u043b \u043f\u0438\u0441\u044c\u043c\u043e \u043e\u0442 \u0431\u0430\u043d\u0434\u044b"; // Получил письмо от банды
                        break;
                    }
                }
                // The receiver's id is passed as a decimal string.
                parts[2] = Long.toString(record.expiry);
                screen.getMailScreen().initCompose(parts);
                screen.changeState((byte) 51);
                return;
            }
            case 6: {
                // The quick-speech list opens in overlay mode 12.
                screen.overlay.show(tutorialLines, (byte) 12, false, false);
                return;
            }
            case 7: {
                if (selectedIndex >= tabMessages[currentTab].size()) {
                    screen.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043c\u0430\u0441\u043a\u0443 \u043e\u0431\u044a\u0435\u043a\u0442.", (byte) 11);
                    return;
                }
                MailRecord record;
                if ((record = (MailRecord) tabMessages[currentTab].elementAt(selectedIndex)).expiry == screen.player.id) {
                    screen.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u0412\u044b \u043d\u0435 \u043c\u043e\u0436\u0435\u0442\u0435 \u0437\u0430\u0449\u0438\u0442\u0438\u0442\u044c \u0441\u0435\u0431\u044f!", (byte) 11); // Теплые советы / Вы не можете защитить себя!
                    return;
                }
                Packet packet;
                (packet = GameController.newPacket(10422)).writeLong(record.expiry);
                screen.game.send(packet);
                return;
            }
            default: {
                System.out.println("Wow, Robin, \u043a\u0430\u043a\u0443\u044e \u043a\u043d\u043e\u043f\u043a\u0443 \u043d\u0430\u0436\u0430\u0442\u044c"); // Wow, Robin, какую кнопку нажать
                return;
            }
        }
    }

    /**
     * Sends the chosen quick-speech line on the current tab's channel and echoes it locally.
     */
    public final void sendTemplate(int templateIndex) {
        GameScreen screen = GameScreen.getInstance();
        Packet packet = null;
        switch (currentTab) {
            case 0: {
                packet = GameController.newPacket(10815);
                break;
            }
            case 1: {
                packet = GameController.newPacket(10803);
                break;
            }
            case 2: {
                if (selectedIndex >= tabMessages[currentTab].size()) {
                    screen.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0447\u0430\u0441\u0442\u043d\u044b\u0439 \u043e\u0431\u044a\u0435\u043a\u0442 \u0427\u0430\u0442.", (byte) 11); // Теплые советы / Пожалуйста, выберите частный объект Чат.
                    return;
                }
                MailRecord record;
                if ((record = (MailRecord) tabMessages[currentTab].elementAt(selectedIndex)).expiry == screen.player.id) {
                    screen.messageBox.show("\u0422\u0435\u043f\u043b\u044b\u0435 \u0441\u043e\u0432\u0435\u0442\u044b", "\u0412\u044b \u043d\u0435 \u043c\u043e\u0436\u0435\u0442\u0435 \u0448\u0435\u043f\u043e\u0442\u043e\u043c \u0441 \u0441\u0430\u043c\u0438\u043c \u0441\u043e\u0431\u043e\u0439.", (byte) 11); // Теплые советы / Вы не можете шепотом с самим собой.
                    return;
                }
                packet = GameController.newPacket(10801);
                // The whisper target id goes before the message body.
                packet.writeLong(record.expiry);
                break;
            }
            case 3: {
                packet = GameController.newPacket(10804);
                break;
            }
            case 4: {
                packet = GameController.newPacket(10806);
                break;
            }
            default:
                // The System tab (5) has no channel to send on.
                return;
        }
        /* skip the numeric id prefix in list entries. */
        String body = tutorialLines[templateIndex].substring(3);
        packet.writeString(body);
        screen.game.send(packet);
        // The local echo uses the same prefix format as readMessages, so it looks like a received
        // line.
        String literal = new StringBuffer(String.valueOf(channelPrefixes[currentTab])).append("[").append(screen.player.name).append("]:").append(body).toString();
        // Passing currentTab as the channel also adds the echo to that tab and to tab 0.
        addMessage(screen.player.id, screen.player.name, literal, currentTab);
    }

    /**
     * Draws one message line. If the text contains the marker 'μ', it is drawn char by char
     * and every marker followed by two digits is replaced by the face image of that number;
     * otherwise the whole text is drawn in <p>colour</p>.
     */
    public static void drawMessage(MailRecord record, int x, int y, int colour, Graphics graphics) {
        int markerIndex = 0;
        // 'μ' (0x3bc) marks an emoticon code.
        if ((markerIndex = record.text.indexOf(0x3bc)) >= 0) {
            for (int i = 0; i < record.text.length(); ++i) {
                char ch;
                if ((ch = record.text.charAt(i)) != 0x3bc) {
                    // Anchor 20 is TOP | LEFT. Chars drawn here use the current graphics colour,
                    // not the colour argument.
                    graphics.drawChar(ch, x, y, 20);
                    x += Layout.font.charWidth(ch);
                } else if (i <= record.text.length() - 3) {
                    // Emoticon.
                    // The two chars following μ spell the emoticon index (tens, ones digit).
                    int faceIndex = (record.text.charAt(i + 1) - 48) * 10 + (record.text.charAt(i + 2) - 48);
                    if (ImageStore.getFace(faceIndex) != null) {
                        graphics.drawImage(ImageStore.getFace(faceIndex), x, y, 20);
                        x += ImageStore.getFace(faceIndex).getWidth();
                    }
                    // The two code chars are skipped even when no face image exists. A marker in
                    // the last two positions is neither drawn nor expanded.
                    i += 2;
                }
            }
        } else {
            // Marker-free text goes through drawText with the type colour.
            Draw.drawText(record.text, x, y, colour, graphics);
        }
    }
}
