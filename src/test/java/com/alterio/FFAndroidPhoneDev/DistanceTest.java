package com.alterio.FFAndroidPhoneDev;

import static org.junit.Assert.*;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.alterio.FFAndroidPhoneDev.utils.ShopRowValues;
import com.alterio.FFAndroidPhoneDev.views.CustomShopListRow;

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
		assertEquals("2,5 km approx.", shown(shop(2.54, ShopRowValues.ROUTE_DISTANCE)));
		assertEquals("456 meter", shown(shop(0.4567, ShopRowValues.RADIUS_DISTANCE)));

		RuntimeEnvironment.getApplication().getSharedPreferences("FFAppData", 0).edit().putString("FFCountry", "US").commit();
		assertEquals("1.2 miles approx.", shown(shop(2, ShopRowValues.ROUTE_DISTANCE)));
		assertEquals("546.8 yards approx.", shown(shop(0.5, ShopRowValues.ROUTE_DISTANCE)));
		assertEquals("1.6 feet", shown(shop(0.0005, ShopRowValues.RADIUS_DISTANCE)));
	}

	@Test
	public void withoutARouteTheStraightLineIsShownAndWithoutALocationNothing() throws Exception {
		ShopRowValues nowhere = shop(0, ShopRowValues.ROUTE_DISTANCE);
		nowhere._latitude = "55.6786";
		nowhere._longitude = "12.5790";
		assertEquals("--", shown(nowhere));

		setLocation(55.6786, 12.5790 - 0.01);
		ShopRowValues shop = shop(0, ShopRowValues.ROUTE_DISTANCE);
		shop._latitude = "55.6786";
		shop._longitude = "12.5790";
		shop.setDistanceFromJson(new JSONObject("{status:'OK',rows:[{elements:[{status:'NOT_FOUND'}]}]}"));
		assertEquals(ShopRowValues.RADIUS_DISTANCE, shop._distanceType);
		assertEquals("626 meter", shown(shop));

		// a refused request leaves the row as it was
		ShopRowValues refused = shop(1.5, ShopRowValues.ROUTE_DISTANCE);
		refused.setDistanceFromJson(new JSONObject("{status:'OVER_QUERY_LIMIT',rows:[]}"));
		assertEquals(1.5, refused._distance, 0);
	}
}
