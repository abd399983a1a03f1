/*
 * Turns a JSON array of shout-outs into child views appended to a scrolling list. InitializeViews
 * must run first to look up the list container. Each element whose shoutOutType is 1 is inflated
 * as a deal card and each of type 2 as a news card; other types are skipped.
 */
package com.alterio.FFAndroidPhoneDev.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alterio.FFAndroidPhoneDev.R;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShoutOutLayout extends LinearLayout {

	ScrollView shoutoutListView = null;
	LinearLayout shoutoutList = null;
	
	public ShoutOutLayout(Context context) {
		super(context);
	}

	public ShoutOutLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShoutOutLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void InitializeViews(){
		shoutoutListView = (ScrollView)findViewById(R.id.shoutout_scrollview);
		shoutoutList = (LinearLayout)findViewById(R.id.shoutout_scrolllist);
	}
	
	/**
	 * Returns true once at least one card was added. Any exception, such as bad JSON, a missing
	 * shoutOutType, or a null list before InitializeViews, returns false even though earlier cards
	 * stay appended. Calls append without clearing. Example: an array holding one type-1 and one
	 * type-3 object adds one deal card and returns true.
	 */
	public boolean addNewsAndDeals(String data){
		boolean status = false;
		try{
			
			JSONArray shoutOutList =  new JSONArray(data);

			Log.v("addNewsAndDeals", "shoutoutData : "+shoutOutList.length());
			for (int i = 0; i < shoutOutList.length(); i++) {
				
				JSONObject shoutoutData = (JSONObject) shoutOutList.get(i);
				if(shoutoutData.getInt("shoutOutType") == 1){
					LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Passing the list as parent with attachToRoot false gives the card the list's
					// layout params without attaching it; addView attaches it only after its
					// fields are filled.
					ShoutoutDealLayout shoutoutdeal = (ShoutoutDealLayout)inflater.inflate(R.layout.layout_shoutout_deals, shoutoutList, false);
					shoutoutdeal.CreateDeal(shoutoutData.toString());
					shoutoutList.addView(shoutoutdeal);
					status = true;
				}
				else if(shoutoutData.getInt("shoutOutType") == 2){
					LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					ShoutoutNewsLayout shoutoutNews = (ShoutoutNewsLayout)inflater.inflate(R.layout.layout_shoutout_news, shoutoutList, false);
					shoutoutNews.CreateNews(shoutoutData.toString());
					shoutoutList.addView(shoutoutNews);
					status = true;
				}
			}
		}catch(Exception ex){
			Log.e("MyException", ""+ex.getMessage());
			status = false;
		}
		System.gc();
		return status;
	}
}
