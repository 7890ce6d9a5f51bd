/*
 * Runs a libGDX application as a low-resolution pixel-art canvas that is scaled up to fill the
 * real window. create() picks the platform and an initial pixel resolution, and render() draws
 * each frame in passes: the scene into an off-screen canvas buffer, an optional light buffer and
 * circular fade mask multiplied onto it, then the canvas stretched to the screen, and finally the
 * UI at its own resolution. Resolution changes made by resize(), askPixelSize() or setPixelSize()
 * null or dispose the framebuffers so the next render() rebuilds them. Most state is static and
 * shared with Render, GameInput, Light and Globals, and the empty hooks GameLoop, LogicLoop,
 * renderPostLights and renderStatusbar are called at fixed points in each frame.
 */
package com.galsaria.utils;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.galsaria.controller.GameInput;
import com.galsaria.controller.MFIController;
import com.galsaria.plugins.DeviceRotation;
import com.galsaria.plugins.NewsletterPopup;
import com.galsaria.plugins.ScriptConsole;
import com.galsaria.plugins.Social;
import com.galsaria.snakecore.Globals;
import com.galsaria.snakecore.World;

public class ArcadeCanvas implements ApplicationListener{
	/**
	 * Evaluated once at class load by a case-insensitive substring match on the os.name system
	 * property.
	 */
	public static final boolean IS_MAC = System.getProperty ("os.name").toLowerCase ().contains ("mac");
	public static final boolean IS_WINDOWS = System.getProperty ("os.name").toLowerCase ().contains ("windows");
	public static final boolean IS_LINUX = System.getProperty ("os.name").toLowerCase ().contains ("linux");

    /**
     * render() only ever sets this and worldTickUpdate to true, roughly once a second and every
     * 300 ms respectively.
     */
    public static boolean secondPassed;
    public static boolean worldTickUpdate;
    /**
     * Incremented once per render() and reset to 0 after passing 1000, so it stays in 0..1000.
     */
    public static int worldTicks;
	public static boolean paused;

    /**
     * Values for GameState: render() calls GameLoop only for INGAME and LogicLoop for every other
     * state, and INSTARTSCREEN skips clearing the canvas buffer.
     */
    public static final int ININIT = 1;
    public static final int INLOADER = 2;
    public static final int INSPLASH = 3;
    public static final int INSTARTSCREEN = 4;
    public static final int INMENU = 5;
    public static final int INPAUSE = 6;
    public static final int INGAME = 7;
    public static int GameState;

    /**
     * Column indices into each windowedModes row.
     */
    public static final int propWinID = 0;
    public static final int propWinWidth = 1;
    public static final int propWinHeight = 2;

    public static boolean argument_noController = false;
	public static boolean argument_forceWindowed = false;
	public static boolean argument_hasConsole = false;
    public static Texture[] sprites;
	public static boolean isFullScreen = false; 
	public static Graphics.DisplayMode[] modes;
	
	/**
	 * Millisecond time stamps used by render() to measure the one-second framerate window and the
	 * 300 ms world tick window.
	 */
	private long loopEnd;
	private long loopPause;
	private long loopTickUpdate;
	private int fpsCount;
	
	/**
	 * switchFullScreenLocked stays true while Alt+Enter is held, so holding the keys requests only
	 * one switch.
	 */
	public boolean switchFullScreen;
	public boolean switchFullScreenLocked;
	
	/**
	 * Each row is {id, width, height}; fetchWindowMode looks rows up by the id column, not by
	 * position.
	 */
	public static final int [][] windowedModes = {{0,1024,640}, {1,1080,720}, {2,1152,720}, {3,1280,720}, {4,1440,900}, {5,1600,900}, {6,1680,1050}, {7,1920,1200} };
	/**
	 * Id 1 resolves to the 1080x720 row.
	 */
	public static int windowedModeID=1;

	public static Social mySocial = null;
	public static ScriptConsole myConsole = null;
	public static DeviceRotation myDeviceRotation =  null;	
	public NewsletterPopup myNewsLetter = null;
	public MFIController myMFIController = null;
	
	
	/**
	 * All three buffers share one power-of-two size, and only a Render.width by Render.height
	 * region of each is drawn.
	 */
	private static FrameBuffer gameCanvasBuffer = null;

    private static TextureRegion gameCanvasBufferRegion = null;
    private static FrameBuffer fadeBuffer;
	private static TextureRegion fadeBufferRegion;
	/**
	 * fadeSize runs from 0 to 10; the mask is drawn only while it lies strictly between those
	 * bounds.
	 */
	private static boolean doFader;
	private static float fadeSize;
	private static int fadeCenterX;
	private static int fadeCenterY;
	private static boolean fadeIn;
	

	private static FrameBuffer lightBuffer;
	private static TextureRegion lightBufferRegion;
	public static boolean isLightRendering;

	/**
	 * Index into modes of the display mode last chosen by setDisplayMode, or -1 before any
	 * fullscreen switch.
	 */
	public static int currentModeID=-1;
	private static int fallbackModeID;

    /**
     * These requests are consumed at the start of the next render(), so they can be set from
     * anywhere mid-frame.
     */
    public static boolean triggerFullScreenSwitch = false;
	public static boolean triggerPixelSizeSwitch = false;
	public static int newPixelSize ;
	
	
	/**
	 * Runs once before the first render(): it sets platform flags, measures the screen, picks the
	 * starting pixel resolution, installs input and leaves GameState at ININIT.
	 */
	@Override
	public void create () {
		doFader = false;
		fadeSize = 0;
		fadeIn = false;
		
		// Cleared first so only the branch taken below leaves a platform flag set.
		Globals.isDesktop=false;
		Globals.isAndroid=false;
		Globals.isIOS=false;
		
		switch (Gdx.app.getType()) {
		case Android:
			Globals.isAndroid=true;
			GameInput.IS_ANDROID=true;
            GameInput.isTouchscreen=true;
            break;
		case iOS:
			Globals.isIOS=true;
			GameInput.IS_IOS=true;
            GameInput.isTouchscreen=true;
            break;
		default:
            GameInput.isDesktop=true;
			GameInput.isKeyboard=true;
			Globals.isDesktop=true;
		}
		setConsoleInfo();
		
		Render.initRender();
		Render.fullScreenWidth = Gdx.graphics.getWidth();
		Render.fullScreenHeight = Gdx.graphics.getHeight();
		if(Render.fullScreenHeight>Render.fullScreenWidth) {
			Render.isPortraitMode=true;
		}else {
			Render.isPortraitMode=false;
		}
		//rebuild shaders
		Render.reinitShaders();
		
		// Caps are clamped to the real screen so that Math.floor in the pixel-size formulas never
		// yields zero.
		Render.maxVertical = 640;
		if(Render.maxVertical>Render.fullScreenHeight)Render.maxVertical=Render.fullScreenHeight;
		Render.maxHorizontal = 192;
		if(Render.maxHorizontal>Render.fullScreenWidth)Render.maxHorizontal=Render.fullScreenWidth;
		Render.currentVertical = -1;
		
		// Desktop asks for 220 rows; setPixelSize may lower this to maxVertical.
		if(Globals.isDesktop) {
			
			setPixelSize( 220  );
			
		}else {
			Render.currentVertical = 200;
			
			if(Render.isPortraitMode) {
				if(GameInput.IS_TABLET) {
					Render.maxHorizontal = 240;
					setPixelSizePortrait(Render.maxHorizontal);
				}else {
					setPixelSizePortrait( 192  );
				}
			}else {
				if(GameInput.IS_TABLET) {
					setPixelSize( 240  );
				}else {
					//non tablet
					setPixelSize( 200  );
				}
			}
		}

        sprites = new Texture[32];        
        //add in handlers for gestures and touch
		Gdx.app.getInput().setInputProcessor(GameInput.myProcessor);
		
		Gdx.input.setCursorCatched(true);
		// command line option to disable controller support
		if(argument_noController) {
			GameInput.ARGUMENT_NOCONTROLLERS=true;
		}
		
		// Both windows start now so the first framerate and tick updates come after a full
		// interval.
		loopPause = System.currentTimeMillis();
		loopTickUpdate = System.currentTimeMillis();

		GameState = ININIT;
	}

	@Override
	public void dispose () {

		if(mySocial!=null) {
			mySocial.disposeSocial();
		}
		Render.batch.dispose();
		disposeFrameBuffers();
		
		if(myNewsLetter!=null) {
			myNewsLetter.handlePopup();
		}
	}


		/**
		 * Defers the change to the next render(), which applies setPixelSize and rebuilds the
		 * framebuffers in one step.
		 */
		public static void askPixelSize(int newSize) {
			triggerPixelSizeSwitch=true;
			newPixelSize = newSize;
			
		}
	
	/**
	 * Chooses the largest whole-number scale that fits the screen width into res columns, then
	 * derives the height from the same scale; for a 1080x1920 screen and res 192, the scale is
	 * floor(5.625)=5, giving 216x384 pixels.
	 */
	public static void setPixelSizePortrait(int res ) {

		// maxHorizontal is 192, the screen width if smaller, or 240 on tablets.
		if(res>Render.maxHorizontal)res=Render.maxHorizontal;
		Render.currentHorizontal=res;
		Render.width = (int)(Render.fullScreenWidth / Math.floor(Render.fullScreenWidth/res));
		Render.height = (int)(Render.fullScreenHeight / (Render.fullScreenWidth / (Render.fullScreenWidth / Math.floor(Render.fullScreenWidth / Render.width))));
		Globals.debug("__display:"+Render.fullScreenWidth+"x"+Render.fullScreenHeight+"  -  pixels:"+Render.width+"x"+Render.height);
		// A null canvas buffer makes render() call generateFrameBuffers at the start of the next
		// frame.
		gameCanvasBuffer = null;
	}
	
	
	
	/**
	 * Landscape counterpart of setPixelSizePortrait: the scale is the whole number of times res
	 * fits in the screen height; for 1920x1080 and res 220, the scale is floor(4.9)=4, giving 270
	 * rows and 1920/4=480 columns, so 480x270.
	 */
	public static void setPixelSize(int res) {
		Globals.debug("setPixelSize("+res+")");
		// Clamped to maxVertical, which create() keeps at or below the screen height.
		if(res>Render.maxVertical)res=Render.maxVertical;
		Render.currentVertical=res;
				
		Render.height 	= (int)(Render.fullScreenHeight / Math.floor(Render.fullScreenHeight/res));
		Render.width 	= (int)(Render.fullScreenWidth / (Render.fullScreenHeight / (Render.fullScreenHeight / Math.floor(Render.fullScreenHeight / Render.height))));
		
		Globals.debug("__display:"+Render.fullScreenWidth+"x"+Render.fullScreenHeight+"  -  pixels:"+Render.width+"x"+Render.height);
		
		gameCanvasBuffer = null;
	}
		
	/**
	 * Rebuilds the three regions to match the current Render.width and Render.height; it needs all
	 * three buffers present, which generateFrameBuffers guarantees before calling it.
	 */
	public static void setPixelFrameBuffers() {
		
		//do nothing with null framebuffer
		if(gameCanvasBuffer==null)return;
		
		Globals.debug(" setPixelFrameBuffers( "+( gameCanvasBuffer.getHeight()-Render.height)+" - "+Render.width+"x"+Render.height+")");

		// The region starts at buffer height minus Render.height; for a 512x512 buffer and a
		// 480x270 canvas, that is row 242.
		gameCanvasBufferRegion = new TextureRegion( gameCanvasBuffer.getColorBufferTexture(), 0, gameCanvasBuffer.getHeight()-Render.height, Render.width, Render.height);
		gameCanvasBufferRegion.flip(false, false);
		
		lightBufferRegion = new TextureRegion( lightBuffer.getColorBufferTexture(), 0, lightBuffer.getHeight()-Render.height, Render.width, Render.height);
		lightBufferRegion.flip(false, false);

		fadeBufferRegion = new TextureRegion( fadeBuffer.getColorBufferTexture(), 0, fadeBuffer.getHeight()-Render.height, Render.width, Render.height);
		fadeBufferRegion.flip(false, false);

	}
	
	@Override
	public void resize (int mode_w, int mode_h) {
		Render.fullScreenWidth=mode_w;
		Render.fullScreenHeight=mode_h;
		Render.changedScreensize=true;
		//rebuild shaders
		Render.reinitShaders();
		
		Globals.debug("Resize");
		
		// the next render() recreates the buffers for the new window size
		disposeFrameBuffers();
		
		// changedOrientation is raised only when portrait/landscape actually flips, not on every
		// resize.
		if(mode_h>mode_w) {
			if(!Render.isPortraitMode) {
				Render.changedOrientation=true;
			}
			Render.isPortraitMode=true;
			
			if(GameInput.IS_TABLET) {
				Render.maxHorizontal = 240;
				setPixelSizePortrait(Render.maxHorizontal);
			}else {
				setPixelSizePortrait(192);
			}
		}else {
			if(Render.isPortraitMode) {
				Render.changedOrientation=true;
			}
			Render.isPortraitMode=false;
			
			// Reuses the last landscape row count, so a window resize keeps the chosen pixel
			// height where the screen allows.
			setPixelSize( Render.currentVertical );
		}
		
		
		
		// Listeners are cleared and the count reset so that controllers are searched for again.
		if(GameInput.controllersFound>0) {
			Controllers.clearListeners();
		}
		GameInput.controllersFound=0;
	}


	public void setConsoleInfo() {
	}

	// All three buffers are released and nulled, so the next render() recreates them.
	private static void disposeFrameBuffers() {
		if(gameCanvasBuffer!=null) {
			gameCanvasBuffer.dispose();
			gameCanvasBuffer=null;
		}
		
		if(lightBuffer!=null) {
			lightBuffer.dispose();
			lightBuffer=null;
		}

		if(fadeBuffer!=null) {
			fadeBuffer.dispose();
			fadeBuffer=null;
		}
	}

	/**
	 * Recomputes the canvas size from currentVertical or currentHorizontal with the same formulas
	 * as the pixel-size setters, then creates the three buffers rounded up to powers of two, e.g.
	 * 480x270 becomes 512x512.
	 */
	public static final void generateFrameBuffers() {
		int w;
		int h; 
		
		if(Render.isPortraitMode) {
			w = (int)( Render.fullScreenWidth / Math.floor(Render.fullScreenWidth/Render.currentHorizontal ) );
			h = (int)( Render.fullScreenHeight / (Render.fullScreenWidth / (Render.fullScreenWidth / (Math.floor(Render.fullScreenWidth / Render.currentHorizontal) ) )) );
		}else {
			h = (int)( Render.fullScreenHeight / Math.floor(Render.fullScreenHeight/Render.currentVertical ) );
			w = (int)( Render.fullScreenWidth / (Render.fullScreenHeight / (Render.fullScreenHeight / (Math.floor(Render.fullScreenHeight / Render.currentVertical) ) )) );
		}
		
		if(gameCanvasBuffer!=null)gameCanvasBuffer.dispose();
		if(lightBuffer!=null)lightBuffer.dispose();
		if(fadeBuffer!=null)fadeBuffer.dispose();
		// no mipmapping, sizes kept to powers of 2
		gameCanvasBuffer = new FrameBuffer(Pixmap.Format.RGB888, PowerOf2(w), PowerOf2(h), false);
		gameCanvasBuffer.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		lightBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, PowerOf2(w), PowerOf2(h), false);
		lightBuffer.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		fadeBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, PowerOf2(w), PowerOf2(h), false);
		fadeBuffer.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		
		setPixelFrameBuffers();
	}
	
	@Override
	public void pause(){
	}

	@Override
	public void render (){
		if(gameCanvasBuffer==null) {
			generateFrameBuffers();
		}
		
		// Alt+Enter sets the fullscreen request only on the first frame the keys are down;
		// releasing either key unlocks it.
		if( Gdx.input.isKeyPressed( Keys.ENTER )  &&  ( Gdx.input.isKeyPressed( Keys.ALT_LEFT ) || Gdx.input.isKeyPressed( Keys.ALT_RIGHT ) ) ) {
			if(!switchFullScreenLocked) {
				switchFullScreen=true;
				switchFullScreenLocked=true;

				triggerFullScreenSwitch=true;
			}
		}else {
			switchFullScreen = false;
			switchFullScreenLocked = false;
		}
		
		// Applied before any drawing, so the whole frame uses the new buffers.
		if(triggerPixelSizeSwitch) {
			setPixelSize(newPixelSize);
			generateFrameBuffers();
			triggerPixelSizeSwitch=false;
		}
		
		if(triggerFullScreenSwitch) {
			// 1080x720 is only a placeholder here, because setDisplayMode replaces the size with
			// the desktop resolution when going fullscreen.
			if(!isFullScreen) {
				//full screen on windowed medium resolution
				setDisplayMode(1080, 720,  !isFullScreen);
			}else {
				int screenResID = fetchWindowMode(windowedModeID);
				setDisplayMode(windowedModes[screenResID][1], windowedModes[screenResID][2],  !isFullScreen);
			}
			triggerFullScreenSwitch=false;
		}
		
		
		//for the desktop player, if its not fullscreen, release cursor
		if(!Gdx.app.getGraphics().isFullscreen() && GameInput.isMouse) {
			GameInput.catchCursor=false;
		}else {
			GameInput.catchCursor=true;
		}
						
		//update world times
		worldTicks++;
		if(worldTicks>1000)worldTicks=0;
		
		// Records the game-canvas resolution, because Render.width and Render.height are changed
		// temporarily for the UI later in this frame.
		Render.gameloopW = Render.width;
		Render.gameloopH = Render.height;
		
		//begin backbuffed gameloop
		GameInput.convertMouseToScreenCoords();
		GameInput.convertTouchToScreenCoords();

        gameCanvasBuffer.begin();
        Gdx.gl.glDisable(Gdx.gl.GL_BLEND);

		
		// PREPARE RENDER
		if(GameState!=ArcadeCanvas.INSTARTSCREEN) {
			Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		}
		
		// Projection covers the whole power-of-two buffer with y pointing down, so scene
		// coordinates map one-to-one to canvas pixels.
		Render.camera.setToOrtho(true, gameCanvasBuffer.getWidth(),  gameCanvasBuffer.getHeight());
		Render.camera.update();
		Render.batch.setBlendFunction(Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE_MINUS_SRC_ALPHA);
		Render.setAlpha(255);
		
		if(GameState==INGAME) {
			GameLoop();
		}else {
			LogicLoop();
		}
		
		//flush BATCH TO RENDER LIGHT TEXTURES!
		if(Render.globalTexture!=null) {
			Render.batch.end();
			Render.globalTexture=null;
		}
		Light.render(true, false);
				
     	gameCanvasBuffer.end();		
 	
     	
     	//render the fade circle mask
		if( fadeSize>0 && fadeSize<10) {
			fadeBuffer.begin();
			Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			Render.batch.begin();
			Render.batch.setBlendFunction(Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE_MINUS_SRC_ALPHA);
			Render.batch.setColor(1,1,1,1);
			Render.batch.draw(Light.mySprite, fadeCenterX-128-World.offsetX, fadeCenterY-128-World.offsetY, 128, 128, 256, 256, fadeSize, fadeSize, 0, 256,256,256,256, false, true);
			Render.batch.end();
			
			fadeBuffer.end();
		}
		
		// Lights are drawn into their own buffer over an ambient-plus-gamma clear colour, then
		// multiplied onto the canvas with DST_COLOR/ZERO, so unlit areas darken to the ambient
		// colour.
		if(isLightRendering) {
			//rebuild lights using LIGHTS ONLY!
			lightBuffer.begin();
			
			Gdx.gl.glClearColor(Light.ambientColor.r+Light.gamma, Light.ambientColor.g+Light.gamma, Light.ambientColor.b+Light.gamma, Light.ambientColor.a+Light.gamma);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			Light.render(false, false);
			
			lightBuffer.end();
			gameCanvasBuffer.begin();
			Render.batch.begin();
			Render.batch.setBlendFunction(Gdx.gl.GL_DST_COLOR, Gdx.gl.GL_ZERO);
			Render.batch.setColor(1,1,1,1);
			Render.batch.draw(lightBufferRegion, 0, 0,  Render.width, Render.height);
			Render.batch.end();


			Light.render(false, true);
			// The fade mask is multiplied in the same way, so it takes effect only while light
			// rendering is on.
			if( fadeSize>0 && fadeSize<10) {
				Render.batch.begin();
				Render.batch.setBlendFunction(Gdx.gl.GL_DST_COLOR, Gdx.gl.GL_ZERO);
				Render.batch.setColor(1,1,1,1);
				Render.batch.draw(fadeBufferRegion, 0, 0,  Render.width, Render.height);
				Render.batch.end();
			}
			gameCanvasBuffer.end();
		
		}
		
		// Reopened for the post-light hook and flares, which draw at normal alpha blending on top
		// of the lit scene.
		gameCanvasBuffer.begin();
		
		//back to normal alpha blending
		Render.batch.setBlendFunction(Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE_MINUS_SRC_ALPHA);	    
	    
		renderPostLights();

        //flush BATCH
        if(Render.globalTexture!=null) {
			Render.batch.end();
			Render.globalTexture=null;
		}
		Light.renderFlares();

   		gameCanvasBuffer.end();

               
		// Screen pass: the canvas region is stretched over the full window, with optional tilt and
		// zoom; zoom is reset right after so the UI is not zoomed.
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);						
		Render.camera.setToOrtho(true, Render.fullScreenWidth , Render.fullScreenHeight);
		if(Render.tiltedCamera) {
			Render.camera.rotate(Render.cameraTilt);
		}
		Render.camera.zoom = Render.zoom;
		Render.camera.update();
		Render.batch.setProjectionMatrix(Render.camera.combined);
		Render.batch.begin();
		Render.batch.setBlendFunction(Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE_MINUS_SRC_ALPHA);
		Render.batch.setColor(1,1,1,1);
		
		Render.batch.draw(gameCanvasBufferRegion, 0, 0, Render.fullScreenWidth, Render.fullScreenHeight);
		
		Render.batch.end();
		Render.camera.zoom=1;
		Render.camera.update();

		

		//UI is drawn over the game 1x, no zoomed in. Keep that in mind
		
		//UI BUFFER
		int tWidth = Render.height;
		int tHeight = Render.width;
		
		// The UI gets its own pixel grid: 320 rows or columns on desktop, Android TV and tablets,
		// 220 rows on landscape phones; for 1920x1080 at 320, the scale is floor(3.375)=3, giving
		// 640x360.
		if(!Globals.isDesktop && !Globals.isAndroidTV) {
			if(GameInput.IS_TABLET) {
				if(Render.isPortraitMode) {
					Render.width = (int)(Render.fullScreenWidth / Math.floor(Render.fullScreenWidth/320f));
					Render.height = (int)(Render.fullScreenHeight / (Render.fullScreenWidth / (Render.fullScreenWidth / Math.floor(Render.fullScreenWidth / 320f))));
				}else {
					Render.height 	= (int)(Render.fullScreenHeight / Math.floor(Render.fullScreenHeight/320f));
					Render.width 	= (int)(Render.fullScreenWidth / (Render.fullScreenHeight / (Render.fullScreenHeight / Math.floor(Render.fullScreenHeight / 320f))));
				}
			}else {
				if(Render.isPortraitMode) {
					Render.width = (int)(Render.fullScreenWidth / Math.floor(Render.fullScreenWidth/320f));
					Render.height = (int)(Render.fullScreenHeight / (Render.fullScreenWidth / (Render.fullScreenWidth / Math.floor(Render.fullScreenWidth / 320f))));
				}else {
					Render.height 	= (int)(Render.fullScreenHeight / Math.floor(Render.fullScreenHeight/220f));
					Render.width 	= (int)(Render.fullScreenWidth / (Render.fullScreenHeight / (Render.fullScreenHeight / Math.floor(Render.fullScreenHeight / 220f))));
				}
			}
		}else {
			Render.height 	= (int)(Render.fullScreenHeight / Math.floor(Render.fullScreenHeight/320f));
			Render.width 	= (int)(Render.fullScreenWidth / (Render.fullScreenHeight / (Render.fullScreenHeight / Math.floor(Render.fullScreenHeight / 320f))));
		}
		
		
		Render.camera.setToOrtho(true, Render.width, Render.height);
		Render.batch.setProjectionMatrix(Render.camera.combined);
		
		// Pointer coordinates are converted again so UI hit tests use the UI resolution rather
		// than the game canvas.
		GameInput.convertMouseToScreenCoords();
		GameInput.convertTouchToScreenCoords();

		renderStatusbar();
		

		if(Render.globalTexture!=null) {
			Render.batch.end();
			Render.globalTexture=null;
		}
	
		if(argument_hasConsole && myConsole!=null) {
			boolean doToggle = false;
			// Apostrophe or grave toggles the console once; lastKeyLocked stops a held key from
			// toggling every frame.
			if((GameInput.lastKeyCode==Keys.APOSTROPHE || GameInput.lastKeyCode==Keys.GRAVE) && !GameInput.lastKeyLocked) {
				doToggle = true;
			}
			if(doToggle)GameInput.lastKeyLocked=true;
			
			myConsole.update(doToggle, Render.myFramerate);


			if(Render.globalTexture!=null) {
				Render.batch.end();
				Render.globalTexture=null;
			}

		}
		
		Render.height=tWidth;
		Render.width=tHeight;
		
        fpsCount++;
        // loopEnd still holds the time stamp of the previous frame here
        if((loopEnd-loopPause)>1000) {
        	// When more than 1000 ms have passed, the frames counted since the last window become
        	// the framerate, e.g. 60 frames in 1016 ms gives 60.
        	secondPassed=true;
        	loopPause = loopEnd;
        	Render.myFramerate=fpsCount;
        	fpsCount=0;
        }
        

        if((loopEnd-loopTickUpdate)>300) {
	        worldTickUpdate=true;
	        loopTickUpdate=loopEnd;
        }
        
        loopEnd=System.currentTimeMillis();

		// When there is no mouse and hideMouse holds 999, a 128-frame countdown starts; any value
		// other than 999 counts down by one per frame until it reaches 0.
		if(!GameInput.isMouse && GameInput.hideMouse==999) {
			GameInput.hideMouse=128;
		}
		if(GameInput.hideMouse>0 && GameInput.hideMouse!=999)GameInput.hideMouse--;
	
		if(mySocial!=null) {
			mySocial.processInfo();
		}
		
		Audio.processTriggersTick();
		
		updateFade();
		
	}
	
	
	
	
	
	public void renderStatusbar() {
		
	}
	
	/**
	 * Leaves gameCanvasBuffer bound with the camera reset to its full size, so the caller must end
	 * the buffer; the buffer must already exist.
	 */
	public final static void restoreCamera() {
		gameCanvasBuffer.begin();
		Render.camera.setToOrtho(true, gameCanvasBuffer.getWidth(),  gameCanvasBuffer.getHeight());
		Render.camera.update();
	}
	
	/**
	 * renderPostLights, renderStatusbar, GameLoop and LogicLoop are empty here; render() calls
	 * them at fixed points in the frame.
	 */
	public void renderPostLights() {
		
	}
	
	public void GameLoop() {
		
	}
	
	public void LogicLoop() {
		
	}
	
	/**
	 * Applies a windowed or fullscreen mode. It does nothing if the window already matches, and
	 * for fullscreen it searches the display modes for one at least as large and as wide as the
	 * desktop mode.
	 */
	public static void setDisplayMode( int mode_w, int mode_h, boolean mode_fullscreen) {
		if(argument_forceWindowed) {
			mode_fullscreen = false;
		}
		// The comparison uses the request as adjusted by argument_forceWindowed, so a
		// forced-windowed fullscreen request for the current window size returns early.
		if( (Gdx.app.getGraphics().getWidth() == mode_w) && (Gdx.app.getGraphics().getHeight() == mode_h) && (Gdx.app.getGraphics().isFullscreen() == mode_fullscreen)) {
            return;
        }
		if(mode_fullscreen) {
        	mode_w = Gdx.app.getGraphics().getDisplayMode().width;
    		mode_h = Gdx.app.getGraphics().getDisplayMode().height;
        }
		
		float reqAspect = mode_w / (float)mode_h;
		modes = Gdx.app.getGraphics().getDisplayModes();
		
		if(mode_fullscreen) {
			Graphics.DisplayMode maxDisplayMode = null;
			int maxDisplayModeRefreshRate = 0;
			Graphics.DisplayMode fallDisplayMode = null;

			for(int i=0;i<modes.length;i++) {
				Graphics.DisplayMode mode = modes[i];
	            float aspect = mode.width / (float)mode.height;
	            
	            // Modes that are too small or too narrow but match the current bit depth and
	            // refresh rate are kept as a fallback; the last such mode in the list wins.
	            if( (mode.width < mode_w || mode.height < mode_h || aspect < reqAspect) 
                        && mode.bitsPerPixel==Gdx.app.getGraphics().getDisplayMode().bitsPerPixel && mode.refreshRate == Gdx.app.getGraphics().getDisplayMode().refreshRate) {
	            	fallDisplayMode = mode;
					fallbackModeID=i;
                    continue;
                }
	            
                if (aspect < reqAspect || mode.width < mode_w || mode.height < mode_h) {
                    continue;
                }else{
                	//prefer the highest refresh rate, not below the current bpp
                	if(  (mode.refreshRate >= maxDisplayModeRefreshRate)  && (mode.bitsPerPixel >= Gdx.app.getGraphics().getDisplayMode().bitsPerPixel)   ) {
                            currentModeID=i;
                            maxDisplayModeRefreshRate = mode.refreshRate;
                            maxDisplayMode = mode;
                        }
                }
            }
			if(maxDisplayMode!=null) {
				Gdx.app.getGraphics().setFullscreenMode(maxDisplayMode);
			}else {
				if(fallDisplayMode!=null) {
					Gdx.app.getGraphics().setFullscreenMode(fallDisplayMode);
					currentModeID = fallbackModeID;
				}
			}
		}else {
			Gdx.app.getGraphics().setWindowedMode(mode_w, mode_h);
		}

		isFullScreen=mode_fullscreen;
		if(isFullScreen) {
			Gdx.input.setCursorCatched(true);
		}else {
			Gdx.input.setCursorCatched(true);
		}
		
		// cause re-aquire of controllers
		GameInput.controllersFound=0; 
    }

	
	/**
	 * Returns the row whose id matches resID, e.g. id 1 gives row 1 (1080x720); an unknown id
	 * falls back to the last row, 1920x1200.
	 */
	public final static int fetchWindowMode (int resID) {
		//quicklookup finds if we have a valid windowedMode for it
		for(int i=0;i<windowedModes.length;i++) {
			if(windowedModes[i][0]==resID)return i;
		}
		
		return windowedModes.length-1;
	}
	
	/**
	 * Fade-in starts with a nearly closed circle at (x, y) in world coordinates; updateFade then
	 * opens it toward 10.
	 */
	public final static void setFadeIN(int x, int y) {
		fadeSize=0.05f;
		fadeCenterX = x;
		fadeCenterY = y;
		fadeIn=true;
	}
	
	/**
	 * Fade-out starts fully open at 10, a size the mask skips, and closes toward 0.
	 */
	public final static void setFadeOUT(int x, int y) {
		fadeSize=10f;
		fadeCenterX = x;
		fadeCenterY = y;
		fadeIn=false;
	}
	
	/**
	 * Called once per render(). Steps are small while the circle is small: 0.02 below 0.5, 0.05
	 * below 1, then 0.1, so a fade-in from 0.05 takes roughly 23+10+90 frames. Float steps can
	 * overshoot slightly past 10 or below 0, after which the size stops changing.
	 */
	public final static void updateFade() {
		if(fadeIn) {
			if(fadeSize<10) {
				if(fadeSize<0.5f){
					fadeSize+=(0.02f);
				}else if(fadeSize<1f){
					fadeSize+=(0.05f);
				}else {
					fadeSize+=(0.1f);
				}
			}
			
		}else {
			if(fadeSize>0) {
				if(fadeSize<0.5f){
					fadeSize-=(0.02f);
				}else if(fadeSize<1f){
					fadeSize-=(0.05f);
				}else {
					fadeSize-=(0.1f);
				}
			}
		}
	}
	
	/**
	 * Smallest power of two not below k, e.g. 270 gives 512 and 640 gives 1024; any k of 1 or less
	 * gives 1.
	 */
	public static int PowerOf2(int k) {
		  int n = 1;
		  while (n < k) {
		    n *= 2;
		  }
		  return n;
	}
	
	/**
	 * Min is tested first, so if Min exceeds Max, any value below Min returns Min.
	 */
	public static float clamp(float Value, float Min, float Max) {
		if (Value<Min) return Min;
		if (Value>Max) return Max;

		return Value;
	}

	@Override
	public void resume() {
	}
}
