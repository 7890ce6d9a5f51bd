package com.galsaria.plugins;

import com.galsaria.controller.GameInput;
import com.galsaria.utils.GUI;
import com.galsaria.utils.Render;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * In-game console: keeps the debug log, and while open draws it over the top half of the UI with
 * the line being typed. Enter hands the line, split on whitespace, to the command's handler, or to
 * the registered listener when the command has none.
 */
public class ScriptConsole {
	private static final int MAXLOG = 64;
	// colour of each ^0 to ^9 code in a logged line
	private static final String[] COLOURS = {"WHITE", "RED", "GREEN", "YELLOW", "BLUE", "CYAN", "MAGENTA", "WHITE", "GRAY", "ORANGE"};
	private final ArrayList<String> log = new ArrayList<String>();
	private final ArrayList<String> commands = new ArrayList<String>();
	private final ArrayList<ConsoleListener> handlers = new ArrayList<ConsoleListener>();
	private ConsoleListener listener;
	private final StringBuilder input = new StringBuilder();
	private boolean active = false;

	public String VERSION() {
		return "ScriptConsole 1.0";
	}

	public void initConsole() {
		input.setLength(0);
		active = false;
	}

	public synchronized void addLog(String msg) {
		log.add(msg);
		if (log.size() > MAXLOG) log.remove(0);
	}

	public int registerCommand(String name, String params, String description, ConsoleListener handler) {
		commands.add(name);
		handlers.add(handler);
		addLog("command " + name + " " + params + " " + description);
		return commands.size() - 1;
	}

	public void registerCommandListener(ConsoleListener l) {
		listener = l;
	}

	// -1 for a name that was never registered
	public int getCommandID(String name) {
		return commands.indexOf(name);
	}

	public int getInteger(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public void closeConsole() {
		active = false;
	}

	public boolean isConsoleActive() {
		return active;
	}

	public void update(boolean toggle, int framerate) {
		if (toggle) {
			active = !active;
			// the key that toggles also types its character: drop it
			GameInput.keyTypedNew = false;
		}
		if (!active) return;

		if (GameInput.keyTypedNew) {
			GameInput.keyTypedNew = false;
			char c = GameInput.keyTyped;
			if (c == '\b') {
				if (input.length() > 0) input.setLength(input.length() - 1);
			} else if (c == '\n' || c == '\r') {
				execute(input.toString().trim());
				input.setLength(0);
			} else if (c >= ' ' && c != '`' && c != '\'') {
				input.append(c);
			}
		}

		Render.setARGB(200, 0, 0, 0);
		Render.fillRect(0, 0, Render.width, Render.height >> 1);
		Render.setAlpha(255);
		int lines = (Render.height >> 1) / 10 - 2;
		int y = 2;
		synchronized (this) {
			for (int t = Math.max(0, log.size() - lines); t < log.size(); t++, y += 10) {
				GUI.renderText(Pattern.compile("\\^([0-9])").matcher(log.get(t)).replaceAll(m -> "[" + COLOURS[m.group(1).charAt(0) - '0'] + "]"), 0, 4, y, Render.width - 8, 0);
			}
		}
		GUI.renderText("> " + input + "_   fps:" + framerate, 0, 4, y, Render.width - 8, 0);
	}

	private void execute(String line) {
		if (line.isEmpty()) return;
		addLog("> " + line);
		String[] args = line.split("\\s+");
		int id = getCommandID(args[0]);
		ConsoleListener handler = id >= 0 && handlers.get(id) != null ? handlers.get(id) : listener;
		if (id < 0) addLog("unknown command: " + args[0]);
		try {
			if (handler != null) handler.onProcessCommand(args);
		} catch (RuntimeException e) {
			addLog("error: " + e);
		}
	}
}
