package com.alterio.FFAndroidPhoneDev.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A shop's brands, two to a row in a list that scrolls inside the page, and its categories
 * below, one to a row.
 */
public class ShopBrandCategoryLayout extends LinearLayout {

	/** Rows the brands list shows before it scrolls. */
	private static final int VISIBLE_BRAND_ROWS = 3;

	private FFCustomScrollView brandsView = null;
	private LinearLayout brandsList = null;
	private LinearLayout categoryList = null;

	public ShopBrandCategoryLayout(Context context) {
		super(context);
	}

	public ShopBrandCategoryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShopBrandCategoryLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The brands scroll view is the first child and holds the brands list; the categories list
	 * is the second child.
	 */
	public void InitializeViews() {
		brandsView = (FFCustomScrollView) getChildAt(0);
		brandsList = (LinearLayout) brandsView.getChildAt(0);
		categoryList = (LinearLayout) getChildAt(1);
	}

	/**
	 * Fills the brands list from a comma-separated list, two brands a row, and sizes it to show
	 * at most VISIBLE_BRAND_ROWS whole rows. Each row is measured at the width it gets on the
	 * page: the screen's, less this layout's padding.
	 */
	public void SetBrands(String brands) {
		brandsList.removeAllViews();
		String[] names = brands.split(",");
		int rowWidth = MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels
				- getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < names.length; i += 2) {
			String right = (i + 1 < names.length) ? names[i + 1].trim() : "";
			ShopBrandsRow row = new ShopBrandsRow(getContext(), names[i].trim(), right);
			brandsList.addView(row);
			if (i / 2 < VISIBLE_BRAND_ROWS) {
				row.measure(rowWidth, MeasureSpec.UNSPECIFIED);
				height += row.getMeasuredHeight();
			}
		}
		ViewGroup.LayoutParams lp = brandsView.getLayoutParams();
		lp.height = height;
		brandsView.setLayoutParams(lp);
	}

	/**
	 * Fills the categories list from a comma-separated list, one category a row.
	 */
	public void SetCategories(String categories) {
		categoryList.removeAllViews();
		for (String category : categories.split(",")) {
			categoryList.addView(new ShopCategoryRow(getContext(), category.trim()));
		}
	}
}
