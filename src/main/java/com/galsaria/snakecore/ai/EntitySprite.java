/*
 * Provides the base game entity: a Sprite extended with position, movement, AI, combat, animation
 * and setting fields, plus a per-entity random sequence that can be replayed. The constructor and
 * init both take their UID from one static counter shared by every instance, so an entity that is
 * re-initialised gets a fresh UID. Each frame, update computes the tile position and onScreen
 * flag, and animateMe steps through the animationFrames table through handleFrame, which rewrites
 * xOffset. animationFrames must be filled and setAnimation called before animateMe, because
 * animationCycle starts at -1. setOurTarget chains target picking, calculateSpeed and
 * calculateMyRotation, all drawing from getMyRandomValue.
 */
package com.galsaria.snakecore.ai;

import com.galsaria.snakecore.Globals;
import com.galsaria.snakecore.World;
import com.galsaria.utils.Rect;
import com.galsaria.utils.Render;
import com.galsaria.utils.Sprite;

public class EntitySprite extends Sprite {

  public boolean onScreen;
  public boolean visible;
  public boolean isPlayer;

  //tracking ID
  public int UID = -1;
  public String name;
  public int entityType;
  public int subType;
  public int myRandom;
  public int myRandomStartSeed;
  public boolean isFirstFrame;
  // kinds of entity
  public static final int entityUnset = 0;
  public static final int entityPlayer = 1;
  public static final int entityMonster = 2;
  public static final int entityBullet = 3;
  public static final int entityFX = 4;
  // to smoothly animate sprites
  public static final int animOnce = 0;
  public static final int animLoop = 1;
  public static final int animLoopBack = 2;
  public static final int animHaltAtEnd = 3;
  public static final int animFrameByFrame = 4;
  // static values for animation arrays
  public static final int animationInfoLength = 0;
  public static final int animationInfoSpeed = 1;
  public static final int animationInfoPlaystyle = 2;
  public static final int animationInfoFirstFrame = 3;

  // animation vars
  public int animationCycle;
  public int animationFrame;
  public int animationFrameAdd;
  public int animDelay;
  public int animSpeed;
  public boolean animationDone;
  public boolean doneAnimation;
  public int[][] animationFrames;
  public int baseXOffset;
  public int baseYOffset;
  /**
   * init stores this value in nearBy.
   */
  public static final int NOTHINGNEARBY = 65535;
  public int dangerLevel;
  public int nearBy;
  public int nearByDangerLevel;
  public int nearMonsterX;
  public int nearMonsterY;
  /**
   * Holds the next UID to issue; the constructor and each init call read it and then add one.
   */
  private static int mUID;
  // tile position
  public int tileX;
  public int tileY;
  // a small bit slimmer than the actual unit
  public int collisionBoxWidthOffset;
  public int collisionBoxTopOffset;
  public int collisionBoxBottomOffset;
  public boolean disabled;
  public int targetX;
  public int targetY;
  public int weaponX;
  public int weaponY;
  public int weaponTargetX;
  public int weaponTargetY;
  public int aiState;
  public int aiCountdown;
  public int startX;
  public int startY;
  public boolean atACliff;
  public int runVelocity;
  public int fireDelay;
  public int fireRange;
  public int firePower;
  public int xSpeed;
  public int ySpeed;
  public int xSpeedAdd;
  public int ySpeedAdd;
  // if we should fall down or bounces
  public int gravityMax;
  public int gravitySpeed;
  public int parentUID;
  public boolean activated;
  public boolean died;
  public int energy;
  public int maxEnergy;
  public EntitySprite myOwnerEntity;
  // temp Sprites on top
  public Sprite[] extraSprites;
  // last entity we collided with
  public EntitySprite lastCollidedWith;
  /**
   * init copies this into gravityMax for every entity.
   */
  public static final int GRAVITYDEFAULT = 64;
  public int fireAmmoCount;
  public int myOwner;
  public int myWeaponID;
  public int myDirection;
  public int hitCountdown;
  public int myType;
  public int unitType;
  /**
   * A growable list of integer flags; removeSetting overwrites an entry with -1 rather than
   * shrinking the array.
   */
  public int[] settings;
  public int floatX;
  public int floatY;
  public int childUID;



  /**
   * animationCycle of -1 matches no real cycle, so the first setAnimation call always applies.
   */
  public EntitySprite() {
    UID = mUID;
    mUID += 1;
    animationCycle = -1;
    regenerateMyRandomSeed();
  }
  /**
   * Keeps the starting value so resetRandomValue can replay the same sequence that
   * getMyRandomValue produces from here.
   */
  public void regenerateMyRandomSeed() {
    myRandom = Globals.getRandom(2048);
    myRandomStartSeed = myRandom;
  }

  public void setInvisible(int amount, int flag) {

  }


  /**
   * Copies most fields, including UID, so the copy shares the source's identity. settings,
   * animationFrames and extraSprites are rebuilt as new arrays, while lastCollidedWith and
   * myOwnerEntity still point at the same objects. Fields not assigned here, such as entityType,
   * isPlayer and fireAmmoCount, keep this object's values.
   */
  public void clone(EntitySprite borg) {
    super.clone(borg);

    UID = borg.UID;
    name = borg.name;
    myRandom = borg.myRandom;
    myRandomStartSeed = borg.myRandomStartSeed;
    isFirstFrame = borg.isFirstFrame;
    deleted = borg.deleted;
    tileX = borg.tileX;
    tileY = borg.tileY;
    startX = borg.startX;
    startY = borg.startY;
    x = borg.x;
    y = borg.y;
    floatX = borg.floatX;
    floatY = borg.floatY;
    targetX = borg.targetX;
    targetY = borg.targetY;
    xSpeed = borg.xSpeed;
    ySpeed = borg.ySpeed;
    xSpeedAdd = borg.xSpeedAdd;
    ySpeedAdd = borg.ySpeedAdd;
    doneAnimation = borg.doneAnimation;
    collisionBoxWidthOffset = borg.collisionBoxWidthOffset;
    collisionBoxTopOffset = borg.collisionBoxTopOffset;
    collisionBoxBottomOffset = borg.collisionBoxBottomOffset;
    parentUID = borg.parentUID;
    gravityMax = borg.gravityMax;
    gravitySpeed = borg.gravitySpeed;
    onScreen = borg.onScreen;
    visible = borg.visible;
    myDirection = borg.myDirection;
    animDelay = borg.animDelay;
    animSpeed = borg.animSpeed;
    animationDone = borg.animationDone;
    hitCountdown = borg.hitCountdown;
    baseXOffset = borg.baseXOffset;
    baseYOffset = borg.baseYOffset;
    aiState = borg.aiState;
    aiCountdown = borg.aiCountdown;
    activated = borg.activated;
    energy = borg.energy;
    fireDelay = borg.fireDelay;
    dangerLevel = borg.dangerLevel;
    myType = borg.myType;
    subType = borg.subType;
    myOwner = borg.myOwner;
    myWeaponID = borg.myWeaponID;
    lastCollidedWith = borg.lastCollidedWith;
    myOwnerEntity = borg.myOwnerEntity;
    died = borg.died;
    disabled = borg.disabled;
    fireRange = borg.fireRange;
    firePower = borg.firePower;
    if (borg.settings != null) {
      settings = new int[borg.settings.length];
      for (int i1 = 0; i1 < borg.settings.length; i1++) {
        settings[i1] = borg.settings[i1];
      }
    }
    if (borg.animationFrames != null) {
      animationFrames = new int[borg.animationFrames.length][];
      for (int i1 = 0; i1 < borg.animationFrames.length; i1++) {
        animationFrames[i1] = new int[borg.animationFrames[i1].length];
        for (int i2 = 0; i2 < borg.animationFrames[i1].length; i2++) {
          animationFrames[i1][i2] = borg.animationFrames[i1][i2];
        }
      }
    }
    maxEnergy = borg.maxEnergy;
    // null slots in the source array stay null in the copy.
    if (borg.extraSprites != null) {
      extraSprites = new Sprite[borg.extraSprites.length];
      for (int i1 = 0; i1 < extraSprites.length; i1++) {
        if (borg.extraSprites[i1] != null) {
          extraSprites[i1] = new Sprite();
          extraSprites[i1].clone(borg.extraSprites[i1]);
        }
      }
    }
    animationCycle = borg.animationCycle;
    animationFrame = borg.animationFrame;
    animationFrameAdd = borg.animationFrameAdd;
    myRandom = borg.myRandom;
    myRandomStartSeed = borg.myRandomStartSeed;
  }


  public int getUID() {
    return UID;
  }
  /**
   * Returns the UID the next constructor or init call will take, not the last one issued.
   */
  public static int showCurrentUID() {
    return mUID;
  }

  public final void setX(int x) {
    this.x = x;
  }
  public final void setY(int y) {
    this.y = y;
  }
  public final void resetMyXY(int x, int y) {
    this.x = x;
    this.y = y;
  }
  public final void resetRandomValue() {
    myRandom = myRandomStartSeed;
  }


  /**
   * Returns the current state modulo aMax, then advances the state. The same seed always gives the
   * same sequence. aMax of 0 throws ArithmeticException. A negative state gives the remainder's
   * size, so the result stays in [0, aMax).
   */
  public int getMyRandomValue(int aMax) {
    // Example: with state 10 and aMax 3, 10%3 is 1, so 1 is returned; state -10 gives -1, which
    // abs turns into 1.
    int value = Math.abs(myRandom%aMax);
    int mixed = (myRandom ^ (myRandom << 11)) + 1;
    myRandom = myRandom ^ (myRandom >> 19) ^ (mixed ^ (mixed >> 8));
    return value;
  }


  /**
   * The range test is strict, so with x=100, ix=90 and range=10 the entity is not near, because
   * 100 < 100 fails. A dead entity is never near.
   */
  public boolean nearPosition(int ix, int iy, int range, int rangey) {
    if (this.died) {
      return false;
    }

    if ((x > ix - range) && ((x) < ix + range)) {
      if ((y > iy - rangey) && ((y) < iy + rangey)) {
        return true;
      }
    }
    return false;
  }

  // generic init object
  public void init(int aType, int ix, int iy, int subtype, EntitySprite parent, World cu) {
    super.init();
    if (this.extraSprites != null) {
      this.extraSprites = null;
    }

    this.UID = mUID;
    mUID += 1;
    this.regenerateMyRandomSeed();
    this.entityType = entityUnset;
    this.nearMonsterX = -1;
    this.nearBy = NOTHINGNEARBY;

    this.nearMonsterY = -1;
    this.isFirstFrame = true;
    this.isPlayer = false;
    this.x = ix;
    this.y = iy;

    this.targetX = this.x;
    this.targetY = this.y;
    this.gravityMax=GRAVITYDEFAULT;
    this.gravitySpeed=4;
    this.dangerLevel=0;

    this.animationCycle = -1;
    this.childUID = -1;
    this.parentUID = -1;
    this.myOwnerEntity = null;
    this.doneAnimation = true;

    if (parent != null) {
      this.parentUID = parent.UID;
      this.myOwnerEntity = parent;
    }
    this.pivotX = -1;
    this.pivotY = -1;
    this.flipX = false;
    this.xSpeed = 0;
    this.ySpeed = 0;
    this.collisionBoxWidthOffset = 0;
    this.collisionBoxTopOffset = 0;
    this.collisionBoxBottomOffset = 0;
    this.deleted = false;
    this.died = false;
    this.disabled = false;
    this.visible = true;
    this.alpha = 255;
    this.rotate = 0;
    this.myType = aType;
    this.subType = subtype;
    this.depth = 0;
    this.aiState = 0;
    this.aiCountdown = 0;
  }


  /**
   * Unlike the other init, this one draws no UID and resets no position. It only reseeds the
   * random sequence and sets doneAnimation.
   */
  public void init(int ix, int iy, int aWidth, int aHeight, int animspeed, int stepType, EntitySprite parent, World cu) {
    // override!
    regenerateMyRandomSeed();
    this.doneAnimation = true;

  }

  public void update(miniunit unit, World cu) {
    // tileX uses the horizontal centre and tileY a point two pixels above the bottom, each divided
    // by 16 through the shift. Example: x=40 and w=16 give (40+8)>>4 = 3.
    tileX = (x + (w >> 1)) >> 4;
    tileY = (y + (h - 2)) >> 4;
    // within the visible area plus a margin
    if (x + w > World.offsetX - 64 - w && x < World.offsetX + Render.width + 64 && y + h > World.offsetY - 64 - h
        && y < World.offsetY + Render.height + 64) {
      onScreen = true;
    } else {
      onScreen = false;
    }
    // Moving code such as handleWalkMovement sets doneAnimation to false during a frame; this puts
    // it back to true each update.
    doneAnimation = true;
  }

  /**
   * Edges are inclusive, so boxes that merely touch (this.x+w equal to ai.x) count as colliding.
   */
  public final boolean collidingWith(Sprite ai) {
    if (this.x > (ai.x + ai.w) || (this.x + this.w < ai.x)) {
      return false;
    }
    if (this.y > (ai.y + ai.h) || ((this.y + this.h) < ai.y)) {
      return false;
    }
    return true;
  }

  /**
   * The other entity's box is scaled by its size and then shrunk by offset on every side. Example:
   * ai.x=0, w=16, size=1 and offset=2 leave the span 2 to 14.
   */
  public final boolean collidingWith(EntitySprite ai, int offset) {
    if (this.x > ((ai.x + (ai.w*ai.size)) - offset) || ((this.x + this.w) <(ai.x + offset))) {
      return false;
    }
    if (this.y > ((ai.y + (ai.h*ai.size)) - offset) || ((this.y + this.h) < (ai.y + offset))) {
      return false;
    }
    return true;
  }

  public final boolean collidingWith(Rect area) {
    if (this.x > (area.right) || (this.x + this.w < area.left)) {
      return false;
    }
    if (this.y > (area.bottom) || ((this.y + this.h) < area.top)) {
      return false;
    }
    return true;
  }


  /**
   * Only the first match is cleared. The -1 marker stays in the array, so hasSetting(-1) becomes
   * true afterwards.
   */
  public final void removeSetting(int setting) {
    if (this.settings != null) {
      for (int i1 = 0; i1 < this.settings.length; i1++) {
        if (this.settings[i1] == setting) {
          this.settings[i1] = -1;
          return;
        }
      }
    }
  }


  /**
   * A setting already present leaves the array unchanged. Otherwise the array grows by one and the
   * new value goes last; -1 slots are not reused. Example: [5,-1] plus 7 gives [5,-1,7].
   */
  public final void addSetting(int setting) {
    int[] newSettings;
    if (settings != null) {
      newSettings = new int[this.settings.length + 1];
      for (int i1 = 0; i1 < this.settings.length; i1++) {
        // a removed setting stays -1
        newSettings[i1] = this.settings[i1];
        if (this.settings[i1] == setting) {
          return;
        }
      }
    } else {
      newSettings = new int[1];
    }
    newSettings[newSettings.length - 1] = setting;
    settings = newSettings;
  }


  public final boolean hasSetting(int setting) {
    if (settings == null || settings.length == 0) {
      return false;
    }
    for (int i1 = 0; i1 < this.settings.length; i1++) {
      if (this.settings[i1] == setting) {
        return true;
      }
    }
    return false;
  }


  /**
   * Needs animationFrames filled and animationCycle set to a valid row, or the array reads fail.
   */
  public final void handleFrame() {
    if (animationFrame > animationFrames[animationCycle][animationInfoLength] - 1) {
      // handle beyond length
      switch (animationFrames[animationCycle][animationInfoPlaystyle]) {
        case animOnce:
          // stays on the last frame
          animationFrame = animationFrames[animationCycle][animationInfoLength]-1;
          break;
        case animLoop:
          animationFrame = 0;
          break;
        // animationDone is set only by this case, and setAnimation clears it again.
        case animHaltAtEnd:
          animationDone = true;
          animationFrame = animationFrames[animationCycle][animationInfoLength]-1;
          animationFrameAdd = 0;
          break;
        // The frame is clamped to the last one and the step turns to -1, so the animation then
        // plays backwards until it drops below 0.
        case animLoopBack:
          animationFrame = animationFrames[animationCycle][animationInfoLength]-1;
          animationFrameAdd = -1;
          break;
      }
    } else if (animationFrame < 0) {
      // backward
      animationFrame = 0;
      animationFrameAdd = 1;
      animateCycleLoop();
    }
    // animateMe counts this delay down to 0 before the next advance, so a speed of 3 keeps each
    // frame for 4 calls.
    animDelay = animationFrames[animationCycle][animationInfoSpeed];
    // Frames sit side by side in the sheet. Example: baseXOffset 32, w 16 and a stored column of 2
    // give an xOffset of 64.
    xOffset=(short)(baseXOffset+(animationFrames[animationCycle][animationFrame+animationInfoFirstFrame]*w));
  }




  /**
   * Steps one frame at once, ignoring animDelay, and does not call animateCycleEnd.
   */
  public final void nextFrame() {
    animationFrame += animationFrameAdd;
    handleFrame();
  }


  /**
   * Empty hooks for subclasses. animateCycleLoop runs when a loop-back animation returns to frame
   * 0, and animateCycleEnd runs after every delayed advance in animateMe, not only at the end of a
   * cycle.
   */
  public void animateCycleLoop() {}
  public void animateCycleEnd() {}

  public final void animateMe() {
    // Cycles marked animFrameByFrame are never advanced here, so their frames must be moved with
    // nextFrame or setAnimationFrame.
    if (animationFrames[animationCycle][animationInfoPlaystyle] != animFrameByFrame) {
      if (animDelay > 0) {
        animDelay--;
      } else {
        animationFrame += animationFrameAdd;
        handleFrame();
        animateCycleEnd();
      }
    } else {
      // dont animate ourself

    }
  }

  /**
   * Asking for the current cycle does nothing, so calling this every frame does not restart the
   * animation.
   */
  public void setAnimation(int cycle) {
    if (this.animationCycle != cycle) {
      this.animationCycle = cycle;
      this.animationFrame = 0;
      this.animationFrameAdd = 1;
      animDelay = animationFrames[animationCycle][animationInfoSpeed];
      animationDone = false;
      xOffset=(short)(baseXOffset+(animationFrames[animationCycle][animationFrame+animationInfoFirstFrame]*w));
    }
  }


  /**
   * Treats the argument as a sheet column directly, with no table lookup, and sets a fixed delay
   * of 4.
   */
  public void setAnimationFrame(int cycle) {
    xOffset=(short)(baseXOffset+(cycle*w));
  animDelay = 4;
  }

  /**
   * Only clears the myOwnerEntity reference when it matches; parentUID keeps its value.
   */
  public final void unChild(EntitySprite toUnChild) {
    if (toUnChild == myOwnerEntity) {
      myOwnerEntity = null;
    }
  }
  public final boolean isChild(EntitySprite toCheckChild) {
    return toCheckChild == myOwnerEntity;
  }

  /**
   * Default hook that accepts every hit; subclasses may return false.
   */
  public boolean beHitBy(BulletEntity by) {

    return true;
  }

  public void die() {
    died = true;
  }

  public void forceDeath() {

  }

  public void attack() {

  }

  public void triggerInteraction() {

  }
  public void increaseEnergy(int energy) {

  }
  public void decreaseEnergy(int energy) {
  }

  public void hitMe(EntitySprite bulletEntity, int damage) {

  }



  public void preLevelPass(EntitySprite parent, World cu) {


  }


  // to calculate angle for arrows and bullets
  public final void getRotationBasedOnSpeed(int sx, int sy) {
    rotate=(int)Math.toDegrees(Math.atan2((y+sy)-y, (x+sx)-x)+Math.PI/2);
    if (rotate< 0) {
      rotate += 360;
    }

  }


  /**
   * Aims from the left edge at the vertical centre of the entity. Each spread draw returns 0 to
   * spread-1 and then has spread/2 taken off, so a spread of 4 shifts by -2 to 1. A spread of 0
   * makes getMyRandomValue throw ArithmeticException.
   */
  public final void calculateSpeed(int destx, int desty, int speed, int randomSpreadValue) {
    int ix = x;
    int iy = y + (h >> 1);
    // handle randomness in target
    destx += getMyRandomValue(randomSpreadValue);
    desty += getMyRandomValue(randomSpreadValue);
    destx -= (randomSpreadValue >> 1);
    desty -= (randomSpreadValue >> 1);
    int dx = destx - ix;
    int dy = desty - iy;
    // Example: dx=30, dy=40 and speed 64 give a distance of 50, so xSpeed=(int)38.4=38 and
    // ySpeed=(int)51.2=51. A zero distance makes 0/0.0 NaN, which the int cast turns into 0.
    double distance = Math.sqrt((double) (dx * dx) + (double) (dy * dy));
    xSpeed = (int) (speed * (dx / distance));
    ySpeed = (int) (speed * (dy / distance));
  }


  /**
   * Unlike getRotationBasedOnSpeed, there is no 90 degree shift here, so 0 means moving toward
   * larger x.
   */
  public void calculateMyRotation() {
    // calculate our rotaion
    rotate=(int)Math.toDegrees(Math.atan2(ySpeed,xSpeed));
    if (rotate<0) {
      rotate += 360;
    }
  }

  /**
   * Rotates the attach point, which is the right edge (or the left edge when flipped) and 13
   * pixels below the top, around the entity's pivot. It uses the standard 2D rotation, with table
   * lookups indexed by whole degrees.
   */
  public final void calculateWeaponXY(Sprite entity) {
    int offx=entity.pivotX+entity.x;
    int offy=entity.pivotY+entity.y;
    int rotate=entity.rotate;
    int attachPointX=entity.w;
    if (entity.flipX == true) {
      attachPointX = 0;
    }
    // Angles above 359 have no table entry, so weaponX and weaponY keep their previous values.
    if (rotate> 359) {
      return;
    }
    if (rotate< 0) {
      rotate += 360;
    }

    this.weaponX = (int)((entity.x+attachPointX-offx)*Globals.cosTable[rotate] -
    ((entity.y+13-offy)*Globals.sinTable[rotate])+
    offx);
    this.weaponY = (int)((entity.y+13-offy)*Globals.cosTable[rotate] +
    ((entity.x+attachPointX-offx)*Globals.sinTable[rotate])+
    offy);

  }


  /**
   * Reads weaponX and weaponY, so calculateWeaponXY has to run first for them to be current. It
   * scales each by the table cosine or sine of the entity's rotation times range.
   */
  public final void calculateTargetXY(Sprite entity, int range) {
    int rotate =entity.rotate;

    if (rotate> 359) {
      return;
    }
    if (rotate< 0) {
      rotate += 360;
    }
    this.weaponTargetX=(int)(this.weaponX*(Globals.cosTable[rotate]*range));
    this.weaponTargetY=(int)(this.weaponY*(Globals.sinTable[rotate]*range));
  }

  /**
   * Sets the head's source rectangle to a 12 by 11 cell at column headLink in a fixed sheet row.
   * Its pivot is this entity's bottom centre, or the head's own centre when this is a player.
   */
  public void setHead(Sprite mySprite, int headLink) {
    mySprite.xOffset=(headLink*12);
    mySprite.yOffset=457;
    mySprite.w=12;
    mySprite.h=11;
    mySprite.pivotX=this.w>>1;

    mySprite.pivotY=this.h;
    if (entityType == entityPlayer) {
      mySprite.pivotY=mySprite.h>>1;
      mySprite.pivotX=mySprite.w>>1;

    }
  }


  /**
   * Tiles are 16 pixels. The method stops when the probe tile lies outside 2 to 94 on either axis.
   * It then shifts left while the right edge is in a solid tile, right while the left edge is, and
   * finally up while the bottom centre is.
   */
  public void unStuckMe() {
    int tile = (this.x+this.w)>>4;
    int middleTile=(this.y+this.h-3)>>4;
    if (middleTile <2 || middleTile>94) {
      return;
    }
    if (tile <2 || tile>94) {
      return;
    }

    while (World.isSolidTile(tile, middleTile) && tile > 0) {
      this.x--;
      tile = (this.x+this.w)>>4;
    }
    int innerTile = this.x>>4;
    while (World.isSolidTile(innerTile, middleTile) && innerTile < 96) {
      this.x++;
      innerTile = this.x>>4;
    }
    tile=(this.x+(this.w>>1))>>4;

    middleTile=(this.y+this.h)>>4;


    while (World.isSolidTile(tile, middleTile) && middleTile > 0) {
      this.y--;
      middleTile=(this.y+this.h)>>4;
    }

  }

  // for when we are not hopping but sliding
  public final void handleWalkMovement() {
    if (this.x < this.targetX) {
      this.doneAnimation = false;
      this.x += 8;
      if (this.x >= this.targetX) {
        this.x = this.targetX;
      }
    } else if (this.x > this.targetX) {
      this.doneAnimation = false;

      this.x -= 8;
      if (this.x <= this.targetX) {
        this.x = this.targetX;
      }
    }
    if (this.y < this.targetY) {
      this.doneAnimation = false;
      this.y += 8;
      if (this.y >= this.targetY) {
        this.y = this.targetY;
      }
    } else if (this.y > this.targetY) {
      this.doneAnimation = false;
      this.y -= 8;
      if (this.y <= this.targetY) {
        this.y = this.targetY;
      }
    }
  }

  /**
   * Uses World.unitSettings columns 3 and 1 for fireRange and maxEnergy, and
   * Globals.unitProperties columns 0 and 1 for the sheet offsets. Energy is refilled to the
   * maximum.
   */
  public void setSoldierType(int soldiertype) {
    this.fireRange = World.unitSettings[soldiertype][3];
    this.maxEnergy = World.unitSettings[soldiertype][1];
    this.energy = this.maxEnergy;
    this.baseXOffset=Globals.unitProperties[soldiertype][0];
    this.baseYOffset=Globals.unitProperties[soldiertype][1];
    this.xOffset=this.baseXOffset;
    this.yOffset=this.baseYOffset;

  }


  public void setOurTarget(Sprite target) {
    // Aims at the target's horizontal centre, 4 pixels above its bottom. The next two lines add a
    // jitter of -1 to 1.
    targetX = target.x + (target.w >> 1);
    targetY = target.y + (target.h) - 4;

    targetX += getMyRandomValue(3)-1;
    targetY += getMyRandomValue(3)-1;
    // see which direction we want to face
    if (Math.abs(target.x-x)>Math.abs(target.y-y)) {
      if (target.x>x) {
        myDirection=1;
      } else {
        myDirection=3;
      }
    } else {
      if (target.y>y) {
        myDirection=2;
      } else {
        myDirection=0;
      }
    }


    // offset a bit
    switch (myDirection) {
      case 1:
        targetY+=getMyRandomValue(8)-4;
        break;
      case 0:
        targetX+=getMyRandomValue(8)-4;
        break;
      case 2:
        targetX+=getMyRandomValue(8)-4;
        break;
      case 3:
        targetY+=getMyRandomValue(8)-4;
        break;
    }

    // head for the target
    calculateSpeed(targetX, targetY, 64, 4);
    calculateMyRotation();
  }


}
