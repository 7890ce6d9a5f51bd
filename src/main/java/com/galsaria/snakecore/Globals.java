/*
 * Holds the game's shared static state: platform and debug flags, numbered ids for UI texts,
 * modes, units, upgrades, objectives and achievements, fixed unit data tables indexed by those
 * ids, and lookup tables for trigonometry and pseudo-random numbers. initGlobals must run before
 * getCos, getSin or the seeded random calls, since those tables hold zeros until it fills them.
 * fetchLocalization must run before the name arrays are read, as the arrays or their entries are
 * null until then. debug sends messages to the platform log and the in-game console.
 */
package com.galsaria.snakecore;

import com.badlogic.gdx.Gdx;
import com.galsaria.utils.Local;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class Globals {
	
	/**
	 * Defaults to true; the Android launcher sets it false before the game starts.
	 */
	public static boolean DEBUGGING						= true;
	public static final boolean WRITELOGTOFILE			= false;	
	public static final boolean BlockInternetAccess		= false;
	public static String debuglogfile;
    
	
	/**
	 * These ids index gameUIText; uiMax sizes that array, so fetchLocalization loads keys gameUI0
	 * through gameUI12.
	 */
	public static final short uiStart 				= 0;
	public static final short uiPaused 				= 1;
	public static final short uiContinue 			= 2;
	public static final short uiSettings 			= 3;
	public static final short uiQuit 				= 4;
	public static final short uiSelect 				= 5;
	public static final short uiOptions 			= 6;
	public static final short uiStatsData			= 7;
	public static final short uiBack 				= 8;
	public static final short uiTouchtostart		= 9;
	public static final short uiTostart				= 10;
	public static final short uiToContinue			= 11;
	public static final short uiNewgame 			= 12;
	public static final short uiMax 				= 13;
	
	
	/**
	 * Column indices into each unitProperties row; each upgrade index starts a pair of two values,
	 * so the upgrades occupy columns 5 to 12.
	 */
	public static final int propFrameX 			= 0;
	public static final int propFrameY 			= 1;
	public static final int propFrameW 			= 2;
	public static final int propFrameH 			= 3;
	public static final int propStartStrength 	= 4;
	public static final int propUpgrade1 		= 5;
	public static final int propUpgrade2 		= 7;
	public static final int propUpgrade3 		= 9;
	public static final int propUpgrade4 		= 11;
	
	
	public static final int UP 	= 0;
	public static final int RIGHT 	= 1;
	public static final int DOWN 	= 2;
	public static final int LEFT 	= 3;
	
	
	/**
	 * modeMenu is -1 and so has no entry in gameModeNames, which holds modes 0 to 8 under keys
	 * gameMode0 to gameMode8.
	 */
	public static final int modeMenu 					= -1;
	public static final int modeDefend 					= 0;
	public static final int modeRecruit					= 1;
	public static final int modeProtect 				= 2;
	public static final int modeBSquad 					= 3;
	public static final int modeSurvival 				= 4;
	public static final int modeHunt 					= 5;
	public static final int modeInfection				= 6;
	public static final int modeTransport				= 7;
	public static final int modeBoss					= 8;
	public static final int modeMax 					= 9; // attention when adjusting, need to adjust above

	public static final int modeMaxPreBoss 				= 8; // attention when adjusting, need to adjust above

	
	public static String[] gameModeNames;
	/**
	 * Platform flags; the Android launcher sets isAndroidTV when the device has no touchscreen.
	 */
	public static boolean isDesktop				= false;
	public static boolean isAndroid				= false;
	public static boolean isIOS					= false;
	public static boolean isAndroidTV 			= false;
	
	
	public static final String gameVersion 		= "1.5.1";
	
	public static final String[] credits 			= new String[]{
		"",
		"",
		"A game by:",
		"Jordan Hale",
		"",
		"Music:",
		"Casey Lorne",

		"",
		"Sound effects:",
		"Sonic Crate",
		"Audiowave",
		"",
		"Special Thanks:",		
		"Dana Fields",
		"",
		"Alex Morgan",
		"Sam-Ray",
		"Lee Carver",
		"",
		"Patrons",		
		"Nolan",
		"Rufus",
		"Everett",
		"Quentin R Vale",
		"q",
		"Tobias Wren",
		"",		
		"Kit's Sketches",	
		"Ivo Brand",
		"Otto Pell",
		"Felix Dorn",
		"Hugo Stone",
		"",		
		"Emil Roth",
		"Victor Lane",
		"Gus",
		"Omar Vance",
		"Neil Grant",
		"",		
		"Testers",		
		"Bitfox",
		"Moonwell",
		"",
		"Brightleaf 2020", 
		"www.brightleaf.example", 
		"patreon.com/brightleaf", 
		""
	};
	
	
	public static final String[] gameUIText			= new String[uiMax];
	
	public static String[] objectiveNames			= null;
	/**
	 * Matches the 21 entries of objectiveProgressMax, one per objective id 0 to 20.
	 */
	public static final int objectiveMax			= 21; // last max 
	public static String[] unitUpgradeNames			= null;
	public static String[] powerupNames				= null;
	
	public static final int upgradeInitial						= 0;
	public static final int upgradeMoreHP						= 1;
	public static final int upgradeBetterBullets 				= 2;
	public static final int upgradeImprovedRange 				= 3;
	public static final int upgradeSlowerMovement 				= 4;
	public static final int upgradeFasterMining 				= 5;	
	public static final int upgradeMax							= 6;
	
	public static final int tutorialIntro						= 0;
	public static final int tutorialRecruit						= 1;
	public static final int tutorialAttack						= 2;
	public static final int tutorialProtect 					= 3;
	public static final int tutorialUpgrades 					= 4;
	public static final int tutorialInfection					= 5;
	public static final int tutorialBSquad						= 6;
	
	public static final int tutorialMax 						= 7;
	
	public static final int difficultyNormal 			= 0;
	public static final int difficultyHard 				= 1;
	public static final int difficultyHell 				= 2;
	public static final int difficultyMax 				= 3;
	
	public static final String[] difficultyNames	= new String[difficultyMax];
	
	
	
	public static final int objCompleteRecruitMission 	= 1;
	public static final int objCompleteProtectMission 	= 2;
	public static final int objCompleteBSquad 			= 3;
	public static final int objCompleteSurvival 		= 4;
	public static final int objCompleteHunt 			= 5;
	public static final int objCompleteInfection 		= 6;
	public static final int objCompleteTransport 		= 7;
	public static final int objCompleteBossfight 		= 8;
	
	/**
	 * Objective ids 0 to 20 index objectiveNames and objectiveProgressMax; for example
	 * objRescueFifteenScientists is 12, whose progress target is 15.
	 */
	public static final int objCompleteAttackMission 	= 0;
	public static final int objRunWithThirtySoldiers 	= 10;
	public static final int objRunWithTwentySoldiers 	= 9;
	public static final int objRescueFiveScientists 	= 11;
	public static final int objRescueFifteenScientists 	= 12;
	public static final int objRescueTwentyFiveScientists 	= 13;	
	
	public static final int objHaveJeepSurvive 			= 14;	
	public static final int objHaveTankSurvive 			= 15;
	
	public static final int objRunWithMedics 			= 16;
	public static final int objRunWithTenSoldiers 		= 17;
	
	public static final int objGetAVictory				= 18;
	public static final int objExtendTime				= 19;	
	public static final int objGain500Plasma			= 20;
	
	
	/**
	 * Each hard achievement id is its normal counterpart plus 9, for example achievementProtect 2
	 * and achievementProtectHard 11.
	 */
	public static final int achievementAttack 							= 0;
	public static final int achievementRegroup							= 1;
	public static final int achievementProtect 							= 2;
	public static final int achievementBSquad 							= 3;
	public static final int achievementSurvival 						= 4;		
	public static final int achievementHunting 							= 5;
	public static final int achievementInfection 						= 6;
	public static final int achievementTransport						= 7;
	public static final int achievementBossFight   						= 8;
	
	public static final int achievementAttackHard 						= 9;
	public static final int achievementRegroupHard 						= 10;
	public static final int achievementProtectHard 						= 11;
	public static final int achievementBSquadHard 						= 12;
	public static final int achievementSurvivalHard 					= 13;
	public static final int achievementHuntingHard 						= 14;
	public static final int achievementInfectionHard					= 15;
	public static final int achievementTransportHard 					= 16;
	public static final int achievementBossFightHard 					= 17;
	
	
	
	/**
	 * Unit type ids index the rows of unitProperties and unitStartSettings and the unitNames and
	 * unitInfo arrays; the seven ids below unitTypeMaxSoldierClass are the ones listed in
	 * unitUnlockOrder.
	 */
	public static final int unitTypeSoldier 		= 0;
	public static final int unitTypeElite			= 1;
	public static final int unitTypeSwat			= 2;
	public static final int unitTypeJeep 			= 3;
	public static final int unitTypeTank			= 4;
	public static final int unitTypeMech			= 5;
	public static final int unitTypeMedic 			= 6;
	public static final int unitTypeDefense	 		= 7;
	public static final int unitTypeDoc			 	= 8;
	public static final int unitTypeRumble			= 9;
	
	public static final int unitTypeMaxSoldierClass	= 7;
	public static final int unitTypeMax 			= 10;
	
	
	// base properties: costs, hp, bullets, range
	public static final int baseCosts 	= 0;
	public static final int baseHP 		= 1;
	public static final int baseBullets	= 2;
	public static final int baseRange 	= 3;	
	public static final int baseSlowdown= 4;
	public static final int baseLevel 	= 5;
	public static final int baseMiningSpeed = 6;
	public static final int basePrefsMax 	= 7;
	
	/**
	 * One row per unit type, read with the prop indices; -1 marks an upgrade pair that is absent.
	 * For example the jeep row, index 3, has its frame at 0,48 sized 16 by 16, strength 0, and
	 * upgrade pairs 3,3 then 1,8 then 2,2 then 4,1.
	 */
	public static final int[][] unitProperties = new int[][]{
		//    x,  y,  w,  h, strength, then upgrade pairs
			{0,   0, 16, 16, 1,   1,  4,  1,  2, 1, 8,  -1,-1},
			{80,  0, 16, 16, 0,   2,  2,  1, 16, 3, 3,  -1,-1},
			{160, 0, 16, 16, 0,   1, 16,  2,  1, 3, 3,  -1,-1},
			{0,  48, 16, 16, 0,   3,  3,  1,  8, 2, 2,  4, 1},
			{80, 48, 16, 16, 0,   1, 16,  2,  2, 3, 4,  -1,-1},
			{160,48, 16, 16, 0,   1, 16,  1,  8, 2, 2,  3, 3},
			{0,  272,16, 16, 0,   1,  1,  1,  2,  -1,-1, -1,-1},
			{432,144,32, 32, 0,   1, 64,  5, 400, 3, 1,  5, 400},
			{0, 320, 16,16,  0,  -1,-1,  -1, -1, -1,-1, -1,-1},
			{80,320, 16,16,  6,  -1,-1,  -1, -1, -1,-1, -1,-1}
	};

	
	/**
	 * Lists every type below unitTypeMaxSoldierClass exactly once, with the medic moved up to
	 * third place.
	 */
	public static final int[] unitUnlockOrder		= new int[]{unitTypeSoldier, unitTypeElite, unitTypeMedic, unitTypeSwat, unitTypeJeep, unitTypeTank, unitTypeMech};
	//                                             cst, hp, bullets, range, slowdown, level, mining speed
	public static final int[][] unitStartSettings	= new int[][]{
		{50,  24, 1, 1, 0, 1, 0},
		{200, 48, 2, 1, 0, 0, 0},                   
		{300, 64, 2, 1, 0, 0, 0},              
		{500, 58, 1, 1, 0, 0, 0},                


		{600, 72, 1, 1, 0, 0, 0},
		{700, 96, 3, 1, 0, 0, 0},
		
		{100, 12, 1, 1, 0, 0, 0},

		{100, 240, 1, 1, 0, 1, 1000},
		
		{0,   8, 1, 0, 0, 0, 0},
		{0,   52, 3, 2, 0, 0, 0}
	};
	
	
	/**
	 * Progress target per objective id; only the scientist rescues at ids 11, 12 and 13 need more
	 * than 1, namely 5, 15 and 25.
	 */
	public static final int[] objectiveProgressMax		= new int[]{1,1,1,1,1,1,1,1,1,1,1,5,15,25,1,1,1,1,1,1,1};
	
	public static final int[] objectiveOrder		= new int[]{
		17,
		18,
		19,
		9,
		11,
		0,
		1,
			
		20,
		16,
		2,
		19,
		10,

		4,
		5,
		3,
		12,
		
		6,
		14,
		7,
		13,
		
		15,
		8,
	};
	
	
	public static final int leaderboardGlobals 				= 0;
	
	public static String[] unitInfo;
	public static String[] unitNames;
	
	/**
	 * Set only at the end of fetchLocalization, after every name array is loaded.
	 */
	public static boolean fetchedLocale				= false;
	
	/**
	 * Indexed by whole degrees 0 to 359; both hold zeros until initGlobals fills them.
	 */
	public static double[] cosTable					= new double[360];
	public static double[] sinTable					= new double[360];
	
	public static Random randomGenerator			= new Random();
	static int randw								= 1;
	/**
	 * 60000 precomputed values consumed in order by getRandomSeeded, with randomNextInt as the
	 * read position.
	 */
	private static int[] randomTable				= new int[60000];
	public static int randomNextInt;
	/**
	 * Chooses whether getRandom reads the precomputed table or calls randomGenerator.
	 */
	public static boolean getRandomSeeded			= true;
	
	
	/**
	 * The platform log is written only when DEBUGGING is on and Gdx.app exists, but the console,
	 * when present, receives every message regardless of DEBUGGING.
	 */
	public static final void debug(String message) {
		if (DEBUGGING && Gdx.app != null) {
			Gdx.app.log("opdebug", message);
		}
		if (myCanvas.myConsole != null) {
			myCanvas.myConsole.addLog(message);
		}
	}
	
	public static final void initGlobals() {
		// Each seed is drawn from randomGenerator in 0 to 2999, so each call normally builds a
		// different table.
		fillRandomTable(getRandomForcedUnseeded(3000), getRandomForcedUnseeded(3000), getRandomForcedUnseeded(3000));
		
		for (int angle = 0; angle < 360; angle++) {
			cosTable[angle] = Math.cos(Math.toRadians(angle));
			sinTable[angle] = Math.sin(Math.toRadians(angle));
		}
		
		Calendar now = Calendar.getInstance();
		// The file name embeds the current date as year, month and day digits.
		debuglogfile = "sg2_debuglog_" + new SimpleDateFormat("yyyyMMdd").format(now.getTime()) + ".txt";
	}
	
	/**
	 * angle must not be negative; values of 360 or more wrap, so 370 reads the entry for 10
	 * degrees.
	 */
	public static final double getCos(int angle) {
		return cosTable[angle % 360];
	}
	
	public static final double getSin(int angle) {
		return sinTable[angle % 360];
	}
	
	// fills the lookup table used by getRandomSeeded with an xorshift sequence
	public static void fillRandomTable(int x, int y, int z) {
		// Resetting randw and, at the end, the read position means the same three seeds always
		// rebuild the same table and sequence.
		randw = 1;
		for (int i = 0; i < randomTable.length; i++) {
			// First step with x = 1: t is 1 ^ 2048 = 2049, and with randw starting at 1 the new
			// randw is 2049 ^ 8 ^ (0 ^ 1) = 2056.
			int t = x ^ (x << 11);
			int previousW = randw;
			randw = t ^ (t >> 8) ^ ((previousW >> 19) ^ previousW);
			randomTable[i] = randw;
			// The three seeds shift down one place and z takes the previous randw.
			x = y;
			y = z;
			z = previousW;
		}
		randomNextInt = 0;
	}
	
	public static int getRandomSeeded(int range) {
		// range must not be zero; the position wraps back to 0 after 60000 draws, so the sequence
		// then repeats.
		int result = randomTable[randomNextInt] % range;
		randomNextInt++;
		if (randomNextInt == 60000) {
			randomNextInt = 0;
		}
		return result;
	}
	
	/**
	 * Draws from the table while getRandomSeeded is true, the default, and otherwise from
	 * randomGenerator.
	 */
	public static int getRandom(int range) {
		if (getRandomSeeded) {
			return getRandomSeeded(range);
		}
		return randomGenerator.nextInt(range);
	}
	
	/**
	 * Ignores the flag; range must be positive, as Random.nextInt requires.
	 */
	public static int getRandomForcedUnseeded(int range) {
		return randomGenerator.nextInt(range);
	}
	
	public static final void fetchLocalization() {
		Local.initLanguage("en");
		
		for (int i = 0; i < gameUIText.length; i++) {
			gameUIText[i] = Local.get("gameUI" + i);
		}
		
		// These arrays are reallocated on every call, while gameUIText and difficultyNames are
		// filled in place.
		gameModeNames = new String[modeMax];
		for (int i = 0; i < gameModeNames.length; i++) {
			gameModeNames[i] = Local.get("gameMode" + i);
		}
		
		unitNames = new String[unitTypeMax];
		unitInfo = new String[unitTypeMax];
		for (int i = 0; i < unitNames.length; i++) {
			unitNames[i] = Local.get("unitName" + i);
			unitInfo[i] = Local.get("unitInfo" + i);
		}
		
		unitUpgradeNames = new String[upgradeMax];
		for (int i = 0; i < unitUpgradeNames.length; i++) {
			unitUpgradeNames[i] = Local.get("upgrade" + i);
		}
		
		powerupNames = new String[6];
		for (int i = 0; i < powerupNames.length; i++) {
			powerupNames[i] = Local.get("pickup" + i);
		}
		
		objectiveNames = new String[objectiveMax];
		for (int i = 0; i < objectiveNames.length; i++) {
			objectiveNames[i] = Local.get("objectiveNames" + i);
		}
		
		for (int i = 0; i < difficultyNames.length; i++) {
			difficultyNames[i] = Local.get("difficulty" + i);
		}
		
		fetchedLocale = true;
	}
	
	public static final boolean hasSeen(int tutorial) {
		// activePlayer must be set before this is called; tutorial is one of the tutorial ids 0 to
		// 6.
		return myCanvas.activePlayer.tutorialSeen[tutorial];
	}
	
}
