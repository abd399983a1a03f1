/*
 * Callback reporting either a text result or an error.
 */
package com.alterio.FFAndroidPhoneDev.utils;

import java.util.EventListener;

public interface FFShopAdapterListener extends EventListener{
	
	public void onComplete(String item);
	public void onError(Throwable error);

}
