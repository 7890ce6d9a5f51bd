/*
 * Presents the intro card for recruit mode, each frame drawing a sprite-sheet logo, the mode name,
 * and a paragraph revealed a character at a time, followed by a blinking prompt for touch,
 * keyboard or gamepad. State sits in static fields that init resets, so init has to precede the
 * first update. Drawing, typing and input run in that order within one update; a confirm ends the
 * typing, and the next one hands off to myCanvas.initNewLevel.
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

public class animRecruit implements animcontroller {

	static String slowTyper;
	static int currentTopLine;
	static int slowTypeLength;

	/**
	 * One page, then the empty entry that ends the sequence.
	 */
	public static final String[] chapters={
		"Collect soldiers for your army by running at them. Avoid running into walls, electricity and your growing army!",
		""
		};

	/**
	 * Top-left of this mode's 294 by 128 logo in the sheet.
	 */
	final static int xOffset = 112;
	final static int yOffset = 128;

	static int gameModeID;

	@Override
	public void init() {
		gameModeID = Globals.modeRecruit;
		currentTopLine=0;
		slowTypeLength=0;
	}



	@Override
	public void update(Texture animB) {
		boolean didTap=false;
		int tmpy=0;
		int midX=(Render.width>>1)-(294>>1);
		int h;

		// Above 400 pixels high the logo is placed relative to the middle; otherwise a banner with
		// side pieces is drawn at y 16.
		if (Render.height>400) {
			tmpy=(Render.height>>1)-140-128-12;
			if (tmpy<0) {
				tmpy=0;
			}

			Render.dest.set(midX, tmpy, midX+294, tmpy+128);
			Render.src.set(xOffset, yOffset, xOffset+294, yOffset+128);
			Render.drawBitmapScaled(animB, Render.src, Render.dest, 2, false);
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
			// Fills the left edge from the piece's x down to 0 in 16-pixel steps.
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
			// Skips 80 so the strips begin 16 pixels inside the mirrored 96-wide piece.
			tmpy+=80;
			while (tmpy<Render.width) {
				Render.dest.set(tmpy, 16, tmpy+16, 144);
				Render.src.set(0, 128, 16, 128+128);
				Render.drawBitmap(animB, false);
				tmpy+=16;
			}


			// The text starts under the 128-high banner.
			tmpy=148;
		}

		// Width 1280 gives x 460 and a 360 column; width 300 gives -30, which is clamped to 0 with
		// full-width wrapping.
		int softWrap=(Render.width>>1)-180;
		int textwrap=360;
		if (softWrap<0) {
			softWrap=0;
			textwrap=Render.width;
		}


		// show game type
		Render.setAlpha(255);
		GUI.renderText(Globals.gameModeNames[gameModeID], 0, softWrap, tmpy, Render.width, 1);


		tmpy+=GUI.getLastTextHeight()+8;

		Render.setAlpha(200);

		// This is the prefix shown so far; slowTypeLength stays within the page length because
		// each jump is guarded.
		slowTyper=chapters[currentTopLine].substring(0, slowTypeLength);

		GUI.setWrap(true);
		GUI.renderText(slowTyper, 0, softWrap, tmpy, textwrap, 0);
		GUI.setWrap(false);
		GUI.setCentered(true);

		// prompt line near the bottom
		midX=Render.height-32;

		if (slowTypeLength<chapters[currentTopLine].length()) {
			// If "[RED]" begins at the new cut point, the count jumps 5 so the tag appears whole
			// in this frame.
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

			Audio.playLoop(0);
		} else {
			Audio.stopLoop(0);
		}


		if (GameInput.isTouchscreen) {
			GUI.setCentered(true);
			// The prompt is visible for 32 of every 63 ticks.
			if (myCanvas.worldTicks%63<32) {
				GUI.renderText("TAP TO START", 0, 0, midX, Render.width, 1);
			}

			// A touch with x or y of 8 or less is ignored, and an accepted release is consumed.
			didTap=(GameInput.touchReleased && GameInput.touchX>8f && GameInput.touchY>8f && GameInput.touchY<Render.height);
			if (didTap) {
				GameInput.touchReleased=false;
			}
		} else if (GameInput.isKeyboard) {
			if (myCanvas.worldTicks%63<32) {
				GUI.renderText("PRESS "+Input.Keys.toString(GameInput.keyboardConfig[GameInput.kbAction]), 0, 0, midX, Render.width, 1);
			}
			didTap=GameInput.keyboardPressed[GameInput.kbAction] && !GameInput.keyboardLocked[GameInput.kbAction];
			if (didTap) {
				GameInput.keyboardLocked[GameInput.kbAction]=true;
			}
		} else if (GameInput.isGamepad) {
			// TODO: check the "confirm" button, as configured
			if (myCanvas.worldTicks%63<32) {
				GUI.renderText("PRESS   ", 0, 0, midX, Render.width, 1);
				h=(Render.width>>1)-(GUI.calculateWidth("PRESS   ", 1)>>1)+GUI.calculateWidth("PRESS ", 1);
				GUI.renderGamepadButton(h, midX+2, 0, GameInput.gpButtonA);
			}
			// Only gamepads[0] is read, and its button is locked once used.
			didTap=GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA] && !GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA];
			if (didTap) {
				GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA]=true;
			}
		}

		GUI.setCentered(false);
		// The first confirm reveals the page and the second advances.
		if (didTap && slowTypeLength<chapters[currentTopLine].length()) {
			// instantly show more text
			slowTypeLength=chapters[currentTopLine].length();
		} else if (didTap) {
			currentTopLine++;
			// Reaching the last index, the empty terminator, starts the level; here the first
			// advance gives 1 >= 1.
			if (currentTopLine>=chapters.length-1) {
				myCanvas.initNewLevel();
				return;
			}
			while (currentTopLine<chapters.length && chapters[currentTopLine].isEmpty()) {
				currentTopLine++;
			}
			slowTypeLength=0;
		}

	}

}
