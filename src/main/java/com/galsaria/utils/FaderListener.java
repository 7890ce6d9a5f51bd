package com.galsaria.utils;

/**
 * Told once when a Fader fade has finished.
 */
public interface FaderListener {
	void onDone();
}
