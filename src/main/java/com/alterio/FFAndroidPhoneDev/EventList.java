/*
 * Shows the events for the user's chosen city, fetched as an XML document from a web service, with
 * an optional map of markers. onCreate builds the request URL from the saved city preference,
 * which is turned into a city code through a JSON array resource, and starts a WebServiceDocument
 * whose listener parses each Event element into EventsRowValues and marker options. Parsed results
 * and failures are posted to Handlers that update the list, the map and the error view. Tapping a
 * row or a marker's info window packs that event into a JSON-style string for
 * EventDetailsActivity, and the lifecycle methods pause, resume and stop the list adapter and the
 * loader.
 */
package com.alterio.FFAndroidPhoneDev;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alterio.FFAndroidPhoneDev.utils.EventListAdapter;
import com.alterio.FFAndroidPhoneDev.utils.EventsRowValues;
import com.alterio.FFAndroidPhoneDev.utils.FFEventListener;
import com.alterio.FFAndroidPhoneDev.utils.WebServiceDocument;
import com.alterio.FFAndroidPhoneDev.views.FFAndroidMapLayout;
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

public class EventList extends FragmentActivity
						implements GoogleMap.OnInfoWindowClickListener
{	
	LinearLayout mapInfoWindow = null;
	WebServiceDocument webLoader = null;
	private ListView eventsList = null;
	private FFAndroidMapLayout mapLayout = null;
	FFCustomErrorLayout errorView = null;
	String eURL;
	FFCustomButton mapButton;
	private FFCustomButton refreshButton ;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Overwritten in onCreate with the real screen density; getURLSubstring compares it against
	 * the standard density constants to pick an image size suffix.
	 */
	private int DPI = DisplayMetrics.DENSITY_DEFAULT;		// DPI val = 320x480
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Base endpoint only; the city query is appended further down, and the refresh button
			// reuses the completed URL.
			eURL = getString(R.string.webservice_events);
			
			// Screen size is captured once here and later passed to mapLayout.resetView each time
			// the map is shown.
			DisplayMetrics displaymetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        screenWidth = displaymetrics.widthPixels;
	        screenHeight = displaymetrics.heightPixels;
	        DPI = displaymetrics.densityDpi;
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_event_list);
			
			RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.event_titleLayout);
			FashionFinderCustomLabel heading = (FashionFinderCustomLabel) titleBar.findViewById(R.id.trends_titleLabel);
			heading.setText(R.string.title_activity_event_list);
					
			refreshButton = (FFCustomButton) titleBar.findViewById(R.id.title_leftButton);
			// Stays hidden until the setEvents handler receives parsed events; while hidden, the
			// refresh handler's casts of the list adapter cannot meet a null adapter.
			refreshButton.setVisibility( View.INVISIBLE );
			
			ViewGroup.LayoutParams lp = refreshButton.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			refreshButton.setLayoutParams(lp);
			
			// setBackground exists only from API 16, so older devices fall back to the deprecated
			// setBackgroundDrawable with the same selector.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				refreshButton.setBackground( getResources().getDrawable( R.drawable.list_refresh_btn_selector ) );
		    }
			else
			{
				refreshButton.setBackgroundDrawable( getResources().getDrawable( R.drawable.list_refresh_btn_selector ) );
			}
			refreshButton.setClickable( true );
			// Text is cleared so only the refresh drawable shows, and the wrap_content width set
			// above lets the button shrink to that image.
			refreshButton.setText("");
			refreshButton.setOnClickListener( OnRefreshButtonClicked );
					
			mapButton = (FFCustomButton) titleBar.findViewById(R.id.title_rightButton);
			// Also hidden until events arrive; its text doubles as the map toggle state read by
			// OnMapButtonClicked.
			mapButton.setVisibility( View.INVISIBLE );
			mapButton.setText( getString( R.string.map ) );
			mapButton.setOnClickListener( OnMapButtonClicked );	
			
			eventsList = (ListView) findViewById( R.id.events_listview );
			eventsList.setOnItemClickListener( onEventSelected );
			
			mapLayout = (FFAndroidMapLayout) findViewById(R.id.events_map_layout);
			mapLayout.InitViews(EventList.this);
			mapLayout.setVisibility(View.GONE);
			
			// mapView may be null, and the same null check elsewhere skips marker building and
			// makes the map button offer a Play Services download instead.
			if( mapLayout.mapView != null )
			{
				mapLayout.mapView.setOnInfoWindowClickListener(this);
			}
			
			errorView = (FFCustomErrorLayout) findViewById(R.id.event_error_layout);
			errorView.setVisibility(View.GONE);
			
			// Falls back to "ALL" when no city is stored or when the stored value equals the
			// city_choice_location string.
			String cityName = "ALL";
			SharedPreferences prefs = getSharedPreferences("FFAppData", Context.MODE_PRIVATE);
	        if( prefs != null )
	        {
	        	if(!prefs.getString("FFCity","ALL").equalsIgnoreCase(getString(R.string.city_choice_location)))
	        		cityName = prefs.getString("FFCity","ALL");
		        
	        	String cities = getString(R.string.cities);
	    		JSONArray cityJSON = null;
	    		try
	    		{
	    			cityJSON = new JSONArray(cities);
	    			
	    			// Matches the stored name case-sensitively against each entry's "name" and
	    			// swaps in its "code"; with no match, the name itself (or "ALL") is sent
	    			// unchanged, and a JSON error only logs and keeps the current value.
	    			for( int j = 0; j < cityJSON.length(); j++)
	    			{
	    				JSONObject city = cityJSON.getJSONObject(j);
	    				if( city.getString("name").contentEquals(cityName))
	    				{
	    					cityName = city.getString("code"); 
	    					break;
	    				}
	    			}
	    		}
	    		catch (JSONException e)
	    		{
	    			Log.e("MyTag", "Cities Exception : \n" + e.getMessage());
	    		}
	        }
			
			// For example, a resolved code "XYZ" makes the request URL the base endpoint followed
			// by "?city=XYZ".
			eURL = eURL.concat( "?city=" + cityName );
			// Results come back through ffEventListener, which forwards them to the Handlers below
			// instead of touching views directly.
			webLoader = new WebServiceDocument( eURL, ffEventListener );
			webLoader.load();
		}

		AdapterView.OnItemClickListener onEventSelected = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View view,
											int position, long id)
			{
				// Relies on each row view's tag holding its EventsRowValues; the position and id
				// arguments are not used.
				EventsRowValues rowData = (EventsRowValues) view.getTag();				
				OpenEventDetails( rowData );
			}
		};
		
		View.OnClickListener OnRefreshButtonClicked = new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
            	// Returns the screen to its loading state; setEvents shows both buttons again and
            	// hides the loader once new data is parsed.
            	mapButton.setVisibility(View.INVISIBLE);
            	refreshButton.setVisibility( View.INVISIBLE );
				findViewById(R.id.event_list_loader).setVisibility(View.VISIBLE);
				
				((EventListAdapter) eventsList.getAdapter()).clear();   
				((EventListAdapter) eventsList.getAdapter()).notifyDataSetChanged();
				// Old markers are removed so the next setEventMarkers call does not stack a second
				// set on the map.
				if( mapLayout.mapView != null )
					mapLayout.mapView.clear();
				
				webLoader = null;
				// The same eURL, which already carries the city query, is reloaded, so a refresh
				// always fetches the city chosen in onCreate.
				webLoader = new WebServiceDocument( eURL, ffEventListener );
				webLoader.load();
			}
		};	
		
		View.OnClickListener OnMapButtonClicked = new View.OnClickListener()
		{		
			@Override
			public void onClick(View v) 
			{
				if( mapLayout.mapView != null )
				{
					// The label acts as the toggle: the "map" text means the map is hidden, so
					// showing it switches the label to "done".
					if(mapButton.getText().toString().equalsIgnoreCase( getString(R.string.map)) )
					{
						mapButton.setText( getString( R.string.done ) );
						mapLayout.setVisibility( View.VISIBLE );
						mapLayout.resetView(screenWidth, screenHeight);
					}
					else
					{
						mapButton.setText( getString( R.string.map ) );
						mapLayout.setVisibility( View.GONE );
					}
				}
				else
				{
					// Without a map view, the button prompts the user to install Google Play
					// Services.
					final AlertDialog.Builder alertDialog =
	                        new AlertDialog.Builder( EventList.this );

		                //set title
		                alertDialog.setTitle("Missing Google Play Services");
		                
		                // set dialog message
		                alertDialog.setMessage("Would you like to download now..");
		                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener()
		                {
		                    public void onClick(DialogInterface dialog,int which)
		                    {
		                        try
		                        {
		                        	// The market: scheme opens the store app; if no activity can
		                        	// handle it, the ActivityNotFoundException branch opens the
		                        	// store's web page instead.
		                        	Uri uri = Uri.parse("market://details?id=com.google.android.gms");
	                            	Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
	                            	startActivity(goToMarket);
	                            	
		                        } catch (ActivityNotFoundException e) {
	                        			Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms");
	                                	Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
	                                	startActivity(goToMarket);
		                        }
		                       
		                        dialog.cancel();
		                    }
		                });
		                
		                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener()
		                {
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.cancel();
							}
		                });

		                // show it
		                alertDialog.show();
				}
			}
		};
	
		/**
		 * A new EventListAdapter replaces the old one on every load, and the list's data becomes
		 * visible together with both title buttons.
		 */
		Handler setEvents = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				ArrayList<EventsRowValues> eventsArray = (ArrayList<EventsRowValues>) msg.obj;
				eventsList.setAdapter( new EventListAdapter( getBaseContext(), R.layout.layout_event_list_row, eventsArray ) );
				
			 	mapButton.setVisibility(View.VISIBLE);
            	refreshButton.setVisibility( View.VISIBLE );
				findViewById(R.id.event_list_loader).setVisibility(View.GONE);			 			
			}
		};
		
		/**
		 * The list received here is empty when no map view existed during parsing, since markers
		 * are only built in that case.
		 */
		Handler setEventMarkers = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				ArrayList<MarkerOptions> eventAnns = (ArrayList<MarkerOptions>) msg.obj;
				mapLayout.AddMarkers( eventAnns );
			}
		};
		
		/**
		 * Used for an empty result, a null document, any parsing exception, and load errors while
		 * a network is connected; the string array needs at least two entries, passed as the error
		 * view's two texts.
		 */
		Handler OnNoEventsFound = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String[] eMsg = getResources().getStringArray(R.array.no_events_found);
				errorView.setErrorMessage(eMsg[0], eMsg[1]);
				errorView.setVisibility( View.VISIBLE );
				 			
				findViewById(R.id.event_list_loader).setVisibility(View.GONE);
			}
		};
		
		/**
		 * Reached only from onError when no connected network is found.
		 */
		Handler OnNetworkError = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String[] eMsg = getResources().getStringArray(R.array.no_network_connection);
				errorView.setErrorMessage(eMsg[0], eMsg[1]);
				errorView.setVisibility( View.VISIBLE );
				 			
				findViewById(R.id.event_list_loader).setVisibility(View.GONE);
			}
		};

    /**
     * Only the Document and error callbacks do any work; the string, drawable, JSON and download
     * callbacks are left empty.
     */
    FFEventListener ffEventListener = new FFEventListener()
    {
		@Override
		public void onComplete(String item)
		{	
		}
	
		@Override
		public void onComplete(Document doc)
		{
			if( doc != null )
			{
				try
				{
					Node event = null;
					EventsRowValues rowData = null;
					NodeList eventData = null;

					// Collects Event elements anywhere in the document; child elements are matched
					// by name without regard to case, unknown ones are ignored, and absent ones
					// leave the EventsRowValues defaults.
					NodeList events = doc.getElementsByTagName("Event");
					if( events.getLength() > 0 )
					{
						ArrayList<MarkerOptions> markerOpts = new ArrayList<MarkerOptions>();
						ArrayList<EventsRowValues> eventsArray = new ArrayList<EventsRowValues>();
						
						for( int i = 0 ; i < events.getLength() ; i++ )
						{
							rowData = new EventsRowValues();
							event = events.item(i);
							
							eventData = event.getChildNodes();
							for( int j = 0 ; j < eventData.getLength() ; j++ )
							{
								if( eventData.item(j).getNodeName().equalsIgnoreCase("EventID") )
								{
									// parseInt throws on blank or non-numeric text, and the catch
									// below then reports "no events" for the whole load, not just
									// this row.
									rowData._eventID = Integer.parseInt( eventData.item(j).getTextContent().trim() );
								}
								if( eventData.item(j).getNodeName().equalsIgnoreCase("StoreID") )
								{
									rowData._storeID = Integer.parseInt( eventData.item(j).getTextContent().trim() );
								}
								if( eventData.item(j).getNodeName().equalsIgnoreCase("StoreName") )
								{
									rowData._storeName = eventData.item(j).getTextContent().trim();
								}
								if( eventData.item(j).getNodeName().equalsIgnoreCase("EventThumbnail") )
								{
									// The thumbnail and banner URLs are rewritten with a density
									// suffix through GenerateValidURL.
									rowData._thumbnailURL = GenerateValidURL( eventData.item(j).getTextContent().trim() );
								}
								if( eventData.item(j).getNodeName().equalsIgnoreCase("EventBanner") )
								{
									rowData._bannerURL = GenerateValidURL( eventData.item(j).getTextContent().trim() );
								}
								if( eventData.item(j).getNodeName().equalsIgnoreCase("EventDate") )
								{
									rowData._date = eventData.item(j).getTextContent().trim();
								}
								if( eventData.item(j).getNodeName().equalsIgnoreCase("EventTime") )
								{
									rowData._time = eventData.item(j).getTextContent().trim();
								}
								if( eventData.item(j).getNodeName().equalsIgnoreCase("EventTitle") )
								{
									rowData._title = eventData.item(j).getTextContent().trim();
								}
								if( eventData.item(j).getNodeName().equalsIgnoreCase("EventContact") )
								{
									// Unlike the other text fields, the contact value keeps its
									// surrounding whitespace.
									rowData._contact = eventData.item(j).getTextContent();
								}
								if( eventData.item(j).getNodeName().equalsIgnoreCase("EventLatitude") )
								{
									rowData._latitude = eventData.item(j).getTextContent().trim();
								}
								if( eventData.item(j).getNodeName().equalsIgnoreCase("EventLongitude") )
								{
									rowData._longitude = eventData.item(j).getTextContent().trim();
								}
							}
							
							eventsArray.add( rowData );								
							// newMarker parses the coordinates, so one event with missing or
							// malformed latitude or longitude throws and turns the entire load
							// into the "no events" error.
							if( mapLayout.mapView != null )
								markerOpts.add( newMarker( rowData ) );
						}
						
						// Both messages go to Handlers bound to the same looper, so the list
						// adapter is installed before the markers are added.
						Message msg = new Message();
						msg.obj = eventsArray;
		 		       	setEvents.sendMessage(msg);
		 		       	
		 		       	Message mapMsg = new Message();
		 		       	mapMsg.obj = markerOpts;
		 		       	setEventMarkers.sendMessage( mapMsg );
					}
					else
					{
						Message msg = new Message();
		 		       	OnNoEventsFound.sendMessage( msg );
					}
				}
				catch (Exception e)
				{
					// Any exception in parsing or marker building ends in the same "no events"
					// message as an empty document.
					Log.i("MyTag", "ffEventsListener OnComplete Exception : " + e.getLocalizedMessage());
					
					Message msg = new Message();
	 		       	OnNoEventsFound.sendMessage( msg );
				}
			}
			else
			{
				Message msg = new Message();
 		       	OnNoEventsFound.sendMessage( msg );
			}
		}

		@Override
		public void onComplete(Drawable item) {
		}

		@Override
		public void onError(Throwable error)
		{
			// Connectivity decides the message: with a connected network the failure is shown as
			// "no events found", otherwise as a network error.
			ConnectivityManager connectivityManager = 
		  		    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		  	NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		  	if ( activeNetworkInfo!=null && activeNetworkInfo.isConnected())
		  	{
		  		Message msg = new Message();
		    	OnNoEventsFound.sendMessage(msg);
		  	}
		  	else
		  	{
		  		Message msg = new Message();
		 		OnNetworkError.sendMessage( msg );
		  	}
		}

		@Override
		public void onComplete(ArrayList<JSONObject> item)
		{
		}

		@Override
		public void onDownloadComplete(ArrayList<Drawable> drawables)
		{
		}
    };
    
	@Override
	public void onInfoWindowClick(Marker marker)
	{
		// The marker's title and snippet were set from store name and event title in newMarker, so
		// they are used as a lookup key into the adapter's rows.
		String title = marker.getTitle();
		String snippet = marker.getSnippet();
		
		ArrayList<EventsRowValues> eventsArray = ((EventListAdapter) eventsList.getAdapter()).values;
		for( int i = 0 ; i < eventsArray.size() ; i++ )
		{
			EventsRowValues row = eventsArray.get(i);
			// Both fields are compared without regard to case and the first match wins; if no row
			// matches, the tap does nothing.
			if( (row._storeName.equalsIgnoreCase( title )) && (row._title.equalsIgnoreCase( snippet ) ))
			{
				OpenEventDetails( row );
				break;
			}
		}
	}	
	
	private void OpenEventDetails(EventsRowValues _data)
	{
		// Builds JSON-style text with unquoted keys; text fields are escaped through
		// JSONObject.quote, while IDs and coordinates are simply wrapped in quotes, so an eventID
		// of 12 becomes eventID : "12".
		String data = "{eventID : \""+_data._eventID+"\"," +
					"storeID : \""+_data._storeID+"\"," +
					"storeName : "+JSONObject.quote(_data._storeName)+"," +
					"thumbnailURL : "+JSONObject.quote(_data._thumbnailURL)+"," +
					"bannerURL : "+JSONObject.quote(_data._bannerURL)+"," +
					"date : "+JSONObject.quote(_data._date)+"," +
					"time : "+JSONObject.quote(_data._time)+"," +
					"title : "+JSONObject.quote(_data._title)+"," +
					"contact : "+JSONObject.quote(_data._contact)+"," +
					"latitude : \""+_data._latitude+"\"," +
					"longitude : \""+_data._longitude+"\"}";
		
		Intent iEvent = new Intent( EventList.this, EventDetailsActivity.class );
		Bundle bundle = new Bundle();
		bundle.putString( "RowData", data );
		iEvent.putExtras( bundle );
		startActivity( iEvent );
	}
	
	/**
	 * Splits on "/" and appends "-" plus the density size to any segment equal to E_Thumbnail or
	 * Banner; for example, "img/E_Thumbnail/a.jpg" at medium density becomes
	 * "img/E_Thumbnail-320x480/a.jpg".
	 */
	private String GenerateValidURL(String oldURL)
	{
		String[] parts = oldURL.split( "/" );
		// The first part is copied as is, so a matching first segment is never suffixed; split
		// also drops trailing empty parts, which removes a trailing slash.
		String newURL = parts[0];
		for( int j = 1 ; j < parts.length ; j++ )
		{
			if( parts[j].equalsIgnoreCase( "E_Thumbnail" ) )
			{
				parts[j] += "-" + this.getURLSubstring();
			}
			if( parts[j].equalsIgnoreCase( "Banner" ) )
			{
				parts[j] += "-" + this.getURLSubstring();
			}
			
			newURL += "/" + parts[j];
		}
		
		return newURL;
	}
	
	private String getURLSubstring()
	{
		// Only exact matches with the low, medium and high constants get smaller sizes; every
		// other density value, including ones above high, gets the largest size.
		if( this.DPI == DisplayMetrics.DENSITY_LOW )		// DPI val = 240x320
			return "240x320";
		else if( this.DPI == DisplayMetrics.DENSITY_MEDIUM )	// DPI val = 320x480
			return "320x480";
		else if( this.DPI == DisplayMetrics.DENSITY_HIGH )	// DPI val = 480x800
			return "480x800";
		else						// DPI val = 640x960
			return "640x960";
	}
	
	/**
	 * The title and snippet set here are what onInfoWindowClick matches to find the event again.
	 */
	protected MarkerOptions newMarker(EventsRowValues _event)
	{
		LatLng pos = new LatLng( Double.parseDouble( _event._latitude ), Double.parseDouble( _event._longitude ));
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_annotation_pin );		
		return new MarkerOptions().position(pos).title(_event._storeName).snippet(_event._title).icon(icon);
	}
	
    @Override
	protected void onPause()
	{
		super.onPause();
		
		// The adapter is null until the first successful load, so each lifecycle hook checks it
		// before calling pause, resume or stop.
		if(eventsList != null)
		{
			EventListAdapter listAdapter = (EventListAdapter)eventsList.getAdapter();
			if(listAdapter != null){
			listAdapter.pause();
			}
		}
	    
	    // Leaving the screen resets the event badge count, which is kept in the default shared
	    // preferences rather than the FFAppData file used for the city.
	    ClearEventBadge();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		if(eventsList != null )
		{
			EventListAdapter listAdapter = (EventListAdapter)eventsList.getAdapter();
			if(listAdapter != null){
			listAdapter.resume();
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Analytics start and stop are paired with onStart and onStop, so each visible period of
		// the activity is reported once.
		EasyTracker.getInstance().activityStart(this); 
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this); 
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The loader is stopped along with the adapter; webLoader is null only if onCreate never
		// got as far as creating it.
		if( webLoader != null ) 
			webLoader.stop();
		
		if(eventsList != null )
		{
			EventListAdapter listAdapter = (EventListAdapter)eventsList.getAdapter();
			if(listAdapter != null){
			listAdapter.stop();
			}
		}
	}
	
    private void ClearEventBadge()
    {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor edit = pref.edit();
		// The count is written as 0 under the "Event Badge" key and saved with a synchronous
		// commit.
		edit.putInt("Event Badge", 0);
		edit.commit();
    }
}
