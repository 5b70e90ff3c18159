package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.BattleController;
import unnamed.TeamPanel;

/**
 * Social jobs: each test starts in the world, reaches its screen through the battle menu
 * (left soft key) as a user does, and checks the request the stand-in got (stubs/social.script
 * answers it) and what the screen shows of the reply.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialJobsTest {
	static GameScreen s;

	@BeforeClass
	public static void enter() throws Exception {
		s = Client.enterWorld("world.script", "items.script", "menus.script", "social.script");
		Client.request(10103);
	}

	// ---------------------------------------------------------------- helpers

	/** Closes boxes and menus and goes back to the world. */
	static void world() throws Exception {
		for (int i = 0; i < 8 && (s.messageBox.isVisible() || s.overlay.isVisible()); i++) {
			Client.press(s.messageBox.isVisible() ? -5 : -7);
		}
		for (int i = 0; i < 4 && GameScreen.state != 30; i++) {
			Client.press(-7);
		}
		Client.waitForState(30);
	}

	/** Battle menu, item 6 (social), then the given 0-based item. */
	static void social(int item) throws Exception {
		world();
		Client.press(-6);
		Client.press('6');
		Client.press('1' + item);
	}

	/** Text of the message box on screen (waits for one). */
	static String box() throws Exception {
		for (int i = 0; i < 100 && !s.messageBox.isVisible(); i++) {
			Thread.sleep(50);
		}
		assertTrue("no message box", s.messageBox.isVisible());
		StringBuffer b = new StringBuffer();
		for (String l : (String[]) Client.field(s.messageBox, "items")) {
			b.append(b.length() > 0 ? " " : "").append(l);
		}
		return b.toString();
	}

	/** Fills text field FIELD of the input form and fires its command CMD, as the host does. */
	static void form(String field, String text, String cmd) throws Exception {
		InputForm f = s.game.ui;
		if (field != null) {
			((TextField) Client.field(f, field)).setString(text);
		}
		f.commandAction((Command) Client.field(InputForm.class, cmd), f);
		Thread.sleep(150);
	}

	/** Waits until the stand-in has received N packets of TYPE; returns the last body. */
	static String request(int type, int n) throws Exception {
		Client.waitFor(n + " x " + type, () -> count(type) >= n);
		return Client.request(type);
	}

	static int count(int type) {
		int n = 0;
		for (String t : Client.requestTypes()) {
			if (t.equals(String.valueOf(type))) {
				n++;
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- chat

	static String tab(int i) throws Exception {
		StringBuffer b = new StringBuffer();
		for (Object r : (java.util.Vector<?>) ((java.util.Vector[]) Client.field(s.chatPanel, "tabMessages"))[i]) {
			b.append(Client.field(r, "text")).append('|');
		}
		return b.toString();
	}

	/** Battle menu item 2 opens the chat (state 38); Left/Right then pick tab N (its newest line). */
	static void chat(int n) throws Exception {
		world();
		Client.press(-6);
		Client.press('2');
		Client.waitForState(38);
		Client.press(-4);
		while ((Integer) Client.field(s.chatPanel, "currentTab") != n) {
			Client.press(-4);
		}
	}

	/** Chat on the world, local, team and gang channels through the chat form (InputForm mode 8). */
	@Test
	public void a1_chatOnEveryChannel() throws Exception {
		chat(0);
		Client.press('0'); // tab 0 (all): the form opens on the world channel
		form("secondaryInputField", "hello", "sendCommand");
		assertEquals(Client.str("hello"), request(10815, 1));
		// The reply brings one line on every channel.
		Client.waitFor("lines on every tab", () -> tab(5).contains("notice") && tab(2).contains("psst"));
		assertTrue(tab(0), tab(0).contains("[Hero]:hello"));
		assertTrue(tab(3), tab(3).contains("[Friend]:team up"));
		assertTrue(tab(4), tab(4).contains("[Friend]:gang news"));
		Client.press(-4); // tab 1, local
		Client.press('0');
		form("secondaryInputField", "near", "sendCommand");
		assertEquals(Client.str("near"), request(10803, 1));
		Client.waitFor("local reply", () -> tab(1).contains("[Buddy]:"));
		Client.press(-4);
		Client.press(-4); // tab 3, team
		Client.press('0');
		form("secondaryInputField", "team?", "sendCommand");
		assertEquals(Client.str("team?"), request(10804, 1));
		assertTrue(box().contains("\u043a\u043e\u043c\u0430\u043d\u0434\u0435")); // "not in a team"
		chat(4);
		Client.press('0');
		form("secondaryInputField", "gang?", "sendCommand");
		assertEquals(Client.str("gang?"), request(10806, 1));
		assertTrue(box().contains("\u0431\u0430\u043d\u0434\u0443")); // "not in a gang"
	}

	/** Whisper to the sender of the selected line, quick speech and blocking, from the chat tabs. */
	@Test
	public void a2_whisperQuickSpeechBlock() throws Exception {
		chat(2); // the whisper tab: the newest line, Friend's, is selected
		Client.press('0');
		form("secondaryInputField", "hi", "sendCommand");
		assertEquals("00000000000007d2" + Client.str("hi"), request(10801, 1));
		Client.waitFor("whisper reply", () -> tab(2).contains("got it"));
		// Quick speech on the team tab: line menu item 7, then the first template.
		Client.press(-4); // tab 3
		Client.press(-5);
		Client.press('7');
		Client.press('1');
		String quick = request(10804, 2);
		assertTrue(quick, quick.length() > 6 && !quick.equals(Client.str("team?")));
		assertTrue(tab(3).contains("[Hero]:"));
		// Block the selected whisperer: line menu item 8.
		chat(2);
		Client.press(-5);
		Client.press('8');
		assertEquals("00000000000007d2", request(10422, 1));
		assertTrue(box().contains("\u0447\u0435\u0440\u043d\u044b\u0439 \u0441\u043f\u0438\u0441\u043e\u043a")); // black list
	}

	// ---------------------------------------------------------------- friends

	static String friends() throws Exception {
		StringBuffer b = new StringBuffer();
		Object[] list = (Object[]) Client.field(s.getFriendListScreen(), "friends");
		for (int i = 0; list != null && i < list.length; i++) {
			b.append(list[i] == null ? null : Client.field(list[i], "playerName")).append('|');
		}
		return b.toString();
	}

	/** Social menu item 4 asks for the friend list (10424) and shows it (state 45). */
	@Test
	public void b1_friendList() throws Exception {
		int before = count(10424);
		social(3);
		Client.waitForState(45);
		assertEquals("", request(10424, before + 1));
		Client.waitFor("friend list", () -> friends().equals("Friend|Buddy|"));
	}

	/** The friend menu: whisper, team and gang invites, teleport and mail for the online friend. */
	@Test
	public void b2_friendWhisperInviteTeleportMail() throws Exception {
		social(3);
		Client.waitFor("friend list", () -> friends().equals("Friend|Buddy|"));
		int whispers = count(10801);
		Client.press(-5);
		Client.press('2');
		form("secondaryInputField", "yo", "sendCommand");
		assertEquals("00000000000007d2" + Client.str("yo"), request(10801, whispers + 1));
		Client.press(-5);
		Client.press('3');
		assertEquals("00000000000007d2", request(10426, 1));
		assertTrue(box().startsWith("\u0423\u0441\u043f\u0435\u0448\u043d\u044b\u0439 \u0437\u0430\u043f\u0440\u043e\u0441")); // request sent
		Client.waitFor("joined caption", () -> String.valueOf(Client.field(s.battle, "caption")).startsWith("\u3010Friend\u3011")); // 20428: Friend joined
		Client.press(-5);
		Client.press(-5);
		Client.press('4');
		assertEquals("00000000000007d2", request(10464, 1));
		assertEquals("Gang invitation sent to Friend", box());
		Client.press(-5);
		Client.press(-5);
		Client.press('9');
		assertEquals("00000000000007d2", request(11015, 1));
		assertEquals("\u0418\u0433\u0440\u043e\u043a \u043d\u0435 \u043e\u043d\u043b\u0430\u0439\u043d!", box()); // not online
		Client.press(-5);
		Client.press(-5);
		Client.press('5');
		Client.waitForState(51);
		assertEquals("Friend", Client.field(s.getMailScreen(), "recipient"));
		assertEquals(2002L, Client.field(s.getMailScreen(), "replyId"));
	}

	/** Delete the second friend (10421); the reply takes it off the list, and the menu opens on the row left. */
	@Test
	public void b3_friendDelete() throws Exception {
		social(3);
		Client.waitFor("friend list", () -> friends().equals("Friend|Buddy|"));
		Client.press(-2);
		Client.press(-5);
		Client.press('6');
		assertEquals("00000000000007d3", request(10421, 1));
		Client.waitFor("Buddy deleted", () -> friends().equals("Friend|"));
		assertEquals("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0440\u043e\u043b\u044c \u0443\u0441\u043f\u0435\u0448\u043d\u043e\u0439", box()); // deleted
		Client.press(-5);
		Client.press(-6);
		assertTrue(s.overlay.isVisible());
	}

	/** Add the sender of a chat line as a friend (10417). */
	@Test
	public void b4_friendAdd() throws Exception {
		chat(1); // Buddy's line is the newest
		Client.press(-5);
		Client.press('5');
		assertEquals("01" + Client.str("Buddy"), request(10417, 1));
		assertEquals("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0434\u0440\u0443\u0433\u0443 \u0443\u0441\u043f\u0435\u0445\u0430", box());
	}

	// ---------------------------------------------------------------- mail

	static String inbox() throws Exception {
		StringBuffer b = new StringBuffer();
		Object[] list = (Object[]) Client.field(s.getMailScreen(), "mails");
		for (int i = 0; list != null && i < list.length; i++) {
			b.append(list[i] == null ? null : Client.field(list[i], "title")).append('|');
		}
		return b.toString();
	}

	/** Social menu item 8 (mail), then "inbox": 10810, the list in state 51; read the first mail (10812). */
	@Test
	public void c1_mailInboxRead() throws Exception {
		social(7);
		Client.press('2');
		Client.waitForState(51);
		assertEquals("", request(10810, 1));
		Client.waitFor("inbox", () -> inbox().equals("Gift|Hello|"));
		Client.press(-5);
		assertEquals("00000000000001f5", request(10812, 1));
		Client.waitFor("mail read", () -> Client.field(s.getMailScreen(), "mail") != null && !BattleController.awaitingReply);
		assertEquals("Here is a gift", s.getMailScreen().body);
		assertEquals(100L, s.getMailScreen().gold);
		assertEquals("Potion", Client.field(s.getMailScreen().items[0], "text"));
		// the second letter has no gold: none of the first letter's is shown or can be taken out
		Client.press(-7);
		Client.press(-2);
		Client.press(-5);
		assertEquals("00000000000001f6", request(10812, 2));
		Client.waitFor("second mail", () -> "Hi".equals(s.getMailScreen().body) && !BattleController.awaitingReply);
		assertEquals(0L, s.getMailScreen().gold);
		Client.press(-7);
		Client.press(-5);
		assertEquals("00000000000001f5", request(10812, 3));
		Client.waitFor("first mail", () -> "Here is a gift".equals(s.getMailScreen().body) && !BattleController.awaitingReply);
	}

	/** Take the gold out of the open mail (10811 kind 0), then delete it (10813). */
	@Test
	public void c2_mailTakeGoldDelete() throws Exception {
		Client.press(-5);
		Client.press('2');
		assertEquals("00000000000001f5" + "00" + "0000000000000064", request(10811, 1));
		assertEquals("\u0422\u044f\u043d \u0426\u0437\u044f \u0434\u0435\u043d\u0435\u0433 \u0443\u0441\u043f\u0435\u0448\u043d\u043e\u0439", box()); // gold taken
		assertEquals(0L, s.getMailScreen().gold);
		Client.press(-5);
		Client.press(-5);
		Client.press('3');
		assertEquals("00000000000001f5", request(10813, 1));
		assertEquals("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u043f\u0438\u0441\u044c\u043c\u043e \u0443\u0441\u043f\u0435\u0445\u0430", box()); // deleted
		assertEquals("null|Hello|", inbox());
	}

	/** Write to another player by name with gold and an attachment from the bag, edit the text, then send (10808 mode 1). */
	@Test
	public void c3_mailComposeSend() throws Exception {
		social(7);
		Client.press('1');
		Client.press('3'); // "other": the letter form (InputForm mode 6)
		InputForm f = s.game.ui;
		((TextField) Client.field(f, "inputField")).setString("Buddy");
		((TextField) Client.field(f, "secondaryInputField")).setString("Hi");
		((TextField) Client.field(f, "contentField")).setString("Text");
		form(null, null, "okCommand");
		Client.waitForState(51);
		Client.press(-5); // the gold slot asks for an amount
		Client.press('5');
		Client.press('0');
		Client.press(-5);
		assertEquals(50L, s.getMailScreen().gold);
		Client.press(-4);
		Client.press(-5); // an attachment slot opens the bag (ItemScreen mode 5)
		Client.waitForState(34);
		Client.waitFor("bag", () -> !BattleController.awaitingReply);
		Client.press(-5); // the worn sword is refused
		assertTrue(box().length() > 0);
		Client.press(-5);
		Client.press(-4);
		Client.press(-5); // the cap goes into the first attachment slot
		Client.waitForState(51);
		assertEquals("Leather Cap", Client.field(s.getMailScreen().items[0], "text"));
		String cap = String.format("%016x%08x", Client.field(s.getMailScreen().items[0], "id"), Client.field(s.getMailScreen().items[0], "count"));
		Client.press(-6);
		Client.press('2'); // edit the text: the letter form again, the typed name kept
		form("contentField", "Text", "okCommand");
		Client.waitForState(51);
		Client.press(-6);
		Client.press('1');
		assertEquals("01" + Client.str("Buddy") + "00" + Client.str("Hi") + Client.str("Text") + "01" + "0000000000000032" + "01" + cap,
				request(10808, 1));
		Client.waitForState(30);
		assertTrue(box().startsWith("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u043f\u0438\u0441\u044c\u043c\u043e \u0443\u0441\u043f\u0435\u0445")); // sent
	}

	/** Mail menu "write", "friends": the recipient picker (10424, state 56) fills the letter form; the letter goes by id (10808 mode 0). */
	@Test
	public void c4_mailRecipientPicker() throws Exception {
		int lists = count(10424);
		social(7);
		Client.press('1');
		Client.press('1');
		Client.waitForState(56);
		request(10424, lists + 1);
		Client.waitFor("friend list", () -> friends().equals("Friend|Buddy|"));
		Client.press(-5);
		Client.waitForState(30);
		assertEquals(false, s.profileScreen.refreshNeeded); // the friend list shows "Menu" again
		((TextField) Client.field(s.game.ui, "contentField")).setString("Hello friend");
		form(null, null, "okCommand");
		Client.waitForState(51);
		Client.press(-6);
		Client.press('1');
		String subject = (String) ((TextField) Client.field(s.game.ui, "secondaryInputField")).getString();
		assertEquals("00" + "00000000000007d2" + "00" + Client.str(subject) + Client.str("Hello friend") + "00", request(10808, 2));
	}

	/** Mail menu "write", "gang": the member list picks the recipient. */
	@Test
	public void c5_mailGangPicker() throws Exception {
		int lists = count(10469);
		social(7);
		Client.press('1');
		Client.press('2');
		Client.waitForState(75);
		request(10469, lists + 1);
		Client.waitFor("members", () -> rows().equals("Hero|Friend|Buddy|"));
		Client.press(-2);
		Client.press(-2);
		Client.press(-5);
		Client.waitForState(30);
		assertEquals("Buddy", ((TextField) Client.field(s.game.ui, "inputField")).getString());
		form(null, null, "backCommand");
	}

	// ---------------------------------------------------------------- team

	static String roster() throws Exception {
		StringBuffer b = new StringBuffer();
		for (int i = 0; s.teamRoster != null && i < s.teamRoster.length; i++) {
			b.append(Client.field(s.teamRoster[i], "host")).append(Client.field(s.teamRoster[i], "online").equals(Boolean.TRUE) ? "*" : "").append('|');
		}
		return b.toString();
	}

	/** Social menu item 3 asks for the team (10430); the roster shows the player first, as captain. */
	static void team() throws Exception {
		int before = count(10430);
		social(2);
		Client.waitForState(42);
		assertEquals("", request(10430, before + 1));
		Client.waitFor("roster", () -> !BattleController.awaitingReply && roster().equals("Hero*|Friend|Buddy|"));
	}

	/** Roster, then the shared pack (10439) and handing its first item to Friend (10440). */
	@Test
	public void d1_teamRosterSharedPack() throws Exception {
		team();
		TeamPanel panel = s.getDungeonScreen();
		for (int i = 0; i < 3; i++) {
			Client.press(-2); // past the last row onto the buttons
		}
		Client.press(-2);
		Client.press(-4); // the pack button (shown with loot mode 2)
		Client.press(-5);
		assertEquals("", request(10439, 1));
		Client.waitFor("pack", () -> Client.field(panel, "items") != null && !BattleController.awaitingReply);
		assertEquals("Axe", Client.field(((Object[]) Client.field(panel, "items"))[0], "name"));
		Client.press(-5); // the captain picks a member
		Client.press(-2);
		Client.press(-6);
		assertEquals("0000000000001b59" + "00000000000007d2", request(10440, 1));
		Client.waitFor("handed out", () -> ((Object[]) Client.field(panel, "items")).length == 1);
		assertTrue(box().length() > 0);
	}

	/** Loot mode (10442) from the first button. */
	@Test
	public void d2_teamLootMode() throws Exception {
		team();
		for (int i = 0; i < 3; i++) {
			Client.press(-2);
		}
		Client.press(-5); // button 1: loot mode 1
		assertEquals("01", request(10442, 1));
		Client.waitFor("mode 1", () -> Client.field(s.getDungeonScreen(), "clanRank").equals(1));
		assertTrue(box().length() > 0);
	}

	/** Member menu on Friend: make captain (10431), then kick Buddy (10436). */
	@Test
	public void d3_teamCaptainKick() throws Exception {
		team();
		Client.press(-2);
		Client.press(-6);
		Client.press('3');
		assertEquals("00000000000007d2", request(10431, 1));
		Client.waitFor("new captain", () -> roster().equals("Hero|Friend*|Buddy|"));
		world();
		team();
		Client.press(-2);
		Client.press(-2);
		Client.press(-6);
		Client.press('6');
		assertEquals("00000000000007d3", request(10436, 1));
		Client.waitFor("kicked", () -> roster().equals("Hero*|Friend|"));
	}

	/** Leave the team (10433); the server then offers the open teams (20104, state 65); join one (10457). */
	@Test
	public void d4_teamLeaveOpenTeamsJoin() throws Exception {
		team();
		Client.press(-6);
		Client.press('5');
		assertEquals("", request(10433, 1));
		Client.waitForState(65);
		Object[] teams = (Object[]) Client.field(s.getRankingScreen(), "teams");
		assertEquals("Wolfpack", Client.field(teams[1], "name"));
		assertTrue(box().length() > 0); // the "left" notice
		Client.press(-5);
		Client.press(-2);
		Client.press(-5);
		assertEquals("0000000000000bba", request(10457, 1));
		assertTrue(box().startsWith("\u041f\u0440\u0438\u043c\u0435\u043d\u0438\u0442\u044c")); // applied
	}

	// ---------------------------------------------------------------- gang

	static String rows() throws Exception {
		StringBuffer b = new StringBuffer();
		Object[] list = (Object[]) Client.field(s.getClanScreen(), "members");
		for (int i = 0; list != null && i < list.length; i++) {
			b.append(list[i] == null ? null : Client.field(list[i], "title")).append('|');
		}
		return b.toString();
	}

	/** Social menu item 5 asks for the gang state (10471), which shows the gang menu; open item N. */
	static void gang(int item) throws Exception {
		int before = count(10471);
		social(4);
		request(10471, before + 1);
		Client.waitFor("gang menu", () -> s.overlay.isVisible() && !BattleController.awaitingReply);
		Client.press('1' + item);
	}

	/** Contribute gold: the amount dialog sends 10478 {1, long}; the reply's text is shown. */
	@Test
	public void e1_gangContribute() throws Exception {
		gang(0);
		Client.waitForState(75);
		Client.press(-5);
		// on the untouched field Up and Down change nothing and OK only shows the reminder
		unnamed.NumberInputDialog dialog = (unnamed.NumberInputDialog) Client.field(s.getClanScreen(), "popup");
		dialog.handleKey(-1);
		dialog.handleKey(-2);
		Client.press(-5);
		assertTrue(box().startsWith("Пожалуйста, введите цифры!"));
		Client.press(-5);
		assertTrue(dialog.isVisible());
		assertEquals(0, count(10478));
		Client.press('1');
		Client.press('0');
		Client.press('0');
		Client.press(-5);
		assertEquals("01" + "0000000000000064", request(10478, 1));
		assertEquals("Thank you for the donation.", box()); // items.script answers 10478
	}

	/** Gang list (10461), a gang's description (10462), join (10463) and search (10480). */
	@Test
	public void e2_gangListJoinSearch() throws Exception {
		gang(1);
		Client.waitForState(75);
		assertEquals("01", request(10461, 1));
		Client.waitFor("gang list", () -> rows().equals("Red|Blue|"));
		Client.press(-5);
		Client.press('1');
		assertEquals("0000000000000321", request(10462, 1));
		Client.waitFor("description", () -> "A friendly gang".equals(Client.field(((Object[]) Client.field(s.getClanScreen(), "members"))[0], "iconPath")));
		Client.press(-7); // close the description
		Client.press(-5);
		Client.press('2');
		assertEquals("0000000000000321", request(10463, 1));
		assertTrue(box().startsWith("\u041f\u0440\u0438\u043c\u0435\u043d\u0435\u043d\u0438\u0435")); // application sent
		Client.press(-5);
		Client.press(-5);
		Client.press('3');
		form("inputField", "Green", "okCommand");
		assertEquals(Client.str("Green"), request(10480, 1));
		Client.waitFor("found", () -> rows().equals("Green|"));
	}

	/** Members (10469), then leave the gang from the member menu: confirm, 10468; the server then shows the clan points. */
	@Test
	public void e3_gangMembersLeaveClanPoints() throws Exception {
		int lists = count(10469);
		gang(2);
		Client.waitForState(75);
		assertEquals("01", request(10469, lists + 1));
		Client.waitFor("members", () -> rows().equals("Hero|Friend|Buddy|"));
		Client.press(-5);
		Client.press('7');
		assertTrue(box().length() > 0); // "leave the gang?"
		Client.press(-5);
		assertEquals("00000000000003e9", request(10468, 1));
		assertTrue(box().length() > 0); // "you left the gang"
		// 21031 pushed after the leave opens the clan points (type 8) in state 75.
		Client.waitForState(75);
		Client.waitFor("clan points", () -> rows().equals("1|2|"));
		assertEquals("Red Clan", Client.field(s.getClanScreen(), "clanName"));
		Client.press(-5); // close the notice
		Client.press('#'); // next page
		assertEquals("02", request(11031, 1));
		Client.waitFor("page 2", () -> rows().equals("1|2|1|2|"));
	}

	/**
	 * Manage (member rows, 10469): appoint Friend vice (10465), kick Buddy (10467), mass mail (10473),
	 * remove the vice (10466), hand over the lead (10472), edit the description (10462, 10474).
	 */
	@Test
	public void e4_gangManage() throws Exception {
		int lists = count(10469);
		gang(3);
		Client.waitForState(75);
		assertEquals("01", request(10469, lists + 1));
		Client.waitFor("members", () -> rows().equals("Hero|Friend|Buddy|"));
		Client.press(-2);
		Client.press(-5);
		Client.press('1');
		assertEquals("00000000000007d2", request(10465, 1));
		assertTrue(box().length() > 0);
		Client.press(-5);
		assertEquals("Заместитель 帮主", Client.field(((Object[]) Client.field(s.getClanScreen(), "members"))[1], "summary"));
		Client.press(-2);
		Client.press(-5);
		Client.press('3');
		assertEquals("00000000000007d3", request(10467, 1));
		assertTrue(box().length() > 0);
		Client.press(-5);
		assertEquals("Hero|Friend|null|", rows());
		Client.press(-5);
		Client.press('4');
		form("inputField", "Meet at noon", "okCommand");
		assertEquals(Client.str("Meet at noon"), request(10473, 1));
		Client.press(-1); // Friend again
		Client.press(-5);
		Client.press('2');
		assertEquals("00000000000007d2", request(10466, 1));
		assertTrue(box().length() > 0);
		Client.press(-5);
		assertEquals("Bangzhong", Client.field(((Object[]) Client.field(s.getClanScreen(), "members"))[1], "summary"));
		Client.press(-5);
		Client.press('5');
		assertEquals("00000000000007d2", request(10472, 1));
		assertTrue(box().length() > 0);
		Client.press(-5);
		assertEquals("Bangzhu", Client.field(((Object[]) Client.field(s.getClanScreen(), "members"))[1], "summary"));
		assertEquals("Bangzhong", Client.field(((Object[]) Client.field(s.getClanScreen(), "members"))[0], "summary"));
		Client.press(-5);
		Client.press('6'); // edit the description: 10462 {0}, then the form holds the current text
		Client.waitFor("2 x 10462", () -> count(10462) >= 2);
		assertEquals("0000000000000000", Client.request(10462));
		Client.waitFor("description form", () -> "A friendly gang".equals(((TextField) Client.field(s.game.ui, "inputField")).getString()));
		form("inputField", "Best gang", "okCommand");
		assertEquals(Client.str("Best gang"), request(10474, 1));
	}

	/** Election: the menu sends 10475, the candidates show; a vote (10470) updates the count. */
	@Test
	public void e5_gangElection() throws Exception {
		gang(4);
		Client.waitForState(75);
		assertEquals("", request(10475, 1));
		Client.waitFor("candidates", () -> rows().equals("Friend|Buddy|"));
		Client.press(-5);
		assertEquals("00000000000007d2", request(10470, 1));
		assertTrue(box().length() > 0);
		assertEquals("4", Client.field(((Object[]) Client.field(s.getClanScreen(), "members"))[0], "description"));
	}

	/** Gang menu item 6: the create form (InputForm mode 9) sends 10459 {name, description}; the reply is shown. */
	@Test
	public void e6_gangCreate() throws Exception {
		gang(5);
		InputForm f = s.game.ui;
		((TextField) Client.field(f, "inputField")).setString("Owls");
		((TextField) Client.field(f, "secondaryInputField")).setString("Night hunters");
		form(null, null, "okCommand");
		assertEquals(Client.str("Owls") + Client.str("Night hunters"), request(10459, 1));
		assertTrue(box().startsWith("\u041f\u043e\u0437\u0434\u0440\u0430\u0432\u043b\u044f\u0435\u043c")); // created
	}

	// ---------------------------------------------------------------- master and apprentice, pairs

	static String mentors() throws Exception {
		StringBuffer b = new StringBuffer();
		Object[] list = (Object[]) Client.field(s.getGuildScreen(), "entries");
		for (int i = 0; list != null && i < list.length; i++) {
			b.append(Client.field(list[i], "title")).append('|');
		}
		return b.toString();
	}

	/** Relations, "mentorship" (10446, state 52): help topics (63/64), leave the master (10449), expel the bottom apprentice (10450) and open the one left; ask the master to let go. */
	@Test
	public void f1_masterApprentice() throws Exception {
		social(0);
		Client.press('2');
		Client.waitForState(52);
		assertEquals("", request(10446, 1));
		Client.waitFor("mentors", () -> mentors().equals("Sensei|Pupil|Kid|"));
		Client.press(-5);
		Client.press('6'); // help
		Client.waitForState(63);
		Client.press(-5);
		Client.waitForState(64);
		assertTrue(((String[]) Client.field(s.getGuildScreen(), "wrappedHelpText")).length > 1);
		Client.press(-7);
		Client.press(-7);
		Client.waitForState(52);
		Client.press(-5);
		Client.press('5'); // forced leave
		assertEquals("00", request(10449, 1));
		Client.waitFor("master gone", () -> mentors().equals("Pupil|Kid|"));
		assertTrue(box().length() > 0);
		Client.press(-5);
		Client.press(-2);
		Client.press(-5);
		Client.press('4'); // expel Kid, the bottom row
		assertEquals("0000000000000fa3", request(10450, 1));
		Client.waitFor("apprentice gone", () -> mentors().equals("Pupil|"));
		Client.press(-5);
		Client.press(-5);
		Client.press('1'); // the cursor is on Pupil now: open him
		assertEquals("0000000000000fa2", request(10443, 1));
		// Ask the master to let go (item 4): the screen closes, and a fresh one, with no list, takes the reply.
		social(0);
		Client.press('2');
		Client.waitFor("mentors", () -> mentors().equals("Sensei|Pupil|Kid|"));
		ByteArrayOutputStream seen = Client.capture();
		try {
			Client.press(-5);
			Client.press('4');
			assertEquals("01", request(10449, 2));
			Client.waitForState(30);
			assertEquals("\u0418\u0437 \u043e\u0441\u043d\u043e\u0432\u043d\u043e\u0433\u043e \u0443\u0441\u043f\u0435\u0445\u0430", box()); // left
			Thread.sleep(200);
		} finally {
			Client.release();
		}
		assertFalse(seen.toString(), seen.toString().contains("\u0411\u0440\u043e\u0441\u0438\u0432")); // the game loop's "thrown" line
	}

	/** From the friend menu: apply to Friend as master (10447) and take Friend as apprentice (10448). */
	@Test
	public void f2_applyToMasterTakeApprentice() throws Exception {
		social(3);
		Client.waitFor("friend list", () -> friends().equals("Friend|Buddy|"));
		Client.press(-5);
		Client.press('7');
		assertEquals("00000000000007d2", request(10447, 1));
		assertEquals("\u0423\u0441\u043f\u0435\u0448\u043d\u043e\u0435 \u043f\u0440\u0438\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u0434\u043b\u044f \u0443\u0447\u0435\u043d\u0438\u043a\u0430", box());
		social(3);
		Client.waitFor("friend list", () -> friends().equals("Friend|Buddy|"));
		Client.press(-5);
		Client.press('8');
		assertEquals("00000000000007d2", request(10448, 1));
		assertEquals("\u0423\u0441\u043f\u0435\u0445 \u043f\u0440\u0438\u043c\u0435\u043d\u0435\u043d\u0438\u044f Shoutu", box());
	}

	static String players() throws Exception {
		StringBuffer b = new StringBuffer();
		Object[] list = (Object[]) Client.field(s.tradeScreen, "entries");
		for (int i = 0; list != null && i < list.length; i++) {
			b.append(Client.field(list[i], "name")).append('|');
		}
		return b.toString();
	}

	/** Relations, "pairs" (10215, PlayerListPanel mode 4); its menu views the player (10443, state 48). */
	@Test
	public void f3_pairsViewPlayer() throws Exception {
		int views = count(10443);
		social(0);
		Client.press('1');
		Client.waitForState(47);
		assertEquals("", request(10215, 1));
		Client.waitFor("pairs", () -> players().equals("Friend|"));
		Client.press(-5);
		Client.press('1');
		assertEquals("00000000000007d2", request(10443, views + 1));
		Client.waitForState(48);
		// info is set before its fields are read: wait for the name
		Client.waitFor("player shown", () -> Client.field(s.getInventoryScreen(), "info") != null
				&& "Friend".equals(Client.field(Client.field(s.getInventoryScreen(), "info"), "name")));
	}

	// ---------------------------------------------------------------- player lists

	/** Enemies (10483): Eye in the sky after the confirmation (10485), then delete (10484). */
	@Test
	public void g1_enemies() throws Exception {
		social(5);
		Client.waitForState(47);
		assertEquals("", request(10483, 1));
		Client.waitFor("enemies", () -> players().equals("Rogue|"));
		Client.press(-5);
		Client.press('1');
		assertTrue(box().length() > 0); // "send the eye?"
		Client.press(-5);
		assertEquals("0000000000001389", request(10485, 1));
		assertEquals("\u0423\u0441\u043f\u0435\u0448\u043d\u043e\u0435 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u0435 \u0433\u043b\u0430\u0437\u0430 \u0432 \u043d\u0435\u0431\u043e!", box());
		Client.press(-5);
		Client.press(-5);
		Client.press('3');
		assertEquals("0000000000001389", request(10484, 1));
		Client.waitFor("deleted", () -> players().equals(""));
	}

	/** Black list (10425): remove an entry (10423), then complain to a GM (InputForm mode 7, 11009). */
	@Test
	public void g2_blacklistCallGm() throws Exception {
		social(6);
		Client.waitForState(47);
		assertEquals("", request(10425, 1));
		Client.waitFor("black list", () -> players().equals("Spammer|"));
		Client.press(-5);
		Client.press('2');
		assertEquals("000000000000138a", request(10423, 1));
		Client.waitFor("removed", () -> players().equals(""));
		assertTrue(box().length() > 0);
		Client.press(-5);
		Client.press(-5);
		Client.press('3');
		form("inputField", "spam in chat", "sendCommand");
		assertEquals(Client.str("spam in chat"), request(11009, 1));
		assertTrue(box().startsWith("\u0417\u0432\u043e\u043d\u0438\u0442\u0435 \u0413\u041c \u0443\u0441\u043f\u0435\u0448\u043d\u043e")); // GM called (menus.script)
	}

	/** Nearby (mode 0, built from the map: Buddy, shown by the stand-in after his local line): add him as a friend, invite him to the team. */
	@Test
	public void g3_nearby() throws Exception {
		int adds = count(10417), invites = count(10426);
		social(1);
		Client.waitForState(47);
		assertTrue(players(), players().contains("Buddy|"));
		while (!"Buddy".equals(Client.field(((Object[]) Client.field(s.tradeScreen, "entries"))[(Integer) Client.field(s.tradeScreen, "selectedIndex")], "name"))) {
			Client.press(-2);
		}
		Client.press(-5);
		Client.press('3');
		assertEquals("01" + Client.str("Buddy"), request(10417, adds + 1));
		assertTrue(box().length() > 0);
		Client.press(-5);
		Client.press(-5);
		Client.press('4');
		assertEquals("00000000000007d3", request(10426, invites + 1));
	}
}
