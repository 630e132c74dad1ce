/*
 * Handles the login screen for doctor accounts. It checks the phone number, posts the credentials
 * with an MD5 token built from the device ANDROID_ID, and routes the user by the audit status in
 * the reply. onCreate injects the views, fills the fields from any saved login, opens the local
 * SQLite helper and configures the Umeng update and analytics SDKs. onResume reloads loginConfig
 * and initializes the XMPP manager with it. The status-2 branch of the login callback then reuses
 * that same loginConfig for the chat login, so onResume must have run first. Every successful
 * login writes a "flag" preference, saves the returned bean with the typed password, and finishes
 * the activity.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.umeng.update.UmengUpdateAgent;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.LoginConfig;
import com.norsaza.luckmomdoctor.db.SQLite;
import com.norsaza.luckmomdoctor.im.LoginTask;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 实现登录功能的Activity
 */
public class UserLoginActivity extends BaseActivity {

    private String Tag = "UserLoginActivity";

    @ViewInject(R.id.btn_user_login)
    private Button mLoginBtn;

    @ViewInject(R.id.edttxt_user_login_telno)
    private EditText mTelEditText;

    @ViewInject(R.id.edttxt_user_login_pwd)
    private EditText mPwdEditText;

    @ViewInject(R.id.btn_register)
    private Button btn_register;

    @ViewInject(R.id.btn_forgetpassword)
    private Button btn_forgetPassword;

    @ViewInject(R.id.image_app)
    private ImageView image_app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        // Injection must follow setContentView, because the annotated ids are looked up in the
        // view hierarchy it inflates.
        ViewUtils.inject(this);

        // init reads the injected EditTexts, so it has to run after injection.
        init();

        int version = 1;
        // Creates the SQLite helper for the named database file, passing 1 as the schema version.
        new SQLite(getApplicationContext(), "xflySQLite.db", null, version);

        // 检查软件更新
        UmengUpdateAgent.update(getApplicationContext());

        // 使用SDK发送加密的统计数据
        AnalyticsConfig.enableEncrypt(true);
        // 仅在可调试构建中开启debug模式，方便定位错误
        MobclickAgent.setDebugMode(
                (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // 获取友盟在线参数
        MobclickAgent.updateOnlineConfig(getApplicationContext());
        MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {

            @Override
            public void onDataReceived(JSONObject data) {
            }
        });

        // 自定义session的创建和退出时间
        MobclickAgent.setSessionContinueMillis(30 * 1000L);

        // Lets the Umeng SDK record uncaught exceptions.
        MobclickAgent.setCatchUncaughtExceptions(true);
    }

    /**
     * Set in init and read by login; the + "" concatenation turns a null ANDROID_ID into the text
     * "null", so the MD5 call always gets a string.
     */
    private String androidId;
    /**
     * Opened in login() and used inside the success callback to persist the flag.
     */
    private SharedPreferences sp;
    /**
     * Becomes true only on a successful login, and is stored under the key "flag".
     */
    private boolean flag;

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, so loginConfig and the XMPP manager are
        // refreshed each time, not just once.
        super.onResume();
        // 获取登录配置
        loginConfig = getLoginConfig();
        // 启动XMPP连接
        XmppConnectionManager.getInstance().init(loginConfig);
    }

    /**
     * Assigned in onResume; the status-2 branch overwrites its username and password before
     * starting LoginTask.
     */
    private LoginConfig loginConfig;

    private void init() {
        TelephonyManager tm = (TelephonyManager) this.getBaseContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // ANDROID_ID is later hashed into the login token.
        androidId = Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID)
                + "";
        // Returns the bean stored by saveLoginInfo at the end of an earlier successful login,
        // which includes the typed password. When it is null, the fields stay empty.
        DoctorBean l_doctor = application.getLoginInfo();
        if (l_doctor != null) {
            this.mTelEditText.setText(l_doctor.getDoctor_phone());
            this.mPwdEditText.setText(l_doctor.getPassword());
        }
    }

    /**
     * Both buttons open UserRegisterActiivty, with isRegister telling the two flows apart. The
     * forget-password path also passes whatever phone text is typed, which may be empty.
     */
    @OnClick({R.id.btn_register, R.id.btn_forgetpassword})
    private void onlick(View view) {
        switch (view.getId()) {
            case R.id.btn_register:
                Intent l_intent = new Intent(UserLoginActivity.this,
                                             UserRegisterActiivty.class);
                l_intent.putExtra("isRegister", true);
                startActivity(l_intent);
                break;
            case R.id.btn_forgetpassword:
                Intent l_intent2 = new Intent(UserLoginActivity.this,
                                              UserRegisterActiivty.class);
                l_intent2.putExtra("isRegister", false);
                l_intent2.putExtra("phone", mTelEditText.getText().toString());
                startActivity(l_intent2);
                break;
        }
    }

    @OnClick(R.id.btn_user_login)
    public void login(View view) {
        // Mode 0 is Context.MODE_PRIVATE.
        sp = getSharedPreferences("flag", 0);

        String l_strTel = mTelEditText.getText().toString();
        // Only the phone format is checked locally. An invalid number shows a toast and sends
        // nothing, while the password goes out unchecked.
        if (!StringUtils.isTelNum(l_strTel)) {
            UIHelper.toastMsg(this, "请输入正确的手机号");
            return;
        }
        // Declared final so the anonymous callback can store it into the bean after the server
        // replies.
        final String l_strPwd = mPwdEditText.getText().toString();

        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("tel_no", l_strTel));
        list.add(new BasicNameValuePair("password", l_strPwd));
        // The token is the MD5 of the ANDROID_ID, so the same device always sends the same token.
        list.add(new BasicNameValuePair("token", StringUtils.MD5(androidId)));
        list.add(new BasicNameValuePair("client_type", "android"));
        // The listener shows the progress dialog in onStart and hides it in onStop; only the
        // success result is handled here.
        ApiClient.post("http://api.example/doctor/login", list, null,
                       new ApiClient.NetWorkLisner() {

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
                               UIHelper.toastMsg(getApplicationContext(), "登录成功");

                               Gson gson = new Gson();
                               // The server reply is mapped onto DoctorBean; its audit data drives
                               // the routing below.
                               DoctorBean l_doctor = gson.fromJson(bizdata, DoctorBean.class);

                               flag = true;
                               SharedPreferences.Editor editor = sp.edit();
                               editor.putBoolean("flag", flag);
                               // commit() writes synchronously, so the flag is on disk before any
                               // new screen starts.
                               editor.commit();

                               // 根据账户审核状态跳转到对应页面
                               if (0 == l_doctor.getAudit_data().getStatus()) {
                                   // Status 0 opens UserCheckActivity. The branches below map
                                   // statuses 1, 2 and 3. Any other status starts no screen but
                                   // still reaches the save and finish at the end.
                                   Intent l_intent = new Intent(UserLoginActivity.this,
                                                                UserCheckActivity.class);
                                   l_intent.putExtra("Flag ", true);
                                   startActivity(l_intent);
                               } else if (1 == l_doctor.getAudit_data().getStatus()) {
                                   Intent l_intent = new Intent(UserLoginActivity.this,
                                                                UserAuditStatusActivity.class);
                                   // Status 1 opens the audit status screen with isPass set to
                                   // false.
                                   l_intent.putExtra("isPass", false);
                                   startActivity(l_intent);
                               } else if (2 == l_doctor.getAudit_data().getStatus()) {
                                   Intent l_intent = null;
                                   // "0".equals(...) also handles a null used value. "0" opens the
                                   // audit status screen with isPass true, and anything else opens
                                   // MainActivity.
                                   if ("0".equals(l_doctor.getAudit_data().getUsed())) {
                                       l_intent = new Intent(UserLoginActivity.this,
                                                             UserAuditStatusActivity.class);
                                       l_intent.putExtra("isPass", true);
                                   } else {
                                       l_intent = new Intent(UserLoginActivity.this,
                                                             MainActivity.class);
                                   }
                                   // 登录聊天服务
                                   loginConfig.setPassword("CHAT_PASSWORD_PLACEHOLDER");
                                   // The chat account name is the phone number prefixed with "d",
                                   // e.g. 13800000000 becomes "d13800000000".
                                   loginConfig.setUsername("d" + l_strTel);
                                   LoginTask loginTask = new LoginTask(UserLoginActivity.this,
                                                                       loginConfig);
                                   // LoginTask runs asynchronously, and the next screen starts
                                   // without waiting for the chat login to finish.
                                   loginTask.execute();

                                   startActivity(l_intent);
                               } else if (3 == l_doctor.getAudit_data().getStatus()) {
                                   Intent l_intent = new Intent(UserLoginActivity.this,
                                                                UserNoAuditActivity.class);
                                   Bundle lBundle = new Bundle();
                                   // Passes the audit data as a Serializable under "bean";
                                   // UserNoAuditActivity reads it back by that key.
                                   lBundle.putSerializable("bean", l_doctor.getAudit_data());
                                   l_intent.putExtras(lBundle);
                                   startActivity(l_intent);
                               }
                               // The password comes from the input field rather than the reply,
                               // and the saved bean is what init uses to pre-fill the form next
                               // time.
                               l_doctor.setPassword(l_strPwd);
                               l_doctor.setRegister(true);
                               application.saveLoginInfo(l_doctor);

                               // Removes the login screen from the back stack after any successful
                               // login, whichever branch ran.
                               finish();
                           }
                       });

    }

}
