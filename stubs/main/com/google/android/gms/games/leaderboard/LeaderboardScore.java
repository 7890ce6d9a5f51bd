package com.google.android.gms.games.leaderboard;

/** Stand-in for Google Play services (play-services-games is not served here): not the real library. One player's best score on a leaderboard. */
public class LeaderboardScore {
	private final String holder;
	private final long score;

	public LeaderboardScore(String holder, long score) {
		this.holder = holder;
		this.score = score;
	}

	public String getScoreHolderDisplayName() {
		return holder;
	}

	public long getRawScore() {
		return score;
	}
}
