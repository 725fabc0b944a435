/*
 * Lists the current user's bank cards and gathers the bank card type names that
 * AddBankCardActivity needs. On creation it sends two independent GET requests, one for card types
 * and one for the token's cards. onHttpCallback routes each response by task type, filling either
 * the RecyclerView adapter or the list of type names. The add button hands that name list to
 * AddBankCardActivity, so what the spinner offers depends on whether the type response has already
 * arrived.
 */
package com.oblaria.shuttlebusdriver.ui.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblaria.shuttlebusdriver.MainActivity;
import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.bean.BankCard;
import com.oblaria.shuttlebusdriver.common.bean.BankCardType;
import com.oblaria.shuttlebusdriver.common.httptask.GetBankCardTypeTask;
import com.oblaria.shuttlebusdriver.common.httptask.GetBankcardTask;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BankCardActivity extends BaseActivity implements HttpCallback{

    private RecyclerView BankCardView;
    private Button button;
    private BankCardAdapter bankCardAdapter;

    private LinkedList<BankCard> bankCardList=new LinkedList<>();
    /**
     * Type names in the order the server returned them. AddBankCardActivity maps each position to
     * a type number, so this order matters.
     */
    private ArrayList<String> list=new ArrayList<>();
    private LinkedList<BankCardType> bankCardTypes=new LinkedList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_activity_bank_card);
        setTitleTV("银行卡");
        init();
        // The type request is sent first, but each response is handled on its own, so they may
        // arrive in either order.
        GetBankCardTypeTask getBankCardTypeTask=new GetBankCardTypeTask();
        new HttpClient().get(getBankCardTypeTask,this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        bankCardAdapter=new BankCardAdapter(this);
        BankCardView.setLayoutManager(new LinearLayoutManager(this));
        BankCardView.addItemDecoration(dividerItemDecoration);
        BankCardView.setAdapter(bankCardAdapter);

        // The card request is authorised with the cached token.
        String token= DataCache.getInstance().getToken();
        GetBankcardTask task=new GetBankcardTask(token);

        new HttpClient().get(task,this);


    }

    /**
     * Passes whatever names list holds at this moment. If the button is pressed before the type
     * response arrives, the list is empty and the spinner has no items.
     */
    private void addBankCard(View view){
        AddBankCardActivity.open(this,list);
    }
    private void init(){
        BankCardView=(RecyclerView)findViewById(R.id.BankCardView);
        button=(Button)findViewById(R.id.button);
        button.setOnClickListener(this::addBankCard);
    }

    @Override
    public void onHttpCallback(HttpTask task, boolean ok, String body) {
        if(task instanceof GetBankcardTask){
            GetBankcardTask _task=(GetBankcardTask)task;
            if(ok && _task.getErrCode()==0){
                // Clearing before adding makes each response replace the shown cards rather than
                // append to them.
                bankCardList.clear();
                bankCardList.addAll(_task.getBankCardList());
                bankCardAdapter.update(bankCardList);

            }else {
                MainActivity.showShort(this,_task.getErrMsg());
            }
        }else if(task instanceof GetBankCardTypeTask){
            GetBankCardTypeTask _task=(GetBankCardTypeTask)task;
            if(ok && _task.getErrCode()==0){
                bankCardTypes.clear();
                bankCardTypes.addAll(_task.getBankCardTypes());
                // Names are appended in response order, which fixes the type number that each
                // spinner position maps to on the add screen.
                for(BankCardType s:bankCardTypes){
                    list.add(s.getTypeName());
                }

            }else {
                MainActivity.showShort(this,_task.getErrMsg());
            }
        }
    }

    /**
     * Keeps its own list of cards, separate from the activity's list and replaced as a whole by
     * update.
     */
    private class BankCardAdapter extends RecyclerView.Adapter{
        private Context mContext;
        private LinkedList<BankCard> bankCardList=new LinkedList<>();
        BankCardAdapter(Context context) {
            super();
            mContext = context;
        }
        /**
         * Copies ds into the adapter's list and redraws every row, so an empty ds empties the
         * view.
         */
        private void update(List<BankCard> ds) {
            bankCardList.clear();
            bankCardList.addAll(ds);
            notifyDataSetChanged();

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(mContext).inflate(
                    R.layout.pub_item_card, parent, false);
            MyViewHolder viewHolder = new MyViewHolder(rootView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MyViewHolder h=(MyViewHolder)holder;
            h.BankCardName.setText(bankCardList.get(position).getBankName());
            // The first twelve digits are always masked with a fixed prefix, whatever the card's
            // real length.
            String s="**** **** **** ";
            // show only the last four digits of the card number
            String cardNo=bankCardList.get(position).getBankcardNo();
            // Math.max stops the start index from going negative for short numbers:
            // "6222021234567890" shows "**** **** **** 7890", and "123" shows "**** **** ****
            // 123".
            s+=cardNo.substring(Math.max(0,cardNo.length()-4));
            h.BankCardID.setText(s);
        }
        @Override
        public int getItemCount() {
            return bankCardList.size() ;
        }
    }
    /**
     * Holds each row's text views, looked up once when the row is inflated. Being static, it keeps
     * no reference to the activity.
     */
    private static class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView BankCardName;
        private TextView BankCardType;
        private TextView BankCardID;

        MyViewHolder(View itemView) {
            super(itemView);
            BankCardName = (TextView) itemView.findViewById(R.id.BankCardName);
            BankCardType=(TextView)itemView.findViewById(R.id.BankCardType);
            BankCardID = (TextView) itemView.findViewById(R.id.BankCardID);
        }
    }
    public static void open(Activity context){
        Intent intent = new Intent(context, BankCardActivity.class);
        context.startActivity(intent);
    }
}
