/*
 * Shows four tappable rows and turns a tap into an outside destination. Each row's click hands its
 * view id to OpenSelection, which finds the row's position in rowIds and picks the action from
 * that position. Position 2 opens SubscribeActivity with a registration URL, title and label taken
 * from resources. Positions 0, 1 and 3 start from a web address and switch to an app link or app
 * launch when the matching app is installed. onStart and onStop report the screen's visible span
 * to EasyTracker.
 */
package com.alterio.FFAndroidPhoneDev;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.google.analytics.tracking.android.EasyTracker;
import com.alterio.FFAndroidPhoneDev.views.FashionFinderCustomLabel;

public class SocialSelectionActivity extends Activity {

	String[] keywords = { "facebook", "instagram", "ffclub", "twitter" };
	/**
	 * The order here fixes which row does what in OpenSelection: positions 0, 1, 2 and 3 are the
	 * Facebook, Instagram, signup and Twitter actions, so reordering ids changes the destinations.
	 */
	int[] rowIds = { R.id.tableRow1, R.id.tableRow2, R.id.tableRow3, R.id.tableRow4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_selection);

		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.category_titleLayout);
		FashionFinderCustomLabel titleLabel = (FashionFinderCustomLabel) titleBar.findViewById(R.id.trends_titleLabel);
		titleLabel.setText(R.string.title_activity_join_social);

		for (int i = 0; i < this.rowIds.length; i++) {
			TableRow catRow = (TableRow) findViewById(this.rowIds[i]);
			catRow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The clicked view is the row itself, so its id is one of rowIds.
					OpenSelection(v.getId());
				}
			});
		}
	}

	private void OpenSelection(int selectedRow) {
		// Stays -1 for an id not in rowIds, which falls through to the else branch with an empty
		// url, so nothing is started.
		int index = -1;
		for (int i = 0; i < rowIds.length; i++) {
			if (rowIds[i] == selectedRow) {
				index = i;
				break;
			}
		}

		if (index == 2) {
			String URL = getResources().getString(R.string.webservice_register_ff);
			String title = getResources().getString(R.string.title_activity_subscribe);
			String label = getResources().getString(R.string.subscribe_shop);

			Intent iSignup = new Intent(this, SubscribeActivity.class);
			iSignup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			iSignup.putExtra("RequestURL", URL);
			iSignup.putExtra("Title", title);
			iSignup.putExtra("Label", label);
			startActivity(iSignup);
		} else {
			String url = "";
			if (index == 0) {
				url = "https://facebook.com/100000000000001";
				try {
					// Throws NameNotFoundException when the package is absent, so the app link
					// replaces the web address only when the app is installed.
					getPackageManager().getApplicationInfo("com.facebook.katana", 0);
					url = "fb://page/100000000000001";
				} catch (final PackageManager.NameNotFoundException e) {
					//if the FB app is not installed then open in a browser
				}
			} else if (index == 1) {
				url = "https://instagram.com/sampleshopfeed";
				try {
					getPackageManager().getApplicationInfo("com.instagram.android", 0);
					Intent iIntent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
					iIntent.setComponent(new ComponentName("com.instagram.android", "com.instagram.android.activity.UrlHandlerActivity"));
					iIntent.setData(Uri.parse("http://instagram.com/p/samplepost/"));
					startActivity(iIntent);
					// The app was launched directly, so the url is cleared to skip the view intent
					// below.
					url = "";
				} catch (final PackageManager.NameNotFoundException e) {
				}
			} else if (index == 3) {
				url = "https://twitter.com/SampleShopFeed";
				try {
					getPackageManager().getApplicationInfo("com.twitter.android", 0);
					url = "twitter://user?screen_name=SampleShopFeed";
				} catch (final PackageManager.NameNotFoundException e) {
				}
			}

			// Empty for an unmatched row or a handled Instagram launch.
			if (url.length() > 0) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
