/*
 * Turns a list of image URLs into pager pages, creating one TrendPageFragment for each position
 * the pager asks for.
 */
package com.alterio.FFAndroidPhoneDev.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alterio.FFAndroidPhoneDev.dialogfragments.TrendPageFragment;

import java.util.ArrayList;

public class TrendsPagerAdapter extends FragmentStatePagerAdapter {

	int NUM_PAGES = 0;
	ArrayList<String> trendURLS  = null;

	public TrendsPagerAdapter(FragmentManager fm,ArrayList<String> urls) {
		super(fm);
		trendURLS = urls;
		// A null list gives zero pages. The count is taken once here, so later changes to the
		// list's size are not seen.
		NUM_PAGES = trendURLS != null ? trendURLS.size():0;
	}

	@Override
	public Fragment getItem(int position) {
		return TrendPageFragment.newInstance(trendURLS.get(position));
	}

	@Override
	public int getCount() {
		return NUM_PAGES;
	}
}
