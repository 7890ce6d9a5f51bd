package com.galsaria.controller;

/**
 * PlayStation 4 pad through DirectInput: Square first; the right stick is axes 2 and 5.
 */
public class PS4 extends ControllerMapping {
	public PS4() {
		super(1, 2, 3, 14, 16, 17, 15, 0, 1, 2, 5);
		labels(0, "SQUARE", "CROSS", "CIRCLE", "TRIANGLE", "L1", "R1", "L2", "R2", "SHARE", "OPTIONS", "L3", "R3", "PS", "PAD", "UP", "RIGHT", "DOWN", "LEFT");
	}
}
