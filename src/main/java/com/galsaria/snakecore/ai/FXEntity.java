/*
 * Runs short-lived visual effects. init copies one row of the properties table into the sprite for
 * the chosen effect id, then adds per-id randomness and owner links. update then advances fading,
 * frame animation and movement before running per-id behaviour. Position, speed and alpha are kept
 * in fixed point with four fractional bits (stored value = pixels << 4), so init seeds floatX,
 * floatY and alphaFloat only after every position override. Effects end by setting died; some
 * spawn further effects through FXEntityList.add, add lights or shadows, or follow an owner entity
 * on each update. update reads World.slowmotion and sets it back to that value before it returns.
 */
package com.galsaria.snakecore.ai;

import com.galsaria.snakecore.World;
import com.galsaria.utils.Audio;
import com.galsaria.utils.Light;
import com.galsaria.utils.Render;

/**
 * Behaviour is chosen by myType, which init reads right after super.init, and for directional
 * variants by subType.
 */
public class FXEntity
        extends EntitySprite {
    /**
     * Each effect id is a row index into properties; the ids 0 to 27 each appear once, matching
     * the 28 rows of the table.
     */
    public static final int FX_WHITEGUNFLASH = 0;
    public static final int FX_MAINUNITSIGN = 1;
    public static final int FX_TINYDIRT = 14;
    public static final int FX_BLOODSPAT = 4;
    public static final int FX_SHELLS = 2;
    public static final int FX_SKULLS = 3;
    public static final int FX_BULLETPARTICLE = 5;
    public static final int FX_FLOORMARKER = 7;
    public static final int FX_DEBRIS = 6;
    public static final int FX_DROPINBALL = 8;
    public static final int FX_ELECTRICITY = 9;
    public static final int FX_FIREDEBRIS = 12;
    public static final int FX_FLOOREXPLOSION = 10;
    public static final int FX_MINIFIREEXPLOSION = 11;
    public static final int FX_FLOORMARKERRECRUIT = 27;
    public static final int FX_PLASMAEXHAUST = 13;
    public static final int FX_WHISTLEBUBBLE = 15;
    public static final int FX_ALIENGOO = 16;
    public static final int FX_BROKENFLOOR = 17;
    public static final int FX_PICKUPPICKEDUP = 18;
    public static final int FX_POWERSHIELD = 19;
    public static final int FX_TINYHEART = 20;
    public static final int FX_ELECTRICPULSE = 21;
    public static final int FX_ELECTRICDUST = 22;
    public static final int FX_ALIENGOOSPAT = 23;
    public static final int FX_ALIENGOOBALL = 24;
    public static final int FX_DANGERSIGN = 25;
    public static final int FX_DIZZYSTARS = 26;

    /**
     * One row per effect id, each with 19 columns. init and update read these columns by literal
     * index; the prop* constants below give each index a name.
     */
    private static final int[][] properties = {{32, 0, 15, 15, 128, 64, 2, 0, 1, 6, 108, 0, 0, 0, 0, 0, 0, 0, 1}, {256, 64, 7, 8, 255, 0, 2, 0, 1, 6, 108, 0, 0, 0, 0, 0, 0, 0, 3}, {240, 74, 4, 6, 255, 16, 48, 0, 1, 6, 108, 0, 0, 0, 0, -2, 0, 0, 6}, {288, 72, 8, 8, 255, 16, 48, 0, 1, 6, 108, 0, 0, 0, 0, -2, 0, 0, 6}, {244, 74, 4, 5, 255, 8, 48, 0, 1, 6, 108, 0, 0, 0, 0, -2, 0, 0, 6}, {240, 0, 9, 6, 255, 0, 48, 0, 1, 0, 256, 0, 0, 1, 0, 0, 0, 0, 6}, {264, 73, 6, 6, 255, 1, 48, 0, 1, 6, 108, 0, 0, 0, 0, -2, 0, 0, 6}, {464, 64, 32, 32, 255, 0, 48, 2, 1, 0, 464, 0, 0, 1, 0, 0, 0, 0, 1}, {499, 90, 20, 22, 255, 0, 99, 0, 0, 0, 499, 0, 0, 1, 0, 80, 0, 4, 7}, {464, 96, 6, 16, 255, 0, 4, 0, 0, 0, 499, 0, 0, 1, 0, 0, 0, 0, 7}, {528, 64, 32, 24, 255, 0, 4, 0, 0, 32, 784, 0, 0, 1, 0, 0, 0, 0, 7}, {528, 88, 8, 8, 255, 0, 2, 3, 0, 8, 568, 0, 0, 0, 0, 0, 0, -1, 7}, {264, 73, 6, 6, 255, 1, 48, 0, 1, 6, 108, 0, 0, 0, 0, 0, 0, 0, 6}, {528, 88, 8, 8, 255, 0, 2, 3, 0, 8, 568, 0, 0, 0, 0, 0, 0, -1, 6}, {528, 96, 8, 8, 160, 8, 2, 3, 0, 8, 552, 0, 0, 0, 0, 0, 0, -1, 6}, {304, 64, 14, 11, 255, 0, 8, 0, 0, 14, 431, 0, 0, 0, 0, 0, 0, 0, 6}, {298, 74, 6, 6, 255, 24, 48, 0, 1, 6, 108, 0, 0, 0, 0, -2, 0, 0, 6}, {464, 176, 9, 7, 255, 24, 3, 0, 1, 0, 464, 0, 0, 0, 0, 0, 0, 0, 3}, {496, 160, 9, 7, 255, 0, 24, 0, 1, 0, 0, 0, 0, 0, 0, -64, 0, 4, 3}, {448, 64, 16, 16, 120, 0, 2, 0, 1, 0, 0, 0, 0, 0, 0, -64, 0, 4, 3}, {305, 50, 7, 6, 255, 0, 12, 0, 1, 0, 0, 0, 0, 0, 0, -48, 0, 2, 3}, {428, 80, 12, 12, 255, 0, 4, 0, 1, 12, 452, 0, 0, 1, 0, 0, 0, 0, 3}, {430, 92, 5, 5, 255, 0, 32, 0, 1, 5, 442, 0, 0, 1, 0, 0, 0, 0, 3}, {0, 96, 7, 12, 255, 0, 99, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3}, {576, 88, 8, 8, 255, 0, 2, 3, 0, 8, 617, 0, 0, 0, 0, 0, 0, -1, 7}, {0, 368, 12, 14, 255, 0, 3, 0, 0, 12, 72, 4, 0, 0, 0, 0, 0, 0, 7}, {32, 96, 16, 9, 255, 0, 4, 0, 0, 16, 64, 4, 0, 0, 0, 0, 0, 0, 7}, {304, 448, 32, 32, 180, 0, 48, 2, 1, 0, 304, 0, 0, 1, 0, 0, 0, 0, 1}};
    /**
     * Values for column 13: update moves the effect by its speeds only when that column is 0.
     */
    private static final int autoMovement = 0;
    private static final int manMovement = 1;
    public static final int aiIdle = 0;

    public static final int aiDelay = 1;
    /**
     * Column indices into a properties row. The code indexes with the literal numbers, so any
     * change to the column layout must change those literals too.
     */
    public static final int propFrameX = 0;
    public static final int propFrameY = 1;
    public static final int propW = 2;
    public static final int propH = 3;
    public static final int propAlpha = 4;
    public static final int propAlphaDecrease = 5;
    public static final int propAnimSpeed = 6;
    public static final int propAnimRotate = 7;
    public static final int propDeleteOffScreen = 8;
    public static final int propFrameAdd = 9;
    public static final int propFrameMax = 10;
    public static final int propFrameLoop = 11;
    public static final int propFrameLastDelay = 12;
    public static final int propMovement = 13;
    public static final int propXSpeed = 14;
    public static final int propYSpeed = 15;
    public static final int propXSpeedAdd = 16;
    public static final int propYSpeedAdd = 17;
    public static final int propRenderpass = 18;
    /**
     * Amount taken from alphaFloat on each update, in sixteenths of one alpha step; 0 turns fading
     * off.
     */
    int alphaDecrease;
    /**
     * Alpha shifted left by 4, so that small per-update decreases can build up before the visible
     * alpha drops.
     */
    int alphaFloat;
    /**
     * Taken from column 10: the frame x offset beyond which an animation pass ends.
     */
    int myFrameMax;
    /**
     * Animation passes still allowed. Values of 999 or more are never counted down, so such
     * effects loop until something else kills them; a value of 0 ends the effect after its first
     * pass.
     */
    int animLoopCountdown;

    @Override
    public final void init(int fxType, int spawnX, int spawnY, int fxSubType, EntitySprite myOwnerEntity, World world) {
        super.init(fxType, spawnX, spawnY, fxSubType, myOwnerEntity, null);
        entityType = entityFX;
        alphaDecrease = 0;
        spriteSet = 0;
        // xOffset and yOffset are sprite-sheet coordinates of the first frame; later steps shift
        // xOffset by whole frame widths to pick variants.
        xOffset = properties[myType][0];
        yOffset = properties[myType][1];
        w = properties[myType][2];
        h = properties[myType][3];
        myFrameMax = properties[myType][10];
        // A negative table size stands for a random size. For example, -8 becomes
        // getMyRandomValue(8) + 1.
        if (w < 0) {
            w = -w;
            w = getMyRandomValue(w) + 1;
        }
        if (h < 0) {
            h = -h;
            h = getMyRandomValue(h) + 1;
        }
        alpha = properties[myType][4];
        // Fixed-point alpha: an alpha of 255 is stored as 4080.
        alphaFloat = (alpha << 4);
        alphaDecrease = properties[myType][5];
        animSpeed = properties[myType][6];
        // The first frame step comes once animSpeed updates have counted down.
        animDelay = animSpeed;
        animLoopCountdown = properties[myType][11];
        xSpeed = properties[myType][14];
        ySpeed = properties[myType][15];
        xSpeedAdd = properties[myType][16];
        ySpeedAdd = properties[myType][17];
        renderPass = properties[myType][18];
        switch (myType) {
            case FX_DIZZYSTARS:
                break;
            case FX_DANGERSIGN:
                break;
            case FX_ALIENGOOBALL:
                break;
            case FX_ALIENGOOSPAT:
                // In Java, + and - bind tighter than <<, so this is (r - 48) << 1. A value r of 0
                // gives -96, which is 6 pixels per update toward negative y. targetY becomes a
                // landing line within 64 pixels of the spawn point.
                ySpeed = (getMyRandomValue(64) - 48 << 1);
                xSpeed = (getMyRandomValue(64) - 32 << 1);
                targetY = (y + getMyRandomValue(128) - 64);
                // Picks one of two frame columns at random.
                xOffset += getMyRandomValue(2) * w;
                break;
            case FX_ELECTRICDUST:
                // subType sets the main travel direction: 0 is toward negative y, 1 toward
                // positive x, 2 toward positive y, 3 toward negative x. The sideways speed starts
                // at random and update swings it back and forth. For example, r = 0 gives (0 - 4)
                // << 2 = -16.
                xOffset += getMyRandomValue(2) * w;
                switch (subType) {
                    case 0:
                        ySpeed = (-(getMyRandomValue(8) + 16));
                        xSpeedAdd = 8;
                        xSpeed = (getMyRandomValue(8) - 4 << 2);
                        break;
                    case 1:
                        xSpeed = (getMyRandomValue(8) + 16);
                        ySpeedAdd = 8;
                        ySpeed = (getMyRandomValue(8) - 4 << 2);
                        break;
                    case 2:
                        ySpeed = (getMyRandomValue(8) + 16);
                        xSpeedAdd = 8;
                        xSpeed = (getMyRandomValue(8) - 4 << 2);
                        break;
                    case 3:
                        xSpeed = (-(getMyRandomValue(8) + 16));
                        ySpeedAdd = 8;
                        ySpeed = (getMyRandomValue(8) - 4 << 2);
                        break;
                }
                depth = 8;
                break;
            case FX_ELECTRICPULSE:
                // xSpeedAdd is reused here as a frame step of one frame width. A speed of ±2 is
                // 1/8 pixel per update.
                xSpeedAdd = w;
                switch (subType) {
                    case 0:
                        ySpeed = -2;
                        break;
                    case 1:
                        xSpeed = 2;
                        break;
                    case 2:
                        ySpeed = 2;
                        break;
                    case 3:
                        xSpeed = -2;
                        break;
                }
                depth = 3;
                break;
            case FX_POWERSHIELD:
                break;
            case FX_PICKUPPICKEDUP:
                // The effect starts as a copy of the owner's sprite rectangle and position.
                xOffset = myOwnerEntity.xOffset;
                yOffset = myOwnerEntity.yOffset;
                w = myOwnerEntity.w;
                h = myOwnerEntity.h;
                x = myOwnerEntity.x;
                y = myOwnerEntity.y;
                renderPass = 10;
                break;
            case FX_WHISTLEBUBBLE:
                break;
            // The first four ids pick one of three frame columns at random, then fall through into
            // the flight setup shared with shells and skulls.
            case FX_BLOODSPAT:
            case FX_DEBRIS:
            case FX_FIREDEBRIS:
            case FX_ALIENGOO:
                xOffset += getMyRandomValue(3) * w;
            case FX_SKULLS:
            case FX_SHELLS:
                // Direction 3 throws toward positive x and direction 1 toward negative x. Any
                // other direction gets a larger speed with a random sign.
                myDirection = getMyRandomValue(4);
                targetY = (y + getMyRandomValue(20) - 10);
                if (myDirection == 3) {
                    // Example: r = 1 gives (1 + 2) << 3 = 24, which is 1.5 pixels per update.
                    xSpeed = (getMyRandomValue(4) + 2 << 3);
                } else if (myDirection == 1) {
                    xSpeed = (-(getMyRandomValue(4) + 2 << 3));
                } else {
                    xSpeed = (getMyRandomValue(6) + 3 << 3);
                    if (getMyRandomValue(100) < 50) {
                        xSpeed = (-xSpeed);
                    }
                }
                // Direction 2 goes up, direction 0 goes down, and the others get a random upward
                // speed between 0 and -56.
                if (myDirection == 2) {
                    ySpeed = (-(getMyRandomValue(4) + 2 << 3));
                } else if (myDirection == 0) {
                    ySpeed = (getMyRandomValue(4) + 2 << 3);
                } else {
                    ySpeed = (-(getMyRandomValue(8) << 3));
                }
                // Id 4 is FX_BLOODSPAT, which replaces the vertical speed with a smaller upward
                // one.
                if (myType == 4) {
                    ySpeed = (-(getMyRandomValue(3) << 3));
                }
                // targetX is reused to hold the bounce speed; update hands it to ySpeed on each
                // landing and halves it.
                targetX = ySpeed;
                // A flag showing that the first landing, and the shell sound that goes with it,
                // has not happened yet.
                aiCountdown = 1;
                rotate = 90;
                break;
            case FX_TINYDIRT:
                xOffset += getMyRandomValue(3) * w;
                rotate = getMyRandomValue(340);
                break;
            case FX_BROKENFLOOR:
                xOffset += getMyRandomValue(3) * w;
                depth = 4;
                rotate = (getMyRandomValue(16) - 8);
                break;
            case FX_TINYHEART:
                break;
            case FX_DROPINBALL:
                // The spawn y becomes the landing point, and the ball starts above it at -h so it
                // can fall in.
                targetY = y;
                y = (-h);
                break;
            case FX_ELECTRICITY:
                // 32 is 2 pixels per update, and the rotation is set to match the travel
                // direction.
                xSpeed = 0;
                ySpeed = 0;
                switch (subType) {
                    case 0:
                        ySpeed = -32;
                        break;
                    case 1:
                        rotate = 90;
                        xSpeed = 32;
                        break;
                    case 2:
                        rotate = 180;
                        ySpeed = 32;
                        break;
                    case 3:
                        rotate = 270;
                        xSpeed = -32;
                        break;
                }
                xOffset += getMyRandomValue(3) * w;
                break;
            case FX_MAINUNITSIGN:
                this.myOwnerEntity = myOwnerEntity;
                depth = 20;
                // Shifts to the sign variant for subType; update recomputes this column from the
                // owner.
                xOffset += this.subType * w;
                break;
            case FX_FLOORMARKERRECRUIT:
                this.myOwnerEntity = myOwnerEntity;
                // aiCountdown is the alpha target for the pulse in update. Starting it at 0 makes
                // the marker fade out first. The marker stays hidden while it has no owner.
                aiCountdown = 0;
                if (this.myOwnerEntity == null) {
                    this.visible = false;
                }
                break;
            case FX_FLOORMARKER:
                this.myOwnerEntity = myOwnerEntity;
                alpha = 255;
                aiCountdown = 0;
                if (this.myOwnerEntity == null) {
                    this.visible = false;
                }
                break;
            case FX_BULLETPARTICLE:
                // A subType above 100 uses the column at 249. Otherwise subType picks a 6-pixel
                // row, so subType 3 gives yOffset 12.
                if (this.subType > 100) {
                    xOffset = 249;
                } else {
                    xOffset = 240;
                    yOffset = ((this.subType - 1) * 6);
                }
                if (myOwnerEntity != null) {
                    setOurTarget(myOwnerEntity);
                }
                break;
        }
        // Seeded after the switch, so y = -h for the dropping ball and the owner's copied position
        // both reach the fixed-point position.
        floatX = (this.x << 4);
        floatY = (this.y << 4);
        // Kept for FX_ELECTRICPULSE, which ends when its frame returns here, and for
        // FX_MAINUNITSIGN, which picks its frame relative to it.
        baseXOffset = xOffset;
        baseYOffset = yOffset;
    }

    @Override
    public final void update(miniunit unit, World world) {
        super.update(unit, world);
        // When column 8 is 1, the effect dies once it is more than 128 pixels outside the visible
        // area. Render pass 11 is exempt from this and is always treated as on screen.
        if ((renderPass != 11) && (properties[myType][8] == 1) && ((x < World.offsetX - 128) || (y < World.offsetY - 128) || (x > World.offsetX + Render.width + 128) || (y > World.offsetY + Render.height + 128))) {
            this.died = true;
            return;
        }
        if (renderPass == 11) {
            this.onScreen = true;
        }
        // Example: alpha 128 with a decrease of 64 means alphaFloat 2048 falls by 64 per update.
        // The visible alpha then drops by 4 per update and the effect dies after 32 updates.
        if (alphaDecrease > 0) {
            alphaFloat -= alphaDecrease;
            alpha = (alphaFloat >> 4);
            if (alpha <= 0) {
                this.alpha = 0;
                this.died = true;
                return;
            }
        }
        // When the delay runs out, the frame moves by column 9. A step of 0 means a single-frame
        // effect that dies at its first step.
        this.animDelay -= 1;
        if (this.animDelay <= 0) {
            this.animDelay = properties[myType][6];
            xOffset += properties[myType][9];
            if (properties[myType][9] == 0) {
                this.died = true;
            }
            if (xOffset > this.myFrameMax) {
                // Example: start 0, step 6, max 108. Frames run 0, 6, …, 108, holding the last
                // frame for an extra column 12 updates. The next step, 114, passes the max, so the
                // effect either rewinds to column 0 or dies when no passes remain.
                if ((animLoopCountdown > 0) && (animLoopCountdown < 999)) {
                    animLoopCountdown -= 1;
                }
                if (animLoopCountdown <= 0) {
                    died = true;
                } else {
                    xOffset = properties[myType][0];
                }
            } else if (xOffset == this.myFrameMax) {
                this.animDelay += properties[myType][12];
            }
        }
        // Saved so that World.slowmotion can be set back to this value at the end of the per-type
        // step.
        int slowmotion = World.slowmotion;
        // Each slowmotion level halves the speed. For example, xSpeed 32 moves 2 pixels per update
        // normally, or 1 pixel at slowmotion 1.
        if (properties[myType][13] == 0) {
          // A per-update spin of less than 360 is wrapped back into the range 0 to 359.
          this.rotate += properties[myType][7];
          if (this.rotate >= 360) {
            rotate -= 360;
          }
          if (this.rotate < 0) {
            rotate += 360;
          }
          floatX += (xSpeed >> World.slowmotion);
          floatY += (ySpeed >> World.slowmotion);
          x = (floatX >> 4);
          y = (floatY >> 4);
          // The speed-add columns act as a constant acceleration on each update.
          xSpeed += xSpeedAdd;
          ySpeed += ySpeedAdd;
        }
        switch (myType) {
            case FX_WHITEGUNFLASH:
                // Adds a light offset 8 pixels into the flash sprite.
                Light.addLight(this.x + 8, this.y + 8, 24.0F, 5, 0.0F, 0.81F, 0.78F, 0.8F, 0.1F, true, false);
                break;
            case FX_DIZZYSTARS:
                break;
            case FX_DANGERSIGN:
                break;
            case FX_ALIENGOOBALL:
                break;
            case FX_ALIENGOOSPAT:
                // Holds the frame. The goo spins in proportion to its sideways speed, with a
                // gravity of 4 per update up to 96.
                this.animDelay = 999;
                switch (this.aiState) {
                    case 0:
                        this.rotate += (this.xSpeed >> 1);
                        if (this.ySpeed < 96) {
                            this.ySpeed += 4;
                        }

                        // On reaching its landing line, it is replaced by an FX_ALIENGOO at the
                        // same point, with a splat sound.
                        if (this.y >= this.targetY) {
                            this.died = true;
                            FXEntityList.add(FX_ALIENGOO, this.x, this.y, 0, null);
                            Audio.playSoundPitched(Audio.FX_GORESPLAT);
                        }

                        break;
                    case 1:
                        // In state 1 the goo fades by one alpha step per update.
                        this.alpha -= 1;
                        if (this.alpha <= 0) {
                            this.died = true;
                        }
                }
                break;

            case FX_ELECTRICDUST:
                // Moves itself without the slowmotion shift.
                this.floatX += this.xSpeed;
                this.floatY += this.ySpeed;
                this.x = (this.floatX >> 4);
                this.y = (this.floatY >> 4);
                // The sideways speed swings between -16 and 16 in steps of 8. For example, -16
                // goes to -8, 0, 8 and 16, then the add flips to -8 and the speed comes back down.
                switch (this.subType) {
                    case 0:
                        this.xSpeed += this.xSpeedAdd;
                        if (this.xSpeed >= 16) {
                            this.xSpeedAdd = -8;
                        } else if (this.xSpeed <= -16) {
                            this.xSpeedAdd = 8;
                        }
                        break;
                    case 1:
                    case 3:
                        this.ySpeed += this.ySpeedAdd;
                        if (this.ySpeed >= 16) {
                            this.ySpeedAdd = -8;
                        } else if (this.ySpeed <= -16) {
                            this.ySpeedAdd = 8;
                        }
                        break;
                    case 2:
                        this.xSpeed += this.xSpeedAdd;
                        if (this.xSpeed >= 16) {
                            this.xSpeedAdd = -8;
                        } else if (this.xSpeed <= -16) {
                            this.xSpeedAdd = 8;
                        }
                        break;
                }

                if (this.animDelay > 0) {
                    this.animDelay -= 1;
                } else {
                    // Steps one frame width when the delay runs out, and the effect dies once the
                    // frame is past 442.
                    this.xOffset += this.w;
                    if (this.xOffset > 442) {
                        this.died = true;
                    }
                    this.animDelay = 32;
                }
                break;
            case FX_ELECTRICPULSE:
                this.floatX += this.xSpeed;
                this.floatY += this.ySpeed;
                this.x = (this.floatX >> 4);
                this.y = (this.floatY >> 4);
                if (this.animDelay > 0) {
                    this.animDelay -= 1;
                } else {
                    // Frames run forward until the frame offset equals 452, then run backward by
                    // w, and the effect dies back at baseXOffset. Both checks are exact, so both
                    // points must be whole frame widths apart.
                    this.xOffset += this.xSpeedAdd;
                    if (this.xOffset == 452) {
                        this.xSpeedAdd = (-this.w);
                    } else if (this.xOffset == this.baseXOffset) {
                        this.died = true;
                    }
                    this.animDelay = 4;
                }


                // Two lights are added at the same point, one with radius 16 and one with radius
                // 24.
                Light.addLight(this.x + 4, this.y + 4, 16.0F, 5, 0.0F, 0.0F, 0.5F, 1.0F, 1.0F, false, true);
                Light.addLight(this.x + 4, this.y + 4, 24.0F, 5, 0.0F, 0.0F, 0.5F, 1.0F, 1.0F, false, false);
                break;
            case FX_PICKUPPICKEDUP:
                break;
            case FX_POWERSHIELD:
                // The shield tracks its owner's position and dies once the owner is gone or has
                // died.
                if ((this.myOwnerEntity == null) || (this.myOwnerEntity.died)) {
                    this.died = true;
                    break;
                }
                this.x = this.myOwnerEntity.x;
                this.y = this.myOwnerEntity.y;
                Light.addLight(this.x + getMyRandomValue(4), this.y + getMyRandomValue(4), 48 + getMyRandomValue(4) * 4, 5, 0.0F, 1.0F, 0.5F, 0.1F, 1.0F, false, false);
                break;
            case FX_TINYHEART:
                break;
            case FX_WHISTLEBUBBLE:
                break;
            case FX_BROKENFLOOR:
                break;
            case FX_DROPINBALL:
                // Falls by its own speed until it reaches the landing point. It then shakes the
                // screen and sets the owner's fireDelay to 0.
                this.animDelay = 999;
                this.floatY += this.ySpeed;
                this.y = (this.floatY >> 4);
                if (this.y >= this.targetY) {
                    this.died = true;
                    World.setScreenshake(2);
                    if (this.myOwnerEntity != null) {
                        this.myOwnerEntity.fireDelay = 0;
                    }
                }
                break;
            case FX_ELECTRICITY:
                // The light is added before x and y are refreshed from the fixed-point position.
                Light.addLight(this.x, this.y + 8, 24.0F, 5, 0.0F, 0.0F, 0.5F, 1.0F, 1.0F, false, false);
                this.x = (this.floatX >> 4);
                this.y = (this.floatY >> 4);
                break;
            case FX_FLOORMARKERRECRUIT:
                // The marker dies with its owner, or when the owner's aiState is 903. Otherwise it
                // spins and sits centred under the owner's feet.
                if ((this.myOwnerEntity == null) || (this.myOwnerEntity.died) || (this.myOwnerEntity.aiState == 903)) {
                    this.died = true;
                } else {
                    this.visible = true;
                    this.rotate += 4;
                    if (this.rotate >= 359) {
                        this.rotate -= 360;
                    }
                    // Example: owner x 100, owner w 32 and marker w 16 give 100 + 16 - 8 = 108.
                    this.x = (this.myOwnerEntity.x + (this.myOwnerEntity.w >> 1) - (this.w >> 1));
                    this.y = (this.myOwnerEntity.y + this.myOwnerEntity.h - 18);
                }
                this.animDelay = 99;
                // aiCountdown serves as the target alpha. Each time alpha reaches it, the target
                // switches, giving a pulse between 64 and 200 at 4 alpha steps per update.
                if (this.alpha <= this.aiCountdown) {
                    this.alpha += 4;
                    if (this.alpha >= this.aiCountdown) {
                        this.alpha = this.aiCountdown;
                        this.aiCountdown = 64;
                    }
                } else if (this.alpha > this.aiCountdown) {
                    this.alpha -= 4;
                    if (this.alpha <= this.aiCountdown) {
                        this.alpha = this.aiCountdown;
                        this.aiCountdown = 200;
                    }
                }
                break;
            case FX_FLOORMARKER:
                // Re-attaches to whichever monster World.firstTargetUID names whenever the UID
                // changes.
                if ((World.firstTargetUID >= 0) && ((this.myOwnerEntity == null) || (this.myOwnerEntity.getUID() != World.firstTargetUID))) {
                    this.myOwnerEntity = MonsterEntityList.getEntityByUID(World.firstTargetUID);
                }
                // With no valid owner the marker only hides; it clears the target UID and stays
                // alive for the next target.
                if ((this.myOwnerEntity == null) || (this.myOwnerEntity.died) || (this.myOwnerEntity.aiState == 903)) {
                    World.firstTargetUID = -1;
                    this.visible = false;
                } else {
                    this.visible = true;
                    this.rotate += 4;
                    if (this.rotate >= 359) {
                        this.rotate -= 360;
                    }
                    this.x = (this.myOwnerEntity.x + (this.myOwnerEntity.w >> 1) - (this.w >> 1));
                    this.y = (this.myOwnerEntity.y + this.myOwnerEntity.h - 18);
                }
                this.animDelay = 99;
                // This pulse runs from 64 to 255. Starting from init's alpha 255 and target 0, the
                // marker first fades to 0, then rises to 255, then cycles between 64 and 255.
                if (this.alpha <= this.aiCountdown) {
                    this.alpha += 4;
                    if (this.alpha >= this.aiCountdown) {
                        this.alpha = this.aiCountdown;
                        this.aiCountdown = 64;
                    }
                } else if (this.alpha > this.aiCountdown) {
                    this.alpha -= 4;
                    if (this.alpha <= this.aiCountdown) {
                        this.alpha = this.aiCountdown;
                        this.aiCountdown = 255;
                    }
                }
                break;
            case FX_BLOODSPAT:
                // Blood falls with a gravity of 8 per update and does not bounce: on landing it
                // moves to render pass 1 and stays put.
                this.animDelay = 99;
                switch (this.aiState) {
                    case 0:
                        this.alpha = 255;
                        this.rotate += this.xSpeed;
                        if (this.rotate < 0) {
                            this.rotate += 360;
                        } else if (this.rotate > 359) {
                            this.rotate -= 360;
                        }
                        if (this.ySpeed < 256) {
                            this.ySpeed += 8;
                        }
                        if ((this.y >= this.targetY) && (this.ySpeed >= 0)) {
                            this.renderPass = 1;
                            this.y = this.targetY;
                            this.aiState = 1;
                        }
                        break;
                    case 1:
                        this.y = this.targetY;
                        this.ySpeed = 0;
                        this.xSpeed = 0;
                        break;
                }
                break;
            case FX_PLASMAEXHAUST:
                // The light position and radius are jittered a little on each update.
                Light.addLight(this.x + getMyRandomValue(4), this.y + getMyRandomValue(4), 48 + getMyRandomValue(4) * 4, 5, 0.0F, 1.0F, 0.5F, 0.1F, 1.0F, false, false);
                break;
            case FX_SHELLS:
            case FX_SKULLS:
            case FX_DEBRIS:
            case FX_FIREDEBRIS:
            case FX_ALIENGOO:
                // Pieces spin by their sideways speed and fall with a gravity of 4 per update,
                // capped at 256, until they reach the landing line.
                switch (this.aiState) {
                    case 0:
                        this.alpha = 255;
                        this.animDelay = 16;
                        this.rotate += this.xSpeed;
                        if (this.rotate < 0) {
                            this.rotate += 360;
                        } else if (this.rotate > 359) {
                            this.rotate -= 360;
                        }
                        if (this.ySpeed < 256) {
                            this.ySpeed += 4;
                        }
                        if ((this.y >= this.targetY) && (this.ySpeed >= 0)) {
                            // Only on the first landing: shells (id 2) play a sound.
                            if (this.aiCountdown == 1) {
                                if (myType == 2) {
                                    Audio.playSoundPitched(Audio.FX_SHELLFALL);
                                }
                                this.aiCountdown = 0;
                            }
                            this.renderPass = 3;
                            this.y = this.targetY;
                            this.floatY = (this.y << 4);
                            // Bounce trace: a start of -40 gives landings at -40, -20, -10, -5, -3
                            // and -2. targetX then reaches -1, which lies inside ±2, so the piece
                            // comes to rest.
                            this.ySpeed = this.targetX;
                            this.targetX >>= 1;
                            // Pieces thrown in direction 0 move their landing line up by 4 to 11
                            // pixels on each bounce.
                            if (this.myDirection == 0) {
                                this.targetY -= getMyRandomValue(8) + 4;
                            }
                            if ((this.targetX > -2) && (this.targetX < 2)) {
                                this.aiState = 1;
                            }
                        }
                        // Fire debris (12) and alien goo (16) leave a trail. With a delay of 2, a
                        // trail effect is spawned on every third update while the piece is
                        // airborne.
                        if (this.myType == 12) {
                            if (this.fireDelay > 0) {
                                this.fireDelay -= 1;
                            } else {
                                this.fireDelay = 2;
                                FXEntityList.add(FX_MINIFIREEXPLOSION, this.x, this.y, 0, this);
                            }
                        } else if (this.myType == 16) {
                            if (this.fireDelay > 0) {
                                this.fireDelay -= 1;
                            } else {
                                this.fireDelay = 2;
                                FXEntityList.add(FX_ALIENGOOBALL, this.x, this.y, 0, this);
                            }
                        }
                        break;
                    case 1:
                        this.y = this.targetY;
                        this.ySpeed = 0;
                        this.xSpeed = 0;
                        break;
                }
                // The shadow stays on the landing line while the piece is in the air.
                World.addShadow(this.x, this.targetY, this);
                break;
            case FX_BULLETPARTICLE:
                this.animDelay = 999;
                this.floatX += this.xSpeed;
                this.floatY += this.ySpeed;
                this.x = (this.floatX >> 4);
                this.y = (this.floatY >> 4);
                // Leaves a dirt trail, jittered by a few pixels, on every update.
                FXEntityList.add(FX_TINYDIRT, this.x + getMyRandomValue(4) - 1, this.y + getMyRandomValue(4) - 1, 0, null);
                // keep flying while still short of the target on either axis
                if (((this.xSpeed != 0) && ((this.xSpeed >= 0) || (this.x > this.targetX + 4)) && ((this.xSpeed < 0) || (this.x < this.targetX - 4))) || ((this.ySpeed != 0) && ((this.ySpeed >= 0) || (this.y > this.targetY + 4)) && ((this.ySpeed < 0) || (this.y < this.targetY - 4)))) {
                    break;
                }
                // Example: with xSpeed positive and targetX 100, the particle keeps flying while x
                // < 96 and dies once x reaches 96.
                this.died = true;
                break;
            case FX_MINIFIREEXPLOSION:
                // Spawns dirt only while the animation delay is below 16.
                if (this.animDelay < 16) {
                    FXEntityList.add(FX_TINYDIRT, this.x, this.y, 0, null);
                }

                break;
            case FX_FLOOREXPLOSION:
                break;
            case FX_MAINUNITSIGN:
                if ((this.myOwnerEntity != null) && (!this.myOwnerEntity.died) && (this.myOwnerEntity.aiState != 903)) {
                    this.animDelay = 99;
                    this.x = (this.myOwnerEntity.x + (this.myOwnerEntity.w >> 1) - (this.w >> 1));
                    this.y = (this.myOwnerEntity.y - (this.h + 2));
                    // The sign's frame column follows the owner's unitType in steps of w from
                    // baseXOffset, which already holds init's subType step. The sign sits h + 2
                    // pixels above the owner.
                    this.xOffset = this.baseXOffset + (this.myOwnerEntity.unitType - this.subType) * this.w;
                    break;
                }
                // Dies as soon as the owner is gone, has died, or has aiState 903.
                this.died = true;
                break;
            default:
                break;
        }
        // Sets World.slowmotion back to the value read before the per-type step.
        World.slowmotion = slowmotion;
    }
}
