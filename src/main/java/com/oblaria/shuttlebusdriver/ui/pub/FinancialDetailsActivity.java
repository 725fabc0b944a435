/*
 * Shows the income entries of one day, which open passes in as the "days" extra. onCreate reads
 * that extra, shows it as the date label and requests GetDaysIncomeTask with the cached token.
 * onHttpCallback then stores the returned entries and total, updates the total label and hands a
 * copy of the entries to the adapter. A failed request leaves the list and total unchanged and
 * shows no message.
 */
package com.oblaria.shuttlebusdriver.ui.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.bean.InComeDay;
import com.oblaria.shuttlebusdriver.common.httptask.GetDaysIncomeTask;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;

import java.util.LinkedList;
import java.util.List;

public class FinancialDetailsActivity extends BaseActivity implements HttpCallback {
    private TextView dateView;
    private TextView income;
    private String total;

    //表格
    private RecyclerView recyclerView;
    private FinancialAdapter financialAdapter;

    private LinkedList<InComeDay> inComes =new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_activity_financial_details);
        setTitle("收入明细");
        Intent intent=getIntent();
        // Stays null when there is no intent or the extra is missing, and is then passed on as
        // null to both the label and the request.
        String days=null;
        if (intent!=null){
            days=intent.getStringExtra("days");
        }

        // Must run before dateView and income are used below.
        initTextView();

        DividerItemDecoration dividerItemDecoration =new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        financialAdapter=new FinancialAdapter(this);
        recyclerView=findViewById(R.id.RecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(financialAdapter);

        dateView.setText(days);
        String token = DataCache.getInstance().getToken();
        GetDaysIncomeTask daysIncomeTask=new GetDaysIncomeTask(token,days);
        new HttpClient().get(daysIncomeTask,this);
    }

    /**
     * Also finds the RecyclerView, which onCreate looks up again before configuring it.
     */
    private void initTextView(){
        dateView=findViewById(R.id.dateView);
        income=findViewById(R.id.income);
        recyclerView=findViewById(R.id.RecyclerView);
    }

    /**
     * The days string is passed through unchanged; FinancialActivity sends the tapped row's day
     * text.
     */
    public static void open(Activity context,String days){
        Intent intent=new Intent(context,FinancialDetailsActivity.class);
        intent.putExtra("days",days);
        context.startActivity(intent);
    }

    @Override
    public void onHttpCallback(HttpTask httpTask, boolean result, String json) {
        // Responses of any other task type are ignored.
        if (httpTask instanceof GetDaysIncomeTask){
            GetDaysIncomeTask getDaysIncomeTask= (GetDaysIncomeTask) httpTask;
            if (result&&getDaysIncomeTask.getErrCode()==0){
                inComes.clear();
                inComes.addAll(getDaysIncomeTask.getInComes());
                // total is set before updataTotal reads it.
                total=getDaysIncomeTask.getTotal();
                updataTotal();
                financialAdapter.update(inComes);
            }
        }
    }

    private void updataTotal(){
        income.setText("收入 "+ total);
    }

    private  static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView date;
        private TextView title;
        private TextView income;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            title = itemView.findViewById(R.id.title);
            income = itemView.findViewById(R.id.income);
        }
    }

    /**
     * Keeps its own copy of the day's entries; update replaces that copy and redraws all rows.
     */
    private class FinancialAdapter extends RecyclerView.Adapter{
        private Context mContext;
        private LinkedList<InComeDay> inComes = new LinkedList<>();

        FinancialAdapter(Context context){
            this.mContext=context;
        }

        private void update(List<InComeDay> ds) {
            this.inComes.clear();
            this.inComes.addAll(ds);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.pub_item_financial_details, parent, false);
            return new MyViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MyViewHolder myViewHolder= (MyViewHolder) holder;
            // Each row shows the entry's creation time, its title and the amount with a plus sign.
            myViewHolder.date.setText(inComes.get(position).getCreateTime());
            myViewHolder.title.setText(inComes.get(position).getTitle());
            myViewHolder.income.setText("+"+inComes.get(position).getMoney().toPlainString());
        }

        @Override
        public int getItemCount() {
            return inComes.size();
        }
    }

}
