/*
 * Hosts the driver app's two-tab main screen, runs a privacy consent check on launch and restores
 * the user from a saved token. onCreate builds the ViewPager and TabLayout and swaps each tab for
 * a custom icon-and-text view. It then starts a privacy-text request unless consent is already
 * stored as true, and calls checkToken. Both requests pass this activity as the HttpCallback, and
 * onHttpCallback tells them apart by task type. The privacy reply opens a blocking consent dialog,
 * and the user-info reply stores the user or invalidates the token.
 */
package com.oblaria.shuttlebusdriver;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.oblaria.shuttlebusdriver.adapter.MyFragmentPagerAdapter;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.Const;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.PreferenceHelper;
import com.oblaria.shuttlebusdriver.common.StrUtil;
import com.oblaria.shuttlebusdriver.common.bean.User;
import com.oblaria.shuttlebusdriver.common.httptask.GetPrivacyInfoTask;
import com.oblaria.shuttlebusdriver.common.httptask.GetUserInfoTask;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;
import com.oblaria.shuttlebusdriver.ui.fragment.IndexFragment;
import com.oblaria.shuttlebusdriver.ui.fragment.MineFragment;
import com.oblaria.shuttlebusdriver.ui.pub.BaseActivity;
import com.oblaria.shuttlebusdriver.utils.SharedPreferenceUtil;

public class MainActivity extends BaseActivity implements HttpCallback {

    private TabLayout tabs;
    private ViewPager viewPager;
    private MyFragmentPagerAdapter paperAdapter;
    private IndexFragment indexFragment;
    private MineFragment mineFragment;
    private FragmentManager fragmentManager;
    /**
     * Set on each onCreate, so getInstance returns the most recently created MainActivity, or null
     * before any has been created.
     */
    private static MainActivity mainTabActivity;
    /**
     * Counts back presses inside the 3000 ms window; 0 means the next press only shows the hint.
     */
    private int backCount = 0;
    private User user;
    private Runnable backCountRunnable;
    private String msg;
    private String privacy;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays true from the moment a user-info request is sent until its reply is handled, so
     * repeated checkToken calls send at most one request.
     */
    private boolean checkingToken = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainTabActivity = this;
        fragmentManager = getSupportFragmentManager();
        paperAdapter = new MyFragmentPagerAdapter(fragmentManager);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabs = (TabLayout) findViewById(R.id.tabs);
        // After recreation, reuses the fragments saved under these keys so the pager does not hold
        // duplicate instances; a missing entry yields null and is replaced below.
        if (savedInstanceState != null) {
            mineFragment = (MineFragment) fragmentManager.getFragment(savedInstanceState, "mineFragment");
            indexFragment = (IndexFragment) fragmentManager.getFragment(savedInstanceState, "indexFragment");
        }
        mineFragment = mineFragment == null ? new MineFragment() : mineFragment;
        indexFragment = indexFragment == null ? new IndexFragment() : indexFragment;
        paperAdapter.addItem("首页", indexFragment);
        paperAdapter.addItem("我的", mineFragment);
        viewPager.setAdapter(paperAdapter);
        tabs.setupWithViewPager(viewPager);
        tabs.addOnTabSelectedListener(new OnTabSelect());

        // Runs after setupWithViewPager, because getTabAt only returns tabs once the pager has
        // created them; the icons here are the unselected variants.
        customTabView(0, "首页", R.drawable.ic_icon_home);
        customTabView(1, "我的", R.drawable.sel_icon_capital);

        //判断是否获取到权限
        boolean isContainsPermissionKey = SharedPreferenceUtil.contains(this, "permission_desc");

        // The request is sent when no consent was ever recorded or when it was recorded as false;
        // only a stored true skips it.
        if(!isContainsPermissionKey){
            GetPrivacyInfoTask task = new GetPrivacyInfoTask();
            new HttpClient()
                    .get(task, this);
        }else{
            boolean isAccessPermission = SharedPreferenceUtil.getBoolean(this, "permission_desc", false);
            if(!isAccessPermission){
                GetPrivacyInfoTask task = new GetPrivacyInfoTask();
                new HttpClient()
                        .get(task, this);
            }
        }
        // Runs whether or not the privacy request was sent, so both requests can be in flight at
        // once.
        checkToken();

    }


    /**
     * Builds the consent dialog from the fetched privacy HTML, so it must only run after privacy
     * has been set in onHttpCallback.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示: ");
        TextView textView = new TextView(this);
        textView.setText(Html.fromHtml(privacy));
        // Lets links inside the HTML respond to taps rather than showing as plain text.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setPadding(50, 30, 50, 10);
        builder.setView(textView);
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Storing true is what stops the next launch from fetching the privacy text again.
                SharedPreferenceUtil.putBoolean(MainActivity.this, "permission_desc", true);
                dialog.cancel();
            }
        });
        builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining records false and ends the process, so the dialog is shown again on
                // the next launch.
                SharedPreferenceUtil.putBoolean(MainActivity.this, "permission_desc", false);
                System.exit(0);
                dialog.cancel();
            }
        });
        // Not cancelable, so back or an outside tap cannot dismiss it without a choice.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Styles a newly selected tab: blue text, with the icon chosen by matching the tab's title
     * text, so the titles here must stay identical to those passed to customTabView.
     */
    private void changeTabNormal(TabLayout.Tab tab) {
        try {
            View view = tab.getCustomView();
            ImageView img_title = view.findViewById(R.id.tab_image);
            TextView txt_title = view.findViewById(R.id.tab_text);
            txt_title.setTextColor(Color.parseColor("#1575FB"));
            if (txt_title.getText().toString().equals("首页"))
                img_title.setImageResource(R.drawable.ic_tab_index);
            else if (txt_title.getText().toString().equals("我的"))
                img_title.setImageResource(R.drawable.ic_tab_my);


        } catch (Exception ex) {

        }
    }

    /**
     * Restores a deselected tab to grey text and the same icons customTabView first set, again
     * keyed by the title text.
     */
    private void noChangeTabNormal(TabLayout.Tab tab) {
        try {
            View view = tab.getCustomView();
            ImageView img_title = view.findViewById(R.id.tab_image);
            TextView txt_title = view.findViewById(R.id.tab_text);
            txt_title.setTextColor(Color.parseColor("#868789"));

            if (txt_title.getText().toString().equals("首页"))
                img_title.setImageResource(R.drawable.ic_icon_home);
            else if (txt_title.getText().toString().equals("我的"))
                img_title.setImageResource(R.drawable.sel_icon_capital);
        } catch (Exception ex) {

        }
    }

    public static MainActivity getInstance() {
        return mainTabActivity;
    }

    /**
     * Inflates a tab view with the given icon and title and attaches it to the tab at index; an
     * index with no tab is silently skipped.
     */
    private void customTabView(int index, String str, int imageBgID) {
        View view = LayoutInflater.from(this).inflate(R.layout.pub_item_tab_main, null);
        ImageView img_title = view.findViewById(R.id.tab_image);
        TextView txt_title = view.findViewById(R.id.tab_text);

        img_title.setImageResource(imageBgID);
        txt_title.setText(str);

        TabLayout.Tab tabAt = tabs.getTabAt(index);
        if (tabAt != null) {
            tabAt.setCustomView(view);
        }

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * 处理TabLayout点击事件
     */
    private class OnTabSelect implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            changeTabNormal(tab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            noChangeTabNormal(tab);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    /**
     * Double-press back: the first press shows a hint and arms a 3000 ms reset, and a second press
     * before the reset sends the app to the home screen instead of finishing this activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backCountRunnable == null) {
                // Created once and reused, so removeCallbacks can find the same instance that was
                // posted.
                backCountRunnable = () -> {
                    backCount = 0;
                };
            }
            // Cancels any pending reset so that it cannot clear the count between two quick
            // presses.
            mHandler.removeCallbacks(backCountRunnable);
            if (backCount == 0) {
                backCount++;
                if (msg == null)
                    msg = "再按一次退出程序";
                showShort(MainActivity.this, msg);
                // Example: press at 0 ms sets backCount to 1; press at 2000 ms goes home; if
                // instead no press comes by 3000 ms, the runnable sets backCount back to 0.
                mHandler.postDelayed(backCountRunnable, 3000);
            } else {
                // Clearing msg lets the default hint text be set again on the next first press.
                msg = null;
                backCount = 0;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        }
        return false;
    }

    /**
     * Restores a session from the last saved token: the token goes into DataCache first, then a
     * user-info request checks it.
     */
    public void checkToken() {
        if (checkingToken) {
            return;
        }
        String token = PreferenceHelper.getString(Const.PREFS_LAST_TOKEN);
        // With no saved token nothing is sent and checkingToken stays false, so a later call can
        // still start a check.
        if (StrUtil.isEmpty(token)) {
            return;
        }
        DataCache.getInstance().setToken(token);
        checkingToken = true;
        GetUserInfoTask task = new GetUserInfoTask(token);
        new HttpClient().get(task, this);
    }

    public User getUserInfo() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void onHttpCallback(HttpTask task, boolean ok, String body) {
        // Dispatches on the task's runtime type because both requests share this one callback.
        if (task instanceof GetPrivacyInfoTask) {
            // Success needs both a completed request and error code 0; on any failure no dialog is
            // shown.
            if (ok && task.getErrCode() == 0) {
                privacy = ((GetPrivacyInfoTask) task).getPrivacy();
                showDialog();
            }
        } else if (task instanceof GetUserInfoTask) {
            // Reset before the result is checked, so a failed check still allows a later
            // checkToken call to retry.
            checkingToken = false;
            GetUserInfoTask userTask = (GetUserInfoTask) task;
            if (ok && userTask.getErrCode() == 0) {
                // Stores the user both on this activity and in DataCache.
                setUser(userTask.getUser());
                DataCache.getInstance().setUserInfo(userTask.getUser());
            } else {
                // A refused token is dropped from the cache, unless a newer one replaced it.
                DataCache.getInstance().invalidateToken(task.getParams().get("token"));
            }
        }
    }
}
