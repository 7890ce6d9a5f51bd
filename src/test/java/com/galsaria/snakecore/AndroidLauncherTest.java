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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.badlogic.gdx.Gdx;
import com.galsaria.controller.GameInput;
import com.galsaria.stubs.device.GLThread;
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

import java.util.ArrayList;
import java.util.List;

/**
 * AndroidLauncher as Robolectric hosts it, with the GL thread stand-in running the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
	private GLThread device;
	private final List<Integer> states = new ArrayList<Integer>();

	@Before
	public void freshDevice() {
		// what one launch leaves in the game's static state
		GameInput.IS_TABLET = false;
		Globals.isAndroidTV = false;
		ShadowDialog.reset();
	}

	private SharedPreferences subscription() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.galsaria.net.snakecoresub", Context.MODE_PRIVATE);
	}

	private void launch() {
		device = new GLThread();
		states.clear();
		frames(1);
		while (myCanvas.GameState != 5 && states.size() < 2000) frames(1);
	}

	private void frames(int n) {
		for (int t = 0; t < n; t++) {
			device.frames(1);
			if (states.isEmpty() || states.get(states.size() - 1) != myCanvas.GameState) states.add(myCanvas.GameState);
		}
	}

	// a finger down and up at screen pixel x, y
	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		device.graphics.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	// the screen pixel of a point of the interface, which is drawn at a whole scale
	private float px(int ui) {
		return ui * (float) Render.fullScreenWidth / Render.width;
	}

	@Test
	public void job1_theLaunchKeepsTheScreenOnHidesTheBarsAndShowsSplashLoadingAndTitle() {
		launch();
		assertTrue((device.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue((device.activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
		assertEquals(com.badlogic.gdx.Application.ApplicationType.Android, Gdx.app.getType());
		assertTrue(Globals.isAndroid && GameInput.isTouchscreen);
		assertEquals(5, myCanvas.GameState);
		assertTrue(states.toString(), states.indexOf(3) >= 0 && states.indexOf(3) < states.indexOf(5));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void job2_aLargeScreenIsATablet() {
		launch();
		assertTrue(GameInput.IS_TABLET);
	}

	@Test
	public void job2_aDeviceWithoutATouchscreenIsATvAndIsNotAsked() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
		subscription().edit().putInt("session", 2).commit();
		launch();
		assertTrue(Globals.isAndroidTV);
		assertFalse(GameInput.IS_TABLET);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void job3_theTitleAllowsRotationAndBothOrientationsLayOut() {
		launch();
		assertEquals(10, device.activity.getRequestedOrientation());
		assertTrue(Render.isPortraitMode);
		RuntimeEnvironment.setQualifiers("+land");
		device.controller.configurationChange();
		device.surfaceChanged();
		frames(3);
		assertFalse(Render.isPortraitMode);
		assertTrue(Render.width > Render.height);
		RuntimeEnvironment.setQualifiers("+port");
		device.controller.configurationChange();
		device.surfaceChanged();
		frames(3);
		assertTrue(Render.isPortraitMode);
		assertEquals(5, myCanvas.GameState);
	}

	// TAP TO START, then taps on PLAY and the screens' corners up to the level
	private void playALevel() {
		tap(px(Render.width / 2), px(Render.height - 128));
		assertTrue(myCanvas.GameState == 22 || myCanvas.GameState == 18);
		for (int t = 0; t < 60 && myCanvas.GameState != 7; t++) {
			tap(px(Render.width - 8), px(Render.height - 8));
			frames(10);
		}
		assertEquals(7, myCanvas.GameState);
	}

	@Test
	public void job4_tapsStartAGameSteerTheArmyAndOpenTheSettings() {
		launch();
		playALevel();
		frames(20);
		// the right button of the d-pad, portrait set
		int x = myCanvas.activePlayer.stickX[5] + 8, y = myCanvas.activePlayer.stickY[5] + 8;
		touch(MotionEvent.ACTION_DOWN, px(x), px(y));
		frames(3);
		assertEquals(1, myCanvas.myArmynextDirection);
		touch(MotionEvent.ACTION_UP, px(x), px(y));
		frames(2);
	}

	@Test
	public void job4_optionsByTapAndTheTouchSetupKeepsItsLayout() {
		launch();
		tap(px(Render.width - 8), px(Render.height - 8));
		assertEquals(11, myCanvas.GameState);
		frames(20);
		// Controls, the first row of the settings on a phone
		tap(px(Render.width / 2 - 96 + 20), px(Render.height / 2 - 90 + 4));
		assertEquals(16, myCanvas.GameState);
		int x = myCanvas.activePlayer.stickX[4], y = myCanvas.activePlayer.stickY[4];
		touch(MotionEvent.ACTION_DOWN, px(x + 4), px(y + 4));
		frames(2);
		touch(MotionEvent.ACTION_MOVE, px(x + 44), px(y - 36));
		frames(2);
		touch(MotionEvent.ACTION_UP, px(x + 44), px(y - 36));
		frames(2);
		assertEquals(x + 40, myCanvas.activePlayer.stickX[4]);
		assertEquals(y - 40, myCanvas.activePlayer.stickY[4]);
		// DONE saves the layout
		tap(px(Render.width / 2), px(Render.height - 32));
		assertEquals(11, myCanvas.GameState);
		assertEquals(x + 40, Gdx.app.getPreferences("SnakeCore").getInteger("stickx4"));
	}

	@Test
	public void job5_leavingTheAppPausesALevelButNotTheTitle() {
		launch();
		device.controller.pause();
		assertEquals(5, myCanvas.GameState);
		device.controller.resume();
		playALevel();
		device.controller.pause();
		assertEquals(6, myCanvas.GameState);
	}

	// the prompt this launch shows, if any
	private AlertDialog launchForPrompt(int sessionsBefore) {
		subscription().edit().putInt("session", sessionsBefore).commit();
		AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
		Robolectric.buildActivity(AndroidLauncher.class).setup();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		return prompt == before ? null : prompt;
	}

	@Test
	@Config(qualifiers = "w1000dp-h500dp-land-mdpi")
	public void justUnderSevenInchesIsNoTablet() {
		launch();
		assertFalse(GameInput.IS_TABLET);
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp-port-xhdpi")
	public void aTouchIsScaledToTheInterfacesPixels() {
		launch();
		assertEquals(2, Render.fullScreenWidth / 320);
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		frames(1);
		assertEquals(50, GameInput.touchX, 0.5f);
		assertEquals(100, GameInput.touchY, 0.5f);
		touch(MotionEvent.ACTION_UP, 100, 200);
		frames(1);
	}

	@Test
	public void job6_theNewsletterPromptAsksAtLaunch3ThenAt10And20AndNoMore() {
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

		assertNull(launchForPrompt(3));
		assertNotNull(launchForPrompt(9));
		assertNull(launchForPrompt(14));
		assertNotNull(launchForPrompt(19));
		// three asks are the most
		assertNull(launchForPrompt(29));
		assertEquals(3, subscription().getInt("askedCount", 0));
	}

	@Test
	public void job6_aSubscribedPlayerIsNotAskedAgain() {
		subscription().edit().putBoolean("opsubs", true).commit();
		assertNotNull(launchForPrompt(2));
		assertNull(launchForPrompt(9));
	}
}
