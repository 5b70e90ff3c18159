/*
 * Connects the platform controller's callbacks to the game screen, the input form and the saved
 * data. onStart builds the form, loads the save and shows the screen; the other methods run later
 * as the connection and login proceed. Each one stores server data on the GameScreen, switches its
 * state or sends a packet. showRecords fills game.slots, which showSections later reads to pick a
 * server. Incoming server packets are queued on the screen's updater rather than handled on
 * arrival. The single GameSave instance holds the credentials, the chosen server id and the login
 * timestamp, and onDestroy writes it to storage.
 */
package cn.jalbevik.spacetime.control;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.ItemRecord;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.Product;
import cn.jalbevik.mgup.client.Section;

import javax.microedition.midlet.MIDlet;

public class GameLogic extends GameController {
	/**
	 * ui, game and save are null until onStart runs, so the callbacks that use game or save assume
	 * onStart has already been called.
	 */
	public InputForm ui;
	public GameScreen game;
	public GameSave save;
	/**
	 * When true, showDetails picks a product itself instead of showing the list; showError code 10
	 * and resetState clear it.
	 */
	public boolean multiServer;
	public boolean pending;

	public GameLogic() {
		ui = null;
		game = null;
		save = null;
		multiServer = false;
		pending = false;
	}

	/**
	 * Persists the save and disconnects before trying to open the exit page. The timestamp is
	 * refreshed only if it is already nonzero, which handlePacket makes true on a successful
	 * login. The page is opened only when the screen reports ready, and any failure there is
	 * ignored because the program is closing.
	 */
	public final void onDestroy() {
		// / 数据存盘销毁游戏
		System.out.println("\n\n\n" + "Закройте программу и сохраните данные ..." + "\n\n\n");
		if (save.timestamp != 0) {
			save.timestamp = System.currentTimeMillis();
		}
		save.save();
		disconnect();

		if (game.ready) {
			try {
				game.game.openPlatformUrl(getHomeUrl());
			} catch (Exception ex) {
			}
		}
	}

	// Страница, открываемая при выходе, зависит от канала распространения
	public final String getHomeUrl() {
		switch (getChannel()) {
		case 1001:
			return "http://sq.d.cn/wml/fcs.jw?act=listall&forumId=4719&pos=zxlj05";
		case 1009:
			return "http://3g.sina.com.cn/game/s/3g/?from=60769%20";
		default:
			return "http://www.game-portal.example";
		}
	}

	public final void onPause() {
		// / 暂停程序,使游戏进入背景
		System.out.println("Процесс был прерван:pauseApp()");
		if (game.battle != null) {
			game.battle.pause();
			game.clearDialogScreen();
		}
	}

	/**
	 * Order matters: the save is loaded before the GameScreen is created and shown, and state 7 is
	 * entered only after show.
	 */
	public final void onStart() {
		// 显示界面
		System.out.println("Начало игр:init()");
		ui = new InputForm(this);
		save = new GameSave();
		save.load();
		game = new GameScreen(this);
		game.show();
		game.changeState((byte) 7);
	}

	/**
	 * A failure to connect shows the network-fault box through onDisconnect; exitRequested is set
	 * on the screen whether or not the connection succeeded.
	 */
	public final void startConnection() {
		try {
			super.connectMode(game.netChoice);
		} catch (Exception ex) {
			ex.printStackTrace();
			onDisconnect();
		}
		game.exitRequested = true;
	}

	public final void onLogout() {
		// 注销账号
		game.releaseImages();
		// Without equipment sprites, a packet of id 10309 with three fixed bytes is sent instead;
		// otherwise packet 10001 carries the session and item ids, each narrowed to int.
		if (game.equipSprites == null) {
			Packet tmp = newPacket(10309);
			tmp.writeByte((byte) 101);
			tmp.writeByte((byte) 3);
			tmp.writeByte((byte) 45);
			send(tmp);
			return;
		}
		Packet tmp2 = newPacket(10001);
		tmp2.writeInt((int) sessionId);
		tmp2.writeInt((int) itemId);
		send(tmp2);
	}

	public final void onServerEvent(final Packet packet) {
		// Packets are only queued here; the screen's updater handles them later, so nothing on the
		// screen changes inside this callback.
		game.updater.enqueue(packet);
	}

	public final void onDisconnect() {
		game.messageBox.show("Network Fault", "К сожалению, сбой в работе сети, пожалуйста, выйдите из программы "
				+ "снова войдите в систему" + "!", (byte) 1);
	}

	/**
	 * Forgets the session after a network fault, before the network choice (state 7) starts a new
	 * handshake. [guess] No counterpart exists; what is cleared rests on the fields the login chain
	 * sets again: sessionId (2504), itemId (2008), the quick-start flags (connectToArea, 2016).
	 */
	public final void resetState() {
		sessionId = -1;
		itemId = -1;
		pending = false;
		multiServer = false;
	}

	/**
	 * Shows a text in screen state 1; the login chain uses it for progress messages while it waits
	 * for the server.
	 */
	public final void showMessage(final String message) {
		game.message = message;
		game.changeState((byte) 1);
	}

	/*
	 * Сохраняет полученный список и запрашивает следующий.
	 */
	public final void showItems(final Section[] container) {
		game.equipItems = container;
		showMessage("Отдел приступил к получите список ...");
		requestGame();
	}

	/**
	 * Stores the server records and swaps the one whose id matches the saved serverId into index
	 * 0, so the last used server comes first. records and game.slots are the same array, so the
	 * swap also shows in game.slots. Example: ids 3, 7, 5 with serverId 5 swap indices 0 and 2,
	 * giving 5, 7, 3. Nothing moves when serverId is 0, when there is only one record, or when the
	 * match is already first.
	 */
	public final void showRecords(ItemRecord[] records) {
		game.slots = records;
		if (save.serverId != 0 && records.length > 1 && save.serverId != records[0].getItemId()) {
			for (int i = 1; i < records.length; ++i) {
				if (records[i].getItemId() == save.serverId) {
					final ItemRecord t = records[0];
					records[0] = records[i];
					records[i] = t;
					break;
				}
			}
		}
		game.changeState((byte) 2);
		game.screen.showNextMessage();
	}

	/**
	 * With multiServer set, the first product whose wap mode is nonzero and whose status is below
	 * 5 is opened directly. If none qualifies, a busy box is shown and list state 4 is still
	 * entered. Without multiServer, a single product is opened directly, while two or more
	 * products, or none, go to the list.
	 */
	public final void showDetails(final Product[] container) {
		game.shopItems = container;
		game.screen.serverOffset = 0;
		game.mode = 0;
		if (multiServer) {
			for (int i = 0; i < game.shopItems.length; ++i) {
				if (game.shopItems[i].getWapMode() == 0) {
					continue;
				}
				if (game.shopItems[i].getStatus() >= 5) {
					continue;
				}
				setDetail(game.shopItems[i]);
				return;
			}
			game.messageBox.show(null, "Система занята, повторите попытку позже!", (byte) 11);
		} else if (game.shopItems.length == 1) {
			setDetail(game.shopItems[0]);
			return;
		}
		game.changeState((byte) 4);
	}

	/**
	 * Логи response на сервер.
	 *
	 * @param errorCode
	 *            коды ошибок
	 * @param expl
	 *            Если множество кодов ошибок, значение может быть пустым
	 */
	public final void showError(final int errorCode, final String expl) {
		switch (errorCode) {
		case 1:
			game.messageBox.show("Версии ошибки",
					"Ваша текущая версия игры должна быть обновлена для того, чтобы продолжить игру, и теперь обновления?",
					(byte) 2);
			break;
		case 2:
			game.messageBox.show("Не удалось создать",
					"Вы вводите имя пользователя не соответствует требованиям, пожалуйста, введите его снова.",
					(byte) 3);
			break;
		case 3:
			game.messageBox.show("Не удалось создать", "Вы вводите имя пользователя уже используется 啦, пожалуйста, введите его снова.",
					(byte) 3);
			break;
		case 4:
			game.messageBox.show("Войти Failed", "Вы вводите имя пользователя не существует, пожалуйста, введите его снова.",
					(byte) 4);
			break;
		case 5:
			game.messageBox.show("Войти Failed", "Введенный Вами пароль неверен, пожалуйста, введите его снова.",
					(byte) 4);
			break;
		case 6:
			// expl replaces the default text only when it is non-null.
			game.messageBox.show("Войти Failed", expl == null ? "Извините, произошла системная ошибка при входе в систему, пожалуйста, "
					+ "повторите попытку позже."
					: expl, (byte) 5);
			break;
		case 7:
			game.messageBox.show("Войти Failed", "Система обнаруживает, что ваш аккаунт в онлайновом государства, хотя"
					+ "т, чтобы заставить Логин?", (byte) 28);
			break;
		case 8:
			game.messageBox.show("Войти Failed", "Система занята, повторите попытку позже.", (byte) 6);
			break;
		case 9:
			game.messageBox.show("Войти Failed", "К сожалению, ваша учетная запись является форумом для зарегистрированных счетов, "
					+ "тестовый период, ожидание не может войти в игру. В этом счете"
					+ " после бета форумах и в игре можно в одновременном исполь" + "зовании, пожалуйста, держите!",
					(byte) 4);
			break;
		case 10:
			game.messageBox.show("Не удалось создать", "К сожалению, эта функция в данный момент недоступен, попробуйте другой способ "
					+ "зарегистрироваться" + "!", (byte) 3);
			// Besides the message, this turns off automatic product choice in showDetails.
			multiServer = false;
			break;
		default:
			// Unknown codes use the server's text when one is given, otherwise a generic text
			// ending with the numeric code, so code 42 ends in ":42".
			String message = expl;
			if (expl == null) {
				message = new StringBuffer("К сожалению, система посылает Неизвестная ошибка, код ошибки:").append(errorCode).toString();
			}
			game.messageBox.show("Ошибка", message, (byte) 5);
			break;
		}
	}

	/**
	 * A non-null name and password replace the stored ones and wipe the per-user data through
	 * save.reset. If either is null, the stored credentials are reused. login is then called with
	 * false and 0.
	 */
	public final void onLogin(final String accountName, final String password) {
		if (accountName != null && password != null) {
			save.accountName = accountName;
			save.password = password;
			save.reset();
		}

		login(save.accountName, save.password, false, 0L);
		showMessage("Создание успешного Логин начало ...");
	}

	/**
	 * Отправляет сведения об устройстве и подключается к выбранному серверу.
	 */
	public final void showSections() {
		final String platform = System.getProperty("microedition.platform");
		final String locale = System.getProperty("microedition.locale");
		final String encoding = System.getProperty("microedition.encoding");
		int memory = 0;
		// getAppProperty gives null when the attribute is absent, and parsing null or a non-number
		// throws, so memory falls back to 2048; clientType falls back to 1 the same way.
		try {
			final String getMemory = ((MIDlet) getMidlet()).getAppProperty("memory");
			memory = Integer.parseInt(getMemory);
		} catch (Exception e) {
			memory = 2048;
		}
		byte clientType = 1;
		try {
			final String clientTypeStr = ((MIDlet) getMidlet()).getAppProperty("clientType");
			clientType = Byte.parseByte(clientTypeStr);
		} catch (Exception e2) {

			clientType = 1;
		}
		System.out.println(new StringBuffer("---platform\t").append(platform).toString());
		System.out.println(new StringBuffer("---locale  \t").append(locale).toString());
		System.out.println(new StringBuffer("---encoding\t").append(encoding).toString());
		System.out.println(new StringBuffer("---memory  \t").append(memory).toString());
		final Packet packet = newPacket(2017);
		packet.writeInt((int) sessionId);
		packet.writeString(platform);
		// Screen size is sent in 16-pixel cells plus one, so a width of 240 gives 240 / 16 + 1 =
		// 16.
		packet.writeByte((byte) (GameScreen.getScreenWidth() / 16 + 1));
		packet.writeByte((byte) (GameScreen.getScreenHeight() / 16 + 1));
		packet.writeString(locale);
		packet.writeString(encoding);
		packet.writeInt(memory);
		// generateSessionKey also stores the key as game.playerName.
		packet.writeString(generateSessionKey());
		packet.writeByte(clientType);
		send(packet);
		try {
			// Blocks the calling thread for one second between sending the device packet and
			// requesting the server item.
			Thread.sleep(1000L);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		// game.phase indexes game.slots, which showRecords filled. The chosen id is saved as
		// serverId so that showRecords puts this server first next time.
		requestItem(game.slots[game.phase]);
		save.serverId = game.slots[game.phase].getItemId();
		showMessage("Общение ...");
	}

	/**
	 * Обработка входа в систему.
	 */
	public final void handlePacket(final Packet packet) {
		System.out.println("---------------onActorLoginSuccess---------------");
		// A nonzero timestamp marks that a login has succeeded; onDestroy refreshes it only in
		// that case.
		save.timestamp = System.currentTimeMillis();
		game.readBattleInfo(packet);
	}

	/**
	 * Обработка выхода.
	 */
	public final void onServerClose() {
		System.out.println("---------------onActorLogoutSuccess---------------");
		// Switches to state 1 only if the screen is not already there, then drops the session and
		// runs onLogout.
		if (GameScreen.getState() != 1) {
			game.changeState((byte) 1);
		}
		game.session = null;
		onLogout();
	}

	/**
	 * @return Возвращает ключ из 30 символов, построенный по текущему времени.
	 */
	private String generateSessionKey() {
		final StringBuffer keys = new StringBuffer();
		final long next = System.currentTimeMillis();
		// Each character is 32 plus (time / i) mod 94, so it lies in 32..125. Example: a time of
		// 1000 gives 32 + 60 = 92 for i = 1 and 32 + 30 = 62 for i = 2. The key depends only on
		// the clock, so two calls in the same millisecond return the same key.
		for (int i = 1; i <= 30; ++i) {
			keys.append((char) (32L + next / i % 94L));
		}
		game.playerName = keys.toString();
		return game.playerName;
	}
}
