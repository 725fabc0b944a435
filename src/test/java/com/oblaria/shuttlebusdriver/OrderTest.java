/*
 * Holds shared steps for reaching the orders screen and acting on its list rows, then tests the
 * trips end to end. OrderScreens keeps the orders screen opened last in orders, so detail screens
 * are looked up from it. row scrolls a list to a position and returns that child once laid out.
 * press clears earlier toasts before clicking, so only the new message can end the wait. The tests
 * run today's trip from waiting to finished and check the recorded income from fares and goods.
 * They also open future and past details, cover refusals and an expired session, view reuse in the
 * goods list, and stopping the location poll.
 */
package com.oblaria.shuttlebusdriver;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.httptask.GetUserInfoTask;
import com.oblaria.shuttlebusdriver.common.httptask.RouteStartTask;
import com.oblaria.shuttlebusdriver.ui.fragment.FutureOrderFragment;
import com.oblaria.shuttlebusdriver.ui.fragment.PastOrderFragment;
import com.oblaria.shuttlebusdriver.ui.fragment.TodayOrderFragment;
import com.oblaria.shuttlebusdriver.ui.pub.OrderActivity;
import com.oblaria.shuttlebusdriver.ui.pub.OrderDetailsActivity;
import com.oblaria.shuttlebusdriver.utils.CurrentLocation;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The orders screen as the driver reaches it, and its lists; shared with OrderDetailsTest. */
abstract class OrderScreens extends AppTest {
    /**
     * Replaced on each openOrders call, so after a second call it refers to the newer orders
     * screen.
     */
    OrderActivity orders;

    /** Opens the orders screen from the home tab's tile, as the driver does, and shows page i. */
    View openOrders(int i) {
        // Signs in only when there is no home screen yet, so a test that already signed in, with a
        // changed token for instance, keeps that session.
        if (main == null) {
            startSignedIn();
        }
        main.findViewById(R.id.myOrder).performClick();
        orders = next(main, OrderActivity.class);
        ((TabLayout) orders.findViewById(R.id.tabs)).getTabAt(i).select();
        settle(1);
        // Index 0 gives today's fragment and 1 the future one; any other index falls to the past
        // fragment.
        return page(orders, i == 0 ? TodayOrderFragment.class : i == 1 ? FutureOrderFragment.class : PastOrderFragment.class);
    }

    /** Row i of a list, scrolled into view as the driver would. */
    static View row(View root, int list, int i) {
        RecyclerView rv = root.findViewById(list);
        // Scrolling first matters because a RecyclerView has child views only for laid-out
        // positions, and findViewByPosition returns null for rows off screen.
        rv.scrollToPosition(i);
        waitFor(() -> rv.getLayoutManager().findViewByPosition(i) != null);
        return rv.getLayoutManager().findViewByPosition(i);
    }

    /** Clicks the view and waits for the screen's message. */
    static void press(View v, String message) {
        // Clearing the toast record first means a message left from an earlier action, even an
        // identical one, cannot satisfy the wait.
        ShadowToast.reset();
        v.performClick();
        waitFor(() -> message.equals(toast()));
    }

    /**
     * Puts the price text in the row's field, the empty string included, then presses the row's
     * confirm button and waits for the given message.
     */
    static void price(View row, String price, String message) {
        ((EditText) row.findViewById(R.id.editPrice)).setText(price);
        press(row.findViewById(R.id.confirmPrice), message);
    }
}

/** Today's trip (passengers, goods, start and finish, goods price, delivery), future and past trips. */
public class OrderTest extends OrderScreens {

    @Test
    public void todaysTripIsStartedItsGoodsPricedAndDeliveredThenFinishedAsIncome() {
        View today = openOrders(0);
        waitFor(() -> text(today, R.id.start).equals("桂林"));
        assertEquals("待发车", text(today, R.id.orderStatus));
        assertEquals("4人", text(today, R.id.totalPeoplesView));
        assertEquals("陈明", text(row(today, R.id.RecyclerView, 0), R.id.name));
        assertEquals("4503**********623", text(row(today, R.id.RecyclerView, 3), R.id.idcard));

        // Starting the bus turns the same button into the finish control, so the second press of
        // it further down ends the trip.
        press(today.findViewById(R.id.startBus), "发车成功！");
        assertEquals("结束行程", text(today, R.id.startBus));

        ((TabLayout) today.findViewById(R.id.tabs)).getTabAt(1).select();
        price(row(today, R.id.RecyclerViewGoods, 0), "", "请输入价格，价格不能为空！");
        price(row(today, R.id.RecyclerViewGoods, 0), "30", "确认价格成功！");
        waitFor(() -> text(row(today, R.id.RecyclerViewGoods, 0), R.id.goodsPrice).equals("￥30"));
        // The first goods row cannot be delivered until the customer picks a payment method; rows
        // 1 and 2 already have one, online and then cash.
        press(row(today, R.id.RecyclerViewGoods, 0).findViewById(R.id.DeliveryGoods), "请先让客户选择支付方式！");
        for (int i = 1; i <= 2; i++) { // paid online, then cash
            press(row(today, R.id.RecyclerViewGoods, i).findViewById(R.id.DeliveryGoods), "货物送达成功！");
            // Copied into an effectively final variable so the lambda can capture it.
            int r = i;
            waitFor(() -> text(row(today, R.id.RecyclerViewGoods, r), R.id.goodsType).equals("已完成"));
        }

        press(today.findViewById(R.id.startBus), "结束行程成功！！");
        waitFor(() -> text(today, R.id.orderStatus).equals("已完成"));
        assertEquals(View.GONE, today.findViewById(R.id.startBus).getVisibility());
        // Reads the driver's profile with the app's own task and current token, outside the UI, to
        // check the income the server recorded.
        GetUserInfoTask info = new GetUserInfoTask(DataCache.getInstance().getToken());
        new HttpClient().post(info, (task, ok, body) -> { });
        waitFor(() -> info.getUser() != null);
        // Expected income is 49 + 30 + 25 + 10 = 114, fares and goods together, including the 30
        // priced earlier in this test.
        assertEquals(new BigDecimal(49 + 30 + 25 + 10), info.getUser().getTodayIncome()); // fares and goods
    }

    @Test
    public void futureAndPastTripsOpenTheirDetails() {
        View future = openOrders(1);
        String tomorrow = LocalDate.now().plusDays(1).toString();
        assertEquals(tomorrow + " 07:30", text(row(future, R.id.RecyclerViewFu, 0), R.id.time));
        // The third future trip has no passengers yet, so its count shows zero.
        assertEquals("0人", text(row(future, R.id.RecyclerViewFu, 2), R.id.totalPeoplesView));
        row(future, R.id.RecyclerViewFu, 0).findViewById(R.id.orderDetails).performClick();
        OrderDetailsActivity details = next(orders, OrderDetailsActivity.class);
        waitFor(() -> text(details, R.id.departureTime).equals(tomorrow + " 07:30"));

        // A second openOrders call opens a new orders screen from home and replaces orders, so
        // pastDetails is looked up from the new screen.
        View past = openOrders(2);
        String before = LocalDate.now().minusDays(3).toString();
        assertEquals(LocalDate.now().minusDays(1) + " 07:30", text(row(past, R.id.RecyclerViewPast, 0), R.id.departureTime));
        // Row 0 is yesterday's trip; row 1 is the trip three days back, whose details must show it
        // as completed.
        row(past, R.id.RecyclerViewPast, 1).findViewById(R.id.orderDetails).performClick();
        OrderDetailsActivity pastDetails = next(orders, OrderDetailsActivity.class);
        waitFor(() -> text(pastDetails, R.id.departureTime).equals(before + " 07:30"));
        assertEquals("已完成", text(pastDetails, R.id.orderStatus));
    }

    @Test
    public void refusalsShowTheirMessage() {
        View today = openOrders(0);
        waitFor(() -> text(today, R.id.orderStatus).equals("待发车"));
        // Starts today's trip on route 1 through the server first, so the screen, still showing
        // the waiting status, is refused when its own start button is pressed and keeps its label.
        RouteStartTask started = new RouteStartTask(DataCache.getInstance().getToken(), 1, LocalDate.now().toString());
        new HttpClient().post(started, (task, ok, body) -> { });
        waitFor(() -> started.getErrCode() == 0);
        press(today.findViewById(R.id.startBus), "发车失败！");
        assertEquals("开始发车", text(today, R.id.startBus));

        ((TabLayout) today.findViewById(R.id.tabs)).getTabAt(1).select();
        // Zero is refused by its own rule, apart from the whole-number check tried next with 12.5.
        price(row(today, R.id.RecyclerViewGoods, 0), "0", "价格必须大于0");
        price(row(today, R.id.RecyclerViewGoods, 0), "12.5", "请输入整数价格！");
    }

    @Test
    public void startDoesNothingBeforeTodaysTripLoads() {
        startSignedIn();
        DataCache.getInstance().setToken("expired"); // the session ran out on the server
        // main is already set, so openOrders skips signing in and the orders load with the expired
        // token.
        View today = openOrders(0);
        waitFor(() -> "登录已过期，请重新登录".equals(toast()));
        // Today's trip never loaded, so pressing start must leave the button's label unchanged.
        today.findViewById(R.id.startBus).performClick();
        settle(2);
        assertEquals("开始发车", text(today, R.id.startBus));
    }

    @Test
    public void goodsRowsScrolledBackShowTheirOwnPriceAndPictures() {
        View today = openOrders(0);
        ((TabLayout) today.findViewById(R.id.tabs)).getTabAt(1).select();
        // Waits for row 0's second picture, then visits row 1, so the list has bound several rows
        // before a delivery reloads it.
        waitFor(() -> ((ImageView) row(today, R.id.RecyclerViewGoods, 0).findViewById(R.id.imageView02)).getDrawable() != null);
        row(today, R.id.RecyclerViewGoods, 1);
        press(row(today, R.id.RecyclerViewGoods, 2).findViewById(R.id.DeliveryGoods), "货物送达成功！");
        waitFor(() -> text(row(today, R.id.RecyclerViewGoods, 2), R.id.goodsType).equals("已完成"));

        // scrolled back after the reload, the rows' views come back for other orders
        View paid = row(today, R.id.RecyclerViewGoods, 1); // one picture
        // Row 1 has a single picture, so its second image view must be empty even if that view
        // last showed another row's picture.
        assertNull(((ImageView) paid.findViewById(R.id.imageView02)).getDrawable());
        View unpriced = row(today, R.id.RecyclerViewGoods, 0);
        // Row 0 was never priced in this test, so its price is blank, its confirm area shows and
        // its delivery area stays hidden.
        assertEquals("", text(unpriced, R.id.goodsPrice));
        assertEquals(View.VISIBLE, unpriced.findViewById(R.id.confirmPriceView).getVisibility());
        assertEquals(View.GONE, unpriced.findViewById(R.id.DeliveryGoodsView).getVisibility());
    }

    @Test
    public void realTimeLocationIsPolledUntilStopped() {
        openOrders(0);
        TodayOrderFragment fragment = (TodayOrderFragment) orders.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TodayOrderFragment).findFirst().get();
        // Reuses RealTimeOrderTest.fix to plant the GPS fix that the location poll reads.
        RealTimeOrderTest.fix(25.31, 110.27);
        fragment.startRealTimeLoc(5);
        settle(1);
        assertEquals(25.31, CurrentLocation.latitude, 1e-6);
        // After stopping, a new fix and six idle seconds on the main looper, longer than the 5
        // passed to the start call, must leave the old latitude in place.
        fragment.stopRealTimeLoc();
        RealTimeOrderTest.fix(25.24, 110.20);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(25.31, CurrentLocation.latitude, 1e-6);
    }
}
