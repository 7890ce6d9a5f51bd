/*
 * Runs one soldier of the player's army. Positions are kept twice: as pixels (x, y) and as
 * fixed-point values (floatX, floatY) equal to pixels shifted left by 4. Each frame, update()
 * either plays an idle or celebration animation and returns early, or it steps toward
 * targetX/targetY, pushes the previous spot into the 64-slot history, tests the tile under the
 * unit's feet and stamps that tile with danger value 4. nextDirection() picks the next target one
 * tile away, and copyLocation() lets a trailing unit take a delayed spot from another unit's
 * history.
 */
package com.galsaria.snakecore.ai;

import com.galsaria.snakecore.Globals;
import com.galsaria.snakecore.World;
import com.galsaria.snakecore.myCanvas;
import com.galsaria.utils.Audio;
import com.galsaria.utils.Sprite;

public class miniunit extends EntitySprite {
	public boolean inUse;

	public int animFrame;
	public int animDelay;


	/*
	 * old location, direction and velocity make it easier to "follow" another unit
	 */
	public int oldX[] = new int[64];
	public int oldY[] = new int[64];
	public int oldDirection[] = new int[64];
	public int oldVelocity[] = new int[64];


	/**
	 * Only a unit with this flag draws the power shield, can trigger game over and dies on solid
	 * ground. Other units die only on danger values 2 or 3.
	 */
	public boolean isFirst;


	/**
	 * Frames left before the shield sound may replay. decreaseEnergy() sets it to 64 and update()
	 * counts it down.
	 */
	public int shieldSoundDelay;

	/**
	 * Vertical hop offset used only during the level-done celebration. It is zero or negative,
	 * where negative means raised.
	 */
	public int jumpY;
	public int jumpYSpeed;

	public miniunit() {
		w=16;
		h=16;
		xOffset=0;
		yOffset=0;
		renderPass=3;


		animFrame=0;
		animDelay=6;

		for (int i=0; i<oldX.length; i++) {
			oldX[i]=0;
			oldY[i]=0;
			oldDirection[i]=0;
			oldVelocity[i]=0;
		}

		unitType=Globals.unitTypeSoldier;
		isFirst=false;
		shieldSoundDelay=0;
		jumpY=0;
		jumpYSpeed=0;

		regenerateMyRandomSeed();
	}

	/**
	 * Copies only status and combat values. Position and movement history are left unchanged.
	 */
	public void specialClone(miniunit e) {
		inUse=e.inUse;
		unitType=e.unitType;
		died=e.died;
		fireRange=e.fireRange;
		firePower=e.firePower;
		energy=e.energy;
		maxEnergy=e.maxEnergy;
	}

	/**
	 * Also copies the whole history, so the copy trails along the same path as e.
	 */
	public void clone(miniunit e) {
		super.clone(e);

		inUse=e.inUse;
		unitType=e.unitType;

		for (int i=0; i<oldX.length; i++) {
			oldX[i]=e.oldX[i];
			oldY[i]=e.oldY[i];
			oldDirection[i]=e.oldDirection[i];
			oldVelocity[i]=e.oldVelocity[i];
		}
	}

	/**
	 * With Rumble unlocked, a getMyRandomValue(100) result below 3 turns the unit into Rumble.
	 * That flag also changes damage rules in decreaseEnergy().
	 */
	public void init(int _soldierType) {
		died=false;
		unitType=_soldierType;

		isFirst=false;

		if (myCanvas.activePlayer.unlockedRumble==true) {
			if (getMyRandomValue(100)<3) {
				unitType=Globals.unitTypeRumble;
				World.hasRumble=true;
			}
		}
		setSoldierType(unitType);

		animFrame=getMyRandomValue(3);
		animDelay=6;

		// At velocity 16, copyLocation() reads history slot 32/(16/8) = 16.
		runVelocity=16;
		myDirection=3;
		oldDirection[0]=myDirection;
		// A negative direction marks the unit as not yet on the board, which sends update() into
		// its idle branch.
		myDirection=-1;
	}

	public void unsolidify() {
		World.setUnoccupiedTile(tileX, tileY);
	}

	public void setSpot(int xx, int yy, boolean snap) {
		floatX=xx;
		floatY=yy;
		x = targetX =floatX>>4;
		y = targetY =floatY>>4;

		if (snap==true) {
			// Snaps to the tile grid with the same formulas nextDirection() uses for up and right.
			// For example, y=37 gives ((41>>4)-1)*16-4 = 12, and x=37 gives (2+1)*16 = 48.
			y=targetY=((((y+4)>>4)-1)<<4)-4;
			x=targetX=((x>>4)+1)<<4;
		}

		// Fixed-point and tile values are rebuilt from the snapped pixels, so all three stay
		// consistent.
		floatX=x<<4;
		floatY=y<<4;
		tileX=(x>>4);
		tileY=(y>>4);
	}

	/*
	 * All units except the first one will
	 * follow x/y/vel/direction within 64 queued point
	 */
	public void cleanUpOldLocations() {
		// Fills every slot with the current state, so a follower reading any slot lands exactly on
		// this unit.
		for (int i=0; i<oldX.length; i++) {
			oldX[i]=floatX;
			oldY[i]=floatY;
			oldDirection[i]=myDirection;
			oldVelocity[i]=runVelocity;
		}
	}





	public void setTarget(int xx, int yy) {
		targetX=xx;
		targetY=yy;
	}

	public void copyLocation(miniunit e) {
		// The delay in frames shrinks as the speed of this unit grows: velocity 16 reads 16 frames
		// back, and velocity 32 reads 8 frames back.
		int offset=32/(runVelocity/8);
		setSpot(e.oldX[offset], e.oldY[offset], false);
		myDirection=e.oldDirection[offset];
	}

	public void updateRunAnimation() {
		// Each frame lasts five calls (delay 4 down to 0), cycling run frames 0 to 3.
		if (animDelay>0) {
			animDelay--;
		} else {
			animDelay=4;
			animFrame++;
			if (animFrame>3) {
				animFrame=0;
			}
		}
		xOffset=baseXOffset+animFrame*w;
	}


	public void update() {
		hasReflection=true;
		runVelocity=World.armySpeed;

		// Rumble always hits for 16. Other types hit for 8 per level, so unitType 2 gives 24.
		if (unitType==Globals.unitTypeRumble) {
			firePower=8*2;
		} else {
			firePower=8*(unitType+1);
		}

		if (shieldSoundDelay>0) {
			shieldSoundDelay--;
		}

		// Celebration: random hops and turns. A hop starts at speed -12, and the +4 per frame
		// below takes it to -8, -4, 0 and back down, clamped at 0. Frame 4 is the hop pose.
		if (World.doLevelDone==true) {
			if (animDelay>0) {
				animDelay--;
			} else {
				if (animFrame==4) {
					animFrame=0;
				} else {
					if (getMyRandomValue(20)<16) {
						if (jumpY==0) {
							animFrame=4;
							jumpYSpeed=-12;
						}
					}
				}
				animDelay=getMyRandomValue(12)+8;
				if (getMyRandomValue(100)<48) {
					myDirection=getMyRandomValue(4);
				}
			}

			runVelocity=0;
			if (jumpYSpeed<32) {
				jumpYSpeed+=4;
			}

			jumpY+=jumpYSpeed;
			if (jumpY>=0) {
				jumpY=0;
			}

			y=(floatY+jumpY)>>4;


			setmyDirection(myDirection);
			xOffset=baseXOffset+animFrame*w;
			return;
		}

		// Frame 4 is toggled now and then as an idle pose, and the unit faces the army's pending
		// direction.
		if (myDirection<0) {
			/*
			 * Means are not on the board yet.
			 *
			 */

			if (animDelay>0) {
				animDelay--;
			} else {
				if (animFrame==4) {
					animFrame=0;
				} else {
					if (getMyRandomValue(32)<16) {
						animFrame=4;
					}
				}
				animDelay=getMyRandomValue(64)+80;
			}

			setmyDirection(myCanvas.myArmynextDirection);
			xOffset=baseXOffset+animFrame*w;

			return;
		}

		// The idle branches leave delays of 8 or more, so the delay is cut to 4 to restore the run
		// pace.
		if(animDelay>4) {
			animDelay=4;
		} else {
			if (animDelay>0) {
				animDelay--;
			} else {
				animDelay=4;
				animFrame++;
				if (animFrame>3) {
					animFrame=0;
				}
			}
		}

		// FIRST. Update all other world units to follow
		for (int i=oldX.length-1; i>0; i--) {
			oldX[i] = oldX[i-1];
			oldY[i] = oldY[i-1];
			oldDirection[i] = oldDirection[i-1];
			oldVelocity[i] = oldVelocity[i-1];
		}
		oldX[0]=floatX;
		oldY[0]=floatY;


		// Each axis moves by runVelocity in fixed-point and clamps on reaching its target. If both
		// axes move, the vertical direction wins.
		if (x>targetX) {
			myDirection=3;
			floatX-=runVelocity;
			x = floatX >> 4;

			if (x<=targetX) {
				x=targetX;
				floatX=x << 4;
			}

		} else if (x<targetX) {
			myDirection=1;
			floatX+=runVelocity;
			x = floatX >> 4;
			if (x>=targetX) {
				x=targetX;
				floatX=x << 4;
			}
		}


		if (y>targetY) {
			myDirection=0;
			floatY-=runVelocity;
			y = floatY >> 4;
			if (y<=targetY) {
				y=targetY;
				floatY=y << 4;
			}

		} else if (y<targetY) {
			myDirection=2;
			floatY+=runVelocity;
			y = floatY >> 4;
			if (y>=targetY) {
				y=targetY;
				floatY=y << 4;
			}
		}

		oldDirection[0]=myDirection;
		oldVelocity[0]=runVelocity;


		// The tile is taken from the horizontal center and the feet.
		tileX=(x + (w>>1))>>4;
		tileY=(y + h)>>4;

		int lookX=tileX;
		int lookY=tileY;

		// check the tile we are standing on
		if (World.doLevelDone==false) {
			// The leader dies and ends the game when it stops on a solid non-block tile or a
			// danger value of 0 to 3. A block kills it even while moving, without game over. Value
			// 4 is the army's own stamp and kills no one.
			if (isFirst==true && x == targetX && y == targetY
					&& (World.isSolidTileNotBlock(lookX, lookY) || (World.getDangerTile(lookX, lookY)>=0 && World.getDangerTile(lookX, lookY)<4))) {
				die();
				World.doGameOver=true;
			} else if (isFirst==true && World.isBlock(lookX, lookY)) {
				die();
			} else if (isFirst==false) {
				if (World.getDangerTile(lookX, lookY)>=2 && World.getDangerTile(lookX, lookY)<4) {
					die();
				}
			}
		}


		setmyDirection(myDirection);

		// draw shield
		if (isFirst==true) {
			if (World.hasPowerShieldCountdown>0) {
				FXEntityList.add(FXEntity.FX_POWERSHIELD, x, y, 0, this);
			}
		}

		// Marks this tile as occupied by the army. unsolidify() clears it.
		World.setDangerTile(tileX, tileY, 4);

		xOffset = baseXOffset + (w * animFrame);

	}


	public void setmyDirection(int _direction) {
		// Directions are 0 up, 1 right (the left row mirrored), 2 down and 3 left. Other values,
		// such as -1, leave the sprite offsets as they are.
		switch (_direction) {
		case 0:
			yOffset =  baseYOffset +32;
			flipX = false;

			break;
		case 1:
			yOffset = baseYOffset;
			flipX = true;
			break;
		case 2:
			yOffset = baseYOffset + 16;
			flipX = false;
			break;
		case 3:
			yOffset = baseYOffset;
			flipX = false;
			break;
		}
	}

	public void nextDirection(int _direction) {

		tileX = (x+(w>>1))>>4;
		tileY = (y+h-2)>>4;

		myDirection=_direction;
		switch (myDirection) {
		case 0:
			// Vertical targets sit 4 pixels above a tile line. From y=12, up gives -4 and down
			// gives 28. From x=48, right gives 64 and left gives 32.
			targetY=((((y+4)>>4)-1)<<4)-4;
			break;
		case 1:
			targetX=((x>>4)+1)<<4;
			break;
		case 2:
			targetY=((((y+4)>>4)+1)<<4)-4;
			break;
		case 3:
			targetX=((x>>4)-1)<<4;
			break;
		}
	}

	@Override
	public void decreaseEnergy(int _howMany) {
		// An active shield absorbs all damage and limits its sound to once per 64 frames.
		if (World.hasPowerShieldCountdown>0) {
			if (shieldSoundDelay==0) {
				Audio.playSoundPitched(Audio.FX_SHIELD);
				shieldSoundDelay=64;
			}
			return;
		}

		// With a medic, damage becomes 0 or 1: for example, 1 halves to 0, and 6 halves to 3, then
		// becomes 1.
		if (World.hasMedic==true) {
			_howMany=(_howMany>>1);
			if (_howMany>0) {
				_howMany=1;
			}
		}

		// Rumble sets damage to 1 one time in ten, even after the medic has reduced it to 0.
		if (World.hasRumble==true) {
			if (getMyRandomValue(100)<10) {
				_howMany=1;
			}
		}

		energy-=_howMany;
		if (energy<=0) {
			energy=0;
			// Running out of energy also asks the world to reload.
			World.doReload=true;
			die();
		}
	}

	@Override
	public void increaseEnergy(int _howMany) {
		energy+=_howMany;
		if (energy>=maxEnergy) {
			energy=maxEnergy;
		}
	}

	/**
	 * Raises the cap, refills energy fully and shows a heart above the unit.
	 */
	public void increaseMaxEnergy(int _howMany) {
		maxEnergy+=_howMany;
		energy =maxEnergy;
		FXEntityList.add(FXEntity.FX_TINYHEART, x+(w>>1)-3,y-2, 0, this);
	}



	public final void triggerShoot(EntitySprite target) {
		FXEntityList.add(FXEntity.FX_SHELLS, x+(w>>1),y+h, 0,this);
		/*
		 * shotgun?
		 */
		if (World.unitSettings[unitType][2]!=2) {
			FXEntityList.add(FXEntity.FX_BULLETPARTICLE, x+(w>>1),y+(h>>1), World.unitSettings[unitType][2], target);
		} else {
			FXEntityList.add(FXEntity.FX_BULLETPARTICLE, x+(w>>1)+getMyRandomValue(3)-1,y+(h>>1), World.unitSettings[unitType][2], target);
			FXEntityList.add(FXEntity.FX_BULLETPARTICLE, x+(w>>1)+getMyRandomValue(3)-1,y+(h>>1), World.unitSettings[unitType][2], target);
		}


		Audio.playSoundPitched(Audio.FX_SHOOT01);
	}

	public final void triggerShoot(Sprite target) {
		FXEntityList.add(FXEntity.FX_SHELLS, x+(w>>1),y+h, 0,this);
		/*
		 * shotgun?
		 */
		if (World.unitSettings[unitType][2]!=2) {
			// A negative index means no effect slot was taken, so the target is set only on a
			// created bullet.
			int index = FXEntityList.add(FXEntity.FX_BULLETPARTICLE, x+(w>>1),y+(h>>1), World.unitSettings[unitType][2], null);
			if (index>=0) {
				FXEntityList.myList[index].setOurTarget(target);
			}
		} else {
			int index=FXEntityList.add(FXEntity.FX_BULLETPARTICLE, x+(w>>1)+getMyRandomValue(3)-1,y+(h>>1), World.unitSettings[unitType][2], null);
			if (index>=0) {
				FXEntityList.myList[index].setOurTarget(target);
			}

			index=FXEntityList.add(FXEntity.FX_BULLETPARTICLE, x+(w>>1)+getMyRandomValue(3)-1,y+(h>>1),  World.unitSettings[unitType][2], null);
			if (index>=0) {
				FXEntityList.myList[index].setOurTarget(target);
			}
		}


		Audio.playSoundPitched(Audio.FX_SHOOT01);
	}

	// bounding boxes for a single tile.. if these overlap, not a good thing
	public final boolean armyOverlap(Sprite e) {
		// True when the feet share a tile row and x+5 shares a tile column.
		return  (((e.y + e.h)>>4) == ((y + h)>>4)-0) &&
				(((e.x + 5)>>4) == ((x + 5)>>4));
	}

	// targetradius* the target tile needs to be within the collision portion of this unit for this to return true
	public final boolean armyOverlapTile(int targetTileX, int targetTileY, int targetRadius) {
		// The center column and the row at feet minus 3 must each lie within targetRadius tiles of
		// the target.
		return ((x + (w>>1))>>4 >= targetTileX - targetRadius) &&

			   ((x + (w>>1))>>4 <= targetTileX + targetRadius) &&
			   (((y + h-3)>>4) >= targetTileY - targetRadius) &&
			   (((y + h-3)>>4) <= targetTileY + targetRadius);

	}



	@Override
	public final void die() {
		died=true;
		int max=4;

		for (int i=0; i<max; i++) {
			// Each call spawns four blood effects and a skull, and lowers the army's death
			// allowance by one.
			FXEntityList.add(FXEntity.FX_BLOODSPAT, x, y, 0, this);
		}
		FXEntityList.add(FXEntity.FX_SKULLS, x, y, 0, this);

		Audio.playSoundPitched(Audio.FX_PAIN01+getMyRandomValue(3));

		// remove from max deaths
		World.gameArmyMaxDeaths--;
	}

}
