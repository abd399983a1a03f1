/*
 * Shows a table of category rows and opens ShopListActivity when one is tapped, passing that row's
 * keyword as the "CategoryName" extra. onCreate attaches the same click handler to every row in
 * rowIds. OpenShopList finds the tapped view's id in rowIds and uses that position to pick the
 * keyword, so the two arrays must stay the same length and in matching order. onStart and onStop
 * report the activity to the analytics tracker.
 */
package com.alterio.FFAndroidPhoneDev;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.google.analytics.tracking.android.EasyTracker;
import com.alterio.FFAndroidPhoneDev.views.FashionFinderCustomLabel;

public class CategoryActivity extends Activity {

	/**
	 * keywords[i] is the category sent when rowIds[i] is tapped, so reordering either array
	 * changes which shop list a row opens.
	 */
	String[] keywords = { "tøj","sko","tasker","lingerie","smykker","accessories","kids","vintage" };
	
	int [] rowIds = {R.id.tableRow1,R.id.tableRow2,R.id.tableRow3,R.id.tableRow4,
					 R.id.tableRow5,R.id.tableRow6,R.id.tableRow7,R.id.tableRow8};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);

		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.category_titleLayout);
		FashionFinderCustomLabel title = (FashionFinderCustomLabel) titleBar
				.findViewById(R.id.trends_titleLabel);
		title.setText(R.string.title_activity_category);

		for (int i = 0; i < rowIds.length; i++)
		{
			TableRow catRow = (TableRow) findViewById(rowIds[i]);
			catRow.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OpenShopList(v.getId());
				}

			});
		}
	}

	/**
	 * Linear search from view id to array position; for example tableRow3 gives index 2 and sends
	 * "tasker". An id not found leaves index at -1, and nothing is opened.
	 */
	private void OpenShopList(int selectedRow) {
		int index = -1;
		for (int i = 0; i < rowIds.length; i++)
		{
			if (rowIds[i] == selectedRow){
				index = i;
				break;
			}
		}
		if (index >= 0)
		{
			Intent sIntent = new Intent(this, ShopListActivity.class);
			sIntent.putExtra("CategoryName", keywords[index]);
			startActivity(sIntent);
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.category, menu);
		return true;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}
