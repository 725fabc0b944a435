/*
 * Builds the settings screen. Each of its three rows gets an icon, a label and a click that opens
 * another screen. setItem binds a row by looking up the row's view and then its icon and title
 * inside it.
 */
package com.oblaria.shuttlebusdriver.ui.pub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblaria.shuttlebusdriver.R;

/**
 * Settings: rows opening the password, bank card and balance screens.
 */
public class SetUpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up);
        // This must come after setContentView, since the title and rows are looked up in the
        // layout that call inflates.
        setTitleTV("设置");

        setItem(R.id.changePassword, R.drawable.ic_mine_icon06, "修改密码", v -> ChangePasswordActivity.open(this));
        setItem(R.id.bankCard, R.drawable.ic_mine_icon02, "银行卡", v -> BankCardActivity.open(this));
        // The balance row reuses the bank card row's icon.
        setItem(R.id.balance, R.drawable.ic_mine_icon02, "账户余额", v -> BalanceActivity.open(this));
    }

    /**
     * Binds one row, whose layout must contain R.id.icon and R.id.title.
     */
    private void setItem(int resid, int resImg, String title, View.OnClickListener cb) {
        // Looks up the row's container first, so that each row can reuse the same icon and title
        // ids without one row's lookup reaching another's.
        View view = findViewById(resid);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(resImg);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        view.setOnClickListener(cb);
    }

    /**
     * Taking an Activity rather than a general Context lets startActivity open the screen in the
     * caller's task without extra intent flags.
     */
    public static void open(Activity context) {
        Intent intent = new Intent(context, SetUpActivity.class);
        context.startActivity(intent);
    }
}
