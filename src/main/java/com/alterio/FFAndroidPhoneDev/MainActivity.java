/*
 * Builds the home screen and loads its changing background. onCreate starts location updates and
 * push registration, reads the screen size, wires up search, the city picker and the four section
 * buttons, then loads an XML document from a web service. Each Banner URL in that document gets a
 * screen-size suffix. One URL is picked at random, avoiding the previous pick, and downloaded, and
 * the image comes back through the same listener to a Handler that sets it as the background.
 * Preferences keep the last background, city and rate-prompt counters, plus badge counts.
 * onDestroy undoes the location and push hooks and deletes the cache directory.
 */
package com.alterio.FFAndroidPhoneDev;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.alterio.FFAndroidPhoneDev.listeners.GCMListener;
import com.alterio.FFAndroidPhoneDev.services.GCMIntentService;
import com.alterio.FFAndroidPhoneDev.utils.FFEventListener;
import com.alterio.FFAndroidPhoneDev.utils.ImageDownloader;
import com.alterio.FFAndroidPhoneDev.utils.WebServiceDocument;
import com.alterio.FFAndroidPhoneDev.views.FFBadgeView;
import com.alterio.FFAndroidPhoneDev.views.FFCitySelectionLayout;
import com.alterio.FFAndroidPhoneDev.views.FFCustomEditText;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * !!!! STORE LOCATION AND CITY SELECT PROPERTIES AS SHARED DATA !!!
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class MainActivity extends FFActivity {

	protected static final String TAG = "MainActivity";
	
	// Name of the private preferences file used for the previous background, the rate-prompt
	// counters, the chosen city and the isCitySet flag.
	private String APP_SETTINGS_FILE = "FFAppData";

	RelativeLayout bgLayout;
	FFCitySelectionLayout cityView = null;
	FFCustomEditText searchBar = null;
	FFBadgeView trendBadge = null;
	private FFBadgeView newsBadge;
	
	// Screen size in pixels, set in onCreate before the web service is loaded, and read by
	// getURLSubstring and the city view.
	private int screenWidth;
	private int screenHeight;
	// Installed version code, filled in onCreate; it stays 0 if the package lookup fails, and
	// checkRateDialog compares it with the stored VersionCode.
	int versionCode;

	// Sets the background on the thread that built this Handler, which is the main thread because
	// fields are set while the activity is being created.
	Handler setMainBG = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			Drawable d = (Drawable) msg.obj;
			// setBackground needs API 16, one level above ICE_CREAM_SANDWICH_MR1, so older devices
			// use the deprecated setter.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
				bgLayout.setBackground(d);
			else
				bgLayout.setBackgroundDrawable(d);
		}
	};

	// One listener takes results from the web service, the image downloader and the city view, and
	// the overload that runs depends on the type of result.
	FFEventListener ffEventListener = new FFEventListener() {

		@Override
		public void onComplete(Drawable d) {
			// A null drawable leaves the current background unchanged.
			if(d == null)
				return;
			
				// The view change is posted to setMainBG so that it runs on that handler's thread,
				// not the thread of the callback.
				Message msg = new Message();
				msg.obj = d;
				setMainBG.sendMessage(msg);
		}
		
		public void onComplete(Document node) {
			if(node == null )
				return;
			
			// With no Banner elements, nothing is downloaded and the background stays as it is.
			NodeList nList = node.getElementsByTagName("Banner");
			if(nList.getLength()<=0)
				return;
			
			ArrayList<String> urls = new ArrayList<String>();
			
			for(int i = 0; i< nList.getLength();i++){
				String s = nList.item(i).getTextContent();
				String[] parts = s.split("/");
				
				String eurl = parts[0];
				
				for(int j = 1; j < parts.length;j++){
					if(parts[j].equalsIgnoreCase("MainBackground") == true){
						parts[j] = parts[j] + "-"+getURLSubstring(); 
					}
					eurl += "/" + parts[j];
				}
				urls.add(eurl);
			}
		
			
			SharedPreferences prefs = getSharedPreferences(APP_SETTINGS_FILE, MODE_PRIVATE);
			// Empty on the first run, so the loop below is skipped and index 0 is used.
			String lastURL = prefs.getString("FFPreviousBG", "");
			int index = 0;
			// pick a background other than the one shown last time
			if(urls.size()>1 && lastURL.length()>1){
				do{
					// Math.random() times the list size, cast to int, gives 0 to size-1; with 3
					// URLs, 0.7 gives index 2.
					index= (int) (Math.random() * urls.size());
				}while(urls.get(index).equals(lastURL));
			}
			Log.i("MyTag","URL index "+index);
			// The downloaded image comes back through onComplete(Drawable) on this same listener.
			ImageDownloader  iLoader = new ImageDownloader(getApplicationContext());
			iLoader.setListener(ffEventListener);
			iLoader.execute(urls.get(index));
			
			// The pick is saved before the download ends, so the next launch avoids it even if
			// this download fails.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("FFPreviousBG", urls.get(index));
			editor.commit();
			
		}
		
		// Checks four exact sizes first, then falls back to the reduced ratio. For example,
		// 720x1280 has gcd 80, giving 9:16, so 540x960. 768x1280 has gcd 256, giving 3:5, so
		// 480x800. 800x1280 reduces to 5:8, which matches no case, so 640x960. A landscape 800x480
		// reduces to 5:3 and also gets 640x960.
		private String getURLSubstring() {
			String urlSubStr;
			if(screenWidth==240 && screenHeight ==320)
				urlSubStr = "240x320";
			else if(screenWidth==320 && screenHeight ==480)
				urlSubStr = "320x480";
			else if(screenWidth==480 && screenHeight ==800)
				urlSubStr = "480x800";
			else if(screenWidth==540 && screenHeight ==960)
				urlSubStr = "540x960";
			else{
				// no exact match: choose by aspect ratio
				int w = screenWidth;
				int h = screenHeight;
				
				int r = gcd(w,h);
				if(w/r == 3 && h/r==4)
					urlSubStr = "240x320";
				else if(w/r == 2 && h/r==3)
					urlSubStr = "320x480";
				else if(w/r == 3 && h/r==5)
					urlSubStr = "480x800";
				else if(w/r == 9 && h/r==16)
					urlSubStr = "540x960";
				else
					urlSubStr = "640x960";
				
			}
			return urlSubStr;
		}

		private int gcd(int a, int b) {
			// Euclid's algorithm: gcd(720,1280) goes to (1280,720), (720,560), (560,160),
			// (160,80), (80,0), which gives 80.
			return b==0 ? a : gcd(b, a%b);
		}
		
		// Errors reported here are dropped, and the screen keeps its current background and label.
		@Override
		public void onError(Throwable error) {
			
		}

		// A String result replaces the text of the city label.
		@Override
		public void onComplete(String item) {
			
			TextView cityLabel = (TextView)findViewById(R.id.main_cityLabel);
			cityLabel.setText(item);
		}

		@Override
		public void onComplete(ArrayList<JSONObject> item) {
			
		}

		@Override
		public void onDownloadComplete(ArrayList<Drawable> item) {
			
		}

		
	};


	//-----------Handler for action Category-----------//

	View.OnClickListener onCategorySelected = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(TAG, "onCategorySelected :");
			Intent iCategory = new Intent(MainActivity.this,CategoryActivity.class);
			startActivity(iCategory);
		}
	};

	//-----------Handler for action Trends-----------//

	View.OnClickListener onTrendSelected = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent iTrends = new Intent(MainActivity.this,TrendsActivity.class);
			startActivity(iTrends);
		}
	};

	//-----------Handler for action NEWS-----------//

	View.OnClickListener onNewsSelected = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent iNews = new Intent(MainActivity.this,NewsSelectionActivity.class);
			startActivity(iNews);
		}
	};

	//-----------Handler for action JOIN-----------//

	View.OnClickListener onJoinSelected = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent iSocial = new Intent(MainActivity.this,SocialSelectionActivity.class);
			startActivity(iSocial);
		}
	};

	//-----------------------End Of Handlers----------------------//
	/**********This Code helps to prompt rating dialog******************/

	Handler checkRateDialog = new Handler(){
		// Runs once per onCreate and counts launches per app version. For example, a stored count
		// of 19 becomes 20, and 20 % 20 == 0 with RemindLater true shows the dialog. Either button
		// stores count 0 and RemindLater false, so the dialog stays hidden until a new version
		// resets RemindLater. If the dialog is dismissed without a button, nothing is written, so
		// the stored 19 gives 20 again and the prompt shows on the next launch.
		@Override
		public void handleMessage(Message msg) {
			int rateInterval = 20;

			SharedPreferences prefs = getSharedPreferences(APP_SETTINGS_FILE, MODE_PRIVATE);
			if(prefs != null){
				int _versionCode = prefs.getInt("VersionCode", 0);
				
				if(_versionCode == versionCode){
					// The key is spelled LunchCount here, in UpdateRatingData and in the reset
					// branch, and all three must stay the same.
					int launchCount = prefs.getInt("LunchCount", 0);
					Boolean remindLater = prefs.getBoolean("RemindLater", true);

					launchCount++;

					if(launchCount % rateInterval == 0 && remindLater){

						AlertDialog.Builder bd = new AlertDialog.Builder(MainActivity.this);
						bd.setTitle(getString(R.string.app_name));
						bd.setMessage(getString(R.string.rate_alert_message));

						bd.setPositiveButton("Review", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								UpdateRatingData(0, false);
								// The market: scheme opens this package's listing in the store
								// app.
								String url = "market://details?id=com.alterio.FFAndroidPhoneDev";

								Intent appIntent = new Intent(Intent.ACTION_VIEW);
								appIntent.setData(Uri.parse(url));
								startActivity(appIntent);
							}
						});

						bd.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								UpdateRatingData(0, false);
							}
						});

						bd.show();

					}else{
						UpdateRatingData(launchCount, remindLater);
					}
				}else{
					// On the first launch of a version, the counters are reset and this launch is
					// not counted.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("VersionCode", versionCode);
					editor.putInt("LunchCount", 0);
					editor.putBoolean("RemindLater", true);
					editor.commit();
				}
			}
		}
	};

	//------------End of Handler-----------------------//

	/*****************GCM Badge count handler********************/
	Handler GCMHandler = new Handler(){
		// onUpdate forwards to this Handler, so InitBadgeValues, which changes views, runs on the
		// thread that created it.
		public void handleMessage(android.os.Message msg) {
			InitBadgeValues();
		}
	};

	GCMListener MainGCMListener = new GCMListener() {	
		@Override
		public void onUpdate() {
			GCMHandler.sendEmptyMessage(0);
		}
	};
	/*************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {


		String eURL = this.getString(R.string.webservice_mainbg);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		
		
		// Failures in push registration or location setup are logged so the screen still
		// builds. Registration goes last, so its failure leaves location updates and the push
		// listener set up. The static gcmListener keeps this activity's listener until onDestroy.
		try{
			FFApplicationContext ffApp = FFApplicationContext.getGlobal(getBaseContext());
			ffApp.registerLocationUpdates();
			
			GCMIntentService.gcmListener = MainGCMListener;
			
			InitGCMRegistration();

		}catch(Exception e){
			Log.e("MyException", "MainActivity -> onCreate -> " + e.getMessage());
		}
		
		try {
			 // Used by checkRateDialog to restart the launch count after an update.
			 versionCode = this.getPackageManager().getPackageInfo("com.alterio.FFAndroidPhoneDev", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		}

		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The pixel sizes follow the current orientation, so they are swapped in landscape.
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;

		bgLayout = (RelativeLayout) findViewById(R.id.main_bg_layout);
		bgLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(v != searchBar){
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
				}
				// Returning false lets the touch pass on to other handlers after the keyboard is
				// hidden.
				return false;
			}
		});
		
		String cities = this.getString(R.string.cities);
		try {
			JSONArray sCities = new JSONArray(cities);
		} catch (JSONException e) {
			Log.e("MyTag", "Cities Exception : " + "\n" + e.getMessage());
		}

		/*----------------------Search Shop item---------------------------------- */

		searchBar = (FFCustomEditText)findViewById(R.id.main_searchbar);
		searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean consumeEvent = false;
				// Only the keyboard's search action starts a search; other actions return false
				// and get the default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					StartShopSearch(searchBar.getText().toString());
					consumeEvent = true;
				}
				return consumeEvent;
			}
		});

		ImageButton searchBtn = (ImageButton)findViewById(R.id.main_searchBtn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartShopSearch(searchBar.getText().toString());
			}
		});

		/*----------------------City selection list----------------------------------*/

		cityView = (FFCitySelectionLayout) findViewById(R.id.main_choose_city);

		cityView.setListener(ffEventListener,this.getApplicationContext());
		cityView.InitializeViews(screenWidth,screenHeight);
		
		// Label rule: an empty stored city opens the picker; a stored value equal to the location
		// choice leaves the label blank; any other stored name is shown.
		String cityName = "";
		SharedPreferences prefs = MainActivity.this.getSharedPreferences(APP_SETTINGS_FILE, MODE_PRIVATE);
		if(prefs != null){
			if(prefs.getString("FFCity", "").length() == 0){
				cityView.showView();
			}else{
				if(prefs.getString("FFCity", "").equalsIgnoreCase(this.getString(R.string.city_choice_location)) == false)
					cityName = prefs.getString("FFCity", "");
			}
		}else
			cityView.showView();
		
		TextView cTv = (TextView)findViewById(R.id.main_cityLabel);
		cTv.setText(cityName);
		
		ImageButton cityBtn = (ImageButton)findViewById(R.id.main_choosecity);
		cityBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cityView.showView();
			}
		});

		/*----------------------Category/Trends/News/join buttons----------------------------------*/

		ImageButton categoryBtn = (ImageButton)findViewById(R.id.main_category_Btn);
		categoryBtn.setOnClickListener(onCategorySelected);

		ImageButton trendsBtn = (ImageButton)findViewById(R.id.main_trends_Btn);
		trendsBtn.setOnClickListener(onTrendSelected);

		ImageButton newsBtn = (ImageButton)findViewById(R.id.main_news_Btn);
		newsBtn.setOnClickListener(onNewsSelected);

		ImageButton joinBtn = (ImageButton)findViewById(R.id.main_join_Btn);
		joinBtn.setOnClickListener(onJoinSelected);

		//----------------------Notification badges----------------------------------//

		trendBadge = (FFBadgeView) findViewById(R.id.trend_badge);
		newsBadge = (FFBadgeView) findViewById(R.id.news_badge);

		// Sets the badge counts first, then their vertical position.
		InitBadgeValues();
		InitBadgeTopMargin();

		//-----------------------------Get data from web and local storage-------------------------------//

		WebServiceDocument wService = new WebServiceDocument(eURL,ffEventListener);
		// The result arrives in onComplete(Document), which starts the background chain.
		wService.load();
		// The rate check is queued, so it runs after onCreate returns and the main looper reaches
		// the message.
		checkRateDialog.sendEmptyMessage(0);
	}

	//-----------------------------Initialize Badge values-------------------------//

	private void InitBadgeValues() {

		// Badge counts are kept in the default preferences, not in FFAppData. The news badge sums
		// four counters, so news 2, deals 1, events 0 and stores 3 shows 6.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		int trendBadgeNum = pref.getInt("Trend Badge", 0);
		int newsBadgeNum = pref.getInt("News Badge", 0);
		int dealsBadgeNum = pref.getInt("Deal Badge", 0);
		int eventsBadgeNum = pref.getInt("Event Badge", 0);
		int shopsBadgeNum = pref.getInt("Store Badge", 0);

		trendBadge.SetBadge(trendBadgeNum);
		newsBadge.SetBadge(newsBadgeNum+dealsBadgeNum+eventsBadgeNum+shopsBadgeNum);	
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Back from the news menu, whose listener took the hook, this screen takes it again.
		GCMIntentService.gcmListener = MainGCMListener;
		// Picks up counts that changed while another screen was in front.
		InitBadgeValues();
	}

	//--------------------------Code for badge top positioning----------------------//

	private void InitBadgeTopMargin() {
		// Centers the badge in the space the button leaves in the bottom bar. For example, a 150
		// px bar, an 80 px button and a density of 1.5 (badge 33 px) give (150-80-33)/2 = 18 with
		// integer division.
		Bitmap bbgBitmap = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.bottom_bg)).getBitmap();
		int totalHeight = bbgBitmap.getHeight();

		Bitmap bbBitmap = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.main_option_category)).getBitmap();
		int btnHeight =  bbBitmap.getHeight();
		
		int badgeHeight = (int) (getResources().getDisplayMetrics().density * 22);
		
		int topMargin = (totalHeight - btnHeight - badgeHeight)/2;

		if (trendBadge != null)
			trendBadge.setRelativeTop(topMargin);

		if (newsBadge != null)
			newsBadge.setRelativeTop(topMargin);
	}
	//--------------------------------------------------------------------------------------//

	/**
	 * Opens up a search results page for the shops. 
	 * @param searchKey
	 */
	//-------------------------Handler For Search ITem--------------------------------------//
	private void StartShopSearch(String searchKey) {
		// A null or empty key does nothing, so the keyboard stays open and no screen opens.
		if (searchKey == null || searchKey.contentEquals("")) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
		
		Intent sIntent = new Intent(MainActivity.this, ShopListActivity.class);
		sIntent.putExtra("SearchKey", searchKey);

		startActivity(sIntent);
	}
	/*-----------------------End of Handler-------------------------------*/

	/*------------------------Backkey Pressed when Cityview is visible----------------------*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		// Back closes the visible city picker and is consumed; every other key, and Back with the
		// picker hidden, goes to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && cityView.getVisibility() == View.VISIBLE) {
			cityView.hideView();
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

/*****************************Cache Cleaner*******************************/
	
	public void clearApplicationData() {
	    // The parent of the cache directory is the app's data directory, and only its child named
	    // cache is deleted, recursively.
	    File cache = getCacheDir();
	    File appDir = new File(cache.getParent());
	    if (appDir.exists()) {
	        String[] children = appDir.list();
	        for (String s : children) {
	            if (s.equals("cache")) {
	                deleteDir(new File(appDir, s));
	                Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + s +" DELETED *******************");
	            }
	        }
	    }
	}

	// Deletes depth-first and returns false at the first child it cannot delete, which can leave
	// part of the tree in place. A plain file skips the loop and is deleted directly.
	public static boolean deleteDir(File dir)
	{
	    if (dir != null && dir.isDirectory())
	    {
	        String[] children = dir.list();
	        for (int i=0; i<children.length; i++)
	        {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success)
	            {
	                return false;
	            }
	        }
	    }
	    return dir.delete();
	}

	/**************************End of Cache Cleaner****************************/
	
	private void UpdateRatingData(int _launchCount ,Boolean _remindLater ){

		// Writes the same keys that checkRateDialog reads on the next launch.
		SharedPreferences prefs = getSharedPreferences(APP_SETTINGS_FILE, MODE_PRIVATE);

		if(prefs != null){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("LunchCount", _launchCount);
			editor.putBoolean("RemindLater", _remindLater);
			editor.commit();
		}
	}

	
	/********************Google Analytics******************************/
	
	@Override
	public void onStart() {
		super.onStart();

		// The context is set before activityStart; activityStop in onStop closes the pair.
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(this);
	}
	
	/*****************Force city Choice set on exit*************************/
	@Override
	protected void onDestroy() {
		super.onDestroy();

		SharedPreferences prefs = getSharedPreferences(APP_SETTINGS_FILE, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Set on every destroy, whether or not a city was chosen.
		editor.putBoolean("isCitySet", true);
		editor.commit();
		
		FFApplicationContext ffApp = FFApplicationContext.getGlobal(getBaseContext());
		// Matches registerLocationUpdates in onCreate.
		ffApp.deregisterLocationUpdates();
		
		// Clears the hook only if it still holds this screen's listener, so a listener set by
		// another screen is not removed.
		if (GCMIntentService.gcmListener == MainGCMListener)
			GCMIntentService.gcmListener = null;
		
		clearApplicationData();
	}
}
