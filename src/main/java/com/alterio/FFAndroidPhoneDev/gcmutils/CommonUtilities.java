package com.alterio.FFAndroidPhoneDev.gcmutils;

import android.content.Context;
import android.content.Intent;

/**
 * GCM constants shared by registration and messaging, plus a helper that pushes text to the UI.
 */
public final class CommonUtilities {

	/**
	 * URL of the registration server.
	 */
	static final String SERVER_URL = "http://notify-server.example/GCM/register.php";

	/**
	 * Google API project id registered to use GCM.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "FashionFinder GCM";

	/**
	 * Intent used to display a message in the screen.
	 */
	public static final String DISPLAY_MESSAGE_ACTION =
			"com.alterio.FFAndroidPhoneDev.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 *
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		// Any receiver registered for DISPLAY_MESSAGE_ACTION receives this. The text is carried
		// under EXTRA_MESSAGE.
		context.sendBroadcast(intent);
	}
}
