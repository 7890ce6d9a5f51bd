/*
 * This stub lists its one pad from construction on and never calls connected or disconnected on
 * its listeners, unlike libGDX's own managers, which list only pads that are plugged in and
 * announce each change.
 */
package com.galsaria.stubs.pad;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.ControllerManager;
import com.badlogic.gdx.utils.Array;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Stand-in for the gamepad manager (no pad exists on these machines): it offers one StandInPad,
 * named padName, and feeds it the lines typed on standard input.
 */
public class StandInPadManager implements ControllerManager {
	public static String padName = "Xbox 360 Controller";
	private final Array<ControllerListener> listeners = new Array<ControllerListener>();
	private final Array<Controller> pads = new Array<Controller>();

	public StandInPadManager() {
		StandInPad pad = new StandInPad(padName, listeners);
		pads.add(pad);
		Thread reader = new Thread(() -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			try {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					if (!line.trim().isEmpty()) pad.send(line);
				}
			} catch (IOException e) {
				System.err.println("pad: " + e);
			}
		}, "stand-in pad");
		reader.setDaemon(true);
		reader.start();
	}

	@Override
	public Array<Controller> getControllers() {
		return pads;
	}

	@Override
	public void addListener(ControllerListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(ControllerListener listener) {
		listeners.removeValue(listener, true);
	}

	@Override
	public Array<ControllerListener> getListeners() {
		return listeners;
	}

	@Override
	public void clearListeners() {
		listeners.clear();
	}
}
