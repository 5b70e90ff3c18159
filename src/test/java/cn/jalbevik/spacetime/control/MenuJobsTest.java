package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menu jobs from the world (state 30): the system menu (battle menu item 11, OptionsMenu),
 * password and name change through InputForm, shortcut keys (KeyComboCanvas), auto battle
 * (AuxiliarySettingsScreen and SkillPanel), the NPC dialogue (MessageScreen), the invitation queue
 * (MessageQueue) and the quiz (QuizScreen). Each test ends back in the world.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
	static GameScreen screen;

	@BeforeClass
	public static void enter() throws Exception {
		screen = Client.enterWorld("world.script", "play.script", "menus.script");
	}

	@After
	public void backInTheWorld() throws Exception {
		for (int i = 0; i < 5 && screen.messageBox.isVisible(); i++) {
			Client.press(-5);
		}
		Client.waitForState(30);
	}

	/** Battle menu (left soft key), '#' = its eleventh item, the system menu. */
	static void systemMenu(int key) throws InterruptedException {
		Client.press(-6);
		Client.press(35);
		Client.press(key);
	}

	static void clearReceived() {
		synchronized (Client.received) {
			Client.received.clear();
		}
	}

	/** Types into the input form's first field and fires its first command (OK / Send). */
	static void submit(int mode, String text) throws Exception {
		InputForm form = screen.game.ui;
		assertEquals((byte) mode, Client.field(form, "mode"));
		// an error line, when shown, sits above the field
		((TextField) form.get(form.size() - 1)).setString(text);
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		form.commandAction((Command) ((Vector<?>) commands.invoke(form)).elementAt(0), form);
	}

	@Test
	public void a_dialogueWithTheElder() throws Exception {
		// Hero (col 5, row 5) walks up once; the next step up meets the Elder's footprint, which
		// selects the NPC for OK.
		Client.press(-1);
		Client.press(-1);
		Client.press(-5);
		assertEquals("0000000100000000", Client.request(10101));
		Client.waitForState(40);
		Object dialogue = screen.getCoverScreen();
		assertEquals("Elder", Client.field(dialogue, "header"));
		// key 2 answers the second option (id 2); the answer goes out with the NPC id
		clearReceived();
		Client.press(50);
		assertEquals("0000000102000000", Client.request(10101));
		Client.waitForState(40);
		// reply id -1: Back closes the dialogue
		Client.press(-7);
	}

	@Test
	public void b_invitationStartsTheQuiz() throws Exception {
		// the invitation queued at connect blinks in the world; '0' shows the newest one
		Client.press(48);
		assertTrue(screen.messageBox.isVisible());
		Client.press(-5);
		assertEquals("0000004d00", Client.request(10819));
		// 20817 drops it, 20818 shows a tip, 20109 opens the quiz rules page
		Client.waitForState(53);
		assertTrue(unnamed.MessageQueue.messages.isEmpty());
		assertNull(unnamed.MessageQueue.lastMessage);
		// OK closes the tip, OK on the rules page asks for the first question
		Client.press(-5);
		clearReceived();
		Client.press(-5);
		assertEquals("00000000" + Client.str("Q1"), Client.request(10208));
		Client.waitForState(54);
		Object quiz = screen.mallScreen;
		assertEquals("Which way is north?", Client.field(quiz, "questionText"));
		// '5' uses the first help item (+10 s): 10718 [long id], its count drops on 20718 ok
		Client.press(53);
		assertEquals("00000000000001f5", Client.request(10718));
		Client.waitFor("item used", () -> (Byte) Client.field(((Object[]) Client.field(quiz, "shopItems"))[0], "count") == 0);
		// '7' has no item left: after its box the slot stays selected, OK answers nothing and '2'
		// only moves back to the answers
		clearReceived();
		Client.press(55);
		Client.press(-5);
		Client.press(-5);
		Client.press(50);
		assertFalse(Client.requestTypes().contains("10208"));
		// '2' is the right answer: attempt 1 goes out and no try is lost
		Client.press(50);
		assertEquals("00010000" + Client.str("Q1"), Client.request(10208));
		Client.waitFor("next question", () -> !(Boolean) Client.field(quiz, "waitingForReply"));
		assertEquals((byte) 3, Client.field(quiz, "remainingTries"));
		// '1' is wrong: a try is lost and the box says so; attempt 2 ends the quiz (reward page)
		Client.press(49);
		assertEquals((byte) 2, Client.field(quiz, "remainingTries"));
		assertTrue(screen.messageBox.isVisible());
		Client.press(-5);
		Client.waitForState(73);
		assertEquals(100, Client.field(quiz, "goldAmount"));
		// OK claims the selected reward: 10208 [-2, counter, session, long id]; type 4 closes the quiz
		Client.press(-5);
		assertEquals("fffe0000" + Client.str("Q1") + "0000000000000259", Client.request(10208));
		Client.waitForState(30);
		assertNull(screen.mallScreen);
		assertTrue(screen.messageBox.isVisible());
	}

	@Test
	public void c_systemMenuPkMode() throws Exception {
		systemMenu(53);
		assertTrue(screen.dialogScreen.visible);
		// a held Down moves the dialog's choice, never the player
		clearReceived();
		int row = screen.player.tileRow;
		screen.keyPressed(-2);
		Thread.sleep(1000);
		screen.keyReleased(-2);
		assertEquals(row, screen.player.tileRow);
		assertFalse(Client.requestTypes().contains("10603"));
		Client.press(-5);
		assertEquals("02", Client.request(11002));
		Client.waitFor("PK mode set", () -> screen.player.teleportTarget == 2);
		assertTrue(screen.messageBox.isVisible());
		Client.press(-5);
		Client.press(-7);
		assertNull(screen.dialogScreen);
	}

	@Test
	public void d_systemMenuDisplaySettings() throws Exception {
		systemMenu(54);
		Client.request(10820);
		// 20820 carries the chat-channel flags 3..6
		Client.waitFor("flags read", () -> screen.game.save.flags[5] && !screen.game.save.flags[6]);
		assertTrue(screen.game.save.flags[3]);
		// row 4 (team channel) toggles on and tells the server its offset from row 3
		for (int i = 0; i < 4; i++) {
			Client.press(-2);
		}
		Client.press(-5);
		assertEquals("01", Client.request(10821));
		assertTrue(screen.game.save.flags[4]);
		Client.waitFor("changed", () -> screen.messageBox.isVisible());
		Client.press(-5);
		Client.press(-7);
		assertNull(screen.dialogScreen);
	}

	@Test
	public void e_systemMenuChangePassword() throws Exception {
		systemMenu(48);
		assertTrue(screen.messageBox.isVisible());
		Client.press(-5);
		submit(12, "secret7");
		// Encryptor passes the password as it is (README: stand-ins)
		assertEquals(Client.str("secret7"), Client.request(10497));
		Client.waitFor("reply shown", () -> screen.messageBox.isVisible());
		assertFalse(unnamed.BattleController.awaitingReply);
	}

	@Test
	public void f_systemMenuRename() throws Exception {
		systemMenu(35);
		Client.press(-5);
		// a name shorter than 2 is refused on the form: nothing is sent, the form stays
		clearReceived();
		submit(13, "a");
		assertEquals((byte) 13, Client.field(screen.game.ui, "mode"));
		assertTrue((Boolean) Client.field(screen.game.ui, "messageShown"));
		assertFalse(Client.requestTypes().contains("10013"));
		submit(13, "Hero2");
		assertEquals(Client.str("Hero2"), Client.request(10013));
		Client.waitFor("renamed", () -> "Hero2".equals(screen.player.name));
	}

	@Test
	public void g_systemMenuCallGm() throws Exception {
		systemMenu(49);
		submit(7, "help");
		assertEquals(Client.str("help"), Client.request(11009));
		Client.waitFor("GM answered", () -> screen.messageBox.isVisible());
	}

	@Test
	public void h_systemMenuChangeLook() throws Exception {
		systemMenu(51);
		Client.request(11004);
		Client.waitFor("look changed", () -> screen.player.rewardFirst == 2 && screen.player.rewardSecond == 3);
	}

	@Test
	public void i_shortcutKeys() throws Exception {
		systemMenu(55);
		Client.waitForState(35);
		// OK on the first slot opens the list (10412 once); rows 2..3 hold the items
		Client.press(-5);
		Client.request(10412);
		Client.press(-2);
		Client.press(-2);
		Client.waitFor("list loaded", () -> !unnamed.BattleController.awaitingReply);
		Client.press(-5);
		assertEquals(5, screen.statusGrid[0][0]);
		// the potion's icon (9) is missing: the item 0 icon stands in
		assertNotNull(Client.field(screen.battle.grid[0][0], "icon"));
		// the second slot takes the Pony (the list's second item)
		Client.press(-4);
		Client.press(-5);
		Client.press(-2);
		Client.press(-2);
		Client.press(-4);
		Client.press(-5);
		assertEquals(1500, screen.statusGrid[0][1]);
		Client.press(-7);
		Client.waitForState(30);
		// in the world '9' shows the first row, where key 1 uses the potion as the bag does:
		// 10711 [long 5][byte 3]; 20711 heals
		screen.player.curHp = 10;
		Client.press(57);
		Client.press(49);
		assertEquals("000000000000000503", Client.request(10711));
		Client.waitFor("healed", () -> screen.player.curHp == 30);
		// key 2 rides the Pony as the bag's ride entry does: the ride bar, then 11014 [long 9001]
		Client.received.clear();
		Client.press(50);
		assertTrue(screen.battle.isOpen());
		Client.waitFor("the ride bar ran", () -> !screen.battle.isOpen());
		assertEquals("0000000000002329", Client.request(11014));
		assertFalse(Client.requestTypes().contains("10711"));
		Client.press(57);
	}

	@Test
	public void j_autoBattleWithASkill() throws Exception {
		// battle menu item 9: auto battle settings
		Client.press(-6);
		Client.press(57);
		Client.waitForState(78);
		// row 1: pick-up colour (overlay 45), third colour; row 2: HP below 50 %
		Client.press(49);
		Client.press(-5);
		Client.press(51);
		Client.press(50);
		Client.press(-5);
		Client.press(53);
		// row 5: the skill slots open the skill screen (10409)
		Client.press(53);
		Client.press(-5);
		Client.request(10409);
		Client.waitForState(33);
		Client.waitFor("skills read", () -> !unnamed.BattleController.awaitingReply);
		// skill 0 (level 3 in 20409) goes into slot 0
		Client.press(-5);
		Client.waitForState(78);
		Client.press(-6);
		// [int cooldownEnd, int hpItem 0, byte 50 %, int mpItem 0, byte 10 %, byte colour 3, byte repair 0]
		assertEquals("000000000000000032000000000a0300", Client.request(10619));
		Client.waitForState(30);
		assertTrue(screen.battle.autoOn);
		// stop it again: battle menu item 9, then "(1) stop" sends 10620; 20620's reason is shown
		Client.press(-6);
		Client.press(57);
		Client.press(49);
		Client.request(10620);
		assertFalse(screen.battle.autoOn);
		Client.waitFor("20620's reason shown",
				() -> "Auto battle stopped.".equals(Client.field(screen.battle, "caption")));
	}

	@Test
	public void k_systemMenuClock() throws Exception {
		systemMenu(56);
		assertTrue(screen.messageBox.isVisible());
		assertEquals((byte) 47, Client.field(screen.messageBox, "type"));
	}

	@Test
	public void l_skillScreenLearnAndReset() throws Exception {
		// battle menu item 10 ('0'): the skill screen (SkillPanel mode 0), filled by 10409
		Client.press(-6);
		Client.press(48);
		Client.request(10409);
		Client.waitForState(33);
		Object panel = screen.getSkillPanel();
		Client.waitFor("skills read", () -> (Integer) Client.field(panel, "learnPoints") == 2);
		// left from slot 0 is slot 1, the learnable one: OK learns it (10410 [int index])
		Client.press(-3);
		Client.press(-5);
		assertEquals("00000001", Client.request(10410));
		Client.waitFor("learned", () -> (Integer) Client.field(panel, "learnPoints") == 1);
		assertEquals((byte) 1, Client.field(screen.battle.skills[1], "count"));
		assertEquals("Strikes twice", Client.field(screen.battle.skills[1], "text"));
		// menu (left soft key), "(2)" resets the points after box 12: 10411, 20411 clears the levels
		Client.press(-6);
		Client.press(50);
		assertTrue(screen.messageBox.isVisible());
		Client.press(-5);
		Client.request(10411);
		Client.waitFor("reset", () -> (Integer) Client.field(panel, "learnPoints") == 3);
		assertEquals((byte) 0, Client.field(screen.battle.skills[1], "count"));
		Client.press(-7);
		assertNull(screen.skillPanel);
		// leaving through the menu's "(1)" quick keys drops the skill screen too
		Client.press(-6);
		Client.press(48);
		Client.waitForState(33);
		Client.waitFor("skills read", () -> !unnamed.BattleController.awaitingReply);
		Client.press(-6);
		Client.press(49);
		Client.waitForState(35);
		assertNull(screen.skillPanel);
		Client.press(-7);
	}

	@Test
	public void z_systemMenuLeave() throws Exception {
		clearReceived();
		systemMenu(52);
		assertEquals("", Client.request(3));
		// 1003 closes the session: the role list is asked for again; OK re-enters the role
		Client.request(10001);
		Client.waitForState(5);
		Client.press(-5);
		Client.request(2);
		Client.waitForState(30);
	}
}
