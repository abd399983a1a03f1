/*
 * Orders shops by _distance, logging each comparison; for non-negative values the order is
 * ascending, e.g. 0 before 2.5 and 2.5 before 4.
 */
package com.alterio.FFAndroidPhoneDev.utils;

import android.util.Log;

import java.util.Comparator;

public class ShopListComparator implements Comparator<ShopRowValues> {
	private static final String TAG="ShopListComparator";
	@Override
	public int compare(ShopRowValues lhs, ShopRowValues rhs) {
		Log.i(TAG, "Left : "+lhs._distance + " Right : "+rhs._distance);
		double x=lhs._distance;
		double y=rhs._distance;
		if(x==y){
			return 0;
		}
		if(x==0 || y!=0){
			if (x < y) {
				return -1;
			} 
		}
		return 1;
	}
}
