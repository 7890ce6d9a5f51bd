/*
 * Implements the rotation hook on Android; enabling rotation passes requested orientation code 10
 * to the activity given at construction.
 */
package com.galsaria.snakecore;

import android.app.Activity;

import com.galsaria.plugins.DeviceRotation;

public class AndroidRotation implements DeviceRotation{
	private Activity myParentActivity;
	
	public AndroidRotation(Activity parentActivity){
		myParentActivity		= parentActivity;
	}
	
	@Override
	public void enableRotation() {
		myParentActivity.setRequestedOrientation(10);
	}

	@Override
	public void disableRotation() {       
	}

}
