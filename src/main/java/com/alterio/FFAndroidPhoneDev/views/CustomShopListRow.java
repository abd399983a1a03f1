/*
 * Shows a shop's distance in a list row and loads its thumbnail when the row's focus changes. Call
 * Init after the row's children exist and before setDistance, because setDistance writes into the
 * label that Init looks up. setImage only stores a URL; onFocusChanged later hands it to the
 * thumbnail view.
 */
package com.alterio.FFAndroidPhoneDev.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.alterio.FFAndroidPhoneDev.R;
import com.alterio.FFAndroidPhoneDev.utils.ShopRowValues;

@SuppressLint("NewApi")
public class CustomShopListRow extends LinearLayout {

	private FashionFinderCustomLabel distanceLabel = null;
	private String image;
	private static final String TAG = "CustomShopListRow";

	public CustomShopListRow(Context context) {
		super(context);
	}

	public CustomShopListRow(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	public CustomShopListRow(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
	}
	
	public void Init()
	{
		distanceLabel = (FashionFinderCustomLabel) findViewById(R.id.shop_row_distance);
	}
	
	public void setDistance(ShopRowValues data)
	{
		// A distance of zero or less counts as unknown, so the data object is asked to set it from
		// its own latitude and longitude before formatting.
		if(data._distance<=0)
			data.setDistance(data._latitude,data._longitude);
		
		// distance is in kilometres; US users get imperial units
		float d = (float) data._distance;
		
		// Shown as is when the distance is still not positive after the recompute.
		String distance = "--";
		
		if(d>0)
		{
			SharedPreferences prefs = getContext().getSharedPreferences("FFAppData", Context.MODE_PRIVATE);
			// The country comes from the app's private preferences and is "DK" when unset; only
			// "US", in any letter case, switches to imperial units.
			String cCode = prefs.getString("FFCountry", "DK");
			Log.v(TAG,cCode);
			if(cCode.equalsIgnoreCase("US"))
			{
				String unit = "";
				// Picks the largest unit that gives at least 1. For example, 0.5 km is 0.31 miles,
				// which is below 1, so it becomes 546.8 yards. Feet are used only below about 0.9
				// m.
				if( (d*0.621371) >= 1)
				{
					d = (float) (d*0.621371);
					unit = " miles";
				}else if( (d*1093.61) >=1)
				{
					d = (float) (d*1093.61);
					unit = " yards";
				}else
				{
					d = (float) (d*3280.84);
					unit = " feet";
				}
				distance = String.format("%.1f", d) + unit;
			}else
			{
				if(d >= 1)
					distance = String.format("%.1f", d) + " km";
				else
				{
					// Under 1 km the value is cut to whole metres, so 0.4567 km shows as "456
					// meter".
					int m = (int) (1000*d);
					distance = String.valueOf(m) + " meter"; 
				}	
					
				// Uses a comma as the decimal separator, as in "2,3 km". Metre strings contain no
				// dot, so they are unchanged.
				distance = distance.replace(".", ",");
			}
		
			// Only a route distance is shown as exact. A straight-line estimate gets " approx.",
			// in US units too.
			String type = (data._distanceType == ShopRowValues.ROUTE_DISTANCE) ? "" : " approx.";
			distance = distance.concat(type);
		}
		distanceLabel.setText(distance);
	}
	
	public void setImage(String url)
	{
		image = url;
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
	    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	    // Runs on both gaining and losing focus, and each time it reinitialises the thumbnail and
	    // sets the image again.
	    if(image!=null)
		{
			ImageViewWithProgressBar thumbView = (ImageViewWithProgressBar)findViewById(R.id.thumbView);
			thumbView.InitializeViews();
			thumbView.setImage(image);
		}
	}

}
