package com.galsaria.controller;

/**
 * Told by GameInput.getMapping whenever a pad's slots have been bound anew.
 */
public class GameInputGamepadListener {
	public void onNewGamepadMapping() {
	}
}
