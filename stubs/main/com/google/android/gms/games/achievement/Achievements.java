package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Google Play services (play-services-games is not served here): not the real library. */
public interface Achievements {
	void unlock(GoogleApiClient client, String id);

	Intent getAchievementsIntent(GoogleApiClient client);
}
