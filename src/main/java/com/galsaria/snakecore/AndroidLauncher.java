/*
 * Starts the game on Android. onCreate builds the backend configuration and records device traits
 * in static flags. It attaches a rotation helper to the shared canvas, and also a social helper
 * when Google Play services are available, and only then passes that canvas to initialize. After
 * that, on devices with a touchscreen, a launch counter kept in preferences decides whether to
 * show an email newsletter prompt, and the address is sent on a background thread. Leaving the app
 * mid-game opens the pause menu.
 */
package com.galsaria.snakecore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.widget.EditText;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.galsaria.controller.GameInput;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class AndroidLauncher extends AndroidApplication implements ApplicationListener {
    /**
     * mySocial stays null when Google Play services are unavailable, and startCanvas.mySocial is
     * then left unset.
     */
    static GooglePlay 							mySocial;
    static AndroidRotation						myRotation;
    static myCanvas 							startCanvas;
    
	private static final String gameName = "snakecore";

	private static final int showAfterPlaysession	= 3;  // show popup after this many playsession
	private static final int showEveryXsessionsAfter= 10; // show popup after each nth sessions
	private static final int showMaxTimes			= 3;  // stop showing the popup after this many tries


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Immersive mode hides the system bars and the wakelock keeps the screen on; up to 48
        // sounds may overlap.
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useImmersiveMode 			= true;
		cfg.useWakelock					= true;
		cfg.maxSimultaneousSounds 		= 48;

		startCanvas						= new myCanvas();
		// With this false, Globals.debug stops writing to the platform log but still feeds the
		// in-game console.
		Globals.DEBUGGING 				= false;
		

	    // A device without a touchscreen is treated as a TV, which also skips the newsletter
	    // prompt below.
	    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
	    	Globals.isAndroidTV			= true;
	    }
	    if (isTablet() == true){
	    	GameInput.IS_TABLET 		= true;
	    }
	    
	    myRotation						= new AndroidRotation(this);
	    startCanvas.myDeviceRotation	= myRotation;
	    
		// only hook up Google Play when its services are available
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
  			mySocial 					        = new GooglePlay(this);
			startCanvas.mySocial 		        = mySocial;
  		}

        Build.MANUFACTURER.toLowerCase();
		// initialize sets Gdx.app, which checkSubscription needs for its preferences, so this call
		// must come before it.
		initialize(startCanvas, cfg);
		
		if (!Globals.isAndroidTV){
			checkSubscription();
		}
	}
	@Override
	  public void onPause() {

	    super.onPause();
	    // The player returns to a paused game; the null check covers a pause before the canvas
	    // exists.
	    if ((startCanvas != null) && (myCanvas.GameState == myCanvas.INGAME)){
	  		startCanvas.initPauseMenu();
	  	}
	  }
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	    }

	public void create () {

	}
	@Override
	  public void pause() {
	    super.onPause();
	    if ((startCanvas != null) && (myCanvas.GameState == myCanvas.INGAME)){
	  		startCanvas.initPauseMenu();
	  	}
	  }

	  @Override
	  public void resume() {
	    super.onResume();
	  }
	  
	    /**
	     * Estimates the diagonal in inches from pixels over dpi on each axis, and any failure
	     * leaves false. For example, 1200 by 1920 at 240 dpi gives 5 and 8 inches and a diagonal
	     * near 9.4, so it is a tablet, while 1080 by 1920 at 440 dpi gives about 5.0, so it is
	     * not.
	     */
	    public boolean isTablet(){
	        boolean isTablet = false;
	        try {

	            DisplayMetrics dm = getResources().getDisplayMetrics();
	            float screenWidth = dm.widthPixels / dm.xdpi;
	            float screenHeight = dm.heightPixels / dm.ydpi;
	            double size = Math.sqrt(Math.pow(screenWidth, 2)
	                    + Math.pow(screenHeight, 2));
	            if(size >= 7) {
	                isTablet = true;
	            }
	        }catch(Throwable t){
	        }
	        return isTablet;
	    }
	    @Override
	    public void render () {

	    }
	    @Override
	    public void resize (int width, int height) {
	    }
	    
	    @Override
	    public void dispose () {
	    }
	  
    /**
     * Counts this launch and decides whether to show the newsletter prompt; with the limits above,
     * a user who never subscribes is asked at sessions 3, 10 and 20, after which askedCount
     * reaches 3 and the prompt stops for good.
     */
    private final void checkSubscription(){
    	Preferences myPrefs = Gdx.app.getPreferences("com.galsaria.net.snakecoresub");
    	final boolean useropsubs = myPrefs.getBoolean("opsubs", false);
    	final int userAskedCount = myPrefs.getInteger("askedCount", 0);
    	// The incremented count is saved before any check, so every launch counts whether or not
    	// the prompt appears.
    	final int userSessiounCount = myPrefs.getInteger("session", 0) + 1;
    	
    	myPrefs.putInteger("session", userSessiounCount);
        myPrefs.flush();
        
        if ((userSessiounCount >= showAfterPlaysession) && (userAskedCount < showMaxTimes)){
	        // The third session always qualifies; later multiples of ten qualify only while the
	        // server has not confirmed a subscription.
	        if (	(userSessiounCount == showAfterPlaysession) || 
	        		((userSessiounCount % showEveryXsessionsAfter == 0) && (!useropsubs))
	        	){
		        // count this attempt, so the user is only asked a limited number of times
		        myPrefs.putInteger("askedCount", (userAskedCount + 1));
		        myPrefs.flush();
		        
		        // ask the user for their email address..
		  		AlertDialog.Builder nameprompt 	= new AlertDialog.Builder(getContext());
		  		nameprompt.setTitle("Brightleaf game news!");
		  		nameprompt.setMessage("Sorry for the pop-up! but if you enjoy my game,\n\tand want to stay updated on more Brightleaf game news, updates and tips and tricks.\n\t\n\tThen please join my newsletter, and I'll personally keep you informed!\n\tJust enter your email:");
		  		nameprompt.setIcon(R.mipmap.ic_launcher);
		  		final EditText input 			= new EditText(this);
		  		input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		  		
		  		nameprompt.setView(input);
		  		nameprompt.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		  		    public void onClick(DialogInterface dialog, int whichButton) {
		  		    	  // The text is read on the UI thread; the request then runs on a new
		  		    	  // thread because Android forbids network access on the main thread.
		  		    	  final String specifiedMail = input.getText().toString();
		  		    	  (new Thread(new Runnable() {
		  		    		    public void run() {

		  		    		        try {
		  		    		            final String name = URLEncoder.encode(specifiedMail, "UTF-8");
		  		    		            try{
		  		    		            	// The endpoint can be overridden with the
		  		    		            	// subscribe.url system property; the game name and
		  		    		            	// encoded address go in the query string.
		  		    		            	URL url = new URL(System.getProperty("subscribe.url", "https://www.brightleaf.example/subscribefromgame.php") + "?game="+ gameName + "&email="+ name);
		  		    		            	URLConnection urlConn;
			  		    		            BufferedReader reader;
			  		    		            urlConn = url.openConnection();
											urlConn.setRequestProperty("User-Agent", "Mozilla/5.0");
			  		    		            reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			
			  		    		            // reader has the data returned from the server
			  		    		            String s;
			  		    		            
			  		    		            // A reply line of 0 marks the user as subscribed;
			  		    		            // non-numeric text throws NumberFormatException,
			  		    		            // ending the loop, caught below.
			  		    		            while ((s = reader.readLine()) != null) {
			  		    		            	final int subscriptionCode = Integer.parseInt(s);
			  		    		                if (subscriptionCode == 0){
						  		    		    	Preferences myPrefs = Gdx.app.getPreferences("com.galsaria.net.snakecoresub");
						  		    		    	myPrefs.putBoolean("opsubs", (true));
						  		    		    	myPrefs.flush();
			  		    		                }
			  		    		            }
			  		    		            reader.close();
		  		    		            }
	  		    		                catch(MalformedURLException me) {
	  		    		                	System.out.println("couldn't connect or access brightleaf.example subscription script");
	  		    		                }
	  		    		            catch(IOException | NumberFormatException ioe) {
	  		    		            	System.out.println("couldn't connect or access brightleaf.example subscription script");
	  		    		            }
		  		    		        } catch (UnsupportedEncodingException e) {
		  		    		            e.printStackTrace();
		  		    		        }
		  		    		    }

		  		    	  
		  		    		})).start();;
		  		        
		  		        
		  		    	
		  		    }
		  		});

		  		nameprompt.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  		  public void onClick(DialogInterface dialog, int whichButton) {
		  			dialog.cancel();
		  		  }
		  		});
	
		  		nameprompt.show();
	        }
        }
    }

}
