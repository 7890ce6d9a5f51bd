package com.galsaria.plugins;

/**
 * Platform hook run when the game is disposed.
 */
public interface NewsletterPopup {
	void handlePopup();
}
