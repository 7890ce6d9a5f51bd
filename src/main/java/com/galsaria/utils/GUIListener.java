package com.galsaria.utils;

/**
 * Callbacks of GUI's immediate-mode widgets. Every method does nothing, so a caller overrides only
 * what it needs and may call super freely.
 */
public class GUIListener {
	protected GUIListener subListener;

	public GUIListener() {
	}

	public GUIListener(GUIListener sub) {
		subListener = sub;
	}

	public void onSelected() {
	}

	public void onPrevious() {
	}

	public void onNext() {
	}

	public void onCancel() {
	}

	public void onButtonLeft() {
	}

	public void onButtonMid() {
	}

	public void onButtonRight() {
	}
}
