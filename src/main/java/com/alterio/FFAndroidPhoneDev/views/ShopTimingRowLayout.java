/*
 * Writes a day name and its opening and closing times into three labels found by id in this row,
 * and shows "--" for any value passed as null. Each call replaces the text set by the previous
 * one.
 */
package com.alterio.FFAndroidPhoneDev.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alterio.FFAndroidPhoneDev.R;

@SuppressLint("NewApi")
public class ShopTimingRowLayout extends LinearLayout {

	public ShopTimingRowLayout(Context context) {
		super(context);
	}

	public ShopTimingRowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShopTimingRowLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only null triggers the "--" fallback here; an empty string is shown as empty. Placeholder
	 * strings such as "HH:MM" are turned into "--" by ShopTimingLayout before it calls this
	 * method.
	 */
	public void setTimings(String day, String openingTime, String closingTime) {
		if (day != null) {
			FashionFinderCustomLabel lblDay = (FashionFinderCustomLabel) findViewById(R.id.dayLabel);
			 lblDay.setText(day);
		}
		else
		{
			FashionFinderCustomLabel lblDay = (FashionFinderCustomLabel) findViewById(R.id.dayLabel);
			 lblDay.setText("--");
		}

		if (openingTime != null) {
			FashionFinderCustomLabel lblOpenTime = (FashionFinderCustomLabel) findViewById(R.id.openTimeLabel);
			lblOpenTime.setText(openingTime);
		}
		else
		{
			FashionFinderCustomLabel lblOpenTime = (FashionFinderCustomLabel) findViewById(R.id.openTimeLabel);
			lblOpenTime.setText("--");
		}

		if (closingTime != null) {
			FashionFinderCustomLabel lblCloseTime = (FashionFinderCustomLabel) findViewById(R.id.closeTimeLabel);
			lblCloseTime.setText(closingTime);
		}
		else
		{
			FashionFinderCustomLabel lblCloseTime = (FashionFinderCustomLabel) findViewById(R.id.closeTimeLabel);
			lblCloseTime.setText("--");
		}
	}
}
