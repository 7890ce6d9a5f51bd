package com.galsaria.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * 2D drawing over one SpriteBatch and one y-down camera. Draws take their source and target from
 * src and dest. The batch is begun on demand and left open: globalTexture is non-null exactly while
 * Render's begin is active, and whoever owns the frame ends it.
 */
public class Render {
	public static SpriteBatch batch;
	public static OrthographicCamera camera;
	public static Rect src = new Rect(), dest = new Rect();
	public static Texture globalTexture = null;
	public static int globalAlpha = 255;

	public static int width, height, fullScreenWidth, fullScreenHeight;
	public static int maxVertical, maxHorizontal, currentVertical, currentHorizontal;
	public static int gameloopW, gameloopH;
	public static boolean isPortraitMode, changedOrientation, changedScreensize;
	public static boolean tiltedCamera = false;
	public static float cameraTilt = 0f;
	public static float zoom = 1f;
	public static int myFramerate;

	// paint colour of fills and outlines, and the white pixel they are drawn with
	private static final Color paint = new Color(1, 1, 1, 1);
	private static Texture white;

	public static void initRender() {
		batch = new SpriteBatch();
		camera = new OrthographicCamera();
		Pixmap pixel = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixel.setColor(Color.WHITE);
		pixel.fill();
		white = new Texture(pixel);
		pixel.dispose();
		globalTexture = null;
		globalAlpha = 255;
		zoom = 1f;
		cameraTilt = 0f;
	}

	// no custom shaders: SpriteBatch's own is kept
	public static void reinitShaders() {
	}

	public static void setAlpha(int a) {
		globalAlpha = clamp(a);
	}

	public static void setARGB(int a, int r, int g, int b) {
		paint.set(clamp(r) / 255f, clamp(g) / 255f, clamp(b) / 255f, clamp(a) / 255f);
	}

	public static void fillRect(int x, int y, int w, int h) {
		use(white);
		batch.setColor(paint);
		batch.draw(white, x, y, w, h);
	}

	public static void drawRect(int x, int y, int w, int h) {
		fillRect(x, y, w, 1);
		fillRect(x, y + h - 1, w, 1);
		fillRect(x, y, 1, h);
		fillRect(x + w - 1, y, 1, h);
	}

	public static void drawPaint(int a, int r, int g, int b) {
		setARGB(a, r, g, b);
		fillRect(0, 0, width, height);
	}

	public static void drawBitmap(Texture t, boolean flipX) {
		draw(t, src, dest.left, dest.top, dest.width, dest.height, 0, 0, 1f, 0f, flipX, true);
	}

	public static void drawBitmapRotated(Texture t, Rect src, Rect dest, float angle, int pivotX, int pivotY, boolean flipX) {
		draw(t, src, dest.left, dest.top, dest.width, dest.height, pivotX, pivotY, 1f, angle, flipX, true);
	}

	// scaled from dest's top-left corner
	public static void drawBitmapScaled(Texture t, Rect src, Rect dest, float scale, boolean flipX) {
		draw(t, src, dest.left, dest.top, dest.width, dest.height, 0, 0, scale, 0f, flipX, true);
	}

	/**
	 * Draws src of t at x,y sized w*h, scaled and rotated (degrees, clockwise on screen) about
	 * x+originX, y+originY, tinted white at globalAlpha. flipY true shows a file texture upright.
	 */
	static void draw(Texture t, Rect src, float x, float y, float w, float h, float originX, float originY, float scale, float angle, boolean flipX, boolean flipY) {
		use(t);
		batch.setColor(1, 1, 1, globalAlpha / 255f);
		batch.draw(t, x, y, originX, originY, w, h, scale, scale, angle, src.left, src.top, src.width, src.height, flipX, flipY);
	}

	public static void startBatch(Texture t) {
		use(t);
	}

	public static void endBatch() {
		if (globalTexture != null) {
			batch.end();
			globalTexture = null;
		}
	}

	// begins the batch on the current camera when Render has none open, and records the texture
	private static void use(Texture t) {
		if (!batch.isDrawing()) {
			batch.setProjectionMatrix(camera.combined);
			batch.begin();
		}
		globalTexture = t;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
