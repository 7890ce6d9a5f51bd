/*
 * Plays a paged story intro: init switches the game into the intro state, loads the banner texture
 * and resets paging, and renderPostLight runs every frame to draw it. Each frame the banner eases
 * toward the current page's scroll target, the current story line is revealed one character at a
 * time, and input is read from the active device. A press first completes the line being typed,
 * then advances to the next page. After the last page it marks the first tutorial as seen and
 * hands over to mission select. Paging and typing state is kept in static fields shared by both
 * methods.
 */
package com.galsaria.snakecore.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.galsaria.controller.GameInput;
import com.galsaria.snakecore.myCanvas;
import com.galsaria.utils.Audio;
import com.galsaria.utils.GUI;
import com.galsaria.utils.Light;
import com.galsaria.utils.Render;
import com.galsaria.utils.SpriteList;

public class uioptimeline {
	
	/**
	 * Banner texture: rows 0 to 128 hold the 864-wide banner and rows 128 to 256 hold the side
	 * frame strips. Each init disposes the old texture and replaces it.
	 */
	static Texture mySprite;
	static int scrollOffsetX;
	static int scrollOffsetTarget;
	static int scrollOffsetChapter;
	private static int oldGamestate;
	
	static int scrollDelay;
	
	/**
	 * Holds one banner scroll target per page, indexed by scrollOffsetChapter. Its nine entries
	 * match the nine empty separators in chapters, so the last page, index 8, stays in range.
	 */
	private static final int[] chappterXOffsets={
		48,
		140,
		280,
		340,
		400,
		450,
		512,
		580,
		580
	};
	
	/**
	 * Entries starting with '@' are chapter headings, empty entries end a page, and the text may
	 * hold colour tags that the typer jumps over.
	 */
	public final static String[] chapters = {
		"@War and Aliens era: Gunslugs",
		"Some decades ago, the [RED]Black Duck Army[], in their quest for world-domination, used uncovered, ancient alien technology to advance their chances of winning the war.",
		"",
		"Luckily a brave group of stereotypical heroes named [YELLOW]Gunslugs[] saved the planet.",
		"",
		"@Resistance: Groundskeeper",
		"Even tho the [RED]Black Duck Army[] was defeated by the [YELLOW]Gunslugs[], the activated alien technology  attracted a violent alien race to the planet.",
		"",
		"Not giving up on the planet, humanity came together to push back, and various resistance groups popped out of the ground. The most famous, and by far the most effective of them was a group called [YELLOW]Groundskeeper[].",
		"",
		"@Taking the fight to them",
		"Meanwhile scientists figured out how the aliens were sending reinforcements to the planet:\n\nAn [GREEN]Omega-Gate[].",
		"",
		"With a lot of tinkering, and using various bits and bobs of alien tech, they figured out how to operate the technology.\n\nA new team was trained with help from the [YELLOW]Gunslugs[] heroes, to bring the fight to the alien planet.",
		"",
		"@Snake Core",
		"[YELLOW]Snake Core[] was born, a group of brave soldiers, ready to step through the [GREEN]Omega Gate[], without knowing what awaits them on the other end.",
		"",
		"With one clear goal: stop the alien invasion, and defeat what ever is behind this.\n\n",
		"",
		"So welcome to [YELLOW]Snake Core[], soldier.. gear up!",
		""
	};
	
	/**
	 * currentTopLine indexes the line being typed and slowTypeLength counts how many of its
	 * characters are shown.
	 */
	static int currentChapter;
	static String currentChapterName;
	static int currentTopLine;
	static int slowTypeLength;
	static String slowTyper;
	static int maxChapters;
	
	public final static void init(String imageName) {
		//if we are already in this state, don't reload
		if (myCanvas.GameState==myCanvas.ININTROSTROY) {
			return;
		}
		
		oldGamestate=myCanvas.GameState;
		
		myCanvas.GameState = myCanvas.ININTROSTROY;
		
		if (mySprite != null) mySprite.dispose();
		// The true argument asks libGDX to build mipmaps for the texture.
		mySprite = new Texture(Gdx.files.internal(imageName), true);
		
		// Each empty entry closes one page, so this counts pages: nine for the text above, shown
		// as the 1/9 to 9/9 counter.
		maxChapters = 0;
		for (int n = 0; n < chapters.length; n++) {
			if (chapters[n].isEmpty()) {
				maxChapters++;
			}
		}
		
		currentChapter=0;
		currentTopLine=0;
		// Drops the '@' from the first heading; the next line moves to index 1, the first body
		// line.
		currentChapterName=chapters[0].substring(1);
		currentTopLine++;
		
		scrollOffsetX=0;
		scrollOffsetChapter=0;
		scrollOffsetTarget=chappterXOffsets[scrollOffsetChapter];
		scrollDelay=0;
		
		slowTypeLength=0;
		
		Audio.getMusic(100);
		Audio.playBackgroundMusic(0,100);
	}
	
	
	public final static void render() {
		Light.resetLights();
		SpriteList.resetList();

		// Clears the frame; the banner and text are drawn later in renderPostLight.
		Render.drawPaint(255, 0, 0 ,0);
	}
	
	public final static void renderPostLight() {
		int textWidth;
		int textHeight;
		int textX;
		int textY, textY2;
		boolean a=false;
		int targetX;
		
		// The banner starts 128 left of screen centre and slides left as scrollOffsetX grows.
		int xstart = ((Render.width>>1)-128-scrollOffsetX);
		
		
		Render.setAlpha(255);
		// Tall screens get the banner at double scale and the text lower down; short screens draw
		// it unscaled with frame strips tiled out to both edges.
		if (Render.height>400) {
			Render.dest.set(xstart,(16), xstart+864, (16+128));
			Render.src.set(0, 0, 864, 128);
			Render.drawBitmapScaled(mySprite, Render.src, Render.dest,2.0f,a);
			
			
			textY=280;
		} else {
			Render.dest.set(xstart, (16), xstart+864, (16+128));
			Render.src.set(0, 0, 864, 128);
			Render.drawBitmap(mySprite,a);

			targetX=(Render.width>>1)-128-64;
			Render.dest.set(targetX, (16), targetX+(32*3), (16+128));
			Render.src.set(0, 128, (32*3), 256);
			Render.drawBitmap(mySprite,a);

			// Tiles 16-pixel strips leftward until one has been drawn past x = -16, so the left
			// edge is covered.
			while (targetX>-(16)) {
				Render.dest.set(targetX, (16), targetX+(16), (16+128));
				Render.src.set(0, 128, (16), 256);
				Render.drawBitmap(mySprite,a);
				
				
				targetX-=(16);
			}
			
			
			
			targetX=(Render.width>>1)+128-32;
			
			Render.dest.set(targetX, 16, targetX+(32*3), (16+128));
			Render.src.set(0, 128, (32*3), 256);
			Render.drawBitmap(mySprite,true);
			
			int n=80;
			// Tiles strips from 80 past the right frame piece until the screen width is reached.
			while (targetX+n<Render.width) {
				Render.dest.set(targetX+n, 16, targetX+(16)+n, (16+128));
				Render.src.set(0, 128, (16), 256);
				Render.drawBitmap(mySprite,a);
				n=n+16;
			}
			
			textY=148;
		}

		scrollOffsetTarget=chappterXOffsets[scrollOffsetChapter];
		
		
		if (scrollDelay>0) {
			scrollDelay--;
		} else {
			// Moves an eighth of the remaining distance per frame: from 48 toward 140 the step is
			// 92>>3 = 11, giving 59. When moving right it stops once the gap is under 8.
			scrollOffsetX=scrollOffsetX+((scrollOffsetTarget-scrollOffsetX)>>3);
		}
		
		// textWidth is the text's left x and textHeight its box width. When half the screen is
		// narrower than 180, the text starts at 0 and spans the screen, less 10.
		textWidth=(Render.width>>1)-180;
		textHeight=360;
		
		if (textWidth<0) {
			textHeight=Render.width;
			textWidth=0;
		}
		
		if (textHeight>Render.width-10) {
			textHeight=Render.width-10;
		}
		
		
		Render.setAlpha(255);
		GUI.renderText(currentChapterName, 0, textWidth, textY, Render.width,1);
		Render.setAlpha(96);
		GUI.setWrap(true);
		// Right-aligns the page counter inside the text box by subtracting its measured width.
		GUI.renderText( (scrollOffsetChapter+1) + "/" + maxChapters, 0, textWidth+textHeight-GUI.calculateWidth( (scrollOffsetChapter+1) + "/" + maxChapters, 0), textY, textHeight,0);
		textY2=textY+GUI.getLastTextHeight()+12;
		
		textY=textY2;
		Render.setAlpha(200);
		// Only the revealed prefix is drawn, so the line appears to type itself.
		slowTyper=chapters[currentTopLine].substring(0,slowTypeLength);
		GUI.renderText(slowTyper, 0, textWidth, textY, textHeight, 0);
		
		
	
		GUI.setWrap(false);
		GUI.setCentered(true);
		
		textX=Render.width;
		textY=Render.height-32;

		a=false;
		
		if (slowTypeLength<chapters[currentTopLine].length()) {
			slowTypeLength++;
			
			Audio.playLoop(0);
			
			// jump over colour tags so they are not typed out letter by letter
			if (slowTypeLength<chapters[currentTopLine].length()-9) {
				// Each length margin keeps the tag lookahead substring inside the string. Tags are
				// skipped whole, and the [] reset jumps three characters.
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
			
		} else {
			// Stops the typing sound once the line is fully shown.
			Audio.stopLoop(0);
		}
		
		
		if (GameInput.isTouchscreen) {
			//render touch text
			GUI.setCentered(true);
			// The prompt is visible for 32 of every 63 ticks, so it blinks.
			if ((myCanvas.worldTicks%63)<32) {
				GUI.renderText("TAP TO START", 0, 0, textY, textX, 1);
			}

			// A release inside the screen margins counts as one press, and clearing touchReleased
			// stops it from firing again next frame.
			if (GameInput.touchReleased) {
				if (GameInput.touchX>8) {
					if (GameInput.touchY>8) {
						if (GameInput.touchY<Render.height-2) {
							a=true;
							GameInput.touchReleased=false;
						}
					}
				}
			}
		} else if (GameInput.isKeyboard) {
			if ((myCanvas.worldTicks%63)<32) {
				GUI.renderText("PRESS " + Input.Keys.toString(GameInput.keyboardConfig[GameInput.kbAction]), 0, 0, textY, textX, 1);
			}
			int i=GameInput.kbAction;
			// The lock makes one held key count once, as long as it is not cleared while held.
			if (GameInput.keyboardPressed[i]) {
				if (!GameInput.keyboardLocked[i]) {
					a=true;
					GameInput.keyboardLocked[i] = true;
				}
			}
		} else if (GameInput.isGamepad) {

			if ((myCanvas.worldTicks%63)<32) {
				GUI.renderText("PRESS   ", 0, 0, textY, textX, 1);
				int pressLength=GUI.calculateWidth("PRESS   ",1);
				int pressLength2=GUI.calculateWidth("PRESS ",1);
				// Places the button icon after "PRESS " within the centred, space-padded text.
				GUI.renderGamepadButton( (textX>>1)- (pressLength>>1) + pressLength2, textY+2, 0, GameInput.gpButtonA);
			}


			if (GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA]) {
				if (!GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA]) {
					a=true;
					GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA]=true;
				}
			}
		}

		GUI.setCentered(false);
		
		if (a) {

			// The first press finishes typing the line, and only a second press advances.
			if (slowTypeLength<chapters[currentTopLine].length()) {
				slowTypeLength=chapters[currentTopLine].length();
			} else {
				currentTopLine++;
				// The final entry is an empty separator, so reaching its index means the story is
				// over.
				if (currentTopLine>=chapters.length-1) {
					myCanvas.activePlayer.tutorialSeen[0]=true;
					uimissionselect.init(true);
				} else {
					while (currentTopLine<chapters.length) {
						if (!chapters[currentTopLine].isEmpty()) {
							break;
						}
						currentTopLine++;
					}

					if ((chapters[currentTopLine].substring(0,1)).equals("@")) {
						currentChapterName=chapters[currentTopLine].substring(1);
						currentChapter++;
						currentTopLine++;
					}
					
					// Each advance is one page, which moves the banner to the next offset and
					// restarts the typer.
					scrollOffsetChapter++;
					slowTypeLength=0;
				}
			}
			
		}
		
		
		
	}

}
