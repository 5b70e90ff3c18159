/*
 * Starts the MIDlet once in a headless MicroEmulator host whose descriptor names RecordingGame as
 * the game class and points both addresses at a local server socket. Before each test the client
 * dials through the network choice, and the test accepts that socket and reads and writes framed
 * packets on it directly. RecordingGame turns each callback into a string on a shared queue, and
 * next() takes them in order, so each assertion checks one callback and its arguments.
 */
package cn.jalbevik.mgup.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MIDlet runs in MicroEmulator's headless host, started from a descriptor whose className is
 * a game that records what the connection hands it; the server side is a socket of the test.
 */
public class ServerConnectionTest {
	/**
	 * Filled by RecordingGame on the MIDlet's threads and drained by the test thread; the blocking
	 * queue lets next() wait for a callback.
	 */
	static final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();
	/**
	 * Port 0 takes a free port, which is then written into the descriptor as "port".
	 */
	static ServerSocket server;
	Socket peer;
	DataInputStream in;
	DataOutputStream out;

	public static class RecordingGame extends GameController {
		public void onLogin(String user, String password) { calls.add("onLogin " + user + " " + password); }
		public void onLogout() { calls.add("onLogout"); }
		public void onServerClose() { calls.add("onServerClose"); }
		/**
		 * Reads an int from the body, so every event type the tests send must carry at least four
		 * body bytes.
		 */
		public void onServerEvent(Packet p) { calls.add("onServerEvent " + p.getType() + " " + p.readInt()); }
		public void handlePacket(Packet p) { calls.add("handlePacket " + p.getType()); }
		public void onDestroy() { }
		public void onPause() { }
		public void onDisconnect() { calls.add("onDisconnect"); }
		public void onStart() { calls.add("onStart"); }
		/**
		 * sessionId and url are fields of GameController, so these strings show what the
		 * connection stored before calling back.
		 */
		public void showSections() { calls.add("showSections " + sessionId); }
		public void showItems(Section[] s) {
			calls.add("showItems " + s.length + " " + s[0].getTitle() + " " + s[0].getText() + " " + s[0].getLink());
		}
		public void showRecords(ItemRecord[] r) {
			calls.add("showRecords " + r.length + " " + r[1].getItemId() + " " + r[1].getItemName());
		}
		public void showDetails(Product[] p) {
			calls.add("showDetails " + p.length + " " + p[0].id + " " + p[0].getTitle() + " " + p[0].getCount() + " "
					+ p[0].getStatus() + " " + p[0].getWapMode());
		}
		public void showMessage(String m) { calls.add("showMessage"); }
		public void showError(int code, String text) { calls.add("showError " + code + " " + text + " " + url); }
	}

	@BeforeClass
	public static void startMidlet() throws Exception {
		System.setProperty("java.awt.headless", "true");
		server = new ServerSocket(0);
		File jad = File.createTempFile("client", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-1: Client,,cn.jalbevik.mgup.client.MGUPMidlet\nMIDlet-Name: Client\nMIDlet-Vendor: t\n"
				+ "MIDlet-Version: 1.0\nclassName: " + RecordingGame.class.getName() + "\nipWap: 127.0.0.1\n"
				+ "ipNet: 127.0.0.1\nport: " + server.getLocalPort() + "\ngameId: 7\nedition: 1.2\n");
		w.close();
		// With the system class loader the MIDlet and the test share one copy of each class, so
		// RecordingGame adds to this test's static queue.
		org.microemu.app.Headless.main(new String[] { "--propertiesjad", jad.getAbsolutePath(),
				"--appclassloader", "system", MGUPMidlet.class.getName() });
		assertEquals("onStart", next());
	}

	static String next() throws InterruptedException {
		// Returns "nothing" instead of null after five seconds, so a missing callback fails as a
		// readable mismatch.
		String s = calls.poll(5, TimeUnit.SECONDS);
		return s == null ? "nothing" : s;
	}

	/** Connects as the network choice does, and checks the handshake that is queued at once. */
	@Before
	public void connect() throws Exception {
		// Drops calls left from the previous test, such as the onDisconnect that the @After
		// disconnect can report.
		calls.clear();
		MGUPMidlet.getInstance().game.connectMode((byte) 1);
		peer = server.accept();
		// Reads then fail after five seconds instead of hanging the run.
		peer.setSoTimeout(5000);
		in = new DataInputStream(peer.getInputStream());
		out = new DataOutputStream(peer.getOutputStream());
		// The client sends this handshake right after connecting: gameId 7 and edition "1.2", both
		// taken from the descriptor.
		Packet hello = read();
		assertEquals(2001, hello.getType());
		assertEquals(7, hello.readShort());
		assertEquals("1.2", hello.readString());
	}

	@After
	public void close() throws Exception {
		MGUPMidlet.getInstance().game.disconnect();
		peer.close();
	}

	Packet read() throws Exception {
		// A frame is an unsigned short total length that counts its own 4 header bytes, then the
		// short type. For a type-1 packet with a long body the length is 12 and the body 12 - 4 =
		// 8 bytes.
		int length = in.readUnsignedShort();
		int type = in.readShort();
		byte[] body = new byte[length - 4];
		in.readFully(body);
		return new Packet(type, body);
	}

	void write(Packet p) throws Exception {
		out.write(p.encode());
		out.flush();
	}

	@Test
	public void platformRepliesAreHandedToTheGame() throws Exception {
		Packet p = new Packet(2501);
		p.writeBoolean(true);
		p.writeByte((byte) 1);
		p.writeString("http://x/");
		p.writeString("Title");
		p.writeString("Text");
		write(p);
		assertEquals("showItems 1 Title Text http://x/", next());

		p = new Packet(2501);
		p.writeBoolean(false);
		p.writeString("http://update/");
		write(p);
		// A false flag makes 2501 report error 1 with no text, and the link becomes the stored
		// url.
		assertEquals("showError 1 null http://update/", next());

		p = new Packet(2506);
		p.writeByte((byte) 2);
		p.writeLong(5);
		p.writeString("one");
		p.writeByte((byte) 0);
		p.writeLong(6);
		p.writeString("two");
		p.writeByte((byte) 0);
		write(p);
		assertEquals("showRecords 2 6 two", next());

		p = new Packet(2508);
		p.writeByte((byte) 1);
		p.writeLong(9);
		p.writeString("127.0.0.1");
		p.writeString("7001");
		p.writeInt(3);
		p.writeByte((byte) 1);
		write(p);
		assertEquals("showDetails 1 9 127.0.0.1 7001 3 1", next());

		p = new Packet(2516);
		p.writeByte((byte) 1);
		p.writeString("user");
		p.writeString("pw");
		write(p);
		assertEquals("onLogin user pw", next());
		p = new Packet(2516);
		p.writeByte((byte) 0);
		write(p);
		// Only the prefix is checked, because the url appended at the end is whatever an earlier
		// reply stored.
		assertTrue(next().startsWith("showError 10 null"));

		p = new Packet(1001);
		p.writeByte((byte) 0);
		write(p);
		assertEquals("onLogout", next());
		p = new Packet(1001);
		p.writeByte((byte) 1);
		write(p);
		assertTrue(next().startsWith("showError 8"));
		write(new Packet(1002));
		assertEquals("handlePacket 1002", next());
		write(new Packet(1003));
		assertEquals("onServerClose", next());

		// Types above 10000 pass to the game unparsed.
		p = new Packet(20001);
		p.writeInt(42);
		write(p);
		assertEquals("onServerEvent 20001 42", next());
	}

	/** The chosen server line's host and port are where 2514 reconnects; type 1 carries the session. */
	@Test
	public void serverLineReconnectsAndSendsTheSession() throws Exception {
		// Stands for the game server of the chosen line; its port goes into the line's count.
		ServerSocket game = new ServerSocket(0);
		try {
			Product line = new Product();
			line.id = 77;
			line.title = "127.0.0.1";
			line.count = String.valueOf(game.getLocalPort());
			GameController controller = MGUPMidlet.getInstance().game;
			controller.sessionId = 31;
			controller.setDetail(line);
			// setDetail sends 2014 with the line's long id before any reconnect happens.
			Packet choice = read();
			assertEquals(2014, choice.getType());
			assertEquals(77, choice.readLong());
			write(new Packet(2514));
			Socket second = game.accept();
			second.setSoTimeout(5000);
			DataInputStream secondIn = new DataInputStream(second.getInputStream());
			// 12 = 4 header bytes + the 8-byte session id written as a long.
			assertEquals(12, secondIn.readUnsignedShort());
			assertEquals(1, secondIn.readShort());
			assertEquals(31, secondIn.readLong());
			second.close();
		} finally {
			game.close();
		}
	}

	/** A dropped connection is reported once; a failed connect is reported and sends nothing. */
	@Test
	public void lostAndRefusedConnectionsAreReported() throws Exception {
		// Closing the server side ends the client's read, which must give exactly one
		// onDisconnect.
		peer.close();
		assertEquals("onDisconnect", next());
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		// The port was closed a moment ago, so the connect fails and returns false.
		assertTrue(!MGUPMidlet.getInstance().connection.connect("127.0.0.1", String.valueOf(port)));
		assertEquals("onDisconnect", next());
		// A short poll shows no second call arrives after the refused connect.
		assertEquals("nothing", calls.poll(300, TimeUnit.MILLISECONDS) == null ? "nothing" : "more");
	}
}
