/*
 * Checks the search district from three sides. Choosing a city on the district screen must show on
 * the map, limit search results to that city and be restored by a new process. A search that finds
 * nothing must offer help once, when the map regains focus. District's save, reset and reload must
 * keep the chosen city. Each test starts from Host.freshDevice, so no district file or flag
 * carries over from another test. CjtFactory holds the district state that the map, the search and
 * the reload all read.
 */
package com.dorteren.navi.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.Navi.R;
import com.dorteren.coc.utils.FileUtil;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.activity.ContainerActivity;
import com.dorteren.navi.activity.DistrictActivity;
import com.dorteren.navi.activity.RecordsListActivity;
import com.dorteren.navi.control.Search;
import com.dorteren.navi.data.CitysResult;
import com.dorteren.navi.data.District;
import com.dorteren.navi.data.ProvsResult;
import com.dorteren.navi.Wait;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

/** Search district, the one-key help offer after an empty search, and District's save/reset/reload rule. */
@RunWith(RobolectricTestRunner.class)
public class DistrictSearchTest {
    /**
     * Prefix of the map's district text, which is followed by the chosen province and city.
     */
    private static final String TIP = "搜索区域：\n";

    @Test
    public void chosenCityShowsOnTheMapIsSearchedAndSurvivesARestart() {
        Host.freshDevice();
        ActivityController<ContainerActivity> map = Host.startApp();
        ProvsResult provs = CjtFactory.jni.getProvs();
        // The province's index is the same in the name array and the code array.
        int prov = Arrays.asList(provs.provName).indexOf("广东省");
        CitysResult cities = CjtFactory.jni.getCitys(provs.provCode[prov]);

        // The search bar's district button: the province's group, then its first city (row 0 is "all").
        ContainerActivity.districtbt.performClick();
        // The map is paused while the district screen runs and resumed after it finishes, and the
        // district text is read only after the resume.
        map.pause();
        DistrictActivity districts = Robolectric
                .buildActivity(DistrictActivity.class, Wait.next(map.get())).setup().get();
        ExpandableListView list = districts.getExpandableListView();
        // The groups before prov are collapsed, so the province sits at flat position prov, its
        // "all" row at prov + 1 and its first city at prov + 2. For example, with 广东省 at index 5
        // the clicks go to 5 and then 7.
        list.performItemClick(null, prov, 0);
        list.performItemClick(null, prov + 2, 0);
        // Choosing a city finishes the district screen.
        assertTrue(districts.isFinishing());
        map.resume();
        String chosen = provs.provName[prov] + cities.cityName[0];
        assertEquals(TIP + chosen, ContainerActivity.districtText.getText().toString());

        // "站" names stations in both provinces; the search finds only the chosen city's.
        RecordsListActivity found = search(map, "站");
        assertEquals(chosen, ((TextView) found.findViewById(R.id.poi_list_district)).getText().toString());
        assertAllIn(cities.cityCode[0], found);

        // A restart (a new process) reads the district file.
        Host.endProcess();
        map = Host.startApp();
        assertEquals(TIP + chosen, ContainerActivity.districtText.getText().toString());
        // The restart restores both the text and CjtFactory.curDist, which the search then uses.
        assertEquals(cities.cityCode[0], CjtFactory.curDist);
        assertAllIn(cities.cityCode[0], search(map, "站"));
    }

    @Test
    public void searchFindingNothingToastsThenOffersHelpOnceWhenTheMapHasFocusAgain() {
        Host.freshDevice();
        ActivityController<ContainerActivity> map = Host.startApp();
        ContainerActivity.s_edit.setText("不存在的地方");
        ContainerActivity.searchbt.performClick();
        String nothing = map.get().getString(R.string.errorCode7);
        Wait.until(() -> nothing.equals(ShadowToast.getTextOfLatestToast()));
        // A search that finds nothing shows the errorCode7 toast, opens no list and sets
        // Search.m_bEmpResult.
        assertNull(shadowOf(map.get()).getNextStartedActivity());
        assertTrue(Search.m_bEmpResult);

        // Regaining focus shows the help offer and clears the flag, so the second focus cycle
        // below finds no flag and shows nothing new.
        map.windowFocusChanged(true);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.get().getString(R.string.errorCode39), shadowOf(offer).getMessage().toString());
        assertFalse(Search.m_bEmpResult);
        offer.dismiss();
        map.windowFocusChanged(false);
        map.windowFocusChanged(true);
        // The latest dialog is still the dismissed offer, so nothing was shown again.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void districtSavedThenResetKeepsTheChoiceAndReloadsFromItsFile() {
        Host.freshDevice();
        Host.startApp();
        District d = CjtFactory.district;
        d.prov = "广东省";
        d.city = "深圳市";
        d.cityDist = "440300";
        FileUtil.saveObject(CjtFactory.fileDistrict, d);
        // reset keeps the saved choice; getDistrict turns cityDist "440300" into the number
        // 440300.
        d.reset();
        assertEquals(440300, d.getDistrict());
        assertEquals("深圳市", d.city);

        // With the object cleared, loadDistrict reads the saved file and reloadCurDistrict copies
        // its city code into curDist.
        CjtFactory.district = null;
        CjtFactory.loadDistrict(null);
        CjtFactory.reloadCurDistrict();
        assertEquals(440300, CjtFactory.curDist);
        assertEquals("广东省", CjtFactory.district.prov);
    }

    private static void assertAllIn(int city, RecordsListActivity found) {
        // An empty list fails the rows > 0 check, so a search that finds nothing cannot pass.
        int rows = ((ListView) found.findViewById(R.id.list)).getAdapter().getCount();
        assertTrue(rows > 0);
        for (int i = 0; i < rows; i++) {
            // Every row's engine detail must carry the chosen city's code.
            assertEquals(city, CjtFactory.jni.keySearchDetail(i).poiDistrictId);
        }
    }

    /** Types the keyword into the map's search bar, searches and opens the result list. */
    private static RecordsListActivity search(ActivityController<ContainerActivity> map, String keyword) {
        ContainerActivity.s_edit.setText(keyword);
        ContainerActivity.searchbt.performClick();
        Intent list = Wait.next(map.get());
        return Robolectric.buildActivity(RecordsListActivity.class, list).setup().get();
    }
}
