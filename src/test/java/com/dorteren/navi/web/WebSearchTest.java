/*
 * Robolectric tests of the search bar's web results and their paging. searchBar types a keyword,
 * presses search and builds the RecordsListActivity from the intent the map starts. scrollToEnd
 * then keeps asking the adapter for its last row until that row holds a place, giving the final
 * row count. The static Search.pageIndex carries paging state between fetches. parseData is also
 * called directly with handmade JSON.
 */
package com.dorteren.navi.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.Navi.R;
import com.dorteren.navi.activity.ContainerActivity;
import com.dorteren.navi.activity.RecordsListActivity;
import com.dorteren.navi.control.Search;
import com.dorteren.navi.data.PoiInfo;
import com.dorteren.navi.Wait;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.Host;

/** The search bar's web fallback (stubs/data/places.txt), its pages and parseData. */
@RunWith(RobolectricTestRunner.class)
public class WebSearchTest {
    private ContainerActivity map;

    @Before
    public void start() {
        Host.freshDevice();
        map = Host.startApp().get();
    }

    @Test
    public void keywordMissingFromMapDataListsWebResultsAndScrollingFetchesPagesUntilAShortOne() {
        RecordsListActivity list = searchBar("茶馆"); // 19 places on the web, none in the map data
        // The header names the web source instead of a local result count.
        assertEquals("来自google", ((TextView) list.findViewById(R.id.poi_list_num)).getText().toString());
        ListView rows = list.findViewById(R.id.list);
        PoiInfo first = (PoiInfo) rows.getAdapter().getItem(0);
        assertEquals("老舍茶馆", first.poiName);
        assertEquals("010-60269246", first.poiMobile);
        // Latitude is stored as degrees times 100000, as an integer.
        assertEquals(3986247, first.poiLat);
        assertNull(((PoiInfo) rows.getAdapter().getItem(1)).poiMobile); // no phoneNumbers
        assertEquals(19, scrollToEnd(rows)); // pages of 8, 8 and 3
    }

    @Test
    public void pagingStopsAtAShortFirstPageAndAfterTheFourthPage() {
        // Three places fill less than one page of 8, so paging stops after the first fetch.
        assertEquals(3, scrollToEnd(searchBar("花店").findViewById(R.id.list)));
        // Paging stops after four pages of 8, giving 32 of 34; pageIndex is left at "3" after that
        // fourth page.
        assertEquals(32, scrollToEnd(searchBar("书店").findViewById(R.id.list))); // of 34
        assertEquals("3", Search.pageIndex);
    }

    @Test
    public void findMoreOnLocalResultsAsksTheWeb() {
        RecordsListActivity local = searchBar("超市"); // in the map data and on the web
        View findMore = local.findViewById(R.id.findmoreButton);
        // The find-more button is shown on a list of local results.
        assertEquals(View.VISIBLE, findMore.getVisibility());
        findMore.performClick();
        // The local list itself starts the web list, so the started intent is awaited on it rather
        // than on the map.
        RecordsListActivity web = opened(local);
        ListView rows = web.findViewById(R.id.list);
        assertEquals(5, scrollToEnd(rows));
        assertTrue(((PoiInfo) rows.getAdapter().getItem(0)).poiName.endsWith("超市"));
    }

    @Test
    public void parseDataWithoutCursorKeepsThePageIndex() {
        // Set beforehand so the test can tell that a response without a cursor leaves it
        // untouched.
        Search.pageIndex = "1";
        ArrayList<PoiInfo> list = new Search(map).parseData("{\"responseData\":{\"results\":["
                + "{\"titleNoFormatting\":\"甲\",\"streetAddress\":\"乙\",\"lat\":\"39.5\",\"lng\":\"116.25\"}]}}");
        assertEquals(1, list.size());
        // 116.25 degrees times 100000 gives 11625000.
        assertEquals(11625000, list.get(0).poiLon);
        assertEquals("1", Search.pageIndex);
        // Input that is not JSON yields an empty list rather than an exception.
        assertEquals(0, new Search(map).parseData("not json").size());
    }

    /** Types the keyword into the map's search bar, searches, and opens the list it starts. */
    private RecordsListActivity searchBar(String keyword) {
        // The search field and button are statics on ContainerActivity, reached without holding
        // the activity.
        ContainerActivity.s_edit.setText(keyword);
        ContainerActivity.searchbt.performClick();
        return opened(map);
    }

    private static RecordsListActivity opened(Activity from) {
        // A one-slot array lets the lambda store the intent it found, since it may only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        Wait.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(RecordsListActivity.class, next[0]).setup().get();
    }

    /**
     * Scrolls to the end until the list has no pending last row (the list may show that row and
     * start a fetch itself); gives the number of rows then.
     */
    private static int scrollToEnd(ListView rows) {
        ListAdapter adapter = rows.getAdapter();
        while (true) {
            ShadowLooper.idleMainLooper();
            int count = adapter.getCount();
            // A null last item is the pending row that stands for the next page; a real place
            // there means no more pages.
            if (adapter.getItem(count - 1) != null) {
                return count;
            }
            // Asking for the pending row's view is what starts the next fetch.
            adapter.getView(count - 1, null, rows);
            // count is effectively final within the loop body, so the lambda can compare against
            // it; the wait ends once the fetched page changes the size.
            Wait.until(() -> adapter.getCount() != count);
        }
    }
}
