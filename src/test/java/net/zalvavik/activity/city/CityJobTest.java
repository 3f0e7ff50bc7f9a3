/*
 * Exercises the city picker and its effect on the home tabs. The @Before step seeds the city table
 * and saves a default city, so every test starts from the same saved city. Tapping home's title
 * opens CityHotActivity for a result. A pick there saves the id, name and a cookie through
 * PersistentUtils and finishes the picker, and when the result arrives the home screen or tab
 * updates its title and reloads its web view whatever the result code. Helpers list an adapter's
 * rows by name and tap a named row, counting the list's header views.
 */
package net.zalvavik.activity.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.zalvavik.AppTestRunner;
import net.zalvavik.R;
import net.zalvavik.ServerRule;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.fragment.BaseFragment;
import net.zalvavik.fragment.FragmentHomeActivity;
import net.zalvavik.model.CityBean;
import net.zalvavik.utils.PersistentUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** J9: choosing a city from the Index tab's title, on the city table the splash seeds. */
@RunWith(AppTestRunner.class)
public class CityJobTest {

    @Rule public ServerRule server = new ServerRule();

    private static void idle() {
        // Runs everything due on the paused main looper, such as layout after a selection or
        // posted list updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the splash does: seeds the city table and saves the default city. */
    @Before
    public void seedAsSplash() {
        // Fills the city table through the content resolver; the picker's lists are read from this
        // table.
        ZalvavikApplication.getDataHelper().initDataDB(RuntimeEnvironment.getApplication().getContentResolver());
        // Default city id 1, which titleBackClosesPicker expects to remain after a back tap.
        PersistentUtils.saveCity(RuntimeEnvironment.getApplication(), "1", "北京", "bj");
    }

    private static CityHotActivity openPicker() {
        CityHotActivity a = Robolectric.buildActivity(CityHotActivity.class).setup().get();
        // Lets the picker's lists fill and lay out before the tests read them.
        idle();
        return a;
    }

    /** Names of an adapter's rows: CityBean rows, search rows, null for list headers. */
    private static List<String> names(Adapter adapter) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Rows that are neither CityBean nor null are cast to search-result maps keyed by
            // searcherPromptItemText, so any other row type throws ClassCastException.
            out.add(item instanceof CityBean ? ((CityBean) item).getName()
                    : item == null ? null : (String) ((Map<?, ?>) item).get("searcherPromptItemText"));
        }
        return out;
    }

    /** Scrolls to the named city's row (headers counted) and taps it. */
    private static void tapCity(ListView list, String name) {
        // When a ListView has headers, its getAdapter returns a wrapper that includes them, so
        // this index is a list position with the headers counted.
        int pos = names(list.getAdapter()).indexOf(name);
        // The row may be far down the list; selecting it scrolls it into view, and idling lays it
        // out.
        list.setSelection(pos);
        idle();
        // Visible children are numbered from the first visible position, so the child index is pos
        // minus that position.
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
    }

    @Test
    public void pickFromIndexTabShowsCityInTitleAndReloads() {
        FragmentHomeActivity home = Robolectric.buildActivity(FragmentHomeActivity.class).setup().get();
        idle();
        BaseFragment index = (BaseFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_midLayout);
        TextView title = (TextView) home.findViewById(R.id.title_filter_text);
        // The title starts with the default city saved in @Before.
        assertEquals("北京", title.getText().toString());

        home.findViewById(R.id.title_center_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CityHotActivity.class.getName(), started.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, because request codes started from a fragment of a
        // support FragmentActivity carry extra bits above them.
        assertEquals(1, started.requestCode & 0xffff);

        // Built from the started intent so the picker is the one home asked for.
        CityHotActivity picker = Robolectric.buildActivity(CityHotActivity.class, started.intent).setup().get();
        idle();
        tapCity((ListView) picker.findViewById(R.id.public_allcity_list), "温州");
        assertTrue(picker.isFinishing());
        assertEquals("温州", PersistentUtils.getCityName(home));
        assertEquals("47", PersistentUtils.getCityId(home));
        // The pick also writes the city id into the site's cookie.
        assertTrue(CookieManager.getInstance().getCookie("app-site.example").contains("cityid=\"47"));

        // Captures the headers object of the Index tab's last load; a reload passes a new one.
        Object headersBefore = shadowOf(index.findWebView()).getLastAdditionalHttpHeaders();
        // The result code is RESULT_CANCELED and the data is null, yet home still updates, because
        // the pick is read back from storage rather than taken from the result.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("温州", title.getText().toString());
        // This is an identity check: a different headers object shows the page was loaded again.
        assertNotSame(headersBefore, shadowOf(index.findWebView()).getLastAdditionalHttpHeaders());
        // The tab reloads its bundled index page.
        assertEquals("file:///android_asset/index.html", shadowOf(index.findWebView()).getLastLoadedUrl());
    }

    @Test
    public void pickReachingRecreatedTabsReloadsThem() {
        ActivityController<FragmentHomeActivity> controller = Robolectric.buildActivity(FragmentHomeActivity.class).setup();
        idle();
        controller.get().findViewById(R.id.title_center_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        // Saved by hand between the request and the recreation, as if the pick had finished while
        // the activity was being rebuilt.
        PersistentUtils.saveCity(controller.get(), "47", "温州", "wz");   // picked while the screen turned
        // recreate destroys the activity and builds a new instance with new fragments.
        controller.recreate();
        idle();
        FragmentHomeActivity home = controller.get();
        // The result is delivered to the new instance with the original request code.
        shadowOf(home).callOnActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        idle();
        TextView title = (TextView) home.findViewById(R.id.title_filter_text);
        assertEquals("温州", title.getText().toString());
        // the Love tab, recreated the same way, gets the picker's answer
        home.findViewById(R.id.five).performClick();
        idle();
        BaseFragment love = (BaseFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_midLayout);
        // Changes the saved city again so this tab has something new to show.
        PersistentUtils.saveCity(home, "1", "北京", "bj");
        Object headersBefore = shadowOf(love.findWebView()).getLastAdditionalHttpHeaders();
        // Calls the tab's own onActivityResult with request 1; it also reads the saved city and
        // reloads.
        love.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals("北京", ((TextView) love.getView().findViewById(R.id.title_filter_text)).getText().toString());
        assertNotSame(headersBefore, shadowOf(love.findWebView()).getLastAdditionalHttpHeaders());
    }

    @Test
    public void hotCitiesOnlyInHeaderAllCitiesByLetterBelow() {
        CityHotActivity picker = openPicker();
        ListView all = (ListView) picker.findViewById(R.id.public_allcity_list);
        ListView hot = (ListView) picker.findViewById(R.id.public_hotcity_list);
        // Hot cities come from the second list, in this fixed order.
        List<String> hotNames = names(hot.getAdapter());
        assertEquals(Arrays.asList("北京", "上海", "广州", "深圳", "成都", "杭州", "南京", "武汉", "西安", "重庆", "苏州", "天津"),
                hotNames);
        // The full list has three header views above the cities, and they are cut off below.
        assertEquals(3, all.getHeaderViewsCount());
        List<String> allNames = names(all.getAdapter()).subList(3, all.getAdapter().getCount());
        // There are 49 cities sorted by letter, and a city missing from the hot list still appears
        // here.
        assertEquals(49, allNames.size());
        assertEquals("安庆", allNames.get(0));
        assertTrue(allNames.contains("温州") && !hotNames.contains("温州"));

        // every hot city stands in the header at once, each a plain row; a tap on the ninth picks it
        assertEquals(12, hot.getChildCount());
        for (int i = 0; i < 12; i++) {
            // Hot rows hide the letter label that the full list shows on each letter's first row.
            assertEquals(View.GONE, hot.getChildAt(i).findViewById(R.id.alpha).getVisibility());
        }
        // Position 8 is the ninth hot city, and its saved id is 9.
        hot.performItemClick(hot.getChildAt(8), 8, 8);
        assertTrue(picker.isFinishing());
        assertEquals("9", PersistentUtils.getCityId(picker));
    }

    @Test
    public void letterIndexJumpsToFirstCityOfLetter() {
        CityHotActivity picker = openPicker();
        ListView all = (ListView) picker.findViewById(R.id.public_allcity_list);
        CityLetterListView letters = (CityLetterListView) picker.findViewById(R.id.MyLetterListView01);
        // The index must be laid out, because the touch position is computed from its height.
        assertTrue(letters.getHeight() > 0);
        // rows "$", "#", A-Z: S is the 21st of 28
        float y = (20 + 0.5f) * letters.getHeight() / 28;
        long t = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes the down time, event time, action, x, y and meta state.
        letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        idle();
        // Pressing S scrolls the full list so its first visible row is the first S city.
        assertEquals("上海", ((CityBean) all.getItemAtPosition(all.getFirstVisiblePosition())).getName());
        // That row shows the letter label because it starts its letter group.
        assertEquals("S", ((TextView) all.getChildAt(0).findViewById(R.id.alpha)).getText().toString());
        assertEquals("S", CityHotActivity.sOverlayTextView.getText().toString());
        // A static overlay shows the touched letter while the finger is down.
        assertEquals(View.VISIBLE, CityHotActivity.sOverlayTextView.getVisibility());
        letters.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
        // A delayed task hides the overlay, so the clock is advanced by a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, CityHotActivity.sOverlayTextView.getVisibility());

        // "$" goes back to the search box at the top
        letters.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 5, 1, 0));
        idle();
        // y = 1 lies inside the first row, the $ entry, which returns the list to position 0.
        assertEquals(0, all.getFirstVisiblePosition());
    }

    @Test
    public void searchByPartOfNameDeleteClearsCancelHidesPickSaves() {
        CityHotActivity picker = openPicker();
        CitySearchView search = (CitySearchView) picker.findViewById(R.id.home_search_view_layout);
        View homeLayout = picker.findViewById(R.id.city_home_layout);
        EditText input = (EditText) search.findViewById(R.id.searcherInputEditText);
        ListView results = (ListView) search.findViewById(R.id.searcherAutoList);
        View delete = search.findViewById(R.id.search_del_btn);
        // The search panel starts hidden.
        assertFalse(search.isShow());

        // Tapping the picker's search field opens the panel and hides the rest of the picker.
        picker.findViewById(R.id.city_search_edittext).performClick();
        assertTrue(search.isShow());
        assertEquals(View.GONE, homeLayout.getVisibility());
        // Each text change filters the cities as the user types.
        input.setText("州");
        idle();
        assertEquals(View.VISIBLE, results.getVisibility());
        List<String> found = names(results.getAdapter());
        // A single character matches every city whose name contains it, which gives 9 rows here.
        assertEquals(9, found.size());
        for (String n : found) {
            assertTrue(n, n.contains("州"));
        }

        // The delete button empties the field, and an empty field hides both the results and the
        // delete button.
        delete.performClick();
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.GONE, delete.getVisibility());

        input.setText("天");
        // With text entered, this button closes the panel, shows the picker again and clears the
        // field instead of picking a city.
        search.findViewById(R.id.searcherDoSearcherButton).performClick();
        idle();
        assertFalse(search.isShow());
        assertEquals(View.VISIBLE, homeLayout.getVisibility());
        assertEquals("", input.getText().toString());

        picker.findViewById(R.id.city_search_edittext).performClick();
        input.setText("天津");
        idle();
        // Tapping a result works like tapping a list row: the picker saves the city and finishes.
        results.performItemClick(results.getChildAt(0), 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals("天津", PersistentUtils.getCityName(picker));
    }

    @Test
    public void titleBackClosesPicker() {
        CityHotActivity picker = openPicker();
        picker.findViewById(R.id.title_left_btn).performClick();
        assertTrue(picker.isFinishing());
        // Backing out leaves the saved city unchanged.
        assertEquals("1", PersistentUtils.getCityId(picker));
    }
}
