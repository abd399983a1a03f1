/*
 * Walks from the main screen to every screen its buttons and rows reach, checking that each intent
 * the app sends starts the expected activity class. Each click is followed by openNext, which
 * returns the started activity so the walk can go on from it. Earlier screens such as main and
 * news stay usable and are clicked again later. The selection screens and the sign-up screen also
 * have their title-bar buttons checked as hidden.
 */
package com.alterio.FFAndroidPhoneDev;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every screen opens from the intent the app itself sends it, with its real layout.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

	@Test
	public void everyScreenOpensFromTheAppsOwnIntent() {
		pickCity("København");
		// The activity is started with ACTION_MAIN, as a launcher would start it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

		click(main, R.id.main_category_Btn);
		CategoryActivity category = openNext();
		assertNoTitleBarButtons(category);
		click(category, R.id.tableRow1);
		ShopListActivity shops = openNext();
		tapRow(shops.findViewById(R.id.shop_listview), 0);
		assertTrue(openNext() instanceof ShopDetailActivity);

		click(main, R.id.main_trends_Btn);
		assertTrue(openNext() instanceof TrendsActivity);

		click(main, R.id.main_news_Btn);
		NewsSelectionActivity news = openNext();
		assertNoTitleBarButtons(news);
		// Rows and expected classes pair by index: the four news rows open the news, deal, event
		// and shop lists in that order.
		int[] rows = { R.id.tableRow1, R.id.tableRow2, R.id.tableRow3, R.id.tableRow4 };
		Class<?>[] lists = { NewsListActivity.class, DealListActivity.class, EventList.class, ShopListActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(news, rows[i]);
			assertEquals(lists[i], openNext().getClass());
		}

		click(main, R.id.main_join_Btn);
		SocialSelectionActivity social = openNext();
		assertNoTitleBarButtons(social);
		click(social, R.id.tableRow3);
		SubscribeActivity signUp = openNext();
		assertNoTitleBarButtons(signUp);

		// The news screen is reused to reach the events list again and, from there, an event's
		// share screen.
		click(news, R.id.tableRow3);
		EventList events = openNext();
		tapRow(events.findViewById(R.id.events_listview), 0);
		EventDetailsActivity event = openNext();
		// The share button is tapped only once it is shown, after the event's details have loaded.
		waitFor(() -> event.findViewById(R.id.event_share_Btn).isShown());
		click(event, R.id.event_share_Btn);
		Activity share = openNext();
		assertTrue(share instanceof EventShareActivity);
		// The share screen hands off and finishes straight away.
		assertTrue(share.isFinishing());
	}

	/** A screen that never uses its title bar's buttons shows neither. */
	private static void assertNoTitleBarButtons(Activity screen) {
		assertFalse(screen.findViewById(R.id.title_leftButton).isShown());
		assertFalse(screen.findViewById(R.id.title_rightButton).isShown());
	}
}
