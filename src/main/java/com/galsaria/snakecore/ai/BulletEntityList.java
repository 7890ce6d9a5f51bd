/*
 * Keeps a pool of 2000 preallocated bullets whose live entries are packed at indices 0..myListMax.
 * add reuses the next free slot and update steps each live bullet, removing the dead ones and
 * queuing visible ones for drawing. initList must run before add or update.
 */
package com.galsaria.snakecore.ai;

import com.galsaria.snakecore.World;
import com.galsaria.utils.SpriteList;

public class BulletEntityList {
	private static boolean isInitiliased;
	public static EntitySprite[] myList;
	public static int myListMax;

	public static boolean doneAnimations;
	
	
	public static final void initList() {
		myList=new BulletEntity[2000];
		
		for (int i=myList.length-1; i>=0; i--) {
			myList[i]=new BulletEntity();
			
		}
		
		resetList();
		
	}
	
	
	public static final int add(int aType, int ix, int iy, int sZsprite, int sRotation, int subtype, EntitySprite entityOwner) {
		// When all 2000 slots are live the shot is dropped and -1 is returned; otherwise the index
		// of the new bullet is returned.
		if (myListMax>=myList.length-1)
			return -1;
		
		myListMax++;
		
		myList[myListMax].spriteSet=1;
		myList[myListMax].init(aType, ix, iy,  sZsprite,  sRotation,  subtype, entityOwner, null);
		return myListMax;
	}
	
	
	public static final void resetList() {
		for (int i=0; i<myList.length; i++) {
			myList[i].deleted=true;
		}
		
		myListMax=-1;
	}
	
	
	public static final void update(final miniunit myMini, World world) {
		doneAnimations=true;
		
		// Starts as true and is cleared if any visible on-screen bullet has not finished its
		// animation.
		for (int i=0; i<=myListMax; i++) {
			myList[i].update(myMini, world);
			
			if (myList[i].died) {
				// swap the dead bullet to the end of the active list and shrink it
				myList[i].deleted=true;
				final EntitySprite tempBullet=myList[i];
				myList[i]=myList[myListMax];
				myList[myListMax]=tempBullet;
				myListMax--;
				// The last live bullet now sits at i, so i is revisited; removal does not keep the
				// order of the bullets.
				i--;
				
			} else {
				if (myList[i].visible && myList[i].onScreen) {
					if (!myList[i].doneAnimation) {
						doneAnimations=false;
						
					}
					
					SpriteList.addSprite(myList[i]);
				}
				
			}
			
		}
	}
	
	
	
}
