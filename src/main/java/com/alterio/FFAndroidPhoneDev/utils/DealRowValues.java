/*
 * Plain holder for one deal and its store, filled field by field. setDeal splits an
 * "offer/original" string into the two display fields.
 */
package com.alterio.FFAndroidPhoneDev.utils;

public class DealRowValues {

	public int _ID = 0;
	public String _title = null;
	public String _detail = null;
	public String _offer = null;
	public String _original = null;
	
	public int _storeID = 0;
	public String _storeName = null; 
	public String _storeThumbnail = null;
	public String _storeBanner = null;
	public String _storeContact = null;
	
	public String _storeLatitude = null;
	public String _storeLongitude = null;
	
	public DealRowValues(){
		
	}
	
	public void setDeal(String dealOffer){
		// For example, "20% off/$40" sets _offer to "20% off" and _original to "$40". With no
		// slash, only _offer is set and _original keeps its earlier value.
		String [] values = dealOffer.split("/");
		if(values.length > 0){
			_offer = values[0];
		}
		if(values.length > 1){
			_original = values[1];
		}
	}
	
}
