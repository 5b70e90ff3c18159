package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client as its users start it: the stand-in server from stubs/ with its world script, and
 * the MIDlet from a descriptor like client.jad, in MicroEmulator's headless host. Keys go to the
 * game canvas as the host hands them on.
 */
public class StartPathTest {
	static Process standIn;
	static final List<String> received = new ArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StandInServer.java",
				String.valueOf(port), "stubs/world.script").redirectErrorStream(true).start();
		final BufferedReader log = new BufferedReader(new InputStreamReader(standIn.getInputStream(), "UTF-8"));
		String first = log.readLine();
		assertTrue(first, first.startsWith("stand-in listening"));
		new Thread() {
			public void run() {
				try {
					for (String line; (line = log.readLine()) != null;) {
						String[] f = line.split(" ");
						if (f[1].equals("<-")) {
							synchronized (received) {
								received.add(f[2]);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}.start();
		File jad = File.createTempFile("client", ".jad");
		jad.deleteOnExit();
		StringBuffer text = new StringBuffer();
		BufferedReader in = new BufferedReader(new java.io.FileReader("client.jad"));
		for (String line; (line = in.readLine()) != null;) {
			text.append(line.startsWith("port:") ? "port: " + port : line).append('\n');
		}
		in.close();
		FileWriter w = new FileWriter(jad);
		w.write(text.toString());
		w.close();
		org.microemu.app.Headless.main(new String[] { "--propertiesjad", jad.getAbsolutePath(), "--appclassloader",
				"system", "cn.jalbevik.mgup.client.MGUPMidlet" });
	}

	@AfterClass
	public static void stop() {
		standIn.destroy();
	}

	static void waitForState(int state) throws InterruptedException {
		for (int i = 0; i < 200 && GameScreen.state != state; i++) {
			Thread.sleep(50);
		}
		assertEquals(state, GameScreen.state);
	}

	/** Logo, network choice, notice, quick start, the server line, the role list and into the world. */
	@Test
	public void quickStartEntersTheWorld() throws Exception {
		waitForState(7);
		GameScreen screen = GameScreen.getInstance();
		// The network choice takes a key once the logo has played.
		for (int i = 0; i < 100 && GameScreen.state == 7; i++) {
			screen.keyPressed(-5);
			Thread.sleep(100);
		}
		waitForState(2);
		// The notice of 2501 is shown first; OK closes it, then OK on the first row is quick start.
		for (int i = 0; i < 50 && !screen.messageBox.isVisible(); i++) {
			Thread.sleep(50);
		}
		assertTrue(screen.messageBox.isVisible());
		screen.keyPressed(-5);
		screen.keyPressed(-5);
		waitForState(30);
		assertEquals("Meadow", screen.session.mapName);
		assertEquals("Hero", screen.player.name);
		String[] order = { "2001", "2006", "2016", "2004", "2017", "2008", "2014", "1", "10309", "10001", "2",
				"10004", "10501", "10008", "10706", "10010", "10103" };
		for (int i = 0; i < 50 && received.size() < order.length; i++) {
			Thread.sleep(50);
		}
		synchronized (received) {
			assertEquals(java.util.Arrays.asList(order), received.subList(0, order.length));
		}
	}
}
