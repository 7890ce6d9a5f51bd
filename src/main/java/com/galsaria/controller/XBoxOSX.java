package com.galsaria.controller;

/**
 * Xbox pad on macOS (360Controller driver): d-pad first, face buttons from 11.
 */
public class XBoxOSX extends ControllerMapping {
	public XBoxOSX() {
		super(11, 12, 14, 0, 1, 2, 3, 2, 3, 4, 5);
		labels(0, "UP", "DOWN", "LEFT", "RIGHT", "START", "BACK", "LS", "RS", "LB", "RB", "GUIDE", "A", "B", "X", "Y");
	}
}
