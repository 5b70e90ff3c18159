package unnamed;

import javax.microedition.lcdui.Image;

final class CountdownTimer {
	/** true once the duration has passed since construction */
	boolean expired = false;

	long duration = 5000;

	byte progress = 0;

	public CountdownTimer() {
		startTime = System.currentTimeMillis();
	}

	long elapsed;
	private long startTime;
	int count;

	Image icon;

	/**
	 * Counts progress down from 8 to 0 over the duration and marks the timer
	 * as expired once the duration has passed.
	 */
	public final void update(long currentTime) {
		long deltaTime = currentTime - startTime;
		// duration>>3 is one eighth. With 5000 ms each step is 625 ms, so 1300 ms gives 6, and
		// past the duration the value drops below 0.
		progress =(byte) (8 - (deltaTime / (this.duration>>3)));
		if (deltaTime >= duration) {
			expired = true;
		}
	}

}
