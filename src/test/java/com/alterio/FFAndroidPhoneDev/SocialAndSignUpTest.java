/*
 * Tests for SocialSelectionActivity, whose rows start view intents or the club sign-up form, and
 * for SubscribeActivity, which sends a sign-up that WebServiceStandIn records in signUps and then
 * shows an AlertDialog. The form helper opens the form, fills its three fields and submits.
 * dialogTitle waits for the newest dialog and reads its title. Each test takes the size of signUps
 * before submitting, to see what the submit sent.
 */
package com.alterio.FFAndroidPhoneDev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import webservice.WebServiceStandIn;

/**
 * The social links and the sign-up form.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialAndSignUpTest extends AppTestBase {

	@Test
	public void socialRowsOpenTheBrowserOrTheInstalledAppAndTheClubSignUp() {
		SocialSelectionActivity social = Robolectric.buildActivity(SocialSelectionActivity.class).setup().get();
		click(social, R.id.tableRow1);
		// nextStarted takes the intent each click started; with no Facebook app installed, row 1
		// gives the https page address.
		assertEquals("https://facebook.com/100000000000001", nextStarted().getDataString());
		click(social, R.id.tableRow2);
		assertEquals("https://instagram.com/sampleshopfeed", nextStarted().getDataString());
		click(social, R.id.tableRow4);
		assertEquals("https://twitter.com/SampleShopFeed", nextStarted().getDataString());

		// Row 3 starts the sign-up form, passing the register_ff URL and the subscribe_shop label
		// instead of a web address.
		click(social, R.id.tableRow3);
		Intent signUp = nextStarted();
		assertEquals(social.getString(R.string.webservice_register_ff), signUp.getStringExtra("RequestURL"));
		assertEquals(social.getString(R.string.subscribe_shop), signUp.getStringExtra("Label"));

		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		facebook.applicationInfo = new android.content.pm.ApplicationInfo();
		facebook.applicationInfo.packageName = facebook.packageName;
		shadowOf(social.getPackageManager()).installPackage(facebook);
		click(social, R.id.tableRow1);
		assertEquals("fb://page/100000000000001", nextStarted().getDataString());
	}

	private static SubscribeActivity form(String requestUrl, String name, String mobile, String email) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscribeActivity.class);
		intent.putExtra("RequestURL", requestUrl);
		// Title and Label are fixed, so only the URL and the three field values vary between
		// tests.
		intent.putExtra("Title", "Kundeklub");
		intent.putExtra("Label", "Tilmeld dig kundeklubben");
		SubscribeActivity form = open(intent);
		((TextView) form.findViewById(R.id.subscribe_edit_name)).setText(name);
		((TextView) form.findViewById(R.id.subscribe_edit_mobile)).setText(mobile);
		((TextView) form.findViewById(R.id.subscribe_edit_email)).setText(email);
		click(form, R.id.subscribe_submit);
		return form;
	}

	private static String dialogTitle() {
		// Any existing dialog satisfies this wait at once, which is why a test resets
		// ShadowAlertDialog before a second submit.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void aFilledFormSignsUpAndAnEmptyFieldSendsNothing() {
		// The URL ends in "sId=1&&", and the recorded sign-up holds sId 1 beside cName, cEmail and
		// cPno, so the query parameter in the URL arrives together with the form fields.
		String shopClub = RuntimeEnvironment.getApplication().getString(R.string.webservice_register_shop) + "sId=1&&";
		// The size before submitting is also the index of the entry this submit adds.
		int before = WebServiceStandIn.signUps.size();
		form(shopClub, "Jens Hansen", "+45 12345678", "jens@example.dk");
		assertEquals("Registered Successfully !!", dialogTitle());
		Map<String, String> signUp = WebServiceStandIn.signUps.get(before);
		assertEquals(Map.of("sId", "1", "cName", "Jens Hansen", "cEmail", "jens@example.dk", "cPno", "+45 12345678"), signUp);

		ShadowAlertDialog.reset();
		SubscribeActivity empty = form(shopClub, "Jens", "", "jens@example.dk");
		assertEquals("All fields are mandatory!!", dialogTitle());
		// With the mobile field empty, the dialog appears without any request: the loader stays
		// GONE and signUps has grown by the first submit only.
		assertEquals(View.GONE, empty.findViewById(R.id.loaderView).getVisibility());
		assertEquals(before + 1, WebServiceStandIn.signUps.size());
	}

	@Test
	public void anAnswerThatComesAfterTheFormIsLeftShowsNoDialog() {
		int before = WebServiceStandIn.signUps.size();
		// finish is called straight after submitting, so the answer arrives for an activity that
		// has already finished.
		form(RuntimeEnvironment.getApplication().getString(R.string.webservice_register_ff), "Jens", "12345678", "jens@example.dk").finish();
		// The request is known to be recorded before the test starts watching for a late dialog.
		waitFor(() -> WebServiceStandIn.signUps.size() > before);
		// the answer reaches the left screen while its main looper runs on for a second
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end)
			waitFor(() -> true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aFailedSignUpShowsTheErrorDialog() throws Exception {
		WebServiceStandIn.stop();
		try {
			form(RuntimeEnvironment.getApplication().getString(R.string.webservice_register_ff), "Jens", "12345678", "jens@example.dk");
			// The expected title includes its trailing space.
			assertEquals("An error occurred !! ", dialogTitle());
		} finally {
			WebServiceStandIn.start();
		}
	}
}
