/*
 * Shows a swipeable pager of trend pages loaded from a web service, with a title bar that can
 * slide away. onCreate records the screen size, sets up the title bar and its hidden toggle
 * button, and requests the trends document with the saved country code. The listener turns each
 * "Trend" element into a URL rewritten for the screen size and posts the list to a Handler that
 * fills the pager on the main thread; failures post to a Handler that shows the error layout. The
 * toggle slides the title bar out, and a tap on the pager brings it back. onPause resets the trend
 * badge and onDestroy stops the load.
 */
package com.alterio.FFAndroidPhoneDev;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.alterio.FFAndroidPhoneDev.adapters.TrendsPagerAdapter;
import com.alterio.FFAndroidPhoneDev.utils.FFEventListener;
import com.alterio.FFAndroidPhoneDev.utils.WebServiceDocument;
import com.alterio.FFAndroidPhoneDev.views.FFCustomButton;
import com.alterio.FFAndroidPhoneDev.views.FFCustomErrorLayout;
import com.alterio.FFAndroidPhoneDev.views.FashionFinderCustomLabel;

import java.util.ArrayList;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class TrendsActivity extends FragmentActivity {

	ViewPager trendPager = null;
	FFCustomButton toggleBtn;
	RelativeLayout titleBar = null;

	private int screenWidth, screenHeight;
	private WebServiceDocument webLoader;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String tURL = getString(R.string.webservice_trends);

		// The size is read before the layout is set; getURLSubstring uses it later to rewrite
		// trend URLs.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trends);

		titleBar = (RelativeLayout) findViewById(R.id.trends_titleLayout);
		FashionFinderCustomLabel titleLabel = (FashionFinderCustomLabel) titleBar.findViewById(R.id.trends_titleLabel);
		titleLabel.setText(R.string.title_activity_trends);
		titleBar.findViewById(R.id.title_leftButton).setVisibility(View.INVISIBLE);
		toggleBtn = (FFCustomButton) titleBar.findViewById(R.id.title_rightButton);
		// Hidden until showTrends runs, so full screen cannot be toggled before the trends arrive.
		toggleBtn.setVisibility(View.INVISIBLE);
		ViewGroup.LayoutParams lp = toggleBtn.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		toggleBtn.setLayoutParams(lp);
		// setBackground exists only from API 16, one level above ICE_CREAM_SANDWICH_MR1; older
		// devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			toggleBtn.setBackground(getResources().getDrawable(R.drawable.trends_toggle));
		} else {
			toggleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.trends_toggle));
		}
		// Cleared so only the toggle drawable shows.
		toggleBtn.setText("");
		toggleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleFullScreen();
			}
		});

		findViewById(R.id.trends_loader).setVisibility(View.VISIBLE);

		trendPager = (ViewPager) findViewById(R.id.trends_pager);

		// A tap (almost no horizontal movement) on the pager brings the hidden title bar back
		trendPager.setOnTouchListener(new View.OnTouchListener() {
			// Positions live in this listener and span one touch from down to up.
			float oldX = 0, newX = 0;
			float sens = 5;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					oldX = event.getX();
					break;

				case MotionEvent.ACTION_UP:
					newX = event.getX();

					// sens is in pixels: down at 100 and up at 103 differ by 3, a tap, which is
					// consumed here; a swipe ending at 180 returns false so the pager handles it.
					if (Math.abs(oldX - newX) < sens) {

						if (titleBar.getVisibility() == View.GONE)
							toggleFullScreen();

						return true;
					}
					oldX = 0;
					newX = 0;
					break;
				}

				return false;
			}
		});

		// With no saved country the request ends in "?country=" with an empty value.
		SharedPreferences prefs = getSharedPreferences("FFAppData", MODE_PRIVATE);
		String countryCode = "";
		if (prefs != null)
			countryCode = prefs.getString("FFCountry", "");

		tURL = tURL.concat("?country=" + countryCode);

		// Kept in a field so onDestroy can stop the load.
		webLoader = new WebServiceDocument(tURL, ffEventListener);
		webLoader.load();
	}

	FFEventListener ffEventListener = new FFEventListener() {

		@Override
		public void onComplete(Drawable d) {
			Message msg = new Message();
			msg.obj = d;
			setTrendImage.sendMessage(msg);
		}

		@Override
		public void onComplete(String item) {

		}

		@Override
		public void onComplete(Document doc) {
			if (doc != null) {
				try {
					NodeList trends = doc.getElementsByTagName("Trend");

					if (trends.getLength() > 0) {
						ArrayList<String> trendUrls = new ArrayList<String>();
						for (int i = 0; i < trends.getLength(); i++) {
							// Each Trend element's text is one image path, trimmed and then
							// rewritten for this screen size.
							String url = GenerateValidURL(trends.item(i).getTextContent().trim());
							trendUrls.add(url);
						}
						Message msg = new Message();
						msg.obj = trendUrls;
						setTrends.sendMessage(msg);
					} else {
						// A document with no Trend elements is handled the same as a network
						// failure.
						Message msg = new Message();
						OnNetworkError.sendMessage(msg);
					}
				} catch (Exception e) {
					Log.i("MyTag", "ffEventsListener OnComplete Exception : " + e.getLocalizedMessage());
					Message msg = new Message();
					// After a parsing exception showTrends hides the loader and shows the toggle,
					// with no adapter set on the pager.
					showTrends.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				OnNetworkError.sendMessage(msg);
			}
		}

		@Override
		public void onError(Throwable error) {
			Message msg = new Message();
			OnNetworkError.sendMessage(msg);
		}

		@Override
		public void onComplete(ArrayList<JSONObject> item) {

		}

		@Override
		public void onDownloadComplete(ArrayList<Drawable> d) {
			// An empty downloaded list is reported as a network failure.
			if (d.size() > 0) {
				Message m = new Message();
				showTrends.sendMessage(m);
			} else {
				Message msg = new Message();
				OnNetworkError.sendMessage(msg);
			}
		}
	};

	Handler showTrends = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			toggleBtn.setVisibility(View.VISIBLE);
			findViewById(R.id.trends_loader).setVisibility(View.INVISIBLE);
		};
	};

	// The pager is filled on the main thread, then the loader goes and the toggle shows.
	Handler setTrends = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// msg.obj holds the ArrayList of URLs posted by onComplete, hence the unchecked cast;
			// each URL becomes one pager page.
			trendPager.setAdapter(new TrendsPagerAdapter(getSupportFragmentManager(), (ArrayList<String>) msg.obj));
			showTrends.sendEmptyMessage(0);
		};
	};

	Handler setTrendImage = new Handler() {

		public void handleMessage(Message msg) {
		};
	};

	Handler OnNetworkError = new Handler() {
		public void handleMessage(Message msg) {
			// The array needs at least two entries, passed as the error view's two message parts.
			String[] eMsg = getResources().getStringArray(R.array.no_network_connection);

			FFCustomErrorLayout errorView = (FFCustomErrorLayout) findViewById(R.id.trends_error_layout);
			errorView.setErrorMessage(eMsg[0], eMsg[1]);
			errorView.setVisibility(View.VISIBLE);

			findViewById(R.id.trends_loader).setVisibility(View.INVISIBLE);
		};
	};

	// Appends the screen-size suffix to the "Trends" path segment
	private String GenerateValidURL(String oldURL) {
		// Split on "/" and rejoined, so "a/Trends/b.jpg" on a 480x800 screen becomes
		// "a/Trends-480x800/b.jpg"; every segment equal to "Trends" in any case gets the suffix,
		// and split drops a trailing empty segment.
		String[] parts = oldURL.split("/");
		String newURL = parts[0];
		for (int j = 1; j < parts.length; j++) {
			if (parts[j].equalsIgnoreCase("Trends")) {
				parts[j] = parts[j] + "-" + getURLSubstring();
			}
			newURL = newURL + "/" + parts[j];
		}
		return newURL;
	}

	private String getURLSubstring() {
		String s;
		// Exact known sizes are tried first; other sizes are matched by their reduced aspect
		// ratio.
		if (screenWidth == 240 && screenHeight == 320)
			s = "240x320";
		else if (screenWidth == 320 && screenHeight == 480)
			s = "320x480";
		else if (screenWidth == 480 && screenHeight == 800)
			s = "480x800";
		else if (screenWidth == 540 && screenHeight == 960)
			s = "540x960";
		else {
			int w = screenWidth, h = screenHeight;
			// For 720x1280 the divisor is 80, giving 9:16 and "540x960"; 768x1280 reduces to 3:5
			// and "480x800"; a ratio not listed, such as a landscape 16:9, gets "640x960".
			int r = gcd(w, h);
			// 240:320 or 3:4
			if ((w / r) == 3 && (h / r) == 4)
				s = "240x320";
			else if ((w / r) == 2 && (h / r) == 3)
				s = "320x480";
			else if ((w / r) == 3 && (h / r) == 5)
				s = "480x800";
			else if ((w / r) == 9 && (h / r) == 16)
				s = "540x960";
			else
				s = "640x960";
		}
		return s;
	}

	private int gcd(int a, int b) {
		// Euclid's method: gcd(720, 1280) steps through (1280, 720), (720, 560), (560, 160), (160,
		// 80), (80, 0) and returns 80.
		return b != 0 ? gcd(b, a % b) : a;
	}

	private void toggleFullScreen() {
		if (titleBar.getVisibility() == View.GONE) {
			// Made visible first so the 200 ms slide from 100 pixels above down into place is
			// drawn.
			TranslateAnimation anim = new TranslateAnimation(0f, 0f, -100f, 0f);
			anim.setFillAfter(true);
			anim.setDuration(200);

			titleBar.setVisibility(View.VISIBLE);
			titleBar.startAnimation(anim);
		} else {
			// Slides up 100 pixels; the bar is set to GONE only when the slide ends, so it stays
			// visible while moving.
			TranslateAnimation anim = new TranslateAnimation(0f, 0f, 0f, -100f);
			anim.setFillAfter(true);
			anim.setDuration(200);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animation.reset();
					// Removes the filled-after offset so the next show starts from the bar's real
					// position.
					titleBar.clearAnimation();
					titleBar.setVisibility(View.GONE);
				}
			});
			titleBar.startAnimation(anim);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs every time the screen leaves the foreground, so the badge is reset once the trends
		// have been seen.
		ClearTrendBadge();
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null only if onCreate did not reach the load.
		if (webLoader != null)
			webLoader.stop();
	}

	private void ClearTrendBadge() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("Trend Badge", 0);
		// commit writes the preference synchronously before onPause returns.
		edit.commit();
	}
}
