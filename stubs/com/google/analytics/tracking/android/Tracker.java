/*
 * Stand-in for Google Analytics' Tracker, which no registry here serves: it only logs the view.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	public void sendView(String screen) {
		Log.i("Tracker", "sendView " + screen);
	}
}
