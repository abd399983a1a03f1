package com.alterio.FFAndroidPhoneDev.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.alterio.FFAndroidPhoneDev.gcmutils.CommonUtilities;
import com.alterio.FFAndroidPhoneDev.gcmutils.ServerUtilities;
import com.alterio.FFAndroidPhoneDev.listeners.GCMListener;

/**
 * Handles push registration and messages. A message names the badge it raises in its "badge"
 * extra, as the default-preference key the screens read, for example "News Badge".
 */
public class GCMIntentService extends GCMBaseIntentService {

	/** The open main or news screen, which refreshes its badges on each message. */
	public static GCMListener gcmListener = null;

	public GCMIntentService() {
		super(CommonUtilities.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		ServerUtilities.register(registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String badge = intent.getStringExtra("badge");
		if (badge == null)
			return;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(badge, pref.getInt(badge, 0) + 1);
		edit.commit();
		if (gcmListener != null)
			gcmListener.onUpdate();
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e("GCMIntentService", "Registration error : " + errorId);
	}
}
