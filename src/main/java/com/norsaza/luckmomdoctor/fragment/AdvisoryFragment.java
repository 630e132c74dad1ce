/*
 * Shows a paged, searchable list of consultation records fetched from the server, under a header
 * row with three links and a search box. onCreateView builds the view once and reuses it. Resume,
 * pull-to-refresh and an emptied search box all go through initFrameListViewData, which clears the
 * list and requests page 1; typed text requests page 0 with that text as key. Each reply fills
 * mList, stores pageInfo and puts a load state in the list view's tag (1 more pages, 2 loading, 3
 * all loaded), which the scroll listener checks before fetching the next page. Clicking a record
 * opens a chat for it and deletes its stored message notices.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.adapter.AdvisoryMainAdapter;
import com.norsaza.luckmomdoctor.activity.RequestChatActivity;
import com.norsaza.luckmomdoctor.application.LMApplication;
import com.norsaza.luckmomdoctor.bean.PageInfo;
import com.norsaza.luckmomdoctor.bean.RecordBean;
import com.norsaza.luckmomdoctor.im.XmppConnectionManager;
import com.norsaza.luckmomdoctor.net.ApiClient;
import com.norsaza.luckmomdoctor.rceiver.SQLService;
import com.norsaza.luckmomdoctor.ui.AdvisoryLookDoctorActivity;
import com.norsaza.luckmomdoctor.ui.MyQRCodeListActivity;
import com.norsaza.luckmomdoctor.utils.StringUtils;
import com.norsaza.luckmomdoctor.widget.PullToRefreshListView;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The fragment is the click listener for the three header links; the text watcher, scroll listener
 * and request callback all share mList, pageInfo and currentText.
 */
public class AdvisoryFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	private List<RecordBean> mList;
	private PageInfo pageInfo;
	private AdvisoryMainAdapter myQRCodeListAdapter;
	private PullToRefreshListView pull_listview;
	private View lvCicle_footer;
	private TextView txt_lookdoctor;
	/**
	 * Last text typed in the search box, null until the first keystroke; it is reused as the key
	 * for later page loads and reloads.
	 */
	private String currentText;
	private EditText edttxt_search;
	private TextView txt_mycoupon;
	private TextView txt_scanyiscan;
	private TextView lvCicle_foot_more;
	private ProgressBar lvNews_foot_progress;
	private TextView tv_headtitle;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so a reused rootView is first detached from its old
		// container; inflation and listener setup run only the first time.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragement3, null);
			initListView();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads from page 1 with whatever search text is current.
		initFrameListViewData();
	}

	/*
	 * 请求用户列表
	 */
	private void requestGetMyClient(String key, final int pageIndex) {
		// Asks for 20 records a page. The key is sent only when non-empty, so a null or empty
		// currentText lists every record. The reply arrives asynchronously, and only
		// onResultSuccess acts on it.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("page_size", "20"));
		list.add(new BasicNameValuePair("page_no", pageIndex + ""));
		if (key != null && !"".equals(key)) {
			list.add(new BasicNameValuePair("key", key));
		}
		ApiClient.post("http://api.example/ask/getMyDoctor", list, null,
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
						// The reply must be an object holding a "pageinfo" object and a "list"
						// array; Gson maps them to PageInfo and a list of RecordBean.
						JsonObject l_JsonObject = bizdata.getAsJsonObject();
						JsonElement l_elePageinfo = l_JsonObject.get("pageinfo");
						JsonElement l_eleList = l_JsonObject.getAsJsonArray("list");
						pageInfo = gson.fromJson(l_elePageinfo, PageInfo.class);
						List<RecordBean> l_recordList = gson.fromJson(l_eleList,
								new TypeToken<List<RecordBean>>() {
								}.getType());
						// Later pages are appended. A search's first page (page 0) starts a fresh
						// list, as initFrameListViewData does on resume and on pull-to-refresh.
						if (pageIndex == 0) {
							mList.clear();
						}
						boolean l_fresh = mList.isEmpty();
						mList.addAll(l_recordList);

						// The returned page is compared with the total. For page_total 5 and
						// page_no 3, tag 1 lets the scroll listener fetch page 4; at page_no 5,
						// tag 3 stops further loads.
						if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
							lvCicle_foot_more.setText(R.string.load_more);
							pull_listview.setTag(1);
						} else {
							pull_listview.setTag(3);
							lvCicle_foot_more.setText(R.string.load_full);
						}
						// 隐藏进度条
						lvNews_foot_progress.setVisibility(View.GONE);
						// Ends any pull-to-refresh in progress; the label is the update text
						// followed by the device's locale-formatted current time.
						pull_listview
								.onRefreshComplete(LMApplication.getInstance().getString(R.string.pull_to_refresh_update)
										+ new Date().toLocaleString());
						// A load into an empty list scrolls back to the top; appending a later
						// page keeps the position.
						if (l_fresh) {
							pull_listview.setSelection(0);
						}
						// The adapter holds mList itself, so this notify is what makes the cleared
						// or appended records appear.
						myQRCodeListAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Runs once per inflated rootView. It creates the shared list, the adapter bound to it and the
	 * footer views whose text and progress bar the load code changes.
	 */
	private void initListView() {
		// 标题
		tv_headtitle = (TextView) rootView.findViewById(R.id.tv_headtitle);
		tv_headtitle.setText("提问");

		mList = new ArrayList<RecordBean>();
		pageInfo = new PageInfo();
		myQRCodeListAdapter = new AdvisoryMainAdapter(
				LMApplication.getInstance(), mList);
		lvCicle_footer = getActivity().getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvCicle_foot_more = (TextView) lvCicle_footer
				.findViewById(R.id.listview_foot_more);
		lvNews_foot_progress = (ProgressBar) lvCicle_footer
				.findViewById(R.id.listview_foot_progress);

		pull_listview = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_listview);
		// 添加头布局
		pull_listview.addHeaderView(initTopView());
		// The header is added before setAdapter because older Android versions reject
		// addHeaderView once an adapter is set.
		pull_listview.setAdapter(myQRCodeListAdapter);
		pull_listview
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 底部有个加载更多，点击它不做任何操作
						if (position > 1
								&& position != mList.size() + 2) {
							System.out.println(mList
									.get(position - 2).getStatus());
							// A record's index is its position minus 2, skipping the rows before
							// the first record; position 2 opens mList.get(0).
							Intent lIntent = new Intent(getActivity(),
									RequestChatActivity.class);
							RecordBean lBean = mList.get(
									position - 2);
							Bundle bundle = new Bundle();
							bundle.putSerializable("bean", lBean);
							// The chat address is "d" plus the record's phone, then "@" and the
							// current XMPP connection's service name; thread_id and status come
							// from the same record.
							lIntent.putExtra("to",
									"d"+lBean.getUser_phone()
											+ "@"
											+ XmppConnectionManager.getInstance()
													.getConnection()
													.getServiceName());
							lIntent.putExtra("thread_id", lBean.getApply_id());
							lIntent.putExtra("status",
									mList.get(position - 2).getStatus());
							lIntent.putExtras(bundle);
							// 清除所有消息提示
							SQLService.getInstance().deleteType(10,
									Integer.valueOf(lBean.getApply_id()));
							SQLService.getInstance().deleteType(12,
									Integer.valueOf(lBean.getApply_id()));
							SQLService.getInstance().deleteType(13,
									Integer.valueOf(lBean.getApply_id()));
							// Integer.valueOf needs apply_id to be a decimal integer string,
							// otherwise it throws before the chat starts. After notice types 10,
							// 12 and 13 are deleted for this apply_id, the rows are redrawn.
							myQRCodeListAdapter.notifyDataSetChanged();
							startActivity(lIntent);
						}
					}
				});

		pull_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 滚动停止后会触发
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// This listener takes the list's single scroll-listener slot, so each event is
				// passed on to the widget's own handlers.
				pull_listview.onScrollStateChanged(view, scrollState);
				// 底部显示数据
				if (!mList.isEmpty()) {
					// 判断是否滚动到底部
					boolean scrollEnd = false;
					try {
						// The bottom counts as reached when the last visible position is the last
						// record's (the record count plus one, for the two header rows). Any
						// exception here counts as not at the bottom.
						if (mList.size() + 1 == view.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}
					// Only state 1 starts a load. Setting 2 before the request stops repeated
					// scroll-stop events from sending a second request until the reply sets 1 or 3
					// again.
					int lvDataState = StringUtils.toInt(pull_listview.getTag());
					if (scrollEnd && lvDataState == 1) {
						pull_listview.setTag(2);
						lvCicle_foot_more.setText(R.string.load_ing);
						lvNews_foot_progress.setVisibility(View.VISIBLE);
						if (pageInfo.getPage_total() > pageInfo.getPage_no()) {
							// Requests the page after the last one received, reusing currentText
							// so search results keep paging under the same key.
							requestGetMyClient(currentText,
									pageInfo.getPage_no() + 1);
						} else {
							Toast.makeText(getActivity(), "已加载全部",
									Toast.LENGTH_SHORT).show();
						}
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

		pull_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh restarts from page 1 and keeps the current search text.
				initFrameListViewData();
			}
		});
	}

	/*
	 * 初始化 加载第一页数据
	 */
	private void initFrameListViewData() {
		// 等于0时初始化查询
		mList.clear();
		// Right after the clear mList is empty, so each call requests page 1 with the current
		// search text.
		myQRCodeListAdapter.notifyDataSetChanged();
		if (mList.isEmpty()) {
			requestGetMyClient(currentText, 1);
		}
	}

	@Override
	public void onClick(View view) {
		// Only the three header links are registered, and each opens its screen with no extras.
		switch (view.getId()) {
		case R.id.txt_lookdoctor:
			Intent intent = new Intent(getActivity(),
					AdvisoryLookDoctorActivity.class);
			startActivity(intent);
			break;
		case R.id.txt_scanyiscan:
			Intent qrcodeScanIntent = new Intent(getActivity(),
					CaptureActivity.class);
			startActivity(qrcodeScanIntent);
			break;
		case R.id.txt_mycoupon:
			Intent myCouponIntent = new Intent(getActivity(),
					MyQRCodeListActivity.class);
			startActivity(myCouponIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * 搜索头布局
	 */
	private View initTopView() {
		// Inflated with the application context. The link fields are assigned here, and the
		// fragment is set as their listener so onClick can match their ids.
		View view = LayoutInflater.from(
				LMApplication.getInstance()).inflate(
				R.layout.adapter_request_item1, null);
		txt_lookdoctor = (TextView) view.findViewById(R.id.txt_lookdoctor);
		txt_mycoupon = (TextView) view.findViewById(R.id.txt_mycoupon);
		txt_scanyiscan = (TextView) view.findViewById(R.id.txt_scanyiscan);
		txt_lookdoctor.setOnClickListener(this);
		txt_mycoupon.setOnClickListener(this);
		txt_scanyiscan.setOnClickListener(this);
		edttxt_search = (EditText) view.findViewById(R.id.edttxt_search);
		edttxt_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					String temp = s.toString();
					// currentText is stored before the request so later page loads and resume
					// reloads use the same key. Empty text reloads page 1 unfiltered; any other
					// text fetches page 0 with that key, one request per keystroke.
					currentText = temp;
					if (temp.length() == 0)
						initFrameListViewData();
					else { // 执行过滤操作
						requestGetMyClient(temp, 0);
					}
				} catch (Exception e) {
					// A failure is only printed; the list keeps its previous contents.
					e.printStackTrace();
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
		return view;
	}
}
