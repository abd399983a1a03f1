/*
 * A TextView subclass whose three constructors only pass their arguments on to TextView, so
 * layouts and code can use it as the app's own type.
 */
package com.alterio.FFAndroidPhoneDev.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text label.
 */
public class FashionFinderCustomLabel extends TextView {

	public FashionFinderCustomLabel(Context context) {
		super(context);
	}

	public FashionFinderCustomLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FashionFinderCustomLabel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
