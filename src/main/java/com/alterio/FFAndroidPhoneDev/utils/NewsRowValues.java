/*
 * Plain data holder for one news row: the item's fields plus its store's name, contact, images and
 * coordinates, read directly by the adapter.
 */
package com.alterio.FFAndroidPhoneDev.utils;

public class NewsRowValues {
	public int _ID=0;
	public String _title=null;
	public String _detail=null;
	
	public String _thumbnail=null;
	public int _storeID=0;
	public String _storeName=null;
	public String _storeThumbnail=null;
	public String _storeBanner=null;
	public String _storeContact=null;
	public String _storeLatitude=null;
	public String _storeLongitude=null;
}
