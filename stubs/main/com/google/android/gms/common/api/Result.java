package com.google.android.gms.common.api;

/** Stand-in for Google Play services (play-services-games is not served here): not the real library. */
public interface Result {
	Status getStatus();
}
