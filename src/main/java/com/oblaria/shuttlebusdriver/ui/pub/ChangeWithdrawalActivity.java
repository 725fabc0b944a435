/*
 * Lets the driver withdraw their change balance to a bank card. onCreate shows the cached balance
 * and the card number stored in the cached user info. It then sends two GET requests, one for bank
 * card types and one for the user's cards, and onHttpCallback sorts their replies into the
 * type-name list and the card list. Tapping the card field opens a dialog listing the cards, and
 * picking one replaces bankcardId. The withdraw button posts the typed amount with bankcardId, and
 * a successful reply closes the screen.
 */
package com.oblaria.shuttlebusdriver.ui.pub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblaria.shuttlebusdriver.MainActivity;
import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.bean.BankCard;
import com.oblaria.shuttlebusdriver.common.bean.BankCardType;
import com.oblaria.shuttlebusdriver.common.httptask.ApplyWithdrawTask;
import com.oblaria.shuttlebusdriver.common.httptask.GetBankCardTypeTask;
import com.oblaria.shuttlebusdriver.common.httptask.GetBankcardTask;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ChangeWithdrawalActivity extends BaseActivity implements HttpCallback {

    private TextView BankCard;
    private TextView balance;
    private Button Withdrawal;
    private EditText editbalance;
    private TextView all;
    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;
    private BankCardAdapter bankCardAdapter;
    private RecyclerView BankCardView;
    private View viewWithdrawal;
    /**
     * Filled only by a successful GetBankcardTask reply. The card dialog reads it when it opens,
     * so a dialog opened before that reply lists no cards.
     */
    private LinkedList<BankCard> bankCardList = new LinkedList<>();
    /**
     * Card number sent with a withdrawal. initView seeds it from the cached user info, and picking
     * a card in the dialog replaces it. It stays null when neither supplies one, and OnWithdrawal
     * then refuses to send.
     */
    private String bankcardId = null;
    private LinkedList<BankCardType> bankCardTypes = new LinkedList<>();
    /**
     * Type names from GetBankCardTypeTask, handed to AddBankCardActivity by the dialog's add
     * button.
     */
    private ArrayList<String> list = new ArrayList<>();

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView BankCardName;
        private TextView BankCardType;
        private TextView BankCardID;

        MyViewHolder(View itemView) {
            super(itemView);
            BankCardName = itemView.findViewById(R.id.BankCardName);
            BankCardType = itemView.findViewById(R.id.BankCardType);
            BankCardID = itemView.findViewById(R.id.BankCardID);
        }
    }

    /**
     * Inner rather than static, so its click handler can write the activity's BankCard label,
     * bankcardId and alertDialog. It holds its own copy of the cards, which update replaces in
     * full.
     */
    private class BankCardAdapter extends RecyclerView.Adapter {
        private Context mContext;
        private LinkedList<BankCard> bankCardList = new LinkedList<>();

        BankCardAdapter(Context context) {
            mContext = context;
        }

        private void update(List<BankCard> ds) {
            bankCardList.clear();
            bankCardList.addAll(ds);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.pub_item_card, parent, false);
            MyViewHolder vh = new MyViewHolder(rootView);
            return vh;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            MyViewHolder h = (MyViewHolder) holder;

            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the card number's last 4 digits are shown.
                    String no = bankCardList.get(position).getBankcardNo();
                    // For bank name B and number 6222021234567890 this yields "B(7890)". The full
                    // number, not this shortened label, becomes bankcardId below.
                    String s = bankCardList.get(position).getBankName() + "(" + no.substring(no.length() - 4) + ")";
                    BankCard.setText(s);
                    bankcardId = bankCardList.get(position).getBankcardNo();

                    // Closes the dialog held in alertDialog, which is the one showBankList created
                    // most recently.
                    alertDialog.dismiss();
                }
            });

            h.BankCardName.setText(bankCardList.get(position).getBankName());
            String s = "**** **** **** ";
            String no = bankCardList.get(position).getBankcardNo();
            // Masks all but the last four digits, so 6222021234567890 shows as "**** **** ****
            // 7890".
            s = s + no.substring(no.length() - 4);
            h.BankCardID.setText(s);
        }

        @Override
        public int getItemCount() {
            return bankCardList.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_activity_change_withdrawal);

        setTitleTV("零钱提现");

        initView();

        DataCache.getInstance().getToken();
        String balances = DataCache.getInstance().getUserInfo().getSurplus().toPlainString();
        Withdrawal.setOnClickListener(this::OnWithdrawal);
        balance.setText("当前零钱余额为 " + balances);

        all.setOnClickListener(this::OnAllbalance);

        // The two requests run independently. onHttpCallback tells their replies apart by task
        // type, so the order in which they arrive does not matter.
        GetBankCardTypeTask task1 = new GetBankCardTypeTask();
        HttpClient client = new HttpClient();
        client.get(task1, this);
        new HttpClient().get(new GetBankcardTask(DataCache.getInstance().getToken()), this);
        BankCard.setOnClickListener(this::showBankList);
    }

    /**
     * Copies the whole cached balance into the amount field so the full amount can be withdrawn.
     */
    private void OnAllbalance(View view) {
        String balances = DataCache.getInstance().getUserInfo().getSurplus().toPlainString();
        editbalance.setText(balances);
    }

    private void OnWithdrawal(View view) {
        String money = editbalance.getText().toString();
        String token = DataCache.getInstance().getToken();
        // Only emptiness is checked here. The amount goes to the server as typed, with no numeric
        // parsing.
        if (money.length() < 1) {
            MainActivity.showShort(this, "请输入提现金额");
            return;
        }
        if (bankcardId == null) {
            MainActivity.showShort(this, "请先在后台添加银行卡！");
            return;
        }

        // The loading indicator stays visible until the ApplyWithdrawTask reply reaches
        // onHttpCallback, which hides it on both success and failure.
        showLoading();
        ApplyWithdrawTask task = new ApplyWithdrawTask(token, bankcardId, money);
        HttpClient client = new HttpClient();
        client.post(task, this);
    }

    private void showBankList(View view) {
        // A new dialog and adapter are built on every tap, so each opening shows bankCardList as
        // it is at that moment.
        View viewBank = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pub_item_bank_list, null);
        Button btn_close = viewBank.findViewById(R.id.btn_close);
        Button btn_add = viewBank.findViewById(R.id.btn_add);
        BankCardView = viewBank.findViewById(R.id.formcustomspinner_list);

        bankCardAdapter = new BankCardAdapter(ChangeWithdrawalActivity.this);
        BankCardView.setLayoutManager(new LinearLayoutManager(ChangeWithdrawalActivity.this));
        BankCardView.setAdapter(bankCardAdapter);

        // The fresh adapter starts empty, so when no cards are loaded it is left that way.
        if (bankCardList.size() >= 1) {
            bankCardAdapter.update(bankCardList);
        }

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the type names gathered so far, which is an empty list if the type
                // request has not succeeded yet.
                AddBankCardActivity.open(ChangeWithdrawalActivity.this, list);
            }
        });

        builder = new AlertDialog.Builder(ChangeWithdrawalActivity.this);
        builder.setView(viewBank);
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void initView() {
        BankCard = findViewById(R.id.BankCard);
        balance = findViewById(R.id.balance);
        Withdrawal = findViewById(R.id.Withdrawal);
        editbalance = findViewById(R.id.editbalance);
        all = findViewById(R.id.all);

        // A card number stored with the user lets a withdrawal go ahead without opening the
        // dialog.
        bankcardId = DataCache.getInstance().getUserInfo().getBankcard();

        // The null and length checks run first, so substring never runs on a missing value or one
        // shorter than four characters. Any such value shows the add-card prompt instead.
        if (bankcardId != null && bankcardId.length() >= 4 && !bankcardId.equals("")) {
            String s = "**** **** **** ";
            s = s + bankcardId.substring(bankcardId.length() - 4);

            BankCard.setText(s);
        } else {
            BankCard.setText("请先在后台添加银行卡");
        }

    }

    public static void open(Activity context) {
        Intent intent = new Intent(context, ChangeWithdrawalActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onHttpCallback(HttpTask task, boolean ok, String body) {
        if (task instanceof GetBankcardTask) {
            GetBankcardTask t = (GetBankcardTask) task;
            if (!ok || t.getErrCode() != 0) {
                MainActivity.showShort(this, t.getErrMsg());
            } else {
                bankCardList.clear();
                bankCardList.addAll(t.getBankCardList());
            }
        } else if (task instanceof ApplyWithdrawTask) {
            ApplyWithdrawTask t = (ApplyWithdrawTask) task;
            // Hidden before the result is checked, because this is the only request that called
            // showLoading.
            hideLoading();

            if (!ok || t.getErrCode() != 0) {
                MainActivity.showShort(this, t.getErrMsg());
            } else {
                MainActivity.showShort(this, "申请提现成功！");
                // On success the screen closes and returns to the previous one. On failure it
                // stays open so the user can retry.
                finish();
            }
        } else if (task instanceof GetBankCardTypeTask) {
            GetBankCardTypeTask t = (GetBankCardTypeTask) task;
            if (!ok || t.getErrCode() != 0) {
                MainActivity.showShort(this, t.getErrMsg());
            } else {

                // bankCardTypes is replaced by the reply's types, and each type's name is then
                // added to list for the add-card screen.
                bankCardTypes.clear();
                bankCardTypes.addAll(t.getBankCardTypes());
                for (BankCardType s : bankCardTypes) {
                    list.add(s.getTypeName());
                }

            }
        }
    }
}
