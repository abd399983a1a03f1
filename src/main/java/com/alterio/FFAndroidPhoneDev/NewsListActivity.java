/*
 * Shows a city-filtered news list. onCreate builds the request URL from the saved city preference
 * and the cities JSON resource, then starts a WebServiceDocument load. Its listener parses the
 * returned XML into NewsRowValues rows. Results reach the UI only through three Handlers, which
 * fill the list or show the no-news or no-network error panel, and each hides the loading
 * indicator. Tapping a row opens a ShoutOutDialogFragment with the news text and store details,
 * and the refresh button clears the list and repeats the same request. Leaving the screen resets
 * the stored news badge count to zero.
 */
package com.alterio.FFAndroidPhoneDev;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.alterio.FFAndroidPhoneDev.dialogfragments.ShoutOutDialogFragment;
import com.alterio.FFAndroidPhoneDev.utils.FFEventListener;
import com.alterio.FFAndroidPhoneDev.utils.NewsListAdapter;
import com.alterio.FFAndroidPhoneDev.utils.NewsRowValues;
import com.alterio.FFAndroidPhoneDev.utils.WebServiceDocument;
import com.alterio.FFAndroidPhoneDev.views.FFCustomButton;
import com.alterio.FFAndroidPhoneDev.views.FFCustomErrorLayout;
import com.alterio.FFAndroidPhoneDev.views.FashionFinderCustomLabel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public class NewsListActivity extends FragmentActivity {

    /**
     * Used as the fragment tag when the details dialog is shown; the log calls in this class pass
     * their own tag.
     */
    private String TAG = "NewsListActivity";

    private int screenWidth;
    private int screenHeight;
    LinearLayout mapInfoWindow = null;

    /**
     * Starts as the news service URL resource; onCreate appends the city query once, and the
     * refresh button reuses the finished URL.
     */
    String eURL;

    /**
     * The current loader: refresh replaces it and onDestroy stops whichever one is held at that
     * point.
     */
    WebServiceDocument webLoader = null;

    private ListView newsList = null;

    FFCustomButton mapButton;
    private FFCustomButton refreshButton;

    FFCustomErrorLayout errorView = null;

    /**
     * Keeps 160 until onCreate reads the real density; getURLSubstring compares it with the
     * standard density constants to pick an image size.
     */
    private int DPI = DisplayMetrics.DENSITY_DEFAULT; // default 160 (pixel / dpi)

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        eURL = getString(R.string.webservice_news);

        // getting device height and width
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        this.screenWidth = displaymetrics.widthPixels;
        this.screenHeight = displaymetrics.heightPixels;
        // Inits DPI value
        this.DPI = displaymetrics.densityDpi;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.news_titleLayout);

        FashionFinderCustomLabel titleLabel = (FashionFinderCustomLabel) titleBar
                .findViewById(R.id.trends_titleLabel);
        titleLabel.setText(R.string.title_activity_news_list);

        refreshButton = (FFCustomButton) titleBar.findViewById(R.id.title_leftButton);
        // Hide refresh button until any data is available
        refreshButton.setVisibility(View.INVISIBLE);
        // A WRAP_CONTENT width lets the button size itself to the refresh drawable instead of a
        // fixed layout width.
        ViewGroup.LayoutParams lp = refreshButton.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        refreshButton.setLayoutParams(lp);

        // setBackground exists only from API 16, so older devices fall back to
        // setBackgroundDrawable with the same selector.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            refreshButton.setBackground(getResources().getDrawable(R.drawable.list_refresh_btn_selector));
        } else {
            refreshButton
                    .setBackgroundDrawable(getResources().getDrawable(R.drawable.list_refresh_btn_selector));
        }
        refreshButton.setClickable(true);
        // Empty text leaves only the refresh image visible.
        refreshButton.setText("");
        refreshButton.setOnClickListener(OnRefreshButtonClicked);

        mapButton = (FFCustomButton) titleBar.findViewById(R.id.title_rightButton);
        // GONE rather than INVISIBLE, so the unused right title button takes no space.
        mapButton.setVisibility(View.GONE);

        newsList = (ListView) findViewById(R.id.news_listview);
        newsList.setOnItemClickListener(onNewsSelected);

        errorView = (FFCustomErrorLayout) findViewById(R.id.news_error_layout);
        errorView.setVisibility(View.GONE);

        // The city stays ALL when nothing is saved or when the saved choice is the
        // current-location option.
        String city = "ALL";

        SharedPreferences prefs = getSharedPreferences("FFAppData", Context.MODE_PRIVATE);

        if (prefs != null) {
            if (prefs.getString("FFCity", "ALL").equalsIgnoreCase(
                    getString(R.string.city_choice_location))) {
                city = "ALL";
            } else {
                city = prefs.getString("FFCity", "ALL");
            }
            // The cities resource is a JSON array of objects with name and code. A saved name that
            // equals an entry's name is replaced by that entry's code. With no match, or when the
            // JSON fails to parse, the name itself (or ALL) is sent unchanged.
            String list = getString(R.string.cities);

            try {
                JSONArray jArr = new JSONArray(list);

                for (int i = 0; i < jArr.length(); i++) {

                    JSONObject jObj = jArr.getJSONObject(i);
                    // contentEquals is case-sensitive, unlike the equalsIgnoreCase check against
                    // the location option above.
                    if (jObj.getString("name").contentEquals(city)) {
                        city = jObj.getString("code");
                        break;
                    }
                }
            } catch (JSONException e) {

                Log.e("MyTag", "Cities Exception : \n" + e.getMessage());
            }
        }

        // The query is appended only here, so it appears once in the URL even after repeated
        // refreshes.
        eURL = eURL.concat("?city=" + city);

        webLoader = new WebServiceDocument(eURL, ffNewsListener);
        // The result arrives only through ffNewsListener, which answers by posting to one of the
        // Handlers below.
        webLoader.load();
    }

    AdapterView.OnItemClickListener onNewsSelected = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The row's data comes from the clicked view's tag, not from the adapter position.
            NewsRowValues tag = (NewsRowValues) view.getTag();
            OpenNewsDetails(tag);
        }
    };

    View.OnClickListener OnRefreshButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The button becomes visible only in setNews, after an adapter is set, so the adapter
            // casts below have an adapter to work on. Hiding it again blocks a second tap until
            // the reload finishes.
            refreshButton.setVisibility(View.INVISIBLE);
            findViewById(R.id.news_list_loader).setVisibility(View.VISIBLE);

            ((NewsListAdapter) newsList.getAdapter()).clear();
            ((NewsListAdapter) newsList.getAdapter()).notifyDataSetChanged();

            webLoader = null;
            // A fresh loader repeats the same city-filtered URL built in onCreate.
            webLoader = new WebServiceDocument(eURL, ffNewsListener);
            webLoader.load();

        }
    };

    private void OpenNewsDetails(NewsRowValues _data) {

        // Builds the store payload as a JSON-like string with unquoted keys. Text values go
        // through JSONObject.quote; numeric fields such as storeID end up quoted too.
        String sData = "{storeID : \"" + _data._storeID + "\",storeName : "
                + JSONObject.quote(_data._storeName) + ",thumbnailURL : "
                + JSONObject.quote(_data._storeThumbnail) + ",bannerURL : "
                + JSONObject.quote(_data._storeBanner) + ",contact : " + JSONObject.quote(_data._storeContact)
                + ",latitude : \"" + _data._storeLatitude
                + "\",longitude : \"" + _data._storeLongitude + "\"}";

        // The dialog receives the title, the detail and the store string built above. TAG names
        // the fragment in the support fragment manager.
        ShoutOutDialogFragment dialog = ShoutOutDialogFragment.newInstance(
                _data._title, _data._detail, sData);
        dialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Each handler is built with the no-argument constructor during field initialisation, so it is
     * bound to the thread that creates the activity, the main thread. Views are therefore touched
     * on that thread, whatever thread calls ffNewsListener.
     */
    Handler setNews = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // msg.obj is the ArrayList built in ffNewsListener.onComplete. A new adapter replaces
            // any previous one on each successful load.
            ArrayList<NewsRowValues> newsArray = (ArrayList<NewsRowValues>) msg.obj;

            newsList.setAdapter(new NewsListAdapter(getBaseContext(),
                    R.layout.layout_news_list_row, newsArray));

            mapButton.setVisibility(View.GONE);
            refreshButton.setVisibility(View.VISIBLE);

            findViewById(R.id.news_list_loader).setVisibility(View.GONE);
        }

    };

    /**
     * Fills the error panel with items 0 and 1 of the no_news_found array and hides the loading
     * indicator.
     */
    Handler OnNoNewsFound = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String[] eMsg = getResources().getStringArray(
                    R.array.no_news_found);

            errorView.setErrorMessage(eMsg[0], eMsg[1]);
            errorView.setVisibility(View.VISIBLE);

            findViewById(R.id.news_list_loader).setVisibility(View.GONE);
        }

    };

    /**
     * Works like OnNoNewsFound, but with the no_network_connection strings.
     */
    Handler OnNetworkError = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String[] eMsg = getResources().getStringArray(
                    R.array.no_network_connection);

            errorView.setErrorMessage(eMsg[0], eMsg[1]);
            errorView.setVisibility(View.VISIBLE);

            findViewById(R.id.news_list_loader).setVisibility(View.GONE);
        }
    };

    /**
     * Receives the loader's callbacks. Only the Document overload of onComplete and onError do any
     * work, and both answer only by posting a message to one of the Handlers.
     */
    FFEventListener ffNewsListener = new FFEventListener() {

        @Override
        public void onComplete(Document doc) {
            if (doc != null) {

                try {
                    // Each News element becomes one row, in document order; zero elements are
                    // treated as no news.
                    NodeList nl = doc.getElementsByTagName("News");

                    if (nl.getLength() > 0) {
                        ArrayList<NewsRowValues> newsArray = new ArrayList<NewsRowValues>();

                        for (int s = 0; s < nl.getLength(); s++) {

                            NewsRowValues newsData = new NewsRowValues();
                            Node newsNode = nl.item(s);

                            NodeList nodeData = newsNode.getChildNodes();

                            // Child element names are matched case-insensitively. Unknown children
                            // are ignored, missing ones leave the NewsRowValues default, and a
                            // repeated child overwrites the earlier value.
                            for (int z = 0; z < nodeData.getLength(); z++) {

                                if (nodeData.item(z).getNodeName().equalsIgnoreCase("NewsID")) {
                                    // A non-numeric NewsID or StoreID throws
                                    // NumberFormatException, which the catch below handles, so one
                                    // bad item turns the whole response into the no-news panel.
                                    newsData._ID = Integer.parseInt(nodeData.item(z)
                                            .getTextContent().trim());
                                }
                                if (nodeData.item(z).getNodeName()
                                        .equalsIgnoreCase("NewsTitle")) {
                                    newsData._title = nodeData.item(z).getTextContent()
                                            .trim();
                                }
                                if (nodeData.item(z).getNodeName()
                                        .equalsIgnoreCase("NewsDetails")) {
                                    newsData._detail = nodeData.item(z).getTextContent()
                                            .trim();
                                }
                                if (nodeData.item(z).getNodeName()
                                        .equalsIgnoreCase("NewsThumbnail")) {
                                    // Thumbnail and store image URLs pass through
                                    // GenerateValidURL, so they point at the size variant for this
                                    // screen's density.
                                    newsData._thumbnail = GenerateValidURL(nodeData
                                            .item(z).getTextContent().trim());

                                }
                                if (nodeData.item(z).getNodeName()
                                        .equalsIgnoreCase("StoreID")) {
                                    newsData._storeID = Integer.parseInt(nodeData
                                            .item(z).getTextContent().trim());
                                }
                                if (nodeData.item(z).getNodeName()
                                        .equalsIgnoreCase("StoreName")) {
                                    newsData._storeName = nodeData.item(z)
                                            .getTextContent().trim();
                                }
                                if (nodeData.item(z).getNodeName()
                                        .equalsIgnoreCase("StoreThumbnail")) {
                                    newsData._storeThumbnail = GenerateValidURL(nodeData
                                            .item(z).getTextContent().trim());
                                }
                                if (nodeData.item(z).getNodeName()
                                        .equalsIgnoreCase("StoreBanner")) {
                                    newsData._storeBanner = GenerateValidURL(nodeData
                                            .item(z).getTextContent().trim());
                                }
                                if (nodeData.item(z).getNodeName()
                                        .equalsIgnoreCase("StoreContact")) {
                                    newsData._storeContact = nodeData.item(z)
                                            .getTextContent().trim();
                                }
                                if (nodeData.item(z).getNodeName()
                                        .equalsIgnoreCase("StoreLatitude")) {
                                    newsData._storeLatitude = nodeData.item(z)
                                            .getTextContent().trim();
                                }
                                if (nodeData.item(z).getNodeName()
                                        .equalsIgnoreCase("StoreLongitude")) {
                                    newsData._storeLongitude = nodeData.item(z)
                                            .getTextContent().trim();
                                }
                            }
                            newsArray.add(newsData);
                        }

                        Message msg = new Message();
                        msg.obj = newsArray;
                        setNews.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        OnNoNewsFound.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any parsing failure is logged and then reported the same way as an empty
                    // result.
                    Log.i("MyTag", "ffNewsListener OnComplete Exception : "
                            + e.getLocalizedMessage());
                    Message msg = new Message();
                    OnNoNewsFound.sendMessage(msg);
                }

            } else {
                // A null document is also shown as no news.
                Message msg = new Message();
                OnNoNewsFound.sendMessage(msg);
            }
        }

        @Override
        public void onDownloadComplete(ArrayList<Drawable> item) {
        }

        @Override
        public void onError(Throwable error) {

            // A failed load is blamed on the network only when there is no connected active
            // network; with a connection, the panel says no news instead. getActiveNetworkInfo
            // returns null when offline, which counts as not connected.
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                Message msg = new Message();
                OnNoNewsFound.sendMessage(msg);

            } else {
                Message msg = new Message();
                OnNetworkError.sendMessage(msg);
            }
        }

        @Override
        public void onComplete(ArrayList<JSONObject> item) {
        }

        @Override
        public void onComplete(Drawable item) {
        }

        @Override
        public void onComplete(String item) {
        }

    };

    private String GenerateValidURL(String oldURL) {

        String[] segments = oldURL.split("/");
        String newURL = segments[0];

        for (int n = 1; n < segments.length; n++) {

            if (segments[n].equalsIgnoreCase("N_Thumbnail")
                    || segments[n].equalsIgnoreCase("Thumbnail")
                    || segments[n].equalsIgnoreCase("Banner")) {
                segments[n] = segments[n] + "-" + getURLSubstring();
            }

            newURL = newURL + ("/" + segments[n]);
        }

        return newURL;
    }

    /**
     * Low (120) gives 240x320, medium (160) gives 320x480 and high (240) gives 480x800. Every
     * other density, including xhigh and tv, gets 640x960.
     */
    private String getURLSubstring() {

        if (DPI == DisplayMetrics.DENSITY_LOW) {
            return "240x320";
        } else if (DPI == DisplayMetrics.DENSITY_MEDIUM) {
            return "320x480";
        } else if (DPI == DisplayMetrics.DENSITY_HIGH) {
            return "480x800";
        } else {
            return "640x960";
        }

    }

    @Override
    protected void onPause() {
        // Every pause zeroes the news badge, even when the list never loaded.
        super.onPause();

        // The list may have no adapter yet if the load has not finished, hence the null checks
        // here and in onResume and onDestroy.
        if (newsList != null) {
            NewsListAdapter adapter = (NewsListAdapter) newsList.getAdapter();

            if (adapter != null) {
                adapter.pause();
            }
        }

        ClearNewsBadge();

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (newsList != null) {
            NewsListAdapter adapter = (NewsListAdapter) newsList.getAdapter();

            if (adapter != null) {
                adapter.resume();
            }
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
        // Stops the current loader and the adapter once the activity is finished.
        if (webLoader != null) {
            webLoader.stop();
        }

        if (newsList != null) {
            NewsListAdapter adapter = (NewsListAdapter) newsList.getAdapter();

            if (adapter != null) {
                adapter.stop();
            }
        }

    }

    /**
     * Writes 0 under the same "News Badge" key in the default preferences that
     * NewsSelectionActivity reads, so that screen shows no news badge when it next refreshes its
     * badges.
     */
    private void ClearNewsBadge() {

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("News Badge", 0);
        edit.commit();
    }
}
