package com.galsaria.snakecore;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.galsaria.plugins.ScriptConsole;

/**
 * Desktop entry point. Options: -nocontrollers ignores gamepads, -windowed keeps the game out of
 * full screen, -console adds the script console (toggled with `).
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		for (String arg : args) {
			if (arg.equals("-nocontrollers")) myCanvas.argument_noController = true;
			if (arg.equals("-windowed")) myCanvas.argument_forceWindowed = true;
			if (arg.equals("-console")) {
				myCanvas.argument_hasConsole = true;
				myCanvas.myConsole = new ScriptConsole();
			}
		}
		Lwjgl3ApplicationConfiguration cfg = new Lwjgl3ApplicationConfiguration();
		int mode = myCanvas.fetchWindowMode(myCanvas.windowedModeID);
		cfg.setWindowedMode(myCanvas.windowedModes[mode][1], myCanvas.windowedModes[mode][2]);
		cfg.setTitle("snakecore");
		new Lwjgl3Application(new myCanvas(), cfg);
	}
}
