/*
 * Lists the driver's finished orders in a RecyclerView. Each time onCreateView runs, it builds the
 * list with dividers and sends one GetPastOrderTask with the cached token and fixed arguments. The
 * reply arrives in onHttpCallback, which copies the orders into pastOrders and hands them to the
 * adapter. The adapter keeps its own copy and binds each order's route, passenger count, weight
 * and fees into a row. Tapping a row's details text opens OrderDetailsActivity for that route and
 * date.
 */
package com.oblaria.shuttlebusdriver.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.bean.PastOrder;
import com.oblaria.shuttlebusdriver.common.bean.Route;
import com.oblaria.shuttlebusdriver.common.httptask.GetPastOrderTask;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;
import com.oblaria.shuttlebusdriver.ui.pub.OrderDetailsActivity;

import java.util.LinkedList;
import java.util.List;

public class PastOrderFragment extends Fragment implements HttpCallback {

    private RecyclerView recyclerView;
    private PastAdapter pastAdapter;
    private LinkedList<PastOrder> pastOrders = new LinkedList<>();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_past_order, container, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);// 添加Android自带的分割线
        pastAdapter = new PastAdapter(getActivity());
        recyclerView = rootView.findViewById(R.id.RecyclerViewPast);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(pastAdapter);
        String token = DataCache.getInstance().getToken();
        // This is the only request the file sends, so the list shows only what this one reply
        // returns.
        GetPastOrderTask task = new
                GetPastOrderTask(token, 1, 3, 1, 50);
        HttpClient httpClient = new HttpClient();
        httpClient.get(task, this);

        return rootView;
    }

    //接收已结束的订单
    @Override
    public void onHttpCallback(HttpTask task, boolean ok, String body) {

        if (task instanceof GetPastOrderTask) {
            GetPastOrderTask pastTask = (GetPastOrderTask) task;
            // Only the task's error code is checked here, not the ok flag. On a nonzero code, the
            // current list is kept unchanged.
            if (pastTask.getErrCode() == 0) {
                // Clearing first makes each reply replace the list rather than append to it.
                pastOrders.clear();
                pastOrders.addAll(pastTask.getPastOrders());
                pastAdapter.update(pastOrders);
            }
        }
    }

    /**
     * A raw adapter, so onBindViewHolder must cast the holder. The cast holds because
     * onCreateViewHolder only ever creates MyViewHolder.
     */
    private class PastAdapter extends RecyclerView.Adapter {


        /**
         * Holds the fragment's activity; the row click casts it to Activity to open the details
         * screen.
         */
        private Context mContext;
        private LinkedList<PastOrder> datas = new LinkedList<>();

        PastAdapter(Context context) {
            mContext = context;
        }


        /**
         * Copies ds into the adapter's own list, so datas and the fragment's pastOrders are
         * separate lists. It then rebinds every visible row.
         */
        private void update(List<PastOrder> ds) {
            datas.clear();
            datas.addAll(ds);
            notifyDataSetChanged();

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.pub_item_order_past, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(rootView);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;

            TextView textView = holder.itemView.findViewById(R.id.orderDetails);
            Route route = datas.get(position).getRoute();
            String departureDate = datas.get(position).getDepartureDate();
            // Rows are recycled, so the listener is replaced on every bind. It captures this
            // bind's route and date, and does nothing for a row without a route.
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (route == null) {
                        return;
                    }
                    OrderDetailsActivity.open((Activity) mContext, route.getRouteId(), departureDate, route.getDepartureTime());
                }
            });
            // A row whose order has no route returns early. Its click listener does nothing, and
            // its text views keep whatever the recycled view last showed.
            if (route == null) {
                return;
            }
            myViewHolder.start.setText(route.getStartCity());
            myViewHolder.end.setText(route.getEndCity());
            // The date and the route time are joined with one space, so date D and time T show as
            // "D T".
            myViewHolder.departureTime.setText(datas.get(position).getDepartureDate() + " " + route.getDepartureTime());
            // Units and the currency sign are appended to the raw values: for example, 3
            // passengers show as "3人" and a weight of 20 as "20kg".
            myViewHolder.totalPeoplesView.setText(datas.get(position).getTotalPeoples() + "人");
            myViewHolder.totalCarryWeightView.setText(datas.get(position).getTotalCarryWeight() + "kg");
            myViewHolder.totalPassengerMoneyView.setText("￥" + datas.get(position).getTotalPassengerMoney());
            myViewHolder.totalGoodsMoneyView.setText("￥" + datas.get(position).getTotalGoodsMoney());
            myViewHolder.totalMoney.setText(datas.get(position).getTotalMoney());
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

    }

    //RecyclerView的ViewHolder
    private static class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView start;//起始地址
        private TextView departureTime;//出发时间
        private TextView end;//到达地址
        private TextView totalPeoplesView;//乘客人数
        private TextView totalCarryWeightView;//行李重量
        private TextView orderStatus;//订单状态
        private TextView totalPassengerMoneyView;//乘客车费
        private TextView totalGoodsMoneyView;//行李费用
        private TextView totalMoney;//订单总费用

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            start = itemView.findViewById(R.id.start);
            departureTime = itemView.findViewById(R.id.departureTime);
            end = itemView.findViewById(R.id.end);
            totalPeoplesView = itemView.findViewById(R.id.totalPeoplesView);
            totalCarryWeightView = itemView.findViewById(R.id.totalCarryWeightView);
            orderStatus = itemView.findViewById(R.id.orderStatus);
            totalPassengerMoneyView = itemView.findViewById(R.id.totalPassengerMoneyView);
            totalGoodsMoneyView = itemView.findViewById(R.id.totalGoodsMoneyView);
            totalMoney = itemView.findViewById(R.id.totalMoney);

        }

    }

}
