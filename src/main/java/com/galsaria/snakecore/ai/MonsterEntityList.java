/*
 * Holds a fixed pool of 2000 preallocated MonsterEntity objects, with slots 0 through myListMax
 * active, and answers position and type queries over it for monster AI. initList creates the pool
 * and the per-type counters, so it must run first. update, run each frame, advances live monsters,
 * swap-removes dead ones, rebuilds the per-type counts and sets doneAnimations. clearArea only
 * marks entities; the next update or doPreLevelPass removes them.
 */
package com.galsaria.snakecore.ai;

import com.galsaria.snakecore.Globals;
import com.galsaria.snakecore.World;
import com.galsaria.utils.SpriteList;

public class MonsterEntityList {
	static public EntitySprite[] myList;
	static public int myListMax;
	
	
	/**
	 * Indexed by myType, so each counted myType must be below 64. CountPerType is built during a
	 * pass, and CountPerTypeLastFrame keeps the previous pass's totals for getCountOfType.
	 */
	static int[] CountPerType;
	static int[] CountPerTypeLastFrame;
	
	
	/**
	 * update sets this to false when any visible on-screen entity still has doneAnimation false.
	 */
	static public boolean doneAnimations;
	static public boolean turnDone;
	static public boolean respondDone;
	
	
	static private boolean isInitiliased;
	
	
	public MonsterEntityList() {
		
	}
	
	static public final void initList() {
		myList = new MonsterEntity[2000];
		for (int i=myList.length-1 ; i>=0 ; i--) {
			myList[i] = new MonsterEntity();
		}		
		resetList();
		
		CountPerType = new int[64];
		CountPerTypeLastFrame = new int[CountPerType.length];
	}
	
	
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
	
	
	
	static public final void update(miniunit map, World currentWorld) {
		EntitySprite tempSprite;
		
		
		// The snapshot is taken before clearing, so getCountOfType reads the complete totals from
		// the last update rather than a half-built count.
		for (int i=0; i< CountPerType.length; i++) {
			CountPerTypeLastFrame[i] = CountPerType[i];
		}
		for (int i=0; i< CountPerType.length; i++) {
			CountPerType[i] = 0;
		}
		doneAnimations = true;
		
		for (int i=0 ; i<=myListMax; i++) {
			tempSprite = myList[i];
						
			// Entities marked died by clearArea skip update here and go straight to removal below.
			if (!tempSprite.died && !tempSprite.deleted) {				
				tempSprite.update(map, currentWorld);
			}

			if (tempSprite.died) {
				tempSprite.deleted = true;
				
				// Worked case: with myListMax 4 and slot 1 dead, slot 1 receives slot 4's entity
				// and the dead one moves to slot 4. myListMax becomes 3, and i returns to 0 so the
				// loop revisits slot 1.
				myList[i] = myList[myListMax];				
				myList[myListMax] = tempSprite;
				myListMax--;
				i--;
			} else {
			
			
				// Only entities with aiState below 903 count toward their type.
				if (tempSprite.aiState < 903) {
					CountPerType[tempSprite.myType]++;
				}
							
				if (tempSprite.visible && tempSprite.onScreen) {
					SpriteList.addSprite(tempSprite);	
					
					if (!tempSprite.doneAnimation) {
						doneAnimations = false;
					}
				}				
			}
		}
	}
	
	
	
	/**
	 * Removes dead entries the same way as update but calls preLevelPass instead. It zeroes
	 * CountPerType without refreshing the snapshot, so getCountOfType keeps the last update's
	 * totals.
	 */
	static public final void doPreLevelPass(miniunit map, World currentWorld) {
		EntitySprite tempSprite;
		
		for (int i=0; i< CountPerType.length; i++) {
			CountPerType[i] = 0;
		}
		
		for (int i=0 ; i<=myListMax; i++) {
			tempSprite = myList[i];
			
			tempSprite.preLevelPass(map, currentWorld);
			
			if (tempSprite.died) {
				tempSprite.deleted = true;
				
				myList[i] = myList[myListMax];				
				myList[myListMax] = tempSprite;
				myListMax--;
				i--;
			}
		}
	}
	
	
	/**
	 * Scans the whole pool, deleted slots included, and returns the first slot whose UID matches.
	 */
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
	
	
	
	/**
	 * Marks an entity only when its whole box lies within the area starting at (StartX, StartY)
	 * and spanning endX by endY. With StartX 0 and endX 32, an entity at x 20 with w 16 ends at
	 * 36, so it is kept.
	 */
	static public final void clearArea(int StartX, int StartY, int endX, int endY) {
		for (int i=0; i< myList.length; i++) {
			if (!myList[i].deleted && !myList[i].died) {
				if (myList[i].x >= StartX && myList[i].y >= StartY) {
					if (myList[i].x + myList[i].w <= StartX+endX && myList[i].y + myList[i].h <= StartY+endY) {
						myList[i].deleted = true;
						myList[i].died = true;
					}
				}
				
			}
		}		
	}
	
	
	
	/**
	 * Edges are inclusive, so boxes that only touch count as overlapping: an entity at x 0 with w
	 * 16 blocks a spot at x 16. Deleted slots and the entity whose UID is notThisID are skipped.
	 */
	static public final boolean isSpotEmpty(int nextSpotX, int nextSpotY, int w, int h, int notThisID) {
		for (int i=0; i< myList.length; i++) {
			if (!myList[i].deleted) {
				if (myList[i].getUID() != notThisID) {
					if (myList[i].x <= nextSpotX+w && myList[i].x+myList[i].w >= nextSpotX) {
						if (myList[i].y <= nextSpotY+h && myList[i].y + myList[i].h>= nextSpotY) {
							return false;
						}
					}
				}
			}
		}
		
		return true;
	}
	
	
	
	static public final int getCountOfType(int type) {
		return CountPerTypeLastFrame[type];
	}
	
	/**
	 * Refreshes only CountPerType; the snapshot that getCountOfType reads changes at the next
	 * update.
	 */
	static public final void updateCount() {
		for (int i=0; i< CountPerType.length; i++) {
			CountPerType[i] = 0;
		}
		
		for (int i=0; i<= myListMax; i++) {
			if (!myList[i].deleted && !myList[i].died) {
				if (myList[i].aiState < 903) {
					CountPerType[myList[i].myType]++;					
				}
			}
		}
	}
	
	
	
	static public final int getFirstIDXOf(int type) {
		for (int i=0; i<= myListMax; i++) {
			if (!myList[i].deleted && !myList[i].died) {
				if (myList[i].myType == type) {
					return i;
				}
			}
		}
		
		return -1;
	}
	
	
	
	
	
	
	/**
	 * Clears me.myOwnerEntity, then reports whether any non-deleted active entity with positive
	 * energy has dangerLevel 100, without choosing one.
	 */
	static public final boolean hasObjectOfInterest(MonsterEntity me) {
		me.myOwnerEntity = null;
		
		for (int i=0; i<= myListMax; i++) {
			if (!myList[i].deleted && myList[i].energy > 0) {
				if (myList[i].dangerLevel == 100) {
					return true;
				}
			}
		}		
		return false;
	}
	
	
	
	// points me.myOwnerEntity at the nearest live entity with danger level 100 within maxDistance
	static public final void findNearestObjectOfInterest(MonsterEntity me, int maxDistance) {
		double distance;
		int foundIndex = -1;
		int x;
		int y;
		
		double clostest = 9999;
		
		me.myOwnerEntity = null;
		
		for (int i=0; i<= myListMax; i++) {
			if (!myList[i].deleted && myList[i].energy > 0) {
				if (myList[i].dangerLevel == 100) {
					// Euclidean distance: offsets of 3 and 4 give 5, which is kept only if it is
					// strictly below maxDistance.
					x = myList[i].x - me.x;
					y = myList[i].y - me.y;					
					distance = Math.sqrt((x * x) + (y * y));					
					
					if (distance < maxDistance) {
						// The foundIndex test admits the first candidate whatever the 9999
						// starting value. Strict less-than keeps the earliest slot on ties.
						if (distance < clostest || foundIndex < 0) {
							clostest = distance;
							foundIndex = i;
						}
					}
				}
			}
		}
		
		if (foundIndex >= 0) {
			me.myOwnerEntity = myList[foundIndex];
		}
	}
	
	
	
	static public final int findObjectOfType(int type) {
		// Walks the live slots 0..myListMax from a random start, wrapping to 0. Which of several
		// matches is returned can differ between calls.
		int idx = Globals.getRandomForcedUnseeded(myListMax + 1);
		
		// Runs myListMax+1 times, so each active slot is checked once. Entities marked died but
		// not yet deleted can still match.
		for (int i=myListMax + 1; i>0; i--) {
			if (!myList[idx].deleted) {
				if (myList[idx].myType == type) {
					return idx;
				}
			}
			idx++;
			if (idx > myListMax) {
				idx = 0;
			}
		}
		
		return -1;
	}
}
