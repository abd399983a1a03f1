/*
 * Holds one shop row and works out its distance in kilometres, either from a route-distance JSON
 * reply or as a straight line from the app's current location. setDistanceFromJson falls back to
 * setDistance when it finds no usable route distance, and _distanceType records which of the two
 * set _distance.
 */
package com.alterio.FFAndroidPhoneDev.utils;

import android.util.Log;

import com.alterio.FFAndroidPhoneDev.FFApplicationContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopRowValues {
	public static final int ROUTE_DISTANCE=0;
	public static final int RADIUS_DISTANCE=1;
	public int _storeID=0;
	public String _storeName=null;
	public String _thumbnailURL=null;
	public String _bannerURL=null;
	public double _distance=0;
	public int _distanceType=ROUTE_DISTANCE;
	public String _contact=null;
	public String _latitude=null;
	public String _longitude=null;
	/**
	 * Great-circle distance by the haversine formula with an Earth radius of 6371 km: points one
	 * degree of latitude apart on the same longitude come out at about 111.2 km. A coordinate that
	 * is not a number makes Double.valueOf throw.
	 */
	public void setDistance(String latitude,String longitude){
		int R=6371;
		if(FFApplicationContext.FFAPP.currentLocation!=null){
			double lat1=FFApplicationContext.FFAPP.currentLocation.getLatitude();
			double lon1=FFApplicationContext.FFAPP.currentLocation.getLongitude();
			double lat2=Double.valueOf(latitude);
			double lon2=Double.valueOf(longitude);
			double dLat = (lat2-lat1) * Math.PI / 180; 
			double dLon = (lon2-lon1) * Math.PI / 180; 
			double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
			        Math.cos(Math.PI * lat1 / 180) * Math.cos(Math.PI * lat2 / 180) * 
			        Math.sin(dLon/2) * Math.sin(dLon/2); 
			double c = 2 * Math.asin(Math.sqrt(a)); 
			_distance=R * c; // Distance in km
			_distanceType=RADIUS_DISTANCE;
		}
		else{
			// Without a current location the distance is 0 and _distanceType keeps its previous
			// value.
			_distance=0;
		}
		
	}
	public void setDistanceFromJson(JSONObject obj){
		
		try {
			if(obj.getString("status")==null || obj.getString("status").equalsIgnoreCase("OK")){
				JSONArray rows=obj.getJSONArray("rows");
				int distance=0;
				for(int i=0;i<rows.length();i++){
					JSONArray elements=rows.getJSONObject(i).getJSONArray("elements");
					for(int j=0;j<elements.length();j++){
						JSONObject distObj=elements.getJSONObject(j);
						if(distObj.getString("status")==null || distObj.getString("status").equalsIgnoreCase("OK")){
							 int value=distObj.getJSONObject("distance").getInt("value");
							 // Keeps the smallest OK value across all rows and elements; values
							 // 5200 and 3100 give 3100, which becomes 3.1 after the division by
							 // 1000.
							 if(distance==0 || distance > value){
								 distance=value;
							 }
						}
				}
			 }
				if(distance>0){
					_distance=(double)distance/1000;
					_distanceType=ROUTE_DISTANCE;
				}
				else{
					setDistance(_latitude, _longitude);
				}
				return;
			}
			
		} catch (JSONException e) {
			Log.e("MyTag", "setDistanceFromJson JSONException : "+e.getMessage());
			e.printStackTrace();
		} catch(Exception e){
			Log.e("MyTag", "setDistanceFromJson Exception : "+e.getMessage());
		}
	}
}
