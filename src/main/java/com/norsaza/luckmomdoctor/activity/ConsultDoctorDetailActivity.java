/*
 * Shows one doctor's profile, service and follower counts, the prices of two consult services and
 * the latest user comments. onCreate reads the doctor id from the intent and calls
 * requestGetDoctorDetail, which posts that id through ApiClient. The screen is filled only from
 * the onReadCache callback. When cached data exists, that callback parses it into mDetailBean,
 * attaches the two consult-type beans taken from service_list, and calls initView to bind every
 * field. Clicks do nothing until mDetailBean is set; after that they open the doctor introduction
 * page or the full comment list.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.norsaza.luckmomdoctor.adapter.UserReplyAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.ConsultDoctorDetailBean;
import com.norsaza.luckmomdoctor.bean.ConsultTypeBean;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.UserReplyBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.MyMesureListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 问诊详情顶部医生信息页面
 * 
 */
public class ConsultDoctorDetailActivity extends BaseActivity {
	@ViewInject(R.id.txt_doctor_name)
	private TextView mTxtDoctorName;// 医生名字
	@ViewInject(R.id.txt_job)
	private TextView mTxtDoctorJob;// 医生职位
	@ViewInject(R.id.txt_depart)
	private TextView mTxtDoctorDepart;// 医生科室
	@ViewInject(R.id.txt_doctor_introduce_detail)
	private TextView mTxtDoctorIntroduceDetail;// 医生简介
	@ViewInject(R.id.txt_hostpital)
	private TextView mTxtDoctorHostpital;// 医生所在医院
	@ViewInject(R.id.txt_service_count)
	private TextView mTxtServiceCount;// 服务总人数
	@ViewInject(R.id.txt_follow_count)
	private TextView mTxtFansCount;// 关注量
	@ViewInject(R.id.txt_alllook_doctor)
	private TextView mTxtAllLookDoctor;// 全孕期看医生
	@ViewInject(R.id.txt_personal_doctor)
	private TextView mTxtPersonalDoctor;// 个人医生
	@ViewInject(R.id.txt_all_price)
	private TextView mTxtAllLookPrice;// 全孕期看医生价格
	@ViewInject(R.id.txt_personal_price)
	private TextView mTxtPersonalPrice;// 个人医生价格
	@ViewInject(R.id.txt_user_reply)
	private TextView mTxtUserEvaluate;// 用户评论
	@ViewInject(R.id.txt_look_all)
	private TextView mTxtLookAll;
	@ViewInject(R.id.iv_headface)
	private ImageView mImgViewDoctorHeadface;// 头像
	@ViewInject(R.id.relative_personal)
	private RelativeLayout mLayPersonal;
	@ViewInject(R.id.relative_all)
	private RelativeLayout mLayAllLook;
	@ViewInject(R.id.relative_lookall_reply)
	private RelativeLayout mLayLookAllEvaluate;
	@ViewInject(R.id.relative_lookdoc_detail)
	private RelativeLayout mLayLookDocDetail;
	@ViewInject(R.id.lv_reply)
	private MyMesureListView mListviewEvaluate;
	/**
	 * Parsed detail from the cached response; it stays null until onReadCache parses data, and
	 * both initView and onClick check it first.
	 */
	private ConsultDoctorDetailBean mDetailBean;
	/**
	 * Doctor id from the "doctor_id" extra, or 0 when the extra is absent; it is sent as the
	 * request parameter and passed on to the comment list screen.
	 */
	private int mIntDoctorId;
	/**
	 * The getProvide() value meaning a service is offered; any other value shows the "not given"
	 * text and makes the row unclickable.
	 */
	private final int serviceOpen = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_doctordetail);
		createTitle();
		// Fills every @ViewInject field from the layout set just above; it must run before
		// requestGetDoctorDetail, because the network callbacks use those fields.
		ViewUtils.inject(this);
		mIntDoctorId = getIntent().getIntExtra("doctor_id", 0);

		requestGetDoctorDetail();
	}

	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.setahome_overview);
		initTitleView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/** 初始化view */
	private void initView() {
		if (mDetailBean != null) {
			DoctorBean doctorBean = mDetailBean.getDoctor_info();
			if (doctorBean != null) {
				// The avatar URL is built from the doctor id, with default_doctor_face given as
				// the fallback drawable; a non-null returned bitmap is applied at once, and on
				// null the view is left as loadImage set it.
				Bitmap bitmapHead = LMApplication.getInstance().mBitmapLoader
						.loadImage(
								mImgViewDoctorHeadface,
								"http://app-host.example/sjtdfile/getdocheaderimg/doctor_id/"
										+ doctorBean.getDoctor_id(),
								R.drawable.default_doctor_face);
				if (bitmapHead != null) {
					mImgViewDoctorHeadface.setImageBitmap(bitmapHead);
				}
				mTxtDoctorName.setText(doctorBean.getReal_name());
				mTxtDoctorJob.setText(doctorBean.getDuty());
				mTxtDoctorDepart.setText(doctorBean.getDepart());
				mTxtDoctorIntroduceDetail.setText(doctorBean.getSkill());
				mTxtDoctorHostpital.setText(doctorBean.getHospital());
				mTxtFansCount.setText(doctorBean.getFollow_cnt());
			}
			// 问诊总数
			mTxtServiceCount.setText(String.valueOf(mDetailBean
					.getService_count()));
			// 是否开启了私人医生
			ConsultTypeBean docTypeBean =mDetailBean.getType2Bean();
			// Offered service: the price shows as currency symbol + moneyFromDouble(week price) +
			// "/" + the week label, and the row becomes clickable.
			if (docTypeBean.getProvide() == serviceOpen) {
				mTxtPersonalPrice.setText(getString(R.string.ly_rmb_symbol) +StringUtils.moneyFromDouble( Double.valueOf(docTypeBean.getWeek_price()))+ "/"
						+ getString(R.string.ly_week));
				mLayPersonal.setClickable(true);
			} else {
				mTxtPersonalPrice.setText(R.string.ly_not_given);
				mLayPersonal.setClickable(false);
			}
			// 是否开启了全孕期
			ConsultTypeBean lookTypeBean = mDetailBean.getType3Bean();
			// Same rule as the personal-doctor row, applied to the type-3 bean.
			if (lookTypeBean.getProvide() == serviceOpen) {
				mTxtAllLookPrice.setText(getString(R.string.ly_rmb_symbol)+StringUtils.moneyFromDouble(Double.valueOf(lookTypeBean.getWeek_price()))
						+ "/" + getString(R.string.ly_week));
				mLayAllLook.setClickable(true);
			} else {
				mTxtAllLookPrice.setText(R.string.ly_not_given);
				mLayAllLook.setClickable(false);
			}
			// 最新用户评论列表
			mTxtUserEvaluate.setText("(" + mDetailBean.getComment_count() + ")");
			List<UserReplyBean> lReplyBeans = mDetailBean.getCommnent_list();
			UserReplyAdapter lReplyAdapter = new UserReplyAdapter(this,
					lReplyBeans,false,true);
			mListviewEvaluate.setAdapter(lReplyAdapter);

		}
	}

	@OnClick({ R.id.relative_lookdoc_detail, R.id.relative_lookall_reply,
			R.id.txt_look_all, R.id.relative_all, R.id.relative_personal })
	private void onClick(View view) {
		// Taps are ignored until the detail has been loaded, because every branch depends on its
		// data.
		if (mDetailBean != null) {
			switch (view.getId()) {
			case R.id.relative_lookdoc_detail:// /医生详情
				Intent lIntent = new Intent(this, DoctorIntroduceActivity.class);
				Bundle bundle = new Bundle();
				// The DoctorBean is passed as a Serializable extra under the key "bean".
				bundle.putSerializable("bean", mDetailBean.getDoctor_info());
				lIntent.putExtras(bundle);
				startActivity(lIntent);
				break;
			// Both the comment row and the "look all" text open the same comment list, passing the
			// doctor id and isThanks=false.
			case R.id.relative_lookall_reply:
			case R.id.txt_look_all:// /近期评价查看更多
				Intent lIntent2 = new Intent(this,
						ConsultUserReplyActivity.class);
				lIntent2.putExtra("doctor_id", mIntDoctorId);
				lIntent2.putExtra("isThanks", false);
				startActivity(lIntent2);
				break;
			case R.id.relative_personal:// /个人医生

				break;
			case R.id.relative_all:// /全孕期看医生

				break;
			}
		}
	}

	/**
	 * 获取问诊详情
	 * 
	 */
	private void requestGetDoctorDetail() {
		// The request carries one form parameter, doctor_id, sent as a decimal string.
		List<NameValuePair> lList = new ArrayList<NameValuePair>();
		lList.add(new BasicNameValuePair("doctor_id", String
				.valueOf(mIntDoctorId)));
		// Results come back through the NetWorkLisner callbacks; only onReadCache and onError act
		// here, and the screen is built from the string delivered to onReadCache.
		ApiClient.postHaveCache(true, this, "http://app-host.example/doctor/getdoctordetail",
				lList, new NetWorkLisner() {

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
					public void onReadCache(String strCacheData,
							boolean isExistCache) {
						// Placeholder labels shown in place of the name, department and hospital
						// when there is no data.
						TextView txtNameNull = (TextView) findViewById(R.id.txt_doctor_name_null);
						TextView txtDepartNull = (TextView) findViewById(R.id.txt_depart_null);
						TextView txtHosNull = (TextView) findViewById(R.id.txt_hostpital_null);
						// With no cache, the placeholders are shown and the real name, department,
						// hospital, count and price views are hidden; with a cache, the reverse
						// happens and the data is parsed.
						if (!isExistCache) {
							txtNameNull.setVisibility(View.VISIBLE);
							txtDepartNull.setVisibility(View.VISIBLE);
							txtHosNull.setVisibility(View.VISIBLE);
							mTxtDoctorName.setVisibility(View.GONE);
							mTxtDoctorDepart.setVisibility(View.GONE);
							mTxtDoctorHostpital.setVisibility(View.GONE);
							mTxtServiceCount.setVisibility(View.GONE);
							mTxtFansCount.setVisibility(View.GONE);
							mTxtPersonalPrice.setVisibility(View.GONE);
							mTxtAllLookPrice.setVisibility(View.GONE);

						} else {
							txtNameNull.setVisibility(View.GONE);
							txtDepartNull.setVisibility(View.GONE);
							txtHosNull.setVisibility(View.GONE);
							mTxtDoctorName.setVisibility(View.VISIBLE);
							mTxtDoctorDepart.setVisibility(View.VISIBLE);
							mTxtDoctorHostpital.setVisibility(View.VISIBLE);
							mTxtServiceCount.setVisibility(View.VISIBLE);
							mTxtFansCount.setVisibility(View.VISIBLE);
							mTxtPersonalPrice.setVisibility(View.VISIBLE);
							mTxtAllLookPrice.setVisibility(View.VISIBLE);
							Gson gson = new Gson();
							JsonElement js = gson.fromJson(strCacheData,
									JsonElement.class);
							// A JSON null stops the callback after the views have already been
							// switched to visible, so mDetailBean and the bound text are left
							// unchanged.
							if (js.isJsonNull()) {
								return;
							}
							mDetailBean = gson.fromJson(js,
									ConsultDoctorDetailBean.class);
							if (mDetailBean != null) {
								// The two consult types are read by hand from
								// service_list.consult_type_2 and consult_type_3 and attached with
								// setters; Gson returns null for a missing key, and in that case
								// the setter is skipped.
								JsonElement lElement = js.getAsJsonObject()
										.get("service_list");
								JsonElement lType2Element = lElement
										.getAsJsonObject().get("consult_type_2");
								JsonElement lType3Element = lElement
										.getAsJsonObject().get("consult_type_3");
								ConsultTypeBean lType2Bean = gson.fromJson(
										lType2Element, ConsultTypeBean.class);
								ConsultTypeBean lType3Bean = gson.fromJson(
										lType3Element, ConsultTypeBean.class);
								if (lType2Bean != null) {
									mDetailBean.setType2Bean(lType2Bean);
								}
								if (lType3Bean != null) {
									mDetailBean.setType3Bean(lType3Bean);
								}
								// Called only after the type beans are attached, because initView
								// reads getType2Bean and getType3Bean.
								initView();

							}

						}

					}

					@Override
					public void onFail() {

					}

					@Override
					public void onError(ErrorBean errorBean) {
						// Server errors are shown as a toast containing the error_info text.
						CommonUtils.toastMsg(ConsultDoctorDetailActivity.this,
								errorBean.getError_info().toString());
					}
				});
	}
}
