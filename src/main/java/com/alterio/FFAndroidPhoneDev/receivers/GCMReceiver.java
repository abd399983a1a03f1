/*
 * Points the GCM broadcast receiver at the app's GCMIntentService by its fully qualified name.
 * Moving or renaming that service means updating this string.
 */
package com.alterio.FFAndroidPhoneDev.receivers;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {
	
	  @Override
	    protected String getGCMIntentServiceClassName(Context context) {
		  	return "com.alterio.FFAndroidPhoneDev.services.GCMIntentService";
	    }
}
