/*
 * Shows the balance of the user held in DataCache and opens ChangeWithdrawalActivity from its
 * button. No request is made, so the figure is whatever the cache held when the screen was
 * created.
 */
package com.oblaria.shuttlebusdriver.ui.pub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.bean.User;

public class BalanceActivity extends  BaseActivity{

    private TextView CurrentBalance;
    private Button onOpen;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_activity_balance);
        setTitleTV("账户余额");

        CurrentBalance=(TextView)findViewById(R.id.CurrentBalance);
        onOpen=(Button)findViewById(R.id.onOpen);

        User user= DataCache.getInstance().getUserInfo();
        if(user!=null){
            // toPlainString prints the amount without exponent notation, so a surplus of 1.5E+2
            // shows as "￥ 150". With no cached user, the view keeps its layout text.
            CurrentBalance.setText("￥ "+user.getSurplus().toPlainString());
        }

        onOpen.setOnClickListener(this::OnChangeWithdrawal);

    }

    private void OnChangeWithdrawal(View view){

        ChangeWithdrawalActivity.open(this);
    }

    public static void open(Activity context){
        Intent intent = new Intent(context, BalanceActivity.class);
        context.startActivity(intent);
    }
}
