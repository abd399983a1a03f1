/*
 * Fills a news card from one shout-out JSON object. The shoutOutValue goes to the thumbnail view
 * as its image source, and shoutOutTitle and shoutOutDetail go to two labels. Unlike the deal
 * card, JSON errors here propagate to the caller.
 */
package com.alterio.FFAndroidPhoneDev.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alterio.FFAndroidPhoneDev.R;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShoutoutNewsLayout extends LinearLayout {

	private static final String TAG = "ShoutoutNewsLayout";
	private ImageViewWithProgressBar newsThumbview = null;
	private FashionFinderCustomLabel titleLabel = null;
	private FashionFinderCustomLabel detailLabel = null;
	
	public ShoutoutNewsLayout(Context context) {
		super(context);
	}

	public ShoutoutNewsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShoutoutNewsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void CreateNews(String newsDataStr) throws JSONException{
		JSONObject newsData = new JSONObject(newsDataStr);
		
		newsThumbview = (ImageViewWithProgressBar)findViewById(R.id.shoutout_thumbView);
		newsThumbview.InitializeViews();
		// The cast assumes the thumbnail sits inside a LinearLayout.
		LayoutParams lp = (LayoutParams)newsThumbview.getLayoutParams();
		
		float scale = getContext().getApplicationContext().getResources().getDisplayMetrics().density;
		
		// Width is 75 density-independent pixels and height is 60 percent of that; on a
		// density-2.0 screen this gives 150 by 90 pixels, with the cast truncating any fraction.
		int pxWidth = (int) (75 * scale);
		int pxHeight = (int) (pxWidth * 0.60f);  
		
		lp.width = pxWidth;
		lp.height = pxHeight;
		newsThumbview.setImage(newsData.getString("shoutOutValue"));		
		titleLabel = (FashionFinderCustomLabel)findViewById(R.id.shoutout_news_title);
		titleLabel.setText(newsData.getString("shoutOutTitle"));

		detailLabel = (FashionFinderCustomLabel)findViewById(R.id.shoutout_news_detail);
		detailLabel.setText(newsData.getString("shoutOutDetail"));
	}
}
