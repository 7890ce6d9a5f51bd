/*
 * Draws menus, dialogs, buttons and text for a libGDX game in an immediate-mode style: each widget
 * method reads the pointer, touch, keyboard and gamepad state held in GameInput, draws sprites
 * from one sheet through Render, and reports activations through GUIListener callbacks, all in one
 * call. initGui must run first and at least one loadFont call must follow, because the text and
 * button methods index fonts and use the shared GlyphLayout that initGui creates. Menu focus lives
 * in two static counters: each option compares its own index, menuSelectedItem2, with the focused
 * index menuSelectedItem and then advances menuSelectedItem2, and handleMenuSelection closes the
 * list by moving focus with the directional inputs. Dialog and hover buttons share the separate
 * buttonHover slot. Widgets lock or clear the input that triggered them before calling back.
 */
package com.galsaria.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.Align;
import com.galsaria.controller.GameInput;
import com.galsaria.snakecore.Globals;

import java.util.regex.Pattern;

public class GUI {
    public static int avatarID;
    /**
     * Font slots filled by loadFont in load order starting at 0; the measuring and drawing methods
     * redirect any fontID above the highest loaded slot to slot 0.
     */
    public static BitmapFont[] fonts;
    /**
     * When true, renderText and slowTick lay text out centered within maxWidth; it stays in effect
     * until setCentered changes it or initGui resets it to false.
     */
    public static boolean globalCentered;
    /**
     * Wrap flag that only renderText hands to GlyphLayout; slowTick always wraps and
     * calculateWidth never does.
     */
    public static boolean globalWrap;
    /**
     * Sprite sheet holding every bar, button, key cap and icon drawn here; renderText also binds
     * it as the batch texture before drawing glyphs.
     */
    public static Texture guiImage;
    public static int lastLineCount;
    public static int lastLineWidth;
    /**
     * Label appended after a colon by renderMenuOptionSelector; callers set it before that call to
     * show the current choice.
     */
    public static String menuSelectionTitle;
    /**
     * Focused dialog or hover button: -1 none, 0 left, 1 middle, 2 right. renderDialog and
     * renderHoverButton both read and write the value 1 here.
     */
    public static int buttonHover = -1;
    /**
     * Index of the focused menu option, or -1 for none, which pointer input sets when the cursor
     * leaves the focused option.
     */
    public static int menuSelectedItem;
    /**
     * Running index of the option being drawn; the option methods compare it with menuSelectedItem
     * and then advance it. It must be zero before the first option of a list each frame for the
     * indices to line up, and handleMenuSelection then turns it into the last index.
     */
    public static int menuSelectedItem2;
    public static int fontScale = 1;
    public static boolean rightAlign;
    /**
     * Sentinel x value: passing -999 as x to renderText or slowTick centers the text on the screen
     * and also switches the layout alignment to centered.
     */
    public static int textCenter = -999;
    private static int fontLoadedCount;
    private static int fontWidth;
    private static int fontWidthSprite;
    private static int fontYOffset;
    /**
     * Font slot used by the latest renderText or slowTick call, after the fallback to slot 0.
     */
    private static int lastFontID;
    private static int lastWidthCalculated;
    /**
     * One GlyphLayout reused by every measure and draw call; getLastTextWidth, getLastTextHeight
     * and the icon placement in renderText and renderButton read whatever the previous setText
     * left in it.
     */
    private static GlyphLayout layout;

    /**
     * Must run before any other method: it creates the shared layout and the font array and loads
     * the sheet from an internal asset path with mipmaps enabled (the true argument). Calling it
     * again replaces the font array with empty slots, so fonts must be loaded again afterwards.
     */
    public static final void initGui(String n) {
        globalCentered = false;
        globalWrap = true;
        rightAlign = false;
        guiImage = new Texture(Gdx.files.internal(n), true);
        avatarID = 0;
        layout = new GlyphLayout();
        fonts = new BitmapFont[8];
        // -1 marks no font loaded; loadFont pre-increments, so the first font goes into slot 0.
        fontLoadedCount = -1;

    }

    /**
     * Bakes a TrueType file into a bitmap font at one size and color and stores it in the next
     * free slot. flip makes the glyphs suit a y-down coordinate system, and Nearest filtering
     * keeps glyph pixels crisp when scaled.
     */
    public static final void loadFont(String TTFFileName, Color col, int fontSize, boolean border, boolean shadow, int shadowOffset) {
        if (fontLoadedCount==8) return;

        FreeTypeFontGenerator font = new FreeTypeFontGenerator(Gdx.files.internal(TTFFileName));
        FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();
        param.size = fontSize;
        param.color = col;
        param.flip=true;
        param.genMipMaps = false;
        param.kerning = false;
        param.spaceY = 0;
        param.spaceX = 0;
        param.minFilter = Texture.TextureFilter.Nearest;
        param.magFilter = Texture.TextureFilter.Nearest;

        // The shadow is black and moved by the same amount on both axes.
        if (shadow) {
            param.shadowColor = Color.BLACK;
            param.shadowOffsetX = shadowOffset;
            param.shadowOffsetY = shadowOffset;
        }

        // Adds a one-pixel black outline around each glyph.
        if (border) {
            param.borderColor = Color.BLACK;
            param.borderWidth = 1f;
        }

        // The slot is claimed only after the parameters are complete, so the count always equals
        // the index of the newest font.
        fontLoadedCount++;
        fonts[fontLoadedCount] = font.generateFont(param);
        // The generator is only needed to bake glyphs; the generated BitmapFont keeps its own
        // pages, so the generator is disposed immediately.
        font.dispose();
        // Markup lets strings carry color tags such as [BLACK] and the closing [], which the menu
        // methods wrap around focused labels.
        fonts[fontLoadedCount].getData().markupEnabled = true;

    }

    /**
     * Draws the filled part of a slider: 86 pixels stand for the whole range, so with range 0 to
     * 10 and value 5 the bar is 8.6 * 5 = 43 pixels wide. It starts 80 pixels right of x and 7
     * above y, and is 9 pixels tall.
     */
    private static final void renderBar(int x, int y, int value, int minValue, int maxValue) {
        float barwidth = (float) 86 / (float) (maxValue - minValue);
        barwidth *= (value - minValue);

        // The bar is gray unless the option being drawn has focus, in which case it turns black so
        // it shows on the highlight strip.
        if (menuSelectedItem!=menuSelectedItem2) Render.setARGB(0xff, 96, 96, 96);
        else Render.setARGB(0xff, 0, 0, 0);

        Render.fillRect(x + 80, y - 7, (int)barwidth, 9);

    }

    /**
     * Moves y down by half the height of the last laid-out text plus the font's ascent minus 3, so
     * a key label sits on the line of the text drawn before it; this relies on layout still
     * holding that text.
     */
    public static final int renderButton(int x, int y, int gameControl, boolean handleScaling, int fontID, boolean light) {
        return renderButton(x, y + ((int) (layout.height / 2) + (int) fonts[fontID].getData().ascent - 3), gameControl, handleScaling, light);
    }

    /**
     * Draws the name of the key currently bound to gameControl in font 0. It prints an error and
     * returns -1 if initGui has not run. light prefixes [BLACK] so the label stays readable on a
     * focused bar.
     */
    public static final int renderButton(int x, int y, int gameControl, boolean handleScaling, boolean light) {
        if (guiImage == null) {
            Globals.debug("[ERROR]GUI: Image not initialised, make sure to call GUI.initGui()");
            return -1;
        }

        // Returns the horizontal space in pixels that the key label takes. Escape, TAB and
        // SPACE give 19, the F-key and NUM branches give 21, and all others give 11.
        if (GameInput.keyboardConfig[gameControl]==Input.Keys.ESCAPE || GameInput.keyboardConfig[gameControl]==Input.Keys.TAB || GameInput.keyboardConfig[gameControl]== Input.Keys.SPACE) {
            if (light) renderText("[BLACK]" + Input.Keys.toString(GameInput.keyboardConfig[gameControl]), 0, x, y, 64, 0);
            else renderText("" + Input.Keys.toString(GameInput.keyboardConfig[gameControl]), 0, x, y, 64, 0);
            return 19;
        } else if (Input.Keys.toString(GameInput.keyboardConfig[gameControl]).toLowerCase().contains("numpad")) {
            // Subtracting 144 from the keycode gives the number shown, e.g. a keycode of 151
            // becomes NUM-7.
            int nr = GameInput.keyboardConfig[gameControl] - 144;
            if (light) renderText("[BLACK]NUM-" + (nr), 0, x, y, 64, 0);
            else renderText("NUM-" + (nr), 0, x, y, 64, 0);
            return 21;
        } else if (GameInput.keyboardConfig[gameControl]==Input.Keys.ENTER) {
            if (light) renderText("[BLACK]" + Input.Keys.toString(GameInput.keyboardConfig[gameControl]), 0, x, y, 64, 0);
            else renderText("" + Input.Keys.toString(GameInput.keyboardConfig[gameControl]), 0, x, y, 64, 0);
            return 11;
        } else if (GameInput.keyboardConfig[gameControl]==Input.Keys.UP) {
            if (light) renderText("[BLACK]" + Input.Keys.toString(GameInput.keyboardConfig[gameControl]), 0, x, y, 64, 0);
            else renderText("" + Input.Keys.toString(GameInput.keyboardConfig[gameControl]), 0, x, y, 64, 0);
            return 11;
        } else if (GameInput.keyboardConfig[gameControl]==Input.Keys.LEFT) {
            if (light) renderText("[BLACK]" + Input.Keys.toString(GameInput.keyboardConfig[gameControl]), 0, x, y, 64, 0);
            else renderText("" + Input.Keys.toString(GameInput.keyboardConfig[gameControl]), 0, x, y, 64, 0);
            return 11;
        } else if (GameInput.keyboardConfig[gameControl]==Input.Keys.RIGHT) {
            if (light) renderText("[BLACK]" + Input.Keys.toString(GameInput.keyboardConfig[gameControl]), 0, x, y, 64, 0);
            else renderText("" + Input.Keys.toString(GameInput.keyboardConfig[gameControl]), 0, x, y, 64, 0);
            return 11;
        } else if (GameInput.keyboardConfig[gameControl]==Input.Keys.DOWN) {
            if (light) renderText("[BLACK]" + Input.Keys.toString(GameInput.keyboardConfig[gameControl]), 0, x, y, 64, 0);
            else renderText("" + Input.Keys.toString(GameInput.keyboardConfig[gameControl]), 0, x, y, 64, 0);
            return 11;
        } else if (GameInput.keyboardConfig[gameControl] >= Input.Keys.F1 && GameInput.keyboardConfig[gameControl] <= Input.Keys.F12) {
            // With handleScaling set, a key-cap backdrop 19 by 9 pixels is drawn from the sheet
            // first, one pixel above y, and the F label goes over it.
            if (handleScaling) {
                Render.dest.set(x, y - 1, x + 19, y + 8);
                Render.src.set(0xa0, 0x17, 0xb3, 0x20);
                Render.drawBitmap(guiImage, false);
            }
            // Keycodes F1 to F12 are numbered from F1, so F3 gives 2 + 1, shown as F3.
            int fncNR = (GameInput.keyboardConfig[gameControl] - Input.Keys.F1) + 1;

            if (light) renderText("[BLACK]F" + fncNR, 0, x, y, 64, 0);
            else renderText("F" + fncNR, 0, x, y, 64, 0);
            return 21;
        } else {
            // Any other key is shown by its libGDX key name.
            if (light) renderText("[BLACK]" + Input.Keys.toString(GameInput.keyboardConfig[gameControl]), 0, x, y, 64, 0);
            else renderText("" + Input.Keys.toString(GameInput.keyboardConfig[gameControl]), 0, x, y, 64, 0);
            return 11;
        }
    }

    /**
     * Sets the private glyph metrics for a scale index. fontYOffset is the scale times 8 (the
     * shift by 3), so scale 2 gives 16, but scale 3 forces 32 and scale 7 forces 56. Scale 1, and
     * any value without its own branch, uses width 4 and sprite width 6.
     */
    public static final void calculateFont(int fontScale) {
        fontYOffset = (fontScale << 3);

        if (fontScale == 3) {
            fontYOffset = 32;
            fontWidth = 7;
            fontWidthSprite = 7;
        } else if (fontScale == 2) {
            fontWidth = 6;
            fontWidthSprite = 6;
        } else if (fontScale == 4) {
            fontWidth = 7;
            fontWidthSprite = 7;
        } else if (fontScale == 5) {
            fontWidth = 5;
            fontWidthSprite = 6;
        } else if (fontScale == 6) {
            fontWidth = 5;
            fontWidthSprite = 6;
        } else if (fontScale == 7) {
            fontWidth = 10;
            fontWidthSprite = 12;
            fontYOffset = 56;
        } else {
            fontWidth = 4;
            fontWidthSprite = 6;
        }
    }


    public static final void fetchPossibleLength(String str, int maxDistance) {

    }

    /**
     * Measures str on one line, without wrapping and left-aligned, in the given font; the result
     * is truncated to whole pixels. Markup tags are parsed rather than measured, so "[BLACK]OK"
     * measures the same as "OK". The measurement replaces the shared layout contents.
     */
    public static final int calculateWidth(String str, int fontID) {
        if (fontID > fontLoadedCount) {
            fontID = 0;
        }

        // GlyphLayout(BitmapFont font, CharSequence str, int start, int end, Color color, float targetWidth, int halign, boolean wrap, String truncate)
        layout.setText(fonts[fontID], str, 0, str.length(), Color.WHITE, 2800, Align.left, false, "");

        return (int) layout.width;
    }

    /**
     * Measures str wrapped at maxWidth, so text that needs three lines returns about three line
     * heights. Like calculateWidth, it overwrites the shared layout and falls back to font 0 for
     * unloaded IDs.
     */
    public static final int calculateHeight(String str, int maxWidth, int fontID) {
        if (fontID > fontLoadedCount) {
            fontID = 0;
        }

        layout.setText(fonts[fontID], str, 0, str.length(), fonts[fontID].getColor(), maxWidth, Align.left, true, null);

        return (int) layout.height;
    }

    /**
     * Returns the height from whichever call last filled the shared layout, which is not
     * necessarily the last text drawn, since the measuring calls overwrite it too.
     */
    public static final int getLastTextHeight() {
        return (int) layout.height;
    }

    /**
     * Same as getLastTextHeight but for width; after a '~' string in renderText it holds only the
     * final segment.
     */
    public static final int getLastTextWidth() {
        return (int) layout.width;
    }

    /**
     * The flag persists across frames, so callers that enable centering for one block of text must
     * turn it off again.
     */
    public static final void setCentered(boolean centered) {
        globalCentered = centered;
    }

    public static final void setWrap(boolean enabled) {
        globalWrap = enabled;
    }

    /**
     * Right alignment overrides both centering options in renderText and slowTick, even when x is
     * textCenter.
     */
    public static final void setRightAligned(boolean alignRight) {
        rightAlign = alignRight;
    }

    /**
     * Draws str at x,y in the given font, wrapped at maxWidth or not according to globalWrap. It
     * makes sure guiImage is the bound batch texture and ends the batch when done, so each call
     * flushes its own glyphs.
     */
    public static final void renderText(String str, int start, int x, int y, int maxWidth, int fontID) {
        // An x equal to textCenter also centers the glyphs inside the layout width, on top of the
        // screen-centered x computed below.
        int alignment = (x == textCenter || globalCentered)?Align.center:Align.topLeft;

        if (rightAlign) alignment = Align.right;

        // Unloaded font IDs fall back to slot 0, so at least one font must be loaded before any
        // text is drawn.
        if (fontID > fontLoadedCount) {
            fontID = 0;
        }

        lastFontID = fontID;

        // Glyphs go through the same batch as the sheet sprites, so the batch is restarted only
        // when another texture is bound.
        if (Render.globalTexture != guiImage) {
            Render.endBatch();
            Render.startBatch(guiImage);
        }

        // Half the screen width minus half the text width: a 320-pixel screen and 60-pixel text
        // give x = 160 - 30 = 130.
        if (x == textCenter) {
            // center text on screen
            x = (Render.width >> 1) - (calculateWidth(str, fontID) >> 1);
        }

        // a '~' followed by a code character inserts a button icon
        if (str.indexOf("~") >= 0) {
            int drawX = x;
            // Splitting makes the first segment plain text and every later segment start with its
            // code character. For "~4 to continue" the segments are "" and "4 to continue", so the
            // empty segment is drawn, then the '4' icon, then " to continue". Each '~' must be
            // followed directly by a code character, because charAt(0) reads it.
            String[] segments = str.split("~");

            for (int s = 0; s < segments.length; s++) {
                // The icon is placed using the layout height of the previous segment plus ascent
                // minus 3, and its returned width advances drawX before the segment text;
                // renderButtonInfo returns 0 for codes it does not know.
                drawX += (s > 0) ? renderButtonInfo(drawX, y + (int) (layout.height / 2) + (int) fonts[fontID].getData().ascent - 3, segments[s].charAt(0), false) : 0;

                // Removes the code character so it is not printed.
                if (s > 0) segments[s] = segments[s].substring(1);

                // Opacity follows Render.globalAlpha, so 120 gives 120 / 255, about 0.47, and a
                // caller's setAlpha dims the text along with sprites.
                fonts[fontID].setColor(1, 1, 1, (Render.globalAlpha / 255f));
                layout.setText(fonts[fontID], segments[s], 0, segments[s].length(), fonts[fontID].getColor(), maxWidth, alignment, globalWrap, null);
                Render.setAlpha(Render.globalAlpha);
                fonts[fontID].draw(Render.batch, layout, drawX, y);
                // Segments are placed left to right by their measured width, so a segment that
                // wraps still moves drawX only by its layout width.
                drawX += layout.width;
            }
        } else {
            fonts[fontID].setColor(1, 1, 1, (Render.globalAlpha / 255f));
            layout.setText(fonts[fontID], str, start, str.length(), fonts[fontID].getColor(), maxWidth, alignment, globalWrap, null);
            Render.setAlpha(Render.globalAlpha);
            fonts[fontID].draw(Render.batch, layout, x, y);
        }

        Render.endBatch();
    }

    public static final void renderText(String str, int start, int x, int y, int maxWidth, int alignment, int fontID) {
        // alignment is not used
        renderText(str, start, x, y, maxWidth, fontID);
    }

    /**
     * Draws only the first section characters of str, for text revealed a little more each frame:
     * "Hello world" with section 5 shows "Hello". Centering uses the full string's width, so the
     * revealed part stays where the finished text will be. Wrapping is always on here, and section
     * must lie between 0 and the string length.
     */
    public static final void slowTick(String str, int section, int x, int y, int maxWidth, int fontID) {
        int alignment = (x == textCenter || globalCentered)?Align.center:Align.topLeft;

        if (rightAlign) alignment = Align.right;

        if (fontID > fontLoadedCount) {
            fontID = 0;
        }

        lastFontID = fontID;

        if (Render.globalTexture != guiImage) {
            Render.endBatch();
            Render.startBatch(guiImage);
        }

        if (x == textCenter) {
            // center text on screen
            x = (Render.width >> 1) - (calculateWidth(str, fontID) >> 1);
        }

        fonts[fontID].setColor(1, 1, 1, (Render.globalAlpha / 255f));
        layout.setText(fonts[fontID], str, 0, section, fonts[fontID].getColor(), maxWidth, alignment, true, null);
        Render.setAlpha(Render.globalAlpha);
        fonts[fontID].draw(Render.batch, layout, x, y);

        Render.endBatch();
    }

    /**
     * The parameter y is used as the horizontal position and offset as the vertical one. When
     * title is true, it draws the 188 by 12 highlight strip from 8 pixels left of that point and 3
     * pixels above it. Either way, alpha is reset to fully opaque.
     */
    public static final void renderMenuBar(int y, int offset, int tileTo, boolean title) {
        // bar

        if (title) {
            Render.dest.set(y - 8, offset - 3, y - 8 + 188, offset + 12 - 3);
            Render.src.set(0, 176, 188, 188);
            Render.drawBitmap(guiImage, false);
        }

        Render.setAlpha(0xff);
    }

    /**
     * One full-width menu entry: draws the highlight strip and label, moves focus by mouse or
     * touch, and calls whenSelected.onSelected when the focused entry is activated.
     */
    public static final void renderMenuOptionThin(String opt, int x, int y, GUIListener whenSelected) {
        // A touch released inside the 190-wide row moves focus here but leaves touchReleased set,
        // so the activation check further down fires in the same frame.
        if (GameInput.touchReleased && GameInput.touchX>=x && GameInput.touchX<=(x + 190) && GameInput.touchY>=(y-4) && GameInput.touchY<=(y + 14)) {
            if (menuSelectedItem != menuSelectedItem2) {
                menuSelectedItem = menuSelectedItem2;
            }

        }

        // Hovering takes focus; moving the mouse off the focused entry clears focus to -1, while
        // leaving some other entry leaves focus alone.
        if ((GameInput.cursorX>=x && GameInput.cursorX<=(x + 190) && GameInput.cursorY>=(y-1) && GameInput.cursorY<=(y + 10))) {
            menuSelectedItem = menuSelectedItem2;
        } else if (GameInput.isMouse && menuSelectedItem==menuSelectedItem2) {
            menuSelectedItem = -1;
        }

        renderMenuBar(x, y, 112, menuSelectedItem == menuSelectedItem2);

        // Focused labels are wrapped in [BLACK]...[] so they read dark on the strip; the trailing
        // [] pops the color for later text.
        if (menuSelectedItem != menuSelectedItem2) renderText(opt, 0, x, y, Render.width, 0);
        else renderText("[BLACK]" + opt + "[]", 0, x, y, Render.width, 0);

        Render.setAlpha(0xff);

        // Gamepad A, a touch release, a left click, the action key or Enter each trigger the
        // focused entry; the locked flags keep a held key from firing again.
        if (menuSelectedItem == menuSelectedItem2
                && ((GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA] && !GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA])
                || (GameInput.isTouchscreen && GameInput.touchReleased)
                || (GameInput.mbLeft && !GameInput.mbLeftLocked)
                || (GameInput.keyboardPressed[GameInput.kbAction] && !GameInput.keyboardLocked[GameInput.kbAction])
                || (Gdx.input.isKeyJustPressed(Input.Keys.ENTER))
        )
        ) {
            // The consumed input is cleared or locked before the callback, so the next widget
            // drawn this frame, or this one next frame, does not react to the same press.
            GameInput.touchReleased = false;

            if (GameInput.mbLeft) {
                GameInput.mbLeftLocked = true;
            }

            if (GameInput.keyboardPressed[GameInput.kbAction]) {
                GameInput.keyboardLocked[GameInput.kbAction] = true;
            } else if (GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA]) {
                GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA] = true;
            }

            Audio.playUISelect();
            // Focus returns to the first entry, so a menu opened by the callback starts at its top
            // item.
            menuSelectedItem = 0;

            whenSelected.onSelected();
        }
        // Advances the index for the next option drawn this frame.
        menuSelectedItem2++;
    }


    /**
     * Slider option: draws "< opt", a ">" at x + 170 and a bar for value between minValue and
     * maxValue, and asks valueChange to step the value down or up. It never changes value itself;
     * the caller applies the step and passes the new value on the next frame.
     */
    public static final void renderMenuOptionProgress(String opt, int x, int y, int value, int minValue, int maxValue, GUIListener valueChange) {
        boolean increase = false;
        boolean decrease = false;

        if (GameInput.touchReleased
                && GameInput.touchX >= (x - 8) && GameInput.touchX <= (x + 190)
                && GameInput.touchY >= (y - 8) && GameInput.touchY <= (y + 26)) {

            // Unlike renderMenuOptionThin, this consumes the touch at once, because the step
            // direction is decided here from where it landed.
            GameInput.touchReleased = false;

            if (menuSelectedItem != menuSelectedItem2) {
                menuSelectedItem = menuSelectedItem2;
            }

            // The left zone from x - 8 to x + 80 steps down and x + 90 to x + 190 steps up; a
            // touch in the gap from x + 81 to x + 89 only moves focus.
            decrease = (GameInput.touchX >= (x - 8) && GameInput.touchX <= (x + 80));
            increase = (GameInput.touchX >= (x + 90) && GameInput.touchX <= (x + 190));
        }

        if (GameInput.isMouse && GameInput.cursorX>=x && GameInput.cursorX<=(x + 190) && GameInput.cursorY>=(y-1) && GameInput.cursorY<=(y + 10)) {
            menuSelectedItem = menuSelectedItem2;
            // With the mouse, a click in x to x + 20 steps down and one in x + 98 to x + 120 steps
            // up; each locks the left button, so holding it steps only once.
            if (GameInput.cursorX>=x && GameInput.cursorX<=(x + 20) && GameInput.mbLeft && !GameInput.mbLeftLocked) {
                GameInput.mbLeftLocked = true;
                decrease = true;
            }

            if (GameInput.cursorX>=(x + 98) && GameInput.cursorX<=(x + 120) && GameInput.mbLeft && !GameInput.mbLeftLocked) {
                GameInput.mbLeftLocked = true;
                increase = true;
            }
        } else if (GameInput.isMouse) {
            menuSelectedItem = -1;
        }

        renderMenuBar(x, y, 112, menuSelectedItem == menuSelectedItem2);
        Render.setAlpha(0xff);
        // After renderBar's offsets, the bar starts at x + 82, one pixel above y.
        renderBar(x + 2, y + 6, value, minValue, maxValue);

        String leftarrow = "< " + opt;

        if (menuSelectedItem == menuSelectedItem2) {
            renderText("[BLACK]" + leftarrow + "[]", 0, x, y, Render.width, 0);
            renderText("[BLACK]>[]", 0, x + 170, y, Render.width, 0);
        } else {
            renderText(leftarrow, 0, x, y, Render.width, 0);
            renderText(">", 0, x + 170, y, Render.width, 0);
        }

        Render.setAlpha(0xff);

        // Directional input only counts for the focused slider.
        if (menuSelectedItem == menuSelectedItem2) {
            if (GameInput.anyLeftPressed(true, true)) decrease = true;
            if (GameInput.anyRightPressed(true, true)) increase = true;

            // Steps past the ends are dropped: with minValue 0 and value 0, a left press does
            // nothing and plays no sound.
            if (decrease && value > minValue) {
                Audio.playUISelect();
                valueChange.onPrevious();
            }

            if (increase && value < maxValue) {
                Audio.playUISelect();
                valueChange.onNext();
            }
        }
        menuSelectedItem2++;
    }


    /**
     * Choice option: shows "< opt:menuSelectionTitle" and ">" and calls onPrevious or onNext with
     * no range check, so the listener decides whether the choice wraps or stops.
     */
    public static final void renderMenuOptionSelector(String opt, int x, int y, GUIListener valueChange) {
        boolean increase = false;
        boolean decrease = false;

        if (GameInput.touchReleased && GameInput.touchX >= (x - 8) && GameInput.touchX <= (x + 196) && GameInput.touchY >= (y - 8) && GameInput.touchY <= (y + 26)) {
            // are we to the left of the middle ? assume left arrow, otherwise bother with right arrow touches

            GameInput.touchReleased = false;

            if (menuSelectedItem != menuSelectedItem2) menuSelectedItem = menuSelectedItem2;
            // Touch zones: x to x + 80 steps back and x + 98 to x + 196 steps forward, while the
            // strip between them only focuses; the whole hit box runs from x - 8 to x + 196.
            decrease = (GameInput.touchX >= x && GameInput.touchX <= (x + 80));
            increase = (GameInput.touchX >= (x + 98) && GameInput.touchX <= (x + 196));
        }

        if (GameInput.isMouse && GameInput.cursorX>=x && GameInput.cursorX<=(x + 160) && GameInput.cursorY>=(y-1) && GameInput.cursorY<=(y + 10)) {
            menuSelectedItem = menuSelectedItem2;
            // Mouse clicks step back in x to x + 24 and forward in x + 98 to x + 112, inside a
            // hover area that ends at x + 160.
            if (GameInput.cursorX>=(x) && GameInput.cursorX<=(x + 24) && GameInput.mbLeft && !GameInput.mbLeftLocked) {
                GameInput.mbLeftLocked = true;
                decrease = true;
            }

            if (GameInput.cursorX>=(x + 98) && GameInput.cursorX<=(x + 112) && GameInput.mbLeft && !GameInput.mbLeftLocked) {
                GameInput.mbLeftLocked = true;
                increase = true;
            }
        } else if (GameInput.isMouse) {
            menuSelectedItem = -1;
        }

        renderMenuBar(x, y, 112, menuSelectedItem == menuSelectedItem2);
        // menuSelectionTitle must be set before this call; the label is drawn 4 pixels right of x.
        String rightarrow = "< " + opt + ":" + menuSelectionTitle;

        if (menuSelectedItem == menuSelectedItem2) {
            renderText("[BLACK]" + rightarrow + "[]", 0, x + 4, y, Render.width, 0);
            renderText("[BLACK]>[]", 0, x + 170, y, Render.width, 0);
        } else {
            renderText(rightarrow, 0, x + 4, y, Render.width, 0);
            renderText(">", 0, x + 170, y, Render.width, 0);
        }
        Render.setAlpha(0xff);

        if (menuSelectedItem == menuSelectedItem2) {

            if (GameInput.anyLeftPressed(true, true)) decrease = true;
            if (GameInput.anyRightPressed(true, true)) increase = true;

            if (decrease) valueChange.onPrevious();
            if (increase) valueChange.onNext();
        }
        menuSelectedItem2++;
    }

    /**
     * Toggle option: draws "[X] " or "[ ] " before opt according to checked, and calls
     * optionSelected.onSelected on activation; the caller flips its own flag and passes it on the
     * next frame. A null listener only skips the callback.
     */
    public static final void renderCheckboxOption(String opt, int x, int y, boolean checked, GUIListener optionSelected) {
        boolean selected = false;

        // A touch inside the row toggles it at once, without needing focus first.
        if (GameInput.touchReleased && GameInput.touchX >= (x) && GameInput.touchX <= (x + 188) && GameInput.touchY >= (y - 6) && GameInput.touchY <= (y + 18)) {
            GameInput.touchReleased = false;
            if (menuSelectedItem != menuSelectedItem2) {
                menuSelectedItem = menuSelectedItem2;
            }
            selected = true;
        }

        // With a mouse, a click on the row toggles it, and a cursor anywhere off this row sets
        // focus to -1.
        if (GameInput.isMouse) {
            if (GameInput.cursorX>=x && GameInput.cursorX<=(x + 160) && GameInput.cursorY>=y-1 && GameInput.cursorY<=(y + 10)) {
                menuSelectedItem = menuSelectedItem2;
                if (GameInput.mbLeft && !GameInput.mbLeftLocked) selected = true;
            } else {
                menuSelectedItem = -1;
            }
        }

        // button?
        if ((menuSelectedItem == menuSelectedItem2 && !GameInput.isTouchscreen)) {
            // On non-touch devices, the focused checkbox also toggles from anyButtonX.
            if (GameInput.anyButtonX(true, true)) {
                selected = true;
            }
        }

        renderMenuBar(x, y, 112, menuSelectedItem == menuSelectedItem2);
        String text = checked?"[X] ":"[ ] ";
        text += opt;

        if (menuSelectedItem == menuSelectedItem2) {
            text="[BLACK]"+text+"[]";
        }

        renderText(text, 0, x, y, Render.width, 0);

        Render.setAlpha(0xff);

        // The index is advanced before the callback runs, so the callback sees the next option's
        // index in menuSelectedItem2.
        menuSelectedItem2++;

        if (selected) {
            if (optionSelected != null) optionSelected.onSelected();
        }

    }

    /**
     * Row of the input binding screen, where the parameter y is used as the horizontal position
     * and x as the vertical one. A negative gameControlID draws the reset row, a negative
     * controllerID draws a keyboard binding with its key label 100 pixels to the right, and
     * anything else draws a gamepad binding. It does not advance menuSelectedItem2, so the caller
     * manages the index.
     */
    public static final void renderMenuOptionInputSetup(int y, int x, int gameControlID, int controllerID) {

        renderMenuBar(y, x, 75, menuSelectedItem == menuSelectedItem2);

        String col = "";

        if (menuSelectedItem == menuSelectedItem2) col = "[BLACK]";

        if (gameControlID<0) {
            renderText(col + "reset default", 0, y + 4, x, Render.width, 0);
        } else if (controllerID<0) {
            renderText(col + GameInput.keyboardConfigNames[gameControlID], 0, y + 4, x, Render.width, 0);
            renderButton(y + 100, x, gameControlID, false, 0, menuSelectedItem == menuSelectedItem2);
        } else {
            renderText(col + GameInput.gamepadConfigNames[controllerID][gameControlID], 0, y + 4, x, Render.width, 0);

            // The mapping's display name is used when the bound index lies inside the mapping;
            // otherwise the raw number is drawn, e.g. index 12 with 10 names prints "12".
            if (GameInput.gamepads[controllerID].mapping.visualKeyMapping != null && GameInput.gamepadConfig[controllerID][gameControlID] < GameInput.gamepads[controllerID].mapping.visualKeyMapping.length) {
                renderText(col + GameInput.gamepads[controllerID].mapping.visualKeyMapping[GameInput.gamepadConfig[controllerID][gameControlID]], 0, y + 100, x, 32, 0);
            } else {
                renderText(col + GameInput.gamepadConfig[controllerID][gameControlID], 0, y + 100, x, 96, 0);
            }

        }

        Render.setAlpha(0xff);
    }

    /**
     * Static menu label with no input handling: selected draws the strip, otherwise alpha 120 dims
     * the text. It leaves the option index alone.
     */
    public static final void renderMenuOptionShort(String opt, int x, int y, boolean selected) {

        if (selected) renderMenuBar(x, y, 75, true);
        else {
            Render.setAlpha(120);
        }

        renderText(opt, 0, x + 4, y, Render.width, 0);
        Render.setAlpha(0xff);

    }

    /**
     * Boxed button 78 by 16 pixels: takes focus from the cursor or a touch, draws the lit or dim
     * sprite with opt, and calls buttonPressed.onSelected when activated. Returns true on the
     * frame it fires; otherwise it returns whether it had focus.
     */
    public static final boolean renderMenuButton(String opt, boolean centered, int x, int y, GUIListener buttonPressed) {
        boolean hover = false;

        // The cursor must lie strictly between the top and bottom edges (y < cursorY < y + 16),
        // while touches also count on the edges.
        if ((GameInput.cursorX>=x && GameInput.cursorY>y) && (GameInput.cursorX<=(x + 80) && GameInput.cursorY<(y + 16))) {
            menuSelectedItem = menuSelectedItem2;
        } else if (GameInput.isMouse && menuSelectedItem == menuSelectedItem2) {
            menuSelectedItem = -1;
        }

        if ((GameInput.touchX>=x && GameInput.touchY>=y) && (GameInput.touchX<=(x + 80) && GameInput.touchY<=(y + 16)) && GameInput.touchReleased) {
            menuSelectedItem = menuSelectedItem2;
        } else if (GameInput.isTouchscreen) {
            menuSelectedItem = -1;
        }

        int bx = x + 2;

        // Centering measures opt with font 2, or font 0 when fewer than three fonts are loaded,
        // and places it around the middle of the 78-pixel face: a 30-pixel text gives bx = x + 39
        // - 15 = x + 24.
        if (centered) {
            calculateFont(2);
            bx = x + (39 - (calculateWidth(opt, 2) >> 1));
        }

        if (menuSelectedItem2 == menuSelectedItem) {
            Render.dest.set(x, y, x + 78, y + 16);
            Render.src.set(0, 56, 78, 72);
            Render.drawBitmap(guiImage, false);
            renderText(opt, 0, bx, y, 78, 0);
            hover = true;
        } else {
            Render.dest.set(x, y, x + 78, y + 16);
            Render.src.set(0, 73, 78, 89);
            Render.drawBitmap(guiImage, false);
            // Unfocused labels drop to alpha 96, and alpha is restored right after so following
            // widgets draw opaque.
            Render.setAlpha(96);
            renderText(opt, 0, bx, y, 78, 0);
            Render.setAlpha(0xff);
        }

        // A null listener makes the button display-only; it still reports focus.
        if (menuSelectedItem2 == menuSelectedItem && buttonPressed != null) {
            if ((GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA] && !GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA])
                    || (GameInput.gamepads[1].buttonPressed[GameInput.gpButtonA] && !GameInput.gamepads[1].buttonLocked[GameInput.gpButtonA])
                    || (GameInput.isTouchscreen && GameInput.touchReleased)
                    || (GameInput.keyboardPressed[GameInput.kbAction] && !GameInput.keyboardLocked[GameInput.kbAction])
                    || (Gdx.input.isKeyJustPressed(Input.Keys.ENTER))
                    || (GameInput.mbLeft && !GameInput.mbLeftLocked
                    )
            ) {
                // Only one input kind is locked: the action key first, then the mouse, otherwise
                // whichever gamepad A buttons are down.
                if (GameInput.keyboardPressed[GameInput.kbAction]) {
                    GameInput.keyboardLocked[GameInput.kbAction] = true;
                } else if (GameInput.mbLeft) {
                    GameInput.mbLeftLocked = true;
                } else {
                    if (GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA]) GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA] = true;
                    if (GameInput.gamepads[1].buttonPressed[GameInput.gpButtonA]) GameInput.gamepads[1].buttonLocked[GameInput.gpButtonA] = true;
                }
                GameInput.touchReleased = false;
                Audio.playUISelect();
                buttonPressed.onSelected();
                // Returning here skips the index increment below, so options drawn after it this
                // frame get an index one lower.
                return true;
            }
        }

        menuSelectedItem2++;

        return hover;
    }

    /**
     * Ends a menu list for this frame: steps menuSelectedItem2 back to the last drawn index and
     * moves focus with up and down. With three options drawn, the counter goes from 3 to 2, so
     * down stops at index 2.
     */
    public static final void handleMenuSelection() {
        menuSelectedItem2--;

        if (GameInput.anyUpPressed(true, true)) {
            // Up from the top stays at 0 but still plays the sound; up with no focus (-1) jumps to
            // 0 silently.
            if (menuSelectedItem > 0) menuSelectedItem--;
            if (menuSelectedItem < 0) menuSelectedItem = 0;
            else Audio.playUISelect();
        }

        if (GameInput.anyDownPressed(true, true)) {
            // Down with no focus first lands on 0 and then, if more options exist, moves on to 1
            // in the same press.
            if (menuSelectedItem < 0) menuSelectedItem = 0;
            if (menuSelectedItem < menuSelectedItem2) {
                menuSelectedItem++;
                Audio.playUISelect();
            }
        }
    }

    /**
     * Box of 158 by 48 pixels with text and up to three buttons. button1, button2 and button3 map
     * to onButtonLeft, onButtonMid and onButtonRight, and a null or empty label keeps that button
     * from being drawn. A back press also calls onButtonRight.
     */
    public static final void renderDialog(String dlgTxt, int matID, int x, int y, String button1, String button2, String button3, GUIListener buttonClicked) {
        Render.dest.set(x, y, x + 158, y + 48);
        Render.src.set(0, 171, 158, 219);
        Render.drawBitmap(guiImage, false);

        // With only a middle label, focus is forced onto the middle button every frame; "".equals
        // is false for null, so null labels do not trigger this.
        if ("".equals(button1) && "".equals(button3)) {
            buttonHover = 1;
        }

        // The text wraps at 152 pixels, starting 4 pixels in from the left and 5 below the top.
        renderText(dlgTxt, 0, x + 4, y + 5, 152, 4, 0);

        // With no focus, keyboard focus lands on the left button once anyButtonX(false, false)
        // reports false.
        if (buttonHover < 0) {
            if (!GameInput.anyButtonX(false, false)) buttonHover = 0;
        } else {
            // Left moves focus down one slot, skips an empty middle, and lands on the middle when
            // the left label is empty: with labels "Yes", "", "No", focus on 2 goes to 0.
            if (GameInput.anyLeftPressed(true, true)) {
                buttonHover--;
                if (buttonHover < 0) buttonHover = 0;

                if (buttonHover == 1 && (button2 == null || button2.isEmpty())) buttonHover--;
                if (buttonHover == 0 && (button1 == null || button1.isEmpty())) buttonHover = 1; // wrap to middle
            }

            // Right moves focus up one slot, skips an empty middle, stops at 2, and falls back to
            // the middle when the right label is empty: with "Yes", "", "No", focus on 0 goes to
            // 2.
            if (GameInput.anyRightPressed(true, true)) {
                buttonHover++;
                if (buttonHover == 1 && (button2 == null || button2.isEmpty())) buttonHover++;
                if (buttonHover > 2) buttonHover = 2;

                if (buttonHover == 2 && (button3 == null || button3.isEmpty())) buttonHover = 1;
            }

        }

        // The left button sits 25 pixels in from the frame and 35 down. On touchscreens,
        // buttonTop, which all three buttons use, moves to 24 pixels above the screen bottom, and
        // the left button moves to 10 pixels from the edge.
        int buttonTop = y + 35;
        int buttonLeft = (x + (79 - 54));

        if (GameInput.isTouchscreen) {
            buttonTop = Render.height - 24;
            buttonLeft = (10);
        }

        // Hovering takes focus with a sound, and leaving with the mouse clears it. When the left
        // label is absent, focus 0 turns into 1 instead.
        if (button1 != null && !button1.isEmpty()) {
            if (GameInput.cursorX >= buttonLeft && GameInput.cursorX <= (buttonLeft + 30) && GameInput.cursorY >= buttonTop && GameInput.cursorY <= (buttonTop + 14)) {
                if (buttonHover != 0) {
                    buttonHover = 0;
                    Audio.playUISelect();
                }
            } else if (GameInput.isMouse && buttonHover == 0) {
                buttonHover = -1;
            }

            if (buttonHover == 0) {
                Render.dest.set(buttonLeft, buttonTop, buttonLeft + 30 + 1, buttonTop + 10);
                Render.src.set(0, 221, 31, 231);
                Render.drawBitmap(guiImage, false);
            } else {
                Render.dest.set(buttonLeft, buttonTop, buttonLeft + 30 + 1, buttonTop + 10);
                Render.src.set(32, 221, 31 + 32, 231);
                Render.drawBitmap(guiImage, false);
                Render.setAlpha(120);
            }

            renderText(button1, 0, buttonLeft + 8, buttonTop + 2, 29, 0);

            Render.setAlpha(0xff);
        } else buttonHover = (buttonHover == 0) ? 1 : buttonHover;

        // Fires when focused, or always on touchscreens. The action key, Enter and either
        // gamepad's A count, as does a tap or click in the area 30 pixels wide that runs from 8
        // pixels above buttonTop to 20 below it. Only one input kind is locked, the mouse first.
        if (buttonHover == 0 || GameInput.isTouchscreen) {
            if ((GameInput.keyboardPressed[GameInput.kbAction] && !GameInput.keyboardLocked[GameInput.kbAction])
                    || Gdx.input.isKeyJustPressed(Input.Keys.ENTER)
                    || (GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA] && !GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA])
                    || (GameInput.gamepads[1].buttonPressed[GameInput.gpButtonA] && !GameInput.gamepads[1].buttonLocked[GameInput.gpButtonA])
                    || (GameInput.touchReleased && (GameInput.touchX >= (buttonLeft) && GameInput.touchY >= (buttonTop - 8)) && (GameInput.touchX <= (buttonLeft + 30) && GameInput.touchY <= (buttonTop + 20)))
                    || (GameInput.cursorX >= buttonLeft && GameInput.cursorX <= (buttonLeft + 30) && GameInput.cursorY >= (buttonTop - 8) && GameInput.cursorY <= (buttonTop + 20)
                    && GameInput.mbLeft && !GameInput.mbLeftLocked)
            ) {
                if (GameInput.mbLeft) {
                    GameInput.mbLeftLocked = true;
                } else if (GameInput.keyboardPressed[GameInput.kbAction]) {
                    GameInput.keyboardLocked[GameInput.kbAction] = true;
                } else {
                    if (GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA])
                        GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA] = true;
                    if (GameInput.gamepads[1].buttonPressed[GameInput.gpButtonA])
                        GameInput.gamepads[1].buttonLocked[GameInput.gpButtonA] = true;
                }
                GameInput.touchReleased = false;
                Audio.playUISelect();
                buttonClicked.onButtonLeft();
            }
        }

        // middle button
        buttonLeft = (Render.width >> 1) - 15;

        // The middle button is centered on the screen, not on the dialog: 15 is half its 30-pixel
        // width, so a 320-pixel screen puts it at 145.
        if (button2 != null && !button2.isEmpty()) {
            if (GameInput.cursorX >= buttonLeft && GameInput.cursorX <= (buttonLeft + 30) && GameInput.cursorY >= buttonTop && GameInput.cursorY <= (buttonTop + 14)) {
                if (buttonHover != 1) {
                    buttonHover = 1;
                    Audio.playUISelect();
                }
            } else if (GameInput.isMouse && buttonHover == 1) {
                buttonHover = -1;

            }

            if (buttonHover == 1) {
                Render.dest.set(buttonLeft, buttonTop, buttonLeft + 30 + 1, buttonTop + 10);
                Render.src.set(0, 221, 31, 231);
                Render.drawBitmap(guiImage, false);
            } else {

                Render.dest.set(buttonLeft, buttonTop, buttonLeft + 30 + 1, buttonTop + 10);
                Render.src.set(32, 221, 31 + 32, 231);
                Render.drawBitmap(guiImage, false);
                Render.setAlpha(120);
            }
            renderText(button2, 0, buttonLeft + 8, buttonTop + 1, 29, 0);
            Render.setAlpha(0xff);
        }

        // Same triggers and locking as the left button, calling onButtonMid.
        if (buttonHover == 1 || GameInput.isTouchscreen) {
            if ((GameInput.keyboardPressed[GameInput.kbAction] && !GameInput.keyboardLocked[GameInput.kbAction])
                    || Gdx.input.isKeyJustPressed(Input.Keys.ENTER)
                    || (GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA] && !GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA])
                    || (GameInput.gamepads[1].buttonPressed[GameInput.gpButtonA] && !GameInput.gamepads[1].buttonLocked[GameInput.gpButtonA])
                    || (GameInput.touchReleased && (GameInput.touchX >= (buttonLeft) && GameInput.touchY >= (buttonTop - 8)) && (GameInput.touchX <= (buttonLeft + 30) && GameInput.touchY <= (buttonTop + 20)))
                    || (GameInput.cursorX >= buttonLeft && GameInput.cursorX <= (buttonLeft + 30) && GameInput.cursorY >= (buttonTop - 8) && GameInput.cursorY <= (buttonTop + 20)
                    && GameInput.mbLeft && !GameInput.mbLeftLocked)
            ) {
                if (GameInput.mbLeft) {
                    GameInput.mbLeftLocked = true;
                } else if (GameInput.keyboardPressed[GameInput.kbAction]) {
                    GameInput.keyboardLocked[GameInput.kbAction] = true;
                } else {
                    if (GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA])
                        GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA] = true;
                    if (GameInput.gamepads[1].buttonPressed[GameInput.gpButtonA])
                        GameInput.gamepads[1].buttonLocked[GameInput.gpButtonA] = true;
                }
                GameInput.touchReleased = false;
                Audio.playUISelect();
                buttonClicked.onButtonMid();

            }
        }

        // The right button starts 25 pixels right of screen center, or 41 pixels in from the right
        // edge on touchscreens.
        buttonLeft = (Render.width >> 1) + 25;
        if (GameInput.isTouchscreen) buttonLeft = (Render.width - 41);

        if (button3 != null && !button3.isEmpty()) {
            if (GameInput.cursorX >= buttonLeft && GameInput.cursorX <= (buttonLeft + 30) && GameInput.cursorY >= buttonTop && GameInput.cursorY <= (buttonTop + 14)) {
                if (buttonHover != 2) {
                    buttonHover = 2;
                }
            } else if (GameInput.isMouse && buttonHover == 2) {
                buttonHover = -1;
            }

            if (buttonHover == 2) {
                Render.dest.set(buttonLeft, buttonTop, buttonLeft + 30 + 1, buttonTop + 10);
                Render.src.set(0, 221, 31, 231);
                Render.drawBitmap(guiImage, false);
            } else {
                Render.dest.set(buttonLeft, buttonTop, buttonLeft + 30 + 1, buttonTop + 10);
                Render.src.set(32, 221, 31 + 32, 231);

                Render.setAlpha(120);
                Render.drawBitmap(guiImage, false);
            }
            renderText(button3, 0, buttonLeft + 8, buttonTop + 1, 29, 0);
            Render.setAlpha(0xff);
        }

        // escape on dialog.
        if (buttonClicked != null && GameInput.anyBackPressed(true, true)) buttonClicked.onButtonRight();

        // Same triggers and locking as the other buttons, calling onButtonRight.
        if (buttonHover == 2 || GameInput.isTouchscreen) {
            if ((GameInput.keyboardPressed[GameInput.kbAction] && !GameInput.keyboardLocked[GameInput.kbAction])
                    || Gdx.input.isKeyJustPressed(Input.Keys.ENTER)
                    || (GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA] && !GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA])
                    || (GameInput.gamepads[1].buttonPressed[GameInput.gpButtonA] && !GameInput.gamepads[1].buttonLocked[GameInput.gpButtonA])
                    || (GameInput.touchReleased && (GameInput.touchX >= (buttonLeft) && GameInput.touchY >= (buttonTop - 8)) && (GameInput.touchX <= (buttonLeft + 30) && GameInput.touchY <= (buttonTop + 20)))
                    || (GameInput.cursorX >= buttonLeft && GameInput.cursorX <= (buttonLeft + 30) && GameInput.cursorY >= (buttonTop - 8) && GameInput.cursorY <= (buttonTop + 20)
                    && GameInput.mbLeft && !GameInput.mbLeftLocked)
            ) {
                if (GameInput.mbLeft) {
                    GameInput.mbLeftLocked = true;
                } else if (GameInput.keyboardPressed[GameInput.kbAction]) {
                    GameInput.keyboardLocked[GameInput.kbAction] = true;
                } else {
                    if (GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA])
                        GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA] = true;
                    if (GameInput.gamepads[1].buttonPressed[GameInput.gpButtonA])
                        GameInput.gamepads[1].buttonLocked[GameInput.gpButtonA] = true;
                }
                GameInput.touchReleased = false;
                Audio.playUISelect();

                buttonClicked.onButtonRight();

            }
        }
    }


    /**
     * Button sized to its text but at least 31 pixels wide, built from a 15-pixel left cap,
     * 10-pixel middle tiles and a 16-pixel right cap. Focus uses buttonHover value 1, and a tap or
     * click calls buttonClicked.onSelected.
     */
    public static final void renderHoverButton(String buttonText, int x, int y, GUIListener buttonClicked) {
        int buttonWidth = calculateWidth(buttonText, 0);
        if (buttonWidth < 31) buttonWidth = 31;
        if (GameInput.cursorX >= x && GameInput.cursorX <= (x + buttonWidth) && GameInput.cursorY >= y && GameInput.cursorY <= (y + 14)) {
            if (buttonHover != 1) {
                buttonHover = 1;
            }
        } else if (GameInput.isMouse && buttonHover == 1) {
            buttonHover = -1;
        }

        // On touchscreens it is always drawn lit and can always be tapped.
        if (GameInput.isTouchscreen) buttonHover = 1;


        if (buttonHover == 1) {
            int currentX = x + 15;

            Render.dest.set(x, y, currentX, y + 10);
            Render.src.set(0, 221, 15, 231);
            Render.drawBitmap(guiImage, false);

            // Tiles run from x + 15 up to x + width - 16, with the last one pulled back so the
            // right cap meets it: width 50 puts tiles at x + 15 and x + 25, then the cap from x +
            // 34 to x + 50. At the minimum width of 31, no tile is drawn.
            while (currentX < ((x + buttonWidth) - 16)) {
                Render.dest.set(currentX, y, currentX + 10, y + 10);
                Render.src.set(8, 221, 18, 231);
                Render.drawBitmap(guiImage, false);
                currentX += 10;

                if (currentX > (x + buttonWidth) - 16) currentX = (x + buttonWidth) - 16;
            }
            Render.dest.set(currentX, y, currentX + 16, y + 10);
            Render.src.set(15, 221, 31, 231);
            Render.drawBitmap(guiImage, false);

        } else {
            // The unfocused look repeats the same cap and tile layout with the dim sprites.
            Render.dest.set(x, y, x + 15, y + 10);
            Render.src.set(32, 221, 32 + 15, 231);
            Render.drawBitmap(guiImage, false);

            int currentX = x + 15;
            while (currentX < ((x + buttonWidth) - 16)) {
                Render.dest.set(currentX, y, currentX + 10, y + 10);
                Render.src.set(40, 221, 50, 231);
                Render.drawBitmap(guiImage, false);
                currentX += 10;

                if (currentX > (x + buttonWidth) - 16) currentX = (x + buttonWidth) - 16;
            }
            Render.dest.set(currentX, y, currentX + 16, y + 10);
            Render.src.set(46, 221, 32 + 31, 231);
            Render.drawBitmap(guiImage, false);
        }
        // Text starts 8 pixels in and wraps at 180.
        renderText(buttonText, 0, x + 8, y + 2, 180, 0);

        // The tap or click area reaches 8 pixels above and 20 below y across the button's width; a
        // click locks the mouse, otherwise the touch is consumed.
        if (buttonHover == 1 && ((GameInput.touchReleased && GameInput.touchX >= (x) && GameInput.touchY >= (y - 8) && GameInput.touchX <= (x + buttonWidth) && GameInput.touchY <= (y + 20))
                || (GameInput.cursorX >= x && GameInput.cursorX <= (x + buttonWidth) && GameInput.cursorY >= (y - 8) && GameInput.cursorY <= (y + 20)
                && GameInput.mbLeft && !GameInput.mbLeftLocked)))
        {
            if (GameInput.mbLeft) {
                GameInput.mbLeftLocked = true;
            } else {
                GameInput.touchReleased = false;
            }

            Audio.playUISelect();

            buttonClicked.onSelected();
        }
    }


    /**
     * Continue prompt: pointer devices get an "okay" hover button near the bottom center, gamepads
     * get the A button's display name, and keyboards get the action key icon through "~4".
     * anyButtonX or either gamepad's A also calls whenPressed.onSelected, locking the pads that
     * were down.
     */
    public static final void renderXToContinue(GUIListener whenPressed) {
        if (GameInput.isTouchscreen || GameInput.isMouse) {
            // The wrapper passes onSelected on to whenPressed through subListener.
            GUI.renderHoverButton("okay", (Render.width >> 1) - 15, Render.height - 24, new GUIListener(whenPressed) {
                @Override
                public void onSelected() {
                    subListener.onSelected();
                }
            });
        } else {
            if (GameInput.isGamepad)
                renderText(GameInput.gamepads[0].mapping.visualKeyMapping[GameInput.gamepads[0].mapping.BUTTON_A] + " to continue", 0, textCenter, Render.height - 24, 64, 0);
            else if (GameInput.isKeyboard) {
                // "~4" makes renderText call renderButtonInfo with '4', which draws the key bound
                // to kbAction.
                renderText("~4 to continue", 0, textCenter, Render.height - 24, 160, 0);
            }
        }

        if (GameInput.anyButtonX(true, true)
                || (GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA] && !GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA])
                || (GameInput.gamepads[1].buttonPressed[GameInput.gpButtonA] && !GameInput.gamepads[1].buttonLocked[GameInput.gpButtonA])
        ) {

            if (GameInput.gamepads[0].buttonPressed[GameInput.gpButtonA])
                GameInput.gamepads[0].buttonLocked[GameInput.gpButtonA] = true;
            if (GameInput.gamepads[1].buttonPressed[GameInput.gpButtonA])
                GameInput.gamepads[1].buttonLocked[GameInput.gpButtonA] = true;

            Audio.playUISelect();
            whenPressed.onSelected();
        }
    }

    /**
     * Footer hints for the current device: a back area at the bottom right for pointer devices,
     * and direction and button hints for gamepad or keyboard. A back press on any device calls
     * stopNavigate.onCancel, and a tap or click on the back area calls stopNavigate.onSelected;
     * stopNavigate may be null.
     */
    public static final void renderNavigateInstructions(boolean UpDownLeftRight, boolean UseButton, boolean BackButton, String name, String back, GUIListener stopNavigate) {

        if (GameInput.isTouchscreen || GameInput.isMouse) {
            int theWidth = 32;
            int theTop = Render.height - 24;
            int theLeft = Render.width - (theWidth + 4);
            // The back area is drawn at alpha 200 under the cursor and 64 otherwise, which also
            // sets the opacity of the back label.
            if (GameInput.cursorX >= (theLeft - 2) && GameInput.cursorX <= (theLeft + 34) && GameInput.cursorY >= (theTop - 8) && GameInput.cursorY <= (theTop + 18)) {
                Render.setAlpha(200);
            } else {
                Render.setAlpha(64);
            }

            // The tap or click area counts even when BackButton is false; only the label is left
            // out.
            if ((GameInput.touchReleased && (GameInput.touchX >= (theLeft - 8) && GameInput.touchY >= (theTop - 8) && GameInput.touchX <= (theLeft + 36) && GameInput.touchY <= (theTop + 18)))
                    || (!GameInput.mbLeftLocked && GameInput.cursorX >= (theLeft - 2) && GameInput.cursorX <= (theLeft + 34) && GameInput.cursorY >= (theTop - 8) && GameInput.cursorY <= (theTop + 18) && GameInput.mbLeft)) {
                if (GameInput.mbLeft) {
                    GameInput.mbLeftLocked = true;
                } else {
                    GameInput.touchReleased = false;
                }

                Audio.playUISelect();

                if (stopNavigate != null)
                    stopNavigate.onSelected();
            }

            if (BackButton) renderText(back, 0, theLeft + 3, theTop + 1, 29, 0);

            Render.setAlpha(0xff);
        } else if (GameInput.isGamepad) {

            if (UpDownLeftRight) {
                if (UseButton) {
                    drawDpad(16, (Render.height - 24));
                    renderText(":" + GameInput.gamepads[0].mapping.visualKeyMapping[GameInput.gamepads[0].mapping.BUTTON_A] + ":" + name, 0, 16 + 8, Render.height - 18, 160, 0);
                } else {
                    drawDpad(16, (Render.height - 24));
                }
            } else {
                if (UseButton)
                    renderText("   " + GameInput.gamepads[0].mapping.visualKeyMapping[GameInput.gamepads[0].mapping.BUTTON_A] + ":" + name, 0, 16, Render.height - 18, 160, 0);
            }

            // The gamepad back hint sits 48 pixels from the right edge and uses the B button's
            // display name.
            if (BackButton)
                renderText(GameInput.gamepads[0].mapping.visualKeyMapping[GameInput.gamepads[0].mapping.BUTTON_B] + ":" + back, 0, Render.width - 48, Render.height - 18, 64, 0);

        } else if (GameInput.isKeyboard) {

            // Keyboard hints sit 18 pixels above the screen bottom (height - 16, drawn at - 2).
            int theHeight = Render.height - 16;

            if (UpDownLeftRight) {
                if (UseButton) {
                    drawDpad(16, (Render.height - 20));
                    renderText(":" + name, 0, 16 + 16, theHeight - 2, 160, 0, 0);
                } else {
                    drawDpad(16, (Render.height - 24));
                }
            } else {
                if (UseButton)
                    renderText("Enter:" + name, 0, 16, theHeight - 2, 160, 0);
            }

            if (BackButton) {
                String wName = Input.Keys.toString(GameInput.keyboardConfig[GameInput.kbCancel]) + ":" + back;
                // Right-aligned with an 8-pixel margin: a 320-pixel screen and 60-pixel text give
                // lx = 320 - 68 = 252.
                int lx = Render.width - (calculateWidth(wName, 0) + 8);
                renderText(wName, 0, lx, theHeight - 2, 128, 0);
            }
        }

        // Checked for whichever device is active, after the hints are drawn.
        if (GameInput.anyBackPressed(true, true)) {
            Audio.playUISelect();
            if (stopNavigate != null)
                stopNavigate.onCancel();
        }
    }

    /**
     * Keyboard and gamepad menus start on idx; pointer devices start with nothing focused, so the
     * highlight follows the cursor.
     */
    public static final void setDefaultSelected(int idx) {
        menuSelectedItem = idx;
        if (GameInput.isTouchscreen || GameInput.isMouse) menuSelectedItem = -1;
    }

    /**
     * Returns the index of the first '|' at or after fromPos, or the string length when none
     * follows: "ab|cd" gives 2 from position 0 and 5 from position 3. A start past the end also
     * yields the length; fromPos must not be negative.
     */
    public static final int findNextLineBreak(String whatLook, int fromPos) {
        char[] actual = whatLook.toCharArray();

        while (fromPos < actual.length && actual[fromPos] != '|') fromPos++;
        return (fromPos < actual.length) ? fromPos : actual.length;
    }

    /**
     * Removes each '^' marker together with the two characters after it: "Hi^12there" gives "Hi" +
     * "there". A piece after a '^' that is one character or shorter is dropped whole.
     */
    public static final String stripFontInfo(String fromStr) {
        String[] parts = fromStr.split(Pattern.quote("^"));
        String result = parts[0];

        for (int f = 1; f < parts.length; f++) {
            if (parts[f].length() > 1) {
                result = result + parts[f].substring(2);
            }
        }

        return result;
    }


    // code is the character that follows a '~'; draws the matching icon and returns the width it takes
    public static final int renderButtonInfo(int x, int y, int code, boolean light) {
        // The default advance is 11 pixels. Branches shrink it for narrow icons or return their
        // own value, and codes 4, 5 and 6 return the key label width from renderButton.
        int width = 11;
        // Subtracting 48 turns the digit characters '0' to '9' into 0 to 9, so "~2" reaches case
        // 2.
        code-=48;

        if (code == 45) {
            Render.dest.set(x, y, x + (width - 2), y + 5);
            Render.src.set(0xe3, 24, 0xe3 + (width - 2), 29);
            Render.drawBitmap(guiImage, false);
        } else if (code==43) {
            Render.dest.set(x, y, x + (width - 3), y + 5);
            Render.src.set(0xed, 24, 0xed + (width - 3), 29);
            Render.drawBitmap(guiImage, false);
            width-=1;
        } else if (code==52) {
            Render.dest.set(x, y, x + 5, y + 5);
            Render.src.set(0xb3, 28, 0xb3 + 5, 33);
            Render.drawBitmap(guiImage, false);
            width = 7;
        } else if (code==60) {
            Render.dest.set(x, y, x + 5, y + 5);
            Render.src.set(0x81, 25, 0x81 + 5, 30);
            Render.drawBitmap(guiImage, false);
            width = 7;
        } else if (code==66) {
            Render.dest.set(x, y, x + 5, y + 5);
            Render.src.set(0x87, 25, 0x87 + 5, 30);
            Render.drawBitmap(guiImage, false);
            width = 7;
        } else if (code==69) {
            Render.dest.set(x, y, x + 5, y + 5);
            Render.src.set(0xb3, 23, 0xb3 + 5, 28);
            Render.drawBitmap(guiImage, false);
            width = 7;
        } else if (code==9) {
            Render.dest.set(x, y, x + 5, y + 6);
            Render.src.set(0x7b, 25, 0x7b + 5, 31);
            Render.drawBitmap(guiImage, false);
            width = 7;
        } else if (code==73) {
            Render.dest.set(x, y - 1, x + 9, y + 8);
            Render.src.set(260, 38, 269, 47);
            Render.drawBitmap(guiImage, false);
        } else if (code==74) {
            Render.dest.set(x, y - 1, x + 9, y + 8);
            Render.src.set(287, 38, 295, 47);
            Render.drawBitmap(guiImage, false);
        } else if (code==71 || code==72) {
            Render.dest.set(x, y - 1, x + 9, y + 8);
            // The two adjacent icons sit 9 pixels apart on the sheet: code 71 reads from x 269 and
            // code 72 from x 278.
            Render.src.set(269 + (code - 71) * 9, 38, 269 + (code - 71) * 9 + 9, 47);
            Render.drawBitmap(guiImage, false);
        } else {
            switch(code) {
                case 0: case 1: case 2: case 3:
                    Render.dest.set(x, y - 1, x + 9, y + 8);
                    // (code << 3) + (code << 1) equals code * 10, so icons 0 to 3 sit 10 pixels
                    // apart: code 2 reads x 20 to 29.
                    Render.src.set((code << 3) + (code << 1), 23, (code << 3) + (code << 1) + 9, 32);
                    Render.drawBitmap(guiImage, false);
                    break;
                case 4:
                    // Codes 4, 5 and 6 draw the keys bound to kbAction, kbUse and kbCancel, with a
                    // key-cap backdrop for F keys, and return the label width.
                    return renderButton(x, y, GameInput.kbAction, true, light);
                case 5:
                    return renderButton(x, y, GameInput.kbUse, true, light);
                case 6:
                    return renderButton(x, y, GameInput.kbCancel, true, light);
                case 18:
                    Render.dest.set(x, y - 1, x + 9, y + 8);
                    Render.src.set(0xf7, 23, 0xf7 + 9, 32);
                    Render.drawBitmap(guiImage, false);
                    break;
                case 32:
                    Render.dest.set(x, y - 1, x + 9, y + 8);
                    Render.src.set(0xed, 23, 0xed + 9, 32);
                    Render.drawBitmap(guiImage, false);
                    break;
                case 36:
                    Render.dest.set(x, y - 1, x + 19, y + 6);
                    Render.src.set(0x59, 24, 0x59 + 19, 31);
                    Render.drawBitmap(guiImage, false);
                    return 21;
                case 20:
                    Render.dest.set(x, y - 1, x + 9, y + 8);
                    Render.src.set(0x8D, 23, 0x8D + 9, 32);
                    Render.drawBitmap(guiImage, false);
                    break;
                case 19:
                    Render.dest.set(x, y + 1, x + (width - 5), y + 7);
                    Render.src.set(0xd8, 23, 0xd8 + (width - 5), 29);
                    Render.drawBitmap(guiImage, false);
                    return 8;

                // Unknown codes draw nothing and advance by 0, so only the code character itself
                // disappears from the text.
                default:
                    return 0;
            }
        }

        return width;
    }

    /**
     * D-pad icon, 11 by 11 pixels, with its top-left corner at x,y.
     */
    public static final void drawDpad(int x, int y) {
        Render.dest.set(x, y, x + 11, y + 11);
        Render.src.set(0x62, 0x20, 0x62 + 11, 0x20 + 11);
        Render.drawBitmap(guiImage, false);
    }

    /**
     * gameMenu selects the gamepad and binding selects its slot; uses the same name-or-number
     * fallback as the gamepad row in renderMenuOptionInputSetup.
     */
    public static final void renderGamepadButton(int x, int y, int gameMenu, int binding) {
        if (GameInput.gamepads[gameMenu].mapping.visualKeyMapping != null && GameInput.gamepadConfig[gameMenu][binding] < GameInput.gamepads[gameMenu].mapping.visualKeyMapping.length) {
            renderText(GameInput.gamepads[gameMenu].mapping.visualKeyMapping[GameInput.gamepadConfig[gameMenu][binding]], 0, x, y, 32, 0);
        } else {
            renderText("" + GameInput.gamepadConfig[gameMenu][binding], 0, x, y, 96, 0);
        }
    }
}
