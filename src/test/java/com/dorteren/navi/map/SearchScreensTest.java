/*
 * Opens the nearby screens from the map's menu and checks the rows that each search hands to the
 * records list. Searches run by category, by typed keyword and by a filtered label, then from the
 * neighbour screen's fixed list and its own keyword box. NearbyActivity and NeighborActivity are
 * both built from the one intent the menu started.
 */
package com.dorteren.navi.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.android.Navi.R;
import com.dorteren.navi.activity.ContainerActivity;
import com.dorteren.navi.activity.NearbyActivity;
import com.dorteren.navi.activity.NeighborActivity;
import com.dorteren.navi.activity.RecordsListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Nearby search over the map data. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {
    @After
    public void leaveMap() {
        MapDriver.stop();
    }

    /** The rows the search opened: "[distance] name", nearest first. */
    private static String[] rows(android.app.Activity from) {
        // Takes the next activity the screen started, which must be a records list, and reads the
        // row strings from its "N" extra.
        return MapDriver.next(from, RecordsListActivity.class).getIntent().getStringArrayExtra("N");
    }

    @Test
    public void nearbyByCategoryKeywordAndLabel() {
        ContainerActivity map = MapDriver.start();
        MapDriver.menu(map, R.id.home_menu_rim);
        Intent intent = Shadows.shadowOf(map).getNextStartedActivity();
        NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class, intent).setup().get();

        // 汽车相关 > 加油站 (category 13): the two in Beijing, not the one in Shanghai
        ExpandableListView groups = nearby.findViewById(R.id.nearby_exList);
        groups.expandGroup(1);
        // With only group 1 expanded, flat position 0 is group 0, 1 is group 1, 2 is its first
        // child and 3 is its second, here 加油站.
        groups.performItemClick(new View(nearby), 3, 0);
        assertArrayEquals(new String[] {"[1.8 km] 建国门加油站", "[3.9 km] 东直门加油站"}, rows(nearby));

        ((EditText) nearby.findViewById(R.id.nearbyKeyword_editText)).setText("医院");
        nearby.findViewById(R.id.keywordButton).performClick();
        assertArrayEquals(new String[] {"[280m] 北京协和医院", "[3.6 km] 朝阳医院"}, rows(nearby));

        ((EditText) nearby.findViewById(R.id.nearby_editText)).setText("修理");
        ListView labels = nearby.findViewById(R.id.nearby_listfind);
        // Typing 修理 filters the label list down to a single row, and that row is clicked.
        assertEquals(1, labels.getAdapter().getCount());
        labels.performItemClick(labels.getAdapter().getView(0, null, labels), 0, 0);
        assertArrayEquals(new String[] {"[5.4 km] 劲松汽车修理厂"}, rows(nearby));

        NeighborActivity neighbor = Robolectric.buildActivity(NeighborActivity.class, intent).setup().get();
        ListView fixed = neighbor.findViewById(R.id.neighbor_list);
        // Position 6 of the neighbour screen's fixed list leads to the two 超市 rows.
        fixed.performItemClick(null, 6, 6);
        assertArrayEquals(new String[] {"[1.8 km] 东四超市", "[3.6 km] 西单超市"}, rows(neighbor));
        ((EditText) neighbor.findViewById(R.id.neighbor_edit)).setText("药店");
        neighbor.findViewById(R.id.neighbor_search).performClick();
        assertArrayEquals(new String[] {"[888m] 王府井药店"}, rows(neighbor));
    }
}
