/*
 * Shows and drives a skill screen with three modes. Modes 0 and 1 show the 16 entries starting at
 * skills[battle.attackCount]; mode 1 only picks a practised one for another screen, and mode 2
 * shows the four entries starting at skills[49]. handleKey and pointerPressed move selected. On
 * fire they send request 10410 with the skill id and set BattleController.awaitingReply, which
 * blocks further keys until applySkillSync, onLearnResult or onPracticeResult clears it and
 * rewrites counts, marks and learnPoints. On its first call on a pointer device, paint records
 * each slot's rectangle in GameScreen.netButtons, indexed like selected, so pointerPressed can
 * hit-test taps.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillPanel {
    /**
     * Sprite sheet that paint cuts into connector pieces; large and small screens take different
     * regions of it.
     */
    private Image arrowImage;

    private byte mode;
    /**
     * Slot index relative to the mode's base: 0 to 15 on the grid, 0 to 3 in mode 2; it is also
     * the row index into netButtons.
     */
    private int selected = 0;
    /**
     * Unspent points, set from an unsigned byte by the server replies and decremented on a
     * successful learn; fire only sends a learn request while it is above zero.
     */
    private int learnPoints;

    /**
     * The argument becomes mode; only its low byte is kept.
     */
    public SkillPanel(int i) {
        this.mode = (byte) 0;
        this.mode = (byte) i;
        this.arrowImage = ImageStore.loadDrawing("/image/arrow4.png");
    }

    /**
     * Reacts to one key code: -1 and -2 step up and down, -3 and -4 left and right in the grid
     * paint draws, -5 is fire, -6 opens the overlay menu and -7 goes back. Every key is ignored
     * while a request awaits its reply, so selected cannot change before that reply is applied to
     * it.
     */
    public final void handleKey(int i) {
        if (BattleController.awaitingReply) {
            return;
        }
        GameScreen instance = GameScreen.getInstance();
        // Mode 1 handles fire, -6 and -7 itself; its arrow keys fall through to the grid
        // navigation below.
        if (this.mode == 1 && (i == -5 || i == -6 || i == -7)) {
            switch (i) {
                case -7:
                    instance.changeState((byte) 78);
                    return;
                case -6:
                case -5:
                    // Back enters state 78 without choosing; fire or -6 hands a skill to
                    // extraScreen only when its count is above zero.
                    if (instance.battle.skills[instance.battle.attackCount + this.selected].count > 0) {
                        instance.extraScreen.setItem(instance.battle.skills[instance.battle.attackCount + this.selected]);
                        instance.changeState((byte) 78);
                        return;
                    }
                    GameScreen.getInstance().messageBox.show(null, "Вы не практикуют этот навык.", (byte) 19);
                    return;
                default:
                    return;
            }
        }
        switch (i) {
            case -7:
                instance.changeState((byte) 30);
                instance.clearMailScreen();
                return;
            case -6:
                if (this.mode == 2) {
                    instance.messageBox.show(null, "Эта функция пока не открыта", (byte) 11);
                    return;
                } else if (instance.battle.hasSavedState()) {
                    String[] strArr = {"(1) быстрые клавиши"};
                    instance.overlay.show(strArr, (byte) 1, false, false);
                    return;
                } else {
                    String[] strArr2 = {"(1) быстрые клавиши", "(2) мыть точка"};
                    instance.overlay.show(strArr2, (byte) 1, false, false);
                    return;
                }
            case -5:
                // Learning is disabled while a saved state exists, and the key then does nothing.
                if (!instance.battle.hasSavedState()) {
                    // The base index is 49 in mode 2 and attackCount otherwise, matching paint.
                    ComboEntry comboEntry = instance.battle.skills[(this.mode == 2 ? 49 : instance.battle.attackCount) + this.selected];
                    // The skill must be marked by a server reply, and at least one point must be
                    // left.
                    if (this.learnPoints > 0 && comboEntry.marked) {
                        if (this.mode == 2) {
                            instance.messageBox.show(null, "Эта функция пока не открыта", (byte) 11);
                            return;
                        }
                        // Set before sending, so keys and pointer selection stay frozen until
                        // onLearnResult clears it; that reply then updates the slot at the
                        // unchanged selected.
                        BattleController.awaitingReply = true;
                        Packet newPacket = GameController.newPacket(10410);
                        newPacket.writeInt(comboEntry.id);
                        instance.game.send(newPacket);
                        return;
                    }
                    instance.messageBox.show(null, "Тем не менее не могут выучить этот навык!", (byte) 19);
                    return;
                }
                return;
            case -4:
                // Grid move right: 0 goes to 2, 3 and 6 go to the centre cell 5, 5 goes on to 7,
                // and 1, 8, 10, 12 and 14 go to their right partner; right-column cells and mode 2
                // stay put.
                if (this.mode != 2) {
                    if (this.selected == 0) {
                        this.selected = 2;
                        return;
                    } else if (this.selected == 3) {
                        this.selected = 5;
                        return;
                    } else if (this.selected == 5) {
                        this.selected = 7;
                        return;
                    } else if (this.selected == 6) {
                        this.selected = 5;
                        return;
                    } else if (this.selected != 1 && this.selected != 8 && this.selected != 10 && this.selected != 12 && this.selected != 14) {
                        return;
                    } else {
                        this.selected++;
                        return;
                    }
                }
                return;
            case -3:
                // Mirror of the right move: 0 goes to 1, 4 and 7 go to centre 5, 5 goes to 6, and
                // 2, 9, 11, 13 and 15 go to their left partner.
                if (this.mode != 2) {
                    if (this.selected == 0) {
                        this.selected = 1;
                        return;
                    } else if (this.selected == 4) {
                        this.selected = 5;
                        return;
                    } else if (this.selected == 5) {
                        this.selected = 6;
                        return;
                    } else if (this.selected == 7) {
                        this.selected = 5;
                        return;
                    } else if (this.selected != 2 && this.selected != 9 && this.selected != 11 && this.selected != 13 && this.selected != 15) {
                        return;
                    } else {
                        this.selected--;
                        return;
                    }
                }
                return;
            case -2:
                // Mode 2 wraps through its four slots, so 3 goes to 0.
                if (this.mode == 2) {
                    this.selected = (this.selected + 1) % 4;
                    return;
                } else if (this.selected == 0 || this.selected == 5) {
                    this.selected++;
                    return;
                } else if (this.selected == 3 || this.selected == 4) {
                    this.selected = 5;
                    return;
                } else if (this.selected == 14 || this.selected == 15) {
                    this.selected = 0;
                    return;
                } else {
                    this.selected += 2;
                    return;
                }
            case -1:
                if (this.mode == 2) {
                    // Adding 3 mod 4 steps back one slot with wrap-around, so 0 goes to 3.
                    this.selected = (this.selected + 3) % 4;
                    return;
                } else if (this.selected == 0) {
                    this.selected = 14;
                    return;
                } else if (this.selected == 6 || this.selected == 7) {
                    this.selected = 5;
                    return;
                } else if (this.selected == 1 || this.selected == 2) {
                    this.selected = 0;
                    return;
                } else {
                    this.selected -= 2;
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Draws the whole screen from battle.skills and the fields; the only state it changes is
     * netButtons, which it creates and fills.
     */
    public final void paint(Graphics graphics) {
        GameScreen instance = GameScreen.getInstance();
        boolean z = GameScreen.largeScreen;
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        if (this.mode != 1) {
            Draw.drawTitle("Навыки практика", 0, 0, graphics);
        } else {
            Draw.drawTitle("Выберите Навыки", 0, 0, graphics);
        }
        // Square slot size in pixels.
        int i = z ? 20 : 18;
        int screenWidth = (GameScreen.getScreenWidth() >> 1) - 2;
        // i2 below is the distance from the left column at x 8 to the right column at 8 + i2, and
        // the middle column sits at 8 + i2 / 2. For a 240-pixel large screen: screenWidth is 118,
        // this value is 240 - 2 * (118 - 32 - 20) = 108, and i2 is 88, so the columns stand at 8,
        // 52 and 96.
        int screenWidth2 = GameScreen.getScreenWidth() - (((screenWidth - (z ? 32 : 21)) - i) << 1);
        int i2 = screenWidth2 - i;
        int height = ImageStore.titleBlank.getHeight();
        // Height of both panels: the space between the title strip and the soft-key bar, less 6
        // pixels.
        int screenHeight = (GameScreen.getScreenHeight() - height) - (ImageStore.menuWord2.getHeight() + 6);
        int screenWidth3 = (GameScreen.getScreenWidth() - (GameScreen.getScreenWidth() / 3)) - (z ? 0 : 10);
        graphics.drawString("Skill Points", screenWidth3, height - Layout.lineHeight, 20);
        // The digits are centred in the label's line, because (lineHeight - digit height) >> 1 is
        // added to the label top (subtraction binds before the shift).
        Draw.drawNumber(this.learnPoints, screenWidth3 + (Layout.charWidth * 3) + 2, (height - Layout.lineHeight) + (Layout.lineHeight - ImageStore.no01.getHeight() >> 1), ImageStore.no01, z ? 8 : 6, graphics, 20);
        // The left panel holds the slots and ends at i2 + 18 + i, which is 126 in the 240-pixel
        // example; the right panel fills the rest and shows the selected skill's text.
        Draw.drawPanel(0, height, i2 + 18 + i, screenHeight, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), graphics);
        Draw.drawPanel(i2 + 18 + i, height, GameScreen.getScreenWidth() - (i2 + 18 + i), screenHeight, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), graphics);
        ComboEntry comboEntry = instance.battle.skills[(this.mode == 2 ? 49 : instance.battle.attackCount) + this.selected];
        if (comboEntry.text != null) {
            graphics.setColor(0);
            Draw.drawWrappedText(comboEntry.text, i2 + 8 + 18 + i, height + 7, GameScreen.getScreenWidth() - (i2 + 34 + i), screenHeight - 14, graphics);
        }
        int i3 = height + (z ? 7 : 6);
        int i4 = screenHeight - (z ? 14 : 12);
        // i5 is the gap between the eight grid rows so that 8 slots and 7 gaps fill i4. With i4 =
        // 200 and i = 20, i5 = (200 - 160) / 7 = 5 and the row pitch i + i5 is 25.
        int i5 = (i4 - (i << 3)) / 7;
        boolean z2 = false;
        // Rectangles are recorded only on the paint that creates netButtons and only on pointer
        // devices; each row holds x, y, width and height.
        if (instance.netButtons == null && GameScreen.hasPointerEvents) {
            z2 = true;
            instance.netButtons = new int[this.mode == 2 ? 4 : 16][4];
        }
        // Counts the slots drawn so far, giving each slot's index both as the skills offset and as
        // the netButtons row.
        byte b = 0;
        if (this.mode == 2) {
            // Mode 2 stacks its slots in the middle column, starting 10 pixels lower, with a pitch
            // of i + 14 and an arrow under every slot but the last.
            int i6 = i3 + 10;
            for (int i7 = 0; i7 < 4; i7++) {
                byte b2 = b;
                b = (byte) (b + 1);
                drawSlot(instance.battle.skills[b2 + 49], 8 + (i2 >> 1), i6, i, graphics, selected == b2);
                if (z2) {
                    instance.netButtons[b - 1][0] = 8 + (i2 >> 1);
                    instance.netButtons[b - 1][1] = i6;
                    instance.netButtons[b - 1][2] = i;
                    instance.netButtons[b - 1][3] = i;
                }
                if (i7 < 3) {
                    if (z) {
                        Draw.drawRegion(8 + (i2 >> 1) + 7, i6 + i + 1, this.arrowImage, 133, 0, 7, 11, graphics);
                    } else {
                        Draw.drawRegion(8 + (i2 >> 1) + 5, i6 + i + 1, this.arrowImage, 0, 2, 7, 11, graphics);
                    }
                }
                i6 += i + 14;
            }
        } else {
            // Row 0 holds slot 0 in the middle between two arrows, each later row holds a left and
            // a right slot, and row 2 adds slot 5 in the middle, giving 1 + 14 + 1 = 16 slots.
            for (int i8 = 0; i8 < 8; i8++) {
                if (i8 == 0) {
                    byte b3 = b;
                    b = (byte) (b + 1);
                    drawSlot(instance.battle.skills[instance.battle.attackCount + b3], 8 + (i2 >> 1), i3, i, graphics, selected == b3);
                    if (z2) {
                        instance.netButtons[b - 1][0] = 8 + (i2 >> 1);
                        instance.netButtons[b - 1][1] = i3;
                        instance.netButtons[b - 1][2] = i;
                        instance.netButtons[b - 1][3] = i;
                    }
                    Draw.drawRegion((8 + (i2 >> 1)) - 2 - (z ? 35 : 24), i3 + 8, this.arrowImage, 0, 0, z ? 35 : 24, z ? 24 : 13, graphics);
                    Draw.drawRegion(8 + (i2 >> 1) + 2 + i, i3 + 8, this.arrowImage, z ? 35 : 24, 0, z ? 35 : 24, z ? 24 : 13, graphics);
                } else {
                    byte b4 = b;
                    byte b5 = (byte) (b + 1);
                    drawSlot(instance.battle.skills[instance.battle.attackCount + b4], 8, i3, i, graphics, selected == b4);
                    if (z2) {
                        instance.netButtons[b5 - 1][0] = 8;
                        instance.netButtons[b5 - 1][1] = i3;
                        instance.netButtons[b5 - 1][2] = i;
                        instance.netButtons[b5 - 1][3] = i;
                    }
                    byte b6 = b5;
                    b = (byte) (b5 + 1);
                    drawSlot(instance.battle.skills[instance.battle.attackCount + b6], 8 + i2, i3, i, graphics, selected == b6);
                    if (z2) {
                        instance.netButtons[b - 1][0] = 8 + i2;
                        instance.netButtons[b - 1][1] = i3;
                        instance.netButtons[b - 1][2] = i;
                        instance.netButtons[b - 1][3] = i;
                    }
                    // On large screens, short arrows go under each column slot except in row 7,
                    // the last, and row 2, whose joins pass through slot 5.
                    if (z && i8 != 7 && i8 != 2) {
                        Draw.drawRegion(8 + 7, i3 + i + 1, this.arrowImage, 133, 0, 7, 11, graphics);
                        Draw.drawRegion(8 + i2 + 7, i3 + i + 1, this.arrowImage, 133, 0, 7, 11, graphics);
                    }
                    if (i8 == 2) {
                        byte b7 = b;
                        b = (byte) (b7 + 1);
                        // Slot 5 sits between rows 2 and 3, half a slot plus half a gap below row
                        // 2's top.
                        drawSlot(instance.battle.skills[instance.battle.attackCount + b7], 8 + (i2 >> 1), i3 + (i >> 1) + (i5 >> 1), i, graphics, selected == b7);
                        if (z2) {
                            instance.netButtons[b - 1][0] = 8 + (i2 >> 1);
                            instance.netButtons[b - 1][1] = i3 + (i >> 1) + (i5 >> 1);
                            instance.netButtons[b - 1][2] = i;
                            instance.netButtons[b - 1][3] = i;
                        }
                        // Four connector pieces are placed around slot 5, using different regions
                        // and offsets for each screen size.
                        if (z) {
                            Draw.drawRegion(8 + 9, i3 + i + 1, this.arrowImage, 69, 0, 32, 9, graphics);
                            Draw.drawRegion((8 + i2) - 21, i3 + i + 1, this.arrowImage, 101, 0, 32, 9, graphics);
                            Draw.drawRegion((8 + (i2 >> 1)) - 23, i3 + i + (i >> 1) + (i5 >> 1) + 1, this.arrowImage, 101, 0, 32, 9, graphics);
                            Draw.drawRegion(8 + (i2 >> 1) + 12, i3 + i + (i >> 1) + (i5 >> 1) + 1, this.arrowImage, 69, 0, 32, 9, graphics);
                        } else {
                            Draw.drawRegion((8 + (i2 >> 1)) - 13, i3 + (i >> 1) + (i5 >> 1), this.arrowImage, 48, 0, 13, 7, graphics);
                            Draw.drawRegion(8 + (i2 >> 1) + i + 1, i3 + (i >> 1) + (i5 >> 1), this.arrowImage, 61, 0, 13, 7, graphics);
                            Draw.drawRegion((8 + (i2 >> 1)) - 13, i3 + (i >> 1) + (i5 >> 1) + 11, this.arrowImage, 61, 0, 13, 7, graphics);
                            Draw.drawRegion(8 + (i2 >> 1) + i + 1, i3 + (i >> 1) + (i5 >> 1) + 11, this.arrowImage, 48, 0, 13, 7, graphics);
                        }
                    }
                }
                i3 += i + i5;
            }
        }
        // Outside mode 1, a hint to press OK is drawn at the bottom centre while no overlay or
        // saved state is showing; pointerPressed treats a tap there as fire.
        if (this.mode != 1) {
            if (!instance.overlay.isVisible() && !instance.battle.hasSavedState()) {
                Draw.drawOutlined("Добавить немного (ОК)", GameScreen.getScreenWidth() >> 1, (GameScreen.getScreenHeight() - Layout.lineHeight) + 2, 11023619, 16777215, 17, graphics);
            }
            Draw.drawSoftKeys("Меню", "Назад", graphics);
        } else {
            Draw.drawSoftKeys("Выбирать", "Назад", graphics);
        }
        // Drawn last so the waiting indicator covers everything while a request is pending.
        if (BattleController.awaitingReply) {
            Draw.drawWaiting(null, graphics);
        }
    }

    /**
     * Draws one square slot of size i3 at (i, i2): the highlight, the 16 by 16 icon centred inside
     * it, an empty overlay when count is zero or less, a blinking focus ring on marked skills
     * outside mode 1, the selection box when z is set, and the count in the bottom-right corner.
     */
    private void drawSlot(ComboEntry comboEntry, int i, int i2, int i3, Graphics graphics, boolean z) {
        Draw.drawHighlight(i, i2, i3, i3, graphics);
        // The centring offset is (20 - 16) >> 1 = 2 pixels on large screens and 1 on small ones.
        int i4 = i + ((i3 - 16) >> 1);
        int i5 = i2 + ((i3 - 16) >> 1);
        // The icon column is relative to attackCount. For example, id = attackCount + 5 takes
        // the cell at x 80 of the player's face sheet. Offsets of 16 or more use sheet 3 at offset
        // % 16.
        int i6 = comboEntry.id - GameScreen.getInstance().battle.attackCount;
        if (i6 >= 16) {
            Draw.drawRegion(i4, i5, ImageStore.faces[3], 16 * (i6 % 16), 0, 16, 16, graphics);
        } else {
            Draw.drawRegion(i4, i5, ImageStore.faces[GameScreen.getInstance().player.job], i6 * 16, 0, 16, 16, graphics);
        }
        if (comboEntry.count <= 0) {
            Draw.drawRegion(i4 + 1, i5 + 1, ImageStore.emptyIcon, 0, 0, 14, 14, graphics);
        }
        if (comboEntry.marked && this.mode != 1) {
            // Four animation frames 20 pixels apart, chosen by GameScreen.frame % 4.
            Draw.drawRegion(i4 - 2, i5 - 2, ImageStore.focusSprite, 20 * (GameScreen.frame % 4), 0, 20, 20, graphics);
        }
        if (z) {
            Draw.drawSelection(i4 - 2, i5 - 2, 19, 19, graphics);
        }
        // Digits are cut from no02 at 5 pixels each. For count 12, the tens digit comes from x 5
        // and is drawn at i4 + 7, then the ones digit comes from x 10 and is drawn at i4 + 12;
        // counts below 10 show only the ones digit.
        if (comboEntry.count > 9) {
            Draw.drawRegion((i4 + 17) - 10, (i5 + (17 - ImageStore.no02.getHeight())) - 0, ImageStore.no02, (comboEntry.count / 10) * 5, 0, 5, ImageStore.no02.getHeight(), graphics);
        }
        Draw.drawRegion((i4 + 17) - 5, (i5 + (17 - ImageStore.no02.getHeight())) - 0, ImageStore.no02, (comboEntry.count % 10) * 5, 0, 5, ImageStore.no02.getHeight(), graphics);
    }

    /**
     * Applies a full snapshot: unsigned points, then a count followed by that many (skill index,
     * count) byte pairs with absolute indices into battle.skills, then a count followed by that
     * many indices to mark.
     */
    public final void applySkillSync(Packet packet) {
        BattleController.awaitingReply = false;
        this.learnPoints = packet.readByte() & 255;
        GameScreen instance = GameScreen.getInstance();
        int readByte = packet.readByte();
        for (int i = 0; i < readByte; i++) {
            instance.battle.skills[packet.readByte()].count = packet.readByte();
        }
        // Marks in the mode's range are cleared before the packet's list is applied, so the reply
        // replaces the marks rather than adding to them. Mode 0 clears the 16 grid entries; any
        // other mode clears skills[49] to skills[52].
        if (this.mode == 0) {
            for (int i2 = 0; i2 < 16; i2++) {
                instance.battle.skills[instance.battle.attackCount + i2].marked = false;
            }
        } else {
            for (int i3 = 0; i3 < 4; i3++) {
                instance.battle.skills[i3 + 49].marked = false;
            }
        }
        int readByte2 = packet.readByte();
        for (int i4 = 0; i4 < readByte2; i4++) {
            instance.battle.skills[packet.readByte()].marked = true;
        }
    }

    /**
     * Handles the reply to request 10410. Status 0 means learned: a point is spent locally, the
     * slot's count rises by one, marks are replaced, and one skill record follows as index, cost
     * short times 100, power short, kind byte and text. Statuses 1, 2 and any other value each
     * show a message and change nothing.
     */
    public final void onLearnResult(Packet packet) {
        BattleController.awaitingReply = false;
        GameScreen instance = GameScreen.getInstance();
        switch (packet.readByte()) {
            case 0:
                this.learnPoints--;
                // selected is still the slot that was sent, because keys and pointer selection
                // stay frozen while awaitingReply is set.
                instance.battle.skills[(this.mode == 0 ? instance.battle.attackCount : 49) + this.selected].count++;
                if (this.mode == 0) {
                    for (int i = 0; i < 16; i++) {
                        instance.battle.skills[instance.battle.attackCount + i].marked = false;
                    }
                } else {
                    for (int i2 = 0; i2 < 4; i2++) {
                        instance.battle.skills[i2 + 49].marked = false;
                    }
                }
                int readByte = packet.readByte();
                for (int i3 = 0; i3 < readByte; i3++) {
                    instance.battle.skills[packet.readByte()].marked = true;
                }
                int readByte2 = packet.readByte();
                instance.battle.skills[readByte2].cost = packet.readShort() * 100;
                instance.battle.skills[readByte2].power = packet.readShort();
                instance.battle.skills[readByte2].kind = packet.readByte();
                instance.battle.skills[readByte2].text = packet.readString();
                return;
            case 1:
                GameScreen.getInstance().messageBox.show(null, "Ваше отсутствие навыков, в ...", (byte) 11);
                return;
            case 2:
                GameScreen.getInstance().messageBox.show(null, "Ваши деньги нехваткой ...", (byte) 11);
                return;
            default:
                GameScreen.getInstance().messageBox.show(null, "Вы не сможете овладеть навыками!", (byte) 11);
                return;
        }
    }

    /**
     * Status 0 resets the mode's range: learnPoints is taken from the packet, every count and mark
     * is zeroed, and then the packet's index list is marked. Status 2 has its own message; 1 and
     * any other value fall to the generic error.
     */
    public final void onPracticeResult(Packet packet) {
        BattleController.awaitingReply = false;
        GameScreen instance = GameScreen.getInstance();
        switch (packet.readByte()) {
            case 0:
                this.learnPoints = packet.readByte() & 255;
                if (this.mode == 0) {
                    for (int i = 0; i < 16; i++) {
                        instance.battle.skills[instance.battle.attackCount + i].count = 0;
                        instance.battle.skills[instance.battle.attackCount + i].marked = false;
                    }
                } else {
                    for (int i2 = 0; i2 < 4; i2++) {
                        instance.battle.skills[i2 + 49].count = 0;
                        instance.battle.skills[i2 + 49].marked = false;
                    }
                }
                int readByte = packet.readByte();
                for (int i3 = 0; i3 < readByte; i3++) {
                    instance.battle.skills[packet.readByte()].marked = true;
                }
                return;
            default:
                GameScreen.getInstance().messageBox.show(null, "Стиральные точки ошибка!", (byte) 11);
                return;
            case 2:
                GameScreen.getInstance().messageBox.show(null, "Вы не мыть точках, реквизита ...", (byte) 11);
                return;
        }
    }

    /**
     * Maps a tap at (i, i2) onto key actions. Outside mode 1 and while no overlay shows, a tap on
     * the bottom line within two character widths of the centre acts as fire. Otherwise the first
     * netButtons rectangle that contains the tap wins: a different slot is selected unless a reply
     * is pending, and the already-selected slot acts as fire.
     */
    public final void pointerPressed(int i, int i2) {
        GameScreen instance = GameScreen.getInstance();
        if (this.mode != 1 && !instance.overlay.isVisible() && i2 > (GameScreen.getScreenHeight() - Layout.lineHeight) + 2 && i > (GameScreen.getScreenWidth() >> 1) - (Layout.charWidth << 1) && i < (GameScreen.getScreenWidth() >> 1) + (Layout.charWidth << 1)) {
            GameScreen.getInstance().keyPressed(-5);
            return;
        }
        // netButtons stays null until paint creates it, and until then taps on slots are ignored.
        for (int i3 = 0; instance.netButtons != null && i3 < instance.netButtons.length; i3++) {
            if (Draw.inRect(i, i2, instance.netButtons[i3][0], instance.netButtons[i3][1], instance.netButtons[i3][2], instance.netButtons[i3][3])) {
                if (i3 != this.selected) {
                    if (!BattleController.awaitingReply) {
                        this.selected = i3;
                    }
                    return;
                } else {
                    GameScreen.getInstance().keyPressed(-5);
                    return;
                }
            }
        }
    }
}
