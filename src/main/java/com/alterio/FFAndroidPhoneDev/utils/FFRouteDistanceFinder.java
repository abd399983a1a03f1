package com.alterio.FFAndroidPhoneDev.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alterio.FFAndroidPhoneDev.FFApplicationContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;

import org.json.JSONObject;

/**
 * Queries the Google Distance Matrix API from the current location to each shop. It makes one
 * request per shop, reports each result, then a final status.
 */
public class FFRouteDistanceFinder {

	public static int COMPLETE = 0;
	public static int FAILED = 1;
	
	HttpConnection loader = null;
	Context _context = null;
	FFRouteDistanceListener listener = null;
	HashMap<String, String> urls;
	ArrayList<ShopRowValues> _values = null;
	HashMap<String, ShopRowValues> rows;
	ArrayList<String> keys;

	public FFRouteDistanceFinder(ArrayList<ShopRowValues> values,FFRouteDistanceListener callback, Context c) {
		listener = callback;
		_values = values;
		_context = c;
	}
	
	/**
	 * Entries are keyed by store ID as a string, so shops sharing an ID overwrite each other. With
	 * no current location no URLs are added, and load then reports FAILED.
	 */
	public void setURLS(){
		
		urls = new HashMap<String, String>();
		
		for(int i = 0; i< _values.size(); i++){
		
			ShopRowValues row = _values.get(i);
		
			FFApplicationContext globals =FFApplicationContext.getGlobal(_context);
			
			if(globals.currentLocation != null){
				
				// Coordinates are joined as they are. Origin 12.9,77.6 and shop 13.0,77.5 give
				// origins=12.9,77.6&destinations=13.0,77.5.
				String url = "http://maps.googleapis.com/maps/api/distancematrix/json?origins="+
							globals.currentLocation.getLatitude()+","+globals.currentLocation.getLongitude()+
							"&destinations="+row._latitude+","+row._longitude+"&language=en&sensor=false";
				
				Log.i("MyTag","URL"+row._storeName);
			
				urls.put(Integer.toString(row._storeID), url);
				
				if(rows == null){
					rows = new HashMap<String, ShopRowValues>();
				}
				
				rows.put(Integer.toString(row._storeID), row);
				
				
			}
		}
	}


	/**
	 * keys is reset on each load and records which stores have answered in this run. With nothing
	 * to request, FAILED is reported at once, together with the original list. The task works on
	 * its own copy of urls, so pause can trim urls while it runs.
	 */
	public void load() {
		
		keys = new ArrayList<String>();
		if(urls!=null && urls.size() >0){
			loader = new HttpConnection();
			loader.execute(new HashMap<String, String>(urls));
		}
		else{
			if (listener != null) {
				listener.onComplete(FAILED,_values);
			}
		}
	}
	

	void RemoveURL(String key){
		if(urls != null){
			urls.remove(key);
		}
	}
	


	/**
	 * Called from doInBackground, so listener callbacks arrive on the worker thread. A null or
	 * unparsable value skips setDistanceFromJson, but the row is still reported.
	 */
	void ListenerCallback(String key, String value){
		if (listener != null) {
			
			ShopRowValues row = rows.get(key);
			
			try{
				JSONObject obj = new JSONObject(value);
				row.setDistanceFromJson(obj);
			}
			catch(Exception e){ }
			listener.onRouteFound(key, row);
			
			
			if(keys == null){
				keys = new ArrayList<String>();
			}
			keys.add(key);
		}
	}
	
	/**
	 * The final status is always sent with a null list, unlike the FAILED path in load.
	 */
	void ListenerCallback(int status){
		if (listener != null) {
			listener.onComplete(status,null);
		}
	}
	

	public void stop() {

		if(loader != null){
			loader.cancel(true);
		}
	}


	/**
	 * Drops the stores that already answered from urls, so resume only requests the rest. load
	 * must have run first, because keys is read here. Holds the same lock as the task's reports,
	 * so no store answers between the cancel and the trimming.
	 */
	public synchronized void pause() {
		if(loader != null){
			loader.cancel(true);
		}
		for(int i=0 ; i<keys.size(); i++){
			RemoveURL(keys.get(i));
		}
	}


	public void resume() {
		load();
	}
  
  /**
   * Appends "\n" after every line. Read or close errors become RuntimeException, and a null stream
   * throws; doInBackground counts either as a failed request.
   */
  private static String convertStreamToString(InputStream is) {
	    // Reads the stream line by line into a single string.
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	      while ((line = reader.readLine()) != null) {
	        sb.append(line + "\n");
	      }
	    } catch (IOException e) {
	    	throw new RuntimeException(e.getMessage(), e);
	    } finally {
	      try {
	        is.close();
	      } catch (IOException e) {
	    	  throw new RuntimeException(e.getMessage(), e);
	      }
	    }
	    return sb.toString();
	  }
  
  private class HttpConnection extends AsyncTask<HashMap<String, String>, Void, Void  > {

	    

	    /**
	     * Returns null for any response other than 200. Any error while connecting becomes an
	     * IOException with a generic message.
	     */
	    private InputStream OpenHttpConnection(String urlString) throws IOException{
			InputStream in = null;
			int response = -1;
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();

			if (!(conn instanceof HttpURLConnection))
				throw new IOException("Not an HTTP connection");

			try{
				HttpURLConnection httpConn = (HttpURLConnection) conn;
				httpConn.setAllowUserInteraction(false);
				httpConn.setInstanceFollowRedirects(true);
				httpConn.setRequestMethod("GET");
				httpConn.connect();
				response = httpConn.getResponseCode();
				if (response == HttpURLConnection.HTTP_OK) {
					in = httpConn.getInputStream();
				}
			}
			catch (Exception e) {
				throw new IOException("Error connecting");
			}
			return in;
		}


		public void stop(){

		}

		/**
		 * Requests run one after another. A failure for one store sends a null value and the loop
		 * goes on. Afterwards COMPLETE is sent and urls is cleared, so a later load reports
		 * FAILED. A cancelled task reports nothing more and stops, leaving urls to resume.
		 */
		protected Void doInBackground(HashMap<String, String>... urlMaps){
			HashMap<String, String> _urls = urlMaps[0];
				
				for (Entry<String, String> entry : _urls.entrySet()) {

					 String key = entry.getKey();
					 String distance = null;

		              try {
		            	  String value = _urls.get(key);
		            	  InputStream in = OpenHttpConnection(value);
		            	  JSONObject distObj = new JSONObject(convertStreamToString(in));
		            	  distance = distObj.toString();
		              } 
		              catch (Exception e) { 
		            	  Log.i("MyException","Error connecting"+e.getMessage());
		              }
		              synchronized (FFRouteDistanceFinder.this) {
		            	  if (isCancelled())
		            		  return null;
		            	  ListenerCallback(key, distance);
		              }
				}
				
				synchronized (FFRouteDistanceFinder.this) {
					ListenerCallback(COMPLETE);
				
					urls = null;
				}

			return null;
		}
	}
}
