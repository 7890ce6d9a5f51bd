/*
 * Robolectric tests of the Android app's outside services: Google Play games sign-in, the
 * leaderboard and achievement screens, score submission, achievement unlocks, and the newsletter
 * prompt, whose answer goes to the address in the subscribe.url property. Each test starts with no
 * social object and a new temporary records file. After each test the script is stopped and the
 * property cleared, because static and system state outlive a test. Launches are counted through
 * the "session" preference, so the helpers seed it to reach the third or tenth launch.
 */
package com.galsaria.snakecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.galsaria.snakecore.ai.MonsterEntity;
import com.galsaria.snakecore.ai.MonsterEntityList;
import com.galsaria.stubs.newsletter.SubscriptionScript;
import com.galsaria.utils.ArcadeCanvas;
import com.galsaria.utils.Render;
import com.google.android.gms.games.Games;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The outside services of the Android app: Google Play games and the newsletter subscription,
 * each through its stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidServicesTest {
	private final AndroidGame game = new AndroidGame();
	private SubscriptionScript script;
	private Path records;

	@Before
	public void noServicesYet() throws Exception {
		// what an earlier launch left in the game's static state
		ArcadeCanvas.mySocial = null;
		// The script writes each accepted subscription here as one line, which the checks read
		// back.
		records = Files.createTempFile("subscriptions", ".txt");
	}

	@After
	public void stopScript() {
		if (script != null) script.stop();
		// A property left set would send the next test's requests to a stopped script.
		System.clearProperty("subscribe.url");
	}

	private void installPlayServices() {
		// A package under the Play services name makes them look installed. Without it the launch
		// leaves mySocial null.
		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
	}

	// taps the n-th row of the settings, which start with Controls on a phone
	private void tapSettingsRow(int n) {
		// Rows are 26 pixels apart, so row 3 is at height/2-90+78+4, which is 8 above the centre,
		// and x is 76 left of the centre.
		game.tap(game.px(Render.width / 2 - 96 + 20), game.px(Render.height / 2 - 90 + 26 * n + 4));
	}

	@Test
	public void signedInAfterTheSplashTheSettingsOpenLeaderboardsAndAchievements() {
		installPlayServices();
		game.launch();
		assertTrue(myCanvas.mySocial.isLoggedIn());
		game.tap(game.px(Render.width - 8), game.px(Render.height - 8));
		assertEquals(11, myCanvas.GameState);
		game.frames(20);
		ShadowActivity activity = shadowOf(game.device.activity);
		tapSettingsRow(3);
		ShadowActivity.IntentForResult shown = activity.getNextStartedActivityForResult();
		// Both screens are started for a result with request code 5001 and are told apart by the
		// intent action.
		assertEquals(5001, shown.requestCode);
		assertEquals(Games.ACTION_SHOW_LEADERBOARDS, shown.intent.getAction());
		game.frames(5);
		tapSettingsRow(4);
		shown = activity.getNextStartedActivityForResult();
		assertEquals(5001, shown.requestCode);
		assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, shown.intent.getAction());
	}

	@Test
	public void aGameOverSubmitsTheScoreAndAWonMissionItsAchievement() {
		installPlayServices();
		game.launch();
		game.playALevel();
		// The loop below waits up to 600 frames for a first kill after a monster is placed 40
		// below the first army member.
		MonsterEntityList.add(MonsterEntity.m_ALIENUNIT, myCanvas.myArmy[0].x, myCanvas.myArmy[0].y + 40, 0, null);
		for (int t = 0; t < 600 && World.gameKills == 0; t++) game.frames(1);
		World.setVictory();
		// Victory unlocks the achievement indexed by the current game mode.
		assertTrue(Games.unlocked.contains(GooglePlay.Achievements[World.gameMode]));

		// lose missions until the army is spent
		for (int t = 0; t < 20000 && myCanvas.GameState != 5; t++) {
			// Each frame, state 17 is tapped at the centre and any state but 7 at the corner, for
			// up to 20000 frames, until state 5 returns.
			game.frames(1);
			// TAP TO CONTINUE on the game over screen, PLAY and the corner elsewhere
			if (myCanvas.GameState == 17) game.tap(game.px(Render.width / 2), game.px(Render.height / 2));
			else if (myCanvas.GameState != 7) game.tap(game.px(Render.width - 8), game.px(Render.height - 8));
		}
		assertEquals(5, myCanvas.GameState);
		int score = myCanvas.activePlayer.hiScore;
		assertTrue(score > 0);
		GooglePlay play = (GooglePlay) myCanvas.mySocial;
		// getScores, then doneDownloadingScores, then getHighScores(0) must give back the hiScore
		// just submitted.
		play.getScores(0);
		assertTrue(play.doneDownloadingScores());
		assertEquals(score, play.getHighScores(0));
	}

	@Test
	public void withoutPlayServicesNothingShowsAndTheGameRuns() {
		game.launch();
		assertNull(myCanvas.mySocial);
		game.tap(game.px(Render.width - 8), game.px(Render.height - 8));
		assertEquals(11, myCanvas.GameState);
		game.frames(20);
		// the fourth row would be the leaderboard: here it is Re-activate Tutorials or nothing
		tapSettingsRow(3);
		// No activity is started, whatever the third row holds.
		assertNull(shadowOf(game.device.activity).getNextStartedActivityForResult());
	}

	private SharedPreferences subscription() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.galsaria.net.snakecoresub", Context.MODE_PRIVATE);
	}

	// the third launch, and its prompt answered with the address and OK
	private void subscribeAtLaunch3(String address) {
		// Two earlier launches make this the third launch, the one that prompts.
		subscription().edit().putInt("session", 2).commit();
		Robolectric.buildActivity(AndroidLauncher.class).setup();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(prompt).getView()).setText(address);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the dismissal that the click queued.
		ShadowLooper.idleMainLooper();
		assertFalse(prompt.isShowing());
	}

	private boolean askedAtLaunch10() {
		subscription().edit().putInt("session", 9).commit();
		AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
		Robolectric.buildActivity(AndroidLauncher.class).setup();
		return ShadowDialog.getLatestDialog() != before;
	}

	private void startScript() throws Exception {
		script = new SubscriptionScript(0, records);
		// Sets subscribe.url to the script's address for the launches that follow.
		System.setProperty("subscribe.url", script.url());
	}

	private void waitForAnswers(int n) throws Exception {
		// Polls at most 100 times at 50 ms, five seconds in all, for n answered requests.
		for (int t = 0; t < 100 && script.answered() < n; t++) Thread.sleep(50);
		assertEquals(n, script.answered());
		// the reply is read on the request's own thread
		Thread.sleep(300);
	}

	@Test
	public void aValidAddressIsSubscribedAndNotAskedAgain() throws Exception {
		startScript();
		subscribeAtLaunch3("player@example.org");
		waitForAnswers(1);
		// Exactly one line, the game name and the address, is recorded.
		assertEquals("snakecore player@example.org\n", new String(Files.readAllBytes(records)));
		assertTrue(subscription().getBoolean("opsubs", false));
		assertFalse(askedAtLaunch10());
	}

	@Test
	public void anEmptyOrInvalidAddressIsNotSubscribedAndAskedAgain() throws Exception {
		startScript();
		subscribeAtLaunch3("");
		subscribeAtLaunch3("no address");
		// Both addresses still reach the script, which answers twice and records nothing, so the
		// flag stays off and launch ten asks again.
		waitForAnswers(2);
		assertEquals(0, Files.size(records));
		assertFalse(subscription().getBoolean("opsubs", false));
		assertTrue(askedAtLaunch10());
	}

	@Test
	public void aReplyThatIsNoNumberSubscribesNobodyAndStopsNothing() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A one-byte body holding only a newline, which is not a number.
			exchange.sendResponseHeaders(200, 1);
			exchange.getResponseBody().write('\n');
			exchange.close();
		});
		server.start();
		System.setProperty("subscribe.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/subscribefromgame.php");
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Crashes on other threads, such as the one reading the reply, go into this list instead
		// of ending the run. The old handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			subscribeAtLaunch3("player@example.org");
			Thread.sleep(1000);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
			server.stop(0);
		}
		// No thread died and nothing was marked subscribed.
		assertEquals("[]", crashes.toString());
		assertFalse(subscription().getBoolean("opsubs", false));
	}

	@Test
	public void withoutTheScriptThePromptClosesAndTheGameGoesOn() throws Exception {
		startScript();
		// Stopped before use, the script leaves the request with nothing to answer it.
		script.stop();
		subscribeAtLaunch3("player@example.org");
		Thread.sleep(500);
		assertFalse(subscription().getBoolean("opsubs", false));
		// A normal launch afterwards still reaches state 5.
		game.launch();
		assertEquals(5, myCanvas.GameState);
	}
}
