package com.alterio.FFAndroidPhoneDev.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Downloads a list of images through the per-URL temp-file cache. Results reach the listener, not
 * onPostExecute.
 */
public class ImageArrayDownloader extends AsyncTask<ArrayList<String>, Void,ArrayList<Drawable>> {
	FFEventListener listener=null;
	Context pContext=null;
	List<String> completedURLS;
	ArrayList<String> toExecute;
	public ImageArrayDownloader(Context c,ArrayList<String> urls){
		pContext=c;
		toExecute=urls;
	}
	
	protected ArrayList<Drawable> doInBackground(ArrayList<String>... iURL) {
		completedURLS=Collections.synchronizedList(new ArrayList<String>());
		// Only the first list is used. It replaces the constructor list, so pause() starts from the
		// list that actually runs.
		ArrayList<String> urls=iURL[0];
		toExecute=urls;
		ArrayList<Drawable> drawables=new ArrayList<Drawable>();
		FileHandler fHandler=new FileHandler(pContext);
		for(int i=0;i<urls.size();i++){
			try	{
				File f=fHandler.getTempFile(urls.get(i));
				// A cached file is reused without touching the network.
				if(!f.exists()){
					try(BufferedInputStream is=new BufferedInputStream((InputStream)new URL(urls.get(i)).getContent())){
						// read() waits for the first byte, where available() may still say 0.
						is.mark(1);
						if(is.read()!=-1){
							is.reset();
							f=fHandler.writeTempFile(is,f);
						}
						else{
							// An empty stream yields a null drawable.
							f=null;
						}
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
	 * Cancels the task, then removes finished URLs, ignoring case, from a copy of the list passed
	 * to execute, and returns the copy. The task may still be running, so its own lists are only
	 * read.
	 */
	public ArrayList<String> pause(){
		cancel(true);
		if(completedURLS!=null && toExecute!=null){
			toExecute=new ArrayList<String>(toExecute);
			ArrayList<String> completed=new ArrayList<String>(completedURLS);
			for(int i=0;i< completed.size();i++){
				for(int j=0;j< toExecute.size();j++){
					String src=completed.get(i);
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
