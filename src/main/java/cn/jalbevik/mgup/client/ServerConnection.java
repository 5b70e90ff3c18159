/*
 * Owns the socket with its reader and writer threads, and turns each received Packet into calls on
 * the midlet's GameController. connect first closes any earlier socket, then opens a new one and
 * starts a fresh writer and reader, so each session begins with an empty send queue. send only
 * queues bytes, and the writer thread does the writing. dispatch runs on the reader thread: types
 * above 10000 go to onServerEvent, a fixed set of types is parsed here into Section, ItemRecord or
 * Product arrays or into error codes, and any other type is logged.
 */
package cn.jalbevik.mgup.client;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

/**
 * 游戏客户端，该客户端与服务器端进行通信
 * 
 */
public final class ServerConnection {

	private MessageWriter writer = null;
	private MessageReader reader = null;
	private SocketConnection socket = null;
	private MGUPMidlet midlet = null;

	public ServerConnection(MGUPMidlet paramGame) {
		midlet = paramGame;
	}

	public final boolean connect(String paramString1, String paramString2) {
		// close2(false) tears down any earlier session without reporting a disconnect.
		close2(false);

		String conStr = "socket://" + paramString1 + ":" + paramString2;

		try {
			socket = (SocketConnection) Connector.open(conStr);
			writer = new MessageWriter(
					((OutputConnection) socket).openDataOutputStream());
			reader = new MessageReader(
					((InputConnection) socket).openDataInputStream(), this);
		} catch (Exception e) {
			System.out.println("Socket \u041d\u0430\u0447\u0430\u043b\u043e \u041e\u0448\u0438\u0431\u043a\u0430! \u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0410\u0434\u0440\u0435\u0441: " + conStr);
			e.printStackTrace();

			// The game is told of the failure here, so callers only need the false result to skip
			// sending.
			midlet.game.onDisconnect();
			return false;
		}

		System.out.println("Socket \u041d\u0430\u0447\u0430\u043b\u0441\u044f. \u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0439 \u0410\u0434\u0440\u0435\u0441: " + conStr);
		return true;
	}

	public final void send(byte[] paramArrayOfByte) {
		// send needs a successful connect, because writer is null after close2 and before the
		// first connect.
		writer.enqueue(paramArrayOfByte);
	}

	public final void close2(boolean paramBoolean) {
		// The threads are stopped before the socket is closed, so when the reader's blocked read
		// then fails, its stop flag is already cleared and it does not call close2 again.
		if (writer != null) {
			writer.stop();
			writer = null;
		}

		if (reader != null) {
			reader.stop();
			reader = null;
		}

		if (socket != null) {
			try {
				((Connection) socket).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}

		// The reader passes true after a failed read so the game is told; connect and
		// GameController.disconnect pass false.
		if (paramBoolean)
			midlet.game.onDisconnect();
	}

	public final void dispatch(Packet paramPacket) {
		// Type 10001, for example, goes straight to onServerEvent with its position still at 0 and
		// nothing read.
		if (paramPacket.getType() > 10000) {
			midlet.game.onServerEvent(paramPacket);
			return;
		}

		boolean bool0;
		String str;
		int errCode;
		Section section;

		byte b;
		ItemRecord localItemRecord;

		Product localProduct;
		switch (paramPacket.getType()) {
		case 1001:
			// A zero byte means logout, and any other value becomes error 8.
			b = paramPacket.readByte();
			switch (b) {
			case 0:
				midlet.game.onLogout();
				break;
			default:
				midlet.game.showError(8, null);
			}

			break;
		case 1002:
			midlet.game.handlePacket(paramPacket);

			break;
		case 1003:
			midlet.game.onServerClose();

			break;
		case 2501:
			// On true, a count of one signed byte (at most 127) is followed by three strings per
			// section; on false, a url string is kept for openLink and error 1 is shown.
			bool0 = paramPacket.readBoolean();
			if (bool0) {
				int size = paramPacket.readByte();
				Section[] arrayOfSection = new Section[size];
				for (int i = 0; i < arrayOfSection.length; i++) {
					arrayOfSection[i] = new Section();
					section = arrayOfSection[i];
					section.id = paramPacket.readString();
					section.name = paramPacket.readString();
					section.description = paramPacket.readString();
				}
				midlet.game.showItems(arrayOfSection);
			} else {
				midlet.game.url = paramPacket.readString();
				midlet.game.showError(1, null);
			}

			break;
		case 2503:
		case 2505:
		case 2507:
		case 2509:
		case 2510:
		case 2511:
		case 2512:
		case 2513:
		default:
			// These listed types and any unknown type are only logged with their type number.
			str = "\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u044b\u0439 \u0442\u0438\u043f \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f:" + paramPacket.getType();

			System.out.println(str);

			break;
		case 2502:
			// The 4-byte code picks the outcome; 9006 calls onLogin with no name or password.
			errCode = paramPacket.readInt();
			switch (errCode) {
			case 9006:
				midlet.game.onLogin(null, null);
				break;
			case 9007:
				midlet.game.showError(2, null);
				break;
			case 9008:
				midlet.game.showError(3, null);
				break;
			case 9010:
				midlet.game.showError(10, null);
				break;
			default:
				midlet.game.showError(111, null);
			}

			break;
		case 2504:
			errCode = paramPacket.readInt();
			switch (errCode) {
			case 9001:
				midlet.game.showError(4, null);
				break;
			case 9002:
				midlet.game.showError(5, null);
				break;
			case 9003:
				midlet.game.showMessage("\u041f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u0441\u043f\u0438\u0441\u043e\u043a \u0440\u0430\u0437\u0434\u0435\u043b\u043e\u0432 ...");

				// 9003 is the success case, and the session id read here is the one that the 2514
				// handler later sends back.
				midlet.game.sessionId = paramPacket.readLong();
				midlet.game.showSections();
				break;
			case 9004:
				str = paramPacket.readString();
				midlet.game.showError(6, str);
				break;
			case 9005:
				midlet.game.showError(7, null);
				break;
			case 9009:
				midlet.game.showError(9, null);
				break;
			case 9010:
				midlet.game.showError(6, "\u0417\u0430\u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0430\u043d\u043d\u043e\u0433\u043e \u0441\u0447\u0435\u0442\u0430!");
				break;
			default:
				midlet.game.showError(6, "\u0412\u0445\u043e\u0434 \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f, \u043a\u043e\u0434 \u043e\u0448\u0438\u0431\u043a\u0438 =" + errCode);
			}

			break;
		case 2506:
			int j = paramPacket.readByte();
			ItemRecord[] arrayOfRecord = new ItemRecord[j];
			for (int m = 0; m < arrayOfRecord.length; m++) {
				arrayOfRecord[m] = new ItemRecord();
				localItemRecord = arrayOfRecord[m];
				localItemRecord.itemId = paramPacket.readLong();
				localItemRecord.itemName = paramPacket.readString();
				// A trailing byte per record is read and dropped so the position lines up with the
				// next record.
				paramPacket.readByte();
			}
			midlet.game.showRecords(arrayOfRecord);

			break;
		case 2508:
			int k = paramPacket.readByte();
			Product[] arrayOfProduct = new Product[k];
			for (int n = 0; n < arrayOfProduct.length; n++) {
				arrayOfProduct[n] = new Product();
				localProduct = arrayOfProduct[n];
				localProduct.id = paramPacket.readLong();
				localProduct.title = paramPacket.readString();
				localProduct.count = paramPacket.readString();
				// Each product is a long, two strings, an int and a byte, which is 8+3+3+4+1 bytes
				// plus 2 per char.
				localProduct.value = paramPacket.readInt();
				localProduct.flag = paramPacket.readByte();
			}
			midlet.game.showDetails(arrayOfProduct);

			break;
		case 2514:
			// Reconnects to the host and port stored by setDetail, then sends type 1 with the
			// session id. A failed connect has already shown the network fault; nothing is sent then.
			if (!connect(midlet.game.title, midlet.game.count))
				break;
			// The body is the 8-byte session id saved from the 9003 reply; it stays -1 if that
			// reply never came.
			Packet localPacket = GameController.newPacket(1);
			localPacket.writeLong(midlet.game.sessionId);
			midlet.game.send(localPacket);
			break;
		case 2516:
			// 0 and unknown values give error 10; 1 is followed by a name string and a password
			// string that go to onLogin.
			b = paramPacket.readByte();
			switch (b) {
			case 0:
			default:
				midlet.game.showError(10, null);
				break;
			case 1:
				String userName = paramPacket.readString();
				String password = paramPacket.readString();
				midlet.game.onLogin(userName, password);
			}
			break;
		}
	}
}
