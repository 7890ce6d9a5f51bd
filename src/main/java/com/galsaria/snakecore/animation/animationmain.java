/*
 * Runs full-screen cutscenes. init loads the shared sprite sheet. startAnim switches the game into
 * the INANIMATION state, clears monster and effect lists, and creates and initialises the
 * controller for the requested ID. Each frame render clears lights and sprites and paints black,
 * then renderPostLight has the controller draw onto it. Both init and startAnim must run before
 * renderPostLight, which uses the texture and the controller.
 */
package com.galsaria.snakecore.animation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.galsaria.snakecore.World;
import com.galsaria.snakecore.ai.FXEntityList;
import com.galsaria.snakecore.ai.MonsterEntityList;
import com.galsaria.snakecore.myCanvas;
import com.galsaria.utils.Light;
import com.galsaria.utils.Render;
import com.galsaria.utils.SpriteList;

public class animationmain {
	public static final int animDefend=0;
	public static final int animRecruit=1;
	public static final int animProtect=2;
	public static final int animUpgrades=3;
	public static final int animInfection=4;
	public static final int animBSquad=5;
	public static final int animTheEnd=6;

	public static int animStartDelay;
	public static animcontroller myAnimationController;
	private static int currentAnimation,oldGamestate;
	
	static Texture mySprite;
	
	public static final void init(String path) {
		// The true argument asks libGDX to build mipmaps for the texture.
		mySprite=new Texture(Gdx.files.internal(path),true);	
	}
	
	public static final void startAnim(int animID) {
		currentAnimation=animID;

		// If an animation is already running, only the ID is recorded; the existing controller
		// keeps running.
		if (myCanvas.GameState==myCanvas.INANIMATION) {
			return;
		}
		
		oldGamestate=myCanvas.GameState;
		World.offsetX=0;
		World.offsetY=0;
		myCanvas.GameState=myCanvas.INANIMATION;

		MonsterEntityList.resetList();
		FXEntityList.resetList();

		// pick the controller for this animation
		switch(currentAnimation) {
			case animDefend:
				myAnimationController=new animDefend();
				break;
				
			case animRecruit:
				myAnimationController=new animRecruit();
				break;
				
			case animProtect:
				myAnimationController=new animProtect();
				break;
				
			// The upgrades ID is played by the plasma controller.
			case animUpgrades:
				myAnimationController=new animPlasma();
				break;
			case animInfection:
				myAnimationController=new animInfection();
				break;	
					
			case animBSquad:
				myAnimationController=new animBombsquad();
				break;		
				
			case animTheEnd:
				myAnimationController=new animTheEnd();
				break;	
												
			// Unknown IDs fall back to the defend animation.
			default:
				myAnimationController=new animDefend();
				break;
		}
		myAnimationController.init();

		animStartDelay=64;
	}
	
	public static final void render(int offsetY) {
		Light.resetLights();
		SpriteList.resetList();

		Render.drawPaint(255,0,0,0);
	}
	
	public static final void renderPostLight(int offsetY) {
		myAnimationController.update(mySprite);
	}

}
