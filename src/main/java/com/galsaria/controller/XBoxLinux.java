package com.galsaria.controller;

/**
 * Xbox pad on Linux (xpad driver): the guide button is 8 and the right stick is axes 3 and 4.
 */
public class XBoxLinux extends ControllerMapping {
	public XBoxLinux() {
		super(0, 1, 3, 11, 13, 14, 12, 0, 1, 3, 4);
		labels(0, "A", "B", "X", "Y", "LB", "RB", "BACK", "START", "GUIDE", "LS", "RS", "UP", "RIGHT", "DOWN", "LEFT");
	}
}
