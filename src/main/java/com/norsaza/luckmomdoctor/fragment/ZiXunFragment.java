/*
 * Lists the user's clients in a pull-to-refresh list with a search box, fetched from the server 20
 * at a time. Every resume reloads page 1 with the current search text, typing sends a search, and
 * scrolling to the last row requests the next page. All three go through requestGetMyClient, whose
 * callback fills the shared list and sets the list view's tag to the paging state. Tapping a row
 * opens a chat with that client and clears its local SQLService entries, and the two header rows
 * open the coupon and message screens.
 */
package com.norsaza.luckmomdoctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.activity.RequestChatActivity;
import com.norsaza.luckmomdoctor.adapter.AdvisoryMainAdapter;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.PageInfo;
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.rceiver.SQLService;
import com.norsaza.luckmomdoctor.ui.MyCouponActivity;
import com.norsaza.luckmomdoctor.ui.ZiXunUserMessageActivity;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ZiXunFragment extends Fragment implements View.OnClickListener {

	/**
	 * Kept across onCreateView calls, so the list and its listeners are built only once per
	 * fragment instance.
	 */
	private View rootView;
	private PullToRefreshListView pull_listview;
	private List<RecordBean> mList;
	private AdvisoryMainAdapter myQRCodeListAdapter;
	private RelativeLayout relative_invite, relative_coupon;
	private ImageView iv_circle;
	private EditText edttxt_search;
	/**
	 * Last text typed in the search box, null until the box first changes. It is sent as the key
	 * for later pages and for reloads.
	 */
	private String currentText;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On a rebuild the kept view is detached from its old parent, because a view that still
		// has a parent cannot be added to another one. Only the first call inflates the layout and
		// wires the list.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragement1, null);
			initListView();
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The dot on the invite row is shown while SQLService.findLook(11) is true. onClick
		// deletes type 11 when the row is tapped with the dot showing.
		if (SQLService.getInstance().findLook(11)) {
			iv_circle.setVisibility(View.VISIBLE);
		} else {
			iv_circle.setVisibility(View.GONE);
		}
		// Reloads page 1 on every resume, so coming back from a chat or another screen refreshes
		// the list.
		initFrameListViewData();
	}

	/**
	 * 关联我的咨询中的所有消息列表
	 * 
	 * @param currentText 搜索关键字，可为null
	 * @param index
	 */
	private void requestGetMyClient(String currentText, int index) {

		// Sends page_size 20 and page_no index, and adds key whenever currentText is non-null.
		// After the box is cleared, an empty string is therefore still sent as the key.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page_size", "20"));
		params.add(new BasicNameValuePair("page_no", String.valueOf(index)));
		if (currentText != null) {
			params.add(new BasicNameValuePair("key", currentText));
		}
		ApiClient.post("http://api.example/reply/getmyclient", params, null,
				new ApiClient.NetWorkLisner() {

					@Override
					public void onStop() {
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onResultSuccess(JsonElement bizdata) {
						Gson gson = new Gson();
						JsonObject l_JsonObject = bizdata.getAsJsonObject();
						JsonElement l_elePageinfo = l_JsonObject
								.get("pageinfo");
						JsonElement l_eleList = l_JsonObject.getAsJsonArray(
								"list");

						// pageInfo keeps the latest response's paging data, which the scroll
						// listener uses to choose the next page.
						pageInfo = gson.fromJson(l_elePageinfo, PageInfo.class);
						List<RecordBean> l_recordList = gson.fromJson(
								l_eleList, new TypeToken<List<RecordBean>>() {
								}.getType());

						// Later pages are appended. A search's first page (page 0) starts a fresh
						// list, as initFrameListViewData does on resume and on pull-to-refresh.
						if (index == 0) {
							mList.clear();
						}
						boolean l_fresh = mList.isEmpty();
						// Example: page_total 4 with page_no 2 leaves tag 1, so the next scroll to
						// the end asks for page 3, while page_no 4 sets tag 3.
						mList.addAll(l_recordList);
						// 标记：1 可加载更多，3 已全部加载
						if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
							lvCicle_foot_more.setText(R.string.load_more);
							pull_listview.setTag(1);
						} else {
							pull_listview.setTag(3);
							lvCicle_foot_more.setText(R.string.load_full);
						}
						// Hides the footer spinner that the scroll listener showed, then ends any
						// pull-to-refresh with a time-stamped label.
						lvNews_foot_progress.setVisibility(View.GONE);

						pull_listview
								.onRefreshComplete(LMApplication.getInstance().getString(R.string.pull_to_refresh_update)
										+ new Date().toLocaleString());
						// A load into an empty list scrolls back to the top; appending a later
						// page keeps the position.
						if (l_fresh) {
							pull_listview.setSelection(0);
						}
						myQRCodeListAdapter.notifyDataSetChanged();
					}
				});
	}

	private PageInfo pageInfo;
	private TextView lvCicle_foot_more;
	private ProgressBar lvNews_foot_progress;
	private View lvCicle_footer;

	/**
	 * Looks up the header rows and search box, creates the list, adapter and footer views, and
	 * attaches the text, click, scroll and refresh listeners.
	 */
	private void initListView() {
		iv_circle = (ImageView) rootView.findViewById(R.id.iv_circle);
		relative_invite = (RelativeLayout) rootView
				.findViewById(R.id.relative_invite);
		relative_coupon = (RelativeLayout) rootView
				.findViewById(R.id.relative_coupon);
		relative_coupon.setOnClickListener(this);
		relative_invite.setOnClickListener(this);
		mList = new ArrayList<RecordBean>();
		edttxt_search = (EditText) rootView.findViewById(R.id.edttxt_search);
		edttxt_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					String temp = s.toString();
					currentText = temp;
					// Typed text is kept in currentText, which paging and reloads use, and is sent
					// as the key with page_no 0 on every change. Clearing the box reloads page 1.
					if (temp.length() == 0) {
						initFrameListViewData();
					} else {
						requestGetMyClient(temp, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {

			}

		});
		// Starts with an empty PageInfo so the field is not null before the first response
		// arrives.
		pageInfo = new PageInfo();

		myQRCodeListAdapter = new AdvisoryMainAdapter(
				LMApplication.getInstance(), mList, true);

		lvCicle_footer = ((LayoutInflater) getActivity().getLayoutInflater())
				.inflate(R.layout.listview_footer, null);
		lvCicle_foot_more = (TextView) lvCicle_footer
				.findViewById(R.id.listview_foot_more);
		lvNews_foot_progress = (ProgressBar) lvCicle_footer
				.findViewById(R.id.listview_foot_progress);

		pull_listview = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_listview);

		pull_listview.setAdapter(myQRCodeListAdapter);
		pull_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 and position mList.size() + 1 are not data rows. Data row n sits at
				// position n + 1, which is why the bean is read with position - 1.
				if (position != 0 && position != mList.size() + 1) {
					Intent lIntent = new Intent(getActivity(),
							RequestChatActivity.class);
					RecordBean lBean = mList.get(position - 1);
					Bundle bundle = new Bundle();
					bundle.putSerializable("bean", lBean);
					// The chat address is "d" for user_type 2 and "p" otherwise, then the phone
					// number, "@" and the service name of the connection held by
					// XmppConnectionManager, which is used here directly.
					if (lBean.getUser_type() == 2) {
						lIntent.putExtra(
								"to",
								"d"
										+ lBean.getUser_phone()
										+ "@"
										+ XmppConnectionManager.getInstance()
												.getConnection()
												.getServiceName());
					} else {
						lIntent.putExtra(
								"to",
								"p"
										+ lBean.getUser_phone()
										+ "@"
										+ XmppConnectionManager.getInstance()
												.getConnection()
												.getServiceName());

					}
					lIntent.putExtra("thread_id", lBean.getApply_id());
					lIntent.putExtra("status", mList.get(position - 1)
							.getStatus());
					lIntent.putExtras(bundle);
					// Deletes the local SQLService entries of types 1, 12, 13, 14 and 15 for this
					// apply_id, then redraws the list before opening the chat.
					SQLService.getInstance().deleteType(
							1,
							lBean.getApply_id());
					SQLService.getInstance().deleteType(
							12,
							lBean.getApply_id());
					SQLService.getInstance().deleteType(
							13,
							lBean.getApply_id());
					SQLService.getInstance().deleteType(
							14,
							lBean.getApply_id());
					SQLService.getInstance().deleteType(
							15,
							lBean.getApply_id());
					myQRCodeListAdapter.notifyDataSetChanged();
					startActivity(lIntent);
				}
			}
		});

		/**
		 * 滚动监听事件
		 */
		pull_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				pull_listview.onScrollStateChanged(view, scrollState);
				if (mList.isEmpty())
					return;
				// 数据是否加载完
				boolean scrollEnd = false;
				try {
					// Because position 0 is not a data row, the last visible position equals
					// mList.size() when the last loaded row is on screen, for example position 20
					// with 20 rows loaded.
					if (mList.size() == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				int lvDataState = StringUtils.toInt(pull_listview.getTag());

				// 1 可加载更多，2 加载中
				if (scrollEnd && lvDataState == 1) {
					// Tag 2 stops further requests while one is pending, and the response sets it
					// back to 1 or 3.
					pull_listview.setTag(2);
					lvCicle_foot_more.setText(R.string.load_ing);
					lvNews_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
						// Passes currentText, so the next page continues the same search.
						requestGetMyClient(currentText,
								pageInfo.getPage_no() + 1);
					} else {
						Toast.makeText(getActivity(), "已加载全部",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				pull_listview.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);

			}
		});
		pull_listview
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						initFrameListViewData();
					}
				});
	}

	/**
	 * 初始化数据
	 */
	private void initFrameListViewData() {
		// Clears the list and redraws it empty, then requests page 1 with the current search text,
		// null if nothing has been typed yet.
		mList.clear();
		myQRCodeListAdapter.notifyDataSetChanged();
		if (mList.isEmpty()) {
			requestGetMyClient(currentText, 1);
		}
	}

	@Override
	public void onClick(View v) {
		// The coupon row opens MyCouponActivity. The invite row first deletes type 11 in
		// SQLService while its dot is showing, then opens ZiXunUserMessageActivity.
		switch (v.getId()) {

		case R.id.relative_coupon:
			Intent intent = new Intent(getActivity(), MyCouponActivity.class);
			startActivity(intent);
			break;
		case R.id.relative_invite:
			if (iv_circle.isShown()) {
				SQLService.getInstance().deleteType(11);
			}
			intent = new Intent(getActivity(), ZiXunUserMessageActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
