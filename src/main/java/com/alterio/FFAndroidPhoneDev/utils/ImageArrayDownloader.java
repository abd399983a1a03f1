package com.alterio.FFAndroidPhoneDev.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads a list of images through the per-URL temp-file cache. Results reach the listener, not
 * onPostExecute.
 */
public class ImageArrayDownloader extends AsyncTask<ArrayList<String>, Void,ArrayList<Drawable>> {
	FFEventListener listener=null;
	Context pContext=null;
	ArrayList<String> completedURLS;
	ArrayList<String> toExecute;
	public ImageArrayDownloader(Context c,ArrayList<String> urls){
		pContext=c;
		toExecute=urls;
	}
	
	protected ArrayList<Drawable> doInBackground(ArrayList<String>... iURL) {
		completedURLS=new ArrayList<String>();
		// Only the first list is used. It replaces the constructor list, so pause() trims the list
		// that actually runs.
		ArrayList<String> urls=iURL[0];
		toExecute=urls;
		ArrayList<Drawable> drawables=new ArrayList<Drawable>();
		FileHandler fHandler=new FileHandler(pContext);
		for(int i=0;i<urls.size();i++){
			try	{
				File f=fHandler.getTempFile(urls.get(i));
				// A cached file is reused without touching the network.
				if(!f.exists()){
					InputStream is=(InputStream)new URL(urls.get(i)).getContent();
					if(is.available()>0){
						f=fHandler.writeTempFile(is,f);
					}
					else{
						// A stream that reports nothing available yields a null drawable.
						f=null;
					}
				}
				
				Drawable d =null;
				if(f!=null){
					d=Drawable.createFromPath(f.getAbsolutePath());
				}
			
				drawables.add(d);
				if(listener!=null){
					// Called on the worker thread, so listeners must hand UI work to the main
					// thread.
					listener.onComplete(d);
				}
				// Recorded only after success. A URL that throws adds nothing here or to
				// drawables.
				completedURLS.add(urls.get(i));
				
			} catch (Exception e) {
				Log.d("MyTag", "ImageArrayDownloader  : Exception "+e.getMessage());
				System.gc();
			} catch (OutOfMemoryError e) {
				Log.d("MyTag", "ImageArrayDownloader  : Exception "+e.getMessage());
				System.gc();
			}		
		}
		if(listener!=null){
			listener.onDownloadComplete(drawables);
		}
		Runtime.getRuntime().gc();
		return null;
	}
	public void setListener(FFEventListener callback) {
		listener=callback;
	}
	/**
	 * Cancels the task, then removes finished URLs, ignoring case, from the list passed to
	 * execute, and returns that same list.
	 */
	public ArrayList<String> pause(){
		cancel(true);
		if(completedURLS!=null && toExecute!=null){
			for(int i=0;i< completedURLS.size();i++){
				for(int j=0;j< toExecute.size();j++){
					String src=completedURLS.get(i);
					String desc=toExecute.get(j);
					if(src.equalsIgnoreCase(desc)){
						toExecute.remove(j);
						break;
					}
				}
			}
		}
		return toExecute;
	}
	public void stop(){
		cancel(true);
	}
}
