package com.galsaria.controller;

/**
 * Xbox wireless receiver on Linux: the d-pad comes as buttons 11 to 14 (left, right, up, down).
 */
public class XBoxLinuxAlt extends ControllerMapping {
	public XBoxLinuxAlt() {
		super(0, 1, 3, 13, 14, 11, 12, 0, 1, 3, 4);
		labels(0, "A", "B", "X", "Y", "LB", "RB", "BACK", "START", "GUIDE", "LS", "RS", "LEFT", "RIGHT", "UP", "DOWN");
	}
}
