package com.galsaria.controller;

import com.badlogic.gdx.controllers.PovDirection;

/**
 * Raw button and axis codes of one kind of pad, and the label shown for each raw button code.
 * A code without a name of its own is labelled with its number.
 */
public abstract class ControllerMapping {
	public int BUTTON_A, BUTTON_B, BUTTON_Y;
	public int BUTTON_DPAD_UP, BUTTON_DPAD_DOWN, BUTTON_DPAD_LEFT, BUTTON_DPAD_RIGHT;
	public int AXIS_LX, AXIS_LY, AXIS_RX, AXIS_RY;
	public PovDirection DPAD_UP = PovDirection.north, DPAD_DOWN = PovDirection.south;
	public PovDirection DPAD_LEFT = PovDirection.west, DPAD_RIGHT = PovDirection.east;
	public String[] visualKeyMapping = new String[128];

	protected ControllerMapping(int a, int b, int y, int up, int down, int left, int right, int lx, int ly, int rx, int ry) {
		BUTTON_A = a;
		BUTTON_B = b;
		BUTTON_Y = y;
		BUTTON_DPAD_UP = up;
		BUTTON_DPAD_DOWN = down;
		BUTTON_DPAD_LEFT = left;
		BUTTON_DPAD_RIGHT = right;
		AXIS_LX = lx;
		AXIS_LY = ly;
		AXIS_RX = rx;
		AXIS_RY = ry;
		for (int t = 0; t < visualKeyMapping.length; t++) visualKeyMapping[t] = Integer.toString(t);
	}

	// names the raw codes from first on, one after another
	protected final void labels(int first, String... names) {
		System.arraycopy(names, 0, visualKeyMapping, first, names.length);
	}
}
