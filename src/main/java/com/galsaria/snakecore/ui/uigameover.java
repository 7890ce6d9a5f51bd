/*
 * Handles losing a mission. init subtracts the lost army from World.armySize and either reopens
 * the current mission for another try or ends the run by saving a high score, uploading the score
 * and deleting the saved game. render keeps the world updating and drawing behind the message.
 * renderStatusbar shows GAMEOVER or MISSION FAILED with a blinking continue prompt for the active
 * input device, then opens the main menu or mission select on confirm.
 */
package com.galsaria.snakecore.ui;

import com.badlogic.gdx.Input;
import com.galsaria.controller.GameInput;
import com.galsaria.snakecore.World;
import com.galsaria.snakecore.ai.BulletEntityList;
import com.galsaria.snakecore.ai.FXEntityList;
import com.galsaria.snakecore.ai.MonsterEntityList;
import com.galsaria.snakecore.myCanvas;
import com.galsaria.snakecore.worldgenerator.WorldGenerator;
import com.galsaria.utils.Audio;
import com.galsaria.utils.GUI;
import com.galsaria.utils.Light;
import com.galsaria.utils.Render;
import com.galsaria.utils.SpriteList;

public class uigameover {

    static boolean fullGameOver;
    static int oldGameState;

    static public final void init() {
        // The state from before the first call is kept, so a repeated call while already in game
        // over does not overwrite oldGameState.
        if (myCanvas.GameState != myCanvas.INGAMEOVER) oldGameState = myCanvas.GameState;
        myCanvas.GameState = myCanvas.INGAMEOVER;

        fullGameOver = true;

        // The army left after this subtraction decides the outcome: above zero means only this
        // mission failed.
        World.armySize -= World.myArmyTargetLength;

            if(World.armySize>0) {
                // Missions are indexed by maxStages minus the current stage and by node; the
                // mission is marked unplayed so it can be retried.
                WorldGenerator.missions[WorldGenerator.maxStages-World.gameCurrentStage][World.gameCurrentNode].missionPlayed = false;
                uimissionselect.addRandomClutter(WorldGenerator.maxStages - World.gameCurrentStage, World.gameCurrentNode, 1);

                fullGameOver = false;
            }else{
                // With >=, an equal score also rewrites hiScoreTxt, which is zero-padded to seven
                // digits, so 4200 becomes 0004200.
                if (World.score >= myCanvas.activePlayer.hiScore) {
                    myCanvas.activePlayer.hiScore = World.score;
                    myCanvas.activePlayer.hiScoreTxt = String.format("%07d", myCanvas.activePlayer.hiScore);
                }
                myCanvas.uploadScore(World.score);
                myCanvas.DeleteGame();
                Audio.playSound(Audio.FX_GAMEOVER);
            }
        Audio.stopBackgroundMusic();
    }

    static public final void render() {
        SpriteList.resetList();
        Light.resetLights();
        // The world and entity lists keep updating each frame, so the scene behind the message
        // stays animated.
        myCanvas.myWorld.update();
        World.clearDamageMaps(false);
        FXEntityList.update(myCanvas.myArmy[0], myCanvas.myWorld);
        MonsterEntityList.update(myCanvas.myArmy[0], myCanvas.myWorld);
        BulletEntityList.update(myCanvas.myArmy[0], myCanvas.myWorld);
        myCanvas.setAmbientLight();

        myCanvas.renderScene();
    }

    static public final void renderStatusbar() {
        int y = 0, boo = 0;

        // gameover text
        GUI.setCentered(true);
        y = Render.height >> 1;
        if (fullGameOver) GUI.renderText("GAMEOVER", 0, 0, y, Render.width, 1, 4);
        else GUI.renderText("MISSION FAILED", 0, 0, y, Render.width, 1, 4);

        GUI.setCentered(false);

        GUI.menuSelectedItem2 = 0;

        y = (Render.height >> 1) + 32;
        GUI.setCentered(true);
        if (GameInput.isTouchscreen) {
            // worldTicks % 63 below 32 shows the prompt for 32 of every 63 ticks, which makes it
            // blink.
            if ((myCanvas.worldTicks % 63) < 32) GUI.renderText("TAP TO CONTINUE", 0, 0, y, Render.width, 1);
            // A tap counts only when released more than 8 pixels from the left and top edges and
            // above the bottom 32 pixels; touchReleased is cleared so the tap triggers once.
            boo = GameInput.touchReleased && (GameInput.touchX > 8 && GameInput.touchY > 8 && GameInput.touchY < Render.height - 32) ? 1 : 0;
            if (boo == 1) GameInput.touchReleased = false;
        } else if (GameInput.isKeyboard) {
            if ((myCanvas.worldTicks % 63) < 32) GUI.renderText("PRESS " + Input.Keys.toString(GameInput.keyboardConfig[GameInput.kbAction]) + " TO CONTINUE", 0, 0, y, Render.width, 1);
            boo = GameInput.keyboardPressed[GameInput.kbAction] && !GameInput.keyboardLocked[GameInput.kbAction] ? 1 : 0;
            if (boo == 1) GameInput.keyboardLocked[GameInput.kbAction] = true;

        } else if (GameInput.isGamepad) {
            if ((myCanvas.worldTicks % 63) < 32) {
                GUI.renderText("PRESS   TO CONTINUE", 0, 0, y, Render.width, 1);
                // boo briefly holds the x of the button glyph: the start of the centered text plus
                // the width of "PRESS ", which puts the glyph in the gap of the prompt.
                boo = (Render.width >> 1) - (GUI.calculateWidth("PRESS   TO CONTINUE", 1) >> 1) + GUI.calculateWidth("PRESS ", 1);
                GUI.renderGamepadButton(boo, y + 2, 0, GameInput.gpButtonA);
            }
            boo = GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA] && !GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA] ? 1 : 0;
            if (boo == 1) {
                GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA] = true;
            }
        } else {
            // With no recognised device, nothing can continue.
            boo = 0;
        }
        GUI.setCentered(false);

        // A full game over leads to the main menu, and a failed mission leads back to mission
        // select.
        if (fullGameOver) { // full gameover
            if (boo == 1) {
                uimenu.init();
            }
        } else {
            if (boo == 1) {
                uimissionselect.init(false);
            }
        }
        GUI.handleMenuSelection();

    }
}
