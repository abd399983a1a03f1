/*
 * Shows one remote image as a pager page. onCreateView inflates the image view and sizes it to the
 * display. onActivityCreated then reads the URL from the arguments and hands it to the view. This
 * depends on the fragment lifecycle calling onCreateView first, because that is where img is set.
 */
package com.alterio.FFAndroidPhoneDev.dialogfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alterio.FFAndroidPhoneDev.R;
import com.alterio.FFAndroidPhoneDev.views.ImageViewWithProgressBar;

public class TrendPageFragment extends Fragment  {

	private static final String TREND_URL = "Trend Image Url";
	/**
	 * Set in onCreateView and used in onActivityCreated. The same view is returned as the page's
	 * root.
	 */
	ImageViewWithProgressBar img;

	public static TrendPageFragment newInstance(String url) {
		TrendPageFragment page = new TrendPageFragment();
		Bundle b = new Bundle();
		b.putString(TREND_URL, url);
		page.setArguments(b);
		return page;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle b = getArguments();
		
		String url = b.getString(TREND_URL);
		
		img.setImage(url);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		img = (ImageViewWithProgressBar) inflater.inflate(R.layout.layout_remote_gallery_view,container, false);
		img.InitializeViews();
		
		DisplayMetrics dMetrics = getResources().getDisplayMetrics();
		// Sizes the image view to the full display width and height in pixels, not to the pager
		// container.
		img.resetLayout(dMetrics.widthPixels, dMetrics.heightPixels);
		
		return img;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

}
