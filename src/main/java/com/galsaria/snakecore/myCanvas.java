/*
 * Runs a snake-style army game as a state machine on top of ArcadeCanvas, dispatching on GameState
 * across three per-frame hooks. LogicLoop does world updates and pre-light drawing,
 * renderPostLights draws over the light pass and runs the loader and splash, and renderStatusbar
 * draws the HUD and menus and reads in-game input. The army is a fixed pool, myArmy: slot 0 leads
 * and each later slot copies the location of the slot ahead. The input handlers only set
 * myArmynextDirection, and GameLoop applies it when the leader reaches its target tile. init runs
 * once, assets load in INLOADER, and initNewLevel moves to INITMAP, whose single tick builds the
 * map and switches to INGAME. Nearly all state is static and shared with World and the ui classes,
 * and tx, ty, tx2, ty2 and tile are scratch values that any method may overwrite.
 */
package com.galsaria.snakecore;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Json;
import com.galsaria.controller.GameInput;
import com.galsaria.controller.GameInputGamepadListener;
import com.galsaria.plugins.ConsoleListener;
import com.galsaria.snakecore.ai.BulletEntityList;
import com.galsaria.snakecore.ai.FXEntity;
import com.galsaria.snakecore.ai.FXEntityList;
import com.galsaria.snakecore.ai.MonsterEntityList;
import com.galsaria.snakecore.ai.miniunit;
import com.galsaria.snakecore.animation.animationmain;
import com.galsaria.snakecore.ui.uicontinue;
import com.galsaria.snakecore.ui.uicontrollersetup;
import com.galsaria.snakecore.ui.uicore;
import com.galsaria.snakecore.ui.uigameover;
import com.galsaria.snakecore.ui.uimenu;
import com.galsaria.snakecore.ui.uimessages;
import com.galsaria.snakecore.ui.uimissionselect;
import com.galsaria.snakecore.ui.uiobjectives;
import com.galsaria.snakecore.ui.uioptimeline;
import com.galsaria.snakecore.ui.uisettings;
import com.galsaria.snakecore.ui.uisplash;
import com.galsaria.snakecore.ui.uitouchsetup;
import com.galsaria.snakecore.ui.uiunitupgrade;
import com.galsaria.snakecore.worldgenerator.WorldGenerator;
import com.galsaria.utils.ArcadeCanvas;
import com.galsaria.utils.Audio;
import com.galsaria.utils.Fader;
import com.galsaria.utils.GUI;
import com.galsaria.utils.GUIListener;
import com.galsaria.utils.Light;
import com.galsaria.utils.Local;
import com.galsaria.utils.Render;
import com.galsaria.utils.SpriteList;

/**
 * All mutable game state here is static, so the ui classes and console commands can read and
 * change it directly without holding a canvas reference.
 */
public class myCanvas extends ArcadeCanvas {

    // ---------------------------------
    // Common game defines for all games

    public static PlayerProfile activePlayer;
    /**
     * Replaced by LoadGame with either a parsed save or a fresh object whose hasSavegame is false;
     * SaveGame fills it from the running game before storing it.
     */
    public static PlayerSavegame mySaveGame;
    /**
     * Profile key passed to PlayerProfile.loadSettings in init.
     */
    public static final String PROFILEID = "SnakeCore";
    private static Fader myFader = new Fader();
    /**
     * Scratch float shared by the loader progress bar, the INITMAP percentage text and
     * renderEnergyBars; it holds nothing between frames.
     */
    private float percent;


    // -------------------------------------------------
    // SnakeCORE specific game code starts from below...
    public static int initMapDelay;
    /**
     * Last unit type spawned into the army; the spawner advances it through 0..6 with wraparound
     * and startNewGame resets it to 0.
     */
    public static int lastSpawnedUnitType;

    /**
     * Starting value for initMapDelay; at 3.125 percent per step, 32 steps span exactly 0% to
     * 100%.
     */
    public final static int LEVEL_GENERATION_TIME_FAKER = 32;

    /**
     * Frames left to show "Game saved"; SaveGame sets it to 128 and each renderStatusbar call
     * lowers it by one.
     */
    public static int savedGameCountdown;
    /**
     * Pause before the leader takes its next tile: -1 means armed, positive values count down, and
     * 0 lets the step run. With useMarchingDelay on, arrival sets it to 2, then 1, then 0, and the
     * fourth tick processes the move and re-arms it to -1. With the option off, -1 is not above 0,
     * so the move runs on the arrival tick itself.
     */
    public static int marchingDelay;

    /**
     * The single World instance; it is updated and camera-handled in the menu states as well as in
     * GameLoop.
     */
    public static World			myWorld;
    /**
     * Direction queued for the leader (0 up, 1 right, 2 down, 3 left); a negative value means none
     * has been chosen yet. GameLoop hands it to the leader only when the leader sits exactly on
     * its target.
     */
    public static int			myArmynextDirection;
    /**
     * Pool of 320 units created in init; index 0 is the leader and slots below myArmyTargetLength
     * form the body. Units are shifted in place with clone or specialClone and are never
     * reallocated.
     */
    public static miniunit[]	myArmy;

    /**
     * Allocated with 640 entries and reset to -1 (positions) and 0 (directions) by startNewGame.
     */
    public static int[] armyX;
    public static int[] armyY;
    public static int[] armyDirection;

    /**
     * Reset by the INITMAP tick to frame 0 with a delay of 4.
     */
    public static int animDelay;
    public static int animStartFrame;

    // touch control hint animation
    public static int touchInfoDelay;
    public static int touchInfoFrame;

    /**
     * Only setDebugMode changes this, and nothing in this class sets it back to false.
     */
    private static boolean isCheatOn;


    // some temporary helper stuff
    private static int	 tx	= 0;
    private static int	 ty	= 0;
    private static int	 tx2= 0;
    private static int	 ty2= 0;
    /**
     * Scratch tile value. It is reused as a floor source x in renderScene and as a saved direction
     * when the leader dies.
     */
    private static int	 tile;
    /**
     * True while a swipe is in progress; slideToMoveX and slideToMoveY hold the point where it
     * began, and both are reset to -1 when the finger lifts.
     */
    private static boolean	hasTouched			= false;

    private static int		slideToMoveX		= 0;
    private static int		slideToMoveY		= 0;


    /**
     * Command IDs returned by myConsole.registerCommand; the console listener compares each typed
     * command's ID against them. They stay 0 when no console exists.
     */
    private static int commandRemap;
    private static int commandSPAWN;
    private static int commandEXIT;
    private static int commandMONSTER;
    private static int commandPixelsize;
    private static int commandDialog;
    private static int commandMissionselect;
    private static int commandGenerateMode;
    private static int commandTimeline;
    private static int commandObjectives;




    // ---------------------------------
    // game states

    public static final int INOPTIONS			= 10;
    public static final int INSETTINGS			= 11;
    public static final int INCONTROLLERSETUPPC = 12;
    public static final int INCONTROLLERSETUPPCSET = 13;
    public static final int INGAMEPADSETUP		= 14;
    public static final int INGAMEPADSETUPSET	= 15;
    public static final int INTOUCHSETUP	= 16;
    public static final int INGAMEOVER	= 17;
    public static final int INMISSIONSELECT	= 18;
    public static final int INUNITUPGRADE	= 19;
    public static final int INITMAP		= 20;
    public static final int INANIMATION		= 21;
    public static final int ININTROSTROY		= 22;
    public static final int INOBJECTIVES		= 23;
    public static final int INCONTINUE			= 24;

    /**
     * State to return to when the pause menu closes. It is also read by the overlay states to
     * decide whether the mission screen or the game scene is drawn behind them, and it is set to
     * -1 after a countdown resume.
     */
    private static int PrePauseGamestate;


    /**
     * Writes banner lines to the debug log, adding the console's own line only when a console
     * exists.
     */
    @Override
    public void setConsoleInfo() {
        Globals.debug("Galsaria framework - code version:1.5.1");
        Globals.debug("LibGDX :1.9.11");
        if (myConsole != null) {
            Globals.debug(myConsole.VERSION());
        }
        Globals.debug("-----------------");
    }




    // -----------------------------------------------------------

    private AssetManager manager = new AssetManager();

    /**
     * Runs once, from ININIT. It ends in INLOADER, so the next tick starts the asset loading.
     */
    private void init(){
        Globals.initGlobals();

        uisplash.initSplash();
        uicore.init("uipcfont.png");

        // The world is created before anything that reads World, such as the menu world or the
        // entity lists.
        myWorld = new World();


        Local.init();

        savedGameCountdown = 0;
        touchInfoFrame = 0;
        touchInfoDelay = 4;

        // The profile's start counter is incremented in memory; both branches below call
        // saveSettings, so the new count is persisted either way.
        activePlayer = new PlayerProfile();
        activePlayer.loadSettings(PROFILEID);
        activePlayer.pref_Starts++;

        mySaveGame = new PlayerSavegame();

        // A negative stored ID means no display mode has been saved yet. Mode 2 is used instead
        // and written back so the next launch finds it.
        windowedModeID = activePlayer.storedWindowedModeID;
        if (windowedModeID < 0) {
            windowedModeID = 2;// default screen size
            activePlayer.storedWindowedModeID = windowedModeID;
            activePlayer.saveSettings();
        } else {
            activePlayer.saveSettings();
        }



        // Fonts are registered with GUI after GUI.initGui, and the ttf variants differ in colour,
        // size and flags.
        GUI.initGui("uipcfont.png");
        GUI.loadFont("pressstart.ttf", Color.WHITE,8,false,false,1);
        GUI.loadFont("piXelize.ttf", Color.WHITE,20,false,true,2);
        GUI.loadFont("pressstart.ttf", Color.BLACK,8,false,false,1);
        GUI.loadFont("piXelize.ttf",Color.WHITE,10,false,true,2);
        GUI.loadFont("upheavtt.ttf", Color.RED,32,true,true,2);
        GUI.loadFont("pressstart.ttf", Color.WHITE,8,false,true,1);




        // This only queues audio files into manager. The sounds become usable once
        // Audio.initSounds runs in the loader after manager.update() reports completion.
        Audio.preLoadassets(manager);
        Audio.MusicVolume   = activePlayer.musicVolume;
        Audio.SoundVolume   = activePlayer.soundVolume;
        Audio.AmbientVolume = activePlayer.ambientVolume;
        Audio.useSFX        = activePlayer.useSFX;
        Audio.useMusic      = activePlayer.useMusic;
        Audio.useAmbient    = activePlayer.useAmbient;


        // Input init
        GameInput.initGameInput();
        // The profile stores the deadzone in tenths of the unit GameInput uses, hence the factor
        // of 10.
        GameInput.deadzone1 = activePlayer.gamepadDeadzone * 10;
        // The loop runs up to and including boundKeys, so both arrays need boundKeys + 1 entries.
        // A negative profile entry means the key is unset; it takes the default and is copied back
        // into the profile so later saves store it.
        for (int i=0;i<=GameInput.boundKeys;i++) {
            if (activePlayer.keyboardSettings[i] < 0) activePlayer.keyboardSettings[i] = GameInput.keyboardConfigDefaults[i];
            GameInput.keyboardConfig[i] = activePlayer.keyboardSettings[i];
        }
        // The override runs after the library applies a new gamepad mapping. Each profile button
        // entry of zero or more replaces that button on gamepad 0, and negative entries leave the
        // new mapping alone.
        GameInput.setListener(new GameInputGamepadListener() {
            @Override
            public void onNewGamepadMapping() {
                super.onNewGamepadMapping();
                Globals.debug(" gamepadmapping going on");
                // apply any playerprofile controller settings
                for (int i=0;i<GameInput.boundButtons;i++) {
                    if (activePlayer.controller1[i]>=0) GameInput.gamepadConfig[0][i]= activePlayer.controller1[i];
                }
            }
        });



        // The console is optional; setupConsole registers commands on it and must run after
        // initConsole.
        if (myConsole != null) {
            myConsole.initConsole();
            setupConsole();
        }


        FXEntityList.initList();
        BulletEntityList.initList();
        MonsterEntityList.initList();
        SpriteList.initList();


        // The whole army pool is allocated once here, and every slot starts unused. Game code
        // turns slots on and off instead of creating units.
        myArmy = new miniunit[320];
        for (int i=0;i<myArmy.length;i++) {
            myArmy[i] = new miniunit();
            myArmy[i].inUse = false;
        }




        // sprites[0] is the shared sprite sheet for units, HUD, dialogs and touch controls, and
        // sprites[1] holds floor tiles, decals, shade and hazard pieces. The true argument asks
        // libGDX to build mipmaps.
        sprites[0] = new Texture(Gdx.files.internal("spriteset01.png"),true);
        sprites[1] = new Texture(Gdx.files.internal("back01.png"),true);

        isLightRendering = true;
        Light.initLights("lights.png");
        Light.setGamma(activePlayer.gamma);
        animationmain.init("optimeline.png");
        Fader.init();

        // worldTicks restarts from 0 here; the loader later resets it again when the splash
        // begins.
        worldTicks = 0;

        // start by loading the assets
        GameState = INLOADER;

        GameInput.initControllers();


        // link an MFi controller on iOS
        if (Globals.isIOS) {
            if (myMFIController!=null) {
                Globals.debug("link MFI Controller");
                myMFIController.linkController(GameInput.gamepads[0]);

            }
        }



    }


    /**
     * Per-tick logic. Menu-like states keep the world running behind them, and INITMAP builds the
     * map before switching to INGAME.
     */
    @Override
    public final void LogicLoop() {
        GameInput.convertMouseToScreenCoords();
        if (uicore.menuAlpha < 255) {
            uicore.menuAlpha += 32;
            if (uicore.menuAlpha >= 255) uicore.menuAlpha = 255;
        }

        switch (GameState) {
            case ININIT:
                // first run: set everything up and switch to the stored display mode
                init();
                int modeID = fetchWindowMode(windowedModeID);
                setDisplayMode(windowedModes[modeID][1], windowedModes[modeID][2], activePlayer.useFullscreen);
                break;
            // The menu states keep the world simulating behind the menu, with the camera and
            // entity lists centred on myArmy[0]. The change flags are cleared before the rebuild,
            // so a rotation or resize triggers one reCreateMenuWorld.
            case INSTARTSCREEN:
            case INMENU:
            case INCONTINUE:
                if (Render.changedOrientation || Render.changedScreensize) {
                    Render.changedOrientation = false;
                    Render.changedScreensize = false;
                    uimenu.reCreateMenuWorld();
                }
                // The sprite and light lists are emptied before the updates, because each entity
                // adds itself again during its own update.
                SpriteList.resetList();
                Light.resetLights();
                myWorld.update();
                myWorld.handleCamera(myArmy[0]);
                FXEntityList.update(myArmy[0], myWorld);
                MonsterEntityList.update(myArmy[0], myWorld);
                BulletEntityList.update(myArmy[0], myWorld);
                setAmbientLight();
                renderScene();
                break;
            // The overlay states redraw the scene without updating the world, so the game stays
            // frozen behind the menu. When the pause began from mission select, the mission screen
            // is drawn instead.
            case INPAUSE:
            case INOPTIONS:
            case INSETTINGS:
            case INCONTROLLERSETUPPC:
            case INCONTROLLERSETUPPCSET:
            case INGAMEPADSETUP:
            case INGAMEPADSETUPSET:
            case INTOUCHSETUP:
                if (PrePauseGamestate!=INMISSIONSELECT) {
                    setAmbientLight();
                    renderScene();
                } else {
                    uimissionselect.render();
                }
                break;
            case INMISSIONSELECT:
                uimissionselect.render();
                break;
            case INUNITUPGRADE:
                setAmbientLight();
                renderScene();
                uiunitupgrade.render();
                break;
            case INGAMEOVER:
                uigameover.render();
                break;

            case INANIMATION:
                animationmain.render(worldTicks);
                break;

            case ININTROSTROY:
                uioptimeline.render();
                break;
            case INOBJECTIVES:
                setAmbientLight();
                renderScene();
                uiobjectives.render();
                break;


            // The whole map is built in this single tick. The entity lists and damage maps are
            // reset first, the world is generated from World.currentNodeCopy, and only then does
            // the monster pre-level pass run, because it needs the finished map.
            case INITMAP:
                Audio.playBackgroundMusic(0,100);
                FXEntityList.resetList();
                MonsterEntityList.resetList();
                BulletEntityList.resetList();

                // reset the damage maps
                World.clearDamageMaps(true);


                WorldGenerator.GenerateWorld(World.currentNodeCopy);


                // prepare the monsters for this level
                MonsterEntityList.doPreLevelPass(myArmy[0], myWorld);


                // set the starting position
                tx = (World.playerStartX<<4);
                ty = (World.playerStartY<<4);
                myArmy[0].setSpot((tx<<4), (ty<<4), true);
                myArmy[0].cleanUpOldLocations();
                setFadeIN(tx+8,ty+8);
                animStartFrame = 0;
                animDelay=4;
                FXEntityList.add(FXEntity.FX_FLOORMARKER, 0, 0, 0, null);



                // Army length
                World.myArmyTargetLength = World.gameArmyStartSize;
                Audio.playSound(Audio.FX_GETREADY);

                World.firstTargetUID = -1;
                // After this tick the next GameLoop runs the level, while the counter before GO is
                // handled in renderPostLights.
                GameState = INGAME;
                break;
        }


        // Social updates run once every 16 ticks.
        if (worldTicks % 16 == 0) {
            if (mySocial!=null) mySocial.updateSocial();
        }
    }

    @Override
    public final void renderPostLights(){
        GameInput.convertMouseToScreenCoords();
        // Message budget: at most three non-speech messages are updated and drawn per frame.
        int			soldiers	= 3;

        switch (GameState) {
            case INGAMEOVER:
                renderScenePostLight();
                break;
            case INPAUSE:
                break;
            case INANIMATION:
                break;
            case INGAME:
                renderScenePostLight();
                // draw up to three messages
                soldiers	= 3;


                // The budget drops for each active non-speech message even when it is not visible,
                // so messages beyond the first three non-speech ones are not updated this frame.
                // Speech messages are skipped here entirely.
                for (int i=0;i<World.myMessages.length;i++) {
                    // draw all visible messages
                    if (soldiers>0 && !World.myMessages[i].unused) {
                        if (World.myMessages[i].messageType!=uimessages.speech) {
                            World.myMessages[i].update();
                            if (World.myMessages[i].visible) {
                                // Message positions are in world pixels; subtracting the camera
                                // offset gives screen pixels.
                                tx = World.myMessages[i].x-World.offsetX;
                                ty = World.myMessages[i].y-World.offsetY;

                                if (World.myMessages[i].messageType == uimessages.countdown) {
                                    // draw a border
                                    Render.dest.set(tx - 4, ty, tx + 9, ty + 14);
                                    Render.src.set(272, 48, 285, 62);
                                    Render.drawBitmap(sprites[0], false);
                                }
                                GUI.setWrap(true);
                                GUI.renderText(World.myMessages[i].myText, 0, tx, ty + 4, 128, 0);
                                GUI.setWrap(false);
                            }
                            soldiers--;
                        }
                    }
                }




                // The announcement line sits at half plus a third of the screen height, for
                // example 240 + 160 = 400 on a 480-pixel screen.
                ty = (Render.height>>1)+(Render.height /3);
                GUI.setCentered(true);
                // Phases below 4 are the level intro, which shows the game mode name and, for
                // swipe controls (style 0), an animated swipe hint under the leader.
                if (World.chapterPhase<4) {
                    Render.setAlpha(255);
                    GUI.renderText(Globals.gameModeNames[World.gameMode],0 ,0,ty, Render.width, 4);


                    // touchinfo drawer
                    if (GameInput.isTouchscreen && activePlayer.touchControlStyle==0) {

                        // touchInfo
                        if (touchInfoDelay>0) {
                            touchInfoDelay--;
                        } else {
                            touchInfoDelay = 8;
                            touchInfoFrame++;
                            if (touchInfoFrame>6) touchInfoFrame=0;
                        }
                        tx = myArmy[0].x-World.offsetX;
                        ty = (myArmy[0].y-World.offsetY)+24;
                        Render.dest.set(tx, ty, tx + 24, ty + 24);
                        Render.src.set(346+(24*touchInfoFrame), 422, 346+(24*touchInfoFrame) + 24, 422 + 24);
                        Render.drawBitmap(sprites[0], false);
                    }

                    // When phase 3 is reached, GO plays and the phase moves to 4, so this block
                    // runs on one frame only. That same frame chooses a start direction if none is
                    // queued.
                    if (World.chapterPhase>=3) {
                        // go!
                        Audio.playSound(Audio.FX_GO);
                        World.chapterPhase++;
                        // lazy way of marking that player has not yet set any direction
                        if (myArmynextDirection<0) {
                            setBestStartDirection();
                        }
                    }

                } else {
                    // Only one banner is shown, in the order pickup name, SPEED UP, then combo,
                    // and VICTORY replaces all of them once the level is done.
                    if (!World.doLevelDone) {
                        if (World.showPickupCountdown>0) {
                            GUI.renderText(Globals.powerupNames[World.showPickupID], 0, 0, ty, Render.width, 4);
                        } else {
                            if (World.showSPEEDUPCountdown>0) {
                                GUI.renderText("SPEED UP", 0, 0, ty, Render.width, 4);
                            } else {
                                if (World.showComboCountdown>0) {
                                    if (World.comboMultiplier>1) {
                                        GUI.renderText("COMBO x" + World.comboMultiplier, 0, 0, ty, Render.width, 4);
                                    } else {
                                        GUI.renderText("COMBO!", 0, 0, ty, Render.width, 4);
                                    }
                                }
                            }
                        }
                    } else {
                        GUI.renderText("VICTORY", 0, 0, ty, Render.width, 4);
                    }
                }
                GUI.setCentered(false);
                break;
            case INSPLASH:
                uisplash.tickSplash(worldTicks);
                // The menu opens only after 48 ticks and the splash reports done; social login
                // starts at the same moment.
                if (worldTicks>48 && uisplash.splashDone) {
                    // init any social network connections
                    if (mySocial!=null) {
                        mySocial.initSocial();
                        mySocial.loginSocial();
                    }
                    uimenu.init();
                }
                break;

            // Draws a black screen with a centred progress frame 84 by 16 pixels.
            case INLOADER:
                Render.drawPaint(255, 0, 0, 0);
                Render.setAlpha(255);
                tx = (Render.width>>1)-44;
                ty = (Render.height>>1)-8;
                Render.dest.set(tx, ty, tx + 84, ty + 16);
                Render.src.set(0,42,84,58);
                Render.drawBitmap(GUI.guiImage, false);

                // Progress is cut to whole tenths and scaled by 6.4, giving a bar from 0 to 64
                // pixels in 6.4-pixel steps. For example, progress 0.57 becomes 5 * 6.4 = 32
                // pixels.
                percent = (int)(manager.getProgress()*10)*6.4f;
                Render.dest.set(tx+10, ty+9, tx+10+(int)percent, ty+13);
                Render.src.set(10,59,10+(int)percent,63);
                Render.drawBitmap(GUI.guiImage, false);


                // touchinfo drawer
                if (Globals.isIOS || (Globals.isAndroid && !Globals.isAndroidTV)) {
                    tx = (Render.width>>1)-14;
                    ty = ty+24;
                    Render.dest.set(tx, ty, tx + 28, ty + 17);
                    if ((worldTicks%48) < 24) {
                        Render.src.set(88,46,116,63);
                    } else {
                        Render.src.set(116,46,144,63);
                    }
                    Render.drawBitmap(GUI.guiImage, false);
                }



                // Localization is fetched once, during loading, and guarded by
                // Globals.fetchedLocale.
                if (!Globals.fetchedLocale) {
                    Globals.fetchLocalization();
                }

                // manager.update() returns true once every queued asset has loaded. Only then can
                // the sounds be initialised, and worldTicks is zeroed so the splash's 48-tick wait
                // starts now.
                if (manager.update()) {
                    Audio.initSounds(manager, true);
                    Audio.playSound(Audio.FX_SPLASH);
                    GameState = INSPLASH;
                    worldTicks = 0;
                }
                break;
        }
    }

    @Override
    public final void GameLoop(){
        GameInput.convertMouseToScreenCoords();

        // prepare the rendering lists
        SpriteList.resetList();
        Light.resetLights();
        World.clearDamageMaps(false);

        // secondPassed is raised outside this method and consumed here, so the block runs once per
        // second.
        if (secondPassed) {
            // do the seconds section
            secondPassed = false;
            // The level timer stops once the level is done or all spawns are done. While it is
            // between 1 and 5, a pitched count sound plays, FX_COUNT1 + (t - 1); for t = 3 that is
            // FX_COUNT1 + 2.
            if (World.gameTimeCounter>0 && !World.doLevelDone && !World.doSpawnsDone) {
                World.gameTimeCounter--;

                // play a countdown sound?
                if (World.gameTimeCounter<6 && World.gameTimeCounter>0) {
                    Audio.playSoundPitched(Audio.FX_COUNT1+(World.gameTimeCounter-1));
                }
                // The timer text is zero-padded to four digits, so 75 becomes "0075".
                World.timeTxt	= String.format("%04d", new Object[] { Integer.valueOf(World.gameTimeCounter) });
            }

            // counter to keep track of stopping
            World.armySpeedPenaltyCounter++;

        }


        // ------------------------------------------------
        // first update the entire gameworld layout
        myWorld.update();
        myWorld.handleCamera(myArmy[0]);

        // Draw the army, from last to first (else the body will look wrong)
        for (int i=World.myArmyTargetLength;i>=0 ;i--) {
            if (myArmy[i].inUse) {
                if (i>0  && !World.doLevelDone) {
                    myArmy[i].copyLocation(myArmy[i - 1]);
                    myArmy[i].isFirst = false;
                } else {
                    myArmy[i].isFirst = true;
                }
                myArmy[i].update();


                // check if we have a medic in the list
                if (i!=0 && myArmy[i].unitType == Globals.unitTypeMedic ) {
                    World.hasMedic = true;
                }

                // The shadow is placed at a fixed offset below and right of each unit.
                World.addShadow(myArmy[i].x+3,myArmy[i].y+12+2  ,myArmy[i]) ;


                SpriteList.addSprite(myArmy[i]);
                if (i==0) {
                    tx = myArmy[0].x;
                    ty = myArmy[0].y;

                        // add a light to the player
                    switch (myArmy[0].myDirection) {
                        case 0: // up
                            Light.addLight(tx+7, ty-16, 32.0f, 8, 0.0f, 0.5f, 0.7f, 1.0f, 1.0f, false, false);
                            break;
                        case 1: // right
                            Light.addLight(tx+32, ty+12, 32.0f, 8, 90.0f, 0.5f, 0.7f, 1.0f, 1.0f, false, false);
                            break;
                        case 2: // down
                            Light.addLight(tx+7, ty+32, 32.0f, 8, 180.0f, 0.5f, 0.7f, 1.0f, 1.0f, false, false);
                            break;
                        case 3: // left
                            Light.addLight(tx-16, ty+12, 32.0f, 8, 270.0f, 0.5f, 0.7f, 1.0f, 1.0f, false, false);
                            break;
                    }


                    if (i==0) {
                        World.addEnergyBar(myArmy[i].maxEnergy, myArmy[i].energy, myArmy[i].x, myArmy[i].y, myArmy[i]);
                    }
                }

                // The battery icon sits on the unit directly behind the leader, or on the leader
                // when the army has a single unit.
                if (World.hasPickedUpBattery && (((World.armySize>1) && (i==1)) || ((World.armySize==1) && i==0)) ) {
                    World.addIcon(0, myArmy[i].x , myArmy[i].y, myArmy[i]);
                }
            }
        }


        // remove any dead units from the army
        for (int i=1;i<World.myArmyTargetLength;i++) {
            if (myArmy[i].inUse && myArmy[i].died) {
                myArmy[i].inUse = false;

                // move elements in list
                for (int l=i+1;l<World.myArmyTargetLength;l++) {
                    myArmy[l-1].specialClone(myArmy[l]);
                }
                myArmy[World.myArmyTargetLength-1].inUse = false;
                World.myArmyTargetLength--;
                World.armySize--;
                // recheck this slot, it now holds the next unit
                i--;
            }
        }




        //
        // if we are moving in a new direction, then move the army through the map
        //
        if (myArmynextDirection>=0 && (World.chapterPhase>3 || World.level>1)) {

            // Army steps happen only when the leader sits exactly on its target, so everything in
            // this block is evaluated once per tile crossed.
            if (!World.doGameOver && (myArmy[0].x==myArmy[0].targetX && myArmy[0].y==myArmy[0].targetY) ) {

                if (marchingDelay<0 && activePlayer.useMarchingDelay) {
                    marchingDelay = 2;
                } else {
                    if (marchingDelay>0) {
                        marchingDelay--;
                    } else {
                        // check if leading unit has collided with any unit
                        World.worldUpdate = true;
                        for (int i=2;i<World.myArmyTargetLength;i++) {
                            if (myArmy[i].inUse && myArmy[i].armyOverlap(myArmy[0])) {
                                myArmy[0].die();
                                World.doGameOver = true;
                                break;
                            }
                        }

                        // When the leader dies, the length and size shrink (clamped to at least 1)
                        // and the whole pool shifts forward one slot so the old slot 1 becomes the
                        // leader. That leader keeps the old slot 1's direction, and the queued
                        // direction becomes the dead leader's. If the new leader slot is unused,
                        // no army is left and the game-over screen opens.
                        if (myArmy[0].died) {
                            World.myArmyTargetLength--;
                            World.armySize--;
                            if (World.myArmyTargetLength<1) {
                                World.myArmyTargetLength=1;
                                if (World.armySize<1) World.armySize=1;
                            }

                            tx = myArmy[0].targetX;
                            ty = myArmy[0].targetY;
                            myArmynextDirection = myArmy[0].myDirection;
                            tile = myArmy[1].myDirection;
                            // the leader died, move everybody up one place
                            for (int w=1;w<myArmy.length;w++) {
                                myArmy[w-1].clone(myArmy[w]);
                            }
                            myArmy[0].myDirection = tile;
                            myArmy[myArmy.length-1].inUse = false;

                            if (!myArmy[0].inUse) {
                                // game over. Let's go to the game over screen
                                uigameover.init();
                            }
                        }


                        // check if we have arrived at this new location, but only for player
                        if (myArmy[0].x==myArmy[0].targetX && myArmy[0].y==myArmy[0].targetY) {
                            myArmy[0].nextDirection(myArmynextDirection);
                            marchingDelay = -1;
                        }


                        // add a new unit?
                        if (World.nextUnitCounter <= 0) {
                            int isSpace = 1;
                            // count the scientists and find the first free slot
                            World.myArmyDocCount = 0;
                            while (myArmy[isSpace].inUse) {
                                if (myArmy[isSpace].unitType == Globals.unitTypeDoc) World.myArmyDocCount++;
                                isSpace++;
                            }
                            // add a new soldier if there is room
                            if (isSpace<World.myArmyTargetLength) {
                                boolean forceDoctor = false;

                                // A pending scientist request spawns a scientist straight into the
                                // first free slot.
                                if (World.addDocToArmy) {
                                    lastSpawnedUnitType = Globals.unitTypeDoc;
                                    World.addDocToArmy = false;
                                    forceDoctor = false;
                                } else {
                                    // find the first free slot or the first scientist
                                    isSpace = 1;
                                    while (myArmy[isSpace].inUse && myArmy[isSpace].unitType!=Globals.unitTypeDoc) {
                                        isSpace++;
                                    }

                                    // pick the next unit type to spawn
                                    if (World.myArmyForceNextUnit <0) {
                                        lastSpawnedUnitType++;
                                        if (lastSpawnedUnitType > 6) lastSpawnedUnitType = 0;
                                        // now check if the type of next character can be spawned...
                                        while (World.unitSettings[lastSpawnedUnitType][5] < 1) {
                                            lastSpawnedUnitType++;
                                            if (lastSpawnedUnitType > 6) lastSpawnedUnitType = 0;
                                        }
                                    } else {
                                        // A forced unit type is used once and then cleared back to
                                        // -1.
                                        lastSpawnedUnitType = World.myArmyForceNextUnit;
                                        World.myArmyForceNextUnit=-1;
                                    }
                                    // a scientist in this slot gets overwritten, so it is added again behind
                                    if (myArmy[isSpace].inUse && myArmy[isSpace].unitType == Globals.unitTypeDoc ) {
                                        forceDoctor = true;
                                    }
                                }


                                // put the new unit in this slot
                                myArmy[isSpace].init(lastSpawnedUnitType);
                                myArmy[isSpace].copyLocation(myArmy[isSpace - 1]);
                                myArmy[isSpace].inUse = true;

                                // The scan starts at the slot just filled and moves to the first
                                // free slot behind it, where a unit of type 8 is created at the
                                // location of the unit ahead.
                                if (forceDoctor) {
                                    while (myArmy[isSpace].inUse) {
                                        isSpace++;
                                    }
                                    myArmy[isSpace].init(8);
                                    myArmy[isSpace].copyLocation(myArmy[isSpace - 1]);
                                    myArmy[isSpace].inUse = true;
                                }

                            }

                            // Every spawn attempt lowers the speed-up countdown. At zero it
                            // restarts from gameArmySpeedupDelay, speed rises by 4 while below the
                            // maximum, and if the penalty counter passed 80 a further 4 is added
                            // with a 64-frame SPEED UP banner.
                            World.armySpeedCountdown--;
                            if (World.armySpeedCountdown<=0) {
                                World.armySpeedCountdown = World.gameArmySpeedupDelay;
                                if (World.armySpeed<World.gamemaxArmySpeed) World.armySpeed+=4;
                                if (World.armySpeedPenaltyCounter>80) {
                                    World.armySpeed+=4;
                                    World.armySpeedPenaltyCounter=60;
                                    World.showSPEEDUPCountdown=64;
                                    Audio.playSound(Audio.FX_GOGOGO);
                                }
                            }


                            World.nextUnitCounter = 48; // how many pixels should a new unit be added? Small number will jam the game
                        }
                    }
                }
            }




        }


        // update all entities
        FXEntityList.update(myArmy[0], myWorld);
        MonsterEntityList.update(myArmy[0], myWorld);
        BulletEntityList.update(myArmy[0], myWorld);
        renderIcons();

        setAmbientLight();
        renderScene();



        if (worldTicks%16==0) {
            if (mySocial!=null) mySocial.updateSocial();
        }

        // kill any units if the game is over
        if (World.doGameOver) {
            if (myArmy[0].inUse) {
                myArmy[0].die();
                for (int i=1;i<World.myArmyTargetLength;i++) {
                    myArmy[i-1].specialClone(myArmy[i]);
                }
                myArmy[World.myArmyTargetLength-1].inUse = false;
            } else {
                uigameover.init();// go to the game over screen
            }
        }
    }





    /**
     * Draws the world beneath the light pass in layers: floor tiles, decals, shade and hazard
     * overlays, a scrolling overlay pattern, a highlight around the leader, the direction arrow in
     * INGAME, reflections, and sprite lists 0, 1 and 3. It is static so the ui classes can draw
     * the scene behind their screens.
     */
    public static void renderScene() {
        Render.setAlpha(255);
        int wallTop = 0;
        int wallDepth = 0;
        Render.setAlpha(255);
        tx = 0;

        tx2 = -(World.offsetX);

        // tileMap is 96 by 96, row-major at y * 96 + x. Columns start at -offsetX and tiles at -16
        // or further are skipped. For example, with offsetX 40, column 0 sits at -40 and is
        // skipped while column 2 at -8 is drawn. The loops stop once past the right or bottom
        // edge, and a negative floorType means no floor.
        for (int x = 0; x<96; x++) {
            ty2 = -(World.offsetY);
            for (int y = 0; y<96; y++) {
                tile = World.tileMap[(y*96)+x].floorType;
                wallDepth=World.tileMap[(y*96)+x].floorYOffset;
                if (tx2>-16 && ty2>-16 && tile>=0) {
                    Render.dest.set(tx2, ty2, tx2+16, ty2+16);
                    // floorType and floorYOffset are the tile's source x and y on the background
                    // sheet.
                    Render.src.set(tile, wallDepth, tile+16, wallDepth + 16);
                    Render.drawBitmap(sprites[1], false);
                }
                ty2+=16;
                if (ty2>Render.height) break;
            }
            tx2+=16;
            if (tx2>Render.width) break;
        }



        Render.setAlpha(255);
        // render all floor decals
        for (int x=0;x<World.floorDecal.length;x++) {
            tx = World.floorDecal[x].x-(World.offsetX);
            ty = World.floorDecal[x].y-(World.offsetY);
            Render.dest.set(tx, ty, tx + 48, ty + 48);
            Render.src.set(World.floorDecal[x].xOffset, World.floorDecal[x].yOffset, World.floorDecal[x].xOffset + 48, World.floorDecal[x].yOffset + 48);
            Render.drawBitmap(sprites[1], false);
        }



        tx = 0;

        tx2 = -(World.offsetX);
        // The second pass overlays half-transparent shade and floor-hazard pieces over the same
        // visible tile range.
        for (int x = 0; x<96; x++) {
            ty2 = -(World.offsetY);
            for (int y = 0; y<96; y++) {
                wallTop = 0;
                wallDepth = 0;
                boolean isShade = World.tileMap[(y*96)+x].inShade;
                boolean isDeathTrap = World.tileMap[(y*96)+x].hasFloorHazard;
                if (isShade || isDeathTrap) {
                    if (tx2>-16 && ty2>-16 && tile>=0) {
                        if (isShade) {
                            tile = World.tileMap[(y*96)+x].shadeXOffset;
                            Render.setAlpha(128);
                            Render.dest.set(tx2, ty2, tx2+16, ty2+16);
                            Render.src.set(tile, 64, tile+16, 64+16);
                            Render.drawBitmap(sprites[1], false);
                            Render.setAlpha(255);
                        }


                        if (isDeathTrap) {
                            // The hazard piece is chosen from row 80 by which neighbours are not
                            // hazards. Left edge gives 48, left and top open gives 0, and left and
                            // bottom open gives 80; right edge gives 64, 32 or 96 the same way;
                            // inside the run it is 16 with the top open, 128 with the bottom open,
                            // or 112 otherwise. The bottom check comes last, so it wins over the
                            // top one.
                            if (!World.tileMap[(y*96)+x-1].hasFloorHazard) {
                                // to left: move right
                                wallTop = 48;
                                if ((y>0) && (!World.tileMap[(y-1)*96+x].hasFloorHazard)) {
                                    wallTop=0; // - up
                                }
                                if ((y<95) && (!World.tileMap[(y+1)*96+x].hasFloorHazard)) {
                                    wallTop=80; // down
                                }
                            } else {
                                if (!World.tileMap[(y*96)+x+1].hasFloorHazard) {
                                    // to right: move left
                                    wallTop = 64;
                                    if ((y>0) && (!World.tileMap[(y-1)*96+x].hasFloorHazard)) {
                                        wallTop=32; // - up
                                    }
                                    if ((y<95) && (!World.tileMap[(y+1)*96+x].hasFloorHazard)) {
                                        wallTop=96; // down
                                    }
                                } else {
                                    if (((y>0) && (!World.tileMap[(y-1)*96+x].hasFloorHazard))) {
                                            wallTop = 16;
                                    } else {
                                        if (y<95 && (!World.tileMap[(y+1)*96+x].hasFloorHazard)) {
                                            wallTop = 128;
                                        } else {
                                            wallTop = 112;
                                        }
                                    }
                                }
                            }
                            Render.setAlpha(128);
                            Render.dest.set(tx2, ty2, tx2+16, ty2+16);
                            Render.src.set(wallTop, 80, wallTop+16, 96);
                            Render.drawBitmap(sprites[1], false);
                            Render.setAlpha(255);
                        }
                    }
                }
                ty2+=16;
                if (ty2>Render.height) break;
            }
            tx2+=16;
            if (tx2>Render.width) break;
        }


        Render.setAlpha(255);
        Render.setAlpha(128);
        // An 80-pixel overlay pattern is tiled across the screen and scrolls with the camera.
        for (tx=-(World.offsetX);tx<Render.width;tx+=80) {
            for (ty=-(World.offsetY);ty<Render.height;ty+=80) {
                Render.dest.set(tx, ty, tx + 80, ty + 80);
                Render.src.set(240, 80, 320, 160);
                Render.drawBitmap(sprites[0], false);
            }
        }

        Render.setAlpha(255);
        Render.setAlpha(80);
        // The highlight is aligned to the tile grid, starting two tiles left and one tile above
        // the leader's tile. For example, a leader at x = 100 is on tile 6, so the highlight
        // starts at (6 - 2) * 16 = 64 minus the camera offset.
        tx = -(World.offsetX)+(((myArmy[0].x>>4)-2)<<4);
        ty = -(World.offsetY)+(((myArmy[0].y>>4)-1)<<4);
        Render.dest.set(tx, ty, tx + 80, ty + 80);
        Render.src.set(240, 160, 320, 240);
        Render.drawBitmap(sprites[0], false);
        Render.setAlpha(255);


        // put displayed direction
        if (GameState==INGAME) {
            int direction = myArmynextDirection;
            if (direction<0) direction = myArmy[0].myDirection;
            tx = (((myArmy[0].x >>4)<<4))-(World.offsetX);
            ty = (((myArmy[0].y+(16) >>4)<<4))-(World.offsetY);

            // offset by direction
            switch (direction) {
                case 0: // up
                    ty-=8;
                    break;
                case 1: // right
                    tx+=8;
                    break;
                case 2: // down
                    ty+=8;
                    break;
                case 3: // left
                    tx-= 8;
                    break;
            }

            // the arrow is rotated by the chosen direction only
            int angle = 0;
            switch (myArmynextDirection) {
                case 0:
                    break;
                case 1:
                    angle=90;
                    break;
                case 2:
                    angle=180;
                    break;
                case 3:
                    angle= 270;
                    break;
            }
            Render.setAlpha(128);
            Render.dest.set(tx, ty, tx + 16, ty + 16);
            Render.src.set(512, 32, 528, 48);
            Render.drawBitmapRotated(sprites[0], Render.src, Render.dest, angle, 8, 8, false);
            Render.setAlpha(255);
        }



        // shining pools on top of the world
        if (World.hasReflections) {
            SpriteList.renderSpritelistShining(sprites);
        }

        // sprite lists drawn below the lights
        SpriteList.renderList(0, myWorld, sprites);
        SpriteList.renderList(1, myWorld, sprites);
        SpriteList.renderList(3, myWorld, sprites);



    }

    /**
     * Draws the sprite lists that belong above the light pass, in the order 5, 6, 10, and then 7
     * at full alpha.
     */
    public final void renderScenePostLight() {
        // sprite lists drawn on top of the lights
        SpriteList.renderList(5, myWorld, sprites);
        SpriteList.renderList(6, myWorld, sprites);
        SpriteList.renderList(10, myWorld, sprites);
        Render.setAlpha(255);
        SpriteList.renderList(7, myWorld, sprites);


    }



    /**
     * Calls update on each active soldier icon and draws nothing itself.
     */
    public final void renderIcons() {
        Render.setAlpha(255);
        for (int i = 0; i<World.soldierIcons.length; i++) {
            // update all visible icons
            if (!World.soldierIcons[i].unused) {
                World.soldierIcons[i].update();
            }
        }
    }





    /**
     * Draws enemy health bars in GUI space. The fill width is taken before update() runs, and
     * world positions are scaled from the game-loop size to the screen size. For example, with
     * Render.width 1280, gameloopW 640 and tx 100, the result is 200.
     */
    public final void renderEnergyBars() {
        Render.setAlpha(255);
        for (int i = 0; i<World.enemyEnemybars.length; i++) {
            // draw all visible energy bars
            if (!World.enemyEnemybars[i].unused) {
                // The fill is at most 14 pixels, inside an 18 by 7 frame drawn from the sprite
                // sheet.
                int		CURRENT_HEALTH_MAX_W	= 14;


                percent = World.enemyEnemybars[i].calculateWidth(CURRENT_HEALTH_MAX_W);
                int CURRENT_ENERGY = World.enemyEnemybars[i].value;

                World.enemyEnemybars[i].update();
                // draw with worldposition
                tx = World.enemyEnemybars[i].x-World.offsetX;
                ty = World.enemyEnemybars[i].y-World.offsetY;

                // convert coordinate into scaled gui:
                tx = (Render.width * tx) / Render.gameloopW;
                ty = (Render.height * ty) / Render.gameloopH;


                Render.dest.set(tx, ty, tx + 18, ty + 7);
                Render.src.set(288, 42, 288 + 18, 49);
                Render.drawBitmap(sprites[0], false);
                tx+=2;
                ty+=2;
                Render.dest.set(tx, ty, tx + (int)percent, ty + 3);
                // The fill colour row depends on the bar: energy below 3 uses row 49, otherwise a
                // fill under 5 pixels uses row 52, and anything wider uses row 55.
                if (CURRENT_ENERGY<3)  {
                    Render.src.set(288, 49, 288 + (int)percent, 49+2);
                } else {
                    if (percent<5) {
                        Render.src.set(288, 52, 288 + (int)percent, 52+2);
                    } else {
                        Render.src.set(288, 55, 288 + (int)percent, 55+2);
                    }
                }
                Render.drawBitmap(sprites[0], false);
            }
        }
    }





    /**
     * Draws the top HUD band: score and combo on the left, coins on the right, and, except on the
     * mission screen, the timer, one objective line and the staged end-of-level bonuses.
     */
    public final void renderHud() {
        Render.setAlpha(255);
        for (tx=0;tx<Render.width;tx+=32) {
            Render.dest.set(tx, 0, tx + 32, 32);
            Render.src.set(672, 0, 672 + 32, 32);
            Render.drawBitmap(sprites[0], false);
        }

        // On notched screens in portrait, the text row moves down by 24 pixels.
        ty = 14;

        // move down on notched portrait screens
        if (GameInput.IS_NOTCH && Render.isPortraitMode) {
            ty+=24;
        }

        // first the score
        tx = 24;

        GUI.setCentered(false);
        GUI.renderText("SCORE", 0, tx, ty-10, Render.width, 5);
        GUI.renderText(World.scoreTxt, 0, tx, ty, Render.width, 1);

        GUI.setCentered(false);
        // render combo
        if ((World.comboMultiplier > 1) || ((World.comboResetcountdown > 0) && ((World.comboResetcountdown % 8) < 4))) {
            GUI.renderText("x" + World.comboMultiplier, 0, tx + 80, ty, 64, 1);
        }

        tx = Render.width-32;
        Render.dest.set(tx, ty-10, tx + 11, ty-2);
        Render.src.set(496, 160, 496 + 11, 160 + 8);
        Render.drawBitmap(sprites[0], false);
        GUI.renderText(Integer.toString(World.coin), 0, tx, ty, Render.width, 1);

        if (GameState!=INMISSIONSELECT) {
            // A timer value of -1 or below means the mode has no time limit and hides the TIME
            // readout.
            if (World.gameTimeCounter>-1) {
                GUI.setCentered(true);
                GUI.renderText("TIME", 0, 0, ty - 10, Render.width, 5);
                GUI.renderText(Integer.toString(World.gameTimeCounter),0,0, ty, Render.width, 1);
                GUI.setCentered(false);
            }

            // Only one objective line is shown, in the order deaths left, soldiers needed, targets
            // left, then aliens. The soldier count excludes scientists: target 20, length 12 and 2
            // scientists shows 20 - (12 - 2) = 10.
            if (World.gameArmyMaxDeaths>-1) {
                GUI.setCentered(true);
                GUI.renderText("Deaths left:"+World.gameArmyMaxDeaths,0,0, ty +16  , Render.width, 5);
                GUI.setCentered(false);
            } else if (World.gameArmyTargetSize>0) {
                GUI.setCentered(true);
                GUI.renderText("Soldiers:"+(World.gameArmyTargetSize-(World.myArmyTargetLength-World.myArmyDocCount) ),0,0, ty +16  , Render.width, 5);
                GUI.setCentered(false);
            } else if (World.gameKillTarget>0 && (World.gameKillTarget-World.gameKills)>0) {
                GUI.setCentered(true);
                GUI.renderText("Targets:"+(World.gameKillTarget-World.gameKills),0,0, ty +16  , Render.width, 5);
                GUI.setCentered(false);
            } else {
                if (World.alienSpawnCount>0 && World.gameTimeCounter<0) {
                    GUI.setCentered(true);
                    GUI.renderText("Aliens:",0,0, ty -10 , Render.width, 5);
                    GUI.renderText(Integer.toString(World.alienSpawnCount+MonsterEntityList.getCountOfType(0))
                            ,0,0, ty , Render.width, 1);
                    GUI.setCentered(false);
                }
            }

            // Bonus lines appear one by one as doLevelDoneCountdown falls below 200, 150 and 100,
            // with the appear sound on the single frames equal to 199, 149 and 99. Each line
            // stacks below the previous one by the last text height plus 8.
            if (World.doLevelDone) {
                ty = (Render.height>>1)+24;

                GUI.setCentered(true);
                if ((World.gameTimeCounter>0 || World.hasTimeBonus>0) && World.doLevelDoneCountdown<200) {
                    if (World.doLevelDoneCountdown==199) Audio.playSoundPitched(Audio.FX_UI_APPEAR);
                    GUI.renderText("TIME BONUS:"+World.gameTimeCounter+"x200 = "+(World.gameTimeCounter*200),0,0, ty  , Render.width, 5);
                    ty+=GUI.getLastTextHeight() + 8;
                }

                if ((World.gameArmyMaxDeaths>0 || World.hasArmyBonus>0)&& World.doLevelDoneCountdown<150) {
                    if (World.doLevelDoneCountdown==149) Audio.playSoundPitched(Audio.FX_UI_APPEAR);
                    GUI.renderText("SURVIVOR BONUS:"+World.gameArmyMaxDeaths+"x200 = "+(World.gameArmyMaxDeaths*200),0,0, ty  , Render.width, 5);
                    ty+=GUI.getLastTextHeight() + 8;
                }
                if (World.myArmyDocCount>0 && World.doLevelDoneCountdown<100) {
                    if (World.doLevelDoneCountdown==99) Audio.playSoundPitched(Audio.FX_UI_APPEAR);
                    GUI.renderText("SCIENTIST BONUS:"+World.myArmyDocCount+"x1000 = "+(World.myArmyDocCount*1000),0,0, ty  , Render.width, 5);
                    ty+=GUI.getLastTextHeight() + 8;
                }
                GUI.setCentered(false);
            }
        }
    }

    @Override
    public final void renderStatusbar(){
        switch (GameState) {
            case INLOADER:
                // A touch stick x below -8 for the current orientation (slot 0 in landscape, slot
                // 4 in portrait) resets the on-screen controls to defaults for the current screen
                // size.
                if (GameInput.isTouchscreen) {
                    if (!Render.isPortraitMode && activePlayer.stickX[0] < -8) {
                        activePlayer.resetControls(Render.width,Render.height);
                    }
                    if (Render.isPortraitMode && activePlayer.stickX[4] < -8) {
                        activePlayer.resetControls(Render.width,Render.height);
                    }
                }
                break;
            case INMENU:
                uimenu.renderPostLight();
                break;
            case INOPTIONS:
                GUI.menuSelectedItem2 = 0;
                // The options screen dims the scene and adds 4-pixel bands at the top and bottom.
                // The first 8 are opaque, and the rest fade as 255 - (i - 4) * 16, from 191 at i =
                // 8 down to 79 at i = 15.
                Render.drawPaint(180, 0, 0, 0);

                for (int i=0;i<16;i++) {
                    if (i<8) {
                        Render.setARGB(255,36,42,38);
                    } else {
                        Render.setARGB(255-((i-4)*16),36,42,38);
                    }
                    Render.fillRect(0,i*4,Render.width,4);
                    Render.fillRect(0,Render.height-(i*4),Render.width,4);
                }

                Render.setAlpha(uicore.menuAlpha);

                ty = 24;
                GUI.setCentered(true);
                GUI.renderText(Globals.gameUIText[6], 0, 0, ty, Render.width, 1, 1);
                GUI.setCentered(false);

                tx = (Render.width>>1)-108;
                ty = Render.height>>1;
                GUI.renderMenuOptionThin(Globals.gameUIText[7], tx, ty, new GUIListener() {
                    @Override
                    public void onSelected() {
                        GUI.setDefaultSelected(0);
                    }
                });
                // Menu rows are 16 pixels apart on desktop and 20 elsewhere, giving larger touch
                // targets.
                if (Globals.isDesktop) {
                    ty += 16;
                } else {
                    ty += 20;
                }
                GUI.renderMenuOptionThin(Globals.gameUIText[3], tx, ty, new GUIListener() {
                    @Override
                    public void onSelected() {
                        GUI.setDefaultSelected(0);
                        uisettings.initSettings();
                    }
                });
                if (Globals.isDesktop) {
                    ty += 16;
                } else {
                    ty += 20;
                }
                GUI.renderMenuOptionThin(Globals.gameUIText[8], tx, ty, new GUIListener() {
                    @Override
                    public void onSelected() {
                        GUI.setDefaultSelected(0);
                        GameState = INMENU;
                    }
                });
                GUI.handleMenuSelection();
                GUI.renderNavigateInstructions(true, true, true, Globals.gameUIText[5], Globals.gameUIText[8], new GUIListener() {
                    @Override
                    public void onCancel() {
                        super.onCancel();
                        GUI.setDefaultSelected(0);
                        GameState = INMENU;
                    }
                });
                break;

            case INSETTINGS:
                World.updateCinematicBars();
                World.renderCinematicBars();
                uisettings.tickSettings(worldTicks);
                break;
            case INCONTROLLERSETUPPCSET:
            case INCONTROLLERSETUPPC:
                World.updateCinematicBars();
                World.renderCinematicBars();
                uicontrollersetup.tickControllerSetup(worldTicks);
                break;
            case INGAMEPADSETUPSET:
            case INGAMEPADSETUP:
                World.updateCinematicBars();
                World.renderCinematicBars();
                uicontrollersetup.tickGamepadsetup(worldTicks);
                break;
            case INTOUCHSETUP:
                if (GameInput.isTouchscreen) {
                    if (!Render.isPortraitMode && activePlayer.stickX[0] < -8) {
                        activePlayer.resetControls(Render.width,Render.height);
                    }
                    if (Render.isPortraitMode && activePlayer.stickX[4] < -8) {
                        activePlayer.resetControls(Render.width,Render.height);
                    }

                }
                World.updateCinematicBars();
                World.renderCinematicBars();
                uitouchsetup.tickTouchsetup();
                break;
            case INMISSIONSELECT:
                uimissionselect.renderPostLight();
                break;
            case INUNITUPGRADE:
                uiunitupgrade.renderPostLight();
                break;
            case INGAMEOVER:
                Render.setAlpha(255);
                renderHud();
                uigameover.renderStatusbar();
                break;
            case INITMAP:
                uicore.renderLogo();
                // The percentage is derived from initMapDelay: 32 gives 0%, 16 gives 50% and 0
                // gives 100%.
                percent = (32-initMapDelay)*3.125f;

                Render.setAlpha(255);
                ty = (Render.height>>1)-16;
                GUI.setCentered(true);
                GUI.renderText("translocating space " + (int)percent+ "%", 0, 0, ty, Render.width, 0);
                GUI.setCentered(false);
                break;
            case INANIMATION:
                animationmain.renderPostLight(worldTicks);
                break;
            case ININTROSTROY:
                uioptimeline.renderPostLight();
                break;
            case INOBJECTIVES:
                // cinematicframe!
                if (uiobjectives.oldGamestate==INSETTINGS) {
                    World.updateCinematicBars();
                    World.renderCinematicBars();
                }
                uiobjectives.renderPostLight();
                break;
            case INCONTINUE:
                uicontinue.renderPostLight();
                break;
            case INGAME:
                if (GameInput.isTouchscreen) {
                    if (!Render.isPortraitMode && activePlayer.stickX[0] < -8) {
                        activePlayer.resetControls(Render.width,Render.height);
                    }
                    if (Render.isPortraitMode && activePlayer.stickX[4] < -8) {
                        activePlayer.resetControls(Render.width,Render.height);
                    }
                }
                // A voice line is flagged whenever a queued turn differs from the leader's current
                // facing.
                if (myArmynextDirection!=myArmy[0].myDirection) {
                    World.doArmyVoice = true;
                }
                handleInput();
                renderEnergyBars();
                renderHud();
                renderControls();
                break;

            case INPAUSE:
                // A resume from INGAME sets chapterPauseDelay to 128 while GameState stays
                // INPAUSE, so this branch counts down, playing 3, 2, 1 at 96, 64 and 32 and
                // showing the digit that matches the remaining range.
                if (World.chapterPauseDelay>0) {
                    // count down before the level continues
                    if (World.chapterPauseDelay==96) {
                        Audio.playSound(Audio.FX_COUNT3);
                    } else if (World.chapterPauseDelay==64) {
                        Audio.playSound(Audio.FX_COUNT2);
                    } else if (World.chapterPauseDelay==32) {
                        Audio.playSound(Audio.FX_COUNT1);
                    }
                    GUI.setCentered(true);
                    Render.setAlpha(255);
                    ty = (Render.height>>1);
                    if (World.chapterPauseDelay>64) {
                        GUI.renderText("..3..", 0, 0, ty, Render.width, 4);
                    } else if (World.chapterPauseDelay>32) {
                        GUI.renderText("..2..", 0, 0, ty, Render.width, 4);
                    } else if (World.chapterPauseDelay>0) {
                        GUI.renderText("..1..", 0, 0, ty, Render.width, 4);
                    }
                    GUI.setCentered(false);
                    World.chapterPauseDelay--;
                    // At zero the saved state is restored and the method returns at once, so
                    // neither the touch pause icon nor the save notice is drawn on this frame.
                    if (World.chapterPauseDelay==0) {
                        Audio.playSound(Audio.FX_GO);
                        GameState = PrePauseGamestate;
                        PrePauseGamestate = -1;
                        return;
                    }
                } else {
                    Render.setAlpha(255);
                    World.showCinematicBars();
                    World.updateCinematicBars();
                    World.renderCinematicBars();


                    ty = (Render.height>>1)-48;
                    GUI.setCentered(true);
                    GUI.renderText("PAUSED", 0, 0, ty, Render.width, 1, 4);
                    GUI.setCentered(false);


                    // first render objectives info
                    ty = (Render.height>>1);
                    tx = 16;

                    // A left notch in portrait pushes the objectives list 20 pixels to the right.
                    if (GameInput.IS_NOTCH_LEFT && Render.isPortraitMode) {
                        tx+=20;
                    }

                    // Objective IDs below 0 are empty entries and are skipped.
                    if (uiobjectives.currentTopObjectives!=null) {
                        GUI.renderText("Objectives:", 0, tx, ty, Render.width, 0);
                        ty+=GUI.getLastTextHeight()+4;
                        Render.setAlpha(180);
                        // convert array of IDs into displayed objectives
                        for (int i=0;i<uiobjectives.currentTopObjectives.length;i++) {
                            if (uiobjectives.currentTopObjectives[i]>=0) {
                                GUI.renderText(Globals.objectiveNames[uiobjectives.currentTopObjectives[i]], 0, tx, ty, Render.width, 0);
                                ty+=GUI.getLastTextHeight()+4;
                            }
                        }
                        Render.setAlpha(255);
                    }



                    ty = (Render.height>>1);

                    // The pause dialog is anchored 192 pixels from the right edge, but never left
                    // of x = 260, so it does not overlap the objectives list.
                    tx = Render.width-192;
                    if (tx<260) tx = 260;
                    renderDialog(tx, ty, 96, false);


                    GUI.menuSelectedItem2 = 0;
                    ty+=4;
                    tx+=8;

                    GUI.renderMenuOptionThin(Globals.gameUIText[2], tx, ty, new GUIListener() {
                        @Override
                        public void onSelected() {
                            GUI.setDefaultSelected(0);
                            // back into the level after a countdown
                            if (PrePauseGamestate == INGAME) {
                                World.chapterPauseDelay = 128;
                            } else {
                                GameState = PrePauseGamestate;
                            }
                            Audio.hardenVolumes();
                            World.hideCinematicBars();
                        }
                    });
                    if (Globals.isDesktop) {
                        ty += 16;
                    } else {
                        ty += 28;
                    }
                    GUI.renderMenuOptionThin(Globals.gameUIText[3], tx, ty, new GUIListener() {
                        @Override
                        public void onSelected() {
                            GUI.setDefaultSelected(0);
                            GameState = INSETTINGS;
                        }
                    });
                    if (Globals.isDesktop) {
                        ty += 16;
                    } else {
                        ty += 28;
                    }
                    GUI.renderMenuOptionThin("Quit", tx, ty, new GUIListener() {
                        @Override
                        public void onSelected() {
                            GUI.setDefaultSelected(0);
                            uimenu.init();
                        }
                    });
                    GUI.handleMenuSelection();
                }
                break;


        }

        // render touch pause
        if (GameState==INGAME && GameInput.isTouchscreen) {
            tx = Render.width-64;
            ty = 24;
            Render.dest.set(tx, ty, tx + 11, ty +12);
            Render.src.set(308, 0, 308+11,12);
            Render.drawBitmap(sprites[0], false);
            if (GameInput.touchX>tx-4 && GameInput.touchX<tx+32) {
                if (GameInput.touchY>ty-4 && GameInput.touchY<ty+20) {
                    if (GameInput.touchReleased) {
                        paused = true;
                        initPauseMenu();
                        GameInput.touchReleased = false;
                    }
                }
            }
        }

        if (savedGameCountdown>0) {
            savedGameCountdown--;
            Render.setAlpha(255);
            GUI.renderText("Game saved", 0,16,Render.height-16, Render.width, 0);
        }
    }

    /**
     * Draws the touch controls for the current style: four D-pad buttons for style 1, and two
     * corner turn buttons for style 2 when enabled.
     */
    private void renderControls() {
        if (GameInput.isTouchscreen && activePlayer.touchControlStyle==1) {
            Render.setAlpha(activePlayer.controlsAlpha);
            // The scale is 0.7 when dpadScale is 0, otherwise 1 + (dpadScale - 1) * 0.3. For
            // example, dpadScale 2 gives 1.3 and a 41-pixel zone, and handleTouchInput uses the
            // same size for hit tests.
            float sizer = 0.7f;
            if (activePlayer.dpadScale!=0) {
                sizer =1.0f+((activePlayer.dpadScale-1)*0.3f);
            }// depending on what is initialized or not
            int ZONESIZE	= 32;
            ZONESIZE = (int)(ZONESIZE*sizer);
            int offset = 0;


            // DPAD ARROWS
            if (Render.isPortraitMode) {
                offset = 4;
            }
            // left
            tx = activePlayer.stickX[(offset)];
            ty = activePlayer.stickY[(offset)];
            Render.dest.set(tx, ty, tx + ZONESIZE, ty + ZONESIZE);
            Render.src.set(272, 0, 304, 32);
            Render.drawBitmap(sprites[0], false);
            // The 16-pixel arrow is scaled and centred in the button, spanning from 8 * sizer to
            // 24 * sizer on each axis, then rotated to point in the button's direction.
            Render.dest.set(tx+(int)(16.0f*sizer-8.0f*sizer), ty+(int)(16.0f*sizer-8.0f*sizer), tx+(int)(16.0f*sizer+8.0f*sizer), ty+(int)(16.0f*sizer+8.0f*sizer));
            Render.src.set(304, 16, 320, 32);
            Render.drawBitmapRotated(sprites[0], Render.src, Render.dest, -90.0f, (int)(8.0f*sizer), (int)(8.0f*sizer), false);


            // right
            tx = activePlayer.stickX[(offset+1)];
            ty = activePlayer.stickY[(offset+1)];
            Render.dest.set(tx, ty, tx + ZONESIZE, ty + ZONESIZE);
            Render.src.set(272, 0, 304, 32);
            Render.drawBitmap(sprites[0], false);
            Render.dest.set(tx+(int)(16.0f*sizer-8.0f*sizer), ty+(int)(16.0f*sizer-8.0f*sizer), tx+(int)(16.0f*sizer+8.0f*sizer), ty+(int)(16.0f*sizer+8.0f*sizer));
            Render.src.set(304, 16, 320, 32);
            Render.drawBitmapRotated(sprites[0], Render.src, Render.dest, 90.0f, (int)(8.0f*sizer), (int)(8.0f*sizer), false);



            // up
            tx = activePlayer.stickX[(offset+2)];
            ty = activePlayer.stickY[(offset+2)];
            Render.dest.set(tx, ty, tx + ZONESIZE, ty + ZONESIZE);
            Render.src.set(272, 0, 304, 32);
            Render.drawBitmap(sprites[0], false);
            Render.dest.set(tx+(int)(16.0f*sizer-8.0f*sizer), ty+(int)(16.0f*sizer-8.0f*sizer), tx+(int)(16.0f*sizer+8.0f*sizer), ty+(int)(16.0f*sizer+8.0f*sizer));
            Render.src.set(304, 16, 320, 32);
            Render.drawBitmapRotated(sprites[0], Render.src, Render.dest, 0.0f, (int)(8.0f*sizer), (int)(8.0f*sizer), false);

            // down
            tx = activePlayer.stickX[(offset+3)];
            ty = activePlayer.stickY[(offset+3)];
            Render.dest.set(tx, ty, tx + ZONESIZE, ty + ZONESIZE);
            Render.src.set(272, 0, 304, 32);
            Render.drawBitmap(sprites[0], false);
            Render.dest.set(tx+(int)(16.0f*sizer-8.0f*sizer), ty+(int)(16.0f*sizer-8.0f*sizer), tx+(int)(16.0f*sizer+8.0f*sizer), ty+(int)(16.0f*sizer+8.0f*sizer));
            Render.src.set(304, 16, 320, 32);
            Render.drawBitmapRotated(sprites[0], Render.src, Render.dest, 180.0f, (int)(8.0f*sizer), (int)(8.0f*sizer), false);



            Render.setAlpha(255);
            return;
        }

        if (GameInput.isTouchscreen && activePlayer.touchControlStyle==2) {
            if (activePlayer.drawClockTouchicons) {
                // With dpadScale 0 this formula also yields 0.7, matching the D-pad style.
                float sizer = (activePlayer.dpadScale-1)*0.3f;
                sizer+=1.0f;

                Render.setAlpha(activePlayer.controlsAlpha);

                int ZONESIZE = (int)(32.0f*sizer);

                // left button
                tx = 24;
                ty = (Render.height-16)-ZONESIZE;
                Render.dest.set(tx, ty, tx + ZONESIZE, ty + ZONESIZE);
                Render.src.set(272, 0, 304, 32);
                Render.drawBitmap(sprites[0], false);
                Render.dest.set(tx+(int)(16.0f*sizer-8.0f*sizer), ty+(int)(16.0f*sizer-8.0f*sizer), tx+(int)(16.0f*sizer+8.0f*sizer), ty+(int)(16.0f*sizer+8.0f*sizer));
                Render.src.set(256, 16, 272, 32);
                Render.drawBitmapRotated(sprites[0], Render.src, Render.dest, 0.0f, (int)(8.0f*sizer), (int)(8.0f*sizer), false);


                // right button, drawn mirrored
                tx = Render.width-24-ZONESIZE;
                ty = (Render.height-16)-ZONESIZE;
                Render.dest.set(tx, ty, tx + ZONESIZE, ty + ZONESIZE);
                Render.src.set(272, 0, 304, 32);
                Render.drawBitmap(sprites[0], false);
                Render.dest.set(tx+(int)(16.0f*sizer-8.0f*sizer), ty+(int)(16.0f*sizer-8.0f*sizer), tx+(int)(16.0f*sizer+8.0f*sizer), ty+(int)(16.0f*sizer+8.0f*sizer));
                Render.src.set(256, 16, 272, 32);
                // The right button reuses the left button's arrow drawn mirrored.
                Render.drawBitmap(sprites[0], true);

            }

        }
    }


    /**
     * switches debug mode on.
     *
     * @param isCheatOn
     *            true to enable debug mode
     */
    private void setDebugMode(boolean isCheatOn) {
        // Repeating the current value does nothing, and the notice is logged only when debug mode
        // switches on.
        if (myCanvas.isCheatOn == isCheatOn) return;
        myCanvas.isCheatOn = isCheatOn;
        if (myCanvas.isCheatOn) {
            Globals.debug("^5DEBUG MODE^0 : ON");
            Globals.debug("you are now playing in debug mode. This mode is used for testing.");
            Globals.debug("no game progress will be saved in debug mode.");
            Globals.debug("you have to quit and restart the game to undo this.");
        }
    }






    /**
     * Registers the console commands and one listener that dispatches typed input by comparing
     * command IDs. Commands needing an argument are ignored when it is missing, and most of them
     * close the console after acting.
     */
    private void setupConsole(){
        commandRemap = myConsole.registerCommand("remap", "", "generates a new level", null);
        commandSPAWN = myConsole.registerCommand("spawn", "", "", null);
        commandEXIT = myConsole.registerCommand("exit", "", "", null);
        commandMONSTER = myConsole.registerCommand("monster", "", "", null);
        commandPixelsize = myConsole.registerCommand("pixelsize", "", "", null);

        commandDialog = myConsole.registerCommand("dialog", "", "", null);
        commandMissionselect = myConsole.registerCommand("mission", "", "", null);
        commandGenerateMode = myConsole.registerCommand("mode", "", "", null);
        commandTimeline = myConsole.registerCommand("timeline", "", "", null);
        commandObjectives = myConsole.registerCommand("objectives", "", "", null);

        // handle the registered commands
        myConsole.registerCommandListener(new ConsoleListener() {
            @Override
            public void onProcessCommand(String[] cmdInputString) {
                super.onProcessCommand(cmdInputString);
                int	cmdInputID = myConsole.getCommandID(cmdInputString[0]);

                // remap turns debug mode on and starts a whole new game.
                if (cmdInputID == commandRemap) {
                    setDebugMode(true);
                    myConsole.closeConsole();
                    startNewGame();
                }
                if (cmdInputID == commandTimeline) {
                    animationmain.startAnim(6);
                    myConsole.closeConsole();
                }
                // objectives jumps to node 0 of stage 1 and rebuilds the mission screen before
                // opening the objectives view, which reads from it.
                if (cmdInputID == commandObjectives) {
                    World.gameCurrentNode = 0;
                    World.gameCurrentStage = 1;

                    uimissionselect.setupOurMissionScreen();
                    uiobjectives.init();
                    myConsole.closeConsole();
                }
                if (cmdInputID == commandSPAWN) {
                    if (cmdInputString.length > 1) {
                        myConsole.getInteger(cmdInputString[1]);
                    }
                }
                // monster scatters 16 goo effects around the screen centre using unseeded random
                // offsets, so the game's seeded random table is left alone.
                if (cmdInputID == commandMONSTER) {
                    tx = Render.width>>1;
                    ty = Render.height>>1;

                    for (int i=0;i<16;i++) {
                        FXEntityList.add(FXEntity.FX_ALIENGOOSPAT, tx+Globals.getRandomForcedUnseeded(24), ty+Globals.getRandomForcedUnseeded(32), 0, null);
                    }

                    myConsole.closeConsole();
                }
                // pixelsize only raises triggerPixelSizeSwitch and stores newPixelSize; the switch
                // itself happens elsewhere in the canvas.
                if (cmdInputID == commandPixelsize && cmdInputString.length > 1) {
                    int newSize = myConsole.getInteger(cmdInputString[1]);

                    triggerPixelSizeSwitch = true;
                    newPixelSize = newSize;
                }

                // mode switches World.gameMode and restarts the level through initNewLevel, so the
                // change takes effect on the next INITMAP tick.
                if (cmdInputID == commandGenerateMode && cmdInputString.length > 1) {
                    int newmode =  myConsole.getInteger(cmdInputString[1]);
                    World.gameMode = newmode;
                    initNewLevel();
                    myConsole.closeConsole();
                }
                if (cmdInputID == commandMissionselect) {
                    uimissionselect.init(true);
                    myConsole.closeConsole();
                }
            }
        });
    }






    /**
     * Prepares a level and sets INITMAP, so the map itself is built on the next LogicLoop tick.
     */
    public static void initNewLevel() {
        int newSong = Audio.lastMusicID;
        // Music is redrawn from Globals.getRandom(3) + 1 until it differs from the last track
        // played.
        while (newSong==Audio.lastMusicID) {
            newSong = Globals.getRandom(3)+1;
        }
        Audio.getMusic(newSong);
        Audio.getAmbient(1);

        initMapDelay = LEVEL_GENERATION_TIME_FAKER;

        myWorld.initNewLevel();
        // The leader starts with no facing, -1, and with down queued, so the first step heads
        // downward.
        myArmy[0].myDirection =-1;

        // set start army settings
        myArmy[0].energy	  = myArmy[0].maxEnergy;
        myArmy[0].died		 = false;

        myArmynextDirection = 2; // down
        myArmy[0].inUse		= true;
        myArmy[0].isFirst	  = true;
        myArmy[0].animFrame = 4;
        myArmy[0].animDelay = 4;

        // Every follower is reset from the leader's state and marked unused and dead, so the old
        // body cannot reappear.
        for (int i =1;i<myArmy.length;i++) {
            myArmy[i].specialClone(myArmy[0]);
            myArmy[i].inUse = false;
            myArmy[i].died = true;
            myArmy[i].cleanUpOldLocations();
        }
        myWorld.loadWorld();

        GameState = INITMAP;
    }





    /**
     * The guard matters because a second call would overwrite PrePauseGamestate with INPAUSE and
     * lose the state to return to. Settings are saved, and menuAlpha restarts at 0 so the menu
     * fades in.
     */
    public static void initPauseMenu() {
        if (GameState==INPAUSE) return;
        activePlayer.saveSettings();
        PrePauseGamestate = GameState;
        GameState = INPAUSE;
        uicore.menuAlpha = 0;
        paused = true;
        Audio.softenVolumes();
        Light.setAmbientLight(0.1f, 0.1f, 0.12f, 1.0f);
        GUI.menuSelectedItem = -1;
    }







    /**
     * Input is ignored after game over and while the console is open. Keyboard, gamepad 0 and
     * touch run in that order, so if several set a direction in the same frame the last one wins.
     */
    private void handleInput() {
        if (!World.doGameOver && (myConsole==null || !myConsole.isConsoleActive())) {

            handleKeyboardMouseInput();
            handleGamepadInput(0);
            handleTouchInput();
        }
    }

    // directions: 0 up, 1 right, 2 down, 3 left
    private void handleKeyboardMouseInput() {
        GameInput.convertMouseToScreenCoords();

        // check keyboard input
        if (GameInput.keyboardPressed[GameInput.kbCancel] && !GameInput.keyboardLocked[GameInput.kbCancel]) {
            if (GameInput.keyboardPressed[GameInput.kbCancel]) {
                GameInput.keyboardLocked[GameInput.kbCancel] = true;
            }
            initPauseMenu();
        }


        // A direction is refused only when it reverses the leader's current facing, not the queued
        // one. When several keys are held, the later checks overwrite the earlier, so down beats
        // up, up beats right and right beats left.
        if (GameInput.keyboardPressed[GameInput.kbLeft] && myArmy[0].myDirection!=1) {
            GameInput.keyboardLocked[GameInput.kbLeft] = true;
            myArmynextDirection = 3;
        }
        if (GameInput.keyboardPressed[GameInput.kbRight] && myArmy[0].myDirection!=3) {
            GameInput.keyboardLocked[GameInput.kbRight] = true;
            myArmynextDirection = 1;
        }
        if (GameInput.keyboardPressed[GameInput.kbUp] && myArmy[0].myDirection!=2) {
            GameInput.keyboardLocked[GameInput.kbUp] = true;
            myArmynextDirection = 0;
        }
        if (GameInput.keyboardPressed[GameInput.kbDown] && myArmy[0].myDirection!=0) {
            GameInput.keyboardLocked[GameInput.kbDown] = true;
            myArmynextDirection = 2;
        }

    }


    /**
     * Reads gamepad slot gamepadID: B pauses, and the left stick or D-pad queues a direction. Any
     * non-zero axis value counts, and a reverse of the current facing is refused.
     */
    private void handleGamepadInput(int gamepadID) {
        if (!GameInput.isGamepad) return;

        // pause
        if (GameInput.gamepads[gamepadID].buttonPressed[GameInput.gpButtonB] && !GameInput.gamepads[gamepadID].buttonLocked[GameInput.gpButtonB]) {
            GameInput.gamepads[gamepadID].buttonLocked[GameInput.gpButtonB] = true;
            initPauseMenu();
        }


        if (GameInput.gamepads[gamepadID].axis[GameInput.gpAxisX1]<0) {
            if (myArmy[0].myDirection!=1) {
                GameInput.gamepads[gamepadID].axisLocked[GameInput.gpAxisX1] = true;
                myArmynextDirection = 3;
            }
        }
        if (GameInput.gamepads[gamepadID].axis[GameInput.gpAxisX1]>0) {
            if (myArmy[0].myDirection!=3) {
                GameInput.gamepads[gamepadID].axisLocked[GameInput.gpAxisX1] = true;
                myArmynextDirection = 1;
            }
        }

        if ((GameInput.gamepads[gamepadID].buttonPressed[GameInput.gpLeft])) {
            if (myArmy[0].myDirection != 1) {
                GameInput.gamepads[gamepadID].buttonLocked[GameInput.gpLeft] = true;
                myArmynextDirection = 3;
            }
        }
        if ((GameInput.gamepads[gamepadID].buttonPressed[GameInput.gpRight])) {
            if (myArmy[0].myDirection != 3) {
                GameInput.gamepads[gamepadID].buttonLocked[GameInput.gpRight] = true;
                myArmynextDirection = 1;
            }
        }

        if (GameInput.gamepads[gamepadID].axis[GameInput.gpAxisY1]<0) {
            if (myArmy[0].myDirection!=2) {
                GameInput.gamepads[gamepadID].axisLocked[GameInput.gpAxisY1] = true;
                myArmynextDirection = 0;
            }
        }
        if (GameInput.gamepads[gamepadID].axis[GameInput.gpAxisY1]>0) {
            if (myArmy[0].myDirection!=0) {
                GameInput.gamepads[gamepadID].axisLocked[GameInput.gpAxisY1] = true;
                myArmynextDirection = 2;
            }
        }
        if ((GameInput.gamepads[gamepadID].buttonPressed[GameInput.gpUp]) ) {
            if (myArmy[0].myDirection!=2) {
                GameInput.gamepads[gamepadID].buttonLocked[GameInput.gpUp] = true;
                myArmynextDirection = 0;
            }
        }
        if ((GameInput.gamepads[gamepadID].buttonPressed[GameInput.gpDown]) ) {
            if (myArmy[0].myDirection!=0) {
                GameInput.gamepads[gamepadID].buttonLocked[GameInput.gpDown] = true;
                myArmynextDirection = 2;
            }
        }
    }



    /**
     * Steering for the three touch styles: 2 taps to turn, 1 uses on-screen buttons, and 0 uses
     * swipes.
     */
    private void handleTouchInput() {
        if (!GameInput.isTouchscreen) return;


        float sizer = 0.7f;
        if (activePlayer.dpadScale!=0) {
            sizer =1.0f+((activePlayer.dpadScale-1)*0.3f);
        }// depending on what is initialized or not
        int ZONESIZE	= 32;
        ZONESIZE = (int)(ZONESIZE*sizer);

        switch (activePlayer.touchControlStyle) {
            case 2: // clock mode: tap left or right half to turn
                if (GameInput.touchReleased) {

                    // Taps in the top 52 pixels are ignored, which keeps the HUD band and pause
                    // icon out of steering. A tap left of centre turns counter-clockwise and a tap
                    // right of centre turns clockwise; for example, facing up (0), a left tap
                    // queues left (3).
                    if (GameInput.touchX>0 && GameInput.touchY>52) {
                        int tx = (int)GameInput.touchX;
                        GameInput.touchReleased = false;

                        // check which side we are on
                        if (tx < (Render.width>>1)) {
                            // left half: turn counter-clockwise
                            switch (myArmy[0].myDirection) {
                                case 0:
                                    myArmynextDirection = 3;
                                    break;
                                case 1:
                                    myArmynextDirection = 0;
                                    break;
                                case 2:
                                    myArmynextDirection = 1;
                                    break;
                                case 3:
                                    myArmynextDirection = 2;
                                    break;
                            }
                        } else {
                            // right half: turn clockwise
                            switch (myArmy[0].myDirection) {
                                case 0:
                                    myArmynextDirection = 1;
                                    break;
                                case 1:
                                    myArmynextDirection = 2;
                                    break;
                                case 2:
                                    myArmynextDirection = 3;
                                    break;
                                case 3:
                                    myArmynextDirection = 0;
                                    break;
                            }
                        }
                    }
                }
                break;
            case 1: // on-screen dpad
                int offset = 0;
                if (Render.isPortraitMode) {
                    offset = 4;
                }// add 4 buttons offset: left 0, right 1, up 2, down 3

                // Each active finger is tested against all four buttons, so presses on two buttons
                // in the same frame resolve in the order left, right, up, down. Each hit area
                // extends 8 pixels above and left of the drawn button.
                for (int i=0;i<GameInput.mTouchX.length;i++) {
                    // make sure it is a touch
                    if (GameInput.mTouchX[i]>0 && GameInput.mTouchY[i]>0) {

                        int tx = GameInput.mTouchX[i];
                        int ty = GameInput.mTouchY[i];

                        // check for the buttons one and one
                        if (tx>= activePlayer.stickX[(offset)]-8) {
                            // within boundary
                            if (tx<=activePlayer.stickX[(offset)]+ZONESIZE) {
                                if (ty>activePlayer.stickY[(offset)]-8) {
                                    if (ty<activePlayer.stickY[(offset)]+ZONESIZE) {
                                        // inside left button - move left
                                        if (myArmy[0].myDirection!=1) {
                                            myArmynextDirection = 3;
                                        }
                                        GameInput.touchReleased = false;
                                    }
                                }
                            }
                        }
                        // check 2nd button
                        if (tx> activePlayer.stickX[(offset+1)]-8) {
                            // within boundary
                            if (tx<activePlayer.stickX[(offset+1)]+ZONESIZE) {
                                if (ty>activePlayer.stickY[(offset+1)]-8) {
                                    if (ty<activePlayer.stickY[(offset+1)]+ZONESIZE) {
                                        // inside right button - move right
                                        if (myArmy[0].myDirection!=3) {
                                            myArmynextDirection = 1;
                                        }
                                        GameInput.touchReleased = false;
                                    }
                                }
                            }
                        }
                        // check 3rd button
                        if (tx> activePlayer.stickX[(offset+2)]-8) {
                            // within boundary
                            if (tx<activePlayer.stickX[(offset+2)]+ZONESIZE) {
                                if (ty>activePlayer.stickY[(offset+2)]-8) {
                                    if (ty<activePlayer.stickY[(offset+2)]+ZONESIZE) {
                                        // inside up button - move up
                                        if (myArmy[0].myDirection!=2) {
                                            myArmynextDirection = 0;
                                        }
                                        GameInput.touchReleased = false;
                                    }
                                }
                            }
                        }
                        // check 4th button
                        if (tx> activePlayer.stickX[(offset+3)]-8) {
                            // within boundary
                            if (tx<activePlayer.stickX[(offset+3)]+ZONESIZE) {
                                if (ty>activePlayer.stickY[(offset+3)]-8) {
                                    if (ty<activePlayer.stickY[(offset+3)]+ZONESIZE) {
                                        // inside down button - move down
                                        if (myArmy[0].myDirection!=0) {
                                            myArmynextDirection = 2;
                                        }
                                        GameInput.touchReleased = false;
                                    }
                                }
                            }
                        }
                    }
                }


                break;
            case 0: // swipe
                if (GameInput.touchX>0 && GameInput.touchY>0) {
                    // make sure we are not tapping the paused icon as well
                    if ((GameInput.touchX < Render.width-64) || (GameInput.touchY > 128) || hasTouched) {
                        int tx = (int)GameInput.touchX;
                        int ty = (int)GameInput.touchY;
                        GameInput.touchReleased = false;

                        // The first contact records the anchor. Later frames compare against it,
                        // needing more than 16 pixels along the dominant axis. For example, from
                        // (100, 200) to (70, 210), diffX 30 beats diffY 10 and 70 < 84, so left is
                        // queued. The anchor is not moved, so the swipe keeps its direction until
                        // release.
                        if (!hasTouched) {
                            slideToMoveX = tx;
                            slideToMoveY = ty;
                            hasTouched	 = true;
                        } else {
                            int diffX = Math.abs(tx-slideToMoveX);
                            int diffY = Math.abs(ty-slideToMoveY);

                            if	(tx<slideToMoveX-16 && diffX>diffY) {
                                if (myArmy[0].myDirection!=1) {
                                    myArmynextDirection = 3;
                                }
                            } else if (tx>slideToMoveX+16 && diffX>diffY) {
                                if (myArmy[0].myDirection!=3) {
                                    myArmynextDirection = 1;
                                }
                            } else if (ty<slideToMoveY-16 && diffY>diffX) {
                                if (myArmy[0].myDirection!=2) {
                                    myArmynextDirection = 0;
                                }
                            } else if (ty>slideToMoveY+16 && diffY>diffX) {
                                if (myArmy[0].myDirection!=0) {
                                    myArmynextDirection = 2;
                                }
                            }
                        }
                    }
                } else {
                    // Lifting the finger ends the swipe, so the next touch sets a new anchor.
                    slideToMoveX= -1;
                    slideToMoveY= -1;
                    hasTouched	= false;
                }
                break;
        }
    }


    /**
     * Draws a 200-pixel-wide panel from the sprite sheet, starting 8 pixels above startY, and
     * returns the y just below it. isLeft selects the source art.
     */
    public final static int renderDialog(int startX, int startY, int height, boolean isLeft){
        int wy = (startY-8);
        int srcY	= 432;
        int srcX	= 0;

        if (isLeft==false) {
            srcX	= 320;
            srcY	= 0;
        }
        Render.setAlpha(220);
        // start with top part
        if (height<32) {
            Render.dest.set(startX - 4, wy, startX + 196, wy + height-8);
            Render.src.set(srcX, srcY, srcX + 200, srcY + (height-8));
            Render.drawBitmap(sprites[0], false);

            Render.dest.set(startX - 4, wy+(height-8), startX + 196, wy + (height-8)+8);
            Render.src.set(srcX, srcY+27, srcX + 200, (srcY+27) + 5);
            Render.drawBitmap(sprites[0], false);
            wy+=((height-8)+5);

        } else {

            Render.dest.set(startX - 4, wy, startX + 196, wy + 16);
            Render.src.set(srcX, srcY, srcX + 200, srcY + 16);
            Render.drawBitmap(sprites[0], false);
            wy = wy + 16;

            // Taller panels use a 16-pixel top, middle rows of 8 pixels covering height - 24
            // rounded up, and an 8-pixel bottom. For example, height 96 at startY 100 starts at
            // 92, tops at 108, adds 9 rows to reach 180, and returns 188. The loop counter is the
            // shared static ty2.
            height = (height-(24));
            // now draw all the inbetween tiles
            for (ty2=height;ty2>0;ty2-=8) {
                Render.dest.set(startX - 4, wy, startX + 196, wy + 8);
                Render.src.set(srcX, srcY+8, srcX + 200, (srcY+8));
                Render.drawBitmap(sprites[0], false);
                wy = wy + 8;
            }

            // now finally the bottom part
            Render.dest.set(startX - 4, wy, startX + 196, wy + 8);
            Render.src.set(srcX, srcY+24, srcX+200, (srcY+24) + 8);
            Render.drawBitmap(sprites[0], false);
            wy+=8;
        }
        Render.setAlpha(255);


        return wy;
    }




    // -------------------------------------------------
    // Savegames

    public final static void LoadGame() {
        mySaveGame = new PlayerSavegame();
        Json json = new Json();
        Preferences prefs = Gdx.app.getPreferences("SnakeCore" + "svg1");
        if (!prefs.contains("svgame")) {
            Globals.debug("...no save game");
            // generate a new savegame with default settings
            mySaveGame.hasSavegame = false;
        } else {
            try {
                String json_save = prefs.getString("json", null);
                mySaveGame = json.fromJson(PlayerSavegame.class,json_save);
                mySaveGame.hasSavegame = true;
                // A save from another version is discarded and replaced by defaults with
                // hasSavegame false.
                if (!mySaveGame.isCorrectVersion()) {
                    Globals.debug("..error - save file is from older version");
                    // if the savegame does not match the version of the game, also return to default settings
                    mySaveGame = new PlayerSavegame();
                    mySaveGame.hasSavegame = false;
                }
            } catch(Exception e) {
                Globals.debug(e.getMessage());
                return;
            }
        }
    }
    /**
     * Snapshots the running game into mySaveGame and stores it under the keys LoadGame reads.
     * LoadGame parses the stored text as JSON, so PlayerSavegame.toString must produce JSON.
     */
    public final static void SaveGame() {
        mySaveGame.grabGameState();

        Preferences prefs = Gdx.app.getPreferences("SnakeCore" + "svg1");
        prefs.putBoolean("svgame",true);
        prefs.putString("json",mySaveGame.toString());
        prefs.flush();

        savedGameCountdown=128;

        Globals.debug("savegame(): done");
    }

    /**
     * Clearing the store removes the "svgame" flag, so LoadGame finds no save; an "empty" entry is
     * written afterwards.
     */
    public final static void DeleteGame() {
        // make sure no json can be loaded as well
        Preferences prefs = Gdx.app.getPreferences("SnakeCore" +"svg1");
        prefs.clear();
        prefs.putBoolean("empty", true);
        prefs.flush();
        mySaveGame.hasSavegame = false;
    }


    /**
     * Darkness levels use a near-black ambient tint, and other levels use a dim bluish one.
     */
    public final static void setAmbientLight(){

        if (World.hasDarkness) {
            Light.setAmbientLight(0.05f, 0.06f, 0.08f, 1.0f);
        } else {
            Light.setAmbientLight(0.25f, 0.26f, 0.36f, 1.0f);
        }
    }


    public final static void startNewGame() {
        if (myDeviceRotation!=null) myDeviceRotation.disableRotation();

        int			randomseed0 = 0;
        int			randomseed1 = 0;
        int			randomseed2 = 0;
        // Three seeds are drawn from the unseeded generator, logged, and fed into the seeded
        // random table, so the getRandom calls that follow, including the world seed below, come
        // from that table.
        randomseed0 = Globals.getRandomForcedUnseeded(3000);
        randomseed1 = Globals.getRandomForcedUnseeded(3000);
        randomseed2 = Globals.getRandomForcedUnseeded(3000);

        Globals.debug("Seed:"+randomseed0+"  :  "+randomseed1+"  :  "+randomseed2);
        Globals.fillRandomTable(randomseed0, randomseed1, randomseed2);

        // always generate a new world for the new game
        WorldGenerator.GenerateNewGame(Globals.getRandom(2048));
        uiobjectives.init();
        uimissionselect.setupOurMissionScreen();
        MonsterEntityList.resetList();
        FXEntityList.resetList();
        BulletEntityList.resetList();
        myWorld.initNewGame();

        // we start with the first army element
        lastSpawnedUnitType = 0;
        World.gameCurrentStage 	 = 1;
        World.gameMaxStageUnlocked = 1;
        // The campaign starts at stage 1 on the middle node; with 8 nodes per stage that is node
        // 4.
        World.gameCurrentNode	= WorldGenerator.maxNodesPerStage>>1;

        // set all the army flags / clear flags
        myCanvas.armyX		= new int[640];
        armyY		= new int[640];
        armyDirection   = new int[640];
        for (int i=0;i<myCanvas.armyX.length;i++) {
            myCanvas.armyX[i] = -1;
            armyY[i] = -1;
            armyDirection[i] = 0;
        }
        // Every unit is switched off, then the leader alone is re-created as type 0 and placed at
        // the start position before the world is loaded.
        for (int i=0;i<myArmy.length;i++) {
            myArmy[i].inUse = false;
        }

        myArmy[0].init(0);
        myArmy[0].setSpot(World.playerStartX, World.playerStartY, true);
        myArmy[0].inUse = true;
        myWorld.loadWorld();

        setFadeOUT(Render.width>>1,Render.height>>1);
        // The game opens on mission select, and the intro timeline is shown on top when
        // Globals.hasSeen(0) is false.
        uimissionselect.init(true);
        if (!Globals.hasSeen(0)) {
            uioptimeline.init("optimeline.png");
        }
    }



    /**
     * Score and achievement uploads are skipped unless a social service exists and reports a
     * connection; scores go to board 0.
     */
    public final static void uploadScore(int score) {
        if (mySocial!=null) {
            if (mySocial.isConnected()) mySocial.uploadScore(0, score, true);
        }
    }
    public final static void unlockAchievement(int achievement) {
        if (mySocial!=null) {
            if (mySocial.isConnected()) mySocial.uploadAchievement(achievement);
        }
    }
    /**
     * Counts free tiles from the start position in each direction until World.isSolidTile hits.
     * The first direction with more than 4 free tiles wins, in the order down, right, left, up,
     * with down as the fallback. For example, DOWN 3 and RIGHT 7 queue right. Each direction needs
     * a solid tile somewhere along it for its loop to end.
     */
    public final static void setBestStartDirection() {
        // measure the free space in each direction from the start
        int		UP		= 0;
        int		RIGHT	= 0;
        int		DOWN	= 0;
        int		LEFT	= 0;

        while (!World.isSolidTile(World.playerStartX,World.playerStartY-(UP+1) ) ) {
            UP++;
        }
        while (!World.isSolidTile(World.playerStartX+(RIGHT+1),World.playerStartY )) {
            RIGHT++;
        }
        while (!World.isSolidTile(World.playerStartX,World.playerStartY+(DOWN+1 ))) {
            DOWN++;
        }
        while (!World.isSolidTile(World.playerStartX-(LEFT+1),World.playerStartY  )) {
            LEFT++;
        }

        // prefer down, then right, left and up

        if (DOWN>4) {
            myArmynextDirection = 2;
        } else if (RIGHT>4) {
            myArmynextDirection = 1;
        } else if (LEFT>4) {
            myArmynextDirection = 3;
        } else if (UP>4) {
            myArmynextDirection = 0;
        } else {
            myArmynextDirection = 2;
        }
    }

}
