/*
 * A numeric badge that hides itself for counts of zero or less and, after every text change,
 * resizes its width to fit the number of characters.
 */
package com.alterio.FFAndroidPhoneDev.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FFBadgeView extends TextView {

	public FFBadgeView(Context context) {
		super(context);
		// The listener is registered in every constructor, so resizing works however the view is
		// created.
		addTextChangedListener(OnBadgeChanged);
	}

	public FFBadgeView(Context context, AttributeSet attrs) {
		super(context,attrs);
		addTextChangedListener(OnBadgeChanged);
	}

	public FFBadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		addTextChangedListener(OnBadgeChanged);
	}
	
	public void SetBadge(int badge)
	{
		if(badge <=0)
			this.setVisibility(GONE);
		else
			this.setVisibility(VISIBLE);
		// The text is still set when the badge is hidden, so a count of 0 stores "0".
		this.setText(String.valueOf(badge));
	}
	
	private TextWatcher OnBadgeChanged = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			RefreshSize();
		}
	};
	
	// width grows by 11dp per character, plus 11dp padding
	private void RefreshSize()
	{
		String value = this.getText().toString();
		int length = value.length();
		int fixed = 11;
		// For example, "12" gives 2*11+11 = 33 dp, which is 66 px at density 2.
		int newWidthDP = length*11 + fixed;
		final float density = this.getResources().getDisplayMetrics().density;
		// Needs existing layout params, so the view must already have a parent layout when its
		// text changes.
		this.getLayoutParams().width = (int)(density*newWidthDP);
	}
	
	public void setRelativeTop(int topMargin)
	{
		// The parent must be a RelativeLayout, or this cast throws.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) this.getLayoutParams();
		param.topMargin = topMargin;
	}

}
