/*
 * Stand-in for the game's servers (the platform server and the game server), which are not
 * rebuilt. It speaks the client's framing (u16 length counting the 4-byte header, u16 type,
 * big-endian body) and does no game logic: it sends the packets its script names when a
 * connection opens and when a packet of a given type arrives, and answers nothing else.
 *
 *   java stubs/StandInServer.java PORT SCRIPT...
 *
 * Several scripts are read in order, as one. Script: "@connect", "@TYPE" or "@TYPE HEXPREFIX" (only
 * bodies that start with those bytes; the longest prefix wins over plain "@TYPE") starts a block;
 * each "> TYPE field..." line in it is one packet to send, in order. A field is a kind and a value: byte, short, int, long, bool (1/0 or
 * true/false), str ("quoted" if it has spaces; $port is the listening port), hex (a byte array:
 * u24 length then the bytes) or file (a byte array read from a file, relative to the script).
 * "#" starts a comment line. Every packet received and sent is printed: direction, type, body
 * in hex.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
	final Map<String, List<byte[]>> replies = new HashMap<>();
	final int port;

	StandInServer(int port) {
		this.port = port;
	}

	void read(File script) throws IOException {
		List<byte[]> block = null;
		int lineNo = 0;
		for (String line : Files.readAllLines(script.toPath(), StandardCharsets.UTF_8)) {
			lineNo++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (line.startsWith("@")) {
				block = replies.computeIfAbsent(line.substring(1).trim(), k -> new ArrayList<>());
			} else if (line.startsWith(">") && block != null) {
				block.add(frame(tokens(line.substring(1)), script.getAbsoluteFile().getParentFile()));
			} else {
				throw new IOException(script + " line " + lineNo + ": " + line);
			}
		}
	}

	static List<String> tokens(String s) {
		List<String> out = new ArrayList<>();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; i < s.length() && s.charAt(i) != '"'; i++)
					b.append(s.charAt(i) == '\\' ? s.charAt(++i) : s.charAt(i));
				out.add(b.toString());
				i++;
			} else {
				int j = i;
				while (j < s.length() && !Character.isWhitespace(s.charAt(j)))
					j++;
				out.add(s.substring(i, j));
				i = j;
			}
		}
		return out;
	}

	byte[] frame(List<String> t, File dir) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(body);
		for (int i = 1; i < t.size(); i += 2) {
			String kind = t.get(i), v = t.get(i + 1);
			switch (kind) {
			case "byte": d.writeByte(Integer.parseInt(v)); break;
			case "short": d.writeShort(Integer.parseInt(v)); break;
			case "int": d.writeInt((int) Long.parseLong(v)); break;
			case "long": d.writeLong(Long.parseLong(v)); break;
			case "bool": d.writeByte(v.equals("1") || v.equals("true") ? 1 : 0); break;
			case "str":
				v = v.replace("$port", String.valueOf(port));
				medium(d, v.length());
				d.writeChars(v);
				break;
			case "hex":
				byte[] h = new byte[v.length() / 2];
				for (int k = 0; k < h.length; k++)
					h[k] = (byte) Integer.parseInt(v.substring(2 * k, 2 * k + 2), 16);
				medium(d, h.length);
				d.write(h);
				break;
			case "file":
				byte[] f = Files.readAllBytes(new File(dir, v).toPath());
				medium(d, f.length);
				d.write(f);
				break;
			default: throw new IOException("unknown field kind " + kind);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.writeShort(body.size() + 4);
		o.writeShort(Integer.parseInt(t.get(0)));
		body.writeTo(o);
		return out.toByteArray();
	}

	static void medium(DataOutputStream d, int n) throws IOException {
		d.writeByte(n >>> 16);
		d.writeByte(n >>> 8);
		d.writeByte(n);
	}

	static String hex(byte[] b, int from) {
		StringBuilder s = new StringBuilder();
		for (int i = from; i < b.length; i++)
			s.append(String.format("%02x", b[i] & 0xFF));
		return s.toString();
	}

	void send(DataOutputStream out, String trigger, int id) throws IOException {
		List<byte[]> list = replies.get(trigger);
		if (list == null)
			return;
		for (byte[] f : list) {
			log(id, "->", ((f[2] & 0xFF) << 8) | (f[3] & 0xFF), hex(f, 4));
			out.write(f);
		}
		out.flush();
	}

	/** A "TYPE HEXPREFIX" block answers only bodies that start so (the longest prefix wins), else "TYPE". */
	String trigger(int type, String body) {
		String best = String.valueOf(type);
		for (String k : replies.keySet()) {
			String[] f = k.split(" ", 2);
			if (f.length == 2 && f[0].equals(String.valueOf(type)) && body.startsWith(f[1].replace(" ", ""))
					&& k.length() > best.length())
				best = k;
		}
		return best;
	}

	static synchronized void log(int id, String dir, int type, String body) {
		System.out.println("#" + id + " " + dir + " " + type + " " + body);
	}

	void serve(Socket s, int id) {
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			send(out, "connect", id);
			while (true) {
				int length = in.readUnsignedShort();
				int type = in.readUnsignedShort();
				byte[] body = new byte[length - 4];
				in.readFully(body);
				log(id, "<-", type, hex(body, 0));
				send(out, trigger(type, hex(body, 0)), id);
			}
		} catch (IOException e) {
			log(id, "--", 0, "closed");
		}
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(Integer.parseInt(args[0]));
		for (int i = 1; i < args.length; i++)
			server.read(new File(args[i]));
		ServerSocket listener = new ServerSocket(server.port, 50, InetAddress.getLoopbackAddress());
		System.out.println("stand-in listening on 127.0.0.1:" + server.port);
		for (int id = 1;; id++) {
			Socket s = listener.accept();
			final int n = id;
			new Thread(() -> server.serve(s, n)).start();
		}
	}
}
