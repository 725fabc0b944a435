/*
 * Tests the real-time orders screen opened from the home tab. It checks passenger, weight and
 * goods counts, and the six stations merged with today's order counts. It also checks the driver's
 * location on the map, the timed and button refreshes, and polling after the screen comes back to
 * the front. fix plants a last-known GPS location in the LocationManager shadow and is static so
 * OrderTest reuses it. countQueries swaps the application's trace client for a subclass that
 * counts real-time location queries and still passes each one on.
 */
package com.oblaria.shuttlebusdriver;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.api.entity.OnEntityListener;
import com.oblaria.shuttlebusdriver.ui.pub.RealTimeOrderActivity;
import com.oblaria.shuttlebusdriver.utils.DemoApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Real-time orders: counts, stations merged with today's orders, refreshes, location. */
public class RealTimeOrderTest extends AppTest {

    /** Sets the host's GPS fix, which the trace client reads. */
    static void fix(double latitude, double longitude) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        loc.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
    }

    /** Counts the location queries the screens make; each is answered as before. */
    static int[] countQueries() {
        // A one-element array lets the anonymous client increment a count that the caller still
        // holds.
        int[] queries = {0};
        DemoApplication app = (DemoApplication) RuntimeEnvironment.getApplication();
        // Replaces mClient on the application, so it is called before the screen is opened in
        // order to count that screen's queries.
        app.mClient = new LBSTraceClient(app) {
            @Override
            public void queryRealTimeLoc(OnEntityListener listener) {
                queries[0]++;
                super.queryRealTimeLoc(listener);
            }
        };
        return queries;
    }

    static void assertAt(double latitude, double longitude, LatLng point) {
        // Coordinates are compared within 1e-6 degrees.
        assertEquals(latitude, point.latitude, 1e-6);
        assertEquals(longitude, point.longitude, 1e-6);
    }

    private RealTimeOrderActivity open() {
        startSignedIn();
        click(main, R.id.Rebtn);
        return next(main, RealTimeOrderActivity.class);
    }

    @Test
    public void countsStationsRefreshesAndLocation() {
        fix(25.28, 110.29);
        RealTimeOrderActivity activity = open();
        MapView map = activity.findViewById(R.id.map);
        // Six points on the line means all stations have loaded, so the counts and labels are
        // checked only after that.
        waitFor(() -> map.getLine().size() == 6);
        assertEquals("4", text(activity, R.id.busNum));
        assertEquals("18.7", text(activity, R.id.busKg));
        assertEquals("3", text(activity, R.id.goodsNum));
        // Labels follow route order; the first three stations carry today's people and goods
        // counts, and the last three carry none.
        assertEquals("桂林北站:2人,1件|中山北路口:1人,1件|桂林站:1人,1件|临桂万达广场站|临桂区政府站|临桂汽车站站",
                HomeTest.labels(map));
        assertAt(25.3172, 110.3024, map.getLine().get(0));
        assertAt(25.2300, 110.1950, map.getLine().get(5));
        assertAt(25.28, 110.29, map.getLocation());
        waitFor(() -> ShadowToast.showedToast("开始采集行驶轨迹！"));

        // the location is polled every 10 s, and the refresh button asks at once
        fix(25.25, 110.25);
        // Advancing the main looper by 10 s fires one timed poll, which picks up the new fix.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertAt(25.25, 110.25, map.getLocation());
        fix(25.24, 110.24);
        click(activity, R.id.rebtn);
        assertEquals("刷新成功！", toast());
        assertAt(25.24, 110.24, map.getLocation());

        // the orders refresh redraws the six stations once
        Object line = map.getLine();
        click(activity, R.id.orderbtn);
        assertEquals("刷新订单成功！", toast());
        waitFor(() -> map.getLine() != line);
        settle(4);
        assertEquals(6, map.getLine().size());
    }

    @Test
    public void oneLocationPollRunsAfterABroadcastWithoutReasonAndComingBack() {
        int[] queries = countQueries();
        startSignedIn();
        click(main, R.id.Rebtn);
        // Builds the screen from the intent the home tab started, so its lifecycle can then be
        // driven step by step.
        ActivityController<RealTimeOrderActivity> screen =
                Robolectric.buildActivity(RealTimeOrderActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // This broadcast carries no reason extra; after it the screen must still come back to
        // exactly one polling loop.
        screen.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        ShadowLooper.idleMainLooper();
        assertOneLoopAfterComingBack(screen, queries);
    }

    /** Brings the screen back to the front; then one location loop polls, every 10 s. */
    static void assertOneLoopAfterComingBack(ActivityController<?> screen, int[] queries) {
        // A full pause, stop, restart, start and resume cycle, as when the driver leaves the
        // screen and returns.
        screen.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        // The count is zeroed after resuming so only timed polls over the next 35 s count: at 10,
        // 20 and 30 s, three in all, and a second loop would raise the count.
        queries[0] = 0;
        ShadowLooper.idleMainLooper(35, TimeUnit.SECONDS);
        assertEquals(3, queries[0]); // every 10 s
    }

    @Test
    public void fixAtZeroPointIsDropped() {
        // A fix at latitude and longitude zero must leave the map without a location, even after
        // the refresh button.
        fix(0, 0);
        RealTimeOrderActivity activity = open();
        MapView map = activity.findViewById(R.id.map);
        waitFor(() -> map.getLine().size() == 6);
        click(activity, R.id.rebtn);
        assertNull(map.getLocation());
    }
}
