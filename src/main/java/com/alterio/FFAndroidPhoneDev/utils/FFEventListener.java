/*
 * Callback set for loaders. It has one onComplete per result type (text, JSON list, XML document,
 * single image), one callback for a finished batch of images, and one for errors.
 */
package com.alterio.FFAndroidPhoneDev.utils;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONObject;
import org.w3c.dom.Document;

public interface FFEventListener extends EventListener{

	public void onComplete(String item);
	public void onComplete(ArrayList<JSONObject> item);
	public void onComplete(Document item);
	public void onComplete(Drawable item);
	public void onDownloadComplete(ArrayList<Drawable> d);
	public void onError(Throwable error);

}
