/*
 * Screen that shows one withdrawal record. The id comes from the launching intent, a detail
 * request is sent with the cached token, and the reply fills the card, amount, times and bank
 * name. open is the entry point that puts the id under the key onCreate reads.
 */
package com.oblaria.shuttlebusdriver.ui.pub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.oblaria.shuttlebusdriver.MainActivity;
import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.bean.Withdraw;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;
import com.oblaria.shuttlebusdriver.common.httptask.WithdrawDetailTask;

import java.text.SimpleDateFormat;

public class WithdrawDetailActivity extends BaseActivity implements HttpCallback {
    private TextView BankCard ,money;
    private TextView text01,text02,text03,text04;
    private TextView text05;
    private  Integer id;
    private Withdraw withdraw;
    /**
     * HH is the 24-hour field, so two in the afternoon prints as 14:00:00.
     */
    private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_activity_withdraw_detail);
        setTitleTV("提现明细");
        Intent intent = getIntent();
        if (intent != null)
        {
            // Without the extra, id becomes 0; with no intent at all it stays null.
            id = intent.getIntExtra("withdrawId", 0);
        }
        // Views are looked up before the request goes out, so updateView finds its fields ready.
        initView();

        String token = DataCache.getInstance().getToken();
        WithdrawDetailTask task = new WithdrawDetailTask(token,id);
        new HttpClient().get(task, this);

    }

    private void initView() {
        BankCard=(TextView)findViewById(R.id.BankCard);
        money=(TextView)findViewById(R.id.money);
        text01=(TextView)findViewById(R.id.text01);
        text03=(TextView)findViewById(R.id.text03);
        text04=(TextView)findViewById(R.id.text04);
        text05=(TextView)findViewById(R.id.text05);
    }

    public static void open(Activity context,int withdrawId) {
        Intent intent = new Intent(context, WithdrawDetailActivity.class);
        intent.putExtra("withdrawId", withdrawId);
        context.startActivity(intent);
    }

    @Override
    public void onHttpCallback(HttpTask task, boolean isSuccess, String rawData) {
        if (task instanceof WithdrawDetailTask) {
            WithdrawDetailTask task1 = (WithdrawDetailTask) task;
            if (isSuccess && task1.getErrCode() == 0) {
                withdraw=task1.getWithdraw();
                updateView();
            } else {
                // On failure the server's own error message is shown rather than a fixed text.
                MainActivity.showShort(this, task1.getErrMsg());
            }
        }
    }

    private void updateView() {
        // Shows the card number's last 4 digits, whatever its length.
        String Card="提现 - ("+withdraw.getBankcard().substring(withdraw.getBankcard().length()-4)+")";
        BankCard.setText(Card);
        // toPlainString keeps the amount out of exponent form, so a value such as 1E+2 prints as
        // 100; the same string fills both money and text01.
        money.setText("￥ "+withdraw.getWithdarwMoney().toPlainString());
        text01.setText("￥ "+withdraw.getWithdarwMoney().toPlainString());
        String time01=simpleDateFormat.format(withdraw.getCreateTime());
        text03.setText(time01);
        // Status 0 is treated as not yet handled: only other statuses show the operate time, while
        // status 0 shows the pending label instead.
        if (withdraw.getStatus()!=0){
            String time02=simpleDateFormat.format(withdraw.getOperateTime());
            text04.setText(time02);
        }else {
            text04.setText("待处理");
        }
        text05.setText(withdraw.getBankName());
    }

}
