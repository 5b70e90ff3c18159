/*
 * Runs the whole client on one full-screen canvas. The constructor loads shared sprites, builds
 * the panels it always needs and starts a thread whose loop does three things each tick: it
 * handles queued network messages, repeats held direction keys and moves the loading bar, then
 * asks for a repaint. The static byte state picks the screen that paint, keyPressed and
 * pointerPressed forward to: codes below 30 are front-end screens (loading, menus, server and role
 * lists, logo and network choice), and codes of 30 and above draw the battle view first. Most
 * sub-screens are built lazily by get methods and dropped by clear methods. Packet readers fill
 * sprite tables, image metadata, player stats and battle setup from server data, and some send
 * replies. keyPressed, pointerPressed and message dispatch all hold this instance's lock, and the
 * painting flag makes the loop wait for the previous paint to finish.
 */
package cn.jalbevik.spacetime.control;

import cn.jalbevik.mgup.client.GameController;
import cn.jalbevik.mgup.client.ItemRecord;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.Product;
import cn.jalbevik.mgup.client.Section;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Animation;
import unnamed.AnimationParser;
import unnamed.AuctionScreen;
import unnamed.AuxiliarySettingsScreen;
import unnamed.BattleController;
import unnamed.CardResultScreen;
import unnamed.CharacterData;
import unnamed.CharacterPanel;
import unnamed.ChatPanel;
import unnamed.ClanScreen;
import unnamed.Draw;
import unnamed.DealScreen;
import unnamed.EquipPanel;
import unnamed.EquipmentScreen;
import unnamed.FriendListScreen;
import unnamed.ImageStore;
import unnamed.InfoOverlay;
import unnamed.InfoScreen;
import unnamed.ItemScreen;
import unnamed.KeyComboCanvas;
import unnamed.Layout;
import unnamed.MailScreen;
import unnamed.MapLoader;
import unnamed.MasterApprenticeScreen;
import unnamed.MenuScreen;
import unnamed.MessageBox;
import unnamed.MessageScreen;
import unnamed.MosaicScreen;
import unnamed.OptionMenu;
import unnamed.OptionsMenu;
import unnamed.PlayerListPanel;
import unnamed.Popup;
import unnamed.QuizScreen;
import unnamed.Refresher;
import unnamed.RefineryScreen;
import unnamed.ResourceStore;
import unnamed.RoleScreen;
import unnamed.ServerInfo;
import unnamed.ShopMenu;
import unnamed.SkillPanel;
import unnamed.SocialMenuController;
import unnamed.TeamListScreen;
import unnamed.TeamPanel;
import unnamed.TeleportManager;
import unnamed.UpgradeScreen;
import unnamed.WarehouseScreen;

/**
 * Runnable so the constructor can start the game loop on its own thread; show puts the canvas
 * itself on the display.
 */
public final class GameScreen extends Canvas implements Runnable {
	/**
	 * Result codes that readMessage compares the first reply byte against.
	 */
	private static int replyOk = 1;
	private static int replyOffline = 2;
	/**
	 * Selected row of the two-row network choice in state 7, 0 or 1: arrow keys flip it, a tap on
	 * a row sets it, and confirming sets networkReady.
	 */
	public byte netChoice;
	public final String[] jobNames = {"Воин", "Assassin", "Колдун", "Нет работы"};
	public boolean ready = false;
	public boolean paused = false;
	/**
	 * Set after the first low-memory notice, so the two sprite loaders show it at most once per
	 * screen instance even while they keep refusing loads.
	 */
	private boolean memoryWarned = false;
	/**
	 * Read once in the constructor; paint builds the network tap rectangles only when this is
	 * true.
	 */
	public static boolean hasPointerEvents = false;
	/**
	 * Gates pointerDragged, so devices without motion events never emulate scrolling.
	 */
	private static boolean hasPointerMotion = false;
	/**
	 * Tap rectangles as {x, y, width, height}. paint fills two of them for the network choice, and
	 * the server list in state 4 reads them as its row rectangles. changeState nulls this on every
	 * transition, so rectangles from an earlier screen are never hit-tested.
	 */
	public int[][] netButtons;
	/**
	 * Rectangle {x, y, width, height} whose upper half acts as key -1 and lower half as -2 in
	 * pointerPressed; it also enables drag scrolling. changeState nulls it, so a screen that wants
	 * it must set it again after each transition.
	 */
	public int[] dpadRect;
	public String playerName;
	public GameLogic game;
	/**
	 * Assigned just before the loop thread starts, because run compares the display's current
	 * screen against it.
	 */
	private static GameScreen instance;
	public MessageDispatcher updater;
	public MessageBox messageBox;
	public OptionMenu overlay;
	/**
	 * The loop in run keeps going while this is true.
	 */
	private boolean running = true;
	/**
	 * Current screen code shared by paint, keyPressed, pointerPressed and run; -1 until the first
	 * change. changeState is the usual way to set it, but paint also assigns it directly when
	 * loading finishes.
	 */
	public static byte state = -1;
	/**
	 * Tick counter used for modulo timing: blinking, key repeat, keep-alive and drag throttling.
	 * It runs from 0 to 1000.
	 */
	public static short frame;
	/**
	 * Logical drawing size, raised by updateScreenSize to at least 176 by 208, so on small
	 * displays it can be larger than the real canvas.
	 */
	private static short screenWidth;
	private static short screenHeight;
	/**
	 * True when the logical height exceeds 260. When false in portrait orientation, the sprite
	 * loaders refuse new sprites under low memory.
	 */
	public static boolean largeScreen = true;
	/**
	 * False only while paint is running. run waits in 10 ms steps until it is true again, so
	 * repaints are not requested faster than frames are drawn.
	 */
	private static boolean painting = true;
	/**
	 * Set by run when an in-game frame has not finished painting for over 2 seconds. While set,
	 * run stops waiting for paint and calls battle.paint(null) instead of repainting. keyPressed
	 * clears it.
	 */
	private static boolean idleWarning;
	/**
	 * Code of the key being held, or Integer.MAX_VALUE when none. run repeats it and hands it to
	 * battle.update, and both release handlers reset it.
	 */
	public int lastKey = Integer.MAX_VALUE;
	/**
	 * Time of the last key press, used by run for the 250 ms repeat delay and the 30-minute
	 * inactivity notice.
	 */
	private long lastKeyTime;
	/**
	 * Time that paint last finished or show was called; a value of 0 makes run's stall check clear
	 * idleWarning.
	 */
	private long lastActiveTime;
	/**
	 * Start time of the current loop tick, kept in a static field so other classes can read it.
	 */
	public static long frameTime;
	public AnimationParser resourceLoader;
	/**
	 * Length in ms of the last paint. getFrameIndex picks its animation rate from it, and run
	 * stretches each tick to at least the larger of this and 100 ms.
	 */
	private short frameDuration;
	/**
	 * Number of paints that still get the red border; each paint decrements it.
	 */
	public byte shakeFrames;
	/**
	 * Loading bar value on a scale of 0 to 10000, advanced by run in state 1. Once paint sees it
	 * above 10000, it clamps it and moves to pendingState.
	 */
	private short loadProgress;
	/**
	 * Per-tick increment in fast mode; -1 means run computes it from the remaining distance on its
	 * next tick.
	 */
	private short loadStep = -1;
	/**
	 * Loading speed: true fills quickly to the end, false crawls and stops at 9500 until
	 * changeState switches to fast mode.
	 */
	private boolean fastLoad = true;
	/**
	 * Screen code to enter when the loading bar completes, stored by changeState while no
	 * RoleScreen exists.
	 */
	private byte pendingState;
	public String message;
	public Section[] equipItems;
	public ItemRecord[] slots;
	public byte phase;
	public Product[] shopItems;
	public byte mode;
	/**
	 * Raw canvas size as "width/height", taken before clamping.
	 */
	private String sizeText = "";
	public RoleScreen screen;
	public MapLoader session;
	public BattleController battle;
	public Animation[][][] actionSprites;
	/**
	 * Indexed [equipId][row 0..4][aspect 0..3]. loadServerAssets allocates it and fills part of
	 * it, and loadEquipSprite fills the rest on demand.
	 */
	public Animation[][][] equipSprites;
	public Animation[][][] sitSprites;
	private Animation maleBodySprite;
	public Animation femaleBodySprite;
	private Animation levelUpSprite;
	/**
	 * Indexed [effectId][aspect]. It is allocated in loadServerAssets, which must run before
	 * loadEffectSprite is called.
	 */
	private Animation[][] effectSprites;
	public CharacterData player;
	public int[][] statusGrid;
	public int statusCode = 1;
	public ItemScreen itemScreen;
	public InfoScreen infoScreen;
	public SkillPanel skillPanel;
	private KeyComboCanvas bagScreen;
	public CharacterPanel characterPanel;
	public EquipmentScreen eventScreen;
	public Popup hudScreen;
	public SocialMenuController profileScreen;
	public ChatPanel chatPanel;
	private TeamPanel dungeonScreen;
	public MessageScreen coverScreen;
	private Refresher arenaScreen;
	private FriendListScreen friendListScreen;
	public PlayerListPanel tradeScreen;
	private EquipPanel inventoryScreen;
	public ShopMenu shopMenu;
	public DealScreen dealScreen;
	public MasterApprenticeScreen guildScreen;
	public QuizScreen mallScreen;
	public AuctionScreen auctionScreen;
	public UpgradeScreen upgradeScreen;
	public MosaicScreen rewardScreen;
	public RefineryScreen craftScreen;
	public CardResultScreen achievementScreen;
	public WarehouseScreen warehouseScreen;
	public TeleportManager teleportManager;
	public OptionsMenu dialogScreen;
	public ServerInfo[] teamRoster;
	private MailScreen mailScreen;
	public TeamListScreen rankingScreen;
	private InfoOverlay tipScreen;
	public static Animation loadingSprite;
	public Animation logoSprite;
	public Image logoImage;
	public boolean logoDone;
	public boolean networkReady;
	public boolean exitRequested;
	public MenuScreen menuScreen;
	public static ResourceStore resourceStore;
	public ClanScreen clanScreen;
	public AuxiliarySettingsScreen extraScreen;
	private byte tipState;
	private int touchY;
	/**
	 * Mean paint time over the last batch of up to 10 ticks, recomputed by run; isLagging compares
	 * it with 150 ms.
	 */
	private short avgFrameTime;
	/**
	 * Running totals behind avgFrameTime: paint adds to them, and run resets them each time it
	 * computes the average.
	 */
	private int frameTimeSum;
	private int frameCount;
	/**
	 * Wrapped lines of the current tip, drawn under the loading bar when no RoleScreen exists.
	 */
	private String[] textLines;
	/**
	 * Tip texts; prepareTips picks one by the frame counter modulo their count.
	 */
	private final String[] tips;
	private boolean loaded;
	private long savedTimeA;
	private long savedTimeB;
	private long savedTimeC;
	private long savedTimeD;

	public GameScreen(final GameLogic game) {
		this.netChoice = 0;
		this.touchY = 0;
		this.avgFrameTime = 0;
		this.frameTimeSum = 0;
		this.frameCount = 0;
		this.textLines = null;
		this.tips = new String[] { "\u041f\u0440\u0438\u0437\u0440\u0430\u043a \u0433\u043e\u0441\u0443\u0434\u0430\u0440\u0441\u0442\u0432\u043e \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u043a\u043b\u0430\u0432\u0438\u0448\u0443 # Auto-\u043d\u0430\u0432\u0438\u0433\u0430\u0446\u0438\u0438, \u0447\u0442\u043e\u0431\u044b \u043d\u0430\u0439\u0442\u0438 \u0441\u0432\u043e\u044e \u0441\u043e\u0431\u0441\u0442\u0432\u0435\u043d\u043d\u0443\u044e \u043c\u043e\u0433\u0438\u043b\u0443 \u043a \u0432\u043e\u0441\u043a\u0440\u0435\u0448\u0435\u043d\u0438\u044e",
				"\u041f\u0440\u0435\u0434\u0441\u0442\u0430\u0432\u0438\u0442\u0435\u043b\u0435\u0439 \u043a\u043e\u043c\u0430\u043d\u0434 \u043c\u043e\u0436\u043d\u043e \u0443\u0437\u043d\u0430\u0442\u044c \u043f\u043e\u0441\u0440\u0435\u0434\u0441\u0442\u0432\u043e\u043c \u043d\u0430\u0440\u0430\u0449\u0438\u0432\u0430\u043d\u0438\u044f \u0432\u043e\u0437\u043b\u0435 \u043a\u043e\u043c\u0430\u043d\u0434\u0435 \u0438 \u043f\u0440\u0438\u043c\u0435\u043d\u044f\u0442\u044c \u0441\u0438\u043b\u0443",
				"\u041f\u0440\u0430\u0432\u043e\u043c \u043d\u0438\u0436\u043d\u0435\u043c \u0443\u0433\u043b\u0443 \u044d\u043a\u0440\u0430\u043d\u0430 \u043c\u0438\u0433\u0430\u044e\u0449\u0438\u0439 \u043a\u043e\u043d\u0432\u0435\u0440\u0442\u0435 \u0438\u043b\u0438 \u043f\u043e \u043f\u043e\u0447\u0442\u0435 \u043f\u0440\u0438\u043c\u0435\u043d\u0435\u043d\u0438\u044f \u0443\u043a\u0430\u0437\u0430\u043d\u043d\u044b\u0445 \u043f\u043e\u044f\u0432\u043b\u0435\u043d\u0438\u044f \u043a\u043e\u043c\u0430\u043d\u0434\u044b",
				"\u041d\u0430\u0432\u0438\u0433\u0430\u0446\u0438\u043e\u043d\u043d\u0430\u044f \u0441\u0438\u0441\u0442\u0435\u043c\u0430 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u043b\u0435\u0433\u043a\u043e \u043d\u0430\u0439\u0434\u0435\u043d\u0430 \u0447\u0435\u0440\u0435\u0437 \u0440\u0435\u0433\u0438\u043e\u043d \u0412\u0421\u041d\u041f \u0438 \u0438\u0433\u0440\u043e\u043a \u043c\u043e\u043d\u0441\u0442\u0440",
				"\u041e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435 \u043f\u043e\u044f\u0432\u043b\u044f\u0435\u0442\u0441\u044f \u0437\u043d\u0430\u0447\u043e\u043a \u043f\u0440\u0430\u0432\u043e\u0439 \u0447\u0430\u0441\u0442\u0438 \u044d\u043a\u0440\u0430\u043d\u0430 \u043f\u043e\u043a\u0430\u0437\u044b\u0432\u0430\u0435\u0442, \u0447\u0442\u043e \u043f\u043e\u0432\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u044f \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u044f",
				"\u041e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435 \u0431\u0443\u0434\u0435\u0442 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438 \u043f\u0440\u0435\u0440\u0432\u0430\u043d \u0438\u0437 \u0442\u0435\u043b\u0430 \u0438 \u0432\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f \u0432 \u0440\u044e\u043a\u0437\u0430\u043a\u0435, \u0435\u0441\u0442\u044c \u043a\u0440\u0430\u0441\u043d\u044b\u0439 \u043b\u043e\u0433\u043e\u0442\u0438\u043f \u043e\u043a\u043d\u0435",
				"\u0411\u043e\u043b\u0435\u0435 \u044d\u043a\u0440\u0430\u043d\u0435 \u043f\u0440\u0438 \u043f\u043e\u043f\u044b\u0442\u043a\u0435 \u0437\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u044c \u0440\u0430\u0431\u043e\u0442\u0443 \u0441\u0438\u0441\u0442\u0435\u043c\u044b \u0434\u043b\u044f \u043e\u043f\u0442\u0438\u043c\u0438\u0437\u0438\u0440\u043e\u0432\u0430\u043d\u043d\u043e\u0433\u043e \u043e\u0442\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u044f, \u0433\u0434\u0435 \u0438\u0433\u0440\u043e\u043a \u0438\u043b\u0438 \u043d\u0438\u043a \u0434\u0438\u0441\u043f\u043b\u0435\u0435\u043c",
				"\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u0435 \u0441\u043e\u0447\u0435\u0442\u0430\u043d\u0438\u044f \u043f\u0440\u0435\u0438\u043c\u0443\u0449\u0435\u0441\u0442\u0432 \u0442\u0435\u0445\u043d\u043e\u043b\u043e\u0433\u0438\u0438 \u043c\u043e\u0436\u0435\u0442 \u043f\u043e\u0437\u0432\u043e\u043b\u0438\u0442\u044c \u0432\u0430\u043c Daguai \u043f\u0440\u043e\u0449\u0435, \u0433\u0434\u0435 \u0432\u044b \u043c\u043e\u0436\u0435\u0442\u0435 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u043a\u043e\u043d\u0442\u0435\u043a\u0441\u0442\u043d\u043e\u0435 \u0441\u043e\u0447\u0435\u0442\u0430\u043d\u0438\u0435 \u0442\u0435\u0445\u043d\u0438\u0447\u0435\u0441\u043a\u0438\u0445 \u043d\u0430\u0432\u044b\u043a\u043e\u0432, \u0438 \u043d\u0430\u0436\u043c\u0438\u0442\u0435 \u043a\u043b\u0430\u0432\u0438\u0448\u0443 * \u0434\u043b\u044f \u0437\u0430\u043f\u0443\u0441\u043a\u0430",
				"\u041a\u0430\u043f\u0438\u0442\u0430\u043d \u043a\u043e\u043c\u0430\u043d\u0434\u044b, \u043a\u043e\u0433\u0434\u0430 \u043f\u043e\u0434\u043e\u0431\u0440\u0430\u0442\u044c \u043f\u0430\u043a\u0435\u0442, \u0435\u0441\u0442\u044c \u0434\u0432\u0430 \u043f\u0443\u0442\u0438, \u0447\u0442\u043e\u0431\u044b \u0437\u0430\u0431\u0440\u0430\u0442\u044c \u0440\u0430\u0441\u043f\u0440\u0435\u0434\u0435\u043b\u0435\u043d\u0438\u0435 \u0438 \u0440\u043e\u0442\u0430\u0446\u0438\u044f",
				"\u0415\u0441\u043b\u0438 \u0440\u044e\u043a\u0437\u0430\u043a \u043f\u043e\u043b\u043d\u0430\u044f \u0441\u0438\u0441\u0442\u0435\u043c\u0430 \u043f\u0440\u0435\u0434\u043b\u043e\u0436\u0438\u0442 \u0438\u0433\u0440\u043e\u043a\u0443 \u0431\u0443\u0434\u0435\u0442 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438 \u0437\u0430\u0440\u0430\u043d\u0435\u0435 \u043e\u0447\u0438\u0441\u0442\u043a\u0435 \u0441\u0443\u043c\u043a\u0430",
				"\u0415\u0441\u043b\u0438 \u0432\u044b \u043d\u0435 \u043c\u043e\u0436\u0435\u0442\u0435 \u0432\u044b\u043f\u043e\u043b\u043d\u044f\u0442\u044c \u043e\u043f\u0440\u0435\u0434\u0435\u043b\u0435\u043d\u043d\u044b\u0435 \u0437\u0430\u0434\u0430\u0447\u0438 \u043c\u043e\u0433\u0443\u0442 \u0440\u044e\u043a\u0437\u0430\u043a \u0437\u0430\u043f\u043e\u043b\u043d\u0435\u043d, \u0437\u0430\u0434\u0430\u0447\u0430 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u043e\u0442\u043c\u0435\u043d\u0435\u043d\u043e \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u0434\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u0443\u044e \u0437\u0430\u0434\u0430\u0447\u0443 \u043f\u043e \u043e\u0447\u0438\u0441\u0442\u043a\u0435 \u0440\u044e\u043a\u0437\u0430\u043a",
				"\u041c\u044b \u043c\u043e\u0436\u0435\u043c \u0434\u043e\u043b\u0438 \u0446\u0435\u043b\u0435\u0432\u043e\u0439 \u0433\u0440\u0443\u043f\u043f\u044b \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u043b \u0437\u0430\u0434\u0430\u0447\u0443, \u043f\u0440\u0435\u0434\u043c\u0435\u0442\u044b, \u0447\u0442\u043e\u0431\u044b \u0441\u0432\u0435\u0441\u0442\u0438 \u043a \u043c\u0438\u043d\u0438\u043c\u0443\u043c\u0443 \u0432\u0440\u0435\u043c\u044f, \u0447\u0442\u043e\u0431\u044b \u0441\u043f\u0440\u0430\u0432\u0438\u0442\u0441\u044f \u0441 \u044d\u0442\u043e\u0439 \u0437\u0430\u0434\u0430\u0447\u0435\u0439",
				"\u041c\u0435\u043d\u0435\u0435 20 \u0438\u0433\u0440\u043e\u043a\u043e\u0432 \u0432 \u043e\u0445\u0440\u0430\u043d\u044f\u0435\u043c\u044b\u0435 \u0433\u043e\u0441\u0443\u0434\u0430\u0440\u0441\u0442\u0432\u043e\u043c, \u0441\u0435\u0440\u044c\u0435\u0437\u043d\u044b\u043c \u0433\u0440\u0430\u0431\u0438\u0442\u0435\u043b\u0435\u0439 \u0438 \u0443\u0431\u0438\u0439\u0441\u0442\u0432\u043e \u043f\u0440\u0438\u0432\u0435\u0434\u0435\u0442 \u043a \u043f\u043e\u0432\u044b\u0448\u0435\u043d\u0438\u044e \u0441\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u0438 \u0433\u0440\u0435\u0445\u0430 \u0432 \u0442\u044e\u0440\u044c\u043c\u0430\u0445 \u0438\u043b\u0438 \u043f\u043e\u0434\u0432\u0435\u0440\u0433\u043d\u0443\u0442 \u043d\u0430\u043a\u0430\u0437\u0430\u043d\u0438\u044e Tenrai",
				"\u041e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u044f, \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u044f \u043d\u0430 \u0437\u0430\u0441\u0435\u0434\u0430\u043d\u0438\u0438, \u043f\u0435\u0440\u0435\u043f\u043b\u0435\u0442\u043d\u044b\u0435 \u0440\u0430\u0431\u043e\u0442\u044b, \u043f\u0435\u0440\u0435\u043f\u043b\u0435\u0442\u043d\u043e\u0435 \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435, \u043d\u0435 \u043c\u043e\u0433\u0443\u0442 \u0431\u044b\u0442\u044c \u043d\u0435\u043f\u043e\u0441\u0440\u0435\u0434\u0441\u0442\u0432\u0435\u043d\u043d\u043e \u0442\u043e\u0440\u0433\u0443\u044e\u0442, \u0432\u0430\u043c \u043d\u0443\u0436\u043d\u043e \u043e\u0442\u043c\u0435\u043d\u0438\u0442\u044c Mall \u043a\u0443\u043f\u0438\u0442\u044c \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442 \u0438 \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435",
				"\u0415\u0441\u043b\u0438 \u0432\u044b \u0441\u0442\u043e\u043b\u043a\u043d\u0443\u043b\u0438\u0441\u044c \u0441 \u0442\u0435\u043c\u043d\u043e\u0439, \u043f\u0435\u0440\u0435\u0439\u0434\u0438\u0442\u0435 \u0432 \u0446\u0435\u043d\u0442\u0440, \u0447\u0442\u043e\u0431\u044b \u043a\u0443\u043f\u0438\u0442\u044c \u043a\u0430\u0440\u0442\u0443 \u0432\u0441\u043f\u044b\u0448\u0435\u043a (\u043f\u043e\u043b\u043d\u044b\u0439 \u044d\u043a\u0440\u0430\u043d) \u0438\u043b\u0438 \u043f\u0440\u043e\u0434\u0443\u043a\u0442\u043e\u0432\u043e\u043c \u043c\u0430\u0433\u0430\u0437\u0438\u043d\u0435 \u043a\u0443\u043f\u0438\u0442\u044c \u0444\u0430\u043a\u0435\u043b (\u043c\u0435\u0441\u0442\u043d\u044b\u0445) \u0441\u0432\u0435\u0442 \u043a\u0430\u0440\u0442\u0430" };
		this.loaded = false;
		this.savedTimeA = 0L;
		this.savedTimeB = 0L;
		this.savedTimeC = 0L;
		this.savedTimeD = 0L;
		// game is assigned before anything else because updateScreenSize reads its saved
		// full-screen flag.
		this.game = game;
		GameScreen.hasPointerEvents = this.hasPointerEvents();
		GameScreen.hasPointerMotion = this.hasPointerMotionEvents();
		this.updateScreenSize();
		// resourceStore is static, so each new screen replaces the store that the equipment and
		// effect loaders read from.
		GameScreen.resourceStore = new ResourceStore();
		this.resourceLoader = new AnimationParser();
		this.loadSprites();
		// These objects exist before the thread starts because run and paint use updater, overlay
		// and messageBox on every tick without null checks.
		this.updater = new MessageDispatcher();
		this.messageBox = new MessageBox();
		this.screen = new RoleScreen();
		this.overlay = new OptionMenu();
		this.infoScreen = new InfoScreen();
		this.chatPanel = new ChatPanel();
		this.profileScreen = new SocialMenuController();
		// When the measured word width is below 12, the default font replaces the current one. The
		// metrics are then rebuilt from the width of one glyph and the font height plus 3 pixels.
		if (Layout.wordWidth < 12) {
			Layout.font = Font.getFont(0, 0, 0);
			Layout.wordWidth = (byte)Layout.font.stringWidth("С");
			Layout.lineHeight = (byte)(Layout.font.getHeight() + 3);
		}
		GameScreen.instance = this;
		// The loop is started before the platform check, so the notice below appears through an
		// already running loop.
		new Thread(this).start();
		final String property;
		// The comparison ignores case through toLowerCase, and a null property skips the notice.
		if ((property = System.getProperty("microedition.platform")) != null && property.toLowerCase().equals("j2me")) {
			this.messageBox.show("Теплые советы", "Уважаемые игроки, пожалуйста, используйте телефон для запуска игры.", (byte)54);
		}
	}

	public final void updateScreenSize() {
		// Full-screen mode comes from saved flag 8. It is set before measuring because it changes
		// the size that getWidth and getHeight report.
		this.setFullScreenMode(this.game.save.flags[8]);
		GameScreen.screenWidth = (short)this.getWidth();
		GameScreen.screenHeight = (short)this.getHeight();
		System.out.println(new StringBuffer(String.valueOf(GameScreen.screenWidth)).append("/ -- Размер экрана -- /").append(GameScreen.screenHeight).toString());
		this.sizeText = new StringBuffer(String.valueOf(GameScreen.screenWidth)).append("/").append(GameScreen.screenHeight).toString();
		// Example: a 128 by 160 canvas keeps sizeText "128/160" but draws at 176 by 208 with
		// largeScreen false; a 240 by 320 canvas is kept as is and sets largeScreen true.
		GameScreen.screenWidth = (short)Math.max(176, GameScreen.screenWidth);
		GameScreen.screenHeight = (short)Math.max(208, GameScreen.screenHeight);
		GameScreen.largeScreen = (GameScreen.screenHeight > 260);
		// battle.coords is dropped so coordinates computed for the old size are not reused;
		// Layout.update runs after the size fields change.
		if (this.battle != null) {
			this.battle.coords = null;
		}
		Layout.update();
	}

	public final void show() {
		this.game.getDisplay().setCurrent(this);
		// Resetting lastActiveTime stops run from treating the time away from this screen as a
		// stalled paint.
		this.lastActiveTime = System.currentTimeMillis();
	}

	public final ClanScreen getClanScreen() {
		// Each getter creates its sub-screen on first use and keeps it until the matching clear
		// method nulls the field; the next call then builds a fresh instance.
		if (this.clanScreen == null) {
			this.clanScreen = new ClanScreen();
		}
		return this.clanScreen;
	}

	public final MenuScreen getMenuScreen() {
		if (this.menuScreen == null) {
			this.menuScreen = new MenuScreen();
		}
		return this.menuScreen;
	}

	public final InfoOverlay getTipScreen() {
		// The tip overlay is rebuilt with its scroll reset whenever it is not visible, so it
		// reopens at the top; while it is visible the same instance is kept.
		if (!InfoOverlay.visible) {
			this.tipScreen = null;
			InfoOverlay.scroll = 0;
		}
		if (this.tipScreen == null) {
			this.tipScreen = new InfoOverlay();
		}
		return this.tipScreen;
	}

	public final TeamListScreen getRankingScreen() {
		if (this.rankingScreen == null) {
			this.rankingScreen = new TeamListScreen();
		}
		return this.rankingScreen;
	}

	public final RoleScreen getScreen() {
		if (this.screen == null) {
			this.screen = new RoleScreen();
		}
		return this.screen;
	}

	public final TeleportManager getTeleportManager() {
		if (this.teleportManager == null) {
			this.teleportManager = new TeleportManager();
		}
		return this.teleportManager;
	}

	public final MessageScreen getCoverScreen() {
		if (this.coverScreen == null) {
			this.coverScreen = new MessageScreen();
		}
		return this.coverScreen;
	}

	public final MailScreen getMailScreen() {
		if (this.mailScreen == null) {
			this.mailScreen = new MailScreen();
		}
		return this.mailScreen;
	}

	public final void clearTaskScreen() {
		// clearTaskScreen drops mailScreen, so the next getMailScreen builds a new mail screen.
		this.mailScreen = null;
	}

	public final OptionsMenu getDialogScreen() {
		if (this.dialogScreen == null) {
			this.dialogScreen = new OptionsMenu();
		}
		return this.dialogScreen;
	}

	public final void clearDialogScreen() {
		this.dialogScreen = null;
	}

	public final void clearTradeScreen() {
		this.tradeScreen = null;
	}

	public final TeamPanel getDungeonScreen() {
		if (this.dungeonScreen == null) {
			this.dungeonScreen = new TeamPanel();
		}
		return this.dungeonScreen;
	}

	public final void clearDungeonScreen() {
		this.dungeonScreen = null;
	}

	public final FriendListScreen getFriendListScreen() {
		if (this.friendListScreen == null) {
			this.friendListScreen = new FriendListScreen();
		}
		return this.friendListScreen;
	}

	public final void clearRankScreen() {
		// Drops friendListScreen, which states 45 and 56 both use.
		this.friendListScreen = null;
	}

	public final EquipPanel getInventoryScreen() {
		if (this.inventoryScreen == null) {
			this.inventoryScreen = new EquipPanel();
		}
		return this.inventoryScreen;
	}

	public final void clearInventoryScreen() {
		this.inventoryScreen = null;
	}

	public final SkillPanel getSkillPanel() {
		if (this.skillPanel == null) {
			this.skillPanel = new SkillPanel(0);
		}
		return this.skillPanel;
	}

	public final void clearMailScreen() {
		// Drops skillPanel; getSkillPanel rebuilds it with argument 0.
		this.skillPanel = null;
	}

	public final KeyComboCanvas getBagScreen() {
		if (this.bagScreen == null) {
			this.bagScreen = new KeyComboCanvas();
		}
		return this.bagScreen;
	}

	public final void clearBagScreen() {
		this.bagScreen = null;
	}

	public final Refresher getArenaScreen() {
		if (this.arenaScreen == null) {
			this.arenaScreen = new Refresher();
		}
		return this.arenaScreen;
	}

	public final void clearArenaScreen() {
		this.arenaScreen = null;
	}

	public final ShopMenu getShopMenu() {
		if (this.shopMenu == null) {
			this.shopMenu = new ShopMenu();
		}
		return this.shopMenu;
	}

	public final DealScreen getDealScreen() {
		if (this.dealScreen == null) {
			this.dealScreen = new DealScreen();
		}
		return this.dealScreen;
	}

	public final MasterApprenticeScreen getGuildScreen() {
		if (this.guildScreen == null) {
			this.guildScreen = new MasterApprenticeScreen();
		}
		return this.guildScreen;
	}

	public final QuizScreen getMallScreen() {
		if (this.mallScreen == null) {
			this.mallScreen = new QuizScreen();
		}
		return this.mallScreen;
	}

	public final AuctionScreen getAuctionScreen() {
		if (this.auctionScreen == null) {
			this.auctionScreen = new AuctionScreen();
		}
		return this.auctionScreen;
	}

	public final UpgradeScreen getUpgradeScreen() {
		if (this.upgradeScreen == null) {
			this.upgradeScreen = new UpgradeScreen();
		}
		return this.upgradeScreen;
	}

	public final MosaicScreen getRewardScreen() {
		if (this.rewardScreen == null) {
			this.rewardScreen = new MosaicScreen();
		}
		return this.rewardScreen;
	}

	public final RefineryScreen getCraftScreen() {
		if (this.craftScreen == null) {
			this.craftScreen = new RefineryScreen();
		}
		return this.craftScreen;
	}

	public final CardResultScreen getAchievementScreen() {
		if (this.achievementScreen == null) {
			this.achievementScreen = new CardResultScreen();
		}
		return this.achievementScreen;
	}

	public static GameScreen getInstance() {
		return GameScreen.instance;
	}

	private void loadSprites() {
		// ImageStore and Layout are set up first. The loads below then fill fixed tables from
		// paths built as prefix + index + ".d".
		ImageStore.loadAll();
		Layout.update();
		final String[] girlActions = { "/action/GIRL_STAND_", "/action/GIRL_MOVIND_", "/action/GIRL_FIRE_", "/action/GIRL_FIRE2_", "/action/GIRL_FIRE3_" };
		final String[] boyActions = { "/action/BOY_STAND_", "/action/BOY_MOVIND_", "/action/BOY_FIRE_", "/action/BOY_FIRE2_", "/action/BOY_FIRE3_" };
		// Indexed [0 girl, 1 boy][action][aspect 0 to 3]; for example, actionSprites[1][2][3]
		// comes from /action/BOY_FIRE_3.d.
		this.actionSprites = new Animation[2][5][4];
		for (int i = 0; i < 5; ++i) {
			for (int j = 0; j < 4; ++j) {
				this.actionSprites[0][i][j] = this.resourceLoader.load(new StringBuffer(String.valueOf(girlActions[i])).append(j).append(".d").toString());
			}
		}
		for (int i = 0; i < 5; ++i) {
			for (int j = 0; j < 4; ++j) {
				this.actionSprites[1][i][j] = this.resourceLoader.load(new StringBuffer(String.valueOf(boyActions[i])).append(j).append(".d").toString());
			}
		}
		final String[] girlPoses = { "/action/GIRL_SIT_", "/action/GIRL_RIDE_" };
		final String[] boyPoses = { "/action/BOY_SIT_", "/action/BOY_RIDE_" };
		// Same shape for the sit and ride poses: [gender][0 sit, 1 ride][aspect].
		this.sitSprites = new Animation[2][2][4];
		for (int i = 0; i < 2; ++i) {
			for (int j = 0; j < 4; ++j) {
				this.sitSprites[0][i][j] = this.resourceLoader.load(new StringBuffer(String.valueOf(girlPoses[i])).append(j).append(".d").toString());
			}
		}
		for (int i = 0; i < 2; ++i) {
			for (int j = 0; j < 4; ++j) {
				this.sitSprites[1][i][j] = this.resourceLoader.load(new StringBuffer(String.valueOf(boyPoses[i])).append(j).append(".d").toString());
			}
		}
		// These single animations act as templates, and readPlayer gives each character its own
		// copy.
		this.maleBodySprite = this.resourceLoader.load("/action/byM.d");
		this.femaleBodySprite = this.resourceLoader.load("/action/byP.d");
		this.levelUpSprite = this.resourceLoader.load("/action/levelup.d");
		// loadingSprite is static so it can be drawn without holding this instance.
		GameScreen.loadingSprite = this.resourceLoader.load("/action/loading_s.d");
		this.logoSprite = this.resourceLoader.load("/action/logo.d");
		this.logoImage = ImageStore.loadDrawing("/image/logo.png");
	}

	public static long getFreeMemory() {
		// Free heap in bytes; both sprite loaders compare it with 51200.
		return Runtime.getRuntime().freeMemory();
	}

	public final Animation loadEquipSprite(final int equipId, int state, final int aspect, final boolean riding, final int mountId) {
		// Riding moves the row up by 3: row 0 becomes 3 and row 1 becomes 4, except that mounts 56
		// to 60 keep row 1 at 3. Only equipId is range-checked, so callers must pass a state that
		// lands in 0..4 and an aspect in 0..3.
		if (riding) {
			state += 3;
			if (state == 4 && mountId > 55 && mountId <= 60) {
				state = 3;
			}
		}
		// equipSprites must already be allocated by loadServerAssets; an id outside its length
		// returns null.
		if (equipId < 0 || equipId >= this.equipSprites.length) {
			return null;
		}
		// Only a missing entry triggers a load. A load that failed or was refused leaves null, so
		// the next call tries again.
		if (this.equipSprites[equipId][state][aspect] == null) {
			// Small screens low on memory skip equipment sprites
			if (!GameScreen.largeScreen && GameScreen.screenWidth < GameScreen.screenHeight && getFreeMemory() < 51200L && (equipId < 55 || equipId > 60)) {
				// Equipment ids 55 to 60 are never refused, and the notice appears once; the entry
				// stays null and null is returned.
				if (!this.memoryWarned) {
					this.messageBox.show("Теплые советы", "Потому что система памяти, некоторые виды оборудования, носили игроки не будут видны Вам.", (byte)11);
					this.memoryWarned = true;
				}
			}
			else {
				try {
					byte[] bytes;
					// The file index packs row and aspect as row * 4 + aspect, so equipId 7, row
					// 3, aspect 2 reads /action/equip/7_14.d.
					if ((bytes = GameScreen.resourceStore.read(new StringBuffer("/action/equip/").append(equipId).append("_").append((state << 2) + aspect).append(".d").toString())) != null) {
						this.equipSprites[equipId][state][aspect] = AnimationParser.parse(bytes);
						final short imageId;
						// Right after parsing, the image used by frame 0 is loaded into the cache
						// from /image/equipImage/<imageIndex>.png.
						ImageStore.loadCachedImagePath(imageId = this.equipSprites[equipId][state][aspect].getFrame(0).imageIndex, new StringBuffer("/image/equipImage/").append(imageId).append(".png").toString());
					}
					else {
						// A missing file only logs the state and path; the entry stays null.
						System.out.println(new StringBuffer("state = ").append(state).append(",aspect = ").append(aspect).toString());
						System.out.println(new StringBuffer("/action/equip/").append(equipId).append("_").append((state << 2) + aspect).append(".d").toString());
					}
				}
				catch (Exception ex) {
					// Any parse or load error is logged the same way, and null is returned for
					// this call.
					System.out.println(new StringBuffer("state = ").append(state).append(",aspect = ").append(aspect).toString());
					System.out.println(new StringBuffer("/action/equip/").append(equipId).append("_").append((state << 2) + aspect).append(".d").toString());
					ex.printStackTrace();
				}
			}
		}
		return this.equipSprites[equipId][state][aspect];
	}

	public final Animation loadEffectSprite(final int effectId, final int aspect) {
		// Same caching and low-memory rule as loadEquipSprite but without the id exemption; a
		// refusal returns null at once. The file index is the aspect alone, as in
		// /action/equip/effect/3_2.d.
		if (effectId < 0 || effectId >= this.effectSprites.length) {
			return null;
		}
		if (this.effectSprites[effectId][aspect] == null) {
			if (!GameScreen.largeScreen && GameScreen.screenWidth < GameScreen.screenHeight && getFreeMemory() < 51200L) {
				if (!this.memoryWarned) {
					this.messageBox.show("Теплые советы", "Потому что система памяти, некоторые виды оборудования, носили игроки не будут видны Вам.", (byte)11);
					this.memoryWarned = true;
				}
				return null;
			}
			byte[] bytes;
			if ((bytes = GameScreen.resourceStore.read(new StringBuffer("/action/equip/effect/").append(effectId).append("_").append(aspect).append(".d").toString())) != null) {
				this.effectSprites[effectId][aspect] = AnimationParser.parse(bytes);
				final short imageId;
				ImageStore.loadCachedImagePath(imageId = this.effectSprites[effectId][aspect].getFrame(0).imageIndex, new StringBuffer("/image/equipImage/").append(imageId).append(".png").toString());
			}
		}
		return this.effectSprites[effectId][aspect];
	}

	public final void loadServerAssets(final Packet packet) {
		// The packet gives sizes before contents. The first byte is the highest equipment id, so
		// the table gets that many plus one entries of 5 rows by 4 aspects. The new table replaces
		// the old one and drops every sprite loaded before.
		this.equipSprites = new Animation[(packet.readByte() & 0xFF) + 1][5][4];
		final int equipCount = packet.readByte() & 0xFF;
		byte[] bytes = null;
		for (int i = 0; i < equipCount; ++i) {
			final int equipId = packet.readByte() & 0xFF;
			System.out.println(new StringBuffer("Обновление оборудования ID:").append(equipId).toString());
			// Each equipment id carries 20 blocks in row-major order: block j fills row j / 4 and
			// aspect j % 4, so block 13 goes to row 3, aspect 1.
			for (int j = 0; j < 20; ++j) {
				bytes = packet.readBytes();
				// Blocks are read even for ids outside the table, which keeps the packet position
				// aligned for the fields that follow.
				if (equipId < this.equipSprites.length) {
					this.equipSprites[equipId][j / 4][j % 4] = AnimationParser.parse(bytes);
				}
			}
		}
		// Effects follow the same scheme with 4 blocks per id, one per aspect.
		this.effectSprites = new Animation[(packet.readByte() & 0xFF) + 1][4];
		final int effectCount = packet.readByte() & 0xFF;
		for (int i = 0; i < effectCount; ++i) {
			final int effectId = packet.readByte() & 0xFF;
			System.out.println(new StringBuffer("Обновленные результаты ID:").append(effectId).toString());
			for (int j = 0; j < 4; ++j) {
				bytes = packet.readBytes();
				if (effectId < this.effectSprites.length) {
					this.effectSprites[effectId][j] = AnimationParser.parse(bytes);
				}
			}
		}
		// tileData is sized to match the image table, so the bounds checks below agree.
		ImageStore.tileData = new short[(ImageStore.cachedImages = new Image[(packet.readByte() & 0xFF) + 1]).length][];
		ImageStore.loadCachedImage(1, bytes);
		ImageStore.loadCachedImage(2, bytes);
		// Each photo entry is an id and a byte block; ids outside either table are read and
		// skipped.
		final int photoCount = packet.readByte() & 0xFF;
		for (int i = 0; i < photoCount; ++i) {
			final int photoId = packet.readByte() & 0xFF;
			System.out.println(new StringBuffer("Обновлен Photo ID:").append(photoId).toString());
			final byte[] photoBytes = packet.readBytes();
			if (photoId < ImageStore.cachedImages.length && photoId < ImageStore.tileData.length) {
				ImageStore.loadCachedImage(photoId, photoBytes);
			}
		}
		// Tile info is read last, after tileData has been sized above.
		readImageInfo(packet);
		// Acknowledges with message 10001, which carries the session id and the item id, each
		// narrowed to an int.
		final Packet reply;
		(reply = GameController.newPacket(10001)).writeInt((int) this.game.sessionId);
		reply.writeInt((int) this.game.itemId);
		this.game.send(reply);
	}

	private static void readImageInfo(final Packet packet) {
		// Built-in six-value entries are written first and the packet's entries afterwards, so
		// server data overrides them. These fixed writes reach index 42, so the image table sized
		// in loadServerAssets needs at least 43 slots, or an ArrayIndexOutOfBoundsException is
		// thrown.
		ImageStore.tileData[6] = new short[] { 6, 11, 74, 54, 8, 6 };
		ImageStore.tileData[8] = new short[] { 0, -5, 16, 0, 17, 20 };
		ImageStore.tileData[9] = new short[] { -1, -3, 61, 0, 16, 17 };
		ImageStore.tileData[11] = new short[] { 2, -2, 58, 0, 14, 18 };
		ImageStore.tileData[12] = new short[] { 1, -4, 38, 0, 14, 13 };
		ImageStore.tileData[14] = new short[] { -1, -3, 40, 0, 15, 14 };
		ImageStore.tileData[15] = new short[] { -3, 0, 55, 41, 17, 15 };
		ImageStore.tileData[16] = new short[] { 1, 3, 39, 64, 15, 8 };
		ImageStore.tileData[17] = new short[] { 1, -5, 0, 55, 11, 12 };
		ImageStore.tileData[19] = new short[] { 3, -1, 35, 0, 15, 13 };
		ImageStore.tileData[20] = new short[] { 1, 1, 16, 0, 13, 12 };
		ImageStore.tileData[22] = new short[] { 0, -8, 74, 0, 17, 22 };
		ImageStore.tileData[23] = new short[] { -2, -3, 97, 0, 18, 15 };
		ImageStore.tileData[25] = new short[] { -1, -6, 91, 0, 21, 16 };
		ImageStore.tileData[26] = new short[] { -4, -2, 92, 0, 20, 12 };
		ImageStore.tileData[27] = new short[] { 0, -4, 67, 0, 20, 18 };
		ImageStore.tileData[28] = new short[] { -2, 2, 64, 0, 18, 11 };
		ImageStore.tileData[33] = new short[] { 0, -5, 86, 0, 18, 21 };
		ImageStore.tileData[34] = new short[] { 0, -2, 77, 0, 17, 16 };
		ImageStore.tileData[36] = new short[] { -4, -9, 147, 0, 24, 21 };
		ImageStore.tileData[38] = new short[] { -1, 0, 69, 0, 16, 13 };
		ImageStore.tileData[39] = new short[] { 2, -7, 37, 0, 18, 19 };
		ImageStore.tileData[40] = new short[] { 4, -4, 29, 0, 14, 18 };
		ImageStore.tileData[41] = new short[] { 3, -11, 101, 0, 15, 22 };
		ImageStore.tileData[42] = new short[] { -2, -4, 104, 0, 19, 18 };
		// Each server entry is a slot byte followed by six shorts. All six are read even when the
		// slot is out of range and the entry is dropped.
		for (int count = packet.readByte() & 0xFF, index = 0; index < count; ++index) {
			final int slot = packet.readByte() & 0xFF;
			final short[] info = new short[] { packet.readShort(), packet.readShort(), packet.readShort(), packet.readShort(), packet.readShort(), packet.readShort() };
			if (slot < ImageStore.tileData.length) {
				ImageStore.tileData[slot] = info;
			}
		}
	}

	public final void applyStatusGrid(final int[][] statusGrid) {
		// The grid is stored as given. Any non-zero value in row 0 sets statusCode to 0, as with
		// {{0, 0, 3}}; an all-zero first row leaves statusCode unchanged rather than restoring 1.
		// A grid with no rows throws.
		this.statusGrid = statusGrid;
		for (int i = 0; i < this.statusGrid[0].length; ++i) {
			if (this.statusGrid[0][i] != 0) {
				this.statusCode = 0;
				return;
			}
		}
	}

	public final void requestTimeJump(final long targetId) {
		// Requires battle to exist. The selection is cleared, message 11015 is sent with the
		// target id, and awaitingReply stays true until handleTeleportResult or readStatusFlags
		// clears it.
		this.battle.clearSelection();
		final Packet packet;
		(packet = GameController.newPacket(11015)).writeLong(targetId);
		this.game.send(packet);
		BattleController.awaitingReply = true;
	}

	public final void handleTeleportResult(final Packet packet) {
		// The flag is cleared before any branch, so even an unknown result releases the screens
		// waiting on it.
		BattleController.awaitingReply = false;
		final byte result;
		switch (result = packet.readByte()) {
		case 0: {
			// On success the loading state is entered and the friend list screen is dropped, so it
			// is rebuilt the next time it opens.
			this.changeState((byte)1);
			this.friendListScreen = null;
			break;
		}
		case 1: {
			this.messageBox.show("Телепорт Failure", "Игрок не онлайн!", (byte)11);
			break;
		}
		case 2: {
			this.messageBox.show("Телепорт Failure", "Вы не тысячи километров, чтобы продолжить катушку.", (byte)11);
			break;
		}
		case 4: {
			this.messageBox.show("Телепорт Failure", "Другое в копию карты, вы не можете иметь прямой доступ.", (byte)11);
			break;
		}
		default: {
			// Codes without their own text, including 3, show the raw result value.
			this.messageBox.show("Телепорт Failure", new StringBuffer("Используйте прокрутку Failed:").append(result).toString(), (byte)11);
			break;
		}
		}
	}

	public final void readPlayerStats(final Packet packet) {
		// Fields are read in the server's order. Current HP and MP stay signed shorts, while the
		// maxima are masked to 0..65535 and the level byte to 0..255, so a level byte of -56
		// becomes 200.
		this.player.curHp = packet.readShort();
		this.player.mp = packet.readShort();
		this.player.maxHp = packet.readShort() & 0xFFFF;
		this.player.maxMp = packet.readShort() & 0xFFFF;
		this.player.exp = packet.readInt();
		this.player.maxExp = packet.readInt();
		this.player.level = (short)(packet.readByte() & 0xFF);
		this.player.hostile = packet.readBoolean();
	}

	public final void readBattleInfo(final Packet packet) {
		// A status byte of 0 means the body follows; any other value shows an error and reads
		// nothing more.
		if (packet.readByte() == 0) {
			// The login RoleScreen is released and a garbage collection requested before the map
			// session is created; an existing battle controller is reused and reset.
			this.screen = null;
			System.gc();
			if (this.battle == null) {
				this.battle = new BattleController();
			}
			this.session = null;
			this.session = new MapLoader();
			this.battle.resetBattle();
			// Every read from here on must keep this order because it mirrors the packet layout;
			// loadLook runs only once gender, job and style are known.
			this.player.hp = packet.readShort();
			this.session.mapId = packet.readShort();
			this.player.gender = packet.readByte();
			this.player.job = packet.readByte();
			this.player.style = packet.readByte();
			this.player.loadLook();
			final byte mapType = packet.readByte();
			// Map type 2 sets the PvP flag and 3 the dungeon flag; any other value leaves both
			// false.
			this.session.pvp = (mapType == 2);
			this.session.dungeon = (mapType == 3);
			this.player.curHp = packet.readShort();
			this.player.mp = packet.readShort();
			this.player.maxHp = packet.readShort() & 0xFFFF;
			this.player.maxMp = packet.readShort() & 0xFFFF;
			this.player.exp = packet.readInt();
			this.player.maxExp = packet.readInt();
			this.player.camp = packet.readByte();
			if (packet.readBoolean()) {
				// An optional partner follows when the flag is true. Its hp is the negated player
				// hp, it faces direction 4, and its timer ends the given number of seconds from
				// now, so 30 gives now plus 30000 ms.
				this.battle.selectedId2 = packet.readShort();
				(this.battle.partner = new CharacterData()).hp = (short)(-this.player.hp);
				this.battle.partner.gender = packet.readByte();
				this.battle.partner.job = packet.readByte();
				this.battle.partner.loadLook();
				this.battle.partner.direction = 4;
				this.battle.timestamp = System.currentTimeMillis() + packet.readShort() * 1000;
				this.battle.startPartnerTimer();
			}
			// Skills come last, and map data is requested only after the whole packet has been
			// read.
			this.battle.readSkills(packet);
			this.session.requestMapData();
		}
		else {
			this.messageBox.show("Ошибка", "Извините, произошла ошибка при чтении роль информации, пожалуйста, повторите попытку позже.", (byte)10);
		}
	}

	public final void readStatusFlags(final Packet packet) {
		// Four booleans fill saved flags 3 to 6 in order; this reply also clears awaitingReply.
		for (int i = 3; i < 7; ++i) {
			this.game.save.flags[i] = packet.readBoolean();
		}
		BattleController.awaitingReply = false;
	}

	public static CharacterData copyPlayer(final CharacterData source) {
		// Only position, gender, job, title, name and level are copied; id, stats and all sprite
		// fields keep their defaults in the new object.
		final CharacterData result;
		(result = new CharacterData()).tileRow = source.tileRow;
		result.tileCol = source.tileCol;
		result.gender = source.gender;
		result.job = source.job;
		result.title = source.title;
		result.name = source.name;
		result.level = source.level;
		return result;
	}

	public final CharacterData readPlayer(final Packet packet, final boolean withAppearance, final boolean skipIndex) {
		final CharacterData characterData = new CharacterData();
		// With skipIndex true only the 8-byte id is read; with false the id is followed by a short
		// read into hp. The caller must pick the variant the packet was built with, or every later
		// field is misread.
		if (skipIndex) {
			characterData.id = packet.readLong();
		}
		else {
			characterData.id = packet.readLong();
			characterData.hp = packet.readShort();
		}
		characterData.name = packet.readString();
		characterData.level = (short)(packet.readByte() & 0xFF);
		characterData.status = packet.readByte();
		// The byte is compared signed, so only values 1 to 127 mark the character as hostile.
		characterData.hostile = (packet.readByte() > 0);
		// One byte is read and discarded to stay aligned with the layout.
		packet.readByte();
		characterData.title = packet.readByte();
		characterData.teamLeader = packet.readBoolean();
		characterData.guildMember = packet.readBoolean();
		characterData.camp = packet.readByte();
		// Appearance data adds gender, job, style and unsigned HP and MP; without it these fields
		// keep their defaults.
		if (withAppearance) {
			characterData.gender = packet.readByte();
			characterData.job = packet.readByte();
			characterData.style = packet.readByte();
			characterData.loadLook();
			characterData.curHp = (packet.readShort() & 0xFFFF);
			characterData.mp = (packet.readShort() & 0xFFFF);
		}
		// Six equipment ids follow as unsigned bytes, 0 to 255.
		characterData.headId = (short)(packet.readByte() & 0xFF);
		characterData.armorId = (short)(packet.readByte() & 0xFF);
		characterData.weaponId = (short)(packet.readByte() & 0xFF);
		characterData.shoulderId = (short)(packet.readByte() & 0xFF);
		characterData.effectId = (short)(packet.readByte() & 0xFF);
		characterData.mountId = (short)(packet.readByte() & 0xFF);
		// The sprite arrays are allocated before initSprites runs.
		characterData.bodySprites = new Animation[3][4];
		characterData.headSprites = new Animation[3][4];
		characterData.armorSprites = new Animation[3][4];
		characterData.weaponSprites = new Animation[3][4];
		characterData.shoulderSprites = new Animation[3][4];
		characterData.effectSprites = new Animation[4];
		characterData.mountSprites = new Animation[3][4];
		characterData.initSprites();
		characterData.vip = packet.readBoolean();
		// Each character gets copies of the shared body and level-up templates, rewound to their
		// start; loadSprites must already have loaded those templates.
		characterData.maleBody = this.maleBodySprite.copy();
		characterData.maleBody.rewind();
		characterData.femaleBody = this.femaleBodySprite.copy();
		characterData.femaleBody.rewind();
		characterData.levelUp = this.levelUpSprite.copy();
		characterData.levelUp.rewind();
		return characterData;
	}

	public static int getScreenWidth() {
		return GameScreen.screenWidth;
	}

	public static int getScreenHeight() {
		return GameScreen.screenHeight;
	}

	public final void paint(final Graphics graphics) {
		GameScreen.painting = false;
		// painting is restored in finally: a paint that throws would otherwise stop the loop.
		try {
		// Frame timing starts here and stops after the message box, so the tip overlay and the
		// letterbox fill are not counted.
		final long currentTimeMillis = System.currentTimeMillis();
		graphics.setFont(Layout.font);
		// The clip and the black fill cover only the logical size; the end of paint fills the rest
		// of a larger real canvas.
		graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		// In-game states draw the battle view first as the background, and paint(null) is called
		// instead while the battle is not loaded.
		if (GameScreen.state >= 30) {
			if (this.battle.isLoaded()) {
				this.battle.paint(graphics);
			}
			else {
				this.battle.paint(null);
			}
		}
		switch (GameScreen.state) {
		case 1: {
			if (this.screen != null) {
				this.screen.drawMessage(this.message, graphics);
				break;
			}
			// The bar starts at one eighth of the width, spans three quarters of it and sits at
			// mid height; at 176 by 208 it starts at x 22, is 132 wide and sits at y 104. Progress
			// is drawn out of 10000.
			Draw.drawProgressBar(GameScreen.screenWidth >> 3, GameScreen.screenHeight >> 1, GameScreen.screenWidth - (GameScreen.screenWidth >> 2), this.loadProgress, 10000, graphics);
			if (this.textLines != null) {
				// Tip lines are stacked upward from one line height above the bottom edge, so
				// three lines of 16 pixels on a 208-pixel screen start at y 144.
				final int top = GameScreen.screenHeight - this.textLines.length * Layout.lineHeight - Layout.lineHeight;
				graphics.setColor(16777215);
				for (int i = 0; i < this.textLines.length; ++i) {
					graphics.drawString(this.textLines[i], 8, top + i * Layout.lineHeight, 20);
				}
			}
			// Completion is handled here rather than in run. The value is clamped, pendingState
			// becomes the state directly without changeState, and entering state 2 makes sure a
			// RoleScreen exists.
			if (this.loadProgress > 10000) {
				this.loadProgress = 10000;
				GameScreen.state = this.pendingState;
				if (GameScreen.state == 2) {
					this.getScreen();
				}
			}
			break;
		}
		case 2: {
			this.screen.drawMenu(graphics);
			break;
		}
		case 4: {
			this.screen.drawServerList(graphics);
			break;
		}
		case 5: {
			if (this.screen != null) {
				this.screen.drawRoleSelection(graphics);
				break;
			}
			break;
		}
		case 6: {
			this.screen.drawCreateRole(graphics);
			break;
		}
		case 7: {
			// The logo animation plays; once it has finished it is held on its last frame, and
			// logoDone opens the network choice.
			if (this.logoSprite != null) {
				if (this.logoSprite.isFinished()) {
					this.logoSprite.skipToEnd();
					this.logoDone = true;
				}
				this.logoSprite.drawFrameWith(GameScreen.screenWidth >> 1, (GameScreen.screenHeight >> 1) - 20, this.logoImage, graphics);
			}
			if (!this.logoDone) {
				graphics.setColor(Layout.colors[6]);
				graphics.drawString("Добро пожаловать в пространстве-времени ПР", GameScreen.screenWidth >> 1, (GameScreen.screenHeight >> 1) - 10, 17);
				break;
			}
			if (!this.networkReady) {
				graphics.setColor(Layout.colors[0]);
				graphics.drawString("Пожалуйста, настроить сеть:", GameScreen.screenWidth >> 1, (GameScreen.screenHeight >> 1) - 10, 17);
				graphics.setColor(1157375);
				graphics.drawString("CMWAP", (GameScreen.screenWidth >> 2) + 20, (GameScreen.screenHeight >> 1) - 10 + Layout.lineHeight, 20);
				graphics.drawString("CMNET", (GameScreen.screenWidth >> 2) + 20, (GameScreen.screenHeight >> 1) - 10 + (Layout.lineHeight << 1), 20);
				// The tap rectangles are built once, on the first frame that shows the choice on a
				// touch device, and match the two rows drawn above. With a line height of 16 at
				// 176 by 208, both sit at x 64 with tops at 110 and 126.
				if (this.netButtons == null && GameScreen.hasPointerEvents) {
					this.netButtons = new int[2][4];
					this.netButtons[0][0] = (GameScreen.screenWidth >> 2) + 20;
					this.netButtons[0][1] = (GameScreen.screenHeight >> 1) - 10 + Layout.lineHeight;
					this.netButtons[0][2] = Layout.font.stringWidth("CMWAP");
					this.netButtons[0][3] = Layout.lineHeight;
					this.netButtons[1][0] = (GameScreen.screenWidth >> 2) + 20;
					this.netButtons[1][1] = (GameScreen.screenHeight >> 1) - 10 + (Layout.lineHeight << 1);
					this.netButtons[1][2] = Layout.font.stringWidth("CMNET");
					this.netButtons[1][3] = Layout.lineHeight;
				}
				// The pointer sits at a quarter of the width and moves one line lower per
				// netChoice, so it follows the selected row.
				Draw.drawPointer(GameScreen.screenWidth >> 2, (GameScreen.screenHeight >> 1) - 8 + Layout.lineHeight + Layout.lineHeight * this.netChoice, graphics);
				graphics.setColor(Layout.colors[0]);
				Draw.drawWrappedText("Примечание: Проверьте с вашим мобильным телефоном доступа в Интернет в соответствии с образом, в противном случае не имеют доступа к", 8, GameScreen.screenHeight - (Layout.lineHeight << 1), GameScreen.screenWidth - 16, Layout.lineHeight << 1, graphics);
				break;
			}
			// After confirmation only the connecting text remains, while run starts the
			// connection.
			graphics.setColor(Layout.colors[6]);
			graphics.drawString("Подключено к сети ...", GameScreen.screenWidth >> 1, (GameScreen.screenHeight >> 1) + 10, 17);
			break;
		}
		case 8: {
			this.screen.drawHelp(graphics);
			break;
		}
		case 30: {
			break;
		}
		case 31:
		case 39: {
			this.infoScreen.paint(graphics);
			break;
		}
		case 32: {
			this.characterPanel.drawPanel(graphics);
			break;
		}
		case 33: {
			this.getSkillPanel().paint(graphics);
			break;
		}
		case 34: {
			this.itemScreen.drawScreen(graphics);
			break;
		}
		case 35:
		case 36: {
			this.getBagScreen().paint(graphics);
			break;
		}
		case 37: {
			this.eventScreen.drawScreen(graphics);
			break;
		}
		case 38: {
			this.chatPanel.paint(graphics);
			break;
		}
		case 40: {
			this.getCoverScreen().paint(graphics);
			break;
		}
		case 41: {
			this.getArenaScreen().paint(graphics);
			break;
		}
		case 42: {
			this.getDungeonScreen().paint(graphics);
			break;
		}
		case 43: {
			this.getShopMenu().paintMenu(graphics);
			break;
		}
		case 44: {
			this.getShopMenu().paintShop(graphics);
			break;
		}
		case 45: {
			this.getFriendListScreen().drawList(graphics);
			break;
		}
		case 46: {
			this.getDealScreen().drawTrade(graphics);
			break;
		}
		case 47: {
			this.tradeScreen.paintList(graphics);
			break;
		}
		case 48: {
			this.getInventoryScreen().paint(graphics);
			break;
		}
		case 49: {
			this.getTeleportManager().paint(graphics);
			break;
		}
		case 50: {
			this.getDealScreen().drawShop(graphics);
			break;
		}
		case 51: {
			this.getMailScreen().paint(graphics);
			break;
		}
		case 52: {
			this.getGuildScreen().paintMemberList(graphics);
			break;
		}
		case 53: {
			// The result is discarded. The call only makes sure the instance exists for
			// handleFallbackKey, while the rules page is painted here.
			this.getMallScreen();
			// The rules page paints its own background, title bar, body panel and soft keys; the
			// body panel stops above a strip as tall as the menuWord2 image plus 6 pixels.
			graphics.setColor(5995907);
			graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			final short screenWidth = GameScreen.screenWidth;
			final byte lineHeight;
			Draw.drawPanel(0, 0, screenWidth, lineHeight = Layout.lineHeight, ImageStore.menuBlank, 0, 0, ImageStore.menuBlank.getWidth(), ImageStore.menuBlank.getHeight(), graphics);
			graphics.setColor(0);
			graphics.drawString("Q & специальных задач", 5, 2, 20);
			final int top = lineHeight + 0;
			Draw.drawPanel(0, top, screenWidth, GameScreen.screenHeight - top - (ImageStore.menuWord2.getHeight() + 6), ImageStore.messageBlank, 0, 0, ImageStore.messageBlank.getWidth(), ImageStore.messageBlank.getHeight(), graphics);
			graphics.setColor(592137);
			graphics.drawString("Ответить Правило Описание", screenWidth >> 1, top + 10, 17);
			Draw.drawSoftKeys("OK", "Назад", graphics);
			// While a reply is pending, a waiting indicator is drawn over the page.
			if (BattleController.awaitingReply) {
				Draw.drawWaiting(null, graphics);
				break;
			}
			break;
		}
		case 54: {
			this.getMallScreen().paintAnswerList(graphics);
			break;
		}
		case 56: {
			this.getFriendListScreen().drawList(graphics);
			break;
		}
		case 59: {
			this.getAuctionScreen().drawMainMenu(graphics);
			break;
		}
		case 60: {
			this.getAuctionScreen().drawShelf(graphics);
			break;
		}
		case 61: {
			this.getAuctionScreen().drawCategories(graphics);
			break;
		}
		case 62: {
			this.getAuctionScreen().drawAuction(graphics);
			break;
		}
		case 63: {
			this.getGuildScreen().paintHelpMenu(graphics);
			break;
		}
		case 64: {
			this.getGuildScreen().paintHelpText(graphics);
			break;
		}
		case 65: {
			this.getRankingScreen().paint(graphics);
			break;
		}
		case 68: {
			this.getUpgradeScreen().paintScreen(graphics);
			break;
		}
		case 69: {
			this.getRewardScreen().paint(graphics);
			break;
		}
		case 70: {
			this.getMenuScreen().paint(graphics);
			break;
		}
		case 71: {
			this.getCraftScreen().paint(graphics);
			break;
		}
		case 72: {
			this.getAchievementScreen().paintFields(graphics);
			break;
		}
		case 73: {
			this.getMallScreen().paintQuestion(graphics);
			break;
		}
		case 74: {
			this.getAchievementScreen().paintEntries(graphics);
			break;
		}
		case 75: {
			this.getClanScreen().paint(graphics);
			break;
		}
		case 76: {
			// No getter exists for the warehouse screen, so while the field is unset this state
			// shows only the black background.
			if (this.warehouseScreen != null) {
				this.warehouseScreen.paint(graphics);
				break;
			}
			break;
		}
		case 78: {
			this.extraScreen.drawMenu(graphics);
			break;
		}
		default: {
			graphics.drawString(new StringBuffer(String.valueOf(GameScreen.frame)).append("--- Неизвестно Статус:").append(GameScreen.state).toString(), GameScreen.screenWidth >> 1, GameScreen.screenHeight - GameScreen.screenHeight / 3, 17);
			break;
		}
		}
		// Modal layers are drawn on top in a fixed order: dialog, option overlay, then message
		// box. They are skipped only while loading without a RoleScreen, which matches the input
		// routing in keyPressed and pointerPressed.
		if (this.screen != null || GameScreen.state != 1) {
			if (this.dialogScreen != null) {
				this.dialogScreen.paint(graphics);
			}
			this.overlay.paint(graphics);
			this.messageBox.paint(graphics);
		}
		// The red double border is drawn when frame % 7 is 2 to 6, so it is off for two ticks in
		// every seven while the counter runs down.
		if (this.shakeFrames > 0) {
			if (GameScreen.frame % 7 > 1) {
				graphics.setColor(16711680);
				graphics.drawRect(0, 0, GameScreen.screenWidth - 1, GameScreen.screenHeight - 1);
				graphics.drawRect(1, 1, GameScreen.screenWidth - 3, GameScreen.screenHeight - 3);
			}
			--this.shakeFrames;
		}
		// The end time also serves as the activity stamp that run uses to detect a stalled paint.
		this.lastActiveTime = System.currentTimeMillis();
		this.frameDuration = (short)(this.lastActiveTime - currentTimeMillis);
		this.frameTimeSum += this.frameDuration;
		++this.frameCount;
		if (InfoOverlay.visible) {
			this.getTipScreen().paint(graphics);
		}
		// Outside state 2, any part of a real canvas larger than the logical size is filled black,
		// to the right and below.
		if (2 != GameScreen.state) {
			graphics.setClip(0, 0, this.getWidth(), this.getHeight());
			graphics.setColor(0);
			graphics.fillRect(GameScreen.screenWidth, 0, this.getWidth() - GameScreen.screenWidth, GameScreen.screenHeight);
			graphics.fillRect(0, GameScreen.screenHeight, this.getWidth(), this.getHeight() - GameScreen.screenHeight);
		}
		} finally {
		GameScreen.painting = true;
		}
	}

	public final void releaseImages() {
		// Drops the logo animation and image; state 7 skips the logo drawing while logoSprite is
		// null.
		this.logoSprite = null;
		this.logoImage = null;
	}

	public final synchronized void pointerPressed(final int x, final int y) {
		// The press position is kept as the reference point for drag scrolling.
		this.touchY = y;
		// Soft key and dpad areas are turned into key presses unless the option overlay is open or
		// the battle screen is shown. They are checked before any modal layer, so a soft-key tap
		// still reaches a visible message box through keyPressed.
		if (!this.overlay.isVisible() && GameScreen.state != 30) {
			if (Draw.inRect(x, y, Layout.softKeyAreas[0][0], Layout.softKeyAreas[0][1], Layout.softKeyAreas[0][2], Layout.softKeyAreas[0][3])) {
				this.keyPressed(-6);
				return;
			}
			if (Draw.inRect(x, y, Layout.softKeyAreas[1][0], Layout.softKeyAreas[1][1], Layout.softKeyAreas[1][2], Layout.softKeyAreas[1][3])) {
				this.keyPressed(-7);
				return;
			}
			// The dpad rectangle is split at half its height. With top 100 and height 40, y 119 is
			// in the upper half and sends -1, while y 120 is in the lower half and sends -2.
			if (this.dpadRect != null && Draw.inRect(x, y, this.dpadRect[0], this.dpadRect[1], this.dpadRect[2], this.dpadRect[3] >> 1)) {
				this.keyPressed(-1);
				return;
			}
			if (this.dpadRect != null && Draw.inRect(x, y, this.dpadRect[0], this.dpadRect[1] + (this.dpadRect[3] >> 1), this.dpadRect[2], this.dpadRect[3] >> 1)) {
				this.keyPressed(-2);
				return;
			}
		}
		// Modal layers take the tap first, in the reverse of their paint order, and the screen
		// below gets nothing.
		if (this.screen != null || GameScreen.state != 1) {
			if (this.messageBox.isVisible()) {
				this.messageBox.handlePointer(x, y);
				return;
			}
			if (this.overlay.isVisible()) {
				this.overlay.pointerInMenu(x, y);
				return;
			}
			if (this.dialogScreen != null && this.dialogScreen.visible) {
				this.dialogScreen.handlePointer(x, y);
				return;
			}
		}
		switch (GameScreen.state) {
		case 2: {
			this.screen.onPointer(x, y);
			return;
		}
		case 4: {
			final RoleScreen roleScreen = this.screen;
			if (BattleController.awaitingReply) {
				return;
			}
			final GameScreen instance = GameScreen.getInstance();
			// Tapping a server row moves the selection to it, tapping the selected row confirms
			for (int i = 0; instance.netButtons != null && i < instance.netButtons.length; ++i) {
				// The server list reuses netButtons as its row rectangles. A tap is replayed as
				// one -1 or -2 key press per row of distance, so the selection logic stays in
				// serverKey. Row i must match the index that serverScroll counts in.
				if (Draw.inRect(x, y, instance.netButtons[i][0], instance.netButtons[i][1], instance.netButtons[i][2], instance.netButtons[i][3])) {
					// Example: with serverOffset 2, a tap on row 5 sends three -2 presses and a
					// tap on row 0 sends two -1 presses. Each press goes through the synchronized
					// keyPressed, whose lock this thread already holds.
					final int serverScroll = roleScreen.serverOffset;
					if (i < serverScroll) {
						for (int j = 0; j < serverScroll - i; ++j) {
							GameScreen.getInstance().keyPressed(-1);
						}
					}
					else if (i > serverScroll) {
						for (int k = 0; k < i - serverScroll; ++k) {
							GameScreen.getInstance().keyPressed(-2);
						}
					}
					else {
						// A tap on the row that is already selected sends -5.
						GameScreen.getInstance().keyPressed(-5);
					}
					return;
				}
			}
			return;
		}
		case 5: {
			this.screen.onRolePointer(x, y);
			return;
		}
		case 6: {
			this.screen.onCreatePointer(x, y);
			return;
		}
		case 7: {
			// A first tap on a network button selects it, and a tap on the already selected one
			// confirms. netButtons is built only by paint in state 7, once the logo has finished
			// and pointer events are available.
			// Taps before paint has built netButtons (during the logo) are ignored.
			if (this.netButtons == null) {
				return;
			}
			// Taps outside both rows do nothing.
			for (byte b = 0; b < 2; b++) {
				if (Draw.inRect(x, y, this.netButtons[b][0], this.netButtons[b][1], this.netButtons[b][2], this.netButtons[b][3])) {
					if (this.netChoice == b) {
						this.networkReady = true;
					}
					else {
						this.netChoice = b;
					}
					return;
				}
			}
			return;
		}
		case 30: {
			this.battle.handlePointer(x, y);
			return;
		}
		case 31:
		case 39: {
			this.infoScreen.handlePointer(x, y);
			return;
		}
		case 32: {
			this.characterPanel.handlePointer(x, y);
			return;
		}
		case 33: {
			this.getSkillPanel().pointerPressed(x, y);
			return;
		}
		case 34: {
			this.itemScreen.handlePointer(x, y);
			return;
		}
		case 35:
		case 36: {
			this.getBagScreen().handlePointer(x, y);
			return;
		}
		case 37: {
			this.eventScreen.handlePointer(x, y);
			return;
		}
		case 38: {
			this.chatPanel.handlePointer(x, y);
			return;
		}
		case 40: {
			this.getCoverScreen().onTouch(x, y);
			return;
		}
		case 41: {
			this.getArenaScreen().handlePointer(x, y);
			return;
		}
		case 42: {
			this.getDungeonScreen().onPointerPressed(x, y);
			return;
		}
		case 43: {
			this.getShopMenu().handlePointer(x, y);
			return;
		}
		case 44: {
			this.getShopMenu().handleShopPointer(x, y);
			return;
		}
		case 45: {
			this.getFriendListScreen().handleTouch(x, y);
			return;
		}
		case 46: {
			this.getDealScreen().onTouch(x, y);
			return;
		}
		case 47: {
			this.tradeScreen.handlePointer(x, y);
			return;
		}
		case 48: {
			this.getInventoryScreen().handlePointer(x, y);
			return;
		}
		case 49: {
			this.getTeleportManager().handlePointer(x, y);
			return;
		}
		case 50: {
			this.getDealScreen().onShopTouch(x, y);
			return;
		}
		case 51: {
			this.getMailScreen().handlePointer(x, y);
			return;
		}
		case 52: {
			this.getGuildScreen().handleMemberListPointer(x, y);
			return;
		}
		case 54: {
			this.getMallScreen().handleOptionTap(x, y);
			return;
		}
		case 56: {
			this.getFriendListScreen().handleClick(x, y);
			return;
		}
		case 59: {
			this.getAuctionScreen().handleMenuPointer(x, y);
			return;
		}
		case 60: {
			this.getAuctionScreen().handleShelfPointer(x, y);
			return;
		}
		case 61: {
			this.getAuctionScreen().handleCategoryPointer(x, y);
			return;
		}
		case 62: {
			this.getAuctionScreen().handlePointer(x, y);
			return;
		}
		case 63: {
			this.getGuildScreen().handleHelpPointer(x, y);
			return;
		}
		case 68: {
			this.getUpgradeScreen().onPointerPressed(x, y);
			return;
		}
		case 69: {
			this.getRewardScreen().handlePointer(x, y);
			return;
		}
		case 71: {
			this.getCraftScreen().onPointer(x, y);
			return;
		}
		case 72: {
			this.getAchievementScreen().handlePointer(x, y);
			return;
		}
		case 73: {
			this.getMallScreen().onPointerClick(x, y);
			return;
		}
		case 74: {
			this.getAchievementScreen().handleEntryTap(x, y);
			return;
		}
		case 75: {
			this.getClanScreen().onPointerPressed(x, y);
			return;
		}
		case 76: {
			if (this.warehouseScreen != null) {
				this.warehouseScreen.onPointerPressed(x, y);
				return;
			}
			// Without a warehouse screen the tap is dropped silently.
			break;
		}
		case 78: {
			this.extraScreen.handlePointer(x, y);
			return;
		}
		default: {
			// Taps in states with no handler are only logged.
			System.out.println(new StringBuffer("---------Touch Screen необработанной--------- getSystemState() = ").append(GameScreen.state).toString());
			break;
		}
		}
	}

	public final void pointerReleased(final int x, final int y) {
		// Ends key repeat and drag scrolling; pointerDragged treats a touchY of 0 as no press.
		this.lastKey = Integer.MAX_VALUE;
		this.touchY = 0;
	}

	public final void pointerDragged(final int x, final int y) {
		// Acts only on every third tick. The direction comes from the original press point, which
		// is not updated while dragging, so a finger held above it keeps sending -1 and one held
		// below keeps sending -2, the same codes as the dpad halves.
		if (GameScreen.hasPointerMotion && this.dpadRect != null && this.touchY != 0 && GameScreen.frame % 3 == 0) {
			if (y < this.touchY) {
				this.keyPressed(-1);
				return;
			}
			if (y > this.touchY) {
				this.keyPressed(-2);
			}
		}
	}

	public final synchronized void keyPressed(final int keyCode) {
		// A key during an idle warning zeroes lastActiveTime, so run clears the warning on its
		// next tick and normal painting resumes.
		if (GameScreen.idleWarning) {
			this.lastActiveTime = 0L;
			GameScreen.idleWarning = false;
		}
		try {
			// The code and time are recorded first, for run's key repeat and inactivity check,
			// even when a modal layer takes the key.
			this.lastKey = keyCode;
			this.lastKeyTime = System.currentTimeMillis();
			// Same modal order as pointerPressed; the screen under a visible modal receives
			// nothing.
			if (this.screen != null || GameScreen.state != 1) {
				if (this.messageBox.isVisible()) {
					this.messageBox.handleKey(keyCode);
					return;
				}
				if (this.overlay.isVisible()) {
					this.overlay.onKey(keyCode);
					return;
				}
				if (this.dialogScreen != null && this.dialogScreen.visible) {
					this.dialogScreen.handleKey(keyCode);
					return;
				}
			}
			switch (GameScreen.state) {
			case 1: {
				// Keys pressed during loading without a RoleScreen are logged and dropped.
				if (this.screen == null) {
					System.out.println("loading\n\nkey\n\n");
					return;
				}
				break;
			}
			case 2: {
				this.screen.onKey(keyCode);
				break;
			}
			case 4: {
				this.screen.serverKey(keyCode);
				break;
			}
			case 5: {
				if (this.screen != null) {
					this.screen.handleKey(keyCode);
					break;
				}
				break;
			}
			case 6: {
				this.screen.createKey(keyCode);
				break;
			}
			case 7: {
				// Keys are ignored while the logo plays. Afterwards, -1 and -2 flip netChoice
				// between 0 and 1, and -5 or -6 confirm it.
				if (this.logoDone) {
					if (keyCode == -1 || keyCode == -2) {
						this.netChoice = (byte)((this.netChoice + 1) % 2);
						break;
					}
					if (keyCode != -5 && keyCode != -6) {
						break;
					}
					this.networkReady = true;
					break;
				}
				break;
			}
			case 8: {
				this.screen.helpKey(keyCode);
				break;
			}
			case 30: {
				this.battle.handleKey(keyCode);
				break;
			}
			case 31: {
				this.infoScreen.handleKey(keyCode);
				break;
			}
			case 32: {
				this.characterPanel.handleCommand(keyCode);
				break;
			}
			case 33: {
				this.getSkillPanel().handleKey(keyCode);
				break;
			}
			case 34: {
				this.itemScreen.handleKey(keyCode);
				break;
			}
			case 35:
			case 36: {
				this.getBagScreen().handleKey(keyCode);
				break;
			}
			case 37: {
				this.eventScreen.handleKey(keyCode);
				break;
			}
			case 38: {
				this.chatPanel.handleKey(keyCode);
				break;
			}
			case 39: {
				this.infoScreen.handleListKey(keyCode);
				break;
			}
			case 40: {
				this.getCoverScreen().onKeyAction(keyCode);
				break;
			}
			case 41: {
				this.getArenaScreen().handleKey(keyCode);
				break;
			}
			case 42: {
				this.getDungeonScreen().onKeyPressed(keyCode);
				break;
			}
			case 43: {
				this.getShopMenu().handleKey(keyCode);
				break;
			}
			case 44: {
				this.getShopMenu().handleShopKey(keyCode);
				break;
			}
			case 45: {
				this.getFriendListScreen().handleKey(keyCode);
				break;
			}
			case 46: {
				this.getDealScreen().onKeyAction(keyCode);
				break;
			}
			case 47: {
				this.tradeScreen.handleKey(keyCode);
				break;
			}
			case 48: {
				this.getInventoryScreen().handleKey(keyCode);
				break;
			}
			case 49: {
				this.getTeleportManager().handleKey(keyCode);
				break;
			}
			case 50: {
				this.getDealScreen().onShopKey(keyCode);
				break;
			}
			case 51: {
				this.getMailScreen().handleKey(keyCode);
				break;
			}
			case 52: {
				this.getGuildScreen().handleMemberListKey(keyCode);
				break;
			}
			case 53: {
				this.getMallScreen().handleFallbackKey(keyCode);
				break;
			}
			case 54: {
				this.getMallScreen().handleCommandKey(keyCode);
				break;
			}
			case 56: {
				this.getFriendListScreen().handleCommand(keyCode);
				break;
			}
			case 59: {
				this.getAuctionScreen().handleMainMenuKey(keyCode);
				break;
			}
			case 60: {
				this.getAuctionScreen().handleCategoryKey(keyCode);
				break;
			}
			case 61: {
				this.getAuctionScreen().handleMenuKey(keyCode);
				break;
			}
			case 62: {
				this.getAuctionScreen().handleKey(keyCode);
				break;
			}
			case 63: {
				this.getGuildScreen().handleHelpKey(keyCode);
				break;
			}
			case 64: {
				this.getGuildScreen().handleHelpTextKey(keyCode);
				break;
			}
			case 65: {
				this.getRankingScreen().handleKey(keyCode);
				break;
			}
			case 68: {
				this.getUpgradeScreen().handleKeyAction(keyCode);
				break;
			}
			case 69: {
				this.getRewardScreen().handleKey(keyCode);
				break;
			}
			case 70: {
				this.getMenuScreen().handleKey(keyCode);
				break;
			}
			case 71: {
				this.getCraftScreen().onAction(keyCode);
				break;
			}
			case 72: {
				this.getAchievementScreen().handleKey(keyCode);
				break;
			}
			case 73: {
				this.getMallScreen().handleKeyCommand(keyCode);
				break;
			}
			case 74: {
				this.getAchievementScreen().handleEntryKey(keyCode);
				break;
			}
			case 75: {
				this.getClanScreen().onKey(keyCode);
				break;
			}
			case 76: {
				if (this.warehouseScreen != null) {
					this.warehouseScreen.onKeyPressed(keyCode);
					break;
				}
				break;
			}
			case 78: {
				this.extraScreen.handleKey(keyCode);
				break;
			}
			default: {
				System.out.println(new StringBuffer("keyPressed >> Неизвестный статус: ").append(GameScreen.state).toString());
				break;
			}
			}
		}
		catch (Exception ex) {
			// Exceptions from screen handlers are logged and not rethrown to the caller, which can
			// be the platform's event thread or run's key repeat.
			ex.printStackTrace();
		}
	}

	public final void keyReleased(final int keyCode) {
		this.lastKey = Integer.MAX_VALUE;
	}

	// Slow frames advance the animation every frame, fast ones every second frame
	public final int getFrameIndex() {
		// Integer division by 50 puts durations under 50 ms in case 0. At 30 ms, frame % 4 / 2
		// gives 0, 0, 1, 1 for frames 0 to 3; at 80 ms, frame % 2 gives 0, 1, 0, 1.
		switch (this.frameDuration / 50) {
		case 0: {
			return GameScreen.frame % 4 / 2;
		}
		default: {
			return GameScreen.frame % 2;
		}
		}
	}

	public final boolean isLagging() {
		// avgFrameTime is refreshed only every 10 ticks, so this answer lags by up to that many
		// frames.
		if (this.avgFrameTime > 150) {
			return true;
		}
		return false;
	}

	public final void run() {
		while (this.running) {
			final long currentTimeMillis = System.currentTimeMillis();
			// The stall check runs only while this canvas is on the display and an in-game state
			// is active. No finished paint for more than 2 s raises idleWarning, and a fresh paint
			// or a zeroed lastActiveTime lowers it.
			if (this.game.getDisplay().getCurrent() == GameScreen.instance && GameScreen.state >= 30) {
				if (this.lastActiveTime != 0L && currentTimeMillis - this.lastActiveTime > 2000L) {
					if (!GameScreen.idleWarning) {
						GameScreen.idleWarning = true;
					}
				}
				else if (GameScreen.idleWarning) {
					GameScreen.idleWarning = false;
				}
			}
			// Normally a tick waits until the previous paint has finished. An idle warning skips
			// the wait so the loop keeps running even if painting stays false.
			if (!GameScreen.idleWarning && !GameScreen.painting) {
				try {
					Thread.sleep(10L);
					continue;
				}
				catch (InterruptedException ex) {
					ex.printStackTrace();
					continue;
				}
			}
			GameScreen.frameTime = currentTimeMillis;
			try {
				// The dispatcher's budget is reset at the start of each tick, before queued
				// messages are handled.
				this.updater.resetBudget();
				// Under the lock that key and tap handling hold, so a reply is never handled between
				// a handler's send and its setting awaitingReply or storing the screen it built.
				synchronized (this) {
					this.updater.dispatchPending();
				}
				// Repeats a held direction key
				if ((GameScreen.state != 30 || this.overlay.isVisible()) && this.lastKey != Integer.MAX_VALUE && System.currentTimeMillis() - this.lastKeyTime > 250L && GameScreen.frame % 2 == 0) {
					// Only the codes -1 to -4 repeat. In state 30 the battle reads lastKey itself,
					// so repetition happens there only while the overlay is open. A held key
					// starts repeating 250 ms after the press, on even ticks.
					switch (this.lastKey) {
					case -4:
					case -3:
					case -2:
					case -1: {
						this.keyPressed(this.lastKey);
						break;
					}
					}
				}
				// While a battle controller exists, message 11027 is sent each time the frame
				// counter is a multiple of 100.
				if (GameScreen.frame % 100 == 0 && this.battle != null) {
					final Packet packet = GameController.newPacket(11027);
					this.game.send(packet);
				}
				if (GameScreen.state >= 30) {
					this.battle.update(this.lastKey);
					// After 30 minutes without input the player is told about the automatic logout
					if (!this.battle.autoOn && !this.battle.locked && this.lastKeyTime != 0L && System.currentTimeMillis() - this.lastKeyTime > 1800000L) {
						// The notice is not shown again while it is already on screen, but it
						// replaces any other visible message box. Auto mode or the locked flag
						// suppresses it.
						if (this.messageBox.isVisible()) {
							if (this.messageBox.getType() != 34) {
								this.messageBox.show(null, "30 минут, так как вы не выполнять любые операции, за счет безопасности, система автоматически выйдет из игры.", (byte)34);
							}
						}
						else {
							this.messageBox.show(null, "30 минут, так как вы не выполнять любые операции, за счет безопасности, система автоматически выйдет из игры.", (byte)34);
						}
					}
				}
				switch (GameScreen.state) {
				case 1: {
					// In fast mode the step is one tenth of the remaining distance, fixed on the
					// first tick. From 0 the step is 1000 and paint completes on the 11th tick, at
					// 11000; from 8000 the step is 200. The minimum step of 1 keeps the bar
					// moving.
					if (this.fastLoad) {
						if (this.loadStep == -1) {
							this.loadStep = (short)((10000 - this.loadProgress) / 10);
						}
						if (this.loadStep <= 0) {
							this.loadStep = 1;
						}
						this.loadProgress += this.loadStep;
						break;
					}
					// Slow mode adds 20 per tick below 5000, then only every 2nd, 4th, 8th and
					// 16th tick in the next bands, and stops at 9500. Loading therefore finishes
					// only after changeState switches to fast mode.
					if (this.loadProgress < 5000) {
						this.loadProgress += 20;
					}
					else if (this.loadProgress < 6500) {
						if (GameScreen.frame % 2 == 0) {
							this.loadProgress += 20;
						}
					}
					else if (this.loadProgress < 7500) {
						if (GameScreen.frame % 4 == 0) {
							this.loadProgress += 20;
						}
					}
					else if (this.loadProgress < 8500) {
						if (GameScreen.frame % 8 == 0) {
							this.loadProgress += 20;
						}
					}
					else if (this.loadProgress < 9500 && GameScreen.frame % 16 == 0) {
						this.loadProgress += 20;
					}
					break;
				}
				case 7: {
					// The connection is started on every tick while the choice is confirmed and no
					// exit has been requested.
					if (this.networkReady && !this.exitRequested) {
						this.game.startConnection();
						break;
					}
					break;
				}
				}
			}
			catch (Exception ex2) {
				System.out.println(new StringBuffer("----Бросив неправильно----Состояние системы:").append(GameScreen.state).toString());
				ex2.printStackTrace();
			}
			// During an idle warning no repaint is requested; only battle.paint(null) is called,
			// and only when the battle is loaded.
			if (GameScreen.idleWarning) {
				if (this.battle.isLoaded()) {
					this.battle.paint(null);
				}
			}
			else {
				this.repaint();
			}
			// The counter runs from 0 to 1000: the post-increment takes 1000 to 1001, and the
			// reset follows.
			if (GameScreen.frame++ >= 1000) {
				GameScreen.frame = 0;
			}
			// Every 10 ticks the average is computed from the frames painted since the last reset;
			// if none were painted, the old average stays.
			if (this.frameCount != 0 && GameScreen.frame % 10 == 0) {
				this.avgFrameTime = (short)(this.frameTimeSum / this.frameCount);
				this.frameCount = (this.frameTimeSum = 0);
			}
			final int delay;
			// Each tick lasts at least the larger of the last paint time and 100 ms. With a 40 ms
			// paint and 30 ms of work the thread sleeps 70 ms; if the work takes longer than that,
			// the next tick starts at once.
			if ((delay = (int)(Math.max(this.frameDuration, 100) - (System.currentTimeMillis() - currentTimeMillis))) <= 0) {
				continue;
			}
			try {
				Thread.sleep(delay);
			}
			catch (InterruptedException ex3) {
				ex3.printStackTrace();
			}
		}
	}

	public static byte getState() {
		return GameScreen.state;
	}

	public final void prepareTips() {
		// A tip is chosen by the frame counter modulo the tip count and wrapped to the width less
		// 16 pixels of margin. The bar restarts from 0 in slow mode, with the step to be
		// recomputed.
		this.textLines = Draw.wrapText(this.tips[GameScreen.frame % this.tips.length], GameScreen.screenWidth - 16, Layout.font);
		this.fastLoad = false;
		this.loadProgress = 0;
		this.loadStep = -1;
	}

	public final void changeState(final byte state) {
		// Tap areas are cleared on every call, even when the change is deferred.
		this.netButtons = null;
		this.dpadRect = null;
		// Without a RoleScreen, leaving the loading state is deferred: the target is stored, the
		// bar switches to fast mode, and paint makes the switch once the bar is full. Entering the
		// loading state prepares a new tip and a slow bar.
		if (this.screen == null) {
			if (GameScreen.state == 1 && state != 1) {
				this.pendingState = state;
				this.fastLoad = true;
				return;
			}
			if (state == 1) {
				this.prepareTips();
			}
		}
		GameScreen.state = state;
		switch (state) {
		// Entering state 2 creates the RoleScreen if it is missing.
		case 2: {
			if (this.screen == null) {
				this.screen = new RoleScreen();
				return;
			}
			break;
		}
		}
	}

	public final void readMessage(final Packet packet) {
		final byte result;
		// Only results 1 and 2 show a message; any other value is ignored.
		if ((result = packet.readByte()) == GameScreen.replyOk) {
			this.messageBox.show(null, "Звоните ГМ успешно, пожалуйста, дождитесь ответа", (byte)11);
		}
		else if (result == GameScreen.replyOffline) {
			this.messageBox.show(null, "ГМ не в сети, повторите попытку позже", (byte)11);
		}
	}

}
