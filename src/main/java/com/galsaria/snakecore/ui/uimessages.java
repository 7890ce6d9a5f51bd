/*
 * A short-lived floating message attached to a sprite. One of the two init overloads fills it from
 * either a number or a text. After that, each call to update moves it upward at a slowing speed,
 * blinks it near the end, and finally marks it unused and moves it off-screen so the instance can
 * be reused.
 */
package com.galsaria.snakecore.ui;

import com.galsaria.snakecore.ai.EntitySprite;
import com.galsaria.utils.GUI;

public class uimessages {
	
	public static final int hitPoints=0;
	public static final int damageDone=1;
	public static final int countdown=2;
	public static final int pickup=3;
	public static final int speech=4;
	
	public int x;
	public int y;
	public int w,h;
	public int ySpeed;
	public int messageType;
	public int messageValue;
	public EntitySprite mySource;
	
	public boolean visible;
	public String myText;
	
	public int itemDelay;
	
	public boolean unused=true;
	
	/**
	 * Centres the message over the source sprite, 10 pixels below its top. x is corrected only
	 * after generateText has measured w.
	 */
	public final void init(int thisType, int thisValue, EntitySprite thisSource) {
		messageType=thisType;
		messageValue=thisValue;
		mySource=thisSource;
		
		x=mySource.x+(mySource.w>>1);
		y=mySource.y+10;
		visible=true;
		generateText();
		x -= w>>1;
		unused=false;
	}
	
	/**
	 * The message sits at the source position and lasts 256 calls. Its width is capped at 156, and
	 * its height is the text wrapped at 156 plus one extra line height.
	 */
	public final void init(int thisType, String thisText, EntitySprite thisSource) {
		messageType=thisType;
		myText=thisText;
		mySource=thisSource;
		
		x=mySource.x;
		y=mySource.y;
		visible=true;
		
		itemDelay=256;
		w=GUI.calculateWidth(myText, 0);
		if (w>156) {
			w=156;
		}
		h=GUI.calculateHeight(myText, 156, 0)+GUI.getLastTextHeight();
		unused=false;
	}
	
	
	/**
	 * Negative hit points show in red; a countdown lasts only 4 calls, rises more slowly and
	 * starts 24 pixels higher. Every other type shows the value with a plus sign.
	 */
	public final void generateText() {
		itemDelay=80;
		ySpeed=-60;
		if (messageType == hitPoints) {
			if (messageValue < 0) {
				myText = "[RED]"+messageValue;
			} else {
				myText = "+" + messageValue;
			}
		}
		else if (messageType == countdown) {
			myText = ""+messageValue;
			itemDelay=4;
			ySpeed=-20;
			y -= 24;
		}
		else{
			myText = "+"+messageValue;
		}
		w=GUI.calculateWidth(myText, 0);
		
	}
	
	
	public final void update() {
		// Moves by ySpeed divided by 16: -60 gives -4. Adding 6 per call brings -60 to 0 in 10
		// calls.
		y+=ySpeed>>4;
		if (ySpeed<0) {
			ySpeed+=6;
		}
		if (ySpeed>0) {
			ySpeed=0;
		}
		
		// blink during the last frames
		if (itemDelay > 16) {
			visible=true;
		} else {
			// During the last 16 calls the message is shown on one call in four.
			if ((itemDelay % 4) == 0) {
				visible=true;
			}else{
				visible=false;
			}
		}
		itemDelay--;
		
		if (itemDelay <= 0) {
			unused=true;
			x = -1000;
			y = -1000;
		}
		
	}
}
