package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.AnimatedSprite;

/**
 * Play in the world through BattleController, one job after the other: walk, fight the
 * Wolf (die, walk as a ghost to the grave, get up), kill it with a skill, pick up a drop, the battle
 * menu's screens, navigation across a map change, teleport, auto-battle; talking, starting and
 * stopping auto-battle and leaving are in MenuJobsTest. Map 1 is 12 x 12 with a wall border; Hero starts at col 5, row 5; the Elder stands at
 * col 6, row 3 (footprint cols 5..7, rows 2..3); the Wolf (actor 50, hp 100) at col 8, row 8; a
 * dead Wolf (51) with a pickable drop at col 2, row 9. Requests are the reply type less 10000
 * (BattleController).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldJobsTest {
	static GameScreen screen;

	@BeforeClass
	public static void enter() throws Exception {
		screen = Client.enterWorld("world.script", "play.script", "items.script", "menus.script");
	}

	static AnimatedSprite wolf() {
		return (AnimatedSprite) screen.session.actors.get("50");
	}

	@Test
	public void a_walkHeldKeyStopsAtTheWall() throws Exception {
		assertEquals("Wolf", wolf().name);
		Client.press(-4);
		// 10603 [col, row, dir]: one step right
		assertEquals("060503", Client.request(10603));
		assertEquals(6, screen.player.tileCol);
		// a held key repeats until the wall at col 11
		screen.keyPressed(-4);
		Thread.sleep(2000);
		screen.keyReleased(-4);
		assertEquals(10, screen.player.tileCol);
		assertEquals("0a0503", Client.request(10603));
		// the camera follows: the 192 px wide map scrolls by 16 px on the 176 px screen
		assertEquals((short) -16, Client.field(screen.battle, "offX"));
		Client.received.clear();
		Client.press(-4);
		assertEquals(10, screen.player.tileCol);
		for (int i = 0; i < 5; i++) {
			Client.press(-3);
		}
		assertEquals(5, screen.player.tileCol);
		assertEquals(5, screen.player.tileRow);
		assertEquals((short) 0, Client.field(screen.battle, "offX"));
		assertFalse(Client.requestTypes().contains("10101"));
	}

	@Test
	public void c_attackTheWolfAndDie() throws Exception {
		// shortcut key 5 (row 1, slot 4: the built-in attack) attacks the nearest monster: 10601 [target id]
		Client.press(53);
		assertEquals("0032", Client.request(10601));
		// 20601: 30 damage on the Wolf, then the Wolf's 100 on the player; 20608 and 20613: ghost
		Client.waitFor("ghost", new Callable<Boolean>() {
			public Boolean call() {
				return screen.battle.partner != null;
			}
		});
		assertEquals(70, wolf().x);
		assertEquals(0, screen.player.curHp);
		assertEquals(4, screen.battle.partner.state);
		assertEquals(5, screen.battle.partner.tileCol);
		assertEquals(5, screen.battle.partner.tileRow);
		assertEquals(3, screen.player.tileCol);
		assertEquals(9, screen.player.tileRow);
		assertNotNull(screen.session.actors.get("-1"));
	}

	@Test
	public void d_ghostWalksToItsGraveAndGetsUp() throws Exception {
		// '#': the route to the grave (PathFinder); stepping on it plays the revive, which sends 11029
		Client.press(35);
		Client.request(11029);
		Client.waitFor("revived", new Callable<Boolean>() {
			public Boolean call() {
				return screen.battle.partner == null && screen.player.curHp == 100;
			}
		});
		assertEquals(5, screen.player.tileCol);
		assertEquals(5, screen.player.tileRow);
		assertNull(screen.session.actors.get("-1"));
	}

	@Test
	public void e_lockTheWolfAndKillItWithASkill() throws Exception {
		// battle menu item 3 lists the actors (menu type 10); its digit locks the Wolf
		Client.press(-6);
		Client.press(51);
		assertEquals(10, screen.overlay.getMenuType());
		List<Object> listed = Arrays.asList((Object[]) Client.field(screen.battle, "targets"));
		Client.press(49 + listed.indexOf(wolf()));
		assertEquals(wolf(), screen.battle.target);
		// battle menu item 1 lists the learned skills (menu type 3); OK casts Slash at the target
		Client.press(-6);
		Client.press(49);
		Client.press(-5);
		assertEquals("000032", Client.request(10602));
		// 20602: 40 damage, 20605: 5 bleed, 20609: dead
		Client.waitFor("dead", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return wolf().state == 4;
			}
		});
		assertEquals(25, wolf().x);
		assertNull(screen.battle.target);
	}

	@Test
	public void f_pickUpTheDrop() throws Exception {
		assertNotNull(Client.field(screen.session.actors.get("51"), "item"));
		for (int key : new int[] { -3, -3, -3, -2, -2, -2, -2 }) {
			Client.press(key);
		}
		assertEquals(2, screen.player.tileCol);
		assertEquals(9, screen.player.tileRow);
		// standing on a pickable drop, OK opens it: 10505 [actor id], 20715 lists its items
		Client.press(-5);
		assertEquals("0033", Client.request(10505));
		Client.waitFor("item list", new Callable<Boolean>() {
			public Boolean call() {
				return screen.overlay.isVisible();
			}
		});
		Client.press(-5);
		// 10506 [actor id, item id]; 20506 tells, 20703 removes the drop
		assertEquals("00330000000000000bb9", Client.request(10506));
		Client.waitFor("drop gone", new Callable<Boolean>() {
			public Boolean call() {
				return screen.session.actors.get("51") == null && screen.messageBox.isVisible();
			}
		});
		Client.press(-5);
	}

	@Test
	public void g_battleMenuOpensItsScreens() throws Exception {
		// item 6: the social menu (type 11); item 11 ('#'): the system menu (type 17)
		Client.press(-6);
		Client.press(54);
		assertTrue(screen.overlay.isVisible());
		assertEquals(11, screen.overlay.getMenuType());
		Client.press(-7);
		Client.press(-6);
		Client.press(35);
		assertEquals(17, screen.overlay.getMenuType());
		Client.press(-7);
		assertFalse(screen.overlay.isVisible());
		// item 8: sit down, 10494 [state 3]; 20494 sets the pose
		Client.press(-6);
		Client.press(56);
		assertEquals("03", Client.request(10494));
		Client.waitFor("sitting", new Callable<Boolean>() {
			public Boolean call() {
				return screen.player.state == 3;
			}
		});
	}

	@Test
	public void i_navigateToAnNpcOnAnotherMap() throws Exception {
		// item 7: navigation (TeleportManager, state 49) lists the maps (10122), then the NPCs (10203)
		Client.press(-6);
		Client.press(55);
		Client.waitForState(49);
		Client.request(10122);
		Thread.sleep(200);
		Client.press(-5);
		assertEquals("0001", Client.request(10203));
		Thread.sleep(200);
		// OK on the Elder: 10206 [page, map, id]; it is on map 2, so the route asks for the exit
		Client.press(-5);
		assertEquals("0100010001", Client.request(10206));
		assertEquals("0002", Client.request(10202));
		// the walk to the exit at col 10, row 10, then 10205 passes it; 20403 loads map 2
		assertEquals("0002", Client.request(10205));
		Client.waitFor("map 2 and the route's end", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return screen.session.mapId == 2 && GameScreen.state == 30 && screen.player.tileCol == 4
						&& screen.player.tileRow == 4 && Client.field(screen.battle, "path") == null;
			}
		});
	}

	@Test
	public void j_teleportToAMap() throws Exception {
		Client.press(-6);
		Client.press(55);
		Client.waitForState(49);
		Thread.sleep(300);
		// left soft key on the first map: 10207 [map 1]; 20207, then 20403 puts Hero at col 2, row 2
		Client.received.clear();
		Client.press(-6);
		assertEquals("0001", Client.request(10207));
		Client.request(10103);
		Client.waitForState(30);
		assertEquals(1, screen.session.mapId);
		assertEquals(2, screen.player.tileCol);
		assertEquals(2, screen.player.tileRow);
	}

	@Test
	public void k_navigateToAMonster() throws Exception {
		// navigation: the first map's NPCs, right: its monsters (10204); OK on the Wolf asks where it
		// is (10508 [page 2, map, template]); 20508 starts the walk to col 8, row 7 on this map
		Client.press(-6);
		Client.press(55);
		Client.waitForState(49);
		Thread.sleep(300);
		Client.press(-5);
		Client.request(10203);
		Thread.sleep(200);
		Client.press(-4);
		Client.request(10204);
		Thread.sleep(200);
		Client.press(-5);
		assertEquals("0200010007", Client.request(10508));
		Client.waitForState(30);
		Client.waitFor("next to the Wolf, route over", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return screen.player.tileCol == 8 && screen.player.tileRow == 7 && Client.field(screen.battle, "path") == null;
			}
		});
	}

	@Test
	public void y_autoBattleFightsTheNearestMonster() throws Exception {
		// map 1 is loaded again, with its Wolf: auto-battle attacks it by itself
		Client.received.clear();
		Client.press(-6);
		Client.press(57);
		Client.waitForState(78);
		Client.press(-6);
		assertEquals("0032", Client.request(10601));
		// the Wolf's answer kills the player, which ends auto-battle
		Client.waitFor("auto-battle over", new Callable<Boolean>() {
			public Boolean call() {
				return !screen.battle.autoOn && screen.battle.partner != null;
			}
		});
	}
}
