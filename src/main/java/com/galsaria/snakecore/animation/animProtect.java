/*
 * Shows the intro card for protect mode: the mode's logo from the sprite sheet, its name from
 * Globals.gameModeNames, and a two-paragraph description typed out character by character, with a
 * blinking prompt for the active device. Static fields carry the page index and typed length
 * between frames, so init must reset them before the per-frame update. One confirm completes the
 * text and the next calls myCanvas.initNewLevel.
 */
package com.galsaria.snakecore.animation;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.galsaria.controller.GameInput;
import com.galsaria.snakecore.Globals;
import com.galsaria.snakecore.myCanvas;
import com.galsaria.utils.Audio;
import com.galsaria.utils.GUI;
import com.galsaria.utils.Render;

public class animProtect  implements animcontroller {

	static String slowTyper;
	static int currentTopLine;
	static int slowTypeLength;

	/**
	 * The empty last entry ends the sequence and is never shown, because reaching its index starts
	 * the level.
	 */
	public static final String[] chapters={
		"Defeat aliens before they take down our plasma generators.\n"+
		"\n"+
		"Collect the plasma to upgrade your soldiers!",
		""
		};

	final static int xOffset = 704;
	final static int yOffset = 128;

	/**
	 * Indexes Globals.gameModeNames for the heading.
	 */
	static int gameModeID;

	@Override
	public void init() {
		gameModeID = Globals.modeProtect;
		currentTopLine=0;
		slowTypeLength=0;
	}



	@Override
	public void update(Texture animB) {
		boolean didTap=false;
		int tmpy=0;
		// Left x that centers the 294-wide logo; the variable is later reused as the prompt's y.
		int midX=(Render.width>>1)-(294>>1);
		int h;

		if (Render.height>400) {
			tmpy=(Render.height>>1)-140-128-12;
			if (tmpy<0) {
				tmpy=0;
			}

			Render.dest.set(midX, tmpy, midX+294, tmpy+128);
			Render.src.set(xOffset, yOffset, xOffset+294, yOffset+128);
			Render.drawBitmapScaled(animB, Render.src, Render.dest, 2, false);
			// Leaves 256 pixels for the logo plus an 8-pixel gap before the heading.
			tmpy+=128+128+8;

		} else {
			tmpy=16;
			Render.setAlpha(255);

			// LOGO
			Render.dest.set(midX, tmpy, midX+294, tmpy+128);
			Render.src.set(xOffset, yOffset, xOffset+294, yOffset+128);
			Render.drawBitmap(animB, false);

			// left side
			tmpy=(Render.width>>1)-128-64;
			Render.dest.set(tmpy, 16, tmpy+96, 144);
			Render.src.set(0, 128, 96, 128+128);
			Render.drawBitmap(animB, false);
			// Strips march left in 16-pixel steps from the piece's x, the first one over its left
			// edge, until x reaches -16.
			while (tmpy>-16) {
				Render.dest.set(tmpy, 16, tmpy+16, 144);
				Render.src.set(0, 128, 16, 128+128);
				Render.drawBitmap(animB, false);
				tmpy-=16;
			}

			// right side
			tmpy=(Render.width>>1)+128-32;
			Render.dest.set(tmpy, 16, tmpy+96, 144);
			Render.src.set(0, 128, 96, 128+128);
			Render.drawBitmap(animB, true);
			// At width 800 the mirrored piece spans 496..592, and the strips then fill from 576 to
			// 784.
			tmpy+=80;
			while (tmpy<Render.width) {
				Render.dest.set(tmpy, 16, tmpy+16, 144);
				Render.src.set(0, 128, 16, 128+128);
				Render.drawBitmap(animB, false);
				tmpy+=16;
			}


			tmpy=148;
		}

		int softWrap=(Render.width>>1)-180;
		int textwrap=360;
		if (softWrap<0) {
			softWrap=0;
			textwrap=Render.width;
		}


		// show game type
		Render.setAlpha(255);
		GUI.renderText(Globals.gameModeNames[gameModeID], 0, softWrap, tmpy, Render.width, 1);


		// The description starts 8 pixels below whatever height the heading took.
		tmpy+=GUI.getLastTextHeight()+8;

		Render.setAlpha(200);

		slowTyper=chapters[currentTopLine].substring(0, slowTypeLength);

		GUI.setWrap(true);
		GUI.renderText(slowTyper, 0, softWrap, tmpy, textwrap, 0);
		GUI.setWrap(false);
		GUI.setCentered(true);

		// prompt line near the bottom
		midX=Render.height-32;

		// Guards such as length-9 for an 8-character tag keep substring in range; each tag is
		// tested once per frame, in this order.
		if (slowTypeLength<chapters[currentTopLine].length()) {
			slowTypeLength++;
			if (slowTypeLength<chapters[currentTopLine].length()-9) {
				if (chapters[currentTopLine].substring(slowTypeLength, slowTypeLength+8).equals("[YELLOW]")) {
					slowTypeLength+=8;
				}
			}
			if (slowTypeLength<chapters[currentTopLine].length()-6) {
				if (chapters[currentTopLine].substring(slowTypeLength, slowTypeLength+5).equals("[RED]")) {
					slowTypeLength+=5;
				}
			}

			if (slowTypeLength<chapters[currentTopLine].length()-8) {
				if (chapters[currentTopLine].substring(slowTypeLength, slowTypeLength+7).equals("[GREEN]")) {
					slowTypeLength+=7;
				}
			}

			if (slowTypeLength<chapters[currentTopLine].length()-3) {
				if (chapters[currentTopLine].substring(slowTypeLength, slowTypeLength+2).equals("[]")) {
					slowTypeLength+=3;
				}
			}

			// The typing sound loops until the page is fully shown, then stops.
			Audio.playLoop(0);
		} else {
			Audio.stopLoop(0);
		}


		if (GameInput.isTouchscreen) {
			GUI.setCentered(true);
			if (myCanvas.worldTicks%63<32) {
				GUI.renderText("TAP TO START", 0, 0, midX, Render.width, 1);
			}

			didTap=(GameInput.touchReleased && GameInput.touchX>8f && GameInput.touchY>8f && GameInput.touchY<Render.height);
			if (didTap) {
				GameInput.touchReleased=false;
			}
		} else if (GameInput.isKeyboard) {
			if (myCanvas.worldTicks%63<32) {
				GUI.renderText("PRESS "+Input.Keys.toString(GameInput.keyboardConfig[GameInput.kbAction]), 0, 0, midX, Render.width, 1);
			}
			// Locks the action key on use, so holding it fires only once.
			didTap=GameInput.keyboardPressed[GameInput.kbAction] && !GameInput.keyboardLocked[GameInput.kbAction];
			if (didTap) {
				GameInput.keyboardLocked[GameInput.kbAction]=true;
			}
		} else if (GameInput.isGamepad) {
			// TODO: check the "confirm" button, as configured
			if (myCanvas.worldTicks%63<32) {
				GUI.renderText("PRESS   ", 0, 0, midX, Render.width, 1);
				// Button icon x is the start of the centered "PRESS   " plus the width of "PRESS
				// ", which places the glyph over the blank spaces.
				h=(Render.width>>1)-(GUI.calculateWidth("PRESS   ", 1)>>1)+GUI.calculateWidth("PRESS ", 1);
				GUI.renderGamepadButton(h, midX+2, 0, GameInput.gpButtonA);
			}
			didTap=GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA] && !GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA];
			if (didTap) {
				GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA]=true;
			}
		}

		GUI.setCentered(false);
		// The first confirm reveals the rest; a later one turns the page.
		if (didTap && slowTypeLength<chapters[currentTopLine].length()) {
			// instantly show more text
			slowTypeLength=chapters[currentTopLine].length();
		} else if (didTap) {
			currentTopLine++;
			if (currentTopLine>=chapters.length-1) {
				myCanvas.initNewLevel();
				return;
			}
			// Empty pages before the terminator are skipped, and typing restarts from zero.
			while (currentTopLine<chapters.length && chapters[currentTopLine].isEmpty()) {
				currentTopLine++;
			}
			slowTypeLength=0;
		}

	}

}
