/*
 * Shows one shop's details: onCreate reads the shop's JSON row from the launching Intent, hides
 * every section, and starts a WebServiceDocument load for that store's ID. ffShopDetailListener
 * turns the returned XML into a JSON string, stores it in newData and signals showContent, which
 * fills and reveals the sections from both newData and rowData. A null document, a missing Store
 * element, a parse exception or an exception while filling all go to OnNetworkError, which shows
 * an error message and hides the loader. The title bar's right button toggles a map layout, or
 * offers to install Google Play Services when the map view is null.
 */
package com.alterio.FFAndroidPhoneDev;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alterio.FFAndroidPhoneDev.utils.FFEventListener;
import com.alterio.FFAndroidPhoneDev.utils.WebServiceDocument;
import com.alterio.FFAndroidPhoneDev.views.DetailPageContactLayout;
import com.alterio.FFAndroidPhoneDev.views.FFAndroidMapLayout;
import com.alterio.FFAndroidPhoneDev.views.FFCustomButton;
import com.alterio.FFAndroidPhoneDev.views.FFCustomErrorLayout;
import com.alterio.FFAndroidPhoneDev.views.FFCustomScrollView;
import com.alterio.FFAndroidPhoneDev.views.FashionFinderCustomLabel;
import com.alterio.FFAndroidPhoneDev.views.ImageViewWithProgressBar;
import com.alterio.FFAndroidPhoneDev.views.ShopBrandCategoryLayout;
import com.alterio.FFAndroidPhoneDev.views.ShopNetworkLayout;
import com.alterio.FFAndroidPhoneDev.views.ShopTimingLayout;
import com.alterio.FFAndroidPhoneDev.views.ShoutOutLayout;

import java.util.ArrayList;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ShopDetailActivity extends FragmentActivity {

	/**
	 * Shop row passed in the Intent extra "RowData"; storeName, storeID, bannerURL, contact,
	 * latitude and longitude are read from it.
	 */
	private JSONObject rowData=null;
	/**
	 * Built by the listener from the XML response and read only by showContent, which is signalled
	 * after this is assigned.
	 */
	private JSONObject newData=null;
	private FFCustomButton mapButton;
	private WebServiceDocument webLoader=null;
	private ImageViewWithProgressBar bannerView=null;
	private ShopBrandCategoryLayout brand_cat_Layout=null;
	private DetailPageContactLayout contactView=null;
	private ShoutOutLayout shoutoutView=null;
	private ShopNetworkLayout networkView=null;
	private ShopTimingLayout timingView=null;
	private FFAndroidMapLayout mapLayout=null;
	private FFCustomErrorLayout errorView=null;
	/**
	 * Display size in pixels captured in onCreate, used for the banner size, the URL suffix and
	 * the map reset.
	 */
	private int screenWidth,screenHeight;
	/**
	 * Stays empty if rowData fails to parse, in which case onStart sends an empty view name.
	 */
	String PageName="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Base service URL; the store ID is appended to it once rowData is parsed.
		String eURL=getString(R.string.webservice_shop_detail);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);

		RelativeLayout titleBar=(RelativeLayout)findViewById(R.id.shopinfo_titleLayout);
		FashionFinderCustomLabel titleLabel=(FashionFinderCustomLabel)titleBar.findViewById(R.id.trends_titleLabel);
		View leftButton=titleBar.findViewById(R.id.title_leftButton);
		leftButton.setVisibility(View.INVISIBLE);

		mapButton=(FFCustomButton)titleBar.findViewById(R.id.title_rightButton);
		// Hidden until showContent succeeds, so the map cannot be opened before its marker is
		// added.
		mapButton.setVisibility(View.INVISIBLE);
		mapButton.setText(getString(R.string.map));
		mapButton.setOnClickListener(OnMapButtonClicked);
		
		FFCustomScrollView mainScrollView=(FFCustomScrollView)findViewById(R.id.shop_scrollView);
		mainScrollView.initBounceListView(50);

		FFCustomScrollView shopBrandsListView=(FFCustomScrollView)findViewById(R.id.shop_brands_listview);
		mainScrollView.addInnerScrollView(shopBrandsListView);

		bannerView=(ImageViewWithProgressBar)findViewById(R.id.shop_bannerView);
		bannerView.InitializeViews();
		bannerView.setDrawable(getResources().getDrawable(R.drawable.default_banner));
		// Each section below starts GONE and is only made visible by showContent.
		bannerView.setVisibility(View.GONE);

		LinearLayout.LayoutParams bannerLP=(LinearLayout.LayoutParams) bannerView.getLayoutParams();
		bannerLP.width=screenWidth;
		// Keeps a fixed aspect ratio, e.g. a 640 px wide screen gives a 318 px banner, and 480 px
		// gives 238.5 truncated to 238.
		bannerLP.height=(int)(screenWidth*0.496875f);

		brand_cat_Layout=(ShopBrandCategoryLayout)findViewById(R.id.shop_brands_cat_view);
		brand_cat_Layout.InitializeViews();
		brand_cat_Layout.setVisibility(View.GONE);

		contactView=(DetailPageContactLayout)findViewById(R.id.shop_contactView);
		contactView.InitializeViews(this);
		contactView.setVisibility(View.GONE);

		shoutoutView=(ShoutOutLayout)findViewById(R.id.shop_shoutoutView);
		shoutoutView.InitializeViews();
		shoutoutView.setVisibility(View.GONE);

		networkView=(ShopNetworkLayout)findViewById(R.id.shop_networkView);
		networkView.InitializeViews(getApplicationContext());
		networkView.setVisibility(View.GONE);
		
		timingView=(ShopTimingLayout)findViewById(R.id.shop_timingView);
		timingView.setVisibility(View.GONE);

		mapLayout=(FFAndroidMapLayout)findViewById(R.id.shop_map_layout);
		mapLayout.InitViews(ShopDetailActivity.this);
		mapLayout.setVisibility(View.GONE);
		
		errorView=(FFCustomErrorLayout)findViewById(R.id.shop_error_layout);
		errorView.setVisibility(View.GONE);

		Intent i=getIntent();
		try{
			
			// A missing or malformed extra throws here and lands in the catch, so no load is
			// started and the sections stay hidden.
			rowData=new JSONObject(i.getStringExtra("RowData"));
			
			titleLabel.setText(rowData.getString("storeName"));
			PageName=rowData.getString("storeName")+" Store( "+rowData.getString("storeID")+" )";
			// The ID is appended as is, so the base string must end where the ID belongs.
			eURL=eURL.concat(rowData.getString("storeID"));

			//call for shop detail
			webLoader=new WebServiceDocument(eURL, ffShopDetailListener);
			// The result arrives through ffShopDetailListener, which routes it to showContent or
			// OnNetworkError.
			webLoader.load();
			
			//call for banner image
			bannerView.setImage(rowData.getString("bannerURL"));
			
		}catch(Exception e){
			Log.e("MyException ", e.getMessage());
		}
	}
	
	/**
	 * @param oldURL original image URL
	 * @return the URL with a screen size suffix appended to every "Thumbnail" or "Banner" path segment
	 */
	private String GenerateValidURL(String oldURL) {
		String[] parts=oldURL.split("/");
		String newURL=parts[0];	// for http
		for (int i=1;i<parts.length;i++){
			if(parts[i].equalsIgnoreCase("Thumbnail") || parts[i].equalsIgnoreCase("Banner"))
				parts[i]=parts[i]+getURLSubstring();
			newURL=newURL+"/"+parts[i];
		}
		Log.v("GenerateValidURL", newURL);
		return newURL;
	}

	/**
	 * @return sub URL according to screen dimension
	 */
	private String getURLSubstring() {
		String newStr="";
		// Picks the smallest listed size that fits the width, e.g. 360 gives "-480x800"; widths
		// above 640 get an empty suffix, leaving segments unchanged.
		if(screenWidth<=240)
			newStr="-240x320";
		else if (screenWidth<=320)
			newStr="-320x480";
		else if(screenWidth<=480)
			newStr="-480x800";
		else if (screenWidth<=640)
			newStr="-640x960";
		return newStr;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();

		// onCreate has already set PageName by now, so the view is sent under the store's name and
		// ID.
		EasyTracker.getInstance().activityStart(this);
		EasyTracker.getTracker().sendView(PageName);

	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Toggles the map view, or offers to install Google Play Services when no map is available.
	 */
	android.view.View.OnClickListener OnMapButtonClicked=new android.view.View.OnClickListener() {

		@Override	
		public void onClick(View arg0) {	
			// A null mapView is the only signal used to decide that Google Play Services is
			// missing.
			if(mapLayout.mapView!=null){
				// The button's own text holds the toggle state: the map label means the map is
				// hidden, any other text means it is shown.
				if(mapButton.getText().toString().equalsIgnoreCase(getString(R.string.map))){
					mapButton.setText(getString(R.string.done));
					mapLayout.setVisibility(View.VISIBLE);
					// The map is resized to the full screen each time it is shown.
					mapLayout.resetView(screenWidth, screenHeight);
				}
				else{
					mapButton.setText(getString(R.string.map));
					mapLayout.setVisibility(View.GONE);
				}
			}
			else{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShopDetailActivity.this);
				alertDialog.setTitle("Missing Google Play Services");
				alertDialog.setMessage("Would you like to download now..");

				alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try { //alternate way of opening google play store app directly, before trying play store in browser
							Uri uri = Uri.parse("market://details?id=com.google.android.gms");
							Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);    
							startActivity(goToMarket);
						} 
						catch (ActivityNotFoundException e) {
							// Reached only when no app handles the market scheme, so the store
							// page opens in a browser instead.
							Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms");
							Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);    
							startActivity(goToMarket);
							
						}  
						
						dialog.cancel();
					}
				});

				alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				
				alertDialog.show();
			}
		}
	};

	/**
	 * Handler is signaled to display the content on View.
	 */
	Handler showContent=new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The handler was created on the main thread, so this runs there even if the listener
			// is called from another thread.
			try{
				
				bannerView.setVisibility(View.VISIBLE);

				// Sections are revealed one by one; a missing key anywhere throws to the outer
				// catch, leaving earlier sections visible next to the error view.
				brand_cat_Layout.SetBrands(newData.getString("storeBrands"));
				brand_cat_Layout.SetCategories(newData.getString("storeCategories"));
				brand_cat_Layout.setVisibility(View.VISIBLE);

				// Contact and coordinates come from the Intent row, not from the service response.
				contactView.setData(rowData.getString("contact"),rowData.getString("latitude"),rowData.getString("longitude"));
				contactView.setVisibility(View.VISIBLE);
				
				try{
					// The listener always writes shoutOuts, as an empty array when no ShoutOut
					// elements exist, and the view is shown only when addNewsAndDeals reports
					// success.
					if(newData.getJSONArray("shoutOuts")!=null){
						boolean isSuccess=shoutoutView.addNewsAndDeals(newData.getJSONArray("shoutOuts").toString());
						Log.v("showContent", "shoutoutView "+isSuccess);
						if(isSuccess)
							shoutoutView.setVisibility(View.VISIBLE);
					}
				}catch(NullPointerException e){
					Log.e("ShoutOutException", "Exception : "+e.getMessage());
					shoutoutView.setVisibility(View.GONE);
				}
				
				//Customer club custom logic
				String cClubID="FALSE";
				// networkView receives either the literal "FALSE" or the store ID, e.g.
				// customerClub "true" passes the store's ID.
				if(newData.getString("customerClub").equalsIgnoreCase("TRUE"))
					cClubID=rowData.getString("storeID");
				
				networkView.UpdateViews(cClubID, newData.getString("storeFacebook"), newData.getString("storeWebsite"), newData.getString("storeWebshop"));
				networkView.setVisibility(View.VISIBLE);
				
				timingView.setTimings(newData.getString("storeStartTiming"), newData.getString("storeEndTiming"));
				timingView.setVisibility(View.VISIBLE);
				
				// Shown even without a map view, so a tap can still offer the Play Services
				// install.
				mapButton.setVisibility(View.VISIBLE);
				if(mapLayout.mapView!=null)
				{
					// Non-numeric coordinates make parseDouble throw, which sends the error
					// message after the other sections were already shown.
					LatLng pos = new LatLng(Double.parseDouble(rowData.getString("latitude")),Double.parseDouble(rowData.getString("longitude")));
					String contact=rowData.getString("contact");
					BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_annotation_pin);
					mapLayout.AddMarker(new MarkerOptions().position(pos).title(rowData.getString("storeName")).snippet(contact).icon(icon));

				}
				
				// The loader is hidden here only on success; OnNetworkError hides it on every
				// failure path.
				findViewById(R.id.shop_detail_loader).setVisibility(View.GONE);
			}
			catch(Exception e){
				Log.e("MyException", "Exception : "+e.getMessage());
				Message msg1=new Message();
				OnNetworkError.sendMessage(msg1);
			}
			// Returning false lets the Handler's own handleMessage run too, which does nothing for
			// a plain Handler.
			return false;
		}
	});
	
	/**
	 * Handler is signaled to display network error message.
	 */
	Handler OnNetworkError=new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The resource array must hold at least two entries, as both indexes are read.
			String [] eMsg=getResources().getStringArray(R.array.no_network_connection);
			errorView.setErrorMessage(eMsg[0], eMsg[1]);
			errorView.setVisibility(View.VISIBLE);
			findViewById(R.id.shop_detail_loader).setVisibility(View.GONE);
			return false;
		}
	});
	
	
	/**
	 * listener receives the success/error respond of web service. Parses the XML response and marks current object to display through handler.
	 */
	FFEventListener ffShopDetailListener=new FFEventListener() {

		@Override
		public void onError(Throwable error) {
			// Any load error is reported with the same network error view as a bad response.
			Message msg=new Message();
			OnNetworkError.sendMessage(msg);
		}

		@Override
		public void onComplete(String item) { }

		@Override
		public void onComplete(ArrayList<JSONObject> item) { }

		@Override
		public void onComplete(Document doc) {
			if(doc!=null){
				NodeList stores = doc.getElementsByTagName("Store");
				// Only the first Store element is used; none at all is treated as a network error.
				if(stores.getLength()>0){
					try{
						Node store=stores.item(0);
						NodeList children=store.getChildNodes();
						// Builds JSON text by hand with unquoted keys, which org.json accepts, and
						// values escaped by JSONObject.quote; e.g. brands "A, B" alone gives
						// {storeBrands : "A, B",shoutOuts : []}. A missing child element leaves
						// its key out, so showContent's getString for it throws.
						String newString="{";
						
						for (int i=0;i < children.getLength();i++){
							if(children.item(i).getNodeName().equalsIgnoreCase("StoreBrands"))
								newString+="storeBrands : "+JSONObject.quote(children.item(i).getTextContent().trim())+",";
							if(children.item(i).getNodeName().equalsIgnoreCase("StoreCategories"))
								newString+="storeCategories : "+JSONObject.quote(children.item(i).getTextContent().trim())+",";
							if(children.item(i).getNodeName().equalsIgnoreCase("FacebookGroup"))
								newString+="storeFacebook : "+JSONObject.quote(children.item(i).getTextContent().trim())+",";
							if(children.item(i).getNodeName().equalsIgnoreCase("StoreWebsite"))
								newString+="storeWebsite : "+JSONObject.quote(children.item(i).getTextContent().trim())+",";
							if(children.item(i).getNodeName().equalsIgnoreCase("StoreWebshop"))
								newString+="storeWebshop : "+JSONObject.quote(children.item(i).getTextContent().trim())+",";
							if(children.item(i).getNodeName().equalsIgnoreCase("StoreStartTiming"))
								newString+="storeStartTiming : "+JSONObject.quote(children.item(i).getTextContent().trim())+",";
							if(children.item(i).getNodeName().equalsIgnoreCase("StoreEndTiming"))
								newString+="storeEndTiming : "+JSONObject.quote(children.item(i).getTextContent().trim())+",";
							if(children.item(i).getNodeName().equalsIgnoreCase("CustomerClub"))
								newString+="customerClub : "+JSONObject.quote(children.item(i).getTextContent().trim())+",";
						}


						// Searched across the whole document, not only inside the first Store.
						NodeList shoutOuts=doc.getElementsByTagName("ShoutOut");
						String shoutoutString="[";

						for (int i=0;i < shoutOuts.getLength();i++){
							children=shoutOuts.item(i).getChildNodes();
							shoutoutString+="{";
							for(int j=0;j<children.getLength();j++){
								if(children.item(j).getNodeName().equalsIgnoreCase("ShoutOutType"))
									shoutoutString+="shoutOutType : "+JSONObject.quote(children.item(j).getTextContent().trim())+",";
								if(children.item(j).getNodeName().equalsIgnoreCase("ShoutOutTitle"))
									shoutoutString+="shoutOutTitle : "+JSONObject.quote(children.item(j).getTextContent().trim())+",";
								if(children.item(j).getNodeName().equalsIgnoreCase("ShoutOutDetail"))
									shoutoutString+="shoutOutDetail : "+JSONObject.quote(children.item(j).getTextContent().trim())+",";
								if(children.item(j).getNodeName().equalsIgnoreCase("ShoutOutValue"))
									shoutoutString+="shoutOutValue : "+JSONObject.quote(children.item(j).getTextContent().trim())+",";
							}
							// Every object and array entry ends with a comma, removed later by the
							// string replacements.
							shoutoutString+="},";
						}
						shoutoutString+="]";
						// Removes the comma after the last shout-out; with none the text is just
						// "[]".
						shoutoutString=shoutoutString.replace(",]", "]");
						newString+="shoutOuts : "+shoutoutString+",";
						newString+="}";
						// This replacement covers the whole string, so it also trims the trailing
						// comma inside each shout-out object.
						newString=newString.replace(",}", "}");

						// newData must be set before the message is sent, as showContent reads it
						// directly.
						newData=new JSONObject(newString);
						Message msg=new Message();
						showContent.sendMessage(msg);
					}
					catch(Exception e){
						// Any parse failure, including malformed built JSON, ends in the error
						// view instead of partial content.
						Log.e("MyException", "Exception : "+e.getMessage());
						Message msg=new Message();
						OnNetworkError.sendMessage(msg);
					}
				}
				else { 
					Message msg=new Message();
					OnNetworkError.sendMessage(msg);
				}
			}
			else{ 
				// A null document is handled like a failed load.
				Message msg=new Message();
				OnNetworkError.sendMessage(msg); 
			}
		}

		@Override
		public void onComplete(Drawable d) { }

		@Override
		public void onDownloadComplete(ArrayList<Drawable> d) { }
	};

	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Guarded because onCreate may have thrown before the loader was created; otherwise the
		// pending load is asked to stop.
		if(webLoader!=null)
			webLoader.stop();
	}

}
