/*
 * Models the player's sprite. It holds input flags and sets its sprite offsets and energy for a
 * chosen class. Each update queues the player and its shadow straight to rendering, with no list
 * filtering it. Energy changes are clamped between 0 and maxEnergy, and reaching 0 flags death.
 */
package com.galsaria.snakecore.ai;

import com.galsaria.snakecore.World;
import com.galsaria.utils.Render;
import com.galsaria.utils.Sprite;
import com.galsaria.utils.SpriteList;

public class PlayerEntity extends EntitySprite {
	public boolean	leftPressed;
	public boolean	rightPressed;    
	public boolean	downPressed;
	public boolean	upPressed;	
	public boolean actionPressed;
	public boolean actionLocked;
	public boolean upLocked;
	
	public int turnDelay;
	
	public PlayerEntity() {
		isPlayer = true;
		
		// Starts at the centre of the screen, since >>1 halves the render width and height.
		x = Render.width>>1;
		y = Render.height>>1;
		w = 16;
		h = 16;
		spriteSet = 0;
		alpha = 255;
		depth = 5;		
		renderPass = 3;
			
		extraSprites = new Sprite[4];
		animationFrames = new int[][] {{2, 16, 1, 0, 1}};				
		myType = 1;
	}
	
	
	public void initNewGame(int SelectedClass) {
		myType = SelectedClass;
		// The class picks the sprite row, 39 units apart, so class 2 gives yOffset 78.
		baseYOffset = yOffset = myType * 39;
		
		xOffset = 48;
		baseXOffset = 48;
		name = "Army";
		energy = 1000;
		died = false;
				
		leftPressed = false;
		rightPressed = false;    
		downPressed = false;
		upPressed = false;	
		actionPressed = false;
		
		turnDelay = 0;
		
		
		maxEnergy = 12;
		// Energy ends at maxEnergy, 12, not at the 1000 set above.
		energy = maxEnergy;
		
		rotate = 0;
		
		nearBy = 65535;
		nearByDangerLevel = -1;
		nearMonsterX = -1;
		nearMonsterY = -1;	
	}
	
	
	public final void setPosition(int nx, int ny) {
		x = nx;
		targetX = x;
		y = ny;
		targetY = y;
	}
	
	
	
	public void update(miniunit map, World currentWorld) {
		super.update(map, currentWorld);
		
		hasReflection = true;
		
		// Forced true each frame because the player adds itself to SpriteList here instead of
		// going through a list's visibility check.
		onScreen = true;
		doneAnimation = true;
		animateMe();
		
		
		World.addShadow(x-1,y+h-2, this);
		SpriteList.addSprite(this);		
	}
	
	
	public final void die() {
		if (this.died) {
			return;
		}
		
		this.died = true;
		visible = false;
	}
	
	
	
	public void increaseEnergy(int howMuch) {		
		energy += howMuch;
		if (energy > maxEnergy) {
			energy = maxEnergy;
		}
	}
	
	
	public void decreaseEnergy(int howMuch) {
		energy -= howMuch;
		// Reaching 0 sets died but, unlike die(), leaves visible unchanged.
		if (energy <= 0) {
			energy = 0;
			died = true;
		}		
	}	
}
