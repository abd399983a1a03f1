/*
 * An EditText subclass whose three constructors only pass their arguments on to EditText, so
 * layouts and code can use it as the app's own type.
 */
package com.alterio.FFAndroidPhoneDev.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's edit field.
 */
public class FFCustomEditText extends EditText {

	public FFCustomEditText(Context context) {
		super(context);
	}

	public FFCustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FFCustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
