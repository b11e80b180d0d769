/*
 * Tests the nearby-deals list on the main screen. The ListView wraps the DealsAdapter in a
 * HeaderViewListAdapter, and the helpers reach through it. loaded waits for nine deals and two
 * headers: a native ad at position 0 and the ad banner at 1. That puts the footer, holding Show
 * More and the login image, at position 11. sort drives the toolbar's sort pop-up.
 */
package com.selnozo.kgd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;

import dealsserver.DealsServer;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 3: the deals list, its pages, sorts, ads and errors. */
public class DealsListTest extends AppTest {

    static ListView list(android.app.Activity activity) {
        return (ListView) activity.findViewById(R.id.nearbyDealsList);
    }

    static DealsAdapter deals(android.app.Activity activity) {
        // The cast and getWrappedAdapter reach the deals behind the header wrapper, so positions
        // here exclude headers and footer.
        return (DealsAdapter) ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
    }

    static DisplayActivity loaded() throws Exception {
        final DisplayActivity display = startApp();
        // Deals and banner come from separate requests, so the wait needs both the deal count and
        // the header count.
        await(() -> DisplayTest.dealCount(display) == 9 && list(display).getHeaderViewsCount() == 2);
        return display;
    }

    @Test
    public void pagesThroughTheDealsNearestFirst() throws Exception {
        final DisplayActivity display = loaded();
        final DealsAdapter deals = deals(display);
        // Each distance is no less than the one before it, so the first page is nearest first.
        for (int i = 1; i < 9; i++) {
            assertTrue(Float.parseFloat(deals.getItem(i - 1).getDistance()) <= Float.parseFloat(deals.getItem(i).getDistance()));
        }
        assertEquals(1, list(display).getFooterViewsCount());
        // Two headers plus nine deals put the footer at position 11; its first child is Show More.
        final View showMore = ((LinearLayout) ((HeaderViewListAdapter) list(display).getAdapter()).getView(11, null, list(display))).getChildAt(0);
        // The next page is prefetched; Show More appends it once it has come.
        await(() -> {
            showMore.performClick();
            return deals.getCount() == 11;
        });
        // The second request asks from 9, right after the first page's nine deals, with limit 18.
        assertEquals("9", DealsServer.received("nearby_deals.php").get(1).get("start"));
        assertEquals("18", DealsServer.received("nearby_deals.php").get(1).get("limit"));
        // Once the last page is in, the footer is removed.
        assertEquals(0, list(display).getFooterViewsCount());

        // The nearest deal has id 106, which its click passes on as an int extra.
        deals.getView(0, null, list(display)).performClick();
        Intent detail = shadowOf(display).getNextStartedActivity();
        assertEquals(DealDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(106, detail.getIntExtra("id", 0));
    }

    @Test
    public void showsTheAdsWithDotsAndOpensThem() throws Exception {
        DisplayActivity display = loaded();
        View banner = ((HeaderViewListAdapter) list(display).getAdapter()).getView(1, null, list(display));
        ViewPager pager = (ViewPager) banner.findViewById(R.id.advertisementViewPager);
        // Two ads give two pages and two indicator dots. The ads request carries city id 1, the
        // one the main screen uses for Mumbai.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) banner.findViewById(R.id.pager_indicator)).getChildCount());
        assertEquals("1", DealsServer.received("ads.php").get(0).get("city_id"));

        // instantiateItem builds each page's view directly, so its click can be tested without
        // scrolling the pager.
        View dealAd = (View) pager.getAdapter().instantiateItem(pager, 0);
        dealAd.performClick();
        Intent detail = shadowOf(display).getNextStartedActivity();
        assertEquals(DealDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101, detail.getIntExtra("id", 0));
        // The second ad carries a URL and opens it in WebViewActivity rather than a deal.
        View urlAd = (View) pager.getAdapter().instantiateItem(pager, 1);
        urlAd.performClick();
        WebViewActivity page = follow(display);
        assertEquals("https://deals-server.example/app/food_festival.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** Sorts the list through the sort pop-up's entry with the given id. */
    static void sort(DisplayActivity display, int filter) {
        Toolbar toolbar = (Toolbar) display.findViewById(android.support.v7.appcompat.R.id.action_bar);
        toolbar.getMenu().performIdentifierAction(76, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(filter).performClick();
        // Picking an entry applies the sort and also dismisses the pop-up.
        assertFalse(popup.isShowing());
    }

    @Test
    public void sortsByEachOrder() throws Exception {
        DisplayActivity display = loaded();
        DealsAdapter deals = deals(display);
        int[] filters = {R.id.price_desc_filter, R.id.price_asc_filter, R.id.discount_filter, R.id.distance_filter};
        // Expected first and second names for each filter, in the filters' order: price high to
        // low, price low to high, discount, distance.
        String[] firsts = {"Sundowner Platter", "Free Pani Puri", "Free Pani Puri", "Chocolate Truffle Cake"};
        String[] seconds = {"Chocolate Truffle Cake", "Vada Pav Feast", "Biryani Night", "Sundowner Platter"};
        for (int i = 0; i < filters.length; i++) {
            sort(display, filters[i]);
            assertEquals(firsts[i], deals.getItem(0).getDealsName());
            assertEquals(seconds[i], deals.getItem(1).getDealsName());
        }
    }

    @Test
    public void answersThatLeaveOutAKey() throws Exception {
        // The seed is edited before loading, so the app parses answers that lack these keys. An ad
        // without url_ad is left out of the pager, which leaves one page.
        DealsServer.seed().getJSONArray("ads").getJSONObject(0).remove("url_ad");
        DealsServer.seed().getJSONArray("deals").getJSONObject(5).remove("kg_price");
        DisplayActivity display = loaded();
        View banner = ((HeaderViewListAdapter) list(display).getAdapter()).getView(1, null, list(display));
        assertEquals(1, ((ViewPager) banner.findViewById(R.id.advertisementViewPager)).getAdapter().getCount());
        // A deal without a price sorts as a free one.
        sort(display, R.id.price_asc_filter);
        // The deal stripped of kg_price now leads the ascending sort, ahead of the free one.
        assertEquals("Chocolate Truffle Cake", deals(display).getItem(0).getDealsName());
        assertEquals("Free Pani Puri", deals(display).getItem(1).getDealsName());
    }

    @Test
    public void loginImageWhileSignedOutAndSearchItem() throws Exception {
        DisplayActivity display = loaded();
        // Header 0 is the native ad view.
        assertTrue(((HeaderViewListAdapter) list(display).getAdapter()).getView(0, null, list(display)) instanceof NativeExpressAdView);
        LinearLayout footer = (LinearLayout) ((HeaderViewListAdapter) list(display).getAdapter()).getView(11, null, list(display));
        // While signed out, the footer's second child is visible and opens FacebookLogin.
        assertEquals(View.VISIBLE, footer.getChildAt(1).getVisibility());
        footer.getChildAt(1).performClick();
        assertEquals(FacebookLogin.class.getName(), shadowOf(display).getNextStartedActivity().getComponent().getClassName());
        Toolbar toolbar = (Toolbar) display.findViewById(android.support.v7.appcompat.R.id.action_bar);
        toolbar.getMenu().performIdentifierAction(77, 0);
        assertEquals(SearchActivity.class.getName(), shadowOf(display).getNextStartedActivity().getComponent().getClassName());

        signIn();
        // After signing in, a freshly loaded screen hides that footer child.
        display = loaded();
        footer = (LinearLayout) ((HeaderViewListAdapter) list(display).getAdapter()).getView(11, null, list(display));
        assertEquals(View.GONE, footer.getChildAt(1).getVisibility());
    }

    @Test
    public void serverErrorsShowInTheEmptyView() throws Exception {
        final DisplayActivity display = startApp();
        // Each case points the deals request at another server file and gives the exact text the
        // empty view must show.
        String[][] cases = {{"wallet_balance.php", "Error Code:9802\nInvalid Response From Server."},
                {"terms.html", "Error Code:9801\nInvalid Response From Server."}, {"missing.php", "Server Error: 404Not Found"}};
        for (final String[] errorCase : cases) {
            // commitNow swaps the fragment synchronously, so the await reads the new fragment's
            // empty view.
            display.getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame,
                    NearByDealsFragment.newInstance(errorCase[0], new HashMap<String, String>(), "ads.php", new HashMap<String, String>())).commitNow();
            await(() -> ((TextView) display.findViewById(android.R.id.empty)).getText().toString().equals(errorCase[1]));
        }
    }
}
