/*
 * Holds the state of one map cell: its tile index, floor and ceiling looks, visibility and shading
 * flags, damage amounts and an overlay sprite. Each cell has its own small random stream, seeded
 * at construction, so per-cell choices come from that cell's stream. setTile marks a cell in use,
 * and setOurAppearance then derives its floor or sprite from the tile index.
 */
package com.galsaria.snakecore.worldgenerator;

import com.galsaria.snakecore.Globals;
import com.galsaria.snakecore.ai.EntitySprite;
import com.galsaria.utils.Sprite;

public class singletile {
	public EntitySprite entity;
	public int floorType;
	public int floorYOffset;
	public int ceilingType;
	public boolean hasFloorHazard;
	public int tile;
	public boolean inUse;
	public int myRandomStartSeed;
	public int myRandom;
	public int xOffset;
	public int yOffset;
	public int shadeXOffset;
	public Sprite mySprite;		// fancy visual that goes ontop of everything in this tile

	public void regenerateMyRandomSeed() {
		myRandom=Globals.getRandom(2048);
		myRandomStartSeed=myRandom;
	}
	/**
	 * Returns the current state modulo m, made non-negative, then advances the state with shifts
	 * and xors; m must be non-zero. Example: state 10 with m 4 returns 2 and leaves the state at
	 * 20561.
	 */
	public int getMyRandomValue(int m) {
		int r=Math.abs(myRandom%m);
		int s=(myRandom<<11^myRandom)+1;
		myRandom=(myRandom^myRandom>>19^(s^s>>8));
		return r;
	}

	public int alphaVisibility;
	public int highlightedAlpha;
	public int SignalVolume;
	public boolean isOccupied;
	public boolean inShade;
	public boolean visibleByPlayer;
	public boolean seenByPlayer;
	public boolean partOfFloorPatch;
	public int radarType;	// only set if tile has something that looks cooler on the radar

	public int PlayerDamage;
	public int GlobalDamage;
	public int MonsterDamage;
	public int MonsterDamageMultiplier;
	
	public int EMPDamage;
	public int PlayerHealing;
	
	public EntitySprite lastDamageDealthBy;
	public int checkFrameDamage;
	public int renderFrameDamage;

	/**
	 * One past the highest damage type below; damageTypeNone lies outside that range.
	 */
	public static final int damagetypeMax=5;
	public static final int damageTypeNone=-1;
	public static final int damageTypeAlien=0;
	public static final int damageTypeHazard=1;
	public static final int damageTypeExplosion=2;
	public static final int damageTypeInstantKill=3;
	public static final int damageTypeArmy=4;

	/**
	 * The sprite is created after init, and init touches neither it nor the random state, so
	 * re-initialising a cell keeps both.
	 */
	public singletile() {
		regenerateMyRandomSeed();
		init();
		mySprite = new Sprite();
	}

	public void init() {
		inUse=false;
		tile=1;
		floorType=-1;
		ceilingType=-1;
		renderFrameDamage=-1;
		hasFloorHazard=false;
		
		visibleByPlayer=false;
		seenByPlayer=false;
		partOfFloorPatch=false;
		inShade=false;
		alphaVisibility=0;
		highlightedAlpha=0;
		xOffset=0;
		yOffset=0;
		radarType=-1;
		isOccupied=false;
		entity=null;
		floorType=-1;
		ceilingType=-1;
		radarType=-1;
		highlightedAlpha=0;
	}

	public void setTile(int idx) {
		inUse=true;
		tile=idx;
	}
	
	public void setOurAppearance() {
		entity=null;
		inShade=false;

		
		switch(tile) {
		case 0:
		case 1:
		case 3:
			floorType=0;
			floorYOffset=48;
			// These draws come from the shared WorldGenerator stream, not this tile's. Draws of 36
			// to 99 pick a floor variant that is a multiple of 16 from 0 to 128; for example, a
			// second draw of 5 gives 80.
			if (WorldGenerator.getMyRandomValue(100)>35) {
				floorType=WorldGenerator.getMyRandomValue(9)<<4;
			}
			if (partOfFloorPatch) {
				floorYOffset=64;
			}
			break;
			
		case 2:
		case 4:
			// Picks one of four 16-pixel-wide frames, at x offset 0, 16, 32 or 48, from this
			// tile's own stream.
			mySprite.xOffset=getMyRandomValue(4)*16;
			mySprite.yOffset=0;
			mySprite.w=16;
			mySprite.h=16;	
			mySprite.depth=0;
			mySprite.spriteSet=1;
			floorYOffset=48;
			floorType=0;
			partOfFloorPatch=false;
			break;
			
		}		
	}

	public void setTileOffset(int xp) {
			mySprite.xOffset=xp;
	}
}
