/*
 * Slide-in list for choosing a city. InitializeViews must run first to load the cities JSON from
 * resources and build the list. setListener must supply the context before any tap, because the
 * click handler writes to that context's "FFAppData" preferences. A tap stores the choice, reports
 * the label and hides the view, and showView slides it back up from below.
 */
package com.alterio.FFAndroidPhoneDev.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alterio.FFAndroidPhoneDev.R;
import com.alterio.FFAndroidPhoneDev.utils.FFEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The city chooser: the cities of R.string.cities, then the location choice. A pick is kept in
 * "FFAppData" as FFCity and FFCountry, and the city label's text goes to the listener.
 */
public class FFCitySelectionLayout extends FrameLayout {

	private FFEventListener listener = null;
	private Context appContext = null;
	private JSONArray cities = null;
	private int screenHeight = 0;

	public FFCitySelectionLayout(Context context) {
		super(context);
	}

	public FFCitySelectionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FFCitySelectionLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(FFEventListener _listener, Context c) {
		listener = _listener;
		appContext = c;
	}

	/**
	 * Lists the cities across the screen's width; the screen's height is where the chooser slides
	 * in from.
	 */
	public void InitializeViews(int width, int height) {
		screenHeight = height;
		ArrayList<String> names = new ArrayList<String>();
		try {
			// The resource holds a JSON array of objects with "name" and "country". If reading
			// fails, cities becomes empty, so every later tap takes the location branch of the
			// click handler.
			cities = new JSONArray(getResources().getString(R.string.cities));
			for (int i = 0; i < cities.length(); i++) {
				names.add(cities.getJSONObject(i).getString("name"));
			}
		} catch (JSONException e) {
			Log.e("MyTag", "Cities Exception : \n" + e.getMessage());
			cities = new JSONArray();
		}
		names.add(getResources().getString(R.string.city_choice_location));

		ListView cityList = new ListView(getContext());
		cityList.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
		cityList.setOnItemClickListener(onCitySelected);
		addView(cityList, new LayoutParams(width, LayoutParams.MATCH_PARENT));
	}

	AdapterView.OnItemClickListener onCitySelected = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SharedPreferences prefs = appContext.getSharedPreferences("FFAppData", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// The location choice shows no city name and keeps the country, Denmark by default.
			String label = "";
			try {
				// Positions below the city count are cities, and the single extra row after them
				// is the location choice. For example, with three cities, position 3 is the
				// location row.
				if (position < cities.length()) {
					label = cities.getJSONObject(position).getString("name");
					editor.putString("FFCity", label);
					editor.putString("FFCountry", cities.getJSONObject(position).getString("country"));
				} else {
					// FFCity becomes the location row's own text rather than a city name.
					editor.putString("FFCity", (String) parent.getItemAtPosition(position));
					editor.putString("FFCountry", prefs.getString("FFCountry", "DK"));
				}
			} catch (JSONException e) {
				Log.e("MyTag", "Cities Exception : \n" + e.getMessage());
			}
			editor.commit();
			if (listener != null)
				listener.onComplete(label);
			hideView();
		}
	};

	public void showView() {
		setVisibility(VISIBLE);
		// The view starts a full screen height below its place and slides to rest in 300 ms. If
		// InitializeViews has not set screenHeight, the offset is zero and nothing moves.
		TranslateAnimation anim = new TranslateAnimation(0f, 0f, screenHeight, 0f);
		anim.setDuration(300);
		startAnimation(anim);
	}

	public void hideView() {
		clearAnimation();
		setVisibility(GONE);
	}
}
