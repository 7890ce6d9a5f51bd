/*
 * Presents the infection mode's intro screen until the player confirms, then starts the level.
 * init resets the shared static state, and update is then called every frame. Each update draws a
 * header whose size and position depend on screen height, then the mode name and the chapter text.
 * The text is typed out one character per frame. A press on the current input device first
 * completes the text, and the next one calls myCanvas.initNewLevel.
 */
package com.galsaria.snakecore.animation;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.galsaria.controller.GameInput;
import com.galsaria.snakecore.Globals;
import com.galsaria.snakecore.myCanvas;
import com.galsaria.utils.Audio;
import com.galsaria.utils.GUI;
import com.galsaria.utils.Render;

public class animInfection implements animcontroller {

    /**
     * Mode index for looking up the title in Globals.gameModeNames; written by init.
     */
    static int gameModeID;
    /**
     * Origin of the 294×128 header region within the texture given to update.
     */
    static final int xOffset = 304, yOffset = 256;
    /**
     * Text pages for the intro. The empty last entry only marks the end: moving off page 0 hits
     * chapters.length - 1 and launches the level.
     */
    public static final String[] chapters = new String[]{
        "Destroy the infection before it spreads everywhere and you run out of time!",
            ""
    };
    /**
     * Page number and typed length, held in static fields shared by every instance. Calling init
     * resets them and has to precede update.
     */
    static int currentTopLine, slowTypeLength;
    static String slowTyper;

    @Override
    public void init() {
        gameModeID = Globals.modeInfection;
        currentTopLine = 0;
        slowTypeLength = 0;
    }

    @Override
    public void update(Texture tex) {
        // Centres the 294-pixel header horizontally.
        int xR = (Render.width >> 1) - 147;
        int textY = 0;

        if (Render.height > 400){
            // On screens taller than 400 the header goes 280 pixels above centre, never below y =
            // 0; height 600 gives 300 - 280 = 20.
            textY = (Render.height >> 1) - 280;
            if (textY < 0){
                textY = 0;
            }
            Render.dest.set(xR, textY, xR + 294, textY + 128);
            Render.src.set(xOffset, yOffset, xOffset + 294, yOffset + 128);
            Render.drawBitmapScaled(tex, Render.src, Render.dest, 2, false);
            // Skips past the header drawn at scale factor 2 (2 × 128 = 256) plus an 8-pixel gap.
            textY += 264;
        }else{
            Render.setAlpha(255);
            // Low screens draw the header at native size between y 16 and 144, then border pieces
            // to each side.
            Render.dest.set(xR, 16, xR + 294, 144);
            Render.src.set(xOffset, yOffset, xOffset + 294, yOffset + 128);
            Render.drawBitmap(tex, false);
            // draw corners and fill the rest of the row
            xR = (Render.width >> 1) - 128 - 64;
            Render.dest.set(xR, 16, xR+96, 144);
            Render.src.set(0,128, 96,256);
            Render.drawBitmap(tex, false);
            // Repeats a 16-pixel strip leftwards from the corner's x until one covers x = 0; width
            // 480 puts the corner at 48 and strips at 48, 32, 16, 0.
            while (xR > -16){
                Render.dest.set(xR, 16, xR+16, 144);
                Render.src.set(0,128, 16,256);
                Render.drawBitmap(tex, false);
                xR -= 16;
            }
            // The right corner begins at width/2 + 96, drawn with the flag true. The strips then
            // start 80 pixels later, over its last 16 columns, and run until x reaches the screen
            // width.
            xR = (Render.width >> 1) + 128 - 32;
            Render.dest.set(xR, 16, xR+96, 144);
            Render.src.set(0,128, 96,256);
            Render.drawBitmap(tex, true);
            xR += 80;
            while (xR < Render.width){
                Render.dest.set(xR, 16, xR + 16, 144);
                Render.src.set(0,128, 16,256);
                Render.drawBitmap(tex, false);
                xR += 16;
            }
            textY = 148;
        }

        int textWidth = 360;
        // Text column of 360 pixels centred on screen. When the screen is narrower the column
        // spans the full width from 0; width 240 gives xR = -60, which becomes 0 with width 240.
        xR = (Render.width >> 1) - (textWidth >> 1);
        if (xR < 0) {
            textWidth = Render.width;
            xR = 0;
        }
        Render.setAlpha(255);
        GUI.renderText(Globals.gameModeNames[gameModeID], 0, xR, textY, Render.width, 1);
        // Leaves the title's height plus 8 pixels before the body text.
        textY = textY + GUI.getLastTextHeight() + 8;
        Render.setAlpha(200);
        // Draws only the characters typed so far, wrapped inside the column; wrap is reset right
        // after.
        slowTyper = chapters[currentTopLine].substring(0, slowTypeLength);
        GUI.setWrap(true);
        GUI.renderText(slowTyper, 0, xR, textY, textWidth, 0);
        GUI.setWrap(false);

        GUI.setCentered(true);
        textY = Render.height - 32;

        // check if we info ticker is finished
        if (slowTypeLength < chapters[currentTopLine].length()){
            // While unfinished, each frame reveals one more character and keeps typing sound 0
            // looping. A colour tag starting at the new index is skipped in one step, and each
            // length bound keeps the substring end in range. Successive checks can clear adjacent
            // tags at once; this class's text has none.
            slowTypeLength++;
            Audio.playLoop(0);
            if (slowTypeLength < chapters[currentTopLine].length()-9){
                if (chapters[currentTopLine].substring(slowTypeLength, slowTypeLength+8).equals("[YELLOW]")) {
                    slowTypeLength += 8;
                }
            }
            if (slowTypeLength < chapters[currentTopLine].length()-6){
                if (chapters[currentTopLine].substring(slowTypeLength, slowTypeLength+5).equals("[RED]")) {
                    slowTypeLength += 5;
                }
            }
            if (slowTypeLength < chapters[currentTopLine].length()-8){
                if (chapters[currentTopLine].substring(slowTypeLength, slowTypeLength+7).equals("[GREEN]")) {
                    slowTypeLength += 7;
                }
            }
            if (slowTypeLength < chapters[currentTopLine].length()-3){
                if (chapters[currentTopLine].substring(slowTypeLength, slowTypeLength+2).equals("[]")) {
                    slowTypeLength += 3;
                }
            }
        }else{
            // The typing loop stops when the page is fully visible.
            Audio.stopLoop(0);
        }


        // Only one device is read per frame, picked in order touch, keyboard, gamepad.
        boolean done = false;
        if (GameInput.isTouchscreen){
            GUI.setCentered(true);
            // Blinking prompt, on for ticks 0–31 of each 63-tick cycle.
            if ((myCanvas.worldTicks%63) < 32){
                GUI.renderText("TAP TO START", 0, 0, textY, Render.width, 1);
            }

            // The release counts only inside the given bounds and is consumed by clearing the
            // flag.
            if (GameInput.touchReleased && GameInput.touchX > 8 && GameInput.touchY > 8 && GameInput.touchY < Render.height ) {
                done = true;
                GameInput.touchReleased=false;
            }

        }else if (GameInput.isKeyboard){
            if ((myCanvas.worldTicks%63) < 32){
                GUI.renderText("PRESS " + Input.Keys.toString(GameInput.keyboardConfig[GameInput.kbAction]), 0, 0, textY, Render.width, 1);
            }

            if (GameInput.keyboardPressed[GameInput.kbAction]){
                if (!GameInput.keyboardLocked[GameInput.kbAction]){
                    // Holding the key counts as a single press because of the lock.
                    GameInput.keyboardLocked[GameInput.kbAction] = true;
                    done = true;
                }
            }

        }else if (GameInput.isGamepad){
            if ((myCanvas.worldTicks%63) < 32){
                GUI.renderText("PRESS   ", 0, 0, textY, Render.width, 1);
                // Places the button icon in the blank tail of the centred "PRESS   ", right after
                // "PRESS ", 2 pixels down.
                int offset = (Render.width>>1) - (GUI.calculateWidth("PRESS   ", 1)>>1) + (GUI.calculateWidth("PRESS ", 1));
                textY += 2;
                GUI.renderGamepadButton(offset, textY, 0, GameInput.gpButtonA);
            }

            // Reads the first gamepad only.
            if (GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA]) {
                if (!GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA]) {
                    GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA] = true;
                    done = true;
                }
            }
        }

        GUI.setCentered(false);

        // first press skips infoticker
        if (done && slowTypeLength < chapters[currentTopLine].length()){
            slowTypeLength = chapters[currentTopLine].length();
        }else if (done) {
            currentTopLine++;
            // With two entries this fires when currentTopLine reaches 1, right after the only text
            // page.
            if (currentTopLine >= chapters.length -1){
                // we're done, start the level
                myCanvas.initNewLevel();

            }else {
                // Steps past empty pages and restarts typing from the start of the next page.
                while (currentTopLine < chapters.length && chapters[currentTopLine].isEmpty()) {
                    currentTopLine++;
                }
                slowTypeLength = 0;
            }
        }
    }

}
