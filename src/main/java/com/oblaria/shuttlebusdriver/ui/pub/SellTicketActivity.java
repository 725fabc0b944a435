/*
 * Runs a screen for selling today's tickets on the driver's route. onCreate binds the views and
 * requests the route. Every server reply returns through onHttpCallback, which branches on the
 * task type. The route reply fills the header, splits the stations into boarding and alighting
 * lists, picks default stations, sizes the seat view and requests seat sales and the fare for the
 * chosen pair. The station, passenger-count and confirm dialogs share the fields departStationId,
 * destinationStationId, InNum and busPrice, and the confirm dialog reads them to post an order.
 */
package com.oblaria.shuttlebusdriver.ui.pub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.bean.Route;
import com.oblaria.shuttlebusdriver.common.bean.SeatsSale;
import com.oblaria.shuttlebusdriver.common.bean.Station;
import com.oblaria.shuttlebusdriver.common.httptask.AddEasyOrderTask;
import com.oblaria.shuttlebusdriver.common.httptask.GetMyRouteTask;
import com.oblaria.shuttlebusdriver.common.httptask.GetSeatsSaleListTask;
import com.oblaria.shuttlebusdriver.common.httptask.GetTicketPriceTask;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;
import com.oblaria.shuttlebusdriver.utils.MoveSeatView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class SellTicketActivity extends BaseActivity implements HttpCallback {

    /**
     * Passenger count. The count dialog sets it, and confirming an order overwrites it with the
     * number of selected seats; 0 makes upPrice show nothing.
     */
    private int InNum;
    /**
     * Holds the route's seat count as a double, assigned in upSeats while computing rows.
     */
    private Double seats;
    private String inName;
    private Route route;
    /**
     * Per-passenger fare for the current station pair; null before the first fare reply and while
     * a new one is pending, and confirming is refused while it is null.
     */
    private Integer busPrice;
    /**
     * Station ids of the chosen pair; null or 0 counts as not chosen, and seat and fare requests
     * wait until both are set.
     */
    private Integer departStationId;
    private Integer destinationStationId;
    /**
     * Seat sales for the current pair; it is cleared and refilled on each reply and handed to the
     * seat view.
     */
    private LinkedList<SeatsSale> SeatsSaleList = new LinkedList<>();
    private TextView time;
    /**
     * Today's date as yyyy-MM-dd, set in upTextView and sent with every seat-sales request.
     */
    private String departDate;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
    private TextView start, end;
    private MoveSeatView seatView;
    private List<Station> stationList = new ArrayList<>();
    /**
     * Stations of type 1 are boarding stations and all others are alighting stations; both lists
     * are filled once from the route.
     */
    private List<Station> upperList = new ArrayList<>();
    private List<Station> lowerList = new ArrayList<>();
    private String lowerName;
    private View selectStart,selectEnd,selectNum;
    private TextView totalPrice, inbusNum;
    private Button confirmOrder;
    /**
     * Rebuilt from the seat view's selection each time an order is confirmed.
     */
    public ArrayList<Point> SelectList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_activity_sell_ticket);
        setTitleTV("今日售票");

        // Must run before the listeners below are attached, because it looks up the views they are
        // set on.
        init();

        String token = DataCache.getInstance().getToken();
        // The route reply arrives in onHttpCallback and drives the rest of the screen's setup.
        GetMyRouteTask task = new GetMyRouteTask(token);
        new HttpClient().post(task, this);

        selectStart.setOnClickListener(view -> onSelectStart(view));

        selectEnd.setOnClickListener(view -> onSelectEnd(view));

        selectNum.setOnClickListener(view -> onSelectNum(view));

        confirmOrder.setOnClickListener(view -> onConfirmOrder(view));

    }

    private void onConfirmOrder(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确认订单");
        builder.setNegativeButton("否",null);
        builder.setPositiveButton("是", (dlg,which) ->{
            // Clear first so the order holds only the seats selected now, not those of an earlier
            // attempt.
            if(SelectList != null && SelectList.size() > 0) {
                SelectList.clear();
            }
            SelectList.addAll(seatView.getList());
            if(SelectList == null || SelectList.size() == 0) {
                showShort(this,"请先选择座位！");
                return;
            }else {
                // The seat count replaces any count picked in the count dialog, so the order and
                // its price follow the seats actually chosen.
                InNum = SelectList.size();
            }
            String seats = "";
            String token = DataCache.getInstance().getToken();
            Integer routeId = Math.toIntExact(route.getRouteId());
            // Joins seat numbers with commas and then drops the last comma; the check above
            // guarantees at least one seat, so the substring is never empty. For cells (0,0) and
            // (1,3) this gives "1,8".
            for(Point p : SelectList) {
                seats += (getSeat(p.x, p.y) + ",");
            }
            seats = seats.substring(0,seats.length()-1);
            if(busPrice == null) {
                showShort(this,"未获取到票价，请稍后再试！");
                return;
            }
            // Total is seats times fare, e.g. 3 seats at 15 gives 45.
            Integer price = InNum * busPrice;
            AddEasyOrderTask task = new AddEasyOrderTask(token,routeId,departStationId,
                    destinationStationId,InNum,seats,price);
            new HttpClient().post(task,this);
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // The dialog's buttons exist only after show(), so their colors are set afterwards.
        Button btnPos  = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNeg  = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnPos.setTextColor(Color.BLUE);
        btnNeg.setTextColor(Color.BLUE);
    }

    private String getSeat(int x, int y) {
        // Simplifies to 4x + y + 1, which numbers a 4-column grid row by row from 1. Row 2, column
        // 1 gives 10, and 4 matches the column count set in upSeats.
        int s = (x+1) * 4 - (4-y-1);
        return String.valueOf(s);
    }

    private void onSelectNum(View view) {
        ArrayList<String> list = new ArrayList<>();
        for(int i = 1 ; i < 11 ; i++) {
            list.add(String.valueOf(i));
        }
        // Preset to 1 because the dialog opens with the first option checked and the item listener
        // fires only on a tap.
        InNum = Integer.parseInt(list.get(0));
        String[] item = new String[list.size()];
        list.toArray(item);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("选择乘车人数")
                .setSingleChoiceItems(item, 0, new DialogInterface.OnClickListener() {//设置点击事件
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InNum = Integer.parseInt(list.get(which));
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inbusNum.setText(InNum + "人");
                        seatView.setBusNum(InNum);
                        upPrice();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Zero makes upPrice skip; the seat view and the count label keep their
                        // last values.
                        InNum = 0;
                    }
                })
                .create();
        alertDialog.show();
    }

    private void onSelectEnd(View view) {
        if(lowerList == null || lowerList.size() == 0) {
            showShort(this,"当前无下车站点，请先添加下车站点！");
            return;
        }
        ArrayList<String> list = new ArrayList<>();
        for(Station station : lowerList) {
            list.add(station.getGetInName()+"站");
        }
        // Preset to the first entry because the dialog opens with item 0 checked. The item
        // listener fires only when the user taps an entry. Cancel puts back the station shown.
        final Integer shownDestinationId = destinationStationId;
        lowerName = lowerList.get(0).getGetInName()+"站";
        destinationStationId = Math.toIntExact(lowerList.get(0).getStationId());
        String[] item = new String[list.size()];
        list.toArray(item);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("选择下车站点")
                .setSingleChoiceItems(item, 0, new DialogInterface.OnClickListener() {//设置点击事件
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        lowerName = lowerList.get(which).getGetInName()+"站";
                        destinationStationId = Math.toIntExact(lowerList.get(which).getStationId());
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        end.setText(lowerName);
                        // Seats and fare need both stations, so nothing is requested until a
                        // departure is set.
                        if(departStationId == null || departStationId == 0) {
                            return;
                        }
                        requestSeatsAndPrice();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        destinationStationId = shownDestinationId;
                    }
                })
                .create();
        alertDialog.show();
    }

    private void onSelectStart(View view) {
        if(upperList == null || upperList.size() == 0) {
            showShort(this,"当前无上车站点，请先添加上车站点！");
            return;
        }
        ArrayList<String> list = new ArrayList<>();
        for(Station station : upperList) {
            list.add(station.getGetInName()+"站");
        }
        // Preset to the first entry for the same reason as in onSelectEnd. Confirming here
        // requests seats and price for the new pair, as onSelectEnd does.
        final Integer shownDepartId = departStationId;
        inName = upperList.get(0).getGetInName()+"站";
        departStationId = Math.toIntExact(upperList.get(0).getStationId());
        String[] item = new String[list.size()];
        list.toArray(item);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("选择上车站点")
                .setSingleChoiceItems(item, 0, new DialogInterface.OnClickListener() {//设置点击事件
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inName = upperList.get(which).getGetInName()+"站";
                        departStationId = Math.toIntExact(upperList.get(which).getStationId());
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        start.setText(inName);
                        if(destinationStationId == null || destinationStationId == 0) {
                            return;
                        }
                        requestSeatsAndPrice();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        departStationId = shownDepartId;
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Skips when either factor is missing, leaving the old total shown. With InNum 2 and busPrice
     * 30 it shows ￥60.
     */
    private void upPrice() {
        if(InNum == 0 || busPrice == null || busPrice == 0) {
            return;
        }
        Integer s = InNum * busPrice;
        totalPrice.setText("￥" + s);
    }

    private void init() {
        time = (TextView)findViewById(R.id.time);
        selectStart = findViewById(R.id.selectStart);
        seatView = (MoveSeatView)findViewById(R.id.seatView);
        start = (TextView)findViewById(R.id.start);
        end = (TextView)findViewById(R.id.end);
        selectEnd = findViewById(R.id.selectEnd);
        confirmOrder = (Button)findViewById(R.id.confirmOrder);
        selectNum = findViewById(R.id.selectNum);
        totalPrice = (TextView)findViewById(R.id.totalPrice);
        inbusNum = (TextView)findViewById(R.id.inbusNum);
    }

    /**
     * Convenience launcher for other screens.
     */
    public static void open(Activity context) {
        Intent intent = new Intent(context,SellTicketActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onHttpCallback(HttpTask task, boolean ok, String body) {
        if(task instanceof GetMyRouteTask) {
            GetMyRouteTask task1 = (GetMyRouteTask)task;
            // A failed route reply is dropped with no message, so the screen stays empty.
            if(ok && task1.getErrCode() == 0) {
                route = task1.getRoute();
                // Order matters: upTextView sets departDate and the stations before any seat
                // request is built, and upSeats then lays out the grid.
                upTextView();
                upSeats();
            }
        }else if(task instanceof GetSeatsSaleListTask) {
            GetSeatsSaleListTask task1 = (GetSeatsSaleListTask) task;
            if(ok && task1.getErrCode() == 0) {
                SeatsSaleList.clear();
                // Replaces rather than appends, so seats sold since the last reply replace the old
                // state.
                SeatsSaleList.addAll(task1.getSeatsSales());
                seatView.setDataSeats(SeatsSaleList);
            }
        }else if(task instanceof GetTicketPriceTask) {
            GetTicketPriceTask task1 = (GetTicketPriceTask) task;
            if(ok && task1.getErrCode() == 0) {
                busPrice = task1.getPrice();
                upPrice();
            }
        }else if(task instanceof AddEasyOrderTask) {
            AddEasyOrderTask task1 = (AddEasyOrderTask) task;
            if(ok && task1.getErrCode() == 0) {
                showShort(this, "确认订单成功！");
                onReSeat();
            }else {
                // Only the order reply reports failure to the user, using the server's message.
                showShort(this, task1.getErrMsg());
            }
        }
    }

    private void onReSeat() {
        // After a sale, clears the selection and refetches seat sales for the same pair so the
        // sold seats show as taken; the fare is not requested again.
        seatView.cleanList();
        Integer routeId = Math.toIntExact(route.getRouteId());
        GetSeatsSaleListTask task = new GetSeatsSaleListTask(routeId,departStationId,destinationStationId,departDate);
        new HttpClient().get(task, this);
    }

    private void upTextView() {
        if(route == null) {
            return;
        }
        Date date = new Date();
        // Uses the device clock, so sales are always for the device's current day.
        departDate = timeFormat.format(date);
        time.setText(departDate + " " + route.getDepartureTime());

        if(route.getStationList() == null || route.getStationList().size()==0) {
            return;
        }
        stationList.addAll(route.getStationList());
        for(Station station : stationList) {
            // If several stations carry the default category, the last one in route order wins.
            if(station.getType() == 1) {
                upperList.add(station);
                if(station.getCategory() != null && station.getCategory() == 1) {
                    start.setText(station.getGetInName() + "站");
                    departStationId = Math.toIntExact(station.getStationId());
                }
            }else {
                lowerList.add(station);
                if(station.getCategory() != null && station.getCategory() == 2) {
                    end.setText(station.getGetInName() + "站");
                    destinationStationId = Math.toIntExact(station.getStationId());
                }
            }
        }
        // Only a missing default departure is reported here.
        if(departStationId == null || departStationId == 0) {
            showShort(this,"请在后台设置好起始站点！");
            return;
        }
        requestSeatsAndPrice();
    }

    /** Seats and price both depend on the two stations, so every change of either asks for both. */
    private void requestSeatsAndPrice() {
        // The old pair's price no longer holds; none is sold at until the new one arrives.
        busPrice = null;
        Integer routeId = Math.toIntExact(route.getRouteId());
        GetSeatsSaleListTask task = new GetSeatsSaleListTask(routeId,departStationId,destinationStationId,departDate);
        new HttpClient().get(task, SellTicketActivity.this);
        GetTicketPriceTask task1 = new GetTicketPriceTask(departStationId,destinationStationId);
        new HttpClient().get(task1, SellTicketActivity.this);
    }

    private void upSeats() {
        if(route == null) {
            return;
        }
        // Rows hold 4 seats, rounded up; the double cast avoids integer division. For 30 seats,
        // 30/4 is 7.5, which gives 8 rows.
        int row = (int)Math.ceil((seats = (double)route.getSeats())/4);
        //高度
        ViewGroup.LayoutParams lp = seatView.getLayoutParams();
        // 200 pixels per row plus one more 200 for the aisle, e.g. 8 rows give 1800.
        lp.height = row * 200 + 200;//还要留出过道
        seatView.setLayoutParams(lp);
        // The seat total is passed with the 4 columns so a last row can be partial; the sales list
        // may still be empty here and is filled later through setDataSeats.
        seatView.setData(row, 4, SeatsSaleList, route.getSeats());
    }
}
