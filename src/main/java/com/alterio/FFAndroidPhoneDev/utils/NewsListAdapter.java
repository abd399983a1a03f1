/*
 * Binds news rows to list item views and loads their thumbnails in the background. The constructor
 * gathers each row's _thumbnail URL and starts an ImageArrayDownloader. Every finished image calls
 * ffNewsListener on the worker thread, which posts an empty message to OnUpdateComplete so
 * notifyDataSetChanged runs on the handler's thread. pause keeps the URLs not yet done, and resume
 * starts a new downloader for them.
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

public class NewsListAdapter extends ArrayAdapter<NewsRowValues> {
	Context context; 
	LayoutInflater inflater; 
	public ArrayList<NewsRowValues> values=null; 
	int layout;
	NewsListAdapter self=null;
	/**
	 * Field initializers run before this body, so ffNewsListener and OnUpdateComplete already
	 * exist when the download starts.
	 */
	public NewsListAdapter(Context context, int layout, ArrayList<NewsRowValues> objects){
		super(context, layout, objects);
		self=this;
		this.context=context;
		this.values=objects;

		this.layout=layout;		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		thumbUrls=new ArrayList<String>();
		for(int i=0;i<objects.size();i++){
			thumbUrls.add(objects.get(i)._thumbnail);
		}
		iLoader=new ImageArrayDownloader(context, thumbUrls);
		iLoader.setListener(ffNewsListener);
		iLoader.execute(thumbUrls);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsRowValues obj=values.get(position);
		if(convertView==null){
			convertView= inflater.inflate(layout, parent, false); 
		}
		ImageViewWithProgressBar thumbView=(ImageViewWithProgressBar)convertView.findViewById(R.id.thumbView);
		thumbView.InitializeViews();
		thumbView.setCacheDrawable(obj._thumbnail);

		TextView newstitle=(TextView)convertView.findViewById(R.id.news_row_title);
		newstitle.setText(obj._title);

		TextView storetitle=(TextView)convertView.findViewById(R.id.news_row_store);
		storetitle.setText(obj._storeName);

		TextView storeAddr=(TextView)convertView.findViewById(R.id.news_row_contact);
		// Only the first two comma parts are shown: "12 High St,Leeds,UK" becomes "12 High St,"
		// and "Leeds" on two lines, and the third part is dropped.
		String contact[]=obj._storeContact.split(",");
		if(contact.length>1){
			storeAddr.setText(contact[0]+",\n"+contact[1]);
		}
		else{
			storeAddr.setText(contact[0]);
		}	

		convertView.setTag(obj);
		return convertView; 
	}
	/**
	 * Created with no Looper argument, so it is bound to the looper of the thread that builds the
	 * adapter.
	 */
	Handler OnUpdateComplete=new Handler(){ 
		@Override 
		public void handleMessage(Message msg) {
			self.notifyDataSetChanged();
		} 
	}; 
	public void stop(){
		if(iLoader!=null){
			iLoader.stop();
		}
	}
	public void pause(){
		if(iLoader!=null){
			thumbUrls=iLoader.pause();
		}
	}
	/**
	 * Does nothing once onDownloadComplete has set iLoader to null; otherwise it restarts with the
	 * list that pause saved.
	 */
	public void resume(){
		if(iLoader!=null){
			iLoader=null;
			iLoader=new ImageArrayDownloader(context, thumbUrls);
			iLoader.setListener(ffNewsListener);
			iLoader.execute(thumbUrls);
		}
	}
	private ImageArrayDownloader iLoader;
	ArrayList<String> thumbUrls;
	FFEventListener ffNewsListener=new FFEventListener() {

		@Override
		public void onError(Throwable error) {

		}

		@Override
		public void onDownloadComplete(ArrayList<Drawable> d) {
			// Clearing iLoader makes stop, pause and resume skip the finished downloader.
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
