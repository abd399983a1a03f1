/*
 * Builds a plain-text message from the JSON event in the "ShareData" extra and hands it to the
 * system share chooser. The title serves as both the subject and the chooser heading, and the
 * other fields follow in a fixed order, separated by line breaks.
 */
package com.alterio.FFAndroidPhoneDev;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

/**
 * Shares the event in "ShareData" through the system's share chooser, then closes.
 */
public class EventShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// A missing extra, unparsable JSON or any absent key throws here or below. The catch
			// only logs it, so nothing is shared, and finish still closes the activity.
			JSONObject shareData = new JSONObject(getIntent().getStringExtra("ShareData"));
			String title = shareData.getString("eventTitle");
			// "HH:MM" stands for no time, which the event's page shows as the label alone.
			String time = shareData.getString("time");
			time = time.equalsIgnoreCase("HH:MM") ? "" : time;
			String text = title + "\n\n" + shareData.getString("eventDetail")
					+ "\n\n" + shareData.getString("storeName")
					+ "\n" + shareData.getString("contact")
					+ "\n" + getString(R.string.event_date) + " " + shareData.getString("date")
					+ "\n" + getString(R.string.event_time) + " " + time
					+ "\n\n" + shareData.getString("link");

			Intent iSend = new Intent(Intent.ACTION_SEND);
			iSend.setType("text/plain");
			iSend.putExtra(Intent.EXTRA_SUBJECT, title);
			iSend.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(iSend, title));
		} catch (Exception e) {
			Log.e("MyException", "EventShareActivity : " + e.getMessage());
		}
		finish();
	}
}
