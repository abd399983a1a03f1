/*
 * Tests ShopDetailActivity: what it shows for a known shop, how a drag is split between the brands
 * list and the page, and where its buttons lead. openNordicStyle picks København, opens the tøj
 * shop list, taps its first row and waits for the page's loader to hide, so each test starts from
 * a loaded page. drag builds a touch sequence on the window's decor view, so the real touch
 * routing decides which scroll view moves. A shop id with no data behind it leads to the network
 * error message.
 */
package com.alterio.FFAndroidPhoneDev;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterio.FFAndroidPhoneDev.views.FFAndroidMapLayout;
import com.alterio.FFAndroidPhoneDev.views.FFCustomScrollView;
import com.alterio.FFAndroidPhoneDev.views.ImageViewWithProgressBar;
import com.alterio.FFAndroidPhoneDev.views.ShopTimingRowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailTest extends AppTestBase {

	/** Nordic Style's page, opened from its row in the clothes list. */
	private static ShopDetailActivity openNordicStyle() {
		pickCity("København");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopListActivity.class);
		intent.putExtra("CategoryName", "tøj");
		ShopListActivity shops = open(intent);
		tapRow(shops.findViewById(R.id.shop_listview), 0);
		ShopDetailActivity shop = openNext();
		// The page content is asserted only after the loader is GONE.
		waitFor(() -> shop.findViewById(R.id.shop_detail_loader).getVisibility() == View.GONE);
		return shop;
	}

	@Test
	public void pageShowsBannerBrandsContactShoutOutsNetworksHoursAndMarker() {
		ShopDetailActivity shop = openNordicStyle();
		assertEquals("Nordic Style", text(shop.findViewById(R.id.shopinfo_titleLayout), R.id.trends_titleLabel));

		ImageViewWithProgressBar banner = shop.findViewById(R.id.shop_bannerView);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The banner image arrives asynchronously, so its colour is polled.
		waitFor(() -> shownColour(banner) == 0xff922b21);

		FFCustomScrollView brands = shop.findViewById(R.id.shop_brands_listview);
		LinearLayout brandRows = (LinearLayout) brands.getChildAt(0);
		// There are five brand rows, and the brands box is sized to show three whole rows of them.
		assertEquals(5, brandRows.getChildCount());
		assertEquals("Levi's", ((TextView) ((LinearLayout) brandRows.getChildAt(4)).getChildAt(0)).getText().toString());
		// three whole rows fill the box, and the fourth starts at its bottom edge
		waitFor(() -> brands.getHeight() > 0);
		// The box height equals the fourth row's top: three rows of height h at tops 0, h and 2h
		// give a box of 3h.
		assertEquals(brandRows.getChildAt(3).getTop(), brands.getHeight());
		LinearLayout categories = (LinearLayout) ((LinearLayout) shop.findViewById(R.id.shop_brands_cat_view)).getChildAt(1);
		assertEquals(2, categories.getChildCount());

		assertEquals("Strøget 12", text(shop.findViewById(R.id.shop_contactView), R.id.event_address_label1));
		assertEquals("33123456", text(shop.findViewById(R.id.shop_contactView), R.id.event_telephone_label));

		// a deal shout-out's value reads as the format says, then a news shout-out
		LinearLayout shoutOuts = shop.findViewById(R.id.shoutout_scrolllist);
		assertEquals(2, shoutOuts.getChildCount());
		assertEquals("599 kr", text(shoutOuts.getChildAt(0), R.id.shoutout_deal_offer));
		// The deal's original value is wrapped as "(før …)".
		assertEquals("(før 1199 kr)", text(shoutOuts.getChildAt(0), R.id.shoutout_deal_value));
		assertEquals("Ny kollektion", text(shoutOuts.getChildAt(1), R.id.shoutout_news_title));

		assertEquals(View.VISIBLE, shop.findViewById(R.id.shop_subscribe_Btn).getVisibility());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.shop_facebook_Btn).getVisibility());
		// Subscribe and Facebook show, while the webshop button is hidden for this shop.
		assertEquals(View.GONE, shop.findViewById(R.id.shop_webshop_Btn).getVisibility());

		ShopTimingRowLayout monday = shop.findViewById(R.id.shop_timings_row_mon);
		ShopTimingRowLayout sunday = shop.findViewById(R.id.shop_timings_row_sun);
		assertEquals("Mandag", text(monday, R.id.dayLabel));
		assertEquals("10:00", text(monday, R.id.openTimeLabel));
		assertEquals("18:00", text(monday, R.id.closeTimeLabel));
		// A closed day shows -- in place of a time.
		assertEquals("--", text(sunday, R.id.openTimeLabel));

		FFAndroidMapLayout map = shop.findViewById(R.id.shop_map_layout);
		assertEquals(1, map.mapView.getMarkers().size());
		assertEquals("Nordic Style", map.mapView.getMarkers().get(0).getTitle());
	}

	/** A finger drags up from (x, y) on the screen. */
	private static void drag(ShopDetailActivity shop, int x, int y, int distance) {
		// Touches go to the decor view, so dispatch through the whole view tree decides which
		// scroll view takes them.
		View screen = shop.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 5; step++)
			screen.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, x, y - distance * step / 5, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y - distance, 0));
	}

	@Test
	public void aDragStartingInTheBrandsListScrollsTheListElseThePage() {
		ShopDetailActivity shop = openNordicStyle();
		FFCustomScrollView page = shop.findViewById(R.id.shop_scrollView);
		FFCustomScrollView brands = shop.findViewById(R.id.shop_brands_listview);
		// Waits for layout and for the brands content to be taller than its box, otherwise the
		// list could not scroll at all.
		waitFor(() -> brands.getHeight() > 0 && brands.getHeight() < brands.getChildAt(0).getHeight());
		int[] at = new int[2];
		brands.getLocationInWindow(at);

		// A 40 px drag starting 2 px above the box's bottom edge must scroll the brands list and
		// leave the page still.
		drag(shop, at[0] + 20, at[1] + brands.getHeight() - 2, 40);
		assertEquals(0, page.getScrollY());
		assertTrue(brands.getScrollY() > 0);

		// A 100 px drag starting 60 px below the box must scroll the page instead.
		drag(shop, at[0] + 20, at[1] + brands.getHeight() + 60, 100);
		assertTrue(page.getScrollY() > 0);
	}

	@Test
	public void networkButtonsOpenTheClubSignUpAndTheShopsPages() {
		ShopDetailActivity shop = openNordicStyle();
		click(shop, R.id.shop_subscribe_Btn);
		Intent signUp = nextStarted();
		assertEquals(SubscribeActivity.class.getName(), signUp.getComponent().getClassName());
		// The sign-up screen gets the register-shop service URL with sId=1 appended.
		assertEquals(shop.getString(R.string.webservice_register_shop) + "sId=1&&", signUp.getStringExtra("RequestURL"));

		click(shop, R.id.shop_facebook_Btn);
		assertEquals("https://www.facebook.com/nordicstyle.example", nextStarted().getDataString());
	}

	@Test
	public void contactCallsAndTheRouteStartsFromHereOrWarnsWithoutALocation() {
		ShopDetailActivity shop = openNordicStyle();
		((View) shop.findViewById(R.id.event_address_label1).getParent()).performClick();
		// Clicking the address row's parent dials the shop's number as a tel: URI.
		assertEquals("tel:33123456", nextStarted().getDataString());

		click(shop, R.id.route_Btn);
		// With no location known yet, the route button shows a warning dialog instead of starting
		// anything.
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());

		setLocation(55.6761, 12.5683);
		click(shop, R.id.route_Btn);
		// Once a location is set, the route URL starts at it and ends at the shop's coordinates.
		assertEquals("https://maps.google.com/maps?saddr=55.6761,12.5683&daddr=55.6786,12.5790", nextStarted().getDataString());
	}

	@Test
	public void anUnknownShopShowsTheNetworkMessage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class);
		// Store 99 has no data to load, and the loosely quoted JSON with unquoted keys is still
		// accepted by org.json.
		intent.putExtra("RowData", "{storeID : \"99\",storeName : \"Gone\",bannerURL : \"\",contact : \"a, b, 1\",latitude : \"55\",longitude : \"12\"}");
		ShopDetailActivity shop = open(intent);
		// The page falls back to the first no-network string in its error layout.
		assertEquals(shop.getResources().getStringArray(R.array.no_network_connection)[0], errorTitle(shop, R.id.shop_error_layout));
	}
}
