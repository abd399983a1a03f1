/*
 * Robolectric tests drive ShopListActivity through intents that carry a CategoryName or SearchKey
 * extra, then read the rows back from its ShopListAdapter. They check sorting, distance text,
 * thumbnails, search misses, the map toggle, refresh, badge clearing and load failures. Each
 * screen test first picks a city, and sometimes a position, through AppTestBase helpers, then
 * opens the activity. Rows and thumbnails arrive after the activity is created, so each test hands
 * a condition to waitFor before it asserts. The failure test stops WebServiceStandIn and restarts
 * it in a finally block so that later tests still reach it.
 */
package com.alterio.FFAndroidPhoneDev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.alterio.FFAndroidPhoneDev.utils.ShopListAdapter;
import com.alterio.FFAndroidPhoneDev.utils.ShopListComparator;
import com.alterio.FFAndroidPhoneDev.utils.ShopRowValues;
import com.alterio.FFAndroidPhoneDev.views.FFCustomErrorLayout;
import com.alterio.FFAndroidPhoneDev.views.ImageViewWithProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShopListTest extends AppTestBase {

	/**
	 * Builds an explicit intent for ShopListActivity with one string extra: CategoryName lists a
	 * category and SearchKey runs a search.
	 */
	private static Intent listIntent(String extra, String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopListActivity.class);
		intent.putExtra(extra, value);
		return intent;
	}

	/** The list once the adapter has reported that its rows are complete. */
	private static ListView loaded(ShopListActivity shops) {
		ListView list = shops.findViewById(R.id.shop_listview);
		// Loading counts as finished when shop_list_loader turns GONE, not when the adapter has
		// rows, so an empty result also returns here.
		waitFor(() -> shops.findViewById(R.id.shop_list_loader).getVisibility() == View.GONE);
		return list;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ShopListAdapter adapter = (ShopListAdapter) list.getAdapter();
		// Names come from the adapter's values list rather than from child views, so rows not yet
		// laid out still count; the loop is bounded by getCount().
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(adapter.values.get(i)._storeName);
		return names;
	}

	@Test
	public void categoryListShowsTheCitysShopsNearestFirstWithThumbnailsAndRouteDistances() throws Exception {
		pickCity("København");
		// The position is set before opening so the sort and the route distances have one to work
		// from.
		setLocation(55.6950, 12.5500);
		ShopListActivity shops = open(listIntent("CategoryName", "sko"));
		ListView list = loaded(shops);
		// the service's third shoe shop has no coordinates and is left out
		assertEquals(List.of("Skohuset", "Nordic Style"), names(list));

		View first = list.getChildAt(0);
		assertEquals("Skohuset", text(first, R.id.shop_row_title));
		assertEquals("Nørrebrogade 40,\n 2200 København N", text(first, R.id.shop_row_address));
		// The actual text is the assertion message, so a failure shows what was rendered; the
		// pattern needs exactly three digits and " meter", so "450 meter" passes and "1,2 km"
		// fails.
		assertTrue(text(first, R.id.shop_row_distance), text(first, R.id.shop_row_distance).matches("\\d{3} meter"));
		// The farther shop is written in kilometres with a comma as the decimal mark and one
		// decimal, so "2,4 km" matches while "2.4 km" or "12,4 km" does not.
		assertTrue(text(list.getChildAt(1), R.id.shop_row_distance).matches("2,\\d km"));
		assertEquals(View.VISIBLE, shops.findViewById(R.id.title_rightButton).getVisibility());

		// each finished thumbnail refreshes the rows; the screen shows the placeholder's colour
		waitFor(() -> ((ImageView) ((ImageViewWithProgressBar) list.getChildAt(0).findViewById(R.id.thumbView)).getChildAt(0)).getDrawable() != null
				&& ((ImageView) ((ImageViewWithProgressBar) list.getChildAt(1).findViewById(R.id.thumbView)).getChildAt(0)).getDrawable() != null);
		View screen = shops.getWindow().getDecorView();
		// The whole decor view is drawn into an ARGB_8888 bitmap of its own size, so the pixel
		// check tests what is actually painted rather than a view's drawable.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(new File("target/shop-list.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageViewWithProgressBar thumb = list.getChildAt(0).findViewById(R.id.thumbView);
		int[] at = new int[2];
		thumb.getLocationInWindow(at);
		// getLocationInWindow gives the thumbnail's top-left in the same coordinates as the
		// bitmap, so adding half its size samples its centre; a thumbnail at (16, 120) sized 80 by
		// 80 is read at (56, 160).
		assertEquals(0xff2471a3, shot.getPixel(at[0] + thumb.getWidth() / 2, at[1] + thumb.getHeight() / 2));
	}

	@Test
	public void withoutALocationTheRowsShowNoDistance() {
		pickCity("København");
		ShopListActivity shops = open(listIntent("CategoryName", "sko"));
		ListView list = loaded(shops);
		assertEquals(2, list.getChildCount());
		// With no position set, the rows still load, and "--" takes the place of a distance.
		assertEquals("--", text(list.getChildAt(0), R.id.shop_row_distance));
	}

	@Test
	public void shopsAtTheSameDistanceSortAsEqual() {
		ShopRowValues unknown = new ShopRowValues(), alsoUnknown = new ShopRowValues();
		// Two fresh ShopRowValues with nothing set compare as 0, so the comparator orders neither
		// before the other.
		assertEquals(0, new ShopListComparator().compare(unknown, alsoUnknown));
	}

	@Test
	public void searchMatchesNamesAndBrandsAndANoMatchShowsTheSearchMessage() {
		pickCity("København");
		// The search finds Skohuset, whose name does not contain "ecco", so the match comes from
		// its brands.
		assertEquals(List.of("Skohuset"), names(loaded(open(listIntent("SearchKey", "ecco")))));

		ShopListActivity none = open(listIntent("SearchKey", "zzz"));
		FFCustomErrorLayout error = none.findViewById(R.id.shop_error_layout);
		// A search that finds nothing shows shop_error_layout instead of rows; its first two
		// TextView children carry the first two strings of no_search_found.
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		String[] message = none.getResources().getStringArray(R.array.no_search_found);
		assertEquals(message[0], ((TextView) error.getChildAt(0)).getText().toString());
		assertEquals(message[1], ((TextView) error.getChildAt(1)).getText().toString());
	}

	@Test
	public void newShopsKeepTheServicesOrderAndLeavingClearsTheirBadge() {
		// Picks the chooser entry labelled city_choice_location instead of a named city, then sets
		// a position.
		pickCity(RuntimeEnvironment.getApplication().getString(R.string.city_choice_location));
		setLocation(56.1590, 10.2120);
		// The badge is preset to 3 so that reading 0 after pausing proves leaving the screen reset
		// it; the -1 default would expose a missing key.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("Store Badge", 3).commit();
		// Built with an ActivityController rather than open so that the test can pause it
		// afterwards.
		ActivityController<ShopListActivity> shops = Robolectric.buildActivity(ShopListActivity.class, listIntent("CategoryName", "new")).setup();
		// Unlike the nearest-first category list, the "new" category keeps the order the service
		// sent.
		assertEquals(List.of("Nordic Style", "Silke", "Guld og Glimmer"), names(loaded(shops.get())));
		assertEquals(shops.get().getString(R.string.title_activity_new_stores), text(shops.get().findViewById(R.id.shop_titleLayout), R.id.trends_titleLabel));

		shops.pause();
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("Store Badge", -1));
	}

	@Test
	public void mapShowsTheShopsAndAnInfoWindowOpensItsShop() throws Exception {
		pickCity("København");
		ShopListActivity shops = open(listIntent("CategoryName", "sko"));
		loaded(shops);
		TextView mapButton = shops.findViewById(R.id.title_rightButton);
		View map = shops.findViewById(R.id.shops_map_layout);

		// The first click shows the map layout and relabels the button with done; the second click
		// hides it and restores the map label.
		mapButton.performClick();
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(shops.getString(R.string.done), mapButton.getText().toString());
		// Reaches the GoogleMap behind FFAndroidMapLayout's mapView; getMarkers returns the live
		// list of added markers, one for each shop that has coordinates.
		List<Marker> markers = ((com.alterio.FFAndroidPhoneDev.views.FFAndroidMapLayout) map).mapView.getMarkers();
		assertEquals(2, markers.size());

		// clickInfoWindow returns the adapter's info window view, then fires the info window click
		// listener, which starts an activity; nextStarted takes that intent, whose RowData extra
		// holds the shop as JSON.
		View window = ((com.alterio.FFAndroidPhoneDev.views.FFAndroidMapLayout) map).mapView.clickInfoWindow(markers.get(1));
		assertEquals("Skohuset", ((TextView) window.findViewById(R.id.marker_title)).getText().toString());
		JSONObject shop = new JSONObject(nextStarted().getStringExtra("RowData"));
		assertEquals("2", shop.getString("storeID"));

		mapButton.performClick();
		assertEquals(View.GONE, map.getVisibility());
		assertEquals(shops.getString(R.string.map), mapButton.getText().toString());
	}

	@Test
	public void refreshLoadsTheListAgain() {
		pickCity("København");
		ShopListActivity shops = open(listIntent("CategoryName", "sko"));
		ListView list = loaded(shops);
		// The old adapter is kept so the wait below can tell that a fresh adapter replaced it.
		ShopListAdapter before = (ShopListAdapter) list.getAdapter();

		click(shops, R.id.title_leftButton);
		// The loader is already visible right after the click, so the refresh starts before any
		// looper work runs.
		assertEquals(View.VISIBLE, shops.findViewById(R.id.shop_list_loader).getVisibility());
		// Requiring a different adapter instance means a refresh that left the old rows in place
		// cannot pass on the loader alone.
		waitFor(() -> list.getAdapter() != before && shops.findViewById(R.id.shop_list_loader).getVisibility() == View.GONE);
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void aFailedLoadShowsTheNetworkMessageOfflineElseNoShops() throws Exception {
		pickCity("København");
		String[] offline = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.no_network_connection);
		String[] noShops = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.no_shops_found);
		// With the service stopped but a network present, the failed load shows no_shops_found;
		// the restart in finally runs even when an assertion fails.
		WebServiceStandIn.stop();
		try {
			assertEquals(noShops[0], errorTitle(open(listIntent("CategoryName", "sko")), R.id.shop_error_layout));
			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			// Clearing the active network info makes the same failed load show
			// no_network_connection instead.
			shadowOf(cm).setActiveNetworkInfo(null);
			assertEquals(offline[0], errorTitle(open(listIntent("CategoryName", "sko")), R.id.shop_error_layout));
		} finally {
			WebServiceStandIn.start();
		}
	}
}
