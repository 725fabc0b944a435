/*
 * Screen that shows the driver's vehicle details. Name, phone and route name come straight from
 * the cached user when the views are built. Bus number and bus info arrive later from a route
 * request posted with the cached token. The reply lands in onHttpCallback, which stores the route
 * and copies its fields into the views, or shows a short failure toast.
 */
package com.oblaria.shuttlebusdriver.ui.pub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.bean.Route;
import com.oblaria.shuttlebusdriver.common.bean.User;
import com.oblaria.shuttlebusdriver.common.httptask.GetMyRouteTask;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;

public  class VehicleInfoActivity extends BaseActivity implements HttpCallback {
    private TextView BusNumberView;
    private TextView busName;
    private TextView name;
    private TextView phone;
    private TextView routeName;
    private User user;
    private Route route;
    private String busNum;
    private String busInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_activity_vehicle_info);
        setTitleTV("车辆信息");
         // initView reads user to fill name, phone and route name, so user must be fetched before
         // initView runs.
         user= DataCache.getInstance().getUserInfo();
        String token= DataCache.getInstance().getToken();
         GetMyRouteTask task = new GetMyRouteTask(token);
        // The activity itself is the callback, so the reply comes back through onHttpCallback.
        new HttpClient().post(task, this);
        initView();
    }

    private void initView() {
        BusNumberView=(TextView)findViewById(R.id.BusNumberView);
        name=(TextView)findViewById(R.id.name);
        phone=findViewById(R.id.phone);
        busName =findViewById(R.id.busName);
        routeName=findViewById(R.id.routeName);
        name.setText(user.getUsername());
        phone.setText(user.getMobile());
        routeName.setText(user.getRouteName());
    }

    public static void open(Activity context) {
        Intent intent = new Intent(context, VehicleInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onHttpCallback(HttpTask task, boolean isSuccess, String rawData) {
        if (task instanceof GetMyRouteTask) {
            GetMyRouteTask task1 = (GetMyRouteTask) task;
            // Both transport success and a zero error code are required; anything else only shows
            // the toast and leaves the bus fields as laid out.
            if (isSuccess && task1.getErrCode() == 0) {
                route = task1.getRoute();
                upTextView();
            } else {
               showShort(this,"获取车辆信息失败！");
            }
        }

    }

    private void upTextView() {
        // A successful reply that carries no route leaves the bus fields unchanged.
        if(route==null){
           return;
       }
        BusNumberView.setText(route.getBusNumber());
        busName.setText(route.getBusInfo());

    }
}
