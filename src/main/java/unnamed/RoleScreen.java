/*
 * Drives the pre-game screens of the client: a seven-entry main menu with an options overlay, a
 * scrolling help text, a server list, a four-slot character selection and a character creation
 * form. Each screen has a draw method and a key handler, and most also have a pointer handler.
 * They all share the GameScreen singleton's state: netButtons holds the hit rectangles recorded by
 * the first draw after it becomes null, and the cursor field serves both the options overlay and
 * the help view. Server packets feed loadRoles, onRoleCreated and onRoleDeleted. The waiting flag
 * is set when packet 10002 or 10003 is sent and cleared by the two reply handlers, and while it is
 * set the role screens ignore input. Entering a role binds it to one of four saved shortcut slots
 * in GameSave before its id is sent and the state changes.
 */
package unnamed;

import java.util.Vector;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameSave;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public final class RoleScreen {

	/**
	 * Row that has focus on the creation form: 0 is gender, 1 is profession, 2 is the name.
	 * createKey keeps it within 0 to 2.
	 */
	private int createFocus = 0;
	/**
	 * Index from 0 to 2 into professionDescriptions and instance.jobNames. It is cycled modulo 3
	 * and sent as a byte in packet 10002.
	 */
	private int profession = 0;
	private final String[] genderNames = {
        "Женщина","Мужчина"
    };
	/**
	 * Either 0 or 1. It indexes genderNames, selects the first index of instance.actionSprites for
	 * the creation preview, and is sent as a byte in packet 10002.
	 */
	private int gender = 0;
	/**
	 * Indexed by CharacterData.job on the selection screen and by profession on the creation
	 * screen, so a job outside 0 to 2 would throw ArrayIndexOutOfBoundsException.
	 */
	private final String[] professionDescriptions = {
		"Солдаты сил и обороны является лучшей в течение всей карьеры. Их преимущество заключается в ближнем бою, что могут быть оснащены высокими нападения и высокоточного оружия гигантских обороны, тяжелые доспехи. Кроме того, имеет сильную жизненную силу, квалифицированные Закрыть боевые навыки!",
		"Убийца продолжал атаковать власть и ультра-высоких уклонения, они хороши на хитрости, и освободить всех видах навыков ущерб противникам врасплох. В целях поддержания чувствительности действия отказаться от тяжелого оборудования, это несколько меньше, чем сила и защита!",
		"Колдун имеет самый мощный источник энергии, и их широкий круг магии, есть огромная разрушительная сила в нападении, но и широко используемым типом усиления. Из-за потенциальной пьяный в психиатрической практике, так и физические силы обороны является самым слабым всего профессия!"
	};
    
    /**
     * Drawn on the name row and sent as the name string in packet 10002. This class never assigns
     * it beyond this initial value.
     */
    public String playerName = "Посетителям";
    
    
	/**
	 * Selected main menu entry, 0 to 6. onKey wraps it in both directions, and drawMenu and
	 * onPointer use it to pick the highlighted row.
	 */
	private int menuIndex = 0;
	/**
	 * Centred on the screen by drawMenu, drawMessage and drawServerList, and used as their
	 * reference point for layout offsets.
	 */
	private Image background;
	private Image menuWords;
	private Image deleteIcon;
	
	/**
	 * The two arrow icons are static in ImageStore and loaded only while still null, so every
	 * instance shares one copy. The other three images are loaded for each instance.
	 */
	public RoleScreen () {
		this.background = ImageStore.loadDrawing ("/image/bg-1.png");
		this.menuWords = ImageStore.loadDrawing ("/image/menu-word1.png");
		this.deleteIcon = ImageStore.loadDrawing ("/image/delete.png");
		
		if (ImageStore.arrowIcon2 == null)
			ImageStore.arrowIcon2 = ImageStore.loadDrawing ("/image/arrow2.png");
			
		if (ImageStore.arrowIcon == null)
			ImageStore.arrowIcon = ImageStore.loadDrawing ("/image/arrow.png");
	}
	
	/**
	 * Four role slots, filled by loadRoles. The array is null until the first role list arrives
	 * and after handleKey's exit key. While it is null, handleKey ignores input and
	 * drawRoleSelection shows a loading notice.
	 */
	private CharacterData [] roles = null;
	/**
	 * Selected slot, 0 to 3. It is preselected by loadRoles, and onRoleCreated writes the new role
	 * into this slot.
	 */
	private int roleIndex = 0;
	/**
	 * Set after packet 10002 or 10003 is sent and cleared by onRoleCreated or onRoleDeleted. While
	 * true, handleKey, createKey and slot taps do nothing, and the draw methods show a waiting
	 * indicator.
	 */
	private boolean waiting = false;
	
	/**
	 * Replaces the role list with a fresh four-slot array and reads a count byte followed by that
	 * many player records. It selects the slot whose id matches the saved currentUserId, or slot 0
	 * if none matches. When an automatic connection is pending, it either enters the selected role
	 * or opens creation; otherwise it shows the selection state.
	 */
	public final void loadRoles (Packet pk) {
		GameScreen instance = GameScreen.getInstance();
		
		this.roles = new CharacterData [4];
		this.roleIndex = 0;
		// The previous roles array has just lost its last reference here, so the collection
		// request can reclaim it before the new records are read.
		System.gc ();
		// The count must be 0 to 4. A larger value overflows the four-slot array, and zero or a
		// negative value leaves every slot null.
		byte b = pk.readByte ();
		
		for (int i = 0; i < b; i ++) {
			this.roles [i] = instance.readPlayer (pk, false, true);
			
			if (this.roles [i].id == instance.game.save.currentUserId)
				this.roleIndex = i;
				
		}
		
		//自动连接时直接进入已有角色或创建角色
		if (instance.game.pending) {
			// handleKey(-5) takes the same path as pressing OK, which enters the preselected role.
			// An empty slot instead goes to state 6, the state handleKey uses for creating a role.
			if (this.roles [this.roleIndex] != null) {
				this.handleKey (-5);
			} else {
				instance.changeState ((byte) 6);
			}
			
			// Cleared so that later role lists stop at the selection screen instead of entering
			// automatically again.
			instance.game.pending = false;
			return ;
		}
		
		instance.changeState ((byte) 5);
	}
	
	/**
	 * Reads a result byte. A value of 0 means failure and is followed by a reason string that is
	 * shown. Any other value is followed by the new player record, which fills the slot at
	 * roleIndex; that is the empty slot whose OK press opened the creation state.
	 */
	public final void onRoleCreated (Packet pk) {
		this.waiting = false;
		GameScreen instance = GameScreen.getInstance();
		byte b = pk.readByte ();
		
		if (b == 0) {
			instance.messageBox.show ("Не удалось создать", pk.readString () + "Пожалуйста, повторите попытку позже!", (byte) 7);
		} else {
			this.roles [this.roleIndex] = instance.readPlayer (pk, false, true);
			instance.changeState ((byte) 5);
		}
	}
	
	/**
	 * Only result code 5 counts as success. The deleted role's id is then removed from every
	 * matching GameSave entry, and its slot in roles becomes null. Any other code is shown to the
	 * user together with the number.
	 */
	public final void onRoleDeleted (Packet pk) {
		this.waiting = false;
		GameScreen instance = GameScreen.getInstance();
		byte result = pk.readByte ();
		
		switch (result) {
			case 5:
				long roleid = this.roles [this.roleIndex].id;
				int i, j, k;
				
				GameSave save = instance.game.save;
				
				// All four entries are checked without breaking early, so duplicate entries for
				// the same id are all cleared. The loops assume userIds has at least 4 entries and
				// each slotData entry is at least 3 by 8.
				for (i = 0; i < 4; i ++) {
					if (save.userIds [i] == roleid) {
						save.userIds [i] = 0L;
						
						for (j = 0; j < 3; j ++) {
							for (k = 0; k < 8; k ++) {
								save.slotData [i] [j] [k] = 0;
							}
						}
					}
				}
				
				this.roles [this.roleIndex] = null;
				return;
				
			default:
				instance.messageBox.show ("Удаление не выполнено", "Удалить роль в ходе ошибку, пожалуйста, повторите попытку позже! Код ошибки:" + result, (byte) 7);
				return;
		}
	}
	
	public final void drawMessage (String message, Graphics g) {
		// The shift by 1 halves the spare space, which centres the background. A background larger
		// than the screen gives a negative offset and is cropped equally on both sides.
		int bx = (GameScreen.getScreenWidth() - this.background.getWidth()) >> 1;
		int by = (GameScreen.getScreenHeight() - this.background.getHeight()) >> 1;
		
		// Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so the coordinates give the image's
		// top-left corner. The same anchor is used for every drawString and drawImage in this
		// class.
		g.drawImage (this.background, bx, by, 20);
		g.setColor (0);
		Draw.drawWaiting (message, g);
	}
	
	/**
	 * Handles the main menu. While the options overlay is open, every key goes to handleMenuKey
	 * instead. Both -6 and -5 activate the entry at menuIndex, and -1 and -2 move the selection.
	 */
	public final void onKey (int key) {
		GameScreen instance = GameScreen.getInstance();
		
		if (this.optionsVisible == false) {
			long holdTime;
			
			switch (key) {
				case -6:
				case -5:
					// Seconds since save.timestamp. Entries 0 and 1 refuse to act until 30 seconds
					// have passed, and the message shows the time left; for example, after 12
					// seconds it reports 18.
					holdTime = (System.currentTimeMillis() - instance.game.save.timestamp) / 1000;
					
					switch (this.menuIndex) {
						case 0:
							if (holdTime < 30) {
								instance.messageBox.show (null, "Сервер для сохранения информации, пожалуйста, Я6" + (30 - holdTime) + "Ψ секунд и повторите попытку.", (byte) 19);
								return;
							}
							
							// With more than one area, a list dialog lets the user choose one.
							// With a single area, area 0 is connected directly.
							if (instance.slots.length > 1) {
								String gameAreas [] = new String [instance.slots.length];
								
								for (int i = 0; i < instance.slots.length; i ++) {
									gameAreas [i] = instance.slots [i].getItemName ();
								}
								
								instance.messageBox.showList ("Пожалуйста, выберите игру области", gameAreas, (byte) 46);
								return;
							}
							
							connectToArea (0);
							return;
							
						case 1:
							if (holdTime < 30) {
								instance.messageBox.show (null, "Сервер для сохранения информации, пожалуйста, Я6" + (30 - holdTime) + "Ψ секунд и повторите попытку.", (byte) 19);
								return;
							}
				
							// pending is cleared so that the manual login started here does not
							// trigger the automatic entry in loadRoles.
							instance.game.pending = false;
							instance.game.ui.configure ("Войти", (byte) 2, new String [] {
								instance.game.save.accountName, instance.game.save.password
							});
							return;
							
						case 2:
							instance.game.ui.configure ("Регистрация аккаунта", (byte) 1, null);
				
							instance.game.pending = false;
							return;
							
						case 3:
							// A null home URL makes this entry do nothing. A failure to open it is
							// reported as a message instead of being thrown.
							if (instance.game.getHomeUrl () == null) {
								return;
							}
							
							try {
								instance.game.openPlatformUrl (instance.game.getHomeUrl ());
								return;
							} catch (Exception ex) {
								instance.messageBox.show (null, "Откройте окно своего браузера, пожалуйста, проверьте настройки сети!", (byte) 11);
								return;
							}
							
						case 4:
							// The help lines are rebuilt each time, so they wrap to the current
							// screen width. The reset of cursor in helpKey means each visit starts
							// at the top line.
							this.loadHelpText ();
							instance.changeState ((byte) 8);
							return;
							
						case 5:
							//进入其他设置栏目
							this.optionsVisible = true;
							return;
							
						case 6:
							try {
								instance.game.exitGame ();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							
							return;
					}
					
					break;
					
					
				case -2:
					// Wraps in both directions. Down from 6 gives 0, and up from 0 gives (0 + 6) %
					// 7 = 6; the + 7 keeps the value non-negative before the modulo.
					this.menuIndex = (this.menuIndex + 1) % 7;
					break;
					
				case -1:
					this.menuIndex = (this.menuIndex + 7 - 1) % 7;
					break;
			}
		} else {
			this.handleMenuKey (key);
		}
	}
	
	//选择分线服务器
	public static void connectToArea (int id) {
		GameScreen gs = GameScreen.getInstance();
		gs.game.pending = true;
		gs.phase = (byte) id;
		gs.game.showMessage ("Подключение к серверу ...");
		
		//自动登录
		if (gs.game.save.accountName != null && gs.game.save.accountName.length () > 0 && gs.game.save.password != null && gs.game.save.password.length () > 0) {
			gs.game.login (gs.game.save.accountName, gs.game.save.password, false, 0L);
		} else {
			gs.game.multiServer = true;
			gs.game.login (null, null, true, gs.slots [gs.phase].getItemId ());
		}
	}
	
	/**
	 * When true, onKey, onPointer and drawMenu act on the options overlay instead of the main
	 * menu.
	 */
	private boolean optionsVisible = false;
	/**
	 * The number of labels sets the cursor limit in handleMenuKey, the overlay height and the size
	 * of optionButtons (3 per label plus 2).
	 */
	private String [] optionLabels = {
		"Ник Показать", "Игроки показывают", "Отображение в виде карты", "Sound", "Full Screen"
	};
	//设置菜单和帮助界面共用的光标
	private int cursor = 0;
	/**
	 * Hit rectangles for the options overlay: three per row (label, left arrow, right arrow), then
	 * OK and Back, for 17 in all with five labels. It is built lazily by drawMenu and set back to
	 * null after a full-screen toggle so the next draw records new positions.
	 */
	private int [] [] optionButtons = null;
	
	//菜单中按键操作
	private void handleMenuKey (int key) {
		// -7 and -6 both close the overlay; the OK and Back buttons therefore behave the same way,
		// since each change is applied as soon as it is toggled. -5, -4 and -3 all flip the flag
		// of the focused row, so left and right do the same thing.
		switch (key) {
			case -7:
			case -6:
				this.cursor = 0;
				this.optionsVisible = false;
				//返回
				return;
				
			case -5:
			case -4:
			case -3:
				//修改布尔属性
				GameScreen instance = GameScreen.getInstance();
				// Option rows map onto save.flags with a gap. Rows 0 to 2 use indexes 0 to 2,
				// row 3 uses 7 and row 4 uses 8. drawMenu applies the same mapping, so both places
				// must change together.
				int index = (this.cursor < 3 ? this.cursor : this.cursor + 4);
				instance.game.save.flags [index] = (instance.game.save.flags [index] ? false : true);
				
				// Row 4 changes the screen size. Both hit tables are cleared so the menu and
				// overlay rectangles are recorded again at the new layout.
				if (this.cursor == 4) {
					instance.updateScreenSize();
					//全屏
					this.optionButtons = null;
					instance.netButtons = null;
				}
				
				return;
				
			case -2:
				//向下
				if (this.cursor + 1 < this.optionLabels.length)
				this.cursor ++;
				return;
				
			case -1:
				//向上
				if (this.cursor > 0)
				this.cursor --;
				return;
		}
	}
	
	//游戏帮助
	private String [] helpLines = null;
	/**
	 * Row of the cursor within the visible page, from 0 to helpPageSize - 1. The first visible
	 * line is cursor - helpOffset.
	 */
	private int helpOffset = 0;
	/**
	 * -1 means not yet measured. drawHelp computes the value once from the screen height and keeps
	 * it afterwards.
	 */
	private int helpPageSize = -1;
	/**
	 * Direction of the last move. The first press in a new direction moves a whole page, and
	 * further presses in the same direction move one line.
	 */
	private boolean scrolledDown = false;
	public final void drawHelp(Graphics g) {
		g.setColor(0x5B7D83);
		g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
		Draw.drawTitle("Помощь", 0, 0, g);

		int cHeight = ImageStore.littleStar.getHeight();
		int cWidth = GameScreen.getScreenWidth();
		// Height of the text panel: the screen height minus the title height and minus the soft
		// key bar height plus 6.
		int cHeight2 = (GameScreen.getScreenHeight()-cHeight-
						(ImageStore.menuWord2.getHeight()+6));

		Draw.drawPanel(0, cHeight, cWidth, cHeight2,
				ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(),
				ImageStore.messageBlank.getHeight(), g);

		int py = cHeight+12;
		// Example: with 200 pixels available and a line height of 16, the page holds 200 / 15 = 13
		// lines. Lines are drawn 14 pixels apart, so that page fits.
		if(this.helpPageSize == -1){
			this.helpPageSize = (GameScreen.getScreenHeight() -py -
					(ImageStore.menuWord2.getHeight()+6))/(Layout.lineHeight-1);
		}
		// The first visible line is clamped at 0 so that an offset larger than the cursor cannot
		// start the view before the text.
		int i = this.cursor-this.helpOffset;
		if (i < 0) {
			i = 0;
		}
		int start = i;
		g.setColor(0);
		for (; i < start+this.helpPageSize && this.helpLines!=null;i++) {
			if (i >= this.helpLines.length) {
				break;
			}
			Draw.drawText(this.helpLines[i], 8, py, 0, g);
			py += (Layout.lineHeight-2);
		}
		// The bar appears only when the text is longer than a page. Its position is the first
		// visible line, out of length - pageSize + 1 possible starting lines.
		if (this.helpLines != null && this.helpPageSize < this.helpLines.length) {
			Draw.drawScrollBar(0+cWidth-8, ImageStore.littleStar.getHeight()+8, 7, cHeight2-17,
					this.cursor - this.helpOffset, this.helpLines.length - this.helpPageSize + 1, g);
		}
		Draw.drawSoftKeys(null, "Назад", g);
	}

	//游戏帮助按键操作
	public final void helpKey (int keyCode) {
		GameScreen instance = GameScreen.getInstance();
		
		switch (keyCode) {
			case -7:
				instance.changeState ((byte) 2);
				this.cursor = 0;
				this.scrolledDown = false;
				break;
				
			case -2:
				if (! this.scrolledDown) {
					for (int i = 0; i < this.helpPageSize; i ++) {
						if (this.helpLines != null && this.cursor < this.helpLines.length - 1) {
							this.cursor ++;
					
							if (this.helpOffset < this.helpPageSize - 1)
								this.helpOffset ++;
						}
					}
				} else {
					if (this.helpLines != null && this.cursor < this.helpLines.length - 1) {
						this.cursor ++;
				
						if (this.helpOffset < this.helpPageSize - 1) {
							this.helpOffset ++;
						}
					}
				}
			
				this.scrolledDown = true;
				return;
	
			case -1:
				if (this.scrolledDown) {
					for (int i = 0; i < this.helpPageSize; i ++) {
						if (this.cursor > 0) {
							this.cursor --;
					
							if (this.helpOffset > 0)
								this.helpOffset --;
						}
					}
				} else {
					if (this.cursor > 0) {
						this.cursor --;
					
						if (this.helpOffset > 0)
							this.helpOffset --;
					}
				}
			
				this.scrolledDown = false;
				return;
		}
	}

	//生成游戏帮助文本
	private void loadHelpText() {
		Vector v = new Vector();
		v.addElement("Я9 1. Протокол игр: Ψ");
		wrapText(new String[] {
			"1. По их собственного мобильного телефона Настройки WAP нетто опции или настройки сети.",
			"2. Для регистрации введите свое имя пользователя и пароль регистрация информации.",
			"3. Выбор линии серверов, создать новую роль, выбор профессии и пола, введите имя пользователя.",
			"4. В игровой опыт."}, v);
			v.addElement("Я9 2. Основные операции: Ψ");
				wrapText(new String[]{
			"1. Стрелок на соответствующие цифры из движений.",
			"2. Прекратили программное всплывающем меню системы, кнопка ОК, чтобы определить права софт-клавишу, чтобы вернуться или выезда.",
			"3. Номер Клавиши 1-8 соответствуют различным быстрых действий: атака, ловкость, или использованием реквизита.",
			"4,0 для входа в интерфейс чата, выберите целевой .* # ключ к Переключатель для пользовательской комбинации клавиш."},v);
				v.addElement("Я9 3. Геймплей: Ψ");
				wrapText(new String[]{
			"1. А между игроками можно общаться, дружить, торговля, организация групп и других взаимодействий.",
			"2. Игроки могут мандат, Shaguai и т.д. продолжать повышать свой уровень и приобрести новые навыки.",
			"3. Различные виды оружия и техники, ювелирных изделий лошадь может увеличить игроков в игровом мире, шансы на выживание."
		},v);
		this.helpLines = new String[v.size()];
		for(int k=0;k<v.size();k++){
			this.helpLines[k] =(String) v.elementAt(k);
		}
	}
	
	/**
	 * Wraps each paragraph to the screen width minus 25 pixels. Every line after the first in a
	 * paragraph gets a leading space, so continuation lines are indented.
	 */
	private static void wrapText (String [] text, Vector v) {
		for (int i = 0; i < text.length; i ++) {
			String [] ss = Draw.wrapText (text [i], GameScreen.getScreenWidth () - 25, Layout.font);
			
			for (int j = 0; j < ss.length; j ++) {
				if (j == 0) {
					v.addElement (ss [j]);
				} else {
					v.addElement (new StringBuffer (" ").append (ss [j]).toString ());
				}
			}
		}
	}

	//显示菜单
	public final void drawMenu(Graphics g) {
		GameScreen instance = GameScreen.getInstance();
		int mx = (GameScreen.getScreenWidth() - this.background.getWidth()) >> 1;
		int my = (GameScreen.getScreenHeight() - this.background.getHeight()) >> 1;
		g.drawImage(this.background, mx, my, 20);
		
		// Moves to the first menu row inside the background; large screens use a bigger offset
		// because the artwork is laid out differently.
		mx += GameScreen.largeScreen ? 27 : 23;
		my += GameScreen.largeScreen ? 115 : 82;
		
		int i;
		int w = this.menuWords.getWidth() >> 1;
		// menuWords holds two columns of seven rows: the left column is the normal label and the
		// right column the highlighted one. w is half the image width and h is one seventh of its
		// height.
		int h = this.menuWords.getHeight() / 7;
		boolean record = false;
		
		// Rectangles are recorded only while netButtons is null and the device reports pointer
		// events. Whatever table is present when this screen draws stays in place until something
		// sets it back to null.
		if (instance.netButtons == null && GameScreen.hasPointerEvents) {
			instance.netButtons = new int [7] [4];
			record = true;
		}
		
		for (i = 0; i < 7; i ++) {
			if (i == this.menuIndex) {
				Draw.drawPointer(mx - 20, my + 2, g);
				Draw.drawRegion(mx, my, this.menuWords, w, i * h, w, h, g);
			} else {
				Draw.drawRegion(mx, my, this.menuWords, 0, i * h, w, h, g);
			}
			
			if (record) {
				instance.netButtons [i] [0] = mx;
				instance.netButtons [i] [1] = my;
				instance.netButtons [i] [2] = w;
				instance.netButtons [i] [3] = h;
			}
			
			my += h;
		}
		
		//其他设置栏目
		if (this.optionsVisible) {
			record = false;
			// The panel width is half of the frame image width, plus the width of the first label,
			// plus 60 pixels for the arrows and the state text.
			int width = ImageStore.messageBlank.getWidth() >> 1;
			width = width + Layout.font.stringWidth("Ник Показать") + 60;
			// The height holds one line for each option, one more line for the OK and Back row,
			// and 15 pixels of padding.
			int height = (Layout.lineHeight * this.optionLabels.length) + Layout.lineHeight + 15;
			int ix = (GameScreen.getScreenWidth() - width) >> 1;
			int iy = (GameScreen.getScreenHeight() - height) >> 1;
			
			Draw.drawPanel(ix, iy, width, height, ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
			g.setColor(0x9DEE);
			Draw.drawHighlight(ix + 5 + 15, iy + 10 + (Layout.lineHeight * this.cursor), width - 27, Layout.lineHeight - 2, g);
			Draw.drawPointer(ix + 5, iy + 10 + (Layout.lineHeight * this.cursor), g);
			
			g.setColor(0);
			
			if (this.optionButtons == null && GameScreen.hasPointerEvents) {
				this.optionButtons = new int [this.optionLabels.length * 3 + 2] [4];
				record = true;
			}
			
			for (i = 0; i < this.optionLabels.length; i ++) {
				g.drawString(this.optionLabels [i], ix + 5 + 14 + 2, iy + 10 + (Layout.lineHeight * i), 20);
				
				if (record) {
					this.optionButtons [i * 3] [0] = ix + 5 + 14 + 2;
					this.optionButtons [i * 3] [1] = iy + 10 + (Layout.lineHeight * i);
					this.optionButtons [i * 3] [2] = Layout.font.stringWidth (this.optionLabels [i]);
					this.optionButtons [i * 3] [3] = Layout.lineHeight;
				}
				
				Draw.drawRegion(ix + width - 43, iy + 10 + (Layout.lineHeight * i) + 3, ImageStore.arrowIcon2, 0, 0, ImageStore.arrowIcon2.getWidth() >> 1, ImageStore.arrowIcon2.getHeight(), g);
				
				if (record) {
					this.optionButtons [i * 3 + 1] [0] = ix + width - 43;
					this.optionButtons [i * 3 + 1] [1] = iy + 10 + (Layout.lineHeight * i) + 3;
					this.optionButtons [i * 3 + 1] [2] = ImageStore.arrowIcon2.getWidth() >> 1;
					this.optionButtons [i * 3 + 1] [3] = ImageStore.arrowIcon2.getHeight();
				}
				
				int index = (i < 3 ? i : i + 4);
				// Shows the current value of the flag that the row maps to, followed by a right
				// arrow placed one character width further along.
				g.drawString (GameScreen.getInstance().game.save.flags [index] ? "Открывать" : "Гуань", ix + width - 30, iy + 10 + (Layout.lineHeight * i), 20);
				Draw.drawRegion(ix + width - 30 + Layout.charWidth, iy + 10 + (Layout.lineHeight * i) + 3, ImageStore.arrowIcon2, (ImageStore.arrowIcon2.getWidth() >> 1), 0, ImageStore.arrowIcon2.getWidth() >> 1, ImageStore.arrowIcon2.getHeight(), g);
				
				if (record) {
					this.optionButtons [i * 3 + 2] [0] = ix + width - 30 + Layout.charWidth;
					this.optionButtons [i * 3 + 2] [1] = iy + 10 + (Layout.lineHeight * i) + 3;
					this.optionButtons [i * 3 + 2] [2] = ImageStore.arrowIcon2.getWidth() >> 1;
					this.optionButtons [i * 3 + 2] [3] = ImageStore.arrowIcon2.getHeight();
				}
			}
			
			g.drawString ("OK", ix + 15, iy + height - Layout.lineHeight - 5, 20);
			g.drawString ("Назад", ix + width - 16 - Layout.font.stringWidth ("Назад"), iy + height - Layout.lineHeight - 5, 20);
			
			// The last two table entries are OK and then Back. onPointer relies on this order when
			// it tests for the final two indexes.
			if (record) {
				this.optionButtons [this.optionLabels.length * 3] [0] = ix + 15;
				this.optionButtons [this.optionLabels.length * 3] [1] = iy + height - Layout.lineHeight - 5;
				this.optionButtons [this.optionLabels.length * 3] [2] = Layout.font.stringWidth ("OK");
				this.optionButtons [this.optionLabels.length * 3] [3] = Layout.lineHeight;
				
				this.optionButtons [this.optionLabels.length * 3 + 1] [0] = ix + width - 16 - Layout.font.stringWidth ("Назад");
				this.optionButtons [this.optionLabels.length * 3 + 1] [1] = iy + height - Layout.lineHeight - 5;
				this.optionButtons [this.optionLabels.length * 3 + 1] [2] = Layout.font.stringWidth ("Назад");
				this.optionButtons [this.optionLabels.length * 3 + 1] [3] = Layout.lineHeight;
			}
		}
	}
	
	//触摸屏操作
	public final void onPointer (int x, int y) {
		if (this.optionsVisible) {
			for (int i = 0; i < this.optionButtons.length; i ++) {
				if (Draw.inRect (x, y, this.optionButtons [i] [0], this.optionButtons [i] [1], this.optionButtons [i] [2], this.optionButtons [i] [3])) {
					if (i == this.optionButtons.length - 1)  {
						//返回
						this.handleMenuKey (-7);
						return;
					} else if (i == this.optionButtons.length - 2) {
						//OK
						this.handleMenuKey (-6);
						return;
					} else {
						this.cursor = i / 3;
						
						if (i % 3 != 0) {
							this.handleMenuKey (-5);
						}
						
						break;
					}
				}
			}
			
			return;
		}
		
		GameScreen instance = GameScreen.getInstance();
		
		for (int i = 0; i < 7; i ++) {
			if (Draw.inRect(x, y, instance.netButtons [i] [0],instance.netButtons [i] [1],instance.netButtons [i] [2],instance.netButtons [i] [3]) == true) {
				if (i == this.menuIndex) {
					this.onKey (-6);
				} else {
					this.menuIndex = i;
				}
				
				break;
			}
		}
	}
	
	//下一条提示信息的序号
	public int messageIndex;
	
	/**
	 * Shows the equipItems entry at messageIndex and advances the index. After the last entry, or
	 * when the array is null, it does nothing. A link that is empty or equal to "null" in any
	 * letter case picks dialog type 31; any other link picks type 32.
	 */
	public final void showNextMessage () {
		GameScreen instance = GameScreen.getInstance();
		String content;
		byte type;
		
		if (instance.equipItems != null && messageIndex < instance.equipItems.length) {
			content = instance.equipItems [messageIndex].getLink ();
			
			if (content != null && content.length () >= 1 && !content.toLowerCase ().equals ("null")) {
				type = 32;
			} else {
				type = 31;
			}
			
			instance.messageBox.show (instance.equipItems [messageIndex].getTitle (), instance.equipItems [messageIndex].getText (), type);
			messageIndex ++;
		}
	}
	
	//服务器列表
	public int serverOffset;
	/**
	 * Visible rows of the server list. 0 means not yet measured, and drawServerList computes it on
	 * its first draw.
	 */
	public int serverPageSize;
	/**
	 * Indexed by a server's status minus 1. Any status that falls outside the array uses the last
	 * label.
	 */
	private String [] statusLabels = {
		"[Новый открытый]", "[Idle]", "[Удовлетворительно]", "[Занят]", "[Full]", "[Обслуживание]"
	};
	
	/**
	 * -7 restarts the connection, and calls onDisconnect if that fails. OK refuses a server whose
	 * wap mode is 0 or whose status is 5 or more; otherwise it passes the server to setDetail. Up
	 * and down move mode within the list and keep serverOffset within the page, the same scheme
	 * the help view uses.
	 */
	public final void serverKey (int key) {
		GameScreen instance = GameScreen.getInstance();
		
		switch(key){
			case -7:
				//退出
				try {
					instance.game.startConnection ();
				} catch (Exception ex) {
					ex.printStackTrace ();
					instance.game.onDisconnect ();
				}
			
				return;
			
			case -6:
			case -5:
				//OK
				if (instance.shopItems [instance.mode].getWapMode () == 0) {
					instance.messageBox.show (null, "Вы делаете выбор режима CMWAP связи, сервер может выбрать только для поддержки CMWAP!", (byte) 11);
					return;
				}
			
				if (instance.shopItems [instance.mode].getStatus () >= 5) {
					instance.messageBox.show (null, "Система занята, пожалуйста, выберите другой сервер!", (byte) 11);
					return;
				}
			
				instance.game.setDetail (instance.shopItems [instance.mode]);
				instance.game.showMessage ("Подключение к серверу ...");
			
				return;
			
			case -2:
				//向下
				if (instance.mode < instance.shopItems.length - 1) {
					instance.mode ++;
					
					if (this.serverOffset < this.serverPageSize - 1)
						this.serverOffset ++;
				}
			
				return;
			
			case -1:
				//向上
				if (instance.mode > 0) {
					instance.mode --;
				
					if (this.serverOffset > 0) {
						this.serverOffset --;
					}
				}
			
				return;
		}
	}
	
	public final void drawServerList (Graphics g) {
		GameScreen instance = GameScreen.getInstance();
		int spx = (GameScreen.getScreenWidth() - this.background.getWidth()) >> 1;
		int spy = (GameScreen.getScreenHeight() - this.background.getHeight()) >> 1;
		g.drawImage(this.background, spx, spy, 20);
		
		spx += 30;
		spy += GameScreen.getScreenHeight() / 3;
		
		g.setColor(0);
		g.drawString("Выберите сервер из списка:", spx, spy, 20);
		
		if (this.serverPageSize == 0) {
			// The rows fit below the heading, leaving one line of margin.
			this.serverPageSize = (GameScreen.getScreenHeight() - spy - Layout.lineHeight) / Layout.lineHeight;
		}
		
		int i = instance.mode - this.serverOffset;
		
		if (i < 0) {
			i = 0;
		}
		
		int start = i;
		boolean record = false;
		
		// Rectangles are stored by item index, not by visible row, and only for the rows drawn in
		// this pass. The recorded width is twice the title width, so the hit area also takes in
		// the status label.
		if (instance.netButtons == null && GameScreen.hasPointerEvents && instance.shopItems != null) {
			instance.netButtons = new int [instance.shopItems.length] [4];
			record = true;
		}
		
		while (i < start + this.serverPageSize) {
			if (i >= instance.shopItems.length) {
				break;
			}
			
			spy += Layout.lineHeight;
			
			if (instance.mode != i) {
				g.setColor(0);
			} else {
				g.setColor(0xFF0000);
				Draw.drawPointer(spx - 20, spy + 2, g);
			}
			
			g.drawString(instance.shopItems [i].getTitle (), spx, spy, 20);
			
			if (record) {
				instance.netButtons [i] [0] = spx;
				instance.netButtons [i] [1] = spy;
				instance.netButtons [i] [2] = Layout.font.stringWidth (instance.shopItems [i].getTitle ()) << 1;
				instance.netButtons [i] [3] = Layout.lineHeight;
			}
			
			int j = instance.shopItems [i].getStatus () - 1;
			g.setColor(0x00FF);
			
			// Example: status 3 gives index 2. Status 0 gives -1, which falls back to the last
			// label.
			if (j < 0 || j >= this.statusLabels.length) j = this.statusLabels.length - 1;
			
			g.drawString(this.statusLabels [j], spx + Layout.font.stringWidth(instance.shopItems [i].getTitle()), spy, 20);
			i ++;
		}
	}
	
	/**
	 * 绘制角色选择界面
	 */
	public final void drawRoleSelection(Graphics g) {
		GameScreen instance = GameScreen.getInstance();
		g.setColor(0x5B7D83);
		g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
		int sy = GameScreen.largeScreen?11:4;
		Draw.drawTitle("Выбор символа", 0, sy, g);

		// es and el are the width and height of each role slot. They are larger on large screens.
		int es = GameScreen.largeScreen?47:36;
		int el = GameScreen.largeScreen?64:50;
		// sx is the gap beside each slot: (screen width - 4 * es) / 8. Example: with width 240 and
		// es 36, sx is 12, the slots start at 12, 72, 132 and 192, and 12 pixels remain after the
		// last one.
		int sx = GameScreen.getScreenWidth()-(es<<2);
		sx >>= 3;
		sy = GameScreen.largeScreen?65:34;
		boolean record = false;
		if (instance.netButtons == null && GameScreen.hasPointerEvents) {
			instance.netButtons = new int[4][4];
			record = true;
		}
		for (int i = 0; i < 4; i++) {
			int ssx = sx+((es+(sx<<1))*i);
		    Draw.drawPanel(ssx, sy,
						es, el, ImageStore.menuBlank, 0, 0,
						ImageStore.menuBlank.getWidth(), ImageStore.menuBlank.getHeight(), g);
			if(record){
			    instance.netButtons[i][0] = ssx;
			    instance.netButtons[i][1] = sy;
			    instance.netButtons[i][2] = es;
			    instance.netButtons[i][3] = el;
			}
		}
		// A second pass draws the selection frame and the characters on top of all four slot
		// panels, so no panel covers a neighbouring character.
		for (int i = 0; i < 4; i++) {
			int ssx = sx+((es+(sx<<1))*i);
			if(i==this.roleIndex){
			    Draw.drawSelection(ssx,sy,es,el, g);
			}
		    CharacterData data = (this.roles==null)?null:this.roles[i];
		    if(data==null){
		    	continue;
		    }
		    ssx+=(es>>1);
			int syy = sy+el-5;
			// Both updates run on every draw for each role that is present, so the characters keep
			// animating.
			data.updateFrame();
			data.updateEquipment();
			
			// The selected role is drawn layer by layer. The waist sprite goes under the body when
			// its current frame has kind 1, and otherwise goes above the head, just under the
			// right hand. The other roles use drawCharacter.
			if (i == this.roleIndex) {
				if(data.waistSprite != null&&data.waistSprite.currentFrame().getKind()==1){
					data.waistSprite.drawFrame(ssx, syy, ImageStore.cachedImages, g);
				}
				data.bodySprite.drawFrame(ssx, syy, ImageStore.cachedImages, g);
				if(data.leftHandSprite!=null){
					data.leftHandSprite.drawFrame(ssx, syy, ImageStore.cachedImages, g);
				}
				if(data.ornamentSprite!=null){
					data.ornamentSprite.drawFrame(ssx, syy, ImageStore.cachedImages, g);
				}
				
				if(data.headSprite!=null){
					data.headSprite.drawFrame(ssx, syy, ImageStore.cachedImages, g);
				}
				
				if(data.waistSprite != null){
					if(data.waistSprite.currentFrame().getKind()!=1){
						data.waistSprite.drawFrame(ssx, syy, ImageStore.cachedImages, g);
					}
				}
				
				if(data.rightHandSprite != null){
					data.rightHandSprite.drawFrame(ssx, syy, ImageStore.cachedImages, g);
				}
			} else {
			    Draw.drawCharacter(data, ssx, syy, g);
			}
		}
		
		// Doubling the gap gives the description panel the same side margin that drawCreateRole
		// uses.
		sx += sx;
		sy += el+(GameScreen.largeScreen?37:19);
		int ew = GameScreen.getScreenWidth()-(sx<<1);
		int eh = GameScreen.getScreenHeight()-sy-(GameScreen.largeScreen?39:24);
		Draw.drawPanel(sx, sy,ew,eh, ImageStore.messageBlank, 0, 0,
							ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
		// The name and level sit one line above the panel, and the description is chosen by the
		// role's job.
		if(this.roles != null&&this.roles[this.roleIndex]!=null){
	    CharacterData data = this.roles[this.roleIndex];
	    g.setColor(0);
	    g.drawString(data.name+"  Lv"+data.level,sx,sy-Layout.lineHeight, 20);    
			Draw.drawWrappedText(this.professionDescriptions[data.job],
											sx+10, sy+10,
											ew-20, eh-20, g);
		    
			Draw.drawBarIcon(GameScreen.getScreenWidth()/2,4, 17, g);
		}

		// The left soft key reads OK over an existing role and Create over an empty slot, which
		// matches what handleKey(-6) does for each case.
		Draw.drawSoftKeys(this.roles != null&&this.roles[this.roleIndex]!=null?"OK":"Создать", "Назад", g);
		if(this.roles == null){
			Draw.drawWaiting("Загрузка роль данных ...", g);
		}
		if (this.waiting) {
			//转圈提示
			Draw.drawWaiting(null, g);
		}
	}

	/**
	 * A tap on soft key area 1 over an existing role opens the delete prompt; this is checked
	 * before the waiting flag. A tap on the selected slot enters it through handleKey(-6), and a
	 * tap on another slot only selects it.
	 */
	public final void onRolePointer (int x, int y) {
		GameScreen instance = GameScreen.getInstance();
		
		if (this.roles != null && this.roles [this.roleIndex] != null && Draw.inRect(x, y, Layout.buttons [1] [0], Layout.buttons [1] [1], Layout.buttons [1] [2], Layout.buttons [1] [3]) == true) {
			this.handleKey (35);
			return;
		}
		
		if (this.waiting) {
			return;
		}
		
		for (int i = 0; i < 4; i ++) {
			if (Draw.inRect(x, y, instance.netButtons [i] [0], instance.netButtons [i] [1], instance.netButtons [i] [2], instance.netButtons [i] [3]) == true) {
				if (this.roleIndex == i) {
					this.handleKey (- 6);
				} else
					this.roleIndex = i;
				
				break;
			}
		}
	}
	
	public final void handleKey (int key) {
		// Input is ignored until a role list has arrived and while a request is outstanding.
		if (this.roles == null || this.waiting) {
			return;
		}
		
		GameScreen instance = GameScreen.getInstance();
		
		switch (key) {
			case -7:
				//退出
				this.roles = null;
				
				// multiServer is cleared before reconnecting so that the new connection does not
				// take the multi-server login path. If reconnecting fails, onDisconnect is called.
				try {
				    instance.game.multiServer = false;
					instance.game.startConnection ();
				} catch (Exception ex) {
					ex.printStackTrace ();
					instance.game.onDisconnect ();
				}
				
				return;
			
			case -4:
			    // -4 moves to the next slot and -3 to the previous one, both wrapping. Adding
			    // roles.length before the modulo keeps the value from becoming negative at slot 0.
			    this.roleIndex = (this.roleIndex + 1) % this.roles.length;
				//下一个角色
				break;
				
			case -3:
			    this.roleIndex = (this.roleIndex + this.roles.length - 1) % this.roles.length;
				//上一个角色
				return;
				
			case -6:
			case -5:
				//登录
				if (this.roles [this.roleIndex] == null) {
					instance.changeState ((byte) 6);
				
					return;
				}
				
				if (this.roles [this.roleIndex].locked) {
					instance.messageBox.show (null, "К сожалению, Ваша учетная запись заблокирована, повторите попытку позже!", (byte) 11);
					return;
				}
				
				//获取已选择的角色
				instance.player = this.roles[this.roleIndex];
				
				//获取已创建的角色ID列表
				long [] sort;
				int sort_count = 0;
				
				// Collects the ids of all roles that are present. These ids mark which saved
				// entries are still in use.
				for (int i = 0; i < this.roles.length; i ++) {
					if (this.roles [i] != null)
						sort_count ++;
				}
				
				sort = new long [sort_count];
				sort_count = 0;
				
				for (int i = 0; i < this.roles.length; i ++) {
					if (this.roles [i] != null)
						sort [sort_count ++] = this.roles[i].id;
				}
				
				// Finds a shortcut entry for the chosen role. An entry that already holds its id
				// is reused. Otherwise the first zero entry is cleared and claimed, and failing
				// that, the first entry whose id belongs to no current role is claimed. If nothing
				// qualifies, g stays null when passed to applyStatusGrid.
				GameSave save = instance.game.save;
				
				long current = instance.player.id;
				boolean current_occupy = false;
				int free = -1;
				int [] [] g = null;
				
				for (int i = 0; i < 4; i ++) {
					if (save.userIds [i] == current) {
						current_occupy = true;
						break;
					}
				}
				
				//当前选择的角色如果没有位置，则查看是否有空位，如果没有则查看是否有废弃的位置
				if (current_occupy == false) {
					for (int i = 0; i < 4; i ++) {
						if (save.userIds [i] == 0L) {
							free = i;
							break;
						}
					}
					
					//查看是否有废弃的节点
					if (free == -1) {
						// Printed only when all four entries hold ids; the loop below then looks
						// for one that can be reclaimed.
						System.out.println ("\n\n\n\n\n\n\n\n\n\n\n\n\n Ошибка: Существует нет места для сохранения ярлыка ключей \n\n\n\n\n\n\n\n\n\n\n\n\n");
						boolean used = false;loop:for (int i = 0; i < save.userIds.length; i ++) {
							//寻找闲置位置
							used = false;
							
							for (int x = 0; x < sort.length; x ++) {
								if (save.userIds [i] == sort [x]) {
									used = true;
									break;
								}
							}
							
							if (used == false) {
								//回收
								save.clearSlot (i);
								//重设角色ID
								save.userIds [i] = current;
								g = save.slotData [i];
								break loop;
							}
						}
					} else {
						save.clearSlot (free);
						//重设角色ID
						save.userIds[free] = current;
						g = save.slotData[free];
					}
				} else {
					for (int i = 0; i < 4; i ++) {
						if (save.userIds [i] == current) {
							g = save.slotData [i];
							break;
						}
					}
				}
				
				// Hands the chosen entry's saved grid to the game screen before the role id is
				// sent.
				instance.applyStatusGrid (g);
				
				// Packet 2 carries the chosen role id. currentUserId is stored so the next role list
				// preselects this role.
				Packet packet = GameController.newPacket (2);
				packet.writeLong (instance.player.id);
				instance.game.send (packet);
				instance.game.save.currentUserId = instance.player.id;
			
				// The state switches to 1 and tips are prepared without waiting for any reply to
				// packet 2.
				instance.changeState ((byte) 1);
				
				instance.prepareTips();
				return;
				
			// Only shows the confirmation dialog, type 8. No deletion request is sent here.
			case 35:
				if (this.roles [this.roleIndex] != null) {
					instance.messageBox.show ("Предупреждение", "Конечно вы хотите удалить выбранную роль связанные данные?", (byte) 8);
				}
				
				return;
		}
	}
	
	/**
	 * Sends packet 10003 with the session id as a string and the selected role's id, then sets
	 * waiting. The selected slot must not be empty.
	 */
	public final void sendSelectRole () {
		GameScreen instance = GameScreen.getInstance ();
		Packet packet = GameController.newPacket (10003);
		packet.writeString (String.valueOf (instance.game.sessionId));
		packet.writeLong (this.roles [this.roleIndex].id);
		instance.game.send (packet);
		this.waiting = true;
	}
	
	public final void drawCreateRole (Graphics g) {
		GameScreen instance = GameScreen.getInstance();
		
	    g.setColor(0x5B7D83);
	    g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
	    
		Draw.drawTitle("Создание символа", 0, GameScreen.largeScreen?11:4, g);
		
		int es = GameScreen.largeScreen?47:36;
		int el = GameScreen.largeScreen?64:50;
		int sx = GameScreen.getScreenWidth()>>3;
		int sy = GameScreen.largeScreen?65:34;
		
		Draw.drawPanel(sx, sy,
				es, el, ImageStore.menuBlank, 0, 0,
				ImageStore.menuBlank.getWidth(), ImageStore.menuBlank.getHeight(), g);
			
		// The preview action is rewound whenever it finishes, so the animation loops.
		if (instance.actionSprites [this.gender] [0] [1].isFinished ()) {
			instance.actionSprites [this.gender] [0] [1].rewind ();
		}
		
		instance.actionSprites [this.gender] [0] [1].drawFrame (sx + (es >> 1), sy + el - 5, ImageStore.cachedImages, g);
		
		int spc_x = sx + es + 12;
		byte charWidth = Layout.charWidth;
		int lineHeight = Layout.lineHeight;
		
		//大屏幕加宽行距
		if (GameScreen.getScreenHeight() > 300) {
			spc_x += 15;
			lineHeight += lineHeight >> 1;
		}
		
		boolean record = false;
		// Table layout: 0 to 2 are the gender, profession and name rows, 3 and 4 are the gender
		// arrows, and 5 and 6 are the profession arrows. Row rectangles are set here, and arrow
		// rectangles as the arrows are drawn.
		if (instance.netButtons==null&&GameScreen.hasPointerEvents) {
			instance.netButtons = new int[7][4];
			record = true;
			instance.netButtons[0][0] = spc_x-3;
			instance.netButtons[0][1] = sy+(0*lineHeight)-2;
			instance.netButtons[0][2] = (charWidth<<3)+6;
			instance.netButtons[0][3] = lineHeight;
			
			instance.netButtons[1][0] = spc_x-3;
			instance.netButtons[1][1] = sy+(1*lineHeight)-2;
			instance.netButtons[1][2] = (charWidth<<3)+6;
			instance.netButtons[1][3] = lineHeight;
			
			instance.netButtons[2][0] = spc_x-3;
			instance.netButtons[2][1] = sy+(2*lineHeight)-2;
			instance.netButtons[2][2] = (charWidth<<3)+6;
			instance.netButtons[2][3] = lineHeight;
		}
		
		g.setColor(11023619);
		// Frames the focused row; it is eight character widths plus 6 pixels wide, the same size
		// as the row hit rectangles.
		g.drawRect(spc_x - 3, sy + (this.createFocus * lineHeight) - 2, (charWidth << 3) + 6, lineHeight);
		
		g.setColor(0xFFFFFF);
		g.drawString("Пол:", spc_x, sy, 20);
		g.drawString(this.genderNames [this.gender], spc_x + charWidth * 5, sy, 20);
		
		Draw.drawRegion(spc_x+(charWidth*3), sy+2,
								ImageStore.arrowIcon2,
								0, 0, ImageStore.arrowIcon2.getWidth()>>1, ImageStore.arrowIcon2.getHeight(), g);
		
		Draw.drawRegion(spc_x+(charWidth*7), sy+2,
							ImageStore.arrowIcon2,
							ImageStore.arrowIcon2.getWidth()>>1, 0, ImageStore.arrowIcon2.getWidth()>>1, ImageStore.arrowIcon2.getHeight(), g);
		
		if (record) {
			instance.netButtons[3][0] = spc_x+(charWidth*3);
			instance.netButtons[3][1] = sy+2;
			instance.netButtons[3][2] = ImageStore.arrowIcon2.getWidth()>>1;
			instance.netButtons[3][3] = ImageStore.arrowIcon2.getHeight();
			
			instance.netButtons[4][0] = spc_x+(charWidth*7);
			instance.netButtons[4][1] = sy+2;
			instance.netButtons[4][2] = ImageStore.arrowIcon2.getWidth()>>1;
			instance.netButtons[4][3] = ImageStore.arrowIcon2.getHeight();
		}
		
		int spc_y = sy + lineHeight;
		g.drawString("Род занятий:", spc_x, spc_y, 20);
		g.drawString(instance.jobNames[this.profession],spc_x+(charWidth<<2)+5,spc_y,20);
		
		Draw.drawRegion(spc_x+(charWidth*3), spc_y+2,
								ImageStore.arrowIcon2,
								0, 0, ImageStore.arrowIcon2.getWidth()>>1, ImageStore.arrowIcon2.getHeight(), g);
		
		Draw.drawRegion(spc_x+(charWidth*7), spc_y+2,
							ImageStore.arrowIcon2,
							ImageStore.arrowIcon2.getWidth()>>1, 0, ImageStore.arrowIcon2.getWidth()>>1, ImageStore.arrowIcon2.getHeight(), g);
		if (record) {
			instance.netButtons[5][0] = spc_x+(charWidth*3);
			instance.netButtons[5][1] = spc_y+2;
			instance.netButtons[5][2] = ImageStore.arrowIcon2.getWidth()>>1;
			instance.netButtons[5][3] = ImageStore.arrowIcon2.getHeight();
			
			instance.netButtons[6][0] = spc_x+(charWidth*7);
			instance.netButtons[6][1] = spc_y+2;
			instance.netButtons[6][2] = ImageStore.arrowIcon2.getWidth()>>1;
			instance.netButtons[6][3] = ImageStore.arrowIcon2.getHeight();
		} 
		spc_y += lineHeight;
		
		// The clip cuts off a long name at the row width. It is reset to the full screen right
		// after the name is drawn.
		g.setClip(spc_x - 3, spc_y-2, (charWidth << 3) + 6, lineHeight);
		g.drawString("Имя:", spc_x, spc_y, 20);
		// A caret is appended on every fifth frame while the name row has focus, which makes it
		// blink.
		if (this.createFocus == 2&& GameScreen.frame % 5 == 0) {
			g.drawString(this.playerName + "|", spc_x + (Layout.charWidth * 3), spc_y, 20);
		} else {
			g.drawString(this.playerName, spc_x + (Layout.charWidth * 3), spc_y, 20);
		}
		
		g.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
		// Recomputes the selection screen's margin and moves back two lines to sy before adding
		// the slot height and gap. This puts the description panel exactly where drawRoleSelection
		// places its own.
		spc_x = GameScreen.getScreenWidth()-(es<<2);
		spc_x >>= 3;
		spc_x += spc_x;
		spc_y -= (lineHeight<<1);
		spc_y += el+(GameScreen.largeScreen?37:19);
		int ew = GameScreen.getScreenWidth()-(spc_x<<1);
		int eh = GameScreen.getScreenHeight()-spc_y-(GameScreen.largeScreen?39:24);
		Draw.drawPanel(spc_x, spc_y,ew,eh, ImageStore.messageBlank, 0, 0,
							ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), g);
	    g.setColor(0);
	    
			Draw.drawWrappedText(this.professionDescriptions[this.profession],
											spc_x+10, spc_y+10,
											ew-20, eh-20, g);

		Draw.drawBarIcon(GameScreen.getScreenWidth()/2,3, 17, g);
	    
		Draw.drawSoftKeys("Создать", "Назад", g);
		if(this.waiting) Draw.drawWaiting("Приступили к созданию роли ...", g);
	}

	/**
	 * Soft key area 1 acts as -5 on the focused row. Arrow rectangles lie inside the row
	 * rectangles, so a tap on an unfocused row's arrow only moves focus. A second tap on it is
	 * then caught by the arrow loop and cycles the value through -5, so both arrows cycle forward.
	 * Tapping the focused name row opens name input.
	 */
	public final void onCreatePointer (int x, int y) {
		GameScreen instance = GameScreen.getInstance();
		if (Draw.inRect(x, y, Layout.buttons [1] [0], Layout.buttons [1] [1], Layout.buttons [1] [2], Layout.buttons [1] [3]) == true) {
			this.createKey(-5);
			return;
		}
		for (int i = 0; i < 3; i++) {
			if (Draw.inRect(x, y, instance.netButtons[i][0], instance.netButtons[i][1], instance.netButtons[i][2], instance.netButtons[i][3]) == true) {
				if(i==2&&this.createFocus==2){
					this.createKey(-5);
					break;
				}
				if (this.createFocus != i) {
					this.createFocus = i;
					return;
				}
				break;
			}
		}
		for (int i = 3; i < 7; i++) {
			if (Draw.inRect(x, y, instance.netButtons[i][0], instance.netButtons[i][1], instance.netButtons[i][2], instance.netButtons[i][3]) == true) {
				if(i==3||i==4){
					if(this.createFocus==0){
						this.createKey(-5);
						break;
					}
					this.createFocus=0;
					break;
				}
				if(this.createFocus==1){
					this.createKey(-5);
					break;
				}
				this.createFocus=1;
				break;
			}
		}
	}
	
	/**
	 * -6 sends packet 10002 with the session id, the item id cut to an int, the gender, the
	 * profession and the name, then sets waiting. -7 returns to state 5. For gender, -3 and -4
	 * both toggle. For profession, -3 adds 2 modulo 3, which steps back (0 to 2), and -4 steps
	 * forward.
	 */
	public final void createKey (int key) {
		if (this.waiting) {
			return;
		}
		
		GameScreen instance = GameScreen.getInstance();
		
		switch (key) {
			case -6:
				Packet packet = GameController.newPacket (10002);
				packet.writeString (String.valueOf (instance.game.sessionId));
				packet.writeInt ((int) instance.game.itemId);
				packet.writeByte ((byte) this.gender);
				packet.writeByte ((byte) this.profession);
				packet.writeString (this.playerName);
				instance.game.send (packet);
				this.waiting = true;
				return;
				
			case -7:
				instance.changeState((byte) 5);
				return;
				
			case -2:
				//向下
				if(this.createFocus<2){
				    this.createFocus++;
				}
				return;
				
			case -1:
				//向上
				if(this.createFocus>0){
				    this.createFocus--;
				}
				return;
				
			case -3:
				if(this.createFocus==0){
				    this.gender = (this.gender+1)%2;
				} else if(this.createFocus==1){
				    this.profession = (this.profession+2)%3;
				} 
				
				return;
				
			case -4:
				if(this.createFocus==0){
				    this.gender = (this.gender+1)%2;
				} else if(this.createFocus==1){
				    this.profession = (this.profession+1)%3;
				} 
				
				return;
			// On the name row, OK opens text input mode 3. On the other rows it cycles the value
			// forward.
			case -5:
				//确定
				switch(this.createFocus){
					case 0:
				        this.gender = (this.gender+1)%2;
				        return;
				        
					case 1:
					    this.profession = (this.profession+1)%3;
				        return;
				        
					case 2:
					    instance.game.ui.configure ("Создание роли", (byte) 3, null);
					    return;
				}
				break;
				
			default:
				// Any unlisted key pressed while the name row has focus also opens name input.
				if(this.createFocus==2){
					instance.game.ui.configure ("Создание роли", (byte) 3, null);
				}
				return;
		}
	}
}
