package com.galsaria.snakecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.galsaria.stubs.device.GLThread;
import com.galsaria.utils.Render;

import java.util.ArrayList;
import java.util.List;

/**
 * AndroidLauncher started as Robolectric hosts it, with the GL thread stand-in; a finger on its
 * screen.
 */
class AndroidGame {
	GLThread device;
	// the game states entered, in order
	final List<Integer> states = new ArrayList<Integer>();

	void launch() {
		device = new GLThread();
		states.clear();
		frames(1);
		// the splash lasts a time, not a number of frames
		long end = System.currentTimeMillis() + 60000;
		while (myCanvas.GameState != 5 && System.currentTimeMillis() < end) frames(1);
	}

	void frames(int n) {
		for (int t = 0; t < n; t++) {
			device.frames(1);
			if (states.isEmpty() || states.get(states.size() - 1) != myCanvas.GameState) states.add(myCanvas.GameState);
		}
	}

	// a finger down and up at screen pixel x, y
	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		device.graphics.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	// the screen pixel of a point of the interface, which is drawn at a whole scale
	float px(int ui) {
		return ui * (float) Render.fullScreenWidth / Render.width;
	}

	// TAP TO START, then taps on PLAY and the screens' corners up to the level
	void playALevel() {
		tap(px(Render.width / 2), px(Render.height - 128));
		assertTrue(states + " " + myCanvas.GameState, myCanvas.GameState == 22 || myCanvas.GameState == 18);
		for (int t = 0; t < 60 && myCanvas.GameState != 7; t++) {
			tap(px(Render.width - 8), px(Render.height - 8));
			frames(10);
		}
		assertEquals(7, myCanvas.GameState);
	}
}
