/*
 * Builds a full-width horizontal row holding one category label in a custom font at text size 11,
 * and stores that label's pixel text size in currHeight for the caller.
 */
package com.alterio.FFAndroidPhoneDev.views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;

public class ShopCategoryRow extends LinearLayout {

	/**
	 * Zero until the constructor sets it. getTextSize returns pixels, so on a denser screen this
	 * is larger than 11.
	 */
	public float currHeight = 0;

	public ShopCategoryRow(Context context, String category) {

		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOrientation(HORIZONTAL);

		Typeface pfont = Typeface.createFromAsset(context.getAssets(), "fonts/GothamMedium.otf");

		FashionFinderCustomLabel catLabel = new FashionFinderCustomLabel(context);
		catLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 2));
		catLabel.setText(category);
		catLabel.setTypeface(pfont);
		catLabel.setTextSize(11);
		currHeight = catLabel.getTextSize();
		addView(catLabel);
	}
}
