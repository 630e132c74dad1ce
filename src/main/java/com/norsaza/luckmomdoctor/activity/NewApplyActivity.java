/*
 * Lists new client applications, filled from the cached response of the getmynewclient request.
 * onCreate builds the adapter on mApplylList and then calls requestGetMyNewClient, where only the
 * onReadCache callback handles data, reading the "list" array from the cached JSON object. The
 * parsed entries replace the list's contents in place, and a message to mHandler then makes the
 * adapter redraw.
 */
package com.norsaza.luckmomdoctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.PregnantItemAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.UserChatBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.widget.LYLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 新的申请列表
 *
 */
public class NewApplyActivity extends BaseActivity {
    private static final String TAG = "NewApplyActivity";
    private ListView mLvPregnant;
    private PregnantItemAdapter mApplyadapter;
    /**
     * Shared with mApplyadapter from initView on; every refill goes through clear and addAll on
     * this same instance.
     */
    private List<UserChatBean> mApplylList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_apply);
        createTitle();
        initView();
        // The request must follow initView, because its cache callback writes into mApplylList and
        // triggers a redraw of mApplyadapter, both created there.
        requestGetMyNewClient();
    }

    @Override
    public void createTitle() {
        super.createTitle();
        mBlnTitleGoBack = true;
        mStrTitle = getString(R.string.ly_new_apply);
        initTitleView();
    }

    private void initView() {
        mLvPregnant = (ListView) findViewById(R.id.pull_lv_new_apply);
        mApplylList = new ArrayList<UserChatBean>();
        mApplyadapter = new PregnantItemAdapter(this, mApplylList, true ,this);
        mLvPregnant.setAdapter(mApplyadapter);
    }


    private void requestGetMyNewClient() {
        List<NameValuePair> lList = new ArrayList<NameValuePair>();

        ApiClient.postHaveCache(true , this, "http://api.clinic.example/reply/getmynewclient", lList, new NetWorkLisner() {

            @Override
            public void onStop() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onResultSuccess(JsonElement responseData) {
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onReadCache(String strCacheData, boolean isExistCache) {
                // Without a cached copy nothing changes, so on a first open the list stays empty.
                if (isExistCache) {
                    Gson gson = new Gson();
                    JsonElement js = gson.fromJson(strCacheData, JsonElement.class);
                    if(!js.isJsonNull()){
                        JsonElement l_eleList = js.getAsJsonObject().get("list");
                        // A missing or JSON-null "list" field leaves the current entries
                        // untouched.
                        if (l_eleList != null && !l_eleList.isJsonNull()) {
                            mApplylList.clear();
                            List<UserChatBean> lList = gson.fromJson(l_eleList, new TypeToken<List<UserChatBean>>() {
                            }.getType());
                            mApplylList.clear();
                            mApplylList.addAll(lList);
                            // The redraw is posted to mHandler instead of being done here, so
                            // notifyDataSetChanged runs on the looper of the thread that
                            // constructed the activity.
                            mHandler.sendEmptyMessage(0);
                            LYLog.i(TAG, mApplylList.toString());
                        }
                    }
                }

            }
        });
    }

    /**
     * Created with the default constructor while the activity is constructed, so it is bound to
     * that thread's looper; any message, whatever its what value, refreshes the adapter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mApplyadapter.notifyDataSetChanged();
        }
    };
}
