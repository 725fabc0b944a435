/*
 * Lets a driver sign in either with a password or with an SMS code, switching between two panels
 * while one phone field serves both modes. onLogin checks the fields for the current mode and
 * posts a login task. Every reply arrives in onHttpCallback, which dispatches on the task's type.
 * A successful login requests the user's info and closes the screen. That later reply stores the
 * user in DataCache and saves its transfer username, which a later open with isUsernameTo true
 * prefills instead of the last phone.
 */
package com.oblaria.shuttlebusdriver.ui.pub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblaria.shuttlebusdriver.MainActivity;
import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.Const;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.PreferenceHelper;
import com.oblaria.shuttlebusdriver.common.StrUtil;
import com.oblaria.shuttlebusdriver.common.httptask.CodeLoginTask;
import com.oblaria.shuttlebusdriver.common.httptask.GetUserInfoTask;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;
import com.oblaria.shuttlebusdriver.common.httptask.SendSmsCodeTask;
import com.oblaria.shuttlebusdriver.common.httptask.UserLoginTask;

public class LoginActivity extends BaseActivity implements HttpCallback
{
    /**
     * Starts in password mode; setLoginCode flips it, and onLogin uses it to pick which field to
     * check and which task to send.
     */
    private Boolean isLoginPassword = true;

    private TextView Code;
    private CountDownTimer countDownTimer;
    private TextView passOrCode;                         //切换密码验证码登陆
    private TextView editPhone;                          //电话
    private TextView editPasswd;                         //密码
    private TextView getCode;                           //获取验证码登陆页面的验证码
    private TextView codePasswd;
    private TextView codeTime;                           //计时器
    private Button loginBtn;
    private View loginPassword;
    private View loginCode;

    /**
     * True while a login request is pending: set after posting and cleared when either login reply
     * is handled.
     */
    private boolean logging = false;
    private Boolean sendSms = false;
    private Boolean isUsernameTo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_activity_login);

        init();

        Intent intent = getIntent();
        if(intent != null){
            // Defaults to false when the extra is missing, so a plain launch prefills the last
            // login phone.
            isUsernameTo =intent.getBooleanExtra("isUsernameTo", false);
        }

        if (false == isUsernameTo) {
            //填入上次登录的手机号
            String lastPhone = PreferenceHelper.getString(Const.PREFS_LAST_LOGIN_PHONE);
            // Only a non-empty saved value overwrites the field, so the field is left as inflated
            // when nothing was saved.
            if (!StrUtil.isEmpty(lastPhone)) {
                editPhone.setText(lastPhone);
            }

        } else {
            //填入保存的转入用户名
            String toUserName = PreferenceHelper.getString(Const.PREFS_TO_USER_NAME);
            if (!StrUtil.isEmpty(toUserName)) {
                editPhone.setText(toUserName);
            }
        }
        loginBtn.setOnClickListener(this::onLogin);

        // logging is still false at this point, so the button starts enabled.
        loginBtn.setEnabled(!logging);
    }

    private void onLogin(View view)
    {
        String phone = editPhone.getText().toString();
        String passwd = editPasswd.getText().toString();
        String code = codePasswd.getText().toString();
        // Checks run in order and stop at the first failure, e.g. an empty phone shows the
        // username prompt even if the password is also short.
        if (null==phone || phone.length() < 1) {
            MainActivity.showShort(this,"请输入用户名");
            return;
        }
        // Password mode needs at least four characters, so "abc" is rejected; the code field is
        // ignored in this mode, and the password field in code mode.
        if (isLoginPassword && passwd.length() < 4) {
            MainActivity.showShort(this,"密码太短了");
            return;
        }
        if(!isLoginPassword && code.length() < 1){
            MainActivity.showShort(this,"验证码不能为空");
            return;
        }
        // Saved before the request is sent, so the number is remembered even when the login then
        // fails.
        PreferenceHelper.put(Const.PREFS_LAST_LOGIN_PHONE,phone);
        showLoading("登录中");
        if(isLoginPassword){
            UserLoginTask task = new UserLoginTask(phone,passwd);
            new HttpClient().post(task, this);
        }else{
            CodeLoginTask task= new CodeLoginTask(phone,code);
            new HttpClient().post(task, this);
        }
        // The button stays disabled until onHttpCallback handles the login reply, which blocks a
        // second request while one is pending.
        logging = true;
        loginBtn.setEnabled(false);
    }

    private void init()
    {
        loginPassword= findViewById(R.id.loginPassword);
        loginCode= findViewById(R.id.loginCode);
        getCode= findViewById(R.id.getCode);
        codeTime= findViewById(R.id.codeTime);
        passOrCode= findViewById(R.id.passOrCode);
        loginBtn= findViewById(R.id.loginBtn);
        editPhone= findViewById(R.id.editPhone);
        editPasswd= findViewById(R.id.editPasswd);
        codePasswd=findViewById(R.id.passwd2);
        Code=findViewById(R.id.Code);
        // Both listeners are attached here, before onCreate prefills the phone field.
        getCode.setOnClickListener(this::getVertify);
        Code.setOnClickListener(v -> setLoginCode());

    }

    /**
     * Static launcher; the flag travels as the "isUsernameTo" extra that onCreate reads.
     */
    public static void open(Activity context, Boolean isUsernameTo)
    {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isUsernameTo",isUsernameTo);
        context.startActivity(intent);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture)
    {

    }

    //获取验证码
    private void getVertify(View v)
    {
        String phone = editPhone.getText().toString();
        // Only the phone field is checked; an invalid number starts neither the request nor the
        // countdown.
        if (!StrUtil.isPhoneNumber(phone)) {
            MainActivity.showShort(v.getContext(), "请输入正确的手机号码");
            return;
        }
        SendSmsCodeTask task = new SendSmsCodeTask(phone, "1");
        new HttpClient().get(task,this);
        // The countdown starts as soon as the request is issued, not when the reply arrives. Each
        // one-second tick shows whole seconds left, e.g. 59987 ms shows (59), and keeps the button
        // disabled.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long mtime = millisUntilFinished / 1000;
                codeTime.setVisibility(View.VISIBLE);
                codeTime.setText("(" + (int) mtime + ")");
                setGetCodeEnable(false);
            }
            @Override
            public void onFinish() {
                // After 60 seconds the counter hides and the button is re-enabled through
                // setGetCodeEnable.
                codeTime.setVisibility(View.GONE);
                setGetCodeEnable(true);
            }
        }.start();
    }

    private void setGetCodeEnable(boolean isEnable) {
        getCode.setEnabled(isEnable);
        // Only enabling changes the label to the resend text and cancels any running timer;
        // disabling leaves both untouched.
        if (isEnable) {
            getCode.setText("重新发送");
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }
    //切换密码登录页面和验证码页面
    private void setLoginCode()
    {
        // Views are set for the mode being switched to, then the flag is flipped, so the first tap
        // moves from password to code login.
        if(!isLoginPassword) {
            Code.setText("验证码登录");
            loginPassword.setVisibility(View.VISIBLE);
            loginCode.setVisibility(View.GONE);
            passOrCode.setText("登录");
        }else {
            Code.setText("密码登陆");
            loginPassword.setVisibility(View.GONE);
            loginCode.setVisibility(View.VISIBLE);
            passOrCode.setText("验证码登录");
        }
        isLoginPassword = !isLoginPassword;
    }

    @Override
    public void onHttpCallback(HttpTask task, boolean ok, String body)
    {
        // Replies are told apart by task type; the two login types get the same handling apart
        // from the cast.
        if(task instanceof UserLoginTask) {
            logging = false;
            UserLoginTask _task = (UserLoginTask)task;
            hideLoading();
            // Success needs both a successful transport and error code 0; otherwise the button is
            // re-enabled and the task's error message is shown.
            if (ok && _task.getErrCode()==0) {
                onLoginSuccess();
                MainActivity.showShort(this,"登录成功");
            } else {
                loginBtn.setEnabled(true);
                MainActivity.showShort(this,_task.getErrMsg());
            }
        } else if (task instanceof GetUserInfoTask) {
            GetUserInfoTask task1 = (GetUserInfoTask) task;
            if (ok && task1.getErrCode()==0) {
                // The user must be stored before upToUserName runs, because it reads the user back
                // from DataCache.
                DataCache.getInstance().setUserInfo(task1.getUser());

                /** 获取用户对应用户名 */
                upToUserName();
            } else {
                MainActivity.showShort(this,"当前登陆已过期，请重新登陆！");
            }
        } else if (task instanceof SendSmsCodeTask) {
            SendSmsCodeTask _task = (SendSmsCodeTask) task;
            if (ok && _task.getErrCode()==0) {
                // sendSms records whether the most recent code request succeeded.
                sendSms = true;
                MainActivity.showShort(this, "验证码发送成功！");
            }else{
                sendSms = false;
                MainActivity.showShort(this, "验证码发送失败！");
            }

        } else if(task instanceof CodeLoginTask) {
            logging = false;
            CodeLoginTask task2 = (CodeLoginTask) task;
            hideLoading();
            if (ok && task2.getErrCode()==0) {
                onLoginSuccess();
                MainActivity.showShort(this,"登录成功");
            } else {
                loginBtn.setEnabled(true);
                MainActivity.showShort(this,task2.getErrMsg());
            }
        }
    }

    private void upToUserName() {
        // A null transfer name returns early and leaves any previously saved name in place.
        if (DataCache.getInstance().getUserInfo().getUsernameTo() == null) return;
        String toUsername = DataCache.getInstance().getUserInfo().getUsernameTo();
        PreferenceHelper.put(Const.PREFS_TO_USER_NAME, toUsername);
    }

    private void onLoginSuccess() {
        // Reads the token from DataCache. The user-info request is sent before finish(), with this
        // activity passed as its callback.
        String token = DataCache.getInstance().getToken();
        GetUserInfoTask task = new GetUserInfoTask(token);
        new HttpClient().get(task, this);
        finish();
    }
}
