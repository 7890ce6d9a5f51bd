package com.google.android.gms.games.leaderboard;

/** Stand-in for Google Play services (play-services-games is not served here): not the real library. */
public interface LeaderboardVariant {
	int TIME_SPAN_ALL_TIME = 2;
	int COLLECTION_PUBLIC = 0;
}
