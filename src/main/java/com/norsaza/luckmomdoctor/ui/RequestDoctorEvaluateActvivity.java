/*
 * Lets the user rate a consultation. It shows the doctor's photo, name, rank with department, and
 * hospital from the RecordBean in the intent key "bean". Tapping the commit view posts the apply
 * id, star rating and comment text. On success it shows a toast and closes.
 */
package com.norsaza.luckmomdoctor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.utils.LogUtils;
import com.norsaza.luckmomdoctor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestDoctorEvaluateActvivity extends BaseActivity {

	@ViewInject(R.id.iv_headface)
	private ImageView iv_headface;

	@ViewInject(R.id.txt_doctor_name)
	private TextView txt_doctor_name;

	@ViewInject(R.id.txt_doctor_job)
	private TextView txt_doctor_job;

	@ViewInject(R.id.txt_doctor_hostipal)
	private TextView txt_doctor_hostipal;

	@ViewInject(R.id.txt_commit)
	private TextView txt_commit;

	private RecordBean mBean;

	@ViewInject(R.id.edttxt_reply)
	private TextView edttxt_reply;

	@ViewInject(R.id.ratbar_star)
	private RatingBar ratbar_star;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_doctor_evaluate);
		ViewUtils.inject(this);
		// Must be set before the header reads below and before any commit, because requestEvalute
		// reads the apply id from it.
		mBean = (RecordBean) getIntent().getExtras().getSerializable("bean");

		application
				.getmBitmapUtils()
				.display(iv_headface,
						"http://clinic-api.example/sjtdfile/getdocheaderimg/doctor_id/"
								+ mBean.getDoctor_id());

		txt_doctor_name.setText(mBean.getDoctor_name());
		// Rank name and department are joined with no separator.
		txt_doctor_job.setText(mBean.getDoc_rank_name() + mBean.getDepart());
		txt_doctor_hostipal.setText(mBean.getHospital());

	}

	@OnClick(R.id.txt_commit)
	private void onClick(View paramView) {

		requestEvalute();
	}

	private void requestEvalute() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String url = "http://clinic-api.example/ask/commnentCousult";
		params.add(new BasicNameValuePair("apply_id", String.valueOf(mBean
				.getApply_id())));
		// getRating returns a float, so the score is sent as text such as "4.0".
		params.add(new BasicNameValuePair("evalue_score", String
				.valueOf(ratbar_star.getRating())));
		params.add(new BasicNameValuePair("comments", edttxt_reply.getText()
				.toString()));

		LogUtils.d("apply_id" + String.valueOf(mBean.getApply_id())
				+ "evalue_score" + String.valueOf(ratbar_star.getNumStars())
				+ "comments" + edttxt_reply.getText().toString());

		// A progress dialog is shown on start and dismissed on stop. Here the screen closes only
		// in onResultSuccess.
		ApiClient.post(url, params, null, new ApiClient.NetWorkLisner() {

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

				UIHelper.toastMsg(application, "评价成功");
				finish();

			}
		});
	}
}
