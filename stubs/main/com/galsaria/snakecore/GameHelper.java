/*
 * This stub signs in as soon as connect runs whenever the services package is installed, with no
 * prompt, and ignores clientsToUse, unlike the Play games helper, which builds its clients from
 * clientsToUse and reports sign-in only after the asynchronous connection finishes.
 */
package com.galsaria.snakecore;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play games sign-in helper: signs the device's player in whenever Google Play
 * services are installed, and tells its listener the outcome.
 */
public class GameHelper {
	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private Activity activity;
	private GameHelperListener listener;
	private GoogleApiClient client;
	private boolean debugLog;

	public GameHelper(Activity activity, int clientsToUse) {
		this.activity = activity;
	}

	public void enableDebugLog(boolean enabled) {
		debugLog = enabled;
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
		client = new GoogleApiClient("Player");
	}

	public GoogleApiClient getApiClient() {
		return client;
	}

	public boolean isSignedIn() {
		return client != null && client.isConnected();
	}

	// silent sign-in
	public void onStart(Activity activity) {
		this.activity = activity;
		connect();
	}

	public void beginUserInitiatedSignIn() {
		connect();
	}

	public void onStop() {
		client.disconnect();
	}

	private void connect() {
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
			client.connect();
			listener.onSignInSucceeded();
		} else {
			listener.onSignInFailed();
		}
	}
}
