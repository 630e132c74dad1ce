/*
 * Shows a patient's detail screen: a header built from the UserChatBean passed in the starting
 * intent, plus pregnancy figures loaded from the server for the "user_id" extra. onCreate sets up
 * the header first, then starts the request, whose cached JSON is parsed into mBean and rendered
 * by initData. The history rows open MedicalHistoryActivity with parts of mBean. The back-name row
 * opens an editor for a result that replaces mChatBean and redraws the header. Leaving by either
 * back path always returns the current mChatBean with RESULT_OK.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.RecordInFormationPregnantBean;
import com.norsaza.luckmomdoctor.bean.RecordInfomationBean;
import com.norsaza.luckmomdoctor.bean.RecordInformationContactBean;
import com.norsaza.luckmomdoctor.bean.UserChatBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.ImageUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 孕妇详情
 * 
 */
public class PregnantDetailActivity extends BaseActivity {

	private static final String TAG = "PregnantDetailActivity";

	private UserChatBean mChatBean; // 初始的数据
	private RecordInfomationBean mBean;
	@ViewInject(R.id.iv_headface)
	private ImageView iv_headface;
	@ViewInject(R.id.txt_phone)
	private TextView mTxtPhone;
	@ViewInject(R.id.txt_pregnant_week)
	private TextView mTxtPregnantWeek;
	// 备注名称
	@ViewInject(R.id.relative_backname)
	private RelativeLayout mLayBackName;
	@ViewInject(R.id.tv_prengant_Foetu)
	private TextView mTxtPrengantFoetu;
	@ViewInject(R.id.tv_pregnant_type)
	private TextView mTxtPregnantType;
	@ViewInject(R.id.tv_pregnant_bmi)
	private TextView mTxtPregnantBmi;
	private TextView mTxtPregnantTs;
	@ViewInject(R.id.tv_pregnant_count)
	private TextView mTxtPregnantCount;
	// 怀孕史
	@ViewInject(R.id.relative_pregnant_history)
	private RelativeLayout mLayPregnant;
	// 家族史
	@ViewInject(R.id.relative_family_history)
	private RelativeLayout mLayFamily;
	// 个人史
	@ViewInject(R.id.relative_personal_history)
	private RelativeLayout mTxtPersonal;

	private final int BACK_TYPE = 66;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pregnant_detail);
		createTitle();
		ViewUtils.inject(this);

		initView();
		requestGetInfomation();
	}

	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.ly_detail_data);
		initTitleView();
	}

	private void initView() {
		mBean = new RecordInfomationBean();
		// The starting intent must carry a serializable "UserChatBean" extra; without extras
		// getExtras() returns null and this line throws before the header is drawn.
		mChatBean = (UserChatBean) getIntent().getExtras().getSerializable("UserChatBean");
        mTxtPregnantTs = (TextView)findViewById(R.id.tv_pregnant_ts);
		initHeadview();
	}

	private void initHeadview() {

		// A non-zero back image id loads that stored file as the avatar; otherwise the avatar is
		// fetched by user id. The method is re-run after the back name is edited, so it must stay
		// safe to call more than once.
		if(mChatBean.getBackimg() != 0){
			ImageUtils.displyPregImg("http://app-server.example/Sjtdfile/getFileSteamById?file_id="+mChatBean.getBackimg(), iv_headface);
		}else{
			ImageUtils.displyPregImg("http://app-server.example/sjtdfile/getuserheaderimg/user_id/" + mChatBean.getUser_id(), iv_headface);
		}
		mTxtPhone.setText(StringUtils.showUserPhone(mChatBean.getBackname(),mChatBean.getUser_name(),mChatBean.getUser_phone()));
	}

	@Override
	public void go_back(View view) {
		backResult();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Both the title back button and the hardware back key come here, so the caller always gets
	 * RESULT_OK with the possibly edited mChatBean under the same "UserChatBean" key it sent in.
	 */
	private void backResult() {
		Intent mIntent = getIntent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("UserChatBean", mChatBean);
		mIntent.putExtras(mBundle);
		this.setResult(RESULT_OK, mIntent);
		finish();
	}

	@OnClick({
			R.id.relative_backname,
			R.id.relative_pregnant_history,
			R.id.relative_family_history,
			R.id.relative_personal_history })
	private void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.relative_backname: // 修改备注
              intent = new Intent(PregnantDetailActivity.this,PregnantBacknameActivity.class);
          	  Bundle mBundle = new Bundle();
  			  mBundle.putSerializable("UserChatBean", mChatBean);
  			  intent.putExtras(mBundle);
              // The request code BACK_TYPE (66) is what onActivityResult checks before taking the
              // edited bean.
              startActivityForResult(intent,BACK_TYPE);
			break;
		case R.id.relative_pregnant_history:
			// 怀孕史
			intent = new Intent(PregnantDetailActivity.this, MedicalHistoryActivity.class);
			// health_flag 1, 2 and 3 mark pregnancy, family and personal history. The text extra
			// is added only when mBean has loaded a non-empty value, so a tap before data arrives
			// opens the screen with the flag alone.
			intent.putExtra("health_flag", 1);
			if (mBean != null && mBean.getCondition() != null && !StringUtils.isEmpty(mBean.getCondition().getPregnant_history())) {
				intent.putExtra("pregHistory", mBean.getCondition().getPregnant_history());
			}
			startActivity(intent);
			break;
		case R.id.relative_family_history:
			// 家族史
			intent = new Intent(PregnantDetailActivity.this, MedicalHistoryActivity.class);
			intent.putExtra("health_flag", 2);
			if (mBean != null && mBean.getCondition() != null && !StringUtils.isEmpty(mBean.getCondition().getFamil_dease())) {
				intent.putExtra("familyHistory", mBean.getCondition().getFamil_dease());
			}
			startActivity(intent);

			break;
		case R.id.relative_personal_history:
			// 个人史
			intent = new Intent(PregnantDetailActivity.this, MedicalHistoryActivity.class);
			if (mBean != null && mBean.getCondition() != null && !StringUtils.isEmpty(mBean.getCondition().getPrivate_dease())) {
				intent.putExtra("personalHistory", mBean.getCondition().getPrivate_dease());
			}
			intent.putExtra("health_flag", 3);

			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取孕妇信息接口
	 */

	private void requestGetInfomation() {

		final String USER_RECORD_URL = "http://app-server.example/users/getpregnantInfoSummary";

		List<NameValuePair> lList = new ArrayList<NameValuePair>();
		// The user id comes from its own "user_id" int extra, not from the UserChatBean; if it is
		// absent, "0" is sent.
		lList.add(new BasicNameValuePair("user_id", getIntent().getIntExtra("user_id", 0) + ""));

		// In this class the screen is filled only from onReadCache; onResultSuccess leaves the
		// views untouched.
		ApiClient.postHaveCache(true, this, USER_RECORD_URL, lList, new NetWorkLisner() {

			@Override
			public void onStop() {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onResultSuccess(JsonElement resultJson) {
			}

			@Override
			public void onReadCache(String cacheJson, boolean isExistCache) {
				if (isExistCache) {
					Gson gson = new Gson();
					JsonElement js = gson.fromJson(cacheJson, JsonElement.class);
					// A JSON null body leaves mBean as the empty bean made in initView, so the
					// history rows still open without text.
					if (!js.isJsonNull()) {
						mBean = gson.fromJson(js, RecordInfomationBean.class);
						if (mBean != null) {
							initData(mBean);
						}
					}
				}

			}

			@Override
			public void onFail() {
			}

			@Override
			public void onError(ErrorBean bean) {
				// Server-side errors are shown to the user as a toast holding the error_info text.
				CommonUtils.toastMsg(PregnantDetailActivity.this, bean.getError_info().toString());
			}
		});
	}

	// 孕妇信息
	private void initData(RecordInfomationBean bean) {

		RecordInformationContactBean contactBena = bean.getContact();

		RecordInFormationPregnantBean pregnant = bean.getPregnant();
		/**
		 * -------------怀孕信息-------------
		 */
		if (pregnant == null || contactBena==null) {
			return;
		}

		String[] strFote = new String[] {
				" ",
				getString(R.string.ly_single_births),
				getString(R.string.ly_twin),
				getString(R.string.ly_multiple_births) };
		// The count is used directly as an index: 1, 2 and 3 pick single, twin and multiple
		// births, and 0 shows a blank. The conception type below follows the same 0 to 3 scheme.
		mTxtPrengantFoetu.setText(strFote[pregnant.getFoetu_num()]);

		String[] strtype = new String[] {
				" ",
				getString(R.string.ly_natural),
				getString(R.string.ly_Artificial),
				getString(R.string.ly_tube) };
		mTxtPregnantType.setText("" + strtype[pregnant.getIngravidation_type()]);

		mTxtPregnantBmi.setText(pregnant.getBmi() + "");

		// Both dates are expected as "yyyy-MM-dd", for example "2020-01-15"; a string that fails
		// to parse is logged and its step skipped.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		Date date_c = null;
		try {
			if (pregnant.getLast_menstruation() != null && !pregnant.getLast_menstruation().equals("") && contactBena != null && contactBena.getBirthday() != null) {
				date_c = sdf.parse(contactBena.getBirthday());// 孕妇生日
				calendar.setTime(date_c);
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		Date date_d = null;
		try {
			// When this parse succeeds it replaces whatever the birthday step set on calendar, so
			// the elapsed days below are counted from the last menstruation date.
			if (pregnant.getLast_menstruation() != null && !pregnant.getLast_menstruation().equals("")) {
				date_d = sdf.parse(pregnant.getLast_menstruation());// 末次月经
				calendar.setTime(date_d);
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		int preg_days = 0;
		if (date_d != null) {
			// The week is the number of completed weeks since the last menstruation. For
			// example, 45 days gives week 6.
			preg_days = (int) ((System.currentTimeMillis() - calendar.getTimeInMillis()) / (24L * 60 * 60 * 1000));
			mTxtPregnantWeek.setText(getString(R.string.ly_pregnant_week, preg_days / 7));
		} else {
			// With no parsable last menstruation date the week shows as 0.
			mTxtPregnantWeek.setText(getString(R.string.ly_pregnant_week, 0));
		}

		mTxtPregnantCount.setText(getString(
				R.string.ly_pregnant_birth,
				pregnant.getPregnant_count(),
				pregnant.getDelivery_count()));

        // 是否有ts
        if(mBean != null) {
            // A week above 0 means a test was recorded: the text takes that week and the 0h, 1h
            // and 2h values, each spaced by two blanks. Otherwise a fixed "no result" string is
            // shown.
            int intWeek = mBean.getPregnant().getDiabetes75gweek();
            if(intWeek > 0) {
                String strTs = String.format(getString(R.string.ly_ts_info)
                        , intWeek
                        , "  "
                        , mBean.getPregnant().getDiabetes75g0h()
                        , "  "
                        , mBean.getPregnant().getDiabetes75g1h()
                        , "  "
                        , mBean.getPregnant().getDiabetes75g2h());
                mTxtPregnantTs.setText(strTs);
            } else {
                mTxtPregnantTs.setText(R.string.ly_no_ts);
            }
        }


		/**
		 * -------------怀孕信息-------------
		 */
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK answer to the back-name request replaces mChatBean; the returned intent
		// must carry the bean under "UserChatBean", and the header is then redrawn.
		if (requestCode == BACK_TYPE && resultCode == RESULT_OK) {
			mChatBean = (UserChatBean) data.getExtras().getSerializable("UserChatBean");
			initHeadview();
		}
	}

}
