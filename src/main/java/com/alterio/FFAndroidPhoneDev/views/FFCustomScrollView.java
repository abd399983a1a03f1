package com.alterio.FFAndroidPhoneDev.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A scroll view that can bounce past its ends, and that leaves a touch starting in one of its
 * inner scroll views to that inner view.
 */
public class FFCustomScrollView extends ScrollView {

	private int maxOverScroll = 0;
	private FFCustomScrollView innerScrollView = null;
	private boolean innerTouched = false;

	public FFCustomScrollView(Context context) {
		super(context);
	}

	public FFCustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FFCustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Lets the page scroll this many pixels past either end.
	 */
	public void initBounceListView(int overScroll) {
		maxOverScroll = overScroll;
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	public void addInnerScrollView(FFCustomScrollView inner) {
		innerScrollView = inner;
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScroll, isTouchEvent);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			innerTouched = false;
			if (innerScrollView != null && innerScrollView.isShown()) {
				Rect inner = new Rect();
				innerScrollView.getGlobalVisibleRect(inner);
				innerTouched = inner.contains((int) ev.getRawX(), (int) ev.getRawY());
			}
		}
		return !innerTouched && super.onInterceptTouchEvent(ev);
	}
}
