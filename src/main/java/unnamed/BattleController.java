package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;

/**
 * The world screen (state 30): camera, walking, routes, targets, combat, drops, ghost state, the
 * HUD and the server messages that belong to them. The map itself is MapLoader (game.session).
 *
 * No request for walking, fighting, sitting, picking up or leaving is written anywhere else in
 * the tree, so the requests sent here use the code of their reply less 10000, as every request/reply
 * pair of the tree does, and
 * the layouts of replies that no other class reads are inferred; each handler says what it reads.
 */
public final class BattleController {
	/** A request is in flight: senders set it, screens ignore keys and draw a busy overlay, the reply clears it. */
	public static boolean awaitingReply;
	/** Base maps (id up to 1000): mapId -> ActionSet with parts 0..4 (base, index, deco images, deco index, object images). */
	private static Hashtable mapCache = new Hashtable();
	private static final String[] MENU = {"(1) Навыки", "(2) Чат", "(3) Цель", "(4) Рюкзак", "(5) Подобрать", "(6) Общение",
			"(7) Навигация", "(8) Отдых", "(9) Авто-бой", "(10) Изучить", "(11) Система", "(12) Снаряжение", "(13) Атрибуты",
			"(14) Склад банды"};

	public CharacterData partner;
	public short selectedId2 = -1;
	public long timestamp;
	public AnimatedSprite selected;
	public AnimatedSprite target;
	public int playerId;
	public ShopEntry player;
	public ComboEntry[] skills;
	public int attackCount;
	public ListCell[][] grid = new ListCell[3][8];
	public Image arrowImg;
	public Image icon;
	public Image image;
	public String statusText = "";
	public short speed = 10;
	public boolean autoHide;
	public boolean autoOn;
	public boolean locked;
	public boolean active2;
	public short frameDelay;
	public int[][] coords;
	public long deadline2;
	public long cooldownEnd;
	public int endClock;
	public long gangId;
	public Animation bodyAnim;
	public Animation infoPanel;
	public Animation menuPanel;

	private GameScreen game;
	private short offX, offY;
	private boolean sceneReady;
	private Image npcImage;
	private Vector effects = new Vector();
	private Vector movers = new Vector();
	private Vector moverImages = new Vector();
	private Vector[] buffs = {new Vector(), new Vector()};
	private Animation[] effectAnims = new Animation[0];
	private Image[] effectImages = new Image[0];
	private Animation reviveAnim;
	private Image[] ghostImages;
	private boolean reviving;
	private CountdownTimer ghostTimer;
	private String caption;
	private long captionEnd;
	private String[] log = new String[3];
	private int[] logColor = new int[3];
	private long logEnd;
	private short routeMap = -1;
	private byte routeCol, routeRow;
	private byte[] path;
	private int pathStep;
	private int npcIndex = -1;
	private long keyTime;
	private int comboStep = 5;
	private boolean skillPending;
	private AnimatedSprite skillFrom;
	private long nextAction;
	private ComboEntry[] autoSkills;
	private int autoNext;
	private short autoMinutes;
	private boolean illusion;
	private Animation flash;
	private long progressId;
	private long progressStart;
	private int[] choices;
	private AnimatedSprite[] targets;
	private short dropActor;
	private long[] dropItems;
	private Hashtable itemIcons = new Hashtable();

	public BattleController() {
		game = GameScreen.getInstance();
		// Resource names are inferred: arrow3 is the one arrow sheet no other class loads, and
		// selectblank-2/-3 the unchecked radio and box under the checked selectblank-4.
		arrowImg = ImageStore.loadDrawing("/image/arrow3.png");
		icon = ImageStore.loadDrawing("/image/selectblank-2.png");
		image = ImageStore.loadDrawing("/image/selectblank-3.png");
		bodyAnim = game.resourceLoader.load("/action/npc.d");
		infoPanel = game.resourceLoader.load("/action/born.d");
		menuPanel = game.resourceLoader.load("/action/item.d");
		if (ImageStore.faces == null) {
			// Skill icon sheets, 16 px cells: [job] for the three jobs, [3] shared (KeyComboCanvas).
			ImageStore.faces = new Image[4];
			for (int i = 0; i < 4; i++) {
				ImageStore.faces[i] = ImageStore.loadDrawing("/image/skill" + i + ".png");
			}
			// SkillPanel's empty slot and its 4-frame focus; names inferred like the sheets above.
			ImageStore.emptyIcon = ImageStore.loadDrawing("/image/skillempty.png");
			ImageStore.focusSprite = ImageStore.loadDrawing("/image/skillfocus.png");
		}
	}

	/** Non-null only when all five parts of the map are cached (MapLoader decides once and reads part 4 last). */
	public static ActionSet getMapCache(short mapId) {
		ActionSet set = (ActionSet) mapCache.get(String.valueOf(mapId));
		for (int i = 0; set != null && i < set.parts.length; i++) {
			if (set.parts[i] == null) {
				return null;
			}
		}
		return set;
	}

	public static void putMapCache(short mapId, int part, byte[] data) {
		ActionSet set = (ActionSet) mapCache.get(String.valueOf(mapId));
		if (set == null) {
			set = new ActionSet();
			mapCache.put(String.valueOf(mapId), set);
		}
		set.parts[part] = data;
	}

	private void send(Packet p) {
		game.game.send(p);
	}

	/** The actor with this map id; the player is not in session.actors (it is drawn on its own). */
	private AnimatedSprite actor(int id) {
		if ((short) id == game.player.hp) {
			return game.player;
		}
		return game.session == null ? null : (AnimatedSprite) game.session.actors.get(String.valueOf((short) id));
	}

	private boolean isGhost() {
		return partner != null && game.session != null && selectedId2 == game.session.mapId;
	}

	// ---------------------------------------------------------------- lifecycle and scene

	/** Clears what belongs to the previous map (login, map change); a route goes on (advanceRoute). */
	public void resetBattle() {
		sceneReady = false;
		resetTarget();
		target = null;
		path = null;
		comboStep = 5;
		effects.removeAllElements();
		movers.removeAllElements();
		moverImages.removeAllElements();
		npcIndex = -1;
		coords = null;
	}

	/**
	 * Last part of the login packet 1002 (inf.): [byte tileCol; byte tileRow; byte attackCount; byte n;
	 * n x (byte index, String name, String description, byte level, bool learnable)]. attackCount is the first
	 * index of the player's 16 job skills; 49..52 are the shared ones (SkillPanel mode 2), so 53
	 * entries are the fewest the callers index.
	 */
	public void readSkills(Packet p) {
		// Inferred: no other packet of the world entry carries the player's start tile, so the
		// tail of 1002 begins with it, in 20613's order.
		game.player.tileCol = p.readByte();
		game.player.tileRow = p.readByte();
		game.player.updatePosition();
		attackCount = p.readByte();
		skills = new ComboEntry[53];
		for (int i = 0; i < skills.length; i++) {
			skills[i] = new ComboEntry();
			skills[i].id = i;
			skills[i].label = "";
			skills[i].text = "";
		}
		for (int n = p.readByte(); n > 0; n--) {
			ComboEntry e = skills[p.readByte()];
			e.label = p.readString();
			e.text = p.readString();
			e.count = p.readByte();
			e.marked = p.readBoolean();
		}
	}

	/**
	 * Map change (20403; 20613 to another map, rewound): [bool; short mapId; byte col; byte row;
	 * byte; short seconds], the layout of 20613. A ghost keeps its grave on the old map.
	 */
	public void loadMap(Packet p, boolean ghost) {
		p.readBoolean();
		short mapId = p.readShort();
		byte col = p.readByte();
		byte row = p.readByte();
		p.readByte();
		short seconds = p.readShort();
		if (ghost) {
			timestamp = System.currentTimeMillis() + seconds * 1000;
			startPartnerTimer();
		}
		resetBattle();
		game.session = new MapLoader();
		game.session.mapId = mapId;
		game.player.tileCol = col;
		game.player.tileRow = row;
		game.player.updatePosition();
		game.changeState((byte) 1);
		game.session.requestMapData();
	}

	/** Centres the camera on the player, kept inside the map (after 20008, a same-map revive, 21004). */
	public void initScene() {
		int x = (GameScreen.getScreenWidth() >> 1) - game.player.pixelX;
		int y = (GameScreen.getScreenHeight() >> 1) - game.player.pixelY;
		offX = (short) Math.min(0, Math.max(game.session.rightBase, x));
		offY = (short) Math.min(0, Math.max(game.session.downBase, y));
		sceneReady = true;
	}

	public boolean isLoaded() {
		return game.session != null && game.session.mapReady && sceneReady;
	}

	/**
	 * The first short of the map index (MapLoader 140). Taken as the set of the NPC body image
	 * that paintMap draws (inf.: nothing else reads it; the resource name is inferred too).
	 */
	public void setSelectedId(short tileSet) {
		npcImage = ImageStore.loadDrawing("/image/npc" + tileSet + ".png");
	}

	/** The revive animation and its sheet (20613); the resource names are inferred. */
	public void loadGhostImages() {
		if (reviveAnim == null) {
			reviveAnim = game.resourceLoader.load("/action/revive.d");
			ghostImages = new Image[]{ImageStore.loadDrawing("/image/ghost.png")};
		}
	}

	/** Starts the ghost countdown that ends at timestamp. */
	public void startPartnerTimer() {
		loadGhostImages();
		ghostTimer = new CountdownTimer();
		ghostTimer.duration = Math.max(8, timestamp - System.currentTimeMillis());
	}

	/** The player got up at the grave (SpriteMover frame kind 7): the ghost state ends. */
	public void handlePlayerRevived(CharacterData unit) {
		if (partner != null && game.session != null) {
			game.session.removeActor(partner.hp);
		}
		partner = null;
		selectedId2 = -1;
		ghostTimer = null;
		reviving = false;
		locked = false;
		unit.state = 0;
	}

	public void pause() {
		game.lastKey = Integer.MAX_VALUE;
		stopAction();
	}

	/** Leaves the world: request 3, answered by 1003 (as 1 -> 1001 and 2 -> 1002). */
	public void requestLeave() {
		autoOn = false;
		autoHide = false;
		clearSelection();
		// The next login's 1002 tells the grave again (readBattleInfo sets partner only when there is one).
		partner = null;
		send(GameController.newPacket(3));
	}

	/** 21006: the server asks where the player is; 11006 [byte col, byte row, byte dir, byte state]. */
	public void sendState() {
		Packet p = GameController.newPacket(11006);
		p.writeByte(game.player.tileCol);
		p.writeByte(game.player.tileRow);
		p.writeByte(game.player.direction);
		p.writeByte(game.player.state);
		send(p);
	}

	/** 20494: own state after a sit/stand request 10494, [byte state]. */
	public void readState(Packet p) {
		awaitingReply = false;
		game.player.state = p.readByte();
	}

	/** Drops the target, the selection and any walk or combo in progress. */
	public void clearSelection() {
		resetTarget();
		target = null;
		stopAction();
	}

	/** The special mode toggled by 20120 (illusion); several screens refuse to open in it. */
	public boolean hasSavedState() {
		return illusion;
	}

	/** A walk or a skill is running: the battle menu keeps only its non-action items. */
	public boolean isBusy() {
		return path != null || skillPending || reviving;
	}

	public void resetTarget() {
		selected = null;
		buffs[1].removeAllElements();
	}

	/** Stops walking, auto-route, combo and progress bar. */
	public void stopAction() {
		path = null;
		routeMap = -1;
		comboStep = 5;
		progressStart = 0;
		if (game.player != null && game.player.state == 1) {
			game.player.state = 0;
		}
	}

	// ---------------------------------------------------------------- walking and routes

	/** One tile in direction d (0 up, 1 down, 2 left, 3 right), reported by 10603 [byte col, byte row, byte dir]. */
	private boolean step(int d) {
		CharacterData p = game.player;
		p.direction = (byte) d;
		int row = p.tileRow + (d == 0 ? -1 : d == 1 ? 1 : 0);
		int col = p.tileCol + (d == 2 ? -1 : d == 3 ? 1 : 0);
		if (p.state == 4 && !isGhost() || !game.session.isBlocked(row, col)) {
			return false;
		}
		// NPC footprints carry -2 - index: they stop the walk, and bumping into one selects that NPC for OK.
		byte cell = game.session.blockGrid[row][col];
		npcIndex = cell <= -2 ? -2 - cell : -1;
		if (npcIndex >= 0) {
			return false;
		}
		progressStart = 0;
		p.setTile((byte) row, (byte) col);
		p.state = 1;
		Packet pk = GameController.newPacket(10603);
		pk.writeByte((byte) col);
		pk.writeByte((byte) row);
		pk.writeByte((byte) d);
		send(pk);
		initScene();
		speed = 10;
		game.infoScreen.targetActor = null;
		AnimatedSprite[] slots = game.session.actorSlots;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] instanceof SceneActor && ((SceneActor) slots[i]).item != null && ((SceneActor) slots[i]).item.locked
					&& slots[i].tileRow == row && slots[i].tileCol == col) {
				speed = 9;
				game.infoScreen.targetActor = slots[i];
			}
		}
		if (isGhost() && !reviving && reviveAnim != null && row == partner.tileRow && col == partner.tileCol) {
			reviving = true;
			addMover(new SpriteMover(p.pixelX, p.pixelY, reviveAnim, null, p), ghostImages);
		}
		return true;
	}

	/** Sets a route target and starts walking it (TeleportManager, 20508). */
	void navigateTo(short map, byte col, byte row) {
		routeMap = map;
		routeCol = col;
		routeRow = row;
		advanceRoute();
	}

	/**
	 * Continues the route after a map load (MapLoader 463/506) or a menu choice: a path on this
	 * map to the target or, for another map, 10202 [short mapId] asks for the exit (20202).
	 */
	public void advanceRoute() {
		if (routeMap < 0 || game.session == null || !game.session.mapReady) {
			return;
		}
		if (routeMap == selectedId2 && partner != null) {
			routeCol = partner.tileCol;
			routeRow = partner.tileRow;
		}
		if (routeMap == game.session.mapId) {
			walkTo(routeCol, routeRow);
			return;
		}
		Packet p = GameController.newPacket(10202);
		p.writeShort(routeMap);
		send(p);
	}

	/** A route avoids walls and NPC footprints (-2 - i), save the footprint of the NPC it leads to (its end talks). */
	private void walkTo(int col, int row) {
		MapLoader m = game.session;
		byte goal = m.isInMap(row, col) ? m.blockGrid[row][col] : 0;
		byte[] blocked = new byte[m.mapObjects.length + 1];
		blocked[0] = -1;
		for (int i = 0; i < m.mapObjects.length; i++) {
			blocked[i + 1] = (byte) (-2 - i) == goal ? -1 : (byte) (-2 - i);
		}
		path = AuxiliarySettingsScreen.computeMoveCodes(m.blockGrid, blocked, game.player.tileCol, game.player.tileRow, col, row);
		pathStep = 0;
		if (path.length == 0) {
			path = null;
		}
	}

	/** 20202: exit towards the route's map, [byte col; byte row]. */
	public void handleRoadUpdate(Packet p) {
		byte col = p.readByte();
		walkTo(col, p.readByte());
	}

	/** 20205: reply to 10205 (pass the exit), [byte result; String text]; 0 means the map change follows. */
	public void handleMoveResultAndPop(Packet p) {
		awaitingReply = false;
		byte result = p.readByte();
		String text = p.readString();
		if (result != 0) {
			routeMap = -1;
			setCaption(text);
		}
	}

	/** 20603: an actor moved, [short id; byte col; byte row; byte dir]; for the player it is a correction. */
	public void handleMoveResult(Packet p) {
		AnimatedSprite a = actor(p.readShort());
		byte col = p.readByte();
		byte row = p.readByte();
		byte dir = p.readByte();
		if (a != null) {
			a.setTile(row, col);
			a.direction = dir;
			a.state = 1;
			if (a == game.player) {
				path = null;
				initScene();
			}
		}
	}

	/** 20508: reply to TeleportManager's 10508, [byte result; short mapId; byte col; byte row]. */
	public void onMonsterFound(Packet p) {
		awaitingReply = false;
		if (p.readByte() != 0) {
			setCaption("Цель не найдена");
			return;
		}
		short map = p.readShort();
		byte col = p.readByte();
		navigateTo(map, col, p.readByte());
	}

	// ---------------------------------------------------------------- per frame

	/** Once per tick in states 30 and up; heldKey is Integer.MAX_VALUE when no key is held. */
	public void update(int heldKey) {
		long now = System.currentTimeMillis();
		if (!isLoaded()) {
			return;
		}
		CharacterData p = game.player;
		boolean walkTick = GameScreen.frame % 2 == 0;
		if (GameScreen.state == 30 && !game.overlay.isVisible() && !game.messageBox.isVisible()
				&& (game.dialogScreen == null || !game.dialogScreen.visible) && heldKey <= -1 && heldKey >= -4) {
			path = null;
			// handleKey took the press; a key held past 250 ms repeats, as GameScreen repeats in other states.
			if (walkTick && now - keyTime > 250) {
				step(-heldKey - 1);
			}
		} else if (path != null && walkTick) {
			boolean done = pathStep >= path.length;
			if (!done && step(path[pathStep])) {
				pathStep++;
			} else {
				arrive(done);
			}
		} else if (p.state == 1 && path == null || p.state == 2 && now >= nextAction) {
			p.state = 0;
		}
		if (comboStep < 5 && !skillPending && now >= nextAction) {
			useCell(2, comboStep++);
		}
		if (autoOn) {
			autoFight(now);
		}
		if (progressStart != 0 && now - progressStart >= 3000) {
			// The ride bar ran out: mount with 11014 [long itemId] (ItemScreen sends the same at once).
			progressStart = 0;
			Packet pk = GameController.newPacket(11014);
			pk.writeLong(progressId);
			send(pk);
		}
		if (ghostTimer != null) {
			ghostTimer.update(now);
		}
		for (int k = 0; k < 2; k++) {
			for (int i = buffs[k].size() - 1; i >= 0; i--) {
				CountdownTimer t = (CountdownTimer) buffs[k].elementAt(i);
				t.update(now);
				if (t.expired) {
					buffs[k].removeElementAt(i);
				}
			}
		}
		if (selected != null && selected.state == 4) {
			resetTarget();
		}
	}

	/** End of a path (done: not blocked): at an exit 10205 [short mapId] passes it, else the route ends. */
	private void arrive(boolean done) {
		path = null;
		if (done && routeMap >= 0 && routeMap != game.session.mapId) {
			Packet pk = GameController.newPacket(10205);
			pk.writeShort(routeMap);
			send(pk);
			awaitingReply = true;
			return;
		}
		routeMap = -1;
		if (npcIndex >= 0) {
			talk();
		}
	}

	private void autoFight(long now) {
		if (skillPending || now < nextAction || game.player.state == 4) {
			return;
		}
		if (target == null || target.state == 4) {
			target = nearest();
			selected = target;
			if (target == null) {
				return;
			}
		}
		for (int i = 0; autoSkills != null && i < autoSkills.length; i++) {
			ComboEntry e = autoSkills[(autoNext + i) % autoSkills.length];
			if (e != null && e.count > 0) {
				autoNext = (autoNext + i + 1) % autoSkills.length;
				castSkill(e);
				return;
			}
		}
		attack();
	}

	private AnimatedSprite nearest() {
		AnimatedSprite best = null;
		int bestDist = Integer.MAX_VALUE;
		AnimatedSprite[] slots = game.session.actorSlots;
		for (int i = 0; i < slots.length; i++) {
			AnimatedSprite a = slots[i];
			if (a instanceof SceneActor && a.state != 4 && ((SceneActor) a).item == null && !a.moving) {
				int d = Math.abs(a.tileRow - game.player.tileRow) + Math.abs(a.tileCol - game.player.tileCol);
				if (d < bestDist) {
					bestDist = d;
					best = a;
				}
			}
		}
		return best;
	}

	// ---------------------------------------------------------------- actions

	/** 10101 [int npcId, byte 0, String ""] opens the NPC dialogue (MessageScreen answers 20101). */
	private void talk() {
		player = game.session.mapObjects[npcIndex];
		playerId = player.id;
		Packet pk = GameController.newPacket(10101);
		pk.writeInt(playerId);
		pk.writeByte((byte) 0);
		pk.writeString("");
		send(pk);
		awaitingReply = true;
	}

	/** 10601 [short targetId]; players only while PK is on (pvp map or a started PK fight). */
	private void attack() {
		if (target == null || target.state == 4) {
			target = nearest();
			selected = target;
		}
		if (target == null || target.kind == 1 && !game.session.pvp && !active2 || System.currentTimeMillis() < nextAction) {
			return;
		}
		nextAction = System.currentTimeMillis() + 1000;
		face(game.player, target);
		game.player.state = 2;
		Packet pk = GameController.newPacket(10601);
		pk.writeShort(target.hp);
		send(pk);
	}

	/** 10602 [byte skill index, short targetId (-1 none)]; 20611 ends the wait. */
	private void castSkill(ComboEntry e) {
		if (skillPending || e.count <= 0) {
			return;
		}
		skillPending = true;
		nextAction = System.currentTimeMillis() + 1000;
		Packet pk = GameController.newPacket(10602);
		pk.writeByte((byte) e.id);
		pk.writeShort(target == null ? -1 : target.hp);
		send(pk);
	}

	private void face(AnimatedSprite a, AnimatedSprite b) {
		int dr = b.tileRow - a.tileRow;
		int dc = b.tileCol - a.tileCol;
		a.direction = (byte) (Math.abs(dr) > Math.abs(dc) ? (dr < 0 ? 0 : 1) : (dc < 0 ? 2 : 3));
	}

	/**
	 * Runs shortcut statusGrid[section][slot]: built-ins -1..-6, skills -(id+10), a mount (value
	 * 1500, the cell's id) ridden as the bag's ride entry does, other items used as the bag's "use"
	 * does (10711 [long id, byte 3], the id being the statusGrid value).
	 */
	private void useCell(int sec, int slot) {
		int v = game.statusGrid[sec][slot];
		if (v <= -1 && v >= -4) {
			step(-v - 1);
		} else if (v == -5) {
			attack();
		} else if (v == -6) {
			autoEquip(false);
		} else if (v <= -10 && -(v + 10) < skills.length) {
			castSkill(skills[-(v + 10)]);
		} else if (v == 1500 && grid[sec][slot] != null) {
			ride(grid[sec][slot].id);
		} else if (v > 0 && grid[sec][slot] != null) {
			Packet pk = GameController.newPacket(10711);
			pk.writeLong(v);
			pk.writeByte((byte) 3);
			send(pk);
		}
	}

	/** 20711 with no bag open, the shortcut's use: [byte type; byte action; action 3: boolean, short hp, short mp]. */
	public void onItemUsed(Packet p) {
		byte type = p.readByte();
		byte action = p.readByte();
		if (type > 0) {
			game.messageBox.show("Не удалось выполнить операцию", "Тип ошибки:" + type + "/" + action, (byte) 11);
		} else if (action == 3) {
			ItemScreen.readRecovery(game, p);
		}
	}

	/** Picks up the drop in infoScreen.targetActor, 10505 [short actorId] (auto when autoHide is on). */
	public void autoEquip(boolean auto) {
		AnimatedSprite drop = game.infoScreen.targetActor;
		if (drop == null || !auto && awaitingReply) {
			return;
		}
		Packet pk = GameController.newPacket(10505);
		pk.writeShort(drop.hp);
		send(pk);
		awaitingReply = !auto;
	}

	/** 20505: [byte result; String text]; on 0 the drop's item list (20715) follows, else the text says why. */
	public void onCollectResult(Packet p) {
		awaitingReply = false;
		if (p.readByte() != 0) {
			game.messageBox.show(null, p.readString(), (byte) 11);
		}
	}

	/** 20715: items of a drop, [short actorId; byte n; n x (long itemId, String name)] -> menu type 25. */
	public void readItems(Packet p) {
		awaitingReply = false;
		dropActor = p.readShort();
		dropItems = new long[p.readByte()];
		String[] names = new String[dropItems.length];
		for (int i = 0; i < names.length; i++) {
			dropItems[i] = p.readLong();
			names[i] = p.readString();
		}
		if (names.length > 0) {
			game.overlay.show(names, (byte) 25, false, true);
		}
	}

	/** 20506: reply to 10506, [byte result; String text]. */
	public void onPickupResult(Packet p) {
		if (showResult(p) == 0) {
			speed = 10;
		}
	}

	/** 20716: drop icons, [u8 n; n x (short itemId, bytes png)]. */
	public void loadItemIcons(Packet p) {
		int n = p.readByte() & 0xFF;
		for (int i = 0; i < n; i++) {
			String key = String.valueOf(p.readShort());
			itemIcons.put(key, ImageStore.createImage(p.readBytes()));
		}
	}

	/**
	 * The ride entry of the bag, the equipment list and a mount's shortcut: 11014 [long itemId] at
	 * once with hasSpecial, else after the ride bar.
	 */
	public void ride(long itemId) {
		if (game.player.hasSpecial) {
			Packet pk = GameController.newPacket(11014);
			pk.writeLong(itemId);
			send(pk);
		} else {
			startProgress(itemId);
		}
	}

	/** The ride bar: 3 s, then 11014. */
	public void startProgress(long itemId) {
		progressId = itemId;
		progressStart = System.currentTimeMillis();
	}

	public boolean isOpen() {
		return progressStart != 0;
	}

	public void drawProgress(Graphics g) {
		if (isOpen()) {
			int w = GameScreen.getScreenWidth() >> 1;
			Draw.drawProgressBar(w >> 1, GameScreen.getScreenHeight() * 2 / 3, w, (int) (System.currentTimeMillis() - progressStart), 3000, g);
		}
	}

	// ---------------------------------------------------------------- auto-host

	/** AuxiliarySettingsScreen got 20619 ret >= 0 (minutes left, inf.): fight with these skills. */
	public void startAutoHost(ComboEntry[] slots, short ret) {
		autoSkills = slots;
		autoMinutes = ret;
		autoNext = 0;
		autoOn = true;
		// Auto-host also picks up what falls under the player (MapLoader.onDropAdded, inf.).
		autoHide = true;
	}

	/** Cancels auto-host: 10620, answered by 20620; nothing to cancel when the settings screen closes unstarted. */
	public void stopAutoHost() {
		if (autoOn) {
			send(GameController.newPacket(10620));
		}
		autoOn = false;
		autoHide = false;
	}

	/** 20620: auto-host ended, [String reason]. */
	public void clearAutoHost(Packet p) {
		autoOn = false;
		autoHide = false;
		autoSkills = null;
		setCaption(p.readString());
	}

	// ---------------------------------------------------------------- combat replies

	/**
	 * 20601 [short attackerId; short targetId; short damage; byte kind]. handleSkillResult calls it
	 * per hit with skill true, when the attacker was already read.
	 */
	public void handleAttackResult(Packet p, boolean skill) {
		AnimatedSprite from = skill ? skillFrom : actor(p.readShort());
		AnimatedSprite to = actor(p.readShort());
		short damage = p.readShort();
		byte kind = p.readByte();
		if (from != null && to != null) {
			face(from, to);
			from.state = 2;
		}
		hit(to, damage, kind);
	}

	private void hit(AnimatedSprite to, int damage, byte kind) {
		if (to == null) {
			return;
		}
		effects.addElement(new DamageEffect((short) -damage, to.pixelX, (short) (to.pixelY - 40), kind));
		if (to instanceof SceneActor) {
			to.x = Math.max(0, to.x - damage);
		} else if (to instanceof CharacterData) {
			((CharacterData) to).curHp = Math.max(0, ((CharacterData) to).curHp - damage);
		}
	}

	/** 20602 [short attackerId; byte skill; byte n; n x (short targetId, short damage, byte kind)]. */
	public void handleSkillResult(Packet p) {
		skillFrom = actor(p.readShort());
		p.readByte();
		for (int n = p.readByte(); n > 0; n--) {
			handleAttackResult(p, true);
		}
	}

	/** 20611: the own skill request is answered, [String reason] (empty when it ran). */
	public void clearSkillPending(Packet p) {
		skillPending = false;
		String reason = p.readString();
		if (reason.length() > 0) {
			setCaption(reason);
		}
	}

	/** 20605: damage over time, [short id; short damage]. */
	public void handleBleedDamage(Packet p) {
		AnimatedSprite a = actor(p.readShort());
		hit(a, p.readShort(), (byte) 1);
	}

	/** 20607: a projectile, [short fromId; short toId; u8 flight animation; u8 hit animation] (20713 list). */
	public void applyEffect(Packet p) {
		AnimatedSprite from = actor(p.readShort());
		AnimatedSprite to = actor(p.readShort());
		int fly = p.readByte() & 0xFF;
		int end = p.readByte() & 0xFF;
		if (from != null && to != null && fly < effectAnims.length && end < effectAnims.length) {
			addMover(new SpriteMover(from.pixelX, (short) (from.pixelY - 20), to.pixelX, (short) (to.pixelY - 20), effectAnims[fly], effectAnims[end]), effectImages);
		}
	}

	/** 21029: an animation on an actor, [short actorId; u8 animation]. */
	public void addAnimationFromPacket(Packet p) {
		AnimatedSprite a = actor(p.readShort());
		int i = p.readByte() & 0xFF;
		if (a != null && i < effectAnims.length) {
			addMover(new SpriteMover(a.pixelX, a.pixelY, effectAnims[i], null, a), effectImages);
		}
	}

	/** 20713: effect animations and their sheets, [u8 n; n x bytes animation; u8 m; m x bytes png]. */
	public void readAnimationList(Packet p) {
		effectAnims = new Animation[p.readByte() & 0xFF];
		for (int i = 0; i < effectAnims.length; i++) {
			effectAnims[i] = AnimationParser.parse(p.readBytes());
		}
		effectImages = new Image[p.readByte() & 0xFF];
		for (int i = 0; i < effectImages.length; i++) {
			effectImages[i] = ImageStore.createImage(p.readBytes());
		}
	}

	private void addMover(SpriteMover m, Image[] images) {
		movers.addElement(m);
		moverImages.addElement(images);
	}

	/** 20604 (kind 0, own) / 20606 (kind 1, target): buffs, [byte n; n x (u8 icon, int ms)]. */
	public void addEntries(Packet p, byte kind) {
		for (int n = p.readByte(); n > 0; n--) {
			CountdownTimer t = new CountdownTimer();
			t.count = p.readByte() & 0xFF;
			t.duration = Math.max(8, p.readInt());
			buffs[kind].addElement(t);
		}
	}

	/** 20612: buffs ended, [byte kind; byte n; n x u8 icon]. */
	public void updateBuffs(Packet p) {
		Vector list = buffs[p.readByte() & 1];
		for (int n = p.readByte(); n > 0; n--) {
			int iconId = p.readByte() & 0xFF;
			for (int i = list.size() - 1; i >= 0; i--) {
				if (((CountdownTimer) list.elementAt(i)).count == iconId) {
					list.removeElementAt(i);
				}
			}
		}
	}

	/** 20614: [short id; byte state] (stand, sit, ...). */
	public void applyStatusUpdate(Packet p) {
		AnimatedSprite a = actor(p.readShort());
		byte state = p.readByte();
		if (a != null) {
			a.state = state;
		}
	}

	/** 20406: [short id; int hp]. */
	public void handleHpUpdate(Packet p) {
		AnimatedSprite a = actor(p.readShort());
		int hp = p.readInt();
		if (a instanceof SceneActor) {
			a.x = hp;
		} else if (a instanceof CharacterData) {
			((CharacterData) a).curHp = hp;
		}
	}

	/** 20418 (kind 0, hp) / 20419 (kind 1, mp): own values, [short value; u16 max]. */
	public void handleStatUpdate(Packet p, int kind) {
		int v = p.readShort();
		int max = p.readShort() & 0xFFFF;
		if (kind == 0) {
			game.player.curHp = v;
			game.player.maxHp = max;
		} else {
			game.player.mp = v;
			game.player.maxMp = max;
		}
	}

	/** 20451: own level up, [u8 level; u16 maxHp; u16 maxMp; int maxExp]; plays the player's levelUp animation. */
	public void updatePlayerStats(Packet p) {
		CharacterData c = game.player;
		c.level = (short) (p.readByte() & 0xFF);
		c.curHp = c.maxHp = p.readShort() & 0xFFFF;
		c.mp = c.maxMp = p.readShort() & 0xFFFF;
		c.maxExp = p.readInt();
		flash = c.levelUp;
		if (flash != null) {
			flash.rewind();
		}
	}

	/** 20445: experience gained, [int exp]. */
	public void addEnergy(Packet p) {
		int v = p.readInt();
		game.player.exp += v;
		addMessage(0xFFFF00, "Опыт +" + v);
	}

	/** 20609: [short id]. */
	public void handleMonsterDied(Packet p) {
		AnimatedSprite a = actor(p.readShort());
		if (a != null) {
			a.state = 4;
			if (a instanceof SceneActor) {
				((SceneActor) a).bodyAnim.rewind();
			}
			if (target == a) {
				target = null;
			}
		}
	}

	/** 20610: [short id]. */
	public void handleMonsterLeft(Packet p) {
		game.session.removeActor(p.readShort());
	}

	/** 20608: [short id]; the own death locks the battle until the revive (20613). */
	public void handlePlayerDied(Packet p) {
		AnimatedSprite a = actor(p.readShort());
		if (a != null) {
			a.state = 4;
		}
		if (a == game.player) {
			clearSelection();
			autoOn = false;
			autoHide = false;
			locked = true;
		}
	}

	// ---------------------------------------------------------------- actors

	/** 20405: an actor respawns, [short id; byte col; byte row]. */
	public void handleActorSpawn(Packet p) {
		AnimatedSprite a = actor(p.readShort());
		byte col = p.readByte();
		byte row = p.readByte();
		if (a != null) {
			a.state = 0;
			a.x = a.y;
			a.setTile(row, col);
			if (a.nextFrame != null) {
				a.nextFrame.rewind();
			}
		}
	}

	/** 20209: the player is placed on this map, [byte col; byte row]. */
	public void handleSpawn(Packet p) {
		byte col = p.readByte();
		game.player.setTile(p.readByte(), col);
		stopAction();
		initScene();
	}

	/** 20401 (kind 0, players) / 20503 (kind 1, entities) leave the view: [short n; n x short id]. */
	public void readPending(Packet p, byte kind) {
		for (int n = p.readShort(); n > 0; n--) {
			short id = p.readShort();
			game.session.removeActor(id);
		}
	}

	/** 20402 / 21003 (kind 0): [short n; n x player]; 20504 (kind 1): [short n; n x 20502 entry]. */
	public void readPendingData(Packet p, byte kind) {
		for (int n = p.readShort(); n > 0; n--) {
			if (kind == 0) {
				game.session.addActor(game.readPlayer(p, true, false));
			} else {
				game.session.onActorAdded(p);
			}
		}
	}

	/** 20115: one player comes into view, [player]. */
	public void onPlayerEnter(Packet p) {
		game.session.addActor(game.readPlayer(p, true, false));
	}

	/** 20118: a player's equipment changed, [short id; u8 head, armor, weapon, shoulder, effect, mount]. */
	public void onViewUpdate(Packet p) {
		AnimatedSprite a = actor(p.readShort());
		short[] ids = new short[6];
		for (int i = 0; i < 6; i++) {
			ids[i] = (short) (p.readByte() & 0xFF);
		}
		if (a instanceof CharacterData) {
			CharacterData c = (CharacterData) a;
			c.headId = ids[0];
			c.armorId = ids[1];
			c.weaponId = ids[2];
			c.shoulderId = ids[3];
			c.effectId = ids[4];
			c.mountId = ids[5];
			c.initSprites();
		}
	}

	/** 21012: [short id; bool hidden] (AnimatedSprite.moving means hidden). */
	public void setStealth(Packet p) {
		AnimatedSprite a = actor(p.readShort());
		boolean hidden = p.readBoolean();
		if (a != null) {
			a.moving = hidden;
		}
	}

	/** 21005: a player mounts or dismounts, [short id; u8 mountId]. */
	public void setPlayerMode(Packet p) {
		AnimatedSprite a = actor(p.readShort());
		short mount = (short) (p.readByte() & 0xFF);
		if (a instanceof CharacterData) {
			((CharacterData) a).mountId = mount;
			((CharacterData) a).initSprites();
		}
	}

	/** 21020: [short id; bool teamLeader; bool guildMember]. */
	public void updateMemberFlags(Packet p) {
		AnimatedSprite a = actor(p.readShort());
		boolean leader = p.readBoolean();
		boolean guild = p.readBoolean();
		if (a instanceof CharacterData) {
			((CharacterData) a).teamLeader = leader;
			((CharacterData) a).guildMember = guild;
		}
	}

	// ---------------------------------------------------------------- message replies

	/**
	 * The replies that carry [byte result; String text] (inf.: each handler's only evidence is its
	 * name; 20013, 20478 and 20506 go on from the result): shows the text and clears awaitingReply;
	 * returns the result.
	 */
	public byte showResult(Packet p) {
		awaitingReply = false;
		byte result = p.readByte();
		game.messageBox.show(null, p.readString(), (byte) 11);
		return result;
	}

	/** 20013: reply to the rename 10013, [byte result; String text; on 0: String newName]. */
	public void showRoleNameResult(Packet p) {
		if (showResult(p) == 0) {
			game.player.name = p.readString();
		}
	}

	/** 20014: the recharge-mode title CardResultScreen compares, [String]. */
	public void setCardName(Packet p) {
		statusText = p.readString();
	}

	/** 20120: [bool on] switches the illusion mode hasSavedState reports. */
	public void toggleIllusion(Packet p) {
		illusion = p.readBoolean();
	}

	/** 20478: reply to the gang donation 10478, [byte result; String text]; 0 books the amount. */
	public void handleSkillReply(Packet p) {
		if (showResult(p) == 0 && game.warehouseScreen != null) {
			game.warehouseScreen.applyPendingAmount();
		}
	}

	/** 20479: [String text] into the log. */
	public void handleMemberLeft(Packet p) {
		addMessage(0x009DEE, p.readString());
	}

	/** 20491: [String text] into the log. */
	public void handlePacket(Packet p) {
		addMessage(0xFFFFFF, p.readString());
	}

	/** 21001, 21013: [String text] in a box. */
	public void showMessage(Packet p) {
		game.messageBox.show(null, p.readString(), (byte) 11);
	}

	/** 21030, 20488, 20616: [String text] as caption. */
	public void showNotice(Packet p) {
		setCaption(p.readString());
	}

	/** 20618: [String text]; the PK fight starts when the type-14 box is dismissed (active2). */
	public void startPkBattle(Packet p) {
		active2 = false;
		game.messageBox.show(null, p.readString(), (byte) 14);
	}

	public void setCaption(String s) {
		caption = s;
		captionEnd = System.currentTimeMillis() + 3000;
	}

	/** A coloured log line; the last three are shown for 5 s. */
	public void addMessage(int rgb, String s) {
		for (int i = 0; i < 2; i++) {
			log[i] = log[i + 1];
			logColor[i] = logColor[i + 1];
		}
		log[2] = s;
		logColor[2] = rgb;
		logEnd = System.currentTimeMillis() + 5000;
	}

	/** An NPC line without options (MessageScreen). */
	public void showAlert(String title, String text) {
		game.messageBox.show(title, text, (byte) 11);
	}

	// ---------------------------------------------------------------- input

	public void handleKey(int key) {
		if (awaitingReply || !isLoaded()) {
			return;
		}
		switch (key) {
			case -1:
			case -2:
			case -3:
			case -4:
				path = null;
				keyTime = System.currentTimeMillis();
				step(-key - 1);
				return;
			case -5:
				if (speed == 9) {
					autoEquip(false);
				} else if (npcIndex >= 0) {
					talk();
				} else {
					attack();
				}
				return;
			case -6:
				game.overlay.show(MENU, (byte) 0, false, false);
				return;
			case -7:
				clearSelection();
				return;
			case 42: // '*' runs the five-slot combo
				comboStep = 0;
				return;
			case 35: // '#': a ghost walks to its grave, otherwise the route menu
				if (partner != null) {
					navigateTo(selectedId2, partner.tileCol, partner.tileRow);
				} else if (path != null) {
					game.overlay.show(new String[]{"(1) Продолжить", "(2) Остановить"}, (byte) 33, false, true);
				}
				return;
			case 48: // '0' answers the newest invitation (MessageBox type 25)
				TimedEntry e = MessageQueue.pollMessage();
				if (e != null) {
					game.messageBox.show(null, e.label, (byte) 25);
				}
				return;
			case 57: // '9' toggles the shortcut rows
				game.statusCode = 1 - game.statusCode;
				return;
			default:
				if (key >= 49 && key <= 56) {
					useCell(game.statusCode, key - 49);
				}
		}
	}

	/** Taps: shortcut cells and soft keys (coords), else walk to the tapped cell. */
	public void handlePointer(int x, int y) {
		if (awaitingReply || !isLoaded()) {
			return;
		}
		for (int i = 0; coords != null && i < coords.length; i++) {
			if (Draw.inRect(x, y, coords[i][0], coords[i][1], coords[i][2], coords[i][3])) {
				if (i < 8) {
					useCell(game.statusCode, i);
				} else {
					handleKey(i == 8 ? -6 : -7);
				}
				return;
			}
		}
		routeMap = -1;
		walkTo((x - offX) >> 4, (y - offY) >> 4);
	}

	/** Battle menu (type 0). */
	public void selectCommand(int i) {
		switch (i) {
			case 0:
				choices = listSkills();
				if (choices.length > 0) {
					game.overlay.show(skillNames(choices), (byte) 3, false, true);
				}
				return;
			case 1:
				game.chatPanel.activate();
				return;
			case 2:
				Vector v = new Vector();
				for (int k = 0; k < game.session.actorSlots.length; k++) {
					AnimatedSprite a = game.session.actorSlots[k];
					if (a != null && a != game.player && a.kind != 2 && a.state != 4 && !a.moving && a.name != null) {
						v.addElement(a);
					}
				}
				targets = new AnimatedSprite[v.size()];
				String[] names = new String[targets.length];
				for (int k = 0; k < names.length; k++) {
					targets[k] = (AnimatedSprite) v.elementAt(k);
					names[k] = targets[k].name;
				}
				if (names.length > 0) {
					game.overlay.show(names, (byte) 10, false, true);
				}
				return;
			case 3:
				game.itemScreen = new ItemScreen((byte) 0);
				game.changeState((byte) 34);
				return;
			case 4:
				autoEquip(false);
				return;
			case 5:
				game.overlay.show(new String[]{"(1) Отношения", "(2) Рядом", "(3) Команда", "(4) Друзья", "(5) Банда", "(6) Враги", "(7) Черный список", "(8) Почта"}, (byte) 11, false, true);
				return;
			case 6:
				game.getTeleportManager();
				game.changeState((byte) 49);
				return;
			case 7:
				// Sit or stand up: 10494 [byte state], answered by 20494.
				Packet pk = GameController.newPacket(10494);
				pk.writeByte((byte) (game.player.state == 3 ? 0 : 3));
				send(pk);
				awaitingReply = true;
				return;
			case 8:
				if (autoOn) {
					game.overlay.show(new String[]{"(1) Остановить", "(2) Настройки"}, (byte) 2, false, true);
				} else {
					game.extraScreen = new AuxiliarySettingsScreen((byte) 1);
				}
				return;
			case 9:
				// The skill screen (SkillPanel, state 33), which has no other opener; 10409 fills it (20409).
				game.getSkillPanel();
				send(GameController.newPacket(10409));
				awaitingReply = true;
				game.changeState((byte) 33);
				return;
			case 11:
				// Own equipment (EquipmentScreen, state 37): 10413 asks for the worn items.
				game.eventScreen = new EquipmentScreen();
				send(GameController.newPacket(10413));
				game.changeState((byte) 37);
				return;
			case 12:
				// Attribute points (CharacterPanel, state 32): 10407 [inferred: 20407 is the panel's data].
				game.characterPanel = new CharacterPanel();
				send(GameController.newPacket(10407));
				awaitingReply = true;
				game.changeState((byte) 32);
				return;
			case 13:
				// Gang storage: WarehouseScreen mode 1 sends 10477 and enters state 76 itself.
				game.warehouseScreen = new WarehouseScreen((byte) 1);
				return;
			default:
				// System menu: OptionsMenu.performAction 0..10 (OptionMenu type 17).
				game.overlay.show(new String[]{"(1) Вызов ГМ", "(2) Форум", "(3) Сменить облик", "(4) Сменить роль", "(5) Режим PK",
						"(6) Отображение", "(7) Быстрые клавиши", "(8) Время", "(9) Выход", "(10) Сменить пароль", "(11) Сменить имя"},
						(byte) 17, false, true);
		}
	}

	/** Skill indices of the job block and the shared 49..52 that are learned. */
	private int[] listSkills() {
		int[] found = new int[20];
		int n = 0;
		for (int i = 0; skills != null && i < 20; i++) {
			int k = i < 16 ? attackCount + i : 33 + i;
			if (k < skills.length && skills[k].count > 0) {
				found[n++] = k;
			}
		}
		int[] out = new int[n];
		System.arraycopy(found, 0, out, 0, n);
		return out;
	}

	private String[] skillNames(int[] idx) {
		String[] s = new String[idx.length];
		for (int i = 0; i < s.length; i++) {
			s[i] = skills[idx[i]].label;
		}
		return s;
	}

	/** Menu type 2 (auto-host running): stop or change the settings. */
	public void selectAutoAction(int i) {
		if (i == 0) {
			stopAutoHost();
		} else {
			game.extraScreen = new AuxiliarySettingsScreen((byte) 1);
		}
	}

	/** Menu type 3: cast a learned skill. */
	public void selectSkill(int i) {
		castSkill(skills[choices[i]]);
	}

	/** Menu type 10 (menu 1): lock on a listed actor; type 25 (menu 2): take one item of a drop, 10506 [short actorId, long itemId]. */
	public void selectItem(int i, int menu) {
		if (menu == 1) {
			selected = targets[i];
			target = targets[i];
			return;
		}
		Packet pk = GameController.newPacket(10506);
		pk.writeShort(dropActor);
		pk.writeLong(dropItems[i]);
		send(pk);
		awaitingReply = true;
	}

	/** Menu type 16 (OptionMenu; the battle menu opens SkillPanel to learn): 10410 [int skillId] (SkillPanel handles 20410). */
	public void selectUpgrade(int i) {
		Packet pk = GameController.newPacket(10410);
		pk.writeInt(skills[choices[i]].id);
		send(pk);
		awaitingReply = true;
	}

	/** Menu type 33 (route running): continue or stop. */
	public void selectRunOption(int i) {
		if (i == 0) {
			advanceRoute();
		} else {
			stopAction();
		}
	}

	// ---------------------------------------------------------------- drawing

	/** Draws the world and the HUD; with g null only the animations advance (GameScreen until loaded). */
	public void paint(Graphics g) {
		if (!isLoaded()) {
			return;
		}
		MapLoader map = game.session;
		if (g != null) {
			map.paintMap(offX, offY, npcImage, g);
			for (int i = 0; map.decorations != null && i < map.decorations.length; i++) {
				short[] d = map.decorations[i];
				if (d[2] >= 0 && d[2] < map.decoImages.length && map.decoImages[d[2]] != null) {
					g.drawImage(map.decoImages[d[2]], d[0] + offX, d[1] + offY, 20);
				}
			}
		}
		for (int i = 0; i < map.actorSlots.length; i++) {
			if (map.actorSlots[i] != null && !map.actorSlots[i].moving) {
				drawActor(map.actorSlots[i], g);
			}
		}
		drawActor(game.player, g);
		if (flash != null && !flash.isFinished()) {
			flash.drawFrame(game.player.pixelX + offX, game.player.pixelY + offY, ImageStore.cachedImages, g);
		}
		for (int i = movers.size() - 1; i >= 0; i--) {
			if (((SpriteMover) movers.elementAt(i)).draw(offX, offY, (Image[]) moverImages.elementAt(i), g)) {
				movers.removeElementAt(i);
				moverImages.removeElementAt(i);
			}
		}
		for (int i = effects.size() - 1; i >= 0; i--) {
			if (g != null && ((DamageEffect) effects.elementAt(i)).paint(offX, offY, g)) {
				effects.removeElementAt(i);
			}
		}
		if (g != null) {
			drawHud(g);
		}
	}

	private void drawActor(AnimatedSprite a, Graphics g) {
		int x = a.pixelX + offX;
		int y = a.pixelY + offY;
		if (a instanceof SceneActor) {
			SceneActor s = (SceneActor) a;
			if (s.item != null) {
				Image img = (Image) itemIcons.get(String.valueOf(s.item.id));
				if (img != null && g != null) {
					g.drawImage(img, x, y, 33);
				} else {
					loop(s.item.frame, x, y, ImageStore.cachedImages, g);
				}
				return;
			}
			if (a.state != 4) {
				if (loop(a.frames[a.state > 2 ? 0 : a.state][a.direction & 3], x, y, game.session.mapImages, g) && a.state <= 2) {
					a.state = 0;
				}
			} else if (!s.bodyAnim.isFinished()) {
				s.bodyAnim.drawFrame(x, y, ImageStore.cachedImages, g);
			}
			if (a.nextFrame != null && !a.nextFrame.isFinished()) {
				a.nextFrame.drawFrame(x, y, ImageStore.cachedImages, g);
			}
		} else if (a instanceof CharacterData) {
			CharacterData c = (CharacterData) a;
			if (a.state == 4) {
				if (g != null) {
					g.setColor(0x808080);
					g.fillRect(x - 6, y - 12, 12, 12);
				}
			} else if (a.state == 3) {
				// Sitting: the SIT pose GameScreen loads next to RIDE.
				loop(game.sitSprites[c.gender][0][a.direction & 3], x, y, ImageStore.cachedImages, g);
			} else {
				int s = a.state > 2 ? 0 : a.state;
				int d = a.direction & 3;
				if (c.mountId != 0) {
					layer(c.mountSprites, s, d, x, y, g);
				}
				if (layer(c.bodySprites, s, d, x, y, g) && s != 0 && a != game.player) {
					a.state = 0;
				}
				layer(c.armorSprites, s, d, x, y, g);
				layer(c.headSprites, s, d, x, y, g);
				layer(c.weaponSprites, s, d, x, y, g);
				layer(c.shoulderSprites, s, d, x, y, g);
				if (c.effectSprites != null) {
					loop(c.effectSprites[d], x, y, ImageStore.cachedImages, g);
				}
			}
		} else if (a instanceof SpriteObject) {
			SpriteObject o = (SpriteObject) a;
			if (o.animation != null && o.icon != null) {
				if (o.animation.isFinished()) {
					o.animation.rewind();
				}
				o.animation.drawFrameWith(x, y, o.icon, g);
			}
			if (o.slot >= 0 && g != null) {
				// NPC state marker (20103 gives slot = state - 2): one 16 px cell of mappoint2.
				Draw.drawRegion(x - 8, y - 56, ImageStore.mapPoint, o.slot * 16, 0, 16, 16, g);
			}
		}
		if (g != null && a.name != null) {
			Draw.drawOutlined(a.name, x, y - 52, a == selected ? 0xFFFF00 : 0xFFFFFF, 0, 17, g);
		}
	}

	private boolean layer(Animation[][] set, int s, int d, int x, int y, Graphics g) {
		return set != null && set[s] != null && loop(set[s][d], x, y, ImageStore.cachedImages, g);
	}

	/** Draws a looping animation; true when it had just run out (a move or attack pose is then over). */
	private static boolean loop(Animation a, int x, int y, Image[] images, Graphics g) {
		if (a == null || images == null) {
			return true;
		}
		boolean done = a.isFinished();
		if (done) {
			a.rewind();
		}
		a.drawFrame(x, y, images, g);
		return done;
	}

	private void drawHud(Graphics g) {
		int w = GameScreen.getScreenWidth();
		int h = GameScreen.getScreenHeight();
		CharacterData p = game.player;
		long now = System.currentTimeMillis();
		g.setColor(0xFFFFFF);
		g.drawString(p.name + " Lv" + p.level, 2, 2, 20);
		Draw.drawProgressBar(2, 2 + Layout.lineHeight, 60, p.curHp, Math.max(1, p.maxHp), g);
		Draw.drawProgressBar(2, 12 + Layout.lineHeight, 60, p.mp, Math.max(1, p.maxMp), g);
		drawBuffs(buffs[0], 64, 2 + Layout.lineHeight, g);
		if (selected != null) {
			g.setColor(0xFFFFFF);
			g.drawString(selected.name, w - 2, 2, 24);
			if (selected instanceof SceneActor) {
				Draw.drawProgressBar(w - 62, 2 + Layout.lineHeight, 60, selected.x, Math.max(1, selected.y), g);
			}
			drawBuffs(buffs[1], w - 80, 2 + Layout.lineHeight, g);
		}
		if (partner != null) {
			// The ghost's seconds left (20613 on the same map sets only timestamp).
			g.setColor(0xFF4040);
			g.drawString(String.valueOf(Math.max(0, (timestamp - now) / 1000)), w >> 1, 2, 17);
		}
		if (autoOn) {
			g.setColor(0x2AFF00);
			g.drawString("Авто " + autoMinutes, w >> 1, 2 + Layout.lineHeight, 17);
		}
		if (caption != null && now < captionEnd) {
			Draw.drawOutlined(caption, w >> 1, h / 3, 0xFFFF00, 0, 17, g);
		}
		int barY = h - ImageStore.menuWord2.getHeight() - 22;
		for (int i = 0; now < logEnd && i < 3; i++) {
			if (log[i] != null) {
				g.setColor(logColor[i]);
				g.drawString(log[i], 2, barY - (3 - i) * Layout.lineHeight, 20);
			}
		}
		if (coords == null) {
			coords = new int[10][];
			for (int i = 0; i < 8; i++) {
				coords[i] = new int[]{(w >> 1) - 80 + i * 20, barY, 20, 20};
			}
			coords[8] = Layout.softKeyAreas[0];
			coords[9] = Layout.softKeyAreas[1];
		}
		for (int i = 0; i < 8; i++) {
			g.setColor(0x404040);
			g.drawRect(coords[i][0], coords[i][1], 19, 19);
			drawCell(game.statusCode, i, coords[i][0] + 2, coords[i][1] + 2, g);
		}
		if (MessageQueue.messages.size() > 0 && GameScreen.frame % 4 < 2) {
			// The blinking envelope: '0' opens the newest invitation.
			g.setColor(0xFFFF00);
			g.drawRect(w - 18, barY - 14, 14, 10);
			g.drawLine(w - 18, barY - 14, w - 11, barY - 9);
			g.drawLine(w - 4, barY - 14, w - 11, barY - 9);
		}
		drawProgress(g);
		Draw.drawSoftKeys("Меню", "Отмена", g);
	}

	private void drawBuffs(Vector list, int x, int y, Graphics g) {
		for (int i = 0; i < list.size(); i++) {
			CountdownTimer t = (CountdownTimer) list.elementAt(i);
			Draw.drawRegion(x + i * 18, y, ImageStore.faces[3], 16 * (t.count % 16), 0, 16, 16, g);
			g.setColor(0x000000);
			g.fillRect(x + i * 18, y + 16 - 2 * Math.max(0, 8 - t.progress), 16, 2 * Math.max(0, 8 - t.progress));
		}
	}

	/** The icon of shortcut statusGrid[section][slot] at (x, y): built-in arrow, skill icon or item icon. */
	public void drawCell(int section, int slot, int x, int y, Graphics g) {
		int v = game.statusGrid[section][slot];
		if (v < 0 && v >= -6) {
			int type = -v - 1;
			Draw.drawRegion(x, y, arrowImg, 16 * (type < 5 ? type : type + 3), 0, 16, 16, g);
		} else if (v <= -10) {
			int k = -(v + 10) - attackCount;
			if (k >= 16) {
				Draw.drawRegion(x, y, ImageStore.faces[3], 16 * (k % 16), 0, 16, 16, g);
			} else {
				Draw.drawRegion(x, y, ImageStore.faces[game.player.job], 16 * k, 0, 16, 16, g);
			}
		} else if (v > 0 && grid[section][slot] != null && grid[section][slot].icon != null) {
			g.drawImage(grid[section][slot].icon, x, y, 20);
		}
	}
}
