/*
 * Error panel that builds two centred labels, a bold size-18 title and a message, on the first
 * setErrorMessage call, and only changes their text on later calls.
 */
package com.alterio.FFAndroidPhoneDev.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Shows an error's title above its message.
 */
public class FFCustomErrorLayout extends LinearLayout {

	private FashionFinderCustomLabel titleLabel = null;
	private FashionFinderCustomLabel messageLabel = null;

	public FFCustomErrorLayout(Context context) {
		super(context);
	}

	public FFCustomErrorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FFCustomErrorLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setErrorMessage(String title, String message) {
		// Both labels are created together, so a null title means neither exists yet. The title is
		// added first and so stays child 0.
		if (titleLabel == null) {
			titleLabel = new FashionFinderCustomLabel(getContext());
			titleLabel.setTextSize(18);
			titleLabel.setTypeface(Typeface.DEFAULT_BOLD);
			titleLabel.setGravity(Gravity.CENTER);
			addView(titleLabel);
			messageLabel = new FashionFinderCustomLabel(getContext());
			messageLabel.setGravity(Gravity.CENTER);
			addView(messageLabel);
		}
		titleLabel.setText(title);
		messageLabel.setText(message);
	}
}
