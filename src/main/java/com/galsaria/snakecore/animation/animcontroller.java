/*
 * Contract for cutscenes: init resets state, update draws one frame.
 */
package com.galsaria.snakecore.animation;

import com.badlogic.gdx.graphics.Texture;

public interface animcontroller {
	void init();
	void update(Texture sprite);
}
