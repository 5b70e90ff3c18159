package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.BattleController;

/**
 * Items and commerce, each job from the world as a player reaches it: the bag, own
 * equipment, attribute points and the gang storage from the battle menu; another player's
 * equipment from the friend list and the trade from the nearby list; the shop, mall, warehouse,
 * auction, punch, mosaic, refine and prepaid card from the Elder's options. Replies come from
 * stubs/items.script. Every job starts and ends in the world (state 30).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemJobsTest {
	static GameScreen screen;

	@BeforeClass
	public static void enter() throws Exception {
		// play.script: the Elder's page with the commerce options; social.script: the friend list
		screen = Client.enterWorld("world.script", "play.script", "social.script", "items.script");
	}

	/** Each job starts in the world with nothing pending and no box up. */
	@Before
	public void inTheWorld() throws Exception {
		Client.waitForState(30);
		Client.waitFor("idle in the world, box: " + java.util.Arrays.toString((String[]) Client.field(screen.messageBox, "messageLines")),
				new Callable<Boolean>() {
					public Boolean call() {
						return !BattleController.awaitingReply && !screen.messageBox.isVisible()
								&& !screen.overlay.isVisible();
					}
				});
	}

	static void waitIdle() throws Exception {
		Client.waitFor("the reply arrived", new Callable<Boolean>() {
			public Boolean call() {
				return !BattleController.awaitingReply && !screen.messageBox.isVisible();
			}
		});
	}

	/** The battle menu's entry n (1-based), chosen with the arrow keys. */
	static void battleMenu(int n) throws Exception {
		Client.press(-6);
		for (int i = 0; i < 15; i++) {
			Client.press(-1);
		}
		for (int i = 1; i < n; i++) {
			Client.press(-2);
		}
		Client.press(-5);
	}

	static Object[] bag() throws Exception {
		return (Object[]) Client.field(screen.itemScreen, "items");
	}

	static Object cell(int i) throws Exception {
		return bag()[i];
	}

	static void openBag() throws Exception {
		Client.received.clear();
		battleMenu(4);
		Client.waitForState(34);
		assertEquals("00", Client.request(10709));
		Client.waitFor("the bag is filled", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return bag() != null && !BattleController.awaitingReply;
			}
		});
	}

	/**
	 * Talks to the Elder (col 6, row 3) and picks a commerce option (the page's third to tenth):
	 * 0 shop, 1 warehouse, 2 auction, 3 punch, 4 mosaic, 5 refine, 6 prepaid card, 7 mall. The choice
	 * sends 10101 [int npc][byte 11 + n][str].
	 */
	static void talk(int option) throws Exception {
		if (screen.player.tileRow != 4) {
			Client.press(-4);
			Client.press(-1);
			Client.press(-1);
		}
		Client.received.clear();
		Client.press(-5);
		Client.waitForState(40);
		waitIdle();
		if (option < 7) {
			Client.press(51 + option);
		} else {
			// keys 1..9 pick the first nine options; the tenth is reached with Down
			for (int i = 0; i < option + 2; i++) {
				Client.press(-2);
			}
			Client.press(-5);
		}
		assertEquals("00000001" + Integer.toHexString(0x10b + option).substring(1) + "000000", Client.request(10101));
	}

	static void leave() throws Exception {
		waitIdle();
		Client.press(-7);
		Client.waitForState(30);
	}

	@Test
	public void a_bagListsItemsAndDetails() throws Exception {
		openBag();
		// 20709: gold, 4 equipment, 2 usable, 2 plain items
		assertEquals(1234, ((Integer) Client.field(screen.itemScreen, "gold")).intValue());
		assertEquals(8, bag().length);
		assertEquals("Iron Sword", Client.field(cell(0), "text"));
		assertEquals("Hay", Client.field(cell(7), "text"));
		// '*' on equipment asks for its details: 10717 [long id] -> 20717 text
		Client.press(42);
		assertEquals("0000000000000065", Client.request(10717));
		waitIdle();
		assertEquals("Iron Sword: attack 10-14, durability 50/50", Client.field(cell(0), "text"));
		leave();
	}

	@Test
	public void b_bagUsesAPotion() throws Exception {
		openBag();
		screen.player.curHp = 50;
		for (int i = 0; i < 4; i++) {
			Client.press(-4);
		}
		// a usable item: (1) discard (2) use (3) quick key; use sends 10711 [long id][byte 3]
		Client.press(-5);
		Client.press(50);
		assertEquals("00000000000000c903", Client.request(10711));
		waitIdle();
		// 20711 type 0, action 3: +20 hp, one potion less
		assertEquals(70, screen.player.curHp);
		assertEquals(4, ((Byte) Client.field(cell(4), "count")).intValue());
		leave();
	}

	@Test
	public void c_bagEquipUnequipAndDiscard() throws Exception {
		openBag();
		screen.player.weaponId = 3;
		// the worn sword: (1) unequip -> 10711 [id][2]; its menu also asks for the stat preview (10710);
		// 20711 action 2: not worn any more, weapon look 0
		Client.press(-5);
		assertEquals("0000000000000065", Client.request(10710));
		Client.press(49);
		assertEquals("000000000000006502", Client.request(10711));
		waitIdle();
		assertEquals(Boolean.FALSE, Client.field(cell(0), "equipped"));
		assertEquals(0, screen.player.weaponId);
		// the cap: (2) equip -> 10711 [id][1]; 20711 action 1: worn, head look 7
		Client.press(-4);
		Client.press(-5);
		Client.press(50);
		assertEquals("000000000000006601", Client.request(10711));
		waitIdle();
		assertEquals(Boolean.TRUE, Client.field(cell(1), "equipped"));
		assertEquals(7, screen.player.headId);
		leave();
		openBag();
		// the cap (unworn again in the fresh list): (1) discard asks first (box 13); OK sends
		// 10711 [id][0]; 20711 action 0 empties the cell
		Client.press(-4);
		Client.press(-5);
		Client.press(49);
		assertTrue(screen.messageBox.isVisible());
		Client.press(-6);
		assertEquals("000000000000006600", Client.request(10711));
		waitIdle();
		assertNull(cell(1));
		leave();
	}

	@Test
	public void ca_bagUnbindScrollPicksATarget() throws Exception {
		openBag();
		// the scroll: (2) use -> 10711 [id][3]; the answer spends it and opens the target picker
		// (20725 type 0 -> bag mode 8, which asks its list with 10709 [8])
		for (int i = 0; i < 5; i++) {
			Client.press(-4);
		}
		Client.received.clear();
		Client.press(-5);
		Client.press(50);
		assertEquals("00000000000000ca03", Client.request(10711));
		assertEquals("08", Client.request(10709));
		Client.waitFor("the picker's list", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((Byte) Client.field(screen.itemScreen, "mode")).intValue() == 8 && bag() != null
						&& !BattleController.awaitingReply;
			}
		});
		// OK on the sword: 10725 [long scroll][long sword]; 20725 type 1, sub 0 frees its cell
		Client.press(-5);
		assertEquals("00000000000000ca0000000000000065", Client.request(10725));
		Client.waitFor("the target is unbound", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return cell(0) == null;
			}
		});
		leave();
	}

	@Test
	public void d_bagFeedsAndRidesAMount() throws Exception {
		openBag();
		// the brown horse (not ridden): (1) feed -> 11018 [id]; 21018 lists the fodder (box 49);
		// the choice sends 10499 [horse][fodder] and 20499 takes one hay
		Client.press(-4);
		Client.press(-4);
		Client.press(-5);
		Client.press(49);
		assertEquals("0000000000000067", Client.request(11018));
		Client.waitFor("the fodder list", new Callable<Boolean>() {
			public Boolean call() {
				return screen.messageBox.isVisible();
			}
		});
		Client.press(-5);
		assertEquals("0000000000000067000000000000012e", Client.request(10499));
		Client.waitFor("one hay eaten", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((Byte) Client.field(cell(7), "count")).intValue() == 2;
			}
		});
		waitIdle();
		// (3) ride: a 3 s bar in the world, then 11014 [id]; 21014 shows its text
		Client.press(-5);
		Client.press(51);
		leave();
		assertEquals("0000000000000067", Client.request(11014));
		Client.waitFor("the ride reply", new Callable<Boolean>() {
			public Boolean call() {
				return screen.messageBox.isVisible();
			}
		});
		Client.press(-5);
	}

	@Test
	public void e_equipmentSwapsTheHead() throws Exception {
		Client.received.clear();
		battleMenu(12);
		Client.waitForState(37);
		assertEquals("", Client.request(10413));
		Client.waitFor("the worn items", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// the list is filled from its last cell down, counting itemCount to 0
				return Client.field(screen.eventScreen, "items") != null
						&& ((Number) Client.field(screen.eventScreen, "itemCount")).intValue() == 0;
			}
		});
		// OK on the first slot (head, type 2) lists what fits: 10414 [2]
		Client.press(-5);
		assertEquals("02", Client.request(10414));
		waitIdle();
		// the second entry is the cap: 10415 [2][id]; 20415 ok, code 2: head look 7, then 10413 again
		Client.received.clear();
		Client.press(-4);
		Client.press(-5);
		assertEquals("020000000000000066", Client.request(10415));
		Client.request(10413);
		assertEquals(7, screen.player.headId);
		waitIdle();
		Client.press(-7);
		Client.waitForState(30);
		assertNull(screen.eventScreen);
	}

	@Test
	public void f_attributePointsAreSpent() throws Exception {
		battleMenu(13);
		Client.waitForState(32);
		Client.request(10407);
		waitIdle();
		assertEquals(5, ((Integer) Client.field(screen.characterPanel, "pointsLeft")).intValue());
		// two points on strength, confirm: 10408 [n=1][attr 0][short 2]
		Client.press(-4);
		Client.press(-4);
		Client.press(-5);
		assertEquals("01000002", Client.request(10408));
		waitIdle();
		// 20408: new max hp and the stats again, 3 points left, strength 12
		assertEquals(130, screen.player.maxHp);
		assertEquals(3, ((Integer) Client.field(screen.characterPanel, "pointsLeft")).intValue());
		assertEquals(12, ((Integer) Client.field(screen.characterPanel, "strength")).intValue());
		Client.press(-7);
		Client.waitForState(30);
	}

	@Test
	public void g_gangStorageDiscardsAnItem() throws Exception {
		battleMenu(14);
		Client.waitForState(76);
		Client.request(10477);
		waitIdle();
		Object[] items = (Object[]) Client.field(screen.warehouseScreen, "items");
		assertEquals("Gang Banner", Client.field(items[0], "description"));
		// role 1 (leader): (1) buy (2) donate (3) discard -> 10482 [id]; 20482 removes it
		Client.press(-5);
		Client.press(51);
		assertEquals("0000000000000259", Client.request(10482));
		waitIdle();
		assertNull(items[0]);
		// the axe (equipment, one at a time): (1) buy -> 10902 [short -1][long id][byte 1]; 20902 r 4
		// takes it and books the gang money
		Client.press(-4);
		Client.press(-5);
		Client.press(49);
		assertEquals("ffff000000000000025a01", Client.request(10902));
		waitIdle();
		assertNull(items[1]);
		assertEquals(8900, ((int[]) Client.field(screen.warehouseScreen, "amounts"))[0]);
		// (2) donate opens the bag (mode 7, 10709 [1]); the potion asks a number (13), OK:
		// 10478 [0][long id][byte 1], back in the world; 20478 shows the thanks
		Client.received.clear();
		Client.press(-5);
		Client.press(50);
		Client.waitForState(34);
		assertEquals("01", Client.request(10709));
		waitIdle();
		for (int i = 0; i < 4; i++) {
			Client.press(-4);
		}
		Client.press(-5);
		Client.press(49);
		Client.press(-5);
		assertEquals("0000000000000000c901", Client.request(10478));
		Client.waitForState(30);
		Client.waitFor("the thanks", new Callable<Boolean>() {
			public Boolean call() {
				return screen.messageBox.isVisible();
			}
		});
		Client.press(-5);
	}

	@Test
	public void h_friendsEquipmentIsShown() throws Exception {
		// battle menu (6) social, (4) friends; OK on the online friend, (1) open: 10443 [long id]
		battleMenu(6);
		Client.press(52);
		Client.waitForState(45);
		waitIdle();
		Client.press(-5);
		Client.press(49);
		Client.waitForState(48);
		assertEquals("00000000000007d2", Client.request(10443));
		waitIdle();
		// 20443: name, gang and the two worn items
		Object info = Client.field(screen.getInventoryScreen(), "info");
		assertEquals("Friend", Client.field(info, "name"));
		assertEquals("Wolves", Client.field(info, "guild"));
		Object[] items = (Object[]) Client.field(screen.getInventoryScreen(), "items");
		assertEquals("Friend's Helm", Client.field(items[1], "tooltip"));
		Client.press(-7);
		Client.waitForState(30);
	}

	@Test
	public void i_shopBuysSellsAndRepairs() throws Exception {
		talk(0);
		// 20906 [short 7][str title] opens the shop menu; (1) buy asks for the list: 10901 [short 7]
		Client.waitForState(43);
		Client.press(-5);
		assertEquals("0007", Client.request(10901));
		waitIdle();
		final Object shop = screen.getShopMenu();
		Object[] items = (Object[]) Client.field(shop, "items");
		assertEquals("Bread 5g", Client.field(items[0], "text"));
		// bread is bought one at a time: 10902 [short shop][long id][byte 1]; 20902 r 4: 8 left, 495 gold
		Client.press(-5);
		assertEquals("0007000000000000019101", Client.request(10902));
		waitIdle();
		assertEquals(8, ((Byte) Client.field(items[0], "count")).intValue());
		assertEquals(495, ((Integer) Client.field(shop, "balance")).intValue());
		// '*' on the arrows (type 2) asks for the details: 11016 [short shop][long id]
		Client.press(-4);
		Client.press(42);
		assertEquals("00070000000000000192", Client.request(11016));
		waitIdle();
		assertEquals("Bread: restores 30 hp", Client.field(items[1], "text"));
		// back to the menu, (2) sell: 10907 [1]; the ore asks for a number (the stack, 7), OK and the box sell
		// them: 10903 [long id][byte n]; 20903 r 3 gives the count left and the new balance
		Client.press(-7);
		Client.waitForState(43);
		Client.press(-2);
		Client.press(-5);
		assertEquals("01", Client.request(10907));
		waitIdle();
		items = (Object[]) Client.field(shop, "items");
		Client.press(-4);
		Client.press(-4);
		Client.press(-5);
		Client.press(-5);
		Client.press(-5);
		assertEquals("000000000000012d07", Client.request(10903));
		waitIdle();
		assertEquals(6, ((Byte) Client.field(items[2], "count")).intValue());
		assertEquals(520, ((Integer) Client.field(shop, "balance")).intValue());
		// (3) repair one: 10907 [2]; the sword asks its cost (10904 [0][id]), box 22 OK repairs (10905)
		Client.press(-7);
		Client.waitForState(43);
		Client.press(-2);
		Client.press(-5);
		assertEquals("02", Client.request(10907));
		waitIdle();
		items = (Object[]) Client.field(shop, "items");
		Client.press(-5);
		assertEquals("000000000000000065", Client.request(10904));
		Client.waitFor("the cost box", new Callable<Boolean>() {
			public Boolean call() {
				return screen.messageBox.isVisible();
			}
		});
		Client.press(-6);
		assertEquals("000000000000000065", Client.request(10905));
		waitIdle();
		assertEquals("Iron Sword (repaired)", Client.field(items[0], "text"));
		assertEquals(485, ((Integer) Client.field(shop, "balance")).intValue());
		Client.press(-7);
		Client.press(-7);
		Client.waitForState(30);
	}

	@Test
	public void ia_mallOpensAStarShop() throws Exception {
		// the mall lists its shops (20920) in state 43; a choice sends 10906 [short shop]; 20906 for a
		// star shop (1000..1999) asks its buy list at once: 10901 [short shop]
		talk(7);
		Client.waitForState(43);
		Client.press(-5);
		assertEquals("03e9", Client.request(10906));
		assertEquals("03e9", Client.request(10901));
		Client.waitForState(44);
		// the list is built after its array is set: wait for its first cell
		Client.waitFor("the star shop's list", () -> {
			Object[] items = (Object[]) Client.field(screen.getShopMenu(), "items");
			return items != null && items[0] != null;
		});
		assertEquals("Bread 5g", Client.field(((Object[]) Client.field(screen.getShopMenu(), "items"))[0], "text"));
		// Back leaves a star shop at once
		Client.press(-7);
		Client.waitForState(30);
	}

	@Test
	public void j_warehouseMovesItemsAndMoney() throws Exception {
		talk(1);
		// 20111 opens the warehouse, which asks for its list: 10719
		Client.waitForState(76);
		Client.request(10719);
		waitIdle();
		Object[] items = (Object[]) Client.field(screen.warehouseScreen, "items");
		assertEquals("Old Shield", Client.field(items[0], "description"));
		// the shield: (1) take out -> 10721 [0][long id][byte 1]; 20721 r 5 empties its cell
		Client.press(-5);
		Client.press(49);
		assertEquals("0000000000000001f501", Client.request(10721));
		waitIdle();
		assertNull(items[0]);
		// the money row: (2) put in, 5 gold -> 10720 [1][int 5]; 20720 r 5 reloads (10719)
		Client.received.clear();
		Client.press(-2);
		Client.press(-2);
		Client.press(-2);
		Client.press(-5);
		Client.press(50);
		// OK on the empty amount only shows a reminder; the prompt stays
		Client.press(-5);
		assertTrue(screen.messageBox.isVisible());
		Client.press(-5);
		Client.press(53);
		Client.press(-5);
		assertEquals("0100000005", Client.request(10720));
		Client.request(10719);
		waitIdle();
		// the money row: (1) take out 3 gold -> 10721 [1][int 3]; 20721 r 5 moves them to the bag
		int[] money = (int[]) Client.field(screen.warehouseScreen, "amounts");
		int stored = money[0];
		Client.press(-5);
		Client.press(49);
		Client.press(51);
		Client.press(-5);
		assertEquals("0100000003", Client.request(10721));
		waitIdle();
		assertEquals(stored - 3, money[0]);
		// the money row: (3) expand -> 10723; 20723 r 0 adds a page
		Client.press(-5);
		Client.press(51);
		Client.request(10723);
		waitIdle();
		assertEquals(2, ((Integer) Client.field(screen.warehouseScreen, "pageCount")).intValue());
		// an empty cell: (1) put in opens the bag (mode 6); the potion asks a number (1): 10720 [0][long id][byte n]
		Client.press(-1);
		Client.press(-4);
		Client.press(-4);
		Client.received.clear();
		Client.press(-5);
		Client.press(49);
		Client.waitForState(34);
		assertEquals("00", Client.request(10709));
		waitIdle();
		for (int i = 0; i < 4; i++) {
			Client.press(-4);
		}
		Client.press(-5);
		Client.press(-5);
		assertEquals("0000000000000000c901", Client.request(10720));
		Client.waitForState(76);
		Client.request(10719);
		waitIdle();
		// the shield again: (2) discard, box 41 OK -> 10722 [id]; 20722 r 5 empties its cell
		Client.press(-1);
		Client.press(-1);
		Client.press(-3);
		Client.press(-3);
		items = (Object[]) Client.field(screen.warehouseScreen, "items");
		Client.press(-5);
		Client.press(50);
		Client.press(-6);
		assertEquals("00000000000001f5", Client.request(10722));
		waitIdle();
		assertNull(items[0]);
		Client.press(-7);
		Client.waitForState(30);
	}

	@Test
	public void k_auctionShelfListBuyAndBid() throws Exception {
		talk(2);
		// 20105 opens the auction menu; (1) my shelf: 10912 -> one listing
		Client.waitForState(59);
		final Object auction = screen.getAuctionScreen();
		Client.press(-5);
		Client.waitForState(60);
		Client.request(10912);
		waitIdle();
		Object[] shelf = (Object[]) Client.field(auction, "shelfItems");
		assertEquals("Silver Ring", Client.field(shelf[0], "description"));
		// take it down: box 43 OK -> 10914 [id]; 20914 r 1 removes it
		Client.press(-5);
		Client.press(-6);
		assertEquals("00000000000002bd", Client.request(10914));
		waitIdle();
		assertNull(shelf[0]);
		// the empty row lists the bag (10915); the ore's form proposes 7 for 70 gold, 1 hour;
		// OK, box 51 OK -> 10913 [id][byte 7][int 70][int 0][byte 1][byte kind 4]; 20913: 5 left
		Client.press(-5);
		Client.waitForState(62);
		Client.request(10915);
		waitIdle();
		Object[] bag = (Object[]) Client.field(auction, "items");
		Client.press(-5);
		Client.press(-5);
		Client.press(-6);
		assertEquals("000000000000012d0700000046000000000104", Client.request(10913));
		waitIdle();
		assertEquals(5, ((Byte) Client.field(bag[0], "count")).intValue());
		// back to the menu, (2) Taobao, the first category: 10916 [0] lists two lots
		Client.press(-7);
		Client.waitForState(60);
		waitIdle();
		Client.press(-7);
		Client.waitForState(59);
		Client.press(-2);
		Client.press(-5);
		Client.waitForState(61);
		Client.press(-5);
		assertEquals("00", Client.request(10916));
		waitIdle();
		Object[] lots = (Object[]) Client.field(auction, "items");
		assertEquals("Steel Axe", Client.field(lots[0], "name"));
		// the axe: (1) buy now, OK -> 10917 [id][0][int 900]; 20917 r 1 takes it off the grid
		Client.press(-5);
		Client.press(49);
		Client.press(-5);
		assertEquals("00000000000003210000000384", Client.request(10917));
		waitIdle();
		assertNull(lots[0]);
		// the helm: (2) bid, the dialog proposes the current bid + 1 -> 10917 [id][1][int 301]
		Client.press(-4);
		Client.press(-5);
		Client.press(50);
		Client.press(-5);
		assertEquals("0000000000000322010000012d", Client.request(10917));
		waitIdle();
		// the shield's highest bid is the player's own: (2) bid shows the refusal and no bid dialog
		Client.press(-4);
		Client.press(-5);
		Client.press(50);
		assertEquals(Boolean.FALSE, Client.field(Client.field(auction, "input"), "visible"));
		Client.waitFor("refusal closed", () -> !screen.messageBox.isVisible());
		Client.press(-7);
		Client.waitForState(61);
		Client.press(-7);
		Client.waitForState(59);
		Client.press(-7);
		Client.waitForState(30);
	}

	@Test
	public void l_punchMosaicAndRefine() throws Exception {
		// punch: 20110 opens it and it asks 12001 [0]; place the sword, (2) punch, box 39 OK ->
		// 12002 [long sword][byte 0]; 22002 r 2 takes the old price (100) and raises the level
		talk(3);
		Client.waitForState(68);
		assertEquals("00", Client.request(12001));
		waitIdle();
		Object punch = screen.getUpgradeScreen();
		Client.press(-5);
		Client.press(49);
		Client.press(-5);
		Client.press(50);
		Client.press(-6);
		assertEquals("000000000000006500", Client.request(12002));
		waitIdle();
		assertEquals(4900, ((Integer) Client.field(punch, "coins")).intValue());
		assertEquals(1, ((Byte) Client.field(Client.field(punch, "catalyster"), "level")).intValue());
		Client.press(-7);
		Client.waitForState(30);
		// mosaic: 12001 [1]; place the sword and the ruby, (2) inlay -> 12003 [sword][ruby][0];
		// (3) split -> 12004 [sword]
		talk(4);
		Client.waitForState(69);
		assertEquals("01", Client.request(12001));
		waitIdle();
		Client.press(-5);
		Client.press(49);
		Client.press(-4);
		Client.press(-5);
		Client.press(49);
		Client.press(-5);
		Client.press(50);
		assertEquals("0000000000000065000000000000038500", Client.request(12003));
		waitIdle();
		Client.press(-5);
		Client.press(51);
		assertEquals("0000000000000065", Client.request(12004));
		waitIdle();
		Client.press(-7);
		Client.waitForState(30);
		// refine: 12001 [2]; place the sword, (2) refine, box 44 OK -> 12005 [sword][0]; 22005 r 3
		talk(5);
		Client.waitForState(71);
		assertEquals("02", Client.request(12001));
		waitIdle();
		Object refine = screen.getCraftScreen();
		Client.press(-5);
		Client.press(49);
		Client.press(-5);
		Client.press(50);
		Client.press(-6);
		assertEquals("000000000000006500", Client.request(12005));
		waitIdle();
		assertEquals(4900, ((Integer) Client.field(refine, "money")).intValue());
		assertEquals(1, ((Byte) Client.field(Client.field(refine, "selectedItem"), "level")).intValue());
		Client.press(-7);
		Client.waitForState(30);
	}

	@Test
	public void m_prepaidCardIsSentAndNotCredited() throws Exception {
		// 20014 (own account) and 20921 (two card kinds) open the list; OK asks 10922 [kind 1]
		talk(6);
		Client.waitForState(74);
		Client.press(-5);
		assertEquals("01", Client.request(10922));
		Client.waitForState(72);
		waitIdle();
		// card number 123, password 456, the first denomination (50); the left soft key pays:
		// 10923 [kind][own][short 50][str card][str password]
		Client.press(49);
		Client.press(50);
		Client.press(51);
		Client.press(-2);
		Client.press(52);
		Client.press(53);
		Client.press(54);
		Client.press(-2);
		Client.press(-5);
		Client.press(-5);
		Client.press(-6);
		assertEquals("01010032000003003100320033000003003400350036", Client.request(10923));
		// the client leaves the form at once; the answer (not credited) comes as a message box
		Client.waitForState(30);
		Client.waitFor("not credited", () -> screen.messageBox.isVisible());
		assertEquals("", Client.field(screen.getAchievementScreen(), "cardNumber"));
		Client.press(-5);
	}

	@Test
	public void n_tradeWithANearbyPlayer() throws Exception {
		// battle menu (6) social, (2) nearby: Friend; (7) trade -> 10908 [long id]; the stand-in
		// opens the deal (20910 type 1) and Friend puts a gem in (20910 type 2)
		battleMenu(6);
		Client.press(50);
		Client.waitForState(47);
		Client.press(-5);
		Client.press(55);
		assertEquals("00000000000007d2", Client.request(10908));
		Client.waitForState(46);
		final Object deal = screen.getDealScreen();
		Client.waitFor("Friend's gem", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// the cell is set before its fields are read: wait for its text
				Object gem = ((Object[]) Client.field(deal, "partnerItems"))[0];
				return gem != null && "Friend's Gem".equals(Client.field(gem, "text"));
			}
		});
		assertEquals("Friend", Client.field(deal, "partnerName"));
		// an empty own cell lists the bag: 10911 [long deal]; two potions: 10910 [2][deal][id][2]
		Client.press(-5);
		assertEquals("0000000000001092", Client.request(10911));
		Client.waitForState(50);
		waitIdle();
		Client.press(-5);
		Client.press(50);
		Client.press(-5);
		assertEquals("020000000000001092" + "00000000000000c902", Client.request(10910));
		Client.waitForState(46);
		waitIdle();
		assertEquals("Red Potion", Client.field(((Object[]) Client.field(deal, "myItems"))[0], "text"));
		// '#' confirms: 10910 [5][deal][int money 0][byte 1][id][2]; Friend confirms too (20910 type 8)
		Client.press(35);
		assertEquals("05000000000000109200000000" + "01" + "00000000000000c902", Client.request(10910));
		Client.waitForState(30);
	}
}
