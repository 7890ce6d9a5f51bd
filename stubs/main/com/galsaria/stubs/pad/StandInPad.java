package com.galsaria.stubs.pad;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a gamepad (no pad exists on these machines): it has the name it was given, keeps
 * the state of its buttons, axes and hat, and hands each event to its listeners and the manager's
 * on the game's thread. Events come as lines: "button 0 down", "button 0 up", "axis 1 -1.0",
 * "pov north" (any PovDirection: center, north, south, east, west, northEast, ...).
 */
public class StandInPad implements Controller {
	private final String name;
	private final Array<ControllerListener> managerListeners;
	private final Array<ControllerListener> listeners = new Array<ControllerListener>();
	private final Map<Integer, Boolean> buttons = new HashMap<Integer, Boolean>();
	private final Map<Integer, Float> axes = new HashMap<Integer, Float>();
	private PovDirection pov = PovDirection.center;

	public StandInPad(String name, Array<ControllerListener> managerListeners) {
		this.name = name;
		this.managerListeners = managerListeners;
	}

	// reads one event line and sends it on the game's thread; an unreadable line is reported
	public void send(String line) {
		String[] w = line.trim().split("\\s+");
		try {
			if (w[0].equals("button")) {
				int code = Integer.parseInt(w[1]);
				boolean down = w[2].equals("down");
				Gdx.app.postRunnable(() -> {
					buttons.put(code, down);
					for (ControllerListener l : all()) {
						if (down) l.buttonDown(this, code);
						else l.buttonUp(this, code);
					}
				});
			} else if (w[0].equals("axis")) {
				int code = Integer.parseInt(w[1]);
				float value = Float.parseFloat(w[2]);
				Gdx.app.postRunnable(() -> {
					axes.put(code, value);
					for (ControllerListener l : all()) l.axisMoved(this, code, value);
				});
			} else if (w[0].equals("pov")) {
				PovDirection direction = PovDirection.valueOf(w[1]);
				Gdx.app.postRunnable(() -> {
					pov = direction;
					for (ControllerListener l : all()) l.povMoved(this, 0, direction);
				});
			} else {
				throw new IllegalArgumentException(w[0]);
			}
		} catch (RuntimeException e) {
			System.err.println("pad: cannot read \"" + line + "\": use button N down|up, axis N VALUE or pov DIRECTION");
		}
	}

	private Array<ControllerListener> all() {
		Array<ControllerListener> all = new Array<ControllerListener>(listeners);
		all.addAll(managerListeners);
		return all;
	}

	@Override
	public boolean getButton(int buttonCode) {
		return buttons.getOrDefault(buttonCode, false);
	}

	@Override
	public float getAxis(int axisCode) {
		return axes.getOrDefault(axisCode, 0f);
	}

	@Override
	public PovDirection getPov(int povCode) {
		return pov;
	}

	@Override
	public boolean getSliderX(int sliderCode) {
		return false;
	}

	@Override
	public boolean getSliderY(int sliderCode) {
		return false;
	}

	@Override
	public Vector3 getAccelerometer(int accelerometerCode) {
		return Vector3.Zero;
	}

	@Override
	public void setAccelerometerSensitivity(float sensitivity) {
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void addListener(ControllerListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(ControllerListener listener) {
		listeners.removeValue(listener, true);
	}
}
