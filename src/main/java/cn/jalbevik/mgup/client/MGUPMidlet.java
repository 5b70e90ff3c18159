/*
 * MIDlet entry point that holds the one shared instance and the settings read from the application
 * properties and the AgencyID.txt resource. startApp creates the ServerConnection, and on its
 * first run it also creates the GameController subclass named by className and calls onStart.
 * pauseApp and destroyApp forward to that controller. The static running flag is what the reader
 * and writer threads poll, so quit clears it before destroying the app.
 */
package cn.jalbevik.mgup.client;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Игра на мобильном телефоне, мидлет класс
 * 动作手机游戏客户端
 * 
 */
public class MGUPMidlet extends MIDlet {
	/**
	 * Static so the I/O threads can test it without a reference; startApp sets it true and quit
	 * sets it false.
	 */
	protected static boolean running = false;
	protected Display display = null;
	protected GameController game = null;
	protected ServerConnection connection = null;

	private static MGUPMidlet instance = null;

	private String className;
	protected String ipWap;
	protected String ipNet;
	protected String port;
	protected String gameId;
	protected String edition;
	protected int channel;

	public MGUPMidlet() {
		super();

		display = Display.getDisplay(this);
		instance = this;
		// Each of these properties must be present, because getAppProperty returns null for a
		// missing key and trim would then throw.
		className = getAppProperty("className").trim();
		ipWap = getAppProperty("ipWap").trim();// socket连接参数cmwap
		ipNet = getAppProperty("ipNet").trim();// socket连接参数cmnet
		port = getAppProperty("port").trim();
		gameId = getAppProperty("gameId").trim();
		edition = getAppProperty("edition").trim();
		// 渠道编号从AgencyID.txt读取，没有该文件时为1000
		String str = null;
		byte[] bts1 = readResource("/AgencyID.txt");
		if (bts1 == null) {
			channel = 1000;
		} else {
			try {// 固定使用utf-8编码
				str = new String(bts1, "UTF-8");
				// A resource holding "2031\n" gives channel 2031; if parsing fails, channel keeps
				// the int default of 0 rather than 1000.
				channel = Integer.parseInt(str.trim());
			} catch (Exception e) {
				System.out.println("***********getChannel err:str = " + str);
				e.printStackTrace();
			}
		}
		System.out.println("***********channel = " + channel);
	}

	/**
	 * 从资源文件中读取源
	 * @param filename 字符串,文件名(含路径)
	 * @return the byte[] 从资源文件中读取的数据流.
	 */
	private byte[] readResource(String filename) {
		byte[] bts = null;
		DataInputStream datainputstream = null;
		InputStream inputstream = null;
		try {
			inputstream = getClass().getResourceAsStream(filename);
			if (inputstream != null) {
				datainputstream = new DataInputStream(inputstream);
				// available() sizes the array; if the stream reports 0, bts stays null and the
				// constructor treats that as no file.
				if (datainputstream.available() > 0) {
					bts = new byte[datainputstream.available()];
					datainputstream.read(bts);
				}
			}
		} catch (Exception exception) {
			System.out.println("----ReadBytes-Err1-----");
			exception.printStackTrace();
		} finally {
			try {
				if (datainputstream != null) {
					datainputstream.close();
				}
			} catch (IOException ex) {
				System.out.println("----ReadBytes-Err2-----");
				ex.printStackTrace();
			}
		}
		return bts;
	}

	protected static MGUPMidlet getInstance() {
		return instance;
	}

	// ---------------------------------------------
	// 重写继承的业务方法
	// ---------------------------------------------
	protected void destroyApp(boolean bool) {
		game.onDestroy();
	}

	protected void pauseApp() {
		game.onPause();
	}

	public final void quit() {
		running = false;

		destroyApp(true);
		notifyDestroyed();
	}

	protected void startApp() {
		System.out.println("start");

		running = true;

		// The null checks mean a startApp after pauseApp keeps the existing connection and
		// controller and does not call onStart again.
		if (connection == null) {
			connection = new ServerConnection(this);
		}

		if (game == null) {
			try {
				// Reflection needs className to name a GameController subclass with a public
				// no-argument constructor.
				game = (GameController) Class.forName(className).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			game.onStart();
		}
	}
}
