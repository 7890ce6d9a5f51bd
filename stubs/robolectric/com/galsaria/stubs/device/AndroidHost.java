package com.galsaria.stubs.device;

import com.galsaria.snakecore.myCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Android start: Robolectric hosts AndroidLauncher and the GL thread stand-in runs the game
 * for host.seconds seconds (10 by default), printing each game state it enters.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidHost {
	@Test
	public void run() {
		GLThread device = new GLThread();
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("host.seconds", 10);
		int state = -1;
		while (System.currentTimeMillis() < end) {
			device.frames(1);
			if (myCanvas.GameState != state) System.out.println("GameState " + (state = myCanvas.GameState));
		}
	}
}
