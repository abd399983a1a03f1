/*
 * Fills seven day rows, Monday through Sunday, with opening and closing times taken from two
 * comma-separated strings. Position i in each string belongs to the i-th entry of childIDs and
 * days, so those two arrays must stay the same length and order. Each row receives the localized
 * day name from resources.
 */
package com.alterio.FFAndroidPhoneDev.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alterio.FFAndroidPhoneDev.R;

@SuppressLint("NewApi")
public class ShopTimingLayout extends LinearLayout {

	/**
	 * Row view ids in Monday-to-Sunday order, matched by index with the day-name resources below.
	 */
	int[] childIDs = { R.id.shop_timings_row_mon, R.id.shop_timings_row_tue,
			R.id.shop_timings_row_wed, R.id.shop_timings_row_thr,
			R.id.shop_timings_row_fri, R.id.shop_timings_row_sat,
			R.id.shop_timings_row_sun };
	
	int[] days = { R.string.monday, R.string.tuesday,
			R.string.wednesday, R.string.thursday, R.string.friday,
			R.string.saturday, R.string.sunday };

	public ShopTimingLayout(Context context) {
		super(context);
	}

	public ShopTimingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShopTimingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setTimings(String openDays, String closeDays)
	{
		
		String sOpen[] =  openDays.split(",");
		String sClose[] = closeDays.split(",");
		
		for (int i = 0; i < childIDs.length; i++) 
		{
			ShopTimingRowLayout rowLayout = (ShopTimingRowLayout) findViewById(childIDs[i]);
			String dayName = this.getResources().getString(days[i]);
			String openTime = "";
			String closeTime = "";
			// Missing entries and the placeholders "HH:MM", a single space or "NULL" (any case)
			// all show "--". Example: "09:00,HH:MM" gives Monday 09:00, then "--" for Tuesday and
			// the five days after it. An empty entry between two commas matches none of these and
			// is shown blank.
			if(sOpen.length <= i) 
			{
				openTime = "--";
			}
			else if(sOpen[i].equalsIgnoreCase("HH:MM") || sOpen[i].equalsIgnoreCase(" ") || sOpen[i].equalsIgnoreCase("NULL"))
			{
				openTime = "--";
			}
			else
			{
				openTime = sOpen[i];
			}
			
			if(sClose.length <= i)
			{
				closeTime = "--";
			}
			else if(sClose[i].equalsIgnoreCase("HH:MM") || sClose[i].equalsIgnoreCase(" ") || sClose[i].equalsIgnoreCase("NULL"))
			{
				closeTime = "--";
			}
			else
			{
				closeTime = sClose[i];
			}
					
			rowLayout.setTimings(dayName, openTime, closeTime);
		}
	}
}
