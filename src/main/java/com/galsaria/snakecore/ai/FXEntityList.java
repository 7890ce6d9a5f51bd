/*
 * Keeps a fixed pool of 2000 preallocated FXEntity objects, with slots 0 through myListMax active.
 * initList must run before any other method, since it creates the array and every entity in it.
 * add claims the next slot. update, run each frame, advances each active entity, queues visible
 * on-screen ones to SpriteList and removes dead ones.
 */
package com.galsaria.snakecore.ai;

import com.galsaria.snakecore.World;
import com.galsaria.utils.SpriteList;

public class FXEntityList {
	static public EntitySprite[] myList;
	static public int myListMax;
	
	public FXEntityList() {
		
	}
	
	static public final void initList() {
		myList = new FXEntity[2000];
		for (int i=myList.length-1 ; i>=0 ; i--) {
			myList[i] = new FXEntity();
		}		
		resetList();
	}
	
	/**
	 * Reuses the pooled object at myListMax+1 instead of allocating. The returned index is not
	 * stable, because removal in update moves entities between slots.
	 */
	static public final int add(int aType, int ix, int iy, int subtype, EntitySprite parent) {
		int nextID = myListMax;

		if (nextID >= myList.length-1) {
			return -1;
		}

		myListMax++;
		nextID = myListMax;
		
		myList[nextID].spriteSet = 1;
		myList[nextID].init(aType, ix, iy, subtype, parent, null);
		
		return myListMax;
	}
	
	static public final void resetList() {
		for (int i=0; i< myList.length; i++) {
			myList[i].deleted = true;
		}
		myListMax = -1;
	}

	static public final EntitySprite getEntityByUID(int UID) {
		for (int i=0; i< myList.length; i++) {
			if (myList[i].UID == UID) {
				return myList[i];
			}
		}
		return null;
	}
	
	static public final int getEntityListIDX(int UID) {
		for (int i=0; i< myList.length; i++) {
			if (myList[i].UID == UID) {
				return i;
			}
		}
		return -1;
	}
	
	static public final void update(miniunit map, World currentWorld) {
		EntitySprite tempSprite;
	
		for (int i=0 ; i<=myListMax; i++) {
			tempSprite = myList[i];
						
			tempSprite.update(map, currentWorld);
			
			if (tempSprite.died) {
				tempSprite.deleted = true;
				
				// The last active entity fills this slot, and i is stepped back so that this
				// entity is still updated in the same pass.
				myList[i] = myList[myListMax];				
				myList[myListMax] = tempSprite;
				myListMax--;
				i--;
			} else {
				if (tempSprite.visible && tempSprite.onScreen) {
					SpriteList.addSprite(tempSprite);
				}				
			}
		}
	}
}
