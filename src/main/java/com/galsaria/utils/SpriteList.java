package com.galsaria.utils;

import com.badlogic.gdx.graphics.Texture;
import com.galsaria.snakecore.World;

import java.util.Arrays;

/**
 * The frame's render queue. addSprite stores a copy, so one Sprite may be queued several times
 * with other values. renderList draws one pass, sorted by bottom edge plus depth, ties in the
 * order they were added; the queue stays until resetList.
 */
public class SpriteList {
	private static final int MAX = 8192;
	private static Sprite[] list;
	private static int count;
	// sort keys of one pass: (y+h+depth) in the high half, queue index in the low half
	private static long[] order;

	public static void initList() {
		list = new Sprite[MAX];
		for (int t = 0; t < MAX; t++) list[t] = new Sprite();
		order = new long[MAX];
		count = 0;
	}

	public static void resetList() {
		count = 0;
	}

	// a full queue drops the sprite
	public static void addSprite(Sprite s) {
		if (s == null || s.deleted || count >= MAX) return;
		list[count++].clone(s);
	}

	public static void renderList(int pass, World world, Texture[] textures) {
		int n = 0;
		for (int t = 0; t < count; t++) {
			Sprite s = list[t];
			if (s.renderPass == pass) order[n++] = ((long) (s.y + s.h + s.depth) << 32) | t;
		}
		Arrays.sort(order, 0, n);
		for (int t = 0; t < n; t++) {
			Sprite s = list[(int) order[t]];
			if (s.alpha <= 0) continue;
			Render.setAlpha(s.alpha);
			draw(s, textures[s.spriteSet], s.y - World.offsetY, false);
		}
	}

	// mirror images on the shiny floor, just under each sprite that has a reflection
	public static void renderSpritelistShining(Texture[] textures) {
		for (int t = 0; t < count; t++) {
			Sprite s = list[t];
			if (!s.hasReflection || s.alpha <= 0) continue;
			Render.setAlpha(s.alpha >> 2);
			draw(s, textures[s.spriteSet], s.y + s.h - World.offsetY, true);
		}
	}

	private static void draw(Sprite s, Texture t, int screenY, boolean mirrored) {
		Render.src.set(s.xOffset, s.yOffset, s.xOffset + s.w, s.yOffset + s.h);
		int px = s.pivotX < 0 ? s.w >> 1 : s.pivotX;
		int py = s.pivotY < 0 ? s.h >> 1 : s.pivotY;
		Render.draw(t, Render.src, s.x - World.offsetX, screenY, s.w, s.h, px, py, s.size, s.rotate, s.flipX, !mirrored);
	}
}
