package com.galsaria.controller;

/**
 * Xbox pad through GLFW on Windows: d-pad hat also reported as buttons 10 to 13.
 */
public class XBox extends ControllerMapping {
	public XBox() {
		super(0, 1, 3, 10, 12, 13, 11, 0, 1, 2, 3);
		labels(0, "A", "B", "X", "Y", "LB", "RB", "BACK", "START", "LS", "RS", "UP", "RIGHT", "DOWN", "LEFT");
	}
}
