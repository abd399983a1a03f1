/*
 * Receives each store's route result as it arrives, then a single completion status with an
 * optional store list, or an error.
 */
package com.alterio.FFAndroidPhoneDev.utils;

import java.util.ArrayList;
import java.util.EventListener;

public interface FFRouteDistanceListener extends EventListener{
	
	public void onRouteFound(String key, ShopRowValues row);
	public void onComplete(int status, ArrayList<ShopRowValues> values);
	public void onError(Throwable error);

}
