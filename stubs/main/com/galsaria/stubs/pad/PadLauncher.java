package com.galsaria.stubs.pad;

import com.badlogic.gdx.controllers.Controllers;
import com.galsaria.snakecore.DesktopLauncher;

import java.util.Arrays;

/**
 * Starts the desktop game with the stand-in pad: the first argument names the pad, the rest go to
 * DesktopLauncher. Pad events are then typed on standard input.
 */
public class PadLauncher {
	public static void main(String[] args) {
		StandInPadManager.padName = args[0];
		Controllers.preferredManager = StandInPadManager.class.getName();
		DesktopLauncher.main(Arrays.copyOfRange(args, 1, args.length));
	}
}
