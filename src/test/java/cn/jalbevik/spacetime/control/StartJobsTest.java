package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start path through the menus, as a new user takes it, against stubs/start-menus.script:
 * notices, help and settings, registration, refused server lines, a line that cannot be
 * reached (network fault, back to the network choice), login, role creation and deletion, and
 * entering a role. Each test leads into the next.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartJobsTest {
	static GameScreen screen;
	static GameLogic game;

	@BeforeClass
	public static void start() throws Exception {
		screen = Client.start("start-menus.script");
		game = screen.game;
	}

	/** Confirms the network choice once the logo has played; the other choice with toggle. */
	static void chooseNetwork(boolean toggle) throws Exception {
		for (int i = 0; i < 100 && !screen.logoDone; i++) {
			Thread.sleep(100);
		}
		assertTrue(screen.logoDone);
		if (toggle) {
			Client.press(-2);
		}
		Client.press(-5);
		Client.waitForState(2);
		waitForBox();
	}

	static void waitForBox() throws InterruptedException {
		for (int i = 0; i < 100 && !screen.messageBox.isVisible(); i++) {
			Thread.sleep(50);
		}
		assertTrue(screen.messageBox.isVisible());
	}

	/** Fills the InputForm's fields in order and fires its OK command as the host would. */
	static void submitForm(String... values) throws Exception {
		InputForm form = game.ui;
		for (int i = 0; i < 40 && game.getDisplay().getCurrent() != form; i++) {
			Thread.sleep(50);
		}
		assertSame(form, game.getDisplay().getCurrent());
		for (int i = 0; i < values.length; i++) {
			((TextField) form.get(i)).setString(values[i]);
		}
		Field ok = InputForm.class.getDeclaredField("okCommand");
		ok.setAccessible(true);
		form.commandAction((Command) ok.get(null), form);
		for (int i = 0; i < 40 && game.getDisplay().getCurrent() != screen; i++) {
			Thread.sleep(50);
		}
		assertSame(screen, game.getDisplay().getCurrent());
	}

	/** A tap while the logo plays is ignored; then both notices are shown in turn, and OK on the one with a link opens the link. */
	@Test
	public void a_noticesAndTheirLink() throws Exception {
		screen.pointerPressed(0, 0);
		assertFalse(screen.networkReady);
		chooseNetwork(false);
		assertEquals(31, screen.messageBox.getType());
		Client.press(-5);
		assertTrue(screen.messageBox.isVisible());
		assertEquals(32, screen.messageBox.getType());
		ByteArrayOutputStream seen = Client.capture();
		try {
			Client.press(-5);
			for (int i = 0; i < 40 && !seen.toString().contains("http://127.0.0.1/news"); i++) {
				Thread.sleep(50);
			}
		} finally {
			Client.release();
		}
		assertTrue(seen.toString(), seen.toString().contains("http://127.0.0.1/news"));
		assertFalse(screen.messageBox.isVisible());
		assertEquals(2, GameScreen.state);
	}

	/** Main menu: help (state 8) and back; settings toggle save.flags (nick 0, sound 7). */
	@Test
	public void b_helpAndSettings() throws Exception {
		Client.press(-1);
		Client.press(-1);
		Client.press(-1);
		Client.press(-5);
		assertEquals(8, GameScreen.state);
		Client.press(-7);
		assertEquals(2, GameScreen.state);
		boolean nick = game.save.flags[0];
		boolean sound = game.save.flags[7];
		Client.press(-2);
		Client.press(-5);
		Client.press(-5);
		assertEquals(!nick, game.save.flags[0]);
		Client.press(-2);
		Client.press(-2);
		Client.press(-2);
		Client.press(-5);
		assertEquals(!sound, game.save.flags[7]);
		Client.press(-7);
		assertEquals(2, GameScreen.state);
	}

	/** Error codes of 2504 and 2502 (from the server, as its reader hands them on) show their boxes. */
	@Test
	public void bb_errorCodesShowTheirBoxes() throws Exception {
		Field f = cn.jalbevik.mgup.client.MGUPMidlet.class.getDeclaredField("connection");
		f.setAccessible(true);
		cn.jalbevik.mgup.client.ServerConnection connection = (cn.jalbevik.mgup.client.ServerConnection) f
				.get(GameLogic.getMidlet());
		// 2504 9002: wrong password → box 4 → OK reopens the login form; Back returns to the menu
		connection.dispatch(new cn.jalbevik.mgup.client.Packet(2504, new byte[] { 0, 0, 0x23, 0x2a }));
		assertTrue(screen.messageBox.isVisible());
		assertEquals(4, screen.messageBox.getType());
		Client.press(-5);
		for (int i = 0; i < 40 && game.getDisplay().getCurrent() != game.ui; i++) {
			Thread.sleep(50);
		}
		assertSame(game.ui, game.getDisplay().getCurrent());
		assertEquals("\u0412\u043e\u0439\u0442\u0438", game.ui.getTitle());
		Field back = InputForm.class.getDeclaredField("backCommand");
		back.setAccessible(true);
		game.ui.commandAction((Command) back.get(null), game.ui);
		assertEquals(2, GameScreen.state);
		// 2502 9007: name not accepted → box 3; Back returns to the menu
		connection.dispatch(new cn.jalbevik.mgup.client.Packet(2502, new byte[] { 0, 0, 0x23, 0x2f }));
		assertTrue(screen.messageBox.isVisible());
		assertEquals(3, screen.messageBox.getType());
		Client.press(-7);
		assertFalse(screen.messageBox.isVisible());
		assertEquals(2, GameScreen.state);
	}

	/** Register (row 2, InputForm mode 1) → 2002; 2502 9006 logs in → 2004 → the line list. */
	@Test
	public void c_registerThenLogin() throws Exception {
		Client.press(-1);
		Client.press(-1);
		Client.press(-1);
		Client.press(-5);
		submitForm("alice", "pw123");
		String body = Client.str("alice") + Client.str("pw123") + Client.str("1000");
		assertEquals(body, Client.request(2002));
		assertEquals(body, Client.request(2004));
		Client.waitForState(4);
		assertEquals("000000000000000100", Client.request(2008));
		assertEquals(4, screen.shopItems.length);
	}

	/** A full line and a closed line are refused with a box; nothing is sent. */
	@Test
	public void d_refusedLines() throws Exception {
		Client.press(-5);
		assertEquals(11, screen.messageBox.getType());
		Client.press(-5);
		Client.press(-2);
		Client.press(-5);
		assertEquals(11, screen.messageBox.getType());
		Client.press(-5);
		assertFalse(screen.messageBox.isVisible());
		assertEquals(4, GameScreen.state);
		assertFalse(Client.requestTypes().contains("2014"));
	}

	/** A line that cannot be reached shows "Network Fault" once; OK goes back to the network choice. */
	@Test
	public void e_networkFaultBackToNetworkChoice() throws Exception {
		Client.press(-2);
		Client.press(-2);
		Client.press(-5);
		assertEquals("0000000000000004", Client.request(2014));
		waitForBox();
		assertEquals(1, screen.messageBox.getType());
		Client.press(-5);
		assertFalse(screen.messageBox.isVisible());
		assertEquals(7, GameScreen.state);
		int handshakes = Client.requestTypes().lastIndexOf("2001");
		chooseNetwork(true);
		assertTrue(Client.requestTypes().lastIndexOf("2001") > handshakes);
		// the notices again: skip both
		Client.press(-7);
		Client.press(-7);
		assertFalse(screen.messageBox.isVisible());
	}

	/** Log in (row 1, InputForm mode 2, saved account, second area) → 2004 → pick a line → roles. */
	@Test
	public void f_loginPickLineRoleList() throws Exception {
		Client.press(-2);
		Client.press(-5);
		assertEquals("alice", ((TextField) game.ui.get(0)).getString());
		((ChoiceGroup) game.ui.get(2)).setSelectedIndex(1, true);
		int logins = Client.requestTypes().lastIndexOf("2004");
		submitForm();
		Client.waitForState(4);
		assertTrue(Client.requestTypes().lastIndexOf("2004") > logins);
		// area two, network CMNET
		assertEquals("000000000000000201", Client.request(2008));
		Client.press(-2);
		Client.press(-2);
		Client.press(-5);
		assertEquals("0000000000000003", Client.request(2014));
		assertEquals("000000000000022b", Client.request(1));
		Client.waitForState(5);
	}

	/** Role creation in the free slot: gender, job, name (InputForm mode 3) → 10002 → 20002. */
	@Test
	public void g_createRole() throws Exception {
		Client.press(-4);
		Client.press(-5);
		assertEquals(6, GameScreen.state);
		Client.press(-4);
		Client.press(-2);
		Client.press(-4);
		Client.press(-2);
		Client.press(-5);
		submitForm("Nova");
		assertEquals("Nova", screen.screen.playerName);
		Client.press(-6);
		assertEquals(Client.str("555") + "00000002" + "01" + "01" + Client.str("Nova"), Client.request(10002));
		Client.waitForState(5);
	}

	/** '#' on the new role, confirm (box 8) → 10003 → 20003 frees its slot. */
	@Test
	public void h_deleteRole() throws Exception {
		Client.press(35);
		assertEquals(8, screen.messageBox.getType());
		Client.press(-5);
		assertEquals(Client.str("555") + "00000000000003ea", Client.request(10003));
		Thread.sleep(300);
		// the slot is empty again: OK opens role creation
		Client.press(-5);
		assertEquals(6, GameScreen.state);
		Client.press(-7);
		assertEquals(5, GameScreen.state);
	}

	/** Choosing the role sends 2 and enters the world. */
	@Test
	public void i_enterRole() throws Exception {
		Client.press(-3);
		Client.press(-5);
		assertEquals("00000000000003e9", Client.request(2));
		Client.waitForState(30);
		assertNotNull(screen.player);
		assertEquals("Hero", screen.player.name);
	}
}
