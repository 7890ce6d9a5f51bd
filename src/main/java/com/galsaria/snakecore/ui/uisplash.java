/*
 * Plays a splash animation. initSplash loads the sprite sheet and resets its state, and each
 * tickSplash call clears the screen to white, fades the image in, and steps a 16-px frame strip.
 * The logo drops from above and bounces into place over a fixed 122x26 banner cut from the same
 * sheet.
 */
package com.galsaria.snakecore.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.galsaria.utils.Render;

public class uisplash {
	public static Texture splashImage;
	public static int splashFrame;
	public static boolean splashDone;
	public static int splashAlpha;
	public static int splashY;
	public static int splashYSpeed;

	public final static void initSplash() {

		splashImage = new Texture(Gdx.files.internal("spl2.png"), true);

		splashFrame = 0;
		splashDone = false;

		splashAlpha = 0;
		splashY = 0;
		splashYSpeed = -8;
	}

	public final static void tickSplash(int t) {

		Render.drawPaint(255, 255, 255, 255);
		Render.setAlpha(splashAlpha);

		if (!splashDone || splashAlpha < 255) {
			splashAlpha += 32;
			if (splashAlpha > 255) {
				splashAlpha = 255;
			}
		}

		if (!splashDone) {
			// The frame advances 16 px every fourth tick. After six frames it reaches 96, wraps to
			// 0 and sets splashDone.
			if (t % 4 == 0) {
				splashFrame += 16;
				if (splashFrame == 96) {
					splashFrame = 0;
					splashDone = true;
				}
			}
		}

		// Speed starts at -8 and gains 1 every other tick, up to a limit of 6. Reaching y 0
		// reverses and halves it, so a speed of 6 becomes -3 and each bounce is smaller.
		if (splashYSpeed < 6) {
			if (t % 2 == 0) {
				splashYSpeed += 1;
			}
		}

		splashY = splashY + splashYSpeed;
		if (splashY >= 0) {
			splashY = 0;
			splashYSpeed = -(splashYSpeed>>1);
		}

		int tmpX = (Render.width >> 1) - (64>>1);
		int tmpY = (Render.height >> 1) - 48 + splashY;
		Render.dest.set(tmpX, tmpY, tmpX + 64, tmpY + 64);
		Render.src.set(splashFrame, 0, splashFrame + 16, 16);
		Render.drawBitmap(splashImage, false);

		tmpX = (Render.width >> 1) - (122>>1);
		tmpY = (Render.height >> 1) + 30;
		Render.dest.set(tmpX, tmpY, tmpX + 122, tmpY + 26);
		Render.src.set(0, 16, 0+122, 16+26);
		Render.drawBitmap(splashImage, false);


	}
}
