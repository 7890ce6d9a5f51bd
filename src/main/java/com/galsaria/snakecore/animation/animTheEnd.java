/*
 * Plays the ending cutscene: each frame, update draws the title artwork, types the current chapter
 * text one character per call, and waits for a tap, key or gamepad press. init resets the shared
 * static counters before the first update. A press first completes the text being typed, then
 * moves to the next non-empty chapter. After the last chapter it uploads the score, deletes the
 * current game and returns to the main menu.
 */
package com.galsaria.snakecore.animation;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.galsaria.controller.GameInput;
import com.galsaria.snakecore.Globals;
import com.galsaria.snakecore.World;
import com.galsaria.snakecore.myCanvas;
import com.galsaria.snakecore.ui.uimenu;
import com.galsaria.utils.Audio;
import com.galsaria.utils.GUI;
import com.galsaria.utils.Render;

public class animTheEnd implements animcontroller {
	/**
	 * Static state shared by every instance; init must run before update so typing starts at
	 * chapter 0 with nothing shown.
	 */
	static int slowTypeLength,currentTopLine,gameModeID;
	static String slowTyper;
	/**
	 * Offset of the title artwork inside the sprite sheet.
	 */
	static final int xOffset=0;
	static final int yOffset=384;
	
	/**
	 * Empty entries are skipped when advancing, so only the non-empty chapters are ever shown.
	 */
	public static final String[]chapters={"Defeating The Blob creature reveals old technology used by [RED]The Black Duck Army[] many years ago.\n\n"+
			"The creature somehow fused with the technology and evolved at a great pace.",

		"",

		"Scientists inspected the left overs, and discovered that a large mass of the alien blob was not recovered...",

		""};

	@Override
	public void init() {
		gameModeID=Globals.modeProtect;
		currentTopLine=0;
		slowTypeLength=0;	
	}


	@Override
	public void update(Texture mySprite) {
		int xMid=(Render.width>>1);
		int yMid=(Render.height>>1);
		int oy;
		int yText=0;
		int maxWidth=360;
		int keypressed=0;

		int titleWidth=294;

		
		xMid-=(titleWidth>>1);
			// Taller screens (over 400) draw the title scaled near the top, with text 264 below
			// it. Shorter screens draw it unscaled at y=16 and tile 16-pixel border pieces out to
			// both edges.
			if (Render.height>400) {
				yMid-=280;
				if (yMid<0) {
					yMid=0;
				}
				Render.dest.set(xMid,yMid,xMid+(titleWidth),(yMid+128));
				Render.src.set(xOffset,yOffset,xOffset+titleWidth,yOffset+128);
				Render.drawBitmapScaled(mySprite,Render.src,Render.dest,2,false);

				yText=yMid+264;
			} else {
					Render.setAlpha(255);
					Render.dest.set(xMid,16,xMid+(titleWidth),(16+128));
					Render.src.set(xOffset,yOffset,xOffset+titleWidth,yOffset+128);
					Render.drawBitmap(mySprite,false);
					xMid=(Render.width>>1)-128-64;
					Render.dest.set(xMid,16,xMid+96,(16+128));
					Render.src.set(xOffset,128,xOffset+96,256);
					Render.drawBitmap(mySprite,false);
					
					// fill the left side with border pieces
					while (xMid>-16) {
						Render.dest.set(xMid,16,xMid+16,(16+128));
						Render.src.set(xOffset,128,xOffset+16,256);
						Render.drawBitmap(mySprite,false);
						xMid-=16;
					}

					xMid=(Render.width>>1)+128-32;
					Render.dest.set(xMid,16,xMid+96,(16+128));
					Render.src.set(xOffset,128,xOffset+96,256);
					Render.drawBitmap(mySprite,true);
					
					// fill the right side with border pieces
					xMid+=80;
					while (xMid<Render.width) {
						Render.dest.set(xMid,16,xMid+16,(16+128));
						Render.src.set(xOffset,128,xOffset+16,256);
						Render.drawBitmap(mySprite,false);	
						xMid+=16;
					}
					yText=128+20;					
			}

			// center text horizontally
			if (Render.width-(maxWidth)<0) {
				maxWidth=Render.width;
				xMid=0;
			} else {
				// center text
				xMid=((Render.width>>1))-(maxWidth>>1);
			}

			Render.setAlpha(255);
			GUI.renderText("THE END.. for now",0,xMid,yText,Render.width,1);
			
				
			yText+=GUI.getLastTextHeight()+8;

			Render.setAlpha(200);
			// slowTypeLength grows by one per update, so this prefix reveals the chapter one
			// character per frame.
			slowTyper=chapters[currentTopLine].substring(0,slowTypeLength);
				GUI.setWrap(true);
				GUI.renderText(slowTyper,0,xMid, yText,maxWidth, 0);
				GUI.setWrap(false);
				
			GUI.setCentered(true);	
			oy=Render.height-32;
			// The looping sound 0 plays only while characters are still being typed, and stops
			// once the chapter is complete.
			if (slowTypeLength<chapters[currentTopLine].length()) {
					slowTypeLength++;
					Audio.playLoop(0);
					// skip over colour tags so they are never typed out
					if (slowTypeLength<chapters[currentTopLine].length()-9) {
						if (chapters[currentTopLine].substring(slowTypeLength,slowTypeLength+8).equals("[YELLOW]")) {
							slowTypeLength+=8;
						}
					}
					if (slowTypeLength<chapters[currentTopLine].length()-6) {
						if (chapters[currentTopLine].substring(slowTypeLength,slowTypeLength+5).equals("[RED]")) {
							slowTypeLength+=5;
						}
					}
					if (slowTypeLength<chapters[currentTopLine].length()-8) {
						if (chapters[currentTopLine].substring(slowTypeLength,slowTypeLength+7).equals("[GREEN]")) {
							slowTypeLength+=7;
						}
					}
					if (slowTypeLength<chapters[currentTopLine].length()-3) {
						if (chapters[currentTopLine].substring(slowTypeLength,slowTypeLength+2).equals("[]")) {
							slowTypeLength+=3;
						}
					}
			} else {
				Audio.stopLoop(0);
			}
			if (GameInput.isTouchscreen) {
				GUI.setCentered(true);
				// Blinks the prompt: shown for 32 of every 63 ticks.
				if (myCanvas.worldTicks%63<32) {
					GUI.renderText("TAP",0,0,oy,Render.width,1);			
				}
				
				if (GameInput.touchReleased) {
					if ((GameInput.touchX>8) && (GameInput.touchY>8) && (GameInput.touchY<Render.height)) {
						// Clearing the release, or locking the key or button below, consumes the
						// press so it counts only once.
						GameInput.touchReleased=false;
						keypressed=1;
					}
				}
			} else {
				if (GameInput.isKeyboard) {
					if (myCanvas.worldTicks%63<32) {
						GUI.renderText("PRESS "+Input.Keys.toString(GameInput.keyboardConfig[GameInput.kbAction]),0,0,oy,Render.width,1);			
					}
					if (GameInput.keyboardPressed[GameInput.kbAction] && !GameInput.keyboardLocked[GameInput.kbAction]) {
						GameInput.keyboardLocked[GameInput.kbAction]=true;
						keypressed=1;
					}
				} else if(GameInput.isGamepad) {
					if (myCanvas.worldTicks%63<32) {
						GUI.renderText("PRESS   ",0,0,oy,Render.width,1);
						// Puts the button icon in the gap left by the trailing spaces of the
						// centred "PRESS   " text.
						int shiftLocation=(Render.width>>1)-(GUI.calculateWidth("PRESS   ",1)>>1)+GUI.calculateWidth("PRESS ",1);
						oy+=2;
						GUI.renderGamepadButton(shiftLocation,oy,0,GameInput.gpButtonA);
					}
					if (GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA] && !GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA]) {
						GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA]=true;
						keypressed=1;
					}
				}
			}
			GUI.setCentered(false);
			// The first press finishes the typing at once; a press on fully typed text advances.
			if (keypressed!=0) {
				if (slowTypeLength<chapters[currentTopLine].length()) {
					slowTypeLength=chapters[currentTopLine].length();
				} else {
					currentTopLine++;

					// 1 less than we think so the ends text can be created
					if (currentTopLine>=(chapters.length-1)) {
						myCanvas.uploadScore(World.score);

						// remove currentGame if we're at EndGame
						myCanvas.DeleteGame();
						uimenu.init();
						return;
					} else {
						while ((currentTopLine<chapters.length) && (chapters[currentTopLine].isEmpty())) {
							currentTopLine++;
						}
					}
					slowTypeLength=0;
				}
			}
		
	}

}
