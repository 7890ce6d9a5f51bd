package com.galsaria.controller;

/**
 * PlayStation 3 pad (sixaxis): Cross acts as A and Circle as B; the d-pad is buttons 13 to 16.
 */
public class PS3 extends ControllerMapping {
	public PS3() {
		super(0, 1, 2, 13, 14, 15, 16, 0, 1, 3, 4);
		labels(0, "CROSS", "CIRCLE", "TRIANGLE", "SQUARE", "L1", "R1", "L2", "R2", "SELECT", "START", "PS", "L3", "R3", "UP", "DOWN", "LEFT", "RIGHT");
	}
}
