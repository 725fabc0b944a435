/*
 * Drives the order details screen for the first future trip and checks what it shows. openDetails
 * reaches it through OrderScreens.openOrders on page 1 and clicks the first row's details button.
 * It waits for the passenger count, then switches the details to their second tab before
 * returning. The test checks route, a departure one day ahead at 07:30, carried weight and masked
 * ID numbers. It then confirms prices on two goods rows, covering an empty price, a fractional one
 * and accepted whole prices.
 */
package com.oblaria.shuttlebusdriver;

import android.view.View;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;
import com.oblaria.shuttlebusdriver.ui.pub.OrderDetailsActivity;

import org.junit.Test;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;

/** Order details of tomorrow's trip, opened from the future trips list. */
public class OrderDetailsTest extends OrderScreens {

    OrderDetailsActivity openDetails() {
        View future = openOrders(1);
        row(future, R.id.RecyclerViewFu, 0).findViewById(R.id.orderDetails).performClick();
        OrderDetailsActivity details = next(orders, OrderDetailsActivity.class);
        // The passenger count is the readiness signal, so the tab is selected only once the
        // details hold loaded data.
        waitFor(() -> text(details, R.id.totalPeoplesView).equals("2人"));
        ((TabLayout) details.findViewById(R.id.tabs)).getTabAt(1).select();
        return details;
    }

    @Test
    public void detailsShowTheTripAndConfirmAGoodsPrice() {
        OrderDetailsActivity details = openDetails();
        View screen = details.getWindow().getDecorView();
        assertEquals("桂林", text(details, R.id.start));
        assertEquals("临桂", text(details, R.id.end));
        assertEquals(LocalDate.now().plusDays(1) + " 07:30", text(details, R.id.departureTime));
        assertEquals("21kg", text(details, R.id.totalCarryWeightView));
        assertEquals("杨帆", text(row(screen, R.id.RecyclerView, 0), R.id.name));
        assertEquals("4503**********035", text(row(screen, R.id.RecyclerView, 0), R.id.idcard));
        assertEquals("4503**********226", text(row(screen, R.id.RecyclerView, 1), R.id.idcard));

        View goods = row(screen, R.id.RecyclerViewGoods, 0);
        assertEquals("沙田柚", text(goods, R.id.goodsName));
        // The price is entered only after the first row's picture has a drawable, so the row
        // priced is the fully bound one.
        waitFor(() -> ((ImageView) goods.findViewById(R.id.imageView01)).getDrawable() != null);
        price(goods, "", "请输入价格，价格不能为空！");
        price(goods, "40", "确认价格成功！");
        // The row is looked up again rather than reusing goods, since the list may rebind its
        // views after a confirm; the confirm area is then expected to be gone.
        waitFor(() -> text(row(screen, R.id.RecyclerViewGoods, 0), R.id.goodsPrice).equals("￥40"));
        assertEquals(View.GONE, row(screen, R.id.RecyclerViewGoods, 0).findViewById(R.id.confirmPriceView).getVisibility());

        View papers = row(screen, R.id.RecyclerViewGoods, 1); // goods without pictures
        // A row without pictures goes through the same checks: 12.5 is refused as not a whole
        // number before 15 is accepted.
        price(papers, "12.5", "请输入整数价格！");
        price(papers, "15", "确认价格成功！");
        waitFor(() -> text(row(screen, R.id.RecyclerViewGoods, 1), R.id.goodsPrice).equals("￥15"));
    }
}
