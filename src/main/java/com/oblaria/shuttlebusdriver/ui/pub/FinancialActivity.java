/*
 * Shows a driver's income and withdrawal history on two tabs. Each list is fetched from the server
 * with the cached token and shown in its own RecyclerView. onCreate requests the current year's
 * income and the current month's withdrawals. After that, the date picker re-requests whichever
 * tab is selected, and every response comes back through onHttpCallback, which sorts it by task
 * type into the income or withdrawal list. The isYear flag decides whether income rows are months
 * of a year or days of a month: tapping a row in year mode calls openMonthIncome, which switches
 * to month mode, while tapping in month mode opens FinancialDetailsActivity for that day.
 */
package com.oblaria.shuttlebusdriver.ui.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblaria.shuttlebusdriver.MainActivity;
import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.bean.InCome;
import com.oblaria.shuttlebusdriver.common.bean.Withdraw;
import com.oblaria.shuttlebusdriver.common.httptask.GetMonthIncomeTask;
import com.oblaria.shuttlebusdriver.common.httptask.GetYearIncomeTask;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;
import com.oblaria.shuttlebusdriver.common.httptask.WithdrawRecordsTask;
import com.google.android.material.tabs.TabLayout;
import com.loper7.date_time_picker.dialog.CardDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class FinancialActivity extends BaseActivity implements HttpCallback {
    private TabLayout tabs;
    private ImageView selectDate;
    private TextView dateView;
    private TextView incomeTitle;
    /**
     * Total returned with the latest income response; updataInit reads it for the income title.
     */
    private String total;
    private View view01;
    private View view02;

    /**日历表**/
    private long totalMilliSeconds = System.currentTimeMillis();
    private long selectMillisecond;

    /**
     * These three formatters build both the request parameters and the labels; the year is four
     * digits and the month is two digits, so month 3 becomes "03".
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
    private SimpleDateFormat year = new SimpleDateFormat("yyyy");
    private SimpleDateFormat month = new SimpleDateFormat("MM");

    //表格
    private RecyclerView recyclerView;
    private FinancialAdapter financialAdapter;

    /**
     * Holds the latest income response; the adapter copies it into its own list, so changing this
     * list alone does not change what is displayed.
     */
    private LinkedList<InCome> inComes = new LinkedList<>();

    /**
     * True means income rows are per month of a year; only openMonthIncome changes it, setting it
     * false, and nothing in this class sets it back to true.
     */
    private Boolean isYear = true;

    //提现记录
    private RecyclerView RecyclerView02;
    private WithdrawAdapter withdrawAdapter;

    /**
     * Withdrawal counterpart of inComes, replaced by each successful WithdrawRecordsTask response.
     */
    private LinkedList<Withdraw> withdraws =new LinkedList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_activity_financial);
        setTitleTV("财务管理");
        selectDate = findViewById(R.id.selectDate);
        dateView = findViewById(R.id.dateView);
        incomeTitle = findViewById(R.id.incomeTitle);
        view01= findViewById(R.id.view01);
        view02= findViewById(R.id.view02);



        // The same divider instance is added to both lists.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);

        financialAdapter = new FinancialAdapter(this);
        recyclerView = findViewById(R.id.RecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(financialAdapter);

        //RecyclerView 02
        withdrawAdapter = new WithdrawAdapter(this);
        RecyclerView02 = findViewById(R.id.RecyclerView02);
        /**
         * RecyclerView 设置排布管理器
         */
        RecyclerView02.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView02.addItemDecoration(dividerItemDecoration);
        RecyclerView02.setAdapter(withdrawAdapter);

        //初始化时间
        Date date = new Date();
        // Year and month of the current time become the parameters of the first two requests.
        String Year=year.format(date);
        String Month=month.format(date);
        //当前年收入
        String token = DataCache.getInstance().getToken();
        // Income starts in year mode because isYear starts true.
        GetYearIncomeTask yearIncomeTask = new GetYearIncomeTask(token,Year);
        new HttpClient().get(yearIncomeTask,this);

        //初始化提现记录
        String yearMonth=Year+"-"+Month;
        // Withdrawal records are requested per month, as the year and two-digit month joined by a
        // hyphen, for example the year followed by "-03".
        WithdrawRecordsTask withdrawRecordsTask=new WithdrawRecordsTask(token,yearMonth);
        new HttpClient().get(withdrawRecordsTask,this);

        // Must run before the picker can open, because showCardDatePickerDialog reads tabs and the
        // field is null until this call.
        initTabs();
        /**
         * 选择初始时间
         */
        selectDate.setOnClickListener(this::showCardDatePickerDialog);
    }

    private void OpenWithdrawal(View view){
        ChangeWithdrawalActivity.open(this);
    }

    /**
     * Builds the date picker with the column set that matches the current view. On confirm it
     * updates the date label and issues exactly one request: year or month income on tab 0,
     * depending on isYear, or withdrawal records on tab 1.
     */
    private void showCardDatePickerDialog(View v) {
        CardDatePickerDialog.Builder builder = new CardDatePickerDialog.Builder(FinancialActivity.this);
        builder.setTitle("选择日期");
        builder.showBackNow(false);

        // Year-only picking applies only to income in year mode; month income and withdrawals both
        // need a year and a month.
        if (isYear&&tabs.getSelectedTabPosition()!=1) {
            builder.setDisplayType(new int[]{0});
        }else if (tabs.getSelectedTabPosition()==1){
            builder.setDisplayType(0, 1);
        }else {
            builder.setDisplayType(0, 1);
        }

        builder.showFocusDateInfo(false);
        // The picker opens at totalMilliSeconds, which is set once when the activity is created.
        builder.setDefaultTime(totalMilliSeconds);
        builder.setOnChoose("确定", millisecond -> {

            selectMillisecond = millisecond;
            Date date = new Date();
            date.setTime(millisecond);
            String Year=year.format(date);
            if (isYear&&tabs.getSelectedTabPosition()!=1) {
                dateView.setText(Year+"年");
            }else if (tabs.getSelectedTabPosition()==1){
                dateView.setText(simpleDateFormat.format(date));
            }else {
                dateView.setText(simpleDateFormat.format(date));
            }

            String Month=month.format(date);
            String token = DataCache.getInstance().getToken();
            // Position 0 is the income tab; the withdrawal tab at position 1 falls to the else
            // branch.
            if (tabs.getSelectedTabPosition()==0) {
                if (isYear) {
                    GetYearIncomeTask yearIncomeTask = new GetYearIncomeTask(token, Year);
                    new HttpClient().get(yearIncomeTask, this);
                }else {
                    GetMonthIncomeTask monthIncomeTask = new GetMonthIncomeTask(token, Year, Month);
                    new HttpClient().get(monthIncomeTask, this);
                }
            }else {
                String yearMonth=Year+"-"+Month;
                WithdrawRecordsTask withdrawRecordsTask=new WithdrawRecordsTask(token,yearMonth);
                new HttpClient().get(withdrawRecordsTask,this);
            }
            // The chooser callback has to return a value; nothing is needed from it, so null is
            // returned.
            return null;
        });
        CardDatePickerDialog dig = new CardDatePickerDialog(FinancialActivity.this, builder);
        dig.show();
    }

    /**
     * Adds two custom-view tabs, income at position 0 and withdrawal records at position 1; these
     * are the positions that the picker and the selection listener test.
     */
    private void initTabs() {
        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setSelectedTabIndicatorHeight(0);

        TabLayout.Tab tab01 = tabs.newTab().setCustomView(R.layout.pub_item_tabitem_button);
        ((TextView)tab01.getCustomView().findViewById(R.id.label)).setText("收入");
        tabs.addTab(tab01);
        TabLayout.Tab tab02 = tabs.newTab().setCustomView(R.layout.pub_item_tabitem_button);
        ((TextView)tab02.getCustomView().findViewById(R.id.label)).setText("提现记录");
        tabs.addTab(tab02);


        tabs.addOnTabSelectedListener(new PartitionTabSelectedListener());
    }

    /**
     * Switches which list container is visible; the income title is shown only together with the
     * income list.
     */
    private class PartitionTabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            switch (tab.getPosition()) {
                case 0://收入
                    view01.setVisibility(View.VISIBLE);
                    view02.setVisibility(View.GONE);
                    incomeTitle.setVisibility(View.VISIBLE);
                    break;
                case 1://提现记录
                    view01.setVisibility(View.GONE);
                    view02.setVisibility(View.VISIBLE);
                    incomeTitle.setVisibility(View.GONE);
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

    public static  void  open(Activity context){
        Intent intent=new Intent(context,FinancialActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onHttpCallback(HttpTask httpTask, boolean result, String json) {
        if (httpTask instanceof GetMonthIncomeTask){
            GetMonthIncomeTask getMonthIncomeTask= (GetMonthIncomeTask) httpTask;
            if (result&&getMonthIncomeTask.getErrCode()==0){
                inComes.clear();
                inComes.addAll(getMonthIncomeTask.getInComes());
                financialAdapter.update(inComes);
                // total must be set before updataInit, which reads it.
                total=getMonthIncomeTask.getTotal();
                updataInit();
            }else {
                MainActivity.showShort(FinancialActivity.this,getMonthIncomeTask.getErrMsg());
            }
        }else if (httpTask instanceof GetYearIncomeTask){
            GetYearIncomeTask getYearIncomeTask= (GetYearIncomeTask) httpTask;
            if (result&&getYearIncomeTask.getErrCode()==0){
                inComes.clear();
                inComes.addAll(getYearIncomeTask.getInComes());
                financialAdapter.update(inComes);
                total=getYearIncomeTask.getTotal();
                updataInit();
            }else {
                MainActivity.showShort(FinancialActivity.this,getYearIncomeTask.getErrMsg());
            }
        }else if (httpTask instanceof WithdrawRecordsTask){
            WithdrawRecordsTask getWithdrawRecordsTask= (WithdrawRecordsTask) httpTask;
            if (result&&getWithdrawRecordsTask.getErrCode()==0){
                withdraws.clear();
                withdraws.addAll(getWithdrawRecordsTask.getWithdraws());
                withdrawAdapter.update(withdraws);
            }else {
                MainActivity.showShort(FinancialActivity.this,getWithdrawRecordsTask.getErrMsg());
            }
        }
    }

    /**
     * With no income rows, the title says there is no income for the current year or month, chosen
     * by isYear; otherwise it shows the total after the income label.
     */
    private void updataInit(){
        if (inComes.size()<1){
            if (isYear) {
                incomeTitle.setText("当前年份无收入！");
            }else {
                incomeTitle.setText("当前月份无收入！");
            }
            return;
        }
        incomeTitle.setText("收入 "+total);
    }

    /**
     * Both adapters create this holder; FinancialAdapter reads its fields, while WithdrawAdapter
     * looks its row views up again on each bind.
     */
    private  static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView date;
        private TextView ticket;
        private TextView goods;
        private TextView income;
        private View financialDeile;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            financialDeile = itemView.findViewById(R.id.financialDeile);
            date = itemView.findViewById(R.id.date);
            goods = itemView.findViewById(R.id.goods);
            ticket = itemView.findViewById(R.id.ticket);
            income = itemView.findViewById(R.id.income);
        }
    }

    /**
     * Keeps its own copy of the income rows; update replaces that copy and redraws every row.
     */
    private class FinancialAdapter extends RecyclerView.Adapter{
        private Context mContext;
        private LinkedList<InCome> inComes = new LinkedList<>();

        FinancialAdapter(Context context){
            this.mContext=context;
        }

        private void update(List<InCome> ds) {
            this.inComes.clear();
            this.inComes.addAll(ds);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.pub_item_financial, parent, false);
            return new MyViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MyViewHolder myViewHolder= (MyViewHolder) holder;
            // The listener uses the position captured at this bind; in year mode it drills into
            // that month, and in month mode it opens that day's details.
            myViewHolder.financialDeile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isYear) {
                        openMonthIncome(inComes.get(position).getDay());
                    }else{
                    FinancialDetailsActivity.open((Activity)mContext, inComes.get(position).getDay());}
                }
            });


            myViewHolder.date.setText(inComes.get(position).getDay());
            myViewHolder.ticket.setText(inComes.get(position).getPassengerIncome());
            myViewHolder.goods.setText(inComes.get(position).getGoodsIncome());
            myViewHolder.income.setText("+"+inComes.get(position).getDayTotal().toPlainString());
        }

        @Override
        public int getItemCount() {
            return inComes.size();
        }
    }

    /**
     * Expects a string whose first four characters are the year and whose month starts at index 5,
     * as in yyyy-MM; a shorter string makes substring throw. It switches to month mode before
     * sending the request, so the empty-list message and later row taps use month behaviour.
     */
    private void openMonthIncome(String date){
        String token = DataCache.getInstance().getToken();
        String year=date.substring(0,4);
        String month=date.substring(5);
        isYear=false;
        dateView.setText(year+"年"+month+"月");
        GetMonthIncomeTask monthIncomeTask=new GetMonthIncomeTask(token,year,month);
        new HttpClient().get(monthIncomeTask,this);
    }

    /**
     * Renders withdrawal rows with the formatted creation time, the last four characters of the
     * card and the amount shown with a minus sign.
     */
    private class WithdrawAdapter extends RecyclerView.Adapter{
        private Context mContext;
        private LinkedList<Withdraw> withdrawLinkedList = new LinkedList<>();
        /**
         * Formats month, day and 24-hour time, without the year.
         */
        private SimpleDateFormat withdrawsDate = new SimpleDateFormat("MM月dd日 HH:mm");

        WithdrawAdapter(Context context){
            this.mContext=context;
        }

        private void update(List<Withdraw> ds) {
            this.withdrawLinkedList.clear();
            this.withdrawLinkedList.addAll(ds);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.pub_item_withdraw, parent, false);
            return new MyViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView date=holder.itemView.findViewById(R.id.date);
            TextView BankCard=holder.itemView.findViewById(R.id.BankCard);
            TextView income=holder.itemView.findViewById(R.id.income);
            View Deile=holder.itemView.findViewById(R.id.Deile);

            String wdate=withdrawsDate.format(withdrawLinkedList.get(position).getCreateTime());
            date.setText(wdate);
            // Keeps the card number's last 4 characters.
            String cardNo=withdrawLinkedList.get(position).getBankcard();
            // A card string shorter than four characters makes substring throw.
            cardNo=cardNo.substring(cardNo.length()-4);
            BankCard.setText("("+cardNo+")");
            income.setText("-"+withdrawLinkedList.get(position).getWithdarwMoney().toPlainString());
            // Opens the detail screen for the row's withdrawal id, narrowed to int.
            Deile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看详情
                    WithdrawDetailActivity.open((Activity)v.getContext(),withdrawLinkedList.get(position).getId().intValue());
                }
            });
        }

        @Override
        public int getItemCount() {
            return withdrawLinkedList.size();
        }
    }
}
