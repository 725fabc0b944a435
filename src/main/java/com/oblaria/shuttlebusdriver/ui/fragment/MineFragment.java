/*
 * Shows the driver's profile page and a menu of links to other screens. All data comes from the
 * user cached in DataCache: route name, masked phone number, today's and this month's income,
 * balance and avatar. onCreateView wires the menu rows through initView and setItem, and onResume
 * repaints the header from the cache each time the page comes back into view. Each menu handler
 * first calls needLogin, which sends a logged-out user to the login screen instead. The refresh
 * link sends a GetUserInfoTask, and onHttpCallback either stores the returned user and updates the
 * money fields or clears the cached login.
 */
package com.oblaria.shuttlebusdriver.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.oblaria.shuttlebusdriver.MainActivity;
import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.Const;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.PreferenceHelper;
import com.oblaria.shuttlebusdriver.common.StrUtil;
import com.oblaria.shuttlebusdriver.common.bean.User;
import com.oblaria.shuttlebusdriver.common.httptask.GetUserInfoTask;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;
import com.oblaria.shuttlebusdriver.ui.pub.ChangeWithdrawalActivity;
import com.oblaria.shuttlebusdriver.ui.pub.CustomerServiceActivity;
import com.oblaria.shuttlebusdriver.ui.pub.FinancialActivity;
import com.oblaria.shuttlebusdriver.ui.pub.HelpVideoActivity;
import com.oblaria.shuttlebusdriver.ui.pub.LoginActivity;
import com.oblaria.shuttlebusdriver.ui.pub.OrderActivity;
import com.oblaria.shuttlebusdriver.ui.pub.SetUpActivity;
import com.oblaria.shuttlebusdriver.ui.pub.TravelRouteActivity;
import com.oblaria.shuttlebusdriver.ui.pub.VehicleInfoActivity;

public class MineFragment extends Fragment implements HttpCallback {


    /**
     * Kept so that setItem can look up views after inflation, while the layout is still being
     * wired.
     */
    private View rootView;

    private ImageView avatar;

    private TextView name;
    private TextView moPhone;
    private TextView todayIncome;
    private TextView monthIncome;

    private Button Onswitch;

    private TextView CurrentBalance;
    private TextView Withdrawal;
    private TextView onRefresh;

    /**
     * Header area that opens login when no user is cached, or repaints the header when one is.
     */
    private View reg_login_avatar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);


        // Must run before the refresh listener below is set, because the onRefresh field is only
        // assigned inside setItem; set in the other order, it would still be null there.
        initView();



        reg_login_avatar = rootView.findViewById(R.id.reg_login_avatar);
        // Login returns a boolean, but the click-listener reference ignores it, so the result
        // matters only to direct callers.
        reg_login_avatar.setOnClickListener(this::Login);

        Onswitch = rootView.findViewById(R.id.OnswitchLogin);
        Onswitch.setOnClickListener(this::OnswitchLogin);

        onRefresh.setOnClickListener(this::Refresh);

        return rootView;
    }

    //刷新数据
    private void Refresh(View view) {
        if (needLogin()) return;
        // The request uses whatever token is cached; its reply comes back asynchronously to
        // onHttpCallback on this fragment.
        String token = DataCache.getInstance().getToken();
        GetUserInfoTask task = new GetUserInfoTask(token);
        HttpClient httpClient = new HttpClient();
        httpClient.get(task, this);
    }

    //切换账号登陆
    private void OnswitchLogin(View view) {

        if (needLogin()) return;


        // The dialog asks whether to switch accounts; only the positive button changes anything,
        // and the negative button just closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("是否切换账号登陆?");
        builder.setNegativeButton("否", null);
        builder.setPositiveButton("是", (dlg, which) -> {
            //清除登陆信息，跳到登录界面
            DataCache.getInstance().setToken(null);
            DataCache.getInstance().setUserInfo(null);
            // Besides the in-memory token and user, the persisted last token is overwritten with
            // an empty string, so it is not reused for the next login.
            PreferenceHelper.put(Const.PREFS_LAST_TOKEN, "");
            LoginActivity.open(getActivity(), true);
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // AlertDialog creates its buttons only when shown, so getButton must come after show() or
        // it would return null here.
        Button btnPos = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNeg = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        btnPos.setTextColor(Color.BLUE);
        btnNeg.setTextColor(Color.BLUE);


    }


    /**
     * Fills one menu row: its icon and title are found inside the row view by the shared ids icon
     * and title, and cb becomes the row's click handler. Each call also looks up the header views
     * and the balance links and attaches the withdrawal listener again. Those fields are therefore
     * valid once the first initView call has run, and later calls only repeat the same lookups.
     */
    private void setItem(int resid, int resImg, String title, View.OnClickListener cb) {

        View view = rootView.findViewById(resid);

        ImageView img = view.findViewById(R.id.icon);
        TextView txt = view.findViewById(R.id.title);

        name = rootView.findViewById(R.id.name);
        avatar = rootView.findViewById(R.id.avatar);
        moPhone = rootView.findViewById(R.id.phone);
        todayIncome = rootView.findViewById(R.id.todayIncome);
        monthIncome = rootView.findViewById(R.id.monthIncome);

        CurrentBalance = rootView.findViewById(R.id.CurrentBalance);
        Withdrawal = rootView.findViewById(R.id.Withdrawal);
        onRefresh = rootView.findViewById(R.id.onRefresh);

        img.setImageResource(resImg);
        txt.setText(title);
        view.setOnClickListener(cb);

        Withdrawal.setOnClickListener(this::onWithdrawal);

    }

    //提现
    private void onWithdrawal(View view) {
        if (needLogin()) return;
        ChangeWithdrawalActivity.open(getActivity());

    }

    /**
     * Wires seven menu rows in this order; the help row reuses the same icon as the orders row.
     */
    private void initView() {
        setItem(R.id.myOrder, R.drawable.ic_mine_icon01, "我的订单", this::onOrder);
        setItem(R.id.financial, R.drawable.ic_mine_icon02, "财务管理", this::OnFin);
        setItem(R.id.vehicleInfo, R.drawable.ic_mine_icon03, "车辆信息", this::onVehicleInfo);
        setItem(R.id.travelSetting, R.drawable.ic_mine_icon04, "行程设置", this::onTravel);
        setItem(R.id.customerService, R.drawable.ic_mine_icon05, "联系客服", this::OnKefu);
        setItem(R.id.help, R.drawable.ic_mine_icon01, "帮助", this::OnHelp);
        setItem(R.id.setUp, R.drawable.ic_mine_icon06, "设置", this::onSetUp);
    }


    //帮助
    private void OnHelp(View view) {
        if (needLogin()) return;

        //打开视频
        HelpVideoActivity.open(getActivity());
    }

    //联系客服
    private void OnKefu(View view) {
        if (needLogin()) return;

        //打开联系客服界面。
        CustomerServiceActivity.open(getActivity());
    }

    //行程设置界面
    private void onTravel(View view) {
        if (needLogin()) return;
        TravelRouteActivity.open(getActivity());

    }

    //财务管理界面
    private void OnFin(View view) {
        if (needLogin()) return;
        FinancialActivity.open(getActivity());
    }

    //我的订单界面
    private void onOrder(View view) {
        if (needLogin()) return;
        OrderActivity.open(getActivity());
    }

    //设置界面
    private void onSetUp(View view) {
        if (needLogin()) return;
        SetUpActivity.open(getActivity());

    }

    //车辆信息界面
    private void onVehicleInfo(View view) {
        if (needLogin()) return;
        VehicleInfoActivity.open(getActivity());
    }

    //没有登陆,返回true
    private boolean Login(View view) {

        if (DataCache.getInstance().getUserInfo() == null) {//没有登陆，要执行登陆操作
            LoginActivity.open(getActivity(), false);
            MainActivity.showShort(MainActivity.getInstance(), "请先登录");
            return true;
        } else {//表示已经登陆成功
            initUserInfo(DataCache.getInstance().getUserInfo());
        }


        return false;
    }

    /**
     * The guard used by every menu handler. It has the same login redirect as Login but leaves the
     * header untouched when a user is cached.
     */
    private boolean needLogin() {
        if (DataCache.getInstance().getUserInfo() == null) {//没有登陆，要执行登陆操作
            LoginActivity.open(getActivity(), false);
            MainActivity.showShort(MainActivity.getInstance(), "请先登录");
            return true;
        } else {//表示已经登陆成功
            return false;
        }
    }

    /**
     * Masks the phone by keeping its first three characters and everything from index 7 on: for
     * example, 13812345678 becomes 138****5678. This needs a mobile number of at least seven
     * characters, or substring throws.
     */
    private void initUserInfo(User user) {

        if (user != null) {
            if (!StrUtil.isEmpty(user.getRouteName())) {
                name.setText(user.getRouteName());
            } else {
                name.setText("当前无路线");
            }
            todayIncome.setText(user.getTodayIncome().toPlainString());
            monthIncome.setText(user.getMonthIncome().toPlainString());
            String phone = user.getMobile();
            String s = phone.substring(0, 3);//开始
            s += "****";
            s += phone.substring(7);
            moPhone.setText(s);
            CurrentBalance.setText("￥  " + user.getSurplus().toPlainString());
        }

        // The avatar is loaded only when a URL is present, so an empty value leaves the previous
        // image in place.
        if (!StrUtil.isEmpty(user.getAvator())) {
            String url = user.getAvator();
            Glide.with(this).load(url).centerCrop().into(avatar);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        User user = DataCache.getInstance().getUserInfo();
        // With no cached user, the page shows placeholder text and clears the Glide image so a
        // previous user's avatar does not remain.
        if (user == null) {
            name.setText("点击登录");
            todayIncome.setText("****");
            monthIncome.setText("****");
            moPhone.setText("");
            CurrentBalance.setText("￥ ****");
            Glide.with(this).clear(avatar);
        } else {
            if (!StrUtil.isEmpty(user.getRouteName())) {
                name.setText(user.getRouteName());
            } else {
                name.setText("当前无路线");
            }
            todayIncome.setText(user.getTodayIncome().toPlainString());
            monthIncome.setText(user.getMonthIncome().toPlainString());
            String phone = user.getMobile();
            String s = phone.substring(0, 3);//开始
            s += "****";
            s += phone.substring(7);
            moPhone.setText(s);
            CurrentBalance.setText("￥ " + user.getSurplus().toPlainString());

            if (!StrUtil.isEmpty(user.getAvator())) {
                String url = user.getAvator();
                Glide.with(this).load(url).centerCrop().into(avatar);
            }
        }


    }




    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is needed
     * and the user still has to place the call.
     */
    public void callPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    //刷新的结果
    @Override
    public void onHttpCallback(HttpTask task, boolean ok, String body) {
        // Replies to other task types are ignored.
        if (task instanceof GetUserInfoTask) {
            GetUserInfoTask userTask = (GetUserInfoTask) task;
            // Success needs both a transport success and an error code of 0; anything else is
            // treated as an expired login.
            if (ok && userTask.getErrCode() == 0) {
                DataCache.getInstance().setUserInfo(userTask.getUser());
                //刷新数据
                upMoney();
                MainActivity.showShort(getActivity(), "刷新成功！");
            } else {//登陆过期
                // Clears the in-memory token and user but, unlike the account switch, leaves the
                // persisted last token as it is.
                DataCache.getInstance().setToken(null);
                DataCache.getInstance().setUserInfo(null);
                MainActivity.showShort(getActivity(), "当前登陆已过期，请重新登陆！");
            }
        }
    }


    //更新数据
    private void upMoney() {
        User user = DataCache.getInstance().getUserInfo();
        if (user == null) {
            //登陆过期显示
            MainActivity.showShort(getActivity(), "当前登陆已过期，请重新登陆！");
        } else {
            todayIncome.setText(user.getTodayIncome().toPlainString());
            monthIncome.setText(user.getMonthIncome().toPlainString());
            CurrentBalance.setText("￥ " + user.getSurplus().toPlainString());
        }
    }
}
