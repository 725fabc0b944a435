/*
 * Checks the home tab of the main screen. After sign-in it shows the passenger, weight and goods
 * counts and three boarding-point markers, and a one-minute poll refreshes the counts. Each tile
 * opens its own screen. Two of the tiles give a login prompt when nobody is signed in.
 */
package com.oblaria.shuttlebusdriver;

import android.app.Activity;

import com.baidu.mapapi.map.MapView;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.httptask.AddEasyOrderTask;
import com.oblaria.shuttlebusdriver.ui.pub.LoginActivity;
import com.oblaria.shuttlebusdriver.ui.pub.OrderActivity;
import com.oblaria.shuttlebusdriver.ui.pub.RealTimeOrderActivity;
import com.oblaria.shuttlebusdriver.ui.pub.SellTicketActivity;
import com.oblaria.shuttlebusdriver.ui.pub.ShutdownActivity;
import com.oblaria.shuttlebusdriver.ui.pub.TravelRouteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's counts (polled), boarding-point markers and tiles. */
public class HomeTest extends AppTest {

    /** Marker labels of a screen's map, in order. */
    static String labels(MapView map) {
        // Labels are joined with a bar in marker order, so one string compares the whole map.
        return map.getMarkers().stream().map(m -> m.label).collect(Collectors.joining("|"));
    }

    static String started(Activity from) {
        // Robolectric's getNextStartedActivity takes the intent off the queue, so each call reads
        // the screen started after the previous call.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void countsAndBoardingPointsShowAndArePolled() {
        startSignedIn();
        waitFor(() -> "4".equals(text(main, R.id.busNum)));
        assertEquals("18.7", text(main, R.id.busKg));
        assertEquals("3", text(main, R.id.goodsNum));
        MapView map = main.findViewById(R.id.bmapView);
        waitFor(() -> map.getMarkers().size() == 3);
        assertEquals("桂林北站:2人,1件|中山北路口:1人,1件|桂林站:1人,1件", labels(map));
        assertEquals(25.3172, map.getCenter().latitude, 1e-6);

        // two seats sold elsewhere show at the next poll, a minute on
        new HttpClient().post(new AddEasyOrderTask(DataCache.getInstance().getToken(), 1, 2, 6, 2, "20,21", 26), (t, ok, b) -> { });
        // The count still reads 4 after the order is placed, because the home tab does not fetch
        // again until its next poll.
        settle(5);
        assertEquals("4", text(main, R.id.busNum));
        // Advancing the main looper past a minute fires the poll, after which the two new seats
        // raise the count from 4 to 6.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        waitFor(() -> "6".equals(text(main, R.id.busNum)));
    }

    @Test
    public void tilesAndRefreshOpenTheirScreens() {
        startSignedIn();
        int[] tiles = {R.id.view01, R.id.myOrder, R.id.ViewShutDown, R.id.viewSell, R.id.Rebtn};
        Class<?>[] screens = {TravelRouteActivity.class, OrderActivity.class, ShutdownActivity.class,
                SellTicketActivity.class, RealTimeOrderActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            click(main, tiles[i]);
            assertEquals(screens[i].getName(), started(main));
        }
    }

    @Test
    public void tilesAskForLoginFirst() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "请先登录".equals(toast())); // the map's refused request
        // The map's toast is cleared so that each later toast() reading comes from a tile tap.
        ShadowToast.reset();
        for (int tile : Arrays.asList(R.id.viewSell, R.id.Rebtn)) {
            click(activity, tile);
            assertEquals("请先登录", toast());
            assertEquals(LoginActivity.class.getName(), started(activity));
        }
    }
}
