/*
 * Shows the details of one event. onCreate reads the "RowData" JSON extra into rowData, appends
 * its eventID to the event-detail webservice URL and starts a WebServiceDocument load. The
 * listener's onComplete(Document) turns the first Event element into the newData JSON object and
 * posts to showContent, which fills the banner, detail, contact, network and map views from
 * rowData and newData. A null document, an empty reply, a parse failure or a load error posts to
 * OnNetworkError instead, which shows the error layout. The map button toggles the map layout, or
 * offers Google Play services when no map view exists.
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
import com.alterio.FFAndroidPhoneDev.views.EventDetailLayout;
import com.alterio.FFAndroidPhoneDev.views.EventNetworkLayout;
import com.alterio.FFAndroidPhoneDev.views.FFAndroidMapLayout;
import com.alterio.FFAndroidPhoneDev.views.FFCustomButton;
import com.alterio.FFAndroidPhoneDev.views.FFCustomErrorLayout;
import com.alterio.FFAndroidPhoneDev.views.FashionFinderCustomLabel;
import com.alterio.FFAndroidPhoneDev.views.ImageViewWithProgressBar;

import java.util.ArrayList;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * rowData is set in onCreate and newData in the listener, and showContent reads both. Every view
 * field is assigned in onCreate before the load starts.
 */
public class EventDetailsActivity extends FragmentActivity{

	FFCustomButton mapButton;
	/**
	 * Both screen sizes are read in onCreate and later size the banner, reset the map and pick the
	 * image URL suffix.
	 */
	private int screenHeight;
	private int screenWidth;
	
	@SuppressWarnings("unused")
	private JSONObject rowData = null,newData = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set Phone specific dimensions
		String eURL = getString(R.string.webservice_event_detail);
		// The metrics are read before super.onCreate so that screenWidth is set before any
		// listener callback calls GenerateValidURL.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		this.screenWidth = displaymetrics.widthPixels;
		this.screenHeight = displaymetrics.heightPixels;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_details);
		RelativeLayout titleBar = (RelativeLayout)findViewById(R.id.eventinfo_titleLayout);
		((FashionFinderCustomLabel)titleBar.findViewById(R.id.trends_titleLabel)).setText(R.string.title_activity_event_list);
		// The map button stays hidden until showContent has filled the page.
		titleBar.findViewById(R.id.title_leftButton).setVisibility(View.INVISIBLE);
		mapButton = ((FFCustomButton)titleBar.findViewById(R.id.title_rightButton));
		mapButton.setVisibility(View.INVISIBLE);
		mapButton.setText(getString(R.string.map));
		mapButton.setOnClickListener(OnMapButtonClicked);
		bannerView = (ImageViewWithProgressBar)findViewById(R.id.event_bannerView);
		bannerView.InitializeViews();
		bannerView.setDrawable(getResources().getDrawable(R.drawable.default_banner));
		bannerView.setVisibility(View.GONE);
		LinearLayout.LayoutParams bannerLP = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
		bannerLP.width = screenWidth;	
		// The banner height scales with the width; a 640 px wide screen gives (int)(640 *
		// 0.496875) = 318 px.
		bannerLP.height = (int) (screenWidth * 0.496875F);	
		
		detailView = (EventDetailLayout)findViewById(R.id.event_detailView);
		detailView.InitializeViews();
		detailView.setVisibility(View.GONE);
		
		contactView = (DetailPageContactLayout)findViewById(R.id.event_contactView);
		contactView.InitializeViews(this);
		contactView.setVisibility(View.GONE);
		
		networkView = (EventNetworkLayout)findViewById(R.id.event_networkView);
		networkView.InitializeViews(getApplicationContext());
		networkView.setVisibility(View.GONE);
			
		mapLayout = (FFAndroidMapLayout)findViewById(R.id.event_map_layout);
		mapLayout.InitViews(this);
		mapLayout.setVisibility(View.GONE);
		
		errorView = (FFCustomErrorLayout)findViewById(R.id.event_error_layout);
		errorView.setVisibility(View.GONE);
		
		Intent intent = getIntent();
		// If the extra is missing or not valid JSON, the failure is only logged and loading goes
		// on with the URL built so far. The eventID is appended only if bannerURL was read first.
		try {
			String input = intent.getStringExtra("RowData");
			rowData = new JSONObject(input);
			bannerView.setImage(rowData.getString("bannerURL"));
			eURL = eURL.concat(rowData.getString("eventID"));
			networkView.setID(rowData.getString("eventID"));
			
		} catch (Exception e) {
			Log.e("MyException ",e.getMessage());
		}
		// The result comes back through ffEventListener, either onComplete(Document) or onError.
		// onDestroy stops this loader.
		webLoader = new WebServiceDocument(eURL,ffEventListener);
		webLoader.load();

	}

	/**
	 * Held as a field so onDestroy can stop the running load.
	 */
	WebServiceDocument webLoader = null;
	
	private ImageViewWithProgressBar bannerView = null;
	private EventDetailLayout detailView = null;
	private DetailPageContactLayout contactView = null;
	private EventNetworkLayout networkView = null;	
	private FFAndroidMapLayout mapLayout = null;
	FFCustomErrorLayout errorView = null;
	
	/**
	 * The button's label holds the toggle state. While it reads "map", a tap shows the map, resets
	 * it to the screen size and relabels the button "done"; the next tap hides the map and
	 * restores the label.
	 */
	View.OnClickListener OnMapButtonClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if( mapLayout.mapView != null ){
				if(mapButton.getText().toString().equalsIgnoreCase(getString(R.string.map)))
				{
					mapButton.setText(getString(R.string.done));
					mapLayout.setVisibility(View.VISIBLE);
					mapLayout.resetView(screenWidth, screenHeight);
				}
				else
				{
					mapButton.setText(getString(R.string.map));
					mapLayout.setVisibility(View.GONE);
				}
			}
			else
			{
				// A null mapView means the map layout could not build its map, so the user is
				// offered the Play services download instead.
				AlertDialog.Builder alertDialog=new AlertDialog.Builder(EventDetailsActivity.this);
				alertDialog.setTitle("Missing Google Play Services");
				alertDialog.setMessage("Would you like to download now..");
				alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
					        //Action for "Yes".
					    	try
					    		{
					    		 // The market URI is tried first; if no app can handle it, the
					    		 // ActivityNotFoundException falls back to the Play store web
					    		 // page.
					    		 Uri uri = Uri.parse("market://details?id=com.google.android.gms");
					    		 Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					    		 startActivity(goToMarket);
					    		}
					    		catch (ActivityNotFoundException e)
					    		{
					    		 Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms");
					    		 Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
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
	 * Handlers created without a Looper argument bind to the activity's thread, so listener
	 * callbacks can reach the views through them. Any missing key makes getString throw, and the
	 * catch routes to OnNetworkError while the views already shown stay visible.
	 */
	Handler showContent =new Handler()
	{
		
		public void handleMessage(android.os.Message msg) {
			try 
			{
				//Set EventBanner
				bannerView.setVisibility(View.VISIBLE);
				//Set EventDetails
				detailView.setData(newData.getString("eventTitle"), newData.getString("eventDescription"),rowData.getString("date"),rowData.getString("time"));
				detailView.setVisibility(View.VISIBLE);
				//Set ContactDetails
				contactView.setData(rowData.getString("contact"), rowData.getString("latitude"), rowData.getString("longitude"));
				contactView.setVisibility(View.VISIBLE);
				
				// The store payload for the network view uses unquoted keys, which JSONObject's
				// parser accepts. storeID and the coordinates get bare quotes, and the other
				// values go through JSONObject.quote.
				String sData = "{"
						+ "storeID : \""+rowData.getString("storeID")
						+ "\",storeName : "+JSONObject.quote(rowData.getString("storeName"))
						+ ",bannerURL : "+JSONObject.quote(newData.getString("sBannerURL"))
						+ ",contact : "+JSONObject.quote(newData.getString("storeContact"))
						+ ",latitude : \""+newData.getString("storeLatitude")
						+ "\",longitude : \""+newData.getString("storeLongitude")
						+ "\"}";
				
				networkView.setShopData(sData);

				// The share payload mixes values from the reply (title, description) with values
				// from the row extra (store name, thumbnail, date, time, contact).
				String shareData =  "{eventTitle : "
						+ JSONObject.quote(newData.getString("eventTitle"))
						+ ",eventDetail : "+JSONObject.quote(newData.getString("eventDescription"))
						+ ",storeName : "+JSONObject.quote(rowData.getString("storeName"))
						+ ",thumbnail : "+JSONObject.quote(rowData.getString("thumbnailURL"))
						+ ",date : "+JSONObject.quote(rowData.getString("date"))
						+ ",time : "+JSONObject.quote(rowData.getString("time"))
						+ ",link : \"https://www.facebook.com/pages/SampleShopPage/100000000000001"
						+ "\",contact : "+JSONObject.quote(rowData.getString("contact"))+"}";
				
				networkView.setShareData(shareData);
				
				networkView.setVisibility(View.VISIBLE);

				mapButton.setVisibility(View.VISIBLE);

				// If Google Play services is available, add these details
				if( mapLayout.mapView != null ){
					LatLng pos = new LatLng(Double.parseDouble(rowData.getString("latitude")), Double.parseDouble(rowData.getString("longitude")));
					String contact = rowData.getString("contact");
					BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_annotation_pin);
					mapLayout.AddMarker(new MarkerOptions().position(pos)
							.title(newData.getString("eventTitle"))
							.snippet(contact)
							.icon(icon));
				}
				// Disable progressBar
				findViewById(R.id.event_detail_loader).setVisibility(View.GONE);
			}catch (Exception e) 
			{
				Log.e("MyException","Exception : "+e.getMessage());
				Message m = new Message();
				OnNetworkError.sendMessage(m);
			}
			
		};
		
	};
	
	/**
	 * Every failure path shows the same message, taken from the first two entries of
	 * no_network_connection. The loader is hidden here as well, so it never stays up after an
	 * error.
	 */
	Handler OnNetworkError = new Handler(){

		public void handleMessage(android.os.Message msg) {
			String[] eMsg = getResources().getStringArray(R.array.no_network_connection); 
			errorView.setErrorMessage(eMsg[0],eMsg[1]);
			errorView.setVisibility(View.VISIBLE);
			findViewById(R.id.event_detail_loader).setVisibility(View.GONE);
		};
		
	};
	
	
	/**
	 * Only the Document and error callbacks act; the drawable, list and string callbacks do
	 * nothing.
	 */
	FFEventListener ffEventListener = new FFEventListener() {
		
		@Override
		public void onDownloadComplete(ArrayList<Drawable> d) {
			// Ignore
		}
		
		@Override
		public void onComplete(Drawable d) {
			// Ignore
		}
		
		@Override
		public void onComplete(ArrayList<JSONObject> item) {
			// Ignore
		}

		
		@Override
		public void onComplete(String item) {
			//Ignore

			
		}
	
		
		@Override
		public void onComplete(Document doc) {
			// A null document goes to the error handler, the same as a load error.
			if(doc!=null)
			{
				// Parse and get all store details
				NodeList events = doc.getElementsByTagName("Event");
				
				// A reply with no Event element takes the error path; with several, only the first
				// is read.
				if( events.getLength() > 0 ){
					try { 
							// There is only one Event object.. But still.
							Node event = events.item(0);
							
							NodeList eventData=event.getChildNodes();
							String newString = "{";
							// Each recognised child adds one "key : value," pair and any other tag
							// is skipped. Text and URLs go through JSONObject.quote so quotes and
							// line breaks in them keep the JSON valid.
							for(int j=0;j<eventData.getLength();j++){
								if(eventData.item(j).getNodeName().equalsIgnoreCase("StoreThumbnail"))
								{
									newString = newString.concat("sThumbnailURL : "+JSONObject.quote(GenerateValidURL(eventData.item(j).getTextContent().trim()))+",");
								}
								if(eventData.item(j).getNodeName().equalsIgnoreCase("StoreBanner"))
								{
									newString = newString.concat("sBannerURL : "+JSONObject.quote(GenerateValidURL(eventData.item(j).getTextContent().trim()))+",");
								}
								if(eventData.item(j).getNodeName().equalsIgnoreCase("EventTitle"))
								{
									newString = newString.concat("eventTitle : "+JSONObject.quote(eventData.item(j).getTextContent().trim())+",");
								}
								if(eventData.item(j).getNodeName().equalsIgnoreCase("EventDescription"))
								{
									newString = newString.concat("eventDescription : "+JSONObject.quote(eventData.item(j).getTextContent().trim())+",");
								}
								if(eventData.item(j).getNodeName().equalsIgnoreCase("StoreContact"))
								{
									newString = newString.concat("storeContact : "+JSONObject.quote(eventData.item(j).getTextContent().trim())+",");
								}
								
								if( eventData.item(j).getNodeName().equalsIgnoreCase("StoreLatitude") ) {
									// The coordinates are stored as quoted strings so that
									// showContent can read them with getString.
									newString = newString.concat("storeLatitude : \""+eventData.item(j).getTextContent().trim()+"\",");
								}

								if( eventData.item(j).getNodeName().equalsIgnoreCase("StoreLongitude") ) {
									newString = newString.concat("storeLongitude : \""+eventData.item(j).getTextContent().trim()+"\",");
								}
								
							}
							
							newString = newString.concat("}");
							// This drops the trailing comma left by the last pair, so {eventTitle
							// : "A",} becomes {eventTitle : "A"}. With no recognised child, the
							// string stays {}. showContent would then throw on its first lookup.
							newString = newString.replace(",}", "}");
							newData = new JSONObject(newString);
							Message msg = new Message();
							// newData is assigned before the message is sent, so showContent never
							// sees it unset.
							showContent.sendMessage(msg);
							
						} catch (Exception e) {
							Log.e("MyException","Event Details ffEventListener : "+e.getMessage());
							Message msg = new Message();
							OnNetworkError.sendMessage(msg);
						}
				}
				else
				{
					Message msg = new Message();
					OnNetworkError.sendMessage(msg);
				}
			}
			else
			{
				Message msg = new Message();
				OnNetworkError.sendMessage(msg);
			}
		}


		
		@Override
		public void onError(Throwable error) {
				// Load errors share the error handler with parse failures.
				Log.e("MyException","Exception : "+error.getMessage());
				Message msg = new Message();
				OnNetworkError.sendMessage(msg);
			
		}
	};
	/**
	 * Splits the URL on "/" and rebuilds it, adding the screen-size suffix to any segment named
	 * EThumbnail, Thumbnail, EBanner or Banner (any case). On a 480 px wide screen,
	 * "a/Banner/x.jpg" becomes "a/Banner-480x800/x.jpg". Empty segments in the middle, such as the
	 * pair after a scheme, are kept. Trailing empty ones are dropped by split.
	 */
	private String GenerateValidURL(String oldURL)
	{
		String[] parts = oldURL.split("/");
		String newURL = parts[0];
		for(int j=1;j<parts.length;j++){
			if(parts[j].equalsIgnoreCase("EThumbnail") || parts[j].equalsIgnoreCase("Thumbnail") || parts[j].equalsIgnoreCase("EBanner") || parts[j].equalsIgnoreCase("Banner"))
			{
					parts[j] = parts[j]+getURLSubstring();
			}
			newURL =newURL+"/"+parts[j];
		}
		return newURL;
	}
	
	/**
	 * The first matching threshold wins: 300 px gives "-320x480" and 640 px gives "-640x960".
	 * Widths above 640 get an empty suffix, which leaves the segment unchanged.
	 */
	private String getURLSubstring(){
		String newString="";
		if (screenWidth<=240){
			newString = "-240x320";
		}
		else if (screenWidth<=320)
		{
			newString = "-320x480";
		}
		else if (screenWidth<=480)	
		{
			newString = "-480x800";
		}
		else if (screenWidth<=640)
		{
			newString = "-640x960";
		}
		return newString;
	}

	//********************************* Override Methods *********************************
	//------------------------------------------------------------------------------------
	
	@Override
	public void onStart() 
	{
		// The analytics tracking start and stop calls are paired with onStart and onStop.
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before onCreate reached the loader's
		// creation.
		if( webLoader != null )
			webLoader.stop();
	}
	
}
