/*
 * Sells today's seats through the sale screen and tests the seat map widget on its own. Helpers
 * open the screen from the home tab, pick items in its count and station dialogs, and confirm an
 * order. Other helpers query the server's seat flags and orders with the app's own tasks. Taps and
 * pinches are built as MotionEvents at coordinates worked out from the map's drawn layout, so the
 * widget's hit-testing and zoom run as they would for a finger. Seats are numbered from 1, left to
 * right and then down, and the map's selection holds Points of (row, column).
 */
package com.oblaria.shuttlebusdriver;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.bean.OrderPassenger;
import com.oblaria.shuttlebusdriver.common.bean.SeatsSale;
import com.oblaria.shuttlebusdriver.common.httptask.AddEasyOrderTask;
import com.oblaria.shuttlebusdriver.common.httptask.AddStationTask;
import com.oblaria.shuttlebusdriver.common.httptask.GetOrderListTask;
import com.oblaria.shuttlebusdriver.common.httptask.GetSeatsSaleListTask;
import com.oblaria.shuttlebusdriver.ui.pub.SellTicketActivity;
import com.oblaria.shuttlebusdriver.utils.MoveSeatView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.LinkedList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Selling today's seats, and the seat map's rules. */
public class SellTicketTest extends AppTest {
    /**
     * Set by openSignedIn and used by every sale test after it.
     */
    SellTicketActivity sell;
    MoveSeatView seats;

    /** Opens the sale screen from the home tab's tile once the route is in. */
    void openSale() {
        startSignedIn();
        // Kept apart from openSale so a test can change server data between signing in and opening
        // the screen.
        openSignedIn();
    }

    void openSignedIn() {
        main.findViewById(R.id.viewSell).performClick();
        sell = next(main, SellTicketActivity.class);
        seats = sell.findViewById(R.id.seatView);
        // The first boarding station's label showing marks the route as loaded.
        waitFor(() -> text(sell, R.id.start).equals("桂林北站站"));
    }

    /** Opens the dialog behind this row, picks item i and confirms. */
    void choose(int row, int i) {
        // row is the id of a view that opens a choice dialog; the item is picked, then the
        // positive button is pressed.
        click(sell, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(i);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(1);
    }

    void confirm(String message) {
        // Clearing toasts first means only the message that follows this confirm ends the wait.
        ShadowToast.reset();
        click(sell, R.id.confirmOrder);
        // The confirm button opens a dialog, and its positive button sends the order.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> message.equals(toast()));
    }

    /** Taps seat n (four a row, rows from the top) at the centre of where the map draws it unzoomed, as a finger would. */
    static void tap(MoveSeatView view, int n) {
        // The default tap uses four seats a row, no zoom and a focus at the origin.
        tap(view, n, 4, 1, 0, 0);
    }

    /** The server's sale flags of today's seats, as the screen asks for them. */
    static LinkedList<SeatsSale> sold(int from, int to) {
        GetSeatsSaleListTask task = new GetSeatsSaleListTask(1, from, to, LocalDate.now().toString());
        new HttpClient().get(task, (t, ok, body) -> { });
        // Waits until the task's list is filled, then settles before handing it back.
        waitFor(() -> !task.getSeatsSales().isEmpty());
        settle(2);
        return task.getSeatsSales();
    }

    @Test
    public void twoSeatsAreSoldFromANewBoardingStationAtItsFareAndThenShowAsSold() {
        openSale();
        assertEquals("临桂汽车站站", text(sell, R.id.end));
        assertEquals(LocalDate.now() + " 07:30", text(sell, R.id.time));
        // Item 1 of the count dialog is two passengers.
        choose(R.id.selectNum, 1);
        assertEquals("2人", text(sell, R.id.inbusNum));
        waitFor(() -> text(sell, R.id.totalPrice).equals("￥30")); // the default pair's fare, whenever it arrives
        // Item 2 of the start dialog is 桂林站; the label adds a trailing 站 to the station name.
        choose(R.id.selectStart, 2);
        assertEquals("桂林站站", text(sell, R.id.start));
        waitFor(() -> text(sell, R.id.totalPrice).equals("￥20")); // 10 a seat from 桂林站
        // Confirming with no seats picked is refused.
        confirm("请先选择座位！");

        tap(seats, 2); // sold
        tap(seats, 3);
        tap(seats, 7);
        // Seat 2 was already sold, so only seats 3 and 7 join the selection, matching the two
        // passengers.
        assertEquals(2, seats.getList().size());
        confirm("确认订单成功！");
        // A successful order clears the selection.
        assertEquals(0, seats.getList().size());
        LinkedList<SeatsSale> sales = sold(3, 6);
        assertTrue(sales.get(2).getSale() && sales.get(6).getSale());
        assertFalse(sales.get(3).getSale());
        // Seat 3 now shows as sold on the map, so tapping it selects nothing.
        tap(seats, 3);
        assertEquals(0, seats.getList().size());
        GetOrderListTask orders = new GetOrderListTask(DataCache.getInstance().getToken(), 1, 1, 1, 1);
        new HttpClient().get(orders, (t, ok, b) -> { });
        // Today's orders start with four passengers, so the two sold seats make six, and the last
        // one holds seat 7.
        waitFor(() -> orders.getOrderPassengers().size() == 6);
        OrderPassenger sold = orders.getOrderPassengers().getLast();
        assertEquals(7, (int) sold.getSeatNo());
        assertEquals("桂林站", sold.getGetInPlace());
        // Each passenger pays the fare of 10 from 桂林站; compareTo ignores BigDecimal scale, unlike
        // equals.
        assertEquals(0, sold.getMoney().compareTo(BigDecimal.TEN));
    }

    @Test
    public void cancelledStationDialogsKeepTheStationsTheyShow() {
        openSale();
        choose(R.id.selectStart, 2);
        choose(R.id.selectEnd, 1);
        // Both dialogs are reopened and cancelled, one after tapping another item, to check that
        // cancelling keeps the chosen stations.
        click(sell, R.id.selectStart);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // tapped, then thought better of
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        click(sell, R.id.selectEnd);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("桂林站站", text(sell, R.id.start));
        assertEquals("临桂区政府站", text(sell, R.id.end));

        tap(seats, 3);
        confirm("确认订单成功！");
        GetOrderListTask orders = new GetOrderListTask(DataCache.getInstance().getToken(), 1, 1, 1, 1);
        new HttpClient().get(orders, (t, ok, b) -> { });
        // Four passengers to start plus the one seat sold here.
        waitFor(() -> orders.getOrderPassengers().size() == 5);
        OrderPassenger sold = orders.getOrderPassengers().getLast();
        assertEquals("桂林站", sold.getGetInPlace());
        assertEquals("临桂区政府", sold.getGetOffPlace());
    }

    @Test
    public void saleToANewStopWithoutAFareIsRefused() {
        startSignedIn();
        // Adds a stop on route 1 through the server before the sale screen opens, which is why
        // openSignedIn is called separately here.
        AddStationTask stop = new AddStationTask(DataCache.getInstance().getToken(), 1, "临桂二中", "09:00", "110.19", "25.23", 2);
        new HttpClient().post(stop, (t, ok, b) -> { });
        waitFor(() -> stop.getErrCode() == 0);
        openSignedIn();
        choose(R.id.selectNum, 0);
        // Item 0 is one passenger at the default pair's fare of 15.
        waitFor(() -> text(sell, R.id.totalPrice).equals("￥15"));
        choose(R.id.selectEnd, 2);
        assertEquals("临桂二中站", text(sell, R.id.end));
        tap(seats, 3);
        // The new stop has no fare, so the confirm is refused.
        confirm("未获取到票价，请稍后再试！");
    }

    @Test
    public void seatSoldMeanwhileIsRefusedWithTheServersMessage() {
        openSale();
        sold(1, 6); // the screen's own seat list is in before seat 3 is sold elsewhere
        // Sells seat 3 through the server after the screen has loaded its seat list, so the map
        // still offers it.
        AddEasyOrderTask other = new AddEasyOrderTask(DataCache.getInstance().getToken(), 1, 1, 6, 1, "3", 15);
        new HttpClient().post(other, (t, ok, b) -> { });
        waitFor(() -> other.getErrCode() == 0);
        tap(seats, 3);
        // The map lets seat 3 be picked; only the server refuses it, with a message naming the
        // seat.
        assertEquals(1, seats.getList().size());
        confirm("3号座位已售出");
    }

    @Test
    public void seatMapNumbersFourARowAndTogglesOnlyFreeSeats() {
        MoveSeatView view = new MoveSeatView(RuntimeEnvironment.getApplication());
        LinkedList<SeatsSale> sales = new LinkedList<>();
        SeatsSale six = new SeatsSale();
        six.setSetNo(6);
        six.setSale(true);
        sales.add(six);
        // Seat 6 is marked sold, so tapping it leaves the selection empty; seat 9 at four a row is
        // (8 / 4, 8 % 4) = (2, 0), toggled on and then off.
        view.setData(3, 4, sales, 10);
        tap(view, 6);
        assertTrue(view.getList().isEmpty());
        tap(view, 9);
        assertEquals(new Point(2, 0), view.getList().get(0));
        tap(view, 9);
        assertTrue(view.getList().isEmpty());
    }

    @Test
    public void seatMapHitsSeatsWhereItDrawsThemAfterRefreshesAndNumbersThreeARow() {
        MoveSeatView view = new MoveSeatView(RuntimeEnvironment.getApplication());
        // A width of 720 makes tap use the 10 px horizontal offset instead of 120.
        view.layout(0, 0, 720, 800); // a phone narrower than 1080 px
        LinkedList<SeatsSale> sales = new LinkedList<>();
        SeatsSale five = new SeatsSale();
        five.setSetNo(5);
        five.setSale(true);
        sales.add(five);
        // Repeated setData calls check that a later refresh with three seats a row replaces the
        // four-a-row layout for hit-testing.
        view.setData(4, 4, sales, 16);
        view.setData(4, 4, sales, 16);
        view.setData(3, 3, sales, 9);
        tap(view, 5, 3, 1, 0, 0); // sold: row 1, column 1 of three
        assertTrue(view.getList().isEmpty());
        // Seat 7 at three a row is row (7 - 1) / 3 = 2, column (7 - 1) % 3 = 0.
        tap(view, 7, 3, 1, 0, 0);
        assertEquals(Arrays.asList(new Point(2, 0)), view.getList());
    }

    @Test
    public void pinchZoomsTheSeatMapAboutTheFingersAndHoldsItAtHalfSize() {
        MoveSeatView view = new MoveSeatView(RuntimeEnvironment.getApplication());
        view.setData(3, 4, new LinkedList<>(), 12);
        pinch(view, 500, 300, 200, 240, 480); // fingers spread to twice their distance
        // Zoom 2 about (500, 300); seat 12 at four a row is (11 / 4, 11 % 4) = (2, 3).
        tap(view, 12, 4, 2, 500, 300);
        assertEquals(Arrays.asList(new Point(2, 3)), view.getList());
        pinch(view, 500, 300, 900, 940, 600, 220); // fingers pinched in far past half size
        // The second pinch scales the span by 220 / 900 ≈ 0.24, which takes 2 down to about 0.49,
        // so the map holds its zoom at 0.5.
        tap(view, 1, 4, 0.5f, 500, 300);
        assertEquals(Arrays.asList(new Point(2, 3), new Point(0, 0)), view.getList());
    }

    /**
     * Draws the map as the screen would, then taps the centre of seat n of a map with this many seats a row,
     * zoomed by this factor about the pinch focus (fx, fy).
     */
    static void tap(MoveSeatView view, int n, int columns, float zoom, float fx, float fy) {
        // A view that was never laid out has width 0, so 1080 is assumed; the width also picks the
        // 120 or 10 px offset below.
        int w = view.getWidth() > 0 ? view.getWidth() : 1080;
        // Drawing first lets the map work out its layout as on screen before the tap is
        // hit-tested.
        view.draw(new Canvas(Bitmap.createBitmap(w, 1, Bitmap.Config.ARGB_8888)));
        float d = view.getResources().getDisplayMetrics().density;
        float xScale = 160f / BitmapFactory.decodeResource(view.getResources(), R.drawable.ic_seatv).getWidth();
        int spacing = (int) (10 * d), verSpacing = (int) (20 * d), i = (n - 1) / columns, j = (n - 1) % columns;
        float left = (int) (20 * d) + spacing, top = 20 * d + 1 + verSpacing;
        // Zooming about the focus maps a point p to f + zoom × (p − f); with zoom 1 and focus 0
        // this leaves the unzoomed centre, 80 px in from the seat's left edge.
        float x = fx + zoom * ((160 + spacing * xScale) * j + left - fx + 80) + (w >= 1080 ? 120 : 10);
        // Rows step 136 px plus the vertical spacing, and 68 px is half that seat height, so y
        // lands on the seat's centre.
        float y = fy + zoom * ((136 + verSpacing) * i + top - fy + 68);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same spot 50 ms apart make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper one second so anything the tap posts runs before the caller
        // checks the selection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Two fingers level about (fx, fy), their distance going through the spans in turn, then lifted. */
    static void pinch(MoveSeatView view, float fx, float fy, float... spans) {
        long t = SystemClock.uptimeMillis();
        // second puts pointer index 1 into the action bits for the pointer down and up events.
        int last = spans.length - 1, second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The first finger goes down alone at the first span, then the second finger joins it.
        view.dispatchTouchEvent(fingers(t, 0, MotionEvent.ACTION_DOWN, 1, fx, fy, spans[0]));
        view.dispatchTouchEvent(fingers(t, 10, MotionEvent.ACTION_POINTER_DOWN | second, 2, fx, fy, spans[0]));
        // Each move steps to the next span 20 ms later; both fingers stay level and symmetric
        // about (fx, fy), so the focus never moves.
        for (int k = 1; k <= last; k++) {
            view.dispatchTouchEvent(fingers(t, 10 + 20 * k, MotionEvent.ACTION_MOVE, 2, fx, fy, spans[k]));
        }
        view.dispatchTouchEvent(fingers(t, 20 + 20 * last, MotionEvent.ACTION_POINTER_UP | second, 2, fx, fy, spans[last]));
        view.dispatchTouchEvent(fingers(t, 30 + 20 * last, MotionEvent.ACTION_UP, 1, fx, fy, spans[last]));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static MotionEvent fingers(long t, long after, int action, int count, float fx, float fy, float span) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int k = 0; k < count; k++) {
            ids[k] = new MotionEvent.PointerProperties();
            ids[k].id = k;
            ids[k].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[k] = new MotionEvent.PointerCoords();
            // Finger 0 sits span / 2 left of fx and finger 1 span / 2 right, so their distance is
            // span.
            at[k].x = fx + (k == 0 ? -span : span) / 2;
            at[k].y = fy;
            at[k].pressure = 1;
            at[k].size = 1;
        }
        // Plain meta and button state, precision 1, no edge flags, sourced from the touchscreen.
        return MotionEvent.obtain(t, t + after, action, count, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
