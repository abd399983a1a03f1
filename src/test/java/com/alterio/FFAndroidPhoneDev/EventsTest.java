/*
 * Drives the event list, an event's detail page and its share screen under Robolectric, checking
 * what each shows and which intent each tap starts. Tests pick a city with pickCity, start
 * EventList, wait for its rows, and follow each tap through nextStarted or openNext to the next
 * screen. Badge counts live in the default shared preferences: tests seed them before a screen
 * starts and read them back after it pauses. loadedEvents, openEvent and shared chain these steps,
 * so each test begins from a loaded list or page.
 */
package com.alterio.FFAndroidPhoneDev;

import static org.junit.Assert.*;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alterio.FFAndroidPhoneDev.utils.EventListAdapter;
import com.alterio.FFAndroidPhoneDev.utils.EventsRowValues;
import com.alterio.FFAndroidPhoneDev.views.FFAndroidMapLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The event list, an event's page, and sharing it.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest extends AppTestBase {

	/**
	 * Waits for exactly two child rows, the count the København list is expected to load, so a
	 * city with a different number of events would never satisfy the wait.
	 */
	private static ListView loadedEvents(EventList events) {
		ListView list = events.findViewById(R.id.events_listview);
		waitFor(() -> list.getChildCount() == 2);
		return list;
	}

	@Test
	public void rowsAndMarkersOpenTheirEventAndLeavingClearsTheBadge() throws Exception {
		pickCity("København");
		// Seeds a nonzero badge, so the 0 read after pause() comes from the screen clearing it; a
		// key never written would read as -1.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("Event Badge", 2).commit();
		ActivityController<EventList> controller = Robolectric.buildActivity(EventList.class).setup();
		ListView list = loadedEvents(controller.get());
		assertEquals("Nordic Style", text(list.getChildAt(0), R.id.event_row_title));
		assertEquals("DL. 14.02.2027 L: 18:00", text(list.getChildAt(0), R.id.event_row_info));
		// The thumbnail loads asynchronously, so its colour is polled rather than asserted once.
		waitFor(() -> shownColour(list.getChildAt(0).findViewById(R.id.thumbView)) == 0xfff1948a);

		// A tapped row passes its event as a JSON string in the RowData extra, and eventID shows
		// which row opened it.
		tapRow(list, 0);
		assertEquals("1", new JSONObject(nextStarted().getStringExtra("RowData")).getString("eventID"));

		FFAndroidMapLayout map = controller.get().findViewById(R.id.events_map_layout);
		// There is one marker per listed event, and the second marker's info window must open
		// event 2, the same event as the second row.
		assertEquals(2, map.mapView.getMarkers().size());
		map.mapView.clickInfoWindow(map.mapView.getMarkers().get(1));
		assertEquals("2", new JSONObject(nextStarted().getStringExtra("RowData")).getString("eventID"));

		// Pausing the controller is the step that resets Event Badge.
		controller.pause();
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("Event Badge", -1));
	}

	@Test
	public void aRecycledRowShowsTheEventItOpens() {
		// The location choice lists events from every city, which gives three rows here.
		pickCity(RuntimeEnvironment.getApplication().getString(R.string.city_choice_location));
		EventList events = Robolectric.buildActivity(EventList.class).setup().get();
		ListView list = events.findViewById(R.id.events_listview);
		waitFor(() -> list.getChildCount() == 3);
		EventListAdapter adapter = (EventListAdapter) list.getAdapter();

		// a row scrolled off the top comes back for the last event
		View recycled = adapter.getView(2, list.getChildAt(0), list);
		// The tag holds the row's values; asking for index 2 with the first row's view as
		// convertView must rebind both the tag and every label to the third event, or the recycled
		// row would keep the first event's texts.
		EventsRowValues shown = (EventsRowValues) recycled.getTag();
		// The tag's _title matches the detail label, while the title label shows a different
		// string, so both the tag and the labels are checked.
		assertEquals("Loppemarked", shown._title);
		assertEquals("Retro Loppen", text(recycled, R.id.event_row_title));
		assertEquals("Loppemarked", text(recycled, R.id.event_row_detail));
		assertEquals("DL. 06.03.2027 L: 10:00", text(recycled, R.id.event_row_info));
	}

	/**
	 * Opens the København list, taps the given row and returns the detail page once its loader
	 * view is GONE, so callers can assert on the page content straight away.
	 */
	private static EventDetailsActivity openEvent(int row) {
		pickCity("København");
		EventList events = Robolectric.buildActivity(EventList.class).setup().get();
		tapRow(loadedEvents(events), row);
		EventDetailsActivity event = openNext();
		waitFor(() -> event.findViewById(R.id.event_detail_loader).getVisibility() == View.GONE);
		return event;
	}

	@Test
	public void eventPageShowsItsTextTimeContactAndLeadsToShopSignUpAndShare() throws Exception {
		EventDetailsActivity event = openEvent(0);
		View detail = event.findViewById(R.id.event_detailView);
		assertEquals("Modeshow", text(detail, R.id.event_title_label));
		assertEquals("Se forårets kollektion på catwalken, med bobler og musik.", text(detail, R.id.event_detail_label));
		// Date and time labels put a tab between the caption and the value.
		assertEquals("Dato:\t14.02.2027", text(detail, R.id.event_date_label));
		assertEquals("Tid:\t18:00", text(detail, R.id.event_time_label));
		assertEquals("Strøget 12", text(event.findViewById(R.id.event_contactView), R.id.event_address_label1));
		FFAndroidMapLayout map = event.findViewById(R.id.event_map_layout);
		assertEquals("Modeshow", map.mapView.getMarkers().get(0).getTitle());

		// The shop button passes the shop as JSON in RowData; only the end of the banner URL is
		// compared, which leaves the host out of the check.
		click(event, R.id.shop_info_Btn);
		JSONObject shop = new JSONObject(nextStarted().getStringExtra("RowData"));
		assertEquals("1", shop.getString("storeID"));
		assertTrue(shop.getString("bannerURL").endsWith("/img/Banner-320x480/store1_banner.png"));

		click(event, R.id.sign_up_Btn);
		// The sign-up URL is the register-event service string with eId and the event id appended,
		// ending in a double ampersand.
		assertEquals(event.getString(R.string.webservice_register_event) + "eId=1&&", nextStarted().getStringExtra("RequestURL"));

		Intent send = shared(event);
		assertEquals("Modeshow", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text must carry the description, the shop name, the date and a time line of
		// its own.
		assertTrue(text, text.contains("Se forårets kollektion") && text.contains("Nordic Style") && text.contains("14.02.2027")
				&& text.contains("\nTid: 18:00\n"));

		// an event without a time is shared as its page shows it
		text = shared(openEvent(1)).getStringExtra(Intent.EXTRA_TEXT);
		// An empty time gives the caption followed directly by a newline, and the HH:MM
		// placeholder must not appear in the text.
		assertTrue(text, text.contains("\nTid: \n") && !text.contains("HH:MM"));
	}

	/** Taps the event's share button and returns what the chooser it opens would send. */
	private static Intent shared(EventDetailsActivity event) {
		click(event, R.id.event_share_Btn);
		// The share screen only hands off, so it must already be finishing once it has started the
		// chooser.
		EventShareActivity share = openNext();
		assertTrue(share.isFinishing());
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and that inner intent is what
		// this returns.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void anEventWithAQuotedTitleAndNoTimeShowsTheTitleAndOnlyTheTimesLabel() {
		EventDetailsActivity event = openEvent(1);
		// Double quotes inside the title must survive, and an event with no time keeps only the
		// caption and its tab.
		assertEquals("Ladies night \"Forår\"", text(event.findViewById(R.id.event_detailView), R.id.event_title_label));
		assertEquals("Tid:\t", text(event.findViewById(R.id.event_detailView), R.id.event_time_label));
	}
}
