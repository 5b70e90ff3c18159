/*
 * Abstract base for the game's client logic: subclasses implement the on and show callbacks, and
 * ServerConnection.dispatch calls them on the reader thread as replies arrive. The final request
 * methods build typed Packets and queue them through the midlet's shared connection. Game id,
 * edition, hosts, port and channel all come from the single MGUPMidlet instance. connectMode must
 * have connected before any request is sent, since send queues on the connection's current writer.
 * The fields url, title, count, sessionId and itemId are filled by dispatch or by the request
 * methods and read back later, so the controller carries state from a request to its reply.
 */
package cn.jalbevik.mgup.client;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;

/**
 * 游戏客户端控制器
 * 客户端控制
 * 
 */
public abstract class GameController {
	// ---------------------------------------------
	// 友元方法
	// The way to get Midlet and its params
	// ---------------------------------------------
	public static MGUPMidlet getMidlet() {
		// Returns whatever the MGUPMidlet constructor stored, which is null until that constructor
		// has run.
		return MGUPMidlet.getInstance();
	}

	// ---------------------------------------------
	// 由子流程回调的
	// ---------------------------------------------
	public abstract void onLogin(String paramString1, String paramString2);

	public abstract void onLogout();

	public abstract void onServerClose();

	public abstract void onServerEvent(Packet paramPacket);

	public abstract void handlePacket(Packet paramPacket);

	public abstract void onDestroy();

	public abstract void onPause();

	// Server disconnect
	public abstract void onDisconnect();

	// Start up.
	public abstract void onStart();

	/**
	 * Called from dispatch after a 9003 login reply, once sessionId has been stored.
	 */
	public abstract void showSections();

	// Show menu list
	public abstract void showItems(Section[] paramArrayOfSection);

	// Show menu
	public abstract void showRecords(ItemRecord[] paramArrayOfItemRecord);

	// Display the product list
	public abstract void showDetails(Product[] paramArrayOfProduct);

	// Display one message
	public abstract void showMessage(String paramString);

	// Show an error
	public abstract void showError(int paramInt, String paramString);

	// ---------------------------------------------
	// 调用继承方法
	// ---------------------------------------------
	protected String url;
	protected String title = null;
	protected String count = null;
	public long sessionId = -1;
	public long itemId = -1;
	private byte mode = 0;

	public final void requestGame() {
		// The body is only the game id as a short; Short.parseShort throws NumberFormatException
		// unless the gameId property is a number in -32768..32767.
		Packet localPacket = newPacket(2006);
		localPacket.writeShort(Short.parseShort(MGUPMidlet.getInstance().gameId));
		send(localPacket);
	}

	public final void requestItem(ItemRecord paramItemRecord) {
		Packet localPacket = newPacket(2008);
		// itemId is kept on the controller as well as sent; mode is the value last given to
		// connectMode, where 0 picked the ipWap host.
		itemId = paramItemRecord.getItemId();
		localPacket.writeLong(itemId);
		localPacket.writeByte(mode);
		send(localPacket);
	}

	public final void setDetail(Product product) {
		Packet localPacket = newPacket(2014);
		localPacket.writeLong(product.id);
		// title and count are kept here because reply 2514 reconnects using them as host and port.
		// They are set before the send, since the reply can arrive on the reader thread at once.
		title = product.getTitle();
		count = product.getCount() + "";
		send(localPacket);
	}

	public static Packet newPacket(int paramInt) {
		return new Packet(paramInt);
	}

	public final void send(Packet paramPacket) {
		// encode adds the 4-byte header, then reset drops the buffer, so a Packet cannot be
		// written to or sent again after send.
		MGUPMidlet.getInstance().connection.send(paramPacket.encode());
		paramPacket.reset();
	}

	public final Display getDisplay() {
		return MGUPMidlet.getInstance().display;
	}

	public final void login(String paramString1, String paramString2,
			boolean paramBoolean, long paramLong) {
		Packet localPacket;
		// Type 2016 carries only the numeric id when the flag is set and no name is given;
		// otherwise type 2002 (flag set) or 2004 (flag clear) carries the name and the second
		// string after it passes through Encoder.
		if ((paramBoolean) && (paramString1 == null)) {
			// 没有用户名时只发送编号
			localPacket = newPacket(2016);
			localPacket.writeLong(paramLong);
		} else {
			localPacket = newPacket(paramBoolean ? 2002
					: 2004);
			localPacket.writeString(paramString1);
			localPacket
					.writeString(new Encoder().encode(paramString2));
		}

		// 渠道编号
		localPacket.writeString(MGUPMidlet.getInstance().channel + "");
		send(localPacket);
	}

	public final void openLink() throws ConnectionNotFoundException {
		openPlatformUrl(url);
	}

	public final void openPlatformUrl(String paramString) throws ConnectionNotFoundException {
		// The MIDP platformRequest throws ConnectionNotFoundException when the device cannot
		// handle the URL, and that exception reaches the caller.
		MGUPMidlet.getInstance().platformRequest(paramString);
	}

	public final void connectMode(byte mode) {
		this.mode = mode;
		// Mode 0 picks the ipWap host and any other value picks ipNet; both use the same port.
		String ip = mode == 0 ? MGUPMidlet.getInstance().ipWap
				: MGUPMidlet.getInstance().ipNet;
		// A failed connect has already told the game through onDisconnect; nothing is sent then.
		if (!MGUPMidlet.getInstance().connection.connect(ip,
				MGUPMidlet.getInstance().port))
			return;
		Packet localPacket = newPacket(2001);
		// Type 2001 opens the session with the game id and edition, and it is queued only after
		// connect has started a new writer.
		localPacket.writeShort(Short.parseShort(MGUPMidlet.getInstance().gameId));
		localPacket.writeString(MGUPMidlet.getInstance().edition);
		send(localPacket);
	}

	public final void exitGame() {
		MGUPMidlet.getInstance().quit();
	}

	public final void disconnect() {
		// Passing false closes the socket without calling onDisconnect.
		MGUPMidlet.getInstance().connection.close2(false);
	}

	public final int getChannel() {
		return MGUPMidlet.getInstance().channel;
	}
}
