/*
 * Builds the campaign map and each level's layout from seeded pseudo-random draws. GenerateNewGame
 * fills the static missions grid of stages by nodes and links nodes from stage to stage with
 * random walks. GenerateWorld takes one mission and works on World: it clears the tile map, draws
 * a walled room sized from the render area, fills a grid of blocks with wall shapes, hazards and a
 * portal, then spawns enemies and side decor and calls World.processTiles. The static layout
 * fields are set by GenerateWorld and read by the helpers after it. A tile position becomes a
 * pixel position by shifting left by 4, so each tile is 16 pixels.
 */
package com.galsaria.snakecore.worldgenerator;

import com.galsaria.snakecore.Globals;
import com.galsaria.snakecore.World;
import com.galsaria.snakecore.ai.MonsterEntity;
import com.galsaria.snakecore.ai.MonsterEntityList;
import com.galsaria.snakecore.myCanvas;
import com.galsaria.utils.Render;

public class WorldGenerator {
	/**
	 * Indexed [stage][node]. A node at stage i with nodeConnect[k] set links to column k of stage
	 * i+1, and the last stage uses only its middle column.
	 */
	public static wgmission missions [][];
	/**
	 * myRandom is the generator state that getMyRandomValue advances; myRandomStartSeed keeps the
	 * seed given to GenerateNewGame.
	 */
	public static int myRandom, myRandomStartSeed;
	public static int maxStages, maxNodesPerStage;
	public static int mapX, mapY;
	/**
	 * Room size in 16-pixel tiles, taken from Render's size by GenerateWorld.
	 */
	public static int screenWidth, screenHeight;
	/**
	 * The room is split into a grid of blocks, each blockWidth by blockHeight tiles;
	 * blocksHorizontal and blocksVertical count the blocks.
	 */
	public static int blockWidth, blockHeight, blocksHorizontal, blocksVertical;
	/**
	 * Tile offsets from mapX/mapY that center the block grid in the room.
	 */
	public static int centerBlocksX, centerBlocksY;


	public WorldGenerator() {
	}
	
	// xorshift-style pseudo random step, returns the value before advancing
	final public static int getMyRandomValue(int moduloForValue) {
		// A zero modulus returns 0 without advancing the state, so the call uses up no step of the
		// sequence.
		if (moduloForValue==0) { return 0; }
		int tmpR = myRandom;
		// The result comes from the state before the update. The abs of the remainder gives
		// 0..|modulus|-1 even when myRandom is negative.
		moduloForValue = Math.abs(myRandom % moduloForValue);
		// The state is mixed with a left shift, arithmetic right shifts, XOR and +1.
		tmpR = ((tmpR<<11)^tmpR)+1;
		myRandom = (myRandom^(myRandom>>19))^((tmpR)^(tmpR>>8));
		return moduloForValue;
	}


	/**
	 * Reseeds the static generator, so the same seedValue always gives the same map. Changing the
	 * order or count of draws below changes every later result.
	 */
	public static final void GenerateNewGame(int seedValue) {
		int startNode, nextNode;
		int monsterMode;
		int checkRoom;
		int loops;
		int rval;
		
		myRandom = seedValue;
		myRandomStartSeed = myRandom;
		
		maxStages = 9;
		maxNodesPerStage = 5;

		missions = new wgmission[maxStages][maxNodesPerStage];
		 
		// Build empty map
		for(int i=0; i<maxStages; i++) {
			for(int ii=0; ii<maxNodesPerStage; ii++) {
				missions[i][ii] = new wgmission();
				missions[i][ii].disable();
				// Every node is disabled, then gets a random value 0..3199 and two offsets in
				// -12..11 before any walk touches it.
				missions[i][ii].init(getMyRandomValue(3200), -12 + getMyRandomValue(24), -12 + getMyRandomValue(24));
				// flagFrameX ends up as 608, 628 or 648.
				missions[i][ii].flagFrameX = 608 + (20 * getMyRandomValue(3));
				missions[i][ii].flagFrameAnimationDelay = getMyRandomValue(4);
				if(i == 0) {
					missions[i][ii].missionNodeY = -16;
				}
			}
		}
		
		

		// Five walks run, with starterNodes going from 4 down to 0. Each walk starts in the middle
		// column of stage 0. Walks overlap, so a later pass can overwrite a node's setNode values.
		for(int starterNodes = 5; --starterNodes>=0; ) {

			// add middle backstage
			startNode = maxNodesPerStage>>1;
			// Set again on every pass, so the last pass's draw of 0 or 1 is the one that stays.
			missions[maxStages-1][startNode].setNode(getMyRandomValue(2), 1);
			missions[maxStages-1][startNode].hideOurMissionFromMapScreen = false;

			for(int i=0; i<maxNodesPerStage; i++) {
				// Every node of the second-to-last stage links to the final node, so a walk can
				// finish from any column.
				missions[maxStages-2][i].nodeConnect[startNode] = true;
			}
			
			// add all the rest
			for(int i=0; i<maxStages-1; i++) {
				// get rand level mode
				monsterMode = getMyRandomValue(8);

				// Steps forward from the drawn mode, wrapping 7 to 0, until no node in this stage
				// has that missionType, for at most 16 steps. Example: draw 6 with 6 and 7 taken
				// gives 7, then 0, then stops.
				rval = 1;
				loops = 16;
				while ((rval == 1) && (loops > 0)) {
					rval = 0;
					for(int a=0; a<maxNodesPerStage; a++) {
						if (missions[i][a].missionType == monsterMode) {
							rval = 1;
						}
					}
					if (rval == 1) {
						monsterMode++;
						loops--;
						if (monsterMode>=8) {
							monsterMode=0;
						}
						
					}
				}
				if (monsterMode<0) { Globals.debug("setting random mode.. couldn't find one"); monsterMode = getMyRandomValue(8); }
				
				// When loops reaches zero, the mode from the last step is kept even if the stage
				// already has it.
				if (loops == 0) Globals.debug("ran out of itteration");
				// The second argument is 9 for stage 0 and falls to 2 for stage 7. The stage-0
				// middle node is later replaced by setNode(8, 0).
				missions[i][startNode].setNode(monsterMode, maxStages-i);
				if (i == 0) {
					// first stage, find open room connection to center backstage
					checkRoom = (maxNodesPerStage>>1)-2;
					while (missions[i+1][checkRoom].inUse) {
						checkRoom++;
						if (checkRoom>(maxNodesPerStage>>1)+2) checkRoom = (maxNodesPerStage>>1)-(starterNodes>>1);
					}
					// found open room
					nextNode = checkRoom;
				} else {
					
					// Here i is never 0, so the starterNodes tests never hold and only the column
					// counts. Column 0 steps 0 or +1, column 4 steps 0 or -1, and the others step
					// -1..+1, which keeps nextNode in 0..4.
					if (startNode == 0 || (i==0 && starterNodes > 2)) {
						nextNode = startNode + getMyRandomValue(2);
					} else {
						// get extreme, force user to move
						if (startNode == maxNodesPerStage-1 || (i==0 && starterNodes < 2)) {
							nextNode = startNode - getMyRandomValue(2);
						} else {
							nextNode = startNode + (-1 + getMyRandomValue(3));
						}
					}
				}
				// The link points at column nextNode of the next stage, which becomes the walk's
				// position there.
				missions[i][startNode].nodeConnect[nextNode] = true;
				startNode = nextNode;
			}
		}
		// add start node in the first stage
		missions[0][maxNodesPerStage>>1].setNode(8, 0);
		

		// remove up/down links randomly
		for(int i=0; i<maxStages-2; i++) {
			// Covers neighbouring columns ii and ii+1 in stages 0..6. Stage 7 is skipped because
			// all its links lead to the final node.
			for(int ii=0; ii<maxNodesPerStage-1; ii++) {
				// Each node links diagonally into the other's column, so the two paths cross. Both
				// first get a straight link to their own column, so removing a diagonal never
				// leaves a node without a forward link.
				if (missions[i][ii].nodeConnect[ii+1] && missions[i][ii+1].nodeConnect[ii]) {
					// both points to each other, lets remove one
					missions[i][ii].nodeConnect[ii] = true;
					missions[i][ii+1].nodeConnect[ii+1] = true;
					// About 5 draws in 100 drop both diagonals. Otherwise a second draw picks one
					// diagonal to remove, leaving exactly one.
					if (getMyRandomValue(100)<5) {
						missions[i][ii].nodeConnect[ii+1] = false;
						missions[i][ii+1].nodeConnect[ii] = false;
						
					} else {
						if (getMyRandomValue(100)<50) {
							missions[i][ii].nodeConnect[ii+1] = false;
						} else {
							missions[i][ii+1].nodeConnect[ii] = false;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds World's tiles and entities for one level. Draws here go through gamemode's own
	 * getMyRandomValue, not the static generator, and their order sets the layout.
	 */
	public static final void GenerateWorld(wgmission gamemode) {
		int idx;
		int tx, ty, max, rval, rx, ry;
		int bx, by, tiles;
		int pX, pY;
		int blockDepthX, blockDepthY;
		int level;
		
		boolean forcePortal = false;
			
		// clear the map
		for(int i=0; i<World.tileMap.length; i++) {
			World.tileMap[i].setTile(0);
		}
		
		// find best room
		screenWidth = (Render.width>>4);
		screenHeight = (Render.height>>4);
		if ((screenWidth<<4) > Render.width) { screenWidth--; }
		if ((screenHeight<<4) > Render.height) { screenHeight--; }

		
		// draw floor
		mapX = 2;
		mapY = 2;
		for(tx = mapX; tx < mapX+screenWidth; tx++) {
			for(ty = mapY; ty < mapY+screenHeight; ty++) {
				// tileMap is stored row by row with 96 tiles per row, so the room has to fit in 96
				// columns counting from mapX.
				idx = (ty*96)+tx;
				World.tileMap[idx].setTile(0);
			}			
		}
		
		// draw walls 
		for(tx = mapX; tx < mapX+screenWidth; tx++) {
			for(ty = mapY; ty < mapY+screenHeight; ty++) {
				if (tx == mapX || ty == mapY || tx == mapX + screenWidth - 1 || ty == mapY+screenHeight - 1) {
					idx = (ty*96)+tx;
					World.tileMap[idx].setTile(2);
				}
				// add side walls
				if (gamemode.getMyRandomValue(100) < 15) {
					if (tx == mapX+1 || tx == mapX + screenWidth - 1 || ty == mapY + screenHeight - 1) {
						rx = tx << 4;
						
						if (tx != mapX+1) {
							rx -= gamemode.getMyRandomValue(4);
						} else {
							rx += gamemode.getMyRandomValue(4);
						}
						ry = (ty << 4);
						ry -= gamemode.getMyRandomValue(4);
						MonsterEntityList.add(MonsterEntity.m_FLARE, rx, ry, 0, null);
					}
				}
			}			
		}
		World.hasDarkness = false;
		
		

		// how many squares to we have to work with
		blockWidth = 6;
		blockHeight = 6;
		// Four tiles are kept as margin; for example, screenWidth 20 gives (20-4)/6 = 2 blocks.
		blocksHorizontal = ((screenWidth-4)/blockWidth);
		blocksVertical = ((screenHeight-4)/blockHeight);
		centerBlocksX = ((screenWidth>>1) - (((blocksHorizontal*blockWidth)>>1)));
		centerBlocksY = ((screenHeight>>1) - (((blocksVertical*blockHeight)>>1)));
		blockDepthX = 0;
		blockDepthY = 0;
		// Spare tiles become gaps between blocks. With screenWidth 20 and 2 blocks: centerBlocksX
		// = 10-6 = 4, blockDepthX = (8-3)/2 = 2, and recentering gives 10-16/2 = 2. Blocks then
		// start at tile offsets 2 and 10, 8 apart.
		if (centerBlocksX>2) { blockDepthX = ((centerBlocksX*2)-3)/blocksHorizontal; }
		if (centerBlocksY>2) { blockDepthY = ((centerBlocksY*2)-3)/blocksVertical; }
		centerBlocksX = ((screenWidth>>1) - (((blocksHorizontal*(blockWidth+blockDepthX))>>1)));
		centerBlocksY = ((screenHeight>>1) - (((blocksVertical*(blockHeight+blockDepthY))>>1)));
		tiles = 0;
		bx = 1;
		by = 0;

		// needPortal always gives a portal. Otherwise canHavePortal allows a 50-in-100 draw, which
		// is only taken when needPortal is false.
		if ((gamemode.needPortal) || ((gamemode.canHavePortal) && (gamemode.getMyRandomValue(100)<50))) {
			forcePortal = true;
		}
		// The player's block is chosen here. With more than three columns, bx is a random inner
		// column 1..blocksHorizontal-2; with fewer than two it is 0; otherwise it is 1. With more
		// than two rows, by is 0..blocksVertical-2; otherwise it is 0.
		if (blocksHorizontal>3) { bx = gamemode.getMyRandomValue(blocksHorizontal-2)+1; }
		if (blocksHorizontal < 2) { bx = 0; }
		if (blocksVertical>2) { by = gamemode.getMyRandomValue(blocksVertical-1); }
		
		// The start is 3 tiles right and 5 tiles down from a block origin stepped by
		// blockWidth/blockHeight without the blockDepth gaps. Tile 7 marks it.
		World.playerStartX = mapX + centerBlocksX + (blockWidth * bx) + 3;
		World.playerStartY = mapY + centerBlocksY + (blockHeight * by) + 5;
		World.putTile(World.playerStartX, World.playerStartY, 7);						
		
		
		for(tx=0; tx<blocksHorizontal; tx++) {
			for(ty=0; ty<blocksVertical; ty++) {
				pX = mapX+centerBlocksX+((blockWidth+blockDepthX)*tx);
				pY = mapY+centerBlocksY+((blockHeight+blockDepthY)*ty);
				// blocks
				if (forcePortal && tx == bx && ty == by)  {
					pY+=2;
					addPortal(pX, pY);
					forcePortal = false;
					// increase level darkness
					tiles+=25;
				} else {
					if (tx!=bx || ty!=by) {
						// A block is filled when the draw is not above crowdedRate. One of 12
						// layouts is then drawn, and 6 has no case, so that block stays empty.
						if (gamemode.getMyRandomValue(100) <= gamemode.crowdedRate) {
							max = gamemode.getMyRandomValue(12);
							switch (max) {
								case 0:
									World.putTiles(pX+1, pY+2, 3, 2, 2);
									World.putTiles(pX+3, pY+1, 1, 2, 2);
									tiles++;
									break;
								case 1:
									World.putTiles(pX+1, pY  ,1, 5, 2);							
									World.putTiles(pX+3, pY+1, 1, 3, 2);
									World.putTiles(pX+4, pY+1, 1, 1, 2);
									tiles++;
									break;
								case 2:
									if (gamemode.hasPowercore) {
										// The powercore sits two tiles into the block and gets
										// preLevelPass at once. It adds 8 to the darkness score.
										level = MonsterEntityList.add(MonsterEntity.m_POWERCORE, (pX+2)<<4, (pY+2)<<4, 0, null);
										MonsterEntityList.myList[level].preLevelPass(null, myCanvas.myWorld);
										tiles+=8;
									}
									break;
								case 3:
									World.putTiles(pX+1, pY+1, 4, 1, 2);
									World.putTiles(pX+1, pY+4, 1, 2, 2);
									World.putTiles(pX+1, pY+5, 2, 1, 2);
									World.putTiles(pX+4, pY+2, 1, 3, 2);
									tiles++;
									break;
								case 4:
									if (gamemode.hasElectricity) {
										// A vertical electric pair (dir 2, range 3) one row down,
										// at a random column of the block.
										pY++;
										rx = pX + gamemode.getMyRandomValue(blockWidth);
										addElectric(rx, pY, 2, 3);
										tiles++;
									}
									break;
								case 5:
									if (gamemode.hasElectricity) {
										// A horizontal electric pair (dir 1, range 3) one column
										// in, at a random row of the block.
										pX++;
										ry = pY + gamemode.getMyRandomValue(blockHeight);
										addElectric(pX, ry, 1, 3);
										tiles++;
									}
									break;
								case 7:
									World.putTiles(pX+1, pY+1, 2, 1, 2);
									World.putTiles(pX+2, pY+3, 3, 1, 2);
									World.putTiles(pX+4, pY+2, 1, 3, 2);
									tiles++;
									break;
								case 8:
									World.putTiles(pX,   pY+3, 1,1, 2);
									World.putTiles(pX+2, pY+1, 2,1, 2);
									World.putTiles(pX+2, pY+4, 2,1, 2);
									World.putTiles(pX+5, pY+3, 1,1, 2);
									tiles++;
									break;
								case 9:
									World.putTiles(pX, pY+1, 3, 1, 2);
									World.putTiles(pX+2, pY+2, 1, 1, 2);
									World.putTiles(pX+4, pY+3, 1, 2, 2);
									World.putTiles(pX+3, pY+4, 2, 1, 2);
									tiles++;
									break;
								case 10:
									World.putTiles(pX+3, pY, 2, 2, 2);
									World.putTiles(pX+3, pY+4, 2, 1, 2);
									// Unlike cases 4 and 5, this electric pair does not check
									// hasElectricity and adds nothing to tiles.
									pX +=1;
									pY +=1;
									addElectric(pX, pY, 2, 3);
									break;
								case 11:
									World.putTiles(pX+1, pY+1, 1, 3, 2);
									World.putTiles(pX+2, pY+2, 3, 2, 2);
									World.putTiles(pX+1, pY+5, 3, 1, 2);
									tiles++;
									break;
							}
						}
					}
				}			
			}
		}

		
		// add enemies
		switch (World.gameMode) {
			// Enemies follow World.gameMode, not the gamemode argument. Each placement retries up
			// to 64 times while its area is taken. Modes -1, 5 and 7 use the last candidate even
			// when the tries run out, while 6 and 8 skip that spawn.
			case -1:
				// lord wolf villaged
				for(rval = 8; --rval>=0;) {
					rx = mapX+2 + gamemode.getMyRandomValue(screenWidth-4);
					ry = mapY+2 + gamemode.getMyRandomValue(screenHeight-4);
					max=64;
					while ((!World.spotFree(rx, ry, 5, 4, -1)) && (max > 0)) {
						rx = mapX+2 + gamemode.getMyRandomValue(screenWidth-7);
						ry = mapY+2 + gamemode.getMyRandomValue(screenHeight-6);						
						max--;
					}
					rx = rx << 4;
					ry = ry << 4;
					// The fourth argument is a draw of 0..6.
					level = MonsterEntityList.add(MonsterEntity.m_RECRUITSOLDIER, rx, ry, gamemode.getMyRandomValue(7), null);
				}				
			break;

			case -2:
				// empty
			break;

			case 0:
				// poison
				for(max = 0; max < 3; max++) {
					// Patch origins lie on the block grid at blockWidth stride, and the free check
					// covers a whole block's pixel area.
					tx = mapX+centerBlocksX+(gamemode.getMyRandomValue(blocksHorizontal) * blockWidth);
					ty = mapY+centerBlocksY+(gamemode.getMyRandomValue(blocksVertical) * blockHeight);
					rval = 64;
					while ((!MonsterEntityList.isSpotEmpty(tx<<4, ty<<4, blockWidth<<4, blockHeight<<4, -1)) && (rval>0)) {
						tx = mapX+centerBlocksX+(gamemode.getMyRandomValue(blocksHorizontal) * blockWidth);
						ty = mapY+centerBlocksY+(gamemode.getMyRandomValue(blocksVertical) * blockHeight);						
						rval--;
					}
					// draw poison patch
					if (rval > 0) {
						World.putTiles(tx, ty, blockWidth, blockHeight, 0);
						
						// level 1..3 sets the light's row. Levels 1 and 2 add a 4-tile wall row 3
						// or 4 rows down; level 3 adds none. Each patch adds 4 to tiles.
						level = gamemode.getMyRandomValue(3)+1;
						tx++;
						addEnergyLight(tx, ty+level, (gamemode.getMyRandomValue(100)<40));
						if (level<3) {						
							ty+=3;
							ty+=gamemode.getMyRandomValue(2);
							World.putTiles(tx, ty, 4, 1, 2);
						} else {
							if (level>3) {							
								ty+=2;
								ty-=gamemode.getMyRandomValue(2);
								World.putTiles(tx, ty, 3, 1, 2);
							}
						}
						tiles+=4;
					}
				}
			break;

			case 1:
				// invasion?
			break;

			case 2:
			case 3:
			case 4:
				// powerfiles
				for(rval = 5; --rval>=0;) {
					// Five placement attempts are made. The score rises by 2 once, however many
					// attempts succeed.
					addRandomEnergyStation(gamemode);
				}
				tiles+=2;
			break;

			case 5:
				// space outbreak boss
				rx = mapX+2 + gamemode.getMyRandomValue(screenWidth-4);
				ry = mapY+2 + gamemode.getMyRandomValue(screenHeight-4);
				max=64;
				while ((!World.spotFree(rx, ry, 4, 3, -1)) && (max > 0)) {
					rx = mapX+2 + gamemode.getMyRandomValue(screenWidth-6);
					ry = mapY+2 + gamemode.getMyRandomValue(screenHeight-5);						
					max--;
				}
				rx = rx << 4;
				ry = ry << 4;
				level = MonsterEntityList.add(MonsterEntity.m_SNAKEALIEN, rx, ry, 0, null);
				MonsterEntityList.myList[level].preLevelPass(null, myCanvas.myWorld);
			break;
			
			case 6:
				// spikes
				rval = 8 + (World.gameCurrentStage*2);
				// 8 spikes plus 2 per stage, so stage 3 gives 14. Each one is shifted one tile
				// down and right from its free 2x2 spot.
				for(tx=0; tx<rval; tx++) {
					rx = mapX+2 + gamemode.getMyRandomValue(screenWidth-4);
					ry = mapY+2 + gamemode.getMyRandomValue(screenHeight-4);
					max=64;
					while ((!World.spotFree(rx, ry, 2, 2, -1)) && (max > 0)) {
						rx = mapX+2 + gamemode.getMyRandomValue(screenWidth-7);
						ry = mapY+2 + gamemode.getMyRandomValue(screenHeight-6);						
						max--;
					}
					if (max>0) {
						rx++;
						ry++;
						MonsterEntityList.add(MonsterEntity.m_INFECTION, (rx<<4), (ry<<4), 0, null);
					}
				}
			break;
			
			case 7:
				// oversize guard
				rx = mapX+2 + gamemode.getMyRandomValue(screenWidth-4);
				ry = mapY+2 + gamemode.getMyRandomValue(screenHeight-4);
				max=64;
				while ((!World.spotFree(rx, ry, 4, 3, -1)) && (max > 0)) {
					rx = mapX+2 + gamemode.getMyRandomValue(screenWidth-6);
					ry = mapY+2 + gamemode.getMyRandomValue(screenHeight-5);						
					max--;
				}
				rx = rx << 4;
				ry = ry << 4;
				level = MonsterEntityList.add(MonsterEntity.m_TRANSPORT, rx, ry, 0, null);
				MonsterEntityList.myList[level].preLevelPass(null, myCanvas.myWorld);				
			break;
			
			case 8:
				// spike wait, more to add

				// add pedastle
				tx = mapX+centerBlocksX+(blocksHorizontal/2)*blockWidth;
				ty = mapY+centerBlocksY;				
				World.putTiles(tx, ty, blockWidth, blockHeight, 0);
				// door
				MonsterEntityList.add(MonsterEntity.m_BOSSBLOB, (tx<<4), ((ty+2)<<4), 0, null);

				for(rval=0; rval<4; rval++) {
					// Up to four tentacles, each needing a free 3x3 tile area.
					rx = mapX+2 + gamemode.getMyRandomValue(screenWidth-2);
					ry = mapY+3 + gamemode.getMyRandomValue(screenHeight-4);
					max=64;
					while ((!World.spotFree(rx, ry, 3, 3, -1)) && (max > 0)) {
						rx = mapX+2 + gamemode.getMyRandomValue(screenWidth-2);
						ry = mapY+3 + gamemode.getMyRandomValue(screenHeight-4);						
						max--;
					}
					if (max>0) {
						MonsterEntityList.add(MonsterEntity.m_BOSSTENTACLE, (rx<<4), (ry<<4), 0, null);
					}
				}
			break;
		}


		// Needs a stage above 5 and a draw of 0..47 below the score; for example, a portal alone
		// (25) succeeds on draws 0..24.
		if (gamemode.getMyRandomValue(48)<tiles) {
			if (World.gameCurrentStage > 5)
				World.hasDarkness = true;
		}
		
		
		// add enviroment monsters
		rx = (mapX<<4);
		// Left-side decor starts 4..7 rows below mapY and steps down 3..7 rows until the room's
		// bottom. Each piece is a 50/50 pillar or light, passed argument 3.
		ry = mapY + 4 + gamemode.getMyRandomValue(4);
		while (ry < mapY+screenHeight) {
			if (gamemode.getMyRandomValue(100)<50) {
				MonsterEntityList.add(MonsterEntity.m_SIDEPILAR, rx, (ry<<4), 3, null);
			} else {
				MonsterEntityList.add(MonsterEntity.m_SIDELIGHT, rx, (ry<<4), 3, null);
			}
			ry += 3 + gamemode.getMyRandomValue(5);
		}

		ry = mapY + 4 + gamemode.getMyRandomValue(4);
		// The right side repeats this with argument 1. Pillars sit 3 tiles in from the right edge,
		// while lights sit at mapX+screenWidth.
		rx = (mapX+screenWidth-3)<<4;
		while (ry < mapY+screenHeight) {
			if (gamemode.getMyRandomValue(100)<50) {
				MonsterEntityList.add(MonsterEntity.m_SIDEPILAR, rx, (ry<<4), 1, null);
			} else {
				MonsterEntityList.add(MonsterEntity.m_SIDELIGHT, (mapX+screenWidth)<<4, ry<<4, 1, null);
			}
			ry += 3 + gamemode.getMyRandomValue(5);
		}

		// dump map tile maps to entity map
		World.processTiles();
	}
	
	/**
	 * Takes tile coordinates and places a portal with four avatars at fixed pixel offsets. Only
	 * the first two avatars depend on the portal being created.
	 */
	public static final void addPortal(int startX, int startY) {
		int level;
		int ecount;
		
		startX = (startX << 4);
		startY = (startY << 4);

		// add portal
		level = MonsterEntityList.add(MonsterEntity.m_PORTAL, startX, startY, 0, null);
		// Both owned avatars get aiState 3 and firePower from unitSettings[7][2]; their depths are
		// 24 and 32.
		if (level>=0) {
			ecount = MonsterEntityList.add(MonsterEntity.m_AVATAR, startX+(38), (startY-14), 1, null);
			MonsterEntityList.myList[ecount].myOwnerEntity = MonsterEntityList.myList[level];
			MonsterEntityList.myList[ecount].aiState = 3;
			MonsterEntityList.myList[ecount].firePower = World.unitSettings[7][2];
			MonsterEntityList.myList[ecount].depth = 24;
			ecount = MonsterEntityList.add(MonsterEntity.m_AVATAR, startX+(38*2+8), (startY-14*2+6), 1, null);
			MonsterEntityList.myList[ecount].myOwnerEntity = MonsterEntityList.myList[level];
			MonsterEntityList.myList[ecount].aiState = 3;
			MonsterEntityList.myList[ecount].firePower = World.unitSettings[7][2];
			MonsterEntityList.myList[ecount].depth = 32;
		}

		// add lights
		ecount = MonsterEntityList.add(MonsterEntity.m_AVATAR, startX+(38+22), (startY-18), 0, null);
		if (ecount>=0) {
			MonsterEntityList.myList[ecount].depth = 24;						
		}
		// The second light sits 15 px right and 14 px up from the portal, mirrored with flipX.
		ecount = MonsterEntityList.add(MonsterEntity.m_AVATAR, startX+15, startY-14, 0, null);
		if (ecount>=0) {
			MonsterEntityList.myList[ecount].depth = 24;
			MonsterEntityList.myList[ecount].flipX = true;
		}
	}
	
	/**
	 * Reads the static layout fields that GenerateWorld sets. The first candidate is a random
	 * block origin. The area checked starts one tile up and left of it, must hold no entities, and
	 * must not cover a window around the player start.
	 */
	public static final void addRandomEnergyStation(wgmission gamemode) {
		int tx,ty,rx,ry,max;

		tx = mapX+centerBlocksX+(gamemode.getMyRandomValue(blocksHorizontal)) * blockWidth;
		ty = mapY+centerBlocksY+(gamemode.getMyRandomValue(blocksVertical)) * blockHeight;
		rx = tx;
		ry = ty;
		max = 64;
		tx--;
		ty--;
		while (((!MonsterEntityList.isSpotEmpty(tx<<4, ty<<4, blockWidth<<4, blockHeight<<4, -1)) ||
				((World.playerStartX >= tx) && (World.playerStartX <= tx+blockWidth+2) && (World.playerStartY >= ty-2) && (World.playerStartY <= ty+blockHeight+1))
				) && (max > 0)) {
			// Retries draw any tile, not aligned to blocks, from the centered origin up to
			// screenWidth-2 across and screenHeight-2 down. If all 64 retries fail, nothing is
			// placed.
			tx = mapX+centerBlocksX+(gamemode.getMyRandomValue(screenWidth-2-(mapX+centerBlocksX))) ;
			ty = mapY+centerBlocksY+(gamemode.getMyRandomValue(screenHeight-2-(mapY+centerBlocksY))) ;
			rx = tx;
			ry = ty;
			tx--;
			ty--;
			max--;
		}
		if (max > 0) {
			// Clears a 4x4 tile square starting one tile up and left, then places the light at its
			// inner corner, with a flame on draws below 40.
			World.putTiles(rx-1, ry-1, 4, 4, 0);
			addEnergyLight(rx, ry, (gamemode.getMyRandomValue(100)<40));
		}
	}
	
	/**
	 * Places an energy light at the tile. When the light is created, an owned avatar with aiState
	 * 3 and firePower from unitSettings[7][2] sits one tile right, at pixel row ty*16+2. A flame
	 * avatar 8 px further right, at the light's row, is added whether or not the light was
	 * created.
	 */
	private static final void addEnergyLight(int tx, int ty, boolean hasFlame) {
		int startX = (tx<<4);
		int startY = (ty<<4);
		int ecount, level;
		
		level = MonsterEntityList.add(MonsterEntity.m_ENERGYLIGHT, startX, (startY), 1, null);
		if (level>=0) {
			ecount = MonsterEntityList.add(MonsterEntity.m_AVATAR, ((tx+1)<<4), (((ty+1)<<4)-14), 1, null);
			MonsterEntityList.myList[ecount].myOwnerEntity = MonsterEntityList.myList[level];
			MonsterEntityList.myList[ecount].aiState = 3;
			MonsterEntityList.myList[ecount].firePower = World.unitSettings[7][2];
		}
		if (hasFlame) {
			ecount = MonsterEntityList.add(MonsterEntity.m_AVATAR, (((tx+1)<<4)+8), (startY), 0, null);
			MonsterEntityList.myList[ecount].myOwnerEntity = MonsterEntityList.myList[level];
		}		
	}
	
	
	/**
	 * Places two electricity entities range tiles apart, each run through preLevelPass. Example:
	 * (10,5) with dir 2 and range 3 gives pixels (160,80) and (160,128). dir 1 puts the second one
	 * range tiles right, with fourth argument -3. Any other dir puts both on the same tile.
	 */
	public static final void addElectric(int rx, int ry, int dir, int range) {
		int level;
		int offsetX;
		
		level = MonsterEntityList.add(MonsterEntity.m_ELECTRICITY, rx<<4, ry<<4, dir, null);
		MonsterEntityList.myList[level].preLevelPass(null, myCanvas.myWorld);		

		offsetX = 0;
		if (dir == 2) {
			ry += range;
		} else {
			if (dir == 1) {
				rx += range;
				offsetX = -3;
			}
		}
		level = MonsterEntityList.add(MonsterEntity.m_ELECTRICITY, rx<<4, ry<<4, offsetX, null);
		MonsterEntityList.myList[level].preLevelPass(null, myCanvas.myWorld);
	}
}
