/*
 * Fills four labels with an event's title, description, date and time. InitializeViews must run
 * first to look up the labels that setData writes to.
 */
package com.alterio.FFAndroidPhoneDev.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alterio.FFAndroidPhoneDev.R;

@SuppressLint("NewApi")
public class EventDetailLayout extends LinearLayout {

	private FashionFinderCustomLabel titleView = null;
	private FashionFinderCustomLabel detailView = null;
	private FashionFinderCustomLabel dateView = null;
	private FashionFinderCustomLabel timeView = null;

	public EventDetailLayout(Context context) {
		super(context);
	}

	public EventDetailLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	public EventDetailLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
	}
	
	public void InitializeViews()
	{
		titleView = (FashionFinderCustomLabel) findViewById(R.id.event_title_label);
		detailView = (FashionFinderCustomLabel) findViewById(R.id.event_detail_label);
		dateView = (FashionFinderCustomLabel) findViewById(R.id.event_date_label);
		timeView = (FashionFinderCustomLabel) findViewById(R.id.event_time_label);
	}
	
	public void setData(String title,String detail,String date,String time)
	{
		titleView.setText(title);
		detailView.setText(detail);
		// Date and time each follow a localized caption and a tab character.
		dateView.setText(this.getResources().getString(R.string.event_date)+"\t"+date);
		// The literal placeholder "HH:MM", in any letter case, means no time was given, so only
		// the caption is shown. The time argument must not be null.
		time = time.equalsIgnoreCase("HH:MM") ? "" : time;
		timeView.setText(this.getResources().getString(R.string.event_time)+"\t"+time);
	}
}
