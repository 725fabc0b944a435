/*
 * Shows the driver today's route with its passenger bookings and goods orders, and lets the driver
 * start or finish the route and price or deliver goods. onCreateView wires the views and sends one
 * order-list request. Every HTTP reply, including those from the goods row buttons, comes back to
 * onHttpCallback. That method picks a branch by task type, updates the shared route, totals, lists
 * and isStartService, and refreshes the two adapters and the header. A second, separate part holds
 * Baidu trace listeners and a handler-driven polling loop. These write the latest fix into
 * CurrentLocation and, when a MapUtil is present, update the map.
 */
package com.oblaria.shuttlebusdriver.ui.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.Trace;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.LatestPoint;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;
import com.baidu.trace.model.TraceLocation;
import com.bumptech.glide.Glide;
import com.oblaria.shuttlebusdriver.MainActivity;
import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.StrUtil;
import com.oblaria.shuttlebusdriver.common.bean.OrderGoods;
import com.oblaria.shuttlebusdriver.common.bean.OrderPassenger;
import com.oblaria.shuttlebusdriver.common.bean.Route;
import com.oblaria.shuttlebusdriver.common.httptask.ConfirmFinishTask;
import com.oblaria.shuttlebusdriver.common.httptask.GetOrderListTask;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;
import com.oblaria.shuttlebusdriver.common.httptask.OrderGoodsOperateTask;
import com.oblaria.shuttlebusdriver.common.httptask.RouteFinishTask;
import com.oblaria.shuttlebusdriver.common.httptask.RouteStartTask;
import com.oblaria.shuttlebusdriver.ui.pub.OrderActivity;
import com.oblaria.shuttlebusdriver.utils.CommonUtil;
import com.oblaria.shuttlebusdriver.utils.CurrentLocation;
import com.oblaria.shuttlebusdriver.utils.DemoApplication;
import com.oblaria.shuttlebusdriver.utils.MapUtil;
import com.oblaria.shuttlebusdriver.utils.TrackReceiver;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementing HttpCallback lets every request posted from this fragment or its inner adapters
 * come back to a single dispatcher, onHttpCallback, which tells replies apart only by the task's
 * runtime class.
 */
public class TodayOrderFragment extends Fragment implements HttpCallback {
    private RecyclerView recyclerView;
    private RecyclerView recyclerViewGoods;

    private TabLayout tabs;

    /**货物订单*/
    private LinkedList<OrderGoods> orderGoods = new LinkedList<>();
    /**乘客订单*/
    private LinkedList<OrderPassenger> orderPassengers = new LinkedList<>();
    /**
     * Set only by a successful order-list reply and null until then; onStartBus and updateTextView
     * read it for the route id, cities, departure time and bus number.
     */
    private Route route;
    /**
     * Copied from the order-list reply, sent with both the route start and route finish requests,
     * and shown in front of the route's departure time.
     */
    private String departureDate; // 发车日期
    /**
     * The totals keep the reply's strings as they are and are only joined to a unit or currency
     * sign for display, so no arithmetic is done on them here.
     */
    private String totalPeoples;
    private String totalCarryWeight;
    private String totalPassengerMoney;
    private String totalGoodsMoney;
    private String totalMoney;
    /**
     * Compared against exact status labels in updateTextView to decide isStartService and whether
     * the start button stays visible.
     */
    private String statusName;
    private TextView start;
    private TextView departureTime;
    private TextView end;
    private TextView totalPeoplesView;
    private TextView totalCarryWeightView;
    private TextView orderStatus;
    private TextView totalPassengerMoneyView;
    private TextView totalGoodsMoneyView;
    /**
     * Exactly one of these two is visible after each order-list reply: line1 when the reply
     * succeeded or rows are already held, line2 when a failed reply leaves both lists empty.
     */
    private View line1;
    private View line2;
    /**
     * A single button toggles between starting and finishing the route; its label follows
     * isStartService through setGatherBtnStyle.
     */
    private Button startBus;
    /**
     * Containers switched by the tab listener; both tab cases hide mapView.
     */
    private View viewGoods;
    private View viewReservation;
    private View mapView;

    private LevAdapter levAdapter;
    private GoodsAdapter goodsAdapter;

    private BaiduMap mBaiduMap;
    /**
     * Starts as null, and every use in the location listeners checks it first, so map updates are
     * skipped while it stays null.
     */
    private MapUtil mapUtil = null;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates the
     * fragment, so the polling runnable runs on that thread.
     */
    private RealTimeHandler realTimeHandler = new RealTimeHandler();
    private RealTimeLocRunnable realTimeLocRunnable = null;
    /**
     * Read at the start of each poll, so setting it false ends the loop at the next tick even when
     * a runnable is still queued.
     */
    private boolean isRealTimeRunning = true;
    private int notifyId = 0;
    /**
     * Receives one point per accepted latest-point reply; a polyline is drawn only once it holds
     * two or more points.
     */
    private List<LatLng> realTrackList = new ArrayList<>();
    /**
     * True while the route counts as started. Start and finish replies set it, and so does
     * updateTextView from statusName; onStartBus uses it to choose which request to send.
     */
    private boolean isStartService = false;

    /**
     * 轨迹服务ID
     */
    long serviceId = 230319;
    /**
     * 终端名称（车辆名）
     */
    String entityName = null;
    /**
     * mTrace's initializer reads this together with serviceId and entityName. Java runs field
     * initializers in declaration order, so these three fields must stay declared above mTrace,
     * and entityName is still null when the Trace is built.
     */
    boolean isNeedObjectStorage = true;
    /**
     * 轨迹客户端
     */
    private DemoApplication trackApp = null;
    /**
     * Entity监听器
     */
    private OnEntityListener entityListener = null;
    /**
     * Track监听器
     */
    private OnTrackListener trackListener = null;
    /**
     * Trace监听器
     */
    private OnTraceListener mTraceListener = null;
    /**
     * 鹰眼服务
     */
    private Trace mTrace = new Trace(serviceId, entityName, isNeedObjectStorage);
    /**
     * 采集周期（单位 : 秒）
     */
    int gatherInterval = 5;
    /**
     * 打包周期（单位 : 秒）
     */
    int packInterval = 10;

    /**
     * 电源管理
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Created lazily in registerReceiver and reused afterwards, so it always holds the same wake
     * lock.
     */
    private TrackReceiver trackReceiver = null;
    private PowerManager powerManager = null;

    /**
     * 实时轨迹点集合
     */
    private List<LatLng> trackPoints = new ArrayList<LatLng>();

    /**
     * Call order matters here: the header views and the start button have to exist before the
     * initial request goes out, because its reply writes into them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_today_order, container, false);
        // Assumes the application object is a DemoApplication; any other class makes this cast
        // throw ClassCastException.
        trackApp = (DemoApplication) getActivity().getApplicationContext();
        initTabs(rootView);
        initTextView(rootView);
        // Builds the three trace listeners; this must happen before startRealTimeLoc, since each
        // poll hands entityListener and trackListener to the client.
        initListener();

        viewGoods = rootView.findViewById(R.id.viewGoods);
        viewReservation = rootView.findViewById(R.id.viewReservation);
        mapView = rootView.findViewById(R.id.mapView);

        // Both lists share one vertical divider decoration.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);

        levAdapter = new LevAdapter(getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.RecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(levAdapter);

        goodsAdapter = new GoodsAdapter(getActivity());
        recyclerViewGoods = (RecyclerView) rootView.findViewById(R.id.RecyclerViewGoods);
        recyclerViewGoods.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewGoods.addItemDecoration(dividerItemDecoration);
        recyclerViewGoods.setAdapter(goodsAdapter);

        // Taps do nothing until a successful order-list reply sets route; see the guard in
        // onStartBus.
        startBus.setOnClickListener(this::onStartBus);

        String token = DataCache.getInstance().getToken();
        // Same request as upTodayOrder and upGoods; the reply fills the lists and the header in
        // onHttpCallback.
        GetOrderListTask task = new GetOrderListTask(token, 1, 1, 1, 1);
        HttpClient httpClient = new HttpClient();
        httpClient.get(task, this);

        return rootView;
    }

    /**
     * Creates the entity, track and trace listeners as anonymous classes, which keeps them tied to
     * this fragment's fields and trackApp.
     */
    private void initListener() {
        // 定位监听器
        entityListener = new OnEntityListener() {
            @Override
            public void onReceiveLocation(TraceLocation location) {
                System.out.println(">>>>>>>>>>>>>>>>定位结果："+location.getLatitude());
                // A non-zero status marks a failed fix, which is dropped without touching
                // CurrentLocation.
                if (location.getStatus() != 0) {
                    return;
                }
                // A fix at zero latitude and longitude is also dropped, so the shared location
                // keeps its last good value.
                if (CommonUtil.isZeroPoint(location.getLatitude(), location.getLongitude())) {
                    return;
                }
                // Converts the trace fix to map coordinates; if conversion returns null, the fix
                // is dropped.
                LatLng currentTraceLatLng = MapUtil.convertTraceLocation2Map(location);
                if (currentTraceLatLng == null) {
                    return;
                }
                // CurrentLocation holds static fields shared across the app. This callback
                // converts the fix time to a timestamp, while the latest-point callback copies
                // getLocTime directly.
                CurrentLocation.locTime = CommonUtil.toTimeStamp(location.getTime());
                CurrentLocation.latitude = currentTraceLatLng.latitude;
                CurrentLocation.longitude = currentTraceLatLng.longitude;
                if(null != mapUtil) {
                    mapUtil.updateStatus(currentTraceLatLng, true);
                }
            }
        };

        // Handles replies to latest-point queries: it keeps a running trail for the polyline and
        // updates the shared current location.
        trackListener = new OnTrackListener() {
            /**
             * 查询实时位置回调函数
             */
            @Override
            public void onLatestPointCallback(LatestPointResponse response) {
                if (0 != response.getStatus()) {
                    return;
                }
                LatestPoint point = response.getLatestPoint();
                // Once point is non-null, its getLocation() is expected to be non-null too,
                // because the zero check dereferences it.
                if (point == null || CommonUtil.isZeroPoint(point.getLocation().getLatitude(), point.getLocation().getLongitude())) {
                    return;
                }

                LatLng currentLatLng = MapUtil.convertTrace2Map(point.getLocation());
                if (currentLatLng == null) {
                    return;
                }
                // The point is stored before drawing. For example, the first accepted reply leaves
                // one point and draws nothing, and the second draws a two-point line.
                realTrackList.add(currentLatLng);
                if (null != mapUtil && null != realTrackList && realTrackList.size() > 1) {
                    mapUtil.drawPolyline(realTrackList);
                }

                CurrentLocation.locTime = point.getLocTime();
                CurrentLocation.latitude = currentLatLng.latitude;
                CurrentLocation.longitude = currentLatLng.longitude;
                if(null != mapUtil) {
                    mapUtil.updateStatus(currentLatLng, true);
                }
            }
        };

        // trace监听器
        mTraceListener = new OnTraceListener() {

            /**绑定服务回调接口*/
            @Override
            public void onBindServiceCallback(int errorNo, String message) {
            }

            /**开启服务回调接口*/
            @Override
            public void onStartTraceCallback(int status, String message) {
                // Gathering starts only when the status is 0 or at least 10003; the success toast
                // that follows is shown for any status.
                if (0 == status || 10003 <= status) {
                    //开启采集
                    trackApp.mClient.startGather(mTraceListener);
                }
                MainActivity.showShort(MainActivity.getInstance(), "定位服务启动成功！");
            }

            /**停止服务回调接口*/
            @Override
            public void onStopTraceCallback(int errorNo, String message) {
                // Gathering stops only for error 0 or 11004; the stopped toast is shown in every
                // case.
                if (0 == errorNo || 11004 == errorNo) {
                    trackApp.mClient.stopGather(mTraceListener);
                }
                MainActivity.showShort(MainActivity.getInstance(),"定位服务已停止！");
            }

            /**开启采集回调接口*/
            @Override
            public void onStartGatherCallback(int errorNo, String message) {
                MainActivity.showShort(MainActivity.getInstance(),"开始采集行驶轨迹！");
            }

            /**停止采集回调接口*/
            @Override
            public void onStopGatherCallback(int errorNo, String message) {
                MainActivity.showShort(MainActivity.getInstance(),"停止采集行驶轨迹！");
            }

            /**推送消息回调接口*/
            @Override
            public void onPushCallback(byte messageType, PushMessage pushMessage) {

            }

            /**初始化百度对象存储服务回调接口*/
            @Override
            public void onInitBOSCallback(int errorNo, String message) {

            }
        };
    }

    /**
     * Changes only the button text; hiding the button for a finished route happens in
     * updateTextView.
     */
    private void setGatherBtnStyle() {
        if (isStartService) {
            startBus.setText("结束行程");
        } else {
            startBus.setText("开始发车");
        }
    }

    /**
     * Returns early when the application-level flag is already set, so the receiver is registered
     * only once for the application object, even across fragment instances. The wake lock and
     * receiver are created on first use and kept.
     */
    private void registerReceiver(BroadcastReceiver mHomeAndLockReceiver, IntentFilter intentFilter) {
        if (trackApp.isRegisterReceiver) {
            return;
        }
        if (wakeLock == null) {
            // A partial wake lock keeps the CPU running while the screen is off; "track upload" is
            // its tag.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "track upload");
        }
        if (null == trackReceiver) {
            trackReceiver = new TrackReceiver(wakeLock);
        }
        IntentFilter filter = new IntentFilter();
        //屏幕灭屏广播
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        //屏幕亮屏广播
        filter.addAction(Intent.ACTION_SCREEN_ON);
        //屏幕解锁广播
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("com.baidu.trace.action.GPS_STATUS");

        // The receiver is registered on the application context, so the registration does not
        // depend on this fragment's lifecycle.
        trackApp.registerReceiver(trackReceiver, filter);

        // The flag is set only after registration, so the early return above blocks any later
        // registration.
        trackApp.isRegisterReceiver = true;
    }

    private BroadcastReceiver mHomeAndLockReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String MESSAGE = " 根据相关法律法规规定，切换到后台后，若无必要可不必收集用户信息。";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the close-system-dialogs action is examined; its reason extra tells a home-key
            // press apart from opening the recent-apps list.
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    //表示按了home键,程序切换到后台
                } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    //表示长按home键,显示最近使用的程序列表
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Appends to the caller's list and reports whether anything is in it. On API 28 and above,
     * three names are added and the result is true; below API 23, nothing is added, so an empty
     * list gives false.
     */
    private boolean isNeedRequestPermissions(List<String> permissions) {
        addPermission(permissions, Manifest.permission.ACCESS_FINE_LOCATION);
        addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            addPermission(permissions, Manifest.permission.FOREGROUND_SERVICE);
        }
        return permissions.size() > 0;
    }

    /**
     * Adds a name only from API 23 upward, the level where runtime permission requests exist.
     */
    private void addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionsList.add(permission);
        }
    }

    /**
     * 开启实时定位轮询
     */
    public void startRealTimeLoc(int interval) {
        // The flag must be set before posting; if it stayed false, the first run would return
        // without polling or rescheduling.
        isRealTimeRunning = true;
        // Each call creates a new runnable. If the method is called twice without a stop, two
        // loops run; stopRealTimeLoc removes only the newer one, and the shared flag halts the
        // older one at its next run.
        realTimeLocRunnable = new RealTimeLocRunnable(interval);
        realTimeHandler.post(realTimeLocRunnable);
    }

    /**
     * 关闭实时定位轮询
     *
     */
    public void stopRealTimeLoc() {
        // Clearing the flag halts any queued runnable, and removeCallbacks drops the pending post
        // of the most recent one.
        isRealTimeRunning = false;
        if (null != realTimeHandler && null != realTimeLocRunnable) {
            realTimeHandler.removeCallbacks(realTimeLocRunnable);
        }
        // Also ends the client's own real-time location, in addition to this fragment's polling
        // loop.
        trackApp.mClient.stopRealTimeLoc();
    }

    /**
     * 实时定位任务
     */
    class RealTimeLocRunnable implements Runnable {

        /**
         * The poll period in seconds, converted to milliseconds when the runnable reposts itself.
         */
        private int interval = 0;

        public RealTimeLocRunnable(int interval) {
            this.interval = interval;
        }

        @Override
        public void run() {
            if (isRealTimeRunning) {
                // entityName is null until updateTextView copies the bus number from the route, so
                // polls before the first order-list reply pass null.
                trackApp.getCurrentLocation(entityListener, trackListener, entityName);
                // Reposts itself after interval × 1000 ms; an interval of 5 gives 5000 ms, and an
                // interval of 0 reposts right away.
                realTimeHandler.postDelayed(this, interval * 1000);
            }
        }
    }

    /**
     * Being a static nested class, it holds no implicit reference to the fragment; it adds no
     * message handling and is used only to post and remove the polling runnable.
     */
    static class RealTimeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }


    /**
     * isStartService changes only when the server confirms a request, so a second tap before the
     * reply sends the same start or finish request again.
     */
    private void onStartBus(View view) {
        String token = DataCache.getInstance().getToken();
        // Only a successful order-list reply sets route, so the button does nothing before one
        // arrives. toIntExact throws ArithmeticException if the id does not fit in an int.
        if (route == null) {
            return;
        }
        Integer routeId = Math.toIntExact(route.getRouteId());
        if (!isStartService) {
            RouteStartTask startTask = new RouteStartTask(token,routeId, departureDate);
            new HttpClient().post(startTask, this);
        }else {
            RouteFinishTask endTask = new RouteFinishTask(token,routeId, departureDate);
            new HttpClient().post(endTask, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Must run before any order-list reply arrives, because updateTextView and onHttpCallback
     * write into these views.
     */
    private void initTextView(View view) {
        start = (TextView) view.findViewById(R.id.start);
        departureTime = (TextView) view.findViewById(R.id.departureTime);
        end = (TextView) view.findViewById(R.id.end);
        totalPeoplesView = (TextView) view.findViewById(R.id.totalPeoplesView);
        totalCarryWeightView = (TextView) view.findViewById(R.id.totalCarryWeightView);
        orderStatus = (TextView) view.findViewById(R.id.orderStatus);
        totalPassengerMoneyView = (TextView) view.findViewById(R.id.totalPassengerMoneyView);
        totalGoodsMoneyView = (TextView) view.findViewById(R.id.totalGoodsMoneyView);
        line1 = view.findViewById(R.id.line1);
        line2 = view.findViewById(R.id.line2);
        startBus = (Button) view.findViewById(R.id.startBus);
    }

    /**
     * Tab 0 is reservations and tab 1 is goods, matching the switch in
     * PartitionTabSelectedListener. The listener is attached after both tabs are added, so the
     * automatic selection of the first tab does not trigger it, and the starting visibility comes
     * from the layout.
     */
    private void initTabs(View view) {
        tabs = view.findViewById(R.id.tabs);
        // A zero indicator height hides the selection underline, leaving the custom tab views to
        // show the state.
        tabs.setSelectedTabIndicatorHeight(0);
        TabLayout.Tab reservationTab = tabs.newTab().setCustomView(R.layout.pub_item_tabitem_button);
        TextView labelReservation = reservationTab.getCustomView().findViewById(R.id.label);
        labelReservation.setText("订位信息");
        tabs.addTab(reservationTab);

        TabLayout.Tab goodsTab = tabs.newTab().setCustomView(R.layout.pub_item_tabitem_button);
        TextView labelGoods = goodsTab.getCustomView().findViewById(R.id.label);
        labelGoods.setText("货物信息");
        tabs.addTab(goodsTab);
        tabs.addOnTabSelectedListener(new PartitionTabSelectedListener());
    }

    /**
     * Each branch requires both a transport success (ok) and an error code of 0 before it changes
     * any state; in every other case it shows a toast.
     */
    @Override
    public void onHttpCallback(HttpTask task, boolean ok, String content) {
        if (task instanceof GetOrderListTask) {
            GetOrderListTask task1 = (GetOrderListTask) task;
            if (ok && task1.getErrCode() == 0) {
                // The lists are cleared before refilling, so a refresh replaces the rows instead
                // of appending; the adapters then take their own copies.
                orderGoods.clear();
                orderGoods.addAll(task1.getOrderGoods());
                orderPassengers.clear();
                orderPassengers.addAll(task1.getOrderPassengers());
                route = task1.getRoute();
                departureDate = task1.getDepartureDate();
                totalPeoples = task1.getTotalPeoples();
                totalCarryWeight = task1.getTotalCarryWeight();
                totalPassengerMoney = task1.getTotalPassengerMoney();
                totalGoodsMoney = task1.getTotalGoodsMoney();
                totalMoney = task1.getTotalMoney();
                statusName = task1.getStatusName();
                // A successful reply shows line1 even when both lists come back empty.
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.GONE);
                levAdapter.update(orderPassengers);
                goodsAdapter.update(orderGoods);
                updateTextView();
            } else {
                // A failed reply leaves earlier data in place. If the first load fails, both lists
                // are empty and line2 shows; if a later refresh fails, line1 and the old rows
                // stay.
                if (orderGoods.size() < 1 && orderPassengers.size() < 1) {
                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.VISIBLE);
                } else {
                    line1.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.GONE);
                }
                MainActivity.showShort(MainActivity.getInstance(),task1.getErrMsg());
            }
        } else if (task instanceof RouteStartTask) {
            RouteStartTask startTask = (RouteStartTask) task;
            if (ok && startTask.getErrCode() == 0) {
                // The route counts as started only after the server accepts it, and only then does
                // the button switch to its finish label.
                isStartService = true;
                setGatherBtnStyle();
                MainActivity.showShort(MainActivity.getInstance(),"发车成功！");
            } else {
                MainActivity.showShort(MainActivity.getInstance(),"发车失败！");
            }
        } else if (task instanceof RouteFinishTask) {
            RouteFinishTask endTask = (RouteFinishTask) task;
            if (ok && endTask.getErrCode() == 0) {
                isStartService = false;
                setGatherBtnStyle();
                // Fetches the order list again after finishing, so the header and the button
                // follow the server's new status.
                upTodayOrder();
                MainActivity.showShort(MainActivity.getInstance(),"结束行程成功！！");
            } else {
                MainActivity.showShort(MainActivity.getInstance(),"结束行程失败！");
            }
        } else if (task instanceof OrderGoodsOperateTask) {
            OrderGoodsOperateTask operateTask = (OrderGoodsOperateTask) task;
            if (ok && operateTask.getErrCode() == 0) {
                // Any goods price or delivery change reloads the whole order list, not only the
                // changed row.
                upGoods();
                OrderActivity.showShort(MainActivity.getInstance(),"确认价格成功！");
            } else {
                OrderActivity.showShort(MainActivity.getInstance(),operateTask.getErrMsg());
            }
        } else if (task instanceof ConfirmFinishTask) {
            ConfirmFinishTask finishTask = (ConfirmFinishTask) task;
            if (ok && finishTask.getErrCode() == 0) {
                upGoods();
                OrderActivity.showShort(MainActivity.getInstance(),"货物送达成功！");
            } else {
                OrderActivity.showShort(MainActivity.getInstance(),finishTask.getErrMsg());
            }
        }
    }

    /**
     * Sends the same order-list request as onCreateView; the reply goes through the same success
     * and failure handling.
     */
    private void upTodayOrder(){
        String token = DataCache.getInstance().getToken();
        GetOrderListTask task = new GetOrderListTask(token, 1, 1, 1, 1);
        HttpClient httpClient = new HttpClient();
        httpClient.get(task, this);
    }

    /**
     * Identical to upTodayOrder; used after goods operations.
     */
    private void upGoods(){
        String token = DataCache.getInstance().getToken();
        GetOrderListTask task = new GetOrderListTask(token, 1, 1, 1, 1);
        HttpClient httpClient = new HttpClient();
        httpClient.get(task, this);
    }

    /**
     * Requires a non-null route and statusName, which holds because only a successful order-list
     * reply calls this method.
     */
    private void updateTextView() {
        start.setText(route.getStartCity());
        end.setText(route.getEndCity());
        departureTime.setText(departureDate + " " + route.getDepartureTime());
        totalPeoplesView.setText(totalPeoples + "人");
        totalCarryWeightView.setText(totalCarryWeight + "kg");
        orderStatus.setText(statusName);
        totalPassengerMoneyView.setText("￥" + totalPassengerMoney);
        totalGoodsMoneyView.setText("￥" + totalGoodsMoney);
        // This is where polling gets its entity name; it is the route's bus number.
        entityName = route.getBusNumber();

        // "待发车" means not started, so the button offers to start. "已完成" hides the button and
        // leaves the flag unchanged. Any other label counts as started.
        if (statusName.equals("待发车")){
            isStartService = false;
        }else if (statusName.equals("已完成")){
            // This method only hides the button; no branch here shows it again.
            startBus.setVisibility(View.GONE);
        } else {
            isStartService = true;
        }

        setGatherBtnStyle();
    }

    /**
     * Keeps its own copy of the passenger list, so rows change only when update is called.
     */
    private class LevAdapter extends RecyclerView.Adapter {
        private Context mContext;
        private LinkedList<OrderPassenger> datas = new LinkedList<>();

        LevAdapter(Context context) {
            this.mContext = context;
        }

        /**
         * Copies the given list and redraws all rows; passing an empty list clears the view.
         */
        private void update(List<OrderPassenger> ds) {
            datas.clear();
            datas.addAll(ds);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.pub_item_order_reservation,
                    parent, false);
            return new MyViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder h = (MyViewHolder) holder;
            // Joining the seat number to an empty string makes a String, so the CharSequence
            // overload of setText is used.
            h.No.setText(datas.get(position).getSeatNo() + "");
            h.name.setText(datas.get(position).getName());
            h.phone.setText(datas.get(position).getMobile());
            h.startCity.setText(datas.get(position).getGetInPlace());
            h.endCity.setText(datas.get(position).getGetOffPlace());
            // toPlainString avoids scientific notation; for example, a BigDecimal of 1E+2 shows as
            // 100.
            h.sellPrice.setText("￥"+datas.get(position).getMoney().toPlainString());
            h.sellType.setText(datas.get(position).getPayTypeName());
            String IDcard = datas.get(position).getIdCard();
            if(IDcard != null) {
                // Keeps the first four characters, adds ten asterisks, then appends everything
                // from index 15. An 18-character number therefore shows as 4 + 10 + 3 = 17
                // characters, and the number must be at least 15 characters long.
                String S = IDcard.substring(0,4) +"**********" + IDcard.substring(15);
                h.idcard.setText(S);
            }else{
                h.idcard.setText("45******************");
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * Both adapters use this holder. findViewById returns null for ids missing from the inflated
     * layout, and each adapter touches only the fields for its own row layout.
     */
    private static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView No;
        private TextView name;
        private TextView sellType;
        private TextView phone;
        private TextView startCity;
        private TextView endCity;
        private TextView idcard;
        private TextView sellPrice;
        private TextView goodsName;
        private TextView goodsWeight;
        private TextView consignee;
        private TextView consigneePhone;
        private TextView consignor;
        private TextView consignorPhone;
        private TextView goodsStart;
        private TextView goodsEnd;
        private TextView goodsType;
        private TextView goodsPrice;
        private ImageView imageView01;
        private ImageView imageView02;
        private ImageView imageView03;
        private ImageView imageView04;
        private ImageView imageView05;
        private ImageView imageView06;
        private EditText editPrice;
        private Button confirmPrice;
        private View confirmPriceView;
        private View DeliveryGoodsView;
        private Button DeliveryGoods;

        MyViewHolder(View itemView) {
            super(itemView);
            No = (TextView) itemView.findViewById(R.id.No);
            name = (TextView) itemView.findViewById(R.id.name);
            sellType = (TextView) itemView.findViewById(R.id.sellType);
            phone = (TextView) itemView.findViewById(R.id.phone);
            startCity = (TextView) itemView.findViewById(R.id.startCity);
            endCity = (TextView) itemView.findViewById(R.id.endCity);
            idcard = (TextView) itemView.findViewById(R.id.idcard);
            sellPrice = (TextView) itemView.findViewById(R.id.sellPrice);
            goodsName = (TextView) itemView.findViewById(R.id.goodsName);
            goodsWeight = (TextView) itemView.findViewById(R.id.goodsWeight);
            consignee = (TextView) itemView.findViewById(R.id.consignee);
            consigneePhone = (TextView) itemView.findViewById(R.id.consigneePhone);
            consignor = (TextView) itemView.findViewById(R.id.consignor);
            consignorPhone = (TextView) itemView.findViewById(R.id.consignorPhone);
            goodsStart = (TextView) itemView.findViewById(R.id.goodsStart);
            goodsEnd = (TextView) itemView.findViewById(R.id.goodsEnd);
            goodsType = (TextView) itemView.findViewById(R.id.goodsType);
            goodsPrice = (TextView) itemView.findViewById(R.id.goodsPrice);
            imageView01 = (ImageView) itemView.findViewById(R.id.imageView01);
            imageView02 = (ImageView) itemView.findViewById(R.id.imageView02);
            imageView03 = (ImageView) itemView.findViewById(R.id.imageView03);
            editPrice = (EditText) itemView.findViewById(R.id.editPrice);
            confirmPrice = (Button) itemView.findViewById(R.id.confirmPrice);
            confirmPriceView = itemView.findViewById(R.id.confirmPriceView);
            DeliveryGoodsView = itemView.findViewById(R.id.DeliveryGoodsView);
            DeliveryGoods = (Button) itemView.findViewById(R.id.DeliveryGoods);
        }
    }

    /**
     * picList is a single buffer shared by every row, refilled on each bind; the confirm and
     * deliver buttons send requests that come back to the fragment's onHttpCallback.
     */
    private class GoodsAdapter extends RecyclerView.Adapter {
        private Context mContext;
        private LinkedList<OrderGoods> datas = new LinkedList<>();
        private List<ImageView> imageViewList = new ArrayList<>();
        private ArrayList<String> picList = new ArrayList<>();

        GoodsAdapter(Context context) {
            this.mContext = context;
        }

        private void update(List<OrderGoods> ds) {
            datas.clear();
            datas.addAll(ds);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.pub_item_order_goods,
                    parent, false);
            return new MyViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder h = (MyViewHolder) holder;

            h.goodsName.setText(datas.get(position).getGoodsName());
            h.goodsWeight.setText(datas.get(position).getGoodsWeight().toString());
            h.consignee.setText(datas.get(position).getReceiver());
            h.consignorPhone.setText(datas.get(position).getDeliverMobile());
            h.consignor.setText(datas.get(position).getDeliver());
            h.consigneePhone.setText(datas.get(position).getReceiverMobile());
            h.goodsStart.setText(datas.get(position).getGetInName());
            h.goodsEnd.setText(datas.get(position).getGetOffName());
            h.goodsType.setText(datas.get(position).getStatusName());

            // The shared buffer is emptied so a row never shows pictures from the order bound
            // before it.
            if(picList != null && picList.size()>0){
                picList.clear();
            }
            // The row may show another order's pictures, so they are cleared before loading.
            Glide.with(mContext).clear(h.imageView01);
            Glide.with(mContext).clear(h.imageView02);
            Glide.with(mContext).clear(h.imageView03);

            if((datas.get(position).getPicList() != null)
                    && (datas.get(position).getPicList().size() !=0)){
                picList.addAll(datas.get(position).getPicList());
                // Up to three picture slots are filled, and empty entries are skipped. With a
                // two-entry list, slots one and two load, and slot three stays empty after the
                // clear above.
                if (!StrUtil.isEmpty(picList.get(0))) {
                    Glide.with(mContext).load(picList.get(0))
                            .centerCrop()
                            .into(h.imageView01);
                }

                if (picList.size() >= 2 && !StrUtil.isEmpty(picList.get(1))) {
                    Glide.with(mContext).load(picList.get(1))
                            .centerCrop()
                            .into(h.imageView02);
                }

                if (picList.size() >= 3 && !StrUtil.isEmpty(picList.get(2))) {
                    Glide.with(mContext).load(picList.get(2))
                            .centerCrop()
                            .into(h.imageView03);
                }
            }

            // intValue drops the fraction, so a pay amount of 0.5 counts as unset and the
            // confirm-price view is shown. A non-zero amount swaps in the delivery view.
            if (datas.get(position).getPayMoney() != null
                    && datas.get(position).getPayMoney().intValue() != 0){
                h.goodsPrice.setText("￥"+ datas.get(position).getPayMoney());
                h.confirmPriceView.setVisibility(View.GONE);
                h.DeliveryGoodsView.setVisibility(View.VISIBLE);
            } else {
                h.goodsPrice.setText("");
                h.confirmPriceView.setVisibility(View.VISIBLE);
                h.DeliveryGoodsView.setVisibility(View.GONE);
            }

            // A finished order hides the delivery view whatever its price.
            if (datas.get(position).getStatusName() != null
                    && datas.get(position).getStatusName().equals("已完成")){
                h.DeliveryGoodsView.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind and captures the position at that time;
            // notifyDataSetChanged rebinds the rows and so refreshes these captures.
            h.confirmPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String token = DataCache.getInstance().getToken();
                    String s = h.editPrice.getText().toString();
                    if (StrUtil.isEmpty(s)){
                        OrderActivity.showShort(mContext,"请输入价格，价格不能为空！");
                    }else if (!StrUtil.isNumber(s)){
                        OrderActivity.showShort(mContext,"请输入整数价格！");
                    }else {
                        // Only whole-number text gets here, as "12.5" or non-digits are refused
                        // above. toIntExact throws if the order id exceeds the int range.
                        Integer id = Math.toIntExact(datas.get(position).getOrderId());
                        Integer price = Integer.valueOf(s);
                        OrderGoodsOperateTask task = new OrderGoodsOperateTask(token,id,price);
                        // The method reference serves as the HttpCallback, so the reply takes the
                        // OrderGoodsOperateTask branch, which reloads the list on success.
                        new HttpClient().post(task, TodayOrderFragment.this::onHttpCallback);
                    }
                }
            });

            h.DeliveryGoods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null pay type only prompts the customer. "在线支付" also needs the status
                    // "已支付" before delivery can be confirmed. Any other pay type sends the
                    // confirmation at once.
                    String payType = datas.get(position).getPayType();
                    if(payType == null){
                        OrderActivity.showShort(mContext,"请先让客户选择支付方式！");
                    }else if(payType != null && payType.equals("在线支付")){
                        if (!datas.get(position).getStatusName().equals("已支付")){
                            String s = datas.get(position).getStatusName();
                            OrderActivity.showShort(mContext,"当前支付状态为："+s + ",不能确认送达！");
                        }else{
                            String token = DataCache.getInstance().getToken();
                            Integer id = Math.toIntExact(datas.get(position).getOrderId());
                            ConfirmFinishTask task = new ConfirmFinishTask(token,id);
                            new HttpClient().post(task, TodayOrderFragment.this::onHttpCallback);
                        }
                    }else {
                        String token = DataCache.getInstance().getToken();
                        Integer id = Math.toIntExact(datas.get(position).getOrderId());
                        ConfirmFinishTask task = new ConfirmFinishTask(token,id);
                        new HttpClient().post(task, TodayOrderFragment.this::onHttpCallback);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * Only positions 0 and 1 change the visibility; both cases hide mapView, and no other position
     * has a case.
     */
    private class PartitionTabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(final TabLayout.Tab tab) {
            switch (tab.getPosition()) {
                case 0:
                    viewGoods.setVisibility(View.GONE);
                    viewReservation.setVisibility(View.VISIBLE);
                    mapView.setVisibility(View.GONE);
                    break;
                case 1:
                    viewGoods.setVisibility(View.VISIBLE);
                    viewReservation.setVisibility(View.GONE);
                    mapView.setVisibility(View.GONE);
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
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed; startActivity needs the fragment to be attached to an activity.
     */
    public void callPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }
}
