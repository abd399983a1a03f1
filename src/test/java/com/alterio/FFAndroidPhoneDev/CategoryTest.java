/*
 * Checks that each of the category screen's eight rows starts the shop list with the matching
 * keyword in the CategoryName extra.
 */
package com.alterio.FFAndroidPhoneDev;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest extends AppTestBase {

	@Test
	public void eachRowOpensTheShopListForItsKeyword() {
		CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		int[] rows = { R.id.tableRow1, R.id.tableRow2, R.id.tableRow3, R.id.tableRow4,
				R.id.tableRow5, R.id.tableRow6, R.id.tableRow7, R.id.tableRow8 };
		String[] keywords = { "tøj", "sko", "tasker", "lingerie", "smykker", "accessories", "kids", "vintage" };
		for (int i = 0; i < rows.length; i++) {
			click(category, rows[i]);
			// nextStarted takes the started intents in order, so each click's intent is checked
			// before the next row is tapped. The shop list itself is never opened.
			Intent list = nextStarted();
			assertEquals(ShopListActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(keywords[i], list.getStringExtra("CategoryName"));
		}
	}
}
