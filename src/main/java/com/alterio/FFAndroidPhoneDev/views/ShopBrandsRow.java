/*
 * Builds a full-width horizontal row with two brand-name labels side by side. Both labels have
 * equal weight, a custom font and text size 11. The constructor records the larger of the two
 * labels' text sizes in currHeight so a caller can size the row.
 */
package com.alterio.FFAndroidPhoneDev.views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;

public class ShopBrandsRow extends LinearLayout {

	/**
	 * Stays 0 until the constructor sets it from getTextSize, which reports pixels rather than the
	 * 11 scaled units passed to setTextSize.
	 */
	public float currHeight = 0;
	
	public ShopBrandsRow(Context context, String brandLeft, String brandRight) {

		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOrientation(HORIZONTAL);

		Typeface pfont = Typeface.createFromAsset(context.getAssets(), "fonts/GothamMedium.otf");

		FashionFinderCustomLabel brandLeftLabel = new FashionFinderCustomLabel(context);
		brandLeftLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 2));
		brandLeftLabel.setText(brandLeft);
		brandLeftLabel.setTypeface(pfont);
		brandLeftLabel.setTextSize(11);
		currHeight = brandLeftLabel.getTextSize();
		addView(brandLeftLabel);

		FashionFinderCustomLabel brandRightLabel = new FashionFinderCustomLabel(context);
		brandRightLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 2));
		brandRightLabel.setText(brandRight);
		brandRightLabel.setTypeface(pfont);
		brandRightLabel.setTextSize(11);
		// Both labels use size 11, so this keeps the left label's value unless the right label's
		// size ever differs.
		if(currHeight < brandRightLabel.getTextSize()){
			currHeight = brandRightLabel.getTextSize();
		}
		addView(brandRightLabel);
	}
}
