/*
 * Keeps a play session's state in static fields and advances it each frame: a 96 by 96 tile map
 * with autotiling, shade, floor patches, visibility and danger buffers, plus camera and shake,
 * score and combo, UI pools and double-buffered collision boxes. initNewGame calls initNewLevel;
 * initGameMode copies a wgmission's rules, loadWorld picks the background and processTiles
 * finalises tiles. Each update runs timers, voice throttles and intro phases, then updateWalls,
 * which records the visible tile bounds calculateFOV scans, then updateGameMode, which spawns
 * entities and sets doGameOver or doSpawnsDone. A later update turns doSpawnsDone into setVictory
 * and, after a countdown, advances the stage.
 */
package com.galsaria.snakecore;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.galsaria.snakecore.ai.EntitySprite;
import com.galsaria.snakecore.ai.MonsterEntity;
import com.galsaria.snakecore.ai.MonsterEntityList;
import com.galsaria.snakecore.ai.PlayerEntity;
import com.galsaria.snakecore.animation.animationmain;
import com.galsaria.snakecore.ui.uienergybar;
import com.galsaria.snakecore.ui.uiicon;
import com.galsaria.snakecore.ui.uimessages;
import com.galsaria.snakecore.ui.uiobjectives;
import com.galsaria.snakecore.worldgenerator.WorldGenerator;
import com.galsaria.snakecore.worldgenerator.singletile;
import com.galsaria.snakecore.worldgenerator.wgmission;
import com.galsaria.utils.Audio;
import com.galsaria.utils.Light;
import com.galsaria.utils.Rect;
import com.galsaria.utils.Render;
import com.galsaria.utils.Sprite;
import com.galsaria.utils.SpriteList;

/**
 * Constructing an instance allocates the tile objects, collision boxes and UI pools that the
 * static methods reuse, so it has to run before any static helper touches tileMap, collisionBoxes
 * or the pools.
 */
public class World {
    /**
     * Bar height in pixels moves one step per updateCinematicBars call toward cinematicBarTarget;
     * isCinematic mirrors whether any bar is showing.
     */
    public static int cinematicBarHeight = 0;
    public static int cinematicBarTarget = 0;
    private static int cinematicBarDelay = 0;
    public static boolean isCinematic = false;
    /**
     * End-of-round flags: updateGameMode sets doSpawnsDone or doGameOver, setVictory turns
     * doSpawnsDone into doLevelDone, and doLevelDoneCountdown counts the frames left before update
     * advances the stage.
     */
    public static boolean doLevelDone = false;
    public static boolean doSpawnsDone = false;
    public static boolean doGameOver = false;
    public static int gameOverdelay;
    public static int doLevelDoneCountdown;
    public static boolean addDocToArmy = false;
    public static int myArmyDocCount = 0;
    /**
     * Output of findFreeSpot, a tile coordinate pair or -1 for both when no spot was found;
     * callers read them right after the call, before another search overwrites them.
     */
    public static int freeSpotX, freeSpotY;

    /**
     * Background set chosen by loadWorld; values from 10 up are the variants used on stages above
     * 3, and updateWalls picks lantern light values from it.
     */
    public static int gfxWorld;
    /**
     * Tile codes. Codes 1 to 5 (tBLOCK through tENDSOLID) count as solid for isSolidTile and stop
     * line of sight; tSOLIDNOTEXTURE is solid but is excluded from isSolidTexture and is never
     * queued for drawing by updateWalls.
     */
    public static final int tEMPTY = 0;
    public static final int tBLOCK = 1;
    public static final int tSOLID = 2;
    public static final int tSOLIDNOTEXTURE = 3;
    public static final int tUNDESTROYABLE = 4;
    public static final int tENDSOLID = 5;
    public static final int tDAMAGE = 6;
    public static final int tPLAYER = 7;
    /**
     * Map size in tiles. tileMap is row-major, so tile (x, y) lives at x + y * 96, for example (3,
     * 2) at index 195; tiles are 16 pixels, hence the shifts by 4 between tiles and pixels. The
     * bounds checks below hard-code 95, so these sizes must stay 96.
     */
    public static final int tileMapW = 96;
    public static final int tileMapH = 96;

    /**
     * Per-frame shake offsets recomputed by update from worldShakeDuration and worldShakeStrength;
     * setScreenshake maps the shake constants below to those two values.
     */
    public static int shakeHorizontal, shakeVertical;
    public static int worldShakeDuration, worldShakeStrength;
    public static final int shakeMild = 1;
    public static final int shakeNormal = 2;
    public static final int shakeHeavy = 3;
    public static final int shakeHuge = 4;

    /**
     * offsetX/offsetY are the camera's top-left pixel with shake added; the steady pair holds the
     * same position before shake.
     */
    public static int offsetX, offsetY, steadyOffsetX, steadyOffsetY;

    /**
     * Voice request flags and their cooldowns: callers set a flag during a frame, and update plays
     * a sound only when that flag's cooldown is zero, then clears the flag either way.
     */
    public static boolean doReload = false;
    public static int doReloadCountdown = 0;
    public static boolean doArmyVoice = false;
    public static int doArmyCountdown = 0;
    public static boolean doTakingFire = false;
    public static int doTakinFirecountdown = 0;
    public static boolean doRecruitVoice = false;
    public static int doRecruitCountdown = 0;
    public static int gameCurrentStage, gameMaxStageUnlocked, gameCurrentNode;


    /**
     * Per-round pickup state reset by initGameMode. hasBattery and hasMedic are cleared at the end
     * of every update, so they stay true only if set again each frame.
     */
    public static boolean hasBattery = false;
    public static boolean hasPickedUpBattery = false;
    public static boolean pickedUpClock = false;
    public static int hasPowerShieldCountdown = 0;
    public static boolean hasDarkness = false;
    public static boolean hasReflections = false;
    public static boolean hasRumble = false;
    public static boolean hasMedic = false;
    public static int hasTimeBonus = 0;
    public static int hasArmyBonus = 0;
    /**
     * level counts completed waves in a round, 0 after initGameMode and raised by waveCompleted;
     * chapterPhase and chapterDelay time the intro sequence in update.
     */
    public static int level, chapterPhase, chapterDelay, chapterPauseDelay;
    /**
     * slowmotion is 3 while doSlowmotion counts down and 0 otherwise.
     */
    public static int slowmotion, doSlowmotion;
    public static int myArmyTargetLength;
    public static boolean hasLostScientist = false;
    public static int world;
    public static int worldAge;
    /**
     * updateGameMode treats a gameTimeCounter of 0 as time up and decrements the alien budget per
     * spawn only while it is negative; it is not changed in this class.
     */
    public static int gameKillTarget, gameTimeCounter;
    public static int gameKills;
    public static int gameAliensPerWave, gameAliensMaxAtOnce, unitMaxAlienType, gameAlienStartUnit;

    /**
     * Mode 4 is lost when this reaches 0 or below; on level completion each remaining unit is
     * worth 200 before the combo multiplier.
     */
    public static int gameArmyMaxDeaths = 0;

    public static int myArmyForceNextUnit;
    public static int gameArmyStartSize, gameArmyTargetSize;

    /**
     * unitSettings is a per-game copy of Globals.unitStartSettings, 10 rows of 7 values;
     * getRandomSoldierUnit reads column 5 of rows 0 to 6.
     */
    public static int[][] unitSettings;
    public static boolean[] unitsUnlocked;
    public static int lockCameraY;
    public static int lockCameraX;

    public static int PREF_GOREAMOUNT = 0;
    public static int PREF_SCREENSHAKE = 0;

    /**
     * Allocated at class load; resetTilemap creates the elements, and later resets call init on
     * the same objects.
     */
    public static final singletile[] tileMap = new singletile[96 * 96];
    /**
     * Two arrays of 256 reusable boxes. currentColBoxArray selects the one addCollisionBox writes,
     * but nextColBoxIDX is shared, so after switching arrays resetCollisionBoxes must be called
     * for the new one or writes continue at the old count.
     */
    public static final Rect[][] collisionBoxes = new Rect[2][256];
    public static int currentColBoxArray;
    private static int nextColBoxIDX = 0;
    public static Rect lastCollisionBox;
    public static boolean worldUpdate;
    public static int gameMode, gameWaves;
    public static int gameArmyStartSpeed, gameArmySpeedupDelay, alienSpawnCount;

    /**
     * Visible tile bounds written by updateWalls each frame, -1 when no used tile is on screen;
     * calculateFOV scans this rectangle. initNewLevel sets them to the whole map, 0 to 95.
     */
    public static int tileX1, tileY1, tileX2, tileY2;
    public static int gameArmySpawnCount;
    public static boolean bossPartHit = false;

    /**
     * The wgmission passed to initGameMode, held by reference; its getMyRandomValue stream feeds
     * processTiles, mode 8 spawn choices and the campaign reseed.
     */
    public static wgmission currentNodeCopy;
    public static int gameUpgradePoints;
    public static int difficultyMode;
    public static int gamemaxArmySpeed;

    /**
     * Fixed pools reused by addEnergyBar, addIcon and addMessage; a request that finds no free or
     * matching slot is dropped.
     */
    public static uienergybar[] enemyEnemybars;
    public static uiicon[] soldierIcons;
    public static int playerStartX, playerStartY;
    /**
     * update holds CameraTakeOver true while CameraTakeOverCountdown is positive and clears both
     * CameraTakeOver and CameraBackOnPlayers once it reaches zero.
     */
    public static int CameraTakeOverDelayFrame = 0;
    public static boolean CameraTakeOver = false;
    public static int CameraTakeOverCountdown = 0;
    public static boolean CameraBackOnPlayers = false;
    /**
     * Combo state: comboMultiplier scales every addScore amount, comboNextCount is the comboCount
     * at which it next rises, and comboStep (at most 4) selects the combo sound.
     */
    public static int comboNextCount;
    public static int comboCount = 0;
    public static int comboMultiplier;
    public static int comboStep = 0;
    public static int comboResetcountdown = 0;
    public static int showComboCountdown = 0;
    public static uimessages[] myMessages;
    public static int showPickupCountdown = 0;
    public static int showPickupID;

    /**
     * The text fields are refreshed only by addScore, addCoin and addScoreArmySize, so change
     * these numbers through those methods to keep the text in step.
     */
    public static int coin, score, scoreArmysize, armySize, armySpeed, armySpeedCountdown, armySpeedPenaltyCounter;
    public static String scoreTxt, coinTxt, scoreArmysizeTxt, timeTxt;

    public static int nextUnitCounter;

    public static int forceCameraX;
    public static int forceCameraY;
    public static int cameraTargetX, cameraTargetY;

    public static boolean cameraAtTarget;
    public static int gameArmyRecruitCount;

    public static int showSPEEDUPCountdown;
    public static int firstTargetUID;
    /**
     * globalShadow is one sprite reused by every addShadow call; floorDecal is rebuilt by
     * processTiles.
     */
    public static Sprite globalShadow;
    public static Sprite[] floorDecal;
    public static Sprite shaderTile;


    /**
     * The collision loop sizes itself by the first array, which works because both arrays hold 256
     * slots.
     */
    public World() {
        resetTilemap();

        int i = 0;
        while (i < collisionBoxes[0].length) {
            collisionBoxes[0][i] = new Rect();
            collisionBoxes[1][i] = new Rect();
            i++;
        }
        // Writing starts in array 0, cleared before use.
        currentColBoxArray = 0;
        resetCollisionBoxes(currentColBoxArray);

        enemyEnemybars = new uienergybar[64];
        i = 0;
        while (i < enemyEnemybars.length) {
            enemyEnemybars[i] = new uienergybar();
            enemyEnemybars[i].unused = true;
            i++;
        }

        soldierIcons = new uiicon[32];
        i = 0;
        while (i < soldierIcons.length) {
            soldierIcons[i] = new uiicon();
            soldierIcons[i].unused = true;
            i++;
        }

        myMessages = new uimessages[64];
        i = 0;
        while (i < myMessages.length) {
            myMessages[i] = new uimessages();
            i++;
        }

        initCinematicBars();

        // Shadow sprite with offsets 240 and 64, 11 by 3 pixels at alpha 128; addShadow overwrites
        // width, yOffset and alpha on every call.
        globalShadow = new Sprite();
        globalShadow.xOffset = 15 << 4;
        globalShadow.yOffset = 64;
        globalShadow.w = 11;
        globalShadow.h = 3;
        globalShadow.alpha = 128;
        globalShadow.renderPass = 1;

        shaderTile = new Sprite();
        shaderTile.xOffset = 0;
        shaderTile.yOffset = 7 << 4;
        shaderTile.w = 16;
        shaderTile.h = 32;
        shaderTile.renderPass = 10;
    }

    /**
     * Creates a fresh singletile for each of the 9216 cells, places its sprite at the pixel origin
     * (x * 16, y * 16), so tile (5, 2) sits at (80, 32), and assigns sprite set 1.
     */
    public final void resetTilemap() {
        int x, y;
        for (x = 0; x < tileMapW; x++) {
            for (y = 0; y < tileMapH; y++) {
                tileMap[x + (y * tileMapW)] = new singletile();
                tileMap[x + (y * tileMapW)].init();
                tileMap[x + (y * tileMapW)].mySprite.x = (x << 4);
                tileMap[x + (y * tileMapW)].mySprite.y = (y << 4);
                tileMap[x + (y * tileMapW)].mySprite.spriteSet = 1;
            }
        }
    }

    public final void initNewGame() {
        score = 0;

        // Amount 0 only refreshes scoreTxt to seven zeros, so the combo multiplier, reset just
        // below, does not matter yet.
        addScore(0, null);
        scoreArmysize = 1;
        // %04d pads to four digits, so 1 shows as 0001.
        scoreArmysizeTxt = String.format("%04d", scoreArmysize);

        coin = 0;
        addCoin(0);

        resetCombo();
        difficultyMode = Globals.difficultyNormal;

        level = 1;
        world = 1;
        gameCurrentNode = 0;
        // armySize caps the mission start size in initGameMode.
        armySize = 80;
        addDocToArmy = false;
        myArmyDocCount = 0;
        // initGameMode overwrites armySpeed with the mission's start speed.
        armySpeed = 16;
        nextUnitCounter = 64;
        hasPowerShieldCountdown = 0;
        hasPickedUpBattery = false;
        hasBattery = false;

        lockCameraY = -1;
        lockCameraX = -1;
        unitMaxAlienType = 0;
        // Preferences are read once per new game; PREF_SCREENSHAKE scales shake in handleCamera,
        // where 0 turns it off.
        PREF_GOREAMOUNT = myCanvas.activePlayer.pref_GoreAmount;
        PREF_SCREENSHAKE = myCanvas.activePlayer.pref_ScreenShake;

        offsetX = 0;
        offsetY = 0;

        int i = 0;

        while (i < myMessages.length) {
            myMessages[i].unused = true;
            i++;
        }

        doRecruitVoice = false;
        doRecruitCountdown = 0;
        doArmyVoice = false;
        doArmyCountdown = 0;
        doTakingFire = false;
        doTakinFirecountdown = 0;
        doReload = false;
        doReloadCountdown = 0;
        // Element-by-element copy of the ints, so later changes to unitSettings leave
        // Globals.unitStartSettings untouched.
        unitSettings = new int[10][7];
        for (i = 0; i < 10; i++) {
            for (int u = 0; u < 7; u++) {
                unitSettings[i][u] = Globals.unitStartSettings[i][u];
            }
        }

        unitsUnlocked = new boolean[10];
        for (i = 0; i < unitsUnlocked.length; i++) {
            unitsUnlocked[i] = false;
        }
        // Units 0 and 7 start unlocked; all others begin locked.
        unitsUnlocked[0] = true;
        unitsUnlocked[7] = true;

        // Ends with the per-level reset, so a new game also re-initialises tiles and frees the
        // pools.
        initNewLevel();
    }

    /**
     * Clears the end flags, parks the level-done countdown at -1 until setVictory sets it,
     * restarts gameOverdelay at 64, re-initialises every tile and frees all pooled UI elements.
     */
    public final void initNewLevel() {
        doGameOver = false;
        doLevelDone = false;
        doLevelDoneCountdown = -1;
        gameOverdelay = 64;
        tileX1 = 0;
        tileY1 = 0;
        // The bounds start as the whole map so calculateFOV has a full range before updateWalls
        // narrows it.
        tileX2 = 95;
        tileY2 = 95;

        slowmotion = 0;
        doSlowmotion = 0;

        int i = 0;
        while (i < tileMap.length) {
            tileMap[i].init();
            i++;
        }

        i = 0;
        while (i < enemyEnemybars.length) {
            enemyEnemybars[i].unused = true;
            i++;
        }

        i = 0;
        while (i < soldierIcons.length) {
            soldierIcons[i].unused = true;
            i++;
        }

        i = 0;
        while (i < myMessages.length) {
            myMessages[i].unused = true;
            i++;
        }

        // Restarts the intro: update raises chapterPhase every 25 frames and keeps round logic off
        // until the phase passes 3, unless level is above 1.
        chapterPhase = -1;
        chapterDelay = 24;
        worldUpdate = false;
    }

    public static final void initGameMode(wgmission m) {
        // initiallize game-mode rules and goals
        currentNodeCopy = m;
        // Reset before processTiles and the spawn logic draw from getMyRandomValue, so those draws
        // start from this node's reset state.
        currentNodeCopy.resetRandomNess();
        Globals.debug("randomseed:" + currentNodeCopy.myRandomStartSeed);

        hasPowerShieldCountdown = 0;
        hasPickedUpBattery = false;
        hasBattery = false;
        pickedUpClock = false;
        showPickupCountdown = 0;
        showSPEEDUPCountdown = 0;
        gameMode = m.missionType;
        gameArmyStartSpeed = m.gameArmyStartSpeed;
        gameArmySpeedupDelay = m.gameArmySpeedupDelay;
        gameAliensPerWave = m.gameAliensPerWave;
        gameAlienStartUnit = m.gameAlienStartUnit;
        gameAliensMaxAtOnce = m.gameAliensMaxAtOnce;
        gameTimeCounter = m.gameTimeCounter;
        gameKillTarget = m.gameKillTarget;
        gameArmyMaxDeaths = m.gameArmyMaxDeaths;
        gamemaxArmySpeed = m.gamemaxArmySpeed;
        armySpeedPenaltyCounter = 0;

        worldAge = 0;

        // Start size is the smaller of the mission value and armySize; with armySize 80 and a
        // mission value of 5 it is 5.
        if (m.gameArmyStartSize < armySize) {
            gameArmyStartSize = m.gameArmyStartSize;
        } else {
            gameArmyStartSize = armySize;
        }
        // The mission target is relative to the start: 10 on a start of 5 gives 15. Zero or less
        // disables it with -1.
        if (m.gameArmyTargetSize > 0) {
            gameArmyTargetSize = gameArmyStartSize + m.gameArmyTargetSize;
        } else {
            gameArmyTargetSize = -1;
        }
        armySpeed = gameArmyStartSpeed;

        // alienSpawnCount is the current wave's alien budget, refilled by waveCompleted.
        alienSpawnCount = gameAliensPerWave;
        armySpeedCountdown = gameArmySpeedupDelay;

        // counters
        gameKills = 0;

        // The alien type range grows with the stage: stages 0 to 3 give 1, 4 to 7 give 2, and from
        // stage 16 it stays at 5.
        unitMaxAlienType = (gameCurrentStage >> 2) + 1;
        if (unitMaxAlienType > 5) {
            unitMaxAlienType = 5;
        }
        gameUpgradePoints = m.gameUpgradePoints;
        myArmyForceNextUnit = -1;
        doLevelDone = false;
        // level 0 means no wave of this round is finished yet.
        level = 0;
    }

    /**
     * Starts the next wave by refilling the alien budget and replaying the intro phases; from the
     * second completed wave on, level above 1 keeps round logic running during them.
     */
    public static final void waveCompleted() {
        level++;
        alienSpawnCount = gameAliensPerWave;
        chapterPhase = -1;
        chapterDelay = 24;
    }

    /**
     * Replaces texture slot 1 of myCanvas.sprites with the background for gfxWorld and sets
     * hasReflections for the sets that use it. With no mission node the set is 0; stages above 3
     * add 10, so node set 1 on stage 5 loads back11.png. Values without a case, such as 5 or 14,
     * fall to back01.png with reflections. The true argument asks libGDX to build mipmaps.
     */
    public final void loadWorld() {

        if (currentNodeCopy != null) {
            gfxWorld = currentNodeCopy.gfxWorld;
        } else {
            gfxWorld = 0;
        }
        if (gameCurrentStage > 3) {
            gfxWorld += 10;
        }

        hasReflections = false;

        switch (gfxWorld) {
            case 10:
                myCanvas.sprites[1] = new Texture(Gdx.files.internal("back10.png"), true);
                hasReflections = true;
                break;
            case 11:
                myCanvas.sprites[1] = new Texture(Gdx.files.internal("back11.png"), true);
                hasReflections = true;
                break;
            case 12:
                myCanvas.sprites[1] = new Texture(Gdx.files.internal("back12.png"), true);
                break;
            case 13:
                myCanvas.sprites[1] = new Texture(Gdx.files.internal("back13.png"), true);
                break;
            case 1:
                myCanvas.sprites[1] = new Texture(Gdx.files.internal("back02.png"), true);
                hasReflections = true;
                break;
            case 2:
                myCanvas.sprites[1] = new Texture(Gdx.files.internal("back03.png"), true);
                break;
            case 3:
                myCanvas.sprites[1] = new Texture(Gdx.files.internal("back04.png"), true);
                break;
            case 4:
                myCanvas.sprites[1] = new Texture(Gdx.files.internal("back05.png"), true);
                break;
            default:
                myCanvas.sprites[1] = new Texture(Gdx.files.internal("back01.png"), true);
                hasReflections = true;
                break;
        }

    }

    /**
     * Centres the camera on offsetTarget, clamps it to the arena, and centres the arena instead on
     * any axis where it fits on screen; the unshaken result is kept in the steady offsets.
     */
    public final void handleCamera(EntitySprite offsetTarget) {
        // x, centers arena
        int position = (Render.width >> 1) - (((WorldGenerator.screenWidth >> 1) << 4));
        // position is the left pixel the arena would have if centred on screen and borderRight its
        // right edge; for width 480 and screenWidth 20, position is 240 - 160 = 80 and borderRight
        // 400, so the arena fits.
        int borderRight = position + (WorldGenerator.screenWidth << 4);

        // y, centers arena
        int positionY = (Render.height >> 1) - (((WorldGenerator.screenHeight >> 1) << 4));
        int borderBottom = positionY + (WorldGenerator.screenHeight << 4);

        offsetX = offsetTarget.x - (Render.width >> 1);
        offsetY = offsetTarget.y - (Render.height >> 1);

        // Clamps between the arena's left pixel and its right pixel minus the screen width. Shifts
        // bind looser than +, so mapX + screenWidth is summed before shifting; with mapX 0,
        // screenWidth 40 and width 480, a target at x 700 gives 460, clamped to 640 - 480 = 160.
        if (offsetX < (WorldGenerator.mapX << 4)) {
            offsetX = (WorldGenerator.mapX << 4);
        }
        if (offsetX > (WorldGenerator.mapX + WorldGenerator.screenWidth << 4) - Render.width) {
            offsetX = (WorldGenerator.mapX + WorldGenerator.screenWidth << 4) - Render.width;
        }
        if (offsetY < (WorldGenerator.mapY << 4)) {
            offsetY = (WorldGenerator.mapY << 4);
        }
        if (offsetY > (WorldGenerator.mapY + WorldGenerator.screenHeight << 4) - Render.height) {
            offsetY = (WorldGenerator.mapY + WorldGenerator.screenHeight << 4) - Render.height;
        }

        // When the arena fits, the clamp is overridden by centring on its midpoint: with mapX 4
        // and screenWidth 20, (4 + 10) * 16 - 240 = -16.
        if (position >= 0 && borderRight <= Render.width) {
            offsetX = ((WorldGenerator.mapX + (WorldGenerator.screenWidth >> 1)) << 4);
            offsetX -= (Render.width >> 1);
        }

        if (positionY >= 0 && borderBottom <= Render.height) {
            offsetY = ((WorldGenerator.mapY + (WorldGenerator.screenHeight >> 1)) << 4);
            offsetY -= (Render.height >> 1);
        }
        steadyOffsetX = offsetX;
        steadyOffsetY = offsetY;

        // Shake is scaled by 1/100 and by the preference times 4, then truncated into the int
        // offsets: a shake of 50 at preference 3 moves 0.5 * 12 = 6 pixels, and preference 0
        // removes it.
        float fs = shakeHorizontal / 100f;
        offsetX += (fs * (PREF_SCREENSHAKE << 2));

        fs = shakeVertical / 100f;
        offsetY += (fs * (PREF_SCREENSHAKE << 2));

    }

    /**
     * Jumps the camera, unclamped, so the player start tile sits at the screen centre; if the
     * arena is shorter than Render.gameloopH it centres vertically on the arena instead.
     * cameraTargetX/Y receive the same position.
     */
    public static final void focusCameraOnPlayer() {
        int px = (playerStartX << 4) - ((Render.width) >> 1);
        int py = (playerStartY << 4) - ((Render.height) >> 1);

        steadyOffsetX = px;
        offsetX = px;
        steadyOffsetY = py;
        offsetY = py;

        if ((WorldGenerator.screenHeight << 4) < Render.gameloopH) {
            offsetY = ((WorldGenerator.mapY + (WorldGenerator.screenHeight >> 1)) << 4);
            offsetY -= (Render.height >> 1);
            steadyOffsetY = offsetY;
        }

        cameraTargetX = offsetX;
        cameraTargetY = offsetY;
    }

    /**
     * Sets live and steady offsets to a pixel position without clamping or shake; the next
     * handleCamera call recomputes them.
     */
    public static final void focusCameraOn(int x, int y) {
        offsetX = x;
        steadyOffsetX = offsetX;
        offsetY = y;
        steadyOffsetY = offsetY;
    }

    /**
     * Unknown strengths act as shakeMild, and the values replace any running shake rather than
     * adding to it. update lowers the strength by one on every even remaining duration, so
     * shakeNormal (16, 16) ends at strength 8 after 16 frames.
     */
    public static final void setScreenshake(int strength) {
        switch (strength) {
            default:
            case shakeMild:
                worldShakeDuration = 6;
                worldShakeStrength = 4;
                break;
            case shakeNormal:
                worldShakeDuration = 16;
                worldShakeStrength = 16;
                break;
            case shakeHeavy:
                worldShakeDuration = 32;
                worldShakeStrength = 32;
                break;
            case shakeHuge:
                worldShakeDuration = 32;
                worldShakeStrength = 64;
                break;
        }
    }

    /**
     * Walks the map in screen space, queues drawable wall sprites and lantern lights, and records
     * in tileX1..tileY2 the bounds of used tiles inside the screen window; xs and ys are a tile's
     * screen pixel, tile * 16 minus the offset.
     */
    public final void updateWalls() {
        int xs = -offsetX;
        int x, y, ys;
        tileX1 = -1;
        tileY1 = -1;
        tileX2 = -1;
        tileY2 = -1;
        singletile t;
        x = 0;
        while (x < tileMapW) {
            ys = -offsetY;
            y = 0;
            while (y < tileMapH) {
                t = tileMap[x + (y * tileMapW)];

                // Tiles whose screen x is -32 or less or screen y -48 or less are skipped, as are
                // unused tiles.
                if ((xs > -32) && (ys > -48) && t.inUse) {

                    // The first accepted tile sets both minimums because they start at -1.
                    if ((tileX1 < 0) || x < tileX1) {
                        tileX1 = x;
                    }
                    if ((tileY1 < 0) || y < tileY1) {
                        tileY1 = y;
                    }
                    if (x > tileX2) {
                        tileX2 = x;
                    }
                    if (y > tileY2) {
                        tileY2 = y;
                    }
                    // Codes above tBLOCK except tSOLIDNOTEXTURE are queued for drawing; blocks and
                    // empty tiles are not.
                    if ((t.tile > tBLOCK) && (t.tile != tSOLIDNOTEXTURE)) {
                        SpriteList.addSprite(t.mySprite);
                        // A sprite cell at xOffset 64 marks a lantern, which gets four lights. xs
                        // + offsetX turns the screen position back into a world pixel, so a
                        // lantern at tile (3, 5) lights from (56, 91).
                        if (t.mySprite.xOffset == (4 << 4)) {
                            // add lantern glow
                            if (gfxWorld == 0 || gfxWorld == 2) {
                                // gfxWorld 0 and 2 use one set of light values, every other set
                                // the second.
                                Light.addLight(xs + 8 + offsetX, ys + 11 + offsetY, 24, 5, 0, .1f, .4f, 1f, 1f, true, false);
                                Light.addLight(xs + 8 + offsetX, ys + 11 + offsetY, 12, 5, 90, .6f, .7f, 1f, 1f, false, true);
                                Light.addLight(xs + 8 + offsetX, ys + 16 + offsetY, 96, 5, 0, .2f, .6f, .8f, 1f, false, false);
                                Light.addLight(xs + 8 + offsetX, ys + 11 + offsetY, 16, 10, 0, 0.0f, .82f, .9f, 1f, false, false);
                            } else {
                                Light.addLight(xs + 8 + offsetX, ys + 11 + offsetY, 24, 5, 0, 1.0f, .4f, .1f, 1f, true, false);
                                Light.addLight(xs + 8 + offsetX, ys + 11 + offsetY, 12, 5, 90, 1f, .7f, .6f, 1f, false, true);
                                Light.addLight(xs + 8 + offsetX, ys + 16 + offsetY, 96, 5, 0, .8f, .6f, .2f, 1f, false, false);
                                Light.addLight(xs + 8 + offsetX, ys + 11 + offsetY, 16, 10, 0, 0.9f, .82f, 0.0f, 1f, false, false);
                            }
                        }
                    }
                }

                ys += 16;
                // Rows and columns stop once past the screen plus one tile; both scans still begin
                // at tile 0.
                if (ys > Render.height + 16) {
                    break;
                }
                y++;
            }
            xs += 16;
            if (xs > Render.width + 16) {
                break;
            }
            x++;
        }
        // Leaves Render alpha at 255 after the pass.
        Render.setAlpha(255);
    }

    /**
     * Runs once per frame in a fixed order: ambient light, cinematic bars, slow motion,
     * countdowns, shake, intro phases, walls, voice throttles, round logic and end-of-frame
     * clears.
     */
    public final void update() {
        int x = Render.width >> 1;
        int y = Render.height >> 1;

        // hasDarkness selects the smaller ambient light at the screen centre.
        if (hasDarkness) {
            Light.addLight(x, y, 128, 4, 0, .05f, 0.3f, 1f, 1f, false, false);
        } else {
            Light.addLight(x, y, 256, 4, 0, .1f, 0.3f, 1f, 1f, false, false);
        }

        updateCinematicBars();

        // start/stop slowmotion
        if (doSlowmotion > 0) {
            // slowmotion stays 3 for as many frames as doSlowmotion held.
            doSlowmotion--;
            slowmotion = 3;
        } else {
            slowmotion = 0;
        }

        if (nextUnitCounter > 0) {
            nextUnitCounter--;
        }
        if (showComboCountdown > 0) {
            showComboCountdown--;
        }
        if (comboResetcountdown > 0) {
            comboResetcountdown--;
        }
        if (showPickupCountdown > 0) {
            showPickupCountdown--;
        }
        if (showSPEEDUPCountdown > 0) {
            showSPEEDUPCountdown--;
        }
        worldAge++;

        if (CameraTakeOverDelayFrame > 0) {
            CameraTakeOverDelayFrame--;
        }

        if (CameraTakeOverCountdown > 0) {
            CameraTakeOverCountdown--;
            CameraTakeOver = true;
        } else {
            // camera delay cooldone, return to player
            CameraTakeOver = false;
            CameraBackOnPlayers = false;
        }

        shakeVertical = 0;
        shakeHorizontal = 0;
        // Each frame draws a fresh random value per axis and subtracts half the strength to centre
        // it on zero; the strength drops by one on every even remaining duration.
        if (worldShakeDuration > 0) {
            worldShakeDuration--;
            // reduce
            if ((worldShakeDuration % 2) == 0) {
                worldShakeStrength--;
            }
            // calc
            int ds = Globals.getRandomForcedUnseeded(worldShakeStrength);
            shakeVertical = ds - (worldShakeStrength >> 1);
            ds = Globals.getRandomForcedUnseeded(worldShakeStrength);
            shakeHorizontal = ds - (worldShakeStrength >> 1);
        }

        // chapterPhase rises every 25 frames from -1 to 4, with the impact sound on the steps from
        // -1, 0 and 1. From initNewLevel it reaches 4 on frame 125; with a non-negative
        // myCanvas.myArmynextDirection that enables the round logic below, which from level 2 on
        // runs regardless of phase.
        if (chapterDelay > 0) {
            chapterDelay--;
        } else if (chapterPhase < 4) {
            if (chapterPhase < 2) {
                Audio.playSoundPitched(Audio.FX_IMPACT);
            }
            chapterPhase++;
            chapterDelay = 24;
        }

        // Cleared each frame, so it only reflects what is set between this update and the next.
        hasLostScientist = false;
        updateWalls();


        // Throttle shared by the four voices: during a cooldown requests are dropped, not queued;
        // at zero a request plays a sound and restarts the cooldown at 200, 48, 96 or 96 frames.
        // The random term picks among consecutive sound ids.
        if (doRecruitCountdown > 0) {
            doRecruitCountdown--;
        } else if (doRecruitVoice) {
            doRecruitCountdown = 200;
            Audio.playSoundPitched(Audio.FX_RECRUIT01 + Globals.getRandomForcedUnseeded(5));
        }
        doRecruitVoice = false;

        if (doArmyCountdown > 0) {
            doArmyCountdown--;
        } else if (doArmyVoice && !doLevelDone) {
            // Army chatter is suppressed once the level is done.
            doArmyCountdown = 48;
            Audio.playSoundPitched(Audio.FX_ARMY01 + Globals.getRandomForcedUnseeded(5));
        }
        doArmyVoice = false;

        if (doTakinFirecountdown > 0) {
            doTakinFirecountdown--;
        } else if (doTakingFire) {
            doTakinFirecountdown = 96;
            Audio.playSoundPitched(Audio.FX_ARMYTAKEFIRE);
        }
        doTakingFire = false;

        if (doReloadCountdown > 0) {
            doReloadCountdown--;
        } else if (doReload) {
            doReloadCountdown = 96;
            Audio.playSoundPitched(Audio.FX_ARMYRELOADING);
        }
        doReload = false;

        // mode logic
        if ((myCanvas.myArmynextDirection >= 0) && ((chapterPhase > 3) || (level > 1))) {
            // handle victory
            if (doLevelDone) {
                // setVictory starts this countdown at 256. The else branch runs on each update
                // while the countdown is zero and doLevelDone holds, adding 200 per timer unit,
                // 200 per remaining army death and 1000 per myArmyDocCount, each times the combo
                // multiplier, then advancing the stage.
                if (doLevelDoneCountdown > 0) {
                    doLevelDoneCountdown--;
                } else {
                    if (gameTimeCounter > 0) addScore((gameTimeCounter) * 200, null);
                    if (gameArmyMaxDeaths > 0) addScore((gameArmyMaxDeaths) * 200, null);
                    addScore((myArmyDocCount * 1000), null);

                    gameMaxStageUnlocked++;
                    gameCurrentStage++;
                    // Passing the last stage raises difficultyMode; at 3 or more it starts
                    // animation 6, otherwise it regenerates the campaign from a seed drawn from
                    // the node stream and restarts at stage 1 on the middle node, node 2 when
                    // maxNodesPerStage is 5.
                    if (gameCurrentStage > WorldGenerator.maxStages) {
                        difficultyMode++;
                        if (difficultyMode >= 3) {
                            animationmain.startAnim(6);
                        } else {
                            // increase difficult after completing the campaign
                            WorldGenerator.GenerateNewGame(currentNodeCopy.getMyRandomValue(2048));
                            gameCurrentStage = 1;
                            gameMaxStageUnlocked = 1;
                            gameCurrentNode = (WorldGenerator.maxNodesPerStage >> 1);    // start at the middle node
                        }
                    }
                    uiobjectives.returnInit();
                }

            }

            // A doSpawnsDone set by last frame's mode logic becomes a victory here, before this
            // frame's mode logic runs.
            if (doSpawnsDone) {
                setVictory();
            }

            if (!doLevelDone) {
                updateGameMode();
            }
        }

        worldUpdate = false;

        if (hasPowerShieldCountdown > 0) {
            hasPowerShieldCountdown--;
        }
        // Per-frame flags, cleared after the mode logic has read them.
        hasMedic = false;
        hasBattery = false;
    }

    /**
     * Adds timed spawns by worldAge, then applies gameMode's rules and sets doGameOver or
     * doSpawnsDone when the round ends; returns at once while doSpawnsDone or doLevelDone is set.
     */
    public void updateGameMode() {
        // return if game logic already ended
        if (doSpawnsDone || doLevelDone) {
            return;
        }
        int addme = -1;

        // Only one timed spawn per frame: the else-if chain tests 3200, 2048, 1340 and 1024 in
        // that order, so at worldAge 2048 the second branch wins and the 1024 pickup is skipped.
        // When this branch's inner condition fails, the later branches are still skipped that
        // frame.
        if ((worldAge % 3200) == 0) {
            if ((gameTimeCounter > 0) || (alienSpawnCount > 2)) {
                findFreeSpot(false);
                if ((freeSpotX >= 0) && (freeSpotY >= 0)) {
                    // Mode 1 passes 4 as the pickup's int argument, other modes -1.
                    if (gameMode == 1) {
                        addme = MonsterEntityList.add(MonsterEntity.m_PICKUP, freeSpotX << 4, freeSpotY << 4, 4, null);
                    } else {
                        addme = MonsterEntityList.add(MonsterEntity.m_PICKUP, freeSpotX << 4, freeSpotY << 4, -1, null);
                    }
                    if (addme >= 0) {
                        MonsterEntityList.myList[addme].preLevelPass(myCanvas.myArmy[0], this);
                    }
                }
            }
        } else if ((worldAge % 2048) == 0) {
            // Skipped in mode 5 and while any entity of type 14 exists.
            if ((gameMode != 5) && (MonsterEntityList.getCountOfType(14) == 0)) {
                findFreeSpot(false);
                if ((freeSpotX >= 0) && (freeSpotY >= 0)) {
                    addme = MonsterEntityList.add(MonsterEntity.m_TENTACLESCIENTIST, freeSpotX << 4, freeSpotY << 4, 0, null);
                    if (addme >= 0) {
                        MonsterEntityList.myList[addme].preLevelPass(myCanvas.myArmy[0], this);
                    }
                }
            }
        } else if (((worldAge % 1340) == 0) && (gameMode != 1)) {
            findFreeSpot(false);
            if ((freeSpotX >= 0) && (freeSpotY >= 0)) {
                addme = MonsterEntityList.add(MonsterEntity.m_RECRUITSOLDIER, freeSpotX << 4, freeSpotY << 4, getRandomSoldierUnit(), null);
                if (addme >= 0) {
                    MonsterEntityList.myList[addme].preLevelPass(myCanvas.myArmy[0], this);
                    // dangerLevel 100 also makes this recruit count toward setVictory's leftover
                    // bonus, which requires dangerLevel above 0.
                    MonsterEntityList.myList[addme].dangerLevel = 100;
                }
            }
        } else if ((worldAge % 1024) == 0) {
            findFreeSpot(false);
            if ((freeSpotX >= 0) && (freeSpotY >= 0)) {
                addme = MonsterEntityList.add(MonsterEntity.m_PICKUP, freeSpotX << 4, freeSpotY << 4, 0, null);
                if (addme >= 0) {
                    MonsterEntityList.myList[addme].preLevelPass(myCanvas.myArmy[0], this);
                }
            }
        }

        switch (gameMode) {
            case -1:
                break;

            // Every 48 frames recruits are added while army length plus pending type-7 entities
            // minus myArmyDocCount is below the target and fewer than two type-7 entities exist;
            // with target 15, length 12, one pending and one doc, 12 < 15 keeps spawning.
            case 1:
                // spawn recruits until the army target can be reached
                if (!doGameOver && !doLevelDone && (((myArmyTargetLength + MonsterEntityList.getCountOfType(7) - myArmyDocCount) < gameArmyTargetSize) && (worldAge % 48) == 0)) {
                    if (MonsterEntityList.getCountOfType(7) < 2) {
                        // Up to eight findFreeSpot calls of 96 tries each; setting testcount to 0
                        // and then decrementing it ends the loop after a hit.
                        int testcount = 8;
                        while (testcount > 0) {
                            findFreeSpot(false);
                            if ((freeSpotX >= 0) && (freeSpotY >= 0)) {
                                addme = MonsterEntityList.add(MonsterEntity.m_RECRUITSOLDIER, freeSpotX << 4, freeSpotY << 4, getRandomSoldierUnit(), null);
                                if (addme >= 0) {
                                    MonsterEntityList.myList[addme].preLevelPass(myCanvas.myArmy[0], this);
                                }
                                testcount = 0;    // success, stop searching
                            }
                            testcount--;
                        }
                    }
                }

                // Lost when the timer is 0 with the army short of the target; finished once the
                // target is met and no type-7 entity is left.
                if ((gameTimeCounter == 0) && ((myArmyTargetLength - myArmyDocCount) < gameArmyTargetSize)) {
                    doGameOver = true;
                } else if (((myArmyTargetLength - myArmyDocCount) >= gameArmyTargetSize) && (MonsterEntityList.getCountOfType(7) == 0)) {
                    doSpawnsDone = true;
                }
                break;

            case 4:
                // Every 48 frames, with fewer than gameAliensMaxAtOnce type-6 entities, a bomb
                // drops on a random tile at least 2 from the low edges, retried up to 64 times
                // through spotFree; its type adds a random value bounded by unitMaxAlienType + 1
                // to gameAlienStartUnit.
                if (((worldAge % (3 << 4)) == 0) && !doLevelDone && !doGameOver && (MonsterEntityList.getCountOfType(6) < gameAliensMaxAtOnce)) {
                    int testcount = Globals.getRandomForcedUnseeded(WorldGenerator.screenWidth - 4) + 2;
                    int testcount2 = Globals.getRandomForcedUnseeded(WorldGenerator.screenHeight - 4) + 2;

                    int freespotRetry = 64;
                    while (!spotFree(testcount, testcount2, 1, 1, -1) && (freespotRetry > 0)) {
                        testcount = Globals.getRandomForcedUnseeded(WorldGenerator.screenWidth - 4) + 2;
                        testcount2 = Globals.getRandomForcedUnseeded(WorldGenerator.screenHeight - 4) + 2;
                        freespotRetry--;
                    }

                    if (freespotRetry > 0) {
                        addme = MonsterEntityList.add(MonsterEntity.m_DROPBOMB, testcount << 4, testcount2 << 4, gameAlienStartUnit + Globals.getRandom(unitMaxAlienType + 1), null);
                        if (addme >= 0) {
                            MonsterEntityList.myList[addme].preLevelPass(myCanvas.myArmy[0], this);
                        }
                    }
                }

                // Lost when gameArmyMaxDeaths is 0 or below; reaching a timer of 0 finishes the
                // spawns.
                if (gameArmyMaxDeaths <= 0) {
                    // we're dead
                    doGameOver = true;
                } else if (gameTimeCounter == 0) {
                    doSpawnsDone = true;
                }
                break;

            case 3:
                // Spawns every 64 frames and stops once living type-6 entities plus kills reach
                // gameKillTarget, so with target 20, 15 kills and 5 alive nothing more is added.
                // findFreeSpot(true) allows spots overlapping the army.
                if (((worldAge % (4 << 4)) == 0) && !doLevelDone && !doGameOver && (MonsterEntityList.getCountOfType(6) < gameAliensMaxAtOnce) &&
                        (MonsterEntityList.getCountOfType(6) + gameKills < gameKillTarget)) {
                    //search for free space
                    findFreeSpot(true);
                    if ((freeSpotX >= 0) && (freeSpotY >= 0)) {
                        addme = MonsterEntityList.add(MonsterEntity.m_DROPBOMB, freeSpotX << 4, freeSpotY << 4, gameAlienStartUnit + Globals.getRandom(unitMaxAlienType + 1), null);
                        if (addme >= 0) {
                            MonsterEntityList.myList[addme].preLevelPass(myCanvas.myArmy[0], this);
                        }
                    }
                }

                // The timeout loss is tested first, so the second test finishes the round when
                // kills reach the target or time runs out with it already met.
                if ((gameTimeCounter == 0) && (gameKills < gameKillTarget)) {
                    // no time left
                    doGameOver = true;
                } else if ((gameTimeCounter == 0) || (gameKills >= gameKillTarget)) {
                    doSpawnsDone = true;
                }
                break;

            // Modes 5 and 6 finish when no entity of type 9 or 13 is left and are lost if the
            // timer reaches 0 first.
            case 5:
                if (MonsterEntityList.getCountOfType(9) == 0) {
                    doSpawnsDone = true;
                } else {
                    if (gameTimeCounter == 0) {
                        doGameOver = true;
                    }
                }
                break;
            case 6:
                if (MonsterEntityList.getCountOfType(13) == 0) {
                    doSpawnsDone = true;
                } else if (gameTimeCounter == 0) {
                    doGameOver = true;
                }
                break;
            // Mode 7 is lost as soon as no type-16 entity remains and finishes when the timer
            // reaches 0.
            case 7:
                if (MonsterEntityList.getCountOfType(16) == 0) {
                    doGameOver = true;
                } else {
                    if (gameTimeCounter == 0) {
                        doSpawnsDone = true;
                    }
                }
                break;

            case 8:
                // keep baddies comming for anyone trying to survive
                if (((worldAge % (6 << 4)) == 0) && (MonsterEntityList.getCountOfType(0) < gameAliensMaxAtOnce)) {
                    findFreeSpot(false);
                    if ((freeSpotX >= 0) && (freeSpotY >= 0)) {
                        if (currentNodeCopy.getMyRandomValue(100) < 48) {
                            addme = MonsterEntityList.add(MonsterEntity.m_DROPBOMB, freeSpotX << 4, freeSpotY << 4, gameAlienStartUnit + Globals.getRandom(unitMaxAlienType + 1), null);
                            if (addme >= 0) {
                                MonsterEntityList.myList[addme].preLevelPass(myCanvas.myArmy[0], this);
                            }
                        } else {
                            addme = MonsterEntityList.add(MonsterEntity.m_ALIENUNIT, freeSpotX << 4, freeSpotY << 4, gameAlienStartUnit + Globals.getRandom(unitMaxAlienType), null);
                            if (addme >= 0) {
                                MonsterEntityList.myList[addme].preLevelPass(myCanvas.myArmy[0], this);
                                if (gameTimeCounter < 0) {
                                    alienSpawnCount--;
                                }
                            }
                        }
                    }
                }

                // power-ups
                if (!hasBattery && !hasPickedUpBattery && ((worldAge % (20 << 4)) == 0)) {
                    findFreeSpot(false);
                    if ((freeSpotX >= 0) && (freeSpotY >= 0)) {
                        addme = MonsterEntityList.add(MonsterEntity.m_PICKUP, freeSpotX << 4, freeSpotY << 4, 5, null);
                        if (addme >= 0) {
                            MonsterEntityList.myList[addme].preLevelPass(myCanvas.myArmy[0], this);
                        }
                    }
                }
                // Mode 8 calls setVictory directly, without the doSpawnsDone step, once no type-18
                // entity is left.
                if (MonsterEntityList.getCountOfType(18) == 0) {
                    setVictory();
                }
                break;

            default:
                // Default rules spawn an alien every 64 frames while the wave budget or timer
                // allows and fewer than gameAliensMaxAtOnce type-0 entities exist.
                if (((worldAge % (4 << 4)) == 0) && !doLevelDone && !doGameOver && (MonsterEntityList.getCountOfType(0) < gameAliensMaxAtOnce) && ((alienSpawnCount > 0) || (gameTimeCounter > 0))) {
                    //search for free space
                    findFreeSpot(false);
                    if ((freeSpotX >= 0) && (freeSpotY >= 0)) {
                        addme = MonsterEntityList.add(MonsterEntity.m_ALIENUNIT, freeSpotX << 4, freeSpotY << 4, gameAlienStartUnit + Globals.getRandom(unitMaxAlienType), null);
                        if (addme >= 0) {
                            MonsterEntityList.myList[addme].preLevelPass(myCanvas.myArmy[0], this);
                            if (gameTimeCounter < 0) {
                                alienSpawnCount--;
                            }
                        }
                    }
                }

                // A timer of 0 counts as a loss here even when the wave was cleared in the same
                // frame.
                if ((MonsterEntityList.getCountOfType(0) == 0 && (alienSpawnCount <= 0)) || (gameTimeCounter == 0)) {
                    if (gameTimeCounter == 0) {
                        // no time left
                        doGameOver = true;
                    } else {
                        doSpawnsDone = true;
                    }
                }
                break;
        }
    }

    /**
     * Unsets every box of the given array and restarts the shared write index at 0, whichever
     * array is current.
     */
    public static final void resetCollisionBoxes(int colArray) {
        int i = 0;
        while (i < collisionBoxes[0].length) {
            collisionBoxes[colArray][i].unset();
            i++;
        }
        nextColBoxIDX = 0;
    }

    /**
     * Stores a box inset by one pixel on each side: a 16 by 16 sprite at (100, 50) gives corners
     * (101, 51) and (114, 64). Calls past 256 boxes are ignored.
     */
    public static final void addCollisionBox(EntitySprite forSprite, int type) {
        if (nextColBoxIDX < collisionBoxes[0].length) {
            collisionBoxes[currentColBoxArray][nextColBoxIDX].set(forSprite.x + 1, forSprite.y + 1, forSprite.x + forSprite.w - 2, forSprite.y + forSprite.h - 2);
            collisionBoxes[currentColBoxArray][nextColBoxIDX].sourceUID = forSprite.getUID();
            collisionBoxes[currentColBoxArray][nextColBoxIDX].myType = type;
            nextColBoxIDX++;
        }
    }

    /**
     * Copies col into the next slot; sourceUID -1 marks a box with no owning sprite.
     */
    public static final void addCollisionBox(Rect col, int type) {
        if (nextColBoxIDX < collisionBoxes[0].length) {
            collisionBoxes[currentColBoxArray][nextColBoxIDX].set(col);
            collisionBoxes[currentColBoxArray][nextColBoxIDX].sourceUID = -1;
            collisionBoxes[currentColBoxArray][nextColBoxIDX].myType = type;
            nextColBoxIDX++;
        }
    }

    /**
     * Width and height become corners x + w and y + h with no inset.
     */
    public static final void addCollisionBox(int x, int y, int w, int h, int type) {
        if (nextColBoxIDX < collisionBoxes[0].length) {
            collisionBoxes[currentColBoxArray][nextColBoxIDX].set(x, y, x + w, y + h);
            collisionBoxes[currentColBoxArray][nextColBoxIDX].sourceUID = -1;
            collisionBoxes[currentColBoxArray][nextColBoxIDX].myType = type;
            nextColBoxIDX++;
        }
    }

    /**
     * Hides the bars at once, with no shrink animation.
     */
    public static final void initCinematicBars() {
        cinematicBarHeight = 0;
        cinematicBarTarget = 0;
        cinematicBarDelay = 0;
        isCinematic = false;
    }

    /**
     * Bars grow to 24 pixels at one pixel per update, hold for 64 updates, then hideCinematicBars
     * lets them shrink, about 24 + 65 + 24 frames in all.
     */
    public static final void showCinematicBars() {
        cinematicBarTarget = 24;
        cinematicBarDelay = 4 << 4;
    }

    public static final void hideCinematicBars() {
        cinematicBarTarget = 0;
    }

    /**
     * isCinematic stays true until the height is back at 0, including while the bars shrink.
     */
    public static final void updateCinematicBars() {
        if (cinematicBarHeight > cinematicBarTarget) {
            cinematicBarHeight--;
        } else if (cinematicBarHeight < cinematicBarTarget) {
            cinematicBarHeight++;
        } else {
            if (cinematicBarTarget > 0) {
                if (cinematicBarDelay > 0) {
                    cinematicBarDelay--;
                } else {
                    // remove
                    hideCinematicBars();
                }
            }
        }
        isCinematic = cinematicBarHeight != 0;
    }

    /**
     * Draws black bars of the current height at top and bottom; at height 0 both rectangles are
     * empty.
     */
    public static final void renderCinematicBars() {
        Render.setARGB(255, 0, 0, 0);
        Render.fillRect(0, 0, Render.width, cinematicBarHeight);
        Render.fillRect(0, Render.height - cinematicBarHeight, Render.width, cinematicBarHeight);
    }

    /**
     * Queues the shared shadow at (x, y): targets wider than 16 pixels get a 16-wide cell 3 pixels
     * lower, others the 11-wide cell, and alpha is half the target's, so 200 becomes 100.
     */
    public static final void addShadow(int x, int y, Sprite target) {
        globalShadow.x = x;
        globalShadow.y = y;
        if (target.w > 16) {
            globalShadow.w = 16;
            globalShadow.yOffset = (4 << 4) + 3;
        } else {
            globalShadow.w = 11;
            globalShadow.yOffset = (4 << 4);
        }
        globalShadow.alpha = target.alpha >> 1;
        SpriteList.addSprite(globalShadow);

    }

    /**
     * Outside the map nothing is a block, unlike the solid tests below, which treat outside tiles
     * as solid.
     */
    public static final boolean isBlock(int x, int y) {
        if ((x < 0) || (y < 0) || (x > 95) || (y > 95)) {
            return false;
        }
        return tileMap[x + (y * tileMapW)].tile == tBLOCK;
    }

    /**
     * True for codes 2 to 5 and for any position outside the map.
     */
    public static final boolean isSolidTileNotBlock(int x, int y) {
        if ((x < 0) || (y < 0) || (x > 95) || (y > 95)) {
            return true;
        }
        return (tileMap[x + (y * tileMapW)].tile > tBLOCK) && (tileMap[x + (y * tileMapW)].tile <= tENDSOLID);
    }

    /**
     * Reads the danger value moved in by the last clearDamageMaps(false); -1 means none, and
     * outside the map also gives -1.
     */
    public static final int getDangerTile(int x, int y) {
        if ((x < 0) || (y < 0) || (x > 95) || (y > 95)) {
            return -1;
        }
        return tileMap[x + (y * tileMapW)].checkFrameDamage;
    }

    /**
     * Writes the render buffer, which clearDamageMaps moves into the readable one, so
     * getDangerTile only sees this mark after that call.
     */
    public static final void setDangerTile(int x, int y, int frame) {
        if ((x < 0) || (y < 0) || (x > 95) || (y > 95)) {
            return;
        }
        tileMap[x + (y * tileMapW)].renderFrameDamage = frame;
    }

    /**
     * Codes 1 to 5 and every position outside the map count as solid.
     */
    public static final boolean isSolidTile(int x, int y) {
        if ((x < 0) || (y < 0) || (x > 95) || (y > 95)) {
            return true;
        }
        return (tileMap[x + (y * tileMapW)].tile > tEMPTY) && (tileMap[x + (y * tileMapW)].tile <= tENDSOLID);
    }

    /**
     * Codes 2, 4 and 5 plus outside the map; this is the test the autotiling and shading use.
     */
    public static final boolean isSolidTexture(int x, int y) {
        if ((x < 0) || (y < 0) || (x > 95) || (y > 95)) {
            return true;
        }
        return (tileMap[x + (y * tileMapW)].tile >= tSOLID) && (tileMap[x + (y * tileMapW)].tile <= tENDSOLID) && (tileMap[x + (y * tileMapW)].tile != tSOLIDNOTEXTURE);
    }

    /**
     * No bounds check: x and y must lie in 0 to 95.
     */
    public static final void putTile(int x, int y, int tile) {
        tileMap[x + (y * tileMapW)].setTile(tile);
    }

    /**
     * Fills the w by h rectangle from (x1, y1); all of it must lie inside the map.
     */
    public static final void putTiles(int x1, int y1, int w, int h, int tile) {
        for (int x = x1; x < x1 + w; x++) {
            for (int y = y1; y < y1 + h; y++) {
                tileMap[x + (y * tileMapW)].setTile(tile);
            }
        }
    }

    public static final singletile getTile(int x, int y) {
        return tileMap[x + (y * tileMapW)];
    }

    /**
     * Turns generated codes into final tiles: finds the used area, scatters floor decals and 64
     * floor patches, resolves chance codes and runs processTileXY on each used tile. initGameMode
     * must run first, since currentNodeCopy supplies the random draws here.
     */
    public static final void processTiles() {
        // find boundry of playfield
        int fx1 = tileMapW >> 1, fx2 = tileMapW >> 1;
        int fy1 = tileMapH >> 1, fy2 = tileMapH >> 1;

        for (int x = 0; x < tileMapW; x++) {
            for (int y = 0; y < tileMapH; y++) {
                if (tileMap[x + (y * tileMapW)].inUse) {
                    if (x < fx1) {
                        fx1 = x;
                    }
                    if (x > fx2) {
                        fx2 = x;
                    }
                    if (y < fy1) {
                        fy1 = y;
                    }
                    if (y > fy2) {
                        fy2 = y;
                    }
                }
            }
        }

        // add decal floor items
        floorDecal = new Sprite[4 + currentNodeCopy.getMyRandomValue(3)];
        for (int i = 0; i < floorDecal.length; i++) {
            floorDecal[i] = new Sprite();
            floorDecal[i].xOffset = (9 << 4) + (currentNodeCopy.getMyRandomValue(2) * 48);
            floorDecal[i].yOffset = 5 << 4;
            floorDecal[i].w = 48;
            floorDecal[i].h = 48;
            floorDecal[i].x = currentNodeCopy.getMyRandomValue((Render.gameloopW >> 5) + 1) << 5;
            floorDecal[i].y = currentNodeCopy.getMyRandomValue((Render.gameloopH >> 5) + 1) << 5;
        }

        // add floor textures patches
        fx1++;
        fy1++;
        fx2--;
        fy2--;
        int floorSize = 64;
        for (int i = 0; i < floorSize; i++) {
            // The top-left is drawn so the patch ends inside the shrunk area: findX advances from
            // fx1 by a value bounded by fx2 - fx1 - myW.
            int myW = 2 + currentNodeCopy.getMyRandomValue(3);
            int myH = 2 + currentNodeCopy.getMyRandomValue(3);

            int findX = fx1 + currentNodeCopy.getMyRandomValue(fx2 - fx1 - myW);
            int findY = fy1 + currentNodeCopy.getMyRandomValue(fy2 - fy1 - myH);

            for (int x = findX; x < findX + myW; x++) {
                for (int y = findY; y < findY + myH; y++) {
                    // Linear index 0 and the last index are left out.
                    if ((x + (y * tileMapW)) > 0 && ((x + (y * tileMapW)) < tileMap.length - 1)) {
                        tileMap[x + (y * tileMapW)].partOfFloorPatch = true;
                    }
                }
            }

        }

        for (int x = 0; x < tileMapW; x++) {
            for (int y = 0; y < tileMapH; y++) {
                if (tileMap[x + (y * tileMapW)].inUse) {
                    int blockID = tileMap[x + (y * tileMapW)].tile;
                    // Chance codes: above 500 keeps code - 500 for draws of 50 or more with bound
                    // 100, above 300 keeps code - 300 for draws of 66 or more, else the tile
                    // empties, so 502 becomes 2 or empty. Anything still above 5, including
                    // tDAMAGE and tPLAYER, ends empty.
                    if (blockID > 500) {
                        if (currentNodeCopy.getMyRandomValue(100) >= 50) {
                            blockID -= 500;
                        } else {
                            blockID = tEMPTY;
                        }
                    } else if (blockID > 300) {
                        if (currentNodeCopy.getMyRandomValue(100) >= 66) {
                            blockID -= 300;
                        } else {
                            blockID = tEMPTY;
                        }
                    }
                    if (blockID > 5) {
                        blockID = tEMPTY;
                    }

                    tileMap[x + (y * tileMapW)].tile = blockID;
                    // The code is resolved before processTileXY so the tile is autotiled by its
                    // final value.
                    processTileXY(x, y);
                }
                // Every tile, used or not, starts unseen for the line-of-sight pass.
                tileMap[x + (y * tileMapW)].visibleByPlayer = false;
            }
        }
    }

    /**
     * Positions outside the map are not part of a patch, so patches along the map edge get edge
     * cells there.
     */
    public static final boolean isPatch(int cx, int cy) {
        if ((cy >= tileMapH) || (cx >= tileMapW) || (cy < 0) || (cx < 0)) {
            return false;
        }
        return tileMap[cx + ((cy) * tileMapW)].partOfFloorPatch;
    }

    /**
     * Chooses a textured wall's sprite cell from its solid neighbours, the first matching branch
     * winning, or an empty tile's shade cell from walls north, west or north-west, then sets the
     * patch floor cell. Two-look variants use getRandomForcedUnseeded, not the node's seeded
     * stream, and sit 48 pixels apart in the sheet.
     */
    public static final void processTileXY(int x, int y) {
        tileMap[x + (y * tileMapW)].setOurAppearance();
        // solid block, set sprite part
        if (isSolidTexture(x, y)) {
            if (!isSolidTexture(x - 1, y) && !isSolidTexture(x, y - 1) && !isSolidTexture(x + 1, y) && !isSolidTexture(x, y + 1)) {
                // lone block, no neighbours
                tileMap[x + (y * tileMapW)].mySprite.yOffset = 2 << 4;
                tileMap[x + (y * tileMapW)].mySprite.xOffset = 9 << 4;
            } else if (isSolidTexture(x, y - 1) && isSolidTexture(x - 1, y) && isSolidTexture(x + 1, y) && isSolidTexture(x, y + 1)) {
                // surrounded by solid blocks
                tileMap[x + (y * tileMapW)].mySprite.yOffset = 1 << 4;
                tileMap[x + (y * tileMapW)].mySprite.xOffset = 7 << 4;
            } else if (isSolidTexture(x, y + 1) && !isSolidTexture(x - 1, y) && !isSolidTexture(x + 1, y) && !isSolidTexture(x, y - 1)) {
                // solid block below, north part
                tileMap[x + (y * tileMapW)].mySprite.xOffset = 10 << 4;
                tileMap[x + (y * tileMapW)].mySprite.yOffset = 1 << 4;
            } else if (isSolidTexture(x, y - 1) && !isSolidTexture(x - 1, y) && !isSolidTexture(x + 1, y) && !isSolidTexture(x, y + 1)) {
                // solid block above, south part
                tileMap[x + (y * tileMapW)].mySprite.xOffset = (10 << 4);
                tileMap[x + (y * tileMapW)].mySprite.yOffset = (2 << 4);
            } else if (isSolidTexture(x + 1, y) && !isSolidTexture(x, y - 1) && !isSolidTexture(x - 1, y) && !isSolidTexture(x, y + 1)) {
                // solid block east, west part
                tileMap[x + (y * tileMapW)].mySprite.xOffset = (11 << 4);
                tileMap[x + (y * tileMapW)].mySprite.yOffset = 1 << 4;
            } else if (isSolidTexture(x - 1, y) && !isSolidTexture(x, y - 1) && !isSolidTexture(x + 1, y) && !isSolidTexture(x, y + 1)) {
                // solid block west, east part
                tileMap[x + (y * tileMapW)].mySprite.xOffset = (11 << 4);
                tileMap[x + (y * tileMapW)].mySprite.yOffset = (2 << 4);
            } else if (isSolidTexture(x, y - 1) && isSolidTexture(x - 1, y) && isSolidTexture(x, y + 1) && isSolidTexture(x + 1, y) && !isSolidTexture(x + 1, y + 1)) {
                // missing south-east neighbour
                tileMap[x + (y * tileMapW)].mySprite.xOffset = (12 << 4);
                tileMap[x + (y * tileMapW)].mySprite.yOffset = (0 << 4);
            } else if (isSolidTexture(x - 1, y) && isSolidTexture(x, y - 1) && isSolidTexture(x + 1, y) && isSolidTexture(x, y + 1) && !isSolidTexture(x - 1, y + 1)) {
                // missing south-west neighbour
                tileMap[x + (y * tileMapW)].mySprite.xOffset = (13 << 4);
                tileMap[x + (y * tileMapW)].mySprite.yOffset = (0 << 4);
            } else if (isSolidTexture(x - 1, y) && isSolidTexture(x, y - 1) && isSolidTexture(x + 1, y) && isSolidTexture(x, y + 1) && !isSolidTexture(x - 1, y - 1)) {
                // missing north-west neighbour
                tileMap[x + (y * tileMapW)].mySprite.xOffset = (13 << 4);
                tileMap[x + (y * tileMapW)].mySprite.yOffset = (1 << 4);
            } else if (isSolidTexture(x + 1, y) && isSolidTexture(x, y - 1) && isSolidTexture(x - 1, y) && isSolidTexture(x, y + 1) && !isSolidTexture(x + 1, y - 1)) {
                // missing north-east neighbour
                tileMap[x + (y * tileMapW)].mySprite.xOffset = (12 << 4);
                tileMap[x + (y * tileMapW)].mySprite.yOffset = (1 << 4);
            } else if (isSolidTexture(x - 1, y) && isSolidTexture(x + 1, y) && isSolidTexture(x, y - 1) && !isSolidTexture(x, y + 1)) {
                // solid block at west, east and north, south part
                tileMap[x + (y * tileMapW)].mySprite.xOffset = (7 << 4);
                tileMap[x + (y * tileMapW)].mySprite.yOffset = (2 << 4);
            } else if (isSolidTexture(x - 1, y) && isSolidTexture(x + 1, y) && isSolidTexture(x, y + 1) && !isSolidTexture(x, y - 1)) {
                // solid block at west, east and south, north part
                tileMap[x + (y * tileMapW)].mySprite.xOffset = (7 << 4);
                tileMap[x + (y * tileMapW)].mySprite.yOffset = (0 << 4);
            } else if (isSolidTexture(x, y - 1) && isSolidTexture(x, y + 1) && isSolidTexture(x - 1, y) && !isSolidTexture(x + 1, y)) {
                // solid block at north, south and west, east part
                tileMap[x + (y * tileMapW)].mySprite.xOffset = (8 << 4);
                tileMap[x + (y * tileMapW)].mySprite.yOffset = (1 << 4);
            } else if (isSolidTexture(x, y - 1) && isSolidTexture(x, y + 1) && isSolidTexture(x + 1, y) && !isSolidTexture(x - 1, y)) {
                // solid block at north, south  and east, west part
                tileMap[x + (y * tileMapW)].mySprite.xOffset = (6 << 4);
                tileMap[x + (y * tileMapW)].mySprite.yOffset = (1 << 4);
            } else if (!isSolidTexture(x - 1, y) && !isSolidTexture(x, y - 1) && isSolidTexture(x, y + 1) && isSolidTexture(x + 1, y)) {
                // solid block at south, east  and north, west part
                tileMap[x + (y * tileMapW)].mySprite.xOffset = Globals.getRandomForcedUnseeded(2) * 48;
                tileMap[x + (y * tileMapW)].mySprite.yOffset = (0 << 4);

                if (isSolidTexture(x + 1, y + 1)) {
                    tileMap[x + (y * tileMapW)].mySprite.xOffset = (6 << 4);
                }
            } else if (isSolidTexture(x - 1, y) && isSolidTexture(x + 1, y) && !isSolidTexture(x, y - 1) && !isSolidTexture(x, y + 1)) {
                // solid horizontal wall floor decal
                tileMap[x + (y * tileMapW)].mySprite.xOffset = (Globals.getRandomForcedUnseeded(2) * 48) + (1 << 4);
                tileMap[x + (y * tileMapW)].mySprite.yOffset = (0 << 4);
            } else if (isSolidTexture(x - 1, y) && isSolidTexture(x, y + 1) && !isSolidTexture(x, y - 1) && !isSolidTexture(x + 1, y)) {
                // solid south-west part floor decal
                tileMap[x + (y * tileMapW)].mySprite.xOffset = (Globals.getRandomForcedUnseeded(2) * 48) + (2 << 4);
                tileMap[x + (y * tileMapW)].mySprite.yOffset = (0 << 4);
                if (isSolidTexture(x - 1, y + 1)) {
                    tileMap[x + (y * tileMapW)].mySprite.xOffset = (8 << 4);
                }

            } else if (isSolidTexture(x, y - 1) && isSolidTexture(x, y + 1) && !isSolidTexture(x - 1, y) && !isSolidTexture(x + 1, y)) {
                // solid vertical wall floor decal
                tileMap[x + (y * tileMapW)].mySprite.xOffset = (Globals.getRandomForcedUnseeded(2) * 48) + (0 << 4);
                tileMap[x + (y * tileMapW)].mySprite.yOffset = 1 << 4;
            } else if (isSolidTexture(x, y - 1) && isSolidTexture(x + 1, y) && !isSolidTexture(x - 1, y) && !isSolidTexture(x, y + 1)) {
                // solid north-east part floor decal
                tileMap[x + (y * tileMapW)].mySprite.xOffset = (Globals.getRandomForcedUnseeded(2) * 48) + (0 << 4);
                tileMap[x + (y * tileMapW)].mySprite.yOffset = 2 << 4;
                if (isSolidTexture(x + 1, y - 1)) {
                    tileMap[x + (y * tileMapW)].mySprite.xOffset = 6 << 4;
                }
            } else if (isSolidTexture(x - 1, y) && isSolidTexture(x, y - 1) && !isSolidTexture(x + 1, y) && !isSolidTexture(x, y + 1)) {
                // solid north-west part floor decal
                tileMap[x + (y * tileMapW)].mySprite.xOffset = (Globals.getRandomForcedUnseeded(2) * 48) + (2 << 4);
                tileMap[x + (y * tileMapW)].mySprite.yOffset = (2 << 4);
                if (isSolidTexture(x - 1, y - 1)) {
                    tileMap[x + (y * tileMapW)].mySprite.xOffset = (8 << 4);
                }
            }
        } else if (tileMap[x + (y * tileMapW)].tile == tEMPTY) {
            // shade
            if (isSolidTexture(x, y - 1)) {
                // Wall to the north: shade cell 12, cell 11 when the north-west is open, cell 14
                // when the west is also a wall.
                tileMap[x + (y * tileMapW)].inShade = true;
                tileMap[x + (y * tileMapW)].shadeXOffset = (12 << 4);
                if (!isSolidTexture(x - 1, y - 1)) {
                    tileMap[x + (y * tileMapW)].shadeXOffset = (11 << 4);
                }
                if (isSolidTexture(x - 1, y)) {
                    tileMap[x + (y * tileMapW)].shadeXOffset = (14 << 4);
                }
            } else if (isSolidTexture(x - 1, y)) {
                // Wall only to the west: shade cell 9, or cell 10 when the north-west is open.
                tileMap[x + (y * tileMapW)].inShade = true;
                tileMap[x + (y * tileMapW)].shadeXOffset = (9 << 4);
                if (!isSolidTexture(x - 1, y - 1)) {
                    tileMap[x + (y * tileMapW)].shadeXOffset = (10 << 4);
                }
                if (isSolidTexture(x, y - 1)) {
                    tileMap[x + (y * tileMapW)].shadeXOffset = (14 << 4);
                }
            } else if (isSolidTexture(x - 1, y - 1)) {
                // Only the diagonal is solid: corner shade cell 13.
                tileMap[x + (y * tileMapW)].inShade = true;
                tileMap[x + (y * tileMapW)].shadeXOffset = (13 << 4);
            }

        }
        // Runs for every tile, wall or not.
        processPatch(x, y);
    }

    /**
     * Picks the patch floor cell: interior 128, edges by the first open side tested in the order
     * north, south, west, east (80, 64, 96, 112), corners 0, 16, 32 or 48; open north and west
     * gives 0.
     */
    public static final void processPatch(int x, int y) {

        if (isPatch(x, y)) {
            tileMap[x + (y * tileMapW)].floorType = 8 << 4;
            if (!isPatch(x, y - 1)) {
                tileMap[x + (y * tileMapW)].floorType = 5 << 4;

                if (!isPatch(x - 1, y)) {
                    tileMap[x + (y * tileMapW)].floorType = 0 << 4;
                } else if (!isPatch(x + 1, y)) {
                    tileMap[x + (y * tileMapW)].floorType = 1 << 4;
                }

            } else if (!isPatch(x, y + 1)) {
                tileMap[x + (y * tileMapW)].floorType = 4 << 4;

                if (!isPatch(x - 1, y)) {
                    tileMap[x + (y * tileMapW)].floorType = 2 << 4;
                } else if (!isPatch(x + 1, y)) {
                    tileMap[x + (y * tileMapW)].floorType = 3 << 4;
                }

            } else if (!isPatch(x - 1, y)) {
                tileMap[x + (y * tileMapW)].floorType = 6 << 4;

                if (!isPatch(x, y - 1)) {
                    tileMap[x + (y * tileMapW)].floorType = 0 << 4;
                } else if (!isPatch(x, y + 1)) {
                    tileMap[x + (y * tileMapW)].floorType = 2 << 4;
                }

            } else if (!isPatch(x + 1, y)) {
                tileMap[x + (y * tileMapW)].floorType = 7 << 4;

                if (!isPatch(x, y - 1)) {
                    tileMap[x + (y * tileMapW)].floorType = 1 << 4;
                } else if (!isPatch(x, y + 1)) {
                    tileMap[x + (y * tileMapW)].floorType = 3 << 4;
                }
            }
        }
    }

    /**
     * Fades every tile's alphaVisibility by 16 per call down to 16, so a lit 255 reaches the floor
     * after 15 calls, then casts from the player's tile to each tile in the bounds updateWalls
     * recorded. updateWalls must run first in the frame, or the bounds are stale or -1 and nothing
     * is lit.
     */
    public static final void calculateFOV(PlayerEntity e) {
        int i = 0;
        while (i < tileMap.length) {
            tileMap[i].visibleByPlayer = false;
            tileMap[i].alphaVisibility -= 16;
            if (tileMap[i].alphaVisibility < 16) {
                tileMap[i].alphaVisibility = 16;
            }
            i++;
        }

        if ((tileX1 >= 0) && (tileX2 >= 0) && (tileY1 >= 0) && (tileY2 >= 0)) {
            int midX = e.tileX, midY = e.tileY;

            for (int x = tileX1; x <= tileX2; x++) {
                for (int y = tileY1; y <= tileY2; y++) {
                    drawFoVLine(midX, midY, x, y);
                }
            }

        }
    }

    /**
     * Bresenham walk of at most 8 tiles from (x1, y1) toward (x2, y2), marking each visible, seen
     * and fully lit and stopping after the first solid tile (codes 1 to 5). From (10, 10) to (14,
     * 12) it marks (10, 10), (11, 10), (12, 11), (13, 11) and (14, 12).
     */
    private static final void drawFoVLine(int x1, int y1, int x2, int y2) {

        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);

        int dx2 = 2 * dx;
        int dy2 = 2 * dy;

        int xinc;
        if (x1 < x2) {
            xinc = 1;
        } else {
            xinc = -1;
        }
        int yinc;
        if (y1 < y2) {
            yinc = 1;
        } else {
            yinc = -1;
        }

        int drawIt = 8;
        int index;
        // X-major when the run is at least as wide as tall: the error grows by 2 * dy per column,
        // and a row step takes 2 * dx back off.
        if (dx >= dy) {
            int error = 0;

            while (drawIt > 0) {
                // draw it
                index = x1 + (y1 * tileMapW);
                tileMap[index].visibleByPlayer = true;
                tileMap[index].seenByPlayer = true;
                tileMap[index].alphaVisibility = 255;
                if ((tileMap[index].tile > 0) && (tileMap[index].tile <= tENDSOLID)) {
                    break;
                }

                // at the end, we are done
                if (x1 == x2) {
                    break;
                }

                // big enough to increase
                x1 += (xinc);
                error += (dy2);
                if (error > dx) {
                    y1 += (yinc);
                    error -= (dx2);
                }
                drawIt--;
            }
        } else {
            // Y-major case with the axes swapped; here the end test comes before the solid test.
            int error = 0;

            while (drawIt > 0) {
                index = x1 + (y1 * tileMapW);
                tileMap[index].visibleByPlayer = true;
                tileMap[index].seenByPlayer = true;
                tileMap[index].alphaVisibility = 255;

                // at the end, we are done
                if (y1 == y2) {
                    break;
                }

                if ((tileMap[index].tile > 0) && (tileMap[index].tile <= tENDSOLID)) {
                    break;
                }

                y1 += (yinc);
                error += (dx2);
                if (error > dy) {
                    x1 += (xinc);
                    error -= (dy2);
                }

                drawIt--;
            }
        }
    }

    /**
     * True only when the occupied flag is set and getOccupant still finds a live entity, clearing
     * a dead occupant on the way; the range check is on the linear index.
     */
    public static final boolean isOccupied(int x1, int y1) {
        int idx = x1 + (y1 * tileMapW);
        if ((idx >= 0) && (idx <= tileMap.length - 1)) {
            if (tileMap[x1 + (y1 * tileMapW)].isOccupied) {
                EntitySprite o = getOccupant(x1, y1);
                if (o != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A tile whose occupant has died is freed when read, so stale references clear themselves.
     */
    public static final EntitySprite getOccupant(int x1, int y1) {
        if (tileMap[x1 + (y1 * tileMapW)].entity == null) {
            return null;
        }
        EntitySprite e = tileMap[x1 + (y1 * tileMapW)].entity;
        if (e.died) {
            setUnoccupiedTile(x1, y1);
            return null;
        }
        return e;
    }

    /**
     * Overwrites any previous occupant; setUnoccupiedTile clears both fields.
     */
    public static final void setTileOccupied(int x1, int y1, EntitySprite newentity) {
        tileMap[x1 + (y1 * tileMapW)].entity = newentity;
        tileMap[x1 + (y1 * tileMapW)].isOccupied = true;
    }

    public static final void setUnoccupiedTile(int x1, int y1) {
        tileMap[x1 + (y1 * tileMapW)].entity = null;
        tileMap[x1 + (y1 * tileMapW)].isOccupied = false;
    }

    public static final void setRadar(int x1, int y1, int radarID) {
        tileMap[x1 + (y1 * tileMapW)].radarType = radarID;
    }

    /**
     * Also sets floorYOffset to 48.
     */
    public static final void setFloorTile(int x1, int y1, int floorType) {
        tileMap[x1 + (y1 * tileMapW)].floorType = floorType;
        tileMap[x1 + (y1 * tileMapW)].floorYOffset = 3 << 4;
    }

    public static final void setFloorHazard(int x1, int y1, boolean hasFloorHazard) {
        tileMap[x1 + (y1 * tileMapW)].hasFloorHazard = hasFloorHazard;
    }

    /**
     * Empty floor gets floorYOffset 48. Only code 2 (tSOLID) is destroyed, being the one value
     * above tBLOCK and at most tSOLID. The east, south-east and south neighbours are redone too,
     * since their shade depends on a west, north-west or north neighbour, which is this tile.
     */
    public static final void destroyTile(int cellX, int cellY) {
        int idx = cellX + ((cellY) * tileMapW);

        if ((tileMap[idx].tile == tEMPTY) && (tileMap[idx].floorType >= 0)) {
            tileMap[idx].floorYOffset = 3 << 4;
        }
        if ((tileMap[idx].tile > tBLOCK) && (tileMap[idx].tile <= tSOLID)) {
            tileMap[idx].tile = tEMPTY;
            tileMap[idx].floorYOffset = 3 << 4;
            processTileXY(cellX, cellY);
            processTileXY(cellX + 1, cellY);
            processTileXY(cellX + 1, cellY + 1);
            processTileXY(cellX, cellY + 1);
        }
    }

    /**
     * Takes the first slot that is unused or owned by the same sprite, so an owner updates its
     * icon in place; with all 32 slots held by others the call is ignored.
     */
    public static final void addIcon(int type, int x, int y, EntitySprite sourcesprite) {
        int i = 0;
        // find available icon (or attached to this very same sprite)
        while (i < soldierIcons.length) {
            if (soldierIcons[i].unused) {
                break;
            }
            if (soldierIcons[i].ownerUID == sourcesprite.UID) {
                break;
            }
            i++;
        }
        if (i > soldierIcons.length - 1) {
            return;
        }

        soldierIcons[i].init(type, x, y, sourcesprite);
    }

    /**
     * Bars with energyMax 0 or less are not shown; slots are chosen as in addIcon among 64 bars.
     */
    public static final void addEnergyBar(int energy, int energyMax, int x, int y, EntitySprite sourcesprite) {
        if (energyMax <= 0) {
            return;
        }
        // which enemy-bar is that?
        int i = 0;
        // find available enemy bar (or attached to this very same sprite)
        while (i < enemyEnemybars.length) {
            if (enemyEnemybars[i].unused) {
                break;
            }
            if (enemyEnemybars[i].ownerUID == sourcesprite.UID) {
                break;
            }
            i++;
        }
        if (i > enemyEnemybars.length - 1) {
            return;
        }

        enemyEnemybars[i].init(energy, energyMax, x, y, sourcesprite);
    }

    /**
     * Damage adds up per tile until clearDamageMaps resets it; no bounds check.
     */
    public static final void addDamageMonsters(int cx, int cy, int amount) {
        tileMap[cx + (cy * tileMapW)].MonsterDamage += amount;
    }

    public static final int getDamageMonsters(int cx, int cy) {
        return tileMap[cx + (cy * tileMapW)].MonsterDamage;
    }

    /**
     * Resets per-tile damage, healing and hazard values and swaps the danger buffers: with
     * clearBuffer false the marks written since the last call become readable by getDangerTile,
     * with true they are dropped.
     */
    public static final void clearDamageMaps(boolean clearBuffer) {
        for (int i = 0; i < tileMap.length; i++) {
            tileMap[i].PlayerDamage = 0;
            tileMap[i].MonsterDamage = 0;
            tileMap[i].MonsterDamageMultiplier = 1;
            tileMap[i].EMPDamage = 0;
            tileMap[i].PlayerHealing = 0;
            if (clearBuffer) {
                tileMap[i].checkFrameDamage = -1;
            } else {
                tileMap[i].checkFrameDamage = tileMap[i].renderFrameDamage;
            }
            tileMap[i].renderFrameDamage = -1;
            tileMap[i].hasFloorHazard = false;
        }
    }

    /**
     * Up to 96 random tries inside the arena, rows starting at mapY + 2; a spot needs 3 wide by 2
     * tall non-solid tiles and no danger mark in a 3 by 3 block from the spot down. Unless
     * allowInArmy, any used army member for which armyOverlapTile with range 2 is true rejects it.
     * Results land in freeSpotX/freeSpotY.
     */
    public static final void findFreeSpot(boolean allowInArmy) {
        freeSpotX = -1;
        freeSpotY = -1;

        boolean foundspot = false;
        int attempts = 96;

        while (!foundspot && attempts > 0) {
            freeSpotX = WorldGenerator.mapX + Globals.getRandomForcedUnseeded(WorldGenerator.screenWidth);
            freeSpotY = WorldGenerator.mapY + 2 + Globals.getRandomForcedUnseeded(WorldGenerator.screenHeight - 3);

            foundspot = !isSolidTile(freeSpotX, freeSpotY) && !isSolidTile(freeSpotX, freeSpotY + 1);
            foundspot = foundspot && !isSolidTile(freeSpotX - 1, freeSpotY) && !isSolidTile(freeSpotX - 1, freeSpotY + 1);
            foundspot = foundspot && !isSolidTile(freeSpotX + 1, freeSpotY) && !isSolidTile(freeSpotX + 1, freeSpotY + 1);

            foundspot = foundspot && (
                    (getDangerTile(freeSpotX, freeSpotY) < 0) &&
                            (getDangerTile(freeSpotX, freeSpotY + 1) < 0) &&
                            (getDangerTile(freeSpotX, freeSpotY + 2) < 0) &&
                            (getDangerTile(freeSpotX - 1, freeSpotY) < 0) &&
                            (getDangerTile(freeSpotX - 1, freeSpotY + 1) < 0) &&
                            (getDangerTile(freeSpotX - 1, freeSpotY + 2) < 0) &&
                            (getDangerTile(freeSpotX + 1, freeSpotY) < 0) &&
                            (getDangerTile(freeSpotX + 1, freeSpotY + 1) < 0) &&
                            (getDangerTile(freeSpotX + 1, freeSpotY + 2) < 0));

            if (!allowInArmy) {
                // check for army
                for (int i = 0; i < myCanvas.myArmy.length; i++) {
                    if (myCanvas.myArmy[i].inUse) {
                        if (myCanvas.myArmy[i].armyOverlapTile(freeSpotX, freeSpotY, 2)) {
                            foundspot = false;
                            break;
                        }
                    }
                }
            }
            attempts--;
        }

        // The reset is needed because the last rejected try left its coordinates in the fields.
        if (!foundspot) {
            freeSpotX = -1;
            freeSpotY = -1;
        }
    }

    /**
     * Ranges are inclusive: w = 1, h = 1 at (10, 5) checks tiles 10 to 11 by 5 to 6 and rejects a
     * player start at x 10 to 11, y 4 to 6. The entity check runs last, in pixels.
     */
    public static final boolean spotFree(int x, int y, int w, int h, int ignoreID) {

        if ((playerStartX >= x) && (playerStartX <= x + w) && (playerStartY >= y - 1) && (playerStartY <= y + h)) {
            return false;
        }

        for (int offX = x; offX <= x + w; offX++) {
            for (int offY = y; offY <= y + h; offY++) {
                if (World.isSolidTile(offX, offY)) {
                    return false;
                }
            }
        }
        return MonsterEntityList.isSpotEmpty(x << 4, y << 4, w << 4, h << 4, ignoreID);
    }

    /**
     * Also counts one more army spawn; %04d makes 7 show as 0007.
     */
    public static final void addScoreArmySize(int extra) {
        scoreArmysize += extra;
        scoreArmysizeTxt = String.format("%04d", scoreArmysize);
        gameArmySpawnCount++;
    }

    /**
     * Counts the kill before scoring, so mode checks see it in the same frame.
     */
    public static final void addKillScore(int amount, EntitySprite monster) {
        gameKills++;
        addScore(amount, monster);
    }

    /**
     * The combo multiplier applies to every amount, so 200 at multiplier 3 adds 600; a floating
     * message shows the unscaled amount, only above 50 and with a monster.
     */
    public static final void addScore(int amount, EntitySprite monster) {
        score += amount * comboMultiplier;
        scoreTxt = String.format("%07d", score);

        if (amount > 50 && monster != null) {
            addMessage(0, amount, monster, false);
        }
    }

    /**
     * %03d pads to at least three digits.
     */
    public static final void addCoin(int amount) {
        coin += amount;
        coinTxt = String.format("%03d", coin);
    }

    /**
     * Restores multiplier 1 and a first threshold of 2 hits.
     */
    public static final void resetCombo() {
        comboCount = 0;
        comboMultiplier = 1;
        comboStep = 0;
        comboNextCount = 2;
        comboResetcountdown = 16;
        showComboCountdown = 0;
    }

    /**
     * Each time comboCount reaches comboNextCount the multiplier rises and the threshold moves to
     * 5, 10, 20, then 40: multiplier 2 at 2 hits, 3 at 5, 4 at 10, 5 at 20, 6 at 40. The threshold
     * then stays 40, so each later hit raises it again. comboStep caps at 4, giving sounds
     * FX_COMBO1 to FX_COMBO1 + 3.
     */
    public static final void increaseCombo() {
        comboCount++;
        if (comboCount >= comboNextCount) {
            comboMultiplier++;
            // next combo step cost extra
            if (comboNextCount < 5) {
                comboNextCount = 5;
            } else if (comboNextCount < 10) {
                comboNextCount = 10;
            } else if (comboNextCount < 20) {
                comboNextCount = 20;
            } else if (comboNextCount < 40) {
                comboNextCount = 40;
            }

            if (comboStep < 4) {
                comboStep++;
            }
            Audio.playSound(Audio.FX_COMBO1 + comboStep - 1);
            showComboCountdown = 64;
        }
    }

    /**
     * Takes the first unused slot, or with checkDouble a slot from the same creator; an in-use
     * message with the same type, value and creator met earlier in the scan makes the call a
     * no-op. With all 64 slots busy the message is dropped.
     */
    public static final void addMessage(int type, int value, EntitySprite creator, boolean checkDouble) {
        int i = 0;
        // find a new one (aka empty)

        while (i < myMessages.length) {
            if (myMessages[i].unused) {
                break;
            }
            if (checkDouble && (myMessages[i].mySource.getUID() == creator.getUID())) {
                break;
            }

            if ((myMessages[i].messageType == type) && (myMessages[i].messageValue == value)) {
                if (myMessages[i].mySource.getUID() == creator.getUID()) {
                    return;
                }
            }
            i++;
        }
        if (i < myMessages.length) {
            myMessages[i].init(type, value, creator);
        }
    }

    /**
     * Reuses a slot from the same creator only for type 3; other types take the first unused slot
     * or are dropped.
     */
    public static final void addMessage(int type, String message, EntitySprite creator) {
        int i = 0;
        // find a new one (aka empty)

        while (i < myMessages.length) {
            if (myMessages[i].unused) {
                break;
            }
            if (myMessages[i].mySource.getUID() == creator.getUID()) {
                if (type == 3) {
                    break;
                }
            }
            i++;
        }
        if (i < myMessages.length) {
            myMessages[i].init(type, message, creator);
        }
    }

    /**
     * The doLevelDone guard makes this run once per round. Each live, non-deleted entity with
     * aiState below 903, dangerLevel above 0 and energy left adds 100 times the combo multiplier.
     * The achievement id is gameMode, plus 9 on hard, so mode 4 on hard unlocks 13.
     */
    public static final void setVictory() {
        if (doLevelDone) {
            return;
        }

        doLevelDone = true;
        // Clearing doSpawnsDone stops update from routing here again.
        doSpawnsDone = false;
        hasTimeBonus = 0;
        hasArmyBonus = 0;

        // award bonus points for all remaining enemies
        for (int i = 0; i < MonsterEntityList.myList.length; i++) {
            if (!MonsterEntityList.myList[i].deleted && !MonsterEntityList.myList[i].died && (MonsterEntityList.myList[i].aiState < 903)) {
                if (MonsterEntityList.myList[i].dangerLevel > 0) {
                    if (MonsterEntityList.myList[i].energy > 0) {
                        addScore(100, MonsterEntityList.myList[i]);
                    }
                }
            }
        }

        int achievmentIndex = gameMode;
        if (difficultyMode == Globals.difficultyHard) {
            achievmentIndex += 9;
            myCanvas.unlockAchievement(achievmentIndex);
        } else {
            achievmentIndex += 0;
            myCanvas.unlockAchievement(achievmentIndex);
        }

        doLevelDoneCountdown = 256;
        Audio.playSound(Audio.FX_VICTORY);
        Audio.playSoundPitched(Audio.FX_CHEERING);
    }

    /**
     * The pickup banner shows while showPickupCountdown runs down from 64.
     */
    public static final void setPickup(int newPickup) {
        showPickupCountdown = 64;
        showPickupID = newPickup;
        Audio.playSoundPitched(Audio.FX_POWERUP);
    }

    /**
     * Returns true on the first army slot whose unitType matches.
     */
    public static final boolean hasUnit(int unitType) {
        for (int i = 0; i < myCanvas.myArmy.length; i++) {
            if (myCanvas.myArmy[i].unitType == unitType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts at a random unit bounded by 7 and walks forward, wrapping from 6 to 0, to the first
     * unit whose column-5 setting is at least 1; starting at 5 with units 5 and 6 at 0 and unit 0
     * at 1 returns 0. The loop ends only if one of units 0 to 6 qualifies.
     */
    public static final int getRandomSoldierUnit() {
        int i = Globals.getRandom(7);
        while (unitSettings[i][5] < 1) {
            i++;
            if (i > 6) {
                i = 0;
            }
        }
        return i;
    }

}
