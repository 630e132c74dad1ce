/*
 * Base activity that the app's screens extend. onCreate records the activity with AppManager,
 * registers a local receiver for the "again_login" broadcast, and creates a Presence that the
 * lifecycle methods reuse. Subclasses set the public title flags and strings and then call
 * initTitleView, which inflates the matching ViewStubs and always adds a status banner.
 * showNetwork and hideNetwork share mIntScrollProgress: a worker thread lowers it, and mHandler
 * applies it on the main thread as the banner's top margin. While the user is logged in, onStop
 * and onStart send unavailable and available presence over the XMPP connection.
 */
package com.norsaza.luckmomdoctor.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.activity.LoginActivity;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.widget.AlertDialog;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

public class BaseFrameActivity extends FragmentActivity {

    private static final String TAG = "BaseFrameActivity";
    /**
     * These title settings are read only inside initTitleView, so a subclass must set them before
     * calling it.
     */
    public boolean mBlnTitleGoBack;
    public boolean mBlnIsMiddleLayout;
    public boolean mBlnTitleRightImageExist;
    public boolean mBlnIsRightChatLayout;
    public String mStrTitleLeft;
    public String mStrTitle;
    public String mStrTitleRight;
    /**
     * initTitleView fills these views for subclasses to use. mVTitleLeft stays null when
     * mBlnTitleGoBack picks the back layout. mVTitleRight stays null for the image and chat
     * variants.
     */
    public View mVTitleLeft;
    public View mVCheck;
    public View mVTitleRight;
    public ImageView mImgViewTitleRight;
    public ImageView mImgViewCheckStatus;
    public TextView mTxtCheckStatus;
    /**
     * This is the banner's current topMargin, which is in pixels. It starts at 0, and hideNetwork
     * lowers it in steps of 5 toward mIntMoveDistance.
     */
    private int mIntScrollProgress = 0;
    /**
     * When the margin reaches this value, the slide-out ends and the banner is hidden. Starting
     * from 0, that takes 14 steps of 5, or about 700 ms at one step per 50 ms.
     */
    private final int mIntMoveDistance = -70;
    /**
     * Each activity has its own Presence. Its current type records what onStop last sent, so
     * onStart knows whether to restore availability.
     */
    private Presence mPresence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with finishActivity in onDestroy.
        AppManager.getAppManager().addActivity(this);
        Log.i(TAG, "BaseFrameActivity=====" + this.getClass().getName());

        //注册监听异地登录。
        IntentFilter lIntentFilter = new IntentFilter();
        lIntentFilter.addAction("again_login");
        // The receiver is registered for the whole life of the activity, not just while it is
        // visible. Every live instance, including ones in the back stack, therefore receives the
        // broadcast and builds its own dialog.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, lIntentFilter);

        // The type starts as available, so the first onStart sends nothing. onStart sends a packet
        // only after onStop has switched the type to unavailable.
        mPresence = new Presence(Presence.Type.available);
    }

    /**
     * Empty hook; the class itself never calls it.
     */
    public void createTitle() {

    }

    /**
     * ViewStub.inflate replaces the stub in the hierarchy, so a second call would find no stub and
     * fail. Call this once, after setContentView with a layout that has these stub ids. The back
     * button wins over left text, and right text wins over the right image, which wins over the
     * chat layout. Middle text and the middle layout use separate stubs, so both can appear.
     */
    public void initTitleView() {
        if (mBlnTitleGoBack) {
            ViewStub lVStubLeft = (ViewStub) findViewById(R.id.ly_simpletitlebar_left);
            lVStubLeft.setLayoutResource(R.layout.title_back);
            lVStubLeft.inflate();
        } else if (!TextUtils.isEmpty(mStrTitleLeft)) {
            ViewStub lVStubLeft = (ViewStub) findViewById(R.id.ly_simpletitlebar_left);
            lVStubLeft.setLayoutResource(R.layout.title_left_textview);
            View lVTopView = lVStubLeft.inflate();
            TextView lTxtLeft = (TextView) lVTopView.findViewById(R.id.title_left_text);
            lTxtLeft.setText(mStrTitleLeft);
            mVTitleLeft = lTxtLeft;
        }

        if (!TextUtils.isEmpty(mStrTitle)) {
            ViewStub lVStubMiddle = (ViewStub) findViewById(R.id.ly_simpletitlebar_middle);
            lVStubMiddle.setLayoutResource(R.layout.title_middle_textview);
            View lVTopView = lVStubMiddle.inflate();
            TextView lTxtLeft = (TextView) lVTopView.findViewById(R.id.title_middle_text);
            lTxtLeft.setText(mStrTitle);
        }

        if (mBlnIsMiddleLayout) {
            ViewStub lVStubMiddle = (ViewStub) findViewById(R.id.ly_simpletitlebar_middle_view);
            lVStubMiddle.setLayoutResource(R.layout.title_middle_wenda);
            lVStubMiddle.inflate();
        }

        if (!TextUtils.isEmpty(mStrTitleRight)) {
            ViewStub lVStubRight = (ViewStub) findViewById(R.id.ly_simpletitlebar_right);
            lVStubRight.setLayoutResource(R.layout.title_right_textview);
            View lVTopView = lVStubRight.inflate();
            TextView lTxtRight = (TextView) lVTopView.findViewById(R.id.title_right_text);
            lTxtRight.setText(mStrTitleRight);
            mVTitleRight = lTxtRight;
        } else if (mBlnTitleRightImageExist) {
            ViewStub lVStubRight = (ViewStub) findViewById(R.id.ly_simpletitlebar_right);
            lVStubRight.setLayoutResource(R.layout.title_right_imageview);
            View lVTopView = lVStubRight.inflate();
            ImageView lImgViewTitleRight = (ImageView) lVTopView.findViewById(R.id.title_right_image);
            mImgViewTitleRight = lImgViewTitleRight;
        } else if (mBlnIsRightChatLayout) {
            ViewStub lVStubRight = (ViewStub) findViewById(R.id.ly_simpletitlebar_right);
            lVStubRight.setLayoutResource(R.layout.title_right_chat);
            lVStubRight.inflate();

        }

        //有网络和无网络。
        ViewStub lVStubCheckStatus = (ViewStub) findViewById(R.id.check_status);
        // This stub is inflated regardless of the flags. Before initTitleView has run, mVCheck is
        // null, so showNetwork and hideNetwork do nothing.
        lVStubCheckStatus.setLayoutResource(R.layout.title_check_status);
        View lVCheck = lVStubCheckStatus.inflate();
        mVCheck = lVCheck.findViewById(R.id.check_status_layout);
        mImgViewCheckStatus = (ImageView) lVCheck.findViewById(R.id.check_status_image);
        mTxtCheckStatus = (TextView) lVCheck.findViewById(R.id.check_status_text);
    }


    /**
     * Acts only while the banner is GONE, so repeated calls while it is visible do not queue extra
     * hide timers.
     */
    public void showNetwork() {

        if (mVCheck != null && mVCheck.getVisibility() == View.GONE) {
            mIntScrollProgress = 0;
            // The margin is reset because a finished slide-out leaves its last margin, for example
            // -65, on the view. mHandler resets only the counter.
            ViewGroup.MarginLayoutParams lLayoutParams = (ViewGroup.MarginLayoutParams) mVCheck.getLayoutParams();
            lLayoutParams.topMargin = mIntScrollProgress;
            mVCheck.requestLayout();
            mVCheck.setVisibility(View.VISIBLE);
            mImgViewCheckStatus.setImageResource(R.drawable.not_network);
            mTxtCheckStatus.setText(R.string.ly_check_network);
            // Handler() binds to the calling thread's looper, so this must run on the main thread.
            // The slide-out starts after 3000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideNetwork();
                }
            }, 3000);
        }
    }

    /**
     * Hides the banner at once, without the slide. A running hideNetwork loop also stops, because
     * it checks for GONE.
     */
    public void hideNetworkResume() {

        if (mVCheck != null) {
            mVCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the slide on a new thread that sleeps 50 ms between steps. Each step is posted to
     * mHandler, which alone changes the layout. The loop ends when the counter reaches
     * mIntMoveDistance or the banner becomes GONE.
     */
    public void hideNetwork() {

        if (mVCheck != null) {
            mIntScrollProgress = 0;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mVCheck.getVisibility() != View.GONE && mIntScrollProgress > mIntMoveDistance) {

                        // Example: the counter goes 0, -5, ..., -70. The step that reaches -70
                        // posts the message in which mHandler hides the banner and resets the
                        // counter to 0.
                        mIntScrollProgress = mIntScrollProgress - 5;
                        mHandler.sendEmptyMessage(0);
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /** 停止聊天相关的服务（旧版首页 ui.MainActivity 重写它） */
    public void stopService() {
        LMApplication.getInstance().stopService(this);
    }

    public void go_back(View view) {
        finish();
    }

    /**
     * This handler is created on the main thread along with the activity, so handleMessage runs
     * there. It reads the shared counter at handling time; the message itself carries no value.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mIntScrollProgress <= mIntMoveDistance) {
                mVCheck.setVisibility(View.GONE);
                mIntScrollProgress = 0;
            } else {
                ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) mVCheck.getLayoutParams();
                lp1.topMargin = mIntScrollProgress;
                mVCheck.requestLayout();
            }
        }
    };

    /**
     * 用于展示异地登录的广播接收器
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // The positive button opens LoginActivity without finishing this activity. The
            // negative button's listener is empty.
            if ("again_login".equals(action)) {
                new AlertDialog(BaseFrameActivity.this).builder()
                        .setTitle(getString(R.string.ly_login_again))
                        .setMsg(getString(R.string.ly_other_account_login))
                        .setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent l_Intent = new Intent(BaseFrameActivity.this, LoginActivity.class);
                                BaseFrameActivity.this.startActivity(l_Intent);
                            }
                        }).setNegativeButton(getString(R.string.ly_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate.
        AppManager.getAppManager().finishActivity(this);
        LocalBroadcastManager.getInstance(BaseFrameActivity.this).unregisterReceiver(receiver);
    }


    //开启xmpp服务时，同步登录状态。
    @Override
    protected void onStart() {
        super.onStart();
        if (LMApplication.getInstance().isLogin()) {
            // Only an earlier onStop makes the type unavailable, so this restores availability
            // once when the user returns.
            if (mPresence.getType().equals(Presence.Type.unavailable)) {
                XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
                // Packets go out only over a connected connection. If it is disconnected, the type
                // stays unavailable and the next onStart tries again.
                if (connection.isConnected()) {
                    mPresence.setType(Presence.Type.available);
                    connection.sendPacket(mPresence);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Presence is sent only when CommonUtils.isAppOnForeground reports false, not on every
        // stop.
        if (LMApplication.getInstance().isLogin() && !CommonUtils.isAppOnForeground(this)) {
            XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
            if (connection.isConnected()) {
                // If the connection is down, the type is left unchanged, so the following onStart
                // sends nothing.
                mPresence.setType(Presence.Type.unavailable);
                connection.sendPacket(mPresence);
            }

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The push and analytics library calls here are paired with matching calls in onPause.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }
}
