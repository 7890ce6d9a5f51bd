/*
 * Draws and runs the settings screen one frame per call. initSettings switches the game state to
 * INSETTINGS and opens the main page, and tickSettings then renders the input hint bar, the page
 * title, the dialog and the options of the current page. The private settingsPage field picks
 * which of the four pages is shown, and option listeners change it along with the active player's
 * settings, audio and display state. GUI.handleMenuSelection resolves menu input only after every
 * option is rendered. A back press then saves settings and either returns to the main page or
 * leaves the screen.
 */
package com.galsaria.snakecore.ui;

import com.badlogic.gdx.Gdx;
import com.galsaria.controller.GameInput;
import com.galsaria.snakecore.Globals;
import com.galsaria.snakecore.myCanvas;
import com.galsaria.utils.Audio;
import com.galsaria.utils.GUI;
import com.galsaria.utils.GUIListener;
import com.galsaria.utils.Light;
import com.galsaria.utils.Render;

public class uisettings {
	/**
	 * Page identifiers stored in settingsPage and used as the cases of both switches in
	 * tickSettings.
	 */
	public final static int settingsMain=0;
	public final static int settingsGraphics=1;
	public final static int settingsInput=2;
	public final static int settingsAudio=3;
	private static int settingsPage;

	/**
	 * Must run before tickSettings so the screen starts on the main page; GUI.menuSelectedItem is
	 * set to -1, as every option listener here does after acting.
	 */
	public final static void initSettings() {
		myCanvas.GameState=myCanvas.INSETTINGS;
		settingsPage=settingsMain;
		GUI.menuSelectedItem = -1;
	}


	public final static void tickSettings(int t) {
		int tX, tY;
		int navColor = 0;
		boolean touchPress = false;
		// Only the touchscreen branch replaces and reads this; the gamepad and keyboard hints use
		// literal strings.
		String navString = "backkk";

		if (GameInput.isGamepad) {
			GUI.drawDpad(16, Render.height - 24);
			GUI.renderText("[GRAY]:SELECT[]", 0, 32, Render.height - 18, 160, 0, 0);
			GUI.renderText("~1[GRAY]:BACK[]", 0, Render.width - 48, Render.height - 18, 64, 0, 0);
		} else if (GameInput.isKeyboard) {
			GUI.drawDpad(16, Render.height - 20);
			GUI.renderText("[GRAY]:SELECT[]", 0, 32, Render.height - 18, 160, 0, 0);
			GUI.renderText("Esc[GRAY]:BACK[]", 0, Render.width - GUI.calculateWidth("Esc[GRAY]:BACK[]", 0) - 16, Render.height - 18, 16 * 6, 0, 0);
		} else if (GameInput.isTouchscreen) {
			navColor = 64;
			navString = " BACK ";
			tX = Render.width - GUI.calculateWidth(navString, 0) - 16;
			tY = Render.height - 32;
			GUI.renderText("[YELLOW]" + navString.trim() + "[]", 0, tX, tY + 1, navColor, 0, 0);

			// The hit area has no upper bound: any release right of tX-16 and below tY-16 counts,
			// so the whole bottom-right corner acts as BACK. Clearing touchReleased consumes the
			// touch, and touchPress feeds the back check at the end of the method.
			if (GameInput.touchReleased && GameInput.touchX >= tX - 16 && GameInput.touchY >= tY - 16) {
				GameInput.touchReleased = false;
				touchPress = true;
			}
			Render.setAlpha(255);

		}


		// Reset before any option is rendered; the Input page compares it with
		// GUI.menuSelectedItem just before drawing the Marching delay checkbox.
		GUI.menuSelectedItem2 = 0;

		Render.setAlpha(uicore.menuAlpha);

		
		// The title moves down from y 8 to 24 in portrait mode when the notch is on the left.
		int tmpy = 8;
		if (GameInput.IS_NOTCH_LEFT && Render.isPortraitMode) {
			tmpy = 24;
		}
		
		GUI.setCentered(true);
		
		switch (settingsPage) {
		default:
			break;
		case settingsMain:
			GUI.renderText("SETTINGS", 0, 0, tmpy, Render.width, 1, 1);
			break;
		case settingsInput:
			GUI.renderText("INPUT", 0, 0, tmpy, Render.width, 1, 1);
			break;
		case settingsGraphics:
			GUI.renderText("GRAPHICS", 0, 0, tmpy, Render.width, 1, 1);
			break;
		case settingsAudio:
			GUI.renderText("BLEEP BLOOPS", 0, 0, tmpy, Render.width, 1, 1);
			break;
		}

		GUI.setCentered(false);
		
		
		// Options start 96 px left of centre and 90 px above it; tY is 206 px below the first row
		// and holds help text. Example: a 480x320 screen gives optX 144, optY 70 and tY 276.
		int optX = ((Render.width) >> 1) - 96;
		int optY = ((Render.height) >> 1) - 90;
		tY = optY + 206;

		myCanvas.renderDialog(optX - 10, optY - 10, 204, false);



		switch (settingsPage) {
		default:
			break;
		case settingsMain:

			// Graphics settings are offered only on desktop. Throughout this page, rows are spaced
			// 20 px on desktop and 26 px elsewhere.
			if (Globals.isDesktop) {
				GUI.renderMenuOptionThin("Graphics", optX, optY, new GUIListener() {
					@Override
					public void onSelected() {
						settingsPage = settingsGraphics;
						GUI.menuSelectedItem = -1;
					}
				});
				if (Globals.isDesktop) {
					optY += 20;
				} else {
					optY += 26;
				}
			}
			GUI.renderMenuOptionThin("Controls", optX, optY, new GUIListener() {
				@Override
				public void onSelected() {
					// On touchscreen, Controls opens INTOUCHSETUP, which returns to INSETTINGS (this
					// screen). Other devices get the input page.
					if (GameInput.isTouchscreen) {
						uitouchsetup.returnState = myCanvas.INSETTINGS;
						uitouchsetup.touchInfoDelay = 4;
						uitouchsetup.touchInfoFrame = 0;
						myCanvas.GameState = myCanvas.INTOUCHSETUP;
					} else {
						settingsPage = settingsInput;
					}
					GUI.menuSelectedItem = -1;
				}
			});
			if (Globals.isDesktop) {
				optY += 20;
			} else {
				optY += 26;
			}
			GUI.renderMenuOptionThin("Audio", optX, optY, new GUIListener() {
				@Override
				public void onSelected() {
					settingsPage = settingsAudio;
					GUI.menuSelectedItem = -1;
				}
			});
			if (Globals.isDesktop) {
				optY += 20;
			} else {
				optY += 26;
			}
			GUI.renderMenuOptionThin("Objectives", optX, optY, new GUIListener() {
				@Override
				public void onSelected() {
					uiobjectives.init();
					GUI.menuSelectedItem = -1;
				}
			});

			// Leaderboard and Achievements appear only when a social service exists and reports a
			// login, so their listeners can call mySocial without a null check.
			if (myCanvas.mySocial != null && myCanvas.mySocial.isLoggedIn()) {
				if (Globals.isDesktop) {
					optY += 20;
				} else {
					optY += 26;
				}
				GUI.renderMenuOptionThin("Leaderboard", optX, optY, new GUIListener() {
					@Override
					public void onSelected() {
						myCanvas.mySocial.showLeaderboards();
						GUI.menuSelectedItem = -1;
					}
				});
				if (Globals.isDesktop) {
					optY += 20;
				} else {
					optY += 26;
				}
				GUI.renderMenuOptionThin("Achievements", optX, optY, new GUIListener() {
					@Override
					public void onSelected() {
						myCanvas.mySocial.showAchievements();
						GUI.menuSelectedItem = -1;
					}
				});
			}
			// The reset option is shown only if at least one tutorial has been marked seen.
			boolean tutorialFound = false;
			for (int i = 0; i < myCanvas.activePlayer.tutorialSeen.length; i++) {
				if (myCanvas.activePlayer.tutorialSeen[i]) {
					tutorialFound = true;
				}
			}

			if (tutorialFound) {
				if (Globals.isDesktop) {
					optY += 20;
				} else {
					optY += 26;
				}
				GUI.renderMenuOptionThin("Re-activate Tutorials", optX, optY, new GUIListener() {
					@Override
					public void onSelected() {
						// Clears every flag and saves at once rather than waiting for the save on
						// back.
						for (int i = 0; i < myCanvas.activePlayer.tutorialSeen.length; i++) {
							myCanvas.activePlayer.tutorialSeen[i] = false;
						}
						myCanvas.activePlayer.saveSettings();

						GUI.menuSelectedItem = -1;
					}
				});
			}

			// Quit is hidden on iOS; everywhere else it calls Gdx.app.exit.
			if (!Globals.isIOS) {
				if (Globals.isDesktop) {
					optY += 20;
				} else {
					optY += 26;
				}

				//add quit game option
				GUI.renderMenuOptionThin("Quit game", optX, optY, new GUIListener() {
					@Override
					public void onSelected() {
						Gdx.app.exit();
						GUI.menuSelectedItem = -1;
					}
				});
			}
			break;
		case settingsInput:
			// On this page the setup rows are a fixed 20 px apart on every platform.
			if (GameInput.isKeyboard) {
				GUI.renderMenuOptionThin("Keyboard setup", optX, optY, new GUIListener() {
					@Override
					public void onSelected() {
						if (GameInput.isTouchscreen || GameInput.isMouse) {
							GUI.menuSelectedItem = -1;
						}
						// Both setup screens are told to return to INSETTINGS, this screen.
						uicontrollersetup.returnState = myCanvas.INSETTINGS;
						myCanvas.GameState = myCanvas.INCONTROLLERSETUPPC;
					}
				});
				optY += 20;

			}

			if (GameInput.isGamepad) {

				if (!Globals.isIOS) {
					GUI.renderMenuOptionThin("Gamepad setup", optX, optY, new GUIListener() {
						@Override
						public void onSelected() {
							if (GameInput.isTouchscreen || GameInput.isMouse) {
								GUI.menuSelectedItem = -1;
							}
							uicontrollersetup.returnState = myCanvas.INSETTINGS;
							myCanvas.GameState = myCanvas.INGAMEPADSETUP;
						}
					});
					optY += 20;
				}

				// The stored deadzone runs 0..10 and is scaled by 10 into GameInput.deadzone1; for
				// example, 3 presses up from 0 give 30. The bounds checks keep it from leaving
				// 0..10.
				GUI.renderMenuOptionProgress("Gamepad deadzone", optX, optY, myCanvas.activePlayer.gamepadDeadzone, 0, 10, new GUIListener() {
					@Override
					public void onPrevious() {
						if (myCanvas.activePlayer.gamepadDeadzone > 0) {
							myCanvas.activePlayer.gamepadDeadzone--;
							GameInput.deadzone1 = myCanvas.activePlayer.gamepadDeadzone * 10;
						}
					}

					@Override
					public void onNext() {
						if (myCanvas.activePlayer.gamepadDeadzone < 10) {
							myCanvas.activePlayer.gamepadDeadzone++;
							GameInput.deadzone1 = myCanvas.activePlayer.gamepadDeadzone * 10;
						}
					}
				});
				optY += 20;

			}

			// Adds a gap before the checkbox, whether or not any rows were drawn above it.
			if (Globals.isDesktop) {
				optY += 20;
			} else {
				optY += 26;
			}

			// Help text for Marching delay, centred and wrapped to 188 px at tY below the dialog.
			if (GUI.menuSelectedItem2 == GUI.menuSelectedItem) {
				GUI.setCentered(true);
				GUI.setWrap(true);
				GUI.renderText("Switching on/off changes smoothness of army and might help with commanding your army.", 0, optX, tY, 188, 0);
				GUI.setWrap(false);
				GUI.setCentered(false);
			}
			
			
			GUI.renderCheckboxOption("Marching delay", optX, optY, myCanvas.activePlayer.useMarchingDelay, new GUIListener() {
				@Override
				public void onSelected() {
					super.onSelected();
					myCanvas.activePlayer.useMarchingDelay = !myCanvas.activePlayer.useMarchingDelay;
				}
			});

			break;
		case settingsGraphics:
			if (Globals.isDesktop) {
				optY += 20;
				// Shown as checked when in fullscreen or when the largest windowed mode (the last
				// row) is active. Selecting it while on the last mode steps the mode back by one;
				// otherwise it raises triggerFullScreenSwitch. Both paths flip useFullscreen.
				GUI.renderCheckboxOption("fullscreen", optX, optY, myCanvas.isFullScreen || myCanvas.windowedModeID == myCanvas.windowedModes.length - 1, new GUIListener() {
					@Override
					public void onSelected() {
						super.onSelected();
						if (myCanvas.windowedModeID == myCanvas.windowedModes.length-1) {
							myCanvas.windowedModeID--;
						} else {
							myCanvas.triggerFullScreenSwitch = true;
						}
						myCanvas.activePlayer.useFullscreen = !myCanvas.activePlayer.useFullscreen;
					}
				});

				//if not fullscreen, offer windowed mode sizes +-
				if (!myCanvas.isFullScreen) {
					optY += 20;
					// The title is formed from columns 1 and 2 of the current windowedModes row.
					GUI.menuSelectionTitle = myCanvas.windowedModes[myCanvas.windowedModeID][1] + "x" + myCanvas.windowedModes[myCanvas.windowedModeID][2];
					GUI.renderMenuOptionSelector("Windowed", optX, optY, new GUIListener() {
						@Override
						public void onPrevious() {
							// Clamps at index 0. The display mode is applied only when the index
							// differs from the stored one, so pressing at a bound does not reapply
							// it.
							if (myCanvas.windowedModeID > 0) {
								myCanvas.windowedModeID--;
							}
							if (myCanvas.windowedModeID != myCanvas.activePlayer.storedWindowedModeID) {
								myCanvas.activePlayer.storedWindowedModeID = myCanvas.windowedModeID;
								int fullscreenSize = myCanvas.fetchWindowMode(myCanvas.windowedModeID);
								myCanvas.setDisplayMode(myCanvas.windowedModes[fullscreenSize][1], myCanvas.windowedModes[fullscreenSize][2], myCanvas.activePlayer.useFullscreen);
							}
						}

						@Override
						public void onNext() {
							// Clamps at the last index; setDisplayMode is called with the row that
							// fetchWindowMode returns, not always the selected one.
							if (myCanvas.windowedModeID < myCanvas.windowedModes.length - 1) {
								myCanvas.windowedModeID++;
							}
							if (myCanvas.windowedModeID != myCanvas.activePlayer.storedWindowedModeID) {
								myCanvas.activePlayer.storedWindowedModeID = myCanvas.windowedModeID;
								int fullscreenSize = myCanvas.fetchWindowMode(myCanvas.windowedModeID);
								myCanvas.setDisplayMode(myCanvas.windowedModes[fullscreenSize][1], myCanvas.windowedModes[fullscreenSize][2], myCanvas.activePlayer.useFullscreen);
							}
						}
					});

				}

			}

			optY += 20;
			// Gamma moves in steps of 4 within 0..20 and is clamped. For example, 18+4 gives 22,
			// which becomes 20. Light.setGamma applies each change at once.
			GUI.renderMenuOptionProgress("Gamma", optX, optY, myCanvas.activePlayer.gamma, 0, 20, new GUIListener() {
				@Override
				public void onPrevious() {
					myCanvas.activePlayer.gamma -= 4;
					if (myCanvas.activePlayer.gamma < 0) {
						myCanvas.activePlayer.gamma = 0;
					}
					Light.setGamma(myCanvas.activePlayer.gamma);
				}

				@Override
				public void onNext() {
					myCanvas.activePlayer.gamma += 4;
					if (myCanvas.activePlayer.gamma > 20) {
						myCanvas.activePlayer.gamma = 20;
					}
					Light.setGamma(myCanvas.activePlayer.gamma);
				}
			});
			break;
		case settingsAudio:
			GUI.renderMenuOptionProgress("Music", optX, optY, Audio.MusicVolume, 0, 10, new GUIListener() {
				@Override
				public void onPrevious() {
					// Dropping to 0 stops the music and turns off useMusic on both the player and
					// Audio; any other level just refreshes the volumes.
					if (Audio.MusicVolume > 0) {
						Audio.MusicVolume--;
						if (Audio.MusicVolume == 0) {
							Audio.MusicVolume = 0;
							Audio.stopBackgroundMusic();
							myCanvas.activePlayer.useMusic = false;
							Audio.useMusic = false;
						} else {
							Audio.setMusicVolumes(0, 100, true);
						}
					}

					myCanvas.activePlayer.musicVolume = Audio.MusicVolume;
				}

				@Override
				public void onNext() {
					if (Audio.MusicVolume < 10) {

						// Music is restarted when stepping up from 0 or when Audio has music
						// turned off. The else branch also restarts it if only the player's flag
						// is off.
						if (Audio.MusicVolume < 1 || !Audio.useMusic) {
							myCanvas.activePlayer.useMusic = true;
							Audio.useMusic = true;
							Audio.MusicVolume++;
							Audio.playBackgroundMusic(0, 100);
						} else {
							Audio.MusicVolume++;
							if (!myCanvas.activePlayer.useMusic) {
								myCanvas.activePlayer.useMusic = true;
								Audio.useMusic = true;
								Audio.playBackgroundMusic(0, 100);
							}
							Audio.setMusicVolumes(0, 100, true);
						}


					}

					// Copied to the player on every press, including presses at a bound.
					myCanvas.activePlayer.musicVolume = Audio.MusicVolume;
				}
			});
			optY += 20;
			GUI.renderMenuOptionProgress("Sound", optX, optY, Audio.SoundVolume, 0, 10, new GUIListener() {
				@Override
				public void onPrevious() {
					// Reaching 0 turns off sound effects on both the player and Audio; the first
					// step up from 0 turns them back on.
					if (Audio.SoundVolume > 0) {
						Audio.SoundVolume--;
						if (Audio.SoundVolume == 0) {
							Audio.SoundVolume = 0;
							myCanvas.activePlayer.useSFX = false;
							Audio.useSFX = false;
						}
					}

					myCanvas.activePlayer.soundVolume = Audio.SoundVolume;
				}

				@Override
				public void onNext() {
					if (Audio.SoundVolume < 10) {

						if (Audio.SoundVolume == 0) {
							myCanvas.activePlayer.useSFX = true;
							Audio.SoundVolume++;
							Audio.useSFX = true;
						} else {
							Audio.SoundVolume++;
						}

					}

					myCanvas.activePlayer.soundVolume = Audio.SoundVolume;
				}
			});
			break;
		}

		GUI.handleMenuSelection();

		// Back fires on an unlocked keyboard cancel, an unlocked gamepad B or the touch BACK. The
		// button that fired is locked so that holding it does not trigger again on the next call;
		// a touch press locks the keyboard cancel key.
		if ((GameInput.keyboardPressed[GameInput.kbCancel] && !GameInput.keyboardLocked[GameInput.kbCancel]) || (GameInput.gamepads[0].buttonPressed[GameInput.gpButtonB] && !GameInput.gamepads[0].buttonLocked[GameInput.gpButtonB]) || touchPress) {
			if (GameInput.gamepads[0].buttonPressed[GameInput.gpButtonB]) {
				GameInput.gamepads[0].buttonLocked[GameInput.gpButtonB] = true;
			} else {
				GameInput.keyboardLocked[GameInput.kbCancel] = true;
			}
			GUI.setDefaultSelected(0);
			// Settings are saved on every back press. A sub-page returns to the main page. The
			// main page leaves to INPAUSE when paused, otherwise to INMENU.
			myCanvas.activePlayer.saveSettings();
			if (settingsPage != settingsMain) {
				settingsPage = settingsMain;
				GUI.menuSelectedItem = -1;
			} else {
				if (myCanvas.paused) {
					myCanvas.GameState = myCanvas.INPAUSE;
				} else {
					GUI.setDefaultSelected(0);
					myCanvas.GameState = myCanvas.INMENU;
				}
			}
		}
	}
}
