/*
 * Takes a snapshot of campaign state held in static fields of World, WorldGenerator and Globals,
 * and writes that snapshot back into them. grabGameState stamps the current save version and
 * copies the missions, unlocked units, unit settings and counters into instance fields, with each
 * mission copied into a new wgmission through clone. restoreGameState rebuilds the world's mission
 * and unit-settings arrays and copies the values back. toString turns the snapshot into JSON, and
 * isCorrectVersion compares its stored version with the current one.
 */
package com.galsaria.snakecore;

import com.badlogic.gdx.utils.Json;
import com.galsaria.snakecore.worldgenerator.WorldGenerator;
import com.galsaria.snakecore.worldgenerator.wgmission;

public class PlayerSavegame {
	public boolean hasSavegame;
	
	/**
	 * Set by grabGameState; a loaded save whose value differs from currentSaveFileVersion fails
	 * isCorrectVersion.
	 */
	private int saveFileVersion;
	
	private static int currentSaveFileVersion = 1;
	
	// rng
	private int currentRandomIdx;
	
	private int randomSeed1;
	private int randomSeed2;
	private int randomSeed3;
	
	
	private wgmission[][] missions;
	private boolean[] unitsUnlocked;
	private int[][] unitSettings;
	private int score, scoreArmysize, coin;
	private int gameCurrentStage;
	private int gameMaxStageUnlocked;
	private int gameCurrentNode;
	private int difficultyMode;
	private int unitMaxAlienType;
	private int armySize;
	
	
	public final void grabGameState() {
		saveFileVersion = currentSaveFileVersion;
		
		
		// Stores Globals.randomNextInt, which restoreGameState writes back before anything else.
		currentRandomIdx = Globals.randomNextInt;
		
		missions = new wgmission[WorldGenerator.maxStages][WorldGenerator.maxNodesPerStage];
		
		for (int i = 0; i < missions.length; ++i) {
			for (int val = 0; val < missions[i].length; ++val) {
				missions[i][val] = new wgmission();
				missions[i][val].clone(WorldGenerator.missions[i][val]);
			}
		}
		
		unitsUnlocked = new boolean[World.unitsUnlocked.length];
		for (int i = 0; i < unitsUnlocked.length; ++i) {
			unitsUnlocked[i] = World.unitsUnlocked[i];
		}

		// Copies a fixed 10 by 7 block, so World.unitSettings must be at least that size.
		unitSettings = new int[10][7];
		for (int unit = 0; unit < 10; ++unit) {
			for (int val = 0; val < 7; ++val) {
				unitSettings[unit][val] = World.unitSettings[unit][val];
			}
		}
		
		score = World.score;
		scoreArmysize = World.scoreArmysize;
		coin = World.coin;
		gameCurrentStage = World.gameCurrentStage;
		gameMaxStageUnlocked = World.gameMaxStageUnlocked;
		gameCurrentNode = World.gameCurrentNode;
		difficultyMode = World.difficultyMode;
		armySize = World.armySize;
		
		unitMaxAlienType = World.unitMaxAlienType;

	}
	
	public final void restoreGameState() {
		Globals.randomNextInt = currentRandomIdx;
		
		WorldGenerator.missions = new wgmission[WorldGenerator.maxStages][WorldGenerator.maxNodesPerStage];
		for (int i = 0; i < missions.length; ++i) {
			for (int val = 0; val < missions[i].length; ++val) {
				WorldGenerator.missions[i][val] = new wgmission();
				WorldGenerator.missions[i][val].clone(this.missions[i][val]);
			}
		}
		
		// Copies into the existing World.unitsUnlocked using the saved length, so the world array
		// must be at least as long as the saved one.
		for (int i = 0; i < unitsUnlocked.length; ++i) {
			World.unitsUnlocked[i] = unitsUnlocked[i];
		}

		World.unitSettings = new int[10][7];
		for (int unit = 0; unit < 10; ++unit) {
			for (int val = 0; val < 7; ++val) {
				World.unitSettings[unit][val] = unitSettings[unit][val]; 
			}
		}
		
		World.score = score;
		World.scoreArmysize = scoreArmysize;
		World.coin = coin;
		
		// Adding zero leaves the values unchanged, and these calls come after the assignments, so
		// whatever addScore and addCoin derive works from the restored score and coin.
		World.addScore(0, null);
		World.addCoin(0);
		
		World.gameCurrentStage = gameCurrentStage;
		World.gameMaxStageUnlocked = gameMaxStageUnlocked;
		World.gameCurrentNode = gameCurrentNode;
		World.difficultyMode = difficultyMode;
		World.armySize = armySize;
		
		World.unitMaxAlienType = unitMaxAlienType;
		
	}
	
	public final boolean isCorrectVersion() {
		return saveFileVersion == currentSaveFileVersion;
	}
	
	/**
	 * Writes the instance fields, private ones included, and setUsePrototypes(false) keeps fields
	 * that equal their defaults in the output.
	 */
	@Override
	public String toString() {
		Json json = new Json();
		json.setUsePrototypes(false);
		return json.toJson(this).toString();
	}
	
	
}
