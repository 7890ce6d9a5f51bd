package com.google.android.gms.common.api;

/** Stand-in for Google Play services (play-services-games is not served here): not the real library. The connection of one signed-in player. */
public class GoogleApiClient {
	private volatile boolean connected = false;
	private final String playerName;

	public GoogleApiClient(String playerName) {
		this.playerName = playerName;
	}

	public void connect() {
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public String getPlayerName() {
		return playerName;
	}
}
