/*
 * Shows the driver's current route, with its start and end cities, a collapsible station list and
 * a polyline through the stations, and lets the driver add a station at the current position or
 * delete one. The route comes from a GetMyRouteTask, and onHttpCallback handles every reply; a
 * successful add or delete clears the local lists and fetches the route again. A handler loop asks
 * the application for the current location every packInterval seconds. The location listeners
 * store the latest converted fix in realTimeLocation, which the add-station dialog reads. The
 * trace service is started from upTextView while gathering is off, and the trace callbacks switch
 * isService on and off.
 */
package com.oblaria.shuttlebusdriver.ui.pub;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.oblaria.shuttlebusdriver.common.bean.Route;
import com.oblaria.shuttlebusdriver.common.bean.Station;
import com.oblaria.shuttlebusdriver.common.httptask.AddStationTask;
import com.oblaria.shuttlebusdriver.common.httptask.DelStationTask;
import com.oblaria.shuttlebusdriver.common.httptask.GetMyRouteTask;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;
import com.oblaria.shuttlebusdriver.utils.CommonUtil;
import com.oblaria.shuttlebusdriver.utils.CurrentLocation;
import com.oblaria.shuttlebusdriver.utils.DemoApplication;
import com.oblaria.shuttlebusdriver.utils.MapUtil;
import com.oblaria.shuttlebusdriver.utils.TrackReceiver;
import com.loper7.date_time_picker.DateTimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Receives HTTP replies itself, so each task posted here with "this" comes back through
 * onHttpCallback on this instance.
 */
public class TravelRouteActivity extends BaseActivity implements HttpCallback {
    private Button reBtn, locationBtn;
    private long selectMillisecond;
    private long totalMilliSeconds = System.currentTimeMillis();
    /**
     * Formats picker times as 24-hour hours and minutes, so a picker set to 2:05 in the afternoon
     * gives "14:05" for time1.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private TextView start, end, openAll;
    /**
     * Latest converted map position from either location listener; the add-station dialog sends
     * this position.
     */
    private LatLng realTimeLocation = null;
    private List<String> list = new ArrayList<>();
    private RecyclerView recyclerView;
    private Route route;
    private MapUtil mapUtil = null;
    private MapView map;
    /**
     * Tracks whether the station list is expanded, so that openList knows which way to toggle.
     */
    private Boolean isOpenAll = false;
    private String citySequence;
    private LevAdapter levAdapter;
    private List<Station> stationList = new ArrayList<>();
    private List<LatLng> realTrackList = new ArrayList<>();
    private DemoApplication trackApp = null;
    /**
     * Created during construction on the main thread, so it posts to the main looper, where the
     * location loop also runs.
     */
    private RealTimeHandler realTimeHandler = new RealTimeHandler();
    private RealTimeLocRunnable realTimeLocRunnable = null;
    /**
     * The location runnable reads this flag on each run, so clearing it stops the loop at its next
     * tick even if a run is still queued.
     */
    private boolean isRealTimeRunning = true;
    private int notifyId = 0;
    private OnTrackListener trackListener = null;
    private OnEntityListener entityListener = null;
    // Baidu trace service id
    long serviceId = 0L;
    String entityName = null;
    boolean isNeedObjectStorage = true;
    /**
     * Passed with packInterval to the trace client's setInterval; packInterval is also the poll
     * period of the location loop in seconds, so 10 gives a 10000 ms delay.
     */
    int gatherInterval = 5;
    int packInterval = 10;
    private OnTraceListener mTraceListener = null;
    private PowerManager powerManager = null;
    private Trace mTrace = null;
    private PowerManager.WakeLock wakeLock = null;
    private TrackReceiver trackReceiver = null;
    /**
     * Station time as "HH:mm", set from the picker when the dialog opens and on each picker
     * change.
     */
    private String time1=null;
    /**
     * Station type sent with a new station: 1 for radio button b1, 2 for b2, and 1 for any other
     * checked id.
     */
    private Integer pointType=1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_activity_travel_route);
        setTitleTV("行程路线");
        initView();
        map = findViewById(R.id.map);
        // Assumes the application object is a DemoApplication; its mClient and getCurrentLocation
        // drive all trace and location calls here.
        trackApp =(DemoApplication)getApplicationContext();
        mapUtil = MapUtil.getInstance();
        mapUtil.init(map);
        openAll.setOnClickListener(this::openList);
        reBtn.setOnClickListener(this::onRe);
        locationBtn.setOnClickListener(this::onPoint);
        levAdapter = new LevAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(levAdapter);

        // The route request goes out at once; the list and map fill in only when onHttpCallback
        // receives the reply.
        String token = DataCache.getInstance().getToken();
        GetMyRouteTask getMyRouteTask = new GetMyRouteTask(token);
        new HttpClient().post(getMyRouteTask, this);
        trackApp.mClient.setInterval(gatherInterval,packInterval);
        // 定位到当前位置
        startRealTimeLoc(packInterval);

        // The loop started just above only posts its first run, which runs after onCreate returns,
        // so initListener has set the listeners before the first poll passes them on.
        powerManager = (PowerManager) trackApp.getSystemService(Context.POWER_SERVICE);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeAndLockReceiver, homeFilter);

        // Must come before getCurrentLocation, which would otherwise receive null listeners.
        initListener();
        trackApp.getCurrentLocation(entityListener, trackListener,entityName);

    }

    /**
     * Builds the add-station dialog. The name comes from the text field, the time from the picker
     * and the type from the radio group, while the position is whatever realTimeLocation holds
     * when the driver confirms.
     */
    private void onPoint(View view) {
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.pub_item_spinner, list);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("设置站点");
        // Inflates with MainActivity's inflater and a null parent, so MainActivity.getInstance()
        // must be non-null when this button is pressed.
        LayoutInflater inflater = MainActivity.getInstance().getLayoutInflater();
        @SuppressLint("InflateParams") View view1 = inflater.inflate(R.layout.pub_item_onpoint, null);
        EditText editText = view1.findViewById(R.id.edit);
        DateTimePicker timePicker = view1.findViewById(R.id.timepicker1);
        RadioGroup radioGroup = (RadioGroup) view1.findViewById(R.id.RG);
        RadioButton b1=view1.findViewById(R.id.b1);
        RadioButton b2=view1.findViewById(R.id.b2);
        // Keeps pointType in step with the radio group while the dialog is open; the field is
        // shared, so the latest dialog's choice is what gets sent.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==b1.getId()){
                    pointType=1;
                }else if(checkedId==b2.getId()){
                    pointType=2;
                }
                else pointType=1;
            }
        });
        timePicker.showLabel(true);
        timePicker.setDisplayType(new int[]{3, 4});
        // The dialog starts at the time the picker shows and at b1, whatever the last dialog sent.
        time1 = timeFormat.format(new Date(timePicker.getMillisecond()));
        pointType = 1;
        timePicker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
            @Override
            public void onDateTimeChanged(DateTimePicker picker, long timestamp) {
                Date date = new Date();
                date.setTime(timestamp);
                time1= timeFormat.format(date);
            }
        });
        // The confirm handler reads time1 and pointType when it is pressed, not when it is built,
        // so any changes made while the dialog is open are picked up.
        builder.setView(view1);
        builder.setNegativeButton("取消", null);

        // Uses the last converted fix from the listeners. It is null before the first fix and
        // after a failed conversion, and then, as without a route, nothing is sent.
        // time1 and pointType follow the picker and the radio group.
        // Math.toIntExact throws ArithmeticException if the route id is outside int
        // range.
        builder.setPositiveButton("确定", (dlg, which) -> {
            if (realTimeLocation == null || route == null) {
                showShort(this, "新增站点失败！");
                return;
            }
            String latitude = String.valueOf(realTimeLocation.latitude);
            String longitude = String.valueOf(realTimeLocation.longitude);
            String name = editText.getText().toString();
            String token = DataCache.getInstance().getToken();
            Integer rouId = Math.toIntExact(route.getRouteId());
            AddStationTask addStationTask = new AddStationTask(token, rouId, name, time1, longitude, latitude,pointType);
            new HttpClient().post(addStationTask, this);
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // The buttons exist only once the dialog has been shown, so they are coloured after
        // show().
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnPositive.setTextColor(Color.BLUE);
        btnNegative.setTextColor(Color.BLUE);
    }


    /**
     * Only the newest runnable is kept in the field, so a pending run of the previous one is
     * dropped here, and only one loop runs.
     */
    public void startRealTimeLoc(int interval) {
        // The flag is set before posting, so a loop stopped earlier by stopRealTimeLoc runs again.
        isRealTimeRunning = true;
        if (null != realTimeLocRunnable) {
            realTimeHandler.removeCallbacks(realTimeLocRunnable);
        }
        realTimeLocRunnable = new TravelRouteActivity.RealTimeLocRunnable(interval);
        realTimeHandler.post(realTimeLocRunnable);
    }

    /**
     * Stops both the local polling loop and the client's own real-time location; onDestroy calls
     * this.
     */
    public void stopRealTimeLoc() {
        isRealTimeRunning = false;
        if (null != realTimeHandler && null != realTimeLocRunnable) {
            realTimeHandler.removeCallbacks(realTimeLocRunnable);
        }
        trackApp.mClient.stopRealTimeLoc();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On API 23 and up addPermission always adds entries, so the list is never empty there and
        // the request is made on every onStart.
        List<String> permissions = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isNeedRequestPermissions(permissions)) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 0);
            }
        }
        //获取用户的busNo
        if (DataCache.getInstance().getUserInfo().getBusNo() != null) {
            entityName =DataCache.getInstance().getUserInfo().getBusNo();
            mTrace = new Trace(serviceId, entityName, isNeedObjectStorage);
        }
        // Runs on each start, and startRealTimeLoc drops the loop posted in onCreate, so only one
        // poll loop stays active.
        startRealTimeLoc(packInterval);
    }

    /**
     * 判断是否需要检测并申请权限
     */
    private boolean isNeedRequestPermissions(List<String> permissions) {
        // 定位精准位置
        addPermission(permissions, Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine location and external storage are always listed, and FOREGROUND_SERVICE is added
        // only from API 28.
        addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            addPermission(permissions, Manifest.permission.FOREGROUND_SERVICE);
        }
        // Returns true whenever at least one permission was added, without checking whether any is
        // already granted.
        return permissions.size() > 0;
    }

    /**
     * Adds only on API 23 and up; below that the list stays empty and nothing is requested.
     */
    private void addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionsList.add(permission);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate is released first. The map and track list are then
        // cleared, the poll loop stops, and finally the trace stops with the same listener that
        // started it.
        unregisterReceiver(mHomeAndLockReceiver);
        mapUtil.clear();
        realTrackList.clear();
        stopRealTimeLoc();
        trackApp.mClient.stopTrace(mTrace, mTraceListener);
    }

    /**
     * Clears both lists before fetching, because upTextView appends every station to realTrackList
     * and would otherwise draw the old points again.
     */
    private void onRe(View view) {
        String token = DataCache.getInstance().getToken();
        GetMyRouteTask getMyRouteTask = new GetMyRouteTask(token);
        if (stationList != null) {
            stationList.clear();
        }
        if (realTrackList != null) {
            realTrackList.clear();
        }
        new HttpClient().post(getMyRouteTask, this);

        // Asks for a fresh location at once instead of waiting for the next loop tick.
        trackApp.getCurrentLocation(entityListener,trackListener,entityName);
        // This message appears as soon as the request is posted, before any reply has arrived.
        showShort(TravelRouteActivity.this, "刷新成功！");
    }

    /**
     * Toggles the station list between visible and gone and switches the label to match.
     */
    private void openList(View v) {
        if (!isOpenAll) {
            recyclerView.setVisibility(View.VISIBLE);
            openAll.setText("收起路线");
            isOpenAll = true;
        } else {
            recyclerView.setVisibility(View.GONE);
            openAll.setText("展开路线");
            isOpenAll = false;
        }
    }


    private void initView(){
        reBtn = (Button) findViewById(R.id.btn_trace);
        locationBtn = (Button) findViewById(R.id.btn_gather);
        start = (TextView) findViewById(R.id.start);
        end = (TextView) findViewById(R.id.end);
        openAll = (TextView) findViewById(R.id.openAll);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    /**
     * Starts this screen from the given activity with no extras; everything it shows is fetched
     * after it opens.
     */
    public static void open(Activity activity) {
        Intent intent = new Intent(activity, TravelRouteActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onHttpCallback(HttpTask httpTask, boolean success, String data) {
        // Chooses the branch by the concrete task type; a task of any other type is ignored.
        if (httpTask instanceof GetMyRouteTask) {
            GetMyRouteTask getMyRouteTask = (GetMyRouteTask) httpTask;
            if (success && getMyRouteTask.getErrCode() == 0) {
                // On success route and stationList are replaced by the reply; on failure both keep
                // their earlier values.
                route = null;
                route = getMyRouteTask.getRoute();
                stationList = route.getStationList();
                // The adapter copies the stations into its own list, so clearing stationList later
                // does not empty what is on screen until the next update.
                levAdapter.update(stationList);
                upTextView();
            } else {
                showShort(this, "当前账号无线路！");
            }
        }else if (httpTask instanceof AddStationTask) {
            AddStationTask addStationTask = (AddStationTask) httpTask;
            if (success && addStationTask.getErrCode() == 0) {
                showShort(this, "新增站点成功！");
                // As in onRe, realTrackList is emptied before the route is fetched again, so the
                // reply redraws only the current stations.
                if (stationList != null) {
                    stationList.clear();
                }
                realTrackList.clear();
                String token = DataCache.getInstance().getToken();
                GetMyRouteTask getMyRouteTask = new GetMyRouteTask(token);
                new HttpClient().post(getMyRouteTask, this);
            } else {
                showShort(this, "新增站点失败！");
            }
        } else if (httpTask instanceof DelStationTask) {
            // A failed delete shows the server's error message; the other two failure branches
            // show fixed text.
            DelStationTask delStationTask = (DelStationTask) httpTask;
            if (success && delStationTask.getErrCode() == 0) {
                showShort(this, "删除站点成功！");
                if (stationList != null) {
                    stationList.clear();
                }
                if (realTrackList != null) {
                    realTrackList.clear();
                }
                //刷新线路
                String token = DataCache.getInstance().getToken();
                GetMyRouteTask getMyRouteTask = new GetMyRouteTask(token);
                new HttpClient().post(getMyRouteTask, this);
            } else showShort(TravelRouteActivity.this,delStationTask.getErrMsg());
        }
    }


    private void upDelStation(){

    }

    /**
     * Starts a trace for the route's bus number only while isService is false, meaning gathering
     * has not been reported as started. It then fills the city labels, centres the map on the
     * first station and adds every station to realTrackList for the polyline.
     */
    private void upTextView() {
        if(isService==false){
            entityName=route.getBusNumber();
            mTrace = new Trace(serviceId, entityName, isNeedObjectStorage);
            trackApp.mClient.startTrace(mTrace, mTraceListener);
        }

        start.setText(route.getStartCity());
        end.setText(route.getEndCity());
        // Without stations the labels are still set, but the map is neither centred nor drawn.
        if (stationList == null) return;

        // Needs at least one station, and latitude and longitude must be numeric strings, since
        // Double.parseDouble throws NumberFormatException on any other text.
        double latitudeCen = Double.parseDouble(stationList.get(0).getLatitude());
        double longitudeCen = Double.parseDouble(stationList.get(0).getLongitude());
        LatLng cen = new LatLng(latitudeCen, longitudeCen);
        mapUtil.SetCenter(cen);

        for (Station mm : stationList) {
                double latitude = Double.parseDouble(mm.getLatitude());
                double longitude = Double.parseDouble(mm.getLongitude());
                LatLng ll = new LatLng(latitude, longitude);
                realTrackList.add(ll);
                // A line needs two points, so drawing starts with the second station and repeats
                // after each later one; with three stations it runs twice, the last time with all
                // three.
                if (realTrackList != null && realTrackList.size() > 1){
                    mapUtil.drawTravel(realTrackList);
                }
        }
    }

    /**
     * Adds nothing to Handler; it is used only to post and remove the location runnable.
     */
    static class RealTimeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * 实时定位任务
     */
    class RealTimeLocRunnable implements Runnable {
        private int interval = 0;

        public RealTimeLocRunnable(int interval) {
            this.interval = interval;
        }

        @Override
        public void run() {
            // Reposts itself after the call, so each run schedules the next one interval seconds
            // later until the flag is cleared or the callback is removed.
            if (isRealTimeRunning) {
                trackApp.getCurrentLocation(entityListener,trackListener,entityName);
                realTimeHandler.postDelayed(this, interval * 1000);

            }
        }
    }

    /**
     * Registered in onCreate for ACTION_CLOSE_SYSTEM_DIALOGS. It reads the "reason" extra to tell
     * the home key from the recent-apps key, and both branches are left empty.
     */
    private BroadcastReceiver mHomeAndLockReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String MESSAGE = " 根据相关法律法规规定，切换到后台后，若无必要可不必收集用户信息。";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    // home key处理点
                } else if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    // 长按Home键 或者 activity切换键 处理点
                }
            }
        }
    };


    /**
     * Builds the three listeners used by getCurrentLocation and the trace calls; each location
     * listener writes the same fields the other does.
     */
    private void initListener() {
        //实时定位监听
        entityListener = new OnEntityListener() {
            @Override
            public void onReceiveLocation(TraceLocation location) {
                System.out.println(">>>>>>>>>>>>>>>>"+"定位结果：" + location.getLatitude());
                // Results with a non-zero status, or at the zero point, are dropped.
                // realTimeLocation is assigned before the null check, so a failed conversion
                // resets it to null.
                if (location.getStatus()!=0 || CommonUtil.isZeroPoint(location.getLatitude(),location.getLongitude())) {
                    return;
                }
                // The converted position goes to realTimeLocation, the static CurrentLocation
                // fields and the map marker, in that order.
                LatLng currentLatLng = mapUtil.convertTraceLocation2Map(location);
                realTimeLocation = currentLatLng;
                if (null == currentLatLng) {
                    return;
                }

                // The trace location's time is converted with toTimeStamp, whereas the other
                // listener stores the point's locTime directly.
                CurrentLocation.locTime = CommonUtil.toTimeStamp(location.getTime());
                CurrentLocation.latitude = currentLatLng.latitude;
                CurrentLocation.longitude = currentLatLng.longitude;

                if (null != mapUtil){
                    mapUtil.updateStatus(currentLatLng, true);
                }
            }
        };

        //实时定位监听
        trackListener = new OnTrackListener() {
            @Override
            public void onLatestPointCallback(LatestPointResponse response) {
                // Any status other than 0 leaves the previous position in place.
                if(response.getStatus()!=0) {
                    return;
                }
                LatestPoint point = response.getLatestPoint();
                // A missing point or one at the zero point is dropped before conversion, so
                // realTimeLocation is left as it was.
                if (null == point || CommonUtil.isZeroPoint(point.getLocation().getLatitude(), point.getLocation().getLongitude())) {
                    return;
                }

                LatLng currentLatLng = mapUtil.convertTrace2Map(point.getLocation());
                // Like the entity listener, assigning before the null check means a failed
                // conversion clears realTimeLocation, and adding a station then fails until the
                // next good fix.
                realTimeLocation = currentLatLng;
                if (null == currentLatLng) {
                    return;
                }

                CurrentLocation.locTime = point.getLocTime();
                CurrentLocation.latitude = currentLatLng.latitude;
                CurrentLocation.longitude = currentLatLng.longitude;

                if (null != mapUtil){
                    mapUtil.updateStatus(currentLatLng, true);
                }
            }
        };

        // Gathering is chained to the trace: a start callback with a qualifying status starts
        // gathering, and a qualifying stop callback stops it; the gather callbacks then set
        // isService.
        mTraceListener = new OnTraceListener() {
            // 绑定服务回调接口
            @Override
            public void onBindServiceCallback(int i, String s) {

            }

            @Override
            public void onStartTraceCallback(int i, String s) {
                // Gathering starts for status 0 and for any status of 10003 or above.
                if (i == 0 || 10003 <= i) {
                    trackApp.mClient.startGather(mTraceListener);
                }
                // This message is shown whatever status was returned, and needs
                // MainActivity.getInstance() to supply a context.
                BaseActivity.showShort(MainActivity.getInstance(), "定位服务启动成功！");
            }

            // 停止服务回调接口
            @Override
            public void onStopTraceCallback(int i, String s) {
                // Gathering is stopped only for status 0 or 11004, but the stop message below is
                // shown in every case.
                if (i == 0 || 11004 == i) {
                    trackApp.mClient.stopGather(mTraceListener);
                }
                    BaseActivity.showShort(MainActivity.getInstance(), "定位服务已停止！");

            }

            @Override
            public void onStartGatherCallback(int i, String s) {
                // Once set, upTextView stops creating and starting a new Trace when the route is
                // fetched again.
                isService=true;
                MainActivity.showShort(MainActivity.getInstance(), "开始采集行驶轨迹！");
            }

            @Override
            public void onStopGatherCallback(int i, String s) {
                // Clearing this lets the next route reply start a trace again.
                isService=false;
                MainActivity.showShort(MainActivity.getInstance(), "停止采集行驶轨迹！");
            }

            // 推送消息回调接口
            @Override
            public void onPushCallback(byte b, PushMessage pushMessage) {

            }

            @Override
            public void onInitBOSCallback(int i, String s) {

            }
        };
    }


    /**
     * Shared by upTextView and the gather callbacks; it starts false, so the first route reply
     * always starts a trace.
     */
    private Boolean isService=false;

    /**
     * Holds its own copy of the stations. Each row shows the station name and time, and a delete
     * button that sends a DelStationTask whose reply comes back to the activity.
     */
    private class LevAdapter extends RecyclerView.Adapter {
        private List<Station> datas = new ArrayList<>();
        private Context mContext;

        LevAdapter(Context context) {
            mContext = context;
        }

        private void update(List<Station> ds) {
            // A null list leaves the current rows unchanged instead of clearing them.
            if (ds == null) return;
            // The contents are copied in, not the list reference kept, so later changes to the
            // caller's list do not reach the rows.
            datas.clear();
            datas.addAll(ds);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.pub_item_travel_route, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder h = (MyViewHolder) holder;
            h.stationName.setText(datas.get(position).getGetInName()+"站");
            // Type 1 shows the time in blue; a null type or any other value shows it in red.
            if (datas.get(position).getType() != null && datas.get(position).getType() == 1){
                h.time.setText(datas.get(position).getGetInTime());
                h.time.setTextColor(Color.BLUE);
            }else {
                h.time.setText(datas.get(position).getGetInTime());
                h.time.setTextColor(Color.RED);
            }
            h.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Categories 1 and 2 mark the route's start and end, and those are refused
                    // locally without a request.
                    if (datas.get(position).getCategory()==1||datas.get(position).getCategory()==2){
                        showShort(TravelRouteActivity.this,"起点和终点不允许删除！");
                    }
                    else {
                        String token = DataCache.getInstance().getToken();
                        // Math.toIntExact throws ArithmeticException if the station id is outside
                        // int range.
                        Integer id = Math.toIntExact(datas.get(position).getStationId());
                        DelStationTask delStationTask = new DelStationTask(token, id);
                        // Sent through Delete rather than post; on success onHttpCallback fetches
                        // the route again, and that reply refreshes this adapter.
                        new HttpClient().Delete(delStationTask, TravelRouteActivity.this);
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
     * Caches the three row views once per holder, so binding does no lookups.
     */
    private static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView stationName;
        private TextView time;
        private Button button;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            stationName = (TextView) itemView.findViewById(R.id.stationName);
            time = (TextView) itemView.findViewById(R.id.time);
            button = (Button) itemView.findViewById(R.id.del);
        }
    }

}
