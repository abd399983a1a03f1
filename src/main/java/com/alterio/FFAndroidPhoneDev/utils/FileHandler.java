package com.alterio.FFAndroidPhoneDev.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers over app-private storage, the cache directory and external storage.
 */
public class FileHandler {

	Context thisContext = null;
	
	public FileHandler(Context context){
		try{
			thisContext = context;
		}
		catch(Exception e){
			Log.d("MyTag", "FileHandler  : Exception "+e.getMessage());
		}
	}
	
	
	/**
	 * True if the file is in the private directory named path, or else under the same relative
	 * path on external storage. Both directories are created as a side effect. Any exception gives
	 * false.
	 */
	public boolean isExist(String path, String filename){
		
		boolean result = true;
		
		try{	
			File dir = thisContext.getDir(path, Context.MODE_PRIVATE); //Creating an internal dir;
			  
			File file = new File(dir, filename); //Getting a file within the dir.

			if (!file.exists()) {
				File sdCard = Environment.getExternalStorageDirectory();
				
			      File root = new File(sdCard.getAbsolutePath() + "/"+path); 
			        
			      root.mkdirs();
			      
				      File myFile = new File(root, filename);
				      
				      if (!myFile.exists()) 
				         result = false;
			}
		}
		catch(Exception e){
			Log.i("MyTag", "Exception on checking "+ e.getMessage());
			result = false;
		}
			
		return result;
	}

	
	public FileInputStream openFile (String path, String filename){
		
		return null;
	}

	/**
	 * Writes is to filename in the folder path on external storage, as isExist looks for it.
	 * Returns false if external storage is not mounted or if writing fails. The caller still owns
	 * and closes is.
	 */
	public boolean saveFile (String path, String filename,FileInputStream is){
		
		boolean result = false;
		
		try{
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					
			         File sdCard = Environment.getExternalStorageDirectory();
			        
			         File root = new File(sdCard.getAbsolutePath() + "/"+path); 
			        
			         root.mkdirs();
			        
			         File myFile = new File(root, filename); 
				        
				      try(FileOutputStream out = new FileOutputStream(myFile)){
				      
				      byte buf[]=new byte[1024];
				      
				     int len;
				      
				      while( (len=is.read(buf))>0 )
				      {
				        out.write(buf,0,len);
				      }
				      }
				      
				      result = true;
				}
				 
   
		}
		catch(Exception e){
			Log.d("MyTag", "FileHandler saveFile : Exception "+e.getMessage());
		}
		
		return result;
	}

	public Drawable toDrawable(FileInputStream file){
		
		return null;
	}

	/**
	 * The cache file is named after the URL's last path segment, so ".../img/shoe.jpg" maps to
	 * cacheDir/shoe.jpg. URLs sharing that segment share one file. A URL with no segment gives
	 * null.
	 */
	public File getTempFile(String url) {
		
	    File file = null;
	    
	    try {
	        String fileName = Uri.parse(url).getLastPathSegment();
	        file = new File(thisContext.getCacheDir(), fileName);
	    } catch (Exception e) {
	    }
	    return file;
	}
	
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns 0 or -1. Returns the file, or null
	 * on any failure, after deleting what was written, so no partial file stays in the cache.
	 */
	public File writeTempFile(InputStream is, File file) {
		
		try (FileOutputStream out = new FileOutputStream(file)) {

			byte buf[]=new byte[1024];
			int len;
			while( (len=is.read(buf))>0 )
			{
				out.write(buf,0,len);
			}

			return file;

		} catch (Exception e) {
			file.delete();
			file = null;
		}
		
		return file;
	}

	/**
	 * The buffer is sized from available() and filled by a single read. Bytes are decoded with the
	 * platform default charset.
	 */
	public String getApplicationData(String filename) throws IOException{
		
		FileInputStream is = thisContext.openFileInput(filename);
		byte []buf = new byte[is.available()];
		
		is.read(buf);
		is.close();
		
		return new String(buf);
	}
		
	/**
	 * MODE_PRIVATE replaces any existing content. Encoding uses the platform default charset,
	 * which matches getApplicationData.
	 */
	public boolean setApplicationData(String filename,String data) throws IOException{
		boolean result = false;
		
		FileOutputStream os = thisContext.openFileOutput(filename, Context.MODE_PRIVATE);
		
		if(os != null){
			os.write(data.getBytes());
			os.close();
			result = true;
		}
		
		return result;
	}
}
