/*
 * Shows a menu of four rows that open the news, deal, event and shop lists, each with a badge
 * count read from the default shared preferences. The badges are re-read on create, on every
 * resume, and whenever the GCM service calls the static listener this activity installs. That
 * callback posts to a Handler, so the refresh runs on the thread that created the activity.
 */
package com.alterio.FFAndroidPhoneDev;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.google.analytics.tracking.android.EasyTracker;
import com.alterio.FFAndroidPhoneDev.listeners.GCMListener;
import com.alterio.FFAndroidPhoneDev.services.GCMIntentService;
import com.alterio.FFAndroidPhoneDev.views.FFBadgeView;
import com.alterio.FFAndroidPhoneDev.views.FashionFinderCustomLabel;

public class NewsSelectionActivity extends Activity {

    /**
     * Only keywords[3] is read, as the CategoryName extra for the shop list.
     */
    String[] keywords = { "news", "deal", "event", "new" };

    /**
     * The array order sets each row's selection index: the first row opens news and the fourth
     * opens shops.
     */
    int rowIds[] = { R.id.tableRow1, R.id.tableRow2, R.id.tableRow3,
            R.id.tableRow4 };

    private FFBadgeView newsBadge;
    private FFBadgeView dealBadge;
    private FFBadgeView eventBadge;
    private FFBadgeView shopBadge;

    /**
     * Bound to the creating thread, the main thread, so InitBadgeValues can update views whatever
     * thread calls onUpdate.
     */
    Handler GCMHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            InitBadgeValues();

        }

    };

    GCMListener NewsGCMListener = new GCMListener() {

        @Override
        public void onUpdate() {
            GCMHandler.sendEmptyMessage(0);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_selection);

        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.category_titleLayout);
        FashionFinderCustomLabel titleLabel = (FashionFinderCustomLabel) titleBar
                .findViewById(R.id.trends_titleLabel);
        titleLabel.setText(R.string.title_activity_news);

        // A static hook, so each new instance replaces the listener of the previous one; onDestroy
        // releases it.
        GCMIntentService.gcmListener = NewsGCMListener;

        // Every row shares one kind of click handler; OpenSelection turns the clicked view id back
        // into an index.
        for (int i = 0; i < rowIds.length; i++) {
            TableRow catRow = (TableRow) findViewById(rowIds[i]);

            catRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    OpenSelection(v.getId());

                }
            });
        }
        newsBadge = (FFBadgeView) findViewById(R.id.news_badge);
        dealBadge = (FFBadgeView) findViewById(R.id.deal_badge);
        eventBadge = (FFBadgeView) findViewById(R.id.event_badge);
        shopBadge = (FFBadgeView) findViewById(R.id.shop_badge);

        InitBadgeValues();

    }

    private void InitBadgeValues() {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(this);

        // Missing keys read as 0. NewsListActivity zeroes the news count on pause, so onResume
        // picks up the cleared value.
        int newsBadgeNum = pref.getInt("News Badge", 0);
        int dealsBadgeNum = pref.getInt("Deal Badge", 0);
        int eventsBadgeNum = pref.getInt("Event Badge", 0);
        int shopsBadgeNum = pref.getInt("Store Badge", 0);

        newsBadge.SetBadge(newsBadgeNum);
        dealBadge.SetBadge(dealsBadgeNum);
        eventBadge.SetBadge(eventsBadgeNum);
        shopBadge.SetBadge(shopsBadgeNum);
    }

    @Override
    protected void onResume() {

        super.onResume();

        InitBadgeValues();
    }

    private void OpenSelection(int selectedRow) {

        // An id that is not in rowIds leaves -1, so nothing is launched.
        int selection = -1;

        for (int i = 0; i < rowIds.length; i++) {

            if (rowIds[i] == selectedRow) {
                selection = i;
                break;
            }
        }

        if (selection == 0) {
            Intent nIntent = new Intent(this, NewsListActivity.class);
            startActivity(nIntent);
        } else if (selection == 1) {
            Intent nIntent = new Intent(this, DealListActivity.class);
            startActivity(nIntent);
        } else if (selection == 2) {
            Intent sIntent = new Intent(this, EventList.class);
            startActivity(sIntent);
        } else if (selection == 3) {
            Intent sIntent = new Intent(this, ShopListActivity.class);
            // Only the shop list receives an extra; the other three lists start with a bare
            // intent.
            sIntent.putExtra("CategoryName", keywords[selection]);
            startActivity(sIntent);
        }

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance that is being destroyed from removing a newer
        // instance's listener.
        if (GCMIntentService.gcmListener == NewsGCMListener)
            GCMIntentService.gcmListener = null;
    }

}
