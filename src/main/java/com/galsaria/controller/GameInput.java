/*
 * Collects keyboard, mouse, touch and gamepad input for a libGDX game into static fields that game
 * code then polls. initGameInput must run first: it picks the starting device from the platform
 * type, allocates the 24-slot binding tables, binds the default keys and creates the two Gamepad
 * slots. initControllers then picks a button mapping for each connected controller from the
 * platform and controller name, stores it in a slot and attaches a listener that routes events to
 * that slot by the controller's hashCode. The InputProcessor in myProcessor writes key, mouse and
 * touch state, and the any*Pressed methods read all sources with optional press locks so a held
 * input can report just once.
 */
package com.galsaria.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.galsaria.snakecore.Globals;
import com.galsaria.utils.ArcadeCanvas;
import com.galsaria.utils.Render;

import java.util.Locale;

public class GameInput {
	/**
	 * Each OS flag is computed once at class load from the lowercased os.name property; IS_MAC and
	 * IS_LINUX choose between controller mapping variants in initControllers.
	 */
	public static final boolean IS_MAC = System.getProperty("os.name").toLowerCase().contains("mac");
	public static final boolean IS_WINDOWS = System.getProperty("os.name").toLowerCase().contains("windows");
	public static final boolean IS_LINUX = System.getProperty("os.name").toLowerCase().contains("linux");

	// general turn off force controllers
	public static boolean ARGUMENT_NOCONTROLLERS=false;
	public static boolean IS_NOTCH=false;
	public static boolean IS_NOTCH_LEFT=false;
	public static boolean IS_NOTCH_RIGHT=false;
	public static boolean IS_TABLET=false;
	/**
	 * Set by initGameInput; when true, initControllers gives every named controller the Android
	 * mapping and axisMoved turns unbound axis codes into d-pad presses.
	 */
	public static boolean IS_ANDROID=false;
	public static boolean IS_IOS=false;
	/**
	 * Set for any application type other than Android and iOS; the pointer handlers branch on it,
	 * treating desktop pointer events as mouse buttons and all others as finger touches.
	 */
	public static boolean isDesktop=false;
	/**
	 * When true, touchDown and touchDragged remap coordinates by the reported screen rotation
	 * before storing them.
	 */
	public static boolean IS_IOSPRE8=false;
	public static boolean catchCursor=false;
	/**
	 * When true, a named controller that matches none of the known name patterns still gets the
	 * XBox mapping; when false it gets no slot.
	 */
	public static boolean controllersAllowUnknown=true;
	/**
	 * While true, the name test in initControllers fails for every controller, so none receives a
	 * mapping or a listener.
	 */
	public static boolean skipFirst=false;
	
	// device states
	public static boolean isTouchscreen=false;
	/**
	 * The four device flags are set through isKeyboard, isGamepad, isTouchscreen and isMouse,
	 * which event handlers call so the flags follow the device used last.
	 */
	public static boolean isKeyboard=false;
	public static boolean isGamepad=false;
	public static boolean isMouse=false;
	/**
	 * Guards the one-time swap in findHashpad that moves the first active mapped pad into slot 0.
	 */
	private static boolean firstDeviceSet=false;
	
	// threshold offset of axes center values, default: +/-40 (on a -128 to +127 range)
	public static int deadzone1=40;
	public static int deadzone2=40;
	/**
	 * Counts pads accepted in the last initControllers pass; it is also the next free slot index
	 * and stops growing at 2.
	 */
	public static int controllersFound=0;
	
	// last received events
	public static int lastGamePadID=0;
	/**
	 * lastGamepadButton and lastKeyCode are recorded before the blockControls check, so they
	 * update even while blocked; resetKeypressed sets both to -1.
	 */
	public static int lastGamepadButton,lastKeyCode,lastAxis;
	public static float lastAxisValue;
	public static Character keyTyped=null;
	/**
	 * When lastGamepadButtonLocked is set and that same button is released, buttonUp swallows the
	 * release and clears both fields instead of updating the pad's slots.
	 */
	public static boolean lastGamepadButtonLocked=false, lastKeyLocked=false;
	
	// set a listener for option-screen control changes
	public static GameInputGamepadListener myGamepadListener=null;
	
	// keyboard settings
	public static String keyboardConfigNames[];
	/**
	 * The keyboard arrays are parallel and indexed by the slot number bindKey returns;
	 * keyboardPressed follows key down and up, and keyboardLocked marks a press already consumed
	 * by a poll.
	 */
	public static int keyboardConfig[];
	public static boolean keyboardPressed[];
	public static boolean keyboardLocked[];
	public static int keyboardConfigDefaults[];
	/**
	 * The kb* fields hold slot numbers, not key codes; initGameInput binds Left, Right, Up, Down,
	 * Select, Back and Options into slots 0 to 6 in that order.
	 */
	public static int boundKeys=0,kbLeft,kbRight,kbUp,kbDown,kbAction,kbCancel,kbSwap, kbUse;
	public static int kbGUIOptions, kbHide, kbPause;
	/**
	 * The platform back key is tracked apart from the bound keys: keyDown sets backPressed and
	 * keyUp clears both flags.
	 */
	public static boolean backPressed=false,backLocked=false;
	public static boolean keyTypedNew=false;

	// gamepadconfigurations
	public static boolean blockControls=false;
	/**
	 * Rows are pad slots and columns are the slot numbers from bindGamepadButton; each cell holds
	 * the controller's button code for that action.
	 */
	public static int gamepadConfig[][];
	public static String[][] gamepadConfigNames;
	public static int gamepadConfigDefaults[][];
	public static int boundButtons=0;
	/**
	 * Like the kb* fields these are column indexes into gamepadConfig and Gamepad.buttonPressed,
	 * assigned by getMapping; all pads share them, which works because getMapping binds in the
	 * same order for every pad.
	 */
	public static int gpButtonB,gpDown,gpRight,gpLeft,gpUp,gpButtonA, gpButtonX,gpOption,gpButtonY,gpStart, gpButtonBGame;
	public static String[][] gamepadAxisConfigNames;
	/**
	 * Per pad, the controller axis code for each axis slot; axisMoved scans a row to find which
	 * slot an incoming axis code feeds.
	 */
	public static int gamepadAxisConfig[][];
	public static int gamepadAxisConfigDefaults[][];
	public static int boundAxis=0;
	/**
	 * Axis slot indexes from getMapping: left stick X and Y are slots 0 and 1, right stick X and Y
	 * are 2 and 3.
	 */
	public static int gpAxisX1,gpAxisY1,gpAxisX2,gpAxisY2;

	// mouse collectors
	public static boolean mbLeft,mbMid,mbRight,mbLeftLocked,mbMidLocked,mbRightLocked;
	/**
	 * Set to 999 by mouse movement and desktop button release; convertMouseToScreenCoords computes
	 * a cursor position only while it is above zero and otherwise reports -1.
	 */
	public static int hideMouse=0;
	public static boolean scrollWheelUp=false, scrollWheelDown=false;
	/**
	 * cursorXOrig/YOrig keep the last accepted window-pixel mouse position; cursorX/Y are that
	 * point scaled to render coordinates.
	 */
	public static float cursorXOrig=-1f,cursorYOrig=-1f, cursorX=-1f,cursorY=-1f; 
	
	// touchscreen collectors
	public static boolean touchReleased=true;
	/**
	 * touchX and touchY are the last touch in render coordinates, filled by
	 * convertTouchToScreenCoords and set to -1 on any touch release; positive values count as a
	 * tap in anyButtonX.
	 */
	public static float touchX=-1f,touchY=-1f;
	/**
	 * Per-pointer positions for up to 24 pointers: screenTouch* holds window pixels, or -1 after
	 * release, and mTouch* the render-scaled copies; events with a pointer index of 24 or more are
	 * not stored.
	 */
	public static int mTouchX[]=new int[24], mTouchY[]=new int[24];
	public static int screenTouchX[]= new int[24],screenTouchY[]= new int[24]; 
	/**
	 * Pointer index of the most recent down or drag; convertTouchToScreenCoords reads it to pick
	 * which pointer becomes touchX/touchY.
	 */
	public static int lastTouchPointer=0;

	// touchscreen joystick
	public static int joystick1TouchID, joystick1CenterX, joystick1CenterY, joystick1X, joystick1Y;
	
	/**
	 * Two pad slots created by initGameInput; each holds a mapping, the owning controller's
	 * hashCode and the pressed, locked and axis state the listeners write.
	 */
	public static Gamepad gamepads[]; 

	// resets all input choices.
	public static final void initGameInput() {
	    // standard behaviour is to collect device type
	    isTouchscreen=false;
	    isKeyboard=false;
	    isGamepad=false;
	    isMouse=false;
	    
	    
	    // The starting device follows the application type: touch on Android and iOS, keyboard
	    // elsewhere.
	    switch ( Gdx.app.getType() ) {
		    case Android:
		    	IS_ANDROID=true;
		    	isTouchscreen();
		        // is Android
		    	
		        break;
		    case iOS:
		    	IS_IOS=true;
		    	isTouchscreen();
		        // is iOS
		        break;
		    default:
		    	isDesktop=true;
		    	isKeyboard();
		        // no mobile OS
		        break;
		}
	    
	// standard keyboard behaviour
	    keyboardConfigNames= new String[24];
		// Every keyboard table has 24 slots and boundKeys must be 0 before binding, so the seven
		// keys below take slots 0 to 6.
		keyboardConfig=new int[24];
		keyboardConfigDefaults=new int[24];
		keyboardPressed=new boolean[24];
		keyboardLocked=new boolean[24];
		boundKeys=0;
	    
		// The second argument is stored as the default next to the active key; here both are the
		// same.
		kbLeft = bindKey("Left",Keys.LEFT,Keys.LEFT);
		kbRight = bindKey("Right",Keys.RIGHT,Keys.RIGHT);
		kbUp = bindKey("Up",Keys.UP,Keys.UP);
		kbDown = bindKey("Down",Keys.DOWN,Keys.DOWN);
		
		kbAction = bindKey("Select",Keys.X,Keys.X);
		kbCancel = bindKey("Back",Keys.ESCAPE,Keys.ESCAPE);
		kbGUIOptions = bindKey("Options",Keys.O,Keys.O);

		// The poll methods loop over both slots whether or not initControllers fills them with a
		// controller.
		gamepads=new Gamepad[2];
		gamepads[0]=new Gamepad();
		gamepads[1]=new Gamepad();
		
		// Button and axis tables get four pad rows, while findHashpad, limited by the two-entry
		// gamepads array, returns only 0, 1 or -1.
		gamepadConfigNames= new String[4][24];
		gamepadConfig= new int[4][24];
		gamepadConfigDefaults=new int[4][24];
		boundButtons=0;

		
		gamepadAxisConfigNames=new String[4][6];
		gamepadAxisConfig=new int[4][6];
		gamepadAxisConfigDefaults=new int[4][6];
		boundAxis=0;

		lastTouchPointer=0;

		Globals.debug("GameInput initialised");
	}
	
	/**
	 * Returns the slot for name: a slot whose name equals it is overwritten in place and keeps its
	 * index, otherwise the next free slot is taken. Example: with Left to Options bound, binding
	 * "Left" to another key returns 0 and updates slot 0, while a new name gets slot 7.
	 */
	public static final int bindKey(String name, int keytrigger, int default_keyTrigger) {
		for(int t=0;t<boundKeys;t++) {
			if (keyboardConfigNames[t].equals(name)) {
				// re-bound
				keyboardConfigNames[t]=name;
				keyboardConfig[t]=keytrigger;
				keyboardConfigDefaults[t]=default_keyTrigger;
				
				return t;
			}
		}
		// new key
		keyboardConfigNames[boundKeys]=name;
		keyboardConfig[boundKeys]=keytrigger;
		keyboardConfigDefaults[boundKeys]=default_keyTrigger;
		boundKeys++;
		
		return boundKeys-1;
	}

	
	/**
	 * Adds an axis slot for padID at boundAxis and returns its index; boundAxis is one counter
	 * shared by all pads, which is why getMapping resets it to 0 before binding a pad.
	 */
	public final static int bindGamepadAxis(int padID, String name, int keytrigger, int default_keyTrigger) {
		for(int t=0;t<boundAxis;t++) {
			if (gamepadAxisConfig[padID].equals(name)) {
				// re-bound
				gamepadAxisConfigNames[padID][t]=name;
				gamepadAxisConfig[padID][t]=keytrigger;
				gamepadAxisConfigDefaults[padID][t]=default_keyTrigger;
				
				return t;
			}
		}
		// new key
		gamepadAxisConfigNames[padID][boundAxis]=name;
		gamepadAxisConfig[padID][boundAxis]=keytrigger;
		gamepadAxisConfigDefaults[padID][boundAxis]=default_keyTrigger;
		boundAxis++;
		
		return boundAxis-1;
	}

	// binds the event with lowercase. assumes the buttonIndex is the default index.
	public final static int bindGamepadButton(int padID, String name, int buttonindex) {
		// change all gamepad names to lowercase
		name=name.toLowerCase(Locale.ENGLISH);
		for(int t=0;t<boundButtons;t++) {
			if (gamepadConfigNames[padID].equals(name)) {
				// re-bound
				gamepadConfigNames[padID][t]=name;
				gamepadConfigDefaults[padID][t]=buttonindex;

				return t;
			}
		}
		// new key
		gamepadConfigNames[padID][boundButtons]=name;
		// The code goes into both the live table and the defaults, so a new binding starts equal
		// to its default; boundButtons is shared by all pads like boundAxis.
		gamepadConfig[padID][boundButtons]=buttonindex;
		gamepadConfigDefaults[padID][boundButtons]=buttonindex;

		boundButtons++;
		
		return boundButtons-1;
	}
	
	/**
	 * Each of these four methods sets its own device flag and clears the other three, so after any
	 * of them exactly one flag is set.
	 */
	public static final void isKeyboard() {
		isTouchscreen=false;
		isGamepad=false;
		isKeyboard=true;
		isMouse=false;
	}


	public static final void isGamepad() {
		isTouchscreen=false;
		isGamepad=true;
		isKeyboard=false;
		isMouse=false;
	}

	
	public static final void isTouchscreen() {
		isTouchscreen=true;
		isGamepad=false;
		isKeyboard=false;
		isMouse=false;
	}
	
	public static final void isMouse() {
		isTouchscreen=false;
		isGamepad=false;
		isKeyboard=false;
		isMouse=true;
	}
	
	/**
	 * Rebuilds the pad slots from the controllers libGDX reports and attaches a listener to each
	 * one accepted; requires initGameInput first for the gamepads array. It returns before
	 * changing any slot when controllers are disabled, none are connected or the backend throws.
	 */
	public static final void initControllers() {
		ControllerMapping mappingtouse = null;

		if (ARGUMENT_NOCONTROLLERS) return;
		// getControllers() can throw when the native backend fails
		try {
			if (Controllers.getControllers().size==0) return;
		} catch (GdxRuntimeException e) {
			return;
		}
		controllersFound=0;
		// Clearing the hashcodes first means findHashpad cannot match a controller from an earlier
		// pass unless it is accepted again.
		gamepads[0].hashcode=-1;
		gamepads[1].hashcode=-1;
		lastAxisValue=-999f;
		lastAxisValue=0f;
			try {
				for(com.badlogic.gdx.controllers.Controller controller: Controllers.getControllers()) {
					Globals.debug(".....getControllers()");
					
					// a controller that no test below picks gets no mapping
					mappingtouse=null;
					// Mapping order: on Android every named controller gets the Android mapping;
					// otherwise names with xbox, x-box or gamepad f get an XBox variant per OS,
					// with Linux wireless receivers separate, then playstation, the exact text
					// Wireless Controller, and Pro Ex are checked; names with flight stay unmapped
					// and anything else falls back to XBox if allowed. Only the lowercased tests
					// ignore case.
					if (controller!=null && controller.getName()!=null && !controller.getName().isEmpty() && !skipFirst) {
		                if (IS_ANDROID) {
		                	mappingtouse = new GSGamePadAndroid(); 	            
		                } else if (controller.getName().toLowerCase().contains("xbox") || controller.getName().toLowerCase().contains("x-box") ||  controller.getName().toLowerCase().contains("gamepad f")) {
		                	if (IS_MAC) {
		                		mappingtouse=new XBoxOSX();
		                	} else if (IS_LINUX) {
		                        if (controller.getName().toLowerCase().contains("wireless receiver")) {
		                           // xbox wireless receiver 
			                		mappingtouse=new XBoxLinuxAlt();	                        	
		                        } else {
			                		mappingtouse=new XBoxLinux();
		                        }
		                	} else {
		                		mappingtouse=new XBox();
		                	}
		                } else if (controller.getName().toLowerCase().contains("playstation")) {
		        			// Playstation 3
		            		mappingtouse=new PS3();
		                	
		                } else if (controller.getName().contains("Wireless Controller")) {
	        				// sony ps4 controller
	        				if (IS_MAC) {
		            			mappingtouse=new PS4OSX();    
	        				} else {
		            			mappingtouse=new PS4();                  	
		                	}
		                } else if (controller.getName().contains("Pro Ex")) {
		            		mappingtouse=new ProExPowerA();
		                } else if (controller.getName().toLowerCase().contains("flight")) {
		                	// flight sticks get no mapping
	                	} else {
		                	// unknown controller
	                		Globals.debug(".....unknown controller:"+controller.getName());
	            			Gdx.app.log("opdebug", "Unknown controller: "+controller.getName() +" hash:"+controller.hashCode());
		                	if (controllersAllowUnknown) {
		    	                mappingtouse=new XBox(); // seems to support a working default behaviour.
		    	                Globals.debug(".....unknown controller allowed");
		                	}
		                }	                	                        
					}
				           
			// now we have a controller in our hands... 
					if (mappingtouse!=null && controllersFound<2) {
		        		// controller mapping passed. reset everything that relates (as we can switch controller types)
		        		gamepads[controllersFound].hashcode=controller.hashCode();
		        		
						// Only the first two accepted controllers get a slot. The stored hashCode
						// is the key every listener event is matched by.
						gamepads[controllersFound].mapping=mappingtouse;
						gamepads[controllersFound].name=controller.getName();
		                // Any name containing moga becomes the literal "moga", which axisMoved
		                // compares against to skip the Android axis-to-d-pad translation.
		                if (controller.getName().toLowerCase().contains("moga")) {
		                	gamepads[controllersFound].name="moga";
		                }
		        		Globals.debug(".....controller set:"+controller.getName()+" controllerID:"+controllersFound);

		                // Called with suppression off, so a registered GameInputGamepadListener
		                // hears about each new mapping.
		                getMapping(controllersFound,false);
		                
						controllersFound++;			                
						// bind a listener to the gamepad
						
						controller.addListener(new ControllerListener() {
		
							// For each of the four directions, a hat value equal to the mapped
							// direction presses that button, and any other value releases and
							// unlocks it if it was pressed; a value equal to none of them, such as
							// centred, releases all four.
							@Override
							public boolean povMoved(Controller controller, int povIndex, PovDirection value) {
								// handle pov movements here...
								if (controller==null) return false;

								if (blockControls) return false;

								// A result of -1 means this controller has no slot from the last
								// initControllers pass, so the event is ignored.
								int temp=findHashpad(controller.hashCode());
								if (temp<0) return false;
								
								lastGamePadID=temp;
								isGamepad();

								if (value==gamepads[temp].mapping.DPAD_UP) {
									gamepads[temp].buttonPressed[gpUp]=true;
								} else {
									if (gamepads[temp].buttonPressed[gpUp]) {
										// recent fire above
										gamepads[temp].buttonPressed[gpUp]=false;
										gamepads[temp].buttonLocked[gpUp]=false;
									}
								}
								if (value==gamepads[temp].mapping.DPAD_DOWN) {
									gamepads[temp].buttonPressed[gpDown]=true;
								} else {
									if (gamepads[temp].buttonPressed[gpDown]) {
										// recent fire above
										gamepads[temp].buttonPressed[gpDown]=false;
										gamepads[temp].buttonLocked[gpDown]=false;
									}
								}
								if (value==gamepads[temp].mapping.DPAD_LEFT) {
									gamepads[temp].buttonPressed[gpLeft]=true;
								} else {
									if (gamepads[temp].buttonPressed[gpLeft]) {
										// recent fire above
										gamepads[temp].buttonPressed[gpLeft]=false;
										gamepads[temp].buttonLocked[gpLeft]=false;
									}
								}
								if (value==gamepads[temp].mapping.DPAD_RIGHT) {
									gamepads[temp].buttonPressed[gpRight]=true;
								} else {
									if (gamepads[temp].buttonPressed[gpRight]) {
										// recent fire above
										gamepads[temp].buttonPressed[gpRight]=false;
										gamepads[temp].buttonLocked[gpRight]=false;
									}
								}
							
								return false;
							}
		
	
                            @Override
                            public boolean buttonUp(Controller controller, int buttonCode) {
                                    // Checked before the null and blockControls tests: a release
                                    // of the button recorded as locked is swallowed once and
                                    // clears that record, leaving the pad's slots unchanged.
                                    if (buttonCode==lastGamepadButton && lastGamepadButtonLocked) {
                                            lastGamepadButton=-1;
                                            lastGamepadButtonLocked=false;
                                            return false;
                                    }

                                    if (controller==null) return false;

                                    if (blockControls) return false;
                                    boolean handled=false;
                                    int temp=findHashpad(controller.hashCode());
                                    if (temp<0) return false;

                                    lastGamePadID=temp;
                                    isGamepad();
                                    // Every slot whose code equals buttonCode is released and
                                    // unlocked, so actions sharing a code change together; returns
                                    // true if any slot matched.
                                    for(int t=0; t<=boundButtons;t++) {
                                            if (buttonCode==gamepadConfig[temp][t]) {
                                                    gamepads[temp].buttonPressed[t]=false;
                                                    gamepads[temp].buttonLocked[t]=false;
                                                    handled=true;
                                            }
                                    }
                                    return handled;
                            }
		
                            @Override
                            public boolean buttonDown(Controller controller, int buttonCode) {
                                    // Recorded first, so lastGamepadButton updates even when the
                                    // controller is null, blocked or has no slot.
                                    lastGamepadButton = buttonCode;

                                    if (controller==null) return false;

                                    if (blockControls) return false;
                                    boolean handled=false;
                                    int temp=findHashpad(controller.hashCode());
                                    if (temp<0) return false;

                                    lastGamePadID=temp;
                                    isGamepad();
                                    // Sets pressed but leaves the lock alone; a lock set by a poll
                                    // survives until buttonUp clears it, which limits a held
                                    // button to one report.
                                    for(int t=0; t<=boundButtons;t++) {
                                            if (buttonCode==gamepadConfig[temp][t]) {
                                                    gamepads[temp].buttonPressed[t]=true;
                                                    handled=true;
                                            }
                                    }
                                    return handled;
                            }

	                        // not used
	                        @Override
	                        public boolean xSliderMoved(Controller controller, int sliderCode, boolean value) {
	                            return false;
	                        }

	                        // not used
	                        @Override
	                        public boolean ySliderMoved(Controller controller, int sliderCode, boolean value) {
	                            return false;
	                        }
		                	
	                        // not used
	                        @Override
	                        public boolean accelerometerMoved(Controller controller, int accelerometerCode,	Vector3 value) {
	                            return false;
	                        }
						                        

						         
							// axis of gamepad
							@Override
							public boolean axisMoved(Controller controller, int axisCode, float value) {
	                            // Unlike the button handlers this one does not check
	                            // blockControls, so axis state keeps updating while controls are
	                            // blocked.
	                            if (controller==null) return false;
	                            // Scales the -1..1 value to the 128 range the deadzones use; 0.5
	                            // gives 64 and -1 gives -128.
	                            int wasValue=(int) (value*128); // original value (raw)
	                            int temp=findHashpad(controller.hashCode());
	                            if (temp<0) return false;
	                            
	                            lastGamePadID=temp;

							// With deadzone1 at 40, scaled magnitudes under 40 become 0: 0.25
							// scales to 32 and is zeroed, 0.5 scales to 64 and is kept, while
							// lastAxisValue still gets the raw 32.
							if (value*128>-deadzone1 && value*128<deadzone1) {
								// reset to 0 when within the deadzone
								value=0;
							}
								lastAxis=axisCode;
								lastAxisValue=wasValue;
								
								isGamepad();

								// The first slot bound to axisCode stores the deadzoned and raw
								// values and returns true; re-entering the deadzone clears
								// axisLocked, which releases a stick direction consumed by
								// anyLeftPressed and its siblings.
								for(int t=0; t<=boundAxis;t++) {
									if (axisCode==gamepadAxisConfig[temp][t]) {
										gamepads[temp].axis[t]=(int) ((value*128));
										gamepads[temp].axisRaw[t]=wasValue;
									
										if (value*128>-deadzone1 && value*128<deadzone1) {
											gamepads[temp].axisLocked[t]=false;
										}
										return true;
									}
								}
								
								// if we expected a button, support axis movement for buttons..
	                            
	                            
								if (IS_ANDROID && gamepads[temp].name!="moga") {
	                                if (axisCode==8 || axisCode==4) {
	                                    // horizontal movement along the xpad

	                                    if (value>0) {
	                                        gamepads[temp].buttonPressed[gpRight]=true;
	                                    } else {
	                                        gamepads[temp].buttonPressed[gpRight]=false;
	                                        gamepads[temp].buttonLocked[gpRight]=false;
	                                    }
	                                    if (value<0) {
	                                        gamepads[temp].buttonPressed[gpLeft]=true;
	                                    } else {
	                                        gamepads[temp].buttonPressed[gpLeft]=false;
	                                        gamepads[temp].buttonLocked[gpLeft]=false;
	                                    }
	                                    
	                                }
	                                if (axisCode==9 || axisCode==5) {
	                                    // vertical movement along the xpad

	                                    if (value>0) {
	                                        gamepads[temp].buttonPressed[gpDown]=true;
	                                    } else {
	                                        gamepads[temp].buttonPressed[gpDown]=false;
	                                        gamepads[temp].buttonLocked[gpDown]=false;
	                                    }
	                                    if (value<0) {
	                                        gamepads[temp].buttonPressed[gpUp]=true;
	                                    } else {
	                                        gamepads[temp].buttonPressed[gpUp]=false;
	                                        gamepads[temp].buttonLocked[gpUp]=false;
	                                    }
	                                    
	                                }
	                                
								}
								
								return false;
							}
		
		
							// Connect and disconnect events are ignored, so slots change only when
							// initControllers runs again.
							@Override
							public void connected(Controller controller) {
							}
		
							@Override
							public void disconnected(Controller controller) {
							}
						});
					}
		        }

	
			} catch (Exception e) {
			    // An exception ends the scan; slots filled before it keep their controllers and
			    // the rest keep the -1 hashcode set above.
			    Globals.debug("Controllers:can't process controllers");
			    Globals.debug(e.getMessage());
			}
	}
	/**
	 * Takes a window-pixel position, manages cursor capture, and stores it only inside the window
	 * minus a one-pixel border. Windowed, a captured cursor is released once it leaves
	 * 0..Render.width by 0..Render.height; full screen, it stays captured and coordinates below 1
	 * are raised to 1.
	 */
	private static final void processMouse(int mx, int my) {
        if (Gdx.input.isCursorCatched()) {
            if (!ArcadeCanvas.isFullScreen) {
                if (mx < 0 || my < 0 || mx > Render.width || my > Render.height) Gdx.input.setCursorCatched(false);
                    else {
                    Gdx.input.setCursorCatched(true);
                }
            } else {
                Gdx.input.setCursorCatched(true);
                if (mx < 1) mx = 1;
                if (my < 1) my = 1;
            }
        }
	    // Points on the outer pixel ring are dropped and the previous cursor kept; with
	    // fullScreenWidth 1280, x must be 1 to 1278.
	    if (mx < 1) return;
	    if (my < 1) return;
	    if (mx > Render.fullScreenWidth-2) return;
	    if (my > Render.fullScreenHeight-2) return;
		cursorXOrig = mx;
		cursorYOrig = my;
		convertMouseToScreenCoords();
        // The -4 shift in convertMouseToScreenCoords can push points near the left or top edge
        // below 1; mouse x 1 scales to about 0, becomes -4, and is clamped to 1.
        if (cursorX<1) cursorX=1;
        if (cursorY<1) cursorY=1;
	}

	// mouse position is always in screen out
	public static final void convertMouseToScreenCoords() {
	    // Scales window pixels by Render.width/fullScreenWidth, then shifts 4 left and up.
	    // Example: render width 320, window width 1280, mouse x 640 gives 3.2 times 50, so 160,
	    // minus 4 is 156.
	    if (hideMouse>0) {
		    cursorX=(int) ((Render.width/100f)*((100f/Render.fullScreenWidth)*(cursorXOrig)))-4;
		    cursorY=(int) ((Render.height/100f)*((100f/Render.fullScreenHeight)*(cursorYOrig)))-4;
	    } else {
	    	cursorX=-1f;
	    	cursorY=-1f;
	    }
	}

	/**
	 * Same scaling as the mouse without the shift, applied to the last pointer for touchX/touchY
	 * and to all 24 pointers for mTouch*. The myProcessor handlers store only window pixels, so
	 * these fields change only when this is called.
	 */
	public static final void convertTouchToScreenCoords() {
	    touchX=(   (Render.width/100f)*((100f/Render.fullScreenWidth)*(screenTouchX[lastTouchPointer])));
	    touchY=(   (Render.height/100f)*((100f/Render.fullScreenHeight)*(screenTouchY[lastTouchPointer])));
	    // now use these touch positions and map them to rendertouches
	    for(int t=0;t<screenTouchX.length;t++) {
	    	mTouchX[t]= (int) (   (Render.width/100f)*((100f/Render.fullScreenWidth)*(screenTouchX[t])));
	    	mTouchY[t]= (int) (   (Render.height/100f)*((100f/Render.fullScreenHeight)*(screenTouchY[t])));
	    }
	}
	
	// linear search for the first gamepad mapped with a specific hashcode independing from controller indexes of libgdx
	private static final int findHashpad(int hashcode) {
		// Returns the slot of the first pad with a mapping and this hashCode, or -1. On the very
		// first match a pad found in slot 1 is swapped into slot 0, so whichever controller is
		// used first becomes pad 0; later calls return the slot as found.
		for(int t=0;t<gamepads.length;t++) {
			// find FIRST INSTANCE where hashcode is found
			if (gamepads[t]!=null && gamepads[t].mapping!=null && gamepads[t].hashcode==hashcode) {
				if (firstDeviceSet==false) {
					// if we found a non zero system for the FIRST binding, then switch it (only once)
					if (t!=0) {
						Gamepad dummy=gamepads[0];
						gamepads[0]=gamepads[t];
						gamepads[t]=dummy;
						// each pad's button and axis codes move with it
						int[] config=gamepadConfig[0];
						gamepadConfig[0]=gamepadConfig[t];
						gamepadConfig[t]=config;
						config=gamepadAxisConfig[0];
						gamepadAxisConfig[0]=gamepadAxisConfig[t];
						gamepadAxisConfig[t]=config;
					}
					firstDeviceSet=true;
					return 0;
				}
				return t;
			}
		}
		return -1;
	}
	
	/**
	 * Polls the keyboard, then each pad's d-pad button and left stick X, returning true on the
	 * first active source. checklocks makes a locked source count as not pressed and setlock locks
	 * the one that answered, so with both true a held input reports once. The stick counts below
	 * -80: -0.7 stores -89 and counts, -0.5 stores -64 and does not.
	 */
	public static final boolean anyLeftPressed(boolean checklocks, boolean setlock) {
		// keyboard first
		if (keyboardPressed[kbLeft] && (!keyboardLocked[kbLeft] || !checklocks)) {
			// keyboardLocked is cleared only by keyUp or resetKeypressed.
			if (setlock) if (keyboardPressed[kbLeft]==true) keyboardLocked[kbLeft]=true;
			return true;
		}
     	// check each gamepad
     	for(int t=0;t<gamepads.length;t++) {
         	if (gamepads[t].buttonPressed[gpLeft] && (!gamepads[t].buttonLocked[gpLeft] || !checklocks)) {
    			if (setlock) gamepads[t].buttonLocked[gpLeft]=true;
         		return true;
         	}
         	
         	// The stick lock clears when the axis re-enters the deadzone in axisMoved, not when it
         	// merely rises back above -80.
         	if (gamepads[t].axis[gpAxisX1]<-80  && (!gamepads[t].axisLocked[gpAxisX1] || !checklocks)) {
    			if (setlock) gamepads[t].axisLocked[gpAxisX1]=true;
         		return true;
         	}
     	}
     	
		return false;
	}
    /**
     * Same pattern with the right bindings; the stick must exceed +80, so 0.7, stored as 89,
     * counts.
     */
    public static final boolean anyRightPressed(boolean checklocks, boolean setlock) {
		// keyboard first
		if (keyboardPressed[kbRight] && (!keyboardLocked[kbRight] || !checklocks)) {
			if (setlock) if (keyboardPressed[kbRight]==true) keyboardLocked[kbRight]=true;
			return true;
		}

		// check each gamepad
     	for(int t=0;t<gamepads.length;t++) {
         	if (gamepads[t].buttonPressed[gpRight] && (!gamepads[t].buttonLocked[gpRight] || !checklocks)) {
    			if (setlock) gamepads[t].buttonLocked[gpRight]=true;
         		return true;
         	}
     	
     		if (gamepads[t].axis[gpAxisX1]>80  && (!gamepads[t].axisLocked[gpAxisX1] || !checklocks)) {
    			if (setlock) gamepads[t].axisLocked[gpAxisX1]=true;
         		return true;
     		}
     	}
		return false;
	}

	
	/**
	 * Same pattern on the up bindings, with left stick Y below -80 counting as up.
	 */
	public static final boolean anyUpPressed(boolean checklocks, boolean setlock) {
		// keyboard first
		if (keyboardPressed[kbUp] && (!keyboardLocked[kbUp] || !checklocks)) {
			if (setlock) if (keyboardPressed[kbUp]==true) keyboardLocked[kbUp]=true;
			return true;
		}

		// check each gamepad
     	for(int t=0;t<gamepads.length;t++) {
         	if (gamepads[t].buttonPressed[gpUp] && (!gamepads[t].buttonLocked[gpUp] || !checklocks)) {
    			if (setlock) gamepads[t].buttonLocked[gpUp]=true;
         		
         		return true;
         	}
         	
         	if (gamepads[t].axis[gpAxisY1]<-80 && (!gamepads[t].axisLocked[gpAxisY1] || !checklocks)) {
    			if (setlock) gamepads[t].axisLocked[gpAxisY1]=true;
         		return true;
         	}
     	}
     	
		return false;
	}
    /**
     * Same pattern on the down bindings, with left stick Y above +80 counting as down.
     */
    public static final boolean anyDownPressed(boolean checklocks, boolean setlock) {
	   		// keyboard first
		if (keyboardPressed[kbDown] && (!keyboardLocked[kbDown] || !checklocks)) {
			if (setlock) if (keyboardPressed[kbDown]==true) keyboardLocked[kbDown]=true;
			return true;
		}

       	// check each gamepad
     	for(int t=0;t<gamepads.length;t++) {
         	if (gamepads[t].buttonPressed[gpDown] && (!gamepads[t].buttonLocked[gpDown] || !checklocks)) {
    			if (setlock) gamepads[t].buttonLocked[gpDown]=true;
         		return true;
         	}

         	if (gamepads[t].axis[gpAxisY1]>80 && (!gamepads[t].axisLocked[gpAxisY1] || !checklocks)) {
    			if (setlock) gamepads[t].axisLocked[gpAxisY1]=true;
         		return true;
         	}
     	}

		return false;
	}

    /**
     * Checks touch, keyboard Select, left mouse button, then each pad's A button. A touch counts
     * while touchX and touchY are positive and touchReleased is set; setlock clears touchReleased
     * and only touchUp sets it again, so one tap confirms once.
     */
    public static final boolean anyButtonX(boolean checklocks, boolean setlock) {
		// screen touch 
	    // check first as we can control the lock in here! - faster
	    if (touchX>0 && touchY>0) {
	    	if (touchReleased || !checklocks) {
		    	if (setlock) touchReleased=false;
			    return true;
	    	}
	    }

	    
		// keyboard next
		if (keyboardPressed[kbAction] && (!keyboardLocked[kbAction] || !checklocks)) {
			if (setlock) if (keyboardPressed[kbAction]==true) keyboardLocked[kbAction]=true;
			return true;
		}
	    
		// mouse click
		if (mbLeft && (!mbLeftLocked || !checklocks)) {
			if (setlock) mbLeftLocked=true;
			return true;
		}

		
       	// check each gamepad
     	for(int t=0;t<gamepads.length;t++) {
         	if (gamepads[t].buttonPressed[gpButtonA] && (!gamepads[t].buttonLocked[gpButtonA] || !checklocks)) {
    			if (setlock) gamepads[t].buttonLocked[gpButtonA]=true;
         		return true;
         	}
     	}
     	     	
     	
		return false;
	}

	/**
	 * Checks keyboard Back, each pad's B button, then a tap within 48 units of the largest x and
	 * y. Example: with Render.width 320 and height 240, a tap counts at touchX of at least 272 and
	 * touchY of at least 192.
	 */
	public static final boolean anyBackPressed(boolean checklocks, boolean setlock) {
		// keyboard first
		if (keyboardPressed[kbCancel] && (!keyboardLocked[kbCancel] || !checklocks)) {
			if (setlock) if (keyboardPressed[kbCancel]==true) keyboardLocked[kbCancel]=true;
			return true;
		}

		// check each gamepad
     	for(int t=0;t<gamepads.length;t++) {
         	if (gamepads[t].buttonPressed[gpButtonB] && (!gamepads[t].buttonLocked[gpButtonB] || !checklocks)) {
    			if (setlock) gamepads[t].buttonLocked[gpButtonB]=true;
         		return true;
         	}
     	}

		// screen-tap
     	if (touchReleased) {
     		// if there's a touch in the lower right corner (48px)
     		if (touchX>=Render.width-48) {
     			if (touchY>=Render.height-48) {
     		    	if (setlock) touchReleased=false;
     				return true;
     			}
     		}
     	}
		return false;
	}

	// sets all buttonpresses to false (but not blocked)
	public static final void resetButtonpressed() {
		// Clears pressed and locked flags only on pad slot 0, for slots 0 through boundButtons;
		// pad 1 keeps its state.
		for(int t=0;t<=boundButtons;t++) {
			gamepads[0].buttonPressed[t]=false;
			gamepads[0].buttonLocked[t]=false;
		}
	}
	/**
	 * Clears every keyboard slot, bound or not, and sets lastKeyCode and lastGamepadButton to -1;
	 * backPressed is not cleared.
	 */
	public static final void resetKeypressed() {
		for(int t=0;t<keyboardPressed.length;t++) {
			keyboardPressed[t]=false;
			keyboardLocked[t]=false;
		}
		lastKeyCode=-1;
		lastGamepadButton=-1;
	}
	
	// applies the mapping for a gamepad
	public final static void getMapping(int padID, boolean supressListener) {
		// Resetting the shared counters makes the binds below take slots in call order, so every
		// pad gets the same layout: Action 0, Pause 1, dpad down 2, right 3, left 4, up 5, Options
		// 6, axes 0 to 3.
		boundButtons=0;
		boundAxis=0;

		gpButtonA=bindGamepadButton(padID,"Action",gamepads[padID].mapping.BUTTON_A);
		gpButtonB=bindGamepadButton(padID,"Pause", gamepads[padID].mapping.BUTTON_B);
		gpDown=bindGamepadButton(padID,"dpad-down", gamepads[padID].mapping.BUTTON_DPAD_DOWN);
		gpRight=bindGamepadButton(padID,"dpad-right", gamepads[padID].mapping.BUTTON_DPAD_RIGHT);
		gpLeft=bindGamepadButton(padID,"dpad-left", gamepads[padID].mapping.BUTTON_DPAD_LEFT);
		gpUp=bindGamepadButton(padID,"dpad-up", gamepads[padID].mapping.BUTTON_DPAD_UP);
		gpButtonY=bindGamepadButton(padID,"Options", gamepads[padID].mapping.BUTTON_Y);

		gpAxisX1=bindGamepadAxis(padID,"left stick-x", gamepads[padID].mapping.AXIS_LX, gamepads[padID].mapping.AXIS_LX);
		gpAxisY1=bindGamepadAxis(padID,"left stick-y", gamepads[padID].mapping.AXIS_LY, gamepads[padID].mapping.AXIS_LY);
		
		gpAxisX2=bindGamepadAxis(padID,"right stick-x", gamepads[padID].mapping.AXIS_RX, gamepads[padID].mapping.AXIS_RX);
		gpAxisY2=bindGamepadAxis(padID,"right stick-y", gamepads[padID].mapping.AXIS_RY, gamepads[padID].mapping.AXIS_RY);
		// The listener is told after all slots are bound; passing true for supressListener skips
		// it.
		if (myGamepadListener!=null && !supressListener) myGamepadListener.onNewGamepadMapping();
	}

	// call back with change event
	public static final void setListener(GameInputGamepadListener myGamepadListener) {
		// Only one listener is kept; a later call replaces it and null removes it.
		GameInput.myGamepadListener=myGamepadListener;
	}

    /**
     * Returns a display label for an action slot: mapname when the pad's mapping has no label
     * table, the slot number as text when the bound code is negative, otherwise the label indexed
     * by the bound button code.
     */
    public final static String getVisualMapping(int gamepadid, int index, String mapname) {
    	if(gamepads[gamepadid].mapping.visualKeyMapping==null) return mapname;
    	int bdefault=gamepadConfig[gamepadid][index];
    	if(bdefault<0) return Integer.toString(index);
    	else {
        	return gamepads[gamepadid].mapping.visualKeyMapping[bdefault];
    	}

    }
    
    /**
     * Receives events only once set as libGDX's input processor; its handlers store state for the
     * poll methods rather than acting on input.
     */
    public static InputProcessor myProcessor=new InputProcessor() {

        // On desktop a release shows the cursor and clears the button and its lock. On touch
        // devices any finger release clears the global tap state and resets lastTouchPointer to 0,
        // even while other fingers stay down.
        public boolean touchUp(int x, int y, int pointer, int button) {
        	// sets a release on touchUp so that players cannot hold a button
            if (isDesktop) {
                hideMouse=999;
                if (button==Buttons.LEFT) {
                    mbLeft=false;
                	mbLeftLocked=false;
                }

                if (button==Buttons.MIDDLE) {
                    mbMid=false;
                	mbMidLocked=false;
                }

                if (button==Buttons.RIGHT) {
                    mbRight=false;
                	mbRightLocked=false;
                }

            } else {
	        	if (pointer<24) {
	        		screenTouchX[pointer]=-1;
	        		screenTouchY[pointer]=-1;
	        	}
	            touchX=-1;
	            touchY=-1;
	        	lastTouchPointer=0;
	        	touchReleased=true;
            }
            return false;
        }

		// The swap before storing cancels out, so normally the window x and y are kept as given;
		// under IS_IOSPRE8, rotation 90 stores (y, fullScreenHeight - x), 270 stores
		// (fullScreenWidth - y, x), and other rotations keep the point.
		@Override
		public boolean touchDragged(int x, int y, int pointer) {
            if (!isDesktop) {
            	isTouchscreen();

    			int temp=0;
	        	if (pointer<24) {
                    if (IS_IOSPRE8) {
                        int rot = Gdx.input.getRotation();
                        if (rot == 90) {
                            x = Render.fullScreenHeight - x;
                        } else {
                            if (rot == 270) {
                                y = Render.fullScreenWidth - y;
                            } else {
                                temp = y;
                                y = x;
                                x = temp;
                            }
                        }
                    } else {
                        temp=y;
                        y=x;
                        x=temp;
                    }
                    lastTouchPointer=pointer;
                    screenTouchX[pointer] = (y);
                    screenTouchY[pointer] = (x);
                }
            }
			return false;
		}

            // Desktop presses switch to mouse, update the cursor through mouseMoved and set the
            // button flag, leaving the lock to the polls; touch presses store the pointer exactly
            // as touchDragged does.
            @Override
            public boolean touchDown(int x, int y, int pointer, int button) {
                if (isDesktop) {
                    isMouse();
                    mouseMoved(x, y);
                    if (button==Buttons.LEFT) mbLeft=true;
                    if (button==Buttons.MIDDLE) mbMid=true;
                    if (button==Buttons.RIGHT) mbRight=true;
                }
                if (!isDesktop) {
	            	isTouchscreen();

                    int temp=0;
	            	if (pointer<24) {
                    if (IS_IOSPRE8) {
                        int rot = Gdx.input.getRotation();
                        if (rot == 90) {
                            x = Render.fullScreenHeight - x;
                        } else {
                            if (rot == 270) {
                                y = Render.fullScreenWidth - y;
                            } else {
                                temp = y;
                                y = x;
                                x = temp;
                            }
                        }
                    } else {
                        temp=y;
                        y=x;
                        x=temp;
                    }

	            		lastTouchPointer=pointer;
		            	// 0 is main mouse/finger
    	            	screenTouchX[pointer]=(y);
    	            	screenTouchY[pointer]=(x);
	            	}
                }
                return false;
            }
    
            // Both flags reflect only the latest scroll event: negative amountY sets up, positive
            // sets down, and zero leaves both false.
            @Override
            public boolean scrolled(float amountX, float amountY) {
                scrollWheelUp=false;
                scrollWheelDown=false;

                if (amountY < 0) {
                    scrollWheelUp = true;
                } else {
                    if (amountY > 0) {
                        scrollWheelDown = true;
                    }
                }
                return false;
            }
            
    
            // lastKeyCode and lastKeyLocked reset on any release, before the block check; each
            // bound slot with this key is then released and unlocked.
            @Override
            public boolean keyUp(int keycode) {
            	lastKeyCode=-1;
            	lastKeyLocked=false;
    			boolean handled=false;
     			if (blockControls) return false;
     			if (keyboardConfig==null) return false;
     			for(int t=0; t<=boundKeys;t++) {
     				if (keycode==keyboardConfig[t]) {
     	     			keyboardPressed[t]=false;
     	     			keyboardLocked[t]=false;
     	     			handled=true;
     				}
     			}
     			if (keycode==Keys.BACK) {
     				backPressed=false;
     				backLocked=false;
     				handled=true;
     			}
                return handled;
            }
            
            // Keeps only the latest typed character and raises keyTypedNew; returns true so the
            // event counts as handled.
            @Override
            public boolean keyTyped(char character) {
            	keyTyped=character;
            	keyTypedNew=true;
            	return true;
            }
            
            // The raw code is recorded first so it is kept even when blocked or unbound. A bound
            // key switches the device to keyboard and presses every slot with that code; Keys.BACK
            // sets backPressed without changing the device.
            @Override
            public boolean keyDown(int keycode) {
            	lastKeyCode=keycode;
    			boolean handled=false;
     			if (blockControls ) return false;
     			if (keyboardConfig==null) return false;
     			for(int t=0; t<=boundKeys;t++) {
     				if (keycode==keyboardConfig[t]) {
     					isKeyboard();
     	     			keyboardPressed[t]=true;
     	     			handled=true;
     				}
     			}
     			if (keycode==Keys.BACK) {
     				backPressed=true;
     				handled=true;
     			}
                return handled;
            }
    
            // Setting hideMouse before processMouse makes convertMouseToScreenCoords compute a
            // real position instead of -1.
            @Override
            public boolean mouseMoved(int x, int y) {
                hideMouse=999;
                processMouse(x, y);
                return false;
            }
        };	
}
