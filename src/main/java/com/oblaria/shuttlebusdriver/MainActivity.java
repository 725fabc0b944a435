package com.oblaria.shuttlebusdriver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.oblaria.shuttlebusdriver.adapter.MyFragmentPagerAdapter;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.bean.User;
import com.oblaria.shuttlebusdriver.common.httptask.GetPrivacyInfoTask;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.ui.fragment.IndexFragment;
import com.oblaria.shuttlebusdriver.ui.fragment.MineFragment;
import com.oblaria.shuttlebusdriver.ui.pub.BaseActivity;
import com.oblaria.shuttlebusdriver.utils.SharedPreferenceUtil;
import com.google.android.material.tabs.TabLayout;

public class MainActivity extends BaseActivity implements HttpCallback {

    private TabLayout tabs;
    private ViewPager viewPager;
    private MyFragmentPagerAdapter paperAdapter;
    private IndexFragment indexFragment;
    private MineFragment mineFragment;
    private FragmentManager fragmentManager;
    private static MainActivity mainTabActivity;
    private int backCount = 0;
    private User user;
    private Runnable backCountRunnable;
    private String msg;
    private String privacy;
    private Handler mHandler = new Handler(Looper.getMainLooper());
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
        // Reuse the fragments the FragmentManager restored after recreation, so the pager does not
        // hold new copies beside the restored ones. These keys must match the ones the fragments
        // were saved under.
        if (savedInstanceState != null) {
            mineFragment = (MineFragment) fragmentManager.getFragment(savedInstanceState, "mineFragment");
            indexFragment = (IndexFragment) fragmentManager.getFragment(savedInstanceState, "indexFragment");
        }
        // Falls back to new instances on first launch or when a key was not saved.
        mineFragment = mineFragment == null ? new MineFragment() : mineFragment;
        indexFragment = indexFragment == null ? new IndexFragment() : indexFragment;
        // The order of addItem fixes the tab positions: 0 is home and 1 is mine, which
        // customTabView below relies on.
        paperAdapter.addItem("首页", indexFragment);
        paperAdapter.addItem("我的", mineFragment);
        viewPager.setAdapter(paperAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views must be
        // applied after it.
        tabs.setupWithViewPager(viewPager);
        tabs.addOnTabSelectedListener(new OnTabSelect());

        customTabView(0, "首页", R.drawable.ic_icon_home);
        customTabView(1, "我的", R.drawable.sel_icon_capital);

        //判断是否获取到权限
        boolean isContainsPermissionKey = SharedPreferenceUtil.contains(this, "permission_desc");

        // The privacy info is requested when the flag is missing or stored as false, and skipped
        // only when it is stored as true.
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
        checkToken();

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





}
