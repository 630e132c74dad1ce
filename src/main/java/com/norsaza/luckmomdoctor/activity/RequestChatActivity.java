/*
 * Runs one consultation chat screen. It reads a thread id, a status and a UserChatBean from the
 * launching Intent, then builds the title bar, the bottom input area and an optional list header
 * showing the request's price, text and pictures. Messages are listed through MessageListAdapter.
 * Typed text goes straight to sendMessage. Voice is recorded with MediaRecorder while the speak
 * button is held, uploaded, and sent as a tagged message carrying the returned file id; pictures
 * are sent the same way from refreshImageViews. onCreate must call createTitle before initView and
 * init, because both read the title views and the bean that earlier steps set up.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.MessageListAdapter;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.ErrorBean;
import com.norsaza.luckmomdoctor.bean.IMMessage;
import com.norsaza.luckmomdoctor.bean.UserChatBean;
import com.norsaza.luckmomdoctor.db.UserSqlManager;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.EmoticonsEditText;
import com.norsaza.luckmomdoctor.utils.LYConstant;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.AlertDialog;
import com.norsaza.luckmomdoctor.widget.LYLog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * The fields and methods used here but not declared here, such as mIntApplyId, mIntPictureId,
 * sendMessage, friendOnLine and the image pickers, are inherited through AChatActivity.
 */
public class RequestChatActivity extends AChatActivity implements OnClickListener,
		ChatManagerListener, PacketListener {

	/**
	 * Request code for the diary screen; onActivityResult matches on it before replacing mBean.
	 */
	private final int BACK_TYPE = 0x42;

	private TextView mTxtChatTitle;
	private ListView mLvMessage;
	/**
	 * Read from the "status" extra, defaulting to 4. Only status 4 shows the input area and, for
	 * actor 1, the end-consultation button.
	 */
	private int status;

	// view
	private ImageButton mImgBtnChatDiary, mImgBtnChatHistory;
	// 完成
	private Button mBtnChatFinish;

	// 底部区域
	private Button mBtnChatAdd, mBtnChatKeyboard, mBtnChatVoice;
	private Button mBtnChatSend;
	private LinearLayout mLayMore, mLayAdd;
	private EmoticonsEditText mMessageInput;
	private View include_input;

	// 添加
	private TextView mTxtPicture, mTxtCamera, mTxtThanks;

	/**
	 * Schedules mPollTask on the main thread. endRecording and onDestroy remove it again.
	 */
	private Handler mHandler = new Handler();

	// 语音对象
	private Button mBtnSpeak;
	private RelativeLayout mLayRecord;
	private ImageView mImgViewRecord;
	private TextView mTxtVoiceTips;
	/**
	 * Non-null only when startVoice actually started recording, so it decides whether amplitude
	 * polling begins.
	 */
	private String mStrVoiceName;

	private UserChatBean mBean;

	private MessageListAdapter mMessageListAdapter = null;

	/**
	 * Path of the current recording. startVoice sets it to "" when prepare fails, and the
	 * ACTION_UP branch checks for that.
	 */
	private String mFileName = null;

	/**
	 * Created eagerly. stopVoice releases it and sets it to null, and startVoice builds a new one
	 * when it finds null, so each press after the first release gets a fresh recorder.
	 */
	private MediaRecorder mRecorder = new MediaRecorder();

	private static final String TAG = "RequestChatActivity";

	private Toast mToast = null;

	/**
	 * Milliseconds between two amplitude polls while recording.
	 */
	private static final int POST_INTERVAL = 300;

	/**
	 * refreshMessage posts an empty message here, so notifyDataSetChanged runs later from the main
	 * thread's queue rather than inside the refresh call.
	 */
	private Handler mHandler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mMessageListAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat);
		createTitle();
		initView();
		init();
	}

	@Override
	public void go_back(View view) {
		super.go_back(view);
		// Runs after the base back handling and calls deleteType with types 10 and 1 for this
		// thread's apply id.
		UserSqlManager.getInstance().deleteType(10, mIntApplyId);
		UserSqlManager.getInstance().deleteType(1, mIntApplyId);
	}

	@Override
	public void createTitle() {
		super.createTitle();
		// These flags are set before initTitleView is called, so they are in place when it builds
		// the title.
		mBlnTitleGoBack = true;
		mStrTitle = "chat";
		mBlnIsRightChatLayout = true;
		initTitleView();

		mTxtChatTitle = (TextView) findViewById(R.id.title_middle_text);
		mTxtChatTitle.setText("");

		mImgBtnChatDiary = (ImageButton) findViewById(R.id.chat_ib_diary);
		mImgBtnChatHistory = (ImageButton) findViewById(R.id.chat_ib_history);
		mBtnChatFinish = (Button) findViewById(R.id.chat_btn_finish);
	}

	private void initView() {
		// Falls back to 200 when the "thread_id" extra is missing.
		mIntApplyId = getIntent().getIntExtra("thread_id", 200);
		status = getIntent().getIntExtra("status", 4);// 状态
		// The "bean" extra must be present; mBean is dereferenced on the next line and would throw
		// NullPointerException if it were absent.
		mBean = (UserChatBean) getIntent().getExtras().getSerializable("bean");
		if (mBean.getUser_type() == 2) {
			mImgBtnChatDiary.setVisibility(View.GONE);
		}

		// 底部
		initBottomView();
		// 语音
		initVoiceView();

	}

	private void initVoiceView() {
		mLayRecord = (RelativeLayout) findViewById(R.id.layout_record);
		mTxtVoiceTips = (TextView) findViewById(R.id.tv_voice_tips);
		mImgViewRecord = (ImageView) findViewById(R.id.iv_record);
		mBtnSpeak = (Button) findViewById(R.id.btn_speak);

		// ACTION_DOWN stamps the start time, shows the recording panel and starts the recorder.
		// ACTION_UP stops recording and either discards the file or uploads it, depending on how
		// long the press lasted.
		mBtnSpeak.setOnTouchListener(new OnTouchListener() {
			long beforeTime;
			long afterTime;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					beforeTime = System.currentTimeMillis();
					try {
						v.setPressed(true);
						mBtnSpeak.setText(R.string.ly_release_end);
						mLayRecord.setVisibility(View.VISIBLE);
					} catch (Exception e) {

					}
					// Polling starts only when startVoice returned a name, meaning prepare
					// succeeded.
					mStrVoiceName = startVoice();
					if (mStrVoiceName != null) {
						mHandler.postDelayed(mPollTask, POST_INTERVAL);
					}
					break;
				// A cancelled gesture stops and releases the recorder but sends nothing.
				case MotionEvent.ACTION_CANCEL:
					endRecording(v);
					break;
				case MotionEvent.ACTION_UP:
					afterTime = System.currentTimeMillis();
					endRecording(v);
					// An empty path means prepare failed in startVoice, so there is no file to
					// check or upload.
					if ("".equals(mFileName)) {
						Toast.makeText(RequestChatActivity.this,
								getString(R.string.ly_not_empty),
								Toast.LENGTH_SHORT).show();
						break;
					}
					try {
						// Presses under 500 ms or over 60 s delete the file. Otherwise the seconds
						// are sent with integer division: a 4,800 ms press gives duration "4".
						if (afterTime - beforeTime < 500) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.ly_recording_time_short),
									Toast.LENGTH_SHORT).show();
							File file = new File(mFileName);
							file.delete();
						} else if (afterTime - beforeTime > 60 * 1000) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.ly_recording_time_long),
									Toast.LENGTH_SHORT).show();
							File file = new File(mFileName);
							file.delete();
						} else {
							File lFile = new File(mFileName);
							requestVoiceFile(
									lFile,
									"2",
									String.valueOf((afterTime - beforeTime) / 1000));
						}
					} catch (Exception e) {
						CommonUtils.toastMsg(mApplication,
								getString(R.string.ly_info_send_failed));
					}
					CommonUtils.hideSoftInputView(RequestChatActivity.this);
					break;

				}
				// Returning false leaves the event unconsumed, so the button keeps its default
				// touch handling.
				return false;
			}
		});
	}

	/**
	 * 开始语音
	 */
	private String startVoice() {
		// The same millisecond timestamp serves as the returned name and as the file's base name,
		// VOICE_PATH + "<millis>.amr".
		String lVoiceName = String.valueOf(System.currentTimeMillis());
		mFileName = LYConstant.VOICE_PATH + lVoiceName + ".amr";
		String state = Environment.getExternalStorageState();
		// An unmounted card or a failed mkdirs is only logged; recording setup carries on
		// regardless.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			LYLog.i(TAG, "SD Card is not mounted," + "It is  " + state + ".");
		}
		File directory = new File(mFileName).getParentFile();
		if (!directory.exists() && !directory.mkdirs()) {
			LYLog.i(TAG, "Path to file could not be created");
		}

		// A surviving recorder is reset for reuse. MediaRecorder needs this order before prepare:
		// source, then output format, then output file, then encoder.
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
		} else {
			mRecorder.reset();
		}
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setOutputFile(mFileName);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

		try {
			mRecorder.prepare();
		} catch (IOException e) {
			LYLog.e(TAG, "prepare() failed");
			mFileName = "";
			return null;
		}

		mRecorder.start();
		return lVoiceName;
	}

	/** Ends a press on the speak button, released or cancelled: the button and the recording panel go back, polling stops and the recorder is released. */
	private void endRecording(View v) {
		v.setPressed(false);
		mBtnSpeak.setText(R.string.ly_press_speak);
		mLayRecord.setVisibility(View.GONE);
		// The poll task must be removed before stopVoice, because stopVoice sets mRecorder to null
		// and mPollTask reads it.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		stopVoice();
	}

	private void stopVoice() {
		if (mRecorder != null) {
			try {
				// stop throws a RuntimeException when no valid audio was captured, for example
				// after a very brief press. The exception is caught so release still runs.
				mRecorder.stop();
			} catch (RuntimeException stopException) {
				stopException.printStackTrace();
			}
			mRecorder.release();
			// A released MediaRecorder cannot be reused, so the field is cleared and startVoice
			// creates a new one next time.
			mRecorder = null;
		}
	}

	private Runnable mSleepTask = new Runnable() {
		public void run() {
		}
	};

	// 定时根据录音音量刷新图标
	private Runnable mPollTask = new Runnable() {
		public void run() {
			// Maximum amplitude divided by 2700 chooses the icon level. For example, 16200 gives
			// 6.0, which is icon 3, and 32767 gives 12.1, which is icon 5.
			double amp = mRecorder.getMaxAmplitude() / 2700.0;
			updateDisplay(amp);
			// The task re-posts itself, so it repeats every POST_INTERVAL until removeCallbacks is
			// called.
			mHandler.postDelayed(mPollTask, POST_INTERVAL);
		}
	};

	private void updateDisplay(double voiceValue) {
		// Truncating to int groups the scaled amplitude into bands of three: 0–2, 3–5, 6–8, 9–11
		// and 12–14, with everything else falling to the last icon.
		switch ((int) voiceValue) {
		case 0:
		case 1:
		case 2:
			mImgViewRecord.setImageResource(R.drawable.chat_icon_voice1);
			break;
		case 3:
		case 4:
		case 5:
			mImgViewRecord.setImageResource(R.drawable.chat_icon_voice2);
			break;
		case 6:
		case 7:
		case 8:
			mImgViewRecord.setImageResource(R.drawable.chat_icon_voice3);
			break;
		case 9:
		case 10:
		case 11:
			mImgViewRecord.setImageResource(R.drawable.chat_icon_voice4);
			break;
		case 12:
		case 13:
		case 14:
			mImgViewRecord.setImageResource(R.drawable.chat_icon_voice5);
			break;
		default:
			mImgViewRecord.setImageResource(R.drawable.chat_icon_voice6);
			break;
		}
	}

	private void initBottomView() {

		include_input = this.findViewById(R.id.include_input);
		// 是否要显示底部
		if (status == 4) {
			include_input.setVisibility(View.VISIBLE);
		} else {
			include_input.setVisibility(View.GONE);
		}

		// 完成
		mBtnChatFinish.setOnClickListener(RequestChatActivity.this);

		if (status == 4 && mBean.getActor() == 1) {
			mImgBtnChatHistory.setVisibility(View.GONE);
			mBtnChatFinish.setVisibility(View.VISIBLE);
			mBtnChatFinish.setText(R.string.ly_end);
			mBtnChatFinish.setTextColor(getResources().getColor(R.color.white));
			mBtnChatFinish.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					new AlertDialog(RequestChatActivity.this)
							.builder()
							.setTitle(getString(R.string.ly_end_consult))
							.setMsg(
									getString(R.string.ly_confirm_consult_description))
							.setPositiveButton(getString(R.string.ly_ok),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											requestFinish();
										}
									})
							.setNegativeButton(getString(R.string.ly_cancel),
									new OnClickListener() {

										@Override
										public void onClick(View v) {

										}
									}).show();

				}
			});
		} else {
			mBtnChatFinish.setVisibility(View.GONE);
			mImgBtnChatHistory.setVisibility(View.VISIBLE);
		}

		mBtnChatAdd = (Button) findViewById(R.id.btn_chat_add);
		mBtnChatAdd.setOnClickListener(this);
		mBtnChatKeyboard = (Button) findViewById(R.id.btn_chat_keyboard);
		mBtnChatVoice = (Button) findViewById(R.id.btn_chat_voice);
		mBtnChatVoice.setOnClickListener(this);
		mBtnChatKeyboard.setOnClickListener(this);
		mBtnChatSend = (Button) findViewById(R.id.btn_chat_send);
		mBtnChatSend.setOnClickListener(this);
		mLayMore = (LinearLayout) findViewById(R.id.layout_more);
		mLayAdd = (LinearLayout) findViewById(R.id.layout_add);
		initAddView();

		mMessageInput = (EmoticonsEditText) findViewById(R.id.edit_user_comment);
		mMessageInput.setOnClickListener(this);
		mMessageInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any text shows Send and hides Add and Keyboard. Empty text brings Add back.
				if (!TextUtils.isEmpty(s)) {
					mBtnChatSend.setVisibility(View.VISIBLE);
					mBtnChatKeyboard.setVisibility(View.GONE);
					mBtnChatAdd.setVisibility(View.GONE);
				} else {
					// If the text empties while the voice button is hidden, the voice button is
					// restored and the keyboard button hidden. Otherwise only Add and Send swap.
					if (mBtnChatVoice.getVisibility() != View.VISIBLE) {
						mBtnChatVoice.setVisibility(View.VISIBLE);
						mBtnChatSend.setVisibility(View.GONE);
						mBtnChatKeyboard.setVisibility(View.GONE);
						mBtnChatAdd.setVisibility(View.VISIBLE);
					} else {
						mBtnChatAdd.setVisibility(View.VISIBLE);
						mBtnChatSend.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void initAddView() {
		mTxtPicture = (TextView) findViewById(R.id.tv_picture);
		mTxtCamera = (TextView) findViewById(R.id.tv_camera);
		mTxtThanks = (TextView) findViewById(R.id.tv_thanks);
		mTxtThanks.setOnClickListener(this);
		mTxtPicture.setOnClickListener(this);
		mTxtCamera.setOnClickListener(this);
	}

	private void init() {
		if (mBean.getUser_type() == 2) {
			mImgBtnChatDiary.setVisibility(View.GONE);
		}
		mImgBtnChatDiary.setOnClickListener(this);
		mImgBtnChatHistory.setOnClickListener(this);

		// The title comes from StringUtils.showUserPhone, built from the bean's backname, user
		// name and phone.
		String name = StringUtils.showUserPhone(mBean.getBackname(),
				mBean.getUser_name(), mBean.getUser_phone());
		mTxtChatTitle.setText(name);

		mLvMessage = (ListView) findViewById(R.id.chat_list);
		View topview = initTopView();
		// initTopView returns null when there is no price or content to show, and then no header
		// is added.
		if (topview != null) {
			mLvMessage.addHeaderView(topview);
		}
		// A cache color hint of 0 is transparent, which keeps the list background from flashing
		// while it scrolls.
		mLvMessage.setCacheColorHint(0);
		mMessageListAdapter = new MessageListAdapter(this, getMessages(),
				mLvMessage, mBean,this);
		mLvMessage.setAdapter(mMessageListAdapter);
		mMessageListAdapter.refreshList(getMessages());

	}

	private View initTopView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.layout_chat_top_view, null);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);

		String price = getIntent().getStringExtra("price");
		String content = getIntent().getStringExtra("content");
		String img_file_ids = getIntent().getStringExtra("img_file_ids");
		// The header is built only when price and content are both non-null and non-empty and
		// consult_type is neither 2 nor 3; in every other case the method returns null.
		if (!"".equals(content) && !"".equals(price) && price != null
				&& content != null && mBean.getConsult_type() != 2
				&& mBean.getConsult_type() != 3) {
			view.setVisibility(View.VISIBLE);
			// The price is padded with two spaces on each side. A price "50" gives "  50  ", six
			// characters, and the color and size spans cover exactly those.
			String yellowString = "  " + price + "  ";
			tv_content.setText(yellowString + content);
			SpannableStringBuilder builder = new SpannableStringBuilder(
					tv_content.getText().toString());
			ForegroundColorSpan redSpan = new ForegroundColorSpan(
					getResources().getColor(R.color.pear_orange));
			builder.setSpan(redSpan, 0, yellowString.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Converts 15 sp to pixels with scaledDensity, so a scale of 2.0 gives 30 px.
			builder.setSpan(new AbsoluteSizeSpan(
					(int) (getResources().getDisplayMetrics().scaledDensity * 15)), 0,
					yellowString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			Drawable drawable = getResources().getDrawable(R.drawable.money_icon);
			// The icon is sized at 20 sp in pixels, so a scaledDensity of 2.0 gives a 40×40 px
			// square.
			int size = (int) (getResources().getDisplayMetrics().scaledDensity * 20);
			drawable.setBounds(0, 0, size, size);

			// Covering index 0 puts the money icon in place of the first leading space, so it
			// appears just before the price.
			ImageSpan imageSpan = new ImageSpan(drawable);
			builder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // ($显示在前面的关键)

			tv_content.setText(builder);

			LinearLayout linear_picture = (LinearLayout) view
					.findViewById(R.id.linear_picture);
			List<Integer> mImgList = new ArrayList<Integer>();
			if (!"".equals(img_file_ids) && img_file_ids != null) {
				// Ids are split on commas and empty pieces skipped, so "12,,34" yields [12, 34]. A
				// non-numeric piece makes Integer.valueOf throw NumberFormatException.
				String[] imgFileds = img_file_ids.split(",");
				for (int i = 0; i < imgFileds.length; i++) {
					if (!StringUtils.isEmpty(imgFileds[i])) {
						mImgList.add(Integer.valueOf(imgFileds[i]));
					}
				}
				refreshImageViews(mImgList, linear_picture);
			}
			// With no usable ids, the picture row is hidden and the rest of the header stays.
			if (mImgList.size() <= 0) {
				linear_picture.setVisibility(View.GONE);
			}
		} else {
			view.setVisibility(View.GONE);
			view = null;
		}
		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** 删除文件 */
	public static void deleteFile(File file) {
		// Deletes depth-first: each child of a directory is removed by recursion before the
		// directory itself is deleted at the end.
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}
			}
			file.delete(); // 删除文件夹
		}
	}

	@Override
	public void processPacket(Packet arg0) {

	}

	@Override
	public void chatCreated(Chat paramChat, boolean paramBoolean) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.tv_picture:
			// 本地图片
			selectImageFromLocal();
			break;
		case R.id.tv_camera:
			// 拍照
			selectImageFromCamera();
			break;
		case R.id.btn_chat_voice:
			// Switches to voice mode: the text box and extra panel are hidden and the
			// hold-to-speak button is shown in their place.
			mMessageInput.setVisibility(View.GONE);
			mLayMore.setVisibility(View.GONE);
			mBtnChatVoice.setVisibility(View.GONE);
			mBtnChatKeyboard.setVisibility(View.VISIBLE);
			mBtnSpeak.setVisibility(View.VISIBLE);
			CommonUtils.hideSoftInputView(this);
			break;
		case R.id.btn_chat_keyboard:
			showEditState(false);
			break;
		case R.id.edit_user_comment:
			if (mLayMore.getVisibility() == View.VISIBLE) {
				mLayAdd.setVisibility(View.GONE);
				mLayMore.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_chat_send:
			final String message = mMessageInput.getText().toString();
			// Empty or whitespace-only text shows a toast and sends nothing.
			if ("".equals(message) || message.trim().equals("")) {
				Toast.makeText(this, getString(R.string.ly_not_empty),
						Toast.LENGTH_SHORT).show();
				break;
			}
			Log.i(TAG, "reconnect========chat====1===="+this.friendOnLine()+","+message);
			sendMessage(message);
			// After sending, the input is cleared and the Add button shown again in place of Send.
			this.mMessageInput.setText("");
			this.mBtnChatAdd.setVisibility(View.VISIBLE);
			this.mBtnChatSend.setVisibility(View.GONE);
			// When friendOnLine() is false, the apply id is also posted through
			// requestModifyCoupon. The voice and picture sends do the same.
			if(!this.friendOnLine()){
				this.requestModifyCoupon(mIntApplyId);
			}
			CommonUtils.hideSoftInputView(this);
			break;
		case R.id.btn_chat_add:
			if (mLayMore.getVisibility() == View.GONE) {
				mLayMore.setVisibility(View.VISIBLE);
				mLayAdd.setVisibility(View.VISIBLE);
				CommonUtils.hideSoftInputView(RequestChatActivity.this);
			} else {
				mLayMore.setVisibility(View.GONE);
			}
			break;
		case R.id.chat_ib_diary:
			// 孕期日记
			Intent lIntent = new Intent(this, PregnantDiaryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("UserChatBean", mBean);
			lIntent.putExtras(bundle);
			// The diary screen's result comes back through onActivityResult under BACK_TYPE.
			startActivityForResult(lIntent, BACK_TYPE);
			Log.i("aa", "hello=====1=====a=");
			break;
		case R.id.chat_ib_history:
			// 聊天记录
			Intent hIntent = new Intent(RequestChatActivity.this,
					ChatHistoryActivity.class);
			hIntent.putExtra("chatBean", mBean);
			startActivity(hIntent);
			break;
		case R.id.chat_btn_finish:
			consultResult();
			break;
		}
	}

	/**
	 * Reuses a single Toast and swaps its text, so repeated calls replace the message rather than
	 * queueing new ones. runOnUiThread makes it callable from any thread.
	 */
	public void ShowToast(final int strId) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mToast == null) {
					mToast = Toast.makeText(getApplicationContext(), strId,
							Toast.LENGTH_LONG);
				} else {
					mToast.setText(strId);
				}
				mToast.show();
			}
		});

	}

	/**
	 * Asks for confirmation; only the positive button calls requestFinish, and Cancel just closes
	 * the dialog.
	 */
	private void consultResult() {

		new AlertDialog(this)
				.builder()
				.setTitle(getString(R.string.ly_end_consult))
				.setMsg(getString(R.string.ly_confirm_consult_description))
				.setPositiveButton(getString(R.string.ly_ok),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								requestFinish();
							}
						})
				.setNegativeButton(getString(R.string.ly_cancel),
						new OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						}).show();

	}

	/**
	 * 显示输入框/表情/语音的切换
	 * 
	 * @param isEmo
	 *            true:显示表情面板
	 */
	private void showEditState(boolean isEmo) {
		// Restores text-input mode from voice mode. isEmo chooses between opening the extra panel
		// with the keyboard hidden, and closing the panel with the keyboard shown.
		mMessageInput.setVisibility(View.VISIBLE);
		mBtnChatKeyboard.setVisibility(View.GONE);
		mBtnChatVoice.setVisibility(View.VISIBLE);
		mBtnSpeak.setVisibility(View.GONE);
		mMessageInput.requestFocus();
		if (isEmo) {
			mLayMore.setVisibility(View.VISIBLE);
			mLayMore.setVisibility(View.VISIBLE);
			mLayAdd.setVisibility(View.GONE);
			CommonUtils.hideSoftInputView(this);
		} else {
			mLayMore.setVisibility(View.GONE);
			CommonUtils.showSoftInputView(this, mMessageInput);
		}
	}

	@Override
	public void onDestroy() {
		// Polling is removed first, because stopVoice sets the recorder to null and a pending poll
		// would otherwise read it.
		mHandler.removeCallbacks(mPollTask);
		stopVoice();
		super.onDestroy();
		System.gc();
	}

	private void requestFinish() {
		// The apply id is taken from mBean here, not from mIntApplyId. A loading dialog spans
		// onStart to onStop, and success closes the activity.
		List<NameValuePair> lList = new ArrayList<NameValuePair>();
		lList.add(new BasicNameValuePair("apply_id", String.valueOf(mBean
				.getApply_id())));
		ApiClient.postNormal(RequestChatActivity.this,
				"http://app.example/ask/finishCousult", lList, new NetWorkLisner() {

					@Override
					public void onStop() {
						cancelLoadingDialog();
					}

					@Override
					public void onStart() {
						showLoadingDialog();
					}

					@Override
					public void onResultSuccess(JsonElement responseData) {
						 finish();
					}

					@Override
					public void onFail() {
					}

					@Override
					public void onError(ErrorBean errorBean) {
					}
				});
	}

	private void requestVoiceFile(final File mfile, final String file_type,
			final String time) {

		// Uploads the recording with file type "2" and its duration in whole seconds. The message
		// is sent only after the server returns.
		ApiClient.uploadFile(RequestChatActivity.this,
				"http://app.example/Sjtdfile/upload", mfile, file_type, time,
				new NetWorkLisner() {

					@Override
					public void onStop() {
						cancelLoadingDialog();
					}

					@Override
					public void onStart() {
						showLoadingDialog();
					}

					@Override
					public void onResultSuccess(JsonElement responseData) {
						// The returned file_id is kept in the inherited mIntPictureId. For id 57
						// and time "4", the message ends "file_id=57@4".
						if (!responseData.isJsonNull()) {
							mIntPictureId = responseData.getAsJsonObject()
									.get("file_id").getAsInt();
						}
						if ("2".equals(file_type)) {
							sendMessage("<voice_YY>"
									+ "http://app.example/Sjtdfile/getFileSteamById?"
									+ "file_id=" + mIntPictureId + "@" + time);
							if(!friendOnLine()){
								requestModifyCoupon(mIntApplyId);
							}
						}
					}

					@Override
					public void onFail() {
					}

					@Override
					public void onError(ErrorBean errorBean) {
					}
				});
	}

	/**
	 * Posts only the apply id. Every callback is empty, so the response has no effect on this
	 * screen.
	 */
	private void requestModifyCoupon(final int apply_id) {

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("apply_id", String.valueOf(apply_id)));
		ApiClient.postNormal(RequestChatActivity.this,
				"http://app.example/id/sendChatNoticeToCient", list,
				new NetWorkLisner() {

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
					public void onError(ErrorBean errorBean) {
					}
				});
	}

	@Override
	protected void refreshMessage(List<IMMessage> messages) {
		// Swaps in the new list, queues a change notification through mHandler1, then selects the
		// last index to scroll to the newest message.
		mMessageListAdapter.refreshList(messages);
		mHandler1.sendEmptyMessage(0);
		mLvMessage.setSelection(messages.size() - 1);
	}

	@Override
	protected void receiveNewMessage(IMMessage message) {

	}

	@Override
	public void refreshImageViews() {
		// After the base picture handling, sends a "<picture_YY>" message built from the current
		// mIntPictureId.
		super.refreshImageViews();
		sendMessage("<picture_YY>" + "http://app.example/Sjtdfile/getFileSteamById?"
				+ "file_id=" + mIntPictureId);
		if(!this.friendOnLine()){
			requestModifyCoupon(mIntApplyId);
		}
	}

	protected void refreshImageViews(final List<Integer> mImgList,
			final LinearLayout linear_picture) {
		// Clearing first keeps repeated calls from stacking duplicate thumbnails.
		linear_picture.removeAllViews(); // 显示多张图片队列
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < mImgList.size(); ++i) {
			final int currentPositon = i;
			View lView = inflater.inflate(R.layout.layout_picture, null);
			ImageView l_iv_picture = (ImageView) lView
					.findViewById(R.id.iv_picture);
			Button btn = (Button) lView.findViewById(R.id.btn_delete_picture);
			// The delete button is hidden, so these thumbnails are view-only.
			btn.setVisibility(View.GONE);
			lView.setTag(i);
			l_iv_picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// loadImage gets the view, the file URL for this id and a default placeholder. A
			// non-null bitmap it returns is set on the view directly.
			Bitmap bitmap = LMApplication.getInstance().mBitmapLoader
					.loadImage(
							l_iv_picture,
							"http://app.example/Sjtdfile/getFileSteamById?" + "file_id="
									+ String.valueOf(mImgList.get(currentPositon)),
							R.drawable.default_icon);

			if (bitmap != null) {
				l_iv_picture.setImageBitmap(bitmap);
			}
			l_iv_picture.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent lIntent = new Intent(RequestChatActivity.this,
							ImagePagerActivity.class);
					Bundle lBundle = new Bundle();
					// The whole id list and the tapped index go to ImagePagerActivity, so it can
					// open on the tapped image. The list is an ArrayList, which is Serializable.
					lBundle.putSerializable("images_path",
							(Serializable) mImgList);
					lBundle.putInt("image_position", currentPositon);
					lIntent.putExtras(lBundle);
					startActivity(lIntent);
				}
			});
			linear_picture.addView(lView);
		}
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("aa", "hello=====3======" + requestCode + "," + resultCode);
		// mBean is replaced only for the diary request with RESULT_OK, and data must then carry a
		// "UserChatBean" extra.
		if (requestCode == BACK_TYPE && resultCode == RESULT_OK) {
			mBean = (UserChatBean) data.getExtras().getSerializable(
					"UserChatBean");
			Log.i("aa", "hello=====2======" + mBean.getBackcom() + ","
					+ mBean.getBackname());

		}
	}

}
