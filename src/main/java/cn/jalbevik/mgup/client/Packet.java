/*
 * Big-endian read and write buffer for one message. The write methods fill a fixed 1024-byte array
 * from position, the read methods walk a received body from position 0, and encode puts in front
 * of the written bytes the 4-byte length-and-type header that the reader thread expects. Strings
 * and byte arrays carry a 3-byte length, and strings write each char as two bytes. No method
 * checks bounds, so writing past 1024 bytes or reading past the body throws
 * ArrayIndexOutOfBoundsException, and reads must follow the sender's exact write order.
 */
package cn.jalbevik.mgup.client;

/**
 * 消息传输中需要用到的简易打包工具类
 * 
 */
public final class Packet {

	private int type = 0;
	private byte[] data = null;
	private int position = 0;

	public Packet(int type) {
		this.type = type;// 通信类型
		// encode sends only the first position bytes of this array.
		data = new byte[1024];// 分配数据空间
		position = 0;// 初始消息
	}

	public Packet(int type, byte[] bts) {
		this.type = type;// 通信类型
		// The received array is used as given, and the reader thread allocates a new one for each
		// message.
		data = bts;// 传递字节
		position = 0;// 刚刚开始的数据配置
	}

	public final void rewind()// 重置数据流
	{
		position = 0;
	}

	public final void reset() {
		position = 0;
		type = 0;
		// After reset, data is null, so any later write or encode throws NullPointerException;
		// rewind keeps data so a body can be read again.
		data = null;
	}

	public final void writeBoolean(boolean b) {
		data[(position++)] = (byte) (b ? 1 : 0);
	}

	public final boolean readBoolean() {
		if (data[(position++)] == 1) {
			return true;
		}
		return false;
	}

	public final void writeByte(byte b) {
		data[(position++)] = b;
	}

	public final byte readByte() {
		return data[(position++)];
	}

	public final void writeBytes(byte[] b) {
		// The byte array {7, 8} is written as 00 00 02 07 08.
		writeMedium(b.length);
		for (int i = 0; i < b.length; i++) {
			writeByte(b[i]);
		}
	}

	public final byte[] readBytes() {
		byte[] b = new byte[readMedium()];
		for (int i = 0; i < b.length; i++) {
			b[i] = readByte();
		}
		return b;
	}

	public final void writeShort(short s) {
		data[(position++)] = (byte) (s >>> 8);
		data[(position++)] = (byte) s;
	}

	public final short readShort() {
		// Each byte is masked before shifting so a negative low byte does not set high bits; FF 38
		// gives (short) 0xFF38 = -200.
		return (short) (((data[(position++)] & 0xFF) << 8) + (data[(position++)] & 0xFF));
	}

	public final void writeInt(int i) {
		data[(position++)] = (byte) (i >>> 24);
		data[(position++)] = (byte) (i >>> 16);
		data[(position++)] = (byte) (i >>> 8);
		data[(position++)] = (byte) i;
	}

	public final int readInt() {
		return ((data[(position++)] & 0xFF) << 24)
				+ ((data[(position++)] & 0xFF) << 16)
				+ ((data[(position++)] & 0xFF) << 8)
				+ (data[(position++)] & 0xFF);
	}

	/**
	 * Only the low 24 bits are kept, so lengths must stay below 16777216; larger values wrap.
	 */
	public final void writeMedium(int i) {
		data[(position++)] = (byte) (i >>> 16);
		data[(position++)] = (byte) (i >>> 8);
		data[(position++)] = (byte) i;
	}

	private int readMedium() {
		return ((data[(position++)] & 0xFF) << 16)
				+ ((data[(position++)] & 0xFF) << 8)
				+ (data[(position++)] & 0xFF);
	}

	public final void writeLong(long l) {
		data[(position++)] = (byte) (int) (l >>> 56 & 0xFF);
		data[(position++)] = (byte) (int) (l >>> 48 & 0xFF);
		data[(position++)] = (byte) (int) (l >>> 40 & 0xFF);
		data[(position++)] = (byte) (int) (l >>> 32 & 0xFF);
		data[(position++)] = (byte) (int) (l >>> 24 & 0xFF);
		data[(position++)] = (byte) (int) (l >>> 16 & 0xFF);
		data[(position++)] = (byte) (int) (l >>> 8 & 0xFF);
		data[(position++)] = (byte) (int) (l & 0xFF);
	}

	/**
	 * Each byte is cast to long before shifting, and the last is masked with 0xFFL, because an int
	 * shift of 32 or more would wrap.
	 */
	public final long readLong() {
		return ((long) (data[(position++)] & 0xFF) << 56)
				+ ((long) (data[(position++)] & 0xFF) << 48)
				+ ((long) (data[(position++)] & 0xFF) << 40)
				+ ((long) (data[(position++)] & 0xFF) << 32)
				+ ((long) (data[(position++)] & 0xFF) << 24)
				+ ((long) (data[(position++)] & 0xFF) << 16)
				+ ((long) (data[(position++)] & 0xFF) << 8)
				+ (data[(position++)] & 0xFFL);
	}

	public final void writeString(String str) {
		char c;
		if (str == null) {
			str = "";
		}
		writeMedium(str.length());
		for (int i = 0; i < str.length(); i++) {
			c = str.charAt(i);
			// '\b' is char 8, so this takes the high byte; 'A' (0x41) becomes 00 41, the length
			// counts chars rather than bytes, and a null string is written as length 0.
			data[(position++)] = (byte) (c >>> '\b');
			data[(position++)] = (byte) c;
		}
	}

	public final String readString() {
		int i = readMedium();
		StringBuffer buffer = new StringBuffer(i);
		for (int j = 0; j < i; j++) {
			buffer.append((char) (((data[(position++)] & 0xFF) << 8) + (data[(position++)] & 0xFF)));
		}
		return buffer.toString();
	}

	public final int getType() {
		return type;
	}

	public final byte[] toBytes() {
		// A full 1024-byte buffer, or a received body read to its end, is returned without
		// copying; a position of 0 gives null rather than an empty array.
		if (position == data.length)
			return data;
		if (position > 0) {
			byte[] buf = new byte[position];
			System.arraycopy(data, 0, buf, 0, position);
			return buf;
		}
		return null;
	}

	protected final byte[] encode() {
		int bytes;
		byte[] bts = new byte[bytes = position + 4];
		// The total includes the 4 header bytes; the 9-byte body of type 2008 that requestItem
		// writes gives 00 0D 07 D8 followed by the body.
		if ((bytes <= 32767) && (type <= 32767)) {
			bts[0] = (byte) (bts.length >>> 8);//长度设置
			bts[1] = (byte) bts.length;
			bts[2] = (byte) (type >>> 8);//类型
			bts[3] = (byte) type;
			if (position > 0) {
				System.arraycopy(data, 0, bts, 4, position);//实现消息的拼接。
			}
			return bts;
		}
		// Totals or types above 32767 are refused with a RuntimeException instead of being
		// encoded.
		throw new RuntimeException(
				"\u041e\u0448\u0438\u0431\u043a\u0430: \u0443\u043f\u0440\u043e\u0449\u0435\u043d\u043d\u0430\u044f \u0432\u0435\u0440\u0441\u0438\u044f \u0434\u043b\u0438\u043d\u044b \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0439 \u0438 \u0442\u0438\u043f\u044b \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0439, \u0441 \u043a\u043e\u0440\u043e\u0442\u043a\u0438\u043c\u0438, \u0433\u043e\u0432\u043e\u0440\u0438\u0442, \u043c\u0430\u043a\u0441\u0438\u043c\u0443\u043c 32767, \u043d\u044b\u043d\u0435\u0448\u043d\u044f\u044f \u0434\u043b\u0438\u043d\u0430 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f ="
						+ bts.length + ", \u0422\u0438\u043f \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f =" + type);
	}
}
