package com.galsaria.controller;

/**
 * Any pad on Android: Android key codes for buttons, axes 0 to 3 for the sticks.
 */
public class GSGamePadAndroid extends ControllerMapping {
	public GSGamePadAndroid() {
		super(96, 97, 100, 19, 20, 21, 22, 0, 1, 2, 3);
		labels(19, "UP", "DOWN", "LEFT", "RIGHT");
		labels(96, "A", "B", "C", "X", "Y", "Z", "L1", "R1", "L2", "R2", "L3", "R3", "START", "SELECT", "MODE");
	}
}
