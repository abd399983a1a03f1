/*
 * Downloads deals as XML for the city saved in preferences, shows them in a ListView, and opens a
 * detail dialog when a row is tapped. onCreate builds the request URL and starts a
 * WebServiceDocument that reports to ffDealListener. The listener parses each Deal element into a
 * DealRowValues and posts the result to one of three Handlers, which fill the list or show the
 * error view and hide the loading indicator. The refresh button clears the list and reloads the
 * same URL. Lifecycle methods pause, resume and stop the list adapter and the loader, and onPause
 * resets the deal badge count.
 */
package com.alterio.FFAndroidPhoneDev;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.alterio.FFAndroidPhoneDev.dialogfragments.ShoutOutDialogFragment;
import com.alterio.FFAndroidPhoneDev.utils.DealListAdapter;
import com.alterio.FFAndroidPhoneDev.utils.DealRowValues;
import com.alterio.FFAndroidPhoneDev.utils.FFEventListener;
import com.alterio.FFAndroidPhoneDev.utils.WebServiceDocument;
import com.alterio.FFAndroidPhoneDev.views.FFCustomButton;
import com.alterio.FFAndroidPhoneDev.views.FFCustomErrorLayout;
import com.alterio.FFAndroidPhoneDev.views.FashionFinderCustomLabel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public class DealListActivity extends FragmentActivity {
	
	private String TAG = "DealListActivity";
	
	private int screenWidth, screenHeight;
	
	String eURL;
	
	LinearLayout mapInfoWindow = null;
	
	private FFCustomButton refreshButton;
	
	WebServiceDocument webLoader = null;
	
	private ListView dealList = null;
	
	FFCustomErrorLayout errorView = null;
	
	FFCustomButton mapButton;
	
	/**
	 * Overwritten in onCreate with the device density; getURLSubstring chooses the image size from
	 * this value.
	 */
	private int DPI = DisplayMetrics.DENSITY_DEFAULT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		eURL = getString(R.string.webservice_deal);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		// densityDpi is what later sets the image size suffix in store thumbnail and banner URLs.
		DPI = displaymetrics.densityDpi;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal_list);

		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.deal_titleLayout);
		FashionFinderCustomLabel title = (FashionFinderCustomLabel) titleBar
				.findViewById(R.id.trends_titleLabel);
		title.setText(R.string.title_activity_deal_list);
		
		//Refresh Button code
		refreshButton = (FFCustomButton) titleBar
				.findViewById(R.id.title_leftButton);
		// Stays hidden until setDeal shows it after a successful load, so it cannot be pressed
		// while the first request is running.
		refreshButton.setVisibility(View.INVISIBLE);
		android.view.ViewGroup.LayoutParams lp = refreshButton.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;		
		refreshButton.setLayoutParams(lp);
		// setBackground exists only from API 16, the first level above ICE_CREAM_SANDWICH_MR1;
		// older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			refreshButton.setBackground(getResources().getDrawable(R.drawable.list_refresh_btn_selector));
		}
		else
		{
			refreshButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_refresh_btn_selector));
		}
		refreshButton.setClickable(true);
		refreshButton.setText("");
		refreshButton.setOnClickListener(OnRefreshButtonClicked);
		
		//Map Button code
		mapButton = (FFCustomButton) titleBar
				.findViewById(R.id.title_rightButton);
		mapButton.setVisibility(View.GONE);

		
		//ListView deal
		dealList = (ListView) findViewById(R.id.deal_listview);
		dealList.setOnItemClickListener(onDealSelected);
		
		//Error handling
		errorView = (FFCustomErrorLayout) findViewById(R.id.deal_error_layout);
		errorView.setVisibility(View.GONE);
		
		//Fetch Deals 
		String cityName = "ALL";

		//Get city Name
		SharedPreferences prefs = getSharedPreferences("FFAppData", MODE_PRIVATE);
		// The city defaults to "ALL". A saved FFCity is used unless it equals the location-choice
		// string, in which case "ALL" is kept.
		if (prefs != null){
			if (!prefs.getString("FFCity", "ALL").equalsIgnoreCase(getString(R.string.city_choice_location)))
			{
				cityName = prefs.getString("FFCity", "ALL");
			}
			
			//Get city code for name
			String cities = getString(R.string.cities);
			JSONArray cityJSON;
			try {
				cityJSON = new JSONArray(cities);

				// Replaces the city name with the code of the first entry whose name matches
				// exactly; if none matches, the name itself is sent in the query.
				for (int j = 0; j < cityJSON.length(); j++) {
					JSONObject city = cityJSON.getJSONObject(j);
					if (city.getString("name").contentEquals(cityName)) {
						cityName = city.getString("code");
						break;
					}
				}

			} catch (JSONException e) {
				// Malformed cities JSON is only logged, and the request still goes out with the
				// unconverted name.
				Log.e("MyTag", "Cities Exception : \n" + e.getMessage());
			}
		}
		
		//Load XML using WebserviceDocument
		eURL = eURL.concat("?city=" + cityName);
		// eURL now holds the city query, and the refresh listener reuses it unchanged.
		webLoader = new WebServiceDocument(eURL, ffDealListener);
		webLoader.load();
	}

	// Listener for item selection from Deals ListView
	AdapterView.OnItemClickListener onDealSelected = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
			// The cast expects each row view to carry its DealRowValues as its tag.
			DealRowValues rowData = (DealRowValues) arg1.getTag();
			OpenDealDetails(rowData);
		}
	};

	private void OpenDealDetails(DealRowValues _data) {

		// Builds the store data as a JSON-style object string. Text fields go through
		// JSONObject.quote so quotes or backslashes in names cannot break it. The id and the
		// coordinates are wrapped in plain quotes, so they arrive as strings.
		String sData = "{storeID : \"" + _data._storeID + 
					 "\",storeName : " + JSONObject.quote(_data._storeName) + 
					 ",thumbnailURL : " + JSONObject.quote(_data._storeThumbnail) + 
					 ",bannerURL : " + JSONObject.quote(_data._storeBanner) +
					 ",contact : " + JSONObject.quote(_data._storeContact) + 
					 ",latitude : \"" + _data._storeLatitude +
					 "\",longitude : \"" + _data._storeLongitude + "\"}";
		
		ShoutOutDialogFragment dialog = ShoutOutDialogFragment.newInstance(
				_data._title, _data._detail, sData);
		dialog.show(getSupportFragmentManager(), TAG);
	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The adapter exists only after setDeal has run, hence the null checks here and in
		// onResume and onDestroy.
		if (dealList != null){
			// Get the listview Adapter
			DealListAdapter listAdapter = (DealListAdapter) dealList.getAdapter();
			if (listAdapter != null) {
				listAdapter.pause();
			}
		}
		// Runs on every onPause, so the badge is reset whenever this screen leaves the foreground.
		ClearDealBadge();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (dealList != null){
			// Get the listview Adapter
			DealListAdapter listAdapter = (DealListAdapter) dealList.getAdapter();
			if (listAdapter != null) {
				listAdapter.resume();
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webLoader != null) {
			webLoader.stop();
		}
		
		if (dealList != null){
			// Get the listview Adapter
			DealListAdapter listAdapter = (DealListAdapter) dealList.getAdapter();
			if (listAdapter != null) {
				listAdapter.stop();
			}
		}
	}	
	
	View.OnClickListener OnRefreshButtonClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The button is only visible after setDeal has installed an adapter, so tmpAdapter is
			// non-null on this path. The adapter is cleared first so the old rows disappear while
			// the new request loads.
			refreshButton.setVisibility(View.INVISIBLE);
			findViewById(R.id.deal_list_loader).setVisibility(View.VISIBLE);
			
			DealListAdapter tmpAdapter = (DealListAdapter) dealList.getAdapter();
			tmpAdapter.clear();
			tmpAdapter.notifyDataSetChanged();
			
			webLoader = null;
			webLoader = new WebServiceDocument(eURL, ffDealListener);
			webLoader.load();
		}
	};

	FFEventListener ffDealListener = new FFEventListener() {

		@Override
		public void onComplete(Document doc) {
			// A null document, an empty Deal list and any parse exception all end in the same "no
			// deal found" error view.
			if (doc != null) {
				try {

					NodeList deal = doc.getElementsByTagName("Deal");
					if (deal.getLength() > 0) {
						
						ArrayList<DealRowValues> dealArray = new ArrayList<DealRowValues>();
						
						DealRowValues dealData;
						Node dealNode;
						NodeList nodeData ;
						
						for (int i = 0; i < deal.getLength(); i++) {
							
							dealData = new DealRowValues();
							
							dealNode = deal.item(i);
							nodeData = dealNode.getChildNodes();
							
							// Children are matched by name, ignoring case, and unknown names are
							// skipped. A missing child leaves that DealRowValues field at its
							// default. A DealID or StoreID that is not an integer throws
							// NumberFormatException, which discards the whole list via the catch
							// below.
							for (int j = 0; j < nodeData.getLength(); j++)
							{
								if (nodeData.item(j).getNodeName().equalsIgnoreCase("DealID")){
									dealData._ID = Integer.parseInt(nodeData.item(j).getTextContent().trim());
								}
								if (nodeData.item(j).getNodeName().equalsIgnoreCase("DealTitle")){
									dealData._title = nodeData.item(j).getTextContent().trim();
								}
								if (nodeData.item(j).getNodeName().equalsIgnoreCase("DealDetails")){
									dealData._detail = nodeData.item(j).getTextContent().trim();
								}
								if (nodeData.item(j).getNodeName().equalsIgnoreCase("DealValue")){
									dealData.setDeal(nodeData.item(j).getTextContent().trim());
								}
								if (nodeData.item(j).getNodeName().equalsIgnoreCase("StoreID")){
									dealData._storeID = Integer.parseInt(nodeData.item(j).getTextContent().trim());
								}							
								if (nodeData.item(j).getNodeName().equalsIgnoreCase("StoreName")){
									dealData._storeName = nodeData.item(j).getTextContent().trim();
								}
								if (nodeData.item(j).getNodeName().equalsIgnoreCase("StoreThumbnail")){
									// Store image URLs are rewritten to a density-specific size by
									// GenerateValidURL.
									dealData._storeThumbnail = GenerateValidURL(nodeData.item(j).getTextContent().trim());
								}							
								if (nodeData.item(j).getNodeName().equalsIgnoreCase("StoreBanner")){
									dealData._storeBanner = GenerateValidURL(nodeData.item(j).getTextContent().trim());
								}						
								if (nodeData.item(j).getNodeName().equalsIgnoreCase("StoreContact")){
									dealData._storeContact = nodeData.item(j).getTextContent().trim();
								}
								if (nodeData.item(j).getNodeName().equalsIgnoreCase("StoreLatitude")){
									dealData._storeLatitude = nodeData.item(j).getTextContent().trim();
								}
								if (nodeData.item(j).getNodeName().equalsIgnoreCase("StoreLongitude")){
									dealData._storeLongitude = nodeData.item(j).getTextContent().trim();
								}
							}
							dealArray.add(dealData);
						}
						
						
						//Handler to set adapter to listView
						Message msg = new Message();
						// The Handlers are created when the activity is constructed, so they are
						// bound to that thread's looper. handleMessage therefore updates the views
						// there, whichever thread calls onComplete.
						msg.obj = dealArray;
						setDeal.sendMessage(msg);
					} else {
						Message msg = new Message();
						OnNoDealFound.sendMessage(msg);
					}
				} catch (Exception e) {
					Log.i("MyTag","ffDealListener OnComplete Exception : "
									+ e.getLocalizedMessage());
					Message msg = new Message();
					OnNoDealFound.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				OnNoDealFound.sendMessage(msg);
			}
		}

		@Override
		public void onError(Throwable error) {
			
			// A failed request while a network is connected is shown as "no deals". Only a missing
			// or disconnected network shows the network error.
			ConnectivityManager connectivityManager = 
					(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			
			if (activeNetworkInfo != null && activeNetworkInfo.isConnected()){
				Message msg = new Message();
				OnNoDealFound.sendMessage(msg);
			}
			else{
				Message msg = new Message();
				OnNetworkError.sendMessage(msg);
			}
		}

		@Override
		public void onDownloadComplete(ArrayList<Drawable> d) {
		}

		@Override
		public void onComplete(String item) {
		}

		@Override
		public void onComplete(android.graphics.drawable.Drawable d) {
		}

		@Override
		public void onComplete(ArrayList<JSONObject> _jsonArray) {
		}
	};

	Handler setDeal = new Handler() {

		public void handleMessage(Message msg) {
			
			// msg.obj is always the ArrayList built in onComplete, which is the only sender to
			// this Handler.
			ArrayList<DealRowValues> dealArray = (ArrayList<DealRowValues>) msg.obj;
			
			dealList.setAdapter(new DealListAdapter(getBaseContext(), R.layout.layout_deal_list_row, dealArray));
			mapButton.setVisibility(View.GONE);
			// Only this success path makes the refresh button visible again.
			refreshButton.setVisibility(View.VISIBLE);
			findViewById(R.id.deal_list_loader).setVisibility(View.GONE);
		}
	};
	
	Handler OnNoDealFound = new Handler() {
		public void handleMessage(Message msg) {
			// The string array needs at least two entries, passed in order to setErrorMessage.
			String[] eMsg = getResources().getStringArray(R.array.no_deal_found);
			
			errorView.setErrorMessage(eMsg[0],eMsg[1]);
			errorView.setVisibility(View.VISIBLE);
			findViewById(R.id.deal_list_loader).setVisibility(View.GONE);
		}
	};
	
	Handler OnNetworkError = new Handler() {
		public void handleMessage(Message msg) {
			String[] eMsg = getResources().getStringArray(R.array.no_network_connection);
			
			errorView.setErrorMessage(eMsg[0],eMsg[1]);
			errorView.setVisibility(View.VISIBLE);
			findViewById(R.id.deal_list_loader).setVisibility(View.GONE);
		}
	};
			
	/**
	 * Writes to the default shared preferences, not to the "FFAppData" file that holds the city.
	 * commit writes synchronously.
	 */
	private void ClearDealBadge(){
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    SharedPreferences.Editor edit = pref.edit();
	    edit.putInt("Deal Badge", 0);
	    edit.commit();
	}
	
	/**
	 * Splits on "/" and rejoins, appending a size to any Thumbnail, N_Thumbnail or Banner segment.
	 * For example, "img/Banner/a.jpg" at medium density becomes "img/Banner-320x480/a.jpg". Empty
	 * segments survive, so "//" is kept, but split drops trailing empty strings, so a trailing
	 * slash is lost.
	 */
	private String GenerateValidURL(String oldURL) {
		String [] parts = oldURL.split("/");
		String newURL = parts[0];
		for (int partNo = 1; partNo < parts.length; partNo++) {
			if (parts[partNo].equalsIgnoreCase("N_Thumbnail")
				|| parts[partNo].equalsIgnoreCase("Thumbnail")
				|| parts[partNo].equalsIgnoreCase("Banner")) 
			{
				parts[partNo] = parts[partNo] + "-" + getURLSubstring();
			}
			newURL = newURL + "/" +  parts[partNo];
		}

		return newURL;
	}
	
	private String getURLSubstring() {
		// The initial value is always replaced. Only low, medium and high density map to their own
		// sizes, and every other density gets 640x960.
		String subString = "0x0";
		
		if (DPI == DisplayMetrics.DENSITY_LOW ) {
			subString = "240x320";
		} else if (DPI == DisplayMetrics.DENSITY_MEDIUM ) {
			subString = "320x480";
		} else if (DPI == DisplayMetrics.DENSITY_HIGH ) {
			subString = "480x800";
		} else {
			subString = "640x960";
		} 
		return subString;
	}
	
}
