/*
 * Checks push messaging and location tracking. push sends a broadcast to the app's own receiver,
 * confirms the receiver started GCMIntentService, then runs that service with the same intent so
 * its handling of registrations and messages can be asserted. Badge counts raised by messages are
 * read from the badge views of whichever screen is resumed. The location test feeds fixes through
 * the shadow LocationManager and reads them back from FFApplicationContext.FFAPP.
 */
package com.alterio.FFAndroidPhoneDev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.alterio.FFAndroidPhoneDev.services.GCMIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import webservice.WebServiceStandIn;

/**
 * Push registration and badges, and the location the app keeps while it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndLocationTest extends AppTestBase {

	/** The push service's intent reaches the app's receiver, which starts the app's service. */
	private static void push(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		// Setting the package limits the broadcast to the app's own receivers.
		intent.setPackage(app.getPackageName());
		app.sendBroadcast(intent);
		idle();
		Intent started;
		// Started services are taken in order until one with a component appears, skipping any
		// queued without one.
		do {
			started = shadowOf(app).getNextStartedService();
			assertNotNull("the receiver started no service", started);
		} while (started.getComponent() == null);
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// Builds the service and delivers the intent with startId 1, as the system would.
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
	}

	private static String badge(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void registrationReachesTheServerAndMessagesRaiseTheOpenScreensBadges() {
		pickCity("København");
		ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		MainActivity main = mainScreen.get();
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Starting the main screen asks for push registration with the app's sender id.
		assertEquals("com.google.android.c2dm.intent.REGISTER", asked.getAction());
		assertEquals(com.alterio.FFAndroidPhoneDev.gcmutils.CommonUtilities.SENDER_ID, asked.getStringExtra("sender"));

		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		// The registration id the app receives must reach the server.
		waitFor(() -> WebServiceStandIn.registrations.contains("reg-42"));

		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("badge", "News Badge"));
		// The main screen's news badge counts both news and deal messages, so each push raises it
		// by one.
		waitFor(() -> "1".equals(badge(main, R.id.news_badge)));
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("badge", "Deal Badge"));
		waitFor(() -> "2".equals(badge(main, R.id.news_badge)));

		mainScreen.pause();
		ActivityController<NewsSelectionActivity> newsScreen = Robolectric.buildActivity(NewsSelectionActivity.class).setup();
		NewsSelectionActivity news = newsScreen.get();
		// The deal message received earlier gives the news screen a deal badge of 1.
		assertEquals("1", badge(news, R.id.deal_badge));
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("badge", "Deal Badge"));
		waitFor(() -> "2".equals(badge(news, R.id.deal_badge)));

		// back on the main screen, as the system orders it, its badge rises again
		newsScreen.pause();
		mainScreen.resume();
		newsScreen.stop().destroy();
		assertEquals("3", badge(main, R.id.news_badge));
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("badge", "Event Badge"));
		// An event message also counts toward the main news badge.
		waitFor(() -> "4".equals(badge(main, R.id.news_badge)));
	}

	@Test
	public void theAppKeepsTheLatestLocationWhileTheMainScreenRuns() {
		pickCity("København");
		Application app = RuntimeEnvironment.getApplication();
		// Fine-location permission is granted so the main screen can receive fixes.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location(55.6761, 12.5683));
		idle();
		// The application object holds the newest fix.
		assertEquals(55.6761, FFApplicationContext.FFAPP.currentLocation.getLatitude(), 1e-9);

		main.pause().stop().destroy();
		// After the main screen is destroyed, a new fix must not replace the stored one.
		shadowOf(manager).simulateLocation(location(56.1590, 10.2120));
		idle();
		assertEquals(55.6761, FFApplicationContext.FFAPP.currentLocation.getLatitude(), 1e-9);
	}
}
