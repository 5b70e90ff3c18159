/*
 * Modal number entry dialog: show or showWithNumber sets the prompt, the confirm mode and the
 * digit rule, makes it visible and lays it out; paint draws the panel, the typed text with a
 * blinking cursor, OK, delete and cancel, and on pointer devices a row of ten digit buttons. paint
 * also fills the hit boxes that handlePointer reads, so at least one paint must run before a tap
 * is handled. handlePointer turns a tap into a key code for handleKey, which edits the text and,
 * on confirm, hides the dialog and hands the value on according to mode.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NumberInputDialog {

    private GameScreen game = GameScreen.getInstance();
    private boolean visible = false;
    /**
     * Width of the delete button's hit box, centred under the dialog: 41 pixels on large screens,
     * 31 otherwise.
     */
    private static final int buttonWidth = GameScreen.largeScreen ? 41 : 31;

    /**
     * Hit boxes: 0 OK, 1 delete, 2 cancel, 3 to 12 digits 0 to 9. Filled on every paint with
     * pointer support, so they follow the current geometry.
     */
    private int[][] buttonRects;
    /**
     * Strip of digit glyphs 11 pixels wide, digit i at x = i * 11; loaded only when the device has
     * pointer events.
     */
    private Image damageImage;
    /**
     * True: up to nine digits, any value above zero. False: the typed value is held at 1 to 99.
     */
    private boolean numericOnly;
	/**
	 * Current text; show sets it to a single space, and every use trims it, so that space reads as
	 * an empty field.
	 */
	String input = "";
    private int dialogX;
    private int dialogY;
    private int dialogWidth;
    private int dialogHeight;

    /**
     * Sizes the box to the prompt with a 110-pixel minimum, e.g. a 60-pixel prompt gives 110 and a
     * 100-pixel prompt 130; the box is 90 high, centred across and placed a quarter of the way
     * down.
     */
    private void layout() {
        dialogWidth = Math.max(Layout.font.stringWidth(message) + 30, 110);
        dialogHeight = 90;
        dialogX = (GameScreen.getScreenWidth() - dialogWidth) / 2;
        dialogY = GameScreen.getScreenHeight() / 4;
		ImageStore.messageBlank2 = ImageStore.loadDrawing("/image/messageblank2.png");
        if (GameScreen.hasPointerEvents) {
            damageImage = ImageStore.loadDrawing("/image/damage2.png");
        }
    }
    private byte mode = -1;
    private String message = null;

    public final boolean isVisible() {
        return visible;
    }

    public final void show(String messageText, byte mode, boolean numericFlag) {
        if (messageText != null) {
            message = messageText;
        } else {
            message = null;
        }
        this.mode = mode;
        numericOnly = numericFlag;
		// A space rather than an empty string; confirming needs a non-space character, so OK is
		// refused until a digit is typed.
		input = " ";
        visible = true;
        layout();
    }

    public final void showWithNumber(String messageText, byte mode, boolean numericFlag, int value) {
        if (messageText != null) {
            message = messageText;
        } else {
            message = null;
        }
        this.mode = mode;
        numericOnly = numericFlag;
        input = new StringBuffer(String.valueOf(value)).toString();
        visible = true;
        layout();
    }

    public final void paint(Graphics g) {
        Draw.drawPanel(dialogX, dialogY, dialogWidth, dialogHeight, ImageStore.messageBlank2, 0, 0, ImageStore.messageBlank2.getWidth(), ImageStore.messageBlank2.getHeight(), g);
        g.setColor(0x090909);
        g.drawString(message, GameScreen.getScreenWidth() / 2, dialogY + 20, (Graphics.TOP | Graphics.HCENTER));
        Draw.drawHighlight(dialogX + 18, dialogY + 20 + Layout.lineHeight, dialogWidth - 35, Layout.lineHeight - 2, g);
        g.setColor(0x090909);
        // blinking text cursor
        if (GameScreen.frame % 2 == 0) {
            g.drawString(input.trim() + "|", dialogX + 20, dialogY + 20 + Layout.lineHeight, (Graphics.LEFT | Graphics.TOP));
        } else {
            g.drawString(input.trim(), dialogX + 20, dialogY + 20 + Layout.lineHeight, (Graphics.LEFT | Graphics.TOP));
        }
        if (buttonRects == null && GameScreen.hasPointerEvents) {
            buttonRects = new int[13][4];
        }
        g.drawString("OK", dialogX + 8, dialogHeight + dialogY - 20, (Graphics.LEFT | Graphics.TOP));
        Draw.drawIconAt(dialogX + dialogWidth / 2, dialogHeight + dialogY - 20, 4, 17, g);
        g.drawString("Отмена", dialogX + dialogWidth - 8, dialogHeight + dialogY - 20, (Graphics.TOP | Graphics.RIGHT));
        if (GameScreen.hasPointerEvents) {
            // Hit boxes match what was just drawn: OK and cancel are as wide as their labels and
            // one line high, delete is buttonWidth wide and as high as deleteTaskIcon.
            buttonRects[0][0] = dialogX + 8;
            buttonRects[0][1] = dialogHeight + dialogY - 20;
            buttonRects[0][2] = Layout.font.stringWidth("OK");
            buttonRects[0][3] = Layout.lineHeight;
            buttonRects[1][0] = dialogX + dialogWidth / 2 - (buttonWidth >> 1);
            buttonRects[1][1] = dialogHeight + dialogY - 20;
            buttonRects[1][2] = buttonWidth;
            buttonRects[1][3] = ImageStore.deleteTaskIcon.getHeight();
            buttonRects[2][0] = dialogX + dialogWidth - 8 - Layout.font.stringWidth("Отмена");
            buttonRects[2][1] = dialogHeight + dialogY - 20;
            buttonRects[2][2] = Layout.font.stringWidth("Отмена");
            buttonRects[2][3] = Layout.lineHeight;
        }
        if (GameScreen.hasPointerEvents) {
            // A 150 by 27 digit panel, centred and lifted above the soft key bar; digit i sits at
            // xPos + 14 * i + 5, so digit 9 ends at 142 and the row fits inside the panel.
            int xPos = (GameScreen.getScreenWidth() - 150) >> 1;
            int yPos = GameScreen.getScreenHeight() - ImageStore.menuWord2.getHeight() - 6 - 5 - 27;
            Draw.drawPanel(xPos, yPos, 150, 27, ImageStore.menuBlank, 0, 0, ImageStore.menuBlank.getWidth(), ImageStore.menuBlank.getHeight(), g);
            // on-screen digit buttons
            for (int i = 0; i < 10; i++) {
                Draw.drawRegion(xPos + i * 3 + i * 11 + 5, yPos + 5, damageImage, i * 11, 0, 11, 16, g);
                buttonRects[i + 3][0] = xPos + i * 3 + i * 11 + 5;
                buttonRects[i + 3][1] = yPos + 5;
                buttonRects[i + 3][2] = 11;
                buttonRects[i + 3][3] = 16;
            }
        }
    }

    public final void handlePointer(int pointerX, int pointerY) {
        // The first box containing the point wins; a tap outside every box does nothing.
        for (int i = 0; i < buttonRects.length; i++) {
            if (Draw.inRect(pointerX, pointerY, buttonRects[i][0], buttonRects[i][1], buttonRects[i][2], buttonRects[i][3])) {
                switch (i) {
                    case 0:
                        handleKey(-6);
                        return;
                    case 1:
                        handleKey(35);
                        return;
                    case 2:
                        handleKey(-7);
                        return;
                    default:
                        // Box index i maps to key 45 + i, so box 3 gives 48 (digit 0) and box 12
                        // gives 57 (digit 9).
                        handleKey(57 - (buttonRects.length - i - 1));
                        return;
                }
            }
        }
    }

    public final void handleKey(int keyCode) {
        switch (keyCode) {
            // A zero is only appended when the resulting value is above zero, so a leading zero is
            // refused: an empty field plus 0 is 0 and stays empty, while "5" becomes "50". Without
            // numericOnly the result must also stay at most 99, so "10" does not become "100".
            case 48:
                if (numericOnly) {
                    if (input.trim().length() < 9 && Integer.parseInt(new StringBuffer(String.valueOf(input.trim())).append("0").toString()) > 0) {
                        input = new StringBuffer(String.valueOf(input.trim())).append("0").toString();
                    }
                } else if (Integer.parseInt(new StringBuffer(String.valueOf(input.trim())).append("0").toString()) <= 99 && Integer.parseInt(new StringBuffer(String.valueOf(input.trim())).append("0").toString()) > 0) {
                    input = new StringBuffer(String.valueOf(input.trim())).append("0").toString();
                }
                return;
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                if (numericOnly) {
                    // The nine-digit limit keeps typed text below 1,000,000,000, inside int range.
                    if (input.trim().length() < 9) {
                        input = new StringBuffer(String.valueOf(input.trim())).append(keyCode - 48).toString();
                    }
                } else {
                    // Instead of refusing, an overlong value is clamped: "12" followed by 3 would
                    // be 123, so the field becomes "99".
                    if (Integer.parseInt(new StringBuffer(String.valueOf(input.trim())).append(keyCode - 48).toString()) <= 99) {
                        input = new StringBuffer(String.valueOf(input.trim())).append(keyCode - 48).toString();
                    } else {
                        input = "99";
                    }
                }
                return;
            // clear key or '#': delete the last character
            case -8:
            case 35:
                int length = input.trim().length();
                if (length > 0) {
                    input = input.substring(0, length - 1);
                }
                return;
            // left soft key or fire: confirm
            case -6:
            case -5:
                // At least one non-space character is required; otherwise a prompt asks for digits
                // and the dialog stays open.
                if (input != null && input.trim().length() >= 1) {
                    // The dialog hides before dispatch, so a mode whose handler returns early
                    // still closes it; modes not listed below only close it.
                    visible = false;
                    Packet pack;
                    switch (mode) {
                        case 1: {
                            ShopMenu shop = game.shopMenu;
                            // Mode 1 reads the text from the shop's input panel and gives up
                            // silently when that is empty.
                            String userInput = shop.getInputPanel().input;
							if (userInput == null || userInput.trim().equals(""))
								return;
							userInput = userInput.trim();
                            // Selection 0 sends packet 10902 with the shop type, the item id and
                            // the quantity as a byte, then marks BattleController as awaiting a
                            // reply; selection 1 only asks for confirmation in a message box.
                            if (shop.selected == 0) {
								pack = GameController.newPacket(10902);
                                pack.writeShort(shop.shopType);
                                pack.writeLong(shop.items[shop.itemIndex].id);
                                pack.writeByte((byte) Integer.parseInt(userInput.trim()));
								GameScreen.getInstance().game.send(pack);
                                BattleController.awaitingReply = true;
                            } else if (shop.selected == 1) {
                                shop.game.messageBox.show(null, "ОК действительно хотят продавать товары?", (byte) 37);
                            }
                            return;
                        }
                        case 2:
                            game.dealScreen.submitCount();
                            return;
                        case 3:
                            game.dealScreen.buyShopItem();
                            return;
                        case 4: {
                            AuctionScreen auc = game.getAuctionScreen();
							// Sends packet 10917 with the selected auction item, a constant 1 and
							// the amount from the auction screen's input, then waits for a reply
							// as in mode 1.
							pack = GameController.newPacket(10917);
                            pack.writeLong(auc.items[auc.selectedIndex].itemId);
                            pack.writeByte((byte) 1);
                            pack.writeInt(Integer.parseInt(auc.getInput().input.trim()));
							GameScreen.getInstance().game.send(pack);
                            BattleController.awaitingReply = true;
                            return;
                        }
                        case 5:
                            // Modes 5 to 13 pass the trimmed text or its parsed number to another
                            // screen, or call a method there that takes no value.
                            game.getClanScreen().submitAmount(input.trim());
                            return;
                        case 6:
                            game.getMailScreen().gold = Long.parseLong(input.trim());
                            return;
                        case 7:
                            game.itemScreen.busy = Integer.parseInt(input.trim());
                            game.itemScreen.addToSlot();
                            return;
                        case 8:
                            game.warehouseScreen.handleSpecialCommand(0, Integer.parseInt(input.trim()));
                            return;
                        case 9:
                            game.warehouseScreen.handleSpecialCommand(1, Integer.parseInt(input.trim()));
                            return;
                        case 10:
                            game.itemScreen.sendDeposit();
                            return;
                        case 11:
                            game.warehouseScreen.sendQuantity();
                            return;
                        case 12:
                            game.warehouseScreen.sendSellAmount(Byte.parseByte(input.trim()));
                            return;
                        case 13:
                            game.itemScreen.sendSacrifice(Integer.parseInt(input.trim()));
                            return;
                    }
                } else {
                    game.messageBox.show(null, "Пожалуйста, введите цифры! В противном случае, нажмите кнопку \"Отмена!", (byte) 19);
                }
                return;
            // right soft key: cancel
            case -7:
                // Cancel only hides the dialog; input and mode stay as they were until the next
                // show.
                visible = false;
                return;

            // up: increment
            case -1:
                // Up and down keep the value within 1 to 99: "5" becomes "6" or "4"; an empty
                // field stays empty.
                if (input.trim().length() > 0 && Integer.parseInt(input.trim()) < 99) {
                    input = new StringBuffer(String.valueOf(Integer.parseInt(input.trim()) + 1)).toString();
                }
                return;

            // down: decrement
            case -2:
                if (input.trim().length() > 0 && Integer.parseInt(input.trim()) > 1) {
                    input = new StringBuffer(String.valueOf(Integer.parseInt(input.trim()) - 1)).toString();
                }
                return;
        }
    }
}
