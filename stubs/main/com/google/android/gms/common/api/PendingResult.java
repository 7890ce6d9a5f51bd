package com.google.android.gms.common.api;

/** Stand-in for Google Play services (play-services-games is not served here): not the real library. The result is ready at once, and handed to the callback when it is set. */
public class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(result);
	}
}
