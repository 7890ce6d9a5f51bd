/*
 * Holds shared UI state and draws the title screen frame: tiled strips along the top and bottom
 * edges, a scaled logo with a right-aligned version label under it, and a dimmed footer. menuAlpha
 * is the alpha the setup menus apply before they draw.
 */
package com.galsaria.snakecore.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.galsaria.snakecore.myCanvas;
import com.galsaria.utils.GUI;
import com.galsaria.utils.Render;

public class uicore {

    static public Texture uilogo;
    static public int menuAlpha;


    static public final void init(String s) {
        uilogo = new Texture(Gdx.files.internal(s));
    }

    static public final void renderLogo() {
        int x, i;

        // drawing top and bottom borders
        x = 0;
        // One 32-pixel tile per step across the width, with the top and bottom strips taken from
        // adjacent cells of sprite sheet 0.
        for (i = 0; i < Render.width; i += 32) {
            Render.dest.set(x, 0, (x + 32), 32);
            Render.src.set(672, 0, 704, 32);
            Render.drawBitmap(myCanvas.sprites[0], false);

            Render.dest.set(x, Render.height - 32, (x + 32), Render.height);
            Render.src.set(672 + 32, 0, 736, 32);
            Render.drawBitmap(myCanvas.sprites[0], false);

            x += 32;
        }

        // Centers the 238-pixel logo; a width of 320 gives x=41.
        x = (Render.width >> 1) - (238 >> 1);
        Render.setAlpha(255);
        Render.dest.set(x, 48, x + 238, 96);
        Render.src.set(0, 208, 238, 256);
        Render.drawBitmapScaled(GUI.guiImage, Render.src, Render.dest, 1.3f, false);

        String vers = "v1.5.1";
        GUI.renderText(vers, 0, (x + 238) - GUI.calculateWidth(vers, 0), 100, 238, 1, 0);

        Render.setAlpha(148);
        GUI.renderText("community:\nhttp://community.example ", 0, 8, Render.height - 26, Render.width, 1, 0);
        Render.setAlpha(255);

    }

}
