/*
 * Provides three buttons for an event: one opens the shop's detail page, one opens a subscribe
 * form, and one opens a share screen. InitializeViews must run first, because it stores the
 * Context used to launch every activity and attaches the listeners. setID, setShopData and
 * setShareData can be called before or after that. The listeners read these fields at click time,
 * so each click uses the latest values, or "" if a value was never set.
 */
package com.alterio.FFAndroidPhoneDev.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alterio.FFAndroidPhoneDev.EventShareActivity;
import com.alterio.FFAndroidPhoneDev.R;
import com.alterio.FFAndroidPhoneDev.ShopDetailActivity;
import com.alterio.FFAndroidPhoneDev.SubscribeActivity;

@SuppressLint("NewApi")
public class EventNetworkLayout extends RelativeLayout {

	private FFCustomButton shopinfoBtn = null;
	private FFCustomButton signupBtn = null;
	private FFCustomButton shareBtn = null;
	/**
	 * Every activity is launched from this Context with FLAG_ACTIVITY_NEW_TASK, so it need not be
	 * an Activity.
	 */
	private Context pContext = null;
	private String eID = "";
	private String shopData = "";
	private String shareData = "";
	

	public EventNetworkLayout(Context context) {
		super(context);
	}

	public EventNetworkLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	public EventNetworkLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
	}
	
	public void InitializeViews(Context c)
	{
		pContext = c;
		shopinfoBtn = (FFCustomButton) findViewById(R.id.shop_info_Btn);
		shopinfoBtn.setClickable(true);
		shopinfoBtn.setOnClickListener(OpenShopDetail);			
		signupBtn = (FFCustomButton) findViewById(R.id.sign_up_Btn);
		signupBtn.setClickable(true);
		signupBtn.setOnClickListener(OnSubscribe);
		
		shareBtn = (FFCustomButton) findViewById(R.id.event_share_Btn);
		shareBtn.setClickable(true);
		shareBtn.setOnClickListener(OnShareEvent);
	}
	
	public void setID(String _id)
	{
		eID = _id;
	}
	
	public void setShopData(String _data)
	{
		shopData = _data;
	}
	
	public void setShareData(String _data)
	{
		shareData = _data;
	}
	
	View.OnClickListener OnSubscribe = new View.OnClickListener() {
		public void onClick(View v) {
			// The request URL is the registration resource followed by "eId=<id>&&". For example,
			// the id "42" ends the URL with "eId=42&&". The URL is passed along with a title and a
			// label for the subscribe screen.
			String URL = getResources().getString(R.string.webservice_register_event)+"eId="+eID+"&&";
			String title = getResources().getString(R.string.title_activity_event_details);
			String label = getResources().getString(R.string.subscribe_event);
			Intent iSignup = new Intent(pContext,SubscribeActivity.class);
			iSignup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			iSignup.putExtra("RequestURL", URL);
			iSignup.putExtra("Title", title);
			iSignup.putExtra("Label", label);
			pContext.startActivity(iSignup);
		}
    };
    
    View.OnClickListener OpenShopDetail = new View.OnClickListener() {
		public void onClick(View v) {
			Intent iShop = new Intent(pContext,ShopDetailActivity.class);
			Bundle bundle = new Bundle();
			// The shop data string is passed unchanged under the "RowData" key, which the detail
			// activity reads.
			bundle.putString("RowData", shopData);
			iShop.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			iShop.putExtras(bundle);
			pContext.startActivity(iShop);
		}
    };
    
    View.OnClickListener OnShareEvent = new View.OnClickListener() {
		public void onClick(View v) {
			Intent iShare = new Intent(pContext,EventShareActivity.class);
			Bundle bundle = new Bundle();
			// The share payload is passed unchanged under the "ShareData" key.
			bundle.putString("ShareData", shareData);
			iShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			iShare.putExtras(bundle);
			pContext.startActivity(iShare);
		}
    };

}
