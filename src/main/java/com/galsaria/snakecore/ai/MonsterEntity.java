/*
 * Runs the non-player objects of the tile world in one class: enemy units, bosses, hazards such as
 * bombs and electric beams, lights, scenery and pickups. Each object is chosen by myType, and for
 * some also by subType. init takes frame and size from the properties table and sets up each
 * type's counters and helper sprites, and preLevelPass marks the tiles the object occupies. update
 * then runs each frame: it steps a per-type state machine held in aiState, trades damage with the
 * player's unit, and writes danger tiles, lights, shadows and effects into World. Helper methods
 * test whether the player is lined up to shoot, check moves, spawn pickups or aliens and animate
 * the helper sprites in extraSprites. Several inherited fields change meaning by type: fireDelay
 * is a body-part count for the snake and a fuse count for the bomb, and targetX is the bomb's
 * blast radius.
 */
package com.galsaria.snakecore.ai;

import com.galsaria.snakecore.Globals;
import com.galsaria.snakecore.World;
import com.galsaria.snakecore.myCanvas;
import com.galsaria.snakecore.worldgenerator.WorldGenerator;
import com.galsaria.utils.Audio;
import com.galsaria.utils.Light;
import com.galsaria.utils.Sprite;
import com.galsaria.utils.SpriteList;

/**
 * Each method here dispatches on myType first, and a type with no case in a method does nothing
 * there; for example m_LIGHT marks no tile in preLevelPass and ignores hitMe.
 */
public class MonsterEntity extends EntitySprite {
   /**
    * The m_ values are row indexes into properties, so the rows must stay in this numeric order,
    * and m_MAX is one past the last index (20). The AI state numbers matter too: aiKilled and
    * aiWaitForPlayerToLeave sit above every other state, so tests such as aiState<aiKilled mean
    * the object is still alive. pMAX equals the row count of pickupproperties, whose fifth column
    * (propSpawnRate) is a relative weight used by getRandomPickup, not a percentage.
    */
   public static final int
	m_MaxStations			=4,
	
	m_AVATAR			=2,
	
	m_MAX				=21,
	m_ALIENUNIT			=0,
	m_PORTAL			=1,
	m_ENERGYLIGHT		=3,
	m_LIGHT				=4,
	m_ELECTRICITY		=5,
	m_DROPBOMB			=6,
	m_RECRUITSOLDIER	=7,
	m_POWERCORE			=8,
	m_SNAKEALIEN		=9,
	m_SOLIDBLOCK		=10,
	m_FLARE				=11,
	m_COIN				=12,
	m_INFECTION			=13,
	m_TENTACLESCIENTIST	=14,
	m_PICKUP			=15,
	m_TRANSPORT			=16,
	m_BOSSTENTACLE		=17,
	m_BOSSBLOB			=18,

	m_SIDEPILAR			=19,
	m_SIDELIGHT			=20,
    	
	// subtypes for ALIENUNIT
	alienBase			= 0,
	alienSoldier		= 1,
	alienSoldier2		= 2,
	alienSoldier3		= 3,
	alienSoldier4		= 4,
	
	alienMaxType		= 5,


	animationBreath		=0,
   	animationAttack		=1,
	animationDie		=2,
	animationStart		=3,

    // core AI states
    aiIdle=0,
    aiDefault=1,
    aiBeamin=2,
    aiActive=3,
    aiDeactivate=4,
    aiGetUp=5,
    
    // unique AI states
    aiElectrocuted=800,
    
    aiKilled=903,
    aiWaitForPlayerToLeave=904,

    pMAX				=6,

    // pickup types
    pBIGPLASMA			=0,
    pSMALLPLASMA		=1,
    pHEALTH				=2,
    pSHIELD				=3,
    pCLOCK				=4,
    pBATTERY			=5,

    // indexes into the properties rows
    propFrameX			=0,
    propFrameY			=1,
    propW				=2,
    propH				=3,
    propSpawnRate		=4,

    // xOffset, yOffset, width, height per entity type
    properties[][]={
    	{0,160,16,16},		// alien unit
    	{320,76,100,100},	// portal
    	{0,144,16,16},		// avatar
        {432,144,32,32},	// energy light
        {432,112,12,32},	// light
        {445,112,12,11},	// electricity
        {457,112,16,14},	// drop bomb
        {0,0,16,16},		// recruit soldier
        {320,176,48,64},	// power core
        {496,112,16,16},	// snake alien
        {368,176,21,20},	// solid block
        {448,128,5,8},		// flare
        {456,128,7,7},		// coin
        {560,96,16,16},		// infection
        {368,208,29,30}, 	// tentacle scientist
        {512,160,16,13},	// pickup
        {688,112,16,16}, 	// transport
        {384,272,40,48},	// boss tentacle
        {512,272,64,64},	// boss blob
        {977,48,47,96},		// side pilar
		{992,0,30,22},		// side light
    };

    // xOffset, yOffset, width, height, spawn weight
    public static final int[][] pickupproperties={
    	{512,160,16,13,70},		// big plasma
        {496,160,11,8,30},		// small plasma
        {528,160,11,8,20},		// health
        {539,160,10,11,10},		// shield
        {549,160,12,12,80},		// clock
        {561,160,12,12,80}		// battery
    };

    /**
     * Trail of the head's recent positions, newest at index 0, shifted by one slot each frame;
     * body part n reads slot (n+1)*16. The arrays hold (parts+1)*16 entries so every part's slot
     * is in range, and -1 marks slots the head has not reached yet, which update skips when
     * drawing.
     */
    public int[] snakeCoordsX, snakeCoordsY;

    /**
     * jumpY and jumpYSpeed form the recruit soldier's hop in sixteenths of a pixel, added on top
     * of floatY. oldDirection is the last direction moved, which canWeMoveIn refuses to reverse.
     * altAnimDelay is the spark countdown used by handleOurElectricity, where -1 means no
     * countdown. targetAlpha is the value updateAlpha steps alpha toward.
     */
    public int jumpY, jumpYSpeed, oldDirection, altAnimDelay, targetAlpha;
    /**
     * hasShadow lets update add a floor shadow; isComboTrigger marks the types whose kills feed
     * the combo through World.firstTargetUID, set here for alien units and drop bombs.
     */
    public boolean hasShadow, isComboTrigger;
    
   	/**
   	 * The order of steps matters: the common frame, size and energy defaults come first, the
   	 * per-type switch overrides them, and the tail copies the final x, y and frame into the
   	 * fixed-point, start, target and base fields. A case that moves the sprite or changes its
   	 * frame therefore needs no extra bookkeeping.
   	 */
   	@Override
   	public final void init(int aType, int ix, int iy, int subtype, EntitySprite ent, World world) {
        //common handles the bog standard default initialization stuff
        super.init(aType, ix, iy, subtype, ent, null);
        
        entityType=entityMonster;
        name="Enemy";

        // settings gets its own array, so later writes to it leave the shared static properties
        // row untouched.
        settings=new int[properties[myType].length];
        for (int p=0; p<properties[myType].length; p++) {
            settings[p]=properties[myType][p];
        }

        hasShadow=true;
        isComboTrigger=false;
        spriteSet=0;
        
        xOffset=baseXOffset=properties[myType][propFrameX];
        yOffset=baseYOffset=properties[myType][propFrameY];
        w=properties[myType][propW];
        h=properties[myType][propH];
        // A negative width or height in the table stands for a random size: its magnitude is
        // passed to getMyRandomValue and one is added.
        if (w<0) {
        	w=-w;
        	w=getMyRandomValue(w)+1;
        }
        if (h<0) {
        	h=-h;
        	h=getMyRandomValue(h)+1;
        }
        // Lines the sprite's bottom up with a point 12 pixels into the spawn tile: a 16-high
        // sprite moves up 4 pixels, and the 64-high power core moves up 52.
        y=y+12-h;
        alpha=255;
        hitCountdown=0;
        renderPass=3;
        // -1 is a marker; the tail sets maxEnergy to the final energy unless a case (the snake
        // alien) has already chosen a larger maximum.
        maxEnergy=-1;
        aiState=aiIdle;
        altAnimDelay=0;
        
        switch (myType) {
        	case m_ALIENUNIT:{
        		isComboTrigger=true;
        		// Shots reach further and hit harder with difficulty and subtype. Difficulty 2
        		// gives fireRange 4, and a subType 1 soldier at that difficulty gets firePower
        		// (1+1)*2+1+2*2 = 9, which is drained from the player each frame it stays lined
        		// up.
        		fireRange=World.difficultyMode + 2;
        		firePower=(subType+1)*2+1+(World.difficultyMode*2);

    			// Rows are picked by the animation constants (breath, attack, die, start) through
    			// setAnimation; only the default subtype below adds the fourth, animationStart,
    			// row that its idle state plays.
    			animationFrames = new int[][]{
    				{3,16,1,	0,1,2},
    				{1,16,1,	3,3},
    				{2,16,4,	4,5},
    			};
    			switch (subType) {
    				// Covers alienBase and any subType without its own case. It stays idle so
    				// update plays its start animation, and it is the only alien variant that
    				// calls setupBrokenFloor.
    				default:{
        				xOffset=0;
        				yOffset=128;
            			aiState=aiIdle;
            			setupBrokenFloor(0);

                		animationFrames = new int[][]{
                			{3,16,1,	5,6,7},
                			{1,16,1,	8,8},
                			{2,16,4,	9,10},
                			{5,4,3,		0,1,2,3,4},
                		};
        				}break;
    				case alienSoldier:{
            			aiState=aiBeamin;
        				xOffset=0;
        				yOffset=224;
        				w=16;
        				h=16;
        				}break;
    				case alienSoldier2:{
            			aiState=aiBeamin;
        				xOffset=0;
        				yOffset=176;
        				w=16;
        				h=16;
        				}break;
    				case alienSoldier3:{
            			aiState=aiBeamin;
        				xOffset=96;
        				yOffset=224;
        				w=16;
        				h=16;
        				}break;
    				case alienSoldier4:{
            			aiState=aiBeamin;
        				xOffset=96;
        				yOffset=272;
        				w=16;
        				h=16;
        				}break;
        		}
        		
        		// Centres the sprite in its 16-pixel tile (no change for w=16) and recomputes y
        		// from the spawn y, because a subtype may have changed h.
        		x+=8-(w>>1);
        		y=iy+12-h;

        		// Beamed-in soldiers start hidden while FX_DROPINBALL plays for them; update's
        		// aiBeamin branch shows them once fireDelay is zero or below.
        		if (aiState==aiBeamin) {
        			visible=false;
        			fireDelay=1;
                	FXEntityList.add(FXEntity.FX_DROPINBALL, x, y, 0, this);
        		} else {
        			setAnimation(animationStart);
        			aiState=aiIdle;
        		}
        		
        		// Energy grows with subtype and difficulty: subType 2 at difficulty 1 gives
        		// 3*3*4+16 = 52.
        		energy=(subType+1)*3*4;
    			energy+=World.difficultyMode*16;
        		
    			aiCountdown=0;
        		}break;

        	case m_PORTAL:
        		y+=4;
        		hasShadow=false;
        		dangerLevel=100;
        		energy=1000;
        		break;

        	case m_AVATAR:
        		aiCountdown=32;
        		// The subtype picks one 16-pixel row of the avatar strip, so subType 2 draws from
        		// y 176.
        		baseYOffset=yOffset=subType*16+144;
        		break;

        	// Sprite 0 is the spark that crawls sideways and sprite 1 the one that climbs; both
        	// stay hidden (alpha 0) until handleOurElectricity lights one. fireDelay counts down
        	// to the next pickup spawn, and altAnimDelay counts down to the first spark.
        	case m_ENERGYLIGHT:{
        		hasShadow=false;
        		extraSprites=new Sprite[2];
                extraSprites[0]=new Sprite();
                extraSprites[0].w=6;
                extraSprites[0].h=12;
                extraSprites[0].xOffset=464;
                extraSprites[0].yOffset=96;
                extraSprites[0].alpha=0;
                extraSprites[0].depth=2;
                
                animDelay=getMyRandomValue(32)+16;
                
                extraSprites[1]=new Sprite();
                extraSprites[1].w=15;
                extraSprites[1].h=5;
                extraSprites[1].xOffset=483;
                extraSprites[1].yOffset=96;
                extraSprites[1].alpha=0;
                extraSprites[1].depth=2;

                energy=World.unitSettings[7][1];
                dangerLevel=100;
                fireDelay=getMyRandomValue(64)+64;
                altAnimDelay=getMyRandomValue(132)+16;
        		}break;

        	case m_ELECTRICITY:
        		aiState=aiIdle; 
        		fireDelay=0;
        		break;

        	// The bomb drops in hidden like a beamed-in soldier. Its fuse fireDelay is 6 minus
        	// difficulty, and its energy, which the player must shoot away before the fuse runs
        	// out, is 8 per stage plus 16 per difficulty level.
        	case m_DROPBOMB:{
        		isComboTrigger=true;
        		// bomb drawn below us
        		extraSprites=new Sprite[1];
        		extraSprites[0]=new Sprite();
        		extraSprites[0].xOffset=64;
        		extraSprites[0].yOffset=170;
        		extraSprites[0].w=16;
        		extraSprites[0].h=6;
        		extraSprites[0].renderPass=3;
        		extraSprites[0].x=x;
        		extraSprites[0].y=y+h-8;
        		extraSprites[0].depth=2;
        	
               	x+=8-(w >> 1);
               	y=iy+12-h;
               	targetY=y;
               	visible=false;
               	fireDelay=3-World.difficultyMode+3;
               	FXEntityList.add(FXEntity.FX_DROPINBALL, x, y, 0, this);
               	aiState=aiBeamin;
               	energy=8*World.gameCurrentStage + (World.difficultyMode*16);
                }break;

        	case m_RECRUITSOLDIER:{
        		setSoldierType(subType);
        		jumpY=0;
        		jumpYSpeed=0;
        		energy=4*4;
        		}break;

        	case m_POWERCORE:{
        		hasShadow=false;
        		energy=0;
        		dangerLevel=0;
        	}break;

        	// Example for stage 2: six body parts, 80 energy per part, maxEnergy 80*6+16 = 496,
        	// and trail arrays of (6+1)*16 = 112 slots.
        	case m_SNAKEALIEN:{
        		myDirection=-1;
        		oldDirection=-1;
        		aiState=aiIdle;
        		// fireDelay holds the number of body parts
        		fireDelay=World.gameCurrentStage+4;
        		extraSprites=new Sprite[fireDelay];
        		for (int ac=0; ac<extraSprites.length; ac++) {
        			extraSprites[ac]=new Sprite();
        			// Each part starts as a copy of the head's sprite state and then gets the
        			// body-part frame.
        			extraSprites[ac].clone(this);
        			extraSprites[ac].xOffset=640;
        			extraSprites[ac].yOffset=112;
        			extraSprites[ac].w=16;
        			extraSprites[ac].h=16;
        		}
        		energy=World.gameCurrentStage*8+64;
        		maxEnergy=energy*fireDelay+World.gameCurrentStage*8;
        		energy=maxEnergy;
        		snakeCoordsX=new int[(fireDelay+1)*16];
        		snakeCoordsY=new int[(fireDelay+1)*16];
        		for (int ac=0; ac<snakeCoordsX.length; ac++) {
        			snakeCoordsX[ac]=-1;
        			snakeCoordsY[ac]=-1;
        		}
        		}break;

        	// A roll below 25 turns the block into the taller lit variant, re-anchored to the tile
        	// bottom for its new height.
        	case m_SOLIDBLOCK:{
        		hasShadow=false;
        		energy=0;
        		dangerLevel=0;
        		subType=0;
        		if (getMyRandomValue(100)<25) {
        			subType=1;
        			xOffset=392;
        			yOffset=176;
            		w=20;
            		h=30;
            		y=iy+12-h;
        		}
        		}break;

        	case m_FLARE:
        		// Starting angle is a random multiple of 24 degrees.
        		rotate=(getMyRandomValue(8)*24);
        		renderPass=1;
        		hasShadow=false;
        		break;

        	// myDirection is the fling direction here. 3 throws right and 1 throws left at
        	// (roll+2)<<3 sixteenths, so a roll of 1 gives 1.5 pixels a frame; the others go to a
        	// random side. Vertically, 2 throws up, 0 throws down and the others go up by a random
        	// amount. ySpeed is also kept in ySpeedAdd as the first rebound speed, and targetY,
        	// within 10 pixels of the spawn, is the floor line it bounces on.
        	case m_COIN:{
        		myDirection=getMyRandomValue(4);
        		targetY=y+getMyRandomValue(20)-10;
        		if (myDirection==3) {
        			xSpeed=(getMyRandomValue(4)+2)<<3;
        		} else {
        			if (myDirection==1) {
        				xSpeed=-((getMyRandomValue(4)+2)<<3);
        			} else {
        				xSpeed=getMyRandomValue(6)+3;
        				xSpeed=(xSpeed<<3);
        				if (getMyRandomValue(100)<50) {
        					xSpeed=-xSpeed;
        				}
        			}
        		}
        		if (myDirection==2) {
        			ySpeed=-((getMyRandomValue(4)+2)<<3);
        		} else {
        			if (myDirection==0) {
        				ySpeed=((getMyRandomValue(4)+2)<<3);
        			} else {
            			ySpeed=-(getMyRandomValue(8)<<3);
        			}
        		}
        		ySpeedAdd=ySpeed;
        		aiCountdown=1;
        		}break;

        	// Scale is (roll+5)/10, so a roll of 3 gives 0.8; energy is 4 per stage plus 4.
        	case m_INFECTION:{
        		aiState=aiIdle;
        		aiCountdown=32;
        		animDelay=4;
        		energy=(4*World.gameCurrentStage)+4;
        		if (getMyRandomValue(100)<50) {
        			flipX=true;
        		}
        		size=(float)((getMyRandomValue(6)+5))/((float)10);
        		spriteSet=0;
        		hasShadow=false;
        		}break;

        	// Broken-floor debris goes on the side it faces: offset 0 when mirrored and 16
        	// otherwise, matching the edge tile preLevelPass marks.
        	case m_TENTACLESCIENTIST:{
        		if (getMyRandomValue(100)<50) {
        			flipX=true;
        		}
        		if (flipX==true) {
        			setupBrokenFloor(0);
        		} else {
        			setupBrokenFloor(16);
        		}
        		energy=4*4;
    			energy+=World.difficultyMode*16;
        		fireRange=2;
        		Audio.playSoundPitched(Audio.FX_TENTACLE);
        	}break;

        	// aiCountdown is the pickup's lifetime in frames, and a negative subType asks for a
        	// weighted random kind. ySpeed -32 is the first hop and ySpeedAdd -24 is the speed of
        	// the first rebound.
        	case m_PICKUP:{
        		aiCountdown=1024;
        		
        		if (subType<0) {
        			subType=getRandomPickup();
        		}
        		xOffset=pickupproperties[subType][0];
        		yOffset=pickupproperties[subType][1];
        		w=pickupproperties[subType][2];
        		h=pickupproperties[subType][3];
        		
        		ySpeed=-32;
        		ySpeedAdd=-24;
        		
        		setupShine();
        		}break; 

        	// Built like the snake alien, with its own body frame row and a fixed 512 energy, but
        	// fireDelay is the part count only until the arrays are sized.
        	case m_TRANSPORT:{
        		myDirection=-1;
        		oldDirection=-1;
        		aiState=aiIdle;
        		fireDelay=World.gameCurrentStage+4;
        		extraSprites=new Sprite[fireDelay];
        		for (int ac=0; ac<extraSprites.length; ac++) {
        			extraSprites[ac]=new Sprite();
        			extraSprites[ac].clone(this);
        			extraSprites[ac].xOffset=640;
        			extraSprites[ac].yOffset=128;
        			extraSprites[ac].w=16;
        			extraSprites[ac].h=16;
        		}
        		dangerLevel=100;
        		energy=512;
        		maxEnergy=energy;
        		snakeCoordsX=new int[(fireDelay+1)*16];
        		snakeCoordsY=new int[(fireDelay+1)*16];
        		for (int ac=0; ac<snakeCoordsX.length; ac++) {
        			snakeCoordsX[ac]=-1;
        			snakeCoordsY[ac]=-1;
        		}
        		// from here on fireDelay is the spawn delay
        		fireDelay=getMyRandomValue(64)+32;
        		}break;

        	// Sprites 0 and 1 are the same two sparks as the energy light's, 2 is the floor socket
        	// and 3 is the battery drawn in it. altAnimDelay -1 keeps the sparks off until a
        	// battery arrives.
        	case m_BOSSTENTACLE:{
        		hasShadow=false;
        		extraSprites=new Sprite[4];
                extraSprites[0]=new Sprite();
                extraSprites[0].w=6;
                extraSprites[0].h=12;
                extraSprites[0].xOffset=464;
                extraSprites[0].yOffset=96;
                extraSprites[0].alpha=0;
                extraSprites[0].depth=2;
                
                animDelay=getMyRandomValue(32)+16;
                
                extraSprites[1]=new Sprite();
                extraSprites[1].w=15;
                extraSprites[1].h=5;
                extraSprites[1].xOffset=483;
                extraSprites[1].yOffset=96;
                extraSprites[1].alpha=0;
                extraSprites[1].depth=2;
                
                // battery socket on the floor
                extraSprites[2]=new Sprite();
                extraSprites[2].w=18;
                extraSprites[2].h=10;
                extraSprites[2].xOffset=368;
                extraSprites[2].yOffset=197;
                extraSprites[2].renderPass=0;
                // The socket snaps to the tile grid under the middle of the boss: with x=100 and
                // w=40 its x is ((100+20)>>4)<<4 = 112, and with y+h=200 its y is ((200>>4)+1)<<4
                // = 208, one tile below.
                extraSprites[2].x=((x+(w>>1))>>4)<<4;
                extraSprites[2].y=(((y+h)>>4)+1)<<4;
                
                // battery shown in the socket
                extraSprites[3]=new Sprite();
                extraSprites[3].xOffset=pickupproperties[pBATTERY][0];
                extraSprites[3].yOffset=pickupproperties[pBATTERY][1];
                extraSprites[3].w=pickupproperties[pBATTERY][2];
                extraSprites[3].h=pickupproperties[pBATTERY][3];
                extraSprites[3].renderPass=1;
                extraSprites[3].x=extraSprites[2].x+5;
                extraSprites[3].y=extraSprites[2].y-5;
                extraSprites[3].depth=3;
                
                // A roll below 50 mirrors the tentacle; otherwise it shifts 8 pixels left.
                if (getMyRandomValue(100)<50) {
                	flipX=true;
                } else {
                	x=x-8;
                }
                y=y+4;
                energy=64;
        		altAnimDelay=-1;
        		}break;

        	// aiCountdown 32 is a short wait before the blob starts checking for remaining
        	// tentacles.
        	case m_BOSSBLOB:{
        		hasShadow=false;
        		if (getMyRandomValue(100)<50) {
                	flipX=true;
                }
        		aiCountdown=32;
        		energy=64*4;
        		}break;
        		
        	// Subtype 3 mirrors the sprite.
        	case m_SIDEPILAR:
        	case m_SIDELIGHT:{
        		if (subType==3) {
        			flipX=true;
        		}
        		hasShadow=false;
        		depth=16;
        		}break;
        }
        // floatX and floatY hold the position in sixteenths of a pixel; movement code adds speeds
        // to them and shifts back by 4. So x=40 becomes 640, and a speed of 16 is one pixel per
        // frame.
        targetAlpha=alpha;
        floatY=y<<4;
        floatX=x<<4;
        startY=targetY=y;
        startX=targetX=x;
        // Only types whose case left maxEnergy at -1 take their starting energy as the maximum.
        if (maxEnergy<0) {
        	maxEnergy=energy;
        }
        // The final frame becomes the animation base, so cases that picked a different frame above
        // animate from it.
        baseXOffset=xOffset;
        baseYOffset=yOffset;
    }
   	
   	/**
   	 * Marks in World the tiles this object stands on, writing tile value 1 or 3 depending on type;
   	 * for some types die or update later writes 0 back. The default tile is under the horizontal
   	 * middle, 2 pixels above the bottom edge, while wide objects cover a block starting from their
   	 * left edge.
   	 */
   	@Override
   	public final void preLevelPass(EntitySprite it, World world) {
   		if (died) {return;}

   		tileX=((x+(w>>1))>>4);
   		tileY=((y+h-2)>>4);
   		
   		switch (myType) {
   			case m_ALIENUNIT:
   			case m_INFECTION:
   				World.putTile(tileX,tileY,1);
   				break;

 			// The portal covers a block six tiles wide and two high; the power core and blob below
 			// cover three by two.
 			case m_PORTAL:
 				tileX=x>>4;
				for (int ax=tileX; ax<tileX+6; ax++) {
					World.putTile(ax, tileY, 3);
					World.putTile(ax, tileY-1, 3);
				}
 				break;

   			case m_ENERGYLIGHT:
   				tileX=x>>4;
   				World.putTile(tileX,tileY,3);
   				World.putTile(tileX+1,tileY,3);
   				break;

   			case m_ELECTRICITY:
   				World.putTile(tileX,tileY,3);
   				break;

   			// The recruit clears the danger mark on its tile and announces itself with a whistle
   			// bubble, a sound and a floor marker.
   			case m_RECRUITSOLDIER: 
   				World.setDangerTile(tileX,tileY,0);
               	FXEntityList.add(FXEntity.FX_WHISTLEBUBBLE, x+1, y-8, 0, this);
               	Audio.playSoundPitched(Audio.FX_WHISTLE);
                FXEntityList.add(FXEntity.FX_FLOORMARKERRECRUIT, x, y, 0, this);
                break;

            // 544 is the first frame of the rise-from-floor sequence that update's idle state
            // steps through.
            case m_SNAKEALIEN: {
            	xOffset=544;
            	animDelay=4;
            	break;
            	}
            	
            case m_SOLIDBLOCK: {
            	World.putTile(tileX,tileY,3);
            	break;
            	}

   			// The scientist's tile is at its left edge when mirrored and at its right edge
   			// otherwise; update and its death use the same rule to clear it.
   			case m_TENTACLESCIENTIST:
   				if (flipX) {
   					tileX=(x+1)>>4;
   				} else {
   					tileX=(x+w-2)>>4;
   				}
				World.putTile(tileX,tileY,1);
   				break;

   			case m_BOSSTENTACLE: {
   					// Picks one of three frame columns at random, then marks its tile and the
   					// neighbour on its facing side, which die clears the same way.
   					xOffset+=getMyRandomValue(3)*w;
   					World.putTile(tileX,tileY,3);
   					
   					if (flipX) {
   						World.putTile(tileX-1,tileY,3);
   					} else {
   						World.putTile(tileX+1,tileY,3);
   					}
   					break;
   			}

   			case m_POWERCORE:
   			case m_BOSSBLOB: {
   					tileX=x>>4;
   					
   					for (int ax=tileX; ax<tileX+3; ax++) {
   						World.putTile(ax, tileY, 3);
   						World.putTile(ax, tileY-1, 3);
   					}
   					break;
   			}
   		}
   	}

   	/**
   	 * The base update runs first, then the tile under the object is recomputed. Objects off screen
   	 * stop there, so they neither act nor cast a shadow. Branches that return early also skip the
   	 * shadow and the isFirstFrame reset at the end.
   	 */
   	@Override
   	public final void update(miniunit myPlayer, World world) {
   		super.update(myPlayer, world);
   		hasReflection=true;
   		
   		tileX=((x+(w>>1))>>4);
   		tileY=((y+(h-2))>>4);
   		if (!onScreen) {
   			return;
   		}
   		
   		// A hit shows the frame row just below the normal one (baseYOffset+h) for hitCountdown
   		// frames; the snake uses its own column change instead.
   		if (hitCountdown>0) {
   			if (myType != m_SNAKEALIEN) {
   				yOffset=baseYOffset+h;
   			}
   			hitCountdown--;
   			if (hitCountdown==0) {
   				yOffset=baseYOffset;
   			}
   		}
   		
   		// Among the living combo triggers on screen, the one with the lowest UID ends up as
   		// firstTargetUID; with UIDs 7 and 4 alive, that is 4. die raises the combo only when that
   		// one dies.
   		if (isComboTrigger) {
   			if (World.firstTargetUID<0 || UID<World.firstTargetUID) {
   				if (aiState<aiKilled) {
   					World.firstTargetUID=UID;
   				}
   			}
   		}

       	switch (myType) {
       		case m_ALIENUNIT: {
   				Light.addLight(x+(w>>1),y+h,32f, 5, 0f, .4f,.1f,.6f, .8f,false, false);

   				switch (aiState) {
   					// On the first idle frame (aiCountdown 0) it plays the debris sound once, then
   					// throws debris every fourth frame until the start animation ends and it
   					// switches to breathing.
   					case aiIdle: {
   						if (aiCountdown==0) {
   							Audio.playSoundPitched(Audio.FX_DEBRISSTONES);
   							aiCountdown=1;
   						}
   						animateMe();
   						if (World.worldAge%4==0) {
   							FXEntityList.add(FXEntity.FX_DEBRIS, x+getMyRandomValue(w)-4, y+getMyRandomValue(h)-4, 0, this);
   						}
   						if (animationDone) {
   							setAnimation(animationBreath);
   							aiState=aiDefault;
   							Audio.playSoundPitched(Audio.FX_BOTAPPEAR);
   						}
   						break;
   					}

   					case aiDefault: {
   						// Damage taken this frame: it stays 32 if the tile under the unit is a
   						// danger tile, and otherwise becomes only what the player deals.
   						int damage=32;
   						animateMe();
   						switch (myDirection) {
   							case 1:
   								flipX=false;
   								break;
   							case 3:
   								flipX=true;
   								break;
   						}

   						int hitPower;
   						if (weInPlayerReach(myPlayer,0)) {
   							FXEntityList.add(FXEntity.FX_BLOODSPAT, x+(w>>1), y+getMyRandomValue(h), 0, this);
   							// The player's shot power is firePower/8+4, so firePower 40 deals 9.
   							// triggerShoot is called every fourth frame, or at once when this hit
   							// exceeds the unit's energy.
   							hitPower=(myPlayer.firePower>>3)+4;
   							if (World.worldAge%4==0 || hitPower>energy) {
   								myPlayer.triggerShoot(this);
   							}
   						} else {
   							hitPower=0;
   						}
   						// standing on a danger tile hurts more than being shot
   						if (World.getDangerTile(tileX, tileY)<=0) {
   							damage=hitPower;
   						}

   						// Within fireRange tiles and lined up, the unit shoots: the player loses
   						// firePower every frame, while the visible bullet and sound come only
   						// every eighth frame.
   						if (comingAtUs(myPlayer,fireRange)) {
   							setAnimation(animationAttack);
   							myPlayer.decreaseEnergy(firePower);
   							if (World.worldAge%8==0 && energy>1) {
   								FXEntityList.add(FXEntity.FX_BULLETPARTICLE, x+(w>>1), y+(h>>1), 101, myPlayer);
   								Audio.playSoundPitched(Audio.FX_ALIENSHOOT01+getMyRandomValue(2));
   								if (myPlayer.energy<4) {
   									World.doTakingFire=true;
   								}
   							}
   						} else if (comingAtUs(myPlayer,fireRange+3)) {
   							if (myPlayer.x+8<x) {
   								myDirection=3;
   							} else {
   								myDirection=1;
   							}
   							if (myPlayer.tileX==tileX) {
   								if (myPlayer.y<y) {
   									myDirection=0;
   								} else if (myPlayer.y>y) {
   									myDirection=2;
   								}
   							}
   							FXEntityList.add(FXEntity.FX_BLOODSPAT, x+(w>>1), y+getMyRandomValue(h), 0, this);
   							if (World.worldAge%16==0 && energy>1) {
   								FXEntityList.add(FXEntity.FX_BULLETPARTICLE, x+(w>>1), y+(h>>1), 101, myPlayer);
   								Audio.playSoundPitched(Audio.FX_ALIENSHOOT01+getMyRandomValue(2));
   								if (myPlayer.energy<4) {
   									World.doTakingFire=true;
   								}
   							}
   							if (World.worldAge%8==0) {
   								myPlayer.triggerShoot(this);
   							}
   						} else {
   							// With nothing to fight, it looks for the nearest object of interest
   							// and holds it in myOwnerEntity. In gameMode 2, finding nothing at all
   							// ends the game.
   							if (energy>1 && (myOwnerEntity==null || myOwnerEntity.died || myOwnerEntity.energy<=0)) {
   								MonsterEntityList.findNearestObjectOfInterest(this, 96);
   								if (myOwnerEntity==null && World.gameMode==2 && !MonsterEntityList.hasObjectOfInterest(this)) {
   									World.doGameOver=true;
   								}
   								setAnimation(animationBreath);
   							}
   							if (myOwnerEntity!=null) {
   								// A unit worn down to energy 1 drops its target; the avatar and
   								// recruit soldier leave attackers at 1 instead of killing them, so
   								// such a unit stops attacking its target.
   								if (energy==1) {
   									myOwnerEntity=null;
   								} else {
   									if (myOwnerEntity.x+8<x) {
   										myDirection=3;
   									} else {
   										myDirection=1;
   									}
   									if (myOwnerEntity.tileX==tileX) {
   										if (myOwnerEntity.y<y) {
   											myDirection=0;
   										} else if (myOwnerEntity.y>y) {
   											myDirection=2;
   										}
   									}
   									// It shoots its target every 48 frames for firePower.
   									if (World.worldAge%48==0) {
   										FXEntityList.add(FXEntity.FX_BULLETPARTICLE, x+(w>>1), y+(h>>1), 101, myOwnerEntity);
   										myOwnerEntity.hitMe(this, firePower);
   										Audio.playSoundPitched(Audio.FX_ALIENSHOOT01+getMyRandomValue(2));
   									}
   								}
   							}
   						}
   						// Damage goes through hitMe every frame, zero included; hitMe ignores it
   						// once energy is gone.
   						hitMe(null, damage);
   						// Units at 3 energy or less show dizzy stars every 24 frames instead of an
   						// energy bar.
   						if (energy>3) {
   							World.addEnergyBar(maxEnergy, energy, x, y, this);
   						} else if (World.worldAge%24==0) {
   							FXEntityList.add(FXEntity.FX_DIZZYSTARS, x+(w>>1)-8, y-8, 0, null);
   						}
   						break;
   					}

   					case aiBeamin: {
   						if (fireDelay<=0) {
   							for (int f=3; f>=0; f--) {
   								FXEntityList.add(FXEntity.FX_DEBRIS, x+getMyRandomValue(w)-4, y+getMyRandomValue(h)-4, 0, this);
   							}
   							Audio.playSoundPitched(Audio.FX_DEBRISSTONES);
   							visible=true;
   							setAnimation(animationBreath);
   							aiState=aiDefault;
   						}
   						break;
   					}

   					// Knockback flight set up by hitMe, with speeds in sixteenths of a pixel.
   					// Gravity adds 8 up to 24, and the spin follows xSpeed/4, wrapped into 0..359.
   					// The unit lands once it reaches targetY while falling at 16 or more, then
   					// lingers 32 frames.
   					case aiKilled: {
   						floatY+=ySpeed;
   						y=floatY>>4;
   						floatX+=xSpeed;
   						x=floatX>>4;
   						rotate+=xSpeed>>2;
   						if (rotate>359) {
   							rotate-=360;
   						}
   						if (rotate<0) {
   							rotate+=360;
   						}
   						if (ySpeed<24) {
   							ySpeed+=8;
   						}
   						if (y>=targetY && ySpeed>=16) {
   							ySpeed=0;
   							xSpeed=0;
   							y=targetY;
   							nextFrame();
   							aiState=aiWaitForPlayerToLeave;
   							aiCountdown=32;
   						}
   						break;
   					}

   					case aiWaitForPlayerToLeave: {
   						if (aiCountdown>0) {
   							aiCountdown--;
   						} else {
   							died=true;
   						}
   						break;
   					}
   				}
   				// Debris sprites exist only when setupBrokenFloor ran, so these checks skip units
   				// without them.
   				if (aiState<aiKilled && extraSprites!=null && extraSprites[0]!=null) {
   					doBrokenFloor();
   				}
       			break;
       		}

       		// The portal's lights sit at fixed offsets inside its 100×100 frame;
       		// checkAlphaBlocking fades it while the player is behind it.
       		case m_PORTAL:
       			Light.addLight(x+37,y+92,48f, 5, 0f, .9f,.5f,.1f, .4f,false, false);
       			Light.addLight(x+59,y+92,48f, 5, 0f, .9f,.5f,.1f, .4f,false, false);
       			Light.addLight(x+37,y+88,32f, 10, 0f, 1f,.9f,.6f, 1f,false, false);
       			Light.addLight(x+59,y+88,32f, 10, 0f, 1f,.9f,.6f, 1f,false, false);
       			Light.addLight(x+44,y+92,128f, 8, 180f, .1f,.3f,1f, 1f,false, false);
       			Light.addLight(x+44,y+92,96f, 8, 180f, .1f,.3f,1f, .4f,false, true);
       			Light.addLight(x+25,y+6,16f, 5, 0f, 1f,.8f,.3f, .4f,false, false);
       			Light.addLight(x+70,y+6,16f, 5, 0f, 1f,.8f,.3f, .4f,false, false);
       			checkAlphaBlocking();
       			World.addEnergyBar(maxEnergy, energy, x, y, this);
       			break;

       		// Unless it is getting up, the avatar fidgets: every 24 or more frames it picks one of
       		// three frame columns and, on a roll below 40, flips.
       		case m_AVATAR: {
       			if (aiState!=aiGetUp) {
       				if (aiCountdown>0) {
       					aiCountdown--;
       				} else {
       					aiCountdown=getMyRandomValue(48)+24;
       					xOffset=baseXOffset+getMyRandomValue(3)*w;
       					if (getMyRandomValue(100)<40) {
       						flipX^=true;
       					}
       				}
       			}
       			// An avatar tied to an owner dies when that owner dies or runs out of energy.
       			if (myOwnerEntity!=null && (myOwnerEntity.died || myOwnerEntity.energy==0)) {
       				died=true;
       				for (int f=0; f<4; f++) {
       					FXEntityList.add(FXEntity.FX_BLOODSPAT, x, y, 0, this);
       				}
       				FXEntityList.add(FXEntity.FX_SKULLS, x, y, 0, this);
       				Audio.playSoundPitched(Audio.FX_PAIN01+getMyRandomValue(3));
       				myOwnerEntity=null;
       			}

       			switch (aiState) {
       				case aiIdle: {
       					// Energy 100 is what the get-up sequence sets when it finishes, so only a
       					// standing scientist is collected by walking onto its tile, which adds one
       					// to the army and clears its tile.
       					World.hasLostScientist=true;
       					if (energy==100 && myPlayer.tileX==tileX && myPlayer.tileY==tileY) {
       						World.myArmyTargetLength++;
       						World.armySize++;
       						World.addDocToArmy=true;
       						World.putTile(tileX, tileY, 0);
       						World.addScore((unitType+1)*10, this);
       						Audio.playSoundPitched(Audio.FX_DOCOK);
       						died=true;
       					}
       					break;
       				}

       				// While its owner is taking hits from a known attacker, the avatar faces that
       				// attacker, fires a particle every fourth frame and deals firePower, or leaves
       				// the attacker at energy 1 rather than killing it.
       				case aiActive: {
       					if (myOwnerEntity!=null && myOwnerEntity.hitCountdown>0 && myOwnerEntity.lastCollidedWith!=null) {
       						xOffset=baseXOffset+16;
       						aiCountdown=48;
       						if (myOwnerEntity.lastCollidedWith.x+8<x) {
       							myDirection=3;
       							flipX=false;
       						} else {
       							myDirection=1;
       							flipX=true;
       						}
       						if (myOwnerEntity.lastCollidedWith.tileX==tileX) {
       							if (myOwnerEntity.lastCollidedWith.y<y) {
       								myDirection=0;
       							} else if (myOwnerEntity.lastCollidedWith.y>y) {
       								myDirection=2;
       							}
       						}
       						if (World.worldAge%4==0) {
       							FXEntityList.add(FXEntity.FX_BULLETPARTICLE, x+(w>>1), y+(h>>1), World.unitSettings[7][2], myOwnerEntity.lastCollidedWith);
       						}
       						if (myOwnerEntity.lastCollidedWith.energy>firePower) {
       							myOwnerEntity.lastCollidedWith.hitMe(this, firePower);
       						} else {
       							myOwnerEntity.lastCollidedWith.energy=1;
       						}
       						if (myOwnerEntity.energy%8==0) {
       							Audio.playSoundPitched(Audio.FX_RECRUIT02);
       						}
       					}
       					break;
       				}

       				// The thrown-out scientist bounces before standing up, with speeds in
       				// sixteenths of a pixel. xSpeed decays by 2 toward zero, gravity adds 4 up to
       				// 32, and each landing on targetY rebounds at ySpeedAdd, which then halves.
       				// Launched at -32 with ySpeedAdd -32, it rebounds at -32, -16, -8 and -4, then
       				// ySpeedAdd reaches -2 and becomes 0.
       				case aiGetUp: {
       					if (ySpeedAdd==0) {
       						// Once bouncing ends, animDelay (48 from the spawn) runs out and the
       						// frame steps every five frames. The sixth step passes base+5w and
       						// turns it into the standing scientist with energy 100.
       						if (animDelay>0) {
       							animDelay--;
       						} else {
       							xOffset+=w;
       							animDelay=4;
       							if (xOffset>baseXOffset+w*5) {
       								baseXOffset=0;
       								xOffset=0;
       								baseYOffset=144;
       								yOffset=144;
       								aiState=aiIdle;
       								energy=100;
       								return;
       							}
       						}
       					}
       					floatX+=xSpeed;
       					x=floatX>>4;
       					if (xSpeed<0) {
       						xSpeed+=2;
       						if (xSpeed>=0) {
       							xSpeed=0;
       						}
       					} else if (xSpeed>0) {
       						xSpeed-=2;
       						if (xSpeed<=0) {
       							xSpeed=0;
       						}
       					}
       					floatY+=ySpeed;
       					if (ySpeed<32) {
       						ySpeed+=4;
       					}
       					if (ySpeedAdd!=0) {
       						if (ySpeed<0) {
       							xOffset=baseXOffset+w;
       						} else if (ySpeed>0) {
       							xOffset=baseXOffset;
       						}
       						y=floatY>>4;
       						if (y>=targetY) {
       							y=targetY;
       							xOffset=baseXOffset+16;
       							floatY=y<<4;
       							ySpeed=ySpeedAdd;
       							ySpeedAdd>>=1;
       							if (ySpeedAdd>=-2) {
       								ySpeedAdd=0;
       							}
       						}
       					}
       					break;
       				}
       			}
       			break;
       		}

        	// A danger value of 2 on either of its two tiles, which the drop bomb writes when it
        	// goes off, costs the light 8 energy per frame.
        	case m_ENERGYLIGHT:
        		if (World.getDangerTile(tileX, tileY)==2 || World.getDangerTile(tileX+1, tileY)==2) {
        			hitMe(null, 8);
        		}
        		// Below 32 energy, a danger sign pops up every 80 frames.
        		if (World.worldAge%80==0 && energy<32 && energy>0) {
        			FXEntityList.add(FXEntity.FX_DANGERSIGN, x+(w>>1)-6, y-14, 0, this);
        		}
        		if (energy>0) {
        			Light.addLight(x+10,y+14,24f, 5, 0f, .9f,.5f,.1f, .4f,false, false);
        			Light.addLight(x+5,y+11,16f, 5, 0f, 0f,.1f,.8f, 1f,false, true);
        			Light.addLight(x+16,y+24,256f, 5, 0f, .1f,.3f,1f, .9f,false, false);
        			// While powered, it drops pickups of kind 1 around itself whenever fireDelay
        			// runs out, then waits unitSettings[7][6] plus a random delay.
        			if (fireDelay>0) {
        				fireDelay--;
        			} else {
        				spawnPickupAroundUs(1);
        				fireDelay=World.unitSettings[7][6]+getMyRandomValue(128);
        			}
        			handleOurElectricity();
        		}
        		checkAlphaBlocking();
        		World.addEnergyBar(maxEnergy, energy, x, y, this);
        		break;

        	case m_LIGHT:
        		Light.addLight(x+4,y+9,16f, 5, 0f, .9f,.5f,.1f, 1f,false, true);
        		Light.addLight(x+4,y+9,64f, 5, 0f, 0f,.1f,.8f, 1f,false, false);
        		break;
        		
        	case m_ELECTRICITY: {
        		// fireDelay cycles 4, 3, 2, 1, 0, so the beam effects are emitted once every five
        		// frames (on 3), while the danger marks are rewritten every frame.
        		if (aiState==aiIdle) {
        			if (fireDelay>0) {
        				fireDelay--;
        			} else {
        				fireDelay=4;
        			}
        			// subType is the direction the beam runs until it hits a solid tile
        			switch (subType) {
        				case 0: {
        					int ty;
        					// Each loop walks tile by tile until the first solid tile, marking
        					// every open tile as danger 1, and the end cap is drawn from the tile
        					// where it stopped. A negative subType matches no case and makes no
        					// beam, though the pulses below use its magnitude.
        					for (ty=tileY-1; !World.isSolidTile(tileX, ty); ty--) {
        						World.setDangerTile(tileX, ty, 1);
        						if (fireDelay==3) {
        							FXEntityList.add(FXEntity.FX_ELECTRICITY, x+2, ty<<4, subType, null);
        						}
        					}
        					if (fireDelay==3) {
        						FXEntityList.add(FXEntity.FX_ELECTRICITY, x+2, (ty<<4)+8, subType, null);
        					}
        					break;
        				}
        				case 1: {
        					int tx;
        					for (tx=tileX+1; !World.isSolidTile(tx, tileY); tx++) {
        						World.setDangerTile(tx, tileY, 1);
        						if (fireDelay==3) {
        							FXEntityList.add(FXEntity.FX_ELECTRICITY, tx<<4, y-4, subType, null);
        						}
        					}
        					if (fireDelay==3) {
        						FXEntityList.add(FXEntity.FX_ELECTRICITY, (tx<<4)-8, y-4, subType, null);
        					}
        					break;
        				}
        				case 2: {
        					int ty;
        					for (ty=tileY+1; !World.isSolidTile(tileX, ty); ty++) {
        						World.setDangerTile(tileX, ty, 1);
        						if (fireDelay==3) {
        							FXEntityList.add(FXEntity.FX_ELECTRICITY, x+2, (ty<<4)-11, subType, null);
        						}
        					}
        					if (fireDelay==3) {
        						FXEntityList.add(FXEntity.FX_ELECTRICITY, x+2, (ty<<4)-11, subType, null);
        					}
        					break;
        				}
        				case 3: {
        					int tx;
        					for (tx=tileX-1; !World.isSolidTile(tx, tileY); tx--) {
        						World.setDangerTile(tx, tileY, 1);
        						if (fireDelay==3) {
        							FXEntityList.add(FXEntity.FX_ELECTRICITY, (tx<<4)+8, y-4, subType, null);
        						}
        					}
        					if (fireDelay==3) {
        						FXEntityList.add(FXEntity.FX_ELECTRICITY, (tx<<4)+16, y-4, subType, null);
        					}
        					break;
        				}
        			}
        		}
        		// Pulses come every 8 frames and dust every 6, both passed the beam direction as a
        		// positive number.
        		if (World.worldAge%8==0) {
        			if (subType<0) {
        				FXEntityList.add(FXEntity.FX_ELECTRICPULSE, x+getMyRandomValue(4), y+getMyRandomValue(4)-4, -subType, null);
        			} else {
        				FXEntityList.add(FXEntity.FX_ELECTRICPULSE, x+getMyRandomValue(4), y+getMyRandomValue(4)-4, subType, null);
        			}
        		}
        		if (World.worldAge%6==0) {
        			if (subType<0) {
        				FXEntityList.add(FXEntity.FX_ELECTRICDUST, x+getMyRandomValue(4), y+getMyRandomValue(8)-4, -subType, null);
        			} else {
        				FXEntityList.add(FXEntity.FX_ELECTRICDUST, x+getMyRandomValue(4), y+getMyRandomValue(8)-4, subType, null);
        			}
        		}
				Light.addLight(x+4,y+6,64f, 5, 0f, 0f,.1f,.7f, 1f,false, false);
				Light.addLight(x+4,y+6,8f, 11, 0f, 0f,.7f,1f, 1f,false, true);
        		break;
        	}

        	case m_DROPBOMB: {
        		// targetX is used as the blast radius in tiles
        		targetX=1;
        		// Example: gameMode 3, stage 9 and difficulty 1 give 2+1+1 = 4, a 9×9 tile square.
        		if (World.gameMode==3) {
        			targetX=2;
        		}
        		targetX+=World.gameCurrentStage>>3;
        		targetX+=World.difficultyMode;

        		switch (aiState) {
        			// While waiting to arm, it keeps the fuse at 6 minus difficulty and shows it
        			// as a message; after animDelay frames it switches to the armed frame.
        			case aiIdle: {
        				fireDelay=3-World.difficultyMode+3;
        				if (animDelay>0) {
        					animDelay--;
        				} else {
        					xOffset=baseXOffset+w;
        					aiState=aiDefault;
        					aiCountdown=64;
        				}
        				World.addMessage(2, fireDelay, this, true);
        				break;
        			}

        			case aiDefault: {
        				Light.addLight(x+8,y+10,32f, 5, 0f, 1f,.8f,.05f, 1f,false, false);
        				int hitPower;
        				// Shots land at the player's full firePower, unlike the alien units'
        				// firePower/8+4.
        				if (weInPlayerReach(myPlayer,0) && !World.doLevelDone) {
        					hitPower=myPlayer.firePower;
        					FXEntityList.add(FXEntity.FX_DEBRIS, x+(w>>1), y+getMyRandomValue(h), 0, this);
        					if (World.worldAge%4==0 || hitPower>energy) {
        						myPlayer.triggerShoot(this);
        					}
        				} else {
        					hitPower=0;
        				}
        				if (comingAtUs(myPlayer,3)) {
        					FXEntityList.add(FXEntity.FX_DEBRIS, x+(w>>1), y+getMyRandomValue(h), 0, this);
        					if (World.worldAge%8==0) {
        						myPlayer.triggerShoot(this);
        					}
        				}
        				energy-=hitPower;
        				// Shot down before the fuse ends, the bomb blows up without marking the
        				// blast square as danger 2.
        				if (energy<=0) {
        					energy=0;
        					World.putTile(tileX, tileY, 0);
        					Audio.playSoundPitched(Audio.FX_EXPLODE1);
        					World.addKillScore(10, this);
        					for (int f=0; f<4; f++) {
        						FXEntityList.add(FXEntity.FX_FIREDEBRIS, x+(w>>1), y+getMyRandomValue(h), 0, this);
        					}
        					FXEntityList.add(FXEntity.FX_FLOOREXPLOSION, x+(w>>1)-16, y+getMyRandomValue(h)-24, 0, this);
        					die();
        					died=true;
        				}
        				// Every frame the whole blast square is flagged as floor hazard, and the
        				// bomb's own tile as danger 1.
        				for (int ax=tileX-targetX; ax<=tileX+targetX; ax++) {
        					for (int ay=tileY-targetX; ay<=tileY+targetX; ay++) {
        						World.setFloorHazard(ax, ay, true);
        					}
        				}
        				World.setDangerTile(tileX, tileY, 1);
        				World.addMessage(2, fireDelay, this, true);
        				// One fuse tick lasts 65 frames (aiCountdown 64 down to 0), so at
        				// difficulty 1 the five ticks take 325 frames.
        				if (aiCountdown>0) {
        					aiCountdown--;
        				} else {
        					aiCountdown=64;
        					fireDelay--;
        					if (fireDelay<=0) {
        						// The blast writes danger 2 over the square. die is not called on
        						// this path, so firstTargetUID is released directly to let another
        						// target take its place.
        						for (int ax=tileX-targetX; ax<=tileX+targetX; ax++) {
        							for (int ay=tileY-targetX; ay<=tileY+targetX; ay++) {
        								World.setDangerTile(ax, ay, 2);
        							}
        						}
        						died=true;
        						if (World.firstTargetUID==UID) {
        							World.firstTargetUID=-1;
        						}
        						Audio.playSoundPitched(Audio.FX_EXPLODE1);
        						FXEntityList.add(FXEntity.FX_FLOOREXPLOSION, x+(w>>1)-16, y+getMyRandomValue(h)-24, 0, this);
        						for (int f=0; f<4; f++) {
        							FXEntityList.add(FXEntity.FX_FIREDEBRIS, x+(w>>1), y+getMyRandomValue(h), 0, this);
        						}
        					}
        				}
        				break;
        			}

        			case aiBeamin: {
        				if (fireDelay<=0) {
        					for (int f=3; f>=0; f--) {
        						FXEntityList.add(FXEntity.FX_DEBRIS, x+getMyRandomValue(w)-4, y+getMyRandomValue(h)-4, 0, this);
        					}
        					Audio.playSoundPitched(Audio.FX_DEBRISSTONES);
        					visible=true;
        					aiState=aiIdle;
        					animDelay=32;
        					fireDelay=3;
        				}
        				break;
        			}
        		}
        		// The bomb sprite is placed under the body again each frame.
        		if (aiState<aiKilled && extraSprites!=null && extraSprites[0]!=null) {
        			extraSprites[0].x=x;
        			extraSprites[0].y=y+h-6;
        			SpriteList.addSprite(extraSprites[0]);
        		}
        		break;
        	}
        		
        	case m_RECRUITSOLDIER:{
        		Light.addLight(x+(w>>1),y+h,32f, 5, 0f, 0f,.2f,.6f, .8f,false, false);
        		// After a hit (hitMe sets aiCountdown to 3), the soldier holds its base frame.
        		if (aiCountdown>0) {
        			aiCountdown--;
        			xOffset=baseXOffset;
        			animDelay=16;
        		} else {
        			// Every 8 or more frames it either returns to the base frame or, on a roll
        			// below 16 of 50 while on the ground, starts a hop with the frame 4w along. It
        			// then turns toward the player and picks a frame row by whether the player is
        			// lower (+16) or more than one tile higher (+32).
        			if (animDelay>0) {
        				animDelay--;
        			} else {
        				if (xOffset!=baseXOffset) {
        					xOffset=baseXOffset;
        				} else {
        					if (getMyRandomValue(50)<16 && jumpY==0) {
        						xOffset=baseXOffset+(4*w);
        						jumpYSpeed=-12;
        						World.doRecruitVoice=true;
        					}
        				}
        				animDelay=getMyRandomValue(12)+8;
        				if (myPlayer.tileX>tileX) {
        					flipX=true;
        				} else {
	        				if (myPlayer.tileX<tileX) {
	        					flipX=false;
	        				}
        				}
        				if (myPlayer.tileY>tileY) {
        					yOffset=baseYOffset+16;
        				} else {
	        				if (myPlayer.tileY<tileY-1) {
	        					yOffset=baseYOffset+32;
	        				} else {
		        				yOffset=baseYOffset;
	        				}
        				}
        			}
        		}
        		// The hop: jumpYSpeed -12 is at once raised by gravity to -8, so jumpY runs -8,
        		// -12, -12, -8, 0, and y=(floatY+jumpY)>>4 lifts the soldier one pixel for four
        		// frames.
        		if (jumpYSpeed<32) {
        			jumpYSpeed+=4;
        		}
        		jumpY+=jumpYSpeed;
     			if (jumpY>=0) {
     				jumpY=0;
     			}
     			y=(floatY+jumpY)>>4;
     			
        		World.setDangerTile(tileX, tileY, 0);
      			
      			// With no hit hold running, a soldier whose dangerLevel is 100 fires back once at
      			// whatever last hit it, then forgets it.
      			if (aiCountdown==0 && dangerLevel==100 && lastCollidedWith!=null) {
  					aiCountdown=16;
  					if (lastCollidedWith.x+8<x) {
  						myDirection=3;
  						flipX=false;
  					} else {
  						myDirection=1;
  						flipX=true;
  					}
  					if (lastCollidedWith.tileX==tileX) {
  						if (lastCollidedWith.y<y) {
  							myDirection=0;
  						} else {
  							if (lastCollidedWith.y>y) {
  	  							myDirection=2;
  							}
  						}
  					}
					FXEntityList.add(FXEntity.FX_BULLETPARTICLE, x+(w>>1), y+(h>>1), 0, lastCollidedWith);      
  					if (lastCollidedWith.energy>this.firePower) {
  						lastCollidedWith.hitMe(this,this.firePower);
  					} else {
  						lastCollidedWith.energy=1;
  					}
      				lastCollidedWith=null;
              }
      			
      			// Walking onto the soldier recruits it: the army grows by one and its subtype is
      			// queued as the next unit.
      			if (myPlayer.tileX==tileX && myPlayer.tileY==tileY) {
       				// recruit
       				World.myArmyTargetLength++;
       				World.armySize++;
       				World.myArmyForceNextUnit=subType;
       				World.putTile(tileX, tileY, 0);
       				World.addScore((subType+1)*10, this);
   					if (World.gameMode!=1) {
   						Audio.playSoundPitched(Audio.FX_HOWDY);
   					}
       				died=true;
       			}
        		break;
        	}

        	case m_POWERCORE:
        		Light.addLight(x+20,y+39,52f, 5, 0f, .9f,.5f,.1f, 1f,false, true);
        		Light.addLight(x+11,y+62,32f, 10, 0f, 1f,.9f,.6f, 1f,false, false);
        		Light.addLight(x+21,y+52,128f, 5, 0f, .1f,.3f,1f, .5f,false, false);
        		checkAlphaBlocking();
        		if (World.worldAge%4==0) {
        			FXEntityList.add(FXEntity.FX_PLASMAEXHAUST, x+8+getMyRandomValue(4), y+3+getMyRandomValue(4), 0, this);
        		}
        		break;

        	case m_SNAKEALIEN: {
        		// While moving, the head alternates frames every five frames; a hit overrides this
        		// with the column 32 along.
        		if (aiState>aiIdle && aiState<aiDeactivate) {
        			if (animDelay>0) {
        				animDelay--;
        			} else {
        				if (xOffset==baseXOffset) {
        					xOffset=baseXOffset+w;
        				} else {
        					xOffset=baseXOffset;
        				}
        				animDelay=4;
        			}
        		}
        		if (hitCountdown>0) {
        			xOffset=baseXOffset+32;
        		}

        		if (aiState==aiIdle) {
        			// rise out of the floor
        			hitCountdown=0;
        			// Hidden until chapterPhase reaches 3. The rise then steps xOffset by 16 every
        			// nine frames from 544 to 624, five steps of about 45 frames in all.
        			if (World.chapterPhase<3) {
        				visible=false;
        				return;
        			}
        			visible=true;
        			if (animDelay>0) {
        				animDelay--;
        			} else {
        				animDelay=8;
        				xOffset+=16;
        				if (xOffset>=624) {
        					xOffset=baseXOffset;
        					yOffset=baseYOffset;
        					aiState=aiDefault;
        					myDirection=-1;
        					oldDirection=-1;
        				}
        			}
        			FXEntityList.add(FXEntity.FX_TINYDIRT, x+getMyRandomValue(w-4)-4, y+h-getMyRandomValue(8), 0, this);
        			if (World.worldAge%4==0) {
        				FXEntityList.add(FXEntity.FX_DEBRIS, x+getMyRandomValue(w-4)-4, y+h-getMyRandomValue(8), 0, this);
        			}
        			return;
        		}

        		switch (aiState) {
        			case aiDefault: {
        				// pick a new direction
        				ySpeed=0;
        				xSpeed=0;
        				tileX=(x+(w>>1))>>4;
        				tileY=(y+h)>>4;
        				targetX=x;
        				targetY=y;
        				myDirection=-1;
        				// Up to 16 random picks are tried, and canWeMoveIn with apply sets the
        				// target one tile away and the speed. If every pick is refused, or on a
        				// roll below 3, the snake sinks into the floor instead.
        				int tries=16;
        				while (myDirection<0 && tries>0) {
        					myDirection=getMyRandomValue(4);
        					if (!canWeMoveIn(myDirection, true)) {
        						myDirection=-1;
        						tries--;
        					}
        				}
        				aiState=aiBeamin;
        				if (tries==0 || getMyRandomValue(100)<3) {
        					aiState=aiDeactivate;
        					xOffset=624;
        					animDelay=8;
        					return;
        				}
        				break;
        			}

        			case aiBeamin: {
        				// moving to the next tile
        				floatX+=xSpeed;
        				floatY+=ySpeed;
        				x=floatX>>4;
        				y=floatY>>4;
        				boolean arrived=false;
        				switch (myDirection) {
        					case 0:
        						if (y<=targetY) {
        							y=targetY;
        							arrived=true;
        						}
        						break;
        					case 1:
        						if (x>=targetX) {
        							x=targetX;
        							arrived=true;
        						}
        						break;
        					case 2:
        						if (y>=targetY) {
        							y=targetY;
        							arrived=true;
        						}
        						break;
        					case 3:
        						if (x<=targetX) {
        							x=targetX;
        							arrived=true;
        						}
        						break;
        				}
        				// On arrival it keeps going the same way unless a roll below 10 or a
        				// blocked tile sends it back to aiDefault for a new choice.
        				if (arrived) {
        					oldDirection=myDirection;
        					if (getMyRandomValue(100)<10) {
        						myDirection=-1;
        					}
        					if (myDirection<0 || !canWeMoveIn(myDirection, true)) {
        						xSpeed=0;
        						ySpeed=0;
        						myDirection=-1;
        						aiState=aiDefault;
        					}
        				}
        				break;
        			}

        			case aiDeactivate: {
        				// sink into the floor and pop up somewhere else
        				hitCountdown=0;
        				if (animDelay>0) {
        					animDelay--;
        				} else {
        					animDelay=8;
        					xOffset-=16;
        					// After sinking back to 544, it picks random tiles offset by 2 from
        					// the map edge, retrying up to 64 times until World.spotFree reports a
        					// 3×5 area free; after 64 misses the last pick is used. The trail is
        					// wiped, so the body reappears as the head moves again.
        					if (xOffset<=544) {
        						aiState=aiIdle;
        						aiCountdown=64;
        						visible=false;
        						int newTileX=Globals.getRandomForcedUnseeded(WorldGenerator.screenWidth-6)+2;
        						int newTileY=Globals.getRandomForcedUnseeded(WorldGenerator.screenHeight-7)+2;
        						int tries=64;
        						while (!World.spotFree(newTileX, newTileY, 3, 5, -1) && tries>0) {
        							newTileX=Globals.getRandomForcedUnseeded(WorldGenerator.screenWidth-6)+2;
        							newTileY=Globals.getRandomForcedUnseeded(WorldGenerator.screenHeight-7)+2;
        							tries--;
        						}
        						x=newTileX<<4;
        						y=newTileY<<4;
        						y+=12-h;
        						floatX=x<<4;
        						floatY=y<<4;
        						tileX=newTileX;
        						tileY=newTileY;
        						startY=targetY=y;
        						startX=targetX=x;
        						for (int ac=snakeCoordsX.length-1; ac>=0; ac--) {
        							snakeCoordsX[ac]=-1;
        							snakeCoordsY[ac]=-1;
        						}
        						return;
        					}
        				}
        				FXEntityList.add(FXEntity.FX_TINYDIRT, x+getMyRandomValue(w-4)-4, y+h-getMyRandomValue(8), 0, this);
        				if (World.worldAge%4==0) {
        					FXEntityList.add(FXEntity.FX_DEBRIS, x+getMyRandomValue(w-4)-4, y+h-getMyRandomValue(8), 0, this);
        				}
        				break;
        			}
        		}

        		// body parts follow the recorded trail of the head
        		for (int ac=snakeCoordsX.length-1; ac>0; ac--) {
        			// After the shift, slot 16 holds where the head was 16 frames ago; at one
        			// pixel per frame that is one tile behind, so each part trails the one before
        			// by a tile.
        			snakeCoordsX[ac]=snakeCoordsX[ac-1];
        			snakeCoordsY[ac]=snakeCoordsY[ac-1];
        		}
        		snakeCoordsX[0]=x;
        		snakeCoordsY[0]=y+h;

        		int hitPower=0;
        		// For each remaining part: swap between two body frames on a roll below 25 or
        		// right after a hit flash, and mark danger 3 under it. On frames divisible by 3,
        		// at most one part per frame takes the player's full firePower.
        		for (int ac=0; ac<extraSprites.length; ac++) {
        			if (extraSprites[ac]!=null && !extraSprites[ac].deleted) {
        				int trail=(ac+1)*16;
        				extraSprites[ac].x=snakeCoordsX[trail];
        				extraSprites[ac].y=snakeCoordsY[trail]-extraSprites[ac].h;
        				if (getMyRandomValue(100)<25 || extraSprites[ac].xOffset==672) {
        					if (extraSprites[ac].xOffset==640) {
        						extraSprites[ac].xOffset=656;
        					} else {
        						extraSprites[ac].xOffset=640;
        					}
        				}
        				if (hitCountdown>0) {
        					extraSprites[ac].xOffset=672;
        				}
        				// tileX and tileY move to the part's tile before weInPixelReach, whose
        				// side band uses them.
        				tileX=(extraSprites[ac].x+(extraSprites[ac].w>>1))>>4;
        				tileY=(extraSprites[ac].y+extraSprites[ac].h-4)>>4;
        				World.setDangerTile(tileX, tileY, 3);
        				if (hitPower==0 && World.worldAge%3==0 && weInPixelReach(myPlayer, extraSprites[ac].x+8, extraSprites[ac].y+8, 64)) {
        					hitPower=myPlayer.firePower;
        					FXEntityList.add(FXEntity.FX_DEBRIS, x+(w>>1), y+getMyRandomValue(h), 0, this);
        					if (World.worldAge%4==0 || hitPower>energy) {
        						myPlayer.triggerShoot(extraSprites[ac]);
        					}
        				}
        				// Parts whose trail slot is still -1 are not drawn.
        				if (extraSprites[ac].x>=0 && extraSprites[ac].y>=0) {
        					Light.addLight(extraSprites[ac].x+8, extraSprites[ac].y+16, 80f, 5, 0f, .93f,.34f,.51f, .6f,false, false);
        					SpriteList.addSprite(extraSprites[ac]);
        					World.addShadow(extraSprites[ac].x+(extraSprites[ac].w>>1)-5, extraSprites[ac].y+extraSprites[ac].h-2, this);
        					FXEntityList.add(FXEntity.FX_BROKENFLOOR, extraSprites[ac].x+getMyRandomValue(w-4)-4, extraSprites[ac].y+extraSprites[ac].h-6+getMyRandomValue(2), 0, this);
        				}
        			}
        		}
        		FXEntityList.add(FXEntity.FX_TINYDIRT, x+getMyRandomValue(w-4)-4, y+h-getMyRandomValue(8), 0, this);
        		if (World.worldAge%4==0) {
        			FXEntityList.add(FXEntity.FX_DEBRIS, x+getMyRandomValue(w-4)-4, y+h-getMyRandomValue(8), 0, this);
        		}
        		FXEntityList.add(FXEntity.FX_BROKENFLOOR, x+getMyRandomValue(w-4)-4, y+h-6+getMyRandomValue(2), 0, this);

        		// Chooses the head frame row for its facing (up +2h, down +h, sideways mirrored
        		// for right); for the 16×16 head both position shifts are zero.
        		switch (myDirection) {
        			case 0:
        				y+=16-h;
        				yOffset=baseYOffset+h*2;
        				break;
        			case 1:
        				x+=8-(w>>1);
        				yOffset=baseYOffset;
        				flipX=true;
        				break;
        			case 2:
        				y+=16-h;
        				yOffset=baseYOffset+h;
        				break;
        			case 3:
        				x+=8-(w>>1);
        				yOffset=baseYOffset;
        				flipX=false;
        				break;
        		}
        		World.setDangerTile((x+8)>>4, (y+16)>>4, 3);
        		// The head itself can be shot only once at most one body part is left
        		// (fireDelay<=1).
        		if (hitPower==0 && fireDelay<=1 && weInPixelReach(myPlayer, x+(w>>1), y+(h>>1), 64) && World.worldAge%3==0) {
        			hitPower=myPlayer.firePower;
        			FXEntityList.add(FXEntity.FX_DEBRIS, x+(w>>1), y+getMyRandomValue(h), 0, this);
        			if (World.worldAge%4==0 || hitPower>energy) {
        				myPlayer.triggerShoot(this);
        			}
        		}
        		// Damage lands only when no hit flash is running, and only a moving snake starts a
        		// 2-frame flash.
        		if (hitCountdown==0) {
        			if (hitPower>0 && aiState>aiIdle && aiState<aiDeactivate) {
        				hitCountdown=2;
        			}
        			energy-=hitPower;
        		}
        		if (energy<=0) {
        			Audio.playSoundPitched(Audio.FX_EXPLODE1);
        			World.addScore(10, this);
        			for (int f=0; f<4; f++) {
        				FXEntityList.add(FXEntity.FX_FIREDEBRIS, x+(w>>1), y+getMyRandomValue(h), 0, this);
        			}
        			FXEntityList.add(FXEntity.FX_FLOOREXPLOSION, x+(w>>1)-16, y+getMyRandomValue(h)-24, 0, this);
        			// Each time energy runs out, the last part is removed and energy refills to
        			// one part's share. Losing the final part adds a second share, so at stage 2
        			// the bare head has 160. Only with no parts left does it die.
        			if (fireDelay>0 && extraSprites.length>0) {
        				// lose a body part
        				fireDelay--;
        				extraSprites[fireDelay].deleted=true;
        				extraSprites[fireDelay]=null;
        				energy=World.gameCurrentStage*8+64;
        				if (fireDelay==0) {
        					energy+=World.gameCurrentStage*8+64;
        				}
        			} else {
        				energy=0;
        				died=true;
        			}
        		}
        		// With parts left, the bar counts one share per part plus the head's double share:
        		// at stage 2, with 3 parts and 50 energy, it shows 50+240+80 = 370 of 496.
        		if (fireDelay==0) {
        			World.addEnergyBar(maxEnergy, energy, x, y, this);
        		} else {
        			World.addEnergyBar(maxEnergy, energy+fireDelay*(World.gameCurrentStage*8+64)+(World.gameCurrentStage*8+64), x, y, this);
        		}
        		Light.addLight(x+8,y+16,80f, 5, 0f, .93f,.34f,.51f, .6f,false, false);
        		break;
        	}

        	case m_SOLIDBLOCK:
        		if (subType==1) {
        			Light.addLight(x+8,y+12,128f, 5, 0f, .1f,.3f,1f, .5f,false, false);
        			Light.addLight(x+8,y+12,32f, 5, 0f, .9f,.74f,.64f, 1f,false, false);
        			Light.addLight(x+8,y+12,16f, 9, 0f, 1f,.7f,.1f, 1f,false, true);
        		}
        		break;

       		case m_FLARE: {
       			Light.addLight(x+4,y+8,48f, 5, 0f, 1f,.7f,.1f, .7f,false, false);
   				Light.addLight(x+2,y+4,8f, 9, rotate, 1f,.9f,.6f, 1f,false, true);
   				break;
       		}
       			
       		// Coins move in sixteenths of a pixel and bounce off solid tiles one axis at a time.
       		// Moving left into a solid tile puts the coin at that tile's right edge (x=35 becomes
       		// (2+1)<<4 = 48) and reverses the speed; moving right puts it w pixels left of the
       		// tile's edge.
       		case m_COIN: {
       				floatX+=xSpeed;
       				x=floatX>>4;
       				if (xSpeed<0) {
       					if (World.isSolidTile(x>>4, y>>4)) {
       						x=(1+(x>>4))<<4;
       						floatX=x<<4;
       						xSpeed=-xSpeed;
       					}
       				} else {
       					if (xSpeed>0) {
           					if (World.isSolidTile(x>>4, y>>4)) {
           						x=((x>>4)<<4)-w;
           						floatX=x<<4;
           						xSpeed=-xSpeed;
           					}
       					}
       				}
       				
       				floatY+=ySpeed;
       				y=floatY>>4;
       				if (ySpeed<0) {
       					if (World.isSolidTile(x>>4, y>>4)) {
       						y=(1+(y>>4))<<4;
       						floatY=y<<4;
       						ySpeed=-ySpeed;
       					}
       				} else {
       					if (ySpeed>0) {
           					if (World.isSolidTile(x>>4, y>>4)) {
           						y=((y>>4)<<4)-h;
           						floatY=y<<4;
           						ySpeed=-ySpeed;
           					}
       					}
       				}
       				// The spin steps w pixels every five frames and wraps past 477, so from 456
       				// with w=7 it runs 456, 463, 470, 477. State 0 resets animDelay to 16 each
       				// frame, so the spin runs once the coin has settled.
       				if (animDelay>0) {
       					animDelay--;
       				} else {
       					xOffset+=w;
       					if (xOffset>477) {
       						xOffset=baseXOffset;
       					}
       					animDelay=4;
       				}
       				switch (aiState) {
       					// Falling state: gravity adds 4 up to 256, and each landing on targetY
       					// rebounds at ySpeedAdd, which then halves. A coin thrown down (direction
       					// 0) also raises its floor line by 4 plus a random amount at each landing.
       					// Once ySpeedAdd is within ±1, the coin settles 3 pixels left of its tile
       					// edge and 4 below its tile top.
       					case 0:{
       						alpha=255;
       						animDelay=16;
       				 		
       						if (ySpeed<256) {
       							ySpeed+=4;
       						}
       						if (y>=targetY && ySpeed>=0) {
       							if (aiCountdown==1) {
       								aiCountdown=0;
       							}
       							renderPass=3;
       							y=targetY;
       							floatY=y<<4;
       							ySpeed=ySpeedAdd;
       							ySpeedAdd=(ySpeedAdd>>1);
       							if (myDirection==0) {
       								targetY-=getMyRandomValue(8)+4;
       							}
       							if (ySpeedAdd>-2 && ySpeedAdd<2) {
       								aiState=1;
       								x=((x>>4)<<4)-3;
       								y=((y>>4)<<4)+4;
       								floatY=(y<<4);
       								floatX=(x<<4);
       							}
       						}
       						}break;
       					case 1:{
       							y=targetY;
       							ySpeed=0;
       							xSpeed=0;
       					}break;
       				}
       				// A player on the tile under the coin's middle (x+7) and bottom collects it.
       				tileX=(x+7)>>4;
       				tileY=(y+h-1)>>4;
       				if (myPlayer.tileX==tileX && myPlayer.tileY==tileY) {
       					died=true;
       					World.addCoin(1);
       				}
       				break;
       			}

        	case m_INFECTION: {
        			hasReflection=false;
        			if (animDelay>0) {
        				animDelay--;
        			} else {
        				// Every five frames the frame steps within a three-frame strip. Each time
        				// aiCountdown runs out, the growth stage rises and the strip moves 48
        				// pixels along, capped at 656. The next wait is (3-difficulty)*8+24 plus a
        				// random part, counted in five-frame steps: 40 plus the roll at difficulty
        				// 1.
        				xOffset+=w;
        				if (xOffset>=((3*w)+baseXOffset)) {
        					xOffset=baseXOffset;
        				}
        				animDelay=4;
        				if (aiCountdown>0) {
        					aiCountdown--;
        				} else {
        					// grow to the next stage
        					aiState++;
        					aiCountdown=(3-World.difficultyMode)*8+24+getMyRandomValue(24);
        					baseXOffset+=48;
        					if (baseXOffset>656) {
        						baseXOffset=656;
        					}
        					xOffset=baseXOffset;
        					// At stage 1, a roll below 64 marks its tile as danger 3.
        					if (aiState==1 && getMyRandomValue(100)<64) {
           						World.setDangerTile(tileX, tileY, 3);
        					} else {
        						if (aiState==2) {
        							// spread into neighbouring tiles
        							if (!World.doLevelDone) {
        								// Two offspring are placed in the 3×3 tiles around it,
        								// each retried up to 16 times for a free, non-solid spot.
        								// After spreading, it drops back to stage 0 but starts
        								// from the strip 3w past the table frame.
        								for (int spawn=0; spawn<2; spawn++) {
        									int spawnX=tileX + getMyRandomValue(3)-1;
        									int spawnY=tileY + getMyRandomValue(3)-1;
        									int f=16;
        									while ((!World.spotFree(spawnX,spawnY,1,1,getUID()) || World.isSolidTile(spawnX,spawnY)) && f>0) {
        										spawnX=tileX + getMyRandomValue(3)-1;
        										spawnY=tileY + getMyRandomValue(3)-1;
        										f--;
        									}
        									if (f>0) {
            									// Calling preLevelPass on the newcomer marks its
            									// tile right away.
            									int spawned=MonsterEntityList.add(m_INFECTION, spawnX<<4, spawnY<<4, 0, this);
            									if (spawned>=0) {
            										MonsterEntityList.myList[spawned].preLevelPass(myPlayer, world);
            									}
	       										for (int s=0; s<2; s++) {
	       											FXEntityList.add(FXEntity.FX_ALIENGOOSPAT, x+getMyRandomValue(8), y+getMyRandomValue(2)-4, 0, this);
	       										}
        									}
        								}
        							}
    								xOffset=baseXOffset=properties[myType][propFrameX]+(3*w);
                					aiState=aiIdle;
        						}
        					}
        				}
        			}
         			
        			int hitPower;
        			// When the player is lined up within its own fireRange, the infection takes
        			// the player's full firePower.
        			if (comingAtUs(myPlayer,myPlayer.fireRange) && !World.doLevelDone) {
        				hitPower=myPlayer.firePower;
      					if (World.worldAge%4==0 || hitPower>energy) {
      						myPlayer.triggerShoot(this);
      					}
      				} else {
          				if (comingAtUs(myPlayer,3) && !World.doLevelDone && World.worldAge%8==0) {
          					myPlayer.triggerShoot(this);
      					}
          				hitPower=0;
       				}
        			
        			// A danger 1 tile (an electric beam or an armed bomb) destroys it outright.
        			int damage=World.getDangerTile(tileX, tileY)==1 ? energy : hitPower;
        			energy-=damage;
        			if (energy<=0) {
        				energy=0;
        				World.putTile(tileX,tileY,0);
                		Audio.playSoundPitched(Audio.FX_ACIDSPLAT);
               			World.addScore(25, this);
                	 	for (int f=0; f<4; f++) {
                	 		FXEntityList.add(FXEntity.FX_ALIENGOO, x+(w>>1), y+getMyRandomValue(h), 0, this);
                	 	}
                	 	die();
               			died=true;
               		}
        			Light.addLight(x+8, y+5, 48f, 5, 0f, .93f,.34f,.51f, .6f,false, false);
        		break;
        		}

        	case m_TENTACLESCIENTIST:{
        			// With w=29 from the table, 368 plus five steps is exactly 513, the start of
        			// the waiting loop. That loop cycles 513, 542, 571 until 512 frames have
        			// passed, then state 2 plays the frames back to the base and the scientist
        			// leaves, clearing its tile.
        			switch (aiState) {
        				case 0: {
        					if (animDelay>0) {
        						animDelay--;
        					} else {
        						animDelay=4;
        						xOffset+=w;
        						if (xOffset>=513) {
        							xOffset=513;
        							aiState=1;
        							aiCountdown=64*8;
        							Audio.playSoundPitched(Audio.FX_SCREAM);
        						}
        					}
        					if (World.worldAge%3==0) {
        						FXEntityList.add(FXEntity.FX_DEBRIS, x+8+getMyRandomValue(16), y+26, 0, this);
        					}
        					break;
        				}
        				
        				case 1: {
        					if (animDelay>0) {
        						animDelay--;
        					} else {
            					animDelay=getMyRandomValue(4)+4;
        						xOffset+=w;
        						if (xOffset>=600) {
        							xOffset=513;
        							if (aiCountdown==0) {
	        							aiState=2;
        							}
        						}
        					}
        					if (aiCountdown>0) {
        						aiCountdown--;
        					}
        					break;}
        					
        				case 2: {
        					if (animDelay>0) {
        						animDelay--;
        					} else {
        						animDelay=4;
        						xOffset-=w;
        						if (xOffset<=baseXOffset) {
        							xOffset=baseXOffset;
        							if (flipX) {
        								tileX=(x+1)>>4;
        							} else {
        								tileX=(x+w-2)>>4;
        							}
        							tileY=(y+h-2)>>4;
        							World.putTile(tileX,tileY,0);
        							died=true;
        						}
        					}
        					if (World.worldAge%3==0) {
        						FXEntityList.add(FXEntity.FX_DEBRIS, x+8+getMyRandomValue(16), y+26, 0, this);
        					}
        					break;}

        				// The death animation runs from 9w to 12w past the base, three steps with
        				// w=29, clearing its tile each frame.
        				case aiKilled: {
        					if (flipX) {
        						tileX=(x+1)>>4;
        					} else {
        						tileX=(x+w-2)>>4;
        					}
        					World.putTile(tileX,tileY,0);
        					if (animDelay>0) {
        						animDelay--;
        					} else {
        						animDelay=4;
        						xOffset+=w;
        						if (xOffset>=((12*w)+baseXOffset)) {
        							died=true;
        							return;
        						}
        					}
        					if (World.worldAge%3==0) {
        						FXEntityList.add(FXEntity.FX_DEBRIS, x+8+getMyRandomValue(16), y+26, 0, this);
        					}
        					break;
        				}
        			}

        			doBrokenFloor();
        			
            		// Hit tests use the tile of its left edge when mirrored, and otherwise the
            		// tile 16 pixels in.
            		if (flipX) {
        				tileX=x>>4;
        			} else {
        				tileX=(x+16)>>4;
        			}
    				tileY=(y+h-2)>>4;
    				
    				Light.addLight(x+22,y+11,64f, 5, 0f, .93f,.34f,.51f, .8f,false, false);

    				if (aiState<aiKilled) {
    					int hitPower;
    					// The player's shot power is firePower/8+4, reaching one tile beyond
    					// fireRange+1.
    					if (weInPlayerReach(myPlayer,1)) {
    						FXEntityList.add(FXEntity.FX_BLOODSPAT, x+(w>>1), y+getMyRandomValue(h), 0, this);
       						hitPower=(myPlayer.firePower>>3)+4;
                         	if (World.worldAge%2==0 || hitPower>energy) {
                         		FXEntityList.add(FXEntity.FX_ALIENGOO, x+(w>>1), y+getMyRandomValue(h), 0, this);
                         		myPlayer.triggerShoot(this);
                         	}
            			} else {
            				hitPower=0;
            			}
    					if (comingAtUs(myPlayer,myPlayer.fireRange) && !World.doLevelDone) {
    						if (World.worldAge%4==0) {
    							FXEntityList.add(FXEntity.FX_ALIENGOO, x+(w>>1), y+getMyRandomValue(h), 0, this);
    							FXEntityList.add(FXEntity.FX_BLOODSPAT, x+(w>>1), y+getMyRandomValue(h), 0, this);
    						}
    					} else if (comingAtUs(myPlayer,myPlayer.fireRange+3) && !World.doLevelDone && (World.worldAge%8==0 || hitPower>energy)) {
    						FXEntityList.add(FXEntity.FX_ALIENGOO, x+(w>>1), y+(h>>1), 1, myPlayer);
    						myPlayer.triggerShoot(this);
    					}
    					if (hitPower>0) {
    						hitCountdown=3;
    					}
    					
    					energy-=hitPower;
    					World.addEnergyBar(maxEnergy, energy, x, y, this);
    					if (energy<=0) {
    						energy=0;
               				Audio.playSoundPitched(Audio.FX_ALIENDEFEAT);
    						for (int f=0; f<3; f++) {
    							FXEntityList.add(FXEntity.FX_ALIENGOO, x+getMyRandomValue(w), y+getMyRandomValue(h), 0, this);
    						}
    						World.addScore(100, this);

    						// the freed scientist drops out
                     		int doc=MonsterEntityList.add(m_AVATAR, ((x>>4)<<4)+7, ((y>>4)<<4)+5, 0, null);
            				if (doc>=0) {
            					// The freed scientist starts in aiGetUp, thrown up at -32 with a
            					// random sideways speed; targetY puts its landing near the
            					// tentacle's base, and these values drive the avatar's aiGetUp
            					// branch.
            					MonsterEntityList.myList[doc].aiState=aiGetUp;
            					MonsterEntityList.myList[doc].xOffset=0;
            					MonsterEntityList.myList[doc].baseXOffset=0;
            					MonsterEntityList.myList[doc].yOffset=112;
            					MonsterEntityList.myList[doc].animDelay=48;
            					MonsterEntityList.myList[doc].ySpeed=-32;
            					MonsterEntityList.myList[doc].ySpeedAdd=-32;
            					MonsterEntityList.myList[doc].xSpeed=((getMyRandomValue(16)-8)<<1);
            					MonsterEntityList.myList[doc].targetY=y+h-16+getMyRandomValue(8)-4;
        	                	FXEntityList.add(FXEntity.FX_FLOORMARKERRECRUIT, x, y, 0, MonsterEntityList.myList[doc]);
            				}
            				
                	 		for (int f=0; f<4; f++) {
                	 			FXEntityList.add(FXEntity.FX_ALIENGOO, x+(w>>1), y+getMyRandomValue(h), 0, this);
                	 		}

                			xOffset=baseXOffset+(9*w);
               				aiState=aiKilled;
               			
               				if (flipX) {
               					tileX=(x+1)>>4;
               				} else {
               					tileX=(x+w-2)>>4;
               				}
               				tileY=(y+h-2)>>4;
               				World.putTile(tileX,tileY,0);
    					}
    				}
    				break;
        		}

        	// Pickups hop and settle: gravity adds 4 up to 32, and each landing rebounds at
        	// ySpeedAdd, which then halves. From -24 the rebounds are -24, -12, -6 and -3, then -1
        	// falls within ±2 and becomes 0.
        	case m_PICKUP: {
        		floatY+=ySpeed;
        		y=floatY>>4;
        		if (ySpeed<32) {
        			ySpeed+=4;
        		}
        		if (y>=targetY) {
        			y=targetY;
        			floatY=y<<4;
        			ySpeed=ySpeedAdd;
        			ySpeedAdd>>=1;
        			if (ySpeedAdd>=-2 && ySpeedAdd<=2) {
        				ySpeedAdd=0;
        			}
        		}
        		doShine();
        		// A battery on the floor sets hasBattery, which stops isPickupAllowed from
        		// offering another.
        		if (subType==pBATTERY) {
        			World.hasBattery=true;
        		}
        		// Collecting applies the pickup at once; health raises max energy by 8 for every
        		// army unit that is in use and alive.
        		if (myPlayer.collidingWith(this)) {
        			FXEntityList.add(FXEntity.FX_PICKUPPICKEDUP, x, y, 0, this);
        			died=true;
        			switch (subType) {
        				case pBIGPLASMA:
        					World.addCoin(100);
        					break;
        				case pSMALLPLASMA:
        					World.addCoin(25);
        					break;
        				case pHEALTH:
        					for (int a=0; a<myCanvas.myArmy.length; a++) {
        						if (myCanvas.myArmy[a].inUse && !myCanvas.myArmy[a].died) {
        							myCanvas.myArmy[a].increaseMaxEnergy(8);
        						}
        					}
        					World.setPickup(subType);
        					break;
        				case pSHIELD:
        					World.hasPowerShieldCountdown=1600;
        					World.setPickup(subType);
        					break;
        				case pCLOCK:
        					World.gameTimeCounter+=10;
        					World.setPickup(subType);
        					World.armySpeedPenaltyCounter-=10;
        					World.pickedUpClock=true;
        					break;
        				case pBATTERY:
        					World.hasPickedUpBattery=true;
        					break;
        			}
        		}
        		switch (subType) {
        			case pBIGPLASMA:
        				Light.addLight(x+4,y+8,24f, 5, 0f, .9f,.5f,.1f, .4f,false, false);
        				Light.addLight(x+4,y+8,16f, 5, 0f, 0f,.1f,.8f, 1f,false, true);
        				Light.addLight(x+4,y+8,64f, 5, 0f, .1f,.3f,1f, .9f,false, false);
        				break;
        			case pSMALLPLASMA:
        				Light.addLight(x+4,y+8,64f, 5, 0f, 0f,.1f,.7f, 1f,false, false);
        				break;
        			case pHEALTH:
        				Light.addLight(x+6,y+3,64f, 5, 0f, .7f,.1f,0f, 1f,false, false);
        				break;
        			case pSHIELD:
        				Light.addLight(x+4,y+3,64f, 5, 0f, .6f,.52f,.5f, 1f,false, false);
        				break;
        			case pCLOCK:
        				Light.addLight(x+6,y+7,64f, 5, 0f, .5f,.52f,.8f, 1f,false, false);
        				break;
        			case pBATTERY:
        				Light.addLight(x+4,y+6,64f, 5, 0f, .9f,.72f,.2f, 1f,false, false);
        				break;
        		}
        		// blink before disappearing
        		visible=true;
        		// In the last 64 frames of its life it is hidden 4 frames out of every 8.
        		if (aiCountdown<64 && aiCountdown%8<4) {
        			visible=false;
        		}
        		if (aiCountdown>0) {
        			aiCountdown--;
        		} else {
        			died=true;
        		}
        		break;
        	}

        	case m_TRANSPORT: {
        		if (aiState>aiIdle && aiState<aiDeactivate) {
        			if (animDelay>0) {
        				animDelay--;
        			} else {
        				if (xOffset==baseXOffset) {
        					xOffset=baseXOffset+w;
        				} else {
        					xOffset=baseXOffset;
        				}
        				animDelay=4;
        			}
        		}
        		if (hitCountdown>0) {
        			xOffset=baseXOffset+32;
        		}

        		switch (aiState) {
        			case aiIdle: {
        				// Waits for chapterPhase 3, then wanders like the snake.
        				if (World.chapterPhase<3) {
        					return;
        				}
        				aiState=aiDefault;
        				break;
        			}

        			case aiDefault: {
        				ySpeed=0;
        				xSpeed=0;
        				tileX=(x+(w>>1))>>4;
        				tileY=(y+h)>>4;
        				targetX=x;
        				targetY=y;
        				myDirection=-1;
        				int tries=16;
        				// If all 16 picks fail, it stays in aiDefault and tries again next frame.
        				while (myDirection<0 && tries>0) {
        					myDirection=getMyRandomValue(4);
        					if (!canWeMoveIn(myDirection, true)) {
        						myDirection=-1;
        						tries--;
        					}
        				}
        				if (tries>0) {
        					aiState=aiBeamin;
        				}
        				xSpeed>>=1;
        				ySpeed>>=1;
        				break;
        			}

        			case aiBeamin: {
        				floatX+=xSpeed;
        				floatY+=ySpeed;
        				x=floatX>>4;
        				y=floatY>>4;
        				boolean arrived=false;
        				switch (myDirection) {
        					case 0:
        						if (y<=targetY) {
        							y=targetY;
        							arrived=true;
        						}
        						break;
        					case 1:
        						if (x>=targetX) {
        							x=targetX;
        							arrived=true;
        						}
        						break;
        					case 2:
        						if (y>=targetY) {
        							y=targetY;
        							arrived=true;
        						}
        						break;
        					case 3:
        						if (x<=targetX) {
        							x=targetX;
        							arrived=true;
        						}
        						break;
        				}
        				if (arrived) {
        					oldDirection=myDirection;
        					if (getMyRandomValue(100)<10) {
        						myDirection=-1;
        					}
        					if (!canWeMoveIn(myDirection, true)) {
        						myDirection=-1;
        					} else {
        						// canWeMoveIn sets the speed to 16 and it is halved to 8, as on
        						// the first step, so the transport moves half a pixel per frame
        						// and takes 32 frames per tile.
        						xSpeed>>=1;
        						ySpeed>>=1;
        					}
        					if (myDirection<0) {
        						xSpeed=0;
        						ySpeed=0;
        						myDirection=-1;
        						aiState=aiDefault;
        					}
        				}
        				// While moving, it drops 1 or 2 aliens around itself every 128-6*stage
        				// frames plus a random part; at stage 5 the base is 98.
        				if (fireDelay>0) {
        					fireDelay--;
        				} else {
        					fireDelay=128-World.gameCurrentStage*6+getMyRandomValue(32);
        					spawnAlienAroundUs(getMyRandomValue(2)+1);
        				}
        				break;
        			}
        		}

        		for (int ac=snakeCoordsX.length-1; ac>0; ac--) {
        			snakeCoordsX[ac]=snakeCoordsX[ac-1];
        			snakeCoordsY[ac]=snakeCoordsY[ac-1];
        		}
        		snakeCoordsX[0]=x;
        		snakeCoordsY[0]=y+h;
        		// Same trail as the snake, but here the parts only mark danger 3 and are never
        		// tested against the player.
        		for (int ac=0; ac<extraSprites.length; ac++) {
        			if (extraSprites[ac]!=null && !extraSprites[ac].deleted) {
        				int trail=(ac+1)*16;
        				extraSprites[ac].x=snakeCoordsX[trail];
        				extraSprites[ac].y=snakeCoordsY[trail]-extraSprites[ac].h;
        				if (getMyRandomValue(100)<25 || extraSprites[ac].xOffset==672) {
        					if (extraSprites[ac].xOffset==640) {
        						extraSprites[ac].xOffset=656;
        					} else {
        						extraSprites[ac].xOffset=640;
        					}
        				}
        				if (hitCountdown>0) {
        					extraSprites[ac].xOffset=672;
        				}
        				tileX=(extraSprites[ac].x+(extraSprites[ac].w>>1))>>4;
        				tileY=(extraSprites[ac].y+extraSprites[ac].h-4)>>4;
        				World.setDangerTile(tileX, tileY, 3);
        				if (extraSprites[ac].x>=0 && extraSprites[ac].y>=0) {
        					Light.addLight(extraSprites[ac].x+8, extraSprites[ac].y+16, 80f, 5, 0f, .93f,.34f,.51f, .6f,false, false);
        					SpriteList.addSprite(extraSprites[ac]);
        					World.addShadow(extraSprites[ac].x+(extraSprites[ac].w>>1)-5, extraSprites[ac].y+extraSprites[ac].h-2, this);
        				}
        			}
        		}
        		switch (myDirection) {
        			case 0:
        				y+=16-h;
        				yOffset=baseYOffset+h*2;
        				break;
        			case 1:
        				x+=8-(w>>1);
        				yOffset=baseYOffset;
        				flipX=true;
        				break;
        			case 2:
        				y+=16-h;
        				yOffset=baseYOffset+h;
        				break;
        			case 3:
        				x+=8-(w>>1);
        				yOffset=baseYOffset;
        				flipX=false;
        				break;
        		}
        		World.setDangerTile((x+8)>>4, (y+16)>>4, 3);
        		// Only hitMe lowers a transport's energy.
        		if (energy<=0) {
        			Audio.playSoundPitched(Audio.FX_EXPLODE1);
        			World.addScore(10, this);
        			for (int f=0; f<4; f++) {
        				FXEntityList.add(FXEntity.FX_FIREDEBRIS, x+(w>>1), y+getMyRandomValue(h), 0, this);
        			}
        			FXEntityList.add(FXEntity.FX_FLOOREXPLOSION, x+(w>>1)-16, y+getMyRandomValue(h)-24, 0, this);
        			energy=0;
        			died=true;
        		}
        		World.addEnergyBar(maxEnergy, energy, x, y, this);
        		Light.addLight(x+8,y+16,80f, 5, 0f, .93f,.34f,.51f, .6f,false, false);
        		break;
        	}

        	case m_BOSSTENTACLE: {
        			if (aiState<aiKilled) {
        				if (animDelay>0) {
        					animDelay--;
        				} else {
        					xOffset+=w;
        					if (xOffset>=baseXOffset+w*3) {
        						xOffset=baseXOffset;
        					}
        					animDelay=getMyRandomValue(2)+6;
        				}
        			}

        			int damage=0;
        			// When the lead army unit touches the socket while carrying the battery, the
        			// battery is used up, the tentacle takes 16 and it stays active for 72 frames.
        			if (aiState==aiIdle) {
        				// bringing the battery to the socket hurts the tentacle
        				if (World.hasPickedUpBattery && myCanvas.myArmy[0].collidingWith(extraSprites[2])) {
        					World.hasPickedUpBattery=false;
        					altAnimDelay=1;
        					aiState=aiActive;
        					aiCountdown=72;
        					Audio.playSoundPitched(Audio.FX_ALIENDEFEAT);
        					damage=16;
        				}
        			} else if (aiState==aiActive) {
        				if (aiCountdown>0) {
        					aiCountdown--;
        				} else {
        					aiState=aiIdle;
        					World.bossPartHit=true;
        				}
        				// While active, the battery is drawn in the socket. Each spark that
        				// finishes sets altAnimDelay to -1; this restarts it and, unless a hit
        				// flash is running, deals 8. When the 72 frames end, the tentacle goes
        				// back to idle and raises bossPartHit for the blob.
        				if (altAnimDelay<0) {
        					altAnimDelay=1;
        					if (hitCountdown==0) {
        						damage=8;
        					}
        				}
        				if (aiCountdown%4==0) {
        					FXEntityList.add(FXEntity.FX_ALIENGOO, x+getMyRandomValue(w), y+h-getMyRandomValue(24), 0, null);
        				}
        				SpriteList.addSprite(extraSprites[3]);
        			}

        			if (damage>0) {
        				hitCountdown=3;
        			}
        			energy-=damage;
        			if (energy>0) {
        				World.addEnergyBar(maxEnergy, energy, x, y, this);
        			}
        			// With its energy gone, it swaps to a 32×32 wreck frame, shifted to stay
        			// roughly in place, and the alive-only code below stops running.
        			if (energy<=0 && aiState<aiKilled) {
        				die();
        				for (int f=0; f<24; f++) {
        					FXEntityList.add(FXEntity.FX_ALIENGOO, x+(w>>1), y+getMyRandomValue(h), 0, this);
        					FXEntityList.add(FXEntity.FX_ALIENGOOSPAT, x+getMyRandomValue(w), y+getMyRandomValue(h), 0, this);
        				}
        				Audio.playSoundPitched(Audio.FX_BLOBPAIN);
        				Audio.playSoundPitched(Audio.FX_EXPLODE1);
        				FXEntityList.add(FXEntity.FX_FLOOREXPLOSION, x+(w>>1)-16, y+getMyRandomValue(h)-24, 0, this);
        				for (int f=0; f<4; f++) {
        					FXEntityList.add(FXEntity.FX_FIREDEBRIS, x+(w>>1), y+getMyRandomValue(h), 0, this);
        				}
        				World.setScreenshake(2);
        				xOffset=464;
        				yOffset=144;
        				baseYOffset=144;
        				w=32;
        				h=32;
        				x+=9;
        				y+=14;
        				floatY=y<<4;
        				floatX=x<<4;
        				aiState=aiKilled;
        			}
        			// A living tentacle runs its sparks, draws the socket, and flags its own tile
        			// and the next one as floor hazard.
        			if (aiState<aiKilled) {
        				handleOurElectricity();
        				SpriteList.addSprite(extraSprites[2]);
        				for (int ax=tileX; ax<tileX+2; ax++) {
        					for (int ay=tileY; ay<tileY+1; ay++) {
        						World.setFloorHazard(ax, ay, true);
        					}
        				}
        				Light.addLight(x+15,y+37,64f, 5, 0f, .93f,.34f,.51f, .8f,false, false);
        				Light.addLight(x+14,y+23,23f, 5, 0f, 0f,.76f,.9f, .8f,false, false);
        				World.addEnergyBar(maxEnergy, energy, x, y, this);
        			}
   					break;
        		}

        	case m_BOSSBLOB: {
        			if (aiState<aiKilled) {
        				if (animDelay>0) {
        					animDelay--;
        				} else {
        					xOffset+=w;
        					if (xOffset>=baseXOffset+w*3) {
        						xOffset=baseXOffset;
        					}
        					animDelay=getMyRandomValue(3)+6;
        				}
        			}
        			// A size above 1 is a flinch swell that shrinks by 0.05 per frame, so 1.4
        			// takes about 8 frames.
        			if (size>1) {
        				size-=0.05f;
        			}

        			switch (aiState) {
        				case aiIdle:{
        					// wait until all tentacles are gone
        					if (aiCountdown>0) {
        						aiCountdown--;
        					} else if (MonsterEntityList.getCountOfType(m_BOSSTENTACLE)<=0) {
        						aiState=aiDefault;
        					} else if (World.bossPartHit) {
        						xOffset=baseXOffset+w*3;
        						size=1.4f;
        						animDelay=32;
        						Audio.playSoundPitched(Audio.FX_BLOBPAIN);
        						World.bossPartHit=false;
        					}
        					break;
        				}

        				case aiDefault:{
        					int hitPower;
        					// Hits land only when no flash is running, each for firePower/8+4, and
        					// start a 3-frame flash.
        					if (weInPlayerReach(myPlayer,1) && hitCountdown==0) {
        						FXEntityList.add(FXEntity.FX_BLOODSPAT, x+(w>>1), y+getMyRandomValue(h), 0, this);
        						hitPower=(myPlayer.firePower>>3)+4;
        						if (World.worldAge%4==0 || hitPower>energy) {
        							FXEntityList.add(FXEntity.FX_ALIENGOO, x+(w>>1), y+getMyRandomValue(h), 0, this);
        							myPlayer.triggerShoot(this);
        						}
        					} else {
        						hitPower=0;
        					}
        					if (comingAtUs(myPlayer,myPlayer.fireRange) && !World.doLevelDone) {
        						if (World.worldAge%4==0) {
        							myPlayer.triggerShoot(this);
        							FXEntityList.add(FXEntity.FX_ALIENGOO, x+(w>>1), y+getMyRandomValue(h), 0, this);
        							FXEntityList.add(FXEntity.FX_BLOODSPAT, x+(w>>1), y+getMyRandomValue(h), 0, this);
        						}
        					} else if (comingAtUs(myPlayer,myPlayer.fireRange+3) && !World.doLevelDone && World.worldAge%8==0) {
        						FXEntityList.add(FXEntity.FX_ALIENGOO, x+(w>>1), y+(h>>1), 1, myPlayer);
        						myPlayer.triggerShoot(this);
        					}
        					if (hitPower>0) {
        						hitCountdown=3;
        					}
        					energy-=hitPower;
        					// Its death sequence starts at frame base+4w, 768 with base 512 and w
        					// 64.
        					if (energy<=0) {
        						aiState=aiKilled;
        						aiCountdown=48;
        						World.setScreenshake(2);
        						Audio.playSoundPitched(Audio.FX_BLOBDIE);
           						Audio.playSoundPitched(Audio.FX_GORESPLAT);
        						xOffset=baseXOffset+(4*w);
        						animDelay=4;
        						size=1.4f;
        					}
        					break;
        				}
        				
        				case aiKilled:{
        					// Every five frames the death frame steps toward 960: 832, 896, 960,
        					// with extra splats on the last. Separately, aiCountdown 48 spills goo
        					// each frame and ends with a final explosion.
        					if (animDelay>0) {
        						animDelay--;
        					} else {
        						animDelay=4;
        						if (xOffset<960) {
        							xOffset+=w;
        							if (xOffset==960) {
        								for (int f=0; f<4; f++) {
        									FXEntityList.add(FXEntity.FX_ALIENGOOSPAT, x+getMyRandomValue(w), y+getMyRandomValue(h), 0, this);
        								}
        							}
        							Audio.playSoundPitched(Audio.FX_EXPLODE1);
        							FXEntityList.add(FXEntity.FX_FLOOREXPLOSION, x+getMyRandomValue(w), y+getMyRandomValue(h)-24, 0, this);
        						}
        					}
        					if (size>1) {
        						size-=0.05f;
        					}
        					if (aiCountdown>0) {
        						aiCountdown--;
        						FXEntityList.add(FXEntity.FX_ALIENGOOSPAT, x+getMyRandomValue(w), y+getMyRandomValue(h), 0, this);
        						FXEntityList.add(FXEntity.FX_ALIENGOO, x+getMyRandomValue(w), y+getMyRandomValue(h), 0, this);
        						if (aiCountdown==0) {
        			               	Audio.playSoundPitched(Audio.FX_EXPLODE1);
        	                		FXEntityList.add(FXEntity.FX_FLOOREXPLOSION, x+(w>>1)-16, y+getMyRandomValue(h)-24, 0, this);
        	                	 	for (int f=0; f<4; f++) {
        	                	 		FXEntityList.add(FXEntity.FX_FIREDEBRIS, x+(w>>1), y+getMyRandomValue(h), 0, this);
        	                	 	}
        						}
        					}
        					break;
        				}
        			}
        			Light.addLight(x+25,y+19,48f, 5, 0f, .93f,.34f,.51f, .8f,false, false);
    				Light.addLight(x+50,y+48,32f, 5, 0f, .93f,.34f,.51f, 1f,false, false);
    				Light.addLight(x+17,y+48,24f, 5, 0f, .93f,.34f,.51f, 1f,false, false);
    				Light.addLight(x+34,y+29,32f, 5, 0f, 0f,.64f,.91f, 1f,false, false);
        			// The energy bar is shown only once the blob has left idle.
        			if (aiState>0) {
        				World.addEnergyBar(maxEnergy, energy, x, y, this);
        			}
    				break;
        		}
       		
       		case m_SIDEPILAR:{
       			// fade when the player or a danger is behind us
       			targetAlpha=255;
       			// The player's lead unit counts as behind the pillar within 24 pixels to either
       			// side and from 24 above to 20 below its top. A danger value of 0 or more on its
       			// two tiles, read as a danger mark as elsewhere in this class, also fades it.
       			if (myCanvas.myArmy[0].x>=x-24 && myCanvas.myArmy[0].x<=x+w+24
       					&& myCanvas.myArmy[0].y>=y-24 && myCanvas.myArmy[0].y<y+20
       					|| World.getDangerTile(tileX, tileY)>=0
       					|| World.getDangerTile(tileX+1, tileY)>=0) {
       				targetAlpha=128;
       			}
       			updateAlpha();
       			break;}
       				
       		case m_SIDELIGHT:{
       			Light.addLight(x+14,y+7,32f, 5, 0f, .93f,.54f,.01f, 1f,false, false);
       			break;}
       	}

       	// Shadows are added only for visible objects above alpha 64 that want one.
       	if (visible && alpha>64 && hasShadow) {
       		World.addShadow(x+(w>>1)-5, y+h-2, this);
       	}
       	isFirstFrame=false;
    }
    
    public final boolean isPlayerOnTile(PlayerEntity p, int XonTX, int Xony) {
    		return (p.tileX==XonTX && p.tileY==Xony);
    }
    
    /**
     * Fades to half opacity while the lead army unit is within 24 pixels to either side and from
     * 24 above down to its bottom, or while any danger is marked under it; updateAlpha then moves
     * alpha one step.
     */
    public final void checkAlphaBlocking() {	
		//fade out IF behind something
		targetAlpha=255;
		if (myCanvas.myArmy[0].x>=x-24 && myCanvas.myArmy[0].x<=x+w+24) {
			if (myCanvas.myArmy[0].y>=y-24 && myCanvas.myArmy[0].y<y+h) {
				targetAlpha=128;	
			}
		}
		
		if (hasDangerBehindUs()) {
			targetAlpha=128;
		}
		updateAlpha();
    }
    
    /**
     * Steps alpha by 4 per call without overshooting, so a fade from 255 to 128 takes 32 frames.
     */
    public final void updateAlpha() {	
		if (alpha<targetAlpha) {
			alpha+=4;
			if (alpha>=targetAlpha) {
				alpha=targetAlpha;
			}
		} else {
			if (alpha>targetAlpha) {
				alpha-=4;
				if (alpha<=targetAlpha) {
					alpha=targetAlpha;
				}
			}		
		}
    }
    
  /**
   * Looks for a danger mark (value 0 or more) on the tiles under the sprite: columns from x>>4 up
   * to but not including (x+w)>>4, and the same for rows. For x=32 and w=32 that is columns 2 and
   * 3.
   */
  public final boolean hasDangerBehindUs() {	
  		int ty1=y>>4;
  		int ty2=y+h>>4;
  		int tx1=x>>4;
  		int tx2=x+w>>4;
  		for (int cx=tx1; cx<tx2; cx++) {
  			for (int cy=ty1; cy<ty2; cy++) {
  				if (World.getDangerTile(cx,cy)>=0) {
  					return true;
  				}
  			}
  		}
  		return false;
  	}
  	
    /**
     * Puts the object in its killed state, settles the combo and clears the tiles preLevelPass
     * marked for the types listed. For combo triggers, the combo grows only when this object is
     * firstTargetUID; any other combo trigger dying resets it.
     */
    @Override
    public final void die() {
    	aiState=aiKilled;
		died=true;
		
		if (isComboTrigger) {
			if (World.firstTargetUID==UID) {
				World.increaseCombo();
				World.firstTargetUID=-1;
			} else {
				World.resetCombo();
			}
		}
		
		switch (myType) {
			case m_ALIENUNIT: {
    			tileX=((x+(w>>1))>>4);
				tileY=((y+h-2)>>4);
				World.putTile(tileX,tileY,0);
				break;
			}
			case m_BOSSTENTACLE:{
				World.putTile(tileX,tileY,0);
				if (flipX) {
					World.putTile(tileX-1,tileY,0);
				} else {
					World.putTile(tileX+1,tileY,0);
				}
				break;
			}
			case m_BOSSBLOB: {
					// The blob reuses the tileY left by its latest update.
					tileX=((x)>>4);
					
					for (int ax=tileX; ax<tileX+3; ax++) {
						World.putTile(ax, tileY, 0);
						World.putTile(ax, tileY-1, 0);
					}
				break;
			}
		}
    }

    /**
     * Fills every slot of extraSprites, allocating three if none exist, with small floor-debris
     * pieces: one of three 9-pixel frames, tilted at random and spaced 8 pixels apart from
     * x+xOff-4. So xOff 16 gives x+12, x+20 and x+28.
     */
    public final void setupBrokenFloor(int xOff) {
    		if (extraSprites==null) {
    			extraSprites=new Sprite[3];
    		}
    		for (int ac=0; ac<extraSprites.length; ac++) {
                extraSprites[ac]=new Sprite();
                extraSprites[ac].clone(this);
                extraSprites[ac].xOffset=464+(getMyRandomValue(3)*9);
                extraSprites[ac].yOffset=176;
                extraSprites[ac].rotate=getMyRandomValue(32)-16;
                extraSprites[ac].w=9;
                extraSprites[ac].h=7;
                extraSprites[ac].renderPass=3;
                extraSprites[ac].depth=4;
                extraSprites[ac].x=x+xOff-4+(ac*8);
                extraSprites[ac].y=y+h-getMyRandomValue(3);
    		}
    }
    
    /**
     * Needs extraSprites set up, and adds every slot, so none of them may be null.
     */
    public final void doBrokenFloor() {
    		for (int ac=0; ac<extraSprites.length; ac++) {
                SpriteList.addSprite(extraSprites[ac]);
    		}
    }
    
    /**
     * The shine is a copy of the pickup one frame row lower (yOffset+h), drawn in pass 10;
     * fireDelay becomes the wait before the first glint.
     */
    public final void setupShine() {
    	if (extraSprites==null) {
    		extraSprites=new Sprite[1];
    	}
        extraSprites[0]=new Sprite();
        extraSprites[0].clone(this);
        extraSprites[0].yOffset+=h;
        extraSprites[0].renderPass=10;
        
        fireDelay=64+getMyRandomValue(64);
    }
    
    /**
     * A glint is a 2-pixel slice of the shine frame that starts at the left and moves right 2
     * pixels every third frame; once it passes the frame's width, it widens to the full frame and
     * fades by 8 per frame. With no glint running, fireDelay counts down, and then a roll above 70
     * on any frame starts one and sets the next wait.
     */
    public final void doShine() {
    	extraSprites[0].x=x;
    	extraSprites[0].y=y;
    	extraSprites[0].size=size;
    	extraSprites[0].rotate=rotate;
    	if (extraSprites[0].alpha>0) {
    		if (extraSprites[0].w==w) {
    			extraSprites[0].alpha-=8;
    			if (extraSprites[0].alpha<=0) {
    				extraSprites[0].alpha=0;
    			}
    		} else {
        		if (World.worldAge%3==0) {
        			extraSprites[0].xOffset+=2;
        		}
        		if (extraSprites[0].xOffset>=xOffset+w) {
        			extraSprites[0].xOffset=xOffset;
        			extraSprites[0].w=w;
        		}
	    		// The slice is drawn as far right of x as it sits along the frame; pickups have
	    		// baseXOffset equal to xOffset after init.
	    		extraSprites[0].x+=extraSprites[0].xOffset-baseXOffset;
    		}
    		SpriteList.addSprite(extraSprites[0]);
    	
    	} else {
    		if (fireDelay>0) {
    			fireDelay--;
    		} else {
    			if (getMyRandomValue(100)>70) {
    	    		extraSprites[0].alpha=255;
    	    		extraSprites[0].w=2;
    				extraSprites[0].xOffset=xOffset;
    				fireDelay=60+getMyRandomValue(60);
    			}
    		}
    	}
    }

    /**
     * Energy is capped at maxEnergy.
     */
    @Override
    public void increaseEnergy(int bleedPixels) {
		energy+=bleedPixels;
		if (energy>maxEnergy) {
			energy=maxEnergy;
		}
	}
    
    /**
     * True when the player faces this object and is lined up within fireRange+1+plus tiles.
     * Direction 0 means the player is below looking up, 1 left looking right, 2 above looking
     * down, and 3 right looking left. Objects wider than 24 pixels are tested in pixels against
     * their whole box, over dist*16: fireRange 3 and plus 1 give 5 tiles, or 80 pixels.
     */
    public boolean weInPlayerReach (EntitySprite player, int plus) {
    	if (player.died || World.doGameOver) {return false;}
    	int dist=player.fireRange+1+plus;
    	if (w>24) {
    		// large entities check in pixels
    		int range=dist<<4;
        	switch (player.myDirection) {
            	case 0:
            		if ((player.x+player.w)>=x && player.x<=(x+w) )  {
            			if (player.y>(y+h) && player.y<(y+h+range) ) {
            				return true;
            			}
            		}
        			break;
            	case 1: 
            		if ((player.y+player.h)>=(y+h-16) && player.y<(y+h+8))  {
            			if (player.x < (x) && player.x>=(x-range))  {
            				return true;
    					}
    				}
    				break;
            	case 2:
            		if ((player.x+player.w)>=x && player.x<=(x+w) )  {
            			if ((player.y+player.h)<y && (player.y+player.h)>(y-range))  {
            				return true;
            			}
            		}
                	break;
            	case 3: 
            		if ((player.y+player.h)>=(y+h-16) && player.y<(y+h+8) )  {
            			if (player.x>x && player.x+player.w< (x+w+range) ) {
            				return true;
    					}
    				}
    		    	break;
        	}
    	} else {
	    	switch (player.myDirection) {
	    		case 0:
	    			if (player.tileX==tileX && player.tileY>=tileY && player.tileY<=(tileY+dist)) {
	    				return true;
	    			}
		    		break;
	    		case 1:
	    			if (player.tileY==tileY && player.tileX<=tileX && player.tileX>=(tileX-dist)) {
	    				return true;
	    			}
		    		break;
	    		case 2:
	    			if (player.tileX==tileX && player.tileY<=tileY && player.tileY>=(tileY-dist)) {
	    				return true;
	    			}
		    		break;
	    		case 3:
	    			if (player.tileY==tileY && player.tileX>=tileX && player.tileX<=(tileX+dist)) {
	    				return true;
	    			}
		    		break;
	    	}
    	}
    	return false;
    }

    /**
     * Pixel version around a chosen point (x2,y2): the player must be within one tile row or
     * column of this object's tile and within fireRange*16+plus pixels ahead of its facing.
     * fireRange 3 and plus 64 allow 112 pixels.
     */
    public boolean weInPixelReach (EntitySprite player, int x2, int y2, int plus) {
    	if (player.died || World.doGameOver) {return false;}

    	switch (player.myDirection) {
    		case 0:
    			if (player.tileX<=(tileX+1) && player.tileX>=(tileX-1) ) {
    				if (player.y>y2 && player.y<=(y2+(player.fireRange<<4)+plus) ) {
        					return true;
            		}
            	}
        		break;
    		case 1:
    			if (player.tileY<=(tileY+1) && player.tileY>=(tileY-1) ) {
    				if (player.x<x2 && player.x>=(x2-(player.fireRange<<4)-plus)) {
    					return true;
    				}
	    		}
	    		break;
    		case 2:
    			if (player.tileX<=(tileX+1) && player.tileX>=(tileX-1) ) {
    				if (player.y<y2 && player.y>=(y2-(player.fireRange<<4)-plus) ) {
    					return true;
    				}
        		}
	    		break;
    		case 3: 
    			if (player.tileY<=(tileY+1) && player.tileY>=(tileY-1) ) {
    				if (player.x>x2 && player.x<=(x2+(player.fireRange<<4)+plus)) {
    					return true;
    				}
    			}
	    		break;
    	}
    	
    	return false;
    }
    
    /**
     * Like the small-object case of weInPlayerReach, but with the range given directly. For wide
     * objects the vertical cases accept any column the sprite spans, so x=100 and w=64 accept
     * columns 6 to 10.
     */
    public boolean comingAtUs (EntitySprite player, int rng) {
    	if (player.died || World.doGameOver) {return false;}
   		int p=((x+(w>>1))>>4), p2=((x+(w>>1))>>4);
   		if (w>24) {
   			p=((x)>>4);
   			p2=((x+w)>>4);
   		}
   		
    	switch (player.myDirection) {
    		case 0:
    			if (player.tileX>=p && player.tileX<=p2) {
    				if (player.tileY>=tileY && player.tileY<=(tileY+rng) ) {
        					return true;
            		}					
            	}
        		break;
    		case 1: 
    			if (player.tileY==tileY) {
    				if (player.tileX<=tileX && player.tileX>=(tileX-rng) ) {
    					return true;
    				}
    			}
	    		break;
    		case 2:
    			if (player.tileX>=p && player.tileX<=p2) {
    				if (player.tileY<=tileY && player.tileY>=(tileY-rng) ) {
    					return true;
    				}
        		}
	    		break;
    		case 3: 
    			if (player.tileY==tileY) {
    				if (player.tileX>=tileX && player.tileX<=(tileX+rng) ) {
    					return true;
    				}
    			}
	    		break;
    	}
    	return false;
    }    
    
    /**
     * Applies incoming damage by type; it is ignored once energy is gone or the object has died,
     * and types without a case ignore it entirely.
     */
    @Override
    public void hitMe(EntitySprite threat, int force) {
 			if (energy<=0 || died) {return;}
 			
    		switch (myType) {
    			case m_ALIENUNIT:{
    				energy-=force;
    				if (energy<=0) {
    					energy=0;
    					die();
    					Audio.playSoundPitched(Audio.FX_GORESPLAT);
    					// die runs first, then the knockback is chosen from myDirection, the way
    					// update last turned the unit toward the player, and targetY is where the
    					// flight in aiKilled ends.
    					World.addKillScore((unitType+1)*10, this);
    					aiState=aiKilled;
    					setAnimation(animationDie);
    					if (subType==alienBase) {
    						Audio.playSoundPitched(Audio.FX_EXPLODE1);
    						FXEntityList.add(FXEntity.FX_FLOOREXPLOSION, x+(w>>1)-16, y+getMyRandomValue(h)-24, 0, this);
    						for (int f=0; f<4; f++) {
    							FXEntityList.add(FXEntity.FX_FIREDEBRIS, x+(w>>1), y+getMyRandomValue(h), 0, this);
    						}
    						World.setScreenshake(2);
    					} else {
    						World.setScreenshake(1);
    						Audio.playSoundPitched(Audio.FX_ALIENDEATH);
    					}
    					// knocked back away from the shooter
    					targetY=y;
    					switch (myDirection) {
    						case 0:
    							ySpeed=24;
    							targetY+=32;
    							break;
    						case 1:
    							ySpeed=-32;
    							xSpeed=-16;
    							break;
    						case 2:
    							ySpeed=-32;
    							targetY-=24;
    							break;
    						case 3:
    							ySpeed=-24;
    							xSpeed=16;
    							break;
    					}
    				}
    				break;
    			}
    			case m_PORTAL:{
    				// The portal only records who hit it.
    				lastCollidedWith=threat;
    				break;
    			}
    			case m_RECRUITSOLDIER: {
        			// Recording the attacker and setting aiCountdown to 3 lets update hold the hit
        			// frame and then shoot back.
        			lastCollidedWith=threat;
        			aiCountdown=3;
    				energy-=force;
    				if (energy%10==0 && energy<32) {
    					Audio.playSoundPitched(Audio.FX_RECRUIT02);
    				}
    				if (energy<=0) {
    					lastCollidedWith=null;
    					died=true;
						for (int f=0; f<4; f++) {
      			  			FXEntityList.add(FXEntity.FX_BLOODSPAT, x, y, 0, this);
						}
  		  				FXEntityList.add(FXEntity.FX_SKULLS, x, y, 0, this);
		       			Audio.playSoundPitched(Audio.FX_PAIN01+getMyRandomValue(3));
    				}
    				break;
    			}
    			// The energy light and transport flash for 3 frames, and at zero energy switch to
    			// the frame one w along.
    			case m_ENERGYLIGHT:
    			case m_TRANSPORT:{
    				lastCollidedWith=threat;
    				hitCountdown=3;
    				energy-=force;
    				if (energy%10==0 && energy<32) {
       					Audio.playSoundPitched(Audio.FX_DANGER);
    				}
    				if (energy<=0) {
    					lastCollidedWith=null;
    					hitCountdown=0;
    					energy=0;
    					xOffset+=w;
    					Audio.playSoundPitched(Audio.FX_EXPLODE1);
                	 	FXEntityList.add(FXEntity.FX_FLOOREXPLOSION, x+(w>>1)-16, y+getMyRandomValue(h)-24, 0, this);
                	 	for (int f=0; f<4; f++) {
                	 		FXEntityList.add(FXEntity.FX_FIREDEBRIS, x+(w>>1), y+getMyRandomValue(h), 0, this);
                	 	}
        		        World.setScreenshake(2);
    				}
    				break;
    			}
    		}
    }

    /**
     * Checks, and with apply starts, a one-tile move: 0 up, 1 right, 2 down, 3 left. A move is
     * refused if it reverses oldDirection or the target tile is solid or carries any danger mark
     * (0 or more). With apply it sets the target a tile away and the speed to 16. Any other
     * direction, such as -1, returns true with no change.
     */
    public final boolean canWeMoveIn(int direction, boolean apply) {
    	switch (direction) {
    		case 0:
    			if (oldDirection==2 || World.isSolidTile(tileX, tileY-1) || World.getDangerTile(tileX, tileY-1)>=0) {
    				return false;
    			}
    			if (apply) {
    				targetY=y-16;
    				ySpeed=-16;
    			}
    			break;
    		case 1:
    			if (oldDirection==3 || World.isSolidTile(tileX+1, tileY) || World.getDangerTile(tileX+1, tileY)>=0) {
    				return false;
    			}
    			if (apply) {
    				targetX=x+16;
    				xSpeed=16;
    				flipX=true;
    			}
    			break;
    		case 2:
    			if (oldDirection==0 || World.isSolidTile(tileX, tileY+1) || World.getDangerTile(tileX, tileY+1)>=0) {
    				return false;
    			}
    			if (apply) {
    				targetY=y+16;
    				ySpeed=16;
    			}
    			break;
    		case 3:
    			if (oldDirection==1 || World.isSolidTile(tileX-1, tileY) || World.getDangerTile(tileX-1, tileY)>=0) {
    				return false;
    			}
    			if (apply) {
    				targetX=x-16;
    				xSpeed=-16;
    				flipX=false;
    			}
    			break;
    	}
    	return true;
    }

    /**
     * Scans its own row and the one below, one column to each side; open, unoccupied tiles get a
     * pickup of the given kind when the roll is at most chance. chance starts at 20 and drops by
     * 25 per spawn, so after one spawn it is -5.
     */
    public void spawnPickupAroundUs(int pickupType) {
    	if (!World.doSpawnsDone && !World.doLevelDone) {
    		int chance=20;
    		for (int tx=tileX-1; tx<=tileX+1; tx++) {
    			for (int ty=tileY; ty<=tileY+1; ty++) {
    				if (!World.isSolidTile(tx, ty) && !World.isOccupied(tx, ty) && getMyRandomValue(100)<=chance) {
    					MonsterEntityList.add(m_PICKUP, tx<<4, ty<<4, pickupType, this);
    					chance-=25;
    				}
    			}
    		}
    	}
    }

    /**
     * Same scheme over the 5×5 tiles around it, skipping its own tile, tiles outside the map
     * bounds and tiles with any danger mark.
     */
    public void spawnAlienAroundUs(int alienType) {
    	if (!World.doSpawnsDone && !World.doLevelDone) {
    		int chance=20;
    		for (int tx=tileX-2; tx<=tileX+2; tx++) {
    			for (int ty=tileY-2; ty<=tileY+2; ty++) {
    				if ((tx!=tileX || ty!=tileY) && tx<WorldGenerator.screenWidth
    						&& ty<WorldGenerator.screenHeight && tx>WorldGenerator.mapX && ty>WorldGenerator.mapY
    						&& !World.isSolidTile(tx, ty) && !World.isOccupied(tx, ty)
    						&& World.getDangerTile(tx, ty)<0 && getMyRandomValue(100)<=chance) {
    					MonsterEntityList.add(m_ALIENUNIT, tx<<4, ty<<4, alienType, this);
    					chance-=25;
    				}
    			}
    		}
    	}
    }

    /**
     * The battery is allowed only in gameMode 8 and only while none is lying about or carried. The
     * clock is allowed only while the timer is not negative and not in modes 4 or 7.
     */
    public static final boolean isPickupAllowed(int pickup) {
    	if (pickup==pBATTERY) {
    		if (World.gameMode!=8) {
    			return false;
    		}
    		if (World.hasPickedUpBattery || World.hasBattery) {
    			return false;
    		}
    	}
    	if (pickup==pCLOCK) {
    		if (World.gameTimeCounter<0) {
    			return false;
    		}
    		if (World.gameMode==4 || World.gameMode==7) {
    			return false;
    		}
    	}
    	return true;
    }

    /**
     * Weighted draw over the allowed kinds. With all but the battery allowed, the weights 70, 30,
     * 20, 10, 80 sum to 210, with cumulative bounds 70, 100, 120, 130, 210. A roll of 85 gives
     * small plasma, and a roll equal to a bound still picks that kind. With nothing allowed it
     * returns 0.
     */
    public final int getRandomPickup() {
    	int totalWeight=0;
    	for (int p=0; p<pMAX; p++) {
    		if (isPickupAllowed(p)) {
    			totalWeight+=pickupproperties[p][propSpawnRate];
    		}
    	}
    	if (totalWeight>0) {
    		int roll=getMyRandomValue(totalWeight);
    		int weight=0;
    		for (int p=0; p<pMAX; p++) {
    			if (isPickupAllowed(p)) {
    				weight+=pickupproperties[p][propSpawnRate];
    				if (roll<=weight) {
    					return p;
    				}
    			}
    		}
    	}
    	return 0;
    }

    /**
     * Runs the two spark sprites that the energy light and the boss tentacle set up, with at most
     * one lit at a time. With neither lit, altAnimDelay counts down while positive, and at zero it
     * lights sprite 0 on a roll below 60, otherwise sprite 1. A lit spark moves every third frame
     * (altAnimDelay 2) with a random frame and flip each step: sprite 0 moves right 2 or more
     * pixels until past x+28, and sprite 1 rises until above y.
     */
    public final void handleOurElectricity() {
    	// no spark active: count down to the next one
    	if (extraSprites[0].alpha==0 && extraSprites[1].alpha==0 && altAnimDelay>0) {
    		altAnimDelay--;
    		if (altAnimDelay==0) {
    			if (getMyRandomValue(100)<60) {
    				extraSprites[0].alpha=255;
    				extraSprites[0].x=x+14;
    				extraSprites[0].y=y+19;
    				if (myType==m_BOSSTENTACLE) {
    					extraSprites[0].x+=9;
    					extraSprites[0].y=y+32;
    				}
    				extraSprites[0].xOffset=getMyRandomValue(3)*6+464;
    				if (getMyRandomValue(100)<50) {
    					extraSprites[0].flipX=false;
    				} else {
    					extraSprites[0].flipX=true;
    				}
    			} else {
    				extraSprites[1].alpha=255;
    				extraSprites[1].x=x;
    				extraSprites[1].y=y+21;
    				if (myType==m_BOSSTENTACLE) {
    					extraSprites[1].x+=9;
    					extraSprites[1].y=y+32;
    				}
    				extraSprites[1].yOffset=getMyRandomValue(3)*5+96;
    				if (getMyRandomValue(100)<50) {
    					extraSprites[1].flipX=false;
    				} else {
    					extraSprites[1].flipX=true;
    				}
    			}
    			altAnimDelay=2;
    			Audio.playSoundPitched(Audio.FX_VOLTAGE);
    		}
    		return;
    	}

    	if (extraSprites[0].alpha>0) {
    		if (altAnimDelay>0) {
    			altAnimDelay--;
    		} else {
    			extraSprites[0].xOffset=getMyRandomValue(3)*6+464;
    			if (getMyRandomValue(100)<50) {
    				extraSprites[0].flipX=false;
    			} else {
    				extraSprites[0].flipX=true;
    			}
    			altAnimDelay=2;
    			extraSprites[0].x+=getMyRandomValue(4)+2;
    			if (extraSprites[0].x>x+28) {
    				extraSprites[0].alpha=0;
    				// A finished spark waits 16 or more frames before the next one, except on the
    				// boss tentacle, where -1 leaves the restart to its update.
    				altAnimDelay=getMyRandomValue(132)+16;
    				if (myType==m_BOSSTENTACLE) {
    					altAnimDelay=-1;
    				}
    			}
    			Light.addLight(extraSprites[0].x, extraSprites[0].y+6, 16f, 5, 0f, .6f,.8f,1f, .4f,false, false);
    		}
    		SpriteList.addSprite(extraSprites[0]);
    	} else if (extraSprites[1].alpha>0) {
    		if (altAnimDelay>0) {
    			altAnimDelay--;
    		} else {
    			extraSprites[1].yOffset=getMyRandomValue(3)*5+96;
    			if (getMyRandomValue(100)<50) {
    				extraSprites[1].flipX=false;
    			} else {
    				extraSprites[1].flipX=true;
    			}
    			altAnimDelay=2;
    			extraSprites[1].y-=getMyRandomValue(4)+2;
    			// Depth grows as the spark climbs: y+h minus its y, plus 2.
    			extraSprites[1].depth=y+h-extraSprites[1].y+2;
    			if (extraSprites[1].y<y) {
    				extraSprites[1].alpha=0;
    				altAnimDelay=getMyRandomValue(132)+16;
    				if (myType==m_BOSSTENTACLE) {
    					altAnimDelay=-1;
    				}
    			}
    			Light.addLight(extraSprites[1].x+7, extraSprites[1].y+2, 16f, 5, 0f, 1f,.8f,.3f, .4f,false, false);
    		}
    		SpriteList.addSprite(extraSprites[1]);
    	}
    }
}
