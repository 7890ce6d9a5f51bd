package com.galsaria.snakecore;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowConfiguration;
import com.galsaria.stubs.pad.PadLauncher;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCharCallbackI;
import org.lwjgl.glfw.GLFWCursorPosCallbackI;
import org.lwjgl.glfw.GLFWKeyCallbackI;
import org.lwjgl.glfw.GLFWMouseButtonCallbackI;


import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs the desktop game as DesktopLauncher starts it, in a thread of its own, with preferences
 * under a fresh home folder; tests act on it on its GL thread, between frames.
 */
public class DesktopGame {
	private static Thread thread;
	private static PipedOutputStream padInput;
	// the game states seen while starting
	public static final Set<Integer> startStates = new TreeSet<Integer>();

	public static void start(String... args) throws Exception {
		launch(() -> DesktopLauncher.main(args));
	}

	// starts the game as PadLauncher does, with a stand-in pad of that name fed from padInput
	public static void startWithPad(String name, String... args) throws Exception {
		padInput = new PipedOutputStream();
		System.setIn(new PipedInputStream(padInput));
		String[] all = new String[args.length + 1];
		all[0] = name;
		System.arraycopy(args, 0, all, 1, args.length);
		launch(() -> PadLauncher.main(all));
	}

	// a line typed to the stand-in pad, then a few frames
	public static void pad(String line) throws Exception {
		padInput.write((line + "\n").getBytes());
		padInput.flush();
		frames(4);
	}

	private static void launch(Runnable main) throws Exception {
		if (System.getProperty("test.home") == null) {
			System.setProperty("test.home", Files.createTempDirectory("home").toString());
			System.setProperty("user.home", System.getProperty("test.home"));
		}
		Gdx.app = null;
		myCanvas.GameState = 0;
		startStates.clear();
		thread = new Thread(main);
		thread.setUncaughtExceptionHandler((t, e) -> e.printStackTrace(System.out));
		thread.start();
		long end = System.currentTimeMillis() + 60000;
		while (myCanvas.GameState != 5 && System.currentTimeMillis() < end) {
			startStates.add(myCanvas.GameState);
			Thread.sleep(2);
		}
		frames(2);
	}

	/**
	 * Quits the game and starts it again in a new window of the same application: the game's
	 * start-up runs anew and reads what the first run saved (one GLFW and OpenAL per process).
	 */
	public static void restart() throws Exception {
		myCanvas.GameState = 0;
		gl(() -> {
			Lwjgl3Window old = ((Lwjgl3Graphics) Gdx.graphics).getWindow();
			Lwjgl3WindowConfiguration cfg = new Lwjgl3WindowConfiguration();
			int mode = myCanvas.fetchWindowMode(myCanvas.windowedModeID);
			cfg.setWindowedMode(myCanvas.windowedModes[mode][1], myCanvas.windowedModes[mode][2]);
			cfg.setTitle("snakecore");
			((Lwjgl3Application) Gdx.app).newWindow(new myCanvas(), cfg);
			old.closeWindow();
		});
		long end = System.currentTimeMillis() + 60000;
		while (myCanvas.GameState != 5 && System.currentTimeMillis() < end) Thread.sleep(5);
		frames(2);
	}

	public static void stop() throws Exception {
		gl(() -> Gdx.app.exit());
		thread.join(20000);
	}

	public static <T> T gl(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<T>(c);
		Gdx.app.postRunnable(task);
		for (int t = 0; t < 300 && thread.isAlive(); t++) {
			try {
				return task.get(100, TimeUnit.MILLISECONDS);
			} catch (TimeoutException e) {
				// the frame is not over yet
			}
		}
		throw new IllegalStateException("the game has stopped");
	}

	public static void gl(Runnable r) throws Exception {
		gl(() -> {
			r.run();
			return null;
		});
	}

	public static void frames(int n) throws Exception {
		for (int t = 0; t < n; t++) gl(() -> { });
	}

	// true once the condition holds, checked once a frame for at most max frames
	public static boolean waitFor(Callable<Boolean> condition, int max) throws Exception {
		for (int t = 0; t < max; t++) {
			if (gl(condition)) return true;
		}
		return false;
	}

	// the window's own GLFW callback, which a key, the mouse or a typed character calls
	@SuppressWarnings("unchecked")
	public static <T> T callback(String name) {
		try {
			Field f = DefaultLwjgl3Input.class.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(Gdx.input);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static long window() {
		return ((Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle();
	}

	public static void key(int glfwKey, int action) throws Exception {
		gl(() -> DesktopGame.<GLFWKeyCallbackI>callback("keyCallback").invoke(window(), glfwKey, 0, action, 0));
	}

	public static void keyDown(int glfwKey) throws Exception {
		key(glfwKey, GLFW.GLFW_PRESS);
		frames(3);
	}

	public static void keyUp(int glfwKey) throws Exception {
		key(glfwKey, GLFW.GLFW_RELEASE);
		frames(3);
	}

	public static void press(int glfwKey) throws Exception {
		keyDown(glfwKey);
		keyUp(glfwKey);
	}

	public static void type(String text) throws Exception {
		for (char c : text.toCharArray()) {
			gl(() -> DesktopGame.<GLFWCharCallbackI>callback("charCallback").invoke(window(), c));
			frames(2);
		}
	}

	public static void mouse(int action) throws Exception {
		gl(() -> DesktopGame.<GLFWMouseButtonCallbackI>callback("mouseButtonCallback").invoke(window(), GLFW.GLFW_MOUSE_BUTTON_LEFT, action, 0));
	}

	// a click at window pixel x, y
	public static void click(int x, int y) throws Exception {
		gl(() -> DesktopGame.<GLFWCursorPosCallbackI>callback("cursorPosCallback").invoke(window(), x, y));
		frames(2);
		mouse(GLFW.GLFW_PRESS);
		frames(3);
		mouse(GLFW.GLFW_RELEASE);
		frames(3);
	}

	// holds keys down on the X display for a moment, as a person does: for what the game polls
	// from the window rather than takes from its callbacks
	public static void hold(String keys) throws Exception {
		x11("xdotool", "search", "--name", "snakecore", "windowfocus", "--sync");
		x11("xdotool", "keydown", keys);
		frames(10);
		x11("xdotool", "keyup", keys);
		frames(10);
	}

	private static void x11(String... command) throws Exception {
		if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) throw new IllegalStateException(String.join(" ", command));
	}

	// presses the key every 20 frames until the condition holds
	public static boolean pressUntil(int key, Callable<Boolean> condition, int presses) throws Exception {
		for (int t = 0; t < presses; t++) {
			if (gl(condition)) return true;
			press(key);
			if (waitFor(condition, 14)) return true;
		}
		return false;
	}

	public static boolean inState(int state) {
		return myCanvas.GameState == state;
	}
}
