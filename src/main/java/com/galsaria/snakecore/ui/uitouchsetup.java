/*
 * Draws and runs one frame of a touch-control settings screen: a striped background, a selector
 * for the active player's touch control style, and options that depend on that style (an animated
 * swipe hint, a checkbox, or draggable on-screen arrow buttons with size, opacity and reset
 * controls). tickTouchsetup is the per-frame entry point. It advances the hint animation and sets
 * the shared scale, then calls handlePlatformSettings, which draws each arrow button. Each
 * button's render method calls handleDragging so a touch can pick that button up and move it. Drag
 * state lives in static fields that persist across frames. Tapping DONE saves the settings and
 * switches the game state to returnState.
 */
package com.galsaria.snakecore.ui;

import com.galsaria.controller.GameInput;
import com.galsaria.snakecore.Globals;
import com.galsaria.snakecore.PlayerProfile;
import com.galsaria.snakecore.myCanvas;
import com.galsaria.utils.Audio;
import com.galsaria.utils.GUI;
import com.galsaria.utils.GUIListener;
import com.galsaria.utils.Render;

public class uitouchsetup {
    /**
     * Game state restored when DONE is tapped; this code only reads it.
     */
    public static int returnState;
    /**
     * Button size factor, recomputed every tick from dpadScale and read by handleDragging and the
     * render methods, so those must run after it is set.
     */
    private static float scale;

    public static final void tickTouchsetup() {
        // The delay counts 8 down to 0, then one more tick resets it and advances the frame, so
        // each frame lasts 9 ticks and the frame cycles through 0..6.
        if (touchInfoDelay>0) {
            touchInfoDelay--;
        } else {
            touchInfoDelay = 8;
            touchInfoFrame++;
            if (touchInfoFrame>6) {
                touchInfoFrame = 0;
            }
        }

        // dpadScale 1 gives 1.0 and each step adds 0.3, so 10 gives 3.7; a value of 0 gives 0.7.
        if (myCanvas.activePlayer.dpadScale != 0) {
            scale = ((myCanvas.activePlayer.dpadScale-1) * 0.3f) + 1.0f;
        } else {
            scale = 0.7f;
        }

        Render.drawPaint(80, 32, 83, 100);
        Render.setARGB(110, 35, 49, 100);

        int q;
        // Vertical 24-pixel stripes every 48 pixels, then horizontal ones, all drawn in the
        // translucent colour set just above.
        for(q = 0; q < Render.width; q += 48) {
            Render.drawRect(q, 0, 24, Render.height);
        }

        for(q = 0; q < Render.height; q += 48) {
            Render.drawRect(0, q, Render.width, 24);
        }

        // Restore full opacity so the menu is not drawn with the stripe alpha.
        Render.setAlpha(255);


        // Centres the menu column by starting 96 pixels left of the screen's midpoint, e.g. 144 on
        // a 480-wide screen.
        int menuLeft = (Render.width>>1)-96;
        int menuTop = 32;

        // In portrait with a left notch, the menu moves 16 pixels lower.
        if (GameInput.IS_NOTCH_LEFT && Render.isPortraitMode) {
            menuTop = 32+16;
        }

        GUI.menuSelectedItem2 = 0;
        // The title is the name of the current style, indexed by touchControlStyle.
        GUI.menuSelectionTitle = PlayerProfile.touchControlNames[myCanvas.activePlayer.touchControlStyle];
        myCanvas.renderDialog(menuLeft-5, menuTop, 24, false);

        // Both handlers clamp the style to 0..touchControlNames.length-1 instead of wrapping
        // around.
        GUI.renderMenuOptionSelector("Method", menuLeft, menuTop, new GUIListener() {
            @Override
            public void onPrevious() {
                if (myCanvas.activePlayer.touchControlStyle > 0) {
                    myCanvas.activePlayer.touchControlStyle--;
                }
            }

            @Override
            public void onNext() {
                if (myCanvas.activePlayer.touchControlStyle < PlayerProfile.touchControlNames.length-1) {
                    myCanvas.activePlayer.touchControlStyle++;
                }
            }

        });
        menuTop += 32;

        GUI.setCentered(true);
        GUI.setWrap(true);

        menuLeft = (Render.width>>1)-90;

        // Style 0 shows a swipe hint. Each animation frame is a 24x24 cell at x = 346 + 24*frame
        // on the sprite sheet, so frame 6 reads x 490..514. It is drawn into a 48x48 box centred
        // horizontally.
        if (myCanvas.activePlayer.touchControlStyle == 0) {

            GUI.renderText("Swipe in the direction you want your army to walk", 0, menuLeft, menuTop, 200, 0);

            menuLeft = (Render.width>>1)-24;
            menuTop += 24;
            Render.dest.set(menuLeft, menuTop, menuLeft+48, menuTop+48);
            Render.src.set(346+(touchInfoFrame*24), 422, 346+(touchInfoFrame*24)+24, 422+24);
            Render.drawBitmap(myCanvas.sprites[0],false);

        } else if (myCanvas.activePlayer.touchControlStyle == 2) {

            // Style 2 explains rotation by screen half and offers a checkbox that flips
            // drawClockTouchicons.
            GUI.renderText("Press LEFT side of screen for anti-clockwise rotation, RIGHT side of screen for clockwise", 0, menuLeft, menuTop, 200, 0);
            menuTop += 96;
            myCanvas.renderDialog(menuLeft-10, menuTop-10, 96, false);

            GUI.setCentered(false);
            GUI.setWrap(false);

            GUI.renderCheckboxOption("Render buttons", menuLeft, menuTop, myCanvas.activePlayer.drawClockTouchicons, new GUIListener() {
                @Override
                public void onSelected() {
                    super.onSelected();
                    myCanvas.activePlayer.drawClockTouchicons = !myCanvas.activePlayer.drawClockTouchicons;
                }
            });
        }

        // The branches above leave centring and wrapping in different states, so both are reset
        // here.
        GUI.setWrap(false);
        GUI.setCentered(false);


        if (myCanvas.activePlayer.touchControlStyle == 1) {


            // Style 1 draws the draggable buttons first, then its option dialog.
            handlePlatformSettings();

            menuTop += 32;
            myCanvas.renderDialog(menuLeft-10, menuTop-10, 96, false);

            // Size runs 0..10 in steps of 1; a change takes effect through scale on the next tick.
            GUI.renderMenuOptionProgress("Size", menuLeft, menuTop, myCanvas.activePlayer.dpadScale, 0, 10, new GUIListener() {
                @Override
                public void onNext() {
                    if (myCanvas.activePlayer.dpadScale<10) {
                        myCanvas.activePlayer.dpadScale++;
                    }
                }

                @Override
                public void onPrevious() {
                    if (myCanvas.activePlayer.dpadScale>0) {
                        myCanvas.activePlayer.dpadScale--;
                    }
                }
            });

            // Rows are 20 pixels apart on desktop and 26 elsewhere.
            if (Globals.isDesktop) {
                menuTop += 20;
            } else {
                menuTop += 26;
            }

            // Opacity moves in steps of 8 and is clamped to 0..255, e.g. 250 goes up to 255 and 5
            // goes down to 0.
            GUI.renderMenuOptionProgress("Visible", menuLeft, menuTop, myCanvas.activePlayer.controlsAlpha, 0, 255, new GUIListener() {
                @Override
                public void onNext() {
                    myCanvas.activePlayer.controlsAlpha+=8;
                    if (myCanvas.activePlayer.controlsAlpha>255) {
                        myCanvas.activePlayer.controlsAlpha = 255;
                    }
                }

                @Override
                public void onPrevious() {
                    myCanvas.activePlayer.controlsAlpha-=8;
                    if (myCanvas.activePlayer.controlsAlpha<0) {
                        myCanvas.activePlayer.controlsAlpha = 0;
                    }
                }
            });

            if (Globals.isDesktop) {
                menuTop += 20;
            } else {
                menuTop += 26;
            }

            // Resets the controls using the current screen size.
            GUI.renderMenuOptionThin("Reset defaults", menuLeft, menuTop, new GUIListener() {
                @Override
                public void onSelected() {
                    myCanvas.activePlayer.resetControls(Render.width,Render.height);
                    Audio.playUISelect();
                }
            });

            GUI.setCentered(true);
            GUI.renderText("drag and drop the buttons", 0, 0, menuTop+32, Render.width, 0, 0);
            GUI.setCentered(false);
        }






        // Runs after every option for this frame has been rendered.
        GUI.handleMenuSelection();


        // DONE sits 32 pixels above the bottom edge.
        menuTop = Render.height-32;
        GUI.setCentered(true);
        GUI.renderText("[YELLOW]DONE[]", 0, 0, menuTop+1, Render.width, 0, 0);
        GUI.setCentered(false);
        menuLeft = (Render.width>>1)-32;

        // The hit box is 64 pixels wide around the centre and spans menuTop-16..menuTop+24, e.g. y
        // 752..792 on an 800-high screen. Clearing touchReleased consumes the release before the
        // settings are saved and the state switches.
        if (GameInput.touchReleased) {
            if (GameInput.touchX >= menuLeft && GameInput.touchX <= menuLeft+64) {
                if (GameInput.touchY >= menuTop - 16 && GameInput.touchY <= menuTop + 24) {
                    GameInput.touchReleased = false;
                    myCanvas.GameState = returnState;
                    myCanvas.activePlayer.saveSettings();
                    Audio.playUISelect();

                    GUI.menuSelectedItem = -1;
                }
            }

        }
    }


    /**
     * Counters for the swipe hint animation, advanced in tickTouchsetup.
     */
    public static int touchInfoFrame;
    public static int touchInfoDelay;



    /**
     * -1 means no button is held. The offsets keep the grab point relative to the button's corner
     * while it moves.
     */
    private static int buttonSelected = -1;
    private static int buttonXOffset = 0;
    private static int buttonYOffset = 0;
    /**
     * Draws the four arrow buttons at the player's chosen opacity, then restores full opacity.
     */
    public static final void handlePlatformSettings() {

        Render.setAlpha(myCanvas.activePlayer.controlsAlpha);

        // Landscape uses position slots 0..3 and portrait uses slots 4..7, so each orientation
        // keeps its own layout.
        if (!Render.isPortraitMode) {
            // landscape
            renderLeftButton(0);
            renderRightButton(1);
            renderUPButton(2);
            renderDownButton(3);
        } else {
            // portrait
            renderLeftButton(4);
            renderRightButton(5);
            renderUPButton(6);
            renderDownButton(7);
        }

        Render.setAlpha(255);

    }

    // picks up a button on touch and moves it along while the touch is held
    public static final void handleDragging(int button) {
        // The hit box is 48*scale pixels square, starting 9 pixels up and left of the stored
        // position; at scale 1.0 it is 48x48, while the drawn button is 32x32.
        int dee = (int)(48.0f * scale);
        int oX = myCanvas.activePlayer.stickX[button]-9;
        int oY = myCanvas.activePlayer.stickY[button]-9;

        // A release inside the box picks the button up and clears touchReleased, so later buttons
        // and the DONE check do not also see that release.
        if (buttonSelected == -1) {
            if (GameInput.touchReleased) {
                if (GameInput.touchX >= oX) {
                    if (GameInput.touchY >= oY) {
                        if (GameInput.touchX <= oX + dee) {
                            if (GameInput.touchY <= oY + dee) {
                                buttonSelected = button;

                                // E.g. a button at (100,200) grabbed at (110,205) gives offset
                                // (10,5); a touch later at (150,240) then moves it to (140,235).
                                buttonXOffset = (int)(GameInput.touchX-myCanvas.activePlayer.stickX[button]);
                                buttonYOffset = (int)(GameInput.touchY-myCanvas.activePlayer.stickY[button]);

                                GameInput.touchReleased = false;
                            }
                        }
                    }
                }
            }
        } else {
            if (buttonSelected == button) {
                // While no release is reported the held button follows the touch; the next release
                // drops it.
                if (!GameInput.touchReleased) {
                    myCanvas.activePlayer.stickX[button] = (int)(GameInput.touchX - buttonXOffset);
                    myCanvas.activePlayer.stickY[button] = (int)(GameInput.touchY - buttonYOffset);
                } else {
                    buttonSelected = -1;
                }
            }
        }
    }

    /**
     * The position is read before handleDragging, so a moved button is drawn at its old spot until
     * the next frame. The four render methods differ only in arrow rotation: 180 down, -90 left,
     * 90 right, 0 up.
     */
    public static final void renderDownButton(int button) {
        int oX = myCanvas.activePlayer.stickX[button];
        int oY = myCanvas.activePlayer.stickY[button];

        handleDragging(button);

        // Background square of 32*scale pixels taken from the 32x32 sprite cell at (272,0).
        Render.dest.set(  oX,  oY, (int)(32*scale)+oX, (int)(32*scale)+oY);
        Render.src.set(   272,  0,  272+32, 0+32);
        Render.drawBitmap(myCanvas.sprites[0], false);


        // The arrow is 16*scale square and inset 8*scale on each side, e.g. (8,8)-(24,24) at scale
        // 1.0. Its rotation pivot values are half its size.
        Render.dest.set(  (int)(16*scale-8*scale)+oX,  (int)(16*scale-8*scale)+oY, (int)(16*scale+8*scale)+oX, (int)(16*scale+8*scale)+oY);
        Render.src.set(   272+32,  16,  272+16+32, 16+16);
        Render.drawBitmapRotated(myCanvas.sprites[0],Render.src, Render.dest, 180, (int)(8*scale),(int)(8*scale), false);
    }

    /**
     * Same as renderDownButton, with the arrow rotated -90.
     */
    public static final void renderLeftButton(int button) {
        int oX = myCanvas.activePlayer.stickX[button];
        int oY = myCanvas.activePlayer.stickY[button];

        handleDragging(button);

        Render.dest.set(  oX,  oY, (int)(32*scale)+oX, (int)(32*scale)+oY);
        Render.src.set(   272,  0,  272+32, 0+32);
        Render.drawBitmap(myCanvas.sprites[0], false);


        Render.dest.set(  (int)(16*scale-8*scale)+oX,  (int)(16*scale-8*scale)+oY, (int)(16*scale+8*scale)+oX, (int)(16*scale+8*scale)+oY);
        Render.src.set(   272+32,  16,  272+16+32, 16+16);
        Render.drawBitmapRotated(myCanvas.sprites[0],Render.src, Render.dest, -90, (int)(8*scale),(int)(8*scale), false);
    }

    /**
     * Same as renderDownButton, with the arrow rotated 90.
     */
    public static final void renderRightButton(int button) {
        int oX = myCanvas.activePlayer.stickX[button];
        int oY = myCanvas.activePlayer.stickY[button];

        handleDragging(button);

        Render.dest.set(  oX,  oY, (int)(32*scale)+oX, (int)(32*scale)+oY);
        Render.src.set(   272,  0,  272+32, 0+32);
        Render.drawBitmap(myCanvas.sprites[0], false);


        Render.dest.set(  (int)(16*scale-8*scale)+oX,  (int)(16*scale-8*scale)+oY, (int)(16*scale+8*scale)+oX, (int)(16*scale+8*scale)+oY);
        Render.src.set(   272+32,  16,  272+16+32, 16+16);
        Render.drawBitmapRotated(myCanvas.sprites[0],Render.src, Render.dest, 90, (int)(8*scale),(int)(8*scale), false);
    }

    /**
     * Same as renderDownButton, with the arrow left unrotated.
     */
    public static final void renderUPButton(int button) {
        int oX = myCanvas.activePlayer.stickX[button];
        int oY = myCanvas.activePlayer.stickY[button];

        handleDragging(button);

        Render.dest.set(  oX,  oY, (int)(32*scale)+oX, (int)(32*scale)+oY);
        Render.src.set(   272,  0,  272+32, 0+32);
        Render.drawBitmap(myCanvas.sprites[0], false);


        Render.dest.set(  (int)(16*scale-8*scale)+oX,  (int)(16*scale-8*scale)+oY, (int)(16*scale+8*scale)+oX, (int)(16*scale+8*scale)+oY);
        Render.src.set(   272+32,  16,  272+16+32, 16+16);
        Render.drawBitmapRotated(myCanvas.sprites[0],Render.src, Render.dest, 0, (int)(8*scale),(int)(8*scale), false);
    }
}
