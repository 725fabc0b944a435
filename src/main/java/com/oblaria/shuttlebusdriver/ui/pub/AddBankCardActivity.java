/*
 * Collects a cardholder name, card number, phone number and card type from a form and posts them
 * as an AddBankCardTask. The type names shown in the spinner arrive as a string list in the
 * launching intent, normally built by open, and the selected spinner position becomes the numeric
 * type that is sent. Validation runs before any request, a loading dialog covers the request, and
 * onHttpCallback either closes the screen or shows the server's error message.
 */
package com.oblaria.shuttlebusdriver.ui.pub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblaria.shuttlebusdriver.MainActivity;
import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.StrUtil;
import com.oblaria.shuttlebusdriver.common.bean.BankCardType;
import com.oblaria.shuttlebusdriver.common.httptask.AddBankCardTask;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;

import java.util.ArrayList;
import java.util.LinkedList;

public class AddBankCardActivity extends BaseActivity implements HttpCallback {

    private Button OutBtn;
    private TextView cardholder;
    private TextView cardId;
    private TextView phone;
    private Spinner spinner;
    private ArrayList<String> myAL=new ArrayList<>();
    private LinkedList<BankCardType> bankCardTypes=new LinkedList<>();
    /**
     * Null until the spinner reports a selection. OnAddBankCard rejects both null and 0, so a
     * request is sent only after a real item has been selected.
     */
    private Integer BankType=null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_activity_add_bank_card);
        setTitleTV("添加银行卡");
        Intent intent=getIntent();
        if (intent!=null){
            // Replaces the empty default list with the names that open stored under the "list"
            // key, and initSpinner reads this field later.
            myAL = intent.getStringArrayListExtra("list");
        }
        init();
        // The listener is attached after init so that OutBtn has already been looked up.
        OutBtn.setOnClickListener(this::OnAddBankCard);

        initSpinner();
    }
    private void init(){
        OutBtn=(Button)findViewById(R.id.OutBtn);
        cardholder=(TextView)findViewById(R.id.BankName);
        cardId=(TextView)findViewById(R.id.cardId);
        phone=(TextView)findViewById(R.id.phone);

    }

    /**
     * Checks run in this order and stop at the first failure with a toast: name, card number,
     * phone format via StrUtil.isPhoneNumber, then card type. Name and card number only need to be
     * non-empty.
     */
    private void OnAddBankCard(View view){
        final String cardholderName=cardholder.getText().toString();
        final String CardId=cardId.getText().toString();
        final String mb=phone.getText().toString();
        String token= DataCache.getInstance().getToken();
        if(cardholderName.length()<1){
            MainActivity.showShort(this,"请输入持卡人姓名！");
            return;
        }
        if(CardId.length()<1){
            MainActivity.showShort(this,"卡号不能为空");
            return;
        }
        if(!StrUtil.isPhoneNumber(mb)){
            MainActivity.showShort(view.getContext(),"请输入正确的手机号码");
            return;
        }
        if(BankType==null||BankType==0){
            MainActivity.showShort(view.getContext(),"请选择银行卡类型！");
            return;
        }

        // The dialog is dismissed in onHttpCallback when this task's response arrives.
        showLoading("添加中");

        AddBankCardTask task=new AddBankCardTask(token,cardholderName,CardId,BankType,mb);
        new HttpClient().post(task,this);
    }
    private void initSpinner(){
        // The spinner shows the names in list order, and onItemSelected turns each position into
        // BankType.
        String []s= myAL.toArray(new String[]{});
        //获取Spinner控件
        spinner=(Spinner)findViewById(R.id.spinner);
        //绑定Adapter和数据源
        final ArrayAdapter<String> adapter=new ArrayAdapter<String>(
                this,R.layout.pub_item_spinner,s);
        spinner.setAdapter(adapter);
        //设置Spinner选择事件
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions are zero-based but the type sent is one-based: the first item
                // (position 0) gives BankType 1 and the third gives 3, which leaves 0 to mean no
                // choice.
                BankType=(position+1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Resetting to 0 makes OnAddBankCard refuse to submit again.
                BankType=0;
            }


        });
    }

    /**
     * Starts this screen with the type names for the spinner. The order of the list decides which
     * type number each name maps to.
     */
    public static void open(Activity context,ArrayList<String>list){
        Intent intent = new Intent(context, AddBankCardActivity.class);
        intent.putExtra("list",list);
        context.startActivity(intent);
    }

    public void onHttpCallback(HttpTask task, boolean ok, String body) {
        // Only AddBankCardTask responses are handled here, so other tasks leave the dialog as it
        // is.
        if (task instanceof AddBankCardTask) {
            hideLoading();
            AddBankCardTask task1=(AddBankCardTask)task;

            // Success needs both a completed request and an error code of 0. Otherwise the task's
            // message is shown and the form stays open for another try.
            if (ok && task1.getErrCode() == 0) {
                MainActivity.showShort(this, "添加银行卡成功");
               finish();
            } else {
                MainActivity.showShort(this, task1.getErrMsg());
            }
        }
    }
}
