package cn.jalbevik.spacetime.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the client as its users start it: the stand-in server from stubs/ with the given scripts,
 * and the MIDlet from client.jad (its port pointed at the stand-in) in MicroEmulator's headless
 * host. Keys go to the game canvas as the host hands them on. One client per test JVM.
 */
public final class Client {
	static Process standIn;
	/** Every packet the stand-in received, as "type body-hex". */
	static final List<String> received = new ArrayList<String>();

	static GameScreen start(String... scripts) throws Exception {
		System.setProperty("java.awt.headless", "true");
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + "/bin/java");
		command.add("stubs/StandInServer.java");
		command.add(String.valueOf(port));
		for (String s : scripts) {
			command.add("stubs/" + s);
		}
		standIn = new ProcessBuilder(command).redirectErrorStream(true).start();
		final BufferedReader log = new BufferedReader(new InputStreamReader(standIn.getInputStream(), "UTF-8"));
		String first = log.readLine();
		assertTrue(first, first.startsWith("stand-in listening"));
		Thread reader = new Thread() {
			public void run() {
				try {
					for (String line; (line = log.readLine()) != null;) {
						String[] f = line.split(" ");
						if (f[1].equals("<-")) {
							synchronized (received) {
								received.add(f[2] + " " + (f.length > 3 ? f[3] : ""));
							}
						}
					}
				} catch (Exception e) {
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				standIn.destroy();
			}
		});
		File jad = File.createTempFile("client", ".jad");
		jad.deleteOnExit();
		StringBuffer text = new StringBuffer();
		BufferedReader in = new BufferedReader(new FileReader("client.jad"));
		for (String line; (line = in.readLine()) != null;) {
			text.append(line.startsWith("port:") ? "port: " + port : line).append('\n');
		}
		in.close();
		FileWriter w = new FileWriter(jad);
		w.write(text.toString());
		w.close();
		org.microemu.app.Headless.main(new String[] { "--propertiesjad", jad.getAbsolutePath(), "--appclassloader",
				"system", "cn.jalbevik.mgup.client.MGUPMidlet" });
		waitForState(7);
		return GameScreen.getInstance();
	}

	/** From the logo through the network choice, the notice and quick start into the world. */
	static GameScreen enterWorld(String... scripts) throws Exception {
		GameScreen screen = start(scripts);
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
		return screen;
	}

	static void waitForState(int state) throws InterruptedException {
		for (int i = 0; i < 200 && GameScreen.state != state; i++) {
			Thread.sleep(50);
		}
		assertEquals(state, GameScreen.state);
	}

	/** Presses a key on the game canvas and lets a few frames pass. */
	static void press(int key) throws InterruptedException {
		GameScreen.getInstance().keyPressed(key);
		GameScreen.getInstance().keyReleased(key);
		Thread.sleep(150);
	}

	/** Waits for the stand-in to receive a packet of this type; returns its body in hex. */
	static String request(int type) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			synchronized (received) {
				for (int j = received.size() - 1; j >= 0; j--) {
					String[] f = received.get(j).split(" ", -1);
					if (f[0].equals(String.valueOf(type))) {
						return f[1];
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the stand-in received no " + type + ": " + received);
	}

	/** A field of o (or, with a Class, a static field), searched up the class chain. */
	static Object field(Object o, String name) throws Exception {
		Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
		for (;;) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o instanceof Class ? null : o);
			} catch (NoSuchFieldException e) {
				if ((c = c.getSuperclass()) == null) {
					throw e;
				}
			}
		}
	}

	static void waitFor(String what, java.util.concurrent.Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 100 && !c.call(); i++) {
			Thread.sleep(50);
		}
		assertTrue(what + " " + requestTypes(), c.call());
	}

	/** The body hex of a String as Packet.writeString writes it. */
	static String str(String t) {
		StringBuffer b = new StringBuffer(String.format("%06x", t.length()));
		for (int i = 0; i < t.length(); i++) {
			b.append(String.format("%04x", (int) t.charAt(i)));
		}
		return b.toString();
	}

	static PrintStream console;

	/** Copies what is printed to System.out into the returned buffer too, until release(). */
	static ByteArrayOutputStream capture() {
		console = System.out;
		final ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				seen.write(b);
				console.write(b);
			}
		}, true));
		return seen;
	}

	static void release() {
		System.setOut(console);
	}

	static List<String> requestTypes() {
		List<String> types = new ArrayList<String>();
		synchronized (received) {
			for (String r : received) {
				types.add(r.split(" ")[0]);
			}
		}
		return types;
	}
}
