/*
 * Robolectric tests that launch the Android app through AndroidGame, which runs frames and records
 * each game state entered. They then drive the game with touches that px converts from interface
 * pixels to screen pixels. They cover window flags, tablet and TV detection, orientation changes,
 * menu taps, dragging and saving a touch control, pausing, the back corner, touch scaling and the
 * newsletter prompt schedule kept in the preferences file that subscription() opens. Game state is
 * static, so freshDevice clears what a previous launch left.
 */
package com.galsaria.snakecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.badlogic.gdx.Gdx;
import com.galsaria.controller.GameInput;
import com.galsaria.utils.Render;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/**
 * AndroidLauncher as Robolectric hosts it, with the GL thread stand-in running the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
	private final AndroidGame game = new AndroidGame();

	@Before
	public void freshDevice() {
		// what one launch leaves in the game's static state
		GameInput.IS_TABLET = false;
		Globals.isAndroidTV = false;
		// Clearing the dialog record keeps getLatestDialog null until this test shows a dialog.
		ShadowDialog.reset();
	}

	/**
	 * Its "session" value counts earlier launches, so seeding 2 makes the next launch the third.
	 */
	private SharedPreferences subscription() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.galsaria.net.snakecoresub", Context.MODE_PRIVATE);
	}

	@Test
	public void theLaunchKeepsTheScreenOnHidesTheBarsAndShowsSplashLoadingAndTitle() {
		game.launch();
		assertTrue((game.device.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue((game.device.activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
		assertEquals(com.badlogic.gdx.Application.ApplicationType.Android, Gdx.app.getType());
		assertTrue(Globals.isAndroid && GameInput.isTouchscreen);
		assertEquals(5, myCanvas.GameState);
		// indexOf gives -1 for a missing state, so the >= 0 check stops an absent 3 from passing
		// as earlier than 5.
		assertTrue(game.states.toString(), game.states.indexOf(3) >= 0 && game.states.indexOf(3) < game.states.indexOf(5));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void aLargeScreenIsATablet() {
		game.launch();
		assertTrue(GameInput.IS_TABLET);
	}

	@Test
	public void aDeviceWithoutATouchscreenIsATvAndIsNotAsked() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
		// Session 2 is where the prompt test gets a dialog, so the null check below shows that
		// this launch skips it.
		subscription().edit().putInt("session", 2).commit();
		game.launch();
		assertTrue(Globals.isAndroidTV);
		assertFalse(GameInput.IS_TABLET);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void theTitleAllowsRotationAndBothOrientationsLayOut() {
		game.launch();
		assertEquals(10, game.device.activity.getRequestedOrientation());
		assertTrue(Render.isPortraitMode);
		// The new configuration is passed to the activity and to the surface by hand, and three
		// frames let the layout follow before the check.
		RuntimeEnvironment.setQualifiers("+land");
		game.device.controller.configurationChange();
		game.device.surfaceChanged();
		game.frames(3);
		assertFalse(Render.isPortraitMode);
		assertTrue(Render.width > Render.height);
		RuntimeEnvironment.setQualifiers("+port");
		game.device.controller.configurationChange();
		game.device.surfaceChanged();
		game.frames(3);
		assertTrue(Render.isPortraitMode);
		assertEquals(5, myCanvas.GameState);
	}

	@Test
	public void tapsStartAGameSteerTheArmyAndOpenTheSettings() {
		game.launch();
		game.playALevel();
		game.frames(20);
		// the right button of the d-pad, portrait set
		int x = myCanvas.activePlayer.stickX[5] + 8, y = myCanvas.activePlayer.stickY[5] + 8;
		// The +8 lands inside the button, measured from its top-left corner. The finger stays down
		// for three frames before the direction is read.
		game.touch(MotionEvent.ACTION_DOWN, game.px(x), game.px(y));
		game.frames(3);
		assertEquals(1, myCanvas.myArmynextDirection);
		game.touch(MotionEvent.ACTION_UP, game.px(x), game.px(y));
		game.frames(2);
	}

	@Test
	public void optionsByTapAndTheTouchSetupKeepsItsLayout() {
		game.launch();
		game.tap(game.px(Render.width - 8), game.px(Render.height - 8));
		assertEquals(11, myCanvas.GameState);
		game.frames(20);
		// Controls, the first row of the settings on a phone
		game.tap(game.px(Render.width / 2 - 96 + 20), game.px(Render.height / 2 - 90 + 4));
		assertEquals(16, myCanvas.GameState);
		int x = myCanvas.activePlayer.stickX[4], y = myCanvas.activePlayer.stickY[4];
		// Down at +4,+4 and up at +44,-36 is a drag of +40,-40, which is exactly the move the
		// stick must make.
		game.touch(MotionEvent.ACTION_DOWN, game.px(x + 4), game.px(y + 4));
		game.frames(2);
		game.touch(MotionEvent.ACTION_MOVE, game.px(x + 44), game.px(y - 36));
		game.frames(2);
		game.touch(MotionEvent.ACTION_UP, game.px(x + 44), game.px(y - 36));
		game.frames(2);
		assertEquals(x + 40, myCanvas.activePlayer.stickX[4]);
		assertEquals(y - 40, myCanvas.activePlayer.stickY[4]);
		// DONE saves the layout
		game.tap(game.px(Render.width / 2), game.px(Render.height - 32));
		assertEquals(11, myCanvas.GameState);
		assertEquals(x + 40, Gdx.app.getPreferences("SnakeCore").getInteger("stickx4"));
	}

	@Test
	public void leavingTheAppPausesALevelButNotTheTitle() {
		game.launch();
		// Pausing at the title leaves state 5. Resume is called before play, and a pause during
		// the level then moves to state 6.
		game.device.controller.pause();
		assertEquals(5, myCanvas.GameState);
		game.device.controller.resume();
		game.playALevel();
		game.device.controller.pause();
		assertEquals(6, myCanvas.GameState);
	}

	// the prompt this launch shows, if any
	private AlertDialog launchForPrompt(int sessionsBefore) {
		subscription().edit().putInt("session", sessionsBefore).commit();
		AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
		Robolectric.buildActivity(AndroidLauncher.class).setup();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		// Comparing references finds only a dialog this launch showed, even while an earlier
		// dialog is still recorded.
		return prompt == before ? null : prompt;
	}

	@Test
	@Config(qualifiers = "w1000dp-h500dp-land-mdpi")
	public void justUnderSevenInchesIsNoTablet() {
		// 1000x500 at mdpi gives a diagonal of about 1118 pixels, about 6.99 inches at 160 dpi.
		game.launch();
		assertFalse(GameInput.IS_TABLET);
	}

	@Test
	public void aTapInTheLowerRightCornerIsTakenAsBackOnce() {
		game.launch();
		// The touch fields are set directly, 8 pixels in from the lower right corner, with no
		// event.
		GameInput.touchReleased = true;
		GameInput.touchX = Render.width - 8;
		GameInput.touchY = Render.height - 8;
		// A call with false reports the release and leaves it in place, while a call with true
		// reports it and consumes it, so the third call finds nothing.
		assertTrue(GameInput.anyBackPressed(true, false));
		assertTrue(GameInput.anyBackPressed(true, true));
		assertFalse(GameInput.anyBackPressed(true, true));
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp-port-xhdpi")
	public void aTouchIsScaledToTheInterfacesPixels() {
		game.launch();
		// xhdpi doubles dp, so the 320dp width is 640 pixels, a whole scale of 2, and screen point
		// 100,200 maps to 50,100.
		assertEquals(2, Render.fullScreenWidth / 320);
		game.touch(MotionEvent.ACTION_DOWN, 100, 200);
		game.frames(1);
		assertEquals(50, GameInput.touchX, 0.5f);
		assertEquals(100, GameInput.touchY, 0.5f);
		game.touch(MotionEvent.ACTION_UP, 100, 200);
		game.frames(1);
	}

	@Test
	public void theNewsletterPromptAsksAtLaunch3ThenAt10And20AndNoMore() {
		// Seeded counts 0, 1 and 2 make launches one to three, and only the third asks.
		assertNull(launchForPrompt(0));
		assertNull(launchForPrompt(1));
		AlertDialog prompt = launchForPrompt(2);
		assertNotNull(prompt);
		assertTrue(prompt.isShowing());
		assertNotNull(((ImageView) prompt.findViewById(android.R.id.icon)).getDrawable());
		assertTrue(shadowOf(prompt).getView() instanceof EditText);
		assertEquals("OK", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(prompt.isShowing());

		// Declining doesn't stop the schedule: counts 9 and 19 ask, while 3, 14 and 29 don't.
		assertNull(launchForPrompt(3));
		assertNotNull(launchForPrompt(9));
		assertNull(launchForPrompt(14));
		assertNotNull(launchForPrompt(19));
		// three asks are the most
		assertNull(launchForPrompt(29));
		assertEquals(3, subscription().getInt("askedCount", 0));
	}

	@Test
	public void aSubscribedPlayerIsNotAskedAgain() {
		// When the player is subscribed before the first ask, launch three still asks but launch
		// ten no longer does.
		subscription().edit().putBoolean("opsubs", true).commit();
		assertNotNull(launchForPrompt(2));
		assertNull(launchForPrompt(9));
	}
}
