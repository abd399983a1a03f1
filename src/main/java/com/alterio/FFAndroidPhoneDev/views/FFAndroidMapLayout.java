/*
 * Wraps a Google Map hosted in a support fragment. It adds markers while tracking the bounding box
 * of their positions and animates the camera to fit that box with padding. InitViews must run
 * first. If the fragment lookup or map retrieval fails, the error is logged and mapView stays
 * null; AddMarkers then does nothing, while AddMarker and resetView would throw. A custom adapter
 * draws every marker's title and snippet into one shared inflated layout.
 */
package com.alterio.FFAndroidPhoneDev.views;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alterio.FFAndroidPhoneDev.R;

import java.util.ArrayList;

public class FFAndroidMapLayout extends FrameLayout	{

	private LinearLayout mapInfoWindow = null;
	public GoogleMap mapView = null; 
	/**
	 * Bounding-box fields, where 0 means not yet set. They persist across AddMarkers calls, so the
	 * box keeps growing until AddMarker resets it.
	 */
	private double minLat = 0;
	private double minLong = 0;
	private double maxLat = 0;
	private double maxLong = 0;
	private double midLat = 0;
	private double midLong = 0;
	private double fitFactor = 1.5;

	public FFAndroidMapLayout(Context context) {
		super(context);
	}

	public FFAndroidMapLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	public FFAndroidMapLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
	}
	
	public void InitViews(FragmentActivity _super)
	{
		// Inflated once with no parent and reused for every marker's info window.
		mapInfoWindow = (LinearLayout)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_map_marker,null);
		
		try
		{
			mapView = ((SupportMapFragment)_super.getSupportFragmentManager().findFragmentById(R.id.shops_mapview)).getMap();
			mapView.setInfoWindowAdapter(new FFCustomMapInfoAdapter());
		}catch(Exception e)
		{
			Log.e("MyException", "FFAndroidMapLayout -> InitView -> " + e.getMessage());
		}
	}
	
	/**
	 * Replaces the whole bounding box with this one point, discarding the extent of any earlier
	 * markers.
	 */
	public void AddMarker(MarkerOptions m)
	{
		mapView.addMarker(m);
		LatLng point = m.getPosition();
		minLat = point.latitude;
		minLong = point.longitude;
		maxLat = point.latitude;
		maxLong = point.longitude;
		midLat = (maxLat+minLat)/2;
		midLong = (minLong+maxLong)/2;
	}
	
	public void AddMarkers(ArrayList<MarkerOptions> anns)
	{
		if(mapView != null)
		{
			// 0 means the bound has not been set yet
			for(int i=0;i<anns.size();i++){
				mapView.addMarker(anns.get(i));
				LatLng point = anns.get(i).getPosition();
				// Because 0 is the unset marker, a real coordinate of exactly 0 is treated as
				// unset and overwritten by the next point. For example, adding points (55,12) and
				// (56,10) gives minLat 55, maxLat 56, minLong 10 and maxLong 12.
				if(minLat==0 || point.latitude <  minLat)
					minLat = point.latitude;
				if(minLong==0 || point.longitude <  minLong)
					minLong = point.longitude;
				if(maxLat== 0 || point.latitude >  maxLat)
					maxLat = point.latitude;
				if(maxLong== 0 || point.longitude >  maxLong)
					maxLong = point.longitude;
			}
			
			midLat = (maxLat+minLat)/2;
			midLong = (minLong+maxLong)/2;
		}
	}
	
	public void resetView(int width,int height)
	{
		LatLngBounds.Builder bc = new LatLngBounds.Builder();

		// Pads each side by a quarter of the span. A 1-degree latitude span gets 0.25 degrees
		// above and below, giving a 1.5-degree box. A single point has zero span, so the box
		// collapses to that point.
		double latPadding = (maxLat - minLat)/4;
		double longPadding = (maxLong - minLong)/4;
		
		bc.include(new LatLng(minLat-latPadding,minLong-longPadding));
		bc.include(new LatLng(maxLat+latPadding,maxLong+longPadding));

		// The width and height are the map area's size in pixels. The padding argument is 0
		// because the margin has already been added to the bounds.
		mapView.animateCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), width ,height, 0));	
		
	}
	
	public class FFCustomMapInfoAdapter implements GoogleMap.InfoWindowAdapter {

		/**
		 * Both methods return the same filled view. Because getInfoWindow never returns null, the
		 * map uses it as the whole window and does not fall back to getInfoContents.
		 */
		@Override
		public View getInfoContents(Marker marker) {
			render(marker,mapInfoWindow);
			return mapInfoWindow;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			render(marker,mapInfoWindow);
			return mapInfoWindow;
		}
		
		private void render(Marker marker, View view) {
			String title = marker.getTitle();
			TextView titleUi = ((TextView) view.findViewById(R.id.marker_title));
			 
			
			titleUi.setText(title);
			
			String snippet = marker.getSnippet();
			TextView snippetUi = ((TextView) view.findViewById(R.id.marker_desc));
			
			snippetUi.setText(snippet);
		}

		
	}
	

}
