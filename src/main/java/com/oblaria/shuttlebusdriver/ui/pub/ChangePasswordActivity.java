/*
 * Lets the signed-in user set a new password. The entered text is checked for length and then
 * posted with the cached token as a ChangePasswordTask, while a loading dialog is shown. The
 * response either closes the screen on success or shows the server's message and leaves the form
 * open.
 */
package com.oblaria.shuttlebusdriver.ui.pub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblaria.shuttlebusdriver.MainActivity;
import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.httptask.ChangePasswordTask;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;

public class ChangePasswordActivity extends BaseActivity implements HttpCallback {

    private TextView editPasswd;
    private Button changeBtn;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_activity_change_password);

        init();
        // init must run first so that changeBtn is already looked up.
        changeBtn.setOnClickListener(this::onChange);

    }

    private void onChange(View view) {
        String passwd = editPasswd.getText().toString();
        // Only the length is checked: "abc" is rejected and "abcd" is sent.
        if (passwd.length() < 4) {
            MainActivity.showShort(this, "密码太短了");
            return;
        }
        showLoading("修改中");

        String token= DataCache.getInstance().getToken();
        ChangePasswordTask task=new ChangePasswordTask(token,passwd);
        new HttpClient().post(task,this);
    }

    private void init() {
        editPasswd = (TextView) findViewById(R.id.editPasswd);
        changeBtn = (Button) findViewById(R.id.changeBtn);
    }

    @Override
    public void onHttpCallback(HttpTask task, boolean ok, String body) {
        if(task instanceof ChangePasswordTask){
            ChangePasswordTask task1=(ChangePasswordTask)task;
            // The dialog is hidden only for this task's response, before the result is shown.
            hideLoading();
            // Both a completed request and error code 0 are needed to count as success.
            if(ok && task1.getErrCode()==0){
                MainActivity.showShort(this,"修改密码成功");
                finish();
            }else{
                MainActivity.showShort(this,task1.getErrMsg());
            }
        }
    }

    /**
     * Starts the screen without extras, because the token is read from DataCache when the change
     * is submitted.
     */
    public static void open(Activity context) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        context.startActivity(intent);
    }
}
