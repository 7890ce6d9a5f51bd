package com.galsaria.snakecore;

import static com.galsaria.snakecore.DesktopGame.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.lwjgl.glfw.GLFW.*;

import com.badlogic.gdx.Gdx;
import com.galsaria.controller.GameInput;
import com.galsaria.snakecore.ai.FXEntityList;
import com.galsaria.utils.Render;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The desktop game started with all three options: the console, no controllers, windowed; with
 * a pad plugged in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DesktopOptionsTest {
	@BeforeClass
	public static void startGame() throws Exception {
		startWithPad("Xbox 360 Controller", "-console", "-nocontrollers", "-windowed");
	}

	@AfterClass
	public static void stopGame() throws Exception {
		stop();
	}

	/**
	 * Backquote is pressed only when the console is shut, since pressing it while open would close
	 * it; each character is followed by two frames, and Enter runs the line.
	 */
	private static void command(String line) throws Exception {
		if (!myCanvas.myConsole.isConsoleActive()) press(GLFW_KEY_GRAVE_ACCENT);
		type(line);
		press(GLFW_KEY_ENTER);
	}

	@Test
	public void t1_theConsoleTogglesWithTheBackquote() throws Exception {
		press(GLFW_KEY_GRAVE_ACCENT);
		assertTrue(myCanvas.myConsole.isConsoleActive());
		press(GLFW_KEY_GRAVE_ACCENT);
		assertFalse(myCanvas.myConsole.isConsoleActive());
	}

	@Test
	public void t3_commandsDoWhatTheGameRegisteredThemFor() throws Exception {
		// they are for a game in progress
		assertTrue(pressUntil(GLFW_KEY_X, () -> inState(18), 40));
		// "timeline" moves to state 21 and closes the console; each later command here is checked
		// by the state or value it changes.
		command("timeline");
		assertEquals(21, myCanvas.GameState);
		assertFalse(myCanvas.myConsole.isConsoleActive());

		command("mission");
		assertEquals(18, myCanvas.GameState);

		command("mode 1");
		assertEquals(1, World.gameMode);
		assertTrue(waitFor(() -> inState(7), 100));

		// "monster" must add at least 16 FX entries.
		int fx = FXEntityList.myListMax;
		command("monster");
		assertTrue(FXEntityList.myListMax >= fx + 16);

		command("pixelsize 160");
		// The pixel size is polled for up to 5 frames; backquote then toggles the console before
		// the next command.
		assertTrue(waitFor(() -> Render.currentVertical == 160, 5));
		press(GLFW_KEY_GRAVE_ACCENT);

		command("objectives");
		assertEquals(23, myCanvas.GameState);

		command("remap");
		// "remap" may leave either state 18 or 22.
		assertTrue(waitFor(() -> inState(18) || inState(22), 5));
	}

	@Test
	public void t2_anUnknownCommandChangesNothing() throws Exception {
		int state = myCanvas.GameState;
		// An unknown command must leave the state alone and the console open; backquote closes it
		// again before t3.
		command("jump 3");
		assertEquals(state, myCanvas.GameState);
		assertTrue(myCanvas.myConsole.isConsoleActive());
		press(GLFW_KEY_GRAVE_ACCENT);
	}

	@Test
	public void t4_padsAreIgnoredAndTheWindowStaysAWindow() throws Exception {
		// the pad plugged in is not taken
		assertEquals(0, GameInput.controllersFound);
		// The pad's button 3 is fed through padInput and must not switch input to the pad;
		// alt+Return held on the X display must leave a window after 30 frames.
		pad("button 3 down");
		assertFalse(GameInput.isGamepad);
		pad("button 3 up");
		hold("alt+Return");
		frames(30);
		assertFalse(Gdx.graphics.isFullscreen());
	}
}
