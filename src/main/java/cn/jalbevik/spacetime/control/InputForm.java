/*
 * A single MIDP Form is reused for many text-entry dialogs of a networked game client.
 * configure(title, mode, values) clears the form, builds the fields for a mode number, attaches
 * commands and puts itself on the game's display. When a command fires, commandAction(Command,
 * Displayable) switches on that stored mode and validates the typed text. It then writes the text
 * into shared game state (save data, mail screen, player name) or sends it in a packet from
 * GameController.newPacket. A validation failure calls showError and returns, so the form stays
 * up; every other path ends in game.game.show(). In chat mode a row of face images lets the user
 * append smiley codes through the item command handler.
 */
package cn.jalbevik.spacetime.control;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

import unnamed.BattleController;
import unnamed.ImageStore;

public final class InputForm extends Form implements CommandListener,
                                                            ItemCommandListener {
    /**
     * The numeric types are MIDP Command constants (8 is Command.ITEM, 7 is Command.EXIT), and the
     * third argument is the priority.
     */
    private static final Command okCommand = new Command("OK", 8, 1);
	private static final Command backCommand = new Command("Назад", 7, 2);
	private static final Command selectCommand = new Command("Выбирать", 8, 10);
	private static final Command sendCommand = new Command("Отправлять", 8, 11);
    /**
     * The three text fields and the choice group are rebuilt by each configure call, so they only
     * hold what the current mode created.
     */
    private TextField inputField;
    private TextField secondaryInputField;
    private TextField contentField;
    private ChoiceGroup choices;
    /**
     * -1 means configure has not run yet; commandAction then matches no case and just calls
     * show().
     */
    private byte mode = -1;
    /**
     * True while index 0 of the form holds an error item from showError, so the next error
     * replaces it instead of stacking.
     */
    private boolean messageShown = false;
    /**
     * Built once by initSmileys and reused each time chat mode is configured.
     */
    private ImageItem[] smileys = null;
    /**
     * In mode 6 this is the recipient id ("0" when none); in mode 8 it is the whisper receiver id
     * that is later parsed as a long.
     */
    private String targetValue;
    /**
     * In mode 6 this is the recipient name the form opened with; in mode 8 it is the name shown in
     * the player-name label.
     */
    private String originalValue;
    private GameLogic game = null;
    /**
     * Names in modes 3 and 13 are rejected if any of these occurs anywhere as a substring.
     */
    private final String[] forbiddenSymbols = { " ", "'", "*", "%", "$", "?" };

    public InputForm(GameLogic parent) {
        super("Пожалуйста, введите:");
        this.game = parent;
    }


    /* Настраивает форму ввода для заданного режима
     * @param mode :
     *          1, 2 - счет и пароль
     *          3 - ввести новое имя
     *          6 - пиьсмо
     *          7 - объявление о содержании
     *          8 - отправить сообщение
     *          9 - Новый Гран
     */
    public final void configure(String title, byte mode, String[] values) {
    	// These resets keep a previous mode's target, name or error flag from leaking into the new
    	// dialog; deleteAll also drops any earlier error item.
    	targetValue = null;
    	originalValue = null;
        this.mode = mode;
        messageShown = false;
        deleteAll();
        setTitle(title);

        switch (this.mode) {
        case 1: 
        case 2:                         // счет и пароль
            // With values null both fields start empty; otherwise values[0] is the account and
            // values[1] the password. The cap is 10 characters, and constraint 0 is TextField.ANY.
            this.inputField = new TextField("Ваш аккаунт:", values == null? "": values[0] , 10, 0);
            this.secondaryInputField = new TextField("Ваш пароль:", values == null? "" : values[1], 10, 0);

            // Type 1 is Choice.EXCLUSIVE, with one entry per slot; the selected index is stored as
            // the game phase when OK is pressed.
            this.choices = new ChoiceGroup("Выберите отдел", 1);
            for (int i = 0; i < this.game.game.slots.length; ++i) {
                this.choices.append(this.game.game.slots[i].getItemName(), null);
            }
            this.append(inputField);
            this.append(secondaryInputField);
            this.append(choices);

            this.addCommand(okCommand);
            this.addCommand(backCommand);
            break;
        case 3:                         // ввести новое имя
            this.inputField = new TextField("Имя роли:", 
            		values == null? "": values[0], 12, 0);
            this.append(inputField);

            this.addCommand(okCommand);
            this.addCommand(backCommand);
            break;
        case 6:                         //  пиьсмо
        	// Mode 6 indexes values directly, so callers must pass an array of at least three
        	// entries: [0] recipient name, [1] recipient id, [2] subject.
        	targetValue = values[1] != null? values[1] : "0";
        	originalValue = values[0] == null? "" : values[0]; 
            this.inputField = new TextField("Кому:", values[0] == null? "" : values[0], 20,0);
            this.secondaryInputField = new TextField("Название", values[2] == null? "" : values[2], 50,
                    0);
            // The letter body always starts empty, up to 200 characters.
            this.contentField = new TextField("Содержание письма:", null, 200, 0);
            this.append(inputField);
            this.append(secondaryInputField);
            this.append(contentField);

            this.addCommand(okCommand);
            this.addCommand(backCommand);
            break;
        case 7:                         //Исходящие сообщения о содержании
            this.inputField = new TextField("Содержание:", 
            		values == null? "" : values[0] , 100, 0);
            this.append(inputField);

            this.addCommand(sendCommand);
            this.addCommand(backCommand);
            break;
        case 8:                         //отправить сообщение
            initSmileys();

            int channelType;
            int channelSelection;
            // values[0] is a channel code mapped to a choice index below, e.g. code 0 selects
            // index 4 (world) and code 3 selects index 2 (team). Null values gives 10, which hits
            // default and selects whisper.
            channelType = values == null? 10 : Integer.parseInt(values[0]);
            switch (channelType) {
			case 0:
				channelSelection = 4;
				break;
			case 1:
				channelSelection = 1;
				break;
			case 2:
				channelSelection = 0;
				break;
			case 3:
				channelSelection = 2;
				break;
			case 4:
				channelSelection = 3;
				break;
			default:
				channelSelection = 0;
				break;
			}

            // values[1] is the whisper target id and values[2] the name appended to the label when
            // whisper is preselected.
            targetValue = values == null || values[1] == null? "" : values[1];
            originalValue = values == null || values[2] == null? "" : values[2];
            // The label is chosen only from the initial selection; picking another channel later
            // does not relabel the field.
            if (channelSelection == 0) {
            	this.secondaryInputField = new TextField("Имя игрока:" + originalValue, "", 60,  0);
            } else {
            	this.secondaryInputField = new TextField("Источник заявления:", "", 60,  0);	
            }
            this.choices = new ChoiceGroup(null, 1);
            this.choices.append("Whisper", null);
            this.choices.append("Последних чатов", null);
            this.choices.append("Команда чате", null);
            this.choices.append("Помощь чате", null);
            this.choices.append("Мир", null);
            
            this.choices.setSelectedIndex(channelSelection, true);
            this.append(secondaryInputField);
            this.append(choices);
            for (int i = 0; i < this.smileys.length; ++i)
            	this.append(this.smileys[i]);
            // Chat offers only send and back, so OK is taken off the form.
            removeCommand(okCommand);
            this.addCommand(sendCommand);
            this.addCommand(backCommand);
            break;
        case 9:                         // Gang имя Gun
            this.inputField = new TextField("Gang имя:", values == null ? "" : values[0], 12, 0);
            this.secondaryInputField = new TextField("Ган Описание:", values == null ? "" : values[1], 30, 0);

            this.append(inputField);
            this.append(secondaryInputField);

            this.addCommand(okCommand);
            this.addCommand(backCommand);
            break;
        case 10:                        // описание Gang или письмо
            
        	// The two uses of mode 10 are told apart only by the exact title text, so the caller's
        	// title must match; the edit variant also needs values[0].
        	if (this.getTitle().equals("Измените описание")) {
        		this.inputField = new TextField("Ган Описание:", values[0], 30, 0);	
        	} else {
        		this.inputField = new TextField("Содержания электронной почты:", "", 30, 0);
			}
            this.append(inputField);

            this.addCommand(okCommand);
            this.addCommand(backCommand);
            break;
        case 11:		//Новое имя Gun
        	this.inputField = new TextField("Gang имя:", values == null ? "" : values[0], 12, 0);
        	this.append(inputField);
        	this.addCommand(okCommand);
            this.addCommand(backCommand);
        	break;
        case 12:		// новый пароль
            this.inputField = new TextField("Введите новый пароль:", values == null ? "" : values[0], 12, 0);
            this.append(inputField);

            this.addCommand(okCommand);
            this.addCommand(backCommand);
            break;
        case 13:			// новое имя
            this.inputField = new TextField("Пожалуйста, введите новое имя:", values == null ? "" : values[0], 12, 0);
            this.append(inputField);
            this.addCommand(okCommand);
            this.addCommand(backCommand);
            break;
        case 14:	    //Новое имя Sentai 
            this.inputField = new TextField("Sentai Имя:", "", 12, 0);

            this.append(inputField);

            this.addCommand(okCommand);
            this.addCommand(backCommand);
            break;
        case 15:              // Прочая счет
        	this.inputField = new TextField("Пожалуйста, введите другой счет:", values == null? "" : values[0], 12, 0);
            this.append(inputField);
            
            this.addCommand(okCommand);
            this.addCommand(backCommand);
            break;
        default:
            // Unknown modes show an error text; commandAction has no case for them and only
            // returns to the game screen.
            this.append("Ошибка 啦 \n \n \n");

            this.addCommand(okCommand);
            this.addCommand(backCommand);
            break;
        }
        this.setCommandListener(this);
        game.getDisplay().setCurrent(this);
    }

    /**
     * Returns true when the length is outside 3..12 or any character is not an ASCII digit or
     * letter. For example "ab1" passes (valid 3 equals size 3), while "a_b" fails (valid 2).
     */
    private static boolean isInvalidName(String name) {
        int valid = 0, size = name.length();
        if ((size < 3) || (size > 12)) {
            return true;
        }
        for (int i = 0; i < size; ++i) {
            char ch = name.charAt(i);
            if (((ch >= '0') && (ch <= '9'))
                    || ((ch >= 'a') && (ch <= 'z'))
                    || ((ch >= 'A') && (ch <= 'Z'))) {
                ++valid;
            }
        }
        if (valid == size) {			// все символы - цифры или латинские буквы
            return false;
        }
        return true;
    }

    public final void commandAction(Command c, Displayable s) {
        switch (mode) {
        case 1:
        case 2:
            if (c == okCommand) {
                String userId = inputField.getString();
                String password = secondaryInputField.getString();
                // Both fields must be non-empty before the character checks run.
                if (userId == null || userId.length() < 1 || password == null || password.length() < 1) {
                    showError("Вклад не может быть пустым!");
                    return;
                }
                if (isInvalidName(userId)) {
                    showError("Введите ошибка: Счет может быть 3-10 цифр и букв");
                    return;
                }
                if (isInvalidName(password)) {
                    showError("Входной неверно: Пароль может быть только 3-10 цифр и букв");
                    return;
                }
                
                // при смене аккаунта сбросить сохраненные данные
                if (game.save.accountName == null || !game.save.accountName.equals(userId)) {
                    game.save.reset();
                } 
                game.save.accountName = userId;
                game.save.password  = password;
                // The selected slot index becomes the phase before login is started; choices is
                // dropped afterwards, as the next configure rebuilds it.
                this.game.game.phase = (byte) this.choices.getSelectedIndex();

                // The third argument is true only in mode 1, so modes 1 and 2 share this form and
                // differ only in this flag.
                this.game.login(
                    game.save.accountName,
                    game.save.password,
                    (this.mode == 1), 0);
                this.choices = null;
                this.game.showMessage("Подключение к серверу ...");
            } else {
                // Any other command (back) switches to state 2, then falls through to show().
                this.game.game.changeState((byte) 2);
            }
            break;

        case 3:             // ввести новое имя
        case 13: {
        	if(c == okCommand) {
        		 String nickname = inputField.getString();
                 if (nickname == null) {
                     showError("Название не может быть пустым!");
                     return;
                 }
                 // The name is trimmed before every check, so leading or trailing spaces neither
                 // count toward the length nor trip the space rule.
                 nickname = nickname.trim();    
                 if(nickname.length() < 2) {
                 	showError("Название это неправильно: не менее 2!");
                 	return;
                 }
                 // The limit is in GBK bytes: six Chinese characters or twelve Latin ones.
                 if (exceedsByteLength(nickname, 12)) {
                 	showError("Название слишком долго: максимум шесть китайских символов, английских символов до 12.");
                    return;
                 }
                 String name = nickname;
                 boolean hasForbidden = false;
                 for (int i = 0; i < this.forbiddenSymbols.length; i++) {
                     if (name.indexOf(this.forbiddenSymbols[i]) != -1) {
                         hasForbidden = true;
                         break;
                     }
                 }
                 // For example "Li Wei" contains a space and is rejected here.
                 if (hasForbidden) {
                     showError("Название это не так: вы не можете содержать пробелов и'$?&* другие специальные символы.");
                     return;
                 }
                 // Mode 13 sends the new name to the server and flags that a reply is awaited;
                 // mode 3 only stores the name locally on the screen.
                 if (mode == 13) {
                     Packet npacket = GameController.newPacket(10013);
                     npacket.writeString(name);
                     game.send(npacket);
                     BattleController.awaitingReply = true;
                 } else {
                     game.game.screen.playerName = name;
                 }
        	}
            break;
            }

        case 6:             //пиьсмо
            if(c == okCommand) {  
            	String[] params = new String[3];
                // The recipient name is trimmed; the subject is taken as typed and only checked
                // for emptiness.
                params[0] = inputField.getString().trim();
                params[1] = this.secondaryInputField.getString();
                params[2] = this.targetValue;
                if (params[0] == null || params[0].equals("") || params[1] == null || params[1].equals("")) {
                	showError("Фамилия и должность не может быть пустым!");
                	return;
                }
                this.game.game.getMailScreen().setMailFields(params);
                // 0 when the recipient is still the one the form was opened with a known id for
                // ("0" is none), 1 when the letter goes by the typed name.
                this.game.game.getMailScreen().addressMode = (byte)(this.originalValue.equals(this.inputField.getString().trim()) && !this.targetValue.equals("0")? 0 : 1);
                this.game.game.getMailScreen().body = contentField.getString();

                // The collected fields are handed over by switching to state 51 after the mail
                // screen is filled.
                this.game.game.changeState((byte) 51);
            }
            break;

        case 7: {                          //объявлять о содержании
            // Both send and OK submit; any other command skips straight to show().
            if(c != sendCommand && c != okCommand) {
            	break;
            }
            String content = inputField.getString();
            if (content == null || content.equals("")) {
            	showError("Содержание не может быть пустым!");
            	return;
            }
            Packet send = GameController.newPacket(11009);
            send.writeString(content);
            game.send(send);
            break;
        }
	case 8:
		if(c == sendCommand) {
			// The message is read from secondaryInputField, the same field the smiley handler
			// appends codes to.
			String input = this.secondaryInputField.getString().trim();
            if (input == null || input.equals("")) {
            	showError("Содержание не может быть пустым!");
            	return;
            }
            Packet packet = null;
            String msg;			//Информация о канале
            // Each channel index picks its own packet id and local echo tag; the message is echoed
            // into the chat panel before the packet is sent.
            switch (this.choices.getSelectedIndex()) {
            case 0:
                if(this.targetValue == null || this.targetValue.length() < 1) {
                	showError("Необходимо указать шепотом объект!");
                	return;
                }
                
                // A target that is not numeric makes parseLong throw NumberFormatException.
                long receiver = Long.parseLong(this.targetValue);
                packet = GameController.newPacket(10801);
                packet.writeLong(receiver);
                msg = "[Whisper] ["+ game.game.player.name + "]:"+input;
                game.game.chatPanel.addMessage(game.game.player.id, game.game.player.name, msg, 2);
                
                break;
            case 1:
            	packet = GameController.newPacket(10803);
                msg = "[Закрыть Чат] ["+ game.game.player.name + "]:"+input;
                game.game.chatPanel.addMessage(game.game.player.id, game.game.player.name, msg, 1);
                break;
                
            case 2:
            	packet = GameController.newPacket(10804);
            	msg = "[Команда Чат] ["+ game.game.player.name + "]:"+input;
            	game.game.chatPanel.addMessage(game.game.player.id, game.game.player.name, msg, 3);
            	break;
            case 3:
            	packet = GameController.newPacket(10806);
            	msg = "[Помощь Чат] ["+ game.game.player.name + "]:"+input;
            	game.game.chatPanel.addMessage(game.game.player.id, game.game.player.name, msg, 4);
            	break;
            case 4:
            	packet = GameController.newPacket(10815);
            	msg = "[Общая информация] ["+ game.game.player.name + "]:"+input;
            	game.game.chatPanel.addMessage(game.game.player.id, game.game.player.name, msg, 0);
            	break;
			default:
				break;
			}
            // The text goes after any channel-specific fields already written, such as the whisper
            // receiver id.
            packet.writeString(input);
            GameScreen.getInstance().game.send(packet);
			break;
		}
		else {
			break;
		}
        case 9:                            // создать Gang
            if (c == okCommand) {
                String ggname = inputField.getString();
                String fjdes = secondaryInputField.getString();
                
                // The gang name must be non-empty and within the GBK limit; an empty description
                // is sent as "".
                if (ggname == null || ggname.length() < 1) {
                    showError("Gang имя не может быть пустым!");
                    return;
                }
                if (exceedsByteLength(ggname, 12)) {
                	showError("Название слишком долго: максимум шесть китайских символов, английских символов до 12.");
                   return;
                }

                Packet send = GameController.newPacket(10459);
                send.writeString(ggname);
                send.writeString(fjdes == null? "" : fjdes);
                game.send(send);
            }
            break;

        case 10:
            if (c == okCommand) {
            	String des = this.inputField.getString();
            	Packet packet;
        		// Editing a gang description sends 10474 and allows empty text; mail content sends
        		// 10473 and must be non-empty.
        		if (this.getTitle().equals("Измените описание")) {
        			packet = GameController.newPacket(10474);
        		} else {
        			packet = GameController.newPacket(10473);
        			if (des == null || des.length() < 1) {
        				showError("Электронная почта содержание не может быть пустым!");
        				return;
        			}
				}
                packet.writeString(des);
                game.send(packet);
            }
            break;
        case 11:		// Новое имя Gun
        	if(c == okCommand) {
        		// The typed text goes to the gang search unchecked.
        		this.game.game.getClanScreen().searchGang(this.inputField.getString());
        	}
        	break;
        case 12: // Пароль изменения
            if (c == okCommand) {
                Packet pass = GameController.newPacket(10497);
                cn.jalbevik.mgup.client.Encryptor crypt = new cn.jalbevik.mgup.client.Encryptor();
                // The new password is encrypted by Encryptor before it is written, and a reply is
                // flagged as awaited.
                String newpass = crypt.encrypt(this.inputField.getString());
                pass.writeString(newpass);
                GameScreen.getInstance().game.send(pass);
                BattleController.awaitingReply = true;
            }
            break;

        case 14:            //Sentai Имя
            if (c == okCommand) {
                String sename = inputField.getString();
                if (sename == null || sename.length() < 1) {
                    showError("Название клана не может быть пустым!");
                    return;
                }
                
                if (exceedsByteLength(sename, 12)) {
                	showError("Название слишком долго: максимум шесть китайских символов, английских символов до 12.");
                   return;
                }

                Packet send = GameController.newPacket(11028);
                send.writeString(sename);
                this.game.send(send);
            }
            break;
        case 15:        // другой счет
            // The text is stored for any command, back included.
            GameScreen.getInstance().getAchievementScreen().accountNumber = inputField.getString();
            break;
        }

        // Every path that did not return on an error leaves the form for the game screen.
        this.game.game.show();
    }

    /**
     * Превышает ли строка в кодировке GBK 12 байт
     * 
     * @param str
     * @param width
     * @return
     */
    private static boolean exceedsByteLength(String str, int width) {
        if (str == null)
            return false;
        try {
            if (str.getBytes("GBK").length > 12) {
                return true;
            }
            return false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (str.getBytes().length > 12) {
                return true;
            }
            return false;
        }
    }

    /**
     * The error is an ImageItem with no image, so only its label and alt text show, placed at
     * index 0 above the fields.
     */
    private void showError(String msg) {
        // Insert error message, should to delete the old
        if (messageShown) {
            delete(0);
        }
        insert(0, new ImageItem(msg, null, ImageItem.LAYOUT_LEFT, msg));
        messageShown = true;
        return;
    }
    
    /**
     * One image item per face image, each carrying the select command with this form as listener,
     * so choosing one reaches the item commandAction.
     */
    private void initSmileys() {
    	if (this.smileys == null) {
    		smileys = new ImageItem[ImageStore.faceImages.length];
        	for (int i = 0; i < ImageStore.faceImages.length; i++) {
    			smileys[i] = new ImageItem(null, ImageStore.faceImages[i], ImageItem.LAYOUT_LEFT, null);
    			smileys[i].addCommand(InputForm.selectCommand);
    			smileys[i].setItemCommandListener(this);
    		}
		}
    }
    
    /**
     * The chosen item is found by identity in smileys, and its index is appended as "μ" plus a
     * two-digit number: face 3 adds "μ03", face 12 adds "μ12".
     */
    public final void commandAction(Command cmd, Item smiley) {
    	for (int i = 0; i < ImageStore.faceImages.length; i++) {
    		if(smiley == smileys[i]) {
    			secondaryInputField.setString(secondaryInputField.getString() + "μ" + (i < 10 ? "0" + i : Integer.toString(i)) );
    			return;
    		}
		}
    }
} // end of InputForm
