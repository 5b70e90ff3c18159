package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StartPathTest {
	/** Logo, network choice, notice, quick start, the server line, the role list and into the world. */
	@Test
	public void quickStartEntersTheWorld() throws Exception {
		GameScreen screen = Client.enterWorld("world.script");
		assertEquals("Meadow", screen.session.mapName);
		assertEquals("Hero", screen.player.name);
		Client.request(10103);
		String[] order = { "2001", "2006", "2016", "2004", "2017", "2008", "2014", "1", "10309", "10001", "2",
				"10004", "10501", "10008", "10706", "10010", "10103" };
		assertEquals(Arrays.asList(order), Client.requestTypes().subList(0, order.length));
	}
}
