/*
 * Draws and drives the mission-selection map. The map is a grid of WorldGenerator.missions, with
 * stages as rows and nodes as columns, plus dotted links, scattered decorations, a typed-out
 * briefing, and input for choosing and launching a mission. setupOurMissionScreen must have run
 * before render, because it allocates and randomizes the decoration and clutter arrays and sets
 * the soldier sentinel. init enters INMISSIONSELECT and picks the starting row and node. Each
 * frame, render lays out the map in render pass 3, and renderPostLight then draws the briefing bar
 * and HUD and handles selection, scrolling, pause and launch, all through the static fields shared
 * below.
 */
package com.galsaria.snakecore.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.galsaria.controller.GameInput;
import com.galsaria.snakecore.Globals;
import com.galsaria.snakecore.World;
import com.galsaria.snakecore.ai.FXEntity;
import com.galsaria.snakecore.ai.FXEntityList;
import com.galsaria.snakecore.myCanvas;
import com.galsaria.snakecore.worldgenerator.WorldGenerator;
import com.galsaria.utils.Audio;
import com.galsaria.utils.Fader;
import com.galsaria.utils.GUI;
import com.galsaria.utils.Light;
import com.galsaria.utils.Render;
import com.galsaria.utils.Sprite;
import com.galsaria.utils.SpriteList;

public class uimissionselect {

	/**
	 * Height in pixels of one stage row; it also caps the column width, so nodes never sit further
	 * apart than rows.
	 */
	public final static int nodeHeight = 48;

	/**
	 * Column index into WorldGenerator.missions of the highlighted node; the briefing, the arrow
	 * and launching all read it.
	 */
	public static int nodeSelected = 0;
	/**
	 * Row index of the highlighted node, counted from the top as maxStages minus the current
	 * stage, so stage 1 of 10 is row 9.
	 */
	public static int stageSelected = 0;

	/**
	 * Column spacing, recomputed from the screen width by render and by setupOurMissionScreen.
	 */
	public static int nodeWidth;

	
	/**
	 * Screen position of the selected node as laid out by the last render frame.
	 */
	public static int selectedNodeX = 0;
	public static int selectedNodeY = 0;

	/**
	 * Number of leading entries in the random* arrays that render draws directly as floor pieces;
	 * the later entries become sprites instead.
	 */
	public static int floorItems;
	/**
	 * The random* arrays are parallel: entry f holds one decoration's type, x, y and flip flag,
	 * and y is relative to the top of the map.
	 */
	public static int[] randomItem;
	public static int[] randomX;
	public static int[] randomY;
	public static boolean[] randomFlip;
	/**
	 * Filled with the index modulo 4 for each non-floor entry.
	 */
	public static int[] clamCorner;

	/**
	 * Clutter per [row][node][slot], offset from the node's position; render draws a slot only
	 * when its item is 1, and -1 means empty.
	 */
	public static int[][][] randomClutterX;
	public static int[][][] randomClutterY;
	public static int[][][] randomClutterItem;
	

	/**
	 * Vertical bounce of the selection arrow in 1/16 pixel; it stays at or below zero and is
	 * shifted right by 4 when drawn.
	 */
	public static int arrowBounceY = 0;
	public static int arrowBounceYSpeed = 0;

	/**
	 * Y of row 0 on screen, before mapOffsetYScroll is subtracted; render recomputes and clamps it
	 * each frame.
	 */
	public static int mapOffsetY = 0;
	/**
	 * Total map height in pixels, maxStages rows of nodeHeight each.
	 */
	public static int mapHeight = 0;

	/**
	 * Rows with an index below this value belong to stages above gameMaxStageUnlocked; render dims
	 * them and ignores taps on them.
	 */
	public static int maxStageAvailable = 0;

	/**
	 * Slide-in offset that render lowers by 1 each frame until it reaches 0, so the map glides 48
	 * pixels into place after init.
	 */
	public static int mapOffsetYScroll = 0;

	/**
	 * Zero or negative player scroll; subtracting it from mapOffsetY moves the map down while "up"
	 * is held, and the offset eases back to zero when released.
	 */
	public static int mapOffsetPlayerPushed = 0;

	/**
	 * Game state that was active before the mission screen, saved by shortInit.
	 */
	private static int oldGamestate = 0;

	/**
	 * Number of briefing characters shown so far; setting it to 0 restarts the typing effect.
	 */
	public static int slowTypeIDX = 0;
	public static int slowTypeAvatarAnimDelay;
	public static int slowTypeAvatarFrame = 0;

	/**
	 * Screen point where the current touch drag began, or -1 when no touch is active.
	 */
	private static int slideToMoveX;
	private static int slideToMoveY;

	/**
	 * True once the first frame of a touch has recorded slideToMoveX and slideToMoveY.
	 */
	private static boolean hasTouched = false;

	/**
	 * Node the player last played, used by init to find a node in the current row linked to that
	 * column.
	 */
	private static int previousNode = 0;

	/**
	 * Eased position of the selection arrow; -1 on both axes means "not placed yet", and the first
	 * frame then snaps it to the target.
	 */
	private static int soldierX;
	private static int soldierY;
	private static int soldierTargetX;
	private static int soldierTargetY;

	/**
	 * Returns early when already in INMISSIONSELECT, so oldGamestate never records the mission screen
	 * itself.
	 */
	public final static void shortInit() {
		if (myCanvas.GameState == myCanvas.INMISSIONSELECT) {
			return;
		}
		// The previous state is saved and the effect list cleared before switching, so that
		// effects from the prior screen do not carry over.
		uimissionselect.oldGamestate = myCanvas.GameState;
		FXEntityList.resetList();
		myCanvas.GameState = myCanvas.INMISSIONSELECT;
	}
	
	
	/**
	 * Resets selection, scroll, bounce and typing state for a fresh visit; isFirstShow
	 * additionally moves the selection to a node that links to the last played column.
	 */
	public final static void init(boolean isFirstShow) {

		uimissionselect.shortInit();
		uimissionselect.previousNode = World.gameCurrentNode;
		uimissionselect.nodeSelected = World.gameCurrentNode;
		// Row index is the reverse of the stage number; with maxStages 10 and stage 3 it is row 7.
		uimissionselect.stageSelected = WorldGenerator.maxStages - World.gameCurrentStage;

		// Same reversal applied to the highest unlocked stage, giving the boundary row used for
		// dimming.
		uimissionselect.maxStageAvailable = WorldGenerator.maxStages - World.gameMaxStageUnlocked;

		uimissionselect.mapHeight = WorldGenerator.maxStages * nodeHeight;

		Audio.getMusic(100);
		// If the current node is unused or does not link to column previousNode, the loop scans
		// the row left to right for the first node that is in use and does link to it; when none
		// exists, the selection stays on the current node.
		if (isFirstShow == true) {
			if ((WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].inUse == false) || (WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].nodeConnect[uimissionselect.previousNode] == false)) {

				Globals.debug(" searching right node.. [previousNode:"+uimissionselect.previousNode+"]");

				int i = 0;
				boolean nodefound = false;
				while ((i < WorldGenerator.maxNodesPerStage) && (nodefound == false)) {
					if ((WorldGenerator.missions[uimissionselect.stageSelected][i].inUse == true) && (WorldGenerator.missions[uimissionselect.stageSelected][i].nodeConnect[uimissionselect.previousNode] == true)) {
						nodefound = true;
					} else {
						i += 1;
					}
				}
				if (nodefound == true) {
					Globals.debug(" found node");
					uimissionselect.nodeSelected = i;
				}
			}
		}

				
				
				uimissionselect.arrowBounceY = 0;
				uimissionselect.arrowBounceYSpeed = 0;
				// Recomputed with the same expression as earlier, so it gives the same row.
				uimissionselect.stageSelected = WorldGenerator.maxStages - World.gameCurrentStage;
				uimissionselect.mapOffsetYScroll = 0;
				uimissionselect.mapOffsetPlayerPushed = 0;
				// Past stage 1 the map starts one row lower and slides up over 48 frames; on stage
				// 1 it appears in place.
				if (World.gameCurrentStage > 1) {
					uimissionselect.mapOffsetYScroll = nodeHeight;
				}

				Audio.playBackgroundMusic(0, 100);
				// The fade-in is centered on the middle of the game loop area.
				myCanvas.setFadeIN(World.offsetX  + (Render.gameloopW >> 1), World.offsetY + (Render.gameloopH >> 1));
				// Typing restarts and the avatar waits 8 frames before its first mouth toggle.
				uimissionselect.slowTypeIDX = 0;
				uimissionselect.slowTypeAvatarAnimDelay = 8;
				uimissionselect.slowTypeAvatarFrame = 0;
		
	}

	/**
	 * Lays out one frame of the map: background, decorations, links, node icons, flags and
	 * selection arrow. It queues most pieces into SpriteList and renders them in pass 3 at the
	 * end. Before that, it eases the arrow toward the selected node. Input on nodes is handled
	 * only for taps in the selected row.
	 */
	public final static void render() {


		// Example: width 480 with 5 nodes per stage gives 96, capped to 48; width 200 gives 40.
		uimissionselect.nodeWidth = Render.width / WorldGenerator.maxNodesPerStage;
		if (uimissionselect.nodeWidth > nodeHeight) {
			uimissionselect.nodeWidth = nodeHeight;
		}

		SpriteList.resetList();
		Light.resetLights();
		Light.setAmbientLight(0.40f, 0.45f, 0.50f, 1f);
		World.showCinematicBars();

		World.offsetX = 0;
		World.offsetY = 0;
		// Centers the selected row: with height 480 and row 3, the value is -144 + 216 = 72, and
		// subtracting a negative push moves it further down.
		uimissionselect.mapOffsetY = -(uimissionselect.stageSelected * nodeHeight) + ((Render.height >> 1) - 24);
		uimissionselect.mapOffsetY -= uimissionselect.mapOffsetPlayerPushed;
		// Clamped so the bottom of the map stays above the briefing bar and the top never drops
		// more than two rows down. With height 480 and a map height of 480, the range is -90 to
		// 96.
		if (uimissionselect.mapOffsetY < (Render.height-90) - uimissionselect.mapHeight) {
			uimissionselect.mapOffsetY = (Render.height-90) - uimissionselect.mapHeight;
		}
		if (uimissionselect.mapOffsetY > nodeHeight << 1) {
			uimissionselect.mapOffsetY = nodeHeight << 1;
		}


		// One Sprite object is refilled before every addSprite call in this method, and alpha and
		// depth are put back to 255 and 0 after special uses so later adds carry the defaults.
		Sprite sprite = new Sprite();
		sprite.renderPass = 3;
		sprite.spriteSet = 0;

		// Background tint depends on difficulty mode; modes other than 1 and 2 share the default
		// color.
		switch (World.difficultyMode) {
			case 1:Render.drawPaint(255,219,110,83);break;
			case 2:Render.drawPaint(255,238,98,131);break;
			default:Render.drawPaint(255,109,93,91);break;
		}
		
		Light.addLight(Render.gameloopW >> 1, Render.gameloopH >> 1, 256, 5, 0, 0.1f, 0.3f, 1f, 1f, false, false);


		// Floor entries are blitted immediately from atlas rectangles, with y shifted by the map
		// offsets so they scroll with the nodes.
		for (int f = 0; f < uimissionselect.floorItems; f += 1) {
				int fx = uimissionselect.randomX[f];
				int fy = uimissionselect.randomY[f] + uimissionselect.mapOffsetY - uimissionselect.mapOffsetYScroll;
				switch (uimissionselect.randomItem[f]) {
					case 0:{
						Render.dest.set(fx,fy, fx+53, fy+36);
						Render.src.set(865,1, 918,37);
						Render.drawBitmap(myCanvas.sprites[0], uimissionselect.randomFlip[f]);
					} break;
					case 1:{
						Render.dest.set(fx,fy, fx+25, fy+23);
						Render.src.set(920,1,  945,24);
						Render.drawBitmap(myCanvas.sprites[0], uimissionselect.randomFlip[f]);
					} break;
					case 2:{
						Render.dest.set(fx,fy, fx+20, fy+10);
						Render.src.set(784,21, 804,31);
						Render.drawBitmap(myCanvas.sprites[0], uimissionselect.randomFlip[f]);
					} break; 

				}
		}


		// Remaining entries go through SpriteList so they are depth-sorted with the node icons; a
		// type outside 0-4 reuses whatever the sprite last held.
		for (int f = uimissionselect.floorItems; f < uimissionselect.randomItem.length; f += 1) {
			int fx = uimissionselect.randomX[f];
			int fy = uimissionselect.randomY[f] + uimissionselect.mapOffsetY - uimissionselect.mapOffsetYScroll;
			int fxi = -1;
			switch (uimissionselect.randomItem[f]) {
			case 0:{
				sprite.xOffset = 768;
				sprite.yOffset = 0;
				sprite.w = 39;
				sprite.h = 20;
				sprite.x = fx;
				sprite.y = fy;
				sprite.flipX = uimissionselect.randomFlip[f];
				
			} break;
			case 1:{
				sprite.xOffset = 808;
				sprite.yOffset = 0;
				sprite.w = 22;
				sprite.h = 29;
				sprite.x = fx;
				sprite.y = fy;
				sprite.flipX = uimissionselect.randomFlip[f];

			} break;
			case 2:{
				sprite.xOffset = 946;
				sprite.yOffset = 0;
				sprite.w = 36;
				sprite.h = 50;
				sprite.x = fx;
				sprite.y = fy;
				sprite.flipX = uimissionselect.randomFlip[f];
			} break; 
			case 3:{
				sprite.xOffset = 769;
				sprite.yOffset = 33;
				sprite.w = 31;
				sprite.h = 22;
				sprite.x = fx;
				sprite.y = fy;
				sprite.flipX = uimissionselect.randomFlip[f];

				if (sprite.flipX == true) {
					// A plasma exhaust effect is spawned every frame at a jittered point, on the
					// left or right part of the sprite depending on its flip.
					fxi = FXEntityList.add(FXEntity.FX_PLASMAEXHAUST, fx+4 + Globals.getRandomForcedUnseeded(4), fy - Globals.getRandomForcedUnseeded(4), 0, null);
				} else {
					fxi = FXEntityList.add(FXEntity.FX_PLASMAEXHAUST, fx+20 + Globals.getRandomForcedUnseeded(4), fy - Globals.getRandomForcedUnseeded(4), 0, null);
				}
				// A negative index means no effect was added, so only a valid slot is moved to
				// pass 3 with depth 24.
				if (fxi >= 0) {
					FXEntityList.myList[fxi].renderPass = 3;
					FXEntityList.myList[fxi].depth = 24;
				}
			} break;
			case 4:{
				sprite.xOffset = 800;
				sprite.yOffset = 32;
				sprite.w = 17;
				sprite.h = 11;
				sprite.x = fx;
				sprite.y = fy;
				sprite.flipX = uimissionselect.randomFlip[f];
				// Each type 4 item also casts a small colored light near its center.
				Light.addLight(fx+8, fy+5, 48, 5, 0, 0.93f, 0.34f, 0.51f, 0.6f, false, false);

			} break; 
			}
			// Adds the refilled sprite for this entry.
			SpriteList.addSprite(sprite);
		}


		// Effects are updated after this frame's spawns are queued.
		FXEntityList.update(myCanvas.myArmy[0], myCanvas.myWorld);


		Render.setAlpha(255);

		boolean drawnodesareconnected = false;

		// Row 0 starts at the clamped offset minus the slide-in; each row adds nodeHeight.
		int nodeY = uimissionselect.mapOffsetY - uimissionselect.mapOffsetYScroll;
		for (int s=0; s<WorldGenerator.maxStages; s+=1) {
			
			// Centers the columns: width 480, 5 nodes and nodeWidth 48 give 240 - 96 = 144, so
			// centers fall at 144, 192, 240, 288 and 336.
			int nodeX = (Render.width >> 1) - ((WorldGenerator.maxNodesPerStage-1) * (uimissionselect.nodeWidth>>1));
			
			for (int n=0; n<WorldGenerator.maxNodesPerStage; n+=1) {
				if (WorldGenerator.missions[s][n].inUse == true) {
					if (s < WorldGenerator.maxStages-1) {

						// j runs from -1 to maxNodesPerStage, but the bounds check below means
						// only 0..maxNodesPerStage-1 ever do work.
						for (int j=0-1; j<=WorldGenerator.maxNodesPerStage; j+=1) {	
							
							if (j>=0 && j<WorldGenerator.maxNodesPerStage) {	
								if ((WorldGenerator.missions[s+1][j].inUse == true) && (WorldGenerator.missions[s][n].nodeConnect[j]==true)) {

									// connect to previous node
									drawnodesareconnected = false;
									// A link is drawn in the second style only when the target
									// node in the next row was played and this node was either
									// played or is the current selection.
									if ((WorldGenerator.missions[s+1][j].missionPlayed==true) && ((WorldGenerator.missions[s][n].missionPlayed == true) || ((uimissionselect.nodeSelected==n) && (uimissionselect.stageSelected==s)) )) {
										drawnodesareconnected = true;
									}
									
									// The link's end is the next row's node j, offset by its
									// column difference from n and by its own jitter inside the
									// cell.
									int nx2 = nodeX + ((j-n) * uimissionselect.nodeWidth) + WorldGenerator.missions[s+1][j].missionNodeX;
									int ny2 = nodeY + nodeHeight + WorldGenerator.missions[s+1][j].missionNodeY;
									int mx = nodeX + WorldGenerator.missions[s][n].missionNodeX;
									int my = nodeY + WorldGenerator.missions[s][n].missionNodeY;

									// Points are held in 1/16 pixel, and the step is one eighth of
									// the distance. From x 100 to 140: vx=1600 and vxm=80, so dots
									// land at 100, 105, ... 135, and all eight dots stay short of
									// the end node.
									int vx = (mx<<4);
									int vy = (my<<4);
									int vxm = (((nx2<<4) - vx) / 8);
									int vym = (((ny2<<4) - vy) / 8);
									int xi = 8;
									// Exactly eight dots per link, each a 4x4 tile drawn 8 pixels
									// right of and below the point.
									while (--xi >= 0) {
										if (drawnodesareconnected == false) {
											Render.dest.set((vx>>4)+8, (vy>>4)+8, (vx>>4)+8+4, (vy>>4)+8+4);
											Render.src.set(544,32, 548,36);
											Render.drawBitmap(myCanvas.sprites[0], false);
										} else {
											Render.dest.set((vx>>4)+8, (vy>>4)+8, (vx>>4)+8+4, (vy>>4)+8+4);
											Render.src.set(548,32, 552,36);
											Render.drawBitmap(myCanvas.sprites[0], false);
										}
										vx += vxm;
										vy += vym;
									}
								}
							}
						}
						
					}
					int mx = nodeX + WorldGenerator.missions[s][n].missionNodeX;
					int my = nodeY + WorldGenerator.missions[s][n].missionNodeY;

					// Even and odd columns use different base tiles with different x offsets, -4
					// and -10.
					if (n%2 == 0) {
						Render.dest.set(mx-4, my+3, mx+32-4, my+3+16);
						Render.src.set(832,0, 863,16);
						Render.drawBitmap(myCanvas.sprites[0], false);
					} else {
						Render.dest.set(mx-10, my+3, mx+32-10, my+3+16);
						Render.src.set(832,16, 863,32);
						Render.drawBitmap(myCanvas.sprites[0], false);
					}
					

					// Icon column in the atlas is 560 plus 16 per mission type, so type 3 gives
					// 608; hidden missions always use the column at 752.
					if (WorldGenerator.missions[s][n].hideOurMissionFromMapScreen == true) {
						sprite.xOffset = 672 + 80;
					} else {
						sprite.xOffset = 560 + (WorldGenerator.missions[s][n].missionType<<4);		
					}
					
					sprite.yOffset = 32;
					sprite.w = 16;
					sprite.h = 16;
					sprite.x = mx;
					sprite.y = my;
					sprite.flipX = false;
					SpriteList.addSprite(sprite);

					// Rows above the unlocked stage get a second icon at alpha 90 and no light or
					// touch. Only unlocked rows are lit and can be tapped.
					if (maxStageAvailable > s) {
						if (WorldGenerator.missions[s][n].hideOurMissionFromMapScreen == true) {
							sprite.xOffset = 672 + 80;
						} else {
							sprite.xOffset = 560 + (WorldGenerator.missions[s][n].missionType<<4);		
						}
						sprite.yOffset = 48;
						sprite.w = 16;
						sprite.h = 16;
						sprite.x = mx;
						sprite.y = my;
						sprite.flipX = false;
						sprite.alpha = 90;
						sprite.depth = 1;
						SpriteList.addSprite(sprite);
						sprite.alpha = 255;
						sprite.depth = 0;
					} else {
						Light.addLight(mx, my, 128, 5, 0, 0.5f, 0.65f, 0.9f, 1f, false, false);

						// A tap counts when it is within 8 pixels around the 16x16 icon and in the
						// selected row; the tap is consumed whether or not it changes the
						// selection.
						if ((myCanvas.GameState == myCanvas.INMISSIONSELECT) && (GameInput.isTouchscreen == true) && (GameInput.touchReleased == true) &&
							(GameInput.touchX >= mx-8 && GameInput.touchX <= mx+8+16) && (GameInput.touchY >= my-8 && GameInput.touchY <= my+8+16) && (s == uimissionselect.stageSelected)) {
								GameInput.touchReleased = false;

								
								// check if one of next line nodes is connected to us?
								for (int ii=0; ii<WorldGenerator.maxNodesPerStage; ii+=1) {
									// The node becomes selectable only if it links to some played
									// node in row stageSelected+1, the same rule the left and
									// right keys use; this relies on that row existing.
									if (WorldGenerator.missions[uimissionselect.stageSelected][n].nodeConnect[ii] == true) {
										if (WorldGenerator.missions[uimissionselect.stageSelected+1][ii].missionPlayed == true) {
											uimissionselect.nodeSelected = n;
											uimissionselect.slowTypeIDX = 0;
											Audio.playSoundPitched(Audio.FX_UI_APPEAR);
										}
									}
								}
						}
					}
			
					// Only slots set to 1 by addRandomClutter are drawn, each at its stored offset
					// from the node.
					for (int c=0; c<randomClutterX[s][n].length; c+=1) {
						if (randomClutterItem[s][n][c] == 1) {
							sprite.xOffset = 817;
							sprite.yOffset = 32;
							sprite.w = 8;
							sprite.h = 8;
							sprite.x = randomClutterX[s][n][c] + mx;
							sprite.y = randomClutterY[s][n][c] + my;
							sprite.flipX = false;
							SpriteList.addSprite(sprite);
						}
					}

					// flag for progress completed?
					if (WorldGenerator.missions[s][n].missionPlayed == true) {
						Render.dest.set(mx+12, my-9, mx+12+4, my-9+16);
						Render.src.set(604,0, 608,16);
						Render.drawBitmap(myCanvas.sprites[0], false);
						Render.dest.set(mx+14, my-9, mx+14+20, my-9+16);
						Render.src.set(WorldGenerator.missions[s][n].flagFrameX  ,0, WorldGenerator.missions[s][n].flagFrameX+20,16);
						Render.drawBitmap(myCanvas.sprites[0], false);
						// The flag advances by 20 every 9 frames and wraps after passing 648,
						// cycling through x 608, 628 and 648.
						if (WorldGenerator.missions[s][n].flagFrameAnimationDelay > 0) {
							WorldGenerator.missions[s][n].flagFrameAnimationDelay -= 1;
						} else {
							WorldGenerator.missions[s][n].flagFrameAnimationDelay = 8;
							WorldGenerator.missions[s][n].flagFrameX += 20;
							if (WorldGenerator.missions[s][n].flagFrameX > 608+40) {
								WorldGenerator.missions[s][n].flagFrameX  = 608;
							}
						}
					}

					// Only the selected node, and only while still in the mission screen, updates
					// the arrow target and the selectedNode position.
					if ((uimissionselect.nodeSelected == n) && (uimissionselect.stageSelected == s)) {
						if (myCanvas.GameState == myCanvas.INMISSIONSELECT) {

							int mxNextNode = nodeX + WorldGenerator.missions[s][n].missionNodeX;
							int myNextNode = nodeY + WorldGenerator.missions[s][n].missionNodeY;

							// First frame after setupOurMissionScreen: the sentinel -1 is replaced
							// so the arrow appears on the node instead of sliding in from the
							// corner.
							if ((uimissionselect.soldierX < 0) && (uimissionselect.soldierY < 0)) {
								uimissionselect.soldierX = mxNextNode; 
								uimissionselect.soldierY = myNextNode; 
							}
							uimissionselect.soldierTargetX = mxNextNode;
							uimissionselect.soldierTargetY = myNextNode;
						
							uimissionselect.selectedNodeX = mxNextNode;
							uimissionselect.selectedNodeY = myNextNode;

							sprite.xOffset = 496;
							sprite.yOffset = 32;
							sprite.w = 13;
							sprite.h = 11;
							sprite.x = uimissionselect.soldierX + 8 - 6;
							// The arrow's x follows the eased soldierX, while its y uses
							// soldierTargetY plus the bounce.
							sprite.y = uimissionselect.soldierTargetY - 14 + (uimissionselect.arrowBounceY >> 4);
							sprite.depth = 32;
							sprite.flipX = false;
							SpriteList.addSprite(sprite);
							sprite.depth = 0;

							// Speed grows by 2 per frame up to 16, and a floor hit kicks it to
							// -24. Starting from rest, the arrow rises to -132 sixteenths, about 8
							// pixels, then falls back.
							if (uimissionselect.arrowBounceYSpeed < 16) {
								uimissionselect.arrowBounceYSpeed += 2;
							}
							uimissionselect.arrowBounceY += uimissionselect.arrowBounceYSpeed;
							if (uimissionselect.arrowBounceY >= 0) {
								uimissionselect.arrowBounceY = 0;
								uimissionselect.arrowBounceYSpeed = -24;
							}
						}
					}
				}
				nodeX += uimissionselect.nodeWidth;
			}
			nodeY += nodeHeight;
		}


		// X halves the remaining gap each frame and snaps within 2 pixels: 100 toward 140 goes
		// 120, 130, 135, 137, 138, then 140. Y steps 1 pixel per frame.
		if ((uimissionselect.soldierX >= 0) && (uimissionselect.soldierY >= 0)) {
			if (uimissionselect.soldierX > uimissionselect.soldierTargetX) {
				uimissionselect.soldierX = uimissionselect.soldierX - ((uimissionselect.soldierX-uimissionselect.soldierTargetX) >> 1);
				if (uimissionselect.soldierX <= uimissionselect.soldierTargetX+2) {
					uimissionselect.soldierX = uimissionselect.soldierTargetX;
				}
			} else {
				if (uimissionselect.soldierX < uimissionselect.soldierTargetX) {
					uimissionselect.soldierX = uimissionselect.soldierX + ((uimissionselect.soldierTargetX-uimissionselect.soldierX) >> 1);
					if (uimissionselect.soldierX >= uimissionselect.soldierTargetX-2) {
						uimissionselect.soldierX = uimissionselect.soldierTargetX;
					}
				}
			}
			if (uimissionselect.soldierY > uimissionselect.soldierTargetY) {
				uimissionselect.soldierY = uimissionselect.soldierY - 1;
			} else {
				if (uimissionselect.soldierY < uimissionselect.soldierTargetY) {
					uimissionselect.soldierY = uimissionselect.soldierY + 1;
				}
			}
		}


		// Everything queued above is drawn at once, sorted by SpriteList for pass 3.
		SpriteList.renderList(3, myCanvas.myWorld, myCanvas.sprites);


		// Slide-in decay happens after drawing, so the first frame shows the full offset.
		if (uimissionselect.mapOffsetYScroll > 0) {
			uimissionselect.mapOffsetYScroll -= 1;
		}
	}

	/**
	 * Builds the briefing text for the selected mission and types it out one character per frame
	 * next to an animated avatar, then draws score, hi-score, army size and touch buttons. It also
	 * turns keys, swipes and taps into scrolling, column changes, pause or launch.
	 */
	public final static void renderPostLight() {

		int fullwidth = Render.width;

		String missionDescription = "";
		// Boss, hidden and the named mode types each get a fixed sentence; any other type
		// concatenates one line per nonzero goal field, so a mission with both a kill target and a
		// timer lists both.
		if (WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].missionType == Globals.modeBoss) {
				missionDescription = "We found the alien blob that is controlling all of this. See if you can take him out!";
		} else {
			if (WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].hideOurMissionFromMapScreen == true) {
				missionDescription = "We don't have enough intel on this area. We'll have to go in blind and hope for the best!";
			} else {
				if (WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].missionType == Globals.modeSurvival) {
					missionDescription = "A dangerous area, we'll have to try and survive until backup arrives in [YELLOW]"+WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].gameTimeCounter+"[] ticks!";
				} else {
					if (WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].missionType == Globals.modeDefend) {
						missionDescription = "The area is being surrounded by a group of [YELLOW]"+WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].gameAliensPerWave+"[] aliens. Take them out one by one!";
					} else {
						if (WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].missionType == Globals.modeInfection) {
							missionDescription = "An alien infestation is surrounding our Portal zone, destroy all signs of it. You have about [YELLOW]"+WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].gameTimeCounter+"[] ticks!";
						} else {
							if (WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].missionType == Globals.modeTransport) {
								missionDescription = "Our plasma transport needs some protection. You have about [YELLOW]"+WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].gameTimeCounter+"[] ticks!";
							} else {
								// Here a positive timer adds a time limit, and a negative one adds
								// an attacking-wave line instead.
								if (WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].gameKillTarget > 0) {
									missionDescription += "Destroy [YELLOW]"+WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].gameKillTarget+"[] targets!";
								}
								if (WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].gameArmyTargetSize > 0) {
									missionDescription += "Regroup and get [YELLOW]"+WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].gameArmyTargetSize+"[] soldiers back in our ranks!";
								}
								if (WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].gameTimeCounter > 0) {
									missionDescription += "You have about [YELLOW]"+WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].gameTimeCounter+"[] ticks for this mission!";
								}
								if (WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].gameTimeCounter < 0) {
									missionDescription += "A group of [YELLOW]"+WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].gameAliensPerWave+"[] aliens is attacking!";
								}
							}
						}
					}
				}
			}
		}
		// The squad shown is the mission's start size, limited to the army actually owned: start
		// 10 with 6 soldiers shows 6.
		int destroyTargetNumber = WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].gameArmyStartSize;
		if (World.armySize < destroyTargetNumber) {
			destroyTargetNumber = World.armySize;
		}
		missionDescription += "\nTake [YELLOW]"+destroyTargetNumber+"[] soldiers with you.";

		GUI.setCentered(false);

		// The briefing bar covers the bottom 64 pixels and is filled 96 tall to reach past the
		// screen edge.
		int barSizeY = Render.height-64;

		// The avatar sits 200 pixels left of center; on screens narrower than 400 pixels this goes
		// negative and the avatar is pinned to the left edge.
		int arrowPositionX = (fullwidth>>1) - 200;


		Render.setARGB(255,0,0,0);
		Render.fillRect(0,barSizeY, Render.width, 96);
		GUI.setCentered(true);
		GUI.renderText("Mode:"+Globals.difficultyNames[World.difficultyMode], 0, 0, barSizeY-12, Render.width, 0);
		GUI.setCentered(false);
		barSizeY += 4;

		// While text is still typing, the avatar toggles between its two frames after a random
		// delay of 6 plus getRandomForcedUnseeded(8) frames; once typing ends it rests on frame 0.
		if (uimissionselect.slowTypeAvatarAnimDelay > 0) {
			uimissionselect.slowTypeAvatarAnimDelay -= 1;
		} else {
			if (uimissionselect.slowTypeIDX < missionDescription.length()) {
				uimissionselect.slowTypeAvatarAnimDelay = 6 + Globals.getRandomForcedUnseeded(8);
				uimissionselect.slowTypeAvatarFrame = 1 - uimissionselect.slowTypeAvatarFrame;
			} else {
				uimissionselect.slowTypeAvatarFrame = 0;
			}
		}

		if (arrowPositionX < 0) {
			Render.dest.set(0, barSizeY-54, 48, barSizeY);
			Render.src.set(530+24 + (24 * uimissionselect.slowTypeAvatarFrame),0, 530+48 + (24 * uimissionselect.slowTypeAvatarFrame),27);
			Render.drawBitmap(myCanvas.sprites[0], false);
		} else {
			Render.dest.set(arrowPositionX, barSizeY-32, arrowPositionX+48, barSizeY+54-32);
			Render.src.set(530+24 + (24 * uimissionselect.slowTypeAvatarFrame),0, 530+48 + (24 * uimissionselect.slowTypeAvatarFrame),27);
			Render.drawBitmap(myCanvas.sprites[0], false);
		}

		int textStartX = arrowPositionX + 50;

		if (WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].hideOurMissionFromMapScreen == true) {
			GUI.renderText("[RED]Not enough intel[]", 0, textStartX, barSizeY, 200, 1);
		} else {
			GUI.renderText("[RED]"+Globals.gameModeNames[WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].missionType], 0, textStartX, barSizeY, 200, 1);
		}
		// The description starts below the mode title, using the height of the text just drawn.
		barSizeY += (GUI.getLastTextHeight()+12);

		GUI.setWrap(true);
		// Only the typed prefix is shown; wrapping keeps it inside the space from textStartX to 24
		// pixels from the right edge.
		GUI.renderText(missionDescription.substring(0, uimissionselect.slowTypeIDX), 0, textStartX, barSizeY, fullwidth-(textStartX+24), 0);

		// One character is revealed per frame with a looping typing sound, and the loop stops once
		// the whole text is shown.
		if (uimissionselect.slowTypeIDX < missionDescription.length()) {
			uimissionselect.slowTypeIDX += 1;
			Audio.playLoop(0);

			// Color tags are skipped so they never appear half typed: "[YELLOW]" jumps 8
			// characters, and "[]" jumps 3, the tag plus the next character. The length checks
			// keep each substring inside the text.
			if (uimissionselect.slowTypeIDX < missionDescription.length()-9) {
				if (missionDescription.substring(uimissionselect.slowTypeIDX, uimissionselect.slowTypeIDX+8).equals("[YELLOW]") == true) {
					uimissionselect.slowTypeIDX += 8;
				}
			}
			if (uimissionselect.slowTypeIDX < missionDescription.length()-3) {
				if (missionDescription.substring(uimissionselect.slowTypeIDX, uimissionselect.slowTypeIDX+2).equals("[]") == true) {
					uimissionselect.slowTypeIDX += 3;
				}
			}

		} else {
			Audio.stopLoop(0);
		}

		int banneroffsetY = 24;
		int playoffsetY = Render.height - 60;
		// A left notch in portrait mode pushes the top banner down 16 pixels.
		if ((GameInput.IS_NOTCH_LEFT==true) && (Render.isPortraitMode == true)) {
			banneroffsetY += 16;
		}
		
		
		
		GUI.setCentered(false);

		GUI.renderText("SCORE", 0, 24, banneroffsetY-12, Render.width, 5);
		GUI.renderText(World.scoreTxt, 0, 24, banneroffsetY, Render.width, 1);
		GUI.setCentered(true);
		GUI.renderText("HI-SCORE", 0, 0, banneroffsetY-8, Render.width, 0);
		GUI.renderText(myCanvas.activePlayer.hiScoreTxt, 0, 0,banneroffsetY, Render.width, 1);
		GUI.setCentered(false);
		
		// pause button
		if (GameInput.isTouchscreen == true) {
			// Pause icon 64 pixels from the right edge; its tap area extends to 32 wide and down
			// to 24 below the icon.
			int iconX = Render.width - 64;
			int iconY = banneroffsetY;
			Render.dest.set(iconX,iconY,iconX+11, iconY+12);
			Render.src.set(308,0, 319, 12);
			Render.drawBitmap(myCanvas.sprites[0], false);
			// The typing loop is stopped before pausing so it doesn't keep playing under the pause
			// menu.
			if ((GameInput.touchReleased == true) &&	
				(GameInput.touchX >= iconX && GameInput.touchY >= iconY-5) && 
				(GameInput.touchX <= iconX+32) && (GameInput.touchY <= iconY+24)) {
				GameInput.touchReleased = false;
				Audio.stopLoop(0);
				myCanvas.initPauseMenu();
			}

		}

		// army size
		int armySizeX = Render.width - GUI.calculateWidth("ARMY", 5) - 16;
		
		// Label, icon and number are right-aligned 16 pixels from the edge; the icon sits just
		// left of the label.
		int armyOffsetY = banneroffsetY;
		
		
		GUI.renderText("ARMY", 0, armySizeX, armyOffsetY-12, Render.width, 5);
		Render.dest.set(armySizeX-16,armyOffsetY-16,armySizeX, armyOffsetY);
		Render.src.set(0,0, 16,16);
		Render.drawBitmap(myCanvas.sprites[0], false);
		armySizeX = Render.width - GUI.calculateWidth(Integer.toString(World.armySize), 1) - 16;
		GUI.renderText(Integer.toString(World.armySize), 0, armySizeX, armyOffsetY, 80, 1);

		// Starts from the held-up input; a downward swipe below can also set it for this frame.
		boolean up = GameInput.anyUpPressed(true, false);

		// touches in the pause-button corner don't start a swipe
		if ((GameInput.touchReleased == true) && (GameInput.touchX > 0) && (GameInput.touchY > 0)
				&& ((GameInput.touchX < Render.width - 64) || (GameInput.touchY > 128) || (hasTouched == true))) {
				// The first touch frame records the start point; later frames measure the drag
				// from it.
				int touchX = (int)GameInput.touchX;
				int touchY = (int)GameInput.touchY;

				int diffX = 0;
				int diffY = 0;

				if (hasTouched == false) {
					slideToMoveX = touchY == touchY ? touchX : touchX;
					slideToMoveY = touchY;
					hasTouched = true;
				} else {
					diffX = Math.abs(touchX - slideToMoveX);
					diffY = Math.abs(touchY - slideToMoveY);
					if ((touchY < slideToMoveY-16) && (diffY > diffX)) {
						// upward swipes don't scroll the map
					} else {
						// A drag more than 16 pixels down that is more vertical than horizontal
						// acts like holding up.
						if (touchY > slideToMoveY+16) {
							if (diffY > diffX) {
								up = true;
							}
						}
					}
				}
		} else {
			// Releasing clears the drag start so the next touch starts fresh.
			slideToMoveX = -1;
			slideToMoveY = -1;
			hasTouched = false;
		}

		// Holding up scrolls one pixel further per frame, with no limit; render's clamp bounds
		// what is shown.
		if (up == true) {
			uimissionselect.mapOffsetPlayerPushed -= 1;
		} else {
			if (uimissionselect.mapOffsetPlayerPushed < 0) {
				// On release, the push shrinks by about an eighth per frame and snaps to zero at
				// -3 or above: -40 becomes -35, then -30.
				uimissionselect.mapOffsetPlayerPushed = uimissionselect.mapOffsetPlayerPushed - (uimissionselect.mapOffsetPlayerPushed>>3);
				if (uimissionselect.mapOffsetPlayerPushed >= -3) {
					uimissionselect.mapOffsetPlayerPushed = 0;
				}
			}
		}
	

		// Scans right from the current column to the first node in the row that is in use and
		// links to a played node in the next row; if none is found the selection stays, with no
		// sound.
		if (GameInput.anyRightPressed(true, true) == true) {
			int p = uimissionselect.nodeSelected;
			boolean nodefound = false;
			while ((p < WorldGenerator.maxNodesPerStage-1) && (nodefound == false)) {
				p += 1;
				if (WorldGenerator.missions[uimissionselect.stageSelected][p].inUse == true) {

					// check if one of next line nodes is connected to us?
					for (int i=0; i<WorldGenerator.maxNodesPerStage; i+=1) {
						if (WorldGenerator.missions[uimissionselect.stageSelected][p].nodeConnect[i] == true) {
							if (WorldGenerator.missions[uimissionselect.stageSelected+1][i].missionPlayed == true) {
								nodefound = true;
							}
						}
					}
				}
			}
			if (nodefound == true) {
				Audio.playSoundPitched(Audio.FX_UI_APPEAR);
				uimissionselect.nodeSelected = p;
				uimissionselect.slowTypeIDX = 0;
			}
		}

		// Same search as for the right key, but scanning toward column 0.
		if (GameInput.anyLeftPressed(true, true) == true) {
			int p = uimissionselect.nodeSelected;
			boolean nodefound = false;
			while ((p > 0) && (nodefound == false)) {
				p -= 1;
				if (WorldGenerator.missions[uimissionselect.stageSelected][p].inUse == true) {

					// check if one of next line nodes is connected to us?
					for (int i=0; i<WorldGenerator.maxNodesPerStage; i+=1) {
						if (WorldGenerator.missions[uimissionselect.stageSelected][p].nodeConnect[i] == true) {
							if (WorldGenerator.missions[uimissionselect.stageSelected+1][i].missionPlayed == true) {
								nodefound = true;
							}
						}
					}
				}
			}
			if (nodefound == true) {
				Audio.playSoundPitched(Audio.FX_UI_APPEAR);
				uimissionselect.nodeSelected = p;
				uimissionselect.slowTypeIDX = 0;
			}
		}

		boolean gotopressed = false;
		// Enter and the controller X button are ignored during a fade; on touchscreens the PLAY
		// label is drawn and tapping its area launches.
		if ((Gdx.input.isKeyJustPressed(Keys.ENTER) == true) && (Fader.inFade() == false)) {
			gotopressed = true;
		} else if ((GameInput.isTouchscreen == false) && (GameInput.anyButtonX(true, true) == true) && (Fader.inFade() == false)) {
			gotopressed = true;
		} else if (GameInput.isTouchscreen == true) {

			int buttonX = Render.width - GUI.calculateWidth("[YELLOW]PLAY[]", 1) - 16;
			int buttonY = playoffsetY;
			GUI.renderText("[YELLOW]PLAY[]", 0, buttonX, buttonY, Render.width, 1);

			// The tap area runs from 24 pixels left of the label to the screen's right edge, and
			// from 8 pixels above it to the bottom.
			if ((GameInput.touchReleased == true) &&	
				(GameInput.touchX >= buttonX-24 && GameInput.touchY >= buttonY-8) && 
				(GameInput.touchY <= Render.height)) {
				GameInput.touchReleased = false;
				gotopressed = true;
			}
		}
		
		// Launching marks the node played before initGameMode. Setting missionPlayed here is what
		// makes this node count as a played link for later selections.
		if (gotopressed == true) {
			Audio.stopLoop(0);
			WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected].missionPlayed = true;
			World.initGameMode(WorldGenerator.missions[uimissionselect.stageSelected][uimissionselect.nodeSelected]);
			World.gameCurrentNode = uimissionselect.nodeSelected;
			World.level = 1;
			World.world = World.gameCurrentStage;
			uiobjectives.init();
		}
		
		// Back opens the pause menu on the same frame as any other input handled above.
		if (GameInput.anyBackPressed(true, true) == true) {
			myCanvas.initPauseMenu();
		}
		
	}

	/**
	 * Builds the random scenery once per map: 32 floor pieces and 48 sprite decorations kept clear
	 * of the node grid, plus eight clutter slots per node that start empty. Also places the arrow
	 * sentinel. The arrays are sized from maxStages and maxNodesPerStage, so it must run again if
	 * those change.
	 */
	public final static void setupOurMissionScreen() {

		uimissionselect.mapHeight = WorldGenerator.maxStages * nodeHeight;
		
		// -1 on both axes tells render to snap the arrow to the first selected node.
		uimissionselect.soldierX = -1;
		uimissionselect.soldierY = -1;
		
		// 80 entries in total: indices 0-31 are floor pieces, and 32-79 are sprite decorations.
		uimissionselect.floorItems = 32;
		uimissionselect.randomItem = new int[uimissionselect.floorItems + 48];
		uimissionselect.randomX = new int[uimissionselect.floorItems + 48];
		uimissionselect.randomY = new int[uimissionselect.floorItems + 48];
		uimissionselect.clamCorner = new int[uimissionselect.floorItems + 48];
		uimissionselect.randomFlip = new boolean[uimissionselect.floorItems + 48];

		// Floor pieces get one of three types, matching the three cases render draws, anywhere
		// across the game loop width and map height, unflipped.
		for (int i=0; i<uimissionselect.floorItems; i+=1) {
			uimissionselect.randomItem[i] = WorldGenerator.getMyRandomValue(3);
			uimissionselect.randomFlip[i] = false;
			uimissionselect.randomX[i] = WorldGenerator.getMyRandomValue(Render.gameloopW);
			uimissionselect.randomY[i] = WorldGenerator.getMyRandomValue(uimissionselect.mapHeight);
		}

		
		// Same width rule as render, so the grid bounds computed here match the drawn columns.
		uimissionselect.nodeWidth = Render.width / WorldGenerator.maxNodesPerStage;
		if (uimissionselect.nodeWidth > nodeHeight) {
			uimissionselect.nodeWidth = nodeHeight;
		}
		
		// Grid width and its left edge when centered: gameloopW 480 with 5 columns of 48 gives gmW
		// 240 and ngx 120.
		int gmW = (uimissionselect.nodeWidth * WorldGenerator.maxNodesPerStage);	
		int ngx = (Render.gameloopW>>1) - (gmW>>1);
		
		for (int i=uimissionselect.floorItems; i<uimissionselect.randomItem.length; i+=1) {
			uimissionselect.randomItem[i] = WorldGenerator.getMyRandomValue(5);

			// Decorations may sit up to 128 pixels above the map. Those outside the node rows use
			// any x; the rest go beside the grid on one side or the other, with even odds.
			uimissionselect.randomY[i] = WorldGenerator.getMyRandomValue(uimissionselect.mapHeight + 200) - 128;
			if (uimissionselect.randomY[i] < -nodeHeight ||  uimissionselect.randomY[i] > uimissionselect.mapHeight) {
				uimissionselect.randomX[i] = WorldGenerator.getMyRandomValue(Render.gameloopW);
			} else {
				if (WorldGenerator.getMyRandomValue(100) < 50) {
					// When the grid starts at x 0, the left side uses up to 48 pixels off screen;
					// otherwise it uses up to 48 pixels left of the grid edge, for example -48 to
					// 71 with ngx 120.
					if (ngx == 0) {
						uimissionselect.randomX[i] = -WorldGenerator.getMyRandomValue(nodeHeight);
					} else {
						uimissionselect.randomX[i] = WorldGenerator.getMyRandomValue(ngx) - nodeHeight;
					}
				} else {
					// The right side starts 48 pixels past the grid's right edge. In the example
					// that edge is 408, giving x 408 to 479.
					uimissionselect.randomX[i] = ngx + gmW + nodeHeight + WorldGenerator.getMyRandomValue(Render.gameloopW - (ngx + gmW + nodeHeight));

				}
			}
			if (WorldGenerator.getMyRandomValue(100) < 50) {
				uimissionselect.randomFlip[i] = false;
			} else {
				uimissionselect.randomFlip[i] = true;
			}
			uimissionselect.clamCorner[i] = i%4;
			
		}

		// Eight clutter slots per node, each offset roughly within the node cell.
		uimissionselect.randomClutterX = new int[WorldGenerator.maxStages][WorldGenerator.maxNodesPerStage][8];
		uimissionselect.randomClutterY = new int[WorldGenerator.maxStages][WorldGenerator.maxNodesPerStage][8];
		uimissionselect.randomClutterItem = new int[WorldGenerator.maxStages][WorldGenerator.maxNodesPerStage][8];

		for (int st=0; st<WorldGenerator.maxStages; st+=1) {
			for (int n=0; n<uimissionselect.randomClutterX[st].length; n+=1) {
				for (int c=0; c<uimissionselect.randomClutterX[st][n].length; c+=1) {
					uimissionselect.randomClutterX[st][n][c] = WorldGenerator.getMyRandomValue(nodeHeight) - 16;
					uimissionselect.randomClutterY[st][n][c] = WorldGenerator.getMyRandomValue(nodeHeight-24) - 4;
					// -1 marks a slot as empty until addRandomClutter fills it.
					uimissionselect.randomClutterItem[st][n][c] = -1;
				}
			}
		}

		
	}

	/**
	 * Sets all eight clutter slots of one node to the same item; render only draws slots holding
	 * 1, so passing 1 shows that node's clutter and any other value hides it.
	 */
	public final static void addRandomClutter(int stageIDX, int nodeIDX, int clutterItem) {
		for (int c=0; c<uimissionselect.randomClutterItem[stageIDX][nodeIDX].length; c+=1) {
			uimissionselect.randomClutterItem[stageIDX][nodeIDX][c] = clutterItem;
		}	
	}
	
}
