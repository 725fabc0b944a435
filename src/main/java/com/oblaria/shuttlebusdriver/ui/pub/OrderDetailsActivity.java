/*
 * Shows one order's details for a route, date and time: header texts plus a passenger list and a
 * goods list, switched by two tabs. onCreate reads the three keys that open put in the intent,
 * wires both RecyclerViews and sends a GetOrderDetailTask. onHttpCallback fills the header through
 * updateTextView and hands the lists to LevAdapter and GoodsAdapter. In a goods row a whole-number
 * price can be entered, which posts an OrderGoodsOperateTask. A successful reply calls upGoods,
 * which repeats the detail request with the stored keys so the rows redraw with the confirmed
 * price. Both adapters build their rows with the one MyViewHolder type.
 */
package com.oblaria.shuttlebusdriver.ui.pub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.oblaria.shuttlebusdriver.MainActivity;
import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.StrUtil;
import com.oblaria.shuttlebusdriver.common.bean.OrderDetail;
import com.oblaria.shuttlebusdriver.common.bean.OrderGoods;
import com.oblaria.shuttlebusdriver.common.bean.OrderPassenger;
import com.oblaria.shuttlebusdriver.common.bean.Route;
import com.oblaria.shuttlebusdriver.common.httptask.GetOrderDetailTask;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;
import com.oblaria.shuttlebusdriver.common.httptask.OrderGoodsOperateTask;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OrderDetailsActivity extends BaseActivity implements HttpCallback {
    private View viewGoods, viewReservation;
    private RecyclerView recyclerView, recyclerViewGoods;
    private TextView start, departureTime, end, totalPeoplesView, totalCarryWeightView, orderStatus, totalGoodsMoneyView, totalPassengerMoneyView;
    private View line1, line2;
    
    /**
     * Latest lists from the server. Each adapter copies them into its own list in update, so
     * clearing these fields does not change what is on screen.
     */
    private LinkedList<OrderGoods> orderGoods = new LinkedList<>();
    private LinkedList<OrderPassenger> orderPassengers = new LinkedList<>();
    
    /**
     * Query keys taken from the intent in onCreate. upGoods reuses them so the refresh asks for
     * the same order.
     */
    private Integer routeId;
    private String date, time;
    private TabLayout tabs;
    
    /**
     * Both adapters are created in onCreate before the first request, because onHttpCallback calls
     * update on them.
     */
    private LevAdapter levAdapter;
    private GoodsAdapter goodsAdapter;
    private OrderDetail orderDetail;
    private Route route;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_activity_order_details);
        OrderDetailsActivity.this.setTitle("订单详情");
        initTabs();
        initTextView();
        
        Intent intent = getIntent();
        if (intent != null) {
            // routeId is 0 when the extra is missing. Math.toIntExact throws ArithmeticException
            // if the long does not fit in an int.
            routeId = Math.toIntExact(intent.getLongExtra("routeId", 0L));
            date = intent.getStringExtra("date");
            time = intent.getStringExtra("time");
        }
        
        viewGoods = findViewById(R.id.viewGoods);
        viewReservation = findViewById(R.id.viewReservation);
        // One decoration instance is added to both lists, so both get the same vertical dividers.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        
        levAdapter = new LevAdapter(this);
        recyclerView = findViewById(R.id.RecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(levAdapter);
        
        goodsAdapter = new GoodsAdapter(this);
        recyclerViewGoods = findViewById(R.id.RecyclerViewGoods);
        recyclerViewGoods.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewGoods.addItemDecoration(dividerItemDecoration);
        recyclerViewGoods.setAdapter(goodsAdapter);
        
        // The request is asynchronous. Its reply arrives in onHttpCallback, which expects the text
        // views and adapters set up above, so this must come last.
        String token = DataCache.getInstance().getToken();
        GetOrderDetailTask task = new GetOrderDetailTask(token, routeId, date, time);
        HttpClient client = new HttpClient();
        client.get(task, this);
    }
    
    private void initTextView() {
        start = findViewById(R.id.start);
        departureTime = findViewById(R.id.departureTime);
        end = findViewById(R.id.end);
        totalPeoplesView = findViewById(R.id.totalPeoplesView);
        totalCarryWeightView = findViewById(R.id.totalCarryWeightView);
        orderStatus = findViewById(R.id.orderStatus);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
    }
    
    /**
     * The order of the addTab calls fixes the positions that PartitionTabSelectedListener switches
     * on: booking info is 0 and goods info is 1.
     */
    private void initTabs() {
        tabs = findViewById(R.id.tabs);
        tabs.setSelectedTabIndicatorHeight(0);//不显示滑动条
        
        final TabLayout.Tab tab1 = tabs.newTab().setCustomView(R.layout.pub_item_tabitem_button);
        ((TextView) tab1.getCustomView().findViewById(R.id.label)).setText("订位信息");
        tabs.addTab(tab1);
        
        final TabLayout.Tab tab2 = tabs.newTab().setCustomView(R.layout.pub_item_tabitem_button);
        ((TextView) tab2.getCustomView().findViewById(R.id.label)).setText("货物信息");
        tabs.addTab(tab2);
        
        tabs.addOnTabSelectedListener(new PartitionTabSelectedListener());
    }
    
    /**
     * Position 0 shows the passenger section and hides goods; position 1 does the reverse.
     * Reselecting or unselecting does nothing, so visibility changes only when the user switches
     * tabs.
     */
    private class PartitionTabSelectedListener implements TabLayout.OnTabSelectedListener {
        
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            switch (tab.getPosition()) {
                case 0:
                    viewGoods.setVisibility(View.GONE);
                    viewReservation.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    viewGoods.setVisibility(View.VISIBLE);
                    viewReservation.setVisibility(View.GONE);
                    break;
            }
        }
        
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }
        
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }
    
    /**
     * Binds OrderPassenger rows into the reservation layout. Only the passenger fields of
     * MyViewHolder are used here.
     */
    private class LevAdapter extends RecyclerView.Adapter {
        private LinkedList<OrderPassenger> datas = new LinkedList<>();
        private Context mContext;
        
        LevAdapter(Context context) {
            this.mContext = context;
        }
        
        /**
         * Replaces the whole copy and redraws every row. There are no per-item change
         * notifications.
         */
        private void update(List<OrderPassenger> ds) {
            datas.clear();
            datas.addAll(ds);
            notifyDataSetChanged();
        }
        
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.pub_item_order_reservation, parent, false);
            return new MyViewHolder(rootView);
        }
        
        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MyViewHolder h = (MyViewHolder) holder;
            // Concatenating with an empty string turns a numeric seat number into text. Passing a
            // number to setText would make it look up a resource id instead.
            h.No.setText(datas.get(position).getSeatNo() + "");
            h.name.setText(datas.get(position).getName());
            h.phone.setText(datas.get(position).getMobile());
            h.startCity.setText(datas.get(position).getGetInPlace());
            h.endCity.setText(datas.get(position).getGetOffPlace());
            // toPlainString writes the amount as plain digits with no exponent, after the yuan
            // sign.
            h.sellPrice.setText("￥" + datas.get(position).getMoney().toPlainString());
            h.sellType.setText(datas.get(position).getPayTypeName());
            
            // The ID is masked as its first four characters, ten asterisks, and everything from
            // index 15 on. For an 18-character ID that leaves 4 + 10 + 3 = 17 characters shown.
            String IDcard = datas.get(position).getIdCard();
            if (IDcard != null) {
                String S = IDcard.substring(0, 4) + "**********" + IDcard.substring(15);
                h.idcard.setText(S);
            } else {
                // A null ID shows this fixed placeholder instead of being masked.
                h.idcard.setText("45******************");
            }
        }
        
        @Override
        public int getItemCount() {
            return datas.size();
        }
    }
    
    /**
     * Used by both adapters. findViewById returns null for ids that are not in the inflated
     * layout, so a holder built from one row layout has null fields for the other layout. Each
     * adapter touches only the fields of its own layout.
     */
    private static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView idcard;
        private TextView phone;
        private TextView No;
        private TextView sellPrice;
        private TextView sellType;
        private TextView startCity;
        private TextView endCity;
        
        private TextView goodsName;
        private TextView goodsWeight;
        private TextView goodsType;
        private TextView goodsStart;
        private TextView goodsEnd;
        private TextView consignor;
        private TextView consignorPhone;
        private TextView consignee;
        private TextView consigneePhone;
        private ImageView imageView01, imageView02, imageView03, imageView04, imageView05, imageView06;
        private TextView goodsPrice;
        private EditText editPrice;
        private Button confirmPrice;
        private View confirmPriceView;
        
        MyViewHolder(View itemView) {
            super(itemView);
            No = itemView.findViewById(R.id.No);
            name = itemView.findViewById(R.id.name);
            sellType = itemView.findViewById(R.id.sellType);
            phone = itemView.findViewById(R.id.phone);
            startCity = itemView.findViewById(R.id.startCity);
            endCity = itemView.findViewById(R.id.endCity);
            idcard = itemView.findViewById(R.id.idcard);
            sellPrice = itemView.findViewById(R.id.sellPrice);
            goodsName = itemView.findViewById(R.id.goodsName);
            goodsWeight = itemView.findViewById(R.id.goodsWeight);
            consignee = itemView.findViewById(R.id.consignee);
            consigneePhone = itemView.findViewById(R.id.consigneePhone);
            consignor = itemView.findViewById(R.id.consignor);
            consignorPhone = itemView.findViewById(R.id.consignorPhone);
            goodsStart = itemView.findViewById(R.id.goodsStart);
            goodsEnd = itemView.findViewById(R.id.goodsEnd);
            goodsType = itemView.findViewById(R.id.goodsType);
            goodsPrice = itemView.findViewById(R.id.goodsPrice);
            imageView01 = itemView.findViewById(R.id.imageView01);
            imageView02 = itemView.findViewById(R.id.imageView02);
            imageView03 = itemView.findViewById(R.id.imageView03);
            editPrice = itemView.findViewById(R.id.editPrice);
            confirmPrice = itemView.findViewById(R.id.confirmPrice);
            confirmPriceView = itemView.findViewById(R.id.confirmPriceView);
        }
    }
    
    
    /**
     * Binds OrderGoods rows, with up to three pictures and a price confirmation. imageViewList and
     * picList are scratch lists that every bind reuses, and they hold only the most recently bound
     * row.
     */
    private class GoodsAdapter extends RecyclerView.Adapter {
        private LinkedList<OrderGoods> datas = new LinkedList<>();
        private List<ImageView> imageViewList = new ArrayList<>();
        private ArrayList<String> picList = new ArrayList<>();
        private Context mContext;
        
        GoodsAdapter(Context context) {
            this.mContext = context;
        }
        
        private void update(List<OrderGoods> ds) {
            datas.clear();
            datas.addAll(ds);
            notifyDataSetChanged();
        }
        
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.pub_item_order_goods, parent, false);
            return new MyViewHolder(rootView);
        }
        
        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final MyViewHolder h = (MyViewHolder) holder;
            h.goodsName.setText(datas.get(position).getGoodsName());
            h.goodsWeight.setText(datas.get(position).getGoodsWeight().toString());
            h.consignee.setText(datas.get(position).getReceiver());
            h.consignorPhone.setText(datas.get(position).getDeliverMobile());
            h.consignor.setText(datas.get(position).getDeliver());
            h.consigneePhone.setText(datas.get(position).getReceiverMobile());
            h.goodsStart.setText(datas.get(position).getGetInName());
            h.goodsEnd.setText(datas.get(position).getGetOffName());
            
            // Only this holder's three image views receive the pictures; a row bound before keeps none
            imageViewList.clear();
            imageViewList.add(h.imageView01);
            imageViewList.add(h.imageView02);
            imageViewList.add(h.imageView03);
            for (ImageView imageView : imageViewList) {
                // Clearing first cancels pending loads and empties the views. A recycled holder
                // therefore shows no picture from the row it held before.
                Glide.with(mContext).clear(imageView);
            }
            
            if (picList != null && picList.size() > 0) {
                // Emptied before refilling so that only this row's picture URLs are held.
                picList.clear();
            }
            picList.addAll(datas.get(position).getPicList());
            
            // Pictures are capped at the three image views. With 5 URLs only the first 3 load;
            // with 2 URLs the third view stays empty after the clear above.
            int s = picList.size();
            if (picList.size() > 3) {
                s = 3;
            }
            
            for (int i = 0; i < s; i++) {
                // Empty URLs are skipped, and that view stays cleared.
                if (!StrUtil.isEmpty(picList.get(i))) {
                    Glide.with(mContext).load(picList.get(i)).centerCrop().into(imageViewList.get(i));
                }
            }
            
            // A confirmed price hides the price input
            if (datas.get(position).getPayMoney() != null && datas.get(position).getPayMoney().intValue() != 0) {
                h.goodsPrice.setText("￥" + datas.get(position).getPayMoney());
                h.confirmPriceView.setVisibility(View.GONE);
                
            } else {
                h.goodsPrice.setText("");
                h.confirmPriceView.setVisibility(View.VISIBLE);
            }
            // A new listener replaces the old one on every bind. It captures this bind's position
            // and holder, so it acts on the row as it was when bound.
            h.confirmPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String token = DataCache.getInstance().getToken();
                    // Reads whatever the user typed into this row's price box at the moment of the
                    // click.
                    String s = h.editPrice.getText().toString();
                    if (StrUtil.isEmpty(s)) {
                        OrderActivity.showShort(mContext, "请输入价格，价格不能为空！");
                        return;
                    }
                    // The order id is narrowed to int. Math.toIntExact throws ArithmeticException
                    // if it is out of range.
                    Integer id = Math.toIntExact(datas.get(position).getOrderId());
                    // Only whole numbers parse; input like "12.5" is refused.
                    Integer price;
                    try {
                        price = Integer.valueOf(s);
                    } catch (NumberFormatException e) {
                        OrderActivity.showShort(mContext, "请输入整数价格！");
                        return;
                    }
                    OrderGoodsOperateTask task = new OrderGoodsOperateTask(token, id, price);
                    HttpClient client = new HttpClient();
                    // The reply goes to onHttpCallback through the method reference, like the
                    // detail request that passes this.
                    client.post(task, OrderDetailsActivity.this::onHttpCallback);
                }
            });
        }
        
        @Override
        public int getItemCount() {
            return datas.size();
        }
    }
    
    /**
     * Dispatches on the task type. The detail branch refreshes the header and both lists; the
     * price branch shows a toast and, on success, reloads the details.
     */
    @Override
    public void onHttpCallback(HttpTask task, boolean isSucc, String data) {
        if (task instanceof GetOrderDetailTask) {
            GetOrderDetailTask task1 = (GetOrderDetailTask) task;
            // This branch tests only the server error code, not isSucc. A reply with a non-zero
            // code changes nothing on screen.
            if (task1.getErrCode() == 0) {
                orderDetail = task1.getOrderDetail();
                // A missing detail returns early, so the header and lists keep what they last
                // showed.
                if (orderDetail == null) {
                    return;
                }
                updateTextView();
                orderPassengers.clear();
                // The adapter is updated only when the new list has items. With an empty or null
                // list the adapter keeps its previous copy.
                if (orderDetail.getOrderPassengerList()!= null && orderDetail.getOrderPassengerList().size() > 0) {
                    orderPassengers.addAll(orderDetail.getOrderPassengerList());
                    levAdapter.update(orderPassengers);
                }
                orderGoods.clear();
                if (orderDetail.getOrderGoodsList() != null && orderDetail.getOrderGoodsList().size() > 0) {
                    orderGoods.addAll(orderDetail.getOrderGoodsList());
                    goodsAdapter.update(orderGoods);
                }
            }
        
        } else if (task instanceof OrderGoodsOperateTask) {
            OrderGoodsOperateTask task1 = (OrderGoodsOperateTask) task;
            // Success needs both a completed request and error code 0. Otherwise the toast shows
            // the task's error message.
            if (isSucc && task1.getErrCode() == 0) {
                upGoods();
                // The toast uses the MainActivity instance as its context rather than this
                // activity.
                OrderActivity.showShort(MainActivity.getInstance(), "确认价格成功！");
                
            } else {
                OrderActivity.showShort(MainActivity.getInstance(), task1.getErrMsg());
            }
        }
    }
    
    /**
     * Requests this trip's details again, so the goods show their confirmed prices. Its reply is
     * delivered to onHttpCallback.
     */
    private void upGoods() {
        String token = DataCache.getInstance().getToken();
        GetOrderDetailTask task = new GetOrderDetailTask(token, routeId, date, time);
        HttpClient client = new HttpClient();
        client.get(task, this);
    }
    
    /**
     * Fills the header from orderDetail, so it must run after orderDetail is set. If the route is
     * null it returns before writing any text. The caller still goes on to refresh the lists.
     */
    @SuppressLint("SetTextI18n")
    private void updateTextView() {
        route = orderDetail.getRoute();
        if (route == null) {
            return;
        }
        start.setText(route.getStartCity());
        end.setText(route.getEndCity());
        // The date comes from the order detail and the time from the route, joined with a single
        // space.
        departureTime.setText(orderDetail.getDepartureDate() + " " + route.getDepartureTime());
        // The count and weight are shown with their unit appended: people for the count, kg for
        // the weight.
        totalPeoplesView.setText(orderDetail.getTotalPeoples() + "人");
        totalCarryWeightView.setText(orderDetail.getTotalCarryWeight() + "kg");
        orderStatus.setText(orderDetail.getStatusName());
        
    }
    
    /**
     * Starts this screen. The extra keys here must match the ones onCreate reads. routeId is
     * stored as a Long object and read back with getLongExtra.
     */
    public static void open(Activity context, Long routeId, String date, String time) {
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        intent.putExtra("routeId", routeId);
        intent.putExtra("date", date);
        intent.putExtra("time", time);
        
        
        context.startActivity(intent);
    }
}
