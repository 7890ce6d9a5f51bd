/*
 * Shows up to three secondary objectives for the active player, credits the progress earned in the
 * last run, and moves to the next screen when the player confirms. init or returnInit switch the
 * game state to INOBJECTIVES and remember the previous state. init also picks the first unfinished
 * objectives in Globals.objectiveOrder, then has processObjectives add progress and
 * calculateCompletion compute the overall percentage. Each frame, render draws the backdrop and
 * renderPostLight slides cards in, holds them, slides finished ones out to the left and refills
 * the freed slot. The remembered state decides what is drawn behind the panel, the button label
 * and where confirming leads.
 */
package com.galsaria.snakecore.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.galsaria.controller.GameInput;
import com.galsaria.snakecore.Globals;
import com.galsaria.snakecore.World;
import com.galsaria.snakecore.animation.animationmain;
import com.galsaria.snakecore.myCanvas;
import com.galsaria.utils.Audio;
import com.galsaria.utils.Fader;
import com.galsaria.utils.GUI;
import com.galsaria.utils.Light;
import com.galsaria.utils.Render;

public class uiobjectives {
	/**
	 * State active before entering; it picks the backdrop, the BACK/NEXT label and the exit route.
	 */
	public static int oldGamestate;
	/**
	 * Objective ids shown in the three slots, or -1 for an empty slot.
	 */
	public static int[] currentTopObjectives;
	/**
	 * Per-slot card animation: current x, x to move toward, and frames left to stay parked. A
	 * value of -1 in both x arrays means the layout is not set yet, and a target of -300 means the
	 * card is leaving.
	 */
	static int[] xOffset, xTarget, xDelay;
	/**
	 * Counts down only on frames where no card starts or finishes leaving.
	 */
	static int autoContinueToNextState;
	static int totalObjectives, totalObjectivesCompleted, completedPercentage;
	
	public static final void init() {
		// Re-entry while already on this screen is ignored, so oldGamestate is never overwritten
		// with INOBJECTIVES.
		if (myCanvas.GameState == myCanvas.INOBJECTIVES) {
			return;
		}
		oldGamestate = myCanvas.GameState;
		myCanvas.GameState = myCanvas.INOBJECTIVES;
		
		currentTopObjectives = new int[3];
		xOffset = new int[3];
		xTarget = new int[3];
		xDelay = new int[3];

		// The -1 positions make renderPostLight lay out the cards on its first frame, once
		// Render.width is known there.
		for (int i=0; i<currentTopObjectives.length; i++) {
			xOffset[i] = -1;
			xTarget[i] = -1;
			xDelay[i] = 80;
		}
		
		for (int i=0; i<currentTopObjectives.length; i++) {
			currentTopObjectives[i] = -1;
		}
		fetchTopObjectives();
		Audio.playSoundPitched(Audio.FX_UI_DISAPPEAR);
		autoContinueToNextState = -1;
		// Progress is credited before the percentage is computed, so the header already includes
		// this run.
		processObjectives();
		calculateCompletion();
	}
	
	/**
	 * Reuses the arrays built by init, so init must have run at least once before. It keeps the
	 * same objectives and does not recompute the percentage.
	 */
	public static final void returnInit() {
		if (myCanvas.GameState == myCanvas.INOBJECTIVES) {
			return;
		}
		oldGamestate = myCanvas.GameState;
		myCanvas.GameState = myCanvas.INOBJECTIVES;
		
		for (int i=0; i<currentTopObjectives.length; i++) {
			xOffset[i] = -1;
			xTarget[i] = -1;
			xDelay[i] = 80;
		}
		processObjectives();
		autoContinueToNextState = 80;
	}
	
	/**
	 * Fills each empty slot with the next objective in objectiveOrder whose progress is still
	 * below its maximum. search is shared across slots, so no objective is picked twice. For
	 * example, with order [5,2,7,9] and 5 done, the slots get 2, 7 and 9. Slots stay -1 once the
	 * list runs out.
	 */
	public static final void fetchTopObjectives() {
		int search = 0;
		
		for (int i=0; i<currentTopObjectives.length; i++) {
			while (search < Globals.objectiveOrder.length && currentTopObjectives[i] < 0) {
				if (myCanvas.activePlayer.objectiveProgress[Globals.objectiveOrder[search]] < Globals.objectiveProgressMax[Globals.objectiveOrder[search]]) {
					currentTopObjectives[i] = Globals.objectiveOrder[search];
				}
				search++;
			}
		}
	}
	
	public static final void calculateCompletion() {
		totalObjectives = 0;
		totalObjectivesCompleted = 0;
		completedPercentage = 0;
		
		// Only the first 21 entries of objectiveOrder count toward the total.
		int amount = 21;
		for (int i=0; i<amount; i++) {
			totalObjectives += Globals.objectiveProgressMax[Globals.objectiveOrder[i]];
			totalObjectivesCompleted += myCanvas.activePlayer.objectiveProgress[Globals.objectiveOrder[i]];
		}
		// Equals completed*100/total. For example, a total of 40 and 10 completed give (1/0.4)*10
		// = 25.
		completedPercentage = (int)((1.0f / (totalObjectives / 100.0f)) * totalObjectivesCompleted);
	}
	
	public static final void render() {
		// Coming from INSETTINGS, nothing is drawn behind the panel.
		if (oldGamestate!=myCanvas.INSETTINGS) {
			uimissionselect.render();
		}else {
			return;
		}
		
		// Nothing more is drawn while the mission-select map is still scrolled.
		if (uimissionselect.mapOffsetYScroll>0) {
			return;
		}
		Render.drawPaint(0xc2, 0, 0, 32);
		Light.addLight(Render.width>>1, Render.height>>1, 256, 4, 0f, 0.1f, 0.3f, 1.0f, 1.0f, false, false);
		
		Render.setAlpha(64);
		// Tiles an 80x80 sprite cell at alpha 64 over the screen. The grid is shifted by the world
		// offset so it scrolls with the map.
		for (int x=-World.offsetX; x<Render.width; x+=80) {
			for (int y=-World.offsetY; y<Render.height; y+=80) {
				Render.dest.set(x, y, x+80, y+80);
				Render.src.set(240, 80, 320, 160);
				Render.drawBitmap(myCanvas.sprites[0], false);
			}
		}
		Render.setAlpha(255);

	}
	
	public static final void renderPostLight() {

		// First frame after entry: slot i starts off the right edge, 400 px further right per
		// slot, and heads to 100 px left of centre.
		if (xTarget[0]==-1 && xOffset[0]==-1) {
			for (int i=0; i<xOffset.length; i++) {
				xOffset[i] = Render.width+(i*400);
				xTarget[i] = (Render.width>>1)-100;
			}
		}
		
		Render.setAlpha(255);
		int topY = (Render.height>>1)-70;
		GUI.setCentered(true);
		GUI.renderText("Secondary Objectives:", 0, 0, topY, Render.width, 0);
		topY += GUI.getLastTextHeight() + 2;
		GUI.renderText("(" + completedPercentage + " percent completed)", 0, 0, topY, Render.width, 0);
		GUI.setCentered(false);
		
		boolean doAnother = true;
		topY += GUI.getLastTextHeight() + 24;
		
		GUI.setWrap(true);
		for (int i=0; i<currentTopObjectives.length; i++) {
			int leftX = 0;

			if (currentTopObjectives[i]>=0) {
				leftX = xOffset[i];

				int goalTarget = Globals.objectiveProgressMax[currentTopObjectives[i]];
				// The card is drawn highlighted once a completed objective has stayed parked for
				// more than 16 frames.
				myCanvas.renderDialog(leftX, topY, 32, (xDelay[i]<64 && myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]]>=goalTarget));
				GUI.renderText(Globals.objectiveNames[currentTopObjectives[i]], 0, leftX, topY, 190, 0);
				// A bar appears only for multi-step goals that have some progress.
				if (goalTarget>1 && myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]]>0) {
					renderProgressBar(leftX, topY + GUI.getLastTextHeight(), myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]], goalTarget);
				}
				
				topY += 40;
				// A parked card counts its delay down from 80. At 64 a completed objective plays
				// the appear sound, and at 0 the branch below checks it.
				if (xOffset[i]==xTarget[i] && xDelay[i]>0) {
					xDelay[i]--;
					if (xDelay[i]==64) {
						if (myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]]>=goalTarget) {
							Audio.playSoundPitched(Audio.FX_UI_APPEAR);
						}
					}
				} else if (xDelay[i]==0 && xTarget[i]!=-300) {
					// check for completion
					if (myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]]>=goalTarget) {
						// A completed card is sent off to the left. A card that is not complete
						// stays parked.
						xTarget[i] = -300;
						Audio.playSoundPitched(Audio.FX_UI_DISAPPEAR);
						doAnother = false;
					}
				}
			}
			
			if (xOffset[i]>xTarget[i]) {
				int moveAmount;
				// Sliding in eases by a quarter of the distance, capped at 72 px. For example,
				// 1000 to 300 gives 700>>2 = 175, so 72 is used.
				if (xTarget[i]>0) {
					moveAmount = (xOffset[i]-xTarget[i])>>2;
					if (moveAmount>72) {
						moveAmount = 72;
					}
				}else {
					// Sliding out speeds up as the card moves away from centre. For example,
					// starting at centre gives (4)>>1 = 2 px, then (6)>>1 = 3, then 4, and so on.
					moveAmount = (((Render.width>>1)-100)-(xOffset[i]-4))>>1;
				}
				xOffset[i] -= moveAmount;
				
				// A card within 4 px of its target snaps to it, so the eased motion always ends
				// exactly there.
				if (xOffset[i]<xTarget[i]+4) {
					xOffset[i] = xTarget[i];
					if (xOffset[i]==-300) {
						// The later cards shift down one slot to keep their positions and timers.
						// Then all ids are cleared and fetched again. Because the finished
						// objective is now skipped, the remaining ids line up with the shifted
						// cards, and the last slot gets a fresh card entering from the right.
						for (int j=i; j<currentTopObjectives.length-1; j++) {
							xOffset[j] = xOffset[j+1];
							xTarget[j] = xTarget[j+1];
							xDelay[j] = xDelay[j+1];
						}
						for (int j=0; j<currentTopObjectives.length; j++) {
							currentTopObjectives[j] = -1;
						}
						xOffset[currentTopObjectives.length-1] = Render.width+(i*400);
						xTarget[currentTopObjectives.length-1] = (Render.width>>1)-100;
						xDelay[currentTopObjectives.length-1] = 80;
						fetchTopObjectives();
						doAnother = false;
					}
				}
			}
		}
		GUI.setWrap(false);
		
		if (doAnother) {
			if (autoContinueToNextState>0) {
				autoContinueToNextState--;
			}
		}
		
		String leftText;
		if (oldGamestate==myCanvas.INSETTINGS) {
			leftText = "BACK";
		}else {
			leftText = "NEXT";
		}

		// Set by a touch release near the label, by Enter or by any button when not fading.
		boolean proceed = false;
		if (GameInput.isGamepad) {
			GUI.renderText("~1[GRAY]:" + leftText + "[]", 0, Render.width-48, Render.height-18, 64, 0, 1);
		} else if (GameInput.isKeyboard) {
			int w = GUI.calculateWidth("Esc[GRAY]:" + leftText + "[]", 0);
			GUI.renderText("Esc[GRAY]:" + leftText + "[]", 0, Render.width-w-16, Render.height-18, 96, 0, 1);
		}else if (GameInput.isTouchscreen) {
			int off = 16;
			int x = Render.width-GUI.calculateWidth(" " + leftText + " ", 1) - 16;
			int y = Render.height-60;
			
			GUI.renderText("[YELLOW]" + leftText + "[]", 0, x, y+1, 64, 0, 1);

			if ((GameInput.touchReleased)) {
				// Any release at or right/below the label, with a 16 px margin, confirms. Clearing
				// touchReleased keeps the same release from acting again.
				if ((GameInput.touchX>=x-off) && (GameInput.touchY>=y-off)) {
					GameInput.touchReleased = false;
					proceed = true;
				}
			}
			Render.setAlpha(255);
		}
		
		if ((Gdx.input.isKeyJustPressed(Keys.ENTER)) && (!Fader.inFade())) {
			proceed = true;
		}else if ((!GameInput.isTouchscreen) && (GameInput.anyButtonX(true, true)) && (!Fader.inFade())) {
			proceed = true;
		}

		// Cancel (keyboard or gamepad B) leaves the same way as confirming.
		if ((GameInput.keyboardPressed[GameInput.kbCancel] && !GameInput.keyboardLocked[GameInput.kbCancel]) || (GameInput.gamepads[0].buttonPressed[GameInput.gpButtonB] && !GameInput.gamepads[0].buttonLocked[GameInput.gpButtonB]) || (proceed)){
			// The pressed button is locked so a held press does not also trigger on the next
			// screen.
			if (GameInput.gamepads[0].buttonPressed[GameInput.gpButtonB]) {
				GameInput.gamepads[0].buttonLocked[GameInput.gpButtonB] = true;
			}else if (GameInput.keyboardPressed[GameInput.kbCancel]) {
				GameInput.keyboardLocked[GameInput.kbCancel] = true;
			}
			
			// Coming from INGAME, progress is saved before leaving. The upgrade screen opens only
			// when coins are left.
			if (oldGamestate==myCanvas.INGAME) {
				// Progress is saved before leaving, including the objective progress credited in
				// init.
				myCanvas.SaveGame();
				if (World.coin>0) {
					uiunitupgrade.init();
				}else {
					uimissionselect.init(true);
				}
				
			}else if (oldGamestate==myCanvas.INSETTINGS) {
				uisettings.initSettings();
			} else {
				// Each of these game modes plays its tutorial animation once, then marks it as
				// seen. The animation number and the seen index differ for each mode.
				switch(World.gameMode) {
				case 0:
					if (!Globals.hasSeen(2)) {
						animationmain.startAnim(0);
						myCanvas.activePlayer.tutorialSeen[2] = true;
					}
					break;
				case 1:
					if (!Globals.hasSeen(1)) {
						animationmain.startAnim(1);
						myCanvas.activePlayer.tutorialSeen[1] = true;
					}
					break;
				case 2:
					if (!Globals.hasSeen(3)) {
						animationmain.startAnim(2);
						myCanvas.activePlayer.tutorialSeen[3] = true;
					}
					break;
				case 3:
					if (!Globals.hasSeen(6)) {
						animationmain.startAnim(5);
						myCanvas.activePlayer.tutorialSeen[6] = true;
					}
					break;
				case 6:
					if (!Globals.hasSeen(5)) {
						animationmain.startAnim(4);
						myCanvas.activePlayer.tutorialSeen[5] = true;
					}
					break;
				}
				// The level starts here only when the state is not INANIMATION at this point.
				// Tutorial 4 is then shown once.
				if (myCanvas.GameState!=myCanvas.INANIMATION) {
					myCanvas.initNewLevel();
					if (!Globals.hasSeen(4)) {
						animationmain.startAnim(3);
						myCanvas.activePlayer.tutorialSeen[4] = true;
					}
				}
			}
		}
	}
	
	/**
	 * Draws a 192x10 frame with a fill up to 188 px wide, inset 2 px, taken from sprite sheet 0.
	 */
	public static final void renderProgressBar(int x, int y, int current, int max) {
		Render.dest.set(x, y, x+192, y+10);
		Render.src.set(0, 390, 192, 400);
		Render.drawBitmap(myCanvas.sprites[0], false);
		
		// Progress past max is clamped to a full bar. For example, 3 of 10 gives 18.8*3 = 56.4, so
		// 56 px.
		int barWidth = (int)(188.0f / max * Math.min(current, max));
		Render.dest.set(x+2, y+2, x+2+barWidth, y+8);
		// The source width matches the fill width, so the fill art is cropped rather than
		// stretched.
		Render.src.set(2, 384, 2+barWidth, 390);
		Render.drawBitmap(myCanvas.sprites[0], false);
	}
	
	public static final void processObjectives() {
		// run through each objective.. and see if we reached any of the current goals
		for (int i=0; i<currentTopObjectives.length; i++) {
			switch (currentTopObjectives[i]) {
			case 0:
				// Ids 0 to 8 count a finished level only in the game mode with the same number.
				if (World.gameMode==0) {
					if (World.doLevelDone)  myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]]++;
				}
				break;
			case 1:
				if (World.gameMode==1) {
					if (World.doLevelDone)  myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]]++;
				}
				break;
			case 2:
				if (World.gameMode==2) {
					if (World.doLevelDone)  myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]]++;
				}
				break;
			case 3:
				if (World.gameMode==3) {
					if (World.doLevelDone)  myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]]++;
				}
				break;
			case 4:
				if (World.gameMode==4) {
					if (World.doLevelDone)  myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]]++;
				}
				break;
			case 5:
				if (World.gameMode==5) {
					if (World.doLevelDone)  myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]]++;
				}
				break;
			case 6:
				if (World.gameMode==6) {
					if (World.doLevelDone)  myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]]++;
				}
				break;
			case 7:
				if (World.gameMode==7) {
					if (World.doLevelDone)  myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]]++;
				}
				break;
			case 8:
				if (World.gameMode==8) {
					if (World.doLevelDone)  myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]]++;
				}
				break;
			case 9:
				// Ids 17, 9 and 10 count a run where myArmyTargetLength exceeds myArmyDocCount by
				// at least 10, 20 or 30.
				if ((World.myArmyTargetLength - World.myArmyDocCount)>=20) {
					myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]]++;
				}
				break;
			case 10:
				if ((World.myArmyTargetLength - World.myArmyDocCount)>=30) {
					myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]]++;
				}
				break;
			case 11:
			case 12:
			case 13:
				// progress by the army's document count
				myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]] += World.myArmyDocCount;
				break;
			case 14:
				// Ids 14 to 16 count a run that has unit type 3, 4 or 6.
				if ((World.hasUnit(3))) {
					myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]]++;
				}
				break;
			case 15:
				if ((World.hasUnit(4))) {
					myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]]++;
				}
				break;
			case 16:
				if ((World.hasUnit(6))) {
					myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]]++;
				}
				break;
			case 17:
				if ((World.myArmyTargetLength - World.myArmyDocCount)>=10) {
					myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]]++;
				}
				break;
			case 18:	// finish a level
				if ((World.doLevelDone)) {
					myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]]++;
				}
				break;
			case 19:	// picked up the clock
				if ((World.pickedUpClock)) {
					myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]]++;
				}
				break;
			case 20:	// have 500 or more coins
				if ((World.coin>=500)) {
					myCanvas.activePlayer.objectiveProgress[currentTopObjectives[i]]++;
				}
				break;
			}
		}
	}

}
