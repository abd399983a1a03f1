/*
 * Binds EventsRowValues to list rows and starts downloading every thumbnail as soon as it is
 * constructed. ImageArrayDownloader reports each finished image through ffEventListener. That
 * listener posts to the OnUpdateComplete handler, so notifyDataSetChanged runs on the thread that
 * built the adapter, and the rows are rebuilt and given their thumbnail URLs again. stop, pause
 * and resume drive the download: pause keeps the URL list the downloader returns, and resume runs
 * a new downloader on it.
 */
package com.alterio.FFAndroidPhoneDev.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alterio.FFAndroidPhoneDev.R;
import com.alterio.FFAndroidPhoneDev.views.ImageViewWithProgressBar;

import java.util.ArrayList;

import org.json.JSONObject;
import org.w3c.dom.Document;

public class EventListAdapter extends ArrayAdapter<EventsRowValues> {


	EventListAdapter self = null;
	Context context;
	public ArrayList<EventsRowValues> values;
	int layout;
	LayoutInflater inflater;
	private ImageArrayDownloader iLoader; 
	ArrayList<String> thumbUrls;
	/**
	 * The handler is created with the adapter, so handleMessage, and with it notifyDataSetChanged,
	 * runs on that thread's looper wherever onComplete is called from.
	 */
	Handler OnUpdateComplete = new Handler(){
		public void handleMessage(Message msg) {
			self.notifyDataSetChanged();
		};
	};

	public EventListAdapter(Context context, int layout, ArrayList<EventsRowValues> objects){

		super(context,layout, objects);
		self = this;
		this.context = context;
		values = objects;
		this.layout = layout;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Holds one URL per event, in list order. Events added after construction are not
		// downloaded.
		thumbUrls = new ArrayList<String>();
		for(int i=0; i<objects.size(); i++){
			thumbUrls.add(objects.get(i)._thumbnailURL);
		}
		iLoader = new ImageArrayDownloader(context, thumbUrls);
		iLoader.setListener(ffEventListener);
		iLoader.execute(thumbUrls);
	}

	/**
	 * Only the single-image callback and onDownloadComplete act. The other callbacks ignore their
	 * results.
	 */
	FFEventListener ffEventListener = new FFEventListener() {

		@Override
		public void onComplete(ArrayList<JSONObject> item) {

		}

		@Override
		public void onComplete(String item) {
		}

		@Override
		public void onComplete(Document item) {
		}

		@Override
		public void onComplete(Drawable item) {
			// The message carries no data. Each finished image triggers one full list refresh.
			Message msg = new Message();
			OnUpdateComplete.sendMessage(msg);	
		}

		@Override
		public void onDownloadComplete(ArrayList<Drawable> d) {
			// Clearing the loader once the whole batch is done makes stop, pause and resume do
			// nothing afterwards.
			iLoader = null;
		}

		@Override
		public void onError(Throwable error) {

		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		//Returns the View that corresponds to the data at the specified position.
        // A recycled row gets every field set again, so it shows the event its tag opens.
        if(convertView == null) {
        	convertView = inflater.inflate(layout, parent, false);
        }
		
		EventsRowValues obj = values.get(position);
		ImageViewWithProgressBar thumbView = (ImageViewWithProgressBar) convertView.findViewById(R.id.thumbView);
		thumbView.InitializeViews();
		thumbView.setCacheDrawable(obj._thumbnailURL);
			
		TextView storetitle = (TextView)convertView.findViewById(R.id.event_row_title);
		storetitle.setText(obj._storeName);

		TextView eventtitle = (TextView)convertView.findViewById(R.id.event_row_detail);
		eventtitle.setText(obj._title);

		TextView dataView = (TextView)convertView.findViewById(R.id.event_row_info);
		// For example, a _date of "Fri" and a _time of "6pm" display as "DL. Fri L: 6pm".
		dataView.setText("DL. "+obj._date+" L: "+obj._time);
		
		convertView.setTag(obj);
		
		return convertView;
	}

	public void stop(){
		if(iLoader != null){
			iLoader.stop();
		}
	}


	public void pause(){
		if(iLoader != null){
			// thumbUrls is replaced by the list the downloader returns, and resume downloads that
			// list.
			thumbUrls = iLoader.pause();
		}
	}


	public void resume(){
		// Acts only while a loader exists, so nothing restarts after the batch has finished. The
		// paused loader is replaced by a new one rather than restarted.
		if(iLoader != null){
			iLoader = null;
			iLoader =  new ImageArrayDownloader(context, thumbUrls);
			iLoader.setListener(ffEventListener);
			iLoader.execute(thumbUrls);
		}
	}


}
