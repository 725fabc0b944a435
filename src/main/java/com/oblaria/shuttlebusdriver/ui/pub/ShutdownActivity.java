/*
 * Lets a driver list, add and cancel out-of-service days for their own shuttle route, one month at
 * a time. onCreate asks the server for the driver's route. When that reply arrives, the route is
 * stored and the current month's stop list is fetched. Each later add or cancel fetches the list
 * again for the month held in selectTime. Replies for all four request kinds come back through
 * onHttpCallback, which tells them apart by task class. The list is kept in routeStops for the
 * cancel dialog and copied into ShutdownAdapter for display.
 */
package com.oblaria.shuttlebusdriver.ui.pub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.oblaria.shuttlebusdriver.MainActivity;
import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.bean.Route;
import com.oblaria.shuttlebusdriver.common.bean.RouteStop;
import com.oblaria.shuttlebusdriver.common.httptask.AddRouteStopTask;
import com.oblaria.shuttlebusdriver.common.httptask.DelRouteStopTask;
import com.oblaria.shuttlebusdriver.common.httptask.GetMyRouteTask;
import com.oblaria.shuttlebusdriver.common.httptask.GetRouteStopListTask;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;
import com.loper7.date_time_picker.DateTimePicker;
import com.loper7.date_time_picker.dialog.CardDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ShutdownActivity extends BaseActivity implements HttpCallback{
    private ShutdownAdapter shutdownAdapter;
    private RecyclerView recyclerView;
    /**
     * Holds the stops of the month fetched last; only onHttpCallback fills it, and onStopbus reads
     * it by dialog index.
     */
    private LinkedList<RouteStop> routeStops=new LinkedList<>();//班车信息
    private Button btnStop;
    private Button btnSet;
    private TextView time;//文本时间
    private View onSetDate;
    /**
     * Gives "yyyy-MM" month strings for the label and the list query; timeFormat gives the full
     * day sent when adding a stop.
     */
    private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM");
    private SimpleDateFormat timeFormat=new SimpleDateFormat("yyyy-MM-dd");//"yyyy-MM-dd"
    /**
     * Set again each time the add dialog opens, so a day chosen in an earlier dialog is not
     * reused.
     */
    private String time1=null;//上传的时间
    /**
     * Preset when the cancel dialog opens and changed by each row tap.
     */
    private Integer stopId =null;//点击取消停运按钮选中的id
    /**
     * Month string that upDate queries with; it stays null until upTextView or the month picker
     * sets it.
     */
    private String selectTime=null;//选择的时间
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_activity_shutdown);
        setTitleTV("停运设置");
        shutdownAdapter =new ShutdownAdapter(this);
        recyclerView=(RecyclerView)findViewById(R.id.RecyclerViewShutDown);
        StaggeredGridLayoutManager layoutManager=new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);//垂直方向线性布局
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(shutdownAdapter);
        //选择时间
        onSetDate=findViewById(R.id.onSetDate);
        onSetDate.setOnClickListener((v)->showCardDatePickerDialog(v));
        //取消停运
        btnStop =(Button)findViewById(R.id.btn_stop);
        btnStop.setOnClickListener((v)->onStopbus(v));
        //设置停运按钮
        btnSet =(Button)findViewById(R.id.btn_set);
        btnSet.setOnClickListener((v)->onSetStopBus(v));
        time=(TextView)findViewById(R.id.time);
        //向服务器申请数据
        String token= DataCache.getInstance().getToken();
        GetMyRouteTask task=new GetMyRouteTask(token);
        new HttpClient().post(task,this);
    }

    @SuppressLint("MissingInflatedId")
    private void onSetStopBus(View v) { // 设置停运按钮
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("设置停运时间");//设置标题
        Activity activity=MainActivity.getInstance();
        LayoutInflater inflater=activity.getLayoutInflater();
        // Inflated through MainActivity.getInstance()'s inflater with a null parent, so the root
        // view's layout params from the XML are not applied.
        View layout =inflater.inflate(R.layout.pub_item_set_stopbus,null);
        DateTimePicker picker=(DateTimePicker)layout.findViewById(R.id.timepicker1);
        picker.showLabel(true);//显示标签
        picker.setDisplayType(new int[]{0, 1, 2});//年月日（显示的内容，0指的是年份，1指的是月份，2指的是日）
        // Seeds time1 with the picker's starting value, so pressing OK without touching the picker
        // still sends a day.
        time1 =timeFormat.format(new Date(picker.getMillisecond()));
        picker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
            @Override
            public void onDateTimeChanged(DateTimePicker view, long timestamp) {
                Date date=new Date();
                date.setTime(timestamp);
                // time1 starts at the day the picker shows and follows its changes; the positive
                // button sends it.
                time1 =timeFormat.format(date);
            }
        });
        builder.setView(layout);
        builder.setNegativeButton("取消",null);
        builder.setPositiveButton("确定",(dlg,which)->{
            String token= DataCache.getInstance().getToken();
            // route stays null until GetMyRouteTask succeeds, so adding is refused before then.
            if(route==null){
                showShort(this,"请先创建路线！");
                return;
            }
            // Math.toIntExact narrows the route id to int and throws ArithmeticException if the id
            // is outside the int range.
            Integer rouId=Math.toIntExact(route.getRouteId());
            if(rouId==null){
                showShort(this,"请先创建路线！");
                return;
            }
            AddRouteStopTask task=new AddRouteStopTask(token,rouId,time1);
            // The reply goes to the AddRouteStopTask branch of onHttpCallback, which on success
            // reloads the month in selectTime.
            new HttpClient().post(task,this);
        });
        AlertDialog dialog=builder.create();
        dialog.show();//显示一个对话框
        // AlertDialog only returns its buttons once it has been shown, so the colours are set
        // after show().
        Button btnPos=dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNeg=dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnPos.setTextColor(Color.BLUE);
        btnNeg.setTextColor(Color.BLUE);
    }

    private void onStopbus(View v) { // 取消停运按钮
        ArrayList<String> strings=new ArrayList<>();
        // Rows are built in the same order as routeStops, so the dialog index "which" maps straight
        // to routeStops.get(which).
        for (RouteStop s:routeStops){
            strings.add(s.getRouteName()+"  "+s.getStopDate());
        }
        // With no stops loaded, a toast is shown and no dialog opens.
        if(routeStops==null || routeStops.size()==0){
            showShort(this,"当前月份无停运！");
            return;
        }
        // The single-choice list starts with row 0 checked, and its listener only runs when a row
        // is tapped, so stopId is preset to the first row's id to match.
        stopId =Math.toIntExact(routeStops.get(0).getId());
        String[] bus=new String[strings.size()];
        strings.toArray(bus);
        AlertDialog dlg=new AlertDialog.Builder(this).setTitle("请选择需要取消停运的班次")//设置标题
                .setSingleChoiceItems(bus,0, new DialogInterface.OnClickListener() {//设置单选按钮
                    public void onClick(DialogInterface dialog, int which) {//which参数表示被单击的单选按钮的下标
                        stopId =Math.toIntExact(routeStops.get(which).getId());
                    }
                }).setPositiveButton("确认", new DialogInterface.OnClickListener() {//点击确定按钮
                    public void onClick(DialogInterface dialog, int which) {
                        String token= DataCache.getInstance().getToken();
                        if(stopId ==null){
                            showShort(ShutdownActivity.this,"当前月份无停运！");
                            return;
                        }
                        DelRouteStopTask task=new DelRouteStopTask(token, stopId);
                        // Sent through HttpClient.Delete; on success the DelRouteStopTask branch
                        // reloads the same month.
                        new HttpClient().Delete(task,ShutdownActivity.this);
                    }
                }).setNegativeButton("取消",null).create();
        dlg.show();
    }
    /**
     * Opens a year-and-month picker that starts at the current time; choosing a month updates the
     * label and selectTime, then loads that month's stops.
     */
    private void showCardDatePickerDialog(View v){
        CardDatePickerDialog.Builder builder=new CardDatePickerDialog.Builder(this);
        builder.setTitle("选择日期");
        builder.showBackNow(false);//不显示回到当前时间按钮
        builder.setDisplayType(0,1);//显示内容，0指的是年份，1指的是月份
        builder.showFocusDateInfo(false);
        builder.setDefaultTime(new Date().getTime());//获取系统时间
        builder.setOnChoose("确定",(timestamp)->{
            Date date=new Date();
            date.setTime(timestamp);
            // This local time1 hides the field, so picking a month leaves the add dialog's day
            // unchanged.
            String time1=simpleDateFormat.format(date);
            time.setText(time1);//显示
            selectTime=time1;//选择月份
            String token= DataCache.getInstance().getToken();
            // The label and selectTime are updated even when route is null; only the query is
            // skipped.
            if(route!=null){
                Integer s=Math.toIntExact(route.getRouteId());
                GetRouteStopListTask task=new GetRouteStopListTask(token,s,time1);
                new HttpClient().get(task,this);
            }else showShort(this,"请先设置好线路！");
            return null;
        });
        CardDatePickerDialog dig=new CardDatePickerDialog(this,builder);
        dig.show();
    }
    @Override
    public void onHttpCallback(HttpTask task, boolean success, String response) {
        // Handles replies from all four requests; errCode 0 together with success counts as
        // success, and otherwise most branches show the server's error message.
        if(task instanceof GetRouteStopListTask){
            GetRouteStopListTask task1=(GetRouteStopListTask)task;
            if(success && task1.getErrCode()==0){
                // routeStops is replaced as a whole so dialog indexes match the latest server list.
                // The adapter copies it into its own list.
                routeStops.clear();
                routeStops.addAll(task1.getRouteStops());
                shutdownAdapter.update(routeStops);
            }else {
                showShort(this,task1.getErrMsg());
            }
        }else if(task instanceof GetMyRouteTask){
            GetMyRouteTask task1=(GetMyRouteTask)task;
            if(success && task1.getErrCode()==0){
                // If this request fails, nothing is shown and route stays null, so later add and
                // month queries show the "create route first" toasts.
                route=task1.getRoute();
                upTextView();
            }
        }else if(task instanceof AddRouteStopTask){
            AddRouteStopTask task1=(AddRouteStopTask)task;
            if(success&&task1.getErrCode()==0){
                showShort(this,"设置停运成功！");
                upDate();
            }
            else {
                showShort(this,task1.getErrMsg());
            }
        }else if(task instanceof DelRouteStopTask){
            DelRouteStopTask task1=(DelRouteStopTask)task;
            if(success&&task1.getErrCode()==0){
                showShort(this,"取消停运成功！");
                upDate();
            }
            else {
                showShort(this,task1.getErrMsg());
            }
        }
    }
    /**
     * The driver's route, set only from the GetMyRouteTask reply.
     */
    private Route route;

    /**
     * Reloads the month in selectTime after an add or a cancel; it does nothing while route is
     * null.
     */
    private void upDate(){ // 更新数据
        String token= DataCache.getInstance().getToken();
        if(route!=null){
            Integer s=Math.toIntExact(route.getRouteId());
            GetRouteStopListTask task=new GetRouteStopListTask(token,s, selectTime);
            new HttpClient().get(task,this);
        }
    }
    /**
     * Called only right after route is set, so route is not null here. It resets the view to the
     * current month and fetches that month's stops.
     */
    private void upTextView(){
        String token= DataCache.getInstance().getToken();
        Date date=new Date();
        String time1=simpleDateFormat.format(date);
        selectTime =time1;
        time.setText(time1);
        Integer s=Math.toIntExact(route.getRouteId());
        GetRouteStopListTask task=new GetRouteStopListTask(token,s,time1);
        new HttpClient().get(task,this);
    }
    /**
     * Starts this screen from the given Activity.
     */
    public static void open(Activity context){
        Intent intent=new Intent(context,ShutdownActivity.class);
        context.startActivity(intent);
    }
    /**
     * Caches a row's three text views so binding does not look them up again.
     */
    private static class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView busNum;
        private TextView routeName;
        private TextView time;
        MyViewHolder(View itemView){
            super(itemView);
            busNum=(TextView)itemView.findViewById(R.id.busNum);
            routeName=(TextView)itemView.findViewById(R.id.routeName);
            time=(TextView)itemView.findViewById(R.id.time);
        }
    }
    /**
     * Shows one row per stop from its own copy of the list.
     */
    private class ShutdownAdapter extends RecyclerView.Adapter {
        private Context mContext;
        private LinkedList<RouteStop> datas=new LinkedList<>();

        ShutdownAdapter(Context context){
            mContext=context;
        }
        /**
         * Copies the given list, so later changes to routeStops do not show until update is called
         * again; notifyDataSetChanged then rebinds every row.
         */
        private void  update(List<RouteStop> ds){
            datas.clear();
            datas.addAll(ds);
            notifyDataSetChanged();
        }
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView= LayoutInflater.from(mContext).
                    inflate(R.layout.pub_item_shutdown,parent,false);
            MyViewHolder holder=new MyViewHolder(rootView);
            return holder;
        }
        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MyViewHolder h=(MyViewHolder)holder;
            // Every row shows the same bus number from the logged-in user's info; when it is null,
            // the row's text is left as it was.
            String busNo= DataCache.getInstance().getUserInfo().getBusNo();
            if(busNo!=null) h.busNum.setText(busNo);
            h.routeName.setText(datas.get(position).getRouteName());
            h.time.setText(datas.get(position).getStopDate());
        }
        @Override
        public int getItemCount() {
            return datas.size();
        }
    }
}
