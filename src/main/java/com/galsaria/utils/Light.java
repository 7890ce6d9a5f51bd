/*
 * Keeps a fixed pool of 3200 lights and draws each active one as a tinted, scaled cell of a single
 * light texture, placed relative to the World scroll offset. initLights must run first, because
 * the static block only allocates the array. After that, resetLights clears the pool, addLight
 * claims free slots, and render and renderFlares draw them. render is called once per pass: _v
 * chooses between the volumetric pass with alpha blending and an additive pass, and _og chooses
 * the glowbright lights. FLARE lights are drawn only by renderFlares.
 */
package com.galsaria.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.galsaria.snakecore.Globals;
import com.galsaria.snakecore.World;

public class Light {
    public final static int UP = 0;
    public final static int RIGHT = 1;
    public final static int DOWN = 2;
    public final static int LEFT = 3;
    public final static int TENSE = 4;
    public final static int DEFAULT = 5;
    public final static int SUN = 6;
    public final static int BEAM = 7;
    public final static int FLASHLIGHT = 8;
    public final static int NARROWBEAM = 9;
    public final static int FLARE = 10;
    public final static int HYPERTENSE = 11;

    public final static int lightSize = 128;

    public final static int propX = 0;
    public final static int propY = 1;
    public final static int propRotate = 2;

    /**
     * Per light type, indexed by the constants above: the texel x and y of its 128-pixel cell in
     * mySprite, and a base rotation in degrees. UP, RIGHT, DOWN and LEFT share one cell turned by
     * 0, 90, 180 and 270.
     */
    public final static int[][] properties = {
            {lightSize * 1, 0, 0},
            {lightSize * 1, 0, 90},
            {lightSize * 1, 0, 180},
            {lightSize * 1, 0, 270},
            {lightSize * 2, 0, 0},  // TENSE
            {0, 0, 0},           // DEFAULT
            {lightSize * 3, 0, 0}, // SUN
            {0, lightSize, 0}, // BEAM
            {lightSize * 1, 0, 0}, // FLASHLIGHT
            {0, lightSize * 2, 0}, // NARROWBEAM
            {lightSize * 3, 1 * lightSize, 0},  // FLARE
            {lightSize * 1, lightSize * 1, 0}  //HYPERTENSE
    };
    /**
     * Brightness lift that addLight adds to each color channel; setGamma(10) gives 0.2.
     */
    public static float gamma = 0;
    public static Color ambientColor;
    public static Light[] myLights;

    public static Texture mySprite;



    boolean glowbright;
    boolean volumetric;
    float x;
    float y;
    float distance;
    float rotate;
    float r;
    float g;
    float b;
    float a;
    float width;
    float height;
    int lightType;
    boolean active = false;

    static {
        // Slots stay null until initLights fills them, and addLight and resetLights dereference
        // every slot.
        myLights = new Light[3200];
        ambientColor = new Color();
    }

    public final static void initLights(String _file) {
        for (int a = myLights.length - 1; a >= 0; a--) {
            myLights[a] = new Light();
            myLights[a].setActive(false);
        }

        // The true argument asks libGDX to build mipmaps for the texture.
        mySprite = new Texture(Gdx.files.internal(_file), true);

        gamma = 0f;

        Globals.debug("Lights initialised");

    }

    public final static void setGamma(int _g) {
        gamma = _g / 50f;
    }


    public final static void resetLights() {
        for (int a = 0; a < myLights.length; a++) {
            myLights[a].setActive(false);
        }

    }

    public final static void setAmbientLight(float _r, float _g, float _b, float _a) {
        ambientColor.set(_r, _g, _b, _a);
    }

    public final static void addLight(int _x, int _y, float _distance, int _type, float _rotation, float _r, float _g, float _b, float _a, boolean _volumetric, boolean _glowbright) {
        int _idx;

        // Channels are capped at 1 before gamma is added, so a stored channel can reach 1 + gamma;
        // alpha is not capped.
        if (_r > 1.0f)
            _r = 1.0f;
        if (_g > 1.0f)
            _g = 1.0f;
        if (_b > 1.0f)
            _b = 1.0f;

        // The first free slot is used. If all 3200 are active, _idx ends at the array length and
        // the light is dropped without an error.
        for (_idx = 0; _idx < myLights.length; _idx++) {
            if (!myLights[_idx].isActive()) {
                break;
            }
        }

        if (_idx < myLights.length) {
            myLights[_idx].setLightType(_type);
            myLights[_idx].setPosition(_x, _y);
            myLights[_idx].rotate = _rotation;
            myLights[_idx].setColor(_r + gamma, _g + gamma, _b + gamma, _a);
            myLights[_idx].setDistance(_distance);
            myLights[_idx].setActive(true);
            myLights[_idx].volumetric = _volumetric;
            myLights[_idx].glowbright = _glowbright;
        }

    }

    public void setLightType(int _type) {
        this.lightType = _type;
    }

    public float getX() {
        return (x);
    }

    public float getY() {
        return (y);
    }

    public Light() {
    }

    public void setPosition(float _x, float _y) {
        this.x = _x;
        this.y = _y;
    }

    public void setColor(float _r, float _g, float _b, float _a) {
        this.r = _r;
        this.g = _g;
        this.b = _b;
        this.a = _a;
    }

    public void setDistance(float _distance) {
        this.distance = _distance;
    }

    private void setActive(boolean _state) {
        this.active = _state;
    }

    private boolean isActive() {
        return (this.active);
    }

    private float getDistance() {
        return (distance);
    }

    /**
     * The volumetric pass uses a fixed alpha of 0.4; in the other pass, volumetric lights draw at
     * half their own alpha.
     */
    private Color getColor(boolean _v) {
        if (_v) {
            return (new Color(r, g, b, 0.4f));
        } else if (volumetric) {
            return (new Color(r, g, b, a / 2f));
        } else {
            return (new Color(r, g, b, a));
        }
    }

    final public static void renderFlares() {
        float _size;
        float _x;
        float _y;

        Render.batch.begin();

        for (int i = 0; i < myLights.length; i++) {
            if (myLights[i].isActive()) {
                if (myLights[i].lightType == Light.FLARE) {
                    _x = myLights[i].getX() - World.offsetX;
                    _y = myLights[i].getY() - World.offsetY;
                    // distance scales the 128-pixel cell, so distance 100 gives 128 pixels. A
                    // flare is drawn at half that height, centered on the light and without
                    // rotation.
                    _size = myLights[i].getDistance() * 1.28f;
                    Render.batch.setColor(myLights[i].getColor(false));
                    Render.batch.draw(mySprite, _x - (_size / 2f), _y - (_size / 4f), _size, (_size / 2f),
                            properties[Light.FLARE][propX], properties[Light.FLARE][propY], lightSize, lightSize, false, true);

                }
            }
        }

        Render.batch.end();
    }

    final public static void render(boolean _v, boolean _og) {
        float _size;
        float _x;
        float _y;
        float _angle;

        Render.batch.begin();

        // Additive blending (source alpha, one) brightens whatever lies below, while the
        // volumetric pass uses ordinary alpha blending at alpha 160.
        if (!_v) {
            Render.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        } else {
            Render.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            Render.setAlpha(160);
        }

        for (int i = 0; i < myLights.length; i++) {
            if (myLights[i].isActive()) {
                // FLARE lights are skipped here. The _v pass takes only volumetric lights and the
                // other pass takes all lights; in both, glowbright must equal _og.
                if ((myLights[i].lightType != Light.FLARE) && ((myLights[i].volumetric == _v) || !_v) && myLights[i].glowbright == _og) {
                    Render.batch.setColor(myLights[i].getColor(_v));

                    _x = myLights[i].getX() - World.offsetX;
                    _y = myLights[i].getY() - World.offsetY;
                    _size = myLights[i].getDistance() * 1.28f;

                    // Adds the type's base turn and wraps once, so rotate 300 on RIGHT gives 390,
                    // stored as 30. A sum at or above 720, or below -360, stays out of range.
                    _angle = (myLights[i].rotate + properties[myLights[i].lightType][propRotate]);
                    if (_angle >= 360f) {
                        _angle -= 360f;
                    } else if (_angle < 0) {
                        _angle += 360f;
                    }


                    // Setting the origin at half the size makes the rotation turn about the
                    // light's center.
                    Render.batch.draw(mySprite, _x - (_size / 2f), _y - (_size / 2f), (_size / 2), (_size / 2),
                            _size, _size, 1, 1, _angle, properties[myLights[i].lightType][propX], properties[myLights[i].lightType][propY],
                            lightSize, lightSize, false, true);
                }
            }
        }

        Render.batch.end();
    }


}
