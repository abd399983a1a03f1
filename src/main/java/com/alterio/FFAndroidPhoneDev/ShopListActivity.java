/*
 * Shows the shops for a category or a search keyword, loaded as an XML document from a web
 * service, with an optional map of the same shops. onCreate builds the request URL from the intent
 * extras and the saved city, then starts a WebServiceDocument. Its listener turns store elements
 * into rows and marker options and posts them as messages to Handlers created with the activity.
 * Those Handlers fill the list adapter and the map, and the adapter's completion callback shows
 * the title buttons again and hides the loader. Tapping a row or a marker's info window opens
 * ShopDetailActivity, and the lifecycle methods pause, resume or stop the adapter's distance
 * requests, the loader and analytics.
 */
package com.alterio.FFAndroidPhoneDev;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alterio.FFAndroidPhoneDev.utils.FFEventListener;
import com.alterio.FFAndroidPhoneDev.utils.FFShopAdapterListener;
import com.alterio.FFAndroidPhoneDev.utils.ShopListAdapter;
import com.alterio.FFAndroidPhoneDev.utils.ShopListComparator;
import com.alterio.FFAndroidPhoneDev.utils.ShopRowValues;
import com.alterio.FFAndroidPhoneDev.utils.WebServiceDocument;
import com.alterio.FFAndroidPhoneDev.views.FFAndroidMapLayout;
import com.alterio.FFAndroidPhoneDev.views.FFCustomButton;
import com.alterio.FFAndroidPhoneDev.views.FFCustomErrorLayout;
import com.alterio.FFAndroidPhoneDev.views.FashionFinderCustomLabel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ShopListActivity extends FragmentActivity implements GoogleMap.OnInfoWindowClickListener {

	/**
	 * 0 for a category list and 1 for a search; it picks which "not found" message array
	 * OnNoShopsFound shows.
	 */
	int listType = 0;
	/**
	 * Sent as the analytics screen name in onStart; it stays empty when the intent carries neither
	 * extra.
	 */
	String PageName = "";
	FFCustomButton refreshButton,mapButton;
	/**
	 * The current loader; refresh replaces it and onDestroy stops it.
	 */
	WebServiceDocument webLoader = null;
	private ListView shopList = null;
	private FFAndroidMapLayout mapLayout = null;
	FFCustomErrorLayout errorView = null;
	/**
	 * Holds the base string resource, then the encoded keyword, then the "&city=" parameter;
	 * refresh reuses it unchanged.
	 */
	private String sURL = "";
	/**
	 * When this equals "new" (ignoring case), the new-shops URL and title are used, sorting is
	 * skipped and the badge is cleared on pause.
	 */
	String keyWord = "";
	/**
	 * Replaced in onCreate by the real density, which getURLSubstring uses to pick an image size.
	 */
	private int DPI = DisplayMetrics.DENSITY_DEFAULT;
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Relies on the row view's tag holding its ShopRowValues; the cast fails for any other tag.
	 */
	AdapterView.OnItemClickListener onShopSelected = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			ShopRowValues rowData = (ShopRowValues)view.getTag();
			OpenShopDetails(rowData);
			
		}
	};
	
	/**
	 * Both buttons stay hidden until onAdapterComplete shows them again; the markers are cleared
	 * so the reload does not stack a second set on the map.
	 */
	View.OnClickListener OnRefreshButtonClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			mapButton.setVisibility(View.INVISIBLE);
			refreshButton.setVisibility(View.INVISIBLE);
			
			findViewById(R.id.shop_list_loader).setVisibility(View.VISIBLE);
			if(mapLayout.mapView != null){
				mapLayout.mapView.clear();
			}
			webLoader = null;
			webLoader = new WebServiceDocument(sURL, ffShopsListener);
			webLoader.load();
			
		}
	};
	/**
	 * The button's label holds the state: showing the "map" string means the map is hidden.
	 * Without a map view the user is offered the Play Services store page.
	 */
	View.OnClickListener OnMapButtonClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mapLayout.mapView != null){
				if(mapButton.getText().toString().equalsIgnoreCase(getString(R.string.map))){
					mapButton.setText(getString(R.string.done));
					mapLayout.setVisibility(View.VISIBLE);
					mapLayout.resetView(screenWidth,screenHeight);
				}else {
					mapButton.setText(getString(R.string.map));
					mapLayout.setVisibility(View.GONE);
				}
			}else {
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShopListActivity.this);
				alertDialog.setTitle("Missing Google Play Services");
				alertDialog.setMessage("Would you like to download now..");
				alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						Uri uri;
						Intent goToMarket;
						// The market: scheme needs a store app; when none handles it, the
						// ActivityNotFoundException branch opens the web address instead.
						try {
							uri = Uri.parse("market://details?id="+"com.google.android.gms");
						    goToMarket = new Intent(Intent.ACTION_VIEW,uri);
						    startActivity(goToMarket);
						}
						catch(ActivityNotFoundException e){
						    uri = Uri.parse("https://play.google.com/store/apps/details?id="+"com.google.android.gms");
						    goToMarket = new Intent(Intent.ACTION_VIEW,uri);
						    startActivity(goToMarket);

						}

						dialog.cancel();
					}
				});
				alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.cancel();
					}
				});
				alertDialog.show();
			}
			
		}
	};
	/**
	 * Gets the parsed rows on the activity's thread. The "new" list keeps the server's order;
	 * other lists are sorted, and a failed sort is only logged, leaving the received order.
	 */
	Handler setShops = new Handler() {
		public void handleMessage(Message msg) {
			ArrayList<ShopRowValues> shopsArray = (ArrayList<ShopRowValues>)msg.obj;	
				Log.v("MyTag", "setShops ->  shopsArray Length = "+(!keyWord
						.equalsIgnoreCase("new")));
				
				if(	!keyWord
						.equalsIgnoreCase("new")){
					try{
						Collections.sort(shopsArray, new ShopListComparator());
					}catch(Exception e){
						Log.i("MyTag", "setShops -> sort : Exception = "+e.getMessage());
					}
				}
				
				
				// The last argument is the same sort flag, true for every list except "new".
				ShopListAdapter sListAdapter = new ShopListAdapter(getBaseContext(), R.layout.layout_shop_list_row,!keyWord
            		.equalsIgnoreCase("new"));
				sListAdapter.setNotifyOnChange(true);
				sListAdapter.setOnAdapterCompleteListener(onListAdapterComplete);
		        shopList.setAdapter(sListAdapter);
		        shopList.setScrollingCacheEnabled(false);
				
		        // The data is set before distance requests start; the adapter later reports
		        // through onListAdapterComplete, which drives onAdapterComplete.
		        sListAdapter.setData(shopsArray);
		        
		        sListAdapter.startDistanceRequest(shopsArray);
			
		}
    };
    /**
     * Reached on both success and error of the adapter, so the buttons return and the loader hides
     * either way.
     */
    Handler onAdapterComplete = new Handler() {
    	public void handleMessage(Message msg) {
    		
    		mapButton.setVisibility(View.VISIBLE);
    		refreshButton.setVisibility(View.VISIBLE);
    		
			findViewById(R.id.shop_list_loader).setVisibility(View.GONE);
		}	
    };
    Handler setShopMarkers = new Handler() {
		public void handleMessage(Message msg) {
			// Empty when there was no map view during parsing, since no markers were built then.
			ArrayList<MarkerOptions> shopsAnns = (ArrayList<MarkerOptions>)msg.obj;
			mapLayout.AddMarkers(shopsAnns);
		}
    };
    
    /**
     * Used for an empty document, a null document, any parse exception and errors while a network
     * is connected. The title buttons stay hidden here.
     */
    Handler OnNoShopsFound = new Handler() {
		public void handleMessage(Message msg) {
			String[] eMsg;
			if(listType == 0){
				eMsg = getResources().getStringArray(R.array.no_shops_found);
			}else {
				eMsg = getResources().getStringArray(R.array.no_search_found);
			}
			
			
			
			// The array's first entry is the title and the second the body; each array needs at
			// least two entries.
			errorView.setErrorMessage(eMsg[0], eMsg[1]);
			errorView.setVisibility(View.VISIBLE);
			findViewById(R.id.shop_list_loader).setVisibility(View.GONE);
		}
	};
	/**
	 * Only sent when onError finds no connected active network.
	 */
	Handler OnNetworkError = new Handler() {
			public void handleMessage(Message msg) {
				String[] eMsg = getResources().getStringArray(R.array.no_network_connection);
				errorView.setErrorMessage(eMsg[0], eMsg[1]);
				errorView.setVisibility(View.VISIBLE);
				findViewById(R.id.shop_list_loader).setVisibility(View.GONE);
				
			}
		};
	/**
	 * Only onComplete(Document) and onError act; the remaining callbacks are empty. Results reach
	 * the views only through Handler messages.
	 */
	FFEventListener ffShopsListener  = new FFEventListener() {
		

		@Override
		public void onComplete(Document doc) {
			Log.i("MyTag", "Doc Content ");
			if (doc != null) {
				try {
					// Each store element with both coordinates becomes one row. Child names are
					// matched case-insensitively, unknown children are ignored, and missing children
					// leave the row's fields at their defaults.
					NodeList shops = doc.getElementsByTagName("store");
					Log.i("MyTag", "Doc Content \t" + shops.getLength());
					// Zero store elements go to OnNoShopsFound, as do all exceptions via the catch
					// below.
					if (shops.getLength() > 0) {
						
						Log.i("MyTag", "Doc Content \t" + shops.item(0).getNodeName());
						ArrayList<MarkerOptions> markerOpts = new ArrayList<MarkerOptions>();
						ArrayList<ShopRowValues> shopsArray = new ArrayList<ShopRowValues>();
						Log.i("MyTag", "onComplete ->  shops Length = "+shops.getLength());
						for(int i=0;i<shops.getLength();i++){
							
							ShopRowValues rowData = new ShopRowValues();
							Node shop = shops.item(i);
							
							NodeList shopData = shop.getChildNodes();
							for(int j=0;j<shopData.getLength();j++){
								
								// store id
								if(shopData.item(j).getNodeName().equalsIgnoreCase("StoreID")){
									// A non-numeric StoreID throws here and the catch discards the
									// whole document, not just this shop.
									rowData._storeID = Integer.parseInt(shopData.item(j).getTextContent().trim());
								}
								
								// store name
								if(shopData.item(j).getNodeName().equalsIgnoreCase("StoreName")){
									rowData._storeName = shopData.item(j).getTextContent().trim();
								}
								
								// Thumbnail URL 
								if(shopData.item(j).getNodeName().equalsIgnoreCase("StoreThumbnail")){
									// Thumbnail and banner addresses are rewritten to the
									// screen-size folder by GenerateValidURL.
									rowData._thumbnailURL = GenerateValidURL(shopData.item(j).getTextContent().trim());
								}
								
								// Banner URL 
								if(shopData.item(j).getNodeName().equalsIgnoreCase("StoreBanner")){
									rowData._bannerURL = GenerateValidURL(shopData.item(j).getTextContent().trim());
								}
								
								// Store Contact 
								if(shopData.item(j).getNodeName().equalsIgnoreCase("StoreContact")){
									// Unlike the other fields this is not trimmed; it becomes the
									// marker snippet and is compared again in onInfoWindowClick.
									rowData._contact = shopData.item(j).getTextContent();
								}
								
								// Latitude
								if(shopData.item(j).getNodeName().equalsIgnoreCase("StoreLatitude")){
									rowData._latitude = shopData.item(j).getTextContent().trim();
								}
								
								// Longitude 
								if(shopData.item(j).getNodeName().equalsIgnoreCase("StoreLongitude")){
									rowData._longitude = shopData.item(j).getTextContent().trim();
								}
								
								
							}
							Log.i("MyTag", "ffShopsListener OnComplete "+i);
							// A shop without both coordinates is left out of the list and the map.
							if(rowData._longitude!=null && rowData._latitude!=null){
							
								shopsArray.add(rowData);
								
								// Markers are only built when the map view exists; a non-numeric
								// coordinate then throws in newMarker and drops all results.
								if(mapLayout.mapView != null){
									markerOpts.add(newMarker(rowData));
								}
							}
								
								
								
								
						
						
							}
							
						// Sent even if every shop was filtered out, so the list shows empty
						// instead of the error view. For example, three stores with one lacking
						// StoreLatitude give two rows and two markers.
						Message msg = new Message();
						msg.obj = shopsArray;
						setShops.sendMessage(msg);
						
						Message mapMsg = new Message();
						mapMsg.obj = markerOpts;
						setShopMarkers.sendMessage(mapMsg);
						
						
					}else {
						Message msg = new Message();
						OnNoShopsFound.sendMessage(msg);
					}
				} catch (Exception e) {
					Log.i("MyTag", "ffShopsListener OnComplete Exception : " +e.getLocalizedMessage());
					Message msg = new Message();
					OnNoShopsFound.sendMessage(msg);
				}
				
			}else {
				Message msg = new Message();
				OnNoShopsFound.sendMessage(msg);
			}
		}
		
		@Override
		public void onError(Throwable error) {
			
			// A missing or disconnected active network shows the network message; any other
			// failure is treated as "no shops".
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (activeNetworkInfo == null
                    || !activeNetworkInfo.isConnected()) {
            	Message msg = new Message();
				OnNetworkError.sendMessage(msg);
            }else {
            	Message msg = new Message();
				OnNoShopsFound.sendMessage(msg);
            }
			
			Log.e("MyException"," Exception : "+error);
		}
		@Override
		public void onDownloadComplete(ArrayList<Drawable> d) {
			
		}
		@Override
		public void onComplete(String item) {
			
		}
		@Override
		public void onComplete(Drawable d) {
			
		}
		@Override
		public void onComplete(ArrayList<JSONObject> item) {
			
		}
	};
	
	/**
	 * Both outcomes send the same message, so the loader never stays up once the adapter finishes.
	 */
	FFShopAdapterListener onListAdapterComplete = new FFShopAdapterListener() {
		
		@Override
		public void onError(Throwable error) {

			Message msg = new Message();
			onAdapterComplete.sendMessage(msg);
			
			
		}
		
		@Override
		public void onComplete(String item) {
			
			Message msg = new Message();
			onAdapterComplete.sendMessage(msg);
		}
	};
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The metrics only need the window manager, so they are read before super.onCreate and the
		// layout.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		DPI  = displaymetrics.densityDpi;
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_list);
		
		
		
		Intent i = getIntent();
		// CategoryName wins when both extras are present. With neither, keyWord stays empty and
		// sURL ends up holding only the city parameter.
		if(i.getStringExtra("CategoryName")!=null){
			listType = 0;
			keyWord = i.getStringExtra("CategoryName");
			if(keyWord.equalsIgnoreCase("new")){
				sURL = getString(R.string.webservice_new_shops);
				
			}else {
				sURL = getString(R.string.webservice_shops);
			}
			PageName = "Category Selection Screen : " +keyWord;
		}else if(i.getStringExtra("SearchKey")!=null){
			listType = 1;
			keyWord = i.getStringExtra("SearchKey");
			sURL = getString(R.string.webservice_search);
			PageName = "Stores Search Screen : "+keyWord;
		}
		if(keyWord != null){
			try {
				// The encoded keyword goes straight onto the base string, so "Shoes & Bags" is
				// appended as "Shoes+%26+Bags".
				sURL = sURL.concat(URLEncoder.encode(keyWord,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// customize title
		RelativeLayout titleBar = 	(RelativeLayout)findViewById(R.id.shop_titleLayout);

		FashionFinderCustomLabel  titleLabel = 	(FashionFinderCustomLabel)titleBar.findViewById(R.id.trends_titleLabel);
		
		if(keyWord.equalsIgnoreCase("new")){
			titleLabel.setText(R.string.title_activity_new_stores);
		}else {
			titleLabel.setText(R.string.title_activity_shop_list);
		}
		
		refreshButton = (FFCustomButton)titleBar.findViewById(R.id.title_leftButton);
		// Both title buttons stay hidden until the first load completes through onAdapterComplete.
		refreshButton.setVisibility(View.INVISIBLE);
		ViewGroup.LayoutParams lp = refreshButton.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		refreshButton.setLayoutParams(lp);
		// setBackground needs API 16, the first level above ICE_CREAM_SANDWICH_MR1; older devices
		// use the older setter.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
		    refreshButton.setBackground(getResources()
		    		.getDrawable(R.drawable.list_refresh_btn_selector));
		} else {
			refreshButton.setBackgroundDrawable(getResources()
		    		.getDrawable(R.drawable.list_refresh_btn_selector));
		}
		refreshButton.setClickable(true);
		refreshButton.setText("");
		refreshButton.setOnClickListener(OnRefreshButtonClicked);
		
		mapButton = (FFCustomButton)titleBar.findViewById(R.id.title_rightButton);
		mapButton.setVisibility(View.INVISIBLE);
		mapButton.setText(getString(R.string.map));
		mapButton.setOnClickListener(OnMapButtonClicked);
		
		shopList = (ListView) findViewById(R.id.shop_listview);
		shopList.setOnItemClickListener(onShopSelected);
		
		mapLayout = (FFAndroidMapLayout)findViewById(R.id.shops_map_layout);
		// mapView can still be null after this, so every map use in this class checks it first.
		mapLayout.InitViews(this);
		mapLayout.setVisibility(View.GONE);
		
		if(mapLayout.mapView != null){
			mapLayout.mapView.setOnInfoWindowClickListener(this);
		}
		
		errorView = (FFCustomErrorLayout)findViewById(R.id.shop_error_layout);
		errorView.setVisibility(View.GONE);
		
		// The saved "FFCity" name is used unless it equals the location-choice string, which falls
		// back to "ALL". The name is then swapped for the matching "code" in the cities JSON
		// resource; an unmatched name, or a JSON error, sends the name as it is.
		String cityName = "ALL";
		SharedPreferences prefs = getSharedPreferences("FFAppData", MODE_PRIVATE);
		if(prefs != null) {
			if(!prefs.getString("FFCity", "ALL").equalsIgnoreCase(getString(R.string.city_choice_location))){
				cityName = prefs.getString("FFCity", "ALL");
			}
			
			String cities = getString(R.string.cities);
			JSONArray cityJSON;
			try {
				cityJSON = new JSONArray(cities);
				for (int j = 0; j < cityJSON.length(); j++) {
					JSONObject city = cityJSON.getJSONObject(j);
					// contentEquals is exact and case-sensitive, unlike the keyword checks
					// elsewhere.
					if(city.getString("name").contentEquals(cityName)){
						cityName = city.getString("code");
						break;
					}
				}
			} catch (JSONException e) {
				Log.e("MyTag","Cities Exception : \n"+ e.getMessage());
			}
		}
		try {
			sURL = sURL.concat("&city="+ URLEncoder.encode(cityName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Log.v("ShopListActivity", "URL : " + sURL);
		// Loading starts only after every view is found, because the callbacks use shopList,
		// mapLayout and errorView.
		webLoader = new WebServiceDocument(sURL, ffShopsListener);
		webLoader.load();
		
		
		
	}
	@Override
	public void onInfoWindowClick(Marker marker) {
		// A marker is matched back to its row by store name and contact, ignoring case; the first
		// matching row wins when two shops share both.
		String title = marker.getTitle();
		String snippet = marker.getSnippet();
		
		ArrayList<ShopRowValues> shopsArray = ((ShopListAdapter)shopList.getAdapter()).values;
		for (int i = 0; i < shopsArray.size(); i++) {
			ShopRowValues row = shopsArray.get(i);
			if(row._storeName.equalsIgnoreCase(title) && row._contact.equalsIgnoreCase(snippet)){
				OpenShopDetails(row);
				break;
			}
		}
	}
	
	private void OpenShopDetails(ShopRowValues _data){
		// The details are passed as one string with unquoted keys and quoted values, under the
		// "RowData" extra; text values go through JSONObject.quote.
		String data = "{storeID : \""+ _data._storeID
				+ "\",storeName : " + JSONObject.quote(_data._storeName)
				+ ",bannerURL : " + JSONObject.quote(_data._bannerURL)
				+ ",contact : " + JSONObject.quote(_data._contact)
				+ ",latitude : \""+ _data._latitude 
				+ "\",longitude : \"" + _data._longitude 
				+ "\"}";
		Intent iShop = new Intent(ShopListActivity.this,ShopDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("RowData", data);
		iShop.putExtras(bundle);
		startActivity(iShop);
	}
	/**
	 * Splits on "/" and adds "-" and a size to each segment equal to Thumbnail or Banner, ignoring
	 * case. On a high-density screen, "img/Thumbnail/a.jpg" becomes "img/Thumbnail-480x800/a.jpg".
	 * Empty segments from "//" are kept and rejoined, but String.split drops trailing empty ones,
	 * so a final slash is lost.
	 */
	private String GenerateValidURL(String oldURL){
		String[] parts = oldURL.split("/");
		String newURL = parts[0];
		for(int j=1;j<parts.length;j++){
			if(parts[j].equalsIgnoreCase("Thumbnail")){
				parts[j] = parts[j].concat("-").concat(getURLSubstring());
			}else if(parts[j].equalsIgnoreCase("Banner")){
				parts[j] = parts[j].concat("-").concat(getURLSubstring());
			}
			newURL = newURL.concat("/").concat(parts[j]);
		}
		
		return newURL;
	}
	
	/**
	 * Only exact low, medium or high densities get their own size; every other density value gets
	 * the largest.
	 */
	private String getURLSubstring(){
		
		
		
		if(DPI == DisplayMetrics.DENSITY_LOW){
			return "240x320";
		}else if(DPI == DisplayMetrics.DENSITY_MEDIUM){
			return "320x480";
		}else if(DPI == DisplayMetrics.DENSITY_HIGH){
			return "480x800";
		}else{
			return "640x960";
		}
	}
	private MarkerOptions newMarker(ShopRowValues _data) {
			// parseDouble throws on text that is not a number; onComplete's catch then replaces
			// the whole list with the "not found" message.
			LatLng markerLatLng = new LatLng(Double.parseDouble(_data._latitude), Double.parseDouble(_data._longitude));
		
		String contact = _data._contact;
		
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource (R.drawable.map_annotation_pin);
		return new MarkerOptions().position(markerLatLng).title(_data._storeName).snippet(contact).icon (icon);
	}
	@Override
	protected void onPause() {
		
		// The adapter is null until setShops runs, hence the checks before pausing distance
		// requests.
		super.onPause();
		//stop the distance loop for regular updates
		if(shopList != null){
			ShopListAdapter listAdapter = ((ShopListAdapter)shopList.getAdapter());
			if(listAdapter != null){
				listAdapter.pauseDistanceRequest();
			}
		}

		// The badge is cleared on every pause of the "new" list, not only when leaving it.
		if(	keyWord
			.equalsIgnoreCase("new")){
			ClearNewShopBadge();
		}
		
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		//resume the distance calculation loop
		if(shopList != null){
			ShopListAdapter listAdapter = ((ShopListAdapter)shopList.getAdapter());
			if(listAdapter != null){
				listAdapter.resumeDistanceRequest();
			}
		}

		
	}
	@Override
	public void onStart() {
		super.onStart();
		// onStart runs on each return to the activity, so each return is sent as a new screen
		// view.
		EasyTracker.getInstance().activityStart(this);
		EasyTracker.getTracker().sendView(PageName);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	protected void onDestroy() {
		
		// Stops the download and the distance requests so neither keeps running after the activity
		// is destroyed.
		super.onDestroy();
		//stop the web service download
		if(webLoader != null){
			webLoader.stop();
		}
		
		//stop the distance requests of the list adapter
		if(shopList != null){
			ShopListAdapter listAdapter = ((ShopListAdapter)shopList.getAdapter());
			if(listAdapter != null){
				listAdapter.stopDistanceRequest();
			}
		}

		
		
	}
	private void ClearNewShopBadge(){
		// Writes to the default preferences, not the "FFAppData" file that holds the city; commit
		// writes synchronously.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("Store Badge", 0);
		edit.commit();
	}
	
	
}
