/*
 * Runs the unit upgrade screen, which sits over the mission select map and lets the player spend
 * World.coin on the next upgrade of a unit type. init switches the game state and fills the shared
 * static arrays through recheckAvailableUpgrades. Each frame, render draws the tinted backdrop and
 * renderPostLight draws the price-sorted list, handles mouse, touch, keyboard and gamepad
 * selection, applies purchases and types out unit info beside an animated avatar. renderPostLight
 * returns to mission select and saves when the player cancels or nothing is affordable. A typed
 * phrase, a gamepad direction sequence, or seven taps on the avatar call unlockChar, which sets
 * the player's unlockedRumble flag.
 */
package com.galsaria.snakecore.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.galsaria.controller.GameInput;
import com.galsaria.snakecore.Globals;
import com.galsaria.snakecore.World;
import com.galsaria.snakecore.myCanvas;
import com.galsaria.utils.Audio;
import com.galsaria.utils.GUI;
import com.galsaria.utils.Light;
import com.galsaria.utils.Render;

public class uiunitupgrade {
	/**
	 * Game state that was active when init switched to this screen.
	 */
	private static int oldGamestate;

	/**
	 * Number of filled entries at the front of availableUnits.
	 */
	public static int upgradesAvailable;
	/**
	 * Unit type indices that can still be upgraded, sorted by ascending price and padded with -1
	 * up to the fixed length of 10.
	 */
	public static int[] availableUnits;
	public static int[] availableUnitsPoints;
	/**
	 * For each entry, the number of upgrade slots the unit type defines in Globals.unitProperties.
	 */
	public static int[] maxUpgradeLevel;
	/**
	 * Index into availableUnits, not a unit type; -1 means nothing is selected, which is the start
	 * state for mouse and touch.
	 */
	public static int selectedUnitItem;
	/**
	 * First list index drawn, so the visible window scrolls to follow the selection.
	 */
	public static int unitTopSelected;

	/**
	 * Purchase request raised by a button, tap or key during the current frame and consumed later
	 * in the same frame.
	 */
	public static boolean selectedUpgrade;


	public static String missionInfo;
	/**
	 * Count of missionInfo characters shown so far by the typewriter effect.
	 */
	public static int slowTypeIDX;
	public static int slowTypeAvatarAnimDelay,slowTypeAvatarFrame;


	/**
	 * Target direction sequence, using the codes passed to addGamePadSequence: 0 up, 1 right, 2
	 * down, 3 left.
	 */
	public static int gamepadSequence[]={3,1,2,0,3,1};
	public static int inputGamepadSequence[];

	/**
	 * Strength of the white flash after an unlock; it falls by 8 per frame.
	 */
	public static int flashUnlockAlpha;
	public static int unlockDudeTouchCount,unlockDudeTouchCountLast;
	public static String generalText="rumble";
	public static String inputText;
	/**
	 * Persists across init calls, so a direction already recorded is still ignored if repeated
	 * when the screen opens again.
	 */
	private static int lastDirection=-1;
	
	/**
	 * Returns at once if the screen is already open, so the saved state and the counters are not
	 * reset twice.
	 */
	public static final void init() {
		if (myCanvas.GameState==myCanvas.INUNITUPGRADE) {
			return;
		}
		
		oldGamestate=myCanvas.GameState;
		
		unlockDudeTouchCount=0;
		unlockDudeTouchCountLast=-1;
		// Starts all zeros, matching the target length so the element-by-element comparison in
		// addGamePadSequence lines up.
		inputGamepadSequence=new int[gamepadSequence.length];
		inputText="";
		flashUnlockAlpha=0;

		uimissionselect.init(true);

		myCanvas.GameState=myCanvas.INUNITUPGRADE;
		Audio.getMusic(100);

		
		// The arrays must exist before recheckAvailableUpgrades, which reads
		// availableUnits.length.
		availableUnits=new int[10];
		availableUnitsPoints=new int[10];
		maxUpgradeLevel=new int[10];
		recheckAvailableUpgrades();
		
		if (GameInput.isMouse || GameInput.isTouchscreen) {
			selectedUnitItem=-1;
		} else {
			selectedUnitItem=0;
		}

		slowTypeIDX=0;
		slowTypeAvatarAnimDelay=8;
		slowTypeAvatarFrame=0;

		Audio.playBackgroundMusic(0,100);

		unitTopSelected=0;
		
		missionInfo="The enemy is getting stronger, we need to upgrade our units and improve our soldiers!";
		
		// If no upgrade is left, or even the cheapest is unaffordable, hand straight back to
		// mission select.
		if (availableUnits[0]<0 || World.coin<World.unitSettings[availableUnits[0]][0]) {
			uimissionselect.shortInit();
		}

		GUI.menuSelectedItem=-1;

	}

	/**
	 * Rebuilds the list from scratch by scanning all 10 unit types, so it can be called again
	 * after any purchase.
	 */
	public static final void recheckAvailableUpgrades() {
		for (int i=0; i<availableUnits.length; i++) {
			availableUnits[i]=-1;
		}
		
		upgradesAvailable=0;
		int count=0;
		
		// Columns 5, 7, 9 and 11 of unitProperties hold upgrade types; a value above -1 counts as
		// a defined slot.
		for (int p=0; p<10; p++) {
			count=0;
			for (int u=0; u<4; u++) {
				if (Globals.unitProperties[p][5+(u*2)]>-1) {
					count++;
				}
			}
			
			// Column 5 of unitSettings is the current upgrade level, so a unit stays listed while
			// its level is below its slot count.
			if (World.unitSettings[p][5]<count) {
				maxUpgradeLevel[upgradesAvailable]=count;
				availableUnits[upgradesAvailable]=p;
				availableUnitsPoints[upgradesAvailable]=0;
				upgradesAvailable++;
			}
		}
		// now we have all the upgradable units, sort them by upgrade price
		for (int k=0; k<upgradesAvailable; k++) {
			if (availableUnits[k]>=0) {
				for (int v=1; v<upgradesAvailable; v++) {
					if (availableUnits[v-1]>=0 && availableUnits[v]>=0) {
						if (World.unitSettings[availableUnits[v-1]][0]>World.unitSettings[availableUnits[v]][0]) {
							count=availableUnits[v-1];
							availableUnits[v-1]=availableUnits[v];
							availableUnits[v]=count;
						}
					}
				}
			}
		}



	}
	
	/**
	 * Draws the mission select scene first, then adds the overlay unless the map is still
	 * scrolling.
	 */
	public static final void render() {
		uimissionselect.render();
		if (uimissionselect.mapOffsetYScroll>0) {
			return;
		}
		
		Render.drawPaint(194,0,0,32);
		
		Light.addLight((Render.width>>1),(Render.height>>1),256,4,0,0.1f,0.3f,1,1.0f,false,false);
		
		Render.setAlpha(64);
		// Tiles an 80-pixel pattern at low alpha, shifted by the world offset.
		for (int x=(-World.offsetX); x<Render.width; x+=80) {
			for (int y=(-World.offsetY); y<Render.height; y+=80) {
				Render.dest.set(x,y,x+80,y+80);
				Render.src.set(240,80,320,160);
				Render.drawBitmap(myCanvas.sprites[0], false);
			}
		}
		Render.setAlpha(255);
	}
	
	/**
	 * Holds the interactive part of the screen: layout, input, purchase, info text and exit.
	 */
	public static final void renderPostLight() {
		selectedUpgrade=false;
		if (uimissionselect.mapOffsetYScroll>0) {
			return;
		}
		
		
		// Kept so the info text changes only when the selection actually moves.
		int previousSelected=selectedUnitItem;
		Render.setAlpha(255);
		int x;
		
		
		
		
		int y=24;
		if (GameInput.IS_NOTCH_LEFT && Render.isPortraitMode) {
			y=40;
		}
		GUI.setCentered(true);
		GUI.renderText("Upgrade credits: [YELLOW]"+World.coin+"[]", 0, 0, y, Render.width, 0);
		GUI.setCentered(false);
		
		
		x=(Render.width>>1)-5;
		Render.dest.set(x,y-12,x+11,y-4);
		Render.src.set(496,160,507,168);
		Render.drawBitmap(myCanvas.sprites[0], false);
		
		
		
		// list of available upgrades/units
		x=(Render.width>>1)-100;
		y=y+GUI.getLastTextHeight()+24;
		
		int maxHeight=Render.height-96;
		
		int unit=0;
		// Keeps the selection inside the visible window. The cap is 10 minus the number of
		// 40-pixel rows that fit; with Render.height 480, maxHeight is 384, nine rows fit, and the
		// top index can be at most 1.
		if (unitTopSelected<selectedUnitItem-2) { unitTopSelected=selectedUnitItem-2; }
		if (unitTopSelected>10-(maxHeight/40)) { unitTopSelected=10-(maxHeight/40); }
		if (unitTopSelected>selectedUnitItem-2) { unitTopSelected=selectedUnitItem-1; }
		if (unitTopSelected<0) { unitTopSelected=0; }
		unit=unitTopSelected;
		
		
		// up
		
		
		if (x+292>Render.width) { x=Render.width-294; }
		// Anchor for the up and down arrows, drawn 32 pixels left of the list.
		int xx=x;
		Render.dest.set(   xx-32, y-8,           xx+23-32, y+22-8);
		Render.src.set(     300,  400,          323, 422);
		Render.drawBitmap(myCanvas.sprites[0], false);
		// At the very top the up arrow is shown dimmed and ignores taps.
		if (unitTopSelected==0 && selectedUnitItem==unitTopSelected) {
			Render.setAlpha(180);
			Render.dest.set(   xx-32, y-8,           xx+23-32, y+22-8);
			Render.src.set(     346,  400,          369, 422);
			Render.drawBitmap(myCanvas.sprites[0], false);
			Render.setAlpha(255);
		} else {
			if (GameInput.isTouchscreen && GameInput.touchReleased) {
				if (GameInput.touchX>=xx-32 && GameInput.touchX<=xx+23-32 && GameInput.touchY>=y-8 && GameInput.touchY<=y+22-8) {
					if (selectedUnitItem>0) {
						GameInput.touchReleased=false;
						selectedUnitItem--;
					}
				}
			}
		}
		
		
		// Rows are 40 pixels apart and stop at maxHeight. A skipped negative entry does not
		// advance y.
		for (; y<maxHeight+2  && unit<upgradesAvailable; unit++) {
			if (availableUnits[unit]<0) {
				continue;
			}
			
			int unitType=availableUnits[unit];
			
			// On touch, the selected row gets an UPGRADE button to its right, but only when its
			// price is affordable.
			if (GameInput.isTouchscreen && selectedUnitItem==unit && World.coin>=World.unitSettings[unitType][0]) {
				GUI.setCentered(true);
				renderDialogButton(x+200,y-8,false,true);
				GUI.renderText("UPGRADE", 0, x+100+100, y+12-8, 90, 0);
				
				if (GameInput.isTouchscreen && GameInput.touchReleased && GameInput.touchX>=x+100+100 && GameInput.touchX<=x+292 && GameInput.touchY>=y-8 && GameInput.touchY<=y+32-8) {
					GameInput.touchReleased=false;
					
					selectedUpgrade=true;
					Audio.playSoundPitched(Audio.FX_UI_APPEAR);
				}
				
				GUI.setCentered(false);
			}
			
			// we have a dialog here, then the unit information with image (retrieve from Globals.unitProperties, and a couple of icons/information)
			myCanvas.renderDialog(x, y, 32, (unit==selectedUnitItem));
			
			if (GameInput.isMouse) {
				if (GameInput.cursorX>=x && GameInput.cursorX<=x+200 && GameInput.cursorY>=y && GameInput.cursorY<y+32) {
					selectedUnitItem=unit;
				}
			} else if (GameInput.isTouchscreen) {
				if (GameInput.touchReleased && GameInput.touchX>=x && GameInput.touchX<=x+200 && GameInput.touchY>=y && GameInput.touchY<=y+32) {
					GameInput.touchReleased=false;
					selectedUnitItem=unit;
					Audio.playSoundPitched(Audio.FX_UI_APPEAR);
				}
			}
			
			
			// Columns 0–3 of unitProperties give the sprite's source x, y, width and height; the
			// sprite is centred on x+10, y+8.
			Render.dest.set(   x+10-(Globals.unitProperties[unitType][2]>>1), y+8-(Globals.unitProperties[unitType][3]>>1), x+10-(Globals.unitProperties[unitType][2]>>1)+Globals.unitProperties[unitType][2], y+8-(Globals.unitProperties[unitType][3]>>1)+Globals.unitProperties[unitType][3]);
			Render.src.set(   Globals.unitProperties[unitType][0],  Globals.unitProperties[unitType][1],          Globals.unitProperties[unitType][0]+Globals.unitProperties[unitType][2], Globals.unitProperties[unitType][1]+Globals.unitProperties[unitType][3]);
			Render.drawBitmap(myCanvas.sprites[0], false);
			
			
			int upgradeLevel=World.unitSettings[unitType][5];
			if (upgradeLevel>0) {
				Render.setAlpha(180);
				GUI.renderText("L"+upgradeLevel,0, x, y+16, 32, 0);
				Render.setAlpha(255);
			}
						
			// Places the coin icon just left of the right-aligned price text.
			int dx=x+186-GUI.calculateWidth(" :"+World.unitSettings[unitType][0],0);
			Render.dest.set(   dx, y,           dx+11, y+8);
			Render.src.set(     496,  160,          507, 168);
			Render.drawBitmap(myCanvas.sprites[0], false);
			
			
			if (World.coin<World.unitSettings[unitType][0]) {
				GUI.renderText(" [RED]"+World.unitSettings[unitType][0], 0, x+186-GUI.calculateWidth(" "+World.unitSettings[unitType][0],0), y, 200, 0);
			} else {
				GUI.renderText(" [GREEN]"+World.unitSettings[unitType][0], 0, x+186-GUI.calculateWidth(" "+World.unitSettings[unitType][0],0), y, 200, 0);
			}
			
			
			// Level 0 shows a recruit label. Higher levels show the upgrade name taken from the
			// type in slot 5+2*(level-1), so level 2 reads column 7.
			if (upgradeLevel<=0) {
				// name
				GUI.renderText("Recruit ", 0, x+24, y, 200, 0);
				Render.setAlpha(90);
					GUI.renderText(Globals.unitNames[unitType], 0, x+24, y+GUI.getLastTextHeight()+2, 200, 0);
				Render.setAlpha(255);
				
			} else {
				// name
				GUI.renderText(Globals.unitNames[unitType], 0, x+24, y, 200, 0);
				Render.setAlpha(90);
					GUI.renderText("Upgrade:"+Globals.unitUpgradeNames[Globals.unitProperties[unitType][5+((upgradeLevel-1)*2)]]
						, 0, x+24, y+GUI.getLastTextHeight()+2, 200, 0);
				Render.setAlpha(255);
				
			}
			
			// Dims the whole row when the player cannot pay for it.
			if (World.coin<World.unitSettings[unitType][0]) {
				Render.setAlpha(180);
				Render.dest.set(   x-4, y-8,           x+200-4, y+24);
				Render.src.set(     0,  400,          200, 432);
				Render.drawBitmap(myCanvas.sprites[0], false);
				Render.setAlpha(255);
			}
			
			
			y+=40;
		}

		
		
		// down
		y-=40;
		
		Render.dest.set(   xx-32, y,           xx+23-32, y+22);
		Render.src.set(     300,  422,          323, 444);
		Render.drawBitmap(myCanvas.sprites[0], false);
		if (unitTopSelected>=10-(maxHeight/40) && selectedUnitItem<upgradesAvailable) {
			Render.setAlpha(180);
			Render.dest.set(   xx-32, y,           xx+23-32, y+22);
			Render.src.set(     346,  400,          369, 422);
			Render.drawBitmap(myCanvas.sprites[0], false);
			Render.setAlpha(255);
		} else {
			if (GameInput.isTouchscreen && GameInput.touchReleased) {
				if (GameInput.touchX>=xx-32 && GameInput.touchX<=xx+23-32 && GameInput.touchY>=y && GameInput.touchY<=y+22) {
					GameInput.touchReleased=false;
					selectedUnitItem++;
				}
			}
		}
		
		if (GameInput.isKeyboard || GameInput.isGamepad) {
			if (GameInput.anyUpPressed(true,true)) {
				if (selectedUnitItem>0) {
					selectedUnitItem--;
					Audio.playSoundPitched(Audio.FX_UI_APPEAR);
				}
			}
			
			if (GameInput.anyDownPressed(true,true)) {
				// Down moves only onto an existing, affordable entry. Because the list is sorted
				// by price, keyboard and gamepad selection stays within the affordable prefix.
				if (selectedUnitItem<availableUnits.length-1 && availableUnits[selectedUnitItem+1]>=0 && World.coin>=World.unitSettings[availableUnits[selectedUnitItem+1]][0]) {
					selectedUnitItem++;
					Audio.playSoundPitched(Audio.FX_UI_APPEAR);
				}
			}
			
			
			if (GameInput.anyButtonX(true,true) || Gdx.input.isKeyJustPressed(Keys.ENTER)) {
				selectedUpgrade=true;
				Audio.playSoundPitched(Audio.FX_UI_SELECTED_2);
			}
		}
		
		
		// Buys the selected entry. Types 1–4 add the slot value to unitSettings columns 1–4, and
		// type 5 subtracts it from column 6. The old price is paid before the price rises by half,
		// rounded down: 10 becomes 15, then 22.
		if (selectedUpgrade) {
			selectedUpgrade=false;
			
			unit=availableUnits[selectedUnitItem];
			int upgradeLevel=World.unitSettings[unit][5];
			
			if (World.coin>=World.unitSettings[unit][0]) {
				
				int upgradeValue=Globals.unitProperties[unit][5+((upgradeLevel-1)*2)+1];
				int upgradeType=Globals.unitProperties[unit][5+((upgradeLevel-1)*2)];
				switch (upgradeType) {
					case 1: World.unitSettings[unit][1]+=upgradeValue; break;
					case 2: World.unitSettings[unit][2]+=upgradeValue; break;
					case 3: World.unitSettings[unit][3]+=upgradeValue; break;
					case 4: World.unitSettings[unit][4]+=upgradeValue; break;
					case 5: World.unitSettings[unit][6]-=upgradeValue; break;
				}
				
				World.unitSettings[unit][5]++;
				
				World.coin-=World.unitSettings[unit][0];
				World.unitSettings[unit][0]+=(World.unitSettings[unit][0]>>1);
			}
			// Prices and levels have changed, so the list is rebuilt and re-sorted and the
			// selection goes back to its first entry.
			recheckAvailableUpgrades();
			selectedUnitItem=0;
		}
		
		
		// Shows the unit's info only for a valid entry that has an info string, and restarts the
		// typewriter.
		if (previousSelected!=selectedUnitItem && selectedUnitItem<availableUnits.length && availableUnits[selectedUnitItem]>=0 && availableUnits[selectedUnitItem]<Globals.unitInfo.length) {
			missionInfo=Globals.unitInfo[availableUnits[selectedUnitItem]];
			slowTypeIDX=0;
		}
		
		
		
		
		
		
		
		
		
		
		
		x=(Render.width>>1)-200;
		y=Render.height-64;
		Render.setARGB(255,0,0,0);
		// Black panel behind the avatar and the info text.
		Render.fillRect(0,y,Render.width,96);
		y+=4;
		
		// While text is still typing, the avatar toggles frames every 6 ticks plus a random
		// amount; once the text is done it rests on frame 0.
		if (slowTypeAvatarAnimDelay>0) {
			slowTypeAvatarAnimDelay--;
		} else if (slowTypeIDX<missionInfo.length()) {
			slowTypeAvatarAnimDelay=6+Globals.getRandomForcedUnseeded(8);
			slowTypeAvatarFrame=1-slowTypeAvatarFrame;
		} else {
			slowTypeAvatarFrame=0;
		}
		
		int tX=x;
		int tY=y-32;
		// On screens too narrow for the centred panel, the avatar moves to the right edge. tX and
		// tY record wherever it is drawn, for the tap test below.
		if (x<0) {
			tX=Render.width-50;
			tY=y-54;
			Render.dest.set(Render.width-50, y-54, Render.width-50+48, y);
			Render.src.set(slowTypeAvatarFrame*24+554,0,slowTypeAvatarFrame*24+578,27);
			Render.drawBitmap(myCanvas.sprites[0], true);
		} else {
			Render.dest.set(x, y-32, x+48, y+54-32);
			Render.src.set(slowTypeAvatarFrame*24+554,0,slowTypeAvatarFrame*24+578,27);
			Render.drawBitmap(myCanvas.sprites[0], false);
		}
		
		if (GameInput.touchReleased) {
			if (GameInput.touchX>=tX && GameInput.touchX<=tX+48 && GameInput.touchY>=tY && GameInput.touchY<=tY+54) {
				GameInput.touchReleased=false;
				
				unlockDudeTouchCount++;
				// The seventh tap on the avatar unlocks.
				if (unlockDudeTouchCount > 6) {
					unlockChar();
				}
			}
		}
		
		x+=50;
		GUI.setWrap(true);
			GUI.renderText(missionInfo.substring(0,slowTypeIDX),0,x, y, Render.width-(x+24),0);
		
		
		// Adds one character every second world tick. The checks against length keep substring in
		// range and jump over colour tags so they are never shown half-typed.
		if ((myCanvas.worldTicks%2)==0 && slowTypeIDX<missionInfo.length()) {
			slowTypeIDX++;
			Audio.playLoop(0);
			
			if (slowTypeIDX<missionInfo.length()-9) {
				if (missionInfo.substring(slowTypeIDX,slowTypeIDX+8).equals("[YELLOW]")) {
					slowTypeIDX+=8;
				}
			}
			if (slowTypeIDX<missionInfo.length()-3) {
				if (missionInfo.substring(slowTypeIDX,slowTypeIDX+2).equals("[]")) {
					slowTypeIDX+=3;
				}
			}
		} else {
			Audio.stopLoop(0);
		}
		
		// If no entry is left or the cheapest is unaffordable, nothing can be bought. CLOSE is
		// highlighted, and the screen closes on its own below.
		boolean performMissionAvailable=availableUnits[0]<0 || World.coin<World.unitSettings[availableUnits[0]][0];
		
		
		
		boolean clicked=false;
		if (GameInput.isGamepad) {
			GUI.drawDpad(16,Render.height-24);
			GUI.renderText("[GRAY]:SELECT[]",0, 32, Render.height-18, 160, 0, 0);
			
			if (performMissionAvailable) {
				GUI.renderText("~1:[YELLOW]CLOSE[]",0, Render.width-GUI.calculateWidth("Esc:CLOSE",0)-16, Render.height-18, 96, 0, 0);
			} else {
				GUI.renderText("~1:[GRAY]CLOSE[]",0, Render.width-GUI.calculateWidth("Esc:CLOSE",0)-16, Render.height-18, 96, 0, 0);
			}
			
		} else if (GameInput.isKeyboard) {
			GUI.drawDpad(16,Render.height-20);
			GUI.renderText("+ENTER[GRAY]:SELECT[]",0, 32, Render.height-18, 160, 0, 0);
			
			if (performMissionAvailable) {
				GUI.renderText("Esc:[YELLOW]CLOSE[]",0, Render.width-GUI.calculateWidth("Esc:CLOSE",0)-16, Render.height-18, 96, 0, 0);
			} else {
				GUI.renderText("Esc:[GRAY]CLOSE[]",0, Render.width-GUI.calculateWidth("Esc:CLOSE",0)-16, Render.height-18, 96, 0, 0);
			}

		} else if (GameInput.isTouchscreen) {
			// On touch, any tap at or right of and below the CLOSE label counts.
			x=Render.width-GUI.calculateWidth(" CLOSE ",0)-8;
			y=Render.height-24;
			GUI.renderText("[YELLOW]CLOSE[]",0, x, y+1, 64, 0, 0);
			
			if (GameInput.touchReleased) {
				if (GameInput.touchX>=x-8 && GameInput.touchY>=y-8) {
					GameInput.touchReleased=false;
					clicked=true;
				}
			}
			Render.setAlpha(255);
		}

		// Closes automatically when nothing can be bought.
		if (performMissionAvailable) {
			clicked=true;
		}


		if ((GameInput.keyboardPressed[GameInput.kbCancel] && !GameInput.keyboardLocked[GameInput.kbCancel]) || (GameInput.gamepads[0].buttonPressed[GameInput.gpButtonB] && !GameInput.gamepads[0].buttonLocked[GameInput.gpButtonB]) || clicked) {
			// Locks the button or key that closed the screen so mission select does not read the
			// same press again.
			if (GameInput.gamepads[0].buttonPressed[GameInput.gpButtonB]) {
				GameInput.gamepads[0].buttonLocked[GameInput.gpButtonB]=true;
			} else if (GameInput.keyboardPressed[GameInput.kbCancel]) {
				GameInput.keyboardLocked[GameInput.kbCancel]=true;
			}
			
			uimissionselect.shortInit();
			myCanvas.SaveGame();
		}




		// Only while the unlock is still pending: typed characters build up in lowercase, and any
		// occurrence of generalText triggers the unlock.
		if (myCanvas.activePlayer.unlockedRumble==false) {
			if (GameInput.keyTypedNew) {
				GameInput.keyTypedNew=false;
				inputText+=Character.toLowerCase(GameInput.keyTyped);
				
				if (inputText.toLowerCase().indexOf(generalText)>=0) {
					unlockChar();
				}
			}
			
			
			
			
			// Direction presses are recorded with the same codes used in gamepadSequence.
			if (GameInput.isGamepad) {
				if (GameInput.anyUpPressed(true,false)) { addGamePadSequence(0); }
				if (GameInput.anyDownPressed(true,false)) { addGamePadSequence(2); }
				if (GameInput.anyLeftPressed(true,false)) { addGamePadSequence(3); }
				if (GameInput.anyRightPressed(true,false)) { addGamePadSequence(1); }
			}
		}
		
		
		
		
		if (flashUnlockAlpha>0) {
			flashUnlockAlpha-=8;
			Render.drawPaint(flashUnlockAlpha, 255,248,232);
		}
	}
	
	/**
	 * Shifts a fixed-length window left, appends the new direction and unlocks when the window
	 * equals gamepadSequence. A direction equal to the previous one is dropped, so holding or
	 * repeating a direction adds it only once.
	 */
	public static final void addGamePadSequence(int dir) {
		if (dir==lastDirection) { return; }
		lastDirection=dir;
		
		for (int ii=1; ii<inputGamepadSequence.length; ii++) {
			inputGamepadSequence[ii-1]=inputGamepadSequence[ii];
		}
		inputGamepadSequence[inputGamepadSequence.length-1]=dir
		;
	
			
		
		boolean unlockGP=true;
		for (int ii=0; ii<inputGamepadSequence.length; ii++) {
			if (inputGamepadSequence[ii]!=gamepadSequence[ii]) {
				unlockGP=false;
			}
		}
		if (unlockGP) {
			unlockChar();
		}		
	}
	
	
	/**
	 * Plays a sound, starts the white flash and stores the flag through saveSettings.
	 */
	private static final void unlockChar() {
		Audio.playSoundPitched(Audio.FX_DOCOK);
		
		flashUnlockAlpha=255;
		myCanvas.activePlayer.unlockedRumble=true;
		myCanvas.activePlayer.saveSettings();
	}
	
	
	/**
	 * Draws a 92x32 button from the normal or hover slice, then overlays the disabled slice at
	 * alpha 180 when enabled is false.
	 */
	public static final void renderDialogButton(int x, int y, boolean active, boolean enabled) {
		if (active) {
			// hover slice
			Render.dest.set(	x+0,y+0,x+8+84,y+32);
			Render.src.set(		208,432,300, 464);
			Render.drawBitmap(myCanvas.sprites[0], false);
			
		} else {
			// normal slice
			Render.dest.set(	x+0,y+0,x+8+84,y+32);
			Render.src.set(		208,464,300, 496);
			Render.drawBitmap(myCanvas.sprites[0], false);
		}
		
		if (enabled==false) {
			Render.setAlpha(180);
			// disabled slice
			Render.dest.set(	x+0,y+0,x+8+84,y+32);
			Render.src.set(		208,400,300, 432);
			Render.drawBitmap(myCanvas.sprites[0], false);
			Render.setAlpha(255);
		}
		
	}

}
