/*
 * Each check runs on the running desktop game's GL thread through DesktopGame.gl, with the game
 * started once before the class and stopped after it. withNotingBatch swaps Render.batch for a
 * NotingBatch, clears draws, runs the check, then ends and disposes that batch and restores the
 * real one, even when an assertion fails. The tests read positions, alpha and flips from draws,
 * and read Render's static globalTexture and globalAlpha directly.
 */
package com.galsaria.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galsaria.snakecore.DesktopGame;
import com.galsaria.snakecore.World;
import com.galsaria.snakecore.myCanvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Render's batch protocol and SpriteList's queue, on the running desktop game's GL thread, with a
 * batch that notes where each draw lands.
 */
public class RenderTest {
	// y and alpha of each draw
	static final List<float[]> draws = new ArrayList<float[]>();

	/**
	 * Only this overload is noted; a draw made through any other SpriteBatch overload adds nothing
	 * to draws.
	 */
	static class NotingBatch extends SpriteBatch {
		@Override
		public void draw(Texture t, float x, float y, float ox, float oy, float w, float h, float sx, float sy, float r, int srcX, int srcY, int srcW, int srcH, boolean flipX, boolean flipY) {
			// The third entry is 1 for a draw flipped vertically and 0 otherwise.
			draws.add(new float[] {y, getColor().a, flipY ? 1 : 0});
		}
	}

	@BeforeClass
	public static void startGame() throws Exception {
		DesktopGame.start();
	}

	@AfterClass
	public static void stopGame() throws Exception {
		DesktopGame.stop();
	}

	// runs the check between two frames with the noting batch in place
	private static void withNotingBatch(Runnable check) throws Exception {
		DesktopGame.gl(() -> {
			SpriteBatch real = Render.batch;
			Render.batch = new NotingBatch();
			draws.clear();
			try {
				check.run();
			} finally {
				Render.endBatch();
				Render.batch.dispose();
				Render.batch = real;
			}
		});
	}

	@Test
	public void theBatchIsBegunOnDemandLeftOpenAndEndedOnce() throws Exception {
		withNotingBatch(() -> {
			// Starts from a known state: no batch open and no texture held.
			Render.endBatch();
			assertNull(Render.globalTexture);
			// Setting alpha alone must not begin the batch; 128 of 255 shows up as alpha on the
			// first draw.
			Render.setAlpha(128);
			assertFalse(Render.batch.isDrawing());
			Render.src.set(0, 0, 16, 16);
			Render.dest.set(10, 20, 42, 52);
			Render.drawBitmap(myCanvas.sprites[0], false);
			assertTrue(Render.batch.isDrawing());
			assertSame(myCanvas.sprites[0], Render.globalTexture);
			// 128/255 is about 0.502, which is within 0.01 of 0.5.
			assertEquals(0.5f, draws.get(0)[1], 0.01f);
			Render.setARGB(255, 0, 0, 0);
			Render.fillRect(0, 0, 4, 4);
			assertNotNull(Render.globalTexture);
			Render.endBatch();
			assertFalse(Render.batch.isDrawing());
			assertNull(Render.globalTexture);
			// A second endBatch on a batch that is already closed must not throw.
			Render.endBatch();
			// A negative alpha comes out as 0.
			Render.setAlpha(-1);
			assertEquals(0, Render.globalAlpha);
		});
	}

	@Test
	public void theQueueKeepsCopiesAndDrawsAPassByBottomEdgePlusDepth() throws Exception {
		withNotingBatch(() -> {
			SpriteList.resetList();
			Sprite s = new Sprite();
			s.w = 16;
			s.h = 16;
			s.y = 100;
			// The same Sprite is changed after each add, so the y values checked below only match
			// if addSprite stores a copy; otherwise every entry would share the last y of 10.
			SpriteList.addSprite(s);
			s.y = 50;
			// Depth 60 gives this entry the key 50+16+60 = 126, which puts it after the first
			// entry's 116 even though its y is smaller.
			s.depth = 60;
			SpriteList.addSprite(s);
			s.depth = 0;
			s.y = 70;
			s.renderPass = 6;
			SpriteList.addSprite(s);
			s.renderPass = 3;
			s.y = 10;
			// This entry is still in pass 3, so only the deleted flag keeps it out of the draw.
			s.deleted = true;
			SpriteList.addSprite(s);
			SpriteList.renderList(3, myCanvas.myWorld, myCanvas.sprites);
			// 100+16 comes before 50+16+60; pass 6 and the deleted sprite stay out
			assertArrayEquals(new float[] {100 - World.offsetY, 50 - World.offsetY}, new float[] {draws.get(0)[0], draws.get(1)[0]}, 0);
			assertEquals(2, draws.size());
			// draws is not cleared between passes, so pass 6's single draw is noted at index 2.
			SpriteList.renderList(6, myCanvas.myWorld, myCanvas.sprites);
			assertEquals(70 - World.offsetY, draws.get(2)[0], 0);
			SpriteList.resetList();
		});
	}

	@Test
	public void reflectionsAreDrawnMirroredUnderTheirSprite() throws Exception {
		withNotingBatch(() -> {
			SpriteList.resetList();
			Sprite s = new Sprite();
			s.w = 16;
			s.h = 16;
			s.y = 100;
			// Only the first copy has a reflection, so the second copy must add no draw.
			s.hasReflection = true;
			SpriteList.addSprite(s);
			s.hasReflection = false;
			SpriteList.addSprite(s);
			SpriteList.renderSpritelistShining(myCanvas.sprites);
			assertEquals(1, draws.size());
			assertEquals(116 - World.offsetY, draws.get(0)[0], 0);
			assertEquals(0, draws.get(0)[2], 0);
			SpriteList.resetList();
		});
	}

	@Test
	public void aFadeThatItsListenerStartsRunsOn() throws Exception {
		DesktopGame.gl(() -> {
			Fader fader = new Fader();
			Fader.initFadeOut(() -> Fader.initFadeIn(null));
			// The loop is capped at 200 updates, so a fade that never ends fails the assertions
			// instead of hanging the test.
			for (int t = 0; t < 200 && Fader.fadeOut; t++) fader.updateFade();
			// the fade out is over and the fade in that it started runs
			assertTrue(Fader.inFade());
			for (int t = 0; t < 200 && Fader.inFade(); t++) fader.updateFade();
			assertFalse(Fader.inFade());
		});
	}
}
