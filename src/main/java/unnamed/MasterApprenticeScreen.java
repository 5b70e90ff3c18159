/*
 * Runs the master and apprentice screen of the game client. Server reply packets become message
 * boxes or a parsed member list, and the screen draws that list along with a two-level help view.
 * Keys, taps and menu choices are turned into outgoing packets and state changes. handleMemberList
 * fills entries and clears BattleController.awaitingReply, which the list's paint and input
 * methods check; the leave and expel handlers later remove single rows from that same array. Touch
 * rectangles live in the shared game.netButtons array: the paint methods fill it only when it is
 * null, and row-moving input sets it back to null so the next paint rebuilds it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;

/**
 * One instance holds the help-view state and the member-list state side by side. Every packet
 * handler except handleMemberList, handleLeaveMaster and handleExpelApprentice ends by setting
 * game.guildScreen to null.
 */
public final class MasterApprenticeScreen {
    // Main game class
    private GameScreen game;
    /**
     * Copied from GameScreen.largeScreen once. Its only use is choosing 8 or 6 as the value passed
     * to Draw.drawNumber when the rating is drawn.
     */
    private boolean darkTheme;

    // Help screen data
    private String[] helpLines = {
        "1, интересы Мастер и ученик",
        "2, опыта, доступа к",
        "3, выполнить условия Master",
        "4, сделать условия для учеников",
        "5 из нормальных отношений между учителем и учеником",
        "6, Мастер и ученик отношениях заранее от"
    };
    // Currently selected help entry
    private int selectedHelpIndex;
    // Wrapped help text content
    private String[] wrappedHelpText;
    // Scroll position within help text
    private int scrollPos;
    private int scrollLine;
    // Number of lines visible in help view
    private int visibleRows;

    /**
     * Master rows come first, then apprentice rows, in the order handleMemberList reads them; null
     * until that reply arrives. Each record's timeMillis holds the member id that the menus write
     * into packets and that the leave and expel replies match against.
     */
    private StoredRecord[] entries;
    /**
     * Absolute index of the selected row in entries, while entryScroll is that row's position
     * inside the visible window, using the same scheme as scrollPos and scrollLine.
     */
    private int selectedEntry;
    private int entryScroll;
    // Number of rows visible in entry list
    private int visibleEntryRows;

    // Points
    private int rating;
    // Number of stars
    private byte starCount;

    /**
     * Setting visibleRows and visibleEntryRows to -1 marks them as not yet measured, so the first
     * paint of each view computes them from the screen height. starCount is not set here and keeps
     * the byte default of 0 until a list arrives.
     */
    public MasterApprenticeScreen() {
        game = GameScreen.getInstance();
        darkTheme = GameScreen.largeScreen;

        selectedHelpIndex = 0;
        wrappedHelpText = null;
        scrollPos = 0;
        scrollLine = 0;
        visibleRows = -1;
        entries = null;
        selectedEntry = 0;
        entryScroll = 0;
        visibleEntryRows = -1;
        rating = 0;
    }

    // Result of applying to a master
	public final void handleApplyToMaster(Packet packet) {
		
		// One status byte picks the message. Codes 0, 1 and 2 use message style 11, while 3 and 11
		// use style 19. Any other code shows nothing but still clears guildScreen below.
		byte errorCode = packet.readByte();
		
		if (errorCode == 0) {
			game.messageBox.show(null, "Учитель не онлайн", (byte) 11);
		} else {
			if (errorCode == 1) {
				game.messageBox.show(null, "У вас уже есть хозяин", (byte) 11);
			} else {
				if (errorCode == 2) {
					game.messageBox.show(null, "Он ваш учеников", (byte) 11);
				} else {
					if (errorCode == 3) {
						game.messageBox.show(null, "Успешное применение для ученика", (byte) 19);
					} else {
						if (errorCode == 11) {
							game.messageBox.show(null, "С другой стороны вашего уровня разница должна быть больше 10, ученик не удается", (byte) 19);
						}

					}

				}

			}

		}

		// This runs after every branch, including unknown codes, so the screen reference is
		// dropped whether or not a message was shown.
		GameScreen screen = this.game;
		screen.guildScreen = null;
	}

    // Application response from mentor's perspective
	public final void handleRecruitApprentice(Packet packet) {
		
		// Codes 0 and 1 use style 11, while 2 and 9 use style 19; other values fall through
		// silently.
		byte errorCode = packet.readByte();
		
		if (errorCode == 0) {
			this.game.messageBox.show(null, "Ученик не бывает онлайн", (byte) 11);
		} else if (errorCode == 1) {
			this.game.messageBox.show(null, "Он хозяин", (byte) 11);
		} else if (errorCode == 2) {
			this.game.messageBox.show(null, "Успех применения Shoutu", (byte) 19);
		} else if (errorCode == 9) {
			this.game.messageBox.show(null, "С другой стороны вашего уровня разница должна быть больше 10, Shoutu провал", (byte) 19);
		}

		GameScreen screen = this.game;
		screen.guildScreen = null;
	}

    // Apprentice recruitment reply
	public final void handleRecruitReply(Packet packet) {
		
		// Only codes 5 to 8 are handled here; code 8 is the single one shown with style 19.
		byte errorCode = packet.readByte();
		
		if (errorCode == 5) {
			this.game.messageBox.show(null, "Заявитель был хозяин!", (byte) 11);
		} else if (errorCode == 6) {
			this.game.messageBox.show(null, "Вы его ученик!", (byte) 11);
		} else if (errorCode == 7) {
			this.game.messageBox.show(null, "Операция не удалось установить связь между ненормальным!", (byte) 11);
		} else if (errorCode == 8) {
			this.game.messageBox.show(null, "Шоу Ту успех!", (byte) 19);
		}

		GameScreen screen = this.game;
		screen.guildScreen = null;
	}

    // General response packet
	public final void handleRecruitMessage(Packet packet) {
		
		byte errorCode = packet.readByte();
		// The string is read even when the code is neither 9 nor 10, so the whole reply is always
		// consumed. The server-supplied text is shown as is, with style 19 for code 9 and style 11
		// for code 10.
		String message = packet.readString();
		
		if (errorCode == 9) {
			this.game.messageBox.show(null, message, (byte) 19);
		} else if (errorCode == 10) {
			this.game.messageBox.show(null, message, (byte) 11);
		}

		GameScreen screen = this.game;
		screen.guildScreen = null;
	}
    
    
	public final void handleApplyReply(Packet packet) {
		
		// Codes 3 to 6 are handled; code 4 is the only one that uses style 19 here.
		byte errorCode = packet.readByte();
		
		if (errorCode == 3) {
			this.game.messageBox.show(null, "Вы его учеников", (byte) 11);
		} else if (errorCode == 4) {
			this.game.messageBox.show(null, "Он хозяин", (byte) 19);
		} else if (errorCode == 5) {
			this.game.messageBox.show(null, "Apprentice успеха", (byte) 11);
		} else if (errorCode == 6) {
			this.game.messageBox.show(null, "Операция не удалось установить связь между уровнем", (byte) 11);
		}

		GameScreen screen = this.game;
		screen.guildScreen = null;
	}

    
	public final void handleApplyMessage(Packet packet) {
		
		byte errorCode = packet.readByte();
		// Same shape as handleRecruitMessage but keyed on codes 7 and 8. The string is always read
		// before the check.
		String message = packet.readString();
		
		if (errorCode == 7) {
			this.game.messageBox.show(null, message, (byte) 19);
		} else if (errorCode == 8) {
			this.game.messageBox.show(null, message, (byte) 11);
		}

		GameScreen screen = this.game;
		screen.guildScreen = null;
	}

    // List response
	public final void handleMemberList(Packet packet) {
		
		// The reply is laid out as: star byte, rating int, master count byte, then for each master
		// a skipped long, the id long and a name string; then an apprentice count short and the
		// same three fields for each apprentice. For example, one master and two apprentices give
		// a three-row array with the master at index 0.
		Vector vector = new Vector();
		this.starCount = packet.readByte();
		
		this.rating = packet.readInt();

		byte masterCount = packet.readByte();

		for (int memberIndex = 0; memberIndex < masterCount; ++memberIndex) {
			// The body label set below is what handleMemberListKey later compares against "Хозяин"
			// to choose between the two option menus.
			StoredRecord mentor = new StoredRecord(this);
			// This long is read and thrown away so that the next read lands on the id.
			packet.readLong();
			mentor.timeMillis = packet.readLong();
			mentor.title = packet.readString();
			mentor.body = "Хозяин";
			vector.addElement(mentor);
		}

		short temp = packet.readShort();

		int apprenticeIndex;
		for (apprenticeIndex = 0; apprenticeIndex < temp; ++apprenticeIndex) {
			StoredRecord apprentice = new StoredRecord(this);
			packet.readLong();
			apprentice.timeMillis = packet.readLong();
			apprentice.title = packet.readString();
			apprentice.body = "Apprentice";
			vector.addElement(apprentice);
		}

		// The Vector is copied into a typed array, because every other method indexes entries
		// directly. selectedEntry and entryScroll are not reset, so the cursor keeps its previous
		// position in the new list.
		this.entries = new StoredRecord[vector.size()];

		for (apprenticeIndex = 0; apprenticeIndex < this.entries.length; ++apprenticeIndex) {
			this.entries[apprenticeIndex] = (StoredRecord) vector.elementAt(apprenticeIndex);
		}

		// Clearing the flag removes the waiting indicator in paintMemberList and lets
		// handleMemberListKey and handleMemberListPointer accept input again.
		BattleController.awaitingReply = false;
	}

    
	public final void handleLeaveMaster(Packet packet) {
		
		byte errorCode = packet.readByte();
		
		// Only code 1 carries a member id after the status byte; codes 0 and 2 just show a message
		// and leave the list and buttons untouched.
		if (errorCode == 0) {
			this.game.messageBox.show(null, "Существует не мастер", (byte) 11);
		} else if (errorCode == 1) {
			long memberId = packet.readLong();

			// Only the first row whose id matches is nulled; the loop also guards against a list
			// that was never loaded.
			for (int index = 0; this.entries != null && index < this.entries.length; ++index) {
				if (this.entries[index] != null && this.entries[index].timeMillis == memberId) {
					this.entries[index] = null;
					break;
				}
			}

			this.game.messageBox.show(null, "Из основного успеха", (byte) 11);
			// Exactly one slot must be null at this point, which holds only when memberId matched
			// an entry in the loop above. After "ask to leave" the screen is closed and holds no
			// list.
			if (this.entries != null) {
				this.entries = removeNulls(this.entries);
				keepCursorInList();
			}
			// Rows below the removed one move up, so the stored touch rectangles are dropped and
			// the next paint rebuilds them.
			this.game.netButtons = null;
		} else if (errorCode == 2) {
			this.game.messageBox.show(null, "Из-за неспособности", (byte) 11);
		}

	}

    
	public final void handleExpelApprentice(Packet packet) {
		
		// Mirrors handleLeaveMaster for the apprentice side, with the same codes 0, 1 and 2.
		byte errorCode = packet.readByte();
		
		if (errorCode == 0) {
			this.game.messageBox.show(null, "Ученик не существует", (byte) 11);
		} else if (errorCode == 1) {
			long memberId = packet.readLong();

			for (int index = 0; this.entries != null && index < this.entries.length; ++index) {
				if (this.entries[index] != null && this.entries[index].timeMillis == memberId) {
					this.entries[index] = null;
					break;
				}
			}

			this.game.messageBox.show(null, "Успех очистке портала", (byte) 11);
			// Unlike handleLeaveMaster, the compaction and cursor update here run without checking
			// whether entries was loaded, so this reply expects the member list to be present.
			this.entries = removeNulls(this.entries);
			keepCursorInList();
			this.game.netButtons = null;
		} else if (errorCode == 2) {
			this.game.messageBox.show(null, "Неспособность для очистки", (byte) 11);
		}
	}

    // After the bottom row goes the cursor moves up with it, as the Up key moves it.
    private void keepCursorInList() {
        if (selectedEntry > 0 && selectedEntry >= entries.length) {
            --selectedEntry;
            if (entryScroll > 0) {
                --entryScroll;
            }
        }
    }

    // Remove null entries from array (expects exactly one removed entry)
    private static StoredRecord[] removeNulls(StoredRecord[] array) {
        int index = 0;
        StoredRecord[] cleaned = new StoredRecord[array.length - 1];

        for (int i = 0; i < array.length; ++i) {
            if (array[i] != null) {
                cleaned[index] = array[i];
                index++;
            }
        }

        return cleaned;
    }

    // Render help screen
    public final void paintHelpMenu(Graphics graphics) {
        // Background
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());

        // Title
        Draw.drawTitle("Помощь", 0, 0, graphics);

        int y = ImageStore.titleBlank.getHeight();
        int width = GameScreen.getScreenWidth();
        // The panel runs from the bottom of the title image down to just above the soft-key bar,
        // which is taken as the menuWord2 height plus 6.
        int height = GameScreen.getScreenHeight() - y - (ImageStore.menuWord2.getHeight() + 6);
        Draw.drawPanel(0, y, width, height, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), graphics);

        // Create touch buttons if needed
        boolean createButtons = false;
        // There is one rectangle per help line, filled only during this paint. The rows do not
        // scroll, so the rectangles stay valid until something clears netButtons.
        if (game.netButtons == null && GameScreen.hasPointerEvents) {
            game.netButtons = new int[helpLines.length][4];
            createButtons = true;
        }

        y += 12;

        for (int i = 0; i < helpLines.length; ++i) {
            // Highlight selected item
            if (i == selectedHelpIndex) {
                // The highlight is lineHeight - 2 tall while rows advance by lineHeight - 3, so
                // highlight and tap rectangles of neighbouring rows overlap by one pixel.
                Draw.drawHighlight(21, y, width - 30, Layout.lineHeight - 2, graphics);
                Draw.drawPointer(6, y + 3, graphics);
            }

            // Store button bounds
            if (createButtons) {
                game.netButtons[i][0] = 21;
                game.netButtons[i][1] = y;
                game.netButtons[i][2] = width - 30;
                game.netButtons[i][3] = Layout.lineHeight - 2;
            }

            graphics.setColor(0);
            // Anchor 20 is TOP | LEFT in MIDP Graphics (16 + 4), so y is the top edge of the text.
            graphics.drawString(helpLines[i], 23, y, 20);
            y += Layout.lineHeight - 3;
        }

        Draw.drawSoftKeys("OK", "Назад", graphics);
    }

    // Pointer press handler for help screen
    public final void handleHelpPointer(int x, int y) {
        // Expects netButtons to have been built by paintHelpMenu. A first tap on a row only moves
        // the selection; a second tap on the already-selected row acts like the OK key.
        for (int i = 0; i < game.netButtons.length; ++i) {
            if (Draw.inRect(x, y, game.netButtons[i][0], game.netButtons[i][1], game.netButtons[i][2], game.netButtons[i][3])) {
                if (selectedHelpIndex == i) {
                    handleHelpKey(-6); // Open selected entry
                } else {
                    selectedHelpIndex = i; // Just select
                }
                return;
            }
        }
    }

    // Key handler for help screen
    public final void handleHelpKey(int keyCode) {
        switch (keyCode) {
            case -7: // Back/exit
                // The selection is reset so that the help list opens at its first line the next
                // time.
                game.changeState((byte) 52);
                selectedHelpIndex = 0;
                break;

            case -6: // OK/enter
            case -5: // Fire
                String helpText = null;

                // Select appropriate help text based on selected entry
                if (selectedHelpIndex == 0) {
                    helpText = "Мастер могут быть собраны для всех учеников (в том числе ученики все учитывается, и так далее) опыт, определенный процент от общей стоимости делится, и каждый ученик получил (в том числе ученики все учитывается, и так далее), мастера к увеличению оценки, мастер по интеграции увеличения , чтобы увеличить свои собственные \"дворянского титула\"; мастера высшего дворянского титула делится на долю выше.";
                } else if (selectedHelpIndex == 1) {
                    helpText = "Мастер на следующий день, когда первый он-лайн доступ к поскольку последняя в конце концов опыт стоимости доступа к раз в день. Мы что-то исключать ничего, мастер мог быть отнесен к опыту стоимости и собственный опыт Учителя значение Shaguai соответствующими, если мастер не убить любого из этой странной, а затем поделиться опытом нулевое значение.";
                } else if (selectedHelpIndex == 2) {
                    helpText = "Их Оценка будет выше, чем 10 и более учеников, когда ученики, что кто-то еще, они будут Шоу ТУ; подсвязочное учеником номера не имеют верхнего предела, не может считать иначе по этому же счету сотового телефона и роли учеников.";
                } else if (selectedHelpIndex == 3) {
                    helpText = "Мастер уровня должна быть ниже 10 выше; должна быть ниже 50; может быть изучен под подразделения из других отделов, или обучение, чтобы присоединиться к другим, сект, как он является хозяином других, когда она могла бы ученик, до учеников три раза на одном мобильном телефоне по всем счетам и роли, не может иметь такой же телефон в соответствии с хозяином.";
                } else if (selectedHelpIndex == 4) {
                    helpText = "Apprentice уровня, равного или более мастер уровня; ученика на уровне 50; ученика в течение четырех недель.";
                } else if (selectedHelpIndex == 5) {
                    helpText = "Дружественные ситуацию, вы можете применить для учеников из вне, генеральное соглашение между двумя из этих отношений. После окончания института, мастер не получают разделились; не-дружественные обстоятельства, которые вынудили предательство Отдела ученики и помощники, будут сурово наказаны раз.";
                }

                // Wrap text and display help view
                wrappedHelpText = Draw.wrapText(helpText, GameScreen.getScreenWidth() - 18, Layout.font);
                game.changeState((byte) 64);
                break;

            case -2: // Down
                if (selectedHelpIndex < helpLines.length - 1) {
                    ++selectedHelpIndex;
                }
                break;

            case -1: // Up
                if (selectedHelpIndex > 0) {
                    --selectedHelpIndex;
                }
                break;
        }
    }

    // Render help content view
    public final void paintHelpText(Graphics graphics) {
        // Background
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());

        // Title
        Draw.drawTitle("Помощь", 0, 0, graphics);

        int y = ImageStore.titleBlank.getHeight();
        int width = GameScreen.getScreenWidth();
        int height = GameScreen.getScreenHeight() - y - (ImageStore.menuWord2.getHeight() + 6);
        Draw.drawPanel(0, y, width, height, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), graphics);

        y += 12;

        // Calculate visible rows if needed
        if (visibleRows == -1) {
            // Measured once and then cached: the free height below the panel's top padding,
            // divided by lineHeight - 1. For example, 200 free pixels with a lineHeight of 21 give
            // 10 rows.
            visibleRows = (GameScreen.getScreenHeight() - y - (ImageStore.menuWord2.getHeight() + 6)) / (Layout.lineHeight - 1);
        }

        // Calculate scroll offset
        int scrollOffset = scrollPos - scrollLine;
        // The clamp keeps the first drawn line at 0 or above if scrollLine ever exceeds scrollPos.
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }

        graphics.setColor(0);

        // Draw visible lines
        for (int i = scrollOffset; i < scrollOffset + visibleRows && wrappedHelpText != null && i < wrappedHelpText.length; ++i) {
            graphics.drawString(wrappedHelpText[i], 8, y, 20);
            y += Layout.lineHeight - 2;
        }

        // Draw scrollbar if needed
        if (wrappedHelpText != null && visibleRows < wrappedHelpText.length) {
            Draw.drawScrollBar(width + 0 - 8, ImageStore.titleBlank.getHeight() + 8, 7, height - 17, scrollPos, wrappedHelpText.length, graphics);
        }

        Draw.drawSoftKeys(null, "Назад", graphics);
    }

    // Key handler for help content view
    public final void handleHelpTextKey(int keyCode) {
        switch (keyCode) {
            case -7: // Back
                // The scroll position goes back to the top so the next help entry opens at its
                // first line.
                game.changeState((byte) 63);
                scrollPos = 0;
                break;

            case -2: // Down
                if (wrappedHelpText != null && scrollPos < wrappedHelpText.length - 1) {
                    ++scrollPos;
                    if (scrollLine < visibleRows - 1) {
                        ++scrollLine;
                    }
                }
                break;

            case -1: // Up
                if (scrollPos > 0) {
                    --scrollPos;
                    // Going up moves the cursor inside the window until it reaches row 0; after
                    // that the window itself scrolls back.
                    if (scrollLine > 0) {
                        --scrollLine;
                    }
                }
                break;
        }
    }

    // Render main list view
    public final void paintMemberList(Graphics graphics) {
        // Background
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());

        // Header info panel
        int width = GameScreen.getScreenWidth();
        // The header is two text rows tall: (lineHeight - 3) shifted left by one is twice that
        // value.
        int height = (Layout.lineHeight - 3) << 1;
        Draw.drawPanel(0, 0, width, height, ImageStore.menuBlank, 0, 0, ImageStore.menuBlank.getWidth(), ImageStore.menuBlank.getHeight(), graphics);

        int y = 0;
        graphics.setColor(592137);
        graphics.drawString("Ник", 10, y + 1, 20);
        graphics.drawString("Очки", 10, y + Layout.lineHeight - 5, 20);

        graphics.setColor(1326079);
        graphics.drawString(game.player.name, 10 + Layout.font.stringWidth("Ник") + 5, y + 1, 20);
        Draw.drawNumber(rating, 10 + Layout.font.stringWidth("Очки") + 5, y + Layout.lineHeight - 1, ImageStore.no01, darkTheme ? 8 : 6, graphics, 20);

        // Anchor 24 is TOP | RIGHT, so the star text ends 20 pixels from the right edge.
        graphics.drawString(new StringBuffer(String.valueOf(starCount)).append("Звезда").toString(), width - 20, y + Layout.lineHeight - 5, 24);

        // Entry list panel
        y += height;
        height = GameScreen.getScreenHeight() - y - (ImageStore.menuWord2.getHeight() + 6);
        Draw.drawPanel(0, y, width, height, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), graphics);

        y += 12;

        // List header
        graphics.setColor(592137);
        graphics.drawString("Ник", 26, y, 20);
        graphics.drawString("Отношения", width - 20, y, 24);
        y += Layout.lineHeight - 3;

        // Calculate visible entry rows if needed
        if (visibleEntryRows == -1) {
            // Measured once, after the header panel and the column labels, using the same formula
            // as visibleRows.
            visibleEntryRows = (GameScreen.getScreenHeight() - y - (ImageStore.menuWord2.getHeight() + 6)) / (Layout.lineHeight - 1);
        }

        // Calculate scroll offset
        int scrollOffset = selectedEntry - entryScroll;
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }

        // Create touch buttons if needed
        boolean createButtons = false;
        // The array is sized to every entry, but only rows drawn on this paint get bounds. Rows
        // off screen keep the all-zero rectangle that a new int array starts with.
        if (game.netButtons == null && GameScreen.hasPointerEvents && entries != null) {
            game.netButtons = new int[entries.length][4];
            createButtons = true;
        }

        // Draw visible entries
        for (int i = scrollOffset; i < scrollOffset + visibleEntryRows; ++i) {
            if (entries == null || i >= entries.length) {
                break;
            }

            // Null rows are skipped without advancing y, so the rows that follow move up to fill
            // the gap.
            if (entries[i] != null) {
                // Highlight selected entry
                if (i == selectedEntry) {
                    Draw.drawHighlight(21, y, width - 30, Layout.lineHeight - 2, graphics);
                    Draw.drawPointer(6, y + 3, graphics);
                }

                // Store button bounds
                if (createButtons) {
                    game.netButtons[i][0] = 21;
                    game.netButtons[i][1] = y;
                    game.netButtons[i][2] = width - 30;
                    game.netButtons[i][3] = Layout.lineHeight - 2;
                }

                graphics.setColor(1326079);
                graphics.drawString(entries[i].title, 26, y, 20);
                graphics.drawString(entries[i].body, width - 20, y, 24);
                y += Layout.lineHeight - 3;
            }
        }

        // Draw scrollbar if needed
        if (entries != null && visibleEntryRows < entries.length) {
            // The bar's top is placed from lineHeight rather than from the header height, and the
            // thumb follows selectedEntry out of entries.length.
            Draw.drawScrollBar(width + 0 - 8, (Layout.lineHeight - 5 << 1) + 8, 7, height - 17, selectedEntry, entries.length, graphics);
        }

        // Draw footer commands
        if (entries != null && entries.length > 0) {
            for (int i = 0; i < entries.length; ++i) {
                if (entries[i] != null) {
                    Draw.drawSoftKeys("Меню", "Назад", graphics);
                    break;
                }
                Draw.drawSoftKeys("Помощь", "Назад", graphics);
            }
        } else {
            Draw.drawSoftKeys("Помощь", "Назад", graphics);
        }

        // Show waiting indicator if needed
        if (BattleController.awaitingReply) {
            Draw.drawWaiting(null, graphics);
        }
    }

    // Pointer press handler for main list
    public final void handleMemberListPointer(int x, int y) {
        // Taps are ignored while a request is pending, matching the key handler's own check.
        if (BattleController.awaitingReply) {
            return;
        }

        for (int i = 0; i < game.netButtons.length; ++i) {
            if (Draw.inRect(x, y, game.netButtons[i][0], game.netButtons[i][1], game.netButtons[i][2], game.netButtons[i][3])) {
                // Key presses change selectedEntry, so keep the value from before
                int currentEntry = selectedEntry;
                // Navigate to selected entry
                if (i < currentEntry) {
                    // The tap is turned into replayed key presses so that selection and scrolling
                    // stay in the normal key path. The gap between the tapped index and
                    // currentEntry sets how many Up or Down presses are sent, and no gap sends
                    // fire.
                    for (int scroll = 0; scroll < currentEntry - i; ++scroll) {
                        GameScreen.getInstance().keyPressed(-1);
                    }
                } else if (i > currentEntry) {
                    for (int scroll = 0; scroll < i - currentEntry; ++scroll) {
                        GameScreen.getInstance().keyPressed(-2);
                    }
                } else {
                    GameScreen.getInstance().keyPressed(-5);
                }
                // Only the first rectangle that contains the point is acted on.
                return;
            }
        }
    }

    // Option handler for the master entry menu
    public final void handleMasterMenu(int keyCode) {
        switch (keyCode) {
            case 0: // Open
                if (entries[selectedEntry] != null) {
                    Packet packet = GameController.newPacket(10443);
                    packet.writeLong(entries[selectedEntry].timeMillis);
                    GameScreen.getInstance().game.send(packet);
                    // Setting the flag blocks list input and shows the waiting indicator until
                    // handleMemberList clears it.
                    BattleController.awaitingReply = true;
                    closeMenu();
                    GameScreen.getInstance().changeState((byte) 48);
                }
                break;

            case 1: // Chat
                if (entries[selectedEntry] != null) {
                    String[] menuData = new String[3];
                    // The chat data is three strings: the value 2, the member id in decimal, and
                    // the member name, passed with mode 8.
                    menuData[0] = Integer.toString(2);
                    menuData[1] = String.valueOf(entries[selectedEntry].timeMillis);
                    menuData[2] = entries[selectedEntry].title; // Name
                    GameScreen.getInstance().game.ui.configure("Режим чата", (byte) 8, menuData);
                }
                break;

            case 2: // Team
                Packet packet = GameController.newPacket(10426);
                packet.writeLong(entries[selectedEntry].timeMillis);
                GameScreen.getInstance().game.send(packet);
                break;

            case 3: // Request to leave
                packet = GameController.newPacket(10449);
                // Byte 1 is sent and the screen is closed right away, so the leave reply finds no
                // list to edit.
                packet.writeByte((byte) 1);
                GameScreen.getInstance().game.send(packet);
                closeMenu();
                break;

            case 4: // Forced leave
                packet = GameController.newPacket(10449);
                // Byte 0 is sent and the screen stays open, so handleLeaveMaster can remove the
                // row when its reply carries the id.
                packet.writeByte((byte) 0);
                GameScreen.getInstance().game.send(packet);
                break;

            case 5: // Help
                game.changeState((byte) 63);
                break;

            case 6: // Teleport
                if (entries[selectedEntry] != null) {
                    // The selected member's id is passed on as the target of the jump.
                    game.requestTimeJump(entries[selectedEntry].timeMillis);
                }
                break;
        }
    }

    // Option handler for the apprentice entry menu
    public final void handleApprenticeMenu(int keyCode) {
        switch (keyCode) {
            case 0: // Open
                if (entries[selectedEntry] != null) {
                    Packet packet = GameController.newPacket(10443);
                    packet.writeLong(entries[selectedEntry].timeMillis);
                    GameScreen.getInstance().game.send(packet);
                    BattleController.awaitingReply = true;
                    closeMenu();
                    GameScreen.getInstance().changeState((byte) 48);
                }
                break;

            case 1: // Chat
                if (entries[selectedEntry] != null) {
                    String[] menuData = new String[3];
                    menuData[0] = Integer.toString(2);
                    menuData[1] = String.valueOf(entries[selectedEntry].timeMillis);
                    menuData[2] = entries[selectedEntry].title; // Name
                    GameScreen.getInstance().game.ui.configure("Режим чата", (byte) 8, menuData);
                }
                break;

            case 2: // Team
                Packet packet = GameController.newPacket(10426);
                packet.writeLong(entries[selectedEntry].timeMillis);
                GameScreen.getInstance().game.send(packet);
                break;

            case 3: // Clear
                packet = GameController.newPacket(10450);
                packet.writeLong(entries[selectedEntry].timeMillis);
                GameScreen.getInstance().game.send(packet);
                // Nothing changes locally; the row stays in the list until a reply removes it by
                // id.
                break;

            case 4: // Help
                game.changeState((byte) 63);
                break;

            case 5: // Teleport
                if (entries[selectedEntry] != null) {
                    game.requestTimeJump(entries[selectedEntry].timeMillis);
                }
                break;
        }
    }

    // Main input handler
	public final void handleMemberListKey(int key) {
        // Ignore input if waiting for server reply
        if (BattleController.awaitingReply) {
            return;
        }

        switch (key) {
            case -7: // Back/Exit
                closeMenu();
                break;

            case -6: // Left soft key
            case -5: // Fire
                // The loop only looks for the first non-null row. For each null row met before it,
                // the state changes to 63, and once a non-null row is found a menu opens and the
                // method returns.
                if (entries != null && entries.length > 0) {
                    for (int i = 0; i < entries.length; ++i) {
                        if (entries[i] != null) {
                            // Special handling for mentor entry
                            if (selectedEntry == 0 && entries[selectedEntry].body.equals("Хозяин")) {
                                // Mentor options
                                // The order of these labels must match the case numbers in
                                // handleMasterMenu, 0 to 6. The apprentice list below matches
                                // handleApprenticeMenu, 0 to 5.
                                String[] options =
                                {"(1) Открыть", "(2) Чат", "(3) Команда", "(4) заявки от", "(5) вынуждены покинуть", "(6) Справка", "(7) Телепорт"};
                                game.overlay.show(options, (byte) 19, false, true);
                            } else {
                                // Regular player options
                                String[] options =
                                {"(1) Открыть", "(2) Чат", "(3) Команда", "(4) очистка", "(5) Справка", "(6) Телепорт"};
                                game.overlay.show(options, (byte) 20, false, true);
                            }
                            return;
                        }
                        // Empty slot, show help
                        game.changeState((byte) 63);
                    }
                } else {
                    // No entries, show help
                    game.changeState((byte) 63);
                }
                break;

            case -2: // Down
                // Down expects entries to be loaded. Touch rectangles are cleared because the
                // visible rows may shift, and entryScroll stops at the window's last row so the
                // window scrolls from there on.
                if (selectedEntry < entries.length - 1) {
                    ++selectedEntry;
                    game.netButtons = null;
                    if (entryScroll < visibleEntryRows - 1) {
                        ++entryScroll;
                    }
                }
                break;

            case -1: // Up
                if (selectedEntry > 0) {
                    --selectedEntry;
                    // Up mirrors Down: the cursor moves inside the window until its top row, after
                    // which the window scrolls back.
                    game.netButtons = null;
                    if (entryScroll > 0) {
                        --entryScroll;
                    }
                }
                break;
        }
    }

    // Close menu
    private void closeMenu() {
        game.changeState((byte) 30);
        game.guildScreen = null;
    }
}
