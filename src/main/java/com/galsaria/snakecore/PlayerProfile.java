/*
 * Holds one player's settings and progress and keeps them in libGDX Preferences stored under
 * profileName. loadSettings must run first: it sets profileName, which saveSettings later uses to
 * open the same preferences, and it reads each field from its key with a default when the key is
 * absent. saveSettings writes the stored fields back under the same keys and flushes. The array
 * sizes chosen in the constructor decide how many indexed keys are read and written, so changing a
 * size changes which keys exist.
 */
package com.galsaria.snakecore;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.galsaria.utils.Render;

public class PlayerProfile {
	
	// visibile savegame values
	public String profileName;
	public int hiScore;
	public String hiScoreTxt;
	public int []controller1;
	public int []controller2;
	public int pref_GoreAmount;
	public int pref_Starts;
	public int pref_ScreenShake;
	/**
	 * On-screen touch control positions in two sets of four: resetControls places indices 0 to 3
	 * in landscape and 4 to 7 in portrait.
	 */
	public int []stickX = new int[8];
	public int []stickY = new int[8];
	public int touchControlStyle;
	public boolean []tutorialSeen;
	public boolean dontAskSubscriptionAnymore;
	public int musicVolume;
	public int soundVolume;
	public int ambientVolume;
	public boolean useMusic;
	public boolean useSFX;
	public boolean useAmbient;
	public int gamma;
	public boolean useFullscreen;
	public boolean useMarchingDelay;
	public int storedWindowedModeID;
	public int gamepadDeadzone;
	public int dpadScale;
	public int touchSense = 1;
	public boolean fixedStick;
	public int controlsAlpha;
	public boolean drawClockTouchicons;
	
	public int []objectiveProgress;
	
	
	/**
	 * Labels indexed by touchControlStyle, in the order of the touchSwipe, touchDPad and
	 * touchClockwise constants below.
	 */
	public final static String []touchControlNames = {
		"Swipe","D-Pad", "Clockwise" 
	};	
	public final static int touchSwipe = 0;
	public final static int touchDPad = 1;
	public final static int touchClockwise = 2;	
	
	public boolean unlockedRumble;
	
	
	
	/**
	 * Sixteen keyboard bindings, kept under keys kbSettings0 to kbSettings15; -1 is read back when
	 * a key is absent.
	 */
	public int []keyboardSettings = new int [16];

	
	/**
	 * The array lengths set here decide how many indexed keys saveSettings and loadSettings use.
	 * loadSettings later replaces the volumes, and its music default is 3 rather than 4.
	 */
	public PlayerProfile() {
		stickX[0] = -999;
		stickY[0] = -999;
		controller1 = new int[12];
		controller2 = new int[12];
		musicVolume = 4;
		soundVolume = 7;
		ambientVolume = 5;
		
		tutorialSeen = new boolean[7];
		
		objectiveProgress = new int[21];
	}
	
	/**
	 * profileName must already be set by loadSettings; the values put below reach storage only
	 * through the flush at the end.
	 */
	public final void saveSettings() {
		Globals.debug("savesettings()");
		
		Preferences prefs = Gdx.app.getPreferences(profileName);
				
		prefs.putBoolean("opsubs", dontAskSubscriptionAnymore);
		
		
		prefs.putBoolean("usemusic",useMusic);
		prefs.putBoolean("useambient",useAmbient);
		prefs.putBoolean("usesfx", useSFX);
		prefs.putBoolean("useFullscreen", useFullscreen);
		prefs.putInteger("storedWindowedModeID", storedWindowedModeID);
		prefs.putInteger("gamma", gamma);
		prefs.putInteger("musicvolume",musicVolume);
		prefs.putInteger("ambientvolume",ambientVolume);
		prefs.putInteger("soundvolume", soundVolume);	
		prefs.putInteger("pref_gore",pref_GoreAmount);
		prefs.putInteger("pref_screenshake",pref_ScreenShake);
		prefs.putInteger("pref_starts", pref_Starts);
		
		// hiScore is stored under the key highnobeta; hiScoreTxt is not stored and is rebuilt from
		// it on load.
		prefs.putInteger("highnobeta", hiScore);
				
		for (int i = stickX.length; --i >= 0;) {
			prefs.putInteger("stickx"+i, stickX[i]);
			prefs.putInteger("sticky"+i, stickY[i]);		
		}		
		prefs.putInteger("touchSense", touchSense);
		prefs.putBoolean("fixedStick", fixedStick);
		for (int i = 0; i < tutorialSeen.length; i++) {
			prefs.putBoolean("tutorialSeen"+i,tutorialSeen[i]);
		}
		
		prefs.putBoolean("signedup",unlockedRumble);
		
		for (int i = 0; i < objectiveProgress.length; ++i) {
			prefs.putInteger("objectiveProgress" + i, objectiveProgress[i]);
		}
		
		prefs.putBoolean("useMarchingDelay", useMarchingDelay);
		
		// The bound 16 must match the length of keyboardSettings, and the 12 below must match the
		// controller arrays.
		for (int i = 16; --i >= 0;) {
			prefs.putInteger("kbSettings"+i, keyboardSettings[i]);
		}	
		
		
		for (int i = 12;  --i >= 0;) {
			prefs.putInteger("controller1"+i, controller1[i]);
			prefs.putInteger("controller2"+i, controller2[i]);	
		}
			
		prefs.putInteger("deadzone", gamepadDeadzone);
		
		prefs.putInteger("touchbuttonscale", dpadScale);
		prefs.putInteger("controlsAlpha", controlsAlpha);
		prefs.putInteger("touchstyle", touchControlStyle);
		prefs.putBoolean("drawClockTouchicons", drawClockTouchicons);
		prefs.flush();	
		
		
		Globals.debug(".....PlayerProfile:saved()");
	}
	
	
	
	/**
	 * Only the four slots for the current orientation change, and the other set keeps its values.
	 * On a 1280 by 720 landscape screen slot 0 goes to (16, 668), slot 1 to (80, 668), slot 2 to
	 * (1228, 624) and slot 3 to (1228, 672).
	 */
	public final void resetControls(int screenW, int screenH) {
		if (Render.isPortraitMode == false) {
			stickX[0] = 16;
			stickY[0] = screenH - 52;
		
			stickX[1] = 80;
			stickY[1] = screenH - 52;
		
			stickX[2] = screenW - 52;
			stickY[2] = screenH - 48 - 48;
		
			stickX[3] = screenW - 52;
			stickY[3] = screenH - 48;
		}
		
		if (Render.isPortraitMode == true) {
			stickX[4] = 16;
			stickY[4] = screenH - 52;
		
			stickX[5] = 80;
			stickY[5] = screenH - 52;
		
			stickX[6] = screenW - 52;
			stickY[6] = screenH - 48 - 48;
		
			stickX[7] = screenW - 52;
			stickY[7] = screenH - 48;
		}
		
	}
	
	
	/**
	 * Reads from the preferences named by file and keeps that name for later saves.
	 */
	public final void loadSettings(String file) {
		
		profileName = file;
		Globals.debug("loadsettings()");
		
		Preferences prefs = Gdx.app.getPreferences(profileName);
		
		
		dontAskSubscriptionAnymore = prefs.getBoolean("opsubs", false);
		useMusic = prefs.getBoolean("usemusic", true);
		useAmbient = prefs.getBoolean("useambient", true);
		useSFX = prefs.getBoolean("usesfx", true);
		useFullscreen = prefs.getBoolean("useFullscreen", false);
		useMarchingDelay = prefs.getBoolean("useMarchingDelay",false);
		storedWindowedModeID = prefs.getInteger("storedWindowedModeID", 1);
		gamma = prefs.getInteger("gamma", 0);
		
		musicVolume = prefs.getInteger("musicvolume", 3);
		ambientVolume = prefs.getInteger("ambientvolume", 5);
		soundVolume = prefs.getInteger("soundvolume",7);
		pref_GoreAmount = prefs.getInteger("pref_gore", 7);
		pref_ScreenShake = prefs.getInteger("pref_screenshake", 5);
		pref_Starts = prefs.getInteger("pref_starts", 0);
	
		hiScore = prefs.getInteger("highnobeta", 0);
		
		// Zero-pads to seven digits, so 4521 becomes 0004521; a longer score prints all its
		// digits.
		hiScoreTxt = String.format("%07d", hiScore);

		
		
		
		// Controller 2 falls back to controller 1's value for the same slot, so a profile holding
		// only controller1 keys binds both pads alike; if controller 1 is also absent, both read
		// -999.
		for(int i = 12; --i >= 0;) {
			controller1[i] = prefs.getInteger("controller1"+i, -999);
			if (controller1[i] == -999) {
				controller2[i] = prefs.getInteger("controller2"+i, -999);
			} else {			
				controller2[i] = prefs.getInteger("controller2"+i, controller1[i]);
			}
		}
		
		
		gamepadDeadzone = prefs.getInteger("deadzone", 4);
				
		
		dpadScale = prefs.getInteger("touchbuttonscale", 1);	
		controlsAlpha = prefs.getInteger("controlsAlpha", 140);		
		

		
		// The default style is D-Pad, index 1 in touchControlNames.
		touchControlStyle = prefs.getInteger("touchstyle", touchDPad);
		drawClockTouchicons = prefs.getBoolean("drawClockTouchicons", true);
		
		// A stick key that is absent reads as -999, the same value the constructor gives slot 0.
		for (int i = stickX.length; --i >= 0;) {
			stickX[i] = prefs.getInteger("stickx"+i, -999);
			stickY[i] = prefs.getInteger("sticky"+i, -999);
		}
		touchSense = prefs.getInteger("touchSense", 1);
		fixedStick = prefs.getBoolean("fixedStick", true);
		
		for (int i = 0; i < tutorialSeen.length; i++) {
			tutorialSeen[i] = prefs.getBoolean("tutorialSeen"+i, false);
		}	
		
		unlockedRumble = prefs.getBoolean("signedup", false);
		

		for (int i = 0; i < objectiveProgress.length; ++i) {
			objectiveProgress[i] = prefs.getInteger("objectiveProgress" + i, 0);
		}

		
		for (int i = 16; --i >= 0;) {
			keyboardSettings[i] = prefs.getInteger("kbSettings"+i, -1);
		}
		
	}
	
	
	
}
