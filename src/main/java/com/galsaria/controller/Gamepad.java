package com.galsaria.controller;

/**
 * State of one pad slot: the controller it is bound to, its mapping and its inputs by slot index.
 */
public class Gamepad {
	public int hashcode = -1;
	public ControllerMapping mapping = null;
	public String name;
	public boolean buttonPressed[] = new boolean[24];
	public boolean buttonLocked[] = new boolean[24];
	public int axis[] = new int[6];
	public int axisRaw[] = new int[6];
	public boolean axisLocked[] = new boolean[6];

	public void resetButtonPressed() {
		for (int t = 0; t < buttonPressed.length; t++) {
			buttonPressed[t] = false;
			buttonLocked[t] = false;
		}
	}
}
