/*
 * Declares a platform hook that switches screen rotation on or off.
 */
package com.galsaria.plugins;

public interface DeviceRotation {
	public abstract void enableRotation();
	public abstract void disableRotation();
}
