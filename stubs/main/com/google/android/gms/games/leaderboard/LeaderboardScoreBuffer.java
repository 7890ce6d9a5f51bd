package com.google.android.gms.games.leaderboard;

import java.util.Iterator;
import java.util.List;

/** Stand-in for Google Play services (play-services-games is not served here): not the real library. */
public class LeaderboardScoreBuffer implements Iterable<LeaderboardScore> {
	private final List<LeaderboardScore> scores;

	public LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
		this.scores = scores;
	}

	@Override
	public Iterator<LeaderboardScore> iterator() {
		return scores.iterator();
	}
}
