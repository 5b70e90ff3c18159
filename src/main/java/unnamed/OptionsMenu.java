/*
 * Shows a centred pop-up options panel in one of several modes, paints it, and turns key codes and
 * touches into packets built with GameController.newPacket. performAction is the entry point: most
 * action numbers open a dialog, change state or send a request straight away, while 4 and 5 call
 * open, which sizes and centres the panel for that mode's row list. After that, paint, handleKey
 * and handlePointer all work on that list. paint records touch rectangles on the first paint after
 * open, and handlePointer maps a touch back onto handleKey codes. Sending a request sets
 * BattleController.awaitingReply, which blocks input and shows a waiting overlay until
 * handleResponse clears it.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Panel geometry, mode and icons are per instance, but the selected row is a static field shared
 * by every instance and read by the static handleResponse.
 */
public final class OptionsMenu {
    /**
     * Builds six row lists indexed by mode. Modes 0 to 3 get two empty labels each, mode 4 gets
     * three rows and mode 5 gets eight. The two icons are loaded here because paint reads their
     * widths in modes 0 to 4.
     */
    public OptionsMenu() {

        this.mode = 0;
        this.items = new String[6][];

        this.visible = false;
        this.selectedIcon = null;
        this.blankIcon = null;
        this.request = null;
        this.hitBoxes = null;

        this.blankIcon = ImageStore.loadDrawing("/image/skillblank.png");
        this.selectedIcon = ImageStore.loadDrawing("/image/selectblank-4.png");

        this.items[0] = new String[] {"", ""};

        this.items[1]= new String[] {"",""};

        this.items[2] = new String[] {"", ""};

        this.items[3] = new String[] {"", ""};

        this.items[4] = new String[] {"Гражданская модель","Chivalrous Mode", "Лоуренс модели"};

        this.items[5] = new String[] {"Ник Показать","Игроки показывают","Отображение в виде карты","Рядом с чат-канале","Команда чат-канале","Gang канал","Источник мир","Аудио"};

    }

    /**
     * Draws nothing while hidden. Every position is an offset from posX and posY, which open
     * computes, so open must run before the first visible paint.
     */
    public final void paint(final Graphics graphics)
    {
        final boolean largeScreen = GameScreen.largeScreen;
        if (!this.visible) {
            return;
        }
        Draw.drawPanel(this.posX, this.posY, this.width, this.height, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), graphics);
        int n = 0;
        // Modes 0 to 5 switch to colour 0 before drawing text, so this colour only reaches the OK
        // and Back labels in any other mode.
        graphics.setColor(40430);
        switch (this.mode) {
            default: {
                break;
            }
            case 0:
            case 2:
            case 3:
            case 4: {
                // hitBoxes is filled only on the paint that finds it null, and n marks that paint.
                // Later paints reuse the stored boxes until the next open.
                if (this.hitBoxes == null && GameScreen.hasPointerEvents) {
                    this.hitBoxes = new int[this.items[this.mode].length + 2][4];
                    n = 1;
                }
                // The highlight's width is taken from the label of row 0 whatever row is selected,
                // and it starts 25 pixels right of the panel edge, next to the pointer at offset
                // 10.
                Draw.drawHighlight(this.posX + 10 + 15, this.posY + 10 + Layout.lineHeight * OptionsMenu.selectedIndex, this.blankIcon.getWidth() + Layout.font.stringWidth(this.items[this.mode][0]) + (largeScreen ? 10 : 8), Layout.lineHeight - 2, graphics);
                Draw.drawPointer(this.posX + 10, this.posY + 10 + Layout.lineHeight * OptionsMenu.selectedIndex, graphics);
                graphics.setColor(0);
                // Row i sits at posY + 10 + lineHeight * i; with lineHeight 16, row 2 is drawn at
                // posY + 42.
                for (int i = 0; i < this.items[this.mode].length; ++i) {
                    // teleportTarget is one-based: value 1 marks row 0. A value outside 1 to the
                    // row count marks no row. handleResponse sets it to selectedIndex + 1 when a
                    // mode change succeeds.
                    if (GameScreen.getInstance().player.teleportTarget == i + 1) {
                    	graphics.drawImage(this.selectedIcon, this.posX + 10 + 15, this.posY + 10 + Layout.lineHeight * i, 20);
                    }
                    else {
                        	graphics.drawImage(this.blankIcon, this.posX + 10 + 15, this.posY + 10 + Layout.lineHeight * i, 20);
                    }
                    graphics.drawString(this.items[this.mode][i], this.posX + 10 + 15 + 25, this.posY + 10 + Layout.lineHeight * i, 20);
                    if (n != 0) {
                            this.hitBoxes[i][0] = this.posX + 10 + 15;
                            this.hitBoxes[i][1] = this.posY + 10 + Layout.lineHeight * i;
                            // The box width uses selectedIcon's width even on rows that drew
                            // blankIcon.
                            this.hitBoxes[i][2] = this.selectedIcon.getWidth() + Layout.font.stringWidth(this.items[this.mode][i]);
                            this.hitBoxes[i][3] = Layout.lineHeight;
                    }
                }
                break;
            }
            case 5: {
                // three touch areas per row: left toggle half, right toggle half, whole row
                if (this.hitBoxes == null && GameScreen.hasPointerEvents) {
                    // Mode 5 has eight rows, so this makes 26 boxes: three per row at 3i, 3i+1 and
                    // 3i+2, then OK at 24 and Back at 25.
                    this.hitBoxes = new int[3 * this.items[this.mode].length + 2][4];
                    n = 1;
                }
                // The highlight spans the row from the label to near the right border, width - 27
                // pixels.
                Draw.drawHighlight(this.posX + 5 + 15, this.posY + 10 + Layout.lineHeight * OptionsMenu.selectedIndex, this.width - 22 - 5, Layout.lineHeight - 2, graphics);
                Draw.drawPointer(this.posX + 5, this.posY + 10 + Layout.lineHeight * OptionsMenu.selectedIndex, graphics);
                graphics.setColor(0);
                for (int i = 0; i < this.items[this.mode].length; ++i) {
                    graphics.drawString(this.items[this.mode][i], this.posX + 18 + 5, this.posY + 10 + Layout.lineHeight * i, 20);
                    // arrowIcon2 holds two halves side by side. The left half is drawn here and
                    // the right half at the second position.
                    Draw.drawRegion(this.posX + this.width - 20 - 23, this.posY + 10 + Layout.lineHeight * i + 3, ImageStore.arrowIcon2, 0, 0, ImageStore.arrowIcon2.getWidth() >> 1, ImageStore.arrowIcon2.getHeight(), graphics);
                    if (n != 0) {
                            // Box 3i is the left arrow.
                            this.hitBoxes[3 * i][0] = this.posX + this.width - 20 - 23;
                            this.hitBoxes[3 * i][1] = this.posY + 10 + Layout.lineHeight * i + 3;
                            this.hitBoxes[3 * i][2] = ImageStore.arrowIcon2.getWidth() >> 1;
                            this.hitBoxes[3 * i][3] = ImageStore.arrowIcon2.getHeight();
                    }
                    // Each row's value text comes from save.flags[i], so flags needs at least as
                    // many entries as mode 5 has rows.
                    graphics.drawString(GameScreen.getInstance().game.save.flags[i] ? "Открывать" : "Гуань", this.posX + this.width - 20 - 10, this.posY + 10 + Layout.lineHeight * i, 20);
                    Draw.drawRegion(this.posX + this.width - 20 - 10 + Layout.charWidth, this.posY + 10 + Layout.lineHeight * i + 3, ImageStore.arrowIcon2, ImageStore.arrowIcon2.getWidth() >> 1, 0, ImageStore.arrowIcon2.getWidth() >> 1, ImageStore.arrowIcon2.getHeight(), graphics);
                    if (n != 0) {
                        // Box 3i+1 is the right arrow, drawn charWidth pixels past the start of
                        // the value text.
                        this.hitBoxes[3 * i + 1][0] = this.posX + this.width - 20 - 10 + Layout.charWidth;
                        this.hitBoxes[3 * i + 1][1] = this.posY + 10 + Layout.lineHeight * i + 3;
                        this.hitBoxes[3 * i + 1][2] = ImageStore.arrowIcon2.getWidth() >> 1;
                        this.hitBoxes[3 * i + 1][3] = ImageStore.arrowIcon2.getHeight();
                        // Box 3i+2 is the whole row, running from the label start to the right
                        // arrow's left edge, so it also covers the left arrow. handlePointer takes
                        // the first box that matches in index order, so a touch on the left arrow
                        // resolves to 3i and not to this box.
                        this.hitBoxes[3 * i + 2][0] = this.posX + 5 + 15;
                        this.hitBoxes[3 * i + 2][1] = this.posY + 10 + Layout.lineHeight * i;
                        // This simplifies to width - 50 + charWidth.
                        this.hitBoxes[3 * i + 2][2] = this.posX + this.width - 20 - 10 + Layout.charWidth - (this.posX + 5 + 15);
                        this.hitBoxes[3 * i + 2][3] = Layout.lineHeight;
                    }
                }
                break;
            }
        }
        // OK and Back are drawn in every mode on the bottom line, lineHeight + 5 pixels above the
        // panel's lower edge.
        graphics.drawString("OK", this.posX + 16, this.posY + this.height - Layout.lineHeight - 5, 20);
        graphics.drawString("Назад", this.posX + this.width - 16 - Layout.font.stringWidth("Назад"), this.posY + this.height - Layout.lineHeight - 5, 20);
        // OK always takes the second-to-last box and Back the last, which is how handlePointer
        // tells them from row boxes.
        if (n != 0) {
            this.hitBoxes[this.hitBoxes.length - 2][0] = this.posX + 16;
            this.hitBoxes[this.hitBoxes.length - 2][1] = this.posY + this.height - Layout.lineHeight - 5;
            this.hitBoxes[this.hitBoxes.length - 2][2] = Layout.font.stringWidth("OK");
            this.hitBoxes[this.hitBoxes.length - 2][3] = Layout.lineHeight;
            this.hitBoxes[this.hitBoxes.length - 1][0] = this.posX + this.width - 16 - Layout.font.stringWidth("Назад");
            this.hitBoxes[this.hitBoxes.length - 1][1] = this.posY + this.height - Layout.lineHeight - 5;
            this.hitBoxes[this.hitBoxes.length - 1][2] = Layout.font.stringWidth("Назад");
            this.hitBoxes[this.hitBoxes.length - 1][3] = Layout.lineHeight;
        }
        // The overlay is drawn last so it covers the panel while a reply is pending.
        if (BattleController.awaitingReply) {
            Draw.drawWaiting(null, graphics);
        }
    }

    /**
     * Resets the selection and clears hitBoxes so the next paint rebuilds the touch areas for the
     * new layout. Example: widest label 100, messageBlank width 40 gives width 100 + 20 + 60 =
     * 180; three rows at lineHeight 16 give height 48 + 16 + 15 = 79.
     */
    private void open(byte mode)
    {

       this.visible = true;
       this.mode = mode;
       OptionsMenu.selectedIndex = 0;
       this.hitBoxes = null;
       this.width = 0;
       for (int i = 0; i < this.items[mode].length; ++i) {
           // Width is the widest label of this mode.
           this.width = Math.max(this.width, Layout.font.stringWidth(this.items[mode][i]));
       }
       this.width = this.width + (ImageStore.messageBlank.getWidth() >> 1) + 60;
       this.height = Layout.lineHeight * this.items[mode].length + Layout.lineHeight + 15;
       // The shift binds looser than the minus, so this is (screenWidth - width) >> 1. A 240-pixel
       // screen and a 180-pixel panel give posX 30, and a panel wider than the screen gives a
       // negative position.
       this.posX = GameScreen.getScreenWidth() - this.width >> 1;
       this.posY = GameScreen.getScreenHeight() - this.height >> 1;

    }

    /**
     * Dispatches on an action number. Numbers without a case are only printed.
     */
    public final void performAction(int n)
    {
        final GameScreen instance = GameScreen.getInstance();
        switch (n) {
            default: {
                System.out.println("-----Настройки системы кнопку, чтобы ответить на------:" + n);
                break;
            }
            case 0: {
            	instance.game.ui.configure("Звоните ГМ",(byte) 7 ,null);
                instance.clearDialogScreen();
                break;
            }
            case 1: {
                // If opening the page throws anything, a message box with code 11 is shown instead
                // and the menu stays as it is.
                try {
                    instance.game.openPlatformUrl("http://portal.example/bbs_content.php?sid=729");
                    break;
                }
                catch (Exception expt1) {
                    instance.messageBox.show(null, "Откройте окно своего браузера, пожалуйста, проверьте настройки сети!",(byte) 11);
                    break;
                }
            }
            case 2: {
                // The request is kept in the field and sent without setting awaitingReply, so
                // input is not blocked after this action.
                this.request = GameController.newPacket(11004);
                instance.game.send(this.request);
                instance.clearDialogScreen();
                instance.battle.clearSelection();
                break;
            }
            case 3: {
                instance.battle.requestLeave();
                instance.clearDialogScreen();
                break;
            }
            case 4:
            case 5: {
                this.open((byte)n);
                // Only mode 5 sends a request on opening. The panel is visible at once, but
                // handleKey and handlePointer ignore input until handleResponse clears
                // awaitingReply.
                if (n == 5) {
                    final Packet packet = GameController.newPacket(10820);
                    instance.game.send(packet);
                    BattleController.awaitingReply = true;
                    break;
                }
                break;
            }
            case 6: {
                instance.changeState((byte) 35);
                instance.clearDialogScreen();
                break;
            }
            case 7: {
                // Shows a message box with a fixed time text and code 47.
                instance.messageBox.show("Текущее время", "00:00:00", (byte) 47);
                break;
            }
            case 8: {
                instance.messageBox.show(null, "Уверены, что хотите закрыть программу?",(byte) 9);
                instance.clearDialogScreen();
                break;
            }
            case 9:
            case 10: {
                // Boxes 48 and 50 confirm and open InputForm mode 12 (10497) or 13 (10013).
                instance.messageBox.show(null, n == 9 ? "Изменение пароля?" : "Изменить имя роли?", (byte) (n == 9 ? 48 : 50));
                instance.clearDialogScreen();
                break;
            }
        }
    }

    /**
     * Ignored while a reply is pending. The null check sits in the loop condition, so nothing
     * happens before the first paint has built the boxes or on devices where paint never builds
     * them.
     */
    public final void handlePointer(final int n, final int n2)
    {
        if (BattleController.awaitingReply) {
            return;
        }
        for (int i = 0; this.hitBoxes != null && i < this.hitBoxes.length; ++i) {
            if (Draw.inRect(n, n2, this.hitBoxes[i][0], this.hitBoxes[i][1], this.hitBoxes[i][2], this.hitBoxes[i][3])) {
                // OK maps to key -6 and Back to -7. In modes 3 to 5 handleKey treats both the same
                // way.
                if (i == this.hitBoxes.length - 2) {
                    this.handleKey(-6);
                    break;
                }
                if (i == this.hitBoxes.length - 1) {
                    this.handleKey(-7);
                    break;
                }
                switch (this.mode) {
                    // In mode 4 a first tap on a row selects it, and a second tap on the already
                    // selected row confirms it as key -5.
                    case 4: {
                        if (OptionsMenu.selectedIndex == i) {
                            this.handleKey(-5);
                            break;
                        }
                        OptionsMenu.selectedIndex = i;
                        break;
                    }
                    case 5: {
                        // i / 3 gives the row. (i + 1) % 3 is zero only for the whole-row box.
                        // Example: i = 7 is row 2's right arrow, 8 % 3 = 2, so the flag toggles; i
                        // = 8 is row 2's row box, 9 % 3 = 0, so the row is only selected.
                        OptionsMenu.selectedIndex = i / 3;
                        if ((i + 1) % 3 != 0) {
                            this.handleKey(-5);
                            break;
                        }
                        break;
                    }
                }
                // The first matching box ends the search. In modes without a case here, a touch on
                // a row box is consumed without effect.
                return;
            }
        }
    }

    /**
     * Only modes 3, 4 and 5 react. -1 and -2 move the selection, -6 and -7 close the panel into
     * state 30, and -5 confirms in modes 3 and 4. In mode 5, -3, -4 and -5 all toggle the selected
     * row.
     */
    public final void handleKey(final int n)
    {
        if (BattleController.awaitingReply) {
            return;
        }
        final GameScreen instance = GameScreen.getInstance();
        switch (this.mode) {
            case 3:
            case 4: {
                switch (n) {
                    case -6:
                    case -7: {
                        instance.clearDialogScreen();
                        instance.changeState((byte) 30);
                        break;
                    }
                    case -5: {
                        // Sends 11002 carrying the one-based row. The range check allows only rows
                        // 0 to 2, which covers all three rows of mode 4.
                        if (OptionsMenu.selectedIndex >= 0 && OptionsMenu.selectedIndex < 3) {
                            (this.request = GameController.newPacket(11002)).writeByte((byte)(OptionsMenu.selectedIndex + 1));
                            instance.game.send(this.request);
                            BattleController.awaitingReply = true;
                            break;
                        }
                        break;
                    }
                    case -1: {
                        // Selection stops at the first and last rows; it does not wrap.
                        if (OptionsMenu.selectedIndex > 0) {
                            --OptionsMenu.selectedIndex;
                            break;
                        }
                        break;
                    }
                    case -2: {
                        if (OptionsMenu.selectedIndex + 1 < this.items[this.mode].length) {
                            ++OptionsMenu.selectedIndex;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (n) {
                    case -6:
                    case -7: {
                        instance.clearDialogScreen();
                        instance.changeState((byte) 30);
                        break;
                    }
                    case -5:
                    case -4:
                    case -3: {
                        // Rows 0 and 1 are linked. Row 0 can only change while flags[1] is true,
                        // and switching row 1 off clears both. Rows 2 to 7 each toggle only their
                        // own flag.
                        switch (OptionsMenu.selectedIndex) {
                            case 0: {
                                // Trace for row 0: with flags[1] true and flags[0] false it sends
                                // 11003 with byte 1 and sets flags[0]; with both true it sends
                                // byte 2 and clears flags[0]; with flags[1] false nothing happens.
                                if (!instance.game.save.flags[1]) {
                                    break;
                                }
                                if (instance.game.save.flags[0]) {
                                    // selectedIndex is 0 in this branch, so the range check always
                                    // passes.
                                    if (OptionsMenu.selectedIndex >= 0 && OptionsMenu.selectedIndex < 3) {
                                        (this.request = GameController.newPacket(11003)).writeByte((byte)2);
                                        instance.game.send(this.request);
                                        BattleController.awaitingReply = true;
                                    }
                                    // The local flag changes as soon as the request is sent, not
                                    // when the reply arrives.
                                    instance.game.save.flags[0] = false;
                                    return;
                                }
                                if (OptionsMenu.selectedIndex >= 0 && OptionsMenu.selectedIndex < 3) {
                                    (this.request = GameController.newPacket(11003)).writeByte((byte)1);
                                    instance.game.send(this.request);
                                    BattleController.awaitingReply = true;
                                    instance.game.save.flags[0] = true;
                                    return;
                                }
                                break;
                            }
                            case 1: {
                                // Row 1: when off, it sends 11003 with byte 2 and turns on; when
                                // on, it sends byte 3 and turns off together with row 0.
                                if (!instance.game.save.flags[1]) {
                                    if (OptionsMenu.selectedIndex >= 0 && OptionsMenu.selectedIndex < 3) {
                                        (this.request = GameController.newPacket(11003)).writeByte((byte)2);
                                        instance.game.send(this.request);
                                        BattleController.awaitingReply = true;
                                    }
                                    instance.game.save.flags[1] = true;
                                    break;
                                }
                                if (OptionsMenu.selectedIndex >= 0 && OptionsMenu.selectedIndex < 3) {
                                    (this.request = GameController.newPacket(11003)).writeByte((byte)3);
                                    instance.game.send(this.request);
                                    BattleController.awaitingReply = true;
                                }
                                instance.game.save.flags[1] = false;
                                instance.game.save.flags[0] = false;
                                break;
                            }
                            // Rows 2 and 7 toggle only the saved flag and send nothing.
                            case 2:
                            case 7: {
                                instance.game.save.flags[OptionsMenu.selectedIndex] = !instance.game.save.flags[OptionsMenu.selectedIndex];
                                break;
                            }
                            case 3:
                            case 4:
                            case 5:
                            case 6: {
                                // Rows 3 to 6 toggle and also send 10821 with a zero-based offset:
                                // row 3 sends 0 and row 6 sends 3.
                                instance.game.save.flags[OptionsMenu.selectedIndex] = !instance.game.save.flags[OptionsMenu.selectedIndex];
                                (this.request = GameController.newPacket(10821)).writeByte((byte)(OptionsMenu.selectedIndex - 3));
                                instance.game.send(this.request);
                                BattleController.awaitingReply = true;
                                break;
                            }
                        }
                        break;
                    }
                    case -1: {
                        if (OptionsMenu.selectedIndex > 0) {
                            --OptionsMenu.selectedIndex;
                            break;
                        }
                        break;
                    }
                    case -2: {
                        if (OptionsMenu.selectedIndex + 1 < this.items[this.mode].length) {
                            ++OptionsMenu.selectedIndex;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Clears awaitingReply first, so input resumes whatever the reply kind. n selects how the
     * packet is read; kind 0 and kinds without a case only unblock input.
     */
    public static void handleResponse(final Packet packet, final byte n) {
        BattleController.awaitingReply = false;
        final GameScreen instance = GameScreen.getInstance();
        switch (n) {
            case 0: {
                break;
            }
            case 2: {
                instance.clearDialogScreen();
                instance.changeState((byte) 30);
                // A true flag is followed by two bytes that must be read in this order. On false,
                // only a caption is set.
                if (packet.readBoolean()) {
                    instance.player.rewardFirst = packet.readByte();
                    instance.player.rewardSecond = packet.readByte();
                    instance.player.initSprites();
                    instance.battle.initScene();
                    break;
                }
                instance.battle.setCaption("Время охлаждения пока еще не достигнут!");
                break;
            }
            case 3:
            case 4: {
                // The first byte is a result code. On 0 the selected row becomes teleportTarget;
                // handleKey and handlePointer leave selectedIndex untouched while the reply is
                // pending, so it still names the row that was sent.
                switch (packet.readByte()) {
                    case 0: {
                        instance.player.teleportTarget = (byte)(OptionsMenu.selectedIndex + 1);
                        instance.messageBox.show("Теплые советы", "Изменить успеха", (byte) 19);
                        break;
                    }
                    case 1: {
                        instance.messageBox.show("Теплые советы", "Модель принтера", (byte) 19);
                        break;
                    }
                    case 2: {
                        instance.messageBox.show("Теплые советы", "PK значение не 0, не может переключиться на другие виды ожесточенных и амбициозных", (byte) 19);
                        break;
                    }
                    case 3: {
                        instance.messageBox.show("Теплые советы", "PK модель ошибка", (byte) 19);
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (packet.readByte()) {
                    case 0: {
                        // The success message appears only while a dialog screen is showing.
                        if (instance.dialogScreen != null && instance.dialogScreen.visible) {
                            instance.messageBox.show("Теплые советы", "Изменить успеха", (byte) 19);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        // Result 1 hands the rest of the packet to battle.readPendingData.
                        instance.battle.readPendingData(packet, (byte)0);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Index into items and the case that paint and the handlers use.
     */
    private byte mode = 0;
    /**
     * One label array per mode; its length sets the panel height and the number of selectable
     * rows.
     */
    private String[][] items;
    /**
     * posX, posY, width and height are set only by open and read by paint to place every element.
     */
    private int posX;
    private int posY;
    private int width;
    private int height;
    /**
     * Public. paint draws only when this is true, and open is the only code here that sets it.
     */
    public boolean visible;
    /**
     * Row index, not hit-box index: in mode 5, handlePointer divides the box index by 3 before
     * storing it.
     */
    private static int selectedIndex = 0;
    private Image selectedIcon;
    private Image blankIcon;
    /**
     * Holds the last packet built by performAction or handleKey.
     */
    private Packet request;
    // touch areas as x, y, width, height; the last two are OK and Back
    private int[][] hitBoxes;
}
