/*
 * Downloads one image into a file cache and hands it to the listener as a Drawable. doInBackground
 * asks FileHandler for the cache file for the URL, fetches and writes it only when that file is
 * missing, then decodes the file. The task result is always null, so the drawable or any error
 * reaches callers only through the listener given to setListener, called on the background thread.
 */
package com.alterio.FFAndroidPhoneDev.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class ImageDownloader extends AsyncTask<String, Void,Drawable> {
	FFEventListener listener=null;
	private Context pContext=null;
	public ImageDownloader(Context c){
		pContext=c;
	}
	@Override
	protected Drawable doInBackground(String... iURL) {
		try	{
			String url=iURL[0];
			FileHandler fHandler=new FileHandler(pContext);
			File f=fHandler.getTempFile(url);
			if(!f.exists()){

				try(BufferedInputStream is=new BufferedInputStream((InputStream)new URL(url).getContent())){
					// read() waits for the first byte, where available() may still say 0.
					is.mark(1);
					if(is.read()!=-1){
						is.reset();
						f=fHandler.writeTempFile(is,f);
					}
					else{
						// An empty response leaves f null, so onComplete receives a null drawable
						// rather than onError being called.
						f=null;
					}
				}
			}		
			Drawable d =null;
			if(f!=null){
				d=Drawable.createFromPath(f.getAbsolutePath());					
			}
			
			if(listener!=null){
				listener.onComplete(d);
			}
		} catch (Exception e) {
			System.out.println("Exc="+e);
			System.gc();
			if(listener!=null){
				listener.onError(e);
			}
		}
		catch (OutOfMemoryError e) {
			System.gc();
			if(listener!=null){
				listener.onError(e);
			}
		}		
		return null;
	}

	public void setListener(FFEventListener callback) {
		listener=callback;
	}

}
