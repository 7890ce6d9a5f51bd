package com.galsaria.snakecore;

import static com.galsaria.snakecore.DesktopGame.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN;

import com.badlogic.gdx.controllers.Controllers;
import com.galsaria.controller.ControllerMapping;
import com.galsaria.controller.GameInput;
import com.galsaria.controller.PS3;
import com.galsaria.controller.PS4;
import com.galsaria.controller.ProExPowerA;
import com.galsaria.controller.XBox;
import com.galsaria.controller.XBoxLinux;
import com.galsaria.controller.XBoxLinuxAlt;
import com.galsaria.stubs.pad.StandInPad;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.lang.reflect.Field;

/**
 * The desktop game with an Xbox pad plugged in, played with the pad.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DesktopPadTest {
	@BeforeClass
	public static void startGame() throws Exception {
		startWithPad("Xbox 360 Controller");
	}

	@AfterClass
	public static void stopGame() throws Exception {
		stop();
	}

	/**
	 * Each pad line is followed by four frames, so the down and the up arrive in separate frames.
	 */
	private static void button(int code) throws Exception {
		pad("button " + code + " down");
		pad("button " + code + " up");
	}

	/**
	 * The slot gives the button code bound in GameInput.gamepadConfig for pad 0, and that code
	 * indexes the mapping's visualKeyMapping.
	 */
	private static String label(int slot) {
		return GameInput.gamepads[0].mapping.visualKeyMapping[GameInput.gamepadConfig[0][slot]];
	}

	@Test
	public void t1_theTitleShowsThePadsButtonAndYOpensTheSettings() throws Exception {
		// The pad's name must pick XBoxLinux; button 3 then switches input to the pad and, from
		// state 5, opens state 11, and button 1 returns to 5.
		assertTrue(GameInput.gamepads[0].mapping instanceof XBoxLinux);
		button(3);
		assertTrue(GameInput.isGamepad);
		assertEquals("A", label(GameInput.gpButtonA));
		assertEquals(11, myCanvas.GameState);
		button(1);
		assertEquals(5, myCanvas.GameState);
	}

	@Test
	public void t2_aStartsTheDpadAndStickSteerAndBPauses() throws Exception {
		// One A press from state 5 must reach state 22 within 60 frames; further presses, each
		// followed by up to 14 frames, must reach the level (7) within 40 tries.
		button(0);
		assertTrue(waitFor(() -> inState(22), 60));
		for (int t = 0; t < 40 && !inState(7); t++) {
			button(0);
			waitFor(() -> inState(7), 14);
		}
		assertEquals(7, myCanvas.GameState);
		// The d-pad east sets the next direction to 1 and axis 1 at full sets 2; each is centred
		// again before the next so it does not stay held.
		pad("pov east");
		assertEquals(1, myCanvas.myArmynextDirection);
		pad("pov center");
		pad("axis 1 1.0");
		assertEquals(2, myCanvas.myArmynextDirection);
		pad("axis 1 0.0");
		// Button 1 pauses the level (state 6).
		button(1);
		assertEquals(6, myCanvas.GameState);
		// Quit, the third item of the pause menu
		pad("pov south");
		// Two d-pad south pushes, each released to centre, move down to the third item.
		pad("pov center");
		pad("pov south");
		pad("pov center");
		button(0);
		assertTrue(waitFor(() -> inState(5), 20));
	}

	@Test
	public void t3_anotherButtonIsTakenForAAndTheDeadzoneIsSet() throws Exception {
		// From state 5 button 3 opens the settings; south and A enter Controls, and north and A
		// choose its first item, giving state 14.
		button(3);
		// Controls, then its first item, Gamepad setup
		pad("pov south");
		pad("pov center");
		button(0);
		pad("pov north");
		pad("pov center");
		button(0);
		assertEquals(14, myCanvas.GameState);
		// A gives state 15, where button 2 is taken as the new A: it is stored for gpButtonA and
		// labelled "X"; button 1 leaves to 11.
		button(0);
		assertEquals(15, myCanvas.GameState);
		button(2);
		assertEquals(14, myCanvas.GameState);
		assertEquals(2, GameInput.gamepadConfig[0][GameInput.gpButtonA]);
		assertEquals("X", label(GameInput.gpButtonA));
		button(1);
		assertEquals(11, myCanvas.GameState);
		// the deadzone, the item below
		pad("pov south");
		// South then east raise the deadzone setting to 5, which GameInput holds as 50.
		pad("pov center");
		pad("pov east");
		pad("pov center");
		assertEquals(5, myCanvas.activePlayer.gamepadDeadzone);
		assertEquals(50, GameInput.deadzone1);
		// Two presses of button 1 go back to state 5.
		button(1);
		button(1);
		assertEquals(5, myCanvas.GameState);
	}

	@Test
	public void t6_theNewButtonAndTheDeadzoneHoldAfterARestart() throws Exception {
		// After the restart, button 2 as A and deadzone 50 must be read back, and button 2 must
		// now leave state 5 within 60 frames.
		restart();
		assertEquals(2, GameInput.gamepadConfig[0][GameInput.gpButtonA]);
		assertEquals(50, GameInput.deadzone1);
		button(2);
		assertTrue(waitFor(() -> !inState(5), 60));
	}

	@Test
	public void t4_aStickInsideTheDeadzoneIsCentred() throws Exception {
		// With the deadzone at 50, axis 0 at 0.3 reads raw 38, inside the deadzone, so the axis
		// reports 0, while -0.7 lies beyond it and reports -89.
		assertEquals(50, GameInput.deadzone1);
		pad("axis 0 0.3");
		assertEquals(0, GameInput.gamepads[0].axis[GameInput.gpAxisX1]);
		assertEquals(38, GameInput.gamepads[0].axisRaw[GameInput.gpAxisX1]);
		pad("axis 0 -0.7");
		assertEquals(-89, GameInput.gamepads[0].axis[GameInput.gpAxisX1]);
		pad("axis 0 0");
	}

	@Test
	public void t5_aLockedDirectionReportsOncePerPush() throws Exception {
		// With locking asked for, a full left push reports true once and false on the next call;
		// without locking it stays true.
		pad("axis 0 -1.0");
		assertTrue(gl(() -> GameInput.anyLeftPressed(true, true)));
		assertFalse(gl(() -> GameInput.anyLeftPressed(true, true)));
		assertTrue(gl(() -> GameInput.anyLeftPressed(false, false)));
		// back inside the deadzone the lock is gone
		pad("axis 0 -0.2");
		// A pull back to -0.2, inside the deadzone, clears the lock, so the next full push reports
		// again; at 0 no left is seen even without locking.
		pad("axis 0 -1.0");
		assertTrue(gl(() -> GameInput.anyLeftPressed(true, true)));
		pad("axis 0 0");
		assertFalse(gl(() -> GameInput.anyLeftPressed(false, false)));

		// The d-pad east locks the same way, and a return to centre clears the lock.
		pad("pov east");
		assertTrue(gl(() -> GameInput.anyRightPressed(true, true)));
		assertFalse(gl(() -> GameInput.anyRightPressed(true, true)));
		pad("pov center");
		pad("pov east");
		assertTrue(gl(() -> GameInput.anyRightPressed(true, true)));
		pad("pov center");
	}

	private static ControllerMapping mappingFor(String name) throws Exception {
		// The new pad takes slot 0 of Controllers' list and GameInput.initControllers runs again;
		// null means no pad was taken.
		return gl(() -> {
			Controllers.getControllers().set(0, new StandInPad(name, Controllers.getListeners()));
			GameInput.initControllers();
			return GameInput.controllersFound == 0 ? null : GameInput.gamepads[0].mapping;
		});
	}

	@Test
	public void t7_eachPadNamePicksItsMapping() throws Exception {
		// Each name gives its own mapping class, and an unlisted name such as "Some Gamepad" falls
		// back to XBox.
		assertTrue(mappingFor("Xbox 360 Controller") instanceof XBoxLinux);
		assertTrue(mappingFor("Xbox 360 Wireless Receiver") instanceof XBoxLinuxAlt);
		assertTrue(mappingFor("Sony PLAYSTATION(R)3 Controller") instanceof PS3);
		// The PS3 mapping labels its A button "CROSS".
		assertEquals("CROSS", GameInput.gamepads[0].mapping.visualKeyMapping[GameInput.gamepads[0].mapping.BUTTON_A]);
		assertTrue(mappingFor("Wireless Controller") instanceof PS4);
		assertTrue(mappingFor("PowerA Pro Ex") instanceof ProExPowerA);
		assertTrue(mappingFor("Some Gamepad") instanceof XBox);
		// a flight stick is not taken as a pad, and the keyboard plays on
		assertNull(mappingFor("Flight Stick X"));
		// After the flight stick, a keyboard press makes the keyboard the input, and the pad's
		// button 0 must not switch it.
		press(GLFW_KEY_DOWN);
		pad("button 0 down");
		assertFalse(GameInput.isGamepad);
		assertTrue(GameInput.isKeyboard);
		pad("button 0 up");
	}

	@Test
	public void t8_theFirstPadUsedTakesSlot0WithItsOwnCodes() throws Exception {
		StandInPad ps3 = new StandInPad("Sony PLAYSTATION(R)3 Controller", Controllers.getListeners());
		gl(() -> {
			Controllers.getControllers().set(0, new StandInPad("Xbox 360 Controller", Controllers.getListeners()));
			Controllers.getControllers().add(ps3);
			GameInput.initControllers();
			Field first = GameInput.class.getDeclaredField("firstDeviceSet");
			first.setAccessible(true);
			first.set(null, false);
			return null;
		});
		// the PlayStation pad's d-pad down, which is the Xbox pad's d-pad left
		ps3.send("button 14 down");
		frames(3);
		// The PS3 pad's button 14 must move slot 0 to the PS3 mapping and be read as gpDown, not
		// as the Xbox meaning of that code; it is released at the end.
		assertTrue(GameInput.gamepads[0].mapping instanceof PS3);
		assertTrue(GameInput.gamepads[0].buttonPressed[GameInput.gpDown]);
		assertFalse(GameInput.gamepads[0].buttonPressed[GameInput.gpLeft]);
		ps3.send("button 14 up");
		frames(3);
	}
}
