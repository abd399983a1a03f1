/*
 * Plain holder for one event row: its store, thumbnail and banner URLs, date, time, title, contact
 * and coordinates. Every field starts as zero or null.
 */
package com.alterio.FFAndroidPhoneDev.utils;

public class EventsRowValues {

	public int _eventID = 0;
	public int _storeID = 0;
	public String _storeName = null;
	public String _thumbnailURL = null;
	public String _bannerURL = null;
	public String _date = null;
	public String _time = null;
	public String _title = null;
	public String _contact = null;
	public String _latitude = null;
	public String _longitude = null;
	
	
	public EventsRowValues(){
		
	}
}
