/*
 * Runs a server-driven quiz. It has a question screen with four answer options, a countdown,
 * limited tries and four helper-item slots, plus a result screen that lists reward items with
 * experience and gold. Session, question, result and item-use replies arrive through the packet
 * handlers, which fill the shared fields and switch engine states. Key and tap handlers read those
 * same fields and send 10208 answer/claim packets or 10718 item packets.
 * BattleController.awaitingReply is set by every send and cleared by the reply handlers. While it
 * is set, every input handler ignores input. waitingForReply separately freezes the on-screen
 * countdown. applySessionPacket must run before any send so that sessionId is set, and a question
 * packet must arrive before paintAnswerList because it fills questionLines and shopItems.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class QuizScreen {
    private GameScreen gameEngine = GameScreen.getInstance();
    /**
     * Chooses between two sets of pixel sizes everywhere below, for example 8 versus 6 for
     * digit-glyph width and 20 versus 18 for slot size.
     */
    private boolean wideLayout = GameScreen.largeScreen;
    /**
     * On the question screen, 0..3 select answer options and 4..7 select the helper-item slots
     * (shopItems[selectedIndex - 4]). On the result screen, 0..3 select one of the bag slots.
     */
    private int selectedIndex = 0;
    /**
     * Top-left corners of the four slots, recomputed by whichever paint method runs. The question
     * screen overwrites them with its helper-slot positions.
     */
    private int[][] itemBounds = new int[4][2];
    /**
     * Base number of seconds for the countdown, measured from startTime. New questions reset it to
     * 10, and handleAnswerResult replaces it with the seconds still left, so the count continues
     * rather than restarting.
     */
    private int timeLimit = 10;
    /**
     * Remaining seconds as text, written only by paintAnswerList and parsed back by
     * handleAnswerResult, so at least one question paint must happen before an item reply arrives.
     */
    private String timeText;
    private long startTime;
    /**
     * Freezes the countdown in paintAnswerList while true, so a timed-out question is not
     * penalised again on every repaint while its answer is in flight.
     */
    private boolean waitingForReply = false;
    /**
     * Computed afresh at the start of each handleCommandKey call from the selection before that
     * command.
     */
    private boolean inSubmenu = false;
    /**
     * Set by sendAnswer once remainingTries drops below zero; afterwards the result screen offers
     * no way to continue.
     */
    private boolean outOfAttempts = false;
    private boolean finished = false;
    /**
     * Helper items are read only from the first question packet; later question packets omit them,
     * so the packet layout depends on this flag.
     */
    private boolean firstLoad = true;
    /**
     * Per-option strike-out flags, indexed 0..3 while correctAnswer is 1-based, hence the
     * recurring idx + 1 comparisons.
     */
    private boolean[] eliminated = new boolean[4];
    private Image starImage;
    private String sessionId;
    /**
     * Sent in every 10208 packet and incremented only when the player continues from the result
     * screen.
     */
    private short requestCounter = 0;
    /**
     * Counts questions received since the last continue. It is reset to 0 when continuing, and
     * each question packet then raises it, so the first question of a round is sent back as 1.
     */
    private short attemptIndex = 0;
    /**
     * Starts at 3 and drops on each wrong answer or timeout. sendAnswer reports -1 instead of
     * attemptIndex once it goes negative, which happens on the fourth miss: 3 to 2, 1, 0, -1.
     */
    private byte remainingTries = 3;
    private short score;
    /**
     * Drives the star count in paintAnswerList: (difficulty - 1) / 3 + 1 stars.
     */
    private int difficulty;
    private String questionText = "Нажмите любую клавишу, чтобы быть в состоянии тела";
    /**
     * Placeholder texts that the first question packet replaces with "n," plus the server text for
     * each of the four options.
     */
    private String[] answerOptions = {"1.okКлюч", "2.cКлюч", "3. Левую софт-клавишу", "4. Правой софт-клавиша"};
    private String[] wrappedOptions;
    /**
     * 1-based index of the right option. It is compared against selectedIndex + 1 to judge answers
     * on the client.
     */
    private byte correctAnswer;
    /**
     * The four helper items whose ids and counts come from the first question packet. Slot order
     * maps to selectedIndex 4..7 and to the effects chosen in handleAnswerResult.
     */
    private Item2[] shopItems = new Item2[4];
    /**
     * Reward items for the result screen, replaced wholesale by each result packet. Drawing
     * assumes no more than four, since itemBounds has four rows.
     */
    private Item2[] bagItems = new Item2[4];
    private int expPoints;
    private int goldAmount;
    /**
     * Title picked for the result screen: index 0 when finished, 2 when out of attempts, otherwise
     * 1.
     */
    private String[] taskTitles = {"Задача", "Продолжить задачи", "Миссия не"};
    private String[] questionLines;
    /**
     * Index of the highlighted line within wrappedOptions (the first line of the selected option).
     * scrollStep is that line's row inside the visible window, so the window starts at scrollIndex
     * - scrollStep.
     */
    private int scrollIndex = 0;
    private int scrollStep = 0;
    /**
     * Number of option lines that fit under the question text, recomputed on every
     * paintAnswerList.
     */
    private int visibleRows = -1;
    /**
     * Parallel to wrappedOptions; true for every line of an eliminated option so that the paint
     * loop can strike it.
     */
    private boolean[] lineHighlighted = null;
    private int[][] answerBounds = null;
    /**
     * Only the first four entries are used: x, y, width and height of the highlighted option, for
     * tap hit tests.
     */
    private int[] selectedBounds = new int[6];

    public QuizScreen() {
        starImage = ImageStore.loadDrawing("/image/littlestar.png");
    }

    /**
     * Stores the session id that every later 10208 packet carries, then switches the engine to
     * state 53.
     */
    public final void applySessionPacket(Packet packet) {
        sessionId = packet.readString();
        gameEngine.changeState((byte) 53);
    }

    /**
     * Reads a short score and a type byte, then dispatches. Type 1 loads a new question, type 4
     * reports a reward claim and leaves, and every other type, including 3, reads a result list.
     * Both wait flags are cleared at the end whichever branch ran.
     */
    public final void handleServerPacket(Packet packet) {
        score = packet.readShort();
        byte type;
        // Type 3 only marks the quiz finished; it then falls through to the final else branch and
        // is parsed as a result packet.
        if ((type = packet.readByte()) == 3) {
            finished = true;
            System.out.println("Вызовы конца");
        }

        // Question layout: correct index, difficulty, question text, four option strings, then the
        // four helper items when firstLoad is set.
        if (type == 1) {
            correctAnswer = packet.readByte();
            difficulty = packet.readByte();
            questionText = packet.readString();

            for (int i = 0; i < 4; i++) {
                answerOptions[i] = (i + 1) + "," + packet.readString();
            }

            if (firstLoad) {
                for (int i = 0; i < 4; i++) {
                    Item2 item;
                    (item = new Item2()).id = packet.readLong();
                    item.count = packet.readByte();
                    item.iconId = packet.readByte();
                    // An icon id of -1 means the slot has no picture; paintAnswerList checks the
                    // same value before drawing image.
                    if (item.iconId != -1) {
                        // The & 255 turns the signed byte into 0..255, so id -2 loads 254.png.
                        item.image = ImageStore.loadDrawing("/image/item/" + (item.iconId & 255) + ".png");
                    }

                    shopItems[i] = item;
                }

                firstLoad = false;
            }

            // Raised before the countdown and selection are reset, so the next 10208 answer
            // carries this question's number.
            attemptIndex++;
            questionLines = Draw.wrapText(questionText, GameScreen.getScreenWidth() - 25, Layout.font);
            startTime = System.currentTimeMillis();
            timeLimit = 10;
            selectedIndex = 0;
            scrollIndex = 0;
            scrollStep = 0;

            // Strike-outs from helper items belong to one question only and are cleared here.
            for (int i = 0; i < 4; i++) {
                eliminated[i] = false;
            }

            gameEngine.changeState((byte) 54);
        } else if (type == 4) {
            byte result;
            if ((result = packet.readByte()) == 0) {
                gameEngine.messageBox.show(null, "Успех, однако, предметы вернулись в рюкзак!", (byte) 19);
            } else if (result == 1) {
                gameEngine.messageBox.show(null, "Успех, однако, рюкзак заполнен, пожалуйста, получите пунктов приема электронной почты!", (byte) 19);
            } else if (result == 2) {
                gameEngine.messageBox.show(null, "Получить награду успех!", (byte) 19);
            }

            exitToMenu();
        } else {
            // Result layout differs from the question layout: the item count comes first and each
            // item is id, icon, count and description, followed by experience and gold as ints.
            byte count = packet.readByte();
            bagItems = new Item2[count];

            for (int i = 0; i < count; i++) {
                Item2 item;
                (item = new Item2()).id = packet.readLong();
                item.iconId = packet.readByte();
                // Unlike question items, no -1 check is done here, so every bag item gets an image
                // load.
                item.image = ImageStore.loadDrawing("/image/item/" + (item.iconId & 255) + ".png");
                item.count = packet.readByte();
                item.description = packet.readString();
                bagItems[i] = item;
            }

            expPoints = packet.readInt();
            goldAmount = packet.readInt();
            selectedIndex = 0;
            gameEngine.changeState((byte) 73);
            // finished takes priority over outOfAttempts when both are set.
            if (finished) {
                questionLines = Draw.wrapText(taskTitles[0], GameScreen.getScreenWidth() - 15, Layout.font);
            } else if (outOfAttempts) {
                questionLines = Draw.wrapText(taskTitles[2], GameScreen.getScreenWidth() - 15, Layout.font);
            } else {
                questionLines = Draw.wrapText(taskTitles[1], GameScreen.getScreenWidth() - 15, Layout.font);
            }
        }

        waitingForReply = false;
        BattleController.awaitingReply = false;
    }

    /**
     * Handles the answer to an item use. The effect applied on success is chosen from
     * selectedIndex, which still points at the used slot because every input handler ignores input
     * while BattleController.awaitingReply is set.
     */
    public final void handleAnswerResult(Packet packet) {
        byte type = packet.readByte();
        // The wait for this reply ends here, before the auto-answer item (7) sends its 10208, so
        // that request keeps input closed and the timer frozen until 20208 arrives.
        waitingForReply = false;
        BattleController.awaitingReply = false;
        // Takes the seconds left as the new base. Together with the startTime reset below, a reply
        // arriving with "6" on screen resumes the countdown from 6 instead of 10.
        timeLimit = Integer.parseInt(timeText);
        if (type == 0) {
            // Slot 4 sets the countdown base back to a full 10 seconds.
            if (selectedIndex == 4) {
                timeLimit = 10;
            } else if (selectedIndex == 5) {
                // Slot 5 strikes one wrong, not yet struck option. It makes at most ten draws and
                // stops early when hasEliminableOption finds nothing left to strike.
                for (int j = 0; hasEliminableOption() && j++ < 10; ) {
                    int idx;
                    // GameScreen.frame serves as a changing number here; each draw also advances
                    // it, so consecutive draws yield consecutive option indices.
                    if (((idx = GameScreen.frame++ % 4) + 1 != correctAnswer) && !eliminated[idx]) {
                        eliminated[idx] = true;
                        break;
                    }
                }
            } else {
                int first;
                // Slot 6 strikes two wrong options, or every remaining wrong option when one is
                // already struck.
                if (selectedIndex == 6) {
                    first = -1;
                    if (hasEliminableOption()) {
                        QuizScreen q = this;
                        boolean hasExcluded = false;

                        for (int k = 0; k < 4; k++) {
                            if (q.eliminated[k]) {
                                hasExcluded = true;
                                break;
                            }
                        }

                        // After one strike there are at most two wrong options left, so striking
                        // every wrong option here removes at most two.
                        if (hasExcluded) {
                            for (int k = 0; k < 4; k++) {
                                if (k + 1 != q.correctAnswer) {
                                    q.eliminated[k] = true;
                                }
                            }
                        } else {
                            // strike out up to two random wrong answers
                            for (int j = 0; j++ < 10; ) {
                                int idx;
                                // first holds the 1-based option struck on the first hit, so the
                                // second hit must be a different wrong option; the loop ends after
                                // that second hit or ten draws.
                                if ((idx = GameScreen.frame++ % 4) + 1 != correctAnswer && idx + 1 != first) {
                                    eliminated[idx] = true;
                                    if (first == -1) {
                                        first = idx + 1;
                                        continue;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else if (selectedIndex == 7) {
                    sendAnswer();
                }
            }

            // Decrements the used slot's count only on success; selectedIndex 4..7 maps to
            // shopItems 0..3.
            shopItems[selectedIndex - 4].count--;
        } else if (type == 1) {
            gameEngine.messageBox.show(null, "Комплект израсходованы, нельзя использовать!", (byte) 19);
        } else if (type == 2) {
            gameEngine.messageBox.show(null, "Использование провал!", (byte) 19);
        }

        // Runs for every reply type, so a failed use also restarts the countdown from the seconds
        // saved above and returns the cursor to the first option.
        startTime = System.currentTimeMillis();
        selectedIndex = 0;
        scrollIndex = 0;
        scrollStep = 0;
    }

    /**
     * True while at least one wrong option is still unstruck; used as the stop condition by the
     * strike-out loops.
     */
    private boolean hasEliminableOption() {
        for (int i = 0; i < 4; i++) {
            if (!eliminated[i] && i + 1 != correctAnswer) {
                return true;
            }
        }

        return false;
    }

    /**
     * Draws the reward list: title bar, a text panel with questionLines, experience and gold, four
     * slots holding bagItems icons and counts, the description of the selected item, and soft
     * keys. The OK label is drawn in every case, but the continue label only while neither
     * outOfAttempts nor finished is set.
     */
    public final void paintQuestion(Graphics graphics) {
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        // Despite its name this holds the screen width and is used for panel width, centring and
        // slot spacing.
        int yOffset = GameScreen.getScreenWidth();

        int height = Layout.lineHeight;
        Draw.drawPanel(0, 0, yOffset, height, ImageStore.menuBlank, 0, 0, ImageStore.menuBlank.getWidth(), ImageStore.menuBlank.getHeight(), graphics);
        graphics.setColor(592137);
        graphics.drawString("Q & конца", 7, 2, 20);
        int refBlockH = 0 + height;
        // Height left between the title bar and the soft-key band (menuWord2 height + 6), split
        // into three parts on wide screens and two otherwise. For example, with height 320, title
        // 20 and band 26 the wide layout gives (320 - 20 - 26) / 3 = 91, and the text panel takes
        // two parts, 182.
        height = wideLayout ? (GameScreen.getScreenHeight() - refBlockH - (ImageStore.menuWord2.getHeight() + 6)) / 3 : (GameScreen.getScreenHeight() - refBlockH - (ImageStore.menuWord2.getHeight() + 6)) / 2;
        Draw.drawPanel(0, refBlockH, yOffset, wideLayout ? height << 1 : height, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), graphics);

        for (int i = 0; i < questionLines.length; i++) {
            graphics.drawString(questionLines[i], 7, refBlockH + 5 + i * 15, 20);
        }

        refBlockH += wideLayout ? height << 1 : height;
        Draw.drawPanel(0, refBlockH, yOffset, height, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), graphics);
        refBlockH += 5;
        graphics.drawString("Пожалуйста, выберите, какие стимулы", yOffset / 2, refBlockH, 17);
        refBlockH += 20;
        graphics.setColor(1326079);
        graphics.drawString("Опыт", wideLayout ? 8 : 6, refBlockH - 5 + (wideLayout ? 2 : 0), 20);
        Draw.drawNumber(expPoints, 30 + (wideLayout ? 2 : 0), refBlockH, ImageStore.no01, wideLayout ? 8 : 6, graphics, 20);
        Draw.drawRegion(yOffset / 2 + 5, refBlockH, ImageStore.moneyIcon, 0, 0, ImageStore.moneyIcon.getWidth(), ImageStore.moneyIcon.getHeight(), graphics);
        Draw.drawNumber(goldAmount, yOffset / 2 + 6 + ImageStore.moneyIcon.getWidth(), refBlockH, ImageStore.no01, wideLayout ? 8 : 6, graphics, 20);
        refBlockH += 25;

        int idx;
        boolean i = false;
        // Tap rectangles are created and filled only when the engine has none yet; if another
        // screen already created netButtons, its rectangles are kept.
        if (gameEngine.netButtons == null && GameScreen.hasPointerEvents) {
            gameEngine.netButtons = new int[4][4];
            i = true;
        }

        for (idx = 0; idx < 4; idx++) {
            // Splits the width into quarters: with width 240 the slots start at x = 8, 68, 128 and
            // 188.
            itemBounds[idx][0] = yOffset / 4 * idx + 8;
            itemBounds[idx][1] = refBlockH;
            Draw.drawRegion(itemBounds[idx][0], itemBounds[idx][1], ImageStore.no06, wideLayout ? idx + 1 << 3 : (idx + 1) * 6, 0, wideLayout ? 8 : 6, wideLayout ? 12 : 9, graphics);
            Draw.drawRegion(itemBounds[idx][0] + (wideLayout ? 8 : 6) + 2, itemBounds[idx][1] - 7, ImageStore.itemBlank, 0, 0, wideLayout ? 20 : 18, wideLayout ? 20 : 18, graphics);
            if (i) {
                gameEngine.netButtons[idx][0] = itemBounds[idx][0] + (wideLayout ? 8 : 6) + 2;
                gameEngine.netButtons[idx][1] = itemBounds[idx][1] - 7;
                gameEngine.netButtons[idx][2] = wideLayout ? 20 : 18;
                gameEngine.netButtons[idx][3] = wideLayout ? 20 : 18;
            }
        }

        // Draws one icon per reward item into the slots laid out above, so more than four items
        // would index past itemBounds.
        for (idx = 0; idx < bagItems.length; idx++) {
            Draw.drawRegion(itemBounds[idx][0] + (wideLayout ? 8 : 6) + 2 + (wideLayout ? 2 : 1), itemBounds[idx][1] - 7 + (wideLayout ? 2 : 1), bagItems[idx].image, 0, 0, wideLayout ? 20 : 18, wideLayout ? 20 : 18, graphics);
            // Counts are drawn only above 1, using 5-pixel digit glyphs from no02. A count of 12
            // draws the glyph at offset 5 for the tens and then the glyph at offset 10 for the
            // ones, so only two digits are shown.
            if (bagItems[idx].count > 1) {
                if (bagItems[idx].count > 9) {
                    Draw.drawRegion(itemBounds[idx][0] + (wideLayout ? 8 : 6) + 3 + bagItems[idx].image.getWidth() - 10, itemBounds[idx][1] - 6 + bagItems[idx].image.getHeight() - ImageStore.no02.getHeight(), ImageStore.no02, 5 * (bagItems[idx].count / 10), 0, 5, ImageStore.no02.getHeight(), graphics);
                }

                Draw.drawRegion(itemBounds[idx][0] + (wideLayout ? 8 : 6) + 3 + bagItems[idx].image.getWidth() - 5, itemBounds[idx][1] - 6 + bagItems[idx].image.getHeight() - ImageStore.no02.getHeight(), ImageStore.no02, 5 * (bagItems[idx].count % 10), 0, 5, ImageStore.no02.getHeight(), graphics);
            }
        }

        refBlockH += 17;
        graphics.setColor(0);
        // Guarded because selectedIndex can point at an empty slot when fewer than four rewards
        // arrived.
        if (bagItems != null && selectedIndex < bagItems.length && bagItems[selectedIndex] != null) {
            Draw.drawText(bagItems[selectedIndex].description, 11, refBlockH, 0, graphics);
        }

        if (selectedIndex == 0) {
            Draw.drawHighlight(itemBounds[0][0] + (wideLayout ? 8 : 6) + 2 - 1, itemBounds[0][1] - 7 - 1, 20, 20, graphics);
        } else if (selectedIndex == 1) {
            Draw.drawHighlight(itemBounds[1][0] + (wideLayout ? 8 : 6) + 2 - 1, itemBounds[1][1] - 7 - 1, 20, 20, graphics);
        } else if (selectedIndex == 2) {
            Draw.drawHighlight(itemBounds[2][0] + (wideLayout ? 8 : 6) + 2 - 1, itemBounds[2][1] - 7 - 1, 20, 20, graphics);
        } else if (selectedIndex == 3) {
            Draw.drawHighlight(itemBounds[3][0] + (wideLayout ? 8 : 6) + 2 - 1, itemBounds[3][1] - 7 - 1, 20, 20, graphics);
        }

        if (outOfAttempts || finished) {
            Draw.drawSoftKeys("OK", null, graphics);
        } else {
            Draw.drawSoftKeys("OK", "Продолжить", graphics);
        }

        if (BattleController.awaitingReply) {
            Draw.drawWaiting(null, graphics);
        }
    }

    /**
     * A tap on an already-selected slot acts like the left soft key and sends a claim; a tap on
     * another slot only selects it. netButtons must exist, which paintQuestion ensures on pointer
     * devices.
     */
    public final void onPointerClick(int x, int y) {
        if (!BattleController.awaitingReply) {
            for (int i = 0; i < gameEngine.netButtons.length; i++) {
                if (Draw.inRect(x, y, gameEngine.netButtons[i][0], gameEngine.netButtons[i][1], gameEngine.netButtons[i][2], gameEngine.netButtons[i][3])) {
                    if (selectedIndex == i) {
                        handleKeyCommand(-6);
                    } else {
                        selectedIndex = i;
                    }

                    return;
                }
            }

        }
    }

    /**
     * Result-screen keys: -7 continues, -6 and -5 claim the selected reward, -4 and -3 step right
     * and left through the four slots with wrap-around, and 49..52 (the MIDP codes for keys 1..4)
     * jump to a slot.
     */
    public final void handleKeyCommand(int command) {
        if (!BattleController.awaitingReply) {
            switch (command) {
                case -7:
                    if (!(outOfAttempts || finished)) {
                        // The counter is raised and attemptIndex is zeroed before sending, so
                        // continuing starts a new numbered round at attempt 0.
                        ++requestCounter;
                        attemptIndex = 0;
                        Packet packet;
                        (packet = GameController.newPacket(10208)).writeShort(attemptIndex);
                        packet.writeShort(requestCounter);
                        packet.writeString(sessionId);
                        GameScreen.getInstance().game.send(packet);
                        BattleController.awaitingReply = true;
                    }
                    break;
                case -6:
                case -5: {
                    Packet packet;
                    (packet = GameController.newPacket(10208)).writeShort((short) -2);
                    packet.writeShort(requestCounter);
                    packet.writeString(sessionId);
                    if (bagItems != null && selectedIndex < bagItems.length && bagItems[selectedIndex] != null) {
                        packet.writeLong(bagItems[selectedIndex].id);
                    } else {
                        // When the selected slot holds no reward item, -1000 is sent in place of
                        // an id.
                        packet.writeLong(-1000L);
                    }

                    GameScreen.getInstance().game.send(packet);
                    BattleController.awaitingReply = true;
                    break;
                }
                case -4:
                    if (selectedIndex == 3) {
                        selectedIndex = 0;
                    } else {
                        ++selectedIndex;
                    }
                    break;
                case -3:
                    if (selectedIndex == 0) {
                        selectedIndex = 3;
                    } else {
                        --selectedIndex;
                    }
                    break;
                case 49:
                    selectedIndex = 0;
                    break;
                case 50:
                    selectedIndex = 1;
                    break;
                case 51:
                    selectedIndex = 2;
                    break;
                case 52:
                    selectedIndex = 3;
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Returns the highlight height for the selected option: its wrapped line count times
     * lineHeight, cut back line by line until it ends above the question panel bottom less 5. An
     * item slot selection (4..7) measures option selectedIndex - 4. For example, lineHeight 15,
     * startY 100, limit 120 and three lines gives 145, then 130, then 115, so the result is 15.
     */
    private int calcAnswerHeight(int lineHeight, int startY) {
        int height = wideLayout ? (GameScreen.getScreenHeight() - Layout.lineHeight - (ImageStore.menuWord2.getHeight() + 6)) / 3 : GameScreen.getScreenHeight() - Layout.lineHeight - (ImageStore.menuWord2.getHeight() + 6) >> 1;
        int limitY = (wideLayout ? Layout.lineHeight + (height << 1) : Layout.lineHeight + height) - 5;
        int lineCount;
        if (selectedIndex > 3) {
            lineCount = Draw.wrapText(answerOptions[selectedIndex - 4], GameScreen.getScreenWidth() - 6 - ImageStore.arrowIcon.getWidth(), Layout.font).length;
        } else {
            lineCount = Draw.wrapText(answerOptions[selectedIndex], GameScreen.getScreenWidth() - 6 - ImageStore.arrowIcon.getWidth(), Layout.font).length;
        }

        while (startY + lineCount * lineHeight > limitY) {
            --lineCount;
        }

        return lineCount * lineHeight;
    }

    /**
     * Draws the question screen: question and wrapped options in a scrolling window, difficulty
     * stars, tries, countdown and score, and the four helper slots with counts. It also detects a
     * timeout and submits the question from inside the paint.
     */
    public final void paintAnswerList(Graphics graphics) {
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        int width = GameScreen.getScreenWidth();

        int titleHeight = Layout.lineHeight;
        Draw.drawPanel(0, 0, width, titleHeight, ImageStore.menuBlank, 0, 0, ImageStore.menuBlank.getWidth(), ImageStore.menuBlank.getHeight(), graphics);
        graphics.setColor(0);
        graphics.drawString("Q & специальных задач", 7, 2, 20);
        int curY = 0 + titleHeight;
        titleHeight = wideLayout ? (GameScreen.getScreenHeight() - curY - (ImageStore.menuWord2.getHeight() + 6)) / 3 : (GameScreen.getScreenHeight() - curY - (ImageStore.menuWord2.getHeight() + 6)) >> 1;
        Draw.drawPanel(0, curY, width, wideLayout ? titleHeight << 1 : titleHeight, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), graphics);
        Draw.drawPanel(0, wideLayout ? curY + (titleHeight << 1) : curY + titleHeight, width, titleHeight, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), graphics);
        graphics.setColor(592137);

        for (int i = 0; i < questionLines.length; i++) {
            graphics.drawString(questionLines[i], 10, curY + 4, 20);
            curY += wideLayout ? Layout.lineHeight - 1 : Layout.lineHeight - 5;
        }

        // Rows that fit in the question panel minus the rows used by the question. On a wide
        // screen with a panel part of 91 and lineHeight 20, that is 182 / 19 = 9, minus 2 question
        // lines, leaving 7.
        visibleRows = (wideLayout ? titleHeight << 1 : titleHeight) / (wideLayout ? Layout.lineHeight - 1 : Layout.lineHeight - 5) - questionLines.length;
        int frameStart;
        if ((frameStart = scrollIndex - scrollStep) < 0) {
            frameStart = 0;
        }

        int totalLines = 0;

        for (int i = 0; i < answerOptions.length; i++) {
            totalLines += Draw.wrapText(answerOptions[i], width - 30, Layout.font).length;
        }

        // Rebuilt on every paint from answerOptions and eliminated, so strike-outs applied in
        // handleAnswerResult appear on the next frame.
        wrappedOptions = new String[totalLines];
        lineHighlighted = new boolean[totalLines];
        int globalLine = 0;

        for (int i = 0; i < answerOptions.length; i++) {
            String[] lines = Draw.wrapText(answerOptions[i], width - 30, Layout.font);

            for (int j = 0; j < lines.length; j++) {
                wrappedOptions[globalLine] = lines[j];
                if (eliminated[i]) {
                    lineHighlighted[globalLine] = true;
                } else {
                    lineHighlighted[globalLine] = false;
                }

                ++globalLine;
            }
        }

        // Allocated and filled on every paint with pointer support, sized from that paint's
        // visibleRows and indexed from the first visible line, for tap tests.
        if (GameScreen.hasPointerEvents) {
            answerBounds = new int[visibleRows][4];
        }

        curY += 2;

        int i;
        // Draws at most visibleRows lines starting at frameStart. answerBounds rows are indexed
        // relative to frameStart, matching what handleOptionTap scans.
        for (i = frameStart; i < frameStart + visibleRows && wrappedOptions != null && i < wrappedOptions.length; i++) {
            if (i == scrollIndex) {
                Draw.drawPointer(6, curY + 3, graphics);
                // The highlight spans all lines of the selected option, as measured by
                // calcAnswerHeight, while only the cursor line gets the pointer.
                Draw.drawHighlight(21, curY, width - 30, calcAnswerHeight(wideLayout ? Layout.lineHeight - 1 : Layout.lineHeight - 5, curY), graphics);
                if (GameScreen.hasPointerEvents) {
                    selectedBounds[0] = 21;
                    selectedBounds[1] = curY;
                    selectedBounds[2] = width - 30;
                    selectedBounds[3] = calcAnswerHeight(wideLayout ? Layout.lineHeight - 1 : Layout.lineHeight - 5, curY);
                }
            }

            if (GameScreen.hasPointerEvents) {
                answerBounds[i - frameStart][0] = 21;
                answerBounds[i - frameStart][1] = curY;
                answerBounds[i - frameStart][2] = width - 30;
                answerBounds[i - frameStart][3] = wideLayout ? Layout.lineHeight : Layout.lineHeight - 5;
            }

            graphics.setColor(592137);
            graphics.drawString(wrappedOptions[i], 22, curY, 20);
            if (lineHighlighted[i]) {
                graphics.setColor(16711680);
                // A 5-pixel red bar across the text width marks an eliminated option.
                graphics.fillRect(22, curY + 5, Layout.font.stringWidth(wrappedOptions[i]), 5);
            }

            graphics.setColor(592137);
            curY += wideLayout ? Layout.lineHeight - 1 : Layout.lineHeight - 5;
        }

        // The scroll bar appears only when the options wrap to more lines than the window can
        // show.
        if (wrappedOptions != null && visibleRows < wrappedOptions.length) {
            Draw.drawScrollBar(width + 0 - 7, Layout.lineHeight + 8, 6, (wideLayout ? titleHeight << 1 : titleHeight) - 16, scrollIndex, wrappedOptions.length, graphics);
        }

        int bottomY;
        if (wideLayout) {
            bottomY = Layout.lineHeight + (titleHeight << 1);
        } else {
            bottomY = Layout.lineHeight + titleHeight;
        }

        graphics.drawString("Степень сложности:", 10, bottomY + 4, 20);

        // One star per three difficulty steps: 1..3 draw one star and 4..6 draw two, placed 14
        // pixels apart from x = 40.
        for (i = 0; i < (difficulty - 1) / 3 + 1; i++) {
            Draw.drawRegion(40 + (i * 12 + (i << 1)), bottomY + 6, starImage, 9, 0, 12, 11, graphics);
        }

        graphics.drawString("Возможность ответа:", width - 75, bottomY + 4, 20);
        bottomY += 4 + Layout.lineHeight - 5;
        graphics.drawString("Времени осталось: секунд", 10, bottomY, 20);
        graphics.drawString("Количество оставшихся вопросов:", width - 75, bottomY, 20);
        graphics.setColor(16711680);
        graphics.drawString(remainingTries + "", width - 15, bottomY + 4 - Layout.lineHeight + 1, 17);
        String timeStr;
        if (!waitingForReply) {
            // Remaining seconds: with timeLimit 10 and 4300 ms elapsed, the integer division gives
            // 4, so "6" is shown.
            timeText = timeLimit - (System.currentTimeMillis() - startTime) / 1000L + "";

            // On timeout a try is lost and the question is submitted. waitingForReply is set
            // first, so later repaints stop counting and show the frozen text until resetTimer or
            // a new question clears it.
            if (Integer.parseInt(timeText) <= 0) {
                gameEngine.messageBox.show(null, "Мне очень жаль! Ответ на Пришло время, пожалуйста, перейдите к следующему вопросу!", (byte) 35);
                --remainingTries;
                waitingForReply = true;
                sendAnswer();
                timeStr = "0";
            } else {
                timeStr = timeText;
            }
        } else {
            timeStr = timeText;
        }

        graphics.drawString(timeStr, 70, bottomY, 17);
        graphics.drawString(score + "", width - 15, bottomY, 17);
        bottomY += 23;
        graphics.setColor(40430);
        Draw.drawRegion(wideLayout ? 10 : 8, bottomY + 3, ImageStore.no06, wideLayout ? 40 : 30, 0, wideLayout ? 8 : 6, ImageStore.no06.getHeight(), graphics);
        // Helper slots sit in two rows of two. The left column is at a fixed x of 19 or 15, and
        // the right column at (width + 19) >> 1 or (width + 17) >> 1, which is 128 for width 240
        // in the narrow layout.
        itemBounds[0][0] = wideLayout ? 19 : 15;
        itemBounds[0][1] = bottomY;
        Draw.drawRegion(itemBounds[0][0], itemBounds[0][1], ImageStore.itemBlank, 0, 0, ImageStore.itemBlank.getWidth(), ImageStore.itemBlank.getHeight(), graphics);
        if (shopItems[0].iconId != -1) {
            Draw.drawRegion(itemBounds[0][0], itemBounds[0][1], shopItems[0].image, 0, 0, shopItems[0].image.getWidth(), shopItems[0].image.getHeight(), graphics);
        }

        graphics.drawString("Увеличение в 10 секунд", wideLayout ? 10 + ImageStore.itemBlank.getWidth() + 9 : 8 + ImageStore.itemBlank.getWidth() + 11, bottomY, 20);
        Draw.drawRegion(width >> 1, bottomY + 3, ImageStore.no06, wideLayout ? 48 : 36, 0, wideLayout ? 8 : 6, ImageStore.no06.getHeight(), graphics);
        itemBounds[1][0] = wideLayout ? width + 19 >> 1 : width + 17 >> 1;
        itemBounds[1][1] = bottomY;
        Draw.drawRegion(itemBounds[1][0], itemBounds[1][1], ImageStore.itemBlank, 0, 0, ImageStore.itemBlank.getWidth(), ImageStore.itemBlank.getHeight(), graphics);
        if (shopItems[1].iconId != -1) {
            Draw.drawRegion(itemBounds[1][0], itemBounds[1][1], shopItems[1].image, 0, 0, shopItems[1].image.getWidth(), shopItems[1].image.getHeight(), graphics);
        }

        graphics.drawString("Ошибки", wideLayout ? 13 + ImageStore.itemBlank.getWidth() + 8 + 13 + width >> 1 : 10 + ImageStore.itemBlank.getWidth() + 8 + 13 + width >> 1, bottomY, 20);
        bottomY += ImageStore.itemBlank.getHeight() + 5;
        Draw.drawRegion(wideLayout ? 10 : 8, bottomY + 3, ImageStore.no06, wideLayout ? 56 : 42, 0, wideLayout ? 8 : 6, ImageStore.no06.getHeight(), graphics);
        itemBounds[2][0] = wideLayout ? 19 : 15;
        itemBounds[2][1] = bottomY;
        Draw.drawRegion(itemBounds[2][0], itemBounds[2][1], ImageStore.itemBlank, 0, 0, ImageStore.itemBlank.getWidth(), ImageStore.itemBlank.getHeight(), graphics);
        if (shopItems[2].iconId != -1) {
            Draw.drawRegion(itemBounds[2][0], itemBounds[2][1], shopItems[2].image, 0, 0, shopItems[2].image.getWidth(), shopItems[2].image.getHeight(), graphics);
        }

        graphics.drawString("На две ошибки", wideLayout ? 10 + ImageStore.itemBlank.getWidth() + 8 : 8 + ImageStore.itemBlank.getWidth() + 8, bottomY, 20);
        Draw.drawRegion(width >> 1, bottomY + 3, ImageStore.no06, wideLayout ? 64 : 48, 0, wideLayout ? 8 : 6, ImageStore.no06.getHeight(), graphics);
        itemBounds[3][0] = wideLayout ? width + 19 >> 1 : width + 17 >> 1;
        itemBounds[3][1] = bottomY;
        Draw.drawRegion(itemBounds[3][0], itemBounds[3][1], ImageStore.itemBlank, 0, 0, ImageStore.itemBlank.getWidth(), ImageStore.itemBlank.getHeight(), graphics);
        if (shopItems[3].iconId != -1) {
            Draw.drawRegion(itemBounds[3][0], itemBounds[3][1], shopItems[3].image, 0, 0, shopItems[3].image.getWidth(), shopItems[3].image.getHeight(), graphics);
        }

        graphics.drawString("Прямые вопросы правильные ответы", wideLayout ? 13 + ImageStore.itemBlank.getWidth() + 8 + 13 + width >> 1 : 10 + ImageStore.itemBlank.getWidth() + 8 + 13 + width >> 1, bottomY, 20);
        boolean flag = false;
        // As on the reward screen, helper-slot tap rectangles are written only when netButtons is
        // still null.
        if (gameEngine.netButtons == null && GameScreen.hasPointerEvents) {
            gameEngine.netButtons = new int[4][4];
            flag = true;
        }

        if (flag) {
            for (i = 0; i < 4; i++) {
                gameEngine.netButtons[i][0] = itemBounds[i][0];
                gameEngine.netButtons[i][1] = itemBounds[i][1];
                gameEngine.netButtons[i][2] = ImageStore.itemBlank.getWidth();
                gameEngine.netButtons[i][3] = ImageStore.itemBlank.getHeight();
            }
        }

        for (i = 0; i < shopItems.length; i++) {
            // Helper counts of zero or less show no digits; otherwise the same two-digit scheme as
            // the reward slots is used.
            if (shopItems[i].count != 0 && shopItems[i].count > 0) {
                if (shopItems[i].count > 9) {
                    Draw.drawRegion(itemBounds[i][0] + ImageStore.itemBlank.getWidth() - 10, itemBounds[i][1] + ImageStore.itemBlank.getHeight() - ImageStore.no02.getHeight(), ImageStore.no02, 5 * (shopItems[i].count / 10), 0, 5, ImageStore.no02.getHeight(), graphics);
                }

                Draw.drawRegion(itemBounds[i][0] + ImageStore.itemBlank.getWidth() - 5, itemBounds[i][1] + ImageStore.itemBlank.getHeight() - ImageStore.no02.getHeight(), ImageStore.no02, 5 * (shopItems[i].count % 10), 0, 5, ImageStore.no02.getHeight(), graphics);
            }
        }

        // Only the item slots are highlighted here; option selection is shown by the pointer and
        // box drawn in the line loop.
        if (selectedIndex == 4) {
            Draw.drawHighlight(itemBounds[0][0] - 2, itemBounds[0][1] - 2, 20, 20, graphics);
        } else if (selectedIndex == 5) {
            Draw.drawHighlight(itemBounds[1][0] - 2, itemBounds[1][1] - 2, 20, 20, graphics);
        } else if (selectedIndex == 6) {
            Draw.drawHighlight(itemBounds[2][0] - 2, itemBounds[2][1] - 2, 20, 20, graphics);
        } else if (selectedIndex == 7) {
            Draw.drawHighlight(itemBounds[3][0] - 2, itemBounds[3][1] - 2, 20, 20, graphics);
        }

        Draw.drawSoftKeys("OK", "Выйти", graphics);
        if (BattleController.awaitingReply) {
            Draw.drawWaiting(null, graphics);
        }
    }

    /**
     * Restarts the countdown from the current timeLimit and lets paintAnswerList count again.
     */
    public final void resetTimer() {
        startTime = System.currentTimeMillis();
        waitingForReply = false;
    }

    /**
     * Maps question-screen taps onto handleCommandKey. Slots map to 53..56, and answer rows either
     * confirm the highlighted option or move the selection toward the tapped one. It relies on
     * netButtons and answerBounds from an earlier paintAnswerList.
     */
    public final void handleOptionTap(int x, int y) {
        if (!BattleController.awaitingReply) {

            for (int i = 0; i < gameEngine.netButtons.length; i++) {
                if (Draw.inRect(x, y, gameEngine.netButtons[i][0], gameEngine.netButtons[i][1], gameEngine.netButtons[i][2], gameEngine.netButtons[i][3])) {
                    if (i == 0) {
                        handleCommandKey(53);
                        return;
                    }

                    if (i == 1) {
                        handleCommandKey(54);
                        return;
                    }

                    if (i == 2) {
                        handleCommandKey(55);
                        return;
                    }

                    if (i == 3) {
                        handleCommandKey(56);
                        return;
                    }

                    return;
                }
            }

            // Only rows of the current window are tested, because answerBounds was sized and
            // filled by the last paint.
            for (int row = 0; row < answerBounds.length; row++) {
                if (Draw.inRect(x, y, answerBounds[row][0], answerBounds[row][1], answerBounds[row][2], answerBounds[row][3])) {
                    if (Draw.inRect(x, y, selectedBounds[0], selectedBounds[1], selectedBounds[2], selectedBounds[3])) {
                        handleCommandKey(-5);
                        return;
                    }

                    // tapped above the selection: count how many options to move up
                    if (answerBounds[row][1] < selectedBounds[1]) {
                        int offsetY = 0;
                        int steps = 0;

                        // Widens the selection box upward one option at a time, up to three
                        // options, by each option's wrapped height. The first box that contains
                        // the tap gives the number of up-steps; if none does, steps stays 0 and
                        // the selection does not move.
                        for (int offset = 0; offset < 3 && selectedIndex - offset - 1 < answerOptions.length; offset++) {
                            offsetY += Draw.wrapText(answerOptions[selectedIndex - offset - 1], GameScreen.getScreenWidth() - 6 - ImageStore.arrowIcon.getWidth(), Layout.font).length * (wideLayout ? Layout.lineHeight - 1 : Layout.lineHeight - 5);
                            if (Draw.inRect(x, y, selectedBounds[0], selectedBounds[1] - offsetY, selectedBounds[2], selectedBounds[3] + offsetY)) {
                                steps = offset + 1;
                                break;
                            }
                        }

                        for (int i1 = 0; i1 < steps; i1++) {
                            handleCommandKey(-1);
                        }

                        return;
                    }

                    // tapped below the selection: count how many options to move down
                    int offsetY = 0;
                    int steps = 0;

                    // Same search downward, bounded by the last option; each -2 command then moves
                    // one option down.
                    for (int offset = 0; offset < 3 && selectedIndex + offset + 1 < answerOptions.length; offset++) {
                        offsetY += Draw.wrapText(answerOptions[selectedIndex + offset + 1], GameScreen.getScreenWidth() - 6 - ImageStore.arrowIcon.getWidth(), Layout.font).length * (wideLayout ? Layout.lineHeight - 1 : Layout.lineHeight - 5);
                        if (Draw.inRect(x, y, selectedBounds[0], selectedBounds[1], selectedBounds[2], selectedBounds[3] + offsetY)) {
                            steps = offset + 1;
                            break;
                        }
                    }

                    for (int i1 = 0; i1 < steps; i1++) {
                        handleCommandKey(-2);
                    }

                    return;
                }
            }

        }
    }

    /**
     * Question-screen commands: -7 leaves, -5 and -6 answer with the highlighted option, -1 and -2
     * move up and down, 49..52 pick and answer an option, and 53..56 select and use a helper slot.
     */
    public final void handleCommandKey(int command) {
        if (!BattleController.awaitingReply) {
            // inSubmenu reflects the selection before this command. While an item slot (4..7) is
            // selected, the number keys only move the selection instead of answering, and OK sends
            // no answer.
            if (selectedIndex <= 3) {
                inSubmenu = false;
            } else {
                inSubmenu = true;
            }

            switch (command) {
                case -7:
                    exitToMenu();
                    break;
                case -6:
                case -5:
                    if (inSubmenu) {
                        break;
                    }
                    // sendFallback judges the answer and may lower remainingTries before
                    // sendAnswer reads it, so a fourth wrong answer is already sent as -1.
                    sendFallback();
                    sendAnswer();
                    selectedIndex = 0;
                    break;
                case -2:
                    int i;
                    // Moving down works only from options 0..2. The cursor advances by the current
                    // option's wrapped line count, and the window row follows until it reaches the
                    // last visible row, after which the window scrolls instead.
                    if (selectedIndex < 3) {
                        String[] lines = Draw.wrapText(answerOptions[selectedIndex], GameScreen.getScreenWidth() - 6 - ImageStore.arrowIcon.getWidth(), Layout.font);

                        for (i = 0; i < lines.length; i++) {
                            if (scrollIndex < wrappedOptions.length - 1) {
                                ++scrollIndex;
                                if (scrollStep < visibleRows - 1) {
                                    ++scrollStep;
                                }
                            }
                        }

                        ++selectedIndex;
                        return;
                    }
                    break;
                case -1:
                    // From slots 5..7 this only steps to the previous slot. From slot 4 or options
                    // 1..3 it moves to the previous entry and rewinds the cursor by that entry's
                    // line count, so slot 4 leads back to option 3.
                    if (selectedIndex > 4) {
                        --selectedIndex;
                        return;
                    }
                    if (selectedIndex > 0) {
                        --selectedIndex;
                        String[] lines = Draw.wrapText(answerOptions[selectedIndex], GameScreen.getScreenWidth() - 6 - ImageStore.arrowIcon.getWidth(), Layout.font);

                        for (i = 0; i < lines.length; i++) {
                            if (scrollIndex > 0) {
                                --scrollIndex;
                                if (scrollStep > 0) {
                                    --scrollStep;
                                }
                            }
                        }

                        return;
                    }
                    break;
                // With a slot selected before the key, the number key only moves the selection;
                // otherwise it selects that option and answers at once.
                case 49:
                    selectedIndex = 0;
                    if (!inSubmenu) {
                        sendFallback();
                        sendAnswer();
                        break;
                    }
                    break;
                case 50:
                    selectedIndex = 1;
                    if (!inSubmenu) {
                        sendFallback();
                        sendAnswer();
                        break;
                    }
                    break;
                case 51:
                    selectedIndex = 2;
                    if (!inSubmenu) {
                        sendFallback();
                        sendAnswer();
                        break;
                    }
                    break;
                case 52:
                    selectedIndex = 3;
                    if (!inSubmenu) {
                        sendFallback();
                        sendAnswer();
                        break;
                    }
                    break;
                // Selecting a slot and using it happen in one step; useSelectedItem reads the new
                // selectedIndex.
                case 53:
                    selectedIndex = 4;
                    useSelectedItem();
                    break;
                case 54:
                    selectedIndex = 5;
                    useSelectedItem();
                    break;
                case 55:
                    selectedIndex = 6;
                    useSelectedItem();
                    break;
                case 56:
                    selectedIndex = 7;
                    useSelectedItem();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Compares the 1-based correctAnswer with the selection. A mismatch shows a message and costs
     * one try; a match does nothing here.
     */
    private void sendFallback() {
        if (correctAnswer != selectedIndex + 1) {
            gameEngine.messageBox.show(null, "Ответить Ошибка!", (byte) 19);
            --remainingTries;
        }
    }

    /**
     * Sends a 10208 answer packet holding attemptIndex (or -1 once remainingTries is negative),
     * then requestCounter and sessionId, and sets both wait flags. No option index is sent.
     */
    private void sendAnswer() {
        Packet packet = GameController.newPacket(10208);
        if (remainingTries < 0) {
            packet.writeShort((short) -1);
            outOfAttempts = true;
        } else {
            packet.writeShort(attemptIndex);
        }

        packet.writeShort(requestCounter);
        packet.writeString(sessionId);
        GameScreen.getInstance().game.send(packet);
        BattleController.awaitingReply = true;
        waitingForReply = true;
    }

    /**
     * Sends a 10718 use request only for a slot 4..7 whose item exists and has a positive count;
     * otherwise it only shows a message and leaves the wait flags unchanged.
     */
    private void useSelectedItem() {
        if (shopItems != null && selectedIndex - 4 < shopItems.length && shopItems[selectedIndex - 4] != null && shopItems[selectedIndex - 4].count > 0) {
            Packet packet;
            (packet = GameController.newPacket(10718)).writeLong(shopItems[selectedIndex - 4].id);
            GameScreen.getInstance().game.send(packet);
            BattleController.awaitingReply = true;
            waitingForReply = true;
        } else {
            gameEngine.messageBox.show(null, "Не имеет пункт", (byte) 19);
        }
    }

    /**
     * A reduced key set: -7 leaves, and -6 or -5 send a 10208 packet with the current attemptIndex
     * without judging any answer or changing tries.
     */
    public final void handleFallbackKey(int key) {
        if (!BattleController.awaitingReply) {
            switch (key) {
                case -7:
                    exitToMenu();
                    break;
                case -6:
                case -5:
                    Packet packet;
                    (packet = GameController.newPacket(10208)).writeShort(attemptIndex);
                    packet.writeShort(requestCounter);
                    packet.writeString(sessionId);
                    GameScreen.getInstance().game.send(packet);
                    BattleController.awaitingReply = true;
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Switches to state 30 and drops the engine's mallScreen reference.
     */
    private void exitToMenu() {
        gameEngine.changeState((byte) 30);
        gameEngine.mallScreen = null;
    }
}
