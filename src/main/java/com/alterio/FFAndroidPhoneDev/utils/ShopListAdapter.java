/*
 * Shows shops in a list, filling it as route distances and thumbnails arrive from background work.
 * startDistanceRequest keeps the input as originalList and starts an FFRouteDistanceFinder and an
 * ImageArrayDownloader. Each route result is posted to UpdateList, which inserts the row into
 * values either sorted by distance or in originalList order. OnUpdateComplete refreshes the view
 * and tells the adapter listener, and the stop, pause and resume methods pass on to whichever of
 * the two loaders is still set.
 */
package com.alterio.FFAndroidPhoneDev.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alterio.FFAndroidPhoneDev.R;
import com.alterio.FFAndroidPhoneDev.views.CustomShopListRow;
import com.alterio.FFAndroidPhoneDev.views.FashionFinderCustomLabel;
import com.alterio.FFAndroidPhoneDev.views.ImageViewWithProgressBar;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.w3c.dom.Document;

public class ShopListAdapter extends ArrayAdapter<ShopRowValues> {
	Context context;
	LayoutInflater inflater;
	public ArrayList<ShopRowValues> values = null;
	int layout;
	ShopListAdapter self = null;
	FFRouteDistanceFinder routeDistanceFinder;
	private boolean sortByDistance;

	public ArrayList<ShopRowValues> originalList;

	public ShopListAdapter(Context context, int layout, boolean _sortByDistance) {
		// No list is handed to the superclass; getCount and getView read the values field, which
		// stays null until the first row arrives.
		super(context, layout);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.layout = layout;
		sortByDistance = _sortByDistance;
		self = this;
	}

	FFShopAdapterListener _adapterListener;

	public void setOnAdapterCompleteListener(FFShopAdapterListener _listener) {
		_adapterListener = _listener;
	}

	public void setData(ArrayList<ShopRowValues> objects) {
	}

	public void startDistanceRequest(ArrayList<ShopRowValues> objects) {
		originalList = objects;
		routeDistanceFinder = new FFRouteDistanceFinder(objects,
				ffRouteListener, context);
		routeDistanceFinder.setURLS();
		routeDistanceFinder.load();
		thumbUrls=new ArrayList<String>();
		for(int i=0;i<objects.size();i++){
			thumbUrls.add(objects.get(i)._thumbnailURL);
		}
		iLoader=new ImageArrayDownloader(context, thumbUrls);
		iLoader.setListener(ffEventListener);
		iLoader.execute(thumbUrls);
	}

	private final Object mLock = new Object();

	/**
	 * Runs on the looper of the thread that built the adapter, so values is changed only there
	 * even though results come from worker threads.
	 */
	Handler UpdateList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ShopRowValues row = (ShopRowValues) msg.obj;
			if (self.values == null) {
				values = new ArrayList<ShopRowValues>();
			}
			if (sortByDistance) {
				values.add(row);
				try {
					// Sorts the whole list again after each arrival; ShopListComparator puts
					// smaller distances first.
					Collections.sort(values, new ShopListComparator());
				} catch (Exception e) {
					Log.i("MyTag",
							"setShops -> sort : Exception = "
									+ e.getMessage());
				}
			} else {
				if (values.size() == 0) {
					values.add(row);
				} else {
					// Inserts before the first shown row that comes later in originalList, so the
					// rows keep originalList's order whatever order they arrive in.
					for (int i = 0; i < originalList.size(); i++) {
						// indexOf compares with equals, which ShopRowValues does not override, so
						// rows match originalList only as the same objects. A row whose store ID
						// is absent from originalList is not inserted, and one whose ID is listed
						// twice is inserted twice.
						if (originalList.get(i)._storeID == row._storeID) {
							// Example: originalList A,B,C and values A,C; when B arrives with i=1,
							// A's index 0 is below 1 so at becomes 1, then C's index 2 stops the
							// scan, giving A,B,C.
							int at = 0;
							while (at < values.size() && originalList.indexOf(values.get(at)) < i)
								at++;
							values.add(at, row);
						}
					}
				}
			}
			// Also adds the row to the superclass's own list, which getCount and getView do not
			// read.
			add(row);
			self.notifyDataSetChanged();

		}
	};

	/**
	 * Reached both when routing ends and after every thumbnail, so the adapter listener can
	 * receive "COMPLETE" more than once.
	 */
	Handler OnUpdateComplete = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (_adapterListener != null) {
				_adapterListener.onComplete("COMPLETE");
			}
			self.notifyDataSetChanged();
		}
	};
	FFRouteDistanceListener ffRouteListener = new FFRouteDistanceListener() {

		@Override
		public void onError(Throwable error) {
		}

		@Override
		public void onRouteFound(String key, ShopRowValues value) {
			if (value != null) {
				Message msg = new Message();
				msg.obj = value;
				UpdateList.sendMessage(msg);
			}
		}

		@Override
		public void onComplete(int status, ArrayList<ShopRowValues> objs) {
			// When routing fails, every row is still posted, so the list still shows all of them.
			if (status == FFRouteDistanceFinder.FAILED) {
				for (int i = 0; i < objs.size(); i++) {
					Message msg = new Message();
					msg.obj = objs.get(i);
					UpdateList.sendMessage(msg);
				}
			}
			Message msg = new Message();
			OnUpdateComplete.sendMessage(msg);
			// Nulling the finder makes later stop, pause and resume calls skip it.
			routeDistanceFinder = null;

		}
	};
	private ImageArrayDownloader iLoader;
	ArrayList<String> thumbUrls;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomShopListRow view = null;
		ShopRowValues obj = null;
		if (convertView == null) {
			view = (CustomShopListRow) inflater.inflate(layout, parent, false);
			view.Init();
			obj = values.get(position);
			view.setTag(obj);
		} else {
			view = (CustomShopListRow) convertView;

			obj = values.get(position);
			view.setTag(obj);
		}

		ImageViewWithProgressBar thumbView = (ImageViewWithProgressBar) view
				.findViewById(R.id.thumbView);
		thumbView.InitializeViews();
		thumbView.setCacheDrawable(obj._thumbnailURL);
		FashionFinderCustomLabel storetitle = (FashionFinderCustomLabel) view
				.findViewById(R.id.shop_row_title);

		storetitle.setText(obj._storeName);
		view.setDistance(obj);

		FashionFinderCustomLabel contactView = (FashionFinderCustomLabel) view
				.findViewById(R.id.shop_row_address);
		String contact[] = obj._contact.split(",");

		if (contact.length > 1) {
			contactView.setText(contact[0] + ",\n" + contact[1]);
		} else {
			contactView.setText(contact[0]);
		}

		return view;
	}

	@Override
	public int getCount() {
		// Zero until UpdateList has created values.
		return self.values != null ? self.values.size() : 0;
	}

	public void stopDistanceRequest() {
		if (routeDistanceFinder != null) {
			routeDistanceFinder.stop();
		}
		if (iLoader != null) {
			iLoader.stop();
		}
	}
	public void pauseDistanceRequest() {
		if (routeDistanceFinder != null) {
			routeDistanceFinder.pause();
		}
		if(iLoader!=null){
			thumbUrls=iLoader.pause();
		}
	}
	public void resumeDistanceRequest() {
		if (routeDistanceFinder != null) {
			routeDistanceFinder.resume();
		}
		// Only a downloader that has not finished (iLoader non-null) is restarted, using the URLs
		// left by pauseDistanceRequest.
		if(iLoader!=null){
			iLoader=null;
			iLoader=new ImageArrayDownloader(context, thumbUrls);
			iLoader.setListener(ffEventListener);
			iLoader.execute(thumbUrls);
		}
	}
	FFEventListener ffEventListener=new FFEventListener() {

		@Override
		public void onError(Throwable error) {

		}

		@Override
		public void onDownloadComplete(ArrayList<Drawable> d) {
			iLoader=null;
		}

		@Override
		public void onComplete(Drawable item) {
			Message msg=new Message(); 
			OnUpdateComplete.sendMessage(msg);
		}
		@Override
		public void onComplete(Document item) {

		}

		@Override
		public void onComplete(String item) {

		}

		@Override
		public void onComplete(ArrayList<JSONObject> item) {

		}
	};
}
