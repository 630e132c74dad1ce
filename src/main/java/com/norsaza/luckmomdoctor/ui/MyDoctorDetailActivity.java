/*
 * Shows one doctor's profile, service list and user comments, and lets the user follow or unfollow
 * that doctor. onCreate reads a MyQRCodeBean from the "bean" extra and requests the detail with
 * its belong_doctor_id. The success callback fills both lists, stores the DoctorBean and follow
 * state, then calls init to fill the header and attach the follow listener. Toggling the checkbox
 * first updates isFollowed and then calls requestFollow, which picks the follow or cancel endpoint
 * from that flag.
 */
package com.norsaza.luckmomdoctor.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.DoctorReplyAdapter;
import com.norsaza.luckmomdoctor.adapter.MyConsultAdapter;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.DoctorBean;
import com.norsaza.luckmomdoctor.bean.DoctorReplayBean;
import com.norsaza.luckmomdoctor.bean.MyConsultBean;
import com.norsaza.luckmomdoctor.bean.MyQRCodeBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.ApiClient.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.UIHelper;
import com.norsaza.luckmomdoctor.widget.ListViewUtils;
import com.norsaza.luckmomdoctor.widget.MyMesureListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 医生详情
 * 
 */
public class MyDoctorDetailActivity extends BaseActivity {
	private static final String TAG = "MyDoctorDetailActivity";

	@ViewInject(R.id.txt_thank)
	private TextView txt_thank;
	@ViewInject(R.id.txt_look_all)
	private TextView txt_look_all;
	@ViewInject(R.id.iv_headface)
	private ImageView iv_headface;

	@ViewInject(R.id.txt_doctor_name)
	private TextView txt_doctor_name;
	@ViewInject(R.id.txt_doctor_job)
	private TextView txt_doctor_job;
	@ViewInject(R.id.txt_doctor_hostipal)
	private TextView txt_doctor_hostipal;

	@ViewInject(R.id.cb_attention)
	private CheckBox cb_attention;

	@ViewInject(R.id.lv_consult)
	private MyMesureListView lv_consult;

	@ViewInject(R.id.txt_user_reply)
	private TextView txt_user_reply;

	@ViewInject(R.id.lv_reply)
	private MyMesureListView lv_reply;

	/**
	 * The only source of the doctor id for both the detail and the follow requests.
	 */
	private MyQRCodeBean mBean;

	private DoctorBean mDoctorBean;
	/**
	 * Shared between the checkbox listener, which sets it, and requestFollow, which reads it to
	 * pick the endpoint and the toast text.
	 */
	private boolean isFollowed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_doctordetail);
		ViewUtils.inject(this);
		// The activity must be started with a serializable MyQRCodeBean stored under "bean" in its
		// extras.
		mBean = (MyQRCodeBean) this.getIntent().getExtras()
				.getSerializable("bean");
		requestGetDoctorDetail();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Must run only after mDoctorBean is set, which happens in the detail success callback just
	 * before this call.
	 */
	private void init() {
		txt_doctor_name.setText(mDoctorBean.getReal_name());
		txt_doctor_job.setText(mDoctorBean.getDuty());
		txt_doctor_hostipal.setText(mDoctorBean.getHospital());
		application.getmBitmapUtils().display(
				iv_headface,
				"http://appserver.example/sjtdfile/getdocheaderimg/doctor_id/"
						+ mDoctorBean.getDoctor_id());

		// Only the followed state changes the text and colour here; otherwise the layout's own
		// text is kept.
		if (isFollowed) {
			cb_attention.setText("取消关注");
			cb_attention.setTextColor(Color.GRAY);
		}
		cb_attention.setChecked(isFollowed);

		// The listener is attached after setChecked above, so restoring the loaded state does not
		// send a follow request; only later user toggles do.
		cb_attention.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isFollowed = true;
					cb_attention.setText("取消关注");
					cb_attention.setTextColor(Color.GRAY);
					requestFollow();
				} else {
					isFollowed = false;
					cb_attention.setText("关注");
					cb_attention.setTextColor(Color.RED);
					requestFollow();
				}
			}
		});
	}

	@OnClick({ R.id.txt_thank, R.id.txt_look_all })
	private void onClick(View v) {
		// Taps before the detail request succeeds are ignored, since both targets need the loaded
		// doctor.
		if (mDoctorBean == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.txt_thank:
			Intent l_Intent = new Intent(MyDoctorDetailActivity.this,
					AdvisoryThanksActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Bean", mDoctorBean);
			l_Intent.putExtras(bundle);
			startActivity(l_Intent);
			break;
		case R.id.txt_look_all:
			Intent intent = new Intent(MyDoctorDetailActivity.this,
					MyDoctorDetailReplyActivity.class);
			intent.putExtra("doctor_id", mDoctorBean.getDoctor_id());
			startActivity(intent);
			break;
		}
	}

	private void requestGetDoctorDetail() {
		List<NameValuePair> _Params = new ArrayList<NameValuePair>();
		_Params.add(new BasicNameValuePair("doctor_id", String
				.valueOf(mBean.getBelong_doctor_id())));
		ApiClient.post("http://appserver.example/doctor/getdoctordetail", _Params, null,
				new NetWorkLisner() {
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
						// Reads doctor_info, service_list, commnent_list, comment_count and
						// followed from the same response object.
						JsonObject lJsonObject = bizdata.getAsJsonObject();
						JsonElement lDcotorInfoElement = lJsonObject
								.get("doctor_info");
						if ("1" == lJsonObject.get("followed").getAsString()) {
							isFollowed = true;
						} else {
							isFollowed = false;
						}
						Gson gson = new Gson();
						mDoctorBean = gson.fromJson(lDcotorInfoElement,
								DoctorBean.class);

						JsonElement l_serviceElement = lJsonObject
								.get("service_list");
						final List<MyConsultBean> l_List = gson
								.fromJson(
										l_serviceElement,
										new TypeToken<List<MyConsultBean>>() {
										}.getType());
						MyConsultAdapter mAdapter = new MyConsultAdapter(
								application, l_List);
						lv_consult.setAdapter(mAdapter);
						// Each list's height is recomputed from its children, so this call has to
						// come after setAdapter.
						ListViewUtils.setListViewHeightBasedOnChildren(lv_consult);
						lv_consult.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent l_intent = new Intent(MyDoctorDetailActivity.this,DoctorPayActivity.class);
								Bundle l_bundle = new Bundle();
								// The clicked position indexes l_List directly, and the chosen
								// service is passed to DoctorPayActivity under "Bean".
								l_bundle.putSerializable("Bean", l_List.get(position));
								l_intent.putExtras(l_bundle);

								startActivity(l_intent);
							}
						});

						JsonElement l_CommentElement = lJsonObject
								.get("commnent_list");
						final List<DoctorReplayBean> l_commentList = gson
								.fromJson(
										l_CommentElement,
										new TypeToken<List<DoctorReplayBean>>() {
										}.getType());
						DoctorReplyAdapter mCommentAdapter = new DoctorReplyAdapter(
								application, l_commentList);
						lv_reply.setAdapter(mCommentAdapter);
						ListViewUtils.setListViewHeightBasedOnChildren(lv_reply);

						// A comment_count of 12, for example, produces 用户评价(12).
						txt_user_reply.setText("用户评价("
								+ lJsonObject.get("comment_count")
										.getAsString() + ")");

						// The final follow state comes from reading followed as an integer, where
						// 1 means followed; init then shows this state on the checkbox.
						if (lJsonObject.get("followed").getAsInt() == 1) {
							cb_attention.setChecked(true);
							cb_attention.isChecked();
							isFollowed = true;
						} else {
							cb_attention.setChecked(false);
							isFollowed = false;
						}

						init();
					}
				});
	}

	private void requestFollow() {
		List<NameValuePair> _Params = new ArrayList<NameValuePair>();
		_Params.add(new BasicNameValuePair("doctor_id", String.valueOf(mBean.getBelong_doctor_id())));
		String strHost = "http://appserver.example/doctor/follow";
		// isFollowed already holds the new state set by the listener, so true posts to follow and
		// false to cancelfollow.
		if (!isFollowed) {
			strHost = "http://appserver.example/doctor/cancelfollow";
		}
		ApiClient.post(strHost, _Params, null, new NetWorkLisner() {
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
						// The toast and label reflect isFollowed when the response arrives, not
						// when the request was sent.
						if(isFollowed){
							UIHelper.toastMsg(application, "关注成功");
							cb_attention.setText("取消关注");
						}else{
							UIHelper.toastMsg(application, "取消关注成功");
							cb_attention.setText("关注");
						}
					}
				});
	}
}
