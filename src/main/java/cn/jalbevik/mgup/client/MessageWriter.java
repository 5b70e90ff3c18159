/*
 * Background thread that sends queued byte arrays to the socket output in the order enqueue
 * received them, flushing after each one. enqueue and stop both notify under the object lock to
 * wake the thread while it waits on an empty queue. A failed write is logged and the loop moves on
 * to the next array. The stream is closed once stop() is called or the midlet stops running.
 */
package cn.jalbevik.mgup.client;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 消息的写入 线程,主要对队列数据进行传输
 * 
 */
public final class MessageWriter implements Runnable {
	private DataOutputStream stream = null;
	/**
	 * Vector's own methods are synchronized, so the size and remove calls in run are made outside
	 * this object's lock.
	 */
	private Vector buffer = new Vector();
	private boolean stop = true;
	private static int writeLength = 0;

	public MessageWriter(DataOutputStream ds) {
		stream = ds;

		new Thread(this).start();
	}

	public final void stop() {
		// stop is cleared before the notify, so the thread that wakes sees it and leaves its loop.
		stop = false;
		synchronized (this) {
			notifyAll();
		}
	}

	public final void enqueue(byte[] b) {
		synchronized (this) {
			buffer.addElement(b);
			notifyAll();
		}
	}

	public final void run()// 不停向远端发送数据
	{
		// Arrays still queued when the loop ends are never written.
		while ((MGUPMidlet.running) && (stop)) {
			if (buffer.size() > 0) {
				byte[] b = (byte[]) (byte[]) buffer.elementAt(0);
				buffer.removeElementAt(0);
				try {
					stream.write(b);// 写出并刷新
					stream.flush();
					writeLength += b.length;
				} catch (Exception e) {
					System.out.println("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0431 \u043e\u0448\u0438\u0431\u043a\u0435, \u0443\u0434\u0430\u043b\u0438\u0442\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435!");
					e.printStackTrace();
				}

			} else {
				synchronized (this) {
					try {
						// The size is tested again under the lock, so a notify from enqueue or stop
						// that came after the test above is not lost.
						if (buffer.size() == 0 && stop)
							wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
