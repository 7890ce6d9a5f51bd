package com.galsaria.snakecore.worldgenerator;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The campaign map, its missions and its tiles are drawn from their own random sequences.
 */
public class WorldGeneratorTest {
	@Test
	public void aNegativeStateStillDrawsInRange() {
		singletile tile = new singletile();
		wgmission mission = new wgmission();
		tile.myRandom = mission.myRandom = WorldGenerator.myRandom = -1234567;
		for (int t = 0; t < 100; t++) {
			int a = tile.getMyRandomValue(49), b = mission.getMyRandomValue(100), c = WorldGenerator.getMyRandomValue(3);
			assertTrue(a >= 0 && a < 49 && b >= 0 && b < 100 && c >= 0 && c < 3);
		}
	}
}
