/*
 * Fires and moves short-lived bullet sprites taken from a fixed property table, and retires them
 * once their lifetime or fade runs out. init fills a recycled instance from the row for its type
 * and aims it by its owner's facing. update then runs each frame, setting died for the owning list
 * to collect. die and dropToFloor are extra controls that act through lifeTime and the speed
 * fields.
 */
package com.galsaria.snakecore.ai;

import com.galsaria.snakecore.World;
import com.galsaria.utils.Render;
import com.galsaria.utils.Sprite;

public class BulletEntity extends EntitySprite {
	public static final int m_BASEBULLET=0;
	public static final int OWNER_PLAYER=0;
	public static final int OWNER_MONSTERS=1;
	public static final int OWNER_ANYONE=2;		//everyone including owner gets damage
	public static final int OWNER_NOIGNORES=3;	//bullet also hits ignores
	
	// base properties
	public static final int propFrameX=0;
	public static final int propFrameY=1;
	public static final int propW=2;
	public static final int propH=3;
	public static final int propEnergy=4;
	public static final int propDeleteOffScreen=5;
	public static final int propBaseSpeed=6;
	public static final int propExplodeOnTouch=7;
	public static final int propLifetime=8;
	public static final int propRenderpass=9;
			
	// base bullet properties
	public static final int[][] properties={
		//   X    Y    W    H   Energy   DeleteOffScreen   BaseSpeed  ExplodeOnTouch lifetime renderpass
		{ 0x100, 0x4A,  7,  4,  4,  	  0,     0x40,  				1, 			24, 		6},
	};
	
	
	// ai modes
	public static final int aiIdle=0;
	public static final int aiDefault=1;
	public static final int aiActive=2;
	public static final int aiDeactivate=3;
	int alphaFloat, alphaDecrease;
	
	public int lifeTime;
	private Sprite[] extraSprites;
	
	final public void init(final int aType, final int ix, final int iy, final int ssheetY, final int sRotation, final int subtype, EntitySprite newOwnerEntity, World world) {
		super.init(aType, ix, iy, subtype, newOwnerEntity, null);
		
		entityType=entityBullet;
		alphaDecrease=0;
		
		myOwnerEntity=newOwnerEntity;
		spriteSet=0;
		
		xOffset=properties[myType][propFrameX];
		yOffset=properties[myType][propFrameY];
		w=properties[myType][propW];
		h=properties[myType][propH];
		energy=properties[myType][propEnergy];
		
		
		// negative size means a random size up to that value
		if (w<0) {
			w=-w;
			w=getMyRandomValue(w)+1;
		}
		
		if (h<0) {
			h=-h;
			h=getMyRandomValue(h)+1;
		}
		
		
		alpha=255;
		
		renderPass=properties[myType][propRenderpass];
		
		
		lifeTime=properties[myType][propLifetime];
		
		// Bullets not owned by the player live twice as long: the base 24 becomes 48 updates.
		if (myOwner!=OWNER_PLAYER) {
			lifeTime=lifeTime<<1;
		}
		
		
		// A bullet keeps the owner's facing: direction 1 moves right at 0x40, anything else flips
		// the sprite and moves left at -0x40 with direction 3.
		if (myOwnerEntity!=null) {
			if (myOwnerEntity.myDirection==1) {
				flipX=false;
				xSpeed=properties[myType][propBaseSpeed];
				myDirection=1;
			
			} else {
				flipX=true;
				xSpeed=-properties[myType][propBaseSpeed];
				myDirection=3;
			}
			
		}
		
		
		
		baseYOffset=yOffset;
		baseXOffset=xOffset;
	}
	
	final public void update(final miniunit myMini, World world) {
		super.update(myMini, world);
		
		// Removal happens only outside a 128-pixel margin around the view; the base bullet has
		// this flag off.
		if (properties[myType][propDeleteOffScreen]==1) {
			if (x<World.offsetX-128-w || y<World.offsetY-128 || x>World.offsetX+Render.width+128  || y>World.offsetY+Render.height+128) {
				died=true;
				return;
			}
			
		}

		// A bullet with lifeTime 24 decrements on 24 updates and is marked died on the 25th.
		if (lifeTime>0) {
			lifeTime--;
			
		} else
			died=true;
		
		if (alphaDecrease>0) {
			
			// alphaFloat holds alpha with 4 fraction bits, so 4080 gives alpha 255.
			alphaFloat-=alphaDecrease;
			alpha=alphaFloat>>4;
				
			if (alpha<=0) {
				alpha=0;
				died=true;
				return;
			}
		}
		
		// World.slowmotion is saved and restored so per-type code can change it only for this
		// bullet's step.
		int is=World.slowmotion;
		switch (myType) {
		
		default:
			
		break;
			
		}
		
		World.slowmotion=is;
		
	}
	
		
	final public void die() {
		switch (myType) {
		
			
			default:
		
				// Zeroing lifeTime makes the next update mark the bullet died.
				lifeTime=0;
				
			break;
		

		}
	}
	
	
	
	/**
	 * Adds 4 to the falling speed per call up to the 0x40 cap, and stops all motion once y reaches
	 * targetY.
	 */
	final public void dropToFloor() {
		if (ySpeed<0x40)
			ySpeed=ySpeed+0x04;

		if (y>=targetY) {
			ySpeed=0;
			xSpeed=0;
		}
	}
	
	
}
