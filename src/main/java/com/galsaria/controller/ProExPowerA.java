package com.galsaria.controller;

/**
 * PowerA Pro Ex pad: Xbox-like buttons, the right stick is axes 3 and 4.
 */
public class ProExPowerA extends ControllerMapping {
	public ProExPowerA() {
		super(0, 1, 3, 10, 12, 13, 11, 0, 1, 3, 4);
		labels(0, "A", "B", "X", "Y", "L", "R", "SELECT", "START", "LS", "RS", "UP", "RIGHT", "DOWN", "LEFT");
	}
}
