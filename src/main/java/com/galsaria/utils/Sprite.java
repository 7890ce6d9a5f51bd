/*
 * Mutable record that SpriteList copies into its queue and reads to sort and draw it.
 */
package com.galsaria.utils;

/**
 * One drawable: world position, frame on its sheet, and how SpriteList draws it.
 * A pivot of -1 means the centre.
 */
public class Sprite {
	public int x, y, w, h;
	public int xOffset, yOffset;
	public boolean flipX;
	/**
	 * Zero or less is skipped when drawing. A reflection uses alpha>>2, so 255 gives 63.
	 */
	public int alpha;
	/**
	 * Added to y+h to form the sort key, so a larger depth draws later within a pass.
	 */
	public int depth;
	public int renderPass;
	public int rotate;
	public int spriteSet;
	public int pivotX, pivotY;
	public float size;
	public boolean deleted;
	public boolean hasReflection;

	public Sprite() {
		init();
	}

	public void init() {
		x = 0;
		y = 0;
		w = 0;
		h = 0;
		xOffset = 0;
		yOffset = 0;
		flipX = false;
		alpha = 255;
		depth = 0;
		renderPass = 3;
		rotate = 0;
		spriteSet = 0;
		pivotX = -1;
		pivotY = -1;
		size = 1f;
		deleted = false;
		hasReflection = false;
	}

	/**
	 * Copies every field, deleted included, so edits to src after queuing don't change the queued
	 * copy.
	 */
	public void clone(Sprite src) {
		x = src.x;
		y = src.y;
		w = src.w;
		h = src.h;
		xOffset = src.xOffset;
		yOffset = src.yOffset;
		flipX = src.flipX;
		alpha = src.alpha;
		depth = src.depth;
		renderPass = src.renderPass;
		rotate = src.rotate;
		spriteSet = src.spriteSet;
		pivotX = src.pivotX;
		pivotY = src.pivotY;
		size = src.size;
		deleted = src.deleted;
		hasReflection = src.hasReflection;
	}
}
