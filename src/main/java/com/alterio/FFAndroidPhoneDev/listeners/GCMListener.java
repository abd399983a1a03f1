/*
 * Callback interface with a single no-argument update notification.
 */
package com.alterio.FFAndroidPhoneDev.listeners;

import java.util.EventListener;

public interface GCMListener extends EventListener {

	public void onUpdate();
	
}
