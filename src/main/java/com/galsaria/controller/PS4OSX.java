package com.galsaria.controller;

/**
 * PlayStation 4 pad on macOS: as on Windows, but the right stick is axes 2 and 3.
 */
public class PS4OSX extends ControllerMapping {
	public PS4OSX() {
		super(1, 2, 3, 14, 16, 17, 15, 0, 1, 2, 3);
		labels(0, "SQUARE", "CROSS", "CIRCLE", "TRIANGLE", "L1", "R1", "L2", "R2", "SHARE", "OPTIONS", "L3", "R3", "PS", "PAD", "UP", "RIGHT", "DOWN", "LEFT");
	}
}
