/*
 * Binds consult-history rows to one of several list layouts, chosen once per adapter by the
 * service-type code passed to the constructor. The codes 1, 6, 5 and 4 each get their own
 * inflate-and-bind branch in getView, and any other code makes getView return null. Each row reads
 * a ConsultHistoryBean from the shared list and fills a name, an avatar, a time line and a price
 * computed from the bean's price fields. Row buttons either start another activity or call
 * requestCancel and requestFinish, which post the apply id to the server and, on success, ask the
 * fragment passed in to reload its list. A global pending-pay counter on LMApplication is seeded
 * by the constructor for type 1 and decremented after successful calls, and a local "refresh"
 * broadcast follows a successful cancel or a pay tap.
 */
package com.norsaza.luckmomdoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.activity.ConsultQuickQuestionActivity;
import com.norsaza.luckmomdoctor.activity.PayActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.ConsultHistoryBean;
import com.norsaza.luckmomdoctor.bean.QuickQuestionPayBean;
import com.norsaza.luckmomdoctor.fragment.ConsultHistoryWaitPayFragments;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.net.NetWorkLisner;
import com.norsaza.luckmomdoctor.utils.CommonUtils;
import com.norsaza.luckmomdoctor.utils.DateUtils;
import com.norsaza.luckmomdoctor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @description 咨询历史适配器
 */
public class ConsultHistoryAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so getCount and getView see the caller's current contents.
	 */
	private List<ConsultHistoryBean> mList;
	private Context mContext;
	/**
	 * Fixed for the adapter's life; it selects which getView branch builds every row.
	 */
	private int mCurrentServiceType;
	/**
	 * Used both to launch PayActivity and to reload the list through initFrameListViewData after a
	 * cancel or finish succeeds.
	 */
	private ConsultHistoryWaitPayFragments mWaitPayFragments;
	/**
	 * Status values that the type 4 branch maps to the doctor-not-confirmed cause text; every
	 * other status there shows the plain cancelled text.
	 */
	private final int CONSULT_STATUS_REJECTED = 2;
	private final int CONSULT_STATUS_EXPIREDVD = 8;

	public ConsultHistoryAdapter(Context mContext,
			List<ConsultHistoryBean> mList, int pCurrentServiceType,
			ConsultHistoryWaitPayFragments pWaitPayFragments) {

		this.mList = mList;
		this.mContext = mContext;
		this.mCurrentServiceType = pCurrentServiceType;
		this.mWaitPayFragments = pWaitPayFragments;

		// 取出来放到全局变量里
		if (mCurrentServiceType == 1) {
			// An empty list leaves the global counter at whatever value it already had rather than
			// setting it to 0; a list of 3 sets it to 3.
			if (mList.size() > 0) {
				LMApplication.getInstance().mIntHaveToPay = mList.size();
			}
		}
	}

	@Override
	public int getCount() {
		return this.mList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an item's id changes when earlier items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused: every call inflates a fresh layout and builds a new holder.
		// Each row therefore starts from the layout's default text and visibility, and only the
		// changes made below apply to it.
		LayoutInflater lInflater = LayoutInflater.from(this.mContext);
		View lView = null;
		// Final copy so the cancel listeners can pass the row position to requestCancel.
		final int pPos = position;

		if (this.mCurrentServiceType == 1) { // 待支付
			ViewHolder mHolder = new ViewHolder();
			lView = lInflater.inflate(
					R.layout.adapter_consult_history_waitpay, null);
			mHolder.mImgViewHeadface = (ImageView) lView
					.findViewById(R.id.iv_headface);
			mHolder.mTxtName = (TextView) lView.findViewById(R.id.txt_name);
			mHolder.mTxtTime = (TextView) lView.findViewById(R.id.txt_time);
			mHolder.mTxtPrice = (TextView) lView.findViewById(R.id.txt_price);
			mHolder.mTxtPay = (TextView) lView.findViewById(R.id.tv_pay);
			mHolder.mTxtCancle = (TextView) lView.findViewById(R.id.tv_cancle);
			lView.setTag(mHolder);

			// A position at or past the list size gets the inflated but unfilled layout, and a
			// null bean returns the same unfilled view.
			if (this.mList.size() > position) {
				// 绑定待支付界面的数据模型
				final ConsultHistoryBean lBean = this.mList.get(position);
				if (lBean == null) {
					return lView;
				}
				// Display name built from the three name fields. In this branch it is used only in
				// the type 2 and type 3 captions.
				String lStrUsername = StringUtils.showUserPhone(
						lBean.getBackname(), lBean.getUser_name(),
						lBean.getUser_phone());
				// Consult types other than 1, 2 and 3 leave the name and the avatar at their
				// layout defaults.
				if (lBean.getConsult_type() == 1) { // 快捷问答
					mHolder.mTxtName.setText(lBean.getApply_desc());
					mHolder.mImgViewHeadface.setVisibility(View.GONE);
				} else if (lBean.getConsult_type() == 2) {// 医生服务
					mHolder.mTxtName
							.setText(lStrUsername
									+ this.mContext.getString(R.string.ly_of)
									+ this.mContext
											.getString(R.string.ly_doctor_service));
					// The avatar URL ends with the user id. loadImage also gets the view and a
					// placeholder drawable, and only a non-null Bitmap it returns is set here.
					String lAvatarPath = "http://api.example/sjtdfile/getuserheaderimg/user_id/"
							+ lBean.getUser_id();
					Bitmap lBitmap = LMApplication
							.getInstance()
							.mBitmapLoader
							.loadImage(mHolder.mImgViewHeadface, lAvatarPath,
									R.drawable.pregnantwoman);
					if (lBitmap != null) {
						mHolder.mImgViewHeadface.setImageBitmap(lBitmap);
					}
				} else if (lBean.getConsult_type() == 3) {// 看护服务
					mHolder.mTxtName
							.setText(lStrUsername
									+ this.mContext.getString(R.string.ly_of)
									+ this.mContext
											.getString(R.string.ly_look_service));
					String lAvatarPath = "http://api.example/sjtdfile/getuserheaderimg/user_id/"
							+ lBean.getUser_id();
					Bitmap lBitmap = LMApplication
							.getInstance()
							.mBitmapLoader
							.loadImage(mHolder.mImgViewHeadface, lAvatarPath,
									R.drawable.pregnantwoman);
					if (lBitmap != null) {
						mHolder.mImgViewHeadface.setImageBitmap(lBitmap);
					}
				}
				// Integer division truncates. With current_time minus add_time of 600, lGapTime is
				// 10 and lSurTime is 20. A difference of 1799 gives 29 and leaves 1. At 1800 or
				// more, lSurTime is 0 or less.
				long lGapTime = (lBean.getCurrent_time() - lBean.getAdd_time()) / 60;
				// 30 分钟内有效
				int lSurTime = (int) (30L - lGapTime);
				String lStrTime = "";
				// A remaining value of 0 or less counts as expired: pay and cancel are hidden and
				// no listeners are attached.
				if (lSurTime > 0) {
					lStrTime = String.format(
							this.mContext.getString(R.string.ly_pay_valid),
							lSurTime);
					// The tap copies price, apply id, image ids and content into a
					// QuickQuestionPayBean and passes it under "CurrentBean", with "no_pay" set to
					// true.
					mHolder.mTxtPay
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent lIntent = new Intent(
											ConsultHistoryAdapter.this.mWaitPayFragments
													.getActivity(),
											PayActivity.class);
									lIntent.putExtra("no_pay", true);
									Bundle lBundle = new Bundle();
									QuickQuestionPayBean lBean2 = new QuickQuestionPayBean();
									// An empty price string skips parsing and leaves the pay
									// bean's price unset; any other string goes through
									// Double.valueOf.
									if (!"".equals(lBean.getPrice()))
										lBean2.setPrice(Double.valueOf(lBean
												.getPrice()));
									lBean2.setApply_id(lBean.getApply_id());
									lBean2.setImg_file_ids(lBean
											.getImg_file_ids());
									lBean2.setContent(lBean.getContent());
									lBundle.putSerializable("CurrentBean",
											lBean2);
									lIntent.putExtras(lBundle);
									// PayActivity is started through the fragment before the host
									// activity is finished. The cast requires mContext to be a
									// FragmentActivity.
									ConsultHistoryAdapter.this.mWaitPayFragments
											.startActivity(lIntent);
									((FragmentActivity) ConsultHistoryAdapter.this.mContext)
											.finish();
									// 首页刷新消息
									Intent lRfresh = new Intent("refresh");
									// Sent right after the tap, without waiting for any payment
									// result.
									LocalBroadcastManager.getInstance(
											ConsultHistoryAdapter.this.mContext)
											.sendBroadcast(lRfresh);
								}
							});
					// Copied into a final local so the anonymous listener can capture it.
					final int apply_id = lBean.getApply_id();
					mHolder.mTxtCancle
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									requestCancel(apply_id, pPos);
								}
							});
				} else { // 过期
					lStrTime = this.mContext
							.getString(R.string.ly_apply_expired);
					mHolder.mTxtPay.setVisibility(View.GONE);
					mHolder.mTxtCancle.setVisibility(View.GONE);
				}
				mHolder.mTxtTime.setText(lStrTime);
				// Price type 0 shows ds_custom_price parsed as a double. Any other type multiplies
				// week_price by buy_weeks, so "50" and 3 give 150.0 before moneyFromDouble formats
				// it. Unlike the other branches, this one does not look at coupon_id.
				if (lBean.getPrice_type() == 0) { // 根据价格类型，显示价格
					mHolder.mTxtPrice
							.setText(this.mContext
									.getString(R.string.ly_rmb_symbol)
									+ StringUtils.moneyFromDouble(Double
											.valueOf(lBean.getDs_custom_price())));
				} else {
					mHolder.mTxtPrice
							.setText(this.mContext
									.getString(R.string.ly_rmb_symbol)
									+ StringUtils.moneyFromDouble(Double
											.valueOf(Double.valueOf(lBean
													.getWeek_price())
													* lBean.getBuy_weeks())));
				}
			}
		} else if (this.mCurrentServiceType == 6) { // 待确认
			// In this layout the cancel button starts hidden. It is shown again only for a quick
			// question with status 1 that is still inside its window.
			ViewHolder mHolder = new ViewHolder();
			lView = lInflater.inflate(
					R.layout.adapter_consult_history_waitsure, null);
			mHolder.mImgViewHeadface = (ImageView) lView
					.findViewById(R.id.iv_headface);
			mHolder.mTxtName = (TextView) lView.findViewById(R.id.txt_name);
			mHolder.mTxtTime = (TextView) lView.findViewById(R.id.txt_time);
			mHolder.mTxtPrice = (TextView) lView.findViewById(R.id.txt_price);
			mHolder.mTxtCancle = (TextView) lView.findViewById(R.id.tv_cancle);
			mHolder.mTxtCancle.setVisibility(View.GONE);

			mHolder.mTxtConsultServiceStatus = (TextView) lView
					.findViewById(R.id.consult_service_status);
			mHolder.mTxtConsultYyQuestion = (TextView) lView
					.findViewById(R.id.consult_my_question);
			lView.setTag(mHolder);

			if (this.mList.size() > position) {
				// 绑定待确认界面的数据模型
				final ConsultHistoryBean lBean = this.mList.get(position);
				if (lBean == null) {
					return lView;
				}
				String lStrUsername = StringUtils.showUserPhone(
						lBean.getBackname(), lBean.getUser_name(),
						lBean.getUser_phone());

				// Actor 1 shows the my-question label and hides the service status. Any other
				// actor gets the reverse.
				if (lBean.getConsult_type() == 1) { // 快捷问答
					mHolder.mImgViewHeadface.setVisibility(View.GONE);
					mHolder.mTxtName.setText(lBean.getContent());
					if (lBean.getActor() == 1) {
						mHolder.mTxtConsultYyQuestion
								.setText(R.string.ly_my_question);
						mHolder.mTxtConsultServiceStatus.setVisibility(View.GONE);
					} else {
						mHolder.mTxtConsultYyQuestion.setVisibility(View.GONE);
						mHolder.mTxtConsultServiceStatus.setVisibility(View.VISIBLE);
					}
					// This window is in hours, with truncation. A gap of 7200 leaves 22 and a gap
					// of 3599 still leaves 24. A gap of 86400 leaves 0, which still counts as
					// valid because the test is >= 0, while 90000 leaves -1 and shows as expired.
					long lGapTime = lBean.getCurrent_time()
							- lBean.getPay_time();
					int lSurTime = 24 - (int) (lGapTime / 3600);
					String lStrTime = "";
					
					if (lSurTime >= 0) {
						final int apply_id = lBean.getApply_id();
						// Inside the window, statuses other than 1 and 4 leave lStrTime empty, so
						// the time line is cleared.
						if (lBean.getStatus() == 1) {
							mHolder.mTxtCancle.setText(R.string.ly_cancel);
							mHolder.mTxtCancle.setVisibility(View.VISIBLE);
							lStrTime = String
									.format(this.mContext
											.getString(R.string.ly_doctor_confirm_valid),
											lSurTime);

						} else if (lBean.getStatus() == 4) { // 已经回复
							mHolder.mTxtCancle.setVisibility(View.GONE);
							mHolder.mTxtConsultServiceStatus.setVisibility(View.VISIBLE);
							lStrTime = lStrUsername
									+ this.mContext
											.getString(R.string.ly_my_reply);
						}
						// Only actor 1 gets a listener. It reads the bean's status at tap time:
						// status 1 cancels through requestCancel and status 4 finishes through
						// requestFinish.
						if (lBean.getActor() == 1) {
							mHolder.mTxtCancle
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (lBean.getStatus() == 1) {
												requestCancel(apply_id, pPos);
											} else if (lBean.getStatus() == 4) {
												requestFinish(apply_id);
											}
										}
									});
						}
					} else { // 已经过期
						// An expired quick question hides the cancel button and attaches no
						// listener.
						lStrTime = this.mContext
								.getString(R.string.ly_apply_expired);
						mHolder.mTxtCancle.setVisibility(View.GONE);
					}
					// For actor 2 this text is replaced by the end-time line below.
					mHolder.mTxtTime.setText(lStrTime);
				} else if (lBean.getConsult_type() == 2) {// 医生服务
					mHolder.mTxtConsultYyQuestion.setVisibility(View.GONE);
					mHolder.mTxtConsultServiceStatus.setVisibility(View.VISIBLE);
					
					mHolder.mTxtName
							.setText(lStrUsername
									+ this.mContext.getString(R.string.ly_of)
									+ this.mContext
											.getString(R.string.ly_doctor_service));
					String lAvatarPath = "http://api.example/sjtdfile/getuserheaderimg/user_id/"
							+ lBean.getUser_id();
					Bitmap lBitmap = LMApplication
							.getInstance()
							.mBitmapLoader
							.loadImage(mHolder.mImgViewHeadface, lAvatarPath,
									R.drawable.pregnantwoman);
					if (lBitmap != null) {
						mHolder.mImgViewHeadface.setImageBitmap(lBitmap);
					}
				} else if (lBean.getConsult_type() == 3) {// 看护服务
					mHolder.mTxtConsultYyQuestion.setVisibility(View.GONE);
					mHolder.mTxtConsultServiceStatus.setVisibility(View.VISIBLE);
					
					// The static drawable is set first, and a non-null loadImage result below
					// replaces it.
					mHolder.mImgViewHeadface
							.setImageResource(R.drawable.all_kanhu);
					mHolder.mTxtName
							.setText(lStrUsername
									+ this.mContext.getString(R.string.ly_of)
									+ this.mContext
											.getString(R.string.ly_look_service));
					String lAvatarPath = "http://api.example/sjtdfile/getuserheaderimg/user_id/"
							+ lBean.getUser_id();
					Bitmap lBitmap = LMApplication
							.getInstance()
							.mBitmapLoader
							.loadImage(mHolder.mImgViewHeadface, lAvatarPath,
									R.drawable.pregnantwoman);
					if (lBitmap != null) {
						mHolder.mImgViewHeadface.setImageBitmap(lBitmap);
					}
				}
				// For types 2 and 3, and for a quick question whose actor is 2, the time line
				// becomes the end-time label plus expired_time formatted by DateUtils. This
				// overwrites the countdown or reply text written above.
				if (lBean.getConsult_type() != 1
						|| (lBean.getConsult_type() == 1 && lBean.getActor() == 2)) {
					mHolder.mTxtTime.setText(this.mContext
							.getString(R.string.ly_end_time)
							+ DateUtils.unixTimestampToDate(lBean
									.getExpired_time()));
				}
				// A nonzero coupon_id shows a price of 0. Without a coupon, price type 0 uses
				// ds_custom_price and type 1 uses week_price times buy_weeks. Any other price type
				// leaves the price at the layout text.
				if (lBean.getCoupon_id() == 0) {
					int lPriceType = lBean.getPrice_type();
					if (lPriceType == 0) { // 根据价格类型，显示价格
						mHolder.mTxtPrice
								.setText(this.mContext
										.getString(R.string.ly_rmb_symbol)
										+ StringUtils
												.moneyFromDouble(Double
														.valueOf(lBean
																.getDs_custom_price())));
					} else if (lPriceType == 1) {
						mHolder.mTxtPrice
								.setText(this.mContext
										.getString(R.string.ly_rmb_symbol)
										+ StringUtils
												.moneyFromDouble(Double
														.valueOf(Double
																.parseDouble(lBean
																		.getWeek_price())
																* lBean.getBuy_weeks())));
					}
				} else {
					mHolder.mTxtPrice
							.setText(this.mContext
									.getString(R.string.ly_rmb_symbol)
									+ "0");
				}
			}
		} else if (this.mCurrentServiceType == 5) { // 已完成
			// The pay button and the my-question label start hidden. Only a quick question with
			// actor 1 shows them both, and it turns the pay button into an ask-again button.
			ViewHolder mHolder = new ViewHolder();
			lView = lInflater.inflate(
					R.layout.adapter_consult_history_canceled, null);
			mHolder.mImgViewHeadface = (ImageView) lView
					.findViewById(R.id.iv_headface);
			mHolder.mTxtName = (TextView) lView.findViewById(R.id.txt_name);
			mHolder.mTxtTime = (TextView) lView.findViewById(R.id.txt_time);
			mHolder.mTxtPrice = (TextView) lView.findViewById(R.id.txt_price);
			mHolder.mTxtCancle = (TextView) lView.findViewById(R.id.tv_cancle);
			mHolder.mTxtConsultYyQuestion = (TextView) lView
							.findViewById(R.id.consult_my_question);
			mHolder.mTxtConsultYyQuestion.setVisibility(View.GONE);
			mHolder.mTxtPay = (TextView) lView.findViewById(R.id.tv_pay);
			mHolder.mTxtPay.setVisibility(View.GONE);
			mHolder.mTxtCause = (TextView) lView.findViewById(R.id.txt_cause);
			lView.setTag(mHolder);

			if (this.mList.size() > position) {
				// 绑定已完成界面的数据模型
				final ConsultHistoryBean lBean = this.mList.get(position);
				if (lBean == null) {
					return lView;
				}
				String lStrUsername = StringUtils.showUserPhone(
						lBean.getBackname(), lBean.getUser_name(),
						lBean.getUser_phone());

				if (lBean.getConsult_type() == 1) { // 快捷问答
					if (lBean.getActor() == 1) {
						mHolder.mTxtConsultYyQuestion.setVisibility(View.VISIBLE);
						mHolder.mTxtPay.setVisibility(View.VISIBLE);
						mHolder.mTxtPay.setText(this.mContext.getString(R.string.ly_ask_again));
						mHolder.mTxtPay.setBackgroundResource(R.drawable.thanks_press_selector);
						mHolder.mTxtPay.setTextColor(mContext.getResources().getColor(R.color.white));
						mHolder.mTxtPay
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										// Reopens the quick-question screen with isConHistory set
										// and the earlier apply_desc passed as Content, started
										// from mContext rather than the fragment.
										Intent lIntent = new Intent(
												mContext,
												ConsultQuickQuestionActivity.class);
										lIntent.putExtra("isConHistory", true);
										lIntent.putExtra("Content", lBean.getApply_desc());
										mContext.startActivity(lIntent);
									}
								});
					} else {
						mHolder.mTxtConsultYyQuestion.setVisibility(View.GONE);
						mHolder.mTxtPay.setVisibility(View.GONE);
					}
					mHolder.mTxtName.setText(lBean.getApply_desc());
					mHolder.mImgViewHeadface.setVisibility(View.GONE);
				} else if (lBean.getConsult_type() == 2) {// 医生服务
					mHolder.mTxtName
							.setText(lStrUsername
									+ this.mContext.getString(R.string.ly_of)
									+ this.mContext
											.getString(R.string.ly_doctor_service));
					String lAvatarPath = "http://api.example/sjtdfile/getuserheaderimg/user_id/"
							+ lBean.getUser_id();
					Bitmap lBitmap = LMApplication
							.getInstance()
							.mBitmapLoader
							.loadImage(mHolder.mImgViewHeadface, lAvatarPath,
									R.drawable.pregnantwoman);
					if (lBitmap != null) {
						mHolder.mImgViewHeadface.setImageBitmap(lBitmap);
					}
				} else if (lBean.getConsult_type() == 3) {// 看护服务
					mHolder.mTxtName
							.setText(lStrUsername
									+ this.mContext.getString(R.string.ly_of)
									+ this.mContext
											.getString(R.string.ly_look_service));
					String lAvatarPath = "http://api.example/sjtdfile/getuserheaderimg/user_id/"
							+ lBean.getUser_id();
					Bitmap lBitmap = LMApplication
							.getInstance()
							.mBitmapLoader
							.loadImage(mHolder.mImgViewHeadface, lAvatarPath,
									R.drawable.pregnantwoman);
					if (lBitmap != null) {
						mHolder.mImgViewHeadface.setImageBitmap(lBitmap);
					}
				}
				// The time line uses finish_time with the finish-time label.
				mHolder.mTxtTime.setText(this.mContext
						.getString(R.string.ly_finish_time)
						+ DateUtils.unixTimestampToDate(lBean.getFinish_time()));
				if (lBean.getCoupon_id() == 0) {
					int lPriceType = lBean.getPrice_type();
					if (lPriceType == 0) { // 根据价格类型，显示价格
						mHolder.mTxtPrice
								.setText(this.mContext
										.getString(R.string.ly_rmb_symbol)
										+ StringUtils
												.moneyFromDouble(Double
														.valueOf(lBean
																.getDs_custom_price())));
					} else if (lPriceType == 1) {
						mHolder.mTxtPrice
								.setText(this.mContext
										.getString(R.string.ly_rmb_symbol)
										+ StringUtils
												.moneyFromDouble(Double
														.valueOf(Double
																.parseDouble(lBean
																		.getWeek_price())
																* lBean.getBuy_weeks())));
					}
				} else {
					mHolder.mTxtPrice
							.setText(this.mContext
									.getString(R.string.ly_rmb_symbol)
									+ "0");
				}
				String lStrCause = "";
				// Scores 0, 1, 3 and 5 map to evaluation texts. Any other score, such as 2 or 4,
				// leaves the cause text empty.
				switch(lBean.getScore()) {
				case 0:
					lStrCause = this.mContext.getString(R.string.ly_no_evaluation);
					break;
				case 1:
					lStrCause = this.mContext.getString(R.string.ly_no_satisfaction);
					break;
				case 3:
					lStrCause = this.mContext.getString(R.string.ly_satisfaction);
					break;
				case 5:
					lStrCause = this.mContext.getString(R.string.ly_very_satisfaction);
					break;
				}			
				mHolder.mTxtCause.setText(lStrCause);	
			}
		} else if (this.mCurrentServiceType == 4) { // 已取消
			// Reuses the same layout as the type 5 branch, but this branch leaves the pay button
			// and the my-question label at their layout defaults.
			ViewHolder mHolder = new ViewHolder();
			lView = lInflater.inflate(
					R.layout.adapter_consult_history_canceled, null);
			mHolder.mImgViewHeadface = (ImageView) lView
					.findViewById(R.id.iv_headface);
			mHolder.mTxtName = (TextView) lView.findViewById(R.id.txt_name);
			mHolder.mTxtTime = (TextView) lView.findViewById(R.id.txt_time);
			mHolder.mTxtPrice = (TextView) lView.findViewById(R.id.txt_price);
			mHolder.mTxtPay = (TextView) lView.findViewById(R.id.tv_pay);
			mHolder.mTxtCancle = (TextView) lView.findViewById(R.id.tv_cancle);
			mHolder.mTxtCause = (TextView) lView.findViewById(R.id.txt_cause);
			lView.setTag(mHolder);

			if (this.mList.size() > position) {
				// 绑定已取消界面的数据模型
				final ConsultHistoryBean lBean = this.mList.get(position);
				if (lBean == null) {
					return lView;
				}
				String lStrUsername = StringUtils.showUserPhone(
						lBean.getBackname(), lBean.getUser_name(),
						lBean.getUser_phone());

				if (lBean.getConsult_type() == 1) { // 快捷问答
					mHolder.mTxtName.setText(lBean.getApply_desc());
					mHolder.mImgViewHeadface.setVisibility(View.GONE);
					// For a quick question, tapping the pay button relaunches the question screen
					// the same way the type 5 ask-again button does.
					mHolder.mTxtPay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent lIntent = new Intent(mContext,
									ConsultQuickQuestionActivity.class);
							lIntent.putExtra("isConHistory", true);
							lIntent.putExtra("Content", lBean.getApply_desc());
							mContext.startActivity(lIntent);
						}
					});
				} else if (lBean.getConsult_type() == 2) {// 医生服务
					mHolder.mTxtName
							.setText(lStrUsername
									+ this.mContext.getString(R.string.ly_of)
									+ this.mContext
											.getString(R.string.ly_doctor_service));
					String lAvatarPath = "http://api.example/sjtdfile/getuserheaderimg/user_id/"
							+ lBean.getUser_id();
					Bitmap lBitmap = LMApplication
							.getInstance()
							.mBitmapLoader
							.loadImage(mHolder.mImgViewHeadface, lAvatarPath,
									R.drawable.pregnantwoman);
					if (lBitmap != null) {
						mHolder.mImgViewHeadface.setImageBitmap(lBitmap);
					}
					// For type 2 the pay button shows the cancelled text. Type 3 leaves it at the
					// layout text.
					mHolder.mTxtPay
							.setText(this.mContext.getString(R.string.ly_cancelled));
					// The price is forced visible for types 2 and 3. Quick questions keep the
					// layout's visibility even though their price text is still set below.
					mHolder.mTxtPrice.setVisibility(View.VISIBLE);
				} else if (lBean.getConsult_type() == 3) {// 看护服务
					mHolder.mTxtName
							.setText(lStrUsername
									+ this.mContext.getString(R.string.ly_of)
									+ this.mContext
											.getString(R.string.ly_look_service));
					String lAvatarPath = "http://api.example/sjtdfile/getuserheaderimg/user_id/"
							+ lBean.getUser_id();
					Bitmap lBitmap = LMApplication
							.getInstance()
							.mBitmapLoader
							.loadImage(mHolder.mImgViewHeadface, lAvatarPath,
									R.drawable.pregnantwoman);
					if (lBitmap != null) {
						mHolder.mImgViewHeadface.setImageBitmap(lBitmap);
					}
					mHolder.mTxtPrice.setVisibility(View.VISIBLE);
				}
				// Status 2 or 8 shows the doctor-not-confirmed cause; any other status shows the
				// cancelled cause.
				if (lBean.getStatus() == CONSULT_STATUS_REJECTED || lBean.getStatus() == CONSULT_STATUS_EXPIREDVD) {
					mHolder.mTxtCause.setText(this.mContext
							.getString(R.string.ly_doctor_no_confirm));
				} else {
					mHolder.mTxtCause.setText(this.mContext
							.getString(R.string.ly_cancelled));
				}
				// The cancel time comes from finish_time, the same field the type 5 branch labels
				// as finish time.
				mHolder.mTxtTime.setText(this.mContext
						.getString(R.string.ly_cancel_time)
						+ DateUtils.unixTimestampToDate(lBean.getFinish_time()));
				if (lBean.getCoupon_id() == 0) {
					int lPriceType = lBean.getPrice_type();
					if (lPriceType == 0) { // 根据价格类型，显示价格
						mHolder.mTxtPrice
								.setText(this.mContext
										.getString(R.string.ly_rmb_symbol)
										+ StringUtils
												.moneyFromDouble(Double
														.valueOf(lBean
																.getDs_custom_price())));
					} else if (lPriceType == 1) {
						mHolder.mTxtPrice
								.setText(this.mContext
										.getString(R.string.ly_rmb_symbol)
										+ StringUtils
												.moneyFromDouble(Double
														.valueOf(Double
																.parseDouble(lBean
																		.getWeek_price())
																* lBean.getBuy_weeks())));
					}
				} else {
					mHolder.mTxtPrice
							.setText(this.mContext
									.getString(R.string.ly_rmb_symbol)
									+ "0");
				}
			}
		}
		return lView;
	}

	/**
	 * 取消咨询
	 * 
	 * @param pApplyId
	 *            咨询Id
	 * @param pPos
	 *            下标
	 */
	private void requestCancel(int pApplyId, int pPos) {
		// Sends apply_id as a single form field. The start, fail and stop callbacks are empty, so
		// a failure leaves the list and the counter unchanged and shows nothing.
		List<NameValuePair> lParams = new ArrayList<NameValuePair>();
		lParams.add(new BasicNameValuePair("apply_id", String.valueOf(pApplyId)));
		ApiClient.postNormal(this.mContext,
				"http://api.example/ask/cancelApply", lParams,
				new NetWorkLisner() {

					@Override
					public void onStart() {
					}

					@Override
					public void onResultSuccess(JsonElement responseData) {
						CommonUtils.toastMsg(
								ConsultHistoryAdapter.this.mContext,
								ConsultHistoryAdapter.this.mContext
										.getString(R.string.ly_cancel_order));
						// On success the adapter toasts, has the fragment reload the list, adjusts
						// the counter and then broadcasts "refresh", in that order.
						ConsultHistoryAdapter.this.mWaitPayFragments
								.initFrameListViewData();
						// UI减减
						if (ConsultHistoryAdapter.this.mCurrentServiceType == 1
								&& LMApplication.getInstance().mIntHaveToPay > 0) {
							// The counter is decremented only for type 1 and only while it is
							// above 0, so it cannot go below zero.
							LMApplication.getInstance().mIntHaveToPay--;
						}
						// 首页刷新消息
						Intent lRfresh = new Intent("refresh");
						LocalBroadcastManager.getInstance(
								ConsultHistoryAdapter.this.mContext)
								.sendBroadcast(lRfresh);
					}

					@Override
					public void onFail() {
					}

					@Override
					public void onStop() {

					}
				});
	}

	/**
	 * 结束咨询
	 * 
	 * @param pApplyId
	 *            咨询Id
	 */
	private void requestFinish(int pApplyId) {
		// Same request shape as requestCancel but sent to the finish endpoint. Success toasts the
		// finish message and reloads the list, and it sends no refresh broadcast.
		List<NameValuePair> lParams = new ArrayList<NameValuePair>();
		lParams.add(new BasicNameValuePair("apply_id", String.valueOf(pApplyId)));
		ApiClient.postNormal(this.mContext,
				"http://api.example/ask/finishCousult", lParams,
				new NetWorkLisner() {

					@Override
					public void onStart() {
					}

					@Override
					public void onResultSuccess(JsonElement responseData) {
						CommonUtils.toastMsg(
								ConsultHistoryAdapter.this.mContext,
								ConsultHistoryAdapter.this.mContext
										.getString(R.string.ly_finish_order));
						ConsultHistoryAdapter.this.mWaitPayFragments
								.initFrameListViewData();
						// UI减减
						if (ConsultHistoryAdapter.this.mCurrentServiceType == 1
								&& LMApplication.getInstance().mIntHaveToPay > 0) {
							// Same guarded decrement as in requestCancel. It applies only when
							// this adapter was built with type 1.
							LMApplication.getInstance().mIntHaveToPay--;
						}
					}

					@Override
					public void onFail() {
					}

					@Override
					public void onStop() {

					}
				});
	}

	/**
	 * Row views tagged onto each inflated row. Each branch fills only the fields its layout
	 * provides, and the rest stay null.
	 */
	private class ViewHolder {
		ImageView mImgViewHeadface;
		TextView mTxtName, mTxtTime, mTxtPrice, mTxtPay, mTxtCancle, mTxtCause;
		TextView mTxtConsultServiceStatus, mTxtConsultYyQuestion;
	}
}
