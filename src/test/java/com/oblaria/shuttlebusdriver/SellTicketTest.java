package com.oblaria.shuttlebusdriver;

import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.bean.OrderPassenger;
import com.oblaria.shuttlebusdriver.common.bean.SeatsSale;
import com.oblaria.shuttlebusdriver.common.httptask.AddEasyOrderTask;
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
import java.util.LinkedList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: selling today's seats, and the seat map's rules. */
public class SellTicketTest extends AppTest {
    SellTicketActivity sell;
    MoveSeatView seats;

    /** Opens the sale screen from the home tab's tile once the route is in. */
    void openSale() {
        startSignedIn();
        main.findViewById(R.id.viewSell).performClick();
        sell = next(main, SellTicketActivity.class);
        seats = sell.findViewById(R.id.seatView);
        waitFor(() -> text(sell, R.id.start).equals("桂林北站站"));
    }

    /** Opens the dialog behind this row, picks item i and confirms. */
    void choose(int row, int i) {
        click(sell, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(i);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(1);
    }

    void confirm(String message) {
        ShadowToast.reset();
        click(sell, R.id.confirmOrder);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> message.equals(toast()));
    }

    /** Taps seat n (four a row, rows from the top) where the map draws it unzoomed, as a finger would. */
    static void tap(MoveSeatView view, int n) {
        float d = view.getResources().getDisplayMetrics().density;
        float x = (160 + 10 * d) * ((n - 1) % 4) + 30 * d + 180, y = (136 + 20 * d) * ((n - 1) / 4) + 40 * d + 69;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The server's sale flags of today's seats, as the screen asks for them. */
    static LinkedList<SeatsSale> sold(int from, int to) {
        GetSeatsSaleListTask task = new GetSeatsSaleListTask(1, from, to, LocalDate.now().toString());
        new HttpClient().get(task, (t, ok, body) -> { });
        waitFor(() -> !task.getSeatsSales().isEmpty());
        settle(2);
        return task.getSeatsSales();
    }

    @Test
    public void twoSeatsAreSoldFromANewBoardingStationAtItsFareAndThenShowAsSold() {
        openSale();
        assertEquals("临桂汽车站站", text(sell, R.id.end));
        assertEquals(LocalDate.now() + " 07:30", text(sell, R.id.time));
        choose(R.id.selectNum, 1);
        assertEquals("2人", text(sell, R.id.inbusNum));
        waitFor(() -> text(sell, R.id.totalPrice).equals("￥30")); // the default pair's fare, whenever it arrives
        choose(R.id.selectStart, 2);
        assertEquals("桂林站站", text(sell, R.id.start));
        waitFor(() -> text(sell, R.id.totalPrice).equals("￥20")); // 10 a seat from 桂林站
        confirm("请先选择座位！");

        tap(seats, 2); // sold
        tap(seats, 3);
        tap(seats, 7);
        assertEquals(2, seats.getList().size());
        confirm("确认订单成功！");
        assertEquals(0, seats.getList().size());
        LinkedList<SeatsSale> sales = sold(3, 6);
        assertTrue(sales.get(2).getSale() && sales.get(6).getSale());
        assertFalse(sales.get(3).getSale());
        tap(seats, 3);
        assertEquals(0, seats.getList().size());
        GetOrderListTask orders = new GetOrderListTask(DataCache.getInstance().getToken(), 1, 1, 1, 1);
        new HttpClient().get(orders, (t, ok, b) -> { });
        waitFor(() -> orders.getOrderPassengers().size() == 6);
        OrderPassenger sold = orders.getOrderPassengers().getLast();
        assertEquals(7, (int) sold.getSeatNo());
        assertEquals("桂林站", sold.getGetInPlace());
        assertEquals(0, sold.getMoney().compareTo(BigDecimal.TEN));
    }

    @Test
    public void seatSoldMeanwhileIsRefusedWithTheServersMessage() {
        openSale();
        sold(1, 6); // the screen's own seat list is in before seat 3 is sold elsewhere
        AddEasyOrderTask other = new AddEasyOrderTask(DataCache.getInstance().getToken(), 1, 1, 6, 1, "3", 15);
        new HttpClient().post(other, (t, ok, b) -> { });
        waitFor(() -> other.getErrCode() == 0);
        tap(seats, 3);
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
        view.setData(3, 4, sales, 10);
        tap(view, 6);
        assertTrue(view.getList().isEmpty());
        tap(view, 9);
        assertEquals(new Point(2, 0), view.getList().get(0));
        tap(view, 9);
        assertTrue(view.getList().isEmpty());
    }
}
