/*
 * Drives the route screen of a signed-in driver: the two ends, the station list that openAll shows
 * and hides, the map line and markers, adding boarding and alighting stations through the add
 * dialog and deleting one. The static row and laidOut helpers are also called by other tests to
 * reach list rows after forcing a layout. open() sets a device fix before signing in, and added
 * stations are expected on the map line at that fix. Another test starts the screen with no fix
 * and expects adding to fail.
 */
package com.oblaria.shuttlebusdriver;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.MapView;
import com.loper7.date_time_picker.DateTimePicker;
import com.oblaria.shuttlebusdriver.ui.pub.TravelRouteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The route screen: ends, station list, map line, adding and deleting stations. */
public class TravelRouteTest extends AppTest {

    /** The list row whose text view {@code id} shows {@code text}. */
    static View row(RecyclerView list, int id, String text) {
        // A list that has had no layout pass has no child views to search, so it is laid out
        // first.
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(id)).getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        // fail throws an AssertionError, so the null return is never reached.
        fail("no row " + text);
        return null;
    }

    /** Lays a list out so that its rows exist. */
    static RecyclerView laidOut(RecyclerView list) {
        // The list gets a fixed 1080 by 4000 pixel size; rows that would lie below 4000 pixels are
        // not created and so cannot be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private TravelRouteActivity activity;
    private RecyclerView list;

    private void open() {
        // The fix is set before sign-in, so the screen has a position when stations are added.
        RealTimeOrderTest.fix(25.26, 110.27);
        startSignedIn();
        click(main, R.id.view01);
        activity = next(main, TravelRouteActivity.class);
        list = activity.findViewById(R.id.recyclerView);
        // Six stations is the route's starting count.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
    }

    /** Adds a station through the dialog; an alighting one with the hour moved on. Returns its time. */
    private String add(String name, boolean alighting) {
        click(activity, R.id.btn_gather);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText(name);
        DateTimePicker picker = dialog.findViewById(R.id.timepicker1);
        if (alighting) {
            // b2 switches the dialog to an alighting station, and the + of column 0, taken as the
            // hour, moves the time an hour on.
            dialog.findViewById(R.id.b2).performClick();
            ((ViewGroup) picker.getChildAt(0)).getChildAt(0).performClick();
        }
        // The time is read from the picker before confirming, in the HH:mm form the row shows.
        String time = new SimpleDateFormat("HH:mm").format(new Date(picker.getMillisecond()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return time;
    }

    private void assertRow(String name, String time, int color) {
        // Rows show the station name with 站 appended.
        TextView view = row(list, R.id.stationName, name + "站").findViewById(R.id.time);
        assertEquals(time, view.getText().toString());
        // Alighting stations are expected in red, boarding ones in blue.
        assertEquals(color, view.getCurrentTextColor());
    }

    @Test
    public void stationsListedAddedAndDeleted() {
        open();
        assertEquals("桂林", text(activity, R.id.start));
        assertEquals("临桂", text(activity, R.id.end));
        MapView map = activity.findViewById(R.id.map);
        assertEquals(6, map.getLine().size());
        assertEquals(6, map.getMarkers().size());
        // The map centre is checked against a fixed point, not against the device fix.
        RealTimeOrderTest.assertAt(25.3172, 110.3024, map.getCenter());

        click(activity, R.id.openAll);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("收起路线", text(activity, R.id.openAll));
        click(activity, R.id.openAll);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("展开路线", text(activity, R.id.openAll));

        // an alighting point at a set time, then a boarding point at the time the picker shows
        String alightAt = add("临桂二中", true);
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        String boardAt = add("七星公园", false);
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        assertRow("临桂二中", alightAt, Color.RED);
        assertRow("七星公园", boardAt, Color.BLUE);
        assertEquals(8, map.getLine().size());
        // Both added stations lie at the device fix, so exactly two line points match it.
        assertEquals(2, map.getLine().stream().filter(p -> p.latitude == 25.26 && p.longitude == 110.27).count());

        // 桂林北站 is an end of the route, so its delete is refused and the count stays the same.
        row(list, R.id.stationName, "桂林北站站").findViewById(R.id.del).performClick();
        assertEquals("起点和终点不允许删除！", toast());
        row(list, R.id.stationName, "临桂二中站").findViewById(R.id.del).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("删除站点成功！", toast());
        assertEquals(7, map.getLine().size());
    }

    @Test
    public void stationBeforeAnyFixIsRefusedAndOneLocationPollRunsAfterComingBack() {
        int[] queries = RealTimeOrderTest.countQueries();
        startSignedIn();
        click(main, R.id.view01);
        ActivityController<TravelRouteActivity> screen =
                Robolectric.buildActivity(TravelRouteActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        activity = screen.get();
        list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        add("七星公园", false);
        // No fix was set, so adding a station fails.
        waitFor(() -> "新增站点失败！".equals(toast()));
        RealTimeOrderTest.assertOneLoopAfterComingBack(screen, queries);
    }

    @Test
    public void stationWithoutNameIsRefused() {
        open();
        // A name made of one space is refused, and the list keeps its six rows.
        add(" ", false);
        waitFor(() -> "新增站点失败！".equals(toast()));
        assertEquals(6, list.getAdapter().getItemCount());
    }
}
