/*
 * Shows the driver's upcoming orders in a list and opens an order's details when its text is
 * tapped. onCreateView builds the RecyclerView with a divider and the adapter, then sends one
 * GetOrderFutureTask with the cached token. The reply arrives in onHttpCallback, which copies the
 * orders into the fragment's list and passes them to the adapter. The adapter keeps its own copy,
 * and update replaces it and redraws every row.
 */
package com.oblaria.shuttlebusdriver.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.bean.OrderDetail;
import com.oblaria.shuttlebusdriver.common.bean.Route;
import com.oblaria.shuttlebusdriver.common.httptask.GetOrderFutureTask;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;
import com.oblaria.shuttlebusdriver.ui.pub.OrderDetailsActivity;

import java.util.LinkedList;
import java.util.List;

public class FutureOrderFragment extends Fragment implements HttpCallback {
    private RecyclerView recyclerView;
    private FutureAdapter futureAdapter;

    private LinkedList<OrderDetail> futureOrder = new LinkedList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_future_order, container, false);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        futureAdapter=new FutureAdapter(this.getActivity());
        recyclerView= rootView.findViewById(R.id.RecyclerViewFu);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(futureAdapter);

        String token = DataCache.getInstance().getToken();
        // The request is sent each time the view is created, and its result is handled in
        // onHttpCallback.
        GetOrderFutureTask task = new GetOrderFutureTask(token, 1,2, 1, 50);
        HttpClient hc = new HttpClient();
        hc.get(task, this);

        return rootView;
    }

    @Override
    public void onHttpCallback(HttpTask task, boolean ok, String body) {
        if (task instanceof GetOrderFutureTask) {
            GetOrderFutureTask t = (GetOrderFutureTask) task;
            // Only the error code is checked; on a non-zero code the rows already shown stay as
            // they were.
            if (t.getErrCode() == 0) {
                // Clearing first makes a repeat reply replace the list rather than append to it.
                futureOrder.clear();
                futureOrder.addAll(t.getFutureOrder());

                futureAdapter.update(futureOrder);
            }
        }

    }

    /**
     * Binds each OrderDetail to a row built from pub_item_order_future; mContext is the activity
     * passed in onCreateView and is used both to inflate rows and to open the details screen.
     */
    private class FutureAdapter extends RecyclerView.Adapter {
        private LinkedList<OrderDetail> datas = new LinkedList<>();


        private Context mContext;
        FutureAdapter(Context context) {
            mContext = context;

        }
        /**
         * The orders are copied into datas, so later changes to the caller's list do not reach the
         * adapter until update is called again.
         */
        private void update(List<OrderDetail> orders) {
            datas.clear();
            datas.addAll(orders);


            notifyDataSetChanged();
        }
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //载入每一项的布局
            View view = LayoutInflater.from(mContext).inflate(R.layout.pub_item_order_future, parent, false);
            // The inflate call passes the parent with attachToRoot false so the row gets its
            // layout params while RecyclerView does the attaching.
            return new MyViewHolder(view);
        }

        //对每一个组件进行赋值
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // The cast holds because onCreateViewHolder only ever creates MyViewHolder.
            MyViewHolder myViewHolder = (MyViewHolder)holder;
            final Route route = datas.get(position).getRoute();
            final String departureDate = datas.get(position).getDepartureDate();
            final TextView textView = holder.itemView.findViewById(R.id.orderDetails);
            // The listener is attached before the null-route check, so a row without a route still
            // gets one, and it does nothing. The route and date are those of this bind.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (route == null) {
                        return;
                    }
                    // The cast to Activity relies on mContext being the fragment's activity.
                    OrderDetailsActivity.open((Activity) mContext, route.getRouteId(), departureDate, route.getDepartureTime());
                }
            });
            // A row whose order has no route skips the text updates, so its views keep whatever
            // they held when the holder was created or last bound.
            if(route==null){
                return;
            }

            myViewHolder.start.setText(route.getStartCity());
            myViewHolder.end.setText(route.getEndCity());
            myViewHolder.time.setText(datas.get(position).getDepartureDate() + " " + route.getDepartureTime());
            // For example, a total of 3 shows as "3人" and a weight of 20 as "20kg".
            myViewHolder.totalPeoplesView.setText( datas.get(position).getTotalPeoples() + "人");
            myViewHolder.totalCarryWeightView.setText(datas.get(position).getTotalCarryWeight() + "kg");
            myViewHolder.status.setText(datas.get(position).getStatusName());
        }

        //总共的条数
        @Override
        public int getItemCount() {
            return datas.size();
        }
    }
    /**
     * Looks up the six text views once per row, so each bind reuses them instead of searching the
     * row again.
     */
    private static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView time;
        private TextView start;
        private TextView end;
        private TextView totalPeoplesView;
        private TextView totalCarryWeightView;
        private TextView status;
        MyViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
            start=itemView.findViewById(R.id.start);
            end=itemView.findViewById(R.id.end);
            totalPeoplesView=itemView.findViewById(R.id.totalPeoplesView);
            totalCarryWeightView=itemView.findViewById(R.id.totalCarryWeightView);
            status=itemView.findViewById(R.id.status);
        }
    }
}
