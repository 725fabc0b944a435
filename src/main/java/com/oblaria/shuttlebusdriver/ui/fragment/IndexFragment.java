/*
 * Home screen: shows the current order counts (people, weight, goods), a map with markers for home
 * orders, and tiles that open other screens after a login check. onCreateView sends
 * GetOrderListTask and HomeOrderDetailTask, then starts a 500 ms loop on a main-thread handler
 * that resends GetOrderListTask whenever the clock passes GetOrderTaskTime; a one-off task after
 * one minute also resends it and moves that deadline five minutes out. Replies reach
 * onHttpCallback, which stores the counts and updates the text views, or replaces the marker list
 * and draws it on the map. onDetach removes every handler callback, which ends the loop.
 */
package com.oblaria.shuttlebusdriver.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.oblaria.shuttlebusdriver.MainActivity;
import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.Const;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.PreferenceHelper;
import com.oblaria.shuttlebusdriver.common.bean.HomeOrder;
import com.oblaria.shuttlebusdriver.common.bean.Route;
import com.oblaria.shuttlebusdriver.common.httptask.GetOrderListTask;
import com.oblaria.shuttlebusdriver.common.httptask.HomeOrderDetailTask;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;
import com.oblaria.shuttlebusdriver.ui.pub.LoginActivity;
import com.oblaria.shuttlebusdriver.ui.pub.OrderActivity;
import com.oblaria.shuttlebusdriver.ui.pub.RealTimeOrderActivity;
import com.oblaria.shuttlebusdriver.ui.pub.SellTicketActivity;
import com.oblaria.shuttlebusdriver.ui.pub.ShutdownActivity;
import com.oblaria.shuttlebusdriver.ui.pub.TravelRouteActivity;
import com.oblaria.shuttlebusdriver.utils.DemoApplication;
import com.oblaria.shuttlebusdriver.utils.MapUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class IndexFragment extends Fragment implements HttpCallback, Runnable {
    /**
     * Bound to the main looper so run and the delayed lambda execute on the UI thread, where views
     * and callbacks may be touched.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Time in epoch milliseconds after which run sends the next GetOrderListTask; every request
     * path moves it forward.
     */
    private long GetOrderTaskTime = 0;

    private Route route;
    private String statusName;
    private String totalPeoples;
    private String totalCarryWeight;
    private String goodsOrderNums;


    private TextView busNum;
    private TextView busKg;
    private TextView goodsNum;

    private Button button;

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private MapUtil mapUtil = null;
    private List<LatLng> realTrackList = new ArrayList<>();

    private boolean isStartService = false;
    private DemoApplication trackApp = null;


    private LinkedList<HomeOrder> HomeOrders = new LinkedList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_index, container, false);

        //载入界面
        initView(rootview);
        initMap(rootview);


        busNum = rootview.findViewById(R.id.busNum);
        busKg = rootview.findViewById(R.id.busKg);
        goodsNum = rootview.findViewById(R.id.goodsNum);
        button = rootview.findViewById(R.id.Rebtn);
        button.setOnClickListener(view -> {
            OnRef(view);
        });

        // Only these first requests fall back to the last saved token; the loop and the one-minute
        // task read the cache alone.
        String token;
        if (DataCache.getInstance().getToken() == null) {
            token = PreferenceHelper.getString(Const.PREFS_LAST_TOKEN);
        } else {
            token = DataCache.getInstance().getToken();
        }
        GetOrderListTask task = new GetOrderListTask(token, 1, 1, 1, 1);
        HttpClient hc = new HttpClient();
        hc.get(task, this);
        // Setting the deadline 100 ms ahead keeps the run posted just below from resending the
        // request just made; the next tick, about 500 ms later, is past it and sends again.
        GetOrderTaskTime = System.currentTimeMillis() + 100;
        mHandler.post(this);
        // 1分钟后获取一次订单数据
        mHandler.postDelayed(() -> {
            String token1 = DataCache.getInstance().getToken();
            new HttpClient()
                    .get(new GetOrderListTask(token1, 1, 1, 1, 1), IndexFragment.this);
            // For example, when this fires at 60 s the deadline becomes 360 s, so the loop's next
            // request waits until then instead of following its one-minute rhythm.
            GetOrderTaskTime = System.currentTimeMillis() + 1000 * 60 * 5;
        }, 60 * 1000);

        HomeOrderDetailTask task1 = new HomeOrderDetailTask(token);
        HttpClient hc1 = new HttpClient();
        hc1.post(task1, this);
        return rootview;

    }

    /**
     * Opens the real-time order screen from the refresh button, but only for a logged-in user.
     */
    private void OnRef(View view) {

        //先检查登录状态才能打开界面
        if (needLogin()) {
            return;
        }

        RealTimeOrderActivity.open(getActivity());

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the 500 ms loop and drops the pending one-minute request.
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * MapUtil is a shared instance that this view's MapView is bound into; the map stays on this
     * fixed centre until home orders arrive.
     */
    private void initMap(View rootview) {
        //初始化地图
        mapUtil = MapUtil.getInstance();
        mapUtil.init((MapView) rootview.findViewById(R.id.bmapView));
        mapUtil.SetCenter(new LatLng(25.269934, 110.287384));
    }

    private void initView(View rootview) {
        // The activity is taken from MainActivity rather than getActivity and is captured once by
        // all four listeners below.
        Activity activity = MainActivity.getInstance();
        //载入界面
        //线路信息点击时候
        View travelRouteView = rootview.findViewById(R.id.view01);
        travelRouteView.setOnClickListener(v -> {
            //先检查登录状态才能打开界面
            if (needLogin()) {
                return;
            }

            TravelRouteActivity.open(activity);
        });
        //点击我的订单时候做出的处理
        View myOrderView = rootview.findViewById(R.id.myOrder);
        myOrderView.setOnClickListener(v -> {
            //先检查登录状态才能打开界面
            if (needLogin()) {
                return;
            }

            OrderActivity.open(activity);
        });
        //点击 点击下线 的时候做出的处理
        View shutDownView = rootview.findViewById(R.id.ViewShutDown);
        shutDownView.setOnClickListener(v -> {
            //先检查登录状态才能打开界面
            if (needLogin()) {
                return;
            }

            ShutdownActivity.open(activity);
        });

        View sellView = rootview.findViewById(R.id.viewSell);
        sellView.setOnClickListener(v -> {
            //先检查登录状态才能打开界面
            if (needLogin()) {
                return;
            }

            SellTicketActivity.open(activity);
        });
    }

    /**
     * A missing user in the cache counts as logged out: the login screen opens, a toast is shown,
     * and true tells the caller to stop.
     */
    private boolean needLogin() {
        //先检查登录状态才能打开界面
        if (DataCache.getInstance().getUserInfo() == null) {
            LoginActivity.open(this.getActivity(), false);
            MainActivity.showShort(MainActivity.getInstance(),"请先登录");
            return true;
        } else {
            return false;
        }
    }

    //接收到调取信息
    @Override
    public void onHttpCallback(HttpTask task, boolean ok, String body) {
        if (task instanceof GetOrderListTask) {
            GetOrderListTask t = (GetOrderListTask) task;
            if (ok && t.getErrCode() == 0) {
                route = t.getRoute();
                statusName = t.getStatusName();
                totalPeoples = t.getTotalPeoples();
                totalCarryWeight = t.getTotalCarryWeight();
                goodsOrderNums = t.getGoodsOrderNums();
                updateTextView();
            } else {
                // The error toast appears only once an earlier successful reply has set route, so
                // failures before that are silent.
                if (route != null) {
                    MainActivity.showShort(MainActivity.getInstance(), t.getErrMsg());
                }

                // Failure backs the loop off: a failed reply at 100 s puts the next try at 400 s.
                GetOrderTaskTime = System.currentTimeMillis() + 1000 * 60 * 5;
            }
        } else if (task instanceof HomeOrderDetailTask) {
            HomeOrderDetailTask t = (HomeOrderDetailTask) task;
            if (ok && t.getErrCode() == 0) {
                // The marker list is replaced as a whole; on failure the error message is always
                // shown.
                HomeOrders.clear();
                HomeOrders.addAll(t.getOrders());
                upOrderMap();
            } else {
                MainActivity.showShort(MainActivity.getInstance(), t.getErrMsg());
            }
        }
    }

    /**
     * Centres the map on the first order and adds one marker for each order, labelled
     * "name:people人,goods件", e.g. 3 people and 2 goods give "name:3人,2件"; with no orders the map
     * is left untouched.
     */
    private void upOrderMap() {
        if (HomeOrders == null || HomeOrders.size() == 0) {
            return;
        }
        double latitude1=HomeOrders.get(0).getLatitude();
        double longitude1=HomeOrders.get(0).getLongitude();
        LatLng Center=new LatLng(latitude1,longitude1);
        mapUtil.SetCenter(Center);
        for (HomeOrder HomeOrder : HomeOrders) {
            double latitude = HomeOrder.getLatitude();
            double longitude = HomeOrder.getLongitude();
            LatLng latLng = new LatLng(latitude, longitude);
            mapUtil.addOrderDeile(latLng,HomeOrder.getGetInName()+":"+HomeOrder.getNums()+"人,"+HomeOrder.getGoodsNums()+"件");

        }
    }

    /**
     * Shows the three counts exactly as the server sent them, as strings without units.
     */
    private void updateTextView() {
        busNum.setText(totalPeoples);
        busKg.setText(totalCarryWeight);
        goodsNum.setText(goodsOrderNums);

    }

    /**
     * Clears the shared map helper and this fragment's lists; the handler loop was already stopped
     * in onDetach.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        HomeOrders.clear();
        mapUtil.clear();
        realTrackList.clear();

    }

    @Override
    public void run() {
        // Runs every 500 ms but sends only after the deadline has passed.
        long now = System.currentTimeMillis();
        if (now > GetOrderTaskTime) {
            // 1分钟轮询

            GetOrderTaskTime = now + 1000 * 60;

            String token = DataCache.getInstance().getToken();
            new HttpClient()
                    .get(new GetOrderListTask(token, 1, 1, 1, 1), IndexFragment.this);
        }

        // Reposts itself unconditionally, so only removeCallbacksAndMessages in onDetach stops the
        // loop.
        mHandler.postDelayed(this, 500);
    }
}
