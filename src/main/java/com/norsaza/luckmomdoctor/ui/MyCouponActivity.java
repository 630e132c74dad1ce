/*
 * Shows the doctor's coupon producers on a two-page ViewPager: the first page holds a starred list
 * and a list of current coupons, the second a list of expired ones. The two title views switch
 * pages, and onPageSelected restyles them and, on the second page, reloads the expired list.
 * Current coupons are fetched with effected=1 on every resume, and the starred list is rebuilt
 * from their star_flag; expired ones are fetched with effected=0. A "STAR" refresh posts the new
 * star state for a current coupon and patches both lists from the server's reply. Tapping any row
 * opens MyQRCodeActivity with a scan link built from that row's producer_id and shuffle_code.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.MyConponAdapter;
import com.norsaza.luckmomdoctor.adapter.MyStarConponAdapter;
import com.norsaza.luckmomdoctor.adapter.MyViewPagerAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.MyConponBean;
import com.norsaza.luckmomdoctor.net.ApiClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyCouponActivity extends BaseActivity {
    private TextView title1, title2;

    private ViewPager viewPager;

    private List<View> views;

    private MyViewPagerAdapter adapter;

    private View view1, view2;

    /**
     * Index of the last selected page. It is set only in onPageSelected.
     */
    private int currIndex = 0;

    private ListView lv_my_coupon, lv_star_coupon, lv_fairle_coupon;

    /**
     * Current (effected=1) coupons shown on the first page. requestModifyCoupon indexes this list
     * with mCurrentPosition and replaces that entry with the server's reply.
     */
    private List<MyConponBean> mListBeans;
    private MyConponAdapter mConponAdapter;

    /**
     * Beans from mListBeans whose star_flag is 1. The list is filled only by appending, so it has
     * to be cleared before each reload.
     */
    private List<MyConponBean> mStarList;
    /**
     * Expired coupons. This stays null until the second page is first selected.
     */
    private List<MyConponBean> mFairleList;
    private MyStarConponAdapter mStarConponAdapter;
    private MyConponAdapter mFairleConponAdapter;
    private TextView saomiao_code;

    /**
     * Position in mListBeans of the coupon whose star is being changed. It is kept in a field so
     * the response callback can replace the same entry.
     */
    private int mCurrentPosition;

    @ViewInject(R.id.btn_add)
    private ImageButton btn_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_coupon);
        ViewUtils.inject(this);
        InitTextView();
        InitViewPager();
        // The first page's adapters are bound here, after InitViewPager has found their list
        // views. The expired-list adapter is deferred to onPageSelected.
        mListBeans = new ArrayList<>();
        mConponAdapter = new MyConponAdapter(application, mListBeans, false);
        lv_my_coupon.setAdapter(mConponAdapter);

        mStarList = new ArrayList<>();
        mStarConponAdapter = new MyStarConponAdapter(application, mStarList);
        lv_star_coupon.setAdapter(mStarConponAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The starred list is cleared first because the effected=1 response only appends to it;
        // without this, each resume would duplicate its entries. mListBeans needs no clearing here
        // because the response clears it.
        mStarList.clear();
        mStarConponAdapter.notifyDataSetChanged();
        requestGetMyProduceList(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void InitTextView() {
        title1 = (TextView) findViewById(R.id.txt_title1);
        title2 = (TextView) findViewById(R.id.txt_title2);

        // Indices 0 and 1 match the order in which view1 and view2 are added to views.
        title1.setOnClickListener(new MyOnClickListener(0));
        title2.setOnClickListener(new MyOnClickListener(1));
    }

    @Override
    public void refresh(Object... param) {
        super.refresh(param);
        // param[0] must be a String tag. Any tag other than "STAR" gets only the base refresh.
        String strFlag = (String) param[0];
        // "STAR": param[1] is the list position, param[2] the new star state
        if ("STAR".equals(strFlag)) {
            mCurrentPosition = (int) param[1];
            Boolean isSelect = (boolean) param[2];
            // param[1] has to be a position in mListBeans, because requestModifyCoupon reads the
            // producer from that list.
            requestModifyCoupon(isSelect);
        }
    }


    /**
     * Opens MyCouponAddActivity. Any new coupon appears through the effected=1 reload in onResume
     * when this screen returns.
     */
    @OnClick({R.id.btn_add})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                Intent l_intent = new Intent(this, MyCouponAddActivity.class);
                startActivity(l_intent);
                break;
        }
    }

    private void InitViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vPager);
        views = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();
        view1 = inflater.inflate(R.layout.fragement_my_coupon1, null);
        lv_star_coupon = (ListView) view1.findViewById(R.id.lv_star_coupon);
        // Rows here read from mStarList, so the scan link belongs to the starred bean at that
        // position, not to the bean in mListBeans.
        lv_star_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCouponActivity.this, MyQRCodeActivity.class);
                // The link is the scan path followed by producer_id/<id>/shuffle_code/<code>. The
                // producer id is also passed separately as "produce_id".
                String str = "http://clinic.example/pay/getcouponbyscan/" + "producer_id/" + mStarList.get(position).getProducer_id() + "/" + "shuffle_code/" + mStarList.get(position).getShuffle_code();
                intent.putExtra("content", str);
                intent.putExtra("produce_id", mStarList.get(position).getProducer_id());
                startActivity(intent);
            }
        });

        lv_my_coupon = (ListView) view1.findViewById(R.id.lv_my_coupon);
        lv_my_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCouponActivity.this, MyQRCodeActivity.class);
                String str = "http://clinic.example/pay/getcouponbyscan/" + "producer_id/" + mListBeans.get(position).getProducer_id() + "/" + "shuffle_code/" + mListBeans.get(position).getShuffle_code();
                intent.putExtra("content", str);
                intent.putExtra("produce_id", mListBeans.get(position).getProducer_id());
                startActivity(intent);
            }
        });

        view2 = inflater.inflate(R.layout.fragement_my_coupon2, null);
        lv_fairle_coupon = (ListView) view2.findViewById(R.id.lv_my_coupon2);
        lv_fairle_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCouponActivity.this, MyQRCodeActivity.class);
                String str = "http://clinic.example/pay/getcouponbyscan/" + "producer_id/" + mFairleList.get(position).getProducer_id() + "/" + "shuffle_code/" + mFairleList.get(position).getShuffle_code();
                intent.putExtra("content", str);
                intent.putExtra("produce_id", mFairleList.get(position).getProducer_id());
                // Only expired rows add the isFairle extra. The other two lists send the same
                // extras without it.
                intent.putExtra("isFairle", true);
                startActivity(intent);
            }
        });

        views.add(view1);
        views.add(view2);

        adapter = new MyViewPagerAdapter(views);
        viewPager.setAdapter(adapter);
        // The page change listener is attached only after this call, so this initial selection
        // never reaches onPageSelected.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private class MyOnClickListener implements View.OnClickListener {

        private int index = 0;

        public MyOnClickListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int
                positionOffsetPixels) {


        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Page 0 only restyles the titles. Its data is refreshed in onResume, not here.
            currIndex = position;
            if (currIndex == 0) {
                title1.setTextColor(getResources().getColor(R.color.titleblue));
                title2.setTextColor(getResources().getColor(R.color.white));

                title1.setBackgroundResource(R.drawable.coupon_left_white_oval);
                title2.setBackgroundResource(R.drawable.coupon_right_blue_oval);

            }
            // Every selection of page 1 refetches expired coupons. Before the request, mFairleList
            // and its adapter are created if needed so that the response has a list to fill.
            if (currIndex == 1) {

                // the expired-coupon list is created on first visit of the second page
                if (mFairleList == null) {
                    mFairleList = new ArrayList<>();
                    mFairleConponAdapter = new MyConponAdapter(application, mFairleList, true);
                    lv_fairle_coupon.setAdapter(mFairleConponAdapter);
                }

                title1.setTextColor(getResources().getColor(R.color.white));
                title2.setTextColor(getResources().getColor(R.color.titleblue));

                title1.setBackgroundResource(R.drawable.coupon_left_blue_oval);
                title2.setBackgroundResource(R.drawable.coupon_right_white_oval);

                requestGetMyProduceList(0);
            }
        }

    }


    /**
     * effectede chooses the result set: 1 refills the current and starred lists, and any other
     * value refills the expired list, which must already exist by then.
     */
    private void requestGetMyProduceList(final int effectede) {
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("effected", String.valueOf(effectede)));
        ApiClient.post("http://clinic.example/doctor/getmyproducerlist", list, null, new ApiClient.NetWorkLisner() {
            @Override
            public void onStop() {
                cancelPd();
            }

            @Override
            public void onStart() {
                showPd();
            }

            @Override
            public void onResultSuccess(JsonElement bizdata) {

                // The reply's "list" member is decoded into beans. This expects bizdata to be a
                // JSON object containing that member.
                JsonElement l_json = bizdata.getAsJsonObject().get("list");
                Gson l_gson = new Gson();
                List<MyConponBean> l_List = l_gson.fromJson(l_json,
                        new TypeToken<List<MyConponBean>>() {
                        }.getType());
                if (effectede == 1) {
                    mListBeans.clear();
                    mListBeans.addAll(l_List);
                    mConponAdapter.notifyDataSetChanged();

                    // Starred beans are appended from the new list, and together with the clear in
                    // onResume this rebuilds the starred list. Example: three beans with star_flag
                    // 1, 0, 1 add two entries.
                    for (int i = 0; i < l_List.size(); i++) {
                        MyConponBean l_bean = l_List.get(i);
                        if (l_bean.getStar_flag() == 1) {
                            mStarList.add(l_bean);
                        }
                    }
                    mStarConponAdapter.notifyDataSetChanged();
                } else {
                    mFairleList.clear();
                    mFairleList.addAll(l_List);
                    mFairleConponAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void requestModifyCoupon(final Boolean star_flag) {
        List<NameValuePair> list = new ArrayList<>();
        // The producer comes from mListBeans at the stored position, so the star toggle always
        // applies to a current coupon.
        list.add(new BasicNameValuePair("producer_id", String.valueOf(mListBeans.get(mCurrentPosition).getProducer_id())));
        if (star_flag) {
            list.add(new BasicNameValuePair("star_flag", "1"));
        } else {
            list.add(new BasicNameValuePair("star_flag", "0"));
        }
        ApiClient.post("http://clinic.example/doctor/modifycouponproducerstar", list, null, new ApiClient.NetWorkLisner() {
            @Override
            public void onStop() {
                cancelPd();
            }

            @Override
            public void onStart() {
                showPd();
            }

            @Override
            public void onResultSuccess(JsonElement bizdata) {
                Gson gson = new Gson();
                // The reply is decoded as a single coupon bean and used as the updated state of
                // that producer.
                MyConponBean l_bean = gson.fromJson(bizdata, MyConponBean.class);
                if (star_flag) {
                    mStarList.add(l_bean);
                    mStarConponAdapter.notifyDataSetChanged();
                } else {
                    // The iterator's remove drops entries while looping. Every starred entry with
                    // the same producer_id is removed, not only the first.
                    for (Iterator<MyConponBean> iter = mStarList.iterator(); iter.hasNext(); ) {
                        MyConponBean s = iter.next();
                        if (s.getProducer_id() == l_bean.getProducer_id()) {
                            iter.remove();
                        }
                    }

                    mStarConponAdapter.notifyDataSetChanged();
                }

                // The updated bean replaces the old one at the same position, so the current list
                // shows the new star state.
                mListBeans.set(mCurrentPosition, l_bean);
                mConponAdapter.notifyDataSetChanged();
            }
        });
    }
}
