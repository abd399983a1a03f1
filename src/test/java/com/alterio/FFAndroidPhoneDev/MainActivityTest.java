/*
 * Tests MainActivity's rotating background, city chooser, search bar, launch-count rating prompt,
 * badges and cleanup on exit. State that outlives one screen sits in the FFAppData shared
 * preferences, read through appData, so several tests call start() repeatedly and check what each
 * launch reads and writes there. Most tests pick a city with pickCity before starting; the city
 * test starts with none and uses the chooser the screen opens on its own.
 */
package com.alterio.FFAndroidPhoneDev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.alterio.FFAndroidPhoneDev.utils.ShopListAdapter;
import com.alterio.FFAndroidPhoneDev.views.FFBadgeView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

	/**
	 * Mode 0 is MODE_PRIVATE, the same file the activity uses for its app data.
	 */
	private static SharedPreferences appData() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("FFAppData", 0);
	}

	private static ActivityController<MainActivity> start() {
		return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
	}

	@Test
	public void backgroundIsDownloadedAndTheNextStartPicksAnother() {
		pickCity("København");
		ActivityController<MainActivity> first = start();
		// The background is set asynchronously, and FFPreviousBG records which image was shown.
		waitFor(() -> first.get().bgLayout.getBackground() != null);
		String shown = appData().getString("FFPreviousBG", "");
		assertTrue(shown, shown.contains("/MainBackground-640x960/"));
		// The first screen is destroyed before the second start, so only one main screen is live.
		first.pause().stop().destroy();

		MainActivity second = start().get();
		waitFor(() -> second.bgLayout.getBackground() != null);
		String next = appData().getString("FFPreviousBG", "");
		assertTrue(next.contains("/MainBackground-640x960/"));
		// The second launch reads FFPreviousBG and must pick a different image from the same
		// folder.
		assertNotEquals(shown, next);
	}

	@Test
	public void pickedCityIsShownKeptAndSentByTheLists() {
		MainActivity main = start().get();
		assertEquals(View.VISIBLE, main.cityView.getVisibility());

		// back closes the open chooser and stays on the screen
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, main.cityView.getVisibility());
		assertFalse(main.isFinishing());

		click(main, R.id.main_choosecity);
		ListView cities = (ListView) main.cityView.getChildAt(0);
		// Item 1 of the chooser is Aarhus; choosing it stores FFCity with its country code and
		// hides the chooser.
		shadowOf(cities).performItemClick(1);
		assertEquals("Aarhus", ((TextView) main.findViewById(R.id.main_cityLabel)).getText().toString());
		assertEquals("Aarhus", appData().getString("FFCity", ""));
		assertEquals("DK", appData().getString("FFCountry", ""));
		assertEquals(View.GONE, main.cityView.getVisibility());
		// Shop lists opened afterwards use the stored city, so the first tøj shop is one from
		// Aarhus.
		assertEquals("Retro Loppen", firstStoreOfList("tøj"));

		// the location choice shows no city and lists every city's shops
		click(main, R.id.main_choosecity);
		// Item 3 is the location choice: it is stored as its string resource while the label stays
		// empty.
		shadowOf(cities).performItemClick(3);
		assertEquals("", ((TextView) main.findViewById(R.id.main_cityLabel)).getText().toString());
		assertEquals(main.getString(R.string.city_choice_location), appData().getString("FFCity", ""));
		assertEquals("Lille Bjørn", firstStoreOfList("kids"));
	}

	/**
	 * Opens a shop list for a category keyword and returns the first store's name once the adapter
	 * has rows, reading the adapter's values so no row view has to be laid out.
	 */
	private static String firstStoreOfList(String keyword) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopListActivity.class);
		intent.putExtra("CategoryName", keyword);
		ShopListActivity shops = open(intent);
		ListView list = shops.findViewById(R.id.shop_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return ((ShopListAdapter) list.getAdapter()).values.get(0)._storeName;
	}

	@Test
	public void searchOpensTheShopListForTheKeyAndAnEmptyKeyDoesNothing() {
		pickCity("København");
		MainActivity main = start().get();
		TextView searchBar = main.findViewById(R.id.main_searchbar);

		// With the bar empty, the search button starts nothing.
		click(main, R.id.main_searchBtn);
		assertNull(shadowOf(main).getNextStartedActivity());

		searchBar.setText("ecco");
		// The keyboard's search action sends the typed text as SearchKey.
		searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("ecco", nextStarted().getStringExtra("SearchKey"));
	}

	@Test
	public void ratingPromptComesOnTheTwentiethLaunchAndReviewStopsIt() {
		pickCity("København");
		start();
		// The first launch stores version code 1 and starts LunchCount at 0, with no prompt.
		assertEquals(1, appData().getInt("VersionCode", 0));
		assertEquals(0, appData().getInt("LunchCount", -1));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// From a stored 18, the next start stores 19 and shows nothing; the start after that, with
		// 19 stored, shows the prompt.
		appData().edit().putInt("LunchCount", 18).commit();
		start();
		assertEquals(19, appData().getInt("LunchCount", 0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		start();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rate_alert_message),
				shadowOf(prompt).getMessage().toString());
		// The positive button opens the app's market page and sets RemindLater to false.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=com.alterio.FFAndroidPhoneDev", nextStarted().getDataString());
		assertFalse(appData().getBoolean("RemindLater", true));

		ShadowAlertDialog.reset();
		// With RemindLater false, even a stored 19 brings no prompt; reset clears the last dialog
		// so a null really means none was shown.
		appData().edit().putInt("LunchCount", 19).commit();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cancelStopsTheRatingPromptAndANewVersionStartsCountingAgain() {
		pickCity("København");
		// A count of 39 with the current version brings the prompt on this start.
		appData().edit().putInt("VersionCode", 1).putInt("LunchCount", 39).commit();
		start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(appData().getBoolean("RemindLater", true));

		// A stored version code of 0 differs from the app's 1, so the count returns to 0 and
		// RemindLater to true, even though the prompt was dismissed.
		appData().edit().putInt("VersionCode", 0).putInt("LunchCount", 19).commit();
		start();
		assertEquals(1, appData().getInt("VersionCode", 0));
		assertEquals(0, appData().getInt("LunchCount", -1));
		assertTrue(appData().getBoolean("RemindLater", false));
	}

	@Test
	public void badgesShowTheStoredCounts() {
		pickCity("København");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("Trend Badge", 2).putInt("News Badge", 1).putInt("Deal Badge", 3).commit();
		MainActivity main = start().get();
		FFBadgeView trends = main.findViewById(R.id.trend_badge);
		FFBadgeView news = main.findViewById(R.id.news_badge);
		assertEquals(View.VISIBLE, trends.getVisibility());
		assertEquals("2", trends.getText().toString());
		// The news badge shows news plus deals, 1 + 3 = 4, while trends keeps its own count of 2.
		assertEquals("4", news.getText().toString());
	}

	@Test
	public void exitClearsTheCacheFolder() throws Exception {
		pickCity("København");
		ActivityController<MainActivity> main = start();
		// A file placed in the cache directory must be gone after destroy, while the isCitySet
		// flag survives.
		File cached = new File(main.get().getCacheDir(), "store1.png");
		assertTrue(cached.createNewFile());
		main.pause().stop().destroy();
		assertFalse(cached.exists());
		assertTrue(appData().getBoolean("isCitySet", false));
	}
}
