/*
 * Draws a full-screen tile fade: the screen is split into 16-pixel tiles, and each tile holds a
 * frame number from 0 to 11 that picks a 16×16 cell from row y=480 of myCanvas.sprites[0].
 * initFadeOut or initFadeIn sets the direction and listener, then calls setupFader to size the
 * grid and fill the frames. Each updateFade call steps every revealed tile one frame toward the
 * target and notifies the listener once the completion check passes. renderFader draws the grid.
 * All state is static, so only one fade can run at a time.
 */
package com.galsaria.utils;

import com.galsaria.snakecore.Globals;
import com.galsaria.snakecore.myCanvas;

public class Fader {
    /**
     * Highest frame number and the target of a fade out; 0 is the target of a fade in.
     */
    private final static int maxFaderImage = 11;
    public static int tileWidth;
    public static int tileHeight;
    public static int[] faderGridOffset;
    /**
     * Random permutation of tile indices; updateFade steps only the tiles in the first
     * faderGridIdx+1 entries.
     */
    public static int[] faderGridOrder;
    public static int faderGridIdx;
    public static int faderLastGridIDX;
    public static boolean inActiveFade = false;
    public static boolean fadeOut = false;  // true = fade out
    private static FaderListener myFadeListener;
    static int fadeAlphaTarget = 0;  // target alpha to fade
    static int fadeAlpha;
    static boolean fadeSlow = false;
    public static boolean fadeToWhite = false;

    public final static void init() {
        inActiveFade = false;
        faderGridIdx = -1;
    }

    public final static boolean inFade() {
        return (inActiveFade);
    }

    public final static void initFadeOut(FaderListener _l) {
        fadeAlphaTarget = 255;
        fadeAlpha = 0;
        myFadeListener = _l;
        fadeSlow = false;
        fadeToWhite = false;
        inActiveFade = true;
        fadeOut = true;
        setupFader();
    }

    public final static void initFadeIn(FaderListener _l) {
        fadeAlphaTarget = 0;
        fadeAlpha = 255;
        myFadeListener = _l;
        inActiveFade = true;
        fadeOut = false;
        setupFader();
    }


    public final static void setFadeOff() {
        inActiveFade = false;
        fadeAlpha = 0;
        fadeAlphaTarget = 0;
    }

    public final void updateFade() {
        if (!inActiveFade)
            return;

        if (fadeOut) {

            for (int i = 0; i < faderGridIdx + 1; i++) {
                if (faderGridOffset[faderGridOrder[i]] < maxFaderImage)
                    faderGridOffset[faderGridOrder[i]]++;
            }
        } else {

            for (int i = 0; i < faderGridIdx + 1; i++) {
                if (faderGridOffset[faderGridOrder[i]] > 0)
                    faderGridOffset[faderGridOrder[i]]--;
            }
        }

        // Reveals up to nine more tiles per call and stops at the last index. After setupFader the
        // index already sits at the end, so every tile steps from the first call, and a fade
        // completes on the eleventh call (for a fade out, frames 0 to 11).
        if (faderGridIdx < faderGridOffset.length - 1) {
            for (int ii = 8; ii >= 0; ii--) {
                if (faderGridIdx < faderGridOffset.length - 1) {
                    faderGridIdx++;
                }
            }
        }

        boolean _ready = true;
        for (int i = 0; i < faderGridOffset.length - 1; i++) {
            if (faderGridOffset[i] > 0 && !fadeOut || (faderGridOffset[i] < maxFaderImage && fadeOut)) {
                _ready = false;
            }
        }

        if (_ready) {
            // inActiveFade is cleared before onDone runs, so a fade that onDone starts stays
            // active.
            inActiveFade = false;
            if (myFadeListener != null)
                myFadeListener.onDone();
        }
    }

    public final void renderFader() {
        if (!inActiveFade) {
            return;
        }
        Render.setAlpha(255);
        for (int x = 0; x < tileWidth; x++) {
            for (int y = 0; y < tileHeight; y++) {
                Render.dest.set(x << 4, y << 4, (x << 4) + 16, (y << 4) + 16);
                // The frame picks the source column: frame 3 reads x 48 to 64 of the 480 to 496
                // strip. The grid is row-major, with index x + y*tileWidth.
                Render.src.set(faderGridOffset[x + (y * tileWidth)] * 16, 480, (faderGridOffset[x + (y * tileWidth)] * 16) + 16, 480 + 16);
                Render.drawBitmap(myCanvas.sprites[0], false);
            }
        }
    }

    public final static void setupFader() {
        // The +1 covers a partial tile at the edge, so a 320×240 screen gives 21×16 = 336 tiles.
        tileWidth = (Render.width >> 4) + 1;
        tileHeight = (Render.height >> 4) + 1;
        faderGridOffset = new int[(tileWidth) * (tileHeight)];
        faderGridOrder = new int[faderGridOffset.length];
        for (int i = 0; i < faderGridOrder.length; i++) {
            faderGridOrder[i] = -1;
        }
        // A fade out starts every tile at frame 0 and a fade in starts them at 11, so updateFade
        // moves them in opposite directions.
        if (fadeOut) {
            for (int i = 0; i < faderGridOffset.length; i++) {
                faderGridOffset[i] = 0;
            }
        } else {
            for (int i = 0; i < faderGridOffset.length; i++) {
                faderGridOffset[i] = maxFaderImage;
            }
        }

        // build a random order in which the tiles are faded, without duplicates
        for (int i = 0; i < faderGridOffset.length; i++) {
            boolean match = true;
            int _newVal = -1;
            while (match) {
                // Rejection sampling: the value is redrawn until it is not among the first i
                // entries, so each draw costs more as the grid fills.
                _newVal = Globals.getRandomForcedUnseeded(faderGridOffset.length);
                match = false;
                for (int a = 0; a < i; a++) {
                    if (faderGridOrder[a] == _newVal) {
                        match = true;
                    }
                }
            }
            faderGridOrder[i] = _newVal;
            faderLastGridIDX = _newVal;
        }

        faderGridIdx = faderGridOrder.length - 1;

    }


}
