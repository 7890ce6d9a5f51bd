package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/** Stand-in for Google Play services (play-services-games is not served here): not the real library. */
public interface Leaderboards {
	void submitScore(GoogleApiClient client, String leaderboardId, long score);

	PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults);

	Intent getAllLeaderboardsIntent(GoogleApiClient client);

	interface LoadScoresResult extends Result {
		LeaderboardScoreBuffer getScores();
	}
}
