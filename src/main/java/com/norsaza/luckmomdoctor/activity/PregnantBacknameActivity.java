/*
 * Edits the back name, tags, description and picture of a UserChatBean passed in as a serializable
 * extra. Tapping the name or tag row opens an editor for a result: the name comes back with result
 * code 111 as "info", and the tags come back with RESULT_OK as "Tag". Each value is then written
 * into its TextView. Saving posts what the views show, together with apply_id and the inherited
 * mIntPictureId, to the configTags endpoint. A non-null reply is parsed into a fresh UserChatBean
 * and returned to the caller with RESULT_OK.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.UserChatBean;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PregnantBacknameActivity extends BaseActivity {

	@ViewInject(R.id.realtive_backname_setting)
	private RelativeLayout mLayBacknameSetting;

	@ViewInject(R.id.tv_backname_setting)
	private TextView mTxtBacknameSetting;

	@ViewInject(R.id.relative_category_tag)
	private RelativeLayout mLayCategoryTag;

	@ViewInject(R.id.tv_category_tag)
	private TextView mTxtCategoryTag;

	@ViewInject(R.id.tv_pregnant_desc)
	private TextView mTxtPregnantDesc;

	@ViewInject(R.id.iv_add_picture)
	private ImageView mImgViewAddPicture;

	/**
	 * Request codes that onActivityResult uses to tell the name editor's reply from the tag
	 * picker's.
	 */
	private final int REQUEST_CODE_NAME = 1;
	private final int REQUEST_CODE_TAG = 2;
	private File imgFile;
	/**
	 * Stays 0 when no UserChatBean arrived.
	 */
	private int apply_id;
	/**
	 * Comma-separated tags, handed to PregnantBackTagActivity so it can show the current
	 * selection.
	 */
	private String currentTags;
	private UserChatBean mChatBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pregnant_backname);
		createTitle();
		ViewUtils.inject(this);
		// Assumes the starting Intent carries extras; the bean itself may be null, which initView
		// allows for.
		mChatBean = (UserChatBean) getIntent().getExtras().getSerializable(
				"UserChatBean");
		initView();
	}

	@Override
	public void createTitle() {
		super.createTitle();
		mBlnTitleGoBack = true;
		mStrTitle = getString(R.string.ly_backname);
		mStrTitleRight = getString(R.string.complete_resetPwd);
		initTitleView();
	}

	private void initView() {
		// Empty or null name and description leave the layout's default text in place.
		if (mChatBean != null) {
			apply_id = mChatBean.getApply_id();
			if (!"".equals(mChatBean.getBackname())
					&& mChatBean.getBackname() != null) {
				mTxtBacknameSetting.setText(mChatBean.getBackname());
			}
			mIntPictureId = Integer.valueOf(mChatBean.getBackimg());
			if (!"".equals(mChatBean.getBackcom())
					&& mChatBean.getBackcom() != null) {
				mTxtPregnantDesc.setText(mChatBean.getBackcom());
			}
			currentTags = mChatBean.getTags();
		}
		if (!"".equals(currentTags) && currentTags != null) {
			mTxtCategoryTag.setText(currentTags);
		}
		// The picture is fetched by file id with add_photo as the placeholder; a bitmap returned
		// at once is set directly.
		Bitmap bitmap = LMApplication.getInstance().mBitmapLoader.loadImage(
				mImgViewAddPicture,
				"http://app-server.example/Sjtdfile/getFileSteamById?file_id="
						+ mIntPictureId, R.drawable.add_photo);
		if (bitmap != null) {
			mImgViewAddPicture.setImageBitmap(bitmap);
		}
	}

	@OnClick({ R.id.realtive_backname_setting, R.id.relative_category_tag,
			R.id.iv_add_picture, R.id.add_back_picture, R.id.title_right_text })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.realtive_backname_setting:
			Intent intent = new Intent(PregnantBacknameActivity.this,
					PersonalMessageBaseActivity.class);
			intent.putExtra("health_flag", 3);
			intent.putExtra("title", getString(R.string.ly_backname));
			intent.putExtra("Text", mTxtBacknameSetting.getText().toString());
			startActivityForResult(intent, REQUEST_CODE_NAME);
			break;
		case R.id.relative_category_tag:
			Intent tagIntent = new Intent(PregnantBacknameActivity.this,
					PregnantBackTagActivity.class);
			tagIntent.putExtra("Tag", currentTags);
			startActivityForResult(tagIntent, REQUEST_CODE_TAG);
			break;
		case R.id.add_back_picture:
		case R.id.iv_add_picture:
			imageChooseItem();
			break;
		case R.id.title_right_text:
			requestReplayConfig();
			break;
		}
	}

	/**
	 * Reads the TextViews rather than the fields, so the values sent are exactly what the screen
	 * shows, including the layout's default text if a value was never set.
	 */
	private void requestReplayConfig() {
		List<NameValuePair> lList = new ArrayList<NameValuePair>();
		lList.add(new BasicNameValuePair("apply_id", String.valueOf(apply_id)));
		lList.add(new BasicNameValuePair("backname", mTxtBacknameSetting
				.getText().toString()));
		lList.add(new BasicNameValuePair("tags", mTxtCategoryTag.getText()
				.toString()));
		lList.add(new BasicNameValuePair("backcom", mTxtPregnantDesc.getText()
				.toString()));
		lList.add(new BasicNameValuePair("backimg", String
				.valueOf(mIntPictureId)));

		ApiClient.postNormal(this,
				"http://app-server.example/reply/configTags", lList,
				new NetWorkLisner() {
					@Override
					public void onStop() {
						hideLoad();
					}

					@Override
					public void onStart() {
						showLoad();
					}

					@Override
					public void onResultSuccess(JsonElement responseData) {
						Gson gson = new Gson();
						// A JSON null reply leaves the screen open and sends no result.
						if (!responseData.isJsonNull()) {
							mChatBean = gson.fromJson(responseData,
									UserChatBean.class);
							Intent intent = getIntent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("UserChatBean", mChatBean);
							// The picture id is sent twice, once inside the bean and once as a
							// separate "backimg" extra.
							bundle.putInt("backimg", mChatBean.getBackimg());
							intent.putExtras(bundle);
							setResult(RESULT_OK, intent);
							finish();
						}
					}

					@Override
					public void onFail() {
					}

					@Override
					public void onError(ErrorBean errorBean) {
						// The server's error info is shown as a toast and the screen stays open.
						CommonUtils.toastMsg(PregnantBacknameActivity.this,
								errorBean.getError_info().toString());

					}

				});
	}

	@Override
	public void refreshImageViews() {
		// Reloading is handed to handler so it runs on the thread that created the activity rather
		// than on the caller's.
		handler.sendEmptyMessage(1);
	}

	/**
	 * Created without a Looper argument during construction, so it is bound to the activity's main
	 * thread; it ignores the message content and always reloads the picture.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bitmap bitmap = LMApplication.getInstance().mBitmapLoader
					.loadImage(mImgViewAddPicture,
							"http://app-server.example/Sjtdfile/getFileSteamById?file_id="
									+ mIntPictureId, R.drawable.add_photo);
			if (bitmap != null) {
				mImgViewAddPicture.setImageBitmap(bitmap);
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_NAME:
			// The name editor signals a change with the custom code 111, not RESULT_OK; any other
			// code keeps the old name.
			if (resultCode == 111) {
				mTxtBacknameSetting.setText(data.getStringExtra("info"));
			}
			break;
		case REQUEST_CODE_TAG:
			if (resultCode == RESULT_OK) {
				// The returned string replaces currentTags, so reopening the picker starts from
				// the latest choice.
				currentTags = data.getStringExtra("Tag");
				mTxtCategoryTag.setText(currentTags);
			}
			break;
		default:
			break;
		}
	}
}
