/*
 * Background thread that reads framed messages from the socket input and hands each one as a
 * Packet to ServerConnection.dispatch, so every controller callback runs on this thread. Each
 * frame is a 2-byte unsigned total length, a 2-byte type, and a body of length minus 4 bytes. The
 * loop ends when stop() is called, when the midlet stops running or when a read fails. A failure
 * reported while the reader is still meant to run closes the connection and reports a disconnect.
 */
package cn.jalbevik.mgup.client;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 消息阅读器
 * 
 */
public final class MessageReader implements Runnable {
	private DataInputStream stream = null;
	private int messageType = 0;
	private int length = 0;
	private byte[] body = null;
	private boolean stop = true;
	private ServerConnection owner = null;
	private static int allReadByteLength = 0;
	private int index = 0;

	public MessageReader(DataInputStream ds, ServerConnection owner) {
		stream = ds;// 获取流

		this.owner = owner;
		new Thread(this).start();
	}

	public final void stop() {
		stop = false;// 定义不读
	}

	public final void run() {
		try {
			while (MGUPMidlet.running && stop
					&& (length = stream.readShort()) != -1) {
				// The -1 test above runs before this mask, so a length of 0xFFFF ends the loop;
				// other negatives become unsigned, so -256 becomes 65280.
				length &= 0xFFFF;
				messageType = stream.readShort();

				body = new byte[length - 4];// 消息的正文去除前面4字节的头
				// read may return fewer bytes than asked, so the remaining bytes are read one at a
				// time until the body is full.
				index = stream.read(body);
				if (index != body.length) {
					while (index < body.length) {
						body[(index++)] = stream.readByte();
					}
				}

				owner.dispatch(new Packet(messageType, body));// 解析 整个包
				body = null;
				allReadByteLength += length;

				Thread.sleep(5L);
			}
		} catch (Exception e) {
			System.out
					.println("\n\n\n\n\u0421\u0431\u043e\u0439 \u0432 \u0440\u0430\u0431\u043e\u0442\u0435 \u0441\u0435\u0442\u0438, \u0447\u0442\u043e\u0431\u044b \u0437\u0430\u043a\u0440\u044b\u0442\u044c \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0431 \u043e\u0448\u0438\u0431\u043a\u0435\n\n\n\n");
			e.printStackTrace();

			// After stop() or quit the exception is expected from the closed socket, so no
			// disconnect is reported.
			if ((MGUPMidlet.running) && (stop))
				owner.close2(true);
		}
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
