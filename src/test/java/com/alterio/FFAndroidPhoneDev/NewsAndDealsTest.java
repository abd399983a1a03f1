/*
 * Opens NewsListActivity and DealListActivity for a picked city and checks their rows, the dialog
 * a row opens and the shop its Visit Store button starts. It also checks the refresh button and
 * the message shown for a city with no items. Badge counts are seeded in the default shared
 * preferences before a screen starts and read back with badge after it pauses. visitStoreOf links
 * a row tap to the dialog's title and to the RowData its negative button passes on.
 */
package com.alterio.FFAndroidPhoneDev;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The news and deal lists: rows from the service for the chosen city, the shout-out dialog and
 * its "Visit Store", refresh, the badge and the empty list.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsAndDealsTest extends AppTestBase {

	/**
	 * Returns -1 for a key that was never written, so a 0 shows that the screen stored it.
	 */
	private static int badge(String key) {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt(key, -1);
	}

	/** Taps a row, checks the dialog, and returns the shop its "Visit Store" opens. */
	private static JSONObject visitStoreOf(ListView list, int row, String title) throws Exception {
		tapRow(list, row);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title shows that the dialog belongs to the tapped row.
		assertEquals(title, org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
		// Visit Store is the dialog's negative button, and its click starts the shop screen with
		// the shop as JSON in RowData.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		return new JSONObject(nextStarted().getStringExtra("RowData"));
	}

	@Test
	public void newsRowsOpenTheirDialogAndShopThenRefreshAndLeavingClearsTheBadge() throws Exception {
		pickCity("København");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("News Badge", 4).commit();
		ActivityController<NewsListActivity> controller = Robolectric.buildActivity(NewsListActivity.class).setup();
		NewsListActivity news = controller.get();
		ListView list = news.findViewById(R.id.news_listview);
		waitFor(() -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals("Ny kollektion hos Nordic Style", text(row, R.id.news_row_title));
		assertEquals("Nordic Style", text(row, R.id.news_row_store));
		// The contact text joins street and postcode with a comma, a newline and a space.
		assertEquals("Strøget 12,\n 1160 København K", text(row, R.id.news_row_contact));
		waitFor(() -> shownColour(list.getChildAt(0).findViewById(R.id.thumbView)) == 0xff5dade2);

		JSONObject shop = visitStoreOf(list, 0, "Ny kollektion hos Nordic Style");
		assertEquals("1", shop.getString("storeID"));
		assertTrue(shop.getString("bannerURL").endsWith("/img/Banner-320x480/store1_banner.png"));

		// The title bar's left button refreshes: the loader shows, then hides again over the same
		// single row.
		click(news, R.id.title_leftButton);
		assertEquals(View.VISIBLE, news.findViewById(R.id.news_list_loader).getVisibility());
		waitFor(() -> news.findViewById(R.id.news_list_loader).getVisibility() == View.GONE && list.getChildCount() == 1);

		controller.pause();
		assertEquals(0, badge("News Badge"));
	}

	@Test
	public void dealRowsShowOfferAndPriceAndOpenTheirShop() throws Exception {
		pickCity("København");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("Deal Badge", 1).commit();
		ActivityController<DealListActivity> controller = Robolectric.buildActivity(DealListActivity.class).setup();
		ListView list = controller.get().findViewById(R.id.deal_listview);
		waitFor(() -> list.getChildCount() == 2);
		View row = list.getChildAt(0);
		assertEquals("Halv pris på jakker", text(row, R.id.deal_row_title));
		assertEquals("599 kr", text(row, R.id.deal_offer));
		assertEquals("1199 kr", text(row, R.id.deal_value));

		// Row 1 is the second deal, whose shop is store 2.
		assertEquals("2", visitStoreOf(list, 1, "To par sko").getString("storeID"));
		controller.pause();
		assertEquals(0, badge("Deal Badge"));
	}

	@Test
	public void aCityWithoutNewsOrDealsShowsTheirMessages() {
		// Odense has neither news nor deals, so each screen shows the first string of its
		// not-found array in its error layout.
		pickCity("Odense");
		assertEquals(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.no_news_found)[0],
				errorTitle(Robolectric.buildActivity(NewsListActivity.class).setup().get(), R.id.news_error_layout));
		assertEquals(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.no_deal_found)[0],
				errorTitle(Robolectric.buildActivity(DealListActivity.class).setup().get(), R.id.deal_error_layout));
	}
}
