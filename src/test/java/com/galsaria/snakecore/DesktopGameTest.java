/*
 * Plays a new player's first desktop session in one game that startGame launches before the class
 * and stopGame ends after it, so every test starts from the state and save the test before it
 * left. JUnit runs the tests in name order, which puts t03b between t03 and t04, and t04b and t04c
 * before t05. Input reaches the game through DesktopGame's key, click and hold helpers. Game
 * fields are read or changed on the GL thread through gl, waitFor and pressUntil, which count in
 * frames. Two restarts reopen the window so later tests check what earlier ones saved.
 */
package com.galsaria.snakecore;

import static com.galsaria.snakecore.DesktopGame.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.lwjgl.glfw.GLFW.*;
import com.galsaria.snakecore.ai.MonsterEntity;
import com.galsaria.snakecore.ui.uimessages;
import com.galsaria.snakecore.ui.uimissionselect;
import com.galsaria.utils.GUI;
import com.galsaria.snakecore.ai.MonsterEntityList;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.galsaria.controller.GameInput;
import com.badlogic.gdx.utils.Json;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new player's first session on the desktop, one step after the other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DesktopGameTest {
	@BeforeClass
	public static void startGame() throws Exception {
		// start blocks until the game reaches state 5 or 60 seconds pass, then runs two more
		// frames, so the first test sees the started game.
		start();
	}

	@AfterClass
	public static void stopGame() throws Exception {
		// stop posts Gdx.app.exit on the GL thread and waits up to 20 seconds for the game thread
		// to end.
		stop();
	}

	@Test
	public void t01_splashAndLoadingLeadToTheTitle() throws Exception {
		// startStates holds each state that launch saw while polling every 2 ms during start-up,
		// so this proves states 2 and 3 came before 5; the message prints the whole set when one
		// is missing.
		assertTrue(startStates.toString(), startStates.contains(2) && startStates.contains(3));
		assertEquals(5, myCanvas.GameState);
	}

	@Test
	public void t02_xShowsTheStoryThenTheMapThenTheMissionIntro() throws Exception {
		press(GLFW_KEY_X);
		// One press from state 5 must reach state 22 within 100 frames. Each later pressUntil
		// checks before pressing and waits up to 14 checked frames after each press.
		assertTrue(waitFor(() -> inState(22), 100));
		assertTrue(pressUntil(GLFW_KEY_X, () -> inState(18), 40));
		assertTrue(pressUntil(GLFW_KEY_X, () -> inState(23), 10));
		// Either state 21 or 7 ends this test; t03 then presses on until 7.
		assertTrue(pressUntil(GLFW_KEY_X, () -> inState(21) || inState(7), 10));
	}

	@Test
	public void t03_theArmyMarchesShootsCollectsRecruitsAndTheLevelEnds() throws Exception {
		assertTrue(pressUntil(GLFW_KEY_X, () -> inState(7), 40));
		// gl returns the value read on the GL thread, so x is the leader's position before
		// turning.
		int x = gl(() -> myCanvas.myArmy[0].x);
		press(GLFW_KEY_RIGHT);
		// The leader must face direction 1 and move more than 8 pixels past x within 120 frames.
		assertTrue(waitFor(() -> myCanvas.myArmy[0].myDirection == 1 && myCanvas.myArmy[0].x > x + 8, 120));

		// an alien in front of the army is shot
		gl(() -> MonsterEntityList.add(MonsterEntity.m_ALIENUNIT, myCanvas.myArmy[0].x + 40, myCanvas.myArmy[0].y, 0, null));
		// The alien was placed 40 pixels along x from the leader on its row; a kill count above 0
		// within 400 frames shows it was shot.
		assertTrue(waitFor(() -> World.gameKills > 0, 400));

		// big plasma under the leader is picked up, and so is a soldier waiting to be recruited
		int coin = World.coin, army = World.myArmyTargetLength;
		// coin and army are taken first, so these checks measure only what the two pickups add:
		// exactly 100 plasma for the big plasma, and any growth of the army target length for the
		// recruit.
		gl(() -> MonsterEntityList.add(MonsterEntity.m_PICKUP, myCanvas.myArmy[0].x, myCanvas.myArmy[0].y, MonsterEntity.pBIGPLASMA, null));
		assertTrue(waitFor(() -> World.coin == coin + 100, 200));
		gl(() -> MonsterEntityList.add(MonsterEntity.m_RECRUITSOLDIER, myCanvas.myArmy[0].x, myCanvas.myArmy[0].y, 0, null));
		assertTrue(waitFor(() -> World.myArmyTargetLength > army, 200));

		// marching on into a wall ends the level
		assertTrue(waitFor(() -> inState(17), 6000));
	}

	@Test
	public void t03b_aKillIsScaledByTheComboOnce() throws Exception {
		// The whole check runs in one gl call, so no frame between setting the multiplier and
		// reading the score can change either value, and the old multiplier is back before the
		// next frame.
		int gain = gl(() -> {
			int combo = World.comboMultiplier, score = World.score;
			World.comboMultiplier = 3;
			World.addKillScore(100, null);
			World.comboMultiplier = combo;
			return World.score - score;
		});
		// A 100-point kill at multiplier 3 must add 300; a kill scaled twice would show 900.
		assertEquals(300, gain);
	}

	@Test
	public void t04_aWonLevelShowsTheObjectivesThenTheUpgradesWhichSpendPlasmaAndSave() throws Exception {
		// t03 left the game in state 17; X must lead to state 18 within 10 presses, then on to the
		// level (7).
		assertTrue(pressUntil(GLFW_KEY_X, () -> inState(18), 10));
		assertTrue(pressUntil(GLFW_KEY_X, () -> inState(7), 40));
		gl(() -> {
			// Two big plasma pickups under the leader give at least 200 plasma, which the upgrade
			// bought below spends.
			MonsterEntityList.add(MonsterEntity.m_PICKUP, myCanvas.myArmy[0].x, myCanvas.myArmy[0].y, MonsterEntity.pBIGPLASMA, null);
			MonsterEntityList.add(MonsterEntity.m_PICKUP, myCanvas.myArmy[0].x, myCanvas.myArmy[0].y, MonsterEntity.pBIGPLASMA, null);
		});
		assertTrue(waitFor(() -> World.coin >= 200, 200));
		// the mission's goal is reached
		gl(() -> World.setVictory());
		// After setVictory the game must reach state 23 within 600 frames, and X then leads to
		// state 19, by which time svgame is set in the SnakeCoresvg1 preferences.
		assertTrue(waitFor(() -> inState(23), 600));
		assertTrue(pressUntil(GLFW_KEY_X, () -> inState(19), 5));
		assertTrue(gl(() -> Gdx.app.getPreferences("SnakeCoresvg1").getBoolean("svgame")));

		// once the map has scrolled away, X buys the selected upgrade
		assertTrue(waitFor(() -> uimissionselect.mapOffsetYScroll <= 0, 300));
		// press runs several frames before returning, so the plasma count can be compared straight
		// after it; any drop means the upgrade was bought.
		int coin = World.coin;
		press(GLFW_KEY_X);
		assertTrue(World.coin < coin);
		press(GLFW_KEY_ESCAPE);
		// Escape from state 19 returns to state 18.
		assertEquals(18, myCanvas.GameState);
		// the save holds the plasma left after buying
		int left = World.coin;
		// coin is set to -1 first, so the assertion fails if restoreGameState leaves it untouched;
		// the JSON parsed into a PlayerSavegame is the string saved in the preferences.
		gl(() -> World.coin = -1);
		gl(() -> new Json().fromJson(PlayerSavegame.class, Gdx.app.getPreferences("SnakeCoresvg1").getString("json")).restoreGameState());
		assertEquals(left, World.coin);
	}

	@Test
	public void t04b_theEndBonusPaysOnlyForTimeAndDeathsLeft() throws Exception {
		// no timer and no death limit pay nothing; 3 time units and 2 deaths left pay 200 each
		assertEquals(0, endBonus(-1, -1));
		// 3 time units and 2 deaths make 5 units of 200, so the bonus is 1000.
		assertEquals(5 * 200, endBonus(3, 2));
	}

	// wins the next level with that time and those deaths left; gives the end bonus beyond the docs'
	private static int endBonus(int time, int deaths) throws Exception {
		// Each call plays one more level from state 18 and waits for World.chapterPhase above 3
		// before forcing the win.
		assertTrue(pressUntil(GLFW_KEY_X, () -> inState(7), 40));
		assertTrue(waitFor(() -> World.chapterPhase > 3, 300));
		// All steps run in one gl call, so a single World.update() makes the whole score change.
		// The change is divided by the combo multiplier and 1000 per doc is taken off: a gain of
		// 6000 at combo 2 with 2 docs gives 3000 - 2000 = 1000.
		int bonus = gl(() -> {
			World.setVictory();
			World.doLevelDoneCountdown = 0;
			World.gameTimeCounter = time;
			World.gameArmyMaxDeaths = deaths;
			int score = World.score;
			myCanvas.myWorld.update();
			return (World.score - score) / World.comboMultiplier - World.myArmyDocCount * 1000;
		});
		// The level is then left through state 19 back to 18, so the next call, and t04c, start
		// from there.
		assertTrue(pressUntil(GLFW_KEY_X, () -> inState(19), 5));
		assertTrue(waitFor(() -> uimissionselect.mapOffsetYScroll <= 0, 300));
		press(GLFW_KEY_ESCAPE);
		assertEquals(18, myCanvas.GameState);
		return bonus;
	}

	@Test
	public void t04c_withEveryUpgradeBoughtTheUpgradeScreenHandsBackToTheMap() throws Exception {
		assertTrue(pressUntil(GLFW_KEY_X, () -> inState(7), 40));
		gl(() -> World.setVictory());
		assertTrue(waitFor(() -> inState(23), 600));
		// Column 5 of each of the 10 rows of World.unitSettings is kept and set to 99 before X is
		// pressed, so the upgrade screen finds every upgrade bought.
		int[] levels = gl(() -> {
			int[] kept = new int[10];
			for (int p = 0; p < 10; p++) {
				kept[p] = World.unitSettings[p][5];
				World.unitSettings[p][5] = 99;
			}
			return kept;
		});
		// With every upgrade bought, X from state 23 must reach state 18 within 5 presses; the
		// kept values are then written back so later tests see the real upgrades.
		assertTrue(pressUntil(GLFW_KEY_X, () -> inState(18), 5));
		gl(() -> {
			for (int p = 0; p < 10; p++) World.unitSettings[p][5] = levels[p];
		});
	}

	@Test
	public void t05_aSecondRunWithASaveLeadsToTheContinueScreen() throws Exception {
		// restart opens a new window whose start-up reads the save written in t04, and waits for
		// state 5 again.
		restart();
		// At most 3 presses may pass before state 24 is reached.
		assertTrue(pressUntil(GLFW_KEY_X, () -> inState(24), 3));
	}

	@Test
	public void t06_escapePausesALevelThenResumesOpensSettingsAndQuits() throws Exception {
		// "Continue game", the map, the objectives, then the level
		press(GLFW_KEY_UP);
		// From state 24 the test presses on with X, as in t02, until the level (7).
		assertTrue(pressUntil(GLFW_KEY_X, () -> inState(7), 40));
		press(GLFW_KEY_ESCAPE);
		// Escape during the level gives state 6.
		assertEquals(6, myCanvas.GameState);
		// with nothing selected, Up selects the first item and Down the second
		press(GLFW_KEY_UP);
		press(GLFW_KEY_X);
		// After resuming, World.chapterPauseDelay must turn positive within 5 frames, and the
		// level (7) must return within 200 frames.
		assertTrue(waitFor(() -> World.chapterPauseDelay > 0, 5));
		assertTrue(waitFor(() -> inState(7), 200));

		// Down then X picks the second pause item, which opens state 11; Escape returns to 6, and
		// two Downs then X pick the third, which must reach state 5 within 20 frames.
		press(GLFW_KEY_ESCAPE);
		press(GLFW_KEY_DOWN);
		press(GLFW_KEY_X);
		assertEquals(11, myCanvas.GameState);
		press(GLFW_KEY_ESCAPE);
		assertEquals(6, myCanvas.GameState);
		press(GLFW_KEY_DOWN);
		press(GLFW_KEY_DOWN);
		press(GLFW_KEY_X);
		assertTrue(waitFor(() -> inState(5), 20));
	}

	@Test
	public void t07_settingsChangeGraphicsSoundAndKeys() throws Exception {
		// O from state 5 opens state 11.
		press(GLFW_KEY_O);
		assertEquals(11, myCanvas.GameState);
		// Graphics: the window size one step up, the gamma one step up
		press(GLFW_KEY_UP);
		press(GLFW_KEY_X);
		press(GLFW_KEY_DOWN);
		press(GLFW_KEY_RIGHT);
		// One Right must leave windowedModeID at 2; the window width reaches 1152 only once the
		// resize is done, so it is waited for over up to 60 frames.
		assertEquals(2, myCanvas.windowedModeID);
		assertTrue(waitFor(() -> Gdx.graphics.getWidth() == 1152, 60));
		press(GLFW_KEY_DOWN);
		press(GLFW_KEY_RIGHT);
		// One Right must leave the gamma at 4.
		assertEquals(4, myCanvas.activePlayer.gamma);
		press(GLFW_KEY_ESCAPE);
		// Audio: the music one step down
		press(GLFW_KEY_DOWN);
		press(GLFW_KEY_DOWN);
		press(GLFW_KEY_X);
		press(GLFW_KEY_UP);
		// The volume is read first so the check holds whatever the saved value was: one Left
		// lowers it by exactly 1.
		int music = myCanvas.activePlayer.musicVolume;
		press(GLFW_KEY_LEFT);
		assertEquals(music - 1, myCanvas.activePlayer.musicVolume);
		press(GLFW_KEY_ESCAPE);
		// Controls, keyboard setup: Left becomes J
		press(GLFW_KEY_DOWN);
		press(GLFW_KEY_X);
		press(GLFW_KEY_UP);
		press(GLFW_KEY_X);
		// X on the keyboard item gives state 12 and Enter gives 13; the next key, J, is then
		// stored in GameInput.keyboardConfig as the Left binding, and Escape returns to 11.
		assertEquals(12, myCanvas.GameState);
		press(GLFW_KEY_ENTER);
		assertEquals(13, myCanvas.GameState);
		press(GLFW_KEY_J);
		assertEquals(Keys.J, GameInput.keyboardConfig[GameInput.kbLeft]);
		press(GLFW_KEY_ESCAPE);
		assertEquals(11, myCanvas.GameState);
		// and the newsletter is not to be asked for again
		gl(() -> {
			// The flag is set on the player and saved on the GL thread, so t09 can check it after
			// a restart.
			myCanvas.activePlayer.dontAskSubscriptionAnymore = true;
			myCanvas.activePlayer.saveSettings();
		});
		press(GLFW_KEY_ESCAPE);
		press(GLFW_KEY_ESCAPE);
		// Two Escapes take the settings back to state 5.
		assertEquals(5, myCanvas.GameState);
	}

	@Test
	public void t08_theMouseWorksTheMenusAndAltEnterSwitchesFullScreen() throws Exception {
		press(GLFW_KEY_O);
		// a click on the third row of the settings, "Audio"
		int factor = Gdx.graphics.getHeight() / 320;
		int uiW = Gdx.graphics.getWidth() / factor, uiH = Gdx.graphics.getHeight() / factor;
		click(((uiW >> 1) - 96 + 30) * factor, ((uiH >> 1) - 90 + 40 + 4) * factor);
		// The click must switch GameInput to mouse input; Up then selects the row that one Right
		// raises by 1.
		assertTrue(GameInput.isMouse);
		press(GLFW_KEY_UP);
		int music = myCanvas.activePlayer.musicVolume;
		press(GLFW_KEY_RIGHT);
		assertEquals(music + 1, myCanvas.activePlayer.musicVolume);
		press(GLFW_KEY_ESCAPE);
		press(GLFW_KEY_ESCAPE);

		hold("alt+Return");
		// myCanvas.isFullScreen is set by the time hold returns, while Gdx reports full screen
		// only after the mode change, waited for over up to 60 frames; a second alt+Return goes
		// back to a window.
		assertTrue(myCanvas.isFullScreen);
		assertTrue(waitFor(() -> Gdx.graphics.isFullscreen(), 60));
		hold("alt+Return");
		assertTrue(waitFor(() -> !Gdx.graphics.isFullscreen(), 60));
	}

	@Test
	public void t09_settingsAndKeysAreKeptAfterARestart() throws Exception {
		// After the restart, the window mode, gamma, the J key for Left and the newsletter flag
		// set in t07 must all be read back, and the window must reopen 1152 wide.
		restart();
		assertEquals(2, myCanvas.windowedModeID);
		assertEquals(4, myCanvas.activePlayer.gamma);
		assertEquals(Keys.J, GameInput.keyboardConfig[GameInput.kbLeft]);
		assertTrue(myCanvas.activePlayer.dontAskSubscriptionAnymore);
		assertTrue(waitFor(() -> Gdx.graphics.getWidth() == 1152, 60));
	}

	@Test
	public void t10_theLastLiveMonsterIsFoundAndCounted() throws Exception {
		// The test runs inside one gl call; a failed assert there ends the FutureTask with that
		// error, which task.get throws wrapped in an ExecutionException, so the test still fails.
		gl(() -> {
			// The list is emptied so the alien added next sits at index 0; a probe entity is
			// placed 10 pixels to its right.
			MonsterEntityList.resetList();
			MonsterEntityList.add(MonsterEntity.m_ALIENUNIT, 100, 100, 0, null);
			MonsterEntityList.myList[0].dangerLevel = 100;
			MonsterEntity me = new MonsterEntity();
			me.x = 110;
			me.y = 100;
			assertTrue(MonsterEntityList.hasObjectOfInterest(me));
			// The search within 96 pixels must store the alien as the probe's myOwnerEntity, and
			// both type lookups must return index 0.
			MonsterEntityList.findNearestObjectOfInterest(me, 96);
			assertSame(MonsterEntityList.myList[0], me.myOwnerEntity);
			int type = MonsterEntityList.myList[0].myType;
			assertEquals(0, MonsterEntityList.getFirstIDXOf(type));
			assertEquals(0, MonsterEntityList.findObjectOfType(type));
			// The list is emptied again so no test alien stays in the running game.
			MonsterEntityList.resetList();
		});
	}

	@Test
	public void t11_aSpeechMessageIsAsWideAsItsText() throws Exception {
		// A speech message for the leader must be exactly as wide as GUI.calculateWidth gives for
		// the same text with 0.
		assertTrue(gl(() -> {
			uimessages message = new uimessages();
			message.init(uimessages.speech, "Hold the line", myCanvas.myArmy[0]);
			return message.w == GUI.calculateWidth("Hold the line", 0);
		}));
	}
}
