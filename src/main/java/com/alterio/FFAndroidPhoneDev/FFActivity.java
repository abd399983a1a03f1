package com.alterio.FFAndroidPhoneDev;

import android.app.Activity;

import com.google.android.gcm.GCMRegistrar;
import com.alterio.FFAndroidPhoneDev.gcmutils.CommonUtilities;

/**
 * Base of the main screen: registers the device for push messages.
 */
public class FFActivity extends Activity {

	/**
	 * Asks GCM for a registration id under SENDER_ID when the device has none yet. The id arrives
	 * later through GCMIntentService.onRegistered.
	 */
	protected void InitGCMRegistration() {
		if (GCMRegistrar.getRegistrationId(this).length() == 0) {
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
		}
	}
}
