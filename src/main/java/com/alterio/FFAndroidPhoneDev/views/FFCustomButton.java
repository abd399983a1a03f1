/*
 * A Button subclass whose three constructors only pass their arguments on to Button, so layouts
 * and code can use it as the app's own type.
 */
package com.alterio.FFAndroidPhoneDev.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button.
 */
public class FFCustomButton extends Button {

	public FFCustomButton(Context context) {
		super(context);
	}

	public FFCustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FFCustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
