/*
 * Draws the keyboard and gamepad remapping menus each frame and runs their two-step flow: a browse
 * state, where mouse hover or up/down input picks a row, and a capture state that waits for the
 * next key or button and stores it for that row. Both tick methods share GUI.menuSelectedItem as
 * the highlighted row and GUI.menuSelectedItem2 as a running row counter. Every change is written
 * both to GameInput's live config and to the active player's settings. A state switch returns
 * early, so the rest of that frame's menu is skipped. returnState is read when leaving and is
 * never set here.
 */
package com.galsaria.snakecore.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.galsaria.controller.GameInput;
import com.galsaria.snakecore.myCanvas;
import com.galsaria.utils.GUI;
import com.galsaria.utils.GUIListener;
import com.galsaria.utils.Render;

public class uicontrollersetup {
    /**
     * State that Back or the cancel hint returns to from either menu; nothing in this class
     * assigns it, so it must be set before a menu opens.
     */
    public static int returnState;


    /**
     * INCONTROLLERSETUPPC browses the rows: one per bound key, then a final row that restores the
     * defaults. Any other state (13 is set below) waits for a key for row GUI.menuSelectedItem.
     */
    public static final void tickControllerSetup(int g) {
        int i;
        int x, y;

        Render.setAlpha(uicore.menuAlpha);

        GUI.setCentered(true);
        GUI.renderText("KEYBOARD SETUP", 0, 0, 8, Render.width, 1, 1);
        i = 0;
        GUI.setCentered(false);

        // The dialog origin is half the screen minus fixed offsets; on a 320x240 surface the rows
        // start at x=64, y=46.
        x = (Render.width >> 1) - 96;
        y = (Render.height >> 1) - 74;
        myCanvas.renderDialog(x - 10, (y - 10), 8 + 176, false);

        // menuSelectedItem2 counts rows as they are drawn, so row k's hover and activation compare
        // against k; after the final row it is one past the last index, which bounds downward
        // movement.
        GUI.menuSelectedItem2 = 0;
        for (i = 0; i < GameInput.boundKeys; i++) {
            GUI.renderMenuOptionInputSetup(x, y, i, -1);
            // Hover and activation only run while browsing; during capture the rows are only
            // drawn.
            if (myCanvas.GameState == myCanvas.INCONTROLLERSETUPPC) {

                // Each row's hit box spans 76 by 11 pixels from its top-left corner, with both
                // edges inclusive.
                if ((GameInput.cursorX >= x) && (GameInput.cursorX <= (x + 75)) && (GameInput.cursorY >= y) && (GameInput.cursorY <= (y + 10))) {
                    if (GUI.menuSelectedItem != GUI.menuSelectedItem2) {
                        GUI.menuSelectedItem = GUI.menuSelectedItem2;
                    }
                } else {
                    // When the mouse is the input and leaves the highlighted row, the highlight
                    // drops to -1 so Enter cannot activate a row the pointer is not on; keyboard
                    // and gamepad highlights are kept.
                    if (GameInput.isMouse)
                        if (GUI.menuSelectedItem == GUI.menuSelectedItem2)
                            if (myCanvas.GameState == myCanvas.INCONTROLLERSETUPPC) {
                                GUI.menuSelectedItem = -1;
                            }
                }

                if ((GUI.menuSelectedItem == GUI.menuSelectedItem2)) {

                    if ((GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA] && !GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA]) || Gdx.input.isKeyJustPressed(Input.Keys.ENTER) || (GameInput.mbLeft && !GameInput.mbLeftLocked)) {

                        // The press that opened capture is locked so it is not read again as the
                        // key to bind: Enter through lastKeyLocked, which the capture branch
                        // checks, otherwise the mouse button or gamepad A.
                        if (Gdx.input.isKeyPressed(Input.Keys.ENTER)) {
                            GameInput.lastKeyLocked = true;
                        } else {
                            if (GameInput.mbLeft)
                                GameInput.mbLeftLocked = true;
                            else
                                GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA] = true;
                        }
                        // Controls stay blocked until a key is accepted in the capture branch,
                        // which clears this flag.
                        GameInput.blockControls = true;

                        // menuSelectedItem is left on this row; the capture branch uses it as the
                        // slot being rebound.
                        myCanvas.GameState = myCanvas.INCONTROLLERSETUPPCSET;
                        GameInput.resetKeypressed();
                        GameInput.resetButtonpressed();
                        return;
                    }
                }
            }
            GUI.menuSelectedItem2++;
            y += 12;
            // An extra gap of 12 pixels sets the final row apart; with 11 key rows from y=46 the
            // final row lands at 46+11*12+12=190.
            if (i == GameInput.boundKeys - 1) y += 12;
        }

        GUI.renderMenuOptionInputSetup(x, y, -1, -1);
        if (myCanvas.GameState == myCanvas.INCONTROLLERSETUPPC) {
            if ((GameInput.cursorX >= x) && (GameInput.cursorX <= (x + 75)) && (GameInput.cursorY >= y) && (GameInput.cursorY <= (y + 10))) {
                if (GUI.menuSelectedItem != GUI.menuSelectedItem2) {
                    GUI.menuSelectedItem = GUI.menuSelectedItem2;
                }
            } else {
                if (GameInput.isMouse)
                    if (GUI.menuSelectedItem == GUI.menuSelectedItem2)
                        if (myCanvas.GameState == myCanvas.INCONTROLLERSETUPPC) {
                            GUI.menuSelectedItem = -1;
                        }
            }
            if (GUI.menuSelectedItem == GUI.menuSelectedItem2) {
                if ((GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA] && !GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA]) || Gdx.input.isKeyPressed(Input.Keys.ENTER) || (GameInput.mbLeft && !GameInput.mbLeftLocked)) {
                    if (GameInput.isGamepad) GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA] = true;

                    // Slots 0 to 10 get the defaults in both the live config and the player's
                    // settings; they are saved when Back is pressed.
                    for (i = 0; i <= 10; i++) myCanvas.activePlayer.keyboardSettings[i] = GameInput.keyboardConfig[i] = GameInput.keyboardConfigDefaults[i];

                    return;
                }
            }
            // After this increment menuSelectedItem2 equals the row count, so up stops at row 0
            // and down stops at the final row; a cleared highlight of -1 passes the down check and
            // moves to row 0.
            GUI.menuSelectedItem2++;
            if (GUI.menuSelectedItem > 0) if (GameInput.anyUpPressed(true, true)) GUI.menuSelectedItem--;
            if (GUI.menuSelectedItem < (GUI.menuSelectedItem2 - 1)) if (GameInput.anyDownPressed(true, true)) GUI.menuSelectedItem++;

            // Back is only checked while browsing, so pressing it during capture is not handled by
            // this branch.
            if (GameInput.anyBackPressed(true, true)) {
                GUI.setDefaultSelected(0);
                myCanvas.activePlayer.saveSettings();
                myCanvas.GameState = returnState;
            }
        } else {


            x = Render.width;

            GUI.setCentered(true);
            // menuSelectedItem indexes the key names here. INCONTROLLERSETUPPCSET is entered only from a key
            // row, so it stays within 0..boundKeys-1.
            GUI.renderText("press key for:" + GameInput.keyboardConfigNames[GUI.menuSelectedItem], 0, 0, 32, Render.width, 0);
            GUI.setCentered(false);

            // Only a fresh key is accepted: lastKeyLocked rejects the Enter that opened capture,
            // -1 means no key yet, and the listed codes, including Delete and Enter, are never
            // bound.
            if (!GameInput.lastKeyLocked && (GameInput.lastKeyCode != -1) && (GameInput.lastKeyCode != 72) && (GameInput.lastKeyCode != 59) && (GameInput.lastKeyCode != 60) &&
                    (GameInput.lastKeyCode != 129) && (GameInput.lastKeyCode != 130) && (GameInput.lastKeyCode != 57) && (GameInput.lastKeyCode != 58) && (GameInput.lastKeyCode != Input.Keys.DEL) &&
                    (GameInput.lastKeyCode != Input.Keys.ENTER)) {
                // Filters on the first character of libGDX's name for the key: digits through ':',
                // capital letters and a few whitespace and control characters; any other key
                // leaves the state waiting.
                char test = Input.Keys.toString(GameInput.lastKeyCode).charAt(0);
                if ((test >= '0' && test <= ':') || (test >= 'A' && test <= 'Z') || test == ' ' || test == '\t' || test == '\33' || test == ' ' || test == '\r') {
                    // Only the selected slot is written; another slot that already holds the same
                    // code keeps it.
                    GameInput.keyboardConfig[GUI.menuSelectedItem] = GameInput.lastKeyCode;
                    myCanvas.activePlayer.keyboardSettings[GUI.menuSelectedItem] = GameInput.keyboardConfig[GUI.menuSelectedItem];

                    // Each of these five keys that is down is locked, consuming the press that was
                    // just bound so it is not read as a new press.
                    if (GameInput.keyboardPressed[GameInput.kbAction]) GameInput.keyboardLocked[GameInput.kbAction] = true;
                    if (GameInput.keyboardPressed[GameInput.kbLeft]) GameInput.keyboardLocked[GameInput.kbLeft] = true;
                    if (GameInput.keyboardPressed[GameInput.kbRight]) GameInput.keyboardLocked[GameInput.kbRight] = true;
                    if (GameInput.keyboardPressed[GameInput.kbUp]) GameInput.keyboardLocked[GameInput.kbUp] = true;
                    if (GameInput.keyboardPressed[GameInput.kbDown]) GameInput.keyboardLocked[GameInput.kbDown] = true;
                    // Browsing resumes with the same row highlighted, and controls are unblocked
                    // only at this point.
                    myCanvas.GameState = myCanvas.INCONTROLLERSETUPPC;
                    GameInput.resetKeypressed();
                    GameInput.blockControls = false;
                    return;
                }
            }
        }


        // The hints are drawn in both states; cancelling through them resets the selection and
        // returns to returnState without calling saveSettings.
        GUI.renderNavigateInstructions(true, true, true, "SELECT", "BACK", new GUIListener() {
            @Override
            public void onCancel() {
                GUI.setDefaultSelected(0);
                myCanvas.GameState = returnState;
            }
        });

    }

    /**
     * INGAMEPADSETUP browses one row per bound button, then a final row that reloads mapping 0. Any
     * other state (15 is set below) waits for a button.
     */
    public static final void tickGamepadsetup(int g) {
        int x, y, i, old;

        Render.setAlpha(uicore.menuAlpha);

        GUI.setCentered(true);
        GUI.renderText("Gamepad setup", 0, 0, 24, Render.width, 1, 1);
        GUI.setCentered(false);

        x = (Render.width >> 1) - 96;
        y = (Render.height >> 1) - 74;
        myCanvas.renderDialog(x - 10, (y - 10), 8 + 176, false);

        // Same row counting as the keyboard menu, with one row per bound button and no extra gap
        // before the final row.
        GUI.menuSelectedItem2 = 0;
        for (i = 0; i < GameInput.boundButtons; i++) {
            GUI.renderMenuOptionInputSetup(x, y, i, 0);
            if (myCanvas.GameState == myCanvas.INGAMEPADSETUP) {

                if ((GameInput.cursorX >= x) && (GameInput.cursorX <= (x + 75)) && (GameInput.cursorY >= y) && (GameInput.cursorY <= (y + 10))) {
                    if (GUI.menuSelectedItem != GUI.menuSelectedItem2) {
                        GUI.menuSelectedItem = GUI.menuSelectedItem2;
                    }
                } else {
                    if (GameInput.isMouse)
                        if (GUI.menuSelectedItem == GUI.menuSelectedItem2)
                            if (myCanvas.GameState == myCanvas.INGAMEPADSETUP) {
                                GUI.menuSelectedItem = -1;
                            }
                }
                if (GUI.menuSelectedItem == GUI.menuSelectedItem2) {

                    if ((GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA] && !GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA]) || Gdx.input.isKeyPressed(Input.Keys.ENTER) || (GameInput.mbLeft && !GameInput.mbLeftLocked)) {

                        // Locks whichever of mouse or A triggered the row, then sets
                        // lastGamepadButton to -1 and unlocks it so that only a button pressed
                        // after this point is captured.
                        if (GameInput.mbLeft) GameInput.mbLeftLocked = true;
                        if (GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA]) GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA] = true;
                        GameInput.lastGamepadButton = -1;
                        GameInput.lastGamepadButtonLocked = false;
                        myCanvas.GameState = myCanvas.INGAMEPADSETUPSET;
                        GameInput.blockControls = true;
                        return;
                    }
                }
            }
            GUI.menuSelectedItem2++;
            y += 12;
        }

        GUI.renderMenuOptionInputSetup(x, y, -1, 0);
        if (myCanvas.GameState == myCanvas.INGAMEPADSETUP) {

            if ((GameInput.cursorX >= x) && (GameInput.cursorX <= (x + 75)) && (GameInput.cursorY >= y) && (GameInput.cursorY <= (y + 10))) {
                if (GUI.menuSelectedItem != GUI.menuSelectedItem2) {
                    GUI.menuSelectedItem = GUI.menuSelectedItem2;
                }
            } else {
                if (GameInput.isMouse)
                    if (GUI.menuSelectedItem == GUI.menuSelectedItem2)
                        if (GameInput.isMouse) {
                            GUI.menuSelectedItem = -1;
                        }
            }
            if (GUI.menuSelectedItem == GUI.menuSelectedItem2) {
                if ((GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA] && !GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA]) || Gdx.input.isKeyPressed(Input.Keys.ENTER) || (GameInput.mbLeft && !GameInput.mbLeftLocked)) {
                    if (GameInput.isGamepad) GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA] = true;

                    // After GameInput.getMapping(0, true), gamepadConfig[0] is copied slot by slot
                    // into the player's controller1; the lock keeps a held button from being
                    // captured later.
                    GameInput.getMapping(0, true);
                    GameInput.lastGamepadButtonLocked = true;
                    for (i = 0; i < GameInput.boundButtons; i++) myCanvas.activePlayer.controller1[i] = GameInput.gamepadConfig[0][i];

                    return;

                }
            }
            GUI.menuSelectedItem2++;

            if (GUI.menuSelectedItem > 0) if (GameInput.anyUpPressed(true, true)) GUI.menuSelectedItem--;
            if (GUI.menuSelectedItem < (GUI.menuSelectedItem2 - 1)) if (GameInput.anyDownPressed(true, true)) GUI.menuSelectedItem++;
            // Left and right jump by half of boundKeys plus one between two columns; with
            // boundKeys 12 the step is 7, right works only from rows below 6 and left only from
            // rows above 6.
            if (GUI.menuSelectedItem > (GameInput.boundKeys >> 1)) if (GameInput.anyLeftPressed(true, true)) GUI.menuSelectedItem -= (GameInput.boundKeys >> 1) + 1;
            if (GUI.menuSelectedItem < (GameInput.boundKeys >> 1)) if (GameInput.anyRightPressed(true, true)) GUI.menuSelectedItem += (GameInput.boundKeys >> 1) + 1;

            // Sets backLocked, then resets the selection, saves the player's settings and returns
            // to returnState.
            if (GameInput.anyBackPressed(true, true)) {
                GameInput.backLocked = true;
                GUI.setDefaultSelected(0);
                myCanvas.activePlayer.saveSettings();
                myCanvas.GameState = returnState;
            }
        } else {

            // select new button
            GUI.setCentered(true);
            // menuSelectedItem indexes the button names; this state is entered only from a button
            // row, so it stays within 0..boundButtons-1.
            GUI.renderText("press button for:" + GameInput.gamepadConfigNames[0][GUI.menuSelectedItem], 0, 0, 32, Render.width, 3, 0);
            GUI.setCentered(false);

            if (!GameInput.lastGamepadButtonLocked && (GameInput.lastGamepadButton != -1)) {


                // Swap: any slot already holding the new button gets the selected slot's old one,
                // so bindings stay unique if they were before; slots [3,5,7] with slot 0 set to 7
                // become [7,5,3].
                old = GameInput.gamepadConfig[0][GUI.menuSelectedItem];
                for (i = 0; i < GameInput.boundButtons; i++) {
                    if (GameInput.gamepadConfig[0][i] == GameInput.lastGamepadButton) {
                        GameInput.gamepadConfig[0][i] = old;
                    }
                }
                GameInput.gamepadConfig[0][GUI.menuSelectedItem] = GameInput.lastGamepadButton;
                // The lock stops the same press from rebinding again; only entering capture clears
                // it.
                GameInput.lastGamepadButtonLocked = true;
                GameInput.gamepads[0].resetButtonPressed();
                GameInput.blockControls = false;
                // The whole mapping is copied because the swap may have changed another slot as
                // well.
                for (i = 0; i < GameInput.boundButtons; i++) myCanvas.activePlayer.controller1[i] = GameInput.gamepadConfig[0][i];
                myCanvas.GameState = myCanvas.INGAMEPADSETUP;
                return;
            }
        }

        GUI.renderNavigateInstructions(true, true, true, "Select", "back", new GUIListener() {
            @Override
            public void onCancel() {
                GUI.setDefaultSelected(0);
                myCanvas.GameState = returnState;
            }
        });


    }
}
