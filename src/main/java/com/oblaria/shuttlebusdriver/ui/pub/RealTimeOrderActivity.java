/*
 * Shows the driver's current orders and route on a map and keeps querying and displaying the
 * vehicle's position. onCreate sets up the map and a repeating location query, then sends three
 * HTTP requests whose replies all return through onHttpCallback. The order summary fills the
 * counters and, while gathering is off, starts the trace service under the route's bus number. The
 * order details and the route stations are merged by upOrderMap into markers and a polyline. The
 * location listeners write each fix into the static CurrentLocation fields and move the map
 * marker, and onDestroy stops the loop and the trace.
 */
package com.oblaria.shuttlebusdriver.ui.pub;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.Trace;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.LatestPoint;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;
import com.baidu.trace.model.TraceLocation;
import com.oblaria.shuttlebusdriver.MainActivity;
import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.bean.HomeOrder;
import com.oblaria.shuttlebusdriver.common.bean.Route;
import com.oblaria.shuttlebusdriver.common.bean.Station;
import com.oblaria.shuttlebusdriver.common.httptask.GetMyRouteTask;
import com.oblaria.shuttlebusdriver.common.httptask.GetOrderListTask;
import com.oblaria.shuttlebusdriver.common.httptask.HomeOrderDetailTask;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;
import com.oblaria.shuttlebusdriver.utils.CommonUtil;
import com.oblaria.shuttlebusdriver.utils.CurrentLocation;
import com.oblaria.shuttlebusdriver.utils.DemoApplication;
import com.oblaria.shuttlebusdriver.utils.MapUtil;
import com.oblaria.shuttlebusdriver.utils.TrackReceiver;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the single HttpCallback for all three request types and tells them apart by the task's
 * class.
 */
public class RealTimeOrderActivity extends BaseActivity implements HttpCallback {
    private LatLng realTimeLocation = null;
    private List<String> list = new ArrayList<>();


    /**
     * Set from the order-summary reply and null until the first successful one; onHttpCallback
     * uses that null to choose between the no-orders message and the server's error text.
     */
    private Route route;
    private String statusName;
    private String totalPeoples;
    private String totalCarryWeight;
    private String goodsOrderNums;

    private MapUtil mapUtil = null;
    /**
     * Each valid latest-point fix is appended and the list is emptied only in onDestroy, so it
     * grows by one entry per successful query.
     */
    private List<LatLng> realTrackList = new ArrayList<>();
    private DemoApplication trackApp = null;

    /**
     * Order details from the last successful HomeOrderDetailTask reply, replaced as a whole on
     * each reply.
     */
    private LinkedList<HomeOrder> HomeOrders=new LinkedList<>();

    private TextView busNum,busKg,goodsNum;
    private Button reBtn,orderBtn;
    private MapView map;

    private RealTimeHandler realTimeHandler = new RealTimeHandler();
    private RealTimeLocRunnable realTimeLocRunnable = null;

    /**
     * Each RealTimeLocRunnable run checks this first, so setting it false ends the loop even if a
     * run is already queued.
     */
    private boolean isRealTimeRunning = true;
    private int notifyId = 0;

    private OnTrackListener trackListener = null;
    private OnEntityListener entityListener = null;

    /**
     * The service id and storage flag go into the Trace built in updateTextView; the two intervals
     * go to setInterval, and packInterval in seconds also sets the query loop's period.
     */
    long serviceId = 230319L;
    /**
     * Null until updateTextView sets it from the route's bus number, so location queries made
     * before the first order summary pass a null entity name.
     */
    String entityName = null;
    boolean isNeedObjectStorage = true;
    int gatherInterval = 5;
    int packInterval = 10;

    private OnTraceListener mTraceListener = null;
    private PowerManager powerManager = null;
    private Trace mTrace = null;
    private PowerManager.WakeLock wakeLock = null;
    private TrackReceiver trackReceiver = null;
    private List<Station> stationList=new ArrayList<>();
    /**
     * Station points in route order for the polyline; upOrderMap only appends, so callers must
     * empty it before a redraw.
     */
    private List<LatLng> latLngs=new ArrayList<>();
    /**
     * True between the start-gather and stop-gather callbacks; updateTextView starts a trace only
     * while it is false, so later summary replies don't start another one once gathering runs.
     */
    private Boolean isService = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_activity_real_time_order);
        setTitleTV("实时订单");
        busNum=findViewById(R.id.busNum);
        busKg=findViewById(R.id.busKg);
        goodsNum=findViewById(R.id.goodsNum);
        reBtn=findViewById(R.id.rebtn);
        reBtn.setOnClickListener(v -> onRe(v));
        orderBtn=findViewById(R.id.orderbtn);
        orderBtn.setOnClickListener(v->onReOrder(v));
        map=findViewById(R.id.map);


        // The application object holds the trace client that every trace call in this class goes
        // through.
        trackApp = (DemoApplication) getApplicationContext();
        mapUtil = MapUtil.getInstance();
        mapUtil.init(map);

        // Initial view only; upOrderMap recenters on the first order once orders and stations are
        // both loaded.
        mapUtil.SetCenter(new LatLng(25.269934,110.287384));
        trackApp.mClient.setInterval(gatherInterval, packInterval);
        // post queues the first run instead of running it inline, so it executes after onCreate
        // returns and initListener has created the listeners it passes on.
        startRealTimeLoc(packInterval);

        powerManager = (PowerManager)trackApp.getSystemService(Context.POWER_SERVICE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws, so the two calls must stay balanced.
        registerReceiver(mHomeAndLockReceiver, intentFilter);

        initListener();

        //请求数据
        String token= DataCache.getInstance().getToken();
        // All three requests are asynchronous, and their callbacks may arrive in any order.
        // upOrderMap runs on both the order-details and the route reply and draws on the later one.
        GetOrderListTask task1 = new GetOrderListTask(token, 1, 1, 1, 1);
        new HttpClient().get(task1,this);
        HomeOrderDetailTask task=new HomeOrderDetailTask(token);
        new HttpClient().post(task,this);
        GetMyRouteTask task2 = new GetMyRouteTask(token);
        new HttpClient().post(task2, this);

    }

    /**
     * Sends the same three requests as onCreate and empties the local lists so the map is rebuilt
     * only from the new replies.
     */
    private void onReOrder(View v) {
        String token = DataCache.getInstance().getToken();
        GetOrderListTask task1 = new GetOrderListTask(token, 1, 1, 1, 1);
        new HttpClient().get(task1, this);
        HomeOrderDetailTask task = new HomeOrderDetailTask(token);
        new HttpClient().post(task, this);
        // Clear the old station points and orders before re-requesting them. Otherwise upOrderMap
        // appends to latLngs and the polyline keeps the previous stops.
        HomeOrders.clear();
        if (stationList != null) {
            stationList.clear();
        }
        if (latLngs != null) {
            latLngs.clear();
        }
        GetMyRouteTask task2 = new GetMyRouteTask(token);
        new HttpClient().post(task2, this);
        RealTimeOrderActivity.this.showShort(this, "刷新订单成功！");
    }

    /**
     * A single location query outside the timed loop; its result arrives through the same two
     * listeners.
     */
    private void onRe(View v) {
        trackApp.getCurrentLocation(entityListener, trackListener, entityName);
        RealTimeOrderActivity.this.showShort(this, "刷新成功！");
    }

    private void initListener() {
        entityListener = new OnEntityListener() {
            @Override
            public void onReceiveLocation(TraceLocation traceLocation) {
                System.out.println(">>>>>>>>>>>>>>>>定位结果："+traceLocation.getLatitude());
                // Only a zero status is handled; any other status is dropped silently and the
                // marker stays put.
                if (traceLocation.getStatus() == 0) {
                    // Fixes that isZeroPoint flags, or that fail conversion to a map coordinate,
                    // are dropped before any shared state changes.
                    if (CommonUtil.isZeroPoint(traceLocation.getLatitude(), traceLocation.getLongitude())) {
                        return;
                    }

                    LatLng currentLatLng = MapUtil.convertTraceLocation2Map(traceLocation);
                    if (null == currentLatLng) {
                        return;
                    }
                    // CurrentLocation is static state that both listeners write, so whichever
                    // callback arrives last sets all three fields.
                    CurrentLocation.locTime = CommonUtil.toTimeStamp(traceLocation.getTime());
                    CurrentLocation.latitude = currentLatLng.latitude;
                    CurrentLocation.longitude = currentLatLng.longitude;

                    if (null != mapUtil) {
                        mapUtil.updateStatus(currentLatLng, true);
                    }

                }
            }
        };

        trackListener = new OnTrackListener() {
            @Override
            public void onLatestPointCallback(LatestPointResponse response) {
                if (0 != response.getStatus()) {
                    return;
                }

                LatestPoint point = response.getLatestPoint();

                // The null check comes first so getLocation is never called on a missing point.
                if (null == point || CommonUtil.isZeroPoint(point.getLocation().getLatitude(),
                        point.getLocation().getLongitude())) {
                    return;
                }

                LatLng currentLatLng = MapUtil.convertTrace2Map(point.getLocation());

                if (null == currentLatLng) {
                    return;
                }

                realTrackList.add(currentLatLng);

                CurrentLocation.locTime = point.getLocTime();
                CurrentLocation.latitude = currentLatLng.latitude;
                CurrentLocation.longitude = currentLatLng.longitude;

                if (null != mapUtil) {
                    mapUtil.updateStatus(currentLatLng, true);
                }


            }
        };


        mTraceListener = new OnTraceListener() {
            @Override
            public void onBindServiceCallback(int i, String s) {

            }

            @Override
            public void onStartTraceCallback(int errorNo, String message) {
                // Gathering starts only for error number 0 or any number from 10003 up; for
                // example 10003 starts it and 5 does not.
                if (errorNo == 0 || 10003 <= errorNo) {

                    trackApp.mClient.startGather(mTraceListener);
                }
                MainActivity.showShort(MainActivity.getInstance(), "定位服务启动成功！");

            }

            @Override
            public void onStopTraceCallback(int errorNo, String message) {
                // Gathering is stopped only for error number 0 or exactly 11004.
                if (errorNo == 0 || 11004 == errorNo) {

                    trackApp.mClient.stopGather(mTraceListener);
                }
                MainActivity.showShort(MainActivity.getInstance(), "定位服务已停止！");

            }


            @Override
            public void onStartGatherCallback(int errorNo, String message) {
                // updateTextView reads this flag to decide whether a new trace is needed.
                isService = true;
                MainActivity.showShort(MainActivity.getInstance(), "开始采集行驶轨迹！");

            }

            @Override
            public void onStopGatherCallback(int errorNo, String message) {
                isService = false;
                MainActivity.showShort(MainActivity.getInstance(), "停止采集行驶轨迹！");

            }

            @Override
            public void onPushCallback(byte messageNo, PushMessage message) {

            }

            @Override
            public void onInitBOSCallback(int i, String s) {

            }
        };

    }

    @Override
    public void onStart() {
        super.onStart();
        List<String> permissionList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The list is filled without checking current grants, so on API 23 and later it is
            // never empty and the request is made on every onStart.
            if (isNeedRequestPermissions(permissionList)) {

                requestPermissions(permissionList.toArray(new String[permissionList.size()]), 0);

            }
        }
        // Calling this after onCreate already did removes the pending run first, so one loop
        // remains.
        startRealTimeLoc(packInterval);

    }

    private boolean isNeedRequestPermissions(List<String> permissionList) {

        addPermission(permissionList, Manifest.permission.ACCESS_FINE_LOCATION);
        addPermission(permissionList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FOREGROUND_SERVICE exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            addPermission(permissionList, Manifest.permission.FOREGROUND_SERVICE);
        }
        return permissionList.size() > 0;
    }

    /**
     * Adds only on API 23 and later; on older versions the list stays empty and no request is
     * made.
     */
    private void addPermission(List<String> permissionList, String permission) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionList.add(permission);

        }
    }

    @Override
    public void onHttpCallback(HttpTask task, boolean isSuccess, String result) {
        if (task instanceof GetOrderListTask) {
            GetOrderListTask task1 = (GetOrderListTask) task;
            // A failed summary keeps the previous route and counts shown on screen.
            if (isSuccess && task1.getErrCode() == 0) {
                route = task1.getRoute();
                statusName = task1.getStatusName();
                totalPeoples = task1.getTotalPeoples();
                totalCarryWeight = task1.getTotalCarryWeight();
                goodsOrderNums = task1.getGoodsOrderNums();
                updateTextView();

            } else {
                if (route == null) {
                    MainActivity.showShort(MainActivity.getInstance(), "今日无订单");
                } else {
                    MainActivity.showShort(MainActivity.getInstance(), task1.getErrMsg());
                }

            }
        }else if (task instanceof HomeOrderDetailTask) {
            HomeOrderDetailTask task1 = (HomeOrderDetailTask) task;
            if (isSuccess && task1.getErrCode() == 0) {
                // Replaces rather than appends, so a repeated reply never doubles the orders.
                HomeOrders.clear();
                HomeOrders.addAll(task1.getOrders());
                upOrderMap();
            } else {
                MainActivity.showShort(MainActivity.getInstance(), task1.getErrMsg());
            }
        } else if (task instanceof GetMyRouteTask) {
            GetMyRouteTask task1 = (GetMyRouteTask) task;
            if (isSuccess && task1.getErrCode() == 0) {
                stationList.clear();
                // Assumes a successful reply carries a route with a station list; the old stations
                // are dropped first.
                stationList.addAll(task1.getRoute().getStationList());
                upOrderMap();
            }else {
                showShort(this,"当前账号无线路！");
            }
        }
    }

    /**
     * Markers and the route are drawn once both the order details and the route are in.
     * Stations are matched to orders by boarding-point name. If several orders match one station,
     * the last one's counts win.
     */
    private void upOrderMap() {
        // The first of the two replies to arrive returns here with the other list still empty; the
        // second one draws.
        if (HomeOrders == null || HomeOrders.size() == 0)return;
        if (stationList == null || stationList.size() == 0)return;

        // The map centers on the first order's coordinates, not on a station.
        double latitude=HomeOrders.get(0).getLatitude();
        double longitude=HomeOrders.get(0).getLongitude();
        mapUtil.SetCenter(new LatLng(latitude,longitude));
        //合并订单号
        for (HomeOrder s : HomeOrders) {
            for (Station d : stationList) {
                // Every station's getGetInName must be non-null for equals to work; an order whose
                // name matches no station is ignored. Example: two orders for one station with 3
                // and then 5 people leave that station at 5.
                if (d.getGetInName().equals(s.getGetInName())) {
                    d.setNums(s.getNums());
                    d.setGoodsNums(s.getGoodsNums());
                }
            }
        }

        //点位
        for (Station a: stationList) {
            // Station coordinates are strings; parseDouble throws on a null or non-numeric value,
            // which stops the markers and the polyline for all stations.
            double latitude1=Double.parseDouble(a.getLatitude());
            double longitude1=Double.parseDouble(a.getLongitude());
            LatLng latLng = new LatLng(latitude1, longitude1);

            // getNums is boxed, so the null check must come first or unboxing for the zero test
            // throws. Example: 4 people and 2 goods label the stop as name:4人,2件, while null or 0
            // gives name站.
            if (a.getNums()!=null && a.getNums()!=0) {
                mapUtil.addOrderDeile(latLng, a.getGetInName() + ":" + a.getNums() + "人," + a.getGoodsNums() + "件");
            }else{
                mapUtil.addOrderDeile(latLng, a.getGetInName() + "站");
            }
            latLngs.add(latLng);
        }

        //绘制路线
        mapUtil.drawPolyline(latLngs);

    }

    /**
     * Runs only after a successful summary, so route is non-null when its bus number is read.
     */
    private void updateTextView() {
        busNum.setText(totalPeoples);
        busKg.setText(totalCarryWeight);
        if (!isService) {
            // The bus number becomes the entity name for the trace and for every later query of
            // the location loop.
            entityName = route.getBusNumber();
            mTrace = new Trace(serviceId, entityName, isNeedObjectStorage);

            // 开启轨迹服务
            trackApp.mClient.startTrace(mTrace, mTraceListener);
        }
        goodsNum.setText(goodsOrderNums);
    }

    /**
     * 实时定位任务
     *
     */
    class RealTimeLocRunnable implements Runnable {

        /**
         * Period in seconds; run multiplies by 1000, so 10 becomes a 10000 ms delay.
         */
        private int interval = 0;

        public RealTimeLocRunnable(int interval) {
            this.interval = interval;
        }

        @Override
        public void run() {

            if (isRealTimeRunning) {

                trackApp.getCurrentLocation(entityListener, trackListener, entityName);

                // Each run queues exactly one next run, which is what makes the loop repeat.
                realTimeHandler.postDelayed(this, interval * 1000);
            }
        }
    }

    /**
     * 启动实时定位
     *
     * @param packInterval 定位周期，单位为s
     */
    public void startRealTimeLoc(int packInterval) {
        // Set before posting, or a loop restarted after stopRealTimeLoc would find the flag false
        // and make no query at all.
        isRealTimeRunning = true;
        // Only one loop runs: a pending run of the previous one is dropped.
        if (null != realTimeLocRunnable) {
            realTimeHandler.removeCallbacks(realTimeLocRunnable);
        }
        realTimeLocRunnable = new RealTimeLocRunnable(packInterval);
        realTimeHandler.post(realTimeLocRunnable);
    }

    /**
     * 实时定位消息处理器
     */
    static class RealTimeHandler extends Handler {

        /**
         * No messages are handled; the handler is used only for post, postDelayed and
         * removeCallbacks.
         */
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

        }
    }

    /**
     * 停止实时定位
     */
    public void stopRealTimeLoc() {
        isRealTimeRunning = false;
        if (null != realTimeHandler && null != realTimeLocRunnable) {
            realTimeHandler.removeCallbacks(realTimeLocRunnable);
        }

        // Besides ending the local loop, the trace client is told to stop its own real-time
        // location.
        trackApp.mClient.stopRealTimeLoc();

    }

    /**
     * No extras are passed; everything is loaded through the token in DataCache and the server
     * replies.
     */
    public static void open(Activity activity){
        Intent intent = new Intent(activity, RealTimeOrderActivity.class);
        activity.startActivity(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mHomeAndLockReceiver);
        // The map is cleared after the receiver is removed, then the local lists, the loop and the
        // trace are stopped.
        mapUtil.clear();
        isService=false;
        realTrackList.clear();
        latLngs.clear();
        stopRealTimeLoc();
        // mTrace is still null here if no order summary ever succeeded, since only updateTextView
        // creates it.
        trackApp.mClient.stopTrace(mTrace,mTraceListener);
    }

    private BroadcastReceiver mHomeAndLockReceiver = new BroadcastReceiver() {

        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String MESSAGE = " 根据相关法律法规规定，切换到后台后，若无必要可不必收集用户信息。";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The filter set in onCreate admits only this action, so the check holds for every
            // broadcast this receiver gets.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // 切换到后台时不做任何处理
                if (!TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason);
                }
            }
        }
    };
}
