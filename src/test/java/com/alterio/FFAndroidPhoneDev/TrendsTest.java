/*
 * Opens TrendsActivity for Aarhus with a Trend Badge preset, waits for the pager's pages and its
 * first image, then checks that the toggle hides the title bar, a tap brings it back, and pausing
 * resets the badge to 0.
 */
package com.alterio.FFAndroidPhoneDev;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alterio.FFAndroidPhoneDev.views.ImageViewWithProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TrendsTest extends AppTestBase {

	@Test
	public void savedCountrysTrendsPageWithTheToggleHidingAndATapShowingTheTitleBar() {
		pickCity("Aarhus");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("Trend Badge", 2).commit();
		ActivityController<TrendsActivity> controller = Robolectric.buildActivity(TrendsActivity.class).setup();
		TrendsActivity trends = controller.get();
		ViewPager pager = trends.findViewById(R.id.trends_pager);
		View toggle = trends.findViewById(R.id.title_rightButton);
		View titleBar = trends.findViewById(R.id.trends_titleLayout);

		// With a layout already pending, as while the screen settles, only the main thread's own
		// handling of the loaded list can bring the toggle; no frame runs while this waits.
		pager.requestLayout();
		// The loop runs the main looper through idle and sleeps 20 ms between tries, for at most
		// ten seconds, so the assertion that follows reports a timeout.
		long end = System.currentTimeMillis() + 10000;
		while (toggle.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			idle();
			SystemClock.sleep(20);
		}
		assertEquals(View.VISIBLE, toggle.getVisibility());
		assertEquals(3, pager.getAdapter().getCount());
		// The loader ends INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, trends.findViewById(R.id.trends_loader).getVisibility());
		waitFor(() -> pager.getChildCount() > 0
				&& ((ImageView) ((ImageViewWithProgressBar) ((ViewGroup) pager.getChildAt(0)).getChildAt(0)).getChildAt(0)).getDrawable() != null);

		toggle.performClick();
		waitFor(() -> titleBar.getVisibility() == View.GONE);

		long now = SystemClock.uptimeMillis();
		// The up event comes 50 ms after the down event and only 2 pixels to the right, a tap
		// rather than a swipe, and the bar is checked straight after with no waiting.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 102, 200, 0));
		assertEquals(View.VISIBLE, titleBar.getVisibility());

		// The badge was preset to 2, so reading 0 after pausing shows that leaving the screen
		// reset it; the -1 default would expose a missing key.
		controller.pause();
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(trends).getInt("Trend Badge", -1));
	}
}
