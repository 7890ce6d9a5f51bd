/*
 * Runs the title menu. init resets pause, camera, music and cursor state, then builds a background
 * world through reCreateMenuWorld, switches the game to the menu state and fades in on the
 * player's start tile. Each call of renderPostLight draws the hi-score and the credits, which
 * cycle block by block with a timed fade. It also shows a start prompt and an options hint for
 * whichever input kind is active. On start it either opens the continue screen or begins a new
 * game. The static fields carry the credit fade from one call to the next.
 */
package com.galsaria.snakecore.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.galsaria.controller.GameInput;
import com.galsaria.snakecore.Globals;
import com.galsaria.snakecore.World;
import com.galsaria.snakecore.ai.BulletEntityList;
import com.galsaria.snakecore.ai.FXEntityList;
import com.galsaria.snakecore.ai.MonsterEntityList;
import com.galsaria.snakecore.myCanvas;
import com.galsaria.snakecore.worldgenerator.WorldGenerator;
import com.galsaria.snakecore.worldgenerator.wgmission;
import com.galsaria.utils.Audio;
import com.galsaria.utils.GUI;
import com.galsaria.utils.Render;

public class uimenu {

	/**
	 * Mission template used by reCreateMenuWorld; it stays null until init creates it, so init
	 * must run first.
	 */
	private static wgmission tmpMission;

	/**
	 * Index in Globals.credits of the first line of the credit block now shown.
	 */
	private static int currentStartLine = 0;
	/**
	 * Current opacity of the credit block, kept between 0 and currentAlphaTarget's extremes of 0
	 * and 255.
	 */
	private static int currentAlpha = 0;
	/**
	 * Number of calls to hold the current opacity before fading again.
	 */
	private static int currentAlphaDelay = 0;
	private static int currentAlphaTarget;


	public static final void init() {
		myCanvas.paused = false;

		Render.tiltedCamera = false;
		Audio.getMusic(0);
		currentStartLine = 0;
		currentAlpha = 0;
		// Credits restart at block 0, fully transparent, fading toward opaque.
		currentAlphaTarget = 255;

		tmpMission = new wgmission();
		// Created before reCreateMenuWorld, which sets further fields on this mission and
		// generates the world from it.
		tmpMission.init(2400, 0, 0);

		reCreateMenuWorld();
		if (Globals.isDesktop && !Gdx.graphics.isFullscreen()) {
			Gdx.input.setCursorCatched(false);
		}
		myCanvas.GameState = myCanvas.INMENU;
		myCanvas.activePlayer.saveSettings();
		// Shifting a tile coordinate by 4 multiplies it by 16 to get pixels, and adding 8 centres
		// on the tile; for example, tile 3 gives 48 + 8 = 56.
		myCanvas.setFadeIN((World.playerStartX << 4) + 8, (World.playerStartY << 4) + 8);
		World.focusCameraOnPlayer();

		Audio.playBackgroundMusic(0, 100);
		if (myCanvas.myDeviceRotation != null) {
			myCanvas.myDeviceRotation.enableRotation();
		}

	}

	public static final void render(int xi) {

	}


	public static final void renderPostLight() {
		boolean nextState = false;
		int thisY = 0;
		int logoY = 0;
		int lineSpacing = 0;
		uicore.renderLogo();

		// Leaves extra room for a left notch in portrait mode.
		thisY = GameInput.IS_NOTCH_LEFT && Render.isPortraitMode ? 28 : 12;

		Render.setAlpha(255);
		GUI.setCentered(true);
		GUI.renderText("HI-SCORE", 0, 0, thisY-8, Render.width, 0);
		GUI.renderText(myCanvas.activePlayer.hiScoreTxt, 0, 0, thisY, Render.width, 1);
		GUI.setCentered(false);

		GUI.menuSelectedItem2 = 0;

		thisY = (GameInput.IS_NOTCH_LEFT && Render.isPortraitMode ? 144 : 128); // our starting Y position
		// Walks forward through the block; after the loop it holds the index of the empty line
		// that ends the block.
		int endOfString = uimenu.currentStartLine;

		// render credit lines from the current one up to the next empty line
		GUI.setCentered(true);
		Render.setAlpha(uimenu.currentAlpha);
		// Globals.credits needs an empty entry after every block, since the loop stops only on an
		// empty string.
		while (!Globals.credits[endOfString].isEmpty()) {
			GUI.renderText(Globals.credits[endOfString], 0, 0, thisY, Render.width, 5);
			// The first line of a block gets an 8-pixel gap below it, like a heading; the
			// following lines get 3.
			if (endOfString == uimenu.currentStartLine) {
				lineSpacing = GUI.getLastTextHeight() + 8;
			} else {
				lineSpacing = GUI.getLastTextHeight() + 3;
			}
			thisY += lineSpacing;
			endOfString++;
		}
		Render.setAlpha(255);

		// Fade cycle: alpha rises by 4 from 0 and clamps at 255 after 64 calls. It holds for 120
		// calls, falls by 4 to 0 over 64 calls, then waits 16 calls before the next block fades
		// in.
		if (uimenu.currentAlphaDelay > 0) {
			uimenu.currentAlphaDelay--;
		} else {
			if (uimenu.currentAlpha < uimenu.currentAlphaTarget) {
				// fade in
				uimenu.currentAlpha += 4;
				if (uimenu.currentAlpha >= uimenu.currentAlphaTarget) {
					uimenu.currentAlpha = uimenu.currentAlphaTarget;
					uimenu.currentAlphaDelay = 120;
					uimenu.currentAlphaTarget = 0;
				}
			} else if (uimenu.currentAlpha > uimenu.currentAlphaTarget) {
				// fade out, then move on to the next credits block
				uimenu.currentAlpha -= 4;
				if (uimenu.currentAlpha <= uimenu.currentAlphaTarget) {
					uimenu.currentAlpha = uimenu.currentAlphaTarget;
					uimenu.currentAlphaTarget = 255;
					uimenu.currentAlphaDelay = 16;
					// Skips the empty separator line and wraps to the first block after the last
					// one.
					uimenu.currentStartLine = endOfString + 1;
					if (uimenu.currentStartLine >= Globals.credits.length) {
						uimenu.currentStartLine = 0;
					}
				}
			}
		}

		thisY = Render.width;
		// endOfString is reused as the prompt's Y position. It sits 128 pixels above the bottom,
		// or 64 pixels above when the screen is shorter than 336 pixels.
		endOfString = Render.height - 128;
		if (endOfString < 208) {
			endOfString = Render.height - 64;
		}
		GUI.setCentered(true);
		Render.setAlpha(255);
		if (GameInput.isTouchscreen) {

			// Blinks the prompt, showing it on 32 of every 63 ticks.
			if (myCanvas.worldTicks % 63 < 32) {
				GUI.renderText("TAP TO START", 0, 0, endOfString, Render.width, 1);
			}
			// A release anywhere within 32 pixels of the prompt line counts as start. Clearing
			// touchReleased stops the same release from also triggering the options check below.
			nextState = GameInput.touchReleased && GameInput.touchX > 8 && GameInput.touchY > endOfString - 32 && GameInput.touchY < endOfString + 32;
			if (nextState) {
				GameInput.touchReleased = false;
			}
			GUI.setCentered(false);
			// logoY and lineSpacing are reused here to place the options label in the bottom-right
			// corner.
			logoY = Render.width - GUI.calculateWidth("OPTIONS", 0);
			lineSpacing = Render.height - 32;

			GUI.renderText("OPTIONS", 0, logoY - 8, lineSpacing, Render.width, 0);


			// Any release right of and below a point 16 pixels before the label opens the
			// settings.
			if (GameInput.touchReleased && GameInput.touchX >= logoY - 16 && GameInput.touchY >= lineSpacing-16) {
				GameInput.touchReleased = false;
				uisettings.initSettings();
			}

		}
		else if (GameInput.isKeyboard) {

			if (myCanvas.worldTicks % 63 < 32) {
				GUI.renderText("PRESS " + Input.Keys.toString(GameInput.keyboardConfig[GameInput.kbAction]) + " TO START", 0, 0, endOfString, Render.width, 1);
			}
			// The lock flag keeps a held key from firing again; it is set once the press is used.
			nextState = GameInput.keyboardPressed[GameInput.kbAction] && !GameInput.keyboardLocked[GameInput.kbAction];
			if (nextState) {
				GameInput.keyboardLocked[GameInput.kbAction] = true;
			}
			GUI.setCentered(false);
			logoY = Render.width - GUI.calculateWidth(Input.Keys.toString(GameInput.keyboardConfig[GameInput.kbGUIOptions]) + ":OPTIONS", 0);
			lineSpacing = Render.height - 18;

			GUI.renderText(Input.Keys.toString(GameInput.keyboardConfig[GameInput.kbGUIOptions]) + ":OPTIONS", 0, logoY - 8, lineSpacing, Render.width, 0);

			if (GameInput.keyboardPressed[GameInput.kbGUIOptions] && !GameInput.keyboardLocked[GameInput.kbGUIOptions]) {
				GameInput.keyboardLocked[GameInput.kbGUIOptions] = true;
				uisettings.initSettings();
			}

		}
		else if (GameInput.isGamepad) {
			if (myCanvas.worldTicks % 63 < 32) {
				GUI.renderText("PRESS   TO START", 0, 0, endOfString, Render.width, 1);
				// Centres the text, then offsets by the width of "PRESS " so the button icon lands
				// in the gap of spaces.
				logoY = (Render.width >> 1) - (GUI.calculateWidth("PRESS   TO START", 1) >> 1) + GUI.calculateWidth("PRESS ", 1);
				thisY = endOfString + 2;

				GUI.renderGamepadButton(logoY, thisY, 0, GameInput.gpButtonA);
			}
			// Only the first gamepad is checked.
			nextState = GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA] && !GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA];
			if (nextState) {
				GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA] = true;
			}
			GUI.setCentered(false);
			logoY = Render.width - GUI.calculateWidth(":OPTIONS", 0);
			lineSpacing = Render.height - 18;
			GUI.renderText(":OPTIONS", 0, logoY - 8, lineSpacing, Render.width, 0);
			GUI.renderGamepadButton(logoY - 24, lineSpacing, 0, GameInput.gpButtonY);

			if (GameInput.gamepads[0].buttonPressed[GameInput.gpButtonY] && !GameInput.gamepads[0].buttonLocked[GameInput.gpButtonY]) {
				GameInput.gamepads[0].buttonLocked[GameInput.gpButtonY] = true;
				uisettings.initSettings();
			}

		}else{
			nextState=false;
		}
		GUI.setCentered(false);
		
		if (nextState) {
			// LoadGame fills mySaveGame. If a save exists, the continue screen opens; otherwise
			// the stored game is deleted and a new one starts.
			myCanvas.LoadGame(); // check if SaveGame is available.
			if (myCanvas.mySaveGame.hasSavegame) {
				uicontinue.init();
			} else {
				myCanvas.DeleteGame();
				myCanvas.startNewGame();
			}
			World.hideCinematicBars();
		}
		GUI.handleMenuSelection();
	}



	/**
	 * Clears the bullet, monster and effect lists and resets the world. It then generates a game,
	 * and a world from tmpMission with gameMode -1, and places the first army member at the player
	 * start.
	 */
	public static final void reCreateMenuWorld() {
		Globals.debug("reCreateMenuWorld");

		BulletEntityList.resetList();
		MonsterEntityList.resetList();
		FXEntityList.resetList();
		myCanvas.myWorld.initNewGame();

		// build new world...
		WorldGenerator.GenerateNewGame(0);
		
		World.gameMode = -1;

		tmpMission.crowdedRate = 100;
		tmpMission.needPortal = true;
		World.currentNodeCopy = tmpMission;
		WorldGenerator.GenerateWorld(tmpMission);
		int thisX = World.playerStartX << 4;
		int thisY = World.playerStartY << 4;
		// The tile position is shifted by 4 twice, so tile 3 becomes 48 and then 768 in setSpot's
		// units.
		myCanvas.myArmy[0].setSpot(thisX << 4, thisY << 4, true);
	}
}
