package com.galsaria.controller;

/**
 * Platform hook that feeds an MFi pad into a Gamepad.
 */
public interface MFIController {
	void linkController(Gamepad pad);
}
