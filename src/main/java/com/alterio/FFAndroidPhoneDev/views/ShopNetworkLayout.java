/*
 * Shows or hides a shop's subscribe, Facebook, website and webshop buttons, which are looked up by
 * id inside this layout. Each button is driven by a string in which "FALSE", in any case, means
 * absent. InitializeViews must run before any button is clicked, because both click handlers start
 * activities through the context it stores. The three link buttons keep their URL as the view tag,
 * and one shared listener opens it. The subscribe button builds a registration URL from the stored
 * store id and launches SubscribeActivity with it, plus a title and a label.
 */
package com.alterio.FFAndroidPhoneDev.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.alterio.FFAndroidPhoneDev.R;
import com.alterio.FFAndroidPhoneDev.SubscribeActivity;

@SuppressLint("NewApi")
public class ShopNetworkLayout extends LinearLayout {

	private Context pContext;
	/**
	 * Set by UpdateViews only when the customer-club value is not "FALSE", and read later by the
	 * subscribe handler; it keeps its old value when a later call hides the button.
	 */
	String storeID = "";
	String facebookURL = null;
	String websiteURL = null;
	String webshopURL = null;

	public ShopNetworkLayout(Context context) {
		super(context);
	}

	public ShopNetworkLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShopNetworkLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void InitializeViews(Context c) {
		pContext = c;
	}

	/**
	 * Each argument is either "FALSE" to hide its button or a value to attach to it; a null
	 * argument throws NullPointerException at its equalsIgnoreCase call. Buttons are made visible
	 * explicitly, so a later call can bring back one that an earlier call hid.
	 */
	public void UpdateViews(String customerClub, String fbURL,
			String websiteRequestURL, String webshopRequestURL) {
		
		if(customerClub.equalsIgnoreCase("FALSE")){
			findViewById(R.id.shop_subscribe_Btn).setVisibility(View.GONE);
		}
		else{
			storeID = customerClub;
			FFCustomButton signUpButton = (FFCustomButton)findViewById(R.id.shop_subscribe_Btn);
			signUpButton.setVisibility(View.VISIBLE);
			signUpButton.setTag(customerClub);
			signUpButton.setClickable(true);
			signUpButton.setOnClickListener(OnSubscribe);	
		}
		
		if(!fbURL.equalsIgnoreCase("FALSE")){
			FFCustomButton fbButton = (FFCustomButton)findViewById(R.id.shop_facebook_Btn);
			fbButton.setVisibility(View.VISIBLE);
			fbButton.setTag(fbURL);
			fbButton.setClickable(true);
			fbButton.setOnClickListener(OnOpenRequest);	
		}
		else{
			findViewById(R.id.shop_facebook_Btn).setVisibility(View.GONE);
		}
		
		if(!websiteRequestURL.equalsIgnoreCase("FALSE")){
			FFCustomButton websiteButton = (FFCustomButton)findViewById(R.id.shop_website_Btn);
			websiteButton.setVisibility(View.VISIBLE);
			websiteButton.setTag(websiteRequestURL);
			websiteButton.setClickable(true);
			websiteButton.setOnClickListener(OnOpenRequest);	
		}
		else{
			findViewById(R.id.shop_website_Btn).setVisibility(View.GONE);
		}
		
		if(!webshopRequestURL.equalsIgnoreCase("FALSE")){
			FFCustomButton webshopButton = (FFCustomButton)findViewById(R.id.shop_webshop_Btn);
			webshopButton.setVisibility(View.VISIBLE);
			webshopButton.setTag(webshopRequestURL);
			webshopButton.setClickable(true);
			webshopButton.setOnClickListener(OnOpenRequest);	
		}
		else{
			findViewById(R.id.shop_webshop_Btn).setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the URL back from the clicked button's tag. The NEW_TASK flag is needed when the
	 * stored context is not an activity.
	 */
	View.OnClickListener OnOpenRequest = new View.OnClickListener() {
		public void onClick(View v) {
			String RequestURL = (String) v.getTag();

			Log.e("MyTag", "Request URL : " + RequestURL);
			Intent openURLIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(RequestURL));
			openURLIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pContext.startActivity(openURLIntent);

		}
	};
	
	View.OnClickListener OnSubscribe = new View.OnClickListener() {
		public void onClick(View v) {

			// Example: with a store id of 42, the URL is the register-shop string resource
			// followed by "sId=42&&".
			String RequestURL = getResources().getString(R.string.webservice_register_shop)+"sId="+storeID+"&&";
			String title = getResources().getString(R.string.title_activity_subscribe);
			String pLabel = getResources().getString(R.string.subscribe_shop);

			Intent iSignup = new Intent(pContext, SubscribeActivity.class);
			iSignup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			iSignup.putExtra("RequestURL", RequestURL);
			iSignup.putExtra("Title", title);
			iSignup.putExtra("Label", pLabel);
			pContext.startActivity(iSignup);
		}
	};
}
