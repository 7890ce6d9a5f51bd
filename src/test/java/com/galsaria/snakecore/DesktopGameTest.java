package com.galsaria.snakecore;

import static com.galsaria.snakecore.DesktopGame.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.lwjgl.glfw.GLFW.*;
import com.galsaria.snakecore.ai.MonsterEntity;
import com.galsaria.snakecore.ai.MonsterEntityList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new player's first session on the desktop, one job after the other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DesktopGameTest {
	@BeforeClass
	public static void startGame() throws Exception {
		start();
	}

	@AfterClass
	public static void stopGame() throws Exception {
		stop();
	}

	@Test
	public void job1_splashAndLoadingLeadToTheTitle() throws Exception {
		assertTrue(startStates.toString(), startStates.contains(2) && startStates.contains(3));
		assertEquals(5, myCanvas.GameState);
	}

	@Test
	public void job2_xShowsTheStoryThenTheMapThenTheMissionIntro() throws Exception {
		press(GLFW_KEY_X);
		assertTrue(waitFor(() -> inState(22), 100));
		assertTrue(pressUntil(GLFW_KEY_X, () -> inState(18), 40));
		assertTrue(pressUntil(GLFW_KEY_X, () -> inState(23), 10));
		assertTrue(pressUntil(GLFW_KEY_X, () -> inState(21) || inState(7), 10));
	}

	@Test
	public void job3_theArmyMarchesShootsCollectsRecruitsAndTheLevelEnds() throws Exception {
		assertTrue(pressUntil(GLFW_KEY_X, () -> inState(7), 40));
		int x = gl(() -> myCanvas.myArmy[0].x);
		press(GLFW_KEY_RIGHT);
		assertTrue(waitFor(() -> myCanvas.myArmy[0].myDirection == 1 && myCanvas.myArmy[0].x > x + 8, 120));

		// an alien in front of the army is shot
		gl(() -> MonsterEntityList.add(MonsterEntity.m_ALIENUNIT, myCanvas.myArmy[0].x + 40, myCanvas.myArmy[0].y, 0, null));
		assertTrue(waitFor(() -> World.gameKills > 0, 400));

		// big plasma under the leader is picked up, and so is a soldier waiting to be recruited
		int coin = World.coin, army = World.myArmyTargetLength;
		gl(() -> MonsterEntityList.add(MonsterEntity.m_PICKUP, myCanvas.myArmy[0].x, myCanvas.myArmy[0].y, MonsterEntity.pBIGPLASMA, null));
		assertTrue(waitFor(() -> World.coin == coin + 100, 200));
		gl(() -> MonsterEntityList.add(MonsterEntity.m_RECRUITSOLDIER, myCanvas.myArmy[0].x, myCanvas.myArmy[0].y, 0, null));
		assertTrue(waitFor(() -> World.myArmyTargetLength > army, 200));

		// marching on into a wall ends the level
		assertTrue(waitFor(() -> inState(17), 6000));
	}
}
