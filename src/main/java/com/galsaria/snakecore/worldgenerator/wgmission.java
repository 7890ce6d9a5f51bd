/*
 * Describes one mission node on the world map: its grid position, its links to other nodes, and
 * the rules its match is played under. init seeds the node's private random stream and places the
 * node. setNode then fills the rules from the mission type and stage, drawing from the same
 * stream, so the order of draws fixes the result for a given seed. clone copies another node field
 * by field, and resetRandomNess rewinds the stream so the same draws can be replayed.
 */
package com.galsaria.snakecore.worldgenerator;

import com.galsaria.snakecore.Globals;
import com.galsaria.snakecore.World;

public class wgmission  {
	public boolean inUse;
	public boolean missionPlayed;
	public int gfxWorld;
	public int missionNodeX;
	public int missionNodeY;
	
	public boolean[] nodeConnect;

	public int flagFrameX;
	public int flagFrameAnimationDelay;
	
	public int missionType;
	public boolean needPortal;
	public boolean canHavePortal;

	public int crowdedRate;
	public boolean hasElectricity;
	public boolean hasPowercore;
	public boolean hasMiningStation;
	public boolean hideOurMissionFromMapScreen;
	
	public int gameArmyStartSize;
	public int gameArmyTargetSize;
	
	public int gameAlienStartUnit;
	public int gameArmySpeedupDelay;

	public int gamemaxArmySpeed;
	public int gameArmyStartSpeed;
	public int gameArmyMaxDeaths;
	public int gameUpgradePoints;
	
	
	public int gameTimeCounter;
	public int gameKillTarget;
	
	public int gameAliensPerWave;
	public int gameAliensMaxAtOnce;
	
	public int myRandomStartSeed;
	public int myRandom;



	/**
	 * The link array is reallocated and copied element by element, so the copy does not share it
	 * with m. This requires that m has been through init, so its array is not null. Copying both
	 * random fields lets the copy continue or rewind the same sequence as m.
	 */
	public final void clone(wgmission m) {
		this.inUse=m.inUse;

		this.missionType=m.missionType;

		this.gameArmyStartSpeed=m.gameArmyStartSpeed;
		this.gameArmySpeedupDelay=m.gameArmySpeedupDelay;
		this.gameArmyStartSize=m.gameArmyStartSize;
		this.gameAliensPerWave=m.gameAliensPerWave;
		this.gameAlienStartUnit=m.gameAlienStartUnit;
		this.gameAliensMaxAtOnce=m.gameAliensMaxAtOnce;
		this.gameTimeCounter=m.gameTimeCounter;
		this.gameArmyTargetSize=m.gameArmyTargetSize;
		this.gameKillTarget=m.gameKillTarget;
		this.gameArmyMaxDeaths=m.gameArmyMaxDeaths;
		this.gamemaxArmySpeed=m.gamemaxArmySpeed;
		this.hideOurMissionFromMapScreen=m.hideOurMissionFromMapScreen;

		this.hasElectricity=m.hasElectricity;
		this.canHavePortal=m.canHavePortal;
		this.hasPowercore=m.hasPowercore;
		this.hasMiningStation=m.hasMiningStation;
		this.needPortal=m.needPortal;
		this.crowdedRate=m.crowdedRate;
		this.gameUpgradePoints=m.gameUpgradePoints;
		
		this.missionNodeX=m.missionNodeX;
		this.missionNodeY=m.missionNodeY;
		this.missionPlayed=m.missionPlayed;
		nodeConnect=new boolean[m.nodeConnect.length];
		for (int i=0;i<nodeConnect.length;i++) {
			nodeConnect[i]=m.nodeConnect[i];
		}
		this.gfxWorld=m.gfxWorld;
		
		this.flagFrameX=m.flagFrameX;
		this.flagFrameAnimationDelay=m.flagFrameAnimationDelay;

		
		this.myRandom=m.myRandom;
		this.myRandomStartSeed=m.myRandomStartSeed;
	}

	public final void resetRandomNess() {
		myRandom=myRandomStartSeed;
	}
	/**
	 * Uses the same generator as the tiles: returns the state modulo m made non-negative, then
	 * advances the state; m must be non-zero.
	 */
	public final int getMyRandomValue(int m) {
		int r=Math.abs(myRandom%m);
		int s=(myRandom<<11^myRandom)+1;
		myRandom=(myRandom^myRandom>>19^(s^s>>8));
		return r;
	}

	
	public wgmission() {
	}

	public void init(int newRandomNess, int node, int stage) {
		myRandom = newRandomNess;
		myRandomStartSeed=myRandom;
		
		// First draw from the new stream, giving 0 to 3.
		gfxWorld=getMyRandomValue(4);
		missionNodeX=node;
		missionNodeY=stage;

		missionPlayed=false;
		
		// Every link starts off; the array length comes from the generator's nodes-per-stage
		// limit.
		nodeConnect=new boolean[WorldGenerator.maxNodesPerStage]; 
		for (int i=0;i<nodeConnect.length;i++) {
			nodeConnect[i]=false;
		}
	}

	public void setNode(int type, int stage) {
		missionType=type;
		inUse=true;
		
		// defaults here
		gameArmyStartSpeed=16;
		gamemaxArmySpeed=16+World.difficultyMode*4;
		gameArmySpeedupDelay=4;
		gameArmyStartSize=16;
		gameAliensPerWave=10+(6*stage);
		gameAlienStartUnit=0;
		gameAliensMaxAtOnce=(2+stage);
		// These four stay at -1 unless the mission type below sets them.
		gameTimeCounter=-1;
		gameArmyTargetSize=-1;
		gameKillTarget=-1;
		gameArmyMaxDeaths=-1;
		gameUpgradePoints=1+(stage>>2);
		hasElectricity=true;
		canHavePortal=false;
		needPortal=false;
		hasPowercore=true;
		hasMiningStation=true;
		crowdedRate=50+(stage*10);	// higher rate, more crowded map
		hideOurMissionFromMapScreen=false;
		// About one node in ten is hidden: draws 0 to 9 out of 0 to 99.
		if (getMyRandomValue(100)<10) {
			hideOurMissionFromMapScreen=true;
		}
		
		switch(missionType) {
		// Type -1, the value disable leaves behind, is set up the same way as type 0.
		case -1:
		case 0:
			needPortal=true;
			break;
			
		case 1:
			needPortal=true;
			gameTimeCounter=99;
			gameArmyStartSize=(8*stage)+1;
			gameArmyTargetSize=13+(2*stage);
			break;
			
		case 2:
			canHavePortal=false;
			gameAliensPerWave=24*(stage>>1)+24;
			break;
			
		case 3:
			gameTimeCounter=64+(8*stage);
			gameKillTarget=(2*stage)+16;
			gameArmyStartSpeed=16;
			gameArmyStartSize=16;
			break;
			
		case 4:
			gameTimeCounter=30+stage*5;
			gameArmyStartSize=25;
			gameArmyStartSpeed=16;
			gameAliensMaxAtOnce=8;
			gameArmyMaxDeaths=20;
			gameArmySpeedupDelay=12;
			gameUpgradePoints++;
			break;
			
		case 5:
			hasElectricity=false;
			needPortal=false;
			gameTimeCounter=35+stage*5;
			gameArmyStartSize=16;
			gameUpgradePoints++;
			crowdedRate=10;
			break;
			
		case 6:
			// Time shrinks as the stage rises, unlike types 3, 4, 5 and 7, whose time grows with
			// the stage.
			gameTimeCounter=80+((WorldGenerator.maxStages-stage)*8);
			gameArmyStartSize=8;
			gameUpgradePoints++;
			crowdedRate=80;
			break;
			
		case 7:
			needPortal=true;
			gameTimeCounter=24+stage*8;
			gameAlienStartUnit=1;
			crowdedRate=50;
			break;
			
		case 8:
			crowdedRate=75;
			gameAliensPerWave=0;
			break;
				
		}
		// halve the crowdedness on the easiest difficulty
		if (World.difficultyMode==Globals.difficultyNormal) {
			// Applied after the switch, so values set by a type are halved too: stage 4 with type
			// 0 gives 90, then 45.
			crowdedRate=crowdedRate>>1;
		}
		
		// flat increase in army size for later stages, except for mission type 1
		if (missionType!=Globals.modeRecruit) {
			// Adds 8 for each full four stages: stage 4 takes the default 16 to 24, stage 7 also
			// gives 24, and stage 8 gives 32.
			gameArmyStartSize=gameArmyStartSize+(8*(stage>>2));
		}
	}
	public void disable() {
		missionType=-1;
		inUse=false;
	}

}
