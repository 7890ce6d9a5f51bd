package com.google.android.gms.common.api;

/** Stand-in for Google Play services (play-services-games is not served here): not the real library. */
public class Status {
	private final int code;

	public Status(int code) {
		this.code = code;
	}

	public int getStatusCode() {
		return code;
	}
}
