/*
 * Shows the driver's orders in three swipeable pages (current, upcoming and past), each a
 * fragment, with a tab strip above them. init builds the fragments, adds them to a pager adapter
 * in tab order, and binds the tabs to the pager.
 */
package com.oblaria.shuttlebusdriver.ui.pub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.adapter.MyFragmentPagerAdapter;
import com.oblaria.shuttlebusdriver.ui.fragment.FutureOrderFragment;
import com.oblaria.shuttlebusdriver.ui.fragment.PastOrderFragment;
import com.oblaria.shuttlebusdriver.ui.fragment.TodayOrderFragment;
import com.google.android.material.tabs.TabLayout;

public class OrderActivity extends BaseActivity
{
    private ViewPager viewPager;
    private TabLayout tabs;
    private TodayOrderFragment todayOrderFragment;          //本次订单
    private FutureOrderFragment futureOrderFragment;        //未来订单
    private PastOrderFragment pastOrderFragment;            //往日订单
    private FragmentManager fragmentManager;
    private MyFragmentPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_activity_order);
        setTitleTV("订单");

        init();
    }

    private void init()
    {
        tabs= findViewById(R.id.tabs);

        /* Fragment的赋值判断 */
        todayOrderFragment = todayOrderFragment == null ? new TodayOrderFragment() : todayOrderFragment;
        futureOrderFragment = futureOrderFragment == null ? new FutureOrderFragment() : futureOrderFragment;
        pastOrderFragment = pastOrderFragment == null ? new PastOrderFragment() : pastOrderFragment;

        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        // The order of addItem calls sets the page order: current orders at index 0, then
        // upcoming, then past.
        pagerAdapter.addItem("本次订单", todayOrderFragment);
        pagerAdapter.addItem("未来订单", futureOrderFragment);
        pagerAdapter.addItem("往日订单", pastOrderFragment);

        viewPager = (ViewPager) findViewById(R.id.viewpager2);
        viewPager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(viewPager);  //将 TabLayout 和 ViewPager 关联起来。
        // Added after setupWithViewPager, which already keeps tab and page selection in sync; this
        // listener's callbacks have empty bodies.
        tabs.addOnTabSelectedListener(new OnTabSelect());
    }

    /**
     * Static launcher that passes no extras.
     */
    public static void open(Activity context)
    {
        Intent intent = new Intent(context,OrderActivity.class);
        context.startActivity(intent);
    }

    private class OnTabSelect implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }
}
