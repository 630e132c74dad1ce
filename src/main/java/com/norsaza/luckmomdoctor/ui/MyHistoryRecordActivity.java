/*
 * Shows two history-record tabs in a ViewPager; each tab is a FragmentMyHistoryRecord, built with
 * false and true respectively. Tapping a title moves the pager to that tab, and the page change
 * listener recolors both titles so the selected one is drawn on a white oval and the other on a
 * blue one. Page views are reported to Umeng analytics while the screen is visible.
 */
package com.norsaza.luckmomdoctor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseFrameActivity;
import com.norsaza.luckmomdoctor.fragment.FragmentMyHistoryRecord;
import com.norsaza.luckmomdoctor.fragment.MyFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyHistoryRecordActivity extends BaseFrameActivity
{
    private FragmentMyHistoryRecord fragment1;
    private FragmentMyHistoryRecord fragment2;
    private MyFragmentAdapter adapter;
    private ViewPager viewPager;
    private ArrayList<Fragment> list;
    private TextView title1, title2;

    private int currIndex = 0;// 当前页卡编号
    private List<View> views;// Tab页面列表


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, because the platform
        // throws if it is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_historyrecord);
        ViewUtils.inject(this);
        InitTextView();
        InitViewPager();

    }

    /*
     *  友盟统计
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // Session and page tracking are paired with the matching calls in onPause under the same
        // page name, so each visit is counted from resume to pause.
        MobclickAgent.onResume(getApplicationContext());
        MobclickAgent.onPageStart("MyHistoryRecordActivity");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(getApplicationContext());
        MobclickAgent.onPageEnd("MyHistoryRecordActivity");
    }

    private void InitTextView()
    {
        title1 = (TextView) findViewById(R.id.txt_title1);
        title2 = (TextView) findViewById(R.id.txt_title2);

        title1.setOnClickListener(new MyOnClickListener(0));
        title2.setOnClickListener(new MyOnClickListener(1));
    }

    private void InitViewPager()
    {
        viewPager = (ViewPager) findViewById(R.id.vPager);
        list = new ArrayList<Fragment>();
        // The boolean is the only difference between the two tabs; index 0 holds the false one and
        // index 1 the true one, matching the title click indexes.
        fragment1 = new FragmentMyHistoryRecord(false);
        fragment2 = new FragmentMyHistoryRecord(true);
        list.add(fragment1);
        list.add(fragment2);
        adapter = new MyFragmentAdapter(list, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The listener is attached afterwards, so it is not invoked for this first selection, and
        // the initial title look comes from the layout.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }


    //滑动监听
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrollStateChanged(int arg0)
        {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }

        @Override
        public void onPageSelected(int arg0)
        {
            // Only indexes 0 and 1 are styled; the selected title gets titleblue text on a white
            // oval and the other gets white text on a blue oval.
            currIndex = arg0;
            if (currIndex == 0)
            {
                title1.setTextColor(getResources().getColor(R.color.titleblue));
                title2.setTextColor(getResources().getColor(R.color.white));
                title1.setBackgroundResource(R.drawable.coupon_left_white_oval);
                title2.setBackgroundResource(R.drawable.coupon_right_blue_oval);
            }
            if (currIndex == 1)
            {
                title1.setTextColor(getResources().getColor(R.color.white));
                title2.setTextColor(getResources().getColor(R.color.titleblue));
                title1.setBackgroundResource(R.drawable.coupon_left_blue_oval);
                title2.setBackgroundResource(R.drawable.coupon_right_white_oval);
            }
        }
    }

    /**
     * Public with a View parameter so a layout's android:onClick can call it; it simply closes the
     * screen.
     */
    public void go_back(View view)
    {
        finish();
    }


    //点击监听
    private class MyOnClickListener implements View.OnClickListener
    {
        /**
         * Pager index this title jumps to: 0 for title1 and 1 for title2.
         */
        private int index = 0;

        public MyOnClickListener(int i)
        {
            index = i;
        }

        @Override
        public void onClick(View v)
        {
            // When the page changes this triggers onPageSelected, which restyles the titles, so
            // the click itself does no styling.
            viewPager.setCurrentItem(index);
        }
    }
}
