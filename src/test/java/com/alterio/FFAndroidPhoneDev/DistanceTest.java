/*
 * Tests how a shop row formats its distance and how ShopRowValues and FFRouteDistanceFinder fill
 * it in. shown inflates a real row and reads its distance label, and shop builds values from
 * kilometres and a distance type. The last test routes HTTP through a proxy selector to a local
 * server and pauses the finder while one request is held open.
 */
package com.alterio.FFAndroidPhoneDev;

import static org.junit.Assert.*;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.alterio.FFAndroidPhoneDev.utils.FFRouteDistanceFinder;
import com.alterio.FFAndroidPhoneDev.utils.FFRouteDistanceListener;
import com.alterio.FFAndroidPhoneDev.utils.ShopRowValues;
import com.alterio.FFAndroidPhoneDev.views.CustomShopListRow;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The distance label of a shop row: route distance, else straight-line, in the country's units.
 */
@RunWith(RobolectricTestRunner.class)
public class DistanceTest extends AppTestBase {

	private static String shown(ShopRowValues shop) {
		CustomShopListRow row = (CustomShopListRow) LayoutInflater.from(RuntimeEnvironment.getApplication())
				.inflate(R.layout.layout_shop_list_row, null);
		row.Init();
		row.setDistance(shop);
		return ((TextView) row.findViewById(R.id.shop_row_distance)).getText().toString();
	}

	private static ShopRowValues shop(double km, int type) {
		ShopRowValues shop = new ShopRowValues();
		shop._distance = km;
		shop._distanceType = type;
		return shop;
	}

	@Test
	public void kilometresAndMetresWithACommaElseMilesYardsAndFeetForTheUS() {
		// 2.54 km shows to one decimal with a comma. 0.4567 km shows as whole metres cut down,
		// 456.7 to 456, and the straight-line type adds "approx.".
		assertEquals("2,5 km", shown(shop(2.54, ShopRowValues.ROUTE_DISTANCE)));
		assertEquals("456 meter approx.", shown(shop(0.4567, ShopRowValues.RADIUS_DISTANCE)));

		// With FFCountry set to US, 2 km shows as 1.2 miles, 0.5 km as 546.8 yards and 0.5 m as
		// 1.6 feet, each to one decimal.
		RuntimeEnvironment.getApplication().getSharedPreferences("FFAppData", 0).edit().putString("FFCountry", "US").commit();
		assertEquals("1.2 miles", shown(shop(2, ShopRowValues.ROUTE_DISTANCE)));
		assertEquals("546.8 yards", shown(shop(0.5, ShopRowValues.ROUTE_DISTANCE)));
		assertEquals("1.6 feet approx.", shown(shop(0.0005, ShopRowValues.RADIUS_DISTANCE)));
	}

	@Test
	public void withoutARouteTheStraightLineIsShownAndWithoutALocationNothing() throws Exception {
		ShopRowValues nowhere = shop(0, ShopRowValues.ROUTE_DISTANCE);
		nowhere._latitude = "55.6786";
		nowhere._longitude = "12.5790";
		assertEquals("--", shown(nowhere));

		// The device sits 0.01 degrees of longitude west of the shop at the same latitude, which
		// the row shows as 626 metres.
		setLocation(55.6786, 12.5790 - 0.01);
		ShopRowValues shop = shop(0, ShopRowValues.ROUTE_DISTANCE);
		shop._latitude = "55.6786";
		shop._longitude = "12.5790";
		// A NOT_FOUND element means there is no route, so the values switch to the straight-line
		// type.
		shop.setDistanceFromJson(new JSONObject("{status:'OK',rows:[{elements:[{status:'NOT_FOUND'}]}]}"));
		assertEquals(ShopRowValues.RADIUS_DISTANCE, shop._distanceType);
		assertEquals("626 meter approx.", shown(shop));

		// a refused request leaves the row as it was
		ShopRowValues refused = shop(1.5, ShopRowValues.ROUTE_DISTANCE);
		refused.setDistanceFromJson(new JSONObject("{status:'OVER_QUERY_LIMIT',rows:[]}"));
		assertEquals(1.5, refused._distance, 0);
	}

	@Test
	public void aPauseWhileRoutesLoadLeavesTheRestToResumeAndEachShopComesOnce() throws Exception {
		setLocation(55.6950, 12.5500);
		CountDownLatch secondAsked = new CountDownLatch(1), answerSecond = new CountDownLatch(1);
		// Every request gets the same answer of 1200 m. The second request blocks until
		// answerSecond opens, so the finder is mid-load when it pauses.
		int port = serve(n -> {
			if (n == 2) {
				secondAsked.countDown();
				try {
					answerSecond.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			return "{status:'OK',rows:[{elements:[{status:'OK',distance:{value:1200}}]}]}".getBytes(StandardCharsets.US_ASCII);
		});
		ArrayList<ShopRowValues> shops = new ArrayList<ShopRowValues>();
		for (int id = 1; id <= 3; id++) {
			ShopRowValues shop = shop(0, ShopRowValues.ROUTE_DISTANCE);
			shop._storeID = id;
			shop._latitude = "55.6786";
			shop._longitude = "12.5790";
			shops.add(shop);
		}
		List<String> found = new CopyOnWriteArrayList<String>();
		CountDownLatch complete = new CountDownLatch(1);
		FFRouteDistanceFinder finder = new FFRouteDistanceFinder(shops, new FFRouteDistanceListener() {
			public void onRouteFound(String key, ShopRowValues row) {
				found.add(key);
			}

			public void onComplete(int status, ArrayList<ShopRowValues> values) {
				if (status == FFRouteDistanceFinder.COMPLETE)
					complete.countDown();
			}

			public void onError(Throwable error) {
			}
		}, RuntimeEnvironment.getApplication());

		// the Distance Matrix requests go to this test's server
		ProxySelector before = ProxySelector.getDefault();
		// Every URI goes through an HTTP proxy at the local server whatever host the finder's URLs
		// name. The old selector is restored in finally.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", port)));
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			finder.setURLS();
			finder.load();
			// one shop has its route and the second is asked for: the screen pauses, then resumes
			assertTrue(secondAsked.await(10, TimeUnit.SECONDS));
			finder.pause();
			answerSecond.countDown();
			finder.resume();
			assertTrue(complete.await(10, TimeUnit.SECONDS));
		} finally {
			// Counting down again has no effect after a release, and it frees the server thread if
			// an assertion failed first.
			answerSecond.countDown();
			ProxySelector.setDefault(before);
		}
		// The keys are sorted because routes may arrive in any order, and each store id appearing
		// once shows no shop was fetched twice across the pause. The 1200 m answer becomes 1.2 in
		// _distance.
		assertEquals(List.of("1", "2", "3"), found.stream().sorted().toList());
		assertEquals(1.2, shops.get(2)._distance, 0);
	}
}
