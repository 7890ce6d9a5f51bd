/*
 * Shows the continue-or-new-game menu. init unpauses, loads music 0, clears the selection and
 * enters the INCONTINUE state. Each frame, renderPostLight draws the logo, a dialog and two
 * options, then lets GUI handle the choice. Continue restores the saved state and opens mission
 * select; New game deletes the save and starts over.
 */
package com.galsaria.snakecore.ui;

import com.galsaria.snakecore.Globals;
import com.galsaria.snakecore.myCanvas;
import com.galsaria.utils.Audio;
import com.galsaria.utils.GUI;
import com.galsaria.utils.GUIListener;
import com.galsaria.utils.Render;

public class uicontinue {
	public static final void init() {
		myCanvas.paused=false;
		Render.tiltedCamera=false;
		Audio.getMusic(0);	
		GUI.menuSelectedItem=-1;

		myCanvas.GameState=myCanvas.INCONTINUE;
	}
	public static final void renderPostLight() {
		uicore.renderLogo();
		
			GUI.menuSelectedItem2=0;

			// render Continue and New game (deletes current save)
			int xOffset=(Render.width>>1)-96;
			int yOffset=(Render.height>>1)-32;

			// dialog box behind the options
			myCanvas.renderDialog(xOffset-10,yOffset-10,80,false);

			GUI.renderMenuOptionThin("Continue game", xOffset,yOffset,new GUIListener() {

				@Override
				public void onSelected() {
					// The saved state is restored onto the game that startNewGame has just set up.
					myCanvas.startNewGame();
					myCanvas.mySaveGame.restoreGameState();
					uimissionselect.init(true);
				}
				
			});


			// spacing depends on desktop or else (mobile)
			if (Globals.isDesktop) {
				yOffset+=20;
			} else {
				yOffset+=32;
			}
			
			GUI.renderMenuOptionThin("New game", xOffset,yOffset,new GUIListener() {

				@Override
				public void onSelected() {
					myCanvas.DeleteGame();
					myCanvas.startNewGame();
				}
				
			});
			GUI.handleMenuSelection();			
	}
}
