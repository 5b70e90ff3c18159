/*
 * Runs one gang/clan screen whose mode byte, chosen by open, decides the title, which list is
 * requested from the server, how keys are routed and how paint lays the screen out. Outgoing
 * requests set BattleController.awaitingReply, which blocks key and pointer input and makes paint
 * draw a waiting indicator; the reply handlers fill the members array and clear that flag again.
 * The members, selectedIndex, scrollOffset, rowsPerPage, currentPage and pageCount fields are
 * shared by paging, painting and the menu command handlers, and every command acts on
 * members[selectedIndex]. Touch input is mapped to rows through GameScreen.netButtons, which paint
 * fills on the first frame where it is null.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

public final class ClanScreen {
    private String title;
    /**
     * Mode selected by open, 1 to 8; each value picks a branch in open, onKey and paint.
     */
    private byte screenType = 1;
    /**
     * Read from type 3 list replies; in modes 2, 6 and 8 paint highlights rows whose summary is a
     * suffix of this string.
     */
    private String clanName = null;
    /**
     * Page number of the first page held in members, set only when a reply replaces the array
     * rather than appending to it; the previous-page key requests the page before it.
     */
    private int lastPage = 0;
    /**
     * Rows of the current list; null means nothing is loaded, and paint then draws only the
     * headers and the back key. Slots can hold null after a successful kick.
     */
    private ItemInfo[] members = null;
    /**
     * Total pages reported by the last list reply; zero after open or closeScreen.
     */
    private int pageCount;
    /**
     * Page number carried by the last list reply, stepped back by one when a reply brings no rows.
     */
    private int currentPage;
    /**
     * True while a backward page request is outstanding, so onListReceived selects the start of
     * the last visible block instead of the first new row.
     */
    private boolean pagingBack = false;
    /**
     * Absolute index into members, not relative to the visible window; in mode 1 it picks one of
     * the three menu lines.
     */
    private int selectedIndex;
    /**
     * Stays -1 until the first paint derives it from the screen height; mode 7 fixes it at 5.
     */
    private int rowsPerPage = -1;
    /**
     * Index of the first visible row; -1 means no list has arrived yet and paint suppresses the
     * rows.
     */
    private int scrollOffset = -1;
    /**
     * Set by management command 5 so the description reply opens an edit dialog instead of filling
     * the detail text of the selected row.
     */
    private boolean editingDescription = false;
    /**
     * Number input dialog, created only when mode 1 is opened; while visible it takes all keys and
     * is drawn over the menu.
     */
    private NumberInputDialog popup = null;
    /**
     * Separate from BattleController.awaitingReply; open resets it, and when true in the member
     * list the confirm key sends the selected member to the message composer and the left soft key
     * reads Выбирать.
     */
    public boolean awaitingReply = false;

    /**
     * Three lines drawn in mode 1; their order matches selectedIndex 0 to 2 as handled by
     * handleContributionKey and submitAmount.
     */
    private String[] menuLabels = new String[]{"1. Взносы способствовать стоимости золота", "2. Вклад в стоимости переданных в дар предметы были", "3. Слитка вклад в стоимости покупки"};

    /**
     * Indexed directly by the rank byte of member list rows; the result handlers store index 1 for
     * a new leader, 2 for a vice and 0 when a rank is removed.
     */
    private final String[] rankNames = new String[]{"Bangzhong", "Bangzhu", "Заместитель 帮主"};

    /**
     * Set by command 0 in mode 2; while true, list keys other than -7 are ignored, -7 only clears
     * it, and paint draws the detail panel.
     */
    private boolean showingDetail = false;

    /**
     * Resets the list state and switches mode; each mode sets its title and may ask for the first
     * page: modes 2 and 6 request list type 1, modes 3 and 4 type 2, and mode 8 type 3 but only
     * when the screen is already showing. Resetting rowsPerPage to -1 makes the next paint
     * recompute it, and scrollOffset -1 hides rows until a reply arrives. The state switch to 75
     * comes last.
     */
    public final void open(byte b) {
        this.members = null;
        this.pageCount = 0;
        this.currentPage = 0;
        this.selectedIndex = 0;
        this.scrollOffset = -1;
        this.rowsPerPage = -1;
        this.screenType = b;
        this.awaitingReply = false;
        switch (this.screenType) {
            case 1:
                this.title = "Gang вклад";
                // A fresh dialog on every opening, so no earlier input or visibility carries over.
                this.popup = new NumberInputDialog();
                break;
            case 2:
                this.title = "Gang список";
                requestPage(1, 1);
                break;
            case 3:
                this.title = "Члены банды";
                requestPage(1, 2);
                break;
            case 4:
                this.title = "Управление Gang";
                // Management works on member rows (10469): only they carry the member id and rank.
                requestPage(1, 2);
                break;
            case 5:
                this.title = "Выборы";
                break;
            case 6:
                this.title = "Gang карте";
                requestPage(1, 1);
                break;
            case 7:
                this.title = "Список городов";
                break;
            case 8:
                this.title = "Клан точках";
                // open runs before the state change below, so this test sees the previous state;
                // when onListReceived calls open(8) from another state, no second request is sent
                // and the reply that triggered it is parsed right after.
                if (75 == GameScreen.getState()) {
                    requestPage(1, 3);
                }
                break;
            default:
                break;
        }
        // Switching to state 75 last is what keeps the test above reading the state the screen was
        // entered from.
        GameScreen.getInstance().changeState((byte) 75);
    }

    /**
     * Maps list type 1, 2 or 3 to its request packet and sends the page number; the byte cast
     * keeps only the low 8 bits, so page 300 goes out as 44, and onListReceived reads the page
     * back as unsigned 0 to 255.
     */
    private static void requestPage(int page, int listType) {
        Packet newPacket = null;
        if (listType == 1) {
            newPacket = GameController.newPacket(10461);
        } else if (listType == 2) {
            newPacket = GameController.newPacket(10469);
        } else if (listType == 3) {
            newPacket = GameController.newPacket(11031);
        } else {
            System.out.println("---- Почему ?----");
        }
        newPacket.writeByte((byte) page);
        GameScreen.getInstance().game.send(newPacket);
        // The global flag makes onKey and onPointerPressed return early until a reply handler
        // clears it.
        BattleController.awaitingReply = true;
    }

    /**
     * Ignores all keys while a server reply is pending, then routes by mode: mode 1 to the
     * contribution menu, list modes to handleListKey with a list type (modes 2 and 6 use 1, mode 3
     * uses 2, mode 4 uses 3, mode 8 uses 4), and handles modes 5 and 7 inline. In those two, -7
     * closes the screen, -5 or -6 sends a request for the selected row, and -2 and -1 move the
     * cursor one row within the array.
     */
    public final void onKey(int key) {
        if (BattleController.awaitingReply) {
            return;
        }
        switch (this.screenType) {
            case 1:
                handleContributionKey(key);
                return;
            case 2:
            case 6:
                handleListKey(key, 1);
                return;
            case 3:
                handleListKey(key, 2);
                return;
            case 4:
                handleListKey(key, 3);
                return;
            case 5:
                // Without a candidate list only -7 is acted on; every other key is dropped.
                if (this.members != null || key == -7) {
                    switch (key) {
                        case -7:
                            closeScreen();
                            return;
                        case -6:
                        case -5:
                            if (this.selectedIndex < this.members.length) {
                                Packet newPacket = GameController.newPacket(10470);
                                // The candidate serial comes from onCandidatesReceived, where it
                                // was read as a long.
                                newPacket.writeLong(this.members[this.selectedIndex].serial);
                                GameScreen.getInstance().game.send(newPacket);
                                BattleController.awaitingReply = true;
                                return;
                            }
                            return;
                        case -2:
                            // Clamped at the last candidate; no scrolling happens here, and paint
                            // in mode 5 draws at most rowsPerPage rows from index 0.
                            if (this.selectedIndex < this.members.length - 1) {
                                this.selectedIndex++;
                                return;
                            }
                            return;
                        case -1:
                            if (this.selectedIndex > 0) {
                                this.selectedIndex--;
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                } else {
                    return;
                }
            case 7:
                // Mode 7 follows the same pattern as mode 5 but works on the city list.
                if (this.members != null || key == -7) {
                    switch (key) {
                        case -7:
                            closeScreen();
                            return;
                        case -6:
                        case -5:
                            if (this.selectedIndex < this.members.length) {
                                System.out.println("");
                                Packet newPacket2 = GameController.newPacket(10117);
                                // City serials are read as a single byte in onCityListReceived, so
                                // narrowing back to byte keeps the value.
                                newPacket2.writeByte((byte) ((int) this.members[this.selectedIndex].serial));
                                GameScreen.getInstance().game.send(newPacket2);
                                BattleController.awaitingReply = true;
                                return;
                            }
                            return;
                        case -2:
                            if (this.selectedIndex < this.members.length - 1) {
                                this.selectedIndex++;
                                return;
                            }
                            return;
                        case -1:
                            if (this.selectedIndex > 0) {
                                this.selectedIndex--;
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                } else {
                    return;
                }
            case 8:
                handleListKey(key, 4);
                return;
            default:
                return;
        }
    }

    /**
     * Clears the screen to the background color and draws the title, then a common content panel
     * that leaves room for the soft key bar (mode 7 draws its own two panels instead), then the
     * body of the current mode. Every list mode fills GameScreen.netButtons with row rectangles on
     * the first frame where that array is null and touch input exists. The waiting indicator is
     * drawn last so it covers the body while a request is outstanding.
     */
    public final void paint(Graphics graphics) {
        int screenWidth = GameScreen.getScreenWidth();
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        Draw.drawTitle(this.title, 0, 0, graphics);
        if (this.screenType != 7) {
            int panelTop = 0 + ImageStore.titleBlank.getHeight();
            // The panel starts under the title image and stops above the soft key bar, whose
            // height is taken as the menuWord2 image height plus 6.
            Draw.drawPanel(0, panelTop, screenWidth, GameScreen.getScreenHeight() - panelTop - (ImageStore.menuWord2.getHeight() + 6), ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), graphics);
        }
        switch (this.screenType) {
            case 1: {
                // Mode 1 puts the caption from profileScreen one line below the title, wrapped
                // into two lines of text.
                int textY = ImageStore.titleBlank.getHeight() + Layout.lineHeight;
                int width = GameScreen.getScreenWidth();
                graphics.setColor(5959);
                Draw.drawWrappedText(GameScreen.getInstance().profileScreen.caption, 25, textY, GameScreen.getScreenWidth() - 35, Layout.lineHeight << 1, graphics);
                // Menu rows start two lines below the caption's top edge, leaving the wrapped
                // caption its space.
                int rowY = textY + (Layout.lineHeight << 1);
                GameScreen gameScreen = GameScreen.getInstance();
                boolean recordButtons = false;
                // Rectangles are recorded only on a frame where netButtons is null, so touch
                // targets keep the layout of that frame until some handler resets the array to
                // null.
                if (gameScreen.netButtons == null && GameScreen.hasPointerEvents) {
                    gameScreen.netButtons = new int[3][4];
                    recordButtons = true;
                }
                graphics.setColor(5959);
                for (int row = 0; row < 3; row++) {
                    if (row == this.selectedIndex) {
                        Draw.drawSelection(21, rowY, width - 30, Layout.lineHeight - 2, graphics);
                        Draw.drawPointer(6, rowY + 3, graphics);
                        // Restores the text color after the selection and pointer drawing calls.
                        graphics.setColor(5959);
                    }
                    if (recordButtons) {
                        gameScreen.netButtons[row][0] = 21;
                        gameScreen.netButtons[row][1] = rowY;
                        gameScreen.netButtons[row][2] = width - 30;
                        gameScreen.netButtons[row][3] = Layout.lineHeight - 2;
                    }
                    // Anchor 20 is Graphics.TOP | LEFT; 24, used for the right-hand columns, is
                    // TOP | RIGHT.
                    graphics.drawString(this.menuLabels[row], 25, rowY, 20);
                    rowY += Layout.lineHeight;
                }
                Draw.drawSoftKeys("OK", "Назад", graphics);
                if (this.popup.isVisible()) {
                    this.popup.paint(graphics);
                }
                break;
            }
            case 2:
            case 6:
            case 8: {
                int headerY = ImageStore.titleBlank.getHeight();
                int width = GameScreen.getScreenWidth();
                int listHeight = GameScreen.getScreenHeight() - headerY - (ImageStore.menuWord2.getHeight() + 6);
                if (this.rowsPerPage == -1) {
                    // Rows that fit in the list area, minus one for the header line: for a list
                    // height of 200 and a line height of 21, (200 - 10) / 20 - 1 gives 9 - 1 = 8
                    // rows.
                    this.rowsPerPage = (listHeight - 10) / (Layout.lineHeight - 1) - 1;
                }
                headerY += 5;
                graphics.setColor(5959);
                int secondColumnX;
                if (this.screenType == 8) {
                    graphics.drawString("Ранг", 25, headerY, 20);
                    // In mode 8 the second column starts after the width of a fixed sample string
                    // measured in the layout font.
                    secondColumnX = 25 + Layout.font.stringWidth("Название говорит");
                    graphics.drawString("Имя", secondColumnX, headerY, 20);
                    graphics.drawString("Очки", GameScreen.getScreenWidth() - 15, headerY, 24);
                } else {
                    graphics.drawString("Имя", 25, headerY, 20);
                    // The other list modes put the second column at half the screen width.
                    secondColumnX = GameScreen.getScreenWidth() >> 1;
                    graphics.drawString("Bangzhu", secondColumnX, headerY, 20);
                    graphics.drawString("Номер", GameScreen.getScreenWidth() - 15, headerY, 24);
                }
                // Until the first reply sets scrollOffset, only the headers and the back key are
                // drawn.
                if (this.members == null || this.scrollOffset < 0) {
                    Draw.drawSoftKeys(null, "Назад", graphics);
                    break;
                }
                GameScreen gameScreen2 = GameScreen.getInstance();
                boolean recordButtons = false;
                if (gameScreen2.netButtons == null && GameScreen.hasPointerEvents) {
                    gameScreen2.netButtons = new int[this.rowsPerPage][4];
                    recordButtons = true;
                }
                int rowY = headerY + Layout.lineHeight;
                // Draws up to rowsPerPage rows from scrollOffset, stopping at the end of the array
                // or at the first null entry.
                for (int index = this.scrollOffset; index < this.members.length && index < this.scrollOffset + this.rowsPerPage && this.members[index] != null; index++) {
                    if (index == this.selectedIndex) {
                        Draw.drawSelection(21, rowY, width - 30, Layout.lineHeight - 2, graphics);
                        Draw.drawPointer(6, rowY + 3, graphics);
                    }
                    if (recordButtons) {
                        gameScreen2.netButtons[index][0] = 21;
                        gameScreen2.netButtons[index][1] = rowY;
                        gameScreen2.netButtons[index][2] = width - 30;
                        gameScreen2.netButtons[index][3] = Layout.lineHeight - 2;
                    }
                    // The first row of the first page is highlighted while profileScreen is
                    // visible; otherwise rows whose summary ends the stored clan name get the same
                    // color.
                    if (gameScreen2.profileScreen.visible && this.scrollOffset == 0 && index == 0 && this.currentPage == 1) {
                        graphics.setColor(Layout.colors[2]);
                    } else if (this.clanName != null && this.clanName.endsWith(this.members[index].summary)) {
                        graphics.setColor(Layout.colors[2]);
                    } else {
                        graphics.setColor(6099336);
                    }
                    if (index == this.selectedIndex) {
                        // Only the selected name scrolls; the others are clipped to half the
                        // screen width less 30 pixels of margin.
                        Draw.drawScrollingText(this.members[index].title, 25, rowY, (GameScreen.getScreenWidth() >> 1) - 5 - 25, graphics);
                    } else {
                        Draw.drawClippedText(this.members[index].title, 25, rowY, (GameScreen.getScreenWidth() >> 1) - 5 - 25, graphics);
                    }
                    // The middle column gets the space between its start and the right column,
                    // which is 20 pixels plus the width of the Номер header.
                    Draw.drawClippedText(this.members[index].summary, secondColumnX, rowY, GameScreen.getScreenWidth() - 20 - Layout.font.stringWidth("Номер") - secondColumnX, graphics);
                    graphics.drawString(this.members[index].description, GameScreen.getScreenWidth() - 20, rowY, 24);
                    rowY += Layout.lineHeight;
                }
                if (this.showingDetail) {
                    // The detail panel takes the bottom third of the screen above the soft key bar
                    // and covers part of the list.
                    int detailHeight = GameScreen.getScreenHeight() / 3;
                    int detailY = GameScreen.getScreenHeight() - detailHeight - (ImageStore.menuWord2.getHeight() + 6);
                    Draw.drawPanel(0, detailY, width, detailHeight, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), graphics);
                    // The detail text is the description stored in iconPath by
                    // onDescriptionReceived; before it arrives the panel is empty.
                    if (this.members[this.selectedIndex].iconPath != null) {
                        graphics.setColor(1326079);
                        Draw.drawWrappedText(this.members[this.selectedIndex].iconPath, 10, detailY + 5, width - 20, detailHeight - 10, graphics);
                    }
                    Draw.drawSoftKeys(null, "Назад", graphics);
                    break;
                }
                // The up arrow shows when earlier rows are held or earlier pages exist; the down
                // arrow when later rows are held or later pages exist.
                if (this.scrollOffset > 0 || this.currentPage > 1) {
                    Draw.drawBarIcon(GameScreen.getScreenWidth() >> 1, 9, 24, graphics);
                }
                if (this.scrollOffset + this.rowsPerPage < this.members.length || this.currentPage < this.pageCount) {
                    Draw.drawBarIcon(GameScreen.getScreenWidth() >> 1, 10, 20, graphics);
                }
                // Mode 8 has no command menu, so only the back key is offered.
                if (this.screenType == 8) {
                    Draw.drawSoftKeys(null, "Назад", graphics);
                } else {
                    Draw.drawSoftKeys("Меню", "Назад", graphics);
                }
                break;
            }
            case 3:
            case 4: {
                int headerY = ImageStore.titleBlank.getHeight();
                int width = GameScreen.getScreenWidth();
                int listHeight = GameScreen.getScreenHeight() - headerY - (ImageStore.menuWord2.getHeight() + 6);
                if (this.rowsPerPage == -1) {
                    this.rowsPerPage = (listHeight - 10) / (Layout.lineHeight - 1) - 1;
                }
                headerY += 5;
                graphics.setColor(5959);
                graphics.drawString("Имя", 25, headerY, 20);
                graphics.drawString("Статус", GameScreen.getScreenWidth() - 15, headerY, 24);
                if (this.members == null || this.scrollOffset < 0) {
                    Draw.drawSoftKeys(null, "Назад", graphics);
                    break;
                }
                GameScreen gameScreen3 = GameScreen.getInstance();
                boolean recordButtons = false;
                if (gameScreen3.netButtons == null && GameScreen.hasPointerEvents) {
                    gameScreen3.netButtons = new int[this.rowsPerPage][4];
                    recordButtons = true;
                }
                int rowY = headerY + Layout.lineHeight;
                // Unlike modes 2, 6 and 8, this loop skips null slots left by a kick instead of
                // stopping, and rowY advances only for drawn rows, so the gap closes while the
                // slot still counts toward rowsPerPage.
                for (int index = this.scrollOffset; index < this.members.length && index < this.scrollOffset + this.rowsPerPage; index++) {
                    if (this.members[index] != null) {
                        if (index == this.selectedIndex) {
                            Draw.drawSelection(21, rowY, width - 30, Layout.lineHeight - 2, graphics);
                            Draw.drawPointer(6, rowY + 3, graphics);
                        }
                        if (recordButtons) {
                            gameScreen3.netButtons[index][0] = 21;
                            gameScreen3.netButtons[index][1] = rowY;
                            gameScreen3.netButtons[index][2] = width - 30;
                            gameScreen3.netButtons[index][3] = Layout.lineHeight - 2;
                        }
                        // The player's own row is highlighted; other rows are colored by the
                        // unlocked flag read from the member reply.
                        if (this.members[index].serial == gameScreen3.player.id) {
                            graphics.setColor(Layout.colors[2]);
                        } else {
                            graphics.setColor(this.members[index].unlocked ? 6099336 : Layout.colors[6]);
                        }
                        graphics.drawString(this.members[index].title, 25, rowY, 20);
                        graphics.drawString(this.members[index].summary, GameScreen.getScreenWidth() - 20, rowY, 24);
                        rowY += Layout.lineHeight;
                    }
                }
                if (this.scrollOffset > 0 || this.currentPage > 1) {
                    Draw.drawBarIcon(GameScreen.getScreenWidth() >> 1, 9, 24, graphics);
                }
                if (this.scrollOffset + this.rowsPerPage < this.members.length || this.currentPage < this.pageCount) {
                    Draw.drawBarIcon(GameScreen.getScreenWidth() >> 1, 10, 20, graphics);
                }
                if (this.awaitingReply) {
                    // When the instance flag is set the left soft key offers choosing a member
                    // rather than the menu.
                    Draw.drawSoftKeys("Выбирать", "Назад", graphics);
                } else {
                    Draw.drawSoftKeys("Меню", "Назад", graphics);
                }
                break;
            }
            case 5: {
                int headerY = ImageStore.titleBlank.getHeight();
                int listHeight = GameScreen.getScreenHeight() - headerY - (ImageStore.menuWord2.getHeight() + 6);
                if (this.rowsPerPage == -1) {
                    this.rowsPerPage = (listHeight - 10) / (Layout.lineHeight - 1) - 1;
                }
                // Three right-hand columns, each as wide as a sample string plus 5 pixels, are
                // laid out leftwards from 4 pixels inside the right edge: with a screen width of
                // 240 and a column width of 40, votes sit at 196, rank at 156 and profession at
                // 116.
                int columnWidth = Layout.font.stringWidth("Тайна") + 5;
                int votesX = GameScreen.getScreenWidth() - 4 - columnWidth;
                int rankX = votesX - columnWidth;
                int jobX = rankX - columnWidth;
                headerY += 5;
                graphics.setColor(5959);
                graphics.drawString("Ник", 8, headerY, 20);
                graphics.drawString("Профессиональный", jobX, headerY, 20);
                graphics.drawString("Ранг", rankX, headerY, 20);
                graphics.drawString("Голосов:", votesX, headerY, 20);
                if (this.members != null) {
                    GameScreen gameScreen4 = GameScreen.getInstance();
                    boolean recordButtons = false;
                    if (gameScreen4.netButtons == null && GameScreen.hasPointerEvents) {
                        gameScreen4.netButtons = new int[this.rowsPerPage][4];
                        recordButtons = true;
                    }
                    int rowY = headerY + Layout.lineHeight;
                    graphics.setColor(6099336);
                    // Candidates are drawn from index 0 with no scrolling, at most rowsPerPage of
                    // them.
                    for (int row = 0; row < this.members.length && row < this.rowsPerPage; row++) {
                        if (row == this.selectedIndex) {
                            Draw.drawSelection(6, rowY, GameScreen.getScreenWidth() - 12, Layout.lineHeight - 2, graphics);
                            graphics.setColor(6099336);
                        }
                        if (recordButtons) {
                            gameScreen4.netButtons[row][0] = 6;
                            gameScreen4.netButtons[row][1] = rowY;
                            gameScreen4.netButtons[row][2] = GameScreen.getScreenWidth() - 12;
                            gameScreen4.netButtons[row][3] = Layout.lineHeight - 2;
                        }
                        graphics.drawString(this.members[row].title, 8, rowY, 20);
                        graphics.drawString(this.members[row].summary, jobX, rowY, 20);
                        graphics.drawString(this.members[row].detail, rankX, rowY, 20);
                        graphics.drawString(this.members[row].description, votesX, rowY, 20);
                        rowY += Layout.lineHeight;
                    }
                }
                Draw.drawSoftKeys("Голосовать", "Назад", graphics);
                break;
            }
            case 7: {
                int headerY = ImageStore.titleBlank.getHeight();
                int width = GameScreen.getScreenWidth();
                // Mode 7 splits the screen into a list panel six lines high and a detail panel
                // filling the rest above the soft key bar.
                int listHeight = Layout.lineHeight * 6;
                Draw.drawPanel(0, headerY, width, listHeight, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), graphics);
                int detailY = headerY + listHeight;
                int detailHeight = GameScreen.getScreenHeight() - detailY - (ImageStore.menuWord2.getHeight() + 6);
                Draw.drawPanel(0, detailY, width, detailHeight, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), graphics);
                // The detail panel shows the description of the selected city, stored in iconPath
                // by onCityListReceived.
                if (this.members != null && this.members[this.selectedIndex].iconPath != null) {
                    graphics.setColor(1326079);
                    Draw.drawWrappedText(this.members[this.selectedIndex].iconPath, 10, detailY + 5, width - 20, detailHeight - 10, graphics);
                }
                if (this.rowsPerPage == -1) {
                    // The list panel is six lines high, one line taken by the header, so five rows
                    // fit.
                    this.rowsPerPage = 5;
                }
                int rowsTop = ImageStore.titleBlank.getHeight() + 5;
                graphics.setColor(5959);
                graphics.drawString("Имя", 25, rowsTop, 20);
                graphics.drawString("Контроллер", GameScreen.getScreenWidth() >> 1, rowsTop, 20);
                if (this.members == null || this.scrollOffset < 0) {
                    Draw.drawSoftKeys(null, "Назад", graphics);
                    break;
                }
                GameScreen gameScreen5 = GameScreen.getInstance();
                boolean recordButtons = false;
                if (gameScreen5.netButtons == null && GameScreen.hasPointerEvents) {
                    gameScreen5.netButtons = new int[this.rowsPerPage][4];
                    recordButtons = true;
                }
                // City rows are spaced two pixels tighter than a full line so five fit in the
                // panel.
                int rowY = rowsTop + (Layout.lineHeight - 2);
                for (int index = this.scrollOffset; index < this.members.length && index < this.scrollOffset + this.rowsPerPage && this.members[index] != null; index++) {
                    if (index == this.selectedIndex) {
                        Draw.drawSelection(21, rowY, width - 30, Layout.lineHeight - 2, graphics);
                        Draw.drawPointer(6, rowY + 3, graphics);
                    }
                    if (recordButtons) {
                        gameScreen5.netButtons[index][0] = 21;
                        gameScreen5.netButtons[index][1] = rowY;
                        gameScreen5.netButtons[index][2] = width - 30;
                        gameScreen5.netButtons[index][3] = Layout.lineHeight - 2;
                    }
                    graphics.setColor(6099336);
                    graphics.drawString(this.members[index].title, 25, rowY, 20);
                    graphics.drawString(this.members[index].summary, GameScreen.getScreenWidth() >> 1, rowY, 20);
                    rowY += Layout.lineHeight - 2;
                }
                Draw.drawSoftKeys("Регистрация", "Назад", graphics);
                break;
            }
            default:
                break;
        }
        if (BattleController.awaitingReply) {
            Draw.drawWaiting(null, graphics);
        }
    }

    /**
     * Sends a contribution request whose kind byte is 1 for the gold line (index 0) and 2 for the
     * ingot line (index 2); index 1 is handled by the item screen, so here it returns without
     * sending. Input that is not a number is logged and sent as 0.
     */
    public final void submitAmount(String str) {
        Packet newPacket = GameController.newPacket(10478);
        int amount = 0;
        try {
            amount = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (this.selectedIndex == 0) {
            newPacket.writeByte((byte) 1);
            // The int amount is widened to the long the packet carries.
            newPacket.writeLong((long) amount);
        } else if (this.selectedIndex != 2) {
            System.out.println("------- Почему ?-------");
            return;
        } else {
            newPacket.writeByte((byte) 2);
            newPacket.writeLong((long) amount);
        }
        GameScreen.getInstance().game.send(newPacket);
    }

    /**
     * While the number dialog is visible it receives every key. Otherwise the three-line menu
     * takes -7 to close, -5 or -6 to act on the selected line, and -2 and -1 to move the cursor
     * within 0 to 2.
     */
    private void handleContributionKey(int key) {
        if (this.popup.isVisible()) {
            this.popup.handleKey(key);
            return;
        }
        switch (key) {
            case -7:
                closeScreen();
                return;
            case -6:
            case -5:
                if (this.selectedIndex == 0) {
                    this.popup.show("Импорт золотых монет номер:", (byte) 5, true);
                    return;
                } else if (this.selectedIndex == 1) {
                    // The item line hands over to a new ItemScreen in state 34 instead of asking
                    // for a number.
                    GameScreen.getInstance().itemScreen = new ItemScreen((byte) 1);
                    GameScreen.getInstance().changeState((byte) 34);
                    return;
                } else {
                    this.popup.show("Введите номер слитка:", (byte) 5, true);
                    return;
                }
            case -2:
                if (this.selectedIndex < 2) {
                    this.selectedIndex++;
                }
                return;
            case -1:
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                }
                return;
            case 49:
            case 50:
            case 51:
                // number keys 1-3 pick and confirm a menu line directly
                this.selectedIndex = key - 49;
                // Re-entering with -5 reuses the confirm branch, so a digit key behaves like
                // moving the cursor and pressing OK.
                handleContributionKey(-5);
                return;
            default:
                return;
        }
    }

    /**
     * Handles the option chosen from the list overlay. In mode 2, option 0 shows the selected
     * gang's description, fetching it only when not yet cached; option 1 sends the selected serial
     * in packet 10463; option 2 opens the search dialog. In the other modes, option 0 stores the
     * selected serial as battle.gangId, sends it and closes the screen, and option 1 opens the
     * search dialog. Each option that uses a row needs at least one loaded row.
     */
    public final void onCommand(int commandId) {
        GameScreen gameScreen = GameScreen.getInstance();
        if (this.screenType == 2) {
            switch (commandId) {
                case 0:
                    if (this.members != null && this.members.length >= 1) {
                        this.showingDetail = true;
                        // The description is cached in iconPath, so once it has arrived the detail
                        // panel opens with no new request.
                        if (this.members[this.selectedIndex].iconPath == null) {
                            Packet newPacket = GameController.newPacket(10462);
                            newPacket.writeLong(this.members[this.selectedIndex].serial);
                            gameScreen.game.send(newPacket);
                            // Clearing the edit flag makes onDescriptionReceived store the text in
                            // the row instead of opening the edit dialog.
                            this.editingDescription = false;
                            BattleController.awaitingReply = true;
                            return;
                        }
                        return;
                    }
                    return;
                case 1:
                    if (this.members != null && this.members.length >= 1) {
                        Packet newPacket2 = GameController.newPacket(10463);
                        newPacket2.writeLong(this.members[this.selectedIndex].serial);
                        gameScreen.game.send(newPacket2);
                        BattleController.awaitingReply = true;
                        return;
                    }
                    return;
                case 2:
                    gameScreen.game.ui.configure("Найти банда", (byte) 11, null);
                    return;
                default:
                    return;
            }
        }
        switch (commandId) {
            case 0:
                if (this.members == null || this.members.length < 1) {
                    return;
                }
                // closeScreen below switches state again to 30 and drops the screen reference,
                // after the request has been sent.
                gameScreen.changeState((byte) 1);
                Packet newPacket3 = GameController.newPacket(10481);
                gameScreen.battle.gangId = this.members[this.selectedIndex].serial;
                newPacket3.writeLong(gameScreen.battle.gangId);
                gameScreen.game.send(newPacket3);
                closeScreen();
                return;
            case 1:
                gameScreen.game.ui.configure("Найти банда", (byte) 11, null);
                return;
            default:
                return;
        }
    }

    /**
     * Looks for an exact title match among the rows already held and, when found, scrolls it to
     * the top and selects it; otherwise it discards the list and asks the server. A null or empty
     * name does nothing.
     */
    public final void searchGang(String name) {
        if (name != null && name.length() >= 1) {
            if (this.members != null) {
                for (int i = 0; i < this.members.length; i++) {
                    if (this.members[i].title.equals(name)) {
                        // The match becomes the first visible row and the selected one.
                        this.scrollOffset = i;
                        this.selectedIndex = i;
                        return;
                    }
                }
            }
            // Dropping the rows makes paint show only the headers until onSearchResult replaces
            // them.
            this.members = null;
            Packet newPacket = GameController.newPacket(10480);
            newPacket.writeString(name);
            GameScreen.getInstance().game.send(newPacket);
            BattleController.awaitingReply = true;
        }
    }

    /**
     * Runs the member overlay choice on the selected member: 0 views the member (only when the
     * row's unlocked flag is set), 1 opens chat, 2 and 3 send requests, 4 starts a mail, 5 asks
     * GameScreen for a jump to the member (again only when unlocked) and 6 asks for leave
     * confirmation. Commands 1 to 4 are refused on the player's own row.
     */
    public final void onMemberCommand(int command) {
        GameScreen gameScreen = GameScreen.getInstance();
        // The own-row test compares the row serial with the player id.
        if (command > 0 && command < 5 && this.members[this.selectedIndex].serial == gameScreen.player.id) {
            gameScreen.messageBox.show(null, "Невозможно выполнить эту операцию самому .", (byte) 19);
            return;
        }
        switch (command) {
            case 0: {
                if (!this.members[this.selectedIndex].unlocked) {
                    gameScreen.messageBox.show(null, "К сожалению, можно только просматривать информацию игроки онлайн.", (byte) 19);
                    return;
                }
                Packet newPacket = GameController.newPacket(10443);
                newPacket.writeLong(this.members[this.selectedIndex].serial);
                gameScreen.game.send(newPacket);
                gameScreen.changeState((byte) 48);
                // The screen reference is dropped after switching state, so returning later needs
                // a new open.
                gameScreen.clanScreen = null;
                BattleController.awaitingReply = true;
                return;
            }
            case 1: {
                String[] strArr = new String[3];
                // The chat dialog gets a fixed mode value, the member serial as text and the
                // member name.
                strArr[0] = Integer.toString(2);
                strArr[1] = String.valueOf(this.members[this.selectedIndex].serial);
                strArr[2] = this.members[this.selectedIndex].title;
                gameScreen.game.ui.configure("Режим чата", (byte) 8, strArr);
                return;
            }
            case 2: {
                Packet newPacket = GameController.newPacket(10426);
                newPacket.writeLong(this.members[this.selectedIndex].serial);
                gameScreen.game.send(newPacket);
                return;
            }
            case 3: {
                Packet newPacket = GameController.newPacket(10417);
                newPacket.writeByte((byte) 1);
                newPacket.writeString(this.members[this.selectedIndex].title);
                gameScreen.game.send(newPacket);
                return;
            }
            case 4: {
                String[] strArr = new String[3];
                strArr[0] = this.members[this.selectedIndex].title;
                // The mail composer gets the recipient name, a subject built from the player's
                // name and the recipient serial.
                strArr[1] = new StringBuffer("Получение друзья [").append(gameScreen.player.name).append("] Письмо").toString();
                strArr[2] = Long.toString(this.members[this.selectedIndex].serial);
                gameScreen.getMailScreen().initCompose(strArr);
                gameScreen.changeState((byte) 51);
                gameScreen.clanScreen = null;
                return;
            }
            case 5:
                if (this.members[this.selectedIndex].unlocked) {
                    gameScreen.requestTimeJump(this.members[this.selectedIndex].serial);
                    return;
                }
                gameScreen.messageBox.show(null, "К сожалению, только для игроков онлайн это сделать.", (byte) 19);
                return;
            case 6:
                // Nothing is sent here; confirmLeave sends the request once the player confirms.
                gameScreen.messageBox.show(null, "Вы уверены, что хотите выйти из банды делать?", (byte) 38);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the serial of the selected row in packet 10468; it relies on members and selectedIndex
     * still holding the row chosen when the confirmation opened.
     */
    public final void confirmLeave() {
        Packet newPacket = GameController.newPacket(10468);
        newPacket.writeLong(this.members[this.selectedIndex].serial);
        GameScreen.getInstance().game.send(newPacket);
    }

    /**
     * Runs the management overlay choice on the selected row: 0 appoints a vice unless the row
     * already holds that rank, 1 removes a vice only from a row that holds it, 2 sends packet
     * 10467, 4 sends packet 10472, 3 opens the mass mail dialog and 5 requests the description for
     * editing. Choices 3 and 5 do not concern a member and may be used on the player's own row;
     * the others are refused there.
     */
    public final void onManageCommand(int command) {
        GameScreen gameScreen = GameScreen.getInstance();
        // The null test comes before the serial comparison because a kicked member leaves a null
        // slot under the cursor.
        if (command != 3 && command != 5 && this.members[this.selectedIndex] != null && this.members[this.selectedIndex].serial == gameScreen.player.id) {
            gameScreen.messageBox.show(null, "Невозможно выполнить эту операцию самому .", (byte) 19);
            return;
        }
        switch (command) {
            case 0: {
                if (this.members[this.selectedIndex] == null) {
                    gameScreen.messageBox.show(null, "Пожалуйста, выберите этот объект!", (byte) 11);
                    return;
                }
                // Ranks are compared as text, since member rows hold the rank name from rankNames
                // in summary.
                if (this.members[this.selectedIndex].summary.equals(this.rankNames[2])) {
                    gameScreen.messageBox.show(null, "та уже является вице-Bangzhu, ах ...", (byte) 19);
                    return;
                }
                Packet newPacket = GameController.newPacket(10465);
                newPacket.writeLong(this.members[this.selectedIndex].serial);
                gameScreen.game.send(newPacket);
                BattleController.awaitingReply = true;
                return;
            }
            case 1: {
                if (this.members[this.selectedIndex] == null) {
                    gameScreen.messageBox.show(null, "Пожалуйста, выберите этот объект!", (byte) 11);
                    return;
                }
                if (!this.members[this.selectedIndex].summary.equals(this.rankNames[2])) {
                    gameScreen.messageBox.show(null, "та это не порок Bangzhu ах ...", (byte) 19);
                    return;
                }
                Packet newPacket = GameController.newPacket(10466);
                newPacket.writeLong(this.members[this.selectedIndex].serial);
                gameScreen.game.send(newPacket);
                BattleController.awaitingReply = true;
                return;
            }
            case 2: {
                if (this.members[this.selectedIndex] == null) {
                    gameScreen.messageBox.show(null, "Пожалуйста, выберите этот объект!", (byte) 11);
                    return;
                }
                Packet newPacket = GameController.newPacket(10467);
                newPacket.writeLong(this.members[this.selectedIndex].serial);
                gameScreen.game.send(newPacket);
                BattleController.awaitingReply = true;
                return;
            }
            case 3:
                gameScreen.game.ui.configure("Массовых рассылок", (byte) 10, null);
                return;
            case 4: {
                if (this.members[this.selectedIndex] == null) {
                    gameScreen.messageBox.show(null, "Пожалуйста, выберите этот объект!", (byte) 11);
                    return;
                }
                Packet newPacket = GameController.newPacket(10472);
                newPacket.writeLong(this.members[this.selectedIndex].serial);
                gameScreen.game.send(newPacket);
                BattleController.awaitingReply = true;
                return;
            }
            case 5: {
                Packet newPacket = GameController.newPacket(10462);
                // Serial 0 goes out in place of a row serial, and the edit flag set below makes
                // the reply open the edit dialog.
                newPacket.writeLong(0L);
                gameScreen.game.send(newPacket);
                this.editingDescription = true;
                BattleController.awaitingReply = true;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reads one result byte: 0 to 2 show failure messages and 3 reports success. On success the
     * selected row becomes rankNames[1] and the first non-null row whose serial is the player's id
     * becomes rankNames[0]. The wait flag is cleared for any byte, including unknown ones.
     */
    public final void onAppointLeaderResult(Packet packet) {
        GameScreen gameScreen = GameScreen.getInstance();
        switch (packet.readByte()) {
            case 0:
                gameScreen.messageBox.show("Неназначение", "Вам не нужно любой банды, неправильно ...", (byte) 11);
                break;
            case 1:
                gameScreen.messageBox.show("Неназначение", "Вы не Bangzhu не имеют такое разрешение.", (byte) 11);
                break;
            case 2:
                gameScreen.messageBox.show("Неназначение", "Не существует в этой Bangzhong, возможно, помогли вернуться.", (byte) 11);
                break;
            case 3:
                gameScreen.messageBox.show(null, "Та-основу, чтобы помочь успеху назначение Bangzhu!", (byte) 19);
                this.members[this.selectedIndex].summary = this.rankNames[1];
                // Null slots left by kicks are skipped; the loop stops at the player's own row.
                for (int i = 0; i < this.members.length; i++) {
                    if (this.members[i] != null && this.members[i].serial == gameScreen.player.id) {
                        this.members[i].summary = this.rankNames[0];
                        break;
                    }
                }
                break;
            default:
                break;
        }
        BattleController.awaitingReply = false;
    }

    /**
     * Clears the wait flag before reading the result byte; 0 and 1 show failure messages and 2
     * reports success. A successful kick nulls the selected slot in place, so the array keeps its
     * length, paint in modes 3 and 4 skips the slot, and commands on it meet the null test in
     * onManageCommand.
     */
    public final void onKickResult(Packet packet) {
        BattleController.awaitingReply = false;
        GameScreen gameScreen = GameScreen.getInstance();
        switch (packet.readByte()) {
            case 0:
                gameScreen.messageBox.show("Не удалось выполнить операцию", "Вы не Bangzhu не имеют такое разрешение.", (byte) 11);
                return;
            case 1:
                gameScreen.messageBox.show("Не удалось выполнить операцию", "Не существует в этой Bangzhong, возможно, помогли вернуться.", (byte) 11);
                return;
            case 2:
                gameScreen.messageBox.show(null, "Та успешного выгнали из этого, чтобы помочь!", (byte) 19);
                this.members[this.selectedIndex] = null;
                break;
            default:
                break;
        }
    }

    /**
     * Result bytes 0 to 4 show failure messages and 5 marks the selected row as vice with
     * rankNames[2]; the wait flag is cleared afterwards whatever the byte.
     */
    public final void onAppointViceResult(Packet packet) {
        GameScreen gameScreen = GameScreen.getInstance();
        switch (packet.readByte()) {
            case 0:
                gameScreen.messageBox.show("Неназначение", "Вы не Bangzhu не имеют такое разрешение.", (byte) 11);
                break;
            case 1:
                gameScreen.messageBox.show("Неназначение", "Нуждаются друг в друге, чтобы завершить эту акцию в сети, повторите попытку позже.", (byte) 11);
                break;
            case 2:
                gameScreen.messageBox.show("Неназначение", "Уже есть два вице-Bangzhu ...", (byte) 11);
                break;
            case 3:
                gameScreen.messageBox.show("Неназначение", "Не существует в этой Bangzhong, возможно, помогли вернуться.", (byte) 11);
                break;
            case 4:
                gameScreen.messageBox.show("Неназначение", "та уже является вице-Bangzhu, ах ...", (byte) 11);
                break;
            case 5:
                gameScreen.messageBox.show(null, "Эта ориентированная на людей, чтобы помочь успеху о назначении заместителей Bangzhu!", (byte) 19);
                this.members[this.selectedIndex].summary = this.rankNames[2];
                break;
            default:
                break;
        }
        BattleController.awaitingReply = false;
    }

    /**
     * Result bytes 0 to 2 show failure messages and 3 sets the selected row back to rankNames[0];
     * the wait flag is cleared in every case.
     */
    public final void onRemoveViceResult(Packet packet) {
        GameScreen gameScreen = GameScreen.getInstance();
        switch (packet.readByte()) {
            case 0:
                gameScreen.messageBox.show("Не удалось выполнить операцию", "Вы не Bangzhu не имеют такое разрешение.", (byte) 11);
                break;
            case 1:
                gameScreen.messageBox.show("Не удалось выполнить операцию", "Не существует в этой Bangzhong, возможно, помогли вернуться.", (byte) 11);
                break;
            case 2:
                gameScreen.messageBox.show("Не удалось выполнить операцию", "та это не порок Bangzhu ах ...", (byte) 11);
                break;
            case 3:
                gameScreen.messageBox.show(null, "Удалось снять та должность заместителя Bangzhu!", (byte) 19);
                this.members[this.selectedIndex].summary = this.rankNames[0];
                break;
            default:
                break;
        }
        BattleController.awaitingReply = false;
    }

    /**
     * With the edit flag set, the received text prefills the description edit dialog. Otherwise it
     * becomes the selected row's detail text, and a null or empty text is replaced by a fixed
     * notice so the cache test in onCommand sees a value and does not request again.
     */
    public final void onDescriptionReceived(Packet packet) {
        if (this.editingDescription) {
            GameScreen.getInstance().game.ui.configure("Измените описание", (byte) 10, new String[]{packet.readString()});
        } else {
            this.members[this.selectedIndex].iconPath = packet.readString();
            if (this.members[this.selectedIndex].iconPath == null || this.members[this.selectedIndex].iconPath.length() < 1) {
                this.members[this.selectedIndex].iconPath = "Банды в настоящее время не предлагать любое введение";
            }
        }
        BattleController.awaitingReply = false;
    }

    /**
     * Input for the paged lists. Without rows only -7 is handled, and while the detail panel shows
     * only -7 is handled, closing the panel before it closes the screen. Confirm opens the overlay
     * for the list type, -2 and -1 move the cursor inside the visible block only, and keys 35 and
     * 42 page forward and back, first within the held rows and then by asking the server.
     */
    private void handleListKey(int key, int listType) {
        if (this.members == null && key != -7) {
            return;
        }
        if (this.showingDetail && key != -7) {
            return;
        }
        switch (key) {
            case -7:
                if (this.showingDetail) {
                    this.showingDetail = false;
                    return;
                }
                closeScreen();
                return;
            case -6:
            case -5:
                if (listType == 1) {
                    if (this.screenType == 2) {
                        // Mode 2 offers three options; mode 6, which shares list type 1, offers
                        // two, and onCommand reads them with the numbering of its non-mode-2
                        // branch.
                        GameScreen.getInstance().overlay.show(new String[]{"(1) Открыть", "(2), добавляя", "(3) поиск"}, (byte) 36, false, true);
                        return;
                    }
                    GameScreen.getInstance().overlay.show(new String[]{"(1), чтобы войти", "(2) поиск"}, (byte) 36, false, true);
                    return;
                }
                if (listType == 2) {
                    if (this.awaitingReply) {
                        // In choose mode the selected member's name and serial go straight to the
                        // message dialog and the screen closes.
                        if (this.members.length < 1) {
                            return;
                        }
                        String[] strArr = new String[3];
                        strArr[0] = this.members[this.selectedIndex].title;
                        strArr[1] = new StringBuffer().append(this.members[this.selectedIndex].serial).toString();
                        strArr[2] = new StringBuffer().append("Получение друзья [").append(GameScreen.getInstance().player.name).append("] Письмо").toString();
                        GameScreen.getInstance().game.ui.configure("Содержание сообщения", (byte) 6, strArr);
                        closeScreen();
                        return;
                    }
                    GameScreen.getInstance().overlay.show(new String[]{"(1) Открыть", "(2) Чат", "(3) Команда", "(4) Друзья", "(5) Электронная почта", "(6) Телепорт", "(7) вернуться, чтобы помочь"}, (byte) 38, false, true);
                    return;
                }
                if (listType == 3) {
                    GameScreen.getInstance().overlay.show(new String[]{"(1) назначение заместителя Bangzhu", "(2) отмена заместитель Bangzhu", "(3) выгнали из банды", "(4) массовых рассылок", "(5) назначение Bangzhu", "(6) Изменить описание"}, (byte) 39, false, true);
                    return;
                }
                if (listType != 4) {
                    System.out.println("------factionList_Key ty == ?-------");
                    return;
                }
                break;
            case -2:
                // The cursor stops at the last visible row and at the last held row; moving past
                // the window needs the page keys.
                if (this.selectedIndex < this.scrollOffset + this.rowsPerPage - 1 && this.selectedIndex < this.members.length - 1) {
                    this.selectedIndex++;
                }
                break;
            case -1:
                // The cursor stops at the top visible row.
                if (this.selectedIndex > this.scrollOffset) {
                    this.selectedIndex--;
                    return;
                }
                break;
            case 35:
                // next page: scroll within the loaded rows, otherwise fetch the next page
                if (this.scrollOffset + this.rowsPerPage < this.members.length) {
                    // The window moves one page down within the held rows: with 20 rows, 8 per
                    // page and offset 8, the offset becomes 16 and row 16 is selected; the next
                    // press finds 16 + 8 not below 20 and asks for the next page.
                    this.scrollOffset += this.rowsPerPage;
                    this.scrollOffset = Math.min(this.members.length - 1, this.scrollOffset);
                    this.selectedIndex = this.scrollOffset;
                    return;
                }
                if (this.currentPage < this.pageCount) {
                    // Maps the handler's list type to the request type: 4 becomes 3, 3 becomes 2,
                    // and 1 and 2 stay, matching the requests made in open for modes 8 and 4.
                    requestPage(this.currentPage + 1, listType == 4 ? 3 : (listType == 3 ? 2 : listType));
                    // A forward reply is appended to the held rows and selects the first new row.
                    this.pagingBack = false;
                    return;
                }
                break;
            case 42:
                // previous page: scroll within the loaded rows, otherwise fetch the page before
                if (this.scrollOffset > 0) {
                    // The window moves one page up, clamped at 0, and its first row is selected.
                    this.scrollOffset -= this.rowsPerPage;
                    this.scrollOffset = Math.max(0, this.scrollOffset);
                    this.selectedIndex = this.scrollOffset;
                    return;
                }
                // Uses lastPage, the first page held, because forward pages are appended; clearing
                // members makes the reply replace the array instead of appending.
                if (this.lastPage > 1) {
                    this.members = null;
                    requestPage(this.lastPage - 1, listType == 4 ? 3 : (listType == 3 ? 2 : listType));
                    this.pagingBack = true;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Result bytes 2 and 3 show failure messages, 4 reports success and reads the new vote count
     * as a short into the selected row, and any other byte shows a generic failure; the wait flag
     * is cleared in every case.
     */
    public final void onVoteResult(Packet packet) {
        GameScreen gameScreen = GameScreen.getInstance();
        switch (packet.readByte()) {
            case 2:
                gameScreen.messageBox.show("Неспособность к голосованию", "Вы уже поданных голосов.", (byte) 11);
                break;
            case 3:
                gameScreen.messageBox.show("Неспособность к голосованию", "Не существует в этой кандидата, возможно, помогли вернуться.", (byte) 19);
                break;
            case 4:
                gameScreen.messageBox.show(null, "Голосование пройдет успешно!", (byte) 19);
                this.members[this.selectedIndex].description = new StringBuffer().append(packet.readShort()).toString();
                break;
            default:
                gameScreen.messageBox.show(null, "Неспособность для голосования!", (byte) 11);
                break;
        }
        BattleController.awaitingReply = false;
    }

    /**
     * Switches to state 30, drops the GameScreen reference to this screen and resets paging and
     * selection.
     */
    private void closeScreen() {
        GameScreen.getInstance().changeState((byte) 30);
        GameScreen.getInstance().clanScreen = null;
        this.pageCount = 0;
        this.currentPage = 0;
        this.selectedIndex = 0;
    }

    /**
     * Parses a list page. Type 3 replies start with the clan name and open mode 8 when the screen
     * is not showing. Then come three unsigned bytes (page count, page number, row count) and the
     * rows in the layout of the type. New rows are appended to a held list of at most 50 rows and
     * otherwise replace it, and selection then lands on the first new row or, when paging back, on
     * the start of the last block.
     */
    public final void onListReceived(Packet packet, int type) {
        if (type == 3) {
            this.clanName = packet.readString();
            System.out.println(new StringBuffer().append("--- У меня есть клан делать =").append(this.clanName).toString());
            if (75 != GameScreen.getState()) {
                open((byte) 8);
            }
        }
        // Masking with 255 reads the byte as unsigned, 0 to 255.
        this.pageCount = packet.readByte() & 255;
        // A page count of 0 stops parsing here and leaves the held rows as they were.
        if (this.pageCount < 1) {
            GameScreen gameScreen = GameScreen.getInstance();
            gameScreen.messageBox.show(null, "Существует информация, которая не может быть отображена!", (byte) 11);
            BattleController.awaitingReply = false;
            return;
        }
        this.currentPage = packet.readByte() & 255;
        int count = packet.readByte() & 255;
        if (count >= 1) {
            int slot = 0;
            // keep the rows already loaded unless the list has grown past 50 entries
            if (this.members != null && this.members.length <= 50) {
                // Appending starts after the held rows: with 12 held and 8 new, the array grows to
                // 20 and the new rows fill slots 12 to 19.
                slot = this.members.length;
                ItemInfo[] itemInfoArr = new ItemInfo[this.members.length + count];
                for (int i = 0; i < this.members.length; i++) {
                    itemInfoArr[i] = this.members[i];
                }
                this.members = null;
                this.members = itemInfoArr;
            } else {
                this.members = new ItemInfo[count];
                // A replacement array starts a new window, so its page becomes the first page
                // held.
                this.lastPage = this.currentPage;
            }
            for (int read = 0; read < count; read++, slot++) {
                if (type == 1) {
                    this.members[slot] = new ItemInfo();
                    this.members[slot].serial = packet.readLong();
                    this.members[slot].title = packet.readString();
                    this.members[slot].summary = packet.readString();
                    // The vote count arrives as a signed short and is kept as text for the right
                    // column.
                    this.members[slot].description = new StringBuffer().append(packet.readShort()).toString();
                } else if (type == 2) {
                    this.members[slot] = new ItemInfo();
                    this.members[slot].serial = packet.readLong();
                    this.members[slot].title = packet.readString();
                    // The rank byte is used directly as an index into rankNames, so it must be 0,
                    // 1 or 2.
                    this.members[slot].summary = this.rankNames[packet.readByte()];
                    this.members[slot].unlocked = packet.readBoolean();
                } else if (type == 3) {
                    this.members[slot] = new ItemInfo();
                    // Type 3 rows carry no serial; their first unsigned short fills the first
                    // column and the second the points column.
                    this.members[slot].title = new StringBuffer().append(packet.readShort() & 65535).toString();
                    this.members[slot].summary = packet.readString();
                    this.members[slot].description = new StringBuffer().append(packet.readShort() & 65535).toString();
                } else {
                    System.out.println(new StringBuffer().append("-----err:").append(slot).toString());
                }
            }
            if (this.pagingBack && this.scrollOffset != -1) {
                // Paging back selects the start of the last block of the new rows: with 20 rows
                // and 8 per page, 19 - 19 % 8 gives 16, which also becomes the first visible row.
                this.selectedIndex = (count - 1) - ((count - 1) % this.rowsPerPage);
                this.scrollOffset = this.selectedIndex;
            } else {
                // Otherwise the first new row is selected and shown at the top: 20 rows held after
                // appending 8 gives index 12.
                this.selectedIndex = this.members.length - count;
                this.scrollOffset = this.selectedIndex;
            }
        } else {
            if (this.currentPage > 0) {
                // A reply with no rows undoes the page step, so the next forward key asks for the
                // same page again.
                this.currentPage--;
            }
            GameScreen gameScreen2 = GameScreen.getInstance();
            gameScreen2.messageBox.show(null, "Достигли конца данных в систему!", (byte) 11);
        }
        BattleController.awaitingReply = false;
    }

    /**
     * Receives the city list as a single page: one unsigned count byte, then for each city a byte
     * serial, name, controller and description, the last stored in iconPath for the detail panel.
     * A count of 0 keeps the previous rows and shows a notice. netButtons is reset so the next
     * paint records fresh touch targets.
     */
    public final void onCityListReceived(Packet packet) {
        this.pageCount = 1;
        this.currentPage = 1;
        int count = packet.readByte() & 255;
        if (count >= 1) {
            this.members = new ItemInfo[count];
            this.lastPage = this.currentPage;
            for (int i = 0; i < count; i++) {
                this.members[i] = new ItemInfo();
                this.members[i].serial = packet.readByte();
                this.members[i].title = packet.readString();
                this.members[i].summary = packet.readString();
                this.members[i].iconPath = packet.readString();
            }
            this.scrollOffset = 0;
            this.selectedIndex = 0;
        } else {
            GameScreen gameScreen = GameScreen.getInstance();
            gameScreen.messageBox.show(null, "В настоящее время не может присоединиться к войне!", (byte) 11);
        }
        BattleController.awaitingReply = false;
        GameScreen.getInstance().netButtons = null;
    }

    /**
     * A true flag brings one gang row in the list row layout, which replaces the list and is
     * selected; false leaves an empty array, not null, and shows a notice. netButtons is reset so
     * the next paint records touch targets for the new rows.
     */
    public final void onSearchResult(Packet packet) {
        if (packet.readBoolean()) {
            this.members = new ItemInfo[1];
            this.members[0] = new ItemInfo();
            this.members[0].serial = packet.readLong();
            this.members[0].title = packet.readString();
            this.members[0].summary = packet.readString();
            this.members[0].description = new StringBuffer().append(packet.readShort()).toString();
            this.scrollOffset = 0;
            this.selectedIndex = 0;
        } else {
            // An empty array keeps paint and the list keys past their null tests, so the empty
            // list can still be left with -7.
            this.members = new ItemInfo[0];
            GameScreen gameScreen = GameScreen.getInstance();
            gameScreen.messageBox.show(null, "Найти не удалось: не могу найти подходящий банд.", (byte) 11);
        }
        BattleController.awaitingReply = false;
        GameScreen.getInstance().netButtons = null;
    }

    /**
     * Receives the election candidates: an unsigned count byte, then for each a serial, name,
     * profession byte used as an index into GameScreen.jobNames, rank byte and vote count. A count
     * of 0 keeps any previous rows and shows a notice; netButtons is reset for the next paint.
     */
    public final void onCandidatesReceived(Packet packet) {
        int count = packet.readByte() & 255;
        if (count >= 1) {
            this.members = new ItemInfo[count];
            for (int i = 0; i < count; i++) {
                this.members[i] = new ItemInfo();
                this.members[i].serial = packet.readLong();
                this.members[i].title = packet.readString();
                this.members[i].summary = GameScreen.getInstance().jobNames[packet.readByte()];
                this.members[i].detail = new StringBuffer().append(packet.readByte()).toString();
                this.members[i].description = new StringBuffer().append(packet.readShort()).toString();
            }
        } else {
            GameScreen gameScreen = GameScreen.getInstance();
            gameScreen.messageBox.show(null, "Кандидат список пуст, зайдите позже точка!", (byte) 11);
        }
        BattleController.awaitingReply = false;
        GameScreen.getInstance().netButtons = null;
    }

    /**
     * Ignored while a reply is pending. A press in the bottom bar left of the screen centre acts
     * as key 42 and right of it as key 35; a press above the bar is tested against the row
     * rectangles stored in netButtons. Rows are reached by replaying -1 or -2 key presses through
     * GameScreen.keyPressed, so the normal key limits apply.
     */
    public final void onPointerPressed(int x, int y) {
        if (BattleController.awaitingReply) {
            return;
        }
        // The bar's top edge sits 3 pixels plus the height of the deleteTaskIcon image above the
        // bottom of the screen.
        int barY = GameScreen.getScreenHeight() - ImageStore.deleteTaskIcon.getHeight() - 3;
        if (y > barY) {
            // Each arrow's touch area is 41 pixels wide on large screens and 31 otherwise, placed
            // just left and just right of the centre.
            int arrowWidth = GameScreen.largeScreen ? 41 : 31;
            if (Draw.inRect(x, y, (GameScreen.getScreenWidth() >> 1) - arrowWidth, barY, arrowWidth, ImageStore.deleteTaskIcon.getHeight())) {
                onKey(42);
                return;
            }
            if (Draw.inRect(x, y, GameScreen.getScreenWidth() >> 1, barY, arrowWidth, ImageStore.deleteTaskIcon.getHeight())) {
                onKey(35);
                return;
            }
        } else {
            GameScreen gameScreen = GameScreen.getInstance();
            for (int row = 0; gameScreen.netButtons != null && row < gameScreen.netButtons.length; row++) {
                if (Draw.inRect(x, y, gameScreen.netButtons[row][0], gameScreen.netButtons[row][1], gameScreen.netButtons[row][2], gameScreen.netButtons[row][3])) {
                    // move the cursor to the touched row, or confirm if it is already there
                    int current = Math.max(0, this.selectedIndex - this.scrollOffset);
                    if (row < current) {
                        for (int step = 0; step < current - row; step++) {
                            GameScreen.getInstance().keyPressed(-1);
                        }
                        return;
                    }
                    if (row > current) {
                        for (int step = 0; step < row - current; step++) {
                            GameScreen.getInstance().keyPressed(-2);
                        }
                        return;
                    }
                    // A touch on the row already under the cursor is sent as a confirm key.
                    GameScreen.getInstance().keyPressed(-5);
                    return;
                }
            }
        }
    }
}
