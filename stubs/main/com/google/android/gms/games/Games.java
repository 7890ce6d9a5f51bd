/*
 * This stub keeps scores and achievements in this process only and ignores span and
 * leaderboardCollection, unlike Play games services, which keep them on the server and filter the
 * top scores by time span and collection.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play services (play-services-games is not served here): not the real library.
 * Keeps, for this process, each player's best score per leaderboard and the unlocked achievements;
 * calls on a client that is not connected are ignored or answered STATUS_CLIENT_RECONNECT_REQUIRED.
 */
public final class Games {
	public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	private static final Map<String, Map<String, Long>> best = new HashMap<String, Map<String, Long>>();
	public static final Set<String> unlocked = new HashSet<String>();

	public static final Leaderboards Leaderboards = new Leaderboards() {
		@Override
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			// A client that is not connected is ignored silently here, unlike the real library,
			// which throws IllegalStateException.
			if (!client.isConnected()) return;
			synchronized (best) {
				Map<String, Long> board = best.computeIfAbsent(leaderboardId, k -> new HashMap<String, Long>());
				board.merge(client.getPlayerName(), score, Math::max);
			}
		}

		@Override
		public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults) {
			final List<LeaderboardScore> top = new ArrayList<LeaderboardScore>();
			synchronized (best) {
				if (best.containsKey(leaderboardId)) {
					for (Map.Entry<String, Long> e : best.get(leaderboardId).entrySet()) top.add(new LeaderboardScore(e.getKey(), e.getValue()));
				}
			}
			top.sort((a, b) -> Long.compare(b.getRawScore(), a.getRawScore()));
			final Status status = new Status(client.isConnected() ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
			final LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(top.subList(0, Math.min(maxResults, top.size())));
			return new PendingResult<LoadScoresResult>(new LoadScoresResult() {
				@Override
				public Status getStatus() {
					return status;
				}

				@Override
				public LeaderboardScoreBuffer getScores() {
					return buffer;
				}
			});
		}

		@Override
		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent(ACTION_SHOW_LEADERBOARDS);
		}
	};

	public static final Achievements Achievements = new Achievements() {
		@Override
		public void unlock(GoogleApiClient client, String id) {
			if (!client.isConnected()) return;
			synchronized (unlocked) {
				unlocked.add(id);
			}
		}

		@Override
		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent(ACTION_SHOW_ACHIEVEMENTS);
		}
	};
}
